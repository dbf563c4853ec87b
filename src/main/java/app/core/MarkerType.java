/*
 * Abstract class with no members, serving only as a type.
 */
package app.core;

public abstract class MarkerType { }
