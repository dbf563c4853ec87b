/*
 * Serializes object arrays through kotlinx.serialization, using an ArrayList as the mutable
 * builder. The overriding hooks cast their Object arguments and delegate to typed helpers.
 * collectionSize and collectionIterator read straight from the Object[]. empty, checkCapacity and
 * insert build up an ArrayList, and toResult turns it into an array typed by kClass. toBuilder
 * copies an existing array into a new growable list.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArrayListSerializer extends ListLikeSerializer {

    /**
     * Element class passed to ArrayConverter.toArray, so the result array gets this component type
     * rather than plain Object.
     */
    public final KClass kClass;

    public final SerialDescriptor descriptor;

    public ArrayListSerializer(KClass kClass, KSerializer kSerializer) {
        Intrinsics.checkNotNullParameter(kClass, "kClass");
        Intrinsics.checkNotNullParameter(kSerializer, "eSerializer");
        super(kSerializer, null);
        this.kClass = kClass;
        // Built once from the element serializer's descriptor and returned unchanged by every
        // getDescriptor call.
        this.descriptor = new ArrayDescriptor(kSerializer.getDescriptor());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public ArrayList empty() {
        // Fresh builder with default capacity; checkCapacity can pre-size it before elements are
        // inserted.
        return new ArrayList();
    }

    public Iterator iterator(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return ArrayIterators.arrayIterator(array);
    }

    /**
     * Overload for arrays; collectionSize selects it through its Object[] cast, and builderSize
     * selects the ArrayList overload through its cast.
     */
    public int size(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return array.length;
    }

    @Override
    public Object toBuilder(Object array) {
        return toArrayList((Object[]) array);
    }

    public int size(ArrayList<Object> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        return arrayList.size();
    }

    @Override
    public Object toResult(Object builder) {
        return toArray((ArrayList) builder);
    }

    @Override
    public void checkCapacity(Object builder, int size) {
        ensureCapacity((ArrayList) builder, size);
    }

    @Override
    public void insert(Object builder, int index, Object element) {
        insertAt((ArrayList) builder, index, element);
    }

    @Override
    public int collectionSize(Object array) {
        return size((Object[]) array);
    }

    @Override
    public Iterator collectionIterator(Object array) {
        return iterator((Object[]) array);
    }

    @Override
    public int builderSize(Object builder) {
        return size((ArrayList) builder);
    }

    /**
     * A capacity at or below the list's current capacity leaves it unchanged.
     */
    public void ensureCapacity(ArrayList<Object> arrayList, int capacity) {
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        arrayList.ensureCapacity(capacity);
    }

    public Object[] toArray(ArrayList<Object> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        return ArrayConverter.toArray(list, this.kClass);
    }

    /**
     * add(index, element) shifts later elements right; an index outside 0..size makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public void insertAt(ArrayList<Object> arrayList, int index, Object element) {
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        arrayList.add(index, element);
    }

    public ArrayList<Object> toArrayList(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // asList gives a fixed-size view backed by the array, so it is copied into a new ArrayList
        // to allow insertAt to grow it.
        return new ArrayList<>((Collection) ArraysKt.asList(array));
    }
}
