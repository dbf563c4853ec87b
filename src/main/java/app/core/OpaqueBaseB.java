/*
 * Empty abstract class with no members; subclasses gain only the shared type from it.
 */
package app.core;

public abstract class OpaqueBaseB {
}
