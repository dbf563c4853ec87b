/*
 * Uses an OkHttp URL's full string form as the cache key and ignores the image options.
 */
package app.core;

import okhttp3.HttpUrl;

public final class UrlStringConverter implements CacheKeyer {

    public String convert(HttpUrl value, ImageOptions options) {
        return value.toString();
    }

    @Override
    public Object key(Object value, ImageOptions options) {
        // The cast throws ClassCastException for any value that is not an HttpUrl.
        return convert((HttpUrl) value, options);
    }
}
