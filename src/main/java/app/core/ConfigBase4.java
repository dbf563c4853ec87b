/*
 * Abstract base holding no state, with only an empty public constructor.
 */
package app.core;

abstract public class ConfigBase4 {

    public ConfigBase4() {
    }
}
