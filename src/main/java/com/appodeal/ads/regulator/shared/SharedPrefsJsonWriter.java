package com.appodeal.ads.regulator.shared;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.content.SharedPreferences;

import com.appodeal.ads.ext.JsonObjectBuilder;


import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Copies SharedPreferences entries whose key passes the startsWith check against prefix into the builder
 * it is invoked on.
 */
public final class SharedPrefsJsonWriter extends Lambda implements Function1<JsonObjectBuilder, Unit> {

    public final SharedPreferences preferences;
    public final String prefix;

    public SharedPrefsJsonWriter(SharedPreferences preferences, String prefix) {
        super(1);
        this.preferences = preferences;
        this.prefix = prefix;
    }

    @Override
    public final Unit invoke(JsonObjectBuilder jsonObjectBuilder) {
        JsonObjectBuilder builder = jsonObjectBuilder;
        Intrinsics.checkNotNullParameter(builder, "$this$jsonObject");
        // The map from getAll must not be modified, so matching entries are collected in a
        // separate map.
        Map<String, ?> all = preferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "sharedPreference.all");
        final String prefix = this.prefix;
        // LinkedHashMap keeps the order in which getAll's entries were iterated.
        LinkedHashMap<String, Object> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String it = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (StringsKt.startsWith(it, prefix, false)) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : filtered.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Intrinsics.checkNotNullExpressionValue(key, "key");

            // When no key matches, nothing is added to the builder.
            builder.hasValue(key, value);
        }
        return Unit.INSTANCE;
    }
}
