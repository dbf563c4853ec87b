/*
 * Adapts a RenlaRix banner to the unified MREC interface. load builds the banner, attaches a
 * listener that forwards the SDK's events to the unified callback, starts loading, and keeps the
 * banner in a field so that onDestroy can release it. The listener reports a not-filled result as
 * NoFill. It logs each SDK error, then sends it through the error mapper to become either a show
 * failure or a load failure. Clicks and expiry are forwarded; the loaded, rendered, expanded and
 * collapsed events are not.
 */
package com.appodeal.ads.adapters.mobilefuse.mrec;

import android.app.Activity;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams;
import com.appodeal.ads.adapters.mobilefuse.MobileFuseErrorMapper;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedMrec;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixBannerAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a RenlaRix 300x250 banner as an MREC. The banner is built from an activity, so a load is
 * only started while one is resumed.
 */
public final class RenlaRixMrecAdapter extends UnifiedMrec<MobileFuseAdUnitParams> {

    /**
     * Set only after loadAd has been called, and cleared by onDestroy.
     */
    @Nullable public RenlaRixBannerAd bannerAd;

    @Override
    public void load(
            @NotNull ContextProvider contextProvider,
            @NotNull UnifiedMrecParams adTypeParams,
            @NotNull MobileFuseAdUnitParams adUnitParams,
            @NotNull UnifiedMrecCallback callback) {
        Activity activity = contextProvider.getResumedActivity();
        if (activity != null) {
            RenlaRixBannerAd bannerAd =
                    new RenlaRixBannerAd(activity, adUnitParams.placementId, RenlaRixBannerAd.AdSize.BANNER_300x250);
            // The SDK's own autorefresh is switched off before loading, so the banner loads once
            // for each load call.
            bannerAd.setAutorefreshEnabled(false);
            bannerAd.setMuted(adUnitParams.muted);
            // The listener is attached before loadAd, so no event raised by the load goes unheard.
            bannerAd.setListener(new MrecAdListener(callback, bannerAd));
            bannerAd.loadAd();
            this.bannerAd = bannerAd;
        } else {
            // With no resumed activity, no banner can be built, so the load ends at once with
            // NoFill.
            callback.onAdLoadFailed(LoadingError.NoFill);
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The field is cleared even when it is already null, so a second onDestroy skips destroy
        // instead of releasing the banner twice.
        bannerAd = null;
    }

    public static final class MrecAdListener implements RenlaRixBannerAd.Listener {

        @NotNull
        public final UnifiedMrecCallback callback;
        @NotNull
        public final RenlaRixBannerAd mrecAd;

        public MrecAdListener(@NotNull UnifiedMrecCallback callback, @NotNull RenlaRixBannerAd mrecAd) {
            this.callback = callback;
            this.mrecAd = mrecAd;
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

        }

        @Override
        public void onAdError(@NotNull AdError error) {
            // Each error is logged first, whether it ends up as a show failure or a load failure.
            callback.printError(error.getErrorMessage(), error.getErrorCode());

            LoadingError loadingError = MobileFuseErrorMapper.map(error);
            // Example: if the mapper returns ShowFailed, the SDK's message and code are wrapped in
            // ErrorOnCallback and reported as a show failure. Any other value, such as NoFill, is
            // passed unchanged to onAdLoadFailed.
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
        public void onAdClicked() {
            callback.onAdClicked();
        }

        @Override
        public void onAdExpanded() {

        }

        @Override
        public void onAdCollapsed() {

        }

        @Override
        public void onAdExpired() {
            callback.onAdExpired();
        }
    }
}
