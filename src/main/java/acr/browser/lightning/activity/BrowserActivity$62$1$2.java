/*
 * Handles the choice from a duplicate-download dialog by selected index. Index 0 runs the
 * auto-rename callback with the dialog. Indices 1 and 2 start BrowserActivity$62$1$2$1 to restart
 * the download. Index 3 resumes the download only when more than four options are shown, and any
 * other index closes both dialogs.
 */
package acr.browser.lightning.activity;

import androidx.annotation.NonNull;

import app.core.MaterialDialog;
import app.core.Callback2;
import app.core.Sentiment;

class BrowserActivity$62$1$2 implements MaterialDialog.AppDialogListener {
    final BrowserActivity$62$1 outer;
    final Callback2 autoRenameRunnable;
    final String[] options;

    public BrowserActivity$62$1$2(BrowserActivity$62$1 this$1, Callback2 callback2, String[] strings) {
        this.outer = this$1;
        this.autoRenameRunnable = callback2;
        this.options = strings;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment which) {
        try {
            if (dialog.getSelectedIndex() == 0) {
                this.autoRenameRunnable.run(dialog);
            } else if (dialog.getSelectedIndex() == 1 || dialog.getSelectedIndex() == 2) {
                new BrowserActivity$62$1$2$1(this, this.outer.outer.activity, dialog).execute();
            } else {
                // With exactly four options, index 3 takes the cancel branch below, so the resume
                // task never starts.
                if (this.options.length > 4 && dialog.getSelectedIndex() == 3) {
                    //resume download
                    new BrowserActivity$62$1$2$2(this, this.outer.outer.activity, dialog).execute();
                } else {
                    //canceled
                    dialog.dismiss();
                    outer.mainDialog.dismiss();
                }
            }
        } catch (Throwable e) {
            // A throwable from any branch, including the rename callback, ends here and is shown
            // as a failure toast with its message.
            outer.outer.activity.showFailureToast(outer.outer.activity, e.getMessage());
        }
    }
}
