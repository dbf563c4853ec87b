package app.core;

/**
 * Abstract base with no members and no behaviour of its own.
 */
public abstract class EmptyBase {
}
