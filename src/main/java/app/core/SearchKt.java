/*
 * Finds which segment of a SegmentedBytes holds a byte position by binary searching its offset
 * table.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class SearchKt {
    public static final int segmentIndex(SegmentedBytes segmentedBytes, int i) {
        Intrinsics.checkNotNullParameter(segmentedBytes, "<this>");
        // With offsets {3, 7, 10}, position 2 searches 3 and gets 0. Position 3 searches 4,
        // misses, and ~ turns the miss into index 1.
        int binarySearch = binarySearch(segmentedBytes.getSegmentOffsets(), i + 1, 0, segmentedBytes.getSegments().length);
        return binarySearch < 0 ? ~binarySearch : binarySearch;
    }

    public static final int binarySearch(int[] iArr, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(iArr, "<this>");
        int i4 = i3 - 1;
        while (i2 <= i4) {
            int mid = i2 + i4 >>> 1;
            int i5 = iArr[mid];
            if (i5 < i) {
                i2 = mid + 1;
            } else if (i5 <= i) {
                return mid;
            } else {
                i4 = mid - 1;
            }
        }
        // A miss returns -(insertion point)-1, which is always negative.
        return -i2 - 1;
    }
}
