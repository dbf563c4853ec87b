package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that counts the number of bytes it read.
 */
public final class CountingInputStream extends FilterInputStream {
    public long count;
    /**
     * -1 means no mark has been placed, and reset() rejects that state.
     */
    public long markCount = -1L;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
        // The count is saved at the mark so reset() can restore it to the same position.
        markCount = count;
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        // End of stream (-1) adds nothing to the count.
        if (result != -1) {
            count++;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int result = in.read(buffer, offset, count);
        if (result != -1) {
            // The parameter count shadows the field, hence this.count.
            this.count += result;
        }
        return result;
    }

    /**
     * Resets this stream and starts counting from the last position when {@link
     * #mark(int)} was invoked.
     *
     * @throws IOException if mark is not supported or no mark was placed
     */
    @Override
    public synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markCount == -1) {
            throw new IOException("Mark not set");
        }
        // The delegate resets first, so a failing reset leaves count unchanged.
        in.reset();
        count = markCount;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are added to the count as if they were read.
        long result = in.skip(byteCount);
        count += result;
        return result;
    }

    /**
     * Gets the current count of read bytes.
     */
    public long getCount() {
        return count;
    }

}
