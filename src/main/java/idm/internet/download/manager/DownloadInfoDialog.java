package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.Callback2;

/**
 * The details of one download (link, page, cookies, user agent, headers) from the list; the
 * callback hears when it closes.
 */
public final class DownloadInfoDialog {

    private DownloadInfoDialog() {
    }

    public static void showInfo(MainActivity activity, DownloadInfo info, Callback2 onClosed) {
        DownloadDialogs.showDetailsDialog(activity, info, null, onClosed != null ? () -> onClosed.run(null) : null);
    }
}
