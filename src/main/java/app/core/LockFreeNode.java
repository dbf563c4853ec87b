/*
 * Base node of a lock-free doubly linked list whose _next and _prev links change only through
 * atomic field updaters. _next is null for the tail, points to the following node, or holds a
 * terminated marker. Subclasses decide through isRemoved whether a node is logically deleted.
 * remove unlinks a node by finding the nearest live neighbours on both sides, pointing the next
 * node's prev back and the previous node's next forward, then retries while those neighbours were
 * removed in the meantime.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.jetbrains.annotations.Nullable;

public abstract class LockFreeNode {

    /**
     * The updaters find their fields by the names "_next" and "_prev", so renaming either field
     * makes class initialization fail.
     */
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_prev");
    @Nullable
    private volatile Object _next;
    @Nullable
    private volatile Object _prev;

    /**
     * _next starts null, so a new node is a tail until setNextIfNull or markTerminated succeeds.
     */
    public LockFreeNode(LockFreeNode initialPrev) {
        this._prev = initialPrev;
    }

    public abstract boolean isRemoved();

    public final LockFreeNode getNextNode() {
        Object next = nextOf(this);
        if (next == SegmentsKt.terminatedMarker()) {
            return null;
        }
        return (LockFreeNode) next;
    }

    /**
     * True both for a plain tail (next null) and for a node carrying the terminated marker.
     */
    public final boolean isTerminated() {
        return getNextNode() == null;
    }

    /**
     * setNextIfNull and markTerminated both compare-and-set from null, so whichever runs first
     * wins and the other returns false.
     */
    public final boolean setNextIfNull(LockFreeNode next) {
        return NEXT_UPDATER.compareAndSet(this, null, next);
    }

    public final boolean markTerminated() {
        return NEXT_UPDATER.compareAndSet(this, null, SegmentsKt.terminatedMarker());
    }

    public static final Object nextOf(LockFreeNode node) {
        return node.getNext();
    }

    public final Object getNext() {
        return NEXT_UPDATER.get(this);
    }

    /**
     * Requires a next node (checkNotNull throws otherwise). It skips removed nodes, but returns
     * the last node even when that node is removed.
     */
    public final LockFreeNode findLiveNext() {
        LockFreeNode tmp = getNextNode();
        Intrinsics.checkNotNull(tmp);
        while (tmp.isRemoved()) {
            LockFreeNode nextTmp = tmp.getNextNode();
            if (nextTmp == null) {
                return tmp;
            }
            tmp = nextTmp;
        }
        return tmp;
    }

    public final LockFreeNode getPrev() {
        return (LockFreeNode) PREV_UPDATER.get(this);
    }

    public final void clearPrev() {
        // lazySet is an ordered write that may become visible later, and is cheaper than a full
        // volatile set.
        PREV_UPDATER.lazySet(this, null);
    }

    /**
     * Walks back through prev links past removed nodes and returns null when no live predecessor
     * exists.
     */
    public final LockFreeNode findLivePrev() {
        LockFreeNode prev = getPrev();
        while (true) {
            if (prev != null) {
                if (!prev.isRemoved()) {
                    break;
                }
                prev = (LockFreeNode) PREV_UPDATER.get(prev);
            } else {
                return null;
            }
        }
        return prev;
    }

    public final void remove() {
        LockFreeNode next;
        LockFreeNode prev;
        // remove does nothing on a tail or terminated node, since findLiveNext needs a successor.
        if (!isTerminated()) {
            do {
                prev = findLivePrev();
                LockFreeNode next2 = findLiveNext();
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = PREV_UPDATER;
                Object obj;
                do {
                    obj = atomicReferenceFieldUpdater.get(next2);
                } while (!atomicReferenceFieldUpdater.compareAndSet(next2, obj, ((LockFreeNode) obj) == null ? null : prev));
                if (prev != null) {
                    NEXT_UPDATER.set(prev, next2);
                }
                next = next2;
            } while (next.isRemoved() && !next.isTerminated() || prev != null && prev.isRemoved());
        }
    }
}
