/*
 * Removes a download through DownloadService.deleteDownload off the main thread behind a progress
 * indicator, then reloads the list and shows any error. DeleteConfirmClickListener starts it and
 * supplies the download and the fragment.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.ProgressTask;

public class DeleteDownloadTask extends ProgressTask<Void> {
    public String error;
    public final DeleteConfirmClickListener listener;

    public DeleteDownloadTask(DeleteConfirmClickListener listener, Activity activity) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadService.deleteDownload(listener.entry.menu.fragment.getActivity(), listener.info, false);
        } catch (Throwable e) {
            // The message is stored for onPostExecute rather than shown from the background
            // thread.
            error = e.getMessage();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // The reload runs whether or not the delete threw.
        MainActivity.DownloadListFragment.callReload(listener.entry.menu.fragment, false, true);
        super.onPostExecute(result);
        if (!AppUtils.isEmpty(error))
            AppUtils.showError(listener.entry.menu.fragment.getActivity(), error);
    }
}
