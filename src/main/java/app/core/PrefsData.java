package app.core;

import java.util.Collection;

/**
 * A named store of text settings that a PrefsSource reads and writes, with the version of its
 * layout.
 */
public abstract class PrefsData {

    /** Whose values the store keeps: the user's (backed up) or this device's. */
    public enum Type {
        UNDEFINED, USER, DEVICE
    }

    private final String name;
    private final Type type;

    public PrefsData(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /** The entry of key; null when the key is not stored. */
    public abstract PrefEntry get(String key);

    public abstract boolean put(String key, String value);

    public abstract boolean remove(String key);

    public abstract Collection<PrefEntry> getAll();

    /** 0 for a store that was never versioned. */
    public abstract int getVersion();

    public abstract boolean setVersion(int version);
}
