/*
 * Removes the existing download entry for info's key, then starts the download again through
 * DownloadService, all in the background. When that finishes it shows a start toast unless the
 * silent preference is set, then closes the dialog. The entry is removed by the key of the
 * constructor's info, but the one restarted comes from PrepareDownloadTask.getInfo(prepareTask).
 */
package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Task to remove the previous download entry and start the download service again
 */
public class ResumeServiceTask extends ProgressTask<Void> {
    public final PrepareDownloadTask prepareTask;
    public final DownloadInfo info;
    public final MaterialDialog dialog;

    public ResumeServiceTask(PrepareDownloadTask prepareTask, Activity context, DownloadInfo info, MaterialDialog dialog) {
        super(context);
        this.prepareTask = prepareTask;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {

        try {
            // A removal failure is ignored, so the service start below still runs.
            DownloadManager.getInstance().removeDownload(info.getKey());
        } catch (Throwable er) {
        }
        // Passes true as the last argument, where SaveInfoTask and TagMergeTask pass false.
        DownloadService.download(prepareTask.outer.downloader.getApplicationContext(), PrepareDownloadTask.getInfo(prepareTask), true);

        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!AppUtils.getPrefs(prepareTask.outer.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.outer.downloader.getApplicationContext(),
                    prepareTask.outer.downloader.getString(R.string.download_has_been_started,
                            PrepareDownloadTask.getInfo(prepareTask).getFileName()));
        }
        // The dialog is dismissed whether or not the toast was shown.
        dialog.dismiss();
    }
}
