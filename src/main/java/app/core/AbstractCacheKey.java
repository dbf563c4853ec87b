/*
 * Abstract class declaring no members, so it only serves as a common supertype.
 */
package app.core;

abstract public class AbstractCacheKey {
}
