/*
 * Empty abstract base type with no members of any kind.
 */
package app.core;

abstract public class AbstractHolder5 {
}
