package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.PreferenceMigrator;
import app.core.AppSettings;
import app.core.Sentiment;
import core.AppUtils;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import me.zhanghai.android.materialprogressbar.R;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements DownloadListAdapter.Callback, DownloadActions.FinishCallback {
    public RecyclerView recyclerView;
    public FloatingActionsMenu fabMenu;
    public Toolbar toolbar;
    public HistoryDatabase historyDatabase;
    public ExecutorService executor;
    public ActionBarDrawerToggle drawerToggle;
    public String searchQuery;
    public MaterialEditText urlInput;
    public AppState appState;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    public volatile int resultId = 2131362483;
    public SmartFile pendingFile = null;
    public final AtomicBoolean isWorking = new AtomicBoolean(false);
    public final AtomicBoolean isCancelled = new AtomicBoolean(false);
    public final Map cache = new HashMap<>();

    // Serializes a download and its thread states into an XML string.
    public final String buildDownloadXml(DocumentBuilder builder, DownloadInfo info, List threadInfos, boolean includeDir,
            boolean includeOrder) throws IOException, TransformerException {
        // The builder may be reused across calls, so it is reset before building each new
        // document.
        builder.reset();
        Document document = builder.newDocument();
        Node root = document.createElement("idm");
        document.appendChild(root);
        Element element = document.createElement("downloadInfo");
        root.appendChild(element);
        addLongElement(document, element, "version", 30249L);
        addTextElement(document, element, "tag", info.ۦۛ۠());
        addTextElement(document, element, "userAgent", info.ۦۛۖ());
        // "dir" is written only when includeDir is set, so readers must handle its absence, for
        // example through the default in getElementText.
        if (includeDir) {
            addTextElement(document, element, "dir", info.ۦۗۛ());
        }
        addBooleanElement(document, element, "dirIsFolder", info.ۦۜۖ());
        addTextElement(document, element, "name", info.ۦۘۗ());
        addTextElement(document, element, "original_name", info.ۦۙ۫());
        addTextElement(document, element, "uri", info.ۦۛۢ());
        addTextElement(document, element, "audio_uri", info.ۦۗ۬());
        addTextElement(document, element, "referer", info.ۦۙ۠());
        addTextElement(document, element, "refererOriginal", info.ۦۙۚ());
        addTextElement(document, element, "contentType", info.ۦۗۥ());
        addLongElement(document, element, "length", info.ۦۘ۠());
        addBooleanElement(document, element, "acceptRanges", info.ۦۜۦ());
        addLongElement(document, element, "threadnum", info.ۦۚۘ());
        addLongElement(document, element, "threadCount", info.ۦۚۚ());
        // user and pass are stored as the output of AppUtils.encodeCredential rather than the raw
        // values, so whatever reads them back receives the encoded form.
        addTextElement(document, element, "user", AppUtils.encodeCredential(info.ۦۛۘ()));
        addTextElement(document, element, "pass", AppUtils.encodeCredential(info.ۦۙۨ()));
        addLongElement(document, element, "state", info.ۦۚ۟());
        addLongElement(document, element, "error", info.ۦۗۗ());
        addLongElement(document, element, "type", info.ۦۛ۟());
        addLongElement(document, element, "maxRetries", info.ۦۘۖ());
        addLongElement(document, element, "resume", info.ۦۙۗ().ۦۖ۬());
        addLongElement(document, element, "addedOn", info.ۦۖۙ());
        addLongElement(document, element, "completedOn", info.ۦۗۧ());
        addBooleanElement(document, element, "scheduled", info.ۦ۠۟());
        addLongElement(document, element, "downLimit", info.ۦۗۙ());
        addLongElement(document, element, "upLimit", info.ۦۛۡ());
        addBooleanElement(document, element, "wifiOnly", info.ۦۡۥ());
        addBooleanElement(document, element, "proxy", info.ۦ۠ۜ());
        addBooleanElement(document, element, "retry", info.ۦ۠۠());
        addBooleanElement(document, element, "advanceDownloadMethod", info.ۦۜۧ());
        addLongElement(document, element, "linkType", info.ۦۘۡ());
        addLongElement(document, element, "specialType", info.ۦۚۤ());
        addLongElement(document, element, "m3u8Threadnum", info.ۦۘۙ());
        addLongElement(document, element, "useReferer", info.ۦۛۗ());
        addBooleanElement(document, element, "useDBResume", info.ۦۢۘ());
        addTextElement(document, element, "cookies", info.O());
        addBooleanElement(document, element, "old_m3u8_type", info.ۦۡۙ());
        addBooleanElement(document, element, "has_no_audio", info.ۦ۠ۘ());
        addBooleanElement(document, element, "old_parts_type", info.ۦۡۚ());
        addBooleanElement(document, element, "conversion_needed", info.ۦۜ۟());
        addRuntimeElement(document, element, "runtime", info.ۦۚۦ());
        addBooleanElement(document, element, "use_uuid4_parts", info.ۦۢۙ());
        addTextElement(document, element, "content_encoding", info.ۦۗۨ());
        addLongElement(document, element, "active_time", info.ۦۖۛ());
        addBooleanElement(document, element, "is_m3u8", info.ۥۡۧۗ());
        addBooleanElement(document, element, "is_m3u8_encrypted", info.ۦ۟ۡ());
        addBooleanElement(document, element, "is_split_type", info.ۦۢۚ());
        addLongElement(document, element, "part_count", info.ۦۛۥ());
        addLongElement(document, element, "m3u8_percent_completeion", info.ۦۛ۫());
        addLongElement(document, element, "download_info_version", info.ۦۛۛ());
        addLongElement(document, element, "torrent_finished", info.ۦۘۤ());
        addBooleanElement(document, element, "ffmpeg_concat_required", info.ۦۡۤ());
        addBooleanElement(document, element, "ffmpeg_concat_required_audio", info.ۦۤ۬ۗ());
        addBooleanElement(document, element, "ffmpeg_concat_required_video", info.ۦۡۧ());
        addTextElement(document, element, "identifier", info.ۦۘۨ());
        addTextElement(document, element, "additional_headers", info.ۦۖۖ());
        addBooleanElement(document, element, "m3u8_key_req", info.ۦ۟ۤ());
        addTextElement(document, element, "initial_url", info.ۦۘۦ());
        addBooleanElement(document, element, "secure_uri", info.ۦۢۖ());
        addTextElement(document, element, "additional_fields", info.ۦۖ۟());
        addBooleanElement(document, element, "is_torrent", info.ۦۢۛ());
        // The Torrent object is fetched and its fields written only when is_torrent is true, so
        // non-torrent downloads carry none of these elements.
        if (info.ۦۢۛ()) {
            Torrent torrent = info.ۦۚۙ();
            addTextElement(document, element, "info_hash", torrent.ۦۗۢ());
            addBooleanElement(document, element, "is_sequential", torrent.ۦۘ۠());
            addTextElement(document, element, "file_priorities", torrent.ۦۖۜ());
            addTextElement(document, element, "file_progress", torrent.ۥۡ۬ۗ());
            addTextElement(document, element, "new_trackers", torrent.ۦۗۥ());
            addLongElement(document, element, "torrent_seeders", torrent.ۦۗۚ());
            addLongElement(document, element, "torrent_leechers", torrent.ۦۗۧ());
            addBooleanElement(document, element, "new_torrent", torrent.ۦۘۛ());
        }
        // hidden and ordernum are written only when includeOrder is set.
        if (includeOrder) {
            addBooleanElement(document, element, "hidden", info.ۦ۠ۙ());
            addLongElement(document, element, "ordernum", info.ۦۙۤ());
        }
        addBooleanElement(document, element, "move_file", info.ۦ۟ۛ());
        addBooleanElement(document, element, "moved", info.ۦ۟ۜ());
        // threadInfos is always appended, even when the list is null or empty, so the output
        // always has both children under the root.
        Node threadsNode = document.createElement("threadInfos");
        root.appendChild(threadsNode);
        if (threadInfos != null) {
            for (ThreadInfo threadInfo : (List<ThreadInfo>) threadInfos) {
                Element threadElement = document.createElement("threadInfo");
                threadsNode.appendChild(threadElement);
                addLongElement(document, threadElement, "id", threadInfo.ۦۖۧ());
                addLongElement(document, threadElement, "start", threadInfo.ۦۖۖ());
                addLongElement(document, threadElement, "end", threadInfo.ۦۖ۠());
                addLongElement(document, threadElement, "finished", threadInfo.ۦۖۦ());
                addLongElement(document, threadElement, "length", threadInfo.ۦۖۥ());
                addLongElement(document, threadElement, "position", threadInfo.ۦۖ۟());
                addTextElement(document, threadElement, "threadUrl", threadInfo.ۦۗ۬());
                addTextElement(document, threadElement, "threadUrlResoluted", threadInfo.ۦۗۡ());
                addTextElement(document, threadElement, "m3u8key", threadInfo.ۦۖۛ());
                addTextElement(document, threadElement, "m3u8iv", threadInfo.ۦۖۚ());
                addLongElement(document, threadElement, "split_file_type", threadInfo.ۥۡ۬ۗ());
                addBooleanElement(document, threadElement, "has_byte_range", threadInfo.ۦۗۢ());
                addTextElement(document, threadElement, "content_encoding", threadInfo.ۦۖۢ());
                addLongElement(document, threadElement, "m3u8_thread_type", threadInfo.ۦۖۙ());
                addTextElement(document, threadElement, "m3u8_raw_url", threadInfo.ۦۖۘ());
            }
        }
        // A Transformer with no stylesheet copies the DOM unchanged and serializes it as XML text
        // into the writer.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);
        StringWriter writer = new StringWriter();
        transformer.transform(source, new StreamResult(writer));
        String xml = writer.getBuffer().toString();
        writer.close();
        return xml;
    }

    public final String getElementText(Element element, String tagName, String defaultValue) {
        // getElementsByTagName searches every descendant, not only direct children, and item(0) is
        // the first match in document order. "length" and "content_encoding" appear under both
        // downloadInfo and threadInfo, so call these helpers on the downloadInfo or threadInfo
        // element itself, never on the root. A present but empty element yields "", not the
        // default.
        NodeList elementsByTagName = element.getElementsByTagName(tagName);
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
            return elementsByTagName.item(0).getTextContent();
        }
        return defaultValue;
    }

    /**
     * A positive count is appended after two spaces, so ("Downloads", 3) gives "Downloads  (3)".
     * Zero or a negative count returns the title unchanged.
     */
    public final CharSequence formatTitle(String title, int n) {
        return n > 0 ? TextUtils.concat(title, "  (", String.valueOf(n), ")") : title;
    }

    public final void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri2 = null;
        // Exceptions from processIntent or getData are swallowed, and uri2 stays null unless the
        // intent carries data.
        try {
            AppUtils.processIntent(intent, null, false, true);
            if (intent.getData() != null) {
                uri2 = intent.getData();
            }
        } catch (Exception unused) {
        }
        if (uri2 == null) {
            return;
        }
        try {
            if (!AppUtils.isBlank(uri2.toString())) {
                String carbon = uri2.toString();
                // A file URI is reduced to its path, and a content URI is resolved through
                // SmartFile. Any other scheme, or no scheme, keeps the full URI string.
                if (uri2.getScheme() != null) {
                    if (uri2.getScheme().equalsIgnoreCase("file")) {
                        carbon = uri2.getPath();
                    } else if (uri2.getScheme().equalsIgnoreCase("content")) {
                        carbon = SmartFile.getPathFromUri(getApplicationContext(), uri2);
                    }
                }
                // If the resolved path is blank, for example because a content URI could not be
                // mapped, nothing is queued.
                if (!AppUtils.isBlank(carbon)) {
                    DownloadInfo info = new DownloadInfo(true).ۦۤۜ(AppUtils.resolveFolder(getApplicationContext(), AppUtils.getAppSettings(getApplicationContext()).getDownloadFolder(), 7, false)).ۦۧۥ("");
                    // Every field except the path comes from the current settings. The optional
                    // "title" extra is passed on to startDownload.
                    info.ۦۨ۬(AppUtils.getSettings(getApplicationContext(), false).getUserAgent()).ۦۧۡ(carbon).ۦۦۢ(AppUtils.getSettings(getApplicationContext(), false).getReferer()).ۦۥۧ(AppUtils.getSettings(getApplicationContext(), false).getCookies()).ۦۧۚ(AppUtils.getSettings(getApplicationContext(), false).getContentType()).ۦۨۙ(AppUtils.getSettings(getApplicationContext(), false).getThreads(), true).ۦۤۖ(getApplicationContext());
                    startDownload(info, new AtomicBoolean(true), false, null, intent.getStringExtra("title"));
                }
            }
        } catch (Exception unused2) {
        }
    }

    public final boolean maybeShowWarning(AppSettings settings, Runnable runnable) {
        // Returns false when the warning was dismissed or is not needed, so the caller goes on at
        // once. True means the dialog is showing and its buttons take over, including any
        // runnable.
        if (settings.isWarningDismissed() || !AppUtils.shouldWarnWifi(getApplicationContext())) {
            return false;
        }

        View inflate = getLayoutInflater().inflate(2131558694, null);
        CheckBox box = inflate.findViewById(2131362553);
        TextView textView = inflate.findViewById(com.amazon.aps.ads.R.id.message);
        TextView textView3 = inflate.findViewById(2131363952);
        Integer textColor = AppUtils.getAppSettings(getApplicationContext()).getTextColor();
        if (textColor != null) {
            textView3.setTextColor(textColor);
        } else if (isDarkTheme()) {
            textView3.setTextColor(ContextCompat.getColor(this, 2131100700));
        } else {
            textView3.setTextColor(ContextCompat.getColor(this, 2131100688));
        }
        textView.setText(getString(2131954331, getString(2131953177)));
        textView3.setOnClickListener(this::openFaqPage);

        // cancelable(false) forces the user to choose a button, so one of the two callbacks always
        // runs.
        new MaterialDialog.Builder(this).title(2131954047).cancelable(false).customView(inflate, true).positiveTextRes(2131951685).negativeTextRes(2131951665).onPositive((dialog, sentiment) -> applyDownloadSettings(settings, box, runnable, dialog, sentiment)).onNegative((dialog, sentiment) -> onConfirmClick(settings, box, runnable, dialog, sentiment)).show();
        return true;
    }

    public final long getElementLong(Element element, String tagName, long defaultValue) {
        NodeList elementsByTagName = element.getElementsByTagName(tagName);
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
            // A missing element returns defaultValue, and the same default is passed to
            // AppUtils.parseLong for the element's text.
            return AppUtils.parseLong(elementsByTagName.item(0).getTextContent(), defaultValue);
        }
        return defaultValue;
    }

    public final void showDefaultDialog(AppSettings settings) {
        View inflate = getLayoutInflater().inflate(2131558699, null);
        CheckBox box = inflate.findViewById(2131362553);
        ((TextView) inflate.findViewById(2131363522)).setText(getBoldString(2131953243, getString(2131951649), getString(R.string.app_name_browser)));
        new MaterialDialog.Builder(this).title(R.string.app_name_browser).icon(isDarkTheme() ? ContextCompat.getDrawable(this, 2131231330) : ContextCompat.getDrawable(this, 2131231332)).autoDismiss(false).customView(inflate, true).positiveText(DownloadUtils.buildMessage(this, 2131952117)).negativeTextRes(2131951665).onPositive((dialog, sentiment) -> onPositiveClick(settings, box, dialog, sentiment)).onNegative((dialog, sentiment) -> onDeclineClick(settings, box, dialog, sentiment)).show();
    }

    public final void openFaqPage(View view) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/idmp/faq?id=2")));
        } catch (Throwable th2) {
            AppUtils.showToast(getApplicationContext(), th2.getMessage());
        }
    }

    public final void onDeclineClick(AppSettings settings, CheckBox box, MaterialDialog dialog, Sentiment sentiment) {
        // The checkbox is stored inverted: a checked box saves dontAsk as false.
        settings.setDontAsk(!box.isChecked(), true);
        DownloadUtils.restartService(this);
    }

    public final void onConfirmClick(AppSettings settings, CheckBox box, Runnable runnable, MaterialDialog dialog, Sentiment sentiment) {
        settings.setWarnOnWifi(box.isChecked(), true);
        // finishSettings is told only whether a runnable was supplied.
        finishSettings(runnable != null);
    }

    public final void startSettingsTask(int i, Boolean bool) {
        // bool is unboxed, so a null value throws here. The mode flag is true only when i equals
        // 151.
        new SettingsSaveTask(false, bool.booleanValue()).setMode(i == 151).execute();
    }

    public final void onItemsSelected(MaterialDialog dialog, Sentiment sentiment) {
        Integer[] selectedItems = dialog.getSelectedItems();
        // The folder picker opens only when at least one item is selected. A null or empty
        // selection does nothing.
        if (selectedItems != null && selectedItems.length > 0) {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 140).putExtra("extra_return_object", selectedItems), 144);
        }
    }

    public final void onSearchAction(MenuItem menuItem, View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getMainBrowserClass(getApplicationContext(), true)).setAction("android.intent.action.WEB_SEARCH").putExtra("reordered", true).putExtra("extra_called_from_within_app", true).putExtra("query", searchQuery).addFlags(131072), 120);
        // The action view collapses 200 ms after the browser launch is requested, not immediately.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                menuItem.collapseActionView();
            }
        }, 200L);
    }

    public final void queueDownload(DownloadInfo info) {
        startDownload(info, new AtomicBoolean(true), false, null, null);
    }

    public final void loadDownloads() {
        new LoadDownloadsTask(null).execute();
    }

    public final void onFolderConfirm(MaterialDialog dialog, Sentiment sentiment) {
        try {
            // The input is trimmed before use. dismiss is skipped when an exception is thrown, so
            // the dialog stays open and the error is shown as a toast.
            String s = dialog.getInputField().getText().toString().trim();
            DialogHelper.showAddDialog(this, false, s,
                    null,
                    null,
                    AppUtils.getAppSettings(getApplicationContext()).getLastFolder(),
                    null, null, false, false, null,
                    given0 -> onDownloadCreated(this, (DownloadInfo) given0),
                    false,
                    AppUtils.getAppSettings(getApplicationContext()).isRememberFolder());
            dialog.dismiss();

        } catch (Exception e) {
            AppUtils.showToast(getApplicationContext(), e.getMessage());
        }
    }

    public final void onNavigationClick(View.OnClickListener onClickListener, View view) {
        // With the drawer indicator shown, the supplied listener handles the tap. Otherwise the
        // tap navigates back.
        if (drawerToggle.isDrawerIndicatorEnabled()) {
            onClickListener.onClick(view);
        } else {
            navigateBack();
        }
    }

    public final void openWebSearch(View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getMainBrowserClass(getApplicationContext(), true)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
    }

    public final void onLanguageSelected(PreferenceMigrator preferenceMigrator, MaterialDialog dialog, Sentiment sentiment) {
        String str;
        int selectedIndex = dialog.getSelectedIndex();
        List asList = Arrays.asList(getResources().getStringArray(2130903054));
        String str2 = "en";
        // An index outside the language array, including -1 when nothing is selected, falls back
        // to "en".
        str = selectedIndex >= 0 && selectedIndex < asList.size() ? (String) asList.get(selectedIndex) : str2;
        AppUtils.getAppSettings(getApplicationContext()).setLanguage(str);
        preferenceMigrator.putString("idm_pref_language", str);
        // The activity is recreated so the new language takes effect.
        recreate();
    }

    public final void openFolderPicker(View view) {
        fabMenu.ۦۖۘ();
        try {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114).putExtra("path", AppUtils.getDefaultPath()), 114);
        } catch (Exception unused) {
        }
    }

    public final boolean openDownloadsSearch(View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getBrowseClass(getApplicationContext(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
        return true;
    }

    // Calls the hidden Activity#convertFromTranslucent through reflection.
    public final void disableTranslucent() {
        // Any failure is caught as Throwable, including a missing method or a blocked reflective
        // call. In that case the orientation is set instead and the stack trace is printed.
        try {
            Method declaredMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this);
        } catch (Throwable t) {
            setRequestedOrientation(13);
            t.printStackTrace();
        }
    }

    public final void onScopedSite(boolean z, MaterialDialog dialog, Sentiment sentiment) {
        // Locale.ROOT keeps the lowercasing and %d formatting independent of the device locale.
        // The flag becomes 1 or 0 in the query.
        DownloadUtils.openUrl(this, String.format(Locale.ROOT, "https://www.vendor.example/scoped?app=%s&providerok=%d", new Object[]{"1DM".toLowerCase(Locale.ROOT), z ? 1 : 0}));
    }

    public final void onOpenFile(String str, int i, MaterialDialog dialog, Sentiment sentiment) {
        // The dialog is dismissed before the file is opened.
        dialog.dismiss();
        DownloadUtils.openFile(this, new SmartFile(str), i);
    }

    public final void onDialogShow(DialogInterface dialogInterface) {
        // Only MaterialDialog instances are retitled. Any other DialogInterface is left unchanged.
        if (dialogInterface instanceof MaterialDialog) {
            ((MaterialDialog) dialogInterface).setTitle(getString(2131953691).toUpperCase(), true);
        }
    }
}
