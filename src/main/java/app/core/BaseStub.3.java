package app.core;

/**
 * Declares no members; subclasses get only the type itself.
 */
abstract public class BaseStub {
}
