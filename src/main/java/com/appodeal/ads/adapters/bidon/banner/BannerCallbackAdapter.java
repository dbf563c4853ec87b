/*
 * Relays Bidon banner listener events to an Appodeal UnifiedBannerCallback, converting auction
 * info, errors and revenue through BidonConverters on the way. Load-success and shown events
 * produce no callback here, while a failed load may emit two calls in a fixed order.
 */
package com.appodeal.ads.adapters.bidon.banner;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.adapters.bidon.ext.BidonConverters;
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.unified.UnifiedBannerCallback;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.banner.BannerListener;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerCallbackAdapter implements BannerListener {

    public final BidonBanner banner;
    public final UnifiedBannerCallback callback;

    public BannerCallbackAdapter(BidonBanner banner, UnifiedBannerCallback callback) {
        this.banner = banner;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(@NotNull Ad ad, @NotNull AuctionInfo auctionInfo) {}

    @Override
    public void onAdLoadFailed(@Nullable AuctionInfo auctionInfo, @NotNull BidonError error) {
        if (auctionInfo != null) {
            callback.onAdditionalInfoLoaded(BidonConverters.convertAuctionInfo(auctionInfo));
        }
        callback.onAdLoadFailed(BidonConverters.convertError(error));
    }

    @Override
    public void onAdClicked(@NotNull Ad ad) {
        callback.onAdClicked();
    }

    @Override
    public void onAdShown(@NotNull Ad ad) {
    }

    @Override
    public void onAdExpired(@NotNull Ad ad) {
        callback.onAdExpired();
    }

    @Override
    public void onRevenuePaid(@NotNull Ad ad, @NotNull AdValue adValue) {
        // Builds impression-level data from both the Ad and its AdValue before handing it on.
        ImpressionLevelData data = BidonConverters.convertRevenue(ad, adValue, true);
        callback.onAdRevenueReceived(data);
    }

    @Override
    public void onAdShowFailed(@NotNull BidonError error) {
        // The Bidon error is passed on only as its string form, inside a callback-originated
        // network show error.
        callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(error.toString(), null, 2, null));
    }
}
