/*
 * Maps the selected index of a dialog to an action. Index 0 starts a StartAllDownloadTask and 1
 * starts a ScheduleDownloadTask. Any other index dismisses the dialog and the prepare task's
 * dialog2.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class ListClickListener implements MaterialDialog.AppDialogListener {
    public final DownloadPrepareTask prepareTask;

    public ListClickListener(DownloadPrepareTask prepareTask) {
        super(); { this.prepareTask = prepareTask; }
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        if (dialog.getSelectedIndex() == 0) {
            // Both tasks receive this listener so they can reach prepareTask, and the dialog so
            // they can dismiss it when done.
            new StartAllDownloadTask(this, prepareTask.parent.downloader, dialog).execute();
        } else if (dialog.getSelectedIndex() == 1) {
            new ScheduleDownloadTask(this, prepareTask.parent.downloader, dialog).execute();
        } else {
            dialog.dismiss();
            prepareTask.dialog2.dismiss();
        }
    }
}
