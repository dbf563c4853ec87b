package app.core;

public abstract class TimeUnitConverter {

    public static final long convert(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Preconditions2.checkNotNullParameter(sourceUnit, "sourceUnit");
        Preconditions2.checkNotNullParameter(targetUnit, "targetUnit");
        // TimeUnit.convert truncates toward zero and saturates at Long bounds when the result
        // overflows.
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }

    public static final double convertDouble(double value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Preconditions2.checkNotNullParameter(sourceUnit, "sourceUnit");
        Preconditions2.checkNotNullParameter(targetUnit, "targetUnit");
        // The factor counts target units per source unit. Zero means the target is coarser, so the
        // code divides instead: 1500 ms to seconds gives 1.5.
        long factor = targetUnit.getTimeUnit().convert(1L, sourceUnit.getTimeUnit());
        return factor > 0 ? value * factor : value / sourceUnit.getTimeUnit().convert(1L, targetUnit.getTimeUnit());
    }

    public static final long convertLong(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Preconditions2.checkNotNullParameter(sourceUnit, "sourceUnit");
        Preconditions2.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }
}
