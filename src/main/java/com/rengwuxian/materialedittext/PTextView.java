/*
 * A text view that answers the inherited icon-color and text-color hooks with the custom icon and
 * text colors from the app settings, reading them on each call; either may be null.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AppUtils;

public class PTextView extends ETextView {
    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Integer getCustomIconColor(Context context) {
        return AppUtils.getSettings(context).getCustomIconColor();
    }

    @Override
    public Integer getCustomTextColor(Context context) {
        return AppUtils.getSettings(context).getCustomTextColor();
    }

    public PTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
