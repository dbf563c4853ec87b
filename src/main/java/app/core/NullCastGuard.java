package app.core;

public abstract class NullCastGuard {

    /**
     * Only null passes; any non-null value throws ClassCastException.
     */
    public static void ensureNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

}
