/*
 * Updates the stored entry of the existing download with a given DownloadInfo, passing its id and
 * null to the database's updateDownload. Unlike UpdateDownloadTask, the info and both dialogs come
 * in through the constructor instead of through a ConflictDialogListener. onPostExecute broadcasts
 * the info, shows the replaced message unless toasts are suppressed, closes both dialogs and may
 * close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

class UpdateExistingDownloadTask extends ProgressTask{
    public UpdateExistingDownloadTask(ExistingDownloadChoice existingDownloadChoice,
                                 Activity activity, DownloadInfo downloadInfo,
                                 MaterialDialog dialog, MaterialDialog mainDialog) {
        super(activity);
        this.downloadInfo = downloadInfo;
        this.existingChoice = existingDownloadChoice;
        this.dialog12 = dialog;
        this.mainDialog = mainDialog;
    }
    final ExistingDownloadChoice existingChoice;
    final DownloadInfo downloadInfo;
    /**
     * Dismissed before mainDialog with no null check, so both dialogs must be given.
     */
    final MaterialDialog dialog12;
    final MaterialDialog mainDialog;

    @Override
    public Void doInBackground() throws Throwable {
        // No file is deleted or renamed; only the record with existingDownload's id is updated.
        DownloadController.getInstance().getDatabase().updateDownload(existingChoice.existingDownload.getId(), downloadInfo, null);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The broadcast uses the passed downloadInfo, not existingChoice.choice.downloadInfo.
        existingChoice.choice.downloadListener.sendBroadCast(downloadInfo);
        if (!AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(existingChoice.choice.downloadListener.mLightningView.getAppActivity(),
                    existingChoice.choice.downloadListener.mLightningView.getAppActivity().
                            getString(R.string.file_replaced, downloadInfo.getFileName()));
        dialog12.dismiss();
        mainDialog.dismiss();
        if (AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isCloseTabAfterDownload()) {
            existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
