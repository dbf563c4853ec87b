package idm.internet.download.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadError;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.Logger3;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import app.core.AppUtils;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {

    /**
     * Per-download listener that copies torrent-engine events into its DownloadInfo and refreshes
     * notifications. Most callbacks first check that the download is still in the active-downloads
     * map, keyed by ۦۛ۠(). Once onDownloadPaused removes the entry, later guarded events are
     * dropped.
     */
    public class DownloadCallback implements TorrentEventListener {
        public final Context context;
        public final DownloadInfo downloadInfo;
        public Runnable pendingRunnable;

        @Override
        public void onStart() {
            try {
                // If this lookup throws, the exception is swallowed and the event is still
                // processed. A failed check therefore never blocks a start.
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(downloadInfo.ۦۛ۠()) || downloadInfo.ۦ۠ۥ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // With status 111, onStart returns before the status change and before any
            // notification, so that state is left untouched.
            if (downloadInfo.ۦۚ۟() == 111) {
                return;
            }
            Logger3.debug("DownloadService", "onStart()");
            downloadInfo.ۦۨۜ(101);

            // First start of this download: apply the keep-alive and screen-on preferences
            if (!DownloadService.getForegroundState(DownloadService.this).get() && downloadInfo.ۦۘۤ() <= 0L) {
                AppUtils.setKeepAlive(getApplicationContext(), AppUtils.getInstance(getApplicationContext()).getKeepAlive());
                AppUtils.setScreenOn(getApplicationContext(), AppUtils.getInstance(getApplicationContext()).getScreenOn());
            }

            // These four values are filled by buildNotificationMessage. Java evaluates arguments
            // left to right, so flag.get() and count.get() are read after that call has run.
            // Moving them ahead of the builder call would pass the initial false and 0.
            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            // Three-way choice, repeated in the other callbacks. In the foreground the
            // disabled-notification setting suppresses the summary entirely. Otherwise, if
            // notifications are enabled, the summary is shown with the non-foreground flag, and if
            // not, the default notification is shown.
            if (DownloadService.getForegroundState(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, true, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
                }
            } else if (AppUtils.getInstance(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, false, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
            } else {
                NotificationHelper.showDefaultNotification(DownloadService.this, downloadInfo);
            }

            //PROGRESS --- for UI
            if (AppUtils.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getInstance(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                // The builder writes into htmlMessage and returns the progress. htmlMessage is
                // read only after the call.
                float progress = DownloadService.buildHtmlNotification(DownloadService.this, htmlMessage);
                DownloadService.getNotifier(DownloadService.this).showHtmlProgress(Html.fromHtml(htmlMessage.toString()), progress);
            } else {
                DownloadService.getNotifier(DownloadService.this).showProgress(downloadInfo);
            }
        }

        @Override
        public void onConnected(String fileName, String url, long totalLength, boolean resumable, String compressedFileCount, String encoding, int segmentsNumber, String compressedFileNames, String compressedFileLengths, int duration, int threadCount, String saveName, String description, DownloadInfo downloadInfo) {
            try {
                // This guard checks ۦ۠ۨ(), while onStart's checks ۦ۠ۥ(). The skip conditions
                // differ between the two callbacks.
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۨ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // The reset and status change come before the fields are copied. The stored info is
            // then overwritten with what the connection reported.
            this.downloadInfo.ۦۥۗ(0);
            Logger3.debug("DownloadService", "onConnected()");
            this.downloadInfo.ۦۨۜ(103);

            this.downloadInfo.ۦۡۜ();
            this.downloadInfo.ۦۧۡ(fileName).ۦۢۡ(saveName);
            this.downloadInfo.ۦۢۤ(url);
            this.downloadInfo.ۦۦ۫(resumable);
            this.downloadInfo.ۦۦۚ(totalLength);
            this.downloadInfo.ۦۨ۟(threadCount);
            this.downloadInfo.ۦۢۢ(compressedFileNames);
            this.downloadInfo.ۦۧ۬(segmentsNumber);
            this.downloadInfo.ۦۥۢ(encoding);
            this.downloadInfo.ۦۤۜ(compressedFileCount);
            // The parameter downloadInfo shadows the field. Reads without "this." come from the
            // incoming object and writes go to the stored one. Dropping a "this." here would write
            // into the parameter instead.
            this.downloadInfo.ۦۧۥ(downloadInfo.ۦۛۖ());
            this.downloadInfo.ۦۢۜ(compressedFileLengths);
            this.downloadInfo.ۦۨۙ(duration, false);
            this.downloadInfo.ۦۦ۟(downloadInfo.ۦ۟ۡ()).ۦۦۘ(downloadInfo.ۥۡۧۗ()).ۦۦۥ(downloadInfo.ۦۢۚ()).ۦۦۛ(downloadInfo.ۦۘۡ()).ۦۦۧ(downloadInfo.ۦۚۤ());
            this.downloadInfo.ۦۨۗ(downloadInfo.ۦۛۥ()).ۦۧ۫(downloadInfo.ۦۛ۫()).ۦۦۖ(downloadInfo.ۦۘۘ()).ۦۧۧ(downloadInfo.ۦۛۗ());
            this.downloadInfo.ۦۢ۠(downloadInfo.ۦۜ۟()).ۦۦ۠(downloadInfo.ۦۚۦ()).ۦۤ۠(downloadInfo.ۦۘۨ()).ۦۢۦ(downloadInfo.ۦۖۖ()).ۦۦۙ(downloadInfo.ۦ۟ۤ()).ۦۤۡ(downloadInfo.ۦۘۦ()).ۦۢ۬(downloadInfo.ۦۖ۟());

            // An empty or null description keeps the one already stored.
            if (!TextUtils.isEmpty(description)) {
                this.downloadInfo.ۦۧ۠(description);
            }

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.getForegroundState(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, true, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
                }
            } else if (AppUtils.getInstance(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, false, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
            } else {
                NotificationHelper.showDefaultNotification(DownloadService.this, this.downloadInfo);
            }

            //PROGRESS --- for UI
            if (AppUtils.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getInstance(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float progress = DownloadService.buildHtmlNotification(DownloadService.this, htmlMessage);
                DownloadService.getNotifier(DownloadService.this).showHtmlProgress(Html.fromHtml(htmlMessage.toString()), progress);
            } else {
                DownloadService.getNotifier(DownloadService.this).showProgress(this.downloadInfo);
            }

            // This is persisted only after the stored info is fully updated and notifications are
            // refreshed.
            updateTaskState(this.downloadInfo);
        }

        @Override
        public DownloadInfo getDownloadInfo() {
            return this.downloadInfo;
        }

        /**
         * No active-map guard and no notification here. Progress is applied even after the
         * download was removed, and is shown only when another callback refreshes the display.
         */
        @Override
        public void onProgress(long finished, long totalLength, TreeMap blocks, int currentSpeed, int progress, int maxProgress, long getElapsedTime, long fileSize) {
            // The status is set to 104 on every tick unless ۦ۠ۨ() is true.
            if (!this.downloadInfo.ۦ۠ۨ()) {
                this.downloadInfo.ۦۨۜ(104);
            }

            // Total length is filled only while the stored value is unknown (0 or less) and the
            // reported one is positive. A later, different totalLength never replaces a positive
            // stored value.
            if (this.downloadInfo.ۦۘ۠() <= 0L && totalLength > 0L) {
                this.downloadInfo.ۦۦۚ(totalLength);
            }

            // Remaining bytes come from the reported total, not the stored one. For example,
            // 5,000,000 - 1,200,000 = 3,800,000. If the reported total is 0 or -1, the result is
            // negative once any bytes have finished.
            this.downloadInfo.ۦۤۢ(totalLength - finished);
            this.downloadInfo.ۦۧۙ(blocks);
            this.downloadInfo.ۦۥۜ(finished);
            this.downloadInfo.ۦۨۗ(currentSpeed);
            this.downloadInfo.ۦۧ۫(progress);
            this.downloadInfo.ۦۦۖ(maxProgress);
            this.downloadInfo.ۦۡۢ(getElapsedTime);
            this.downloadInfo.ۦۦۜ(fileSize);
        }

        @Override
        public void onError(DownloadError downloadError) {
            DownloadService.handleError(DownloadService.this, this.downloadInfo, downloadError);
        }

        @Override
        public void onDownloadPaused() {
            // Order matters here. The engine is released and the paused state is persisted, with
            // database failures ignored. Then the entry leaves the active map, so guarded
            // callbacks arriving afterwards return early.
            this.downloadInfo.ۦۥۗ(0);
            releaseEngine();

            try {
                DownloadManager.getInstance().getDatabase().updateState(this.downloadInfo.ۦۛ۠(), 106);
            } catch (Throwable ignored) {
            }

            DownloadService.getActiveDownloads(DownloadService.this).remove(this.downloadInfo.ۦۛ۠());
            Logger3.debug("DownloadService", "onDownloadPaused()");
            this.downloadInfo.ۦۡۜ();
            this.downloadInfo.ۦۨۜ(106);

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.getForegroundState(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, true, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
                }
            } else if (AppUtils.getInstance(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, false, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
            } else {
                NotificationHelper.showDefaultNotification(DownloadService.this, this.downloadInfo);
            }
            // The per-download notification is cancelled after the summary has been refreshed
            // without it.
            DownloadService.getNotifier(DownloadService.this).cancelNotification(this.downloadInfo.ۦۛ۠());
            updateTaskState(this.downloadInfo);
            // This runs last, so the idle check already sees this download removed from the active
            // map.
            DownloadService.this.stopSelfIfIdle();
        }

        @Override
        public void onM3U8MergeAndConversionProgress(int currentState, float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۧ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            Logger3.debug("DownloadService", "onM3U8MergeAndConversionProgress()");
            // Merge progress has its own guard flag, ۦ۠ۧ(), shared with
            // onM3U8MergeAndConversionStart.
            this.downloadInfo.ۦۧۛ(0);
            this.downloadInfo.ۦۨۜ(currentState);
            this.downloadInfo.ۦۧۜ(progress);

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.getForegroundState(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, true, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
                }
            } else if (AppUtils.getInstance(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, false, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
            } else {
                NotificationHelper.showDefaultNotification(DownloadService.this, this.downloadInfo);
            }
            //PROGRESS --- for UI
            if (AppUtils.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getInstance(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float pro = DownloadService.buildHtmlNotification(DownloadService.this, htmlMessage);
                DownloadService.getNotifier(DownloadService.this).showHtmlProgress(Html.fromHtml(htmlMessage.toString()), pro);
            } else {
                DownloadService.getNotifier(DownloadService.this).showProgress(this.downloadInfo);
            }

            updateTaskState(this.downloadInfo);
        }

        @Override
        public void onMoveFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۢ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // Status 158 is used both while moving and when the move finishes. onMoveFileFinish
            // pins the progress at 100.
            this.downloadInfo.ۦۨۜ(158);
            this.downloadInfo.ۦۧۜ(progress);
            DownloadService.handleStatusChange(DownloadService.this, this.downloadInfo, "onMoveFile()");
        }

        @Override
        public void onM3u8ProcessingStarted() {
            Logger3.debug("DownloadService", "onM3u8ProcessingStarted()");
            // This only re-checks whether the service can stop. The download's state and
            // notifications are not touched.
            DownloadService.this.stopSelfIfIdle();
        }

        @Override
        public void onDecompressFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۨ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.downloadInfo.ۦۨۜ(160);
            this.downloadInfo.ۦۧۜ(progress);
            DownloadService.handleStatusChange(DownloadService.this, this.downloadInfo, "onDecompressFile()");
        }

        @Override
        public void onFileInfoUpdated(String fileName, String description, int status) {
            // No active-map guard. The update is persisted even if the download is no longer
            // active.
            this.downloadInfo.ۦۤۜ(fileName);
            this.downloadInfo.ۦۥۢ(description);
            this.downloadInfo.ۦۧ۬(status);
            updateTaskState(this.downloadInfo);
        }

        @Override
        public void onM3U8MergeAndConversionStart(int status, long totalLength, long finished, long totalSegments) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۧ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            Logger3.debug("DownloadService", "onM3U8MergeAndConversionStart()");
            this.downloadInfo.ۦۧۛ(0);
            // A segment total of 0 or less keeps any earlier count.
            if (totalSegments > 0L) {
                this.downloadInfo.ۦۢۥ(totalSegments);
            }
            this.downloadInfo.ۦۨۜ(status);
            this.downloadInfo.ۦۥۜ(finished);
            // Unlike onProgress, this overwrites the stored total length unconditionally,
            // including with 0 or a negative value.
            this.downloadInfo.ۦۦۚ(totalLength);

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.getForegroundState(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, true, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
                }
            } else if (AppUtils.getInstance(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                NotificationHelper.showNotification(service, DownloadService.buildNotificationMessage(service, flag, text, subText, count), text, subText, false, flag.get(), DownloadService.getNotificationId(DownloadService.this), count.get());
            } else {
                NotificationHelper.showDefaultNotification(DownloadService.this, this.downloadInfo);
            }

            //PROGRESS --- for UI
            if (AppUtils.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getInstance(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float pro = DownloadService.buildHtmlNotification(DownloadService.this, htmlMessage);
                DownloadService.getNotifier(DownloadService.this).showHtmlProgress(Html.fromHtml(htmlMessage.toString()), pro);
            } else {
                DownloadService.getNotifier(DownloadService.this).showProgress(this.downloadInfo);
            }

            updateTaskState(this.downloadInfo);
        }

        @Override
        public void onMoveFileFinish(String fileName, String description) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۢ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.downloadInfo.ۦۨۜ(158);
            this.downloadInfo.ۦۧۜ(100.0F);
            this.downloadInfo.ۦۤۜ(fileName);
            this.downloadInfo.ۦۥۢ(description);
            DownloadService.handleStatusChange(DownloadService.this, this.downloadInfo, "onMoveFileFinish()");
        }

        @Override
        public void onDeleteTempFiles(ArrayList tempPaths, boolean batchMode) {
            // File deletion runs in TempFilesDeletionService, outside this service. batchMode is
            // passed as the fast-delete extra.
            Intent intent = new Intent(DownloadService.this.getApplicationContext(), TempFilesDeletionService.class);
            intent.setAction("idm.internet.download.manager:ACTION_DELETE_TEMP_FILES");
            intent.putExtra("extra_file_paths", tempPaths);
            intent.putExtra("extra_fast_file_delete", batchMode);

            NotificationHelper.startDeletionService(DownloadService.this.getApplicationContext(), intent);
        }

        @Override
        public void updateDownloadState(int newStatus, boolean resumable) {
            try {
                // resumable is written through two setters. If any chained call throws, the
                // exception is swallowed, and setters earlier in the chain have already been
                // applied.
                if (downloadInfo != null) {
                    downloadInfo.ۦۨۙ(newStatus, false).ۦۡۡ(resumable).ۦۦ۫(resumable).ۦۧۢ(true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDecryptFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.downloadInfo.ۦۛ۠()) || this.downloadInfo.ۦ۠ۢ()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.downloadInfo.ۦۨۜ(170);
            this.downloadInfo.ۦۧۜ(progress);
            DownloadService.handleStatusChange(DownloadService.this, this.downloadInfo, "onDecryptFile()");
        }

        @Override
        public boolean isDownloadAllowed() {
            // Whether a download may proceed depends only on the auto-resume preference.
            return AppUtils.getInstance(getApplicationContext()).isAutoResume();
        }

        /**
         * The callback holds the DownloadInfo it reports on. All status and progress writes land
         * in this object.
         */
        public DownloadCallback(Context context, DownloadInfo downloadInfo) {
            this.context = context;
            this.downloadInfo = downloadInfo;
        }
    }

    public final ConcurrentHashMap runningTasks = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingTasks = new ConcurrentHashMap();

    public final TaskQueue taskQueue = new TaskQueue();

    public final AtomicBoolean isStarted = new AtomicBoolean(false);
    public final AtomicBoolean isStopping = new AtomicBoolean(false);
    public final AtomicBoolean isWorking = new AtomicBoolean(false);
    public final AtomicBoolean isBusy = new AtomicBoolean(false);
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    public final AtomicLong lastUpdateTime = new AtomicLong(0L);
    public final AtomicLong totalBytes = new AtomicLong(0L);
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicInteger finishedCount = new AtomicInteger(0);
    public final AtomicBoolean isPendingStop = new AtomicBoolean(false);
    public final AtomicBoolean isReady = new AtomicBoolean(false);

    public final Object lock = new Object();

    public TorrentEngine torrentEngine;

    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public Timer timer;

    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

}
