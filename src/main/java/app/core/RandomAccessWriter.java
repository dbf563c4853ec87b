/*
 * Gives one write interface over two targets: a RandomAccessFile or a ChannelOutput, with exactly
 * one set by the constructor used. Each method forwards to whichever target is set, so seek then
 * write places bytes at an offset, and close closes that target.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download part at its own offset, either into a local file or into a document opened
 * by descriptor (SmartFile.openRandomAccess chooses).
 */
public final class RandomAccessWriter implements Closeable {
    /**
     * Exactly one of file and channel is non-null, and every method tests file first.
     */
    private final RandomAccessFile file;
    private final ChannelOutput channel;

    public RandomAccessWriter(RandomAccessFile file) {
        this.file = file;
        this.channel = null;
    }

    public RandomAccessWriter(ChannelOutput channel) {
        this.file = null;
        this.channel = channel;
    }

    public void seek(long position) throws IOException {
        if (file != null) {
            file.seek(position);
        } else {
            channel.seek(position);
        }
    }

    public long length() throws IOException {
        return file != null ? file.length() : channel.length();
    }

    public void setLength(long length) throws IOException {
        if (file != null) {
            file.setLength(length);
        } else {
            channel.setLength(length);
        }
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (file != null) {
            file.write(buffer, offset, count);
        } else {
            channel.write(buffer, offset, count);
        }
    }

    public void write(byte[] buffer) throws IOException {
        // Writes the whole array from index 0; a null array throws NullPointerException on
        // buffer.length.
        write(buffer, 0, buffer.length);
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
        } else {
            channel.close();
        }
    }
}
