package idm.internet.download.manager;

import app.core.AppDialog;
import app.core.AppUtils;
import app.core.Sentiment;

public class ConfirmDialogCallback implements AppDialog.AppDialogListener {

    public final ClearConfirmListener clearListener;

    public ConfirmDialogCallback(final ClearConfirmListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(final AppDialog dialog, final Sentiment sentiment) {
        // Runs only from the positive button, so the sentiment is not checked. The clear uses the
        // downloader's application context.
        AppUtils.clearDownloads(clearListener.downloader.getApplicationContext());
    }
}
