/*
 * Abstract type joining ErrorCallback with TrackCallback and adding no members of its own.
 */
package app.core;

abstract public class AbstractTrack extends ErrorCallback implements TrackCallback {
}
