/*
 * Converts a loaded Meta NativeAd and its media assets into a NativeAdData. Missing texts become
 * empty strings and a missing star rating becomes null.
 */
package com.appodeal.ads.adapters.meta.native_ad;

import com.appodeal.ads.MediaAssets;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import app.core.Preconditions2;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class NativeAdExtensionsKt {

    @NotNull
    public static NativeAdData toNativeAdData(@NotNull NativeAd nativeAd, @NotNull MediaAssets mediaAssets) {
        Preconditions2.checkParameter(nativeAd, "<this>");
        Preconditions2.checkParameter(mediaAssets, "mediaAssets");
        // Objects.toString with a default maps null to "", so an ad with no advertiser name gets
        // an empty title. The title is taken from the advertiser name.
        String title = Objects.toString(nativeAd.getAdvertiserName(), "");
        String body = Objects.toString(nativeAd.getAdBodyText(), "");
        String callToAction = Objects.toString(nativeAd.getAdCallToAction(), "");
        NativeAdBase.Rating adStarRating = nativeAd.getAdStarRating();
        Float rating;
        if (adStarRating == null) {
            rating = null;
        } else {
            // The rating value is narrowed to float; for example, 4.5 becomes 4.5f, while an ad
            // with no rating passes null.
            rating = (float) adStarRating.getValue();
        }
        return new NativeAdData(mediaAssets, nativeAd, title, body, callToAction, rating);
    }
}
