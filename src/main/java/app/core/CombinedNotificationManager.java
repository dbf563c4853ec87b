package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.concurrent.ConcurrentHashMap;

import idm.internet.download.manager.DownloadUtils;

/**
 * DownloadService's notifications: one a running download (keyed by the download's key) and the
 * combined summary over all of them. While the app's own screen is in front (setAppResumed) the
 * per-download notifications are kept but not posted again.
 */
public class CombinedNotificationManager {
    public final Context context;
    public final ConcurrentHashMap<String, DownloadInfo> shown = new ConcurrentHashMap<>();
    public volatile CharSequence summary;
    public volatile float summaryProgress = -1f;
    public volatile boolean appResumed;
    public volatile boolean disposed;

    public CombinedNotificationManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
    }

    /**
     * Shows or updates the notification of one download.
     */
    public void update(DownloadInfo info) {
        if (info == null || info.getKey() == null) {
            return;
        }
        shown.put(info.getKey(), info);
        if (!disposed && !appResumed) {
            DownloadUtils.showNotification(context, info);
            if (disposed) {
                DownloadUtils.cancelNotification(context, info);
            }
        }
    }

    /**
     * Shows the combined notification: message is one line a download, progress the overall
     * percentage (negative when unknown).
     */
    public void showSummary(CharSequence message, float progress) {
        summary = message;
        summaryProgress = progress;
        if (disposed) {
            return;
        }
        DownloadUtils.showDownloadNotification(context, message, null,
                progress < 0 ? message : Math.round(progress) + "%", true, false, shown, shown.size());
    }

    /**
     * Removes the notification of the download with this key.
     */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        DownloadInfo info = shown.remove(key);
        if (info != null) {
            DownloadUtils.cancelNotification(context, info);
        }
    }

    /**
     * Posts every notification again (after a settings or theme change).
     */
    public void refresh() {
        if (disposed) {
            return;
        }
        if (!appResumed) {
            for (DownloadInfo info : shown.values()) {
                DownloadUtils.showNotification(context, info);
            }
        }
        if (summary != null) {
            showSummary(summary, summaryProgress);
        }
    }

    public boolean isAppResumed() {
        return appResumed;
    }

    public void setAppResumed(boolean resumed) {
        boolean changed = appResumed != resumed;
        appResumed = resumed;
        if (changed && !resumed) {
            refresh();
        }
    }

    /**
     * Removes all per-download notifications.
     */
    public void clearAll() {
        for (DownloadInfo info : shown.values()) {
            DownloadUtils.cancelNotification(context, info);
        }
        shown.clear();
    }

    /**
     * Called when the service is destroyed; nothing is posted afterwards.
     */
    public void dispose() {
        disposed = true;
        clearAll();
        summary = null;
    }
}
