/*
 * Exposes one shared settable, created once when the class loads.
 */
package app.core;

public abstract class SerializerCache {

    public static final NamedSettable cache = SettableFactory.create("i.c07");

    public static final NamedSettable getCache() {
        return cache;
    }
}
