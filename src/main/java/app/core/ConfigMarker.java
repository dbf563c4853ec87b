/*
 * Empty abstract class with no members, so it carries only its type.
 */
package app.core;

public abstract class ConfigMarker {
}
