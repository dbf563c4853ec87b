/*
 * Resets a download's progress, gives it a new file name and saves it with its thread list in the
 * DownloadManager database. A schedule entry may be recorded before the save. When the task
 * finishes, it closes the loading and options dialogs. Every input comes in through the
 * constructor, and the work step reads the two checkboxes directly when it runs.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.app.Dialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplyDownloadTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final boolean autoStart;
    public final CheckBox scheduleBox;
    public final AtomicBoolean scheduleFlag;
    public final CheckBox repeatBox;
    public final List urls;
    public final Dialog loadingDialog;
    public final MaterialDialog optionsDialog;
    public final DownloadClickPrepareTask prepareTask;
    
    public ApplyDownloadTask(DownloadClickPrepareTask prepareTask, Activity a,
	    DownloadInfo info, boolean autoStart,
	    CheckBox scheduleBox, AtomicBoolean scheduleFlag,
	    CheckBox repeatBox, List urls,
	    Dialog loadingDialog, MaterialDialog optionsDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.autoStart = autoStart;
	this.scheduleBox = scheduleBox;
	this.scheduleFlag = scheduleFlag;
	this.repeatBox = repeatBox;
	this.urls = urls;
	this.loadingDialog = loadingDialog;
	this.optionsDialog = optionsDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	// The true argument to getFileName differs from DownloadStartTask, which passes false.
	info.resetProgress(false, autoStart)
	    .setFileName(AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(), info, true));
	
	// Any Throwable from remove is swallowed, so a download the manager does not hold still gets
	// saved below.
	try {
	    DownloadManager.getInstance().remove(info.getKey());
	} catch (Throwable error) {
	}
	
	try {
	    // A schedule row is written only when the box is checked and the shared flag is set.
	    // Failures here are ignored and do not block the save.
	    if (scheduleBox.isChecked() && scheduleFlag.get())
	    {
		DownloadManager.getInstance()
		.getDatabase()
		.schedule(0, AppUtils.getDomain(info.getUrl()),
			  info.getUsername(),
			  info.getPassword(),
			  repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	
	// Unlike the steps above, errors from this save are not caught.
	DownloadManager.getInstance()
	.getDatabase()
	.saveInfoAndThreads(info, urls);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	
	// loadingDialog may be null, whereas optionsDialog is dismissed unconditionally.
	if(loadingDialog != null)
	    loadingDialog.dismiss();
	
	optionsDialog.dismiss();
    }
}
