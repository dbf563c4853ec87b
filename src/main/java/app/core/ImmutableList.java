/*
 * Base of a read-only list with static factories that reject null elements and wrap arrays in
 * RegularImmutableList. Any factory given zero elements returns one shared empty instance. Builder
 * collects elements in an inherited array and wraps it when built. SubList is a view that maps
 * indexes through an offset onto the enclosing list and reports the enclosing internal array.
 * Serialization goes through SerializedForm, which stores the elements and rebuilds them with
 * copyOf; every mutator throws UnsupportedOperationException.
 */
package app.core;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess {
    private static final long serialVersionUID = -889275714L;

    /**
     * Deserializing the list directly is refused; streams carry the SerializedForm produced by
     * writeReplace, whose readResolve rebuilds the list.
     */
    private void readObject(ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Use SerializedForm");
    }

    /**
     * Clones the array before the null check and wrapping, so later writes to the caller's array
     * do not reach the list; an empty array yields the shared empty list.
     */
    public static <E> ImmutableList<E> copyOf(Object[] elements) {
        return (ImmutableList) (elements.length == 0 ? of() : construct(elements.clone()));
    }

    public static <E> Builder<E> builder() {
        return new Builder();
    }

    /**
     * The expected size becomes the builder's initial capacity, where the no-argument builder
     * starts at 4.
     */
    public static <E> Builder<E> builderWithExpectedSize(int expectedSize) {
        CollectionChecks.checkNonnegative(expectedSize, "expectedSize");
        return new Builder(expectedSize);
    }

    public static <E> ImmutableList<E> asImmutableList(Object[] elements) {
        return asImmutableList(elements, elements.length);
    }

    /**
     * Wraps the first length slots without any null check of its own, so callers pass arrays that
     * are already checked; length 0 returns the shared empty list even if the array is longer.
     */
    public static <E> ImmutableList<E> asImmutableList(Object[] elements, int length) {
        if (length == 0) {
            return of();
        } else {
            return new RegularImmutableList(elements, length);
        }
    }

    /**
     * An immutable collection's list view is reused as is, unless it is a partial view such as a
     * SubList, whose elements are copied out with toArray. Any other collection is copied to an
     * array and null-checked.
     */
    public static <E> ImmutableList<E> copyOf(Collection<E> collection) {
        if (collection instanceof ImmutableCollection) {
            ImmutableList<E> list = ((ImmutableCollection) collection).asList();
            return (ImmutableList) (list.isPartialView() ? asImmutableList(list.toArray()) : list);
        } else {
            return construct(collection.toArray());
        }
    }

    // Checks the elements for null and wraps the given array without copying it.
    public static <E> ImmutableList<E> construct(Object... elements) {
        return asImmutableList(ArrayChecks.checkElementsNotNull(elements));
    }

    public static <E> ImmutableList<E> of(E e1, E e2, E e3) {
        return construct(e1, e2, e3);
    }

    public static <E> ImmutableList<E> of(E e1, E e2, E e3, E e4, E e5) {
        return construct(e1, e2, e3, e4, e5);
    }

    public static <E> ImmutableList<E> of(E element) {
        return construct(element);
    }

    public static <E> ImmutableList<E> of(E e1, E e2) {
        return construct(e1, e2);
    }

    /**
     * Takes twelve leading elements plus varargs; the limit on others.length keeps 12 +
     * others.length from overflowing an int (2147483635 + 12 = 2147483647).
     */
    public static <E> ImmutableList<E> of(E e1, E e2, E e3, E e4, E e5, E e6, E e7, E e8, E e9, E e10, E e11, E e12, E... others) {
        Preconditions4.checkArgument(others.length <= 2147483635, "the total number of elements must fit in an int");
        Object[] array = new Object[12 + others.length];
        array[0] = e1;
        array[1] = e2;
        array[2] = e3;
        array[3] = e4;
        array[4] = e5;
        array[5] = e6;
        array[6] = e7;
        array[7] = e8;
        array[8] = e9;
        array[9] = e10;
        array[10] = e11;
        array[11] = e12;
        System.arraycopy(others, 0, array, 12, others.length);
        return construct(array);
    }

    /**
     * Copies the elements, rejects nulls before sorting, then wraps the sorted array; Arrays.sort
     * on objects is stable, so equal elements keep their iteration order.
     */
    public static <E> ImmutableList<E> sortedCopyOf(Comparator<? super E> comparator, Iterable<? extends E> elements) {
        Preconditions4.checkNotNull(comparator);
        Object[] array = Iterables.toArray(elements);
        ArrayChecks.checkElementsNotNull(array);
        Arrays.sort(array, (Comparator) comparator);
        return asImmutableList(array);
    }

    /**
     * Builds a view with no range checks, since subList validates the indexes first; fromIndex 2
     * and toIndex 5 give offset 2 and length 3.
     */
    public ImmutableList<E> subListUnchecked(int fromIndex, int toIndex) {
        return new SubList(fromIndex, toIndex - fromIndex);
    }


    /**
     * The factories and subList return this shared instance whenever they have zero elements.
     */
    public static <E> ImmutableList<E> of() {
        return RegularImmutableList.EMPTY;
    }

    /**
     * Accumulates elements in the inherited contents array and size count; each add method returns
     * this for chaining.
     */
    public static final class Builder<E> extends CollectionBuilder<E> {
        public Builder() {
            this(4);
        }

        public Builder(int capacity) {
            super(capacity);
        }

        public Builder<E> add(E element) {
            super.add(element);
            return this;
        }

        public Builder<E> addAll(E... elements) {
            super.addAll(elements);
            return this;
        }

        public Builder<E> addAll(Iterable<? extends E> elements) {
            super.addAll(elements);
            return this;
        }

        public ImmutableList<E> build() {
            // forceCopy is inherited from CollectionBuilder and is set before contents is handed
            // over; the list takes only the first size slots.
            this.forceCopy = true;
            return asImmutableList(this.contents, this.size);
        }
    }

    /**
     * Object that writeReplace puts in the stream in place of a list. readResolve rebuilds the
     * list with copyOf, which clones the array and checks it for nulls.
     */
    public static class SerializedForm implements Serializable {
        private static final long serialVersionUID = 0L;
        public final Object[] elements;

        public SerializedForm(Object[] elements) {
            this.elements = elements;
        }

        public Object readResolve() {
            return copyOf(this.elements);
        }
    }

    /**
     * Steps through the list by index through get, starting at index; the bound is the list size
     * taken at construction.
     */
    public static class ListItr<E> extends IndexedIterator<E> {
        public final ImmutableList<E> list;

        public ListItr(ImmutableList<E> list, int index) {
            super(list.size(), index);
            this.list = list;
        }

        public E get(int index) {
            return this.list.get(index);
        }
    }

    // A view of a range of the enclosing list.
    public class SubList extends ImmutableList<E> {
        /**
         * Index in the enclosing list of this view's first element.
         */
        public final transient int offset;
        /**
         * Number of elements the view covers.
         */
        public final transient int length;

        public SubList(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        /**
         * The index is checked against the view's length, not the enclosing size, so index 3 fails
         * on a 3-element view even when the outer list is longer; it is then shifted by offset.
         */
        public E get(int index) {
            Preconditions4.checkElementIndex(index, this.length);
            return ImmutableList.this.get(index + this.offset);
        }

        public int size() {
            return this.length;
        }

        /**
         * Resolved against the enclosing list rather than wrapping this view again; with offset 2,
         * subList(1, 3) asks the enclosing list for 3 to 5.
         */
        public ImmutableList<E> subList(int fromIndex, int toIndex) {
            Preconditions4.checkPositionIndexes(fromIndex, toIndex, this.length);
            ImmutableList<E> outer = ImmutableList.this;
            int start = this.offset;
            return outer.subList(start + fromIndex, start + toIndex);
        }

        /**
         * Marks the view as partial, so copyOf(Collection) copies its elements rather than keeping
         * the view.
         */
        public boolean isPartialView() {
            return true;
        }

        public Iterator iterator() {
            return super.objectIterator();
        }

        /**
         * Uses the inherited writeReplace, which puts this view's toArray in a SerializedForm.
         */
        public Object writeReplace() {
            return super.writeReplace();
        }

        public int internalArrayEnd() {
            // The end is the enclosing start plus offset plus length; an outer start of 0, offset
            // 2 and length 3 give the end 5.
            return ImmutableList.this.internalArrayStart() + this.offset + this.length;
        }

        public Object[] internalArray() {
            return ImmutableList.this.internalArray();
        }

        public int internalArrayStart() {
            // The enclosing list's start shifted by offset, so the view covers its part of the
            // shared array.
            return ImmutableList.this.internalArrayStart() + this.offset;
        }
    }

    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(int index, Collection<? extends E> newElements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Goes through indexOf, so null always gives false.
     */
    public boolean contains(Object o) {
        return this.indexOf(o) >= 0;
    }

    public boolean equals(Object o) {
        return Lists.equalsImpl(this, o);
    }

    public int hashCode() {
        int hashCode = 1;
        int n = this.size();

        for (int i = 0; i < n; ++i) {
            // Follows the List.hashCode formula: start at 1 and fold 31 * h + element hash for
            // each element, letting int overflow wrap.
            hashCode = 31 * hashCode + this.get(i).hashCode();
            hashCode = ~~hashCode;
        }

        return hashCode;
    }

    public int indexOf(Object o) {
        // A null argument returns -1 without a scan.
        return o == null ? -1 : Lists.indexOfImpl(this, o);
    }

    public Iterator iterator() {
        return this.objectIterator();
    }

    public int lastIndexOf(Object o) {
        return o == null ? -1 : Lists.lastIndexOfImpl(this, o);
    }

    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    public Object writeReplace() {
        // The list is serialized as a SerializedForm holding a toArray copy of its elements.
        return new SerializedForm(this.toArray());
    }

    public ImmutableListIterator<E> listIterator() {
        return this.listIterator(0);
    }

    public ImmutableListIterator<E> listIterator(int index) {
        // index may equal size, the position after the last element; an empty list gets the shared
        // EMPTY_ITERATOR.
        Preconditions4.checkPositionIndex(index, this.size());
        return (ImmutableListIterator) (this.isEmpty() ? EMPTY_ITERATOR : new ListItr(this, index));
    }

    public ObjectIterator<E> objectIterator() {
        return (ObjectIterator) this.listIterator();
    }

    public final ImmutableList<E> asList() {
        return this;
    }

    /**
     * Writes elements into dst from offset and returns the next free slot; 3 elements at offset 2
     * fill slots 2 to 4 and return 5. dst must have room.
     */
    public int copyIntoArray(Object[] dst, int offset) {
        int size = this.size();

        for (int i = 0; i < size; ++i) {
            dst[offset + i] = this.get(i);
        }

        return offset + size;
    }

    /**
     * Returns this for the full range and the shared empty list for an empty range, so a view is
     * built only for a non-empty proper range.
     */
    public ImmutableList<E> subList(int fromIndex, int toIndex) {
        Preconditions4.checkPositionIndexes(fromIndex, toIndex, this.size());
        int length = toIndex - fromIndex;
        if (length == this.size()) {
            return this;
        } else {
            return length == 0 ? of() : this.subListUnchecked(fromIndex, toIndex);
        }
    }

    /**
     * Iterator over the shared empty list, returned by listIterator for any empty list.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ListItr(RegularImmutableList.EMPTY, 0);

}
