/*
 * Coroutine body that collects the stored IAB preferences for one PrivacyProtocol into a
 * JSONObject. It logs the protocol's key and returns null when the protocol has no iabKey.
 * Otherwise IabPreferencesJsonBuilder copies each iabPreferences entry whose key starts with
 * iabKey. An empty result is turned into null, so callers get either a non-empty object or null.
 * PrivacyPreferences.getIabConsentJson runs it on the IO dispatcher.
 */
package com.appodeal.consent.cache;

import com.appodeal.ads.ext.JsonObjectBuilderKt;
import com.appodeal.consent.logger.ConsentLogger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

@DebugMetadata(c = "com.appodeal.consent.cache.PrivacyPreferences$getIabConsentJson$2", f = "PrivacyPreferences.kt", l = {}, m = "invokeSuspend")
public final class IabConsentJsonFetcher extends SuspendLambda implements Function2 {
    public final PrivacyProtocol consentData;
    public final PrivacyPreferences preferences;

    @Override
    public final Object invoke(Object scope, Object p) {
        return ((IabConsentJsonFetcher) create((CoroutineScope) scope, (Continuation) p)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows any failure carried in by the resumed result before anything is read.
        ResultKt.throwOnFailure(obj);
        ConsentLogger.log("[PrivacyPreferences] - getIabConsent: " + consentData.key, null);
        String iabKey = consentData.iabKey;
        // A protocol without an IAB key has no prefix to filter by, so no JSON is built.
        if (iabKey == null) {
            return null;
        }
        // The builder throws if iabPreferences has not been set, so initIfNeeded has to run first.
        JSONObject json = JsonObjectBuilderKt.jsonObject(new IabPreferencesJsonBuilder(preferences, iabKey));
        // For example, if no stored key starts with the prefix, length() is 0 and the result is
        // null rather than an empty object.
        return json.length() > 0 ? json : null;
    }

    public IabConsentJsonFetcher(PrivacyProtocol consentData, PrivacyPreferences preferences, Continuation continuation) {
        super(2, continuation);
        this.consentData = consentData;
        this.preferences = preferences;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation continuation) {
        return new IabConsentJsonFetcher(consentData, preferences, continuation);
    }
}
