/*
 * Holds a single static method that takes nothing, does nothing and returns nothing.
 */
package app.core;

public abstract class NoOpHelper {
    public static void noOp() {
    }
}
