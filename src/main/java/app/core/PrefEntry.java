/*
 * A key and text value pair usable wherever a Map.Entry of strings is expected; the key is fixed
 * at construction, and only the value can change.
 */
package app.core;

import java.util.Map;

/**
 * One stored setting: its key and its value as text.
 */
public class PrefEntry implements Map.Entry<String, String> {

    private final String key;
    private String value;

    public PrefEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String setValue(String value) {
        // Returns the value it replaced, as Map.Entry requires; only this object changes, since it
        // holds no reference to any store.
        String old = this.value;
        this.value = value;
        return old;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
