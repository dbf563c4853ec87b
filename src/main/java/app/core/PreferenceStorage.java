package app.core;

/**
 * A PrefsData whose writes can be held back: while disabled they are collected and written
 * together once it is enabled again (used while settings are migrated).
 */
public abstract class PreferenceStorage extends PrefsData {

    private volatile boolean enabled = true;

    public PreferenceStorage(String name, Type type) {
        super(name, type);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean wasEnabled = this.enabled;
        this.enabled = enabled;
        if (enabled && !wasEnabled) {
            flush();
        }
    }

    /** Writes what was collected while disabled. */
    protected abstract void flush();
}
