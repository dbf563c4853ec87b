/*
 * Declares an empty abstract class that carries no state or behaviour.
 */
package app.core;

public abstract class AbstractTaskMarker {
    
}
