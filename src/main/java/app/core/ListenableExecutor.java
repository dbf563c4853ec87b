/*
 * Executor service whose submit methods return TaskFuture. It overrides newTaskFor so that
 * AbstractExecutorService builds each task as a CallableFuture.
 */
package app.core;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public abstract class ListenableExecutor extends AbstractExecutorService implements TaskExecutor {

    @Override
    public final RunnableFuture newTaskFor(Runnable runnable, Object value) {
        return CallableFuture.create(runnable, value);
    }

    @Override
    public TaskFuture submit(Runnable task, Object result) {
        // The cast holds only if CallableFuture returns a TaskFuture; the final newTaskFor
        // overrides keep subclasses from changing that.
        return (TaskFuture) super.submit(task, result);
    }

    @Override
    public TaskFuture submit(Runnable task) {
        return (TaskFuture) super.submit(task);
    }

    @Override
    public final RunnableFuture newTaskFor(Callable callable) {
        return CallableFuture.fromCallable(callable);
    }

    @Override
    public TaskFuture submit(Callable task) {
        return (TaskFuture) super.submit(task);
    }


}
