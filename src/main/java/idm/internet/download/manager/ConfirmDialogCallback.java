/*
 * Runs as the positive-button callback set by ClearConfirmListener and clears downloads through
 * the application context of that listener's Downloader, ignoring the dialog and sentiment passed
 * in.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.Sentiment;

public class ConfirmDialogCallback implements MaterialDialog.AppDialogListener {

    public final ClearConfirmListener clearListener;

    public ConfirmDialogCallback(final ClearConfirmListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final Sentiment sentiment) {
        AppUtils.clearDownloads(clearListener.downloader.getApplicationContext());
    }
}
