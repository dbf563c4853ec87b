/*
 * Carries the rewarded params and callback from loadAd to the moment the AdLoader finishes. On
 * success, it casts the loaded object to MraidAdParams and continues on the adapter's delegate. On
 * failure, it passes the error on to the rewarded callback unchanged.
 */
package com.appodeal.ads.adapters.iab.mraid.rewarded_video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;

public final class RewardedLoadListener implements AdLoader.Listener {

    @NonNull
    public final RewardedAdapter adapter;
    @NonNull
    public final UnifiedRewardedParams params;
    @NonNull
    public final UnifiedRewardedCallback callback;

    public RewardedLoadListener(@NonNull RewardedAdapter adapter,
                                @NonNull UnifiedRewardedParams params,
                                @NonNull UnifiedRewardedCallback callback) {
        this.adapter = adapter;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onLoaded(@NonNull Context context, @NonNull Object loadedAd) {
        // The delegate receives the stored params and callback together with the newly loaded
        // MraidAdParams, replacing the adParams used to start the load.
        adapter.delegate.loadCreative(context, params, (MraidAdParams) loadedAd, callback);
    }

    @Override
    public void onLoadFailed(@Nullable LoadingError loadingError) {
        // A null loadingError is forwarded as is.
        callback.onAdLoadFailed(loadingError);
    }
}
