/*
 * One-shot interstitial callback set that AppodealAdNetwork.showInterstitialAd installs. A close,
 * or a failed show, clears the ad manager's showing flag, gives the SDK callbacks back to the
 * owner and runs the stored Runnable. Load failures and shown events are forwarded to the owner's
 * listener, and the other events do nothing.
 */
package app.core;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import idm.internet.download.manager.DownloadUtils;

public class InterstitialCallbackRelay implements InterstitialCallbacks {

    private final Runnable callback;
    private final AppodealAdNetwork owner;

    public InterstitialCallbackRelay(AppodealAdNetwork owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onInterstitialClicked() {

    }

    public void onInterstitialClosed() {
        DownloadUtils.getAdManager().setAdShowing(false);
        // Restored before the callback runs, so later interstitial events go to the owner again.
        Appodeal.setInterstitialCallbacks(owner);
        if (callback != null)
            callback.run();
    }

    public void onInterstitialExpired() {

    }

    public void onInterstitialFailedToLoad() {
        if (AppodealAdNetwork.getListener(owner) != null)
            AppodealAdNetwork.getListener(owner).onAdLoadFailed(owner, "Unable to load ad");
    }

    public void onInterstitialLoaded(boolean z) {

    }

    public void onInterstitialShowFailed() {
        // Handled as a close so the callback still runs and the callbacks are restored.
        onInterstitialClosed();
    }

    public void onInterstitialShown() {
        if (AppodealAdNetwork.getListener(owner) != null)
            AppodealAdNetwork.getListener(owner).onAdOpened(owner);
    }

}
