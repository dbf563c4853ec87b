/*
 * An image view that declines the inherited tint lookup by returning null, taking its tint only
 * from setCustomColor, which stores the color and applies it as a color filter.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

public class NonCustomColorImageView extends EImageView {
    @Override
    public Integer resolveTintColor(Context context) {
        return null;
    }


    public NonCustomColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NonCustomColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomColor(int color) {
        tintColor = color;
        setColorFilter(color);

    }
}
