package idm.internet.download.manager;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.BackgroundTask2;
import app.core.DataSession;
import app.core.DownloadItem2;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.JsonHelper;
import app.core.LinkType;
import app.core.LoadException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import me.zhanghai.android.materialprogressbar.R;

/**
 * Service that turns list and site links into stored download rows, reports the outcome, and
 * checks for idleness after each request.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback {

    public WifiManager.WifiLock wifiLock;

    public final ConcurrentHashMap pendingTasks = new ConcurrentHashMap();

    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean stopping = new AtomicBoolean(false);
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    public final AtomicBoolean updating = new AtomicBoolean(false);
    public final AtomicLong lastActivity = new AtomicLong(0);
    public final AtomicInteger activeRequests = new AtomicInteger(0);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public Timer timer;
    public volatile DataSession activeDownloads;

    /**
     * Download a list of files
     */
    public void startListDownload(final String source, final boolean wantsDuplicates, final boolean showError) {
        // Incremented on the calling thread before the task is queued; finishTask decrements the
        // request counter after the result has been shown.
        activeRequests.incrementAndGet();
        // Read once, so the background insert and the final message agree on whether notifications
        // are on.
        final boolean showNotifications = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();
        final BackgroundTask2 currentTask = new BackgroundTask2() {

            Throwable e;
            int inserted = 0;

            @Override
            public Void doInBackground() {

                try {
                    final boolean wantsWifi = AppUtils.getNetworkPrefs(getApplicationContext(), false).isWifiOnly();
                    final boolean wantsRetry = AppUtils.getNetworkPrefs(getApplicationContext(), false).getNetworkFlag();
                    final String wantsPath = AppUtils.getPrefs(getApplicationContext()).getDownloadFolder();
                    final List<DownloadInfo> infos = new ArrayList<>();
                    final List<DownloadItem2> downloadItems = wantsDuplicates ?
                            AppUtils.getItemsWithDuplicates(DownloadService.this, source, wantsRetry, null) :
                            AppUtils.getItems(DownloadService.this, source, wantsRetry, null);
                    // A null or empty list ends as LoadException, which shows the not-found
                    // message rather than a zero count.
                    if (downloadItems == null || downloadItems.size() == 0)
                        throw new LoadException();

                    final Set<String> savedUrls = DownloadManager.getInstance().getDatabase().getSavedUrls();
                    long createdTime = System.currentTimeMillis();
                    for (DownloadItem2 dw : downloadItems) {
                        // A null set disables the check. URLs already saved are skipped silently
                        // and do not count toward inserted.
                        if (savedUrls != null && savedUrls.contains(dw.getUrl()))
                            continue;

                        DownloadInfo info = new DownloadInfo(true).ۦۤۜ(wantsPath + "/" + dw.getName());

                        info.ۦۨ۬(wantsWifi).ۦۧۡ(dw.getUrl()).ۦۧ۬(dw.getReferer()).ۦۦ۫(true).ۦۦۚ(dw.getHeaders(true)).ۦۥۢ(dw.getDescription())
                                .ۦۧ۠(dw.getUrl())
                                .ۦۧ۬(AppUtils.getMimeType(dw.getDescription(), null))
                                .ۦۦۢ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getProxyType())
                                .ۦۥۧ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getTimeoutValue())
                                .ۦۧۚ(wantsRetry)
                                .ۦۡ۟(createdTime)
                                .ۦۨۙ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getLimit(), true)
                                .ۦۤۖ(getApplicationContext())
                                .ۦۢ۬(AppUtils.encryptParams(
                                        AppUtils.createCipherParams("key", dw.getKey(), "iv", dw.getIv())));

                        // Each item gets a creation time one millisecond after the previous one. A
                        // batch starting at T is stored as T, T+1, T+2, so times stay distinct and
                        // follow list order.
                        createdTime += 1;
                        // Resolved after the other fields are set, since resolveFileName receives
                        // the whole info.
                        String filePath = AppUtils.resolveFileName(getApplicationContext(), info, false);
                        info.ۦۥۢ(filePath);
                        // Only rows the database accepts are counted and announced.
                        if (DownloadManager.getInstance().getDatabase().addInfo(info, null, false))
                            infos.add(info);
                    }

                    // The notification and the row-inserted broadcast go out only when at least
                    // one row was added.
                    if (infos.size() > 0) {
                        if (showNotifications)
                            showInsertNotification(getApplicationContext(), infos, false, 2131362480);

                        inserted = infos.size();

                        Intent data = new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
                        sendBroadcast(data);
                    }
                } catch (Throwable ee) {
                    // Every failure, errors included, is kept here and reported in onPostExecute
                    // instead of escaping the background thread.
                    e = ee;
                }
                return null;
            }

            // Bridges the untyped callback to the Void overload below.
            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Branch order matters. A LoadException wins, then any insert count, then an error
                // message. Only after that comes the zero-count message, which also covers an
                // exception with an empty message.
                if (e instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    // The toast is dropped only when showError is set and quiet mode is on.
                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showToast(getApplicationContext(), getString(2131953215));
                } else if (inserted > 0) {
                    if ((AppUtils.getPrefs(getApplicationContext()).getStorageLeft() <= 0 || !showNotifications) && AppUtils.getPrefs(getApplicationContext()).shouldWait(false))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showMessage(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, inserted));
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showToast(getApplicationContext(), e.getMessage());
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showToast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, 0));
                }

                // The request counter and the idle check run 3500 ms after the result is reported,
                // not at once.
                JsonHelper.get().postDelayed(() -> finishTask(), 3500);
            }

            // Stops the service once no requests or downloads are left
            private void finishTask() {
                // Errors are swallowed because nothing waits on this delayed runnable.
                try {
                    getRequestCounter(DownloadService.this).decrementAndGet();
                    if (getActiveIds(DownloadService.this).size() == 0 && getActiveDownloads(DownloadService.this).getActiveCount() == 0)
                        stopIfIdle(DownloadService.this);
                } catch (Throwable e) {
                    // Ignore me
                }
            }
        };

        currentTask.execute();
    }

    /**
     * Download a Tumblr,Reddit or a Twitter post
     */
    public void startSiteDownload(final String source, final LinkType linkType, final boolean inforobot, final boolean fromBatch) {
        activeRequests.incrementAndGet();
        final boolean showNotifications = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();
        final BackgroundTask2 currentTask = new BackgroundTask2() {

            Throwable e;
            int inserted = 0;

            @Override
            public Void doInBackground() {

                try {
                    final StringBuilder msg = new StringBuilder();
                    final AtomicInteger outCode = new AtomicInteger(0);
                    // Twitter posts are not fetched here. The response stays empty and
                    // parseTwitter works from the source URL alone.
                    final String response = (linkType == LinkType.TWITTER ? "" :
                            AppUtils.fetchUrl(source, null, null, AppUtils.getPrefs(getApplicationContext()).getNetworkFlag(), 30 * 1000,
                                    AppUtils.getUserAgent(getApplicationContext()), null, null, outCode, msg, null, false, null));

                    // A positive code ends the task. 404 becomes a LoadException and gets the
                    // not-found message; any other code reports the text collected in msg.
                    if (outCode.get() > 0) {
                        if (outCode.get() == 404)
                            e = new LoadException();
                        else
                            e = new Exception(msg.toString());

                        return null;
                    }

                    // An empty page leaves e null and inserted at 0, so the user sees the
                    // zero-count message, not an error.
                    if (TextUtils.isEmpty(response) && linkType != LinkType.TWITTER)
                        return null;

                    // This also runs for Twitter, on the empty string.
                    final String content = response.replace("&quot;", "\"");
                    final Map<String, String> downloadItems;

                    StringBuilder error = new StringBuilder();
                    StringBuilder descriptionBuilder = new StringBuilder();
                    // A link type other than these three yields null and ends in LoadException.
                    downloadItems = linkType == LinkType.TUMBLR ? AppUtils.parseTumblr(content, source) :
                                    linkType == LinkType.REDDIT ? AppUtils.parseReddit(content, source, descriptionBuilder) :
                                    linkType == LinkType.TWITTER ? AppUtils.parseTwitter(source, null) : null;

                    if (downloadItems == null || downloadItems.size() == 0) {
                        throw new LoadException();
                    }

                    final List<DownloadInfo> infos = new ArrayList<>();

                    final Set<String> savedUrls = DownloadManager.getInstance().getDatabase().getSavedUrls();
                    long createdTime = System.currentTimeMillis();
                    int index = 0;

                    for (String itemUrl : downloadItems.keySet()) {
                        // The index grows before the saved-URL check, so it numbers every map
                        // entry from 1, skipped ones included. With three entries where the second
                        // is already saved, the descriptions end in " - 1" and " - 3".
                        index++;

                        if (savedUrls != null && savedUrls.contains(itemUrl))
                            continue;

                        DownloadInfo info = new DownloadInfo(true).ۦۤۜ(AppUtils.buildPath(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getDownloadFolder(), 7, false));
                        info.ۦۨ۬(AppUtils.getNetworkPrefs(getApplicationContext(), false).isWifiOnly()).ۦۧۡ(itemUrl).
                                ۦۦۢ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getProxyType()).
                                ۦۡ۟(createdTime).
                                ۦۥۧ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getTimeoutValue()).
                                ۦۧۚ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getNetworkFlag()).
                                ۦۨۙ(AppUtils.getNetworkPrefs(getApplicationContext(), false).getLimit(), true).
                                ۦۤۖ(getApplicationContext()).
                                ۦۧ۠(source)
                                .ۦۦۦ(inforobot);

                        // Same one-millisecond step as in list downloads, so times follow the
                        // map's iteration order.
                        createdTime += 1;

                        if (descriptionBuilder.length() > 0) {
                            // The index is always at least 1 here, so the suffix depends only on
                            // the map holding more than one entry.
                            info.ۦۥ۟(index > 0 && downloadItems.size() > 1 ?
                                    TextUtils.concat(descriptionBuilder, " - ", String.valueOf(index)).toString() : descriptionBuilder.toString());
                        }

                        if (DownloadManager.getInstance().getDatabase().addInfo(info, null, false)) {
                            infos.add(info);
                        }
                    }

                    if (infos.size() > 0) {
                        if (showNotifications)
                            showInsertNotification(getApplicationContext(), infos, false, 2131362480);

                        inserted = infos.size();

                        Intent data = new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
                        sendBroadcast(data);
                    } else if (error.length() > 0) {
                        throw new Exception(error.toString());
                    }
                } catch (Throwable ee) {
                    e = ee;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (e instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode()) {
                        // Only these three link types get a not-found toast; any other type shows
                        // nothing.
                        if (linkType == LinkType.TUMBLR)
                            AppUtils.showToast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131954216), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                        else if (linkType == LinkType.REDDIT)
                            AppUtils.showToast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131953545), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                        else if (linkType == LinkType.TWITTER)
                            AppUtils.showToast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131954219), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                    }
                } else if (inserted > 0) {
                    // Waits only when shouldWait(false) allows it and either no storage is left or
                    // notifications are off.
                    if ((AppUtils.getPrefs(getApplicationContext()).getStorageLeft() <= 0 || !showNotifications) && AppUtils.getPrefs(getApplicationContext()).shouldWait(false))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showMessage(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, inserted));
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showToast(getApplicationContext(), e.getMessage());
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.showToast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, 0));
                }

                JsonHelper.get().postDelayed(() -> finishTask(), 3500);
            }

            // Stops the service once no requests or downloads are left
            private void finishTask() {
                try {
                    getRequestCounter(DownloadService.this).decrementAndGet();
                    if (getActiveIds(DownloadService.this).size() == 0 && getActiveDownloads(DownloadService.this).getActiveCount() == 0)
                        stopIfIdle(DownloadService.this);
                } catch (Throwable e) {
                    // Ignore me
                }
            }
        };

        currentTask.execute();
    }

    /**
     * Premium returns true without looking at the URL. For a valid URL, checker receives whether
     * the file type is allowed, and the result is its negation. An invalid URL returns false and
     * leaves checker unchanged.
     */
    public final boolean isDuplicate(final String url, AtomicBoolean checker) {
        if (AppUtils.getPrefs(getApplicationContext()).isPremium())
            return true;

        StringBuilder itemMime = new StringBuilder();
        if (AppUtils.isValidUrl(url, itemMime)) {
            checker.set(AppUtils.getPrefs(getApplicationContext()).isFileAllowed(itemMime.toString()));
            return !checker.get();
        }

        return false;
    }

    /**
     * Any failure to start the activity is logged and not rethrown.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Throwable e) {
            AppUtils.logError(this, e);
        }
    }

    public void addDownload(final String url, final String refer, final boolean fromBatch, final boolean wantsDuplicates,
                            final boolean inforobot) {
        // The single URL and referer are wrapped in ArrayLists because a list from
        // Collections.singletonList cannot be changed.
        addDownloads(new ArrayList<>(Collections.singletonList(url)), new ArrayList<>(Collections.singletonList(refer)), null, null,
                null, fromBatch, null, wantsDuplicates, inforobot);
    }

}
