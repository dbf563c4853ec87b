/*
 * A cancellation exception with a fixed message that records no stack trace.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class ScopedFlowCancellationException extends CancellationException {
    public ScopedFlowCancellationException() {
        super("Child of the scoped flow was cancelled");
    }

    @Override
    public Throwable fillInStackTrace() {
        // Skipping frame capture leaves the trace empty, which makes constructing and throwing the
        // exception cheaper.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
