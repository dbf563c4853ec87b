package app.core;

/**
 * Declares no members; subclasses gain only Object's behaviour from it.
 */
public abstract class EmptyBase {
}
