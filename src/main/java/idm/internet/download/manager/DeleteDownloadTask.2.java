package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Deletes a download in the background. It clears its files, drops it from the manager, may record
 * it, then saves and restarts it.
 */
public class DeleteDownloadTask extends BackgroundTask<Void> {

	public final DownloadInfo info;
	public final MaterialDialog dialog;
	public final CheckBox checkBox, deleteFileCheck;
	public final AtomicBoolean flag;
	public final List list;
	public final MaterialDialog progressDialog;
	public final PrepareDownloadTask prepareTask;

	public DeleteDownloadTask(PrepareDownloadTask prepareTask, Activity activity, DownloadInfo info, MaterialDialog dialog,
			CheckBox checkBox, AtomicBoolean flag, CheckBox deleteFileCheck, List list, MaterialDialog progressDialog) {
		super(activity);
		this.prepareTask = prepareTask;
		this.info = info;
		this.dialog = dialog;
		this.checkBox = checkBox;
		this.flag = flag;
		this.deleteFileCheck = deleteFileCheck;
		this.list = list;
		this.progressDialog = progressDialog;
	}

	@Override
	public Void doInBackground() {

		AppUtils.removeFiles(prepareTask.owner.mainActivity.getApplicationContext(), info, true);

		// The record is updated only when the dialog reports state 2.
		if (dialog.getState() == 2) {
			DownloadManager.getInstance().getManager2().updateRecord(info.ۦۗۛ(), info.ۦۘۗ());
		}

		// Any failure here is swallowed, so the later steps still run.
		try {
			DownloadManager.getInstance().deleteDownload(info.ۦۛ۠());
		} catch (Throwable e1) {

		}

		try {
			// The entry is added only when the box is checked and the flag is set. A failing add
			// is ignored.
			if (checkBox.isChecked() && flag.get()) {
				DownloadManager.getInstance().getManager2().addFile(0L, AppUtils.getFileName(info.ۦۛۢ()),
						info.ۦۛۘ(), info.ۦۙۨ(), deleteFileCheck.isChecked());
			}
		} catch (Exception e) {

		}
		DownloadManager.getInstance().getManager2().saveTasks(info, list);
		DownloadService.startDownload(prepareTask.owner.mainActivity.getApplicationContext(), info, false);

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Both dialogs close only after doInBackground returns.
		dialog.dismiss();

		progressDialog.dismiss();
	}
}
