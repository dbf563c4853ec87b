/*
 * Loads typefaces from assets under fonts/<name> and caches them by name in a map that is also the
 * lock, so concurrent callers load each font once. A failed load returns null and is not cached,
 * so later calls retry it.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public abstract class FontCache {

    public static final SimpleArrayMap typefaceCache = new SimpleArrayMap();

    public static Typeface getTypeface(Context context, String str) {
        Typeface typeface;
        synchronized (typefaceCache) {
            if (typefaceCache.containsKey(str)) {
                return (Typeface) typefaceCache.get(str);
            }
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", str));
                typefaceCache.put(str, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
