/*
 * Abstract base with nothing but an empty public constructor.
 */
package app.core;

abstract public class ProviderBase2 {

    public ProviderBase2() {
    }
}
