/*
 * Routes a click on the prepare task's choice dialog by the selected list index. Index 0 starts
 * ConfirmStartTask, index 1 starts ConfirmMoveTask, and any other index closes both dialogs.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class DialogClickListener implements MaterialDialog.AppDialogListener
{
    public final DownloadClickPrepareTask prepareTask;
    
    public DialogClickListener(DownloadClickPrepareTask prepareTask){
	this.prepareTask = prepareTask;
    }
    @Override
    public void onClick(MaterialDialog dialog, Sentiment which)
    {
	// Only the selected index decides the action; the button passed in which is not consulted.
	if(dialog.getSelectedIndex() == 0){
	    new ConfirmStartTask(this,
	    prepareTask.clickListener.mainActivity,
	    dialog).execute();
	}
	else if ( dialog.getSelectedIndex() == 1){
	    new ConfirmMoveTask(this,
	    prepareTask.clickListener.mainActivity,
	    dialog).execute();
	}
	else {
	    dialog.dismiss();
	    prepareTask.dialog.dismiss();
	}
    }
}
