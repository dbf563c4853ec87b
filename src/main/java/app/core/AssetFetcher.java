package app.core;

import kotlin.collections.CollectionsKt;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import kotlin.coroutines.Continuation;

import okio.Okio;

public final class AssetFetcher implements Fetcher {

    public final Uri uri;
    public final ImageOptions2 options;

    public AssetFetcher(Uri uri, ImageOptions2 options) {
        this.uri = uri;
        this.options = options;
    }


    @Override
    public Object fetch(Continuation continuation) {
        try {
            String assetName = CollectionsKt.joinToString((Iterable) CollectionsKt.drop((Iterable) uri.getPathSegments(), 1), "/", "", "", -1, "...", null);
            return new RequestKey(ImageLoaders.create(Okio.buffer(Okio.source(options.getContext().getAssets().open(assetName))), options.getContext(), new NamedValue(assetName)), DrawableSizes.getMimeTypeFromUrl(MimeTypeMap.getSingleton(), assetName), Category.DISK);
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }

    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Factory implements Fetcher.Factory {
        public Fetcher createForUri(Uri data, ImageOptions2 options, Options options2) {
            if (!DrawableSizes.isAssetUri(data)) {
                return null;
            }
            return new AssetFetcher(data, options);
        }

        @Override
        public Fetcher create(Object data, ImageOptions2 options, Options options2) {
            return createForUri((Uri) data, options, options2);
        }
    }
}
