/*
 * Declares an empty abstract subclass of IterableSizes that adds no members.
 */
package app.core;

public abstract class BaseDispatcher extends IterableSizes {
}
