/*
 * Turns the torrent's file array into two-text rows for the tab: a copy of the array is sorted by
 * the host's current sort id, then each file becomes a name and a status line. The static
 * comparator maps a sort id to an ordering.
 */
package core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.TorrentFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import idm.internet.download.manager.R;

/**
 * Files tab of TorrentDetails: every file of the torrent with its progress, size and priority, in
 * the order chosen in the host's sort menu.
 */
public class FilesFragment extends TorrentTabFragment {

    @Override
    public List<CharSequence[]> buildRows(Context context, DownloadInfo info) {
        final List<CharSequence[]> rows = new ArrayList<>();
        if (info.getTorrent() == null || info.getTorrent().getFiles() == null) {
            return rows;
        }
        // Copied into an ArrayList so that sorting leaves the torrent's own array in its order.
        final List<TorrentFile> files = new ArrayList<>(Arrays.asList(info.getTorrent().getFiles()));
        files.sort(comparator(getTorrentDetails() != null ? getTorrentDetails().getSortId() : R.id.sort_id_02cb));
        for (TorrentFile file : files) {
            if (file == null) continue;
            // The path is preferred; the bare name is used only when the path is null or empty.
            final String name = AppUtils.isNullOrEmpty(file.getPath()) ? file.getName() : file.getPath();
            // For example, a file at 45% gives "45% | progress | priority name".
            rows.add(new CharSequence[]{name, file.getProgressPercent() + "% | " + file.getProgressText() + " | " + file.getPriorityName(context)});
        }
        return rows;
    }

    /**
     * Name descending, size largest or smallest first for those menu items; name ascending
     * otherwise.
     */
    public static Comparator<TorrentFile> comparator(int sortId) {
        final CompareHelper helper = new CompareHelper();
        // Paths compare naturally, so "part2" comes before "part10"; a null path compares as the
        // text "null".
        final Comparator<TorrentFile> byName = (left, right) -> helper.compareNames(String.valueOf(left.getPath()), String.valueOf(right.getPath()));
        if (sortId == R.id.action_sort_name_descending) {
            return byName.reversed();
        } else if (sortId == R.id.action_sort_size_largest_to_smallest) {
            // Comparing right before left puts the larger file first, so sizes 10 and 20 are
            // ordered 20, then 10.
            return (left, right) -> Long.compare(right.getSize(), left.getSize());
        } else if (sortId == R.id.action_sort_size_smallest_to_largest) {
            return (left, right) -> Long.compare(left.getSize(), right.getSize());
        }
        return byName;
    }

    @Override
    public int getEmptyTextId() {
        return R.string.torrent_no_files;
    }
}
