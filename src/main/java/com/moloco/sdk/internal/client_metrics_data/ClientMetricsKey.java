package com.moloco.sdk.internal.client_metrics_data;

/**
 * ClientMetricsKey is an enum class that defines valid keys for client metrics metadata.
 * Each key is mapped to a string value that is used to identify the key.
 *
 * @param value The string value of the key.
 */
public enum ClientMetricsKey {
    Reason("reason"),
    AdType("ad_type"),
    Result("result"),
    Country("country"),
    RetryAttempt("attempt");

    /**
     * The string sent as the metadata key. It can differ from the constant name, e.g. RetryAttempt
     * is "attempt".
     */
    public final String value;

    ClientMetricsKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
