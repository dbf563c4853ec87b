/*
 * Hides the progress bar and stops the swipe-refresh spinner once a page reports full progress;
 * unlike the ad-block client, it does nothing else.
 */
package idm.internet.download.manager;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProgressWebChromeClient extends WebChromeClient {

    private final MaterialProgressBar progressBar;
    private final SwipeRefreshLayout refreshLayout;

    public ProgressWebChromeClient(MaterialProgressBar progressBar,
                                   SwipeRefreshLayout refreshLayout) {
        this.progressBar = progressBar;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Each UI call is wrapped on its own, so a failure in the first still lets the second run.
        if (newProgress >= 100) {
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                refreshLayout.setRefreshing(false);
            } catch (Throwable ignored) {
            }
        }
    }

}
