/*
 * Runs the stored Runnable whenever the dialog it listens to is dismissed, so dismissal itself
 * triggers the follow-up action.
 */
package acr.browser.lightning.view;

import android.content.DialogInterface;

class IDMDownloadListener$12$3 extends DismissListener {
    final IDMDownloadListener$12 parent;
    final Runnable runnable;

    public IDMDownloadListener$12$3(IDMDownloadListener$12 param1, Runnable runnable) {
        this.parent = param1;
        this.runnable = runnable;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        runnable.run();
    }
}
