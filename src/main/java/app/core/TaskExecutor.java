/*
 * An ExecutorService whose submit of a Callable returns a ListenableTask.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public interface TaskExecutor extends ExecutorService {
    ListenableTask submit(Callable callable);

}
