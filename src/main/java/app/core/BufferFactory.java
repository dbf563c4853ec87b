/*
 * Picks a buffer implementation from one flag: true yields LockFreeBuffer, false yields
 * LockedBuffer.
 */
package app.core;

public abstract class BufferFactory {

    public static final Buffer create(boolean z) {
        if (z) {
            return new LockFreeBuffer();
        }
        return new LockedBuffer();
    }

}
