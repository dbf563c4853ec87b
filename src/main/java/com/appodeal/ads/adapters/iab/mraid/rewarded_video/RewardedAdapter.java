/*
 * Loads a rewarded ad from ad markup. A RewardedLoadListener is built from the caller's rewarded
 * params and callback, and an AdLoader is set up with the markup and restricted data. That loader
 * runs inside a LoaderCoroutine on the shared IAB scope. When the loader finishes, the listener
 * either forwards the loaded MraidAdParams to the adapter's delegate or reports the failure.
 */
package com.appodeal.ads.adapters.iab.mraid.rewarded_video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidRewarded;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.adapters.iab.unified.AdLoaderDelegate;
import com.appodeal.ads.adapters.iab.utils.IabCoroutines;
import com.appodeal.ads.adapters.iab.utils.LoaderCoroutine;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;

import app.core.ScopeLaunchers;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

public final class RewardedAdapter extends MraidRewarded {

    @Override
    public final void loadAd(@NonNull Context context,
                             @NonNull UnifiedAdParams params,
                             @NonNull MraidAdParams adParams,
                             @NonNull UnifiedAdCallback callback,
                             @NonNull String adMarkup) {
        // The params and callback must be the rewarded subtypes, or these casts throw
        // ClassCastException.
        RewardedLoadListener listener = new RewardedLoadListener(
                this,
                (UnifiedRewardedParams) params,
                (UnifiedRewardedCallback) callback
        );
        // The same adParams supplies both the restricted data for the loader and the state of its
        // AdLoaderDelegate.
        AdLoader loader = new AdLoader<>(
                context,
                adMarkup,
                adParams.restrictedData,
                AdLoader.DEFAULT_TYPE,
                new AdLoaderDelegate(adParams),
                listener
        );
        // The caller learns the result only through RewardedLoadListener once the coroutine runs
        // the loader.
        Lazy dispatcher = IabCoroutines.dispatcher;
        // run the loader on the shared IAB coroutine scope
        ScopeLaunchers.launch((CoroutineScope) IabCoroutines.scope.getValue(), null, null,
                new LoaderCoroutine(loader, null), 3, null);
    }
}
