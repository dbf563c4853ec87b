/*
 * Drives the ad-block screens under Robolectric: the site whitelist, the bad-filter list and the
 * filter-source list. It also covers the connection dialog of the sources' automatic update and
 * the serialized size of a cosmetic filter. Before each test, reflection clears the AppSettings
 * singleton and DownloadUtils' static context, activity and filter database, then rebinds settings
 * to the current application. After each test, the started screen is torn down and the shared
 * background executor gets up to ten seconds to go idle. Tests with network traffic use a
 * TestServer, find source rows by stored id and open row menus through clickRowMenu.
 */
package idm.internet.download.manager;

import static idm.internet.download.manager.TestViews.findList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;

import app.core.AdblockFilterSource;
import app.core.AppSettings;
import app.core.BadFilter;
import app.core.BinaryBuffer;
import app.core.CosmeticFilter;
import app.core.FilterDatabase;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.SourceType;

import com.rengwuxian.materialedittext.ESwitch;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static idm.internet.download.manager.TestViews.runUntil;

/** The ad-block lists: the sites whitelisted from ad blocking, the bad filters, the filter sources. */
@RunWith(RobolectricTestRunner.class)
public class AdblockListsTest {
    /**
     * Holds the activity a test started so tearDown can pause, stop and destroy it; null when a
     * test starts none.
     */
    private ActivityController<?> screen;

    @Before
    public void freshSettings() throws Exception {
        // Setting the private static instance to null drops the singleton, so the next
        // AppSettings.get builds it again.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing these statics stops a context or activity from an earlier test's application
        // from being reused here.
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        // the filter database an earlier test opened lives in that test's files
        Field filters = DownloadUtils.class.getDeclaredField("filterDatabase");
        filters.setAccessible(true);
        filters.set(null, null);
        // bound to this test's app at once: a task an earlier test left running would bind it to that test's app
        AppSettings.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        if (screen != null) screen.pause().stop().destroy();
        // a list reload still running would rebuild the settings of this test's app in the next test
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) app.core.JsonHelper.getBackgroundExecutor();
        // Checks the pool's active count every 50 ms until it is zero or ten seconds have passed.
        // If time runs out it returns without failing.
        for (long end = System.currentTimeMillis() + 10_000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) Thread.sleep(50);
    }


    @Test
    public void aSiteAddedToTheWhitelistIsStoredAndListed() throws Exception {
        screen = Robolectric.buildActivity(AdblockWhitelistActivity.class).setup();
        AdblockWhitelistActivity activity = (AdblockWhitelistActivity) screen.get();
        // The add button is used only once runUntil sees it shown.
        runUntil(() -> activity.addButton.isShown());

        activity.addButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The address is typed with a scheme, www and upper case; the next lines expect it stored
        // and listed as the bare lower-case host.
        dialog.getInputEditText().setText("https://www.Example.com/page");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();

        runUntil(() -> activity.adapter.getItemCount() == 1);
        // Website settings are keyed by host; the entry added here is expected to carry status 0.
        WebsiteSettingsInfo stored = (WebsiteSettingsInfo) DownloadManager.getInstance().getDatabase().getWebsiteSettings().get("example.com");
        assertEquals(0, stored.getStatus());
        assertEquals("example.com", activity.adapter.items.get(0).getTextA());
    }

    @Test
    public void aBadFilterDeletedFromTheListIsGoneFromTheStore() throws Exception {
        // the screen only lists and deletes; a filter becomes a bad filter in the store it reads
        FilterDatabase database = DownloadUtils.getFilterDatabase(RuntimeEnvironment.getApplication());
        // Two bad filters with ids 11 and 12 go straight into the store the screen reads.
        database.insertBadFilter(11, "||ads.example^");
        database.insertBadFilter(12, "##.banner");
        screen = Robolectric.buildActivity(BadFiltersManagement.class).setup();
        BadFiltersManagement activity = (BadFiltersManagement) screen.get();
        RecyclerView list = activity.findViewById(R.id.filter_list);
        // The test waits for both items and for the second row's view holder, so either row can be
        // clicked.
        runUntil(() -> activity.filterAdapter.getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        // The list order is not assumed: the row is chosen by whether the first item has id 11.
        int row = activity.filterAdapter.items.get(0).getId() == 11 ? 0 : 1;
        ((BadFiltersManagement.FilterAdapter.FilterViewHolder) list.findViewHolderForAdapterPosition(row)).deleteButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();

        // The adapter dropping to one item marks the delete as done before the store is read back.
        runUntil(() -> activity.filterAdapter.getItemCount() == 1);
        List<BadFilter> stored = database.getBadFilters();
        assertEquals(1, stored.size());
        assertEquals("##.banner", stored.get(0).getTitle());
    }

    /** The list of items inside the shown popup menu. */
    /** Taps an item of the popup menu of the row. */
    private static void clickRowMenu(RecyclerView list, int row, int itemId) throws InterruptedException {
        // Scrolling first makes the row get bound, so it has a view holder to click.
        list.scrollToPosition(row);
        runUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        // The popup shown before the tap is remembered, so the wait below cannot mistake an older
        // popup for the row's menu.
        PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((AdblockerSourceManagementActivity.AdblockerSourceListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row)).action.performClick();
        runUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ListView items = findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Clicks every entry whose id matches itemId; performItemClick passes the position as the
        // row id too.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void aFilterSourceAddedFromTheMenuIsEditedAndCountedOnItsRow() throws Exception {
        try (TestServer server = new TestServer()) {
            screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
            AdblockerSourceManagementActivity activity = (AdblockerSourceManagementActivity) screen.get();
            RecyclerView list = activity.findViewById(R.id.list);
            AdblockerSourceManagementActivity.AdblockerSourceListAdapter sources = (AdblockerSourceManagementActivity.AdblockerSourceListAdapter) list.getAdapter();
            runUntil(() -> sources.getItemCount() > 1);
            // The item count before adding, which is also the position the new source is expected
            // to take at the end.
            int row = sources.getItemCount();

            Shadows.shadowOf(activity).clickMenuItem(R.id.add);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.name)).setText("Test list");
            // an empty address is refused and the dialog stays
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            // With no address entered, the dialog stays open, a toast reports the invalid URL and
            // no row is added.
            assertTrue(dialog.isShowing());
            assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
            assertEquals(row, sources.getItemCount());

            ((EditText) dialog.getCustomView().findViewById(R.id.url)).setText(server.url("/filters.txt"));
            // With a served address the dialog is accepted; the list must be downloaded before its
            // row appears.
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            // the row is added once the list is downloaded and the source stored
            runUntil(() -> sources.getItemCount() == row + 1);
            // getOriginalValues is indexed in list order, so the new source sits at index row.
            AdblockFilterSource added = sources.getOriginalValues().get(row);
            assertTrue(new File(added.getFilePath(true)).isFile());
            // The stored subscription keeps the address that was typed.
            assertEquals(server.url("/filters.txt"), DownloadManager2.getInstance(activity).getFilterSubscription(added.getId()).getUrl());

            // edit opens the dialog filled from the source; the new name is stored
            clickRowMenu(list, row, R.id.edit);
            MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
            // The edit dialog comes prefilled with the source's stored address.
            assertEquals(server.url("/filters.txt"), ((EditText) edit.getCustomView().findViewById(R.id.url)).getText().toString());
            ((EditText) edit.getCustomView().findViewById(R.id.name)).setText("Renamed list");
            edit.getActionButton(Sentiment.POSITIVE).performClick();
            // The rename is stored in the background, so the test waits on the database rather
            // than the dialog.
            runUntil(() -> "Renamed list".equals(DownloadManager2.getInstance(activity).getFilterSubscription(added.getId()).getName()));

            // applying the filters counts the list's two rules on its row
            activity.findViewById(R.id.add_button).performClick();
            list.scrollToPosition(row);
            // The expected text comes from the same string resource with count 2, so the check
            // follows the resource's format.
            String counted = activity.getString(R.string.filter_count_number, 2);
            runUntil(() -> list.findViewHolderForAdapterPosition(row) != null
                    && counted.equals(((AdblockerSourceManagementActivity.AdblockerSourceListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row)).count.getText().toString()));
            assertEquals("Renamed list", ((AdblockerSourceManagementActivity.AdblockerSourceListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row)).name.getText().toString());
        }
    }

    @Test
    public void updatingAFilterSourceDownloadsItsListAndStoresIt() throws Exception {
        try (TestServer server = new TestServer()) {
            // Saved before the screen starts, so the screen's first load lists this enabled web
            // source pointing at the test server.
            AdblockFilterSource source = new AdblockFilterSource("test-source", 1).setName("Test list")
                    .setType(SourceType.WEB.getCode()).setSourceUrl(server.url("/filters.txt")).setEnabled(true);
            DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).save(source);
            screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
            AdblockerSourceManagementActivity activity = (AdblockerSourceManagementActivity) screen.get();
            RecyclerView list = activity.findViewById(R.id.list);
            // the list holds the user's own filters, the app's default lists and the stored source
            AdblockerSourceManagementActivity.AdblockerSourceListAdapter sources = (AdblockerSourceManagementActivity.AdblockerSourceListAdapter) list.getAdapter();
            runUntil(() -> sources.getItemCount() > 1);
            // The row is found by a linear search of the listed sources for the stored id.
            int row = 0;
            while (!"test-source".equals(sources.getOriginalValues().get(row).getId())) row++;
            clickRowMenu(list, row, R.id.update);

            File file = new File(source.getFilePath(true));
            // The test waits until the file exists and its stored local size equals the file's
            // length, so the file is complete before it is read.
            runUntil(() -> file.isFile() && DownloadManager2.getInstance(activity).getFilterSubscription("test-source").getLocalSize() == file.length());
            // the list is stored as the one entry of a zip, the form the filter parser reads
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                // Only the first zip entry is read; its bytes must equal the served list encoded
                // as UTF-8.
                zip.getNextEntry();
                assertArrayEquals(server.filterList.getBytes(StandardCharsets.UTF_8), zip.readAllBytes());
            }
        }
    }

    /** The row of the stored source with the given id, once bound. */
    private static AdblockerSourceManagementActivity.AdblockerSourceListAdapter.ViewHolder sourceRow(RecyclerView list, String id) throws InterruptedException {
        // Waits until the list holds more than one source, then searches getOriginalValues for the
        // id and scrolls that row into view.
        AdblockerSourceManagementActivity.AdblockerSourceListAdapter sources = (AdblockerSourceManagementActivity.AdblockerSourceListAdapter) list.getAdapter();
        runUntil(() -> sources.getItemCount() > 1);
        int row = 0;
        while (!id.equals(sources.getOriginalValues().get(row).getId())) row++;
        // Copied to a final variable so the lambdas below can capture it; row itself changes in
        // the loop.
        final int at = row;
        list.scrollToPosition(at);
        runUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        return (AdblockerSourceManagementActivity.AdblockerSourceListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(at);
    }

    @Test
    public void aFilterSourceRowShowsTheSizeOfItsFile() throws Exception {
        // A stored size of 2048 bytes with no downloaded file; the row shows the stored size.
        DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).save(new AdblockFilterSource("sized-source", 1).setName("Sized list")
                .setType(SourceType.WEB.getCode()).setSourceUrl("http://127.0.0.1/filters.txt").setSize(2048).setEnabled(true));
        screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
        AdblockerSourceManagementActivity activity = (AdblockerSourceManagementActivity) screen.get();
        // 2048 bytes is 2 × 1024, shown as 2.0KB after the row's label.
        assertEquals("File status: 2.0KB", sourceRow(activity.findViewById(R.id.list), "sized-source").size.getText().toString());
    }

    @Test
    public void cancellingTheParsePromptOnLeavingClosesItAndStays() throws Exception {
        DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).save(new AdblockFilterSource("toggled-source", 1).setName("Toggled list")
                .setType(SourceType.WEB.getCode()).setSourceUrl("http://127.0.0.1/filters.txt").setEnabled(true));
        screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
        AdblockerSourceManagementActivity activity = (AdblockerSourceManagementActivity) screen.get();
        // switching a list off leaves a parse pending, so leaving asks first
        sourceRow(activity.findViewById(R.id.list), "toggled-source").toggle.setChecked(false);
        // The dialog shown before the back press is remembered, so the check below proves a new
        // prompt opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt != before && prompt.isShowing());

        // The neutral button must close the prompt and leave the activity running rather than
        // finishing it.
        prompt.getActionButton(Sentiment.NEUTRAL).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCosmeticFilterCountsEveryByteItWrites() {
        CosmeticFilter filter = CosmeticFilter.parse("example.com##.banner");
        // A 16-byte buffer, with the cursor starting at position 0.
        BinaryBuffer buffer = BinaryBuffer.allocate(16);
        filter.writeTo(buffer);
        // The buffer position after the write must equal the size the filter reports for itself.
        assertEquals(buffer.getPosition(), filter.getSerializedSize());
    }

    /** The connection dialog of the filter lists' automatic update, once shown. */
    private static MaterialDialog connectionDialog() throws InterruptedException {
        // The latest dialog counts only once it is showing and holds dnsSwitch, which tells the
        // connection dialog apart from any other dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dnsSwitch) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAutoUpdateConnectionSettingsSurviveARestart() throws Exception {
        // the first start of the screen asks for them
        screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
        // The dialog shown on the screen's first start, filled in and confirmed below.
        MaterialDialog dialog = connectionDialog();
        ((ESwitch) dialog.findViewById(R.id.dnsSwitch)).setChecked(true);
        ((ESwitch) dialog.findViewById(R.id.autoRetry)).setChecked(true);
        ((ESwitch) dialog.findViewById(R.id.limitConnection)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.maxConnections)).setText("4");
        ((EditText) dialog.findViewById(R.id.maxSpeed)).setText("300");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        // the save task stores them in the background
        runUntil(() -> !dialog.isShowing() && AppSettings.get(RuntimeEnvironment.getApplication()).getAutoDownloadSettings().isDnsEnabled());
        // The screen is torn down fully before the simulated restart.
        screen.pause().stop().destroy();

        // Dropping the singleton makes the second screen read the settings back from storage, as
        // after a real restart.
        freshSettings();
        screen = Robolectric.buildActivity(AdblockerSourceManagementActivity.class).setup();
        ((AdblockerSourceManagementActivity) screen.get()).onOptionsItemSelected(new RoboMenuItem(R.id.autoUpdateSettings));
        // The reopened dialog must show every value set before the restart.
        MaterialDialog again = connectionDialog();
        assertTrue(((ESwitch) again.findViewById(R.id.dnsSwitch)).isChecked());
        // dnsOverride was never touched, so it must still be off.
        assertFalse(((ESwitch) again.findViewById(R.id.dnsOverride)).isChecked());
        assertTrue(((ESwitch) again.findViewById(R.id.autoRetry)).isChecked());
        assertTrue(((ESwitch) again.findViewById(R.id.limitConnection)).isChecked());
        // The numbers come back exactly as the text typed into the fields.
        assertEquals("4", ((EditText) again.findViewById(R.id.maxConnections)).getText().toString());
        assertEquals("300", ((EditText) again.findViewById(R.id.maxSpeed)).getText().toString());
    }
}
