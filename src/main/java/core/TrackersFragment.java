/*
 * Builds one single-element row for each distinct tracker URL of the torrent. When there is no
 * torrent or no announce list, it returns an empty list and the tab shows its empty text.
 */
package core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import idm.internet.download.manager.R;

/**
 * Trackers tab of TorrentDetails: the announce URLs of the torrent, each once.
 */
public class TrackersFragment extends TorrentTabFragment {

    @Override
    public List<CharSequence[]> buildRows(Context context, DownloadInfo info) {
        final List<CharSequence[]> rows = new ArrayList<>();
        if (info.getTorrent() == null || info.getTorrent().getAnnounceUrls() == null) {
            return rows;
        }
        // The LinkedHashSet keeps first-seen order and drops repeats after trimming. For example,
        // {"a", " a", "b"} gives the rows a and b.
        final Set<String> urls = new LinkedHashSet<>();
        for (String url : info.getTorrent().getAnnounceUrls()) {
            if (!AppUtils.isNullOrEmpty(url)) {
                urls.add(url.trim());
            }
        }
        for (String url : urls) {
            rows.add(new CharSequence[]{url});
        }
        return rows;
    }

    @Override
    public int getEmptyTextId() {
        return R.string.torrent_no_trackers;
    }
}
