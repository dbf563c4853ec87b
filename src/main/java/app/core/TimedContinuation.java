/*
 * Coroutine continuation that, when run as a task, resumes its waiter with the result of
 * Timers.create, built from timeMillis and its context's dispatcher. nameString appends timeMillis
 * to the inherited name.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class TimedContinuation extends FlowCollector2 implements Runnable {
    public final long timeMillis;

    public TimedContinuation(long timeMillis, Continuation continuation) {
        super(continuation.getContext(), continuation);
        this.timeMillis = timeMillis;
    }

    @Override
    public void run() {
        this.resumeUndispatched(Timers.create(this.timeMillis, Contexts.getDispatcher(this.getContext()), this));
    }

    @Override
    public String nameString() {
        return super.nameString() + "(timeMillis=" + this.timeMillis + ")";
    }
}
