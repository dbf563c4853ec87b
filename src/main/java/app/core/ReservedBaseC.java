/*
 * Abstract subclass of AbstractReservedBase that adds no members of its own.
 */
package app.core;

public abstract class ReservedBaseC extends AbstractReservedBase {
}
