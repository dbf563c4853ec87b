package app.core;

/**
 * The automatic download of the hosts lists: whether it is on and every how many days it runs.
 */
public class AutoDownloadSettings {
    private final boolean enabled;
    private final int periodDays;

    public AutoDownloadSettings(boolean enabled, int periodDays) {
        this.enabled = enabled;
        this.periodDays = periodDays;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPeriodDays() {
        return periodDays;
    }
}
