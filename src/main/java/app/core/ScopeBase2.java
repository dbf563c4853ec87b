/*
 * Abstract base with no members other than a no-argument constructor.
 */
package app.core;

abstract public class ScopeBase2 {

    public ScopeBase2() {
    }
}
