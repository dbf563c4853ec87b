/*
 * Wraps a Callable as a settable future that can also be run directly. run executes the held
 * CallableTask, whose setResult and setError hooks forward the outcome to this future's set and
 * setException. The volatile task field is cleared after run and in done. For that reason each
 * reader copies it into a local first and tolerates null. done interrupts the task only when
 * wasInterrupted reports true.
 */
package app.core;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RunnableFuture;

public class CallableFuture extends FutureBase.Settable implements RunnableFuture {
   public volatile FutureTaskBase task;

   public CallableFuture(Callable callable) {
      task = new CallableTask(callable);
   }

   public static CallableFuture create(Callable callable) {
      return new CallableFuture(callable);
   }

   public static CallableFuture fromRunnable(Runnable runnable, Object result) {
      return new CallableFuture(Executors.callable(runnable, result));
   }

   @Override
   public void run() {
      // Read once into a local, because done on another thread may null the field between the
      // check and the call.
      FutureTaskBase localTask = task;
      if (localTask != null) {
         localTask.run();
      }

      // Dropping the task after it runs releases the callable, so a second call to run does
      // nothing.
      task = null;
   }

   @Override
   public void done() {
      super.done();
      if (this.wasInterrupted()) {
         FutureTaskBase localTask = task;
         if (localTask != null) {
            localTask.interruptTask();
         }
      }

      task = null;
   }

   @Override
   public String pendingToString() {
      FutureTaskBase localTask = this.task;
      return localTask != null ? "task=[" + localTask + "]" : super.pendingToString();
   }

   public final class CallableTask extends FutureTaskBase {
      public final Callable callable;

      public CallableTask(Callable callable) {
         this.callable = (Callable) Objects.requireNonNull(callable);
      }

      @Override
      public final boolean isFutureDone() {
         return CallableFuture.this.isDone();
      }

      @Override
      public Object runTask() throws Exception {
         return this.callable.call();
      }

      @Override
      public String toPendingString() {
         return this.callable.toString();
      }

      @Override
      public void setError(Throwable error) {
         CallableFuture.this.setException(error);
      }

      @Override
      public void setResult(Object result) {
         CallableFuture.this.set(result);
      }
   }

}
