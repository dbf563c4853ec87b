package idm.internet.download.manager;

import android.app.Activity;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddDownloadTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final boolean autoStart;
    public final MaterialDialog progressDialog;
    public final CheckBox scheduleBox;
    public final AtomicBoolean scheduleFlag;
    public final CheckBox repeatBox;
    public final List urls;
    public final MaterialDialog optionsDialog;
    public final PrepareDownloadTask prepareTask;
    
    public AddDownloadTask(PrepareDownloadTask prepareTask, Activity a,
	    DownloadInfo info, boolean autoStart,
	    MaterialDialog progress,
	    CheckBox scheduleBox, AtomicBoolean scheduleFlag,
	    CheckBox repeatBox, List urls,
	    MaterialDialog optionsDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.autoStart = autoStart;
	this.progressDialog = progress;
	this.scheduleBox = scheduleBox;
	this.scheduleFlag = scheduleFlag;
	this.repeatBox = repeatBox;
	this.urls = urls;
	this.optionsDialog = optionsDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	// Unlike ApplyDownloadTask, no config is built here; the user is notified of the addition
	// instead.
	info.ۦۡۛ(false, autoStart);
	AppUtils.notifyAdded(prepareTask.parent.activity.getApplicationContext(), info, true);
	
	// When selection index 2 is chosen in the progress dialog, the download path is updated before
	// the entry is re-added.
	if(progressDialog.getSelectedIndex() == 2){
	    DownloadManager.getInstance().getManager().updateDownloadPath(info.ۦۗۛ(),info.ۦۘۗ());
	}

	try {
	   // A removal failure is ignored so scheduling and adding still happen.
	   DownloadManager.getInstance().remove(info.ۦۛ۠());
	} catch (Throwable error) {
	}
	
	try {
	    // Scheduling runs only if both conditions hold, and its errors never block addDownload.
	    if (scheduleBox.isChecked() && scheduleFlag.get())
	    {
		DownloadManager.getInstance()
		.getManager()
		.schedule(0, AppUtils.parseTime(info.ۦۛۢ()),
			  info.ۦۛۘ(),
			  info.ۦۙۨ(),
			  repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	
	DownloadManager.getInstance()
	.getManager()
	.addDownload(info, urls);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	
	// Both dialogs are closed once the background work is done.
	progressDialog.dismiss();
	optionsDialog.dismiss();
    }
}
