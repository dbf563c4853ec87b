/*
 * Robolectric tests that drive MainActivity against local HTTP servers: they accept the first
 * dialog, open the add dialog, type a playlist link, then work in the stream list that follows.
 * Every wait goes through runUntil, which advances the main looper in 50 ms steps and hands each
 * intent sent to DownloadService to a single service controller, kept in the service field. The
 * tests tell one MaterialDialog from another with showing, by the input view each one holds.
 * freshSettings must run before each test and tearDown after it, because settings, context and
 * activity are held in static fields that outlive a test.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.MaterialDialog;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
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

/** A link typed in the add dialog that answers with an HLS playlist: its streams are listed, the one picked is downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StreamTest {
    /**
     * Created by runUntil from the first started-service intent, then reused for every later
     * intent; tearDown destroys it.
     */
    private ServiceController<DownloadService> service;
    private ActivityController<MainActivity> screen;

    /**
     * Clears the AppSettings singleton by reflection, and the context and activity held by
     * DownloadUtils, so nothing an earlier test set in this JVM carries over.
     */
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
        if (service != null) service.destroy();
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Lets the main looper run until the condition holds; the intents the app sends to DownloadService are run by it. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of a 50 ms sleep plus 50 ms of looper time, about 30 s of real time;
        // the condition is checked before each round, so one that already holds costs no wait.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The sleep lets the server and download threads make real progress; idleFor then runs
            // the main-looper tasks that have become due, such as results those threads posted.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Intent intent;
            // Drains every queued start: the first intent builds and creates the service, and each
            // intent, the first included, then runs onStartCommand with flags 0 and start id 1.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        assertTrue("the screen did not get there in time", condition.getAsBoolean());
    }

    /** The dialog showing when it has the given view. */
    private static MaterialDialog showing(int viewId) {
        // Null unless the latest dialog is a MaterialDialog, is showing, and holds the view; a
        // dialog still open but without that view does not count.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The download of the link in the All tab's list (the list also holds earlier tests' downloads). */
    private static DownloadInfo listed(MainActivity activity, String url) {
        // Fragment 0 is the All tab; its adapter stays null until the fragment has loaded, which
        // the loop guard allows for.
        MainActivity.DownloadListFragment all = activity.pagerAdapter.getFragment(0);
        for (int i = 0; all.adapter != null && i < all.adapter.getItemCount(); i++) {
            if (url.equals(all.adapter.getItem(i).getUrl())) return all.adapter.getItem(i);
        }
        return null;
    }

    @Test
    public void aTypedPlaylistLinkListsItsStreamAndThePickedOneEndsJoinedInTheList() throws Exception {
        try (TestServer server = new TestServer()) {
            screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            // The first dialog after launch; its positive button accepts the language.
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            // the language, then the list (the screen is built again for the language)
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
            // Accepting the language rebuilds the screen, so the test waits for a pager with pages
            // and a tab layout with tabs.
            runUntil(() -> screen.get().pagerAdapter != null && screen.get().pagerAdapter.getCount() > 0
                    && screen.get().tabLayout.getTabCount() > 0);
            MainActivity activity = screen.get();
            activity.findViewById(R.id.menu_button_004a).performClick();
            runUntil(() -> showing(R.id.url_input_0544) != null);
            MaterialDialog add = showing(R.id.url_input_0544);
            ((EditText) add.findViewById(R.id.url_input_0544)).setText(server.url("/hls/index.m3u8"));
            // The negative action button is the one that submits the link here; the test next
            // waits for the stream list.
            add.getActionButton(Sentiment.NEGATIVE).performClick();

            // the server answers with the playlist: its stream is listed under the header row
            runUntil(() -> showing(R.id.recycler_view_02ff) != null);
            RecyclerView streams = showing(R.id.recycler_view_02ff).findViewById(R.id.recycler_view_02ff);
            // Without a measure and layout pass the RecyclerView has no view holders and
            // findViewHolderForAdapterPosition returns null; 1000 by 2000 px fits both rows.
            streams.measure(0, 0);
            streams.layout(0, 0, 1000, 2000);
            // Two rows: the header row plus the single stream of the media playlist.
            assertEquals(2, streams.getAdapter().getItemCount());
            streams.findViewHolderForAdapterPosition(1).itemView.performClick();

            // the add dialog opens with the stream's segments, ready to start in the folder chosen there
            runUntil(() -> showing(R.id.path_input_0557) != null);
            MaterialDialog start = showing(R.id.path_input_0557);
            File folder = Files.createTempDirectory("dl").toFile();
            ((EditText) start.findViewById(R.id.path_input_0557)).setText(folder.getAbsolutePath());
            start.getActionButton(Sentiment.NEGATIVE).performClick();

            String link = server.url("/hls/index.m3u8");
            // Waits until the link's download is in the All list and reports it is complete.
            runUntil(() -> listed(activity, link) != null && listed(activity, link).isCompleted());
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            // The expected file is the three segments joined in playlist order: 70,000 + 50,000 +
            // 30,123 = 150,123 bytes.
            for (byte[] segment : server.segments) joined.write(segment);
            assertArrayEquals(joined.toByteArray(), Files.readAllBytes(new File(folder, listed(activity, link).getFileName()).toPath()));
        }
    }

    /**
     * The subtitle of a playlist is previewed from its server, which answers after 200 ms: the request's timeout is the
     * connection timeout setting (30 s) in milliseconds, not 30 ms.
     */
    @Test
    public void aPlaylistsSubtitleIsPreviewedFromAServerAnsweringAfter200Ms() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Pool threads let the .vtt request sleep without holding back the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // The master playlist has one subtitle group, s, and one video variant that refers to it;
        // its URIs are relative to /master.m3u8.
        String[][] files = {
                {"/master.m3u8", "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",URI=\"subs.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=100000,SUBTITLES=\"s\"\nvideo.m3u8\n"},
                {"/video.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:8.0,\nseg0.ts\n#EXT-X-ENDLIST\n"},
                {"/subs.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:8.0,\nsub0.vtt\n#EXT-X-ENDLIST\n"},
                {"/sub0.vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\nHello there\n"}};
        for (String[] file : files) server.createContext(file[0], ex -> {
            try {
                // Only the subtitle segment is delayed; a timeout of 30 ms would give up before
                // this answer arrives.
                if (file[0].endsWith(".vtt")) Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            byte[] body = file[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", file[0].endsWith(".vtt") ? "text/vtt" : "application/vnd.apple.mpegurl");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();
            runUntil(() -> screen.get().pagerAdapter != null && screen.get().tabLayout.getTabCount() > 0);
            MainActivity activity = screen.get();
            activity.findViewById(R.id.menu_button_004a).performClick();
            runUntil(() -> showing(R.id.url_input_0544) != null);
            MaterialDialog add = showing(R.id.url_input_0544);
            ((EditText) add.findViewById(R.id.url_input_0544)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8");
            add.getActionButton(Sentiment.NEGATIVE).performClick();

            // the subtitle is listed first; its menu's Play entry previews it
            runUntil(() -> showing(R.id.recycler_view_02ff) != null);
            RecyclerView streams = showing(R.id.recycler_view_02ff).findViewById(R.id.recycler_view_02ff);
            streams.measure(0, 0);
            streams.layout(0, 0, 1000, 2000);
            // Row 1 is the subtitle, the first row after the header; its menu button opens the
            // row's popup menu.
            streams.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_button_066e).performClick();
            ListView menu = TestViews.shownMenu(activity);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Clicks the entry whose id is menu_item_00d3, the Play entry.
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_item_00d3) {
                    menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                }
            }
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            // The preview is an AlertDialog whose view is a ScrollView with the subtitle's text in
            // a TextView as its first child.
            ScrollView preview = (ScrollView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
            assertTrue(((TextView) preview.getChildAt(0)).getText().toString().contains("Hello there"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
