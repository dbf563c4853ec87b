/*
 * Declares a marker interface that only extends RandomAccessMarker, adding no methods.
 */
package app.core;

public interface ClosableHandle extends RandomAccessMarker {
}
