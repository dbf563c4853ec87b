/*
 * Loads and shows an inline MRAID view ad for a view network that supplies listeners and payload
 * loading. load validates the ad-unit params. Valid markup goes to loadAd, which builds a
 * MraidAdView with a listener from the network and starts loading the markup. Otherwise a
 * non-blank payload goes to the network instead, and anything else fails with IncorrectAdunit. The
 * built view is kept in mraidView, shown when the host prepares to show, and destroyed and cleared
 * in onDestroy.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.adapters.iab.utils.MarkupUtils;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedViewAd;
import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.appodeal.ads.unified.UnifiedViewAdParams;

import app.core.CacheMode;
import app.core.MraidAdView;

public class MraidViewAd<UnifiedAdParamsType extends UnifiedViewAdParams, UnifiedAdCallbackType extends UnifiedViewAdCallback, NetworkRequestParams extends AdUnitParams> extends UnifiedViewAd implements MraidLoader<UnifiedAdParamsType, UnifiedAdCallbackType> {

    /**
     * Creates the listener for each markup load and performs payload loading.
     */
    @NonNull
    public final MraidViewAdLoader<UnifiedAdParamsType, UnifiedAdCallbackType> viewNetwork;
    /**
     * Set by loadAd, displayed by onPrepareToShow and reset to null by onDestroy, so a second
     * destroy, or a prepare-to-show after destroy, touches no view.
     */
    @Nullable
    public MraidAdView mraidView;

    public MraidViewAd(@NonNull MraidViewAdLoader<UnifiedAdParamsType, UnifiedAdCallbackType> viewNetwork) {
        this.viewNetwork = viewNetwork;
    }

    @Override
    public final void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedAdParams adParams,
            @NonNull AdUnitParams adUnitParams,
            @NonNull UnifiedAdCallback callback
    ) {
        // The casts require view params, a view callback and MraidAdParams; a mismatch throws
        // ClassCastException before any loading.
        UnifiedViewAdParams unifiedAdParams = (UnifiedViewAdParams) adParams;
        UnifiedAdCallback unifiedAdCallback = (UnifiedViewAdCallback) callback;
        MraidAdParams mraidAdParams = (MraidAdParams) adUnitParams;
        Context context = contextProvider.getApplicationContext();
        // Markup wins when both markup and payload are set. A null params object, or a payload
        // that is empty or only whitespace, fails as IncorrectAdunit.
        if (mraidAdParams != null) {
            if (MarkupUtils.isValid(mraidAdParams.adMarkup)) {
                // Unchecked casts: the caller must supply params and a callback of the generic
                // types the network expects.
                loadAd(context, (UnifiedAdParamsType) unifiedAdParams, mraidAdParams, (UnifiedAdCallbackType) unifiedAdCallback);
                return;
            }
            if (!TextUtils.isEmpty(mraidAdParams.payload) && TextUtils.getTrimmedLength(mraidAdParams.payload) > 0) {
                loadWithPayload(context, (UnifiedAdParamsType) unifiedAdParams, mraidAdParams, (UnifiedAdCallbackType) unifiedAdCallback, mraidAdParams.payload);
                return;
            }
        }
        unifiedAdCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
    }

    @Override
    public void loadWithPayload(@NonNull Context context, @NonNull UnifiedAdParamsType unifiedAdParams, @NonNull MraidAdParams mraidAdParams, @NonNull UnifiedAdCallbackType callback, @NonNull String payload) {
        viewNetwork.loadWithPayload(
                context,
                unifiedAdParams,
                mraidAdParams,
                callback,
                payload);
    }

    public void loadAd (
            @NonNull Context context,
            @NonNull UnifiedAdParamsType unifiedAdParams,
            @NonNull MraidAdParams mraidAdParams,
            @NonNull UnifiedAdCallbackType callback
    ) {
        // Repeated here because loadAd is public and can be called without going through load.
        if (!MarkupUtils.isValid(mraidAdParams.adMarkup)) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            return;
        }
        // fullLoad picks CacheMode.FullLoad, otherwise Stream. No progress option is set, unlike
        // the fullscreen builder. The view is stored in mraidView before load starts, so onDestroy
        // can reach it while loading is still in progress.
        MraidViewAdListener<UnifiedAdCallbackType> viewAdListener = viewNetwork.createListener(
                unifiedAdParams,
                mraidAdParams,
                callback
        );
        (mraidView = new MraidAdView.Builder()
                .setBaseUrl(mraidAdParams.baseUrl)
                .setCacheMode(mraidAdParams.fullLoad ? CacheMode.FullLoad : CacheMode.Stream)
                .setCloseTime(mraidAdParams.closeTime)
                .setListener(viewAdListener)
                .setForceNativeClose(mraidAdParams.forceNativeClose)
                .build(context))
                .load(mraidAdParams.adMarkup);
    }

    @Override
    public final void onDestroy() {
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @Override
    public final void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedAdParams adParams) {
        // Routes the general overload to the typed one; the double cast assumes the params are
        // view params of the generic type.
        onPrepareToShow(activity, (UnifiedAdParamsType) (UnifiedViewAdParams) adParams);
    }

    public final void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedAdParamsType adParams) {
        super.onPrepareToShow(activity, adParams);
        // Null when no markup load ran or after onDestroy, in which case only the base preparation
        // happens; show is given null as its argument.
        if (mraidView != null) {
            mraidView.show(null);
        }
    }
}
