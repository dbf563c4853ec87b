/*
 * Applies a failed torrent fetch to the add dialog once TorrentFetchCallback has posted it to the
 * handler. If the dialog is still showing, it re-enables the name and path inputs, hides the
 * progress bar and both buttons, and shows the error. It then rebinds the size and thread rows and
 * retitles the dialog. Every step reads the callback's public fields, and any Throwable is
 * swallowed, so a failure midway leaves the dialog partly updated.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.AppUtils;

public class TorrentFailedRunnable implements Runnable {

    public final TorrentFetchCallback callback;
    public final String savePath;
    public final String message;

    public TorrentFailedRunnable(final TorrentFetchCallback callback,
                                 final String savePath,
                                 final String message) {
        this.callback = callback;
        this.savePath = savePath;
        this.message = message;
    }

    @Override
    public void run() {
        try {

            // The dialog may have closed between the post and this run, and its views are then
            // left alone.
            if (callback.dialog == null || !callback.dialog.isShowing()) {
                return;
            }

            callback.nameInput.setEnabled(true);
            callback.pathInput.setEnabled(true);

            // As on success, the fetched info hash fills an empty one only.
            if (AppUtils.isBlank(callback.downloadInfo.getTorrent().getInfoHash())) {
                callback.downloadInfo.getTorrent().setInfoHash(savePath);
            }
            callback.progressBar.setVisibility(View.GONE);
            // The message follows a string resource and a colon, so prefix P and message "timeout"
            // give "P: timeout".
            callback.statusText.setText(
                    callback.downloader.getString(2131954034) + ": " + message);
            callback.statusText.setTag("");
            callback.startButton.setVisibility(View.GONE);
            callback.cancelButton.setVisibility(View.GONE);
            callback.statusText.setVisibility(View.VISIBLE);

            // Passes the first thread info, or null when the list is null or empty.
            Downloader.bindDownloadInfo(callback.downloader, callback.sizeRow,
                    callback.threadRow, callback.downloadInfo,
                    callback.threads != null && callback.threads.size() > 0
                            ? callback.threads.get(0)
                            : null);

            callback.dialog
                    .setTitleText(callback.downloader.getString(2131952062))
                    .setPositiveText(callback.downloader.getString(2131951707));
        } catch (Throwable e1) {
        }
    }
}
