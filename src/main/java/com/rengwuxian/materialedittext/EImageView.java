/*
 * Image view that tints its image with the icon colour from the app settings and draws an optional
 * foreground drawable over the image. init resolves the tint once and reads the foreground from
 * the EImageView_foreground styled attribute. The layout, state and draw overrides keep that
 * foreground sized to the view, in step with the view's drawable state, and repainted.
 * applyEnabledState switches between a gray filter when disabled and the saved tint, or a given
 * colour, when enabled.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import core.AppUtils;

public class EImageView extends AppCompatImageView
{
    /**
     * Drawn after the view's own content, so it covers the image; assign it through setForeground
     * so its callback and state are wired.
     */
    public Drawable foreground;

    public EImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.EImageView, defStyleAttr, 0);
        // Tint and foreground share one try, so if resolving the tint throws, the foreground
        // attribute is not applied.
        try
        {
            /* apply tint if specified */
            tintColor = resolveTintColor(context);
            if (tintColor != null)
            {
                setColorFilter(tintColor);
            }
            Drawable d = a.getDrawable(R.styleable.EImageView_foreground);
            if (d != null)
                setForeground(d);
        }
        catch (Throwable t)
        {
        }
        a.recycle();
    }

    /**
     * Icon colour saved by init; null means no tint, and applyEnabledState uses it first when
     * re-enabling.
     */
    public Integer tintColor;

    public Integer resolveTintColor(Context context)
    {
        return AppUtils.getSettings(context).getIconColor();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Drawing the foreground after super places it on top of the image.
        super.draw(canvas);
        if (foreground != null)
        {
            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged()
    {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful())
        {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState()
    {
        super.jumpDrawablesToCurrentState();
        if (foreground != null)
        {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (foreground != null)
        {
            // Bounds run from the view's origin to its measured size so the foreground covers the
            // whole view; onSizeChanged does the same with the new size.
            foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null)
        {
            foreground.setBounds(0, 0, w, h);
            invalidate();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who)
    {
        // Claiming the foreground lets its invalidate and schedule calls through the callback
        // reach this view.
        return super.verifyDrawable(who) || (who == foreground);
    }

    @Override
    public void setForeground(Drawable drawable)
    {
        // The same instance returns early, so callbacks, layout and redraw are not repeated.
        if (foreground == drawable)
        {
            return;
        }
        if (foreground != null)
        {
            // Detach the old drawable so it no longer redraws or schedules work on this view.
            foreground.setCallback(null);
            unscheduleDrawable(foreground);
        }
        foreground = drawable;
        if (foreground != null)
        {
            foreground.setCallback(this);
            if (foreground.isStateful())
            {
                foreground.setState(getDrawableState());
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Disabled gives a gray filter. Enabled uses the saved tint first, then overrideColor; with
     * neither, a non-zero gray clears the filter, while gray of 0 leaves the current filter in
     * place. For example, enabled with both colours null and gray 0x888888 ends with no filter.
     */
    public void applyEnabledState(boolean enabled, int gray, Integer overrideColor)
    {
        try
        {
            super.setEnabled(enabled);
            if (!enabled)
            {
                clearColorFilter();
                setColorFilter(gray);
            }
            else
            {
                if (tintColor != null)
                {
                    clearColorFilter();
                    setColorFilter(tintColor);
                }
                else if (overrideColor != null)
                {
                    clearColorFilter();
                    setColorFilter(overrideColor);
                }
                else if (gray != 0)
                {
                    clearColorFilter();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Same as the other overload without an override colour, so with no saved tint an enabled view
     * only has its filter cleared when gray is non-zero.
     */
    public void applyEnabledState(boolean enabled, int gray)
    {
        try
        {
            super.setEnabled(enabled);
            if (!enabled)
            {
                clearColorFilter();
                setColorFilter(gray);
            }
            else
            {
                if (tintColor != null)
                {
                    clearColorFilter();
                    setColorFilter(tintColor);
                }
                else if (gray != 0)
                {
                    clearColorFilter();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
}
