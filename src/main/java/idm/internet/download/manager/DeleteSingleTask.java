/*
 * Runs in the background to delete the stored download for the entry held by prepareTask,
 * recompute its file name, optionally record the site's username and password, save the entry with
 * its thread list and hand it back to DownloadService. All inputs come from the shared
 * prepareTask. When the work is done, its dialog is closed.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager;

public class DeleteSingleTask extends BackgroundTask<Void> {
	public final DownloadClick2PrepareTask prepareTask;
	/**
	 * The activity is cast to ActivityHost, so passing an activity that does not implement it
	 * throws ClassCastException here.
	 */
	public DeleteSingleTask(DownloadClick2PrepareTask prepareTask, Activity activity) {
		super((app.core.ActivityHost) activity);
		this.prepareTask = prepareTask;
	}

	@Override
	public Void doInBackground() {

		try {
			// Any Throwable from the delete is caught and ignored, so the rename, save and restart
			// below still run.
			DownloadManager.getInstance().deleteDownload(prepareTask.downloadInfo.getKey());
		} catch (Throwable e1) {

		}
		
		// Unlike the other delete tasks, the file name is made unique after deleteDownload and with
		// false.
		prepareTask.downloadInfo.setFileName(AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(), prepareTask.downloadInfo, false));

		try {
			// Credentials are written only when option1Box is checked and abortFlag is true;
			// option3Box supplies the last argument to addFile, and any Exception here is ignored.
			if (prepareTask.option1Box.isChecked() && prepareTask.abortFlag.get()) {
				DownloadManager.getInstance().getDatabase().addFile(0L, AppUtils.getDomain(prepareTask.downloadInfo.getUrl()),
						prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(), prepareTask.option3Box.isChecked());
			}
		} catch (Exception e) {

		}
		// The entry and prepareTask.threadInfos are saved before DownloadService.download is
		// called.
		DownloadManager.getInstance().getDatabase().saveTasks(prepareTask.downloadInfo, prepareTask.threadInfos);
		DownloadService.download(prepareTask.clickListener.mainActivity.getApplicationContext(), prepareTask.downloadInfo, false);

		return null;
	}	

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Closes the dialog owned by prepareTask once doInBackground has returned.
		prepareTask.dialog.dismiss();		
	}
}
