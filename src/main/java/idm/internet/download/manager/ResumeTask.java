/*
 * Runs when index 0 is chosen in DialogActionListener. doInBackground resets the prepared
 * download's progress, gives it a new file name, and removes the old task by key. It may then save
 * login details for the URL's domain, registers the task with threadInfos, and asks
 * DownloadService to start it. onPostExecute toasts outside quiet mode and closes this dialog and
 * dialogTwo.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class ResumeTask extends ProgressTask<Void> {
	public final DialogActionListener actionListener;
	public final MaterialDialog dialog;
	
	public ResumeTask(DialogActionListener actionListener, Activity activity, 
			  		  MaterialDialog dialog) {
		super(activity);
		
		this.actionListener = actionListener;
		this.dialog 		= dialog;
	}
	
	@Override
	public Void doInBackground() {
		
		// The file gets a name of its own before the old task is removed and the new one registered.
		actionListener.prepareTask.downloadInfo.resetProgress(false, false)
			.setFileName(AppUtils.getFileName(actionListener.prepareTask.outer.downloader.getApplicationContext(), actionListener.prepareTask.downloadInfo, true));
		
		// Remove download task first
		// --------------------------
		try {
			// Any Throwable from removal is dropped, so the later steps run even when no task
			// existed under the key.
			DownloadManager.getInstance()
						   .removeTask(actionListener.prepareTask.downloadInfo.getKey());
		}
		catch(Throwable ex) {
		/* silent */
		}
		
		// 添加新的下载任务 (add new download task)
		// -----------------------------------
		try{
			// Login details are stored only when chkSeven and chkEight are both checked, with
			// chkNine as the final flag. Any exception is ignored.
			if(actionListener.prepareTask.chkSeven.isChecked() && actionListener.prepareTask.chkEight.isChecked())				  
				DownloadManager.getInstance()
					.getDownloadManager()
					.addRecord(0L, 
							   app.core.AppUtils.getDomain(actionListener.prepareTask.downloadInfo.getUrl()),
							   actionListener.prepareTask.downloadInfo.getUsername(),
							   actionListener.prepareTask.downloadInfo.getPassword(),
							   actionListener.prepareTask.chkNine.isChecked());
		}
		catch(Exception ex){ /* silent */ }
		
		// The same downloadInfo object, now renamed and reset, is both registered here and passed
		// to DownloadService.download below.
		DownloadManager.getInstance()
				.getDownloadManager()
				.updateTask(actionListener.prepareTask.downloadInfo, 
						 actionListener.prepareTask.threadInfos);
		
		DownloadService.download(actionListener.prepareTask.outer.downloader.getApplicationContext(), actionListener.prepareTask.downloadInfo, false);
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(!AppUtils.getSettings(actionListener.prepareTask.outer.downloader.getApplicationContext())
				 .isQuietMode())
			AppUtils.toast(actionListener.prepareTask.outer.downloader.getApplicationContext(), 
						   actionListener.prepareTask.outer.downloader.getString(R.string.downloading_file, 
								   										actionListener.prepareTask.downloadInfo.getFileName()));
		
		dialog.dismiss();
		actionListener.prepareTask.dialogTwo.dismiss();
	}
}
