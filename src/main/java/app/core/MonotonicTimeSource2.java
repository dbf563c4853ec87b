/*
 * Exposes the monotonic time source as a singleton whose readings are wrapped in ValueTimeMark
 * objects. Each mark holds one long reading, and every operation on it goes through a static *Impl
 * helper taking that raw long, so the same logic serves both the bare value and the boxed mark.
 * Elapsed time and differences are delegated to MonotonicTimeSource.INSTANCE, and marks can only
 * be subtracted from or compared with other ValueTimeMark instances.
 */
package app.core;

import kotlin.time.TimeMark;
import kotlin.jvm.internal.Intrinsics;

/**
 * A monotonic time source.
 */
public final class MonotonicTimeSource2 {

    /**
     * Immutable mark identified only by its reading; marks with the same reading are equal and
     * hash alike.
     */
    public static final class ValueTimeMark implements TimeMark {

        public ValueTimeMark(long reading) {
            super();
            this.reading = reading;
        }

        /** Returns the time passed since this time mark */
        @Override
        public long elapsedNow() {
            return elapsedNowImpl(this.reading);
        }

        /** Returns the difference between this time mark and another one from the same time source */
        @Override
        public long minus(TimeMark other) {
            Intrinsics.checkNotNullParameter(other, "other");
            return minusImpl(this.reading, other);
        }

        @Override
        public int compareTo(Object other) {
            // Bridges the untyped Comparable overload to the typed one; a non-TimeMark argument
            // fails with ClassCastException.
            return compareTo((TimeMark) other);
        }

        public int compareTo(TimeMark other) {
            return TimeMark.DefaultImpls.compareTo(this, other);
        }

        public final long getReading() {
            return this.reading;
        }

        public static long elapsedNowImpl(long reading) {
            return MonotonicTimeSource.INSTANCE.minus(reading);
        }

        public static long minusImpl(long reading, TimeMark other) {
            Intrinsics.checkNotNullParameter(other, "other");
            // Any other TimeMark implementation raises IllegalArgumentException naming both marks,
            // since readings from different sources cannot be related.
            if (other instanceof ValueTimeMark) {
                return minusImpl(reading, ((ValueTimeMark) other).getReading());
            } else {
                throw new IllegalArgumentException("Subtracting or comparing time marks from different time sources is not possible: " + describeImpl(reading) + " and " + other);
            }
        }

        public static final long minusImpl(long reading, long other) {
            return MonotonicTimeSource.INSTANCE.minus(reading, other);
        }

        public static String describeImpl(long reading) {
            return "ValueTimeMark(reading=" + reading + ')';
        }

        @Override
        public String toString() {
            return describeImpl(this.reading);
        }

        /**
         * Wraps a raw reading in a new mark; constructorImpl returns the reading unchanged, so
         * boxImpl(constructorImpl(r)).getReading() equals r.
         */
        public static final ValueTimeMark boxImpl(long reading) {
            return new ValueTimeMark(reading);
        }

        public static long constructorImpl(long reading) {
            return reading;
        }

        /**
         * Compares readings only: two marks reading 100 are equal, and anything that is not a
         * ValueTimeMark is unequal.
         */
        public static boolean equalsImpl(long reading, Object other) {
            return other instanceof ValueTimeMark && reading == ((ValueTimeMark) other).reading;
        }

        @Override
        public boolean equals(Object other) {
            return equalsImpl(this.reading, other);
        }

        public static int hashCodeImpl(long reading) {
            return Long.hashCode(reading);
        }

        @Override
        public int hashCode() {
            return hashCodeImpl(this.reading);
        }

        public final long reading;
    }

    @Override
    public String toString() {
        return MonotonicTimeSource.INSTANCE.toString();
    }

    /** Returns the current reading */
    public long read() {
        // Raw long reading; wrap it with boxImpl to get a mark.
        return MonotonicTimeSource.INSTANCE.read();
    }

    public static final MonotonicTimeSource2 INSTANCE;

    static {
        MonotonicTimeSource2 instance = new MonotonicTimeSource2();
        INSTANCE = instance;
    }
}
