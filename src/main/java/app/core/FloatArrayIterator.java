/*
 * Yields each element of a float array once, from index zero to the end, through nextFloat.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.NoSuchElementException;

public final class FloatArrayIterator extends FloatIteratorBase {
    public final float[] array;
    public int index;

    public FloatArrayIterator(float[] array) {
        super();
        Intrinsics.checkNotNullParameter(array, "array");
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public float nextFloat() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the increment made before the failed access, so index stays at array.length
            // and hasNext keeps returning false.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
