/*
 * Checks that DownloadComparator orders DownloadInfo records by natural name in both directions,
 * by size and by creation time. It uses three records whose name, size and age orders all differ,
 * so each order gives a distinct list.
 */
package core;

import static org.junit.Assert.assertEquals;

import com.aspsine.multithreaddownload.DownloadInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The download list's sort orders (MainActivity sorts its records with DownloadComparator). */
public class DownloadComparatorRulesTest {
    // the sort ids the list's sort menu hands over
    private static final int NAME = 2131363476, NAME_DESC = 2131363477, SIZE = 2131363838, NEWEST = 0;

    @Test
    public void sortsByNaturalNameSizeAndAge() {
        // Name order is file1, File2, file10: numbers are compared by value and case is ignored.
        // Sizes 100, 200, 300 give File2, file1, file10. Created times 3, 2, 1 put File2 first, so
        // the fourth order lists the newest first.
        List<DownloadInfo> list = Arrays.asList(
                info("file10.mp4", 300, 1), info("File2.mp4", 100, 3), info("file1.mp4", 200, 2));
        assertEquals(Arrays.asList("file1.mp4", "File2.mp4", "file10.mp4"), names(list, NAME));
        assertEquals(Arrays.asList("file10.mp4", "File2.mp4", "file1.mp4"), names(list, NAME_DESC));
        assertEquals(Arrays.asList("File2.mp4", "file1.mp4", "file10.mp4"), names(list, SIZE));
        assertEquals(Arrays.asList("File2.mp4", "file1.mp4", "file10.mp4"), names(list, NEWEST));
    }

    private static DownloadInfo info(String name, long size, long created) {
        return new DownloadInfo().setFileName(name).setTotalSize(size).setCreatedTime(created);
    }

    /**
     * Sorts a copy, so the shared input list keeps its original order for each of the four calls.
     */
    private static List<String> names(List<DownloadInfo> list, int order) {
        List<DownloadInfo> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new DownloadComparator(order));
        List<String> names = new ArrayList<>();
        for (DownloadInfo info : sorted) names.add(info.getFileName());
        return names;
    }
}
