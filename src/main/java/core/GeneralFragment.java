/*
 * Builds the label and value pairs for the general tab. Each pair is a two-element array that
 * TorrentTabFragment hands to TextRowAdapter. Labels come from string resources of the given
 * context, and values are read from the DownloadInfo, with sizes and dates formatted by AppUtils.
 */
package core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import idm.internet.download.manager.R;

/**
 * General tab of TorrentDetails: name, state, progress, speed, size, folder, dates and hash.
 */
public class GeneralFragment extends TorrentTabFragment {

    @Override
    public List<CharSequence[]> buildRows(Context context, DownloadInfo info) {
        // A fresh list is built on each call, and the order of the add calls below is the order
        // the rows are shown in.
        final List<CharSequence[]> rows = new ArrayList<>();
        add(rows, context.getString(R.string.torrent_info_name), info.getFileName());
        add(rows, context.getString(R.string.torrent_general_status), info.getStatusLine(context));
        add(rows, context.getString(R.string.size), AppUtils.formatSize(false, info.getTotalSize()));
        add(rows, context.getString(R.string.torrent_info_downloaded), AppUtils.formatSize(false, info.getDownloadedBytes()));
        add(rows, context.getString(R.string.torrent_general_speed), info.getSpeedText());
        add(rows, context.getString(R.string.torrent_general_time_left), info.getEtaText(context));
        add(rows, context.getString(R.string.torrent_info_path), info.getDirectory());
        // A time of zero or less counts as unset, so no Added row appears rather than a row for a
        // zero time.
        if (info.getCreatedTime() > 0) {
            add(rows, context.getString(R.string.torrent_general_added), AppUtils.formatDate(info.getCreatedTime(), true));
        }
        if (info.getFinishedTime() > 0) {
            add(rows, context.getString(R.string.torrent_general_finished), AppUtils.formatDate(info.getFinishedTime(), true));
        }
        // A null or empty hash is dropped by add like any other value, so the list ends without a
        // hash row.
        add(rows, context.getString(R.string.torrent_general_hash), info.getTorrentInfoHash());
        return rows;
    }

    /**
     * Rows with an empty value are left out.
     */
    private static void add(List<CharSequence[]> rows, CharSequence label, CharSequence value) {
        // Both null and zero-length values are skipped, so a list whose values are all empty ends
        // up with no rows.
        if (value != null && value.length() > 0) {
            rows.add(new CharSequence[]{label, value});
        }
    }

    @Override
    public int getEmptyTextId() {
        // Shown by TorrentTabFragment in place of the list when buildRows returns no rows.
        return R.string.torrent_no_info;
    }
}
