/*
 * Wraps a Future as a DisposableHandle so that disposing it cancels the future without
 * interrupting a task already running.
 */
package app.core;

import java.util.concurrent.Future;

public final class FutureHandle implements DisposableHandle {
   public final Future<?> future;

   public FutureHandle(Future future) {
      super();
      this.future = future;
   }

   @Override
   public void dispose() {
      this.future.cancel(false);
   }

   @Override
   public String toString() {
      return "DisposableFutureHandle[" + this.future + ']';
   }
}
