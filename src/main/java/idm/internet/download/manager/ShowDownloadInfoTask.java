/*
 * Applies the result of a page scan to the connection dialog. It first clears the downloader's
 * downloading flag, then, if the dialog is showing, copies the stored values into connection.info
 * and the username and password edits. A torrent name or MIME type takes one branch: it hides the
 * regular options and starts a TorrentFetchTask on connection.executor, replacing the task held in
 * connection.listRef. Any other result takes the regular branch, which writes size, MIME type,
 * category and thread entries into connection.info and connection.sites, then fills the labels and
 * file name. An error becomes a toast only while the dialog is not dismissed.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import core.AppUtils;
import app.core.TorrentFetchTask;

import java.util.ArrayList;

public class ShowDownloadInfoTask implements Runnable {
    public final String fileName;
    public final String url;
    public final String saveDir;

    public final String cookies;
    public final String userAgent;
    public final String referer;
    public final String statusText;

    public final int threadCount;
    public final int maxConnections;
    public final int bufferSize;

    public final boolean resumable;
    public final double ratio;
    public final boolean multiPart;
    public final String contentType;
    public final String filePath;
    public final boolean sslIgnored;
    public final String savePath;

    public final boolean torrentVisible;
    public final boolean torrentChecked;
    public final int priority;
    public final String name;
    public final String mimeType;

    public final boolean finished;
    public final long size;
    public final int index;

    /**
     * Raw list whose elements are cast to ThreadInfo when read; it may be null, which every reader
     * below checks.
     */
    public final ArrayList threadInfoList;
    public final ConnectionListener connection;

    /**
     * Stores each argument as given, with no checks. threadInfoList is kept by reference, so its
     * entries are the ones later added to connection.sites.
     */
    public ShowDownloadInfoTask(ConnectionListener connection,
                                String url,
                                String fileName,
                                String cookies,
                                String userAgent,
                                String referer,
                                String statusText,
                                int threadCount,
                                int maxConnections,
                                int bufferSize,
                                boolean resumable,
                                double ratio,
                                boolean multiPart,
                                String contentType,
                                String filePath,
                                boolean sslIgnored,
                                String savePath,
                                String saveDir,
                                boolean torrentVisible,
                                boolean torrentChecked,
                                int priority,
                                String name,
                                String mimeType,
                                boolean finished,
                                long size,
                                int index,
                                ArrayList threadInfoList) {
        this.connection = connection;
        this.url = url;
        this.fileName = fileName;
        this.cookies = cookies;
        this.userAgent = userAgent;
        this.referer = referer;
        this.statusText = statusText;
        this.threadCount = threadCount;
        this.maxConnections = maxConnections;
        this.bufferSize = bufferSize;
        this.resumable = resumable;
        this.ratio = ratio;
        this.multiPart = multiPart;
        this.contentType = contentType;
        this.filePath = filePath;
        this.sslIgnored = sslIgnored;
        this.savePath = savePath;
        this.saveDir = saveDir;
        this.torrentVisible = torrentVisible;
        this.torrentChecked = torrentChecked;
        this.priority = priority;
        this.name = name;
        this.mimeType = mimeType;
        this.finished = finished;
        this.size = size;
        this.index = index;
        this.threadInfoList = threadInfoList;
    }

    @Override
    public void run() {
        try {
            // The flag is cleared before the dialog check, so it is reset even when the dialog is
            // already gone.
            Downloader.setDownloading(connection.downloader, false);
            if(connection.dialog == null || !connection.dialog.isShowing()) return;
            // Each stored value goes to the setter written beside it, so read the pairing from
            // this code rather than from the field names.
            connection.info.setUrl(url).setCookies(fileName);
            connection.info.setAudioUri(cookies);
            connection.info.setContentEncoding(userAgent);
            connection.info.setUserAgent(referer);
            // A null or empty statusText leaves both the referer and the username edit with
            // whatever they held before.
            if(!TextUtils.isEmpty(statusText)) {
                connection.info.setReferer(statusText);
                connection.usernameEdit.setTextProgrammatically(statusText);
            }
            connection.info.setUseReferer(threadCount).setLinkType(maxConnections).setSpecialType(bufferSize).setConversionNeeded(resumable)
                    .setDuration(ratio).setStreaming(multiPart).setIdentifier(contentType).setHeaders(filePath).setM3u8KeyReq(sslIgnored)
                    .setOriginalUrl(savePath).setParams(saveDir);
            connection.info.setEncrypted(torrentVisible).setSplitType(torrentChecked).setTotalSegments(priority);
            connection.passwordEdit.setTextProgrammatically(url);
            // The panel's visibility follows connection.info.isM3u8KeyReq(), read after the setters above
            // so it sees the new values.
            Downloader.setViewVisibility(connection.panel, connection.info.isM3u8KeyReq() ? View.VISIBLE : View.GONE);
            if(AppUtils.isTorrentEnabled() && ((!AppUtils.isEmpty(name) && name.toLowerCase().endsWith(".torrent")) ||
                    (!AppUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/x-bittorrent")))) {
                // A new Torrent is attached and the torrent views are shown only while
                // connection.info.isTorrent() is false. Otherwise the existing torrent state is kept,
                // and only the buttons and the fetch task are refreshed.
                if(!connection.info.isTorrent()) {
                    Torrent torrent = new Torrent();
                    // The new Torrent saves to the torrent directory from settings, while the info
                    // directory is rebuilt from connection.log's text and echoed into folderEdit.
                    torrent.setSavePath(AppUtils.getSettings(connection.downloader.getApplicationContext()).getTorrentDir());
                    connection.info.setDirectory(AppUtils.buildDownloadPath(connection.downloader.getApplicationContext(), connection.log.toString(),
                            8, false));
                    connection.folderEdit.setTextProgrammatically(connection.info.getDirectory());
                    connection.info.setTorrent(torrent);
                    // The speed bar position is derived from the info's upload limit through
                    // AppUtils.bufferSizeToIndex.
                    connection.speedBar.setProgress(AppUtils.bufferSizeToIndex(connection.info.getUploadLimit(), true));
                    connection.rowLayout.setVisibility(View.VISIBLE);
                    connection.optionBox6.setChecked(connection.info.getTorrent().isSequential());
                    connection.optionBox6.setVisibility(View.VISIBLE);
                }
                // These changes run whether or not a new Torrent was attached; on this branch
                // layoutBottom is always hidden.
                connection.fileNameView.setEnabled(false);
                connection.optionBox2.setVisibility(View.GONE);
                connection.optionBox3.setVisibility(View.GONE);
                connection.infoText.setVisibility(View.GONE);
                connection.categorySpinner.setVisibility(View.GONE);
                connection.layoutTop.setVisibility(View.GONE);
                connection.layoutBottom.setVisibility(View.GONE);
                if(connection.listRef.get() != null) ((TorrentFetchTask) connection.listRef.get()).cancel(); // cancel old running task (if any)
                // The torrent path comes from connection.info.getTorrent(), so info must already
                // hold a Torrent, either attached just above or on an earlier run.
                TorrentFetchTask task = new TorrentFetchTask(connection.downloader, connection.info.getUrl(),
                        connection.info.getSourceUrl(), connection.info.getTorrent().getTorrentPath(), connection.listener, connection.info.isProxy());
                // The task is stored before it is executed, so the next run finds and cancels it
                // even if execute throws.
                connection.listRef.set(task);
                try {
                    connection.executor.execute(task);
                } catch (Throwable error) {
                    // A rejected execute is reported only as a toast, and the method then ends.
                    if(!connection.dialog.isDismissed()) {
                        AppUtils.toast(connection.downloader.getApplicationContext(), error.getMessage());
                    }
                }
            } else {
                connection.rowLayout.setVisibility(View.GONE);
                connection.optionBox6.setVisibility(View.GONE);
                connection.fileNameView.setEnabled(true);
                connection.optionBox2.setVisibility(View.VISIBLE);
                connection.optionBox3.setVisibility(View.VISIBLE);
                connection.infoText.setVisibility(View.VISIBLE);
                connection.categorySpinner.setVisibility(View.VISIBLE);
                connection.layoutTop.setVisibility(View.VISIBLE);
                // layoutBottom is shown only when the downloader has no current path.
                if(AppUtils.isEmpty(Downloader.getCurrentPath(connection.downloader))) {
                    connection.layoutBottom.setVisibility(View.VISIBLE);
                } else {
                    connection.layoutBottom.setVisibility(View.GONE);
                }
                connection.passwordEdit.setEnabled(true);
                connection.usernameEdit.setEnabled(true);
                connection.info.resetProgress(true, false);
                connection.info.setFileReady(true);
                // finished feeds both setSupportsParallel and setRangeSupported as well as the
                // label text below.
                connection.info.setSupportsParallel(finished);
                connection.info.setTotalSize(size);
                connection.info.setRangeSupported(finished);
                connection.info.setMimeType(mimeType);
                connection.info.setCategory(index);
                // The same index sets the info category and the spinner selection.
                Downloader.showCategory(connection.categorySpinner, index);
                // threadInfos is rebuilt from threadInfoList, and a null list leaves it empty.
                // Each entry receives connection.info.getKey() before it is added.
                connection.sites.clear();
                if(threadInfoList != null) {
                    // An element that is not a ThreadInfo throws ClassCastException here, which
                    // the outer catch turns into a toast and leaves sites partly filled.
                    for (ThreadInfo threadInfo : (ArrayList<ThreadInfo>) threadInfoList) {
                        threadInfo.setName(connection.info.getKey());
                        connection.sites.add(threadInfo);
                    }
                }
                // The part count is the list size, or 0 for a null list.
                DownloadUtils.showPartsInfo(connection.titleText, connection.info.getTotalSize(),
                        connection.info.estimateSize(threadInfoList), threadInfoList != null ? threadInfoList.size() : 0, connection.info.getDuration());
                if(finished) {
                    // The done or not-done word is wrapped in a font tag using the accent color
                    // when finished and the error color otherwise, then rendered by Html.fromHtml.
                    connection.labelText.setText(Html.fromHtml(connection.downloader.getString(R.string.saved_message,
                            "<font color='" + AppUtils.getAccentColor(connection.downloader.getApplicationContext()) + "'>" +
                                    connection.downloader.getString(R.string.done_button) + "</font>")));
                } else {
                    connection.labelText.setText(Html.fromHtml(connection.downloader.getString(R.string.saved_message,
                            "<font color='" + AppUtils.getErrorColor(connection.downloader.getApplicationContext()) + "'>" +
                                    connection.downloader.getString(R.string.not_done_button) + "</font>")));
                }
                connection.progressBar.setVisibility(View.GONE);
                connection.statusText.setText("");
                connection.statusText.setTag("");
                connection.statusText.setVisibility(View.GONE);
                // suggestedName stays the given name unless renaming is enabled and the file name
                // option reports a change. In that case connection.info.getTitle() is used instead.
                String suggestedName = name;
                if(Downloader.isRenameEnabled(connection.downloader)) {
                    // With renaming on, the given name and its resolved path, the save folder
                    // joined with the sanitized name, are recorded before the suggestion is
                    // chosen.
                    connection.info.setOriginalName(name);
                    connection.info.setResolvedPath(AppUtils.joinPath(Downloader.getSaveFolder(connection.downloader), AppUtils.sanitizeName(name)));
                    if(connection.optionBox7.isChecked() && !AppUtils.isEmpty(connection.info.getTitle())) {
                        suggestedName = connection.info.getTitle();
                    }
                }
                // An empty typed name takes the suggestion; a typed "report" with suggestion
                // "a.b.pdf" becomes "report.pdf" because the extension starts at the last dot; any
                // other typed name is kept.
                String originalName = connection.fileNameView.getFileNameWithExtension();
                if(originalName.length() <= 0) {
                    connection.fileNameView.setFileName(suggestedName);
                } else if(!originalName.contains(".") && suggestedName != null && suggestedName.contains(".")) {
                    // typed name has no extension: append the one of the suggested name
                    connection.fileNameView.setFileName(originalName + suggestedName.substring(suggestedName.lastIndexOf('.')));
                }
                // The first element of threadInfoList is passed; after the loop above it is also
                // the first entry of connection.sites.
                Downloader.updateDownloadViews(connection.downloader, connection.buttonRow, connection.footer, connection.info,
                        (threadInfoList != null && threadInfoList.size() > 0) ? (ThreadInfo) threadInfoList.get(0) : null);
                connection.dialog.setTitleText(connection.downloader.getString(R.string.download_info_title))
                        .setPositiveText(connection.downloader.getString(R.string.start_button));
            }
        } catch (Throwable error) {
            // report the error while the dialog is still open
            if(connection.dialog != null && !connection.dialog.isDismissed()) {
                // The null check is needed because the exception may come from before or after the
                // dialog check at the top.
                AppUtils.toast(connection.downloader.getApplicationContext(), error.getMessage());
            }
        }
    }
}
