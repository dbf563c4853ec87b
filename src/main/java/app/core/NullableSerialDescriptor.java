/*
 * Wraps a kotlinx.serialization descriptor to mark it nullable. Kind, annotation, inline and
 * element queries are forwarded unchanged to the wrapped descriptor. The serial name gains a
 * trailing question mark, and isNullable reports true. The serial names set is computed once at
 * construction and returned on each call.
 */
package app.core;

import kotlinx.serialization.descriptors.SerialKind;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Set;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class NullableSerialDescriptor
  implements SerialDescriptor, CachedNames
{
  public final SerialDescriptor original;
  public final String serialName;
  public final Set serialNames;
  
  public NullableSerialDescriptor(SerialDescriptor paramSerialDescriptor)
  {
    Intrinsics.checkNotNullParameter(paramSerialDescriptor, "original");
    this.original = paramSerialDescriptor;
    // Built once: a wrapped descriptor named kotlin.String yields kotlin.String? here.
    this.serialName = (paramSerialDescriptor.getSerialName() + "?");
    // The names are derived from the wrapped descriptor, not from the suffixed name.
    this.serialNames = DescriptorNames.cachedSerialNames(paramSerialDescriptor);
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if (!(paramObject instanceof NullableSerialDescriptor)) {
      return false;
    }
    // Equality depends only on the wrapped descriptor, so two wrappers around equal descriptors
    // are equal.
    if (!Intrinsics.areEqual(this.original, ((NullableSerialDescriptor)paramObject).original)) {
      return false;
    }
    return true;
  }
  
  @Override
  public List getAnnotations()
  {
    return this.original.getAnnotations();
  }
  
  @Override
  public SerialKind getKind()
  {
    return this.original.getKind();
  }
  
  @Override
  public int hashCode()
  {
    // Multiplying the wrapped hash by 31 keeps hashCode consistent with equals while differing
    // from the wrapped descriptor's own hash.
    return this.original.hashCode() * 31;
  }
  
  @Override
  public boolean isInline()
  {
    return this.original.isInline();
  }
  
  @Override
  public String toString()
  {
    return this.original + "?";
  }
  
  @Override
  public int getElementsCount()
  {
    return this.original.getElementsCount();
  }
  
  @Override
  public String getElementName(int paramInt)
  {
    return this.original.getElementName(paramInt);
  }
  
  @Override
  public SerialDescriptor getElementDescriptor(int paramInt)
  {
    return this.original.getElementDescriptor(paramInt);
  }
  
  @Override
  public boolean isElementOptional(int paramInt)
  {
    return this.original.isElementOptional(paramInt);
  }
  
  public final SerialDescriptor getOriginal()
  {
    return this.original;
  }
  
  @Override
  public List getElementAnnotations(int paramInt)
  {
    return this.original.getElementAnnotations(paramInt);
  }
  
  @Override
  public String getSerialName()
  {
    return this.serialName;
  }
  
  @Override
  public boolean isNullable()
  {
    // Always true, whatever the wrapped descriptor reports; apart from the name, this is the only
    // answer that differs from the wrapped descriptor.
    return true;
  }
  
  @Override
  public Set getSerialNames()
  {
    return this.serialNames;
  }
  
  @Override
  public int getElementIndex(String paramString)
  {
    Intrinsics.checkNotNullParameter(paramString, "name");
    // The name is null-checked here, then looked up in the wrapped descriptor, so element indices
    // match it exactly.
    return this.original.getElementIndex(paramString);
  }
}
