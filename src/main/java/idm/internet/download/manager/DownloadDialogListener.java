/*
 * Passes DownloadCallback2 events on to the Downloader reached through connectionListener.
 */
package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.DownloadCallback2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A stream picked from the list opens the add dialog with its parts; a dismiss finishes the
 * downloader. onFinish and onCancel do nothing.
 */
public class DownloadDialogListener implements DownloadCallback2 {

    public final ConnectionListener connectionListener;
    public final AtomicBoolean finishOnDismiss;

    public DownloadDialogListener(final ConnectionListener connectionListener,
                                  final AtomicBoolean finishOnDismiss) {
        this.connectionListener = connectionListener;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void showAddDialog(DownloadInfo info, List<ThreadInfo> infoList,
                              String pageUrl, boolean merge) {
        // pageUrl and merge are dropped, so only the info and its thread list reach showAddDialog.
        connectionListener.downloader.showAddDialog(info, infoList);
    }

    @Override
    public void onFinish(boolean success) {
    }

    @Override
    public void onDismiss() {
        // The downloader is read through connectionListener at call time, rather than from a copy
        // kept here.
        connectionListener.downloader.finish();
    }

    @Override
    public void onCancel() {
    }
}
