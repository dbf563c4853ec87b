/*
 * Single-method interface for anything that can supply a Config object.
 */
package app.core;

public interface ConfigProvider {
    Config getConfig();
}
