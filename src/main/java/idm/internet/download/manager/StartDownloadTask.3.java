package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class StartDownloadTask extends ProgressTask<Void>
{
    public final PrepareDownloadTask prepareTask;

    public StartDownloadTask(PrepareDownloadTask prepareTask,
	    Activity a)
    {
	super(a);
	this.prepareTask = prepareTask;

    }

    @Override
    public Void doInBackground()
    {
	// A failed removal is ignored so the download is still added below.
	try {
	    DownloadManager.getInstance()
	                   .remove(prepareTask.info.ۦۛ۠());
	} catch (Throwable error) {
	}
	try {
	    // Schedules only when the box is checked and the flag is set; a scheduling error is
	    // swallowed and the download is still added.
	    if (prepareTask.scheduleBox.isChecked()
		    && prepareTask.scheduleFlag.get()) {
		DownloadManager.getInstance()
		               .getManager()
		               .schedule(0,
			       AppUtils.parseTime(prepareTask.info.ۦۛۢ()),
			       prepareTask.info.ۦۛۘ(),
			       prepareTask.info.ۦۙۨ(),
			       prepareTask.repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	DownloadManager.getInstance()
	               .getManager()
	               .addDownload(prepareTask.info, prepareTask.urls);
	return null;
    }

    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	prepareTask.loadingDialog.dismiss();
    }
}
