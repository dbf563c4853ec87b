/*
 * Runs a fixed-length progress timer by reposting a runnable on the view every 16 ms, advancing
 * elapsed time and reporting percent progress to a Callback until the duration is reached. A
 * global-layout listener tracks whether the view is shown: on hiding, pending frames are removed,
 * and on showing again they restart if the timer has not finished. Time advances only on frames
 * that run while the view is shown. release removes both the pending frame and the layout
 * listener.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewFrameDriver {
    public ViewFrameDriver(final View view, Callback callback) {
        this.view = view;
        this.callback = callback;
        ViewTreeObserver obs = view.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(layoutListener);
        updateShown();
    }

    public boolean isRunning() {
        // A zero duration counts as idle; otherwise the timer runs until elapsed time reaches the
        // duration.
        return durationMillis != 0 && elapsedMillis < durationMillis;
    }

    public void setDurationSeconds(float value) {
        if (this.durationSeconds != value) {
            this.durationSeconds = value;
            // Example: 2.5 s gives 2500 ms; the frames restart, but elapsedMillis keeps its
            // current value.
            this.durationMillis = (long)(this.durationSeconds * 1000f);
            stopFrames();
            startFrames();
        }
    }

    public void release() {
        stopFrames();
        view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public interface Callback {
        void onProgress(float percent, long elapsedMillis, long durationMillis);
        void onFinished();
    }

    public void startFrames() {
        if (view.isShown() && durationMillis != 0) {
            view.postDelayed(frameRunnable, FRAME_MS);
        }
    }

    public void stopFrames() {
        view.removeCallbacks(frameRunnable);
    }

    public final void updateShown() {
        boolean isShown = view.isShown();
        // Acts only when visibility changes; lastShown starts false, so the constructor's call
        // does something only if the view is already shown.
        if (lastShown == isShown) {
            return;
        }
        lastShown = isShown;

        if (!isShown) {
            // When view is hidden, stop frames
            stopFrames();
        } else {
            if (isRunning()) {
                startFrames();
            }
        }
    }

    private void layoutListener_onGlobalLayout() {
        updateShown();
    }

    private void frameRunnable_run() {
        long elapsedMillis = this.elapsedMillis;
        if (view.isShown()) {
            elapsedMillis = Math.min(durationMillis, elapsedMillis + FRAME_MS);
            setElapsedMillis(elapsedMillis);
            // Example: 800 of 2000 ms gives 40 percent.
            float percent = (float)this.elapsedMillis * MAX_PERCENT / durationMillis;
            callback.onProgress(percent, this.elapsedMillis, durationMillis);
        }

        // Once finished, nothing is reposted, which ends the frame loop; otherwise the next frame
        // is scheduled FRAME_MS later.
        if (elapsedMillis >= durationMillis) {
            callback.onFinished();
        } else {
            view.postDelayed(frameRunnable, FRAME_MS);
        }
    }

    public final void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public final View view;
    public final Callback callback;
    public boolean lastShown = false;

    public float durationSeconds = 0;
    public long durationMillis = 0;
    public long elapsedMillis = 0;

    private static final int FRAME_MS = 16;
    private static final float MAX_PERCENT = 100;

    /* Observes changes in view layout */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            layoutListener_onGlobalLayout();
        }
    };

    /* Called every frame */
    public final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            frameRunnable_run();
        }
    };
}
