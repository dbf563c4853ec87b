package idm.internet.download.manager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CombinedNotificationManager;
import app.core.DataSession;
import app.core.DownloadError;
import app.core.DownloadManager;
import app.core.Logger3;
import app.core.SmartFile;
import app.core.TaskQueue;
import app.core.TorrentDownloader;
import app.core.TorrentEngine;
import core.TorrentEngineListener;
import app.core.TorrentEventListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Foreground-free download host: receives torrent engine events and service callbacks, and holds
 * the shared counters and flags as atomics or concurrent maps so callback threads can touch them
 * without locking.
 */
public class DownloadService extends Service implements TorrentEngineListener, ServiceCallbacks.CallbackListener {

    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();
    public final ConcurrentHashMap pendingTorrents = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();

    public volatile DataSession dataSession;
    public CombinedNotificationManager notificationManager;
    public Timer timer;

    public final AtomicBoolean isStarted = new AtomicBoolean(false);
    public final AtomicBoolean isStopping = new AtomicBoolean(false);
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    public final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
    public final AtomicBoolean isWifiOnly = new AtomicBoolean(false);
    public final AtomicLong downloadedBytes = new AtomicLong(0L);
    public final AtomicLong lastUpdateTime = new AtomicLong(0L);
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicInteger failedCount = new AtomicInteger(0);
    public TorrentEngine torrentEngine;

    public final AtomicLong dataUsage = new AtomicLong(0L);
    public final AtomicBoolean isDataLimitExceeded = new AtomicBoolean(false);
    public final AtomicLong sessionBytes = new AtomicLong(0L);

    /**
     * Per-download listener; only completion handling is shown here.
     */
    public class DownloadCallback implements TorrentEventListener {
        public final DownloadInfo downloadInfo;
        public final Context context;

        @Override
        public void onCompleted(long totalBytes, long totalBytesDownloaded, long timeCompleted) {
            // Runs the stop handling before this download is removed from the running set, so
            // completion also passes through the normal stop path.
            onStopped();

            // Removed before the "nothing left" check below, so this download never counts itself
            // as still running.
            getRunningDownloads(DownloadService.this).remove(downloadInfo.ۦۛ۠());
            Logger3.debug("DownloadService", "onCompleted()");

            // Each value is filled only when not already set to a positive number, so figures
            // recorded earlier are never overwritten.
            if (downloadInfo.ۦۖۙ() <= 0L) {
                downloadInfo.ۦۡ۟(totalBytesDownloaded);
            }

            if (timeCompleted > 0L) {
                downloadInfo.ۦۢۥ(timeCompleted);
            }

            if (downloadInfo.ۦۘ۠() <= 0L) {
                downloadInfo.ۦۦۚ(totalBytes);
            }

            downloadInfo.ۦۖۤ();

            // Out-parameters filled by collectCompletedDownloads. Java evaluates arguments left to
            // right, so that call runs before isToastShow.get() and countCompleted.get() are read
            // in the same argument list; reordering the arguments would pass stale values.
            AtomicBoolean isToastShow = new AtomicBoolean(false);
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder torrentSelectedFile = new StringBuilder();
            AtomicInteger countCompleted = new AtomicInteger(0);


            // In batch mode one summary notification is shown; the clipboard toast and finish
            // action are skipped.
            if (getBatchMode(DownloadService.this).get()) {
                boolean isNotificationDisabled = AppUtils.getNotificationSettings(DownloadService.this.getApplicationContext(), false).isNotificationDisabled();
                if (!isNotificationDisabled) {
                    NotificationHelper.showCompletedNotification(DownloadService.this, collectCompletedDownloads(DownloadService.this,
                                    isToastShow, stringBuilder, torrentSelectedFile, countCompleted), stringBuilder,
                            torrentSelectedFile,
                            true, isToastShow.get(),
                            getNotificationData(DownloadService.this), countCompleted.get());
                }
            } else {
                boolean isVibrate = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isVibrate();
                if (isVibrate) {
                    if (AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isSilentMode()) {
                        NotificationHelper.showSilentSummary(DownloadService.this.getApplicationContext());
                    } else {
                        NotificationHelper.showCompletedNotification(DownloadService.this, collectCompletedDownloads(DownloadService.this,
                                        isToastShow, stringBuilder, torrentSelectedFile, countCompleted), stringBuilder,
                                torrentSelectedFile,
                                false, isToastShow.get(),
                                getNotificationData(DownloadService.this), countCompleted.get());
                    }
                } else {
                    // Without vibration, a per-download notification is shown, silent or not per
                    // preference.
                    if (!AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isSilentMode()) {
                        NotificationHelper.showNotification(DownloadService.this, downloadInfo);
                    } else {
                        NotificationHelper.showSilentNotification(DownloadService.this.getApplicationContext(), downloadInfo);
                    }
                }

                // The toast is shown independently of which notification variant was chosen above.
                boolean isCopyLinkToClipboard = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isCopyLinkToClipboard();
                if (isCopyLinkToClipboard) {
                    String message = DownloadService.this.getString(R.string.str_download_completed_and_link_has_been_copied_to_the_clipboard, downloadInfo.ۦۘۗ());
                    AppUtils.showToast(DownloadService.this.getApplicationContext(), message);
                }
            }

            // When the service is set to stop after downloads, the notification is only cancelled once nothing is left
            boolean isStopDownloadService = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isStopDownloadService();
            // Defaults to true, so with the preference off the notification is always cancelled;
            // with it on, both the pending queue and running set must be empty.
            boolean isTaskEmpty = true;
            if (isStopDownloadService) {
                isTaskEmpty = getPendingQueue(DownloadService.this).getCount() == 0;
                if (isTaskEmpty) {
                    isTaskEmpty = getRunningDownloads(DownloadService.this).size() == 0;
                }
            }

            if (isTaskEmpty) {
                getNotificationManager(DownloadService.this).cancel(downloadInfo.ۦۛ۠());
            }

            // Stays -1 in batch mode, where no finish action runs; handleFinishAction receives
            // that value as is.
            int finalTaskSize = -1;
            if (!getBatchMode(DownloadService.this).get()) {
                finalTaskSize = AppUtils.runFinishAction(DownloadService.this.getApplicationContext(), AppUtils.getPrefs(DownloadService.this.getApplicationContext()).getFinishAction());
                AppUtils.runFinishCommand(DownloadService.this.getApplicationContext(), AppUtils.getPrefs(DownloadService.this.getApplicationContext()).getFinishCommand());
            }

            // Media scanning is skipped when ۦ۠ۙ() is true; any failure is swallowed so the
            // remaining completion steps still run.
            try {
                if (!downloadInfo.ۦ۠ۙ()) {
                    NotificationHelper.startServiceCompat(DownloadService.this.getApplicationContext(), new Intent(DownloadService.this.getApplicationContext(), MediaScannerService.class).setAction("idm.internet.download.manager:action_media_scanner").putExtra("path", new SmartFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ()).getPath()));
                }
            } catch (Throwable throwable) {

            }

            // When set, the entry leaves DownloadManager and its fields are rewritten before
            // listeners are told; both branches notify so the UI always refreshes.
            boolean isRemoveFinishedDownload = AppUtils.getPreferenceStore(DownloadService.this.getApplicationContext()).getBoolean("idm_pref_remove_link_download_finish");
            if (isRemoveFinishedDownload) {
                DownloadManager.getInstance().remove(downloadInfo.ۦۛ۠());

                downloadInfo.ۦۧۛ(downloadInfo.ۦۚ۟());
                downloadInfo.ۦۨۜ(107);

                notifyDownloadChanged(downloadInfo);
            } else {
                notifyDownloadChanged(downloadInfo);
            }

            // Completion listeners run before the finish action is handled.
            onDownloadCompleted(DownloadService.this, downloadInfo);
            DownloadService.this.handleFinishAction(finalTaskSize);
        }
    }

    /**
     * Torrent listener that forwards only file selection, battery and data-limit checks; every
     * other event is ignored and isCancelled always reports false.
     */
    public class DownloadCallbackAdapter implements TorrentEventListener {

        public final TorrentDownloader torrentDownloader;

        @Override
        public DownloadInfo getDownloadInfo() {
            // Null when no downloader was supplied.
            return torrentDownloader == null ? null : torrentDownloader.getInfo();
        }

        public DownloadCallbackAdapter(TorrentDownloader torrentDownloader) {
            this.torrentDownloader = torrentDownloader;
        }

        @Override
        public void onCompleted(long totalBytes, long totalBytesDownloaded, long timeCompleted) {

        }

        @Override
        public void onStatusUpdate(long totalBytesDownloaded, long totalBytes, TreeMap peers, int downloadRate, int downloadPercent, int seeds, long numberOfPeers, long ratio) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(int progress, long downloadSpeed, long downloadedBytes, long totalBytes) {

        }

        @Override
        public void onError(DownloadError error) {

        }

        @Override
        public void onWarning(DownloadError warning, int totalConnections, long connectedPeers, int totalSeeds) {

        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFileInfo(String status, String path, int progress) {

        }

        @Override
        public void onMetadata() {

        }

        @Override
        public void onSeeding() {

        }

        @Override
        public void onPieceUpdate(int index, float progress) {

        }

        @Override
        public void onCreateFile(long totalSize, long id) {

        }

        @Override
        public void onConnectTorrent(String name) {

        }

        @Override
        public void onStateChanged(boolean isDownloading, boolean isSeeding, boolean isFinished) {

        }

        @Override
        public void onRatioChanged(float ratio) {

        }

        @Override
        public void onSpeedChanged(float speed) {

        }

        @Override
        public void onUploadSpeed(float uploadSpeed) {

        }

        @Override
        public void onTrackerChanged(String name, String url) {

        }

        @Override
        public void onFilesListed(ArrayList torrentIndexes, boolean isFullList) {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }


        @Override
        public void onDownloadAdded(String torrentName, String torrentNameExt, long createdTime, boolean deleteWhenDone, String savePath, String fileType, int numberOfFiles, String fileName, String folder, int pieceSize, int numberOfPieces, String torrentHash, String torrentPath, DownloadInfo downloadInfo) {

        }

        @Override
        public void onFileSelected(int fileIndex, boolean wanted) {
            // Selection changes are best-effort: a missing downloader or info is skipped and any
            // exception is dropped.
            try {
                if (torrentDownloader != null && torrentDownloader.getInfo() != null) {
                    torrentDownloader.getInfo().ۦۨۙ(fileIndex, false).ۦۡۡ(wanted).ۦۦ۫(wanted).ۦۧۢ(true);
                }
            } catch (Exception ignore) {

            }
        }

        @Override
        public boolean isLowBattery(Context context) {
            return DownloadService.this.isLowBattery(context);
        }

        @Override
        public boolean isDataUsageExceededLimitInCurrentSession() {
            return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
        }
    }

    /**
     * Validates a URI off the main thread, then either queues it or opens the app with it. Nothing
     * happens for an invalid URI.
     */
    public class UriCheckTask extends BackgroundTask2<Void> {
        public boolean isValid = false;
        public final StringBuilder uri;
        public final boolean secure;

        public UriCheckTask(String uri, boolean secure) {
            // Copied into a builder because isValidUri takes the mutable form; the string is
            // rebuilt with toString() when used.
            this.uri = new StringBuilder(uri);
            this.secure = secure;
        }

        @Override
        public Void doInBackground() {
            try {
                isValid = AppUtils.isValidUri(DownloadService.this.getApplicationContext(), uri);
            } catch (Exception ignore) {
                // Any exception during validation counts as invalid.
                isValid = false;
            }
            return null;
        }


        @Override
        public void onPostExecute(Void unused) {
            if (isValid) {
                boolean isAutoDownload = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isAutoDownload();
                if (isAutoDownload) {
                    // Auto-download adds the URI directly, passing the secure flag through.
                    DownloadService.this.addDownload(uri.toString(), "", false, secure, false);
                } else {
                    // The launch intent needs FLAG_ACTIVITY_NEW_TASK because it is started from a
                    // Service rather than an Activity context.
                    startActivitySafely(DownloadService.this,
                            NotificationHelper.getLaunchIntent(DownloadService.this.getApplicationContext())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setData(Uri.parse(uri.toString())).putExtra(
                                            "secure_uri", secure));
                }

            }
        }
    }
}
