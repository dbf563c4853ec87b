package app.core;

/**
 * Declares no members; used only as a shared base type.
 */
public abstract class BaseMarker {
}
