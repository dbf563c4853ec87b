/*
 * Single-method callback interface; onAdLoaded takes no arguments and returns nothing.
 */
package app.core;

public interface AdLoadListener2 {
    void onAdLoaded();
}
