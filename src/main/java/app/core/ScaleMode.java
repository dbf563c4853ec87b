package app.core;

/**
 * Two scaling choices, FILL and FIT, with no attached behavior.
 */
public enum ScaleMode {
    FILL,
    FIT
}
