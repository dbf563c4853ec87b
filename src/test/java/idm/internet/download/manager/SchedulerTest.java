package idm.internet.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.util.Scheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppSettings;
import app.core.DownloadManager;
import core.AppUtils;

/** The scheduler (an alarm starts the waiting downloads) and the queue (the limit of simultaneous downloads). */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private TestServer server;
    private Application app;
    private ServiceController<DownloadService> service;
    /** The broadcasts the app received, as the main looper delivers them. */
    private final List<Intent> received = new ArrayList<>();

    /** Robolectric gives each test fresh preferences and files, but the settings singleton and the cached schedule would keep another test's. */
    private static void forgetSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUtils.scheduler = null;
    }

    @Before
    public void setUp() throws Exception {
        forgetSettings();
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("idm.internet.download.manager:action_download_broad_cast");
        filter.addAction("idm.internet.download.manager:action_download_finished_minimal");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        server.close();
        forgetSettings();
    }

    /** A download in the list that has not been started. */
    private DownloadInfo record(String path) throws Exception {
        DownloadInfo info = new DownloadInfo(true);
        info.setUrl(server.url(path));
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName("out.bin");
        info.setWifiOnly(false);
        info.setThreadCount(2, true);
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        return info;
    }

    /** Runs the service for each intent the app sent to it, as the system would. */
    private void runStartedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedService();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DownloadInfo stored(DownloadInfo info) {
        return DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey());
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    @Test
    public void theAlarmStartsTheWaitingDownloadsAtTheStartTime() throws Exception {
        DownloadInfo info = record("/file.bin");
        int now = minuteOfDay(Calendar.getInstance());
        int start = (now + 10) % 1440, stop = (now + 70) % 1440;
        // The scheduler tab shows the stored schedule, then its Save stores the new one; the alarm is set from it.
        AppUtils.getScheduler(app, false);
        AppUtils.saveScheduler(app, new Scheduler(true, start, stop, false, false, false, false, true, false, false, "", -1, false, 0));
        AppUtils.scheduleAlarm(app, AppUtils.getScheduler(app, false), MainActivity.class, DownloadService.class, false);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no alarm", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(start, minuteOfDay(at));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(0, server.served.get());

        // The start time comes: the system sends the intent the alarm carries.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("run_scheduler", fired.getAction());
        alarm.operation.send();
        runStartedService();
        await(() -> stored(info).isCompleted());
        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
        // The start time is planned again (the next day's).
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull("no next alarm", next);
        at.setTimeInMillis(next.triggerAtTime);
        assertEquals(start, minuteOfDay(at));
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void theStopTimeStopsTheRunningDownloads() throws Exception {
        // One download at a time: in the window the second waiting download starts when the first has finished.
        AppUtils.getSettings(app).putInt("idm_pref_download_count", 0);
        List<DownloadInfo> waiting = List.of(record("/file.bin?1"), record("/file.bin?2"));
        int now = minuteOfDay(Calendar.getInstance()), stop = (now + 2) % 1440;
        AppUtils.saveScheduler(app, new Scheduler(true, now, stop, false, false, false, false, true, false, false, "", -1, false, 0));
        AppUtils.scheduleAlarm(app, AppUtils.getScheduler(app, false), MainActivity.class, DownloadService.class, true);
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        runStartedService();
        for (long end = System.currentTimeMillis() + 30_000; waiting.stream().noneMatch(i -> stored(i).isCompleted()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        DownloadInfo second = stored(waiting.get(0)).isCompleted() ? waiting.get(1) : waiting.get(0);
        server.delayMs = 40;
        await(() -> received.stream().anyMatch(i -> status(i) == 103 && key(i).equals(second.getKey())));
        // The window ends at the stop time.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(service.get().scheduleEndTime.get());
        assertEquals(stop, minuteOfDay(end));

        // The stop time comes: the running download is stopped and the service ends.
        service.get().scheduleEndTime.set(System.currentTimeMillis());
        await(() -> shadowOf(service.get()).isStoppedBySelf() && stored(second).getStatus() == 106);
        Thread.sleep(500); // a read already in flight may still land
        long served = server.served.get();
        Thread.sleep(1500);
        assertEquals("still downloading", served, server.served.get());
        assertFalse(stored(second).isCompleted());
    }

    @Test
    public void aScreenOpenedAfterARestartSetsTheAlarmAgain() throws Exception {
        int start = (minuteOfDay(Calendar.getInstance()) + 10) % 1440;
        AppUtils.saveScheduler(app, new Scheduler(true, start, -1, false, false, false, false, true, false, false, "", -1, false, 0));
        // A restart keeps the stored schedule but not the alarm nor the app's memory.
        forgetSettings();
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        // The main screen is closed (an earlier test's may still be counted).
        DownloadUtils.activityCount.set(0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The service opens the download editor while the main screen is closed.
        ActivityController<DownloaderForSkipEditor> screen = Robolectric.buildActivity(DownloaderForSkipEditor.class,
                new Intent(app, DownloaderForSkipEditor.class)).setup();
        try {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertNotNull("no alarm", alarm);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(start, minuteOfDay(at));
            assertEquals("run_scheduler", shadowOf(alarm.operation).getSavedIntent().getAction());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void withOneDownloadAtATimeTheOthersWaitTheirTurn() throws Exception {
        // Settings, "Simultaneous downloads": 1 (the preference holds the number minus one).
        AppUtils.getSettings(app).putInt("idm_pref_download_count", 0);
        server.delayMs = 2;
        DownloadInfo notChosen = record("/file.bin?0");
        // Two links added together (the import's start), then one more from the add dialog while one runs.
        List<DownloadInfo> added = List.of(record("/file.bin?1"), record("/file.bin?2"));
        DownloadService.downloadList(app, added, false, 0);
        runStartedService();
        await(() -> received.stream().anyMatch(i -> status(i) == 103));
        DownloadInfo third = record("/file.bin?3");
        DownloadService.download(app, third, true);
        runStartedService();
        // The last in the queue is the third: its finished broadcast ends the run.
        await(() -> received.stream().anyMatch(i -> i.getAction().endsWith("finished_minimal") && key(i).equals(third.getKey())));

        // One at a time: each starts downloading only after the one before has finished.
        List<String> running = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        for (Intent i : received) {
            String key = key(i);
            if (i.getAction().endsWith("finished_minimal")) {
                running.remove(key);
                finished.add(key);
            } else if (status(i) == 103 && !running.contains(key)) {
                running.add(key);
                assertEquals("running together: " + running, 1, running.size());
            }
        }
        assertEquals(3, finished.size());
        assertFalse("started a download nobody chose", finished.contains(notChosen.getKey()) || running.contains(notChosen.getKey()));
        assertTrue("the third was not queued", received.stream().anyMatch(i -> status(i) == 116 && key(i).equals(third.getKey())));
    }

    private static String key(Intent broadcast) {
        return ((DownloadInfo) broadcast.getParcelableExtra("extra_download_info")).getKey();
    }

    private static int status(Intent broadcast) {
        DownloadInfo shown = broadcast.getParcelableExtra("extra_download_info");
        return shown == null ? -1 : shown.getStatus();
    }
}
