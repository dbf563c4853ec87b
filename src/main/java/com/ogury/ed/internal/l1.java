/*
 * Holds a context, a root layout and an ad in fixed fields, and offers a static helper that turns
 * a cc spec into FrameLayout layout params.
 */
package com.ogury.ed.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the context, the root layout of the activity and the ad.
 */
public final class l1
{
    @NotNull
    public final FrameLayout b;
    @NotNull
    public final Context a;
    @NotNull
    public final c c;

    public l1(
            final @NotNull ContextWrapper context,
            final @NotNull FrameLayout activityRoot,
            final @NotNull c ad
    )
    {
        this.a = context;
        this.b = activityRoot;
        this.c = ad;
    }

    /**
     * Fills the given params, or new MATCH_PARENT ones if null, and returns that same object. A g
     * or f of -1 leaves that margin as it was. An e or d of zero or less gives MATCH_PARENT, so e
     * = 0 yields full width and e = 120 yields p8.a(120).
     */
    public static FrameLayout.LayoutParams a(FrameLayout.LayoutParams layoutParams, cc spec)
    {
        if (layoutParams == null)
        {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        if (spec.g != -1)
        {
            layoutParams.leftMargin = p8.a(spec.g);
        }
        if (spec.f != -1)
        {
            layoutParams.topMargin = p8.a(spec.f);
        }
        layoutParams.width = spec.e <= 0 ? FrameLayout.LayoutParams.MATCH_PARENT : p8.a(spec.e);
        layoutParams.height = spec.d <= 0 ? FrameLayout.LayoutParams.MATCH_PARENT : p8.a(spec.d);
        return layoutParams;
    }
}
