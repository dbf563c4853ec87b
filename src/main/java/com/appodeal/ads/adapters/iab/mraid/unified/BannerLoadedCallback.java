/*
 * Reports a loaded MRAID banner view to the unified banner callback, together with the width fixed
 * when this listener was built.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedBannerCallback;

import app.core.MraidAdView;

public final class BannerLoadedCallback extends MraidViewAdListener<UnifiedBannerCallback> {

    /**
     * Passed unchanged to onAdLoaded; nothing here checks it against the view's real size.
     */
    public final int width;

    public BannerLoadedCallback(@NonNull UnifiedBannerCallback callback,
                                @NonNull MraidAdParams adParams,
                                int width) {
        super(callback, adParams);
        this.width = width;
    }

    @Override
    public final void onLoaded(@NonNull MraidAdView bannerView) {
        callback.onAdLoaded(bannerView, width);
    }

}
