package app.core;

/**
 * Abstract base with no members, so it adds nothing to subclasses.
 */
public abstract class BlankBase {
}
