/*
 * Builder function passed to jsonObject that adds to its receiver each entry of
 * PrivacyPreferences.iabPreferences whose key starts with prefix. It reads the whole preference
 * map, filters it into an ordered map with a case-sensitive prefix test, then passes each kept key
 * and value to builder.hasValue. If iabPreferences was never set, the call throws before reading
 * anything.
 */
package com.appodeal.consent.cache;

import android.content.SharedPreferences;

import com.appodeal.ads.ext.JsonObjectBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IabPreferencesJsonBuilder extends Lambda implements Function1 {
    public final PrivacyPreferences preferences;
    public final String prefix;

    @Override
    public final Object invoke(Object value) {
        JsonObjectBuilder builder = (JsonObjectBuilder) value;
        Intrinsics.checkNotNullParameter(builder, "$this$jsonObject");
        SharedPreferences iabPreferences = preferences.iabPreferences;
        if (iabPreferences == null) {
            // Throws UninitializedPropertyAccessException when initialization has not run, so the
            // assignment after it is not reached.
            Intrinsics.throwUninitializedPropertyAccessException("iabPreferences");
            iabPreferences = null;
        }
        Map<String, ?> all = iabPreferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "iabPreferences.all");
        String str = prefix;
        // Keep only the preferences whose key starts with the prefix
        LinkedHashMap<Object, Object> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry entry : all.entrySet()) {
            String key = (String) entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "it");
            // With ignoreCase false the test is case-sensitive. With prefix "IABTCF_", the key
            // "IABTCF_gdprApplies" is kept and "iabtcf_x" is dropped.
            if (StringsKt.startsWith(key, str, false)) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The second pass writes the kept entries in insertion order, which is the order getAll
        // returned them.
        for (Map.Entry entry2 : linkedHashMap.entrySet()) {
            String key2 = (String) entry2.getKey();
            Object value2 = entry2.getValue();
            Intrinsics.checkNotNullExpressionValue(key2, "key");
            // Each value is passed on as stored, whatever its preference type.
            builder.hasValue(key2, value2);
        }
        return Unit.INSTANCE;
    }

    public IabPreferencesJsonBuilder(PrivacyPreferences preferences, String prefix) {
        super(1);
        this.preferences = preferences;
        this.prefix = prefix;
    }
}
