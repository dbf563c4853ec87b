/*
 * Restarts a download from the confirmation dialog. It resets and renames the prepare task's
 * download, drops it from the DownloadManager, optionally schedules it, then saves it with its
 * threads and closes both dialogs. The steps match ApplyDownloadTask, but every value is read from
 * the listener's prepare task instead of from constructor arguments.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class ConfirmStartTask extends ProgressTask<Void>
{
    public final DialogClickListener listener;
    public final MaterialDialog dialog;
    
    public ConfirmStartTask(DialogClickListener listener, Activity a,
	    MaterialDialog dialog)
    {
	super(a);
	this.listener = listener;
	this.dialog = dialog;
    }
    
    @Override
    public Void doInBackground()
    {
	listener.prepareTask.task.resetProgress(false, listener.prepareTask.forceNew)
	.setFileName(AppUtils.getFileName(listener.prepareTask.clickListener.mainActivity.getApplicationContext(),
			   listener.prepareTask.task, true));
	
	try {
	    DownloadManager.getInstance()
	    .remove(listener.prepareTask.task.getKey());
	} catch (Throwable error) {
	}

	
	try {
	    // Scheduling needs mCheckBox7 checked and overrideAfterDone set, and mCheckBox8 supplies
	    // the repeat argument. Any exception here is ignored, so the save below still runs.
	    if (listener.prepareTask.mCheckBox7.isChecked() && listener.prepareTask.overrideAfterDone.get())
	    {
		DownloadManager.getInstance()
		.getDatabase()
		.schedule(0, AppUtils.getDomain(listener.prepareTask.task.getUrl()),
			  listener.prepareTask.task.getUsername(),
			  listener.prepareTask.task.getPassword(),
			  listener.prepareTask.mCheckBox8.isChecked());
	    }
	} catch (Exception error) {
	}
	
	DownloadManager.getInstance()
	.getDatabase()
	.saveInfoAndThreads(listener.prepareTask.task, listener.prepareTask.threadInfoList);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	dialog.dismiss();
	listener.prepareTask.dialog.dismiss();
    }
}
