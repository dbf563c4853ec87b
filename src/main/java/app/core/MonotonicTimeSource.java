/*
 * Measures elapsed nanoseconds from a start point fixed at class initialization, and hands
 * subtraction and addition of those values to DurationMath in nanosecond units.
 */
package app.core;

import kotlin.time.DurationUnit;

/**
 * Time source backed by {@link System#nanoTime()}.
 */
public final class MonotonicTimeSource {

    public static final MonotonicTimeSource INSTANCE = new MonotonicTimeSource();
    /**
     * Captured once during class initialization, so every call on every instance measures from the
     * same origin.
     */
    public static final long startTime;

    static {
        startTime = System.nanoTime();
    }

    public final long elapsedNanos() {
        return System.nanoTime() - startTime;
    }

    public final long minus(long j) {
        // Subtracts mark j from the current elapsed reading through DurationMath's saturating
        // helper.
        return DurationMath.minusSaturatedRhs(elapsedNanos(), j, DurationUnit.NANOSECONDS);
    }

    public final long minus(long j, long j2) {
        return DurationMath.minusSaturated(j, j2, DurationUnit.NANOSECONDS);
    }

    public final long plus(long j, long j2) {
        return DurationMath.plus(j, j2, DurationUnit.NANOSECONDS);
    }

    public long read() {
        return MonotonicTimeSource2.ValueTimeMark.constructorImpl(elapsedNanos());
    }

    @Override
    public String toString() {
        return "TimeSource(System.nanoTime())";
    }

}
