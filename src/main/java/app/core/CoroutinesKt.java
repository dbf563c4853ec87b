/*
 * Creates CompletableJobImpl instances around an optional job. Also runs a two-argument function
 * inside a ScopeContinuation built from the caller's context and continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;

public abstract class CoroutinesKt {
    public static final CompletableJob completableJob(Job job) {
        return new CompletableJobImpl(job);
    }

    public static final Object runWithScope(Function2 function2, Continuation continuation) {
        ScopeContinuation scopeContinuation = new ScopeContinuation(continuation.getContext(), continuation);
        Object object = CoroutineRunner.startUndispatchedOrReturn(scopeContinuation, scopeContinuation, function2);
        // Only when the block suspends is the caller's continuation passed to probe before the
        // suspension marker is returned.
        if (object == SuspendKt.getCoroutineSuspended()) {
            ContinuationUtils.probe(continuation);
        }
        return object;
    }

    public static CompletableJob completableJob$default(Job job, int mask, Object marker) {
        // Bit 0 of mask replaces the job with null, so completableJob$default(j, 1, null) ignores
        // j.
        if ((mask & 1) != 0) {
            job = null;
        }
        return completableJob(job);
    }
}
