/*
 * Builds immutable hash sets that keep unique elements in first-seen order beside an
 * open-addressed, linearly probed table whose length is a power of two and which is kept at most
 * 70% full. construct deduplicates an array in place and returns a singleton, a rebuild with a
 * smaller table, or a RegularSet. Builder can instead fill a table as elements arrive and hand it
 * straight to the result. Serialization writes only the element array and rebuilds the set through
 * fromArray.
 */
package app.core;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

public abstract class ImmutableSet extends ImmutableCollection implements Set {
    /**
     * Sets of CUTOFF or more elements skip the growth loop in chooseTableSize and get the largest
     * table, 1 << 30.
     */
    static final int CUTOFF = 751619276;

    private static final long serialVersionUID = 912559L;
    /**
     * Filled lazily by asList, which returns it on every later call.
     */
    public transient ImmutableList asListCache;

    public static class Builder extends CollectionBuilder {
        /**
         * When this is null the builder only appends elements, and build then does all the
         * deduplication.
         */
        public Object[] hashTable;
        /**
         * Sum of the hash codes of the elements placed in hashTable; it is passed to RegularSet as
         * the set's hash code.
         */
        public int hashSum;

        @Override
        public Builder add(Object element) {
            Preconditions4.checkNotNull(element);
            // The check uses the count before this element is added. While that count fits the
            // table's load limit, the element is probed in; otherwise the table is dropped for
            // good.
            if (hashTable != null && chooseTableSize(size) <= hashTable.length) {
                addHashed(element);
                return this;
            } else {
                hashTable = null;
                super.addElement(element);
                return this;
            }
        }

        public Builder() {
            super(4);
        }

        // Inserts the element into the hash table unless an equal element is already there.
        public final void addHashed(Object element) {
            Objects.requireNonNull(hashTable);
            // chooseTableSize returns powers of two, so the mask wraps the probe index; for
            // example, length 8 gives mask 7, and index 8 becomes 0.
            int mask = hashTable.length - 1;
            int hash = element.hashCode();
            for (int index = Hashing.smear(hash); ; index++) {
                index &= mask;
                Object value = hashTable[index];
                if (value == null) {
                    // ok, not a dupe; put the object!
                    hashTable[index] = element;
                    // Only newly placed elements add to hashSum, so duplicates leave the hash code
                    // unchanged.
                    hashSum += hash;
                    super.addElement(element);
                    return;
                }
                if (value.equals(element)) {
                    return; // dupe
                }
            }
        }

        public Builder addAll(Object... elements) {
            // With a table, each element goes through add, so it is null-checked and deduplicated
            // one at a time.
            if (hashTable != null) {
                for (Object e : elements) {
                    add(e);
                }
            } else {
                super.addArray(elements);
            }
            return this;
        }

        public Builder addAll(Iterable elements) {
            Preconditions4.checkNotNull(elements);
            if (hashTable != null) {
                for (Object e : elements) {
                    add(e);
                }
            } else {
                super.addIterable(elements);
            }
            return this;
        }

        public ImmutableSet build() {
            final ImmutableSet result;
            switch (size) {
                case 0:
                    return of();
                case 1:
                    Objects.requireNonNull(contents[0]);
                    return of(contents[0]);
                default:
                    // The table is reused only if it was sized for exactly the current count.
                    // Otherwise construct deduplicates the contents array in place, and size is
                    // reset to the unique count.
                    if (hashTable != null && chooseTableSize(size) == hashTable.length) {
                        Object[] contentsToUse;
                        // Copies the array only when fewer than about three quarters of its slots
                        // are used.
                        if (shouldTrim(size, contents.length)) {
                            contentsToUse = Arrays.copyOf(contents, size);
                        } else {
                            contentsToUse = contents;
                        }
                        result = new RegularSet(contentsToUse, hashSum, hashTable, hashTable.length - 1, size);
                    } else {
                        result = constructFrom(size, contents);
                        // duplicates may have been dropped
                        size = result.size();
                    }

                    forceCopy = true;
                    // The hash table now belongs to the result
                    hashTable = null;
                    return result;
            }
        }
    }

    public static boolean shouldTrim(int i, int j) {
        return isUnderLoad(i, j);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ImmutableSet of() {
        return RegularSet.EMPTY;
    }

    public static ImmutableSet of(Object a) {
        return new SingletonSet(a);
    }

    public static ImmutableSet of(Object a, Object b) {
        return construct(2, a, b);
    }

    public static ImmutableSet of(Object a, Object b, Object c) {
        return construct(3, a, b, c);
    }

    public static ImmutableSet constructFrom(int n, Object[] arr) {
        return construct(n, arr);
    }

    public static ImmutableSet of(Object e1, Object e2, Object e3, Object e4, Object e5) {
        return construct(5, e1, e2, e3, e4, e5);
    }

    public static ImmutableSet fromArray(Object[] elements) {
        switch (elements.length) {
            case 0:
                return of();
            case 1:
                return of(elements[0]);
            default:
                // continue below to handle the general case
        }
        // The clone keeps the caller's array intact, because construct overwrites and nulls its
        // argument in place.
        return construct(elements.length, (Object[]) elements.clone());
    }

    /**
     * Reads only the first n entries. On return, the first uniques slots of the array hold the
     * distinct elements in first-seen order, and the remaining slots are null.
     */
    public static ImmutableSet construct(int n, Object... elements) {
        switch (n) {
            case 0:
                return of();
            case 1:
                Objects.requireNonNull(elements[0]);
                return of(elements[0]);
            default:
                // continue below to handle the general case
        }
        // For example, n = 10 gives a table of 16. If only 2 of the 10 elements are distinct,
        // chooseTableSize(2) = 4 is below 16 / 2, so construct recurses with the smaller table.
        int tableSize = chooseTableSize(n);
        Object[] table = new Object[tableSize];
        int mask = tableSize - 1;
        int hashCode = 0;
        int uniques = 0;
        for (int i = 0; i < n; i++) {
            Object element = ArrayChecks.checkElement(elements[i], i);
            int hash = element.hashCode();
            // Linear probing starts at the smeared hash and steps one slot at a time until it
            // finds an empty slot or an equal element.
            for (int j = Hashing.smear(hash); ; j++) {
                j &= mask;
                Object value = table[j];
                if (value == null) {
                    // Came to an empty slot. Put the element here.
                    elements[uniques++] = element;
                    table[j] = element;
                    hashCode += hash;
                    break;
                } else if (value.equals(element)) {
                    break;
                }
            }
        }
        Arrays.fill(elements, uniques, n, null); // for GC

        if (uniques == 1) {
            // There is only one element or elements are all duplicates
            Object element = elements[0];
            Objects.requireNonNull(element);
            return new SingletonSet(element);
        } else if (chooseTableSize(uniques) < tableSize / 2) {
            // Resize the table when the actual set size is drastically smaller than expected.
            return construct(uniques, elements);
        }

        Object[] uniqueElements;
        // Compares against elements.length, not n. For example, an array of length 8 holding 5
        // uniques gives 5 < 4 + 2, so it is trimmed to 5 slots.
        if (isUnderLoad(uniques, elements.length)) {
            uniqueElements = Arrays.copyOf(elements, uniques);
        } else {
            uniqueElements = elements;
        }

        return new RegularSet(uniqueElements, hashCode, table, mask, uniques);
    }

    public static int chooseTableSize(int setSize) {
        int expected = Math.max(setSize, 2);
        if (expected < CUTOFF) {
            // Starts at the smallest power of two not below expected and doubles until 70% of it
            // covers expected. For example, 10 gives 16 because 11.2 >= 10, and sizes 0 or 1 give
            // 4.
            int tableSize = Integer.highestOneBit(expected - 1) << 1;
            while (tableSize * 0.7 < expected) {
                tableSize <<= 1;
            }
            return tableSize;
        }
        // From CUTOFF upward, sizes below 1 << 30 all share the maximum table; larger sizes fail
        // with "collection too large".
        Preconditions4.checkArgument(expected < (1 << 30), "collection too large");
        return 1 << 30;
    }

    public static boolean isUnderLoad(int i, int j) {
        // True when i is below three quarters of j, computed with shifts; for example, j = 8 gives
        // 4 + 2 = 6.
        return i < (j >> 1) + (j >> 2);
    }

    public static ImmutableSet copyOf(Collection elements) {
        // An existing immutable set is returned as is, except sorted sets and partial views, which
        // are rebuilt.
        if ((elements instanceof ImmutableSet)
                && !(elements instanceof SortedSet)
                && !((ImmutableSet) elements).isPartialView()) {
            return (ImmutableSet) elements;
        }
        // Collection.toArray yields a new array, so construct can rewrite it without touching the
        // source collection.
        Object[] array = elements.toArray();
        return construct(array.length, array);
    }

    @Override
    public abstract ObjectIterator iterator();

    @Override
    public int hashCode() {
        return AbstractSetView.setHashCode(this);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Differing hash codes prove two sets unequal, but this shortcut applies only when both
        // sides report fast hash codes. isHashCodeFast returns false here, so a subclass has to
        // override it to enable the shortcut.
        if (object instanceof ImmutableSet && isHashCodeFast()
                && ((ImmutableSet) object).isHashCodeFast() && hashCode() != object.hashCode()) {
            return false;
        }
        return AbstractSetView.setEquals(this, object);
    }

    public boolean isHashCodeFast() {
        return false;
    }

    @Override
    public ImmutableList asList() {
        ImmutableList result = asListCache;
        return (result == null) ? (asListCache = createAsList()) : result;
    }

    public ImmutableList createAsList() {
        return ImmutableList.asImmutableList(toArray());
    }

    private void readObject(ObjectInputStream stream) throws InvalidObjectException {
        // Direct deserialization is refused, so sets are read back only through
        // SerializedForm.readResolve.
        throw new InvalidObjectException("Use SerializedForm");
    }

    @Override
    public Object writeReplace() {
        // Only the elements are written; the table and hash sum are rebuilt when the set is read
        // back.
        return new SerializedForm(toArray());
    }

    public static class SerializedForm implements Serializable {
        private static final long serialVersionUID = 0;
        public final Object[] elements;

        public SerializedForm(Object[] elements) {
            this.elements = elements;
        }

        public Object readResolve() {
            // fromArray clones and deduplicates the array, so a stream with repeated elements
            // still yields a proper set.
            return ImmutableSet.fromArray(elements);
        }
    }
}
