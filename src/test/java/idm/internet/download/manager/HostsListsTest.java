/*
 * Robolectric tests that drive the ad blocker's hosts screens the way a user would, then check
 * what the database, settings and files hold afterwards. Each test builds one activity and keeps
 * its controller in a field so that tearDown can end its lifecycle. freshSettings runs first and
 * clears shared state that would otherwise carry over between tests: the AppSettings singleton,
 * the DownloadUtils statics and the stored host sources. Screens that load on background threads
 * are awaited with runUntil, and the two download tests point a source at a local TestServer URL.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import app.core.AppSettings;
import app.core.DownloadManager2;
import app.core.HostsSource;
import app.core.MaterialDialog;
import app.core.SelectionItem;
import app.core.Sentiment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ad blocker's hosts screens: the sources of hosts lists, their update, and the whitelist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostsListsTest {
    /**
     * Controller of the activity the current test built; it stays null in a test that builds none,
     * which tearDown checks.
     */
    private ActivityController<?> screen;

    @Before
    public void freshSettings() throws Exception {
        // The static field is reached through reflection, and setAccessible lets it be set even if
        // it is private; nulling it drops the settings object an earlier test left behind.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        // the database outlives a test: no source of an earlier test's server stays
        DownloadManager2 database = DownloadManager2.getInstance(RuntimeEnvironment.getApplication());
        // Each element is cast to SelectionItem because getHostSources is iterated as plain
        // Objects here.
        for (Object source : database.getHostSources()) database.deleteHostSource((SelectionItem) source);
    }

    @After
    public void tearDown() {
        // Steps the activity through pause, stop and destroy in lifecycle order before the next
        // test builds its own.
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the main looper 20 ms, then sleeps 20 ms of real time so background
        // threads can progress; the assertion fails the test once 30 seconds have passed without
        // the condition holding.
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            assertTrue("the screen did not get there in time", System.currentTimeMillis() < end);
        }
        // A last idle runs whatever the main looper still has queued, even when the condition held
        // on the first check and the loop body never ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact, case-sensitive comparison with each item's URL, so callers must pass the host in the
     * form the screen stores it.
     */
    private static boolean listed(List<SelectionItem> items, String host) {
        for (SelectionItem item : items) if (host.equals(item.getUrl())) return true;
        return false;
    }

    @Test
    public void aSourceAddedOnTheSourcesScreenIsStoredAndListed() throws Exception {
        try (TestServer server = new TestServer()) {
            screen = Robolectric.buildActivity(HostsSourceManagement.class).setup();
            HostsSourceManagement activity = (HostsSourceManagement) screen.get();
            // The hidden progress view marks the end of the first load, so the menu is used only
            // on a loaded screen.
            runUntil(() -> activity.progressView.getVisibility() == View.GONE);

            shadowOf(activity).clickMenuItem(R.id.menu_add);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(server.url("/hosts.txt"));
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            // Adding completes asynchronously, so the test waits for the adapter to show the URL
            // before querying the database.
            runUntil(() -> listed(activity.adapter.hosts, server.url("/hosts.txt")));

            // a new source is stored ticked: it is one the update downloads
            assertTrue(DownloadManager2.getInstance(activity).getSelectedHostSources().contains(server.url("/hosts.txt")));
        }
    }

    @Test
    public void theUpdateDownloadsTheTickedSourcesIntoTheOnlineList() throws Exception {
        DownloadManager2 database = DownloadManager2.getInstance(RuntimeEnvironment.getApplication());
        try (TestServer server = new TestServer()) {
            // The source is stored before the screen is built, so the screen's first load already
            // sees it.
            database.insertHostSource(server.url("/hosts.txt"));
            screen = Robolectric.buildActivity(HostsManagement.class).setup();
            HostsManagement activity = (HostsManagement) screen.get();
            ListView list = activity.findViewById(R.id.listView);
            runUntil(() -> list.getVisibility() == View.VISIBLE);

            // The menu item the test uses to start the update.
            shadowOf(activity).clickMenuItem(R.id.menu4);
            // the list shows the built-in hosts and, once downloaded, the online ones
            runUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);

            // Position 0 holds the built-in hosts, so the downloaded list is at position 1.
            HostsSource online = (HostsSource) list.getAdapter().getItem(1);
            assertEquals("hosts-online.txt", online.getFileName());
            // Three hosts, matching the three names the saved file is checked for below.
            assertEquals(3, online.getHostCount());
            String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "hosts-online.txt").toPath()), StandardCharsets.UTF_8);
            // Each name is matched with its trailing newline, so every host must sit on a line of
            // its own.
            assertTrue(saved.contains("ads.example.com\n") && saved.contains("tracker.example.net\n") && saved.contains("pixel.example.org\n"));
        }
    }

    @Test
    public void aHostAddedToTheWhitelistIsStoredAndListed() throws Exception {
        screen = Robolectric.buildActivity(HostsWhitelistManagement.class).setup();
        HostsWhitelistManagement activity = (HostsWhitelistManagement) screen.get();
        runUntil(() -> activity.addButton.getVisibility() == View.VISIBLE);

        activity.addButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two lines: a mixed-case URL with a path, and a bare host; the expected entry
        // ads.example.org shows the host is taken from the URL and lowercased.
        dialog.getInputEditText().setText("https://Ads.Example.org/page\ntracker.example.net");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> listed(activity.adapter.items, "ads.example.org"));

        List<SelectionItem> stored = DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).getHostWhitelistItems();
        assertTrue(listed(stored, "ads.example.org"));
        assertTrue(listed(stored, "tracker.example.net"));
    }

    @Test
    public void theAutoUpdatePeriodDialogSavesAndCloses() throws Exception {
        screen = Robolectric.buildActivity(HostsManagement.class).setup();
        HostsManagement activity = (HostsManagement) screen.get();
        // Plain idle suffices here because the test only needs the menu, not a background load.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.menu3);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A period of 3, which the assertion below reads back from the settings.
        dialog.getInputEditText().setText("3");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog can't be cancelled, so Save is what closes it
        assertEquals(3, AppSettings.get(activity).getAutoDownloadPeriod());
        // Confirms that Save also dismissed the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theHostsScreensToolbarIsItsOnlyBar() throws Exception {
        screen = Robolectric.buildActivity(HostsManagement.class).setup();
        HostsManagement activity = (HostsManagement) screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // the screen's toolbar is its action bar: the menu is on the toolbar, and the window shows no bar above it
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu4));
        // A null lookup means the window has no view with the action_bar id.
        assertNull(activity.findViewById(R.id.action_bar));
    }
}
