/*
 * Abstract subclass of BaseDispatcher that adds no members of its own.
 */
package app.core;

public abstract class AbstractRangeHolder extends BaseDispatcher {
}
