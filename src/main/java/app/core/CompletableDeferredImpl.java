/*
 * Implements CompletableDeferred on an inherited job base. complete and completeExceptionally feed
 * one inherited completion call, and failures are wrapped in a FailureResult first. await and
 * getCompleted read the outcome back through other inherited members.
 */
package app.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;

public final class CompletableDeferredImpl extends n implements CompletableDeferred {
    @Override // kotlinx.coroutines.JobSupport
    public boolean ۦۙۢ() {
        return true;
    }

    public CompletableDeferredImpl(Job job) {
        super(true);
        // The given job is handed to an inherited call as soon as the superclass is built.
        ۦۚۦ(job);
    }

    @Override // app.core.CompletableDeferred
    public Object await(Continuation continuation) {
        Object result = ۦۗۖ(continuation);
        SuspendKt.coroutineSuspended();
        return result;
    }

    @Override // app.core.CompletableDeferred
    public Object getCompleted() {
        return ۦۙۤ();
    }

    @Override // app.core.CompletableDeferred
    public boolean completeExceptionally(Throwable th) {
        // Wrapping the throwable lets a failure be told apart from a plain value, since complete
        // uses the same call.
        return ۦۚ۟(new FailureResult(th, false, 2, null));
    }

    @Override // app.core.CompletableDeferred
    public boolean complete(Object obj) {
        return ۦۚ۟(obj);
    }
}
