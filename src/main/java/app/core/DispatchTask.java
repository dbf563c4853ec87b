package app.core;

import app.core.fy6;
import app.core.zb0;
import kotlinx.coroutines.CoroutineDispatcher;

/**
* Hands its dispatcher to the continuation when run
*/
public final class DispatchTask implements Runnable {
    public final CoroutineDispatcher dispatcher;

    public final zb0 continuation;

    public DispatchTask(CoroutineDispatcher dispatcher, zb0 continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    /**
     * Every run makes the same call on the same continuation with the same two arguments.
     */
    public void run() {
        this.continuation.ۦۗۨ(this.dispatcher, fy6.ۦۖ۫);
    }
}
