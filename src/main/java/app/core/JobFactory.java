/*
 * Returns a new executor dispatcher from CoroutineJobs.newThreadPool, with one thread and the
 * given name.
 */
package app.core;

public abstract class JobFactory {

    public static final kotlinx.coroutines.ExecutorCoroutineDispatcher createJob(String name) {
        kotlinx.coroutines.ExecutorCoroutineDispatcher job = CoroutineJobs.newThreadPool(1, name);
        return job;
    }
}
