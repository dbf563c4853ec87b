/*
 * Base runnable holding a time and a dispatcher; by default time is 0 with
 * TaskDefaults.DISPATCHER.
 */
package app.core;

public abstract class TimedTask implements Runnable {
    public Dispatcher dispatcher;
    public long time;

    public TimedTask() {
        this(0L, TaskDefaults.DISPATCHER);
    }

    public TimedTask(long time, Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.time = time;
    }
}
