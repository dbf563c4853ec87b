/*
 * Empty abstract base type that declares no state or behavior.
 */
package app.core;

public abstract class BaseMarker3 {}
