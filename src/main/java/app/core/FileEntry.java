package app.core;

import android.net.Uri;

/**
 * A file that is opened through its own content URI (a file of a document tree) rather than the
 * URI of its path.
 */
public interface FileEntry {
    boolean hasContentUri();

    Uri getContentUri();
}
