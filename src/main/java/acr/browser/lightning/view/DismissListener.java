package acr.browser.lightning.view;

import android.content.DialogInterface;

/**
 * A dialog's dismiss listener whose subclasses implement onDialogDismiss. Given as a cancel
 * listener it runs the same code when the dialog is cancelled.
 */
public abstract class DismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public DismissListener() {
    }

    public abstract void onDialogDismiss(DialogInterface dialog);

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onDialogDismiss(dialog);
    }
}
