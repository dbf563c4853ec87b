/*
 * Sets the constructor's WebView to visible 50 ms after every finished page load, using
 * postDelayed on that stored view and ignoring the view handed to onPageFinished.
 */
package idm.internet.download.manager;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DelayedShowWebClientAlt extends WebViewClient {
    private final WebView webView;

    public DelayedShowWebClientAlt(WebView view) {
        this.webView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.postDelayed(() -> showView(webView), 50L);
    }

    private static void showView(WebView webView) {
        webView.setVisibility(View.VISIBLE);
    }
}
