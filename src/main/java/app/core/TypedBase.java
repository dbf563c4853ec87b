/*
 * An abstract subclass of Base that adds no members.
 */
package app.core;

public abstract class TypedBase extends Base {
}
