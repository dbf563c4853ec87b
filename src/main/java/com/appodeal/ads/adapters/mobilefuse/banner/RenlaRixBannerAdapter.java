/*
 * Adapts a RenlaRix banner to the unified banner contract. load needs a resumed activity and fails
 * at once with NoFill without one. Otherwise it picks a leaderboard or standard size, turns off
 * autorefresh, attaches a forwarding listener, applies mute, starts loading and stores the banner.
 * SDK errors go through MobileFuseErrorMapper: a ShowFailed result is reported as a show failure
 * and any other result as a load failure. onDestroy destroys the stored banner and clears the
 * field.
 */
package com.appodeal.ads.adapters.mobilefuse.banner;

import android.app.Activity;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseErrorMapper;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedBanner;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixBannerAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Banner adapter. The RenlaRix banner is created from the resumed activity, not the application
 * context.
 */
public final class RenlaRixBannerAdapter extends UnifiedBanner<MobileFuseAdUnitParams> {

    /**
     * Banner from the latest load that found a resumed activity; destroyed and cleared by
     * onDestroy.
     */
    @Nullable
    public RenlaRixBannerAd bannerAd;

    @Override
    public void load(@NotNull ContextProvider contextProvider, @NotNull UnifiedBannerParams adTypeParams, @NotNull MobileFuseAdUnitParams adUnitParams, @NotNull UnifiedBannerCallback callback) {
        // Null when no activity is resumed, which sends load to the NoFill branch.
        Activity resumedActivity = contextProvider.getResumedActivity();
        if (resumedActivity != null) {
            // Example: if needLeaderBoard returns true for this activity the banner is 728x90,
            // otherwise 320x50; the same size is handed to the listener.
            RenlaRixBannerAd.AdSize adSize = adTypeParams.needLeaderBoard(resumedActivity) ?
                    RenlaRixBannerAd.AdSize.BANNER_728x90 :
                    RenlaRixBannerAd.AdSize.BANNER_320x50;
            RenlaRixBannerAd bannerAd = new RenlaRixBannerAd(resumedActivity, adUnitParams.placementId, adSize);
            // With autorefresh off, the content of this banner comes only from the loadAd call
            // below.
            bannerAd.setAutorefreshEnabled(false);
            // Listener and mute are set before loadAd so they apply to this request.
            bannerAd.setListener(new RenlaRixBannerListener(callback, bannerAd, adSize));
            bannerAd.setMuted(adUnitParams.muted);
            bannerAd.loadAd();
            this.bannerAd = bannerAd;
        } else {
            // No SDK request is made here; the missing activity is reported as no fill.
            callback.onAdLoadFailed(LoadingError.NoFill);
        }
    }

    @Override
    public void onDestroy() {
        // Read once into a local, so the null check and destroy use the same instance.
        RenlaRixBannerAd bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        this.bannerAd = null;
    }

    public static final class RenlaRixBannerListener implements RenlaRixBannerAd.Listener {

        @NotNull
        public final UnifiedBannerCallback bannerCallback;

        @NotNull
        public final RenlaRixBannerAd bannerAd;

        @NotNull
        public final RenlaRixBannerAd.AdSize adSize;

        public RenlaRixBannerListener(@NotNull UnifiedBannerCallback callback, @NotNull RenlaRixBannerAd bannerAd, @NotNull RenlaRixBannerAd.AdSize adSize) {
            this.bannerCallback = callback;
            this.bannerAd = bannerAd;
            this.adSize = adSize;
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdNotFilled() {
            bannerCallback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdExpanded() {

        }

        @Override
        public void onAdCollapsed() {

        }

        @Override
        public void onAdRendered() {

        }

        @Override
        public void onAdClicked() {
            bannerCallback.onAdClicked();
        }

        @Override
        public void onAdError(@NotNull AdError error) {
            // The raw message and code are logged before mapping, so they are kept even when the
            // mapped error carries neither.
            bannerCallback.printError(error.getErrorMessage(), error.getErrorCode());
            LoadingError loadingError = MobileFuseErrorMapper.toLoadingError(error);
            // Example: a mapped ShowFailed raises onAdShowFailed with the SDK message and code;
            // any other mapped value is passed unchanged to onAdLoadFailed.
            switch (loadingError) {
                case ShowFailed:
                    bannerCallback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(error.getErrorMessage(), error.getErrorCode()));
                    break;
                default:
                    bannerCallback.onAdLoadFailed(loadingError);
                    break;
            }
        }

        @Override
        public void onAdExpired() {
            bannerCallback.onAdExpired();
        }
    }
}
