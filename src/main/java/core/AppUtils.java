package core;
import android.annotation.SuppressLint;
import android.content.Context;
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

// String, number and URL helpers, settings loaders and queue access.
@SuppressWarnings("ALL")
public abstract class AppUtils {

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
    /**
     * Accepts any object by parsing its toString(). Decimals such as "1.5" and values outside int
     * range return def.
     */
    public static int toIntOrDefault(Object object, int def) {
        if (object == null) {
            return def;
        }
        try {
            return Integer.parseInt(object.toString());
        } catch (Exception ignore) {}
        return def;
    }

    public static double toDouble(String value) {
        return toDoubleOrDefault(value, 0);
    }

    public static float toFloat(String value, float def) {
        if (value == null) {
            return def;
        }
        try {
            return Float.parseFloat(value);
        } catch (Exception ignore) {}
        return def;
    }

    public static long toLong(String value) {
        return toLongOrDefault(value, 0);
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

    public static int toIntOrZero(String value) {
        return toIntOrDefault(value, 0);
    }

    public static long toLongOrDefault(Object object, long def) {
        if (object == null) {
            return def;
        }
        try {
            return Long.parseLong(object.toString());
        } catch (Exception ignore) {}
        return def;
    }

    /**
     * Trims the given characters from both ends. For example, trim("//a/b/", "/") gives "a/b".
     */
    public static String trim(String value, String charsToTrim) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        value = trimStart(value, charsToTrim);
        value = trimEnd(value, charsToTrim);
        return value;
    }

    public static boolean verifyHost(StrictHostnameVerifier verifier, String host, SSLSession session) {
        // A null host is rejected without calling the verifier.
        return host != null && verifier.verify(host, session);
    }

    /**
     * A null charsToTrim trims whitespace, and an empty one trims nothing. For example,
     * trimEnd("a//", "/") gives "a".
     */
    public static String trimEnd(String str, String charsToTrim) {
        if (str == null) {
            return str;
        }
        int end = str.length();
        if (end == 0) {
            return str;
        }
        if (charsToTrim == null) {
            while (end != 0 && Character.isWhitespace(str.charAt(end - 1))) {
                end--;
            }
        } else {
            if (charsToTrim.length() == 0) {
                return str;
            }
            while (end != 0 && charsToTrim.indexOf(str.charAt(end - 1)) != -1) {
                end--;
            }
        }
        str = str.substring(0, end);
        return str;
    }

    public static String trimStart(String str, String charsToTrim) {
        if (str == null) {
            return null;
        }
        int end = str.length();
        if (end == 0) {
            return str;
        }
        int start = 0;
        if (charsToTrim == null) {
            while (start != end && Character.isWhitespace(str.charAt(start))) {
                start++;
            }
        } else {
            if (charsToTrim.length() == 0) {
                return str;
            }
            while (start != end && charsToTrim.indexOf(str.charAt(start)) != -1) {
                start++;
            }
        }
        str = str.substring(start);
        return str;
    }

    public static double toDoubleOrDefault(Object object, double def) {
        if (object == null) {
            return def;
        }
        try {
            return Double.parseDouble(object.toString());
        } catch (Exception ignore) {}
        return def;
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
                ScheduleStore.save(appContext(), scheduleList);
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

    public static void vibrate(Context context, long millis) {
        // Non-positive durations do nothing.
        if (millis <= 0) {
            return;
        }
        try {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(millis);
            }
        } catch (Throwable ignore) {}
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
        final String host = getHost(url);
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
        return android.text.format.DateFormat.is24HourFormat((Context) getUserContext(context, appContext())) ? FORMAT_24H : FORMAT_12H;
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
                    response = requestPage(url, getSettings(appContext()).getUserAgent(), getReferer(appContext()), url, cancelable);
                    if (response != null && response.isSuccessful()) {
                        final String type = resolveMimeType(guessMimeType(response.getContentType(), response.getFileName()), response, getRange(response, response.getStatusCode() == 206));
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
                    getSettings(appContext()).getUserAgent(),
                    30000,
                    getReferer(appContext()),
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

    /**
     * The url must be non-null. Names and values are not decoded. A parameter without '=' gets an
     * empty value. "a=b=c" splits at the first '=' into "a" and "b=c". Empty pieces such as those
     * from "&&" become pairs with an empty name.
     */
    public static List parseQueryParams(final String url) {
        final int index = url.indexOf('?');
        if (index == -1) {
            return new ArrayList<>(0);
        }
        final String[] pairs = url.substring(index + 1).split("&");
        final List<StringPair> result = new ArrayList<>(pairs.length);

        for (String param : pairs) {
            try {
                String name;
                String value;
                final int i = param.indexOf("=");
                if (i == -1) {
                    name = param;
                    value = "";
                } else {
                    name = param.substring(0, i);
                    value = param.substring(i + 1);
                }
                result.add(new StringPair(name, value));
            } catch (Exception ignore) {}
        }
        return result;
    }
    @SuppressWarnings("ALL")
    public static URL toUrl(String value) {
        URL url = null;
        try {
            url = new URL(fixUrl(value));
        } catch (MalformedURLException ignore) {}
        return url;
    }

    public static String normalize(String url, boolean stripQuery) {
        return normalizeUrl(url, stripQuery, false);
    }
}
