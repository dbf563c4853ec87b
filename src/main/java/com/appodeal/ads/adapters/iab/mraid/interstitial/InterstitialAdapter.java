/*
 * Loads an interstitial from ad markup. loadAd wraps the caller's params and callback in an
 * InterstitialLoadListener, gives the markup and restricted data to an AdLoader, and starts that
 * loader in a coroutine on the shared IAB scope. When loading ends, the listener hands the
 * resulting MraidAdParams to the base adapter's delegate, which builds the creative.
 */
package com.appodeal.ads.adapters.iab.mraid.interstitial;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.adapters.iab.mraid.unified.BaseInterstitialAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.adapters.iab.unified.AdLoaderDelegate;
import com.appodeal.ads.adapters.iab.utils.IabCoroutines;
import com.appodeal.ads.adapters.iab.utils.LoaderCoroutine;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;

import app.core.ScopeLaunchers;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

public final class InterstitialAdapter extends BaseInterstitialAdapter {

    @Override
    public final void loadAd(@NonNull Context context,
                             @NonNull UnifiedAdParams params,
                             @NonNull MraidAdParams adParams,
                             @NonNull UnifiedAdCallback callback,
                             @NonNull String adMarkup) {
        // The casts require interstitial-specific params and callback; any other subtype throws
        // ClassCastException here, before any loading starts.
        InterstitialLoadListener listener = new InterstitialLoadListener(
                this,
                (UnifiedInterstitialParams) params,
                (UnifiedInterstitialCallback) callback
        );
        // The loader takes the raw markup and the restricted data from adParams, and its
        // AdLoaderDelegate is built from the same adParams.
        AdLoader loader = new AdLoader<>(
                context,
                adMarkup,
                adParams.restrictedData,
                AdLoader.DEFAULT_TYPE,
                new AdLoaderDelegate(adParams),
                listener
        );
        // loadAd produces no result of its own; success or failure reaches the caller later
        // through the listener's onLoaded or onLoadFailed.
        Lazy dispatcher = IabCoroutines.dispatcher;
        // run the loader on the shared IAB coroutine scope
        ScopeLaunchers.launch((CoroutineScope) IabCoroutines.scope.getValue(), null, null,
                new LoaderCoroutine(loader, null), 3, null);
    }
}
