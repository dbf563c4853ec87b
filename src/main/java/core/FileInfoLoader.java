/*
 * A Runnable meant to run off the UI thread: it does the file lookups in run, then posts the
 * finished text to the UI thread. Any exception becomes the shown text, and nothing is posted once
 * the fragment has no activity.
 */
package core;

import android.app.Activity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.SmartFile;
import com.aspsine.multithreaddownload.DownloadInfo;

/**
 * Reads the facts of a download's file off the UI thread (type, size on disk, time of change)
 * and shows them in the details dialog's status line, hiding its progress view.
 */
public class FileInfoLoader implements Runnable {
    public final Fragment fragment;
    public final DownloadInfo info;
    public final TextView statusView;
    public final View view;
    public final View progressView;

    public FileInfoLoader(Fragment fragment, DownloadInfo info, TextView statusView, View view, View progressView) {
        this.fragment = fragment;
        this.info = info;
        this.statusView = statusView;
        this.view = view;
        this.progressView = progressView;
    }

    @Override
    public void run() {
        String text;
        try {
            SmartFile file = new SmartFile(info.getFullPath());
            if (!file.exists()) {
                text = "-";
            } else {
                String name = info.getFileName();
                // The extension after the last dot is lower-cased before the lookup, so
                // "Movie.MP4" gives "mp4"; a name with no dot gives "".
                String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                // Reads like "video/mp4, size, date and time"; a type the map does not know shows
                // "-".
                text = (type != null ? type : "-") + ", " + AppUtils.formatSize(file.getLength(false)) + ", "
                        + java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(file.getLastModified(false)));
            }
        } catch (Throwable e) {
            // String.valueOf turns a null message into the text "null".
            text = String.valueOf(e.getMessage());
        }
        final String result = text;
        Activity activity = fragment.getActivity();
        // When the fragment is detached, the views are left as they are.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            statusView.setText(result);
            statusView.setVisibility(View.VISIBLE);
            // The progress view is optional.
            if (progressView != null) progressView.setVisibility(View.GONE);
        });
    }
}
