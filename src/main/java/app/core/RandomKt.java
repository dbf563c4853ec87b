/*
 * Helpers for random-number code: taking the high bits of an int, an integer base-2 logarithm, and
 * range checks that throw for an empty half-open range.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class RandomKt {

    public static final int takeUpperBits(int $this$takeUpperBits, int bitCount) {
        // The mask keeps bitCount 0 returning 0: Java reduces a shift of 32 to 0, which would
        // return the whole value, but -0 >> 31 is 0; for bitCount 4, -4 >> 31 is -1 and the top
        // four bits pass.
        return ($this$takeUpperBits >>> (32 - bitCount)) & ((-bitCount) >> 31);
    }

    public static final int fastLog2(int $this$fastLog2) {
        // Floor of log2 for positive input: 8 has 28 leading zeros, giving 3.
        return (31 - Integer.numberOfLeadingZeros($this$fastLog2));
    }

    public static final void checkRangeBounds(int $this$checkRangeBounds, int until) {
        if (until <= $this$checkRangeBounds) {
            throw new IllegalArgumentException(RandomKt.boundsErrorMessage($this$checkRangeBounds, until).toString());
        }
    }

    public static final String boundsErrorMessage(Object from, Object until) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(until, "until");
        return "Random range is empty: [" + from + ", " + until + ").";
    }

    public static final void checkRangeBounds(long $this$checkRangeBounds, long until) {
        if (until <= $this$checkRangeBounds) {
            throw new IllegalArgumentException(RandomKt.boundsErrorMessage($this$checkRangeBounds, until).toString());
        }
    }
}
