package app.core;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Positioned writes through the channel of a file stream, for documents opened by descriptor.
 * Closing closes the stream and with it the descriptor.
 */
public final class ChannelOutput implements Closeable {
    private final FileOutputStream stream;
    private final FileChannel channel;

    public ChannelOutput(FileOutputStream stream) {
        this.stream = stream;
        this.channel = stream.getChannel();
    }

    public void seek(long position) throws IOException {
        channel.position(position);
    }

    public long length() throws IOException {
        return channel.size();
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        ByteBuffer source = ByteBuffer.wrap(buffer, offset, count);
        while (source.hasRemaining()) {
            channel.write(source);
        }
    }

    public void setLength(long length) throws IOException {
        if (length < channel.size()) {
            channel.truncate(length);
        }
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
