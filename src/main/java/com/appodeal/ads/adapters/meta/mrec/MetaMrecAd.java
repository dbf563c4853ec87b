/*
 * Loads a Meta medium rectangle of the fixed height-250 size into adView and ignores the mrec
 * params. An MrecAdListener attached through the load config passes clicks and load errors on to
 * the callback. onDestroy releases the view and clears the field, so repeat calls do nothing.
 */
package com.appodeal.ads.adapters.meta.mrec;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.adapters.meta.MetaAdUnitParams;
import com.appodeal.ads.adapters.meta.MetaNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedMrec;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class MetaMrecAd extends UnifiedMrec<MetaAdUnitParams> {
    public AdView adView;

    @Override
    public void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedMrecParams unifiedMrecParams,
            @NonNull MetaAdUnitParams params,
            @NonNull UnifiedMrecCallback callback
    ) {
        Context context = contextProvider.getApplicationContext();
        // Both the application context and the size are fixed, so every load asks for the same
        // rectangle format for the given placement id.
        adView = new AdView(context, params.placementId, AdSize.RECTANGLE_HEIGHT_250);

        MrecAdListener mrecAdListener = new MrecAdListener(callback);

        adView.loadAd(
            adView.buildLoadAdConfig()
                .withAdListener(mrecAdListener)
                .build()
        );
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public final class MrecAdListener implements AdListener {
        public final UnifiedMrecCallback callback;

        public MrecAdListener(@NonNull UnifiedMrecCallback callback) {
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
            // On failure the ad is destroyed first. The error is printed only when present, and
            // onAdLoadFailed runs in every case with the mapped error, even when adError is null.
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
