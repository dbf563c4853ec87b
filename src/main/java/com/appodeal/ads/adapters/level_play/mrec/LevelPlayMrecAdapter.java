/*
 * Loads a LevelPlay medium-rectangle banner for the unified MREC callback and passes the network's
 * events back to it. load checks the ad unit id and builds and configures a banner view. It then
 * attaches a BannerListener and starts a coroutine on the adapter's own scope, handing it the
 * view, the params and the size. The view and the started job are kept in fields so onDestroy can
 * cancel the job, detach the listener and destroy the view. BannerListener carries every network
 * event to the callback; load itself reports only the empty-id failure.
 */
package com.appodeal.ads.adapters.level_play.mrec;

import android.content.Context;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams;
import com.appodeal.ads.adapters.level_play.ext.LevelPlayExt;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedMrec;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import app.core.DispatcherProvider;
import app.core.JobUtils;
import app.core.ScopeLaunchers;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LevelPlayMrecAdapter extends UnifiedMrec<LevelPlayAdUnitParams> {
    /**
     * One scope per adapter instance, running on the dispatcher from DispatcherProvider; each load
     * coroutine is launched on it.
     */
    @NotNull
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(DispatcherProvider.getDispatcher());

    @Nullable
    public LevelPlayBannerAdView bannerView;

    /**
     * Job of the most recent load, kept so onDestroy can cancel it while it is still running.
     */
    @Nullable
    public Job loadJob;

    @Override
    public void load(@NotNull ContextProvider contextProvider,
                     @NotNull UnifiedMrecParams adTypeParams,
                     @NotNull LevelPlayAdUnitParams adUnitParams,
                     @NotNull UnifiedMrecCallback callback) {
        String adUnitId = adUnitParams.adUnitId;
        // An empty id fails at once with IncorrectAdunit, before any view, listener or coroutine
        // is created.
        if (adUnitId.length() == 0) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            return;
        }

        // The view is built from the application context rather than an activity context.
        Context context = contextProvider.getApplicationContext();
        LevelPlayAdSize adSize = LevelPlayAdSize.MEDIUM_RECTANGLE;
        LevelPlayBannerAdView bannerView = new LevelPlayBannerAdView(
                context,
                adUnitId
        );
        this.bannerView = bannerView;

        // Refresh follows the ad unit params: true resumes auto refresh on the view, false pauses
        // it.
        if (adUnitParams.autoRefreshEnabled) {
            bannerView.resumeAutoRefresh();
        } else {
            bannerView.pauseAutoRefresh();
        }
        bannerView.setAdSize(adSize);
        // The listener is attached before the coroutine is launched, so events raised once it runs
        // already reach the callback.
        bannerView.setBannerListener(new BannerListener(callback, bannerView));

        // The view, params and size are handed to the coroutine; the returned job is stored for
        // onDestroy.
        this.loadJob = ScopeLaunchers.launch$default(scope, null, null, new LevelPlayMrecLoadCoroutine(bannerView, adUnitParams, adSize, null), 3, null);
    }

    @Override
    public void onDestroy() {
        Job loadJob = this.loadJob;
        if (loadJob != null) {
            // The cancel carries a message naming the destroy as its cause.
            JobUtils.cancel$default(loadJob, "MREC ad was destroyed", null, 2, null);
        }

        LevelPlayBannerAdView bannerView = this.bannerView;
        if (bannerView != null) {
            // The listener is detached before destroy, so the view no longer points at the
            // callback when it is torn down.
            bannerView.setBannerListener(null);
        }
        LevelPlayBannerAdView bannerView2 = this.bannerView;
        if (bannerView2 != null) {
            bannerView2.destroy();
        }
        // With the field cleared, a later onDestroy skips both view steps.
        this.bannerView = null;
    }

    /**
     * Turns LevelPlay banner events into unified callback calls; it holds the view so a load
     * success can hand that same view over.
     */
    public static final class BannerListener implements LevelPlayBannerAdViewListener {

        @NotNull
        public final UnifiedMrecCallback callback;

        @NotNull
        public final LevelPlayBannerAdView bannerView;

        public BannerListener(@NotNull UnifiedMrecCallback callback,
                              @NotNull LevelPlayBannerAdView bannerView) {
            this.callback = callback;
            this.bannerView = bannerView;
        }

        @Override
        public void onAdLoaded(@NotNull LevelPlayAdInfo adInfo) {
            callback.onAdLoaded(bannerView);
        }

        @Override
        public void onAdDisplayFailed(@NotNull LevelPlayAdInfo adInfo,
                                      @NotNull LevelPlayAdError error) {
            // The error is logged first and then reported as a show failure that carries the same
            // message and code.
            callback.printError(error.getErrorMessage(), error.getErrorCode());
            callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(error.getErrorMessage(),
                    Integer.valueOf(error.getErrorCode())));
        }

        @Override
        public void onAdLoadFailed(@NotNull LevelPlayAdError error) {
            callback.printError(error.getErrorMessage(), error.getErrorCode());
            // Load failures become a unified loading error through LevelPlayExt.toLoadingError.
            callback.onAdLoadFailed(LevelPlayExt.toLoadingError(error));
        }

        @Override
        public void onAdDisplayed(@NotNull LevelPlayAdInfo adInfo) {
            // Revenue is reported when the ad is displayed, built from the ad info by
            // LevelPlayExt.toAdRevenue.
            callback.onAdRevenueReceived(LevelPlayExt.toAdRevenue(adInfo));
        }

        @Override
        public void onAdClicked(@NotNull LevelPlayAdInfo adInfo) {
            callback.onAdClicked();
        }
    }
}
