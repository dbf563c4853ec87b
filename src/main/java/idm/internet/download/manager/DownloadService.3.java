package idm.internet.download.manager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import androidx.core.app.NotificationManagerCompat;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.CombinedNotificationManager;
import app.core.TaskQueue;
import app.core.DownloadListener4;
import core.DownloadTask;
import app.core.SmartFile;
import app.core.JsonHelper;
import app.core.DataSession;
import core.AppUtils;
import app.core.LinkType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import me.zhanghai.android.materialprogressbar.R;

public class DownloadService extends Service implements DownloadListener4,
        EventDispatcher.CallbackListener {

    public final ConcurrentHashMap taskMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap taskInfoMap = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean updating = new AtomicBoolean(false);
    public final AtomicBoolean exitRequested = new AtomicBoolean(false);
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final AtomicLong lastUpdateTime = new AtomicLong(0L);
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final AtomicInteger startCount = new AtomicInteger(0);
    public final Executor executor = Executors.newCachedThreadPool();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicLong lastBroadcast = new AtomicLong(0L);
    public final AtomicBoolean foreground = new AtomicBoolean(false);
    public volatile DataSession dataSession;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WifiManager.WifiLock wifiLock;
    public volatile DownloadInfo currentInfo;
    public volatile DataSession activeSession;
    public final AtomicBoolean processing = new AtomicBoolean(false);
    public final AtomicBoolean settingsLoaded = new AtomicBoolean(false);
    public final Object lock = new Object();
    public ArrayList pendingFilePaths;
    public CombinedNotificationManager notificationManager;
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public final ClipboardManager.OnPrimaryClipChangedListener clipListener;
    public Timer timer;
    public PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            mainHandler.removeCallbacksAndMessages(null);
            if (destroyed.get()) {
                return returnStartMode();
            }
            stopRequested.set(false);
            if (Build.VERSION.SDK_INT >= 26 && !foreground.get()) {
                updateForeground(true);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadService.getActiveCount(DownloadService.this).incrementAndGet();
                    DownloadService service = DownloadService.this;
                    service.registerService(service);
                    try {
                        while (!AppUtils.ready.get()) {
                            synchronized (DownloadService.this) {
                                try {
                                    DownloadService.this.wait(20);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        if (!DownloadService.getSettingsLoaded(DownloadService.this).get()) {
                            DownloadService.getSettingsLoaded(DownloadService.this).set(true);
                            try {
                                DownloadService.setConnectionLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getConnectionLimit());
                                DownloadService.setSpeedLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getSpeedLimit());
                                DownloadService.setRetryLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getRetryCount());
                                if (DownloadService.getFileManager(DownloadService.this) != null) {
                                    DownloadService.getFileManager(DownloadService.this).reset(true);
                                }
                                if (DownloadService.getUploadManager(DownloadService.this) != null) {
                                    DownloadService.getUploadManager(DownloadService.this).reset(true);
                                }
                                if (DownloadService.getSegmentManager(DownloadService.this) != null) {
                                    DownloadService.getSegmentManager(DownloadService.this).reset(true);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        if (intent != null) {
                            String action = intent.getAction();
                            if (!AppUtils.isBlank(action)) {
                                try {
                                    if (action.equals("idm.internet.download.manager:ACTION_REMOVE_NON_RUNNING_TORRENTS")) {
                                        try {
                                            DownloadService.restoreHashes(DownloadService.this,
                                                    (HashMap) intent.getSerializableExtra("extra_uuid_hash_pairs"));
                                        } catch (Throwable e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    switch (action) {
                                        case "idm.internet.download.manager:action_delete_file_broad_cast": {
                                            String filePath = intent.getStringExtra("extra_file_path");
                                            if (!AppUtils.isBlank(filePath)) {
                                                synchronized (DownloadService.getPendingFilePaths(DownloadService.this)) {
                                                    DownloadService.getPendingFilePaths(DownloadService.this).add(filePath);
                                                }
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_auto_download": {
                                            ArrayList<String> downloadLinks = intent.getStringArrayListExtra("extra_download_uri");
                                            boolean secureUri = intent.getBooleanExtra("secure_uri", false);
                                            if (downloadLinks.size() == 1) {
                                                String downloadLink = downloadLinks.get(0);
                                                boolean isMagnet = AppUtils.isMagnetLink(downloadLink);
                                                LinkType linkType = AppUtils.getLinkType(downloadLink);
                                                if (linkType == LinkType.MEGA_FOLDER || isMagnet) {
                                                    DownloadService.this.addFile(downloadLink, isMagnet, true);
                                                } else if (AppUtils.isTumblr(downloadLink)) {
                                                    DownloadService.this.addLink(downloadLink, LinkType.TUMBLR, secureUri, true);
                                                } else if (AppUtils.isReddit(downloadLink)) {
                                                    DownloadService.this.addLink(downloadLink, LinkType.REDDIT, secureUri, true);
                                                } else if (AppUtils.isTwitter(downloadLink)) {
                                                    DownloadService.this.addLink(downloadLink, LinkType.TWITTER, secureUri, true);
                                                } else if (AppUtils.isPinterest(downloadLink)) {
                                                    DownloadService.this.addImageLink(downloadLink, LinkType.PINTEREST, secureUri, true);
                                                } else if (AppUtils.isGoogleAppImage(downloadLink)) {
                                                    DownloadService.this.addImageLink(downloadLink, LinkType.GOOGLE_APP_IMAGE, secureUri, true);
                                                } else if (AppUtils.isTikTok(downloadLink)) {
                                                    DownloadService.this.addImageLink(downloadLink, LinkType.TIKTOK, secureUri, true);
                                                } else if (!AppUtils.isOtherLink(downloadLink)) {
                                                    DownloadService.this.addDownloads(downloadLinks, intent.getStringArrayListExtra("extra_title"),
                                                            intent.getStringExtra("extra_cookies"),
                                                            intent.getStringExtra("extra_useragent"),
                                                            intent.getStringExtra("extra_referer"),
                                                            false, intent.getStringExtra("extra_headers"),
                                                            secureUri, true);
                                                }
                                            } else {
                                                ArrayList<String> titles = intent.getStringArrayListExtra("extra_title");
                                                String cookies = intent.getStringExtra("extra_cookies");
                                                String userAgent = intent.getStringExtra("extra_useragent");
                                                String referer = intent.getStringExtra("extra_referer");
                                                String headers = intent.getStringExtra("extra_headers");
                                                DownloadService.this.addDownloads(downloadLinks, titles, cookies, userAgent, referer, false, headers, secureUri, true);
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_main_app_started": {
                                            DownloadService.getMainAppStarted(DownloadService.this).set(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_main_app_stopped": {
                                            DownloadService.getMainAppStarted(DownloadService.this).set(false);
                                            HashMap map = (HashMap) intent.getSerializableExtra("items");
                                            if (map != null) {
                                                AppUtils.getSettings(getApplicationContext()).applySettings(getApplicationContext(), map);
                                            }
                                            DownloadService.getStateHolder(DownloadService.this).setAppTop(false);
                                            try {
                                                synchronized (DownloadService.getPendingFilePaths(DownloadService.this)) {
                                                    for (Object p : DownloadService.getPendingFilePaths(DownloadService.this)) {
                                                        new SmartFile((String) p).delete();
                                                    }
                                                    DownloadService.getPendingFilePaths(DownloadService.this).clear();
                                                }
                                            } catch (Throwable e2) {
                                            }
                                            DownloadService.this.updateNotifications();
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_credentials": {
                                            AppUtils.refreshCredentials(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_website_limit": {
                                            AppUtils.refreshWebsiteLimit(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_domain_part_limit": {
                                            AppUtils.refreshDomainPartLimit(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_torrent_enable_ip_filter": {
                                            String filePath = intent.getStringExtra("extra_file_path");
                                            DownloadService.getIpFilterLoader(DownloadService.this)
                                                    .loadIpFilter(DownloadService.this, AppUtils.openFile(filePath));
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_cancel_notification": {
                                            try {
                                                int notificationId = intent.getIntExtra("id", -1);
                                                if (notificationId > 0) {
                                                    NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(notificationId);
                                                }
                                            } catch (Throwable e2) {
                                            }
                                            DownloadService.this.updateNotifications();
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_stop_all_notification": {
                                            DownloadService.getStopAllFlag(DownloadService.this).set(true);
                                            DownloadService.pauseDownloads(DownloadService.this, true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_cancel_all_notification": {
                                            NotificationHelper.cancelAllNotifications(getApplicationContext());
                                            DownloadService.cancelAll(DownloadService.this, true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_pause_all": {
                                            DownloadService.pauseDownloads(DownloadService.this, true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_resume_all_notification": {
                                            NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(1);
                                            DownloadService.startDownloads(DownloadService.this,
                                                    NotificationHelper.getSortOrder(getApplicationContext(), -1),
                                                    intent.getStringArrayListExtra("ids"), false);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_start_all": {
                                            DownloadService.getListPending(DownloadService.this).set(true);
                                            DownloadService.startDownloads(DownloadService.this, intent.getIntExtra("sort",
                                                            NotificationHelper.getSortOrder(getApplicationContext(), -1)),
                                                    null, false);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_all": {
                                            if (DownloadService.getActiveTasks(DownloadService.this).size() > 0
                                                    || DownloadService.getActiveSession(DownloadService.this).count() > 0) {
                                                DownloadService.pauseDownloads(DownloadService.this, true);
                                            } else {
                                                DownloadService.getListPending(DownloadService.this).set(true);
                                                DownloadService.startDownloads(DownloadService.this, intent.getIntExtra("sort",
                                                                NotificationHelper.getSortOrder(getApplicationContext(), -1)),
                                                        null, false);
                                            }
                                            sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_scheduled": {
                                            if (DownloadService.getActiveTasks(DownloadService.this).size() > 0
                                                    || DownloadService.getActiveSession(DownloadService.this).count() > 0) {
                                                DownloadService.pauseDownloads(DownloadService.this, true);
                                            } else {
                                                DownloadService.getListPending(DownloadService.this).set(true);
                                                DownloadService.startScheduled(DownloadService.this, intent.getIntExtra("sort", -1));
                                            }
                                            sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_smart_download": {
                                            if (intent.hasExtra("extra_data")) {
                                                AppUtils.getSettings(getApplicationContext()).setSmartDownload(intent.getBooleanExtra("extra_data",
                                                        AppUtils.getSettings(getApplicationContext()).isSmartDownloadEnabled()));
                                                DownloadService.this.updateNotifications();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_remove_queue": {
                                            ArrayList<String> uuids = intent.getStringArrayListExtra("extra_download_info_ids");
                                            if (DownloadService.getTorrentManager(DownloadService.this) != null) {
                                                DownloadService.getTorrentManager(DownloadService.this).updateTorrents(uuids);
                                            }
                                            if (uuids != null) {
                                                for (String uuid : uuids) {
                                                    DownloadService.getActiveSession(DownloadService.this).remove(uuid);
                                                }
                                            } else {
                                                DownloadService.getActiveSession(DownloadService.this).clear();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_get_state": {
                                            if (intent.hasExtra("app_top")) {
                                                DownloadService.getStateHolder(DownloadService.this).setAppTop(intent.getBooleanExtra("app_top",
                                                        DownloadService.getStateHolder(DownloadService.this).isAppTop()));
                                            }
                                            DownloadService.sendState(DownloadService.this, true, false);
                                            break;
                                        }
                                        case "run_scheduler": {
                                            try {
                                                AppUtils.runScheduler(getApplicationContext(),
                                                        AppUtils.getScheduleSettings(getApplicationContext(), true),
                                                        MainActivity.class, DownloadService.class, true);
                                                DownloadService.scheduleTasks(DownloadService.this,
                                                        AppUtils.getScheduleSettings(getApplicationContext(), false));
                                            } catch (Exception e2) {
                                                DownloadService.scheduleTasks(DownloadService.this,
                                                        AppUtils.getScheduleSettings(getApplicationContext(), true));
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_overlay_refresh_settings": {
                                            HashMap overlayItems = (HashMap) intent.getSerializableExtra("items");
                                            if (overlayItems != null && overlayItems.size() > 0) {
                                                AppUtils.getSettings(getApplicationContext()).applyOverlaySettings(overlayItems);
                                                DownloadService.getStateHolder(DownloadService.this).refresh();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_settings": {
                                            HashMap settingItems = (HashMap) intent.getSerializableExtra("items");
                                            if (settingItems != null) {
                                                AppUtils.getSettings(getApplicationContext()).applySettings(getApplicationContext(), settingItems);
                                            } else {
                                                AppUtils.resetSettings(getApplicationContext(), true);
                                            }

                                            try {
                                                if (DownloadService.getTorrentManager(DownloadService.this) != null) {
                                                    DownloadService.getTorrentManager(DownloadService.this).reload();
                                                }
                                            } catch (Throwable t) {
                                            }
                                            DownloadService.getStateHolder(DownloadService.this).refresh();
                                            if (!AppUtils.getSettings(getApplicationContext()).isAutoStartEnabled()) {
                                                DownloadService.setAutoStart(DownloadService.this, false);
                                            }
                                            if (!AppUtils.getSettings(getApplicationContext()).isAutoStopEnabled()) {
                                                DownloadService.setAutoStop(DownloadService.this, false);
                                            }
                                            try {
                                                JsonHelper.getInstance().execute(() -> updateClipListener());
                                            } catch (Throwable t) {
                                            }
                                            int currentActive = DownloadService.getActiveTasks(DownloadService.this).size();
                                            int pending = DownloadService.getActiveSession(DownloadService.this).count();
                                            int maxConcurrent = AppUtils.getSettings(getApplicationContext()).getMaxConcurrent()
                                                    + DownloadService.getExtraSlots(DownloadService.this);
                                            int available = maxConcurrent - currentActive;
                                            for (int i = 0; i < pending && i < available; i++) {
                                                DownloadService.this.updateNotifications();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_download_list": {
                                            DownloadService.getListPending(DownloadService.this).set(true);
                                            DownloadService.this.updateForeground(false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, false);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null) {
                                                int sort = intent.getIntExtra("sort", -1);
                                                DownloadService.listDownloads(DownloadService.this, sort, downloadInfoList, false, false);
                                            } else {
                                                DownloadService.getListPending(DownloadService.this).set(true);
                                                DownloadService.this.updateNotifications();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_force_download_list": {
                                            DownloadService.getListPending(DownloadService.this).set(true);
                                            DownloadService.this.updateForeground(false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, true);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null) {
                                                int sort = intent.getIntExtra("sort", -1);
                                                DownloadService.listDownloads(DownloadService.this, sort, downloadInfoList, false, false);
                                            } else {
                                                DownloadService.getListPending(DownloadService.this).set(true);
                                                DownloadService.this.updateNotifications();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_delete_list": {
                                            DownloadService.getListPending(DownloadService.this).set(true);
                                            boolean delete = intent.getBooleanExtra("extra_delete_file", false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, false);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                                                List<String> uuids = new ArrayList<>();
                                                for (Object downloadInfoObj : downloadInfoList) {
                                                    DownloadInfo downloadInfo = (DownloadInfo) downloadInfoObj;
                                                    boolean isTorrent = false;
                                                    try {
                                                        DownloadTask task = (DownloadTask) DownloadService.getActiveTasks(DownloadService.this)
                                                                .get(downloadInfo.ۦۛ۠());
                                                        if (task != null && task.getInfo() != null) {
                                                            isTorrent = true;
                                                            downloadInfo = task.getInfo();
                                                        }
                                                        DownloadService.getActiveSession(DownloadService.this).remove(downloadInfo.ۦۛ۠());
                                                    } catch (Throwable e2) {
                                                    }
                                                    if (isTorrent) {
                                                        // A running task removes itself; no record or notification update here
                                                        DownloadService.removeDownload(DownloadService.this, downloadInfo, delete, false, false);
                                                        continue;
                                                    }
                                                    try {
                                                        DownloadInfo existing = DownloadManager.getInstance().getDatabase().findInfo(
                                                                downloadInfo.ۦۘۥ(), downloadInfo.ۦۛ۠());
                                                        if (existing != null &&
                                                                (!existing.ۦۗۛ().equals(downloadInfo.ۦۗۛ()) &&
                                                                        !existing.ۦۘۗ().equals(downloadInfo.ۦۘۗ()))) {
                                                            AppUtils.addInfo(getApplicationContext(), downloadInfo, delete);
                                                        } else if (existing == null) {
                                                            AppUtils.addInfo(getApplicationContext(), downloadInfo, delete);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                    uuids.add(downloadInfo.ۦۛ۠());
                                                    NotificationHelper.updateNotification(getApplicationContext(), downloadInfo);
                                                }
                                                DownloadManager.getInstance().saveDownloads(uuids);
                                                uuids.clear();
                                                downloadInfoList.clear();
                                                DownloadService.setListBusy(DownloadService.this, false);
                                            } else {
                                                DownloadService.getListPending(DownloadService.this).set(false);
                                                DownloadService.this.updateNotifications();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_exit_service": {
                                            DownloadService.getExitRequested(DownloadService.this).set(true);
                                            if (DownloadService.getActiveTasks(DownloadService.this).size() == 0) {
                                                NotificationHelper.cancelAllNotifications(getApplicationContext());
                                                stopSelf();
                                                break;
                                            }
                                            DownloadService.pauseDownloads(DownloadService.this, true);
                                            break;
                                        }
                                        default: {
                                            // Resolve the download info, preferring the copy held by a running task
                                            DownloadInfo downloadInfo = intent.getParcelableExtra("extra_download_info");
                                            if (downloadInfo == null) {
                                                String uuid = intent.getStringExtra("extra_download_info_uuid");
                                                if (!AppUtils.isBlank(uuid)) {
                                                    try {
                                                        if (action.equals("idm.internet.download.manager:action_torrent_apply_change")) {
                                                            DownloadInfo storedInfo = DownloadManager.getInstance().findByUuid(uuid);
                                                            DownloadTask task = (DownloadTask) DownloadService.getActiveTasks(DownloadService.this).get(uuid);
                                                            if (task != null) {
                                                                downloadInfo = task.getInfo();
                                                                downloadInfo.ۦۖ۠(storedInfo);
                                                                storedInfo = downloadInfo;
                                                            }
                                                            downloadInfo = storedInfo;
                                                        } else {
                                                            try {
                                                                DownloadTask task = (DownloadTask) DownloadService.getActiveTasks(DownloadService.this).get(uuid);
                                                                if (task != null) {
                                                                    downloadInfo = task.getInfo();
                                                                }
                                                            } catch (Throwable t) {
                                                            }
                                                            if (downloadInfo == null) {
                                                                downloadInfo = DownloadManager.getInstance().findByUuid(uuid);
                                                            }
                                                        }
                                                    } catch (Throwable t) {
                                                    }
                                                }
                                            } else {
                                                try {
                                                    DownloadTask task = (DownloadTask) DownloadService.getActiveTasks(DownloadService.this)
                                                            .get(downloadInfo.ۦۛ۠());
                                                    if (task != null && task.getInfo() != null) {
                                                        downloadInfo = task.getInfo();
                                                    }
                                                } catch (Throwable t) {
                                                }
                                            }
                                            switch (action) {
                                                case "idm.internet.download.manager:ACTION_DECRYPT_FILE": {
                                                    DownloadService.decryptFile(DownloadService.this, downloadInfo);
                                                    break;
                                                }
                                                case "idm.internet.download.manager:ACTION_MERGE_FILES": {
                                                    boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                    boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                    DownloadService.mergeFiles(DownloadService.this, downloadInfo, usePhoneStorage, skipMissingParts);
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_resume_notification":
                                                case "idm.internet.download.manager:action_download": {
                                                    if (downloadInfo != null) {
                                                        if (!downloadInfo.ۦۜۤ()) {
                                                            if (downloadInfo.ۦ۟ۨ(true, true)) {
                                                                boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                                boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                                DownloadService.mergeFiles(DownloadService.this, downloadInfo, usePhoneStorage, skipMissingParts);
                                                            } else {
                                                                DownloadService.startDownload(DownloadService.this, downloadInfo, true);
                                                            }
                                                        } else {
                                                            DownloadService.decryptFile(DownloadService.this, downloadInfo);
                                                        }
                                                    } else {
                                                        DownloadService.this.updateNotifications();
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_resume_force_notification":
                                                case "idm.internet.download.manager:action_force_download": {
                                                    if (downloadInfo != null) {
                                                        if (!downloadInfo.ۦۜۤ()) {
                                                            if (downloadInfo.ۦ۟ۨ(true, true)) {
                                                                boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                                boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                                DownloadService.mergeFiles(DownloadService.this, downloadInfo, usePhoneStorage, skipMissingParts);
                                                            } else {
                                                                downloadInfo.ۦۥۖ(true);
                                                                DownloadService.startDownload(DownloadService.this, downloadInfo, true);
                                                            }
                                                        } else {
                                                            DownloadService.decryptFile(DownloadService.this, downloadInfo);
                                                        }
                                                    } else {
                                                        DownloadService.this.updateNotifications();
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_pause_notification":
                                                case "idm.internet.download.manager:action_pause": {
                                                    if (downloadInfo != null) {
                                                        DownloadService.pauseDownload(DownloadService.this, downloadInfo, true);
                                                        break;
                                                    }
                                                    DownloadService.this.updateNotifications();
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_stop_notification": {
                                                    if (downloadInfo == null) {
                                                        try {
                                                            int notificationId = intent.getIntExtra("id", -1);
                                                            if (notificationId > 0) {
                                                                NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(notificationId);
                                                            }
                                                        } catch (Throwable e2) {
                                                        }
                                                    } else {
                                                        DownloadService.pauseDownload(DownloadService.this, downloadInfo.ۦۤۨ(true), true);
                                                        break;
                                                    }
                                                    DownloadService.this.updateNotifications();
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_force_announce": {
                                                    if (DownloadService.getTorrentManager(DownloadService.this) == null) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131954076)));
                                                        break;
                                                    }
                                                    try {
                                                        if (downloadInfo != null && downloadInfo.ۦۚۙ() != null) {
                                                            if (DownloadService.getTorrentManager(DownloadService.this).announce(downloadInfo.ۦۘۥ())) {
                                                                sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                        .putExtra("success", true)
                                                                        .putExtra("message", getString(2131953928)));
                                                                break;
                                                            }
                                                            sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                    .putExtra("success", false)
                                                                    .putExtra("message", getString(2131954076)));
                                                            break;
                                                        }
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131954076)));
                                                    } catch (Throwable e2) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131953863)));
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_force_recheck": {
                                                    DownloadService.prepareTorrentRecheck(DownloadService.this);
                                                    try {
                                                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.ۦۘۥ())) {
                                                            DownloadService.this.updateForeground(false);
                                                            if (DownloadService.getTorrentManager(DownloadService.this).recheck(downloadInfo)) {
                                                                sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                        .putExtra("success", true)
                                                                        .putExtra("message", getString(2131953928)));
                                                                break;
                                                            }
                                                            sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                    .putExtra("success", false)
                                                                    .putExtra("message", getString(R.string.torrent_link_invalid)));
                                                            break;
                                                        }
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(R.string.torrent_link_invalid)));
                                                    } catch (Throwable e2) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131953863)));
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_apply_change": {
                                                    if (downloadInfo != null && downloadInfo.ۦۚۙ() != null) {
                                                        downloadInfo.ۦۚۙ().setResumeOnChange(intent.getBooleanExtra("ext_resume_file_change", false));
                                                        DownloadService.startDownload(DownloadService.this, downloadInfo, true);
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_delete": {
                                                    if (downloadInfo != null) {
                                                        DownloadService.removeDownload(DownloadService.this, downloadInfo,
                                                                intent.getBooleanExtra("extra_delete_file", false), true, true);
                                                    } else {
                                                        DownloadService.this.updateNotifications();
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        }
                    } catch (Throwable t) {
                    }
                    DownloadService.getActiveCount(DownloadService.this).decrementAndGet();
                    try {
                        if (DownloadService.getActiveCount(DownloadService.this).get() <= 0 && intent != null
                                && !TextUtils.isEmpty(intent.getAction())
                                && DownloadService.getActiveTasks(DownloadService.this).size() == 0
                                && DownloadService.getActiveSession(DownloadService.this).count() == 0) {
                            DownloadService.stopServiceIfIdle(DownloadService.this);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                public final void updateClipListener() {
                    try {
                        ClipboardManager clipboard = ((ClipboardManager) DownloadService.this.getSystemService("clipboard"));
                        try {
                            clipboard.removePrimaryClipChangedListener(DownloadService.getClipListener(DownloadService.this));
                        } catch (Throwable t) {
                        }
                        if (AppUtils.getSettings(getApplicationContext()).isSmartDownloadEnabled()) {
                            clipboard.addPrimaryClipChangedListener(DownloadService.getClipListener(DownloadService.this));
                        }
                    } catch (Throwable t) {
                    }
                }
            });
            return returnStartMode();
        } catch (Throwable t) {
        }
        return returnStartMode();
    }
}
