package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choice 1 of DialogActionListener. It renames the task to the typed name and passes that
 * same name to the service.
 */
public class RenameFileTask extends ProgressTask<Void> {
	public final DialogActionListener actionListener;
	public final MaterialDialog dialog;
	
	public RenameFileTask(DialogActionListener actionListener, Activity activity, MaterialDialog dialog) {
		super(activity);
		
		this.actionListener = actionListener;
		this.dialog		    = dialog;
	}
	
	@Override
	public Void doInBackground() {
		DownloadManager.getInstance().getDownloadManager()
						   .renameTask(PrepareDownloadTask.getNameInput(actionListener.prepareTask).getName(), actionListener.prepareTask.info, actionListener.prepareTask.existingTasks);
		DownloadService.renameFile(actionListener.prepareTask.job.downloader.getApplicationContext(), PrepareDownloadTask.getNameInput(actionListener.prepareTask).getName());
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The toast appears only when isShowMessage is false. Both dialogs close afterwards.
		if(!AppUtils.getSettings(actionListener.prepareTask.job.downloader.getApplicationContext())
				 .isShowMessage())
			AppUtils.toast(actionListener.prepareTask.job.downloader.getApplicationContext(), 
						   actionListener.prepareTask.job.downloader.getString(R.string.downloading_file, 
								   										actionListener.prepareTask.info.ۦۘۗ()));
		
		dialog.dismiss();
		actionListener.prepareTask.dialog.dismiss();
	}
}
