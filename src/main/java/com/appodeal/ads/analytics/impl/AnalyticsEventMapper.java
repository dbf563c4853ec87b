/*
 * Converts each analytics Event into a flat map of string keys to values for reporting. It first
 * tests the event against its model families (public API calls, app events, mediation waterfalls,
 * ad units, ad impressions, SDK internals), then against each family's concrete subtypes. Every
 * branch builds its own map from shared key names such as "ad_type", "impid" and "result", with ad
 * types translated through AdTypeNamesKt.toAnalyticsName. Ad unit and impression events merge a
 * common base map with subtype-specific extras. An unmatched subtype throws DownloadException, and
 * branches with nothing to report leave the result null, which becomes an empty map at the return.
 */
package com.appodeal.ads.analytics.impl;

import com.appodeal.ads.analytics.models.AdImpressionEvent;
import com.appodeal.ads.analytics.models.AdUnitsEvent;
import com.appodeal.ads.analytics.models.AppEvent;
import com.appodeal.ads.analytics.models.Event;
import com.appodeal.ads.analytics.models.GeneralAdImpressionParams;
import com.appodeal.ads.analytics.models.GeneralAdUnitParams;
import com.appodeal.ads.analytics.models.MediationEvent;
import com.appodeal.ads.analytics.models.PublicApiEvent;
import com.appodeal.ads.analytics.models.SdkInternalEvent;
import com.appodeal.ads.analytics.models.WaterfallResult;

import app.core.CollectionCapacity;
import app.core.DownloadException;
import app.core.EmptyMaps;
import app.core.Preconditions2;
import app.core.Tuples;

import java.util.Map;

import kotlin.Pair;

/**
 * Holds only the one static mapping function and declares no fields, so calls share no state kept
 * by this class.
 */
public final class AnalyticsEventMapper {

    /** Builds the analytics parameter map for an event; events without parameters give an empty map. */
    public static final Map<String, Object> toEventParams(Event event) {
        // Holds the result of whichever branch runs; despite its name it carries the real
        // parameter map, and null stands for "no parameters", resolved at the return.
        Map<String, Object> emptyMap;
        Preconditions2.checkNotNullParameter(event, "<this>");
        if (event instanceof PublicApiEvent) {
            PublicApiEvent publicApiEvent = (PublicApiEvent) event;
            Preconditions2.checkNotNullParameter(publicApiEvent, "<this>");
            // SdkApiInitialized is matched by equality against its singleton instance before any
            // subtype check, and yields null, so an initialization call reports no parameters.
            if (!Preconditions2.areEqual(publicApiEvent, PublicApiEvent.SdkApiInitialized.INSTANCE)) {
                if (publicApiEvent instanceof PublicApiEvent.SdkApiCache) {
                    PublicApiEvent.SdkApiCache sdkApiCache = (PublicApiEvent.SdkApiCache) publicApiEvent;
                    // Each public API branch fills a fresh mutable map and then passes it through
                    // toImmutableMap before storing it as the result.
                    Map params = CollectionCapacity.createMutableMap();
                    params.put("ad_type", AdTypeNamesKt.toAnalyticsName(sdkApiCache.getAdType()));
                    emptyMap = CollectionCapacity.toImmutableMap(params);
                } else if (publicApiEvent instanceof PublicApiEvent.SdkApiCanShow) {
                    PublicApiEvent.SdkApiCanShow sdkApiCanShow = (PublicApiEvent.SdkApiCanShow) publicApiEvent;
                    Map params = CollectionCapacity.createMutableMap();
                    params.put("ad_type", AdTypeNamesKt.toAnalyticsName(sdkApiCanShow.getAdType()));
                    // The result is stored as the code taken from the result object rather than
                    // the object itself; the show branch below does the same.
                    params.put("result", sdkApiCanShow.getResult().getCode());
                    emptyMap = CollectionCapacity.toImmutableMap(params);
                } else if (publicApiEvent instanceof PublicApiEvent.SdkApiHide) {
                    PublicApiEvent.SdkApiHide sdkApiHide = (PublicApiEvent.SdkApiHide) publicApiEvent;
                    Map params = CollectionCapacity.createMutableMap();
                    params.put("ad_type", AdTypeNamesKt.toAnalyticsName(sdkApiHide.getAdType()));
                    emptyMap = CollectionCapacity.toImmutableMap(params);
                } else if (publicApiEvent instanceof PublicApiEvent.SdkApiShow) {
                    PublicApiEvent.SdkApiShow sdkApiShow = (PublicApiEvent.SdkApiShow) publicApiEvent;
                    Map params = CollectionCapacity.createMutableMap();
                    params.put("ad_type", AdTypeNamesKt.toAnalyticsName(sdkApiShow.getAdType()));
                    params.put("result", sdkApiShow.getResult().getCode());
                    emptyMap = CollectionCapacity.toImmutableMap(params);
                } else if (publicApiEvent instanceof PublicApiEvent.SdkApiIsLoaded) {
                    PublicApiEvent.SdkApiIsLoaded sdkApiIsLoaded = (PublicApiEvent.SdkApiIsLoaded) publicApiEvent;
                    Map params = CollectionCapacity.createMutableMap();
                    params.put("ad_type", AdTypeNamesKt.toAnalyticsName(sdkApiIsLoaded.getAdType()));
                    // The result here is a string, not a boolean. Example: an isLoaded query that
                    // returns true gives ad_type plus result "TRUE"; false keeps the "FALSE"
                    // default.
                    String loadedResult = "FALSE";
                    if (sdkApiIsLoaded.isLoaded()) {
                        loadedResult = "TRUE";
                    }
                    params.put("result", loadedResult);
                    emptyMap = CollectionCapacity.toImmutableMap(params);
                } else {
                    // Reached by any PublicApiEvent subtype that none of the checks above covers,
                    // so adding a new subtype needs its own branch here or every such event will
                    // throw.
                    throw new DownloadException();
                }
            } else {
                emptyMap = null;
            }
        } else if (event instanceof AppEvent) {
            // App events carry no parameters at all; the null stored here becomes an empty map at
            // the return.
            emptyMap = null;
        } else if (event instanceof MediationEvent) {
            MediationEvent mediationEvent = (MediationEvent) event;
            Preconditions2.checkNotNullParameter(mediationEvent, "<this>");
            if (mediationEvent instanceof MediationEvent.WaterfallStart) {
                MediationEvent.WaterfallStart waterfallStart = (MediationEvent.WaterfallStart) mediationEvent;
                // A waterfall start reports only identity fields: the ad type name, the impression
                // id and the main id.
                Map params = CollectionCapacity.createMutableMap();
                params.put("ad_type", AdTypeNamesKt.toAnalyticsName(waterfallStart.getAdType()));
                params.put("impid", waterfallStart.getImpressionId());
                params.put("main_id", waterfallStart.getMainId());
                emptyMap = CollectionCapacity.toImmutableMap(params);
            } else if (mediationEvent instanceof MediationEvent.WaterfallFinish) {
                MediationEvent.WaterfallFinish waterfallFinish = (MediationEvent.WaterfallFinish) mediationEvent;
                Map params = CollectionCapacity.createMutableMap();
                params.put("ad_type", AdTypeNamesKt.toAnalyticsName(waterfallFinish.getAdType()));
                params.put("impid", waterfallFinish.getImpressionId());
                params.put("main_id", waterfallFinish.getMainId());
                WaterfallResult result = waterfallFinish.getResult();
                // Only a Loaded result adds ecpm, and the cast re-reads getResult(), so it relies
                // on the getter returning the same Loaded value just tested. Example: Loaded with
                // ecpm 1.5 gives result "TRUE" and ecpm 1.5; NoFill gives result "FALSE" and no
                // ecpm; any other result adds neither key.
                if (result instanceof WaterfallResult.Loaded) {
                    params.put("result", "TRUE");
                    params.put("ecpm", ((WaterfallResult.Loaded) waterfallFinish.getResult()).getEcpm());
                } else if (Preconditions2.areEqual(result, WaterfallResult.NoFill.INSTANCE)) {
                    params.put("result", "FALSE");
                }
                emptyMap = CollectionCapacity.toImmutableMap(params);
            } else if (mediationEvent instanceof MediationEvent.WaterfallCancel) {
                MediationEvent.WaterfallCancel waterfallCancel = (MediationEvent.WaterfallCancel) mediationEvent;
                Map params = CollectionCapacity.createMutableMap();
                params.put("ad_type", AdTypeNamesKt.toAnalyticsName(waterfallCancel.getAdType()));
                params.put("impid", waterfallCancel.getImpressionId());
                params.put("main_id", waterfallCancel.getMainId());
                // Cancel follows the same result rules as finish, so a cancelled waterfall that
                // had already loaded still reports "TRUE" with its ecpm.
                WaterfallResult result = waterfallCancel.getResult();
                if (result instanceof WaterfallResult.Loaded) {
                    params.put("result", "TRUE");
                    params.put("ecpm", ((WaterfallResult.Loaded) waterfallCancel.getResult()).getEcpm());
                } else if (Preconditions2.areEqual(result, WaterfallResult.NoFill.INSTANCE)) {
                    params.put("result", "FALSE");
                }
                emptyMap = CollectionCapacity.toImmutableMap(params);
            } else if (mediationEvent instanceof MediationEvent.WaterfallRoundStart) {
                MediationEvent.WaterfallRoundStart waterfallRoundStart = (MediationEvent.WaterfallRoundStart) mediationEvent;
                Map params = CollectionCapacity.createMutableMap();
                // Round events add waterfall_type, stored as the type's code, on top of the same
                // identity keys the whole-waterfall events use.
                params.put("waterfall_type", waterfallRoundStart.getWaterfallType().getCode());
                params.put("ad_type", AdTypeNamesKt.toAnalyticsName(waterfallRoundStart.getAdType()));
                params.put("impid", waterfallRoundStart.getImpressionId());
                params.put("main_id", waterfallRoundStart.getMainId());
                emptyMap = CollectionCapacity.toImmutableMap(params);
            } else if (mediationEvent instanceof MediationEvent.WaterfallRoundFinish) {
                MediationEvent.WaterfallRoundFinish waterfallRoundFinish = (MediationEvent.WaterfallRoundFinish) mediationEvent;
                Map params = CollectionCapacity.createMutableMap();
                params.put("waterfall_type", waterfallRoundFinish.getWaterfallType().getCode());
                params.put("ad_type", AdTypeNamesKt.toAnalyticsName(waterfallRoundFinish.getAdType()));
                params.put("impid", waterfallRoundFinish.getImpressionId());
                params.put("main_id", waterfallRoundFinish.getMainId());
                // Uses the same three-way result handling as the whole-waterfall finish above:
                // Loaded, NoFill, or no result key at all.
                WaterfallResult result = waterfallRoundFinish.getResult();
                if (result instanceof WaterfallResult.Loaded) {
                    params.put("result", "TRUE");
                    params.put("ecpm", ((WaterfallResult.Loaded) waterfallRoundFinish.getResult()).getEcpm());
                } else if (Preconditions2.areEqual(result, WaterfallResult.NoFill.INSTANCE)) {
                    params.put("result", "FALSE");
                }
                emptyMap = CollectionCapacity.toImmutableMap(params);
            } else {
                // Reached by any MediationEvent subtype not matched above.
                throw new DownloadException();
            }
        } else if (event instanceof AdUnitsEvent) {
            // The array length must equal the six slots filled below, since any unfilled slot
            // would stay null when the array is handed to mapOf.
            Pair[] pairs = new Pair[6];
            AdUnitsEvent adUnitsEvent = (AdUnitsEvent) event;
            Preconditions2.checkNotNullParameter(adUnitsEvent, "<this>");
            GeneralAdUnitParams adUnitParams = adUnitsEvent.getAdUnitParams();
            Preconditions2.checkNotNullParameter(adUnitParams, "<this>");
            pairs[0] = Tuples.to("waterfall_type", adUnitParams.getWaterfallType().getCode());
            pairs[1] = Tuples.to("ad_type", AdTypeNamesKt.toAnalyticsName(adUnitParams.getAdType()));
            pairs[2] = Tuples.to("impid", adUnitParams.getImpressionId());
            pairs[3] = Tuples.to("adunit_name", adUnitParams.getAdUnitName());
            pairs[4] = Tuples.to("ecpm", adUnitParams.getEcpm());
            pairs[5] = Tuples.to("network", adUnitParams.getAdNetwork());
            Map baseParams = EmptyMaps.mapOf(pairs);
            Map extraParams;
            // Start and expired events report only the six base keys.
            if ((adUnitsEvent instanceof AdUnitsEvent.AdUnitStart) || (adUnitsEvent instanceof AdUnitsEvent.AdUnitExpired)) {
                extraParams = EmptyMaps.emptyMap();
            } else if (adUnitsEvent instanceof AdUnitsEvent.AdUnitFinish) {
                // A finished ad unit adds one result key holding the code of its result.
                extraParams = CollectionCapacity.mapOf(Tuples.to("result", ((AdUnitsEvent.AdUnitFinish) adUnitsEvent).getResult().getCode()));
            } else if (adUnitsEvent instanceof AdUnitsEvent.AdUnitRevenue) {
                AdUnitsEvent.AdUnitRevenue adUnitRevenue = (AdUnitsEvent.AdUnitRevenue) adUnitsEvent;
                Pair pair = Tuples.to("revenue", adUnitRevenue.getRevenue());
                AdUnitsEvent.AdUnitRevenue.Precision precision = adUnitRevenue.getPrecision();
                // Revenue adds four keys. A missing precision still produces a "precision" key
                // whose value is null instead of omitting the key; for example, a revenue of 0.02
                // with no precision maps precision to null alongside revenue, currency and
                // demand_source.
                extraParams = EmptyMaps.mapOf(pair, Tuples.to("precision", precision != null ? precision.getCode() : null), Tuples.to("currency", adUnitRevenue.getCurrency()), Tuples.to("demand_source", adUnitRevenue.getDemandSource()));
            } else {
                throw new DownloadException();
            }
            // In every branch above, the base and extra key sets share no names, so this merge
            // simply unions them. An extra key reusing a base name would collide, and which value
            // survives would then depend on EmptyMaps.plus.
            emptyMap = EmptyMaps.plus(baseParams, extraParams);
        } else if (event instanceof AdImpressionEvent) {
            // The impression base also has six pairs, but it includes placement_id and leaves out
            // the waterfall_type used by the ad unit base.
            Pair[] pairs = new Pair[6];
            AdImpressionEvent adImpressionEvent = (AdImpressionEvent) event;
            Preconditions2.checkNotNullParameter(adImpressionEvent, "<this>");
            GeneralAdImpressionParams adImpressionParams = adImpressionEvent.getAdImpressionParams();
            Preconditions2.checkNotNullParameter(adImpressionParams, "<this>");
            pairs[0] = Tuples.to("ad_type", AdTypeNamesKt.toAnalyticsName(adImpressionParams.getAdType()));
            pairs[1] = Tuples.to("impid", adImpressionParams.getImpressionId());
            pairs[2] = Tuples.to("placement_id", adImpressionParams.getPlacementId());
            pairs[3] = Tuples.to("network", adImpressionParams.getAdNetwork());
            pairs[4] = Tuples.to("adunit_name", adImpressionParams.getAdUnitName());
            pairs[5] = Tuples.to("ecpm", adImpressionParams.getEcpm());
            Map baseParams = EmptyMaps.mapOf(pairs);
            Map extraParams;
            // z only shortens the first test. Closed, rewarded, shown, view-render and clicked
            // events all add nothing beyond the base.
            boolean z = adImpressionEvent instanceof AdImpressionEvent.AdClosed;
            if (z || (adImpressionEvent instanceof AdImpressionEvent.AdRewarded) || (adImpressionEvent instanceof AdImpressionEvent.AdShown) || (adImpressionEvent instanceof AdImpressionEvent.AdViewRender) || (adImpressionEvent instanceof AdImpressionEvent.AdClicked)) {
                extraParams = EmptyMaps.emptyMap();
            } else if (adImpressionEvent instanceof AdImpressionEvent.AdShowFailed) {
                AdImpressionEvent.AdShowFailed adShowFailed = (AdImpressionEvent.AdShowFailed) adImpressionEvent;
                // A failed show adds the network error and the SDK error under separate keys next
                // to the base.
                Pair[] failurePairs = new Pair[]{Tuples.to("network_error", adShowFailed.getNetworkError()), Tuples.to("appodeal_sdk_error", adShowFailed.getAppodealSdkError())};
                extraParams = EmptyMaps.mapOf(failurePairs);
            } else {
                // Reached by any AdImpressionEvent subtype not matched above.
                throw new DownloadException();
            }
            emptyMap = EmptyMaps.plus(baseParams, extraParams);
        } else if (event instanceof SdkInternalEvent) {
            SdkInternalEvent sdkInternalEvent = (SdkInternalEvent) event;
            Preconditions2.checkNotNullParameter(sdkInternalEvent, "<this>");
            if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalPostBid) {
                SdkInternalEvent.SdkInternalPostBid sdkInternalPostBid = (SdkInternalEvent.SdkInternalPostBid) sdkInternalEvent;
                String failedResult = "FALSE";
                // Timestamps are read through the SdkInternalEvent reference, so every internal
                // subtype draws them from the same common getters; the result is the string "TRUE"
                // or "FALSE" taken from isRequestSuccessful.
                Pair[] pairs = {Tuples.to("ad_type", AdTypeNamesKt.toAnalyticsName(sdkInternalPostBid.getAdType())), Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()), Tuples.to("result", sdkInternalPostBid.isRequestSuccessful() ? "TRUE" : failedResult)};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalGet) {
                SdkInternalEvent.SdkInternalGet sdkInternalGet = (SdkInternalEvent.SdkInternalGet) sdkInternalEvent;
                String failedResult = "FALSE";
                // The get request builds exactly the same four keys as post-bid, only from its own
                // subtype.
                Pair[] pairs = {Tuples.to("ad_type", AdTypeNamesKt.toAnalyticsName(sdkInternalGet.getAdType())), Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()), Tuples.to("result", sdkInternalGet.isRequestSuccessful() ? "TRUE" : failedResult)};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkRender) {
                SdkInternalEvent.SdkRender sdkRender = (SdkInternalEvent.SdkRender) sdkInternalEvent;
                // Render records only a start timestamp, and its result is a code from getResult()
                // instead of the TRUE/FALSE strings the request events use.
                Pair[] pairs = {Tuples.to("ad_type", AdTypeNamesKt.toAnalyticsName(sdkRender.getAdType())), Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("result", sdkRender.getResult().getCode())};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalInit) {
                SdkInternalEvent.SdkInternalInit sdkInternalInit = (SdkInternalEvent.SdkInternalInit) sdkInternalEvent;
                String failedResult = "FALSE";
                // Init and config events carry no ad type, only the two timestamps and the success
                // string.
                Pair[] pairs = {Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()), Tuples.to("result", sdkInternalInit.isRequestSuccessful() ? "TRUE" : failedResult)};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalConfig) {
                SdkInternalEvent.SdkInternalConfig sdkInternalConfig = (SdkInternalEvent.SdkInternalConfig) sdkInternalEvent;
                String failedResult = "FALSE";
                Pair[] pairs = {Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()), Tuples.to("result", sdkInternalConfig.isRequestSuccessful() ? "TRUE" : failedResult)};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalCmp) {
                // CMP and initialization-finished events report only the two timestamps, with no
                // result key.
                Pair[] pairs = {Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs())};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInitializationFinished) {
                Pair[] pairs = {Tuples.to("timestamp_start", sdkInternalEvent.getTimestampStartMs()), Tuples.to("timestamp_finish", sdkInternalEvent.getTimestampFinishMs())};
                emptyMap = EmptyMaps.mapOf(pairs);
            } else {
                // Reached by any SdkInternalEvent subtype not matched above.
                throw new DownloadException();
            }
        } else {
            // Any Event outside the six families checked above throws here.
            throw new DownloadException();
        }
        // Turns the null left by the SdkApiInitialized and AppEvent branches into an empty map, so
        // those two cases give an empty map instead of null.
        return emptyMap == null ? EmptyMaps.emptyMap() : emptyMap;
    }
}
