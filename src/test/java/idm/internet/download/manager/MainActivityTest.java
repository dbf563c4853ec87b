package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AdblockFilterSource;
import app.core.AppSettings;
import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.Sentiment;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static idm.internet.download.manager.TestViews.runUntil;

/** The main screen (the launcher): the download list with its tabs, and the add dialog from the add button, the menu and other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Each test is a first start of the app: Robolectric gives each test fresh preferences, but the settings singleton
     * would still hold those of an earlier test.
     */
    @Before
    public void freshSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // so are the app context and activity that the first activity of an earlier test left
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        // and the app's one-time startup work is still to be done
        core.AppUtils.initialized = false;
    }


    /** The first start: the language dialog, then, after Save, the download list with its tabs. */
    private static ActivityController<MainActivity> startFirstTime(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog language = (MaterialDialog) ShadowDialog.getLatestDialog();
        language.getActionButton(Sentiment.POSITIVE).performClick();
        // Save recreates the screen in the chosen language; the tabs come once the list is loaded, links are taken
        // once the download folder is made
        runUntil(() -> controller.get().pagerAdapter != null && controller.get().pagerAdapter.getCount() > 0
                && controller.get().tabLayout.getTabCount() > 0 && !core.AppUtils.getPrefs(controller.get()).getDownloadFolder().isEmpty());
        return controller;
    }

    @Test
    public void firstStartAsksTheLanguageThenShowsTheDownloadListWithItsTabs() throws Exception {
        MainActivity activity = startFirstTime(new Intent(Intent.ACTION_MAIN)).get();

        assertEquals("en", AppSettings.get(activity).getLanguage());
        assertEquals(activity.pagerAdapter.getCount(), activity.tabLayout.getTabCount());
        assertEquals(activity.findViewById(R.id.view_pager_0954), activity.viewPager);
        assertEquals(activity.findViewById(R.id.tab_layout_0896), activity.tabLayout);
        assertTrue(activity.tabLayout.getTabAt(0).getText().toString().startsWith(activity.getString(R.string.download_tab_all)));
        // once loaded (a reload hides the pages meanwhile), the first page is the list of all downloads: empty, it
        // offers to add one (earlier tests' downloads stay in the database)
        runUntil(() -> activity.viewPager.getVisibility() == View.VISIBLE && activity.pagerAdapter.getFragment(0) != null
                && activity.pagerAdapter.getFragment(0).getView() != null && (activity.pagerAdapter.getFragment(0).adapter.getItemCount() > 0
                || activity.pagerAdapter.getFragment(0).getView().findViewById(R.id.paste_button_08da).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theAddButtonOpensTheAddDialogWhichRefusesAnEmptyUrl() throws Exception {
        MainActivity activity = startFirstTime(new Intent(Intent.ACTION_MAIN)).get();

        activity.findViewById(R.id.menu_button_004a).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.url_input_0544);
        url.setText("");
        ((MaterialDialog) dialog).getActionButton(Sentiment.POSITIVE).performClick();

        // the dialog stays, and its line under the link says why
        TextView error = dialog.findViewById(R.id.more_details_txt_033a);
        String message = activity.getString(R.string.warning) + ": " + activity.getString(R.string.error_view_0344);
        runUntil(() -> message.equals(error.getText().toString()));
        assertTrue(error.isShown());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theMenusAddAsksForTheLinkThenOpensTheAddDialog() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime(new Intent(Intent.ACTION_MAIN)).get();
            String link = server.url("/file.bin");

            assertTrue(activity.findMenuItem(R.id.menu_add).isVisible());
            assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
            MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
            ask.getInputEditText().setText(link);
            ask.getActionButton(Sentiment.POSITIVE).performClick();

            runUntil(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544) != null);
            EditText url = ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544);
            assertEquals(link, url.getText().toString());
        }
    }

    @Test
    public void aLinkSentByAnotherAppOpensTheAddDialog() throws Exception {
        try (TestServer server = new TestServer()) {
            ActivityController<MainActivity> controller = startFirstTime(new Intent(Intent.ACTION_MAIN));
            String link = server.url("/file.bin");

            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544) != null);

            EditText url = ShadowDialog.getLatestDialog().findViewById(R.id.url_input_0544);
            assertNotNull(url);
            assertEquals(link, url.getText().toString());
        }
    }

    /** Whether the app asked for the version check (CheckAppVersion) since the last look. */
    private static boolean versionCheckStarted() {
        boolean started = false;
        for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= CheckAppVersion.class.getName().equals(intent.getComponent().getClassName()) && !intent.hasExtra("create_folders");
        }
        return started;
    }

    @Test
    public void theFirstLoadAtStartStartsTheVersionCheckAndLaterLoadsDoNot() throws Exception {
        MainActivity activity = startFirstTime(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(versionCheckStarted());

        // the list loaded again, and the screen opened again, as after a rotation
        activity.reloadList(true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        runUntil(() -> !activity.isLoading.get() && !again.isLoading.get());
        assertFalse(versionCheckStarted());
    }

    @Test
    public void theMediaFilterSwitchesAPickedListOffAndTheChangelogOpens() throws Exception {
        MainActivity activity = startFirstTime(new Intent(Intent.ACTION_MAIN)).get();
        DownloadManager2 store = DownloadManager2.getInstance(activity);
        String first = ((AdblockFilterSource) store.getEnabledFilters().get(0)).getId();

        // the first row is the first enabled filter list: picked, confirmed, it is stored switched off
        assertTrue(activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_00bb)));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.http_054d)).findViewHolderForAdapterPosition(0) != null);
        MaterialDialog filters = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RecyclerView) filters.findViewById(R.id.http_054d)).findViewHolderForAdapterPosition(0).itemView.performClick();
        filters.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != filters && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> store.getFilterSubscription(first).isDisabled());

        // the changelog dialog shows its link
        assertTrue(activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_0041)));
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_025d) != null);
    }

    @Test
    public void theOptionsMenuShowsEachTitleOnce() throws Exception {
        Menu menu = startFirstTime(new Intent(Intent.ACTION_MAIN)).get().toolbar.getMenu();

        Set<String> titles = new HashSet<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                assertTrue("twice: " + menu.getItem(i).getTitle(), titles.add(menu.getItem(i).getTitle().toString()));
            }
        }
    }
}
