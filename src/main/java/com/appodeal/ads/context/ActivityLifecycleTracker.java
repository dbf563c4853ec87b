/*
 * Listens to application activity lifecycle and configuration callbacks. It records a navigation
 * breadcrumb for create, start, resume, pause, stop and destroy, and mirrors the foreground
 * activity into a shared ActivityStore. Resume stores a weak reference as the current activity and
 * publishes it to the store's activity flow and state. Pause and destroy clear the current
 * reference only when it still points at the same activity, then always publish the matching
 * state. Configuration changes are published to the state alone.
 */
package com.appodeal.ads.context;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import app.core.Checks;

import com.appodeal.ads.analytics.breadcrumbs.BreadcrumbCollector;
import com.appodeal.ads.modules.common.internal.context.ActivityProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * Every activity and state update made by this tracker is written to this store.
     */
    public final ActivityStore store;

    public ActivityLifecycleTracker(ActivityStore holder) {
        this.store = holder;
    }

    @Override
    public final void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
        BreadcrumbCollector.instance.startProvider(new ActivityCreatedBreadcrumb(activity));
    }

    @Override
    public final void onActivityStarted(@NotNull Activity activity) {
        BreadcrumbCollector.instance.startProvider(new ActivityStartedBreadcrumb(activity));
    }

    @Override
    public final void onActivityResumed(@NotNull Activity activity) {
        BreadcrumbCollector.instance.startProvider(new ActivityResumedBreadcrumb(activity));
        // Only a weak reference is kept, so the store does not hold a finished activity in memory.
        // The same reference object is shared by currentActivity, the flow and the Resumed state.
        WeakReference<Activity> ref = new WeakReference<>(activity);
        store.currentActivity = ref;
        store.activityFlow.trySetState(ref);
        store.state.trySetState(new ActivityProvider.State.Resumed(ref));
    }

    @Override
    public final void onActivityPaused(@NotNull Activity activity) {
        BreadcrumbCollector.instance.startProvider(new ActivityPausedBreadcrumb(activity));
        // The reference is cleared only if the paused activity is the one stored. When another
        // activity has already resumed, a later pause of an earlier activity leaves the newer one
        // in place. A reference whose get() returns null never equals the non-null activity, so it
        // is left as it is.
        Reference current = store.currentActivity;
        if (Checks.areEqual(current != null ? (Activity) current.get() : null, activity)) {
            // Flow subscribers receive an empty weak reference, not null, to mean that there is no
            // current activity.
            store.activityFlow.trySetState(new WeakReference<>(null));
            store.currentActivity = null;
        }
        // Paused is published on every pause, whether or not the activity was the current one.
        store.state.trySetState(new ActivityProvider.State.Paused(new WeakReference<>(activity)));
    }

    @Override
    public final void onActivityStopped(@NotNull Activity activity) {
        BreadcrumbCollector.instance.startProvider(new ActivityStoppedBreadcrumb(activity));
    }

    @Override
    public final void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {}

    @Override
    public final void onActivityDestroyed(@NotNull Activity activity) {
        BreadcrumbCollector.instance.startProvider(new ActivityDestroyedBreadcrumb(activity));
        // This uses the same guard as onActivityPaused. If an earlier pause already cleared the
        // activity, currentActivity is null here and the store's current activity stays unchanged.
        Reference current = store.currentActivity;
        if (Checks.areEqual(current != null ? (Activity) current.get() : null, activity)) {
            store.activityFlow.trySetState(new WeakReference<>(null));
            store.currentActivity = null;
        }
        store.state.trySetState(new ActivityProvider.State.Destroyed(new WeakReference<>(activity)));
    }

    @Override
    public final void onConfigurationChanged(@NotNull Configuration newConfig) {
        // A configuration change carries no activity, so the current activity and the flow are
        // untouched.
        store.state.trySetState(new ActivityProvider.State.ConfigurationChanged(newConfig));
    }

    @Override
    public final void onLowMemory() {}
}
