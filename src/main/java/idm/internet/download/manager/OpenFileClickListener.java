/*
 * Opens the file at the path of LogTask.getItem(logTask) when the button is clicked. Any thrown
 * error, including the one from a null item, is shown as a toast with its message.
 */
package idm.internet.download.manager;

import app.core.AppUtils;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class OpenFileClickListener implements MaterialDialog.AppDialogListener {
    public final LogTask logTask;

    public OpenFileClickListener(LogTask logTask) {
        this.logTask = logTask;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        try {
            AppUtils.openFile(this.logTask.mainActivity, LogTask.getItem(this.logTask).getPath());
        } catch (Throwable e) {
            AppUtils.toast(this.logTask.mainActivity.getApplicationContext(), e.getMessage());
        }
    }
}
