/*
 * Adds a download from the form in the background. It makes the download's folder, saves the info
 * and its threads, starts DownloadService, and then shows a toast.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class DownloadStartClickTask extends ProgressTask<Void> {
    public final DownloadStartClickListener click;

    public DownloadStartClickTask(DownloadStartClickListener click, Activity activity) {
        super(activity);
        this.click = click;
    }

    @Override
    public Void doInBackground() {
        // A failure to create the folder is ignored, so the download is still saved and started.
        try {
            DownloadManager.getInstance().ensureDirectory(click.info.getKey());
        } catch (Throwable ignore) {}
        DownloadManager.getInstance()
                .getDatabase()
                .saveInfoAndThreads(click.info, click.files);
        DownloadService.download(click.activity.getApplicationContext(), click.info, false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        AppUtils.toast(click.activity.getApplicationContext(), click.activity.getString(R.string.download_added));
    }
}
