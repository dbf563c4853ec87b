/*
 * Supplies no-op ValueResource behaviour: close uses the interface default, dispose does nothing,
 * and release only rejects a null argument.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDisposable
  implements ValueResource
{
  @Override
  public void close()
  {
    ValueResource.DefaultImpls.close(this);
  }
  
  @Override
  public void dispose() {}
  
  @Override
  public void release(final Object item)
  {
    Intrinsics.checkNotNullParameter(item, "instance");
  }
}
