/*
 * Turns WebView download requests into DownloadInfo records and routes each one into the app's
 * download flow. onDownloadStart cleans the url and referer. When the tab has no download yet, it
 * first asks the ad blocker; when the tab already holds one, it restores the tab's resource list
 * instead. It then builds a DownloadInfo for either a torrent/magnet or a plain file, and may
 * offer to restart a matching earlier download of the tab. Otherwise Connect probes the url in the
 * background, parsing playlists or torrent metadata, and ends in showAddDialog. SaveBlobTask
 * separately saves blob: urls by running a script in the page and waiting for the JS interface to
 * report back.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.utils.UrlUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.AdBlockResult;
import app.core.MaterialDialog;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.DownloadTask2;
import app.core.HttpResponse;
import app.core.ProgressTask;
import app.core.ResourceLoader;
import app.core.ResourceRequest;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.TriState;
import app.core.JsonHelper;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.MediaScannerService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance serves one tab. The WClient receives connection results and resource lists. The
 * LightningView supplies the activity, tab id, referer, extra headers and the tab's current
 * DownloadInfo, which is used for the restart offer.
 */
public class IDMDownloadListener implements DownloadListener {

    /**
     * Every result sent to it is tagged with mLightningView.getId(), read at the time of the call.
     */
    private final WClient mWClient;
    /**
     * Package-private, so code in the same package can read it directly.
     */
    final LightningView mLightningView;
    /**
     * Created once in the constructor and passed to parsePlaylist in Connect, which reports single
     * fetched resources and unfetched urls through it.
     */
    private final ResourceLoader.ResourceCallback listener;

    /**
     * The callback built here reads the tab id only when a result arrives, so it always reports
     * under the tab's id at that moment.
     */
    public IDMDownloadListener(WClient wClient, LightningView lightningView) {
        this.mWClient = wClient;
        this.mLightningView = lightningView;
        // Forwards resources found by the playlist parser to the client as if each were its own
        // connected response.
        this.listener = new ResourceLoader.ResourceCallback() {
            @Override
            public void fetched(String host, String path, String referer, DownloadTask2 dti, String originUrl, int c, int t, String error) {
                DownloadTask2 info = dti;
                if (info == null) {
                    return;
                }
                List<DownloadTask2> tasks = new ArrayList<>();
                tasks.add(info);
                mWClient.onResponse(mLightningView.getId(), referer, 103, "Connected", host, info.getUrl(false), path, info.getContentType(),
                        info.getFileName(), info.getContentLength(), true, referer, "", tasks, originUrl,
                        false, null, -1, c, t, error, true, null, null);
            }

            @Override
            public void resourcesNotFetched(Set<String> urls, boolean stop) {
                mWClient.onResourcesNotFetched(mLightningView.getId(), urls, stop);
            }
        };
    }

    /**
     * Broadcasts info.copy(true) rather than info itself, under the app's download action. Any
     * failure, including a null info or an activity that is gone, is swallowed, so callers never
     * see an exception.
     */
    final void sendBroadCast(DownloadInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_broad_cast");
            intent.putExtra("extra_download_info", info.copy(true));
            mLightningView.getAppActivity().sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Background probe of a DownloadInfo before it is offered to the user. onPreExecute shows a
     * progress dialog whose only early exit is its negative button. doInBackground fills the info
     * from the network, from a local torrent file, or from a stored torrent. onPostExecute then
     * either offers to restart a matching download of the tab or opens the add screen.
     */
    public class Connect extends BackgroundTask2<Void> {

        /**
         * When true, a failed probe ends silently instead of still opening the add screen.
         * onDownloadStart passes its getFilename argument here, so WebView downloads (false)
         * always reach the add screen.
         */
        private boolean cancelOnFailure = false;
        /**
         * Kept so onPostExecute can dismiss the dialog that onPreExecute showed.
         */
        private MaterialDialog dialog;
        /**
         * Built once in the constructor, so onPreExecute only has to show it.
         */
        private MaterialDialog.Builder dialogBuilder;
        /**
         * Set by getFileNameOkHttp on a bad status, an HTML answer or any exception. It is written
         * in doInBackground and read in onPostExecute.
         */
        private AtomicBoolean failed = new AtomicBoolean(false);
        /**
         * Set by the dialog's negative button, and by getFileNameOkHttp after a resource list was
         * handed to the client. parsePlaylist also receives it. onPostExecute stops at once when
         * it is set.
         */
        private AtomicBoolean cancel = new AtomicBoolean(false);
        /**
         * The record being probed. doInBackground fills it in place, and onPostExecute passes this
         * same object on.
         */
        private DownloadInfo downloadInfo;
        /**
         * Parsed metadata produced by doInBackground and handed to showAddDialog. It stays null
         * for plain files and when torrent decoding throws.
         */
        private TorrentInfo torrentInfo;

        public Connect(DownloadInfo downloadInfo, boolean cancelOnFailure) {
            this.downloadInfo = downloadInfo;
            this.cancelOnFailure = cancelOnFailure;
            // The title depends on whether an info hash is already known: without one the url
            // still has to be connected; with one only the torrent metadata is read.
            dialogBuilder = new MaterialDialog.Builder(mLightningView.getAppActivity())
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .progress(true, 0)
                    .title(TextUtils.isEmpty(downloadInfo.getTorrentInfoHash()) ?
                            mLightningView.getAppActivity().getString(me.zhanghai.android.materialprogressbar.R.string.connecting) :
                            mLightningView.getAppActivity().getString(me.zhanghai.android.materialprogressbar.R.string.downloading_metadata))
                    .content(mLightningView.getAppActivity().getString(R.string.please_wait))
                    .negativeText(mLightningView.getAppActivity().getString(2131951665))
                    .onNegative(new MaterialDialog.AppDialogListener() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment which) {
                            // Setting the flag makes onPostExecute return before any further
                            // dialog opens, and lets parsePlaylist see the request while it is
                            // still working.
                            cancel.set(true);
                            dialog.dismiss();
                            cancel();
                        }
                    });
        }

        /**
         * Opens the url once with a bytes=0- range and records size, mime type, file name and
         * range support in downloadInfo. A bad status or an HTML answer sets failed1 but still
         * falls through to the single-file path. Only a non-empty list from a successful
         * parsePlaylist is handed to the client; in that case cancel is set and null is returned.
         * A single .torrent body is parsed into the returned TorrentInfo. The response is closed
         * in finally on every path.
         */
        private TorrentInfo getFileNameOkHttp(DownloadInfo downloadInfo, AtomicBoolean failed1) throws Exception {
            HttpResponse response = null;
            TorrentInfo torrentInfo = null;
            try {
                AppUtils.persistInfo(downloadInfo);
                // Despite its name, this holds the credentials header; it is passed to
                // openConnection in the slot after the cookies.
                String url = downloadInfo.getCredentialsHeader();
                String userAgent = downloadInfo.getUserAgent();
                // A default agent is filled in only when none was given and the url fails
                // isValidUrl. Otherwise the given, possibly empty, agent is passed on.
                if (TextUtils.isEmpty(userAgent) && !AppUtils.isValidUrl(downloadInfo.getUrl())) {
                    userAgent = AppUtils.getDefaultUserAgent(mLightningView.getAppActivity());
                }
                // the request's timeout, in milliseconds (the setting is in seconds)
                int timeout = AppUtils.getPrefs(mLightningView.getAppActivity()).getTimeout() * 1000;
                // Chosen in order: empty after an earlier not-found mark, else the page the
                // download came from, else the download url itself. The result goes to
                // openConnection, parsePlaylist and the client.
                String originUrl;
                // status 13 marks a file that was not found before
                if (downloadInfo.getUseReferer() == 13) {
                    originUrl = "";
                } else if (!TextUtils.isEmpty(downloadInfo.getSourceUrl())) {
                    originUrl = downloadInfo.getSourceUrl();
                } else {
                    originUrl = downloadInfo.getUrl();
                }
                // openConnection fills this with the effective url. When non-empty, it replaces
                // the download url below, and buildRequestUrl combines it with the response host
                // and path.
                StringBuilder ref = new StringBuilder();
                // Set by openConnection. It is read only when no list was parsed, to mark the info
                // with 13 for the next attempt.
                AtomicBoolean notFound = new AtomicBoolean(false);
                // Held in an AtomicInteger so that fetchResources can update the category
                // (openConnection only reads it: 1 asks for the "fs" header). The updated value
                // is written back into downloadInfo and also passed on with the resource list.
                AtomicInteger category = new AtomicInteger(downloadInfo.getSpecialType());
                // The bytes=0- range lets a range-capable server answer 206. That both marks range
                // support below and tells parseContentLength how to read the size. Redirects are
                // followed up to AppUtils.maxRedirects.
                response = AppUtils.openConnection(null, ref, downloadInfo.getUrl(),
                        downloadInfo.isProxy(), downloadInfo.getCookies(), url, downloadInfo.getUsername(),
                        downloadInfo.getPassword(), userAgent, downloadInfo.getUserAgent(), originUrl, timeout, "bytes=0-",
                        AppUtils.maxRedirects, false, notFound, category, null, downloadInfo.getHeadersMap());
                // The raw Content-Type is kept apart from the resolved mime type; both are handed
                // to parsePlaylist and to the client.
                String contentType = response.getContentType();
                downloadInfo.setSpecialType(category.get());
                // A 206 reply tells parseContentLength the size comes from a partial response. A
                // result of zero or less leaves the stored total size untouched, so the size the
                // WebView reported survives a server that sends no length.
                long contentLength = AppUtils.parseContentLength(response, response.getStatusCode() == 206);
                if (contentLength > 0) {
                    downloadInfo.setTotalSize(contentLength);
                }
                // Resolved from the effective url, the response and the total size just stored,
                // which may still be the WebView's value.
                String mimeType = AppUtils.resolveMimeType(AppUtils.buildRequestUrl(ref, response.getHost(), response.getPath()),
                        response, downloadInfo.getTotalSize());
                String contentDisposition = response.getHeader("Content-Disposition");
                // The name from Content-Disposition or the url overwrites the one guessed in
                // onDownloadStart.
                downloadInfo.setFileName(AppUtils.resolveFileName(AppUtils.buildRequestUrl(ref, response.getHost(),
                        response.getPath()), contentDisposition, mimeType, null));
                List<DownloadTask2> vi = null;
                // Anything but 200 or 206 counts as failure but does not return. For example, a
                // 404 sets failed1 and leaves vi null; the single-file path then records the mime
                // type but sets range support neither way.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 206) {
                    failed1.set(true);
                } else if (!TextUtils.isEmpty(mimeType) && mimeType.contains("text/html")) {
                    failed1.set(true);
                } else {
                    // parsePlaylist reports through success whether its list is usable; a false
                    // result discards the list even when it has entries.
                    AtomicBoolean success = new AtomicBoolean();
                    AtomicReference<String> ti = new AtomicReference<>();
                    vi = i.AppUtils.parsePlaylist(true, true, response, downloadInfo.getUrl(), ref.toString(),
                            mimeType, contentLength, null, null, null, contentType, null,
                            originUrl, downloadInfo.getSourceUrl(), AppUtils.getPrefs(mLightningView.getAppActivity()).isProxyEnabled(),
                            success, cancel, listener, category, ti, null, downloadInfo.getHeadersMap(), null);
                    if (!success.get()) {
                        vi = null;
                    }
                }
                // Single-file path, reached on failure, on a response that is not a playlist, and
                // on an empty list.
                if (vi == null || vi.size() == 0) {
                    if (notFound.get()) {
                        downloadInfo.setUseReferer(13);
                    }
                    // The effective url replaces the original one, and the client is told the
                    // download started there. An error from the client must not stop the probe.
                    if (ref.length() > 0) {
                        downloadInfo.setUrl(ref.toString());
                        try {
                            mWClient.onDownloadStart(mLightningView.getId(), ref.toString());
                        } catch (Throwable ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(mimeType)) {
                        downloadInfo.setMimeType(mimeType);
                    }
                    // Range support is learned only from 200 (the whole body, so no ranges) or 206
                    // (partial content for the bytes=0- request). Other codes leave it as it was.
                    if (response.getStatusCode() == 200) {
                        downloadInfo.setRangeSupport(TriState.NO);
                    } else if (response.getStatusCode() == 206) {
                        downloadInfo.setRangeSupport(TriState.YES);
                    }
                    // Torrent handling needs the feature enabled and either a .torrent name
                    // (case-insensitive) or the bittorrent mime type.
                    if (AppUtils.isTorrentEnabled() && ((!TextUtils.isEmpty(downloadInfo.getFileName()) && downloadInfo.getFileName()
                            .toLowerCase().endsWith(".torrent")) || (!TextUtils.isEmpty(mimeType)
                            && mimeType.equalsIgnoreCase("application/x-bittorrent")))) {
                        Torrent torrent = new Torrent();
                        // The body is copied to a temp file in the cache directory, because
                        // TorrentInfo is built here from a File.
                        File file = File.createTempFile("torrent", null, mLightningView.getAppActivity().getCacheDir());
                        SmartFile destFile = new SmartFile(file);
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = response.getInputStream();
                            out = destFile.openOutputStream();
                            // Copies in 16 KiB chunks until read returns -1.
                            byte[] buf = new byte[16384];
                            int bytesRead;
                            while ((bytesRead = in.read(buf)) != -1) {
                                out.write(buf, 0, bytesRead);
                            }
                            // The streams are closed before parsing so the file is complete on
                            // disk; the finally block closes them a second time without effect on
                            // the result.
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(out);
                            torrentInfo = new TorrentInfo(new File(destFile.getPath()));
                            // Only valid metadata updates the info, setting name, total size and
                            // trackers. Otherwise the name and size taken from the response stay.
                            if (torrentInfo.isValid()) {
                                torrent.setInfoHash(torrentInfo.infoHash().toString());
                                downloadInfo.setFileName(torrentInfo.name());
                                downloadInfo.setTotalSize(torrentInfo.totalSize());
                                List<String> trackers = new ArrayList<>();
                                for (AnnounceEntry entry : torrentInfo.trackers()) {
                                    if (!TextUtils.isEmpty(entry.url())) {
                                        trackers.add(entry.url());
                                    }
                                }
                                // Trackers are stored in the file-list field. An empty list is
                                // stored as null, not as an empty array.
                                downloadInfo.setFileList(trackers.size() > 0 ? trackers.toArray(new String[0]) : null);
                                // The temp file is moved to the torrent's path only when that path
                                // is non-empty after the hash was set.
                                if (!TextUtils.isEmpty(torrent.getTorrentPath())) {
                                    destFile.replaceWith(new File(torrent.getTorrentPath()));
                                }
                            }
                        } catch (Throwable e) {
                            // the temporary file is only kept when it was read completely
                            destFile.delete();
                        } finally {
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(out);
                        }
                        // Save path, directory and Torrent are set even when parsing failed, so a
                        // .torrent response always carries a Torrent, with the directory built for
                        // category 8.
                        torrent.setSavePath(AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultDirectory());
                        downloadInfo.setDirectory(AppUtils.buildDownloadPath(mLightningView.getAppActivity(),
                                AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultCategory(), 8, false));
                        downloadInfo.setTorrent(torrent);
                    }
                    // Category comes from the final file name and mime type; for a valid torrent
                    // that name is the torrent's own.
                    downloadInfo.setCategory(AppUtils.getFileType(downloadInfo.getFileName(), mimeType));
                    // The final url after redirects is kept as the original url only when it
                    // differs from the download url.
                    if (!AppUtils.isSameUrl(downloadInfo.getUrl(), response.getFinalUrl())) {
                        downloadInfo.setOriginalUrl(response.getFinalUrl());
                    }
                    // Returns the parsed torrent, or null for a plain file; the finally block
                    // still closes the response.
                    return torrentInfo;
                }
                // List path: the parsed resources replace this download. One task with separate
                // streams switches the connectivity mode from 0 to 2 for the whole list.
                try {
                    int connectivityMode = 0;
                    for (DownloadTask2 task : vi) {
                        if (task.hasSeparateStreams()) {
                            connectivityMode = 2;
                            break;
                        }
                    }
                    // The list carries the category as the parser updated it. Client errors are
                    // ignored, so the toast and the cancel below still happen.
                    mWClient.onResponse(mLightningView.getId(), originUrl, 103, "Connected", downloadInfo.getUrl(),
                            downloadInfo.getAudioUri(), contentType, downloadInfo.getFileName(), mimeType, contentLength, true, originUrl, "",
                            vi, downloadInfo.getCookies(), false, null, -1, connectivityMode, category.get(), null, false, null, null);
                } catch (Throwable ignored) {
                }
                // the page resources were handed to the browser, so this download is dropped
                JsonHelper.getInstance().post(() -> AppUtils.toast(mLightningView.getAppActivity(),
                        mLightningView.getAppActivity().getString(2131953399)));
                // With cancel set, onPostExecute returns at its first check and no add screen
                // opens for the page itself.
                cancel.set(true);
                return null;
            } catch (Throwable e) {
                // Any exception, including one from openConnection, marks failure. A torrent
                // already parsed before the exception is still returned below.
                failed1.set(true);
            } finally {
                AppUtils.closeQuietly(response);
            }
            return torrentInfo;
        }

        @Override
        public void onPreExecute() {
            // Shown here and dismissed in onPostExecute. Because it is not cancelable and ignores
            // outside touches, only the negative button closes it early.
            dialog = dialogBuilder.show();
        }

        /**
         * Picks one of three sources. With no info hash, most urls get the network probe, while
         * file: and content: urls are read directly. With a hash, the stored torrent file is read.
         * Every exception is swallowed, so the outcome shows only through failed, cancel and
         * torrentInfo.
         */
        @Override
        public Void doInBackground() {
            try {
                if (TextUtils.isEmpty(downloadInfo.getTorrentInfoHash())) {
                    Uri u = Uri.parse(downloadInfo.getUrl());
                    // A url without a scheme, or with any scheme other than file or content, goes
                    // to the network probe. For example, an https url is probed, while a content
                    // url chosen from storage is read locally.
                    if (u == null || u.getScheme() == null || (!u.getScheme().equalsIgnoreCase("file") &&
                            !u.getScheme().equalsIgnoreCase("content"))) {
                        torrentInfo = getFileNameOkHttp(downloadInfo, failed);
                    } else {
                        InputStream in = null;
                        ByteArrayOutputStream out = null;
                        try {
                            in = mLightningView.getAppActivity().getContentResolver().openInputStream(u);
                            out = new ByteArrayOutputStream();
                            int n;
                            byte[] buf = new byte[8192];
                            while ((n = in.read(buf)) >= 0)
                                out.write(buf, 0, n);
                            byte[] data = out.toByteArray();
                            // The bytes are decoded as torrent metadata. A decoding exception is
                            // swallowed below and leaves torrentInfo as it was.
                            com.frostwire.jlibtorrent.swig.torrent_info newData = AppUtils.decodeTorrentInfo(data);
                            torrentInfo = new TorrentInfo(newData);
                            if (torrentInfo.isValid()) {
                                List<String> trackers = new ArrayList<>();
                                for (AnnounceEntry entry : torrentInfo.trackers()) {
                                    if (!TextUtils.isEmpty(entry.url())) {
                                        trackers.add(entry.url());
                                    }
                                }
                                SmartFile dest = new SmartFile(AppUtils.getTorrentPath(mLightningView.getAppActivity(), torrentInfo.infoHash().toString()));
                                // If a torrent with the same hash is already stored with different
                                // bytes, the stored copy is deleted and this metadata is dropped,
                                // so the add screen receives no TorrentInfo.
                                if (dest.exists() && !dest.isSameContent(data)) {
                                    torrentInfo = null;
                                    dest.delete();
                                }
                                // Unlike the network path, no temp file is written here; only the
                                // info fields and a Torrent with hash and save path are set.
                                if (torrentInfo != null) {
                                    Torrent torrent = new Torrent();
                                    torrent.setInfoHash(torrentInfo.infoHash().toString());
                                    downloadInfo.setFileName(torrentInfo.name());
                                    downloadInfo.setTotalSize(torrentInfo.totalSize());
                                    torrent.setSavePath(AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultDirectory());
                                    downloadInfo.setDirectory(AppUtils.buildDownloadPath(mLightningView.getAppActivity(),
                                            AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultCategory(), 8, false));
                                    downloadInfo.setTorrent(torrent);
                                    downloadInfo.setFileList(trackers.size() > 0 ? trackers.toArray(new String[0]) : null);
                                }
                            } else {
                                torrentInfo = null;
                            }
                        } catch (Throwable ignored) {
                        } finally {
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(out);
                        }

                    }
                } else {
                    try {
                        // The hash is already known, so the metadata is read from the torrent's
                        // stored path. A missing file throws, leaving torrentInfo null without
                        // setting failed.
                        torrentInfo = new TorrentInfo(new File(downloadInfo.getTorrent().getTorrentPath()));
                        if (torrentInfo.isValid()) {
                            downloadInfo.setFileName(torrentInfo.name());
                            downloadInfo.setTotalSize(torrentInfo.totalSize());
                            List<String> trackers = new ArrayList<>();
                            for (AnnounceEntry entry : torrentInfo.trackers()) {
                                if (!TextUtils.isEmpty(entry.url())) {
                                    trackers.add(entry.url());
                                }
                            }
                            downloadInfo.setFileList(trackers.size() > 0 ? trackers.toArray(new String[0]) : null);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Errors while dismissing are ignored so the checks below still run.
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
            // Order matters. A cancel, whether from the button or from a handed-off resource list,
            // ends the flow first. A failure then ends it only when cancelOnFailure is set.
            if (cancel.get()) {
                return;
            }
            if (cancelOnFailure && failed.get()) {
                return;
            }
            // The tab's existing download, if any, is compared with the probed one. A streaming
            // download is never offered for restart.
            final DownloadInfo info = mLightningView.getDownloadInfo();
            if (info != null && !info.isStreaming()) {
                boolean show = false;
                CharSequence message = null;
                // A known size is required. The first test needs url, referer and mime type set,
                // the referer equal to the old info's current or original referer, equal sizes,
                // and matching mime names. For example, the same referer and 1048576 bytes on both
                // sides offers the old file by its display name.
                if (downloadInfo.getTotalSize() > 0) {
                    if (!TextUtils.isEmpty(downloadInfo.getUrl()) && !TextUtils.isEmpty(downloadInfo.getReferer())
                            && !TextUtils.isEmpty(downloadInfo.getMimeType()) &&
                            (AppUtils.isSameUrl(downloadInfo.getReferer(), info.getReferer())
                                    || AppUtils.isSameUrl(downloadInfo.getReferer(), info.getRefererOrig())) &&
                            downloadInfo.getTotalSize() == info.getTotalSize() &&
                            AppUtils.isSameName(downloadInfo.getMimeType(), info.getMimeType())) {
                        show = true;

                        message = TextUtils.concat(mLightningView.getAppActivity().getString(2131953421),
                                ". ", mLightningView.getAppActivity().getString(2131952619), ": ",
                                AppUtils.getDisplayName(info.getFileName()));
                    } else {
                        // Otherwise fillSource copies this download's source into a DownloadInfo2,
                        // and isSameDownload checks it against the old directory and this size.
                        // The message then names the DownloadInfo2 file.
                        DownloadInfo2 downloadInfo2 = new DownloadInfo2();
                        if (downloadInfo.fillSource(downloadInfo2, downloadInfo.getTotalSize())) {
                            if (downloadInfo2.isSameDownload(info.getDirectory(), downloadInfo.getTotalSize())) {
                                show = true;
                                message = TextUtils.concat(mLightningView.getAppActivity().getString(2131953420),
                                        ". ", mLightningView.getAppActivity().getString(2131952619), ": ",
                                        AppUtils.getDisplayName(downloadInfo2.getFileName()));
                            }
                        }
                    }
                }
                // Two choices, with the first preselected. Index 0 copies the new source into the
                // old record and starts it; index 1 opens the add screen with allowSimulate true.
                // The negative button has no handler of its own.
                if (show) {
                    new MaterialDialog.Builder(mLightningView.getAppActivity())
                            .cancelable(false)
                            .title(mLightningView.getAppActivity().getString(2131952634))
                            .autoDismiss(true)
                            .content(message)
                            .items(new String[]{mLightningView.getAppActivity().getString(2131954244), mLightningView.getAppActivity().getString(2131951723)})
                            .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> false)
                            .positiveText(mLightningView.getAppActivity().getString(2131951685))
                            .negativeText(mLightningView.getAppActivity().getString(2131952023))
                            .onPositive(new MaterialDialog.AppDialogListener() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog1, @NonNull Sentiment which) {
                                    if (dialog1.getSelectedIndex() == 0) {
                                        new ProgressTask<Void>(mLightningView.getAppActivity()) {

                                            @Override
                                            public Void doInBackground() throws Throwable {
                                                // Only the source fields of the old record change:
                                                // url, audio uri, cookies, headers and original url.
                                                // The record is saved before the service is started
                                                // with its key.
                                                info.setUrl(downloadInfo.getUrl()).setAudioUri(downloadInfo.getAudioUri());
                                                info.setCookies(downloadInfo.getCookies());
                                                info.setHeaders(downloadInfo.getHeaders());
                                                info.setOriginalUrl(downloadInfo.getOriginalUrl());
                                                DownloadManager.getInstance().getDatabase().updateInfo(info);
                                                DownloadService.download(mLightningView.getAppActivity(), info.getKey());
                                                return null;
                                            }

                                            @Override
                                            public void onPostExecute(Void aVoid) {
                                                super.onPostExecute(aVoid);
                                                // The toast is skipped in quiet mode, and the tab is
                                                // closed afterwards when that preference is on.
                                                if (!AppUtils.getPrefs(mLightningView.getAppActivity()).isQuietMode())
                                                    AppUtils.toast(mLightningView.getAppActivity(), mLightningView.getAppActivity().getString(2131952358, info.getFileName()));
                                                if (AppUtils.getPrefs(mLightningView.getAppActivity()).isCloseTabAfter()) {
                                                    mLightningView.getBrowserPresenter().deleteTab(mLightningView);
                                                }
                                            }
                                        }.execute();
                                    } else if (dialog1.getSelectedIndex() == 1) {
                                        showAddDialog(downloadInfo, true, null);
                                    }
                                }
                            }).show();
                    // Returns so the add screen is not opened as well; the dialog's choices take
                    // over.
                    return;
                }

            }
            // Reached when the tab has no download, when its download is streaming, when no size
            // is known, or when neither match test passes. Only this path passes torrentInfo on.
            showAddDialog(downloadInfo, false, torrentInfo);
        }

    }

    private void onUrlPasteClick(MaterialEditText mUrlText, View view) {
    }

    private void onUrlClearClick(MaterialEditText mUrlText, View view) {
    }

    private void onOptionsClick(DownloadInfo downloadInfo, View view) {
    }

    private static void onOptionsDialogClick(DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment which) {
    }

    private void onMessageClick(DialogInterface dialog1, DownloadInfo downloadInfo, TextView mMessage, View view1) {
    }

    private void onScheduleClick(DownloadInfo downloadInfo, View view2) {
    }

    /**
     * Handles request code 123 only, and returns true for it whatever the result. A non-empty
     * result enables the field, fills it, moves the cursor to the end and saves the text as a url.
     */
    private static boolean onSpeechResult(MaterialEditText mUrlText, int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                String speech = data.getStringExtra("result");
                if (!TextUtils.isEmpty(speech)) {
                    mUrlText.setEnabled(true);
                    mUrlText.setText(speech);
                    mUrlText.setSelection(mUrlText.length());
                    DownloadManager.getInstance().getDatabase().saveUrl(speech);
                }
            }
            return true;
        }
        return false;
    }

    private static void onDialogDismiss(MaterialDialog dialog) {
    }

    private void onAddDialogShow(AppCompatButton mSearch, DownloadInfo downloadInfo,
                                 TextView mMessage, AppCompatButton mCommit, MaterialEditText mUrlText,
                                 View mOptions, MaterialDialog d, DialogInterface inter) {
    }

    private void onConnectionResult(DownloadInfo downloadInfo, boolean allowSimulate, TorrentInfo torrentInfo, boolean
            requestConnection) {
    }

    private void onDownloadImagesClick(DownloadInfo downloadInfo, CheckBox mDownloadImages, View view3) {
    }

    private static void onUrlClick(MaterialEditText mUrlText, View view) {
    }

    /**
     * Starts a download of whatever text the field holds. It passes the info's source url where
     * showAddDialog passes the referer, and the title where it passes the file name. The long
     * click is always consumed.
     */
    private boolean onUrlLongClick(MaterialEditText mUrlText, DownloadInfo downloadInfo, View view) {
        DownloadUtils.downloadFile(mLightningView.getAppActivity(), AppUtils.getText(mUrlText), downloadInfo.getSourceUrl(),
                downloadInfo.getUserAgent(), downloadInfo.isProxy(), downloadInfo.getTitle(), downloadInfo.isSecureUri());
        return true;
    }

    private void onNameClick(MaterialEditText mName, View view) {
    }

    private void onNameResetClick(MaterialEditText mName, StringBuilder builder, View view) {
    }

    private void onNameCheckedChanged(StringBuilder builder, DownloadInfo downloadInfo, MaterialEditText mName, CompoundButton buttonView, boolean isChecked) {
    }

    private void onImageCheckedChanged(DownloadInfo downloadInfo, StringBuilder url, MaterialEditText mName,
                                       ImageView mSelectImage, ImageView mSelectGallery, CompoundButton buttonView3,
                                       boolean isChecked2) {
    }

    private static void onRemoveCheckedChanged(LinearLayout mRemove, CompoundButton buttonView2, boolean isChecked1) {
    }

    /**
     * WebView entry point. The referer and extra headers come from the tab for this url.
     * getFilename is false, so a failed probe still leads to the add screen.
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                final String mimetype,
                                final long contentLength) {
        onDownloadStart(url, mLightningView.getReferer(url), userAgent, contentDisposition, mimetype, contentLength, false,
                mLightningView.getAdditionalHeaders(url));
    }

    /**
     * Like the WebView entry, but with a caller-given referer and no extra headers.
     */
    public void onMagnetDownloadStart(final String url, final String referer, final String userAgent,
                                      final String contentDisposition, final String mimetype,
                                      final long contentLength) {
        onDownloadStart(url, referer, userAgent, contentDisposition, mimetype, contentLength, false, null);
    }

    public void showAddDialog(DownloadInfo downloadInfo, boolean allowSimulate, TorrentInfo torrentInfo) {
        // The app's add screen takes the download over from here.
        DownloadUtils.downloadFile(mLightningView.getAppActivity(), downloadInfo.getUrl(), downloadInfo.getReferer(),
                downloadInfo.getUserAgent(), downloadInfo.isProxy(), downloadInfo.getFileName(), downloadInfo.isSecureUri());
    }

    /**
     * Builds a DownloadInfo from the request and decides where it goes. An exception before the
     * runnable or the ad-block task is launched is shown as an error dialog. This includes a
     * runnable run at once when the tab already has a download. A runnable started from the
     * ad-block task's callback runs outside this try.
     */
    public void onDownloadStart(String rawUrl, final String referer, final String userAgent, final String contentDisposition,
                                final String mimetype,
                                final long contentLength, boolean getFilename, Map<String, String> requestHeaders) {
        try {
            // Every later step uses only the normalised url.
            final String url = AppUtils.normalizeUrl(rawUrl);
            final DownloadInfo oldInfo = mLightningView.getDownloadInfo();
            String referer1;
            // about:blank and file or cid referers become null, so they reach neither the info nor
            // resolveUrl.
            if (AppUtils.matchesAny(referer, new String[]{"about:blank"})) {
                referer1 = null;
            } else if (UrlUtils.isFileOrCidUrl(referer)) {
                referer1 = null;
            } else {
                referer1 = referer;
            }
            final String referer_ = referer1;
            // Wrapped in a runnable so it can run at once when the tab already has a download, or
            // after the ad-block check otherwise.
            Runnable ri = () -> {
                String finalMime;
                String filename = "";
                try {
                    // The client learns of the download before any parsing; an error from it is
                    // ignored.
                    mWClient.onDownloadStart(mLightningView.getId(), url);
                } catch (Throwable ignored) {
                }
                // without a mime type, try the "mime" query parameter of the url
                if (TextUtils.isEmpty(mimetype)) {
                    try {
                        if (url.contains("?")) {
                            int id = url.lastIndexOf('?');
                            String queryGS = url.substring(id + 1);
                            String mime;
                            int ix = queryGS.indexOf("&mime=");
                            if (ix != -1) {
                                mime = queryGS.substring(ix + 6);
                                if (mime.contains("&")) {
                                    mime = mime.substring(0, mime.indexOf('&'));
                                }
                                if (mime.contains("#")) {
                                    mime = mime.substring(0, mime.indexOf('#'));
                                }
                            } else if (queryGS.startsWith("mime=")) {
                                mime = queryGS.substring(5);
                                if (mime.contains("&")) {
                                    mime = mime.substring(0, mime.indexOf('&'));
                                }
                                if (mime.contains("#")) {
                                    mime = mime.substring(0, mime.indexOf('#'));
                                }
                            } else {
                                mime = mimetype;
                            }
                            if (!TextUtils.isEmpty(mime)) {
                                try {
                                    // A bad escape leaves the raw, undecoded value in place.
                                    mime = URLDecoder.decode(mime, "UTF-8");
                                } catch (Exception e) {
                                }
                            }
                            finalMime = mime;
                        } else
                            finalMime = mimetype;
                    } catch (Exception e) {
                        // Any parsing error leaves an empty mime type instead of the given one.
                        finalMime = "";
                    }
                } else
                    finalMime = mimetype;

                // finalMime keeps the raw value for getFileType and the media and HTML checks; the
                // normalised form goes into the info.
                String mimeType = AppUtils.normalizeMime(finalMime);

                DownloadInfo downloadInfo;
                if (url.toLowerCase().startsWith("blob:") && url.contains("#")) {
                    int index = url.indexOf("#");
                    if (index != -1) {
                        String sub = url.substring(index + 1);
                        if (sub.startsWith("filename=")) {
                            filename = sub.substring(9).trim();
                        }
                    }
                }
                if (TextUtils.isEmpty(filename)) {
                    filename = AppUtils.resolveFileName(url, contentDisposition, mimeType, null);
                }
                // Category from the name and the raw mime type. The torrent branch overrides it
                // with 8.
                AtomicInteger category = new AtomicInteger(AppUtils.getFileType(filename, finalMime));
                // Torrent route: the feature must be enabled, and the request must be a magnet:
                // url, a .torrent name, or carry the bittorrent mime type.
                if (AppUtils.isTorrentEnabled() && (url.toLowerCase().startsWith("magnet:?") ||
                        (!TextUtils.isEmpty(filename) && filename.toLowerCase().endsWith(".torrent")) ||
                        (!TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/x-bittorrent")))) {
                    category.set(8);
                    // Magnet links get an empty referer; other torrents keep the cleaned one. The
                    // directory is built with the hidden flag of the tab's current download.
                    downloadInfo = new DownloadInfo(true)
                            .setDirectory(AppUtils.buildDownloadPath(mLightningView.getAppActivity(),
                                    AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultCategory(), category.get(),
                                    oldInfo != null && oldInfo.isHidden()))
                            .setFileName(filename)
                            .setUrl(url).setReferer(url.toLowerCase().startsWith("magnet:?") ? "" : referer_).setMimeType(mimeType).setCategory(category.get())
                            .setUserAgent(userAgent)
                            .setProxy(AppUtils.getPrefs(mLightningView.getAppActivity()).isProxyEnabled())
                            .setMaxRetries(AppUtils.getSettings(mLightningView.getAppActivity(), false).getMaxRetries())
                            .setRetryEnabled(AppUtils.getSettings(mLightningView.getAppActivity(), false).isRetryEnabled())
                            .setWifiOnly(AppUtils.getSettings(mLightningView.getAppActivity(), false).isWifiOnly())
                            .setThreadCount(AppUtils.getSettings(mLightningView.getAppActivity(), false).getThreadCount(), true)
                            .applySpeedLimits(mLightningView.getAppActivity())
                            .setTotalSize(contentLength)
                            .setHeaders(AppUtils.serializeHeaders(requestHeaders));
                    // The first referer is kept as the original, which the later match in Connect
                    // also compares against.
                    downloadInfo.setRefererOrig(downloadInfo.getReferer());
                    AppUtils.persistInfo(downloadInfo);
                    if (url.toLowerCase().startsWith("magnet:?")) {
                        error_code ec = new error_code();
                        // A magnet that jlibtorrent parses without error fills name, hash, save
                        // path and trackers, and rebuilds the directory with the hidden flag
                        // false. A magnet that fails to parse keeps the values set above.
                        add_torrent_params p = add_torrent_params.parse_magnet_uri(url, ec);
                        if (ec.value() == 0) {
                            downloadInfo.setFileName(p.getName());
                            Torrent torrent = new Torrent();
                            torrent.setInfoHash(p.getInfo_hash().to_hex());
                            torrent.setSavePath(AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultDirectory());
                            downloadInfo.setDirectory(AppUtils.buildDownloadPath(mLightningView.getAppActivity(),
                                    AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultCategory(), 8, false));
                            downloadInfo.setTorrent(torrent);
                            List<String> trackers = new ArrayList<>();
                            if (p.get_trackers() != null) {
                                for (int j = 0; j < p.get_trackers().size(); j++) {
                                    if (!TextUtils.isEmpty(p.get_trackers().get(j)))
                                        trackers.add(p.get_trackers().get(j));
                                }
                            }
                            downloadInfo.setFileList(trackers.size() > 0 ? trackers.toArray(new String[0]) : null);
                        }
                    }
                    // Torrents always go through Connect, skipping the restart check made for
                    // plain files.
                    new Connect(downloadInfo, getFilename).execute();
                } else {
                    downloadInfo = new DownloadInfo(true)
                            .setDirectory(AppUtils.buildDownloadPath(mLightningView.getAppActivity(),
                                    AppUtils.getPrefs(mLightningView.getAppActivity()).getDefaultCategory(), category.get(),
                                    oldInfo != null && oldInfo.isHidden()))
                            .setFileName(filename)
                            .setUrl(url).setReferer(referer_).setMimeType(mimeType).setCategory(category.get())
                            .setUserAgent(userAgent)
                            .setProxy(AppUtils.getPrefs(mLightningView.getAppActivity()).isProxyEnabled())
                            .setMaxRetries(AppUtils.getSettings(mLightningView.getAppActivity(), false).getMaxRetries())
                            .setRetryEnabled(AppUtils.getSettings(mLightningView.getAppActivity(), false).isRetryEnabled())
                            .setWifiOnly(AppUtils.getSettings(mLightningView.getAppActivity(), false).isWifiOnly())
                            .setThreadCount(AppUtils.getSettings(mLightningView.getAppActivity(), false).getThreadCount(), true)
                            .applySpeedLimits(mLightningView.getAppActivity())
                            .setTotalSize(contentLength)
                            .setHeaders(AppUtils.serializeHeaders(requestHeaders));
                    downloadInfo.setRefererOrig(downloadInfo.getReferer());
                    AppUtils.persistInfo(downloadInfo);
                    // Restart check for plain files. It runs the same two tests as
                    // Connect.onPostExecute, but up front, with the WebView's size and mime type
                    // and without the streaming exclusion.
                    if (oldInfo != null && contentLength > 0) {
                        boolean show = false;
                        CharSequence message = null;
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(referer_) && !TextUtils.isEmpty(mimeType) &&
                                (AppUtils.isSameUrl(referer_, oldInfo.getReferer()) || AppUtils.isSameUrl(referer_, oldInfo.getRefererOrig())) &&
                                contentLength == oldInfo.getTotalSize() && AppUtils.isSameName(mimeType, oldInfo.getMimeType())) {
                            show = true;
                            message = TextUtils.concat(mLightningView.getAppActivity().getString(2131953421),
                                    ". ", mLightningView.getAppActivity().getString(2131952619), ": ",
                                    AppUtils.getDisplayName(oldInfo.getFileName()));
                        } else {
                            DownloadInfo2 downloadInfo2 = new DownloadInfo2();
                            if (downloadInfo.fillSource(downloadInfo2, downloadInfo.getTotalSize())) {
                                if (downloadInfo2.isSameDownload(oldInfo.getDirectory(), downloadInfo.getTotalSize())) {
                                    show = true;
                                    message = TextUtils.concat(mLightningView.getAppActivity().getString(2131953420),
                                            ". ", mLightningView.getAppActivity().getString(2131952619), ": ",
                                            AppUtils.getDisplayName(downloadInfo2.getFileName()));
                                }
                            }
                        }
                        if (show) {
                            new MaterialDialog.Builder(mLightningView.getAppActivity())
                                    .cancelable(false)
                                    .title(mLightningView.getAppActivity().getString(2131952634))
                                    .content(message)
                                    .items(new String[]{mLightningView.getAppActivity().getString(2131954244), mLightningView.getAppActivity().getString(2131951723)})
                                    .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> false)
                                    .positiveText(mLightningView.getAppActivity().getString(2131951685))
                                    .negativeText(mLightningView.getAppActivity().getString(2131952023))
                                    .onPositive(new MaterialDialog.AppDialogListener() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog1, @NonNull Sentiment which) {
                                            if (dialog1.getSelectedIndex() == 0) {
                                                new ProgressTask<Void>(mLightningView.getAppActivity()) {

                                                    @Override
                                                    public Void doInBackground() throws Throwable {
                                                        // Same update as in Connect: the old record takes
                                                        // the new source and is started again by its key.
                                                        oldInfo.setUrl(downloadInfo.getUrl()).setAudioUri(downloadInfo.getAudioUri());
                                                        oldInfo.setCookies(downloadInfo.getCookies());
                                                        oldInfo.setHeaders(downloadInfo.getHeaders());
                                                        oldInfo.setOriginalUrl(downloadInfo.getOriginalUrl());
                                                        DownloadManager.getInstance().getDatabase().updateInfo(oldInfo);
                                                        DownloadService.download(mLightningView.getAppActivity(), oldInfo.getKey());
                                                        return null;
                                                    }

                                                    @Override
                                                    public void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                        if (!AppUtils.getPrefs(mLightningView.getAppActivity()).isQuietMode())
                                                            AppUtils.toast(mLightningView.getAppActivity(), mLightningView.getAppActivity().getString(2131952358, oldInfo.getFileName()));
                                                        if (AppUtils.getPrefs(mLightningView.getAppActivity()).isCloseTabAfter()) {
                                                            mLightningView.getBrowserPresenter().deleteTab(mLightningView);
                                                        }
                                                    }
                                                }.execute();
                                            } else if (dialog1.getSelectedIndex() == 1) {
                                                // allowSimulate is true only on this route from the
                                                // restart offer.
                                                showAddDialog(downloadInfo, true, null);
                                            }
                                        }
                                    }).show();
                            return;
                        }
                    }
                    // Files with a name and size that are not media, not HTML, and not .m3u8 or
                    // .mpd manifests are sorted by extension. The extension includes the dot and
                    // is checked as written. For example, report.pdf goes through Connect if
                    // ".pdf" is in ALLOWED_EXTENSIONS, and otherwise goes straight to the add
                    // screen without a probe.
                    if (!TextUtils.isEmpty(downloadInfo.getFileName()) &&
                            downloadInfo.getTotalSize() > 0 && !AppUtils.isMediaMime(finalMime) &&
                            !AppUtils.isHtmlMime(finalMime) && !downloadInfo.getFileName().toLowerCase().endsWith(".m3u8") &&
                            !downloadInfo.getFileName().toLowerCase().endsWith(".mpd")) {
                        if (downloadInfo.getFileName().contains(".")) {
                            String ext = downloadInfo.getFileName().substring(downloadInfo.getFileName().lastIndexOf('.'));
                            if (AppUtils.ALLOWED_EXTENSIONS.contains(ext)) {
                                new Connect(downloadInfo, getFilename).execute();
                                return;
                            } else {
                                showAddDialog(downloadInfo, false, null);
                                return;
                            }
                        }
                        // A name without a dot is probed.
                        new Connect(downloadInfo, getFilename).execute();
                        return;
                    }
                    // Everything else, for example an unknown size or a media mime type, is probed
                    // through Connect.
                    new Connect(downloadInfo, getFilename).execute();
                }
            };
            // With a download already on the tab, the resource list is restored from a fresh
            // request and the runnable runs at once; no ad-block check is made.
            if (oldInfo != null) {
                try {
                    mLightningView.restoreResourceListFromLastAfterDownloadConfirm(new AdBlockResult()
                            .setRequest(ResourceRequest.create(mLightningView.getId(), AppUtils.resolveUrl(referer_, url), url,
                                    null, null, null, null, null, null, true, null, null)));
                } catch (Throwable ignored) {
                }
                ri.run();
            } else {
                // Otherwise the ad-block lookup runs in the background behind the tab's loading
                // overlay, and its result alone decides whether the runnable runs.
                new BackgroundTask<AdBlockResult>(mLightningView.getUIController().getLoadingOverlaySubject()) {

                    @Override
                    public AdBlockResult doInBackground() throws Throwable {
                        // A lookup error returns null, which is treated as not blocked.
                        try {
                            return mLightningView.mAdBlock.getDownloadResponse(true, mLightningView.getId(),
                                    AppUtils.resolveUrl(referer_, url), url, mLightningView.mAdBlock.isBlockAd(AppUtils.resolveUrl(referer_, url)));
                        } catch (Throwable ignored) {
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess2(AdBlockResult value) throws Throwable {
                        // The resource list is restored whenever there is a result, blocked or
                        // not.
                        if (value != null)
                            mLightningView.restoreResourceListFromLastAfterDownloadConfirm(value);
                        try {
                            if (value != null && value.isBlocked()) {
                                // The notice for a blocked download appears only when preference
                                // flag 2 is on; its action does nothing.
                                if (AppUtils.getPrefs(mLightningView.getAppActivity()).isFlagEnabled(2)) {
                                    mLightningView.getUIController().showSnackView(mLightningView.getAppActivity().getString(2131954384, mLightningView.getAppActivity().getString(2131951671)),
                                            mLightningView.getAppActivity().getString(2131952283), () -> {
                                            }, false, 3000);
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        // A blocked download stops here, and nothing else is built for it.
                        if (value == null || !value.isBlocked()) {
                            ri.run();
                        }
                    }
                }.execute();
            }
        } catch (Throwable e1) {
            AppUtils.showError(mLightningView.getAppActivity(), e1.getMessage());
        }
    }

    /**
     * Saves a blob: url, which only the page can read. It first stores the download record, then
     * has a script in the page fetch the blob and pass it to the JS interface as a data url, then
     * waits for that interface to finish or fail. The record ends either completed, with one full
     * thread entry and a media scan, or with status 108.
     */
    public class SaveBlobTask extends BackgroundTask2<Void> {

        /**
         * With no move, false re-resolves the file name before saving. With a move, true deletes
         * the file at the old full path.
         */
        private boolean overWrite;

        private MaterialDialog.Builder dialogBuilder;
        private MaterialDialog dialog;
        private DownloadInfo downloadInfo;
        /**
         * Null or empty means success. It is filled by the page's onError, by a timeout, or by an
         * exception, and read in onPostExecute.
         */
        private String error;

        public SaveBlobTask(DownloadInfo downloadInfo1, boolean overWrite1) {
            this.overWrite = overWrite1;
            this.downloadInfo = downloadInfo1;
            // Unlike Connect's dialog, this one has no button to stop the save.
            dialogBuilder = new MaterialDialog.Builder(mLightningView.getAppActivity())
                    .canceledOnTouchOutside(true)
                    .cancelable(false)
                    .progress(true, 0)
                    .title(mLightningView.getAppActivity().getString(me.zhanghai.android.materialprogressbar.R.string.downloading))
                    .content(mLightningView.getAppActivity().getString(R.string.please_wait));
        }

        @Override
        public void onPreExecute() {
            dialog = dialogBuilder.show();
        }

        @Override
        public Void doInBackground() {
            String oldFileName = null;
            try {
                // A blob arrives in one piece, so a single thread is forced.
                downloadInfo.setThreadCount(1, true);
                // With the move-on-finish option, the target folder is applied before saving
                // rather than moving afterwards. The move applies when the set folder differs and
                // either the different-storage option is off or the file is on another volume than
                // that folder.
                if (downloadInfo.isMoveFile()) {
                    String downloadPath = AppUtils.getSettings(mLightningView.getAppActivity()).getString("idm_pref_move_files_download_finish_path");
                    if (!TextUtils.isEmpty(downloadPath) && !downloadPath.equals(downloadInfo.getDirectory())) {
                        SmartFile file = new SmartFile(downloadInfo.getDirectory(), downloadInfo.getFileName());
                        boolean sameVolume = SmartFile.isSameVolume(file, new SmartFile(downloadPath));
                        if (!AppUtils.getSettings(mLightningView.getAppActivity()).getBoolean("idm_pref_move_files_different_storage", true) || !sameVolume) {
                            SmartFile newFile = new SmartFile(AppUtils.buildMovePath(downloadInfo.getDirectory(),
                                    downloadPath, AppUtils.getSettings(mLightningView.getAppActivity())
                                            .getBoolean("idm_pref_move_file_disable_cataloguing", true)));
                            // Only a real change of path counts. The old full path is then
                            // remembered and the name resolved again for the new folder.
                            if (!newFile.getPath().equals(file.getAbsolutePath()) && !newFile.getPath().equals(file.getPath())) {
                                oldFileName = downloadInfo.getFullPath();
                                downloadInfo.setDirectory(newFile.getFilePath());
                                downloadInfo.setFileName(AppUtils.resolveFileName(mLightningView.getAppActivity(), downloadInfo, false, null));
                            }
                        }
                    }
                }
                // Cases: no move with overWrite false resolves a new name; a move with overWrite
                // true deletes the file at the old path. The other two combinations leave names
                // and files alone.
                if (TextUtils.isEmpty(oldFileName)) {
                    if (!overWrite) {
                        downloadInfo.setFileName(AppUtils.resolveFileName(mLightningView.getAppActivity(), downloadInfo, true, null));
                    }
                } else if (overWrite) {
                    AppUtils.deleteFile(oldFileName);
                }
                try {
                    // Old thread records for this key are cleared before the info is inserted; a
                    // failure here does not stop the save.
                    DownloadManager.getInstance().deleteThreads(downloadInfo.getKey());
                } catch (Throwable ignore) {
                }
                DownloadManager.getInstance().getDatabase().insertDownloadInfo(downloadInfo, true);
                // A single count, so the first onError or onFinished releases the wait.
                final CountDownLatch signal = new CountDownLatch(1);
                // The listener is installed before the script is evaluated so that an early
                // onError or onFinished from the page is not lost. The page may save only inside the
                // download's folder.
                mLightningView.getJsInterface().setBlobDownloadListener(new JSInterface.IBlobDownloadListener() {
                    @Override
                    public void onError(String error1) {
                        error = error1;
                        signal.countDown();
                    }

                    @Override
                    public void onFinished() {
                        signal.countDown();
                    }
                }, downloadInfo.getDirectory());
                // The current time serves as the request id that ties the page's saveBlob call to
                // the hasBlob polling below.
                final long requestId = System.currentTimeMillis();
                // the page reads the blob and hands it back to the JS interface as a data url
                DownloadUtils.evaluateJs(mLightningView.getWebView(), "(function() {\n" +
                        "var xhr = new XMLHttpRequest;\n" +
                        "xhr.responseType = 'blob';\n" +
                        "xhr.onload = function() {\n" +
                        "   var recoveredBlob = xhr.response;\n" +
                        "   var reader = new FileReader;\n" +
                        "   reader.onload = function() {\n" +
                        "     var blobAsDataUrl = reader.result;\n" +
                        "     window.JSInterface.saveBlob(" + requestId + ", " + JSONObject.quote(downloadInfo.getFullPath()) + ", blobAsDataUrl);\n" +
                        "   };\n" +
                        "   reader.readAsDataURL(recoveredBlob);\n" +
                        "};\n" +
                        "xhr.open('GET', " + JSONObject.quote(downloadInfo.getUrl()) + ");\n" +
                        "xhr.send();\n" +
                        "})();");
                boolean valid = false;
                // Polls up to 200 times at 50 ms, about 10 seconds, for the blob to reach the
                // interface. SystemClock.sleep does not throw on interruption.
                for (int i = 0; i < 200; ++i) {
                    SystemClock.sleep(50L);
                    if (mLightningView.getJsInterface().hasBlob(requestId)) {
                        valid = true;
                        break;
                    }
                }
                if (valid) {
                    // Once the blob has arrived, this waits up to 120 seconds for the listener to
                    // report onFinished or onError. A timeout is recorded in `error`, which is the
                    // only outcome that is read.
                    if (!signal.await(120, TimeUnit.SECONDS) && TextUtils.isEmpty(error)) {
                        error = mLightningView.getAppActivity().getString(2131952317, downloadInfo.getFileName());
                    }
                } else {
                    error = mLightningView.getAppActivity().getString(2131952317, downloadInfo.getFileName());
                }

                // The listener is removed on both outcomes, so later page calls do not reach this
                // task's latch.
                mLightningView.getJsInterface().setBlobDownloadListener(null, null);
                if (TextUtils.isEmpty(error)) {
                    // Success marks the record completed and saves one thread covering the whole
                    // size, for example ThreadInfo(0, key, 5000, 5000) for 5000 bytes. It then
                    // asks the media scanner service to scan the saved path.
                    downloadInfo.markCompleted();
                    downloadInfo.setFinishedTime(System.currentTimeMillis());
                    List<ThreadInfo> list = new ArrayList<>();
                    list.add(new ThreadInfo(0, downloadInfo.getKey(), downloadInfo.getTotalSize(), downloadInfo.getTotalSize()));
                    DownloadManager.getInstance().getDatabase().saveThreads(downloadInfo, list);
                    DownloadUtils.startService(mLightningView.getAppActivity(), new Intent(mLightningView.getAppActivity(), MediaScannerService.class)
                            .setAction("idm.internet.download.manager:action_media_scanner").putExtra("path", downloadInfo.getFullPath()));
                } else {
                    // Failure keeps the record with status 108, written by a second insert.
                    downloadInfo.setStatus(108);
                    DownloadManager.getInstance().getDatabase().insertDownloadInfo(downloadInfo, true);
                }
            } catch (Exception e) {
                // An exception anywhere above turns its message into the error.
                error = e.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
            // The result is reported after the dialog is dismissed. The tab then closes in both
            // cases when the close-after preference is on.
            if (TextUtils.isEmpty(error)) {
                AppUtils.toast(mLightningView.getAppActivity(), mLightningView.getAppActivity().getString(2131952312, downloadInfo.getFileName()));
            } else {
                AppUtils.showError(mLightningView.getAppActivity(), error);
            }

            if (AppUtils.getPrefs(mLightningView.getAppActivity()).isCloseTabAfter()) {
                mLightningView.getBrowserPresenter().deleteTab(mLightningView);
            }
        }
    }
}
