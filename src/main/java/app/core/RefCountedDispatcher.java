/*
 * A coroutine dispatcher that counts its users and runs queued tasks from its own FIFO queue,
 * which enqueue creates on first use. referenceCount packs two counts into one long: each
 * unconfined user adds 2^32 and each other user adds 1. incrementUseCount marks the dispatcher
 * shared when a user that is not unconfined arrives. decrementUseCount calls shutdown once the
 * total drops to zero or below, but only if the dispatcher was ever shared.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class RefCountedDispatcher extends CoroutineDispatcher {
   public long referenceCount;
   public boolean shared;
   public TaskQueue queue;

   // Default-argument bridge: bit 0 of mask means "unconfined" takes its default (false).
   public static void decrementUseCountDefault(RefCountedDispatcher dispatcher, boolean unconfined, int mask, Object superArg) {
      // A non-null superArg always throws, so these bridges serve only direct calls.
      if (superArg != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decrementUseCount");
      }
      dispatcher.decrementUseCount((mask & 1) != 0 ? false : unconfined);
   }

   // Default-argument bridge: bit 0 of mask means "unconfined" takes its default (false).
   public static void incrementUseCountDefault(RefCountedDispatcher dispatcher, boolean unconfined, int mask, Object superArg) {
      if (superArg != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: incrementUseCount");
      }
      dispatcher.incrementUseCount((mask & 1) != 0 ? false : unconfined);
   }

   @Override
   public final CoroutineDispatcher limitedParallelism(int parallelism) {
      ParallelismKt.checkParallelism(parallelism);
      // The parallelism value is checked, but the same dispatcher is returned unchanged.
      return this;
   }

   public abstract long processNextEvent();

   public abstract void shutdown();

   public final long useCountDelta(boolean unconfined) {
      // 4294967296 is 2^32. One unconfined user plus three others gives 4294967299, and
      // isUnconfinedLoopActive stays true while the count is at least 2^32.
      return unconfined ? 4294967296L : 1L;
   }

   public final void incrementUseCount(boolean unconfined) {
      this.referenceCount += this.useCountDelta(unconfined);
      if (!unconfined) {
         this.shared = true;
      }

   }

   public final boolean processUnconfinedEvent() {
      TaskQueue taskQueue = this.queue;
      if (taskQueue == null) {
         return false;
      } else {
         // Only one task is removed and run per call, and the result reports whether a task ran.
         kotlinx.coroutines.DispatchedTask task = (kotlinx.coroutines.DispatchedTask) taskQueue.removeFirstOrNull();
         if (task != null) {
            task.run();
            return true;
         } else {
            return false;
         }
      }
   }

   public final void decrementUseCount(boolean unconfined) {
      this.referenceCount -= this.useCountDelta(unconfined);
      // If shared was never set, reaching zero leaves the dispatcher running.
      if (this.referenceCount <= 0L) {
         if (this.shared) {
            this.shutdown();
         }

      }
   }

   public final boolean isUnconfinedLoopActive() {
      return this.referenceCount >= this.useCountDelta(true);
   }

   public final boolean isQueueEmpty() {
      TaskQueue taskQueue = this.queue;
      return taskQueue != null ? taskQueue.isEmpty() : true;
   }

   public boolean isDispatchNeeded() {
      return false;
   }

   public final void enqueue(kotlinx.coroutines.DispatchedTask task) {
      TaskQueue taskQueue = this.queue;
      if (taskQueue == null) {
         taskQueue = new TaskQueue();
         this.queue = taskQueue;
      }

      taskQueue.addLast(task);
   }

   public long nextTaskTime() {
      TaskQueue taskQueue = this.queue;
      if (taskQueue == null) {
         return Long.MAX_VALUE;
      } else {
         boolean hasTasks = !taskQueue.isEmpty();
         // Returns 0 while a task is waiting and Long.MAX_VALUE when there is no queue or it is
         // empty.
         return hasTasks ? 0L : Long.MAX_VALUE;
      }
   }
}
