/*
 * Passes every key through AppUtils.removeSuffix with "/" before each lookup, insert and removal,
 * so all access goes through the same normalized form. Null keys are answered with false or null
 * instead of reaching ConcurrentHashMap, which rejects null keys.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.database.BookMarkItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map of bookmarks whose keys are stored without a trailing slash.
 */
public class BookmarksMap extends ConcurrentHashMap<String, BookMarkItem> {


    @Override
    public boolean containsKey(@Nullable Object key) {

        if (key == null)
            return false;

        // Calling toString lets non-String keys be normalized the same way.
        return super.containsKey(AppUtils.removeSuffix(key.toString(), "/"));
    }

    @Override
    public void putAll(@NonNull Map<? extends String, ? extends BookMarkItem> m) {

        // Routing each entry through put gives bulk inserts the same key normalization as single
        // inserts.
        for (Map.Entry<? extends String, ? extends BookMarkItem> entry : m.entrySet())
            put(entry.getKey(), entry.getValue());

    }

    @Nullable
    @Override
    public BookMarkItem get(@Nullable Object key) {
        if (key == null)
            return null;

        return super.get(AppUtils.removeSuffix(key.toString(), "/"));
    }

    @Nullable
    @Override
    public BookMarkItem put(String key, BookMarkItem value) {

        // A null key is dropped silently, and the method returns null as if there were no previous
        // value.
        if (key == null)
            return null;

        return super.put(AppUtils.removeSuffix(key, "/"), value);
    }


    @Nullable
    @Override
    public BookMarkItem remove(@Nullable Object key) {
        if (key == null)
            return null;

        return super.remove(AppUtils.removeSuffix(key.toString(), "/"));
    }

    @Override
    public boolean remove(@Nullable Object key, @Nullable Object value) {
        if (key == null)
            return false;

        // The entry is removed only if the normalized key currently maps to the given value.
        return super.remove(AppUtils.removeSuffix(key.toString(), "/"), value);
    }
}
