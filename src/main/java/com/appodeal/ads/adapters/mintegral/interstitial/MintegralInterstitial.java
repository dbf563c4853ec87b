/*
 * Adapts a Mintegral interstitial to the unified interstitial contract. load creates an
 * MBNewInterstitialHandler from the application context and the placement and unit ids, attaches
 * an InterstitialListener that turns SDK events into callback calls, sets the sound mode and
 * starts loading; the handler is then kept in a field. show reads that field and plays the ad only
 * if the handler exists and reports ready; otherwise it reports ErrorDuringShow. onDestroy drops
 * the handler, after which show can only fail.
 */
package com.appodeal.ads.adapters.mintegral.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mintegral.MintegralAdUnitParams;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedInterstitial;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Custom Interstitial loader implementation for Mintegral SDK component
 */
public final class MintegralInterstitial extends UnifiedInterstitial {

    /**
     * Forwards handler events to one interstitial callback; events with no counterpart in the
     * callback are left as empty methods.
     */
    public static final class InterstitialListener implements NewInterstitialListener {
        @NotNull
        public final UnifiedInterstitialCallback callback;

        public InterstitialListener(@NotNull UnifiedInterstitialCallback callback) {
            Preconditions2.checkNotNullParameter(callback, "callback");
            this.callback = callback;
        }

        @Override
        public void onResourceLoadSuccess(@Nullable MBridgeIds ids) {
            callback.onAdLoaded();
        }

        @Override
        public void onResourceLoadFail(@Nullable MBridgeIds ids, @Nullable String message) {
            // Any resource failure is reported as NoFill, whatever the message says, and the
            // message is printed without an error code.
            callback.printError(message, null);
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdShow(@Nullable MBridgeIds ids) {
            callback.onAdShown();
        }

        @Override
        public void onShowFail(@Nullable MBridgeIds ids, @Nullable String message) {
            callback.printError(message, null);
            // A null message becomes an empty string, so the show error always carries text.
            callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(message != null ? message : "", null, 2, null));
        }

        @Override
        public void onVideoComplete(@Nullable MBridgeIds ids) {
            callback.onAdFinished();
        }

        @Override
        public void onEndcardShow(@Nullable MBridgeIds ids) {
        }

        /**
         * Loading is reported from onResourceLoadSuccess only, so campaign success alone does not
         * mark the ad as loaded.
         */
        @Override
        public void onLoadCampaignSuccess(@Nullable MBridgeIds ids) {
        }

        @Override
        public void onAdClose(@Nullable MBridgeIds ids, @Nullable RewardInfo info) {
            // Close is reported whatever the RewardInfo holds; the reward data is not passed on
            // for an interstitial.
            callback.onAdClosed();
        }

        @Override
        public void onAdCloseWithNIReward(@Nullable MBridgeIds ids, @Nullable RewardInfo info) {
        }

        @Override
        public void onAdClicked(@Nullable MBridgeIds ids) {
            callback.onAdClicked();
        }
    }

    /**
     * Null before the first load and after onDestroy; show treats null the same as an ad that is
     * not ready.
     */
    @Nullable
    public MBNewInterstitialHandler handler;

    @Override
    public void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedAdParams adTypeParams,
            @NonNull AdUnitParams adUnitParams,
            @NonNull UnifiedAdCallback callback
    ) {
        UnifiedInterstitialParams unifiedAdParams = (UnifiedInterstitialParams) adTypeParams;
        MintegralAdUnitParams mintegralAdUnitParams = (MintegralAdUnitParams) adUnitParams;
        UnifiedInterstitialCallback unifiedInterstitialCallback = (UnifiedInterstitialCallback) callback;

        Preconditions2.checkNotNullParameter(contextProvider, "contextProvider");
        Preconditions2.checkNotNullParameter(unifiedAdParams, "adTypeParams");
        Preconditions2.checkNotNullParameter(mintegralAdUnitParams, "adUnitParams");
        Preconditions2.checkNotNullParameter(unifiedInterstitialCallback, "callback");

        MBNewInterstitialHandler handler = new MBNewInterstitialHandler(
                contextProvider.getApplicationContext(),
                mintegralAdUnitParams.placementId,
                mintegralAdUnitParams.unitId
        );

        // The listener is set before load is called, so events raised by the load reach the
        // callback.
        handler.setInterstitialVideoListener(new InterstitialListener(unifiedInterstitialCallback));
        // 1 plays muted, 2 plays with sound
        handler.playVideoMute(mintegralAdUnitParams.isMuted ? 1 : 2);
        handler.load();

        // Replaces any earlier handler, so show always uses the handler stored by the latest load.
        this.handler = handler;
    }

    @Override
    public void show(
            @NonNull Activity activity,
            @NonNull UnifiedFullscreenAdCallback callback
    ) {
        UnifiedInterstitialCallback unifiedInterstitialCallback = (UnifiedInterstitialCallback) callback;

        Preconditions2.checkNotNullParameter(activity, "activity");
        Preconditions2.checkNotNullParameter(unifiedInterstitialCallback, "callback");

        // Reading the field once into a local keeps the readiness check and the show call on the
        // same handler.
        MBNewInterstitialHandler adObject = this.handler;
        // A handler that exists but is not ready, for example while still loading or after a
        // failed load, fails the show without calling the SDK.
        if (adObject == null || !adObject.isReady()) {
            unifiedInterstitialCallback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow.INSTANCE);
            return;
        }

        adObject.show();
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped, so a later show finds null and reports ErrorDuringShow.
        this.handler = null;
    }

}
