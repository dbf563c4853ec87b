/*
 * Offers one static run method whose body is empty, so calling it has no effect.
 */
package app.core;

public abstract class AbstractPlaceholder94 {
    public static void run() {
    }
}
