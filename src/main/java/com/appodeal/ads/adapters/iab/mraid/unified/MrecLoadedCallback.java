/*
 * Reports a loaded MRAID view to the unified MREC callback, passing only the view; unlike the
 * banner variant, no width goes with it.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedMrecCallback;

import app.core.MraidAdView;

public final class MrecLoadedCallback extends MraidViewAdListener<UnifiedMrecCallback> {

    public MrecLoadedCallback(@NonNull UnifiedMrecCallback callback, @NonNull MraidAdParams adParams) {
        super(callback, adParams);
    }

    @Override
    public final void onLoaded(@NonNull MraidAdView mrecView) {
        callback.onAdLoaded(mrecView);
    }

}
