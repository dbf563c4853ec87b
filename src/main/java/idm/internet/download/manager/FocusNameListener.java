/*
 * Closes the clicked dialog, then moves focus to the name field of the PrepareDownloadTask's
 * fileView, whatever sentiment was pressed.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class FocusNameListener implements MaterialDialog.AppDialogListener {
	public final PrepareDownloadTask prepareTask;
	
	public FocusNameListener(PrepareDownloadTask prepareTask) {
		this.prepareTask = prepareTask;
	}
	
	@Override
	public void onClick(MaterialDialog dialog, Sentiment sentiment) {
		dialog.dismiss();

		prepareTask.fileView.requestFocusName();
	}
}
