/*
 * Keeps Paginator nodes in an array-backed binary min-heap, ordered by casting each node to
 * Comparable. Each node records its owning heap and its slot index, and swap keeps that index
 * current so remove can delete a node straight from its slot. take, peek and remove lock on the
 * heap object, while size is an atomic field that can be read without the lock. add,
 * removeAtIndex, ensureCapacity and the sift helpers do not lock on their own, so concurrent
 * callers need to synchronize on the heap before calling them.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ThreadSafeHeap {
    // Updater for the "_size" field, looked up by name.
    public static final AtomicIntegerFieldUpdater sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(ThreadSafeHeap.class, "_size");
    /**
     * Element count; slots 0 to _size-1 hold the heap, and every slot past them is null.
     */
    private volatile int _size;
    /**
     * Allocated lazily with 4 slots and doubled when full; slot 0 holds the smallest node.
     */
    public Paginator[] heap;

    /**
     * Removes and returns the smallest node under the lock, or returns null when the heap is
     * empty.
     */
    public final Paginator take() {
        Paginator node;
        synchronized (this) {
            node = size() > 0 ? removeAtIndex(0) : null;
        }
        return node;
    }

    /**
     * Reads slot 0 without locking; this gives null both before the first add and once every node
     * is gone, because removal clears vacated slots.
     */
    public final Paginator peekUnlocked() {
        Paginator[] nodes = this.heap;
        return nodes != null ? nodes[0] : null;
    }

    public final Paginator peek() {
        Paginator node;
        synchronized (this) {
            node = peekUnlocked();
        }
        return node;
    }

    /**
     * Atomic read, so size and isEmpty can be called without holding the lock.
     */
    public final int size() {
        return sizeUpdater.get(this);
    }

    public final void setSize(int i) {
        sizeUpdater.set(this, i);
    }

    /**
     * A node whose heap reference is null counts as absent; otherwise its stored index is used
     * directly, so that index must be the node's current slot in this heap.
     */
    public final boolean remove(Paginator node) {
        boolean removed;
        synchronized (this) {
            if (node.getHeap() == null) {
                removed = false;
            } else {
                removeAtIndex(node.getIndex());
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Shrinks size first, moves the last node into slot i and restores order from there. The
     * removed node ends up in the old last slot, where it is detached (heap null, index -1) and
     * the slot is cleared. Example: with size 5 and i = 1, size becomes 4, slots 1 and 4 swap, the
     * moved node is sifted from slot 1, and the removed node is taken from slot 4. Throws if the
     * array was never allocated.
     */
    public final Paginator removeAtIndex(int i) {
        Paginator[] nodes = this.heap;
        Intrinsics.checkNotNull(nodes);
        setSize(size() - 1);
        // When i is already the last slot, no reordering is needed; the node already sits at
        // nodes[size()].
        if (i < size()) {
            swap(i, size());
            // For i = 0 this is 0 under Java's truncating division, and it is not used.
            int parent = (i - 1) / 2;
            if (i > 0) {
                Paginator node = nodes[i];
                Intrinsics.checkNotNull(node);
                Comparable comparable = (Comparable) node;
                Paginator parentNode = nodes[parent];
                Intrinsics.checkNotNull(parentNode);
                // A moved node strictly smaller than its parent has to climb, so it swaps with the
                // parent and keeps sifting up from there; ties and larger nodes sift down instead.
                if (comparable.compareTo(parentNode) < 0) {
                    swap(i, parent);
                    siftUp(parent);
                } else {
                    siftDown(i);
                }
            } else {
                siftDown(i);
            }
        }
        Paginator removed = nodes[size()];
        Intrinsics.checkNotNull(removed);
        removed.setHeap(null);
        removed.setIndex(-1);
        nodes[size()] = null;
        return removed;
    }

    /**
     * Allocates 4 slots on first use and doubles the array once size reaches its length, and
     * Arrays.copyOf fills the new slots with null. Example: a size of 4 in a 4-slot array grows it
     * to 8.
     */
    public final Paginator[] ensureCapacity() {
        Paginator[] nodes = this.heap;
        if (nodes == null) {
            nodes = new Paginator[4];
            this.heap = nodes;
        } else if (size() >= nodes.length) {
            Object[] copyOf = Arrays.copyOf(nodes, size() * 2);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, newSize)");
            nodes = (Paginator[]) copyOf;
            this.heap = nodes;
        }
        return nodes;
    }

    /**
     * Attaches the node, writes it just past the last element and sifts it up; size is raised
     * before siftUp runs so the new slot counts as part of the heap. Example: adding to a heap of
     * 3 places the node at slot 3 and first compares it with slot 1.
     */
    public final void add(Paginator node) {
        node.setHeap(this);
        Paginator[] nodes = ensureCapacity();
        int i = size();
        setSize(i + 1);
        nodes[i] = node;
        node.setIndex(i);
        siftUp(i);
    }

    public final boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Exchanges two slots and rewrites both nodes' stored indexes, which keeps remove's index
     * lookups valid; both slots must be non-null.
     */
    public final void swap(int i, int i2) {
        Paginator[] nodes = this.heap;
        Intrinsics.checkNotNull(nodes);
        Paginator second = nodes[i2];
        Intrinsics.checkNotNull(second);
        Paginator first = nodes[i];
        Intrinsics.checkNotNull(first);
        nodes[i] = second;
        nodes[i2] = first;
        second.setIndex(i);
        first.setIndex(i2);
    }

    /**
     * Climbs toward the root while the parent compares strictly greater, and equal keys stop the
     * climb. Example: from i = 5 the parent is slot 2, then slot 0.
     */
    public final void siftUp(int i) {
        int parent;
        for (; i > 0; i = parent) {
            Paginator[] nodes = this.heap;
            Intrinsics.checkNotNull(nodes);
            parent = (i - 1) / 2;
            Paginator parentNode = nodes[parent];
            Intrinsics.checkNotNull(parentNode);
            Comparable comparable = (Comparable) parentNode;
            Paginator node = nodes[i];
            Intrinsics.checkNotNull(node);
            if (comparable.compareTo(node) <= 0) {
                return;
            }
            swap(i, parent);
        }
    }

    /**
     * Children of i are 2i+1 and 2i+2, and the loop stops once i has no left child. The right
     * child is picked only when it is strictly smaller than the left, so ties go left, and the
     * node moves down only while it is strictly greater than the picked child. Example: i = 1
     * compares against slots 3 and 4.
     */
    public final void siftDown(int i) {
        while (true) {
            int child = i * 2;
            int left = child + 1;
            if (left >= size()) {
                return;
            }
            Paginator[] nodes = this.heap;
            Intrinsics.checkNotNull(nodes);
            // child now indexes the right child, 2i+2.
            child += 2;
            if (child < size()) {
                Paginator right = nodes[child];
                Intrinsics.checkNotNull(right);
                Comparable comparable = (Comparable) right;
                Paginator leftNode = nodes[left];
                Intrinsics.checkNotNull(leftNode);
                if (comparable.compareTo(leftNode) >= 0) {
                    child = left;
                }
            } else {
                child = left;
            }
            Paginator node = nodes[i];
            Intrinsics.checkNotNull(node);
            Comparable comparable = (Comparable) node;
            Paginator childNode = nodes[child];
            Intrinsics.checkNotNull(childNode);
            if (comparable.compareTo(childNode) <= 0) {
                return;
            }
            swap(i, child);
            i = child;
        }
    }
}
