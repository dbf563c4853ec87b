/*
 * Abstract base carrying no state, only a public no-argument constructor.
 */
package app.core;

abstract public class HandleBase {

    public HandleBase() {
    }
}
