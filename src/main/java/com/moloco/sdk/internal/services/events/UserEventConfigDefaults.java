/*
 * Holds the shared fallback UserEventConfig: reporting and tracking off, both URLs empty.
 */
package com.moloco.sdk.internal.services.events;

public abstract class UserEventConfigDefaults {
    public static final UserEventConfig DEFAULT = new UserEventConfig(false, false, "", "");

    public static final UserEventConfig getDefault() {
        return DEFAULT;
    }
}
