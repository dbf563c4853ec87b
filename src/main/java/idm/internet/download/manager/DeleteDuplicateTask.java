/*
 * Removes a chosen duplicate download from the download database on a background thread, then
 * dismisses three dialogs when the task completes. The database call gets the duplicate along with
 * the kept download and the list. The dismissals run only after super.onPostExecute.
 */
package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.DownloadManager;
import app.core.ProgressTask;

import java.util.List;

class DeleteDuplicateTask extends ProgressTask<Void> {

    private final DownloadInfo duplicate;
    private final DownloadInfo download;
    private final List other;
    private final MaterialDialog dialog1;
    private final MaterialDialog dialog2;
    private final MaterialDialog dialog3;

    DeleteDuplicateTask(LoadDuplicatesTask parent, Activity activity, DownloadInfo duplicate, DownloadInfo download, List other, MaterialDialog dialog1, MaterialDialog dialog2, MaterialDialog dialog3) {
        super(activity);
        this.duplicate = duplicate;
        this.download = download;
        this.other = other;
        this.dialog1 = dialog1;
        this.dialog2 = dialog2;
        this.dialog3 = dialog3;
    }

    @Override
    public Void doInBackground() {
        // Runs off the main thread; the chosen entry is passed by its key value, while the kept
        // download and the list go as objects.
        DownloadManager.getInstance().getDatabase().removeDuplicate(duplicate.getKey(), download, other);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // When built by LoadDuplicatesTask.deleteDuplicate, dialog1 is the confirmation dialog,
        // dialog2 the duplicate list and dialog3 the dialog the caller passed in. All three are
        // closed together here.
        dialog1.dismiss();
        dialog2.dismiss();
        dialog3.dismiss();
    }
}
