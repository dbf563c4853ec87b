package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.AppDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadEngine;

class DeleteDownloadTask extends BackgroundTask<Void> {

    private final DownloadInfo info;
    private final boolean runOnSuccess;
    private final Runnable callback;
    private final AppDialog dialog;
    private final ActivityHost ownerHost;

    DeleteDownloadTask(ActivityHost host, DownloadInfo info, boolean runOnSuccess, Runnable callback, AppDialog dialog, ActivityHost ownerHost) {
        super(host);
        this.info = info;
        this.runOnSuccess = runOnSuccess;
        this.callback = callback;
        this.dialog = dialog;
        this.ownerHost = ownerHost;
    }

    @Override
    public Void doInBackground() {
        // Files go before the database record. The record is deleted after deleteFiles returns,
        // whether or not any file existed.
        AppUtils.deleteFiles(info);
        DownloadEngine.getInstance().getDatabase().deleteDownload(info);
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        // The callback runs only when both runOnSuccess is set and a callback is given.
        if (runOnSuccess && callback != null) {
            callback.run();
        }
        // Closing the dialog last lets the callback still use it.
        DownloadDialogs.dismissAndFinish(dialog, ownerHost);
    }
}
