/*
 * Shows a four-part banner (icon, title, a container, a rating bar) that reveals its parts one at
 * a time in a repeating cycle. initViews looks up the four children, sets the title text and
 * starts a Timer that runs every 250 ms. Each run posts one step to the main thread, which
 * advances tick and changes visibilities. Inflation, attachment and becoming visible while
 * attached call initViews, the initialized flag stops a second timer from starting, and detaching
 * cancels the timer and clears the flag.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import io.presage.R;

import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends RelativeLayout {

    /**
     * Child references are cached after the first successful lookup, so later initViews calls
     * search only for the ones still null.
     */
    public ImageView iconView;
    public MyTextView titleView;
    public RatingBar ratingBar;
    public LinearLayout container;
    public Timer timer;
    /**
     * Starts at -1 so the first step increments it to 0, which hides every part. It is never
     * reset, so a restarted timer resumes the cycle where it stopped.
     */
    public long tick = -1;
    public boolean initialized = false;
    /**
     * Bound to the main looper because TimerTask runs on the Timer's own thread, and view
     * visibility must be changed on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(timer != null) {
            timer.cancel();
        }
        // Clearing the flag lets the next attach call initViews again and start a fresh timer.
        initialized = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to this view's own visibility, and only while attached (a window token is
        // present). Clearing the flag forces a restart.
        if(changedView == this && visibility == VISIBLE && getWindowToken() != null) {
            initialized = false;
            initViews();
        }
    }

    public void initViews() {
        if(initialized) return;
        try {
            if(iconView == null) {
                iconView = findViewById(R.id.icon);
            }
            if(titleView == null) {
                titleView = findViewById(R.id.title);
            }
            if(container == null) {
                container = findViewById(R.id.container);
            }
            if(ratingBar == null) {
                ratingBar = findViewById(com.ironsource.adapters.aps.R.id.rating);
            }
            // The text is set and the timer started only once all four children are found.
            // Otherwise initialized stays false and a later call retries the lookups.
            if(iconView != null && titleView != null && container != null && ratingBar != null) {
                titleView.setText(Html.fromHtml("1DM+: Fastest download manager (<b>$1.99</b>)"));
                initialized = true;
                // Cancels any earlier timer so only one schedule drives the cycle.
                if(timer != null) {
                    timer.cancel();
                }
                // Scheduled with no initial delay and a 250 ms period, so one full ten-step cycle
                // takes 2.5 seconds.
                timer = new Timer();
                // Every tick reveals the next part of the banner; every tenth tick hides them all again
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Cancelling stops later runs, but this run still posts its step
                            // below.
                            if(getVisibility() == GONE) timer.cancel();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: ticks 10, 11, 12, 13 and 14 hide all parts, then
                                    // show the icon, title, container and rating bar in turn.
                                    // Ticks 15–19 change nothing, so all four stay visible until
                                    // tick 20.
                                    tick++;
                                    if(tick % 10 == 0) {
                                        iconView.setVisibility(View.GONE);
                                        titleView.setVisibility(View.GONE);
                                        container.setVisibility(View.GONE);
                                        ratingBar.setVisibility(View.GONE);
                                    } else if (tick % 10 == 1) {
                                        iconView.setVisibility(View.VISIBLE);
                                    } else if (tick % 10 == 2) {
                                        titleView.setVisibility(View.VISIBLE);
                                    } else if (tick % 10 == 3) {
                                        container.setVisibility(View.VISIBLE);
                                    } else if (tick % 10 == 4) {
                                        ratingBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch (Exception ignored) {}
                    }
                }, 0, 250);
            }
        } catch (Exception ignored) {}
    }
}
