/*
 * Static array helpers that null-check their array arguments and then hand the work to
 * java.util.Arrays or System.arraycopy, plus a list view over int[]. The copyInto, fill and sort
 * overloads change the given arrays in place, while plus and copyOfRange return new arrays and
 * leave the input untouched. The *Default variants rewrite chosen index arguments from a bit mask
 * and then call the matching plain overload, so both must keep the same parameter order.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;

public abstract class ArrayOps extends ArrayOpsBase {

    /**
     * A null array fails before ArrayViews.asList runs, and a null result from it fails with the
     * "asList(...)" message instead of reaching the caller.
     */
    public static List asList(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        List list = ArrayViews.asList(array);
        Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
        return list;
    }

    /**
     * Copies endIndex - startIndex elements from array[startIndex] into destination starting at
     * destinationOffset, and returns destination itself; startIndex 2 and endIndex 5 copy three
     * elements. System.arraycopy throws if either range falls outside its array or if endIndex is
     * below startIndex, and it copies correctly when both arguments are the same array.
     */
    public static byte[] copyInto(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /**
     * Same contract as the byte[] overload; System.arraycopy also throws ArrayStoreException when
     * an element cannot be stored in the destination's component type.
     */
    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /**
     * Read-only List over the int[] it was given, holding that array rather than a copy, so later
     * writes to the array show through the list; elements are boxed only when read.
     */
    private static final class IntArrayView extends AbstractReadOnlyList implements RandomAccess {

        private final int[] array;

        IntArrayView(int[] array) {
            this.array = array;
        }

        @Override
        public int getSize() {
            return this.array.length;
        }

        @Override
        public boolean isEmpty() {
            return this.array.length == 0;
        }

        /**
         * Searches by primitive value; the Object overloads below call these once they have
         * unboxed the argument.
         */
        public int indexOfValue(int value) {
            return IntSearch.indexOf(this.array, value);
        }

        public int lastIndexOfValue(int value) {
            return IntSearch.lastIndexOf(this.array, value);
        }

        public boolean containsValue(int value) {
            return IntSearch.contains(this.array, value);
        }

        @Override
        public Integer get(int index) {
            // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException from the array
            // access.
            return Integer.valueOf(this.array[index]);
        }

        @Override
        public final boolean contains(Object obj) {
            // Only Integer arguments can match: a Long 1L or a null returns false even when the
            // array holds 1, because no conversion between number types is done.
            if (!(obj instanceof Integer)) {
                return false;
            }
            return containsValue(((Number) obj).intValue());
        }

        @Override
        public final int indexOf(Object obj) {
            // Same Integer-only rule as contains, with -1 as the not-found result.
            if (!(obj instanceof Integer)) {
                return -1;
            }
            return indexOfValue(((Number) obj).intValue());
        }

        @Override
        public final int lastIndexOf(Object obj) {
            if (!(obj instanceof Integer)) {
                return -1;
            }
            return lastIndexOfValue(((Number) obj).intValue());
        }
    }

    /**
     * Same copy rule and exceptions as the byte[] overload; the float, long and char overloads
     * below follow it too.
     */
    public static int[] copyInto(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static float[] copyInto(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static long[] copyInto(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static char[] copyInto(char[] array, char[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /**
     * Sorts only the half-open range fromIndex..toIndex-1 with the comparator; Arrays.sort throws
     * when fromIndex exceeds toIndex or either bound lies outside the array.
     */
    public static void sort(Object[] array, Comparator comparator, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(comparator, "comparator");
        Arrays.sort(array, fromIndex, toIndex, comparator);
    }

    public static Object[] plus(Object[] array, Object element) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        int length = array.length;
        // The copy is one slot longer, and that new last slot is then set, so [a, b] plus c gives
        // a fresh [a, b, c] while the input array keeps length 2.
        Object[] result = Arrays.copyOf(array, length + 1);
        result[length] = element;
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * Writes element into fromIndex..toIndex-1 only; an empty range, with fromIndex equal to
     * toIndex, changes nothing.
     */
    public static final void fill(float[] array, float element, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static void sort(int[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.sort(array, fromIndex, toIndex);
    }

    public static final void fill(long[] array, long element, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static void sort(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Arrays of length 0 or 1 are already sorted and skip the call; longer ones need mutually
        // Comparable elements, or Arrays.sort throws ClassCastException.
        if (array.length > 1) {
            Arrays.sort(array);
        }
    }

    public static int[] plus(int[] array, int[] elements) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        int length = array.length;
        int elementsLength = elements.length;
        // Grows to the combined length and then copies elements after the original ones, so [1, 2]
        // plus [3, 4] becomes [1, 2, 3, 4].
        int[] result = Arrays.copyOf(array, length + elementsLength);
        System.arraycopy(elements, 0, result, length, elementsLength);
        Intrinsics.checkNotNull(result);
        return result;
    }

    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // On its own, Arrays.copyOfRange accepts a toIndex past the end and pads the copy with
        // default values, so toIndex and the length go to RangeChecks.checkRangeEnd first.
        RangeChecks.checkRangeEnd(toIndex, array.length);
        byte[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
        Intrinsics.checkNotNullExpressionValue(result, "copyOfRange(...)");
        return result;
    }

    public static float[] copyOfRange(float[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        RangeChecks.checkRangeEnd(toIndex, array.length);
        float[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
        Intrinsics.checkNotNullExpressionValue(result, "copyOfRange(...)");
        return result;
    }

    public static Object[] copyOfRange(Object[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Same order as the byte[] overload: the end check runs before any copy is made.
        RangeChecks.checkRangeEnd(toIndex, array.length);
        Object[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
        Intrinsics.checkNotNullExpressionValue(result, "copyOfRange(...)");
        return result;
    }

    public static final void sort(Object[] array, Comparator comparator) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(comparator, "comparator");
        // Skipped, like the natural-order overload, when there are fewer than two elements.
        if (array.length > 1) {
            Arrays.sort(array, comparator);
        }
    }

    public static void fill(int[] array, int element, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static List asList(int[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Wraps rather than copies, so the returned list reads the live array.
        return new IntArrayView(array);
    }

    public static void sort(long[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.sort(array, fromIndex, toIndex);
    }

    public static void sort(float[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Arrays.sort(array, fromIndex, toIndex);
    }

    public static int[] plus(int[] array, int element) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        int length = array.length;
        // Appends one int in a copy, so [7] plus 9 gives [7, 9].
        int[] result = Arrays.copyOf(array, length + 1);
        result[length] = element;
        Intrinsics.checkNotNull(result);
        return result;
    }

    // In the *Default methods, bits 2, 4 and 8 of mask select the default for each index argument
    public static float[] copyIntoDefault(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        // Bit 2 zeroes destinationOffset, bit 4 zeroes startIndex and bit 8 sets endIndex to
        // array.length; mask 12 with startIndex 5 and endIndex 1 still copies the whole source to
        // destinationOffset.
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static int[] copyIntoDefault(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static byte[] copyIntoDefault(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static Object[] copyIntoDefault(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static long[] copyIntoDefault(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static void fillDefault(float[] array, float element, int fromIndex, int toIndex, int mask, Object marker) {
        // Only bits 2 and 4 are tested here: bit 2 sets fromIndex to 0 and bit 4 sets toIndex to
        // array.length, so mask 6 fills the whole array.
        fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static void fillDefault(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static void fillDefault(int[] array, int element, int fromIndex, int toIndex, int mask, Object marker) {
        fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static void fillDefault(long[] array, long element, int fromIndex, int toIndex, int mask, Object marker) {
        fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }
}
