/*
 * Captures, once at construction, a channel's unwrapped form, a buffer taken from the default
 * pool, that pool itself, and the current segment from the channel's state, so later code reads
 * them as plain fields.
 */
package app.core;

import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlin.jvm.internal.Intrinsics;
import java.nio.ByteBuffer;

public final class ChannelBufferHolder {

    public ChannelBufferHolder(BufferedChannel channel) {
        super();
        Intrinsics.checkNotNullParameter(channel, "channel");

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
