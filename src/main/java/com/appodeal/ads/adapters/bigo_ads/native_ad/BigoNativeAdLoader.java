/*
 * Requests a native ad from the Bigo Ads SDK for an Appodeal ad unit. load builds a request keyed
 * by the unit's placement id, attaches a NativeAdLoadListener that wraps the Appodeal callback,
 * and starts the load. The listener passes SDK load errors back through that callback.
 */
package com.appodeal.ads.adapters.bigo_ads.native_ad;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.adapters.bigo_ads.BigoAdUnitParams;
import com.appodeal.ads.adapters.bigo_ads.BigoAdsNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedNative;
import com.appodeal.ads.unified.UnifiedNativeCallback;
import com.appodeal.ads.unified.UnifiedNativeParams;

import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;

import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.controller.loader.AbstractAdLoader;

public final class BigoNativeAdLoader extends UnifiedNative {

    /**
     * Bridges Bigo load events to the Appodeal callback it is constructed with.
     */
    public final class NativeAdLoadListener implements AdLoadListener {

        @NotNull
        public final UnifiedNativeCallback callback;

        public NativeAdLoadListener(@NotNull UnifiedNativeCallback callback) {
            Preconditions2.checkNotNullParameter(callback, "callback");
            this.callback = callback;
        }

        @Override // sg.bigo.ads.api.AdLoadListener
        public void onAdLoaded(Ad ad) {
        }

        @Override // sg.bigo.ads.api.AdLoadListener
        public void onError(@NotNull AdError adError) {
            Preconditions2.checkNotNullParameter(adError, "adError");
            // Logs the raw SDK message and code first, then reports the failure as the Appodeal
            // error that BigoAdsNetwork maps it to.
            callback.printError(adError.getMessage(), adError.getCode());
            callback.onAdLoadFailed(BigoAdsNetwork.Companion.mapError(adError));
        }
    }

    @Override
    public void load(ContextProvider contextProvider, UnifiedAdParams params, AdUnitParams unitParams, UnifiedAdCallback adCallback) {
        // The casts run before the null checks, so an argument of the wrong type throws
        // ClassCastException, while a null one passes the cast and is rejected by the checks
        // below.
        UnifiedNativeParams adTypeParams = (UnifiedNativeParams) params;
        BigoAdUnitParams adUnitParams = (BigoAdUnitParams) unitParams;
        UnifiedNativeCallback callback = (UnifiedNativeCallback) adCallback;
        NativeAdRequest build;
        Preconditions2.checkNotNullParameter(contextProvider, "contextProvider");
        Preconditions2.checkNotNullParameter(adTypeParams, "adTypeParams");
        Preconditions2.checkNotNullParameter(adUnitParams, "adUnitParams");
        Preconditions2.checkNotNullParameter(callback, "callback");
        // The unit's placementId becomes the Bigo slot id for this request.
        build = new NativeAdRequest.Builder().withSlotId(adUnitParams.placementId).build();
        AbstractAdLoader build2 = new NativeAdLoader.Builder().withAdLoadListener(new NativeAdLoadListener(callback)).build();
        // Fails fast if the builder returned null, before loadAd is called on it.
        Preconditions2.checkNotNullExpressionValue(build2, "Builder()\n            .w\u2026ck))\n            .build()");
        build2.loadAd(build);
    }

    @Override
    public void onDestroy() {
    }
}
