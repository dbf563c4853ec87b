/*
 * Accumulates shorts in a growable array that starts from a caller-supplied buffer whose full
 * length counts as filled. append reserves room through the base class, then writes at size and
 * increments it; ensureCapacity grows the array via Arrays.copyOf to coerceAtLeast of the request
 * and twice the current length, and toArray returns a copy trimmed to size.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class ShortArrayBuilder extends GrowableBuffer {

    public short[] data;

    public int size;

    @Override
    public short[] toArray() {
        short[] copy = Arrays.copyOf(this.data, getSize());
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(this, newSize)");
        return copy;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public void ensureCapacity(int newCapacity) {
        if (this.data.length < newCapacity) {
            short[] grown = Arrays.copyOf(this.data, RangeCoercionKt.coerceAtLeast(newCapacity, this.data.length * 2));
            Intrinsics.checkNotNullExpressionValue(grown, "copyOf(this, newSize)");
            this.data = grown;
        }
    }

    public final void append(short value) {
        GrowableBuffer.reserve$default(this, 0, 1, null);
        short[] buffer = this.data;
        int index = this.size;
        this.size = index + 1;
        buffer[index] = value;
    }

    public ShortArrayBuilder(short[] bufferWithData) {
        super();
        Intrinsics.checkNotNullParameter(bufferWithData, "bufferWithData");
        // The supplied array is kept, not copied, until growth replaces it.
        this.data = bufferWithData;
        this.size = bufferWithData.length;
        ensureCapacity(10);
    }
}
