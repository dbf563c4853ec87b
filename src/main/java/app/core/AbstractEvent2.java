/*
 * Empty abstract base type that declares no state and no methods.
 */
package app.core;

abstract public class AbstractEvent2 {
}
