/*
 * Packages the nineteen arguments needed to start a download so the call can run later as a
 * Runnable. The constructor only stores them in final public fields. run() then passes them
 * unchanged, in the same order, to DownloadDialogs.startDownloadWithPreview. Nothing is validated
 * or copied, so the referDomains map, the callbacks, the listener and the Activity are the
 * caller's own objects.
 */
package app.core;

import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.IDMDownloadListener;

import android.app.Activity;

import java.util.Map;

import idm.internet.download.manager.DownloadDialogs;

public final class DownloadLauncher implements Runnable {

    /**
     * Each parameter maps one to one onto the field of the same meaning below. The Activity stays
     * reachable for as long as this instance is held.
     */
    public DownloadLauncher(boolean useIdm, String url, String userAgent, String contentDisposition, String mimeType, String cookies, Map referDomains, RequestType downloadOption, boolean forcePrivate, String timestamp, Callback2 onConfirm, Callback2 onCancel, boolean showDialog, final IDMDownloadListener listener, AdBlock adBlock, boolean isUserAction, boolean isFromLink, boolean isSilent, Activity mActivity) {
        this.useIdm = useIdm;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.cookies = cookies;
        this.referDomains = referDomains;
        this.downloadOption = downloadOption;
        this.forcePrivate = forcePrivate;
        this.timestamp = timestamp;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.showDialog = showDialog;
        this.listener = listener;
        this.adBlock = adBlock;
        this.isUserAction = isUserAction;
        this.isFromLink = isFromLink;
        this.isSilent = isSilent;
        this.activity = mActivity;
    }
    public final boolean useIdm;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;
    public final String cookies;
    public final Map referDomains;
    public final RequestType downloadOption;
    public final boolean forcePrivate;
    public final String timestamp;
    public final Callback2 onConfirm;
    public final Callback2 onCancel;
    public final boolean showDialog;
    public final IDMDownloadListener listener;
    public final AdBlock adBlock;
    public final boolean isUserAction;
    public final boolean isFromLink;
    public final boolean isSilent;
    public final Activity activity;

    /**
     * Executes on whichever thread runs this Runnable; the class never switches threads itself.
     */
    @Override
    public final void run() {
        // The argument order must match the parameter order of startDownloadWithPreview. Several
        // adjacent Strings and booleans here would swap silently if reordered.
        DownloadDialogs.startDownloadWithPreview(useIdm, url, userAgent, contentDisposition, mimeType, cookies, referDomains, downloadOption, forcePrivate, timestamp, onConfirm, onCancel, showDialog, listener, adBlock, isUserAction, isFromLink, isSilent, activity);
    }

}
