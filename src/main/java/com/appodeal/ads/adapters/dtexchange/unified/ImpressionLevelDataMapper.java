/*
 * Converts Inneractive impression data into Appodeal's ImpressionLevelData, taking the price, its
 * currency and the demand source. It returns null for null input or when the conversion throws.
 */
package com.appodeal.ads.adapters.dtexchange.unified;

import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.utils.Log;
import com.fyber.inneractive.sdk.external.ImpressionData;

import org.jetbrains.annotations.Nullable;

public final class ImpressionLevelDataMapper {

    @Nullable
    public static ImpressionLevelData toImpressionLevelData(@Nullable ImpressionData impressionData) {
        ImpressionLevelData data = null;
        try {
            if (impressionData != null) {
                // With a pricing value of 0.5, the second argument becomes 500.0 and the third
                // stays 0.5. With no pricing, they are 0.0 and null.
                Double eCpmDollars = impressionData.getPricing() != null ?
                        impressionData.getPricing().getValue() : null;

                data = new ImpressionLevelData(null,
                        (eCpmDollars != null ? eCpmDollars : 0.0) * 1000,
                        eCpmDollars,
                        impressionData.getPricing() != null ? impressionData.getPricing().getCurrency() : null,
                        null,
                        impressionData.getDemandSource(),
                        null,
                        false);
            }
        } catch (Exception e) {
            // The exception is only logged. Because construction is the last step, data is still
            // null and the caller gets null.
            Log.log(e);
        }
        return data;
    }
}
