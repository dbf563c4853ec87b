/*
 * Cancellation exception that keeps a reference to its Job and treats two instances as equal when
 * their message, job and cause all match. Its stack trace is always left empty, and createCopy
 * yields null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class JobCancellationException2 extends CancellationException implements CopyableThrowable {
    /**
     * Transient, so the job reference is not written when the exception is serialized.
     */
    public final transient Job job;

    public JobCancellationException2(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // The cause is attached only when one is given, because initCause can succeed at most once
        // per throwable.
        if (cause != null) {
            initCause(cause);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof JobCancellationException2) {
            JobCancellationException2 jobCancellationException2 = (JobCancellationException2) obj;
            if (Intrinsics.areEqual(jobCancellationException2.getMessage(), getMessage()) && Intrinsics.areEqual(jobCancellationException2.job, this.job) && Intrinsics.areEqual(jobCancellationException2.getCause(), getCause())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The message must be non-null here, or checkNotNull throws.
        String message = getMessage();
        Intrinsics.checkNotNull(message);
        // Mixes message, job and cause with multiplier 31, which matches the three fields equals
        // compares.
        int hashCode = ((message.hashCode() * 31) + (this.job != null ? this.job.hashCode() : 0)) * 31;
        Throwable cause = getCause();
        return hashCode + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public JobCancellationException2 createCopy() {
        return null;
    }

    @Override
    public Throwable fillInStackTrace() {
        // Records no frames and does not call the superclass version, so the exception is cheap to
        // create and prints without stack frames.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
