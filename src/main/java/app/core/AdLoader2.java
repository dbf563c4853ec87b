/*
 * Bridges Google Mobile Ads banner events to a BannerCallback2. The adListener field forwards
 * click, close, impression and open events straight to the callback. On a load failure it first
 * asks the controller to remove the ad view, then reports the error code and message.
 */
package app.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdLoader2 extends Holder {
    public final BannerCallback2 callback;
    public final BannerAdController controller;
    /**
     * This listener is built at field initialisation, before the constructor assigns callback and
     * controller. That works because the anonymous class reads those fields only when an event
     * fires, by which time they are set.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            callback.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            callback.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // The view is removed before the callback is told, so the callback runs with the
            // banner already gone.
            controller.removeAdView();
            callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            callback.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            callback.onAdOpened();
        }
    };

    public AdLoader2(BannerCallback2 callback, BannerAdController controller) {
        this.callback = callback;
        this.controller = controller;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
