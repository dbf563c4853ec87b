/*
 * Orders download results by a field chosen by the constructor's mode: primary value, label
 * through CompareHelper, or secondary value.
 */
package app.core;

import core.CompareHelper;

import java.util.Comparator;

public class SortComparator implements Comparator<DownloadResult> {
    public int mode;
    public final CompareHelper compareHelper = new CompareHelper();

    public SortComparator(int i) {
        mode = 2;
        mode = i;
    }

    // Odd modes and 3 sort in descending order; any unknown mode sorts ascending by the primary value.
    @Override
    public int compare(DownloadResult data1, DownloadResult data2) {
        try {
            switch (mode) {
                case 1:
                    // The arguments are swapped so larger primary values come first, such as 5.0
                    // before 2.0.
                    return Double.compare(data2.getInfo().getPrimaryValue(), data1.getInfo().getPrimaryValue());
                case 2:
                    return compareHelper.compare(data1.getInfo().getLabel(), data2.getInfo().getLabel());
                case 3:
                    return compareHelper.compare(data2.getInfo().getLabel(), data1.getInfo().getLabel());
                case 4:
                    return Double.compare(data1.getInfo().getSecondaryValue(), data2.getInfo().getSecondaryValue());
                case 5:
                    return Double.compare(data2.getInfo().getSecondaryValue(), data1.getInfo().getSecondaryValue());
                default:
                    return Double.compare(data1.getInfo().getPrimaryValue(), data2.getInfo().getPrimaryValue());
            }
        } catch (Exception e) {
            // Any exception while reading a field, such as a null info, makes the pair compare as
            // equal instead of aborting the sort.
            return 0;
        }
    }
}
