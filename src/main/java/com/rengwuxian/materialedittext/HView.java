/*
 * View whose constructors tint its background with the settings background color using SRC_IN, and
 * leave it unchanged when settings give no color.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import core.AppUtils;

public class HView extends View {

    public HView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initTint(context);
    }

    public HView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initTint(context);
    }

    /**
     * If the view has no background, setColorFilter throws. The catch swallows that and any
     * settings failure, so construction still succeeds.
     */
    public final void initTint(Context context) {
        try {
            Integer mColor = AppUtils.getSettings(context).getBackgroundTint();
            if(mColor != null) {
                Drawable background = getBackground();
                background.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                setBackgroundDrawable(background);
            }
        } catch (Throwable e) {
        }
    }
}
