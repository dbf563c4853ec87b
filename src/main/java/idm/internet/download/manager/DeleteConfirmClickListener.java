package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppDialog;
import app.core.Sentiment;

/**
 * Starts the delete for info on a click, whichever button was pressed.
 */
public class DeleteConfirmClickListener implements AppDialog.AppDialogListener {
    public final DownloadInfo info;
    public final MainActivity.DownloadFragment.ActionMenu.Entry entry;

    public DeleteConfirmClickListener(MainActivity.DownloadFragment.ActionMenu.Entry entry, DownloadInfo info) {
        this.entry = entry;
        this.info = info;
    }

    @Override
    public void onClick(AppDialog dialog, Sentiment which) {
        new DeleteDownloadTask(this, entry.menu.fragment.getActivity()).execute();
    }
}
