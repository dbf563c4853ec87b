/*
 * Connects the generic AdLoader result back to the interstitial pipeline. It keeps the adapter,
 * params and callback captured when loadAd started. onLoaded asks the adapter's delegate to load
 * the creative, and onLoadFailed forwards the error, which may be null, to the callback unchanged.
 */
package com.appodeal.ads.adapters.iab.mraid.interstitial;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;

public final class InterstitialLoadListener implements AdLoader.Listener {

    @NonNull
    public final InterstitialAdapter adapter;
    @NonNull
    public final UnifiedInterstitialParams params;
    @NonNull
    public final UnifiedInterstitialCallback callback;

    public InterstitialLoadListener(@NonNull InterstitialAdapter adapter,
                                    @NonNull UnifiedInterstitialParams params,
                                    @NonNull UnifiedInterstitialCallback callback) {
        this.adapter = adapter;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onLoaded(@NonNull Context context, @NonNull Object loadedAd) {
        // A loadedAd that is not MraidAdParams throws ClassCastException here, so the AdLoader
        // paired with this listener has to deliver MraidAdParams.
        adapter.delegate.loadCreative(context, params, (MraidAdParams) loadedAd, callback);
    }

    @Override
    public void onLoadFailed(@Nullable LoadingError loadingError) {
        callback.onAdLoadFailed(loadingError);
    }
}
