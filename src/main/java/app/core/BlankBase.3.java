package app.core;

/**
 * Abstract base with no members. Subclasses inherit nothing from it.
 */
public abstract class BlankBase {
}
