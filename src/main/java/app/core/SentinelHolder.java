/*
 * Holds one unique marker object, equal only to itself because Object uses identity equality.
 */
package app.core;

public abstract class SentinelHolder {
    public static final Object SENTINEL = new Object();

    public static final Object getSentinel() {
        return SENTINEL;
    }
}
