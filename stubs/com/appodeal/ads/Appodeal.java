// Stand-in for com.appodeal.ads.Appodeal (Appodeal SDK), which no registry serves. No ad network is ever loaded:
// initialize() reports no errors at once, no ad is ever loaded or shown, the predicted eCPM is 0.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.initializing.ApdInitializationCallback;

import java.util.Collections;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private Appodeal() {
    }

    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        if (callback != null) {
            callback.onInitializationFinished(Collections.emptyList());
        }
    }

    public static void disableNetwork(String network, int adTypes) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void setSharedAdsInstanceAcrossActivities(boolean shared) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setBannerViewId(int viewId) {
    }

    /**
     * Callbacks are dropped here, so the app never gets a banner or interstitial event, unlike the
     * SDK, which calls them as ads load, show and close.
     */
    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean canShow(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static double getPredictedEcpm(int adType) {
        return 0;
    }
}
