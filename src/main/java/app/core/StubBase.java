/*
 * Abstract base type that defines no state or behaviour.
 */
package app.core;

public abstract class StubBase { }
