/*
 * Exercises the link grabber screen under Robolectric against a local HTTP server that is rebuilt
 * for each test on a port the system picks. setUp clears the cached AppSettings instance by
 * reflection and registers one page whose links point to files of several types, to another page
 * and to a stylesheet. grab starts the activity with that page handed over through DataHolder,
 * ticks type boxes and presses Grab. It then pumps the main looper through runUntil until the
 * progress text hides. The tests then read the adapter, click rows, menu items and dialogs, and
 * inspect the started services and activities and the download database.
 */
package acr.browser.lightning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import acr.browser.lightning.utils.DataHolder;
import acr.browser.lightning.utils.RemoteFile;
import app.core.AppSettings;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Sentiment;
import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

/** The link grabber: a page on 127.0.0.1 is fetched, its links of the chosen types are listed and previewed, the chosen ones are downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GrabberActivityTest {
    /**
     * Created in setUp and stopped in tearDown; url reads its bound port, so it is only usable
     * between the two.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The static instance field is set to null so that AppSettings.get builds its settings
        // afresh in each test instead of reusing one cached from an earlier test in the same JVM.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // a page with links to files of several types, to another page and (first) to its stylesheet
        serve("/page.html", "text/html; charset=utf-8", "<html><head><title>Files</title></head><body><a href='style.css'>css</a>"
                + " <a href='files/movie.mp4'>movie</a> <a href='files/song.mp3'>song</a> <a href='files/notes.pdf'>notes</a>"
                + " <a href='files/bundle.rar'>bundle</a> <a href='other.html'>other</a></body></html>");
        serve("/files/movie.mp4", "video/mp4", "movie-bytes");
        serve("/files/song.mp3", "audio/mpeg", "song-bytes");
        serve("/files/notes.pdf", "application/pdf", "pdf-bytes");
        serve("/files/bundle.rar", "application/x-rar-compressed", "rar-bytes");
        serve("/other.html", "text/html", "<html><body>other</body></html>");
        serve("/style.css", "text/css", "body{}");
        // Started only after every context is registered, so no request can reach a path that is
        // not yet served.
        server.start();
    }

    /**
     * Every request to the path gets status 200, the given content type, Accept-Ranges: bytes and
     * the whole body, because the handler never looks at the method or the request headers.
     */
    private void serve(String path, String type, String body) {
        // The body is encoded once, so the length sent in the headers equals the number of bytes
        // written.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, ex -> {
            ex.getResponseHeaders().add("Content-Type", type);
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Lets the main looper run, as a device would, until the condition holds (the grab runs on worker threads). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms so worker threads can progress, then runs 50 ms of main-looper
        // time; 300 rounds allow about 15 seconds of sleeping before the check below fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a condition that came true in the last round still
        // passes.
        assertTrue("the screen did not get there in time", condition.getAsBoolean());
    }

    /** Starts the grabber as MainActivity's link dialog does, checks the given type boxes and presses Grab until the list settles. */
    private GrabberActivity grab(int... typeBoxes) throws InterruptedException {
        List<StringPair> pages = new ArrayList<>(Collections.singletonList(new StringPair(url("/page.html"))));
        // The intent carries only the value save returns for a random key, so the activity finds
        // the page list through DataHolder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabberActivity.class)
                .putExtra("extra_download_info_uuid", DataHolder.getInstance().save(UUID.randomUUID().toString(), pages));
        // setup() takes the activity through create, start and resume and makes it visible.
        GrabberActivity activity = Robolectric.buildActivity(GrabberActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_054b);
        // The type boxes live in the header row at adapter position 0, so the test waits until
        // that row is bound.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // Each box is clicked once, in the order given.
        for (int box : typeBoxes) {
            header.findViewById(box).performClick();
        }
        View progress = header.findViewById(R.id.progress_text);
        activity.findViewById(R.id.btn_grab_020e).performClick();
        // Checked right after the click and before the looper runs, so the progress must be shown
        // synchronously by the press.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // the last answer hides the progress and shows the list
        runUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    private static GrabberActivity.LinkAdapter adapter(GrabberActivity activity) {
        return (GrabberActivity.LinkAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_054b)).getAdapter();
    }

    /**
     * A TreeSet makes the comparison ignore order and duplicates.
     */
    private static Set<String> names(GrabberActivity.LinkAdapter adapter) {
        Set<String> names = new TreeSet<>();
        for (RemoteFile file : adapter.getRealValues()) {
            names.add(file.getFileName());
        }
        return names;
    }

    /** Only the files of the checked types are listed (category from name and type), not the pages or the stylesheet. */
    @Test
    public void grabListsThePageLinksOfTheCheckedTypes() throws Exception {
        GrabberActivity activity = grab(R.id.cb_video_0252, R.id.cb_document_023b, R.id.cb_compressed_0235);

        // Audio is left unchecked, so song.mp3 is excluded; the two HTML pages and style.css must
        // never appear.
        assertEquals(new TreeSet<>(List.of("movie.mp4", "notes.pdf", "bundle.rar")), names(adapter(activity)));
    }

    @Test
    public void downloadHandsTheChosenLinksToTheService() throws Exception {
        GrabberActivity activity = grab(R.id.cb_all_0233);
        assertEquals(new TreeSet<>(List.of("movie.mp4", "song.mp3", "notes.pdf", "bundle.rar")), names(adapter(activity)));
        RecyclerView list = activity.findViewById(R.id.recycler_view_054b);
        Set<String> chosen = new TreeSet<>();
        // Rows start at 1 because position 0 is the header, and getItem uses the same positions,
        // so the bound runs up to getItemCountReal inclusive.
        for (int i = 1; i <= adapter(activity).getItemCountReal(); i++) {
            RemoteFile file = adapter(activity).getItem(i);
            if (file.getFileName().equals("movie.mp4") || file.getFileName().equals("notes.pdf")) {
                // A click on a row chooses it, and the URL from getUrl(true) is recorded as the
                // one the service should receive.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                chosen.add(file.getUrl(true));
            }
        }

        activity.findViewById(R.id.btn_download_020c).performClick();
        // The confirmation dialog may appear only after looper work, so the test waits for a
        // showing MaterialDialog before pressing its positive button.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();

        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The service gets a bundle whose "ids" int array names database rows; their URLs,
        // compared as a set, must equal exactly the two chosen links.
        Bundle extras = started.getBundleExtra(DownloadService.EXTRA_DOWNLOAD_INFO_IDS);
        assertNotNull(extras);
        Set<String> urls = new TreeSet<>();
        for (Object info : DownloadManager.getInstance().getDatabase().getDownloadInfos(extras.getIntArray("ids"), false)) {
            urls.add(((DownloadInfo) info).getUrl());
        }
        assertEquals(chosen, urls);
    }

    /** A file with separate video and audio parts: its preview offers to play either, and plays the part picked. */
    @Test
    public void previewOfSplitVideoOffersVideoAndAudio() throws Exception {
        GrabberActivity activity = grab(R.id.cb_video_0252);
        // With only video checked, the single file row is movie.mp4, right after the header.
        RemoteFile movie = adapter(activity).getItem(1);
        // The split flag and the audio URI are set on the model directly, so the server plays no
        // part in making the file split.
        movie.setHasSplitAudioVideo(true);
        movie.setAudioUri(url("/files/song.mp3"));
        RecyclerView list = activity.findViewById(R.id.recycler_view_054b);
        // Tapping the thumbnail opens the preview popup, whose content view is the list of play
        // choices.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.screenshot_073b).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView entries = (ListView) popup.getContentView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(entries.getAdapter().getItem(i)));
        }
        assertEquals(List.of("Play Video", "Play Audio"), shown);
        // Entry 1 is "Play Audio"; the started intent wraps another in EXTRA_INTENT, and that
        // inner intent's data must be the audio URL.
        entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url("/files/song.mp3"), ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
    /** The menu's parallel requests: the number given is the grabber's next count, and the download parts stay as they were. */
    @Test
    public void parallelRequestsAreKeptForTheGrabber() throws Exception {
        // Built like grab, but without pressing Grab, since only the menu matters here.
        List<StringPair> pages = new ArrayList<>(Collections.singletonList(new StringPair(url("/page.html"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabberActivity.class)
                .putExtra("extra_download_info_uuid", DataHolder.getInstance().save(UUID.randomUUID().toString(), pages));
        GrabberActivity activity = Robolectric.buildActivity(GrabberActivity.class, intent).setup().get();
        // The download thread count is recorded before the change, to show later that the dialog
        // leaves it alone.
        int parts = AppSettings.get(activity).getThreadCount();

        shadowOf(activity).clickMenuItem(R.id.menu_item_00c8);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Entering 2 and confirming must close the dialog.
        dialog.getInputEditText().setText("2");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        assertTrue(!dialog.isShowing());

        // Reopening the same menu item must show the stored 2, while the download thread count
        // stays as recorded.
        shadowOf(activity).clickMenuItem(R.id.menu_item_00c8);
        assertEquals("2", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
        assertEquals(parts, AppSettings.get(activity).getThreadCount());
    }
}
