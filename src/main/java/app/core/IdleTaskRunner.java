/*
 * Counts acquisitions against releases and runs the stored task whenever the count is zero or
 * below. The check happens after each release and each setTask, under the instance lock. The task
 * may therefore run more than once.
 */
package app.core;

public class IdleTaskRunner {
    public int busyCount = 0;
    public Runnable task;

    public final void runIfIdle() {
        Runnable runnable;
        if (this.busyCount > 0 || (runnable = this.task) == null) {
            return;
        }
        runnable.run();
    }

    public synchronized void release() {
        this.busyCount--;
        runIfIdle();
    }

    public synchronized void acquire() {
        this.busyCount++;
    }

    public synchronized void setTask(Runnable runnable) {
        this.task = runnable;
        runIfIdle();
    }
}
