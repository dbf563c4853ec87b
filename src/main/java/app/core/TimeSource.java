/*
 * Declares a single method, now, through which any implementation supplies a long time value.
 */
package app.core;

public interface TimeSource {
    long now();
}
