package app.core;

/**
 * Declares no members. Subclasses supply all state and behavior.
 */
public abstract class AbstractHolder {}
