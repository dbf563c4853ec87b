/*
 * Operations that build a new LinkedHashSet instead of changing their input. Every result keeps
 * the source set's iteration order, with any added elements placed after it.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetUtils extends ImmutableSets {
    public static Set plusAll(Set set, Iterable iterable) {
        int i;
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        // When the iterable's size is known, the capacity estimate is the sum of both sizes; for
        // example, 5 plus 3 gives 8. Otherwise it falls back to twice the set's size.
        Number sizeOrNull = CollectionsKt.collectionSizeOrNull(iterable);
        if (sizeOrNull != null) {
            i = set.size() + sizeOrNull.intValue();
        } else {
            i = set.size() * 2;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(i));
        linkedHashSet.addAll(set);
        // Added elements follow the originals in order, and duplicates are dropped by the set.
        CollectionOps.addAll(linkedHashSet, iterable);
        return linkedHashSet;
    }

    public static Set plusElement(Set set, Object obj) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(obj);
        return linkedHashSet;
    }

    public static Set minusAll(Set set, Iterable iterable) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        Collection convertToSetForSetOperationWith = CollectionOps.convertToSetForSetOperationWith(iterable);
        // Removing nothing still returns a new copy of the set, not the input itself.
        if (convertToSetForSetOperationWith.isEmpty()) {
            return CollectionsKt.toSet((Iterable) set);
        }
        if (convertToSetForSetOperationWith instanceof Set) {
            // With a set on the removal side, the code filters by membership, keeping the elements
            // that are absent from it, in their original order.
            Iterable iterable2 = (Iterable) set;
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            for (Object obj : iterable2) {
                if (!convertToSetForSetOperationWith.contains(obj)) {
                    linkedHashSet.add(obj);
                }
            }
            return linkedHashSet;
        }
        // For any other collection type, the code copies the set and calls removeAll instead.
        LinkedHashSet linkedHashSet2 = new LinkedHashSet(set);
        linkedHashSet2.removeAll(convertToSetForSetOperationWith);
        return linkedHashSet2;
    }

    // removes only the first element equal to obj
    public static Set minusElement(Set set, Object obj) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // Intrinsics.areEqual lets a null obj match a null element.
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(set.size()));
        boolean removed = false;
        for (Object next : set) {
            boolean keep = true;
            if (!removed && Intrinsics.areEqual(next, obj)) {
                removed = true;
                keep = false;
            }
            if (keep) {
                linkedHashSet.add(next);
            }
        }
        return linkedHashSet;
    }
}
