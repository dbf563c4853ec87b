/*
 * Empty abstract class; extending it brings in no behaviour at all.
 */
package app.core;

public abstract class BaseTask {
}
