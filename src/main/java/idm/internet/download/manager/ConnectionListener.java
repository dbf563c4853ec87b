/*
 * Receives the connection callbacks for one download being probed and turns each result into a
 * change on the add-download dialog. Callbacks that end an attempt clear the record's connecting
 * flag and post a task to handler. Each posted task gets this listener, and through its public
 * fields it reaches the dialog widgets, option boxes and shared state. A failure posts an error
 * task, a pause resets the dialog, and a normal connection posts the information task. An M3U8
 * connection marks the streams that AppUtils.isSameDownload matches to a stored download, clears
 * the shared connecting flag and posts DownloadRunnable. startDownload reads the option widgets,
 * opens the stream list dialog and then dismisses the wait dialog.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import core.AppUtils;
import app.core.DownloadTask4;
import app.core.DownloadError;
import app.core.DownloadListDialog;
import app.core.DownloadRunnable;
import app.core.DownloadListener2;
import app.core.DownloadManager;
import app.core.M3u8Stream;
import app.core.MaterialDialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ConnectionListener implements DownloadTask4.DownloadListener2 {

    /**
     * The constructor sets every field once and nothing here reassigns them. downloader supplies
     * the strings and the application context for the other members.
     */
    public final Downloader downloader;
    public final DownloadInfo info;
    public final MaterialDialog dialog;
    /**
     * This is the shared flag, not the record's own one. Of the callbacks here, only
     * onM3u8Connected resets it.
     */
    public final AtomicBoolean connecting;
    /**
     * Every result callback except onConnecting routes its dialog work through this handler.
     */
    public final Handler handler;
    public final String name;
    public final CheckBox optionBox1;
    public final CheckBox optionBox2;
    public final CheckBox optionBox3;
    public final CheckBox optionBox4;
    public final CheckBox optionBox5;
    public final SeekBar threadBar;
    public final MaterialEditText usernameEdit;
    public final MaterialEditText passwordEdit;
    public final View panel;
    public final StringBuilder log;
    public final MaterialEditText folderEdit;
    public final SeekBar speedBar;
    public final LinearLayout rowLayout;
    public final CheckBox optionBox6;
    public final FileNameView fileNameView;
    public final TextView infoText;
    public final MaterialBetterSpinner categorySpinner;
    public final LinearLayout layoutTop;
    public final LinearLayout layoutBottom;
    public final AtomicReference listRef;
    public final DownloadListener2 listener;
    public final ExecutorService executor;
    /**
     * The parameters of onM3u8Connected and startDownload are also named sites and shadow this
     * field, so those methods use the list passed in.
     */
    public final List sites;
    public final TextView titleText;
    public final TextView labelText;
    public final MaterialProgressBar progressBar;
    public final TextView statusText;
    public final CheckBox optionBox7;
    public final View buttonRow;
    public final View footer;
    public final AppCompatButton okButton;
    public final AppCompatButton cancelButton;


    /**
     * Only copies references into the fields. No argument is checked for null here.
     */
    public ConnectionListener(Downloader downloader, DownloadInfo info, MaterialDialog dialog, AtomicBoolean connecting,
                              Handler handler, String name, CheckBox optionBox1, CheckBox optionBox2,
                              CheckBox optionBox3, CheckBox optionBox4, CheckBox optionBox5, SeekBar threadBar,
                              MaterialEditText usernameEdit, MaterialEditText passwordEdit, View panel,
                              StringBuilder log, MaterialEditText folderEdit, SeekBar speedBar,
                              LinearLayout rowLayout, CheckBox optionBox6, FileNameView fileNameView,
                              TextView infoText, MaterialBetterSpinner categorySpinner, LinearLayout layoutTop,
                              LinearLayout layoutBottom, AtomicReference listRef, DownloadListener2 listener,
                              ExecutorService executor, List sites, TextView titleText, TextView labelText,
                              MaterialProgressBar progressBar, TextView statusText, CheckBox optionBox7,
                              View buttonRow, View footer, AppCompatButton okButton,
                              AppCompatButton cancelButton) {
        this.downloader = downloader;
        this.info = info;
        this.dialog = dialog;
        this.connecting = connecting;
        this.handler = handler;
        this.name = name;
        this.optionBox1 = optionBox1;
        this.optionBox2 = optionBox2;
        this.optionBox3 = optionBox3;
        this.optionBox4 = optionBox4;
        this.optionBox5 = optionBox5;
        this.threadBar = threadBar;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;
        this.panel = panel;
        this.log = log;
        this.folderEdit = folderEdit;
        this.speedBar = speedBar;
        this.rowLayout = rowLayout;
        this.optionBox6 = optionBox6;
        this.fileNameView = fileNameView;
        this.infoText = infoText;
        this.categorySpinner = categorySpinner;
        this.layoutTop = layoutTop;
        this.layoutBottom = layoutBottom;
        this.listRef = listRef;
        this.listener = listener;
        this.executor = executor;
        this.sites = sites;
        this.titleText = titleText;
        this.labelText = labelText;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.optionBox7 = optionBox7;
        this.buttonRow = buttonRow;
        this.footer = footer;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }


    /**
     * Every callback that ends an attempt passes false to info.setConnecting(), and only onConnecting passes
     * true.
     */
    @Override
    public void onConnectCanceled() {
        info.setConnecting(false);
    }


    @Override
    public void onConnectFailed(DownloadError error, int code, long size) {
        // The flag is cleared on the calling thread right away, while the error display is queued.
        // ShowErrorTask takes code before error, the reverse of this callback's order.
        info.setConnecting(false);
        handler.post(new ShowErrorTask(this, code, error, size));
    }


    @Override
    public void onConnectPaused() {
        // A pause carries no data, so ResetDialogTask gets only this listener.
        info.setConnecting(false);
        handler.post(new ResetDialogTask(this));
    }


    @Override
    public void onConnected(String finalUrl, String contentDisposition, String filename, long contentType,
                            long contentLength, boolean contentEncoding, String location, int statusCode,
                            String acceptRanges, String eTag, ArrayList headers, boolean realStatusCode,
                            String realFilename, int contentLengthHeader, String dateHeader, int partCount,
                            int connectionCount, String mime, boolean phone, double amount, boolean online,
                            boolean trackerList, boolean dhtEnabled, int downloadSpeedLimit, String context,
                            String transactionId, boolean responseRecorded, String spec, String vendor) {

        // Clearing the flag before the post means info already reports not connecting while
        // ShowDownloadInfoTask is still queued.
        info.setConnecting(false);
        // The values go on in a different order from the one received, with dateHeader second and
        // headers last. Keep the positions matched when either signature changes.
        handler.post(new ShowDownloadInfoTask(this, finalUrl, dateHeader, contentDisposition, eTag, filename,
                realFilename, contentLengthHeader, partCount, connectionCount, phone, amount, realStatusCode,
                context, transactionId, responseRecorded, spec, vendor, trackerList, dhtEnabled,
                downloadSpeedLimit, location, acceptRanges, contentEncoding, contentLength, statusCode, headers));
    }


    @Override
    public void onConnecting() {
        // This is the only callback that sets the flag to true. It also updates the dialog
        // directly instead of posting through handler.
        info.setConnecting(true);
        dialog.setTitleText(downloader.getString(R.string.connecting)).setContent(downloader.getString(R.string.please_wait));
    }


    /**
     * File creation, M3U8 key offers, unfetched resources, torrent connects and responses are
     * ignored here. The battery and data-usage checks always answer false.
     */
    @Override
    public void onCreateFile(long length, long position) {
    }


    @Override
    public boolean isLowBattery(Context context) {
        return false;
    }


    @Override
    public void onPotentialM3u8AesKey(int index, String keyUrl, String method, String iv, String url) {
    }


    @Override
    public boolean isDataUsageExceededLimitInCurrentSession() {
        return false;
    }


    @Override
    public void onResourcesNotFetched(int code, Set resources, boolean retry) {
    }


    @Override
    public void onM3u8Connected(List sites, long size, int segments, String url, int phone, int amount) {

        // Any Throwable from the query or the matching is caught. The selections made so far stay,
        // and the flags and the post below still run.
        try {
            // Matching is skipped when info.isSecureUri() is false or sites is null or empty. The runnable
            // is still posted with sites as given.
            if (info.isSecureUri() && sites != null && sites.size() > 0) {
                // The store is queried once per callback, before the loops, and every stream is
                // compared against that one list.
                List downloads = DownloadManager.getInstance().queryAll(downloader.getApplicationContext());
                // Flag streams whose address matches an existing download
                for (M3u8Stream stream : (List<M3u8Stream>) sites) {
                    // The raw lists are cast per element, so an entry of another type throws and
                    // ends matching through the catch.
                    for (DownloadInfo download : (List<DownloadInfo>) downloads) {
                        // Downloads whose getIdentifier() is empty are skipped. Each stream stops at its
                        // first match, so duplicates in the store select it only once.
                        if (!TextUtils.isEmpty(download.getIdentifier()) && AppUtils.isSameDownload(download.getIdentifier(), stream.getUrl())) {
                            // With streams A and B, and a stored identifier matching only B, B is
                            // selected and A keeps whatever state it had. Nothing here ever clears
                            // a selection.
                            stream.setSelected(true);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Both flags are cleared before the post: the record's own, and the shared connecting flag
        // that no other callback here resets.
        info.setConnecting(false);
        connecting.set(false);
        // segments, url, phone and amount come from this callback and the rest from the fields.
        // The arguments line up one for one with startDownload's parameters.
        handler.post(new DownloadRunnable(this, sites, info, name, optionBox1, optionBox2, optionBox3,
                optionBox4, optionBox5, threadBar, segments, url, phone, amount, connecting, dialog));
    }


    /**
     * The parameters shadow the fields of the same names, so only downloader is taken from a
     * field. The widget states are read once, at call time.
     */
    public final void startDownload(List sites, DownloadInfo info, String name, CheckBox optionBox1, CheckBox optionBox2,
                                    CheckBox optionBox3, CheckBox optionBox4, CheckBox optionBox5, SeekBar threadBar,
                                    int segments, String spec, int phone, int amount, AtomicBoolean connecting,
                                    MaterialDialog dialog) {

        Downloader owner = downloader;
        String resolvedName = AppUtils.resolveName(info.getTitle(), name);
        String referer = info.getUserAgent();
        // FileNameWatcher stores the typed file name with setReferer, so getReferer returns that
        // text here.
        String fileName = info.getReferer();
        boolean checked1 = optionBox1.isChecked();
        boolean checked2 = optionBox2.isChecked();
        boolean checked3 = optionBox3.isChecked();
        boolean checked5 = optionBox5.isChecked();
        // SeekBar progress counts from 0, so one is added: progress 0 gives 1 thread and progress
        // 7 gives 8.
        int threads = threadBar.getProgress() + 1;
        // This is the same isSecureUri check that gates stream matching in onM3u8Connected.
        boolean isResumable = info.isSecureUri();

        // The list dialog is shown before the wait dialog is dismissed, so one of them is on
        // screen throughout. It takes proxy, Wi-Fi, retry, hidden and advanced (the boxes here are
        // Wi-Fi, retry, advanced, move and proxy); this screen has no hidden box, so the record's
        // own flag goes, and "move" is asked again on the add dialog of the stream picked.
        new DownloadListDialog(owner, sites, resolvedName, referer, fileName, checked5, checked1, checked2,
                info.isHidden(), checked3, threads, segments, spec, phone, amount, isResumable,
                new DownloadDialogListener(this, connecting)).show();

        // A null dialog is skipped and any error while dismissing is swallowed. The list dialog,
        // already shown, stays up either way.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }


    @Override
    public void onConnectTorrent(String url) {

    }


    @Override
    public void onResponse(String url, int code, int threads, int retries, String fileName, String mime,
                           String referer, String userAgent, String cookies, String headers, long length,
                           boolean resumable, String eTag, String lastModified, List segments, String hash,
                           boolean chunked, String redirect, int minSpeed, int maxSpeed, int timeout,
                           String proxy, boolean secure, String method, String body) {

    }
}
