/*
 * Copies a fixed number of bytes from a read buffer's memory into an array at a given offset. It
 * then advances the buffer's read position past those bytes.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import java.io.EOFException;
import java.nio.ByteBuffer;

public abstract class ByteReadUtils {
    public static final void readFully(ReadBuffer source, byte[] destination, int offset, int length) {
        try {
            Intrinsics.checkNotNullParameter(source, "<this>");
            Intrinsics.checkNotNullParameter(destination, "destination");
            ByteBuffer buffer = source.getMemory();
            int position = source.getReadPosition();
            // Available bytes are writePosition minus readPosition. For example, write 10 and read
            // 4 leave 6, so a length of 8 throws EOFException before any copy or discard.
            if (source.getWritePosition() - position < length) {
                throw new EOFException("Not enough bytes to read a byte array of size " + length + ".");
            }
            BufferCopies.copyTo(buffer, destination, position, length, offset);
            Unit unit = Unit.INSTANCE;
            // Discarding only after the copy succeeds leaves the read position untouched when the
            // check or copy fails.
            source.discard(length);
        } catch (Throwable e) {
            // Every throwable, the checked EOFException included, leaves as the same object rather
            // than wrapped.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
