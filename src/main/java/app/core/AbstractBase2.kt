/*
 * Declares an empty abstract base class with no members or constructor parameters.
 */
package app.core

abstract class AbstractBase2
