package com.appodeal.ads.networking.cache;

import com.appodeal.ads.JsonCache;
import com.appodeal.ads.storage.StorageEngine;
import com.appodeal.ads.utils.Log;

import app.core.ea3;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Behaves like PermanentJsonCache, but takes any StorageEngine rather than a KeyValueStorage.
 */
public final class StorageJsonCache implements JsonCache {

    @NotNull
    public final StorageEngine storage;
    @NotNull
    public final String key;

    public StorageJsonCache(@NotNull String key, @NotNull StorageEngine keyValueStorage) {
        ea3.ۦۖۤ(key, "key");
        ea3.ۦۖۤ(keyValueStorage, "keyValueStorage");

        this.key = key;
        this.storage = keyValueStorage;
    }

    /**
     * Loads the cached data, if available.
     * If nothing is stored, the entry is cleared and null is returned.
     *
     * @return cached data as a {@link JSONObject}, or null if unavailable
     */
    @Nullable
    @Override
    public final JSONObject load() {
        // Any Throwable from storage is logged and load then returns null.
        try {
            Triple<JSONObject, Long, Integer> triple = storage.getJsonWithTimestamp(key);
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

    /**
     * Saves the data to cache with the current timestamp
     */
    @Override
    public final void save(@Nullable JSONObject value) {
        // Integer.MAX_VALUE is stored as ttl, but load here never checks timestamp or ttl, so the
        // entry stays until removed or overwritten.
        storage.saveJsonWithTimestamp(key, value.toString(), System.currentTimeMillis(), Integer.MAX_VALUE);
    }
}
