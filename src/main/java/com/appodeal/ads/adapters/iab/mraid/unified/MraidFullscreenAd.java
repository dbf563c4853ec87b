/*
 * Loads and shows a fullscreen MRAID ad for a network object that supplies the listener, the ad
 * type and payload-based loading. load checks the ad-unit params. Valid markup goes through loadAd
 * to loadMraidAd, which asks the network for a listener and builds a MraidFullscreenController
 * that starts loading the markup. Otherwise a non-blank payload is handed to the network's
 * loadWithPayload, and anything else fails as IncorrectAdunit. The controller is kept in
 * mraidController so that show can pass it to MraidActivity and onDestroy can release it; show
 * therefore relies on an earlier markup load.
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
import com.appodeal.ads.unified.UnifiedFullscreenAd;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;
import com.explorestack.iab.mraid.MraidActivity;

import app.core.CacheMode;
import app.core.MraidFullscreenController;

public final class MraidFullscreenAd<UnifiedAdParamsType extends UnifiedFullscreenAdParams, UnifiedAdCallbackType extends UnifiedFullscreenAdCallback, NetworkRequestParams extends AdUnitParams> extends UnifiedFullscreenAd implements MraidLoader {

    /**
     * Assigned only in loadMraidAd, then read by show and released by onDestroy; onDestroy keeps
     * the reference after destroying it.
     */
    @Nullable
    public MraidFullscreenController mraidController;

    @NonNull
    public final MraidFullscreenNetwork<UnifiedAdParamsType, UnifiedAdCallbackType> network;

    public MraidFullscreenAd(@NonNull MraidFullscreenNetwork<UnifiedAdParamsType, UnifiedAdCallbackType> network) {
        this.network = network;
    }

    @Override
    public final void load(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedAdParams adParams,
            @NonNull AdUnitParams adUnitParams,
            @NonNull UnifiedAdCallback callback
    ) {
        // The casts assume fullscreen params, a fullscreen callback and MraidAdParams as the
        // ad-unit params; any other type throws ClassCastException before loading starts.
        UnifiedFullscreenAdParams unifiedAdParams = (UnifiedFullscreenAdParams) adParams;
        UnifiedAdCallback unifiedAdCallback = (UnifiedFullscreenAdCallback) callback;
        MraidAdParams mraidAdParams = (MraidAdParams) adUnitParams;
        Context context = contextProvider.getApplicationContext();
        // Markup takes priority, so the payload is ignored when both are set. A null params
        // object, or invalid markup with an empty or whitespace-only payload such as "  ", falls
        // through to IncorrectAdunit.
        if (mraidAdParams != null) {
            if (MarkupUtils.isValid(mraidAdParams.adMarkup)) {
                loadAd(context, unifiedAdParams, mraidAdParams, unifiedAdCallback);
                return;
            }
            if (!TextUtils.isEmpty(mraidAdParams.payload) && TextUtils.getTrimmedLength(mraidAdParams.payload) > 0) {
                loadWithPayload(context, unifiedAdParams, mraidAdParams, unifiedAdCallback, mraidAdParams.payload);
                return;
            }
        }
        unifiedAdCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
    }

    @Override
    public final void loadAd(
            @NonNull Context context,
            @NonNull UnifiedAdParams unifiedAdParams,
            @NonNull MraidAdParams mraidAdParams,
            @NonNull UnifiedAdCallback callback
    ) {
        // Unchecked casts narrow the general types to the generic ones the network expects, so the
        // caller must pass matching types.
        loadMraidAd(
                context,
                (UnifiedAdParamsType) unifiedAdParams,
                mraidAdParams,
                (UnifiedAdCallbackType) callback
        );
    }

    public final void loadMraidAd(
            @NonNull Context context,
            @NonNull UnifiedAdParamsType unifiedAdParams,
            @NonNull MraidAdParams mraidAdParams,
            @NonNull UnifiedAdCallbackType callback
    ) {
        // Checked again because this public method can be reached without going through load.
        if (!MarkupUtils.isValid(mraidAdParams.adMarkup)) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            return;
        }

        // The network builds the listener from the same params and callback, and the controller
        // reports its events to that listener. fullLoad selects CacheMode.FullLoad, otherwise
        // Stream. The controller is stored in mraidController before load is called on it.
        FullscreenAdListener<UnifiedAdCallbackType> fullscreenAdListener = network.createAd(
                context,
                unifiedAdParams,
                mraidAdParams,
                callback
        );

        (mraidController = MraidFullscreenController.newBuilder()
                .setBaseUrl(mraidAdParams.baseUrl)
                .setCacheMode(mraidAdParams.fullLoad ? CacheMode.FullLoad : CacheMode.Stream)
                .setCloseTime(mraidAdParams.closeTime)
                .setListener(fullscreenAdListener)
                .setShowProgress(mraidAdParams.showProgress)
                .setForceNativeClose(mraidAdParams.forceNativeClose)
                .build(context))
                .load(mraidAdParams.adMarkup);
    }

    /**
     * The cast always holds, since MraidFullscreenNetwork extends MraidLoadableAd.
     */
    @Override
    public final void loadWithPayload(@NonNull Context context, @NonNull UnifiedAdParams unifiedAdParams, @NonNull MraidAdParams mraidAdParams, @NonNull UnifiedAdCallback callback, @NonNull String payload) {
        ((MraidLoadableAd) network).loadWithPayload(
                context,
                (UnifiedFullscreenAdParams) unifiedAdParams,
                mraidAdParams,
                (UnifiedFullscreenAdCallback) callback,
                payload);
    }

    @Override
    public final void onDestroy() {
        // Guards against a destroy that comes before any markup load.
        if (mraidController != null) {
            mraidController.destroy();
        }
    }

    @Override
    public final void show(@NonNull Activity activity, @NonNull UnifiedFullscreenAdCallback callback) {
        // Passes the stored controller and the network's ad type to MraidActivity; the callback
        // argument is not used here.
        MraidActivity.ۦۖۧ(
                activity,
                mraidController,
                network.getAdType()
        );
    }
}
