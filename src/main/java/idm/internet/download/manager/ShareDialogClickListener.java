package idm.internet.download.manager;

import app.core.AppUtils;

import app.core.d04;
import app.core.oi1;

/**
 * Shares the file at the path of the log task's current item. Any exception is caught and shown as
 * a toast.
 */
public class ShareDialogClickListener implements d04.n {
    public final LogTask logTask;

    public ShareDialogClickListener(LogTask logTask) {
        this.logTask = logTask;
    }

    @Override
    public void onClick(d04 dialog, oi1 which) {
        try {
            AppUtils.shareFile(this.logTask.mainActivity, this.logTask.mainActivity.getString(2131953754, this.logTask.mainActivity.getString(2131953177)), null, LogTask.getItem(this.logTask).getPath());
        } catch (Throwable e) {
            AppUtils.showToast(this.logTask.mainActivity.getApplicationContext(), e.getMessage());
        }
    }
}
