/*
 * Interface that adds no methods to BaseCallback.
 */
package app.core;

public interface Callback3 extends BaseCallback {
}
