/*
 * Builds a navigation breadcrumb labelled "Pause" with the activity's fully qualified class name.
 * ActivityLifecycleTracker passes it to BreadcrumbCollector.startProvider, so the name is read
 * only when invoke runs.
 */
package com.appodeal.ads.context;

import android.app.Activity;

import app.core.Checks;
import app.core.Lambda;

import com.appodeal.ads.analytics.breadcrumbs.Breadcrumb;

import kotlin.jvm.functions.Function0;

public final class ActivityPausedBreadcrumb extends Lambda implements Function0 {
    public final Activity activity;

    @Override
    public final Object invoke() {
        String name = activity.getClass().getName();
        // The class name is checked as non-null before it goes into the breadcrumb.
        Checks.checkValueNotNull(
            name,
            "activity.javaClass.name"
        );
        return new Breadcrumb.NavigationBreadcrumb("Pause", name);
    }

    public ActivityPausedBreadcrumb(Activity activity) {
        super(0);
        this.activity = activity;
    }
}
