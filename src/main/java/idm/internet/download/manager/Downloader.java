package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.AppSettings;
import app.core.AppUtils;
import app.core.SmartFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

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

    /** The folder the download is saved to. */
    public String saveFolder = "";

    /** Whether the file name may be replaced by the one the server answers with. */
    public boolean renameEnabled = true;

    /** True while a redirect of the link is being followed. */
    public boolean pendingRedirect = false;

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
     * Collects the links of the intent and opens the add dialog for them. With no link the code's
     * own message is shown and the screen closes.
     */
    public final void handleIntent(Intent intent) {
        try {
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
            if (links.isEmpty()) {
                throw new Exception(getString(R.string.invalid_url));
            }
            DownloadInfo info = newDownloadInfo(links.get(0));
            String title = intent.getStringExtra("title");
            if (!AppUtils.isBlank(title)) {
                info.setFileName(title);
            }
            if (links.size() == 1) {
                DownloadDialogs.startDownloadSingle(this, info, false, true, null);
            } else {
                DownloadDialogs.startDownload(this, info, links, true, true, null);
            }
        } catch (Throwable e) {
            AppUtils.showError(this, e.getMessage());
            finish();
        }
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
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            if (!links.contains(link)) {
                links.add(link);
            }
        }
    }

    /** A new download of link with the folder, user agent, referer, cookies and parts of the settings. */
    public final DownloadInfo newDownloadInfo(String link) {
        AppSettings settings = AppUtils.getSettings(getApplicationContext());
        return new DownloadInfo(true)
                .setUrl(link)
                .setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), settings.getDownloadFolder(), 7, false))
                .setUserAgent(settings.getUserAgent())
                .setReferer(settings.getReferer())
                .setCookies(settings.getCookies())
                .setThreadCount(settings.getThreads(), true);
    }
}
