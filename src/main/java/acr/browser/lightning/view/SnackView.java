/*
 * A snackbar-like bar that shows a message with an optional action button and hides itself after a
 * delay. It binds its title and action views on inflate or on first show, and posts the auto-hide
 * on a main-thread Handler. It copies each real visibility change onto any registered extra views.
 * Every show, action click and hide first cancels pending messages, so only the latest timer can
 * fire. destroy() drops what is still pending.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.core.AppUtils;

import io.presage.R;

import java.util.HashSet;
import java.util.Set;

public class SnackView extends LinearLayout
{
    public interface VisibilityCallback {
        void onVisibility(@NonNull SnackView sv, int visibility);
    }

    /**
     * Views that follow the bar's visibility. It is a set, so adding the same view twice has no
     * effect.
     */
    private final Set<View> additionalViews = new HashSet<>();

    /**
     * Runs the auto-hide on the main thread. removeCallbacksAndMessages(null) clears all of its
     * pending work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView title;

    private TextView action;

    private VisibilityCallback visibilityCallback;

    private volatile boolean initialized = false;

    public SnackView(Context context) {
        super(context);
    }

    public SnackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SnackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Changes the visibility of the given view and of all additional views.
     * @return true if the visibility was changed
     */
    private boolean setVisibility(View v, int visibility)
    {
        // Extra views are updated only here, so direct setVisibility(int) calls leave them
        // unchanged.
        if(v!=null && v.getVisibility()!=visibility) {

            v.setVisibility(visibility);
            for(View otherView : this.additionalViews) {
                otherView.setVisibility(visibility);
            }

            return true;
        }

        return false;
    }

    /**
     * Binds the child views once. A throwing lookup is printed, and the next call tries again.
     */
    private void setupSnackView()
    {
        try
        {
            if(this.initialized) return;

            this.title = findViewById(R.id.title);
            this.action = findViewById(R.id.action);

            this.initialized = true;
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public void addAdditionalView(View view) {
        if(view!=null) this.additionalViews.add(view);
    }

    public void destroy()
    {
        this.mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Callers choose INVISIBLE to keep the layout space or GONE to release it.
     */
    public void hide(int visibility)
    {
        mHandler.removeCallbacksAndMessages(null);
        setVisibility(this, visibility);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupSnackView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The listener hears every call, even when the visibility does not change.
        if(this.visibilityCallback!=null) {
            this.visibilityCallback.onVisibility(this, visibility);
        }
    }

    public void setVisibilityCallback(VisibilityCallback callback) {
        this.visibilityCallback = callback;
    }

    public void show(@NonNull CharSequence msg, @Nullable CharSequence btn, @Nullable Runnable runnable, int duration, int visibility) {
        show(msg, btn, runnable, duration, visibility, getContext().getResources().getColor(2131100734));
    }

    public void show(@NonNull CharSequence msg, @Nullable CharSequence btn, @Nullable Runnable runnable, int duration, int visibility, int bgColor)
    {
        setupSnackView();

        try {
            // SRC_IN recolors the background drawable to bgColor but keeps its shape and alpha.
            // Failures are ignored so the message still shows.
            if(getBackground()!=null) getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        }
        catch (Throwable ignored) {}

        this.title.setText(msg);

        // The action button gets text and a handler only when both a label and a runnable are
        // given. Otherwise the title is centered and the old text and listener are cleared, so a
        // previous action cannot fire.
        if(!TextUtils.isEmpty(btn) && runnable!=null)
        {
            this.title.setGravity(Gravity.NO_GRAVITY);

            this.action.setText(btn);
            // A click cancels the timer, hides with the requested visibility, then runs the
            // action.
            this.action.setOnClickListener((v)->{
                mHandler.removeCallbacksAndMessages(null);
                setVisibility(this, visibility);
                runnable.run();
            });
        }
        else
        {
            this.title.setGravity(Gravity.CENTER);

            this.action.setText(null);
            this.action.setOnClickListener(null);
        }

        mHandler.removeCallbacksAndMessages(null);
        setVisibility(this, View.VISIBLE);
        // The delay is at least 3000 ms. A duration of 1500 still waits 3000, while 5000 waits
        // 5000.
        mHandler.postDelayed(() -> setVisibility(this, visibility), Math.max(duration, 3000));
    }

    public void hide() {
        hide(INVISIBLE);
    }

    /**
     * Failure and success messages have no action and end INVISIBLE.
     */
    public void showFailure(@NonNull CharSequence msg, int duration) {
        show(msg, null, null, duration, INVISIBLE, AppUtils.getFailureColor(getContext()));
    }

    public void showSuccess(@NonNull CharSequence msg, int duration) {
        show(msg, null, null, duration, INVISIBLE, AppUtils.getSuccessColor(getContext()));
    }

    public void show(@NonNull CharSequence msg, @Nullable CharSequence btn, @Nullable Runnable runnable, int duration) {
        show(msg, btn, runnable, duration, INVISIBLE);
    }
}
