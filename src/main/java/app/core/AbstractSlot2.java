/*
 * Empty abstract base type, with nothing for subclasses to override.
 */
package app.core;

abstract public class AbstractSlot2 {
}
