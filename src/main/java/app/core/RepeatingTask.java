/*
 * Runs a Runnable on a java.util.Timer thread, first after delay milliseconds and then every
 * period milliseconds. start cancels any earlier timer first, so calling it again restarts the
 * schedule instead of adding a second one. The period must be positive, or Timer.schedule throws.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;


public class RepeatingTask {

    public Runnable runnable;
    public long delay;
    public long period;

    public Timer timer;

    public RepeatingTask(Runnable r, long delay, long period) {
        this.runnable = r;
        this.delay = delay;
        this.period = period;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void start() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, delay, period);
    }

}
