/*
 * Closed float interval start..endInclusive that implements Kotlin's ClosedRange. contains checks
 * both bounds inclusively, and the boxed overloads unwrap their arguments through
 * Number.floatValue. equals and hashCode treat every empty range as one value.
 */
package app.core;

import kotlin.ranges.ClosedRange;

public final class FloatRange implements ClosedRange {

	public final float start;
	public final float endInclusive;

	public FloatRange(float start, float endInclusive) {
		this.start = start;
		this.endInclusive = endInclusive;
	}

	// Override ClosedRange methods:
	@Override
	public boolean contains(Comparable comparable) {
		// A Comparable that is not a Number throws ClassCastException here.
		return contains(((Number) comparable).floatValue());
	}

	public boolean lessThanOrEqual(Comparable p, Comparable p2) {
		return lessThanOrEqual(((Number) p).floatValue(), ((Number) p2).floatValue());
	}

	@Override
	public Float getEndInclusive() {
		return this.endInclusive;
	}

	@Override
	public Float getStart() {
		return this.start;
	}

	// Override Object methods:
	@Override
	public boolean equals(Object other) {
		// Any two empty ranges are equal whatever their bounds, so 2..1 equals 5..0, and both hash
		// to -1 below.
		return (other instanceof FloatRange) && (isEmpty() && ((FloatRange) other).isEmpty() || (this.start == ((FloatRange) other).start && this.endInclusive == ((FloatRange) other).endInclusive));
	}

	@Override
	public int hashCode() {
		return isEmpty() ? -1 : (Float.hashCode(this.start) * 31) + Float.hashCode(this.endInclusive);
	}

	@Override
	public boolean isEmpty() {
		// The check is written as a negated <=, so a NaN bound also makes the range empty, since
		// every comparison with NaN is false.
		return !(this.start <= this.endInclusive);
	}

	@Override
	public String toString() {
		return this.start + ".." + this.endInclusive;
	}

	public boolean contains(float p) {
		return this.start <= p && p <= this.endInclusive;
	}

	public boolean lessThanOrEqual(float f, float f2) {
		return f <= f2;
	}
}
