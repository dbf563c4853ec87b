/*
 * Deletes a stored download record by its key and directory in the background, then starts the
 * outer listener's SaveBlobTask for the same download.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.ProgressTask;

class IDMDownloadListener$12$1$1 extends ProgressTask {
	final DownloadInfo downloadInfo;
	final IDMDownloadListener$12$1 outer;
	public IDMDownloadListener$12$1$1(IDMDownloadListener$12$1 outer, Activity activity, DownloadInfo downloadInfo) {
		super(activity);
		this.outer=outer;
		this.downloadInfo = downloadInfo;
	}

	@Override
	public Void doInBackground() throws Throwable {
		DownloadManager.getInstance().getDatabase().remove(downloadInfo.getKey(), downloadInfo.getDir());
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The save task starts only from onPostExecute, after the removal has finished.
		outer.outer.listener.new SaveBlobTask(downloadInfo,true).execute();
	}
}
