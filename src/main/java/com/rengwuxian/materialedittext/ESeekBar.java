/*
 * Seek bar that, when built, tints its thumb and progress drawable with the accent colour from the
 * app settings, and takes focus when an enabled bar is first touched. A layered progress drawable
 * gets the accent on layer 2 and a darker or lighter shade on layers 0 and 1; other drawables are
 * tinted whole. The accent stays in tintColor for later reads.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import core.AppUtils;

public class ESeekBar extends androidx.appcompat.widget.AppCompatSeekBar
{
    public ESeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTint(context);
    }

    public ESeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTint(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            // Only on ACTION_DOWN and only when not already focused, so focus is requested once
            // per gesture; the event still reaches super either way.
            if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN && !isFocused())
            {
                requestFocus();
            }
        }
        catch (Throwable ignore)
        {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Accent read by applyTint; stays null when the settings give none or reading them fails.
     */
    public Integer tintColor;

    public final void applyTint(Context context)
    {
        try
        {
            tintColor = AppUtils.getSettings(context).getAccentColor();
            if (tintColor == null)
            {
                return;
            }
            // The thumb is tinted even when there is no progress drawable.
            if(null != getThumb())
                getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            if (getProgressDrawable() != null)
            {
                if (getProgressDrawable() instanceof LayerDrawable)
                {
                    int secondary = AppUtils.isDarkColor(tintColor)
                            ? AppUtils.darken(tintColor, 0.8f, 0.2f)
                            : AppUtils.lighten(tintColor, 1.2f, 0.2f);
                    int primary = tintColor;
                    LayerDrawable ld = (LayerDrawable) getProgressDrawable();
                    try
                    {
                        // Layers 0 and 1 are guarded separately, so one failing does not skip the
                        // other or the primary layer.
                        ld.getDrawable(0).setColorFilter(secondary, PorterDuff.Mode.SRC_IN);
                    }
                    catch (Throwable ignore)
                    {
                    }
                    try
                    {
                        ld.getDrawable(1).setColorFilter(secondary, PorterDuff.Mode.SRC_IN);
                    }
                    catch (Throwable ignore)
                    {
                    }
                    // A failure on layer 2 goes to the outer catch, leaving the thumb and layers 0
                    // and 1 already tinted.
                    ld.getDrawable(2).setColorFilter(primary, PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        catch (Throwable ex)
        {
            return;
        }
    }

    @Override
    public void setThumb(Drawable thumb)
    {
        super.setThumb(thumb);
    }

    @Override
    public Drawable getThumb()
    {
        return super.getThumb();
    }
}
