/*
 * Empty abstract base type with no fields or methods to inherit.
 */
package app.core;

abstract public class AbstractBuilder {
}
