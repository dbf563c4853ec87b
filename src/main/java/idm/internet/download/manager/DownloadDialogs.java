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
import app.core.AppUtils;
import app.core.Callback2;
import app.core.IconItem;
import app.core.RequestType;
import app.core.TorrentFileEntry;
import app.core.UrlResult;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import app.core.d04;
import app.core.oi1;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import me.zhanghai.android.materialprogressbar.R;

public abstract class DownloadDialogs {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    
    public static void showPreview(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Activity activity, IDMDownloadListener idmListener, AdBlock adBlock, boolean checkMimeTypeFirst, boolean useBestMatched, boolean poweredComboDownload) {
        showPreviewSheet(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, activity, idmListener, adBlock, checkMimeTypeFirst, useBestMatched, poweredComboDownload);
    }
    
    /**
     * Assumes the activity is a FragmentActivity; the cast throws otherwise.
     */
    public static void showPreviewSheet(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Activity activity, IDMDownloadListener idmListener, AdBlock adBlock, boolean checkMimeTypeFirst, boolean useBestMatched, boolean poweredComboDownload) {
        // Choosing a result in the sheet launches the download activity with this title as its
        // data.
        PreviewBottomSheet
                .newInstance(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, urlResult -> launchActivity(activity, title, (UrlResult) urlResult), true, idmListener, adBlock, checkMimeTypeFirst, useBestMatched, poweredComboDownload)
                .show((FragmentActivity) activity);
    }
    
    public static void startDownload(Activity activity, boolean isConnectionActive, String title, boolean isVideo, String desiredAudio, Callback2 openWithIDM, boolean render, String cookies, boolean useBestMatched, RequestType requestType, String pageUrl, Callback2 onSkipCallback, IDMDownloadListener idmListener, AdBlock adBlock, boolean poweredComboDownload) {
        launchDownload(activity, isConnectionActive, title, isVideo, desiredAudio, openWithIDM, render, cookies, useBestMatched, requestType, pageUrl, onSkipCallback, idmListener, adBlock, poweredComboDownload);
    }
    
    public static void startDownloadWithPreview(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Callback2 openWithIDM2, boolean checkMimeTypeFirst, IDMDownloadListener idmListener, AdBlock adBlock, boolean useBestMatched, boolean poweredComboDownload, boolean isInternalPlayer, Activity activity) {
        showPreviewSheetWithTwoCallbacks(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, openWithIDM2, checkMimeTypeFirst, idmListener, adBlock, useBestMatched, poweredComboDownload, isInternalPlayer, activity);
    }
    
    public static void showPreviewSheetWithTwoCallbacks(boolean isConnectionActive, String title, String pageUrl, String userAgent, String cookies, String fileName, Map headers, RequestType requestType, boolean openWithIDM, String mimeType, Callback2 onSkipCallback, Callback2 openWithIDM2, boolean checkMimeTypeFirst, IDMDownloadListener idmListener, AdBlock adBlock, boolean useBestMatched, boolean poweredComboDownload, boolean isInternalPlayer, Activity activity) {
        // Assumes the activity is a FragmentActivity; the cast throws otherwise.
        PreviewBottomSheet
                .newInstance(isConnectionActive, title, pageUrl, userAgent, cookies, fileName, headers, requestType, openWithIDM, mimeType, onSkipCallback, openWithIDM2, checkMimeTypeFirst, idmListener, adBlock, useBestMatched, poweredComboDownload, isInternalPlayer)
                .show((FragmentActivity) activity);
    }
    
    public static void showOptions(Activity activity, String text, boolean isFolder, String fullPath, String saveName, boolean isAppSubDir, Callback2 callback, d04 parentDialog, oi1 negOpt) {
        showOptionsDialog(activity, text, isFolder, fullPath, saveName, isAppSubDir, callback, parentDialog, negOpt);
    }

    public static final Map cache = new ConcurrentHashMap<>();

    
    public static void launchActivity(Activity activity, String title, UrlResult desiredAudio) {
        // Closing an open dialog is best effort; any failure is swallowed so the activity below is
        // still started.
        try {
            d04 active = d04.ۦۖۗ(activity);
            if (active != null) {
                active.dismiss();
            }
        } catch (Throwable ignored) {
        }
        // Request code 120 identifies this launch in onActivityResult. REORDER_TO_FRONT brings an
        // existing instance of the activity forward instead of stacking a new one. The title
        // string is parsed as the intent's data URI.
        activity.startActivityForResult(
                new Intent(activity, DownloadUtils.getActivityClass(activity, true))
                        .putExtra("reordered", true)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("extra_called_from_within_app", true)
                        .setData(Uri.parse(title)), 120);
    }
    
    public static void showUserAgentSetting(Activity activity, StringBuilder jsBuilder, WebView webView, d04 dialog, oi1 negAction) {
        showUserAgentDialog(activity, AppUtils.getSettings(activity).getUserAgentPreset(), value -> applyUserAgent(activity, jsBuilder, webView, (String) value));
    }
    
    public static void applyUserAgent(Activity activity, StringBuilder jsBuilder, WebView webView, String text) {
        // The text is stored first and then read back from settings, so the web view receives
        // whatever value the settings resolve, not necessarily the raw text.
        AppUtils.getSettings(activity).setUserAgent(text, true);
        // The builder is cleared first so it holds only the current user agent and nothing from
        // earlier calls.
        jsBuilder.setLength(0);
        jsBuilder.append(AppUtils.getSettings(activity).getUserAgent());
        webView.getSettings().setUserAgentString(jsBuilder.toString());
        // A reload is needed because the new user agent only applies to requests made after it is
        // set.
        webView.reload();
    }
    
    public static void logEvent(String s, String s1, String jsGetSource, String webViewRef, long start) {
    
    }
    
    public static boolean isRefreshBlocked(PinchWebview webView, SwipeRefreshLayout refreshLayout, View dialog) {
        try {
            // A pinch in progress or any scroll away from the top blocks pull-to-refresh, so the
            // gesture scrolls or zooms the page instead of reloading it.
            return webView.isPinching() || webView.getScrollY() > 0;
        } catch (Throwable ignored) {
        }
        // Reached only when reading the web view's state throws; refresh is then blocked rather
        // than risking a reload in an unknown state.
        return true;
    }
    
    public static void refreshWebView(SwipeRefreshLayout refreshLayout, PinchWebview webView) {
        try {
            // The refresh indicator is shown before the reload starts. Any failure in either step
            // is ignored and leaves the indicator in whatever state it reached.
            refreshLayout.setRefreshing(true);
            webView.reload();
        } catch (Throwable ignored) {
        }
    }
    
    public static List getBrowserOptions(Context context) {
        // Up to 16 entries are added, so the capacity of 20 never has to grow. The list order is
        // the display order and differs from id order, for example 13 comes before 8 and 10 comes
        // last.
        List<TorrentFileEntry> groups = new ArrayList<>(20);
        groups.add(new TorrentFileEntry(16, context.getString(2131952244)));
        groups.add(new TorrentFileEntry(1, context.getString(2131953887)));
        groups.add(new TorrentFileEntry(2, context.getString(2131953888)));
        
        // Entry 3 is offered only below Android Q (API 29), so on newer devices the ids skip 3 and
        // callers must match on id, not on position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            groups.add(new TorrentFileEntry(3, context.getString(2131954054)));

        groups.add(new TorrentFileEntry(4, context.getString(2131952333)));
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
        info.ۦۖۗ(text);
        view.setText(text);
    }

    // Stores this app's package plus every selected app's package, then shows them one per line.
    public static void applySelectedApps(Activity activity, CustomDNSInfo info, ETextView view, ActionIconInfo iconInfo) {
        // A set removes duplicates, so this app's package appears once even when it is also
        // selected. Iteration order is not kept, so the stored order may differ from the selection
        // order. With no apps selected, only this app's package is stored.
        Set<String> packages = new HashSet<>();
        packages.add(activity.getPackageName());
        Object apps = iconInfo.apps;
        if (apps != null) {
            for (App app : (List<App>) apps) {
                packages.add(app.getPackageName());
            }
        }
        info.ۦۗۤ(packages.toArray(new String[0]));
        view.setText(info.ۦۖۥ("\n"));
    }

    public static void onToggleChanged(EditText text, View view, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, CompoundButton button, boolean checked) {
        applyToggleState(text, view, box, box1, box2, box3, button, checked);
    }

    public static void handleItemSelected(List list, int index, Activity activity, String text1, AtomicReference reference, String text2, int index2, d04 dialog, View view) {
        onItemSelected(list, index, activity, text1, reference, text2, index2, dialog, view);
    }

    public static void onIconSelected(AtomicReference reference, Integer integer, ImageView view, boolean flag, IconItem icon, View view1) {
        selectIcon(reference, integer, view, flag, icon, view1);
    }

    public static void bindIconAt(Map map, ImageView view, ETextView view1, ETextView view2, int index) {
        bindIcon(map, view, view1, view2, index);
    }

    public static void applySwitches(Activity activity, CustomDNSInfo info, ESwitch es, ESwitch es1, ESwitch es2, d04 dialog, oi1 action) {
        bindSwitches(activity, info, es, es1, es2, dialog, action);
    }

    public static void runOnPositive(Runnable runnable, d04 dialog, oi1 action) {
        runnable.run();
    }

    public static void dismissDialog(d04 dialog, oi1 action) {
        dialog.dismiss();
    }

    public static void loadUrl(WebView view, String url, DialogInterface dialog) {
        view.loadUrl(url);
    }

    public static void showConfirmDialog(Activity activity, CharSequence message, Runnable runnable) {
        new d04.e(activity).ۦۘۗ(2131952061).ۦۖۢ(true).ۦۖۧ(false)
                .ۦۖۘ(AppUtils.formatString(activity, 2131953501, message)).ۦۘۜ(2131951697).ۦۗۖ(2131951665)
                .ۦۘۧ((dialog, action) -> runOnPositive(runnable, dialog, action)).ۦۘ۟();
    }

    public static String getAttributeValue(XmlResourceParser parser, String name) {
        // The first attribute whose name matches wins. Null is returned when none matches or when
        // the parser has no attributes.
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
        // A failed dismiss is only logged, so closing the host below still runs.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            // A null host is skipped. Downloader hosts are always closed, and so is any host that
            // is not an Activity. Other activities stay open.
            if (host != null
                    && (host instanceof Downloader || host instanceof DownloaderForSkipEditor || !(host instanceof Activity))) {
                host.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
