/*
 * Connects the Appodeal SDK to the app's ad layer through Fetchable. initialize stores the
 * EventListener, disables networks named in settings, turns off auto-caching and registers this
 * object for banner and interstitial callbacks. fetch then caches whichever ad types are not yet
 * ready, and SDK callbacks are forwarded to the listener. Showing an interstitial briefly swaps
 * the SDK's interstitial callbacks to an InterstitialCallbackRelay, which hands them back on
 * close. SDK failures in fetch, initialize, the readiness checks and the eCPM reads are caught and
 * become false, 0 or no action.
 */
package app.core;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.content.Context;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;

import idm.internet.download.manager.DownloadQuota;
import idm.internet.download.manager.DownloadUtils;

import java.util.List;
import java.util.Set;

public class AppodealAdNetwork implements Fetchable, BannerCallbacks, InterstitialCallbacks {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    public static AppodealAdNetwork instance;

    public EventListener listener;

    /**
     * Static accessor that lets InterstitialCallbackRelay reach its owner's listener.
     */
    public static EventListener getListener(AppodealAdNetwork instance) {
        return instance.listener;
    }

    public static AppodealAdNetwork getInstance() {
        if (instance == null)
            instance = new AppodealAdNetwork();
        return instance;
    }

    /**
     * Returns what Appodeal.show reports; there is no try here, so an SDK exception reaches
     * whoever runs this.
     */
    public static Boolean showBannerAd(MyAppCompatActivity activity) {
        return Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    /**
     * Reports true whether or not a banner was showing.
     */
    public static Boolean hideBannerAd(MyAppCompatActivity activity) {
        Appodeal.hide(activity, Appodeal.BANNER_VIEW);
        return true;
    }

    /**
     * Init callback handed to Appodeal.initialize; the error list is not read.
     */
    public static void onInitialized(List errors) {}

    @Override
    public void fetch() {
        try {
            // Read before the branch because both paths use it to decide whether type 4 needs
            // caching.
            boolean hasVideo = isVideoReady();
            // Ads allowed for all placements and this network not switched off: cache only what is
            // missing. For example, with the interstitial ready and video not, the third branch
            // caches type 4 alone.
            if (DownloadUtils.shouldShowAds(AppUtils.getAppContext(), DownloadQuota.AdPlacement.ALL) && !AppUtils.getSettings(AppUtils.getAppContext()).isNetworkDisabled("AppodealNetwork")) {
                boolean hasInterstitial = isInterstitialReady();
                // Neither is ready, so one cache call with type 7 covers both.
                if (!hasInterstitial && !hasVideo)
                    Appodeal.cache(DownloadUtils.activity, 7);
                else if (!hasInterstitial)
                    Appodeal.cache(DownloadUtils.activity, Appodeal.INTERSTITIAL);
                else if (!hasVideo)
                    Appodeal.cache(DownloadUtils.activity, 4);
            } else {
                // Ads off or network disabled: only type 4 is kept cached, the same type
                // initialize uses in that case.
                if (!hasVideo)
                    Appodeal.cache(DownloadUtils.activity, 4);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public String getTag() {
        return "AppodealNetwork";
    }

    @Override
    public void onBannerClicked() {
        if (listener != null) {
            listener.onAdClicked(AppodealAdNetwork.this);
        }
    }

    @Override
    public void onBannerExpired() {

    }

    @Override
    public void onBannerFailedToLoad() {
        if (listener != null) {
            listener.onAdFailed(this, "Ad failed to load");
        }
    }

    @Override
    public void onBannerLoaded(int i, boolean b) {

    }

    @Override
    public void onBannerShowFailed() {

    }

    @Override
    public void onBannerShown() {
        if (listener != null) {
            listener.onAdShown(AppodealAdNetwork.this, null);
        }
    }

    @Override
    public void onInterstitialClicked() {

    }

    @Override
    public void onInterstitialClosed() {

    }

    @Override
    public void onInterstitialExpired() {

    }

    @Override
    public void onInterstitialFailedToLoad() {
        if (listener != null)
            listener.onAdLoadFailed(AppodealAdNetwork.this, "Unable to load ad");
    }

    @Override
    public void onInterstitialLoaded(boolean b) {

    }

    @Override
    public void onInterstitialShowFailed() {

    }

    @Override
    public void onInterstitialShown() {
        if (listener != null) {
            listener.onAdOpened(AppodealAdNetwork.this);
        }
    }

    @Override
    public void showInterstitial(MyAppCompatActivity myAppCompatActivity, DownloadQuota.AdPlacement adPlacement, Runnable runnable) {
        // Runs showInterstitialAd through runOnMainThread; its Boolean result is dropped and
        // adPlacement is not used.
        runOnMainThread(() -> showInterstitialAd(runnable, myAppCompatActivity));
    }

    @Override
    public boolean isInterstitialReady() {
        try {
            // Both must hold, loaded and allowed to show now; any SDK throwable counts as not
            // ready.
            return Appodeal.isLoaded(Appodeal.INTERSTITIAL) && Appodeal.canShow(Appodeal.INTERSTITIAL);
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public void initialize(MyAppCompatActivity myAppCompatActivity, EventListener eventListener) {
        try {
            // Set first, so the listener is kept even if a later SDK call throws.
            this.listener = eventListener;
            try {
                // Has its own try so a settings failure still lets the SDK initialize; networks
                // are disabled for the interstitial type only.
                Set<String> disabledNetworks = AppUtils.getSettings(AppUtils.getAppContext()).getDisabledNetworks();
                for (String network : disabledNetworks) {
                    Appodeal.disableNetwork(network, Appodeal.INTERSTITIAL);
                }
            } catch (Throwable ignored) {
            }
            // Auto-caching is off for type 7, which leaves loading to fetch.
            Appodeal.setAutoCache(7, false);
            Appodeal.muteVideosIfCallsMuted(true);
            Appodeal.setBannerViewId(com.BRA.R.id.appodealBannerView);
            // Type 4 when ads should not be shown, else 7; shouldShowAds gets the activity or,
            // when that is null, the app context.
            Appodeal.initialize(myAppCompatActivity, "YOUR_APPODEAL_APP_KEY",
                    !DownloadUtils.shouldShowAds((Context) AppUtils.firstNonNull(myAppCompatActivity, AppUtils.getAppContext()), DownloadQuota.AdPlacement.ALL) ?
                            4 :
                            7,
                            AppodealAdNetwork::onInitialized);
            // Registered after initialize; showInterstitialAd swaps the interstitial set out for
            // the duration of one ad.
            Appodeal.setBannerCallbacks(AppodealAdNetwork.this);
            Appodeal.setInterstitialCallbacks(AppodealAdNetwork.this);
        } catch (Throwable unused) {
        }
    }

    @Override
    public boolean isVideoReady() {
        try {
            return Appodeal.isLoaded(4) && Appodeal.canShow(4);
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean hasNativeAd() {
        return false;
    }

    @Override
    public boolean showBanner(MyAppCompatActivity myAppCompatActivity) {
        // Hands showBannerAd to runDelayed with a delay argument of 50 and returns its result.
        return runDelayed(() -> showBannerAd(myAppCompatActivity), 50L);
    }

    @Override
    public double getVideoEcpm() {
        try {
            // Predicted eCPM for type 4, or 0 if the SDK throws.
            return Appodeal.getPredictedEcpm(4);
        } catch (Throwable unused) {
            return 0;
        }
    }

    @Override
    public boolean isBannerVisible(MyAppCompatActivity myAppCompatActivity) {
        try {
            // True when the banner container has a visible child; a failed lookup or cast gives
            // false.
            return DownloadUtils.hasVisibleChild((ViewGroup) myAppCompatActivity.findViewById(com.BRA.R.id.appodealBannerView), true);
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public double getInterstitialEcpm() {
        try {
            return Appodeal.getPredictedEcpm(Appodeal.INTERSTITIAL);
        } catch (Throwable unused) {
            return 0;
        }
    }

    @Override
    public boolean hideBanner(MyAppCompatActivity myAppCompatActivity) {
        return runOnMainThread(() -> hideBannerAd(myAppCompatActivity));
    }

    public final Boolean showInterstitialAd(Runnable onFinish, MyAppCompatActivity activity) {
        // The relay has to be in place before show so that the close event runs onFinish.
        try {
            Appodeal.setInterstitialCallbacks(new InterstitialCallbackRelay(AppodealAdNetwork.this, onFinish));
            // On success the relay later restores callbacks and runs onFinish on close; the ad
            // manager records the shown ad now.
            if (Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
                DownloadUtils.getAdManager().markAdShown(activity);
                return true;
            }
            // Show refused: restore this object as callbacks and run onFinish now rather than on a
            // close event.
            Appodeal.setInterstitialCallbacks(AppodealAdNetwork.this);
            if (onFinish != null)
                onFinish.run();
            return false;
        } catch (Throwable thr) {
            // The same cleanup applies when the SDK throws.
            Appodeal.setInterstitialCallbacks(AppodealAdNetwork.this);
            if (onFinish != null)
                onFinish.run();
            return false;
        }
    }

}
