/*
 * Loads a Meta interstitial into the interstitialAd field and shows it later on request. load
 * creates the ad from the application context and attaches an InterstitialListener. The listener
 * turns Meta events into callback calls: clicks, load errors, dismissal as close, and the logged
 * impression as shown. show needs a finished load; if the ad is missing, not loaded or
 * invalidated, it reports a show failure instead. onDestroy releases the ad and clears the field,
 * after which show fails the same way.
 */
package com.appodeal.ads.adapters.meta.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.meta.MetaAdUnitParams;
import com.appodeal.ads.adapters.meta.MetaNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedInterstitial;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class MetaInterstitialAd extends UnifiedInterstitial<MetaAdUnitParams> {
    public InterstitialAd interstitialAd;

    @Override
    public void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedInterstitialParams unifiedInterstitialParams,
            @NonNull MetaAdUnitParams params,
            @NonNull UnifiedInterstitialCallback callback) {
        Context context = contextProvider.getApplicationContext();
        interstitialAd = new InterstitialAd(context, params.placementId);

        InterstitialListener listener = new InterstitialListener(callback);

        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(listener).build()
        );
    }

    @Override
    public void show(
            @NonNull Activity activity,
            @NonNull UnifiedFullscreenAdCallback callback) {
        // The cast requires the caller to pass a UnifiedInterstitialCallback; any other callback
        // type throws ClassCastException here.
        UnifiedInterstitialCallback interstitialCallback = (UnifiedInterstitialCallback) callback;

        // All three checks must pass before show. For example, after onDestroy the field is null,
        // and a load that has not finished leaves isAdLoaded false; both cases go to the else
        // branch.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            interstitialAd.show();
        } else {
            interstitialCallback.onAdShowFailed(
                    ShowError.NetworkShowError.ErrorDuringShow.INSTANCE
            );
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Nulling the field makes later show calls report a failure and repeat onDestroy calls
            // do nothing.
            interstitialAd = null;
        }
    }

    /**
     * The class is static and holds only the callback, so it keeps no reference to the adapter or
     * its ad field.
     */
    public static final class InterstitialListener implements InterstitialAdListener {

        public final UnifiedInterstitialCallback callback;

        public InterstitialListener(@NonNull UnifiedInterstitialCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(Ad ad) {
            callback.onAdClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (ad != null) {
                ad.destroy();
            }
            if (adError != null) {
                callback.printError(adError.getErrorMessage(), adError.getErrorCode());
            }
            callback.onAdLoadFailed(MetaNetwork.mapError(adError));
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        /**
         * The dismissed ad is destroyed before onAdClosed is sent; interstitialAd still refers to
         * it until onDestroy clears it.
         */
        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (ad != null) {
                ad.destroy();
            }
            callback.onAdClosed();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The shown event is reported when Meta logs the impression, not in
            // onInterstitialDisplayed, which does nothing.
            callback.onAdShown();
        }
    }
}
