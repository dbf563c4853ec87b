/*
 * Handles the positive button of the three-item choice dialog that BrowserActivity$61$1 shows when
 * the stored record matches the tab's request. It maps the selected index to a save task, an
 * update task, or a plain close.
 */
package acr.browser.lightning.activity;

import androidx.annotation.NonNull;

import app.core.MaterialDialog;
import app.core.Sentiment;

class BrowserActivity$61$1$3 implements MaterialDialog.AppDialogListener {
    final BrowserActivity$61$1 outer;

    public BrowserActivity$61$1$3(BrowserActivity$61$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment sentiment) {
        try {
            // Index 0 saves a fresh record and index 1 updates the existing one. Any other index,
            // such as 2 (the third item of the list), only closes both dialogs.
            if (dialog.getSelectedIndex() == 0) {
                new BrowserActivity$61$1$3$1(this, outer.outer.activity, dialog).execute();
            } else if (dialog.getSelectedIndex() == 1) {
                new BrowserActivity$61$1$3$2(this, outer.outer.activity, dialog).execute();
            } else {
                dialog.dismiss();
                outer.outer.mainDialog.dismiss();
            }
        } catch (Throwable t) {
            // A Throwable raised while choosing or starting a task shows its message in a failure
            // toast, and neither dialog is dismissed.
            outer.outer.activity.showFailureToast(outer.outer.activity, t.getMessage());
        }
    }
}
