/*
 * Records a chosen duplicate against a download and restarts it: doInBackground stores the
 * duplicate and the duplicate list on the download's database record, then starts DownloadService
 * for the same id. onPostExecute closes the three dialogs passed in.
 */
package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import core.AppUtils;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;

public class StartDuplicateTask extends ProgressTask<Void> {
    private final List duplicates;
    private final DownloadInfo download, duplicate;
    private final MaterialDialog dialog1, dialog2, dialog3;
    private final LoadDuplicatesTask parentTask;

    public StartDuplicateTask(final LoadDuplicatesTask parentTask, Activity context, DownloadInfo download,
                      DownloadInfo duplicate, List duplicates, MaterialDialog dialog1,
                      MaterialDialog dialog2, MaterialDialog dialog3) {
        super(context);
        this.parentTask = parentTask;
        this.download = download;
        this.duplicate = duplicate;
        this.duplicates = duplicates;
        this.dialog1 = dialog1;
        this.dialog2 = dialog2;
        this.dialog3 = dialog3;
    }

    @Override
    public Void doInBackground() {
        // Runs before the service start, so the stored record is already updated when the service
        // is asked to run this id.
        DownloadManager.getInstance().getDatabase().updateDownload(download.getId(), duplicate,
                duplicates);
        DownloadService.start(AppUtils.getAppContext(), download.getId());
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialogs are closed here, after the update and the service start, not in the
        // constructor.
        dialog1.dismiss();
        dialog2.dismiss();
        dialog3.dismiss();
    }
}
