/*
 * Tears down the preview dialog's WebView when the dialog closes, so its page stops loading and
 * its resources are released. Loading stops and the view is paused and cleared before it is
 * hidden, detached from its children and destroyed last. Any error during teardown is ignored.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class WebViewDismissListener extends DismissListener {

    private final WebView webView;
    private final Archive archive;

    public WebViewDismissListener(Archive archive, WebView webView) {
        this.archive = archive;
        this.webView = webView;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        try {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Throwable e) {
        }
    }
}
