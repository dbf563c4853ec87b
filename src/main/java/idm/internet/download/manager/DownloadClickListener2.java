/*
 * Reacts to a dialog button by reading the URL and name fields and deciding where the URL goes.
 * MEGA, Tumblr and Twitter links are handed to their own dialogs, and the current dialog is
 * dismissed; skipSocial turns all of these checks off. For other links, a click first fetches
 * information about the target and rearranges the dialog to match. That fetch is a
 * TorrentFetchTask for torrents, local .torrent files and magnet links, a SocialMediaFetchTask for
 * a few recognized hosts, or a CancellableRequest for everything else. Once downloadInfo reports
 * fileReady or isConnecting, or magnetHandled is set, a click instead passes every widget through
 * prepareDownload and executePrepare to a DownloadClick2PrepareTask. Fetches in flight are kept in
 * fetchTaskRef and requestRef, so starting a new one cancels the one stored there before it.
 */
package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;
import acr.browser.lightning.view.FileNameView;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import core.AppUtils;
import app.core.CancellableRequest;
import app.core.DownloadListener2;
import app.core.DownloadTask4;
import app.core.LinkType;
import app.core.SmartFile;
import app.core.TorrentFetchTask;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.MaterialDialog;
import app.core.Sentiment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Every field is final and set once in the constructor. The atomics, the StringBuilder and the
 * widgets are references passed in by the caller, so anything this listener changes in them is
 * seen by every other holder of the same objects.
 */
public class DownloadClickListener2 implements MaterialDialog.AppDialogListener {

    public final MainActivity mainActivity;
    public final DownloadInfo downloadInfo;
    public final CheckBox confirmBox;
    public final CheckBox optionBox3;
    public final CheckBox checkBox;
    public final SeekBar threadSeek;
    public final SeekBar speedSeek;
    public final DownloadListener2 downloadListener2;
    public final DownloadTask4.DownloadListener2 taskListener;
    public final MaterialDialog progressDialog;
    public final ExecutorService executor;
    /**
     * Only its current toString() is read, as the base passed to AppUtils.buildDownloadPath when a
     * torrent or magnet directory is built.
     */
    public final StringBuilder pathBuilder;
    public final MaterialEditText nameEdit;
    /**
     * Becomes true once a magnet link has been parsed in onClick and goes back to false if that
     * parsing throws. While it is true, a click skips fetching and goes straight to preparation.
     */
    public final AtomicBoolean magnetHandled;
    /**
     * Combined with downloadInfo.getTitle() in AppUtils.resolveCookies to build the cookies for
     * the plain request.
     */
    public final String referer;
    /**
     * Holds the most recent TorrentFetchTask started here, so that the next start can cancel it
     * before replacing it.
     */
    public final AtomicReference fetchTaskRef;
    public final MaterialEditText urlEdit;
    /**
     * When true, every special-link check in onClick short-circuits, and non-torrent URLs always
     * go to a plain CancellableRequest.
     */
    public final boolean skipSocial;
    public final AtomicReference pendingRef;
    public final MaterialEditText dirEdit;
    /**
     * Holds the most recent CancellableRequest, which is cancelled before a new one is stored.
     */
    public final AtomicReference requestRef;
    public final FileNameView fileNameView;
    public final MaterialEditText userEdit;
    public final MaterialProgressBar progressBar;
    public final LinearLayout progressLayout;
    public final TextView errorView;
    public final MaterialEditText extraEdit2;
    public final MaterialEditText extraEdit1;
    public final CheckBox progressBox;
    public final CheckBox optionBox2;
    public final CheckBox optionBox1;
    public final CheckBox optionBox5;
    public final CheckBox optionBox6;
    public final AtomicBoolean cancelledFlag;
    public final MaterialBetterSpinner typeSpinner;
    public final LinearLayout optionsLayout2;
    public final LinearLayout optionsLayout1;
    public final List items;
    public final boolean flag2;
    public final TextView labelView;
    public final CheckBox optionBox4;
    public final boolean flag;
    public final MaterialEditText passEdit;
    public final SeekBar seekBar;

    /**
     * Stores each argument in the field of the same name without checks. Null arguments are
     * accepted here and only fail when onClick or the prepare task uses them.
     */
    public DownloadClickListener2(
            MainActivity mainActivity,
            DownloadInfo downloadInfo,
            FileNameView fileNameView,
            MaterialEditText urlEdit,
            MaterialEditText nameEdit,
            TextView errorView,
            boolean skipSocial,
            CheckBox checkBox,
            AtomicBoolean magnetHandled,
            MaterialEditText dirEdit,
            MaterialProgressBar progressBar,
            MaterialEditText userEdit,
            MaterialEditText passEdit,
            MaterialDialog progressDialog,
            AtomicReference fetchTaskRef,
            DownloadListener2 downloadListener2,
            ExecutorService executor,
            StringBuilder pathBuilder,
            SeekBar seekBar,
            LinearLayout progressLayout,
            CheckBox progressBox,
            CheckBox optionBox1,
            CheckBox optionBox2,
            TextView labelView,
            MaterialBetterSpinner typeSpinner,
            LinearLayout optionsLayout1,
            LinearLayout optionsLayout2,
            AtomicReference pendingRef,
            AtomicReference requestRef,
            DownloadTask4.DownloadListener2 taskListener,
            String referer,
            CheckBox confirmBox,
            CheckBox optionBox3,
            SeekBar threadSeek,
            SeekBar speedSeek,
            MaterialEditText extraEdit1,
            MaterialEditText extraEdit2,
            boolean flag,
            List items,
            CheckBox optionBox4,
            AtomicBoolean cancelledFlag,
            CheckBox optionBox5,
            CheckBox optionBox6,
            boolean flag2) {
        this.mainActivity = mainActivity;
        this.downloadInfo = downloadInfo;
        this.fileNameView = fileNameView;
        this.urlEdit = urlEdit;
        this.nameEdit = nameEdit;
        this.errorView = errorView;
        this.skipSocial = skipSocial;
        this.checkBox = checkBox;
        this.magnetHandled = magnetHandled;
        this.dirEdit = dirEdit;
        this.progressBar = progressBar;
        this.userEdit = userEdit;
        this.passEdit = passEdit;
        this.progressDialog = progressDialog;
        this.fetchTaskRef = fetchTaskRef;
        this.downloadListener2 = downloadListener2;
        this.executor = executor;
        this.pathBuilder = pathBuilder;
        this.seekBar = seekBar;
        this.progressLayout = progressLayout;
        this.progressBox = progressBox;
        this.optionBox1 = optionBox1;
        this.optionBox2 = optionBox2;
        this.labelView = labelView;
        this.typeSpinner = typeSpinner;
        this.optionsLayout1 = optionsLayout1;
        this.optionsLayout2 = optionsLayout2;
        this.pendingRef = pendingRef;
        this.requestRef = requestRef;
        this.taskListener = taskListener;
        this.referer = referer;
        this.confirmBox = confirmBox;
        this.optionBox3 = optionBox3;
        this.threadSeek = threadSeek;
        this.speedSeek = speedSeek;
        this.extraEdit1 = extraEdit1;
        this.extraEdit2 = extraEdit2;
        this.flag = flag;
        this.items = items;
        this.optionBox4 = optionBox4;
        this.cancelledFlag = cancelledFlag;
        this.optionBox5 = optionBox5;
        this.optionBox6 = optionBox6;
        this.flag2 = flag2;
    }

    /**
     * Positive-button callback of the confirmation dialog in onClick; the dialog and button
     * arguments exist only to match the callback shape and are ignored. Clearing the box happens
     * before the dismiss listener runs the prepare step, so the prepare task sees it unchecked.
     */
    private static void uncheckBox(CheckBox checkBox, MaterialDialog dialog, Sentiment which) {
        checkBox.setChecked(false);
    }

    /**
     * Static bridge that forwards every argument unchanged to executePrepare on the given
     * listener; the Runnable built in onClick calls it so the prepare step can be run either at
     * once or from a dialog's dismiss listener.
     */
    public static void prepareDownload(
            DownloadClickListener2 clickListener,
            DownloadInfo info,
            String name,
            MaterialBetterSpinner typeSpinner,
            String url,
            FileNameView fileNameView,
            CheckBox confirmBox,
            CheckBox optionBox1,
            CheckBox optionBox2,
            CheckBox optionBox3,
            CheckBox checkBox,
            SeekBar threadSeek,
            SeekBar speedSeek,
            MaterialEditText userEdit,
            MaterialEditText passEdit,
            SeekBar seekBar,
            CheckBox progressBox,
            MaterialEditText extraEdit1,
            MaterialEditText extraEdit2,
            boolean flag,
            List items,
            TextView errorView,
            MaterialDialog dialog,
            MaterialDialog progressDialog,
            CheckBox optionBox4,
            AtomicBoolean cancelledFlag,
            CheckBox optionBox5,
            CheckBox optionBox6,
            boolean flag2) {
        clickListener.executePrepare(info, name, typeSpinner, url, fileNameView, confirmBox, optionBox1, optionBox2, optionBox3, checkBox, threadSeek, speedSeek, userEdit, passEdit, seekBar, progressBox, extraEdit1, extraEdit2, flag, items, errorView, dialog, progressDialog, optionBox4, cancelledFlag, optionBox5, optionBox6, flag2);
    }

    /**
     * Each branch ends in a return, so exactly one of these happens per click: an error shown, a
     * hand-off to another dialog, a prepare task started, or a fetch started.
     */
    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        boolean specialLink;
        TextView textView;
        LinkType linkType;
        // The file name view is re-enabled unless isTorrent() is true while connected. That case locks
        // it again further down.
        if (!this.downloadInfo.isTorrent() || !AppUtils.isConnected()) {
            this.fileNameView.setEnabled(true);
        }
        // Both values are captured here and reused by the Runnable below, so later edits to the
        // fields do not change what that Runnable passes on.
        String urlText = AppUtils.getText(this.urlEdit);
        String nameText = AppUtils.getText(this.nameEdit);
        // An empty URL only shows an error line under the form; the dialog stays open and
        // downloadInfo is left untouched.
        if (urlText.length() == 0) {
            TextView textView2 = this.errorView;
            textView2.setText(this.mainActivity.getString(2131954034) + ": " + this.mainActivity.getString(2131952452));
            this.errorView.setTag("");
            this.errorView.setVisibility(View.VISIBLE);
            return;
        }
        // specialLink is computed only when special links are enabled and also feeds setDirectFile
        // further down.
        if (!this.skipSocial) {
            specialLink = AppUtils.isMegaFileLink(urlText);
        } else {
            specialLink = false;
        }
        // With skipSocial true, all three tests in this chain short-circuit and control goes
        // straight to the main path. Otherwise, a MEGA folder type or a link isMegaFileLink
        // accepts leads to DownloadFilesDialog. Tumblr media and Twitter URLs lead to their own
        // multi-post dialogs.
        if (this.skipSocial || (AppUtils.getLinkType(urlText) != LinkType.MEGA_FOLDER && !specialLink)) {
            if (this.skipSocial || !AppUtils.isTumblrMedia(urlText)) {
                if (this.skipSocial || !AppUtils.isTwitterUrl(urlText)) {

                    // Any one of these means information about the target is already present. A
                    // click then prepares the download instead of fetching again.
                    if (this.downloadInfo.fileReady || this.downloadInfo.isConnecting() || this.magnetHandled.get()) {
                        // A blank name blocks preparation and shows the error below; the fetch
                        // path further down does not read nameText at all.
                        if (!AppUtils.isBlank(nameText)) {
                            // The Runnable captures this click's dialog so the prepare task
                            // receives the dialog that was clicked.
                            Runnable runnable = () -> prepareDownload(this, this.downloadInfo, nameText, this.typeSpinner, urlText, this.fileNameView, this.confirmBox, this.optionBox1, this.optionBox2, this.optionBox3, this.checkBox, this.threadSeek, this.speedSeek, this.userEdit, this.passEdit, this.seekBar, this.progressBox, this.extraEdit1, this.extraEdit2, this.flag, this.items, this.errorView, dialog, this.progressDialog, this.optionBox4, this.cancelledFlag, this.optionBox5, this.optionBox6, this.flag2);
                            // Wi-Fi only ticked on a connection other than Wi-Fi: ask first (Yes unticks it)
                            if (this.confirmBox.isChecked() && !AppUtils.isWifi(this.mainActivity.getApplicationContext())) {
                                // The prompt cannot be cancelled, so it ends only through a
                                // button. The dismiss listener runs the Runnable after either
                                // button, so preparation always goes ahead: Yes first unchecks the
                                // box, No keeps it checked.
                                new MaterialDialog.Builder(this.mainActivity).cancelable(false)
                                        .content(Html.fromHtml(this.mainActivity.getString(2131954330, "<b>" + this.mainActivity.getString(2131954360) + "</b>")))
                                        .positiveText(this.mainActivity.getString(2131951697)).negativeText(this.mainActivity.getString(2131951683))
                                        .onPositive((negativeDialog, negativeWhich) -> uncheckBox(this.confirmBox, negativeDialog, negativeWhich)).dismissListener(di -> runnable.run())
                                        .show();
                            } else {
                                runnable.run();
                            }
                            // Returning here keeps the fetch code below from running once
                            // preparation has been started or queued behind the prompt.
                            return;
                        } else {
                            textView = this.errorView;
                            textView.setText(this.mainActivity.getString(2131954034) + ": " + this.mainActivity.getString(2131952453));
                            this.errorView.setTag("");
                            this.errorView.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else {
                        // URL and directory are locked and the spinner shown while a fetch runs;
                        // the old error text and tag are cleared so a stale message does not stay
                        // visible.
                        this.urlEdit.setEnabled(false);
                        this.dirEdit.setEnabled(false);
                        this.progressBar.setVisibility(View.VISIBLE);
                        this.errorView.setText("");
                        this.errorView.setTag("");
                        this.errorView.setVisibility(View.GONE);
                        // The URL and trimmed credentials are written into downloadInfo before any
                        // task is built, because every task below reads them back from
                        // downloadInfo.
                        this.downloadInfo.setUrl(urlText);
                        this.downloadInfo.setCredentials(this.userEdit.getText().toString().trim(), this.passEdit.getText().toString().trim());
                        // Offline, no torrent or magnet fetch is tried. Control falls straight to
                        // the layout update and then to the request or social task.
                        if (AppUtils.isConnected()) {
                            // An entry already marked as a torrent only needs its metadata
                            // fetched. Returning right after leaves the layout as it was, unlike
                            // the paths that reach the layout code below.
                            if (this.downloadInfo.isTorrent()) {
                                this.progressDialog.setContent(this.mainActivity.getString(2131951707)).setTitleText(this.mainActivity.getString(2131953884));
                                // The previous task is cancelled before the reference is
                                // overwritten, so a repeated click does not leave an earlier fetch
                                // stored and running unreferenced.
                                if (this.fetchTaskRef.get() != null) {
                                    ((TorrentFetchTask) this.fetchTaskRef.get()).cancel();
                                }
                                // The task receives downloadListener2 and reports through it; the
                                // torrent path comes from the Torrent already attached to
                                // downloadInfo.
                                TorrentFetchTask torrentTask = new TorrentFetchTask(this.mainActivity, this.downloadInfo.getUrl(), this.downloadInfo.getSourceUrl(), this.downloadInfo.getTorrent().getTorrentPath(), this.downloadListener2, this.downloadInfo.isProxy());
                                this.fetchTaskRef.set(torrentTask);
                                // execute can throw if the executor refuses the task. The message
                                // is toasted only while progressDialog.isCancelled() is false, and the
                                // dialog stays open.
                                try {
                                    this.executor.execute(torrentTask);
                                } catch (Throwable e) {
                                    if (!this.progressDialog.isCancelled()) {
                                        AppUtils.toast(this.mainActivity.getApplicationContext(), e.getMessage());
                                    }
                                }
                                return;
                            }
                            // Any failure while inspecting a local file or magnet link is
                            // reported and clears the magnet flag. The layout update below still
                            // runs.
                            try {
                                // A blank URL skips local-file and magnet detection and goes on to
                                // the layout update.
                                if (!AppUtils.isBlank(this.downloadInfo.getUrl())) {
                                    // The URL is first tried as a path to a local file; only when
                                    // that file is valid and exists is it checked for a torrent
                                    // extension.
                                    SmartFile torrentFile = new SmartFile(this.downloadInfo.getUrl());
                                    if (torrentFile.isValid() && torrentFile.exists()) {
                                        // The extension test is case-insensitive because the name
                                        // is lowercased first, so seed.TORRENT matches. An
                                        // existing file with any other extension starts nothing
                                        // here.
                                        if (torrentFile.getName().toLowerCase().endsWith(".torrent")) {
                                            Torrent torrent = new Torrent();
                                            // A fresh Torrent gets the preferred torrent directory
                                            // as its save path, and downloadInfo gets a directory
                                            // built from pathBuilder. This Torrent must be
                                            // attached before the task is built, since the task
                                            // reads getTorrent().getTorrentPath().
                                            torrent.setSavePath(AppUtils.getPrefs(this.mainActivity.getApplicationContext()).getTorrentDir());
                                            this.downloadInfo.setDirectory(AppUtils.buildDownloadPath(this.mainActivity.getApplicationContext(), this.pathBuilder.toString(), 8, false));
                                            this.nameEdit.setTextProgrammatically(this.downloadInfo.getDirectory());
                                            this.downloadInfo.setTorrent(torrent);
                                            // Unlike the magnet branch below, this branch leaves
                                            // magnetHandled and the progress dialog texts
                                            // unchanged.
                                            if (this.fetchTaskRef.get() != null) {
                                                ((TorrentFetchTask) this.fetchTaskRef.get()).cancel();
                                            }
                                            TorrentFetchTask torrentTask2 = new TorrentFetchTask(this.mainActivity, this.downloadInfo.getUrl(), this.downloadInfo.getSourceUrl(), this.downloadInfo.getTorrent().getTorrentPath(), this.downloadListener2, this.downloadInfo.isProxy());
                                            this.fetchTaskRef.set(torrentTask2);
                                            try {
                                                this.executor.execute(torrentTask2);
                                            } catch (Throwable e) {
                                                if (!this.progressDialog.isCancelled()) {
                                                    AppUtils.toast(this.mainActivity.getApplicationContext(), e.getMessage());
                                                }
                                            }
                                        }
                                    } else {
                                        // Anything that is not an existing local file is parsed as
                                        // a URI. The scheme comparison ignores case, so both
                                        // magnet: and MAGNET: match, while a URI without a scheme
                                        // is skipped.
                                        Uri parsedUri = Uri.parse(this.downloadInfo.getUrl());
                                        if (parsedUri != null && parsedUri.getScheme() != null && parsedUri.getScheme().equalsIgnoreCase("magnet")) {
                                            Torrent torrent2 = new Torrent();
                                            torrent2.setSavePath(AppUtils.getPrefs(this.mainActivity.getApplicationContext()).getTorrentDir());
                                            this.downloadInfo.setDirectory(AppUtils.buildDownloadPath(this.mainActivity.getApplicationContext(), this.pathBuilder.toString(), 8, false));
                                            this.nameEdit.setTextProgrammatically(this.downloadInfo.getDirectory());
                                            this.downloadInfo.setTorrent(torrent2);
                                            // The flag is set before applyMagnet, so if
                                            // applyMagnet throws, the catch below resets it to
                                            // false, and the next click fetches again instead of
                                            // preparing.
                                            this.magnetHandled.set(true);
                                            // The Torrent must already be attached at this point,
                                            // because the task built below reads its torrent path
                                            // from downloadInfo.
                                            AppUtils.applyMagnet(this.downloadInfo);
                                            this.progressDialog.setContent(this.mainActivity.getString(2131951707)).setTitleText(this.mainActivity.getString(2131953884));
                                            if (this.fetchTaskRef.get() != null) {
                                                ((TorrentFetchTask) this.fetchTaskRef.get()).cancel();
                                            }
                                            TorrentFetchTask torrentTask3 = new TorrentFetchTask(this.mainActivity, this.downloadInfo.getUrl(), this.downloadInfo.getSourceUrl(), this.downloadInfo.getTorrent().getTorrentPath(), this.downloadListener2, this.downloadInfo.isProxy());
                                            this.fetchTaskRef.set(torrentTask3);
                                            try {
                                                this.executor.execute(torrentTask3);
                                            } catch (Throwable e) {
                                                if (!this.progressDialog.isCancelled()) {
                                                    AppUtils.toast(this.mainActivity.getApplicationContext(), e.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                this.magnetHandled.set(false);
                                if (!this.progressDialog.isCancelled()) {
                                    AppUtils.toast(this.mainActivity.getApplicationContext(), t.getMessage());
                                }
                            }
                        }
                        // Normally reached with isTorrent() false at the earlier check or while offline.
                        // Both conditions are read again because the calls above may change
                        // downloadInfo and connectivity can change in between.
                        if (this.downloadInfo.isTorrent() && AppUtils.isConnected()) {
                            // Torrent layout: the seek bar is set from the entry's upload limit,
                            // the progress controls are shown, the file name is locked and the
                            // regular options are hidden. No HTTP request or social task is
                            // started on this path.
                            this.seekBar.setProgress(AppUtils.sizeToProgress(this.downloadInfo.getUploadLimit(), true));
                            this.progressLayout.setVisibility(View.VISIBLE);
                            this.progressBox.setVisibility(View.VISIBLE);
                            this.fileNameView.setEnabled(false);
                            this.optionBox1.setVisibility(View.GONE);
                            this.optionBox2.setVisibility(View.GONE);
                            this.labelView.setVisibility(View.GONE);
                            this.typeSpinner.setVisibility(View.GONE);
                            this.optionsLayout1.setVisibility(View.GONE);
                            this.optionsLayout2.setVisibility(View.GONE);
                            return;
                        }
                        // Regular layout: the exact reverse of the torrent layout above, so
                        // switching from a torrent URL to a normal one restores every hidden
                        // control.
                        this.progressLayout.setVisibility(View.GONE);
                        this.progressBox.setVisibility(View.GONE);
                        this.fileNameView.setEnabled(true);
                        this.optionBox1.setVisibility(View.VISIBLE);
                        this.optionBox2.setVisibility(View.VISIBLE);
                        this.labelView.setVisibility(View.VISIBLE);
                        this.typeSpinner.setVisibility(View.VISIBLE);
                        this.optionsLayout1.setVisibility(View.VISIBLE);
                        this.optionsLayout2.setVisibility(View.VISIBLE);
                        // The host checks run in this order and the first match wins; a URL none
                        // of them accepts gets NONE.
                        if (AppUtils.isRedditUrl(this.downloadInfo.getUrl())) {
                            linkType = LinkType.REDDIT;
                        } else if (AppUtils.isPinterestUrl(this.downloadInfo.getUrl())) {
                            linkType = LinkType.PINTEREST;
                        } else if (AppUtils.isGoogleImageLink(this.downloadInfo.getUrl())) {
                            linkType = LinkType.GOOGLE_APP_IMAGE;
                        } else if (AppUtils.isTikTokUrl(this.downloadInfo.getUrl())) {
                            linkType = LinkType.TIKTOK;
                        } else {
                            linkType = LinkType.NONE;
                        }
                        // NONE, or any URL while skipSocial is true, goes to a plain
                        // CancellableRequest; the four recognized host types go to
                        // SocialMediaFetchTask instead.
                        if (this.skipSocial || linkType == LinkType.NONE) {
                            if (this.requestRef.get() != null) {
                                ((CancellableRequest) this.requestRef.get()).cancel();
                            }
                            // The request is built almost entirely from downloadInfo, including
                            // the credentials stored above and the bytes already downloaded. It
                            // adds the current checkBox state, the cookies resolved from the title
                            // and referer, and taskListener to receive the result.
                            CancellableRequest request2 = new CancellableRequest(this.mainActivity, null, this.downloadInfo.getUrl(), this.downloadInfo.getDirectory(), this.downloadInfo.getDownloadedBytes(), this.downloadInfo.getUsername(), this.downloadInfo.getPassword(), this.taskListener, this.downloadInfo.getUserAgent(), true, this.checkBox.isChecked(), this.downloadInfo.getReferer(), this.downloadInfo.getRefererOrig(), this.downloadInfo.isWifiOnly(), AppUtils.resolveCookies(this.downloadInfo.getTitle(), this.referer), this.downloadInfo.getUseReferer(), this.downloadInfo.getHeadersMap());
                            this.requestRef.set(request2);
                            // If the executor refuses the task, the message is toasted only while
                            // the progress dialog is not cancelled. Either way nothing else runs,
                            // and the request stays stored in requestRef.
                            try {
                                this.executor.execute(request2);
                                return;
                            } catch (Throwable e) {
                                if (!this.progressDialog.isCancelled()) {
                                    AppUtils.toast(this.mainActivity.getApplicationContext(), e.getMessage());
                                    return;
                                }
                                return;
                            }
                        }
                        // The social task is given this listener and the detected type. It is not
                        // stored in either reference, so nothing in this class cancels it on a
                        // later click.
                        new SocialMediaFetchTask(this, linkType).execute();
                        return;
                    }
                } else {
                    // The multi-post dialog gets the URL, its link type and the checkBox state,
                    // and loads itself. The current dialog is then dismissed, so no fetch or
                    // prepare happens here for these links.
                    new MultiPostSocialMediaDownloadDialog(urlText, LinkType.TWITTER, this.checkBox.isChecked(), this.mainActivity).load(this.mainActivity);
                    dialog.dismiss();
                    return;
                }
            } else {
                new MultiPostSocialMediaDownloadDialog(urlText, LinkType.TUMBLR, this.checkBox.isChecked(), this.mainActivity).load(this.mainActivity);
                dialog.dismiss();
                return;
            }
        } else {
            // setDirectFile receives specialLink, which is true for a link isMegaFileLink accepts
            // and false when only the MEGA_FOLDER type matched.
            new DownloadFilesDialog(this.mainActivity, urlText, this.checkBox.isChecked(), this.mainActivity).setDirectFile(specialLink).show();
            dialog.dismiss();
            return;
        }
    }

    /**
     * Builds a DownloadClick2PrepareTask from this listener, the activity, true and every
     * argument, turns off its error toast with setEnableErrorToast(false), and executes it. That
     * task does the rest of the preparation.
     */
    public final void executePrepare(
            DownloadInfo info,
            String name,
            MaterialBetterSpinner typeSpinner,
            String url,
            FileNameView fileNameView,
            CheckBox confirmBox,
            CheckBox optionBox1,
            CheckBox optionBox2,
            CheckBox optionBox3,
            CheckBox checkBox,
            SeekBar threadSeek,
            SeekBar speedSeek,
            MaterialEditText userEdit,
            MaterialEditText passEdit,
            SeekBar seekBar,
            CheckBox progressBox,
            MaterialEditText extraEdit1,
            MaterialEditText extraEdit2,
            boolean flag,
            List items,
            TextView errorView,
            MaterialDialog dialog,
            MaterialDialog progressDialog,
            CheckBox optionBox4,
            AtomicBoolean cancelledFlag,
            CheckBox optionBox5,
            CheckBox optionBox6,
            boolean flag2) {
        new DownloadClick2PrepareTask(this, this.mainActivity, true, info, name, typeSpinner, url, fileNameView, confirmBox, optionBox1, optionBox2, optionBox3, checkBox, threadSeek, speedSeek, userEdit, passEdit, seekBar, progressBox, extraEdit1, extraEdit2, flag, items, errorView, dialog, progressDialog, optionBox4, cancelledFlag, optionBox5, optionBox6, flag2).setEnableErrorToast(false).execute();
    }
}
