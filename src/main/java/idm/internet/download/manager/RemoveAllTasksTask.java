/*
 * Writes new download URI data for one stored entry and then stops that entry's download in
 * DownloadService. The key comes from DownloadClick2PrepareTask.getDownloadInfo(prepareTask),
 * while info and list are passed on as the data to write. Afterwards two dialogs are closed.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;

import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;

public class RemoveAllTasksTask extends BackgroundTask<Void> {
	public final DownloadInfo info;
	public final List list;
	public final MaterialDialog dialog;
	public final MaterialDialog progressDialog;
	public final DownloadClick2PrepareTask prepareTask;

	public RemoveAllTasksTask(DownloadClick2PrepareTask prepareTask, ActivityHost activity, DownloadInfo info, List list, MaterialDialog dialog,
			MaterialDialog progressDialog) {
		super(activity);
		this.prepareTask = prepareTask;
		this.info = info;
		this.list = list;
		this.dialog = dialog;
		this.progressDialog = progressDialog;
	}

	@Override
	public Void doInBackground() {
		// getDownloadInfo is called once here and once again for the stop, and no exception is
		// caught, so a failing update leaves doInBackground before the stop runs.
		DownloadManager.getInstance().getDatabase().updateDownloadUris(DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getKey(), info, list);
		DownloadService.stopDownload(prepareTask.clickListener.mainActivity.getApplicationContext(),
				DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getKey());


		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Closes both dialogs supplied by the caller, dialog before progressDialog.
		dialog.dismiss();
		progressDialog.dismiss();
	}

}
