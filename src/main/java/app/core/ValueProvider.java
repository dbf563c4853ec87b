package app.core;

/**
 * Supplies one value on demand through its single get method.
 */
public interface ValueProvider {
   Object get();
}
