/*
 * Handles the visuals of a WebView page load. On page start it may make a bare media page's
 * background transparent, then shows the view 50 ms later. On page finish it hides the progress
 * bar and stops the refresh spinner.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.PinchWebview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class RevealWebViewClient extends WebViewClient {

    private final MaterialProgressBar progressBar;
    private final SwipeRefreshLayout refreshLayout;
    private final PinchWebview webView;
    private final boolean fixBackground;

    public RevealWebViewClient(boolean fixBackground, PinchWebview webView,
                               MaterialProgressBar progressBar,
                               SwipeRefreshLayout refreshLayout) {
        this.fixBackground = fixBackground;
        this.webView = webView;
        this.progressBar = progressBar;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only when fixBackground is false: if the document has img, audio or video but no div,
        // the body background becomes fully transparent.
        if(!fixBackground) {
            DownloadUtils.evaluateJs(view, "(function(){try {if(document) {if(document.querySelector('img, audio, video') !== null && document.querySelector('div') === null) {var body = document.querySelector('body');body.style.backgroundColor = '#00000000';}}} catch(err13){} })();");
        }
        // Posted through the view, so the view is made visible on the UI thread after 50 ms.
        webView.postDelayed(() -> showWebView(webView), 50);
    }

    private static void showWebView(final PinchWebview webView) {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
        // Wrapped apart from the progress-bar call, so a failure there does not skip stopping the
        // spinner.
        try {
            refreshLayout.setRefreshing(false);
        } catch (Throwable ignored) {
        }
    }

}
