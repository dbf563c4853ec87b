package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Runs for choice 0 of DialogClickListener, reading every setting from its prepare task.
 */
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
	// The config is built with true and attached before the old entry is removed and the new one
	// added.
	listener.prepareTask.info.ۦۡۛ(false, listener.prepareTask.autoStart)
	.ۦۥۢ(AppUtils.buildConfig(listener.prepareTask.parent.activity.getApplicationContext(),
			   listener.prepareTask.info, true));
	
	try {
	    DownloadManager.getInstance()
	    .remove(listener.prepareTask.info.ۦۛ۠());
	} catch (Throwable error) {
	}

	
	try {
	    // Schedules only when both the box and the flag agree; exceptions are swallowed.
	    if (listener.prepareTask.scheduleBox.isChecked() && listener.prepareTask.scheduleFlag.get())
	    {
		DownloadManager.getInstance()
		.getDatabase()
		.schedule(0, AppUtils.parseTime(listener.prepareTask.info.ۦۛۢ()),
			  listener.prepareTask.info.ۦۛۘ(),
			  listener.prepareTask.info.ۦۙۨ(),
			  listener.prepareTask.repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	
	DownloadManager.getInstance()
	.getDatabase()
	.saveInfoAndThreads(listener.prepareTask.info, listener.prepareTask.urls);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	// Closes both the confirm dialog and the options dialog.
	dialog.dismiss();
	listener.prepareTask.optionsDialog.dismiss();
    }
}
