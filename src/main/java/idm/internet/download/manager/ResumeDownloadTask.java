package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Resume flow for choices 1 and 2. Both reset and refresh the info, but only index 2 also calls
 * updateDownload before the restart.
 */
public class ResumeDownloadTask extends ProgressTask<Void> {
    public final DownloadChoiceListener choiceListener;

    public final MaterialDialog dialog;

    public ResumeDownloadTask(DownloadChoiceListener choiceListener, Activity context, MaterialDialog dialog) {
    	this.choiceListener = choiceListener;
        super(context);
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // The reset and refresh run before the index-2 update and before the old entry is removed.
        choiceListener.prepareTask.info.updateState(false, false);
        AppUtils.refreshInfo(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.info, true);
        // Index 1 skips this and restarts with the existing folder and name.
        if (dialog.getSelectedIndex() == 2) {
            DownloadManager.getInstance().getDatabase().updateDownload(choiceListener.prepareTask.info.getFolder(), choiceListener.prepareTask.info.getName());
        }
        try {
            // Removal failures are swallowed, so startDownload below still runs.
            DownloadManager.getInstance().removeById(choiceListener.prepareTask.info.getId());
        } catch (Throwable e) {
        }
        try {
            // A record is added only when both the first and second boxes are ticked. The third
            // box is passed as the last argument.
            if (choiceListener.prepareTask.firstCheckBox.isChecked() && choiceListener.prepareTask.secondCheckBox.isChecked()) {
                DownloadManager.getInstance().getDatabase().addDownload(0L, AppUtils.fileNameFromUrl(choiceListener.prepareTask.info.getUrl()), choiceListener.prepareTask.info.getSavePath(),
                        choiceListener.prepareTask.info.getFileName(), choiceListener.prepareTask.thirdCheckBox.isChecked());
            }
        } catch (Exception e) {
        }
        DownloadManager.getInstance().getDatabase().startDownload(choiceListener.prepareTask.info, choiceListener.prepareTask.downloadList);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(choiceListener.prepareTask.parent.downloader.getApplicationContext()).isConnected()) {
            AppUtils.toast(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.parent.downloader.getString(R.string.download_added, choiceListener.prepareTask.info.getName()));

        }
        // The choice dialog and the prepare dialog are both closed, after any offline toast.
        dialog.dismiss();
        choiceListener.prepareTask.dialog.dismiss();
    }
}
