/*
 * Loads a Meta banner whose height follows the placement params and keeps the view in adView until
 * onDestroy releases it. load builds the AdView from the application context and attaches a
 * BannerAdListener, which passes clicks and load errors on to the callback. onDestroy frees the
 * view and clears both fields.
 */
package com.appodeal.ads.adapters.meta.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.adapters.meta.MetaAdUnitParams;
import com.appodeal.ads.adapters.meta.MetaNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedBanner;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class MetaBannerAd extends UnifiedBanner<MetaAdUnitParams> {
    public AdSize adSize;
    public AdView adView;

    @Override
    public void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedBannerParams unifiedBannerParams,
            @NonNull MetaAdUnitParams params,
            @NonNull UnifiedBannerCallback callback
    ) {
        Context context = contextProvider.getApplicationContext();
        // A leaderboard request picks the height-90 size and any other request picks height-50.
        // The choice depends on the context passed here.
        adSize = unifiedBannerParams.needLeaderBoard(context) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
        this.adView = new AdView(context, params.placementId, adSize);

        BannerAdListener bannerAdListener = new BannerAdListener(callback);

        // The listener goes into the load config, which makes it the only path by which clicks and
        // errors from this view reach callback.
        this.adView.loadAd(
            this.adView.buildLoadAdConfig()
                .withAdListener(bannerAdListener)
                .build()
        );
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
            // Clearing the reference turns a second onDestroy call into a no-op for the view.
            this.adView = null;
        }

        this.adSize = null;
    }

    public final class BannerAdListener implements AdListener {
        public final UnifiedBannerCallback callback;

        public BannerAdListener(@NonNull UnifiedBannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded(Ad ad) {}

        @Override
        public void onAdClicked(Ad ad) {
            callback.onAdClicked();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The failed ad is destroyed before it is reported. printError runs only when an error
            // object is present, but onAdLoadFailed is called either way with the mapped error.
            if (ad != null) {
                ad.destroy();
            }
            if (adError != null) {
                callback.printError(adError.getErrorMessage(), adError.getErrorCode());
            }
            callback.onAdLoadFailed(MetaNetwork.mapError(adError));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
