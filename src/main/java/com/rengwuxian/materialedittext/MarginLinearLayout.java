/*
 * A LinearLayout whose measured height is reduced by a top-margin value taken from the marginTop
 * XML attribute or set in code. The constructors read the attribute once; each measure pass then
 * measures normally and, if a positive margin fits inside the result, measures again with the
 * smaller height.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MarginLinearLayout extends LinearLayout {
    /**
     * In pixels; 0 turns off the second measure pass.
     */
    public int marginTop = 0;

    public MarginLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public int getMarginTop() {
        return marginTop;
    }

    public MarginLinearLayout(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measure with the height reduced by the top margin
        if (marginTop > 0) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > 0) {
                // Example: a 300 px result with marginTop 40 re-measures at 260 px in the parent's
                // original height mode; a margin of 300 or more keeps the first result.
                if (measuredHeight - marginTop > 0) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight - marginTop, MeasureSpec.getMode(heightMeasureSpec)));
                }
            }
        }
    }

    public void setMarginTop(int marginTop) {
        // Setting the current value again does nothing; postInvalidate may be called from any
        // thread.
        if (marginTop != this.marginTop) {
            this.marginTop = marginTop;
            postInvalidate();
        }
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styled = null;
        try {
            styled = context.obtainStyledAttributes(attrs, R.styleable.MarginLinearLayout, defStyleAttr, 0);

            marginTop = styled.getDimensionPixelSize(R.styleable.MarginLinearLayout_marginTop, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the dimension throws.
            if (styled != null)
                styled.recycle();
        }
    }


}
