/*
 * Static factories for Account sources. One builds a path-based source, with a bitmask variant
 * that fills in defaults, and two wrap a byte source in a file-cache source under the context's
 * cache directory.
 */
package app.core;

import android.content.Context;

import java.io.Closeable;

public abstract class ImageLoaders {
    // Bits of mask select defaults for the optional arguments.
    public static Account create(FilePath path, FileStore fileStore, String key, Closeable closeable, int mask, Object marker) {
        // Mask 14 applies all three defaults: FileStore.SYSTEM, a null key and a null closeable.
        // Mask 0 keeps every passed value, and bit 1 and marker have no effect.
        if ((mask & 2) != 0) {
            fileStore = FileStore.SYSTEM;
        }
        if ((mask & 4) != 0) {
            key = null;
        }
        if ((mask & 8) != 0) {
            closeable = null;
        }
        return createAccount(path, fileStore, key, closeable);
    }

    public static final Account create(ByteSource source, Context context) {
        // Passes a null holder, the same as the three-argument overload with the holder left out.
        return new FileCacheSource(source, DrawableSizes.getCacheDir(context), null);
    }

    public static final Account create(ByteSource source, Context context, Account.Holder holder) {
        return new FileCacheSource(source, DrawableSizes.getCacheDir(context), holder);
    }

    public static final Account createAccount(FilePath path, FileStore fileStore, String key, Closeable closeable) {
        return new PathSource(path, fileStore, key, closeable, null);
    }
}
