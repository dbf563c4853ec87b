/*
 * Background work runs once per start request, then the service's process is killed. On API 26+
 * the work starts with a foreground notification. A request can ask only to rebuild the ad-block
 * lists, or only to refresh filters. Otherwise the service sets up storage, does a once-a-day
 * filter URL update, fetches remote block rules and settings, fetches bookmark thumbnails, deletes
 * temporary folders and then calls refreshFilters. refreshFilters decides whether filter lists are
 * due and hands them to updateFilterList, which downloads sources and rebuilds through
 * AdFilterManager. cancelRegistry is shared by every download and rebuild, and onDestroy cancels
 * it.
 */
package idm.internet.download.manager;

import app.core.AppSettings;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.database.BookMarkItem;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.core.SourceType;
import app.core.SmartFile;
import app.core.DownloadManager2;
import app.core.AdblockFilterSource;
import app.core.AdFilterManager;
import core.AppUtils;
import app.core.CancelRegistry;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.zhanghai.android.materialprogressbar.R;

public class CheckAppVersion extends IntentService {

    public final CancelRegistry cancelRegistry = new CancelRegistry();

    /**
     * Tests only the name, using find rather than a full match, so an unanchored pattern would
     * match a substring. The pattern used in refreshFilters is anchored with ^ and $.
     */
    public static boolean matchesName(Pattern pattern, File dir, String name) {
        return pattern.matcher(name).find();
    }

    public CheckAppVersion() {
        super("CheckAppVersion");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BrowserApp.initApp(getApplication(), getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Downloads and rebuilds were handed this registry, so cancelling it lets them stop when
        // the service is destroyed.
        cancelRegistry.cancel();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Records whether startForeground ran, so the finally block calls stopForeground only
        // then. It stays false below API 26.
        boolean fgRemove = false;
        try {
            fgRemove = showNotification(getString(2131953957));
            AppUtils.setAppRunning(getApplicationContext(), true);
            AppUtils.initStatics();
            // A parse-only request skips everything else. The finally block still stops the
            // foreground and kills the process.
            if(intent != null && intent.getBooleanExtra("extra_parse_ab_list", false)) {
                parseAbList();
                return;
            }
            String storagePath = AppUtils.getSettings(getApplicationContext()).getStoragePath();
            // When the configured storage folder exists, the hosts file is applied to it unless
            // saving goes to external storage, in which case the folder is created instead.
            if(!AppUtils.isNullOrEmpty(storagePath)) {
                SmartFile sf = new SmartFile(storagePath);
                if(sf.exists()) {
                    if(!AppUtils.getSettings(getApplicationContext()).isSaveToExternal()) {
                        AppUtils.applyHostsFile(sf.getFile(), AppUtils.getSettings(getApplicationContext()).getHostsPath());
                    } else {
                        sf.mkdirs();
                    }
                }
            }
            // A create_folders request runs only refreshFilters after the storage setup above.
            if(intent != null && intent.getBooleanExtra("create_folders", false)) {
                refreshFilters();
                return;
            }
            try {
                // Stores the day of the year so the URL is resolved at most once per calendar day.
                // Example: stored 45 and today 46 means it runs. Stored 46 today means it is
                // skipped, and so does the same day a year later.
                if(AppUtils.getSettings(getApplicationContext()).getInt("dtfurlupdate") != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                    AppUtils.getSettings(getApplicationContext()).saveFilterUrl(AppUtils.resolveUrl(AppUtils.getSettings(this).getUpdateUrl(), (AtomicBoolean) null), true);
                    AppUtils.getSettings(getApplicationContext()).putInt("dtfurlupdate", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                }
            } catch (Throwable ignored) {}
            try {
                if(AppUtils.isNetworkConnected(this)) {
                    // Block rules are written only when the map has entries. Map.get yields null
                    // for any of the four keys that is absent.
                    Map<String, String> remoteConfig = AppUtils.fetchRemoteMap(getApplicationContext(), 30249, 249);
                    if(remoteConfig.size() > 0) {
                        DownloadUtils.saveBlockRules(
                                remoteConfig.get("b_i_list"),
                                remoteConfig.get("b_e_list"),
                                remoteConfig.get("b_d_list"),
                                remoteConfig.get("b_r_list")
                        );
                    }
                    AppSettings pref = AppUtils.getPreferences(getApplicationContext());
                    // Settings are saved first, then broadcast so other components can reload
                    // them.
                    DownloadUtils.saveSettings(getApplicationContext(), pref.getItems());
                    try {
                        sendBroadcast(new Intent("idm.internet.download.manager:action_refresh_settings").putExtra("items", pref.getItems()));
                    } catch (Throwable ignored) {}
                    try {
                        File cacheDir = getCacheDir();
                        List<BookMarkItem> bookMarkItems = DownloadUtils.loadBookmarks(getApplicationContext());
                        for(BookMarkItem bmi : bookMarkItems) {
                            try {
                                // Skips JavaScript bookmarks, folders, and bookmarks whose cached
                                // thumbnail file, named from the URL's hashCode, already exists in
                                // the cache directory. Each bookmark has its own try, so one
                                // failure does not stop the rest.
                                if(bmi.isJavaScript() || bmi.isFolder() || new File(cacheDir, "b_" + bmi.getUrl().hashCode() + ".png").exists()) continue;
                                DownloadUtils.downloadThumbnail(this, bmi.getUrl(), AppUtils.getSettings(this).getDownloadDirectory(), null);
                            } catch (Throwable ignored) {}
                        }
                        bookMarkItems.clear();
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // Each cleanup step has its own try so one failing deletion does not block the
                // next.
                new SmartFile(getFilesDir(), "hosts.txt").delete();
            } catch (Throwable ignored) {}
            try {
                new SmartFile(AppUtils.getSettings(getApplicationContext()).getStoragePath(), ".tmppages").deleteDirectory();
            } catch (Throwable ignored) {}
            try {
                new SmartFile(getCacheDir(), "archived_pages").deleteDirectory();
            } catch (Throwable ignored) {}
            refreshFilters();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if(fgRemove) {
                stopForeground(true);
            }
            // Runs on every exit path, including the early returns, ending the whole process after
            // the foreground notification is removed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public final void refreshFilters() {
        try {
            try {
                // The "dummy" setting is a path template. {{internal}} becomes the files directory
                // and {{external}} the external files directory, or the files directory when
                // external storage is unavailable. An empty result or a failed mkdirs of its
                // parent ends the whole refresh.
                String dummy = AppUtils.getSettings(this).getString("dummy")
                        .replace("{{internal}}", getFilesDir().getAbsolutePath())
                        .replace("{{external}}", (getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir()).getAbsolutePath());
                if(TextUtils.isEmpty(dummy) || !new SmartFile(new SmartFile(dummy).getParentFile()).mkdirs()) {
                    Log.e("AdblockerListSource", "Unable to create folder to save filters");
                    return;
                }
            } catch (Throwable ignored) {}
            try {
                // When the server version of the subscription under uuidKey is higher than the
                // local one, that subscription is downloaded. The local version is advanced on
                // success, on cancellation, or when the subscription is missing. Example: srv 5
                // and local 4 with a failed, uncancelled download leaves local at 4, so it is
                // retried on the next run.
                int serverVersion = AppUtils.getSettings(this).getInt("srv_1dmfv");
                if(serverVersion > AppUtils.getSettings(this).getInt("local_1dmfv")) {
                    AdblockFilterSource filter = DownloadManager2.getInstance(getApplicationContext()).getFilterSubscription(AppUtils.uuidKey);
                    if(filter != null) {
                        AtomicBoolean cancelled = new AtomicBoolean(false);
                        if(DownloadUtils.downloadSource(this, filter, false, null, cancelRegistry)) {
                            AppUtils.getSettings(this).putInt("local_1dmfv", serverVersion);
                            DownloadManager2.getInstance(getApplicationContext()).save(filter);
                        } else if(cancelRegistry.isCancelled()) {
                            AppUtils.getSettings(this).putInt("local_1dmfv", serverVersion);
                        }
                    } else {
                        AppUtils.getSettings(this).putInt("local_1dmfv", serverVersion);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A non-positive last-update time means no list update has been recorded. Old hosts
            // files are deleted and a forced rebuild runs, and the time is stamped only if that
            // rebuild reports success.
            long lastUpdate = AppUtils.getSettings(this).getLastUpdate();
            if(lastUpdate <= 0) {
                try {
                    AppUtils.deleteFile(new File(getFilesDir(), "hosts.txt"));
                } catch (Throwable ignored) {}
                try {
                    AppUtils.deleteFile(new File(getFilesDir(), "hosts-online.txt"));
                } catch (Throwable ignored) {}
                try {
                    // Example: hosts-12.txt matches and is deleted. hosts-online.txt does not
                    // match and is removed by its own call above.
                    final Pattern pattern = Pattern.compile("^hosts-[\\d]+\\.txt$");
                    File[] lists = getFilesDir().listFiles((dir, name) -> matchesName(pattern, dir, name));
                    if(lists != null) {
                        for(File f : lists) {
                            AppUtils.deleteFile(f);
                        }
                    }
                } catch (Throwable ignored) {}
                if(updateFilterList(DownloadManager2.getInstance(getApplicationContext()).getAllFilters(new AtomicInteger(0)), true)) {
                    AppUtils.getSettings(this).setLastUpdate(System.currentTimeMillis(), true);
                }
                return;
            }
            // In scheduled mode the timestamp is written before updating, so a failed update still
            // waits a full interval. Example: days 3 and a normalized last update four days ago
            // gives 4 ≥ 3, so the update runs. Days 0 never updates and still returns.
            if(AppUtils.getSettings(this).isScheduledUpdate()) {
                int days = AppUtils.getSettings(this).getIntervalDays();
                if(days > 0 && AppUtils.getNow() - AppUtils.normalizeTime(lastUpdate) >= TimeUnit.DAYS.toMillis(days)) {
                    AppUtils.getSettings(this).setLastUpdate(System.currentTimeMillis(), true);
                    updateFilterList(DownloadManager2.getInstance(getApplicationContext()).getAllFilters(new AtomicInteger(0)), false);
                }
                return;
            }
            // The fallback interval from "abfauis" applies only when positive and the network is
            // not blocked, with the same stamp-before-update order.
            int days = AppUtils.getSettings(this).getInt("abfauis");
            if(days > 0 && !AppUtils.isNetworkBlocked(this)) {
                if(AppUtils.getNow() - AppUtils.normalizeTime(lastUpdate) >= TimeUnit.DAYS.toMillis(days)) {
                    AppUtils.getSettings(this).setLastUpdate(System.currentTimeMillis(), true);
                    updateFilterList(DownloadManager2.getInstance(getApplicationContext()).getAllFilters(new AtomicInteger(0)), false);
                }
                return;
            }
            // Otherwise only the filters due for checking are updated, and only when the check was
            // not cancelled and returned at least four entries. The time is stamped only when
            // updateFilterList returns true.
            AtomicBoolean cancelled = new AtomicBoolean(false);
            List<AdblockFilterSource> list = DownloadManager2.getInstance(getApplicationContext()).getFiltersToCheck(cancelled);
            if(!cancelled.get() && list.size() >= 4 && updateFilterList(list, false)) {
                AppUtils.getSettings(this).setLastUpdate(System.currentTimeMillis(), true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first zip entry's comment as a long. A missing or unparsable comment gives -1,
     * which is clamped to 0, and any exception also yields 0. The zip is closed in finally either
     * way.
     */
    public final long getArchiveTimestamp(SmartFile abArchive) {
        ZipFile zipFile = null;
        long timestamp = 0L;
        try {
            zipFile = new ZipFile(abArchive.getFile());
            ZipEntry zipEntry = zipFile.entries().nextElement();
            timestamp = Math.max(0, AppUtils.parseLong(zipEntry.getComment(), -1L));
        } catch (Throwable ignored) {
        } finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable ignored) {}
            }
        }
        return timestamp;
    }

    public final void parseAbList() throws InterruptedException {
        showNotification(getString(2131953359));
        List<AdblockFilterSource> list = DownloadManager2.getInstance(getApplicationContext()).getAllFilters(new AtomicInteger(0));
        List<AdblockFilterSource> all = new ArrayList<>(list.size());
        for(AdblockFilterSource filter : list) {
            // Keeps enabled, non-manual filters with a downloadable path, the same selection the
            // full rebuild in updateFilterList uses.
            if(!filter.isEnabled() || filter.getSourceType() == SourceType.MANUAL.getCode() || !AppUtils.isDownloadable(filter.getPath(true))) continue;
            all.add(filter);
        }
        new AdFilterManager(null).update(getApplicationContext(), all, cancelRegistry);
        try {
            sendBroadcast(new Intent("intent.action.ACTION_REFRESH_ADBLOCK"));
        } catch (Throwable ignored) {}
    }

    public final boolean showNotification(CharSequence title) {
        // Below API 26 no foreground notification is posted and false is returned, so callers skip
        // stopForeground.
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), DownloadUtils.getNotificationChannelId(this));
        builder.setContentText(title).setSmallIcon(2131231715);
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(2131953177));
        builder.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // Always uses id 2, so every call replaces the same notification's text. setOnlyAlertOnce
        // keeps those updates silent.
        startForeground(2, builder.build());
        return true;
    }

    /**
     * True only when opening the filter's resolved path returns a non-null stream without
     * throwing. The stream is closed in every case.
     */
    public final boolean isSourceReachable(AdblockFilterSource source) {
        boolean result = false;
        InputStream in = null;
        try {
            in = new SmartFile(source.getPath(true)).openInputStream();
            result = in != null;
        } catch (Throwable ignored) {}
        AppUtils.closeQuietly(in);
        return result;
    }

    public final boolean updateFilterList(List<AdblockFilterSource> list, boolean ignoreChecksumsAndForce) throws InterruptedException {
        // An empty or null list counts as success.
        if(list == null || list.size() == 0) return true;
        boolean result = false;
        boolean full = false;
        List<AdblockFilterSource> selectedFilters = new ArrayList<>(list.size());
        Iterator<AdblockFilterSource> it = list.iterator();
        while(it.hasNext()) {
            AdblockFilterSource filter = it.next();
            String path = filter.getPath(true);
            // Only enabled WEB or LOCAL sources that have both a path and a title are considered.
            if(TextUtils.isEmpty(path) || !filter.isEnabled() || (filter.getSourceType() != SourceType.WEB.getCode() && filter.getSourceType() != SourceType.LOCAL.getCode()) || TextUtils.isEmpty(filter.getTitle())) continue;
            boolean isDownloadable = AppUtils.isDownloadable(path);
            // In forced mode a downloadable path is recorded as an archive instead of being
            // downloaded. The size field stores the archive timestamp and the etag its checksum.
            // Saving it marks a full rebuild as needed.
            if(ignoreChecksumsAndForce && isDownloadable) {
                SmartFile abArchive = new SmartFile(path);
                filter.setPath(abArchive.getPath(false)).setTitle(getString(2131952620)).setSize(getArchiveTimestamp(abArchive)).setEtag(abArchive.getChecksum(false)).setValid(true);
                DownloadManager2.getInstance(getApplicationContext()).save(filter);
                full = true;
                result = true;
                continue;
            }
            selectedFilters.add(filter);
        }
        if(selectedFilters.size() > 0) {
            File filesDir = getFilesDir();
            File abnfp = new File(filesDir, "abnfp.bin");
            File abnhp = new File(filesDir, "abnhp.bin");
            File abcfp = new File(filesDir, "abcfp.bin");
            // If any of the three .bin files is missing, a full rebuild is required even when no
            // download succeeds.
            if(!abnfp.exists() || !abnhp.exists() || !abcfp.exists()) {
                full = true;
            }
            // from here on the result reports whether any list was downloaded
            result = false;
            for(AdblockFilterSource filter : selectedFilters) {
                new StringBuilder().append("Downloading ").append(filter.getName());
                showNotification(TextUtils.concat(getString(R.string.downloading), " ", filter.getName()));
                // A successful download marks a full rebuild as needed.
                if(DownloadUtils.downloadSource(this, filter, false, null, cancelRegistry)) {
                    full = true;
                    result = true;
                }
                // After cancellation, filter state is no longer saved.
                if(!cancelRegistry.isCancelled()) {
                    DownloadManager2.getInstance(getApplicationContext()).save(filter);
                }
            }
        }
        if(full) {
            List<AdblockFilterSource> all = DownloadManager2.getInstance(getApplicationContext()).getAllFilters(new AtomicInteger(0));
            List<AdblockFilterSource> filters = new ArrayList<>(all.size());
            for(AdblockFilterSource filter : all) {
                // In forced mode, reaching any selected source that cannot be opened returns false
                // before the rebuild starts.
                if(!filter.isEnabled() || filter.getSourceType() == SourceType.MANUAL.getCode() || !AppUtils.isDownloadable(filter.getPath(true))) continue;
                filters.add(filter);
                if(ignoreChecksumsAndForce && !isSourceReachable(filter)) {
                    return false; // abort early
                }
            }
            showNotification(getString(2131953359));
            new AdFilterManager(null).update(getApplicationContext(), filters, cancelRegistry);
            try {
                sendBroadcast(new Intent("intent.action.ACTION_REFRESH_ADBLOCK"));
            } catch (Throwable ignored) {}
        }
        // Outside forced mode the result is always true once this point is reached. In forced mode
        // it is true only if an archive was recorded and no source was queued for download, or if
        // a queued source downloaded successfully.
        return !ignoreChecksumsAndForce || result;
    }
}
