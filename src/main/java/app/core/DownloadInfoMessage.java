/*
 * Supplies dialog text for a download: getText joins the title, a newline, the file_size string, a
 * colon and space, and the total size from DownloadInfo formatted by AppUtils.formatSize with its
 * flag set to false.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

public class DownloadInfoMessage implements MaterialDialog.TextProvider {
    public DownloadInfo info;
    public CharSequence title;

    public DownloadInfoMessage(DownloadInfo info, CharSequence title) {
        this.info = info;
        this.title = title;
    }

    @Override
    public CharSequence getText(Context context) {
        return TextUtils.concat(this.title, "\n", context.getString(R.string.file_size), ": ", AppUtils.formatSize(this.info.getTotalSize(), false));
    }

    public DownloadInfo getInfo() {
        return this.info;
    }

    public CharSequence getTitle() {
        return this.title;
    }
}
