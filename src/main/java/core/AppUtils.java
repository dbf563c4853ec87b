package core;

import app.core.HttpRequest2;
import android.annotation.SuppressLint;
import android.content.Context;
import app.core.AppSettings;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import androidx.collection.LruCache;
import androidx.webkit.WebViewCompat;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.Priority;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.*;
import android.content.Intent;
import okhttp3.RequestBody;
import okhttp3.MediaType;

// String, number and URL helpers, settings loaders and queue access.
@SuppressWarnings("ALL")
public abstract class AppUtils extends app.core.AppUtils {

    // ================================================================
    //   State fields
    // ================================================================

    public static Scheduler cachedScheduler;
    public static SiteSettingsIndex preferenceStore;
    public static Map sharedMap;

    /**
     * Extensions are lower-case and carry no leading dot.
     */
    public static final Set DISK_IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("iso", "img", "bin", "dmg"));
    /**
     * Group 1 captures the digits after "BANDWIDTH" followed by ':', '|' or '=', in any case. For
     * example, ",BANDWIDTH=1280000" gives "1280000".
     */
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);

    public static final Map integerSettings = new HashMap<>();
    public static final Map stringSettings = new HashMap<>();
    public static final Map pairSettings = new HashMap<>();
    public static final Map extraStringSettings = new HashMap<>();
    public static final Map booleanSettings = new HashMap<>();
    public static final Gson gson = new Gson();
    public static final Object preferenceLock = new Object();
    public static final Object mimeLock = new Object();
    public static final TaskQueue primaryQueue = new TaskQueue();
    public static final TaskQueue secondaryQueue = new TaskQueue();
    public static final SimpleDateFormat FORMAT_24H = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat FORMAT_12H = new SimpleDateFormat("hh:mm a");
    public static Long userId = null;
    public static String cachedValue = null;
    /**
     * Starts at a random value in (-2^32, 0], because 4.294967296E09 is 2^32 and the floored
     * product is negated. Ids taken from it begin negative and count up toward zero.
     */
    public static final AtomicLong idCounter = new AtomicLong((long) -Math.floor(Math.random() * 4.294967296E09));


    // ================================================================
    //   Public methods
    // ================================================================

    public static CharSequence underline(CharSequence text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            return spannableString;
        } catch (Throwable e) {
            return text;
        }
    }
    @SuppressWarnings("ALL")
    public static void loadIntegerSettings(Gson gson, String jsonStr) {
        try {
            integerSettings.clear();
            if (jsonStr == null) {
                return;
            }

            final Map<String, Integer> settings = gson.fromJson(jsonStr, new TypeToken<Map<String, Integer>>(){}.getType());
            if (settings != null) {
                integerSettings.putAll(settings);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static CharSequence boldUnderline(final CharSequence text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            return spannableString;
        } catch (Throwable t) {
            return text;
        }
    }
    /**
     * Only the value is lower-cased, so the suffix must be passed in lower case. Anything from '?'
     * onward is ignored. For example, "Clip.MP4?x=1" ends with ".mp4". Empty values are skipped,
     * and a null array yields false.
     */
    public static boolean endsWithAny(String suffix, String... values) {
        try {
            for (String value : values) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                value = value.toLowerCase();
                int index = value.indexOf('?');
                if (index != -1) {
                    value = value.substring(0, index);
                }
                if (value.endsWith(suffix)) {
                    return true;
                }
            }
        } catch (Throwable ignore) {}
        return false;
    }

    public static boolean hasAnyCookie(Context context) {
        return getSettings(context).getAuthCookie() != null || getSettings(context).getSessionCookie() != null
                || getSettings(context).getSidCookie() != null || getSettings(context).getSsidCookie() != null;
    }


    @SuppressLint("SimpleDateFormat")
    public static String formatGmtDate(long timestamp) {
        // A new formatter is built per call, so concurrent callers share no formatter state.
        final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(timestamp));
    }

    public static int compareDepth(String path1, String path2) {
        if (path1 == null && path2 == null) {
            return 0;
        }
        if (path1 == null) {
            return -1;
        }
        if (path2 == null) {
            return 1;
        }

        int depth1 = 0;
        int depth2 = 0;
        try {
            depth1 = trim(path1, "/").split("/").length;
            depth2 = trim(path2, "/").split("/").length;
        } catch (Exception ignore) {}

        // Deeper paths sort first. For "a/b/c" against "/a/", the depths are 3 and 1, so the
        // result is -2. A null path sorts before any non-null path. Trimming the slashes makes "/"
        // and "" count as depth 1.
        return depth2 - depth1;
    }

    /**
     * Clears the map first, so null or malformed JSON leaves it empty. An empty JSON object
     * instead stores an "EMPTY" marker, which keeps "loaded but empty" apart from "nothing
     * loaded".
     */
    public static void loadStringSettings(Gson gson, String jsonStr) {
        try {
            stringSettings.clear();
            if (jsonStr == null) {
                return;
            }
            final Map<String, String> settings = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>(){}.getType());
            if (settings != null) {
                if (settings.size() == 0) {
                    stringSettings.put("EMPTY", "");
                } else {
                    stringSettings.putAll(settings);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first host from the listed domains decides the result; later hosts are never
     * checked. The cookie string must hold all three markers.
     */
    public static boolean hasGoogleSession(Collection<String> hosts) {
        try {
            if (hosts == null || hosts.size() == 0) {
                return false;
            }
            for (String host : hosts) {
                if (TextUtils.isEmpty(host)) {
                    continue;
                }
                if (host.equals("googleusercontent.com") || host.endsWith(".googleusercontent.com")
                        || host.equals("drive.google.com") || host.endsWith(".drive.google.com")
                        || host.equals("docs.google.com") || host.endsWith(".docs.google.com")) {
                    // Cookies are read from the docs origin for docs hosts and from the drive
                    // origin for every other matching host.
                    final String cookies = fetchCookies("https://" + (host.equals("docs.google.com") || host.endsWith(".docs.google.com") ? "docs.google.com" : "drive.google.com"));
                    return cookies != null && cookies.contains("SID=") && cookies.contains("SSID=")
                            && cookies.contains("_Secure-");
                }
            }
            return false;
        } catch (Throwable ignore) {}
        return false;
    }
    /**
     * Closing inside the try lets a close failure propagate. The finally block still releases the
     * stream when the write throws.
     */
    public static void writeBytes(File file, byte[] bytes) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new SmartFile(file).openOutputStream();
            outputStream.write(bytes);
            outputStream.close();
        } finally {
            AppUtils.closeQuietly(outputStream);
        }
    }

    public static void saveScheduleList(List scheduleList) {
        try {
            if (scheduleList != null && scheduleList.size() > 0) {
                ScheduleStore.save(getAppContext(), scheduleList);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * The in-memory cache is updated before writing, so it holds the new scheduler even if the
     * file write fails. The file is replaced on each call.
     */
    public static void saveScheduler(Context context, Scheduler scheduler) {
        if (scheduler == null) {
            return;
        }
        cachedScheduler = scheduler;
        FileOutputStream os = null;
        try {
            os = context.openFileOutput("scheduler.json", Context.MODE_PRIVATE);
            final String json = gson.toJson(scheduler);
            os.write(json.getBytes());
            os.flush();
        } catch (Throwable ignore) {}
        finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignore) {}
        }
    }
    public static String formatNumber(double d, boolean includeDecimal) {
        return AppUtils.formatDecimal(d, false, includeDecimal);
    }

    public static boolean hasAnySession(Context context) {
        return getSettings(context).getDriveCookie() != null
                || getSettings(context).getSessionCookie() != null
                || getSettings(context).getAuthCookie() != null;
    }

    /**
     * Rebuilds the index from every download task when none exists yet or when a refresh is asked
     * for. An existing instance is cleared and refilled rather than replaced.
     */
    public static Map getPreferenceMap(boolean refresh) {
        if (preferenceStore == null || refresh) {
            synchronized (preferenceLock) {
                if (preferenceStore != null) {
                    preferenceStore.clear();
                } else {
                    preferenceStore = new SiteSettingsIndex(false);
                }
                preferenceStore.addAll(DownloadManager.getInstance().getDownloads().getTasks().values());
            }
        }
        return preferenceStore == null ? new HashMap(0) : preferenceStore.toMap();
    }

    /**
     * Same rules as loadStringSettings: clear first, and store an "EMPTY" pair for an empty JSON
     * object.
     */
    public static void loadPairSettings(Gson gson, String jsonStr) {
        try {
            pairSettings.clear();
            if (jsonStr == null) {
                return;
            }
            final Map<String, StringPair> settings = gson.fromJson(jsonStr, new TypeToken<Map<String, StringPair>>(){}.getType());
            if (settings != null) {
                if (settings.size() == 0) {
                    pairSettings.put("EMPTY", new StringPair("", ""));
                } else {
                    pairSettings.putAll(settings);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void loadBooleanSettings(Gson gson, String jsonStr) {
        try {
            booleanSettings.clear();
            // "FLV" defaults to true. It is put before parsing, so a value in the JSON overrides
            // it, and it stays set even when the JSON is null or fails to parse.
            booleanSettings.put("FLV", true);
            if (jsonStr == null) {
                return;
            }
            final Map<String, Boolean> settings = gson.fromJson(jsonStr, new TypeToken<Map<String, Boolean>>(){}.getType());
            if (settings != null) {
                booleanSettings.putAll(settings);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as loadStringSettings, applied to extraStringSettings.
     */
    public static void loadExtraStringSettings(Gson gson, String jsonStr) {
        try {
            extraStringSettings.clear();
            if (jsonStr == null) {
                return;
            }
            final Map<String, String> settings = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>(){}.getType());
            if (settings != null) {
                if (settings.size() == 0) {
                    extraStringSettings.put("EMPTY", "");
                } else {
                    extraStringSettings.putAll(settings);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isGoogleHost(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String host = extractHost(url);
        return host.equals("googleusercontent.com") || host.endsWith(".googleusercontent.com")
                || host.equals("docs.google.com") || host.endsWith(".docs.google.com");
    }
    public static void applyReferrer(Context context) {
        openWithReferrer(context, "&referrer=utm_source%3D1DM%26utm_medium%3D1DM%2520nav%26utm_campaign%3DNav");
    }

    public static boolean isDriveHost(String host) {
        return host != null && (host.equals("drive.google.com") || host.endsWith(".drive.google.com"));
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat((Context) getLocalizedContext(context, getAppContext())) ? FORMAT_24H : FORMAT_12H;
    }
    /**
     * Resolves page metadata for a URL and retries at most once. The recursive call passes false
     * for allowRetry, so it cannot loop. Returns null when cancelled or when both attempts yield
     * nothing.
     */
    public static LinkInfo resolveLinkInfo(String url, AtomicReference<Cancelable> cancelable, boolean allowRetry) throws IOException {
        HttpResponse response = null;
        try {
            final String origin = extractHost(url);
            // Hosts under this suffix are probed first, because the URL itself may already serve
            // the media file.
            if (origin.endsWith(".tiktok.com"))  {
                // A direct media link needs no page parsing; failures fall through to the page request
                try {
                    response = requestPage(url, getSettings(getAppContext()).getUserAgent(), getReferer(getAppContext()), url, cancelable);
                    if (response != null && response.isSuccessful()) {
                        final String type = resolveMimeType(guessMimeType(response.getContentType(), getFileName(response.getFinalUrl())), response, getRange(response, response.getStatusCode() == 206));
                        if (type.startsWith("video/") || type.startsWith("audio/") || type.startsWith("image/")) {
                            return new LinkInfo(url, null, null);
                        }
                    }
                } catch (Throwable ignore) {}
            }
            // Reuses the probe response body when the probe succeeded, so the page is not
            // requested twice. Otherwise it fetches the page with a 30000 ms timeout.
            final String html = response != null && response.isSuccessful() ? readBody(response,true, false)
                    : fetchPageSource(
                    url,
                    null,
                    null,
                    getSettings(getAppContext()).getUserAgent(),
                    30000,
                    getReferer(getAppContext()),
                    cancelable,
                    origin.endsWith(".tiktok.com"),
                    null);
            if (!TextUtils.isEmpty(html)) {
                // Entity-encoded quotes are turned back into real quotes before parsing, so quoted
                // values embedded in attributes can be read.
                final LinkInfo linkInfo = parseLinkInfo(html.replace("&quot;", "\""), url);
                if (linkInfo != null) {
                    return linkInfo;
                }
            }

            if (allowRetry) {
                try {
                    // Waits roughly 3 to 5 seconds in 10 ms steps before retrying. Checking
                    // cancellation on each step lets a cancel end the wait within about 10 ms.
                    final int delay = randomBetween(300, 500);
                    for (int i = 0; i < delay; i++) {
                        if (cancelable != null && cancelable.get() != null && cancelable.get().isCanceled()) {
                            return null;
                        }
                        //noinspection BusyWait
                        Thread.sleep(10);
                    }
                } catch (Throwable ignore) {}

                return resolveLinkInfo(url, cancelable, false);
            }
        } finally {
            // Closes the probe response on every path, including the early returns and the retry.
            AppUtils.closeQuietly(response);
        }
        return null;
    }
    /**
     * Sets resolved only when a theme color is stored and never resets it, so callers should pass
     * it in as false.
     */
    public static int getAccentColor(Context context, AtomicBoolean resolved) {
        final Integer theme = getSettings(context).getThemeColor();
        if (theme != null) {
            resolved.set(true);
            return theme;
        }
        return Color.parseColor("#F46C36");
    }
    /**
     * A fragment is kept when the URL has no '?'. When it has one, everything from the first '?'
     * is dropped.
     */
    public static String stripQuery(String url) {
        return !isNullOrEmpty(url) && url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
    }

    /**
     * true selects primaryQueue, false selects secondaryQueue.
     */
    public static TaskQueue getQueue(boolean allowResume) {
        return allowResume ? primaryQueue : secondaryQueue;
    }

    /**
     * Each component is expected in 0..1 and is rounded to the nearest byte. For example, 0.5 *
     * 255 + 0.5 = 128. With alpha 1.0 the result is negative, which is the normal packed ARGB
     * form.
     */
    public static int toArgb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255f + 0.5f) << 24 | (int) (red * 255f + 0.5f) << 16 |
                (int) (green * 255f + 0.5f) << 8 | (int) (blue * 255f + 0.5f);
    }

    /**
     * True only when resolution set the flag and also produced a non-empty URL.
     */
    public static boolean resolvesUrl(final String url) {
        final AtomicBoolean resolved = new AtomicBoolean(false);
        final String finalUrl = resolveUrl(url, resolved);
        return resolved.get() && !TextUtils.isEmpty(finalUrl);
    }

    public static String normalize(String url, boolean stripQuery) {
        return normalizeUrl(url, stripQuery, false);
    }

    public static AppSettings getSettings(Context context) { return AppSettings.get(context); }

    public static AppSettings getPrefs(Context context) { return AppSettings.get(context); }

    public static AppSettings getPreferences(Context context) { return AppSettings.get(context); }

    public static AppSettings prefs(Context context) { return AppSettings.get(context); }

    /*
 * The class is abstract and holds only static members, so it is used through the class name and is
 * not instantiated directly.
 */
	public static final Object lock = new Object();
    public static Map cachedMap;
    public static final Map pendingMap = new HashMap();
    public static String userAgentCache = null;
    public static boolean uaReady = false;
    /**
     * sizeOf is not overridden, so the limit counts entries.
     */
    public static final LruCache lruCache = new LruCache(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean linkFlag = false;
    public static final Map memo = new HashMap();
    public static final Map orderedMap = new LinkedHashMap();

    public static Long cachedTimestamp = null;

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. The (.*) groups are greedy, so the most specific
     * patterns have to be tried first.
     */
    public static final Pattern FILE_KEY_PATTERN = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern FILE_PATTERN = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern FOLDER_FILE_PATTERN = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    public static final Pattern FOLDER_KEY_PATTERN = Pattern.compile("^#F!(.*)!(.*)$", 2);
    public static final Pattern FOLDER_PATTERN = Pattern.compile("^folder/(.*)#(.*)$", 2);
    public static final Pattern SUBFOLDER_PATTERN = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", 2);

    public static Integer[] parseIntsOrDefault(String s, Integer[] defaults) {
        try {
            if (AppUtils.isBlank(s)) {
                return defaults;
            }
            // Limit -1 keeps empty and trailing tokens, so "1,,3," yields four slots. Any throw
            // returns the defaults as a whole.
            String[] tokens = s.split(",", -1);
            Integer[] result = new Integer[tokens.length];
            for (int i = 0; i < tokens.length; ++i) {
                String token = tokens[i];
                int parsed = AppUtils.toIntOrDefault(token, 0);
                result[i] = parsed;
            }
            return result;
        } catch (Throwable e) {
            return defaults;
        }

    }

    public static Integer[] parseUniqueInts(String value) {
        try {
            if (AppUtils.isBlank(value)) {
                return null;
            }
            // Without a limit, trailing empties are dropped, but an inner empty or spaced token
            // makes parseInt throw and the whole result becomes null. Duplicates keep first-seen
            // order: "3,1,3" gives [3,1].
            String[] parts = value.split(",");
            List values = new ArrayList();
            for (String part : parts) {
                int num = Integer.parseInt(part);
                if (!values.contains(num)) {
                    values.add(num);
                }
            }
            return (Integer[]) values.toArray(new Integer[0]);
        } catch (Throwable e) {
            return null;
        }

    }

    public static String getTorrentPath(Context context, String name) {
        String path;
        if (AppUtils.isBlank(name)) {
            return "";
        }
        // Names are upper-cased, so "abc" and "ABC" share one file. Mode 0 is
        // Context.MODE_PRIVATE.
        path = new File(context.getDir("torrents", 0), name.toUpperCase() + ".torrent").getAbsolutePath();
        return path;
    }

    public static String getSessionString(Context context) {
        SessionPrefs sessionPrefs;
        String string;
        sessionPrefs = AppUtils.getSettings(context);
        string = sessionPrefs.getString();
        return string;
    }

    public static PreferenceReader getPreferenceReader(Context context) {
        AppSettings settings;
        Collection entries;
        HashMap map;
        java.util.Iterator iterator;
        PrefEntry entry;
        Object key;
        Object value;
        settings = AppUtils.getSettings(context);
        entries = settings.getEntries();
        map = new HashMap(entries.size());
        iterator = entries.iterator();
        while (iterator.hasNext()) {
            // An entry whose key or value throws is skipped. A later entry with the same key
            // overwrites an earlier one.
            entry = (PrefEntry) iterator.next();
            try {
                key = entry.getKey();
                value = entry.getValue();
                map.put(key, value);
            } catch (Throwable ignored) {
            }
        }
        return new PreferenceReader(map);

    }

    public static Object findValue(JSONObject json, String... keys) throws JSONException {
        return AppUtils.findValueExcluding(json, null, keys);
    }

    /**
     * Depth-first search: for each name in turn, a direct key match returns at once; otherwise
     * object and array values are searched before later names. A deep match under an earlier name
     * therefore beats a direct key further on. Excluded names are neither matched nor descended
     * into, and only JSONObject elements of arrays are searched.
     */
    public static Object findValueExcluding(JSONObject json, Set exclusions, String... keys) throws JSONException {
        JSONArray names;
        Object result;
        JSONArray array;
        if (json == null) {
            names = null;
        } else {
            names = json.names();
        }
        if (names != null && names.length() != 0) {
            if (keys != null && keys.length != 0) {
                for (int i = 0; i < names.length(); ++i) {
                    String name = names.getString(i);
                    if (exclusions == null || !exclusions.contains(name)) {
                        for (String str : keys) {
                            if (name.equals(str)) {
                                // Returns the raw value, which may be JSONObject.NULL rather than
                                // null.
                                return json.get(str);
                            }
                        }
                        result = json.get(name);
                        if (result instanceof JSONArray) {
                            array = (JSONArray) result;
                            for (int j = 0; j < array.length(); ++j) {
                                try {
                                    Object element = array.get(j);
                                    if (element instanceof JSONObject) {
                                        Object match = findValueExcluding((JSONObject) element, exclusions, keys);
                                        if (match != null) {
                                            return match;
                                        }
                                    }
                                } catch (Throwable e) {
                                }
                            }
                            continue;
                        }
                        if (result instanceof JSONObject) {
                            Object nested = findValueExcluding((JSONObject) result, exclusions, keys);
                            if (nested != null) {
                                return nested;
                            }
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    public static HttpResponse postRequest(String url, JSONObject data, boolean verifySsl, AtomicReference canceled) throws IOException {
        JSONArray payload;
        URL target;
        RequestBody body;
        String timeout;
        target = new URL(url);
        HttpRequest2.HttpRequestBuilder requestBuilder = new HttpRequest2.HttpRequestBuilder().url(target);
        // The object is sent inside a one-element JSON array: {"a":"f"} goes out as [{"a":"f"}].
        payload = new JSONArray(Collections.singletonList(data));
        body = RequestBody.create(MediaType.parse("application/json"), payload.toString());
        requestBuilder.method("POST", body);
        timeout = String.valueOf(60000);
        requestBuilder.header("CONNECT_TIMEOUT", timeout);
        requestBuilder.header("READ_TIMEOUT", timeout);
        HttpRequestOptions options = getSettings(getAppContext());
        applyRequestOptions(target, requestBuilder, options);
        requestBuilder.header("Accept", "*/*");
        requestBuilder.header("Accept-Encoding", "gzip, deflate");
        // The call is published before execute so another thread can cancel it while this one
        // blocks.
        Cancelable call = createCall(verifySsl).newCall(requestBuilder.build());
        if (canceled != null) {
            canceled.set(call);
        }
        HttpResponse response = call.execute();
        return response;
    }


    public static LinkType getLinkType(String url) {
        String host;
        host = extractHost(url);
        if (TextUtils.isEmpty(host) || !host.equals("mega.nz") && !host.equals("mega.io") && !host.equals("mega.co.nz") && !host.endsWith(".mega.nz") && !host.endsWith(".mega.io") && !host.endsWith(".mega.co.nz")) {
            return LinkType.NONE;
        }
        String stripped = stripScheme(url);
        // Drops everything up to the first '/', which is the host, and trims surrounding slashes,
        // so the patterns see e.g. "folder/ID#KEY".
        url = trim(stripped.substring(stripped.indexOf("/") + 1), "/");
        // Order matters. The folder patterns are greedy, so the "/file/" and "/folder/" forms are
        // tested before the plain folder form, or a file inside a folder would be typed as a
        // folder.
        if (FILE_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FILE;
        } else if (FILE_KEY_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FILE;
        } else if (FOLDER_FILE_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FILE;
        } else if (SUBFOLDER_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FOLDER;
        } else if (FOLDER_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FOLDER;
        } else if (FOLDER_KEY_PATTERN.matcher(url).find()) {
            return LinkType.MEGA_FOLDER;
        } else {
            return LinkType.MEGA;
        }
    }

    public static List fetchMegaFolder(Context context, String linkUrl, boolean trustAllCerts, AtomicReference requestRef) throws UnsupportedEncodingException {
        String folderId = null;
        String fileKey = null;
        String targetNodeId = null;
        String masterKey;
        JSONObject payload;
        HttpResponse httpResponse = null;
        String errorCode;

        Matcher matcher;


        try {
            try {
                String stripped = stripScheme(linkUrl);
                String path = trim(stripped.substring(stripped.indexOf("/") + 1), "/");

                // SUBFOLDER must be tried before FOLDER. FOLDER_PATTERN also matches
                // "folder/X#K/folder/Y", which would leave "K/folder/Y" in the key group.
                matcher = SUBFOLDER_PATTERN.matcher(path);

                if (matcher.find()) {
                    folderId = matcher.group(1);
                    fileKey = normalizeKey(matcher.group(2));
                    targetNodeId = matcher.group(3);
                } else if ((matcher = FOLDER_PATTERN.matcher(path)).find()) {
                    folderId = matcher.group(1);
                    fileKey = normalizeKey(matcher.group(2));
                } else if ((matcher = FOLDER_KEY_PATTERN.matcher(path)).find()) {
                    folderId = matcher.group(1);
                    fileKey = normalizeKey(matcher.group(2));
                }

                if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(fileKey)) {

                    try {
                        masterKey = decodeUtf8(Base64.decode(fileKey.replace("-", "+").replace("_", "/").replace(",", ""), Base64.NO_WRAP)).trim();

                        // A 64-digit key is folded into the 32-digit AES key by XOR of its halves
                        if (masterKey.length() == 64) {
                            // Worked example: digits 0–15 "ffffffffffffffff" XOR digits 32–47
                            // "0000000000000001" give "fffffffffffffffe", and digits 16–31 pair
                            // with 48–63 the same way. Sixteen hex digits fill a long exactly, so
                            // longValue keeps every bit, and %016x prints negatives and leading
                            // zeros as 16 digits. A non-hex digit makes BigInteger throw into the
                            // error below.
                            masterKey = String.format("%016x", Long.valueOf(new BigInteger(masterKey.substring(0, 16), 16).longValue() ^ new BigInteger(masterKey.substring(32, 48), 16).longValue()))
                                    + String.format("%016x", Long.valueOf(new BigInteger(masterKey.substring(16, 32), 16).longValue() ^ new BigInteger(masterKey.substring(48), 16).longValue()));
                        } else if (masterKey.length() != 32) {
                            throw new Exception();
                        }
                    } catch (Throwable e) {
                        DownloadError error;
                        error = new DownloadError(165, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_invalid_key));
                        throw error;
                    }

                    payload = new JSONObject();
                    payload.put("a", "f");
                    payload.put("c", "1");
                    payload.put("r", "1");
                    payload.put("ca", "1");

                    httpResponse = postRequest(buildUrl(context, "n=" + folderId), payload, trustAllCerts, requestRef);

                    // A successful status can still carry an error code in the body, so that is
                    // checked before the listing is parsed.
                    if (httpResponse.isSuccessful()) {
                        String responseText = readResponseBody(httpResponse, false, true);

                        errorCode = parseErrorCode(responseText);
                        if ("-15".equals(errorCode)) {
                            getSettings(getAppContext()).setStatus("E");

                            DownloadError error;
                            error = new DownloadError(166, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
                            throw error;

                        } else if ("-16".equals(errorCode)) {
                            // the listing in this response is still read afterwards
                            retryRequest(context, trustAllCerts, requestRef);
                        } else if ("-17".equals(errorCode)) {

                            DownloadError error;
                            error = new DownloadError(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                            throw error;

                        } else if ("-9".equals(errorCode)) {

                            DownloadError error;
                            error = new DownloadError(121, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_file_not_found));
                            throw error;

                        } else if (isKnownError(errorCode)) {
                            DownloadError error;
                            error = new DownloadError(169, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_server_error));
                            throw error;
                        }

                        // The request body was a one-element array, so the reply is read as an
                        // array whose first object carries the node list "f".
                        JSONArray jsonArray = new JSONArray(responseText).getJSONObject(0).getJSONArray("f");
                        Map indexMap = new HashMap(jsonArray.length());

                        Set filterSet = null;

                        // With a subfolder link, filterSet starts with the target handle and gains
                        // every folder whose parent is already in it. Files are then kept only if
                        // their parent is in the set, so files in the target and below it are
                        // returned.
                        if (!TextUtils.isEmpty(targetNodeId)) {
                            filterSet = new HashSet(Collections.singletonList(targetNodeId));
                        }

                        // First pass: folders, building each folder's relative path
                        for (int index = 0; index < jsonArray.length(); index++) {
                            payload = jsonArray.getJSONObject(index);

                            if (payload.getString("t").equals("1")) {
                                String key = payload.getString("k");
                                // The key field is split at the first ':' and only the part after
                                // it is used. Without a ':', indexOf gives -1, so the whole string
                                // is kept.
                                key = key.substring(key.indexOf(':') + 1);

                                key = decryptKeyPair(context, masterKey, key).getKey();

                                IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(key), "AES");

                                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

                                // NoPadding returns whole blocks, so trim (which drops every char
                                // up to U+0020) removes trailing NUL fill. The "MEGA" prefix is
                                // then cut before the rest is parsed as JSON.
                                String data = new String(cipher.doFinal(Base64.decode(payload.getString("a").replace("-", "+").replace("_", "/").replace(",", ""), Base64.NO_WRAP)), "UTF-8").trim();

                                if (data.startsWith("MEGA")) {
                                    data = data.substring(4);
                                }

                                String nodeName = toPathSegment(decodeName(new JSONObject(data).getString("n")));

                                String parentPath = (String) indexMap.get(payload.getString("p"));

                                String downloadPath;

                                String nodeHandle = payload.getString("h");

                                if (TextUtils.isEmpty(parentPath)) {
                                    downloadPath = nodeName;
                                    indexMap.put(nodeHandle, downloadPath);
                                } else {
                                    downloadPath = parentPath + "/" + nodeName;
                                    indexMap.put(nodeHandle, downloadPath);
                                }

                                if (filterSet != null) {

                                    if (nodeHandle.equals(targetNodeId) || filterSet.contains(payload.getString("p"))) {
                                        filterSet.add(nodeHandle);
                                    }
                                }
                            }
                        }
                        List values = new ArrayList(jsonArray.length());

                        // Second pass: files
                        for (int index = 0; index < jsonArray.length(); index++) {
                            payload = jsonArray.getJSONObject(index);

                            if (payload.getString("t").equals("0")) {
                                if (filterSet != null && !filterSet.contains(payload.getString("p"))) {
                                    continue;
                                }

                                // Each file gets its own link in the FOLDER_FILE form, built from
                                // the original host, folder id, key and the file handle, always
                                // over https.
                                String downloadUrl = "https://" + AppUtils.extractHost(linkUrl) + "/folder/" + folderId + "#" + fileKey + "/file/" + payload.getString("h");

                                StringPair keyPair;
                                String key = payload.getString("k");
                                key = key.substring(key.indexOf(':') + 1);

                                keyPair = decryptKeyPair(context, masterKey, key);

                                String decodedKey = keyPair.getKey();
                                String decodedIv = keyPair.getValue();

                                IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));

                                SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(decodedKey), "AES");

                                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

                                String metadataJson = new String(cipher.doFinal(Base64.decode(payload.getString("a").replace("-", "+").replace("_", "/").replace(",", ""), Base64.NO_WRAP)), "UTF-8").trim();

                                if (metadataJson.startsWith("MEGA")) {
                                    metadataJson = metadataJson.substring(4);
                                }

                                String fileName = toPathSegment(decodeName(new JSONObject(metadataJson).getString("n")));

                                String relativePath = (String) indexMap.get(payload.getString("p"));
                                long fileSize = payload.getLong("s");

                                // relativePath is null for a file whose parent folder is not in
                                // indexMap.
                                DownloadItem2 downloadItem = new DownloadItem2(downloadUrl, null, relativePath, fileName, fileSize, decodedKey, decodedIv);

                                values.add(downloadItem);
                            }
                        }
                        return values;
                    } else if (httpResponse.getStatusCode() == 509) {
                        DownloadError error;
                        error = new DownloadError(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                        throw error;
                    } else {
                        httpResponse.applyCookies(getAppContext());
                    }
                } else if (!TextUtils.isEmpty(folderId)) {
                    DownloadError error;
                    error = new DownloadError(164, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_missing_key));
                    throw error;
                }
                // null is returned when no folder pattern matched. It is also returned when the
                // response failed with a status other than 509, after its cookies are applied.
                return null;
            } finally {
                releaseResponse(httpResponse);
            }
        } catch (Throwable throwable) {
            // Every failure, checked or not, leaves as an unchecked rethrow, and the finally block
            // has already released the response.
            throw rethrow(throwable);
        }
    }

    /**
     * Turns one node name into a single path segment: "a/b" becomes "a_b", and "." or ".." become
     * "_". A name therefore never adds, or steps up, a directory level.
     */
    private static String toPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = name.replace('/', '_').replace('\\', '_');
        if (segment.equals(".") || segment.equals("..")) {
            return "_";
        }
        return segment;
    }

    public static String getUserAgent(Context context) {
        // A configured value wins. Otherwise a string is built once from Build fields, with fixed
        // fallbacks for blank fields, and cached for later calls.
        String userAgent = getSettings(context).getValue("mobile_user_agent");
        if (AppUtils.isBlank(userAgent)) {
            if (AppUtils.isBlank(AppUtils.userAgentCache)) {
                StringBuilder builder = new StringBuilder().append("Mozilla/5.0 (Linux; U; Android ");
                String release = Build.VERSION.RELEASE;
                if (AppUtils.isBlank(release)) {
                    release = "10";
                }
                builder.append(release).append("; en-us; ");
                String model = Build.MODEL;
                if (AppUtils.isBlank(model)) {
                    model = "Nexus 6P";
                }
                builder.append(model).append(" Build/");
                String id = Build.ID;
                if (AppUtils.isBlank(id)) {
                    id = "OPM3.171019.014";
                }
                builder.append(id).append(") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36");
                userAgentCache = normalizeUserAgent(context, builder.toString());

            }
            return userAgentCache;
        } else {
            return userAgent;
        }
    }

    public static Map getHeaderMap() {
        return buildHeaders(false);
    }

    public static String getFileNameFromUrl(String value) {
        if (AppUtils.isBlank(value)) {
            return "";
        }
        // Decoding happens before splitting, so an encoded "%2F" acts as a separator and "+"
        // becomes a space: "a/b%20c/" gives "b c". A failed decode keeps the raw text.
        String trimmed = trim(value.trim(), "/");
        try {
            trimmed = URLDecoder.decode(trimmed, "UTF-8");
        } catch (Exception ignored) {}
        if (trimmed.contains("/")) {
            // 47 is '/'.
            trimmed = trimmed.substring(trimmed.lastIndexOf(47) + 1);
        }
        return trimmed;
    }
    public static Map keyMap;
    public static Map contextMap;
    public static final Map decodedCache = new HashMap<>();
    public static String sessionId = null;
    public static boolean sessionValid = false;
    /**
     * LruCache counts entries unless sizeOf is overridden. The limit is 50000 entries from API 26
     * and 30000 below.
     */
    public static final LruCache nodeCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean loggedIn = false;
    /**
     * The flag 2 is Pattern.CASE_INSENSITIVE. It applies to the three link patterns below as well.
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);
    public static final Map linkKeyCache = new HashMap<>();
    public static final Map recentLinks = new LinkedHashMap<>();
    public static final Map pendingKeys = new HashMap<>();
    public static Long abmFlut = null;
    public static final Pattern hashLinkPattern = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern filePattern = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    /**
     * The counter starts at a random value in (-2^32, 0]. buildApiUrl takes the next value for
     * every request, so ids rise by one per call within a process.
     */
    public static final AtomicLong requestIds = new AtomicLong((long) -Math.floor(Math.random() * 4.294967296E9));

    // Reloads the settings snapshot when forced or not loaded yet
    public static Map getKeyMap(boolean both){
        try {
            // Passing true forces a reload even when a map is already loaded. The lock keeps two
            // reloads from interleaving clear() and putAll().
            if (both || keyMap == null){
                synchronized(lock){
                    if (keyMap == null){
                        keyMap = new HashMap();
                    }else {
                        keyMap.clear();
                    }

                    keyMap.putAll(WordDatabase.getInstance().getSettings().getAll());
                }
            }
        }catch(Exception ex){}

        return keyMap;
    }

    public static String buildApiUrl(Context context, String query) throws DownloadException {
        StringBuilder url = new StringBuilder("https://g.api.mega.co.nz/cs?id=");
        url.append(Long.valueOf(requestIds.incrementAndGet()).toString());
        String sessionId = megaSession(getAppContext()).getSessionId();

        // A session id of "E" stops every call with error 166 before any request is sent.
        if ("E".equals(sessionId)) {
            throw new DownloadException(166, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
        }

        // An empty session id leaves out sid entirely.
        if (!TextUtils.isEmpty(sessionId)) {
            url.append("&sid=").append(sessionId);
        }

        // The query is appended raw, so callers must pass it already encoded as key=value.
        if (!TextUtils.isEmpty(query)) {
            url.append("&").append(query);
        }

        return url.toString();
    }

    public static long getAbmFlut() {
        try {
            // The preference is read once and cached in abmFlut. Later changes to "abmflut" are
            // not seen in this process. Any failure returns 0 without caching.
            if (abmFlut == null) {
                abmFlut = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getLong("abmflut", 0L);
            }
            return abmFlut;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean fetchQuota(long amount, AtomicLong firstCounter, AtomicLong secondCounter) throws RemoteException {
        // The session key is passed only below API 29. From 29 on, null is passed.
        return fetchQuotaInternal(0, Build.VERSION.SDK_INT < 29 ? megaSession(getAppContext()).getKey() : null, amount, firstCounter, secondCounter);
    }

    /**
     * Resolves a folder link ("folder/<handle>#<key>/file/<node>") or a file link
     * ("file/<handle>#<key>" or "#!<handle>!<key>") to a download URL, name, size, key and IV.
     * Returns null when the handle is empty, the node is missing, or a non-509 HTTP failure was
     * reported. Throws DownloadException 164 for a missing key, 165 for an undecodable key, and
     * 166, 168, 121 or 169 for API errors.
     */
    public static MegaFile getMegaFile(Context context, String link, boolean abort, AtomicReference abmService) throws DownloadException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        HttpResponse response = null;
        try {
            String normalized = normalizeLink(link);
            int slashIndex = normalized.indexOf("/");
            String path = stripAfter(normalized.substring(slashIndex + 1), "/");
            Matcher folderMatcher = folderPattern.matcher(path);

            String nodeHandle;
            String responseBody;

            // Check if it's a folder link
            if (folderMatcher.find()) {
                String folderHandle = folderMatcher.group(1);
                if (!TextUtils.isEmpty(folderHandle)) {
                    String folderKeyHex = decodeLinkKey(folderMatcher.group(2));
                    nodeHandle = folderMatcher.group(3);

                    // Validate key and handle
                    if (!TextUtils.isEmpty(folderKeyHex) && !TextUtils.isEmpty(nodeHandle)) {
                        String nodeKeyHex;
                        try {
                            String encodedFolderKey = folderKeyHex.replace("-", "+").replace("_", "/").replace(",", "");
                            byte[] decodedKey = Base64.decode(encodedFolderKey, Base64.NO_WRAP);
                            String decodedKeyStr = decodeUtf8(decodedKey).trim();
                            if (decodedKeyStr.length() == 64) {
                                // 64-char key: fold the halves by XOR into a 32-char key
                                long key1 = new BigInteger(decodedKeyStr.substring(0, 16), 16).longValue();
                                long key2 = new BigInteger(decodedKeyStr.substring(32, 48), 16).longValue();
                                long ivPart1 = new BigInteger(decodedKeyStr.substring(16, 32), 16).longValue();
                                long ivPart2 = new BigInteger(decodedKeyStr.substring(48), 16).longValue();

                                // %016x pads each half back to 16 hex digits, so the folded key is
                                // always 32 hex chars (16 bytes) even when the XOR has leading
                                // zeros.
                                String combinedKey1 = String.format("%016x", key1 ^ key2);
                                String combinedKey2 = String.format("%016x", ivPart1 ^ ivPart2);
                                nodeKeyHex = combinedKey1 + combinedKey2;
                            } else if (decodedKeyStr.length() == 32) {
                                nodeKeyHex = decodedKeyStr;
                            } else {
                                throw new Exception("Invalid key length");
                            }

                        } catch (Throwable throwable) {
                            throw new DownloadException(165,
                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_invalid_key));
                        }

                        // Build JSON body for folder node lookup
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("a", "f");
                        requestBody.put("c", "1");
                        requestBody.put("r", "1");
                        requestBody.put("ca", "1");

                        String folderUrl = buildApiUrl(context, "n=" + folderHandle);
                        response = postRequest(folderUrl, requestBody, abort, abmService);

                        if (response.isSuccess()) {
                            responseBody = readBody(response, false, true);
                            String errorCode = getErrorCode(responseBody);

                            // The error-code checks run in this order, and the first match wins.
                            // Any other code that isErrorCode accepts becomes 169.
                            if ("-15".equals(errorCode)) {
                                megaSession(getAppContext()).setError("E");
                                throw new DownloadException(166,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
                            } else if ("-16".equals(errorCode)) {
                                refreshSession(context, abort, abmService);
                            } else if ("-17".equals(errorCode)) {
                                throw new DownloadException(168,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                            } else if ("-9".equals(errorCode)) {
                                throw new DownloadException(121,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_file_not_found));
                            } else if (isErrorCode(errorCode)) {
                                throw new DownloadException(169,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_server_error));
                            }

                            JSONArray nodes = (new JSONArray(responseBody)).getJSONObject(0).getJSONArray("f");

                            // Find the node by handle
                            for (int i = 0; i < nodes.length(); ++i) {
                                JSONObject node = nodes.getJSONObject(i);
                                if (node.getString("h").equals(nodeHandle)) {
                                    String keyData = node.getString("k");
                                    // 58 is ':'. With no colon, indexOf returns -1 and the whole
                                    // "k" value is passed on.
                                    int colonIndex = keyData.indexOf(58);
                                    StringPair stringPair = getStringPair(context, nodeKeyHex, keyData.substring(colonIndex + 1));
                                    String resolvedKey = stringPair.getKey();
                                    String resolvedIv = stringPair.getValue();

                                    IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                    SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(resolvedKey), "AES");
                                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                    // 2 is Cipher.DECRYPT_MODE.
                                    cipher.init(2, secretKey, iv);

                                    String attributesB64 = node.getString("a");
                                    String cleanAttributes = attributesB64.replace("-", "+").replace("_", "/").replace(",", "");
                                    byte[] attributeBytes = Base64.decode(cleanAttributes, Base64.NO_WRAP);
                                    // The cipher uses NoPadding, so input must be a multiple of 16
                                    // bytes. trim() strips trailing characters at or below U+0020,
                                    // which includes NUL bytes left after the JSON.
                                    String decryptedAttributes = new String(cipher.doFinal(attributeBytes), "UTF-8").trim();

                                    // Decrypted attributes start with the literal "MEGA". The JSON
                                    // parsed next begins right after those four characters.
                                    if (decryptedAttributes.startsWith("MEGA")) {
                                        decryptedAttributes = decryptedAttributes.substring(4);
                                    }

                                    JSONObject attributesJson = new JSONObject(decryptedAttributes);
                                    String encryptedName = attributesJson.getString("n");
                                    String filename = decodeName(encryptedName);

                                    // The folder listing response is closed here, before the
                                    // variable is reused for the second request. The finally block
                                    // only closes whichever response is assigned last.
                                    closeQuietly(response);

                                    // Request temp download URL for that node
                                    JSONObject fileRequestBody = new JSONObject();
                                    fileRequestBody.put("a", "g");
                                    fileRequestBody.put("g", "1");
                                    fileRequestBody.put("n", nodeHandle);

                                    String fileUrl = buildApiUrl(context, "n=" + folderHandle);
                                    response = postRequest(fileUrl, fileRequestBody, abort, abmService);

                                    if (response.isSuccess()) {
                                        responseBody = readBody(response, false, true);
                                        errorCode = getErrorCode(responseBody);

                                        if ("-15".equals(errorCode)) {
                                            megaSession(getAppContext()).setError("E");
                                            throw new DownloadException(166,
                                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
                                        } else if ("-16".equals(errorCode)) {
                                            refreshSession(context, abort, abmService);
                                        } else if ("-17".equals(errorCode)) {
                                            throw new DownloadException(168,
                                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                                        } else if ("-9".equals(errorCode)) {
                                            throw new DownloadException(121,
                                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_file_not_found));
                                        } else if (isErrorCode(errorCode)) {
                                            throw new DownloadException(169,
                                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_server_error));
                                        }

                                        JSONObject resultJson = new JSONArray(responseBody).getJSONObject(0);
                                        String downloadUrl = resultJson.getString("g");
                                        long size = node.getLong("s");

                                        return new MegaFile(downloadUrl, link, null, filename, size, resolvedKey, resolvedIv);
                                    } else if (response.getStatusCode() == 509) {
                                        throw new DownloadException(168,
                                                ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                                    } else {
                                        response.reportError(getAppContext());
                                    }
                                }
                            }
                        } else if (response.getStatusCode() == 509) {
                            throw new DownloadException(168,
                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                        } else {
                            response.reportError(getAppContext());
                        }

                        // Reached when the handle is not in the listing or the request failed in a
                        // way other than 509.
                        return null;
                    } else {
                        throw new DownloadException(164,
                                ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_missing_key));
                    }
                } else {
                    return null;
                }
            } else {
                // Not a folder link - check if it's a file or hash link
                Matcher fileMatcher = filePattern.matcher(path);
                String nodeKey;
                nodeHandle = null;
                if(fileMatcher.find()) {
                    nodeHandle = fileMatcher.group(1);
                    nodeKey = decodeLinkKey(fileMatcher.group(2));
                }else {
                    Matcher hashMatcher = hashLinkPattern.matcher(path);
                    if(hashMatcher.find()) {
                        nodeHandle = hashMatcher.group(1);
                        nodeKey = decodeLinkKey(hashMatcher.group(2));
                    }
                    else{
                        // Neither pattern matched, so both handle and key stay null and the method
                        // returns null below.
                        nodeKey = nodeHandle;
                    }
                }

                // Validate extracted node handle and key
                if (!TextUtils.isEmpty(nodeHandle)) {
                    if (TextUtils.isEmpty(nodeKey)) {
                        throw new DownloadException(164,
                                ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_missing_key));
                    } else {
                        String secretKey;
                        String nodeKey2;

                        try {
                            String encodedKey = nodeKey.replace("-", "+").replace("_", "/");
                            encodedKey = encodedKey.replace(",", "");
                            byte[] decodedKey = Base64.decode(encodedKey, Base64.NO_WRAP);
                            String decodedKeyStr = decodeUtf8(decodedKey).trim();

                            if (decodedKeyStr.length() == 64) {
                                // Derive 32-char key: XOR-folding split
                                long key1 = new BigInteger(decodedKeyStr.substring(0, 16), 16).longValue();
                                long key2 = new BigInteger(decodedKeyStr.substring(32, 48), 16).longValue();
                                long ivPart1 = new BigInteger(decodedKeyStr.substring(16, 32), 16).longValue();
                                long ivPart2 = new BigInteger(decodedKeyStr.substring(48), 16).longValue();

                                String combinedKey1 = String.format("%016x", key1 ^ key2);
                                String combinedKey2 = String.format("%016x", ivPart1 ^ ivPart2);
                                secretKey = combinedKey1 + combinedKey2;
                                // The IV string is quarter 2 of the key followed by 16 zero
                                // digits, giving 32 hex chars.
                                nodeKey2 = decodedKeyStr.substring(32, 48) + "0000000000000000";
                            } else {
                                throw new Exception();
                            }
                        } catch (Throwable throwable) {
                            throw new DownloadException(165,
                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_invalid_key));
                        }

                        // Build API request body
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("a", "g");
                        requestBody.put("g", "1");
                        // File links send the handle as "p" and no n= query. Folder nodes send "n"
                        // plus n= with the folder handle.
                        requestBody.put("p", nodeHandle);

                        String requestUrl = buildApiUrl(context, (String) null);
                        response = postRequest(requestUrl, requestBody, abort, abmService);

                        if (response.isSuccess()) {
                            responseBody = readBody(response, false, true);
                            String errorCodeStr = getErrorCode(responseBody);

                            // Handle common error codes
                            if ("-15".equals(errorCodeStr)) {
                                megaSession(getAppContext()).setError("E");
                                throw new DownloadException(166,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
                            } else if ("-16".equals(errorCodeStr)) {
                                refreshSession(context, abort, abmService);
                            } else if ("-17".equals(errorCodeStr)) {
                                throw new DownloadException(168,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                            } else if ("-9".equals(errorCodeStr)) {
                                throw new DownloadException(121,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_file_not_found));
                            } else if (isErrorCode(errorCodeStr)) {
                                throw new DownloadException(169,
                                        ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_server_error));
                            }

                            JSONArray resultArray = new JSONArray(responseBody);
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String encryptedAttr = resultObject.getString("at").replace("-", "+").replace("_", "/");
                            encryptedAttr = encryptedAttr.replace(",", "");
                            byte[] encryptedAttrBytes = Base64.decode(encryptedAttr, Base64.NO_WRAP);

                            IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                            SecretKeySpec aesKey = new SecretKeySpec(hexToBytes(secretKey), "AES");
                            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);

                            String decryptedAttrs = new String(cipher.doFinal(encryptedAttrBytes), "UTF-8").trim();
                            if (decryptedAttrs.startsWith("MEGA")) {
                                decryptedAttrs = decryptedAttrs.substring(4);
                            }

                            JSONObject jsonAttrs = new JSONObject(decryptedAttrs);
                            String fileName = decodeName(jsonAttrs.getString("n"));

                            return new MegaFile(resultObject.getString("g"), link, (String)null, fileName, resultObject.getLong("s"), secretKey, nodeKey2);
                        } else if (response.getStatusCode() == 509) {
                            throw new DownloadException(168,
                                    ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                        } else {
                            response.reportError(getAppContext());
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            }
        } finally {
            closeQuietly(response);
        }
    }

    public static DownloadConfig getDownloadConfig(String name) {
        try {
            String normalized = normalizeKey(name);
            // Blank or unnormalizable names, and any lookup failure, return null.
            if (!isBlank(normalized)) {
                return (DownloadConfig)getConfigMap().get(normalized);
            }
        } catch (Throwable t) {}

        return null;
    }

    public static boolean containsString(Collection collection, String target) {
        try {
            // A null collection or a non-String element throws, is caught, and returns false, even
            // if a later element would have matched.
            Iterator iterator = collection.iterator();

            while (iterator.hasNext()) {
                if (((String) iterator.next()).equals(target)) {
                    return true;
                }
            }
        }catch (Exception ex) {}

        return false;
    }

    public static HashMap hashMapOf4(Object k1, Object v1, Object k2, Object v2) {
        HashMap map = new HashMap(2);
        // If k1 equals k2, the map holds one entry with v2.
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static String resolveName(Context context, String name, String currentName) {
        try {
            String keyName = getKeyName(name);
            if (TextUtils.isEmpty(keyName)) {
                return null;
            } else {
                // There are three outcomes. With no pending entry, the default name is returned
                // only if hasKey holds, otherwise null. An empty entry keeps currentName, or uses
                // the fallback when currentName is empty. A non-empty entry is returned as the
                // name.
                String pendingName = (String)pendingKeys.get(keyName);
                if (pendingName == null) {
                    if (hasKey(name, keyName)) {
                        return getDefaultName(context);
                    }
                    return null;
                } else if (pendingName.length() == 0) {
                    return TextUtils.isEmpty(currentName) ? getFallbackName(context, "") : currentName;
                } else {
                    return pendingName;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static HashMap hashMapOf2(Object key, Object value) {
        HashMap map = new HashMap(1);
        map.put(key, value);
        return map;
    }

    // Maps a value to a level from 0 to 100 using fixed thresholds; the flag selects the threshold table.
    public static int bucketIndex(int v, boolean VIP) {
        // The tests run in ascending order and the first match returns, so each threshold must
        // stay above the one before it. Any negative v falls into level 0.
        if (VIP) {
            if (v < 4) {
                return 0;
            }
            if (v < 8) {
                return 1;
            }
            if (v < 12) {
                return 2;
            }
            if (v < 16) {
                return 3;
            }
            if (v < 20) {
                return 4;
            }
            if (v < 24) {
                return 5;
            }
            if (v < 28) {
                return 6;
            }
            if (v < 32) {
                return 7;
            }
            if (v < 36) {
                return 8;
            }
            if (v < 40) {
                return 9;
            }
            if (v < 44) {
                return 10;
            }
            if (v < 48) {
                return 11;
            }
            if (v < 52) {
                return 12;
            }
            if (v < 56) {
                return 13;
            }
            if (v < 60) {
                return 14;
            }
            if (v < 64) {
                return 15;
            }
            if (v < 68) {
                return 16;
            }
            if (v < 72) {
                return 17;
            }
            if (v < 76) {
                return 18;
            }
            if (v < 80) {
                return 19;
            }
            if (v < 84) {
                return 20;
            }
            if (v < 88) {
                return 21;
            }
            if (v < 92) {
                return 22;
            }
            if (v < 96) {
                return 23;
            }
            if (v < 100) {
                return 24;
            }
            if (v < 104) {
                return 25;
            }
            if (v < 108) {
                return 26;
            }
            if (v < 112) {
                return 27;
            }
            if (v < 116) {
                return 28;
            }
            if (v < 120) {
                return 29;
            }
            if (v < 124) {
                return 30;
            }
            if (v < 128) {
                return 31;
            }
            if (v < 132) {
                return 32;
            }
            if (v < 136) {
                return 33;
            }
            if (v < 140) {
                return 34;
            }
            if (v < 144) {
                return 35;
            }
            if (v < 148) {
                return 36;
            }
            if (v < 152) {
                return 37;
            }
            if (v < 156) {
                return 38;
            }
            if (v < 160) {
                return 39;
            }
            if (v < 164) {
                return 40;
            }
            if (v < 168) {
                return 41;
            }
            if (v < 172) {
                return 42;
            }
            if (v < 176) {
                return 43;
            }
            if (v < 180) {
                return 44;
            }
            if (v < 184) {
                return 45;
            }
            if (v < 188) {
                return 46;
            }
            if (v < 192) {
                return 47;
            }
            if (v < 196) {
                return 48;
            }
            if (v < 200) {
                return 49;
            }
            if (v < 204) {
                return 50;
            }
            if (v < 208) {
                return 51;
            }
            if (v < 212) {
                return 52;
            }
            if (v < 216) {
                return 53;
            }
            if (v < 220) {
                return 54;
            }
            if (v < 224) {
                return 55;
            }
            if (v < 228) {
                return 56;
            }
            if (v < 232) {
                return 57;
            }
            if (v < 236) {
                return 58;
            }
            if (v < 240) {
                return 59;
            }
            // From here the VIP steps widen from 4 to 8. Level 59 covers 236..239, level 60 covers
            // 240..247 and level 61 covers 248..255.
            if (v < 248) {
                return 60;
            }
            if (v < 256) {
                return 61;
            }
            // Levels 62..77 step by 48 up to 1024. For example, v = 500 gives 67 because 496 <=
            // 500 < 544.
            if (v < 304) {
                return 62;
            }
            if (v < 352) {
                return 63;
            }
            if (v < 400) {
                return 64;
            }
            if (v < 448) {
                return 65;
            }
            if (v < 496) {
                return 66;
            }
            if (v < 544) {
                return 67;
            }
            if (v < 592) {
                return 68;
            }
            if (v < 640) {
                return 69;
            }
            if (v < 688) {
                return 70;
            }
            if (v < 736) {
                return 71;
            }
            if (v < 784) {
                return 72;
            }
            if (v < 832) {
                return 73;
            }
            if (v < 880) {
                return 74;
            }
            if (v < 928) {
                return 75;
            }
            if (v < 976) {
                return 76;
            }
            if (v < 1024) {
                return 77;
            }
            // Levels 78..98 step by 400, from 1024 up to 9424. For example, v = 5000 gives 87
            // because 4624 <= 5000 < 5024.
            if (v < 1424) {
                return 78;
            }
            if (v < 1824) {
                return 79;
            }
            if (v < 2224) {
                return 80;
            }
            if (v < 2624) {
                return 81;
            }
            if (v < 3024) {
                return 82;
            }
            if (v < 3424) {
                return 83;
            }
            if (v < 3824) {
                return 84;
            }
            if (v < 4224) {
                return 85;
            }
            if (v < 4624) {
                return 86;
            }
            if (v < 5024) {
                return 87;
            }
            if (v < 5424) {
                return 88;
            }
            if (v < 5824) {
                return 89;
            }
            if (v < 6224) {
                return 90;
            }
            if (v < 6624) {
                return 91;
            }
            if (v < 7024) {
                return 92;
            }
            if (v < 7424) {
                return 93;
            }
            if (v < 7824) {
                return 94;
            }
            if (v < 8224) {
                return 95;
            }
            if (v < 8624) {
                return 96;
            }
            if (v < 9024) {
                return 97;
            }
            if (v < 9424) {
                return 98;
            }
            // Level 99 is wider than the 400-wide levels below it and spans 9424..10239.
            if (v < 10240) {
                return 99;
            }
            // Every v of 10240 or more is capped at 100.
            return 100;
        } else {
            // Below 256 this table is offset from the VIP one: v < 12 is level 0, and each 4 after
            // that adds one level. For example, v = 10 gives 0 here but 2 with VIP. From 256 up,
            // both tables use the same thresholds, so a change there has to be made in both.
            if (v < 12) {
                return 0;
            }
            if (v < 16) {
                return 1;
            }
            if (v < 20) {
                return 2;
            }
            if (v < 24) {
                return 3;
            }
            if (v < 28) {
                return 4;
            }
            if (v < 32) {
                return 5;
            }
            if (v < 36) {
                return 6;
            }
            if (v < 40) {
                return 7;
            }
            if (v < 44) {
                return 8;
            }
            if (v < 48) {
                return 9;
            }
            if (v < 52) {
                return 10;
            }
            if (v < 56) {
                return 11;
            }
            if (v < 60) {
                return 12;
            }
            if (v < 64) {
                return 13;
            }
            if (v < 68) {
                return 14;
            }
            if (v < 72) {
                return 15;
            }
            if (v < 76) {
                return 16;
            }
            if (v < 80) {
                return 17;
            }
            if (v < 84) {
                return 18;
            }
            if (v < 88) {
                return 19;
            }
            if (v < 92) {
                return 20;
            }
            if (v < 96) {
                return 21;
            }
            if (v < 100) {
                return 22;
            }
            if (v < 104) {
                return 23;
            }
            if (v < 108) {
                return 24;
            }
            if (v < 112) {
                return 25;
            }
            if (v < 116) {
                return 26;
            }
            if (v < 120) {
                return 27;
            }
            if (v < 124) {
                return 28;
            }
            if (v < 128) {
                return 29;
            }
            if (v < 132) {
                return 30;
            }
            if (v < 136) {
                return 31;
            }
            if (v < 140) {
                return 32;
            }
            if (v < 144) {
                return 33;
            }
            if (v < 148) {
                return 34;
            }
            if (v < 152) {
                return 35;
            }
            if (v < 156) {
                return 36;
            }
            if (v < 160) {
                return 37;
            }
            if (v < 164) {
                return 38;
            }
            if (v < 168) {
                return 39;
            }
            if (v < 172) {
                return 40;
            }
            if (v < 176) {
                return 41;
            }
            if (v < 180) {
                return 42;
            }
            if (v < 184) {
                return 43;
            }
            if (v < 188) {
                return 44;
            }
            if (v < 192) {
                return 45;
            }
            if (v < 196) {
                return 46;
            }
            if (v < 200) {
                return 47;
            }
            if (v < 204) {
                return 48;
            }
            if (v < 208) {
                return 49;
            }
            if (v < 212) {
                return 50;
            }
            if (v < 216) {
                return 51;
            }
            if (v < 220) {
                return 52;
            }
            if (v < 224) {
                return 53;
            }
            if (v < 228) {
                return 54;
            }
            if (v < 232) {
                return 55;
            }
            if (v < 236) {
                return 56;
            }
            if (v < 240) {
                return 57;
            }
            if (v < 244) {
                return 58;
            }
            if (v < 248) {
                return 59;
            }
            if (v < 252) {
                return 60;
            }
            if (v < 256) {
                return 61;
            }
            if (v < 304) {
                return 62;
            }
            if (v < 352) {
                return 63;
            }
            if (v < 400) {
                return 64;
            }
            if (v < 448) {
                return 65;
            }
            if (v < 496) {
                return 66;
            }
            if (v < 544) {
                return 67;
            }
            if (v < 592) {
                return 68;
            }
            if (v < 640) {
                return 69;
            }
            if (v < 688) {
                return 70;
            }
            if (v < 736) {
                return 71;
            }
            if (v < 784) {
                return 72;
            }
            if (v < 832) {
                return 73;
            }
            if (v < 880) {
                return 74;
            }
            if (v < 928) {
                return 75;
            }
            if (v < 976) {
                return 76;
            }
            if (v < 1024) {
                return 77;
            }
            if (v < 1424) {
                return 78;
            }
            if (v < 1824) {
                return 79;
            }
            if (v < 2224) {
                return 80;
            }
            if (v < 2624) {
                return 81;
            }
            if (v < 3024) {
                return 82;
            }
            if (v < 3424) {
                return 83;
            }
            if (v < 3824) {
                return 84;
            }
            if (v < 4224) {
                return 85;
            }
            if (v < 4624) {
                return 86;
            }
            if (v < 5024) {
                return 87;
            }
            if (v < 5424) {
                return 88;
            }
            if (v < 5824) {
                return 89;
            }
            if (v < 6224) {
                return 90;
            }
            if (v < 6624) {
                return 91;
            }
            if (v < 7024) {
                return 92;
            }
            if (v < 7424) {
                return 93;
            }
            if (v < 7824) {
                return 94;
            }
            if (v < 8224) {
                return 95;
            }
            if (v < 8624) {
                return 96;
            }
            if (v < 9024) {
                return 97;
            }
            if (v < 9424) {
                return 98;
            }
            if (v < 10240) {
                return 99;
            }
            return 100;
        }
    }

    // Decodes a hex string into bytes; a trailing odd character is ignored.
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        }
        // Null and one-character input both return null, not an empty array, so callers must
        // handle null.
        if (str.length() < 2) {
            return null;
        }
        // Integer division drops the last character of an odd-length string. For example, "abc"
        // gives one byte, 0xab.
        byte[] digest = new byte[str.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            int index = i * 2;
            // Each pair is read as base 16 and narrowed to a byte, so "ff" becomes -1. For
            // example, "0aff" gives {10, -1}. A non-hex pair makes parseInt throw
            // NumberFormatException, which is not caught here.
            digest[i] = (byte) Integer.parseInt(str.substring(index, index + 2), 16);
        }
        return digest;
    }
    public final static Map<String, Integer> domainIds = new LinkedHashMap<>();
    public final static SiteSettingsIndex defaultSiteIndex = new SiteSettingsIndex(true);
    public final static Set<String> reservedFolderNames = new HashSet<String>(Arrays.asList(".hidden", "General",
            "Compressed", "Documents", "Music", "Videos", "Photos", "Programs",
            "Torrents", "Subtitles", "Others"));

    public final static AtomicBoolean factoryReady = new AtomicBoolean(false);
    public final static AtomicInteger requestCounter = new AtomicInteger(0);
    public static ProxyConnectionFactory preferredFactory;
    public static ProxyConnectionFactory defaultFactory;
    public static Long cachedLong = null;
    public static volatile Integer cachedInteger = null;

    public static HttpResponse fetchUrl(final HttpResponse response,
                                        final StringBuilder effectiveUrl, String url,
                                        final boolean preferPrimary, final String cookie,
                                        final String authHeader, final String proxyHeader,
                                        final String cfClearance, final String userAgent,
                                        final String referer, final String rangeHeader,
                                        int timeout, final String authorization,
                                        final int retryTime, final boolean throwErrors,
                                        AtomicBoolean invalidCFClearance,
                                        AtomicInteger requestId,
                                        AtomicReference requestRef,
                                        Map<String, String> webHeadersMap) throws DownloadError, IOException {

        try {
            if (isUnsupportedUrl(url))
                throw new DownloadError(109, getAppContext().getString(R.string.error_unsupported_url));

            HttpResponse res;
            res = fetchInternal(response, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, rangeHeader, timeout, authorization, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);
            if (res != null) {
                res.processHeaders(webHeadersMap);
                if (effectiveUrl != null && effectiveUrl.length() == 0 && res.hasBody()) {
                    if (!matchesPath(res.getRequestUrl(), res.getFinalUrl())) {
                        effectiveUrl.append(res.getFinalUrl());
                    }
                }
            }

            return res;
        } catch (SSLException sslException) {
            if (!url.toLowerCase().startsWith("https://"))
                throw sslException;

            sslException.printStackTrace();

            releaseResponse(response);
            effectiveUrl.setLength(0);

            // retry the same address over plain http
            url = url.replaceFirst("(?i)https://", "http://");
            try {
                HttpResponse res;
                res = fetchInternal(null, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, rangeHeader, timeout, authorization, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);

                if (effectiveUrl.length() == 0) effectiveUrl.append(url);

                if (res != null) {
                    res.processHeaders(webHeadersMap);
                    if (effectiveUrl.length() == 0 && res.hasBody()) {
                        if (!matchesPath(res.getRequestUrl(), res.getFinalUrl())) {
                            effectiveUrl.append(res.getFinalUrl());
                        }
                    }
                }

                return res;
            } catch (Throwable e) {
                throw sslException;
            }
        }
    }

    public static String getWebViewDescription(Context context, boolean insertLoadUrl) {
        try {
            if (insertLoadUrl) insertLoadUrl = isInstalledFromStore(context, "com.android.vending");

            PackageInfo packageInfo = null;
            String packageName = null;

            packageInfo = WebViewCompat.getCurrentWebViewPackage(context);
            if (packageInfo == null) {
                // fall back to the hidden WebViewFactory
                String packageNameWebView = "android.webkit.WebViewFactory";
                Class<?> webview = Class.forName(packageNameWebView);
                try {
                    Method method = webview.getDeclaredMethod("getProvider");
                    method.setAccessible(true);
                    method.invoke(null);
                } catch (Throwable e) {
                }

                Method method = webview.getDeclaredMethod("getLoadedPackageInfo");
                method.setAccessible(true);
                packageInfo = (PackageInfo) method.invoke(null);
            }

            if (packageInfo == null)
                return null;

            try {
                CharSequence application = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
                packageName = application != null ? application.toString() : null;
            } catch (Throwable e) {
            }

            if (insertLoadUrl) {
                if (TextUtils.isEmpty(packageName)) {
                    return new StringBuilder().append("<a href='").append(AppUtils.decodeText("acnshd://whdcbjq?bw="))
                            .append(packageInfo.packageName).append("'>").append(packageInfo.packageName).append("</a>")
                            .append(" (").append(packageInfo.versionName).append(" - ")
                            .append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? packageInfo.getLongVersionCode() : packageInfo.versionCode).append(")").toString();
                } else {
                    String bullet = new StringBuilder().append("<a href='").append(AppUtils.decodeText("acnshd://whdcbjq?bw="))
                            .append(packageInfo.packageName).append("'>").append(packageName).append("</a>").toString();
                    return new StringBuilder().append(bullet).append(" [").append(packageInfo.packageName).append("]")
                            .append(" (").append(packageInfo.versionName).append(" - ")
                            .append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? packageInfo.getLongVersionCode() : packageInfo.versionCode).append(")").toString();
                }
            }

            if (TextUtils.isEmpty(packageName)) {
                return new StringBuilder().append(packageInfo.packageName).append(" (").append(packageInfo.versionName)
                        .append(" - ")
                        .append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? packageInfo.getLongVersionCode() : packageInfo.versionCode).append(")").toString();
            } else {
                String bullet = packageName;
                return new StringBuilder().append(bullet).append(" [").append(packageInfo.packageName).append("]")
                        .append(" (").append(packageInfo.versionName).append(" - ")
                        .append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P? packageInfo.getLongVersionCode() : packageInfo.versionCode).append(")").toString();
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static HttpResponse executeRequest(StringBuilder outUrl, String url,
                                               final boolean preferPrimary, final String cookie,
                                               final String authHeader, final String proxyHeader,
                                               final String cfClearance, final String userAgent,
                                               final String referer, int retryTime,
                                               final String rangeHeader,
                                               final boolean throwErrors,
                                               AtomicReference requestRef,
                                               Map<String, String> webHeadersMap) throws IOException {
        try {
            URL httpUrl = toUrl(url);
            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(httpUrl);

            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }

            if (!TextUtils.isEmpty(authHeader)) {
                builder.header("Authorization", authHeader);
            }

            applyHeaders(httpUrl, builder, userAgent);
            builder.header("Accept", "*/*");
            if (!TextUtils.isEmpty(referer)) {
                builder.header("Referer", referer);
                builder.header("Origin", getOrigin(referer));
            }

            if (webHeadersMap != null) for (Map.Entry<String, String> pair : webHeadersMap.entrySet()) {
                if (!"Range".equalsIgnoreCase(pair.getKey())) {
                    if (!"Accept-Encoding".equalsIgnoreCase(pair.getKey()))
                        builder.header(pair.getKey(), pair.getValue());
                }
            }

            String timeout = String.valueOf(retryTime);

            builder.header("CONNECT_TIMEOUT", timeout);
            builder.header("READ_TIMEOUT", timeout);
            builder.header("Cache-Control", "no-cache, no-store, must-revalidate");
            builder.header("Pragma", "no-cache");
            builder.header("Accept-Encoding", "identity");

            if (!TextUtils.isEmpty(rangeHeader)) {
                builder.header("Range", rangeHeader);
            }

            HttpResponse response;
            if (requestRef != null) {
                // expose the call so that it can be cancelled from outside
                HttpCall call = getFactory(preferPrimary).newCall(builder.build());
                requestRef.set(call);
                response = call.execute();
            } else {
                response = getFactory(preferPrimary).newCall(builder.build()).execute();
            }

            return response;
        } catch (Throwable e) {
            releaseResponse(null);
            if (throwErrors)
                throw e;
        }

        return null;
    }

    public static WebsiteSettingsInfo getSiteSettings(String url, boolean useDefaults) {
        WebsiteSettingsInfo websiteSettings = null;
        url = normalizeUrl(url);

        if (!TextUtils.isEmpty(url) && !startsWithPrefix(url, "data:")) {
            SiteSettingsIndex index = siteSettingsIndex;
            if (index != null) {
                websiteSettings = index.lookup(url, useDefaults);
            }
            if (websiteSettings == null) {
                websiteSettings = defaultSiteIndex.lookup(url, useDefaults);
            }
        }

        return websiteSettings;
    }

    public static ProxyConnectionFactory getFactory(boolean blockAds) {
        try {
            // wait up to 10 seconds for the factories to be set up
            if (defaultFactory == null && !factoryReady.get()) {
                for (int i = 0; i < 500 && !factoryReady.get(); i++) {
                    SystemClock.sleep(20);
                }
            }
        } catch (Throwable e) {
        }

        if (blockAds) {
            ProxyConnectionFactory factory = preferredFactory;
            if (factory != null) {
                return factory;
            }
        }
        return defaultFactory;
    }

    public static HttpResponse fetchUrlNoMap(final HttpResponse response,
                                        final StringBuilder effectiveUrl, String url,
                                        final boolean preferPrimary, final String cookie,
                                        final String authHeader, final String proxyHeader,
                                        final String cfClearance, final String userAgent,
                                        final String referer, final String rangeHeader,
                                        int timeout, final String authorization,
                                        final int retryTime, final boolean throwErrors,
                                        AtomicBoolean invalidCFClearance,
                                        AtomicInteger requestId,
                                        AtomicReference requestRef) throws DownloadError, IOException {
        return fetchUrl(response, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, rangeHeader, timeout, authorization, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, null);
    }

    public static Integer getCachedInteger() {
        return cachedInteger;
    }

    public static boolean readNetworkUsage(int networkType, String subscriberId, long startTime, AtomicLong rxBytes, AtomicLong txBytes) throws RemoteException {
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);

        NetworkStats networkStats = networkStatsManager.querySummary(networkType, subscriberId, startTime, System.currentTimeMillis());
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        boolean found = false;
        long globalRxBytes = 0;
        long globalTxBytes = 0;

        boolean appUid = getSettings(getAppContext()).isAllUids();
        if (appUid) {
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);

                globalRxBytes += bucket.getRxBytes();
                globalTxBytes += bucket.getTxBytes();
                found = true;
            }
        } else {
            int uid = android.os.Process.myUid();
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    globalRxBytes += bucket.getRxBytes();
                    globalTxBytes += bucket.getTxBytes();

                    found = true;
                }
            }
        }
        networkStats.close();

        if (found) {
            if (rxBytes.get() <= 0 || globalRxBytes > rxBytes.get()) rxBytes.set(globalRxBytes);
            if (txBytes.get() <= 0 || globalTxBytes > txBytes.get()) txBytes.set(globalTxBytes);
        }
        return found;
    }

    public static String resolveDownloadPath(String currentPath, String downloadPath, boolean stripRootFolder) {
        try {
            File currentPathFd = new File(currentPath);
            String rootPath = getSettings(getAppContext()).getDownloadRoot();
            String oneDmPath = getSettings(getAppContext()).isDefaultRoot() || rootPath.endsWith("/1DM") ? null : rootPath.endsWith("/1DM") ? rootPath : rootPath + "/1DM";
            String fmAppPath1 = getStorageDir(getAppContext(), true);
            String fmAppPath2 = getStorageDir(getAppContext(), false);

            if (currentPath.equals(rootPath) || matchesPath(currentPath, oneDmPath) || matchesPath(currentPath, fmAppPath1) || matchesPath(currentPath, fmAppPath2)) return downloadPath;

            if (currentPathFd.getParentFile() != null) {
                String parentPath = currentPathFd.getParentFile().getAbsolutePath();
                if (parentPath.equals(rootPath) || matchesPath(parentPath, oneDmPath) || matchesPath(parentPath, fmAppPath1) || matchesPath(parentPath, fmAppPath2)) {
                    if (stripRootFolder && reservedFolderNames.contains(currentPathFd.getName())) return downloadPath;
                    downloadPath = removeSuffix(downloadPath, "/");
                    downloadPath += "/" + currentPathFd.getName();
                    return downloadPath;
                }
            } else {
                if (!stripRootFolder) {
                    downloadPath = removeSuffix(downloadPath, "/");
                    downloadPath += "/" + currentPathFd.getName();
                }
                return downloadPath;
            }

            List<String> paths = new ArrayList<>(4);
            if (!TextUtils.isEmpty(oneDmPath)) paths.add(oneDmPath);
            if (!TextUtils.isEmpty(rootPath)) paths.add(rootPath);
            if (!TextUtils.isEmpty(fmAppPath1)) paths.add(fmAppPath1);
            if (!TextUtils.isEmpty(fmAppPath2)) paths.add(fmAppPath2);

            for (String path: paths) {
                boolean fixed = currentPathFd.getAbsolutePath().startsWith(path + "/");
                if (fixed) {
                    String relativePath = currentPathFd.getAbsolutePath().replaceFirst(path + "/", "");
                    relativePath = trim(relativePath, "/");

                    if (stripRootFolder && reservedFolderNames.contains(relativePath)) return downloadPath;

                    downloadPath = removeSuffix(downloadPath, "/") + "/" + relativePath;
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return downloadPath;
    }

    public static String replaceExtension(String filename, String newExt) {
        if (TextUtils.isEmpty(filename)) return newExt;

        int parameters = filename.lastIndexOf('.');
        if (parameters >= 0) {
            filename = filename.substring(0, parameters) + newExt;
        } else {
            filename += newExt;
        }

        return filename;
    }

    public static String[] splitTilde(String value) {
        if (TextUtils.isEmpty(value))
            return null;

        if (value.equalsIgnoreCase("REMOVE"))
            return new String[0];

        return value.split("~~~", -1);
    }

    public static int nextRequestId() {
        return requestCounter.incrementAndGet();
    }

    public static String colorToHex(Integer color) {
        if (color != null && !AppUtils.isTransparent(color)) {
            return String.format("#%06X", Color.argb(Color.alpha(color), Color.green(color), Color.blue(color), Color.red(color)) & 0x00FFFFFF);
        }
        return "#FF0000";
    }

    public static Collection parseUrls(String data, boolean returnArray, boolean rejectGifLogVideo, boolean beautifyIntegrated) {
        return parseUrlList(data, returnArray, rejectGifLogVideo, beautifyIntegrated, null);
    }

    public static boolean lookupDomainId(String url, AtomicInteger id) {
        if (domainIds.size() > 0) try {
            if (TextUtils.isEmpty(url)) return false;

            int startIndex = url.lastIndexOf('.');
            if (startIndex != -1) {
                url = url.substring(0, startIndex);

                if (url.endsWith(".co")) url = url.substring(0, url.length() - 3);
            }

            Integer index = domainIds.get(url);
            if (index != null) {
                id.set(index);
                return true;
            }

            startIndex = url.indexOf('.');
            while (startIndex != -1) {
                url = url.substring(startIndex + 1);
                index = domainIds.get(url);
                if (index != null) {
                    id.set(index);
                    return true;
                }

                startIndex = url.indexOf('.');
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public static Collection parseUrlList(String data, boolean returnArray, boolean rejectGifLogVideo, boolean beautifyIntegrated, AtomicBoolean haveOneUrl) {
        if (data == null) return returnArray ? new ArrayList(0) : new LinkedHashSet(0);

        data = cleanInput(data);

        int magnetPos = data.toLowerCase().indexOf("magnet:?");
        beautifyIntegrated = beautifyIntegrated && AppUtils.isMagnetEnabled();

        if (AppUtils.isMagnetEnabled() && magnetPos != -1) {
            int endPos = data.length();
            int endPos1 = data.indexOf(" ", magnetPos);
            int endPos2 = data.indexOf("\n", magnetPos);
            int endPos3 = data.indexOf("\t", magnetPos);
            if (endPos1 != -1 && endPos1 < endPos) endPos = endPos1;
            if (endPos2 != -1 && endPos2 < endPos) endPos = endPos2;
            if (endPos3 != -1 && endPos3 < endPos) endPos = endPos3;

            Collection results;
            if (returnArray)
                results = new ArrayList(1);
            else
                results = new LinkedHashSet(1);

            results.add(data.substring(magnetPos, endPos));
            return results;
        }

        String[] parts = data.split("([\r\n\t])+", -1);
        Collection results;
        if (returnArray)
            results = new ArrayList(parts.length);
        else
            results = new LinkedHashSet(parts.length);

        if (parts.length > 1) {
            for (String p : parts) {
                p = p.trim();

                if (p.length() > 0) {
                    if (beautifyIntegrated && looksLikeMagnet(p))
                        results.add(normalizeEntry(p, beautifyIntegrated));
                    else {
                        TextMatcher m = new TextMatcher(p);
                        while (m.find()) {
                            String scheme = Uri.parse(m.group(1)).getScheme();
                            if (!isIgnoredScheme(scheme))
                                results.add(normalizeEntry(m.group(1), beautifyIntegrated));
                        }
                    }
                }
            }
        } else {
            String entry = normalizeEntry(data, beautifyIntegrated);

            if (entry.indexOf("magnet:?") == 0)
                results.add(entry);
            else {
                if (haveOneUrl != null) haveOneUrl.set(true);

                if (rejectGifLogVideo) {
                    if (isValidUrl(data))
                        results.add(entry);
                } else {
                    results.add(entry);
                }
            }
        }

        return results;
    }

    public static long[] parseLongs(String data) {
        if (TextUtils.isEmpty(data))
            return null;

        String[] values = data.split(",", -1);
        long[] priorities = new long[values.length];
        for (int i = 0; i < values.length; ++i) {
            priorities[i] = parseLong(values[i]);
        }

        return priorities;
    }

    public static boolean isKnownName(String name) {
        name = normalizeName(name);
        if (TextUtils.isEmpty(name)) return false;

        return blockedNames.contains(name);
    }

    public static int colorToInt(Integer color) {
        return color != null && !AppUtils.isTransparent(color) ? Color.argb(Color.alpha(color), Color.green(color), Color.blue(color), Color.red(color)) : Color.parseColor("#FF0000");
    }

    public static LinkInfo fetchLinkInfo(String url, AtomicReference requestRef) {
        StringBuilder effectiveUrl = new StringBuilder();
        String response = fetchText(url, effectiveUrl, null, AppUtils.getSettings(AppUtils.getAppContext()).isSecure(), 30 * 1000, AppUtils.getUserAgent(AppUtils.getAppContext()), requestRef, false, null);
        if (!TextUtils.isEmpty(response)) {
            LinkInfo result = parseLinkInfo(response.replace("&quot;", "\""), url);
            if (result == null && effectiveUrl.length() > 0) {
                // retry with the redirected address, without its query and a trailing /sent
                url = effectiveUrl.toString();
                int pos = url.indexOf('?');
                if (pos != -1) {
                    String url2 = url.substring(0, pos);
                    url2 = removeSuffix(url2, "/");
                    if (url2.endsWith("/sent")) {
                        url2 = url2.substring(0, url2.length() - "/sent".length());
                    }

                    response = fetchText(url2, null, null, AppUtils.getSettings(AppUtils.getAppContext()).isSecure(), 30 * 1000, AppUtils.getUserAgent(AppUtils.getAppContext()), requestRef, false, null);
                    if (!TextUtils.isEmpty(response)) {
                        result = parseLinkInfo(response.replace("&quot;", "\""), url2);
                    }
                }
            }

            return result;
        }

        return null;
    }

    // Static helpers for speed limits, package signatures, HTTP response bodies, the scheduler,
    // URLs and the clipboard.

	/**
	 * Entries are lowercase and start with a dot, so callers must lowercase the extension and keep
	 * the dot before looking it up.
	 */
	public static final Set staticExtensions = new HashSet(Arrays.asList(".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"));


	public static boolean isNullOrEmptyText(String value) {
		// The literal text "null", in any case, counts as empty.
		return value == null || value.length() == 0  || "null".equalsIgnoreCase(value);
	}
	
	
	public static boolean isPathUnderStorage(Context context, String str) {
    	try {
			if (TextUtils.isEmpty(str)) {
				return false;
			}

			String storageRoot = AppUtils.appendSuffix(AppUtils.getStorageRoot(context, true), "/");

			if (isBlank(storageRoot)) {
				return false;
			}

			// The prefix must be followed by '/', so a sibling directory whose name only starts
			// with the root's name does not match.
			return str.equals(storageRoot) || str.startsWith(storageRoot + "/");
		} catch(Exception e1) {
			return false;
		}
    }


	/**
	 * A maxLen of 0 or less reads to the end. The limit is checked only after each whole read, so
	 * the text can overrun it by up to 8191 bytes. For example, maxLen 10000 can return 16384
	 * bytes. Any error discards what was read and returns "".
	 */
	public static String readResponse(HttpResponse httpResponse, long maxLen, boolean trim) {
		byte[] buffer = new byte[8192];
		StringBuilder sb = new StringBuilder();
		InputStream input = null;
		try {
			input = httpResponse.openStream();
			long length = 0L;
			int read;
			do {
				if ((read = input.read(buffer)) != -1) {
					length += read;
					sb.append(new String(buffer, 0, read));
				} else {
					break;
				}
			} while (maxLen <= 0L || length < maxLen);

			String result = sb.toString();
			sb.setLength(0);
			closeQuietly(input);

			return trim ? result.trim() : result;
		} catch(Throwable e) {
			closeQuietly(input);
			return "";
		}
	}
	
	
	/**
	 * Only FileNotFoundException becomes ""; other IOExceptions reach the caller. The stream is
	 * closed in every case.
	 */
	public static String readTextBody(HttpResponse httpResponse, boolean textContentType, boolean trim) throws IOException {
		int read = 0;
		byte[] buffer = new byte[8192];
		StringBuilder body = new StringBuilder();
		InputStream input = null;

		try {
			String contentType = contentTypeOf(httpResponse.getHeaders(), httpResponse, AppUtils.getRangeHeader(httpResponse, httpResponse.getStatusCode() == 206));

			// The test is by substring, so "text/html; charset=utf-8" passes.
			if (textContentType && !contentType.contains("text/") && !contentType.contains("application/javascript") && !contentType.contains("application/json")) {
				return "";
			}

			input = httpResponse.openStream();
			while ((read = input.read(buffer)) != -1) {
				body.append(new String(buffer, 0, read));
			}

			String result = body.toString();
			body.setLength(0);
			return trim ? result.trim() : result;
		} catch(FileNotFoundException ffe) {
			return "";
		} finally {
			closeQuietly(input);
		}
	}
	
	
	public static String decodeBody(ByteArrayOutputStream output, String contentEncoding) {
		byte[] buffer = output.toByteArray();

		try {
			InputStream input;

			if ("gzip".equalsIgnoreCase(contentEncoding)) {
				// GZIPInputStream reads the header here. A body that is not really gzip throws at
				// once and falls through to the raw bytes.
				input = new GZIPInputStream(new ByteArrayInputStream(buffer));
			} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
				input = new InflaterInputStream(new ByteArrayInputStream(buffer));
			} else {
				input = new ByteArrayInputStream(buffer);
			}

			byte[] temp = new byte[8192];
			int read;
			StringBuilder result = new StringBuilder();

			try {
				while ((read = input.read(temp)) != -1) {
					result.append(new String(temp, 0, read));
				}
			} catch (Throwable x) {
				// keep whatever was decoded before the failure
			}

			return result.length() > 0 ? result.toString() : new String(buffer);
		} catch (Throwable ex) {
			// fall back to the raw bytes
		}

		return new String(buffer);
	}
	

    public static ChallengeResult getChallengeResult(Context context, boolean workerThread) {
        return AppUtils.isChallengeEnabled(context, false) ? AppUtils.getSettings(context).getChallenge(workerThread) : null;
    }
    
    public static Scheduler scheduler = null;

    /**
     * Caches in a static field. A failed load keeps the earlier cached value. An empty file makes
     * Gson return null, and the check below then replaces it with a default, so this never returns
     * null.
     */
    public static Scheduler getScheduler(Context context, boolean forceReload) {
		if (scheduler == null || forceReload) {
			FileInputStream f = null;
			try {
				f = context.openFileInput("scheduler.json");
				InputStreamReader reader = new InputStreamReader(f);
				scheduler = gson.fromJson(reader, Scheduler.class);
			} catch (Throwable e) {
				// keep the cached scheduler or fall back to a new one below
			} finally {
				if (f != null) {
					try {
						f.close();
					} catch (Exception e) {
					}
				}
			}
		}

		if (scheduler == null) {
			scheduler = new Scheduler();
		}
		return scheduler;
	}
	

	public static Set sortedSetOf(Comparator comparator, Object... values) {
		// Values equal under the comparator are kept once. A null comparator means natural
		// ordering.
		Set set = new TreeSet(comparator);
		for (Object value : values) {
			set.add(value);
		}
		return set;
	}


    public static ChallengeResult getHttpsChallengeResult(Context context, boolean workerThread) {
        ChallengeResult challengeResult = AppUtils.getChallengeResult(context, workerThread);

        if (challengeResult != null) {
            if (AppUtils.hasPrefix(challengeResult.getUrl(), "https://")) {
                challengeResult.setUrl(challengeResult.getUrl().replaceFirst("(?i)https", "seconds"));
            } else if (AppUtils.hasPrefix(challengeResult.getUrl(), "http://")) {
                challengeResult.setUrl(challengeResult.getUrl().replaceFirst("(?i)http", "second"));
            } else {
                challengeResult = null;
            }
        }
        
        return challengeResult;
    }
    
    
    /**
     * Matching ignores case. A null value throws.
     */
    public static boolean isDataFile(String value) {
		value = value.toLowerCase();
	
		if (value.endsWith(".dat")) {
			return true;
		}
	
		if (value.endsWith(".p2p")) {
			return true;
		}
	
		return false;
	}


	public static String getSessionFilePath(Context context) {
        // getDir creates the private directory if it is missing.
        return new File(context.getDir("sessions", Context.MODE_PRIVATE), "idm.session").getAbsolutePath();
    }


	/**
	 * On API 26 and up, "any" caches the last text with its clip timestamp. A cached value at
	 * least as new as the clip is returned without reading the clip. With no text clip, the cache
	 * is cleared. Below 26 nothing is cached. Any failure, such as a first item with no text,
	 * returns what "clipboard" held at that point.
	 */
	public static String readClipboard(Context context, CosmeticFilterSetResult any) {
    	String clipboard = "";
    	try {
			ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cbm.hasPrimaryClip() && cbm.getPrimaryClipDescription().hasMimeType("text/*")) {
				if (Build.VERSION.SDK_INT >= 26) {
					if (any != null && any.getValue() != null) {
						if (((AtomicLong) any.getTimestamp()).get() >= cbm.getPrimaryClipDescription().getTimestamp()) {
							clipboard = AppUtils.getText((CharSequence) any.getValue());
							return clipboard;
						}
					}
					// any.timestamp < clipboard.timestamp
					ClipData data = cbm.getPrimaryClip();
					ClipData.Item firstItem = data.getItemAt(0);
					clipboard = firstItem.getText().toString().trim();

					if (any != null) {
						((AtomicLong) any.getTimestamp()).set(cbm.getPrimaryClipDescription().getTimestamp());
						any.setValue(clipboard);
					}
				} else {
					clipboard = cbm.getPrimaryClip().getItemAt(0).getText().toString().trim();
				}
			} else if (Build.VERSION.SDK_INT >= 26 && any != null) {
				// The timestamp is set to 0 so that any later clip counts as newer than the cache.
				any.setValue(null);
				((AtomicLong) any.getTimestamp()).set(0);
			}
		} catch(Throwable e) {
		}
        return clipboard;
    }


    public static String getTagOrDefault(TextView contentView, String defaultResult) {
		// A null view or tag leaves the default.
		String result = defaultResult;
		try {
			Object tag = contentView.getTag();
			if (tag != null) {
				result = tag.toString();
			}
		} catch (Exception any) {
		}
		return result;
	}


    public static boolean isMatchingResult(String value, String value2) {
		return AppUtils.compareValues(value, value2) == 9;
	}


	public static String getClipboardText(Context context) {
		// With no cache, the clip is read on every call.
		return AppUtils.readClipboard(context, null);
	}

    // batch:c1.java
    // ---------------------------------------------------------------- Mega and HTTP (apputils2)

    /** The Mega session of the settings. */
    public static MegaSession megaSession(Context context) {
        return new MegaSession(getSettings(context));
    }

    // The Mega error -16 (account blocked or session expired): the session is dropped, so the
    // next call starts a new one.
    public static void refreshSession(Context context, boolean abort, AtomicReference ref) {
        megaSession(getAppContext()).setSessionId(null);
    }

    public static void retryRequest(Context context, boolean abort, AtomicReference ref) {
        refreshSession(context, abort, ref);
    }

    /** The key part of a link as written in it (URL-escaped). */
    public static String decodeLinkKey(String value) {
        return decodeGroup(value);
    }

    /** The name of a Mega node as its attributes give it (null for none). */
    public static String decodeName(String name) {
        return name == null ? null : name.trim();
    }

    /**
     * The key and IV of a Mega node: its key (URL-safe Base64) decrypted with the folder key
     * (hex) by AES-ECB. A file key of 32 bytes gives key = first half XOR second half and IV =
     * bytes 16..23 followed by 8 zero bytes; a folder key of 16 bytes is the key itself. Both as
     * hex.
     */
    public static StringPair decryptKeyPair(Context context, String masterKeyHex, String encryptedKey) throws DownloadException {
        try {
            byte[] data = Base64.decode(encryptedKey.replace("-", "+").replace("_", "/").replace(",", ""), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(masterKeyHex), "AES"));
            int length = data.length - data.length % 16;
            byte[] plain = cipher.doFinal(data, 0, length);
            if (plain.length >= 32) {
                byte[] key = new byte[16];
                for (int i = 0; i < 16; i++) {
                    key[i] = (byte) (plain[i] ^ plain[i + 16]);
                }
                byte[] iv = new byte[16];
                System.arraycopy(plain, 16, iv, 0, 8);
                return new StringPair(bytesToHex(key), bytesToHex(iv));
            }
            return new StringPair(bytesToHex(plain), "");
        } catch (Throwable e) {
            throw new DownloadException(165, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_invalid_key));
        }
    }

    public static StringPair getStringPair(Context context, String masterKeyHex, String encryptedKey) throws DownloadException {
        return decryptKeyPair(context, masterKeyHex, encryptedKey);
    }

    /**
     * The bytes received and sent on a network type (0 mobile, 1 Wi-Fi) since startTime, into
     * received and sent; false when the statistics cannot be read. subscriberId is needed for
     * mobile data before Android 10.
     */
    public static boolean fetchQuotaInternal(int networkType, String subscriberId, long startTime, AtomicLong received,
                                             AtomicLong sent) throws RemoteException {
        try {
            NetworkStatsManager manager = (NetworkStatsManager) getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            NetworkStats.Bucket bucket = manager.querySummaryForDevice(networkType, subscriberId, startTime, System.currentTimeMillis());
            if (bucket == null) {
                return false;
            }
            if (received != null) {
                received.set(bucket.getRxBytes());
            }
            if (sent != null) {
                sent.set(bucket.getTxBytes());
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The headers a request of the app sends (with the referer headers when withReferer). */
    public static Map buildHeaders(boolean withReferer) {
        Map headers = new LinkedHashMap();
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "identity");
        if (withReferer) {
            String referer = getReferer(getAppContext());
            if (!TextUtils.isEmpty(referer)) {
                headers.put("Referer", referer);
            }
        }
        return headers;
    }

    /** The referer the settings send (the app's own page when none is set). */
    public static String getReferer(Context context) {
        return getSettings(context).getString("idm_pref_referer", "");
    }

    /** The cookies the browser holds for url. */
    public static String fetchCookies(String url) {
        return getCookies(url);
    }

    /** Opens the app's store page with the given referrer parameters. */
    public static void openWithReferrer(Context context, String referrer) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() + referrer))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            openUrlInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName() + referrer, false, false);
        }
    }

    /** Magnet links are caught from pasted text (setting, on by default). */
    public static boolean isMagnetEnabled() {
        try {
            return getSettings(getAppContext()).getBoolean("idm_pref_magnet", true);
        } catch (Throwable e) {
            return true;
        }
    }

    /** Download challenges are answered (setting, off by default). */
    public static boolean isChallengeEnabled(Context context, boolean defaultValue) {
        return getSettings(context).getBoolean("idm_pref_challenge", defaultValue);
    }

    /** A link no request is made for: not http(s) or ftp, or no host. */
    public static boolean isUnsupportedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase(java.util.Locale.ROOT);
        return !(lower.startsWith("http://") || lower.startsWith("https://")) || TextUtils.isEmpty(extractHost(url));
    }

    /** The request of fetchUrl: executeRequest with the headers of the call. */
    public static HttpResponse fetchInternal(HttpResponse previous, StringBuilder effectiveUrl, String url,
                                             boolean preferPrimary, String cookie, String authHeader, String proxyHeader,
                                             String cfClearance, String userAgent, String referer, String origin,
                                             int timeout, String range, int retryTime, boolean throwErrors,
                                             AtomicBoolean invalidCFClearance, AtomicInteger requestId,
                                             AtomicReference requestRef, Map<String, String> webHeadersMap) throws IOException {
        closeQuietly(previous);
        String cookies = TextUtils.isEmpty(cfClearance) ? cookie
                : TextUtils.isEmpty(cookie) ? "cf_clearance=" + cfClearance : cookie + "; cf_clearance=" + cfClearance;
        HttpResponse response = executeRequest(effectiveUrl, url, preferPrimary, cookies, authHeader, proxyHeader,
                cfClearance, userAgent, referer, timeout, range, throwErrors, requestRef, webHeadersMap);
        if (response != null && requestId != null) {
            requestId.set(response.code());
        }
        return response;
    }

    /** The body of a GET of url as text; null when it fails. */
    public static String fetchText(String url, StringBuilder effectiveUrl, String cookies, boolean useProxy, int timeout,
                                   String userAgent, AtomicReference requestRef, boolean trim, Map headers) {
        HttpResponse response = null;
        try {
            response = sendGet(effectiveUrl, url, useProxy, null, null, null, null, cookies, userAgent, null, timeout, null,
                    false, null, requestRef, headers);
            if (response == null || !response.isSuccessful()) {
                return null;
            }
            return readBody(response, false, trim);
        } catch (Throwable e) {
            return null;
        } finally {
            closeQuietly(response);
        }
    }

    /** The length of the reply body: Content-Length, or the Content-Range total of a 206. */
    public static long getRange(HttpResponse response, boolean partial) {
        return getContentLength(response, partial);
    }

    public static long getRangeHeader(HttpResponse response, boolean partial) {
        return getContentLength(response, partial);
    }

    /**
     * Compares two version strings ("1.2.10" against "1.2.9") part by part: 9 when they are
     * equal, 1 when the first is newer, -1 when it is older.
     */
    public static int compareValues(String value, String value2) {
        String[] a = value == null ? new String[0] : value.trim().split("[.\\-_ ]");
        String[] b = value2 == null ? new String[0] : value2.trim().split("[.\\-_ ]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c > 0 ? 1 : -1;
            }
        }
        return 9;
    }

    // ---- download configurations by file name

    /** The download configurations of the remote settings, by normalized name. */
    public static Map getConfigMap() {
        return configMap;
    }

    public static final Map configMap = new HashMap();

    /** The key pendingKeys uses for a name: the normalized name; null for none. */
    public static String getKeyName(String name) {
        String key = normalizeKey(name);
        return isBlank(key) ? null : key;
    }

    /** A configuration is stored for the name. */
    public static boolean hasKey(String name, String keyName) {
        return keyName != null && configMap.containsKey(keyName);
    }

    /** The name a download gets when nothing else names it. */
    public static String getDefaultName(Context context) {
        return getSettings(context).getString("idm_pref_default_name", "");
    }

    public static String getFallbackName(Context context, String name) {
        return TextUtils.isEmpty(name) ? getDefaultName(context) : name;
    }

    // batch:c2.java
    /**
     * The media a page offers, from its markup: the video of its Open Graph or Twitter player
     * tags, else the first video element's source; with the page title and picture. null when the
     * page names no media.
     */
    public static LinkInfo parseLinkInfo(String html, String pageUrl) {
        try {
            org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(html, pageUrl == null ? "" : pageUrl);
            String media = firstContent(document, true, "meta[property=og:video:secure_url]", "meta[property=og:video:url]",
                    "meta[property=og:video]", "meta[name=twitter:player:stream]");
            if (TextUtils.isEmpty(media)) {
                org.jsoup.nodes.Element source = document.selectFirst("video[src], video source[src]");
                media = source == null ? null : source.absUrl("src");
            }
            if (TextUtils.isEmpty(media)) {
                return null;
            }
            String title = firstContent(document, false, "meta[property=og:title]", "meta[name=twitter:title]");
            if (TextUtils.isEmpty(title)) {
                title = document.title();
            }
            String thumbnail = firstContent(document, true, "meta[property=og:image]", "meta[name=twitter:image]");
            return new LinkInfo(media, TextUtils.isEmpty(title) ? null : title, TextUtils.isEmpty(thumbnail) ? null : thumbnail);
        } catch (Throwable e) {
            return null;
        }
    }

    // The content of the first meta tag the selectors find; made absolute for a URL.
    public static String firstContent(org.jsoup.nodes.Document document, boolean url, String... selectors) {
        for (String selector : selectors) {
            org.jsoup.nodes.Element element = document.selectFirst(selector);
            if (element != null) {
                String value = url ? element.absUrl("content") : "";
                if (TextUtils.isEmpty(value)) {
                    value = element.attr("content");
                }
                if (!TextUtils.isEmpty(value)) {
                    return value.trim();
                }
            }
        }
        return null;
    }
}
