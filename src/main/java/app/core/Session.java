/*
 * Declares an empty abstract base type with no members at all.
 */
package app.core;

public abstract class Session {
}
