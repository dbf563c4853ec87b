package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view that ignores the configured text and icon colors; its owner colors it itself.
 */
public class NonCustomColorTextView extends ETextView {
    @Override
    public Integer getCustomIconColor(Context context) {
        return null;
    }

    @Override
    public Integer getCustomTextColor(Context context) {
        return null;
    }

    public NonCustomColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NonCustomColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
