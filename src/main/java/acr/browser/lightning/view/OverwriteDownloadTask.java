/*
 * Resolves a name clash by giving the new download a unique file name and saving it.
 * doInBackground does the rename, delete and save. onPostExecute then broadcasts the download,
 * shows the replaced message unless toasts are suppressed, closes the optional dialog and the main
 * dialog, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;
import android.app.Dialog;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

/**
 * Gives the new download a unique file, deletes the file for getKey(), and saves the download.
 */
class OverwriteDownloadTask extends ProgressTask{
    public OverwriteDownloadTask(ExistingDownloadChoice existingDownloadChoice,
                                 Activity activity, DownloadInfo downloadInfo,
                                 Dialog dialog, MaterialDialog mainDialog){
        super(activity);
        this.downloadInfo = downloadInfo;
        this.existingChoice = existingDownloadChoice;
        this.dialog = dialog;
        this.mainDialog = mainDialog;
    }
    final ExistingDownloadChoice existingChoice;
    final DownloadInfo downloadInfo;
    /**
     * May be null; onPostExecute dismisses it only when set, while mainDialog is always dismissed.
     */
    final Dialog dialog;
    final MaterialDialog mainDialog;

    @Override
    public Void doInBackground() throws Throwable {
        // This runs before the delete, so deleteFile reads getKey() after setFileName(...) has been applied.
        downloadInfo.setFileName(AppUtils.createUniqueFile(existingChoice.choice.downloadListener.mLightningView.getAppActivity(), downloadInfo, true));
        try {
            // A failed delete is ignored so the save below still runs.
            DownloadController.getInstance().deleteFile(downloadInfo.getKey());
        } catch (Throwable e) {
        }
        DownloadController.getInstance().getDatabase().saveDownload(downloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Here the broadcast comes from onPostExecute, after the background save, unlike
        // ReplaceDownloadTask, which broadcasts inside doInBackground.
        existingChoice.choice.downloadListener.sendBroadCast(downloadInfo);
        if (!AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(),
                    existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity().
                            getString(R.string.file_replaced, downloadInfo.getFileName()));
        if (dialog != null)
            dialog.dismiss();
        mainDialog.dismiss();
        // The tab is closed only when the close-tab-after-download preference is on; the dialogs
        // are dismissed first either way.
        if (AppUtils.getPreferences(existingChoice.choice.downloadListener.
                mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
