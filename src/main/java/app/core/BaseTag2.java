/*
 * Empty abstract base class; subclasses inherit nothing from it here.
 */
package app.core;

public abstract class BaseTag2 {

}
