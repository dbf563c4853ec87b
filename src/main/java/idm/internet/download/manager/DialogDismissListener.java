/*
 * Dismiss listener that closes a second MaterialDialog whenever the dialog it is attached to is
 * dismissed, tying the two dialogs' lifetimes together.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

import app.core.MaterialDialog;

public class DialogDismissListener extends DismissListener {

    private final MaterialDialog dialog;
    final MainActivity mainActivity;

    public DialogDismissListener(MainActivity mainActivity, MaterialDialog dialog) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
