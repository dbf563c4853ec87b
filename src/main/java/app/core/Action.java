/*
 * Declares one operation that takes no arguments and returns an object.
 */
package app.core;

public interface Action {
   Object run();
}
