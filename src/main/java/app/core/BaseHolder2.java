/*
 * Declares an abstract base type that adds no state or behavior.
 */
package app.core;

public abstract class BaseHolder2 {
}
