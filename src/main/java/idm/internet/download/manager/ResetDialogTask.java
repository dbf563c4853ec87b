/*
 * Returns the connection dialog to its idle state, but only while the dialog exists and is
 * showing. It re-enables the username and password edits and hides the progress bar, status text,
 * OK and Cancel buttons. It also clears the status text and its tag, refreshes the download views
 * and restores the scanning title and start button text. Any Throwable is swallowed.
 */
package idm.internet.download.manager;

import android.view.View;

import com.aspsine.multithreaddownload.db.ThreadInfo;

public class ResetDialogTask implements Runnable {
    public final ConnectionListener connection;

    public ResetDialogTask(ConnectionListener connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // Without this check the views of a closed or never-built dialog would be touched.
            if(connection.dialog == null || !connection.dialog.isShowing()) return;
            connection.passwordEdit.setEnabled(true);
            connection.usernameEdit.setEnabled(true);
            connection.progressBar.setVisibility(View.GONE);
            connection.statusText.setText("");
            connection.statusText.setTag("");
            connection.statusText.setVisibility(View.GONE);
            connection.okButton.setVisibility(View.GONE);
            connection.cancelButton.setVisibility(View.GONE);
            // The first entry of connection.sites is cast to ThreadInfo, or null is passed when
            // sites is null or empty.
            Downloader.updateDownloadViews(connection.downloader, connection.buttonRow, connection.footer,
                    connection.info, (connection.sites != null && connection.sites.size() > 0) ? (ThreadInfo) connection.sites.get(0) : null);
            connection.dialog.setTitleText(connection.downloader.getString(R.string.scanning_page_title))
                    .setPositiveText(connection.downloader.getString(R.string.start_button));
        } catch (Throwable error) {
            // ignore error
        }
    }
}
