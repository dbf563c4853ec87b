/*
 * Updates stored download URI data for one entry, using info and list, and then stops that entry's
 * download in DownloadService. The key comes from DownloadClick2PrepareTask.getInfo2(prepareTask)
 * instead of from info. Otherwise it matches the getDownloadInfo-based variant, and it closes the
 * caller's two dialogs when done.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;

import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;

public class RemoveTasksTask extends BackgroundTask<Void> {
	public final DownloadInfo info;
	public final List list;
	public final MaterialDialog dialog;
	public final MaterialDialog progressDialog;
	public final DownloadClick2PrepareTask prepareTask;

	public RemoveTasksTask(DownloadClick2PrepareTask prepareTask, ActivityHost activity, DownloadInfo info, List list, MaterialDialog dialog,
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
		// The key comes from the entry prepareTask found at that name, not from the info field. The same key
		// then stops the service download.
		DownloadManager.getInstance().getDatabase().updateDownloadUris(DownloadClick2PrepareTask.getInfo2(prepareTask).getKey(), info, list);
		// The stop runs only after updateDownloadUris returns; nothing is caught, so an exception
		// there ends doInBackground first.
		DownloadService.stopDownload(prepareTask.clickListener.mainActivity.getApplicationContext(),
				DownloadClick2PrepareTask.getInfo2(prepareTask).getKey());

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// dialog is dismissed before progressDialog.
		dialog.dismiss();
		progressDialog.dismiss();
	}

}
