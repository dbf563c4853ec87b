package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Task to update download info to db
 */
public class SaveInfoTask extends ProgressTask<Void> {
    /**
     * Does what StartDownloadTask does, except that no headers are built and the record save also
     * needs ۦۛۘ() or ۦۙۨ() to be non-blank.
     */
    public final PrepareDownloadTask prepareTask;

    public SaveInfoTask(PrepareDownloadTask prepareTask, Activity context) {
        super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {


        try {
            DownloadManager.getInstance().removeDownload(prepareTask.info.ۦۛ۠());
        } catch (Throwable er) {
        }

        try {
            // Needs both boxes checked and at least one of ۦۛۘ() or ۦۙۨ() non-blank; a failure
            // here does not stop addDownload.
            if (prepareTask.saveBox.isChecked() && prepareTask.resumeBox.isChecked() &&
                    (!AppUtils.isBlank(prepareTask.info.ۦۛۘ()) || !AppUtils.isBlank(prepareTask.info.ۦۙۨ()))) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getFileNameFromUrl(prepareTask.info.ۦۛۢ()), prepareTask.info.ۦۛۘ(), prepareTask.info.ۦۙۨ(), prepareTask.flagBox.isChecked());
            }
        } catch (Exception er) {
        }

        // Runs after the removal above, so the stored entry for this key is the new one.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.info, prepareTask.extra);
        DownloadService.download(prepareTask.startListener.downloader.getApplicationContext(), prepareTask.info, false);

        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!AppUtils.getPrefs(prepareTask.startListener.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.startListener.downloader.getApplicationContext(),
                    prepareTask.startListener.downloader.getString(R.string.download_has_been_started,
                            prepareTask.info.ۦۘۗ()));
        }
        prepareTask.dialog.dismiss();
    }
}
