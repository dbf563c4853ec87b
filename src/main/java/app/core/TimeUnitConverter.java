/*
 * Converts durations between Kotlin DurationUnit values through their java.util.concurrent
 * TimeUnit counterparts; convert and convertLong do the same long conversion, and convertDouble
 * keeps fractions.
 */
package app.core;

import kotlin.time.DurationUnit;
import kotlin.jvm.internal.Intrinsics;

public abstract class TimeUnitConverter {

    public static final long convert(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // TimeUnit.convert truncates toward zero when going to a coarser unit and saturates at
        // Long.MIN_VALUE or Long.MAX_VALUE on overflow.
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }

    public static final double convertDouble(double value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // factor counts target units in one source unit, which is zero when the source is finer;
        // then the value is divided by source units per target unit instead. 1500 ms to seconds
        // gives factor 0 and 1500 / 1000 = 1.5, while 1.5 s to ms gives factor 1000 and 1500.0.
        long factor = targetUnit.getTimeUnit$kotlin_stdlib().convert(1L, sourceUnit.getTimeUnit$kotlin_stdlib());
        return factor > 0 ? value * factor : value / sourceUnit.getTimeUnit$kotlin_stdlib().convert(1L, targetUnit.getTimeUnit$kotlin_stdlib());
    }

    public static final long convertLong(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }
}
