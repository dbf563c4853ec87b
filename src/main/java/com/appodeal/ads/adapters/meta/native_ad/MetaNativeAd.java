/*
 * Loads a Meta native ad with all media cached and reports its events through a
 * NativeLoadListener. load checks each argument by name, creates the NativeAd from the application
 * context and placement id, stores it, and starts loading with the listener in the config. The
 * listener passes clicks and load errors on to the callback; impression and media-download events
 * only check their argument.
 */
package com.appodeal.ads.adapters.meta.native_ad;

import android.content.Context;

import com.appodeal.ads.adapters.meta.MetaAdUnitParams;
import com.appodeal.ads.adapters.meta.MetaNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedNative;
import com.appodeal.ads.unified.UnifiedNativeCallback;
import com.appodeal.ads.unified.UnifiedNativeParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Native adapter for Meta. It keeps the ad in a field, so onDestroy can release it.
 */
public final class MetaNativeAd extends UnifiedNative<MetaAdUnitParams> {

    @Nullable
    private NativeAdBase nativeAdBase;

    @Override
    public void load(
            ContextProvider contextProvider,
            UnifiedNativeParams unifiedNativeParams,
            MetaAdUnitParams params,
            UnifiedNativeCallback callback) {
        Preconditions2.checkParameter(contextProvider, "contextProvider");
        Preconditions2.checkParameter(unifiedNativeParams, "adTypeParams");
        Preconditions2.checkParameter(params, "adUnitParams");
        Preconditions2.checkParameter(callback, "callback");

        Context context = contextProvider.getApplicationContext();
        // The local variable shadows the field and is stored there before loading begins, so
        // onDestroy can also reach an ad that is still loading.
        NativeAdBase nativeAdBase = new NativeAd(context, params.placementId);
        this.nativeAdBase = nativeAdBase;

        // MediaCacheFlag.ALL asks Meta to cache every media asset as part of this load.
        nativeAdBase.loadAd(
                nativeAdBase.buildLoadAdConfig()
                        .withAdListener(new NativeLoadListener(callback))
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build()
        );
    }

    @Override
    public void onDestroy() {
        if (nativeAdBase != null) {
            nativeAdBase.destroy();
            nativeAdBase = null;
        }
    }

    /**
     * The class is static and holds only the callback, so the listener keeps no reference to the
     * adapter.
     */
    public static final class NativeLoadListener implements NativeAdListener {
        @NotNull
        public final UnifiedNativeCallback callback;

        public NativeLoadListener(@NotNull UnifiedNativeCallback callback) {
            Preconditions2.checkParameter(callback, "callback");
            this.callback = callback;
        }

        @Override
        public void onAdClicked(@NotNull Ad ad) {
            Preconditions2.checkParameter(ad, "ad");
            callback.onAdClicked();
        }

        @Override
        public void onAdLoaded(@NotNull Ad ad) {
        }

        /**
         * Both arguments may be null here, unlike the other events. A null ad skips destroy and a
         * null error skips printError, but onAdLoadFailed always runs.
         */
        @Override
        public void onError(@Nullable Ad ad, @Nullable AdError adError) {
            if (ad != null) {
                ad.destroy();
            }
            if (adError != null) {
                callback.printError(adError.getErrorMessage(), adError.getErrorCode());
            }
            callback.onAdLoadFailed(MetaNetwork.mapError(adError));
        }

        @Override
        public void onLoggingImpression(@NotNull Ad ad) {
            Preconditions2.checkParameter(ad, "ad");
        }

        @Override
        public void onMediaDownloaded(@NotNull Ad ad) {
            Preconditions2.checkParameter(ad, "ad");
        }
    }

}
