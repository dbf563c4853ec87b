/*
 * End-to-end tests of the browser window against a local TestServer. Each test opens a URL the way
 * another app would, then acts out by hand what a real WebView would report: page start and
 * finish, a download, subresource requests and script results. Robolectric's WebView loads
 * nothing, so these reports stand in for real loads. The tests then check the tabs, the intents
 * started, the dialogs shown and the history database. Work that runs on worker threads is awaited
 * by polling, with the main looper idled between polls. Tests that change shared history rows or
 * settings put them back in finally blocks.
 */
package acr.browser.lightning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.view.JSInterface;
import acr.browser.lightning.view.LightningView;
import app.core.BackgroundTask2;
import app.core.AppUtils;
import app.core.JsonHelper;
import app.core.MaterialDialog;
import app.core.Sentiment;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.Downloader;
import idm.internet.download.manager.R;
import idm.internet.download.manager.TestServer;

/**
 * The browser window: a URL given to the launcher opens in a tab, a page's download reaches the add screen, tabs open
 * (on the home page) and close, its menu's history and page resources hand back to it, a page a normal tab finishes is
 * listed by the history screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Created anew for each test; the tests build page URLs with url() and read back what the
     * server recorded through data, ranges and requests.
     */
    private TestServer server;
    private Application app;

    /**
     * Runs before every test, so no test sees requests recorded by another.
     */
    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * JUnit runs this after every test, including failed ones, so the server is always closed.
     */
    @After
    public void tearDown() {
        server.close();
    }

    /** Opens the url as another app does: a VIEW intent to the launcher, which starts the browser window. */
    private MainActivity open(String url) {
        // setClass makes the VIEW intent explicit, so it goes to the launcher and not to whatever
        // activity would resolve it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, BrowserLauncherInternal.class);
        // setup() takes the launcher through create, start and resume; by then it must already
        // have passed the URL on and finished.
        BrowserLauncherInternal launcher = Robolectric.buildActivity(BrowserLauncherInternal.class, view).setup().get();
        assertTrue(launcher.isFinishing());
        // The browser window is built from the very intent the launcher started, so MainActivity
        // receives whatever data and extras the launcher put on it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** What WebView reports of a page load (Robolectric's WebView loads nothing). */
    private static void pageLoaded(LightningView tab) {
        WebView webView = tab.getWebView();
        // The client is whatever the tab registered on its WebView, so these calls go through the
        // tab's own page-load handling.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Start, then finish, with the WebView's current URL, in the same order as a real load;
        // the address bar and the referer of later downloads depend on the tab having seen the
        // finish.
        client.onPageStarted(webView, webView.getUrl(), null);
        client.onPageFinished(webView, webView.getUrl());
    }

    @Test
    public void opensUrlInTab() {
        String url = server.url("/page.html");
        MainActivity activity = open(url);
        LightningView tab = activity.mTabsManager.getCurrentTab();
        // The tab holds the URL as soon as it is opened; the address bar checked below only shows
        // it after the load is reported.
        assertEquals(url, tab.getUrl());
        pageLoaded(tab);
        assertEquals(url, ((EditText) activity.findViewById(R.id.browser_address)).getText().toString());
    }

    @Test
    public void aTypedHostAndPortLoadsAsHttp() {
        MainActivity activity = open(server.url("/page.html"));
        EditText address = activity.findViewById(R.id.browser_address);
        address.setText(server.url("/other.html").substring("http://".length()));
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(server.url("/other.html"), activity.mTabsManager.getCurrentTab().getUrl());
    }

    /** Calls the tab's DownloadListener as WebView does and waits for the screen it starts. */
    private Intent download(MainActivity activity, String url, long length) throws InterruptedException {
        DownloadListener listener = shadowOf(activity.mTabsManager.getCurrentTab().getWebView()).getDownloadListener();
        // Fixed test values: user agent "UA", a Content-Disposition naming file.bin, and the
        // length the caller passes (-1 for unknown).
        listener.onDownloadStart(url, "UA", "attachment; filename=\"file.bin\"", "application/octet-stream", length);
        Intent started = null;
        // Polls for up to 20 seconds in 20 ms steps, running main-thread posts each time, because
        // the add screen may only start after background work finishes.
        for (long end = System.currentTimeMillis() + 20_000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen started", started);
        return started;
    }

    @Test
    public void pageDownloadOpensAddScreen() throws Exception {
        String page = server.url("/page.html");
        MainActivity activity = open(page);
        pageLoaded(activity.mTabsManager.getCurrentTab());
        Intent add = download(activity, server.url("/file.bin"), server.data.length);
        // Downloader is the add screen; the checks below show the URL, the file name from
        // Content-Disposition, the page as referer and the user agent are all carried over.
        assertEquals(Downloader.class.getName(), add.getComponent().getClassName());
        assertEquals(server.url("/file.bin"), add.getDataString());
        assertEquals("file.bin", add.getStringExtra("title"));
        assertEquals(page, add.getStringExtra("referer"));
        assertEquals("UA", add.getStringExtra("user_agent"));
    }

    /**
     * A page's DASH manifest whose segment template sits on the adaptation set and whose representation has its own base
     * URL: the stream picked opens the add screen with its parts under the representation's base URL.
     */
    @Test
    public void dashStreamPartsComeFromTheRepresentationsBaseUrl() throws Exception {
        // Port 0 lets the system choose a free port on loopback; the chosen port is read back from
        // getAddress().
        HttpServer dash = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Worked numbers: 4 seconds at a segment duration of 2 (timescale 1) gives 2 media
        // segments, numbered from startNumber 1 as seg1.m4s and seg2.m4s. With init.mp4 that makes
        // 3 parts, all under the representation's relative BaseURL v1/.
        byte[] manifest = ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT4S\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\">"
                + "<SegmentTemplate timescale=\"1\" duration=\"2\" startNumber=\"1\" initialization=\"init.mp4\" media=\"seg$Number$.m4s\"/>"
                + "<Representation id=\"v1\" bandwidth=\"200000\" width=\"640\" height=\"360\"><BaseURL>v1/</BaseURL></Representation>"
                + "</AdaptationSet></Period></MPD>").getBytes(StandardCharsets.UTF_8);
        // Every request to the manifest path gets the same bytes, with their exact length as the
        // response length.
        dash.createContext("/dash/manifest.mpd", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/dash+xml");
            ex.sendResponseHeaders(200, manifest.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(manifest);
            }
        });
        dash.start();
        try {
            String base = "http://127.0.0.1:" + dash.getAddress().getPort() + "/dash/";
            MainActivity activity = open(server.url("/page.html"));
            pageLoaded(activity.mTabsManager.getCurrentTab());
            DownloadListener listener = shadowOf(activity.mTabsManager.getCurrentTab().getWebView()).getDownloadListener();
            // A manifest download with no Content-Disposition and an unknown length (-1), which
            // the app turns into a streams dialog instead of starting the add screen at once.
            listener.onDownloadStart(base + "manifest.mpd", "UA", null, "application/dash+xml", -1);

            // the streams list: its header row, then the stream
            runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_02ff) != null);
            RecyclerView streams = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_02ff);
            // The list has to be measured and laid out before it makes view holders; otherwise
            // findViewHolderForAdapterPosition returns null.
            streams.measure(0, 0);
            streams.layout(0, 0, 1000, 2000);
            // The header row plus the single stream, since the manifest has one Representation.
            assertEquals(2, streams.getAdapter().getItemCount());
            // Position 0 is the header, so 1 is the only stream.
            streams.findViewHolderForAdapterPosition(1).itemView.performClick();

            Intent add = null;
            for (long end = System.currentTimeMillis() + 20_000; add == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                add = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull("no screen started", add);
            assertEquals(Downloader.class.getName(), add.getComponent().getClassName());
            List<ThreadInfo> parts = add.getParcelableArrayListExtra("extra_thread_infos");
            // The init part plus the two segments worked out from the manifest.
            assertEquals(3, parts.size());
            assertEquals(base + "v1/init.mp4", parts.get(0).getUrl());
            assertEquals(base + "v1/seg1.m4s", parts.get(1).getUrl());
            assertEquals(base + "v1/seg2.m4s", parts.get(2).getUrl());
        } finally {
            // Stops with no delay, in finally, so the port is released even when an assertion
            // fails.
            dash.stop(0);
        }
    }

    @Test
    public void downloadOfUnknownSizeAsksServerFirst() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        pageLoaded(activity.mTabsManager.getCurrentTab());
        // Length -1 means the size is unknown, so the server must be asked before the add screen
        // starts.
        Intent add = download(activity, server.url("/file.bin"), -1);
        // A non-empty ranges record shows the server was contacted before the add screen started.
        assertFalse(server.ranges.isEmpty());
        assertEquals(server.url("/file.bin"), add.getDataString());
    }

    /** The server asked first gets the download's user agent as the User-Agent, and no Cookie when the tab holds none. */
    @Test
    public void downloadAskingServerSendsUserAgentNotAsCookie() throws Exception {
        // Cookies are global to the process, so they are cleared first and the tab has none to
        // send.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        MainActivity activity = open(server.url("/page.html"));
        pageLoaded(activity.mTabsManager.getCurrentTab());
        download(activity, server.url("/file.bin"), -1);
        // requests.get(0) is the first request the server saw, the one sent while the size was
        // unknown.
        assertEquals(null, server.requests.get(0).getFirst("Cookie"));
        assertEquals("UA", server.requests.get(0).getFirst("User-agent"));
    }

    @Test
    public void newTabOpensHomePageAndCloseTab() {
        String url = server.url("/page.html");
        String home = server.url("/home.html");
        // Set before the window opens, so the new tab below is expected to load this home URL.
        AppUtils.getSettings(app).putString("idm_pref_home_url", home);
        MainActivity activity = open(url);
        LightningView first = activity.mTabsManager.getCurrentTab();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        EditText address = activity.findViewById(R.id.browser_address);

        // performIdentifierAction returns true only when the menu handled the entry.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_new_tab, 0));
        LightningView second = activity.mTabsManager.getCurrentTab();
        assertNotSame(first, second);
        assertEquals(home, second.getUrl());
        // The new tab has had no load reported, so the address bar is blank rather than still
        // showing the first tab's URL.
        assertEquals("", address.getText().toString());

        // Closing the current tab brings back the first one and its URL in the address bar; with
        // one tab left the window stays open.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.browser_close_tab, 0));
        assertSame(first, activity.mTabsManager.getCurrentTab());
        assertEquals(url, address.getText().toString());
        assertFalse(activity.isFinishing());
        // the message bar stays in the window
        assertNotNull(activity.findViewById(R.id.browser_snack));

        // Closing the last remaining tab finishes the whole window.
        toolbar.getMenu().performIdentifierAction(R.id.browser_close_tab, 0);
        assertTrue(activity.isFinishing());
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each sleeping 20 ms so worker threads can progress, then advancing the
        // main looper by 20 ms so its posts due by then run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        // Checks once more after the loop, so a condition met on the last round still passes.
        assertTrue("the screen did not get there in time", condition.getAsBoolean());
    }

    /** Opens the browser menu's entry and builds the screen it starts. */
    private static <T extends Activity> T openFromMenu(MainActivity activity, int entry, Class<T> screen) {
        // The browser does not host the screen itself; it starts an intent, which this helper
        // checks and then builds the screen from.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(entry, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void historyRowOpensInNewTab() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        String visited = server.url("/visited.html");
        // Never created as a screen, only injected, to reach the same history database the real
        // screen uses and write a row to it directly.
        BrowserHistoryActivity seed = new BrowserHistoryActivity();
        BrowserApp.getAppComponent().inject(seed);
        seed.mHistoryDatabase.visitHistoryItem(visited, "Visited", System.currentTimeMillis());

        BrowserHistoryActivity history = openFromMenu(activity, R.id.browser_history, BrowserHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.gallery);
        // Rows are loaded and bound asynchronously, so the test waits for the first holder to
        // exist.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The click handler sits on the row's layout child, not on itemView itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();

        // The history screen closes and the row's URL and stored title appear in the browser
        // window's current tab.
        assertTrue(history.isFinishing());
        LightningView tab = activity.mTabsManager.getCurrentTab();
        assertEquals(visited, tab.getUrl());
        assertEquals("Visited", tab.getTitle());
    }

    /** The text of the history screen's row at the position, or null when there is no such row. */
    private static String historyRow(RecyclerView list, int position, int view) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Null lets runUntil wait for a row that has not been bound yet.
        return row == null ? null : ((TextView) row.itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void finishedPageIsListedInHistoryUnlessIncognito() throws Exception {
        String secret = server.url("/secret.html");
        // An incognito window loads the secret page first and is fully destroyed before the normal
        // window opens.
        Intent incognito = new Intent(app, IncognitoActivity.class).setData(Uri.parse(secret));
        ActivityController<IncognitoActivity> window = Robolectric.buildActivity(IncognitoActivity.class, incognito).setup();
        pageLoaded(window.get().mTabsManager.getCurrentTab());
        window.pause().stop().destroy();
        String page = server.url("/page.html");
        MainActivity activity = open(page);
        WebView webView = activity.mTabsManager.getCurrentTab().getWebView();
        // A title received between start and finish is what gives the history row the title
        // "Page".
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // the tabs write on the disk thread, one after the other
        JsonHelper.getIoExecutor().submit(() -> { }).get();

        BrowserHistoryActivity history = openFromMenu(activity, R.id.browser_history, BrowserHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.gallery);
        // Waits for the first row to be bound before reading its text.
        runUntil(() -> historyRow(list, 0, R.id.url) != null);
        assertEquals(page, historyRow(list, 0, R.id.url));
        assertEquals("Page", historyRow(list, 0, R.id.title));
        // the newest rows first: an incognito page would come next
        assertNotEquals(secret, historyRow(list, 1, R.id.url));
    }

    /**
     * The history screen's title order from its sort menu holds for the rows it shows and, once saved, when it opens
     * again with a limit (the rows then come from the database in that order).
     */
    @Test
    public void historyTitleSortAscendsAndStaysSo() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        BrowserHistoryActivity seed = new BrowserHistoryActivity();
        BrowserApp.getAppComponent().inject(seed);
        // the history and the settings outlive a test: only these two rows, and the order and limit put back after
        seed.mHistoryDatabase.deleteHistory(0, 0);
        long now = System.currentTimeMillis();
        // Alpha is a minute older than Beta, so the default newest-first order puts Beta first and
        // a title sort has to move Alpha up.
        seed.mHistoryDatabase.visitHistoryItem(server.url("/a.html"), "Alpha", now - 60_000);
        seed.mHistoryDatabase.visitHistoryItem(server.url("/b.html"), "Beta", now);
        try {
            BrowserHistoryActivity history = openFromMenu(activity, R.id.browser_history, BrowserHistoryActivity.class);
            RecyclerView list = history.findViewById(R.id.gallery);
            runUntil(() -> "Beta".equals(historyRow(list, 0, R.id.title)));
            // The sort is picked from the history screen's own toolbar menu and saved, so the next
            // opening uses it.
            assertTrue(((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort_title_ascending, 0));
            runUntil(() -> "Alpha".equals(historyRow(list, 0, R.id.title)));
            history.finish();

            // With a limit of 1 only one row comes from the database, so seeing Alpha there shows
            // the order is applied in the query itself and not only to the rows on screen.
            AppUtils.getPreferences(app).setHistoryLimit(1, true);
            BrowserHistoryActivity again = openFromMenu(activity, R.id.browser_history, BrowserHistoryActivity.class);
            RecyclerView rows = again.findViewById(R.id.gallery);
            runUntil(() -> historyRow(rows, 0, R.id.title) != null);
            assertEquals("Alpha", historyRow(rows, 0, R.id.title));
            again.finish();
        } finally {
            // Puts the sort and limit back to 0 and clears the two rows, even when an assertion
            // fails.
            AppUtils.getPreferences(app).setHistorySort(0, true);
            AppUtils.getPreferences(app).setHistoryLimit(0, true);
            seed.mHistoryDatabase.deleteHistory(0, 0);
        }
    }

    /** A "%" typed into the history search is looked for as itself, not as a wildcard. */
    @Test
    public void historySearchFindsAPercentSign() {
        BrowserHistoryActivity seed = new BrowserHistoryActivity();
        BrowserApp.getAppComponent().inject(seed);
        // Two titles both starting with "50": read as a wildcard, "%" would match both; read
        // literally it matches only "50% off".
        seed.mHistoryDatabase.visitHistoryItem(server.url("/sale.html"), "50% off", System.currentTimeMillis());
        seed.mHistoryDatabase.visitHistoryItem(server.url("/items.html"), "50 items", System.currentTimeMillis());
        java.util.List<acr.browser.lightning.database.HistoryRecord> found =
                seed.mHistoryDatabase.getAllHistoryRecords(app, "50%", 0, 0, 0, 0, () -> false);
        assertEquals(1, found.size());
        assertEquals("50% off", found.get(0).getTitle());
    }

    /** A request of the page (not its main frame) as WebView hands it to the tab's client. */
    private static WebResourceRequest subresource(String url) {
        // An anonymous request that is not for the main frame, a GET with no headers, so the tab
        // treats it as one of the page's resources.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A request of the page as WebView hands it to the tab. */
    private static void pageRequests(LightningView tab, String url) throws InterruptedException {
        WebView webView = tab.getWebView();
        WebResourceRequest request = subresource(url);
        // The size before the request; the loop below stops once the tab has recorded one more
        // entry.
        int before = tab.getResourceList().size();
        // the ad blocker loads its lists on a worker thread and answers once they are in
        for (int i = 0; i < 300 && tab.getResourceList().size() == before; i++) {
            // The first calls may go unanswered while the ad blocker's lists load, so the same
            // request is sent again until it is recorded.
            shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
            Thread.sleep(20);
        }
        // Exactly one entry is added for the request, even though it may have been sent several
        // times.
        assertEquals(before + 1, tab.getResourceList().size());
    }

    @Test
    public void pageResourcesListAndRefresh() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        LightningView tab = activity.mTabsManager.getCurrentTab();
        pageLoaded(tab);
        pageRequests(tab, server.url("/style.css"));

        PageResourceListActivity resources = openFromMenu(activity, R.id.browser_page_resources, PageResourceListActivity.class);
        RecyclerView list = resources.findViewById(R.id.list);
        // One row for the one resource requested so far, style.css.
        assertEquals(1, list.getAdapter().getItemCount());

        // Requested after the screen opened, so its list still shows 1 row until refresh.
        pageRequests(tab, server.url("/script.js"));
        resources.findViewById(R.id.refresh).performClick();
        // Runs the refresh's posted work before the count is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A rule made in the filter dialog from a resource's row menu is stored, and the tab blocks that resource from then on. */
    @Test
    public void filterRuleFromPageResourceBlocksIt() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        LightningView tab = activity.mTabsManager.getCurrentTab();
        pageLoaded(tab);
        String banner = server.url("/ads/banner.png");
        pageRequests(tab, banner);
        WebView webView = tab.getWebView();
        WebResourceRequest request = subresource(banner);
        // Null means the client lets WebView load the resource itself, so it is not blocked yet.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request));

        // Saves the rule that the allow_domain entry fills into the filter dialog for the banner's
        // row.
        filterDialog(activity, R.id.allow_domain).getActionButton(Sentiment.POSITIVE).performClick();

        // the rule is stored and applied on a worker thread
        runUntil(() -> shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request) != null);
        assertTrue(DownloadUtils.getFilterDatabase(app).containsFilter("||" + AppUtils.stripScheme(banner) + "$first-party,domain=127.0.0.1"));

        // the blocked row's allow entry makes the opposite rule, and the resource loads again
        filterDialog(activity, R.id.disabled_etc_rule).getActionButton(Sentiment.POSITIVE).performClick();
        // The opposite rule from the disabled_etc_rule entry makes the client return null again,
        // so the resource loads.
        runUntil(() -> shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request) == null);
    }

    /** Save on a rule the blocker does not support keeps the filter dialog open with the error on the rule. */
    @Test
    public void unsupportedFilterRuleKeepsTheDialogOpen() throws Exception {
        MainActivity activity = open(server.url("/page.html"));
        LightningView tab = activity.mTabsManager.getCurrentTab();
        pageLoaded(tab);
        pageRequests(tab, server.url("/style.css"));
        MaterialDialog dialog = filterDialog(activity, R.id.allow_domain);
        EditText rule = dialog.findViewById(R.id.etFilter);
        // Replaces the prefilled rule with this text, which the blocker must reject on save.
        rule.setText("example.com#?#div");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is still open and the error is set on the rule field, not on the dialog.
        assertTrue(dialog.isShowing());
        assertNotNull(rule.getError());
    }

    /** Page resources > the last row's menu > the entry: the filter dialog it opens. */
    private MaterialDialog filterDialog(MainActivity activity, int entry) throws InterruptedException {
        // Each call opens a fresh page-resources screen from the browser menu.
        PageResourceListActivity resources = openFromMenu(activity, R.id.browser_page_resources, PageResourceListActivity.class);
        RecyclerView list = resources.findViewById(R.id.list);
        int last = list.getAdapter().getItemCount() - 1;
        // Scrolling first makes sure the last row has a view holder to click.
        list.scrollToPosition(last);
        runUntil(() -> list.findViewHolderForAdapterPosition(last) != null);
        list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's action button opens a popup menu, read here as the latest popup window's list.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The entry is found by its item id, not by its position, so the menu order does not
        // matter.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == entry) menu.performItemClick(null, i, i);
        }
        // The filter dialog opened by the menu entry is the most recently shown dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageSourceSearchCountsTheMatches() {
        MainActivity activity = open(server.url("/page.html"));
        LightningView tab = activity.mTabsManager.getCurrentTab();
        pageLoaded(tab);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The page-source action asks WebView for the page's HTML by evaluating a script; the test
        // answers for WebView below.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.browser_page_source, 0));
        // what WebView answers for the page's HTML
        shadowOf(tab.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>one</p><p>two</p>\"");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The viewer is built from the intent the browser started once it had the HTML.
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();

        Toolbar bar = viewer.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_search, 0));
        ((EditText) viewer.findViewById(R.id.search)).setText("<p>");
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.counter)).getText().toString());
        // Next moves to the second match, giving "2/2".
        viewer.findViewById(R.id.next).performClick();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.counter)).getText().toString());
    }

    /** A blob save writes the file the app's script names, and nothing the page names outside the download's folder. */
    @Test
    @Config(shadows = BlobPage.class)
    public void blobSaveStaysInTheDownloadsFolder() throws Exception {
        LightningView tab = open(server.url("/page.html")).mTabsManager.getCurrentTab();
        DownloadInfo info = new DownloadInfo(true).setUrl("blob:" + server.url("/file.bin"));
        // The download folder is a "dl" folder inside a fresh temp folder, so "../x" from it
        // points to a sibling inside that temp folder.
        info.setDirectory(Files.createDirectory(Files.createTempDirectory("blob").resolve("dl")).toString()).setFileName("file.bin");
        // SaveBlobTask is an inner class of the tab's download listener; it runs the script that
        // the BlobPage shadow answers.
        BackgroundTask2<Void> task = tab.getDownloadListener().new SaveBlobTask(info, true).execute();
        runUntil(task::isFinished);
        // The page's own path, which goes up out of the folder, must not have been written.
        assertFalse(new File(info.getDirectory(), "../x").exists());
        // The file named by the app's script holds the "blob" text from the second data URL.
        assertEquals("blob", new String(Files.readAllBytes(new File(info.getFullPath()).toPath()), StandardCharsets.UTF_8));
    }

    /** A page that answers the app's blob script at once: first with a path of its own next to the folder, then as asked. */
    @Implements(WebView.class)
    public static class BlobPage extends ShadowWebView {
        @Implementation
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Captures the numeric id and the quoted path from the saveBlob call in the script
            // being evaluated.
            Matcher m = Pattern.compile("saveBlob\\((\\d+), \"(.*?)\"").matcher(script);
            if (m.find()) {
                // Turns escaped "\/" back into plain slashes in the captured path.
                String path = m.group(2).replace("\\/", "/");
                JSInterface js = (JSInterface) getJavascriptInterface("JSInterface");
                // First a save with id 1 and a path of the page's own choosing, one folder up from
                // the download folder.
                js.saveBlob(1, new File(path).getParent() + "/../x", "data:,page");
                // Then the save the app asked for, with its id and path, holding the "blob" text.
                js.saveBlob(Long.parseLong(m.group(1)), path, "data:,blob");
            }
        }
    }
}
