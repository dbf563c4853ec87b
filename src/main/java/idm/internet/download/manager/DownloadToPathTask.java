package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Handles choice 3. It starts the download into the chooser's path without removing or re-adding
 * the entry.
 */
public class DownloadToPathTask extends ProgressTask<Void> {
    public final DownloadChoiceListener choiceListener;

    public final MaterialDialog dialog;

    public DownloadToPathTask(DownloadChoiceListener choiceListener, Activity context, MaterialDialog dialog) {
    	this.choiceListener = choiceListener;
        super(context);
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // The path is read from the chooser when the task runs, not when it is created.
        DownloadManager.getInstance().getDatabase().startDownloadTo(DownloadPrepareTask.getPathChooser(choiceListener.prepareTask).getPath(), choiceListener.prepareTask.info, choiceListener.prepareTask.downloadList);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(choiceListener.prepareTask.parent.downloader.getApplicationContext()).isConnected()) {
            AppUtils.toast(choiceListener.prepareTask.parent.downloader.getApplicationContext(), choiceListener.prepareTask.parent.downloader.getString(R.string.download_added, choiceListener.prepareTask.info.getName()));
        }
        // Closes the choice dialog first, then the prepare dialog.
        dialog.dismiss();
        choiceListener.prepareTask.dialog.dismiss();
    }
}
