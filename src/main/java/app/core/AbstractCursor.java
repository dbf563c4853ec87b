/*
 * Empty abstract base type; subclasses gain only the type, no behavior.
 */
package app.core;

abstract public class AbstractCursor {}
