/*
 * Handles conflict option 3 by passing the chosen download's info to the database's
 * updateDownload, under the id of the existing download and with null as the third argument. No
 * file is deleted and saveDownload is not called. onPostExecute then broadcasts, shows the
 * replaced message unless toasts are suppressed, closes the conflict and main dialogs, and may
 * close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

class UpdateDownloadTask extends ProgressTask{
    public UpdateDownloadTask(ConflictDialogListener conflictListener, Activity activity, MaterialDialog dialog){
        super(activity);
        this.conflictListener = conflictListener;
        this.dialog = dialog;
    }

    /**
     * Supplies existingChoice, from which both the stored id and the new download info are read.
     */
    final ConflictDialogListener conflictListener;
    final MaterialDialog dialog;

    @Override
    public Void doInBackground() throws Throwable {
        // Only the database is touched here; unlike ResolveConflictTask there is no prepareFile or
        // deleteFile step.
        DownloadController.getInstance().getDatabase().updateDownload(conflictListener.existingChoice.existingDownload.getId(), conflictListener.existingChoice.choice.downloadInfo, null);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        conflictListener.existingChoice.choice.downloadListener.sendBroadCast(conflictListener.existingChoice.choice.downloadInfo);
        if (!AppUtils.getPreferences(conflictListener.existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(conflictListener.existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(),
                    conflictListener.existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity().
                            getString(R.string.file_replaced, conflictListener.existingChoice.choice.downloadInfo.getFileName()));
        dialog.dismiss();
        conflictListener.existingChoice.choice.mainDialog.dismiss();
        if (AppUtils.getPreferences(conflictListener.existingChoice.choice.downloadListener.
                mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            conflictListener.existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(conflictListener.existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
