/*
 * Abstract base class that declares no state and no behavior.
 */
package app.core;

public abstract class BaseToken {

}
