package app.core;

import android.text.TextUtils;

import java.net.URI;
import java.net.URL;

/**
 * Resolves a link found in a page or playlist against the URL it was found at, as a browser does
 * (RFC 3986): absolute links stay as they are, "//host/x" takes the base's scheme, "/x" the base's
 * host, "x" and "../x" the base's directory.
 */
public final class UrlResolver {
    private UrlResolver() {
    }

    public static String resolveUrl(String baseUrl, String relativeUrl) {
        if (TextUtils.isEmpty(relativeUrl)) {
            return baseUrl;
        }
        relativeUrl = relativeUrl.trim();
        if (TextUtils.isEmpty(baseUrl)) {
            return relativeUrl;
        }
        try {
            return new URL(new URL(baseUrl), relativeUrl).toString();
        } catch (Throwable e) {
            try {
                return URI.create(baseUrl).resolve(relativeUrl).toString();
            } catch (Throwable ignored) {
                return relativeUrl;
            }
        }
    }

    public static String resolve(String baseUrl, String relativeUrl) {
        return resolveUrl(baseUrl, relativeUrl);
    }
}
