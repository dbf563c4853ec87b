/*
 * List view that, when built, swaps its divider for a plain drawable in the divider colour from
 * the app settings, keeping the divider height; with no colour or no existing divider it keeps the
 * themed one.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import core.AppUtils;

public class EListView extends ListView
{
    public EListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyDividerColor(context);
    }

    public EListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyDividerColor(context);
    }

    public final void applyDividerColor(Context context)
    {
        try
        {
            Integer tintColor = AppUtils.getSettings(context).getDividerColor();
            if (tintColor == null || getDivider() == null)
            {
                return;
            }
            // setDivider resets the height to the new drawable's intrinsic height, which a
            // ColorDrawable lacks, so the old height is saved and restored.
            int h = getDividerHeight();
            ColorDrawable divider = new ColorDrawable(tintColor);
            setDivider(divider);
            setDividerHeight(h);
        }
        catch (Throwable ex)
        {
            return;
        }
    }
}
