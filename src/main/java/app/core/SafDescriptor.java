package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file on a storage volume the app reaches through a granted document tree: opens it by its
 * document uri under the tree root.
 */
public final class SafDescriptor {
    private final Context context;
    private final String rootName;
    private final File file;

    public SafDescriptor(Context context, String rootName, File file) {
        this.context = context;
        this.rootName = rootName;
        this.file = file;
    }

    /**
     * Returns a raw descriptor in the given mode ("r", "w", "rw"), which the caller must close.
     */
    public int openFd(Context ctx, String mode) throws FileNotFoundException {
        Context c = ctx != null ? ctx : context;
        Uri uri = SmartFile.getDocumentUri(c, rootName, file);
        if (uri == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        ParcelFileDescriptor pfd = c.getContentResolver().openFileDescriptor(uri, mode);
        if (pfd == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return pfd.detachFd();
    }
}
