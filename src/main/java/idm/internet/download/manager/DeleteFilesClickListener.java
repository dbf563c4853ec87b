/*
 * Dialog listener that starts a DeleteDownloadFilesTask for the download in info when clicked. The
 * view holder only leads to the fragment whose activity hosts the task.
 */
package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.Sentiment;

public class DeleteFilesClickListener implements MaterialDialog.AppDialogListener {
    public final DownloadInfo info;
    public final MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder entry;

    public DeleteFilesClickListener(MainActivity.DownloadListFragment.DownloadAdapter.DownloadViewHolder entry, DownloadInfo info) {
        this.entry = entry;
        this.info = info;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        // The which argument is not inspected, so any button wired to this listener starts the
        // file deletion.
        new DeleteDownloadFilesTask(this, entry.menu.fragment.getActivity()).execute();
    }
}
