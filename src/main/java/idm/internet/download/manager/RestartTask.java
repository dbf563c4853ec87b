package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choices 1 and 2 of DialogChoiceListener. It prepares the download again, then
 * re-registers and starts it.
 */
public class RestartTask extends ProgressTask<Void> {
	public final DialogChoiceListener choiceListener;
	public final MaterialDialog dialog;
	
	public RestartTask(DialogChoiceListener choiceListener, Activity activity, MaterialDialog dialog) {
		super(activity);
		
		this.choiceListener = choiceListener;
		this.dialog 		= dialog;
	}
	
	@Override
	public Void doInBackground() {
		
		AppUtils.prepareDownload(choiceListener.prepareTask.job.downloader.getApplicationContext(), choiceListener.prepareTask.info, true);
		
		// Only choice 2 resets the stored task. Choice 1 keeps it as it is.
		if(dialog.getSelectedIndex() == 2) {
			  DownloadManager.getInstance().getDownloadManager()
				.resetTask(choiceListener.prepareTask.info.ۦۗۛ(), choiceListener.prepareTask.info.ۦۘۗ());
		}
		
		// Remove download task first
		// --------------------------
		try {
			// Errors while removing are swallowed, so registering and starting still happen.
			DownloadManager.getInstance()
						   .removeTask(choiceListener.prepareTask.info.ۦۛ۠());
		}
		catch(Throwable ex) {
		/* silent */
		}
		
		// 添加新的下载任务 (add new download task)
		// -----------------------------------
		try{
			// Stored only when both the remember and confirm boxes are ticked. Failures here are
			// ignored.
			if(choiceListener.prepareTask.rememberBox.isChecked() && choiceListener.prepareTask.confirmBox.isChecked())				  
				DownloadManager.getInstance()
					.getDownloadManager()
					.addRecord(0L, 
							   AppUtils.getFileNameFromUrl(choiceListener.prepareTask.info.ۦۛۢ()),
							   choiceListener.prepareTask.info.ۦۛۘ(),
							   choiceListener.prepareTask.info.ۦۙۨ(),
							   choiceListener.prepareTask.startBox.isChecked());
		}
		catch(Exception ex){ /* silent */ }
		
		DownloadManager.getInstance()
				.getDownloadManager()
				.updateTask(choiceListener.prepareTask.info, 
						 choiceListener.prepareTask.existingTasks);
		
		DownloadService.download(choiceListener.prepareTask.job.downloader.getApplicationContext(), choiceListener.prepareTask.info, false);
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(!AppUtils.getSettings(choiceListener.prepareTask.job.downloader.getApplicationContext())
				 .isShowMessage())
			AppUtils.toast(choiceListener.prepareTask.job.downloader.getApplicationContext(), 
						   choiceListener.prepareTask.job.downloader.getString(R.string.downloading_file, 
								   										choiceListener.prepareTask.info.ۦۘۗ()));
		
		// Closes both the choice dialog and the preparing dialog, so neither may be null.
		dialog.dismiss();
		choiceListener.prepareTask.dialog.dismiss();
	}
}
