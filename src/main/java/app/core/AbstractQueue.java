/*
 * Empty abstract base type carrying no state and no behavior.
 */
package app.core;

abstract public class AbstractQueue {}
