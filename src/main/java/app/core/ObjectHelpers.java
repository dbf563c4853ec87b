/*
 * Two trivial helpers: one returns null, the other returns its argument unchanged.
 */
package app.core;

public abstract class ObjectHelpers {

    public static Object nullValue() {
        return null;
    }

    public static Object identity(Object obj) {
        return obj;
    }
}
