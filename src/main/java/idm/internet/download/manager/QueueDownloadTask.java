/*
 * Runs in the background to hand a prepared download to the service: clears its pending URL entry,
 * optionally stores credentials, saves the download with its thread infos, starts DownloadService,
 * then closes the preparing dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.DownloadManager;
import core.AppUtils;
import app.core.ProgressTask;

public class QueueDownloadTask extends ProgressTask<Void> {
    public final DownloadClick2PrepareTask prepareTask;

    public QueueDownloadTask(DownloadClick2PrepareTask prepareTask, Activity activity) {
        super(activity);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {
        // A failure here is ignored, so the save and the start still run.
        try {
            DownloadManager.getInstance().removeDownloadUrl(prepareTask.downloadInfo.getKey());
        } catch (Throwable th) {

        }
        try {
            // Credentials are stored only when option1Box is checked and abortFlag is true. They
            // are keyed by the URL's domain, with option3Box's state as the last argument.
            if (prepareTask.option1Box.isChecked() && prepareTask.abortFlag.get()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomainName(prepareTask.
                        downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(), prepareTask.option3Box.isChecked());
            }
        } catch (Exception th) {

        }
        // This save is outside any try block, so if it throws, DownloadService.download is never
        // called.
        DownloadManager.getInstance().getDatabase().saveDownload(prepareTask.downloadInfo,
                prepareTask.threadInfos);
        DownloadService.download(prepareTask.
                clickListener.mainActivity.getApplicationContext(), prepareTask.
                downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed only after the background steps finish.
        prepareTask.dialog.dismiss();
    }
}
