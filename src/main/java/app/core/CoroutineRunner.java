/*
 * Runs a two-argument function block directly on the calling thread and turns its outcome into a
 * coroutine result. The two collector variants pass a block result that has not suspended through
 * collector.emit. They then map the returned state to the suspension marker, a thrown exception or
 * a ResultBox. startCoroutine instead reports the outcome to a continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineRunner {
    public static final Object startUndispatchedOrReturn(FlowCollector2 collector, Object value, Function2 block) {
        Object blockResult;
        try {
            blockResult = ((Function2) ArityChecks.checkArity(block, 2)).invoke(value, collector);
        } catch (Throwable e) {
            // A throwable from the block is captured as a FailureResult, so it still goes through
            // collector.emit instead of escaping here.
            blockResult = new FailureResult(e, false, 2, null);
        }

        Object result;
        // A suspended block has not finished, so the marker is returned as is and the caller waits
        // for a later resumption.
        if (blockResult == Suspension.getCoroutineSuspended()) {
            result = Suspension.getCoroutineSuspended();
        } else {
            Object state = collector.emit(blockResult);
            // PENDING from emit also means there is no final value yet, so it is reported as
            // suspension.
            if (state == ResultBox.PENDING) {
                result = Suspension.getCoroutineSuspended();
            } else {
                if (state instanceof FailureResult) {
                    throw sneakyThrow(((FailureResult) state).exception);
                }

                result = ResultBox.of(state);
            }
        }

        return result;
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        // Both the block and the final resumeWith use the intercepted continuation, not completion
        // itself.
        Continuation intercepted = ContinuationUtils.intercepted(completion);

        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The context's thread state is installed only for the call; restoring it in finally
            // keeps it off the thread when the block throws.
            Object oldValue = ThreadContextUtils.updateThreadContext(context, null);

            try {
                result = ((Function2) ArityChecks.checkArity(block, 2)).invoke(receiver, intercepted);
            } finally {
                ThreadContextUtils.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            // A throwing block resumes with a failure and returns here, so the resume below is not
            // reached.
            intercepted.resumeWith(ResultWrapper.box(FailureFactory.createFailure(e)));
            return;
        }

        // Only a finished result is delivered here; a suspended block resumes the continuation
        // itself later.
        if (result != Suspension.getCoroutineSuspended()) {
            intercepted.resumeWith(ResultWrapper.box(result));
        }
    }


    public static final Object startUndispatchedOrReturnIgnoreCancel(FlowCollector2 collector, Object value, Function2 block) {
        Object result;
        try {
            result = ((Function2) ArityChecks.checkArity(block, 2)).invoke(value, collector);
        } catch (Throwable e) {
            result = new FailureResult(e, false, 2, null);
        }

        if (result == Suspension.getCoroutineSuspended()) {
            result = Suspension.getCoroutineSuspended();
        } else {
            Object state = collector.emit(result);
            if (state == ResultBox.PENDING) {
                result = Suspension.getCoroutineSuspended();
            } else if (state instanceof FailureResult) {
                Throwable exception = ((FailureResult) state).exception;
                // A cancellation owned by this same collector is swallowed; any other exception is
                // rethrown.
                if (!(exception instanceof OwnerCancellationException) || ((OwnerCancellationException) exception).owner != collector) {
                    throw sneakyThrow(exception);
                }

                // After such a cancellation the block's own failure, if any, is thrown; otherwise
                // the block's raw result is returned, not wrapped in ResultBox as on the normal
                // path.
                if (result instanceof FailureResult) {
                    throw sneakyThrow(((FailureResult) result).exception);
                }
            } else {
                result = ResultBox.of(state);
            }
        }

        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
