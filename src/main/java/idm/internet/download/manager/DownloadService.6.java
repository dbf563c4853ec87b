package idm.internet.download.manager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadListener4;
import core.DownloadDispatcher;
import core.TaskRequest;
import core.AppUtils;
import app.core.TaskQueue;
import app.core.TorrentDownloader;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.R;

public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {

    public WifiManager.WifiLock wifiLock;

    public PowerManager.WakeLock wakeLock;

    public Integer batteryStatus;

    public Float batteryLevel;

    public TorrentEngine engine;

    public final ConcurrentHashMap activeTasks = new ConcurrentHashMap<>();

    public final ConcurrentHashMap allTasks = new ConcurrentHashMap<>();

    public volatile DownloadInfo pendingInfo;

    public final TaskQueue queue = new TaskQueue();

    public final AtomicBoolean activeFlag = new AtomicBoolean(false);

    public final AtomicBoolean pendingFlag = new AtomicBoolean(false);

    public final AtomicInteger progress = new AtomicInteger(0);

    public final AtomicBoolean started = new AtomicBoolean(false);

    public final Object lockObject = new Object();

    public final void turnOffWifiIfIdle() {
        // Acts only while activeFlag or pendingFlag is set, and turns Wi-Fi off only when the
        // network status reports isWifiOff(); any failure is ignored.
        if (activeFlag.get() || pendingFlag.get()) {
            try {
                if (AppUtils.getNetworkStatus(getApplicationContext(), false).isWifiOff()) {
                    DownloadUtils.setWifi((WifiManager) getSystemService(WIFI_SERVICE), false);
                }
            } catch (Throwable e) { }
        }
    }

    // Fills the status text and returns the overall progress as a fraction of 1
    public final float calculateProgress(final StringBuilder LONG_STATUS) {
        // The caller's builder is cleared first, so it holds only this call's text and is left
        // empty when there are no tasks.
        StringBuilder status = LONG_STATUS;
        status.setLength(0);
        float progress = 0;
        try {
            if (allTasks.size() > 0) {
                int units = 0, activeCount = 0;
                long activeSpeed_download = 0, activeSpeed_upload = 0, totalBytes = 0, totalDownloadedBytes = 0, totalConnections = 0, totalSegments = 0;
                float totalProgress = 0;

                DownloadInfo di = null;

                boolean isSplit = false;

                for (Object task : allTasks.values()) {
                    di = null;

                    if (task != null){
                        if (task instanceof TorrentEventListener) {
                            di = ((TorrentEventListener)task).getDownloadInfo();
                        }
                        else if (task instanceof DownloadInfo) {
                            di = (DownloadInfo)task;
                        }
                        else if (task instanceof TorrentDownloader) {
                            di = ((TorrentDownloader)task).getInfo();
                        }
                        if (di != null) {
                            if (di.ۥۡۧۗ() && !di.ۦ۟ۗ() && !di.ۦ۟ۨ(true, true)) {
                                totalProgress += di.ۦۙۡ();
                                activeCount++;
                                totalSegments += di.ۦۛۥ();
                                totalConnections += di.ۦۛ۬();
                            }
                            else {
                                // When ۦۘ۠() is not positive, the ۦۘۤ() value stands in as the
                                // total, so such an entry counts as fully done and never lowers
                                // the byte ratio.
                                totalBytes += (di.ۦۘ۠() > 0 ? di.ۦۘ۠() : di.ۦۘۤ());
                                totalDownloadedBytes += di.ۦۘۤ();
                            }
                            units++;
                            if (di.ۦۜۗ()) {
                                if (di.ۦۢۛ() && AppUtils.isSupported()) {
                                    activeSpeed_download += di.ۦۚۙ().getDownloadSpeed();
                                    activeSpeed_upload += di.ۦۚۙ().getUploadSpeed();
                                    isSplit = true;
                                }
                                else activeSpeed_download += di.ۦۚۥ();
                            }
                        }
                    }
                }
                if (activeCount > 0 && totalBytes > 0) {
                    // Both groups get equal weight whatever their size: active fractions summing
                    // to 1.0 over 2 tasks give 50, and 300 of 400 other bytes give 75, so (75 +
                    // 50) / 2 = 62.5, which truncates to 62 and is returned as 0.62.
                    progress = (int) ((((totalDownloadedBytes * 100.0) / totalBytes) + ((totalProgress * 100.0f) / activeCount)) / 2.0);
                }
                else if (activeCount > 0) {
                    progress = (int) ((totalProgress * 100.0f)/ activeCount);
                }
                else if (totalBytes > 0) {
                    progress = (int) ((totalDownloadedBytes * 100.0) / totalBytes);
                }
                if (progress > 100) progress = 100;
                status.append(getString(2131952633)).append(": ").append(units).append(" | ").append(AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments)).append(" | ");
                if (isSplit) status.append(AppUtils.formatSpeed(true, activeSpeed_download, 1)).append("/s<big>↓</big> ").append(AppUtils.formatSpeed(true, activeSpeed_upload, 1)).append("/s<big>↑</big>");
                else status.append(AppUtils.formatBytes(true, activeSpeed_download)).append("/s");

                // The ETA part is appended only when no entry is active and the byte totals are
                // not complete; the empty branch covers the other cases.
                if (activeCount > 0 || (totalBytes > 0 && totalBytes == totalDownloadedBytes)) { }
                else {
                    status.append(" | ");
                    if (activeSpeed_download > 0 && totalBytes > 0) {
                        if (totalBytes > totalDownloadedBytes)
                            status.append(AppUtils.formatEta((double) (totalBytes - totalDownloadedBytes) / activeSpeed_download));
                    }
                    else status.append(getString(R.string.unknown));
                }
            }
        }
        catch (Throwable e) { }
        // Runs even when the map is empty or the loop threw, so the result is always the truncated
        // percentage scaled to 0..1, or 0.
        progress /= 100;
        return progress;
    }

    public final int getNetworkType() {
        int type = 0;
        // A missing active network throws here and leaves 0, the same value as
        // ConnectivityManager.TYPE_MOBILE.
        try { type = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() ; } catch (Throwable e) { }
        return type;
    }

    // Builds the status summary; with detailed status enabled it also fills the long and short status texts
    public final String buildStatusText(final AtomicBoolean UI_STATUS_WAITING, final StringBuilder LONG_STATUS, final StringBuilder SHORT_STATUS, final AtomicInteger atomicProgress) {
        // LONG_STATUS and the progress are reset on every call, but SHORT_STATUS is not; it keeps
        // its text until one of the branches below clears it.
        StringBuilder statusAll = LONG_STATUS;
        String status = "";
        statusAll.setLength(0);
        atomicProgress.set(0);
        boolean status_log = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();

        try {
            if (allTasks.size() > 0) {
                StringBuilder sbActive = new StringBuilder();
                StringBuilder sbWaiting = new StringBuilder();
                StringBuilder sbDefault = new StringBuilder();

                final String NEW_LINE = "\n\n";

                boolean isSplitDownloads = false;
                int activeCount = 0, ready = 0, running = 0, filed = 0, queued = 0, stopped = 0, units = 0;
                long totalDownloadedBytes = 0, totalBytes = 0, activeSpeed_download = 0, activeSpeed_upload = 0, totalConnections = 0, totalSegments = 0;
                float totalProgress = 0;
                int progress = 0;
                int done;
                DownloadInfo di = null;
                for (Object task : allTasks.values()) {
                    di = null;
                    if (task != null){
                        if (task instanceof TorrentEventListener) di = ((TorrentEventListener)task).getDownloadInfo();
                        else if (task instanceof DownloadInfo) di = (DownloadInfo)task;
                        else if (task instanceof TorrentDownloader) di = ((TorrentDownloader)task).getInfo();
                        if (di != null) {
                            // Entries where ۦ۠۬() is true are left out of the totals and of units,
                            // yet still take part in the speed and listing checks below.
                            if (!di.ۦ۠۬()) {
                                if (di.ۥۡۧۗ() && !di.ۦ۟ۗ() && !di.ۦ۟ۨ(true, true)) {
                                    activeCount++;
                                    totalProgress += di.ۦۙۡ();
                                    totalSegments += di.ۦۛۥ();
                                    totalConnections += di.ۦۛ۬();
                                }
                                else {
                                    totalBytes += (di.ۦۘ۠() > 0 ? di.ۦۘ۠() : di.ۦۘۤ());
                                    totalDownloadedBytes += di.ۦۘۤ();
                                }
                                units++;
                            }

                            // This flag is only ever set here, never cleared; the caller must
                            // reset it between calls.
                            if (di.ۦ۠ۖ()) UI_STATUS_WAITING.set(true);

                            if (di.ۦۜۚ()) {
                                if (di.ۦۢۛ() && AppUtils.isSupported()) {
                                    activeSpeed_download += di.ۦۚۙ().getDownloadSpeed();
                                    activeSpeed_upload += di.ۦۚۙ().getUploadSpeed();
                                    isSplitDownloads = true;
                                }
                                else activeSpeed_download += di.ۦۚۥ();
                            }

                            if (status_log) {
                                if (di.ۦ۟۬()) {
                                    ++running;
                                    done = 0;
                                    //display running download at top
                                    if (di.ۦۥۖۗ()) {
                                        sbActive.append(NEW_LINE).append(di.ۦۘۗ()).append("\n").append(di.ۦۙۦ(this));
                                    }
                                    else sbWaiting.append(NEW_LINE).append(di.ۦۘۗ()).append("\n").append(di.ۦۙۦ(this));
                                }
                                else {
                                    done = 1;
                                    if (di.ۦ۟ۗ()) ++ready;
                                    else if (di.ۦۜۛ()) ++stopped;
                                    else if (di.ۦ۠ۚ()) ++filed;
                                    else if (di.ۦ۠۬()) ++queued;
                                    else done = 0;
                                }
                                if (done == 1) sbDefault.append(NEW_LINE).append(di.ۦۘۗ()).append("\n").append(di.ۦۙۦ(this));
                            }
                            else if (di.ۦ۟۬()) {
                                ++running;
                                // Only the first running entry's name is kept, and only while
                                // SHORT_STATUS is still empty.
                                if (SHORT_STATUS.length() == 0) {
                                    if (AppUtils.getPrefs(getApplicationContext()).isShowFileName()) {
                                        SHORT_STATUS.append(di.ۦۘۗ());
                                        pendingInfo = di;
                                    }
                                }
                            }
                            else if (di.ۦ۠ۚ()) filed++;
                        }
                    }
                }
                // With nothing in activeTasks the summed speeds are dropped, so the text shows no
                // speed left over from stopped entries.
                if (activeTasks.size() == 0) {
                    activeSpeed_download = 0;
                    activeSpeed_upload = 0;
                }

                if (totalBytes > 0 && activeCount > 0) progress = (int) ((((totalDownloadedBytes * 100.0) / totalBytes) + ((totalProgress * 100.0f) / activeCount)) / 2);
                else if (activeCount > 0) progress = (int) ((totalProgress * 100.0f)/ activeCount);
                else if (totalBytes > 0) progress = (int) ((totalDownloadedBytes * 100.0) / totalBytes);
                if (progress > 100) progress = 100;
                atomicProgress.set(progress);

                if (status_log) {
                    // The last format argument is the stopped count joined with the formatted
                    // progress text.
                    status = getString(2131952211, String.valueOf(allTasks.size()), String.valueOf(ready),  String.valueOf(running), String.valueOf(filed), String.valueOf(queued), String.valueOf(stopped) + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments));
                    statusAll.append(status);
                    statusAll.append(sbActive);
                    statusAll.append(sbWaiting);
                    statusAll.append(sbDefault);
                    sbActive.setLength(0);
                    sbDefault.setLength(0);
                    sbWaiting.setLength(0);

                    if (running + filed > 0) {
                        SHORT_STATUS.setLength(0);
                        SHORT_STATUS.append(getString(2131952359));
                        SHORT_STATUS.append(" - ");
                        if (isSplitDownloads)
                            SHORT_STATUS.append(Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 1) + "/s<big>↓</big> " + AppUtils.formatSpeed(true, activeSpeed_upload, 1) + "/s<big>↑</big>"));
                        else
                            SHORT_STATUS.append(Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 2)+ "/s"));
                    }
                    else if (SHORT_STATUS.length() == 0) SHORT_STATUS.append(getString(2131952795));
                }
                else {
                    // With more than one running entry a single file name would mislead, so the
                    // short text and pendingInfo are cleared.
                    if (running > 1) {
                        SHORT_STATUS.setLength(0);
                        pendingInfo = null;
                    }

                    // In this mode the summary is returned directly; the final return is reached
                    // only with detailed status on, no tasks, or an exception.
                    if (running > 0 || filed > 0) {
                        if (isSplitDownloads) return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments) + " | " + Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 1) + "/s<big>↓</big> " + AppUtils.formatSpeed(true, activeSpeed_upload, 1) + "/s<big>↑</big>");
                        else return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments) + " | " + AppUtils.formatSpeed(true, activeSpeed_download, 2) + "/s";
                    }
                    else return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments);
                }
            }
        }
        catch (Throwable e) {}
        return status;
    }

    public final void startDownload(final DownloadInfo downloadInfo) {
        // A null info, an id already active or an id still queued is ignored, so one id never gets
        // two tasks.
        if (downloadInfo != null && !activeTasks.containsKey(downloadInfo.ۦۛ۠())) {
            if (queue.contains(downloadInfo.ۦۛ۠())) return;
            prepareStart(false);
            final DownloadTask task = new DownloadTask(downloadInfo, getApplicationContext());
            // The task is placed in both maps before dispatch, and it stays there when the
            // dispatch below throws.
            activeTasks.put(downloadInfo.ۦۛ۠(), task);
            allTasks.put(downloadInfo.ۦۛ۠(), task);

            TaskRequest request = new TaskRequest.Builder().setInfo(downloadInfo).build();
            try {
                DownloadDispatcher.getInstance().download(this, request, downloadInfo.ۦۛ۠(), task);
            }
            catch (Exception e) {
                // A dispatch failure is passed on as an error report carrying the exception
                // message instead of being thrown.
                reportError(downloadInfo.ۦۨۜ(130).ۦۥۛ(e.getMessage()));
            }
        }
    }

    public final void setWakeLock(final boolean active) {
        try {
            if (active) {
                // The lock is taken only when the preference allows it or activeFlag is set;
                // otherwise a request to hold it does nothing.
                if (AppUtils.getPrefs(getApplicationContext()).isWakeLockEnabled() || activeFlag.get()) {
                    // PowerManager wake locks are reference counted by default, so acquiring only
                    // when not held keeps a single release enough to free it.
                    if (wakeLock == null || !wakeLock.isHeld()) {
                        // Created once and reused, so repeated calls do not create new lock
                        // objects.
                        if (wakeLock == null)
                            wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "idm:wakelock");

                        wakeLock.acquire();
                    }
                }
            }
            else if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        }
        catch (Throwable e) {}
    }

    public final void setWifiLock(final boolean active) {
        try {
            if (active) {
                if (AppUtils.getPrefs(getApplicationContext()).isWifiLockEnabled() || activeFlag.get()) {
                    // Same rule as the wake lock: the WifiLock is reference counted by default, so
                    // it is acquired only when not already held.
                    if (wifiLock == null || !wifiLock.isHeld()) {
                        if (wifiLock == null)
                            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "1DM");
                        wifiLock.acquire();
                    }
                }
            }
            else if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        } catch (Throwable e) {}
    }

    public final int countActiveTasks() {
        int count = 0;
        try{
            DownloadInfo di;
            // Every active value is cast to TorrentEventListener; a value of another type throws,
            // and the count gathered so far is returned.
            for (TorrentEventListener task : (Collection<TorrentEventListener>)activeTasks.values()) {
                di = task.getDownloadInfo();
                if (di != null && (di.ۦۚ۟() == 158 || di.ۦۚ۟() == 160 || di.ۦۚ۟() == 170 || di.ۦ۟ۨ(false, false) || di.ۦۢۗ())) count++;
            }
        }
        catch (Throwable e) {}
        return count;
    }

    public void loadBatteryInfo(Context context) {
        // Values are read once and cached; after both fields are set later calls never refresh
        // them.
        if (batteryLevel != null && batteryStatus != null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
            batteryLevel = (float) bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryStatus = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        }
        else {
            // The sticky ACTION_BATTERY_CHANGED intent is read without a receiver; if it is null
            // both fields stay null and the next call tries again.
            Intent batteryStatus = AppUtils.registerStickyReceiver(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to a percentage, for example 45 of a scale of 50 gives 90.0.
                this.batteryLevel = level * 100.0f / scale;
                this.batteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            }
        }
    }

    public final void collectMatching(List target, String host, boolean matchUrl, boolean matchPath) {
        try {
            // An empty host, or both match flags off, adds nothing to the target list.
            if (AppUtils.isEmpty(host) || (!matchUrl && !matchPath)) return;
            for (TorrentEventListener t : (Collection<TorrentEventListener>)activeTasks.values()) {
                DownloadInfo d = t.getDownloadInfo();
                // Entries for which ۦۢۛ() is true are never matched.
                if (d == null || d.ۦۢۛ()) continue;
                if (matchUrl && !AppUtils.isEmpty(d.ۦۛۢ())) {
                    if (AppUtils.extractHost(d.ۦۛۢ()).equals(host)) {
                        // An id is added at most once, and a URL match skips the path checks for
                        // that entry.
                        if (!target.contains(t.getDownloadInfo().ۦۛ۠())) target.add(t.getDownloadInfo().ۦۛ۠());
                        continue;
                    }
                }
                // The ۦۙۚ() and ۦۙ۠() hosts are checked only when matchPath is set.
                if (!matchPath) continue;
                if (!AppUtils.isEmpty(d.ۦۙۚ()) && AppUtils.extractHost(d.ۦۙۚ()).equals(host)) {
                    if (!target.contains(t.getDownloadInfo().ۦۛ۠())) target.add(t.getDownloadInfo().ۦۛ۠());
                    continue;
                }
                if (AppUtils.isEmpty(d.ۦۙ۠()) || !AppUtils.extractHost(d.ۦۙ۠()).equals(host) || target.contains(t.getDownloadInfo().ۦۛ۠())) continue;
                target.add(t.getDownloadInfo().ۦۛ۠());
            }
        }
        catch (Throwable throwable) {}
    }

    public final void startEngine() {
        try {
            // This reads as (live engine) or (not supported): it returns when an unreleased engine
            // exists or AppUtils.isSupported() is false, without taking the lock.
            if (engine != null && !engine.isReleased() || !AppUtils.isSupported()) return;
            synchronized (lockObject) {
                // Checked again under the lock so two callers that both passed the first check do
                // not both initialize the engine.
                if (this.engine != null && !this.engine.isReleased()) return;
                this.engine = TorrentEngine.getInstance();
                this.engine.init(getApplicationContext());
                // The listener is registered after init, and the delayed onTimeout call is
                // scheduled only for a newly created engine.
                this.engine.addListener(this);

                engine.postDelayed(5000, () -> {
                    onTimeout();
                });
            }
        }
        catch (Throwable error) {
            error.printStackTrace();
        }
    }
}
