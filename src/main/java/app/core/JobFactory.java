package app.core;

public abstract class JobFactory {

    /**
     * Each call builds a new job with pool size 1; nothing is cached.
     */
    public static final kotlinx.coroutines.k createJob(String name) {
        kotlinx.coroutines.k job = CoroutineJobs.newThreadPool(1, name);
        return job;
    }
}
