package app.core;

/**
 * Provides no functionality of its own.
 */
public abstract class AbstractMarkerB {
}
