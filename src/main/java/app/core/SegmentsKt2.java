/*
 * Static helpers for obtaining, recycling and walking segments between SegmentSink, SegmentBuffer
 * and BufferPool objects. Callers obtain a segment by size, then hand it back through recycle,
 * which picks between adding, trimming the head or pushing depending on the segment's read
 * position, limit, capacity and offset. Passing the buffer itself as the current segment is
 * treated as a special case in recycle and next.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class SegmentsKt2 {
    /**
     * Shared zero-length byte array.
     */
    public static final byte[] EMPTY = new byte[0];

    public static final BufferPool obtainSegment(SegmentSink segmentSink, int i, BufferPool bufferPool) {
        Intrinsics.checkNotNullParameter(segmentSink, "<this>");
        // When a current segment is given, the sink's tail is flushed before a new segment of size
        // i is obtained.
        if (bufferPool != null) {
            segmentSink.flushTail();
        }
        return segmentSink.obtain(i);
    }

    public static final BufferPool obtainSegment(SegmentBuffer segmentBuffer, int i) {
        Intrinsics.checkNotNullParameter(segmentBuffer, "<this>");
        return segmentBuffer.takeSegment(i);
    }

    public static final void recycle(SegmentBuffer segmentBuffer, BufferPool bufferPool) {
        Intrinsics.checkNotNullParameter(segmentBuffer, "<this>");
        Intrinsics.checkNotNullParameter(bufferPool, "current");
        // Recycling the buffer itself is a no-op.
        if (bufferPool == segmentBuffer) {
            return;
        }
        // Unread bytes remain when limit exceeds pos.
        if (bufferPool.getLimit() > bufferPool.getPos()) {
            // With fewer than 8 bytes between offset and capacity the segment is added whole;
            // otherwise the head is trimmed up to pos.
            if (bufferPool.getCapacity() - bufferPool.getOffset() < 8) {
                segmentBuffer.addSegment(bufferPool);
                return;
            } else {
                segmentBuffer.removeHead(bufferPool.getPos());
                return;
            }
        }
        // Reached only when the segment is fully read, i.e. limit is at most pos.
        segmentBuffer.push(bufferPool);
    }

    public static final BufferPool next(SegmentBuffer segmentBuffer, BufferPool bufferPool) {
        Intrinsics.checkNotNullParameter(segmentBuffer, "<this>");
        Intrinsics.checkNotNullParameter(bufferPool, "current");
        // With the buffer as current, the buffer itself is returned if it holds segments, else
        // null.
        if (bufferPool == segmentBuffer) {
            return segmentBuffer.hasSegments() ? (BufferPool) (Object) segmentBuffer : null;
        }
        return segmentBuffer.next(bufferPool);
    }
}
