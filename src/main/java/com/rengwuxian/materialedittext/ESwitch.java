/*
 * Switch whose thumb and track take per-state colours derived from the accent colour in the app
 * settings, and whose text takes the settings' text colour. init builds the unchecked and checked
 * tint arrays against the background colour from the settings, nudging the unchecked colours when
 * they would equal that background, then saves the arrays and the text colour. applyEnabledState
 * later swaps in gray for a disabled switch and restores the saved colours when it is enabled
 * again.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import core.AppUtils;

public class ESwitch extends androidx.appcompat.widget.SwitchCompat
{
    public ESwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ESwitch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Colours in stateSets order, unchecked then checked; both arrays stay null until init finds
     * an accent colour.
     */
    public int[] thumbTints;
    public int[] trackTints;
    /**
     * ColorStateList picks the first set that matches, so index 0 covers any unchecked state and
     * index 1 checked; the tint arrays must keep this order.
     */
    public final int[][] stateSets = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}
    };

    private void init(Context context)
    {
        try
        {
            // Without an accent the method returns at once, leaving both arrays and the text
            // colour unset.
            Integer tintColor = getCustomThumbColor(context);
            if (tintColor == null)
            {
                return;
            }

            Integer bg = resolveBackgroundColor(context);
            int grayPhoneUXThumbColor = Color.argb(255, 236, 236, 236);

            // The unchecked thumb is a light gray, lightened only when the background is exactly
            // that colour so the two differ.
            int thumb = (bg != null && grayPhoneUXThumbColor == bg) ? AppUtils.lighten(grayPhoneUXThumbColor,1.2f, 0.2f) : grayPhoneUXThumbColor;

            // The background's own darkness decides when it is known; the theme decides only when
            // the settings give no background.
            boolean isDarkMode = bg != null
                    ? AppUtils.isDarkColor(bg)
                    : AppUtils.isDarkTheme(context);

            // Unchecked track: translucent light gray in dark mode, opaque gray otherwise; if it
            // equals the background it is darkened in dark mode and lightened in light mode.
            int inactiveMask = isDarkMode ? Color.argb(80, 211, 211, 211) : Color.argb(255, 200, 200, 200);

            if (bg != null && bg == inactiveMask)
            {
                inactiveMask = isDarkMode ? AppUtils.darken(inactiveMask,0.8f, 0.2f) : AppUtils.lighten(inactiveMask,1.2f, 0.2f);
            }

            thumbTints = new int[]{
                    thumb,
                    tintColor
            };
            // The checked track is a darker shade of the accent, so the checked thumb and its
            // track differ.
            trackTints = new int[]{
                    inactiveMask,
                    AppUtils.darken(tintColor, 0.7f, 0.2f)
            };

            DrawableCompat.setTintList(
                    DrawableCompat.wrap(getThumbDrawable()),
                    new android.content.res.ColorStateList(stateSets, thumbTints));
            DrawableCompat.setTintList(
                    DrawableCompat.wrap(getTrackDrawable()),
                    new android.content.res.ColorStateList(stateSets, trackTints));
        }
        catch (Throwable ex)
        {
            /* do nothing */
        }
        // A separate try, so an exception while tinting does not stop text colouring; the early
        // return for a missing accent skips this too.
        try
        {
            // With no settings colour, the current default text colour is saved instead so
            // applyEnabledState can restore it.
            textColor = resolveTextColor(context);
            if (null != textColor)
                setTextColor(textColor);
            else
                textColor = getTextColors().getDefaultColor();

        }
        catch (Throwable ex)
        {
        }
    }

    /**
     * Enabled text colour saved by init; null if init returned early or failed while reading it.
     */
    public Integer textColor;
    public Integer resolveTextColor(Context context)
    {
        return AppUtils.getSettings(context).getTextColor();
    }

    /**
     * The colour of the checked thumb; the track takes a darker shade of it. Null keeps the
     * theme's tints.
     */
    public Integer getCustomThumbColor(Context context)
    {
        return AppUtils.getSettings(context).getAccentColor();
    }

    /**
     * Background from the settings, looked up with this view's context and parent; null means
     * unknown, and init then asks the theme whether it is dark.
     */
    public Integer resolveBackgroundColor(Context context)
    {
        return AppUtils.getSettings(context).getBackgroundColor(getContext(), getParent());
    }

    /**
     * Disabled paints thumb, track and text gray for both states. Enabled restores the tints saved
     * by init. When no accent colour existed these are null, so thumb and track keep the theme's
     * tints, which show the disabled state themselves.
     */
    public void applyEnabledState(boolean enabled, int color, int grayColor)
    {
        // setEnabled runs before the try, so the enabled state changes even if recolouring throws.
        super.setEnabled(enabled);
        try
        {
            Drawable thumbDrawable = DrawableCompat.wrap(getThumbDrawable());
            Drawable trackDrawable = DrawableCompat.wrap(getTrackDrawable());
            if (!enabled && thumbTints != null && trackTints != null)
            {
                // Both states get the same gray, so a disabled switch shows no checked colour.
                int[] tracks = new int[]{grayColor, grayColor};
                int[] thumbs = new int[]{grayColor, grayColor};

                DrawableCompat.setTintList(
                        thumbDrawable,
                        new ColorStateList(stateSets, thumbs));
                DrawableCompat.setTintList(
                        trackDrawable,
                        new ColorStateList(stateSets, tracks));

            }
            else if (thumbTints != null && trackTints != null)
            {
                DrawableCompat.setTintList(
                        thumbDrawable,
                        new ColorStateList(stateSets, thumbTints));
                DrawableCompat.setTintList(
                        trackDrawable,
                        new ColorStateList(stateSets, trackTints));
            }

            if (!enabled)
            {
                setTextColor(grayColor);
            }
            else
            {
                // Text colour is restored only when one was saved; otherwise the text stays gray
                // after re-enabling.
                if (textColor != null)
                    setTextColor(textColor);
            }
        }
        catch (Exception ignore)
        {
        }
    }
}
