/*
 * Declares an abstract class with no members beyond its implicit constructor.
 */
package app.core;

public abstract class AbstractSlot
{
}
