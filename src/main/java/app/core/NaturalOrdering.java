/*
 * Serializable singleton ordering that compares values through their own compareTo; readResolve
 * keeps deserialization returning INSTANCE, and reverse gives the reverse natural singleton.
 */
package app.core;

import java.io.Serializable;

public final class NaturalOrdering extends Ordering implements Serializable {
    private static final long serialVersionUID = 0;
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private Object readResolve() {
        return INSTANCE;
    }

    @Override // java.util.Comparator
    public int compare(Object comparable, Object comparable2) {
        // Arguments that are not Comparable fail the cast with ClassCastException before any
        // comparison.
        return compareNonNull((Comparable) comparable, (Comparable) comparable2);
    }

    public String toString() {
        return "Ordering.natural()";
    }

    public int compareNonNull(Comparable left, Comparable right) {
        Preconditions4.checkNotNull(left);
        Preconditions4.checkNotNull(right);
        return left.compareTo(right);
    }

    @Override
    public Ordering reverse() {
        return ReverseNaturalOrdering.INSTANCE;
    }
}
