/*
 * Drives DownloadService under Robolectric against a local TestServer and checks the files,
 * database records, broadcasts and notifications that downloads leave behind. Most tests start a
 * download through add or the stream list, which saves the record and queues a service intent;
 * runStartedService then hands queued intents to one service instance, since Robolectric only
 * queues them. The downloads run on other threads, so tests poll with await, which also runs the
 * main looper so that broadcasts reach the received list and posted work happens. State is checked
 * by reading the record back from the database with stored. Several tests change app settings and
 * remove those keys afterwards.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.sun.net.httpserver.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.core.AppSettings;
import app.core.AppUtils;
import app.core.DownloadCallback2;
import app.core.DownloadListDialog;
import app.core.DownloadManager;
import app.core.DownloadTask2;
import app.core.HttpRequest2;
import app.core.HttpResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** action_download through DownloadService: a URL on 127.0.0.1 becomes a file, a record and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * A fresh local server per test; its data, served byte count, Range headers, request headers,
     * busy entries and segments are what the assertions read.
     */
    private TestServer server;
    private Application app;
    /**
     * Built from the first intent that runStartedService delivers and reused for later ones; null
     * until then, and tearDown destroys it only if set.
     */
    private ServiceController<DownloadService> service;
    /** The broadcasts the app received, as the main looper delivers them. */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        // Only these three actions are recorded; received(action, paused) and freed search among
        // them.
        IntentFilter filter = new IntentFilter("idm.internet.download.manager:action_download_broad_cast");
        filter.addAction("idm.internet.download.manager:action_download_finished_minimal");
        filter.addAction("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Counts received intents with this action; with paused set, only those whose
     * extra_download_info record reports isPaused count, so a result of 2 means two separate
     * broadcasts carried a paused record.
     */
    private long received(String action, boolean paused) {
        return received.stream().filter(i -> action.equals(i.getAction()) && (!paused
                || ((DownloadInfo) i.getParcelableExtra("extra_download_info")).isPaused())).count();
    }

    @After
    public void tearDown() {
        // Tests that destroy the service themselves set the field to null so it is not destroyed
        // twice.
        if (service != null) service.destroy();
        server.close();
    }

    /**
     * Adds a download with a fresh DownloadInfo split into parts threads, through the overload
     * below.
     */
    private DownloadInfo add(String path, int parts) throws Exception {
        return add(new DownloadInfo(true), path, parts);
    }

    /**
     * Points the record at the server path, gives it its own temporary folder and the fixed name
     * out.bin, and saves it with no thread rows before asking the service to start it. Saving
     * first is what lets stored find the record by key while the download runs; the queued intent
     * is then run at once, so the service has handled the start request when this returns.
     */
    private DownloadInfo add(DownloadInfo info, String path, int parts) throws Exception {
        info.setUrl(server.url(path));
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName("out.bin");
        info.setWifiOnly(false);
        info.setThreadCount(parts, true);
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        DownloadService.download(app, info, true);
        runStartedService();
        return info;
    }

    /** Runs the service for each intent the app sent to it, as the system would. */
    private void runStartedService() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty, and intents the service queues for itself while handling an earlier one are run
        // too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            // Flags 0 and start id 1 for every intent; the same instance handles all of them, as
            // one running service would.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 60 s of wall-clock time; the condition is tested before
        // each pause, so one already true costs no wait.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            // Runs the main looper so that broadcasts, handler posts and notification updates from
            // the download threads happen between checks; a condition that needs a broadcast could
            // not turn true without it.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // A last run of the looper delivers what was posted just as the condition turned true,
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DownloadInfo stored(DownloadInfo info) {
        // Reads the record again by key, so the state the service's threads wrote is seen rather
        // than the test's own object.
        return DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey());
    }

    @Test
    public void downloadsInPartsAndKeepsTheRecord() throws Exception {
        DownloadInfo info = add("/file.bin", 4);
        // Both the completed status and the finished broadcast must appear; the status in the
        // record alone does not show the broadcast went out.
        await(() -> stored(info).isCompleted() && received("idm.internet.download.manager:action_download_finished_minimal", false) > 0);

        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
        // With 4 parts asked for, at least two requests must carry a Range value starting with
        // bytes=, which shows the file was fetched in pieces rather than in one request.
        assertTrue("parts: " + server.ranges, server.ranges.stream().filter(r -> r.startsWith("bytes=")).count() >= 2);
        // The completed status must still be in the database after the service is gone; nulling
        // the field keeps tearDown from destroying it again.
        service.destroy();
        service = null;
        assertTrue(stored(info).isCompleted());
    }

    @Test
    public void serverWithoutRangesRestartsAfterPauseAndCompletes() throws Exception {
        // delayMs is 20 while the download starts and 0 before the resume, so the pause below can
        // land while bytes are still being served and the rest then goes quickly.
        server.delayMs = 20;
        DownloadInfo info = add("/plain.bin", 4);
        // Waits until more than a quarter of data has been served, for example over 1 000 bytes of
        // a 4 000 byte file.
        await(() -> server.served.get() > server.data.length / 4);
        DownloadService.pauseDownload(app, info);
        // pauseDownload only queues the request; running it here is what makes the service act on
        // it.
        runStartedService();
        await(() -> stored(info).isPaused());
        server.delayMs = 0;
        // Resumed, the server answers 200 with the whole body again: the download starts over in one part.
        DownloadService.download(app, stored(info), true);
        runStartedService();
        // The wait also ends on status 108, so that such an ending reaches the status assertion
        // below at once instead of running into the 60 s time-out.
        await(() -> stored(info).isCompleted() || stored(info).getStatus() == 108);

        assertEquals(105, stored(info).getStatus());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
        // Any Range value but bytes=0- fails: for example bytes=500- would mean the resumed
        // download asked for a later part although the server answered with the whole body.
        assertTrue("ranges: " + server.ranges, server.ranges.stream().noneMatch(r -> r.startsWith("bytes=") && !r.equals("bytes=0-")));
    }

    @Test
    public void notFoundEndsInTheErrorState() throws Exception {
        DownloadInfo info = add("/missing.bin", 4);
        // The only check is reaching status 121 for /missing.bin; await fails the test if it never
        // gets there.
        await(() -> stored(info).getStatus() == 121);
    }

    @Test
    public void aHeaderValueOkhttpRefusesFailsTheCallWithAnIOException() throws Exception {
        // The value holds a non-ASCII character, which OkHttp does not accept in header values.
        List<String[]> headers = new ArrayList<>(List.of(new String[][]{{"X-Token", "café"}}));
        HttpRequest2 request = new HttpRequest2(new URL(server.url("/file.bin")), "GET", null, headers);
        // The refusal has to come out of execute as an IOException; an unchecked exception or a
        // call that succeeds fails the test.
        assertThrows(IOException.class, () -> AppUtils.getClient(false).newCall(request).execute());
    }

    @Test
    public void aBusyServerIsAskedAgainAfterTheRetryDelayInSeconds() throws Exception {
        // the Automation page's "Delay between retries", in seconds
        AppSettings.get(app).putInt("idm_pref_retry_interval", 30);
        add("/busy.bin", 1);
        // Waits for the first entry in server.busy before the looper clock is moved on.
        await(() -> server.busy.size() == 1);
        // Each pass sleeps 50 ms of real time and advances the main looper by 500 ms of its clock,
        // so 70 passes move it 35 s: past the 30 s delay once, but short of the 60 s that two
        // delays would need.
        for (int i = 0; i < 70; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // not asked again before the 30 s have passed
            assertTrue(server.busy.toString(), server.busy.size() == 1 || server.busy.get(1) - server.busy.get(0) >= 30_000);
        }
        // Exactly one retry, since 35 s of looper time holds one 30 s wait but not two.
        assertEquals(2, server.busy.size());
        // Puts the retry delay back to its default for later tests.
        AppSettings.get(app).remove("idm_pref_retry_interval");
    }

    @Test
    public void pauseThenResumeSkipsTheFinishedParts() throws Exception {
        // As above, the delay lets the pause land mid-transfer.
        server.delayMs = 20;
        DownloadInfo info = add("/file.bin", 4);
        await(() -> server.served.get() > server.data.length / 4);
        DownloadService.pauseDownload(app, info);
        runStartedService();
        // Paused once the service (stopDownload) and the engine (onDownloadPaused) both said so.
        await(() -> received("idm.internet.download.manager:action_download_broad_cast", true) >= 2 && stored(info).isPaused());
        // The paused record is shown with the bytes it has, not as a whole file.
        for (Intent i : received) {
            // received also holds the other two actions, whose intents may not carry
            // extra_download_info, hence the null check; only paused records are held to fewer
            // bytes than the whole file.
            DownloadInfo shown = i.getParcelableExtra("extra_download_info");
            if (shown != null && shown.isPaused()) assertTrue("shown as " + shown.getDownloadedBytes(), shown.getDownloadedBytes() < server.data.length);
        }
        // The served count before resuming; the difference afterwards is what the resumed download
        // fetched.
        long served = server.served.get();
        DownloadService.download(app, stored(info), true);
        runStartedService();
        await(() -> stored(info).isCompleted());

        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
        // Fetching everything again would make the difference at least data.length, for example 4
        // 000 bytes of a 4 000 byte file; fewer shows the bytes fetched before the pause were
        // kept.
        assertTrue("served again: " + (server.served.get() - served), server.served.get() - served < server.data.length);
    }

    @Test
    public void everyRequestCarriesTheRecordsHeaders() throws Exception {
        // setHeaders takes the extra headers as JSON object text, here the single header X-Token
        // with value abc.
        DownloadInfo info = new DownloadInfo(true).setUserAgent("TestAgent/1.0").setCookies("session=42")
                .setReferer("http://127.0.0.1/page.html").setHeaders("{\"X-Token\":\"abc\"}");
        add(info, "/file.bin", 2);
        await(() -> stored(info).isCompleted());

        // With 2 parts, at least three requests means the check covers more than one request per
        // part, and every one of them must carry all four values.
        assertTrue(server.requests.size() >= 3);
        for (Headers headers : server.requests) {
            // The com.sun Headers type normalizes header names, so User-agent matches a User-Agent
            // header sent by the client.
            assertEquals("TestAgent/1.0", headers.getFirst("User-agent"));
            assertEquals("session=42", headers.getFirst("Cookie"));
            assertEquals("http://127.0.0.1/page.html", headers.getFirst("Referer"));
            assertEquals("abc", headers.getFirst("X-Token"));
            // no login, no Authorization header
            assertEquals(null, headers.getFirst("Authorization"));
        }
    }

    @Test
    public void withTheDrawersProxySwitchOnADownloadGoesThroughTheProxyOfTheSettings() throws Exception {
        // A second local server acts as the proxy; try-with-resources closes it even when an
        // assertion fails.
        try (TestServer proxy = new TestServer()) {
            AppSettings.get(app).setProxy(false, "127.0.0.1", false, String.valueOf(new URL(proxy.url("/")).getPort()), true);
            // The drawer switch is driven through MainActivity's own item adapter, so the setting
            // changes by the same path the screen uses.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            MainActivity activity = screen.get();
            SettingsItem item = activity.itemAdapter.getNavItem("nav_use_proxy_selection");
            item.setOn(true);
            activity.itemAdapter.onSwitchChanged(item, new com.rengwuxian.materialedittext.ESwitch(activity, null));
            // The record itself also asks for the proxy with setProxy(true).
            DownloadInfo info = add(new DownloadInfo(true).setProxy(true), "/file.bin", 2);
            await(() -> stored(info).isCompleted());

            // the proxy got the requests for the other server's file (as "GET http://127.0.0.1:port/file.bin")
            assertArrayEquals(proxy.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
            // The proxy must have seen at least the two part requests, and the origin server none
            // at all.
            assertTrue(proxy.requests.size() >= 2);
            assertTrue(server.requests.isEmpty());
            // closed, so the list updates of downloads still ending lay out nothing after the test
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void stopAllPausesAndStartAllFinishes() throws Exception {
        // Same slowed server as above, so pauseAll catches the download while it runs.
        server.delayMs = 20;
        DownloadInfo info = add("/file.bin", 4);
        await(() -> server.served.get() > server.data.length / 4);
        // Neither pauseAll nor startAllDownloads names the record; their effect is checked only
        // through its stored state and the file.
        DownloadService.pauseAll(app);
        runStartedService();
        // The engine's onDownloadPaused is the last to broadcast the paused record.
        await(() -> received("idm.internet.download.manager:action_download_broad_cast", true) >= 1 && stored(info).isPaused());
        server.delayMs = 0;
        DownloadService.startAllDownloads(app);
        runStartedService();
        await(() -> stored(info).isCompleted());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
    }

    @Test
    public void deleteWithTheFileRemovesItAndFreesItsName() throws Exception {
        DownloadInfo info = add("/file.bin", 2);
        await(() -> stored(info).isCompleted() && received("idm.internet.download.manager:action_download_finished_minimal", false) > 0);
        File file = new File(info.getDirectory(), "out.bin");
        assertTrue(file.exists());
        // The true argument goes with the test's name, delete with the file; the test then waits
        // for the file to disappear and for the name to be freed.
        DownloadService.deleteDownload(app, stored(info), true);
        runStartedService();
        await(() -> !file.exists());
        await(() -> freed(info.getDirectory(), "out.bin"));
    }

    /** Whether the app was told that the name is free again for the names given in folder. */
    private boolean freed(String folder, String name) {
        // A match needs the folder in extra_data and the file name in extra_title; the same name
        // in another folder does not count.
        return received.stream().anyMatch(i -> "idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE".equals(i.getAction())
                && folder.equals(i.getStringExtra("extra_data")) && name.equals(i.getStringExtra("extra_title")));
    }

    @Test
    public void whenAllIsDoneSoundOffPlaysNothingAndVibrateVibrates() throws Exception {
        List<Object> sounds = new CopyOnWriteArrayList<>();
        // Every data source any MediaPlayer is given passes through this provider and is recorded;
        // returning a MediaInfo lets the shadow player accept the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // the drawer's Sound and Vibrate switches
        AppSettings.get(app).putBoolean("idm_pref_sound", false);
        AppSettings.get(app).putBoolean("idm_pref_vibrate", true);
        try {
            DownloadInfo info = add("/file.bin", 2);
            // The shadow Vibrator reports the length of the last vibration, so 200 shows the
            // vibrate switch took effect.
            await(() -> stored(info).isCompleted() && shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() == 200);
            assertTrue("played " + sounds, sounds.isEmpty());
        } finally {
            // In finally, so both switches go back to their defaults even if an assertion fails.
            AppSettings.get(app).remove("idm_pref_sound");
            AppSettings.get(app).remove("idm_pref_vibrate");
        }
    }

    @Test
    public void aDownloadRunsWithTheScreenKeptOnWhenTheSwitchIsOn() throws Exception {
        // Clears the static lock first so a lock taken in an earlier test cannot satisfy the
        // check.
        core.AppUtils.screenLock = null;
        // the "Keep the screen on" switch
        AppSettings.get(app).putBoolean("idm_pref_keep_awake", true);
        server.delayMs = 20;
        try {
            add("/file.bin", 2);
            // Checked mid-transfer, once more than a quarter of the data has been served.
            await(() -> server.served.get() > server.data.length / 4);
            assertTrue(core.AppUtils.screenLock != null && core.AppUtils.screenLock.isHeld());
        } finally {
            AppSettings.get(app).remove("idm_pref_keep_awake");
        }
    }

    /** Keeps every notification posted, so that one shown only for a moment can be looked at afterwards. */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static and never cleared by the shadow, so a test that looks for one particular
         * notification clears it first.
         */
        static final List<Notification> posted = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Recorded before delegating, so the base shadow still keeps its usual latest
            // notification per id while this list keeps every earlier one too.
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    @Test
    @Config(shadows = PostedNotifications.class)
    public void aFileMovedWhenDoneShowsTheMoveInItsNotificationAndFreesItsName() throws Exception {
        PostedNotifications.posted.clear();
        File moveTo = Files.createTempDirectory("moved").toFile();
        AppSettings settings = AppSettings.get(app);
        // Sets the folder files are moved to when done; the record below also opts in with
        // setMoveFile(true).
        settings.putString("idm_pref_move_files_download_finish_path", moveTo.getAbsolutePath());
        settings.putBoolean("idm_pref_move_files_different_storage", false);
        // a notification for each download rather than the grouped one
        settings.putBoolean("idm_pref_grouped_notification", false);
        try {
            DownloadInfo info = add(new DownloadInfo(true).setMoveFile(true), "/file.bin", 2);
            // The expected text is built from string type_153 formatted with 100f and compared
            // with each notification's text.
            String moved = app.getString(R.string.type_153, 100f);
            // String.valueOf turns a missing EXTRA_TEXT into text that does not match, so
            // notifications without text are passed over.
            await(() -> PostedNotifications.posted.stream().anyMatch(n -> moved.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            assertTrue(new File(moveTo, "out.bin").exists());
            // The name is freed under the download's original folder, not moveTo.
            await(() -> freed(info.getDirectory(), "out.bin"));
        } finally {
            settings.remove("idm_pref_move_files_download_finish_path");
            settings.remove("idm_pref_move_files_different_storage");
            settings.remove("idm_pref_grouped_notification");
        }
    }

    @Test
    public void theNotificationsPauseActionPausesItsDownload() throws Exception {
        server.delayMs = 20;
        DownloadInfo info = add("/file.bin", 4);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A one-element array lets the lambda hand the found action back out.
        Notification.Action[] pause = new Notification.Action[1];
        // the running download's notification
        await(() -> {
            // Looked up under the id DownloadUtils derives from the stored record; until the
            // notification shows, or while it has no actions, the loop sees an empty array.
            Notification shown = shadowOf(notifications).getNotification(DownloadUtils.getNotificationId(stored(info)));
            for (Notification.Action action : shown == null || shown.actions == null ? new Notification.Action[0] : shown.actions) {
                // contentEquals compares the CharSequence title with the string, whatever its
                // type.
                if (app.getString(R.string.pause).contentEquals(action.title)) pause[0] = action;
            }
            return pause[0] != null;
        });
        // Sending the PendingIntent only queues the service intent, so runStartedService must run
        // it.
        pause[0].actionIntent.send();
        runStartedService();
        await(() -> stored(info).isPaused());
        // Fewer bytes served than the file has shows the pause came before the end.
        assertTrue(server.served.get() < server.data.length);
    }

    @Test
    @Config(shadows = PostedNotifications.class)
    public void aDownloadPausedAtOnceResumesFromTheSummary() throws Exception {
        server.delayMs = 20;
        DownloadInfo info = add("/file.bin", 4);
        // Pause on its notification as soon as it shows, while the download is still connecting
        action(DownloadUtils.getNotificationId(stored(info)), R.string.pause).send();
        runStartedService();
        // then Resume on the summary once the notifications have settled (none posted for a second)
        long[] settled = {0, 0};
        await(() -> {
            // Any new notification resets the clock: one posted at 5.0 s keeps the condition false
            // until after 6.0 s.
            if (PostedNotifications.posted.size() != settled[0]) settled[1] = System.currentTimeMillis();
            settled[0] = PostedNotifications.posted.size();
            return stored(info).isPaused() && System.currentTimeMillis() - settled[1] > 1000;
        });
        server.delayMs = 0;
        // Resume is pressed on the service's summary notification, not on the download's own one.
        action(DownloadUtils.NOTIFICATION_ID_SERVICE, R.string.resume).send();
        runStartedService();
        await(() -> stored(info).isCompleted());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
    }

    /** The action titled title of the notification id, once it shows. */
    private android.app.PendingIntent action(int id, int title) throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // If several actions carry the title, the last one found wins.
        Notification.Action[] found = new Notification.Action[1];
        await(() -> {
            Notification shown = shadowOf(notifications).getNotification(id);
            for (Notification.Action action : shown == null || shown.actions == null ? new Notification.Action[0] : shown.actions) {
                if (app.getString(title).contentEquals(action.title)) found[0] = action;
            }
            return found[0] != null;
        });
        return found[0].actionIntent;
    }

    /**
     * A playlist left in its join (state 145, its segments on disk, as after a restart) is joined by
     * the merge action, which ends there: the service does not send it on again.
     */
    @Test
    public void theMergeActionJoinsALeftJoinAndEnds() throws Exception {
        String directory = Files.createTempDirectory("dl").toFile().getAbsolutePath();
        DownloadInfo[] left = new DownloadInfo[1];
        // This add dialog does not start the download; it leaves the record as a join already
        // begun, with status 145 and every segment written to its part file and marked fully
        // downloaded.
        pickStream(new AddDialog() {
            @Override
            public void showAddDialog(DownloadInfo info, List<ThreadInfo> threads, String key, boolean torrent) {
                info.setDirectory(directory).setStatus(145);
                try {
                    for (int s = 0; s < threads.size(); s++) {
                        // Each part file gets the bytes of the segment with the same index, so
                        // joining the parts in order must give joinedSegments.
                        File part = new File(AppUtils.getThreadFile(info, threads.get(s)).getAbsolutePath());
                        // The part's folder may not exist yet, so it is created before writing.
                        part.getParentFile().mkdirs();
                        Files.write(part.toPath(), server.segments[s]);
                        threads.get(s).setDownloaded(server.segments[s].length);
                    }
                } catch (Exception e) {
                    // Wrapped in AssertionError because the callback cannot throw checked
                    // exceptions.
                    throw new AssertionError(e);
                }
                // Saved together with its thread rows, which carry the downloaded sizes the merge
                // reads.
                DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, threads);
                left[0] = info;
            }
        });
        DownloadInfo info = left[0];

        DownloadService.mergeFiles(app, info, false, false);
        // At most three intents are run, so that any later one stays queued for the check at the
        // end; draining the queue would hide a merge sent again.
        runStartedService(3);
        await(() -> stored(info).isCompleted());
        assertArrayEquals(joinedSegments(), Files.readAllBytes(new File(directory, stored(info).getFileName()).toPath()));
        Intent next = shadowOf(app).getNextStartedService();
        // Passes when nothing is queued or the next queued intent is not another merge.
        assertTrue(next == null || !DownloadService.ACTION_MERGE_FILES.equals(next.getAction()));
    }

    @Test
    public void hlsPlaylistEndsAsItsJoinedSegments() throws Exception {
        // The stream list builds the record from the chosen holder; the add dialog saves it with its segments
        // in the folder picked there and starts it.
        String directory = Files.createTempDirectory("dl").toFile().getAbsolutePath();
        DownloadInfo[] added = new DownloadInfo[1];
        // Here the dialog saves the record with its segment rows in the chosen folder and asks the
        // service to download it.
        pickStream(new AddDialog() {
            @Override
            public void showAddDialog(DownloadInfo info, List<ThreadInfo> threads, String key, boolean torrent) {
                info.setDirectory(directory);
                DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, threads);
                DownloadService.download(app, info, true);
                added[0] = info;
            }
        });
        // The start request from the dialog stays queued until this runs it.
        runStartedService();
        DownloadInfo info = added[0];
        await(() -> stored(info).isCompleted());
        // The file name is read from the stored record, since the stream list chose it and add was
        // not used.
        assertArrayEquals(joinedSegments(), Files.readAllBytes(new File(directory, stored(info).getFileName()).toPath()));
    }

    /** Runs the service for at most count of the intents the app sent to it. */
    private void runStartedService(int count) {
        Intent intent;
        // Unlike the other overload, stops after count intents even if more are queued.
        for (int i = 0; i < count && (intent = shadowOf(app).getNextStartedService()) != null; i++) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private byte[] joinedSegments() throws Exception {
        // The segments in array order: the bytes a correct join must produce.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] segment : server.segments) joined.write(segment);
        return joined.toByteArray();
    }

    /** The add dialog a stream picked from the list goes to. */
    private abstract static class AddDialog implements DownloadCallback2 {
        /**
         * The three callbacks are left empty so each test's dialog supplies only showAddDialog.
         */
        @Override
        public void onFinish(boolean added) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }
    }

    /** The test playlist's stream, picked from the stream list as the browser shows it, goes to addDialog. */
    private void pickStream(DownloadCallback2 addDialog) throws Exception {
        // The browser's download listener parses the fetched playlist into its stream holders.
        String url = server.url("/hls/index.m3u8");
        // The playlist is fetched with a plain OkHttpClient, then wrapped in the app's
        // HttpResponse together with an HttpRequest2 that carries no headers.
        okhttp3.Response raw = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        HttpResponse response = new HttpResponse(new HttpRequest2(new URL(url), "GET", null, new ArrayList<>()), raw);
        AtomicBoolean found = new AtomicBoolean();
        List holders = i.AppUtils.parsePlaylist(true, true, response, url, url, response.getContentType(), -1,
                null, null, null, null, null, null, null, false, found, new AtomicBoolean(), null,
                new AtomicInteger(), new AtomicReference<>(), null, new HashMap(), null);
        // parsePlaylist must set found; the test stops here if it does not.
        assertTrue(found.get());
        // A bare created Activity gives the dialog its context.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The first holder is started as if picked in the list; the raw List needs the cast to
        // DownloadTask2.
        new DownloadListDialog(activity, holders, null, null, null, false, false, false, false, false, 2, 0, null, 0, 0,
                false, addDialog).startDownload((DownloadTask2) holders.get(0));
    }
}
