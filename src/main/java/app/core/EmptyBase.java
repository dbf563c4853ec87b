package app.core;

/**
 * Has no members; subclasses gain only the type from it.
 */
public abstract class EmptyBase {
}
