/*
 * Declares nothing, so a subclass inherits only the type itself.
 */
package app.core;

abstract public class AbstractFrame {
}
