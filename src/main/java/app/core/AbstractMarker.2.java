package app.core;

/**
 * Declares no members; subclasses inherit nothing beyond Object.
 */
public abstract class AbstractMarker {
}
