/*
 * Adapts a Mintegral rewarded video handler to the unified rewarded contract. load builds a
 * handler from the application context and the placement and unit ids, attaches a listener that
 * forwards SDK events to the load callback, sets the mute mode, starts loading and stores the
 * handler. show plays the stored handler only when it reports ready, and otherwise reports a show
 * error on the show callback. onDestroy drops the stored reference.
 */
package com.appodeal.ads.adapters.mintegral.rewarded;

import android.app.Activity;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.mintegral.MintegralAdUnitParams;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MintegralRewardedAdapter extends UnifiedRewarded<MintegralAdUnitParams> {

    /**
     * Handler from the latest load call, read by show; null before any load and after onDestroy.
     */
    @Nullable
    public MBRewardVideoHandler rewardVideoHandler;

    @Override
    public void load(@NotNull ContextProvider contextProvider, @NotNull UnifiedRewardedParams adTypeParams, @NotNull MintegralAdUnitParams adUnitParams, @NotNull UnifiedRewardedCallback callback) {
        // Each load call builds a new handler, and the field is overwritten with it once loading
        // has started.
        MBRewardVideoHandler rewardVideoHandler = new MBRewardVideoHandler(
                contextProvider.getApplicationContext(),
                adUnitParams.placementId,
                adUnitParams.unitId
        );
        // Attached before load() is called, so load results from the SDK reach this callback.
        rewardVideoHandler.setRewardVideoListener(
                new MintegralRewardVideoListener(callback));
        // Mute mode: 1 plays muted, 2 plays with sound
        rewardVideoHandler.playVideoMute(adUnitParams.muted ? 1 : 2);
        rewardVideoHandler.load();
        this.rewardVideoHandler = rewardVideoHandler;
    }

    @Override
    public void show(@NotNull Activity activity, @NotNull UnifiedRewardedCallback callback) {
        MBRewardVideoHandler rewardVideoHandler = this.rewardVideoHandler;
        // Fails over to ErrorDuringShow when load never ran, onDestroy cleared the field, or the
        // SDK says the video is not ready yet.
        if (rewardVideoHandler != null && rewardVideoHandler.isReady()) {
            rewardVideoHandler.show();
        } else {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow.INSTANCE);
        }
    }

    @Override
    public void onDestroy() {
        rewardVideoHandler = null;
    }

    /**
     * Holds the callback passed to load, so show, display, click and close events go to that
     * callback, not to the one passed to show.
     */
    public static final class MintegralRewardVideoListener implements RewardVideoListener {

        @NotNull
        public final UnifiedRewardedCallback rewardedCallback;

        public MintegralRewardVideoListener(@NotNull UnifiedRewardedCallback callback) {
            this.rewardedCallback = callback;
        }

        @Override
        public void onVideoLoadSuccess(@Nullable MBridgeIds ids) {
            // onLoadSuccess below does nothing, so this is the only place onAdLoaded is raised.
            rewardedCallback.onAdLoaded();
        }

        @Override
        public void onLoadSuccess(@Nullable MBridgeIds ids) {

        }

        @Override
        public void onVideoLoadFail(@Nullable MBridgeIds ids, @Nullable String errMsg) {
            // Every load failure becomes NoFill whatever the message says; the text is only
            // logged, with no error code.
            rewardedCallback.printError(errMsg, null);
            rewardedCallback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdShow(@Nullable MBridgeIds ids) {
            rewardedCallback.onAdShown();
        }

        @Override
        public void onAdClose(@Nullable MBridgeIds ids, @Nullable RewardInfo rewardInfo) {
            // The RewardInfo given on close is ignored; onAdFinished is raised from
            // onVideoComplete instead.
            rewardedCallback.onAdClosed();
        }

        @Override
        public void onEndcardShow(@Nullable MBridgeIds ids) {

        }

        @Override
        public void onVideoComplete(@Nullable MBridgeIds ids) {
            rewardedCallback.onAdFinished();
        }

        @Override
        public void onShowFail(@Nullable MBridgeIds ids, @Nullable String errMsg) {
            rewardedCallback.printError(errMsg, null);
            // A null message is turned into an empty string, and no error code is passed.
            rewardedCallback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(errMsg != null ? errMsg : "", null));
        }

        @Override
        public void onVideoAdClicked(@Nullable MBridgeIds ids) {
            rewardedCallback.onAdClicked();
        }
    }
}
