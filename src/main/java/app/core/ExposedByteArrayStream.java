/*
 * A ByteArrayOutputStream whose internal buffer is returned directly, without copying; the buffer
 * may be longer than the bytes written, so read it up to size().
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayStream extends ByteArrayOutputStream {
    public ExposedByteArrayStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        byte[] buf = this.buf;
        Intrinsics.checkNotNull(buf, "buf");
        return buf;
    }
}
