package app.core;

/**
 * Abstract type with no members; it cannot be constructed on its own.
 */
public abstract class AbstractTag {
}
