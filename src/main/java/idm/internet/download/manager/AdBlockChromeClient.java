/*
 * Runs ad-block cosmetic scripts in a WebView while a page loads, and clears the loading
 * indicators once progress reaches 100. Each progress callback checks whether the StringPair
 * cached in pendingResult was built for the URL now in the view. If not, loadScripts runs on the
 * executor to build the scripts and run them; if so, the cached scripts run at once. Reads and
 * writes of the cache and its URL all lock on lastUrl, so any other code sharing these objects
 * must lock on the same StringBuilder.
 */
package idm.internet.download.manager;

import acr.browser.lightning.utils.AdBlock;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aspsine.multithreaddownload.StringPair;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AdBlockChromeClient extends WebChromeClient{

    private final ExecutorService executor;
    /**
     * Holds a StringPair whose key and value are each passed to evaluateJs as a script; null means
     * nothing is built for the current page yet. If the same reference is given to
     * AdBlockWebViewClient, its onPageStarted clears it, which forces a rebuild here.
     */
    private final AtomicReference pendingResult;
    private final MaterialProgressBar progressBar;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * The URL the cached pendingResult was built for; it is also the monitor that guards both
     * values.
     */
    private final StringBuilder lastUrl;
    /**
     * Ten random characters, made once per instance and handed to buildCosmeticFilters.
     */
    public final String randomKey;
    private final AtomicBoolean adBlockEnabled;
    private final AdBlock adBlock;

    public AdBlockChromeClient(AtomicBoolean adBlockEnabled, final AtomicReference pendingResult,
                              StringBuilder lastUrl,
                              ExecutorService executor, AdBlock adBlock,
                              MaterialProgressBar progressBar,
                               SwipeRefreshLayout refreshLayout) {
        this.randomKey = DownloadUtils.randomString(10);
        this.adBlockEnabled = adBlockEnabled;
        this.pendingResult = pendingResult;
        this.lastUrl = lastUrl;
        this.executor = executor;
        this.adBlock = adBlock;
        this.progressBar = progressBar;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        try {
            if (adBlockEnabled.get()) {
                final String url = view.getUrl();
                final boolean stale;
                synchronized (lastUrl) {
                    // A rebuild is needed when nothing is cached or the cache belongs to another
                    // URL, e.g. lastUrl holds a.com/1 while the view now shows a.com/2.
                    stale = pendingResult.get() == null || !lastUrl.toString().equals(url);
                }
                if (stale) {
                    // Several progress callbacks can queue tasks for the same URL; loadScripts
                    // checks again, so a task that runs after the cache is filled skips the
                    // rebuild.
                    executor.execute(() -> loadScripts(pendingResult, lastUrl, url, adBlock, view));
                } else if (pendingResult.get() != null) {
                    if (!TextUtils.isEmpty(((StringPair) pendingResult.get()).getKey())) {
                        DownloadUtils.evaluateJs(view, ((StringPair) pendingResult.get()).getKey());
                    }
                    if (!TextUtils.isEmpty(((StringPair) pendingResult.get()).getValue())) {
                        DownloadUtils.evaluateJs(view, ((StringPair) pendingResult.get()).getValue());
                    }
                }
            }
        }catch (Throwable ignored) {
        }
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

    public final void loadScripts(final AtomicReference pendingResult, StringBuilder lastUrl,
                             String url, final AdBlock adBlock, final WebView view) {
        try {
            boolean stale;
            synchronized (lastUrl) {
                // Checked again because an earlier queued task may already have cached scripts for
                // this URL.
                stale = pendingResult.get() == null || !lastUrl.toString().equals(url);
            }
            if(stale) {
                // Built outside the lock, so onProgressChanged's check is not held up by this
                // work.
                Object result = DownloadUtils.buildCosmeticFilters(adBlock, url, 0, randomKey);
                // Result and URL are set in one locked block, so a reader never pairs a new result
                // with the old URL.
                synchronized (lastUrl) {
                    pendingResult.set(result);
                    lastUrl.setLength(0);
                    lastUrl.append(url);
                }
            }
            // Runs the scripts whether they were just built or already cached; an empty key or
            // value is skipped.
            if(pendingResult.get() != null) {
                if (!TextUtils.isEmpty(((StringPair) pendingResult.get()).getKey())) {
                    DownloadUtils.evaluateJs(view, ((StringPair) pendingResult.get()).getKey());
                }
                if (!TextUtils.isEmpty(((StringPair) pendingResult.get()).getValue())) {
                    DownloadUtils.evaluateJs(view, ((StringPair) pendingResult.get()).getValue());
                }
            }
        }catch (Throwable ignored) {
        }
    }
}
