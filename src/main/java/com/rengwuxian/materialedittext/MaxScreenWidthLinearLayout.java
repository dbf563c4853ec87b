/*
 * A LinearLayout whose size is capped after the normal measure: width to a fraction of the screen
 * width, raised to at least minWidth, and height to maxHeight. When the first pass exceeds a cap
 * it measures again with the capped size in the parent's original mode; otherwise the first pass
 * stands. widthPercent and minWidth come from XML attributes or setters, maxHeight only from its
 * setter.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MaxScreenWidthLinearLayout extends LinearLayout {
    /**
     * widthPercent is a fraction of screen pixels and minWidth is in pixels; 0 turns each one off.
     */
    public float widthPercent = 0, minWidth = 0;
    public int maxHeight = 0;

    public float getMinWidth() {
        return minWidth;
    }

    public MaxScreenWidthLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public MaxScreenWidthLinearLayout(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measure with the width capped by screen percentage / min width and the height capped by maxHeight
        if (widthPercent > 0 || minWidth > 0||maxHeight>0) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // A zero measured width skips both caps, including the height cap.
            if (measuredWidth > 0) {
                int maxWidth = 0;
                if (minWidth > 0 && widthPercent > 0) {
                    // Screen width comes from the system display metrics, not the window; e.g.
                    // 1080 px at 0.5 with minWidth 600 gives x 540 and a cap of 600.
                    int x = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * widthPercent);
                    maxWidth = (int) Math.max(x, minWidth);
                } else if (minWidth > 0) {
                    maxWidth = (int) minWidth;
                } else if (widthPercent > 0) {
                    maxWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * widthPercent);
                }

                boolean maxHeightSpecified=false;
                if (maxHeight>0&&measuredHeight>maxHeight){
                    maxHeightSpecified=true;
                }
                // Each dimension keeps its original spec unless it exceeds its own cap, so a
                // height-only overflow leaves the width spec untouched.
                if ((maxWidth > 0 && measuredWidth > maxWidth)||maxHeightSpecified) {

                    super.onMeasure(maxWidth > 0 && measuredWidth > maxWidth ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
                            : widthMeasureSpec,maxHeightSpecified? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec)):heightMeasureSpec);
                }
            }
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinWidth(float minWidth) {

        this.minWidth = minWidth;
    }

    public void setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styled = null;
        try {
            styled = context.obtainStyledAttributes(attrs, R.styleable.MaxScreenWidthLinearLayout, defStyleAttr, 0);

            // The current field values act as defaults when an attribute is absent.
            widthPercent = styled.getFloat(R.styleable.MaxScreenWidthLinearLayout_widthPercent, widthPercent);
            minWidth = styled.getDimension(R.styleable.MaxScreenWidthLinearLayout_minWidth, minWidth);
        } finally {
            if (styled != null)
                styled.recycle();
        }
    }
}
