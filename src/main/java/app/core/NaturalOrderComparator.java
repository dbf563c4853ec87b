/*
 * Orders objects by casting both to Comparable and delegating to compareTo, through a shared
 * singleton; reversed returns Kotlin's reverse-order comparator rather than wrapping this one.
 */
package app.core;

import kotlin.comparisons.ReverseOrderComparator;
import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

// Natural order Comparator for values implementing java.lang.Comparable,
// which compares values using their Comparable.compareTo implementation.
public final class NaturalOrderComparator implements Comparator {

    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    @Override
    public int compare(Object o1, Object o2) {
        // Non-Comparable arguments throw ClassCastException here; null arguments pass the cast and
        // are rejected by the not-null checks in compareValues.
        Comparable a = (Comparable) o1;
        Comparable b = (Comparable) o2;
        return compareValues(a, b);
    }

    @Override
    public final Comparator reversed() {
        return ReverseOrderComparator.INSTANCE;
    }

    public int compareValues(final Comparable a,final Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }


}
