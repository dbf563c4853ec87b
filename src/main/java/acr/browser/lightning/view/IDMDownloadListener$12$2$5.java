/*
 * Handles the OK choice of the existing-download dialog by its selected index. Index 0 runs the
 * rename callback. Indexes 1 and 2 start the replace task. Index 3 resumes the existing download
 * only when more than four options were offered. Any other index closes both dialogs and may close
 * the tab.
 */
package acr.browser.lightning.view;

import androidx.annotation.NonNull;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.Callback2;
import app.core.Sentiment;

class IDMDownloadListener$12$2$5 implements MaterialDialog.AppDialogListener {
    final IDMDownloadListener$12$2 outer;
    final Callback2 autoRenameRunnable;
    final String[] options;

    public IDMDownloadListener$12$2$5(IDMDownloadListener$12$2 outer, Callback2 autoRenameRunnable, String[] options) {
        this.outer = outer;
        this.autoRenameRunnable = autoRenameRunnable;
        this.options = options;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment action) {
        if (dialog.getSelectedIndex() == 0) {
            // The callback receives the dialog, so closing it is left to the callback.
            autoRenameRunnable.run(dialog);
        } else if (dialog.getSelectedIndex() == 1 || dialog.getSelectedIndex() == 2) {
            new IDMDownloadListener$12$2$5$1(this, outer.outer.listener.mLightningView.getAppActivity(), dialog).execute();
        } else if(options.length > 4 && dialog.getSelectedIndex() == 3) {
            new IDMDownloadListener$12$2$5$2(this, outer.outer.listener.mLightningView.getAppActivity(), dialog).execute();
        } else {
            // No task runs on this path, so the dialogs are closed here directly.
            dialog.dismiss();
            outer.mainDialog.dismiss();
            if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
                outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
            }
        }
    }
}
