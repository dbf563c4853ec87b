/*
 * An abstract positional file reader: subclasses supply the raw read, size and close operations.
 * source() hands out sequential readers that call readAt from their own advancing offset into
 * Buffer segments. The handle and its readers share the closed flag and openStreamCount, both
 * changed while holding the handle's lock. protectedClose runs only once the handle is closed and
 * every opened source has been closed, whichever happens last.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import java.io.Closeable;
import java.io.IOException;

public abstract class FileHandle implements Closeable {

    public final boolean readWrite;
    public boolean closed;
    /**
     * Counts sources that are open; this count keeps protectedClose from running while any reader
     * exists.
     */
    public int openStreamCount;

    public static final class FileSource implements Source {
        public FileSource(FileHandle fileHandle, long position) {
            Intrinsics.checkNotNullParameter(fileHandle, "fileHandle");
            this.fileHandle = fileHandle;
            this.position = position;
        }

        public boolean closed;
        public final FileHandle fileHandle;
        public long position;

        @Override
        public void close() throws IOException {
            // A second close of the same source returns here, so the count is decremented only
            // once per source.
            if (this.closed)
                return;
            this.closed = true;
            FileHandle nonNullFileHandle = this.fileHandle;
            synchronized (nonNullFileHandle) {
                FileHandle nonNullFileHandle2 = this.fileHandle;
                int count = nonNullFileHandle2.openStreamCount;
                nonNullFileHandle2.openStreamCount = count - 1;
                // Only the last source closed after the handle itself was closed goes on to
                // release the file.
                if (this.fileHandle.openStreamCount != 0 || !this.fileHandle.closed) {
                    return;
                }
                Unit unit = Unit.INSTANCE;
            }
            // Called outside the lock, so other threads aren't blocked during the underlying
            // close.
            this.fileHandle.protectedClose();
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            Intrinsics.checkNotNullParameter(sink, "sink");
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            long read = this.fileHandle.readAt(this.position, sink, byteCount);
            // On -1 (end of file) the position stays where it was.
            if (read != -1) {
                this.position += read;
            }
            return read;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }


    public FileHandle(boolean readWrite) {
        this.readWrite = readWrite;
    }

    public abstract int protectedRead(long fileOffset, byte[] array, int arrayOffset, int byteCount);

    public abstract long protectedSize() throws IOException;

    public abstract void protectedClose() throws IOException;

    public final long readAt(long fileOffset, Buffer sink, long byteCount) {
        // A byteCount of 0 skips the loop and returns 0.
        if (!(byteCount >= 0)) {
            throw new IllegalArgumentException(("byteCount < 0: " + byteCount).toString());
        }
        // For example, fileOffset 100 and byteCount 50 read until offset 150.
        long endOffset = byteCount + fileOffset;
        long currentOffset = fileOffset;

        while (currentOffset < endOffset) {
            // Gets a tail segment with room for at least one byte.
            Segment tail = sink.writableSegment(1);
            byte[] data = tail.data;
            int limit = tail.limit;
            // Asks for the remaining bytes, capped by the free space in the 8192-byte segment. For
            // example, limit 8000 with 500 bytes still needed requests 192 bytes.
            int read = protectedRead(currentOffset, data, limit, (int) Math.min(endOffset - currentOffset, 8192 - limit));
            if (read != -1) {
                tail.limit += read;
                long readCount = read;
                currentOffset += readCount;
                // The buffer size must track each segment's limit growth so readers see the new
                // bytes.
                sink.setSize(sink.size() + readCount);
            } else {
                // Give back the segment taken for writing if nothing was read into it.
                if (tail.pos == tail.limit) {
                    sink.head = tail.pop();
                    SegmentPool.recycle(tail);
                }
                // If some bytes were read before end of file, their count is returned; -1 only
                // means nothing was read at all.
                if (fileOffset != currentOffset) {
                    break;
                }
                return -1L;
            }
        }
        return currentOffset - fileOffset;
    }

    public final Source source(long fileOffset) {
        synchronized (this) {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            // Incremented under the same lock as close(), so a close can't slip between the closed
            // check and the count.
            this.openStreamCount++;
        }
        return new FileSource(this, fileOffset);
    }

    @Override
    public final void close() throws IOException {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            // With sources still open, the actual close is deferred to the last FileSource.close.
            if (this.openStreamCount != 0) {
                return;
            }
            Unit unit = Unit.INSTANCE;
        }
        protectedClose();
    }

    public final long size() throws IOException {
        synchronized (this) {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            Unit unit = Unit.INSTANCE;
        }
        // The closed check happens under the lock, but the size query itself runs outside it.
        return protectedSize();
    }

}
