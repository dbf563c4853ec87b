/*
 * Handles a button click on the add-download dialog, which runs as either a start pass or a
 * resolution pass. The start pass runs once the link's file is known, the info is completed, or a
 * magnet link was handled. It may ask for confirmation off Wi-Fi, then runs a PrepareDownloadTask
 * through startDownload. The resolution pass writes the URL, referer and credentials onto the
 * shared DownloadInfo and hands work to the shared executor. That work is a TorrentFetchTask for
 * torrent, .torrent and magnet links, a MediaLinkTask for recognized media sites, or a
 * CancellableRequest. The running task is kept in taskRef or asyncRef, so a later click cancels it
 * before starting another.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.CancellableRequest;
import app.core.DownloadTask4;
import app.core.LinkType;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.DownloadListener2;
import app.core.TorrentFetchTask;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class StartListener implements MaterialDialog.AppDialogListener {

    /**
     * Supplies the strings, the application context, the dialog builder context and the proxy
     * settings read during a click.
     */
    public final Downloader downloader;
    public final MaterialEditText urlField;
    public final MaterialEditText nameField;
    public final DownloadInfo info;
    public final FileNameView fileNameView;
    public final TextView errorView;
    /**
     * Shared flag set when a magnet link is turned into torrent info. Once it is true, the next
     * click takes the start branch even if the file is not yet known.
     */
    public final AtomicBoolean magnetHandled;
    public final MaterialEditText titleField;
    public final MaterialProgressBar progressBar;
    public final MaterialEditText userField;
    public final MaterialEditText passwordField;
    public final MaterialDialog dialog;
    /**
     * Holds the last TorrentFetchTask started here. It is cast back to TorrentFetchTask and
     * cancelled before a new fetch replaces it, so it must only ever hold that type.
     */
    public final AtomicReference taskRef;
    public final DownloadListener2 downloadListener;
    public final ExecutorService executor;
    /**
     * Base folder text passed to AppUtils.buildDownloadPath when a .torrent or magnet link sets
     * the download directory.
     */
    public final StringBuilder pathBuilder;
    public final SeekBar progressSeek;
    public final LinearLayout progressLayout;
    public final CheckBox progressCheck;
    public final CheckBox sizeCheck;
    public final CheckBox resumeCheck;
    public final TextView statusView;
    public final MaterialBetterSpinner typeSpinner;
    public final LinearLayout optionsLayout;
    public final LinearLayout proxyLayout;
    /**
     * When true, links of a recognized media kind skip MediaLinkTask and go straight to the plain
     * CancellableRequest.
     */
    public final boolean skipMediaLookup;
    public final AtomicReference cancelRef;
    /**
     * Fallback title for the CancellableRequest. It is offered only when the info has no title and
     * the proxy is off.
     */
    public final String defaultPath;
    /**
     * Holds the last CancellableRequest and is cancelled and replaced the same way as taskRef, so
     * it must hold only that type.
     */
    public final AtomicReference asyncRef;
    public final DownloadTask4.DownloadListener2 downloadCallback;
    public final CheckBox captureCheck;
    public final CheckBox confirmCheck;
    public final CheckBox proxyCheck;
    public final SeekBar threadSeek;
    public final SeekBar bufferSeek;
    public final MaterialEditText sourceField;
    public final MaterialEditText destField;
    /**
     * Forwarded to startDownload, where it lands in the parameter named converting1.
     */
    public final boolean prefetch;
    public final List items;
    public final CheckBox extraCheckA;
    public final CheckBox extraCheckB;
    public final CheckBox extraCheckC;

    /**
     * Only stores references and reads nothing. Widget states and the shared atomic values are
     * therefore read fresh on every click, and state kept between clicks lives in those shared
     * objects.
     */
    public StartListener(Downloader downloader, MaterialEditText urlField,
                         MaterialEditText nameField, DownloadInfo info, FileNameView fileNameView,
                         TextView errorView, AtomicBoolean magnetHandled,
                         MaterialEditText titleField, MaterialProgressBar progressBar,
                         MaterialEditText userField, MaterialEditText passwordField, MaterialDialog dialog,
                         AtomicReference taskRef, DownloadListener2 downloadListener,
                         ExecutorService executor, StringBuilder pathBuilder, SeekBar progressSeek,
                         LinearLayout progressLayout, CheckBox progressCheck, CheckBox sizeCheck,
                         CheckBox resumeCheck, TextView statusView, MaterialBetterSpinner typeSpinner,
                         LinearLayout optionsLayout, LinearLayout proxyLayout, boolean skipMediaLookup,
                         AtomicReference cancelRef, String defaultPath, AtomicReference asyncRef,
                         DownloadTask4.DownloadListener2 downloadCallback, CheckBox captureCheck,
                         CheckBox confirmCheck, CheckBox proxyCheck, SeekBar threadSeek,
                         SeekBar bufferSeek, MaterialEditText sourceField, MaterialEditText destField,
                         boolean prefetch, List items, CheckBox extraCheckA,
                         CheckBox extraCheckB, CheckBox extraCheckC) {
        this.downloader = downloader;
        this.urlField = urlField;
        this.nameField = nameField;
        this.info = info;
        this.fileNameView = fileNameView;
        this.errorView = errorView;
        this.magnetHandled = magnetHandled;
        this.titleField = titleField;
        this.progressBar = progressBar;
        this.userField = userField;
        this.passwordField = passwordField;
        this.dialog = dialog;
        this.taskRef = taskRef;
        this.downloadListener = downloadListener;
        this.executor = executor;
        this.pathBuilder = pathBuilder;
        this.progressSeek = progressSeek;
        this.progressLayout = progressLayout;
        this.progressCheck = progressCheck;
        this.sizeCheck = sizeCheck;
        this.resumeCheck = resumeCheck;
        this.statusView = statusView;
        this.typeSpinner = typeSpinner;
        this.optionsLayout = optionsLayout;
        this.proxyLayout = proxyLayout;
        this.skipMediaLookup = skipMediaLookup;
        this.cancelRef = cancelRef;
        this.defaultPath = defaultPath;
        this.asyncRef = asyncRef;
        this.downloadCallback = downloadCallback;
        this.captureCheck = captureCheck;
        this.confirmCheck = confirmCheck;
        this.proxyCheck = proxyCheck;
        this.threadSeek = threadSeek;
        this.bufferSeek = bufferSeek;
        this.sourceField = sourceField;
        this.destField = destField;
        this.prefetch = prefetch;
        this.items = items;
        this.extraCheckA = extraCheckA;
        this.extraCheckB = extraCheckB;
        this.extraCheckC = extraCheckC;
    }

    /**
     * The start branch runs only when the link was resolved (the file is known) or the info is
     * completed, or when a magnet link was already handled. Any other state goes through link resolution first, so a later click can
     * start it.
     */
    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        // Both texts are read once per click, so every branch below sees the same URL and name.
        MaterialEditText url = urlField;
        MaterialEditText name = nameField;
        DownloadInfo downloadInfo = info;
        String fileUrl = AppUtils.getText(url);
        String fileName = AppUtils.getText(name);

        final SmartFile file;
        Uri uri;

        // A non-torrent info, or any info while offline, gets an editable file name. The layout
        // switch further down locks it again for a torrent when online.
        if (!downloadInfo.isTorrent() || !AppUtils.isNetworkConnected())
            fileNameView.setEnabled(true);

        // An empty URL only shows an error and starts nothing. The error view's tag is cleared
        // along with setting its text.
        if (fileUrl.length() == 0) {
            errorView.setText(downloader.getString(2131954034) + ": "
                + downloader.getString(2131952452));
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
        } else if (downloadInfo.isFileAvailable() || downloadInfo.isCompleted()
            || magnetHandled.get()) {

            // The file name is required only in this start branch. The resolution branch below
            // never checks it.
            if (fileName.length() == 0) {
                errorView.setText(downloader.getString(2131954034) + ": "
                    + downloader.getString(2131952453));
                errorView.setTag("");
                errorView.setVisibility(View.VISIBLE);
                return;
            }


            // Wrapped in a Runnable so the same start call can run at once or after the
            // confirmation prompt. The local dialog is the clicked dialog parameter and
            // this.dialog is the field; both are passed on.
            Runnable confirmR = () -> startDownload(downloadInfo, fileName,
                typeSpinner, fileUrl, fileNameView, confirmCheck, sizeCheck, resumeCheck, proxyCheck,
                captureCheck, threadSeek, bufferSeek, userField, passwordField, progressSeek,
                progressCheck, sourceField, destField, prefetch, items, errorView, dialog, this.dialog,
                extraCheckA, extraCheckB, extraCheckC);

            // The prompt appears only when confirmCheck is checked and the device is not on Wi-Fi.
            // For example, checked on mobile data shows the prompt, while checked on Wi-Fi, or
            // unchecked, runs confirmR directly.
            if (confirmCheck.isChecked() && !AppUtils.isWifi(downloader.getApplicationContext())) {
                // Not cancelable, so it closes only through its buttons. The positive button
                // unchecks confirmCheck, and confirmR is handed to the dismiss listener rather
                // than to either button.
                new MaterialDialog.Builder(downloader)
                    .cancelable(false)
                    .content(Html.fromHtml(downloader.getString(2131954330,
                        "<b>" + downloader.getString(2131954360) + "</b>")))
                    .positiveText(downloader.getString(2131951697))
                    .negativeText(downloader.getString(2131951683))
                    .onPositive((MaterialDialog confirmDialog, Sentiment sentiment) -> uncheckOnConfirm(confirmCheck, confirmDialog, sentiment))
                    .dismissListener(new RunOnDismissListener(StartListener.this, confirmR))
                    .show();
            } else {
                confirmR.run();
            }
        } else {
            // Resolution branch: the URL and referer fields are locked and the progress bar is
            // shown while a task works. This method does not unlock them again.
            url.setEnabled(false);
            titleField.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            errorView.setText("");
            errorView.setTag("");
            errorView.setVisibility(View.GONE);

            // The URL, referer and trimmed credentials go onto the info before any task below
            // reads them.
            downloadInfo.setUrl(fileUrl);
            downloadInfo.setReferer(AppUtils.getText(titleField));
            String un = userField.getText().toString().trim();
            String pw = passwordField.getText().toString().trim();
            downloadInfo.setCredentials(un, pw);

            // Offline, no torrent fetch starts. Control falls through to the layout switch, whose
            // second branch still starts a lookup task.
            if (AppUtils.isNetworkConnected()) {
                // An info already marked as torrent only re-fetches its metadata and returns
                // early, so the layout switch below is skipped.
                if (downloadInfo.isTorrent()) {
                    this.dialog
                        .setTitleText(downloader.getString(2131951707))
                        .setContent(downloader.getString(2131953884));
                    // The earlier fetch is cancelled first so only the newest task stays in
                    // taskRef. The same pattern repeats before every fetch and request below.
                    if (taskRef.get() != null)
                        ((TorrentFetchTask) taskRef.get()).cancel();
                    TorrentFetchTask task = new TorrentFetchTask(downloader, downloadInfo.getUrl(),
                        downloadInfo.getSourceUrl(), downloadInfo.getTorrent().getTorrentPath(),
                        downloadListener, downloadInfo.isProxy());
                    taskRef.set(task);
                    // execute can throw, for example RejectedExecutionException once the executor
                    // is shut down. The message is toasted only while the dialog is still open.
                    try {
                        executor.execute(task);
                    } catch (Throwable tm) {
                        if (!this.dialog.isDismissed())
                            AppUtils.toast(downloader.getApplicationContext(), tm.getMessage());
                    }
                    return;
                } else {
                    try {
                        // A blank URL creates no task. Any Throwable raised in this block is
                        // caught and ignored, so a failing URL simply falls through to the layout
                        // switch.
                        if (!AppUtils.isEmpty(downloadInfo.getUrl())) {
                            file = new SmartFile(downloadInfo.getUrl());
                            if (AppUtils.isWebUrl(downloadInfo.getUrl())) {
                                // A web URL counts as a torrent only when the name from SmartFile
                                // ends in .torrent, compared without case. Other web links start
                                // no fetch here and go on to the layout switch.
                                if (file.getName().toLowerCase().endsWith(".torrent")) {
                                    Torrent torrent = new Torrent();
                                    torrent.setSavePath(AppUtils.getPreferences(downloader.getApplicationContext()).getTorrentPath());
                                    // The directory is built from pathBuilder's current text with
                                    // the same arguments the magnet branch uses, and it replaces
                                    // any directory the info already had.
                                    String path = AppUtils.buildDownloadPath(
                                        downloader.getApplicationContext(),
                                        pathBuilder.toString(),
                                        8, false);
                                    downloadInfo.setDirectory(path);

                                    // The folder field shows the torrent folder just set.
                                    nameField.setTextProgrammatically(downloadInfo.getDirectory());
                                    // The torrent must be attached before the task is built,
                                    // because the task takes its path from
                                    // getTorrent().getTorrentPath().
                                    downloadInfo.setTorrent(torrent);
                                    if (taskRef.get() != null)
                                        ((TorrentFetchTask) taskRef.get()).cancel();
                                    TorrentFetchTask task = new TorrentFetchTask(downloader, downloadInfo.getUrl(),
                                        downloadInfo.getSourceUrl(), downloadInfo.getTorrent().getTorrentPath(),
                                        downloadListener, downloadInfo.isProxy());
                                    taskRef.set(task);
                                    try {
                                        executor.execute(task);
                                    } catch (Throwable tm) {
                                        if (!this.dialog.isDismissed())
                                            AppUtils.toast(downloader.getApplicationContext(), tm.getMessage());
                                    }
                                }
                            } else {
                                // Non-web URLs are tested for a magnet scheme, compared without
                                // case, so both "magnet:?xt=..." and "MAGNET:?xt=..." match. The
                                // null checks cover text with no scheme at all, such as a bare
                                // path.
                                uri = Uri.parse(downloadInfo.getUrl());
                                if (uri != null && uri.getScheme() != null
                                    && uri.getScheme().equalsIgnoreCase("magnet")) {
                                    Torrent torrent = new Torrent();
                                    torrent.setSavePath(AppUtils.getPreferences(downloader.getApplicationContext()).getTorrentPath());
                                    String path = AppUtils.buildDownloadPath(downloader.getApplicationContext(), pathBuilder.toString(), 8, false);
                                    downloadInfo.setDirectory(path);
                                    nameField.setTextProgrammatically(downloadInfo.getDirectory());
                                    downloadInfo.setTorrent(torrent);
                                    // Set before the fetch starts, so a later click takes the
                                    // start branch whether or not the fetch has finished.
                                    magnetHandled.set(true);
                                    AppUtils.applyMagnetInfo(downloadInfo);
                                    this.dialog
                                        .setTitleText(downloader.getString(2131951707))
                                        .setContent(downloader.getString(2131953884));
                                    if (taskRef.get() != null)
                                        ((TorrentFetchTask) taskRef.get()).cancel();
                                    TorrentFetchTask task = new TorrentFetchTask(downloader, downloadInfo.getUrl(),
                                        downloadInfo.getSourceUrl(), downloadInfo.getTorrent().getTorrentPath(),
                                        downloadListener, downloadInfo.isProxy());
                                    taskRef.set(task);
                                    try {
                                        executor.execute(task);
                                    } catch (Throwable tm) {
                                        if (!this.dialog.isDismissed())
                                            AppUtils.toast(downloader.getApplicationContext(), tm.getMessage());
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }

            // Layout switch. An online torrent info shows the upload-limit controls and hides the
            // ordinary download options. Every other case shows those options and starts a lookup.
            if (downloadInfo.isTorrent() && AppUtils.isNetworkConnected()) {
                // The seek bar takes an index derived from the upload speed limit through
                // bufferSizeToIndex, not the raw limit.
                progressSeek.setProgress(AppUtils.bufferSizeToIndex(downloadInfo.getUploadSpeedLimit(), true));
                progressLayout.setVisibility(View.VISIBLE);
                progressCheck.setVisibility(View.VISIBLE);
                fileNameView.setEnabled(false);
                sizeCheck.setVisibility(View.GONE);
                resumeCheck.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                typeSpinner.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                proxyLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);
                progressCheck.setVisibility(View.GONE);
                fileNameView.setEnabled(true);
                sizeCheck.setVisibility(View.VISIBLE);
                resumeCheck.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                typeSpinner.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                // Proxy options are shown only when no proxy host is configured. With a host set,
                // they stay hidden.
                if (AppUtils.isEmpty(Downloader.getProxyHost(downloader))) {
                    proxyLayout.setVisibility(View.VISIBLE);
                } else {
                    proxyLayout.setVisibility(View.GONE);
                }

                // The checks run in this order and the first match wins; a URL that matches none
                // gives NONE. For example, a link passing both the first and third test becomes
                // REDDIT.
                LinkType type = AppUtils.isRedditUrl(downloadInfo.getUrl()) ? LinkType.REDDIT :
                    AppUtils.isPinterestUrl(downloadInfo.getUrl()) ? LinkType.PINTEREST :
                        AppUtils.isGoogleImageLink(downloadInfo.getUrl()) ? LinkType.GOOGLE_APP_IMAGE :
                            AppUtils.isTikTokUrl(downloadInfo.getUrl()) ? LinkType.TIKTOK : LinkType.NONE;

                // MediaLinkTask receives this listener and the detected link kind. Every other
                // case, including all links when skipMediaLookup is set, takes the
                // CancellableRequest.
                if (!skipMediaLookup && type != LinkType.NONE) {
                    MediaLinkTask task = new MediaLinkTask(StartListener.this, type);
                    task.execute();
                } else {
                    if (asyncRef.get() != null)
                        ((CancellableRequest) asyncRef.get()).cancel();
                    // The request carries the info's current URL, directory, downloaded byte
                    // count, credentials, user agent, referers and headers, with cookies first
                    // resolved against the URL. For the title, defaultPath is offered as a
                    // fallback only when the proxy is off; with the proxy on, the fallback
                    // candidate is null.
                    CancellableRequest task = new CancellableRequest(
                        downloader,
                        null,
                        downloadInfo.getUrl(),
                        downloadInfo.getDirectory(),
                        downloadInfo.getDownloadedBytes(),
                        downloadInfo.getUsername(),
                        downloadInfo.getPassword(),
                        downloadCallback,
                        downloadInfo.getUserAgent(),
                        core.AppUtils.resolveCookies(downloadInfo.getUrl(), downloadInfo.getCookies()),
                        true,
                        captureCheck.isChecked(),
                        downloadInfo.getReferer(),
                        downloadInfo.getRefererOrig(),
                        downloadInfo.isWifiOnly(),
                        AppUtils.firstNonBlank(downloadInfo.getTitle(), Downloader.isProxyEnabled(downloader) ? null : defaultPath),
                        downloadInfo.getUseReferer(),
                        downloadInfo.getHeadersMap()
                    );
                    // Stored before execute, so a later click can still cancel this request even
                    // if execute throws.
                    asyncRef.set(task);
                    try {
                        executor.execute(task);
                    } catch (Throwable tm) {
                        if (!this.dialog.isDismissed())
                            AppUtils.toast(downloader.getApplicationContext(), tm.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds a PrepareDownloadTask from the given values and runs it with its error toast
     * disabled. The arguments are forwarded in the order received, with this listener, the
     * downloader and true added at the front.
     */
    public final void startDownload(DownloadInfo downloadInfo1, String fileUrl1,
                               MaterialBetterSpinner fileListSpinner1,
                               String fileName1, FileNameView fileNameView,
                               CheckBox confirmCheck, CheckBox sizeCheck, CheckBox resumeCheck, CheckBox proxyCheck,
                               CheckBox captureCheck1, SeekBar threadSeek1, SeekBar bufferSeek1,
                               MaterialEditText userField1, MaterialEditText passwordField1,
                               SeekBar progressSeek1, CheckBox progressCheck1, MaterialEditText sourceField1,
                               MaterialEditText destField1, boolean converting1, List items, TextView errorView, MaterialDialog dialog,
                               MaterialDialog secondDialog1, CheckBox extraCheckA, CheckBox extraCheckB, CheckBox extraCheckC) {
        new PrepareDownloadTask(StartListener.this, downloader, true, downloadInfo1, fileUrl1,
            fileListSpinner1, fileName1, fileNameView, confirmCheck, sizeCheck, resumeCheck, proxyCheck,
            captureCheck1, threadSeek1, bufferSeek1, userField1, passwordField1,
            progressSeek1, progressCheck1, sourceField1, destField1, converting1, items, errorView, dialog, secondDialog1,
            extraCheckA, extraCheckB, extraCheckC)
            .setEnableErrorToast(false)
            .execute();
    }

    /**
     * Positive action of the mobile-data prompt. Unchecking confirmCheck means later starts skip
     * the prompt until the box is checked again.
     */
    private static void uncheckOnConfirm(CheckBox confirmCheck, MaterialDialog confirmDialog, Sentiment s) {
        confirmCheck.setChecked(false);
    }
}
