/*
 * A switch whose text and thumb colors are supplied through two inherited hooks, returning the
 * custom text and thumb colors from the app settings, each read fresh on every call and possibly
 * null.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AppUtils;

public class PSwitch extends ESwitch {
    public PSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public Integer resolveTextColor(Context context) {
        return AppUtils.getSettings(context).getCustomTextColor();
    }

    @Override
    public Integer getCustomThumbColor(Context context) {
        return AppUtils.getSettings(context).getCustomThumbColor();
    }

    public PSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




}
