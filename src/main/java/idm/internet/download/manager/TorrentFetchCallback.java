/*
 * Receives the result of a torrent fetch and hands the add dialog's update to the handler.
 * onTorrentFetched clears the connecting flag, then posts a TorrentLoadedRunnable on SUCCESS or a
 * TorrentFailedRunnable for any other result. Both runnables read this object's public fields
 * directly, so the downloader, download info and widgets given to the constructor are the ones
 * they change. Nothing here touches a widget itself.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.DownloadListener2;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TorrentFetchCallback extends DownloadListener2 {

    public final Downloader downloader;
    public final DownloadInfo downloadInfo;
    /**
     * Every result is posted here, so the widget updates run on this handler's thread instead of
     * on the thread calling onTorrentFetched.
     */
    public final Handler handler;
    public final MaterialDialog dialog;
    public final MaterialEditText nameInput;
    public final MaterialEditText pathInput;
    /**
     * The success path clears this list, and its first element, if any, is what both paths pass to
     * bindDownloadInfo.
     */
    public final List<ThreadInfo> threads;
    public final AppCompatButton startButton;
    public final AppCompatButton cancelButton;
    public final TextView infoText;
    public final MaterialProgressBar progressBar;
    public final TextView statusText;
    public final FileNameView fileNameView;
    public final View sizeRow;
    public final View threadRow;


    public TorrentFetchCallback(final Downloader downloader,
                                final DownloadInfo downloadInfo,
                                final Handler handler,
                                final MaterialDialog dialog,
                                final MaterialEditText nameInput,
                                final MaterialEditText pathInput,
                                final List<ThreadInfo> threads,
                                final AppCompatButton startButton,
                                final AppCompatButton cancelButton,
                                final TextView infoText,
                                final MaterialProgressBar progressBar,
                                final TextView statusText,
                                final FileNameView fileNameView,
                                final View sizeRow,
                                final View threadRow) {
        this.downloader = downloader;
        this.downloadInfo = downloadInfo;
        this.handler = handler;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.pathInput = pathInput;
        this.threads = threads;
        this.startButton = startButton;
        this.cancelButton = cancelButton;
        this.infoText = infoText;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.fileNameView = fileNameView;
        this.sizeRow = sizeRow;
        this.threadRow = threadRow;
    }

    @Override
    public void onTorrentFetched(String source, String savePath, TorrentInfo ti,
                                 String name, long size, String[] files, Result result,
                                 String msg) {

        // Cleared before either branch, so the info stops reporting connecting whatever the
        // result.
        downloadInfo.setConnecting(false);
        if (result == Result.SUCCESS) {
            // Arguments fill the runnable's parameters in order. source becomes its name, used as
            // the URL and name input text, and name becomes its fileName, shown in the file name
            // view.
            handler.post(new TorrentLoadedRunnable(this, source, files, savePath,
                    size, ti, name));
        } else {
            handler.post(new TorrentFailedRunnable(this, savePath, msg));
        }
    }
}
