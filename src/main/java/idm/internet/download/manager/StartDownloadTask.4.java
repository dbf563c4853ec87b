package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppDialog;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Starts the prepared download without saving it first. It passes true to startService, where the
 * add, queue and confirm tasks pass false.
 */
public class StartDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    public final AppDialog dialog;
    public final PrepareDownloadTask prepareTask;

    public StartDownloadTask(PrepareDownloadTask prepareTask, Activity activity, DownloadInfo info, AppDialog dialog) {
        super(activity);
        this.prepareTask = prepareTask;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // A failed removal is ignored, so the service still starts.
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.ۦۛ۠());
        } catch (Throwable th) {
        }
        DownloadService.startService(prepareTask.
                        parent.mainActivity.getApplicationContext(),
                PrepareDownloadTask.getDownloadInfo(prepareTask), true);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs after the background work, so the dialog stays open until the service has been
        // asked to start.
        dialog.dismiss();
    }
}
