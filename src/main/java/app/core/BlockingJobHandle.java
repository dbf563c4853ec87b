/*
 * Lets a coroutine Job's cancellation interrupt the thread that created this handle, for blocking
 * code. It uses a four-value state machine changed only by compare-and-set: 0 means running, 1
 * released, 2 interrupting and 3 interrupted. The expected call order is construct, then install,
 * then the blocking work, then release. onCancel runs as the job's cancellation callback through
 * invoke.
 */
package app.core;

import kotlin.NoWhenBranchMatchedException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Job;

public final class BlockingJobHandle implements Function1 {
   /**
    * Holds one of 0, 1, 2 or 3 and is read and written only through STATE_UPDATER; any other value
    * makes the methods throw.
    */
   private volatile int _state;
   public final Job job;
   public Disposable disposable;
   public final Thread thread;
   public static final AtomicIntegerFieldUpdater STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(BlockingJobHandle.class, "_state");

   public BlockingJobHandle(Job job) {
      this.job = job;
      // Captures the constructing thread, so the handle must be created on the thread whose
      // blocking work should be interrupted.
      this.thread = Thread.currentThread();
   }

   /**
    * Interrupts only when still running: it claims the state by moving 0 to 2, interrupts, then
    * publishes 3. If release already set 1, or another cancellation is under way, it does nothing.
    */
   public void onCancel( Throwable t) {
      while(true) {
         int old = STATE_UPDATER.get(this);
         if (old != 0) {
            if (old != 1 && old != 2 && old != 3) {
               this.illegalState(old);
               // illegalState always throws, so this line is never reached.
               throw new NoWhenBranchMatchedException();
            }
            break;
         }
         if (STATE_UPDATER.compareAndSet(this, old, 2)) {
            this.thread.interrupt();
            STATE_UPDATER.set(this, 3);
            break;
         }
      }
   }

   @Override
   public Object invoke(Object cause) {
      this.onCancel((Throwable) cause);
      return UnitValue.INSTANCE;
   }

   /**
    * The handler is registered to fire on cancelling and immediately if the job is already
    * cancelled, so onCancel may run inside this call. The loop then accepts state 2 or 3 from such
    * an early cancellation, and rejects 1 because release must not come first.
    */
   public final void install() {
      this.disposable = this.job.invokeOnCompletion(true, true, this);
      int old;
      do {
         old = STATE_UPDATER.get(this);
         if (old != 0) {
            if (old != 2 && old != 3) {
               this.illegalState(old);
               throw new NoWhenBranchMatchedException();
            }
            return;
         }
      } while (!STATE_UPDATER.compareAndSet(this, old, 0));
   }

   public final Void illegalState(int old) {
      throw new IllegalStateException(("Illegal state " + old).toString());
   }

   /**
    * From 0 it moves to 1 and disposes the completion registration so later cancellations are
    * ignored. From 2 it spins until onCancel finishes, so an interrupt cannot arrive after release
    * returns. From 3 it clears the thread's interrupt flag.
    */
   public final void release() {
      while(true) {
         int state = STATE_UPDATER.get(this);
         if (state != 0) {
            if (state == 2) {
               continue;
            }

            if (state != 3) {
               this.illegalState(state);
               throw new NoWhenBranchMatchedException();
            }

            Thread.interrupted();
            return;
         }

         if (STATE_UPDATER.compareAndSet(this, state, 1)) {
            Disposable handle = this.disposable;
            if (handle != null) {
               handle.dispose();
            }
            return;
         }
      }
   }
}
