/*
 * Runs when index 3 is chosen in DialogChoiceListener. doInBackground takes the key from the
 * prepare task's name input, updates the stored download under that key with the prepare task's
 * downloadInfo and threadInfos, and then asks DownloadService to start that key. onPostExecute
 * shows a downloading toast and closes both dialogs.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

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
		// getNameInput is called again for the start call below, so both calls must yield the same
		// key for the updated record and the started record to match.
		DownloadManager.getInstance().getDownloadManager()
						   .updateDownloadUris(PrepareDownloadTask.getNameInput(choiceListener.prepareTask).getKey(), choiceListener.prepareTask.downloadInfo, choiceListener.prepareTask.threadInfos);
		DownloadService.download(choiceListener.prepareTask.outer.downloader.getApplicationContext(), PrepareDownloadTask.getNameInput(choiceListener.prepareTask).getKey());
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Shows the same downloading toast as the start tasks, and only outside quiet
		// mode.
		if(!AppUtils.getSettings(choiceListener.prepareTask.outer.downloader.getApplicationContext())
				 .isQuietMode())
			AppUtils.toast(choiceListener.prepareTask.outer.downloader.getApplicationContext(), 
						   choiceListener.prepareTask.outer.downloader.getString(R.string.downloading_file, 
								   										choiceListener.prepareTask.downloadInfo.getFileName()));
		
		dialog.dismiss();
		choiceListener.prepareTask.dialogTwo.dismiss();
	}
}
