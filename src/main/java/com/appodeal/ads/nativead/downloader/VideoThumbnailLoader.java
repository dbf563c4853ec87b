/*
 * Stores a video in the URL-keyed cache directory and returns its file Uri, with any error
 * returned as a failure value rather than thrown. A cached file that exists and is non-empty is
 * reused as is. A new file is written via CacheFileNames.writeToStream and checked by asking
 * ThumbnailUtils for a thumbnail. A file that fails either step is deleted so a later call tries
 * again.
 */
package com.appodeal.ads.nativead.downloader;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.appodeal.ads.utils.Log;

import app.core.ea3;
import app.core.yn5;
import app.core.zn5;

import java.io.File;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;

public final class VideoThumbnailLoader {
    @NotNull
    public final Context context;

    public VideoThumbnailLoader(@NotNull Context context) {
        ea3.ۦۖۤ(context, "context");
        this.context = context;
    }

    @NotNull
    public final Object loadVideo(@NotNull String url) {
        Object loaded;
        ea3.ۦۖۤ(url, "url");
        try {
            yn5.a companion = yn5.ۦۖۡ;
            Context context = this.context;
            ea3.ۦۖۤ(context, "context");
            ea3.ۦۖۤ(url, "url");
            File file = null;
            try {
                file = new File(CacheFileNames.getDirectory(context), CacheFileNames.getFileName(url));
            } catch (Exception e) {
                Log.log(e);
            }
            if (file != null) {
                // Download only when the cached file is missing or empty
                if (!file.exists() || file.length() == 0) {
                    try {
                        CacheFileNames.writeToStream(new FileOutputStream(file), url);
                        // A null thumbnail means the data could not be decoded as video; the catch
                        // below deletes the partial or invalid file before rethrowing.
                        if (ThumbnailUtils.createVideoThumbnail(file.getPath(), 1) == null) {
                            throw new IllegalStateException("Downloaded file is not a playable video.");
                        }
                    } catch (Throwable t) {
                        file.delete();
                        throw t;
                    }
                }
                loaded = yn5.ۦۖ۬(Uri.fromFile(file));
            } else {
                // Reached only when the cache path could not be built.
                throw new IllegalArgumentException("Required value was null.");
            }
        } catch (Throwable t) {
            yn5.a companion2 = yn5.ۦۖۡ;
            loaded = yn5.ۦۖ۬(zn5.ۦۖ۫(t));
        }
        return loaded;
    }
}
