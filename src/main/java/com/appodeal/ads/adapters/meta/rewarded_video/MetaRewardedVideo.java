/*
 * Adapts a Meta rewarded video ad to the unified rewarded contract. load builds a RewardedVideoAd
 * from the application context and the placement id, then starts loading it with a
 * RewardedVideoListener that forwards each SDK event to the rewarded callback. The ad object lives
 * in a field shared by load, show and onDestroy. show only plays an ad that a load produced, that
 * is loaded and that is not invalidated, and onDestroy releases it.
 */
package com.appodeal.ads.adapters.meta.rewarded_video;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.meta.MetaAdUnitParams;
import com.appodeal.ads.adapters.meta.MetaNetwork;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Custom Rewarded loader implementation for Meta SDK component
 */
public final class MetaRewardedVideo extends UnifiedRewarded {

    /**
     * Null before the first load and after onDestroy; show checks for that null before touching
     * the ad.
     */
    public RewardedVideoAd rewardedVideoAd;

    @Override
    public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedAdParams requestParams, @NonNull AdUnitParams params, @NonNull UnifiedAdCallback callback) {
        UnifiedRewardedParams unifiedAdParams = (UnifiedRewardedParams) requestParams;
        MetaAdUnitParams metaAdUnitParams = (MetaAdUnitParams) params;
        UnifiedRewardedCallback unifiedRewardedCallback = (UnifiedRewardedCallback) callback;
        rewardedVideoAd = new RewardedVideoAd(contextProvider.getApplicationContext(), metaAdUnitParams.placementId);
        // The listener is attached through the load config, so the load result arrives later
        // through RewardedVideoListener rather than from this call.
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new RewardedVideoListener(unifiedRewardedCallback))
                .build());
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull UnifiedFullscreenAdCallback unifiedFullscreenAdCallback) {
        UnifiedRewardedCallback callback = (UnifiedRewardedCallback) unifiedFullscreenAdCallback;
        // Three cases fail the show without calling the SDK: no ad yet or already destroyed, a
        // load still pending or failed, and an ad the SDK has invalidated.
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated()) {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow.INSTANCE);
            return;
        }
        rewardedVideoAd.show();
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Clearing the field makes a later show report ErrorDuringShow instead of reaching a
            // destroyed ad.
            rewardedVideoAd = null;
        }
    }

    public static final class RewardedVideoListener implements RewardedVideoAdListener {
        public final UnifiedRewardedCallback callback;

        public RewardedVideoListener(@NonNull UnifiedRewardedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            callback.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            callback.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The SDK impression, not the start of playback, is what gets reported as shown.
            callback.onAdShown();
        }

        @Override
        public void onRewardedVideoCompleted() {
            callback.onAdFinished();
        }

        @Override
        public void onRewardedVideoClosed() {
            callback.onAdClosed();
        }

        @Override
        public void onError(Ad ad, AdError meta) {
            // Every error is reported as a load failure. The failed ad is destroyed first, and
            // details are printed only when an AdError is supplied, while mapError still receives
            // it when it is null.
            if (ad != null) {
                ad.destroy();
            }
            if (meta != null) {
                callback.printError(meta.getErrorMessage(), meta.getErrorCode());
            }
            callback.onAdLoadFailed(MetaNetwork.mapError(meta));
        }
    }

}
