/*
 * Starts a download from parts the caller supplies: the DownloadInfo, three check boxes, a task
 * list and two dialogs all come in through the constructor. Only outer.downloader is read from
 * prepareTask. The background steps follow ResumeTask: reset and rename, remove the old task,
 * store an optional login record, updateTask, then start through DownloadService. Afterwards it
 * toasts outside quiet mode and closes the dialogs.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.app.Dialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;

public class StartDownloadTask2 extends ProgressTask<Void> {
	public final PrepareDownloadTask prepareTask;
	
	public final DownloadInfo info;
	/**
	 * A raw List passed to updateTask in the position where the other tasks pass threadInfos.
	 */
	public final List existingTasks;
	public final CheckBox confirmBox;
	public final CheckBox startBox;
	public final CheckBox rememberBox;
	
	public final MaterialDialog materialDialog;
	
	/**
	 * May be null; onPostExecute closes it only when present, while materialDialog is always
	 * dismissed.
	 */
	public final Dialog dialog;
	
	/**
	 * The check boxes arrive in the order remember, confirm, start, which is not their field
	 * order. Swapping them at a call site changes which boxes gate the login record and which one
	 * sets its flag.
	 */
	public StartDownloadTask2(PrepareDownloadTask prepareTask,
			Activity	activity,
			DownloadInfo info,
			CheckBox		rememberBox,
			CheckBox 		confirmBox,
			CheckBox	   startBox,
			List 		existingTasks,
			Dialog dialog,
			MaterialDialog		materialDialog) {
		super(activity);
		
		this.prepareTask      = prepareTask;
		this.info 			  = info;
		this.rememberBox      = rememberBox;
		this.confirmBox		  = confirmBox;
		this.startBox		  = startBox;
		this.existingTasks 	  = existingTasks;
		this.dialog 		  = dialog;
		this.materialDialog   = materialDialog;
    }
    
	@Override
	public Void doInBackground() {
		
		info.resetProgress(false, false)
			.setFileName(app.core.AppUtils.getFileName(prepareTask.outer.downloader.getApplicationContext(), info, true));
		
		// Remove download task first
		// --------------------------
		try {
			DownloadManager.getInstance()
						   .removeTask(info.getKey());
		}
		catch(Throwable ex) {
		/* silent */
		}
		
		// 添加新的下载任务 (add new download task)
		// -----------------------------------
		try{
			// The record is written only when both rememberBox and confirmBox are checked, and
			// startBox supplies its last flag. Errors are swallowed so that registration and the
			// start still happen.
			if(rememberBox.isChecked() && confirmBox.isChecked())				  
				DownloadManager.getInstance()
					.getDownloadManager()
					.addRecord(0L, 
							   app.core.AppUtils.getDomain(info.getUrl()),
							   info.getUsername(),
							   info.getPassword(),
							   startBox.isChecked());
		} 
		catch(Exception ex) {
		/* silent */
		}

		DownloadManager.getInstance()
					   .getDownloadManager()
					   .updateTask(info, existingTasks);

		DownloadService.download(prepareTask.outer.downloader.getApplicationContext(), info, false);
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The toast is shown only outside quiet mode.
		if(!AppUtils.getSettings(prepareTask.outer.downloader.getApplicationContext())
				 .isQuietMode())
			AppUtils.toast(prepareTask.outer.downloader.getApplicationContext(), 
						   prepareTask.outer.downloader.getString(R.string.downloading_file, 
								   									info.getFileName()));
		
		if(dialog != null)
			dialog.dismiss();
		
		materialDialog.dismiss();
	}
	
}
