package acr.browser.lightning.view;

import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.bottomsheets.PopupBottomSheet;
import acr.browser.lightning.controller.UIController;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.ProxyUtils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AdBlockResult;
import app.core.AppUtils;
import app.core.JsonHelper;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One browser tab: its web view, the download listener that hands the page's downloads to the
 * app, ad blocking of the page's requests and the pop-up windows the page asks for.
 */
public class LightningView {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mId = sNextId.getAndIncrement();
    private final BrowserActivity mActivity;
    private final EWebView mWebView;
    private final boolean mIncognito;
    private final IDMDownloadListener mDownloadListener;
    private final JSInterface mJsInterface = new JSInterface();
    private final Map<String, String> mRequestHeaders = new HashMap<>();
    private final Map<String, Message> mCreateWindowMessages = new ConcurrentHashMap<>();
    /** What ad blocking found for the page's requests and downloads, newest last. */
    private final List<AdBlockResult> mResources = new CopyOnWriteArrayList<>();
    public final AdBlock mAdBlock;
    private DownloadInfo mDownloadInfo;
    private volatile String mPageUrl;
    private String mTitle;
    private int mProgress = 100;

    @SuppressLint("SetJavaScriptEnabled")
    public LightningView(BrowserActivity activity, boolean incognito, AdBlock adBlock, ProxyUtils proxyUtils) {
        mActivity = activity;
        mIncognito = incognito;
        mAdBlock = adBlock;
        mWebView = new EWebView(activity).setIncognito(incognito);
        mWebView.setLightningView(this, proxyUtils);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(!AppUtils.getPreferences(activity).isJavascriptDisabled(false));
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(AppUtils.getPreferences(activity).isShowingImages());
        settings.setTextZoom(AppUtils.getPreferences(activity).getTextZoom());
        if (incognito) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.addJavascriptInterface(mJsInterface, "JSInterface");
        mWebView.setWebViewClient(new TabWebViewClient());
        mWebView.setWebChromeClient(new TabChromeClient());
        mDownloadListener = new IDMDownloadListener(activity, this);
        mWebView.setDownloadListener(mDownloadListener);
    }

    public int getId() {
        return mId;
    }

    public BrowserActivity getAppActivity() {
        return mActivity;
    }

    /**
     * The screen that opens and closes the tabs.
     */
    public BrowserActivity getBrowserPresenter() {
        return mActivity;
    }

    public UIController getUIController() {
        return mActivity;
    }

    public EWebView getWebView() {
        return mWebView;
    }

    public IDMDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public JSInterface getJsInterface() {
        return mJsInterface;
    }

    public boolean isIncognito() {
        return mIncognito;
    }

    /**
     * The download this tab was opened for (to find its link again), or null.
     */
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
    }

    /**
     * The headers every page load of this tab sends.
     */
    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    /**
     * The page a link of this tab was found on, sent as the referrer of its download.
     */
    public String getReferer(String url) {
        return mWebView.getCurrentUrlForReferer();
    }

    /**
     * The headers a download of the url needs to be served like the page's own request: the tab's
     * headers and the cookies the tab holds for the url.
     */
    public Map<String, String> getAdditionalHeaders(String url) {
        Map<String, String> headers = new HashMap<>(mRequestHeaders);
        try {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                headers.put("Cookie", cookies);
            }
        } catch (Throwable ignored) {
        }
        return headers;
    }

    /**
     * Keeps what ad blocking found for a download the user confirmed with the page's other
     * requests.
     */
    public void restoreResourceListFromLastAfterDownloadConfirm(AdBlockResult result) {
        if (result != null) {
            mResources.add(result);
        }
    }

    /**
     * What ad blocking found for the requests of the page since it started loading.
     */
    public List<AdBlockResult> getResourceList() {
        return Collections.unmodifiableList(mResources);
    }

    /**
     * Takes the pop-up request the page is waiting on out of the tab.
     */
    public Message consumeOnCreateWindowMessage(String id) {
        return id != null ? mCreateWindowMessages.remove(id) : null;
    }

    public void setOnCreateWindowMessage(String id, Message message) {
        if (id == null) {
            return;
        }
        if (message == null) {
            mCreateWindowMessages.remove(id);
        } else {
            mCreateWindowMessages.put(id, message);
        }
    }

    public String getUserAgent() {
        return mWebView.getSettings().getUserAgentString();
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return TextUtils.isEmpty(mTitle) ? getUrl() : mTitle;
    }

    /**
     * The title shown until the page tells its own.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public int getProgress() {
        return mProgress;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    /**
     * Answers the pop-up requests still waiting, and in incognito forgets what the tab loaded.
     */
    public void onDestroy() {
        for (Message message : mCreateWindowMessages.values()) {
            try {
                ((WebView.WebViewTransport) message.obj).setWebView(null);
                message.sendToTarget();
            } catch (Throwable ignored) {
            }
        }
        mCreateWindowMessages.clear();
        mWebView.stopLoading();
        if (mIncognito) {
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebView.clearHistory();
        }
        mWebView.destroy2();
        mWebView.destroy();
    }

    private class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mPageUrl = url;
            // Links the page follows do not pass through EWebView.loadUrl, so the address is
            // tracked here.
            if (url != null && !url.equals(mWebView.getCurrentUrl())) {
                mWebView.setCurrentUrl(url, true);
            }
            mResources.clear();
            mTitle = null;
            mActivity.onTabChanged(LightningView.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A normal tab's page goes to the history, in order on the disk thread; incognito keeps none.
            if (!mIncognito) {
                String title = getTitle();
                JsonHelper.getIoExecutor().execute(() -> mActivity.mHistoryDatabase.visitHistoryItem(url, title, 0));
            }
            mActivity.onTabChanged(LightningView.this);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (mAdBlock == null || request.isForMainFrame()) {
                return null;
            }
            try {
                String pageUrl = mPageUrl;
                AdBlockResult result = mAdBlock.getNetworkResponse(true, mId, pageUrl, request.getUrl().toString(), false,
                        mAdBlock.isBlockAd(pageUrl), request.getRequestHeaders(), null, null, null);
                if (result != null) {
                    mResources.add(result);
                    if (result.isBlocked()) {
                        return result.hasWebResponse() ? result.getWebResponse()
                                : new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                    }
                }
            } catch (Throwable ignored) {
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return overrideUrlLoading(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(url);
        }
    }

    /**
     * Web pages load in the tab unless ad blocking blocks them; magnet links go to the download
     * listener and other schemes to the app that handles them.
     */
    private boolean overrideUrlLoading(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)
                || "blob".equalsIgnoreCase(scheme)) {
            if (mAdBlock != null) {
                try {
                    AdBlockResult result = mAdBlock.getLoadUrlResponse(true, mId, mPageUrl, url, true);
                    if (result != null && result.isBlocked()) {
                        mResources.add(result);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
            return false;
        }
        if ("magnet".equalsIgnoreCase(scheme)) {
            mDownloadListener.onMagnetDownloadStart(url, mPageUrl, getUserAgent(), null, null, 0);
            return true;
        }
        try {
            Intent intent = "intent".equalsIgnoreCase(scheme) ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null).setSelector(null);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            AppUtils.toast(mActivity, e.getMessage());
        }
        return true;
    }

    private class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgress = newProgress;
            mActivity.onTabChanged(LightningView.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitle = title;
            mActivity.onTabChanged(LightningView.this);
        }

        /**
         * A page allowed to open windows gets a new tab at once; otherwise the user is asked.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            String sourceUrl = mPageUrl;
            if (AppUtils.getPreferences(mActivity).isPopupAllowed(sourceUrl, false)) {
                mActivity.onCreateWindow(LightningView.this, sourceUrl, resultMsg, false, false);
                return true;
            }
            String id = UUID.randomUUID().toString();
            setOnCreateWindowMessage(id, resultMsg);
            WebView.HitTestResult hit = view.getHitTestResult();
            String targetUrl = hit != null ? hit.getExtra() : null;
            try {
                PopupBottomSheet.newInstance(mId, sourceUrl, targetUrl, getUserAgent(),
                        mActivity.getString(idm.internet.download.manager.R.string.page_res_type_popup), id, false)
                        .show(mActivity.getSupportFragmentManager(), "popup_" + id);
            } catch (Throwable e) {
                setOnCreateWindowMessage(id, null);
                return false;
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            mActivity.deleteTab(LightningView.this);
        }
    }
}
