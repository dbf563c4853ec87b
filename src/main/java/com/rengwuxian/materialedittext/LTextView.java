/*
 * A text view that, when the app settings supply a base text color, shows a blended version of it,
 * and whose two-argument setEnabled swaps between a caller-given disabled color and the remembered
 * enabled color.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppUtils;

public class LTextView extends AppCompatTextView {
    /**
     * Color restored on enable; stays null if init failed before assigning it.
     */
    public Integer enabledTextColor;

    public LTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public LTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Any failure while reading settings is swallowed, leaving the inflated colors in place.
        try {
            Integer baseTextColor = AppUtils.getSettings(context).getBaseTextColor();
            if (baseTextColor != null) {
                enabledTextColor = AppUtils.blendColor(baseTextColor, 0.7f, 0.2f);
                setTextColor(enabledTextColor);
            } else
                enabledTextColor = getTextColors().getDefaultColor();
        } catch (Throwable ignored) {
        }
    }

    public void setEnabled(boolean enabled, int disableTextColor) {
        super.setEnabled(enabled);
        try {
            if (!enabled) {
                setTextColor(disableTextColor);
            } else {
                // Skipped when init never stored a color, so the current color stays.
                if (enabledTextColor != null) {
                    setTextColor(enabledTextColor);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
