/*
 * Abstract base that adds no members to EmptyMaps, so subclasses inherit its members unchanged.
 */
package app.core;

public abstract class AdapterExtension extends EmptyMaps {
}
