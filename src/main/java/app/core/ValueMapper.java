/*
 * Declares a single-method mapping from any input to a Delayed result.
 */
package app.core;

public interface ValueMapper {
    Delayed apply(Object input);
}
