/*
 * Empty abstract class; subclasses inherit no state or behaviour from it.
 */
package app.core;

public abstract class BaseParser {
}
