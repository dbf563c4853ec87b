/*
 * Wraps a task; toString prints it as Removed[...] using the task's own toString.
 */
package app.core;

public final class RemovedNotice {
    public final BaseTask task;

    public RemovedNotice(BaseTask task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return "Removed[" + this.task + "]";
    }
}
