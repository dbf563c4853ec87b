/*
 * Turns an ad request and one of its ad units into an AdUnitFinish analytics event. It first
 * classifies the waterfall as precache, main or post-bid. Then it gathers the type, impression id,
 * status, name and eCPM into GeneralAdUnitParams. Finally it maps the unit's RequestResult onto
 * the event's Result enum. The method keeps no state between calls.
 */
package com.appodeal.ads.analytics.helper;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.AdRequestChecks;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.RequestResult;
import com.appodeal.ads.analytics.models.AdUnitsEvent;
import com.appodeal.ads.analytics.models.GeneralAdUnitParams;
import com.appodeal.ads.analytics.models.WaterfallType;
import com.appodeal.ads.modules.common.internal.adtype.AdType;

import app.core.ea3;

import org.jetbrains.annotations.NotNull;

public final class AdUnitFinishFactory {

    @NotNull
    public static AdUnitsEvent.AdUnitFinish createAdUnitFinish(@NotNull AdRequest adRequest, @NotNull AdUnit adUnit) {
        ea3.ۦۖۤ(adRequest, "adRequest");
        ea3.ۦۖۤ(adUnit, "adUnit");
        ea3.ۦۖۤ(adRequest, "adRequest");

        WaterfallType waterfallType;
        // Precache wins over main: a precache unit on a main request is still reported as
        // Precache.
        if (adUnit != null && adUnit.isPrecache()) {
            waterfallType = WaterfallType.Precache.INSTANCE;
        } else if (adRequest.isMain()) {
            waterfallType = WaterfallType.Main.INSTANCE;
        } else {
            // Post-bid depth is the number of parent requests in the chain
            AdRequest parent = adRequest.parentRequest;
            // Depth counts ancestors: a request whose parent has no parent gives PostBid(1), and a
            // grandparent chain gives PostBid(2); a non-main request with no parent gives
            // PostBid(0).
            int depth = 0;
            while (parent != null) {
                parent = parent.parentRequest;
                depth++;
            }
            waterfallType = new WaterfallType.PostBid(depth);
        }

        AdType adType = adRequest.getType();
        String impressionId = AdRequestChecks.requireImpressionId(adType, "adRequest.type", adRequest, "adRequest.impressionId");
        String status = adUnit.getStatus();
        ea3.ۦۖۧ(status, "adUnit.status");
        String adUnitName = adUnit.getAdUnitName();
        // A missing ad unit name is sent as an empty string, so the params never receive null
        // here.
        String name = adUnitName == null ? "" : adUnitName;
        double ecpm = adUnit.getEcpm();
        GeneralAdUnitParams generalParams = new GeneralAdUnitParams(waterfallType, adType, impressionId, status, name, ecpm);

        RequestResult requestResult = adUnit.getRequestResult();
        AdUnitsEvent.AdUnitFinish.Result result;
        // Result codes come from the WhenMappings table indexed by the enum ordinal; a null result
        // becomes -1 and falls to NOFILL.
        switch (requestResult == null ? -1 : WhenMappings.$EnumSwitchMapping$0[requestResult.ordinal()]) {
            case 1:
                result = AdUnitsEvent.AdUnitFinish.Result.SUCCESSFUL;
                break;
            case 3:
                result = AdUnitsEvent.AdUnitFinish.Result.TIMEOUTREACHED;
                break;
            case 4:
                result = AdUnitsEvent.AdUnitFinish.Result.EXCEPTION;
                break;
            case 5:
                result = AdUnitsEvent.AdUnitFinish.Result.UNDEFINEDADAPTER;
                break;
            case 6:
                result = AdUnitsEvent.AdUnitFinish.Result.INCORRECTADUNIT;
                break;
            case 7:
                result = AdUnitsEvent.AdUnitFinish.Result.INVALIDASSETS;
                break;
            case 8:
                result = AdUnitsEvent.AdUnitFinish.Result.UNRECOGNIZED;
                break;
            case 9:
                result = AdUnitsEvent.AdUnitFinish.Result.CANCELED;
                break;
            case 10:
                result = AdUnitsEvent.AdUnitFinish.Result.INCORRECTCREATIVE;
                break;
            // Default also catches code 2, which has no case of its own, and any value the table
            // does not list.
            default:
                result = AdUnitsEvent.AdUnitFinish.Result.NOFILL;
                break;
        }

        return new AdUnitsEvent.AdUnitFinish(generalParams, result);
    }
}
