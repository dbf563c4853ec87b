package idm.internet.download.manager;

import static idm.internet.download.manager.TestViews.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import acr.browser.lightning.activity.SettingsActivity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.MaterialDialog;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ESwitch;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens: a value changed on a page is the value the app then reads from AppSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /** Robolectric gives each test fresh preferences, but the settings singleton would still hold an earlier test's. */
    @Before
    public void freshSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // so are the app context and activity that an earlier test's first activity left, and its startup work done
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        core.AppUtils.initialized = false;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference in the page's list, as a user does. */
    static void tapRow(ListView rows, Preference preference) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preference) {
                rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    @Test
    public void partsPerDownloadSetOnTheGeneralPageAreThePartsOfANewDownload() {
        // the drawer's settings item opens the screen without extras: the list of sections
        IDMSettingsActivity activity = Robolectric.buildActivity(IDMSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IDMSettingsActivity.class)).setup().get();
        idle();
        PreferenceFragment sections = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        tapRow(sections.getView().findViewById(android.R.id.list), sections.findPreference(IDMSettingsActivity.KEY_1));

        PreferenceFragment general = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(general instanceof IDMSettingsActivity.GeneralPreferenceFragment);
        SeekPreference parts = (SeekPreference) general.findPreference("idm_pref_download_part");
        // the page shows the parts a download takes
        assertEquals(String.valueOf(AppSettings.get(activity).getThreadCount()), parts.valueText.getText().toString());

        parts.infoButton.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("4");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        idle();

        assertEquals("4", parts.valueText.getText().toString());
        assertEquals(4, AppSettings.get(activity).getThreadCount());
    }

    @Test
    public void safeBrowsingSwitchedOffOnThePrivacyPageIsOffForTheBrowser() {
        // the settings search opens a browser page with its name and the found setting as arguments
        AppSettingInfo info = new AppSettingInfo(true, SettingsActivity.TAB_PRIVACY_FRAGMENT_NAME, "Privacy", "Privacy");
        Bundle args = new Bundle();
        args.putParcelable("ext_app_setting", info);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                        .putExtra(":android:show_fragment", info.getFragmentName())
                        .putExtra(":android:show_fragment_args", args)).setup().get();
        idle();
        PreferenceFragment privacy = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        ESwitchPreference safeBrowsing = (ESwitchPreference) privacy.findPreference("idm_pref_safe_browsing");
        // on by default, and the switch says so before anything is stored
        assertTrue(AppSettings.get(activity).isSafeBrowsingEnabled());
        assertTrue(safeBrowsing.switchWidget.isChecked());

        tapRow(privacy.getView().findViewById(android.R.id.list), safeBrowsing);

        assertFalse(safeBrowsing.switchWidget.isChecked());
        assertFalse(AppSettings.get(activity).isSafeBrowsingEnabled());
    }

    /** The settings screen opened on the section with the key, as from its row in the list of sections. */
    static PreferenceFragment openSection(String key) {
        IDMSettingsActivity activity = Robolectric.buildActivity(IDMSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IDMSettingsActivity.class)).setup().get();
        idle();
        PreferenceFragment sections = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        tapRow(sections.getView().findViewById(android.R.id.list), sections.findPreference(key));
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void keepTheScreenOnAndTheProcessorSwitchesAreTheLocksTheServiceTakes() {
        PreferenceFragment page = openSection(IDMSettingsActivity.KEY_4);
        AppSettings settings = AppSettings.get(page.getActivity());
        assertFalse(settings.getScreenOn());
        assertTrue(settings.getKeepAlive());

        tapRow(page.getView().findViewById(android.R.id.list), page.findPreference("idm_pref_keep_awake"));
        tapRow(page.getView().findViewById(android.R.id.list), page.findPreference("idm_pref_wake_lock"));

        // what the service's first start of a download hands to the screen and CPU locks
        assertTrue(settings.getScreenOn());
        assertFalse(settings.getKeepAlive());
    }

    @Test
    public void theDrawersVibrateAndNoTorrentsSwitchesAreWhatTheServiceAndTheNextStartRead() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ItemAdapter drawer = new ItemAdapter(context, null);
        for (String row : new String[] {"nav_vibrate_selection", "nav_disable_torrent_support_selection"}) {
            SettingsItem item = drawer.getNavItem(row);
            item.setOn(true);
            drawer.onSwitchChanged(item, new ESwitch(context, null));
        }
        // the next start reads its settings afresh
        freshSettings();

        // a finished download vibrates this long; an added or failed one vibrates too
        assertEquals(200, AppSettings.get(context).getNotifyDelay());
        assertTrue(AppSettings.get(context).isVibrationEnabled(false));
        assertFalse(app.core.AppUtils.isTorrentsEnabled());
    }

    /** The main screen's drawer laid out whole (each row bound), and the switch holder of the row with the id. */
    private static ItemAdapter.SwitchHolder drawerSwitch(MainActivity activity, String id) {
        RecyclerView drawer = activity.recyclerView;
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 20000);
        return (ItemAdapter.SwitchHolder) drawer.findViewHolderForAdapterPosition(activity.itemAdapter.visibleItems.indexOf(activity.itemAdapter.getNavItem(id)));
    }

    @Test
    public void theDrawersSwitchRowsBindWithoutTheirHandlerAndNoTorrentsTappedIsStored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        drawerSwitch(activity, "nav_disable_torrent_support_selection");
        // binding the rows (Notifications and Sound are on) wrote nothing
        assertFalse(activity.itemAdapter.changed.get());

        drawerSwitch(activity, "nav_disable_torrent_support_selection").switchView.performClick();
        idle();
        assertFalse(app.core.AppUtils.isTorrentsEnabled());
        // switched off again, the handler hears the switch's value
        drawerSwitch(activity, "nav_disable_torrent_support_selection").switchView.performClick();
        idle();
        assertTrue(app.core.AppUtils.isTorrentsEnabled());
    }

    @Test
    public void noTorrentsTakesTheTorrentsRowAwayAlsoAfterARestartAndSwitchedOffBringsItBack() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        ItemAdapter drawer = screen.get().itemAdapter;
        assertTrue(drawer.visibleItems.contains(drawer.getNavItem("nav_torrent_selection")));
        drawerSwitch(screen.get(), "nav_disable_torrent_support_selection").switchView.performClick();
        idle();
        assertNull(drawer.getNavItem("nav_torrent_selection"));
        screen.pause().stop().destroy();

        // the next start reads its settings afresh
        freshSettings();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        assertNull(restarted.itemAdapter.getNavItem("nav_torrent_selection"));
        drawerSwitch(restarted, "nav_disable_torrent_support_selection").switchView.performClick();
        idle();
        assertTrue(restarted.itemAdapter.visibleItems.contains(restarted.itemAdapter.getNavItem("nav_torrent_selection")));
        // it comes back titled as at the start
        assertEquals("Torrents", restarted.itemAdapter.getNavItem("nav_torrent_selection").getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSwitchDisabledAndEnabledAgainWithoutAnAccentColourLooksAsBefore() {
        // the default theme has no custom colours, so no accent colour
        ESwitch view = new ESwitch(new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        view.setShowText(false);
        Bitmap before = drawn(view);
        view.applyEnabledState(false, Color.RED, Color.GRAY);
        view.applyEnabledState(true, Color.RED, Color.GRAY);
        assertTrue(before.sameAs(drawn(view)));
    }

    private static Bitmap drawn(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theUserAgentChosenOnTheAdvancedPageIsTheOneANewDownloadSends() {
        PreferenceFragment page = openSection(IDMSettingsActivity.KEY_7);
        tapRow(page.getView().findViewById(android.R.id.list), page.findPreference("idm_pref_user_agent_index"));
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // the presets: Windows, Android, Linux, the typed one
        findList(chooser.getWindow().getDecorView()).performItemClick(null, 2, 2);
        chooser.getActionButton(Sentiment.POSITIVE).performClick();
        idle();

        assertTrue(new DownloadInfo(true).getUserAgent(), new DownloadInfo(true).getUserAgent().contains("Linux"));
    }

    @Test
    public void theUploadLimitTypedOnTheSchedulerPageIsTheLimitTheEngineApplies() {
        PreferenceFragment page = openSection(IDMSettingsActivity.KEY_4);
        SeekPreference upload = (SeekPreference) page.findPreference("idm_pref_up_speed_limit");
        upload.infoButton.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("4");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        idle();

        // the upload steps (as the drawer's and a torrent's upload bars count them), not the download ones
        assertEquals(4, AppSettings.get(page.getActivity()).getUploadSpeedLimit());
        assertTrue(upload.valueText.getText().toString(), upload.valueText.getText().toString().startsWith("4"));
    }
}
