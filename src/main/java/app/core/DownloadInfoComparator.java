/*
 * Orders download results by a sort mode chosen with an integer key at construction. compare casts
 * both objects to DownloadResult, and compareResults picks a field (file name, total size, created
 * time or order index) and a direction from the key. A missing DownloadInfo is replaced by a fresh
 * one with an empty file name so the comparison can still run. Any exception during a comparison
 * makes the pair compare as equal.
 */
package app.core;

import core.CompareHelper;

import com.amazon.aps.ads.R;
import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.Comparator;

public class DownloadInfoComparator implements Comparator {

    /**
     * The constructor always overwrites this default; it matches the case that sorts by file name
     * ascending.
     */
    public int sortType = 2131363476;

    public final CompareHelper compareHelper = new CompareHelper();

    public DownloadInfoComparator(int sortType) {
        this.sortType = sortType;
    }


    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be DownloadResult; any other type throws ClassCastException here,
        // outside the try block in compareResults.
        return compareResults((DownloadResult) o1, (DownloadResult) o2);
    }

    public int compareResults(DownloadResult o1, DownloadResult o2) {
        try {
            DownloadInfo result1 = o1.getInfo() != null ? o1.getInfo() : new DownloadInfo(true).setFileName("");
            DownloadInfo result2 = o2.getInfo() != null ? o2.getInfo() : new DownloadInfo(true).setFileName("");
            // first active if sorted by download speed
            int result;
            // Ascending cases compare result1 with result2; the paired descending cases swap the
            // two arguments.
            switch (sortType) {
                case 2131363476:
                    result = compareHelper.compare(result1.getFileName(),
                            result2.getFileName());
                    break;
                case 2131363477:
                    result = compareHelper.compare(result2.getFileName(),
                            result1.getFileName());
                    break;
                case 2131363838:
                    result = Double.compare(result1.getTotalSize(),
                            result2.getTotalSize());
                    break;
                case 2131363839:
                    result = Double.compare(result2.getTotalSize(),
                            result1.getTotalSize());
                    break;
                // Puts the smallest createdTime first, the reverse of the default branch, which
                // puts the largest first.
                case 2131362480:
                    result = Double.compare(result1.getCreatedTime(),
                            result2.getCreatedTime());
                    break;
                case R.id.custom:
                    // When either item has a positive orderIndex, the larger orderIndex comes first. Equal
                    // values, or both zero or less, fall back to createdTime descending.
                    if ((result2.getOrderIndex() > 0) || (result1.getOrderIndex() > 0)) {
                        if (result2.getOrderIndex() == result1.getOrderIndex())
                            result = Double.compare(result2.getCreatedTime(), result1.getCreatedTime());
                        else
                            result = Double.compare(result2.getOrderIndex(), result1.getOrderIndex());
                    } else
                        result = Double.compare(result2.getCreatedTime(), result1.getCreatedTime());
                    break;
                // Unknown sort types order by createdTime, largest first.
                default:
                    result = Double.compare(result2.getCreatedTime(),
                            result1.getCreatedTime());
                    break;
            }
            return result;
        } catch (Exception e) {
            // Any exception thrown while reading or comparing the fields yields 0, so the pair
            // counts as equal instead of aborting the sort.
            return 0;
        }

    }
}
