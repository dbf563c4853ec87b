/*
 * Converts a nullable AdBid into ImpressionLevelData, or returns null when the bid is absent or
 * building the data throws.
 */
package com.appodeal.ads.adapters.bigo_ads.unified;

import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.utils.Log;

import org.jetbrains.annotations.Nullable;

import sg.bigo.ads.api.AdBid;

public final class BigoImpressionLevels {

    @Nullable
    public static final ImpressionLevelData toImpressionLevelData(@Nullable AdBid adBid) {
        ImpressionLevelData impressionLevelData = null;
        if (adBid != null) {
            try {
                // The bid price is passed twice, once as-is and once divided by a thousand: a
                // price of 2.5 yields 2.5 and 0.0025. Every other argument is a fixed constant or
                // null, whatever the bid holds.
                impressionLevelData =
                        new ImpressionLevelData(
                                null,
                                adBid.getPrice(),
                                adBid.getPrice() / 1000.0,
                                null,
                                null,
                                null,
                                null,
                                false,
                                249,
                                null);
            } catch (Exception e) {
                // The exception is logged and swallowed, so callers get null just as for a missing
                // bid.
                Log.log(e);
            }
        }
        return impressionLevelData;
    }
}
