/*
 * Wraps an input stream and reports a large fixed available() count until a read returns -1, after
 * which it reports 0. All three read variants pass their result through onRead; skip and close
 * delegate directly.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {

	public final InputStream stream;
	// Reported as available until the end of the stream has been reached.
	public int remaining = 1 << 30;

	public LimitedInputStream(final InputStream stream) {
		this.stream = stream;
	}


	@Override
	public int available() {
		return this.remaining;
	}


	@Override
	public void close() throws IOException {

		this.stream.close();
	}

	@Override
	public int read() throws IOException {
		// A -1 result from any read variant switches available() to 0 permanently.
		return onRead(this.stream.read());
	}


	@Override
	public long skip(final long n) throws IOException {

		// Skipping does not change remaining, even when it reaches the end of the stream.
		return this.stream.skip(n);
	}

	public final int onRead(int result) {

		if (result == -1) {
			this.remaining = 0;

		}
		return result;
	}

	@Override
	public int read(final byte[] buffer) throws IOException {
		return onRead(this.stream.read(buffer));
	}

	@Override
	public int read(final byte[] buffer, final int byteOffset, int byteCount) throws IOException {
		return onRead(this.stream.read(buffer, byteOffset, byteCount));
	}
}
