/*
 * Turns the connection callbacks for a link probed from a dialog into changes to that dialog's
 * widgets and to the shared DownloadInfo. The constructor stores every view and shared object
 * once, and each callback first sets or clears the info's connecting flag. Failure, pause and
 * success post their UI work through runOnUiThread. A failure shows an error line, and a pause
 * hides that line. A success copies the response values into the DownloadInfo and then does one of
 * two things: it switches the dialog to torrent mode and starts a TorrentFetchTask on the shared
 * executor, or it shows the ready or stream state and refills the shared thread list. An HLS
 * playlist goes to a DownloadListDialog instead, and this dialog is dismissed.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.view.FileNameView;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import core.AppUtils;
import app.core.DownloadTask4;
import app.core.MaterialDialog;
import app.core.DownloadError;
import app.core.DownloadListDialog;
import app.core.DownloadListener2;
import app.core.TorrentFetchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Every field is a final reference to an object built by the caller. The AtomicBoolean,
 * AtomicReference, StringBuilder and List are shared, so a task swap or a thread-list refill made
 * here changes the caller's own objects.
 */
public class DownloadConnectListener implements DownloadTask4.DownloadListener2 {
    public final MainActivity mainActivity;
    public final DownloadInfo info;

    public final MaterialDialog dialog;
    /**
     * Only onM3u8Connected clears this shared flag. The other callbacks change only the connecting
     * flag on info.
     */
    public final AtomicBoolean isConnecting;
    public final String title;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final SeekBar threadSeekBar;
    public final MaterialEditText nameEdit;
    public final MaterialEditText urlEdit;
    public final View detailsView;
    public final AppCompatButton startButton;
    public final AppCompatButton pauseButton;
    public final StringBuilder pathBuilder;
    public final MaterialEditText torrentNameEdit;
    public final SeekBar torrentSeekBar;
    public final LinearLayout torrentLayout;
    public final CheckBox torrentCheckBox;
    public final FileNameView fileNameView;
    public final TextView extraView;
    public final MaterialBetterSpinner categorySpinner;
    public final LinearLayout optionsLayout;
    public final LinearLayout extrasLayout;
    /**
     * Holds the TorrentFetchTask most recently started from updateConnectedUi. The earlier task is
     * cancelled before a new one is stored, so a reconnect replaces the fetch instead of adding a
     * second one.
     */
    public final AtomicReference fetchTaskRef;
    public final DownloadListener2 downloadListener;
    public final ExecutorService executor;
    public final boolean isDirect;
    public final TextView messageView;
    public final MaterialProgressBar progressBar;
    public final TextView linkView;
    /**
     * updateConnectedUi clears and refills this list in place. Its first entry, or null when it is
     * empty, feeds the progress view in the error and pause paths.
     */
    public final List threadInfoList;
    public final TextView sizeView;
    public final View threadsView;
    public final View threadsLabelView;

    /**
     * No argument is checked here. The posted UI methods return early when the dialog is null or
     * no longer showing, and they swallow any other failure.
     */
    public DownloadConnectListener(MainActivity mainActivity, DownloadInfo info, MaterialDialog dialog, AtomicBoolean isConnecting, String title, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, SeekBar threadSeekBar, MaterialEditText nameEdit, MaterialEditText urlEdit, View detailsView, AppCompatButton startButton, AppCompatButton pauseButton, StringBuilder pathBuilder, MaterialEditText torrentNameEdit, SeekBar torrentSeekBar, LinearLayout torrentLayout, CheckBox torrentCheckBox, FileNameView fileNameView, TextView extraView, MaterialBetterSpinner categorySpinner, LinearLayout optionsLayout, LinearLayout extrasLayout, AtomicReference fetchTaskRef, DownloadListener2 downloadListener, ExecutorService executor, boolean isDirect, TextView messageView, MaterialProgressBar progressBar, TextView linkView, List threadInfoList, TextView sizeView, View threadsView, View threadsLabelView) {
        this.mainActivity = mainActivity;
        this.info = info;
        this.dialog = dialog;
        this.isConnecting = isConnecting;
        this.title = title;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.threadSeekBar = threadSeekBar;
        this.nameEdit = nameEdit;
        this.urlEdit = urlEdit;
        this.detailsView = detailsView;
        this.startButton = startButton;
        this.pauseButton = pauseButton;
        this.pathBuilder = pathBuilder;
        this.torrentNameEdit = torrentNameEdit;
        this.torrentSeekBar = torrentSeekBar;
        this.torrentLayout = torrentLayout;
        this.torrentCheckBox = torrentCheckBox;
        this.fileNameView = fileNameView;
        this.extraView = extraView;
        this.categorySpinner = categorySpinner;
        this.optionsLayout = optionsLayout;
        this.extrasLayout = extrasLayout;
        this.fetchTaskRef = fetchTaskRef;
        this.downloadListener = downloadListener;
        this.executor = executor;
        this.isDirect = isDirect;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.linkView = linkView;
        this.threadInfoList = threadInfoList;
        this.sizeView = sizeView;
        this.threadsView = threadsView;
        this.threadsLabelView = threadsLabelView;
    }

    /**
     * Answers false for every context, so this listener never reports a low-battery condition.
     */
    @Override
    public boolean isLowBattery(Context context) {
        return false;
    }

    @Override
    public void onConnectTorrent(String url) {

    }

    @Override
    public void onResponse(String url, int responseCode, int partCount, int threadCount, String fileName, String contentType, String cookie, String referer, String eTag, String lastModified, long fileSize, boolean resumable, String location, String disposition, List threadInfos, String userAgent, boolean chunked, String extra, int retryCount, int timeout, int flags, String mimeType, boolean streaming, String source, String page) {
    }

    @Override
    public void onCreateFile(long length, long position) {

    }

    @Override
    public void onPotentialM3u8AesKey(int index, String keyUrl, String method, String iv, String segmentUrl) {
    }

    @Override
    public boolean isDataUsageExceededLimitInCurrentSession() {

        return false;
    }

    @Override
    public void onResourcesNotFetched(int code, Set resources, boolean retry) {

    }


    /**
     * A cancel only clears the info's connecting flag. The dialog and the shared isConnecting flag
     * are left as they are.
     */
    @Override
    public void onConnectCanceled() {
        info.setConnecting(false);
    }

    /**
     * The flag is cleared on the calling thread before the UI work is posted, so info stops
     * reporting connecting while the error display is still queued.
     */
    @Override
    public void onConnectFailed(DownloadError msg, int httpResp, long errorValue) {
        info.setConnecting(false);

        mainActivity.runOnUiThread(() -> showConnectError(dialog, urlEdit, nameEdit, progressBar, httpResp, info, linkView, msg, errorValue, startButton, pauseButton, threadsView, threadsLabelView, threadInfoList));
    }

    /**
     * Clears the flag the same way as a failure, then queues the reset that hides the error line
     * and buttons.
     */
    @Override
    public void onConnectPaused() {
        info.setConnecting(false);

        mainActivity.runOnUiThread(() -> resetUiAfterPause(dialog, urlEdit, nameEdit, progressBar, this.linkView, this.startButton, this.pauseButton, this.threadsView, this.threadsLabelView, this.info, this.threadInfoList));
    }

    @Override
    public void onConnected(
        String curLocation, String cookie, String contentType,
        long totalBytes, long fileSize,
        boolean isStreaming, String suggestedName,
        int maxThreads, String mimeType, String eTag,
        ArrayList threadInfos, boolean acceptRanges, String contentDisposition,
        int httpResp, String userAgent,
        int chunkCount, int threadCount, String extraHeader, boolean responseGzip,
        double progress, boolean keepAlive, boolean https, boolean isConnected,
        int segmentSize, String lastModified, String locationHeader, boolean torrentDownload,
        String connectionHeader, String fileName) {
        info.setConnecting(false);

        // updateConnectedUi binds these arguments by position, and their order differs from
        // onConnected's own parameter order. Reordering either list moves values into other
        // DownloadInfo setters. The views also arrive there under other names: checkBox3 becomes
        // threadCountCheck, checkBox5 becomes smartHlsCheck, and torrentLayout and torrentCheckBox
        // become torrentLayoutTop and torrentCheckBoxAll.
        mainActivity.runOnUiThread(() -> updateConnectedUi(dialog, info,
                curLocation, userAgent, cookie, contentType,
                eTag, contentDisposition,
                nameEdit,
                httpResp, chunkCount, threadCount, responseGzip,
                progress, acceptRanges,
                lastModified, locationHeader,
                torrentDownload, connectionHeader, fileName,
                https, isConnected,
                segmentSize,
                urlEdit,
                detailsView,
                startButton,
                pauseButton,
                suggestedName,
                mimeType,
                pathBuilder,
                torrentNameEdit,
                torrentSeekBar, torrentLayout, torrentCheckBox, fileNameView, checkBox3, checkBox5, extraView, categorySpinner, optionsLayout, extrasLayout, fetchTaskRef,
                downloadListener,
                executor,
                isDirect, isStreaming, fileSize, maxThreads, messageView, progressBar, linkView, threadInfoList, threadInfos, sizeView, threadsView, threadsLabelView));
    }

    @Override
    public void onConnecting() {
        info.setConnecting(true);
        // This call goes to the dialog directly rather than through runOnUiThread, so it runs on
        // whichever thread invokes onConnecting.
        dialog.setTitleText(mainActivity.getString(R.string.connecting)).setContent(mainActivity.getString(R.string.please_wait));
    }

    @Override
    public void onM3u8Connected(List list, long fileSize, int count, String keyUri, int keyLength, int keyCompleteLength) {
        // Clears both the info flag and the shared isConnecting flag, then hands the playlist
        // entries and key details to showM3u8Dialog on the UI thread.
        info.setConnecting(false);
        isConnecting.set(false);
        mainActivity.runOnUiThread(() -> showM3u8Dialog(list, info, title, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, threadSeekBar, count, keyUri, keyLength, keyCompleteLength, dialog));
    }


    /**
     * Shows why the connect failed. It re-enables the URL and name fields, hides the spinner and
     * both buttons, writes an error line into linkView, refreshes the progress view from the first
     * thread entry and sets the cannot_connect title.
     */
    public final void showConnectError(MaterialDialog dialog, MaterialEditText urlEdit, MaterialEditText nameEdit,
                                       MaterialProgressBar progressBar, int httpResp, DownloadInfo downloadInfo, TextView linkView, DownloadError msg, long errorValue,
                                       AppCompatButton startButton, AppCompatButton pauseButton, View threadsView, View threadsLabelView, List threadInfoList) {
        // The whole body runs inside a try that swallows any Throwable, so a failing step silently
        // skips the updates after it.
        try {
            if (dialog == null || !dialog.isShowing()) return;
            urlEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            // For the listed httpResp codes, the text depends on isSecureUri and asks describe for
            // its false variant. Every other code uses the true variant, with an empty tag.
            if (AppUtils.isAnyOf(httpResp, 109, 108, 110, 117, 121, 122, 127, 157)) {
                if (!downloadInfo.isSecureUri()) {
                    String express = mainActivity.getString(R.string.error);
                    // The trailing period is removed so that the tap hint can follow in
                    // parentheses. A description "X." becomes "<error>: X (<tap hint>)".
                    CharSequence onlyDescription = AppUtils.removeSuffix(msg.describe(mainActivity, false, errorValue, downloadInfo).trim(), ".").trim();
                    onlyDescription = TextUtils.concat(express, ": ", onlyDescription, " (", mainActivity.getString(R.string.tap_open_browser), ")");
                    linkView.setText(Html.fromHtml(onlyDescription.toString()));
                    // The tag is the string "-9999". The other branches here and resetUiAfterPause
                    // set an empty tag, so the tag tells this case apart from the rest.
                    linkView.setTag("-" + 9999);
                } else {

                    CharSequence text = TextUtils.concat(mainActivity.getString(R.string.error), ": ", msg.describe(mainActivity, false, errorValue, downloadInfo));
                    linkView.setText(Html.fromHtml(text.toString()));
                    linkView.setTag("");
                }
            } else {
                linkView.setText(Html.fromHtml(mainActivity.getString(R.string.error) + ": " + msg.describe(mainActivity, true, errorValue, downloadInfo)));
                linkView.setTag("");
            }
            linkView.setVisibility(View.VISIBLE);
            // As a connect that answers fills an empty name field with the name it suggests, one
            // that fails fills it with the link's name, so "Add to queue" stores a named download.
            if (fileNameView.getFileNameWithExtension().length() == 0) fileNameView.setFileName(AppUtils.getFileName(downloadInfo.getUrl()));
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            // Stays null when the list is null or empty, and updateProgressView then receives
            // null.
            ThreadInfo info = null;
            if (threadInfoList != null && threadInfoList.size() > 0) {
                info = (ThreadInfo) threadInfoList.get(0);
            }
            MainActivity.updateProgressView(mainActivity, threadsView, threadsLabelView, downloadInfo, info);
            dialog.setTitleText(mainActivity.getString(R.string.cannot_connect));

            // Codes 117 and 127 clear the dialog's content text. Every other code shows the
            // please_wait text under the title.
            if (httpResp == 117 || httpResp == 127) dialog.setContent(null);
            else dialog.setContent(mainActivity.getString(R.string.please_wait));

        } catch (Throwable ignored) {
        }
    }

    /**
     * Undoes a connect that was paused. It matches the error path, except that linkView is
     * emptied, untagged and hidden instead of showing a message, and the file name field is left
     * as it is.
     */
    public final void resetUiAfterPause(MaterialDialog dialog, MaterialEditText urlEdit, MaterialEditText nameEdit,
                                        MaterialProgressBar progressBar, TextView linkView,
                                        AppCompatButton startButton, AppCompatButton pauseButton, View threadsView, View threadsLabelView,
                                        DownloadInfo downloadInfo, List threadInfoList) {
        try {
            if (dialog == null || !dialog.isShowing()) return;
            urlEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            linkView.setText("");
            linkView.setTag("");
            linkView.setVisibility(View.GONE);

            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            ThreadInfo info = null;
            if (threadInfoList != null && threadInfoList.size() > 0) {
                info = (ThreadInfo) threadInfoList.get(0);
            }
            MainActivity.updateProgressView(mainActivity, threadsView, threadsLabelView, downloadInfo, info);
            // The title becomes cannot_connect here as well, with the please_wait text as content.
            dialog.setTitleText(mainActivity.getString(R.string.cannot_connect)).setContent(mainActivity.getString(R.string.please_wait));

        } catch (Throwable ignored) {

        }
    }

    /**
     * Applies a successful connect. It writes the response values into downloadInfo, then either
     * switches the dialog to torrent mode or shows the ready or stream state with the new size and
     * parts. Any Throwable is swallowed, and nothing happens if the dialog is gone.
     */
    public final void updateConnectedUi(MaterialDialog dialog, DownloadInfo downloadInfo,
                                        String curLocation, String userAgent, String cookie, String contentType,
                                        String eTag, String contentDisposition,
                                        MaterialEditText nameEdit, int httpResp, int chunkCount, int threadCount, boolean responseGzip,
                                        double progress, boolean acceptRanges, String lastModified, String locationHeader,
                                        boolean torrentDownload, String connectionHeader, String fileName, boolean https,
                                        boolean isConnected, int segmentSize, MaterialEditText urlEdit, View detailsView,
                                        AppCompatButton startButton, AppCompatButton pauseButton, String suggestedName, String mimeType,
                                        StringBuilder pathBuilder, MaterialEditText torrentNameEdit,
                                        SeekBar torrentSeekBar,
                                        LinearLayout torrentLayoutTop, CheckBox torrentCheckBoxAll,
                                        FileNameView fileNameView, CheckBox threadCountCheck, CheckBox smartHlsCheck,
                                        TextView extraView, MaterialBetterSpinner categorySpinner, LinearLayout optionsLayout,
                                        LinearLayout extrasLayout,
                                        AtomicReference fetchTaskRef, DownloadListener2 downloadListener,
                                        ExecutorService executor, boolean isDirect, boolean isStreaming, long fileSize, int maxThreads, TextView messageView,
                                        MaterialProgressBar progressBar, TextView linkView, List threadInfoList, ArrayList<ThreadInfo> list,
                                        TextView sizeView, View threadsView, View threadsLabelView) {
        try {
            if (dialog == null || !dialog.isShowing()) return;

            // The values are written before any view changes, so the torrent branch below already
            // reads getUrl() as curLocation.
            downloadInfo.setUrl(curLocation)
                    .setCookies(userAgent);
            downloadInfo.setAudioUri(cookie);
            downloadInfo.setUserAgent(contentType);
            downloadInfo.setContentEncoding(eTag);

            // A null or empty value leaves both the stored value and the name field unchanged. A
            // non-empty one goes into both.
            if (!TextUtils.isEmpty(contentDisposition)) {
                downloadInfo.setReferer(contentDisposition);
                nameEdit.setTextProgrammatically(contentDisposition);
            }

            downloadInfo.setUseReferer(httpResp)
                    .setLinkType(chunkCount)
                    .setSpecialType(threadCount)
                    .setConversionNeeded(responseGzip)
                    .setDuration(progress)
                    .setStreaming(acceptRanges)
                    .setIdentifier(lastModified)
                    .setHeaders(locationHeader)
                    .setM3u8KeyReq(torrentDownload)
                    .setOriginalUrl(connectionHeader)
                    .setParams(fileName);

            downloadInfo.setEncrypted(https)
                    .setSplitType(isConnected).setTotalSegments(segmentSize);

            urlEdit.setTextProgrammatically(curLocation);
            // The value tested here was just written by the setter chain above.
            MyAppCompatActivity.setVisibility(detailsView, downloadInfo.isM3u8KeyReq() ? View.VISIBLE : View.GONE);
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            // The link counts as a torrent only when torrents are enabled and either test passes.
            // For example, suggestedName "File.TORRENT" lowercases to end with ".torrent", and
            // mimeType "APPLICATION/X-BITTORRENT" matches ignoring case. A null or empty value
            // skips its test.
            boolean torrentApplicable = AppUtils.isTorrentEnabled() &&
                    ((!AppUtils.isNullOrEmpty(suggestedName) && suggestedName.toLowerCase().endsWith(".torrent")) ||
                            (!AppUtils.isNullOrEmpty(mimeType) && mimeType.equalsIgnoreCase("application/x-bittorrent")));
            if (torrentApplicable) {
                // The torrent setup runs only when isTorrent() is false. Hiding the options and starting
                // the fetch task below happen in both cases.
                if (!downloadInfo.isTorrent()) {
                    // The new Torrent saves into the preferred download directory. The info's
                    // directory is built from the shared pathBuilder and also shown in
                    // torrentNameEdit.
                    Torrent torrent = new Torrent();
                    torrent.setSavePath(AppUtils.getPrefs(mainActivity.getApplicationContext()).getDownloadDir());
                    downloadInfo.setDirectory(AppUtils.buildDownloadPath(mainActivity.getApplicationContext(), pathBuilder.toString(), 8, false));
                    torrentNameEdit.setTextProgrammatically(downloadInfo.getDirectory());
                    downloadInfo.setTorrent(torrent);

                    // The seek bar position is derived from the info's upload limit, and the
                    // sequential box reflects the new Torrent's setting.
                    torrentSeekBar.setProgress(AppUtils.calculateProgress(downloadInfo.getUploadLimit(), true));
                    torrentLayoutTop.setVisibility(View.VISIBLE);
                    torrentCheckBoxAll.setChecked(downloadInfo.getTorrent().isSequential());
                    torrentCheckBoxAll.setVisibility(View.VISIBLE);
                }

                fileNameView.setEnabled(false);
                threadCountCheck.setVisibility(View.GONE);
                smartHlsCheck.setVisibility(View.GONE);
                extraView.setVisibility(View.GONE);
                categorySpinner.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                extrasLayout.setVisibility(View.GONE);
                // The cast assumes the reference only ever holds a TorrentFetchTask. Cancelling
                // first stops the earlier fetch before it is replaced.
                if (fetchTaskRef.get() != null) {
                    ((TorrentFetchTask) fetchTaskRef.get()).cancel();
                }
                // getTorrent() here is the Torrent just created, or the one already set on the
                // info when isTorrent() was true.
                TorrentFetchTask runnable = new TorrentFetchTask(mainActivity, downloadInfo.getUrl(), downloadInfo.getSourceUrl(), downloadInfo.getTorrent().getTorrentPath(), downloadListener, downloadInfo.isProxy());
                fetchTaskRef.set(runnable);
                // The reference already holds the new task even if execute throws, for example
                // when a shut-down executor rejects it. The error is toasted only while the dialog
                // is not cancelled.
                try {
                    executor.execute(runnable);
                } catch (Throwable e) {

                    if (!dialog.isCancelled()) {
                        AppUtils.toast(mainActivity.getApplicationContext(), e.getMessage());
                    }
                }
            } else {
                // Re-shows everything the torrent branch hides, so a reconnect that turns out not
                // to be a torrent restores the options and fields.
                torrentLayoutTop.setVisibility(View.GONE);
                torrentCheckBoxAll.setVisibility(View.GONE);
                fileNameView.setEnabled(true);
                threadCountCheck.setVisibility(View.VISIBLE);
                smartHlsCheck.setVisibility(View.VISIBLE);
                extraView.setVisibility(View.VISIBLE);
                categorySpinner.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                extrasLayout.setVisibility(View.VISIBLE);
                urlEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                // Progress is reset before the new size, range flag, MIME type and category are
                // stored, so values from an earlier connect do not carry over.
                downloadInfo.resetProgress(true, isDirect);
                downloadInfo.setFileReady(true);
                downloadInfo.setSupportsParallel(isStreaming);
                downloadInfo.setTotalSize(fileSize);
                downloadInfo.setRangeSupported(isStreaming);
                downloadInfo.setMimeType(mimeType);
                downloadInfo.setCategory(maxThreads);


                // Streaming responses get the stream label in the stream color. The rest get the
                // ready label in the idle color.
                if (isStreaming) {

                    messageView.setText(Html.fromHtml(
                            mainActivity.getString(R.string.connected_spaced,
                                    "<font color='" + AppUtils.getStreamColor(mainActivity.getApplicationContext()) + "'>" + mainActivity.getString(R.string.stream) + "</font>")));
                } else {
                    messageView.setText(Html.fromHtml(mainActivity.getString(R.string.connected_spaced, "<font color='" + AppUtils.getIdleColor(mainActivity.getApplicationContext()) + "'>" + mainActivity.getString(R.string.ready) + "</font>")));
                }
                progressBar.setVisibility(View.GONE);
                linkView.setText("");
                linkView.setTag("");
                linkView.setVisibility(View.GONE);
                // Merges the typed name with the suggested one. An empty field takes suggestedName
                // whole. A field "video" without a dot, with suggested "a.tar.gz", gets ".gz" from
                // lastIndexOf and becomes "video.gz". A field that already contains a dot is kept.
                String fileNo = fileNameView.getFileNameWithExtension();
                if (fileNo.length() <= 0) {
                    fileNameView.setFileName(suggestedName);
                } else if (!fileNo.contains(".") && suggestedName != null && suggestedName.contains(".")) {
                    int co = suggestedName.lastIndexOf('.');
                    fileNameView.setFileName(fileNo + suggestedName.substring(co));
                }
                // The stored name is the sanitized form of whatever the field now holds.
                downloadInfo.setFileName(AppUtils.sanitizeFileName(fileNameView.getFileNameWithExtension()));
                // The shared list is refilled in place rather than replaced, so its holders see
                // the new parts. A null list leaves it empty.
                threadInfoList.clear();
                if (list != null) {
                    for (ThreadInfo alien : list) {
                        // Each entry receives getKey() from downloadInfo before it joins the shared
                        // list.
                        alien.setName(downloadInfo.getKey());
                        threadInfoList.add(alien);
                    }
                }
                // The part count passed here is 0 when no list arrived.
                DownloadUtils.showPartsInfo(sizeView, downloadInfo.getTotalSize(), downloadInfo.estimateSize(list), list != null ? list.size() : 0, downloadInfo.getDuration());
                ThreadInfo info = null;
                if (list != null && list.size() > 0) {
                    info = list.get(0);
                }
                // Uses the first entry of the incoming list, or null when it is null or empty.
                MainActivity.updateProgressView(mainActivity, threadsView, threadsLabelView, downloadInfo, info);
                // The dialog's title and content are set back to connecting and please_wait after
                // the views are filled.
                dialog.setTitleText(mainActivity.getString(R.string.connecting)).setContent(mainActivity.getString(R.string.please_wait));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens a DownloadListDialog for the playlist entries, passing the five checkbox states and a
     * thread count of seek bar progress plus one, so progress 0 means 1 thread. The title comes
     * from resolveName on the info's title and the given one. The dialog itself is not checked for
     * showing, and it is dismissed only after the new dialog is shown, with any dismiss failure
     * ignored.
     */
    public final void showM3u8Dialog(List<String> list, DownloadInfo downloadInfo, String title,
                                     CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5,
                                     SeekBar threadSeekBar, int count, String keyUri, int keyLength, int keyCompleteLength,
                                     MaterialDialog dialog) {
        new DownloadListDialog(mainActivity, list, AppUtils.resolveName(downloadInfo.getTitle(), title),
                downloadInfo.getUserAgent(), downloadInfo.getReferer(), checkBox1.isChecked(),
                checkBox2.isChecked(), checkBox3.isChecked(), checkBox4.isChecked(), checkBox5.isChecked(),
                threadSeekBar.getProgress() + 1, count, keyUri, keyLength, keyCompleteLength, downloadInfo.isSecureUri(),
                new FinishCallback(this)).showDialog();
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

}
