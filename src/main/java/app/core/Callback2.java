/*
 * Declares a single-method callback that receives one untyped value and returns nothing.
 */
package app.core;

public interface Callback2 {

    void run(Object value);
}
