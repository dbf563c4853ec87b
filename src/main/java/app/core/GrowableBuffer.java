/*
 * Abstract buffer with opaque data and a capacity that can be read and set, plus a helper that
 * supplies a default capacity.
 */
package app.core;

public abstract class GrowableBuffer {
    public abstract int getCapacity();

    public abstract Object getData();

    public abstract void setCapacity(int capacity);

    /**
     * Bit 0 of mask means the capacity was left out, so it becomes the current capacity plus one
     * (8 becomes 9). A non-null obj throws instead.
     */
    public static void ensureCapacity$default(GrowableBuffer growableBuffer, int capacity, int mask, Object obj) {
        if (obj == null) {
            if ((mask & 1) != 0) {
                capacity = growableBuffer.getCapacity() + 1;
            }
            growableBuffer.setCapacity(capacity);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
    }
}
