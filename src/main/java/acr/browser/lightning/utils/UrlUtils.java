package acr.browser.lightning.utils;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Tells apart the addresses the browser treats specially.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * True for a local file address or a "cid:" (a part of a saved page or mail) address.
     */
    public static boolean isFileOrCidUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("file:") || lower.startsWith("cid:");
    }

    /**
     * True for the addresses that are no web page to preview or download: the browser's own
     * pages, local files, and script, data, blob and mail addresses.
     */
    public static boolean isSpecialUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return isFileOrCidUrl(lower) || lower.startsWith("about:") || lower.startsWith("javascript:")
                || lower.startsWith("data:") || lower.startsWith("blob:") || lower.startsWith("content:")
                || lower.startsWith("mailto:") || lower.startsWith("intent:");
    }
}
