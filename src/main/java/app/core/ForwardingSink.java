/*
 * Wraps another DataSink and forwards close, flush, timeout and write to it unchanged, so that
 * subclasses only override the calls they need to intercept.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ForwardingSink implements DataSink {
    public final DataSink delegate;

    public ForwardingSink(DataSink sink) {
        Intrinsics.checkNotNullParameter(sink, "delegate");
        this.delegate = sink;
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        // For example, a subclass named Foo that wraps a sink printing as X renders as Foo(X).
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }

    @Override
    public void write(Buffer buffer, long j) {
        Intrinsics.checkNotNullParameter(buffer, "source");
        this.delegate.write(buffer, j);
    }
}
