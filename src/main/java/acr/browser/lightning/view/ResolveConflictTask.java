/*
 * Carries out conflict choices 1 and 2 picked in ConflictDialogListener, reading the download,
 * main dialog and view through that listener. doInBackground prepares the file, may add a record,
 * deletes by key and saves. onPostExecute broadcasts, shows the replaced message unless toasts are
 * suppressed, closes the conflict dialog and the main dialog, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

/**
 * Handles conflict options 1 and 2. Option 2 also records getDirectory() with getFileName() in the database before
 * the delete and save.
 */
class ResolveConflictTask extends ProgressTask{
    public ResolveConflictTask(ConflictDialogListener conflictListener,
                               Activity activity, MaterialDialog dialog){
        super(activity);
        this.conflictListener = conflictListener;
        this.dialog = dialog;
    }

    final ConflictDialogListener conflictListener;
    /**
     * The conflict dialog; its selected index is read again in doInBackground, so it must still
     * hold 1 or 2 when the task runs.
     */
    final MaterialDialog dialog;

    @Override
    public Void doInBackground() {
        // prepareFile runs before the other calls, so getDirectory(), getFileName() and getKey()
        // below are read after it returns.
        AppUtils.prepareFile(conflictListener.existingChoice.choice.downloadListener.mLightningView.getAppActivity(), conflictListener.existingChoice.choice.downloadInfo,
                true);
        // Index 1 skips the record and goes straight to the delete.
        if (dialog.getSelectedIndex() == 2) {
            DownloadController.getInstance().getDatabase()
                    .addRecord(conflictListener.existingChoice.choice.downloadInfo.
                            getDirectory(), conflictListener.existingChoice.choice.downloadInfo.getFileName());
        }
        // Failures while deleting are ignored so the save still runs.
        try {
            DownloadController.getInstance().deleteFile(
                    conflictListener.existingChoice.choice.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        DownloadController.getInstance().getDatabase().
                saveDownload(conflictListener.existingChoice.choice.downloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        conflictListener.existingChoice.choice.downloadListener.sendBroadCast(conflictListener.existingChoice.choice.downloadInfo);
        if (!AppUtils.getPreferences(conflictListener.existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(conflictListener.existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(),
                    conflictListener.existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity().
                            getString(R.string.file_replaced, conflictListener.existingChoice.choice.downloadInfo.getFileName()));
        // The conflict dialog is closed before the main dialog reached through the listener.
        dialog.dismiss();
        conflictListener.existingChoice.choice.mainDialog.dismiss();
        if (AppUtils.getPreferences(conflictListener.existingChoice.choice.downloadListener.
                mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            conflictListener.existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(conflictListener.existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
