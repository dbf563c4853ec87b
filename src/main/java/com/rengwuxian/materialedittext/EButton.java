/*
 * Button that, when built, tints its background with the accent colour from the app settings and
 * makes its text white if that colour is dark; any failure leaves the themed look. The thread-safe
 * flipped flag is only stored and read here, never acted on.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import core.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class EButton extends AppCompatButton
{
    public final AtomicBoolean flipped = new AtomicBoolean(false);

    public void setFlipped(boolean val)
    {
        flipped.set(val);
    }

    public boolean isFlipped()
    {
        return flipped.get();
    }

    public EButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTint(context);
    }

    public EButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTint(context);
    }

    private void applyTint(Context context)
    {
        try
        {
            Integer tintColor = AppUtils.getSettings(context).getAccentColor();
            if (tintColor == null) return;
            Drawable bg = getBackground();
            // SRC_IN keeps the background's shape and alpha but paints it entirely in the accent
            // colour.
            bg.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            setBackgroundDrawable(bg);
            /* apply readable text color if necessary */
            Integer textColor = AppUtils.isDarkColor(tintColor) ? Color.WHITE : null;
            // A light accent leaves the themed text colour unchanged rather than forcing black.
            if (null != textColor)
            {
                setTextColor(textColor);
            }
        }
        catch (Throwable ex)
        {
            return;
        }
    }
}
