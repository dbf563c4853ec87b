package idm.internet.download.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.database.BookmarkManager;
import acr.browser.lightning.utils.App;
import acr.browser.lightning.view.BookmarksMap;

import app.core.ActivityResultHost;
import app.core.AdDisplayManager;
import app.core.AppSettings;
import app.core.FilterDatabase;
import app.core.IconItem;
import app.core.JsonHelper;
import app.core.PromoOffer;
import app.core.SmartFile;
import app.core.SortItem;

/**
 * The app's static helpers: starting the download service, its notifications and channels, the
 * app state shared by the activities and services, components, device id, menu tinting, dates,
 * keyboard and WebView scripts. No ad is ever shown here: the ad helpers answer "no ad".
 */
public final class DownloadUtils {
    /** The tabs of the download list as stored, for the reorder dialog. */
    public static List<SortItem> getSettingsItems(Context context) {
        return getSortList(context);
    }

    /** A copy of the tabs for the reorder dialog, numbered in their order, so a cancel changes nothing. */
    public static List<SortItem> buildSortList(Context context, List<SortItem> items) {
        List<SortItem> list = new ArrayList<>(items);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setOrderId(i);
        }
        return list;
    }

    /** Stores the tabs in the order given; null goes back to the default tabs. */
    public static void saveSortList(Context context, List<?> items) {
        if (items == null) {
            AppSettings.get(context).remove("idm_pref_select_tabs");
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ((SortItem) items.get(i)).setOrderId(i);
        }
        AppSettings.get(context).putString("idm_pref_select_tabs", JsonHelper.getGson().toJson(items));
    }
    /** A link picked in a page preview goes to the add-download screen, named fileName when given. */
    public static void showDownloadNotification(Context context, String url, String referer, String userAgent, boolean overwriteExisting, String fileName, boolean resumable) {
        context.startActivity(new Intent(context, Downloader.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url).putExtra("title", fileName));
    }
    /**
     * The element hiding of the ad-block lists for a page as scripts to run in it: the key adds
     * the hiding stylesheet once, in a style element with the given id (rules that are whole CSS
     * rules as they stand, the others as selectors to hide); the value is unused (null). Null
     * when nothing applies to the page.
     */
    public static com.aspsine.multithreaddownload.StringPair buildCosmeticFilters(acr.browser.lightning.utils.AdBlock adBlock, String pageUrl, int tabId, String styleId) {
        app.core.CosmeticMatchResult result = adBlock == null ? null : adBlock.getCosmeticFilters(tabId, pageUrl);
        if (result == null) return null;
        StringBuilder css = new StringBuilder(result.getStyle() == null ? "" : result.getStyle());
        if (result.getRules() != null) {
            for (String rule : result.getRules()) {
                if (TextUtils.isEmpty(rule)) continue;
                css.append('\n').append(rule.contains("{") ? rule : rule + " { display: none !important; }");
            }
        }
        if (css.toString().trim().isEmpty()) return null;
        String id = org.json.JSONObject.quote(styleId);
        String script = "(function(){if(document.getElementById(" + id + "))return;"
                + "var s=document.createElement('style');s.id=" + id + ";s.textContent=" + org.json.JSONObject.quote(css.toString()) + ";"
                + "(document.head||document.documentElement).appendChild(s);})();";
        return new com.aspsine.multithreaddownload.StringPair(script, null);
    }
    /** The texts (string resources) telling what is wrong with a page's certificate. */
    public static List<Integer> getSslErrorMessages(android.net.http.SslError error) {
        List<Integer> messages = new ArrayList<>();
        if (error == null) return messages;
        if (error.hasError(android.net.http.SslError.SSL_UNTRUSTED)) messages.add(R.string.ssl_error_untrusted);
        if (error.hasError(android.net.http.SslError.SSL_IDMISMATCH)) messages.add(R.string.ssl_error_id_mismatch);
        if (error.hasError(android.net.http.SslError.SSL_EXPIRED)) messages.add(R.string.ssl_error_expired);
        if (error.hasError(android.net.http.SslError.SSL_NOTYETVALID)) messages.add(R.string.ssl_error_not_yet_valid);
        if (error.hasError(android.net.http.SslError.SSL_DATE_INVALID)) messages.add(R.string.ssl_error_date_invalid);
        if (error.hasError(android.net.http.SslError.SSL_INVALID) || messages.isEmpty()) messages.add(R.string.ssl_error_invalid);
        return messages;
    }
    /** The security recorded for the address (see recordSslState), else fallback. */
    public static acr.browser.lightning.view.SslState getSslState(String url, acr.browser.lightning.view.SslState fallback) {
        acr.browser.lightning.view.SslState state = url == null ? null : sslStates.get(url);
        return state != null ? state : fallback;
    }
    public static void recordSslState(String url, acr.browser.lightning.view.SslState state) {
        if (url != null && state != null) sslStates.put(url, state);
    }
    /** The security of the pages shown, by address, as the web views last reported it. */
    public static final Map<String, acr.browser.lightning.view.SslState> sslStates = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Looks the picture at url up with Google Lens, in the given app when it is installed, else
     * in the browser.
     */
    public static void searchWithLens(Activity activity, String url, String userAgent, String packageName) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lens.google.com/uploadbyurl?url=" + Uri.encode(url)));
        try {
            if (!TextUtils.isEmpty(packageName) && app.core.AppUtils.isPackageInstalled(activity, packageName)) {
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
        } catch (Throwable e) {
            try {
                activity.startActivity(intent.setPackage(null));
            } catch (Throwable ignored) {
            }
        }
    }
    /**
     * Gives the tab's WebView the user agent for the address before it loads: the desktop agent
     * in desktop mode, else the one set in the settings or the device's own (incognito tabs get
     * the same). With viewSettings, a desktop page is also laid out at desktop width (wide
     * viewport, zoomed out to fit). The agent is only set when it changes, as a change reloads.
     */
    public static void setUserAgent(acr.browser.lightning.view.LightningView view, String url, boolean incognito, boolean viewSettings) {
        if (view == null || view.getWebView() == null) return;
        try {
            Context context = view.getWebView().getContext();
            boolean desktop = AppSettings.get(context).isDesktopMode();
            String userAgent = desktop ? app.core.AppUtils.desktopUserAgent(context)
                    : core.AppUtils.buildUserAgent(context, app.core.AppUtils.getDefaultUserAgent(context));
            WebSettings settings = view.getWebView().getSettings();
            if (!TextUtils.isEmpty(userAgent) && !userAgent.equals(settings.getUserAgentString())) {
                settings.setUserAgentString(userAgent);
            }
            if (viewSettings) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(desktop);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Icon of an ad-block filter source in the list: web, local file or the manual filters.
     */
    public static int getSourceIcon(int sourceType, boolean dark) {
        if (sourceType == app.core.SourceType.LOCAL.getCode()) return R.drawable.ic_action_open_download_folder;
        if (sourceType == app.core.SourceType.MANUAL.getCode()) return R.drawable.ic_action_open_url_editor;
        return dark ? R.drawable.ic_web_dark : R.drawable.ic_action_site_settings_website;
    }

    /**
     * Fetches the list of a web or local filter source into its file (getFilePath(true)). A local
     * source's address is a path or a content URI; a bare file name is looked up in savePath.
     * Unless forced, a web source is fetched only when the server has a newer copy (ETag /
     * Last-Modified). The call is registered with calls, so cancelling them stops it. Returns
     * whether a new copy was saved; size, dates and ETag of the source follow it.
     */
    public static boolean downloadSource(Context context, app.core.AdblockFilterSource source, boolean forceUpdate, String savePath, app.core.CancelRegistry calls) {
        String url = source == null ? null : source.getUrl();
        if (TextUtils.isEmpty(url) || (calls != null && calls.isCancelled())) return false;
        File target = source.getFile(true);
        File temp = new File(target.getAbsolutePath() + ".part");
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        app.core.HttpResponse response = null;
        try {
            InputStream in;
            if (web) {
                List<String[]> headers = new ArrayList<>();
                if (!forceUpdate && target.isFile()) {
                    if (!TextUtils.isEmpty(source.checksum)) headers.add(new String[]{"If-None-Match", source.checksum});
                    if (source.getModifiedTime() > 0) headers.add(new String[]{"If-Modified-Since", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(source.getModifiedTime()).atZone(java.time.ZoneOffset.UTC))});
                }
                app.core.HttpCall call = new app.core.HttpCall(new app.core.HttpRequest2(new URL(url), "GET", null, headers), null);
                if (calls != null) calls.add(call);
                response = call.execute();
                source.lastChecked = System.currentTimeMillis();
                if (response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED || !response.isSuccessful()) return false;
                in = response.getInputStream();
            } else if (url.startsWith("content://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(url));
            } else {
                File local = new File(url);
                if (!local.isAbsolute() && !TextUtils.isEmpty(savePath)) local = new File(savePath, url);
                if (!forceUpdate && target.isFile() && local.lastModified() == source.getModifiedTime() && local.length() == source.getSourceSize()) return false;
                source.setSourceLastModified(local.lastModified());
                in = new java.io.FileInputStream(local);
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory()) dir.mkdirs();
            long listSize = 0;
            // The engine reads the list as the one entry of a zip (AdFilterManager.parseSubscription).
            try (InputStream input = in; java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(temp))) {
                out.putNextEntry(new java.util.zip.ZipEntry("filters.txt"));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (calls != null && calls.isCancelled()) return false;
                    out.write(buffer, 0, read);
                    listSize += read;
                }
            }
            if (!temp.renameTo(target)) {
                target.delete();
                if (!temp.renameTo(target)) return false;
            }
            if (response != null) {
                source.setChecksum(response.getHeader("ETag"));
                long modified = System.currentTimeMillis();
                try {
                    modified = java.time.ZonedDateTime.parse(response.getHeader("Last-Modified"), java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                } catch (Throwable ignored) {
                }
                source.setSourceLastModified(modified);
            }
            source.setSourceSize(listSize).setLocalSize(target.length()).setLocalLastUpdated(System.currentTimeMillis());
            return true;
        } catch (Throwable e) {
            source.setLastStatusText(e.getMessage());
            return false;
        } finally {
            temp.delete();
            if (response != null) response.close();
        }
    }

    // The rows of the main screen's drawer (see ItemAdapter.buildDrawerItems).
    public static List loadSettings(Context context) {
        return ItemAdapter.buildDrawerItems(context);
    }

    public static final String ACTION_PREFIX = "idm.internet.download.manager:";
    public static final String ACTION_MAIN_APP_STARTED = "idm.internet.download.manager:action_main_app_started";
    public static final String ACTION_MAIN_APP_STOPPED = "idm.internet.download.manager:action_main_app_stopped";
    public static final String ACTION_TOGGLE_SMART_DOWNLOAD = "idm.internet.download.manager:action_toggle_smart_download";
    public static final String ACTION_REFRESH_SETTINGS = "idm.internet.download.manager:action_refresh_settings";
    public static final String ACTION_TILE_UPDATE = "idm.internet.download.manager:action_tile_update";

    /** Class names of the components these helpers start or look for. */
    public static final String DOWNLOAD_SERVICE_CLASS = "idm.internet.download.manager.DownloadService";
    public static final String MAIN_ACTIVITY_CLASS = "idm.internet.download.manager.MainActivity";
    public static final String BROWSER_ACTIVITY_CLASS = "acr.browser.lightning.activity.MainActivity";
    public static final String DOWNLOADER_ACTIVITY_CLASS = "idm.internet.download.manager.Downloader";
    public static final String FOLDER_PICKER_CLASS = "idm.internet.download.manager.FolderPicker";

    /** Foreground/summary notification of the download service. */
    public static final int NOTIFICATION_ID_SERVICE = 1;
    /** Per-download notifications get this offset plus the download's id. */
    public static final int NOTIFICATION_ID_DOWNLOAD_BASE = 1000;

    public static final String CHANNEL_DOWNLOADS = "idm_channel_downloads";
    public static final String CHANNEL_COMPLETED = "idm_channel_completed";
    public static final String CHANNEL_SERVICE = "idm_channel_service";

    /** The activity last resumed (null when none). */
    public static volatile Activity activity;
    /** The application context, set by the first activity tracked. */
    public static volatile Context appContext;
    /** Number of the app's activities alive (created and not destroyed). */
    public static final AtomicInteger activityCount = new AtomicInteger(0);
    /** True while one of the app's activities is started (visible). */
    public static final AtomicBoolean isAppForeground = new AtomicBoolean(false);
    /** When set, the service is not told to stop when the last activity closes. */
    public static volatile boolean keepRunning = false;
    /** Storage is reached through file paths (before Android 10) rather than the storage framework. */
    public static final boolean isLegacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    /** Ids for notifications that each stay on their own (promotions, messages). */
    public static final AtomicInteger notificationIds = new AtomicInteger(NOTIFICATION_ID_DOWNLOAD_BASE * 100);

    private static volatile FilterDatabase filterDatabase;

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private DownloadUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // App state

    /**
     * Remembers the activity being shown; its application context serves the helpers that run
     * without one.
     */
    public static void trackActivity(Activity current, String name) {
        if (current == null) {
            return;
        }
        activity = current;
        if (appContext == null) {
            appContext = current.getApplicationContext();
        }
    }

    /**
     * The app is closing: the activity reference is dropped, and without a running download
     * service the process ends.
     */
    public static void exitApp() {
        Context context = appContext;
        activity = null;
        if (context == null || !isDownloadServiceRunning(context)) {
            killProcess();
        }
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Before the service exits: its notifications go away.
     */
    public static void prepareExit(Context context) {
        cancelAll(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Services

    /**
     * Starts a service of this app with the given intent. Where the system refuses a background
     * start (Android 8+ while no activity is visible), the service is started as a foreground
     * service; the app's services all call startForeground. Returns false when it could not be
     * started.
     */
    public static boolean startService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startService(intent);
            return true;
        } catch (IllegalStateException notAllowed) {
            try {
                ContextCompat.startForegroundService(context, intent);
                return true;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Tells a running download service that the overlay's item order changed, so it reloads the
     * settings and redraws its notifications; nothing happens while the service does not run.
     */
    public static void notifyOverlayOrderChanged(Context context) {
        if (isDownloadServiceRunning(context)) {
            startService(context, new Intent(context, DownloadService.class)
                    .setAction("idm.internet.download.manager:action_refresh_settings"));
        }
    }

    /**
     * Whether the download service of this app is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isDownloadServiceRunning(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && DOWNLOAD_SERVICE_CLASS.equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Stops the download service and starts it again.
     */
    public static void restartService(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(context, DOWNLOAD_SERVICE_CLASS));
        try {
            context.stopService(intent);
        } catch (Throwable ignored) {
        }
        startService(context, new Intent().setComponent(new ComponentName(context, DOWNLOAD_SERVICE_CLASS))
                .setAction(ACTION_MAIN_APP_STARTED));
    }

    /**
     * The user turned smart download on: the service starts it.
     */
    public static void enableSmartDownload(Context context) {
        startService(context, new Intent().setComponent(new ComponentName(context, DOWNLOAD_SERVICE_CLASS))
                .setAction(ACTION_TOGGLE_SMART_DOWNLOAD).putExtra("extra_data", true));
    }

    /**
     * The stored settings changed (restored, pushed or reset): a running service reloads them.
     */
    public static void applySettings(Context context) {
        if (isDownloadServiceRunning(context)) {
            startService(context, new Intent().setComponent(new ComponentName(context, DOWNLOAD_SERVICE_CLASS))
                    .setAction(ACTION_REFRESH_SETTINGS));
        }
    }

    /**
     * The quick settings tiles show the current state again.
     */
    public static void refreshWidgets(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.sendBroadcast(new Intent(ACTION_TILE_UPDATE).setPackage(context.getPackageName()));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns Wi-Fi on or off where the system still lets apps do so (before Android 10).
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static boolean setWifiEnabled(WifiManager wifiManager, boolean enabled) {
        if (wifiManager == null) {
            return false;
        }
        try {
            return wifiManager.setWifiEnabled(enabled);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Components

    /**
     * Enables or disables one of the app's own components (launcher aliases, tile services).
     * Returns whether the component is enabled now (false also when the change failed).
     */
    public static boolean setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        if (context == null || component == null) {
            return false;
        }
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            return enabled;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Starts an activity from a context that may not be an activity (tiles, services).
     */
    public static void launchIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The intent that opens the app's main screen.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context, MAIN_ACTIVITY_CLASS));
    }

    /**
     * The intent that opens the add-download screen (the caller says what to take from the
     * clipboard).
     */
    public static Intent newClipboardIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context, DOWNLOADER_ACTIVITY_CLASS));
    }

    /**
     * The intent that opens the app's own browser (the caller sets the address as data).
     */
    public static Intent getBrowserIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(context, BROWSER_ACTIVITY_CLASS));
    }

    /**
     * Opens a web address in an app that can show it; false when none can.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Hands an intent to another app from a fragment (links the page opens in apps); with chooser
     * the user picks the app. False when no app takes it.
     */
    public static boolean startExternalIntent(Fragment fragment, Intent intent, boolean chooser) {
        if (fragment == null || intent == null || fragment.getActivity() == null) {
            return false;
        }
        try {
            // Intents from pages may not reach the app's own components.
            if (intent.getComponent() != null
                    && fragment.requireContext().getPackageName().equals(intent.getComponent().getPackageName())) {
                intent.setComponent(null);
            }
            if (fragment.requireContext().getPackageName().equals(intent.getPackage())) {
                intent.setPackage(null);
            }
            intent.setSelector(null);
            fragment.startActivity(chooser ? Intent.createChooser(intent, null) : intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same, and runs fallback when no app takes the intent.
     */
    public static boolean startIntentWithFallback(Fragment fragment, Intent intent, boolean chooser, Runnable fallback) {
        boolean started = startExternalIntent(fragment, intent, chooser);
        if (!started && fallback != null) {
            fallback.run();
        }
        return started;
    }

    /**
     * Opens the user's mail app (its inbox, not a new message).
     */
    public static boolean openMailApp(Context context) {
        try {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The device's id for this app (Settings.Secure.ANDROID_ID); empty when unknown.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications

    /**
     * Channel of the service's own work (version check, settings update, log capture, media scan,
     * temp file deletion): silent, lowest importance.
     */
    public static String getNotificationChannelId(Context context) {
        createChannel(context, CHANNEL_SERVICE, "Background tasks", NotificationManager.IMPORTANCE_MIN);
        return CHANNEL_SERVICE;
    }

    /**
     * Channel of the download progress notifications (and the service's foreground notification):
     * silent.
     */
    public static String getDownloadChannelId(Context context) {
        createChannel(context, CHANNEL_DOWNLOADS, context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW);
        return CHANNEL_DOWNLOADS;
    }

    public static String getForegroundChannelId(Context context) {
        return getDownloadChannelId(context);
    }

    /**
     * Channel of finished and failed downloads.
     */
    public static String getCompletedChannelId(Context context) {
        createChannel(context, CHANNEL_COMPLETED, context.getString(R.string.completed), NotificationManager.IMPORTANCE_DEFAULT);
        return CHANNEL_COMPLETED;
    }

    private static void createChannel(Context context, String id, CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                channel.setShowBadge(false);
                if (importance < NotificationManager.IMPORTANCE_DEFAULT) {
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                }
                manager.createNotificationChannel(channel);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean canShowNotification(Context context) {
        try {
            return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int getNotificationId(DownloadInfo info) {
        return NOTIFICATION_ID_DOWNLOAD_BASE + info.getId();
    }

    private static PendingIntent contentIntent(Context context, int requestCode) {
        Intent intent = getLaunchIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @SuppressLint("MissingPermission")
    private static void post(Context context, int id, NotificationCompat.Builder builder) {
        if (!canShowNotification(context)) {
            return;
        }
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (Throwable ignored) {
        }
    }

    /**
     * The service's summary notification (id 1) over all downloads: message is the expanded text
     * (one line a download), title and text the collapsed lines. ongoing keeps it while downloads
     * run; failed marks that one of them failed; count is the number of downloads shown.
     */
    public static void showDownloadNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Map<?, ?> tasks, int count) {
        showSummary(context, message, title, text, ongoing, failed, tasks == null ? null : tasks.keySet(), count);
    }

    public static void showDownloadNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Collection<?> tasks, int count) {
        showSummary(context, message, title, text, ongoing, failed, tasks, count);
    }

    /**
     * Same, for the callers that pass whether the notification must stay silent instead of a count.
     */
    public static void showDownloadNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Collection<?> tasks, boolean silent) {
        showSummary(context, message, title, text, ongoing, failed, tasks, 0, silent);
    }

    public static void showDownloadNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Map<?, ?> tasks, int count, boolean silent) {
        showSummary(context, message, title, text, ongoing, failed, tasks == null ? null : tasks.keySet(), count, silent);
    }

    public static void showDownloadNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Collection<?> tasks, int count, boolean silent) {
        showSummary(context, message, title, text, ongoing, failed, tasks, count, silent);
    }

    /**
     * tasks are the downloads the summary counts (their keys, or the records): its actions resume
     * them or stop all downloads.
     */
    private static void showSummary(Context context, CharSequence message, CharSequence title, CharSequence text,
                                    boolean ongoing, boolean failed, Collection<?> tasks, int count) {
        showSummary(context, message, title, text, ongoing, failed, tasks, count, false);
    }

    private static void showSummary(Context context, CharSequence message, CharSequence title, CharSequence text,
                                    boolean ongoing, boolean failed, Collection<?> tasks, int count, boolean silent) {
        if (context == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                ongoing || silent ? getDownloadChannelId(context) : getCompletedChannelId(context))
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : (failed
                        ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download_done))
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.isEmpty(message) ? text : message))
                .setContentIntent(contentIntent(context, NOTIFICATION_ID_SERVICE))
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setOnlyAlertOnce(true)
                .setNumber(Math.max(count, tasks == null ? 0 : tasks.size()))
                .setCategory(ongoing ? NotificationCompat.CATEGORY_PROGRESS : NotificationCompat.CATEGORY_STATUS);
        ArrayList<String> ids = new ArrayList<>();
        for (Object task : tasks == null ? Collections.emptyList() : tasks) {
            if (task instanceof String || task instanceof DownloadInfo) {
                ids.add(task instanceof String ? (String) task : ((DownloadInfo) task).getKey());
            }
        }
        builder.addAction(serviceAction(context, NOTIFICATION_ID_SERVICE, new Intent("idm.internet.download.manager:action_resume_all_notification")
                .putStringArrayListExtra("ids", ids), android.R.drawable.ic_media_play, R.string.resume));
        builder.addAction(serviceAction(context, NOTIFICATION_ID_SERVICE, new Intent("idm.internet.download.manager:action_cancel_all_notification"),
                android.R.drawable.ic_menu_close_clear_cancel, R.string.stop));
        post(context, NOTIFICATION_ID_SERVICE, builder);
    }

    /**
     * The summary notification, for the callers that name it showNotification.
     */
    public static void showNotification(Context context, CharSequence message, CharSequence title,
                                        CharSequence text, boolean ongoing, boolean failed,
                                        Map<?, ?> tasks, int count) {
        showDownloadNotification(context, message, title, text, ongoing, failed, tasks, count);
    }

    public static void showNotification(Context context, CharSequence message, CharSequence title,
                                        CharSequence text, boolean ongoing, boolean failed,
                                        Collection<?> tasks, int count) {
        showDownloadNotification(context, message, title, text, ongoing, failed, tasks, count);
    }

    /**
     * The notification of one download: its name, status line and progress.
     */
    public static void showNotification(Context context, DownloadInfo info) {
        if (context == null || info == null) {
            return;
        }
        int progress = Math.max(0, Math.min(100, info.getProgressPercent()));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getDownloadChannelId(context))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(info.getFileName())
                .setContentText(info.getStatusText(context, true, false))
                .setProgress(100, progress, false)
                .setContentIntent(contentIntent(context, getNotificationId(info)))
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);
        // A download starting (101), downloading (103) or active otherwise can be paused or stopped
        // (a queued one started at once); any other can be resumed, or its notification dismissed.
        if (info.getStatus() == 116 || info.isQueued()) {
            builder.addAction(downloadAction(context, info, "idm.internet.download.manager:action_resume_force_notification",
                    android.R.drawable.ic_media_play, R.string.start_now));
        }
        if (info.isActive() || info.getStatus() == 101 || info.getStatus() == 103) {
            builder.addAction(downloadAction(context, info, "idm.internet.download.manager:action_pause_notification",
                    android.R.drawable.ic_media_pause, R.string.pause));
            builder.addAction(downloadAction(context, info, "idm.internet.download.manager:action_stop_notification",
                    android.R.drawable.ic_menu_close_clear_cancel, R.string.stop));
        } else {
            addResumeActions(context, info, builder);
        }
        post(context, getNotificationId(info), builder);
    }

    /**
     * The download finished: a notification that opens the app and goes away when touched.
     */
    public static void showFinishNotification(Context context, DownloadInfo info) {
        showResult(context, info, context.getString(R.string.completed), android.R.drawable.stat_sys_download_done, false);
    }

    /**
     * The download failed.
     */
    public static void showErrorNotification(Context context, DownloadInfo info) {
        showResult(context, info, context.getString(R.string.download_failed), android.R.drawable.stat_notify_error, true);
    }

    private static void showResult(Context context, DownloadInfo info, CharSequence text, int icon, boolean failed) {
        if (context == null || info == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getCompletedChannelId(context))
                .setSmallIcon(icon)
                .setContentTitle(info.getFileName())
                .setContentText(text)
                .setContentIntent(contentIntent(context, getNotificationId(info)))
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS);
        if (failed) {
            addResumeActions(context, info, builder);
        }
        post(context, getNotificationId(info), builder);
    }

    private static void addResumeActions(Context context, DownloadInfo info, NotificationCompat.Builder builder) {
        builder.addAction(downloadAction(context, info, "idm.internet.download.manager:action_resume_notification",
                android.R.drawable.ic_media_play, R.string.resume));
        builder.addAction(downloadAction(context, info, "idm.internet.download.manager:action_cancel_notification",
                android.R.drawable.ic_menu_close_clear_cancel, R.string.cancel));
    }

    /** An action of a download's notification: DownloadService finds the download by its key. */
    private static NotificationCompat.Action downloadAction(Context context, DownloadInfo info, String action, int icon, int title) {
        return serviceAction(context, getNotificationId(info),
                new Intent(action).putExtra(DownloadService.EXTRA_DOWNLOAD_INFO_UUID, info.getKey()), icon, title);
    }

    /** A notification action that DownloadService handles; the notification's id goes along as "id". */
    private static NotificationCompat.Action serviceAction(Context context, int id, Intent intent, int icon, int title) {
        intent.setClass(context, DownloadService.class).putExtra("id", id);
        return new NotificationCompat.Action(icon, context.getString(title), PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void cancelNotification(Context context, DownloadInfo info) {
        if (context == null || info == null) {
            return;
        }
        try {
            NotificationManagerCompat.from(context).cancel(getNotificationId(info));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes all of the app's notifications.
     */
    public static void cancelAll(Context context) {
        if (context == null) {
            return;
        }
        try {
            NotificationManagerCompat.from(context).cancelAll();
        } catch (Throwable ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Events, storage, WebView

    /**
     * Posts an event on the app's bus, on the main thread (the bus checks the thread).
     */
    public static void postEvent(Context context, Object event) {
        if (context == null || event == null) {
            return;
        }
        final Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable post = () -> {
            try {
                acr.browser.lightning.app.BrowserApp.getBus(appCtx).post(event);
            } catch (Throwable ignored) {
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            post.run();
        } else {
            new Handler(Looper.getMainLooper()).post(post);
        }
    }

    /**
     * The app's one database of ad-block filters (manual and bad filters); opened on first use.
     */
    public static FilterDatabase getFilterDatabase(Context context) {
        FilterDatabase database = filterDatabase;
        if (database == null) {
            synchronized (DownloadUtils.class) {
                if (filterDatabase == null) {
                    filterDatabase = new FilterDatabase(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
                database = filterDatabase;
            }
        }
        return database;
    }

    /**
     * Shows the system's storage screen (used and free space).
     */
    public static void showStorageInfo(Context context) {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS)
                        .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Files can be written: before Android 10 the storage permission must be granted; from
     * Android 10 on the app writes to its own and picked folders without it.
     */
    public static boolean hasStoragePermission(Context context) {
        if (!isLegacyStorage) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The kinds of data picked for a backup, as handed back by the picker (a collection of numbers,
     * an int array or the dialog's Integer array); empty when none.
     */
    public static List<Integer> getExportKinds(Serializable selection) {
        List<Integer> kinds = new ArrayList<>();
        if (selection instanceof int[]) {
            for (int kind : (int[]) selection) {
                kinds.add(kind);
            }
        } else if (selection instanceof Collection) {
            for (Object kind : (Collection<?>) selection) {
                if (kind instanceof Number) {
                    kinds.add(((Number) kind).intValue());
                } else if (kind != null) {
                    try {
                        kinds.add(Integer.parseInt(kind.toString()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } else if (selection instanceof Object[]) {
            return getExportKinds(new ArrayList<>(java.util.Arrays.asList((Object[]) selection)));
        } else if (selection instanceof Map) {
            for (Object kind : ((Map<?, ?>) selection).keySet()) {
                if (kind instanceof Number) {
                    kinds.add(((Number) kind).intValue());
                }
            }
        }
        return kinds;
    }

    /**
     * Prepares a WebView that previews a page or a media file: scripts as asked, page storage,
     * media that plays without a touch, the page fitted to the view, zoom without the buttons.
     * Returns true when the view is ready (false for a null view or when the settings failed).
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static boolean setupWebView(WebView view, boolean javaScript, String url, boolean zoom) {
        if (view == null) {
            return false;
        }
        try {
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(javaScript);
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(zoom);
            settings.setBuiltInZoomControls(zoom);
            settings.setDisplayZoomControls(false);
            if (url != null && url.startsWith("https:")) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Ads and offers: no ad is ever shown.

    public static boolean shouldShowAds(Context context, DownloadQuota.AdPlacement placement) {
        return false;
    }

    /**
     * The state of the full-screen ads (none is ever shown here).
     */
    public static AdDisplayManager getAdManager() {
        return AdDisplayManager.getInstance();
    }

    /**
     * Shows no ad; the callback, when given, runs at once as if the ad had closed.
     */
    public static boolean showAdForPlacement(Activity current, DownloadQuota.AdPlacement placement, Runnable onFinish) {
        if (onFinish != null) {
            onFinish.run();
        }
        return false;
    }

    public static List<PromoOffer> getOffers() {
        return new ArrayList<>();
    }

    public static PromoOffer getFallbackOffer() {
        return null;
    }

    /**
     * Opens the offer's web address, when it has one.
     */
    public static void onBannerClick(Context context, PromoOffer offer) {
        if (offer == null) {
            return;
        }
        if (TextUtils.isEmpty(offer.getDeepLink()) || !openUrl(context, offer.getDeepLink())) {
            openUrl(context, offer.getUrlWithTracking());
        }
    }

    /**
     * Whether one of the child views of the group is shown (an ad container with content).
     */
    public static boolean hasVisibleChild(ViewGroup group, boolean recursive) {
        if (group == null) {
            return false;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (!recursive || !(child instanceof ViewGroup) || hasVisibleChild((ViewGroup) child, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Broadcast state

    /**
     * Reads the download states broadcast by the service (bundle "result" with the int arrays
     * "ids", "states" and "retries"): download id (Integer) to (state, retries). Null when the
     * intent holds none. The map is handed out without type arguments because the receivers
     * declare it in different ways.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static HashMap readStateMap(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getBundleExtra("result");
        if (bundle == null) {
            return null;
        }
        int[] ids = bundle.getIntArray("ids");
        int[] states = bundle.getIntArray("states");
        int[] retries = bundle.getIntArray("retries");
        if (ids == null || states == null) {
            return null;
        }
        HashMap<Integer, IntegerPair> map = new HashMap<>(ids.length);
        for (int i = 0; i < ids.length && i < states.length; i++) {
            map.put(ids[i], new IntegerPair(states[i], retries != null && i < retries.length ? retries[i] : 0));
        }
        return map;
    }

    /**
     * Shows the time a running download still needs.
     */
    public static void updateProgress(DownloadInfo info, TextView view) {
        if (info == null || view == null) {
            return;
        }
        view.setText(info.getEtaText(view.getContext()));
    }

    // ---------------------------------------------------------------------------------------------
    // Menus

    /**
     * Tints the icon of a menu item; with mutate the drawable is copied first, so other users of
     * the same drawable keep their color.
     */
    public static void tintMenuItem(MenuItem item, Integer color, boolean mutate) {
        if (item == null || color == null) {
            return;
        }
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        Drawable wrapped = DrawableCompat.wrap(mutate ? icon.mutate() : icon);
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        item.setIcon(wrapped);
    }

    public static void tintMenuItem(MenuItem item, Integer color) {
        tintMenuItem(item, color, true);
    }

    /**
     * Tints every icon of the menu with the text color of the current theme's menus.
     */
    public static void tintMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        Context context = appContext;
        Integer color = null;
        if (context != null) {
            int flags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            color = flags == Configuration.UI_MODE_NIGHT_YES ? 0xFFFFFFFF : 0x8A000000;
        }
        for (int i = 0; i < menu.size(); i++) {
            tintMenuItem(menu.getItem(i), color == null ? 0x8A000000 : color, true);
        }
    }

    /**
     * Shows a count on a menu item's title ("Add (3)"); zero or less shows the bare title.
     */
    public static void setBadge(MenuItem item, int count) {
        if (item == null) {
            return;
        }
        CharSequence title = item.getTitle();
        String base = title == null ? "" : title.toString().replaceAll("\\s\\(\\d+\\)$", "");
        item.setTitle(count > 0 ? base + " (" + count + ")" : base);
    }

    // ---------------------------------------------------------------------------------------------
    // Dates

    /**
     * Date and time in the user's format, e.g. for list entries.
     */
    public static String formatDate(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(calendar.getTime()) + " "
                + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    public static String formatDate(Context context, java.util.Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return formatDate(context, calendar);
    }

    public static String formatDate(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatDate(context, calendar);
    }

    /**
     * Time stamp for log files: "yyyy-MM-dd HH:mm:ss" in the given locale.
     */
    public static CharSequence formatDateWithLocale(Locale locale, Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale == null ? Locale.getDefault() : locale)
                .format(calendar.getTime());
    }

    /**
     * The time of day in the user's 12/24 hour format.
     */
    public static String formatTimeOnly(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /**
     * The time of day for an entry of today; the date and time for older entries.
     */
    public static String formatTime(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return isSameDay(calendar, Calendar.getInstance()) ? formatTimeOnly(context, calendar) : formatDate(context, calendar);
    }

    /**
     * The day of a date: "Today", "Yesterday" (relative to today, or to now when today is null),
     * else the weekday and the date.
     */
    public static String formatDay(Context context, Calendar day, Calendar today) {
        if (day == null) {
            return "";
        }
        Calendar reference = today == null ? Calendar.getInstance() : today;
        if (isSameDay(day, reference)) {
            return android.text.format.DateUtils.getRelativeTimeSpanString(day.getTimeInMillis(),
                    day.getTimeInMillis(), android.text.format.DateUtils.DAY_IN_MILLIS).toString();
        }
        Calendar yesterday = (Calendar) reference.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, yesterday)) {
            return android.text.format.DateUtils.getRelativeTimeSpanString(day.getTimeInMillis(),
                    reference.getTimeInMillis(), android.text.format.DateUtils.DAY_IN_MILLIS).toString();
        }
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime()) + ", "
                + DateFormat.getMediumDateFormat(context).format(day.getTime());
    }

    /**
     * Header of a history group: the day of the first entry, or "first - second" when the group
     * spans more than one day.
     */
    public static String getHeader(Context context, Calendar first, Calendar second) {
        if (second == null || isSameDay(first, second)) {
            return formatDay(context, first, null);
        }
        return formatDay(context, first, null) + " - " + formatDay(context, second, null);
    }

    private static boolean isSameDay(Calendar one, Calendar two) {
        return one != null && two != null && one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    // ---------------------------------------------------------------------------------------------
    // Keyboard, scripts, text

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Runs a script in the page; empty scripts and a null view are ignored.
     */
    public static void evaluateJs(WebView view, String script) {
        evaluateJs(view, script, null);
    }

    public static void evaluateJs(WebView view, String script, ValueCallback<String> callback) {
        if (view == null || TextUtils.isEmpty(script)) {
            return;
        }
        try {
            view.evaluateJavascript(script, callback);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A random string of letters and digits, e.g. a tag name pages cannot guess.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * Feature switches of the WebView the browser asks for ("FORCE_DARK", "SAFE_BROWSING_ENABLE"):
     * true when the system WebView offers the feature.
     */
    public static boolean isFeatureEnabled(String feature) {
        if ("FORCE_DARK".equals(feature)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
        if ("SAFE_BROWSING_ENABLE".equals(feature)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Screens started from anywhere: the browser, the add-download screen, folders and files

    /** The browser's own entry: it forwards to the normal or the incognito browser. */
    public static final String BROWSER_LAUNCHER_CLASS = "acr.browser.lightning.activity.BrowserLauncherInternal";

    /**
     * The browser screen to start with the caller's intent (a page to open, a search, lists of
     * pages or downloads): BrowserLauncherInternal, which hands the intent to the normal or the
     * incognito browser as BrowserLauncher chooses, whether or not the caller comes from a menu
     * (fromMenu). Named, not referred to, as the browser is not always in the build; where it is
     * missing, starting it fails as an activity that is not found.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getActivityClass(Context context, boolean fromMenu) {
        try {
            return (Class<? extends Activity>) Class.forName(BROWSER_LAUNCHER_CLASS);
        } catch (ClassNotFoundException e) {
            throw new android.content.ActivityNotFoundException(BROWSER_LAUNCHER_CLASS);
        }
    }

    /**
     * Opens the add-download screen (Downloader) for the link, with what the page knew of it:
     * referer, user agent, proxy use, the page title (the file is named after it when the screen's
     * box says so), and whether the link is a secure URI.
     */
    public static void downloadFile(Activity current, String url, String referer, String userAgent, boolean useProxy,
                                    String title, boolean secureUri) {
        if (current == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent().setClassName(current, DOWNLOADER_ACTIVITY_CLASS).setData(Uri.parse(url.trim()))
                .putExtra("title", title)
                .putExtra("referer", referer)
                .putExtra("user_agent", userAgent)
                .putExtra("use_proxy", useProxy)
                .putExtra("secure_uri", secureUri)
                .putExtra("extra_called_from_within_app", true);
        launchIntent(current, intent);
    }

    /**
     * As downloadFile, with the title before the user agent.
     */
    public static void startDownload(Activity current, String url, String title, String userAgent, boolean useProxy,
                                     String referer, boolean secureUri) {
        downloadFile(current, url, referer, userAgent, useProxy, title, secureUri);
    }

    /**
     * Asks the system's folder picker for access to a folder, starting at the given one (or where
     * the picker likes when null). The picked tree comes back to the activity under requestCode.
     */
    public static void requestFolderAccess(Activity current, SmartFile start, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (start != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri initial = start.getContentUri();
            if (initial != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
            }
        }
        current.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick the folder to export to (FolderPicker type 140); the chosen path, or
     * null when the picker gave none, goes to the callback. The activity must be an
     * ActivityResultHost.
     */
    public static void pickExportPath(Activity current, ValueCallback<String> callback) {
        pickPath(current, FOLDER_PICKER_EXPORT, callback);
    }

    /**
     * Lets the user pick the file to import (FolderPicker type 114); as pickExportPath.
     */
    public static void pickImportPath(Activity current, ValueCallback<String> callback) {
        pickPath(current, FOLDER_PICKER_IMPORT, callback);
    }

    /** FolderPicker's "type" for choosing an export folder; also the request code. */
    public static final int FOLDER_PICKER_EXPORT = 140;
    /** FolderPicker's "type" for choosing a file to import; also the request code. */
    public static final int FOLDER_PICKER_IMPORT = 114;

    private static void pickPath(Activity current, int type, ValueCallback<String> callback) {
        ((ActivityResultHost) current).setActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != type) {
                return false;
            }
            ((ActivityResultHost) current).setActivityResultListener(null);
            if (resultCode == Activity.RESULT_OK) {
                callback.onReceiveValue(data != null ? data.getStringExtra("result") : null);
            }
            return true;
        });
        current.startActivityForResult(new Intent().setClassName(current, FOLDER_PICKER_CLASS).putExtra("type", type), type);
    }

    /**
     * Opens the file in the app the system offers for its type; the result comes back under
     * requestCode.
     */
    public static void openFile(Activity current, SmartFile file, int requestCode) {
        try {
            Uri uri = file.getContentUri();
            String mimeType = file.isDirectory() ? "resource/folder" : current.getContentResolver().getType(uri);
            if (mimeType == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase(Locale.ROOT));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType == null ? "*/*" : mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            current.startActivityForResult(Intent.createChooser(intent, file.getName()), requestCode);
        } catch (Throwable e) {
            Toast.makeText(current, e.getMessage() != null ? e.getMessage() : file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Download folder, sort orders and tabs

    /**
     * Makes the folder the download folder (restored settings, a picked folder) and tells a
     * running service and the tiles.
     */
    public static void setDownloadPath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        AppSettings.get(context).putString("download_folder_new", path);
        applySettings(context);
        refreshWidgets(context);
    }

    /**
     * The download folder as the settings list shows it.
     */
    public static String getLocation(Context context) {
        return AppSettings.get(context).getDownloadPath();
    }

    /**
     * The sort order of the download list (the id of the sort menu item chosen in MainActivity);
     * the download service starts queued downloads in this order. defValue when none was chosen.
     */
    public static int getSortOrder(Context context, int defValue) {
        return AppSettings.get(context).getInt("sort_id", defValue);
    }

    public static void saveSortOrder(Context context, int sortId) {
        AppSettings.get(context).putInt("sort_id", sortId);
    }

    /**
     * The sort order of the torrent details' file list (TorrentDetails' sort menu), kept apart
     * from the download list's.
     */
    public static int loadSortId(Context context, int defValue) {
        return AppSettings.get(context).getInt("torrent_sort_id", defValue);
    }

    public static void saveSortId(Context context, int sortId) {
        AppSettings.get(context).putInt("torrent_sort_id", sortId);
    }

    /**
     * The tabs of the download list in the user's order, with whether each is shown: as stored
     * ("idm_pref_select_tabs"), else the ten tabs in their first order, all shown.
     */
    public static List<SortItem> getSortList(Context context) {
        List<SortItem> items = null;
        try {
            String json = AppSettings.get(context).getString("idm_pref_select_tabs", null);
            if (!TextUtils.isEmpty(json)) {
                items = JsonHelper.getGson().fromJson(json, new TypeToken<List<SortItem>>() {
                }.getType());
            }
        } catch (Throwable ignored) {
        }
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>(10);
            for (int i = 0; i < 10; i++) {
                items.add(new SortItem(String.valueOf(i + 1), i, true, null));
            }
        }
        Collections.sort(items, (first, second) -> Integer.compare(first.getPosition(), second.getPosition()));
        return items;
    }

    /**
     * The names of the tabs, in their order.
     */
    public static List<String> getTabs(Context context) {
        List<String> names = new ArrayList<>();
        for (SortItem item : getSortList(context)) {
            names.add(String.valueOf(item.getName(context)));
        }
        return names;
    }

    // ---------------------------------------------------------------------------------------------
    // Theme

    /**
     * Before a screen builds its window: AppCompat's day/night mode follows the app's theme
     * setting, so themed resources resolve as the screen's theme does.
     */
    public static void initialize() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int mode = isNightMode(context) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    public static boolean isNightMode(Context context) {
        return AppSettings.get(context).isDarkTheme();
    }

    /**
     * The theme changed: the day/night mode follows it, the screen shown is built again with it,
     * and the tiles show it.
     */
    public static void restartTheme(Context context) {
        initialize();
        Activity current = activity;
        if (current != null && !current.isFinishing()) {
            current.runOnUiThread(current::recreate);
        }
        refreshWidgets(context);
    }

    /**
     * Downloads waiting in the queue start again, in the download list's sort order.
     */
    public static void resumeDownloads(Context context) {
        startService(context, new Intent().setComponent(new ComponentName(context, DOWNLOAD_SERVICE_CLASS))
                .setAction(ACTION_START_ALL).putExtra("sort", getSortOrder(context, -1)));
    }

    public static final String ACTION_START_ALL = "idm.internet.download.manager:action_start_all";

    // ---------------------------------------------------------------------------------------------
    // Settings pushed from the server

    /**
     * Keeps the block lists the server sent (included, excluded, domain and rule lists); a null
     * list leaves the stored one.
     */
    public static void saveBlockRules(String included, String excluded, String domains, String rules) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppSettings settings = AppSettings.get(context);
        String[] keys = {"b_i_list", "b_e_list", "b_d_list", "b_r_list"};
        String[] values = {included, excluded, domains, rules};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                settings.putString(keys[i], values[i]);
            }
        }
    }

    /**
     * Stores the given settings (key to value as text), as the download service applies them.
     */
    public static void saveSettings(Context context, Map<String, String> items) {
        if (context != null && items != null) {
            AppSettings.get(context).applySettings(context, items);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Texts

    /**
     * The web address as a link to show in a message; null when there is none.
     */
    public static CharSequence formatLink(Context context, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return null;
        }
        String encoded = TextUtils.htmlEncode(url.trim());
        return Html.fromHtml("<a href=\"" + encoded + "\">" + encoded + "</a>");
    }

    /**
     * "done / total" of a download, the number of its parts when more than one, and the length
     * of its media when known (seconds), e.g. "12 MB / 40 MB · 8 parts · 1:05".
     */
    public static void showPartsInfo(TextView view, long totalSize, long downloaded, int parts, double duration) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        StringBuilder text = new StringBuilder(Formatter.formatFileSize(context, Math.max(0, downloaded)));
        if (totalSize > 0) {
            text.append(" / ").append(Formatter.formatFileSize(context, totalSize));
        }
        if (parts > 1) {
            text.append(" · ").append(parts).append(" parts");
        }
        if (duration > 0) {
            text.append(" · ").append(DateUtils.formatElapsedTime((long) duration));
        }
        view.setText(text);
    }

    /**
     * What is known of a media stream, e.g. "720p · 1280x720 · 1.2 Mbps"; null when nothing is.
     * bitrate is in bits per second, 0 when unknown.
     */
    public static String getMediaInfo(Context context, long bitrate, String quality, String resolution) {
        List<String> parts = new ArrayList<>(3);
        if (!TextUtils.isEmpty(quality)) {
            parts.add(quality);
        }
        if (!TextUtils.isEmpty(resolution) && !resolution.equals(quality)) {
            parts.add(resolution);
        }
        if (bitrate >= 1000000) {
            parts.add(String.format(Locale.US, "%.1f Mbps", bitrate / 1000000d));
        } else if (bitrate > 0) {
            parts.add(String.format(Locale.US, "%d kbps", Math.max(1, bitrate / 1000)));
        }
        return parts.isEmpty() ? null : TextUtils.join(" · ", parts);
    }

    // ---------------------------------------------------------------------------------------------
    // Bookmarks and icons

    public static List<BookMarkItem> loadBookmarks(Context context) {
        return new BookmarkManager(context).getAllBookmarks();
    }

    /**
     * The bookmarks by address.
     */
    public static BookmarksMap getBookmarksMap(Context context) {
        BookmarksMap map = new BookmarksMap();
        for (BookMarkItem item : loadBookmarks(context)) {
            if (item.getUrl() != null) {
                map.put(item.getUrl(), item);
            }
        }
        return map;
    }

    /**
     * The site icon of the page's host (its /favicon.ico); null when it cannot be had.
     */
    public static Bitmap getFavicon(String url) {
        HttpURLConnection connection = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || uri.getHost() == null || !uri.getScheme().startsWith("http")) {
                return null;
            }
            connection = (HttpURLConnection) new URL(uri.getScheme() + "://" + uri.getHost() + "/favicon.ico").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches the page's site icon into the cache as b_&lt;hash of the address&gt;.png, where the
     * bookmarks look for it; folder is where the download settings keep files and serves when
     * there is no cache. Stops before fetching when cancel is set. Returns whether it was saved.
     */
    public static boolean downloadThumbnail(Context context, String url, String folder, AtomicBoolean cancel) {
        if (context == null || TextUtils.isEmpty(url) || (cancel != null && cancel.get())) {
            return false;
        }
        Bitmap bitmap = getFavicon(url);
        if (bitmap == null) {
            return false;
        }
        File dir = context.getCacheDir() != null ? context.getCacheDir() : new File(folder);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b_" + url.hashCode() + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Fetches the site icon of the page for an item named name, scaled to width x height, and
     * stages it as icons/.tmp/&lt;name&gt;.png in the app's files; saving the item moves it to
     * icons/&lt;name&gt;.png, the item's icon path. Null when there is no icon.
     */
    public static IconItem fetchIcon(Context context, String url, int width, int height, String name) {
        Bitmap icon = getFavicon(url);
        if (icon == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (width > 0 && height > 0) {
            icon = Bitmap.createScaledBitmap(icon, width, height, true);
        }
        File dir = new File(context.getFilesDir(), "icons/.tmp");
        File file = new File(dir, name + ".png");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!icon.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
        IconItem item = new IconItem(name, name, 0, 0, new File(context.getFilesDir(), "icons/" + name + ".png").getAbsolutePath());
        item.setBitmap(icon);
        return item;
    }

    /**
     * The icon and label the user gave to a quick settings tile (stored per tile key and slot),
     * else the app's icon without a label; iconPath, when given, is a picture to use instead.
     * actionId is the tile's action; the icon is the same for each.
     */
    public static IconItem createIconItem(Context context, String infoKey, int slot, int actionId, String iconPath) {
        String key = infoKey + "_" + slot;
        IconItem item = null;
        try {
            String json = AppSettings.get(context).getString("icon_item_" + key, null);
            if (!TextUtils.isEmpty(json)) {
                item = JsonHelper.getGson().fromJson(json, IconItem.class);
            }
        } catch (Throwable ignored) {
        }
        if (item == null) {
            int icon = context.getApplicationInfo().icon;
            item = new IconItem(null, key, icon, icon, null);
        }
        if (iconPath != null) {
            item.setIconPath(iconPath);
        }
        return item;
    }

    /**
     * The application context from the screens tracked, else the one AppUtils holds.
     */
    private static Context getContext() {
        Context context = appContext;
        return context != null ? context : app.core.AppUtils.getAppContext();
    }

    // ---------------------------------------------------------------------------------------------
    // Service notifications and state, installed apps

    /**
     * The summary notification while downloads run; once stopped it is no longer ongoing.
     */
    public static void showProgressNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Map<?, ?> tasks, boolean stopped) {
        showSummary(context, message, title, text, ongoing && !stopped, failed, tasks == null ? null : tasks.keySet(), 0);
    }

    /**
     * The progress summary with the number of stopped downloads shown as its count.
     */
    public static void showProgressNotification(Context context, CharSequence message, CharSequence title,
                                                CharSequence text, boolean ongoing, boolean failed,
                                                Map<?, ?> tasks, int stopped) {
        showSummary(context, message, title, text, ongoing, failed, tasks == null ? null : tasks.keySet(), stopped);
    }

    /**
     * In silent mode a finished download is told by a short vibration only.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static void showSilentSummary(Context context) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(300);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A screen could not reach the download service: that is fatal when the service does not
     * run, as nothing on the screen would work.
     */
    public static boolean isFatalError(Context context) {
        return !isDownloadServiceRunning(context);
    }

    /**
     * The activities that handle any of the intents, each once, by name.
     */
    public static List<App> queryApps(Context context, Intent... intents) {
        PackageManager pm = context.getPackageManager();
        Map<String, App> apps = new HashMap<>();
        if (intents != null) {
            for (Intent intent : intents) {
                if (intent == null) {
                    continue;
                }
                for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                    if (info.activityInfo == null) {
                        continue;
                    }
                    String key = info.activityInfo.packageName + "/" + info.activityInfo.name;
                    if (!apps.containsKey(key)) {
                        CharSequence label = info.loadLabel(pm);
                        apps.put(key, new App(label == null ? null : label.toString(), info.activityInfo.packageName,
                                info.activityInfo.name, info.loadIcon(pm)));
                    }
                }
            }
        }
        List<App> list = new ArrayList<>(apps.values());
        Collections.sort(list, (first, second) -> String.valueOf(first.getAppName())
                .compareToIgnoreCase(String.valueOf(second.getAppName())));
        return list;
    }

    /**
     * The apps the launcher shows.
     */
    public static List<App> loadInstalledApps(Context context) {
        return queryApps(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    // ---------------------------------------------------------------------------------------------
    // The browser in the background

    /** The notification telling that the browser stays open in the background. */
    public static final int NOTIFICATION_ID_BROWSER = 2;

    /**
     * How the browser is started from the launcher ("idm_pref_launch_mode"): 0 normal; 2 and 3
     * restore the last session.
     */
    public static int getLaunchType() {
        Context context = getContext();
        return context == null ? 0 : AppSettings.get(context).getLauncherMode();
    }

    /**
     * While the app is in the background with a browser window open, a notification leads back
     * to it (to the incognito window when one is open); otherwise the notification goes away.
     */
    public static void updateBrowserNotification(boolean inBackground, boolean incognito) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!inBackground) {
            try {
                NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_BROWSER);
            } catch (Throwable ignored) {
            }
            return;
        }
        Intent intent;
        try {
            intent = new Intent(context, getActivityClass(context, false))
                    .putExtra("extra_data", incognito ? "IncognitoActivity" : "MainActivity")
                    .putExtra("extra_called_from_within_app", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } catch (android.content.ActivityNotFoundException notInBuild) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getForegroundChannelId(context))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name_browser))
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID_BROWSER, intent, flags))
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        post(context, NOTIFICATION_ID_BROWSER, builder);
    }

    /**
     * Restores the browser session when the app starts in a launch mode that asks for it: the
     * browser window (the incognito one when incognito) opens again on the page visited last, as
     * the history keeps it. Nothing opens when the history is empty or the first screen is a
     * browser window itself; a failure is logged under tag.
     */
    public static void restoreSession(String tag, Activity activity, acr.browser.lightning.database.HistoryDatabase historyDatabase,
                                      boolean incognito) {
        if (activity == null || historyDatabase == null || shouldWarmUpWebView(activity)) {
            return;
        }
        try {
            List<acr.browser.lightning.database.HistoryRecord> last = historyDatabase.getAllHistoryRecords(activity, null,
                    0, 0, 0, 1, () -> false);
            if (last == null || last.isEmpty() || TextUtils.isEmpty(last.get(0).getUrl())) {
                return;
            }
            activity.startActivity(new Intent(activity, getActivityClass(activity, false))
                    .setData(Uri.parse(last.get(0).getUrl()))
                    .putExtra("extra_data", incognito ? "IncognitoActivity" : "MainActivity")
                    .putExtra("extra_called_from_within_app", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            android.util.Log.e(tag, "restoreSession", e);
        }
    }

    /**
     * Whether the activity keeps its own web views running (the browser windows); for the other
     * screens the web view timers of the process are resumed when they show.
     */
    public static boolean shouldWarmUpWebView(Activity current) {
        for (Class<?> type = current.getClass(); type != null; type = type.getSuperclass()) {
            if ("acr.browser.lightning.activity.BrowserActivity".equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- written from MainActivity's calls

    /**
     * The browser shortcuts kept outside the database for a backup. The shortcut strip lives in the
     * database only (DownloadManager2.getBrowserShortcutMenuStrip), so there is nothing to add.
     */
    public static List getDownloadsSnapshot() {
        return new ArrayList();
    }

    /** Where a restored backup puts saved pages and icons: the app's files folder first. */
    public static List getBackupFolders(Context context) {
        List folders = new ArrayList();
        folders.add(context.getFilesDir().getAbsolutePath());
        if (context.getExternalFilesDir(null) != null) {
            folders.add(context.getExternalFilesDir(null).getAbsolutePath());
        }
        return folders;
    }

    /** Deletes what a restore left in the cache folder. */
    public static void clearTemp() {
        if (appContext == null) return;
        java.io.File[] files = appContext.getCacheDir().listFiles();
        if (files == null) return;
        for (java.io.File file : files) {
            new SmartFile(file.getAbsolutePath()).deleteTree();
        }
    }

    /** The restored list is read again by the screens and the service. */
    public static void reloadDownloads(Context context) {
        context.sendBroadcast(new Intent(DownloadService.ACTION_DOWNLOAD_ROW_INSERTED).setPackage(context.getPackageName()));
    }

    /** The name of the app a licence owner stands for: the installed app's label, else the name given. */
    public static String getOwnerLabel(Context context, String owner) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(owner, 0)));
        } catch (Throwable e) {
            return owner;
        }
    }

    public static CharSequence buildMessage(Context context, int resId) {
        return context.getString(resId);
    }

    /** Remembers the tab shown last, so the list opens on it again. */
    public static void updateTabView(Context context, int tabId) {
        AppSettings.get(context).putInt("idm_pref_last_tab", tabId);
    }

    /** The add dialog's background follows the theme's dialog color when the app has a custom one. */
    public static void styleDialog(Activity current, View view) {
        Integer color = AppSettings.get(current).getBackgroundColor();
        if (color != null) {
            view.setBackgroundColor(color);
        }
    }

    /** The downloads in the database, as the list loads them. */
    public static List loadFolders(Activity current, AppSettings settings) {
        return new ArrayList(app.core.DownloadManager.getInstance().getDownloads(false));
    }

    /** A changed download is written back to the database. */
    public static void refreshDownloadRecord(Context context, DownloadInfo info) {
        app.core.DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
    }

    /** The list row icon of a download's category. */
    public static int getFileIcon(int category, boolean dark, boolean selected, boolean large) {
        return dark ? R.drawable.ic_file_download_white : R.drawable.ic_file_download;
    }

    /** The add dialog's name hint follows the link typed into the URL field. */
    public static void updateFileNameView(Activity current, TextView view, CharSequence url) {
        if (view == null) return;
        String name = url == null ? "" : app.core.AppUtils.getFileNameFromUrl(url.toString());
        view.setText(name == null ? "" : name);
    }

    // ---------------------------------------------------------------- written from AccessibilitySettingsFragment's calls

    /** The setting that holds the address bar's shortcuts, as a JSON list. */
    private static final String ADDRESS_BAR_SHORTCUTS = "address_bar_shortcut_list";

    /**
     * The shortcuts saved for the address bar, in their saved order: type, key, label and order of
     * each (the icons are kept as files); an empty list when none are saved.
     */
    public static List<app.core.TooltipIconKey> getAllShortcuts() {
        List<app.core.TooltipIconKey> list = new ArrayList<>();
        Context context = app.core.AppUtils.getAppContext();
        if (context == null) {
            return list;
        }
        try {
            org.json.JSONArray items = new org.json.JSONArray(
                    app.core.AppUtils.getSettings(context).getString(ADDRESS_BAR_SHORTCUTS, "[]"));
            for (int i = 0; i < items.length(); i++) {
                org.json.JSONObject item = items.getJSONObject(i);
                app.core.TooltipIconKey shortcut = new app.core.TooltipIconKey();
                shortcut.id(item.getInt("id"));
                shortcut.key(item.optString("key", null));
                shortcut.subtitle(item.optString("label", null));
                shortcut.setOrderId(item.optInt("order", i));
                list.add(shortcut);
            }
        } catch (org.json.JSONException e) {
            android.util.Log.e("DownloadUtils", "getAllShortcuts", e);
        }
        return list;
    }

    /** Saves the address bar's shortcuts in the given order, replacing the saved ones. */
    public static void saveAddressBarShortcuts(List<app.core.TooltipIconKey> shortcuts) {
        org.json.JSONArray items = new org.json.JSONArray();
        try {
            for (int i = 0; i < shortcuts.size(); i++) {
                app.core.TooltipIconKey shortcut = shortcuts.get(i);
                org.json.JSONObject item = new org.json.JSONObject();
                item.put("id", shortcut.getId());
                item.put("key", shortcut.getKey());
                item.put("label", shortcut.getSubtitle());
                item.put("order", i);
                items.put(item);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        app.core.AppUtils.getSettings(app.core.AppUtils.getAppContext()).setString(ADDRESS_BAR_SHORTCUTS, items.toString());
    }

    /** The app asks for its setup (the language) on the first start, before anything else. */
    public static boolean isSetupNeeded(Context context) {
        return true;
    }

    /** The first-start setup is done once a language has been chosen. */
    public static boolean isSetupComplete(Context context) {
        return !TextUtils.isEmpty(app.core.AppUtils.getSettings(context).getLanguage());
    }
}
