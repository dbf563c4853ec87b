/*
 * Holds one shared instance of a class that carries no state.
 */
package app.core;

public final class DefaultInstanceHolder {

    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
