package acr.browser.lightning.activity;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.bus.BrowserEvents;
import acr.browser.lightning.controller.UIController;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.DataHolder;
import acr.browser.lightning.utils.ProxyChangeEvent;
import acr.browser.lightning.utils.ProxyUtils;
import acr.browser.lightning.view.LightningView;
import acr.browser.lightning.view.SnackView;
import acr.browser.lightning.view.WClient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.squareup.otto.Subscribe;

import app.core.ActivityHost;
import app.core.AppSettings;
import app.core.AppUtils;
import app.core.DownloadCallback2;
import app.core.DownloadListDialog;
import app.core.DownloadManager;
import app.core.DownloadTask2;

import idm.internet.download.manager.Downloader;
import idm.internet.download.manager.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The browser screen: an address bar over the web page of the current tab, with back, forward,
 * reload and the tabs in its menu, which also opens the browser's other screens (history, page
 * resources and source, links opened in apps). Each tab hands its downloads to the app
 * (IDMDownloadListener) and asks AdBlock about the page's requests. MainActivity and
 * IncognitoActivity are its two windows.
 */
public abstract class BrowserActivity extends MyAppCompatActivity implements UIController, WClient {

    private static volatile WeakReference<BrowserActivity> sCurrentBrowser = new WeakReference<>(null);

    public final TabsManager mTabsManager = new TabsManager();
    @Inject AdBlock mAdBlock;
    /** Where the window's normal tabs record the pages they finish (the history screen lists them). */
    public HistoryDatabase mHistoryDatabase;
    private final ProxyUtils mProxyUtils = new ProxyUtils();
    private EditText mAddressBar;
    private ProgressBar mProgressBar;
    private FrameLayout mContent;
    private SnackView mSnackView;

    /**
     * What the browser's other screens post on the event bus (the bus looks for the handlers in
     * the registered object's own class only).
     */
    private final Object mBusListener = new Object() {
        /**
         * History and page resources open pages: the window the user saw last opens them, those
         * for incognito in the incognito window.
         */
        @Subscribe
        public void onOpenUrlInNewTab(BrowserEvents.OpenUrlInNewTab event) {
            if (sCurrentBrowser.get() != BrowserActivity.this) {
                return;
            }
            if (event.location == BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO && !isIncognito()) {
                startActivity(new Intent(BrowserActivity.this, IncognitoActivity.class).putParcelableArrayListExtra("extra_url_title_list", event.urls));
            } else {
                openPages(event.urls, !event.isOpenInBackgroundTab());
            }
        }

        @Subscribe
        public void onProxyChange(ProxyChangeEvent event) {
            mProxyUtils.updateProxySettings(BrowserActivity.this, true);
        }
    };

    /**
     * Page resources' Refresh: the tab it names puts its current resources under the screen's key.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LightningView tab = getTabById(intent.getIntExtra("extra_tab_id", -1));
            String uuid = intent.getStringExtra("extra_data_holder_uuid");
            if (tab != null && uuid != null) {
                DataHolder.getInstance().save(uuid, new ArrayList<>(tab.getResourceList()));
                setResultCode(RESULT_OK);
            }
        }
    };

    /**
     * The browser window the user saw last (MainActivity or IncognitoActivity), or null while
     * none is open.
     */
    public static Class<?> getCurrentBrowserClass() {
        BrowserActivity current = sCurrentBrowser.get();
        return current != null ? current.getClass() : null;
    }

    public abstract boolean isIncognito();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_browser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.browser);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        mAddressBar = findViewById(R.id.browser_address);
        mProgressBar = findViewById(R.id.browser_progress);
        mContent = findViewById(R.id.browser_content);
        mSnackView = findViewById(R.id.browser_snack);
        mAddressBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String url = toUrl(v.getText().toString());
                if (!TextUtils.isEmpty(url)) {
                    LightningView tab = mTabsManager.getCurrentTab();
                    if (tab == null) {
                        newTab(url, true);
                    } else {
                        tab.loadUrl(url);
                    }
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mContent.requestFocus();
                return true;
            }
            return false;
        });
        BrowserApp.getBus(this).register(mBusListener);
        AppUtils.registerReceiverCompat(this, mRefreshReceiver, new IntentFilter(isIncognito()
                ? "idm.internet.download.manager:action_refresh_page_resources_incognito"
                : "idm.internet.download.manager:action_refresh_page_resources"));
        handleIntent(getIntent());
        if (mTabsManager.getCurrentTab() == null) {
            newTab(null, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrentBrowser = new WeakReference<>(this);
        LightningView tab = mTabsManager.getCurrentTab();
        if (tab != null) {
            tab.onResume();
            tab.getWebView().resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        LightningView tab = mTabsManager.getCurrentTab();
        if (tab != null) {
            tab.onPause();
            tab.getWebView().pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BrowserApp.getBus(this).unregister(mBusListener);
        unregisterReceiver(mRefreshReceiver);
        for (LightningView tab : new ArrayList<>(mTabsManager.mTabs)) {
            tab.onDestroy();
        }
        mTabsManager.mTabs.clear();
        mTabsManager.mCurrent = null;
        if (sCurrentBrowser.get() == this) {
            sCurrentBrowser = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LightningView tab = mTabsManager.getCurrentTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            return;
        }
        // At the tab's first page the back key does what the accessibility settings chose
        // (back_button_press); the default leaves the window.
        int action = tab == null ? 0 : AppUtils.getSettings(this).getBackButtonPressAction();
        if (action == 1 && mTabsManager.mTabs.size() > 1) {
            deleteTab(tab);
        } else if (action == 2 && mTabsManager.mTabs.size() > 1) {
            for (LightningView other : new ArrayList<>(mTabsManager.mTabs)) {
                if (other != tab) deleteTab(other);
            }
        } else if (action == 3) {
            newTab(tab.getUrl(), true);
        } else if (action == 4) {
            showTabs();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens what the intent asks for: its address (a link, a shared or searched text), a new tab,
     * the links on the clipboard, a list of pages, or the pages of downloads whose link is to be
     * found again.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            url = toUrl(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        if (TextUtils.isEmpty(url)) {
            url = toUrl(intent.getStringExtra("query"));
        }
        if (!TextUtils.isEmpty(url)) {
            newTab(url, true).setDownloadInfo(DownloadManager.getInstance().getDatabase().getDownloadInfo(intent.getStringExtra("extra_refresh_link_key")));
        } else if (intent.getBooleanExtra("extra_open_new_tab", false)) {
            newTab(null, true);
        }
        if (intent.getBooleanExtra("extra_url_list_from_clipboard", false)) {
            for (String link : getClipboardUrls()) {
                newTab(link, true);
            }
        }
        List<StringPair> pages = intent.getParcelableArrayListExtra("extra_url_title_list");
        if (pages != null) {
            openPages(pages, true);
        }
        List<DownloadInfo> downloads = intent.getParcelableArrayListExtra("extra_download_info_list");
        if (downloads != null) {
            for (DownloadInfo info : downloads) {
                if (info != null && !TextUtils.isEmpty(info.getReferenceUrl())) {
                    newTab(info.getReferenceUrl(), true).setDownloadInfo(info);
                }
            }
        }
    }

    /**
     * Opens each page (url and title) in a new tab, in front or behind the current one.
     */
    private void openPages(List<StringPair> pages, boolean show) {
        for (StringPair page : pages) {
            if (page != null && !TextUtils.isEmpty(page.getKey())) {
                newTab(page.getKey(), show).setTitle(page.getValue());
            }
        }
    }

    private List<String> getClipboardUrls() {
        List<String> urls = new ArrayList<>();
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                CharSequence text = clip.getItemAt(i).coerceToText(this);
                Matcher matcher = Patterns.WEB_URL.matcher(text != null ? text : "");
                while (matcher.find()) {
                    String url = toUrl(matcher.group());
                    if (!urls.contains(url)) urls.add(url);
                }
            }
        } catch (Throwable e) {
            AppUtils.toast(this, e.getMessage());
        }
        return urls;
    }

    /**
     * The address the text names: as AppUtils.normalizeUrl makes it (a web address for a bare
     * host, with or without a port: "example.com", "127.0.0.1:8080/page.html"), else itself when
     * it has a scheme, else guessed; null for empty text.
     */
    private static String toUrl(String text) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return null;
        }
        text = text.trim();
        String url = AppUtils.normalizeUrl(text, false, null);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(text).getScheme() != null && text.contains(":") ? text : URLUtil.guessUrl(text);
    }

    /**
     * Opens a tab with the url (the home page when it is null, nothing when it is empty), in
     * front or behind the current one.
     */
    public LightningView newTab(String url, boolean show) {
        if (url == null) {
            url = AppUtils.getSettings(this).getHomeUrl();
        }
        LightningView tab = new LightningView(this, isIncognito(), mAdBlock, mProxyUtils);
        mTabsManager.mTabs.add(tab);
        if (show || mTabsManager.mCurrent == null) {
            showTab(tab);
        }
        if (!TextUtils.isEmpty(url)) {
            tab.loadUrl(url);
        }
        return tab;
    }

    private void showTab(LightningView tab) {
        LightningView current = mTabsManager.mCurrent;
        if (current != null && current != tab) {
            current.onPause();
        }
        mTabsManager.mCurrent = tab;
        // The message bar stays in the content, over the page.
        if (current != null) {
            mContent.removeView(current.getWebView());
        }
        WebView webView = tab.getWebView();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        mContent.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.onResume();
        // The address bar shows the tab's address only while it is not being edited.
        mContent.requestFocus();
        onTabChanged(tab);
    }

    /**
     * Closes the tab; the last one closed closes the window.
     */
    public void deleteTab(LightningView tab) {
        int index = mTabsManager.mTabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        mTabsManager.mTabs.remove(index);
        if (tab == mTabsManager.mCurrent) {
            mTabsManager.mCurrent = null;
            mContent.removeView(tab.getWebView());
            if (mTabsManager.mTabs.isEmpty()) {
                tab.onDestroy();
                finish();
                return;
            }
            showTab(mTabsManager.mTabs.get(Math.max(0, index - 1)));
        }
        tab.onDestroy();
    }

    /**
     * Shows the address and loading progress of the tab when it is the current one.
     */
    public void onTabChanged(LightningView tab) {
        if (tab != mTabsManager.getCurrentTab() || mAddressBar == null) {
            return;
        }
        if (!mAddressBar.hasFocus()) {
            mAddressBar.setText(tab.getUrl());
        }
        mProgressBar.setProgress(tab.getProgress());
        mProgressBar.setVisibility(tab.getProgress() < 100 ? View.VISIBLE : View.GONE);
    }

    private boolean onMenuItemClick(MenuItem item) {
        LightningView tab = mTabsManager.getCurrentTab();
        int id = item.getItemId();
        if (id == R.id.browser_back) {
            if (tab != null && tab.canGoBack()) tab.goBack();
        } else if (id == R.id.browser_forward) {
            if (tab != null && tab.canGoForward()) tab.goForward();
        } else if (id == R.id.browser_reload) {
            if (tab != null) tab.reload();
        } else if (id == R.id.action_new_tab) {
            newTab(null, true);
            mAddressBar.requestFocus();
        } else if (id == R.id.browser_close_tab) {
            if (tab != null) deleteTab(tab);
        } else if (id == R.id.browser_tabs) {
            showTabs();
        } else if (id == R.id.browser_history) {
            startActivity(new Intent(this, BrowserHistoryActivity.class));
        } else if (id == R.id.browser_page_resources) {
            if (tab != null) showPageResources(tab);
        } else if (id == R.id.browser_page_source) {
            if (tab != null) showPageSource(tab);
        } else if (id == R.id.browser_url_app_mapping) {
            startActivity(new Intent(this, UrlToAppMappingActivity.class));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Lists what ad blocking found for the tab's page; its Refresh asks this window again
     * (mRefreshReceiver).
     */
    private void showPageResources(LightningView tab) {
        AppSettings settings = AppUtils.getSettings(this);
        startActivity(new Intent(this, PageResourceListActivity.class)
                .putExtra("extra_url", tab.getUrl())
                .putExtra("extra_data_holder_uuid", DataHolder.getInstance().save(new ArrayList<>(tab.getResourceList())))
                .putExtra("extra_tab_id", tab.getId())
                .putExtra("extra_incognito", isIncognito())
                .putExtra("extra_useragent", tab.getUserAgent())
                .putExtra("use_proxy", settings.isUseProxy() && settings.isProxyForBrowser()));
    }

    /**
     * Shows the page's HTML as the page holds it now in the text viewer.
     */
    private void showPageSource(LightningView tab) {
        tab.getWebView().evaluateJavascript("document.documentElement.outerHTML", value -> {
            try {
                JSONArray html = new JSONArray("[" + value + "]");
                DataHolder.getInstance().save("extra_html", html.isNull(0) ? "" : html.getString(0));
                DataHolder.getInstance().save("extra_title", tab.getTitle());
                startActivity(new Intent(this, TextViewerActivity.class));
            } catch (JSONException e) {
                AppUtils.toast(this, e.getMessage());
            }
        });
    }

    private void showTabs() {
        final List<LightningView> tabs = new ArrayList<>(mTabsManager.mTabs);
        CharSequence[] titles = new CharSequence[tabs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = TextUtils.isEmpty(tabs.get(i).getTitle()) ? getString(R.string.new_tab) : tabs.get(i).getTitle();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.browser_tabs)
                .setSingleChoiceItems(titles, tabs.indexOf(mTabsManager.getCurrentTab()), (dialog, which) -> {
                    dialog.dismiss();
                    if (mTabsManager.mTabs.contains(tabs.get(which))) showTab(tabs.get(which));
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public LightningView getTabById(int tabId) {
        for (LightningView tab : mTabsManager.mTabs) {
            if (tab.getId() == tabId) return tab;
        }
        return null;
    }

    @Override
    public void onCreateWindow(LightningView opener, String sourceUrl, Message resultMsg, boolean allowAsTab, boolean allowAlways) {
        if (allowAsTab || allowAlways) {
            AppUtils.getPreferences(this).setPopupAllowed(sourceUrl, true, false);
        }
        if (resultMsg == null) {
            return;
        }
        // an empty tab: the page that asked for the window loads it
        LightningView tab = newTab("", true);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(tab.getWebView());
        resultMsg.sendToTarget();
    }

    @Override
    public ActivityHost getLoadingOverlaySubject() {
        return this;
    }

    @Override
    public void showSnackView(CharSequence message, CharSequence action, Runnable onAction, boolean hide, int duration) {
        mSnackView.show(message, action, onAction, duration, hide ? View.GONE : View.INVISIBLE);
    }

    public void showSuccessToast(Context context, String message) {
        mSnackView.showSuccess(message, 3000);
    }

    public void showFailureToast(Activity activity, String message) {
        mSnackView.showFailure(message, 3000);
    }

    // WClient: what the tabs report of their pages. This screen shows only the current tab's
    // address and progress (onTabChanged), so the page details are not kept.

    @Override
    public void onAddResource(int tabId, String url) {
    }

    @Override
    public void onLoadResource(WebView view, int resourceType, String resourceUrl, String mime, String ext, String extra, int tabId, Map<String, String> headers) {
    }

    @Override
    public void onResourcesNotFetched(int tabId, Set<String> resources, boolean flag) {
    }

    @Override
    public void onResponse(int tabId, String url, int method, String mime, String extension, String fileName, String charset, String encoding, String extra, long contentLength, boolean resuming, String cookies, String referer, List<DownloadTask2> metaList, String proxy, boolean sniffedUrl, String statusLine, int segmentCount, int maxThreadCount, int streamId, String iv, boolean hasKey, String key, String keyUrl) {
        // The streams of a playlist the tab's download listener found (url is the page, proxy
        // the cookies, streamId the category): the one picked opens the add screen with its parts.
        // A resource its loader fetched on its own comes with hasKey set and opens nothing. The
        // listener reports from its worker thread.
        if (metaList == null || metaList.isEmpty() || hasKey) {
            return;
        }
        runOnUiThread(() -> new DownloadListDialog(this, metaList, null, getTabById(tabId) != null ? getTabById(tabId).getUserAgent() : null, url, false,
                AppUtils.getSettings(this).isWifiOnly(), AppUtils.getSettings(this).isRetryEnabled(), isIncognito(), false,
                AppUtils.getSettings(this).getThreads(), 0, proxy, 0, streamId, false, new DownloadCallback2() {
            @Override
            public void showAddDialog(DownloadInfo info, List<ThreadInfo> threads, String key, boolean torrent) {
                startActivity(new Intent(BrowserActivity.this, Downloader.class).putExtra("extra_download_info", info)
                        .putParcelableArrayListExtra("extra_thread_infos", new ArrayList<>(threads)));
            }

            @Override
            public void onFinish(boolean added) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        }).show());
    }

    @Override
    public void onDownloadStart(int tabId, String url) {
    }

    @Override
    public void onPotentialM3u8AesKey(int tabId, String m3u8Url, String keyUrl, String iv, String key) {
    }

    @Override
    public void onPageLoadStart(WebView wv, String url, int pageVisibilityState, boolean isTabInForeground) {
    }

    /**
     * The open tabs of the window and the one shown.
     */
    public static class TabsManager {
        final List<LightningView> mTabs = new ArrayList<>();
        LightningView mCurrent;

        public LightningView getCurrentTab() {
            return mCurrent;
        }
    }
}
