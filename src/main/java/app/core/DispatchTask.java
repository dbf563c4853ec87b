/*
 * Runnable that resumes a cancellable continuation with Unit, passing the stored dispatcher to
 * resumeUndispatched so the continuation goes on in whatever thread calls run instead of being
 * dispatched again.
 */
package app.core;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;

/**
* Hands its dispatcher to the continuation when run
*/
public final class DispatchTask implements Runnable {
    public final CoroutineDispatcher dispatcher;

    public final kotlinx.coroutines.CancellableContinuation continuation;

    public DispatchTask(CoroutineDispatcher dispatcher, kotlinx.coroutines.CancellableContinuation continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    public void run() {
        this.continuation.resumeUndispatched(this.dispatcher, Unit.INSTANCE);
    }
}
