package idm.internet.download.manager;

import android.webkit.WebView;

/**
 * Loading a page in a dialog's web view.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * Loads url; with fresh the cache of earlier pages is dropped first, and with clearHistory
     * the back list starts at this page.
     */
    public static void loadUrl(WebView webView, boolean fresh, String url, boolean clearHistory) {
        if (fresh) {
            webView.clearCache(true);
        }
        webView.loadUrl(url);
        if (clearHistory) {
            webView.clearHistory();
        }
    }
}
