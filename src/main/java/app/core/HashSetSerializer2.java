/*
 * Serializes sets as HashSet instances through kotlinx.serialization's collection support in
 * CollectionSerializerBase. The Object-typed overrides cast to HashSet and hand off to typed
 * overloads. builder supplies an empty HashSet, insert adds each element, and toResult returns the
 * builder itself as the resulting Set. The descriptor wraps the element serializer's descriptor in
 * a HashSetDescriptor.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.HashSet;
import java.util.Set;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class HashSetSerializer2 extends CollectionSerializerBase {
    public final SerialDescriptor descriptor;

    /**
     * super() must run first, so the element serializer reaches the superclass before the null
     * check.
     */
    public HashSetSerializer2(KSerializer eSerializer) {
        super(eSerializer);
        Intrinsics.checkNotNullParameter(eSerializer, "eSerializer");
        this.descriptor = new HashSetDescriptor(eSerializer.getDescriptor());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public HashSet builder() {
        return new HashSet();
    }

    public int sizeOf(HashSet set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        return set.size();
    }

    /**
     * Only checks the builder for null; the size hint is not used, and a HashSet grows as elements
     * are added.
     */
    public void checkCapacity(HashSet set, int capacity) {
        Intrinsics.checkNotNullParameter(set, "<this>");
    }

    @Override
    public void insert(Object builder, int index, Object element) {
        insert((HashSet) builder, index, element);
    }

    @Override
    public Object toBuilder(Object obj) {
        return toHashSet((Set) obj);
    }

    @Override
    public Object toResult(Object builder) {
        return toSet((HashSet) builder);
    }

    @Override
    public int collectionSize(Object collection) {
        return sizeOf((HashSet) collection);
    }

    @Override
    public void checkCapacity(Object builder, int size) {
        checkCapacity((HashSet) builder, size);
    }

    public Set toSet(HashSet set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        return set;
    }

    /**
     * The index is ignored, and adding an element equal to one already present leaves the set
     * unchanged, so duplicates in the input collapse.
     */
    public void insert(HashSet set, int index, Object element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.add(element);
    }

    /**
     * A set that is already a HashSet is returned as the same instance, so later inserts change
     * the caller's set; any other Set is copied into a new HashSet.
     */
    public HashSet toHashSet(Set set) {
        HashSet hashSet;
        Intrinsics.checkNotNullParameter(set, "<this>");
        if (set instanceof HashSet) {
            hashSet = (HashSet) set;
        } else {
            hashSet = null;
        }
        if (hashSet == null) {
            return new HashSet(set);
        }
        return hashSet;
    }
}
