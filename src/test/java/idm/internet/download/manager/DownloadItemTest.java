/*
 * Robolectric tests of the download list in MainActivity. Records are written straight to the
 * download database and the screen is started past its language dialog. Rows are then found in the
 * first page's RecyclerView and driven through their popup item menu, selection mode and the
 * toolbar menu. Robolectric does not run started services, so runUntil pops each intent sent to
 * DownloadService and runs the service between looper steps. A local TestServer serves the file
 * and records bytes served and Range headers, and assertions read the database, the files on disk
 * and the adapters.
 */
package idm.internet.download.manager;

import static idm.internet.download.manager.TestViews.findList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import acr.browser.lightning.activity.BrowserLauncherInternal;
import acr.browser.lightning.view.FileNameView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A download in the main screen's list, driven through its item menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadItemTest {
    /**
     * Built fresh in setUp and closed in tearDown; tests set delayMs to slow it and read data,
     * served and ranges.
     */
    private TestServer server;
    private Application app;
    /**
     * Created on the first DownloadService intent and reused for the ones after, so later commands
     * reach the same service instance.
     */
    private ServiceController<DownloadService> service;
    /**
     * Set by startScreen; every row, menu and adapter helper reads it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // a first start of the app each time: the settings singleton would keep an earlier test's preferences
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> screen;
    /**
     * Built only by openedPage, for the two tests that open a page in the browser.
     */
    private ActivityController<acr.browser.lightning.activity.MainActivity> browser;

    @After
    public void tearDown() {
        // the screen goes before the next test, so that no late list update lays out its views then
        if (browser != null) browser.pause().stop().destroy();
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        server.close();
    }

    /** Runs the service for each intent the app sent to it, as the system would. */
    private void runStartedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for any other service are dropped; only DownloadService is run.
            if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            // startCommand with flags 0 and start id 1 delivers each popped intent to the service,
            // as a startService call would.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the main looper and the service run, as a device would, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round first runs any service start the screen queued, then advances the paused
        // looper by 20 ms; the real 20 ms sleep lets the download threads move. It fails after 30
        // seconds of wall-clock time.
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            runStartedService();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            assertTrue("the screen did not get there in time", System.currentTimeMillis() < end);
        }
        // A final full idle runs whatever the last round posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A download of the test server's file, saved as the add dialog saves one; not started. */
    private DownloadInfo saved(String name) throws Exception {
        DownloadInfo info = new DownloadInfo(true);
        info.setUrl(server.url("/file.bin"));
        // Every call makes a new temporary folder, so no two downloads, in this test or any other,
        // share a directory.
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName(name);
        info.setWifiOnly(false);
        info.setThreadCount(2, true);
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        return info;
    }

    private static DownloadInfo stored(DownloadInfo info) {
        // Re-reads the record by key on every call, and returns null once it is deleted; several
        // waits rely on that null.
        return DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey());
    }

    /** The first start (language dialog, Save), then the list of all downloads. */
    private void startScreen() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        screen = controller;
        // The first start shows the language dialog, whose POSITIVE lets the list load.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        // The first page's fragment must have a view, because row and laidOutRow read its
        // RecyclerView.
        runUntil(() -> controller.get().pagerAdapter != null && controller.get().pagerAdapter.getCount() > 0
                && controller.get().pagerAdapter.getFragment(0) != null && controller.get().pagerAdapter.getFragment(0).getView() != null);
        activity = controller.get();
    }

    /** The list row of the download, once the list shows it, freshly laid out (a pending reload has no positions). */
    private MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder row(DownloadInfo info) throws InterruptedException {
        // Retries for 30 seconds, running the service and advancing the looper between tries,
        // because the list reloads asynchronously. It fails naming the file when the row never
        // appears.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder holder = laidOutRow(info);
            if (holder != null) return holder;
            runStartedService();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("the list does not show " + info.getFileName());
    }

    private MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder laidOutRow(DownloadInfo info) {
        MainActivity.DownloadListFragment list = activity.pagerAdapter.getFragment(0);
        RecyclerView view = list.recyclerView;
        // A hidden list or a missing adapter means the page shows no rows yet, so null is returned
        // and row tries again.
        if (view == null || view.getVisibility() != View.VISIBLE || list.adapter == null) return null;
        // An explicit 720x1280 measure and layout binds holders for the current items, so an
        // adapter position maps to a holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // Scans the adapter by key. A key that is found but not bound yet gives a null holder,
        // which callers treat as absent.
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (info.getKey().equals(list.adapter.getItem(i).getKey())) {
                return (MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder) view.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    /** Opens the row's item menu (its menu button) and picks the item, as a tap in the popup does. */
    private void pick(DownloadInfo info, int itemId) throws InterruptedException {
        ListView menu = itemMenu(info);
        ListAdapter items = menu.getAdapter();
        // The titles offered are collected so a failed pick can say what the menu held.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            shown.add(item.getTitle().toString());
            if (item.getItemId() == itemId) {
                menu.performItemClick(items.getView(i, null, menu), i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure names the missing id's resource entry and every title that was shown.
        throw new AssertionError("not in the item menu: " + activity.getResources().getResourceEntryName(itemId) + "; shown: " + shown);
    }

    /** The ids of the entries that the row's item menu shows. */
    private List<Integer> offered(DownloadInfo info) throws InterruptedException {
        ListAdapter items = itemMenu(info).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) ids.add(((MenuItem) items.getItem(i)).getItemId());
        return ids;
    }

    private ListView itemMenu(DownloadInfo info) throws InterruptedException {
        // The row's btnStop is the view whose click opens the item menu.
        row(info).btnStop.performClick();
        ListView menu = TestViews.shownMenu(activity);
        assertNotNull("the item menu did not open", menu);
        return menu;
    }

    /** The dialog on top, once one shows. */
    private MaterialDialog shownDialog(Dialog before) throws InterruptedException {
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A finished download: its record and its file, as the list has one after a download. */
    private DownloadInfo finished(String name) throws Exception {
        DownloadInfo info = saved(name);
        // The file gets the server's exact bytes, so later checks can compare against server.data.
        Files.write(new File(info.getDirectory(), name).toPath(), server.data);
        info.setStatus(105);
        info.setDownloadedBytes(server.data.length);
        info.setTotalSize(server.data.length);
        // The status and sizes set above are persisted; with both sizes equal to the data length,
        // they match the file written above.
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        return info;
    }

    @Test
    public void restartDownloadsTheFileAgainFromTheStart() throws Exception {
        DownloadInfo info = finished("again.bin");
        File file = new File(info.getDirectory(), "again.bin");
        // The file is overwritten with three bytes, so only a new download from byte 0 can make it
        // equal server.data again.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        startScreen();

        // The entry with id action_chmod is picked, and its confirmation is accepted below.
        pick(info, R.id.action_chmod);
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        // Waits both for every byte to be served and for the record to be completed.
        runUntil(() -> server.served.get() >= server.data.length && stored(info).isCompleted());

        // A request from the start has no Range header, recorded as "null", or a range beginning
        // at 0. Either shows the download did not resume after the three bytes.
        assertTrue("from the start: " + server.ranges, server.ranges.stream().anyMatch(r -> r.equals("null") || r.startsWith("bytes=0-")));
        assertArrayEquals(server.data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void renameKeepsTheDialogOpenOnAnEmptyNameThenGivesTheRecordTheFileAndTheRowTheNewName() throws Exception {
        DownloadInfo info = finished("old.bin");
        File oldFile = new File(info.getDirectory(), "old.bin");
        File newFile = new File(info.getDirectory(), "new.bin");
        startScreen();

        pick(info, R.id.view_00cb);
        MaterialDialog rename = shownDialog(null);
        FileNameView name = (FileNameView) rename.getCustomView();
        // Clear, then Ok on the empty name: the dialog stays open with its error, nothing renamed
        rename.getActionButton(Sentiment.NEUTRAL).performClick();
        rename.getActionButton(Sentiment.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rename.isShowing());
        // The error text is the invalid string formatted with the lower-cased file_name string.
        assertEquals(app.getString(R.string.invalid, app.getString(R.string.file_name).toLowerCase()), String.valueOf(name.getNameView().getError()));
        assertEquals("old.bin", stored(info).getFileName());

        // Name and extension are separate fields, so "new" and "bin" must combine into new.bin.
        name.getNameView().setText("new");
        name.getExtensionView().setText("bin");
        rename.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> "new.bin".equals(stored(info).getFileName()) && newFile.exists());
        // The dialog closes only after the valid name has been taken.
        assertFalse(rename.isShowing());

        assertFalse(oldFile.exists());
        assertArrayEquals(server.data, Files.readAllBytes(newFile.toPath()));
        // The row check uses startsWith, allowing more text after the file name.
        runUntil(() -> laidOutRow(info) != null && laidOutRow(info).nameView.getText().toString().startsWith("new.bin"));
    }

    @Test
    public void deleteRemovesTheRecordAndOnlyWhenTickedAlsoTheFile() throws Exception {
        DownloadInfo kept = finished("kept.bin");
        DownloadInfo gone = finished("gone.bin");
        File keptFile = new File(kept.getDirectory(), "kept.bin");
        File goneFile = new File(gone.getDirectory(), "gone.bin");
        startScreen();

        // With nothing ticked in the confirmation, POSITIVE removes only the record, and the file
        // must stay.
        pick(kept, R.id.action_restart);
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(kept) == null);
        assertTrue(keptFile.exists());

        // The last dialog is kept as before, so the second delete's confirmation is told apart
        // from the first.
        Dialog before = ShadowDialog.getLatestDialog();
        pick(gone, R.id.action_restart);
        MaterialDialog confirm = shownDialog(before);
        // findList returns a ListView in the dialog's views; clicking its row 0 is the tick that
        // makes the delete take the file too.
        ListView alsoFile = findList(confirm.getWindow().getDecorView());
        alsoFile.performItemClick(alsoFile.getAdapter().getView(0, null, alsoFile), 0, 0);
        confirm.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(gone) == null && !goneFile.exists());
        // The kept file is checked again, so the second delete left it alone.
        assertTrue(keptFile.exists());
    }

    /** Whether every tab's title counts the rows its page lists. */
    private boolean titlesCountTheRows() {
        // Builds each expected title as the page title plus " (n)", where n is the adapter's item
        // count, or 0 when there is no adapter; for example "<title> (2)". The page whose filter
        // key is "10" is skipped.
        for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
            MainActivity.DownloadListFragment page = activity.pagerAdapter.getFragment(i);
            String title = activity.pagerAdapter.getPageTitle(i) + " (" + (page.adapter == null ? 0 : page.adapter.getItemCount()) + ")";
            if (!"10".equals(activity.pagerAdapter.getFilterKey(i)) && !title.equals(String.valueOf(activity.tabLayout.getTabAt(i).getText()))) return false;
        }
        return true;
    }

    @Test
    public void afterADeleteTheTabTitlesCountWhatTheirPagesList() throws Exception {
        DownloadInfo kept = finished("kept.bin");
        DownloadInfo gone = saved("gone.bin");
        DownloadInfo alsoGone = finished("alsogone.bin");
        startScreen();
        // Waiting for the kept row first means the list is loaded before selection starts.
        row(kept);

        // selection mode's delete, on two of the three
        row(gone).itemView.performLongClick();
        row(alsoGone).itemView.performClick();
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_restart, 0));
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        // Waits until the record is gone, neither deleted row is laid out and every counted tab
        // title matches its page.
        runUntil(() -> stored(gone) == null && laidOutRow(gone) == null && laidOutRow(alsoGone) == null && titlesCountTheRows());
    }

    @Test
    public void aDeleteFromTheItemMenuTakesTheRowAndItsCountAway() throws Exception {
        DownloadInfo kept = finished("kept.bin");
        DownloadInfo gone = finished("gone.bin");
        startScreen();
        row(kept);

        pick(gone, R.id.action_restart);
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        // the delete ends before the screen's looper gets to the dialog's reload; what was queued until then runs, the
        // reload's result not yet: the row is to be gone already
        for (int i = 0; i < 1500 && stored(gone) != null; i++) Thread.sleep(20);
        // A further 100 ms of real time lets the end of the delete post its work to the main
        // looper before the marker is queued.
        Thread.sleep(100);
        // A marker task is posted last, so running single tasks until it runs executes exactly
        // what was queued before it and nothing posted later.
        AtomicBoolean queued = new AtomicBoolean();
        new Handler(Looper.getMainLooper()).post(() -> queued.set(true));
        while (!queued.get()) shadowOf(Looper.getMainLooper()).runOneTask();
        // At that point the row must already be gone, before the reload's result arrives.
        assertTrue("the deleted row is still listed", laidOutRow(gone) == null);
        // The reload that follows must also end with the tab counts right and the kept row still
        // shown.
        runUntil(() -> !activity.isLoading.get() && titlesCountTheRows());
        row(kept);
    }

    @Test
    public void aRunningDownloadDeletedFromItsItemMenuDoesNotComeBack() throws Exception {
        // A 20 ms server delay keeps the download running long enough to delete it midway.
        server.delayMs = 20;
        DownloadInfo info = saved("running.bin");
        startScreen();
        // The action_fdown entry starts the download through the service.
        pick(info, R.id.action_fdown);
        // More than a quarter of the bytes served shows the download is under way.
        runUntil(() -> server.served.get() > server.data.length / 4);

        pick(info, R.id.action_restart);
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(info) == null);
        // a reload once the service has deleted it (Robolectric's clock skips the two seconds the dialog's task waits)
        activity.reloadList(true);
        runUntil(() -> !activity.isLoading.get() && laidOutRow(info) == null);
        // were it still running, it would now finish at once and be listed again
        server.delayMs = 0;
        // A 3-second window: the wait ends early only if the key returns to downloadMap, and the
        // assertion then fails.
        long end = System.currentTimeMillis() + 3_000;
        runUntil(() -> System.currentTimeMillis() > end || activity.downloadMap.containsKey(info.getKey()));
        assertFalse(activity.downloadMap.containsKey(info.getKey()));
    }

    @Test
    public void aDownloadAnswered404IsListedUnderFailed() throws Exception {
        DownloadInfo info = saved("missing.bin");
        // The link is changed to a path the server answers with 404, and the change is saved
        // before the screen opens.
        info.setUrl(server.url("/missing.bin"));
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        startScreen();

        pick(info, R.id.action_fdown);
        runUntil(() -> stored(info).getStatus() == 121);
        // The page is looked up by its filter key "8", not by a fixed tab index.
        MainActivity.DownloadListFragment failed = activity.pagerAdapter.getFragment(activity.pagerAdapter.filterKeys.indexOf("8"));
        runUntil(() -> failed.adapter != null && failed.adapter.items.stream().anyMatch(d -> d.getKey().equals(info.getKey()))
                && titlesCountTheRows());
    }

    @Test
    public void inSelectionModeTheMenusDeleteRemovesBothSelectedDownloads() throws Exception {
        DownloadInfo first = saved("first.bin");
        DownloadInfo second = saved("second.bin");
        startScreen();
        // Outside selection mode the delete item is hidden.
        assertFalse(activity.findMenuItem(R.id.action_restart).isVisible());

        // a long press selects the first row, a tap then adds the second
        row(first).itemView.performLongClick();
        row(second).itemView.performClick();
        assertTrue(activity.findMenuItem(R.id.action_restart).isVisible());
        // In selection mode the menu_add item is hidden while the delete item shows.
        assertFalse(activity.findMenuItem(R.id.menu_add).isVisible());
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_restart, 0));
        shownDialog(null).getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(first) == null && stored(second) == null);
    }

    @Test
    public void refreshLinkStartGoesOnFromTheNewLink() throws Exception {
        DownloadInfo info = saved("expired.bin");
        // A partial file of the first 100,000 bytes, with the link pointing at a 404, means only
        // the refreshed link can finish it.
        byte[] part = Arrays.copyOf(server.data, 100_000);
        Files.write(new File(info.getDirectory(), "expired.bin").toPath(), part);
        info.setUrl(server.url("/missing.bin"));
        info.setStatus(106);
        info.setDownloadedBytes(part.length);
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        startScreen();

        // the item menu's Refresh link: the new link typed, Start
        pick(info, R.id.action_rename);
        MaterialDialog refresh = shownDialog(null);
        // The typed link is the working /file.bin address; Start should continue the entry from
        // it.
        refresh.getInputEditText().setText(server.url("/file.bin"));
        refresh.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(info).isCompleted());
        assertEquals(server.url("/file.bin"), stored(info).getUrl());
        // The whole file on disk must equal the server's data after the refreshed download.
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "expired.bin").toPath()));
    }

    /** The browser Open page started (its launcher hands on to the browser screen): the page it loaded in the tab it opened. */
    private WebView openedPage(String url) {
        // Two hops: the screen starts BrowserLauncherInternal, and the intent that launcher starts
        // builds the browser activity. Both are built by hand because Robolectric launches
        // neither.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertNotNull("Open page started nothing", launch);
        assertEquals(new ComponentName(app, BrowserLauncherInternal.class), launch.getComponent());
        Intent open = shadowOf(Robolectric.buildActivity(BrowserLauncherInternal.class, launch).setup().get()).getNextStartedActivity();
        browser = Robolectric.buildActivity(acr.browser.lightning.activity.MainActivity.class, open).setup();
        // The tab the browser opened holds the WebView whose URL must be the requested page.
        WebView page = browser.get().mTabsManager.getCurrentTab().getWebView();
        assertEquals(url, page.getUrl());
        // Robolectric's WebView loads nothing, so the client's page-started and page-finished
        // callbacks are called by hand.
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        return page;
    }

    /** The page's download of /file.bin: the tab offers Refresh link for the entry, which finishes it from the new link, no second entry. */
    private void pagesDownloadRefreshes(WebView page, DownloadInfo info) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // The entry count is taken first, to prove afterwards that the download reused the stale
        // entry and did not add one.
        int entries = DownloadManager.getInstance().getDatabase().getDownloads(false).size();
        // The WebView's download listener is called as a page would call it: URL, user agent, an
        // attachment disposition naming file.bin, the type and the server's length.
        shadowOf(page).getDownloadListener().onDownloadStart(server.url("/file.bin"), "UA", "attachment; filename=\"file.bin\"", "application/octet-stream", server.data.length);
        MaterialDialog choice = shownDialog(before);
        // The first choice is expected to be preselected; POSITIVE then takes it.
        assertEquals(0, choice.getSelectedIndex());
        choice.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> stored(info).isCompleted());
        assertEquals(server.url("/file.bin"), stored(info).getUrl());
        assertEquals(entries, DownloadManager.getInstance().getDatabase().getDownloads(false).size());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), info.getFileName()).toPath()));
    }

    /** A download whose link went stale (a 404 now), of the test server's file's size and type. */
    private DownloadInfo stale(String name) throws Exception {
        DownloadInfo info = saved(name);
        // Same size and type as the served file but with the 404 link; callers set their page
        // fields and save it themselves.
        info.setUrl(server.url("/missing.bin"));
        info.setMimeType("application/octet-stream");
        info.setTotalSize(server.data.length);
        return info;
    }

    @Test
    public void refreshLinkOpenPageOpensTheOriginalLinkInATabWhoseDownloadRefreshesTheSameEntry() throws Exception {
        // no source page (referer), its original link is the page it was found on; its link went stale
        DownloadInfo info = stale("stale.bin");
        info.setOriginalUrl(server.url("/page.html"));
        info.setRefererOrig(server.url("/page.html"));
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        startScreen();

        // the item menu's Refresh link: Open page starts the browser on the page, whose download refreshes the entry
        pick(info, R.id.action_rename);
        // NEUTRAL on the Refresh link dialog is the Open page button.
        shownDialog(null).getActionButton(Sentiment.NEUTRAL).performClick();
        pagesDownloadRefreshes(openedPage(server.url("/page.html")), info);
    }

    @Test
    public void sourcePageOpenPageKeepsTheTypedPageAndItsDownloadRefreshesTheSameEntry() throws Exception {
        DownloadInfo info = stale("moved.bin");
        info.setSourceUrl(server.url("/old.html"));
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        startScreen();

        // the item menu's Source page: the page moved, its new address typed, Open page
        pick(info, R.id.action_name);
        MaterialDialog source = shownDialog(null);
        // The new page address is typed in place of the old one, then POSITIVE opens it.
        source.getInputEditText().setText(server.url("/new.html"));
        source.getActionButton(Sentiment.POSITIVE).performClick();
        pagesDownloadRefreshes(openedPage(server.url("/new.html")), info);
        // The typed page is stored as the record's source URL.
        assertEquals(server.url("/new.html"), stored(info).getSourceUrl());
    }

    @Test
    public void theBackKeyEndsSelectionModeAndItsMenu() throws Exception {
        DownloadInfo info = saved("selected.bin");
        startScreen();

        row(info).itemView.performLongClick();
        assertTrue(activity.findMenuItem(R.id.action_restart).isVisible());
        // The back press is followed by an idle so the menu update it posts has run.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.selectionMode);
        assertFalse(activity.findMenuItem(R.id.action_restart).isVisible());
        // The regular view_006d item shows again once selection ends.
        assertTrue(activity.findMenuItem(R.id.view_006d).isVisible());
    }

    /** The file names the first page lists, top row first. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        MainActivity.DownloadListFragment list = activity.pagerAdapter.getFragment(0);
        // Reads the first page's adapter in row order.
        for (int i = 0; i < list.adapter.getItemCount(); i++) names.add(list.adapter.getItem(i).getFileName());
        return names;
    }

    @Test
    public void inSelectionModeMoveUpKeepsTheCustomOrderAfterAReload() throws Exception {
        DownloadInfo first = saved("first.bin");
        DownloadInfo second = saved("second.bin");
        DownloadInfo third = saved("third.bin");
        startScreen();
        row(first); row(second); row(third);
        // Switches to the custom sort and waits for that reload to end before reading the order.
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.custom));
        runUntil(() -> !activity.isLoading.get());

        // the bottom row one up, in the custom sort; the list keeps that order when it is read again
        List<String> moved = listed();
        String bottom = moved.get(2);
        // Finds the DownloadInfo whose file name is listed at the bottom, since the list's order
        // need not follow creation order.
        row(Arrays.asList(first, second, third).stream().filter(d -> d.getFileName().equals(bottom)).findFirst().get()).itemView.performLongClick();
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.menu_item_011c, 0));
        // The expected order swaps the last two names, for example [a, b, c] becomes [a, c, b].
        moved.set(2, moved.get(1));
        moved.set(1, bottom);
        assertEquals(moved, listed());
        // Ends selection mode. The wait then needs three distinct order indices in the database,
        // showing the new order was stored.
        activity.finishActions();
        runUntil(() -> Arrays.asList(first, second, third).stream().map(d -> stored(d).getOrderIndex()).distinct().count() == 3);
        // A forced reload reads the list from the database again, which must give the same order.
        activity.reloadList(true);
        runUntil(() -> !activity.isLoading.get());
        assertEquals(moved, listed());
    }

    @Test
    public void theItemMenusScheduleMarksTheDownloadScheduled() throws Exception {
        DownloadInfo info = saved("later.bin");
        startScreen();

        // The action_delete entry must mark the record as scheduled.
        pick(info, R.id.action_delete);
        assertTrue(stored(info).isScheduled());
        // The status must match the one saved before, so scheduling did not start or otherwise
        // change the download.
        assertEquals(info.getStatus(), stored(info).getStatus());
    }

    @Test
    public void theItemMenusMoveToFolderPutsTheFileInThePickedFolder() throws Exception {
        DownloadInfo info = finished("moved.bin");
        File target = Files.createTempDirectory("picked").toFile();
        startScreen();

        moveToFolder(info, target);
        runUntil(() -> target.getAbsolutePath().equals(stored(info).getDirectory()));
        assertArrayEquals(server.data, Files.readAllBytes(new File(target, "moved.bin").toPath()));
        assertFalse(new File(info.getDirectory(), "moved.bin").exists());
    }

    @Test
    public void aMoveLeavesAFileNamedLikeOneBesideTheDownloadInTheWorkingDirectory() throws Exception {
        DownloadInfo info = finished("mover.bin");
        Files.write(new File(info.getDirectory(), "beside-mover.txt").toPath(), new byte[]{1});
        // A file of the same name in the JVM's working directory, removed in finally, must still
        // exist after the move.
        File same = new File(System.getProperty("user.dir"), "beside-mover.txt");
        Files.write(same.toPath(), new byte[]{2});
        File target = Files.createTempDirectory("picked").toFile();
        try {
            startScreen();
            pick(info, R.id.action_down);
            ListView items = findList(shownDialog(null).getWindow().getDecorView());
            // Row 1 of the Move or copy dialog is the move-to-folder choice, as in moveToFolder.
            items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The picker's answer is delivered by hand: RESULT_OK, the folder under "result", and
            // the extra_data string carried back from the started intent.
            shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("result", target.getAbsolutePath()).putExtra("extra_data", started.getStringExtra("extra_data")));
            runUntil(() -> target.getAbsolutePath().equals(stored(info).getDirectory()));
            assertTrue(same.exists());
        } finally {
            same.delete();
        }
    }

    @Test
    public void moveToFolderOnAnUnfinishedDownloadLeavesItsFileOnlyInThePickedFolder() throws Exception {
        DownloadInfo info = saved("part.bin");
        File part = new File(info.getDirectory(), "part.bin");
        byte[] data = Arrays.copyOf(server.data, 100_000);
        Files.write(part.toPath(), data);
        info.setStatus(106);
        info.setDownloadedBytes(data.length);
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        File target = Files.createTempDirectory("picked").toFile();
        startScreen();

        // Move to folder: for an unfinished download the picker opens at once and hands back the folder
        pick(info, R.id.action_down);
        // For an unfinished download no choice dialog shows. The result instead echoes the started
        // intent's extra_return_object.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().putExtra("result", target.getAbsolutePath())
                .putExtra("extra_return_object", started.getSerializableExtra("extra_return_object")));
        runUntil(() -> target.getAbsolutePath().equals(stored(info).getDirectory()));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "part.bin").toPath()));
        // The part must be gone from its old folder and whole in the new one.
        assertFalse(part.exists());
    }

    @Test
    public void moveToTheFolderTheFileAlreadySitsInKeepsTheFile() throws Exception {
        DownloadInfo info = finished("stays.bin");
        File folder = new File(info.getDirectory());
        startScreen();

        MaterialDialog choice = moveToFolder(info, folder);
        // the move's dialog becomes cancelable when the move is over
        MaterialDialog moving = shownDialog(choice);
        runUntil(() -> shadowOf(moving).isCancelable());
        // Moving into the folder the file already sits in must leave its bytes and the record's
        // directory as they were.
        assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "stays.bin").toPath()));
        assertEquals(folder.getAbsolutePath(), stored(info).getDirectory());
    }

    /** Move or copy > move to folder; the picker hands back the folder with the download's key. */
    private MaterialDialog moveToFolder(DownloadInfo info, File folder) throws InterruptedException {
        pick(info, R.id.action_down);
        MaterialDialog choice = shownDialog(null);
        ListView items = findList(choice.getWindow().getDecorView());
        // Row 1 of the Move or copy dialog is the move-to-folder choice.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", folder.getAbsolutePath()).putExtra("extra_data", started.getStringExtra("extra_data")));
        return choice;
    }

    @Test
    public void aPausedRowShowsItsPartAndAFinishedRowIsFullInTheCompletedColour() throws Exception {
        DownloadInfo paused = saved("half.bin");
        Files.write(new File(paused.getDirectory(), "half.bin").toPath(), Arrays.copyOf(server.data, server.data.length / 2));
        paused.setStatus(106);
        paused.setDownloadedBytes(server.data.length / 2);
        paused.setTotalSize(server.data.length);
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(paused);
        DownloadInfo done = finished("whole.bin");
        startScreen();

        // Half of the data on disk gives a progress of 0.5, within 0.01.
        assertEquals(0.5f, row(paused).progressView.progressPercent, 0.01f);
        // no custom colours: the completed colour is the list's stock one
        assertEquals(Color.parseColor("#f59714"), row(done).progressView.progressColor);
    }

    @Test
    public void theItemMenusRemoveFromListKeepsTheDownloadAwayAfterAReload() throws Exception {
        DownloadInfo info = finished("removed.bin");
        startScreen();

        // The action_feedback entry drops the record; after a forced reload the key must stay out
        // of the list, while the file stays on disk.
        pick(info, R.id.action_feedback);
        runUntil(() -> stored(info) == null);
        activity.reloadList(true);
        runUntil(() -> !activity.isLoading.get());
        assertFalse(activity.downloadMap.containsKey(info.getKey()));
        assertTrue(new File(info.getDirectory(), "removed.bin").exists());
    }

    @Test
    public void theItemMenuCopiesTheLinkAndOffersPauseOnlyToARunningDownload() throws Exception {
        DownloadInfo info = saved("link.bin");
        startScreen();

        // The action_ignore entry must put the download's URL on the clipboard as the first item.
        pick(info, R.id.action_ignore);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A saved, never started download must not be offered action_pause.
        assertFalse(offered(info).contains(R.id.action_pause));
    }

    @Test
    public void theDetailsShowTheFilesChecksumsAsComputedHere() throws Exception {
        DownloadInfo info = saved("part.bin");
        byte[] part = Arrays.copyOf(server.data, 100_000);
        Files.write(new File(info.getDirectory(), "part.bin").toPath(), part);
        info.setStatus(106);
        info.setDownloadedBytes(part.length);
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
        startScreen();

        // a tap on the paused row asks what to do; the dialog's details icon opens the details
        row(info).itemView.performClick();
        MaterialDialog ask = shownDialog(null);
        // The dialog's actionIconView field is private, so reflection reaches the details icon to
        // click it.
        Field icon = MaterialDialog.class.getDeclaredField("actionIconView");
        icon.setAccessible(true);
        ((View) icon.get(ask)).performClick();
        MaterialDialog details = shownDialog(ask);

        // Both hash rows are tapped to start their computation. The wait compares them against
        // hashes computed here over the same 100,000 bytes.
        details.findViewById(R.id.md5Hash).performClick();
        details.findViewById(R.id.sha256Hash).performClick();
        TextView md5 = details.findViewById(R.id.md5Text);
        TextView sha256 = details.findViewById(R.id.sha256Text);
        String expectedMd5 = hex(MessageDigest.getInstance("MD5").digest(part));
        String expectedSha = hex(MessageDigest.getInstance("SHA-256").digest(part));
        runUntil(() -> expectedMd5.equals(md5.getText().toString()) && expectedSha.equals(sha256.getText().toString()));
    }

    /**
     * Lower case, two digits per byte; for example the bytes 0x0a and 0xff give "0aff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    @Test
    public void stopAllThenStartAllFromTheScreensMenu() throws Exception {
        server.delayMs = 20;
        DownloadInfo first = saved("first.bin");
        DownloadInfo second = saved("second.bin");
        startScreen();

        // the screen's menu: start all, stop all (the service pauses them), start all again
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.menu_download_all));
        runUntil(() -> server.served.get() > server.data.length / 4);
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_00d2));
        // Neither download may still be running, and at least one must be paused; the other may
        // have stopped in another state.
        runUntil(() -> !stored(first).isRunning() && !stored(second).isRunning() && (stored(first).isPaused() || stored(second).isPaused()));
        // With the delay off, the second start-all can finish both downloads quickly.
        server.delayMs = 0;
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.menu_download_all));
        runUntil(() -> stored(first).isCompleted() && stored(second).isCompleted());
        assertArrayEquals(server.data, Files.readAllBytes(new File(first.getDirectory(), "first.bin").toPath()));
        assertArrayEquals(server.data, Files.readAllBytes(new File(second.getDirectory(), "second.bin").toPath()));
    }

    @Test
    public void pauseThenResumeFromTheItemMenuFinishesTheDownload() throws Exception {
        server.delayMs = 20;
        DownloadInfo info = saved("paused.bin");
        startScreen();

        pick(info, R.id.action_fdown);
        runUntil(() -> server.served.get() > server.data.length / 4);
        pick(info, R.id.action_pause);
        runUntil(() -> stored(info).isPaused());
        long served = server.served.get();
        pick(info, R.id.action_fdown);
        runUntil(() -> stored(info).isCompleted());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "paused.bin").toPath()));
        // Fewer bytes than the whole file were served after the pause, so the download resumed
        // instead of starting over.
        assertTrue("served again: " + (server.served.get() - served), server.served.get() - served < server.data.length);
    }
}
