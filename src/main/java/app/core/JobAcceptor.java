/*
 * A cancellable byte channel that can be given a coroutine Job through setJob.
 */
package app.core;

import kotlinx.coroutines.Job;

public interface JobAcceptor extends ByteChannel, Cancellable {
    abstract void setJob(Job job);
}
