/*
 * Fits MRAID banners into the space the placement allows. Both creative entry points lead into
 * loadBanner. loadBanner loads the creative at its own size when it fits, otherwise tries a copy
 * scaled to height 50, and fails with IncorrectAdunit when neither fits. The two markup entry
 * points apply the same two-way size test, but they pass the original adParams to
 * viewNetwork.loadWithPayload unchanged.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.RestrictedData;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.appodeal.ads.unified.UnifiedViewAdParams;

public final class BannerSizeAdapter extends MraidViewAd {

    public BannerSizeAdapter(@NonNull MraidViewAdLoader adLoader) {
        super(adLoader);
    }

    /**
     * Both creative overrides cast to banner types and share loadBanner, so neither entry point
     * can reach super.loadViewCreative without the size check.
     */
    @Override
    public final void loadCreative(@NonNull Context context,
                                   @NonNull UnifiedAdParams params,
                                   @NonNull MraidAdParams adParams,
                                   @NonNull UnifiedAdCallback callback) {
        loadBanner(context, (UnifiedBannerParams) params, adParams, (UnifiedBannerCallback) callback);
    }

    @Override
    public final void loadViewCreative(@NonNull Context context,
                                       @NonNull UnifiedViewAdParams params,
                                       @NonNull MraidAdParams adParams,
                                       @NonNull UnifiedViewAdCallback callback) {
        loadBanner(context, (UnifiedBannerParams) params, adParams, (UnifiedBannerCallback) callback);
    }

    public final void loadBanner(@NonNull Context context,
                                 @NonNull UnifiedBannerParams params,
                                 @NonNull MraidAdParams adParams,
                                 @NonNull UnifiedBannerCallback callback) {
        int width = adParams.width;
        int height = adParams.height;
        // First case: both declared dimensions are within the limits the params report for this
        // context, so the creative loads at its own size.
        if (width <= params.getMaxWidth(context) && height <= params.getMaxHeight(context)) {
            super.loadViewCreative(context, params, adParams, callback);
        } else {
            // scale to a height of 50, keeping the aspect ratio
            int scaledWidth = width * 50 / height;
            // Integer division truncates. A 728x90 creative gives 728*50/90 = 404, so with a max
            // width of 412 and a max height of at least 50 it loads as 404x50. With a max width of
            // 320 it falls through to IncorrectAdunit.
            if (scaledWidth <= params.getMaxWidth(context) && 50 <= params.getMaxHeight(context)) {
                // MraidAdParams is rebuilt value by value because only width and height change. A
                // value added to MraidAdParams is carried over only if it is also added to this
                // constructor call.
                RestrictedData restrictedData = adParams.restrictedData;
                String packageName = adParams.packageName;
                String adId = adParams.adId;
                String creative = adParams.creative;
                String creativeUrl = adParams.creativeUrl;
                String baseUrl = adParams.baseUrl;
                long clickTimeout = adParams.clickTimeout;
                boolean useNativeClose = adParams.useNativeClose;
                boolean preload = adParams.preload;
                int closeTime = adParams.closeTime;
                super.loadViewCreative(context, params,
                        new MraidAdParams(restrictedData, packageName, adId, creative, creativeUrl, baseUrl,
                                clickTimeout, useNativeClose, preload, scaledWidth, 50, closeTime),
                        callback);
            } else {
                // The failure goes through the callback, and nothing is loaded in this branch.
                callback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            }
        }
    }

    @Override
    public final void loadAdMarkup(@NonNull Context context,
                                   @NonNull UnifiedAdParams params,
                                   @NonNull MraidAdParams adParams,
                                   @NonNull UnifiedAdCallback callback,
                                   @NonNull String adMarkup) {
        UnifiedBannerParams bannerParams = (UnifiedBannerParams) params;
        UnifiedAdCallback bannerCallback = (UnifiedBannerCallback) callback;

        int width = adParams.width;
        int height = adParams.height;
        // && binds tighter than ||, so this reads: fits as declared, or fits once scaled to height
        // 50. Unlike loadBanner, the scaled size is only tested here; adParams keeps its original
        // width and height.
        if (width <= bannerParams.getMaxWidth(context) && height <= bannerParams.getMaxHeight(context)
                || width * 50 / height <= bannerParams.getMaxWidth(context)
                && 50 <= bannerParams.getMaxHeight(context)) {
            viewNetwork.loadWithPayload(context, bannerParams, adParams, bannerCallback, adMarkup);
        } else {
            bannerCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
        }
    }

    @Override
    public final void loadViewAdMarkup(@NonNull Context context,
                                       @NonNull UnifiedViewAdParams params,
                                       @NonNull MraidAdParams adParams,
                                       @NonNull UnifiedViewAdCallback callback,
                                       @NonNull String adMarkup) {
        UnifiedBannerParams bannerParams = (UnifiedBannerParams) params;
        UnifiedAdCallback bannerCallback = (UnifiedBannerCallback) callback;

        int width = adParams.width;
        int height = adParams.height;
        // This is the same test as in loadAdMarkup, so a change to the size rule has to be made in
        // loadBanner and in both markup methods together.
        if (width <= bannerParams.getMaxWidth(context) && height <= bannerParams.getMaxHeight(context)
                || width * 50 / height <= bannerParams.getMaxWidth(context)
                && 50 <= bannerParams.getMaxHeight(context)) {
            viewNetwork.loadWithPayload(context, bannerParams, adParams, bannerCallback, adMarkup);
        } else {
            bannerCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
        }
    }
}
