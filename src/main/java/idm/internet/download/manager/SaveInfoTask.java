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
     * needs the user name or password to be non-blank.
     */
    public final PrepareDownloadTask prepareTask;

    public SaveInfoTask(PrepareDownloadTask prepareTask, Activity context) {
        super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {


        try {
            DownloadManager.getInstance().removeDownload(prepareTask.downloadInfo.getKey());
        } catch (Throwable er) {
        }

        try {
            // Needs both boxes checked and at least one of user name or password non-blank; a failure
            // here does not stop addDownload.
            if (prepareTask.chkSeven.isChecked() && prepareTask.chkEight.isChecked() &&
                    (!AppUtils.isBlank(prepareTask.downloadInfo.getUsername()) || !AppUtils.isBlank(prepareTask.downloadInfo.getPassword()))) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, app.core.AppUtils.getDomain(prepareTask.downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(), prepareTask.chkNine.isChecked());
            }
        } catch (Exception er) {
        }

        // Runs after the removal above, so the stored entry for this key is the new one.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.downloadInfo, prepareTask.threadInfos);
        DownloadService.download(prepareTask.outer.downloader.getApplicationContext(), prepareTask.downloadInfo, false);

        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!AppUtils.getPrefs(prepareTask.outer.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.outer.downloader.getApplicationContext(),
                    prepareTask.outer.downloader.getString(R.string.download_has_been_started,
                            prepareTask.downloadInfo.getFileName()));
        }
        prepareTask.dialogTwo.dismiss();
    }
}
