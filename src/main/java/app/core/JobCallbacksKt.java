/*
 * Creates CompletableDeferred values with an optional parent job. completeWith completes one
 * normally, or exceptionally when Result.exceptionOrNull finds a failure.
 */
package app.core;

import kotlinx.coroutines.Job;

public abstract class JobCallbacksKt {
   public static CompletableDeferred CompletableDeferred$default(Job job, int mask, Object marker) {
      // When bit 0 of mask is set the parent was omitted, so null is used.
      if ((mask & 1) != 0) {
         job = null;
      }

      return CompletableDeferred(job);
   }

   public static final CompletableDeferred CompletableDeferred(Job parent) {
      return new CompletableDeferredImpl(parent);
   }

   public static final boolean completeWith(CompletableDeferred deferred, Object result) {
      Throwable exception = Result.exceptionOrNull(result);
      return exception == null ? deferred.complete(result) : deferred.completeExceptionally(exception);
   }
}
