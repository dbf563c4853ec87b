package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choice 0 of DialogActionListener. It runs the same steps as StartDownloadTask2 but reads
 * every input from the shared prepareTask.
 */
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
		
		// The worker is attached before the old task is removed and the new one registered.
		actionListener.prepareTask.info.ۦۡۛ(false, false)
			.ۦۥۢ(AppUtils.createWorker(actionListener.prepareTask.job.downloader.getApplicationContext(), actionListener.prepareTask.info, true));
		
		// Remove download task first
		// --------------------------
		try {
			// Errors while removing are swallowed, so the task is still registered and started.
			DownloadManager.getInstance()
						   .removeTask(actionListener.prepareTask.info.ۦۛ۠());
		}
		catch(Throwable ex) {
		/* silent */
		}
		
		// 添加新的下载任务 (add new download task)
		// -----------------------------------
		try{
			// Saved only when both the remember and confirm boxes are ticked. Storage errors are
			// ignored.
			if(actionListener.prepareTask.rememberBox.isChecked() && actionListener.prepareTask.confirmBox.isChecked())				  
				DownloadManager.getInstance()
					.getDownloadManager()
					.addRecord(0L, 
							   AppUtils.getFileNameFromUrl(actionListener.prepareTask.info.ۦۛۢ()),
							   actionListener.prepareTask.info.ۦۛۘ(),
							   actionListener.prepareTask.info.ۦۙۨ(),
							   actionListener.prepareTask.startBox.isChecked());
		}
		catch(Exception ex){ /* silent */ }
		
		DownloadManager.getInstance()
				.getDownloadManager()
				.updateTask(actionListener.prepareTask.info, 
						 actionListener.prepareTask.existingTasks);
		
		// This call is skipped if updateTask throws, because that call is outside any try block.
		DownloadService.download(actionListener.prepareTask.job.downloader.getApplicationContext(), actionListener.prepareTask.info, false);
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(!AppUtils.getSettings(actionListener.prepareTask.job.downloader.getApplicationContext())
				 .isShowMessage())
			AppUtils.toast(actionListener.prepareTask.job.downloader.getApplicationContext(), 
						   actionListener.prepareTask.job.downloader.getString(R.string.downloading_file, 
								   										actionListener.prepareTask.info.ۦۘۗ()));
		
		dialog.dismiss();
		actionListener.prepareTask.dialog.dismiss();
	}
}
