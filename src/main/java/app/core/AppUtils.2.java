package app.core;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {

    /**
     * Names that isAlphanumeric rejects outright.
     */
    public static final Set tlds = new HashSet(Arrays.asList("com", "net", "co", "org", "xyz", "io", "info"));

    public static Map urlMap;
    public static String cachedToken = null;
    public static String cachedFolder = null;
    public static final Cache cache = new Cache();
    public static final Set trustedHosts = new HashSet();
    public static final Gson gson = new Gson();
    public static final Object cacheLock = new Object();
    public static final Object syncLock = new Object();
    public static final String[] magnetPrefixes = {
            "magnet/?",
            "https://magnet/?",
            "http://magnet/?",
            "https://magnet:?",
            "http://magnet:?"
    };
    public static Long accountId = null;
    /**
     * Matches the whole string and captures three parts, ignoring case.
     */
    public static final Pattern folderPattern = Pattern.compile(
            "^folder/(.*)#(.*)/folder/(.*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Empty strings mean unknown. An empty packageName disables pinning in openUrlWithBrowser.
     */
    public static class BrowserInfo {
        public String packageName = "";
        public String activityName = "";
    }

    /**
     * Handles two map shapes. A grouped form has "domain" or "url" plus "cookie" or "cookies", and
     * yields one item per cookie string. Otherwise the map is read as one browser-exported cookie
     * and turned into a Set-Cookie style string. A missing domain always yields an empty list.
     */
    public static List parseCookieMap(Map cookieMap) {
        if ((cookieMap.containsKey("domain") || cookieMap.containsKey("url"))
                && (cookieMap.containsKey("cookie") || cookieMap.containsKey("cookies"))) {
            // "domain" wins over "url", and "cookies" wins over "cookie", when both are present.
            Object domain = firstNonNull(cookieMap.get("domain"), cookieMap.get("url"));
            Object value = firstNonNull(cookieMap.get("cookies"), cookieMap.get("cookie"));
            if (domain == null || value == null) {
                return new ArrayList(0);
            }
            if (value instanceof List) {
                List items = (List) value;
                if (items.isEmpty()) {
                    return new ArrayList(0);
                }
                List list = new ArrayList(items.size());
                for (Object item : items) {
                    list.add(SearchItem.create(domain.toString(), item.toString()));
                }
                return list;
            }
            return Collections.singletonList(SearchItem.create(domain.toString(), value.toString()));
        }

        Object domain = cookieMap.get("domain");
        if (domain == null) {
            return new ArrayList(0);
        }
        Object hostOnly = cookieMap.get("hostOnly");
        Object httpOnly = cookieMap.get("httpOnly");
        Object name = cookieMap.get("name");
        Object path = cookieMap.get("path");
        Object secure = cookieMap.get("secure");
        Object value = cookieMap.get("value");
        Object session = cookieMap.get("session");
        // Export formats name the expiry field differently. These keys are tried in this order.
        Object expires = firstNonNullOf(cookieMap.get("expirationDate"),
                cookieMap.get("expirationTime"),
                cookieMap.get("expires"),
                cookieMap.get("expiry"),
                cookieMap.get("expiration"),
                cookieMap.get("expired"));
        StringBuilder cookieString = new StringBuilder();
        cookieString.append(toStringOrDefault(name, "")).append("=").append(toStringOrDefault(value, ""));
        // Host-only cookies get no Domain attribute, so they stay bound to the exact host. A
        // missing hostOnly counts as false, so Domain is written.
        if (!toBoolean(hostOnly)) {
            cookieString.append("; Domain=").append(domain);
        }
        cookieString.append("; Path=").append(toStringOrDefault(path, "/"));
        if (toBoolean(secure)) {
            cookieString.append("; Secure");
        }
        if (toBoolean(httpOnly)) {
            cookieString.append("; HttpOnly");
        }
        // Session cookies never get Expires. Otherwise the expiry is taken as seconds, possibly
        // fractional. For example, 1700000000.5 becomes 1700000000500 ms. Zero or negative leaves
        // the attribute out.
        if (!toBoolean(session)) {
            long expiryMs = (long) (toDouble(expires, 0.0) * 1000.0);
            if (expiryMs > 0) {
                cookieString.append("; Expires=").append(formatCookieDate(expiryMs));
            }
        }
        if (cookieMap.containsKey("sameSite")) {
            cookieString.append("; SameSite=").append(cookieMap.get("sameSite"));
        }
        return Collections.singletonList(SearchItem.create(domain.toString(), cookieString.toString()));
    }

    /**
     * An empty trustedHosts set allows every host. Otherwise the check passes if any given host,
     * or one of its parent domains, is in the set. For example, "a.b.example.com" tries
     * "b.example.com", then "example.com", and so on. The walk stops at the first suffix
     * isValidHost rejects. Hosts are lowercased first, so set entries must be lowercase to match.
     */
    public static boolean isTrustedHost(String... hosts) {
        if (trustedHosts.size() > 0) {
            for (String host : hosts) {
                host = getHost(host);
                if (!TextUtils.isEmpty(host)) {
                    host = host.toLowerCase();
                    if (trustedHosts.contains(host)) {
                        return true;
                    }
                    int index = host.indexOf('.');
                    while (index != -1) {
                        host = host.substring(index + 1);
                        if (!isValidHost(host)) {
                            break;
                        }
                        if (trustedHosts.contains(host)) {
                            return true;
                        }
                        index = host.indexOf('.');
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. When no app handles
     * the scheme, the web form of the same address is opened instead.
     */
    public static void openInDownloadManager(Context context, String url) {
        try {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    decodeString("acnshd://whdcbjq?bw=") + "idm.internet.download.manager.plus" + url));
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        } catch (Exception ex) {
            openUrlInBrowser(context, decodeString("gddxq://xjck.vzzvjh.iza/qdznh/cxxq/whdcbjq?bw=") + "idm.internet.download.manager.plus" + url, true, false);
        }
    }

    public static boolean isMediaFile(Context context, String url) {
        boolean result = false;
        try {
            ArchiveFile archiveFile = new ArchiveFile(url);
            if (!archiveFile.isValid()) {
                return false;
            }
            String mime = getMimeType(context, archiveFile.getUri(), archiveFile.getName());
            if (mime != null) {
                if (mime.contains("audio/") || mime.contains("video/")) {
                    result = true;
                }
            }
        } catch (Throwable th) {
            // Ignore
        }
        return result;
    }

    /**
     * Accepts three input shapes: a JSON array of cookie objects, a single JSON cookie object, or
     * Netscape-style text lines. Only the JSON path can throw. Any other parse failure falls
     * through to the line parser. Null or empty text makes Gson return null, which lands in the
     * "neither" branch and throws.
     */
    public static List parseCookies(String cookieText) {
        List cookies = new ArrayList();

        try {
            Object json = gson.fromJson(cookieText, Object.class);

            if (json instanceof List) {
                List listItems = (List) json;
                if (listItems.isEmpty()) {
                    throw new UnsupportedOperationException("No cookies found");
                }
                // Only the first element's type is checked before every element is cast to Map.
                if (!(listItems.get(0) instanceof Map)) {
                    throw new UnsupportedOperationException("Invalid JSON format");
                }
                for (Object item : listItems) {
                    // Keys are copied into a case-insensitive map, so "Domain", "domain" and
                    // "DOMAIN" all match the lookups in parseCookieMap.
                    Map treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                    treeMap.putAll((Map) item);
                    for (SearchItem parsedItem : (List<SearchItem>) parseCookieMap(treeMap)) {
                        if (parsedItem != null) {
                            cookies.add(parsedItem);
                        }
                    }
                }
            } else if (json instanceof Map) {
                Map treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                treeMap.putAll((Map) json);
                for (SearchItem parsedItem : (List<SearchItem>) parseCookieMap(treeMap)) {
                    if (parsedItem != null) {
                        cookies.add(parsedItem);
                    }
                }
            } else {
                throw new UnsupportedOperationException("JSON is neither a List nor a Map");
            }
        } catch (UnsupportedOperationException e) {
            throw e;
        } catch (Throwable ex) {
            // Not JSON: parse as Netscape cookie file lines
            String[] lines = cookieText.split("\r?\n");
            for (String line : lines) {
                line = line.trim();
                if (!line.startsWith("#") && !line.isEmpty()) {
                    // Tab-separated fields are used when any tab is present, so values may contain
                    // spaces. Otherwise any whitespace splits fields. Lines with fewer than seven
                    // fields are skipped, as are blank and "#" lines.
                    String[] parts = line.split(line.contains("\t") ? "\t+" : "\\s+");
                    if (parts.length >= 7) {
                        Map rawMap = mapOf(
                                "domain", parts[0].trim(),
                                "hostOnly", !parts[0].trim().startsWith("."),
                                "httpOnly", Boolean.parseBoolean(parts[1].trim()),
                                "path", parts[2].trim(),
                                "secure", Boolean.parseBoolean(parts[3].trim()),
                                "expirationDate", parseLong(parts[4].trim(), 0L),
                                "name", parts[5].trim(),
                                "value", parts[6].trim());
                        for (SearchItem parsedItem : (List<SearchItem>) parseCookieMap(rawMap)) {
                            if (parsedItem != null) {
                                cookies.add(parsedItem);
                            }
                        }
                    }
                }
            }
        }

        return cookies;
    }

    public static void openUrl(Context context, String url, boolean preferInternalBrowser) {
        openUrlInBrowser(context, url, preferInternalBrowser, true);
    }

    public static boolean isDarkColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return (red < 56 && green < 56 && blue < 56) || (red > 199 && green > 199 && blue > 199);
    }

    /**
     * The in-app browser is tried only when preferIdmBrowser is set and isSupportPage accepts the
     * url. Any failure there falls back to an external browser.
     */
    public static void openUrlInBrowser(Context context, String url, boolean preferInternalBrowser, boolean preferIdmBrowser) {
        try {
            if (preferIdmBrowser && isSupportPage(url)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW)
                        .setComponent(new ComponentName(context.getPackageName(),
                                "acr.browser.lightning.activity.BrowserLauncherInternal"))
                        .setData(Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
                return;
            }
        } catch (Throwable th) {
            // Fall back to an external browser
        }
        openUrlWithBrowser(context, url, preferInternalBrowser);
    }

    public static void openTelegramChannel(Context context) {
        openTelegram(context, getTelegramChannelUrl(context));
    }

    public static void openUrlExternal(Context context, String url) {
        openUrlInBrowser(context, url, true, true);
    }

    public static void openInChrome(Context context, String url) {
        try {
            Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chromeIntent.setPackage("com.android.chrome");
            context.startActivity(chromeIntent);
        } catch (Throwable th) {
            BrowserInfo browserInfo = getDefaultBrowser(context);
            // Pinning to the default browser is requested only when it is unknown or not in
            // browserPackages.
            openUrlWithBrowser(context, url, browserInfo == null || TextUtils.isEmpty(browserInfo.packageName) || !browserPackages.contains(browserInfo.packageName));
        }
    }

    /**
     * With preferDefaultBrowser, the intent is pinned to the default browser's activity, or to its
     * package when no activity is known. A launch failure is shown to the user instead of thrown.
     */
    public static void openUrlWithBrowser(Context context, String url, boolean preferDefaultBrowser) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (preferDefaultBrowser) {
                BrowserInfo browserInfo = getDefaultBrowser(context);
                if (browserInfo != null && !isEmpty(browserInfo.packageName)) {
                    if (isEmpty(browserInfo.activityName)) {
                        browserIntent.setPackage(browserInfo.packageName);
                    } else {
                        browserIntent.setClassName(browserInfo.packageName, browserInfo.activityName);
                    }
                }
            }
            context.startActivity(browserIntent);
        } catch (Exception ex) {
            showMessage(context, ex.getMessage());
        }
    }

    /**
     * Open with parameters
     *
     * @param context the context
     * @param url     url path
     * @param params  url params
     */
    public static void openWithParams(Context context, String url, String params) {
        try {
            Uri idmUri = Uri.parse(TextUtils.concat(decodeString("acnshd://whdcbjq?bw="), url, "&", params).toString());
            Intent idmIntent = new Intent(Intent.ACTION_VIEW, idmUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(idmIntent);
        } catch (Exception ex) {
            openUrlInBrowser(context, TextUtils.concat(decodeString("gddxq://xjck.vzzvjh.iza/qdznh/cxxq/whdcbjq?bw="), url, "&", params).toString(), false,
                    false);
        }
    }

    /**
     * Resolves the MIME type of a download and passes it on to the open handler.
     *
     * @param context      Application context
     * @param downloadInfo The download to open
     */
    public static void openDownload(Context context, DownloadInfo downloadInfo) throws Exception {
        ArchiveFile archiveFile = new ArchiveFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());
        if (!archiveFile.isValid()) {
            throw new Exception(context.getString(R.string.ۦۘ۟, "\"" + downloadInfo.ۦۘۗ() + "\""));
        }
        Uri uri = archiveFile.getUri();
        // A folder check takes precedence over the ۦۛ۟() test and over MIME lookup.
        String mimeType = archiveFile.isFolder() ? "resource/folder" :
                downloadInfo.ۦۛ۟() == 9 ? "text/plain" : chooseMimeType(getMimeType(context, uri, archiveFile.getName()), downloadInfo.ۦۗۥ());
        ProgressListener l = (listener, value) -> onOpenDownloadResult(archiveFile, context, uri, mimeType, listener, (String) value);
        l.onResult(l, getPrefs(context).enqueue(downloadInfo.ۦۛ۟(), mimeType));
    }

    public static void openIdmHome(Context context) {
        try {
            Intent idmIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeString("acnshd://whdcbjq?bw=") + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(idmIntent);
        } catch (Exception ex) {
            openUrlInBrowser(context, decodeString("gddxq://xjck.vzzvjh.iza/qdznh/cxxq/whdcbjq?bw=") + context.getPackageName(), true, false);
        }
    }

    public static boolean isCodeInList(int code) {
        return isOneOf(code, 148, 162, 163, 161, 119, 120, 123, 118);
    }

    public static void openTelegramGroup(Context context) {
        openTelegram(context, getTelegramGroupUrl(context));
    }

    /**
     * The official app is preferred over the plus variant. When neither is installed, the throw
     * routes to the browser fallback.
     */
    public static void openTelegram(Context context, String url) {
        try {
            if (isPackageInstalled(context, "org.telegram.messenger")) {
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                telegramIntent.setPackage("org.telegram.messenger");
                context.startActivity(telegramIntent);
            } else if (isPackageInstalled(context, "org.telegram.plus")) {
                Intent telegramPlusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                telegramPlusIntent.setPackage("org.telegram.plus");
                context.startActivity(telegramPlusIntent);
            } else {
                throw new Exception();
            }
        } catch (Throwable th) {
            openUrlInBrowser(context, url, false, false);
        }
    }

    public static void openFile(Context context, String filePath) {
        ArchiveFile archiveFile = new ArchiveFile(filePath);
        if (!archiveFile.isValid()) {
            return;
        }
        Uri uri = archiveFile.getUri();
        String mimeType = archiveFile.isFolder() ? "resource/folder" :
                getMimeType(context, uri, archiveFile.getName());
        ProgressListener l = (listener, value) -> onOpenFileResult(archiveFile, context, uri, mimeType, listener, (String) value);
        l.onResult(l, getPrefs(context).enqueue(0, mimeType));
    }

    public static void openTelegramBot(Context context) {
        openTelegram(context, getTelegramBotUrl(context));
    }

    /**
     * Converts a time in minutes to 12hr format (e.g., "07:00 AM").
     *
     * @param minutes Time in minutes since midnight.
     * @return Formatted time string.
     */
    public static String formatTime(int minutes) {
        // Valid input is 0 to 1440 inclusive, and 1440 is shown as midnight. Examples: 30 gives
        // "12:30 AM", 545 gives "09:05 AM", 750 gives "12:30 PM", 780 gives "01:00 PM".
        // Locale.ROOT keeps the digits ASCII.
        if (minutes < 0 || minutes > 24 * 60) {
            return "";
        }
        if (minutes == 0 || minutes == 24 * 60) {
            return "12:00 AM";
        }
        try {
            int hour = minutes / 60;
            int minute = minutes % 60;
            if (hour > 12) {
                return String.format(Locale.ROOT, "%02d:%02d PM", hour - 12, minute);
            } else if (hour == 12) {
                return String.format(Locale.ROOT, "12:%02d PM", minute);
            } else if (hour == 0) {
                return String.format(Locale.ROOT, "12:%02d AM", minute);
            } else {
                return String.format(Locale.ROOT, "%02d:%02d AM", hour, minute);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each of the three low bytes is mixed as colorOne * ratio + colorTwo * (1 - ratio). For
     * example, ratio 0.25 with 0xFF and 0x00 gives 63. The result is always fully opaque, and
     * input alpha is ignored.
     */
    public static int blendColors(int colorOne, int colorTwo, float ratio) {
        float inverseRatio = 1f - ratio;
        int a = (int) (((colorOne & 0xFF) * ratio) + ((colorTwo & 0xFF) * inverseRatio)) & 0xFF;
        int r = (int) ((((colorOne >> 16) & 0xFF) * ratio) + (((colorTwo >> 16) & 0xFF) * inverseRatio)) & 0xFF;
        int g = (int) ((((colorOne >> 8) & 0xFF) * ratio) + (((colorTwo >> 8) & 0xFF) * inverseRatio)) & 0xFF;
        return a | (0xFF << 24) | (r << 16) | (g << 8);
    }

    /**
     * Bare names in tlds are rejected. The check is case-sensitive, so "COM" passes.
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    public static boolean isAlphanumeric(String input) {
        if (isEmpty(input) || tlds.contains(input)) {
            return false;
        }
        for (char ch : input.toCharArray()) {
            if (!Character.isLetterOrDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a file is a text file based on its extension
     *
     * @param filename name of the filename to check
     * @return true if the file is a text file, false otherwise
     */
    public static boolean isTextFile(String filename) {
        // The match is case-insensitive through lowercasing. A null filename throws.
        String lcFileName = filename.toLowerCase();
        if (lcFileName.endsWith(".txt")) {
            return true;
        }
        if (lcFileName.endsWith(".dat")) {
            return true;
        }
        if (lcFileName.endsWith(".sh")) {
            return true;
        }
        if (lcFileName.endsWith(".c")) {
            return true;
        }
        if (lcFileName.endsWith(".h")) {
            return true;
        }
        if (lcFileName.endsWith(".cpp")) {
            return true;
        }
        if (lcFileName.endsWith(".js") || lcFileName.endsWith(".mjs")) {
            return true;
        }
        if (lcFileName.endsWith(".bat")) {
            return true;
        }
        if (lcFileName.endsWith(".text")) {
            return true;
        }
        if (lcFileName.endsWith(".log")) {
            return true;
        }
        if (lcFileName.endsWith(".htm")) {
            return true;
        }
        if (lcFileName.endsWith(".html")) {
            return true;
        }
        if (lcFileName.endsWith(".xml")) {
            return true;
        }
        return lcFileName.endsWith(".json");
    }

    /**
     * Cleans and sanitizes a list of files.
     * This function removes invalid paths, eliminates directories beyond the "Android" folder,
     * and returns only clean and valid files.
     *
     * @param fileList The array of File[] to be cleaned.
     * @return The list of cleaned File.
     */
    public static List cleanFileList(File[] fileList) {
        // Each path is cut at its first "/Android". For example,
        // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0". This also
        // cuts at names that merely start with "Android". Null entries and blank paths are
        // dropped; duplicates are kept.
        if (fileList == null || fileList.length == 0) {
            return new ArrayList();
        }
        try {
            List result = new ArrayList();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i] != null && !isBlank(fileList[i].getAbsolutePath(), true)) {
                    String path = fileList[i].getAbsolutePath();
                    if (path.indexOf("/Android") != -1) {
                        path = path.substring(0, path.indexOf("/Android"));
                    }
                    result.add(new File(path));
                }
            }
            return result;
        } catch (Exception ex) {
            return new ArrayList();
        }
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Removes a query parameter from a url
     */
    public static String removeQueryParam(String url, String param) {
        // Removes the first plain-substring match of param through the following '&'. For example,
        // "a?x=1&y=2" with "x=" gives "a?y=2". A match can occur anywhere in the url, not only in
        // the query.
        try {
            int start = url.indexOf(param);
            if (start == -1) {
                return url;
            }
            int end = start + param.length();
            while (end < url.length()) {
                if (url.charAt(end) == '&') {
                    end++;
                    break;
                }
                end++;
            }
            // The parameter ran to the end of the url, so only the text before it is kept, with
            // trailing '?' or '&' trimmed.
            if (end <= 0 || end >= url.length()) {
                return trimTrailingChars(url.substring(0, start), "?&");
            }
            return trimTrailingChars(url.substring(0, start) + url.substring(end), "?&");
        } catch (Throwable th) {
            return url;
        }
    }

    /**
     * Check null/empty string
     */
    public static boolean isBlank(String input, boolean allowSpaces) {
        // With allowSpaces, whitespace-only text also counts as blank.
        return input == null || (allowSpaces ? input.trim().length() == 0 : input.length() == 0);
    }

    /**
     * Removed file from cache
     *
     * @param folderName The folder name
     * @param fileName   The file name
     */
    public static void removeFromCache(String folderName, String fileName) {
        removeCacheEntry(folderName, fileName, false);
    }

    /**
     * The flag only controls the broadcast. When true, other receivers of the action drop the same
     * entry. Local removal uses toCacheKey(fileName), not the raw name. All failures are ignored.
     */
    public static void removeCacheEntry(String folderName, String fileName, boolean shouldAddToCache) {
        try {
            Set folderSet = (Set) cache.get(folderName);
            if (folderSet != null) {
                folderSet.remove(toCacheKey(fileName));
            }
        } catch (Throwable th) {
            // Ignore
        }
        if (shouldAddToCache) {
            try {
                Intent removeIntent = new Intent();
                removeIntent.setAction("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE");
                removeIntent.putExtra("extra_data", folderName);
                removeIntent.putExtra("extra_title", fileName);
                getAppContext().sendBroadcast(removeIntent);
            } catch (Throwable th) {
                // Ignore
            }
        }
    }

    /**
     * Matches the tag alone, or the tag ending the line followed by one of ",", ":", "=" or "|".
     */
    public static boolean isDiscontinuity(String line) {
        return (line.equals("#EXT-X-DISCONTINUITY")
                || line.endsWith("#EXT-X-DISCONTINUITY,")
                || line.endsWith("#EXT-X-DISCONTINUITY:")
                || line.endsWith("#EXT-X-DISCONTINUITY=")
                || line.endsWith("#EXT-X-DISCONTINUITY|"));
    }

    /**
     * Refresh token Drive
     */
    public static OAuthToken refreshDriveToken(Context context, boolean isDrive, AtomicReference refResult) throws DownloadException, IOException, JSONException {
        // A missing or expired stored token fails with code 166 before any network call.
        OAuthToken currentToken = getPrefs(getAppContext()).getDriveToken();
        if (currentToken == null || currentToken.isExpired()) {
            throw new DownloadException(166,
                    ((Context) firstNonNull(context, getAppContext())).getString(R.string.ۦ۠ۖ, "Google Drive"));
        }
        // The time is taken before the request, so expiries are counted from the request start.
        // For example, expires_in 3600 gives refreshStartMs + 3600000.
        long refreshStartMs = System.currentTimeMillis();
        // The format string receives, in order: client id, an empty string, and the refresh token.
        String url = String.format(Locale.ROOT, getPrefs(getAppContext()).getDriveTokenUrlFormat(),
                getPrefs(getAppContext()).getDriveClientId(),
                "",
                currentToken.getRefreshToken());
        String refreshResponse = fetchUrl(url, null, isDrive, refResult);
        JSONObject jNewTokenObject = new JSONObject(refreshResponse);
        currentToken.setAccessToken(jNewTokenObject.getString("access_token"));
        // The old refresh token is kept unless the response carries a new one.
        if (jNewTokenObject.has("refresh_token")) {
            currentToken.setRefreshToken(jNewTokenObject.getString("refresh_token"));
        }
        long expiresInSeconds = jNewTokenObject.getLong("expires_in");
        currentToken.setExpiresAt(refreshStartMs + expiresInSeconds * 1000L);
        if (jNewTokenObject.has("refresh_token_expires_in")) {
            long refreshTokenExpiresIn = jNewTokenObject.getLong("refresh_token_expires_in");
            currentToken.setRefreshExpiresAt(refreshStartMs + refreshTokenExpiresIn * 1000L);
        }
        // The mutated token is persisted, and saveToken's result is what callers get.
        return getPrefs(getAppContext()).saveToken(currentToken, true);
    }

    public static void resetCaches(Context context) {
        cachedToken = null;
        cachedFolder = null;
        reloadRules(context, true);
        reloadFilters(context, true);
        reloadConfig(context, true);
        clearStaticCaches();
    }

    /**
     * A Boolean is returned as is. Anything else is true only when its text is "true" in any case.
     * Null gives false.
     */
    public static boolean toBoolean(Object value) {
        try {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value != null) {
                return Boolean.parseBoolean(value.toString());
            }
        } catch (Throwable th) {
            // Ignore
        }
        return false;
    }
}
