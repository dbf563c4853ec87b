package idm.internet.download.manager;

import android.app.Activity;

import app.core.DownloadManager;
import core.AppUtils;
import app.core.ProgressTask;

/**
 * Saves the prepared downloadInfo with its list and starts the service with false.
 */
public class QueueDownloadTask extends ProgressTask<Void> {
    public final DownloadClick2PrepareTask prepareTask;

    public QueueDownloadTask(DownloadClick2PrepareTask prepareTask, Activity activity) {
        super(activity);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().removeDownloadUrl(prepareTask.downloadInfo.getKey());
        } catch (Throwable th) {

        }
        try {
            // addDownload runs only when checkBox is checked and running is true. Its exceptions
            // are dropped, so the save and start below always run.
            if (prepareTask.checkBox.isChecked() && prepareTask.running.get()) {
                DownloadManager.getInstance().getDatabase().addDownload(0L, AppUtils.getFolderName(prepareTask.
                        downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(), prepareTask.checkBox1.isChecked());
            }
        } catch (Exception th) {

        }
        // Saving comes before startService, so the service is started only after the record
        // exists.
        DownloadManager.getInstance().getDatabase().saveDownload(prepareTask.downloadInfo,
                prepareTask.list);
        DownloadService.download(prepareTask.
                parent.mainActivity.getApplicationContext(), prepareTask.
                downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        prepareTask.dialog.dismiss();
    }
}
