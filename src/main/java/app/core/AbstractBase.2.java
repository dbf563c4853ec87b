package app.core;

/**
 * Declares no members and no abstract methods to implement.
 */
public abstract class AbstractBase {
}
