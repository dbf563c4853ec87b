/*
 * Describes an array collection for serialization and always reports the serial name
 * "kotlin.Array". A null element descriptor is rejected, but only after the superclass has been
 * constructed.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArraySerializer extends CollectionDescriptor {
   public ArraySerializer(SerialDescriptor elementDesc) {
      super(elementDesc, null);
      Intrinsics.checkNotNullParameter(elementDesc, "elementDesc");
   }

   @Override
   public String getSerialName() {
      return "kotlin.Array";
   }
}
