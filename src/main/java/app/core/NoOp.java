/*
 * Provides a static method that does nothing and returns immediately.
 */
package app.core;

public abstract class NoOp {
    public static void noop() {
    }
}
