/*
 * Keeps one JSON object under a fixed key in a key-value storage with no expiry. save writes the
 * object with the current time and a ttl of Integer.MAX_VALUE. load returns the object, or removes
 * the key and returns null when the storage yields none. load logs any Throwable and returns null
 * instead of throwing.
 */
package com.appodeal.ads.networking.cache;

import com.appodeal.ads.JsonCache;
import com.appodeal.ads.storage.KeyValueStorage;
import com.appodeal.ads.storage.StorageEngine;
import com.appodeal.ads.utils.Log;

import app.core.ea3;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PermanentJsonCache implements JsonCache {

    @NotNull
    public final StorageEngine storage;
    @NotNull
    public final String key;

    public PermanentJsonCache(@NotNull String key, @NotNull KeyValueStorage keyValueStorage) {
        ea3.ۦۖۤ(key, "key");
        ea3.ۦۖۤ(keyValueStorage, "keyValueStorage");

        this.key = key;
        this.storage = keyValueStorage;
    }

    @Nullable
    @Override
    public final JSONObject load() {
        try {
            Triple<JSONObject, Long, Integer> triple = storage.getJsonWithTimestamp(key);
            // Only the first element of the triple is used, so the stored timestamp and ttl never
            // make an entry expire here.
            JSONObject value = triple.ۦۖ۫();
            if (value == null) {
                storage.removeJson(key);
                return null;
            }
            return value;
        } catch (Throwable t) {
            Log.log(t);
        }
        return null;
    }

    @Override
    public final void save(@Nullable JSONObject value) {
        storage.saveJsonWithTimestamp(key, value.toString(), System.currentTimeMillis(), Integer.MAX_VALUE);
    }
}
