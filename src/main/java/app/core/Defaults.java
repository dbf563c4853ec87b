/*
 * Holds one static accessor, defaultValue, which always returns null.
 */
package app.core;

public abstract class Defaults {
    public static final DefaultValue defaultValue() {
        return null;
    }
}
