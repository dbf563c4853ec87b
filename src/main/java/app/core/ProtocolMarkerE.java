/*
 * Abstract class with no members, usable only as a type.
 */
package app.core;

public abstract class ProtocolMarkerE {
}
