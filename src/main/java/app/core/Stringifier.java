package app.core;

/**
 * Turns an item into the text a joined list shows for it.
 */
public interface Stringifier {
    String toString(Object item);
}
