/*
 * Empty abstract class; extending it adds a type and no behaviour.
 */
package app.core;

public abstract class BaseHandler {
}
