/*
 * Abstract base whose subclasses report a length as a long.
 */
package app.core;

public abstract class LengthSource {

    public abstract long length();

}
