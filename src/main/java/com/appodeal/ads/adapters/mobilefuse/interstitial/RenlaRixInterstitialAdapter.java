/*
 * Adapts a RenlaRix interstitial to the unified interstitial contract. load creates the ad from
 * the application context and the placement id, sets mute, attaches a listener that forwards SDK
 * events to the load callback, starts loading and stores the ad. show displays the stored ad only
 * if it reports loaded, and otherwise reports ErrorDuringShow on the show callback. SDK errors are
 * split by MobileFuseErrorMapper into show failures and load failures, and onDestroy only clears
 * the stored reference.
 */
package com.appodeal.ads.adapters.mobilefuse.interstitial;

import android.app.Activity;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseErrorMapper;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedInterstitial;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixInterstitialAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenlaRixInterstitialAdapter extends UnifiedInterstitial<MobileFuseAdUnitParams> {

    /**
     * Ad from the latest load call, read by show; null before any load and after onDestroy.
     */
    @Nullable
    public RenlaRixInterstitialAd interstitialAd;

    @Override
    public void load(@NotNull ContextProvider contextProvider, @NotNull UnifiedInterstitialParams adTypeParams, @NotNull MobileFuseAdUnitParams adUnitParams, @NotNull UnifiedInterstitialCallback callback) {
        // Unlike the banner, this ad is built from the application context, so load needs no
        // resumed activity.
        RenlaRixInterstitialAd interstitialAd = new RenlaRixInterstitialAd(contextProvider.getApplicationContext(), adUnitParams.placementId);
        interstitialAd.setMuted(adUnitParams.muted);
        // Mute and listener are set before loadAd so they apply to this request.
        interstitialAd.setListener(new RenlaRixInterstitialListener(callback));
        interstitialAd.loadAd();
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(@NotNull Activity activity, @NotNull UnifiedInterstitialCallback callback) {
        RenlaRixInterstitialAd interstitialAd = this.interstitialAd;
        // Covers both a missing ad and one whose load has not finished yet.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.showAd();
        } else {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow.INSTANCE);
        }
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
    }

    /**
     * Not static, so each listener keeps a reference to the adapter instance that created it.
     */
    public final class RenlaRixInterstitialListener implements RenlaRixInterstitialAd.Listener {

        @NotNull
        public final UnifiedInterstitialCallback interstitialCallback;

        public RenlaRixInterstitialListener(@NotNull UnifiedInterstitialCallback callback) {
            this.interstitialCallback = callback;
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdNotFilled() {
            interstitialCallback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdRendered() {
            // Rendering of the ad is what counts as shown for the callback.
            interstitialCallback.onAdShown();
        }

        @Override
        public void onAdClicked() {
            interstitialCallback.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            interstitialCallback.onAdClosed();
        }

        @Override
        public void onAdError(@NotNull AdError error) {
            // The raw message and code are logged before the error is mapped.
            interstitialCallback.printError(error.getErrorMessage(), error.getErrorCode());
            LoadingError loadingError = MobileFuseErrorMapper.toLoadingError(error);
            // A mapped ShowFailed becomes a show failure carrying the SDK message and code; any
            // other mapped value is passed unchanged to onAdLoadFailed.
            switch (loadingError) {
                case ShowFailed:
                    interstitialCallback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(error.getErrorMessage(), error.getErrorCode()));
                    break;
                default:
                    interstitialCallback.onAdLoadFailed(loadingError);
                    break;
            }
        }

        @Override
        public void onAdExpired() {
            interstitialCallback.onAdExpired();
        }
    }
}
