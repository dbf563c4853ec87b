package app.core;

/**
 * Declares no fields or methods; only subclasses can be instantiated.
 */
public abstract class AbstractBase {
}
