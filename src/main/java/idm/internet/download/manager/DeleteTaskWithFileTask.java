/*
 * Restarts a single download from values the caller passes in: the entry, the checkboxes, the flag
 * and the thread list. The entry's progress is reset, its file name is recomputed and its stored
 * download is deleted. The site's username and password are recorded if requested, and the entry
 * is saved and given to DownloadService. Only the application context comes from prepareTask, and
 * two caller-owned dialogs are closed at the end.
 */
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

public class DeleteTaskWithFileTask extends BackgroundTask<Void> {
	public final DownloadInfo info;
	public final boolean deleteFile;
	public final CheckBox checkBox, deleteFileCheck;
	public final AtomicBoolean flag;
	public final List list;
	public final MaterialDialog dialog;
	public final MaterialDialog progressDialog;
	public final DownloadClick2PrepareTask prepareTask;

	public DeleteTaskWithFileTask(DownloadClick2PrepareTask prepareTask, Activity activity, DownloadInfo info, boolean deleteFile,
			CheckBox checkBox, AtomicBoolean flag, CheckBox deleteFileCheck, List list, MaterialDialog dialog,
			MaterialDialog progressDialog) {
		// The activity must implement ActivityHost, or the cast throws ClassCastException.
		super((app.core.ActivityHost) activity);
		this.prepareTask = prepareTask;
		this.info = info;
		this.deleteFile = deleteFile;
		this.checkBox = checkBox;
		this.flag = flag;
		this.deleteFileCheck = deleteFileCheck;
		this.list = list;
		this.dialog = dialog;
		this.progressDialog = progressDialog;
	}

	@Override
	public Void doInBackground() {

		// resetProgress gets deleteFile as its second argument and returns the info, so the new
		// name is computed from the reset entry with true, before the stored download is deleted.
		info.resetProgress(false, deleteFile)
				.setFileName(AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(), info, true));

		try {
			// A Throwable from the delete is swallowed, so saving and restarting still follow.
			DownloadManager.getInstance().deleteDownload(info.getKey());
		} catch (Throwable e1) {

		}

		try {
			// The flag is read only when checkBox is checked, and deleteFileCheck becomes the last
			// argument to addFile; any Exception is ignored.
			if (checkBox.isChecked() && flag.get()) {
				DownloadManager.getInstance().getDatabase().addFile(0L, AppUtils.getDomain(info.getUrl()),
						info.getUsername(), info.getPassword(), deleteFileCheck.isChecked());
			}
		} catch (Exception e) {

		}
		// list is stored as the thread list of info before the service is asked to download it.
		DownloadManager.getInstance().getDatabase().saveTasks(info, list);
		DownloadService.download(prepareTask.clickListener.mainActivity.getApplicationContext(), info, false);

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Both dialogs passed to the constructor are closed, dialog first.
		dialog.dismiss();

		progressDialog.dismiss();
	}
}
