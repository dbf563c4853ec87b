/*
 * Shares the file at the path of LogTask.getItem(logTask) through AppUtils.shareFile, with a title
 * formatted from two string resources and null as the third argument. Any thrown error, including
 * one from a null item, is toasted with its message.
 */
package idm.internet.download.manager;

import app.core.AppUtils;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class ShareDialogClickListener implements MaterialDialog.AppDialogListener {
    public final LogTask logTask;

    public ShareDialogClickListener(LogTask logTask) {
        this.logTask = logTask;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        try {
            AppUtils.shareFile(this.logTask.mainActivity, this.logTask.mainActivity.getString(2131953754, this.logTask.mainActivity.getString(2131953177)), null, LogTask.getItem(this.logTask).getPath());
        } catch (Throwable e) {
            AppUtils.toast(this.logTask.mainActivity.getApplicationContext(), e.getMessage());
        }
    }
}
