package com.appodeal.ads.context;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;


import com.appodeal.ads.analytics.breadcrumbs.Breadcrumb;

import kotlin.jvm.functions.Function0;

/**
 * When invoked, this builds a "Stopped" navigation breadcrumb with the activity's class name. It
 * holds the activity strongly until it is discarded.
 */
public final class ActivityStoppedBreadcrumb extends Lambda implements Function0 {
    public final Activity activity;

    @Override
    public final Object invoke() {
        String name = activity.getClass().getName();
        Intrinsics.checkNotNullExpressionValue(
            name,
            "activity.javaClass.name"
        );
        return new Breadcrumb.NavigationBreadcrumb("Stopped", name);
    }

    public ActivityStoppedBreadcrumb(Activity activity) {
        super(0);
        this.activity = activity;
    }
}
