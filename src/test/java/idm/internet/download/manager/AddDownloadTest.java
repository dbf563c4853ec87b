/*
 * Robolectric tests that drive each way of adding a download end to end: the main screen's add
 * dialog, the Downloader add screen opened by a VIEW, SEND or tile intent, and DownloadUtils
 * handing over a link from a page. Each test runs against a fresh AppSettings singleton and
 * cleared DownloadUtils statics, then fills in dialogs and waits in runUntil. runUntil advances
 * the main looper and passes every started-service intent to one DownloadService controller, which
 * it builds the first time an intent arrives. TestServer serves the file and records each
 * request's headers. The checks read the headers, the files on disk, the download database and the
 * list rows. The helpers build on one another: askedAddDialog presses the dialog's button once to
 * ask the server, and addThroughDialog waits for the file name before pressing it again to start.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Adding a download: typed in the add dialog, shared by another app as text, or from the tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddDownloadTest {
    /**
     * Built by runUntil from the first started-service intent, reused for every later one, and
     * destroyed in stopService; it stays null in tests where nothing starts the service.
     */
    private ServiceController<DownloadService> service;
    /**
     * Set only by startFirstTime, so stopService closes the main screen only in tests that opened
     * it; tests that open just the Downloader screen leave it null.
     */
    private ActivityController<MainActivity> mainScreen;

    /** Each test is a first start: the settings singleton would still hold an earlier test's preferences. */
    @Before
    public void freshSettings() throws Exception {
        // The private static field is cleared by reflection so the next AppSettings.get builds a
        // new instance from this test's preferences rather than returning the previous test's
        // object.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static context and activity are cleared as well, so no code reaches a destroyed
        // activity or an earlier test's context through them.
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
    }

    /**
     * The activity is torn down before the service, and only if the test has not destroyed it
     * already (aLinkAddedInTheAddDialogSendsTheChosenPresetsUserAgent does that itself), because
     * destroying it twice would fail.
     */
    @After
    public void stopService() {
        // closed, so the list updates of downloads still ending lay out nothing in the next test's start
        if (mainScreen != null && !mainScreen.get().isDestroyed()) mainScreen.pause().stop().destroy();
        // This also ends the service's work, which could otherwise keep writing into the database
        // the next test reads.
        if (service != null) service.destroy();
    }

    /**
     * Lets the main looper run until the condition holds, as a device would; the intents the app sends to
     * DownloadService are run by it, as the system would.
     */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of a 50 ms real sleep plus 50 ms of looper time, so about 30 seconds.
        // The sleep lets the server and download threads move, and idleFor runs the main-looper
        // tasks that fall due in that span.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Intent intent;
            // Every queued service intent is drained in each round, not just one, so a burst of
            // commands is handled in the order it was sent before the condition is checked again.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // The first intent both creates the service (onCreate) and is then delivered
                // below, so the first command is not lost.
                if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
                // Each command goes through onStartCommand with flags 0 and startId 1.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails here with this
        // message rather than later on a null.
        assertTrue("the screen did not get there in time", condition.getAsBoolean());
    }

    /** The first start: the language dialog, then, after Save, the download list with its tabs. */
    private ActivityController<MainActivity> startFirstTime() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the language dialog can
        // already be queued when the loop below starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        mainScreen = controller;
        // The first MaterialDialog shown on a fresh start is the language dialog; its positive
        // button saves the choice.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        // links are taken once the download folder is made
        runUntil(() -> controller.get().pagerAdapter != null && controller.get().pagerAdapter.getCount() > 0
                && controller.get().tabLayout.getTabCount() > 0 && !core.AppUtils.getPrefs(controller.get()).getDownloadFolder().isEmpty());
        // Returned only after the pager, the tabs and the download folder preference all exist, so
        // callers can use pagerAdapter and the add button at once.
        return controller;
    }

    /** The add dialog (the one with the link field) when it is the dialog showing. */
    private static MaterialDialog addDialog() {
        // Other dialogs are told apart by the link field url_input_0544. This returns null rather
        // than throwing, so runUntil can poll it until the add dialog shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && dialog.findViewById(R.id.url_input_0544) != null
                ? (MaterialDialog) dialog : null;
    }

    /** The main screen's add dialog with the link typed and Connect pressed once (the dialog asks the server). */
    private MaterialDialog askedAddDialog(MainActivity activity, String url) throws InterruptedException {
        // The button menu_button_004a opens the add dialog; the dialog may appear only after some
        // looper work, hence the wait below.
        activity.findViewById(R.id.menu_button_004a).performClick();
        runUntil(() -> addDialog() != null);
        MaterialDialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.url_input_0544)).setText(url);
        // In this dialog the negative action button is the one that first asks the server and,
        // once a name is known, starts the download.
        dialog.getActionButton(Sentiment.NEGATIVE).performClick();
        return dialog;
    }

    /** The add dialog with the link /missing.bin, asked once (the server answers 404, the dialog shows it) and the folder set. */
    private MaterialDialog addDialogShowing404(MainActivity activity, TestServer server, File folder) throws InterruptedException {
        // /missing.bin is a path the server answers with 404, which the dialog shows in
        // more_details_txt_033a.
        MaterialDialog dialog = askedAddDialog(activity, server.url("/missing.bin"));
        TextView error = dialog.findViewById(R.id.more_details_txt_033a);
        // The wait needs both the error view's visibility and the code in its text; the folder is
        // typed only after the answer, so the server's reply cannot overwrite it.
        runUntil(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().contains("404"));
        ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(folder.getAbsolutePath());
        return dialog;
    }

    /** The first download of the All tab's list, once it has one. */
    private static DownloadInfo listed(MainActivity activity) {
        // Tab 0 is the All list. This returns null while the adapter is unset or empty, so the
        // lambdas passed to runUntil can call it repeatedly without throwing.
        MainActivity.DownloadListFragment all = activity.pagerAdapter.getFragment(0);
        return all.adapter != null && all.adapter.getItemCount() > 0 ? all.adapter.getItem(0) : null;
    }

    /** The main screen's add button, a link to /file.bin and a folder: Connect, then Start. */
    private void addThroughDialog(MainActivity activity, String url, File folder) throws InterruptedException {
        // the first click asks the server: the name field takes the file's name
        MaterialDialog dialog = askedAddDialog(activity, url);
        // The name input sits inside the file_name_view_0386 container and is found in two steps
        // because fileNameInput may occur elsewhere in the dialog.
        EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
        // The name field fills only after the server has answered, so its length is the sign that
        // the first request has finished.
        runUntil(() -> name.getText().length() > 0);
        // For /file.bin the field shows "file", while the list row and the file on disk later
        // carry file.bin.
        assertEquals("file", name.getText().toString());
        // the folder is the user's choice; the second click starts the download
        ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(folder.getAbsolutePath());
        // Pressing the same button a second time, now with a name and a folder, starts the
        // download instead of asking again.
        dialog.getActionButton(Sentiment.NEGATIVE).performClick();
    }

    @Test
    public void aLinkTypedInTheAddDialogIsDownloadedAndListedFinished() throws Exception {
        // The server is closed by try-with-resources even when a wait fails, so its port is freed
        // for the next test.
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            // A fresh temporary folder means no earlier file.bin can raise the duplicate dialog
            // here.
            File folder = Files.createTempDirectory("dl").toFile();
            // This runs to the second click; the checks below wait for the service to finish the
            // download.
            addThroughDialog(activity, server.url("/file.bin"), folder);

            // (earlier tests' downloads may be listed too)
            runUntil(() -> listed(activity) != null && listed(activity).getUrl().equals(server.url("/file.bin")) && listed(activity).isCompleted());
            // The bytes on disk must equal those the server sent, which shows the download is
            // whole and not just marked completed.
            assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "file.bin").toPath()));
            // recyclerView belongs to the All fragment; the rows are taken from it once their view
            // holders are bound.
            RecyclerView list = activity.pagerAdapter.getFragment(0).recyclerView;
            // the list follows the service's broadcasts at most every 500 ms
            runUntil(() -> list.findViewHolderForAdapterPosition(0) != null && ((MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder)
                    list.findViewHolderForAdapterPosition(0)).statusView.getText().toString().startsWith("100%"));
            MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder row =
                    (MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder) list.findViewHolderForAdapterPosition(0);
            // startsWith, because the name view may show more after the name.
            assertTrue(row.nameView.getText().toString().startsWith("file.bin"));
            // The status text starts with the percentage waited for above and ends with the string
            // type_105.
            assertTrue(row.statusView.getText().toString().endsWith(activity.getString(R.string.type_105)));
        }
    }

    @Test
    public void theSameLinkAddedAgainWithUseSameNameLeavesOneRowForTheFileCompleted() throws Exception {
        // This checks the path where the same link and the same folder are added a second time.
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            File folder = Files.createTempDirectory("dl").toFile();
            // The first download of /file.bin must finish before the second add, so the question
            // about a duplicate comes up.
            addThroughDialog(activity, server.url("/file.bin"), folder);
            runUntil(() -> listed(activity) != null && listed(activity).isCompleted());
            // The first entry's key is kept to tell whether the row found later is a new entry.
            String first = listed(activity).getKey();
            // the same link again: "This download is already in the list", "Use same name", OK
            MaterialDialog dialog = askedAddDialog(activity, server.url("/file.bin"));
            EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
            runUntil(() -> name.getText().length() > 0);
            ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(folder.getAbsolutePath());
            dialog.getActionButton(Sentiment.NEGATIVE).performClick();
            // This waits for a dialog other than the add dialog; the add dialog stays the latest
            // dialog until the duplicate question opens.
            runUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog already = (MaterialDialog) ShadowDialog.getLatestDialog();
            // The duplicate question's choices are in a ListView that TestViews finds inside the
            // dialog's window.
            ListView choices = TestViews.findList(already.getWindow().getDecorView());
            assertEquals(activity.getString(R.string.options_078d), choices.getAdapter().getItem(3));
            // Index 3, labelled options_078d, is ticked before OK is pressed; the positive button
            // acts on the ticked choice.
            choices.performItemClick(null, 3, 3);
            already.getActionButton(Sentiment.POSITIVE).performClick();

            MainActivity.DownloadListFragment all = activity.pagerAdapter.getFragment(0);
            // The check counts the entries whose directory and name resolve to folder/file.bin. It
            // counts an entry as completed only when its key differs from the first one's, so the
            // check passes only when exactly one entry holds that file and it is a new, finished
            // one.
            BooleanSupplier oneRowCompleted = () -> {
                int rows = 0, completed = 0;
                for (int i = 0; i < all.adapter.getItemCount(); i++) {
                    DownloadInfo row = all.adapter.getItem(i);
                    if (new File(row.getDirectory(), row.getFileName()).equals(new File(folder, "file.bin"))) {
                        rows++;
                        // For example, if the old entry stayed alongside a new completed one, rows
                        // would be 2; if only the old entry stayed, completed would be 0. Either
                        // way the check fails.
                        if (row.isCompleted() && !row.getKey().equals(first)) completed++;
                    }
                }
                return rows == 1 && completed == 1;
            };
            runUntil(oneRowCompleted);
            // The file on disk still equals the server's data after the second download.
            assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "file.bin").toPath()));
        }
    }

    @Test
    public void aLinkAddedInTheAddDialogSendsTheChosenPresetsUserAgent() throws Exception {
        try (TestServer server = new TestServer()) {
            ActivityController<MainActivity> screen = startFirstTime();
            MainActivity activity = screen.get();
            // the Linux preset of the settings screen
            AppSettings.get(activity).setUserAgent("2", true);
            addThroughDialog(activity, server.url("/file.bin"), Files.createTempDirectory("dl").toFile());

            // The link is matched as well as the completed state, since list row 0 could be a
            // download left from an earlier test.
            runUntil(() -> listed(activity) != null && listed(activity).getUrl().equals(server.url("/file.bin")) && listed(activity).isCompleted());
            // The agent is read from the settings at this point, so the check compares against the
            // string the app resolves for the chosen preset.
            String agent = AppSettings.get(activity).getUserAgent();
            assertTrue(agent.contains("Linux"));
            // Every request the server recorded, both the probe and the download requests, must
            // carry the same agent.
            for (com.sun.net.httpserver.Headers headers : server.requests) assertEquals(agent, headers.getFirst("User-agent"));
            assertEquals(agent, listed(activity).getUserAgent());
            // The screen is closed here; stopService sees isDestroyed and skips a second teardown.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tappingEntryIOfTheAgentListAfterTheDialogSetItsTextSendsPresetIsAgent() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            // Only one click, so the dialog has asked the server but has not started anything.
            MaterialDialog dialog = askedAddDialog(activity, server.url("/file.bin"));
            EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
            // The spinner's text is set after the server answers, which is why the name is waited
            // for first.
            runUntil(() -> name.getText().length() > 0);
            // the dialog has set the agent list's text to the settings' preset (the first)
            MaterialBetterSpinner agents = dialog.findViewById(R.id.save_mode_spinner_0940);
            assertEquals(activity.getString(R.string.auto), agents.getText().toString());

            // An ACTION_UP touch at (0, 0) opens the spinner's dropdown, and idle() lets its popup
            // be laid out.
            agents.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = null;
            // The dropdown lives in its own window, so the views of every window are searched for
            // a ListView that shares the spinner's adapter.
            for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                ListView found = TestViews.findList(root);
                if (found != null && found.getAdapter() == agents.getAdapter()) list = found;
            }
            // entry 2, the Linux preset: the list shows every entry, whatever the text
            assertEquals(activity.getString(R.string.auto), list.getAdapter().getItem(0));
            // getChildAt takes a position among the visible children, so the first visible
            // position is subtracted from index 2 to reach the right row.
            list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
            ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(Files.createTempDirectory("dl").toFile().getAbsolutePath());
            dialog.getActionButton(Sentiment.NEGATIVE).performClick();

            runUntil(() -> listed(activity) != null && listed(activity).getUrl().equals(server.url("/file.bin")) && listed(activity).isCompleted());
            // getUserAgent(2) gives the agent of preset 2 directly, which the download entry and
            // the last request must both carry.
            String agent = AppSettings.get(activity).getUserAgent(2);
            assertEquals(agent, listed(activity).getUserAgent());
            // The last recorded request is the one checked, since the probe before the choice was
            // sent with the first preset.
            assertEquals(agent, server.requests.get(server.requests.size() - 1).getFirst("User-agent"));
        }
    }

    /** The add screen opened for a link by another app (a VIEW intent), once its dialog shows. */
    private MaterialDialog openAddScreen(Intent intent) throws InterruptedException {
        // The Downloader activity is the add screen; the dialog it shows may come after looper
        // work, so the call is not followed by an immediate lookup.
        Robolectric.buildActivity(Downloader.class, intent).setup();
        // add_url marks the add screen's dialog apart from other MaterialDialogs, such as the
        // duplicate question that can follow.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Connect, then (the file known) start the download in folder. */
    private void connectAndStart(MaterialDialog dialog, File folder) throws InterruptedException {
        // Here the positive button first connects, and once the name is known the same button
        // starts.
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        EditText name = dialog.findViewById(R.id.add_file_name).findViewById(R.id.fileNameInput);
        runUntil(() -> name.getText().length() > 0);
        ((EditText) dialog.findViewById(R.id.add_folder)).setText(folder.getAbsolutePath());
        ((CheckBox) dialog.findViewById(R.id.add_wifi_only)).setChecked(false);
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
    }

    @Test
    public void aLinkAddedWithMoveWhenDoneEndsInTheMoveFolder() throws Exception {
        try (TestServer server = new TestServer()) {
            File folder = Files.createTempDirectory("dl").toFile(), moveTo = Files.createTempDirectory("moved").toFile();
            AppSettings settings = AppSettings.get(RuntimeEnvironment.getApplication());
            // The move folder and its option are written before the add screen opens, so the
            // screen reads them when it is built.
            settings.putString("idm_pref_move_files_download_finish_path", moveTo.getAbsolutePath());
            settings.putBoolean("idm_pref_move_files_different_storage", false);
            MaterialDialog dialog = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin"))));
            ((CheckBox) dialog.findViewById(R.id.add_move_file)).setChecked(true);
            connectAndStart(dialog, folder);

            File moved = new File(moveTo, "file.bin");
            // The wait needs both the full length at the destination and the copy gone from the
            // download folder; a copy would pass only the first part.
            runUntil(() -> moved.length() == server.data.length && !new File(folder, "file.bin").exists());
            assertArrayEquals(server.data, Files.readAllBytes(moved.toPath()));
        }
    }

    @Test
    public void aFileOfTheLinksNameAlreadyInTheFolderIsReplacedByTheSecondChoiceOfDuplicateFileFound() throws Exception {
        try (TestServer server = new TestServer()) {
            // a file of that name in the folder, no download holds it
            File folder = Files.createTempDirectory("dl").toFile();
            // Three bytes that differ from the server's data, so the later byte comparison proves
            // the file was overwritten.
            Files.write(new File(folder, "file.bin").toPath(), new byte[]{1, 2, 3});
            connectAndStart(openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin")))), folder);
            // This waits for a showing dialog without add_url, which is the duplicate question and
            // not the add screen.
            runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) == null);
            MaterialDialog found = (MaterialDialog) ShadowDialog.getLatestDialog();
            // "Duplicate file found", its text naming the folder
            String shown = org.robolectric.shadows.ShadowView.innerText(found.getWindow().getDecorView());
            assertTrue(shown, shown.contains(found.getContext().getString(R.string.title_duplicate_file_found)) && shown.contains(folder.getName()));
            // Choice index 1 is ticked and then confirmed with the positive button.
            TestViews.findList(found.getWindow().getDecorView()).performItemClick(null, 1, 1);
            found.getActionButton(Sentiment.POSITIVE).performClick();

            // The database is read directly, since no main screen list exists in this test.
            runUntil(() -> ((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .anyMatch(d -> d.getUrl().equals(server.url("/file.bin")) && d.isCompleted()));
            assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "file.bin").toPath()));
            // One file in the folder: the old file was replaced and no renamed copy was made next
            // to it.
            assertEquals(1, folder.list().length);
        }
    }

    @Test
    public void anUnfinishedEntryOfTheLinksNameInTheFolderTakesTheNewLinkByRefreshLinkOfDuplicateFileFound() throws Exception {
        try (TestServer server = new TestServer()) {
            // an unfinished entry of that name in the folder, its link now answering 404
            File folder = Files.createTempDirectory("dl").toFile();
            // An unfinished entry, saved with no thread records, points at a link that now answers
            // 404, so only a new link can finish it.
            DownloadInfo old = new DownloadInfo(true).setUrl(server.url("/missing.bin")).setDirectory(folder.getAbsolutePath()).setFileName("file.bin");
            // Wi-Fi only is off so the revived entry can run without the Wi-Fi question.
            old.setWifiOnly(false);
            DownloadManager.getInstance().getDatabase().saveInfoAndThreads(old, null);
            MaterialDialog addScreen = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin"))));
            connectAndStart(addScreen, folder);
            runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) == null);
            MaterialDialog found = (MaterialDialog) ShadowDialog.getLatestDialog();
            ListView choices = TestViews.findList(found.getWindow().getDecorView());
            // The fourth choice is checked by its label, the string cancel_download, before it is
            // ticked.
            assertEquals(found.getContext().getString(R.string.cancel_download), choices.getAdapter().getItem(3));
            choices.performItemClick(null, 3, 3);
            found.getActionButton(Sentiment.POSITIVE).performClick();

            // the entry itself takes the new link: one entry of that name, completed, and no _1 file
            runUntil(() -> DownloadManager.getInstance().getDatabase().getDownloadInfo(old.getKey()).isCompleted());
            assertEquals(1, ((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .filter(d -> new File(d.getDirectory(), d.getFileName()).equals(new File(folder, "file.bin"))).count());
            assertEquals(server.url("/file.bin"), DownloadManager.getInstance().getDatabase().getDownloadInfo(old.getKey()).getUrl());
            assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "file.bin").toPath()));
            // folder.list() holding only file.bin rules out a second, renamed file.
            assertArrayEquals(new String[]{"file.bin"}, folder.list());
            // After the choice the add screen closes by itself.
            runUntil(() -> !addScreen.isShowing());
        }
    }

    @Test
    public void cancelOfDuplicateFileFoundClosesTheAddScreenAndAddsNothing() throws Exception {
        try (TestServer server = new TestServer()) {
            File folder = Files.createTempDirectory("dl").toFile();
            Files.write(new File(folder, "file.bin").toPath(), new byte[]{1, 2, 3});
            MaterialDialog addScreen = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin"))));
            connectAndStart(addScreen, folder);
            runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) == null);
            MaterialDialog found = (MaterialDialog) ShadowDialog.getLatestDialog();
            ListView choices = TestViews.findList(found.getWindow().getDecorView());
            // The cancel choice is found as the last index, whatever the number of choices; its
            // label is the string start_download.
            int cancel = choices.getCount() - 1;
            assertEquals(found.getContext().getString(R.string.start_download), choices.getAdapter().getItem(cancel));
            choices.performItemClick(null, cancel, cancel);
            found.getActionButton(Sentiment.POSITIVE).performClick();

            // Both the question and the add screen must close.
            runUntil(() -> !found.isShowing() && !addScreen.isShowing());
            // No entry with the link may exist in the database afterwards.
            assertTrue(((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .noneMatch(d -> d.getUrl().equals(server.url("/file.bin"))));
        }
    }

    @Test
    public void theAddDialogsRefreshLinkPointsTheUnfinishedEntryOfThatNameAtTheNewLink() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            File folder = Files.createTempDirectory("dl").toFile();
            // Unlike the Downloader test above, Wi-Fi only is not set here; this test waits only
            // for the link to change, not for completion.
            DownloadInfo old = new DownloadInfo(true).setUrl(server.url("/missing.bin")).setDirectory(folder.getAbsolutePath()).setFileName("file.bin");
            DownloadManager.getInstance().getDatabase().saveInfoAndThreads(old, null);
            addThroughDialog(activity, server.url("/file.bin"), folder);
            // The duplicate question is recognised as a showing dialog that addDialog() does not
            // accept.
            runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && addDialog() == null);
            MaterialDialog found = (MaterialDialog) ShadowDialog.getLatestDialog();
            ListView choices = TestViews.findList(found.getWindow().getDecorView());
            // In this dialog the fourth choice is labelled options_0a44.
            assertEquals(activity.getString(R.string.options_0a44), choices.getAdapter().getItem(3));
            choices.performItemClick(null, 3, 3);
            found.getActionButton(Sentiment.POSITIVE).performClick();

            // the entry takes the new link and no second entry is added
            runUntil(() -> server.url("/file.bin").equals(DownloadManager.getInstance().getDatabase().getDownloadInfo(old.getKey()).getUrl()));
            // Only one entry may name folder/file.bin, so no second entry was added beside the old
            // one.
            assertEquals(1, ((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .filter(d -> new File(d.getDirectory(), d.getFileName()).equals(new File(folder, "file.bin"))).count());
        }
    }

    @Test
    public void aLinkTypedInTheAddScreenTakesTheLoginSavedForItsSite() throws Exception {
        // a login kept in the saved logins
        DownloadManager.getInstance().getDatabase().saveCredential(0L, "127.0.0.1", "ann", "secret", false);
        // An explicit intent with no data opens an empty add screen into which the link is typed.
        MaterialDialog dialog = openAddScreen(new Intent(RuntimeEnvironment.getApplication(), Downloader.class));
        ((EditText) dialog.findViewById(R.id.add_url)).setText("http://127.0.0.1:1/file.bin");
        assertEquals("ann", ((EditText) dialog.findViewById(R.id.add_username)).getText().toString());
        assertEquals("secret", ((EditText) dialog.findViewById(R.id.add_password)).getText().toString());
    }

    @Test
    public void aLinkOpenedInTheAddScreenDownloadsWithTheLoginSavedForItsSite() throws Exception {
        try (TestServer server = new TestServer()) {
            DownloadManager.getInstance().getDatabase().saveCredential(0L, "127.0.0.1", "ann", "secret", false);
            File folder = Files.createTempDirectory("dl").toFile();
            connectAndStart(openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin")))), folder);
            // Waiting on the bytes served and the file's length makes sure every request has been
            // recorded before the headers are checked.
            runUntil(() -> server.served.get() >= server.data.length && new File(folder, "file.bin").length() == server.data.length);
            // Each request must carry the HTTP Basic header that okhttp's Credentials.basic builds
            // from the saved login.
            server.requests.forEach(headers -> assertEquals(okhttp3.Credentials.basic("ann", "secret"), headers.getFirst("Authorization")));
        }
    }

    @Test
    public void theProxySwitchedOnAndItsPortChangedOnTheSettingsPageCarryTheNextDownloadFromTheAddScreen() throws Exception {
        // Two servers: one holds the file and the other plays the proxy and answers with its own
        // data.
        try (TestServer server = new TestServer(); TestServer proxy = new TestServer()) {
            // a proxy on this machine, off, at another port when the app started
            AppSettings.get(RuntimeEnvironment.getApplication()).setProxy(false, "127.0.0.1", false, "1", true);
            PreferenceFragment page = SettingsTest.openSection(IDMSettingsActivity.KEY_5);
            ListView rows = page.getView().findViewById(android.R.id.list);
            // Tapping the proxy row switches it on, and the port row's tap opens the dialog that
            // is filled below.
            SettingsTest.tapRow(rows, page.findPreference("idm_pref_proxy"));
            SettingsTest.tapRow(rows, page.findPreference("idm_pref_proxy_port"));
            MaterialDialog port = (MaterialDialog) ShadowDialog.getLatestDialog();
            // The port typed is the proxy server's own port, read from its URL.
            port.getInputEditText().setText(String.valueOf(Uri.parse(proxy.url("/")).getPort()));
            port.getActionButton(Sentiment.POSITIVE).performClick();
            // back to the list of sections
            page.getActivity().onBackPressed();

            // The add screen is opened after the settings page, so it reads the proxy values just
            // saved.
            MaterialDialog dialog = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin"))));
            ((CheckBox) dialog.findViewById(R.id.add_use_proxy)).setChecked(true);
            File folder = Files.createTempDirectory("dl").toFile();
            connectAndStart(dialog, folder);
            // The length is compared with the proxy's data, since the proxy is the server whose
            // answer is written to the file.
            runUntil(() -> new File(folder, "file.bin").length() == proxy.data.length);
            // the proxy got the requests for the other server's file (as "GET http://127.0.0.1:port/file.bin")
            assertTrue(proxy.requests.size() >= 2);
            // The file server itself must have received nothing.
            assertTrue(server.requests.isEmpty());
        }
    }

    @Test
    public void aLoginSavedToUseAgainFillsTheNextDownloadFromThatSite() throws Exception {
        try (TestServer server = new TestServer()) {
            MaterialDialog dialog = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/file.bin"))));
            ((EditText) dialog.findViewById(R.id.add_username)).setText("ann");
            ((EditText) dialog.findViewById(R.id.add_password)).setText("secret");
            ((CheckBox) dialog.findViewById(R.id.add_save_login)).setChecked(true);
            // Save login is ticked, so starting the download also stores the login; the wait below
            // polls the credentials map for it.
            connectAndStart(dialog, Files.createTempDirectory("dl").toFile());
            runUntil(() -> DownloadManager.getInstance().getDatabase().getCredentialsMap().size() > 0);

            // the main screen's add dialog (the first download finished): a link typed from the same
            // site takes the saved login
            MainActivity activity = startFirstTime().get();
            runUntil(() -> listed(activity) != null && listed(activity).getUrl().equals(server.url("/file.bin")) && listed(activity).isCompleted());
            activity.findViewById(R.id.menu_button_004a).performClick();
            runUntil(() -> addDialog() != null);
            MaterialDialog next = addDialog();
            ((EditText) next.findViewById(R.id.url_input_0544)).setText(server.url("/song.mp3"));
            assertEquals("ann", ((EditText) next.findViewById(R.id.auth_username_edit_093f)).getText().toString());
            assertEquals("secret", ((EditText) next.findViewById(R.id.auth_password_edit_070a)).getText().toString());
        }
    }

    @Test
    public void textWithALinkSharedByAnotherAppOpensTheAddDialogWithTheLink() throws Exception {
        ActivityController<MainActivity> controller = startFirstTime();
        String link = "http://127.0.0.1:1/file.bin";

        // newIntent delivers the share to the running main screen; the link is pulled out of text
        // that has other words before it.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this: " + link));
        runUntil(() -> addDialog() != null);
        assertEquals(link, ((EditText) addDialog().findViewById(R.id.url_input_0544)).getText().toString());
    }

    @Test
    public void aMagnetLinkSharedWithItsTrackerOpensOneAddDialogAndCancelClosesTheAddScreen() throws Exception {
        // The link's tr parameter holds an http URL, which must not be taken as a second link of
        // its own.
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&tr=http://127.0.0.1:6969/announce";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, magnet);
        // setClass sends the share straight to the Downloader screen.
        share.setClass(RuntimeEnvironment.getApplication(), Downloader.class);
        ActivityController<Downloader> controller = Robolectric.buildActivity(Downloader.class, share).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The whole magnet text, tracker included, stays in the one link field.
        assertEquals(magnet, ((EditText) dialog.findViewById(R.id.add_url)).getText().toString());

        // the tracker inside the link is no link of its own: no second dialog asks for it
        dialog.getActionButton(Sentiment.NEGATIVE).performClick();
        // idle() runs the work queued by Cancel before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The Downloader controller is local, so stopService cannot close it and it is closed
        // here.
        controller.pause().stop().destroy();
    }

    @Test
    public void theTileOpensTheAddScreenWithTheLinkOnTheClipboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = "http://127.0.0.1:1/file.bin";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "see " + link));
        // the tile whose action is "download the link on the clipboard"
        AppSettings.get(app).putInt("tile_action_p", 4);
        // onClick is called on a service created by Robolectric; the activity it starts is read
        // back from the application's shadow.
        Robolectric.buildService(IDMTileServicePrimary.class).create().get().onClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Downloader.class.getName(), started.getComponent().getClassName());
        // That intent is passed on to the Downloader screen, since Robolectric does not launch
        // started activities itself.
        Robolectric.buildActivity(Downloader.class, started).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_url) != null);
        assertEquals(link, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_url)).getText().toString());
    }

    @Test
    public void aDownloadHandedOverByTheBrowserAsksWithThePagesRefererAndUserAgent() throws Exception {
        try (TestServer server = new TestServer()) {
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            // The arguments are the file link, the page URL as referer and an agent string; the
            // page activity's shadow records the Downloader intent that this starts.
            DownloadUtils.downloadFile(page, server.url("/file.bin"), "http://127.0.0.1/page.html", "TestAgent/1.0", false, null, false);

            MaterialDialog dialog = openAddScreen(shadowOf(page).getNextStartedActivity());
            assertEquals("http://127.0.0.1/page.html", ((EditText) dialog.findViewById(R.id.add_referer)).getText().toString());
            // Connect
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            runUntil(() -> !server.requests.isEmpty());
            // Only the first request is checked; it is the one the Connect press sends.
            assertEquals("TestAgent/1.0", server.requests.get(0).getFirst("User-agent"));
            assertEquals("http://127.0.0.1/page.html", server.requests.get(0).getFirst("Referer"));
        }
    }

    @Test
    public void aLinkOpenedInTheAddScreenWithTheProxyOnStartsWithUseProxyTicked() throws Exception {
        // With the proxy switched on, the add screen ticks Use proxy by itself.
        AppSettings.get(RuntimeEnvironment.getApplication()).setProxyEnabled(true, true);
        MaterialDialog dialog = openAddScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/file.bin")));
        assertTrue(((CheckBox) dialog.findViewById(R.id.add_use_proxy)).isChecked());
    }

    @Test
    public void aFileLinkedFromAPageThatSetACookieIsAskedWithThatCookie() throws Exception {
        try (TestServer server = new TestServer()) {
            // The cookie is stored for the page's URL on the same server, so the file request on
            // that host can carry it.
            android.webkit.CookieManager.getInstance().setCookie(server.url("/page.html"), "sid=abc");
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadUtils.downloadFile(page, server.url("/file.bin"), server.url("/page.html"), "TestAgent/1.0", false, null, false);

            // Connect
            openAddScreen(shadowOf(page).getNextStartedActivity()).getActionButton(Sentiment.POSITIVE).performClick();
            runUntil(() -> !server.requests.isEmpty());
            // The first request must send the cookie exactly as it was stored.
            assertEquals("sid=abc", server.requests.get(0).getFirst("Cookie"));
        }
    }

    @Test
    public void aLinkAnswering404QueuedAfterTheErrorIsStoredWithTheLinksName() throws Exception {
        try (TestServer server = new TestServer()) {
            File folder = Files.createTempDirectory("dl").toFile();
            MaterialDialog dialog = addDialogShowing404(startFirstTime().get(), server, folder);
            // Add to queue
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            runUntil(() -> !dialog.isShowing());
            DownloadInfo queued = ((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .filter(d -> d.getUrl().equals(server.url("/missing.bin"))).findFirst().get();
            // With no name from the server, the entry takes its name from the link's last path
            // part.
            assertEquals("missing.bin", queued.getFileName());
        }
    }

    @Test
    public void aLinkAddedWifiOnlyOnWifiStartsWithoutAsking() throws Exception {
        try (TestServer server = new TestServer()) {
            android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is made a connected Wi-Fi network before the main screen starts,
            // so the app sees Wi-Fi from the beginning.
            shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
            MainActivity activity = startFirstTime().get();
            File folder = Files.createTempDirectory("dl").toFile();
            MaterialDialog dialog = askedAddDialog(activity, server.url("/file.bin"));
            EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
            runUntil(() -> name.getText().length() > 0);
            ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(folder.getAbsolutePath());
            ((CheckBox) dialog.findViewById(R.id.view_0253)).setChecked(true);
            dialog.getActionButton(Sentiment.NEGATIVE).performClick();

            // on Wi-Fi the download starts at once, Wi-Fi only
            runUntil(() -> listed(activity) != null && listed(activity).getUrl().equals(server.url("/file.bin")) && listed(activity).isCompleted());
            assertTrue(listed(activity).isWifiOnly());
            assertArrayEquals(server.data, Files.readAllBytes(new File(folder, "file.bin").toPath()));
        }
    }

    @Test
    public void theAddDialogsSpeedLimitShowsTheLimitTheDownloadGets() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            MaterialDialog dialog = askedAddDialog(activity, server.url("/file.bin"));
            EditText name = dialog.findViewById(R.id.file_name_view_0386).findViewById(R.id.fileNameInput);
            runUntil(() -> name.getText().length() > 0);
            ((EditText) dialog.findViewById(R.id.path_input_0557)).setText(Files.createTempDirectory("dl").toFile().getAbsolutePath());
            ((android.widget.SeekBar) dialog.findViewById(R.id.n_bytes_alt_0807)).setProgress(10);
            assertTrue(((TextView) dialog.findViewById(R.id.size_text_083d)).getText().toString().contains("48"));
            // Add to queue
            dialog.getActionButton(Sentiment.POSITIVE).performClick();
            // This waits for the dialog to close before the database is read, so the entry has
            // been written by then.
            runUntil(() -> !dialog.isShowing());
            DownloadInfo queued = ((List<DownloadInfo>) DownloadManager.getInstance().getDatabase().getDownloads(false)).stream()
                    .filter(d -> d.getUrl().equals(server.url("/file.bin"))).findFirst().get();
            assertEquals(48, queued.getDownloadSpeedLimit());
        }
    }

    @Test
    public void theIconOfARecentFolderInTheAddDialogsFolderListDropsThatFolder() throws Exception {
        MainActivity activity = startFirstTime().get();
        String kept = Files.createTempDirectory("kept").toFile().getAbsolutePath();
        String dropped = Files.createTempDirectory("dropped").toFile().getAbsolutePath();
        // Saved in this order, "dropped" is the newest folder and so comes first in the list.
        DownloadManager.getInstance().getDatabase().saveRecentFolder(kept);
        DownloadManager.getInstance().getDatabase().saveRecentFolder(dropped);
        activity.findViewById(R.id.menu_button_004a).performClick();
        runUntil(() -> addDialog() != null);
        MaterialDialog dialog = addDialog();
        // The folder button opens a PopupWindow, which is read back from the application's shadow.
        dialog.findViewById(R.id.open_folder_btn_03a7).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = (RecyclerView) popup.getContentView();
        // Rows are bound only after layout, so position 0 is waited for.
        runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // the newest folder is listed first; its icon drops it
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(dropped, ((TextView) row.findViewById(R.id.icon_list_text)).getText().toString());
        // Clicking the icon of row 0 drops that folder; the database is polled until it is gone
        // and the other folder must remain.
        row.findViewById(R.id.icon_list_icon).performClick();
        runUntil(() -> !DownloadManager.getInstance().getDatabase().getRecentPaths().contains(dropped));
        assertTrue(DownloadManager.getInstance().getDatabase().getRecentPaths().contains(kept));
        // The popup and the dialog are closed by hand, since no other step closes them.
        popup.dismiss();
        dialog.dismiss();
    }

    @Test
    public void tappingTheAddDialogsErrorOpensTheLinkInTheBrowserWithTheDialogsOptions() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = startFirstTime().get();
            File folder = Files.createTempDirectory("dl").toFile();
            MaterialDialog dialog = addDialogShowing404(activity, server, folder);
            // the 404 shows as an error that offers to open the link in the browser
            TextView error = dialog.findViewById(R.id.more_details_txt_033a);
            ((android.widget.SeekBar) dialog.findViewById(R.id.num_bytes_0808)).setProgress(2);
            ((CheckBox) dialog.findViewById(R.id.auto_sub_folder_check_box_0231)).setChecked(true);
            ((android.widget.SeekBar) dialog.findViewById(R.id.n_bytes_alt_0807)).setProgress(10);
            // Tapping the error starts an activity for a result and closes the add dialog.
            error.performClick();

            org.robolectric.shadows.ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
            while (browser != null && browser.requestCode != 120) browser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(DownloadUtils.getActivityClass(activity, false).getName(), browser.intent.getComponent().getClassName());
            // The download passes as the first element of a parcelable list extra, carrying the
            // dialog's link, folder and options.
            DownloadInfo handed = (DownloadInfo) browser.intent.getParcelableArrayListExtra("extra_download_info_list").get(0);
            assertEquals(server.url("/missing.bin"), handed.getUrl());
            assertEquals(folder.getAbsolutePath(), handed.getDirectory());
            assertEquals(3, handed.getThreadCount());
            assertTrue(handed.isAdvanceDownloadMethod());
            assertEquals(48, handed.getDownloadSpeedLimit());
            assertTrue(!dialog.isShowing());
        }
    }

    @Test
    public void aChosenNameGoesToTheDownloadsFileNameAndLeavesItsLink() {
        DownloadInfo info = new DownloadInfo(true).setUrl("http://127.0.0.1/file.bin");
        com.rengwuxian.materialedittext.MaterialEditText field = new com.rengwuxian.materialedittext.MaterialEditText(RuntimeEnvironment.getApplication());
        // The colon is removed, so "my:file.bin" becomes "myfile.bin" in the info and in the
        // field, while the URL stays as set.
        MainActivity.applyFileName("my:file.bin", info, field, null);
        assertEquals("myfile.bin", info.getFileName());
        assertEquals("http://127.0.0.1/file.bin", info.getUrl());
        assertEquals("myfile.bin", field.getText().toString());
    }

    @Test
    public void aLinkAddedWithExtraHeadersKeepsThemOnTheDownload() {
        // A one-element array lets the lambda store the DownloadInfo that the dialog passes to its
        // callback.
        DownloadInfo[] given = new DownloadInfo[1];
        // The callback must have run by the time showAddDialog returns, since the check below
        // reads the array at once.
        DialogHelper.showAddDialog(Robolectric.buildActivity(Activity.class).get(), false, "http://127.0.0.1/file.bin",
                null, null, "/sdcard/Download", null, null, false, false, java.util.Map.of("X-Token", "abc"),
                info -> given[0] = (DownloadInfo) info, false, false);
        // The extra header passed in must reach the download's header map unchanged.
        assertEquals("abc", given[0].getHeadersMap().get("X-Token"));
    }
}
