package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import acr.browser.lightning.view.FileNameView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.AppSettings;
import app.core.AppUtils;
import app.core.Credential;
import app.core.MaterialDialog;
import app.core.OptionAdapter;
import app.core.SmartFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import me.zhanghai.android.materialprogressbar.R;

/**
 * The add-download screen for links that come from outside the download list: a VIEW or SEND
 * intent (http(s), magnet, file: or content: data, or shared text) and the tiles, which open it
 * with extra_url_list_from_clipboard. It has no layout of its own; it builds the download and hands
 * it to the add dialog of DownloadDialogs, which closes this screen when it is done.
 * <p>
 * The dialog helpers (StartListener, ConnectionListener, the field watchers and the fetch
 * callbacks) keep their state on this screen and reach it through the static accessors below.
 */
public class Downloader extends MyAppCompatActivity {

    /** Set by the field watchers when the user edits a field, cleared when the code fills it. */
    public final AtomicBoolean textChanged = new AtomicBoolean(false);

    /** The fetch task that is running for the dialog, null when none is. */
    public Object currentTask;

    /** True while the link is being fetched. */
    public boolean downloading = false;

    /** The folder typed in the dialog; empty while the default folder applies. */
    public String currentPath = "";

    /** The links of the intent still to be asked for, after the one whose dialog is showing. */
    public final List<String> pendingLinks = new ArrayList<>();

    /** The folder the download is saved to. */
    public String saveFolder = "";

    /** Whether the file name may be replaced by the one the server answers with. */
    public boolean renameEnabled = true;

    /** True while a redirect of the link is being followed. */
    public boolean pendingRedirect = false;

    /** The categories of the dialog's list, in its order (that of the main screen's add dialog). */
    private static final int[] CATEGORIES = {1, 2, 3, 4, 9, 5, 6, 8, 7};
    private static final int[] CATEGORY_NAMES = {R.string.folder_compressed, R.string.folder_document,
            R.string.folder_music, R.string.folder_video, R.string.folder_subtitle, R.string.folder_photo,
            R.string.folder_program, R.string.torrent, R.string.folder_other};

    /** Shows the category on the spinner; its tag is the category PrepareDownloadTask stores. */
    public static void showCategory(MaterialBetterSpinner spinner, int category) {
        int index = CATEGORIES.length - 1;
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i] == category) {
                index = i;
            }
        }
        spinner.setTag(CATEGORIES[index]);
        spinner.setSelectedIndexAndText(index);
    }

    public static AtomicBoolean getTextChangedFlag(Downloader downloader) {
        return downloader.textChanged;
    }

    public static void setCurrentTask(Downloader downloader, Object task) {
        downloader.currentTask = task;
    }

    public static void setDownloading(Downloader downloader, boolean downloading) {
        downloader.downloading = downloading;
    }

    public static String getCurrentPath(Downloader downloader) {
        return downloader.currentPath;
    }

    public static String getSaveFolder(Downloader downloader) {
        return AppUtils.isEmpty(downloader.saveFolder)
                ? AppUtils.getSettings(downloader.getApplicationContext()).getDownloadPath()
                : downloader.saveFolder;
    }

    public static boolean isRenameEnabled(Downloader downloader) {
        return downloader.renameEnabled;
    }

    public static boolean isPendingRedirect(Downloader downloader) {
        return downloader.pendingRedirect;
    }

    /** The proxy host of the settings, empty when no proxy is set. */
    public static String getProxyHost(Downloader downloader) {
        AppSettings settings = AppUtils.getSettings(downloader.getApplicationContext());
        return settings.isUseProxy() ? settings.getProxyHost() : "";
    }

    public static boolean isProxyEnabled(Downloader downloader) {
        return !AppUtils.isEmpty(getProxyHost(downloader));
    }

    public static void setViewVisibility(View view, int visibility) {
        MyAppCompatActivity.setVisibility(view, visibility);
    }

    /**
     * Shows the size and the parts of info in the two rows of the dialog: the size row gets the
     * size text, the thread row the part count of the first thread info (or of info when there is
     * none). A row that is null is skipped.
     */
    public static void bindDownloadInfo(Downloader downloader, View sizeRow, View threadRow, DownloadInfo info,
            ThreadInfo threadInfo) {
        if (info == null) {
            return;
        }
        if (sizeRow instanceof android.widget.TextView) {
            ((android.widget.TextView) sizeRow).setText(info.getTotalSize() > 0
                    ? AppUtils.formatSize(info.getTotalSize()) : downloader.getString(R.string.unknown));
        }
        if (threadRow instanceof android.widget.TextView) {
            int parts = threadInfo != null ? info.getThreadCount() : info.getDefaultThreadCount();
            ((android.widget.TextView) threadRow).setText(String.valueOf(parts));
        }
    }

    /** Same job as bindDownloadInfo, called with the content and header panels of the dialog. */
    public static void updateDownloadViews(Downloader downloader, View contentPanel, View headerPanel,
            DownloadInfo info, ThreadInfo threadInfo) {
        bindDownloadInfo(downloader, contentPanel, headerPanel, info, threadInfo);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // As in DownloaderForSkipEditor: the app and the theme are set up before the window is
        // built.
        BrowserApp.initApp(getApplication(), getApplicationContext());
        if (isDarkTheme()) {
            setTheme(2132017466);
        }
        super.onCreate(bundle);
        setTitle("");
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Collects the links of the intent and opens the add dialog for them; an error while doing so
     * is shown and the screen closes.
     */
    public final void handleIntent(Intent intent) {
        try {
            // A download whose parts are known already (a stream picked in the browser's list)
            // comes as the record with its parts, as DownloadService hands them to the editor.
            if (intent != null && intent.getParcelableExtra("extra_download_info") != null) {
                showAddDialog(intent.getParcelableExtra("extra_download_info"), intent.getParcelableArrayListExtra("extra_thread_infos"));
                return;
            }
            List<String> links = new ArrayList<>();
            if (intent != null) {
                if (intent.getBooleanExtra("extra_url_list_from_clipboard", false)) {
                    addLinks(links, core.AppUtils.getClipboardText(getApplicationContext()));
                } else if (intent.getData() != null) {
                    String link = linkOf(intent.getData());
                    if (!AppUtils.isBlank(link)) {
                        links.add(link);
                    }
                } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    addLinks(links, intent.getStringExtra(Intent.EXTRA_TEXT));
                }
            }
            // With no link the dialog opens with an empty link field, for the user to type one;
            // StartListener refuses to go on while it stays empty.
            DownloadInfo info = newDownloadInfo(links.isEmpty() ? "" : links.get(0));
            String title = intent != null ? intent.getStringExtra("title") : null;
            if (!AppUtils.isBlank(title)) {
                info.setTitle(title);
            }
            // The browser's hand-over (DownloadUtils.downloadFile) brings the page's referer, user
            // agent, proxy choice and secure flag; other apps' links keep those of the settings.
            if (intent != null && intent.hasExtra("user_agent")) {
                info.setReferer(intent.getStringExtra("referer")).setUserAgent(intent.getStringExtra("user_agent"))
                        .setProxy(intent.getBooleanExtra("use_proxy", info.isProxy()))
                        .setSecureUri(intent.getBooleanExtra("secure_uri", false));
            }
            // Several links are asked for one after another: the next one's dialog opens as one closes.
            if (links.size() > 1) {
                pendingLinks.addAll(links.subList(1, links.size()));
            }
            showAddDialog(info);
        } catch (Throwable e) {
            AppUtils.showError(this, e.getMessage());
            finish();
        }
    }

    /**
     * The add dialog for one link. Its first click (Connect) asks the server through
     * CancellableRequest, whose answers ConnectionListener puts into the dialog; a click once the
     * file is known hands the download to PrepareDownloadTask, which saves it and starts
     * DownloadService. StartListener refuses an empty link with its own message. The screen closes
     * with the dialog, unless a playlist's list of streams took its place (see finishOnDismiss) or
     * another link of the intent waits (pendingLinks), whose dialog then opens.
     */
    public final void showAddDialog(DownloadInfo info) {
        showAddDialog(info, null);
    }

    /**
     * The add dialog for a download whose parts are known (a stream picked from the list of a
     * playlist): it opens ready to start, and the download is saved with those parts.
     */
    public final void showAddDialog(DownloadInfo info, List<ThreadInfo> parts) {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_download, null);
        MaterialEditText urlField = view.findViewById(R.id.add_url);
        MaterialEditText folderField = view.findViewById(R.id.add_folder);
        MaterialEditText refererField = view.findViewById(R.id.add_referer);
        MaterialEditText userField = view.findViewById(R.id.add_username);
        MaterialEditText passwordField = view.findViewById(R.id.add_password);
        MaterialEditText keyField = view.findViewById(R.id.add_m3u8_key);
        MaterialEditText ivField = view.findViewById(R.id.add_m3u8_iv);
        FileNameView fileNameView = view.findViewById(R.id.add_file_name);
        TextView errorView = view.findViewById(R.id.add_error);
        TextView typeLabel = view.findViewById(R.id.add_threads_label);
        TextView sizeView = view.findViewById(R.id.add_size);
        TextView partsView = view.findViewById(R.id.add_parts_info);
        TextView messageView = view.findViewById(R.id.add_message);
        MaterialProgressBar progressBar = view.findViewById(R.id.add_progress);
        MaterialBetterSpinner categorySpinner = view.findViewById(R.id.add_category);
        SeekBar threadSeek = view.findViewById(R.id.add_threads);
        SeekBar speedSeek = view.findViewById(R.id.add_speed_limit);
        SeekBar uploadSeek = view.findViewById(R.id.add_upload_limit);
        LinearLayout torrentRow = view.findViewById(R.id.add_torrent_row);
        LinearLayout optionsLayout = view.findViewById(R.id.add_options);
        LinearLayout proxyLayout = view.findViewById(R.id.add_proxy_row);
        View keyRow = view.findViewById(R.id.add_m3u8_key_row);
        CheckBox wifiCheck = view.findViewById(R.id.add_wifi_only);
        CheckBox retryCheck = view.findViewById(R.id.add_retry);
        CheckBox methodCheck = view.findViewById(R.id.add_advance_method);
        CheckBox moveCheck = view.findViewById(R.id.add_move_file);
        CheckBox proxyCheck = view.findViewById(R.id.add_use_proxy);
        CheckBox sequentialCheck = view.findViewById(R.id.add_sequential);
        CheckBox serverNameCheck = view.findViewById(R.id.add_server_name);
        CheckBox saveLoginCheck = view.findViewById(R.id.add_save_login);
        CheckBox saveLoginConfirmCheck = view.findViewById(R.id.add_save_login_confirm);
        CheckBox saveLoginAllCheck = view.findViewById(R.id.add_save_login_all);
        AppCompatButton retryButton = view.findViewById(R.id.add_button_retry);
        AppCompatButton cancelButton = view.findViewById(R.id.add_button_cancel);

        String folder = AppUtils.isBlank(info.getDirectory()) ? getSaveFolder(this) : info.getDirectory();
        StringBuilder pathBuilder = new StringBuilder(folder);
        urlField.setTextProgrammatically(info.getUrl());
        folderField.setTextProgrammatically(folder);
        refererField.setTextProgrammatically(info.getReferer());
        // As the main screen's add dialog: the link's own login, else the one saved for its site.
        if (AppUtils.isEmpty(info.getUsername()) && AppUtils.isEmpty(info.getPassword())) {
            Credential credential = AppUtils.findCredential(info.getUrl());
            if (credential != null) {
                userField.setTextProgrammatically(credential.getUsername());
                passwordField.setTextProgrammatically(credential.getPassword());
                saveLoginCheck.setChecked(credential.getId() > 0);
            }
        } else {
            userField.setTextProgrammatically(info.getUsername());
            passwordField.setTextProgrammatically(info.getPassword());
            saveLoginCheck.setChecked(core.AppUtils.isSavedLink(info.getUrl()));
        }
        if (!AppUtils.isBlank(info.getFileName())) {
            fileNameView.setFileName(info.getFileName());
        }
        threadSeek.setProgress(Math.max(0, info.getThreadCount() - 1));
        speedSeek.setProgress(AppUtils.bufferSizeToIndex(info.getDownloadSpeedLimit(), false));
        // The label shows the limit from the start, then follows the slider.
        LimitSeekListener speedLabel = new LimitSeekListener(this, view.findViewById(R.id.add_speed_limit_label));
        speedLabel.onProgressChanged(speedSeek, speedSeek.getProgress(), false);
        speedSeek.setOnSeekBarChangeListener(speedLabel);
        wifiCheck.setChecked(info.isWifiOnly());
        retryCheck.setChecked(info.isRetryEnabled());
        methodCheck.setChecked(info.isAdvanceDownloadMethod());
        proxyCheck.setChecked(info.isProxy());
        String[] categoryNames = new String[CATEGORIES.length];
        for (int i = 0; i < categoryNames.length; i++) {
            categoryNames[i] = getString(CATEGORY_NAMES[i]);
        }
        categorySpinner.setAdapter(new OptionAdapter(this, null, categoryNames));
        categorySpinner.setOnItemClickListener((parent, item, position, id) -> categorySpinner.setTag(CATEGORIES[position]));
        showCategory(categorySpinner, info.getCategory());

        AtomicReference<StartListener> start = new AtomicReference<>();
        // Cleared by ConnectionListener when a playlist's streams take over from this dialog: the
        // screen then stays for their list, which finishes it (DownloadDialogListener).
        AtomicBoolean finishOnDismiss = new AtomicBoolean(true);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.add_download)
                .customView(view, true)
                .positiveText(R.string.connect)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive((d, which) -> start.get().onClick(d, which))
                .onNegative((d, which) -> d.dismiss())
                .dismissListener(d -> {
                    if (finishOnDismiss.get() && !pendingLinks.isEmpty()) {
                        showAddDialog(newDownloadInfo(pendingLinks.remove(0)));
                    } else if (finishOnDismiss.get()) {
                        finish();
                    }
                })
                .build();

        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newCachedThreadPool();
        List<ThreadInfo> threadInfos = new ArrayList<>();
        if (parts != null && !parts.isEmpty()) {
            threadInfos.addAll(parts);
            info.setFileReady(true);
        }
        AtomicReference taskRef = new AtomicReference();
        TorrentFetchCallback torrentCallback = new TorrentFetchCallback(this, info, handler, dialog, urlField, folderField,
                threadInfos, retryButton, cancelButton, typeLabel, progressBar, errorView, fileNameView, sizeView, partsView);
        ConnectionListener connection = new ConnectionListener(this, info, dialog, finishOnDismiss, handler,
                info.getTitle(), wifiCheck, retryCheck, methodCheck, moveCheck, proxyCheck, threadSeek, refererField, urlField,
                keyRow, pathBuilder, folderField, uploadSeek, torrentRow, sequentialCheck, fileNameView, typeLabel,
                categorySpinner, optionsLayout, proxyLayout, taskRef, torrentCallback, executor, threadInfos, partsView,
                messageView, progressBar, errorView, serverNameCheck, sizeView, partsView, retryButton, cancelButton);
        // Set once the link is a magnet: the next click starts it instead of connecting.
        AtomicBoolean magnet = new AtomicBoolean(false);
        start.set(new StartListener(this, urlField, folderField, info, fileNameView, errorView, magnet,
                refererField, progressBar, userField, passwordField, dialog, taskRef, torrentCallback, executor, pathBuilder,
                uploadSeek, torrentRow, sequentialCheck, retryCheck, methodCheck, typeLabel, categorySpinner, optionsLayout,
                proxyLayout, false, new AtomicReference(), folder, new AtomicReference(), connection, proxyCheck, wifiCheck,
                moveCheck, threadSeek, speedSeek, keyField, ivField, false, threadInfos, saveLoginCheck,
                saveLoginConfirmCheck, saveLoginAllCheck));
        // A typed link starts the dialog over for it and takes the login saved for its site.
        urlField.addTextChangedListener(new UrlInputWatcher(this, urlField, info, magnet, threadInfos, keyRow, partsView,
                retryButton, cancelButton, dialog, messageView, fileNameView, userField, passwordField, saveLoginCheck));
        dialog.show();
    }

    /**
     * A file: URI is reduced to its path and a content: URI resolved through SmartFile, as the
     * download list does; any other URI (http(s), magnet) is kept whole.
     */
    public final String linkOf(Uri uri) {
        String link = uri.toString();
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase("file")) {
                link = uri.getPath();
            } else if (uri.getScheme().equalsIgnoreCase("content")) {
                link = SmartFile.getPathFromUri(getApplicationContext(), uri);
            }
        }
        return link;
    }

    /** Adds every web address and magnet link found in text, each once, in their order. */
    public static void addLinks(List<String> links, String text) {
        if (AppUtils.isBlank(text)) {
            return;
        }
        for (String part : text.split("\\s+")) {
            if (part.regionMatches(true, 0, "magnet:", 0, 7) && !links.contains(part)) {
                links.add(part);
            }
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text.replaceAll("(?i)(?<!\\S)magnet:\\S*", " "));
        while (matcher.find()) {
            String link = matcher.group();
            if (!links.contains(link)) {
                links.add(link);
            }
        }
    }

    /**
     * A new download of link with the folder, user agent, referer, cookies, Wi-Fi rule, retries,
     * proxy, parts and speed limits of the settings (the stock Download folder while none is chosen yet).
     */
    public final DownloadInfo newDownloadInfo(String link) {
        AppSettings settings = AppUtils.getSettings(getApplicationContext());
        return new DownloadInfo(true)
                .setUrl(link)
                .setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), settings.getDefaultDir(true), 7, false))
                .setUserAgent(settings.getUserAgent())
                .setReferer(settings.getReferer())
                .setCookies(settings.getCookies())
                .setWifiOnly(settings.isWifiOnly())
                .setRetryEnabled(settings.isRetryEnabled())
                .setMaxRetries(settings.getMaxRetries())
                .setProxy(settings.isProxyEnabled())
                .setThreadCount(settings.getThreads(), true)
                .applySpeedLimits(getApplicationContext());
    }
}
