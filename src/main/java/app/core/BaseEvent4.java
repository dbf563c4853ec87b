/*
 * Empty abstract class with no members; subclasses gain only the type.
 */
package app.core;

public abstract class BaseEvent4 {
}
