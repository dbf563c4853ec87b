/*
 * Deletes the file for the current key of the chosen download, then gives that download a fresh
 * unique name, saves it and broadcasts it, all in doInBackground. onPostExecute shows the replaced
 * message unless toasts are suppressed, closes existingChoice.dialog rather than a main dialog,
 * and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import core.DownloadController;
import app.core.ProgressTask;
import core.AppUtils;

class RecreateFileTask extends ProgressTask {
    public RecreateFileTask(ExistingDownloadChoice existingDownloadChoice, Activity activity){
        super(activity);
        this.existingChoice = existingDownloadChoice;
    }
    /**
     * Holds choice, whose downloadInfo is renamed in place, and dialog, the only dialog this task
     * closes.
     */
    final ExistingDownloadChoice existingChoice;

    @Override
    public Void doInBackground() throws Throwable {
        // The delete uses getKey() before setFileName(...) runs, the reverse of RenameDownloadTask, and
        // createUniqueFile gets false here.
        try {
            // Any failure while deleting is swallowed so the rename and save still happen.
            DownloadController.getInstance().deleteFile(existingChoice.choice.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        existingChoice.choice.downloadInfo.setFileName(
                AppUtils.createUniqueFile(existingChoice.choice.downloadListener.mLightningView.getAppActivity(),
                        existingChoice.choice.downloadInfo, false));
        DownloadController.getInstance().getDatabase()
                .saveDownload(existingChoice.choice.downloadInfo);
        existingChoice.choice.downloadListener.sendBroadCast(existingChoice.choice.downloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The toast reads getFileName() after setFileName(...) has run, so it shows the new unique
        // name.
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
