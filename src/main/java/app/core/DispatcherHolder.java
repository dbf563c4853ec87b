/*
 * Static shortcut returning the coroutine dispatcher that DispatcherProvider supplies.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class DispatcherHolder {
   public static final CoroutineDispatcher getDispatcher() {
      return DispatcherProvider.provideDispatcher();
   }
}
