package app.core;

/**
 * The state of the loaded settings; a disabled state counts as not loaded.
 */
public class SettingsState {
    private volatile boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
