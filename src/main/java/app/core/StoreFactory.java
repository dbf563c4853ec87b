/*
 * Singleton factory whose create call returns a new StoreImpl on each call.
 */
package app.core;

public final class StoreFactory {
    public static final StoreFactory INSTANCE = new StoreFactory();

    public final Store create() {
        return new StoreImpl();
    }
}
