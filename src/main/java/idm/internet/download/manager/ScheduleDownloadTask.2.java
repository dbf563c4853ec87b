package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;

/**
 * Only moves the download to the prepare task's folder path; nothing is removed or scheduled here.
 */
public class ScheduleDownloadTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final List urls;
    public final MaterialDialog progressDialog;
    public final MaterialDialog optionsDialog;
    public final PrepareDownloadTask prepareTask;
    
    public ScheduleDownloadTask(PrepareDownloadTask prepareTask, Activity a,
	    DownloadInfo info,
	    List urls, MaterialDialog progress,
	    MaterialDialog optionsDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.urls = urls;
	this.progressDialog = progress;
	this.optionsDialog = optionsDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	
	DownloadManager.getInstance()
		       .getManager()
		       .moveTo(prepareTask.getFolderInfo().getPath(), info, urls);
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	progressDialog.dismiss();
	// Both dialogs are closed after the move finishes.
	optionsDialog.dismiss();
    }
}
