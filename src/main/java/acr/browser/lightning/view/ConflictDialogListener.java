/*
 * Routes the choice made in the conflict dialog for a download that already exists. Index 0 hands
 * the dialog to the rename callback, 1 and 2 start ResolveConflictTask, and 3 starts
 * UpdateDownloadTask only when more than four options are shown; anything else closes both
 * dialogs. The tasks reach the download, the main dialog and the view back through this listener's
 * existingChoice field.
 */
package acr.browser.lightning.view;

import androidx.annotation.NonNull;

import app.core.MaterialDialog;
import app.core.Sentiment;
import core.DialogRunnable;
import core.AppUtils;

class ConflictDialogListener implements MaterialDialog.AppDialogListener{
    public ConflictDialogListener(ExistingDownloadChoice existingDownloadChoice,
                                  DialogRunnable renameCallback, String[] options){
        this.existingChoice = existingDownloadChoice;
        this.renameCallback = renameCallback;
        this.options = options;
    }
    final String[] options;
    final DialogRunnable renameCallback;
    final ExistingDownloadChoice existingChoice;

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment which) {
        // The pressed button in which is not consulted; only the selected list index decides. With
        // four options, index 3 falls through to the last branch and acts as a close; with five,
        // index 3 updates and index 4 closes.
        if (dialog.getSelectedIndex() == 0) {
            renameCallback.run(dialog);
        } else if (dialog.getSelectedIndex() == 1 ||
                dialog.getSelectedIndex() == 2) {
            new ResolveConflictTask(this,
                    existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(), dialog).execute();
        } else if(options.length > 4 && dialog.getSelectedIndex() == 3){
            new UpdateDownloadTask(this, existingChoice.choice.downloadListener.
                    mLightningView.getAppActivity(), dialog).execute();
        } else{
            dialog.dismiss();
            existingChoice.choice.mainDialog.dismiss();
            if (AppUtils.getPreferences(existingChoice.choice.downloadListener.
                    mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
                existingChoice.choice.downloadListener.mLightningView.
                        getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
            }
        }
    }
}
