/*
 * Subtracts two saturating long time values in a given DurationUnit and returns a Kotlin Duration
 * encoded as a long. Long.MAX_VALUE and Long.MIN_VALUE act as infinities and are handled before
 * any arithmetic. differenceIn does the finite subtraction and falls back to overflow-safe
 * handling when it wraps.
 */
package app.core;

import kotlin.time.DurationUnit;
import kotlin.time.DurationKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class DurationMath {

    public static final long minusSaturated(long value, long other, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        // other is an infinite (saturated) value
        if (((other - 1) | 1) == Long.MAX_VALUE) {
            if (value == other) {
                // The same infinity minus itself yields zero instead of an infinite result.
                return ByteCount.Companion.zero();
            }
            return ByteCount.negate(infiniteOf(other));
        }
        // value is an infinite (saturated) value
        if ((1 | (value - 1)) == Long.MAX_VALUE) {
            return infiniteOf(value);
        }
        return differenceIn(value, other, unit);
    }

    public static final long minusSaturatedRhs(long value, long other, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        if ((1 | (other - 1)) == Long.MAX_VALUE) {
            return ByteCount.negate(infiniteOf(other));
        }
        return differenceIn(value, other, unit);
    }

    public static final long differenceIn(long value, long other, DurationUnit unit) {
        long difference = value - other;
        // the subtraction overflowed
        if (((difference ^ value) & ~(difference ^ other)) < 0) {
            DurationUnit timeUnit = DurationUnit.MILLISECONDS;
            // DurationUnit is ordered from nanoseconds upward, so this branch covers milliseconds
            // and coarser units, where the true difference is out of range. The wrapped difference
            // has the opposite sign to the true one, hence the negate.
            if (unit.compareTo(timeUnit) >= 0) {
                return ByteCount.negate(infiniteOf(difference));
            }
            DurationUnit otherUnit = unit;
            long factor = TimeUnitConverter.convert(1, timeUnit, otherUnit);
            // Splits each value into whole milliseconds and a remainder so neither part overflows.
            // With nanoseconds, factor is 1_000_000, and 3_500_000 minus 1_200_000 gives 2 ms plus
            // 300_000 ns.
            long duration = ByteCount.plus(DurationKt.toDuration((value / factor) - (other / factor), timeUnit), DurationKt.toDuration((value % factor) - (other % factor), otherUnit));
            return duration;
        }
        return DurationKt.toDuration(difference, unit);
    }

    public static final long infiniteOf(long l) {
        // Chooses negative or positive infinity from the sign of l; zero counts as positive.
        return l < 0 ? ByteCount.Companion.negativeInfinity() : ByteCount.Companion.infinity();
    }
}
