/*
 * Routes a coroutine failure to an ErrorHandler found in the context, or to
 * CoroutineExceptionReporter when none exists or the handler itself throws.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineExceptionUtilKt {
    public static final Throwable mergeExceptions(Throwable originalException, Throwable handlerException) {
        // If the handler rethrew the same object, it is returned unchanged; otherwise the wrapper
        // takes the handler's exception as cause and the original as suppressed.
        if (originalException != handlerException) {
            RuntimeException merged = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
            ExceptionsUtil.addSuppressed(merged, originalException);
            return merged;
        }
        return originalException;
    }

    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable exception) {
        // The try also covers the context lookup and the cast, so a failure there is merged and
        // reported too.
        try {
            ErrorHandler handler = (ErrorHandler) coroutineContext.get(ErrorHandler.KEY);
            if (handler != null) {
                handler.handleException(coroutineContext, exception);
                return;
            }
        } catch (Throwable handlerException) {
            CoroutineExceptionReporter.report(coroutineContext, mergeExceptions(exception, handlerException));
            return;
        }
        // No handler in the context: fall back to the global reporter
        CoroutineExceptionReporter.report(coroutineContext, exception);
    }
}
