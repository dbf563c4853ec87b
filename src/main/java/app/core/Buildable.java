/*
 * Extends StringMultiMap with a build step that produces Parameters.
 */
package app.core;

public interface Buildable extends StringMultiMap {
    Parameters build();
}
