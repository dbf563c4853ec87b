/*
 * Dispatches on the selected index of a choice dialog. Index 0 hands the dialog to the stored
 * Callback2, and indexes 1 and 2 both run a RestartTask. Index 3 runs a MoveFileTask, but only
 * when names has more than four entries. Every other index closes this dialog and
 * prepareTask.dialogTwo.
 */
package idm.internet.download.manager;

import app.core.Callback2;
import app.core.MaterialDialog;
import app.core.Sentiment;

public class DialogChoiceListener implements MaterialDialog.AppDialogListener {
	public final PrepareDownloadTask prepareTask;
	
	public final Callback2 callback;
	/**
	 * Only the length of this array is read here, to decide whether index 3 means a move.
	 */
	public final String[] names;
	
	public DialogChoiceListener(PrepareDownloadTask prepareTask, Callback2 callback, String[] names) {
		this.prepareTask = prepareTask;
		this.callback 	 = callback;
		this.names		 = names;
	}
	
	@Override
	public void onClick(MaterialDialog dialog, Sentiment sentiment) {
		
		if(dialog.getSelectedIndex() == 0)
			callback.run(dialog);
			
		else if(dialog.getSelectedIndex() == 1 || dialog.getSelectedIndex() == 2)
			new RestartTask(this, prepareTask.outer.downloader, dialog).execute();
		
		// the fourth choice only exists when more than four names are offered
		else if(names.length > 4 && dialog.getSelectedIndex() == 3)
			new MoveFileTask(this, prepareTask.outer.downloader, dialog).execute();
		else {
			dialog.dismiss();
			prepareTask.dialogTwo.dismiss();
		}
	}
}
