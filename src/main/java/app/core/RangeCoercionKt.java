/*
 * Range helpers for primitives, Comparables and Kotlin ranges. They clamp a value into two bounds
 * or against one side, build half-open and descending progressions, and reverse or re-step
 * progressions. Two-sided clamps check the bounds first and throw IllegalArgumentException on an
 * empty range, while one-sided clamps never throw. Progression results are rebuilt with
 * fromClosedRange from a first, last and step.
 */
package app.core;

import kotlin.ranges.LongRange;
import kotlin.ranges.LongProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgression;
import kotlin.ranges.ClosedRange;
import kotlin.jvm.internal.Intrinsics;

public abstract class RangeCoercionKt extends RangeBase {
    /**
     * The bounds are checked before the value, so inverted bounds throw even when the value lies
     * between them. For example, coerceIn(5, 0, 10) gives 5, coerceIn(-3, 0, 10) gives 0, and
     * coerceIn(12, 0, 10) gives 10.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    /**
     * A NaN value is returned as is, because every comparison with NaN is false.
     */
    public static float coerceIn(float value, float minimumValue, float maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static double coerceIn(double value, double minimumValue, double maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    /**
     * A ClosedRange is boxed and clamped through the Comparable overload. Any other range is
     * clamped here against start and endInclusive, so 9 against 1 to 5 gives 5, and an empty range
     * throws.
     */
    public static int coerceIn(int value, OpenRange openRange) {
        Intrinsics.checkNotNull(openRange, "range");
        if (openRange instanceof ClosedRange) {
            return ((Number) coerceIn(Integer.valueOf(value), (ClosedRange) openRange)).intValue();
        }
        if (!openRange.isEmpty()) {
            if (value < ((Number) openRange.getStart()).intValue()) {
                return ((Number) openRange.getStart()).intValue();
            }
            return value > ((Number) openRange.getEndInclusive()).intValue() ? ((Number) openRange.getEndInclusive()).intValue() : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: " + openRange + ".");
    }

    public static Comparable coerceIn(Comparable comparable, ClosedRange closedRange) {
        Intrinsics.checkNotNull(comparable, "<this>");
        Intrinsics.checkNotNull(closedRange, "range");
        if (!closedRange.isEmpty()) {
            // Returns start if the value is below it, endInclusive if above it, and otherwise the
            // value. All ordering comes from compareTo.
            return comparable.compareTo(closedRange.getStart()) < 0 ? closedRange.getStart() : (comparable.compareTo(closedRange.getEndInclusive()) > 0 ? closedRange.getEndInclusive() : comparable);
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: " + closedRange + ".");
    }

    /**
     * One-sided clamps make no range check: coerceAtLeast(3, 5) gives 5 and coerceAtLeast(7, 5)
     * gives 7.
     */
    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static float coerceAtLeast(float value, float minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static double coerceAtLeast(double value, double minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    /**
     * Only compareTo is used, so a value equal to the minimum comes back as itself, not as the
     * minimum object.
     */
    public static Comparable coerceAtLeast(Comparable comparable, Comparable minimumValue) {
        Intrinsics.checkNotNull(comparable, "<this>");
        Intrinsics.checkNotNull(minimumValue, "minimumValue");
        return comparable.compareTo(minimumValue) < 0 ? minimumValue : comparable;
    }

    /**
     * Mirror of coerceAtLeast: coerceAtMost(12, 10) gives 10 and coerceAtMost(4, 10) gives 4.
     */
    public static long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static float coerceAtMost(float value, float maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static double coerceAtMost(double value, double maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    /**
     * The range is built as start to end - 1, so until(2, 5) covers 2, 3 and 4. When end is
     * Long.MIN_VALUE, end - 1 would wrap to Long.MAX_VALUE, so the empty range is returned
     * instead.
     */
    public static LongRange until(long start, long end) {
        return end <= Long.MIN_VALUE ? LongRange.Companion.getEMPTY() : new LongRange(start, end - 1);
    }

    /**
     * Same as the long version, with Integer.MIN_VALUE as the wrap guard.
     */
    public static IntRange until(int start, int end) {
        return end <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(start, end - 1);
    }

    /**
     * Step -1 from start down to end inclusive, so downTo(5, 2) yields 5, 4, 3, 2.
     */
    public static IntProgression downTo(int start, int end) {
        return IntProgression.Companion.fromClosedRange(start, end, -1);
    }

    public static IntProgression reversed(IntProgression intProgression) {
        Intrinsics.checkNotNull(intProgression, "<this>");
        // Swapping first and last and negating the step turns 1 to 7 step 2 (1, 3, 5, 7) into 7
        // down to 1 step -2. Using last rather than a range bound keeps the same elements.
        return IntProgression.Companion.fromClosedRange(intProgression.getLast(), intProgression.getFirst(), -intProgression.getStep());
    }

    public static IntProgression step(IntProgression intProgression, int step) {
        Intrinsics.checkNotNull(intProgression, "<this>");
        RangeBase.requirePositiveStep(step > 0, Integer.valueOf(step));
        // The direction is kept: for a descending input the positive step is negated, so 10 down
        // to 1 with step 3 runs 10, 7, 4, 1.
        return IntProgression.Companion.fromClosedRange(intProgression.getFirst(), intProgression.getLast(), intProgression.getStep() > 0 ? step : -step);
    }

    public static LongProgression step(LongProgression longProgression, long step) {
        Intrinsics.checkNotNull(longProgression, "<this>");
        RangeBase.requirePositiveStep(step > 0, Long.valueOf(step));
        return LongProgression.Companion.fromClosedRange(longProgression.getFirst(), longProgression.getLast(), longProgression.getStep() > 0 ? step : -step);
    }
}
