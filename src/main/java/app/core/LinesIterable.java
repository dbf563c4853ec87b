/*
 * Exposes a BufferedReader as an iterable of its lines, read lazily one at a time. Each iterator
 * reads from the same reader, so lines taken by one iterator are gone for any other. Iteration
 * cannot restart once the reader is exhausted.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LinesIterable implements IterableSource {
    public final BufferedReader reader;

    public LinesIterable(BufferedReader reader) {
        Intrinsics.checkNotNullParameter(reader, "reader");
        this.reader = reader;
    }

    public static final BufferedReader readerOf(LinesIterable iterable) {
        return iterable.reader;
    }

    @Override
    public Iterator<String> iterator() {
        return new LineIterator();
    }

    private final class LineIterator implements Iterator<String>, RandomAccessMarker {
        private String line;
        private boolean done;

        @Override
        public boolean hasNext() {
            try {
                // The pending line is cached so that repeated hasNext calls do not consume lines,
                // and done stops any further readLine calls after the end is reached.
                if (line == null && !done) {
                    line = LinesIterable.readerOf(LinesIterable.this).readLine();
                    if (line == null) {
                        done = true;
                        return false;
                    } else {
                        return true;
                    }
                }
                return line != null;
            } catch (IOException e) {
                // The IOException is rethrown as-is without being wrapped, even though hasNext
                // declares no checked exceptions.
                throw rethrow(e);
            }
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            String result = line;
            // Clearing the cached line makes the next hasNext call read a fresh line.
            line = null;
            Intrinsics.checkNotNull(result);
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        public LineIterator() {
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
