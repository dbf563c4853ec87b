/*
 * Turns a typed link into a DownloadInfo and passes it to the callback. It checks the URL, fills
 * defaults from the settings, overrides them with the given values, and can store the folder as
 * the new default.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.Map;
import java.util.function.Consumer;

import core.AppUtils;

/**
 * Builds the download a typed link stands for, with the settings' defaults and the values given,
 * and hands it on (MainActivity opens its add dialog with it).
 */
public class DialogHelper {

    public static void showAddDialog(Activity activity, boolean torrent, String url, String fileName, String referer,
                                     String folder, String userAgent, String cookies, boolean wifiOnly, boolean hidden,
                                     Map headers, Consumer<Object> callback, boolean start, boolean rememberFolder) {
        // A null or empty URL throws, with the localized prompt as the message, and the callback
        // is not called.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException(activity.getString(R.string.enter_url));
        }
        // A null or empty folder falls back to the settings download path, and a null user agent
        // becomes an empty string.
        DownloadInfo info = new DownloadInfo(true)
                .setDirectory(TextUtils.isEmpty(folder) ? AppUtils.getSettings(activity).getDownloadPath() : folder)
                .setUserAgent(userAgent == null ? "" : userAgent);
        // Wi-Fi-only is on if either the caller or the settings ask for it, and the URL is trimmed
        // before it is stored.
        info.setWifiOnly(wifiOnly || AppUtils.getSettings(activity).isWifiOnly()).setUrl(url.trim())
                .setRetryEnabled(AppUtils.getSettings(activity).isRetryEnabled())
                .setThreadCount(AppUtils.getSettings(activity).getThreadCount(), true).applySpeedLimits(activity);
        // An empty file name, referer or cookie string leaves the DownloadInfo's own value in
        // place.
        if (!TextUtils.isEmpty(fileName)) {
            info.setFileName(fileName);
        }
        if (!TextUtils.isEmpty(referer)) {
            info.setReferer(referer);
        }
        if (!TextUtils.isEmpty(cookies)) {
            info.setCookies(cookies);
        }
        info.setHeaders(AppUtils.serializeHeaders(headers));
        info.setHidden(hidden);
        // The folder is saved only when the caller asks to remember it and actually gave one, so a
        // default taken from settings is not written back.
        if (rememberFolder && !TextUtils.isEmpty(folder)) {
            AppUtils.getSettings(activity).setDownloadFolder(folder);
        }
        // The callback runs synchronously on the calling thread, after any folder setting has been
        // saved.
        callback.accept(info);
    }
}
