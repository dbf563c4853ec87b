package app.core;

/**
 * Abstract base without members. It adds no state or behaviour.
 */
public abstract class AbstractMarker {
}
