/*
 * Copies selected SharedPreferences entries into a JSON object builder. It is shaped as a
 * one-argument function that is applied to the builder being filled. invoke reads every stored
 * entry and keeps those whose key passes a check against the prefix given at construction. It then
 * passes each kept key and its stored value to the builder.
 */
package com.appodeal.ads.regulator.shared;

import android.content.SharedPreferences;

import com.appodeal.ads.ext.JsonObjectBuilder;

import app.core.ea3;
import app.core.fy6;
import app.core.kf3;
import app.core.ni6;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class SharedPrefsJsonWriter extends kf3 implements Function1<JsonObjectBuilder, fy6> {

    public final SharedPreferences preferences;
    public final String prefix;

    public SharedPrefsJsonWriter(SharedPreferences preferences, String prefix) {
        super(1);
        this.preferences = preferences;
        this.prefix = prefix;
    }

    @Override
    public final fy6 invoke(JsonObjectBuilder jsonObjectBuilder) {
        JsonObjectBuilder builder = jsonObjectBuilder;
        ea3.ۦۖۤ(builder, "$this$jsonObject");
        Map<String, ?> all = preferences.getAll();
        ea3.ۦۖۧ(all, "sharedPreference.all");
        final String prefix = this.prefix;
        // A LinkedHashMap keeps the order in which the preferences map is iterated, so kept keys
        // reach the builder in that order.
        LinkedHashMap<String, Object> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String it = entry.getKey();
            ea3.ۦۖۧ(it, "it");
            if (ni6.ۦۘ۬(it, prefix, false, 2, null)) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : filtered.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            ea3.ۦۖۧ(key, "key");

            builder.hasValue(key, value);
        }
        return fy6.ۦۖ۫;
    }
}
