/*
 * Provides a static method that does nothing and returns at once.
 */
package app.core;

public abstract class Noop {
    public static void noop() {
    }
}
