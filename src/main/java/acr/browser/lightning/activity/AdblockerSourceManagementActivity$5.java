/*
 * Clears the owning activity's activity-result listener whenever a dialog is dismissed, so that
 * listener lasts only as long as the dialog stays open.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

class AdblockerSourceManagementActivity$5 extends DismissListener {
    final AdblockerSourceManagementActivity activity;

    public AdblockerSourceManagementActivity$5(AdblockerSourceManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        activity.setActivityResultListener(null);
    }
}
