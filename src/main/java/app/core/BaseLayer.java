/*
 * Abstract base with no fields or methods beyond a public no-argument constructor.
 */
package app.core;

abstract public class BaseLayer {

    public BaseLayer() {

    }
}
