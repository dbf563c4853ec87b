package idm.internet.download.manager;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.util.Scheduler;

import app.core.CombinedNotificationManager;
import app.core.TorrentEngine;
import app.core.DownloadListener4;
import app.core.JsonHelper;
import app.core.DownloadTask;
import app.core.DataSession;
import app.core.AppUtils;
import app.core.TorrentDownloader;
import app.core.DownloadManager;
import app.core.TaskQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import me.zhanghai.android.materialprogressbar.R;

public class DownloadService extends Service implements DownloadListener4, TaskEvents.Listener {

    public CombinedNotificationManager notificationManager;
    public Timer scheduleTimer;
    public TorrentEngine torrentEngine;
    public volatile DownloadInfo foregroundInfo;
    public volatile DataSession session;
    public final ConcurrentHashMap tasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap taskObjects = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicBoolean scheduleActive = new AtomicBoolean(false);
    public final AtomicBoolean scheduleAllowed = new AtomicBoolean(false);
    public final AtomicBoolean saving = new AtomicBoolean(false);
    public final AtomicLong lastCheckTime = new AtomicLong(0L);
    public final AtomicBoolean stopAllRequested = new AtomicBoolean(false);
    public final AtomicBoolean startNotified = new AtomicBoolean(false);
    public final AtomicBoolean forceStop = new AtomicBoolean(false);
    public final AtomicLong scheduleEndTime = new AtomicLong(0L);
    public final AtomicBoolean foregroundShown = new AtomicBoolean(false);

    /**
     * Shows the foreground notification. If notifications cannot be shown, it leaves the
     * foreground and clears foregroundShown instead.
     */
    public void updateForegroundNotification() {
        if (!ServiceUtils.canShowNotification(this.getApplicationContext())) {
            this.stopForeground(true);
            this.foregroundShown.set(false);
            return;
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getApplicationContext(), ServiceUtils.getChannelId(this));
        final int sdkVersion = Build.VERSION.SDK_INT;
        notification.setSmallIcon(2131231715);
        notification.setWhen(System.currentTimeMillis());
        if (AppUtils.getSettings(this.getApplicationContext()).isPublicVisibility()) {
            notification.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
        if (!AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled() || AppUtils.getSettings(this.getApplicationContext()).isPrivateMode() || !AppUtils.getSettings(this.getApplicationContext()).isTitleEnabled()) {
            notification.setContentTitle(this.getString(2131952795));
        } else {
            if (this.foregroundInfo != null) {
                if (this.foregroundInfo.ۦ۟ۗ()) {
                    notification.setContentTitle(this.foregroundInfo.ۦۘۗ());
                    if (AppUtils.getSettings(this.getApplicationContext()).isProgressEnabled()) {
                        notification.setProgress(100, this.foregroundInfo.ۦۙۢ(), false);
                    }
                    final CharSequence s = this.foregroundInfo.ۦۙۦ(this);
                    notification.setContentText(s);
                    notification.setStyle(new NotificationCompat.BigTextStyle().bigText(s));
                } else if (this.foregroundInfo.ۦۡۗ()) {
                    notification.setContentTitle(this.foregroundInfo.ۦۘۗ());
                    if (AppUtils.getSettings(this.getApplicationContext()).isProgressEnabled()) {
                        notification.setProgress(100, this.foregroundInfo.ۦۙۢ(), false);
                    }
                    final CharSequence progressText = this.foregroundInfo.ۦۙۦ(this);
                    notification.setContentText(progressText);
                    notification.setStyle(new NotificationCompat.BigTextStyle().bigText(progressText));
                } else if (this.foregroundInfo.ۦۜۢ()) {
                    // The reference is dropped, so later updates show the plain title until a new
                    // info is set.
                    this.foregroundInfo = null;
                    notification.setContentTitle(this.getString(2131952795));
                } else {
                    notification.setContentTitle(TextUtils.concat(this.getString(2131952795), ": ", this.foregroundInfo.ۦۘۗ()));
                }
            } else {
                notification.setContentTitle(this.getString(2131952795));
            }
        }
        // Repeated updates replace the same notification without sounding again.
        notification.setOnlyAlertOnce(true);
        // Request codes 3, 4 and 5 keep the three service actions as separate PendingIntents.
        final NotificationCompat.Action action = new NotificationCompat.Action(2131231433, this.getString(2131952496).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 3, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_exit_service"), AppUtils.getPendingFlags(134217728)));
        final NotificationCompat.Action action2 = new NotificationCompat.Action(2131231437, this.getString(2131953885).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 4, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_start_all"), AppUtils.getPendingFlags(134217728)));
        final NotificationCompat.Action action3 = new NotificationCompat.Action(2131231438, this.getString(2131953907).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 5, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_stop_all_notification"), AppUtils.getPendingFlags(134217728)));
        // The exit and stop-all actions get the "pause" extra. Start-all does not.
        if (action.getExtras() != null) {
            action.getExtras().putBoolean("pause", true);
        }
        if (action3.getExtras() != null) {
            action3.getExtras().putBoolean("pause", true);
        }
        notification.addAction(action);
        notification.addAction(action2);
        notification.addAction(action3);
        final Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        // An action set from the current time makes this intent differ from earlier ones, so each
        // update gets its own content PendingIntent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        notification.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, AppUtils.getPendingFlags(134217728)));
        // setForegroundServiceBehavior is applied only on API 31 and up.
        if (sdkVersion >= 31) {
            notification.setForegroundServiceBehavior(1);
        }
        this.startForeground(1, notification.build());
        // Tracks whether the service is in the foreground now, so other code does not need to
        // query the system.
        this.foregroundShown.set(true);
    }

    /**
     * Starts downloads inside a schedule window, or stops the service when the schedule cannot run
     * and nothing is running or queued.
     */
    public final void applySchedule(final Scheduler scheduler) {
        if (!scheduler.isValid()) {
            if (this.tasks.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
            return;
        }
        final Calendar instance = Calendar.getInstance();
        // minutes since midnight
        final int n = instance.get(11) * 60 + instance.get(12);
        int n2;
        // A negative stop runs the window to midnight. A stop earlier than now wraps to the next
        // day: with now 870 and stop 60, the window is 1440 - 870 + 60 = 630 minutes.
        if (scheduler.getStop() < 0) {
            n2 = 1440 - n;
        } else if (scheduler.getStop() >= n) {
            n2 = scheduler.getStop() - n;
        } else {
            n2 = 1440 - n + scheduler.getStop();
        }
        // A stop equal to now gives 0, so the window must be 1 to 1439 minutes. Otherwise nothing
        // is started, and the service stops only if it is idle.
        if (n2 < 1 || n2 >= 1440) {
            if (this.tasks.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
            return;
        }
        // These flags are set before the Wi-Fi wait below, so the window counts as active from
        // this point.
        this.scheduleAllowed.set(false);
        this.scheduleActive.set(true);
        // n2 is below 1440, so 60000 * n2 is at most 86,340,000 and fits in an int.
        this.scheduleEndTime.set(System.currentTimeMillis() + 60000 * n2);
        if (scheduler.isWifiOn()) {
            final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                ServiceUtils.setWifiEnabled(wifiManager, true);
                try {
                    synchronized (this) {
                        // Waits up to 3333 ms, or less if this object is notified, so the radio
                        // has time to come up before the network check.
                        this.wait(3333L);
                    }
                } catch (Exception ex) {
                }
            }
        }
        ServiceUtils.clearPending(this.getApplicationContext());
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is always created
        // for this window.
        if (this.scheduleTimer == null) {
            this.scheduleTimer = new Timer();
        } else {
            this.scheduleTimer.cancel();
            this.scheduleTimer = new Timer();
        }
        if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) {
            if (!AppUtils.getNotificationSettings(this.getApplicationContext(), false).isNotificationDisabled()) {
                this.startNotified.set(true);
                ServiceUtils.showStatusNotification(this, this.getString(R.string.started), this.getString(R.string.started), "", true, true, this.taskObjects, 0, false);
            }
            // checked every 5 seconds, 12 times a minute, until the window ends
            final AtomicInteger atomicInt = new AtomicInteger(n2 * 12 - 1);
            this.scheduleTimer.schedule(new TimerTask() {
                // Any exception is caught inside run, because an uncaught one would end the Timer
                // thread and stop the polling.
                @Override
                public void run() {
                    try {
                        if (atomicInt.decrementAndGet() >= 0) {
                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                // The window is marked inactive and the timer cancelled before
                                // starting, so later ticks cannot start the same tasks again.
                                DownloadService.this.scheduleActive.set(false);
                                try {
                                    DownloadService.this.scheduleTimer.cancel();
                                } catch (Exception ex) {
                                }
                                DownloadService.this.startDownloads(ServiceUtils.getActiveTasks(getApplicationContext(), -1), null, true);
                                if (DownloadService.this.tasks.size() == 0 && DownloadService.this.taskQueue.size() == 0) {
                                    DownloadService.this.stopIfIdle();
                                }
                            }
                        } else {
                            DownloadService.this.scheduleActive.set(false);
                            try {
                                DownloadService.this.scheduleTimer.cancel();
                            } catch (Exception ex2) {
                            }
                            if (DownloadService.this.tasks.size() == 0 && DownloadService.this.taskQueue.size() == 0) {
                                DownloadService.this.stopIfIdle();
                            }
                        }
                    } catch (Exception ex3) {
                    }
                }
            }, 0L, 5000L);
        } else {
            // The network is already up, so downloads start at once with no polling.
            this.startDownloads(ServiceUtils.getActiveTasks(this.getApplicationContext(), -1), null, true);
            if (this.tasks.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
        }
    }

    /**
     * Broadcast failures are swallowed, so a failed send never reaches the caller.
     */
    public final void sendFinishedBroadcast(final DownloadInfo info) {
        try {
            final Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_finished_minimal");
            intent.putExtra("extra_download_info", info.ۦۖ۬(true));
            this.sendBroadcast(intent);
        } catch (Throwable t) {
        }
    }

    public final void updateNotification(final boolean wait) {
        this.updateNotification(wait, true);
    }

    public final void sendMultiBroadcast(final ArrayList list) {
        try {
            final Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_broad_cast_multi");
            intent.putParcelableArrayListExtra("extra_download_info_list", list);
            this.sendBroadcast(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Does nothing when there is no engine or the map is null or empty.
     */
    public final void updateTorrentStates(final HashMap hashMap) {
        if (this.torrentEngine != null && hashMap != null && hashMap.size() > 0) {
            this.torrentEngine.updateStates(hashMap);
        }
    }

    /**
     * Stops every running and queued task and shows one summary notification. stopSchedule also
     * ends any schedule window first.
     */
    public final void cancelAll(final boolean stopSchedule) {
        if (stopSchedule) {
            // b is false here, so scheduleStop does not call back into cancelAll.
            this.scheduleStop(false, true);
        }
        this.stopAllRequested.set(true);
        final List stoppedIds = new ArrayList<>();
        // This list holds the queued infos and then every running task's info. The loop further
        // down stops each of them.
        final List infos = this.taskQueue.getInfoList();
        for (DownloadTask task : (Collection<DownloadTask>) this.tasks.values()) {
            infos.add(task.getInfo());
        }
        // Codes are written on the objects in taskObjects before the summary is built, so the
        // summary reflects them.
        try {
            final Iterator iterator = this.taskQueue.getKeys().iterator();
            while (iterator.hasNext()) {
                final String key = (String) iterator.next();
                if (this.taskObjects.containsKey(key)) {
                    final Object value = this.taskObjects.get(key);
                    DownloadInfo info = null;
                    if (value instanceof DownloadTask) {
                        info = ((DownloadTask) value).getInfo();
                    } else if (value instanceof DownloadInfo) {
                        info = (DownloadInfo) value;
                    } else if (value instanceof TorrentDownloader) {
                        info = ((TorrentDownloader) value).getInfo();
                    }
                    if (info != null) {
                        info.ۦۨۜ(106);
                    }
                }
            }
            for (Iterator keys = this.tasks.keySet().iterator(); keys.hasNext(); ) {
                final String key = (String) keys.next();
                if (this.taskObjects.containsKey(key)) {
                    final Object value = this.taskObjects.get(key);
                    DownloadInfo info;
                    if (value instanceof DownloadTask) {
                        info = ((DownloadTask) value).getInfo();
                    } else if (value instanceof DownloadInfo) {
                        info = (DownloadInfo) value;
                    } else if (value instanceof TorrentDownloader) {
                        info = ((TorrentDownloader) value).getInfo();
                    } else {
                        info = null;
                    }
                    // Read before the status is overwritten below, so the stop notice goes only to
                    // entries that had code 111.
                    final boolean wasActive = info != null && info.ۦۚ۟() == 111;
                    // Non-torrent entries are checked through DownloadManager, and torrent entries
                    // through the engine. With no engine, a torrent entry gets code 106.
                    if (!(value instanceof TorrentTask) && !(value instanceof TorrentDownloader)) {
                        if (!DownloadManager.getInstance().isActive(key)) {
                            if (info != null) {
                                info.ۦۨۜ(106);
                            }
                        } else if (info != null) {
                            info.ۦۨۜ(112);
                        }
                    } else if (info != null) {
                        final TorrentEngine engine = this.torrentEngine;
                        if (engine != null) {
                            if (engine.hasActiveTorrent(info.ۦۘۥ())) {
                                info.ۦۨۜ(112);
                            } else {
                                info.ۦۨۜ(106);
                            }
                        } else {
                            info.ۦۨۜ(106);
                        }
                    }
                    if (wasActive && info != null && info.ۦۡۗ() && !this.scheduleActive.get()
                            && !AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled()) {
                        ServiceUtils.notifyStopped(this, info);
                    }
                }
            }
            // buildNotificationText fills these four holders, and they are read right after as the
            // summary arguments.
            final AtomicBoolean hasFailed = new AtomicBoolean(false);
            final StringBuilder title = new StringBuilder();
            final StringBuilder text = new StringBuilder();
            final AtomicInteger count = new AtomicInteger(0);
            // Inside a schedule window the summary is governed by the notification settings.
            // Outside it, the summary depends on isNotificationsEnabled.
            if (this.scheduleActive.get()) {
                if (!AppUtils.getNotificationSettings(this.getApplicationContext(), false).isNotificationDisabled()) {
                    ServiceUtils.showSummaryNotification(this, this.buildNotificationText(hasFailed, title, text, count), title, text, true, hasFailed.get(), this.taskObjects, count.get());
                }
            } else if (AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled()) {
                ServiceUtils.showSummaryNotification(this, this.buildNotificationText(hasFailed, title, text, count), title, text, false, hasFailed.get(), this.taskObjects, count.get());
            }
            // Cleared only after the summary, because the summary call still receives taskObjects.
            this.taskObjects.clear();
        } catch (Throwable t) {
        }
        for (DownloadInfo info : (List<DownloadInfo>) infos) {
            final boolean running;
            if (this.tasks.containsKey(info.ۦۛ۠())) {
                ((DownloadTask) this.tasks.get(info.ۦۛ۠())).stop();
                running = true;
            } else {
                running = false;
            }
            final boolean queued = this.taskQueue.contains(info.ۦۛ۠());
            // A running task gets its database status written here, one at a time. Every other id
            // is collected and written in one batch after the loop.
            if (running) {
                try {
                    DownloadManager.getInstance().getDatabase().updateStatus(info.ۦۛ۠(), 106);
                } catch (Throwable t) {
                }
            } else {
                stoppedIds.add(info.ۦۛ۠());
            }
            info.ۦۡۜ();
            // A queued entry is only dropped from the queue. No stop call is made for it.
            if (queued) {
                this.taskQueue.remove(info.ۦۛ۠());
                info.ۦۨۜ(106);
                continue;
            }
            // Entries for which ۦۢۛ() is true are stopped through the torrent engine. If
            // stopTorrent reports a stop, the entry is broadcast with 112 and tracked until it
            // finishes. Otherwise it is only dropped from tasks.
            if (info.ۦۢۛ()) {
                final TorrentEngine engine = this.torrentEngine;
                if (engine != null && engine.stopTorrent(info.ۦۛ۠(), info.ۦۘۥ())) {
                    if (this.tasks.containsKey(info.ۦۛ۠())) {
                        this.broadcastInfo(((DownloadTask) this.tasks.get(info.ۦۛ۠())).getInfo().ۦۨۜ(112));
                    } else {
                        this.broadcastInfo(info.ۦۨۜ(112));
                    }
                    this.torrentEngine.trackStopping(info);
                    continue;
                }
                if (this.tasks.containsKey(info.ۦۛ۠())) {
                    this.tasks.remove(info.ۦۛ۠());
                    info.ۦۨۜ(106);
                }
                continue;
            }
            // If DownloadManager no longer reports the id as active, the entry is just removed,
            // with no stop call or broadcast.
            if (!DownloadManager.getInstance().isActive(info.ۦۛ۠())) {
                if (this.tasks.containsKey(info.ۦۛ۠())) {
                    this.tasks.remove(info.ۦۛ۠());
                    info.ۦۨۜ(106);
                }
                continue;
            }
            if (this.tasks.containsKey(info.ۦۛ۠())) {
                this.broadcastInfo(((DownloadTask) this.tasks.get(info.ۦۛ۠())).getInfo().ۦۨۜ(112));
            } else {
                this.broadcastInfo(info.ۦۨۜ(112));
            }
            DownloadManager.getInstance().stopTask(info.ۦۛ۠());
        }
        DownloadManager.getInstance().updateStatuses(stoppedIds, 106);
        stoppedIds.clear();
        this.notificationManager.clearAll();
        this.updateNotification(false);
    }

    public void checkQueue() {
        this.checkQueue(-1);
    }

    /**
     * n > 0 means that when nothing is running or queued, a retry is posted after n ms instead of
     * stopping the service.
     */
    public void checkQueue(final int n) {
        DownloadInfo info = null;
        try {
            if (this.tasks.size() == 0 && this.taskQueue.size() == 0) {
                if (n > 0) {
                    final DownloadService downloadService = this;
                    JsonHelper.getInstance().postDelayed(() -> downloadService.retryQueue(), n);
                } else {
                    this.stopIfIdle();
                }
                return;
            }
            // Takes at most one entry per call, and only while running tasks are below the
            // configured maximum plus reserved slots.
            if (this.taskQueue.size() > 0 && this.tasks.size() < AppUtils.getSettings(this.getApplicationContext()).getMaxConcurrent() + this.getReserveSlots()) {
                final Map.Entry entry = this.taskQueue.pollEntry();
                if (entry != null) {
                    info = (DownloadInfo) entry.getValue();
                }
            }
        } catch (Throwable t) {
        }
        // The entry is started by sending an intent back to this service, not by calling a method
        // directly.
        if (info != null) {
            try {
                final Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
                intent.setAction("idm.internet.download.manager:action_download");
                intent.putExtra("extra_download_info_uuid", info.ۦۛ۠());
                ServiceUtils.dispatchIntent(this.getApplicationContext(), intent);
            } catch (Throwable t2) {
            }
        }
    }

    /**
     * Does nothing unless a window end time is set. b2 ends the window even before its end time,
     * and b also cancels all tasks and stops the service.
     */
    public final void scheduleStop(final boolean b, final boolean b2) {
        if (this.scheduleEndTime.get() <= 0L) {
            return;
        }
        try {
            if (System.currentTimeMillis() >= this.scheduleEndTime.get() || b2) {
                // The schedule state is reset before cancelAll runs, so the cancel sees no active
                // window.
                this.scheduleEndTime.set(0L);
                this.startNotified.set(false);
                this.scheduleAllowed.set(true);
                this.scheduleActive.set(false);
                try {
                    if (this.scheduleTimer != null) {
                        this.scheduleTimer.cancel();
                    }
                } catch (Exception ex) {
                }
                if (b) {
                    this.cancelAll(false);
                    if (this.tasks.size() == 0) {
                        this.stopSelf();
                    } else {
                        // wait up to 60 seconds for running tasks to stop
                        for (int n = 0; n < 2000; ++n) {
                            try {
                                SystemClock.sleep(30L);
                                if (this.forceStop.get()) {
                                    break;
                                }
                                if (this.tasks.size() == 0) {
                                    break;
                                }
                            } catch (Throwable t) {
                            }
                        }
                        if (!this.forceStop.get()) {
                            this.stopSelf();
                        }
                    }
                }
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
    }

    public final void resumeTasks(final int n) {
        this.updateForeground(false);
        this.startTasks(n, DownloadManager.getInstance().queryTasks(this.getApplicationContext()), false, false);
    }
}
