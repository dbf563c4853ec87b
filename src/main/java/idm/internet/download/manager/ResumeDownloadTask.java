/*
 * Restarts the prepare task's download after index 1 or 2 is chosen in DownloadChoiceListener.
 * doInBackground resets progress and sets a new file name. On index 2 it also updates a record
 * with the directory and that name. It then removes the old manager entry, may store a credential,
 * saves the info with threadInfos and starts DownloadService. onPostExecute toasts unless silent
 * and dismisses the choice dialog and dialog2.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class ResumeDownloadTask extends ProgressTask<Void> {
    public final DownloadChoiceListener choiceListener;

    public final MaterialDialog dialog;

    public ResumeDownloadTask(DownloadChoiceListener choiceListener, Activity context, MaterialDialog dialog) {
    	super(context);
        this.choiceListener = choiceListener;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        choiceListener.prepareTask.downloadInfo.resetProgress(false, false);
        choiceListener.prepareTask.downloadInfo.setFileName(AppUtils.getFileName(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.downloadInfo, true));
        // The record update uses the file name set on the line above, so it must follow
        // setFileName. With index 1 this step is skipped.
        if (dialog.getSelectedIndex() == 2) {
            DownloadManager.getInstance().getDatabase().updateRecord(choiceListener.prepareTask.downloadInfo.getDirectory(), choiceListener.prepareTask.downloadInfo.getFileName());
        }
        // Removal runs after the record update, and its failures are ignored so saving still
        // happens.
        try {
            DownloadManager.getInstance().removeDownload(choiceListener.prepareTask.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        try {
            // A credential is saved only when checkBox7 and checkBox8 are both ticked, with no
            // blank check on user name or password.
            if (choiceListener.prepareTask.checkBox7.isChecked() && choiceListener.prepareTask.checkBox8.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(choiceListener.prepareTask.downloadInfo.getUrl()), choiceListener.prepareTask.downloadInfo.getUsername(),
                        choiceListener.prepareTask.downloadInfo.getPassword(), choiceListener.prepareTask.checkBox9.isChecked());
            }
        } catch (Exception e) {
        }
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(choiceListener.prepareTask.downloadInfo, choiceListener.prepareTask.threadInfos);
        DownloadService.download(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(choiceListener.prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.parent.downloader.getString(R.string.download_added, choiceListener.prepareTask.downloadInfo.getFileName()));

        }
        dialog.dismiss();
        choiceListener.prepareTask.dialog2.dismiss();
    }
}
