/*
 * Makes the WebView given at construction visible 50 ms after each page finishes loading, by
 * posting a delayed task on that view; the view passed to the callback is not used.
 */
package idm.internet.download.manager;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DelayedShowWebClient extends WebViewClient {
    private final WebView webView;

    public DelayedShowWebClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.postDelayed(() -> showView(webView), 50L);
    }

    private static void showView(WebView webView) {
        webView.setVisibility(View.VISIBLE);
    }
}
