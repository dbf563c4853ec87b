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
	// Here removal comes before the config is built, and buildConfig gets false, unlike
	// ConfirmStartTask.
	try {
	    DownloadManager.getInstance()
	                   .remove(prepareTask.info.ۦۛ۠());
	} catch (Throwable error) {
	}
	prepareTask.info.ۦۡۛ(false, prepareTask.autoStart)
	    .ۦۥۢ(AppUtils.buildConfig(prepareTask.parent.activity.getApplicationContext(), prepareTask.info, false));
	try {
	    // Scheduling needs both conditions, and a failure there still lets addDownload run.
	    if (prepareTask.scheduleBox.isChecked() && prepareTask.scheduleFlag.get())
	    {
		DownloadManager.getInstance()
		               .getDatabase()
		               .schedule(0,
			       AppUtils.parseTime(prepareTask.info.ۦۛۢ()),
			       prepareTask.info.ۦۛۘ(),
			       prepareTask.info.ۦۙۨ(),
			       prepareTask.repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	DownloadManager.getInstance()
	               .getDatabase()
	               .saveInfoAndThreads(prepareTask.info, prepareTask.urls);
	return null;
    }

    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	prepareTask.loadingDialog.dismiss();
    }
}
