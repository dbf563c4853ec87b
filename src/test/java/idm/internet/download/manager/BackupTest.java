/*
 * Robolectric tests of MainActivity's Backup and Import list menus, run end to end with real files
 * on disk. Dialogs are handled by waiting for a showing MaterialDialog that differs from the one
 * the previous step used, then tapping one of its buttons. The FolderPicker that the screen starts
 * for a result is built as its own activity, acted on, and its result is fed back through
 * receiveResult. The export-and-restore test chains the dialog references so each wait targets the
 * next dialog. A separate test checks the picker's new-folder naming on its own.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.core.AppSettings;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.SavedPage;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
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
import org.robolectric.shadows.ShadowToast;

/** The main screen's Backup menu: export to a folder picked in the folder picker, then restore from the file; Import list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupTest {
    /**
     * Set by the tests that open MainActivity; the picker-only test leaves it null and closes its
     * own controller.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        // a first start of the app each time: the settings singleton would keep an earlier test's preferences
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

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // the looper runs first: what a tap posted (the language dialog's recreate) happens before the check
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            // The timeout message carries the latest toast text, so a failure shows what the app
            // last reported.
            assertTrue("the screen did not get there in time (last message: " + ShadowToast.getTextOfLatestToast() + ")", System.currentTimeMillis() < end);
        }
    }

    /** Waits for a dialog other than the one given and taps its button. */
    private static MaterialDialog tap(Object before, Sentiment button) throws InterruptedException {
        // before is compared by identity: passing the dialog the previous step tapped makes the
        // wait skip it even while it still shows. A null before accepts any dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(button).performClick();
        return dialog;
    }

    /** Runs the folder picker the screen started, lets {@code choose} act in it and hands its result back. */
    private void pick(Consumer<FolderPicker> choose) throws InterruptedException {
        // The intent popped here serves twice: it builds the picker with the extras the screen
        // gave it, and it routes the result back to the screen.
        Intent started = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(FolderPicker.class.getName(), started.getComponent().getClassName());
        FolderPicker picker = Robolectric.buildActivity(FolderPicker.class, started).setup().get();
        // The picker fills its list in the background; the progress bar going to GONE is taken as
        // the sign that the list is ready.
        runUntil(() -> picker.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        choose.accept(picker);
        // choose must close the picker; a choice that leaves it open fails here, before any result
        // is delivered.
        assertTrue(picker.isFinishing());
        // receiveResult hands the picker's result code and intent to the screen's
        // onActivityResult, as the system would on return.
        shadowOf(screen.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the picker's row of the file named name, which it must list. */
    private static void tapRow(FolderPicker picker, String name) {
        ListView list = picker.findViewById(R.id.pathListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with getView rather than taken from the laid-out
            // list, so the match does not depend on what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("the picker does not list " + name);
    }

    private static File backupIn(File folder) {
        // Takes the first file with the backup extension. Returns null when the folder cannot be
        // listed (listFiles gives null) or holds no such file.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".1dmbak"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void exportThenRestoreGivesBackTheList() throws Exception {
        // The record points at port 1 on localhost and is only saved to the database; the restore
        // must bring it back with its file name.
        DownloadInfo info = new DownloadInfo(true);
        info.setUrl("http://127.0.0.1:1/file.bin");
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName("kept.bin");
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        // a saved page, its file and icon go into the backup too
        File pageDir = Files.createTempDirectory("page").toFile();
        Files.write(new File(pageDir, "saved.html").toPath(), "<p>saved</p>".getBytes());
        Files.write(new File(pageDir, "saved.png").toPath(), new byte[]{1});
        SavedPage page = new SavedPage(null, 0, 1L, "http://127.0.0.1:1/saved.html", "saved", new File(pageDir, "saved.html").getAbsolutePath(), new File(pageDir, "saved.png").getAbsolutePath());
        // Saved pages go through DownloadManager2 with the application context, apart from the
        // download records.
        DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).saveSavedPage(page);
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // the first start: the language dialog's button recreates the screen
        Object language = tap(null, Sentiment.POSITIVE);
        // The download's key appearing in downloadMap marks the list as loaded with the stored
        // record.
        runUntil(() -> screen.get().pagerAdapter != null && screen.get().downloadMap.containsKey(info.getKey()));
        MainActivity activity = screen.get();
        // The export is expected to land in this folder, so backupIn looks for the backup file
        // here.
        File folder = new File(AppUtils.getDefaultDownloadPath());
        folder.mkdirs();

        // Backup > export, all parts ticked, the picker's button takes its folder
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_006d));
        // Two taps in a row: the inner tap answers the first new dialog with POSITIVE, and the
        // outer tap answers the one after it. That second dialog's reference is kept so the later
        // waits pass over it.
        Object parts = tap(tap(language, Sentiment.POSITIVE), Sentiment.POSITIVE);
        pick(picker -> picker.findViewById(R.id.fab).performClick());
        // The wait also requires a fresh showing dialog, so the export's result dialog is up
        // before it becomes the next before reference.
        runUntil(() -> backupIn(folder) != null && ShadowDialog.getLatestDialog() != parts && ShadowDialog.getLatestDialog().isShowing());
        File backup = backupIn(folder);
        Object exported = ShadowDialog.getLatestDialog();

        // Clear list, confirmed: the record is gone (once the list, reloaded meanwhile, holds it again)
        runUntil(() -> activity.downloadMap.containsKey(info.getKey()));
        // view_00e2 is the Clear list item, confirmed by the following tap.
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_00e2));
        Object cleared = tap(exported, Sentiment.POSITIVE);
        runUntil(() -> DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey()) == null);
        runUntil(() -> !activity.downloadMap.containsKey(info.getKey()));
        DownloadManager2 pages = DownloadManager2.getInstance(activity);
        // The saved page is removed directly, so its key can come back only from the backup; index
        // 0 relies on it being the only page saved.
        pages.deleteSavedPage(((SavedPage) pages.getSavedPages().get(0)).getId());

        // Backup > restore: the picker lists the backup file; a tap on its row returns it, then all parts are restored
        activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_006d));
        // NEGATIVE on the Backup dialog chooses restore, where POSITIVE chose export above.
        Object restoreChoice = tap(cleared, Sentiment.NEGATIVE);
        pick(picker -> tapRow(picker, backup.getName()));
        // POSITIVE on the dialog that follows the picker starts the restore.
        tap(restoreChoice, Sentiment.POSITIVE);
        runUntil(() -> DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey()) != null);
        // A matching file name shows the whole record came back, not just its key.
        assertEquals("kept.bin", DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey()).getFileName());
        runUntil(() -> activity.downloadMap.containsKey(info.getKey()));
        // once the restore's message shows, the download folder (it holds the backup) still has its files
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(activity.getString(R.string.snackbar_04b2)));
        assertTrue(backup.exists());
        // The saved page's UUID is among the stored keys again after its direct delete.
        assertTrue(pages.getSavedPageKeys().contains(page.getUuid()));
    }

    @Test
    public void theFolderPickersNewFolderTakesANameLongerThanEightCharacters() throws Exception {
        String parent = Files.createTempDirectory("pick").toFile().getAbsolutePath();
        // The picker is started directly at a temporary parent folder, with the type extra 118 and
        // no screen behind it.
        ActivityController<FolderPicker> shown = Robolectric.buildActivity(FolderPicker.class,
                new Intent(RuntimeEnvironment.getApplication(), FolderPicker.class).putExtra("type", 118).putExtra("path", parent)).setup();
        FolderPicker picker = shown.get();
        runUntil(() -> picker.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // A RoboMenuItem with the add-folder id calls the options handler without the picker's
        // real menu.
        picker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_add_folder));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // "Holiday photos" has 14 characters including a space, past the eight the test name sets
        // as the bar.
        dialog.getInputEditText().setText("Holiday photos");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        // Creating the folder also moves the picker into it, so currentPath becomes the parent
        // path plus "/Holiday photos".
        assertEquals(parent + "/Holiday photos", picker.currentPath);
        // This controller is not in screen, so the test shuts it down itself.
        shown.pause().stop().destroy();
    }

    @Test
    public void importListAddsTheLinksOfAPickedTextFile() throws Exception {
        // try-with-resources closes the test server when the test ends, failure or not.
        try (TestServer server = new TestServer()) {
            // The text file goes into the default download path, where the picker is expected to
            // list it.
            File links = new File(AppUtils.getDefaultDownloadPath(), "links.txt");
            links.getParentFile().mkdirs();
            // One URL per line, each ending in a newline: these are the two links the import must
            // add.
            Files.write(links.toPath(), (server.url("/file.bin") + "\n" + server.url("/song.mp3") + "\n").getBytes());
            screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            tap(null, Sentiment.POSITIVE);
            runUntil(() -> screen.get().pagerAdapter != null);
            MainActivity activity = screen.get();

            // Import list: the picker lists the text file; its links open the add screen
            activity.onOptionsItemSelected(activity.findMenuItem(R.id.view_00ab));
            pick(picker -> tapRow(picker, "links.txt"));
            // A one-slot array lets the lambda keep the Downloader intent. Other activities
            // started meanwhile are popped and dropped.
            Intent[] added = {null};
            runUntil(() -> {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null && Downloader.class.getName().equals(next.getComponent().getClassName())) added[0] = next;
                return added[0] != null;
            });
            // Downloader is built by hand from that intent because Robolectric does not launch
            // started activities.
            Robolectric.buildActivity(Downloader.class, added[0]).setup();
            // the add dialog of each link in turn: Connect, then (the file known) Start
            for (String link : List.of(server.url("/file.bin"), server.url("/song.mp3"))) {
                // Waiting until the add_url field holds this link ties each round to its own
                // dialog, so the second link's dialog is not mistaken for the first.
                runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) != null
                        && link.equals(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_url)).getText().toString()));
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                dialog.getActionButton(Sentiment.POSITIVE).performClick();
                EditText name = dialog.findViewById(R.id.add_file_name).findViewById(R.id.fileNameInput);
                // The second POSITIVE waits for a non-empty file name, which the first POSITIVE's
                // connect step fills in.
                runUntil(() -> name.getText().length() > 0);
                dialog.getActionButton(Sentiment.POSITIVE).performClick();
            }
            // getAllUrls holding both server URLs shows each dialog's Start stored a download.
            runUntil(() -> DownloadManager.getInstance().getDatabase().getAllUrls().containsAll(List.of(server.url("/file.bin"), server.url("/song.mp3"))));
        }
    }
}
