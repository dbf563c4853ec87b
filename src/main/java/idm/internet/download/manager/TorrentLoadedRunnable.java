/*
 * Applies a successful torrent fetch to the add dialog once TorrentFetchCallback has posted it to
 * the handler. If the dialog is still showing, it fills the download info from the fetch and
 * empties the thread list. With valid torrent info it shows a file and size summary along with the
 * start and cancel buttons; otherwise it shows a size-only line without them. It then clears the
 * status, sets the file name, rebinds the rows and retitles the dialog. Any Throwable is
 * swallowed, leaving the dialog as far as it got.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.view.View;

import com.frostwire.jlibtorrent.TorrentInfo;

import app.core.AppUtils;

import me.zhanghai.android.materialprogressbar.R;

public class TorrentLoadedRunnable implements Runnable {

    public final TorrentFetchCallback callback;
    public final String name;
    public final String[] files;
    public final String savePath;
    public final long totalSize;
    public final TorrentInfo torrentInfo;
    public final String fileName;

    public TorrentLoadedRunnable(final TorrentFetchCallback callback, final String name,
                                 final String[] files, final String savePath,
                                 final long totalSize, final TorrentInfo torrentInfo,
                                 final String fileName) {
        this.callback = callback;
        this.name = name;
        this.files = files;
        this.savePath = savePath;
        this.totalSize = totalSize;
        this.torrentInfo = torrentInfo;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {

            // Skips all view work when the dialog is gone or was closed before this run.
            if (callback.dialog == null || !callback.dialog.isShowing()) {
                return;
            }

            callback.downloadInfo.resetProgress(true, false);
            callback.nameInput.setEnabled(true);
            callback.pathInput.setEnabled(true);

            // name holds the fetch source passed in by TorrentFetchCallback and serves as both the
            // URL and the name input text.
            callback.downloadInfo.setUrl(name);
            callback.nameInput.setTextProgrammatically(name);
            callback.downloadInfo.setFileList(files);
            // The fetched info hash fills an empty one only.
            if (AppUtils.isBlank(callback.downloadInfo.getTorrent().getInfoHash())) {
                callback.downloadInfo.getTorrent().setInfoHash(savePath);
            }
            callback.downloadInfo.setFileReady(true);
            callback.downloadInfo.setSupportsParallel(true);
            // A zero or negative size leaves the earlier total in place, and the size-only branch
            // below then checks that total.
            if (totalSize > 0) {
                callback.downloadInfo.setTotalSize(totalSize);
            }
            callback.downloadInfo.setRangeSupported(true);

            // With the list just emptied, bindDownloadInfo further down finds no first thread and
            // is passed null.
            callback.threads.clear();

            if (torrentInfo != null && torrentInfo.isValid()) {
                callback.startButton.setVisibility(View.VISIBLE);
                callback.cancelButton.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the bold and line-break tags. Both halves of each pair use
                // the same value, so 3 files show as 3/3.
                callback.infoText.setText(
                        Html.fromHtml(callback.downloader.getString(2131952633) + ": <b>" +
                                +torrentInfo.numFiles() + "/" + torrentInfo.numFiles() + "</b><br />" +
                                callback.downloader.getString(2131953816) + ": <b>" +
                                AppUtils.formatSize(false, torrentInfo.totalSize(), 1) + "/" +
                                AppUtils.formatSize(false, torrentInfo.totalSize(), 1) + "</b>"));

                // Only on this valid path does the torrent entry take its file list and trackers
                // from the parsed info.
                callback.downloadInfo.getTorrent().setFilesFromInfo(torrentInfo);
                callback.downloadInfo.getTorrent().setTrackersFromList(torrentInfo.trackers());
            } else {
                callback.startButton.setVisibility(View.GONE);
                callback.cancelButton.setVisibility(View.GONE);

                if (callback.downloadInfo.getTotalSize() > 0) {
                    // The raw byte count is also passed as an argument to a string resource, so
                    // 1048576 is formatted for the main text and inserted as "1048576" inside the
                    // brackets.
                    callback.infoText.setText(callback.downloader.getString(2131953816) + ": " +
                            AppUtils.formatSize(false, callback.downloadInfo.getTotalSize()) +
                            " (" + callback.downloader.getString(2131953178, "" + callback.downloadInfo.getTotalSize()) + ")");

                } else {
                    callback.infoText.setText(callback.downloader.getString(2131953816) + ": " +
                            callback.downloader.getString(R.string.unknown));
                }
            }

            callback.progressBar.setVisibility(View.GONE);
            callback.statusText.setText("");
            callback.statusText.setTag("");
            callback.statusText.setVisibility(View.GONE);

            // fileName is the name argument of onTorrentFetched, and the view is disabled before
            // the name is set.
            callback.fileNameView.setEnabled(false);
            callback.fileNameView.setFileName(fileName);

            Downloader.bindDownloadInfo(callback.downloader, callback.sizeRow,
                    callback.threadRow, callback.downloadInfo,
                    callback.threads != null && callback.threads.size() > 0
                            ? callback.threads.get(0)
                            : null);

            callback.dialog
                    .setTitleText(callback.downloader.getString(2131953884))
                    .setPositiveText(callback.downloader.getString(2131951707));
        } catch (Throwable e1) {
        }
    }
}
