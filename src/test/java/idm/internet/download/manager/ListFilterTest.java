package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's list narrowed down: by a filter row of the drawer, and by the search in the toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListFilterTest {
    private TestServer server;
    private ServiceController<DownloadService> service;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    /** Each test is a first start: the settings singleton would keep an earlier test's preferences. */
    @Before
    public void setUp() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        server = new TestServer();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        server.close();
    }

    /** Lets the main looper and the service (for the intents the app sent it) run, as a device would, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
                if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            assertTrue("the screen did not get there in time", System.currentTimeMillis() < end);
        }
    }

    /** The first start (language dialog, Save), then each link typed in the add dialog and downloaded till it is listed finished. */
    private void startWithFinishedDownloads(String... paths) throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        // Save recreates the screen in the chosen language; links are taken once the download folder is made
        runUntil(() -> screen.get().pagerAdapter != null && screen.get().pagerAdapter.getFragment(0) != null && screen.get().pagerAdapter.getFragment(0).getView() != null
                && !core.AppUtils.getPrefs(screen.get()).getDownloadFolder().isEmpty());
        activity = screen.get();
        for (String path : paths) {
            List<String> known = new ArrayList<>();
            for (Object stored : DownloadManager.getInstance().getDatabase().getDownloads()) known.add(((DownloadInfo) stored).getKey());
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.menu_button_004a).performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544) != null);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.url_input_0544)).setText(server.url(path));
            // the first click asks the server, the second (with a folder chosen) starts the download
            dialog.getActionButton(Sentiment.NEGATIVE).performClick();
            EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
            runUntil(() -> name.getText().length() > 0);
            ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(Files.createTempDirectory("dl").toFile().getAbsolutePath());
            dialog.getActionButton(Sentiment.NEGATIVE).performClick();
            // the new download, once the list shows it finished
            runUntil(() -> {
                MainActivity.DownloadListFragment all = activity.pagerAdapter.getFragment(0);
                for (int j = 0; all.adapter != null && j < all.adapter.getItemCount(); j++) {
                    DownloadInfo info = all.adapter.getItem(j);
                    if (info.isCompleted() && !known.contains(info.getKey())) return added.add(info.getKey());
                }
                return false;
            });
        }
    }

    /** The downloads this test added (the database keeps those of the tests before). */
    private final List<String> added = new ArrayList<>();

    /** The names of the downloads of this test that the first tab (all downloads) lists, sorted. */
    private List<String> listed() {
        MainActivity.DownloadListFragment all = activity.pagerAdapter.getFragment(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; all.adapter != null && i < all.adapter.getItemCount(); i++) {
            DownloadInfo info = all.adapter.getItem(i);
            if (added.contains(info.getKey())) names.add(info.getFileName());
        }
        names.sort(null);
        return names;
    }

    private void tapDrawerRow(String id) {
        RecyclerView drawer = activity.recyclerView;
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 20000);
        int position = activity.itemAdapter.visibleItems.indexOf(activity.itemAdapter.getNavItem(id));
        ((ItemAdapter.TextHolder) drawer.findViewHolderForAdapterPosition(position)).title.performClick();
    }

    /** The title the tab of a filter key ("1" all, "6" completed) shows. */
    private String tabTitle(String key) {
        return String.valueOf(activity.tabLayout.getTabAt(activity.pagerAdapter.filterKeys.indexOf(key)).getText());
    }

    @Test
    public void theTabTitlesCountTheDownloadsOfTheirTab() throws Exception {
        startWithFinishedDownloads("/file.bin");
        // the database also holds the downloads of the tests before
        int all = 0, completed = 0;
        for (Object stored : DownloadManager.getInstance().getDatabase().getDownloads()) {
            all++;
            if (((DownloadInfo) stored).isCompleted()) completed++;
        }
        String allTitle = activity.getString(R.string.download_tab_all) + " (" + all + ")";
        String completedTitle = activity.getString(R.string.download_tab_completed) + " (" + completed + ")";
        runUntil(() -> tabTitle("1").equals(allTitle) && tabTitle("6").equals(completedTitle));
    }

    @Test
    public void aFilterRowOfTheDrawerListsOnlyTheDownloadsOfItsKind() throws Exception {
        startWithFinishedDownloads("/file.bin", "/song.mp3");
        assertEquals(Arrays.asList("file.bin", "song.mp3"), listed());

        // the drawer's rows, as they are laid out in the drawer: Today lists both, Music only the song
        tapDrawerRow("nav_today_selection");
        runUntil(() -> listed().equals(Arrays.asList("file.bin", "song.mp3")));
        tapDrawerRow("nav_music_selection");
        runUntil(() -> listed().equals(Arrays.asList("song.mp3")));
    }

    @Test
    public void theDrawersFilterLabelShowsTheFilterRowsNotChosenUntilTappedAgain() throws Exception {
        // Music was unticked earlier, so the drawer leaves its row out
        AppSettings.get(RuntimeEnvironment.getApplication()).putBoolean("nav_music_selection", false);
        startWithFinishedDownloads();
        SettingsItem music = activity.itemAdapter.getNavItem("nav_music_selection");
        assertFalse(activity.itemAdapter.visibleItems.contains(music));

        activity.nav_view_all.performClick();
        assertTrue(activity.itemAdapter.visibleItems.contains(music));
        activity.nav_view_all.performClick();
        assertFalse(activity.itemAdapter.visibleItems.contains(music));
    }

    @Test
    public void theSearchListsOnlyTheDownloadsWhoseNameHoldsTheText() throws Exception {
        startWithFinishedDownloads("/file.bin", "/song.mp3");

        MenuItem search = activity.findMenuItem(R.id.menu_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // each typed text filters the list at once
        field.setQuery("SON", false);
        assertEquals(Arrays.asList("song.mp3"), listed());

        // it searches within the drawer's filter: in the Others, a text both names hold finds the file alone
        tapDrawerRow("nav_other_selection");
        field.setQuery(".", false);
        assertEquals(Arrays.asList("file.bin"), listed());
    }
}
