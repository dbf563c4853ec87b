/*
 * Tracks the current position during kotlinx.serialization decoding as a stack of slots and
 * renders it as a path such as $.items[2]. Each slot holds either a SerialDescriptor or a map key
 * and has an element index. An index of -1 means no element has been set yet, and -2 marks a slot
 * whose value is a map key. push, setIndex and pop must be called in step with the decoder's
 * nesting so that top always points at the innermost level.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class JsonPathStack {
    public int top;
    public Object[] values = new Object[8];
    public int[] indices = new int[8];

    public static final class Sentinel {
        public static final Sentinel INSTANCE = new Sentinel();
    }

    public JsonPathStack() {
        Arrays.fill(this.indices, -1);
        this.top = -1;
    }

    @Override
    public String toString() {
        return buildPath();
    }

    /**
     * Called when top equals the capacity, so the arrays double; for example, 8 slots grow to 16.
     */
    public final void grow() {
        int i = this.top * 2;
        Object[] copyOf = Arrays.copyOf(this.values, i);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, newSize)");
        this.values = copyOf;
        int[] copyOf2 = Arrays.copyOf(this.indices, i);
        Intrinsics.checkNotNullExpressionValue(copyOf2, "copyOf(this, newSize)");
        this.indices = copyOf2;
    }

    public final void push(Object obj) {
        // A key slot already on top is overwritten rather than stacked, so successive map keys
        // reuse one slot. With top at -1 this indexes indices[-1], so a descriptor must be pushed
        // first.
        if (this.indices[this.top] != -2) {
            this.top++;
            if (this.top == this.values.length) {
                grow();
            }
        }
        Object[] objArr = this.values;
        int i = this.top;
        objArr[i] = obj;
        this.indices[i] = -2;
    }

    public final void pushDescriptor(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "sd");
        int i = this.top + 1;
        this.top = i;
        if (i == this.values.length) {
            grow();
        }
        this.values[i] = serialDescriptor;
    }

    public final void setIndex(int i) {
        this.indices[this.top] = i;
    }

    /**
     * Replaces the key in a key slot with the sentinel, which buildPath skips, so the key
     * disappears from the path.
     */
    public final void setSentinel() {
        int[] iArr = this.indices;
        int i = this.top;
        if (iArr[i] == -2) {
            this.values[i] = Sentinel.INSTANCE;
        }
    }

    /**
     * When the top slot holds a key, the key is removed first and then its enclosing descriptor,
     * so one pop can remove two levels.
     */
    public final void pop() {
        int i = this.top;
        int[] iArr = this.indices;
        if (iArr[i] == -2) {
            iArr[i] = -1;
            this.top = i - 1;
        }
        if (this.top != -1) {
            this.top--;
        }
    }

    /**
     * For a class descriptor with index 1 named items, followed by a list with index 2, this
     * yields $.items[2]; a key slot with k adds ['k'].
     */
    public final String buildPath() {
        StringBuilder appendLine = new StringBuilder();
        appendLine.append("$");
        int count = this.top + 1;
        for (int i2 = 0; i2 < count; i2++) {
            Object obj = this.values[i2];
            if (obj instanceof SerialDescriptor) {
                SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
                if (Intrinsics.areEqual(serialDescriptor.getKind(), ContainerKind.ListKind.INSTANCE)) {
                    if (this.indices[i2] != -1) {
                        appendLine.append("[");
                        appendLine.append(this.indices[i2]).append("]");
                    }
                } else {
                    int i3 = this.indices[i2];
                    if (i3 >= 0) {
                        appendLine.append(".").append(serialDescriptor.getElementName(i3));
                    }
                }
            } else if (obj != Sentinel.INSTANCE) {
                appendLine.append("[");
                appendLine.append("'").append(obj).append("'").append("]");
            }
        }
        String stringBuilder = appendLine.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuilder, "StringBuilder().apply(builderAction).toString()");
        return stringBuilder;
    }
}
