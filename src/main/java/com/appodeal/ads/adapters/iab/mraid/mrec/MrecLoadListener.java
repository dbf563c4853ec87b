/*
 * Receives the AdLoader outcome for an MREC request. A successful load continues creative loading
 * on the adapter's delegate, using the params and callback stored at construction. A failure is
 * reported straight to the MREC callback.
 */
package com.appodeal.ads.adapters.iab.mraid.mrec;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;

public final class MrecLoadListener implements AdLoader.Listener {

    @NonNull
    public final MrecAdapter adapter;
    @NonNull
    public final UnifiedMrecParams params;
    @NonNull
    public final UnifiedMrecCallback callback;

    public MrecLoadListener(@NonNull MrecAdapter adapter,
                            @NonNull UnifiedMrecParams params,
                            @NonNull UnifiedMrecCallback callback) {
        this.adapter = adapter;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onLoaded(@NonNull Context context, @NonNull Object loadedAd) {
        // loadedAd must be MraidAdParams; the cast throws otherwise.
        adapter.delegate.loadCreative(context, params, (MraidAdParams) loadedAd, callback);
    }

    @Override
    public void onLoadFailed(@Nullable LoadingError loadingError) {
        // The error is forwarded as given, including null.
        callback.onAdLoadFailed(loadingError);
    }
}
