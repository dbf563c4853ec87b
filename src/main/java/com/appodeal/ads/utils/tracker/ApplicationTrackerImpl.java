/*
 * Process-wide singleton that checks the Application for null and then hands it to its own
 * LifecycleTracker.
 */
package com.appodeal.ads.utils.tracker;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ApplicationTrackerImpl implements ApplicationTracker {
    @NotNull
    public static final ApplicationTrackerImpl instance = new ApplicationTrackerImpl();
    /**
     * Because instance is shared, every attach call reaches this same tracker.
     */
    public final LifecycleTracker lifecycleTracker = new LifecycleTracker();

    @Override
    public final void attach(@NotNull Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        lifecycleTracker.attach(application);
    }
}
