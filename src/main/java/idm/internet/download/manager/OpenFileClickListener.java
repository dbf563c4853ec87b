package idm.internet.download.manager;

import app.core.AppUtils;

import app.core.d04;
import app.core.oi1;

/**
 * Opens the file at the path of the log task's current item. Any exception becomes a toast.
 */
public class OpenFileClickListener implements d04.n {
    public final LogTask logTask;

    public OpenFileClickListener(LogTask logTask) {
        this.logTask = logTask;
    }

    @Override
    public void onClick(d04 dialog, oi1 which) {
        try {
            AppUtils.openFile(this.logTask.mainActivity, LogTask.getItem(this.logTask).getPath());
        } catch (Throwable e) {
            AppUtils.showToast(this.logTask.mainActivity.getApplicationContext(), e.getMessage());
        }
    }
}
