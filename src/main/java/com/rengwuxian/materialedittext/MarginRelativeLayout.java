/*
 * A RelativeLayout that shrinks its measured height by a top-margin value read from the marginTop
 * XML attribute or set in code. After the normal measure pass, a positive margin smaller than the
 * measured height triggers a second pass at the reduced height.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MarginRelativeLayout extends RelativeLayout {
    /**
     * Pixels; 0 means the second pass never runs.
     */
    public int marginTop = 0;
    public MarginRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public MarginRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public int getMarginTop() {
        return marginTop;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measure with the height reduced by the top margin
        if (marginTop > 0) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > 0) {
                // Example: a 500 px result with marginTop 100 re-measures at 400 px in the same
                // height mode; a margin of 500 or more leaves the first measurement as is.
                if (measuredHeight - marginTop > 0) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight - marginTop, MeasureSpec.getMode(heightMeasureSpec)));
                }
            }
        }
    }

    public void setMarginTop(int marginTop) {
        // Only an actual change is stored and posts a redraw.
        if (marginTop != this.marginTop) {
            this.marginTop = marginTop;
            postInvalidate();
        }
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styled = null;
        try {
            styled = context.obtainStyledAttributes(attrs, R.styleable.MarginRelativeLayout, defStyleAttr, 0);

            marginTop = styled.getDimensionPixelSize(R.styleable.MarginRelativeLayout_marginTop, 0);
        } finally {
            // Recycled in finally so the TypedArray goes back even when reading fails.
            if (styled != null)
                styled.recycle();
        }
    }
}
