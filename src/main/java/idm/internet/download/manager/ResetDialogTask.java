package idm.internet.download.manager;

import android.view.View;

import com.aspsine.multithreaddownload.db.ThreadInfo;

/**
 * Returns the dialog to its scanning state: inputs are re-enabled; progress, error, retry and
 * cancel are hidden; the start button is shown. Does nothing when there is no dialog or it is no
 * longer showing.
 */
public class ResetDialogTask implements Runnable {
    public final ConnectionListener connection;

    public ResetDialogTask(ConnectionListener connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            if(connection.dialog == null || !connection.dialog.isShowing()) return;
            connection.urlView.setEnabled(true);
            connection.statusView.setEnabled(true);
            connection.progressPanel.setVisibility(View.GONE);
            connection.errorView.setText("");
            connection.errorView.setTag("");
            connection.errorView.setVisibility(View.GONE);
            connection.retryButton.setVisibility(View.GONE);
            connection.cancelButton.setVisibility(View.GONE);
            // Passes the first thread info, or null when threadInfos is null or empty.
            Downloader.updateDownloadViews(connection.downloader, connection.contentPanel, connection.headerPanel,
                    connection.info, (connection.threadInfos != null && connection.threadInfos.size() > 0) ? (ThreadInfo) connection.threadInfos.get(0) : null);
            connection.dialog.setTitle(connection.downloader.getString(R.string.scanning_page_title))
                    .setButtonText(connection.downloader.getString(R.string.start_button));
        } catch (Throwable error) {
            // ignore error
        }
    }
}
