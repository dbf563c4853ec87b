package idm.internet.download.manager;

import acr.browser.lightning.activity.BrowserLauncherInternal;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.TorrentInfo;

import core.AppPreferences;
import core.AppUtils;
import app.core.CancellableRequest;
import app.core.CombinedNotificationManager;
import app.core.DataSession;
import core.DownloadConnection;
import app.core.DownloadError;
import app.core.DownloadListener2;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.DownloadTask2;
import app.core.JsonHelper;
import core.M3u8Stream;
import app.core.SmartFile;
import app.core.TaskQueue;
import app.core.TorrentFetchTask;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Service that turns incoming links into downloads. It implements DownloadListener4 and
 * IpFilterLoader.LoadCallback, and keeps its shared state in atomics and concurrent maps because
 * connection and torrent work runs on the executors.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback {

    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public Timer timer;
    public volatile DataSession activeSession;
    public Float speedLimit;
    public CombinedNotificationManager notificationManager;
    public volatile DownloadBinder binder;
    public volatile DataSession pendingSession;
    public final ConcurrentHashMap runningTasks = new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean connectPaused = new AtomicBoolean(false);
    public final AtomicBoolean connectCancelled = new AtomicBoolean(false);
    public final AtomicBoolean flagB = new AtomicBoolean(false);
    public final AtomicLong totalBytes = new AtomicLong(0L);
    public final AtomicLong elapsedMillis = new AtomicLong(0L);
    /**
     * Counts additions that are still being resolved. startDownloadTasks takes one slot for the
     * whole call and one per entry. After each decrement it runs the idle check, but only when
     * runningTasks and taskQueue are both empty.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final AtomicInteger busyCount = new AtomicInteger(0);
    public final AtomicLong lastUpdate = new AtomicLong(0L);
    public final Executor executor = Executors.newCachedThreadPool();
    public final AtomicBoolean wasStarted = new AtomicBoolean(false);
    public final AtomicBoolean updating = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final Set downloadIds = new HashSet<>();
    public final AtomicLong startedAt = new AtomicLong(0L);
    public volatile int retryState = -1;
    /**
     * Runs the TorrentFetchTask and CancellableRequest work started from startDownloadTasks, so
     * listener callbacks can arrive off the calling thread.
     */
    public final ExecutorService workerPool = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final IpFilterLoader ipFilterLoader = new IpFilterLoader();

    // Resolves each entry (magnet, file, content or plain link), builds its DownloadInfo and starts
    // connecting; the listeners release the pending slot once the result has been handled.
    public void startDownloadTasks(List urls, List savePaths, String referer, String cookie, String userAgent,
            boolean isTorrent, String comment, boolean secureUri, boolean background) {
        try {
            // Holds an outer slot for the whole loop, so an entry that finishes early cannot leave
            // the count at zero while later entries are still being set up. The finally block
            // releases it.
            pendingCount.incrementAndGet();
            // Worked out once from the list size. Vibration, messages and duplicate prompts only
            // happen for a single entry, so a batch adds silently. An empty list skips the loop,
            // and only the finally release runs.
            final boolean single = urls.size() <= 1;
            for (int i = 0; i < urls.size(); i++) {
                String url = (String) urls.get(i);
                // Save paths pair with urls by index. When there are fewer paths than urls, the
                // extra entries get null.
                String savePath = i < savePaths.size() ? (String) savePaths.get(i) : null;
                // Per-entry slot. Each outcome below gives back exactly one: immediately for an
                // empty url, or through a delayed release after the listener or the catch block
                // has handled the result.
                pendingCount.incrementAndGet();
                try {
                    if (!AppUtils.isEmpty(url)) {
                        try {
                            Uri tmpUri = Uri.parse(url);
                            // A string with no scheme is treated as a local path, and it counts as
                            // a torrent only if it names an existing file ending in ".torrent".
                            if (tmpUri.getScheme() == null) {
                                SmartFile tmpFile = new SmartFile(url);
                                if (tmpFile.exists() && tmpFile.isFile() && tmpFile.getName().toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            } else if (tmpUri.getScheme().equalsIgnoreCase("magnet")) {
                                isTorrent = true;
                            } else if (tmpUri.getScheme().equalsIgnoreCase("file")) {
                                // A file: uri is replaced by its path, so the path, not the uri,
                                // is what gets downloaded and checked for the ".torrent" suffix.
                                url = tmpUri.getPath();
                                if (!AppUtils.isEmpty(url) && url.toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            } else if (tmpUri.getScheme().equalsIgnoreCase("content")) {
                                // A content: uri is resolved to a path. If that comes back empty,
                                // the entry drops into the empty-url branch below and gives its
                                // slot back.
                                url = SmartFile.getPathFromUri(getApplicationContext(), tmpUri);
                                if (!AppUtils.isEmpty(url) && url.toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            }
                        } catch (Throwable ignored) {}
                    }
                    // Nothing will call back for an empty entry, so its slot has to be released
                    // here. Otherwise the count would never return to its starting value.
                    if (AppUtils.isEmpty(url)) {
                        pendingCount.decrementAndGet();
                        if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                    } else {
                        final DownloadInfo downloadInfo = new DownloadInfo(true);
                        downloadInfo.ۦۢۡ(referer).ۦۦۦ(secureUri);
                        downloadInfo.ۦۢۦ(comment);
                        downloadInfo.ۦۧۥ(cookie);
                        downloadInfo.ۦۧ۠(userAgent);
                        Context applicationContext = getApplicationContext();
                        AppPreferences preferences = AppUtils.getPreferences(getApplicationContext());
                        // The save folder is first resolved with 7. Torrent entries resolve it
                        // again below with 8, and a torrent detected only after connecting
                        // resolves it once more in onConnected.
                        downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(applicationContext, preferences.getDownloadFolder(), 7, false));
                        // Every getDownloadDefaults call reads the current defaults. Connect and
                        // read timeouts, retry count, retry delay and thread count are copied onto
                        // the info before any network work starts.
                        DownloadInfo configuredInfo = downloadInfo.ۦۨ۬(AppUtils.getDownloadDefaults(getApplicationContext(), false).getConnectTimeout())
                                .ۦۧۡ(url)
                                .ۦۦۢ(AppUtils.getDownloadDefaults(getApplicationContext(), false).getReadTimeout())
                                .ۦۥۧ(AppUtils.getDownloadDefaults(getApplicationContext(), false).getRetryCount())
                                .ۦۧۚ(AppUtils.getDownloadDefaults(getApplicationContext(), false).getRetryDelay());
                        int threadCount = AppUtils.getDownloadDefaults(getApplicationContext(), false).getThreadCount();
                        configuredInfo.ۦۨۙ(threadCount, true).ۦۤۖ(getApplicationContext());
                        if (isTorrent) {
                            final Torrent tmpTorrent = new Torrent();
                            tmpTorrent.ۦۚۨ(AppUtils.getPreferences(getApplicationContext()).getTorrentOptions());
                            downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                            downloadInfo.ۦۨۖ(tmpTorrent);
                        }
                        // Handles the outcome of a torrent fetch. Every branch shows its feedback
                        // through a posted show* method, and each of those schedules one release
                        // of the entry's slot.
                        final DownloadListener2 torrentListener = new DownloadListener2() {
                            private void showTorrentAdded(boolean single1, boolean background1, DownloadInfo info) {
                                if (single1) {
                                    if ((AppUtils.getPreferences(getApplicationContext()).getDefaultQueueId() <= 0L
                                            || !AppUtils.getPreferences(getApplicationContext()).isAddToQueue())
                                            && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(false)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            AppUtils.showInfoMessage(getApplicationContext(), getString(2131952358, info.ۦۘۗ()));
                                        } else {
                                            AppUtils.showInfoMessage(getApplicationContext(), getString(2131951732, info.ۦۘۗ()));
                                        }
                                    }
                                }
                                // The release waits 3500 ms after the message is posted, so the
                                // slot is still held while the feedback is showing and the idle
                                // check cannot run before then.
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentAdded, 3500L);
                            }

                            private void releaseAfterTorrentFailure() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showTorrentExists(boolean single1, boolean background1) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showErrorMessage(getApplicationContext(), getString(2131954067));
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentExists, 3500L);
                            }

                            private void releaseAfterTorrentAdded() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showTorrentError(boolean single1, boolean background1, String errorText) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showErrorMessage(getApplicationContext(), errorText);
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentFailure, 3500L);
                            }

                            private void releaseAfterTorrentExists() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            @Override
                            public void onTorrentFetched(String url1, String infoHash, TorrentInfo torrentInfo, String fileName, long sizeInBytes, String[] fileNames, Result result, String errorMessage) {
                                if (result == Result.SUCCESS) {
                                    // A torrent whose info hash is already in the repository is
                                    // not added a second time. An empty info hash skips this check
                                    // and is always added.
                                    if (!AppUtils.isEmpty(infoHash) && DownloadManager.getInstance().getRepository().containsTorrent(infoHash)) {
                                        JsonHelper.getInstance().post(() -> showTorrentExists(single, background));
                                    } else {
                                        downloadInfo.ۦۧۡ(url1);
                                        downloadInfo.ۦۥۢ(fileName);
                                        downloadInfo.ۦۦۚ(sizeInBytes);
                                        downloadInfo.ۦۚۙ().ۦۙۖ(infoHash);
                                        // Stores category 8 and resolves the save folder with 8
                                        // again, because the fetch result overrides what was set
                                        // before connecting.
                                        downloadInfo.ۦۧ۬(8);
                                        downloadInfo.ۦۚۙ().ۦۚۨ(AppUtils.getPreferences(getApplicationContext()).getTorrentOptions());
                                        downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                                        DownloadManager.getInstance().getRepository().addDownload(downloadInfo, false, single);
                                        // With "add to queue" enabled the download goes into the
                                        // queue instead of starting right away. The added message
                                        // wording follows the same setting.
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            queueDownload(downloadInfo, true);
                                        } else {
                                            startDownload(downloadInfo);
                                        }
                                        JsonHelper.getInstance().post(() -> showTorrentAdded(single, background, downloadInfo));
                                    }
                                } else {
                                    JsonHelper.getInstance().post(() -> showTorrentError(single, background, errorMessage));
                                }
                            }
                        };
                        // Handles the result of the plain connection request. Cancel and pause
                        // give the slot back right away; every other outcome gives it back through
                        // a delayed release.
                        final DownloadConnection.Listener connectionListener = new DownloadConnection.Listener() {
                            @Override
                            public boolean isDataUsageExceededLimitInCurrentSession() {
                                return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
                            }

                            @Override
                            public boolean isLowBattery(Context context) {
                                return DownloadService.this.isLowBattery(context);
                            }

                            @Override
                            public void onConnectCanceled() {
                                pendingCount.decrementAndGet();
                                if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                            }

                            @Override
                            public void onConnectPaused() {
                                pendingCount.decrementAndGet();
                                if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                            }

                            @Override
                            public void onM3u8Connected(List streams, long totalSize, int selectedFileIndex, String referer1, int connectionLimit, int retryLimit) {
                                // Only the first stream is forwarded to onConnected, with the
                                // cookie captured by this call and no headers, user agent, storage
                                // data or expiry.
                                if (streams != null && streams.size() > 0) {
                                    M3u8Stream stream = (M3u8Stream) streams.get(0);
                                    onConnected(stream.getUrl(true), stream.getRedirectUrl(true), cookie, totalSize, stream.getContentLength(),
                                            stream.isResumable(), stream.getFileName(), stream.getCategory(), stream.getContentType(), null,
                                            stream.getThreadInfos(), true, null, selectedFileIndex, referer1, connectionLimit, retryLimit, null,
                                            stream.isStartImmediately(), stream.getPublishTime(), false, stream.isMergeFiles(),
                                            stream.isManageFiles(), stream.getThreadCount(), stream.getSuffix(), stream.getComment(),
                                            stream.hasSslErrors(), null, null);
                                }
                            }

                            @Override
                            public void onConnected(String url1, String redirectUrl, String cookie1, long totalSize, long contentLength, boolean resumable, String fileName, int category, String contentType, String headers, ArrayList threadInfoList, boolean queueDependent, String userAgent1, int selectedFileIndex, String referer1, int connectionLimit, int retryLimit, String url2, boolean startImmediately, double publishTime, boolean privateAddressMapping, boolean mergeFiles, boolean manageFiles, int threadCount1, String suffix, String comment1, boolean sslErrors, String storageProviderData, String storageProviderExpiry) {
                                // Overwrites the url and referer set before connecting with the
                                // values the connection reports, so a redirect or changed referer
                                // is what gets stored.
                                downloadInfo.ۦۧۡ(url1).ۦۢۡ(referer1);
                                downloadInfo.ۦۢۤ(redirectUrl);
                                downloadInfo.ۦۢۜ(headers);
                                downloadInfo.ۦۧۥ(cookie1);
                                downloadInfo.ۦۧ۬(category).ۦۢ۠(startImmediately).ۦۦ۠(publishTime).ۦۦۘ(queueDependent).ۦۤ۠(suffix).ۦۢۦ(comment1).ۦۦۙ(sslErrors).ۦۤۡ(storageProviderData).ۦۢ۬(storageProviderExpiry);
                                // An empty user agent from the connection keeps the one passed
                                // into startDownloadTasks.
                                if (!TextUtils.isEmpty(userAgent1)) {
                                    downloadInfo.ۦۧ۠(userAgent1);
                                }
                                downloadInfo.ۦۧۧ(selectedFileIndex).ۦۦۛ(connectionLimit).ۦۦۧ(retryLimit);
                                downloadInfo.ۦۦ۟(mergeFiles).ۦۦۥ(manageFiles).ۦۨۗ(threadCount1);
                                // A response is treated as a torrent when its file name ends in
                                // ".torrent" or its content type is application/x-bittorrent, but
                                // only when torrents are supported at all.
                                if (AppUtils.isTorrentSupported() && ((!AppUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".torrent")) || (!AppUtils.isEmpty(contentType) && contentType.equalsIgnoreCase("application/x-bittorrent")))) {
                                    // The torrent setup is added only when ۦۢۛ() is false, so a
                                    // torrent configured before connecting is not rebuilt.
                                    if (!downloadInfo.ۦۢۛ()) {
                                        Torrent tmpTorrent = new Torrent();
                                        tmpTorrent.ۦۚۨ(AppUtils.getPreferences(getApplicationContext()).getTorrentOptions());
                                        downloadInfo.ۦۧ۬(8);
                                        downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                                        downloadInfo.ۦۨۖ(tmpTorrent);
                                    }
                                    // Hands the link, together with the download's cookie, data
                                    // and post flag, to a torrent fetch. From here on,
                                    // torrentListener is the one that releases the slot.
                                    TorrentFetchTask torrentFetchTask = new TorrentFetchTask(DownloadService.this, downloadInfo.ۦۛۢ(), downloadInfo.ۦۙۖ(), downloadInfo.ۦۚۙ().ۦۗۖ(), torrentListener, downloadInfo.ۦ۠ۜ()).setBackground(true);
                                    workerPool.execute(torrentFetchTask);
                                } else {
                                    // A save folder that is already set is kept. Otherwise the
                                    // preferred folder is used, or the default folder when no
                                    // preference is set.
                                    if (AppUtils.isEmpty(downloadInfo.ۦۘۗ())) {
                                        if (AppUtils.isEmpty(AppUtils.getPreferences(getApplicationContext()).getDownloadFolder())) {
                                            downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(getApplicationContext(), AppUtils.getDefaultDownloadFolder(), downloadInfo.ۦۛ۟(), downloadInfo.ۦ۠ۙ()));
                                        } else {
                                            downloadInfo.ۦۤۜ(AppUtils.resolveSaveFolder(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), downloadInfo.ۦۛ۟(), downloadInfo.ۦ۠ۙ()));
                                        }
                                    }
                                    downloadInfo.ۦۡۛ(true, false);
                                    downloadInfo.ۦۥۢ(fileName);
                                    downloadInfo.ۦۡۡ(resumable);
                                    downloadInfo.ۦۦۚ(contentLength);
                                    downloadInfo.ۦۦ۫(resumable);
                                    downloadInfo.ۦۢۢ(contentType);
                                    // Every thread info handed back by the connection is pointed
                                    // at this download's ۦۛ۠() value before the info is stored.
                                    if (threadInfoList != null) {
                                        for (ThreadInfo threadInfo : (ArrayList<ThreadInfo>) threadInfoList) {
                                            threadInfo.ۦۗۛ(downloadInfo.ۦۛ۠());
                                        }
                                    }
                                    boolean linkExists = DownloadManager.getInstance().isUrlAdded(url1);
                                    boolean fileExists = downloadInfo.ۦۖۧ(new DownloadTask2(), 0L);
                                    boolean savedFileExists = AppUtils.fileExists(downloadInfo.ۦۘ۬());
                                    // Decides whether a known link should open the editor. Rule 0
                                    // always opens it. Rule 1 opens it only when the saved file is
                                    // missing. For example, with the link known, rule 0 off, rule
                                    // 1 on and the saved file present, this is false and the
                                    // duplicate message is shown.
                                    boolean ruleOfAddDownload = linkExists && (AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(0) || (AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(1) && !savedFileExists));
                                    // The editor is only offered when exactly one url was passed.
                                    // Rule 2 adds the case where the target file already exists on
                                    // disk.
                                    if (urls.size() == 1 && (ruleOfAddDownload || (fileExists && AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(2)))) {
                                        Intent intent = new Intent(getApplicationContext(), DownloaderForSkipEditor.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url1)).putExtra("secure_uri", secureUri);
                                        intent.putExtra("extra_download_info", downloadInfo);
                                        intent.putExtra("extra_thread_infos", threadInfoList);
                                        intent.putExtra("extra_download_link_exists", linkExists);
                                        // The editor receives the saved-file check when a link
                                        // rule caused the prompt, and the target-file check when
                                        // rule 2 did.
                                        intent.putExtra("extra_file_exists", ruleOfAddDownload ? savedFileExists : fileExists);
                                        intent.putExtra("extra_download_file", true);
                                        launchActivity(intent);
                                        // The editor takes over from here. The slot is released
                                        // 3500 ms after it is launched.
                                        JsonHelper.getInstance().postDelayed(this::releaseAfterSkipEditor, 3500L);
                                    } else if (linkExists) {
                                        // A known link that no rule sends to the editor is not
                                        // added again. A single entry gets an error message.
                                        JsonHelper.getInstance().post(() -> showLinkExists(single, background));
                                    } else {
                                        // When the target file already exists, the download is
                                        // renamed to a unique name before it is added, so the
                                        // existing file is left as it is.
                                        if (fileExists) {
                                            downloadInfo.ۦۥۢ(AppUtils.getUniqueFileName(getApplicationContext(), downloadInfo, true));
                                        }
                                        DownloadManager.getInstance().getRepository().addDownload(downloadInfo, false, single);
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            queueDownload(downloadInfo, true);
                                        } else {
                                            startDownload(downloadInfo);
                                        }
                                        JsonHelper.getInstance().post(() -> showDownloadAdded(single, background, downloadInfo));
                                    }
                                }
                            }

                            @Override
                            public void onConnectFailed(DownloadError downloadError, int responseStatusCode, long sizeInBytes) {
                                // The failure is handled through a post, so the message and
                                // release scheduling always run through the JsonHelper queue,
                                // whatever thread reported the error.
                                JsonHelper.getInstance().post(() -> handleConnectFailure(responseStatusCode, single, downloadInfo, background, downloadError, sizeInBytes));
                            }

                            private void releaseAfterDuplicate() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showLinkExists(boolean single1, boolean background1) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showErrorMessage(getApplicationContext(), getString(2131952321));
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterDuplicate, 3500L);
                            }

                            private void handleConnectFailure(int responseStatusCode, boolean single1, DownloadInfo info, boolean background1, DownloadError downloadError, long sizeInBytes) {
                                // Status code 117 opens the download in the browser screen when
                                // "open in browser" is enabled. Only a single entry launches it,
                                // but the slot is released either way, and the return skips the
                                // error message.
                                if (responseStatusCode == 117) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isOpenInBrowserEnabled()) {
                                        if (single1) {
                                            if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getVibrationDuration());
                                            }
                                            launchActivity(new Intent(getApplicationContext(), BrowserLauncherInternal.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_called_from_within_app", true).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(info.ۦۖ۬(true)))));
                                        }
                                        JsonHelper.getInstance().postDelayed(this::releaseAfterBrowser, 3500L);
                                        return;
                                    }
                                    // With "open in browser" disabled, code 117 falls through to
                                    // the same vibration and error message as any other failure.
                                    if (single1 && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                } else if (single1 && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                    AppUtils.vibrate(getApplicationContext(), 200L);
                                }
                                if (single1 && (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages())) {
                                    // The error text is built as HTML and shown only for a single
                                    // entry that is either in the foreground or allowed to show
                                    // background messages.
                                    AppUtils.showErrorMessage(getApplicationContext(), Html.fromHtml(downloadError.buildMessage(DownloadService.this, false, sizeInBytes, info)));
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterConnectFailure, 3500L);
                            }

                            private void releaseAfterSkipEditor() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showDownloadAdded(boolean single1, boolean background1, DownloadInfo info) {
                                if (single1) {
                                    if ((AppUtils.getPreferences(getApplicationContext()).getDefaultQueueId() <= 0L
                                            || !AppUtils.getPreferences(getApplicationContext()).isAddToQueue())
                                            && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(false)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            AppUtils.showInfoMessage(getApplicationContext(), getString(2131952358, info.ۦۘۗ()));
                                        } else {
                                            AppUtils.showInfoMessage(getApplicationContext(), getString(2131951732, info.ۦۘۗ()));
                                        }
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterStarted, 3500L);
                            }

                            private void releaseAfterStarted() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void releaseAfterBrowser() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void releaseAfterConnectFailure() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            @Override
                            public void onConnectTorrent(String url1) {

                            }

                            @Override
                            public void onConnecting() {

                            }

                            @Override
                            public void onCreateFile(long fileSize, long downloadedBytes) {

                            }

                            @Override
                            public void onPotentialM3u8AesKey(int index, String key, String url1, String method, String iv) {

                            }

                            @Override
                            public void onResourcesNotFetched(int errorCode, Set errorPaths, boolean fromConnection) {

                            }

                            @Override
                            public void onResponse(String url1, int threadNumber, int resumeSizeInMB, int statusCode, String url2, String url3, String eTag, String cookie1, String contentMD5, String contentType, long contentLength, boolean chunked, String contentDisposition, String contentEncoding, List cacheHeaders, String md5, boolean isM3u8, String userName, int lastMediaOpenedTime, int connectionLimit, int readTimeout, String fileNameSuffix, boolean isTor, String storageProviderData, String storageProviderExpiry) {

                            }
                        };
                        // Torrent links go to a TorrentFetchTask and everything else goes to a
                        // CancellableRequest. Both run on workerPool, so this loop never waits for
                        // the network.
                        if (AppUtils.isTorrentSupported() && downloadInfo.ۦۢۛ()) {
                            String url1 = downloadInfo.ۦۛۢ();
                            String cookies1 = downloadInfo.ۦۙۖ();
                            String datas1 = downloadInfo.ۦۚۙ().ۦۗۖ();
                            final boolean postMethod = downloadInfo.ۦ۠ۜ();
                            TorrentFetchTask torrentFetchTask = new TorrentFetchTask(this, url1, cookies1, datas1, torrentListener, postMethod).setBackground(true);
                            workerPool.execute(torrentFetchTask);
                        } else {
                            String url1 = downloadInfo.ۦۛۢ();
                            String referer1 = downloadInfo.ۦۗۛ();
                            long startPosition = downloadInfo.ۦۘۤ();
                            String webpageUrl = downloadInfo.ۦۛۘ();
                            String fileNameSuffix = downloadInfo.ۦۙۨ();
                            String userName = downloadInfo.ۦۛۖ();
                            String cookies = downloadInfo.O();
                            final boolean postMethod = downloadInfo.ۦ۠ۜ();
                            final String postData = downloadInfo.ۦۙ۠();
                            String customContentDisposition = downloadInfo.ۦۙۚ();
                            final boolean secureUri1 = downloadInfo.ۦۡۥ();
                            final int lastMediaOpenedTime = downloadInfo.ۦۛۗ();
                            final Map formData = downloadInfo.ۦۖۗ();
                            // Passes savePath straight through, which may be null when there were
                            // fewer save paths than urls. The request is marked as not
                            // user-initiated.
                            CancellableRequest cancellableRequest = new CancellableRequest(this, null, url1, referer1, startPosition, webpageUrl, fileNameSuffix, connectionListener, userName, cookies, true, postMethod, postData, customContentDisposition, secureUri1, savePath, lastMediaOpenedTime, formData).setUserInitiated(false);
                            workerPool.execute(cancellableRequest);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    if (single) JsonHelper.getInstance().post(() -> showStartError(background, ex));
                    JsonHelper.getInstance().postDelayed(() -> releasePendingSlot(), 3500L);
                }
            }
        } finally {
            // Gives back the outer slot on every exit, including an exception that escapes the
            // loop, and runs the idle check only when nothing is running or queued.
            pendingCount.decrementAndGet();
            if (runningTasks.size() == 0 && taskQueue.size() == 0) stopIfIdle();
        }
    }
}
