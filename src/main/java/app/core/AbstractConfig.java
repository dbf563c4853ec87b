/*
 * Empty abstract base type in app.core that declares no members or behavior.
 */
package app.core;

public abstract class AbstractConfig {
}
