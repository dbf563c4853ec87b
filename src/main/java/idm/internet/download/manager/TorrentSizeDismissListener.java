/*
 * When a dialog is dismissed, counts the torrent files not set to IGNORE and sums their sizes. It
 * then applies the priorities to the torrent and shows the file count and size in sizeView as
 * selected over total.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.TextView;

import core.AppUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.TorrentFile;
import com.frostwire.jlibtorrent.Priority;

public class TorrentSizeDismissListener extends DismissListener {
    private final TextView sizeView;
    private final DownloadInfo info;
    private final Activity activity;

    public TorrentSizeDismissListener(DownloadInfo info, TextView sizeView, Activity activity) {
        this.info = info;
        this.sizeView = sizeView;
        this.activity = activity;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        long totalSelectedSize = 0;
        int totalFiles = 0;
        for(int i=0;i<info.getTorrent().getFiles().length;i++){
            TorrentFile tf = info.getTorrent().getFiles()[i];
            // Example: files of 10, 20 and 30 bytes with the middle one ignored give 2/3 files and
            // 40 bytes selected.
            if(tf.getPriority() != Priority.IGNORE){
                totalFiles += 1;
                totalSelectedSize += tf.getSize();
            }
        }
        info.getTorrent().applyPriorities();
        // The size total comes from the download's total size, not from a sum over this loop.
        sizeView.setText(Html.fromHtml(activity.getString(R.string.files) + ": <b>"+ totalFiles +
                "/" + info.getTorrent().getFiles().length + "</b><br />" +
                activity.getString(R.string.size) + ": <b>" +
                AppUtils.formatSize(false, totalSelectedSize, 1) + "/" +
                AppUtils.formatSize(false, info.getTotalSize(), 1) + "</b>"));
    }
}
