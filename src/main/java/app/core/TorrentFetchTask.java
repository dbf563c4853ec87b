/*
 * Resolves a torrent reference given as a string into torrent metadata and reports the outcome
 * through the listener's onResult callback. The string is tried in order as an existing file, then
 * a magnet link, then a content URI, and otherwise as a link fetched over HTTP. The file, content
 * and HTTP sources yield .torrent bytes that are parsed and kept at filePath, which defaults to
 * the app's torrent path for the info hash. Magnet links first look for a torrent saved at that
 * path and may then fetch metadata from the swarm. cancel() marks the listener cancelled and
 * cancels whatever the cancelable reference holds, and that reference is handed to the HTTP
 * request helper. A fetch may rewrite uri and filePath, so later results report the rewritten
 * values.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;

import core.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TorrentFetchTask implements Runnable {
    public final DownloadListener2 listener;
    /**
     * Passed to the HTTP request helper so that cancel() can reach any Cancelable stored here;
     * cancel() skips it while it is still null.
     */
    public final AtomicReference<Cancelable> cancelable = new AtomicReference<>();
    public Context context;
    /**
     * Replaced during a fetch by the URL the request helper writes back, or by the saved file path
     * in the content branch.
     */
    public String uri;
    public String fileName;
    /**
     * Target for the saved torrent; when empty it is filled in from the info hash, and several
     * failure paths delete whatever file sits here.
     */
    public String filePath;
    /**
     * Only passed through to the HTTP request helper.
     */
    public boolean force;
    /**
     * When true, a magnet link with no saved torrent is reported without fetching metadata from
     * the swarm.
     */
    public boolean noDownload = false;

    public TorrentFetchTask(Context context, String uri, String fileName, String filePath, DownloadListener2 listener, boolean force) {
        this.context = context;
        this.uri = uri;
        this.fileName = fileName;
        this.filePath = filePath;
        this.listener = listener;
        this.force = force;
    }

    /**
     * The listener is marked cancelled first; any Throwable from reading or cancelling the stored
     * operation is swallowed.
     */
    public void cancel() {
        listener.markCancelled(true);
        try {
            Cancelable task = cancelable.get();
            if (task != null) task.cancel();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Runs the whole fetch synchronously on the calling thread, so the task can be handed to a
     * thread or executor.
     */
    @Override
    public void run() {
        fetch();
    }

    /**
     * Returns this for chaining; it only affects a fetch that starts after the call.
     */
    public TorrentFetchTask setNoDownload(boolean noDownload) {
        this.noDownload = noDownload;
        return this;
    }

    /**
     * Every branch reports through listener.onResult instead of throwing, and any Throwable that
     * escapes a branch reaches the outer catch below.
     */
    public final void fetch() {
        try {
            final SmartFile torrent = new SmartFile(uri);
            // The string is first tried as a file; only when nothing exists there is it parsed as
            // a URI.
            if (torrent.exists()) {
                if (!torrent.canRead()) {
                    // An unreadable file is reported with an empty hash, a null TorrentInfo and
                    // size 0.
                    listener.onResult(uri, "", null, torrent.getName(), 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                    return;
                }
                TorrentInfo info = null;
                try {
                    info = new TorrentInfo(torrent.readBytes());
                } catch (Throwable e) {
                    // A parse failure on a local file counts as a read error, and on any other
                    // source as a download error.
                    if (torrent.isLocal()) {
                        listener.onResult(uri, "", null, torrent.getName(), 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                    } else {
                        listener.onResult(uri, "", null, torrent.getName(), 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_download_failed));
                    }
                    return;
                }
                if (info.isValid()) {
                    // With no target given, the file goes to the app's torrent path for its info
                    // hash.
                    if (AppUtils.isEmpty(filePath)) {
                        filePath = AppUtils.getTorrentPath(context, info.infoHash().toString());
                    }
                    final File torrentFile = new File(filePath);
                    List<String> trackers = new ArrayList<>();
                    // Only non-empty tracker URLs are kept; an empty list is reported as null
                    // rather than as an empty array.
                    for (AnnounceEntry tracker : info.trackers()) {
                        if (!AppUtils.isEmpty(tracker.url())) trackers.add(tracker.url());
                    }
                    // The move result alone decides between SUCCESS and a save failure, and both
                    // outcomes still carry the parsed metadata.
                    if (torrent.moveTo(torrentFile)) {
                        listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.SUCCESS, "");
                    } else {
                        listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_save_failed));
                    }
                } else {
                    // An invalid torrent may lack an info hash, so the hash becomes "" and the
                    // name falls back to the file's own name.
                    String hash = info.infoHash() != null ? info.infoHash().toString() : "";
                    String name = !AppUtils.isEmpty(info.name()) ? info.name() : torrent.getName();
                    listener.onResult(uri, hash, info, name, 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                }
            } else {
                Uri parsed = Uri.parse(uri);
                // The scheme check ignores case, so "MAGNET:?xt=..." is treated as a magnet link
                // too.
                if (parsed != null && parsed.getScheme() != null && parsed.getScheme().equalsIgnoreCase("magnet")) {
                    error_code ec = new error_code();
                    add_torrent_params addMagnet = add_torrent_params.parse_magnet_uri(uri, ec);
                    // A non-zero error code means the magnet failed to parse; the report carries
                    // any partial hash and name, and the message falls back to a generic one when
                    // the library gives none.
                    if (ec.value() != 0) {
                        String magnet_hash = "";
                        if (addMagnet.getInfo_hash() != null) {
                            magnet_hash = addMagnet.getInfo_hash().to_hex();
                        }
                        String error = ec.message();
                        if (error == null) error = context.getString(R.string.error_magnet_failed);
                        listener.onResult(uri, magnet_hash, null, addMagnet.getName(), 0, null, DownloadListener2.Result.FAILURE, error);
                    } else {
                        boolean found = false;
                        TorrentInfo info = null;
                        List<String> trackers = new ArrayList<>();
                        // Starts the tracker list from the magnet's own trackers, skipping empty
                        // entries.
                        if (addMagnet.get_trackers() != null) {
                            for (int i = 0; i < addMagnet.get_trackers().size(); i++) {
                                if (!AppUtils.isEmpty(addMagnet.get_trackers().get(i))) {
                                    trackers.add(addMagnet.get_trackers().get(i));
                                }
                            }
                        }
                        // These defaults reach the listener unchanged when no saved torrent is
                        // found and no metadata is fetched.
                        long length = 0;
                        String hash = "";
                        String name = addMagnet.getName();
                        if (addMagnet.getInfo_hash() != null) {
                            hash = addMagnet.getInfo_hash().to_hex();
                        }
                        // Without an info hash there is no path to look up and nothing to fetch,
                        // so the magnet's own name and trackers are reported.
                        if (!AppUtils.isEmpty(hash)) {
                            // Reuse a torrent file saved earlier for this info hash
                            try {
                                // Any failure to load the saved file is ignored and leaves found
                                // false, which allows the swarm fetch below.
                                info = new TorrentInfo(new File(AppUtils.getTorrentPath(context, hash)));
                                if (info.isValid()) {
                                    found = true;
                                    name = info.name();
                                    length = info.totalSize();
                                    for (AnnounceEntry tracker : info.trackers()) {
                                        // Trackers from the saved file are merged without
                                        // duplicates, so the magnet's trackers come first.
                                        if (!AppUtils.isEmpty(tracker.url()) && !trackers.contains(tracker.url()))
                                            trackers.add(tracker.url());
                                    }
                                }
                            } catch (Throwable ignore) {
                            }
                            try {
                                // The swarm is asked only when no valid saved torrent exists,
                                // downloads are allowed and torrent support is enabled.
                                if (!found && !noDownload && AppUtils.isTorrentEnabled()) {
                                    // Fetch the metadata from the swarm
                                    DownloadInfo dinfo = new DownloadInfo();
                                    TorrentDownloader d = new TorrentDownloader(context);
                                    d.setTimeout(5 * 1000);
                                    List<String> list = new ArrayList<>();
                                    // The downloader fills dinfo with the size and file name and
                                    // puts any trackers it learns into list; the listener is
                                    // passed on to it as well.
                                    info = d.download(hash, uri, dinfo, listener, list);
                                    if (list.size() > 0) {
                                        for (String tracker : list) {
                                            if (!trackers.contains(tracker)) trackers.add(tracker);
                                        }
                                    }
                                    // Size and name are taken from dinfo even when download()
                                    // returned null.
                                    length = dinfo.getTotalSize();
                                    name = dinfo.getFileName();
                                    TorrentDownloader finalD = d;
                                    // Stopping is handed to JsonHelper's submit instead of calling
                                    // stop() directly here.
                                    JsonHelper.getInstance().submit(finalD::stop);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                        // A magnet that parsed is always reported as SUCCESS, even when info is
                        // null and length is 0 because no metadata was found or fetching was
                        // skipped.
                        listener.onResult(uri, hash, info, name, length, trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.SUCCESS, "");
                    }
                } else if (parsed != null && parsed.getScheme() != null && parsed.getScheme().equalsIgnoreCase("content")) {
                    InputStream in = null;
                    ByteArrayOutputStream baos = null;
                    TorrentInfo torrentInfo = null;
                    try {
                        in = context.getContentResolver().openInputStream(Uri.parse(uri));
                        baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) >= 0) {
                            baos.write(buffer, 0, read);
                        }
                        byte[] bytes = baos.toByteArray();
                        // The bytes pass through decodeTorrentInfo before parsing; torrentInfo
                        // keeps the result so that the catch below can report it.
                        TorrentInfo info = torrentInfo = new TorrentInfo(AppUtils.decodeTorrentInfo(bytes));
                        if (info.isValid()) {
                            if (AppUtils.isEmpty(filePath)) {
                                filePath = AppUtils.getTorrentPath(context, info.infoHash().toString());
                            }
                            final SmartFile torrentFile = new SmartFile(filePath);
                            List<String> trackers = new ArrayList<>();
                            for (AnnounceEntry tracker : info.trackers()) {
                                if (!AppUtils.isEmpty(tracker.url())) trackers.add(tracker.url());
                            }
                            // The raw bytes as read, not the decoded ones, are written to
                            // filePath; on success uri is pointed at that file, so the listener
                            // sees the local copy.
                            if (torrentFile.writeBytes(bytes)) {
                                uri = filePath;
                                listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.SUCCESS, "");
                            } else {
                                listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_save_failed));
                            }
                        } else {
                            String hash = info.infoHash() != null ? info.infoHash().toString() : "";
                            String name;
                            if (!AppUtils.isEmpty(info.name())) {
                                name = info.name();
                            } else if (uri.contains("/")) {
                                name = uri.substring(uri.lastIndexOf('/') + 1);
                            } else {
                                name = "";
                            }
                            listener.onResult(uri, hash, info, name, 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                        }
                    } catch (Throwable err) {
                        // torrentInfo here is non-null only when parsing succeeded and a later
                        // step threw.
                        String name;
                        if (uri.contains("/")) {
                            name = uri.substring(uri.lastIndexOf('/') + 1);
                        } else {
                            name = "";
                        }
                        listener.onResult(uri, "", torrentInfo, name, 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                    } finally {
                        // Both streams are closed on every exit, whether the read succeeded or
                        // failed.
                        AppUtils.closeQuietly(in);
                        AppUtils.closeQuietly(baos);
                    }
                } else {
                    HttpResponse response = null;
                    // Set once an output stream is opened, and it decides whether the catch blocks
                    // delete filePath.
                    boolean written = false;
                    try {
                        // The browser's cookies for the link; if the lookup fails, none are sent.
                        String cookies = "";
                        try {
                            cookies = AppUtils.getCookies(uri);
                        } catch (Throwable ignore) {
                        }
                        // The abort flag is only created here and passed to the request helper;
                        // this method never sets it.
                        AtomicBoolean abort = new AtomicBoolean(false);
                        // A failed credential lookup is ignored, leaving a null credential, so the
                        // request goes out with null username and password.
                        Credential finalCredential = null;
                        try {
                            finalCredential = AppUtils.findCredential(uri);
                        } catch (Exception e) {
                        }
                        // The realm is the credential's domain, or "" when there is no credential
                        // or reading the domain fails.
                        String finalRealm = "";
                        try {
                            finalRealm = finalCredential != null ? finalCredential.getDomain() : "";
                        } catch (Exception e) {
                        }
                        StringBuilder builder = new StringBuilder();
                        // The helper writes any replacement URL into builder, which the next line
                        // adopts as uri; the "bytes=0-" range asks for the whole body from offset
                        // 0, which is why a 206 status counts as success below.
                        response = AppUtils.executeRequest(null, builder, uri, force, cookies, finalRealm, finalCredential != null ? finalCredential.getUsername() : null, finalCredential != null ? finalCredential.getPassword() : null, AppUtils.getUserAgent(context), null, TextUtils.isEmpty(this.fileName) ? uri : this.fileName, AppUtils.getSettings(context).getTimeoutMs(), "bytes=0-", AppUtils.maxRedirects, true, abort, null, cancelable, null);
                        if (builder.length() > 0) uri = builder.toString();
                        // parseContentLength is told whether the reply was partial (status 206)
                        // before the MIME type is resolved.
                        String mimeType = AppUtils.resolveMimeType(AppUtils.buildRequestUrl(builder, response.getHost(), response.getPath()), response, AppUtils.parseContentLength(response, response.getStatusCode() == 206));
                        String disposition = AppUtils.resolveFileName(AppUtils.buildRequestUrl(builder, response.getHost(), response.getPath()), response.getHeader("Content-Disposition"), mimeType, null);
                        if (response.getStatusCode() == 200 || response.getStatusCode() == 206) {
                            // && binds tighter than ||, so a response qualifies when the resolved
                            // name ends in ".torrent" in any case (for example "a.TORRENT") or the
                            // MIME type is application/x-bittorrent.
                            if (!AppUtils.isEmpty(disposition) && disposition.toLowerCase().endsWith(".torrent") || !AppUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/x-bittorrent")) {
                                SmartFile torrentFile;
                                if (AppUtils.isEmpty(filePath)) {
                                    // With no target given, the body goes to a temporary file in
                                    // the cache directory, which is moved once its info hash is
                                    // known.
                                    torrentFile = new SmartFile(File.createTempFile("torrent", null, context.getCacheDir()));
                                } else {
                                    torrentFile = new SmartFile(filePath);
                                }
                                InputStream in = null;
                                OutputStream os = null;
                                TorrentInfo torrentInfo = null;
                                try {
                                    in = response.getBody().getStream();
                                    os = torrentFile.openOutputStream();
                                    // written becomes true as soon as the output stream opens,
                                    // before any byte is copied.
                                    written = os != null;
                                    byte[] buf = new byte[16384];
                                    for (; ; ) {
                                        int c = in.read(buf);
                                        if (c == -1) break;
                                        os.write(buf, 0, c);
                                    }
                                    // The streams are closed before the file is read back, so the
                                    // parse sees the complete file; the fields are then nulled so
                                    // the finally block has nothing left to close.
                                    AppUtils.closeQuietly(in);
                                    AppUtils.closeQuietly(os);
                                    in = null;
                                    os = null;
                                    TorrentInfo info = torrentInfo = new TorrentInfo(torrentFile.readBytes());
                                    if (info.isValid()) {
                                        List<String> trackers = new ArrayList<>();
                                        for (AnnounceEntry tracker : info.trackers()) {
                                            if (!AppUtils.isEmpty(tracker.url())) trackers.add(tracker.url());
                                        }
                                        // When filePath was empty, the temporary file is moved to
                                        // the info-hash path and then deleted whether or not the
                                        // move worked; a failed move ends the fetch with a save
                                        // failure.
                                        if (AppUtils.isEmpty(filePath)) {
                                            filePath = AppUtils.getTorrentPath(context, info.infoHash().toString());
                                            boolean moved = torrentFile.moveTo(new File(filePath));
                                            torrentFile.delete();
                                            if (!moved) {
                                                listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_save_failed));
                                                return;
                                            }
                                        }
                                        // When the caller gave filePath, the file stays where it
                                        // was written.
                                        listener.onResult(uri, info.infoHash().toString(), info, info.name(), info.totalSize(), trackers.size() > 0 ? trackers.toArray(new String[0]) : null, DownloadListener2.Result.SUCCESS, "");
                                    } else {
                                        // An invalid download is deleted before the failure is
                                        // reported.
                                        torrentFile.delete();
                                        String hash = info.infoHash() != null ? info.infoHash().toString() : "";
                                        String name;
                                        if (!AppUtils.isEmpty(info.name())) {
                                            name = info.name();
                                        } else if (uri.contains("/")) {
                                            name = uri.substring(uri.lastIndexOf('/') + 1);
                                        } else {
                                            name = "";
                                        }
                                        listener.onResult(uri, hash, info, name, 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_torrent_read_failed));
                                    }
                                } catch (Throwable err) {
                                    // filePath may already hold the info-hash path set above, and
                                    // the file there is deleted only when this task opened an
                                    // output stream.
                                    if (written && !AppUtils.isEmpty(filePath)) {
                                        new SmartFile(filePath).delete();
                                    }
                                    // The exception message is used when there is one, otherwise
                                    // the generic failure text.
                                    String cause = err.getMessage() == null ? context.getString(R.string.error_magnet_failed) : err.getMessage();
                                    listener.onResult(uri, "", torrentInfo, "", 0, null, DownloadListener2.Result.FAILURE, cause);
                                } finally {
                                    AppUtils.closeQuietly(in);
                                    AppUtils.closeQuietly(os);
                                }
                            } else {
                                // A successful reply that is neither named nor typed as a torrent
                                // is rejected without writing anything.
                                listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_not_torrent));
                            }
                        } else if (response.getStatusCode() == 401) {
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_unauthorized));
                        } else if (response.getStatusCode() == 404) {
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_file_not_found));
                        } else if (response.getStatusCode() == 403) {
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_access_denied));
                        } else if (response.getStatusCode() == 407) {
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_proxy_auth_required));
                        } else if (response.getStatusCode() == 410 || response.getStatusCode() == 400) {
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, context.getString(R.string.error_link_gone));
                        } else {
                            // Other statuses build a combined message, so 500 with status text
                            // "Internal Server Error" gives "<server response text>: 500, <status
                            // label>: Internal Server Error".
                            String message = context.getString(R.string.error_server_response);
                            message += ": " + response.getStatusCode();
                            try {
                                String statusMessage = response.getStatusMessage();
                                if (!AppUtils.isEmpty(statusMessage)) {
                                    message += ", " + context.getString(R.string.status_message) + ": " + statusMessage;
                                }
                            } catch (Throwable ignore) {
                            }
                            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, message);
                        }
                    } catch (Throwable err) {
                        // On any failure after this task opened filePath for writing, whatever is
                        // at filePath is deleted, including a path the caller supplied.
                        if (written && !AppUtils.isEmpty(filePath)) {
                            new SmartFile(filePath).delete();
                        }
                        String message = err.getMessage() == null ? context.getString(R.string.error_magnet_failed) : err.getMessage();
                        listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, message);
                    } finally {
                        // The response is closed on every exit from the HTTP branch.
                        AppUtils.closeQuietly(response);
                    }
                }
            }
        } catch (Throwable err) {
            // Unlike the inner catches, this one deletes whatever is at a non-empty filePath
            // without checking whether this task wrote it.
            if (!AppUtils.isEmpty(filePath)) {
                new SmartFile(filePath).delete();
            }
            // The exception message is used when present, otherwise the generic failure text, with
            // an empty hash and name.
            String message = err.getMessage() == null ? context.getString(R.string.error_magnet_failed) : err.getMessage();
            listener.onResult(uri, "", null, "", 0, null, DownloadListener2.Result.FAILURE, message);
        }
    }
}
