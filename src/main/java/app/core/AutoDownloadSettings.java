/*
 * Holds two fixed values set once by the constructor: whether the automatic hosts-list download is
 * on, and its period in days. It also carries a mutable set of connection fields, read and written
 * through plain getters and setters. Those fields are not synchronized.
 */
package app.core;

/**
 * The automatic download of the hosts lists: whether it is on and every how many days it runs.
 */
public class AutoDownloadSettings {
    private final boolean enabled;
    /**
     * Stored as given, with no range check, so zero or a negative period reaches callers
     * unchanged.
     */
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

    // The connection settings of one download, as its connection dialog shows and saves them.
    private boolean limitEnabled, dnsEnabled, dnsOverride, dnsSecure, autoRetry, autoResume;
    /**
     * The constructor leaves these and the flags above at false and 0 until the setters are
     * called.
     */
    private int maxSpeed, maxConnections;

    public boolean isLimitEnabled() { return limitEnabled; }
    public void setLimitEnabled(boolean limitEnabled) { this.limitEnabled = limitEnabled; }
    public int getMaxSpeed() { return maxSpeed; }
    /**
     * Stores any int unchecked; the limit flag is kept separately, so a speed value can exist
     * while limiting is off.
     */
    public void setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; }
    public int getMaxConnections() { return maxConnections; }
    public void setMaxConnections(int maxConnections) { this.maxConnections = maxConnections; }
    public boolean isDnsEnabled() { return dnsEnabled; }
    public void setDnsEnabled(boolean dnsEnabled) { this.dnsEnabled = dnsEnabled; }
    public boolean isDnsOverride() { return dnsOverride; }
    public void setDnsOverride(boolean dnsOverride) { this.dnsOverride = dnsOverride; }
    public boolean isDnsSecure() { return dnsSecure; }
    public void setDnsSecure(boolean dnsSecure) { this.dnsSecure = dnsSecure; }
    public boolean isAutoRetry() { return autoRetry; }
    public void setAutoRetry(boolean autoRetry) { this.autoRetry = autoRetry; }
    public boolean isAutoResume() { return autoResume; }
    public void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }
}
