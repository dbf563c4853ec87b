/*
 * Starts work for a button press based on the dialog's selected index. Index 0 runs a ResumeTask
 * and index 1 runs a RenameFileTask. Any other index starts no task and closes both this dialog
 * and prepareTask.dialogTwo.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class DialogActionListener implements MaterialDialog.AppDialogListener {
	public final PrepareDownloadTask prepareTask;
	
	public DialogActionListener(PrepareDownloadTask prepareTask) {
		this.prepareTask = prepareTask;
	}
	
	@Override
	public void onClick(MaterialDialog dialog, Sentiment sentiment) {		
		
		if(dialog.getSelectedIndex() == 0)
			new ResumeTask(this, prepareTask.outer.downloader, dialog).execute();
		else if(dialog.getSelectedIndex() == 1) {
			new RenameFileTask(this, prepareTask.outer.downloader, dialog).execute();
		}
		else {
			dialog.dismiss();
			prepareTask.dialogTwo.dismiss();
		}
	}
}
