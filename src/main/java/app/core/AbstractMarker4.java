/*
 * Empty abstract base type; it adds no fields, constructors or methods.
 */
package app.core;

abstract public class AbstractMarker4 {
}
