package idm.internet.download.manager;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.Html;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.swig.ip_filter;

import app.core.AppUtils;
import app.core.CombinedNotificationManager;
import app.core.DownloadError;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.TaskQueue;
import app.core.TorrentDownloader;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Receives download callbacks for torrent tasks and keeps the handler and downloader maps,
 * notifications and task views in step with them. It also serves the IP filter to the download
 * engine.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback {

    /**
     * Both maps are keyed by the task's uuid string. ConcurrentHashMap rejects null keys and
     * values, so putting a task with a null uuid throws NullPointerException.
     */
    public final ConcurrentHashMap<String, DownloadHandler> taskMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, TorrentDownloader> wrapperMap = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();

    public final AtomicBoolean shutdown = new AtomicBoolean(false);
    public final AtomicBoolean restarting = new AtomicBoolean(false);
    public final AtomicBoolean networkChanged = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public final AtomicLong lastUpdateTime = new AtomicLong(0);
    public final AtomicLong lastNotifyTime = new AtomicLong(0);

    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicInteger completedCount = new AtomicInteger(0);

    public final IpFilterLoader ipFilterLoader = new IpFilterLoader();

    public CombinedNotificationManager notificationManager;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    public final void showMessage()
    {
        // Shows a fixed string resource as a toast.
        AppUtils.showToast(getApplicationContext(), getString(2131952872));
    }

    @Override
    public void onTaskDeleted(TorrentDownloader task) {
        task.getUuid();
        DownloadInfo info = task.getDownloadInfo();
        // This entry is removed before the notification refresh and before DownloadManager drops
        // the task.
        taskMap.remove(info.ۦۛ۠());
        info.ۦۡۜ();
        info.ۦۨۜ(107);
        // The deleted task leaves wrapperMap before the combined notification is rebuilt, so the
        // map passed below no longer holds it. A null key makes remove throw NullPointerException,
        // which is swallowed here.
        try { wrapperMap.remove(info.ۦۛ۠()); } catch (Exception e) {}
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        // While shutting down, the combined notification is always used (flag true) unless
        // notifications are disabled. Otherwise the combined-notification preference decides.
        if (shutdown.get()) {
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                // Java evaluates arguments left to right, so buildNotification fills first, total,
                // extra and completion before first.get() and completion.get() are read. Moving
                // those reads ahead of the call would pass their initial values, false and 0.
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                DownloadUtils.cancelNotification(this, info);
            }
        }
        DownloadManager.getInstance().removeTask(info.ۦۛ۠());
        notificationManager.remove(task.getUuid());
        updateTaskView(info);
        notifyTaskListeners(info);
        updateServiceState();
    }

    @Override
    public void onTaskStopped(TorrentDownloader task, boolean deleted) {
        task.getUuid();
        DownloadInfo info = task.getDownloadInfo();
        // Whether the task is tracked is read before the map removal below, so the removal and the
        // feedback check use the same answer.
        boolean shouldDestroy = taskMap.containsKey(info.ۦۛ۠());
        if (!info.ۦ۠ۛ() && shouldDestroy) {
            // Stop sound and vibration are skipped during shutdown.
            if (!shutdown.get()) {
                info.ۦۦۨ(true);
                AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopSound());
                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopVibration());
            }
        }
        // When not deleted, the task is untracked, saved to the database and its notification
        // removed. When deleted, only the summary or the task's notification is refreshed.
        if (!deleted) {
            if (shouldDestroy) {
                taskMap.remove(info.ۦۛ۠());
            }
            DownloadManager.getInstance().getDatabase().saveDownloadInfo(info, false);
            notificationManager.remove(task.getUuid());
            if (AppUtils.getPreferences(getApplicationContext()).isToastEnabled()) {
                AppUtils.showToast(getApplicationContext(), getString(2131952317, info.ۦۘۗ()));
            }
        } 
        else {
            if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
                if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                    StringBuilder extra = new StringBuilder();
                    float speed = appendSummary(extra);
                    notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
                }
                else {
                    notificationManager.update(info);
                }
            }
            else {
                notificationManager.update(info);
            }
        }
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        if (shutdown.get()) {
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                // This runs after the notification removal above when the task was not deleted, so
                // a per-task notification can be posted again.
                DownloadUtils.showNotification(this, info);
            }
        }
        updateTaskView(info);
        updateServiceState();
    }

    /**
     * Task info changed. Cleans up the task handler, updates info and UI.
     */
    @Override
    public void onTaskInfoChanged(DownloadInfo info, boolean end) {
        info.ۦۛ۠();
        // Same flow as onTaskStopped, keyed by the info's own id rather than a downloader. Here
        // end plays the role of deleted.
        boolean shouldDestroy = taskMap.containsKey(info.ۦۛ۠());
        if (!info.ۦ۠ۛ() && shouldDestroy) {
            if (!shutdown.get()) {
                info.ۦۦۨ(true);
                AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopSound());
                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopVibration());
            }
        }
        if (!end) {
            if (shouldDestroy) {
                taskMap.remove(info.ۦۛ۠());
            }
            DownloadManager.getInstance().getDatabase().saveDownloadInfo(info, false);
            notificationManager.remove(info.ۦۛ۠());
            if (AppUtils.getPreferences(getApplicationContext()).isToastEnabled()) {
                AppUtils.showToast(getApplicationContext(), getString(2131952317, info.ۦۘۗ()));
            }
        }
        else {
            if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
                if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                    StringBuilder extra = new StringBuilder();
                    float speed = appendSummary(extra);
                    notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
                }
                else {
                    notificationManager.update(info);
                }
            }
            else {
                notificationManager.update(info);
            }
        }
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        if (shutdown.get()) {
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                DownloadUtils.showNotification(this, info);
            }
        }
        updateTaskView(info);
        updateServiceState();
    }

    @Override
    public void onMoveFileFinish(TorrentDownloader task, String oldDir, String newDir) {
        task.getDownloadInfo().ۦۨۜ(158);
        // A finished move is reported with the same status as an ongoing move (158), with progress
        // forced to 100.
        task.getDownloadInfo().ۦۧۜ(100.0f);
        task.getDownloadInfo().ۦۤۜ(oldDir);
        task.getDownloadInfo().ۦۥۢ(newDir);
        DownloadInfo info = task.getDownloadInfo();
        logTask(info, "onMoveFileFinish()");
    }

    @Override
    public ip_filter getIpFilter() {
        // Returns whatever filter the loader currently holds.
        return ipFilterLoader.getIpFilter();
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onMoveFile(TorrentDownloader task, float progress) {
        task.getDownloadInfo().ۦۨۜ(158);
        // Progress is stored as given, with no clamping.
        task.getDownloadInfo().ۦۧۜ(progress);
        DownloadInfo info = task.getDownloadInfo();
        logTask(info, "onMoveFile()");
    }

    @Override
    public void onTaskRemoved(TorrentDownloader task, boolean error) {
        // Only errors and removals already marked pending are handled. Any other removal call is
        // ignored.
        if (!error && !task.isRemovePending()) {
            return;
        }
        task.getUuid();
        boolean shouldDestroy = taskMap.containsKey(task.getDownloadInfo().ۦۛ۠());
        { // Remove notification
            // The notification is removed even when the task is no longer in taskMap.
            notificationManager.remove(task.getUuid());
        }
        if (shouldDestroy) {
            task.getDownloadInfo().ۦ۫۟();
            // A failed status write is swallowed, so the map removal and notification refresh
            // below still run.
            try {
                DownloadManager.getInstance().getDatabase().updateStatus(task.getDownloadInfo().ۦۛ۠(), task.getDownloadInfo().ۦۚ۟());
            } catch (Throwable e) {}
            taskMap.remove(task.getDownloadInfo().ۦۛ۠());
            task.getDownloadInfo().ۦۡۜ();
            // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
            updateTaskView(task.getDownloadInfo());
        }
        // The service state is refreshed whether or not the task was tracked.
        updateServiceState();
    }

    @Override
    public void onTaskError(TorrentDownloader task, DownloadError error) {
        // Errors go straight to handleError, with no notification refresh here.
        DownloadInfo info = task.getDownloadInfo();
        handleError(info, error);
    }

    @Override
    public void onTaskAdded(TorrentDownloader task) {
        task.getUuid();
        // put replaces any handler already stored under this uuid. onTaskAttached keeps existing
        // entries instead.
        taskMap.put(task.getUuid(), new DownloadHandler(task));
        wrapperMap.put(task.getUuid(), task);
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        // Add feedback plays only for a fresh add: never during shutdown, never for a restored
        // task, and only when ۦۘۤ() is zero or negative.
        if (!shutdown.get() && task.getDownloadInfo().ۦۘۤ() <= 0 && !task.isRestored()) {
            AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getAddSound());
            AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getAddVibration());
        }
        // With summaries allowed and enabled, one summary is shown with the speed returned by
        // appendSummary. Otherwise only this task's notification is updated.
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = appendSummary(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        updateTaskView(task.getDownloadInfo());
    }

    @Override
    public void onTrackerReplaced(TorrentDownloader task) {
        task.getUuid();
        // Pending trackers are cleared before the database write, so the stored record has none
        // pending.
        task.getDownloadInfo().ۦۚۙ().setPendingTrackers(null);
        DownloadManager.getInstance().getDatabase().updateTrackers(task.getDownloadInfo());
        try {
            ArrayList<String> trackerList = task.getDownloadInfo().ۦۚۙ().getTrackers();
            // The action string and both extra keys must match what receivers of this broadcast
            // read.
            Intent intent = new Intent("idm.internet.download.manager:ACTION_TRACKER_REPLACED");
            intent.putExtra("extra_download_info_uuid", task.getUuid());
            intent.putExtra("extra_tracker_list", trackerList);
            sendBroadcast(intent);
            // The list is cleared only after the broadcast is sent. Any failure while reading
            // trackers or sending is swallowed.
            trackerList.clear();
        } catch (Throwable e) {}
    }

    @Override
    public void onTaskResumed(TorrentDownloader task) {
        // Resume feedback is skipped during shutdown. Unlike the other callbacks, this one does
        // not refresh the task view.
        if (!shutdown.get()) {
            AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getResumeSound());
            AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getResumeVibration());
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = appendSummary(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
    }

    @Override
    public void onTaskUpdated(TorrentDownloader task) {
        task.getUuid();
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = appendSummary(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        updateTaskView(task.getDownloadInfo());
    }

    @Override
    public void onTaskAttached(TorrentDownloader task) {
        task.getUuid();
        // Unlike onTaskAdded, existing entries are left in place and only missing ones are added.
        if (!taskMap.containsKey(task.getDownloadInfo().ۦۛ۠())) {
            taskMap.put(task.getUuid(), new DownloadHandler(task));
        }
        if (!wrapperMap.containsKey(task.getDownloadInfo().ۦۛ۠())) {
            wrapperMap.put(task.getUuid(), task);
        }
        // Status 0, 106 or 102 is rewritten to 134 before the notification and task view are
        // refreshed, so they show 134.
        if (AppUtils.isAnyOf(task.getDownloadInfo().ۦۚ۟(), 0, 106, 102)) {
            task.getDownloadInfo().ۦۨۜ(134);
        }
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = appendSummary(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        updateTaskView(task.getDownloadInfo());
    }

    @Override
    public void onTaskStateChanged(TorrentDownloader task) {
        // Each state is reported only once per task; other states are ignored
        if (task.getDownloadInfo().ۦۚ۟() == 133) {
            // Each flag is set before the notification refresh and is never cleared in this class.
            // If the refresh throws, that state is still not reported again for this task.
            if (task.isPausedNotified()) return;
            task.setPausedNotified(true);
        }
        else if (task.getDownloadInfo().ۦۚ۟() == 136) {
            if (task.isStoppedNotified()) return;
            task.setStoppedNotified(true);
        }
        else if (task.getDownloadInfo().ۦۚ۟() == 134) {
            if (task.isSeedingNotified()) return;
            task.setSeedingNotified(true);
        }
        else {
            // Any status other than 133, 136, 134 or 137 returns here, with no notification or
            // view update.
            if (task.getDownloadInfo().ۦۚ۟() != 137 || task.isFinishedNotified()) return;
            task.setFinishedNotified(true);
        }
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showCombinedNotification(this, buildNotification(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        updateTaskView(task.getDownloadInfo());
    }

}
