/*
 * An image view whose tint comes from the custom icon color in the app settings, read on each call
 * of the inherited resolveTintColor hook and possibly null.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AppUtils;

public class PImageView extends EImageView {
    public PImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Integer resolveTintColor(Context context) {
        return AppUtils.getSettings(context).getCustomIconColor();
    }

}
