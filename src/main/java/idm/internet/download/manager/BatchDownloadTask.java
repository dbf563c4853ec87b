/*
 * Turns a list of URLs into downloads on a background task while a progress dialog shows running
 * counts that the user cannot dismiss. doInBackground walks the URLs and can drop URLs the
 * database already knows. It sends magnet links and local torrent files through handleTorrent, and
 * for every other URL it builds a DownloadInfo and turns it into a DownloadResult. The result list
 * and the atomic counters are shared with the summary that the UI thread draws. When the list runs
 * out without a cancel, results are sorted, named, checked against the database and optionally
 * started together. onPostExecute then closes the progress dialog and reports success.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.Cancelable;
import app.core.DownloadManager;
import app.core.DownloadResult;
import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.SortComparator;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.frostwire.jlibtorrent.TorrentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

public class BatchDownloadTask extends BackgroundTask2 {
    public final MyAppCompatActivity activity;
    public final BatchDownloadTask.SuccessListener listener;
    public MaterialDialog dialog;
    public MaterialDialog.Builder builder;
    /**
     * Set by the cancel button on the UI thread and read by the background loop. It is also passed
     * to createResult, so one flag stops both.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Becomes true only when the URL loop ends without cancellation; onPostExecute uses it to
     * decide whether to report success.
     */
    public boolean completed = false;
    /**
     * The counters are atomic because the background thread writes them while buildSummary reads
     * them on the UI thread.
     */
    public AtomicInteger handled = new AtomicInteger(0);
    public AtomicInteger skipped = new AtomicInteger(0);
    public AtomicInteger added = new AtomicInteger(0);
    public AtomicInteger existing = new AtomicInteger(0);
    public int total = 0;
    public List<DownloadResult> results = new ArrayList();
    public List<String> urls = new ArrayList();
    /**
     * When set, URLs are not resolved one by one: each result is accepted as is, and progress
     * updates are throttled to the final pass.
     */
    public boolean deferred;
    public long lastUpdate = System.currentTimeMillis();
    /**
     * Holds whatever Cancelable is in flight, so cancelDownload can abort it in addition to
     * setting the flag.
     */
    public final AtomicReference<Cancelable> cancelable = new AtomicReference();
    public String folder;
    public String referer;
    public boolean skipDuplicates;
    public boolean skipKnown;
    public boolean sequential;
    public boolean resumable;
    public boolean wifiOnly;
    public boolean allowMobile;
    public boolean autoRetry;
    public int segments;
    public int threadCount;
    public String fileName;
    public boolean skipFolder;
    public boolean startNow;
    public String authUser;
    public String authPassword;
    public boolean silent;
    public boolean autoSave;
    public boolean saveNow;

    public BatchDownloadTask(MyAppCompatActivity activity, List<String> urls, String folder, String referer, boolean skipDuplicates, boolean skipKnown, boolean deferred, boolean resumable, boolean wifiOnly, boolean allowMobile, boolean autoRetry, boolean startNow, int segments, int threadCount, String fileName, String authUser, String authPassword, boolean autoSave, boolean saveNow, boolean silent, boolean skipFolder, boolean sequential, BatchDownloadTask.SuccessListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.urls.addAll(urls);
        // total counts every URL, including ones later dropped by skipKnown, so handled can finish
        // below it. For example, five URLs with two known ones end at handled 3 of total 5.
        this.total = urls.size();
        this.folder = folder;
        this.referer = referer;
        this.skipDuplicates = skipDuplicates;
        this.skipKnown = skipKnown;
        this.deferred = deferred;
        this.resumable = resumable;
        this.wifiOnly = wifiOnly;
        this.allowMobile = allowMobile;
        this.autoRetry = autoRetry;
        this.startNow = startNow;
        this.segments = segments;
        this.threadCount = threadCount;
        this.fileName = fileName;
        this.authUser = authUser;
        this.authPassword = authPassword;
        this.silent = silent;
        this.autoSave = autoSave;
        this.saveNow = saveNow;
        this.skipFolder = skipFolder;
        this.sequential = sequential;
        // Back presses and outside touches are disabled, so the negative button is the only way to
        // cancel. The title depends on startNow.
        this.builder = (new MaterialDialog.Builder(activity)).cancelable(false).canceledOnTouchOutside(false).progress(true, 0).title(activity.getString(startNow ? R.string.downloading : R.string.status_preparing)).content(activity.getString(com.ironsource.adapters.aps.R.string.please_wait)).negativeText(activity.getString(R.string.cancel)).onNegative((dlg, action) -> {
            this.cancelDownload(dlg, action);
        });
    }

    /**
     * Bridges the generic callback to the typed onPostExecute(Void) below.
     */
    @Override
    public void onPostExecute(Object result) {
        this.onPostExecute((Void)result);
    }

    @Override
    public void onPreExecute() {
        // The dialog is shown before the first update, so postUpdate has something to fill with
        // the zero counts.
        this.dialog = this.builder.show();
        this.postUpdate();
    }

    /**
     * Errors are swallowed because the dialog may be dismissed between the isShowing check and
     * setContent.
     */
    public final void updateDialog() {
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.setContent(this.buildSummary());
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Background code calls this instead of updateDialog, because dialog content may only be
     * changed on the UI thread.
     */
    public final void postUpdate() {
        try {
            this.activity.runOnUiThread(() -> {
                this.updateDialog();
            });
        } catch (Throwable ignored) {
        }

    }

    public final CharSequence buildSummary() {
        // Builds five HTML lines with bold values. The last line counts items already in the
        // database and is labelled by startNow.
        return Html.fromHtml(this.activity.getString(R.string.total) + ": <b>" + this.total + "</b><br />" + this.activity.getString(R.string.handled) + ": <b>" + this.handled.get() + "</b><br />" + this.activity.getString(R.string.added) + ": <b>" + this.added.get() + "</b><br />" + this.activity.getString(R.string.skipped) + ": <b>" + this.skipped.get() + "</b><br />" + this.activity.getString(this.startNow ? R.string.downloading : R.string.previous) + ": <b>" + this.existing.get() + "</b>");
    }

    public final void cancelDownload(MaterialDialog dlg, Sentiment action) {
        // The flag is set before the in-flight operation is cancelled, so the loop sees it at its
        // next check and does not start another URL.
        this.cancelled.set(true);

        try {
            Cancelable current = (Cancelable)this.cancelable.get();
            if (current != null) {
                current.cancel();
            }
        } catch (Throwable ignored) {
        }

        dlg.dismiss();
    }

    @Override
    public Void doInBackground() {
        try {
            Set knownUrls = DownloadManager.getInstance().getDatabase().getKnownUrls();
            // Each URL that reaches DownloadInfo construction takes the next id, torrent URLs
            // included. Starting at 1000, three such URLs get 1000, 1001 and 1002.
            long nextId = System.currentTimeMillis();
            boolean hasFolder = !TextUtils.isEmpty(this.folder);
            String batchName = "";
            Iterator urlIterator = this.urls.iterator();
            while(true) {
                while(true) {
                    String url;
                    DownloadInfo info;
                    boolean torrentEnabled;
                    do {
                        do {
                            // This is the single exit of the loop, reached when the URLs run out
                            // or cancel is pressed. Only the uncancelled case goes on to finalise
                            // the results.
                            if (!urlIterator.hasNext() || this.cancelled.get()) {
                                this.urls.clear();
                                if (!this.cancelled.get()) {
                                    this.completed = true;
                                    // The login is saved under the site of the first accepted URL
                                    // and only when autoSave is on.
                                    if (!AppUtils.isBlank(batchName) && this.autoSave) {
                                        DownloadManager.getInstance().getDatabase().saveCredential(0L, batchName, this.authUser, this.authPassword, this.saveNow);
                                    }

                                    Collections.sort(this.results, new SortComparator(1));
                                    List toStart = new ArrayList();
                                    Iterator resultIterator = this.results.iterator();

                                    while(resultIterator.hasNext()) {
                                        DownloadResult item = (DownloadResult)resultIterator.next();
                                        // In deferred mode no update was posted per URL, so this
                                        // pass refreshes the dialog at most once a second, tracked
                                        // through lastUpdate.
                                        if (this.deferred && System.currentTimeMillis() - this.lastUpdate > 1000L) {
                                            this.lastUpdate = System.currentTimeMillis();
                                            this.postUpdate();
                                        }

                                        // Duplicates are left out of naming, the existing count
                                        // and the start list.
                                        if (this.skipDuplicates && item.isDuplicate()) {
                                            continue;
                                        }

                                        item.getInfo().setName(AppUtils.getNameFor(this.activity, item.getInfo(), false));
                                        // Items the database already holds are counted for the
                                        // summary but are still added to the start list.
                                        if (DownloadManager.getInstance().getDatabase().exists(item.getInfo(), item.getHash(), false)) {
                                            this.existing.incrementAndGet();
                                        }

                                        if (this.startNow) {
                                            toStart.add(item.getInfo());
                                        }
                                    }

                                    // All accepted items are started in one call rather than one
                                    // at a time.
                                    if (this.startNow && toStart.size() > 0) {
                                        DownloadService.downloadList(this.activity, toStart, false, 2131362480);
                                        toStart.clear();
                                    }
                                }

                                // Results are cleared on both paths, so a cancelled run leaves
                                // nothing behind.
                                this.results.clear();
                                return null;
                            }
                            // A URL skipped here increments no counter and gets no id.
                            url = (String)urlIterator.next();
                        } while(this.skipKnown && knownUrls.contains(url));

                        // Outside deferred mode the dialog is refreshed once for every URL that
                        // passes the filter.
                        if (!this.deferred) {
                            this.postUpdate();
                        }

                        // The batch name is the site of the first URL that gets past the known-URL
                        // filter. It is only used for the login saved at the end.
                        if (AppUtils.isBlank(batchName)) {
                            batchName = app.core.AppUtils.getDomain(url);
                        }

                        // The mode is 1 when a target folder was given and 0 otherwise.
                        info = (new DownloadInfo(true)).setUrl(url).setReferer(this.referer).setDirectory(this.folder).setMode(hasFolder ? 1 : 0).setResumable(this.resumable).setWifiOnly(this.wifiOnly).setAllowMobile(this.allowMobile).setSequential(this.sequential).setStoragePath(AppUtils.settingsFor(this.activity, false).getDefaultFolder()).setAutoRetry(this.autoRetry).setSegments(this.segments, true).setContext(this.activity).setThreadCount(this.threadCount).setFileName(this.fileName).setId(nextId++).setAuth(this.authUser, this.authPassword);
                        torrentEnabled = AppUtils.isTorrentEnabled();
                    } while(torrentEnabled && this.handleTorrent(url, info));

                    // accepted starts as the deferred flag. Deferred results are accepted
                    // outright; otherwise createResult decides and receives the shared flag and
                    // reference so a cancel can interrupt it.
                    AtomicBoolean accepted = new AtomicBoolean(this.deferred);
                    DownloadResult result;
                    if (this.deferred) {
                        result = new DownloadResult(info, null);
                    } else {
                        result = DownloadUtils.createResult(this.activity.getApplicationContext(), info, AppUtils.getSettings(this.activity).getDownloadPath(), accepted, this.cancelled, this.cancelable);
                    }

                    result.setAccepted(accepted.get());
                    if (!accepted.get()) {
                        this.skipped.incrementAndGet();
                    } else {
                        this.added.incrementAndGet();
                    }

                    // The path is set here only when the folder is not skipped, the task is not
                    // silent and notifications are off in settings.
                    if (!this.skipFolder && !this.silent && !AppUtils.getSettings(this.activity).isShowNotifications()) {
                        result.getInfo().setPath(AppUtils.buildDownloadPath(this.activity, AppUtils.getSettings(this.activity).getDownloadPath(), result.getInfo().getCategory(), this.silent));
                    }

                    // A result is kept only if no cancel happened and, with skipDuplicates, it is
                    // not a duplicate. handled is incremented either way.
                    if (!this.cancelled.get() && (!this.skipDuplicates || !result.isDuplicate())) {
                        this.results.add(result);
                    }

                    this.handled.incrementAndGet();
                }
            }
        } catch (Throwable ignored) {
        }
        // Errors end the task with completed still false, so no success dialog is shown.
        return null;
    }

    // Queues a local torrent file or a magnet link; true when the url needs no regular handling
    private boolean handleTorrent(String url, DownloadInfo info) {
        try {
            SmartFile file = new SmartFile(url);
            // Remote or unreadable paths can only be magnet links. Anything else returns false and
            // goes through regular handling.
            if (!file.isLocal() || !file.isReadable()) {
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet")) {
                    Torrent magnetTorrent = new Torrent();
                    info.setTorrent(magnetTorrent);
                    AppUtils.prepareInfo(info);
                    // A magnet whose info hash is already stored is dropped, with no counter
                    // changed.
                    if (DownloadManager.getInstance().getDatabase().hasInfoHash(info.getTorrentInfoHash())) {
                        return true;
                    }

                    magnetTorrent.setSavePath(AppUtils.getSettings(this.activity).getTorrentPath());
                    info.setPath(AppUtils.buildDownloadPath(this.activity, AppUtils.getSettings(this.activity).getDownloadPath(), 8, this.silent));
                    // After a cancel the result is not kept, but added and handled are still
                    // incremented.
                    if (!this.cancelled.get()) {
                        this.results.add(new DownloadResult(info, null));
                    }

                    this.added.incrementAndGet();
                    this.handled.incrementAndGet();
                    return true;
                }

                return false;
            }

            TorrentInfo torrentInfo = new TorrentInfo(new File(url));
            // An unreadable torrent file counts as handled but is not added, and returning true
            // keeps it from being treated as a regular URL.
            if (!torrentInfo.isValid()) {
                this.handled.incrementAndGet();
                return true;
            }

            if (DownloadManager.getInstance().getDatabase().hasInfoHash(torrentInfo.infoHash().toString())) {
                return true;
            }

            Torrent torrent = new Torrent();
            torrent.setInfoHash(torrentInfo.infoHash().toString());
            info.setName(torrentInfo.name());
            info.setTotalSize(torrentInfo.totalSize());
            torrent.setSavePath(AppUtils.getSettings(this.activity).getTorrentPath());
            info.setPath(AppUtils.buildDownloadPath(this.activity, AppUtils.getSettings(this.activity).getDownloadPath(), 8, this.silent));
            info.setTorrent(torrent);
            if (!this.cancelled.get()) {
                this.results.add(new DownloadResult(info, null));
                // The torrent file is attached to its info hash only when the result is kept.
                AppUtils.attachTorrent(file, torrent.getInfoHash());
            }

            this.added.incrementAndGet();
            this.handled.incrementAndGet();
        } catch (Throwable ignored) {
            // Any failure while reading the torrent falls back to regular handling of the URL.
            return false;
        }

        return true;
    }

    public void onPostExecute(Void unused) {
        try {
            // Dismissal errors are ignored because cancelDownload may already have closed the
            // dialog.
            this.dialog.dismiss();
        } catch (Throwable ignored) {
        }

        // A cancelled or failed run ends silently, with no listener call and no summary dialog.
        if (this.completed) {
            if (this.listener != null) {
                this.listener.onSuccess();
            }

            (new MaterialDialog.Builder(this.activity)).title(this.activity.getString(R.string.complete) + "!").content(this.buildSummary()).negativeText(this.activity.getString(R.string.ok)).show();
        }

    }

    /**
     * Called once after an uncancelled run, before the summary dialog is shown.
     */
    public interface SuccessListener {
        void onSuccess();
    }
}
