/*
 * Pools BufferSegment objects in buckets chosen by thread id. Each bucket is an AtomicReference to
 * the head of a linked stack. take() swaps in the EMPTY sentinel to lock a bucket while it pops
 * the head, then stores the rest back. recycle() pushes with a single compareAndSet and silently
 * drops the segment when the bucket is locked or full, or when the segment is shared.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.atomic.AtomicReference;

public final class SegmentPool {
    public static final SegmentPool INSTANCE;
    public static final AtomicReference[] hashBuckets;
    public static final BufferSegment EMPTY = new BufferSegment(new byte[0], 0, 0, false, false);
    /**
     * This is the highest power of two not above 2*cpus-1. For example, 4 processors give 7 and
     * then 4. A power of two lets hashBucket mask instead of taking a modulo.
     */
    public static final int HASH_BUCKET_COUNT = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1);
    public static final int MAX_SIZE = 65536;

    static {
        SegmentPool segmentPool = new SegmentPool();
        INSTANCE = segmentPool;
        AtomicReference[] atomicReferenceArr = new AtomicReference[HASH_BUCKET_COUNT];
        for (int i = 0; i < HASH_BUCKET_COUNT; i++) {
            atomicReferenceArr[i] = new AtomicReference();
        }
        hashBuckets = atomicReferenceArr;
    }

    public final AtomicReference hashBucket() {
        // For example, thread id 13 with 4 buckets gives 13 & 3 = 1.
        return (AtomicReference) hashBuckets[(int) (Thread.currentThread().getId() & ((long) (HASH_BUCKET_COUNT - 1)))];
    }

    public static final BufferSegment take() {
        AtomicReference bucket = INSTANCE.hashBucket();
        BufferSegment first = EMPTY;
        // EMPTY marks the bucket as locked while the head is taken
        BufferSegment poll = (BufferSegment) bucket.getAndSet(first);
        // Another take holds the lock on this bucket, so a fresh segment is allocated instead of
        // waiting.
        if (poll == first) {
            return new BufferSegment();
        }
        // An empty stack was locked, so null is stored back to unlock it.
        if (poll == null) {
            bucket.set(null);
            return new BufferSegment();
        }
        // Storing the rest of the stack both pops the head and releases the lock.
        bucket.set(poll.next);
        poll.next = null;
        poll.limit = 0;
        return poll;
    }

    public static final void recycle(BufferSegment segment) {
        Intrinsics.checkNotNullParameter(segment, "segment");
        // Only detached segments may be pooled.
        if (!(segment.next == null && segment.prev == null)) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (segment.shared) {
            return;
        } else {
            AtomicReference bucket = INSTANCE.hashBucket();
            BufferSegment first = (BufferSegment) bucket.get();
            // The bucket is locked by a take, so the segment is dropped.
            if (first == EMPTY) {
                return;
            }
            // The head's limit holds the total byte count pooled in this bucket
            int firstLimit = first != null ? first.limit : 0;
            if (firstLimit >= MAX_SIZE) {
                return;
            }
            segment.next = first;
            segment.pos = 0;
            // Each pooled segment counts as 8192 bytes, so the head carries a running total. An
            // empty bucket gives 8192, and once the total reaches 65536 further pushes are
            // refused, capping a bucket at eight segments.
            segment.limit = firstLimit + 8192;
            // If the head changed since it was read, the segment is dropped and next is cleared so
            // it stays detached.
            if (!bucket.compareAndSet(first, segment)) {
                segment.next = null;
            }
        }
    }
}
