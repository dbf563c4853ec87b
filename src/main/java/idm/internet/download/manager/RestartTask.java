/*
 * Runs when index 1 or 2 is chosen in DialogChoiceListener. doInBackground keeps a fixed order:
 * delete, an optional record update, removing the old task by key, optionally saving login
 * details, registering the task with threadInfos, and starting it through DownloadService.
 * onPostExecute then toasts and closes both dialogs.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choices 1 and 2 of DialogChoiceListener. It deletes the file at the download's name
 * and its parts, then re-registers and starts it.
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
		
		AppUtils.deleteFile(choiceListener.prepareTask.outer.downloader.getApplicationContext(), choiceListener.prepareTask.downloadInfo, true);
		
		// Only index 2 calls updateRecord with the download's directory and file name. Index 1
		// skips it and goes straight to removing the old task.
		if(dialog.getSelectedIndex() == 2) {
			  DownloadManager.getInstance().getDownloadManager()
				.updateRecord(choiceListener.prepareTask.downloadInfo.getDirectory(), choiceListener.prepareTask.downloadInfo.getFileName());
		}
		
		// Remove download task first
		// --------------------------
		try {
			// Any Throwable here is swallowed, so a key with no task to remove still lets the
			// restart continue to registration.
			DownloadManager.getInstance()
						   .removeTask(choiceListener.prepareTask.downloadInfo.getKey());
		}
		catch(Throwable ex) {
		/* silent */
		}
		
		// 添加新的下载任务 (add new download task)
		// -----------------------------------
		try{
			// The login record is added only when both chkSeven and chkEight are checked.
			// chkNine's state becomes the last flag. A failure is ignored, so the download still
			// starts.
			if(choiceListener.prepareTask.chkSeven.isChecked() && choiceListener.prepareTask.chkEight.isChecked())				  
				DownloadManager.getInstance()
					.getDownloadManager()
					.addRecord(0L, 
							   app.core.AppUtils.getDomain(choiceListener.prepareTask.downloadInfo.getUrl()),
							   choiceListener.prepareTask.downloadInfo.getUsername(),
							   choiceListener.prepareTask.downloadInfo.getPassword(),
							   choiceListener.prepareTask.chkNine.isChecked());
		}
		catch(Exception ex){ /* silent */ }
		
		// Registration happens after removal, so the task stored under the key is built from the
		// current downloadInfo and threadInfos.
		DownloadManager.getInstance()
				.getDownloadManager()
				.updateTask(choiceListener.prepareTask.downloadInfo, 
						 choiceListener.prepareTask.threadInfos);
		
		DownloadService.download(choiceListener.prepareTask.outer.downloader.getApplicationContext(), choiceListener.prepareTask.downloadInfo, false);
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(!AppUtils.getSettings(choiceListener.prepareTask.outer.downloader.getApplicationContext())
				 .isQuietMode())
			AppUtils.toast(choiceListener.prepareTask.outer.downloader.getApplicationContext(), 
						   choiceListener.prepareTask.outer.downloader.getString(R.string.downloading_file, 
								   										choiceListener.prepareTask.downloadInfo.getFileName()));
		
		dialog.dismiss();
		choiceListener.prepareTask.dialogTwo.dismiss();
	}
}
