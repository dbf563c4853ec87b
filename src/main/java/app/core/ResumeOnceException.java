/*
 * A failure result for a continuation that can be claimed at most once: tryResume moves a volatile
 * flag from 0 to 1 by atomic compare-and-set, so only the first caller gets true.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

public final class ResumeOnceException extends FailureResult {
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ResumeOnceException.class, "_resumed");

    private volatile int _resumed = 0;

    public ResumeOnceException(Continuation continuation, Throwable exception, boolean allowException) {
        // A null exception is replaced by a CancellationException naming the continuation, so the
        // stored cause is never null.
        super(
                exception != null
                        ? exception
                        : new CancellationException("Continuation " + continuation + " was cancelled normally"),
                allowException
        );
    }

    public final boolean tryResume() {
        return RESUMED_UPDATER.compareAndSet(this, 0, 1);
    }
}
