/*
 * Runs the rename path for a download that clashes with an existing one. The background step
 * follows the class note. onPostExecute broadcasts the saved download, shows the replaced message
 * unless toasts are suppressed, dismisses both dialogs and may close the tab. It matches
 * OverwriteDownloadTask except that its second dialog is a MaterialDialog with no null check.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

/**
 * Gives the new download a unique file using createUniqueFile with true, deletes the file for
 * getKey(), and saves the download.
 */
class RenameDownloadTask extends ProgressTask{
    public RenameDownloadTask(ExistingDownloadChoice existingDownloadChoice,
                              Activity activity, DownloadInfo downloadInfo,
                              MaterialDialog dialog, MaterialDialog mainDialog){
        super(activity);
        this.downloadInfo = downloadInfo;
        this.existingChoice = existingDownloadChoice;
        this.dialog12 = dialog;
        this.mainDialog = mainDialog;
    }
    final ExistingDownloadChoice existingChoice;
    final DownloadInfo downloadInfo;
    /**
     * The inner dialog is dismissed before mainDialog with no null check, so a caller must always
     * pass one.
     */
    final MaterialDialog dialog12;
    final MaterialDialog mainDialog;

    @Override
    public Void doInBackground() throws Throwable {
        // This runs before the delete, so deleteFile reads getKey() after setFileName(...) has been applied.
        downloadInfo.setFileName(AppUtils.createUniqueFile(existingChoice.choice.downloadListener.mLightningView.getAppActivity(),
                downloadInfo, true));
        // Any throwable from deleteFile is ignored, so the database save still runs.
        try {
            DownloadController.getInstance().deleteFile(downloadInfo.getKey());
        } catch (Throwable e) {
        }
        DownloadController.getInstance().getDatabase().saveDownload(downloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The broadcast comes from onPostExecute, after the save has finished.
        existingChoice.choice.downloadListener.sendBroadCast(downloadInfo);
        if (!AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(existingChoice.choice.downloadListener.mLightningView.getAppActivity(),
                    existingChoice.choice.downloadListener.mLightningView.getAppActivity().
                            getString(R.string.file_replaced, downloadInfo.getFileName()));
        dialog12.dismiss();
        mainDialog.dismiss();
        // The preference is read again here rather than reused, so closing the tab follows its
        // value at this moment.
        if (AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isCloseTabAfterDownload()) {
            existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
