/*
 * Saves a download entry from the add form in the background. It ensures the directory for the
 * info's key, writes the info and its thread list to the database, then shows a "download added"
 * toast.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class DownloadSaveTask extends ProgressTask<Void> {
    public final DownloadFormClickListener click;

    public DownloadSaveTask(DownloadFormClickListener click, Activity activity) {
        super(activity);
        this.click = click;
    }

    @Override
    public Void doInBackground() {
        try {
            // Directory errors are swallowed so the save always runs.
            DownloadManager.getInstance().ensureDirectory(click.info.getKey());
        } catch (Throwable ignore) {}
        // Runs even when ensuring the directory threw, since that error is ignored above.
        DownloadManager.getInstance().getDatabase()
                .saveInfoAndThreads(click.info, click.files);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Uses the application context, so the toast does not depend on the activity still being
        // shown.
        AppUtils.toast(click.activity.getApplicationContext(), click.activity.getString(R.string.download_added));
    }
}
