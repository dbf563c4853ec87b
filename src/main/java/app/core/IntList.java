/*
 * Provides a growable int buffer that adopts a caller's array as its initial contents. add grows
 * the storage through the inherited capacity logic, then writes at index size. toArray returns
 * only the first size entries.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class IntList extends GrowableBuffer {


	public int[] data;
	public int size;

	/**
	 * The array is adopted without copying, and its full length counts as elements. The capacity
	 * is then raised to at least 10, which may replace data with a larger copy.
	 */
	public IntList(final int[] bufferWithData) {

		Intrinsics.checkNotNullParameter(bufferWithData, "bufferWithData");
		this.data = bufferWithData;
		this.size = bufferWithData.length;
		this.ensureCapacity(10);
	}

	public final void add(int element) {

		// Capacity is ensured through the inherited default-argument helper before the write, so
		// the slot at index size exists.
		GrowableBuffer.ensureCapacity$default(this, 0, 1, (Object) null);
		this.data[this.getSize()] = element;
		++this.size;
	}

	@Override
	public int[] toArray() {

		// Trimmed to size, so unused slack beyond the last added element is not returned.
		int[] copied = Arrays.copyOf(this.data, this.getSize());
		Intrinsics.checkNotNullExpressionValue(copied, "copyOf(this, newSize)");
		return copied;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public void ensureCapacity(int capacity) {

		if (this.data.length < capacity) {
			// Replaces the array only when it is shorter than requested. The new length comes from
			// RangeUtils.coerceAtLeast applied to the requested capacity and double the current
			// length, and the old contents are kept.
			int[] copied = Arrays.copyOf(this.data, RangeUtils.coerceAtLeast(capacity, this.data.length * 2));
			Intrinsics.checkNotNullExpressionValue(copied, "copyOf(this, newSize)");
			this.data = copied;
		}
	}
}
