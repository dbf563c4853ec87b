package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Task to save download info into db
 */
public class StartDownloadTask extends ProgressTask<Void> {
    /**
     * Replaces any entry with the same ۦۛ۠() key, stores info with extra, then starts the service.
     */
    public final PrepareDownloadTask prepareTask;

    public StartDownloadTask(PrepareDownloadTask prepareTask, Activity context) {
        super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {


        try {
            // A failed removal is ignored, so the new entry is still saved and started.
            DownloadManager.getInstance().removeDownload(prepareTask.info.ۦۛ۠());
        } catch (Throwable e) {
        }

        // Headers are built before addDownload so the stored record carries them.
        prepareTask.info.ۦۥۢ(AppUtils.buildHeaders(prepareTask.startListener.downloader.getApplicationContext(), prepareTask.info, false));

        try {
            // The record is saved only when both saveBox and resumeBox are checked; a failure here
            // does not stop the download.
            if (prepareTask.saveBox.isChecked() && prepareTask.resumeBox.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveRecord(0L, AppUtils.getFileNameFromUrl(prepareTask.info.ۦۛۢ()), prepareTask.info.ۦۛۘ(), prepareTask.info.ۦۙۨ(), prepareTask.flagBox.isChecked());
            }
        } catch (Exception er) {
        }

        DownloadManager.getInstance().getDatabase().addDownload(prepareTask.info, prepareTask.extra);
        DownloadService.startService(prepareTask.startListener.downloader.getApplicationContext(), prepareTask.info, false);
        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!AppUtils.getPrefs(prepareTask.startListener.downloader.getApplicationContext()).isSilent()) {

            AppUtils.showMessage(prepareTask.startListener.downloader.getApplicationContext(),
                    prepareTask.startListener.downloader.getString(R.string.download_has_been_started,
                            prepareTask.info.ۦۘۗ()));
        }
        // The dialog is dismissed whether or not the message was shown.
        prepareTask.dialog.dismiss();
    }
}
