/*
 * Material progress bar tinted when built with the accent colour from the app settings. A layered
 * progress drawable gets the accent on layer 2 and a shade of it on layers 0 and 1, darker for a
 * dark accent and lighter otherwise; any other drawable is tinted as a whole. Failures leave the
 * themed colours.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import core.AppUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class EMaterialProgressBar extends MaterialProgressBar
{
    public EMaterialProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTint(context);
    }

    public EMaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTint(context);
    }

    public final void applyTint(Context context)
    {
        try
        {
            Integer tintColor = AppUtils.getSettings(context).getAccentColor();
            if (tintColor == null || getProgressDrawable() == null)
            {
                return;
            }
            if (getProgressDrawable() instanceof LayerDrawable)
            {
                int secondary = AppUtils.isDarkColor(tintColor)
                        ? AppUtils.darken(tintColor, 0.8f, 0.2f)
                        : AppUtils.lighten(tintColor, 1.2f, 0.2f);
                int primary = tintColor;
                LayerDrawable ld = (LayerDrawable) getProgressDrawable();
                try
                {
                    // Layers 0 and 1 each have their own guard, so a missing or failing one does
                    // not stop the next.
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
                // Layer 2 has no guard of its own; a failure here reaches the outer catch after
                // layers 0 and 1 are already tinted.
                ld.getDrawable(2).setColorFilter(primary, PorterDuff.Mode.SRC_IN);
            }
            else
            {
                getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
        catch (Throwable ex)
        {
        }
    }
}
