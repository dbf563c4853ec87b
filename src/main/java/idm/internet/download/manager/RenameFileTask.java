package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choice 1 of DialogActionListener. It points the stored download found under the typed
 * name at the new links and has the service start that stored download.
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
						   .updateDownloadUris(PrepareDownloadTask.getNameInput(actionListener.prepareTask).getKey(), actionListener.prepareTask.downloadInfo, actionListener.prepareTask.threadInfos);
		DownloadService.download(actionListener.prepareTask.outer.downloader.getApplicationContext(), PrepareDownloadTask.getNameInput(actionListener.prepareTask).getKey());
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The toast appears only outside quiet mode. Both dialogs close afterwards.
		if(!AppUtils.getSettings(actionListener.prepareTask.outer.downloader.getApplicationContext())
				 .isQuietMode())
			AppUtils.toast(actionListener.prepareTask.outer.downloader.getApplicationContext(), 
						   actionListener.prepareTask.outer.downloader.getString(R.string.downloading_file, 
								   										actionListener.prepareTask.downloadInfo.getFileName()));
		
		dialog.dismiss();
		actionListener.prepareTask.dialogTwo.dismiss();
	}
}
