/*
 * Reports a coroutine exception to each registered ErrorHandler in turn, then to ThreadHandler
 * with a DiagnosticContext built from the coroutine context, and finally to
 * ExceptionHandlers.handleUncaught.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineExceptionReporter {
   public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
      Iterator iterator = ((Collection) ExceptionHandlers.getHandlers()).iterator();

      while(iterator.hasNext()) {
         ErrorHandler handler = (ErrorHandler)iterator.next();

         Throwable combined;
         try {
            // If a handler throws, its error is attached to the original through combineSuppressed
            // and sent to handleUncaught, and the loop goes on to the next handler.
            handler.handleException(context, exception);
            continue;
         } catch (Throwable handlerError) {
            combined = CoroutineExceptionUtilKt.combineSuppressed(exception, handlerError);
         }

         ExceptionHandlers.handleUncaught(combined);
      }

      try {
         ThreadHandler.handleException(exception, new DiagnosticContext(context));
      } catch (Throwable ignored) {
         // attaching the diagnostic context is best effort
      }

      // The original exception reaches handleUncaught in every case, after all handlers have run.
      ExceptionHandlers.handleUncaught(exception);
   }
}
