/*
 * Cancellation exception that carries the cancelled coroutine Job and can clone itself.
 */
package app.core;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class JobCancellationException extends CancellationException implements CopyableThrowable {

    /**
     * Transient, so Java serialization skips it and a deserialized exception has a null job.
     */
    public final transient Job job;

    public JobCancellationException(String message, Job job) {
        super(message);
        this.job = job;
    }

    @Override
    public JobCancellationException createCopy() {
        // A null message becomes an empty string; the copy keeps the same job and records this
        // exception as its cause, linking the two traces.
        String message = getMessage();
        if (message == null) {
            message = "";
        }
        JobCancellationException jobCancellationException = new JobCancellationException(message, this.job);
        jobCancellationException.initCause(this);
        return jobCancellationException;
    }

    public JobCancellationException(String message) {
        this(message, null);
    }
}
