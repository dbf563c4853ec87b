/*
 * Extends WebView with pinch detection, find-in-page helpers, an incognito keyboard flag, and
 * state used to decide whether the page counts as scrolled. Every touch event first passes through
 * a ScaleGestureDetector, which sets mPinching when a pinch begins; lifting or cancelling the
 * touch clears it. canScrollUp combines that flag with the scroll position. Other flags track
 * whether the page has really scrolled since the last reset. Once the pointer has moved upward
 * past the touch slop, a later touch-down on such an unscrolled page nudges scrollY to 1. Loading,
 * posting, reloading or setYoutube reset these flags.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.core.AppUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PinchWebview extends WebView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Written from touch callbacks and read by isPinching and canScrollUp; volatile so every
     * thread sees the latest value.
     */
    private volatile boolean mPinching = false;
    private ScaleGestureDetector mScaleDetector;
    private final AtomicInteger currentFindPositionPreJB = new AtomicInteger(-1);
    private final AtomicInteger totalFindCountPreJB = new AtomicInteger(0);
    private boolean incognito;
    private float mTouchSlop;
    /**
     * Stays true until onScrollChanged sees a scroll that is not a 1-to-0 change and not flagged
     * as programmatic.
     */
    private boolean scrollYIsAlwaysZero = true;
    /**
     * Set around the scrollTo nudge so onScrollChanged does not count it as a user scroll.
     */
    private boolean programmaticScrollChange = false;
    private boolean mPointerMoved = false;
    /**
     * Y of the last ACTION_DOWN, the reference point for deciding mPointerMoved.
     */
    private float lastY = 0F;

    public PinchWebview(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PinchWebview(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PinchWebview(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PinchWebview(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public PinchWebview(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns all scroll tracking to its start state, including the youtube flag; callers that
     * know the page kind set youtube again afterwards.
     */
    private void resetSwipe2RefreshAttributes() {
        programmaticScrollChange = false;
        mPointerMoved = false;
        scrollYIsAlwaysZero = true;
        youtube = false;
    }

    /**
     * True while pinching or when scrolled down at all, so a page nudged to scrollY 1 also reports
     * true.
     */
    public boolean canScrollUp() {
        return mPinching || getScrollY() > 0;
    }

    @Override
    public synchronized void clearMatches() {
        super.clearMatches();
    }

    public void destroy2() {
        resetSwipe2RefreshAttributes();
    }

    /**
     * Each call replaces the WebView's find listener before starting the asynchronous search, so
     * results go only to the latest listener.
     */
    public void findInPage(@NonNull String query, @NonNull WebViewTextFindListener onFindResultReceived) {
        setFindListener(onFindResultReceived::onFindResultReceived);
        findAllAsync(query);
    }

    public void findNext(boolean forward, @NonNull WebViewTextFindListener onFindResultReceived) {
        super.findNext(forward);
    }


    public boolean isPinching() {
        return mPinching;
    }

    @Override
    public void loadUrl(@NonNull String url) {
        if (!AppUtils.matchesAny(url, "javascript:", "chrome://kill")) {
            resetSwipe2RefreshAttributes();
            youtube = AppUtils.isYoutubeUrl(url);
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(@NonNull String url, @NonNull Map<String, String> additionalHttpHeaders) {
        if (!AppUtils.matchesAny(url, "javascript:", "chrome://kill")) {
            resetSwipe2RefreshAttributes();
            youtube = AppUtils.isYoutubeUrl(url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The flag is added only while incognito is set when the keyboard connects, so
        // setIncognito must come before that connection is created.
        if (incognito) {
            // IME_FLAG_NO_PERSONALIZED_LEARNING
            outAttrs.imeOptions |= 16777216;
        }
        return connection;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * When true, onScrollChanged stops clearing scrollYIsAlwaysZero, so YouTube pages keep being
     * treated as never scrolled.
     */
    private boolean youtube = false;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector continue the gesture; the flag is cleared in
        // onTouchEvent on up or cancel rather than in onScaleEnd.
        mPinching = true;
        return true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!programmaticScrollChange) {
            if (!youtube) {
                // Only a change from scrollY 1 to 0 is ignored: 1 to 0 keeps the flag, while 0 to
                // 40 or 5 to 0 clears it.
                if (oldt != 1 || t != 0) {
                    scrollYIsAlwaysZero = false;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees every event first, and the base class below still receives every event
        // as well.
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // A nudge happens only after an earlier upward drag and only on a page not
                // scrolled since reset; at scrollY 0 it moves to 1 with programmaticScrollChange
                // set around the call.
                if (mPointerMoved) {
                    if (scrollYIsAlwaysZero && getScrollY() <= 0) {
                        programmaticScrollChange = true;

                        scrollTo(0, 1);
                        programmaticScrollChange = false;

                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (!mPointerMoved) {
                    // Latches once the finger has moved upward by more than the slop from the down
                    // position: lastY 500, Y 470 and a slop of 24 give 30 > 24, so true; it stays
                    // true until a reset.
                    mPointerMoved = (lastY - event.getY()) > mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Pinching ends only with the whole touch, so canScrollUp stays true for the rest
                // of a gesture that began a pinch.
                mPinching = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Returning false tells the detector the step was not consumed, so it keeps measuring the
        // scale from the gesture start.
        return false;
    }

    @Override
    public void postUrl(@NonNull String url, @NonNull byte[] postData) {
        if (!AppUtils.matchesAny(url, "javascript:", "chrome://kill")) {
            resetSwipe2RefreshAttributes();
            youtube = AppUtils.isYoutubeUrl(url);
        }
        super.postUrl(url, postData);
    }

    @Override
    public void reload() {
        // Reload clears the tracking state, which also sets youtube to false.
        resetSwipe2RefreshAttributes();
        super.reload();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PinchWebview setIncognito(boolean incognito) {
        this.incognito = incognito;
        return this;
    }

    /**
     * Resets the tracking flags first, because the reset itself clears youtube.
     */
    public void setYoutube(boolean youtube) {
        resetSwipe2RefreshAttributes();
        this.youtube = youtube;
    }
}
