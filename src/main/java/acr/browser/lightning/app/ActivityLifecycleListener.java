/*
 * Turns activity and app lifecycle callbacks into browser notification updates, a one-time session
 * restore, WebView timer resumes and the start and stop of ads or a background service. The
 * activity callbacks keep flags for open normal and incognito browser activities, and
 * onStateChanged reads those flags to update the notification. ON_START and ON_STOP set the app
 * foreground flag. ON_STOP also sets the minimized flag, which the next resumed activity consumes
 * to show the resume ad once. The constructor injects the history database, so the app component
 * must exist before this listener is built.
 */
package acr.browser.lightning.app;

import acr.browser.lightning.activity.IncognitoActivity;
import acr.browser.lightning.activity.MainActivity;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.bus.AppEvent;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.utils.MemoryLeakUtils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.core.AdDisplayManager;
import app.core.AppUtils;

import idm.internet.download.manager.amazon.AmazonService;
import idm.internet.download.manager.DownloadQuota;
import idm.internet.download.manager.DownloadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    private static final String TAG = "ActivityLifecycle";

    /**
     * Set on ON_STOP and cleared by the next onActivityResumed, so at most one resume ad is tried
     * per trip to the background.
     */
    private final AtomicBoolean appWasMinimized = new AtomicBoolean(false);
    /**
     * Guards the one-time session restore, and keeps notification updates in onStateChanged off
     * until a first activity has been created.
     */
    private final AtomicBoolean appCreated = new AtomicBoolean(false);
    private final AtomicBoolean hasIncognitoBrowser = new AtomicBoolean(false);
    private final AtomicBoolean hasNormalBrowser = new AtomicBoolean(false);
    @Inject protected HistoryDatabase mHistoryDatabase;


    public ActivityLifecycleListener() {
        BrowserApp.getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The incognito type is tested first, so an activity matching both types sets only the
        // incognito flag.
        if (activity instanceof IncognitoActivity) {
            hasIncognitoBrowser.set(true);
        } else if (activity instanceof MainActivity) {
            hasNormalBrowser.set(true);
        }
        if (!appCreated.get()) {
            appCreated.set(true);
            // Only launch types 2 and 3 restore the session. The notification is reset before the
            // restore, and the last argument is true only for type 3.
            int launchType = DownloadUtils.getLaunchType();
            if (launchType == 3 ||
                    launchType == 2) {
                DownloadUtils.updateBrowserNotification(false, false);
                DownloadUtils.restoreSession(TAG, activity, mHistoryDatabase, launchType == 3);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DownloadUtils.trackActivity(activity, activity.getClass().getName());
        if (activity instanceof IncognitoActivity) {
            hasIncognitoBrowser.set(false);
        } else if (activity instanceof MainActivity) {
            hasNormalBrowser.set(false);
        }
        try {
            MemoryLeakUtils.clearNextServedView(activity, BrowserApp.get(activity));
        } catch (Throwable ignored) {}
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // WebView.resumeTimers acts on every WebView in the process, so a throwaway instance
            // is enough to make the call, and it is destroyed right away.
            if (!DownloadUtils.shouldWarmUpWebView(activity)) {
                WebView wv = new WebView(activity);
                wv.resumeTimers();
                wv.destroy();
            }
        } catch (Throwable ignored) {}

        DownloadUtils.trackActivity(activity, activity.getClass().getName());
        try {
            if (appWasMinimized.get()) {
                // The flag is cleared before the type check, so if the resumed activity is not a
                // MyAppCompatActivity the resume ad is skipped, not deferred.
                appWasMinimized.set(false);
                if (activity instanceof MyAppCompatActivity) {
                    DownloadUtils.showAdForPlacement((MyAppCompatActivity) activity, DownloadQuota.AdPlacement.APP_RESUME, null);
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DownloadUtils.trackActivity(activity, activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // While either browser flag is set, the notification gets whether this event is ON_STOP
        // plus the incognito flag; otherwise it is reset with both false.
        if (appCreated.get()) {
            if (hasNormalBrowser.get() || hasIncognitoBrowser.get()) {
                DownloadUtils.updateBrowserNotification(event == Lifecycle.Event.ON_STOP, hasIncognitoBrowser.get());
            } else {
                DownloadUtils.updateBrowserNotification(false, false);
            }
        }
        if (event == Lifecycle.Event.ON_START) {
            DownloadUtils.isAppForeground.set(true);
            AppUtils.setLastOpenTime(System.currentTimeMillis());
            // With ads disabled, an already initialized background service is started here and
            // stopped on ON_STOP. With ads enabled, the ad manager is told only when an ad is
            // ready.
            if (!AppUtils.getPreferences(AppUtils.getAppContext()).isAdsEnabled()) {
                if (AmazonService.isInitialized()) {
                    AmazonService.getInstance(DownloadUtils.appContext).start(false);
                }
            } else if (AdDisplayManager.isAdReady()) {
                AdDisplayManager.getInstance().onAppStart();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            appWasMinimized.set(true);
            DownloadUtils.isAppForeground.set(false);
            try {
                BrowserApp.getBus(AppUtils.getAppContext()).post(new AppEvent.Minimized());
            } catch (Throwable ignored) {}
            if (!AppUtils.getPreferences(AppUtils.getAppContext()).isAdsEnabled()) {
                if (AmazonService.isInitialized()) {
                    AmazonService.getInstance(DownloadUtils.appContext).stop(false);
                }
            } else if (AdDisplayManager.isAdReady()) {
                AdDisplayManager.getInstance().onAppStop();
            }
        }
    }
}
