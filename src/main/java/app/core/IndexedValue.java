/*
 * Immutable pair of an int position and a value, with equality, hash and text form based on both.
 * component1 and component2 return the same two fields as the getters and so allow destructuring.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedValue<T> {
    public final int index;
    public final T value;

    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }

    public final int component1() {
        return index;
    }

    public final T component2() {
        return value;
    }

    public final int getIndex() {
        return index;
    }

    public final T getValue() {
        return value;
    }

    /**
     * Equal when the indexes match and the values are equal under Intrinsics.areEqual, which
     * counts two nulls as equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof IndexedValue)) {
            return false;
        } else {
            IndexedValue other = (IndexedValue) o;
            if (index != other.index) {
                return false;
            }
            if (!Intrinsics.areEqual(value, other.value)) {
                return false;
            }

            return true;
        }
    }

    public int hashCode() {
        // Combines the index hash with the value hash, using 0 for a null value; index 2 with a
        // null value gives 2 * 31 = 62.
        int result = Integer.hashCode(index);
        result = result * 31 + (value == null ? 0 : value.hashCode());
        return result;
    }

    public String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ")";
    }
}
