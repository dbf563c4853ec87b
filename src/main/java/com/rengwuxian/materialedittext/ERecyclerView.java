/*
 * RecyclerView that adds a divider between items when the dividerSize styled attribute is
 * positive. The divider colour comes from the app settings, or else from the dividerColor
 * attribute; with neither, no divider is added.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.AppUtils;

public class ERecyclerView extends RecyclerView
{
    /**
     * Divider thickness in pixels from the attribute; zero or below means no divider.
     */
    public int dividerSize = 0;
    /**
     * Stays null unless a colour was found, and only then is a decoration added.
     */
    public GradientDrawable divider;

    public ERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ERecyclerView, defStyleAttr, 0);

        try
        {
            dividerSize = a.getDimensionPixelSize(R.styleable.ERecyclerView_dividerSize, dividerSize);
            if (dividerSize <= 0)
            {
                // Returning here still runs the finally block, so the attributes are recycled.
                return; // no divider
            }
            Integer tintColor = AppUtils.getSettings(context).getDividerColor();
            if (tintColor != null)
            {
                // A two-stop gradient of one colour draws a solid bar.
                divider = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{tintColor, tintColor});
                // The vertical decoration reads only the intrinsic height, using it as the gap
                // below each item and the bar's thickness; the width spans the list regardless.
                divider.setSize(0, dividerSize);
            }
            else
            {
                // -1 marks an unset attribute, so no divider is built from it.
                int color = a.getColor(R.styleable.ERecyclerView_dividerColor, -1);
                if (color != -1)
                {
                    divider = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{color, color});
                    divider.setSize(0, dividerSize);
                }
            }
            if (null != divider)
            {
                // VERTICAL draws the divider below each row of a vertically laid out list.
                DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
                dividerDecoration.setDrawable(divider);
                addItemDecoration(dividerDecoration);
            }
        }
        finally
        {
            a.recycle();
        }
    }
}
