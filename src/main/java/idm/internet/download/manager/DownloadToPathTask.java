/*
 * Starts the download keyed by getPathChooser for the prepare task. doInBackground updates the
 * stored download URIs under that key with the prepare task's info and thread list, then starts
 * DownloadService by key. onPostExecute toasts the file name unless settings are silent, then
 * dismisses the choice dialog and dialog2.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class DownloadToPathTask extends ProgressTask<Void> {
    public final DownloadChoiceListener choiceListener;

    public final MaterialDialog dialog;

    public DownloadToPathTask(DownloadChoiceListener choiceListener, Activity context, MaterialDialog dialog) {
    	super(context);
        this.choiceListener = choiceListener;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // getPathChooser is called here and again on the next line, so the key is looked up twice
        // rather than reused. No reset, removal or credential step happens in this task.
        DownloadManager.getInstance().getDatabase().updateDownloadUris(DownloadPrepareTask.getPathChooser(choiceListener.prepareTask).getKey(), choiceListener.prepareTask.downloadInfo, choiceListener.prepareTask.threadInfos);
        DownloadService.download(choiceListener.prepareTask.parent.downloader.getApplicationContext(), DownloadPrepareTask.getPathChooser(choiceListener.prepareTask).getKey());
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(choiceListener.prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.parent.downloader.getString(R.string.download_added, choiceListener.prepareTask.downloadInfo.getFileName()));
        }
        dialog.dismiss();
        choiceListener.prepareTask.dialog2.dismiss();
    }
}
