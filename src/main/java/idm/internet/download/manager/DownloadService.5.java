package idm.internet.download.manager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.Html;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.CombinedNotificationManager;
import app.core.DownloadConfig;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.DownloadRequest;
import app.core.JsonHelper;
import app.core.SmartFile;
import app.core.TaskQueue;
import app.core.TorrentDownloader;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Service that starts, queues and stops downloads. Entries in handlers count against the
 * connection limit. The downloads map is what the notification builder receives.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback {

    /**
     * Its size is compared with max connections plus extra slots, so an entry here uses a slot
     * even while paused.
     */
    public final ConcurrentHashMap handlers = new ConcurrentHashMap();
    /**
     * Values are mixed: running task objects, but queued entries store the DownloadInfo itself.
     */
    public final ConcurrentHashMap downloads = new ConcurrentHashMap();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicBoolean silentMode = new AtomicBoolean(false);
    public final IpFilterLoader ipFilterLoader = new IpFilterLoader();
    public final Executor executor = Executors.newCachedThreadPool();
    public final AtomicLong lastTimeMillis = new AtomicLong(0);
    public final AtomicLong totalBytes = new AtomicLong(0);
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public Timer timer;
    public TorrentEngine torrentEngine;
    public CombinedNotificationManager notificationManager;
    public WifiManager.WifiLock wifiLock;

    @Override
    public void onTaskStopped(TorrentDownloader task, boolean startNext) {
        task.getTaskId();
        // The handler is removed before the keep-awake check below, so this task no longer counts
        // as running.
        handlers.remove(task.getInfo().ۦۛ۠());
        task.getInfo().ۦۖۤ();
        DownloadManager.getInstance().getRepository().saveInfo(task.getInfo(), false);
        AtomicBoolean hasErrors = new AtomicBoolean(false);
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();
        AtomicInteger count = new AtomicInteger(0);
        if (silentMode.get()) {
            // Silent mode honours only the notification-disabled setting and ignores the enabled,
            // compact and toast options.
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showDownloadNotification(this, buildNotificationList(hasErrors, title, content, count), title, content, true, hasErrors.get(), downloads, count.get());
            }
        } else {
            if (AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
                // In compact mode the list notification is cancelled rather than rebuilt.
                if (AppUtils.getConfig(getApplicationContext()).isCompact()) {
                    DownloadUtils.cancelNotifications(getApplicationContext());
                } else {
                    DownloadUtils.showDownloadNotification(this, buildNotificationList(hasErrors, title, content, count), title, content, false, hasErrors.get(), downloads, count.get());
                }
            } else if (AppUtils.getConfig(getApplicationContext()).isCompact()) {
                DownloadUtils.showErrorNotification(getApplicationContext(), task.getInfo());
            } else {
                DownloadUtils.showSingleNotification(this, task.getInfo());
            }
            if (AppUtils.getConfig(getApplicationContext()).isToastEnabled()) {
                AppUtils.showToast(getApplicationContext(), getString(R.string.download_failed, new Object[]{task.getInfo().ۦۘۗ()}));
            }
        }
        boolean empty = true;
        boolean finish;
        // While kept awake, the progress notification stays until nothing is queued or running
        if (AppUtils.getConfig(getApplicationContext()).isKeepAwake()) {
            if (taskQueue.size() != 0) {
                empty = false;
            }
            if (empty) {
                if (handlers.size() == 0) {
                    finish = true;
                } else {
                    finish = false;
                }
            } else {
                // A non-empty queue leaves finish false, so the progress notification stays.
                finish = empty;
            }
        } else {
            finish = true;
        }
        if (finish) {
            notificationManager.cancel(task.getTaskId());
        }
        updateInfo(task.getInfo());
        int flags;
        // Flags are -1 when silent or when the next task starts at once. Otherwise they come from
        // the default-flags policy and are passed to handleFinish.
        if (silentMode.get() || startNext) {
            flags = -1;
        } else {
            flags = AppUtils.getFlagsForPolicy(getApplicationContext(), AppUtils.getConfig(getApplicationContext()).getDefaultFlags());
            AppUtils.setLastFlags(getApplicationContext(), AppUtils.getConfig(getApplicationContext()).getLastFlags());
        }
        try {
            // Media scan failures are swallowed so cleanup and notifications still run.
            if (!task.getInfo().ۦ۠ۙ() && !startNext) {
                DownloadUtils.startMediaScanner(getApplicationContext(), new Intent(getApplicationContext(), MediaScannerService.class).setAction("idm.internet.download.manager:action_media_scanner").putExtra("path", new SmartFile(task.getInfo().ۦۗۛ(), task.getInfo().ۦۘۗ()).getAbsolutePath()));
            }
        } catch (Throwable th) {
        }
        // With this preference the record stays with status 107 after its two files, cache and
        // manager task are dropped. Otherwise the info is removed.
        if (AppUtils.getPrefs(getApplicationContext()).getBoolean("idm_pref_remove_link_download_finish")) {
            AppUtils.deleteFile(task.getInfo().ۦۚۙ().ۦۗۙ());
            AppUtils.deleteFile(task.getInfo().ۦۚۙ().ۦۗۖ());
            task.clearCache();
            DownloadManager.getInstance().removeTask(task.getInfo().ۦۛ۠());
            task.getInfo().ۦۧۛ(task.getInfo().ۦۚ۟());
            task.getInfo().ۦۨۜ(107);
            updateInfo(task.getInfo());
        } else {
            removeInfo(task.getInfo());
        }
        onInfoChanged(task.getInfo());
        // Runs last, after the info has been updated or removed.
        handleFinish(flags);
    }

    @Override
    public void onLoaded(boolean z, String str) {
        StringBuilder sb = new StringBuilder();
        // An empty or null path is written as the literal "null".
        sb.append(AppUtils.isEmpty(str) ? "null" : str);
        sb.append(": ");
        sb.append(z);
        TorrentEngine torrentEngine2 = this.torrentEngine;
        // The filter is reapplied to a running engine whatever z is.
        if (torrentEngine2 != null && torrentEngine2.isRunning()) {
            this.torrentEngine.applyFilter(this.ipFilterLoader.getFilter());
        }
        // The path is stored and a reload scheduled only when z is false, str is non-empty and
        // differs from the configured path. An unchanged path therefore triggers no second reload.
        if (!z && !AppUtils.isEmpty(str) && (AppUtils.isEmpty(AppUtils.getConfig(getApplicationContext()).getIpFilterPath()) || !str.equals(AppUtils.getConfig(getApplicationContext()).getIpFilterPath()))) {
            AppUtils.getConfig(getApplicationContext()).setIpFilterPath(str);
            AppUtils.getPrefs(getApplicationContext()).putString("prev_ip_filter_path", str);
            DownloadService service = this;
            // The reload runs on the JsonHelper executor, not on the calling thread.
            JsonHelper.getInstance().execute(() -> service.reloadIpFilter());
        }
    }

    @Override
    public void onAllDone() {
    }

    @Override
    public void onTaskAdded(TorrentDownloader task) {
        task.getTaskId();
        task.getInfo().ۦۡۜ();
        // Existing entries are never replaced, so repeated add events keep the first handler and
        // task.
        if (!handlers.containsKey(task.getInfo().ۦۛ۠())) {
            handlers.put(task.getTaskId(), new DownloadHandler(task));
        }
        if (!downloads.containsKey(task.getInfo().ۦۛ۠())) {
            downloads.put(task.getTaskId(), task);
        }
        AtomicBoolean booleanValue = new AtomicBoolean(false);
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        AtomicInteger value = new AtomicInteger(0);
        if (silentMode.get()) {
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, true, booleanValue.get(), downloads, value.get());
            }
        } else if (AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
            DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, false, booleanValue.get(), downloads, value.get());
        } else {
            DownloadUtils.showSingleNotification(this, task.getInfo());
        }
        // One combined HTML progress notification needs both progress display and keep-awake.
        // Otherwise each task gets its own.
        if (AppUtils.getConfig(getApplicationContext()).shouldShowProgress(getApplicationContext()) && AppUtils.getConfig(getApplicationContext()).isKeepAwake()) {
            StringBuilder sb3 = new StringBuilder();
            float progress = buildHtmlProgress(sb3);
            notificationManager.showProgress(Html.fromHtml(sb3.toString()), progress);
        } else {
            notificationManager.show(task.getInfo());
        }
        updateInfo(task.getInfo());
    }

    /**
     * Wifi and wake locks are taken before any start or queue decision. The timer is stopped and
     * restarted only for torrents.
     */
    public final void startDownload(DownloadInfo info, boolean refresh) {
        stopTimer();
        setWifiLock(true);
        setWakeLock(true);
        setRunning(false);
        info.ۦۦۨ(false);
        if (info.ۦۢۛ()) {
            info.ۦۨۜ(102);
            updateInfo(info);
            startTimer();
        }
        // An existing handler means a resume. The rule limits and the connection cap are not
        // checked again on this path.
        if (handlers.containsKey(info.ۦۛ۠())) {
            if (info.ۦۢۛ()) {
                if (torrentEngine != null) {
                    torrentEngine.addTorrent(info);
                }
            } else if (!DownloadManager.getInstance().hasTask(info.ۦۛ۠())) {
                try {
                    DownloadManager.getInstance().startTask(this, new DownloadRequest.Builder().setInfo(info).build(), info.ۦۛ۠(), (TorrentEventListener) handlers.get(info.ۦۛ۠()), false);
                } catch (Exception e) {
                }
            }
            updateInfo(((TorrentEventListener) handlers.get(info.ۦۛ۠())).getInfo());
            return;
        }
        int i = 0;
        boolean z = false;
        // Queue instead of starting when a matching filter rule's limit is already reached
        if (AppUtils.getRules().size() > 0) {
            String normalize = AppUtils.normalize(info.ۦۛۢ());
            String normalize2 = AppUtils.normalize(info.ۦۙ۠());
            String normalize3 = AppUtils.normalize(info.ۦۙۚ());
            List arrayList = new ArrayList<>();
            if (!AppUtils.isEmpty(normalize)) {
                // The first key's rule sets the limit even when it is inactive. The second and
                // third keys count only when active.
                DownloadConfig findFilterRule = AppUtils.findFilterRule(normalize);
                if (findFilterRule != null) {
                    if (findFilterRule.hasLimit()) {
                        i = findFilterRule.getLimit();
                    }
                    addFilterEntries(arrayList, findFilterRule.getValue(), findFilterRule.hasLimit(), findFilterRule.isActive());
                }
            }
            if (!AppUtils.isEmpty(normalize2)) {
                DownloadConfig findFilterRule2 = AppUtils.findFilterRule(normalize2);
                if (findFilterRule2 != null && findFilterRule2.isActive()) {
                    addFilterEntries(arrayList, findFilterRule2.getValue(), findFilterRule2.hasLimit(), true);
                    if (findFilterRule2.getLimit() > 0) {
                        // The smallest positive limit wins. With limits 5 and then 3, i becomes 3;
                        // a later limit of 0 leaves it at 3.
                        i = (i <= 0 || findFilterRule2.getLimit() < i) ? findFilterRule2.getLimit() : i;
                    }
                }
            }
            // The third key is skipped when it matches the second, so the same rule is not added
            // twice.
            if (!AppUtils.isEmpty(normalize3) && !AppUtils.isSameKey(normalize3, normalize2)) {
                DownloadConfig findFilterRule3 = AppUtils.findFilterRule(normalize3);
                if (findFilterRule3 != null && findFilterRule3.isActive()) {
                    addFilterEntries(arrayList, findFilterRule3.getValue(), findFilterRule3.hasLimit(), true);
                    if (findFilterRule3.getLimit() > 0) {
                        i = (i <= 0 || findFilterRule3.getLimit() < i) ? findFilterRule3.getLimit() : i;
                    }
                }
            }
            // Queue when the entries gathered from matching rules reach the limit. With a limit of
            // 3 and 3 entries, the download waits.
            if (i > 0 && arrayList.size() >= i) {
                z = true;
            }
        }
        // The cap is max connections plus extra slots. With 3 and 1, a fourth handler may start
        // and a fifth is queued.
        if (!z && handlers.size() < AppUtils.getConfig(getApplicationContext()).getMaxConnections() + getExtraSlots()) {
            if (info.ۦۢۛ()) {
                // Without an engine a torrent is neither started nor queued; the method just
                // returns.
                if (this.torrentEngine != null) {
                    TorrentDownloader torrentDownloader = new TorrentDownloader(getApplicationContext(), this.torrentEngine, info);
                    if (!handlers.containsKey(info.ۦۛ۠())) {
                        handlers.put(info.ۦۛ۠(), new DownloadHandler(torrentDownloader));
                    }
                    downloads.put(info.ۦۛ۠(), torrentDownloader);
                    this.torrentEngine.addTorrent(info);
                }
                return;
            }
            DownloadTask downloadTask = new DownloadTask(info, getApplicationContext());
            if (!handlers.containsKey(info.ۦۛ۠())) {
                handlers.put(info.ۦۛ۠(), downloadTask);
            }
            downloads.put(info.ۦۛ۠(), downloadTask);
            DownloadRequest request = new DownloadRequest.Builder().setInfo(info).build();
            try {
                DownloadManager.getInstance().startTask(this, request, info.ۦۛ۠(), downloadTask, false);
            } catch (Exception e2) {
                // A start failure becomes status 130 with the exception message rather than
                // propagating.
                updateInfo(info.ۦۨۜ(130).ۦۥۛ(e2.getMessage()));
            }
        } else {
            taskQueue.add(info.ۦۛ۠(), info);
            // Any existing handler is stopped and removed so the queued item stops using a slot.
            if (handlers.containsKey(info.ۦۛ۠())) {
                ((TorrentEventListener) handlers.get(info.ۦۛ۠())).stop();
                handlers.remove(info.ۦۛ۠());
            }
            info.ۦۨۜ(116);
            downloads.put(info.ۦۛ۠(), info);
            if (refresh) {
                updateInfo(info);
            }
            AtomicBoolean booleanValue = new AtomicBoolean(false);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            AtomicInteger value = new AtomicInteger(0);
            if (silentMode.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, true, booleanValue.get(), downloads, value.get());
                }
            } else if (AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, false, booleanValue.get(), downloads, value.get());
            }
        }
    }

    /**
     * Four cases: queued; torrent not held by the engine; plain download without a manager task;
     * active task, which is paused with status 113 rather than removed.
     */
    public final void stopDownload(DownloadInfo info, boolean cancel, boolean stop, boolean refresh) {
        boolean empty = true;
        if (handlers.containsKey(info.ۦۛ۠())) {
            ((TorrentEventListener) handlers.get(info.ۦۛ۠())).stop();
            ((TorrentEventListener) handlers.get(info.ۦۛ۠())).getInfo().ۦۤۗ(true);
        }
        boolean contains = taskQueue.contains(info.ۦۛ۠());
        // Looked up before ۦۡۜ() is applied to info, so the stored record is compared with the
        // caller's values.
        DownloadInfo findInfo = DownloadManager.getInstance().getRepository().findInfo(info.ۦۘۥ(), info.ۦۛ۠());
        info.ۦۡۜ();
        if (contains) {
            taskQueue.dequeue(info.ۦۛ۠());
            try {
                // Files are deleted only with no stored record, or when the stored record differs
                // in both ۦۗۛ() and ۦۘۗ().
                if (findInfo == null) {
                    AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                } else if (!findInfo.ۦۗۛ().equals(info.ۦۗۛ()) && !findInfo.ۦۘۗ().equals(info.ۦۘۗ())) {
                    AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                }
            } catch (Exception e) {
            }
            DownloadManager.getInstance().removeTask(info.ۦۛ۠());
            info.ۦۨۜ(107);
            if (refresh) {
                updateInfo(info);
            }
            onInfoChanged(info);
            try {
                // Removal errors are ignored so the notification update still runs.
                downloads.remove(info.ۦۛ۠());
            } catch (Exception e2) {
            }
            AtomicBoolean booleanValue = new AtomicBoolean(false);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            AtomicInteger value = new AtomicInteger(0);
            if (silentMode.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, true, booleanValue.get(), downloads, value.get());
                }
            } else if (AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue, sb, sb2, value), sb, sb2, false, booleanValue.get(), downloads, value.get());
            } else {
                DownloadUtils.showSingleNotification(this, info);
            }
            notificationManager.cancel(info.ۦۛ۠());
        } else if (info.ۦۢۛ()) {
            TorrentEngine torrentEngine2 = this.torrentEngine;
            if (torrentEngine2 == null || !torrentEngine2.hasTorrent(info.ۦۛ۠(), info.ۦۘۥ())) {
                handlers.remove(info.ۦۛ۠());
                try {
                    if (findInfo == null) {
                        AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                    } else if (!findInfo.ۦۗۛ().equals(info.ۦۗۛ()) && !findInfo.ۦۘۗ().equals(info.ۦۘۗ())) {
                        AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                    }
                } catch (Exception e3) {
                }
                DownloadManager.getInstance().removeTask(info.ۦۛ۠());
                info.ۦۨۜ(107);
                notificationManager.cancel(info.ۦۛ۠());
                if (refresh) {
                    updateInfo(info);
                }
                onInfoChanged(info);
                try {
                    if (downloads.containsKey(info.ۦۛ۠())) {
                        downloads.remove(info.ۦۛ۠());
                    } else {
                        // If the key was already gone from downloads, an error notification is
                        // shown instead of the list.
                        empty = false;
                    }
                } catch (Exception e4) {
                    empty = false;
                }
                AtomicBoolean booleanValue2 = new AtomicBoolean(false);
                StringBuilder sb3 = new StringBuilder();
                StringBuilder sb4 = new StringBuilder();
                AtomicInteger value2 = new AtomicInteger(0);
                if (silentMode.get()) {
                    if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue2, sb3, sb4, value2), sb3, sb4, true, booleanValue2.get(), downloads, value2.get());
                    }
                } else if (!empty || !AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
                    DownloadUtils.showErrorNotification(getApplicationContext(), info);
                } else {
                    DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue2, sb3, sb4, value2), sb3, sb4, false, booleanValue2.get(), downloads, value2.get());
                }
            } else {
                // Status 113 is set on both the handler's info and the caller's, so both copies
                // agree. The handler stays registered.
                if (handlers.containsKey(info.ۦۛ۠())) {
                    ((TorrentEventListener) handlers.get(info.ۦۛ۠())).getInfo().ۦۨۜ(113);
                }
                info.ۦۨۜ(113);
                if (refresh) {
                    updateInfo(info);
                }
                this.torrentEngine.pauseTorrent(info, cancel);
            }
        } else if (!DownloadManager.getInstance().hasTask(info.ۦۛ۠())) {
            handlers.remove(info.ۦۛ۠());
            try {
                AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
            } catch (Exception e5) {
            }
            DownloadManager.getInstance().removeTask(info.ۦۛ۠());
            info.ۦۨۜ(107);
            notificationManager.cancel(info.ۦۛ۠());
            if (refresh) {
                updateInfo(info);
            }
            onInfoChanged(info);
            try {
                if (downloads.containsKey(info.ۦۛ۠())) {
                    downloads.remove(info.ۦۛ۠());
                } else {
                    empty = false;
                }
            } catch (Exception e6) {
                empty = false;
            }
            AtomicBoolean booleanValue3 = new AtomicBoolean(false);
            StringBuilder sb5 = new StringBuilder();
            StringBuilder sb6 = new StringBuilder();
            AtomicInteger value3 = new AtomicInteger(0);
            if (silentMode.get()) {
                if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue3, sb5, sb6, value3), sb5, sb6, true, booleanValue3.get(), downloads, value3.get());
                }
            } else if (!empty || !AppUtils.getConfig(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showErrorNotification(getApplicationContext(), info);
            } else {
                DownloadUtils.showDownloadNotification(this, buildNotificationList(booleanValue3, sb5, sb6, value3), sb5, sb6, false, booleanValue3.get(), downloads, value3.get());
            }
        } else {
            if (handlers.containsKey(info.ۦۛ۠())) {
                ((TorrentEventListener) handlers.get(info.ۦۛ۠())).getInfo().ۦۨۜ(113);
            }
            info.ۦۨۜ(113);
            if (refresh) {
                updateInfo(info);
            }
            // The manager performs the cancel; this method only marks the status.
            DownloadManager.getInstance().cancelTask(info.ۦۛ۠(), cancel);
        }
        // The notification refresh is left to the caller through stop, so batch stops can defer
        // it.
        if (stop) {
            updateNotifications();
        }
    }

}
