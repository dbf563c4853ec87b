/*
 * Declares a continuation that can be cancelled, checked for state and resumed either directly or
 * in try-then-complete steps. DefaultImpls supplies the default-argument bridge for cancel.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public interface CancellableContinuation extends Continuation {
    boolean isActive();

    void completeResume(Object token);

    void invokeOnCancellation(Function1 handler);

    boolean isCompleted();

    void resume(Object value, Function1 onCancellation);

    boolean cancel(Throwable cause);

    Object tryResumeWithException(Throwable cause);

    Object tryResume(Object value, Object idempotent, Function1 onCancellation);

    void resumeUndispatched(CoroutineDispatcher dispatcher, Object value);

    abstract class DefaultImpls {
        /**
         * Bit 0 of defaults means the caller omitted cause. For example, defaults=1 calls
         * cancel(null). A non-null marker is rejected with UnsupportedOperationException.
         */
        public static boolean cancel$default(CancellableContinuation continuation, Throwable cause, int defaults, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancel");
            }
            if ((defaults & 1) != 0) {
                cause = null;
            }
            return continuation.cancel(cause);
        }
    }
}
