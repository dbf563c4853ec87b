package app.core;

/**
 * No state or behaviour; subclasses add everything themselves.
 */
public abstract class HollowBase {
}
