package app.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R$string;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// Static helpers for URL handling, HTTP fetching, download start-up, date formatting and small value checks.
public abstract class AppUtils {
    /**
     * Group 1 is the scheme prefix: http(s)://, inline:, data:, about:, javascript:, or any text
     * holding ':' before '@'. Group 2 is the rest.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is everything after "0x" up to the end of the line. Separators ':', '|' and '=' are
     * all accepted, as in BANDWIDTH_PATTERN.
     */
    public static Pattern IV_PATTERN = Pattern.compile(",? *IV *[:|=] *0x(.*)", Pattern.CASE_INSENSITIVE);
    public static final Map LOOKUP_CACHE = new HashMap<>();
    public static final Map VALUE_CACHE = new HashMap<>();
    public static final Map ENTRY_CACHE = new HashMap<>();
    public static final Map RESULT_CACHE = new HashMap<>();
    public static final Map STATE_CACHE = new HashMap<>();
    public static final SharedState SHARED_STATE = new SharedState(true);
    public static final Object LOCK = new Object();
    public static final Registry MAIN_REGISTRY = new Registry();
    public static final Registry EXTRA_REGISTRY = new Registry();
    /**
     * SimpleDateFormat is not thread-safe. These instances are shared, so concurrent use needs
     * outside locking. They take the default locale when the class loads.
     */
    public static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public static final SimpleDateFormat TIME_FORMAT_24H = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat TIME_FORMAT_12H = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat TIME_SECONDS_FORMAT_24H = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat TIME_SECONDS_FORMAT_12H = new SimpleDateFormat("hh:mm:ss a");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    public static final SimpleDateFormat DATE_TIME_FORMAT_24H = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    public static final SimpleDateFormat DATE_TIME_FORMAT_12H = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    public static final SimpleDateFormat DATE_TIME_SECONDS_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm ss");
    public static final AtomicLong SEQUENCE = new AtomicLong(0L);
    public static Boolean cachedOption = null;
    public static Long cachedValue = null;
    public static Long cachedAppLot = null;
    public static Boolean cachedEnabled = null;
    public static volatile Integer cachedNumber = null;

    public static boolean startDownload(String url, String path) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.ۦۤۜ(url);
        downloadInfo.ۦۥۢ(path);
        return downloadInfo.ۦۖۧ(new TransferHandler(), 0L);
    }

    public static Bitmap fetchBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for gzip/deflate explicitly means the stream arrives compressed, so it is
            // unwrapped by hand below.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("GET");
            // Only 200 is decoded. Any other status and any exception give null.
            if (connection.getResponseCode() == 200) {
                String encoding = connection.getContentEncoding();
                outputStream = new ByteArrayOutputStream();
                if ("gzip".equalsIgnoreCase(encoding)) {
                    inputStream = new GZIPInputStream(connection.getInputStream());
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    // Inflater(true) reads raw deflate data with no zlib header.
                    inputStream = new InflaterInputStream(connection.getInputStream(), new Inflater(true));
                } else {
                    inputStream = connection.getInputStream();
                }
                byte[] buffer = new byte[8132];
                for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray
                // still works after this.
                outputStream.close();
                inputStream.close();
                return BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
            }
            return null;
        } catch (Throwable th) {
            return null;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    public static String formatPlain(double value) {
        // Going through Double.toString keeps the short decimal form (0.1 stays "0.1").
        // toPlainString avoids exponents (1e10 gives "10000000000"). NaN and infinities throw
        // NumberFormatException.
        return new BigDecimal(Double.toString(value)).toPlainString();
    }

    public static boolean isTikTokUrl(String url) {
        String host = getHost(url);
        // The host must be tiktok.com or end in ".tiktok.com", so "nottiktok.com" is rejected.
        return !TextUtils.isEmpty(host) && (host.equals("tiktok.com") || host.endsWith(".tiktok.com"));
    }

    public static String formatNumber(double value, boolean trimTrailingZeros) {
        String result = formatPlain(value);
        // Trimming runs only when there is a '.', so "100" keeps its zeros. "2.50" becomes "2.5"
        // and "2.0" becomes "2".
        if (trimTrailingZeros && result.contains(".")) {
            return trimTrailing(trimTrailing(result, "0"), ".");
        }
        return result;
    }

    public static String[] fetchTrackers(Context context, String url) throws Exception {
        HttpResponse responseObject = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(new URL(url));
            builder.header("Accept-Encoding", "gzip, deflate");
            builder.header("CONNECT_TIMEOUT", "120000");
            builder.header("READ_TIMEOUT", "120000");
            responseObject = createHttpClient(getSettings(context).getHttpConfig()).newCall(builder.build()).execute();
            // Both 200 and 206 are accepted. Other statuses throw with a message built from the
            // response body.
            if (responseObject.getStatusCode() != 200 && responseObject.getStatusCode() != 206) {
                String message = buildErrorMessage(responseObject.getBody(), "Http status code: " + responseObject.getStatusCode());
                throw new Exception(message);
            }
            byte[] buffer = new byte[8192];
            InputStream inputStream = responseObject.getStream();
            StringBuilder builderStr = new StringBuilder();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                builderStr.append(new String(buffer, 0, read));
            }
            List<String> results = new ArrayList<>();
            if (builderStr.length() > 0) {
                // Splits on newlines, tabs and any whitespace run, so trackers may be listed one
                // per line or on one line.
                String[] lines = builderStr.toString().split("(\r?\n|\t)|\\s+", -1);
                for (String line : lines) {
                    String lower = line.toLowerCase();
                    if (isTrackerUrl(line) || lower.startsWith("udp:") || lower.startsWith("ws:") || lower.startsWith("wss:")) {
                        results.add(line);
                    }
                }
            }
            // An empty list is reported as an exception, never as an empty array. null is returned
            // only for an empty url.
            if (results.isEmpty()) {
                String message = context.getString(R$string.ۦۜۛ);
                throw new Exception(message);
            }
            return results.toArray(new String[0]);
        } finally {
            closeQuietly(responseObject);
        }
    }

    public static float dpToPx(float dp) {
        // Uses system display metrics, so no Context is needed; app-level display overrides are
        // ignored.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static boolean toBooleanValue(Object obj) {
        try {
            // Only Boolean.TRUE gives true; null and any other type give false.
            if ((obj instanceof Boolean) && ((Boolean) obj).booleanValue()) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isDashManifest(String mimeType) {
        if (isNullOrEmpty(mimeType)) {
            return false;
        }
        return mimeType.equalsIgnoreCase("application/dash+xml") || mimeType.equalsIgnoreCase("video/vnd.mpeg.dash.mpd") || mimeType.equalsIgnoreCase("audio/vnd.mpeg.dash.mpd") || mimeType.equalsIgnoreCase("video/vnd.3gpp.mpd") || mimeType.equalsIgnoreCase("audio/vnd.3gpp.mpd");
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. It returns null when the chain
     * ends at some other Context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static boolean isEnabled(Context context, boolean defaultValue) {
        Boolean enabled = cachedEnabled;
        // A non-null cachedEnabled overrides both the settings and defaultValue.
        if (enabled == null) {
            return resolveFlag(context, getSettings(context).getFlagDefaults(), defaultValue);
        }
        return enabled;
    }

    public static AutoDownloadSettings getAutoDownloadSettings(Context context) {
        return getSettings(context).getAutoDownloadSettings();
    }

    public static boolean equalsAny(CharSequence text, CharSequence... others) {
        String str;
        if (others == null || others.length == 0) {
            return false;
        }
        if (text == null) {
            str = null;
        } else {
            str = text.toString();
        }
        for (CharSequence charSequence : others) {
            // Two nulls count as equal. Other values are compared by their toString content.
            if (str == null && charSequence == null) {
                return true;
            }
            if (str != null && charSequence != null && str.equals(charSequence.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries key URLs in a fixed order and stops at the first non-empty key: keyPath joined to
     * baseUrl, then UrlResolver's result if that URL is different, then an enc.key next to the
     * playlist. Last comes the m3u8_key_base64 query parameter of the joined URL. Any exception in
     * the lookups just ends them early.
     */
    public static String resolveKey(UrlResult urlResult, String keyPath, String baseUrl, String referer, String auth, String cookie, String origin, String accept, String token, String fallbackToken, boolean retry, AtomicInteger counter, AtomicReference reference, Map assetCache, Map headers) {
        String base = baseUrl;
        String keyUrl = "";
        String key = "";
        try {
            keyUrl = joinUrl(baseUrl, keyPath.trim());
            key = fetchKey(urlResult, keyUrl, referer, auth, cookie, origin, accept, token, fallbackToken, retry, counter, reference, assetCache, headers);
            if (TextUtils.isEmpty(key)) {
                String altUrl = UrlResolver.resolve(baseUrl, keyPath.trim());
                if (!equalsAny(keyUrl, altUrl)) {
                    key = fetchKey(urlResult, altUrl, referer, auth, cookie, origin, accept, token, fallbackToken, retry, counter, reference, assetCache, headers);
                }
            }
            if (TextUtils.isEmpty(key)) {
                // A key named "enc.key" on another host: try the same file next to the playlist
                String altUrl = UrlResolver.resolve(baseUrl, keyPath.trim());
                if (!getHost(baseUrl).equals(getHost(altUrl))) {
                    String path = Uri.parse(altUrl).getPath().toLowerCase(Locale.ROOT);
                    if (path.equals("enc.key") || path.endsWith("/enc.key")) {
                        int queryIdx = baseUrl.indexOf(63);
                        if (queryIdx != -1) {
                            base = baseUrl.substring(0, queryIdx);
                        }
                        int slash = base.lastIndexOf(47);
                        if (slash != -1) {
                            String localKeyUrl = base.substring(0, slash + 1) + "enc.key";
                            key = fetchKey(urlResult, queryIdx != -1 ? localKeyUrl + baseUrl.substring(queryIdx) : localKeyUrl, referer, auth, cookie, origin, accept, token, fallbackToken, retry, counter, reference, assetCache, headers);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(key)) {
            try {
                key = Uri.parse(keyUrl).getQueryParameter("m3u8_key_base64");
            } catch (Throwable th) {
            }
        }
        return key;
    }

    /**
     * Looks up a key for keyUrl. Only a body of exactly 16 bytes counts as a key; it is returned
     * Base64-encoded without line breaks and cached in assetCache under keyUrl. Every failure
     * returns "" and caches nothing, so the next call tries again.
     */
    public static String fetchKey(UrlResult urlResult, String keyUrl, String referer, String auth, String cookie, String origin, String accept, String token, String fallbackToken, boolean retry, AtomicInteger counter, AtomicReference reference, Map assetCache, Map headers) {
        try {
            if (!isNullOrEmpty(keyUrl)) {
                if (assetCache.containsKey(keyUrl)) {
                    return (String) assetCache.get(keyUrl);
                }
                // The extended search runs only while the flag is true. The flag is cleared first,
                // so one call per UrlResult does it and later calls take the plain branch below.
                if (((Boolean) urlResult.getFlag()).booleanValue()) {
                    urlResult.setFlag(Boolean.FALSE);
                    AtomicBoolean match = new AtomicBoolean(false);
                    byte[] keyBytes = requestKeyBytes(match, keyUrl, referer, auth, cookie, origin, accept, token, retry, counter, reference, headers);
                    if (keyBytes != null && keyBytes.length == 16) {
                        String value = Base64.encodeToString(keyBytes, 2);
                        assetCache.put(keyUrl, value);
                        return value;
                    }
                    // The cookie route is tried only when requestKeyBytes set match. Each cookie
                    // is tried first as a Bearer token and then as a Token header. The pair that
                    // yields a key is copied into urlResult's headers, so the plain branch reuses
                    // it on later calls.
                    if (match.get()) {
                        String cookieData = loadCookie(keyUrl);
                        if (!TextUtils.isEmpty(cookieData)) {
                            Map map = new HashMap(2);
                            String[] parts = cookieData.split(";");
                            for (String part : parts) {
                                String[] pair = part.trim().split("=");
                                // A cookie part that does not split into exactly two pieces around
                                // '=' is skipped.
                                if (pair.length == 2) {
                                    String cookieToken = pair[1].trim();
                                    if (cookieToken.length() != 0) {
                                        map.clear();
                                        map.put("Authorization", "Bearer " + cookieToken);
                                        map.put("X-Authorization", "Bearer " + cookieToken);
                                        byte[] keyBytesTmp = requestKeyBytes(null, keyUrl, referer, auth, cookie, origin, accept, fallbackToken, retry, counter, reference, map);
                                        if (keyBytesTmp == null || keyBytesTmp.length != 16) {
                                            map.clear();
                                            map.put("Authorization", "Token " + cookieToken);
                                            map.put("X-Authorization", "Token " + cookieToken);
                                            byte[] keyBytesToken = requestKeyBytes(null, keyUrl, referer, auth, cookie, origin, accept, fallbackToken, retry, counter, reference, map);
                                            if (keyBytesToken != null && keyBytesToken.length == 16) {
                                                ((Map) urlResult.getHeaders()).putAll(map);
                                                String value = Base64.encodeToString(keyBytesToken, 2);
                                                assetCache.put(keyUrl, value);
                                                return value;
                                            }
                                        } else {
                                            ((Map) urlResult.getHeaders()).putAll(map);
                                            String value = Base64.encodeToString(keyBytesTmp, 2);
                                            assetCache.put(keyUrl, value);
                                            return value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The fallback token is tried only when it differs from token, which saves a
                    // request that would repeat the one just made.
                    if (!TextUtils.isEmpty(fallbackToken) && !equalsAny(token, fallbackToken)) {
                        byte[] keyBytesAlt = requestKeyBytes(null, keyUrl, referer, auth, cookie, origin, accept, fallbackToken, retry, counter, reference, headers);
                        if (keyBytesAlt != null && keyBytesAlt.length == 16) {
                            String value = Base64.encodeToString(keyBytesAlt, 2);
                            assetCache.put(keyUrl, value);
                            return value;
                        }
                    }
                } else {
                    Map headersToUse = headers;
                    // Headers stored on urlResult by an earlier cookie success take precedence
                    // over the headers argument.
                    if (urlResult.getHeaders() != null && ((Map) urlResult.getHeaders()).size() > 0) {
                        headersToUse = (Map) urlResult.getHeaders();
                    }
                    byte[] keyBytesPrimary = requestKeyBytes(null, keyUrl, referer, auth, cookie, origin, accept, token, retry, counter, reference, headersToUse);
                    if (keyBytesPrimary != null && keyBytesPrimary.length == 16) {
                        String value = Base64.encodeToString(keyBytesPrimary, 2);
                        assetCache.put(keyUrl, value);
                        return value;
                    }
                    if (!TextUtils.isEmpty(fallbackToken) && !equalsAny(token, fallbackToken)) {
                        byte[] keyBytesFallback = requestKeyBytes(null, keyUrl, referer, auth, cookie, origin, accept, fallbackToken, retry, counter, reference, headersToUse);
                        if (keyBytesFallback != null && keyBytesFallback.length == 16) {
                            String value = Base64.encodeToString(keyBytesFallback, 2);
                            assetCache.put(keyUrl, value);
                            return value;
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return "";
    }

    public static boolean cannotScheduleExactAlarms(Context context) {
        // Exact-alarm permission checks exist only from API 31. Below that this always returns
        // false.
        if (Build.VERSION.SDK_INT < 31) {
            return false;
        }
        AlarmManager manager = (AlarmManager) ContextCompat.getSystemService(context, AlarmManager.class);
        return !manager.canScheduleExactAlarms();
    }

    /**
     * Collects host and each parent suffix, each prefixed verbatim with trackedDomain (null counts
     * as none). It stops at the first suffix isValidDomain rejects. With "a.b.example.com",
     * "b.example.com" and "example.com" are next in turn.
     */
    public static Set expandDomains(String host, String trackedDomain) {
        if (trackedDomain == null) {
            trackedDomain = "";
        }
        Set<String> entries = new HashSet<>();
        entries.add(trackedDomain + host);
        int index = host.indexOf(46);
        while (index != -1) {
            host = host.substring(index + 1);
            if (!isValidDomain(host)) {
                break;
            }
            entries.add(trackedDomain + host);
            index = host.indexOf(46);
        }
        return entries;
    }

    public static long getAppLot() {
        try {
            // The first successful read is cached. A failure returns 0 without caching, so it is
            // retried.
            if (cachedAppLot == null) {
                cachedAppLot = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getLong("applot", 0L);
            }
            return cachedAppLot;
        } catch (Throwable th) {
            return 0L;
        }
    }

    public static Map parseHeaders(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // Keys are case-insensitive, so "content-type" and "Content-Type" are one entry
                // and the later one wins. Empty or invalid JSON gives null.
                Map<String, String> map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                map.putAll((Map) getGson().fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType()));
                return map;
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    public static String normalizeUrl(String url, boolean force) {
        if (isNullOrEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.length() == 0) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(trimmed);
        if (matcher.find()) {
            String scheme = matcher.group(1);
            String lower = scheme.toLowerCase();
            if (!lower.equals(scheme)) {
                trimmed = lower + matcher.group(2);
            }
            return trimmed.replace(" ", "%20");
        }
        if (force) {
            return trimmed.replace(" ", "%20");
        }
        if (!trimmed.toLowerCase().startsWith("http://") && !trimmed.toLowerCase().startsWith("https://")) {
            return "http://" + trimmed.replace(" ", "%20");
        }
        return trimmed;
    }

    public static String normalizeContentType(String contentType) {
        if (isNullOrEmpty(contentType)) {
            return "";
        }
        String value = contentType.trim().toLowerCase();
        if (!value.contains(";")) {
            return value;
        }
        // Returns the first ';' segment that is not a charset parameter: "text/html;
        // charset=UTF-8" gives "text/html". The result is lower-cased.
        for (String token : value.split(";")) {
            String trimToken = token.trim();
            if (!trimToken.contains("charset") || !trimToken.contains("=")) {
                return trimToken;
            }
        }
        return value;
    }

    public static String normalizeUrl(String url) {
        return normalizeUrl(url, false);
    }

    /**
     * The IV comes from the first source that yields text: the IV attribute in content, then the
     * m3u8_iv_base64 parameter of keyPath joined to referer, then mediaSequence in decimal when it
     * is positive (7 gives "7"). Otherwise the result is "".
     */
    public static String resolveIv(String content, int mediaSequence, String keyPath, String referer) {
        String iv = "";
        try {
            Matcher matcher = IV_PATTERN.matcher(content);
            if (matcher.find()) {
                iv = getGroup(matcher, 1);
            }
            if (TextUtils.isEmpty(iv)) {
                try {
                    String joined = joinUrl(referer, keyPath.trim());
                    iv = Uri.parse(joined).getQueryParameter("m3u8_iv_base64");
                } catch (Throwable th) {
                }
            }
            if (TextUtils.isEmpty(iv) && mediaSequence > 0) {
                iv = String.valueOf(mediaSequence);
            }
            return iv;
        } catch (Throwable th2) {
            return "";
        }
    }

    /**
     * Turns a googleusercontent.com URL into a Drive download link using its last path segment.
     * The query and any trailing '/' are dropped first: ".../abc/XYZ/?s=1" gives id "XYZ". Other
     * hosts and an empty id give null.
     */
    public static String toDriveDownloadUrl(String url) {
        try {
            String host = getHost(url);
            if (host.equals("googleusercontent.com") || host.endsWith(".googleusercontent.com")) {
                int queryIdx = url.indexOf(63);
                String base = queryIdx == -1 ? url : url.substring(0, queryIdx);
                String trimmed = trimTrailing(base, "/");
                int slash = trimmed.lastIndexOf(47);
                if (slash != -1) {
                    String id = trimmed.substring(slash + 1);
                    if (!TextUtils.isEmpty(id)) {
                        return String.format(Locale.ROOT, "https://drive.google.com/uc?export=download&id=%s", id);
                    }
                }
                return null;
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    public static boolean containsInt(int value, int... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (int candidate : values) {
            if (value == candidate) {
                return true;
            }
        }
        return false;
    }
}
