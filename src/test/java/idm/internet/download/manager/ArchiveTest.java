/*
 * Robolectric tests of the Archive screen, which lists pages saved for offline reading. Each test
 * writes a small HTML file to a temporary path, stores it as a SavedPage in the download database,
 * starts the activity and waits until the adapter lists that file's path. The tests then drive the
 * screen with row taps, long presses and picks in the row's popup menu. Assertions read back the
 * dialog's WebView, the database and the row's title. setUp clears the AppSettings singleton and
 * DownloadUtils' static context fields, and tearDown takes the activity through pause, stop and
 * destroy.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.SavedPage;
import app.core.Sentiment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The saved web pages screen (Archive): a page saved for offline reading is listed, shown on a tap, renamed and deleted from its row menu. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * Null until openWithSavedPage builds the activity; tearDown shuts the screen down only when
     * it was set.
     */
    private ActivityController<Archive> screen;

    @Before
    public void setUp() throws Exception {
        // Reflection reaches the private static field so it can be cleared to null before every
        // test.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static context and activity are cleared so that none of an earlier test's screen
        // carries over into this one.
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
    }

    @After
    public void tearDown() {
        // Runs the lifecycle back down in the order pause, stop, destroy; a test that failed
        // before building the screen leaves it null and skips this.
        if (screen != null) screen.pause().stop().destroy();
    }

    /**
     * Checks the condition before each round, so a condition already true returns after just the
     * final idle. Otherwise each round advances the paused main looper by 20 ms and sleeps 20 ms
     * of real time so background threads can move. It fails once 30 seconds of wall-clock time
     * have passed.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            assertTrue("the screen did not get there in time", System.currentTimeMillis() < end);
        }
        // A last full idle drains whatever the final round posted, so view updates that follow the
        // condition are in place for the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page saved for offline reading (as the browser's save stores one), and its row in the screen listing it. */
    private Archive.ArchiveAdapter.ItemHolder openWithSavedPage(File page) throws Exception {
        // The temporary file is removed when the JVM exits, unless a test has already deleted it.
        page.deleteOnExit();
        Files.write(page.toPath(), "<html>saved</html>".getBytes(StandardCharsets.UTF_8));
        // The id is null and the timestamp is the current time. The title is the file's name,
        // which the row must show. The last argument is left null here; BackupTest fills it with a
        // PNG file's path.
        DownloadManager.getInstance().getDatabase().saveSavedPage(new SavedPage(null, 0, System.currentTimeMillis(),
                "http://127.0.0.1/page.html", page.getName(), page.getAbsolutePath(), null));
        // setup() runs create through resume; the list then fills asynchronously, hence the wait
        // for the page's position.
        screen = Robolectric.buildActivity(Archive.class).setup();
        Archive activity = screen.get();
        runUntil(() -> position(activity, page) >= 0);
        RecyclerView list = activity.findViewById(R.id.listView);
        // An explicit 720x1280 measure and layout makes the RecyclerView bind holders for its
        // current items, so the page's adapter position maps to a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        Archive.ArchiveAdapter.ItemHolder row = (Archive.ArchiveAdapter.ItemHolder) list.findViewHolderForAdapterPosition(position(activity, page));
        assertEquals(page.getName(), row.title.getText().toString());
        return row;
    }

    /**
     * Linear search of the adapter's items by absolute file path, returning -1 when the path is
     * absent. runUntil uses this both to wait for the row to appear and, in the delete test, for
     * it to vanish.
     */
    private static int position(Archive activity, File page) {
        for (int i = 0; i < activity.adapter.items.size(); i++) {
            if (page.getAbsolutePath().equals(((SavedPage) activity.adapter.items.get(i)).getFilePath())) return i;
        }
        return -1;
    }

    /**
     * Reads the database, not the adapter, so asserts see what was persisted; returns null when no
     * record has this path.
     */
    private static SavedPage stored(File page) {
        for (Object saved : DownloadManager.getInstance().getDatabase().getSavedPages()) {
            if (page.getAbsolutePath().equals(((SavedPage) saved).getFilePath())) return (SavedPage) saved;
        }
        return null;
    }

    @Test
    public void tappedSavedPageIsShownFromItsFile() throws Exception {
        File page = Files.createTempFile("page", ".mht").toFile();
        openWithSavedPage(page).itemView.performClick();
        // A tap on the row is expected to open a MaterialDialog, and waiting until it is showing
        // means its WebView exists before it is read.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        WebView view = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        // The WebView must have loaded the file URI of the temporary path, for example
        // file:/tmp/page123.mht. This is the local copy, not the http address recorded with the
        // page.
        assertEquals(Uri.fromFile(page).toString(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void savedPageIsDeletedFromItsRowMenu() throws Exception {
        File page = Files.createTempFile("page", ".mht").toFile();
        // The row's menuButton opens the popup that pick then reads.
        openWithSavedPage(page).menuButton.performClick();
        Archive activity = screen.get();
        pick(activity, R.id.deleteoptn);
        // Delete asks for confirmation in a further MaterialDialog, whose POSITIVE button confirms
        // it.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
        // Waits until the adapter drops the row, then checks both effects: the file is gone from
        // disk and the record is gone from the database.
        runUntil(() -> position(activity, page) < 0);

        assertFalse(page.exists());
        assertNull(stored(page));
    }

    @Test
    public void savedPageIsRenamedFromItsRowMenu() throws Exception {
        File page = Files.createTempFile("page", ".mht").toFile();
        Archive.ArchiveAdapter.ItemHolder row = openWithSavedPage(page);
        row.menuButton.performClick();
        pick(screen.get(), R.id.renamefile);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The spaces around the name are typed on purpose: the stored title and the row must both
        // end up trimmed to "Read later".
        dialog.getInputEditText().setText("  Read later  ");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        // Closing the dialog marks the rename as handled before the title is read back.
        runUntil(() -> !dialog.isShowing());

        assertEquals("Read later", stored(page).getTitle());
        // The holder captured before the rename must now show the new title, with no reload or
        // re-layout done by the test.
        assertEquals("Read later", row.title.getText().toString());
    }

    @Test
    public void aLongPressedPageCanBeShared() throws Exception {
        File page = Files.createTempFile("page", ".mht").toFile();
        openWithSavedPage(page).itemView.performLongClick();
        // A single idle runs what the long press posted before the share item's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.get().toolbar.getMenu().findItem(R.id.action_share).isVisible());
    }

    /** Picks the item in the popup menu that shows, as a tap in it does. */
    private static void pick(Archive activity, int itemId) {
        // A null from shownMenu means no popup is on screen, and the test fails with a readable
        // message.
        ListView menu = TestViews.shownMenu(activity);
        assertNotNull("the row menu did not open", menu);
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                // performItemClick with the adapter's own row view, position and id goes through
                // the popup's click listener as a tap does; the idle afterwards runs what the pick
                // posted.
                menu.performItemClick(items.getView(i, null, menu), i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An id that is not in the menu fails with its resource entry name, which reads more
        // plainly than the raw int.
        throw new AssertionError("not in the row menu: " + activity.getResources().getResourceEntryName(itemId));
    }

}
