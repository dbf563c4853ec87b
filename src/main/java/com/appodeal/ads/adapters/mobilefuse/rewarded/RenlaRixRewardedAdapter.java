/*
 * Adapts a RenlaRix rewarded ad to the unified rewarded interface. load builds the ad from the
 * application context, attaches a listener, starts loading and keeps the ad. show plays the ad
 * only if one is kept and reports as loaded; otherwise it reports a show failure. The listener
 * maps rendering to shown and an earned reward to finished, and forwards clicks, close and expiry.
 * Errors are logged, then split by the mapper into show or load failures. onDestroy only drops the
 * reference.
 */
package com.appodeal.ads.adapters.mobilefuse.rewarded;

import android.app.Activity;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseErrorMapper;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixRewardedAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenlaRixRewardedAdapter extends UnifiedRewarded<MobileFuseAdUnitParams> {

    /**
     * Held between load and show; null before the first load and after onDestroy.
     */
    @Nullable public RenlaRixRewardedAd rewardedAd;

    @Override
    public void load(
            @NotNull ContextProvider contextProvider,
            @NotNull UnifiedRewardedParams adTypeParams,
            @NotNull MobileFuseAdUnitParams adUnitParams,
            @NotNull UnifiedRewardedCallback callback) {
        // Built from the application context, so unlike the MREC path, loading does not need a
        // resumed activity.
        RenlaRixRewardedAd rewardedAd = new RenlaRixRewardedAd(contextProvider.getApplicationContext(), adUnitParams.placementId);
        rewardedAd.setMuted(adUnitParams.muted);
        // The listener is attached before loadAd, so load events reach the callback.
        rewardedAd.setListener(new RewardedAdListener(callback));
        rewardedAd.loadAd();
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void onDestroy() {
        rewardedAd = null;
    }

    @Override
    public void show(@NotNull Activity activity, @NotNull UnifiedRewardedCallback callback) {
        // Read into a local, so the null check, isLoaded and showAd all act on the same instance.
        RenlaRixRewardedAd rewardedAd = this.rewardedAd;
        // A field cleared by onDestroy, or an ad that has not finished loading, both lead to
        // ErrorDuringShow.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.showAd();
        } else {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow.INSTANCE);
        }
    }

    public final class RewardedAdListener implements RenlaRixRewardedAd.Listener {

        @NotNull
        public final UnifiedRewardedCallback callback;

        public RewardedAdListener(@NotNull UnifiedRewardedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdNotFilled() {
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdRendered() {
            // The rendered event is the point at which the ad counts as shown.
            callback.onAdShown();
        }

        @Override
        public void onUserEarnedReward() {
            // An earned reward is reported as finished; closing is reported on its own through
            // onAdClosed.
            callback.onAdFinished();
        }

        @Override
        public void onAdError(@NotNull AdError error) {
            callback.printError(error.getErrorMessage(), error.getErrorCode());

            LoadingError loadingError = MobileFuseErrorMapper.map(error);
            // Example: a mapped ShowFailed becomes ErrorOnCallback with the SDK's message and
            // code, while NoFill or any other value goes to onAdLoadFailed.
            switch (loadingError) {
                case ShowFailed:
                    callback.onAdShowFailed(
                            new ShowError.NetworkShowError.ErrorOnCallback(error.getErrorMessage(), error.getErrorCode()));
                    break;
                default:
                    callback.onAdLoadFailed(loadingError);
                    break;
            }
        }

        @Override
        public void onAdExpired() {
            callback.onAdExpired();
        }

        @Override
        public void onAdClicked() {
            callback.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            callback.onAdClosed();
        }
    }
}
