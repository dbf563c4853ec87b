/*
 * Draws a foreground drawable over a LinearLayout and its children, placed by a gravity within
 * either the full view or its padded area. The drawable comes from XML through initForeground or
 * at runtime through setForeground, which registers the view as its callback and enables drawing.
 * Layout, size, gravity and drawable changes set boundsChanged, and draw recomputes the drawable
 * bounds only while that flag is set, then paints after the children. The state and jump hooks
 * forward the view's drawable state to the foreground.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class IDMForegroundLinearLayout extends LinearLayout {

    public Drawable foreground;
    /**
     * bounds is the area the gravity is applied in; overlayBounds receives the result and becomes
     * the drawable's bounds. Both are reused across draws.
     */
    public final Rect bounds = new Rect();
    public final Rect overlayBounds = new Rect();
    public int foregroundGravity = Gravity.FILL;
    /**
     * True if the foreground covers the full bounds, false if it is drawn inside the padding.
     */
    public boolean drawFullBounds = true;
    /**
     * Dirty flag: set by layout, size, gravity and drawable changes, and cleared by draw once the
     * bounds are recomputed.
     */
    public boolean boundsChanged = false;


    public IDMForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initForeground(context, attrs, 0, 0);
    }

    public IDMForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initForeground(context, attrs, defStyle, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first by super.draw, so the foreground covers them.
        super.draw(canvas);

        if (foreground != null) {
            final Drawable foreground = this.foreground;

            if (boundsChanged) {
                boundsChanged = false;
                final Rect selfBounds = bounds;
                final Rect overlayBounds = this.overlayBounds;

                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (drawFullBounds) {
                    // Don't pad the selector, if there is one.
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }

                // Places the drawable's intrinsic size within selfBounds; with FILL it takes all
                // of selfBounds. Example: a 24x24 drawable with CENTER in a 100x50 view gets
                // bounds (38, 13, 62, 37).
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     * @see #setForegroundGravity(int)
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if(foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps an earlier pending recompute when this pass reports no change.
        boundsChanged |= changed;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in the frame.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaching the old drawable stops it from invalidating or scheduling on this
                // view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // Clears the no-draw flag so draw runs and paints the foreground.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            // Forces the next draw to place the new drawable.
            boundsChanged = true;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned. A missing horizontal or vertical part defaults to START or TOP.
     *
     * @param gravity gravity constant (e.g. {@link Gravity#START} or {@link Gravity#TOP}).
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundGravity != gravity) {
            // Missing horizontal or vertical bits default to START and TOP; for example
            // CENTER_VERTICAL alone becomes CENTER_VERTICAL with START.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            foregroundGravity = gravity;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }
            boundsChanged = true;
            requestLayout();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Lets the foreground's invalidation and scheduling callbacks reach this view.
        return super.verifyDrawable(who) || (who == foreground);
    }

    /*
     * Reads the foreground drawable from the XML attributes.
     */
    public final void initForeground(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // A drawable is applied only when the attribute is set; otherwise the foreground stays
        // null and draw adds nothing.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.IDMForegroundLinearLayout, defStyle, defStyleRes);

        final Drawable d = a.getDrawable(R.styleable.IDMForegroundLinearLayout_foreground);
        if (d != null) {
            setForeground(d);
        }

        a.recycle();
    }
}
