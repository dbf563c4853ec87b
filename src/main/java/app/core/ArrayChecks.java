/*
 * Static helpers that throw a NullPointerException naming the index of the first null element they
 * find, plus a copy helper that forwards to ArrayCompat.
 */
package app.core;

public abstract class ArrayChecks {
    public static Object[] copyOf(Object[] original, int newLength) {
        return ArrayCompat.copyOf(original, newLength);
    }

    public static Object[] requireNonNullElements(Object... array) {
        return requireNonNullUpTo(array, array.length);
    }

    public static Object requireNonNullAt(Object e, int index) {
        if (e == null) {
            throw new NullPointerException("at index " + index);
        }

        return e;
    }

    /**
     * Checks only indices 0 to length-1, in order, and returns the same array; a length above
     * arr.length throws ArrayIndexOutOfBoundsException. For {a, null, b} with length 3 it throws
     * with the message "at index 1".
     */
    public static Object[] requireNonNullUpTo(Object[] arr, int length) {
        for (int i = 0; i < length; i++) {
            requireNonNullAt(arr[i], i);
        }
        return arr;
    }
}
