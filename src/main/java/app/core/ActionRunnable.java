/*
 * Adapts a PendingAction to Runnable, so run calls its delegate's execute.
 */
package app.core;

public final class ActionRunnable implements Runnable {
   public final PendingAction target;

   public ActionRunnable(PendingAction target) {
      this.target = target;
   }

   @Override
   public final void run() {
      this.target.delegate.execute();
   }
}
