/*
 * Implements a map entry whose key is fixed at construction and whose value can be replaced
 * through setValue or assignValue. equals accepts any Map.Entry with an equal key and value,
 * hashCode treats null parts as 0, and toString prints key=value.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class MutableEntry implements Map.Entry, EntryHolder {
    public final Object key;
    public Object value;

    @Override
    public final boolean equals(Object other) {
        // Intrinsics.areEqual treats two nulls as equal, so entries with null keys or values still
        // compare by content.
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
        // A null key or value hashes as 0. For example, key hash 3 and
        // value hash 4 give 3 + 527 + 4 = 534.
        Object entryKey = getKey();
        int hashCode = entryKey != null ? entryKey.hashCode() : 0;
        Object entryValue = getValue();
        return hashCode + 527 + (entryValue != null ? entryValue.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object newValue) {
        // The old value must be read before assignValue overwrites it, or setValue would return
        // the new value.
        Object previousValue = getValue();
        assignValue(newValue);
        // Returns the value that was replaced.
        return previousValue;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
