/*
 * Holds a single static method that does nothing when called.
 */
package app.core;

public abstract class EmptyHelper {
    public static void noop() {
        // no-op
    }
}
