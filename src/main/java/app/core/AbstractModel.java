/*
 * Declares an empty abstract base class that has no members or behaviour.
 */
package app.core;

public abstract class AbstractModel {
}
