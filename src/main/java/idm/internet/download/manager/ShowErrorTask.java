/*
 * Shows a download error in the connection dialog while it is showing. For code 117 it may first
 * clear the downloading flag and reset the default directory when a redirect is pending. With the
 * open-in-app setting on, it then launches the activity with a copy of connection.info and
 * dismisses the dialog. Otherwise it re-enables the edits, writes a status message built from
 * error.describe, refreshes the download views and sets the title and positive button text. Any
 * Throwable is swallowed.
 */
package idm.internet.download.manager;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.DownloadError;
import core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import me.zhanghai.android.materialprogressbar.R;

public class ShowErrorTask implements Runnable {
    public final int code;
    public final DownloadError error;
    public final long size;
    public final ConnectionListener connection;

    public ShowErrorTask(ConnectionListener connection, int code, DownloadError error, long size) {
        this.connection = connection;
        this.code = code;
        this.error = error;
        this.size = size;
    }

    @Override
    public void run() {
        try {
            if(connection.dialog == null || !connection.dialog.isShowing()) return;
            if (code == 117) {
                if(Downloader.isPendingRedirect(connection.downloader)) {
                    Downloader.setDownloading(connection.downloader, false);
                    // The default directory is reset only when the settings report a custom
                    // directory.
                    if (AppUtils.getSettings(connection.downloader.getApplicationContext()).isCustomDirectory(true)) {
                        AppUtils.setDefaultDirectory(connection.downloader.getApplicationContext(), AppUtils.getSettings(connection.downloader.getApplicationContext()).getDefaultDirectory());
                    }
                }
                if (AppUtils.getSettings(connection.downloader.getApplicationContext()).isOpenInApp()) {
                    // The activity receives a one-element ArrayList holding a copy of
                    // connection.info, with flags to reorder it to the front.
                    connection.downloader.startActivity(new Intent(connection.downloader.getApplicationContext(),
                            DownloadUtils.getActivityClass(connection.downloader.getApplicationContext(), false))
                            .putExtra("reordered", true)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .putExtra("extra_called_from_within_app", true)
                            .putExtra("extra_download_info_list", new ArrayList(Collections.singletonList(connection.info.copy(true)))));
                    // close dialog
                    connection.dialog.dismiss();
                    // Returning here skips all status updates, since the dialog has just been
                    // dismissed.
                    return;
                }
            }
            connection.passwordEdit.setEnabled(true);
            connection.usernameEdit.setEnabled(true);
            connection.progressBar.setVisibility(View.GONE);
            // For these codes, when connection.info.isSecureUri() is false, the message gets a trailing
            // period and the open-browser hint, and the view is tagged "-9999". Every other branch
            // clears the tag.
            if(AppUtils.isOneOf(code, 109, 108, 110, 117, 121, 122, 127, 157)) {
                if (!connection.info.isSecureUri()) {
                    // The description is requested with false for these codes, trimmed, given a
                    // trailing period if missing and followed by the browser hint.
                    connection.statusText.setText(Html.fromHtml(TextUtils.concat(connection.downloader.getString(2131954034),
                            ": ", AppUtils.ensureSuffix(error.describe(connection.downloader, false, size, connection.info).trim(), ".").trim(),
                            " (", connection.downloader.getString(R.string.tap_open_browser),")").toString()));
                    connection.statusText.setTag("-9999");
                } else {
                    connection.statusText.setText(Html.fromHtml(TextUtils.concat(connection.downloader.getString(2131954034),
                            ": ", error.describe(connection.downloader, false, size, connection.info)).toString()));
                    connection.statusText.setTag("");
                }
            } else {
                // Every other code requests the description with true and adds no hint.
                connection.statusText.setText(Html.fromHtml(connection.downloader.getString(2131954034)
                        + ": " + error.describe(connection.downloader, true, size, connection.info)));
                connection.statusText.setTag("");
            }
            connection.statusText.setVisibility(View.VISIBLE);
            connection.okButton.setVisibility(View.GONE);
            connection.cancelButton.setVisibility(View.GONE);
            // The first entry of connection.sites is passed, or null when sites is null or empty.
            Downloader.updateDownloadViews(connection.downloader, connection.buttonRow, connection.footer, connection.info,
                    (connection.sites != null && connection.sites.size() > 0) ? (ThreadInfo) connection.sites.get(0) : null);
            connection.dialog.setTitle(connection.downloader.getString(2131952062));
            // For codes 117 and 127 the positive button text is cleared, while every other code
            // gets a fixed string.
            if(code == 117 || code == 127) {
                connection.dialog.setPositiveText(null);
            } else {
                connection.dialog.setPositiveText(connection.downloader.getString(2131951707));
            }
        } catch (Throwable error) {
            // ignore error
        }
    }
}
