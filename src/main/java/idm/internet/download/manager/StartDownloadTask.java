/*
 * Starts the prepare task's download without resetting its progress or file name. doInBackground
 * removes any existing entry by key and saves a credential under the checks below. It then saves
 * the info with threadInfos and hands it to DownloadService. onPostExecute toasts unless silent
 * and dismisses dialog2.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class StartDownloadTask extends ProgressTask<Void> {
    public final DownloadPrepareTask prepareTask;

    public StartDownloadTask(DownloadPrepareTask prepareTask, Activity context) {
    	super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {
        // Failures from removeDownload are caught as Throwable and ignored, so a key with no entry
        // still goes on to the save.
        try {
            DownloadManager.getInstance().removeDownload(prepareTask.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        try {
            // A record is added only when both the first and second boxes are ticked and the user
            // name or password is non-blank.
            if (prepareTask.checkBox7.isChecked() && prepareTask.checkBox8.isChecked()) {
                // For example, a blank user name with a set password passes this test. If both are
                // blank, the save is skipped even with both boxes ticked.
                if (!AppUtils.isBlank(prepareTask.downloadInfo.getUsername()) || !AppUtils.isBlank(prepareTask.downloadInfo.getPassword())) {
                    DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(prepareTask.downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(),
                            prepareTask.checkBox9.isChecked());
                }
            }
        } catch (Exception e) {
        }
        // downloadInfo is saved as held, so the file name stored and toasted is the one it had
        // before this task ran.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.downloadInfo, prepareTask.threadInfos);
        DownloadService.download(prepareTask.parent.downloader.getApplicationContext(), prepareTask.downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        // The toast is shown only when isSilent reports false.
        if (!AppUtils.getSettings(prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.parent.downloader.getApplicationContext(), prepareTask.parent.downloader.getString(R.string.download_added, prepareTask.downloadInfo.getFileName()));

        }

        prepareTask.dialog2.dismiss();
    }
}
