/*
 * Abstract class with no members; it can be extended but never instantiated directly.
 */
package app.core;

public abstract class EventMarker {
}
