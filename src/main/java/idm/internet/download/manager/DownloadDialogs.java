/*
 * Static helpers behind the dialogs of a download manager with a built-in browser. Download links
 * open as preview bottom sheets. A link already in the list goes through a four- or five-option
 * dialog whose OK runs a background task that replaces, re-adds, renames or restarts the download
 * and then closes the calling screen. Settings for DNS, proxy, size limits, moving finished files,
 * quick tiles, file-type apps, sort order, zoom and trackers each get a dialog that reads current
 * values and writes changes back. Most small public methods are button, show, dismiss or
 * check-change handlers bound through lambdas that forward to one worker. Dialogs that pick a file
 * or folder share the activity's single result listener, set when the dialog shows and cleared
 * when it closes, while static fields keep per-page preview counts and stop the settings search
 * from opening twice.
 */
package idm.internet.download.manager;
import acr.browser.lightning.bottomsheets.PreviewBottomSheet;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.App;
import acr.browser.lightning.view.IDMDownloadListener;
import acr.browser.lightning.view.PinchWebview;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.core.ActionIconInfo;
import app.core.ActivityHost;
import app.core.Callback2;
import app.core.IconItem;
import app.core.RequestType;
import app.core.TorrentFileEntry;
import app.core.UrlResult;
import carbon.widget.CheckBox;
import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import app.core.MaterialDialog;
import app.core.Sentiment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import me.zhanghai.android.materialprogressbar.R;
import android.text.TextUtils;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import acr.browser.lightning.adapters.ActionableAdapter;
import acr.browser.lightning.dialog.IActionableDialogStringResProvider;
import acr.browser.lightning.view.LightningView;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import com.aspsine.multithreaddownload.DownloadInfo;
import app.core.ActivityResultHost;
import app.core.DownloadClickListener2;
import app.core.SmartFile;
import app.core.SnackbarUtils;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import acr.browser.lightning.activity.SettingsActivity;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.FileNameView;
import android.os.Bundle;
import android.widget.AdapterView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import app.core.DownloadManager;
import app.core.ResultHolder;
import app.core.TorrentFileAdapter;
import app.core.Cancelable;
import app.core.ListSelection;
import app.core.AutoDownloadSettings;
import core.AppUtils;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.utils.UrlUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DnsSwitchClickListener;
import app.core.OptionAdapter;
import acr.browser.lightning.adapters.AppListAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import app.core.BackgroundTask;
import app.core.DownloadRequest;
import app.core.JsonHelper;
import com.aspsine.multithreaddownload.StringPair;
import acr.browser.lightning.activity.WebsiteSettingsListActivity;
import acr.browser.lightning.dialog.ReorderableSelectableDialog;
import acr.browser.lightning.view.SettingsSearchAdapter;
import app.core.DownloadLauncher;
import core.IconButtonListener;
import app.core.SortItem;
import app.core.ThemeUtils;
import java.util.Iterator;
import acr.browser.lightning.adapters.SearchableAdapter;
import android.text.InputFilter;
import androidx.core.content.ContextCompat;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.Tracker;
import app.core.Task2;
import java.io.File;
import app.core.CheckedChangeHandler;
import app.core.ChoiceAdapter;
import app.core.MaxValueInputFilter;

/**
 * Every member declared here is static or a nested class, so the class works as a namespace; being
 * abstract, it cannot be instantiated directly.
 */
public abstract class DownloadDialogs {
    /** The browser popup's download button: the preview sheet for the link, with the popup's own result callback. */
    public static void showDownloadDialog(Activity activity, boolean incognito, String url, String pageUrl, String fileName, String userAgent, String cookies, String mimeType, RequestType requestType, boolean openWithIDM, String title, String headers, Callback2 onResult, boolean checkMimeTypeFirst, IDMDownloadListener idmListener, AdBlock adBlock, boolean useBestMatched, boolean proxy) {
        // Only some arguments travel on: the link goes into the sheet's title slot, no headers map
        // and no second callback are passed, and the last two flags are false. The title, header
        // text and proxy arguments of this method are not forwarded, so changing them has no
        // effect on the sheet.
        startDownloadWithPreview(incognito, url, pageUrl, userAgent, cookies, fileName, null, requestType, openWithIDM, mimeType, onResult, null, checkMimeTypeFirst, idmListener, adBlock, useBestMatched, false, false, activity);
    }

    // Plays a stream from the media list in the chosen player (else a chooser), with its page,
    // cookies, user agent and headers; the quality label, else the file name, is its title.
    public static void playMedia(Activity activity, boolean incognito, String url, String pageUrl, String cookies,
                                 String userAgent, String title, Map headers, boolean isAudio, boolean local,
                                 String fileName, boolean secureUri, boolean proxy) {
        // The isAudio flag picks the type code handed to openMedia: 3 for audio, 4 for video.
        // These are the same numbers this file pairs with audio and video in the file-type icon
        // dialog. The headers map is passed through untouched, and isAudio goes along a second
        // time as the last argument.
        app.core.AppUtils.openMedia(activity, url, isAudio ? 3 : 4, null, pageUrl, cookies, userAgent, headers,
                activity.getString(2131953918), !TextUtils.isEmpty(title) ? title : fileName, isAudio);
    }

    // The confirmation of showConfirmDialog for one download, naming its file; dismissListener
    // runs however the dialog closes.
    public static void showConfirmDialog(Activity activity, DownloadInfo info, Runnable runnable, DismissListener dismissListener) {
        // autoDismiss(true) closes the dialog after either button, so runOnPositive never
        // dismisses itself. canceledOnTouchOutside(false) means a stray tap cannot skip the
        // question. The runnable runs only on the positive button; the negative button just
        // closes.
        new MaterialDialog.Builder(activity).title(2131952061).autoDismiss(true).canceledOnTouchOutside(false)
                .content(AppUtils.formatString(activity, 2131953501, info.getFileName())).positiveText(2131951697).negativeText(2131951665)
                .onPositive((dialog, action) -> runOnPositive(runnable, dialog, action)).dismissListener(dismissListener).show();
    }
    // Mega refused the saved login of a file list: says so and offers Mega's login page again.
    public static void showDialog(Activity activity, boolean darkTheme) {
        // The negative button has no handler of its own and only closes the dialog. The positive
        // button hands the login page to DownloadUtils.openUrl; the darkTheme argument is not
        // read.
        new MaterialDialog.Builder(activity)
                .content(activity.getString(R.string.error_login_required, "Mega"))
                .positiveText(R.string.action_login_using_external_browser)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> DownloadUtils.openUrl(activity, "https://mega.nz/login/aff=AFFILIATE_ID"))
                .show();
    }
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    
    public static void showPreview(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Activity activity, IDMDownloadListener idmListener, AdBlock adBlock, boolean checkMimeTypeFirst, boolean useBestMatched, boolean poweredComboDownload) {
        // Same arguments in the same order as showPreviewSheet; kept as a separate entry point for
        // callers that use this name.
        showPreviewSheet(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, activity, idmListener, adBlock, checkMimeTypeFirst, useBestMatched, poweredComboDownload);
    }
    
    public static void showPreviewSheet(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Activity activity, IDMDownloadListener idmListener, AdBlock adBlock, boolean checkMimeTypeFirst, boolean useBestMatched, boolean poweredComboDownload) {
        // The sheet's download callback gets a UrlResult and forwards it, with this method's
        // title, to launchActivity. The cast in show requires activity to be a FragmentActivity;
        // any other Activity subclass throws ClassCastException before the sheet appears.
        PreviewBottomSheet
                .newInstance(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, urlResult -> launchActivity(activity, title, (UrlResult) urlResult), true, idmListener, adBlock, checkMimeTypeFirst, useBestMatched, poweredComboDownload)
                .show((FragmentActivity) activity);
    }
    
    public static void startDownload(Activity activity, boolean isConnectionActive, String title, boolean isVideo, String desiredAudio, Callback2 openWithIDM, boolean render, String cookies, boolean useBestMatched, RequestType requestType, String pageUrl, Callback2 onSkipCallback, IDMDownloadListener idmListener, AdBlock adBlock, boolean poweredComboDownload) {
        // Forwards every argument in order to launchDownload. That method derives the sheet's
        // open-with flag as !isVideo and its last flag as !render.
        launchDownload(activity, isConnectionActive, title, isVideo, desiredAudio, openWithIDM, render, cookies, useBestMatched, requestType, pageUrl, onSkipCallback, idmListener, adBlock, poweredComboDownload);
    }
    
    public static void startDownloadWithPreview(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Callback2 openWithIDM2, boolean checkMimeTypeFirst, IDMDownloadListener idmListener, AdBlock adBlock, boolean useBestMatched, boolean poweredComboDownload, boolean isInternalPlayer, Activity activity) {
        // Forwards unchanged to showPreviewSheetWithTwoCallbacks; both callbacks reach the sheet.
        showPreviewSheetWithTwoCallbacks(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, openWithIDM2, checkMimeTypeFirst, idmListener, adBlock, useBestMatched, poweredComboDownload, isInternalPlayer, activity);
    }
    
    public static void showPreviewSheetWithTwoCallbacks(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Callback2 openWithIDM2, boolean checkMimeTypeFirst, IDMDownloadListener idmListener, AdBlock adBlock, boolean useBestMatched, boolean poweredComboDownload, boolean isInternalPlayer, Activity activity) {
        // Unlike showPreviewSheet, the caller supplies both the skip callback and the second
        // callback, so no launchActivity step is wired in. The FragmentActivity cast applies here
        // too.
        PreviewBottomSheet
                .newInstance(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, openWithIDM2, checkMimeTypeFirst, idmListener, adBlock, useBestMatched, poweredComboDownload, isInternalPlayer)
                .show((FragmentActivity) activity);
    }
    
    public static void showOptions(Activity activity, String text, boolean isFolder, String fullPath, String saveName, boolean isAppSubDir, Callback2 callback, MaterialDialog parentDialog, Sentiment negOpt) {
        // Forwards to showOptionsDialog, which first dismisses parentDialog when one is given.
        showOptionsDialog(activity, text, isFolder, fullPath, saveName, isAppSubDir, callback, parentDialog, negOpt);
    }

    public static final Map cache = new ConcurrentHashMap<>();

    
    /**
     * A MaterialDialog still showing for this activity is dismissed first so it does not stay
     * above the activity that is started next. Any error from that lookup is swallowed, so the
     * start below always runs. The desiredAudio result is not read.
     */
    public static void launchActivity(Activity activity, String title, UrlResult desiredAudio) {
        try {
            MaterialDialog active = MaterialDialog.getActiveDialog(activity);
            if (active != null) {
                active.dismiss();
            }
        } catch (Throwable ignored) {
        }
        // The class comes from DownloadUtils.getActivityClass. FLAG_ACTIVITY_REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking a new one, and request code 120
        // lets the caller tell this result apart. The title string is parsed as the data URI;
        // along the showDownloadDialog path the link lands in the title slot, so the data is the
        // link.
        activity.startActivityForResult(
                new Intent(activity, DownloadUtils.getActivityClass(activity, true))
                        .putExtra("reordered", true)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("extra_called_from_within_app", true)
                        .setData(Uri.parse(title)), 120);
    }
    
    public static void showUserAgentSetting(Activity activity, StringBuilder jsBuilder, WebView webView, MaterialDialog dialog, Sentiment negAction) {
        // The stored preset becomes the choice dialog's current entry; the chosen value flows back
        // through applyUserAgent. The dialog and negAction arguments are not read.
        showUserAgentDialog(activity, AppUtils.getSettings(activity).getUserAgentPreset(), value -> applyUserAgent(activity, jsBuilder, webView, (String) value));
    }
    
    public static void applyUserAgent(Activity activity, StringBuilder jsBuilder, WebView webView, String text) {
        // The choice is stored first, then the StringBuilder is refilled from the settings rather
        // than from text. The choice dialog hands over an entry index such as "1" for preset
        // entries and a full string only for the custom entry, so the builder takes whatever the
        // settings now report.
        AppUtils.getSettings(activity).setUserAgent(text, true);
        // Emptying the shared builder in place, instead of replacing it, lets every holder of this
        // builder (the sign-in dialog keeps one) see the new agent.
        jsBuilder.setLength(0);
        jsBuilder.append(AppUtils.getSettings(activity).getUserAgent());
        webView.getSettings().setUserAgentString(jsBuilder.toString());
        // Without the reload the page already shown would keep the old agent until the next
        // navigation.
        webView.reload();
    }
    
    public static void logEvent(String s, String s1, String jsGetSource, String webViewRef, long start) {
    
    }
    
    public static boolean isRefreshBlocked(PinchWebview webView, SwipeRefreshLayout refreshLayout, View dialog) {
        try {
            // SwipeRefreshLayout treats true as "the child can still scroll up" and then does not
            // start a refresh. A pinch in progress or any downward scroll therefore blocks
            // pull-to-refresh. Example: scrollY 0 and no pinch returns false, so a pull refreshes
            // the page.
            return webView.isPinching() || webView.getScrollY() > 0;
        } catch (Throwable ignored) {
        }
        // Any failure while asking the WebView (for example after it was destroyed) also blocks
        // the refresh gesture.
        return true;
    }
    
    public static void refreshWebView(SwipeRefreshLayout refreshLayout, PinchWebview webView) {
        try {
            // The spinner is turned on before the reload because the pull was started by the user;
            // the WebView clients receive the same layout.
            refreshLayout.setRefreshing(true);
            webView.reload();
        } catch (Throwable ignored) {
        }
    }
    
    public static List getBrowserOptions(Context context) {
        // Each entry pairs a type id with a label. The ids are not in list order, so lookups such
        // as getDisplayText and showTileChooser search by getType rather than by position. Type 16
        // comes first and is treated as "nothing chosen" by getDisplayText and
        // onTorrentFileChosen.
        List<TorrentFileEntry> groups = new ArrayList<>(20);
        groups.add(new TorrentFileEntry(16, context.getString(2131952244)));
        groups.add(new TorrentFileEntry(1, context.getString(2131953887)));
        groups.add(new TorrentFileEntry(2, context.getString(2131953888)));
        
        // Entry 3 exists only below Android 10 (API 29). The list holds 16 entries there and 15
        // from Android 10 on, so list positions after the second entry shift by one between
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            groups.add(new TorrentFileEntry(3, context.getString(2131954054)));

        groups.add(new TorrentFileEntry(4, context.getString(2131952333)));
        // Several labels are format strings filled with another string resource; the same pattern
        // repeats for the entries below.
        groups.add(new TorrentFileEntry(5, context.getString(2131953327, context.getString(2131953177))));
        groups.add(new TorrentFileEntry(6, context.getString(2131953327, context.getString(R.string.app_name_browser))));
        groups.add(new TorrentFileEntry(7, context.getString(2131953328, context.getString(R.string.app_name_browser))));
        groups.add(new TorrentFileEntry(13, context.getString(2131953322)));
        groups.add(new TorrentFileEntry(8, context.getString(2131953327, context.getString(2131952839))));
        groups.add(new TorrentFileEntry(9, context.getString(2131953328, context.getString(2131952839))));
        groups.add(new TorrentFileEntry(14, context.getString(2131953321)));
        groups.add(new TorrentFileEntry(11, context.getString(2131952497)));
        groups.add(new TorrentFileEntry(12, context.getString(2131952505)));
        groups.add(new TorrentFileEntry(10, context.getString(2131952498)));
        groups.add(new TorrentFileEntry(15, context.getString(2131953530)));
        return groups;
    }

    public static void applyDnsName(CustomDNSInfo info, ETextView view, String text) {
        // Used as the input callback for the IPv6 address row: the value is stored and echoed into
        // the row's text view so the form shows what will be saved.
        info.setIpv6Host(text);
        view.setText(text);
    }

    // Stores this app's package plus every selected app's package, then shows them one per line.
    public static void applySelectedApps(Activity activity, CustomDNSInfo info, ETextView view, ActionIconInfo iconInfo) {
        // The set drops duplicates, and this app's own package is always added first, so it is
        // stored even if the user unticks it. Example: two ticked apps, one of them this app,
        // leave two packages. A null selection leaves only the own package. HashSet gives no fixed
        // order, so the joined text may list packages in any order.
        Set<String> packages = new HashSet<>();
        packages.add(activity.getPackageName());
        Object apps = iconInfo.second;
        if (apps != null) {
            for (App app : (List<App>) apps) {
                packages.add(app.getPackageName());
            }
        }
        // The hosts are written back to info before display, so the text view shows what info now
        // holds, one package per line.
        info.setHosts(packages.toArray(new String[0]));
        view.setText(info.joinHosts("\n"));
    }

    public static void onToggleChanged(EditText text, View view, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, CompoundButton button, boolean checked) {
        // Forwards to applyToggleState, which reaches setFieldsEnabled; a checked button disables
        // the listed fields.
        applyToggleState(text, view, box, box1, box2, box3, button, checked);
    }

    public static void handleItemSelected(List list, int index, Activity activity, String text1, AtomicReference reference, String text2, int index2, MaterialDialog dialog, View view) {
        // Forwards to onItemSelected, which reaches onTorrentFileChosen with the same arguments.
        onItemSelected(list, index, activity, text1, reference, text2, index2, dialog, view);
    }

    public static void onIconSelected(AtomicReference reference, Integer integer, ImageView view, boolean flag, IconItem icon, View view1) {
        // Forwards to selectIcon and from there to resetIcon, which clears any custom bitmap.
        selectIcon(reference, integer, view, flag, icon, view1);
    }

    public static void bindIconAt(Map map, ImageView view, ETextView view1, ETextView view2, int index) {
        // Forwards to bindIconRow, which fills one file-type row of the icon dialog.
        bindIconRow(map, view, view1, view2, index);
    }

    public static void applySwitches(Activity activity, CustomDNSInfo info, ESwitch es, ESwitch es1, ESwitch es2, MaterialDialog dialog, Sentiment action) {
        // Forwards to bindSwitches, which runs validateDns and so starts a DnsValidateTask.
        bindSwitches(activity, info, es, es1, es2, dialog, action);
    }

    public static void runOnPositive(Runnable runnable, MaterialDialog dialog, Sentiment action) {
        // The dialog and button are not used; the builders that bind this set autoDismiss(true),
        // so closing is left to the dialog itself.
        runnable.run();
    }

    public static void loadUrl(WebView view, String url, DialogInterface dialog) {
        // The DialogInterface argument only makes the signature fit a dialog listener; the WebView
        // loads url whatever the dialog does.
        view.loadUrl(url);
    }

    public static void showConfirmDialog(Activity activity, CharSequence message, Runnable runnable) {
        // Same dialog as the DownloadInfo variant, but with a free message and no dismiss
        // listener. confirmSelection uses it to ask before acting on selected list items.
        new MaterialDialog.Builder(activity).title(2131952061).autoDismiss(true).canceledOnTouchOutside(false)
                .content(AppUtils.formatString(activity, 2131953501, message)).positiveText(2131951697).negativeText(2131951665)
                .onPositive((dialog, action) -> runOnPositive(runnable, dialog, action)).show();
    }

    public static String getAttributeValue(XmlResourceParser parser, String name) {
        // Scans the current tag's attributes in order and returns the value of the first one whose
        // name matches, or null when none does. It is only meaningful while the parser stands on a
        // START_TAG, which is the only state in which readSettings calls it.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (AppUtils.isEqual(name, parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    public static void dismissAll(Dialog dialog, ActivityHost host) {
        dismissAndClose(dialog, host);
    }

    // Dismisses the dialog, then closes the host when it is a downloader or not an activity.
    public static void dismissAndClose(Dialog dialog, ActivityHost host) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            if (host != null
                    && (host instanceof Downloader || host instanceof DownloaderForSkipEditor || !(host instanceof Activity))) {
                host.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the preferences of an XML resource into a list of {@link AppSettingInfo}, each with its
     * caption, summary and entries in the activity's language and in the application's language.
     */
    public static List readSettings(Activity activity, String category, int xmlResourceId,
                                    boolean isStandard) throws IOException, XmlPullParserException {
        // The list is filled in document order. The outer try/finally closes the parser however
        // the loop ends.
        List settingInfos = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            parser = activity.getResources().getXml(xmlResourceId);
            // order starts at -1 so the first kept setting gets 0 through ++order. Because the
            // number is taken before captions are built, a setting that then fails still uses up
            // its number. Example: keys a, b, c all succeed and get 0, 1, 2; if b throws, a gets 0
            // and c gets 2.
            int order = -1;
            // Both category names carry over from the latest PreferenceScreen tag to every setting
            // after it, until the next screen tag replaces them.
            String altCategoryName = "";
            String categoryName = "";
            // The for-update calls parser.next(), so each continue below, including the one inside
            // the try, still advances the parser; the loop ends at END_DOCUMENT.
            for (; parser.getEventType() != XmlResourceParser.END_DOCUMENT; parser.next()) {
                if (parser.getEventType() != XmlResourceParser.START_TAG) continue;
                if (AppUtils.equalsAny(parser.getName(), "PreferenceScreen")) {
                    String categoryTitle = getAttributeValue(parser, "title");
                    // A title starting with "@" is a resource reference. The rest is turned into
                    // an id by AppUtils.getIdFromName and read twice, through the activity and
                    // through the application context, to get both language variants.
                    if (categoryTitle.startsWith("@")) {
                        int resid = AppUtils.getIdFromName(categoryTitle.substring(1));
                        categoryName = activity.getString(resid);
                        altCategoryName = activity.getApplicationContext().getString(resid);
                    } else {
                        categoryName = categoryTitle;
                        altCategoryName = categoryTitle;
                    }
                    // The screen tag itself is not turned into a setting; it only sets the
                    // category names for the tags that follow.
                    continue;
                }
                // A setting that fails to load is left out of the list.
                try {
                    // Every other start tag, such as a category or a preference, is a candidate.
                    // Only tags with a non-empty key attribute survive the next check.
                    AppSettingInfo appSettingInfo = new AppSettingInfo(isStandard, category, categoryName,
                            altCategoryName);
                    appSettingInfo.setKey(getAttributeValue(parser, "key"));
                    // Keyless tags are skipped before an order number is used, so they leave no
                    // gap in the numbering.
                    if (TextUtils.isEmpty(appSettingInfo.getKey())) continue;
                    appSettingInfo.setOrder(++order);

                    // Caption
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "fullScreenOption")) {
                        int captionId = 2131952697;
                        int suffixId = 2131954391;
                        String caption = activity.getString(captionId);
                        // The suffix is a format string filled with an empty argument and trimmed,
                        // so no stray space comes before the closing parenthesis. Example: caption
                        // "A" and suffix "B" give "A (B)".
                        String suffix = activity.getString(suffixId, "").trim();
                        appSettingInfo.setCaption(TextUtils.concat(caption, " (", suffix, ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId, "").trim();
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "search")) {
                        int captionId = 2131954041;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "suggestions_choice")) {
                        int captionId = 2131953672;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rv_img_srch")) {
                        int captionId = 2131953665;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "search_inc")) {
                        int captionId = 2131954041;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "suggestions_choice_inc")) {
                        int captionId = 2131953672;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rv_img_srch_inc")) {
                        int captionId = 2131953665;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbcmara")) {
                        int captionId = 2131951765;
                        int argId = 2131953377;
                        int suffixId = 2131953234;
                        // Here the caption itself is a format string filled with another resource,
                        // and the parenthesised suffix is appended after it, giving
                        // "caption-with-arg (suffix)".
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbmpara")) {
                        int captionId = 2131951765;
                        int argId = 2131953380;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbloara")) {
                        int captionId = 2131951765;
                        int argId = 2131953379;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbcmaraig")) {
                        int captionId = 2131951765;
                        int argId = 2131953377;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbmparaig")) {
                        int captionId = 2131951765;
                        int argId = 2131953380;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbloaraig")) {
                        int captionId = 2131951765;
                        int argId = 2131953379;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "skip_editor_download_click")) {
                        int captionId = 2131953831;
                        int argId = 2131951671;
                        // These keys use a caption format filled with one argument string and no
                        // suffix.
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "cb_req_desktop_persist")) {
                        int captionId = 2131952962;
                        int argId = 2131953589;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "add_browser_launcher")) {
                        int captionId = 2131951709;
                        int argId = R.string.app_name_browser;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "shortcuts_address_bar")) {
                        int captionId = 2131953767;
                        int suffixId = 2131953256;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_primary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131953450;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_secondary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131953681;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_tertiary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131954005;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_quaternary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131952690;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_close_app_on_exit_click")) {
                        int captionId = 2131952026;
                        int argId = 2131952496;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_convert_ts_files_ffmpeg_error")) {
                        // The caption is a format string filled with the literal ".ts" rather than
                        // a string resource.
                        appSettingInfo.setCaption(activity.getString(2131953058, ".ts"));
                        String altCaption = activity.getApplicationContext().getString(2131953058, ".ts");
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_convert_ts_files_ffmpeg")) {
                        int captionId = 2131952073;
                        int suffixId = 2131953248;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_select_default_app_open_file_types")) {
                        // The format is filled with an empty argument, which can leave a double
                        // space where the argument stood; replaceAll folds every run of whitespace
                        // into one space. Example: "Open  files" becomes "Open files".
                        appSettingInfo.setCaption(activity.getString(2131953698, "").replaceAll("\\s+", " "));
                        String altCaption = activity.getApplicationContext().getString(2131953698, "")
                                .replaceAll("\\s+", " ");
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_advance_download_method")) {
                        // For this key only the summary is built here, from two texts: the first
                        // is trimmed and passed through AppUtils.appendSuffix with ".", then ". "
                        // and the second text follow. No caption is set in this branch.
                        appSettingInfo.setSummary(TextUtils.concat(AppUtils.appendSuffix(activity.getString(2131951735)
                                .trim(), ".").trim(), ". ", activity.getString(2131951734)).toString());
                        String altSummary = activity.getApplicationContext().getString(2131951735).trim();
                        altSummary = AppUtils.appendSuffix(altSummary, ".").trim();
                        appSettingInfo.setAltSummary(TextUtils.concat(altSummary,
                                ". ", activity.getApplicationContext().getString(2131951734)).toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "switch_off_wifi_all_downloads_finish")) {
                        // Below Android 10 neither branch sets a caption, so these two settings
                        // keep whatever caption the AppSettingInfo constructor gave them. The
                        // suffix format is filled with "10+".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int captionId = 2131953947;
                            int suffixId = 2131952606;
                            appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                    activity.getString(suffixId, "10+"), ")").toString());
                            String altCaption = activity.getApplicationContext().getString(captionId);
                            String altSuffix = activity.getApplicationContext().getString(suffixId, "10+");
                            appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                        }
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "switch_off_wifi_all_downloads_finish_only")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int captionId = 2131953948;
                            int suffixId = 2131952606;
                            appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                    activity.getString(suffixId, "10+"), ")").toString());
                            String altCaption = activity.getApplicationContext().getString(captionId);
                            String altSuffix = activity.getApplicationContext().getString(suffixId, "10+");
                            appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                        }
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "smbpndetc")) {
                        // The caption is filled with a string array joined by ", "; for example
                        // {"a", "b"} becomes "a, b".
                        appSettingInfo.setCaption(activity.getString(2131953788, TextUtils.join(", ", activity
                                .getResources().getStringArray(2130903089))));
                        String altCaption = activity.getApplicationContext().getString(2131953788,
                                TextUtils.join(", ", activity.getApplicationContext().getResources()
                                        .getStringArray(2130903089)));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "usstdmtf")) {
                        int captionId = 2131954284;
                        int argId = 2131953574;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "pdit1dmplus")) {
                        int captionId = 2131954269;
                        int argId = 2131953177;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (!AppUtils.equalsAny(appSettingInfo.getKey(), "password")) {
                        // The caption of any other setting (the password setting excepted) comes from its title.
                        String rTitle = getAttributeValue(parser, "title");
                        if (rTitle != null) {
                            if (!rTitle.startsWith("@")) {
                                appSettingInfo.setCaption(rTitle);
                            } else {
                                int resid = AppUtils.getIdFromName(rTitle.substring(1));
                                appSettingInfo.setCaption(activity.getString(resid));
                                String altCaption = activity.getApplicationContext().getString(resid);
                                appSettingInfo.setAltCaption(altCaption);
                                if (AppUtils.isSame(appSettingInfo.getCaption(), appSettingInfo.getAltCaption()))
                                    appSettingInfo.setAltCaption(null);
                            }
                        }
                    }

                    // Summary
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "create_browser_shortcut")) {
                        // Summaries follow the same rule as captions: one special key built from a
                        // format with the browser name, and otherwise the XML summary attribute,
                        // with the alternate dropped when it matches.
                        int summaryId = 2131952118;
                        int argId = R.string.app_name_browser;
                        appSettingInfo.setSummary(activity.getString(summaryId, activity.getString(argId)));
                        String altSummary = activity.getApplicationContext().getString(summaryId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltSummary(altSummary);
                    } else {
                        String rSummary = getAttributeValue(parser, "summary");
                        if (rSummary != null) {
                            if (!rSummary.startsWith("@")) {
                                appSettingInfo.setSummary(rSummary);
                            } else {
                                int resid = AppUtils.getIdFromName(rSummary.substring(1));
                                appSettingInfo.setSummary(activity.getString(resid));
                                String altSummary = activity.getApplicationContext().getString(resid);
                                appSettingInfo.setAltSummary(altSummary);
                                if (AppUtils.isSame(appSettingInfo.getSummary(), appSettingInfo.getAltSummary()))
                                    appSettingInfo.setAltSummary(null);
                            }
                        }
                    }

                    // Entries
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "nav_gesture_override")) {
                        // Entries are stored as one string joined by the separator "`~>". For
                        // example {"Off", "On"} becomes "Off`~>On". The alternate entries are
                        // cleared when both languages give the same text.
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131953252),
                                activity.getString(2131952898),
                                activity.getString(2131952696),
                                activity.getString(2131952723),
                                activity.getString(2131953617)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131953252),
                                activity.getApplicationContext().getString(2131952898),
                                activity.getApplicationContext().getString(2131952696),
                                activity.getApplicationContext().getString(2131952723),
                                activity.getApplicationContext().getString(2131953617)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "url_contents")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                .getStringArray(2130903095)));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                .getResources().getStringArray(2130903095)));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "drm_protected_video_handling")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                .getStringArray(2130903050)));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                .getResources().getStringArray(2130903050)));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rendering_mode")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131953193),
                                activity.getString(2131953191),
                                activity.getString(2131953189),
                                activity.getString(2131953192),
                                activity.getString(2131953190)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131953193),
                                activity.getApplicationContext().getString(2131953191),
                                activity.getApplicationContext().getString(2131953189),
                                activity.getApplicationContext().getString(2131953192),
                                activity.getApplicationContext().getString(2131953190)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_primary_tile",
                            "idm_pref_secondary_tile", "idm_pref_tertiary_tile", "idm_pref_quaternary_tile")) {
                        // The four tile settings show the options list from getBrowserOptions;
                        // TextUtils.join uses each entry's toString, and the Android 10 rule there
                        // applies to these entries too.
                        List tileEntries = getBrowserOptions(activity);
                        List altTileEntries = getBrowserOptions(activity.getApplicationContext());
                        appSettingInfo.setEntries(TextUtils.join("`~>", tileEntries));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altTileEntries));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "seactioncond")) {
                        // The first and third entries get "!" appended through
                        // AppUtils.appendSuffix; the middle one is used as is.
                        String title2 = AppUtils.appendSuffix(activity.getString(2131952321), "!");
                        String summary2 = activity.getString(2131953245);
                        String summary3 = AppUtils.appendSuffix(activity.getString(2131952615), "!");
                        CharSequence[] entries = new CharSequence[]{title2, summary2, summary3};
                        String altTitle2 = AppUtils.appendSuffix(activity.getApplicationContext()
                                .getString(2131952321), "!");
                        String altSummary2 = activity.getApplicationContext().getString(2131953245);
                        String altSummary3 = AppUtils.appendSuffix(activity.getApplicationContext()
                                .getString(2131952615), "!");
                        CharSequence[] altEntries = new CharSequence[]{altTitle2, altSummary2, altSummary3};
                        appSettingInfo.setEntries(TextUtils.join("`~>", entries));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altEntries));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_information_shown_window_overlay")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131952619),
                                activity.getString(2131953462),
                                activity.getString(2131953871),
                                activity.getString(2131952492)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131952619),
                                activity.getApplicationContext().getString(2131953462),
                                activity.getApplicationContext().getString(2131953871),
                                activity.getApplicationContext().getString(2131952492)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_move_files_download_finish")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131952260),
                                activity.getString(2131953978),
                                activity.getString(2131952403),
                                activity.getString(2131952404),
                                activity.getString(2131953106),
                                activity.getString(2131952251)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131952260),
                                activity.getApplicationContext().getString(2131953978),
                                activity.getApplicationContext().getString(2131952403),
                                activity.getApplicationContext().getString(2131952404),
                                activity.getApplicationContext().getString(2131953106),
                                activity.getApplicationContext().getString(2131952251)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_select_tabs")) {
                        // Tab entries come from DownloadUtils.getTabs, once per context, joined
                        // with the same separator.
                        List tabs = DownloadUtils.getTabs(activity);
                        List altTabs = DownloadUtils.getTabs(activity.getApplicationContext());
                        appSettingInfo.setEntries(TextUtils.join("`~>", tabs));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altTabs));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else {
                        // Entries of any other setting come from its "entries" array resource, if it has one.
                        try {
                            // The inner try means a missing or broken array reference only loses
                            // the entries, not the whole setting. Entries given as plain text
                            // rather than an "@" reference are not read.
                            String rEntries = getAttributeValue(parser, "entries");
                            if (rEntries != null && rEntries.startsWith("@")) {
                                int resid = AppUtils.getIdFromName(rEntries.substring(1));
                                appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                        .getStringArray(resid)));
                                appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                        .getResources().getStringArray(resid)));
                                if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                                    appSettingInfo.setAltEntries(null);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Reached only when nothing above threw, so a setting that fails part way is
                    // left out while its order number stays used.
                    settingInfos.add(appSettingInfo);
                } catch (Throwable ignored) {
                }
            }
            return settingInfos;
        } finally {
            parser.close();
        }
    }

    public static CharSequence getDisplayText(Activity activity, int type, CharSequence charSequence) {
        // A negative type means nothing was chosen, so the caller's text comes back unchanged.
        if (type >= 0) {
            for (TorrentFileEntry torrentFileEntry : (List<TorrentFileEntry>) getBrowserOptions(activity)) {
                if (torrentFileEntry.getType() != type) {
                    continue;
                } else if (torrentFileEntry.getType() == 16) {
                    return torrentFileEntry.getLabel();
                } else {
                    return AppUtils.shouldShowHint(activity) ?
                            TextUtils.concat(torrentFileEntry.getLabel(), "\n\n", AppUtils.formatHint(activity.getString(2131953261, activity.getString(2131953177)))) :
                            torrentFileEntry.getLabel();
                }
            }
        }
        // Also reached when no entry has the type. Example: type 3 on Android 10 or later is not
        // in the list, so the given text is returned.
        return charSequence;
    }

    public static void showConfirmedAction(ActivityHost activityHost, Drawable drawable, CharSequence charSequence, String suffix, IActionableDialogStringResProvider iActionableDialogStringResProvider, List list, Callback2 callback, MaterialDialog materialDialog, Sentiment sentiment) {
        // The second list replaces the first: it is titled "title - suffix" and receives list as
        // its items and null for the extra list and its button text, so it has no negative button
        // of its own. The first dialog is dismissed after the second one is shown.
        showActionableDialog(activityHost, drawable, TextUtils.concat(charSequence, " - ", suffix), iActionableDialogStringResProvider, list, callback, null, null, true);
        materialDialog.dismiss();
    }

    public static void dismissDialog(MaterialDialog materialDialog, Sentiment sentiment) {
        materialDialog.dismiss();
    }

    public static <T extends ListSelection> void dismissAndRunSelection(MaterialDialog materialDialog, Callback2 callback, AtomicReference<ActivityHost> atomicReference, ActivityHost activityHost, ActionableAdapter<T> actionableAdapter, boolean selectionFlag) {
        // Dismissing first means the callback runs with no list dialog on screen. The host is
        // picked from the dialog reference set in showActionableDialog and the fallback host, and
        // the callback receives it with the selected items and the flag.
        materialDialog.dismiss();
        ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
        callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
    }

    public static <T extends ListSelection> void confirmSelection(ActionableAdapter<T> actionableAdapter, IActionableDialogStringResProvider iActionableDialogStringResProvider, Activity activity, Callback2 callback, AtomicReference<ActivityHost> atomicReference, ActivityHost activityHost, boolean selectionFlag, View view, MaterialDialog materialDialog, Sentiment sentiment) {
        // The provider's confirmation text picks one of four paths. Null runs the callback at
        // once, even with nothing selected; the app picker's provider returns null, so an empty
        // whitelist can be saved. With text, zero selected items show the "nothing" snackbar. An
        // empty text runs the callback at once. Any other text opens a confirmation whose OK runs
        // dismissAndRunSelection.
        int selectedCount = actionableAdapter.getSelectedCount();
        CharSequence confirmationText = iActionableDialogStringResProvider.getConfirmationText(activity, actionableAdapter.getSelectedCount());
        if (confirmationText == null) {
            materialDialog.dismiss();
            ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
            callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
        } else if (selectedCount <= 0) {
            SnackbarUtils.make(view, iActionableDialogStringResProvider.getNothingText(activity), -1).show();
        } else if (confirmationText.length() == 0) {
            materialDialog.dismiss();
            ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
            callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
        } else {
            // The confirmation text is asked for again here with the same count. Example: a
            // provider format "Delete %d items?" and three rows ticked gives "Delete 3 items?".
            showConfirmDialog(activity, iActionableDialogStringResProvider.getConfirmationText(activity, actionableAdapter.getSelectedCount()), () -> dismissAndRunSelection(materialDialog, callback, atomicReference, activityHost, actionableAdapter, selectionFlag));
        }
    }

    public static void loadPage(MaterialProgressBar materialProgressBar, LightningView lightningView, WebView webView, String url, DialogInterface dialogInterface) {
        // This runs from the dialog's show listener, so loading starts only once the dialog is on
        // screen. The page behind the dialog is stopped so both do not load at once.
        materialProgressBar.setVisibility(View.VISIBLE);
        lightningView.stopLoading();
        // ReloadOnErrorClient receives the page behind, the dialog and the url. The plain
        // WebChromeClient replaces whatever chrome client the view had before.
        webView.setWebViewClient(new ReloadOnErrorClient(lightningView, dialogInterface, url));
        webView.setWebChromeClient(new WebChromeClient());
        // Any download started from inside the preview page goes to handleDownloadRequest, which
        // opens the Downloader screen for its URL; the other download details are not passed on.
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> handleDownloadRequest(downloadUrl, userAgent, contentDisposition, mimeType, contentLength));
        webView.loadUrl(url);
    }

    public static void destroyWebView(WebView webView, DialogInterface dialogInterface) {
        // Teardown runs in a fixed order: stop loading, pause, drop history, hide, remove child
        // views, then destroy. A failure at any step is swallowed, so the dialog still closes.
        try {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Throwable unused) {
        }
    }

    public static void reloadView(LightningView lightningView, DialogInterface dialogInterface) {
        // The dialog argument is not read; the page behind the dialog simply loads again.
        lightningView.reload();
    }

    public static void fillIconItem(IconItem iconItem, EditText nameText, EditText altNameText, AtomicReference<Bitmap> atomicReference, MaterialDialog materialDialog, Sentiment sentiment) {
        // The entered names and the current bitmap are copied into the item. A null bitmap, left
        // by resetIcon, means the item goes back to its resource icon.
        iconItem.setName(AppUtils.getText(nameText));
        // The alternate name field is only shown from API 29 on (see showIconDialog), so older
        // devices store an empty alternate name.
        iconItem.setAltName(Build.VERSION.SDK_INT >= 29 ?
                AppUtils.getText(altNameText) : "");
        iconItem.setBitmap(atomicReference.get());
    }

    public static void openImagePicker(Activity activity, View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(2131953709)), 147);
    }

    public static void resetIcon(AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, IconItem iconItem, View view) {
        // Clearing the reference makes a later save store no custom bitmap. The tint is applied
        // again only when one is configured, and the selected flag picks which resource icon of
        // the item is shown.
        atomicReference.set(null);
        if (num != null) {
            imageView.setColorFilter(num);
        }
        imageView.setImageResource(selected ? iconItem.getSelectedIcon() : iconItem.getDefaultIcon());
    }

    public static <T extends ListSelection> void selectAll(ActionableAdapter<T> actionableAdapter, CompoundButton compoundButton, boolean checked) {
        // Selects or clears every row of the adapter according to the box.
        actionableAdapter.selectAll(checked);
    }

    public static boolean handleIconResult(ActivityHost activityHost, Activity activity, IconItem iconItem, AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, int requestCode, int resultCode, Intent intent) {
        // Request 147 is claimed whatever the result, so returning true tells the host that no
        // other handler needs it. Only RESULT_OK (-1) starts SaveIconTask; a cancel (0) is
        // consumed and does nothing. Other request codes return false.
        if (requestCode == 147) {
            if (resultCode == -1) {
                new SaveIconTask(activityHost, activity, iconItem, intent, atomicReference, num, imageView, selected).execute();
            }
            return true;
        }
        return false;
    }

    public static void registerIconResult(Activity activity, ActivityHost activityHost, IconItem iconItem, AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, DialogInterface dialogInterface) {
        ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, intent) ->
                handleIconResult(activityHost, activity, iconItem, atomicReference, num, imageView, selected, requestCode, resultCode, intent));
    }

    public static void showNotification(Activity activity, String url, String referer, String userAgent, boolean overwriteExisting, String fileName, boolean resumable, MaterialDialog materialDialog, Sentiment sentiment) {
        // Turns the dialog button press into a download notification; the dialog and button
        // arguments are not read.
        DownloadUtils.showDownloadNotification(activity, url, referer, userAgent, overwriteExisting, fileName, resumable);
    }

    public static void runWithUrlResult(Callback2 callback, String url, MaterialDialog materialDialog, Sentiment sentiment) {
        // The callback receives both the dialog and the url, so it can close the dialog itself.
        callback.run(new UrlResult<>(materialDialog, url));
    }

    public static void startDownload(Activity activity, String url, boolean resumable, String referer, String userAgent, boolean overwriteExisting, Callback2 callback, MaterialDialog materialDialog, Sentiment sentiment) {
        // The target folder is built from the default download path with type code 7. Thread count
        // and retry count come from the settings. The resumable argument is stored through
        // setSecureUri, and overwriteExisting becomes force-save.
        DownloadInfo downloadInfo = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(activity, AppUtils.getPrefs(activity).getDefaultPath(), 7, false));
        downloadInfo.setThreadCount(AppUtils.getSettings(activity, false).getThreadCount(), true).setUrl(url).setSecureUri(resumable).setReferer(referer).setUserAgent(userAgent).setMaxRetries(AppUtils.getSettings(activity, false).getRetryCount()).setForceSave(overwriteExisting);
        // Nothing is saved or started here; the caller's callback decides what happens to the
        // prepared info.
        callback.run(downloadInfo);
    }

    public static void showDownloadWebView(Activity activity, boolean incognito, String url, boolean blockImages, String userAgent, final Callback2 downloadCallback, boolean resumable, String referer, boolean overwriteExisting, RequestType requestType, String fileName, Callback2 urlCallback, IDMDownloadListener iDMDownloadListener, AdBlock adBlock, boolean isAudio) {
        // One thread is created per dialog and handed to the ad-block chrome client. The dismiss
        // and cancel listeners both shut it down, and shutting down twice has no further effect.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        View dialogView = activity.getLayoutInflater().inflate(2131558817, null);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.swipeWebView);
        // A configured accent colour wins; otherwise the spinner colours follow the dark or light
        // theme.
        Integer accentColor = AppUtils.getPrefs(activity).getAccentColor();
        if (accentColor != null) {
            swipeRefreshLayout.setColorSchemeColors(accentColor);
        } else if (AppUtils.isDarkTheme(activity)) {
            swipeRefreshLayout.setColorSchemeResources(2131099900);
        } else {
            swipeRefreshLayout.setColorSchemeResources(2131099676);
        }
        PinchWebview pinchWebview = (PinchWebview) dialogView.findViewById(R.id.page_webview);
        // The page stays invisible at first; the WebView clients below receive the view and the
        // setupWebView result.
        pinchWebview.setVisibility(View.INVISIBLE);
        pinchWebview.setIncognito(incognito);
        final boolean webViewReady = DownloadUtils.setupWebView(pinchWebview, true, url, true);
        MaterialProgressBar materialProgressBar = (MaterialProgressBar) dialogView.findViewById(R.id.progress_view);
        try {
            if (AppUtils.isDarkTheme(activity)) {
                dialogView.findViewById(R.id.dialog_layout).setBackgroundColor(activity.getResources().getColor(2131099723));
            }
        } catch (Exception unused) {
        }
        try {
            WebSettings settings = pinchWebview.getSettings();
            // JavaScript is on unless the preference named by getJsKey is enabled, so that
            // preference acts as a switch that disables scripts.
            settings.setJavaScriptEnabled(!AppUtils.getPrefs(activity).isEnabled(AppUtils.getPrefs(activity).getJsKey()));
            // blockImages can only turn automatic image loading off; without it the WebView
            // default is kept.
            if (blockImages) {
                settings.setLoadsImagesAutomatically(false);
            }
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // A user agent from the caller wins; an empty one falls back to the app's configured
            // agent.
            if (!TextUtils.isEmpty(userAgent)) {
                settings.setUserAgentString(userAgent);
            } else {
                settings.setUserAgentString(AppUtils.getSettings(activity).getUserAgent());
            }
        } catch (Throwable unused2) {
        }
        materialProgressBar.setVisibility(View.VISIBLE);
        // Pull-to-refresh is blocked while the page is pinched or scrolled down (see
        // isRefreshBlocked), and a pull reloads the page through refreshWebView.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> isRefreshBlocked(pinchWebview, parent, child));
        swipeRefreshLayout.setOnRefreshListener(() -> refreshWebView(swipeRefreshLayout, pinchWebview));
        // cancelable(false) means the back key cannot close the dialog; only its buttons can.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).cancelable(false);
        // On dismiss the WebView is cleaned up and the executor that the ad-block chrome client
        // uses is shut down. The cancel listener receives the same executor.
        builder.customView(dialogView, false).dismissListener(dialogInterface -> { cleanupWebView(pinchWebview, dialogInterface); executor.shutdown(); }).cancelListener(new WebViewDismissListener(pinchWebview, executor));
        // Three layouts: with a download callback, the positive button hands the request to
        // DownloadClickListener2; for media or image requests without one, it posts a download
        // notification; otherwise only the close button is shown.
        if (downloadCallback != null) {
            builder.positiveText(activity.getString(2131951671)).negativeText(activity.getString(2131952023)).onPositive(new DownloadClickListener2(activity, url, resumable, referer, userAgent, overwriteExisting, downloadCallback));
        } else if (requestType == RequestType.media || requestType == RequestType.image) {
            builder.positiveText(activity.getString(2131951671)).negativeText(activity.getString(2131952023)).onPositive((materialDialog, sentiment) -> showNotification(activity, url, referer, userAgent, overwriteExisting, fileName, resumable, materialDialog, sentiment));
        } else {
            builder.negativeText(activity.getString(2131952023));
        }
        // The neutral button only exists when a URL callback is given, and hands over the dialog
        // with the URL.
        if (urlCallback != null) {
            builder.neutralText(activity.getString(2131952233));
            builder.onNeutral((materialDialog, sentiment) -> runWithUrlResult(urlCallback, url, materialDialog, sentiment));
        }
        // The dialog is shown before the download listener, clients and content are set, so the
        // first load happens while it is on screen.
        builder.show();
        // Cleared by the first download event or when a media player page is built, so the
        // fallback page in handleWebDownload can appear at most once per dialog.
        final AtomicBoolean previewPending = new AtomicBoolean(true);
        pinchWebview.setDownloadListener((downloadUrl, agent, contentDisposition, mimeType, contentLength) ->
                handleWebDownload(iDMDownloadListener, pinchWebview, referer, previewPending, url, downloadUrl, agent, contentDisposition, mimeType, contentLength));
        // Both ad-block clients share this flag, so what one changes the other sees.
        final AtomicBoolean adBlockEnabled = new AtomicBoolean(adBlock != null);
        if (adBlockEnabled.get()) {
            // The reference and the builder are shared state between the two ad-block clients.
            final AtomicReference atomicReference = new AtomicReference<>();
            final StringBuilder sb = new StringBuilder();
            pinchWebview.setWebViewClient(new AdBlockWebViewClient(adBlock, url, adBlockEnabled, referer, atomicReference, webViewReady, pinchWebview, materialProgressBar, swipeRefreshLayout));
            pinchWebview.setWebChromeClient(new AdBlockChromeClient(adBlockEnabled, atomicReference, sb, executor, adBlock, materialProgressBar, swipeRefreshLayout));
        } else {
            pinchWebview.setWebViewClient(new RevealWebViewClient(webViewReady, pinchWebview, materialProgressBar, swipeRefreshLayout));
            pinchWebview.setWebChromeClient(new ProgressWebChromeClient(materialProgressBar, swipeRefreshLayout));
        }
        // The URL goes into an HTML attribute, so it is escaped first
        String escapedUrl = TextUtils.htmlEncode(String.valueOf(url));
        // With a referer, a media link is wrapped in a player page whose base URL is the referer,
        // so the player's request starts from that page. Other links load directly with a Referer
        // header. Example: referer of the page and a video link give a full-size video element on
        // a page based at the referer.
        if (!TextUtils.isEmpty(referer)) {
            if (requestType == RequestType.media) {
                // The player page is the preview itself, so a download event from it must not
                // replace it with the fallback text.
                previewPending.set(false);
                // isAudio picks an audio element instead of a video element; both pages use the
                // same full-size centring style.
                if (isAudio) {
                    pinchWebview.loadDataWithBaseURL(referer, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} audio{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><audio controls width='100%' height='100%'><source src='" + escapedUrl + "'></audio></body></html>", "text/html", "utf-8", null);
                } else {
                    pinchWebview.loadDataWithBaseURL(referer, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} video{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><video controls width='100%' height='100%'><source src='" + escapedUrl + "'></video></body></html>", "text/html", "utf-8", null);
                }
            } else {
                // A single-entry map carries the referer as an extra request header for the direct
                // load.
                HashMap hashMap = new HashMap(1);
                hashMap.put("Referer", referer);
                pinchWebview.loadUrl(url, hashMap);
            }
        } else if (requestType == RequestType.media) {
            previewPending.set(false);
            if (isAudio) {
                pinchWebview.loadDataWithBaseURL(url, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} audio{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><audio controls width='100%' height='100%'><source src='" + escapedUrl + "'></audio></body></html>", "text/html", "utf-8", null);
            } else {
                pinchWebview.loadDataWithBaseURL(url, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} video{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><video controls width='100%' height='100%'><source src='" + escapedUrl + "'></video></body></html>", "text/html", "utf-8", null);
            }
        } else {
            // Neither referer nor media: the link is loaded plainly.
            pinchWebview.loadUrl(url);
        }
    }

    public static void handleWebDownload(IDMDownloadListener iDMDownloadListener, PinchWebview pinchWebview, String referer, AtomicBoolean previewPending, String pageUrl, String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A null listener skips only the notification; the fallback step below still runs. The
        // last two arguments are always false and null here.
        if (iDMDownloadListener != null) {
            // The listener hears about every download event, not only the first. It gets the
            // current page URL, or null when that URL is not usable, combined with the referer by
            // firstNonBlank.
            iDMDownloadListener.onDownloadStart(downloadUrl, AppUtils.firstNonBlank(AppUtils.isWebUrl(pinchWebview.getUrl()) ? pinchWebview.getUrl() : null, referer), userAgent, contentDisposition, mimeType, contentLength, false, null);
        }
        // Only the first download event of the dialog can replace the page.
        if (previewPending.get()) {
            previewPending.set(false);
            // The file type is judged from the resolved file name and the MIME type. The numbers
            // 3, 4 and 5 are the same codes this file uses for audio, video and image elsewhere.
            int mediaType = AppUtils.detectFileType(AppUtils.resolveFileName(downloadUrl, contentDisposition, mimeType, null), mimeType);
            // Media types 3, 4 and 5 keep the current page. Other types show the fallback text
            // only when the download is the page itself.
            if (mediaType != 3 && mediaType != 4 && mediaType != 5 && AppUtils.isSameUrl(pageUrl, downloadUrl)) {
                // Example: opening a zip link directly makes the download URL the page URL and its
                // type none of 3 to 5, so the message page appears; a link clicked later inside a
                // page has a different URL and the page stays.
                pinchWebview.loadDataWithBaseURL(pageUrl, "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"><head></head><body style='margin: 10px 10px 10px 15px;'><p style='text-align: center; color: red;'>Unable to preview</p></body></html>", "text/html", "utf-8", null);
            }
        }
    }

    public static void showDnsDialog(Activity activity, CustomDNSInfo customDNSInfo, ActionIconInfo actionIconInfo) {
        // actionIconInfo carries the title in first, the text to pre-fill in second and a
        // Callback2 for the result in third. inputType(1) is the plain text input class and empty
        // input is allowed. autoDismiss(false) means the dialog closes only through its own
        // handlers: the negative one dismisses and the positive one does after handing over the
        // text.
        new MaterialDialog.Builder(activity).title((CharSequence) actionIconInfo.first).autoDismiss(false).canceledOnTouchOutside(true).cancelable(false).inputType(1).itemsColor(AppUtils.getTextColor(activity)).input(null, (CharSequence) actionIconInfo.second, true, (materialDialog, charSequence) -> ignoreText(materialDialog, charSequence)).negativeText(activity.getString(2131951665)).positiveText(activity.getString(2131951685)).onNegative((materialDialog, sentiment) -> dismissAndIgnore(materialDialog, sentiment)).onPositive((materialDialog, sentiment) -> runWithInput(actionIconInfo, materialDialog, sentiment)).show();
    }

    public static void ignoreText(MaterialDialog materialDialog, CharSequence charSequence) {
    }

    public static void runWithInput(ActionIconInfo actionIconInfo, MaterialDialog materialDialog, Sentiment sentiment) {
        ((Callback2) actionIconInfo.third).run(AppUtils.getText(materialDialog.getInputEditText()));
        materialDialog.dismiss();
    }

    public static boolean handleFolderResult(EditText editText, int requestCode, int resultCode, Intent intent) {
        // Only request 140 is claimed; it is the code openFolderPicker starts the picker with. A
        // cancelled pick is consumed without changes.
        if (requestCode == 140) {
            if (resultCode == -1) {
                // The picker returns its folder in the "result" extra; a blank result leaves the
                // typed path as it was.
                String stringExtra = intent.getStringExtra("result");
                if (!AppUtils.isBlank(stringExtra)) {
                    editText.setText(stringExtra);
                    // The cursor is moved to the end so further typing continues after the chosen
                    // path.
                    editText.setSelection(editText.length());
                }
            }
            return true;
        }
        return false;
    }

    public static void registerFolderResult(Activity activity, EditText editText, DialogInterface dialogInterface) {
        ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, intent) -> handleFolderResult(editText, requestCode, resultCode, intent));
    }

    public static void finishDownloadCheck(Runnable runnable, boolean isCompressed, Activity activity, boolean isMedia, DownloadInfo downloadInfo, MaterialDialog materialDialog, ActivityHost activityHost, String error) {
        // Any error text is shown as a toast and the method returns before dismissing, so the
        // options dialog stays open for another try.
        if (!TextUtils.isEmpty(error)) {
            AppUtils.toast(activity, error);
            return;
        }
        if (runnable != null) {
            runnable.run();
        }
        // The toast only appears when download notifications are off, so the user still learns
        // that the download was taken; isMedia picks which of two messages names the file.
        if (isCompressed && !AppUtils.getPrefs(AppUtils.getAppContext()).isNotifyEnabled()) {
            AppUtils.showLongToast(AppUtils.getAppContext(), activity.getString(isMedia ? 2131952358 : 2131951732, downloadInfo.getFileName()));
        }
        // The options dialog closes and, for the downloader screens or a host that is not an
        // activity, the host closes as well.
        dismissAndClose(materialDialog, activityHost);
    }

    public static void handleDownloadAction(ActivityHost activityHost, DownloadInfo downloadInfo, boolean runCallback, Runnable runnable, boolean showRetry, boolean showCancel, List list, boolean isMedia, boolean isCompressed, Activity activity, String[] items, MaterialDialog materialDialog, Sentiment sentiment) {
        try {
            // The index is the chosen row of the options dialog: 0, 1 and 3 start a background
            // task, 2 asks for a new name, and anything else, including 4, runs the callback when
            // allowed, closes, and for 4 first opens the folder. The tasks receive the flags by
            // position: showRetry as restart, showCancel as resume, list as existing, isMedia as
            // startService, isCompressed as notifyUser.
            int actionType = materialDialog.getSelectedIndex();
            if (actionType == 0) {
                // Deleting removes the file and the database record in the background; the task
                // closes the dialog and host when done.
                new DeleteDownloadTask(activityHost, downloadInfo, runCallback, runnable, materialDialog, activityHost).execute();
            } else if (actionType == 1) {
                new AddDownloadTask(activityHost, downloadInfo, showRetry, showCancel, list, isMedia, runnable, isCompressed, activity, materialDialog, activityHost).execute();
            } else if (actionType == 2) {
                // The rename runs through the file name dialog. Its OnPre is saveDownloadInfo,
                // which returns null or an error text, and its OnPost is finishDownloadCheck,
                // which toasts the error or closes up. The title is the rename text plus "!", and
                // isMedia picks the description.
                confirmDownloadChoice(activityHost, downloadInfo, activity.getString(R.string.rename_file) + "!", activity.getString(isMedia ? 2131951671 : 2131951707), input -> processDownloadInput(downloadInfo, showRetry, showCancel, list, isMedia, activity, (String) input), input -> onDownloadInputProcessed(runnable, isCompressed, activity, isMedia, downloadInfo, materialDialog, activityHost, (String) input));
            } else if (actionType == 3) {
                new StartDownloadTask(activityHost, downloadInfo, showRetry, showCancel, list, isMedia, runnable, isCompressed, activity, materialDialog, activityHost).execute();
            } else {
                if (runCallback && runnable != null) {
                    runnable.run();
                }
                // The folder is only opened when the fifth option exists, which
                // showDownloadOptionsDialog adds only for isPlaylist.
                if (actionType == 4 && items.length >= 5) {
                    AppUtils.openFolder(activity, downloadInfo);
                }
                dismissAndClose(materialDialog, activityHost);
            }
        } catch (Throwable th) {
            // Any failure, including one while building a task, becomes a toast with its message;
            // the dialog stays open.
            AppUtils.toast(activity, th.getMessage());
        }
    }

    public static void setFieldsEnabled(EditText editText, View view, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CompoundButton compoundButton, boolean checked) {
        // Enabling is inverted: a checked button disables every listed field, and unchecking
        // enables them again.
        editText.setEnabled(!checked);
        view.setEnabled(!checked);
        checkBox.setEnabled(!checked);
        checkBox2.setEnabled(!checked);
        checkBox3.setEnabled(!checked);
        checkBox4.setEnabled(!checked);
    }

    public static void openFolderPicker(EditText editText, Activity activity, String defaultPath, View view) {
        String path = editText.getText().toString().trim();
        // The picker starts at the typed path only when it is an existing directory. Example: a
        // typed folder that does not exist opens the picker at defaultPath instead.
        if (!AppUtils.isBlank(path) && new SmartFile(path).isDirectory()) {
            // 140 is sent both as the "type" extra and as the request code, which
            // handleFolderResult waits for.
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("type", 140).putExtra("path", path), 140);
        } else {
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("type", 140).putExtra("path", defaultPath), 140);
        }
    }

    public static void bindDnsEditor(View dnsLayout, Activity activity, CustomDNSInfo customDNSInfo, ETextView dnsView, DialogInterface dialogInterface) {
        // Runs from the DNS dialog's show listener, so the button inside the layout is found after
        // the dialog is built.
        dnsLayout.findViewById(R.id.action_dns).setOnClickListener(v ->
                saveDnsChoices(activity, customDNSInfo, dialogInterface, dnsView, v));
    }

    public static void notifyDnsChanged(Callback2 dnsChange, CustomDNSInfo dnsSet, CustomDNSInfo dnsSet2, DialogInterface dialogInterface) {
        // The callback receives Boolean true when the two infos differ by equals and false when
        // they match.
        dnsChange.run(!dnsSet.equals(dnsSet2));
    }

    public static void saveDnsChoices(Activity activity, CustomDNSInfo dnsSet, DialogInterface dialogInterface, ETextView dnsView, View v2) {
        // A case-insensitive TreeSet counts names that differ only in case once and keeps them
        // sorted. This app's own package is always included, and the stored hosts are pre-selected
        // in the picker.
        Set<String> dnsNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        dnsNames.add(activity.getPackageName());
        if (!AppUtils.isEmptyArray(dnsSet.getHosts())) {
            dnsNames.addAll(Arrays.asList(dnsSet.getHosts()));
        }
        // The DNS dialog is cast to MaterialDialog and used as the picker's host. The picked apps
        // go to onDnsAppsSelected, which stores them and adds the own package again.
        applyDnsSet((MaterialDialog) dialogInterface, dnsNames, o -> onDnsAppsSelected(activity, dnsSet, dnsView, (ActionIconInfo) o));
    }

    public static void dismissAndIgnore(MaterialDialog materialDialog, Sentiment sentiment) {
        materialDialog.dismiss();
    }
    /**
     * Reset to false by onDialogDismissed.
     */
    public static final AtomicBoolean dialogShowing = new AtomicBoolean(false);

    public static String saveDownloadInfo(final DownloadInfo info, boolean isUpdateHistory, boolean isExternal, List renameList, boolean startService, Activity activity, String f) {
        try {
            // Progress is reset and the chosen name is set before the old database record is
            // removed, so the record saved below starts from zero under the new name.
            info.resetProgress(false, false).setFileName(f);
            try {
                // A failure to delete, for example when no record exists yet, is ignored so the
                // save still happens.
                DownloadManager.getInstance().deleteDownloadFromDb(info.getKey());
            } catch (Throwable ignored) {
            }
            // When isUpdateHistory is set, the download's user name and password are stored for
            // the URL's domain; a failure there does not stop the save either.
            if (isUpdateHistory) {
                try {
                    DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(info.getUrl()), info.getUsername(), info.getPassword(), isExternal);
                } catch (Throwable ignored) {
                }
            }

            // A failure here or while starting the service falls to the outer catch, which returns
            // the exception message or the invalid-file-name text through
            // AppUtils.fallbackMessage. Null means success.
            DownloadManager.getInstance().getDatabase().updateTask(info, renameList);
            if (startService) DownloadService.download(AppUtils.getAppContext(), info, false);
            return null;
        } catch (Throwable t) {
            return AppUtils.fallbackMessage(t.getMessage(), activity.getString(R.string.invalid_file_name));
        }
    }

    public static void openGeneralSettings(Activity act, MaterialDialog dlg, View view) {
        // The general settings fragment is requested through an AppSettingInfo parcel under
        // "ext_app_setting", in the same way openSettingsScreen does.
        Bundle args = new Bundle();
        AppSettingInfo info = new AppSettingInfo();
        info.setFragment(IDMSettingsActivity.GeneralPreferenceFragment.GENERAL_FRAGMENT);
        args.putParcelable("ext_app_setting", info);
        // The ":android:show_fragment" and ":android:show_fragment_args" extras are the standard
        // PreferenceActivity extras for opening one fragment; request 122 matches the settings
        // route in openSettingsScreen.
        act.startActivityForResult(new Intent(act, IDMSettingsActivity.class)
                .putExtra(":android:show_fragment", IDMSettingsActivity.FRAGMENT_CLASS)
                .putExtra(":android:show_fragment_args", args), 122);
    }

    public static boolean rejectInput(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // Always false; it only fills a callback slot that needs a boolean answer.
        return false;
    }

    public static void fillDnsForm(final CustomDNSInfo info,
                                   Activity activity,
                                   final ESwitch swDns,
                                   final ESwitch swDnsTls,
                                   final ESwitch swDnsHttps,
                                   ETextView serversInput,
                                   final ETextView ipv4Label,
                                   final ETextView ipv6Label,
                                   final ETextView ipv4Address,
                                   final ETextView ipv6Address,
                                   MaterialBetterSpinner spinner,
                                   final MaterialDialog dlg,
                                   Sentiment view) {
        // createCustom runs on info first, and the form is then refilled from it. The labels and
        // spinner are set to entry 1 (DoT) whatever info's type is.
        info.createCustom(activity);
        swDns.setChecked(info.isCustom());
        swDnsTls.setChecked(info.isIpv4Enabled());
        swDnsHttps.setChecked(info.isIpv6Enabled());
        serversInput.setText(info.joinHosts("\n"));
        ipv4Label.setText("DoT (Ipv4)");
        ipv6Label.setText("DoT (Ipv6)");
        ipv4Address.setText(info.getIpv4Host());
        ipv6Address.setText(info.getIpv6Host());
        // Index 1 matches the "DoT" entry of the spinner list built in showDnsSettingsDialog.
        spinner.setSelectedIndexAndText(1);
    }


    public static void onDnsTypeSelected(CustomDNSInfo info,
                                         ETextView ipv4TextView,
                                         ETextView ipv6TextView,
                                         AdapterView w,
                                         View v,
                                         int index,
                                         long id) {

        // The spinner position is stored directly as the type, which works because the list is
        // ordered plain, "DoT", "DoH" as in showDnsSettingsDialog. Example: position 0 shows "DNS
        // (Ipv4)" and "DNS (Ipv6)".
        info.setType(index);
        // 1 is DNS over TLS, 2 is DNS over HTTPS, anything else is plain DNS
        if (info.getType() == 1) {
            ipv4TextView.setText("DoT (Ipv4)");
            ipv6TextView.setText("DoT (Ipv6)");
        } else if (info.getType() == 2) {
            ipv4TextView.setText("DoH (Ipv4)");
            ipv6TextView.setText("DoH (Ipv6)");
        } else {
            ipv4TextView.setText("DNS (Ipv4)");
            ipv6TextView.setText("DNS (Ipv6)");
        }
    }

    public static void validateDns(Activity activity,
                                   CustomDNSInfo info,
                                   ESwitch swDns,
                                   ESwitch swDnsTls,
                                   ESwitch swDnsHttps,
                                   MaterialDialog dlg,
                                   Sentiment view) {
        // The dialog is passed twice, once as the task's host and once as the dialog to act on.
        new DnsValidateTask(dlg, activity, info, swDns, swDnsTls, swDnsHttps, dlg).execute();
    }

    public static void setDnsAddress(CustomDNSInfo dnsInfo, ETextView addressTextView, String address) {
        // The IPv4 counterpart of applyDnsName: stores the address and echoes it into the row.
        dnsInfo.setIpv4Host(address);
        addressTextView.setText(address);
    }

    public static void requestDnsAddress(final Callback2 setCallback,
                                         ETextView naView,
                                         final CustomDNSInfo dnsInfo,
                                         ETextView addressTextView,
                                         View v) {
        // The callback receives the row label as title, the stored IPv6 host as pre-fill and a
        // setter that writes the result back through applyDnsName.
        setCallback.run(new ActionIconInfo(naView.getText().toString(), dnsInfo.getIpv6Host(), (Callback2) value -> applyDnsName(dnsInfo, addressTextView, (String) value)));
    }

    public static void onTorrentFileChosen(List<TorrentFileEntry> files, int priority, Activity activity, String name, AtomicReference<IconItem> previewIcon, String rName, int rSize, MaterialDialog itemDialog, View view) {
        String torrentName;
        // Index -1 means no row was chosen. Then the passed priority stays and the name becomes a
        // generic "torrent with n files" text.
        if (itemDialog.getSelectedIndex() != -1) {
            priority = files.get(itemDialog.getSelectedIndex()).getType();
            torrentName = files.get(itemDialog.getSelectedIndex()).getLabel().toString();
        } else {
            torrentName = activity.getString(R.string.torrent_n_files, name);
        }

        // Type 16 is the "nothing chosen" entry, so a snackbar asks for a choice and the dialog
        // stays open.
        if (priority == 16) {
            SnackbarUtils.make(itemDialog.getView(), activity.getString(R.string.did_not_select_file, activity.getString(R.string.n_files))).show();
        } else {
            // A cached icon is shown at once; otherwise IconFetchTask loads it, with the item
            // dialog passed both as host and as dialog.
            if (previewIcon.get() != null) {
                showTorrentDialog(activity, itemDialog, previewIcon.get());
            } else {
                new IconFetchTask(itemDialog, activity, rName, rSize, priority, torrentName, previewIcon, itemDialog).execute();
            }
        }
    }

    public static boolean acceptInput(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        return true;
    }

    public static void onDialogDismissed(DialogInterface dialog) {
        // Reset when the tracked dialog closes, so the next request may show it again.
        dialogShowing.set(false);
    }

    public static void saveSplitValues(MaterialEditText editText, DownloadInfo info, Runnable done, MaterialDialog dlg, Sentiment view) {
        List<String> vals = new ArrayList<>();
        if (!AppUtils.isEmpty(editText.getText())) {
            // Input is split at newlines, tabs and runs of whitespace; each piece is trimmed,
            // AppUtils.isInvalidEntry filters it, and later duplicates are dropped while order is
            // kept. Example: "t1 t1\nt2" gives [t1, t2].
            String[] tokens = editText.getText().toString().split("(\r?\n|\t|\\s+)");
            for (String t : tokens) {
                t = t.trim();
                if (!AppUtils.isInvalidEntry(t) && !vals.contains(t)) vals.add(t);
            }
        }
        // An empty result is stored as the single marker "REMOVE" rather than an empty array;
        // editTrackers filters that marker out when showing the list.
        if (vals.size() == 0) {
            vals.add("REMOVE");
        }
        info.getTorrent().setNewTrackerList(vals.toArray(new String[0]));
        // The trackers are stored on the torrent before the optional callback runs.
        if (done != null) done.run();
    }

    public static void closeDialog(MaterialDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void confirmAndRun(List infos, Activity activity, String target, AtomicReference previewIcon, Class fetcher, int index, Runnable okAction, MaterialDialog dlg, Sentiment view) {
        // Index -1 means no list row is chosen: a snackbar explains and the dialog stays.
        if (dlg.getSelectedIndex() == -1) {
            SnackbarUtils.make(dlg.getView(), R.string.no_client_selected, -1).show();
        } else {
            // The dialog goes to the task twice, as host and as dialog. From the tile chooser,
            // infos are the tile options, target is the tile key and fetcher is the tile service
            // class.
            new IconSaveTask(dlg, infos, dlg, activity, target, previewIcon, fetcher, index, okAction).execute();
        }
    }

    public static void setSwitchEnabled(ESwitch eSwitch, CompoundButton cb, boolean isChecked) {
        // The switch follows the check box: ticked enables it.
        eSwitch.setEnabled(isChecked);
    }

    public static void notifyListSelection(ListSelection.ListSelectionListener listener, MaterialDialog dialog, int s, int i, ListSelection mItem) {
        // The listener is told before the dialog is dismissed, so it can still use the dialog.
        listener.onItemSelected(s, i, mItem);
        dialog.dismiss();
    }

    public static void setEditTextEnabled(EditText editText, CompoundButton v, boolean isChecked) {
        // The field is editable only while the box is ticked.
        editText.setEnabled(isChecked);
    }

    public static void saveAutoDownloadSettings(AutoDownloadSettings settings, ESwitch swEnableAutoDownload, AtomicBoolean skip, ESwitch swDisableAutoRename, ESwitch swAskFolder, ESwitch swEnableAdBlock, ESwitch swPauseNetworkChange, ESwitch swAskClip, EditText edtHost, EditText edtExtensions, MaterialDialog dialog, Sentiment view) {
        // The task receives the widgets by position. showConnectionSettings passes autoResume,
        // supportRestart, dnsSettings, dnsOverride, dnsSecure, autoRetry, limitSettings, maxConn
        // and maxSpeed in these slots.
        new SaveSettingsTask(dialog, settings, swEnableAutoDownload, skip,
                swDisableAutoRename, swAskFolder, swEnableAdBlock,
                swPauseNetworkChange, swAskClip, edtHost, edtExtensions, dialog).execute();
    }

    public static void openSettingsScreen(Activity act, int index, AppSettingInfo info) {
        // The info is parcelled into the fragment arguments, and one of three routes is taken. An
        // entry with a target class (such as the website list) starts that activity plainly and
        // ignores the arguments. Browser entries open SettingsActivity with request 148. All
        // others open IDMSettingsActivity with request 122.
        Bundle args = new Bundle();
        args.putParcelable("ext_app_setting", info);
        if (info.getTargetClass() != null) {
            act.startActivity(new Intent(act, info.getTargetClass()));
        } else if (info.useSettingsActivity()) {
            act.startActivityForResult(new Intent(act, SettingsActivity.class)
                            .putExtra(":android:show_fragment", info.getFragmentName())
                            .putExtra(":android:show_fragment_args", args)
                    , 148);
        } else {
            act.startActivityForResult(new Intent(act, IDMSettingsActivity.class)
                    .putExtra(":android:show_fragment", info.getFragmentName())
                    .putExtra(":android:show_fragment_args", args), 122);
        }
    }

    public static void cancelDialog(MaterialDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void clearFileName(FileNameView fileNameView, MaterialDialog dlg, Sentiment view) {
        // Only the field is emptied; the file name dialog uses autoDismiss(false), so it stays
        // open.
        fileNameView.setFileName("");
    }

    public static void dismissQuietly(MaterialDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void hideDialog(MaterialDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void enableAndRun(Activity activity, Runnable sync, MaterialDialog dlg, Sentiment view) {
        // Auto download is switched on before sync runs; the dialog is not dismissed here.
        AppUtils.getPrefs(activity).setAutoDownload(true);
        sync.run();
    }

    /**
     * Returns null on success, otherwise an error text. The branch depends on info.isCompleted(). When it
     * is true, the old files are removed after the rename. When it is false, nothing on disk is
     * touched.
     */
    public static String updateFileName(DownloadInfo info, Activity activity, String f) {
        String err = null;
        try {
            if (info.isCompleted()) {
                // For a finished download, the entries under the old path are listed before the
                // rename. They are deleted only after the rename and the database update succeed;
                // on a failed rename the list is just cleared and nothing is deleted.
                SmartFile path = new SmartFile(info.getDirectory(), info.getFileName());
                List<SmartFile> oldFiles = new ArrayList<>();
                AppUtils.collectFiles(path.listChildren(), oldFiles);
                if (path.isValidPath(f) && path.rename(f)) {
                    info.setFileName(f);

                    DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
                    AppUtils.deleteFiles(oldFiles);
                } else {
                    err = activity.getString(R.string.invalid_file_name);
                }
                oldFiles.clear();
            } else {
                // For an unfinished download, any name is accepted when no file exists yet;
                // otherwise the name must pass isValidPath. Only the record changes, and its
                // stored name is what later writes use.
                SmartFile path = new SmartFile(info.getDirectory(), info.getFileName());
                if (!path.exists() || path.isValidPath(f)) {
                    info.setFileName(f);
                    DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
                } else {
                    err = activity.getString(R.string.invalid_file_name);
                }
            }
        } catch (Throwable t) {
            // Any exception becomes its message, or the invalid-file-name text when the message is
            // empty.
            err = AppUtils.fallbackMessage(t.getMessage(), activity.getString(R.string.invalid_file_name));
        }
        return err;
    }

    public static void saveMoveFilesSettings(ESwitch swDefault,
                                             Activity activity,
                                             EditText editText,
                                             CheckBox cbNonTorrents,
                                             CheckBox cbTorrents,
                                             CheckBox cbSDMatch,
                                             CheckBox cbDisableDatabase,
                                             Runnable done,
                                             MaterialDialog dlg,
                                             Sentiment view) {
        // The switch means "no moving": with it on, the feature flag is saved as false and nothing
        // else is checked or saved.
        if (swDefault.isChecked()) {
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish", false);
        } else {
            String path = editText.getText().toString().trim();
            // Each check below shows a snackbar and returns without closing, so the user can fix
            // the path: empty, missing, unreadable.
            if (path.length() == 0) {
                SnackbarUtils.make(dlg.getView(), activity.getString(R.string.empty_save_path), -1).show();
                return;
            }

            SmartFile smartFile = new SmartFile(path);
            if (!smartFile.exists()) {
                SnackbarUtils.make(dlg.getView(), activity.getString(R.string.dir_not_found), -1).show();
                return;
            }

            if (!smartFile.canRead()) {
                SnackbarUtils.make(dlg.getView(), activity.getString(R.string.permission_denied), -1).show();
                return;
            }
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish", true);
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish_non_torrent", cbNonTorrents.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish_torrent", cbTorrents.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_different_storage", cbSDMatch.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_file_disable_cataloguing", cbDisableDatabase.isChecked());
            // The path is stored as SmartFile reports it, after the checks passed.
            AppUtils.getPreferences(activity).putString("idm_pref_move_files_download_finish_path", smartFile.getPath());
        }
        // done is called without a null check, so callers must pass a Runnable; the dialog closes
        // after it.
        done.run();
        dlg.dismiss();
    }

    public static void saveProxySettings(Activity act, ESwitch eSwitch1, MaterialEditText hostEditText, ESwitch eSwitch2, MaterialEditText portEditText, Runnable afterDone, MaterialDialog dlg, Sentiment view) {
        // Blank host or port text becomes null through AppUtils.emptyToNull. The final true is
        // passed to setProxy together with the values. The dialog is not dismissed here.
        AppUtils.getPrefs(act).setProxy(eSwitch1.isChecked(), AppUtils.emptyToNull(hostEditText.getText().toString().trim()), eSwitch2.isChecked(), AppUtils.emptyToNull(portEditText.getText().toString().trim()), true);
        afterDone.run();
    }

    public static void showProgressHtml(WebView v1, WebView v2, String color, Activity activity, int progress, DialogInterface dialog) {
        // Each view gets its own client before any content loads.
        v1.setWebViewClient(new DelayedShowWebClient(v1));
        v2.setWebViewClient(new DelayedShowWebClientAlt(v2));
        if (!TextUtils.isEmpty(color)) {
            // The colour, when given, wraps the text in a styled span. The first view says
            // "loading" and the second shows the number with "%". From applyZoom that number is
            // the zoom, so 150 reads "please wait - 150%" in the zoomed view while the other stays
            // at normal size.
            v1.loadData("<!DOCTYPE html><html><body><span style='color:" + color + ";'>" + activity.getString(R.string.please_wait) + " - " + activity.getString(R.string.loading) + "</span></body></html>", "text/html", null);
            v2.loadData("<!DOCTYPE html><html><body><span style='color:" + color + ";'>" + activity.getString(R.string.please_wait) + " - " + progress + "%</span></body></html>", "text/html", null);
        } else {
            v1.loadData("<!DOCTYPE html><html><body>" + activity.getString(R.string.please_wait) + " - " + activity.getString(R.string.loading) + "</body></html>", "text/html", null);
            v2.loadData("<!DOCTYPE html><html><body>" + activity.getString(R.string.please_wait) + " - " + progress + "%</body></html>", "text/html", null);
        }
    }

    public static void destroyWebViews(WebView v1, WebView v2, DialogInterface dialog) {
        // Each view is torn down in its own try, so a failure on the first does not leave the
        // second alive.
        try {
            v1.stopLoading();
            v1.onPause();
            v1.clearHistory();
            v1.setVisibility(View.GONE);
            v1.removeAllViews();
            v1.destroyDrawingCache();
            v1.destroy();
        } catch (Throwable ignored) {
        }

        try {
            v2.stopLoading();
            v2.onPause();
            v2.clearHistory();
            v2.setVisibility(View.GONE);
            v2.removeAllViews();
            v2.destroyDrawingCache();
            v2.destroy();
        } catch (Throwable ignored) {
        }
    }

    public static void startMediaDownload(Activity context,
                                          boolean useDownloader,
                                          String link,
                                          String name,
                                          String referer,
                                          String folder,
                                          String userAgent,
                                          Map headers,
                                          boolean view,
                                          boolean isImage,
                                          String tag,
                                          boolean fire,
                                          boolean reset) {
        // isImage picks RequestType.image, otherwise media. No callbacks, listener or ad blocker
        // are passed and requestHead is false.
        startDownloadWithType(context, useDownloader, link, name, referer, folder, userAgent, headers, isImage ? RequestType.image : RequestType.media, view, tag, null, null, false, null, null, fire, reset);
    }

    public static void startDownloadWithType(Activity context,
                                             boolean useDownloader,
                                             String link,
                                             String name,
                                             final String referer,
                                             String folder,
                                             String userAgent,
                                             Map headers,
                                             RequestType videos,
                                             final boolean view,
                                             String tag,
                                             Callback2 authCallback,
                                             Callback2 resultHolderCallback,
                                             boolean requestHead,
                                             IDMDownloadListener downloadListener, AdBlock adBlock, boolean fire, boolean reset) {
        // The setHeader flag is always false on this route.
        startDownload(context, useDownloader, link, name, referer, folder, userAgent, headers, videos, view, tag, authCallback, resultHolderCallback, requestHead, downloadListener, adBlock, fire, reset, false);
    }

    public static void openGoogleAuth(final Activity activity, boolean loadWithOverviewMode) {
        // Holds the in-flight call that AuthRedirectClient may register, so closing the dialog can
        // cancel it.
        final AtomicReference<Cancelable> callRef = new AtomicReference<>();
        final String clientId = AppUtils.getPrefs(activity).getClientId();
        final String redirectUri = AppUtils.getPrefs(activity).getRedirectUri();
        final boolean isWide = AppUtils.getPrefs(activity).isOfflineEnabled();
        // The sign-in page asks for an authorization code for the stored client id and redirect
        // URI, with read-only Drive scope, offline access and a forced consent prompt.
        final String url = "https://accounts.google.com/o/oauth2/auth?client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code&scope=https://www.googleapis.com/auth/drive.readonly&access_type=offline&prompt=consent";
        View dialogView = activity.getLayoutInflater().inflate(R.layout.cfg_gdrive, null);
        final WebView webView = dialogView.findViewById(R.id.cfgWebView);
        WebViewUtils.loadUrl(webView, true, url, true);
        dialogView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
        // The flag only decides whether the holder gets the dark background colour.
        if (loadWithOverviewMode) {
            try {
                dialogView.findViewById(R.id.webViewHolder).setBackgroundColor(activity.getResources().getColor(R.color.hive_background));
            } catch (Exception ignored) {
            }
        }
        // A mutable holder shared by the neutral-button handler and AuthRedirectClient, so a user
        // agent changed through one is seen by the other.
        final StringBuilder userAgent = new StringBuilder(AppUtils.getPrefs(activity).getUserAgent());
        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // A single-column layout keeps the sign-in form readable inside the narrow dialog.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUserAgentString(userAgent.toString());
        } catch (Throwable ignored) {
        }

        // autoDismiss(false): the positive handler dismisses the dialog, and the neutral button
        // opens the user agent choice without closing it.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .title(activity.getString(R.string.log_to_d_drive))
                .autoDismiss(false)
                .positiveText(activity.getString(R.string.ok))
                .neutralText(activity.getString(R.string.user_agent))
                .dismissListener(di -> onDialogCancel(webView, url, di))
                .onPositive(DownloadDialogs::onPositiveClick)
                .onNeutral((dlg, which) -> onNegativeClick(activity, userAgent, webView, dlg, which))
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        try {
                            // getAndSet(null) takes the call out of the reference, so a second
                            // dismiss finds nothing to cancel and the call is cancelled at most
                            // once.
                            Cancelable call = callRef.getAndSet(null);
                            if (call != null) call.cancel();
                        } catch (Throwable ignored) {
                        }
                        try {
                            // The same WebView teardown as destroyWebView, inlined so the call is
                            // cancelled before the page stops.
                            webView.stopLoading();
                            webView.onPause();
                            webView.clearHistory();
                            webView.setVisibility(View.GONE);
                            webView.removeAllViews();
                            webView.destroyDrawingCache();
                            webView.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                }).build();

        // A download started inside the sign-in page is sent to the Downloader screen like any
        // other.
        webView.setDownloadListener(DownloadDialogs::onDownloadStart);
        // The client watches for the redirect URI and receives the dialog, the shared user agent
        // builder and the call reference.
        webView.setWebViewClient(new AuthRedirectClient(redirectUri, webView, dialog, activity, clientId, userAgent, isWide, callRef));
        dialog.show();
    }

    public static void startDownloadWithCallback(Activity activity,
                                                 boolean confirm,
                                                 String link,
                                                 String s,
                                                 String p,
                                                 final String t,
                                                 String userAgent,
                                                 Map h,
                                                 boolean r,
                                                 boolean image,
                                                 String ref,
                                                 Callback2 d, boolean fire, boolean reset) {
        // Same mapping as startMediaDownload, except that d is passed as the authorization
        // callback.
        startDownloadWithType(activity, confirm, link, s, p, t, userAgent, h, image ? RequestType.image : RequestType.media, r, ref, d, null, false, null, null, fire, reset);
    }

    public static void ignoreInput(MaterialDialog materialDialog, CharSequence charSequence) {
    }

    public static void dismissBoth(MaterialDialog d1, MaterialDialog d2, Sentiment view) {
        // The inner dialog closes before the outer one.
        d2.dismiss();
        d1.dismiss();
    }

    public static boolean onEditorAction(final Activity activity, int i, final StringBuilder userAgent, Callback2 ok, final MaterialDialog o, View view, int actionId, CharSequence charSequence) {
        // Entry 3 asks for a custom value instead of passing the index on
        if (actionId == 3) {
            // Used as the choice dialog's item callback: actionId is the row picked and i is the
            // row that was current. The custom agent is pre-filled only when the current row
            // already is 3, so an earlier custom string can be edited; otherwise the field starts
            // empty.
            new MaterialDialog.Builder(activity).cancelable(false).title(activity.getString(R.string.custom_user_agent))
                    .input(activity.getString(R.string.user_agent), (i == 3) ? userAgent.toString() : null, true, DownloadDialogs::ignoreEdit)
                    .positiveText(activity.getString(R.string.input))
                    .negativeText(activity.getString(R.string.cancel))
                    .onPositive((dlg, wh) -> submitInput(ok, o, activity, dlg, wh))
                    .onNeutral((dlg, wh) -> dismissBoth(o, dlg, wh)).show();
        } else {
            // Rows 0 to 2 hand over their index as text, for example "1", and close the choice.
            ok.run(String.valueOf(actionId));
            o.dismiss();
        }
        // Returning true accepts the picked row.
        return true;
    }

    public static void dismissAction(MaterialDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void copyDialogText(Activity activity, MaterialDialog dlg, Sentiment view) {
        // The current input text, not the saved value, is copied.
        copyToClipboard(activity, AppUtils.getText(dlg.getInputEditText().getText()));
    }

    public static void ignoreEdit(MaterialDialog materialDialog, CharSequence charSequence) {
    }

    public static void submitInput(Callback2 ok, MaterialDialog okD, Activity activity, MaterialDialog d, Sentiment view) {
        final String text = AppUtils.getText(d.getInputEditText());
        // An empty agent keeps both dialogs open and puts an error on the field. Otherwise the
        // value is handed over and the input dialog closes before the choice dialog.
        if (!TextUtils.isEmpty(text)) {
            ok.run(text);
            d.dismiss();
            okD.dismiss();
        } else {
            d.getInputEditText().setError(activity.getString(R.string.invalid_value, activity.getString(R.string.user_agent).toLowerCase()));
        }
    }

    public static void onTorrentBoxClick(TorrentFileAdapter adapter, CheckBox cbAll, View mc) {
        // When the adapter does not apply the change, the box is set back to whether every row is
        // checked, so box and rows agree.
        if (!adapter.selectAll(mc.getContext(), cbAll.isChecked())) {
            cbAll.setChecked(adapter.isAllChecked());
        }
    }

    public static void startTorrentPriority(Activity context, final TorrentFileAdapter adapter, DownloadInfo info, ResultHolder resolve, MaterialDialog dlg, Sentiment view) {
        // The priority task receives the adapter's choices and the result holder, and the dialog
        // it works for.
        new TorrentPriorityTask(context, adapter, info, resolve, dlg).execute();
    }


    public static void dismissSimple(MaterialDialog dialog, Sentiment view) {
        dialog.dismiss();
    }
    // Counts preview requests per page key; a repeated request opens the bottom sheet instead.
    public static final Map<String, Integer> previewCounts = new ConcurrentHashMap<>();

    public static void showTorrentFileDialog(final Activity activity, final ResultHolder gr, final DownloadInfo downloadInfo,
                                             boolean auto_DOWNLOAD, final TextView progress, final List list) {
        // A null or empty file list shows nothing at all.
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            final View root = inflater.inflate(2131559129, null, false);

            RecyclerView rv = root.findViewById(2131363149);
            CheckBox selectAllCb = root.findViewById(2131362377);
            final CheckBox autoDlCb = root.findViewById(2131362365);

            final MaterialEditText otherFolder = (MaterialEditText) root.findViewById(2131363755);
            final TextView multiplyHint = (TextView) root.findViewById(2131363514);
            multiplyHint.setTextColor(AppUtils.getAccentColor(activity));
            // create adapter
            final TorrentFileAdapter adapter = new LinkInputHelper(list, true, otherFolder, multiplyHint, gr, downloadInfo);

            // The checkbox and adapter.allChecked are set before the adapter is attached, so the
            // first bind already sees every row selected.
            if (auto_DOWNLOAD) {
                autoDlCb.setChecked(true);
                adapter.allChecked = true;
            }

            rv.setLayoutManager(new LinearLayoutManager(activity));

            rv.setAdapter(adapter);

            final View.OnClickListener selectAllClickListener = (View v) -> onSelectAllClick(adapter, selectAllCb, v);

            // The select-all box goes through onTorrentBoxClick, which resets it when the adapter
            // refuses the change.
            selectAllCb.setOnClickListener(selectAllClickListener);

            // Changes to the other-folder field go through TrimmingTextWatcher to the adapter.
            otherFolder.addTextChangedListener(new TrimmingTextWatcher(otherFolder, adapter));

            // The dialog cannot be cancelled, so it ends only through its buttons. OK starts the
            // priority task and closing reports to TorrentSizeDismissListener with the progress
            // view.
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .title(activity.getString(2131953704) + "!")
                    .customView(root, false)
                    .onPositive((dialog, which) -> onTorrentPositive(activity, adapter, downloadInfo, gr, dialog, which))
                    .showListener(di -> onTorrentDialogShow(autoDlCb, adapter, activity, di))
                    .onNegative((dialog, which) -> onTorrentNegative(dialog, which))
                    .dismissListener(new TorrentSizeDismissListener(downloadInfo, progress, activity))
                    .positiveText(2131951685)
                    .negativeText(2131951665)
                    .show();
        }

    }

    public static void confirmTorrentSelection(TorrentFileAdapter adapter, Activity activity, DialogInterface dialog,
                                               CheckBox autoDlCb, View clicked) {
        // The adapter loads the files with the dialog and the auto-download choice.
        adapter.loadFiles(activity, dialog, autoDlCb.isChecked());
    }

    public static void onTorrentDialogShow(CheckBox autoDlCb, TorrentFileAdapter adapter, Activity activity,
                                           DialogInterface dialog) {
        // Bound from the show listener, so the dialog handle passed on is the one now on screen.
        autoDlCb.setOnClickListener(v -> confirmTorrentSelection(adapter, activity, dialog, autoDlCb, v));
    }

    public static void showDnsSettingsDialog(final Activity activity, final Callback2 callback) {
        // Two infos are read: the default one is only compared with on dismiss, while the custom
        // one is edited in place by every control below.
        CustomDNSInfo dnsInfo_default = AppUtils.getSettings(activity).getDefaultDns();
        CustomDNSInfo dnsInfo = AppUtils.getSettings(activity).getCustomDnsInfo();

        View root = activity.getLayoutInflater().inflate(2131558706, null);
        ESwitch sw_in = root.findViewById(2131362601);
        MaterialBetterSpinner dnsTypeSp = root.findViewById(2131364113);
        ESwitch sw_local = root.findViewById(2131362215);
        ESwitch sw_external = root.findViewById(2131362538);
        ETextView dnsView = root.findViewById(2131363976);

        ETextView v4Type = root.findViewById(2131362543);
        ETextView v4 = root.findViewById(2131362542);
        ETextView v6Type = root.findViewById(2131362546);
        ETextView v6 = root.findViewById(2131362545);

        // The spinner order (plain, "DoT", "DoH") is what makes position equal type in
        // onDnsTypeSelected.
        List<String> dnsTypes = Arrays.asList(activity.getString(2131951743), "DoT", "DoH");
        dnsTypeSp.setAdapter(new OptionAdapter(activity, AppUtils.getSettings(AppUtils.getAppContext()).getDnsProviders(), dnsTypes));

        // The labels and the spinner start from the stored type with the same mapping
        // onDnsTypeSelected uses; any type other than 1 or 2 is shown as plain DNS.
        if (dnsInfo.getType() == 1) {
            v4Type.setText("DoT (Ipv4)");
            v6Type.setText("DoT (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(1);
        } else if (dnsInfo.getType() == 2) {
            v4Type.setText("DoH (Ipv4)");
            v6Type.setText("DoH (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(2);
        } else {
            v4Type.setText("DNS (Ipv4)");
            v6Type.setText("DNS (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(0);
        }

        v4.setText(dnsInfo.getIpv4Host());
        v6.setText(dnsInfo.getIpv6Host());

        // Each address row asks for its value through this callback, which opens the text dialog
        // of showDnsDialog.
        final Callback2 cb2 = result -> applyDnsSettings(activity, dnsInfo, (ActionIconInfo) result);

        root.findViewById(2131362544).setOnClickListener((v) -> onDnsV4Click(cb2, v4Type, dnsInfo, v4, v));
        root.findViewById(2131362547).setOnClickListener((v) -> onDnsV6Click(cb2, v6Type, dnsInfo, v6, v));

        sw_in.setChecked(dnsInfo.isCustom());
        sw_local.setChecked(dnsInfo.isIpv4Enabled());
        sw_external.setChecked(dnsInfo.isIpv6Enabled());

        String dnsListText = dnsInfo.joinHosts("\n");

        dnsView.setText(dnsListText);

        // Picking a type updates both the info and the labels at once.
        dnsTypeSp.setOnItemClickListener((parent, view, position, id) ->
                onDnsTypeSelected(dnsInfo, v4Type, v6Type, parent, view, position, id));

        // The positive button goes to DnsSwitchClickListener with the three switches. The neutral
        // button refills the form through fillDnsForm. The show listener wires the app list
        // button. On dismiss the callback learns whether the info now differs from the default.
        new MaterialDialog.Builder(activity).title(2131952135)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(root, true)
                .positiveText(2131951688)
                .negativeText(2131951665).neutralText(2131951743).onPositive(new DnsSwitchClickListener(activity, dnsInfo, sw_in, sw_local, sw_external))
                .onNeutral((dialog, which) -> fillDnsForm(dnsInfo, activity, sw_in, sw_local, sw_external, dnsView, v4Type, v6Type, v4, v6, dnsTypeSp, dialog, which))
                .onNegative((dialog, which) -> onDnsCancel(dialog, which))
                .showListener((di) -> onDnsShow(root, activity, dnsInfo, dnsView, di))
                .dismissListener((di) -> onDnsDismiss(callback, dnsInfo, dnsInfo_default, di)).show();
    }

    public static void showWebPreviewDialog(final MyAppCompatActivity activity, final LightningView v, final String url) throws Exception {
        // Without a view, a URL, or with a special URL, nothing opens and an exception carrying a
        // message text is thrown to the caller.
        if (v != null && !TextUtils.isEmpty(url) && !UrlUtils.isSpecialUrl(url)) {
            String key = AppUtils.toCacheKey(url);

            // The first request for a page key stores 1 and shows the dialog. Any later one raises
            // the count and, as this method stores only values of 1 or more, stops the page behind
            // and opens the bottom sheet instead. Example: first call stores 1 (dialog), second
            // stores 2 (sheet), third stores 3 (sheet).
            Integer count = previewCounts.get(key);

            if (count != null) {
                previewCounts.put(key, count + 1);

                if (count > 0) {
                    v.stopLoading();

                    // When the sheet closes, the page behind loads again through
                    // onPreviewBottomSheetDismiss.
                    PreviewBottomSheet.newInstance(url, true, null, null, false, AppUtils.getSettings(AppUtils.getAppContext()).getPreviewMode())
                            .setOnDismissListener((di) -> onPreviewBottomSheetDismiss(v, di)).show(activity.getSupportFragmentManager());
                    return;
                }
            } else {
                previewCounts.put(key, 1);
            }


            View root = activity.getLayoutInflater().inflate(2131558703, null);
            MaterialProgressBar pb = root.findViewById(2131363659);

            WebView wv = root.findViewById(2131363643);

            try {
                // Only the dark theme changes the background; any error there is ignored.
                if (activity.isDarkTheme()) {
                    root.findViewById(2131363645).setBackgroundColor(activity.getResources().getColor(2131099723));
                }
            } catch (Exception ex) {
            }

            try {
                WebSettings ws = wv.getSettings();

                ws.setJavaScriptEnabled(true);
                ws.setDomStorageEnabled(true);

                ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                ws.setDatabaseEnabled(true);
                ws.setSupportZoom(true);

                ws.setBuiltInZoomControls(true);
                ws.setDisplayZoomControls(false);

                ws.setAllowContentAccess(true);
                ws.setAllowFileAccess(true);
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                ws.setSupportMultipleWindows(false);

                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
                ws.setMediaPlaybackRequiresUserGesture(false);

                // The preview uses the agent of the page behind, or the app default run through
                // AppUtils.buildUserAgent when that is empty.
                String userAgent = v.getUserAgent();

                if (!TextUtils.isEmpty(userAgent)) {
                    ws.setUserAgentString(userAgent);
                } else {
                    String ua = AppUtils.getDefaultUserAgent(activity);
                    ua = AppUtils.buildUserAgent(activity, ua);

                    ws.setUserAgentString(ua);
                }

            } catch (Throwable ex) {
            }

            // The page loads from the show listener through loadPage, and the WebView is destroyed
            // when the dialog closes.
            new MaterialDialog.Builder(activity).title(2131952662)
                    .cancelable(false)
                    .customView(root, true)
                    .positiveText(2131951665)
                    .showListener((di) -> onPreviewShow(pb, v, wv, url, di))
                    .dismissListener((di) -> onPreviewDismiss(wv, di)).show();
        } else {
            String message = activity.getString(2131952869);

            throw new Exception(message);
        }
    }

    public static void startDownload(ActivityHost ez, DownloadInfo downloadInfo, List list, boolean askPath, boolean askName, Runnable successCallback) {
        // The arguments map by position: list as the link list, askPath as isPlaylist, askName as
        // startImmediatelyAllow, true as startImmediatelyDefault, and isOpenWith false. With
        // isOpenWith false, the delete and other branches of handleDownloadAction do not run
        // successCallback, while the add and start tasks still do.
        showDownloadOptionsDialog(ez, true, downloadInfo, list, askPath, false, false, askName, true, successCallback, false, false);
    }

    public static void startDownloadSingle(ActivityHost ez, DownloadInfo downloadInfo, boolean askPath, boolean askName, Runnable successCallback) {
        // Unlike startDownload, no link list is passed and isOpenWith is true, so successCallback
        // also runs after a delete or any other choice.
        showDownloadOptionsDialog(ez, true, downloadInfo, null, askPath, false, false, askName, true, successCallback, true, false);
    }

    public static void showActionDialog(final MyAppCompatActivity activity, final CharSequence title, List list, final Callback2 action, List lines, String linesTitle, boolean hasEdit) {
        // This provider always returns a non-empty confirmation text, so confirmSelection asks
        // before acting whenever something is selected.
        showActionableDialog(activity, null, title, new IActionableDialogStringResProvider() {
            @Override
            public CharSequence getActionText(Context context) {
                return activity.getString(2131951668);
            }

            @Override
            public CharSequence getConfirmationText(Context context, int count) {
                return activity.getString(2131952200, count);
            }

            @Override
            public CharSequence getNothingText(Context context) {
                return activity.getString(2131953267);
            }

        }, list, action, lines, linesTitle, hasEdit);
    }
    public static final Map ICON_CACHE = new ConcurrentHashMap<>();

    public static void showIconDialog(final ActivityHost host, final Runnable onDone) {
        Activity activity = host.getActivity();
        final Map iconMap = new HashMap<>(5);
        // The seven type codes 3, 4, 5, 96, 97, 98 and 99 are loaded in the background, each kept
        // only when it has a non-empty first value, which becomes its map key.
        new BackgroundTask<Void>(host) {
            @Override // app.core.BackgroundTask
            public Void doInBackground() {
                ActionIconInfo audioIcon = AppUtils.prefs(activity).loadIconInfo(activity, 3, null);
                if (audioIcon != null && !TextUtils.isEmpty((CharSequence) audioIcon.first)) {
                    iconMap.put(audioIcon.first, audioIcon);
                }
                ActionIconInfo videoIcon = AppUtils.prefs(activity).loadIconInfo(activity, 4, null);
                if (videoIcon != null && !TextUtils.isEmpty((CharSequence) videoIcon.first)) {
                    iconMap.put(videoIcon.first, videoIcon);
                }
                ActionIconInfo imageIcon = AppUtils.prefs(activity).loadIconInfo(activity, 5, null);
                if (imageIcon != null && !TextUtils.isEmpty((CharSequence) imageIcon.first)) {
                    iconMap.put(imageIcon.first, imageIcon);
                }
                ActionIconInfo apkIcon = AppUtils.prefs(activity).loadIconInfo(activity, 96, null);
                if (apkIcon != null && !TextUtils.isEmpty((CharSequence) apkIcon.first)) {
                    iconMap.put(apkIcon.first, apkIcon);
                }
                ActionIconInfo archiveIcon = AppUtils.prefs(activity).loadIconInfo(activity, 97, null);
                if (archiveIcon != null && !TextUtils.isEmpty((CharSequence) archiveIcon.first)) {
                    iconMap.put(archiveIcon.first, archiveIcon);
                }
                ActionIconInfo textIcon = AppUtils.prefs(activity).loadIconInfo(activity, 98, null);
                if (textIcon != null && !TextUtils.isEmpty((CharSequence) textIcon.first)) {
                    iconMap.put(textIcon.first, textIcon);
                }
                ActionIconInfo folderIcon = AppUtils.prefs(activity).loadIconInfo(activity, 99, null);
                if (folderIcon != null && !TextUtils.isEmpty((CharSequence) folderIcon.first)) {
                    iconMap.put(folderIcon.first, folderIcon);
                }
                return null;
            }

            @Override // app.core.BackgroundTask
            public void onSuccess2(Void result) {
                // The rows are bound from the preloaded map, and each row opens the app chooser
                // for its type. Reset clears all seven types and runs onDone, OK closes and runs
                // onDone, and any dismissal empties the map.
                View dialogView = activity.getLayoutInflater().inflate(2131558734, null);
                final ImageView videoIcon = (ImageView) dialogView.findViewById(2131364174);
                final ImageView audioIcon = (ImageView) dialogView.findViewById(2131362203);
                final ImageView imageIcon = (ImageView) dialogView.findViewById(2131362863);
                final ImageView apkIcon = (ImageView) dialogView.findViewById(2131362165);
                final ImageView archiveIcon = (ImageView) dialogView.findViewById(2131362195);
                final ImageView textIcon = (ImageView) dialogView.findViewById(2131364019);
                final ImageView folderIcon = (ImageView) dialogView.findViewById(2131362731);
                final ETextView videoName = (ETextView) dialogView.findViewById(2131364175);
                final ETextView audioName = (ETextView) dialogView.findViewById(2131362204);
                final ETextView imageName = (ETextView) dialogView.findViewById(2131362864);
                final ETextView archiveName = (ETextView) dialogView.findViewById(2131362196);
                final ETextView apkName = (ETextView) dialogView.findViewById(2131362166);
                final ETextView textName = (ETextView) dialogView.findViewById(2131364020);
                final ETextView folderName = (ETextView) dialogView.findViewById(2131362732);
                final ETextView videoSize = (ETextView) dialogView.findViewById(2131364177);
                final ETextView audioSize = (ETextView) dialogView.findViewById(2131362205);
                final ETextView imageSize = (ETextView) dialogView.findViewById(2131362865);
                final ETextView apkSize = (ETextView) dialogView.findViewById(2131362167);
                final ETextView archiveSize = (ETextView) dialogView.findViewById(2131362198);
                final ETextView textSize = (ETextView) dialogView.findViewById(2131364028);
                final ETextView folderSize = (ETextView) dialogView.findViewById(2131362735);
                bindIconRow(iconMap, audioIcon, audioName, audioSize, 3);
                bindIconRow(iconMap, videoIcon, videoName, videoSize, 4);
                bindIconRow(iconMap, imageIcon, imageName, imageSize, 5);
                bindIconRow(iconMap, apkIcon, apkName, apkSize, 96);
                bindIconRow(iconMap, archiveIcon, archiveName, archiveSize, 97);
                bindIconRow(iconMap, textIcon, textName, textSize, 98);
                bindIconRow(iconMap, folderIcon, folderName, folderSize, 99);
                dialogView.findViewById(2131363800).setOnClickListener(v -> openAudioDialog(activity, host, iconMap, audioIcon, audioName, audioSize, v));
                dialogView.findViewById(2131363810).setOnClickListener(v -> openVideoDialog(activity, host, iconMap, videoIcon, videoName, videoSize, v));
                dialogView.findViewById(2131363806).setOnClickListener(v -> openImageDialog(activity, host, iconMap, imageIcon, imageName, imageSize, v));
                dialogView.findViewById(2131363798).setOnClickListener(v -> openApkDialog(activity, host, iconMap, apkIcon, apkName, apkSize, v));
                dialogView.findViewById(2131363799).setOnClickListener(v -> openArchiveDialog(activity, host, iconMap, archiveIcon, archiveName, archiveSize, v));
                dialogView.findViewById(2131363808).setOnClickListener(v -> openTextDialog(activity, host, iconMap, textIcon, textName, textSize, v));
                dialogView.findViewById(2131363805).setOnClickListener(v -> openFolderDialog(activity, host, iconMap, folderIcon, folderName, folderSize, v));
                new MaterialDialog.Builder(activity).cancelable(false).canceledOnTouchOutside(false).title(activity.getString(2131953698, new Object[]{""}).replaceAll("\\s+", " ")).customView(dialogView, true).positiveText(2131952023).negativeText(2131953591).onNegative((dialog, action) -> resetAndRun(activity, onDone, dialog, action)).onPositive((d, a) -> dismissAndRun(onDone, d, a)).dismissListener(d -> clearCache(iconMap, d)).show();
            }
        }.execute();
    }

    public static void applyAudioIcon(Activity activity, Map iconMap, ImageView audioIcon, ETextView audioName, ETextView audioSize, StringPair data) {
        // The chosen app is stored for type 3 and the row is redrawn. A null from the chooser's
        // default button clears the stored choice.
        AppUtils.prefs(activity).putIconInfo(3, data);
        bindIconRow(iconMap, audioIcon, audioName, audioSize, 3);
    }

    public static void applyVideoIcon(Activity activity, Map iconMap, ImageView videoIcon, ETextView videoName, ETextView videoSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(4, data);
        bindIconRow(iconMap, videoIcon, videoName, videoSize, 4);
    }

    public static void applyImageIcon(Activity activity, Map iconMap, ImageView imageIcon, ETextView imageName, ETextView imageSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(5, data);
        bindIconRow(iconMap, imageIcon, imageName, imageSize, 5);
    }

    public static void applyApkIcon(Activity activity, Map iconMap, ImageView apkIcon, ETextView apkName, ETextView apkSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(96, data);
        bindIconRow(iconMap, apkIcon, apkName, apkSize, 96);
    }

    public static void applyArchiveIcon(Activity activity, Map iconMap, ImageView archiveIcon, ETextView archiveName, ETextView archiveSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(97, data);
        bindIconRow(iconMap, archiveIcon, archiveName, archiveSize, 97);
    }

    public static void applyTextIcon(Activity activity, Map iconMap, ImageView textIcon, ETextView textName, ETextView textSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(98, data);
        bindIconRow(iconMap, textIcon, textName, textSize, 98);
    }

    public static void applyFolderIcon(Activity activity, Map iconMap, ImageView folderIcon, ETextView folderName, ETextView folderSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(99, data);
        bindIconRow(iconMap, folderIcon, folderName, folderSize, 99);
    }

    public static void resetAndRun(Activity activity, Runnable onDone, MaterialDialog dialog, Sentiment which) {
        // All seven stored choices are cleared before the dialog closes and onDone runs.
        AppUtils.prefs(activity).putIconInfo(3, null);
        AppUtils.prefs(activity).putIconInfo(4, null);
        AppUtils.prefs(activity).putIconInfo(5, null);
        AppUtils.prefs(activity).putIconInfo(96, null);
        AppUtils.prefs(activity).putIconInfo(97, null);
        AppUtils.prefs(activity).putIconInfo(98, null);
        AppUtils.prefs(activity).putIconInfo(99, null);
        dialog.dismiss();
        onDone.run();
    }

    public static void dismissAndRun(Runnable onDone, MaterialDialog dialog, Sentiment which) {
        // The dialog is dismissed before onDone runs.
        dialog.dismiss();
        onDone.run();
    }

    public static void clearCache(Map iconMap, DialogInterface dialog) {
        // The map is emptied when the dialog closes, so a new dialog starts from what is stored.
        iconMap.clear();
    }

    public static void bindIconRow(Map iconMap, ImageView icon, ETextView label, ETextView value, int ftype) {
        // The map is looked up by the cached key of the type's MIME key; on a miss the info is
        // loaded from the preferences. The info holds the shown value in first, an optional label
        // in second and an optional drawable in third.
        ActionIconInfo iconInfo = (ActionIconInfo) iconMap.get(AppUtils.toCacheKey(AppUtils.prefs(label.getContext()).getMimeKey(ftype, null)));
        if (iconInfo == null) {
            iconInfo = AppUtils.prefs(label.getContext()).loadIconInfo(label.getContext(), ftype, null);
        }
        if (iconInfo != null) {
            if (iconInfo.third == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageDrawable((Drawable) iconInfo.third);
                icon.setVisibility(View.VISIBLE);
            }
            // A loaded info is cached under its first value for the next lookups.
            if (!TextUtils.isEmpty((CharSequence) iconInfo.first)) {
                iconMap.put(iconInfo.first, iconInfo);
            }
            // When the label is empty or repeats the value, one line shows the value. Example:
            // first "X" and second "X" show "X" with the second line hidden.
            if (TextUtils.isEmpty((CharSequence) iconInfo.second) || AppUtils.isSameText((CharSequence) iconInfo.second, (CharSequence) iconInfo.first)) {
                label.setText((CharSequence) iconInfo.first);
                value.setVisibility(View.GONE);
                return;
            }
            label.setText((CharSequence) iconInfo.second);
            value.setText((CharSequence) iconInfo.first);
            value.setVisibility(View.VISIBLE);
            return;
        }
        // No stored choice: the icon is hidden and the label shows "-".
        icon.setVisibility(View.GONE);
        label.setText("-");
        value.setVisibility(View.GONE);
    }

    public static void openAudioDialog(Activity activity, ActivityHost host, Map iconMap, ImageView audioIcon, ETextView audioName, ETextView audioSize, View v) {
        // The VIEW intent names a sample file in the download folder with an audio MIME type. Apps
        // are matched by type and scheme, so the file need not exist. The chooser's result goes
        // back through applyAudioIcon.
        Intent musicIntent = new Intent("android.intent.action.VIEW");
        musicIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "audio.mp3").toUri(), "audio/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951816)}), true, AppUtils.prefs(activity).getMimeKey(3, null), data -> applyAudioIcon(activity, iconMap, audioIcon, audioName, audioSize, (StringPair) data), musicIntent);
    }

    public static void openVideoDialog(Activity activity, ActivityHost host, Map iconMap, ImageView videoIcon, ETextView videoName, ETextView videoSize, View v) {
        // Same pattern as the audio row, for video types and type code 4.
        Intent videoIntent = new Intent("android.intent.action.VIEW");
        videoIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "video.mp4").toUri(), "video/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131954303)}), true, AppUtils.prefs(activity).getMimeKey(4, null), data -> applyVideoIcon(activity, iconMap, videoIcon, videoName, videoSize, (StringPair) data), videoIntent);
    }

    public static void openImageDialog(Activity activity, ActivityHost host, Map iconMap, ImageView imageIcon, ETextView imageName, ETextView imageSize, View v) {
        // Same pattern for images and type code 5.
        Intent imageIntent = new Intent("android.intent.action.VIEW");
        imageIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "image.jpg").toUri(), "image/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131952815)}), true, AppUtils.prefs(activity).getMimeKey(5, null), data -> applyImageIcon(activity, iconMap, imageIcon, imageName, imageSize, (StringPair) data), imageIntent);
    }

    public static void openApkDialog(Activity activity, ActivityHost host, Map iconMap, ImageView apkIcon, ETextView apkName, ETextView apkSize, View v) {
        // Same pattern for the package archive type and type code 96.
        Intent apkIntent = new Intent("android.intent.action.VIEW");
        apkIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "apk.apk").toUri(), "application/vnd.android.package-archive");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951785)}), true, AppUtils.prefs(activity).getMimeKey(96, null), data -> applyApkIcon(activity, iconMap, apkIcon, apkName, apkSize, (StringPair) data), apkIntent);
    }

    public static void openArchiveDialog(Activity activity, ActivityHost host, Map iconMap, ImageView archiveIcon, ETextView archiveName, ETextView archiveSize, View v) {
        // Same pattern for zip files and type code 97.
        Intent archiveIntent = new Intent("android.intent.action.VIEW");
        archiveIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "archive.zip").toUri(), "application/zip");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951811)}), true, AppUtils.prefs(activity).getMimeKey(97, null), data -> applyArchiveIcon(activity, iconMap, archiveIcon, archiveName, archiveSize, (StringPair) data), archiveIntent);
    }

    public static void openTextDialog(Activity activity, ActivityHost host, Map iconMap, ImageView textIcon, ETextView textName, ETextView textSize, View v) {
        // Same pattern for text types and type code 98.
        Intent textIntent = new Intent("android.intent.action.VIEW");
        textIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "text.txt").toUri(), "text/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131953984)}), true, AppUtils.prefs(activity).getMimeKey(98, null), data -> applyTextIcon(activity, iconMap, textIcon, textName, textSize, (StringPair) data), textIntent);
    }

    public static void openFolderDialog(Activity activity, ActivityHost host, Map iconMap, ImageView folderIcon, ETextView folderName, ETextView folderSize, View v) {
        // Folder viewers declare different types, so three VIEW intents on the download folder are
        // all passed to the app query.
        Uri folderUri = new SmartFile(AppUtils.prefs(activity).getDownloadPath()).toUri();
        Intent intentResource = new Intent("android.intent.action.VIEW");
        intentResource.setDataAndType(folderUri, "resource/folder");
        Intent intentDocument = new Intent("android.intent.action.VIEW");
        intentDocument.setDataAndType(folderUri, "vnd.android.document/directory");
        Intent intentOpenIntents = new Intent("android.intent.action.VIEW");
        intentOpenIntents.setDataAndType(folderUri, "org.openintents.action.VIEW_DIRECTORY");
        showAppChooser(host, activity.getString(2131953702), true, AppUtils.prefs(activity).getMimeKey(99, null), data -> applyFolderIcon(activity, iconMap, folderIcon, folderName, folderSize, (StringPair) data), intentResource, intentDocument, intentOpenIntents);
    }

    // contentDescription and values are not passed on to the request
    public static void startDownload(Activity activity, boolean skipCfgDialog, String url, String userAgent, String contentDescription, String mimetype, Map values, RequestType type, boolean downloadThroughMainUrl, String customFilename, Callback2 callback1, Callback2 callback2, IDMDownloadListener listener, AdBlock adblock, boolean muted, boolean autoAdd, boolean usePost) {
        // The nested DownloadRequest receives these values and hands them to launchDownload, which
        // opens the preview sheet. The run happens on JsonHelper's executor.
        JsonHelper.getInstance().execute(new DownloadRequest(activity, skipCfgDialog, url, usePost, mimetype, callback1, muted, userAgent, autoAdd, type, customFilename, callback2, listener, adblock, downloadThroughMainUrl));
    }

    public static void showAppChooser(ActivityHost host, final CharSequence title, boolean showDefault, String iconMimeKey, final Callback2 result, final Intent... intents) {
        final Activity activity = host.getActivity();
        new BackgroundTask<List>(host) {
            @Override // app.core.BackgroundTask
            public List doInBackground() {
                // The installed apps that match any of the intents are queried off the dialog
                // code.
                return DownloadUtils.queryApps(activity, intents);
            }

            @Override // app.core.BackgroundTask
            public void onSuccess2(List appList) {
                View dialogView = activity.getLayoutInflater().inflate(2131558733, null);
                EditText search = (EditText) dialogView.findViewById(2131363755);
                RecyclerView http = (RecyclerView) dialogView.findViewById(2131363149);
                TextView zipping = (TextView) dialogView.findViewById(2131363513);
                zipping.setTextColor(AppUtils.getTextColor(activity));
                // The text view passed to AppListAdapter, coloured like body text, is also given
                // to the adapter alongside the app list and the icon MIME key.
                final AppListAdapter adapter = new AppListAdapter(zipping, appList, iconMimeKey);
                http.setLayoutManager(new LinearLayoutManager(activity));
                http.setItemAnimator(null);
                http.setAdapter(adapter);
                search.addTextChangedListener(new TextWatcher() {
                    @Override // android.text.TextWatcher
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override // android.text.TextWatcher
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override // android.text.TextWatcher
                    public void afterTextChanged(Editable s) {
                        // Search is case-insensitive on the trimmed text.
                        adapter.search(s.toString().trim().toLowerCase());
                    }
                });
                // Positive hands over the selected app, negative ("default", shown only with
                // showDefault) hands over null, and neutral cancels.
                new MaterialDialog.Builder(activity).title(title).cancelable(false).canceledOnTouchOutside(false).customView(dialogView, false).theme(2131951665).positiveText(2131953690).negativeText(activity.getString(2131953591), showDefault).neutralText(R.string.cancel).onNeutral((dialog, action) -> onCancel(dialog, action)).onNegative((dialog, action) -> onDefault(result, dialog, action)).onPositive((dialog, action) -> onSelect(adapter, activity, result, dialog, action)).show();
            }

            public static void onCancel(MaterialDialog dialog, Sentiment which) {
                dialog.dismiss();
            }

            public static void onDefault(Callback2 result, MaterialDialog dialog, Sentiment which) {
                // Null tells the caller to go back to the default app.
                result.run(null);
                dialog.dismiss();
            }

            public static void onSelect(AppListAdapter adapter, Activity activity, Callback2 result, MaterialDialog dialog, Sentiment which) {
                // Without a selection a snackbar asks for one and the method returns, so no result
                // is sent.
                if (TextUtils.isEmpty(adapter.getSelectedPackageName())) {
                    View v = dialog.getView();
                    SnackbarUtils.make(v, activity.getString(2131953692)).show();
                    return;
                }
                result.run(adapter.getSelectedPackageAndClassName());
                dialog.dismiss();
            }
        }.execute();
    }
    // Keeps the settings search dialog from being opened twice at once.
    public static final AtomicBoolean settingsLoading = new AtomicBoolean(false);

    public static void showActionableDialog(ActivityHost host, Drawable icon, CharSequence title, IActionableDialogStringResProvider provider, List items, Callback2 callback, List views, String themeText, boolean toggleText) {
        // Filled with the dialog after build and before show, so by the time a button runs,
        // confirmSelection can pick it as host.
        AtomicReference<ActivityHost> dialogRef = new AtomicReference<>();
        Activity activity = host.getActivity();
        View view = activity.getLayoutInflater().inflate(2131558687, null);
        final EditText input = view.findViewById(2131363755);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131363149);
        TextView emptyView = (TextView) view.findViewById(2131363513);
        emptyView.setTextColor(AppUtils.getTextColor(AppUtils.getAppContext()));
        // The adapter receives the empty-text view, the items and the icon shown on each row.
        final ActionableAdapter adapter = new ActionableAdapter<>(emptyView, items, icon);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator((androidx.recyclerview.widget.RecyclerView.ItemAnimator) null);
        recyclerView.setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter is case-insensitive on the trimmed text.
                adapter.search(s.toString().trim().toLowerCase());
            }
        });
        ((CheckBox) view.findViewById(2131363796)).setOnCheckedChangeListener((btn, checked) -> toggleAll(adapter, btn, checked));
        // The title carries the item count, for example "Apps (12)". The negative button exists
        // only when views holds something and opens that second list through showConfirmedAction.
        // toggleText travels on as the selection flag.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title(TextUtils.concat(title, " (", String.valueOf(items.size()), ")"))
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .positiveText(provider.getActionText(activity))
            .neutralText(2131952023)
            .negativeText(themeText, views != null && !views.isEmpty())
            .onPositive((dlg, which) -> confirmSelection(adapter, provider, activity, callback, dialogRef, host, toggleText, view, dlg, which))
            .onNegative((dlg, which) -> showConfirmedAction(host, icon, title, themeText, provider, views, callback, dlg, which))
            .onNeutral((dlg, which) -> dismissDialog(dlg, which))
            .build();
        dialogRef.set(dialog);
        dialog.show();
    }

    public static void showIconDialog(Activity activity, ActivityHost host, IconItem item) {
        // The theme decides which resource icon is shown.
        boolean isDark = AppUtils.isDarkTheme(activity);
        View view = activity.getLayoutInflater().inflate(2131558735, null);
        boolean eyefilter;
        ImageView imageView;
        EditText editText;
        Integer tint;
        // The second name field is shown only from API 29 on, matching fillIconItem, which stores
        // an empty alternate name on older versions. 0 is View.VISIBLE.
        eyefilter = Build.VERSION.SDK_INT >= 29;
        if (eyefilter) {
            view.findViewById(2131363972).setVisibility(0);
        }
        imageView = (ImageView) view.findViewById(io.presage.R.id.icon);
        editText = (EditText) view.findViewById(2131363112);
        EditText editText5 = (EditText) view.findViewById(2131363971);
        tint = AppUtils.getPrefs(AppUtils.getAppContext()).getIconTint();
        // A configured tint is applied to the preview icon.
        if (tint != null) {
            imageView.setColorFilter(tint.intValue());
        }
        // A custom bitmap wins over the resource icon.
        if (item.getBitmap() != null) {
            imageView.setImageBitmap(item.getBitmap());
        } else {
            imageView.setImageResource(isDark ? item.getIconResLight() : item.getIconResDark());
        }
        editText.setText(item.getName());
        editText5.setText(item.getPath());
        // Starts with the item's bitmap; the picker result and the reset button replace it, and OK
        // copies it into the item.
        AtomicReference bitmapRef = new AtomicReference<>(item.getBitmap());
        // The image button opens the picker with request 147; the reset button goes through
        // IconButtonListener.
        view.findViewById(2131361938).setOnClickListener(v -> onIconClick(activity, v));
        view.findViewById(2131362023).setOnClickListener(new IconButtonListener(bitmapRef, tint, imageView, isDark, item));
        // autoDismiss(false): OK fills the item and then closes, and the neutral button only
        // closes. Showing registers the picker result listener, and dismissing removes it.
        new MaterialDialog.Builder(activity)
            .title(item.getTitle())
            .autoDismiss(false)
            .customView(view, false)
            .positiveText(activity.getString(2131951689))
            .neutralText(activity.getString(2131951665))
            .onPositive((dialog, which) -> onIconSaveClick(item, editText, editText5, bitmapRef, dialog, which))
            .onNeutral((dialog, which) -> dialog.dismiss())
            .showListener(dialog -> onIconShow(activity, host, item, bitmapRef, tint, imageView, isDark, dialog))
            .dismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialogInterface) {
                    ((ActivityResultHost) activity).setActivityResultListener(null);
                }
            })
            .show();
    }

    public static void startDownload(Activity activity, boolean thisReq, String ref, String priority, String url, String poster, String href, Map headers, RequestType requestType, boolean tags, String username, Callback2 callback, Callback2 callback2, boolean fromDialog, IDMDownloadListener listener, AdBlock adBlockCallback, boolean rootViewPage, boolean sourceType, boolean setHeader) {
        // Only a FragmentActivity outside desktop mode hands the request to DownloadLauncher on
        // JsonHelper's executor. Everything else takes the 17-argument startDownload, whose
        // request ends in launchDownload.
        boolean useToDownload = activity instanceof FragmentActivity;
        if (useToDownload && !AppUtils.getPrefs(activity).isDesktopMode()) {
            // Without a second callback the DownloadLauncher gets none and no dialog flag; with
            // one, it also gets callback2 and fromDialog.
            if (callback2 == null) {
                JsonHelper.getExecutor().execute(new DownloadLauncher(thisReq, ref, priority, url, poster, href, headers, requestType, tags, username, callback, null, false, listener, adBlockCallback, rootViewPage, sourceType, setHeader, activity));
            } else {
                JsonHelper.getExecutor().execute(new DownloadLauncher(thisReq, ref, priority, url, poster, href, headers, requestType, tags, username, callback, callback2, fromDialog, listener, adBlockCallback, rootViewPage, sourceType, setHeader, activity));
            }
            return;
        }
        startDownload(activity, thisReq, ref, priority, url, poster, headers, requestType, tags, username, callback, callback2, listener, adBlockCallback, rootViewPage, sourceType, setHeader);
    }

    public static void showDownloadOptions(ActivityHost host, DownloadInfo info, List links, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow, boolean isVideoOnly) {
        // The arguments fill the options dialog by position: showMatchedUrlsOnly becomes
        // isPlaylist, checkDuplicatesOnly becomes showMatchedUrlsOnly, and so on.
        // startImmediatelyDefault is false, and there is no runnable.
        showDownloadOptionsDialog(host, true, info, links, showMatchedUrlsOnly, checkDuplicatesOnly, startImmediatelyAllow, isVideoOnly, false, null, false, false);
    }

    public static void showDownloadOptionsDialog(ActivityHost host, boolean firstItem, DownloadInfo info, List links, boolean isPlaylist, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow, boolean startImmediatelyDefault, Runnable runnable, boolean isOpenWith, boolean openImmediately) {
        Activity activity = host.getActivity();
        String option4 = activity.getString(R.string.rename_file);
        String option5 = activity.getString(2131953549);
        String option6 = activity.getString(2131953702);
        // Playlists get a fifth option; handleDownloadAction opens the folder only when that fifth
        // row is picked.
        String[] options = isPlaylist
            ? new String[]{activity.getString(2131952291), activity.getString(2131951712), option4, option5, option6}
            : new String[]{activity.getString(2131952291), activity.getString(2131951712), option4, activity.getString(2131953549)};

        // The folder icon opens the picker except when openImmediately is set. The check box
        // prompt is hidden only for the first item of a non-playlist. Row 0 starts selected, and
        // the dialog closes only through its buttons, since autoDismiss is off.
        new MaterialDialog.Builder(activity)
            .cancelable(false)
            .actionIcon(AppUtils.isDarkTheme(activity) ? 2131231547 : 2131231548, (dialog, view) -> onFolderPicked(activity, dialog, view), !openImmediately)
            .autoDismiss(false)
            .title(firstItem ? 2131952321 : 2131952615)
            .checkBoxPrompt(AppUtils.coloredText(activity.getString(R.string.file_exists), AppUtils.getTextColor(activity)), !(!isPlaylist && firstItem))
            .items(options)
            .itemsCallbackSingleChoice(0, (dialog, view, index, text) -> onListItemSelected(dialog, view, index, text))
            .positiveText(2131951685)
            .negativeText(2131951665)
            .onNegative((dialog, which) -> onCancelClick(dialog, which))
            .onPositive((dialog, which) -> onOptionConfirm(host, info, isOpenWith, runnable, showMatchedUrlsOnly, checkDuplicatesOnly, links, startImmediatelyAllow, startImmediatelyDefault, activity, options, dialog, which)).show();
    }

    public static void showDownloadOptionsDialogCompact(ActivityHost host, boolean firstItem, DownloadInfo info, List links, boolean isPlaylist, boolean startImmediatelyAllow) {
        // A compact call: no matching or duplicate flags, immediate start by default, no runnable,
        // and the folder icon hidden.
        showDownloadOptionsDialog(host, firstItem, info, links, isPlaylist, false, false, startImmediatelyAllow, true, null, false, true);
    }

    public static void showDownloadOptionsDialogWithFlag(ActivityHost host, DownloadInfo info, List links, boolean isPlaylist, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow) {
        // Like showDownloadOptions, but with startImmediatelyDefault true.
        showDownloadOptionsDialog(host, true, info, links, isPlaylist, showMatchedUrlsOnly, checkDuplicatesOnly, startImmediatelyAllow, true, null, false, false);
    }

    public static void showReorderDialog(Activity activity, boolean darkTheme) {
        // The sort list is built from the current settings items.
        List sortList = DownloadUtils.buildSortList(activity, DownloadUtils.getSettingsItems(activity));
        new ReorderableSelectableDialog<>(activity, sortList, darkTheme, true, true, true, activity.getString(2131953712), new ReorderableSelectableDialog.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(List items) {
                boolean changedOrSelected;
                Iterator it = items.iterator();
                // Searches for the first selected item. Without any selected item null is saved
                // instead of the list. Example: three items, none ticked, saves null.
                while (true) {
                    if (!it.hasNext()) {
                        changedOrSelected = false;
                        break;
                    }
                    if (((SortItem) it.next()).isSelected()) {
                        changedOrSelected = true;
                        break;
                    }
                }
                DownloadUtils.saveSortList(activity, changedOrSelected ? items : null);
            }
        }).show();
    }

    public static void showSortDialog(Activity activity, ReorderableSelectableDialog.Callback callback) {
        // The dialog shows the item texts, while the change check compares the stored SortItem
        // list with the saved items.
        List<SortItem> sortList = DownloadUtils.getSortList(activity);
        List sortListStrings = new ArrayList<>(sortList.size());
        for (SortItem item : sortList) {
            sortListStrings.add(item.getItem());
        }
        new ReorderableSelectableDialog<>(activity, sortListStrings, AppUtils.isDarkTheme(activity), true, false, false, activity.getString(2131952144), new ReorderableSelectableDialog.Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSave(List items) {
                // A change is a different size, or any position where id, selection or position
                // differs. With no change, nothing is saved and the caller's callback is not told.
                boolean changed = sortList.size() != items.size();
                if (!changed) {
                    for (int index = 0; index < sortList.size(); index++) {
                        SortItem item1 = sortList.get(index);
                        SortItem item2 = (SortItem) items.get(index);
                        if (!item1.getId().equals(item2.getId()) || item1.isSelected() != item2.isSelected() || item1.getPosition() != item2.getPosition()) {
                            changed = true;
                            break;
                        }
                    }
                    // Nothing was moved or toggled.
                    if (!changed) {
                        return;
                    }
                }
                // The item with id "8" decides the separate sort-selected flag; 1 when it is
                // ticked, else 0.
                boolean selected = false;
                for (SortItem item : (List<SortItem>) items) {
                    if (item.getId().equals("8")) {
                        selected = item.isSelected();
                        break;
                    }
                }
                // The order is stored as JSON before the caller is told.
                AppUtils.getPrefs(activity).setSortOrder(JsonHelper.getExecutor().toJson(items), true);
                AppUtils.getPrefs(activity).setSortSelected(selected ? 1 : 0, true);
                callback.onSave(items);
            }
        }).show();
    }

    public static void showDuplicatesDialog(Activity activity, MaterialDialog dialog, DownloadInfo info, List items, boolean isOnlyNew) {
        // Without a dialog to work for, nothing is loaded.
        if (dialog == null) {
            return;
        }
        new LoadDuplicatesTask(dialog, activity, info, isOnlyNew, items, dialog).execute();
    }

    // Opens a dialog showing a WebView preview with the requested zoom level.
    public static void showWebViewDialog(Activity activity, int textZoom) {
        try {
            View view = activity.getLayoutInflater().inflate(2131558741, null);
            WebView leftWebView = view.findViewById(2131363520);
            WebView rightWebView = view.findViewById(2131364247);
            boolean isDarkTheme = AppUtils.isDarkTheme(activity);
            Integer bgColor = AppUtils.getPrefs(activity).getBackgroundOverride();
            String forcedLightMode;
            // A background override other than zero decides the text colour: a dark override
            // forces white text, and a light one keeps the page default. Without an override the
            // theme's floating background is used and a dark theme forces white.
            if (bgColor != null && bgColor.intValue() != 0) {
                forcedLightMode = AppUtils.isDarkColor(bgColor) ? "white" : null;
            } else {
                bgColor = ThemeUtils.resolveColor(activity, 2130969601, ThemeUtils.resolveAttr(activity, androidx.appcompat.R.attr.colorBackgroundFloating));
                forcedLightMode = isDarkTheme ? "white" : null;
            }
            try {
                view.findViewById(2131363645).setBackgroundColor(bgColor.intValue());
                leftWebView.setBackgroundColor(bgColor.intValue());
                rightWebView.setBackgroundColor(bgColor.intValue());
            } catch (Exception e) {
            }
            // A zoom of zero or below becomes 100, and anything above 999 becomes 999. Example:
            // 1500 gives 999 and 0 gives 100. Only the right view is zoomed, so the left one shows
            // normal size next to it.
            int normalizedZoom = textZoom > 0 ? Math.min(textZoom, 999) : 100;
            rightWebView.getSettings().setTextZoom(normalizedZoom);
            // The texts load when the dialog shows, and both WebViews are destroyed when it
            // closes.
            new MaterialDialog.Builder(activity).title(2131953446).allowKeyboard(true).customView(view, false).positiveText(2131952023).showListener(dialog -> applyZoom(leftWebView, rightWebView, forcedLightMode, activity, normalizedZoom, dialog)).dismissListener(dialog -> onZoomDismiss(leftWebView, rightWebView, dialog)).show();
        } catch (Throwable e2) {
            AppUtils.toast(activity, e2.getMessage());
        }
    }

    public static void showChoiceDialog(Activity activity, String value, Callback2 resultCallback) {
        final String value2 = AppUtils.getSavedValue(value);
        // "0", "1" and "2" select those rows, any other non-empty value selects 3 (custom), and an
        // empty value selects 0. Example: a preset of 3 arrives as "3" and selects the custom row.
        int cur = "0".equals(value) ? 0 : "1".equals(value) ? 1 : "2".equals(value) ? 2 : !TextUtils.isEmpty(value) ? 3 : 0;
        int cur2 = cur;
        // Holds the saved value so the custom input can offer it.
        final StringBuilder val = new StringBuilder(value2);
        new MaterialDialog.Builder(activity).cancelable(false).title(activity.getString(2131954046)).items(new String[]{activity.getString(2131951743), activity.getString(2131951744), activity.getString(2131951745), activity.getString(2131951742)}).itemsCallbackSingleChoice(cur2, (dialog, itemView, which, text) -> onChoiceSelected(activity, cur2, val, resultCallback, dialog, itemView, which, text)).show();
    }

    public static void showZoomDialog(Activity activity, Callback2 callback) {
        // A stored zoom above zero is pre-filled, capped at 999 like the preview.
        int settingsZoom = AppUtils.getPrefs(activity).getTextZoom();

        // inputType(2) is the numeric input class, and the input must be two or three characters
        // long. OK stores the value through applyThresholdAndDismiss, the neutral button previews
        // it, and the dialog closes only through its buttons.
        new MaterialDialog.Builder(activity).autoDismiss(false).cancelable(false).title(activity.getString(2131954043) + " %").inputType(2).inputRange(2, 3)
            .input(null, settingsZoom > 0 ? String.valueOf(Math.min(settingsZoom, 999)) : null, true, (dialog, input) -> onZoomInput(dialog, input))
            .positiveText(2131951688).negativeText(2131951665).neutralText(2131953446)
            .onPositive((dialog, which) -> onZoomConfirm(activity, callback, dialog, which))
            .onNegative((dialog, which) -> onZoomNegative(dialog, which))
            .onNeutral((dialog, which) -> onZoomPreview(activity, dialog, which))
            .show();
    }

    public static void showSearchSettingsDialog(Activity activity, boolean includeDownloaderSettings, boolean includeBrowserSettings) {
        try {
            AtomicBoolean atomicBoolean = settingsLoading;
            // Holds off a second search dialog while one is open. The flag is cleared on dismiss
            // or when building fails.
            if (atomicBoolean.get()) {
                return;
            }
            atomicBoolean.set(true);
            List allItems = new ArrayList<>();
            // Downloader categories come first as headers, then the settings parsed from each
            // category's XML.
            if (includeDownloaderSettings) {
                String KEY_1 = IDMSettingsActivity.KEY_1;
                allItems.add(new AppSettingInfo(false, KEY_1, activity.getString(2131953749), activity.getApplicationContext().getString(2131953749)));
                String KEY_2 = IDMSettingsActivity.KEY_2;
                allItems.add(new AppSettingInfo(false, KEY_2, activity.getString(2131951832), activity.getApplicationContext().getString(2131951832)));
                String KEY_3 = IDMSettingsActivity.KEY_3;
                allItems.add(new AppSettingInfo(false, KEY_3, activity.getString(2131953272), activity.getApplicationContext().getString(2131953272)));
                String KEY_4 = IDMSettingsActivity.KEY_4;
                allItems.add(new AppSettingInfo(false, KEY_4, activity.getString(2131953612), activity.getApplicationContext().getString(2131953612)));
                String KEY_5 = IDMSettingsActivity.KEY_5;
                allItems.add(new AppSettingInfo(false, KEY_5, activity.getString(2131953491), activity.getApplicationContext().getString(2131953491)));
                String KEY_6 = IDMSettingsActivity.KEY_6;
                allItems.add(new AppSettingInfo(false, KEY_6, activity.getString(2131954078), activity.getApplicationContext().getString(2131954078)));
                String KEY_7 = IDMSettingsActivity.KEY_7;
                allItems.add(new AppSettingInfo(false, KEY_7, activity.getString(2131953747), activity.getApplicationContext().getString(2131953747)));
                String KEY_8 = IDMSettingsActivity.KEY_8;
                allItems.add(new AppSettingInfo(false, KEY_8, activity.getString(2131953343), activity.getApplicationContext().getString(2131953343)));
                allItems.addAll(buildSettingItems(activity, KEY_1, 2132148233, false));
                allItems.addAll(buildSettingItems(activity, KEY_2, 2132148230, false));
                allItems.addAll(buildSettingItems(activity, KEY_3, 2132148235, false));
                allItems.addAll(buildSettingItems(activity, KEY_4, 2132148238, false));
                allItems.addAll(buildSettingItems(activity, KEY_5, 2132148237, false));
                allItems.addAll(buildSettingItems(activity, KEY_6, 2132148239, false));
                allItems.addAll(buildSettingItems(activity, KEY_7, 2132148229, false));
                allItems.addAll(buildSettingItems(activity, KEY_8, 2132148236, false));
            }
            // Browser categories follow. One entry points straight at the website settings
            // activity instead of a fragment.
            if (includeBrowserSettings) {
                String TAB_GENERAL_FRAGMENT_NAME = SettingsActivity.TAB_GENERAL_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_GENERAL_FRAGMENT_NAME, activity.getString(2131953749), activity.getApplicationContext().getString(2131953749)));
                String TAB_BOOKMARK_FRAGMENT_NAME = SettingsActivity.TAB_BOOKMARK_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_BOOKMARK_FRAGMENT_NAME, activity.getString(2131951920), activity.getApplicationContext().getString(2131951920)));
                String TAB_DISPLAY_FRAGMENT_NAME = SettingsActivity.TAB_DISPLAY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_DISPLAY_FRAGMENT_NAME, activity.getString(2131953748), activity.getApplicationContext().getString(2131953748)));
                String TAB_PRIVACY_FRAGMENT_NAME = SettingsActivity.TAB_PRIVACY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_PRIVACY_FRAGMENT_NAME, activity.getString(2131953750), activity.getApplicationContext().getString(2131953750)));
                String TAB_WEBSITE_PERMISSION_FRAGMENT_NAME = SettingsActivity.TAB_WEBSITE_PERMISSION_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_WEBSITE_PERMISSION_FRAGMENT_NAME, activity.getString(2131954342), activity.getApplicationContext().getString(2131954342)));
                allItems.add(new AppSettingInfo(true, WebsiteSettingsListActivity.class, activity.getString(2131953813), activity.getApplicationContext().getString(2131953813)));
                String TAB_ACCESSIBILITY_FRAGMENT_NAME = SettingsActivity.TAB_ACCESSIBILITY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_ACCESSIBILITY_FRAGMENT_NAME, activity.getString(2131951649), activity.getApplicationContext().getString(2131951649)));
                String TAB_ADVANCE_FRAGMENT_NAME = SettingsActivity.TAB_ADVANCE_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_ADVANCE_FRAGMENT_NAME, activity.getString(2131953747), activity.getApplicationContext().getString(2131953747)));
                allItems.addAll(buildSettingItems(activity, TAB_GENERAL_FRAGMENT_NAME, 2132148245, true));
                allItems.addAll(buildSettingItems(activity, TAB_BOOKMARK_FRAGMENT_NAME, 2132148243, true));
                allItems.addAll(buildSettingItems(activity, TAB_DISPLAY_FRAGMENT_NAME, 2132148244, true));
                allItems.addAll(buildSettingItems(activity, TAB_PRIVACY_FRAGMENT_NAME, 2132148246, true));
                allItems.addAll(buildSettingItems(activity, TAB_WEBSITE_PERMISSION_FRAGMENT_NAME, 2132148248, true));
                allItems.addAll(buildSettingItems(activity, TAB_ACCESSIBILITY_FRAGMENT_NAME, 2132148240, true));
                // From API 29 on a different XML file is read for the advanced category.
                if (Build.VERSION.SDK_INT >= 29) {
                    allItems.addAll(buildSettingItems(activity, TAB_ADVANCE_FRAGMENT_NAME, 2132148242, true));
                } else {
                    allItems.addAll(buildSettingItems(activity, TAB_ADVANCE_FRAGMENT_NAME, 2132148241, true));
                }
            }
            View view = activity.getLayoutInflater().inflate(2131558733, null);
            final EditText input = view.findViewById(2131363755);
            RecyclerView view2 = view.findViewById(2131363149);
            TextView emptyView = view.findViewById(2131363513);
            emptyView.setTextColor(AppUtils.getTextColor(AppUtils.getAppContext()));
            // Picking an entry opens its settings screen through openSettingsScreen.
            final SettingsSearchAdapter adapter = new SettingsSearchAdapter(emptyView, allItems, AppUtils.isDarkTheme(activity), (idx, it) -> onSettingsSelected(activity, idx, it));

            view2.setItemAnimator((androidx.recyclerview.widget.RecyclerView.ItemAnimator) null);
            view2.setLayoutManager(new LinearLayoutManager(activity));
            view2.setAdapter(adapter);

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The search is case-insensitive on the trimmed text.
                    adapter.search(s.toString().trim().toLowerCase());
                }
            });

            // autoDismiss(false); the dismiss listener clears the flag, so the search can be
            // opened again.
            new MaterialDialog.Builder(activity)
                .title(2131953751)
                .autoDismiss(false)
                .customView(view, false)
                .positiveText(2131952023)
                .dismissListener(dialog1 -> onSettingsDismiss(dialog1))
                .show();
        } catch (Throwable e) {
            // A failure while building still clears the flag and shows its message.
            settingsLoading.set(false);
            AppUtils.toast(activity, e.getMessage());
        }
    }
  public static void showTileChooser(Activity activity, int tile, Runnable callback) {
      List<TorrentFileEntry> tiles = getBrowserOptions(activity);
      int sel = -1;
      // The stored type id is turned into a list position by searching, since positions differ
      // from ids. A negative id or a missing type leaves -1, so no row starts selected.
      int id = AppUtils.getSettings(activity).tileIdFor(tile);
      if (id >= 0)
          for (int i = 0; i < tiles.size(); i++) {
              if (tiles.get(i).getType() == id) {
                  sel = i;
                  break;
              }
          }
      String title;
      String tileKey;
      Class<?> tile_ = IDMTileServicePrimary.class;
      // Tile numbers 3, 4 and 5 pick the second, third and fourth tile service and key; any other
      // number uses the first. Example: tile 4 uses the tertiary service and "tile3info".
      switch (tile) {
          case 3:
              title = activity.getString(R.string.app_tile_2);
              tile_ = IDMTileServiceSecondary.class;
              tileKey = "tile2info";
              break;
          case 4:
              title = activity.getString(R.string.app_tile_3);
              tile_ = IDMTileServiceTertiary.class;
              tileKey = "tile3info";
              break;
          case 5:
              title = activity.getString(R.string.app_tile_4);
              tile_ = IDMTileServiceQuaternary.class;
              tileKey = "tile4info";
              break;
          default:
              title = activity.getString(R.string.app_tile_1);
              tileKey = "tile1info";
      }
      final Class<?> tile_f = tile_;
      // The dialog reference and the tile key go to ChoiceAdapter behind the action icon.
      AtomicReference dialogRef = new AtomicReference<>();
      // OK goes through onTilePositive to confirmAndRun, which requires a chosen row.
      new MaterialDialog.Builder(activity)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(activity.getString(R.string.app_tile_select_app_common, title))
              .actionIcon(AppUtils.isDarkTheme(activity) ? R.drawable.item_list_dark : R.drawable.item_list, new ChoiceAdapter(tiles, id, activity, title, dialogRef, tileKey, tile))
              .items(tiles)
              .itemsCallbackSingleChoice(sel, (dlgF, itemView, which, text) -> onTileSelected(dlgF, itemView, which, text))
              .negativeText(R.string.cancel)
              .positiveText(R.string.ok)
              .onNegative((dialog, which) -> onTileNegative(dialog, which))
              .onPositive((dialog, which) -> onTilePositive(tiles, activity, tileKey, dialogRef, tile_f, tile, callback, dialog, which))
              .show();
  }

  public static void submitDnsInfo(Callback2 callback, ETextView provider, CustomDNSInfo dnsServer, ETextView dnsAddress, View v) {
    // The callback gets the row label, the stored IPv6 host and a setter that writes the result
    // back through applyDnsName.
    callback.run(new ActionIconInfo(provider.getText().toString(), dnsServer.getIpv6Host(), (Callback2) item -> applyDnsName(dnsServer, dnsAddress, (String) item)));
  }

  public static void showConnectionSettings(Activity activity, AtomicBoolean supportRestart) {
      View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_connection_settings, null);
      ESwitch dnsSettings = dialogView.findViewById(R.id.dnsSwitch);
      ESwitch dnsOverride = dialogView.findViewById(R.id.dnsOverride);
      ESwitch dnsSecure = dialogView.findViewById(R.id.dnsSecure);
      ESwitch autoRetry = dialogView.findViewById(R.id.autoRetry);
      ESwitch autoResume = dialogView.findViewById(R.id.autoResume);
      ESwitch limitSettings = dialogView.findViewById(R.id.limitConnection);
      EditText maxConn = dialogView.findViewById(R.id.maxConnections);
      EditText maxSpeed = dialogView.findViewById(R.id.maxSpeed);
      AutoDownloadSettings connInfo = AppUtils.getAutoDownloadSettings(activity);
      // The switches show the stored connection settings. The secure switch is usable only while
      // the override is on, and the connection field only while the limit is on.
      dnsSettings.setChecked(connInfo.isDnsEnabled());
      dnsOverride.setChecked(connInfo.isDnsOverride());
      dnsSecure.setChecked(connInfo.isDnsSecure());
      dnsSecure.setEnabled(connInfo.isDnsOverride());
      autoRetry.setChecked(connInfo.isAutoRetry());
      autoResume.setChecked(connInfo.isAutoResume());
      limitSettings.setChecked(connInfo.isLimitEnabled());
      maxConn.setEnabled(connInfo.isLimitEnabled());
      // Limits of zero or below leave the fields empty rather than showing 0.
      if (connInfo.getMaxConnections() > 0) {
          maxConn.setText(String.valueOf(connInfo.getMaxConnections()));
      }
      if (connInfo.getMaxSpeed() > 0) {
          maxSpeed.setText(String.valueOf(connInfo.getMaxSpeed()));
      }
      // These listeners keep the enabled state in step when the switches change.
      limitSettings.setOnCheckedChangeListener((b, isChecked) -> onDnsSwitchChanged(maxConn, b, isChecked));
      dnsOverride.setOnCheckedChangeListener((b, isChecked) -> onRelatedSwitch(dnsSecure, b, isChecked));
      // The dialog cannot be cancelled, and OK saves through saveAutoDownloadSettings.
      new MaterialDialog.Builder(activity)
              .title(R.string.app_file_mgr_connection_info)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .customView(dialogView, false)
              .negativeText(R.string.cancel)
              .positiveText(R.string.ok)
              .onNegative((dialog, which) -> onConnectionNegative(dialog, which))
              .onPositive((dialog, which) -> saveAutoDownloadSettings(connInfo, autoResume, supportRestart, dnsSettings, dnsOverride, dnsSecure, autoRetry, limitSettings, maxConn, maxSpeed, dialog, which))
              .show();
  }

  public static void showTrackers(Activity activity, DialogInterface dialog, DownloadInfo dl, TextView desc) {
    // The multi-select setting picks which collection method of the torrent is used.
    boolean filter = AppUtils.getSettings(activity).isMultiSelect();
    ResultHolder resultHolder = new ResultHolder();
    Callback2 OnPost = trackerList -> fillTrackers(activity, resultHolder, dl, filter, desc, (List) trackerList);
    // When the dialog or the activity can host a background task, the trackers are collected off
    // the caller and the dialog is preferred as host. Otherwise they are collected on the calling
    // thread. A download that is not a torrent gives an empty list either way.
    if (activity instanceof ActivityHost || dialog instanceof ActivityHost) {
      BackgroundTask<List> task = new BackgroundTask<List>((ActivityHost) (dialog instanceof ActivityHost ? dialog : activity)) {
        @Override
        public List doInBackground() {
          if (dl.isTorrent())
            return filter ? dl.getTorrent().collectTrackers(resultHolder) :
                    dl.getTorrent().collectTrackersAlt(resultHolder);
          return new ArrayList<>();
        }

        @Override
        public void onSuccess2(List res) {
          // fillTrackers stores the list in the holder and writes the URLs into the status view.
          OnPost.run(res);
        }
      };
      task.execute();
    } else {
      List trackers;
      if (dl.isTorrent()) {
        Torrent torrent = dl.getTorrent();
        trackers = filter ? torrent.collectTrackers(resultHolder) :
                torrent.collectTrackersAlt(resultHolder);
      } else
        trackers = new ArrayList<>();
      OnPost.run(trackers);
    }
  }

  public static void editTrackers(Activity activity, DownloadInfo info, Runnable callback, DismissListener onDismiss) {
    View trackersPanel = activity.getLayoutInflater().inflate(R.layout.layout_trackers_editor, null, false);
    MaterialEditText trackerText = trackersPanel.findViewById(R.id.trackers_editor);
    List<String> added = new ArrayList<>();
    // Announce URLs are preferred; only without them are the torrent's tracker objects read.
    if (info.getTorrent().getAnnounceUrls() != null) {
      for (String tracker : info.getTorrent().getAnnounceUrls()) {
        // Duplicates and the markers "REMOVE" and "ADD" (any case) are left out. Example: [a,
        // REMOVE, a, b] shows "a\nb\n".
        if (!added.contains(tracker) && !tracker.equalsIgnoreCase("REMOVE") &&
                !tracker.equalsIgnoreCase("ADD")) {
          added.add(tracker);
        }
      }
    } else {
      Tracker[] rawTrackers = info.getTorrent().getTrackers(activity);
      if (rawTrackers != null) {
        for (Tracker t : rawTrackers) {
          String key = t.getUrl();
          if (!added.contains(key) && !key.equalsIgnoreCase("REMOVE") && !key.equalsIgnoreCase("ADD")) {
            added.add(key);
          }
        }
      }
    }
    StringBuilder trackersBuilder = new StringBuilder();
    for (String tracker : added) {
      trackersBuilder.append(tracker);
      trackersBuilder.append("\n");
    }
    trackerText.setText(trackersBuilder.toString());
    // The temporary list and builder are emptied once the text is set.
    added.clear();
    trackersBuilder.setLength(0);
    // OK stores the edited text through saveSplitValues, and the caller's dismiss listener runs on
    // close.
    new MaterialDialog.Builder(activity)
            .title(activity.getString(R.string.trackers_editor) + "(" + activity.getString(R.string.trackers_editor_info) + ")")
            .positiveText(R.string.ok)
            .negativeText(R.string.copy)
            .customView(trackersPanel, true)
            .onPositive((dialog, which) -> onTrackersPositive(trackerText, info, callback, dialog, which))
            .dismissListener(onDismiss)
            .show();
  }

  public static void applyThresholdAndDismiss(Activity ctx, Callback2 callback, MaterialDialog dialog, Sentiment which) {
    // Text that does not parse counts as 0. Anything below 10 is stored as -1, so 0 or 9 become -1
    // and 10 stays 10.
    int threshold = AppUtils.toIntOrDefault(dialog.getInputEditText().getText(), 0);
    if (threshold < 10)
      threshold = -1;
    AppUtils.getSettings(ctx).setThreshold(threshold, true);
    if (callback != null) {
      // The callback receives the value as stored, including -1.
      callback.run(threshold);
    }
    dialog.dismiss();
  }

  public static void showSearchList(Activity activity,
                                    CharSequence title,
                                    boolean multiSelect,
                                    Bitmap actIcon,
                                    List entries,
                                    ListSelection.ListSelectionListener onSelected) {
      View actsView = activity.getLayoutInflater().inflate(R.layout.layout_searchable_list, null);
      // The filter view is found as an EditText but held as a TextView, which is enough to add a
      // watcher.
      TextView filterView = (EditText) actsView.findViewById(R.id.filter);
      RecyclerView listView = actsView.findViewById(R.id.cmdlist);
      TextView dialogTitle = actsView.findViewById(R.id.dialog_title);
      dialogTitle.setTextColor(AppUtils.getTextColor(activity));
      // The adapter receives the title view, the multi-select flag, the icon and the entries.
      SearchableAdapter adapt = new SearchableAdapter<>(dialogTitle, multiSelect, actIcon, entries);
      listView.setLayoutManager(new LinearLayoutManager(activity));
      listView.setItemAnimator(null);
      listView.setAdapter(adapt);
      filterView.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

          }

          @Override
          public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

          }

          @Override
          public void afterTextChanged(Editable editable) {
              String query = editable.toString().trim().toLowerCase();
              adapt.search(query);
          }
      });
      // The title carries the entry count. The dialog can be cancelled, but not by a tap outside.
      MaterialDialog dialog = new MaterialDialog.Builder(activity)
              .title(TextUtils.concat(title, " (", String.valueOf(entries.size()), ")"))
              .cancelable(true)
              .canceledOnTouchOutside(false)
              .customView(actsView, false)
              .negativeText(R.string.close)
              .build();
      // Set after build, so the lambda can close the built dialog; a pick tells the listener and
      // then closes.
      adapt.setListener((i, i1, item) -> notifyListSelection(onSelected, dialog, i, i1, (ListSelection) item));
      dialog.show();
  }


  public static  void showAppPicker(ActivityHost host, final Set<String> selected, Callback2 OnPost) {
    Activity activity = host.getActivity();
    new BackgroundTask<List<App>>(host) {
      @Override
      public List<App> doInBackground() {
        // Installed apps are loaded in the background, and those whose package is in selected
        // start ticked.
        List<App> apps = DownloadUtils.loadInstalledApps(activity);
        for (App ap : apps) {
          if (selected.contains(ap.getPackageName())) {
            ap.setSelected(true);
          }
        }
        return apps;
      }

      @Override
      public void onSuccess2(List<App> apps) {
        // This provider's confirmation text is null, so confirmSelection hands over the ticked
        // apps at once, even when none are ticked.
        showActionableDialog(host, ContextCompat.getDrawable(activity, R.drawable.ic_apps_black_24dp), activity.getString(R.string.white_list_select_app),
                new IActionableDialogStringResProvider() {
                  @Override
                  public CharSequence getActionText(Context context) {
                    return context.getString(R.string.app_common_action_white_list);
                  }

                  @Override
                  public CharSequence getNothingText(Context context) {
                    return context.getString(R.string.there_is_no, context.getString(R.string.app_common_action_white_list));
                  }

                  @Override
                  public CharSequence getConfirmationText(Context context, int count) {
                    return null;
                  }
                }, apps, OnPost, null, null, false);
      }
    }.execute();
  }

  public static void resumeWebview(PinchWebview webView, DialogInterface dialog) {
    try {
      // resumeTimers resumes layout, parsing and JavaScript timers for every WebView in the
      // process, not just this one; an error is ignored.
      webView.resumeTimers();
    } catch (Throwable exc) {
    }
  }

  public static void showSizeLimitDialog(Activity activity, Runnable callback) {
    View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_size_limit, null);
    ESwitch sizeLimit = dialogView.findViewById(R.id.size_limit_enabled);
    ESwitch speedLimit = dialogView.findViewById(R.id.speed_limit_enabled);
    MaterialEditText sizeLower = dialogView.findViewById(R.id.size_lower_input);
    MaterialEditText sizeUpper = dialogView.findViewById(R.id.size_upper_input);
    // One filter instance serves both size fields.
    MaxValueInputFilter longFilter = new MaxValueInputFilter();
    sizeLower.setFilters(new InputFilter[]{longFilter});
    sizeUpper.setFilters(new InputFilter[]{longFilter});
    // Stored bounds of zero or below leave the fields empty.
    sizeLimit.setChecked(AppUtils.getSettings(activity).isSizeLimitEnabled());
    sizeLower.setText(AppUtils.getSettings(activity).getMinSize() > 0 ? String.valueOf(AppUtils.getSettings(activity).getMinSize()) : null);
    speedLimit.setChecked(AppUtils.getSettings(activity).isSpeedLimitEnabled());
    sizeUpper.setText(AppUtils.getSettings(activity).getMaxSize() > 0 ? String.valueOf(AppUtils.getSettings(activity).getMaxSize()) : null);
    // OK stores the bounds through onSizeLimitPositive: the lower bound follows the first switch
    // and the upper bound follows the second. The neutral button resets both and the filter.
    new MaterialDialog.Builder(activity)
            .title(R.string.app_file_size_limit_desc)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .neutralText(R.string.reset)
            .customView(dialogView, true)
            .onPositive((dialog, which) -> onSizeLimitPositive(activity, sizeLimit, sizeLower, speedLimit, sizeUpper, callback, dialog, which))
            .onNeutral((dialog, which) -> onSizeLimitNeutral(activity, callback, dialog, which))
            .show();
  }


    public static void showActionableList(MyAppCompatActivity ctx, CharSequence title,
                                                 List list, Callback2 OnPost, List prepared, String dontAskAgain, boolean dismiss) {
      // Like showActionDialog, this provider always gives a confirmation text with the count, so a
      // selection is confirmed first.
      showActionableDialog(ctx, null, title, new IActionableDialogStringResProvider() {

          @Override
          public CharSequence getActionText(Context context) {
              return ctx.getString(R.string.deny_downloads);
          }

          @Override
          public CharSequence getConfirmationText(Context context, int count) {
              return ctx.getString(R.string.app_downloads_deny_items, count);
          }

          @Override
          public CharSequence getNothingText(Context context) {
              return ctx.getString(R.string.there_is_no, ctx.getString(R.string.deny_downloads));
          }

      }, list, OnPost, prepared, dontAskAgain, dismiss);
  }

  public static void showMoveFilesDialog(Activity activity, final Runnable runnable) {
    View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_download_files_move, null);
    ESwitch moveFiles = dialogView.findViewById(R.id.move_files_enabled);
    EditText finishedPath = dialogView.findViewById(R.id.move_files_path);
    View finishedPathPanel = dialogView.findViewById(R.id.move_files_path_panel);
    CheckBox disableCatalogue = dialogView.findViewById(R.id.move_files_disable_catalogue);
    CheckBox chkNonTorrent = dialogView.findViewById(R.id.move_files_non_torrent);
    CheckBox chkTorrent = dialogView.findViewById(R.id.move_files_torrent);
    CheckBox chkDifferentMount = dialogView.findViewById(R.id.move_files_with_different_mount);
    // The handler is attached before the switch is set, so restoring the switch also updates the
    // dependent fields.
    CheckedChangeHandler moveFilesListener = new CheckedChangeHandler(finishedPath, finishedPathPanel, chkNonTorrent, chkTorrent, chkDifferentMount, disableCatalogue);
    moveFiles.setOnCheckedChangeListener(moveFilesListener);
    // The switch shows the opposite of the stored flag, matching onMovePositive, which stores
    // !checked. Without a stored flag the switch keeps its layout default.
    if (AppUtils.getPrefs(activity).contains("idm_pref_move_files_download_finish")) {
      moveFiles.setChecked(!AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish"));
    }
    // Each box falls back to a default when its own key is missing: cataloguing to the global
    // setting, different storage to !AppUtils.isStorageReady(), and both download kinds to true.
    disableCatalogue.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_file_disable_cataloguing", AppUtils.getPrefs(activity).getBoolean("idm_pref_disable_cataloguing")));
    chkDifferentMount.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_different_storage", !AppUtils.isStorageReady()));
    chkNonTorrent.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish_non_torrent", true));
    chkTorrent.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish_torrent", true));
    // The stored path is shown in display form with the cursor at its end.
    String curPath = AppUtils.toDisplayPath(AppUtils.getPrefs(activity).getString("idm_pref_move_files_download_finish_path"));
    finishedPath.setText(curPath);
    finishedPath.setSelection(finishedPath.length());
    // The picker starts at the typed folder if it exists, else at the stored path.
    finishedPathPanel.setOnClickListener(v -> onPickFolder(finishedPath, activity, curPath, v));
    // Showing registers the folder result listener, and both dismiss and cancel clear it again.
    new MaterialDialog.Builder(activity)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .title(R.string.move_files)
            .customView(dialogView, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onNegative((dialog, which) -> onMoveNegative(dialog, which))
            .onPositive((dialog, which) -> onMovePositive(moveFiles, activity, finishedPath, chkNonTorrent, chkTorrent, chkDifferentMount, disableCatalogue, runnable, dialog, which))
            .showListener(dialog -> registerFolderResult(activity, finishedPath, dialog))
            .dismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    (((ActivityResultHost) activity)).setActivityResultListener(null);
                }
            })
            .cancelListener(dialog -> onMoveFilesDismiss(activity, finishedPath, dialog))
            .show();
  }


  public static void askFileName(ActivityHost host, DownloadInfo dl, Callback2 OnPost) {
    Activity activity = host.getActivity();
    // The rename goes through updateFileName, which returns null or an error text; the "skip" text
    // serves as the description.
    showFileNameDialog(host, dl,
    activity.getString(R.string.rename_file) + "!",
    activity.getString(R.string.skip),
    item -> fileNameFor(dl, activity, (String) item),
            OnPost);
  }

  public static void showFileNameDialog(ActivityHost host, DownloadInfo dl, CharSequence title, CharSequence desc, Task2 OnPre, Callback2 OnPost) {
    Activity activity = host.getActivity();
    // The field starts with the current name.
    FileNameView fileNamePanel = (FileNameView) activity.getLayoutInflater().inflate(R.layout.file_name_view, null);
    fileNamePanel.setFileName(dl.getFileName());
    // autoDismiss(false): the neutral button clears the field, the negative button closes, and OK
    // goes to FileNameConfirmListener with OnPre and OnPost.
    new MaterialDialog.Builder(activity)
            .title(title)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .autoDismiss(false)
            .customView(fileNamePanel, true)
            .neutralText(R.string.clear)
            .content(desc)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onNegative((dialog, which) -> onFileNameNegative(dialog, which))
            .onNeutral((dialog, which) -> onFileNameNeutral(fileNamePanel, dialog, which))
            .onPositive(new FileNameConfirmListener(fileNamePanel, activity, dl, host, OnPre, OnPost))
            .show();
  }

/**
 * Background task for the "add" choice of the options dialog. It saves the download again under a
 * name from AppUtils.getFileName and optionally starts it, then closes the dialog and host.
 */
public static class AddDownloadTask extends BackgroundTask<Void> {

    private final DownloadInfo info;
    private final boolean restart;
    private final boolean resume;
    private final List existing;
    private final boolean startService;
    private final Runnable callback;
    private final boolean notifyUser;
    private final Activity activity;
    private final MaterialDialog dialog;
    private final ActivityHost ownerHost;

    AddDownloadTask(ActivityHost host, DownloadInfo info, boolean restart, boolean resume, List existing, boolean startService, Runnable callback, boolean notifyUser, Activity activity, MaterialDialog dialog, ActivityHost ownerHost) {
        super(host);
        this.info = info;
        this.restart = restart;
        this.resume = resume;
        this.existing = existing;
        this.startService = startService;
        this.callback = callback;
        this.notifyUser = notifyUser;
        this.activity = activity;
        this.dialog = dialog;
        this.ownerHost = ownerHost;
    }

    @Override
    public Void doInBackground() {
        // Progress is reset and the name is regenerated from the info before anything is saved.
        info.resetProgress(false, false).setFileName(AppUtils.getFileName(AppUtils.getAppContext(), info, false));
        try {
            // The old entry is removed by key; a failure, for example when none exists, is
            // ignored.
            DownloadManager.getInstance().removeById(info.getKey());
        } catch (Throwable ignore0) {
        }
        try {
            // With restart set, the credentials are stored for the URL's domain, with resume
            // passed along.
            if (restart)
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(info.getUrl()), info.getUsername(), info.getPassword(), resume);
        } catch (Throwable ignore1) {
        }
        // The info is saved together with the existing thread list.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, existing);
        if (startService) {
            DownloadService.download(AppUtils.getAppContext(), info, false);
        }
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        // The callback runs whenever it exists, then the toast unless quiet mode is on, then the
        // dialog and host close.
        if (callback != null)
            callback.run();
        if (notifyUser && !AppUtils.getPrefs(AppUtils.getAppContext()).isQuiet()) {
            AppUtils.toast(AppUtils.getAppContext(), activity.getString(startService ? 2131952358 : 2131951732, info.getFileName()));
        }
        DownloadDialogs.dismissAndClose(dialog, ownerHost);
    }
}

/**
 * Background task for the "delete" choice: removes the file and the database record, then closes
 * the dialog and host.
 */
public static class DeleteDownloadTask extends BackgroundTask<Void> {

    private final DownloadInfo info;
    private final boolean runOnSuccess;
    private final Runnable callback;
    private final MaterialDialog dialog;
    private final ActivityHost ownerHost;

    DeleteDownloadTask(ActivityHost host, DownloadInfo info, boolean runOnSuccess, Runnable callback, MaterialDialog dialog, ActivityHost ownerHost) {
        super(host);
        this.info = info;
        this.runOnSuccess = runOnSuccess;
        this.callback = callback;
        this.dialog = dialog;
        this.ownerHost = ownerHost;
    }

    @Override
    public Void doInBackground() {
        // The file is removed before its record, through the same call StartDownloadTask uses.
        core.AppUtils.deleteFile(AppUtils.getAppContext(), info, true);
        DownloadManager.getInstance().deleteDownloadFromDb(info.getKey());
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        // The callback only runs when runOnSuccess is set.
        if (runOnSuccess && callback != null) {
            callback.run();
        }
        DownloadDialogs.dismissAndClose(dialog, ownerHost);
    }
}

/**
 * Background task for the "start" choice: deletes the old file and records and saves the download
 * anew under its current name.
 */
public static class StartDownloadTask extends BackgroundTask<Void> {

    private final DownloadInfo info;
    private final boolean restart;
    private final boolean resume;
    private final List existing;
    private final boolean startService;
    private final Runnable callback;
    private final boolean notifyUser;
    private final Activity activity;
    private final MaterialDialog dialog;
    private final ActivityHost ownerHost;

    StartDownloadTask(ActivityHost host, DownloadInfo info, boolean restart, boolean resume, List existing, boolean startService, Runnable callback, boolean notifyUser, Activity activity, MaterialDialog dialog, ActivityHost ownerHost) {
        super(host);
        this.info = info;
        this.restart = restart;
        this.resume = resume;
        this.existing = existing;
        this.startService = startService;
        this.callback = callback;
        this.notifyUser = notifyUser;
        this.activity = activity;
        this.dialog = dialog;
        this.ownerHost = ownerHost;
    }

    @Override
    public Void doInBackground() {
        // Unlike AddDownloadTask, this keeps the file name: the file there and the record of that
        // folder and name go, so the one saved below takes their place.
        info.resetProgress(false, false);
        AppUtils.deleteFile(AppUtils.getAppContext(), info, true);
        DownloadManager.getInstance().getDatabase().updateRecord(info.getDirectory(), info.getFileName());
        try {
            DownloadManager.getInstance().removeById(info.getKey());
        } catch (Throwable ignore) {
        }
        try {
            if (restart)
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(info.getUrl()), info.getUsername(), info.getPassword(), resume);
        } catch (Throwable ignore) {
        }
        // Saved through updateTask with the existing list, unlike AddDownloadTask's
        // saveInfoAndThreads.
        DownloadManager.getInstance().getDatabase().updateTask(info, existing);
        if (startService) {
            DownloadService.download(AppUtils.getAppContext(), info, false);
        }
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        if (callback != null)
            callback.run();
        if (notifyUser && !AppUtils.getPrefs(AppUtils.getAppContext()).isQuiet()) {
            AppUtils.toast(AppUtils.getAppContext(), activity.getString(startService ? 2131952358 : 2131951732, info.getFileName()));
        }
        DownloadDialogs.dismissAndClose(dialog, ownerHost);
    }
}

/**
 * Cancel listener of the download WebView dialog: tears down the WebView and stops the executor of
 * the ad-block client.
 */
public static class WebViewDismissListener extends DismissListener
{

  public final PinchWebview webView;
  public final ExecutorService executor;

  public WebViewDismissListener(PinchWebview webView, ExecutorService executor)
  {
    this.webView = webView;
    this.executor = executor;
  }

  @Override
  public void onDialogDismiss(DialogInterface dialog)
  {
    try
    {
      // Besides the usual teardown, PinchWebview's own destroy2 runs last.
      webView.stopLoading();
      webView.onPause();
      webView.clearHistory();
      webView.setVisibility(View.GONE);
      webView.removeAllViews();
      webView.destroyDrawingCache();
      webView.destroy();
      webView.destroy2();
    }
    catch (Throwable er)
    {
    }
    try
    {
      // Shutting down an executor that the dismiss listener already shut down has no further
      // effect.
      executor.shutdown();
    }
    catch (Throwable er)
    {
    }


  }
}

    /** The negative button of these dialogs only closes the dialog. */
    public static void onTorrentNegative(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public static void onDnsCancel(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public static void onZoomNegative(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public static void onConnectionNegative(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public static void onMoveNegative(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public static void onFileNameNegative(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    /** The "all" box checks or unchecks every row of the list. */
    public static void toggleAll(ActionableAdapter adapter, CompoundButton button, boolean checked) {
        adapter.selectAll(checked);
    }

    /** The connection limit field is editable only while the limit switch is on. */
    public static void onDnsSwitchChanged(EditText maxConn, CompoundButton button, boolean isChecked) {
        maxConn.setEnabled(isChecked);
    }

    /** The secure-DNS switch applies only while the DNS override is on. */
    public static void onRelatedSwitch(ESwitch related, CompoundButton button, boolean isChecked) {
        related.setEnabled(isChecked);
    }

    /** The zoom value is read when a button is pressed, not while it is typed. */
    public static void onZoomInput(MaterialDialog dialog, CharSequence input) {
    }

    public static void onDialogCancel(WebView webView, String url, DialogInterface dialog) {
        // Used as a dismiss listener; the url and dialog arguments are not read.
        destroyWebView(webView);
    }

    /** A closed preview dialog stops and frees its WebView. */
    public static void onPreviewDismiss(WebView webView, DialogInterface dialog) {
        destroyWebView(webView);
    }

    public static void cleanupWebView(WebView webView, DialogInterface dialog) {
        // Dismiss listener of the download WebView dialog.
        destroyWebView(webView);
    }

    public static void destroyWebView(WebView webView) {
        // Unlike the variant taking a DialogInterface, this one does not destroy the drawing
        // cache; any error is ignored.
        try {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
        }
    }

    // ---- main3: helpers written from their callers (several do the job of a helper above) ----

    public static List buildSettingItems(Activity activity, String fragmentName, int xmlResourceId, boolean isStandard) {
        // Any read or parse error gives an empty list, so the search dialog still opens with the
        // other categories.
        try {
            return readSettings(activity, fragmentName, xmlResourceId, isStandard);
        } catch (Throwable e) {
            return new ArrayList();
        }
    }

    public static void applyToggleState(EditText text, View view, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, CompoundButton button, boolean checked) {
        // The check-change handler name used by the options screens.
        setFieldsEnabled(text, view, box, box1, box2, box3, button, checked);
    }

    public static void onItemSelected(List files, int priority, Activity activity, String name, AtomicReference previewIcon, String rName, int rSize, MaterialDialog itemDialog, View view) {
        // Same arguments on to onTorrentFileChosen.
        onTorrentFileChosen(files, priority, activity, name, previewIcon, rName, rSize, itemDialog, view);
    }

    public static void selectIcon(AtomicReference reference, Integer tint, ImageView view, boolean isDark, IconItem icon, View clicked) {
        // A click on the reset button clears the custom icon.
        resetIcon(reference, tint, view, isDark, icon, clicked);
    }

    public static void bindSwitches(Activity activity, CustomDNSInfo info, ESwitch inApp, ESwitch local, ESwitch external, MaterialDialog dialog, Sentiment action) {
        // The DNS dialog's OK checks the settings in the background.
        validateDns(activity, info, inApp, local, external, dialog, action);
    }

    /** A download link met in a preview page goes to the add dialog. */
    public static void handleDownloadRequest(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The URL goes
        // both as data and as EXTRA_TEXT; the other details are not used.
        Context context = AppUtils.getAppContext();
        context.startActivity(new Intent(context, Downloader.class).setData(Uri.parse(url)).putExtra("android.intent.extra.TEXT", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String processDownloadInput(DownloadInfo info, boolean isUpdateHistory, boolean isExternal, List renameList, boolean startService, Activity activity, String fileName) {
        // Returns null or an error text, which the file name dialog passes on to OnPost.
        return saveDownloadInfo(info, isUpdateHistory, isExternal, renameList, startService, activity, fileName);
    }

    public static void onDownloadInputProcessed(Runnable runnable, boolean isCompressed, Activity activity, boolean isMedia, DownloadInfo info, MaterialDialog dialog, ActivityHost host, String error) {
        // Receives OnPre's result.
        finishDownloadCheck(runnable, isCompressed, activity, isMedia, info, dialog, host, error);
    }

    public static void applyDnsSet(MaterialDialog dialog, Set<String> selected, Callback2 onPost) {
        // The dialog is passed as the picker's host.
        showAppPicker(dialog, selected, onPost);
    }

    public static void onDnsAppsSelected(Activity activity, CustomDNSInfo info, ETextView view, ActionIconInfo apps) {
        // Stores the ticked apps plus the own package and shows them.
        applySelectedApps(activity, info, view, apps);
    }

    public static void applyDnsSettings(Activity activity, CustomDNSInfo info, ActionIconInfo prompt) {
        // The row's request opens the text dialog.
        showDnsDialog(activity, info, prompt);
    }

    public static void onDnsV4Click(Callback2 callback, ETextView provider, CustomDNSInfo info, ETextView address, View view) {
        // The IPv4 row: label, current IPv4 host and a setter through setDnsAddress.
        callback.run(new ActionIconInfo(provider.getText().toString(), info.getIpv4Host(), (Callback2) value -> setDnsAddress(info, address, (String) value)));
    }

    public static void onDnsV6Click(Callback2 callback, ETextView provider, CustomDNSInfo info, ETextView address, View view) {
        // The IPv6 row uses submitDnsInfo.
        submitDnsInfo(callback, provider, info, address, view);
    }

    public static void onDnsShow(View root, Activity activity, CustomDNSInfo info, ETextView dnsView, DialogInterface dialog) {
        // Wires the app list button once the dialog shows.
        bindDnsEditor(root, activity, info, dnsView, dialog);
    }

    public static void onDnsDismiss(Callback2 callback, CustomDNSInfo info, CustomDNSInfo original, DialogInterface dialog) {
        // Reports whether the edited info differs from the one passed as original.
        notifyDnsChanged(callback, info, original, dialog);
    }

    public static void onPreviewShow(MaterialProgressBar progressBar, LightningView lightningView, WebView webView, String url, DialogInterface dialog) {
        // Loads the page only once the dialog is visible.
        loadPage(progressBar, lightningView, webView, url, dialog);
    }

    /** The bottom sheet took the page over; the page behind it loads again. */
    public static void onPreviewBottomSheetDismiss(LightningView lightningView, DialogInterface dialog) {
        // The page behind reloads through reloadView.
        reloadView(lightningView, dialog);
    }

    public static void onIconClick(Activity activity, View view) {
        // Opens the image picker for the icon.
        openImagePicker(activity, view);
    }

    public static void onIconSaveClick(IconItem item, EditText name, EditText altName, AtomicReference bitmap, MaterialDialog dialog, Sentiment which) {
        // autoDismiss is off in showIconDialog, so closing after filling is done here.
        fillIconItem(item, name, altName, bitmap, dialog, which);
        dialog.dismiss();
    }

    public static void onIconShow(Activity activity, ActivityHost host, IconItem item, AtomicReference bitmap, Integer tint, ImageView view, boolean isDark, DialogInterface dialog) {
        // Registers the image picker result handler when the dialog shows.
        registerIconResult(activity, host, item, bitmap, tint, view, isDark, dialog);
    }

    public static void applyZoom(WebView left, WebView right, String color, Activity activity, int zoom, DialogInterface dialog) {
        // The zoom value fills the progress slot, so the second view shows it as a percentage.
        showProgressHtml(left, right, color, activity, zoom, dialog);
    }

    public static void onZoomDismiss(WebView left, WebView right, DialogInterface dialog) {
        // Both preview WebViews are destroyed on close.
        destroyWebViews(left, right, dialog);
    }

    public static boolean onChoiceSelected(Activity activity, int index, StringBuilder value, Callback2 ok, MaterialDialog dialog, View view, int which, CharSequence text) {
        // which is the picked row and index the current one; onEditorAction decides from them.
        return onEditorAction(activity, index, value, ok, dialog, view, which, text);
    }

    public static void onZoomConfirm(Activity activity, Callback2 callback, MaterialDialog dialog, Sentiment which) {
        // The zoom dialog's OK goes through applyThresholdAndDismiss.
        applyThresholdAndDismiss(activity, callback, dialog, which);
    }

    /** The zoom dialog's third button shows the typed zoom on a sample page. */
    public static void onZoomPreview(Activity activity, MaterialDialog dialog, Sentiment which) {
        // Text that is not a number falls back to 100, and showWebViewDialog clamps it again.
        int zoom = AppUtils.parseInt(AppUtils.getText(dialog.getInputEditText()), 100);
        showWebViewDialog(activity, zoom);
    }

    public static void onSettingsSelected(Activity activity, int index, AppSettingInfo info) {
        openSettingsScreen(activity, index, info);
    }

    public static void onSettingsDismiss(DialogInterface dialog) {
        // Lets the search dialog open again.
        settingsLoading.set(false);
    }

    public static void onTrackersPositive(MaterialEditText trackers, DownloadInfo info, Runnable callback, MaterialDialog dialog, Sentiment which) {
        // The edited tracker text is split, filtered and stored.
        saveSplitValues(trackers, info, callback, dialog, which);
    }

    /** Size limits: each bound is kept only when its switch is on and a number is typed. */
    public static void onSizeLimitPositive(Activity activity, ESwitch sizeLimit, MaterialEditText sizeLower, ESwitch speedLimit, MaterialEditText sizeUpper, Runnable callback, MaterialDialog dialog, Sentiment which) {
        AppUtils.getSettings(activity).putBoolean("idm_pref_size_filter", sizeLimit.isChecked());
        // A bound that is off or not a number is stored as 0. Example: switch on and "abc" stores
        // 0.
        AppUtils.getSettings(activity).putInt("idm_pref_size_filter_min", sizeLimit.isChecked() ? AppUtils.parseInt(AppUtils.getText(sizeLower), 0) : 0);
        AppUtils.getSettings(activity).putInt("idm_pref_size_filter_max", speedLimit.isChecked() ? AppUtils.parseInt(AppUtils.getText(sizeUpper), 0) : 0);
        dialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    public static void onSizeLimitNeutral(Activity activity, Runnable callback, MaterialDialog dialog, Sentiment which) {
        // Reset turns the filter off and zeroes both bounds before the callback.
        AppUtils.getSettings(activity).putBoolean("idm_pref_size_filter", false);
        AppUtils.getSettings(activity).putInt("idm_pref_size_filter_min", 0);
        AppUtils.getSettings(activity).putInt("idm_pref_size_filter_max", 0);
        dialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    public static void onPickFolder(EditText editText, Activity activity, String defaultPath, View view) {
        // Folder picker for the move-files path.
        openFolderPicker(editText, activity, defaultPath, view);
    }

    /** Moving finished downloads: the switch, the folder and which downloads are kept. */
    public static void onMovePositive(ESwitch moveFiles, Activity activity, EditText finishedPath, CheckBox chkNonTorrent, CheckBox chkTorrent, CheckBox chkDifferentMount, CheckBox disableCatalogue, Runnable runnable, MaterialDialog dialog, Sentiment which) {
        String path = AppUtils.getText(finishedPath);
        // A path is only required while the switch is off, which means files are moved. Example:
        // switch off and a blank path put an error on the field, and the dialog stays.
        if (!moveFiles.isChecked() && AppUtils.isBlank(path)) {
            finishedPath.setError(activity.getString(R.string.invalid_file_name));
            return;
        }
        // The switch is stored inverted: checked means moving is off.
        AppUtils.getPrefs(activity).putBoolean("idm_pref_move_files_download_finish", !moveFiles.isChecked());
        AppUtils.getPrefs(activity).putString("idm_pref_move_files_download_finish_path", path);
        AppUtils.getPrefs(activity).putBoolean("idm_pref_move_files_download_finish_non_torrent", chkNonTorrent.isChecked());
        AppUtils.getPrefs(activity).putBoolean("idm_pref_move_files_download_finish_torrent", chkTorrent.isChecked());
        AppUtils.getPrefs(activity).putBoolean("idm_pref_move_files_different_storage", chkDifferentMount.isChecked());
        AppUtils.getPrefs(activity).putBoolean("idm_pref_move_file_disable_cataloguing", disableCatalogue.isChecked());
        dialog.dismiss();
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void onMoveFilesDismiss(Activity activity, EditText finishedPath, DialogInterface dialog) {
        ((ActivityResultHost) activity).setActivityResultListener(null);
    }

    public static String fileNameFor(DownloadInfo info, Activity activity, String fileName) {
        // Used as OnPre of the file name dialog.
        return updateFileName(info, activity, fileName);
    }

    public static void onFileNameNeutral(FileNameView fileNameView, MaterialDialog dialog, Sentiment which) {
        // Only the field is emptied.
        clearFileName(fileNameView, dialog, which);
    }

    public static void onSelectAllClick(TorrentFileAdapter adapter, CheckBox all, View view) {
        // Select-all box click.
        onTorrentBoxClick(adapter, all, view);
    }


    /** The link or the file of a new download already exists: the options dialog asks what to do. */
    public static void showDownloadDialog(ActivityHost host, boolean linkExists, DownloadInfo info, List threads, boolean fileExists, boolean startNow) {
        // Arguments map by position, with linkExists as firstItem and fileExists as
        // startImmediatelyAllow.
        showDownloadOptionsDialog(host, linkExists, info, threads, false, false, false, fileExists, startNow, null, false, false);
    }

    /**
     * The link is in the list already: the options dialog offers to replace, add, rename or start,
     * with five options when the file exists too. The credentials are stored when saveCredentials
     * is set; the task closes host (the add dialog) when it is done.
     */
    public static void showExistingDownloadDialog(ActivityHost host, DownloadInfo info, List threads, boolean fileExists, boolean saveCredentials, boolean credentialsFlag, boolean startService) {
        // Arguments map by position into the options dialog, with startImmediatelyDefault true and
        // no runnable.
        showDownloadOptionsDialog(host, true, info, threads, fileExists, saveCredentials, credentialsFlag, startService, true, null, false, false);
    }

    /** The options dialog's OK: the chosen way (replace, add, rename, start) is carried out. */
    public static void onOptionConfirm(ActivityHost host, DownloadInfo info, boolean isOpenWith, Runnable runnable, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, List links, boolean startImmediatelyAllow, boolean startImmediatelyDefault, Activity activity, String[] options, MaterialDialog dialog, Sentiment which) {
        // isOpenWith travels on as runCallback and the later flags shift by position; see
        // handleDownloadAction for what each slot means.
        handleDownloadAction(host, info, isOpenWith, runnable, showMatchedUrlsOnly, checkDuplicatesOnly, links, startImmediatelyAllow, startImmediatelyDefault, activity, options, dialog, which);
    }

    public static boolean onListItemSelected(MaterialDialog dialog, View view, int index, CharSequence text) {
        // Returning true keeps the row marked without closing the dialog.
        return true;
    }

    public static void onCancelClick(MaterialDialog dialog, Sentiment which) {
        // Closes the options dialog without action.
        dialog.dismiss();
    }

    /** The options dialog's folder icon shows the download folder. */
    public static void onFolderPicked(Activity activity, MaterialDialog dialog, View view) {
        // The picker is started without a request code, so no result is waited for.
        activity.startActivity(new Intent(activity, FolderPicker.class).putExtra("path", AppUtils.getSettings(activity).getDownloadPath()));
    }

    public static void confirmDownloadChoice(ActivityHost host, DownloadInfo info, CharSequence title, CharSequence desc, Task2 onPre, Callback2 onPost) {
        // Name checks and saving are left to the callbacks.
        showFileNameDialog(host, info, title, desc, onPre, onPost);
    }

    /** The icon of the chosen file is ready: the shortcut editor shows it. */
    public static void updateIcon(Activity activity, MaterialDialog dialog, IconItem icon) {
        // The dialog is passed as the host.
        showIconDialog(activity, dialog, icon);
    }

    public static void showTorrentDialog(Activity activity, MaterialDialog dialog, IconItem icon) {
        // Opens the shortcut editor with the item.
        updateIcon(activity, dialog, icon);
    }

    public static void showUserAgentDialog(Activity activity, int preset, Callback2 onChosen) {
        // The preset number becomes the string the choice dialog matches against.
        showChoiceDialog(activity, String.valueOf(preset), onChosen);
    }

    /** What to do with a saved file or folder: the path is shown and handed on on OK. */
    public static void showOptionsDialog(Activity activity, String title, boolean isFolder, String fullPath, String saveName, boolean isAppSubDir, Callback2 callback, MaterialDialog parentDialog, Sentiment which) {
        // The parent dialog closes first.
        if (parentDialog != null) {
            parentDialog.dismiss();
        }
        // A folder, or an empty save name, shows fullPath; a file joins the two. Example: "/d" and
        // "a.mp4" give "/d/a.mp4".
        String path = isFolder || TextUtils.isEmpty(saveName) ? fullPath : new File(fullPath, saveName).getPath();
        // OK hands the path to the callback; cancel just closes.
        new MaterialDialog.Builder(activity).title(title).content(path).positiveText(activity.getString(2131951685)).negativeText(activity.getString(2131951665)).onPositive((dialog, w) -> callback.run(path)).show();
    }

    /** A media link found in a page: the preview sheet opens on it, with its download button. */
    public static void launchDownload(Activity activity, boolean incognito, String url, boolean isVideo, String resolution, Callback2 onDownload, boolean render, String cookies, boolean useProxy, RequestType requestType, String pageUrl, Callback2 onOpenTab, IDMDownloadListener listener, AdBlock adBlock, boolean secureUri) {
        // isVideo false makes the sheet's open-with flag true, and render false makes its last
        // flag true.
        PreviewBottomSheet.newInstance(incognito, url, pageUrl, cookies, null, resolution, null, requestType, !isVideo, null, onDownload, onOpenTab, true, listener, adBlock, secureUri, useProxy, !render)
                .show((FragmentActivity) activity);
    }


    /** The rate prompt of the menu: the store page opens on OK. */
    public static void showRating(Activity activity, boolean fromMenu, boolean showLater) {
        // The fromMenu and showLater arguments are not read. The negative button only closes.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).title(activity.getString(2131953525))
                .content(activity.getString(2131953524, activity.getString(2131953177)))
                .positiveText(activity.getString(2131953938)).negativeText(activity.getString(2131952894))
                .onPositive((dialog, which) -> openStorePage(activity));
        builder.show();
    }

    public static void openStorePage(Activity activity) {
        try {
            // The market scheme opens the store app; if starting it fails, the web page is tried,
            // and a second failure is ignored.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Throwable e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * What a download is fetched with: link, page, cookies, user agent, extra headers. The text
     * can be copied.
     */
    public static void showInfoDialog(Activity activity, boolean editable, String url, String referer, String cookies, String userAgent, String title, Map headers, boolean isEditable, boolean showCopy, Runnable onDismiss, boolean secureUri, boolean proxy) {
        StringBuilder sb = new StringBuilder();
        // With secureUri the URL is shown as "-". Empty values are skipped by appendInfo, and
        // header entries follow in map order.
        appendInfo(sb, "URL", secureUri ? "-" : url);
        appendInfo(sb, "Referer", referer);
        appendInfo(sb, "Cookie", cookies);
        appendInfo(sb, "User-Agent", userAgent);
        if (headers != null) {
            for (Object entry : headers.entrySet()) {
                appendInfo(sb, String.valueOf(((Map.Entry) entry).getKey()), String.valueOf(((Map.Entry) entry).getValue()));
            }
        }
        // trim removes the blank line after the last entry.
        String text = sb.toString().trim();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).title(!TextUtils.isEmpty(title) ? title : activity.getString(2131953483)).content(text).positiveText(activity.getString(2131952023));
        // Copying is offered only when asked for and the URL is not hidden.
        if (showCopy && !secureUri) {
            builder.neutralText(activity.getString(R.string.copy)).onNeutral((dialog, which) -> copyToClipboard(activity, text));
        }
        if (onDismiss != null) {
            builder.dismissListener(dialog -> onDismiss.run());
        }
        builder.show();
    }

    public static void appendInfo(StringBuilder sb, String name, String value) {
        // Empty values add nothing; others add "Name: value" and a blank line.
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(": ").append(value).append("\n\n");
        }
    }

    public static void showDetailsDialog(Activity activity, DownloadInfo info, String title, Runnable onDismiss) {
        // The download's link, source page, cookies, agent and headers feed the info dialog, with
        // copying offered.
        showInfoDialog(activity, false, info.getUrl(), info.getSourceUrl(), info.getCookies(), info.getUserAgent(), title, info.getHeadersMap(), false, true, onDismiss, info.isSecureUri(), info.isProxy());
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        // Delegates to the app.core clipboard helper.
        app.core.AppUtils.copyToClipboard(context, text);
    }


    public static void onPositiveClick(MaterialDialog dialog, Sentiment which) {
        // The sign-in dialog's OK only closes, since autoDismiss is off there.
        dialog.dismiss();
    }

    public static void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A download inside the sign-in page goes to the Downloader screen.
        handleDownloadRequest(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    public static void onTorrentPositive(Activity activity, TorrentFileAdapter adapter, DownloadInfo info, ResultHolder holder, MaterialDialog dialog, Sentiment which) {
        // Starts the priority task for the chosen files.
        startTorrentPriority(activity, adapter, info, holder, dialog, which);
    }

    /** The torrent's trackers, one a line, under the editor's title; kept for the editor. */
    public static void fillTrackers(Activity activity, ResultHolder holder, DownloadInfo info, boolean filter, TextView desc, List trackers) {
        // The list is kept in the holder first, so later code can read it.
        holder.set(trackers);
        StringBuilder sb = new StringBuilder();
        if (trackers != null) {
            for (Object tracker : trackers) {
                // Tracker objects give their url field; anything else is turned into a string.
                // Empty URLs are skipped.
                String url = tracker instanceof Tracker ? ((Tracker) tracker).url : String.valueOf(tracker);
                if (!TextUtils.isEmpty(url)) {
                    sb.append(url).append('\n');
                }
            }
        }
        // trim drops the last newline.
        desc.setText(sb.toString().trim());
    }


    /** The sign-in dialog's user agent button: the chosen agent applies and the page reloads. */
    public static void onNegativeClick(Activity activity, StringBuilder userAgent, WebView webView, MaterialDialog dialog, Sentiment which) {
        // The agent chosen here is written into the shared builder that the sign-in client also
        // reads.
        showUserAgentDialog(activity, AppUtils.getSettings(activity).getUserAgentPreset(), value -> applyUserAgent(activity, userAgent, webView, (String) value));
    }

    /** The link is in the list already (see showExistingDownloadDialog); callback runs once the choice is carried out. */
    public static void showExistingDialog(ActivityHost host, DownloadInfo info, List threads, boolean fileExists, boolean startService, Runnable callback) {
        // Arguments map by position, with startService as startImmediatelyAllow and callback as
        // the runnable.
        showDownloadOptionsDialog(host, true, info, threads, fileExists, false, false, startService, true, callback, false, false);
    }

    /** As showExistingDialog, from the browser's download listeners. */
    public static void showUrlExistsDialog(ActivityHost host, DownloadInfo info, List threads, boolean fileExists, boolean startService, Runnable callback) {
        // Same arguments on to showExistingDialog.
        showExistingDialog(host, info, threads, fileExists, startService, callback);
    }

    /** As showExistingDialog, for a download without thread infos. */
    public static void showUrlExistsDialog(ActivityHost host, DownloadInfo info, boolean fileExists, boolean startService, Runnable callback) {
        // Passes null for the thread list.
        showExistingDialog(host, info, null, fileExists, startService, callback);
    }

    /** The preview of a web download (DownloadRunnable2 runs it on the main thread). */
    public static void show(boolean isConnectionActive, String title, String fileName, String mimeType, String userAgent, String cookies, Map headers, RequestType requestType, boolean openWithIDM, String pageUrl, Callback2 onSkipCallback, Activity activity, IDMDownloadListener idmListener, AdBlock adBlock, boolean checkMimeTypeFirst, boolean useBestMatched, boolean poweredComboDownload) {
        // Arguments go on by position to showPreview.
        showPreview(isConnectionActive, title, fileName, mimeType, userAgent, cookies, headers, requestType, openWithIDM, pageUrl, onSkipCallback, activity, idmListener, adBlock, checkMimeTypeFirst, useBestMatched, poweredComboDownload);
    }

    /** The list of enabled (and disabled) entries to pick from, as showActionDialog shows it. */
    public static void showSelectDialog(MyAppCompatActivity activity, CharSequence title, List list, Callback2 action, List lines, String linesTitle, boolean hasEdit) {
        // Same arguments on to showActionDialog.
        showActionDialog(activity, title, list, action, lines, linesTitle, hasEdit);
    }

    /** The automatic update settings of the hosts lists (see showConnectionSettings). */
    public static void showRefreshDialog(Activity activity, AtomicBoolean changed) {
        // Opens the connection settings dialog.
        showConnectionSettings(activity, changed);
    }

    /** The check box of the options: with it ticked the listed fields are disabled. */
    public static void handleCheckedChanged(EditText editText, View view, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CompoundButton compoundButton, boolean checked) {
        // Checked disables the listed fields.
        setFieldsEnabled(editText, view, checkBox, checkBox2, checkBox3, checkBox4, compoundButton, checked);
    }

    /** The positive button of the DNS dialog. */
    public static void onDnsDialogAction(Activity activity, CustomDNSInfo info, ESwitch inApp, ESwitch local, ESwitch external, MaterialDialog dialog, Sentiment action) {
        // Validates the DNS switches in the background.
        bindSwitches(activity, info, inApp, local, external, dialog, action);
    }


    /** The theme choice of the help menu: light or dark; a change is saved and the app restyled. */
    public static void showThemeDialog(Activity activity, boolean dark) {
        // The current theme is the preselected row: 1 for dark, 0 for light.
        new MaterialDialog.Builder(activity)
                .title(activity.getString(idm.internet.download.manager.R.string.share_theme_title))
                .items(activity.getString(idm.internet.download.manager.R.string.theme_light), activity.getString(idm.internet.download.manager.R.string.theme_dark))
                .itemsCallbackSingleChoice(dark ? 1 : 0, (dialog, view, which, text) -> onThemeSelected(activity, dark, which))
                .negativeText(R.string.cancel)
                .show();
    }

    public static boolean onThemeSelected(Activity activity, boolean dark, int which) {
        // Only a real change acts: row 1 means dark, and it must differ from the current flag.
        // Example: light now and row 1 picked saves 1, applies the theme and restarts; row 0 while
        // light does nothing.
        if (which >= 0 && (which == 1) != dark) {
            Context appContext = activity.getApplicationContext();
            AppUtils.getSettings(appContext).setInt("idm_pref_theme", which);
            AppUtils.applyTheme(appContext, true);
            DownloadUtils.restartTheme(appContext);
        }
        // Returning true accepts the choice.
        return true;
    }

    /** The add dialog's first button, shown for a loaded torrent: its trackers, listed in the status view. */
    public static void handleDialogItem(MainActivity activity, DialogInterface dialog, DownloadInfo info, TextView errorView) {
        // Lists the torrent's trackers in the given view.
        showTrackers(activity, dialog, info, errorView);
    }

    /** A download request of startDownload, run on JsonHelper's executor: its arguments go to launchDownload. */
    public static final class DownloadRequest implements Runnable {
        /**
         * The call to launchDownload is captured in the constructor and only made when run is
         * called.
         */
        private final Runnable launch;

        public DownloadRequest(Activity activity, boolean incognito, String url, boolean isVideo, String resolution, Callback2 onDownload, boolean render, String cookies, boolean useProxy, RequestType requestType, String pageUrl, Callback2 onOpenTab, IDMDownloadListener listener, AdBlock adBlock, boolean secureUri) {
            this.launch = () -> launchDownload(activity, incognito, url, isVideo, resolution, onDownload, render, cookies, useProxy, requestType, pageUrl, onOpenTab, listener, adBlock, secureUri);
        }

        @Override
        public void run() {
            launch.run();
        }
    }

    public static boolean onTileSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Returning true keeps the row marked without closing the dialog.
        return true;
    }

    public static void onTileNegative(MaterialDialog dialog, Sentiment which) {
        // Closes the tile chooser without saving.
        dialog.dismiss();
    }

    /** Saves the chosen action (and icon) for the tile; see confirmAndRun. */
    public static void onTilePositive(List<TorrentFileEntry> tiles, Activity activity, String tileKey, AtomicReference dialogRef, Class<?> tileClass, int tile, Runnable callback, MaterialDialog dialog, Sentiment which) {
        // A chosen row is required; the tile key, the dialog reference and the tile service class
        // go to IconSaveTask.
        confirmAndRun(tiles, activity, tileKey, dialogRef, tileClass, tile, callback, dialog, which);
    }

}
