package idm.internet.download.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.CombinedNotificationManager;
import core.AppUtils;
import app.core.DownloadError;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.DownloadRequest;
import app.core.LinkType;
import app.core.Logger3;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicLong sequence = new AtomicLong(0);
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicBoolean isForeground = new AtomicBoolean(false);
    public final AtomicBoolean isShuttingDown = new AtomicBoolean(false);

    public TorrentEngine torrentEngine;
    public CombinedNotificationManager notificationManager;

    public class DownloadCallback implements TorrentEventListener {
        public final DownloadInfo info;
        public final Context appContext;
        public final Handler handler;
        public Runnable retryRunnable;
        
        @Override
        public void clearCallbacks() {
            try {
                // A null token removes every pending callback and message on this handler,
                // including a scheduled retry.
                handler.removeCallbacksAndMessages(null);
            } catch (Throwable ignore) {}
        }

        public final void broadcastInfo(DownloadInfo info) {
            try {
                Intent broadcast = new Intent();
                broadcast.setAction("idm.internet.download.manager:action_download_broad_cast");
                // Any Throwable from building or sending the broadcast is swallowed, so it never
                // interrupts the callback that triggered it.
                broadcast.putExtra("extra_download_info", info.ۦۖ۬(true));
                appContext.sendBroadcast(broadcast);
            } catch (Throwable ignore) {}
        }

        @Override
        public void onInfoChanged(boolean pausable, boolean resumable, boolean supported) {
            Logger3.debug("DownloadService", "onDownloadInfoFieldsChange()");

            info.ۦۨۤ(pausable).ۦۨۥ(resumable).ۦۨۢ(supported);

            broadcastInfo(info);
        }

        @Override
        public void onCanceled() {
            // Clearing the handler first drops any queued retry. Removing the map entry means a
            // retry already running takes the finish path in handleFailure instead of
            // resubmitting.
            clearCallbacks();
            DownloadService.getDownloadMap(DownloadService.this).remove(info.ۦۛ۠());
            Logger3.debug("DownloadService", "onDownloadCanceled()");
            info.ۦۡۜ();
            // Status 107 is set before the notification and broadcast so both carry it. It also
            // makes later failure handling skip this download.
            info.ۦۨۜ(107);
            try {
                // A failure here is ignored so the cancel still notifies and cleans up the engine.
                DownloadService.getPendingDownloads(DownloadService.this).remove(info.ۦۛ۠());
            } catch (Exception ignore) {}
            AtomicBoolean isPaused = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder url =  new StringBuilder();
            AtomicInteger silent = new AtomicInteger(0);

            // With the background flag set, only the global notification setting is checked.
            // Otherwise the preference decides between the combined notification and a per-item
            // one.
            if (DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    // The holders are filled by buildNotification. Java evaluates arguments left
                    // to right, so isPaused.get() and silent.get() read them after it returns.
                    DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                }
            } else {
                if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                    DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                } else {
                    DownloadUtils.showFinishNotification(getApplicationContext(), info);
                }
            }

            DownloadService.getTorrentEngine(DownloadService.this).remove(info.ۦۛ۠());
            broadcastInfo(info);
            updateTaskQueue(DownloadService.this, info);

            // Runs last, after the entry has left the map, the pending list and the engine.
            stopIfIdle();
        }

        public final void handleFailure(int code, DownloadError error) {
            // A download that has left the map or reports ۦ۠ۦ() is finished here instead of
            // resubmitted. Status 112 goes to onNoSpace and 113 to onCanceled. Status 106 or 107
            // ends with no notification, and onCanceled itself sets 107.
            if (!DownloadService.getDownloadMap(DownloadService.this).containsKey(info.ۦۛ۠()) || info.ۦ۠ۦ()) {
                clearCallbacks();
                info.ۦۡۜ();

                if (info.ۦۚ۟() == 112) {
                    onNoSpace();
                } else if (info.ۦۚ۟() == 113) {
                    onCanceled();
                } else if (info.ۦۚ۟() != 106 && info.ۦۚ۟() != 107) {
                    DownloadService.getDownloadMap(DownloadService.this).remove(info.ۦۛ۠());
                    Logger3.debug("DownloadService", "onFailed()");
                    info.ۦۡۜ();
                    info.ۦۨۜ(code);
                    AtomicBoolean isPaused = new AtomicBoolean(false);
                    StringBuilder text = new StringBuilder();
                    StringBuilder url =  new StringBuilder();
                    AtomicInteger silent = new AtomicInteger(0);

                    if (DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                        if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                            DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                        }
                    } else {
                        if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                            DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                        } else {
                            DownloadUtils.showFailedNotification(DownloadService.this, info);
                        }

                        if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                            AppUtils.showToast(getApplicationContext(), getString(R.string.message_download_failed, info.ۦۘۗ()) + ". " +
                                    error.getMessage());
                        }
                    }

                    DownloadService.getTorrentEngine(DownloadService.this).remove(info.ۦۛ۠());
                    broadcastInfo(info);
                }

                stopIfIdle();
                return;
            }

            // Resubmits with the retrying flag and this same callback, so the handler and
            // retryRunnable carry over to the next attempt. If submission throws, the download is
            // reported as failed.
            try {
                info.ۦۜۨ();
                DownloadManager.getInstance().download(DownloadService.this, new DownloadRequest.Builder().setInfo(info).setRetrying(true).build(), info.ۦۛ۠(), this, true);
            } catch (Exception exception) {
                clearCallbacks();
                info.ۦۡۜ();
                DownloadService.getDownloadMap(DownloadService.this).remove(info.ۦۛ۠());
                Logger3.debug("DownloadService", "onFailed()");
                info.ۦۨۜ(code);
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showFailedNotification(DownloadService.this, info);
                    }

                    if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.message_download_failed, info.ۦۘۗ()) + ". " +
                                error.getMessage());
                    }
                }

                DownloadService.getTorrentEngine(DownloadService.this).remove(info.ۦۛ۠());
                broadcastInfo(info);
            }
        }

        @Override
        public void onError(DownloadError error, int code, long total, int delayMs) {
            boolean nonRetryable = AppUtils.isRetryableCode(code, true);
            if (nonRetryable) {
                info.ۦۧۛ(code);
                info.ۦۨۜ(145);
            }

            // The flag and the wake and Wi-Fi locks are applied only for a tracked, foreground
            // download that does not yet report ۦ۠ۛ().
            if (!info.ۦ۠ۛ() && DownloadService.getDownloadMap(DownloadService.this).containsKey(info.ۦۛ۠()) && !info.ۦ۠ۦ() && !DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                info.ۦۦۨ(true);
                AppUtils.setWakeLockEnabled(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getWakeLockSetting());
                AppUtils.setWifiLockEnabled(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getWifiLockSetting());
            }

            info.ۦۥۛ(error.getMessage());
            // A retry is scheduled only while the download is still in the map, so cancelled or
            // removed entries always fall through to the failure path. Code 127 is retried only
            // while ۦۙۘ() is below 13. Codes 127 and 117 are also retried for MEGA file links.
            if (DownloadService.getDownloadMap(DownloadService.this).containsKey(info.ۦۛ۠()) &&
                    (info.ۦۨۦ(code, AppUtils.getDownloadSettings(getApplicationContext(), false).getRetryLimit()) ||
                            AppUtils.getPrefs(getApplicationContext()).isRetryCode(code) ||
                            (code == 127 && AppUtils.canRetryDownload(info.ۦۛۢ(), info.ۦۙ۠(), info.ۦۙۚ()) && info.ۦۙۘ() < 13) ||
                            ((code == 127 || code == 117) && AppUtils.getLinkType(AppUtils.buildUrl(info.ۦۙ۠(), info.ۦۛۢ())) == LinkType.MEGA_FILE))) {
                Logger3.debug("DownloadService", "onRetry()");
                // The retry code and status 111 are set before the notification and broadcast
                // below so both carry them.
                info.ۦۥۗ(code).ۦۨۜ(111);
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showFailedNotification(DownloadService.this, info);
                    }
                }

                // With resume support and auto-retry on, the engine gets a rebuilt progress
                // summary. Otherwise it gets this info.
                if (AppUtils.getPrefs(getApplicationContext()).isResumeSupported(getApplicationContext()) && AppUtils.getPrefs(getApplicationContext()).isAutoRetry()) {
                    StringBuilder html = new StringBuilder();
                    final float progress = buildProgressHtml(DownloadService.this, html);
                    DownloadService.getTorrentEngine(DownloadService.this).updateProgress(Html.fromHtml(html.toString()), progress);
                } else {
                    DownloadService.getTorrentEngine(DownloadService.this).updateInfo(info);
                }

                broadcastInfo(info);

                // Created once and then reused, so every later retry calls handleFailure with the
                // code and error of the error that first created it, not those of the latest one.
                if (retryRunnable == null) {
                    retryRunnable = () -> handleFailure(code, error);
                }

                int effectiveDelay;
                int globalRetryDelay = AppUtils.getDownloadSettings(getApplicationContext(), false).getRetryDelay();
                // Rate or bandwidth limited by the server: back off by the retry count
                if (error.getCode() == 429 || error.getCode() == 509) {
                    int attempts = info.ۦۙۘ();
                    // The attempt count is clamped to 1..30, so the wait is 10 s per attempt up to
                    // 300 s, but never less than the global retry delay. Attempts 0 gives 10000
                    // ms, 5 gives 50000 ms, and 40 gives 300000 ms.
                    int backoffMultiplier = Math.max(1, Math.min(attempts, 30));
                    int rateLimitDelay = backoffMultiplier * 10000;
                    effectiveDelay = Math.max(rateLimitDelay, globalRetryDelay);
                } else {
                    effectiveDelay = globalRetryDelay;

                    // Codes 128 and 129 wait at least 5000 ms. A global delay of 2000 ms becomes
                    // 5000 ms, while 6000 ms is kept.
                    if (effectiveDelay < 5000 && (code == 128 || code == 129)) {
                        effectiveDelay = 5000;
                    }
                }

                // The caller's delayMs is a floor. For example, a global delay of 3000 ms with
                // delayMs 8000 waits 8000 ms. When the two are equal the value does not change.
                if (effectiveDelay <= delayMs) {
                    effectiveDelay = delayMs;
                }

                if (effectiveDelay > 0) {
                    // Clearing first leaves at most one delayed retry queued on this handler. The
                    // immediate post below does not clear.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(retryRunnable, effectiveDelay);
                } else {
                    handler.post(retryRunnable);
                }
                return;

            }

            // From here the failure is final: no retry is queued and the entry leaves the map
            // before the status checks.
            clearCallbacks();
            DownloadService.getDownloadMap(DownloadService.this).remove(info.ۦۛ۠());
            Logger3.debug("DownloadService", "onFailed()");
            info.ۦۡۜ();

            if (info.ۦۚ۟() == 112) {
                onNoSpace();
            } else if (info.ۦۚ۟() == 113) {
                onCanceled();
            } else if (info.ۦۚ۟() != 106 && info.ۦۚ۟() != 107) {
                // When the check at the top of onError was true, the status was already set to 145
                // and is kept instead of being replaced by the code.
                if (!nonRetryable) {
                    info.ۦۨۜ(code);
                }
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.getBackgroundFlag(DownloadService.this).get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, buildNotification(DownloadService.this, isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showFailedNotification(DownloadService.this, info);
                    }

                    if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.message_download_failed, info.ۦۘۗ()) + ". " +
                                error.getMessage());
                    }
                }

                DownloadService.getTorrentEngine(DownloadService.this).remove(info.ۦۛ۠());
                broadcastInfo(info);
            }

            stopIfIdle();
        }

        DownloadCallback(DownloadInfo info, Context appContext, Handler handler) {
            this.info = info;
            this.appContext = appContext;
            this.handler = handler;
        }
    }
}
