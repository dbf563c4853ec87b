/*
 * Runs the replace path. The file name is not changed, so the delete uses the chosen download's
 * current key. onPostExecute shows the replaced message unless toasts are suppressed, closes
 * existingChoice.dialog and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import core.DownloadController;
import app.core.ProgressTask;
import core.AppUtils;

/**
 * Replaces the existing entry with the new download: deletes the file for getKey(), then saves and
 * broadcasts the new download info.
 */
class ReplaceDownloadTask extends ProgressTask{
    public ReplaceDownloadTask(ExistingDownloadChoice existingDownloadChoice, Activity activity){
        super(activity);
        this.existingChoice = existingDownloadChoice;
    }
    /**
     * Its choice holds the download to save and the listener used for the broadcast and view
     * lookups; its dialog is closed at the end.
     */
    final ExistingDownloadChoice existingChoice;

    @Override
    public Void doInBackground() throws Throwable {
        // A throwable from deleteFile is swallowed so the save and broadcast still happen.
        try {
            DownloadController.getInstance().deleteFile(existingChoice.choice.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        DownloadController.getInstance().getDatabase()
                .saveDownload(existingChoice.choice.downloadInfo);
        // Unlike the rename tasks, the broadcast is sent from doInBackground, right after the
        // save.
        existingChoice.choice.downloadListener.sendBroadCast(existingChoice.choice.downloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(),
                    existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity().
                            getString(R.string.file_replaced, existingChoice.choice.downloadInfo.getFileName()));
        existingChoice.dialog.dismiss();
        if (AppUtils.getPreferences(existingChoice.choice.downloadListener.
                mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
