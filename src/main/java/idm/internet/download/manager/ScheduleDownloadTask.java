/*
 * Starts the path chooser's download when ListClickListener sees index 1. doInBackground updates
 * the download URIs stored under getPathChooser's key with the prepare task's info and
 * threadInfos, then starts DownloadService with that key. onPostExecute shows the added toast
 * unless silent and dismisses the list dialog and dialog2.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class ScheduleDownloadTask extends ProgressTask<Void> {
    public final ListClickListener listener;

    public final MaterialDialog dialog;

    public ScheduleDownloadTask(ListClickListener listener, Activity context, MaterialDialog dialog) {
    	super(context);
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // No progress reset, removal or credential step happens here, so the toast shows whatever
        // file name downloadInfo already held.
        DownloadManager.getInstance().getDatabase().updateDownloadUris(DownloadPrepareTask.getPathChooser(listener.prepareTask).getKey(), listener.prepareTask.downloadInfo, listener.prepareTask.threadInfos);
        DownloadService.download(listener.prepareTask.parent.downloader.getApplicationContext(), DownloadPrepareTask.getPathChooser(listener.prepareTask).getKey());
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(listener.prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.parent.downloader.getString(R.string.download_added, listener.prepareTask.downloadInfo.getFileName()));
        }
        dialog.dismiss();
        listener.prepareTask.dialog2.dismiss();
    }
}
