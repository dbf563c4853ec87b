package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager;

/**
 * Works on prepareTask's own info, checkboxes, flag, list and dialog rather than on values passed
 * in.
 */
public class DeleteSingleTask extends BackgroundTask<Void> {
	public final DownloadClick2PrepareTask prepareTask;
	public DeleteSingleTask(DownloadClick2PrepareTask prepareTask, Activity activity) {
		super(activity);
		this.prepareTask = prepareTask;
	}

	@Override
	public Void doInBackground() {

		try {
			// Failures are swallowed, so the rebuild and save still run.
			DownloadManager.getInstance().deleteDownload(prepareTask.info.ۦۛ۠());
		} catch (Throwable e1) {

		}
		
		// Unlike the other delete tasks, the request is rebuilt after deleteDownload and with
		// false.
		prepareTask.info.ۦۥۢ(AppUtils.buildRequest(prepareTask.owner.mainActivity.getApplicationContext(),prepareTask.info, false));

		try {
			if (prepareTask.checkBox.isChecked() && prepareTask.flag.get()) {
				DownloadManager.getInstance().getDatabase().addFile(0L, AppUtils.getFileName(prepareTask.info.ۦۛۢ()),
						prepareTask.info.ۦۛۘ(), prepareTask.info.ۦۙۨ(), prepareTask.deleteFileCheck.isChecked());
			}
		} catch (Exception e) {

		}
		DownloadManager.getInstance().getDatabase().saveTasks(prepareTask.info, prepareTask.list);
		DownloadService.download(prepareTask.owner.mainActivity.getApplicationContext(), prepareTask.info, false);

		return null;
	}	

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Only prepareTask's dialog is closed. This task holds no progress dialog.
		prepareTask.dialog.dismiss();		
	}
}
