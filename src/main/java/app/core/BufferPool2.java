/*
 * Exposes one shared ValueResource, built from fixed sizes, through a static getter.
 */
package app.core;

public abstract class BufferPool2 {
    public static final ValueResource DEFAULT_POOL = new ValueResourceImpl(2048, 0x1002);

    public static final ValueResource getDefaultPool() {
        return DEFAULT_POOL;
    }
}
