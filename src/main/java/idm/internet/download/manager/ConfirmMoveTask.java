/*
 * Moves a download and its thread records into the prepare task's chosen folder through the
 * database's moveTo. It then closes both the confirmation dialog and the prepare task's dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class ConfirmMoveTask extends ProgressTask<Void>
{
    public final DialogClickListener listener;
    public final MaterialDialog dialog;
    
    public ConfirmMoveTask(DialogClickListener listener, Activity a,
	    MaterialDialog dialog)
    {
	super(a);
	this.listener = listener;
	this.dialog = dialog;
    }
    
    @Override
    public Void doInBackground()
    {
	DownloadManager.getInstance()
		       .getDatabase()
		       .moveTo(listener.prepareTask.getFolderInfo().getDirectory(), listener.prepareTask.task, listener.prepareTask.threadInfoList);
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	// Both dialogs close: the one that was clicked and the prepare task's own.
	dialog.dismiss();
	listener.prepareTask.dialog.dismiss();
    }
}
