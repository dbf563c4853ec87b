/*
 * Drives the app's small activities and services under Robolectric and checks what they leave
 * behind: stopped services, finishing screens, stored preferences, deleted or scanned files and a
 * written log file. Each test builds its component through a controller, then idles the main
 * looper or polls with runUntil until the asynchronous work has landed, and only then asserts.
 * Before each test the AppSettings singleton is cleared by reflection and DownloadUtils' static
 * context and activity are nulled, so no test sees another's state. Controllers kept in the screen
 * and downloadService fields are torn down after each test, while the others are destroyed inside
 * their own test or left alone.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import app.core.AppSettings;
import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.TorrentFileEntry;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import static idm.internet.download.manager.TestViews.runUntil;

/**
 * The app's small screens and services: the exit actions, the notification opt-out, the temp-file deletion, the media
 * scanner, the logcat capture, the tile settings, the shared-theme preview and the maintenance run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in fields rather than locals so tearDown can destroy them even when an assertion fails
     * partway through a test.
     */
    private ActivityController<MainActivity> screen;
    private ServiceController<DownloadService> downloadService;

    @Before
    public void freshSettings() throws Exception {
        // Nulling the private static field named instance drops whatever AppSettings object an
        // earlier test left there, so values written in one test, such as theme_server, cannot
        // leak into the next.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
    }

    @After
    public void tearDown() {
        // Runs pause, stop and destroy, which is the reverse of what setup() advanced through; the
        // null check covers tests that never build the main screen.
        if (screen != null) screen.pause().stop().destroy();
        if (downloadService != null) downloadService.destroy();
    }


    @Test
    public void exitDownloadServiceStopsTheRunningDownloadService() throws Exception {
        downloadService = Robolectric.buildService(DownloadService.class).create();
        // create() runs onCreate without a start command; the idle lets posted main-thread work
        // run first, so the false result here shows the service had not already stopped itself
        // before the exit activity ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(downloadService.get()).isStoppedBySelf());

        Robolectric.buildActivity(ExitDownloadService.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(downloadService.get()).isStoppedBySelf());
    }

    @Test
    public void exitAppUiAndDownloadServiceClosesTheApp() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The first launch shows a dialog that must be accepted before the tabs are built;
        // runUntil polls until the latest dialog is a showing MaterialDialog.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        // Waiting for the pager adapter and at least one tab means the main screen is fully built,
        // so the later isFinishing result comes from the exit activity and not from an unfinished
        // start.
        runUntil(() -> screen.get().pagerAdapter != null && screen.get().tabLayout.getTabCount() > 0);
        assertFalse(screen.get().isFinishing());

        Robolectric.buildActivity(ExitAppUiAndDownloadService.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void notificationOptOutStoresTheChoiceForThatNotification() throws Exception {
        // The preference checked below is "noo_" joined to the notification_code extra, so
        // "promo7" gives "noo_promo7"; the name extra plays no part in that key.
        Intent intent = new Intent(app, NotificationOptOutActivity.class)
                .putExtra("notification_code", "promo7").putExtra("notification_name", "Offers");
        Robolectric.buildActivity(NotificationOptOutActivity.class, intent).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default of false makes the assertion fail when nothing was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noo_promo7", false));
    }

    @Test
    public void tempFilesDeletionServiceDeletesTheListedFiles() throws Exception {
        File dir = Files.createTempDirectory("parts").toFile();
        // Only the two part files go into the intent; kept shares their directory and prefix, so
        // its survival shows deletion follows the given list and not a name pattern.
        File part1 = new File(dir, "a.part1"), part2 = new File(dir, "a.part2"), kept = new File(dir, "a.bin");
        for (File f : new File[] {part1, part2, kept}) Files.write(f.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent(app, TempFilesDeletionService.class).setAction("idm.internet.download.manager:ACTION_DELETE_TEMP_FILES")
                .putExtra("extra_file_paths", new ArrayList<>(Arrays.asList(part1.getPath(), part2.getPath())))
                .putExtra("extra_fast_file_delete", false);

        // startCommand(0, 1) delivers the intent through onStartCommand with flags 0 and start id
        // 1; deletion finishes later, hence the polling below.
        ServiceController<TempFilesDeletionService> service = Robolectric.buildService(TempFilesDeletionService.class, intent).create().startCommand(0, 1);

        runUntil(() -> !part1.exists() && !part2.exists());
        assertTrue(kept.exists());
        // done, it stops itself
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void mediaScannerServiceScansTheFilesUnderThePath() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // The clip sits in a subdirectory, so finding it among the saved paths shows the scan
        // reaches below the given path.
        File song = new File(dir, "song.mp3"), clip = new File(new File(dir, "clips"), "clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[] {1});
        Files.write(clip.toPath(), new byte[] {2});
        Intent intent = new Intent(app, MediaScannerService.class).setAction("idm.internet.download.manager:action_media_scanner")
                .putExtra("path", dir.getPath());

        Robolectric.buildService(MediaScannerService.class, intent).create().startCommand(0, 1);

        // ShadowMediaScannerConnection records each path handed to the scanner, and absolute paths
        // are compared because that is the form the check expects.
        runUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(clip.getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
    }

    @Test
    public void logcatCaptureWritesTheLogIntoTheCrashFile() throws Exception {
        // Only create() is run; onHandleIntent is then called directly, so the capture runs on the
        // test thread and the file is complete when it is read.
        LogcatCaptureService service = Robolectric.buildIntentService(LogcatCaptureService.class,
                new Intent("android.1dm.action.CAPTURE_LOGCAT")).create().get();

        service.onHandleIntent(new Intent("android.1dm.action.CAPTURE_LOGCAT"));

        String log = new String(Files.readAllBytes(new File(app.getCacheDir(), "idm_crash.log").toPath()), StandardCharsets.UTF_8);
        // a time line, then the log (src/test/bin/logcat stands in for the device's logcat) without its buffer markers
        assertTrue(log, log.startsWith("Time: "));
        assertTrue(log, log.endsWith("\n12-17 09:00:00.000  1000  1000 I ActivityManager: Start proc idm.internet.download.manager\n"));
        assertFalse(log, log.contains("beginning of main"));
        // split drops the trailing empty string, so "Time: …\n<log line>\n" yields exactly 2
        // parts: the time line and a single log line.
        assertEquals(2, log.split("\n").length);
    }

    @Test
    public void aSharedThemeLinkShowsTheThemeAndTheButtonAppliesIt() throws Exception {
        // try-with-resources closes the server even when an assertion fails inside the block.
        try (TestServer server = new TestServer()) {
            // url("") gives the server's base address, which is stored so the theme lookup is
            // pointed at this server.
            AppSettings.get(app).putString("theme_server", server.url(""));
            // the link BrowserLauncher hands on (AppUtils.isThemeUri)
            ActivityController<CustomThemePreviewActivity> preview = Robolectric.buildActivity(CustomThemePreviewActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/theme/id/12"))).setup();
            CustomThemePreviewActivity activity = preview.get();
            // A non-null theme and a visible fab together show the fetch finished; the title and
            // author checked next come from the server's reply.
            runUntil(() -> activity.theme != null && activity.fab.getVisibility() == View.VISIBLE);
            assertEquals("Night", activity.titleView.getText().toString());
            assertEquals("Ann", activity.authorView.getText().toString());

            activity.fab.performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();

            // a dark theme: the dark theme is chosen and the theme's colours stored for it
            runUntil(() -> "{\"primary\":-16777216}".equals(AppSettings.get(app).getString("theme_custom_dark_colors")));
            assertEquals(3, AppSettings.get(app).getInt("idm_pref_theme"));
            // preview is a local, so tearDown cannot reach it; it is destroyed here, before the
            // server closes.
            preview.pause().stop().destroy();
        }
    }

    @Test
    public void longPressingATileLetsTheUserChooseWhatThatTileDoes() throws Exception {
        // The component extra names the tertiary tile, telling the settings activity which tile is
        // being configured.
        Intent longPress = new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
                .putExtra(Intent.EXTRA_COMPONENT_NAME, new ComponentName(app, IDMTileServiceTertiary.class));

        ActivityController<IDMTileSettingsActivity> tileSettings = Robolectric.buildActivity(IDMTileSettingsActivity.class, longPress).setup();

        // The tile settings activity finishes straight away and hands on to the settings screen
        // through the started intent.
        assertTrue(tileSettings.get().isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        // through a parcel, as the intent travels on a device
        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel and reading back means the assertions run on a copy, so the
        // component and the fragment extra must survive serialisation.
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent settings = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(IDMSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(IDMSettingsActivity.SETTINGS_FRAGMENT, settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        ActivityController<IDMSettingsActivity> settingsScreen = Robolectric.buildActivity(IDMSettingsActivity.class, settings).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Scans for the first option whose type is 5; the loop has no bound, so without such an
        // entry it would run past the end of the list.
        int openApp = 0;
        while (((TorrentFileEntry) DownloadDialogs.getBrowserOptions(app).get(openApp)).getType() != 5) openApp++;
        // Breadth-first walk: each ViewGroup's children are appended while the loop re-reads
        // size(), so every view under the decor view is visited once. A ListView is tested first,
        // so it receives the item click and its own rows are not queued.
        ArrayList<View> views = new ArrayList<>(Arrays.asList(chooser.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ListView) ((ListView) views.get(i)).performItemClick(null, openApp, 0);
            else if (views.get(i) instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
        }

        chooser.getActionButton(Sentiment.POSITIVE).performClick();

        // stored for that tile (AppSettings.tileIdFor's slot 4, "tile_action_t"), and the tile does it when clicked
        runUntil(() -> AppSettings.get(app).tileIdFor(4) == 5 && !chooser.isShowing());
        // A freshly built tile service reads the stored slot itself, and calling onClick directly
        // makes the start it triggers the next recorded activity.
        IDMTileServiceTertiary tile = Robolectric.buildService(IDMTileServiceTertiary.class).create().get();
        tile.onClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settingsScreen.pause().stop().destroy();
    }

    @Test
    public void theMaintenanceRunClearsTheLeftoverHostsListAndArchivedPages() throws Exception {
        // offline, so the run makes no request (its check with the app's server is skipped)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // hosts and archived are the leftovers the run should delete; kept lies in the same files
        // directory, so its survival shows the run removes only those particular files.
        File hosts = new File(app.getFilesDir(), "hosts.txt");
        File archived = new File(new File(app.getCacheDir(), "archived_pages"), "page.mht");
        archived.getParentFile().mkdirs();
        Files.write(hosts.toPath(), "0.0.0.0 ads.example\n".getBytes(StandardCharsets.UTF_8));
        Files.write(archived.toPath(), new byte[] {1});
        File kept = new File(app.getFilesDir(), "notes.txt");
        Files.write(kept.toPath(), new byte[] {1});
        // as MainActivity starts it
        Intent intent = new Intent(app, CheckAppVersion.class);
        // Built with only create() and then run through onHandleIntent directly, so the
        // maintenance work happens synchronously before the file checks.
        CheckAppVersion service = Robolectric.buildIntentService(CheckAppVersion.class, intent).create().get();

        service.onHandleIntent(intent);

        assertFalse(hosts.exists());
        assertFalse(archived.exists());
        assertTrue(kept.exists());
    }
}
