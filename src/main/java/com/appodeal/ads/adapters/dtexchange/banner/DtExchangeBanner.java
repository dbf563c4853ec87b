/*
 * Loads an Inneractive banner into a FrameLayout sized to either a leaderboard or a standard
 * banner, and reports the outcome to the unified banner callback. load builds the container and
 * registers one BannerAdListener as both the spot's request listener and the view controller's
 * events listener, then requests the ad. On success the listener binds the selected view
 * controller into the container. The spot is kept in a field so that onDestroy can release its
 * selected controller and then the spot itself.
 */
package com.appodeal.ads.adapters.dtexchange.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.adapters.dtexchange.DtExchangeAdUnitParams;
import com.appodeal.ads.adapters.dtexchange.unified.DtExchangeAdListener;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdUtils;
import com.appodeal.ads.unified.UnifiedBanner;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import app.core.MathUtils;
import core.Pairs;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class DtExchangeBanner extends UnifiedBanner<DtExchangeAdUnitParams> {

    /**
     * Assigned only after a request is issued, stays null when no resumed activity exists, and is
     * cleared by onDestroy.
     */
    @Nullable
    public InneractiveAdSpot adSpot;

    @Override
    public void load(ContextProvider contextProvider, UnifiedBannerParams adTypeParams, DtExchangeAdUnitParams adUnitParams, UnifiedBannerCallback callback) {
        Activity activity = contextProvider.getResumedActivity();
        if (activity != null) {
            Pair<Integer, Integer> size;
            // Sizes are in density-independent units and are converted to pixels below: at a
            // density of 2.0, the 320x50 choice becomes a 640x100 pixel container.
            if (adTypeParams.needLeaderBoard(activity)) {
                size = Pairs.of(728, 90);
            } else {
                size = Pairs.of(320, 50);
            }

            FrameLayout bannerView = new FrameLayout(activity);
            bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                    MathUtils.roundToInt(size.getFirst() * UnifiedAdUtils.getScreenDensity(activity)),
                    MathUtils.roundToInt(size.getSecond() * UnifiedAdUtils.getScreenDensity(activity))
            ));

            BannerAdListener bannerAdListener = new BannerAdListener(callback, bannerView, size);

            InneractiveAdSpot adSpot = adUnitParams.createAdSpot();
            adSpot.setRequestListener(bannerAdListener);
            InneractiveAdViewUnitController adWrapper = new InneractiveAdViewUnitController();
            adWrapper.setEventsListener(bannerAdListener);
            adSpot.addUnitController(adWrapper);
            InneractiveAdRequest adRequest = new InneractiveAdRequest(adUnitParams.spotId);
            // Muting is applied only when configured, both on this request and through the static
            // InneractiveAdManager setter.
            if (adUnitParams.isMuted != null) {
                adRequest.setMuteVideo(adUnitParams.isMuted);
                InneractiveAdManager.setMuteVideo(adUnitParams.isMuted);
            }
            adSpot.requestAd(adRequest);
            // Kept so that onDestroy can release this spot.
            this.adSpot = adSpot;
        } else {
            // Without a resumed activity no container can be built, so the load fails at once as
            // an internal error rather than as no-fill.
            callback.onAdLoadFailed(LoadingError.InternalError);

        }
    }

    public static final class BannerAdListener extends DtExchangeAdListener {

        @NotNull
        public final UnifiedBannerCallback callback;
        @NotNull
        public final ViewGroup bannerView;
        @NotNull
        public final Pair<Integer, Integer> size;
        /**
         * Keeps the container and its unscaled size so the success handler can bind the ad view
         * and report the banner height.
         */
        public BannerAdListener(@NotNull UnifiedBannerCallback callback, @NotNull FrameLayout bannerView, @NotNull Pair<Integer, Integer> size) {
            super(callback);
            this.callback = callback;
            this.bannerView = bannerView;
            this.size = size;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(@Nullable InneractiveAdSpot adSpot) {
            // The load counts as no-fill unless the spot is ready and its selected controller is a
            // banner view controller.
            if (adSpot != null && adSpot.isReady()) {
                InneractiveUnitController unitController = adSpot.getSelectedUnitController();
                if (unitController instanceof InneractiveAdViewUnitController) {
                    InneractiveAdViewUnitController unit = (InneractiveAdViewUnitController) unitController;
                    final InneractiveAdViewUnitController adWrapper = unit;
                    // Registers this listener on the selected controller, which may not be the
                    // instance that load attached it to.
                    adWrapper.setEventsListener(this);
                    ViewGroup bannerView = this.bannerView;
                    adWrapper.bindView(bannerView);
                    // Reports the unscaled height (50 or 90), not the container's pixel height.
                    callback.onAdLoaded(this.bannerView, size.getSecond());
                    return;
                }
            }
            // Spot missing, not ready, or without a banner unit controller
            callback.onAdLoadFailed(LoadingError.NoFill);
        }
    }

    @Override
    public void onDestroy() {
        if (adSpot != null) {
            // The selected controller is destroyed before the spot that owns it.
            InneractiveUnitController selectedUnitController = adSpot.getSelectedUnitController();
            if (selectedUnitController != null) {
                selectedUnitController.destroy();
            }
        }

        if (adSpot != null) {
            adSpot.destroy();
        }
        // Clearing the field makes repeated onDestroy calls do nothing.
        adSpot = null;
    }
}
