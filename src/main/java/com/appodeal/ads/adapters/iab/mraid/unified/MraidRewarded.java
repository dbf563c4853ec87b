/*
 * Rewarded MRAID adapter that hands its work to a MraidFullscreenAd built around itself, acting as
 * that ad's network. Load, show, destroy, prepare-to-show, click and finish calls are forwarded to
 * fullscreenAd. Where super is called, the UnifiedRewarded behavior runs first. createAd supplies
 * a MraidRewardedDisplay as the listener, and getAdType reports Rewarded, which fullscreenAd
 * passes on to MraidActivity when showing.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;

import app.core.FullscreenAdType;

public abstract class MraidRewarded<NetworkRequestParams extends AdUnitParams> extends UnifiedRewarded implements MraidFullscreenNetwork {

    /**
     * Passing this during field initialization makes the adapter the network for its own
     * fullscreen ad, so each adapter owns exactly one delegate.
     */
    @NonNull
    public final MraidFullscreenAd<UnifiedRewardedParams, UnifiedRewardedCallback, NetworkRequestParams> fullscreenAd = new MraidFullscreenAd<>(this);

    @Override
    public final FullscreenAdType getAdType() {
        return FullscreenAdType.Rewarded;
    }

    @Override
    public final void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedAdParams adParams,
            @NonNull AdUnitParams adUnitParams,
            @NonNull UnifiedAdCallback callback
    ) {
        // The casts require rewarded params and a rewarded callback; the delegate then performs
        // the markup or payload selection.
        fullscreenAd.load(contextProvider, (UnifiedRewardedParams) adParams, adUnitParams, (UnifiedRewardedCallback) callback);
    }

    @Override
    public final void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedAdParams adParams) {
        UnifiedRewardedParams unifiedAdParams = (UnifiedRewardedParams) adParams;
        // Base behavior runs before the delegate's, the same order used by onClicked and
        // onFinished.
        super.onPrepareToShow(activity, unifiedAdParams);
        fullscreenAd.onPrepareToShow(activity, unifiedAdParams);
    }

    @Override
    public final void show(@NonNull Activity activity, @NonNull UnifiedFullscreenAdCallback callback) {
        fullscreenAd.show(activity, (UnifiedRewardedCallback) callback);
    }

    @NonNull
    @Override
    public final FullscreenAdListener createAd(
            @NonNull Context context,
            @NonNull UnifiedFullscreenAdParams unifiedAdParams,
            @NonNull MraidAdParams mraidAdParams,
            @NonNull UnifiedFullscreenAdCallback callback
    ) {
        // The returned listener reports the ad as finished when the controller closes, before
        // running the base close handling.
        return new MraidRewardedDisplay(context, (UnifiedRewardedCallback) callback, mraidAdParams);
    }

    @Override
    public final void onClicked() {
        super.onClicked();
        fullscreenAd.onClicked();
    }

    @Override
    public final void onDestroy() {
        // Only the delegate is told here, which destroys the controller it holds; no base
        // onDestroy runs.
        fullscreenAd.onDestroy();
    }

    @Override
    public final void onFinished() {
        super.onFinished();
        fullscreenAd.onFinished();
    }
}
