/*
 * Text view that takes its text and icon colors from the app settings when it is built, limits its
 * measured size to a fraction of the space the parent offers, and draws an optional foreground
 * drawable over its content. The constructors read styled attributes and settings colors once. The
 * layout, size and state callbacks keep the foreground's bounds and state in step with the view.
 * The compound-drawable setters re-tint their icons with the stored icon color, and setEnabled
 * switches between a gray color and the colors captured at construction.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import core.AppUtils;

public class ETextView extends AppCompatTextView {

    /**
     * select() sets this on its first call, so mBackground keeps the background the view had
     * before any selection.
     */
    private boolean backgroundInit;
    private Drawable mBackground;
    /**
     * These are fractions of the parent-offered size. Zero, the default, turns the limit off,
     * because onMeasure only applies values above 0.
     */
    private float mHeightPercent = 0.0f;
    private float mWidthPercent = 0.0f;

    /**
     * mColor is the settings text color, or the theme default if settings give none. A null
     * mIconColor means icons are never tinted from settings.
     */
    private Integer mIconColor, mColor;
    private Drawable mForeground;

    public ETextView(Context context) {
        super(context);
        initAttributes(context, null, android.R.attr.textViewStyle);
    }

    public ETextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, android.R.attr.textViewStyle);
    }

    public ETextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private Drawable[] getDrawables() {
        return getCompoundDrawablesRelative();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ETextView, defStyleAttr, 0);
        try {
            // Each settings lookup has its own catch, so a failure there leaves theme colors in
            // place and attribute parsing still runs.
            backgroundInit = false;
            try {
                mColor = getCustomTextColor(context);
                if (mColor != null) {
                    setTextColor(mColor);
                } else {
                    // With this fallback, setEnabled(true) can always restore a color after it
                    // grayed the text.
                    mColor = getTextColors().getDefaultColor();
                }
            } catch (Throwable e) {
            }
            try {
                mIconColor = getCustomIconColor(context);
                if (mIconColor != null) {
                    // Mutating first means the color filter changes only this view's copies, not
                    // drawable state shared with other users of the same resource.
                    mutateDrawables();
                    setDrawableTint(mIconColor);
                }
            } catch (Throwable e) {
            }

            mHeightPercent = ta.getFloat(R.styleable.ETextView_heightPercent, mHeightPercent);
            mWidthPercent = ta.getFloat(R.styleable.ETextView_widthPercent, mWidthPercent);

            // Going through setForeground hooks up the callback and initial state for a foreground
            // declared in XML.
            final Drawable foreground = ta.getDrawable(R.styleable.ETextView_foreground);
            if (foreground != null) {
                setForeground(foreground);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            ta.recycle();
        }
    }

    /*
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after super, so it covers the background, text and compound
        // drawables.
        super.draw(canvas);
        
        if (mForeground != null) {
            mForeground.draw(canvas);
        }
    }

    /*
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables, such as pressed selectors, need the current state pushed to
        // them.
        if (mForeground != null && mForeground.isStateful()) {
            mForeground.setState(getDrawableState());
        }
    }
    public Integer getCustomIconColor(Context context) {
        return AppUtils.getSettings(context).getIconColor();
    }

    public Integer getCustomTextColor(Context context) {
        return AppUtils.getSettings(context).getTextColor();
    }

    public Integer getInitialColor() {
        return mColor;
    }

    /*
     * @see android.view.View#jumpDrawablesToCurrentState()
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mForeground != null) {
            mForeground.jumpToCurrentState();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mForeground != null) {
            // The bounds come from the measured size because onSizeChanged may not run again when
            // a re-layout keeps the same size.
            mForeground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First measures normally, then checks the result against the percentage caps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        boolean oversized = false;
        if (h > 0 && mHeightPercent > 0) {
            // Example: the parent offers a height of 1000 and heightPercent is 0.5, so the cap is
            // 500. A first measured height of 620 exceeds it, so the spec is rebuilt as 500 with
            // the original mode.
            int spec = (int) (
                    MeasureSpec.getSize(heightMeasureSpec) * mHeightPercent);
            if (h > spec) {
                oversized = true;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(spec, MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        if (w > 0 && mWidthPercent > 0) {
            int spec = (int) (
                    MeasureSpec.getSize(widthMeasureSpec) * mWidthPercent);
            if (w > spec) {
                oversized = true;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(spec, MeasureSpec.getMode(widthMeasureSpec));
            }
        }
        // The second measure runs only when a dimension went over its cap, so views that fit are
        // measured just once.
        if (oversized) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (mForeground != null) {
            mForeground.setBounds(0, 0, w, h);
            invalidate();
        }
    }


    /**
     * Passing true shows bg. Passing false restores the background saved on the first call,
     * whichever value that call had.
     */
    public void select(boolean select, Drawable bg) {
        if (!backgroundInit) {
            backgroundInit = true;
            mBackground = this.getBackground();
        }
        this.setBackgroundDrawable(!select ? mBackground : bg);
    }

    public void setCompoundDrawables(@DrawableRes int start, @DrawableRes int top, @DrawableRes int end, @DrawableRes int bottom) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * Applies an SRC_IN filter to each non-null compound drawable. A color of 0 is only applied
     * when a settings icon color exists; otherwise the drawables keep their current filters.
     */
    public void setDrawableTint(@ColorInt int color) {
        try {
            for (Drawable drawable : getDrawables()) {
                if (drawable == null) continue;
                if (color == 0) {
                    if (mIconColor != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    }
                } else {
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * When disabled, the text and icons use grayColor. When enabled, the text returns to mColor
     * and the icons to mIconColor.
     */
    public void setEnabled(boolean enabled, int grayColor) {
        super.setEnabled(enabled);
        try {
            if (!enabled) {
                this.setTextColor(grayColor);
            } else if (mColor != null) {
                this.setTextColor(mColor);
            }
        } catch (Exception e) {
        }
        try {
            if (!enabled) {
                this.setDrawableTint(grayColor);
            } else {
                // Without an icon color the filters set while disabled are cleared.
                if (mIconColor != null) {
                    this.setDrawableTint(mIconColor);
                } else {
                    for (Drawable drawable : getDrawables()) {
                        if (drawable != null) drawable.clearColorFilter();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the end slot is given a drawable. Resource id 0 clears the start, top and bottom slots.
     */
    public void setEndDrawable(@DrawableRes int drawable) {
        setCompoundDrawables(0, 0, drawable, 0);
        if (mIconColor != null) {
            mutateDrawables();
            setDrawableTint(mIconColor);
        }
    }

    public void setEndDrawable(Drawable drawable) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        if (mIconColor != null) {
            mutateDrawables();
            setDrawableTint(mIconColor);
        }
    }

    /*
     * @see android.view.View#setForeground(android.graphics.drawable.Drawable)
     */
    @Override
    public void setForeground(Drawable foreground) {
        // Setting the same instance again returns early, so no layout or redraw is requested.
        if (mForeground == foreground) {
            return;
        }

        if (mForeground != null) {
            // Detaching the old drawable stops its animations or invalidations from reaching this
            // view.
            mForeground.setCallback(null);
            unscheduleDrawable(mForeground);
        }        
        
        mForeground = foreground;
        if (foreground != null) {
            // The callback lets an animated foreground invalidate this view, and verifyDrawable
            // accepts mForeground so those requests are honored.
            foreground.setCallback(this);
            if (foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }
        // A layout pass runs onLayout, which sets the new foreground's bounds.
        requestLayout();
        invalidate();
    }

    public void setForegroundResource(int resid) {
        setForeground(this.getContext().getResources().getDrawable(resid));
    }

    public void setStartDrawable(@DrawableRes int drawable) {
        setCompoundDrawables(drawable, 0, 0, 0);
        if (mIconColor != null) {
            mutateDrawables();
            setDrawableTint(mIconColor);
        }
    }

    public void setStartDrawable(Drawable drawable) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        if (mIconColor != null) {
            mutateDrawables();
            setDrawableTint(mIconColor);
        }
    }

    public void setTextIfChanged(CharSequence text) {
        // Skips setText when AppUtils.isSameText reports a match, which avoids needless relayout
        // and text-change callbacks.
        if (AppUtils.isSameText(text, getText())) {
            return;
        }
        super.setText(text);
    }

    public void setTextWithVisibility(CharSequence text) {
        setTextIfChanged(text);
        // Null or empty text hides the view with GONE, so it also takes up no layout space.
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

    /*
     * @see android.widget.TextView#verifyDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public boolean verifyDrawable(@NonNull Drawable drawable) {
        // Without this, invalidations requested by the foreground drawable would be ignored.
        return super.verifyDrawable(drawable) || (drawable == mForeground);
    }

    /**
     * Calls mutate() on every compound drawable before it gets tinted.
     */
    public final void mutateDrawables() {
        // Errors are swallowed, so a failure here leaves the drawables untinted and does not break
        // the caller.
        try {
            for (Drawable drawable : getDrawables()) {
                if (drawable == null) continue;
                drawable.mutate();
            }
        } catch (Throwable e) {
        }
    }
}
