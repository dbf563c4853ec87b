package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.URLUtil;
import android.widget.Toast;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {
    public static final Pattern URL_PATTERN;
    public static final Set savedSet;
    public static final Map savedFlags;
    public static final DownloadQueue primaryQueue;
    public static final DownloadQueue secondaryQueue;
    public static Long lastToastTime;
    public static Map contextCache;

    static {
        // Group 1 is the scheme prefix (http, https, inline, data, about, javascript) or a leading
        // "user:pass@" part, matched case-insensitively; group 2 is the rest, so normalizeUrl can
        // lowercase only the prefix.
        URL_PATTERN = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
        savedSet = new HashSet();
        savedFlags = new HashMap();
        primaryQueue = new DownloadQueue();
        secondaryQueue = new DownloadQueue();
        lastToastTime = null;
    }

    public static void shareFile(Context context, String title, String description, String path) throws Exception {
        ArchiveFile file = new ArchiveFile(path);
        if (!file.isValid()) {
            throw new Exception(context.getString(R.string.ۦۘ۟, "\"" + path + "\""));
        }
        Uri uri = file.getUri();
        String mimeType = getMimeType(context, uri, file.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!isNullOrEmpty(mimeType)) intent.setType(mimeType);
        else intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!isNullOrEmpty(description)) intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception error) {
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void shareText(Activity activity, String text, String title) {
        shareContent(activity, text, title, false);
    }

    public static void shareContent(Activity activity, String content, String title, boolean asLink) {
        try {
            Intent intent;
            if (asLink) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            activity.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable error) {
            showError(activity, error.getMessage());
        }
    }

    public static boolean startsWithPath(String path, ArchiveFile file) {
        return file.getName().startsWith(path);
    }

    public static boolean isGoogleShortLink(String url) {
        String host = getHost(url);
        return !TextUtils.isEmpty(host) && host.equals("images.app.goo.gl");
    }

    public static boolean startsWithIgnoreCase(String source, String prefix) {
        // Unlike String.startsWith, an empty prefix against non-empty text returns false. Both
        // empty returns true.
        if (isNullOrEmpty(source) && isNullOrEmpty(prefix)) return true;
        if (isNullOrEmpty(source) || isNullOrEmpty(prefix)) return false;
        return source.toLowerCase().startsWith(prefix.toLowerCase());
    }

    public static String joinFloats(Collection collection) {
        Iterator<Float> iterator = collection.iterator();
        if (!iterator.hasNext()) return "";
        StringBuilder sb = new StringBuilder();
        // Locale.ROOT keeps '.' as the decimal point whatever the device locale, e.g. [1.0, 0.5]
        // gives "1.00,0.50".
        sb.append(String.format(Locale.ROOT, "%.2f", iterator.next()));
        while (iterator.hasNext()) {
            sb.append(",");
            sb.append(String.format(Locale.ROOT, "%.2f", iterator.next()));
        }
        return sb.toString();
    }

    public static boolean startsWithAny(String str, String prefix1, String prefix2) {
        boolean emptyStr = TextUtils.isEmpty(str);
        boolean empty1 = TextUtils.isEmpty(prefix1);
        boolean empty2 = TextUtils.isEmpty(prefix2);
        // Empty prefixes are ignored, and the result is true if either non-empty prefix matches
        // ignoring case.
        if (emptyStr && empty1 && empty2) return true;
        if (emptyStr || (empty1 && empty2)) return false;
        String lowerStr = str.toLowerCase();
        if (!empty1 && lowerStr.startsWith(prefix1.toLowerCase())) return true;
        if (!empty2 && lowerStr.startsWith(prefix2.toLowerCase())) return true;
        return false;
    }

    /**
     * Every value gets a trailing comma, so {"a", "b"} gives "a,b,". splitToSet drops that
     * trailing empty entry.
     */
    public static String joinWithComma(String[] array) {
        String result = "";
        for (String value : array) {
            result = result + value + ",";
        }
        return result;
    }

    public static Set splitToSet(String str) {
        // Duplicates collapse and first-seen order is kept. An empty string yields a set holding
        // "".
        if (str == null) return new LinkedHashSet(0);
        String[] raw = str.split(",");
        Set set = new LinkedHashSet(raw.length);
        Collections.addAll(set, raw);
        return set;
    }

    public static boolean startsWithNullable(String value, String prefix) {
        // An empty or null value with an empty or null prefix is true, and an empty prefix against
        // non-empty text is also true.
        if ((value == null || value.length() == 0) && (prefix == null || prefix.length() == 0)) return true;
        if (value == null || prefix == null) return false;
        return value.startsWith(prefix);
    }

    public static boolean isYoutube(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String rootHost = trimLeading(getHost(url), ".");
        return rootHost.equals("youtube.com") || rootHost.endsWith(".youtube.com") || rootHost.equals("youtu.be");
    }

    public static void openMedia(Activity activity, String url, int playerType, String mimeType, String pageUrl, String cookie, String userAgent, Map headers, String chooserTitle, String title, boolean isAudio) {
        try {
            if (!isNullOrEmpty(mimeType) && mimeType.equalsIgnoreCase("application/octet-stream")) {
                mimeType = "video/mp4";
            }

            // A caller-supplied map is changed in place. Referer, Cookie and User-agent already
            // present win over the arguments, and Origin is only added together with Referer.
            if (headers != null) {
                if (!TextUtils.isEmpty(pageUrl) && !headers.containsKey("Referer")) {
                    headers.put("Referer", pageUrl);
                    headers.put("Origin", getOrigin(pageUrl));
                }
                if (!TextUtils.isEmpty(cookie) && !headers.containsKey("Cookie")) headers.put("Cookie", cookie);
                if (!isEmptyValue(userAgent) && !headers.containsKey("User-agent")) headers.put("User-agent", userAgent);
            } else {
                headers = new HashMap();
                if (!TextUtils.isEmpty(pageUrl)) {
                    headers.put("Referer", pageUrl);
                    headers.put("Origin", getOrigin(pageUrl));
                }
                if (!TextUtils.isEmpty(cookie)) headers.put("Cookie", cookie);
                if (!isEmptyValue(userAgent)) headers.put("User-agent", userAgent);
            }

            String[] headersList = null;
            Bundle headersBundle = null;
            if (headers.size() > 0) {
                List<String> values = new ArrayList(headers.size() * 2);
                headersBundle = new Bundle();
                for (Object obj : headers.entrySet()) {
                    Map.Entry entry = (Map.Entry) obj;
                    // Empty keys, null values, Range and Accept-Encoding are left out of both
                    // header forms. A non-String key or value throws here and ends in showError.
                    if (!TextUtils.isEmpty((CharSequence) entry.getKey()) && entry.getValue() != null && !"Range".equalsIgnoreCase((String) entry.getKey()) && !"Accept-Encoding".equalsIgnoreCase((String) entry.getKey())) {
                        values.add((String) entry.getKey());
                        values.add((String) entry.getValue());
                        headersBundle.putString((String) entry.getKey(), (String) entry.getValue());
                    }
                }
                // The array alternates key and value, e.g. {Referer=a, Cookie=b} gives ["Referer",
                // "a", "Cookie", "b"] in map iteration order.
                headersList = (String[]) values.toArray(new String[0]);
            }

            // Any failure while launching the preferred player, such as a missing package or a
            // missing activity after "`~>", falls through to the chooser below.
            try {
                // A preferred player is stored either as a package name or as "package`~>activity"
                String playerPackage = getPlayerSettings(activity).getPlayerPackage(playerType, mimeType);
                if (!TextUtils.isEmpty(playerPackage)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);

                    if (!TextUtils.isEmpty(mimeType) && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
                        intent.setDataAndType(uri, mimeType);
                    } else {
                        // A missing or non-audio/video type is replaced so media players still
                        // resolve the intent.
                        intent.setDataAndType(uri, isAudio ? "audio/mp3" : "video/mp4");
                    }

                    if (headersList != null && headersList.length > 0) intent.putExtra("headers", headersList);
                    if (headersBundle != null && headersBundle.size() > 0) intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headersBundle);

                    if (playerPackage.contains("`~>")) {
                        // Pattern.quote makes split treat the separator literally. parts[0] is the
                        // package and parts[1] the activity class.
                        String[] parts = playerPackage.split(Pattern.quote("`~>"));
                        intent.setComponent(new ComponentName(parts[0], parts[1]));
                    } else {
                        intent.setPackage(playerPackage);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                }
            } catch (Throwable ignored) {
            }

            ArrayList<Intent> list = queryChooserIntents(activity, url, mimeType, headersList, headersBundle, isAudio);
            if (list != null && list.size() > 0) {
                // The first per-package intent is the chooser target, and the rest are passed as
                // initial intents so every player shows once.
                Intent intent = Intent.createChooser(list.remove(0), chooserTitle);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[0]));
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (!TextUtils.isEmpty(mimeType) && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
                    intent.setDataAndType(uri, mimeType);
                } else {
                    intent.setDataAndType(uri, isAudio ? "audio/mp3" : "video/mp4");
                }
                if (headersList != null && headersList.length > 0) intent.putExtra("headers", headersList);
                if (headersBundle != null && headersBundle.size() > 0) intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headersBundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            showError(activity, e.getMessage());
        }
    }

    public static ArrayList queryChooserIntents(Context ctx, String videoUrl, String mimeType, String[] headersList, Bundle headersBundle, boolean isAudio) {
        try {
            Uri uri = Uri.parse(videoUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (TextUtils.isEmpty(mimeType) || (!mimeType.startsWith("audio/") && !mimeType.startsWith("video/"))) {
                intent.setDataAndType(uri, isAudio ? "audio/mp3" : "video/mp4");
            } else {
                intent.setDataAndType(uri, mimeType);
            }
            List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(intent, 0);
            ArrayList<Intent> intentList = new ArrayList(resInfo.size());
            List<String> visited = new ArrayList<>();
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                // Packages in ignoredPackages are skipped, and each package gets one intent even
                // when it has several matching activities.
                if (!isNullOrEmpty(packageName) && !ignoredPackages.contains(packageName) && !visited.contains(packageName)) {
                    visited.add(packageName);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setDataAndType(uri, mimeType);
                    intent2.setPackage(packageName);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (headersList != null && headersList.length > 0) intent2.putExtra("headers", headersList);
                    if (headersBundle != null && headersBundle.size() > 0) intent2.putExtra("android.media.intent.extra.HTTP_HEADERS", headersBundle);
                    intentList.add(intent2);
                }
            }
            visited.clear();
            return intentList;
        } catch (Throwable e) {
            // Any failure yields an empty list, which makes openMedia use its plain chooser.
            return new ArrayList(0);
        }
    }

    public static boolean sequenceStartsWith(CharSequence source, String target) {
        if (source == null || target == null) return false;
        if (source.length() < target.length()) return false;
        return source.subSequence(0, target.length()).toString().equalsIgnoreCase(target);
    }

    public static float dpToSp(float dp) {
        // The sp unit scales by the system font setting from system resources, not the app's
        // configuration.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * url must not be null because trim runs first. A scheme match keeps the text as is; a bare
     * host like "example.com" goes through guessUrl; anything else becomes a search url built from
     * defaultUrl, or "" when supportRawAddress is false.
     */
    public static String normalizeUrl(String url, boolean supportRawAddress, String defaultUrl) {
        String normalizedUrl = url.trim();
        boolean hasSpace = normalizedUrl.indexOf(32) != -1;
        Matcher matcher = URL_PATTERN.matcher(normalizedUrl);
        if (matcher.matches()) {
            String protocol = matcher.group(1);
            String lowercaseProtocol = protocol.toLowerCase();
            if (!lowercaseProtocol.equals(protocol)) {
                normalizedUrl = lowercaseProtocol + matcher.group(2);
            }
            // Spaces are escaped only when the result still looks like a web url; otherwise the
            // spaced text is returned unchanged.
            if (hasSpace && Patterns.WEB_URL.matcher(normalizedUrl).matches()) {
                return normalizedUrl.replace(" ", "%20");
            }
            return normalizedUrl;
        } else if (!hasSpace && Patterns.WEB_URL.matcher(normalizedUrl).matches()) {
            return URLUtil.guessUrl(normalizedUrl);
        } else {
            return supportRawAddress ? URLUtil.composeSearchUrl(normalizedUrl, defaultUrl, "%s") : "";
        }
    }

    public static List sortedValues(Map map) {
        if (map == null) return null;
        List list = new ArrayList(map.values());
        Collections.sort(list, new ItemComparator());
        return list;
    }

    public static Set splitToSortedSet(String str) {
        // Case is ignored, so "A,a" keeps only "A".
        if (str == null) return new TreeSet(String.CASE_INSENSITIVE_ORDER);
        String[] raw = str.split(",");
        Set set = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        Collections.addAll(set, raw);
        return set;
    }

    public static TreeMap splitToFloatMap(String str) {
        if (TextUtils.isEmpty(str)) return null;
        // The -1 limit keeps trailing empty entries, so "1,,2," maps indexes 0 to 3, with the
        // empties given the 0.0f default.
        String[] raw = str.split(",", -1);
        TreeMap map = new TreeMap();
        for (int i = 0; i < raw.length; i++) {
            map.put(i, toFloatOrDefault(raw[i], 0.0f));
        }
        return map;
    }

    public static boolean isWifi(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // WiMAX and Ethernet count as unmetered too. Any error or no active network
                // returns false.
                return ni.getType() == ConnectivityManager.TYPE_WIFI
                        || ni.getType() == ConnectivityManager.TYPE_WIMAX
                        || ni.getType() == ConnectivityManager.TYPE_ETHERNET;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Splits the url query string into a map from each key to the set of its values, in the order
     * they appear in the url. The part of the url before '?' is written to root.
     */
    public static Map splitUrlQuery(String url, StringBuilder root) {
        if (!url.contains("?")) {
            root.setLength(0);
            root.append(url);
            // With no '?', root gets the whole url and the map is empty.
            return new HashMap();
        }
        final Map<String, Set<String>> query_pairs = new LinkedHashMap<>();
        root.setLength(0);
        root.append(url.substring(0, url.indexOf('?')));
        final String[] pairs = url.substring(url.indexOf('?') + 1).split("&");
        for (String pair : pairs) {
            // A pair whose decoding throws, such as a bad % escape, is skipped and the remaining
            // pairs are still read.
            try {
                String key = pair;
                String value;
                final int idx = pair.indexOf("=");
                // idx > 0 means a pair with no '=' or starting with '=' keeps the whole raw,
                // undecoded pair as its key, with an empty value.
                if (idx > 0) {
                    key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
                }
                if (idx > 0 && pair.length() > idx + 1) {
                    value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                } else value = "";

                // handle a key that still holds an encoded "=" ("%3D") with its value,
                // e.g. key = sn%3D45854854


                try {
                    // This only fires when the value is empty. For example "sn%3D45854854" becomes
                    // key "sn" with value "45854854".
                    int kId = key.toLowerCase().indexOf("%3d");
                    if (isNullOrEmpty(value) && kId != -1) {
                        value = key.substring(kId + 3);
                        key = key.substring(0, kId);
                    }
                } catch (Exception e) {
                }

                if (!query_pairs.containsKey(key)) {
                    query_pairs.put(key, new LinkedHashSet<String>());
                }

                // A repeated key collects its distinct values in first-seen order, so
                // "a=1&a=2&a=1" gives a -> [1, 2].
                if (!query_pairs.get(key).contains(value)) {
                    query_pairs.get(key).add(value);
                }


            } catch (Exception ex) {
            }
        }

        // For googlevideo.com urls the rn and rbuf keys are dropped from the result.
        if (url.contains("googlevideo.com")) {
            try {
                query_pairs.remove("rn");
                query_pairs.remove("rbuf");
            } catch (Exception e) {
            }
        }

        return query_pairs;
    }


    public static void toast(Context context, CharSequence message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static void toast(Context context, CharSequence message, int duration) {
        AtomicBoolean query = new AtomicBoolean(false);
        // Java evaluates arguments left to right, so query.get() reads the flag after
        // resolveToastBackground has set it.
        makeToast(context, resolveToastBackground(context, query), message, duration, query.get());
    }

    public static boolean isSameYear(long timestamp) {
        // Both years are read in the default time zone.
        Calendar ca1 = new GregorianCalendar();
        ca1.setTimeInMillis(timestamp);
        int year = ca1.get(Calendar.YEAR);
        ca1.setTimeInMillis(System.currentTimeMillis());
        return year == ca1.get(Calendar.YEAR);
    }

    public static void showThrowable(Context context, Throwable e) {
        String message = e instanceof ErrorWithMessage ? ((ErrorWithMessage) e).getErrorMessage() : e.getMessage();
        toastMessage(context, message, Toast.LENGTH_LONG);
    }

    public static byte[] copyBytes(byte[] original, int startIndex, int length) {
        // A negative length copies to the end, e.g. length 10, start 4 gives 6 bytes.
        if (length < 0) {
            length = original.length - startIndex;
        }
        byte[] copy = new byte[length];
        System.arraycopy(original, startIndex, copy, 0, copy.length);
        return copy;
    }

    public static void makeToast(Context context, int backgroundColor, CharSequence message, int duration, boolean hasQuery) {
        int foregroundColor = hasQuery && isDarkColor(backgroundColor) ? Color.BLACK : Color.WHITE;
        // Any duration other than LENGTH_SHORT becomes LENGTH_LONG.
        int duration2 = (duration == Toast.LENGTH_SHORT) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        // The application context is used so the toast does not hold the caller's activity. A null
        // context falls back to getAppContext().
        if (context == null) {
            context = getAppContext();
        } else if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        final Context context2 = context;
        // The toast is posted to the main thread, so this can be called from any thread.
        AppExecutors.getInstance().runOnMain(() -> {
            showToastInternal(context2, message, backgroundColor, foregroundColor, duration2);
        });
    }

    public static void loadFlags(Gson gson, String query) {
        try {
            Map urls = savedFlags;
            urls.clear();
            // The default entry goes in before parsing, so it remains after a null query or a
            // parse error. The JSON may override it.
            urls.put("com.apple.streaming.transportStreamTimestamp", false);
            if (query == null) return;
            Map mapUrls2 = gson.fromJson(query, new TypeToken<Map<String, Boolean>>() {
            }.getType());
            if (mapUrls2 != null) urls.putAll(mapUrls2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isGoogleHost(String... urls) {
        if (urls == null || urls.length == 0) return false;
        for (String url : urls) {
            String host = getRootHost(url);
            if (!TextUtils.isEmpty(host))
                if (host.equals("googleusercontent.com") || host.endsWith(".googleusercontent.com")
                        || host.equals("drive.google.com") || host.endsWith(".drive.google.com")
                        || host.equals("googleapis.com") || host.endsWith(".googleapis.com")
                        || host.equals("docs.google.com") || host.endsWith(".docs.google.com"))
                    return true;

        }
        return false;
    }

    public static void toastMessage(Context context, CharSequence message, int duration) {
        AtomicBoolean query = new AtomicBoolean(false);
        CharSequence text = message == null || message.length() == 0
                ? ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۛۘ) : message;
        makeToast(context, resolveErrorBackground(context, query), text, duration, query.get());
    }

    public static void loadSet(Gson gson, String query) {
        try {
            Set urls = savedSet;
            // The set is cleared first, so a null or unparsable query leaves it empty.
            urls.clear();
            if (query == null) return;
            Set mapUrls = gson.fromJson(query, new TypeToken<Set<String>>() {
            }.getType());
            if (mapUrls != null) urls.addAll(mapUrls);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isServerNewer(Context context, int localValue, AtomicInteger remoteValue) {
        try {
            int serverVersion = getSettings(context).getInt("server_version");
            // remoteValue is set only for a positive server value. Any error reads as not newer.
            if (serverVersion > 0) {
                remoteValue.set(serverVersion);
                if (remoteValue.get() > localValue) return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public static void collectFilePaths(File path, List collector) {
        // A non-directory path is added itself. A directory that cannot be listed adds nothing.
        if (!path.isDirectory()) {
            collector.add(path.getAbsolutePath());
        } else {
            File[] files = path.listFiles();
            if (files == null) return;
            for (File sp : files) {
                if (sp.isFile()) collector.add(sp.getAbsolutePath());
                else if (sp.isDirectory()) collectFilePaths(sp, collector);
            }
        }
    }

    public static boolean putPair(String id, String path, String cookiesPath, boolean usePrimary) {
        // Returns false when the id is absent from the chosen queue, and nothing is changed.
        StringPair pair = usePrimary ? (StringPair) primaryQueue.get(id) : (StringPair) secondaryQueue.get(id);
        if (pair != null) {
            pair.ۦۖۦ(path);
            pair.ۦۖۧ(cookiesPath);
            return true;
        }
        return false;
    }
}
