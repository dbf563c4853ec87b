package app.core;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * An extension of {@link ParcelFileDescriptor.AutoCloseOutputStream} that syncs the backing {@link
 * java.io.FileDescriptor} before closing.
 */
public final class SyncOnCloseOutputStream extends ParcelFileDescriptor.AutoCloseOutputStream {
    /**
     * Construct a new output stream that closes the given file
     * descriptor when the stream is closed.
     */
    public SyncOnCloseOutputStream(ParcelFileDescriptor fd) {
        super(fd);
    }

    @Override
    public void close() throws IOException {
        // Sync has to run first, because once super.close() has run the descriptor no longer
        // refers to the file.
        syncDescriptor();
        super.close();
    }

    /**
     * Close the backing file descriptor without syncing it.
     */
    public void closeWithoutSync() throws IOException {
        super.close();
    }

    // sync failures are ignored
    public final void syncDescriptor() {
        try {
            // Every Throwable is swallowed here, so close() still goes on to close the descriptor.
            getFD().sync();
        } catch (Throwable ignored) {
        }
    }
}
