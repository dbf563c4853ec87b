package app.core;

/**
 * Abstract class without members; it exists only as a supertype.
 */
public abstract class AbstractNode {
}
