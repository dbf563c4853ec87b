package app.core;

/**
 * Abstract with no members, so it contributes nothing beyond its type.
 */
public abstract class EmptyBase { }
