/*
 * Fallback metrics config: disabled, empty reporting URL, 600-second polling interval, kept as one
 * shared instance.
 */
package com.moloco.sdk.internal.configs;

public abstract class OperationalMetricsDefaults {
    public static final OperationalMetricsConfig DEFAULT = new OperationalMetricsConfig(
            false,
            "",
            600
    );

    public static final OperationalMetricsConfig getDefault() {
        return DEFAULT;
    }
}
