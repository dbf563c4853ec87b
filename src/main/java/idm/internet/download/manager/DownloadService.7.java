package idm.internet.download.manager;

import android.app.Service;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.CombinedNotificationManager;
import app.core.DownloadManager;
import app.core.DownloadRequest;
import app.core.DownloadListener4;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {

    public PowerManager.WakeLock wakeLock;

    public WifiManager.WifiLock wifiLock;

    public Timer timer;

    public CombinedNotificationManager notificationManager;

    public TorrentEngine torrentEngine;

    /** An <Id, Value> Map of Download Manager tasks based on their id */
    public final ConcurrentHashMap workerTasks = new ConcurrentHashMap<>();

    /** An <Id, Value> Map of Download Manager items based on their id */
    public final ConcurrentHashMap taskInfos = new ConcurrentHashMap<>();

    public final TaskQueue taskQueue = new TaskQueue();

    public final AtomicBoolean inForeground = new AtomicBoolean(false);

    public final AtomicBoolean started = new AtomicBoolean(false);

    public final AtomicLong lastTimestamp = new AtomicLong(0L);

    public final AtomicInteger activeCount = new AtomicInteger(0);

    public final AtomicLong lastUpdateTime = new AtomicLong(0L);

    public final Executor executor = Executors.newCachedThreadPool();

    public final Set downloadIds = new HashSet<>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final AtomicBoolean pending = new AtomicBoolean(false);

    public final EventDispatcher eventDispatcher = new EventDispatcher();

    /** Refreshes task states, speeds and notifications once a second. */
    public final synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask repeat = new TimerTask() {
                @Override
                public void run() {

                    try {
                        DownloadService.updateDownloads(DownloadService.this, true, false);
                        if (DownloadService.getPrimaryTask(DownloadService.this) != null
                                || DownloadService.getSecondaryTask(DownloadService.this) != null
                                || DownloadService.getTertiaryTask(DownloadService.this) != null) {

                            // Limits the resume-and-restart block to once per second. The check
                            // time is stored only when that block actually runs, so an idle tick
                            // does not push the next check back.
                            if (System.currentTimeMillis()
                                    - DownloadService.getLastCheckTime(DownloadService.this).get()
                                    >= 1000L) {

                                if (DownloadService.getWorkerTasks(DownloadService.this).size() > 0
                                        || DownloadService.getPendingFlag(DownloadService.this).get()) {
                                    int mode = DownloadService.getUpdateMode(DownloadService.this);

                                    // Each resume is in its own try, so a failure in one task does
                                    // not keep the others from resuming.
                                    try {
                                        if (mode == 0 && DownloadService.getPrimaryTask(DownloadService.this) != null)
                                            DownloadService.getPrimaryTask(DownloadService.this).setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        if (mode == 1 && DownloadService.getSecondaryTask(DownloadService.this) != null)
                                            DownloadService.getSecondaryTask(DownloadService.this).setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        // The tertiary task is resumed in either mode 0 or mode 1.
                                        // The primary and secondary tasks each resume in one mode
                                        // only.
                                        if ((mode == 0 || mode == 1)
                                                && DownloadService.getTertiaryTask(DownloadService.this) != null)
                                            DownloadService.getTertiaryTask(DownloadService.this).setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        if (needsRestart(mode)) {
                                            DownloadManager.getInstance().startQueue();
                                            if (DownloadService.getMonitor(DownloadService.this) != null)
                                                DownloadService.getMonitor(DownloadService.this).refresh();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    DownloadService.getLastCheckTime(DownloadService.this)
                                            .set(System.currentTimeMillis());
                                }
                            }
                        }
                        if (DownloadService.getWorkerTasks(DownloadService.this).size() > 0) {
                            // The first tick that sees workers only records a baseline time and
                            // returns. Without it, elapsed would be measured from 0 and equal the
                            // whole epoch time.
                            if (DownloadService.getLastTickTime(DownloadService.this).get() == 0L) {
                                DownloadService.getLastTickTime(DownloadService.this)
                                        .set(System.currentTimeMillis());
                                return;
                            }
                            // For example, a baseline of 10000 and a tick at 11000 give an elapsed
                            // of 1000. That value is passed to ۦۖۥ for each eligible entry.
                            long elapsed = System.currentTimeMillis()
                                    - DownloadService.getLastTickTime(DownloadService.this).get();
                            // Below 500 ms nothing is updated and the baseline is kept, so the
                            // next tick measures the longer span.
                            if (elapsed >= 500L) {
                                for (Map.Entry entry : (Set<Map.Entry>) DownloadService
                                        .getWorkerTasks(DownloadService.this).entrySet()) {
                                    DownloadInfo info = ((TorrentEventListener) entry.getValue()).getInfo();
                                    // Entries that fail ۦۜۗ or pass ۦۜۘ are reset with ۦۤۥ/ۦۦۤ(0L)
                                    // and skip this tick's notification and progress work.
                                    if (!info.ۦۜۗ() || info.ۦۜۘ()) {
                                        info.ۦۤۥ(info.ۦۘۤ())
                                                .ۦۦۤ(0L);
                                        continue;
                                    }

                                    if (!info.ۦ۠ۚ() && (!info.ۦۢۛ() || !AppUtils.isTorrentEngineActive())) {
                                        info.ۦۖۥ(elapsed);
                                        long contentLength = DownloadManager.getInstance()
                                                .getContentLength(info.ۦۛ۠());

                                        // Only a positive content length replaces the stored
                                        // value. A length of zero or less leaves the current one
                                        // in place.
                                        if (contentLength > 0L) {
                                            info.ۦۡۢ(contentLength);
                                        }
                                    }
                                    if (!info.ۦۜۜ()) {
                                        info.ۦۤۥ(info.ۦۘۤ())
                                                .ۦۦۤ(0L);
                                    }
                                    // These are fresh out-values for each entry. Java evaluates
                                    // arguments left to right, so the content builder fills them
                                    // before paused.get() and downloadProgress.get() are read in
                                    // the same call. Moving those reads ahead of the builder would
                                    // pass stale values.
                                    AtomicBoolean paused = new AtomicBoolean(false);
                                    StringBuilder playbackUrl = new StringBuilder();
                                    StringBuilder subtitleText = new StringBuilder();
                                    AtomicInteger downloadProgress = new AtomicInteger(0);
                                    // Notifications are shown for each worker entry on every pass,
                                    // not once per tick.
                                    if (DownloadService.getForegroundFlag(DownloadService.this).get()) {
                                        if (!AppUtils.getSettings(getApplicationContext(), false)
                                                .isNotificationDisabled()) {
                                            NotificationHelper.showNotification(DownloadService.this,
                                                    DownloadService.buildNotificationContent(DownloadService.this,
                                                            paused, playbackUrl, subtitleText,
                                                            downloadProgress),
                                                    playbackUrl, subtitleText, true, paused.get(),
                                                    DownloadService.getNotificationExtra(DownloadService.this),
                                                    downloadProgress.get());
                                        }
                                    } else {
                                        if (AppUtils.getInstance(getApplicationContext())
                                                .isGroupedNotification()) {
                                            NotificationHelper.showNotification(DownloadService.this,
                                                    DownloadService.buildNotificationContent(DownloadService.this,
                                                            paused, playbackUrl, subtitleText,
                                                            downloadProgress),
                                                    playbackUrl, subtitleText, false, paused.get(),
                                                    DownloadService.getNotificationExtra(DownloadService.this),
                                                    downloadProgress.get());
                                        } else {
                                            NotificationHelper.showErrorNotification(DownloadService.this,
                                                    info);
                                        }
                                    }
                                    // The plain progress update is used if either detailed
                                    // progress or progress notifications are unavailable. The HTML
                                    // form needs both.
                                    if (!AppUtils.getInstance(getApplicationContext())
                                            .canShowProgressNotification(getApplicationContext())
                                            || !AppUtils.getInstance(getApplicationContext())
                                                    .isDetailedProgressEnabled()) {

                                        DownloadService.getProgressNotifier(DownloadService.this)
                                                .updateProgress(info);

                                    } else {
                                        StringBuilder detailedProgress = new StringBuilder();
                                        float percent = DownloadService.getProgressPercent(DownloadService.this,
                                                detailedProgress);
                                        Spanned spanned = Html.fromHtml(detailedProgress.toString());

                                        DownloadService.getProgressNotifier(DownloadService.this)
                                                .updateProgressHtml(
                                                        spanned,
                                                        percent);
                                    }
                                }
                                // The baseline moves only after a full pass over the workers, so
                                // elapsed always covers the time since the last pass.
                                DownloadService.getLastTickTime(DownloadService.this)
                                        .set(System.currentTimeMillis());
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            };
            // Runs first with no delay, then every 1000 ms. The 1000 ms and 500 ms gates inside
            // run() are checked against these ticks.
            timer.schedule(repeat, 0L, 1000L);
        }
    }

    public final void clearNotifications() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    public final void stopTorrentEngine() {
        // The field is read once into a local. It is set to null only after stop() returns, so if
        // stop() throws, the field keeps the engine.
        try {
            TorrentEngine engine = torrentEngine;
            if (engine != null) {
                engine.stop();
                torrentEngine = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void clearNotificationsOnPause() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    public final void clearNotificationsOnResume() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    /**
     * A null info does nothing.
     */
    public final void startDownload(DownloadInfo info, boolean yes, boolean no) {
        // Skip downloads that are already running or queued
        if (info != null
                && (!workerTasks.containsKey(info.ۦۛ۠()))) {

            if (this.taskQueue.contains(info.ۦۛ۠()))
                return;

            // The service is prepared before the worker exists, so the worker and the download
            // call can assume it is ready.
            prepareService(false);

            DownloadWorkerTask worker = new DownloadWorkerTask(info,
                    this.getApplicationContext());
            // The same worker object goes into both maps before download() is called, so callbacks
            // fired during that call can already find it by id.
            workerTasks.put(info.ۦۛ۠(), worker);
            taskInfos.put(info.ۦۛ۠(), worker);
            DownloadRequest request = new DownloadRequest.Builder()
                    .setInfo(info)
                    .build();
            try {
                DownloadManager.getInstance().download(this,
                        request, yes, no, info.ۦۛ۠(), worker);

            } catch (Exception e) {
                // A failure to start is reported with status 130 and the exception message. The
                // worker stays in both maps.
                reportError(info.ۦۨۜ(130)
                                .ۦۥۛ(e.getMessage()));
            }
        }
    }

    /**
     * info must not be null, because it is dereferenced at once. The status checked here is read
     * before any status change below.
     */
    public final void stopDownload(DownloadInfo info, boolean yes) {
        boolean isp = info.ۦۚ۟() == 111;
        try {
            // The stored status is written first, and failures are ignored, so the in-memory steps
            // below still run even if the database write fails.
            DownloadManager.getInstance().getDatabase()
                    .updateStatus(info.ۦۛ۠(), 106);
        } catch (Throwable ignored) {
        }
        if (workerTasks.containsKey(info.ۦۛ۠())) {
            ((TorrentEventListener) workerTasks.get(info.ۦۛ۠())).cancel();
        }
        // Queue membership is read before ۦۡۜ runs on info.
        boolean queued = taskQueue.contains(info.ۦۛ۠());
        info.ۦۡۜ();
        // A queued download has no transfer running, so it only leaves the queue and is marked
        // 106.
        if (queued) {
            taskQueue.remove(info.ۦۛ۠());
            info.ۦۨۜ(106);
            if (yes)
                reportError(info);
            taskInfos.put(info.ۦۛ۠(), info);
            AtomicBoolean paused = new AtomicBoolean(false);
            StringBuilder playbackUrl = new StringBuilder();
            StringBuilder subtitleText = new StringBuilder();
            AtomicInteger downloadProgress = new AtomicInteger(0);
            if (inForeground.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false)
                        .isNotificationDisabled()) {
                    NotificationHelper.showNotification(DownloadService.this,
                            buildNotification(paused, playbackUrl,
                                    subtitleText, downloadProgress),
                            playbackUrl, subtitleText, true, paused.get(), taskInfos,
                            downloadProgress.get());
                }
            } else {
                if (AppUtils.getInstance(getApplicationContext()).isGroupedNotification()) {
                    NotificationHelper.showNotification(DownloadService.this,
                            buildNotification(paused, playbackUrl,
                                    subtitleText, downloadProgress),
                            playbackUrl, subtitleText, false, paused.get(), taskInfos,
                            downloadProgress.get());
                } else {
                    NotificationHelper.showErrorNotification(DownloadService.this,
                            info);
                }
            }
            // This notification is removed after the summary notification is rebuilt, in every
            // branch that marks the download 106.
            notificationManager.removeNotification(info.ۦۛ۠());
        } else {
            // Torrent downloads that the engine can resume are marked 112 and restarted, not
            // stopped. Both the worker's info and the passed info are set, so they agree even when
            // they are different objects.
            if (info.ۦۢۛ()) {
                if (torrentEngine != null &&
                        torrentEngine.canResume(info.ۦۛ۠(), info.ۦۘۥ())) {
                    if (workerTasks.containsKey(info.ۦۛ۠())) {
                        ((TorrentEventListener) workerTasks.get(info.ۦۛ۠()))
                                .getInfo()
                                .ۦۨۜ(112);
                    }
                    info.ۦۨۜ(112);
                    if (yes)
                        reportError(info);
                    torrentEngine.startTorrent(info);
                } else {
                    // Once the worker is removed from workerTasks, later ticks stop processing it.
                    // Its info stays in taskInfos so the summary notification still lists it.
                    workerTasks.remove(info.ۦۛ۠());
                    info.ۦۨۜ(106);
                    taskInfos.put(info.ۦۛ۠(), info);
                    AtomicBoolean paused = new AtomicBoolean(false);
                    StringBuilder playbackUrl = new StringBuilder();
                    StringBuilder subtitleText = new StringBuilder();
                    AtomicInteger downloadProgress = new AtomicInteger(0);
                    if (inForeground.get()) {
                        if (!AppUtils.getSettings(getApplicationContext(), false)
                                .isNotificationDisabled()) {
                            NotificationHelper.showNotification(DownloadService.this,
                                    buildNotification(paused, playbackUrl,
                                            subtitleText, downloadProgress),
                                    playbackUrl, subtitleText, true, paused.get(), taskInfos,
                                    downloadProgress.get());
                        }
                    } else {
                        if (AppUtils.getInstance(getApplicationContext()).isGroupedNotification()) {
                            NotificationHelper.showNotification(DownloadService.this,
                                    buildNotification(paused, playbackUrl,
                                            subtitleText, downloadProgress),
                                    playbackUrl, subtitleText, false, paused.get(), taskInfos,
                                    downloadProgress.get());
                        } else {
                            // isp reflects the status at entry (111), not the 106 just set.
                            if (isp)
                                NotificationHelper.showErrorNotification(DownloadService.this,
                                        info);
                            else
                                NotificationHelper.showInfoNotification(getApplicationContext(),
                                        info);
                        }
                    }
                    notificationManager.removeNotification(info.ۦۛ۠());
                    if (yes)
                        reportError(info);
                }
            } else if (!DownloadManager.getInstance().isDownloadActive(info.ۦۛ۠())) {
                workerTasks.remove(info.ۦۛ۠());
                info.ۦۨۜ(106);
                taskInfos.put(info.ۦۛ۠(), info);
                AtomicBoolean paused = new AtomicBoolean(false);
                StringBuilder playbackUrl = new StringBuilder();
                StringBuilder subtitleText = new StringBuilder();
                AtomicInteger downloadProgress = new AtomicInteger(0);
                if (inForeground.get()) {

                    if (!AppUtils.getSettings(getApplicationContext(), false)
                            .isNotificationDisabled()) {
                        NotificationHelper.showNotification(DownloadService.this,
                                buildNotification(paused, playbackUrl,
                                        subtitleText, downloadProgress),
                                playbackUrl, subtitleText, true, paused.get(), taskInfos,
                                downloadProgress.get());
                    }
                } else {
                    if (AppUtils.getInstance(getApplicationContext()).isGroupedNotification()) {
                        NotificationHelper.showNotification(DownloadService.this,
                                buildNotification(paused, playbackUrl,
                                        subtitleText, downloadProgress),
                                playbackUrl, subtitleText, false, paused.get(), taskInfos,
                                downloadProgress.get());
                    } else {
                        if (isp)
                            NotificationHelper.showErrorNotification(DownloadService.this,
                                    info);
                        else
                            NotificationHelper.showInfoNotification(getApplicationContext(),
                                    info);
                    }
                }
                notificationManager.removeNotification(info.ۦۛ۠());
                if (yes)
                    reportError(info);
            } else {
                // A still-active download is marked 112 and cancelled through the manager. Its
                // worker stays in workerTasks.
                if (workerTasks.containsKey(info.ۦۛ۠())) {
                    ((TorrentEventListener) workerTasks.get(info.ۦۛ۠()))
                            .getInfo()
                            .ۦۨۜ(112);
                }
                info.ۦۨۜ(112);
                if (yes)
                    reportError(info);
                DownloadManager.getInstance().cancelDownload(info.ۦۛ۠());
            }
        }
        // Runs after every branch, including the queued one.
        scheduleUpdate();
    }

    /**
     * Vibration (200 ms) depends only on the vibrate setting. The error is shown unless status is
     * true and silent mode is on.
     */
    public final void handleError(boolean status, Throwable throwable) {
        if (AppUtils.getInstance(getApplicationContext())
                .isVibrateOnError(true)) {
            AppUtils.vibrate(getApplicationContext(),
                    200L);
        }
        if (!status || !AppUtils.getInstance(getApplicationContext())
                .isSilentErrorMode()) {
            AppUtils.showError(getApplicationContext(),
                    throwable);
        }
    }

    /**
     * The service stops only when there are no workers and nothing is queued. Any exception is
     * ignored, so this never throws.
     */
    public final void stopIfIdle() {
        try {
            if (workerTasks.size() == 0 && taskQueue.size() == 0)
                stopSelfIfIdle();
        } catch (Exception ignored) {
        }
    }

    public final void clearNotificationsOnError() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    public final void clearNotificationsOnCancel() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    public final void onTaskFinished() {
        try {
            // The decrement happens before the idle check, even when the service does not stop.
            activeCount.decrementAndGet();
            if (workerTasks.size() == 0 && taskQueue.size() == 0)
                stopSelfIfIdle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void clearNotificationsOnStart() {
        NotificationHelper.clearAll(getApplicationContext());
    }

    public final void releaseDispatcher() {
        try {
            // The null argument is passed as is, and any failure is ignored.
            eventDispatcher.dispatch(this, null);
        } catch (Throwable ignored) {
        }
    }
}
