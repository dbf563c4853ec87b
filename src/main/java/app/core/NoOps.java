/*
 * Holds a static method that does nothing, for places where a call is needed but no work should
 * happen.
 */
package app.core;

public abstract class NoOps {

    public static void noOp() {

    }
}
