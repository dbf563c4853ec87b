/*
 * Empty abstract base type that declares no members, state or behaviour.
 */
package app.core;

public abstract class BaseStub {
}
