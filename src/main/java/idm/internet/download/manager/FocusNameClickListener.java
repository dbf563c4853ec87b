/*
 * Dismisses the clicked dialog and then calls requestFocusName on the prepare task's fileNameView,
 * whichever button sentiment was pressed.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class FocusNameClickListener implements MaterialDialog.AppDialogListener {
    public final DownloadPrepareTask prepareTask;

    public FocusNameClickListener(DownloadPrepareTask pr) {
    	super(); prepareTask = pr;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
        prepareTask.fileNameView.requestFocusName();
    }
}
