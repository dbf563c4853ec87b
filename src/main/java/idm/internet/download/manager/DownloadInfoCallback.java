/*
 * Receives the result of a link or torrent fetch and applies it to an open add-download dialog.
 * onTorrentFetched clears the connecting flag, then posts applySuccess or applyFailure to the UI
 * thread. Both methods work on the same dialog widgets, DownloadInfo and thread list captured at
 * construction, which are passed back in as arguments. The success path fills the info with name,
 * file list, size and torrent data and shows file details; the failure path shows the reason. Both
 * do nothing once the dialog is gone and swallow any error.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.AppUtils;
import app.core.DownloadListener2;

import app.core.MaterialDialog;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DownloadInfoCallback extends DownloadListener2 {

    private final MaterialDialog dialog;
    private final AppCompatButton firstButton;
    private final AppCompatButton secondButton;
    private final boolean resume;
    private final MaterialEditText nameInput;
    private final MaterialEditText urlInput;
    private final DownloadInfo info;
    private final MaterialProgressBar progressBar;
    private final TextView sizeView;
    private final TextView statusView;
    private final FileNameView fileNameView;
    private final View detailView;
    private final View infoView;
    /**
     * Thread entries for this download; applySuccess empties the list, and its first entry, if
     * any, is passed to updateFileInfo.
     */
    private final List threads;

    final MainActivity mainActivity;

    public DownloadInfoCallback(MainActivity mainActivity, DownloadInfo info, MaterialDialog dialog, boolean resume, MaterialEditText nameInput, MaterialEditText urlInput, List threads, AppCompatButton firstButton, AppCompatButton secondButton, TextView sizeView, MaterialProgressBar progressBar, TextView statusView,
                                FileNameView fileNameView, View infoView, View detailView) {
        this.mainActivity = mainActivity;
        this.info = info;
        this.dialog = dialog;
        this.resume = resume;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.threads = threads;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.sizeView = sizeView;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.fileNameView = fileNameView;
        this.infoView = infoView;
        this.detailView = detailView;
    }

    @Override
    public void onTorrentFetched(String name, String finalReferer, com.frostwire.jlibtorrent.TorrentInfo torrentInfo, String torrentFile, long length, String[] urls, Result result, String message) {
        // Runs on the calling thread before either UI post, so the connecting flag clears whatever
        // the result.
        info.setConnecting(false);
        // Only Result.SUCCESS takes the success path; any other value, null included, is treated
        // as failure, and message becomes the shown reason.
        if (result == Result.SUCCESS)
            mainActivity.runOnUiThread(() -> applySuccess(dialog, info, resume, nameInput, urlInput, name
                    , urls, finalReferer, length, threads, torrentInfo, firstButton, secondButton, sizeView,
                    progressBar, statusView, fileNameView, torrentFile, infoView, detailView));
        else
            mainActivity.runOnUiThread(() -> applyFailure(dialog, nameInput, urlInput, info, finalReferer,
                    progressBar, statusView, message, firstButton, secondButton, infoView, detailView, threads));
    }

    private void applySuccess(MaterialDialog dialog, DownloadInfo info, boolean resume, MaterialEditText nameInput, MaterialEditText urlInput, String name, String[] urls, String finalReferer, long length, List threads, com.frostwire.jlibtorrent.TorrentInfo torrentInfo, AppCompatButton firstButton, AppCompatButton secondButton, TextView sizeView, MaterialProgressBar progressBar, TextView statusView, FileNameView fileNameView, String torrentFile, View infoView, View detailView) {
        try {
            // The fetch may finish after the user has closed the dialog; a null or hidden dialog
            // means nothing is updated.
            if (dialog != null && dialog.isShowing()) {
                info.resetProgress(true, resume);

                nameInput.setEnabled(true);
                urlInput.setEnabled(true);
                // The fetched name is stored as the info's url and put into the name field with
                // setTextProgrammatically.
                info.setUrl(name);
                nameInput.setTextProgrammatically(name);
                info.setFileList(urls);
                // finalReferer fills the torrent info hash only when none is set, so an existing
                // hash is kept.
                if (AppUtils.isBlank(info.getTorrent().getInfoHash()))
                    info.getTorrent().setInfoHash(finalReferer);
                info.setFileReady(true);
                info.setSupportsParallel(true);
                // A length of zero or less leaves the earlier total size in place.
                if (length > 0)
                    info.setTotalSize(length);

                info.setRangeSupported(true);
                // Old thread entries are dropped before the info is shown again.
                threads.clear();
                // A valid TorrentInfo shows the file-selection buttons and copies its files and
                // trackers into the info; otherwise the buttons are hidden and only the size is
                // shown.
                if (torrentInfo != null && torrentInfo.isValid()) {

                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    // Both sides of each pair use the same value, so a torrent of 4 files reads
                    // Files: 4/4, with the formatted total size on both sides of the size pair.
                    sizeView.setText(Html.fromHtml(mainActivity.getString(R.string.files) + ": <b>" +
                            torrentInfo.numFiles() + "/" + torrentInfo.numFiles() +
                            "</b><br />" + mainActivity.getString(R.string.size) + ": <b>" +
                            AppUtils.formatSize(false, torrentInfo.totalSize(), 1) + "/" +
                            AppUtils.formatSize(false, torrentInfo.totalSize(), 1) + "</b>"));
                    info.getTorrent().setFilesFromInfo(torrentInfo);
                    info.getTorrent().setTrackersFromList(torrentInfo.trackers());
                } else {
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    // With a known size, e.g. 2048, the label shows the formatted size followed by
                    // 2048 in the number_byte string; zero or less shows unknown.
                    if (info.getTotalSize() > 0)
                        sizeView.setText(mainActivity.getString(R.string.size) + ": " +
                                AppUtils.formatSize(false, info.getTotalSize()) + " (" +
                                mainActivity.getString(R.string.number_byte, "" + info.getTotalSize()) + ")");
                    else
                        sizeView.setText(mainActivity.getString(R.string.size) + ": " + mainActivity.getString(R.string.unknown));
                }
                // Progress and status are hidden and the status tag is reset, as the fetch has
                // ended.
                progressBar.setVisibility(View.GONE);
                statusView.setText("");
                statusView.setTag("");
                statusView.setVisibility(View.GONE);
                // The file name view is locked and shows torrentFile as the name.
                fileNameView.setEnabled(false);
                fileNameView.setFileName(torrentFile);
                // Passes the first thread entry, or null when the list is empty.
                MainActivity.updateFileInfo(mainActivity, infoView, detailView, info, threads.size() > 0 ? (ThreadInfo) threads.get(0) : null);
                // The title switches to download status once the fields are filled.
                dialog.setTitleText(mainActivity.getString(R.string.download_status)).setContent(mainActivity.getString(R.string.toast));
            }
        } catch (Throwable th) {
        }
    }

    private void applyFailure(MaterialDialog dialog, MaterialEditText nameInput, MaterialEditText urlInput, DownloadInfo info, String finalReferer, MaterialProgressBar progressBar, TextView statusView, String message, AppCompatButton firstButton, AppCompatButton secondButton, View infoView, View detailView, List threads) {
        try {
            // Same guard as the success path: nothing is touched when the dialog is null or no
            // longer showing.
            if (dialog != null && dialog.isShowing()) {
                nameInput.setEnabled(true);
                urlInput.setEnabled(true);
                if (AppUtils.isBlank(info.getTorrent().getInfoHash()))
                    info.getTorrent().setInfoHash(finalReferer);
                progressBar.setVisibility(View.GONE);
                // The failure message is shown after the reason label, and the file buttons are
                // hidden.
                statusView.setText(mainActivity.getString(R.string.reason) + ": " + message);
                statusView.setTag("");
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                // threads is null-checked here before its first entry is read.
                MainActivity.updateFileInfo(mainActivity, infoView, detailView, info, threads != null && threads.size() > 0 ? (ThreadInfo) threads.get(0) : null);
                // The title switches to unsuccessful, while the inputs stay enabled.
                dialog.setTitleText(mainActivity.getString(R.string.unsuccessful)).setContent(mainActivity.getString(R.string.toast));
            }
        } catch (Throwable th) {
        }
    }
}
