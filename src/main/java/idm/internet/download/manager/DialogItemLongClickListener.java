package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class DialogItemLongClickListener implements MaterialDialog.ItemLongClickListener
{
    public final PrepareDownloadTask prepareTask;
    
    public DialogItemLongClickListener(PrepareDownloadTask prepareTask){
	this.prepareTask = prepareTask;
    }
    @Override
    public boolean onItemLongClick(MaterialDialog dialog, View itemView, int position, CharSequence label)
    {
	// Always returns false, so a long click on an item does nothing here.
	return false;
    }

}
