/*
 * Runs a ConditionalRunnable on a private Timer that ticks every 500 ms and counts elapsed
 * milliseconds only while not paused. Each tick adds the time since the previous tick to elapsed.
 * It then calls run when shouldRun asks for it or when elapsed has reached threshold, and a true
 * result resets elapsed to zero. pause folds the time since the last tick into elapsed and tears
 * down the private timer; resume builds a fresh one. Call schedule first, because it supplies the
 * runnable and the threshold.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PausableTimer extends Timer {

    /**
     * shouldRun can force a call before the threshold is reached. A true result from run marks the
     * work as done, so the count starts again.
     */
    public interface ConditionalRunnable {
        boolean run();

        boolean shouldRun();
    }

    /**
     * Wall-clock time of the latest tick or scheduling; pause uses it as the base for the time not
     * yet counted.
     */
    public final AtomicLong startedAt = new AtomicLong(0);
    public final AtomicLong pausedAt = new AtomicLong(0);
    /**
     * Milliseconds counted so far, compared against threshold. With ticks 500 ms apart and a
     * threshold of 1200, the count goes 500, 1000, 1500, and run fires at 1500.
     */
    public final AtomicLong elapsed = new AtomicLong(0);
    /**
     * Starts true, so nothing is counted until schedule or resume clears it.
     */
    public final AtomicBoolean paused = new AtomicBoolean(true);
    public Timer timer;
    public ConditionalRunnable runnable;
    public TimerTask timerTask;
    public long threshold;

    @Override
    public void cancel() {
        paused.set(true);
        cancelTasks();
        super.cancel();
    }

    /**
     * Failures from either cancel are swallowed, so teardown always reaches the second step.
     */
    public final void cancelTasks() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
        } catch (Throwable th) {
        }
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Throwable th2) {
        }
    }

    public long getElapsedTime() {
        return this.elapsed.get();
    }

    public void schedule(ConditionalRunnable runnable, long threshold, boolean paused) {
        this.paused.set(paused);
        this.runnable = runnable;
        this.threshold = threshold;
        scheduleTask();
    }

    public final void scheduleTask() {
        try {
            // Drops any earlier task and timer so that only one private timer ticks at a time.
            cancelTasks();
            timer = new Timer();
            timerTask = new TimerTask() {
                // Zero until the first tick, so that tick adds nothing and time counts only
                // between ticks of this task.
                public long lastRun;

                public final AtomicBoolean cancelled = new AtomicBoolean(false);

                public boolean cancel() {
                    cancelled.set(true);
                    return super.cancel();
                }

                // Adds the time since the previous tick and fires the runnable when it asks to or the threshold is reached.
                public void run() {
                    if (!cancelled.get() && !paused.get()) {
                        if (lastRun > 0) {
                            elapsed.addAndGet(System.currentTimeMillis() - lastRun);
                        }
                        // If run returns false, elapsed keeps growing and the call is tried again
                        // on the next tick.
                        if ((runnable.shouldRun() || elapsed.get() >= threshold) && runnable.run()) {
                            elapsed.set(0);
                        }
                        lastRun = System.currentTimeMillis();
                        // Moving startedAt on every tick makes pause add only the span since this
                        // tick, so no span is counted twice.
                        startedAt.set(lastRun);
                    }
                }
            };
            // startedAt gives pause a base even before the first tick runs, which happens at once
            // and then every 500 ms.
            pausedAt.set(0);
            startedAt.set(System.currentTimeMillis());
            this.timer.scheduleAtFixedRate(this.timerTask, 0, 500);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (!paused.get()) {
                paused.set(true);
                // Adds the span since the last tick; for example, pausing 300 ms after a tick adds
                // 300.
                pausedAt.set(System.currentTimeMillis());
                elapsed.addAndGet(pausedAt.get() - startedAt.get());
            }
        } catch (Throwable th) {
        }
        // Runs even when already paused, so the private timer is stopped in every case.
        cancelTasks();
    }

    public void resume() {
        try {
            // Only a paused timer is rescheduled; a running one is left alone, so its counting
            // goes on unbroken.
            if (paused.get()) {
                paused.set(false);
                scheduleTask();
            }
        } catch (Throwable th) {
        }
    }
}
