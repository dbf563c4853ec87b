package core;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.Comparator;

import app.core.DownloadInfoComparator;
import app.core.DownloadResult;

/**
 * Orders DownloadInfo records (DownloadService's start list) by one of the download list's sort
 * orders, the sort ids DownloadInfoComparator knows.
 */
public class DownloadComparator implements Comparator<DownloadInfo> {
    public final DownloadInfoComparator comparator;

    public DownloadComparator(int sortType) {
        this.comparator = new DownloadInfoComparator(sortType);
    }

    @Override
    public int compare(DownloadInfo first, DownloadInfo second) {
        return comparator.compareResults(new DownloadResult(first, null), new DownloadResult(second, null));
    }
}
