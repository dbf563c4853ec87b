/*
 * ShutdownController whose shutdown does nothing and which always reports shutdown as allowed.
 */
package app.core;

public final class NoOpShutdownHandler implements ShutdownController {
   @Override
   public void shutdown() {
   }

   @Override
   public boolean isShutdownAllowed() {
      return true;
   }
}
