/*
 * Fetches an image from a local file by wrapping its path in a source from ImageLoaders. It pairs
 * that source with the MIME type guessed from the file's extension and a disk category. The nested
 * factory creates one fetcher per File.
 */
package app.core;

import android.webkit.MimeTypeMap;

import java.io.File;

import kotlin.coroutines.Continuation;

public final class FileImageFetcher implements Fetcher {

    public final File file;

    public FileImageFetcher(File file) {
        this.file = file;
    }

    @Override
    public Object fetch(Continuation continuation) {
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        return new RequestKey(
                ImageLoaders.create(FilePath.Companion.get$default(FilePath.Companion, file, false, 1, null), null, null, null, 14, null), singleton.getMimeTypeFromExtension(FileNames.getExtension(file)), Category.DISK);
    }

    public static final class Factory implements Fetcher.FetcherFactory {
        public Fetcher create(File file, FetchOptions options, Loader loader) {
            return new FileImageFetcher(file);
        }

        @Override
        public Fetcher create(Object data, FetchOptions options, Loader loader) {
            // The data must be a File, and anything else throws ClassCastException here.
            return create((File) data, options, loader);
        }
    }
}
