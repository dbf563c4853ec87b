/*
 * Growable long array that starts from an existing array, appends values one at a time and copies
 * out only the filled part. When it grows, the new capacity is the larger of the requested size
 * and double the current length, so repeated appends copy rarely.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class LongArrayBuilder extends GrowableBuffer {
    public long[] buffer;
    public int size;

    @Override
    public void ensureCapacity(int capacity) {
        if (this.buffer.length < capacity) {
            long[] copyOf = Arrays.copyOf(this.buffer, RangeCoercionKt.maxOf(capacity, this.buffer.length * 2));
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, newSize)");
            this.buffer = copyOf;
        }
    }

    @Override
    public int getSize() {
        return this.size;
    }

    public LongArrayBuilder(long[] bufferWithData) {
        Intrinsics.checkNotNullParameter(bufferWithData, "bufferWithData");
        this.buffer = bufferWithData;
        this.size = bufferWithData.length;
        // Example: a three-element input keeps size 3 but is regrown to length 10 here, since
        // max(10, 6) is 10, which leaves room for seven appends.
        ensureCapacity(10);
    }

    public final void append(long value) {
        GrowableBuffer.reserve$default(this, 0, 1, null);
        long[] array = this.buffer;
        int index = getSize();
        this.size = index + 1;
        array[index] = value;
    }

    @Override
    public long[] toArray() {
        // Copies only the first size elements, so spare capacity never appears in the result.
        long[] destination = Arrays.copyOf(this.buffer, getSize());
        Intrinsics.checkNotNullExpressionValue(destination, "copyOf(this, newSize)");
        return destination;
    }
}
