/*
 * Implements the unified interstitial lifecycle by delegating to one MraidFullscreenAd built
 * around this adapter. load picks the loading path from the ad params. An inline creative goes to
 * loadCreative, a non-blank creativeUrl goes to loadAdMarkup, and anything else fails with
 * IncorrectAdunit. Prepare, show, click, finish and destroy events go to the same delegate.
 * createListener supplies the InterstitialFullscreenListener that reports MRAID events to the
 * unified callback.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.adapters.iab.utils.AdParamsUtils;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;
import com.appodeal.ads.unified.UnifiedInterstitial;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;

import app.core.MraidType;

public abstract class BaseInterstitialAdapter<NetworkRequestParams extends AdUnitParams>
        extends UnifiedInterstitial
        implements MraidFullscreenNetwork {

    /**
     * The delegate receives this adapter as its MraidFullscreenNetwork. InterstitialLoadListener
     * reaches the same instance through this field once markup loading ends.
     */
    public final MraidFullscreenAd<UnifiedInterstitialParams, UnifiedInterstitialCallback, NetworkRequestParams> delegate =
            new MraidFullscreenAd<>(this);

    @NonNull
    @Override
    public final MraidType getAdType() {
        // Every interstitial built on this base reports Static, whatever its creative.
        return MraidType.Static;
    }

    @Override
    public final void load(@NonNull ContextProvider contextProvider,
                           @NonNull UnifiedAdParams params,
                           @NonNull AdUnitParams adParams,
                           @NonNull UnifiedAdCallback callback) {
        UnifiedInterstitialParams interstitialParams = (UnifiedInterstitialParams) params;
        UnifiedAdCallback interstitialCallback = (UnifiedInterstitialCallback) callback;
        MraidAdParams mraidAdParams = (MraidAdParams) adParams;
        // Loading always uses the application context, never the activity.
        Context applicationContext = contextProvider.getApplicationContext();
        // Order matters: a valid inline creative wins even when creativeUrl is also set, and
        // creativeUrl is tried only after that.
        if (mraidAdParams != null) {
            if (AdParamsUtils.isValid(mraidAdParams.creative)) {
                ((MraidAd) delegate).loadCreative(applicationContext, interstitialParams, mraidAdParams, interstitialCallback);
                return;
            }
            // getTrimmedLength ignores leading and trailing whitespace, so a creativeUrl of only
            // spaces counts as empty and falls through to the failure below.
            if (!TextUtils.isEmpty(mraidAdParams.creativeUrl) && TextUtils.getTrimmedLength(mraidAdParams.creativeUrl) > 0) {
                // The creativeUrl string is passed as the markup argument of loadAdMarkup.
                delegate.loadAdMarkup(applicationContext, interstitialParams, mraidAdParams, interstitialCallback,
                        mraidAdParams.creativeUrl);
                return;
            }
        }
        // Reached when adParams is null, or has neither a valid creative nor a non-blank
        // creativeUrl.
        interstitialCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
    }

    @Override
    public final void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedAdParams params) {
        UnifiedInterstitialParams interstitialParams = (UnifiedInterstitialParams) params;
        // The superclass handles the event before the delegate does.
        super.onPrepareToShow(activity, interstitialParams);
        delegate.onPrepareToShow(activity, interstitialParams);
    }

    @Override
    public final void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public final void onFinished() {
        // As in onClicked below, super runs before the delegate.
        super.onFinished();
        delegate.onFinished();
    }

    @Override
    public final void onClicked() {
        super.onClicked();
        delegate.onClicked();
    }

    @Override
    public final void show(@NonNull Activity activity, @NonNull UnifiedFullscreenAdCallback callback) {
        // The callback must be an interstitial callback, or the cast throws.
        delegate.show(activity, (UnifiedInterstitialCallback) callback);
    }

    @Override
    @NonNull
    public final FullscreenAdListener createListener(@NonNull Context context,
                                                     @NonNull UnifiedFullscreenAdParams params,
                                                     @NonNull MraidAdParams adParams,
                                                     @NonNull UnifiedFullscreenAdCallback callback) {
        // The unified params are not passed on; the listener gets only the context, the callback
        // and adParams.
        return new InterstitialFullscreenListener(
                context,
                (UnifiedInterstitialCallback) callback,
                adParams
        );
    }
}
