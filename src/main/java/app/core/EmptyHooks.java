/*
 * Offers one static no-op method for callers that need an empty hook.
 */
package app.core;

public abstract class EmptyHooks {
    public static void noop(){
    }
}
