/*
 * Base byte source that passes read, timeout and close straight to a wrapped delegate, so a
 * subclass overrides only the calls it wants to change. The delegate is checked for non-null once
 * in the constructor and is never replaced.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class ForwardingSource implements ByteSource {

    @NotNull
    private final ByteSource delegate;

    public ForwardingSource(ByteSource delegate) {
        Intrinsics.checkNotNull(delegate, "delegate");
        this.delegate = delegate;
    }

    @DelegateDeprecated
    @NotNull
    public final ByteSource _deprecated_delegate() {
        // Returns the same object as delegate(); the two accessors are interchangeable.
        return this.delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    @NotNull
    public final ByteSource delegate() {
        return this.delegate;
    }

    @Override // app.core.ByteSource
    public long read(BufferSink bufferSink, long j) {
        Intrinsics.checkNotNull(bufferSink, "sink");
        // The count comes straight from the delegate; nothing is buffered or counted here.
        return this.delegate.read(bufferSink, j);
    }

    @Override // app.core.ByteSource
    @NotNull
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    @NotNull
    public String toString() {
        // The text is the runtime subclass's simple name around the delegate's text, e.g.
        // Name(delegate).
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
