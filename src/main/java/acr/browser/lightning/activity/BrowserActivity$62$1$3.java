/*
 * Handles the choice from a dialog with two actions. Index 0 runs BrowserActivity$62$1$3$1 to
 * start a new download, and index 1 runs BrowserActivity$62$1$3$2 to resume the existing one. Any
 * other index dismisses this dialog and the outer mainDialog. A throwable thrown while starting a
 * task ends in a failure toast.
 */
package acr.browser.lightning.activity;

import androidx.annotation.NonNull;

import app.core.MaterialDialog;
import app.core.Sentiment;

class BrowserActivity$62$1$3 implements MaterialDialog.AppDialogListener
{
    final BrowserActivity$62$1 outer;

    public BrowserActivity$62$1$3(BrowserActivity$62$1 this$1) {
        this.outer = this$1;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment which) {
        try {
            if (dialog.getSelectedIndex() == 0) {
                //start new with same filename
                new BrowserActivity$62$1$3$1(this, this.outer.outer.activity, dialog).execute();
            } else if (dialog.getSelectedIndex() == 1) {
                //resume download
                new BrowserActivity$62$1$3$2(this, this.outer.outer.activity, dialog).execute();
            } else {
                //canceled
                dialog.dismiss();
                outer.mainDialog.dismiss();
            }
        } catch (Throwable e) {
            outer.outer.activity.showFailureToast(outer.outer.activity, e.getMessage());
        }
    }
}
