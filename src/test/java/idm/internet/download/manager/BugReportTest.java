/*
 * One Robolectric test takes MainActivity past its first-start language dialog and picks the bug
 * report item from the toolbar menu. It then checks the single report file written under the log
 * root's logs folder. Waiting uses the shared TestViews.runUntil. Before the test the settings
 * singleton and DownloadUtils' statics are cleared, and afterwards the screen is wound down.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.core.AppSettings;
import app.core.MaterialDialog;
import app.core.Sentiment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static idm.internet.download.manager.TestViews.runUntil;

/** The main screen's bug report: it writes the device's description and its log into a file and offers it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BugReportTest {
    private ActivityController<MainActivity> screen;

    @Before
    public void freshSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }


    @Test
    public void theBugReportMenuItemWritesTheReportFile() throws Exception {
        // first start: the language dialog, then the download list
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog language = (MaterialDialog) ShadowDialog.getLatestDialog();
        language.getActionButton(Sentiment.POSITIVE).performClick();
        // A tab in the tab layout marks the download list as built.
        runUntil(() -> screen.get().pagerAdapter != null && screen.get().tabLayout.getTabCount() > 0);
        MainActivity activity = screen.get();

        // the overflow menu's "Bug report"; done, a dialog offers to open or share the file
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.view_0068, 0));
        // Any new showing dialog other than the language one marks the report as written.
        runUntil(() -> ShadowDialog.getLatestDialog() != language && ShadowDialog.getLatestDialog().isShowing());

        // Exactly one file with the log prefix must exist, so a missing or repeated write shows up
        // as a count other than 1.
        File[] reports = new File(AppSettings.get(activity).getLogRoot(), "logs").listFiles((dir, name) -> name.startsWith("1DM_log_"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // the device's description, then the log that logcat printed (src/test/bin/logcat stands in for it)
        assertTrue(report, report.startsWith("App name: " + activity.getString(R.string.product_name) + "\n"));
        // A dashed line separates the device description from the logcat section that follows.
        assertTrue(report, report.contains("\n-------------------------------------------\nCurrent logcat: "));
        assertTrue(report, report.endsWith("...........................................\n--------- beginning of main\n"
                + "12-17 09:00:00.000  1000  1000 I ActivityManager: Start proc idm.internet.download.manager\n"));
    }
}
