package idm.internet.download.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.CombinedNotificationManager;
import app.core.DataSession;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.JsonHelper;
import app.core.LinkType;
import app.core.LoadException;
import app.core.ResolvedMedia;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import app.core.TorrentDownloader;
import app.core.BackgroundTask2;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import me.zhanghai.android.materialprogressbar.R;

public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {

    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public ArrayList pendingInfos;

    public final AtomicBoolean alertOnFinish = new AtomicBoolean(false);
    public final AtomicBoolean restartRequested = new AtomicBoolean(false);
    public final AtomicBoolean exitRequested = new AtomicBoolean(false);
    public final AtomicBoolean hasPendingWork = new AtomicBoolean(false);

    public final AtomicLong lastUpdateTime = new AtomicLong(0L);
    public final AtomicInteger runningCount = new AtomicInteger(0);
    public final AtomicInteger startingCount = new AtomicInteger(0);
    public final AtomicBoolean isUpdating = new AtomicBoolean(false);
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    public final AtomicBoolean isDestroyed = new AtomicBoolean(false);

    public volatile int notificationId = -1;

    public volatile DataSession activeDownloads;

    public CombinedNotificationManager notificationManager;
    public TorrentEngine torrentEngine;

    public Timer timer;
    public final AtomicBoolean keepTimer = new AtomicBoolean(false);
    public WifiManager.WifiLock wifiLock;

    /**
     * runningCount is raised before any work starts; updateNotifications returns early while it is
     * above 0.
     */
    public void addDownload(final String url, final LinkType linkType, final boolean append, final boolean onShare) {
        runningCount.incrementAndGet();
        // This is read once on the calling thread, so a preference change during resolution does
        // not affect this download.
        final boolean directDownload = AppUtils.getPrefs(getApplicationContext()).isSilentDownload();
        new BackgroundTask2() {
            private Throwable err;
            private int successCount = 0;

            // This bridges the untyped callback to the Void overload below.
            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            @Override
            public Void doInBackground() {
                try {
                    ResolvedMedia media;
                    if (linkType == LinkType.PINTEREST) {
                        media = AppUtils.resolvePinterest(url, null);
                    } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                        media = AppUtils.resolveGoogleImage(url, null);
                    } else {
                        media = AppUtils.resolveGeneric(url, null, true);
                    }
                    // A null result is turned into LoadException so the user sees the
                    // link-type-specific message.
                    if (media == null) throw new LoadException();
                    Set activeUrls = DownloadManager.getInstance().getTaskManager().getActiveUrls();
                    // A URL already active returns with err null and successCount 0, which reports
                    // a count of 0.
                    if (activeUrls != null && activeUrls.contains(media.getUrl())) {
                        return null;
                    }
                    DownloadInfo info = new DownloadInfo(true)
                            .ۦۤۜ(AppUtils.getDownloadFolder(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getFolderType(), 7, false));
                    info.ۦۨ۬(AppUtils.getRequestConfig(getApplicationContext(), false).getUserAgent())
                            .ۦۧۡ(media.getUrl())
                            .ۦۦۢ(AppUtils.getRequestConfig(getApplicationContext(), false).getReferer())
                            .ۦۦۦ(append)
                            .ۦۥۧ(AppUtils.getRequestConfig(getApplicationContext(), false).getCookie())
                            .ۦۧۚ(AppUtils.getRequestConfig(getApplicationContext(), false).getHeader())
                            .ۦۨۙ(AppUtils.getRequestConfig(getApplicationContext(), false).isOverwrite(), true)
                            .ۦۤۖ(getApplicationContext())
                            .ۦۧ۠(media.getName())
                            .ۦۥ۠(media.getMimeType());
                    if (!directDownload) info.ۦۥ۟(media.getMimeType());
                    boolean download = DownloadManager.getInstance().getTaskManager().addTask(info, null);
                    // A rejected task leaves successCount at 0 and is not started.
                    if (!download) info = null;
                    if (info != null) {
                        // In silent mode the task starts at once; otherwise it is only queued.
                        if (directDownload) {
                            DownloadService.startTaskInService(DownloadService.this, info, true);
                        }
                        successCount = 1;
                    }
                } catch (Throwable throwable) {
                    // Every throwable is kept so onPostExecute always reports a result instead of
                    // failing on the worker.
                    err = throwable;
                }
                return null;
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Branch order matters: a LoadException comes first, then success, then any other
                // error with a message, and a zero-count message last.
                if (err instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    // The message is suppressed only for shared links while the notification is
                    // shown.
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        int appName;
                        if (linkType == LinkType.PINTEREST) {
                            appName = 2131953390;
                        } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                            appName = 2131952704;
                        } else {
                            appName = 2131954011;
                        }
                        AppUtils.showMessage(getApplicationContext(), TextUtils.concat(getString(2131953215), ". ", AppUtils.formatString(DownloadService.this, 2131952934, getString(appName), getString(R.string.app_name_browser)), ". ", getString(2131953532)));
                    }
                } else if (successCount > 0) {
                    // This vibrates when nothing is pending or the download was only queued, and
                    // only if waking is enabled.
                    if (((AppUtils.getPrefs(getApplicationContext()).getPendingBytes() <= 0L) || !directDownload) && AppUtils.getPrefs(getApplicationContext()).needsWake(false)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.showToast(getApplicationContext(), getString(directDownload ? 2131953183 : 2131953182, successCount));
                    }
                } else if (err != null && !TextUtils.isEmpty(err.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.showMessage(getApplicationContext(), err.getMessage());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.showMessage(getApplicationContext(), getString(directDownload ? 2131953183 : 2131953182, 0));
                    }
                }
                // The counter decrement and the possible service stop happen 3.5 s later, after
                // the message has been shown.
                JsonHelper.getExecutor().postDelayed(this::finishTask, 3500L);
            }

            public final void finishTask() {
                try {
                    DownloadService.getStartingCount(DownloadService.this).decrementAndGet();
                    // The service stops only when both the map and the active session are empty.
                    // Any exception here is swallowed.
                    if (DownloadService.getDownloadMap(DownloadService.this).size() == 0
                            && DownloadService.getActiveDownloads(DownloadService.this).getCount() == 0) {
                        DownloadService.finishService(DownloadService.this);
                    }
                } catch (Throwable th) {}
            }
        }.execute();
    }

    /**
     * This is synchronized so the scan, the clear and the exit handling are not interleaved. The
     * tile update is sent even when returning early.
     */
    public final synchronized void updateNotifications(boolean appClosed) {
        sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
        // Nothing is finalised while any add, start, update, refresh or torrent work is still in
        // progress.
        if (isDestroyed.get() || runningCount.get() > 0 || startingCount.get() > 0 || isUpdating.get() || isRefreshing.get() || (torrentEngine != null && torrentEngine.isBusy())) {
            return;
        }
        AppUtils.clearCache();
        boolean downloadsEmpty = true;
        // This stays 1 unless some entry is neither terminal nor flagged by ۦۜۛ(). It gates both
        // the finish alert and switching Wi-Fi off.
        int fileIssues = 1;

        if (downloadMap.size() > 0 && !exitRequested.get() && !restartRequested.get()) {
            boolean allEmpty = true;

            for (Object index : downloadMap.values()) {
                // Map values may be TorrentEventListener, DownloadInfo or TorrentDownloader.
                // Anything else, or a null info, is skipped.
                if (index == null) continue;

                DownloadInfo dInfo;
                if (index instanceof TorrentEventListener) {
                    dInfo = ((TorrentEventListener) index).getInfo();
                } else if (index instanceof DownloadInfo) {
                    dInfo = (DownloadInfo) index;
                } else if (index instanceof TorrentDownloader) {
                    dInfo = ((TorrentDownloader) index).getInfo();
                } else {
                    dInfo = null;
                }
                if (dInfo == null) continue;
                boolean terminalState = dInfo.ۦ۟ۗ();
                // These two status values together also count as terminal.
                if (!terminalState && (dInfo.ۦۚ۟() == 107 && dInfo.ۦۙۧ() == 105)) {
                    terminalState = true;
                }

                // The first unfinished, unflagged entry ends the scan.
                if (!terminalState && !dInfo.ۦۜۛ()) {
                    // a download is still running
                    allEmpty = false;
                    fileIssues = 0;
                    break;
                } else if (!terminalState) {
                    allEmpty = false;
                }
            }
            // This is also true when the map is empty or an exit or restart was requested, since
            // the scan is skipped.
            downloadsEmpty = allEmpty;

            // completion sound and vibration once nothing is running any more
            if (fileIssues != 0) {
                if (alertOnFinish.get() && AppUtils.getSoundSettings(getApplicationContext(), false).isSound()) {
                    notificationId = AppUtils.showNotification(getApplicationContext(), AppUtils.getSoundSettings(getApplicationContext(), false).getRingtone());
                } else {
                    notificationId = AppUtils.showNotification(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getNotifySound());
                }
                if (alertOnFinish.get() && AppUtils.getSoundSettings(getApplicationContext(), false).isVibration()) {
                    AppUtils.vibrate(getApplicationContext(), 200L);
                } else {
                    AppUtils.vibrate(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getNotifyDelay());
                }
            }
        }
        updateWifiLock(false);
        updateTimer(false);
        boolean wifiOff = false;
        try {
            if (downloadMap.size() > 0) {
                // The ternary binds first. When "switch_off_wifi_all_downloads_finish_only" is
                // true, the test is downloadsEmpty alone. Otherwise it is
                // "switch_off_wifi_all_downloads_finish" and fileIssues != 0.
                if (AppUtils.getConfig(getApplicationContext()).getBool("switch_off_wifi_all_downloads_finish_only", false) ? downloadsEmpty : AppUtils.getConfig(getApplicationContext()).getBool("switch_off_wifi_all_downloads_finish", false) && fileIssues != 0) {
                    wifiOff = true;
                }
                if (wifiOff) {
                    DownloadUtils.setWifiEnabled((WifiManager) getSystemService(Context.WIFI_SERVICE), false);
                }
            }
        } catch (Throwable th) {}
        // The Wi-Fi lock is kept only when Wi-Fi was just switched off.
        if (!wifiOff) {
            releaseWifiLock();
        }

        // This is captured before downloadMap.clear() below, which would otherwise make it always
        // false.
        boolean hasPending = downloadMap.size() > 0;
        if (hasPending) {
            try {
                // The list is reused between calls; it holds the infos captured before the map is
                // cleared.
                if (pendingInfos == null) {
                    pendingInfos = new ArrayList<>(downloadMap.size());
                } else {
                    pendingInfos.clear();
                }
                for (Object tInfo : downloadMap.values()) {
                    if (tInfo == null) continue;
                    DownloadInfo tInfo2;
                    if (tInfo instanceof TorrentEventListener) {
                        tInfo2 = ((TorrentEventListener) tInfo).getInfo();
                    } else if (tInfo instanceof DownloadInfo) {
                        tInfo2 = (DownloadInfo) tInfo;
                    } else if (tInfo instanceof TorrentDownloader) {
                        tInfo2 = ((TorrentDownloader) tInfo).getInfo();
                    } else {
                        continue;
                    }
                    if (tInfo2 != null) {
                        pendingInfos.add(tInfo2);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // After this point downloadMap is empty, so finishTask's size check passes once the active
        // session count is also 0.
        downloadMap.clear();
        // On exit the service stops at once. Notification and lock cleanup run 500 ms and 1000 ms
        // later on the executor.
        if (exitRequested.get()) {
            DownloadUtils.cancelAll(getApplicationContext());
            JsonHelper.getExecutor().postDelayed(this::cancelNotifications, 500L);
            JsonHelper.getExecutor().postDelayed(this::removeNotifications, 1000L);
            stopSelf();
            JsonHelper.getExecutor().postDelayed(this::cancelTimers, 500L);
            JsonHelper.getExecutor().postDelayed(this::releaseLocks, 1000L);
        } else {
            if (restartRequested.get()) {
                // The flag is reset first so one request causes one restart.
                restartRequested.set(false);
                DownloadUtils.cancelAll(getApplicationContext());
                releaseResources();
                JsonHelper.getExecutor().postDelayed(this::startIdleCheck, 500L);
                JsonHelper.getExecutor().postDelayed(this::checkAfterDelay, 1000L);
            }
            int exitAction = AppUtils.getPrefs(getApplicationContext()).getExitMode();
            int appRunningStatus = 0;
            // Without pending entries, or with an exit mode outside 0 to 5, appRunningStatus stays
            // 0 and the running-state broadcast branch is taken.
            if (hasPending) {
                // modes 2 to 5 ask the UI to close; modes 0, 1, 4 and 5 may stop the service
                switch (exitAction) {
                    case 0:
                    case 1: {
                        appRunningStatus = 1;
                        break;
                    }
                    case 2: {
                        appRunningStatus = 0;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", false));
                        break;
                    }
                    case 3: {
                        appRunningStatus = 0;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", true));
                        break;
                    }
                    case 4: {
                        appRunningStatus = 1;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", false));
                        break;
                    }
                    case 5: {
                        appRunningStatus = 1;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", true));
                        break;
                    }
                }
            }
                if (!AppUtils.getPrefs(getApplicationContext()).isKeepRunning()) {
                    if (appRunningStatus != 0) {
                        // Only a non-zero mode with keep-alive disallowed stops directly. Mode 0
                        // or allowed keep-alive asks the foreground broadcast first.
                        if (exitAction != 0 && !AppUtils.getPrefs(getApplicationContext()).isKeepAliveAllowed()) {
                            hasPendingWork.set(pendingInfos != null && pendingInfos.size() > 0);
                            stopSelf();
                        }
                        else {
                            // The initial result code passed is 0, so if no receiver changes it
                            // the service stops. Any other code keeps it alive, resets
                            // notificationId and releases resources.
                            sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND"), null, new BroadcastReceiver(){

                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    try {
                                        if (getResultCode() == 0) {
                                            DownloadService.getPendingFlag(DownloadService.this)
                                                    .set(DownloadService.getPendingList(DownloadService.this) != null
                                                    && DownloadService.getPendingList(DownloadService.this).size() > 0);
                                            DownloadService.this.stopSelf();
                                        } else {
                                            DownloadService.setNotificationId(DownloadService.this, -1);
                                            DownloadService.this.releaseResources();
                                        }
                                    } catch (Exception ignored) {}
                                }
                            }, null, 0, null, null);
                        }
                    } else {
                        final boolean wasBusy = hasPending;
                        sendOrderedBroadcast(new Intent("idm.internet.download.manager:action_check_app_running_state"), null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    if (getResultCode() == 0) {
                                        DownloadService.getPendingFlag(DownloadService.this)
                                                .set(!wasBusy || DownloadService.getPendingList(DownloadService.this) != null
                                                && DownloadService.getPendingList(DownloadService.this).size() > 0);
                                        DownloadService.this.stopSelf();
                                    } else {
                                        DownloadService.setNotificationId(DownloadService.this, -1);
                                        DownloadService.this.releaseResources();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }, null, 0, null, null);
                    }
                }
                else {
                    try {
                        // The timer survives only while keepTimer is set.
                        if (!keepTimer.get() && timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Throwable ignored) {}
                    notificationId = -1;
                    if (torrentEngine != null) {
                        JsonHelper.getExecutor().post(this::updateTorrentState);
                    }
                	// Resources are released when the app closed or no active tasks remain.
                	if (appClosed || !hasActiveTasks(1)) {
                		releaseResources();
                	}
                }
        }
    }
}
