/*
 * Models the two outcomes of an image load: an in-memory Bitmap (BitmapResult) or a file path
 * string (PathResult). LoadImageAsyncCoroutine turns the first into a LocalDrawable and parses the
 * second as a Uri for LocalUri.
 */
package com.appodeal.ads.nativead.downloader;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Bitmap;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageResult {

    public final class BitmapResult implements ImageResult {
        @NotNull
        public final Bitmap bitmap;

        public BitmapResult(@NotNull Bitmap imageBitmap) {
            // Rejects a null bitmap by throwing at construction, so bitmap is never null
            // afterwards.
            Intrinsics.checkNotNullParameter(imageBitmap, "imageBitmap");
            this.bitmap = imageBitmap;
        }
    }

    public final class PathResult implements ImageResult {
        @NotNull
        public final String path;

        public PathResult(@NotNull String imagePath) {
            Intrinsics.checkNotNullParameter(imagePath, "imagePath");
            this.path = imagePath;
        }

        /**
         * PathResult compares by path string alone, so two results for the same path are equal and
         * share a hashCode, while BitmapResult keeps identity equality.
         */
        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PathResult)) {
                return false;
            }
            return Intrinsics.areEqual(this.path, ((PathResult) obj).path);
        }

        @Override
        public final int hashCode() {
            return this.path.hashCode();
        }

        @Override
        @NotNull
        public final String toString() {
            return "Path(imagePath=" + this.path + ")";
        }
    }
}
