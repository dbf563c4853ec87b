/*
 * Converts an AdType to the uppercase name used by analytics. The five listed types map directly,
 * with Rewarded sent as REWARDED_VIDEO, and any other type throws ox4 instead of returning a
 * fallback.
 */
package com.appodeal.ads.analytics.impl;

import com.appodeal.ads.modules.common.internal.adtype.AdType;

import app.core.ea3;
import app.core.ox4;

public final class AdTypeNamesKt {

    public static final String toAnalyticsName(AdType adType) {
        ea3.ۦۖۤ(adType, "<this>");
        switch (adType) {
            case Banner:
                return "BANNER";
            case Mrec:
                return "MREC";
            case Interstitial:
                return "INTERSTITIAL";
            case Rewarded:
                return "REWARDED_VIDEO";
            case Native:
                return "NATIVE";
            default:
                throw new ox4();
        }
    }
}
