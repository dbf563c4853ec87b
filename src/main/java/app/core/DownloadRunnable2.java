/*
 * Captures the full set of parameters for a download request when it is built, then hands all of
 * them to DownloadDialogs.show when run. Because the call is wrapped in a Runnable, it can be
 * deferred or posted elsewhere while the arguments stay fixed in final fields.
 */
package app.core;

import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.IDMDownloadListener;

import android.app.Activity;

import idm.internet.download.manager.DownloadDialogs;

import java.util.Map;

public final class DownloadRunnable2 implements Runnable {
    public final boolean showDialog;
    public final String url;
    public final String fileName;
    public final String mimeType;
    public final String userAgent;
    public final String cookie;
    public final RequestType requestType;
    public final boolean isIncognito;
    public final String pageUrl;
    public final Callback2 callback;
    public final Activity activity;
    public final IDMDownloadListener downloadListener;
    public final AdBlock adBlock;
    public final boolean isVideo;
    public final boolean isPlayable;
    public final boolean isSecure;
    public final Map headers;

    /**
     * The parameter order differs from the field order: headers comes right after cookie, which
     * matches the argument order used in run.
     */
    public DownloadRunnable2(boolean showDialog, String url, String fileName, String mimeType, String userAgent, String cookie, Map headers, RequestType requestType, boolean isIncognito, String pageUrl,
                             Callback2 callback, Activity activity, IDMDownloadListener downloadListener, AdBlock adBlock, boolean isVideo, boolean isPlayable, boolean isSecure) {
        this.showDialog = showDialog;
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.userAgent = userAgent;
        this.cookie = cookie;
        this.headers = headers;
        this.requestType = requestType;
        this.isIncognito = isIncognito;
        this.pageUrl = pageUrl;
        this.callback = callback;
        this.activity = activity;
        this.downloadListener = downloadListener;
        this.adBlock = adBlock;
        this.isVideo = isVideo;
        this.isPlayable = isPlayable;
        this.isSecure = isSecure;
    }

    @Override
    public final void run() {
        // Each field is forwarded in constructor order; nothing is checked or copied here, so null
        // values reach DownloadDialogs.show exactly as given.
        DownloadDialogs.show(this.showDialog, this.url, this.fileName, this.mimeType, this.userAgent, this.cookie, this.headers, this.requestType, this.isIncognito, this.pageUrl, this.callback, this.activity, this.downloadListener, this.adBlock, this.isVideo, this.isPlayable, this.isSecure);
    }
}
