package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

/**
 * Runs the given action on every dismiss; a null action throws there.
 */
public class RunOnDismissListener extends DismissListener {

    private final Runnable action;

    public RunOnDismissListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {

        action.run();
    }
}
