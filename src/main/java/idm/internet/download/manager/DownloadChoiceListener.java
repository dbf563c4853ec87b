/*
 * Routes the selected index of a single-choice dialog. Index 0 runs the supplied callback with the
 * dialog, and 1 or 2 start a ResumeDownloadTask. Index 3 starts a DownloadToPathTask only when
 * items has more than four entries. Any other case closes this dialog and the prepare task's
 * dialog2.
 */
package idm.internet.download.manager;

import app.core.Callback2;
import app.core.MaterialDialog;
import app.core.Sentiment;

public class DownloadChoiceListener implements MaterialDialog.AppDialogListener {
    public final DownloadPrepareTask prepareTask;

    public final Callback2 callback;

    public final String[] items;

    public DownloadChoiceListener(DownloadPrepareTask prepareTask, Callback2 callback, String[] items) {
    	this.prepareTask = prepareTask;
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        if (dialog.getSelectedIndex() == 0) {
            callback.run(dialog);
        } else {
            if (dialog.getSelectedIndex() == 1 || dialog.getSelectedIndex() == 2) {
                new ResumeDownloadTask(this, prepareTask.parent.downloader, dialog).execute();
            } else {
                // With four or fewer items, index 3 falls through to the dismiss branch. For
                // example, items.length 4 and index 3 just closes both dialogs.
                if (items.length > 4 && dialog.getSelectedIndex() == 3) {
                    new DownloadToPathTask(this, prepareTask.parent.downloader, dialog).execute();
                } else {
                    dialog.dismiss();
                    prepareTask.dialog2.dismiss();
                }
            }
        }
    }
}
