package app.core;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.os.Handler;
import android.os.Looper;

import idm.internet.download.manager.DownloadQuota;

import java.util.concurrent.Callable;

/**
 * An ad network the app fetches banners, interstitials and videos from. Its events go to the
 * EventListener given to initialize.
 */
public interface Fetchable {
    void fetch();

    String getTag();

    void initialize(MyAppCompatActivity activity, EventListener listener);

    boolean isInterstitialReady();

    boolean isVideoReady();

    boolean hasNativeAd();

    void showInterstitial(MyAppCompatActivity activity, DownloadQuota.AdPlacement placement, Runnable onFinish);

    boolean showBanner(MyAppCompatActivity activity);

    boolean hideBanner(MyAppCompatActivity activity);

    boolean isBannerVisible(MyAppCompatActivity activity);

    double getVideoEcpm();

    double getInterstitialEcpm();

    /**
     * Runs the task at once on the main thread and returns its result; from another thread it is
     * posted to the main thread and true is returned.
     */
    default boolean runOnMainThread(Callable<Boolean> task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                Boolean result = task.call();
                return result != null && result;
            } catch (Exception e) {
                return false;
            }
        }
        return runDelayed(task, 0);
    }

    /**
     * Posts the task to the main thread after the delay; false when it could not be posted.
     */
    default boolean runDelayed(Callable<Boolean> task, long delayMillis) {
        return new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                task.call();
            } catch (Exception ignored) {
            }
        }, delayMillis);
    }
}
