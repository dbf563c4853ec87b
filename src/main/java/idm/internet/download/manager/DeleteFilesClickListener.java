package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppDialog;
import app.core.Sentiment;

/**
 * Starts the file delete for info on a click, whichever button was pressed.
 */
public class DeleteFilesClickListener implements AppDialog.AppDialogListener {
    public final DownloadInfo info;
    public final MainActivity.DownloadFragment.ActionMenu.Entry entry;

    public DeleteFilesClickListener(MainActivity.DownloadFragment.ActionMenu.Entry entry, DownloadInfo info) {
        this.entry = entry;
        this.info = info;
    }

    @Override
    public void onClick(AppDialog dialog, Sentiment which) {
        new DeleteDownloadFilesTask(this, entry.menu.fragment.getActivity()).execute();
    }
}
