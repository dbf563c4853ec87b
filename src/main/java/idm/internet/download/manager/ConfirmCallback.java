/*
 * Positive-button handler for the dialog built by ConfirmClickListener: opens the app's system
 * settings, using the application context reached through the parent's activity.
 */
package idm.internet.download.manager;

import app.core.AppUtils;
import app.core.Sentiment;

import app.core.MaterialDialog;

public class ConfirmCallback implements MaterialDialog.AppDialogListener {

    final ConfirmClickListener parent;

    public ConfirmCallback(ConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, Sentiment sentiment) {
        AppUtils.openAppSettings(parent.mainActivity.getApplicationContext());
    }
}
