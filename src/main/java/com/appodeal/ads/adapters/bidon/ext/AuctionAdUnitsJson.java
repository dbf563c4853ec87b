/*
 * Fills a JSON array builder from one AuctionInfo, acting as a one-argument Kotlin function. Bid
 * ad units are converted first and no-bid ad units second. Each entry becomes a JSON object
 * through AdUnitJsonBuilder, and each list is handed to putValues in that order.
 */
package com.appodeal.ads.adapters.bidon.ext;

import com.appodeal.ads.ext.JsonArrayBuilder;
import com.appodeal.ads.ext.JsonObjectBuilderKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.bidon.sdk.ads.AdUnitInfo;
import org.bidon.sdk.ads.AuctionInfo;
import org.json.JSONObject;

public final class AuctionAdUnitsJson extends Lambda<Unit> implements Function1<JsonArrayBuilder, Unit> {

    public final AuctionInfo auctionInfo;

    public AuctionAdUnitsJson(AuctionInfo auctionInfo) {
        // Arity 1 matches the single JsonArrayBuilder argument of invoke.
        super(1);
        this.auctionInfo = auctionInfo;
    }

    @Override
    public Unit invoke(JsonArrayBuilder builder) {
        List<JSONObject> results = null;
        List<AdUnitInfo> adUnits = auctionInfo.getAdUnits();
        List<JSONObject> resultsInvoked;
        if (adUnits != null) {
            // Capacity uses the list's size, falling back to 10 only for an iterable that is not a
            // collection.
            resultsInvoked = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adUnits, 10));
            for (AdUnitInfo info : adUnits) {
                resultsInvoked.add(JsonObjectBuilderKt.jsonObject(new AdUnitJsonBuilder(info)));
            }
        } else {
            resultsInvoked = null;
        }
        // A null ad-unit list is still passed on, as null.
        builder.putValues(resultsInvoked);

        List<AdUnitInfo> adUnits2 = auctionInfo.getNoBids();
        if (adUnits2 != null) {
            results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adUnits2, 10));
            for (AdUnitInfo info : adUnits2) {
                results.add(JsonObjectBuilderKt.jsonObject(new AdUnitJsonBuilder(info)));
            }
        }
        builder.putValues(results);
        return Unit.INSTANCE;
    }
}
