/*
 * LinearLayout that can cap its height and width at a fraction of the size its parent offers, with
 * the fractions read from the heightRatio and widthRatio styled attributes.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ELinearLayout extends LinearLayout
{
    /**
     * Fractions of the size in the incoming measure spec; 0 or below turns that cap off.
     */
    public float heightRatio = 0f;
    public float widthRatio = 0;

    public ELinearLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ELinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measures once normally, then remeasures only if a side exceeds its cap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean changed = false;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (measuredHeight > 0 && heightRatio > 0)
        {
            // E.g. a spec size of 1000 px with heightRatio 0.5 gives maxHeight 500, so a measured
            // height of 700 is remeasured at 500 with the spec's original mode.
            int maxHeight = (int) (MeasureSpec.getSize(heightMeasureSpec) * heightRatio);
            if (measuredHeight > maxHeight)
            {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
                changed = true;
            }
        }

        if (measuredWidth > 0 && widthRatio > 0)
        {
            int maxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * widthRatio);
            if (measuredWidth > maxWidth)
            {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
                changed = true;
            }
        }

        // The second pass sets the final measured size; skipping it when nothing changed avoids
        // measuring twice.
        if (changed)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ELinearLayout, defStyleAttr, 0);
        try
        {
            // The current field values serve as defaults, so an absent attribute keeps 0 and
            // leaves that cap off.
            heightRatio = a.getFloat(R.styleable.ELinearLayout_heightRatio, heightRatio);
            widthRatio = a.getFloat(R.styleable.ELinearLayout_widthRatio, widthRatio);
        }
        finally
        {
            a.recycle();
        }
    }
}
