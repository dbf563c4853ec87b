/*
 * Wraps an object array in an iterator, rejecting a null array before building the
 * ArrayIteratorImpl.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

public abstract class ArrayIterators {
    public static final Iterator arrayIterator(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new ArrayIteratorImpl(array);
    }
}
