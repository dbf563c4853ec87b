package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

/**
 * An entry whose key is fixed at construction and whose value can be replaced.
 */
public final class MutableEntry implements Map.Entry, EntryHolder {
    public final Object key;
    public Object value;

    @Override
    public final boolean equals(Object other) {
        return (other instanceof Map.Entry)
                && Intrinsics.areEqual(((Map.Entry) other).getKey(), getKey())
                && Intrinsics.areEqual(((Map.Entry) other).getValue(), getValue());
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    public MutableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    public final void assignValue(Object newValue) {
        this.value = newValue;
    }

    @Override
    public final int hashCode() {
        // Key and value both go through checkNotNull before hashing. For example, key hash 3 and
        // value hash 4 give 3 + 527 + 4 = 534.
        Object entryKey = getKey();
        Intrinsics.checkNotNull(entryKey);
        int hashCode = entryKey.hashCode();
        Object entryValue = getValue();
        Intrinsics.checkNotNull(entryValue);
        return hashCode + 527 + entryValue.hashCode();
    }

    @Override
    public final Object setValue(Object newValue) {
        assignValue(newValue);
        // Returns the value just assigned.
        return getValue();
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
