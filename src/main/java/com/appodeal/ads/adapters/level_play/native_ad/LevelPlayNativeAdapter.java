/*
 * Loads a LevelPlay native ad and relays its load failures, clicks and impression revenue to the
 * unified native callback through NativeListener. load builds the ad with the listener attached
 * and starts loading in one chain, keeping no reference to it. That is why onDestroy has nothing
 * to release. The listener also sorts LevelPlay error codes into the unified LoadingError
 * categories.
 */
package com.appodeal.ads.adapters.level_play.native_ad;

import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams;
import com.appodeal.ads.adapters.level_play.ext.LevelPlayExt;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedNative;
import com.appodeal.ads.unified.UnifiedNativeCallback;
import com.appodeal.ads.unified.UnifiedNativeParams;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LevelPlayNativeAdapter extends UnifiedNative<LevelPlayAdUnitParams> {
    @Override
    public void load(@NotNull ContextProvider contextProvider,
                     @NotNull UnifiedNativeParams adTypeParams,
                     @NotNull LevelPlayAdUnitParams adUnitParams,
                     @NotNull UnifiedNativeCallback callback) {
        // The built ad is not stored; only the listener's events tie it back to the callback.
        new LevelPlayNativeAd
                .Builder()
                .withListener(new NativeListener(callback))
                .build()
                .loadAd();
    }

    @Override
    public void onDestroy() {
    }

    public static final class NativeListener implements LevelPlayNativeAdListener {

        @NotNull
        public final UnifiedNativeCallback callback;

        public NativeListener(@NotNull UnifiedNativeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded(@Nullable LevelPlayNativeAd ad, @Nullable AdInfo info) {
        }

        @Override
        public void onAdLoadFailed(@Nullable LevelPlayNativeAd ad, @Nullable IronSourceError error) {
            // When no error object is given, both the message and the code are logged as null.
            callback.printError(error != null ? error.getErrorMessage() : null,
                                error != null ? error.getErrorCode() : null);
            // A null error leaves loadingError null, and that null is passed on unchanged.
            LoadingError loadingError = null;
            if (error != null) {
                // Map the LevelPlay error code to a loading error
                switch (error.getErrorCode()) {
                    // Each group of codes maps to one category; for example, code 606 ends as
                    // NoFill and 520 as ConnectionError.
                    case 2:
                    case 611:
                    case 711:
                    case 1010:
                        loadingError = LoadingError.AdapterNotFound;
                        break;
                    case 509:
                    case 606:
                    case 706:
                    case 1058:
                    case 1158:
                        loadingError = LoadingError.NoFill;
                        break;
                    case 520:
                        loadingError = LoadingError.ConnectionError;
                        break;
                    case 607:
                    case 608:
                    case 609:
                    case 707:
                    case 708:
                    case 1006:
                    case 1025:
                    case 1032:
                        loadingError = LoadingError.TimeoutError;
                        break;
                    case 618:
                    case 718:
                        loadingError = LoadingError.ServerError;
                        break;
                    // Any code not listed, such as 0 or a negative value, becomes InternalError.
                    default:
                        loadingError = LoadingError.InternalError;
                        break;
                }
            }
            // The failure is reported whether or not a category was found.
            callback.onAdLoadFailed(loadingError);
        }

        @Override
        public void onAdClicked(@Nullable LevelPlayNativeAd ad, @Nullable AdInfo info) {
            callback.onAdClicked();
        }

        @Override
        public void onAdImpression(@Nullable LevelPlayNativeAd ad, @Nullable AdInfo info) {
            // Revenue is reported on impression; if info is missing, null is sent and toAdRevenue
            // is not called.
            callback.onAdRevenueReceived(info == null ? null : LevelPlayExt.toAdRevenue(info));
        }
    }
}
