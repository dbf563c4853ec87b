/*
 * Holds the arguments for a download and, on a dialog click, passes them with the dialog and the
 * chosen action to DownloadDialogs.startDownload.
 */
package app.core;

import android.app.Activity;

import idm.internet.download.manager.DownloadDialogs;

public final class DownloadClickListener2 implements MaterialDialog.AppDialogListener {
    public final Activity activity;
    public final String url;
    public final boolean resumable;
    public final String fileName;
    public final String referrer;
    public final boolean confirm;
    public final Callback2 callback;

    public DownloadClickListener2(Activity activity, String url, boolean effectivelyFinal, String fileName, String referrer, boolean confirm, Callback2 callback) {
        this.activity = activity;
        this.url = url;
        // The constructor argument named effectivelyFinal is what becomes the resumable flag.
        this.resumable = effectivelyFinal;
        this.fileName = fileName;
        this.referrer = referrer;
        this.confirm = confirm;
        this.callback = callback;
    }

    @Override
    public final void onClick(MaterialDialog dialog, Sentiment action) {
        // All stored fields are passed on unchanged; the listener adds no logic of its own.
        DownloadDialogs.startDownload(activity, url, resumable, fileName, referrer, confirm, callback, dialog, action);
    }
}
