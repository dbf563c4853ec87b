/*
 * Wraps a PrefsData with a layout version that is checked once, from the constructor, before any
 * read or write through this object. Subclasses override onCreate, onUpgrade or onDowngrade to
 * reshape the stored values, and the stored version is then set to the expected one. Reads and
 * writes go straight to the PrefsData, with values turned into text, and migrate copies values
 * from elsewhere into it.
 */
package app.core;

import java.util.Collection;

/**
 * Settings read and written through a PrefsData. The layout has a version: a store that was never
 * versioned gets onCreate, an older one onUpgrade, both before the first use.
 */
public abstract class PrefsSource {

    private final PrefsData prefs;
    private final int version;
    private boolean versionChecked;

    public PrefsSource(PrefsData prefs, int version) {
        this.prefs = prefs;
        this.version = version;
        // This runs inside the constructor, so overridden hooks run before the subclass's own
        // fields are initialised.
        checkVersion();
    }

    private synchronized void checkVersion() {
        if (versionChecked) {
            return;
        }
        versionChecked = true;
        int stored = prefs.getVersion();
        // When the versions are equal, nothing runs and the version is not rewritten.
        if (stored == version) {
            return;
        }
        // Example with version 3: stored 0 calls onCreate(3), stored 2 calls onUpgrade(2, 3), and
        // stored 5 calls onDowngrade(5, 3).
        if (stored == 0) {
            onCreate(version);
        } else if (stored < version) {
            onUpgrade(stored, version);
        } else {
            onDowngrade(stored, version);
        }
        // Written after whichever hook ran; the boolean from setVersion is not looked at.
        prefs.setVersion(version);
    }

    /** The store was never versioned. */
    public void onCreate(int initialVersion) {
    }

    public void onUpgrade(int oldVersion, int newVersion) {
    }

    public void onDowngrade(int oldVersion, int newVersion) {
    }

    public PrefsData getPrefs() {
        return prefs;
    }

    public PrefsData getStore() {
        return prefs;
    }

    public PrefsData getDatabase() {
        return prefs;
    }

    public int getVersion() {
        return version;
    }

    public Object getEntry(String key) {
        return prefs.get(key);
    }

    public Collection<PrefEntry> getEntries() {
        return prefs.getAll();
    }

    public boolean putString(String key, String value) {
        return prefs.put(key, value);
    }

    public boolean put(String key, Object value) {
        // Null stays null; any other object is stored as String.valueOf, so 42 becomes "42".
        return prefs.put(key, value == null ? null : String.valueOf(value));
    }

    public boolean remove(String key) {
        return prefs.remove(key);
    }

    /** Writes each migration that has something to move. */
    public void migrate(Migration... migrations) {
        if (migrations == null) {
            return;
        }
        for (Migration migration : migrations) {
            if (migration == null || !migration.shouldMigrate()) {
                continue;
            }
            // The result of the write is handed back to the migration, so it can tell a failed
            // write from a successful one.
            boolean migrated = prefs.put(migration.getKey(), migration.getValue());
            migration.onPostMigrate(migrated);
        }
    }
}
