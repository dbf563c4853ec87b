package app.core;

import android.util.Log;

/**
 * Debug log of the download engine and DownloadService (logcat, debug level).
 */
public abstract class Logger3 {
    public static final String TAG = "DownloadManager";

    public static void log(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message == null ? "null" : message);
    }
}
