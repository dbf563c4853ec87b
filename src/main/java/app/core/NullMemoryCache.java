package app.core;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

/**
 * An [MemoryCache] implementation that does not do any caching.
 */
public final class NullMemoryCache implements WeakCache {

    @Override
    public MemoryCache.Value get(MemoryCache.Key key) {
        // Always a miss: set stores nothing, so get never returns a value.
        return null;
    }

    @Override
    public void set(MemoryCache.Key key
            , Bitmap bitmap
            , Map extras, int size) {
        // Do nothing.
    }

    @Override
    public void trimMemory(int level) {
        // Do nothing.
    }
}
