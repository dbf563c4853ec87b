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

/**
 * Like PermanentJsonCache, but each entry carries its own ttl in milliseconds, taken from the JSON
 * being saved.
 */
public final class ExpiringJsonCache implements JsonCache {

    @NotNull
    public final StorageEngine storage;
    @NotNull
    public final String key;

    public ExpiringJsonCache(@NotNull String key, @NotNull KeyValueStorage keyValueStorage) {
        ea3.ۦۖۤ(key, "key");
        ea3.ۦۖۤ(keyValueStorage, "keyValueStorage");

        this.key = key;
        this.storage = keyValueStorage;
    }

    /**
     * Loads the cached data, if available and not expired.
     * If the ttl (Time-To-Live) has expired, the cache is cleared and null is returned.
     *
     * @return cached data as a {@link JSONObject}, or null if unavailable or expired
     */
    @Nullable
    @Override
    public final JSONObject load() {
        try {
            Triple<JSONObject, Long, Integer> triple = storage.getJsonWithTimestamp(key);
            JSONObject value = triple.ۦۖ۫();
            long creationTime = triple.ۦۖ۬().longValue();
            int ttl = triple.ۦۖۢ().intValue();
            // Expiry needs elapsed time strictly greater than ttl. Saved at 1,000 with ttl
            // 86,400,000, the entry is still returned at 86,401,000 and removed at 86,401,001. A
            // clock set back gives negative elapsed time, which keeps the entry.
            if (value == null || System.currentTimeMillis() - creationTime > ttl) {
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
     * Saves the data to cache with the current timestamp; the ttl is read from "wst", one day by default.
     */
    @Override
    public final void save(@Nullable JSONObject value) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms is used when the saved object has no int "wst".
        storage.saveJsonWithTimestamp(key, value.toString(), System.currentTimeMillis(), value.optInt("wst", 24 * 60 * 60 * 1000));
    }
}
