/*
 * Starts a download straight from the prepare task without a confirmation dialog. It removes the
 * download from the DownloadManager, resets and renames it, and optionally schedules it. It then
 * saves it with its threads and closes the prepare task's dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class DownloadStartTask extends ProgressTask<Void>
{
    public final DownloadClickPrepareTask prepareTask;

    public DownloadStartTask(DownloadClickPrepareTask prepareTask,
	    Activity a)
    {
	super(a);
	this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground()
    {
	// Removal runs before the reset here, the reverse of ConfirmStartTask, and getFileName below
	// is passed false instead of true.
	try {
	    DownloadManager.getInstance()
	                   .remove(prepareTask.task.getKey());
	} catch (Throwable error) {
	}
	prepareTask.task.resetProgress(false, prepareTask.forceNew)
	    .setFileName(AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(), prepareTask.task, false));
	try {
	    if (prepareTask.mCheckBox7.isChecked() && prepareTask.overrideAfterDone.get())
	    {
		DownloadManager.getInstance()
		               .getDatabase()
		               .schedule(0,
			       AppUtils.getDomain(prepareTask.task.getUrl()),
			       prepareTask.task.getUsername(),
			       prepareTask.task.getPassword(),
			       prepareTask.mCheckBox8.isChecked());
	    }
	} catch (Exception error) {
	}
	DownloadManager.getInstance()
	               .getDatabase()
	               .saveInfoAndThreads(prepareTask.task, prepareTask.threadInfoList);
	return null;
    }

    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	// Only the prepare task's dialog is closed, since this task holds no other dialog.
	prepareTask.dialog.dismiss();
    }
}
