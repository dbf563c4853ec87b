/*
 * Background step for the confirmed-rename start path. It ensures the directory for the info's
 * key, ignoring errors, saves the info and its thread list, then asks DownloadService to download
 * it, and finally toasts "download added".
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class StartOverwriteTask extends ProgressTask<Void> {
    public final StartOverwriteListener start;

    public StartOverwriteTask(StartOverwriteListener start, Activity activity) {
        super(activity);
        this.start = start;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().ensureDirectory(start.click.info.getKey());
        } catch (Throwable ignore) {}
        DownloadManager.getInstance()
                .getDatabase()
                .saveInfoAndThreads(start.click.info, start.click.files);
        // Called after the database save returns, so the entry is written before the download is
        // requested.
        DownloadService.download(start.click.activity.getApplicationContext(), start.click.info, false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        AppUtils.toast(start.click.activity.getApplicationContext(),
                start.click.activity.getString(R.string.download_added));
    }
}
