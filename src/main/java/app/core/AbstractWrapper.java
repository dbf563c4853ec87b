/*
 * Abstract subtype of BaseWrapper that adds no members of its own.
 */
package app.core;

public abstract class AbstractWrapper extends BaseWrapper {
}
