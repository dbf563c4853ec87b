/*
 * Cancels one download off the main thread. When deleteRecord is set, it first resets the
 * download's progress, cleans up through AppUtils.cleanUp and removes the stored record by key. In
 * either case it then hands the download to DownloadService.deleteDownload, and onSuccess2 does
 * nothing afterward.
 */
package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager;

public class CancelDownloadTask extends BackgroundTask<Void> {
    public final MainActivity.DownloadListFragment fragment;
    public final boolean deleteRecord;
    public final DownloadInfo info;

    public CancelDownloadTask(MainActivity.DownloadListFragment f, ActivityHost activity, boolean deleteRecord, DownloadInfo info) {
        super(activity);
        this.fragment = f;
        this.deleteRecord = deleteRecord;
        this.info = info;
    }

    @Override
    public Void doInBackground() {
        if (deleteRecord) {
            // Inside this branch deleteRecord is always true, so resetProgress() gets (true, true).
            info.resetProgress(true, deleteRecord);
            AppUtils.cleanUp(fragment.getActivity(), info, true);
            try {
                // A failure here is swallowed, so the service call below still runs even when the
                // record could not be removed.
                DownloadManager.getInstance().deleteRecord(info.getKey());
            } catch (Throwable e) {
            }
        }
        // This runs whether or not deleteRecord is set, and with false it is the only step taken.
        DownloadService.deleteDownload(fragment.getActivity(), info, false);
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
    }
}
