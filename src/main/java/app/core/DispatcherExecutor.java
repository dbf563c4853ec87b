package app.core;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

/**
* Wraps a dispatcher into an Executor
*/
public final class DispatcherExecutor implements Executor {
    public final CoroutineDispatcher dispatcher;

    public DispatcherExecutor(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The task may run on the caller's thread before execute returns, so callers must not rely on
     * it running later.
     */
    public void execute(Runnable runnable) {
        CoroutineDispatcher coroutineDispatcher = this.dispatcher;
        kotlin.coroutines.EmptyCoroutineContext context = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
        // Runs the task in place when the dispatcher does not need to dispatch
        if (coroutineDispatcher.isDispatchNeeded(context)) {
            this.dispatcher.dispatch(context, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Prints the wrapped dispatcher's text, not this wrapper's.
     */
    public String toString() {
        return this.dispatcher.toString();
    }
}
