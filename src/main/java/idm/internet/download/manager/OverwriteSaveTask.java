/*
 * Background save for the confirmed-rename path of the add form. It ensures the directory for the
 * info's key, ignoring errors, writes the info and thread list to the database, then toasts
 * "download added". It reaches the data through the confirm listener's DownloadFormClickListener.
 */
package idm.internet.download.manager;

import android.app.Activity;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

public class OverwriteSaveTask extends ProgressTask<Void> {
    public final OverwriteConfirmListener overwrite;

    public OverwriteSaveTask(OverwriteConfirmListener overwrite, Activity activity) {
        super(activity);
        this.overwrite = overwrite;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().ensureDirectory(overwrite.click.info.getKey());
        } catch (Throwable ignore) {}
        // Runs even when ensuring the directory threw.
        DownloadManager.getInstance().getDatabase()
                .saveInfoAndThreads(overwrite.click.info, overwrite.click.files);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        AppUtils.toast(overwrite.click.activity.getApplicationContext(),
                overwrite.click.activity.getString(R.string.download_added));
    }
}
