package app.core;

import java.nio.ByteBuffer;

public final class ChannelBufferHolder {

    /**
     * The segment is read from the unwrapped channel's state, not from the one passed in. The
     * buffer and the pool field each come from a separate BufferPool.DEFAULT.pool() call.
     */
    public ChannelBufferHolder(BufferedChannel channel) {
        super();
        Preconditions2.checkNotNullParameter(channel, "channel");

        this.bufferedChannel = channel.unwrap();
        this.buffer = BufferPool.DEFAULT.pool().take();
        this.pool = BufferPool.DEFAULT.pool();
        this.segment = bufferedChannel.state().segment;

    }

    public BufferedChannel bufferedChannel;
    public ByteBuffer buffer;
    public BufferPool pool;
    public Segment segment;

}
