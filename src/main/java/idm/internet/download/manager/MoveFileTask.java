package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choice 3 of DialogChoiceListener. It renames the task to the typed name and passes that
 * name to the service.
 */
public class MoveFileTask extends ProgressTask<Void> {
	public final DialogChoiceListener choiceListener;
	public final MaterialDialog dialog;
	
	public MoveFileTask(DialogChoiceListener choiceListener, Activity activity, MaterialDialog dialog) {
		super(activity);
		
		this.choiceListener = choiceListener;
		this.dialog		    = dialog;
	}
	
	@Override
	public Void doInBackground() {
		// The name is read separately for each call. Both reads must return the same text, or the
		// task and the service will disagree on the name.
		DownloadManager.getInstance().getDownloadManager()
						   .renameTask(PrepareDownloadTask.getNameInput(choiceListener.prepareTask).getName(), choiceListener.prepareTask.info, choiceListener.prepareTask.existingTasks);
		DownloadService.renameFile(choiceListener.prepareTask.job.downloader.getApplicationContext(), PrepareDownloadTask.getNameInput(choiceListener.prepareTask).getName());
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Shows the same downloading toast as the start tasks, and only when isShowMessage is
		// false.
		if(!AppUtils.getSettings(choiceListener.prepareTask.job.downloader.getApplicationContext())
				 .isShowMessage())
			AppUtils.toast(choiceListener.prepareTask.job.downloader.getApplicationContext(), 
						   choiceListener.prepareTask.job.downloader.getString(R.string.downloading_file, 
								   										choiceListener.prepareTask.info.ۦۘۗ()));
		
		dialog.dismiss();
		choiceListener.prepareTask.dialog.dismiss();
	}
}
