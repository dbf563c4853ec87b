package com.moloco.sdk.internal.configs;

import kotlin.jvm.internal.Intrinsics;


public final class OperationalMetricsConfig {
    public final boolean enabled;
    public final String reportingUrl;
    public final int pollingIntervalSeconds;

    /**
     * Constructor for operational metrics configuration.
     *
     * @param enabled Whether operational metrics collection is enabled.
     * @param reportingUrl The URL endpoint for sending operational metrics.
     * @param pollingIntervalSeconds Polling interval in seconds.
     */
    public OperationalMetricsConfig(boolean enabled, String reportingUrl, int pollingIntervalSeconds) {
        // A null URL fails here at construction, which lets hashCode dereference reportingUrl
        // without a null check.
        Intrinsics.checkNotNullParameter(reportingUrl, "reportingUrl");
        this.enabled = enabled;
        this.reportingUrl = reportingUrl;
        this.pollingIntervalSeconds = pollingIntervalSeconds;
    }

    /**
     * Returns the polling interval in seconds.
     *
     * @return Polling interval in seconds.
     */
    public final int getPollingIntervalSeconds() {
        return this.pollingIntervalSeconds;
    }

    /**
     * Whether operational metrics are enabled.
     * @return true if metrics are enabled, false otherwise
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * URL for Operational Metrics requests
     * @return Url for Operational Metrics requests
     */
    public final String getReportingUrl() {
        return this.reportingUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(other instanceof OperationalMetricsConfig)) {
            return false;
        }
        OperationalMetricsConfig otherConfig = (OperationalMetricsConfig) other;
        if (this.enabled != otherConfig.enabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reportingUrl, otherConfig.reportingUrl)) {
            return false;
        }
        return this.pollingIntervalSeconds == otherConfig.pollingIntervalSeconds;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the usual multiplier of 31.
        // Equal configs therefore always hash equally.
        int result = this.enabled ? 1 : 0;
        result = (31 * result) + this.reportingUrl.hashCode();
        result = (31 * result) + Integer.hashCode(this.pollingIntervalSeconds);
        return result;
    }

    @Override
    public String toString() {
        return "OperationalMetricsConfig(enabled=" + this.enabled
                + ", reportingUrl=" + this.reportingUrl
                + ", pollingIntervalSeconds=" + this.pollingIntervalSeconds + ")";
    }
}
