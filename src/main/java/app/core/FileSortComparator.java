/*
 * Orders RemoteFile items by a chosen SortOrder: detection id, length, file name, media kind or a
 * type rank. compare casts both arguments and delegates to compareFiles, which switches on the
 * current sortOrder. Several orders break ties by comparing lengths, largest first. Any exception
 * during a comparison leaves the result at 0, so that pair counts as equal.
 */
package app.core;

import core.CompareHelper;

import acr.browser.lightning.utils.RemoteFile;

import java.util.Comparator;

public class FileSortComparator implements Comparator {
    /**
     * Used only by the two name orders.
     */
    public final CompareHelper stringComparator = new CompareHelper();

    /**
     * Public and mutable. A change alters the order of every later comparison, so it must not
     * change while a sort is in progress.
     */
    public SortOrder sortOrder;

    public FileSortComparator(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object aObj, Object bObj) {
        // A non-RemoteFile argument throws ClassCastException here, outside the try in
        // compareFiles, so the exception reaches the caller.
        RemoteFile file1 = (RemoteFile) aObj;
        RemoteFile file2 = (RemoteFile) bObj;
        return compareFiles(file1, file2);
    }
    public int compareFiles(RemoteFile file1, RemoteFile file2) {
        // Stays 0 when anything below throws. That includes a null sortOrder, because switching on
        // a null enum throws NullPointerException inside the try.
        int result = 0;
        try {
            int r2;
            boolean b2;
            boolean b1;
            switch (sortOrder) {
                case DETECTED_DESC:
                    // Arguments are swapped for descending order. With ids 7 and 3,
                    // Double.compare(3, 7) is -1, so the file with id 7 sorts first.
                    result = Double.compare(file2.getId(), file1.getId());
                    break;
                case DETECTED_ASC:
                    result = Double.compare(file1.getId(), file2.getId());
                    break;
                case SIZE_DESC:
                    result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                    break;
                case SIZE_ASC:
                    result = Double.compare(file1.getLengthOrApproxLength(), file2.getLengthOrApproxLength());
                    break;
                case NAME_DESC:
                    result = stringComparator.compareStrings(file2.getFileName(), file1.getFileName());
                    // Equal names fall back to larger length first. The tie-break is not reversed
                    // for NAME_ASC.
                    if (result == 0)
                        result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                    break;
                case NAME_ASC:
                    result = stringComparator.compareStrings(file1.getFileName(), file2.getFileName());
                    if (result == 0)
                        result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                    break;
                case VIDEO_FIRST:
                    b1 = file1.isVideo();
                    b2 = file2.isVideo();
                    if (b1 && b2) {
                        // Between two m3u8 videos where only one lacks audio, the one with audio
                        // goes first. For example, if file1 lacks audio, result is 1 and file2
                        // sorts ahead. Otherwise the larger length goes first.
                        if (file1.isM3u8() && file2.isM3u8() && (file1.isHasNoAudio() != file2.isHasNoAudio())) {
                            result = file1.isHasNoAudio() ? 1 : -1;
                        } else {
                            result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                        }
                    } else {
                        // Only file2 is a video here, so it sorts ahead of file1.
                        if (b2) {
                            result = 1;
                        } else {
                            if (b1)
                                result = -1;
                            else
                                result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                        }
                    }

                    break;
                // Same pattern as VIDEO_FIRST, using isAudio and without the m3u8 audio check.
                case AUDIO_FIRST:
                    b1 = file1.isAudio();
                    b2 = file2.isAudio();
                    if (b1 && b2) {
                        result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                    } else {
                        if (b2) {
                            result = 1;
                        } else {
                            if (b1)
                                result = -1;
                            else
                                result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                        }
                    }

                    break;
                case FILE_TYPE:
                    int r1 = file1.getTypeForSorting();
                    r2 = file2.getTypeForSorting();
                    // A lower rank sorts first: ranks 1 and 3 give -1. Equal ranks fall back to
                    // larger length first.
                    if (r1 == r2)
                        result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
                    else
                        result = Double.compare(file1.getTypeForSorting(), file2.getTypeForSorting());
                    break;
                // Any other SortOrder value sorts by larger length first.
                default:
                    result = Double.compare(file2.getLengthOrApproxLength(), file1.getLengthOrApproxLength());
            }
        } catch (Exception ignore) {
            // files that cannot be compared are treated as equal
        }
        return result;
    }
}
