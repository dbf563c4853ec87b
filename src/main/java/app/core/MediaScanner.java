package app.core;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.List;

/**
 * Hands files to the system media scanner, so galleries and players see them.
 */
public final class MediaScanner {
    private MediaScanner() {
    }

    public static void scan(Context context, List<SmartFile> files) {
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
