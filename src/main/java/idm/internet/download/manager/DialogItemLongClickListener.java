/*
 * Single-choice callback that holds the prepare task. onSelection does nothing with the chosen
 * item and returns false for every position.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class DialogItemLongClickListener implements MaterialDialog.ListCallbackSingleChoice
{
    public final DownloadClickPrepareTask prepareTask;
    
    public DialogItemLongClickListener(DownloadClickPrepareTask prepareTask){
	this.prepareTask = prepareTask;
    }
    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence label)
    {
	return false;
    }

}
