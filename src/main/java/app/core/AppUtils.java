package app.core;

import com.arthenica.ffmpegkit.Level;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.collection.LruCache;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewCompat;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.TorrentStatus;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.bdecode_node;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.frostwire.jlibtorrent.swig.posix_wrapper;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import javax.net.ssl.SSLSession;
import java.net.MalformedURLException;
import android.os.Vibrator;
import java.util.Objects;
import java.util.Comparator;
import android.webkit.MimeTypeMap;
import android.content.pm.Signature;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;
import org.json.JSONArray;
import java.io.InputStreamReader;
import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * Declared abstract so it is not instantiated directly; every member is static, so this state is
 * shared across the whole process.
 */
public abstract class AppUtils {
    /** Records whether settings pushed by the server have been written into the preferences. */
    public static void setSettingsSynced(Context context, boolean synced) {
        getPrefs(context).putBoolean("settings_synced", synced);
    }

    /** Remembers that the app came to the front at time (milliseconds); see getLastOpenTime. */
    public static void setLastOpenTime(long time) {
        Context context = getAppContext();
        if (context != null) {
            getPrefs(context).putLong("last_open_time", time);
        }
    }

    /**
     * When the app last came to the front (milliseconds, 0 before the first time); promos and
     * pushed settings that wait for the user to stay away compare it with now.
     */
    public static long getLastOpenTime() {
        Context context = getAppContext();
        return context == null ? 0L : getPrefs(context).getLong("last_open_time", 0L);
    }

    /**
     * A shade of base that stands out on it, for a color the theme does not give: a given color
     * wins; otherwise base's lightness moves by a fifth per level, up when base is dark, down when
     * it is light (ColorSelection's stock color of role 22, from the window background).
     */
    public static int deriveColor(Integer color, int base, int level) {
        if (color != null) {
            return color;
        }
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(base, hsl);
        float shift = 0.2f * level;
        hsl[2] = hsl[2] < 0.5f ? Math.min(1f, hsl[2] + shift) : Math.max(0f, hsl[2] - shift);
        return androidx.core.graphics.ColorUtils.HSLToColor(hsl);
    }

    /**
     * The category of a file as the download folders and the grabber's type boxes count them: 1
     * compressed, 2 document, 3 audio, 4 video, 5 image, 6 program, 8 torrent, 9 subtitle, 7 other.
     * detectFileType tells subtitle, audio and video; the extension, then the MIME type, the rest.
     */
    public static int getFileType(String fileName, String mimeType) {
        int type = detectFileType(fileName, mimeType);
        if (type != 7) return type;
        String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        String extension = getExtension(fileName).toLowerCase(Locale.ROOT);
        if (TORRENT_EXTENSIONS.contains(extension) || mime.contains("bittorrent")) return 8;
        if (ARCHIVE_EXTENSIONS.contains(extension) || mime.contains("zip") || mime.contains("rar") || mime.contains("x-7z") || mime.contains("x-tar")) return 1;
        if (IMAGE_EXTENSIONS.contains(extension) || mime.startsWith("image/")) return 5;
        if (EXECUTABLE_EXTENSIONS.contains(extension) || mime.contains("android.package-archive") || mime.contains("msdownload")) return 6;
        if (DOCUMENT_EXTENSIONS.contains(extension) || mime.contains("pdf") || mime.contains("msword") || mime.contains("officedocument")) return 2;
        return 7;
    }

    /** The color as "#RRGGBB" (alpha dropped), the form the other color texts of the app take. */
    public static String formatColor(int color) {
        return String.format("#%06X", color & 0xffffff);
    }
    /** A page title made ready to name a file: without the blanks around it; null stays null. */
    public static String trimTitle(String title) {
        return title == null ? null : title.trim();
    }
    /** Writes a download's fields back to its record when the record is stored already; new links stay unsaved. */
    public static void persistInfo(DownloadInfo info) {
        DownloadManager2 db = DownloadManager.getInstance().getDatabase();
        if (info != null && info.getKey() != null && db.getDownloadInfo(info.getKey()) != null) {
            db.saveInfoAndThreads(info, null);
        }
    }

    /** Gives a torrent's folder in dir the file name that the record of that info hash carries. */
    public static void applyNames(String dir, String infoHash) {
        for (Object o : DownloadManager.getInstance().getDatabase().getDownloads()) {
            DownloadInfo info = (DownloadInfo) o;
            if (infoHash != null && infoHash.equalsIgnoreCase(info.getTorrentInfoHash()) && info.getFileName() != null) {
                File target = new File(dir, info.getFileName());
                File folder = new File(dir, infoHash);
                if (folder.exists() && !target.exists()) {
                    folder.renameTo(target);
                }
                return;
            }
        }
    }

    /** Whether the theme with this address is the saved light or dark custom theme. */
    public static boolean isThemeInstalled(Context context, String url) {
        AppSettings settings = getSettings(context);
        return url != null && (url.equals(settings.getThemeUrl(true)) || url.equals(settings.getThemeUrl(false)));
    }
    /** Stores whether the theme was changed since it was last applied. */
    public static void setThemeUpdated(Context context, boolean updated) {
        getPrefs(context).putBoolean("theme_updated", updated);
    }
    /** True when url's registrable domain differs from the page's (both known), as ResourceRequest decides it. */
    public static boolean isThirdParty(String pageUrl, String url) {
        String sourceDomain = ResourceRequest.registrableDomain(ResourceRequest.hostOf(pageUrl));
        String domain = ResourceRequest.registrableDomain(ResourceRequest.hostOf(url));
        return !TextUtils.isEmpty(sourceDomain) && !TextUtils.isEmpty(domain) && !sourceDomain.equals(domain);
    }
    public static CharSequence formatTitleWithUrl(String title, String url) {
        if (TextUtils.isEmpty(title)) return url;
        if (TextUtils.isEmpty(url)) return title;
        return title + "\n" + url;
    }
    public static boolean isJavascriptUrl(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("javascript:");
    }
    public static int getFailureColor(Context context) {
        return ContextCompat.getColor(context, android.R.color.holo_red_dark);
    }
    public static int getSuccessColor(Context context) {
        return ContextCompat.getColor(context, R.color.successColor);
    }
    // downloadPartial for callers that report failures as DownloadError; a refused request keeps its HTTP status.
    public static byte[] downloadBytes(String url, String cookies, String userAgent, String referer, boolean followRedirects,
            AtomicInteger statusCode, AtomicReference finalUrl, long maxBytes, Map headers) throws DownloadError, IOException {
        try {
            return downloadPartial(url, cookies, userAgent, referer, followRedirects, statusCode, finalUrl, maxBytes, headers);
        } catch (RequestException e) {
            throw new DownloadError(0, e.getMessage(), e.getCode());
        }
    }

    // A color chosen in the settings, else the default accent.
    public static int toColor(Integer color) {
        return color != null ? color : Color.parseColor("#8CA638");
    }

    /**
     * Whether the folder is written through the storage access framework: a document tree, or,
     * with scoped storage, a folder outside the primary shared storage.
     */
    public static boolean isRestrictedFolder(Context context, String folder) {
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        return folder.startsWith("content:") || (isScopedStorage() && isExternalStorage(context, folder));
    }
    /** Remembers the answer to a certificate warning for the host (see sslChoices). */
    public static void rememberSslChoice(String host, int choice) {
        if (host != null) sslChoices.put(host, choice);
    }
    /** The remembered answer to a certificate warning for the host (see sslChoices); 0 when none. */
    public static int getSslDecision(String host) {
        Integer choice = host == null ? null : sslChoices.get(host);
        return choice == null ? 0 : choice;
    }
    /**
     * Answers the user gave to certificate warnings, by host, for as long as the app runs:
     * 2 proceed, 1 cancel.
     */
    public static final Map<String, Integer> sslChoices = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The request is for the page itself (the same address), not for something the page loads.
     */
    public static boolean isMainFrameRequest(String pageUrl, String url) {
        return isSameUrl(pageUrl, url);
    }
    /**
     * How a page preview can show a file: 3 audio, 4 video, 5 picture; any other number (see
     * detectFileType) cannot be previewed.
     */
    public static int getPreviewType(String fileName, String mimeType) {
        int type = detectFileType(fileName, mimeType);
        if (type == 3 || type == 4) return type;
        String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        if (mime.startsWith("image/") || IMAGE_EXTENSIONS.contains(getExtension(fileName).toLowerCase(Locale.ROOT))) return 5;
        return type;
    }
    /**
     * Schemes a web view shows by itself, without an outside app: data:, blob:, javascript:,
     * content: and file: addresses.
     */
    public static boolean isSupportedScheme(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("data:") || lower.startsWith("blob:") || lower.startsWith("javascript:")
                || lower.startsWith("content:") || lower.startsWith("file:");
    }
    /**
     * The text of a page, or null. When the server answers with an error, responseCode gets its
     * code and error the status text; when the request fails, error gets the reason. The call
     * goes into callRef, so it can be cancelled; finalUrl, when given, gets the address the
     * redirects ended at.
     */
    public static String fetchPage(String url, String cookies, String referer, boolean useProxy, int timeout,
                                   String userAgent, String origin, Map headers, AtomicInteger responseCode,
                                   StringBuilder error, AtomicReference callRef, boolean trim, StringBuilder finalUrl) {
        HttpResponse response = null;
        try {
            response = sendGet(finalUrl != null ? finalUrl : new StringBuilder(), url, useProxy, origin, null, null, null,
                    cookies != null ? cookies : getCookies(url), userAgent, referer, timeout, null, false, null, callRef, headers);
            if (response == null) return null;
            if (!response.isSuccessful()) {
                if (responseCode != null) responseCode.set(response.getCode());
                if (error != null) error.append(response.getCode()).append(' ').append(response.getStatusMessage());
                return null;
            }
            return readBody(response, false, trim);
        } catch (Throwable e) {
            if (error != null && e.getMessage() != null) error.append(e.getMessage());
            return null;
        } finally {
            closeQuietly(response);
        }
    }
    /**
     * A web address, whose requests would otherwise carry the app's package name in
     * X-Requested-With, so the header is sent blank.
     */
    public static boolean hasBlankRequestedWith(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
    /**
     * A custom X-Requested-With value is set in the settings (an empty one means: leave the
     * header out); it applies to every address.
     */
    public static boolean hasCustomRequestedWith(String url) {
        return getSettings(getAppContext()).contains("idm_pref_x_requested_with");
    }
    /**
     * The file name has the given extension (with or without its dot), in any case.
     */
    public static boolean matchesFileName(String fileName, String ext) {
        return !isEmpty(fileName) && !isEmpty(ext) && getExtension(fileName).equalsIgnoreCase(stripLeading(ext, "."));
    }
    /**
     * The name is of the given type: its extension is the type ("mp4"), or its MIME type is of
     * that kind ("video").
     */
    public static boolean matchesName(String type, String name) {
        if (isEmpty(type) || isEmpty(name)) return false;
        String ext = getExtension(name);
        if (ext.equalsIgnoreCase(type)) return true;
        String mime = ext.isEmpty() ? null : getMimeType(ext.toLowerCase(Locale.ROOT));
        return mime != null && mime.toLowerCase(Locale.ROOT).startsWith(type.toLowerCase(Locale.ROOT) + "/");
    }
    /**
     * Both identifiers are given and equal.
     */
    public static boolean matchesIdentifier(String first, String second) {
        return !isEmpty(first) && first.equals(second);
    }
    /**
     * A subtitle file, by its extension or its content type (text/vtt, application/x-subrip ...).
     */
    public static boolean isSubtitle(String fileName, String contentType) {
        if (subtitleExtensions.contains(getExtension(fileName).toLowerCase(Locale.ROOT))) return true;
        if (contentType == null) return false;
        String type = contentType.toLowerCase(Locale.ROOT);
        return type.contains("vtt") || type.contains("subrip") || type.contains("ttml") || type.contains("subtitle");
    }
    /**
     * A new id, unique in this process, for an item that lives only in memory.
     */
    public static int generateId() {
        return nextId.getAndIncrement();
    }
    /**
     * One of the maps equals the given one (same names with the same values).
     */
    public static boolean containsMap(Collection<Map<String, LinkedHashSet<String>>> maps, Map<String, LinkedHashSet<String>> map) {
        if (maps == null) return false;
        for (Map<String, LinkedHashSet<String>> item : maps) {
            if (item == null ? map == null : item.equals(map)) return true;
        }
        return false;
    }
    /**
     * The query parameters of the link, each name with its values in order ("a=1&a=2&b" gives
     * a: [1, 2], b: [""]). urlWithoutParams is set to the link without its query and fragment.
     */
    public static Map<String, LinkedHashSet<String>> extractParameters(String link, StringBuilder urlWithoutParams) {
        Map<String, LinkedHashSet<String>> params = new LinkedHashMap<>();
        if (link == null) return params;
        int hash = link.indexOf('#');
        String url = hash == -1 ? link : link.substring(0, hash);
        int question = url.indexOf('?');
        if (urlWithoutParams != null) {
            urlWithoutParams.setLength(0);
            urlWithoutParams.append(question == -1 ? url : url.substring(0, question));
        }
        if (question == -1) return params;
        for (String pair : url.substring(question + 1).split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = equals == -1 ? pair : pair.substring(0, equals);
            String value = equals == -1 ? "" : pair.substring(equals + 1);
            LinkedHashSet<String> values = params.get(name);
            if (values == null) {
                values = new LinkedHashSet<>();
                params.put(name, values);
            }
            values.add(value);
        }
        return params;
    }
    /**
     * Text that can stand as a file extension though no list knows it: 1 to 5 letters or digits,
     * at least one a letter ("mkv", "mp3"; not "2023" or "final draft").
     */
    public static boolean looksLikeExtension(String ext) {
        return ext != null && ext.matches("[\\p{L}\\d]{1,5}") && ext.matches(".*\\p{L}.*");
    }
    /**
     * The text without the given suffix repeated at its end, e.g. ("notes..", ".") gives "notes".
     */
    public static String stripTrailing(String text, String suffix) {
        if (text == null || isEmpty(suffix)) return text;
        while (text.endsWith(suffix)) text = text.substring(0, text.length() - suffix.length());
        return text;
    }
    /**
     * The text without the given prefix repeated at its start, e.g. ("..pdf", ".") gives "pdf".
     */
    public static String stripLeading(String text, String prefix) {
        if (text == null || isEmpty(prefix)) return text;
        while (text.startsWith(prefix)) text = text.substring(prefix.length());
        return text;
    }
    /**
     * Every line break ("\r\n", "\r" or "\n") replaced with the given text.
     */
    public static String replaceNewlines(String text, String replacement) {
        return text == null ? "" : text.replaceAll("\\r\\n|\\r|\\n", java.util.regex.Matcher.quoteReplacement(replacement));
    }
    /**
     * Two source addresses name the same list: compared as isSameUrl does, local paths as they
     * stand.
     */
    public static boolean urlMatches(String first, String second) {
        return isSameUrl(first, second);
    }
    /**
     * The path names an existing regular file.
     */
    public static boolean checkFile(String path) {
        return !TextUtils.isEmpty(path) && new SmartFile(path).isValid();
    }
    public static java.util.Date toTimestamp(long millis) {
        return new java.util.Date(millis);
    }
    /**
     * Id of the pseudo source that stands for the user's manual ad-block filters.
     */
    public static final String MANUAL_KEY = "MFSU";
    /** The map as a JSON object text. */
    public static String toJsonString(Map map) {
        return new JSONObject(map).toString();
    }
    /** Keys and values given in turn ("key", key, "iv", iv), in that order; null values are left out. */
    public static Map<String, String> buildParams(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }
    /** Keeps a copy of the .torrent file where the torrent of that info hash is looked for. */
    public static boolean attachTorrent(SmartFile file, String infoHash) {
        if (file == null || isEmpty(infoHash)) return false;
        SmartFile target = new SmartFile(getTorrentPathForHash(getAppContext(), infoHash));
        return target.isSamePath(file.getAbsolutePath()) || target.writeBytes(file.readBytes());
    }
    /** An entry of a typed list that is not kept: a blank one. */
    public static boolean isInvalidEntry(String entry) {
        return isBlank(entry);
    }
    /** A stored folder as the folder field shows it: empty when none is stored. */
    public static String toDisplayPath(String path) {
        return isBlank(path) ? "" : path.trim();
    }
    /** An I/O error message telling that the storage is full. */
    public static boolean isDiskFull(String message) {
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("enospc") || lower.contains("no space left") || lower.contains("disk full") || lower.contains("not enough space");
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /** Whether the storage of either folder has no free space left. */
    public static boolean isOutOfSpace(String directory, String otherDirectory) {
        for (String path : new String[]{directory, otherDirectory}) {
            try {
                if (!TextUtils.isEmpty(path) && new File(path).exists() && new File(path).getUsableSpace() <= 0) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /** The proxy of the settings (see getProxyConfig). */
    public static ConfigHolder getDefaultConfig() {
        return getProxyConfig();
    }

    /**
     * The error of a failed connection: the short text, and when the request went through a
     * proxy, the proxy and the longer text, since the proxy may be the cause.
     */
    public static DownloadError createException(Context context, ConfigHolder proxy, Exception cause, int code, String message, String detail) {
        if (proxy != null && proxy.isEnabled()) {
            return new DownloadError(code, message + " (" + proxy.getHost() + ":" + proxy.getPort() + "): " + detail, cause);
        }
        return new DownloadError(code, message, cause);
    }

    /** The bytes as text in the charset the Content-Type names (UTF-8 when none or unknown). */
    public static String readString(ByteArrayOutputStream bytes, String contentType) {
        String charset = "UTF-8";
        if (contentType != null) {
            Matcher matcher = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }
        try {
            return bytes.toString(charset);
        } catch (Throwable e) {
            return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Up to max bytes of the body as text in the charset of the reply (UTF-8 when none); trim
     * drops surrounding blanks. Null when there is no body.
     */
    public static String readPreview(HttpResponse response, int max, boolean trim) throws IOException {
        if (response == null || !response.hasBody()) {
            return null;
        }
        InputStream in = response.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while (buffer.size() < max && (read = in.read(chunk, 0, Math.min(chunk.length, max - buffer.size()))) != -1) {
            buffer.write(chunk, 0, read);
        }
        String charset = response.getCharset();
        String text = new String(buffer.toByteArray(), charset == null ? "UTF-8" : charset);
        return trim ? text.trim() : text;
    }

    /** Google Drive links whose page may carry the real download link in its body. */
    public static final Pattern PREVIEW_URL_PATTERN = Pattern.compile("(?:drive|docs)\\.google\\.com/(?:uc\\b|open\\b|file/d/|[a-z]+/d/)", Pattern.CASE_INSENSITIVE);

    /**
     * A MEGA file server link: it serves the encrypted file to any client, so no browser user
     * agent is sent with it.
     */
    public static boolean isMirrorUrl(String url) {
        return isMegaUrl(url, null);
    }

    /** The link or its page is on MEGA, whose transfer quota ends a download. */
    public static boolean isRestrictedHost(String url, String referer) {
        return isMegaUrl(url, referer);
    }

    /**
     * The link, its page or its first page is on Google Drive or Docs, where a download may need a
     * confirmation and an expired link cannot be retried.
     */
    public static boolean needsConfirm(String url, String referer, String refererOrig) {
        return isGoogleHost(url, referer, refererOrig);
    }

    /** The cookies the browser holds for url (see getCookies). */
    public static String fetchCookie(String url) {
        return getCookies(url);
    }

    /**
     * Whether the folder is not on the primary shared storage (a removable card or a document
     * tree), where files are not preallocated.
     */
    public static boolean isExternalStorage(Context context, String directory) {
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        if (directory.startsWith("content:")) {
            return true;
        }
        try {
            String primary = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            String dataDir = context != null ? context.getApplicationInfo().dataDir : null;
            return !directory.startsWith(primary) && (dataDir == null || !directory.startsWith(dataDir))
                    && !(context != null && directory.startsWith(context.getFilesDir().getParent()));
        } catch (Throwable e) {
            return false;
        }
    }

    /** The name of the file one part of a stream is written to (see getThreadFileName). */
    public static String getFileName(DownloadInfo downloadInfo, ThreadInfo threadInfo) {
        return getThreadFileName(downloadInfo, threadInfo);
    }

    /** The host of url in lower case (the key a saved login is kept under), empty when it has none. */
    public static String getDomain(String url) {
        try {
            String host = Uri.parse(url.trim()).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (Throwable e) {
            return "";
        }
    }
    /** A download state that ended the download with a failure (the error codes of isSpecialCode). */
    public static boolean isErrorCode(int code) {
        return isSpecialCode(code);
    }

    /**
     * Saved per-site data (logins, part and download limits, site settings) changed in the
     * database: the caches built from it are dropped, and with reload the site rules are read again.
     */
    public static void notifyChanged(boolean reload) {
        clearStaticCaches();
        if (reload) {
            reloadRules(getAppContext(), true);
        }
    }

    /**
     * Reads the thread_percents text of the downloads table (the parts' progress fractions in part
     * order, comma separated, as DownloadInfo.getChunkSummary writes them) back: part index (from
     * 0) to fraction; an unreadable entry counts as 0, empty text gives null.
     */
    public static TreeMap<Integer, Float> decodeThreadPercents(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TreeMap<Integer, Float> percents = new TreeMap<>();
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length; i++) {
            float percent = 0F;
            try {
                percent = Float.parseFloat(parts[i].trim());
            } catch (Throwable ignored) {
            }
            percents.put(i, percent);
        }
        return percents;
    }

    /** The text before the first separator; the whole text when it has none, null for null. */
    public static String substringBefore(String text, String separator) {
        if (text == null || separator == null) {
            return text;
        }
        int index = text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }

    /** True when any of the values is null or empty; false for no values. */
    public static boolean isAnyEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (TextUtils.isEmpty(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The category of a file as DownloadInfo counts them: 9 subtitle, 3 audio, 4 video, 7 other.
     * The MIME type decides first, the extension of the name after it.
     */
    public static int detectFileType(String fileName, String mimeType) {
        String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        String extension = getExtension(fileName).toLowerCase(Locale.ROOT);
        if (mime.startsWith("text/vtt") || mime.contains("subrip") || mime.contains("subtitle") || mime.contains("ttml")
                || SUBTITLE_EXTENSIONS.contains(extension)) {
            return 9;
        }
        if (mime.startsWith("audio/") || (!mime.startsWith("video/") && AUDIO_EXTENSIONS.contains(extension))) {
            return 3;
        }
        if (mime.startsWith("video/") || isHlsType(mime) || isDashType(mime) || VIDEO_EXTENSIONS.contains(extension)) {
            return 4;
        }
        return 7;
    }
    /** Gives the file the attributes SmartFile.getAttributes read from another: its time of change. */
    public static void applyAttributes(SmartFile file, long attributes) {
        if (file != null) file.setLastModified(attributes);
    }
    /** Every file under the entries (the entries that are files, and the files in the folders). */
    public static void collectFiles(List<SmartFile> entries, List<SmartFile> out) {
        if (entries == null) return;
        for (SmartFile entry : entries) {
            if (entry.isDirectory()) collectFiles(entry.listFiles(), out);
            else out.add(entry);
        }
    }
    /** Deletes each of the files, ignoring errors. */
    public static void deleteFiles(List<SmartFile> files) {
        if (files == null) return;
        for (SmartFile file : files) deleteQuietly(file);
    }
    /** The content of the file as UTF-8 text, "" when it cannot be read. */
    public static String openText(SmartFile file) {
        byte[] bytes = file == null ? null : file.readBytes();
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
    /** Drops what the file holds open for FFmpeg (see SmartFile.close). */
    public static void closeFile(SmartFile file) {
        closeSmartFile(file);
    }
    /** Deletes a folder with everything in it, or a single file. */
    public static boolean deleteRecursive(SmartFile file) {
        return file != null && file.deleteSafely();
    }
    /** Deletes the file (or empty folder), ignoring every error. */
    public static void deleteQuietly(SmartFile file) {
        try {
            if (file != null) file.delete();
        } catch (Throwable ignored) {
        }
    }
    /** value when it is not blank, else fallback (which may be null). */
    public static String firstNonBlank(String value, String fallback) {
        return isBlank(value) ? fallback : value;
    }
    /**
     * The slider index of a rate in KB: the first index whose indexToBufferSize is at least size;
     * no limit (0 or less) and rates above the scale are index 100, the end of the slider.
     */
    public static int bufferSizeToIndex(long size, boolean downloading) {
        if (size > 0) {
            for (int index = 0; index < 100; index++) {
                if (indexToBufferSize(index, downloading) >= size) {
                    return index;
                }
            }
        }
        return 100;
    }

    public static Map sessionMap;
    public static AppSettings appSettings;
    public static Activity currentActivity;
    public static Scheduler scheduler;
    public static Context appContext;
    public static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean loaded = new AtomicBoolean(false);
    public static Map sessionCache;
    public static Map pendingRequests;
    public static List blockedHosts;
    public static List allowedHosts;
    public static StateTracker stateTracker;
    public static Map settingsMap;
    /**
     * Plain HashSet lookups are case-sensitive and every entry here and in the extension sets is
     * lowercase, so keys must be lowercased first.
     */
    public static final Set COMMON_TLDS = new HashSet<>(Arrays.asList(new String[]{"com", "net", "co", "org", "xyz", "io",
            "info"}));
    public static int upperLimit = 16;
    public static int lowerLimit = 8;
    public static char[] hexDigits = "0123456789abcdef".toCharArray();
    public static final Set ARCHIVE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"appk", "idmbak", "1dmbak", "xz", "cab", "7z",
            "ace", "alz", "at3", "bke", "arc", "arj", "big", "bkf",
            "bzip2", "bld", "clipflair", "deb", "ddz", "dpe", "ecab",
            "ess", "gho", "gzip", "ipg", "lbr", "lqr", "lha", "lzip",
            "lzo", "lzma", "lzx", "mbw", "mpq", "nth", "osz", "pak",
            "par", "paf", "pyk", "pk3", "pk4", "rar", "rag", "rags",
            "rpm", "skb", "szs", "tar", "tgz", "tb", "tib", "uha",
            "uue", "viv", "vol", "vsa", "wax", "zoo", "zip", "obb"}));
    public static final Set DOCUMENT_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"idm", "ccf", "csv", "cwk", "dbk", "doc", "docm", "docx", "dot", "dotx", "epub", "ezw", "fdx",
            "ftm", "ftx", "gdoc", "hwp", "hwpml", "mbp", "md", "mcw",
            "mobi", "nbp", "neis", "odm", "odt", "ott", "omm", "pap",
            "pdax", "pdf", "quox", "radix-64", "rtf", "rpt", "sdw",
            "stw", "sxw", "tex", "troff", "txt", "uof", "uoml", "wpd",
            "wps", "wpt", "wrd", "wrf", "wri", "xml", "xps", "bcsv",
            "gsheet", "gnumeric", "ods", "ots", "qpw", "sdc", "slk",
            "stc", "sxc", "wk1", "wk3", "wk4", "wks", "wq1", "xlk",
            "xls", "xlsb", "xlsm", "xlsx", "xlr", "xlt", "xltm", "xlw"}));
    public static final Set AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"aac", "aax", "aiff", "amr", "ape", "awb", "dct",
            "dss", "dvf", "flac", "gsm", "iklax", "ivs", "m4a", "m4b", "m4p",
            "mmf", "mp3", "mpc", "msv", "ogg", "oga", "mogg", "opus", "ra",
            "tta", "vox", "wav", "wma"}));
    public static final Set VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"divx", "webm", "mkv", "flv", "vob", "ogv", "drc", "gifv", "avi", "mov", "qt",
            "wmv", "yuv", "rm", "rmvb", "asf", "amv", "mp4", "mpg", "mp2", "mpeg",
            "mpe", "mpv", "m2v", "m4v", "svi", "3gp", "3g2", "mxf", "roq", "nsv",
            "f4v", "f4p", "f4a", "f4b", "rv", "wmx", "wvx"}));
    public static final Set IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"ase", "art", "blp", "bmp", "bti", "cd5",
            "cit", "cpt", "cr2", "cut", "dds", "dib", "djvu", "exif", "gif", "gpl",
            "grf", "icns", "ico", "iff", "jng", "jpeg", "jfif", "jp2", "jps", "lbm",
            "max", "miff", "msp", "nitf", "otb", "pbm", "pc1", "pc2", "pc3",
            "pcf", "pcx", "pdn", "pgm", "pi1", "pi2", "pi3", "pict", "pct", "png",
            "pnm", "pns", "ppm", "psb", "psd", "pdd", "psp",
            "pxm", "pxr", "qfx", "rle", "sct", "sgi", "rgb", "int", "tga", "tiff",
            "vtf", "xbm", "xcf", "xpm", "zif", "jpg", "webp", "svg"}));
    public static final Set EXECUTABLE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"ahk", "au3", "bat", "bas", "cljs", "cmd",
            "coffee", "duino", "egg", "erb", "hta", "ibi", "ici", "ijs", "ipynb",
            "itcl", "js", "mjs", "jsfl", "lua", "mrc", "ncf", "nuc", "nud", "nut",
            "ps1", "ps1xml", "psc1", "psd1", "psm1", "py", "pyc", "pyo", "rb",
            "rdp", "scpt", "scptd", "sdl", "sh", "syjs", "sypy", "tcl", "vbs",
            "xpl", "ebuild", "8bf", "aout", "apk", "apks", "apkm", "xapk", "app",
            "bac", "bpl", "class", "coff", "com", "dcu", "dol", "ear", "elf",
            "exe", "msi", "ipa", "jar", "xpi", "bundle", "nlm", "s1es", "so",
            "vap", "war", "xbe", "xap", "xcoff", "xex"}));
    public static final Set TORRENT_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"torrent"}));
    public static final Set SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"}));
    public static final Set DISK_IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"iso", "img", "bin", "dmg"}));
    /**
     * Unlike the bare-extension sets above, these entries and STATIC_ASSET_EXTENSIONS carry a
     * leading dot, so lookups need ".html", not "html".
     */
    public static final Set WEB_PAGE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{".php", ".php4", ".php3", ".html", ".htm", ".jsp",
            ".jspx", ".asp", ".aspx", ".axd", ".asx", ".asmx", ".ashx", ".xhtml",
            ".jhtml", ".wss", ".do", ".action", ".js", ".mjs", ".pl", ".phtml",
            ".py", ".rb", ".rhtml", ".shtml", ".cgi", ".ihtml", ".stm"}));
    public static final Set DOWNLOAD_MANAGER_PACKAGES = new HashSet<>(Arrays.asList(new String[]{"idm.internet.download.manager",
            "idm.internet.download.manager.adm.lite",
            "idm.internet.download.manager.plus",
            "com.rubycell.apps.internet.download.manager",
            "com.dv.adm",
            "idm.full.free",
            "com.mdm",
            "com.dv.adm.old",
            "com.okythoos.android.turbodownloaderbeta",
            "com.okythoos.android.tdmpro",
            "com.tt.android.dm.view",
            "com.dlc.fastdownloadmanager",
            "lc.insta.save.instadownload",
            "org.zloy.android.downloader",
            "com.snowwhiteapps.downloader",
            "com.video.downloader.all"}));
    public static String uuidPrefix = "UUID1";
    public static String faqUrlId41 = "https://www.vendor.example/idmp/faq?id=41";
    public static String faqUrlId42 = "https://www.vendor.example/idmp/faq?id=42";
    public static String lastUrl = null;
    public static String lastTitle = null;
    public static final Set STATIC_ASSET_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{".webp", ".css", ".js", ".mjs", ".png", ".jpg",
            ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd",
            ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"}));
    public static final Set GOOGLE_TRACKING_URLS = new HashSet<>(Arrays.asList(new String[]{"https://apis.google.com/",
            "http://apis.google.com/", "https://www.apis.google.com/",
            "http://www.apis.google.com/", "https://accounts.google.com/",
            "http://accounts.google.com/", "https://www.accounts.google.com/",
            "http://www.accounts.google.com/", "https://facebook.com/impression.php",
            "http://facebook.com/impression.php", "https://www.facebook.com/impression.php",
            "http://www.facebook.com/impression.php", "https://google-analytics.com/",
            "http://google-analytics.com/", "https://www.google-analytics.com/",
            "http://www.google-analytics.com/", "https://googleapis.com/",
            "http://googleapis.com/", "https://www.googleapis.com/",
            "http://www.googleapis.com/", "https://google.co",
            "http://google.co", "https://www.google.co", "http://www.google.co",
            "apis.google.com/", "accounts.google.com/", "facebook.com/impression.php",
            "google-analytics.com/", "googleapis.com/", "google.co",
            "www.apis.google.com/", "www.accounts.google.com/",
            "www.facebook.com/impression.php", "www.google-analytics.com/",
            "www.googleapis.com/", "www.google.co"}));
    public static final Map themeCache = new HashMap<>();
    /**
     * Written as alternating MIME type and extension; values keep the leading dot, and two
     * different spreadsheet types both map to ".ods".
     */
    public static final Map MIME_TO_EXTENSION = pairsToMap("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx",
            "application/vnd.oasis.opendocument.spreadsheet", ".ods",
            "application/vnd.oasis.opendocument.text", ".odt",
            "application/x-vnd.oasis.opendocument.spreadsheet", ".ods",
            "application/vnd.oasis.opendocument.presentation", ".odp",
            "application/vnd.google-apps.script", ".json",
            "image/png", ".png",
            "image/jpeg", ".jpg",
            "application/pdf", ".pdf",
            "application/zip", ".zip");
    public static Set GOOGLE_APPS_MIME_TYPES = newCaseInsensitiveSet(String.CASE_INSENSITIVE_ORDER,
            new String[]{"application/vnd.google-apps.form",
            "application/vnd.google-apps.site",
            "application/vnd.google-apps.map",
            "application/vnd.google-apps.fusiontable",
            "application/vnd.google-apps.jam",
            "application/vnd.google-apps.shortcut",
            "application/vnd.google-apps.mail-layout"});
    // Placeholder for the 20-byte key; supply the real value.
    public static byte[] keyBytes = new byte[20];
    public static final Pattern urlSchemePattern = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    public static AtomicInteger sequenceCounter = new AtomicInteger();
    public static String lastDevice = null;
    public static boolean enabledFlag = false;
    /**
     * Static fields initialize in textual order, so buildDefaultHosts runs while every field
     * declared below this line still holds null, zero or false; it must not read any of them.
     */
    public static List defaultHosts = buildDefaultHosts();
    // Larger cache on Android O and newer.
    public static final LruCache memoryCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean startedFlag = false;
    public static AtomicBoolean pendingFlag = null;
    public static final AtomicBoolean firstRunFlag = new AtomicBoolean(true);
    public static final AtomicBoolean activeFlag = new AtomicBoolean(true);
    public static DisplayMetrics displayMetrics = null;
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. In these attribute patterns the separator class [:|=]
     * admits ':', '=' and also a literal '|'.
     */
    public static Pattern mediaSequencePattern = Pattern.compile("^#EXT-X-MEDIA-SEQUENCE *[:|=] *([0-9]+)", 2);
    public static Pattern subtitlesTypePattern = Pattern.compile(",? *TYPE *[:|=] *SUBTITLES", 2);
    /**
     * Spaces around the 'x' are allowed, so the group may be "1280 x 720" as well as "1280x720".
     */
    public static Pattern resolutionPattern = Pattern.compile(",? *RESOLUTION *[:|=] *([0-9]+ *x *[0-9]+)", 2);
    public static Pattern averageBandwidthPattern = Pattern.compile(",? *AVERAGE-BANDWIDTH *[:|=] *([0-9]+)", 2);
    /**
     * With find(), this also matches the tail of "AVERAGE-BANDWIDTH=...", so on a line carrying
     * both attributes the first hit depends on attribute order; averageBandwidthPattern has no
     * such overlap.
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);
    public static Pattern quotedUriPattern = Pattern.compile(",? *URI *[:|=] *\"(.+?)\"", 2);
    public static Pattern byteRangeAttributePattern = Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", 2);
    /**
     * The greedy group takes everything after "0x" to the end of the input, including any
     * attributes that follow the IV.
     */
    public static Pattern ivPattern = Pattern.compile(",? *IV *[:|=] *0x(.*)", 2);
    public static Pattern languagePattern = Pattern.compile(",? *LANGUAGE *[:|=] *\"(.+?)\"", 2);
    public static Pattern namePattern = Pattern.compile(",? *NAME *[:|=] *\"(.+?)\"", 2);
    /**
     * "MEA?THOD" accepts both "METHOD" and "MEATHOD".
     */
    public static Pattern aesMethodPattern = Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", 2);
    /**
     * Group 1 is the length and group 3 the optional offset; "EXT-X-BYTERANGE:1000@200" gives 1000
     * and 200, and "EXT-X-BYTERANGE:1000" leaves group 3 null.
     */
    public static Pattern byteRangePattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", 2);
    public static Pattern audioGroupPattern = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", 2);
    /**
     * Unlike audioGroupPattern this one has no case-insensitive flag, so "video=" does not match.
     */
    public static Pattern videoGroupPattern = Pattern.compile(",? *VIDEO *[:|=] *\"(.+?)\"");
    /**
     * Line breaks may appear inside the body, padding of up to two '=' only at the end, and an
     * empty string never matches.
     */
    public static Pattern base64Pattern = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");
    public static Pattern extInfPattern = Pattern.compile("#EXTINF *[:|=] *([0-9.]+)");
    /**
     * Group 1 is the name before "-chunk-0"; "/getChunkLink?chunkFile=abc-chunk-0.ts" gives "abc".
     * The final '.' is unescaped and matches any character.
     */
    public static Pattern chunkLinkPattern = Pattern.compile("/getChunkLink\\?chunkFile=([^/]+)-chunk-0.");
    public static Pattern chunkHtmlPattern = Pattern.compile("/[A-Za-z0-9]+\\.html\\?ch=([^/]+)-chunk-0.");
    public static Pattern eventPlaylistPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *EVENT");
    public static Pattern livePlaylistPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
    /**
     * The greedy prefix keeps all but the last numeric suffix: "clip_12" gives "clip" and "a_1_2"
     * gives "a_1".
     */
    public static Pattern numberedSuffixPattern = Pattern.compile("(.*)_\\d+$");
    /**
     * A separator or dot must follow the number, so "seg12.ts" matches but a name ending in
     * "seg12" does not.
     */
    public static Pattern segmentPattern = Pattern.compile("[_-]?seg(ment)?[_-]?[0-9]+[_.-]", 2);
    public static final KeyedStore keyedSets = new KeyedStore();
    public static final Map resultCache = new HashMap<>();
    public static final Map lookupCache = new HashMap<>();
    public static final Map pathCache = new HashMap<>();
    public static final Map typeCache = new HashMap<>();
    public static final Map orderedCache = new LinkedHashMap<>();
    public static final Map orderedIndex = new LinkedHashMap<>();
    public static final Map entryCache = new HashMap<>();
    public static final Map valueCache = new HashMap<>();
    public static final Map keyCache = new HashMap<>();
    public static final Set seenKeys = new HashSet<>();
    public static final Set seenValues = new HashSet<>();
    public static final Set seenItems = new HashSet<>();
    public static final Map stringCache = new HashMap<>();
    public static final Map idCache = new HashMap<>();
    public static final Map sizeCache = new HashMap<>();
    public static final Map timeCache = new HashMap<>();
    public static final Map nameCache = new HashMap<>();
    public static final Map hostCache = new HashMap<>();
    public static final Map urlCache = new HashMap<>();
    public static final Map headerCache = new HashMap<>();
    public static final Map cookieCache = new HashMap<>();
    public static final StateTracker defaultStateTracker = new StateTracker(true);
    public static final Map tokenCache = new HashMap<>();
    public static final Map propertyCache = new HashMap<>();
    public static final Gson gson = new Gson();
    public static final Random random = new Random();
    public static final Map sessionTokens = new HashMap<>();
    public static final Object syncLock = new Object();
    public static final Object queueLock = new Object();
    public static final Object prefsLock = new Object();
    public static final Object statsLock = new Object();
    public static final Object taskLock = new Object();
    public static final String[] MAGNET_PREFIXES = {"magnet/?", "https://magnet/?", "http://magnet/?", "https://magnet:?",
            "http://magnet:?"};
    /**
     * Lookups are case-sensitive: "music" is not found, only "Music".
     */
    public static final Set FOLDER_NAMES = new HashSet<>(Arrays.asList(new String[]{".hidden", "General", "Compressed", "Documents", "Music",
            "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"}));
    public static final SimpleDateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public static final SimpleDateFormat TIME_24H_FORMAT = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat TIME_12H_FORMAT = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat TIME_24H_SECONDS_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat TIME_12H_SECONDS_FORMAT = new SimpleDateFormat("hh:mm:ss a");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    public static final SimpleDateFormat DATE_TIME_24H_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    public static final SimpleDateFormat DATE_TIME_12H_FORMAT = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    public static final SimpleDateFormat DATE_TIME_24H_SECONDS_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm ss");
    public static final SimpleDateFormat DATE_TIME_12H_SECONDS_FORMAT = new SimpleDateFormat("MMM dd, yyyy hh:mm ss a");
    public static final AtomicLong lastTimestamp = new AtomicLong(0L);
    public static Boolean cachedFlag = null;
    public static Long cachedValue = null;
    public static Long cachedLimit = null;
    public static String cachedName = null;
    public static String cachedLabel = null;
    public static Boolean cachedState = null;
    public static final Pattern legacyFilePattern = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern filePattern = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern folderFilePattern = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    public static final Pattern legacyFolderPattern = Pattern.compile("^#F!(.*)!(.*)$", 2);
    /**
     * folderPattern's greedy groups also match "folder/a#b/folder/c" and "folder/a#b/file/c"
     * (second group "b/folder/c"), so subfolderPattern and folderFilePattern must be tried before
     * it.
     */
    public static final Pattern subfolderPattern = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", 2);
    // Starts at a random negative value in the 32-bit range.
    public static final AtomicLong sequenceSeed = new AtomicLong((long) -Math.floor(Math.random() * 4.294967296E09));
    public static String cachedPath = null;
    public static volatile Integer cachedCount = null;
    public static Boolean cachedSupport = null;
    /**
     * Exactly one digit, one non-digit, then one digit must follow "public:", so "public:8,1"
     * matches but "public:179,1" does not.
     */
    public static final Pattern publicVolumePattern = Pattern.compile("^/dev/block/vold/public:[0-9][^0-9][0-9].*");
    /**
     * Group 1 is whatever follows "format=mpd-time-csf" up to the first closing parenthesis,
     * possibly empty.
     */
    public static final Pattern mpdFormatPattern = Pattern.compile("\\(format=mpd-time-csf(.*?)\\)", 2);
    public static final SparseArray sparseEntries = new SparseArray<>();
    /**
     * Ids handed out from here start at 1.
     */
    public static final AtomicInteger nextId = new AtomicInteger(1);
    public static final Map miscCache = new HashMap<>();

    // -------------------------------------------------------------------------
    // Generic helpers
    // -------------------------------------------------------------------------

    public static void addToSet(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
        Set set = (Set) cache.get(key);
        if (set == null) {
            set = new HashSet();
            cache.put(key, set);
        }
        set.add(normalizeKey(value));
    }

    /**
     * Returns the first URL when either of the two messenger packages is installed, otherwise the
     * general tutorial URL.
     */
    public static String getTutorialUrl(Context context) {
        if (isPackageInstalled(context, "org.telegram.messenger") || isPackageInstalled(context, "org.telegram.plus")) {
            return "https://www.vendor.example/idmp/tutorial_tg";
        }
        return "https://www.vendor.example/idmp/tutorial";
    }

    /**
     * fileName must not be null. The check ignores case, so "A.IDM" and "b.1Dm" both count.
     */
    public static boolean isIdmFile(String fileName) {
        String lower = fileName.toLowerCase();
        return lower.endsWith(".idm") || lower.endsWith(".1dm");
    }

    public static AppSettings getSettings(Context context) { return AppSettings.get(context); }

    public static AppSettings getPrefs(Context context) { return AppSettings.get(context); }

    public static AppSettings getPreferences(Context context) { return AppSettings.get(context); }

    public static AppSettings prefs(Context context) { return AppSettings.get(context); }

    /**
     * Names that isAlphanumeric rejects outright.
     */
    public static final Set tlds = new HashSet(Arrays.asList("com", "net", "co", "org", "xyz", "io", "info"));
    public static String cachedToken = null;
    public static String cachedFolder = null;
    public static final Cache cache = new Cache();
    public static final Set trustedHosts = new HashSet();
    public static final Object cacheLock = new Object();
    public static final String[] magnetPrefixes = {
            "magnet/?",
            "https://magnet/?",
            "http://magnet/?",
            "https://magnet:?",
            "http://magnet:?"
    };
    public static Long accountId = null;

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
        Object expires = firstNonNull(cookieMap.get("expirationDate"),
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
            long expiryMs = (long) (toDoubleOrDefault(expires, 0.0) * 1000.0);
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
                host = extractHost(host);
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
            SmartFile archiveFile = new SmartFile(url);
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
            toast(context, ex.getMessage());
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
        SmartFile archiveFile = new SmartFile(downloadInfo.getDirectory(), downloadInfo.getFileName());
        if (!archiveFile.isValid()) {
            throw new Exception(context.getString(R.string.error_file_missing, "\"" + downloadInfo.getFileName() + "\""));
        }
        Uri uri = archiveFile.getUri();
        // A folder check takes precedence over the getCategory() test and over MIME lookup.
        String mimeType = archiveFile.isFolder() ? "resource/folder" :
                downloadInfo.getCategory() == 9 ? "text/plain" : chooseMimeType(getMimeType(context, uri, archiveFile.getName()), downloadInfo.getMimeType());
        ProgressListener l = (listener, value) -> onOpenDownloadResult(archiveFile, context, uri, mimeType, listener, (String) value);
        l.onResult(l, getPrefs(context).enqueue(downloadInfo.getCategory(), mimeType));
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
        SmartFile archiveFile = new SmartFile(filePath);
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
                return trimEnd(url.substring(0, start), "?&");
            }
            return trimEnd(url.substring(0, start) + url.substring(end), "?&");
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
                    ((Context) firstNonNull(context, getAppContext())).getString(R.string.error_login_required, "Google Drive"));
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

    /**
     * Entries are lower-case with a leading dot, because sanitizeUrl compares them against the
     * lower-cased URL.
     */
    public static final Set BLOCKED_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"}));

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. ",bandwidth=128000" captures "128000", and ':' or '|'
     * also work as the separator.
     */
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);

    public static final TaskQueue TASK_QUEUE = new TaskQueue();

    public static Long lastDownloadId = null;

    public static ProxyConnectionFactory proxyFactory;

    public static int threadCount = 8;

    public static String userAgent = null;

    public static Map cookies;

    /**
     * Tries each input link in order and stops at the first usable download. Drive and Docs links
     * become uc?export=download&id=<id>. googleusercontent links use their last path segment as
     * the id. outResolvedUrl may be null, but outHtml and outFinalUrl are always written on
     * success. Returns null when there are no links, on cancellation, or when every link fails.
     * The returned response is already closed, and its body is kept in outHtml.
     */
    public static HttpResponse resolveGoogleDownload(boolean hasFallback, DownloadTask task, StringBuilder outHtml, StringBuilder outResolvedUrl, StringBuilder outFinalUrl, boolean debug, String userAgentValue, AtomicReference cancelHolder, String... inputGoogleIds) {
        String resolvedUrl;
        if (inputGoogleIds == null || inputGoogleIds.length == 0) {
            return null;
        }
        // A retry first waits about five seconds, unless the task gets canceled meanwhile
        if (hasFallback && task != null) {
            for (int i = 0; i < 100; i++) {
                if (task.isCanceled()) {
                    return null;
                }
                SystemClock.sleep(50);
            }
        }
        for (String fileUrl : inputGoogleIds) {
            String host = getDomainName(fileUrl);
            if (host.equals("drive.google.com") || host.equals("docs.google.com")) {
                resolvedUrl = null;
                List<StringPair> pairs = queryPairs(fileUrl);
                Iterator it = pairs.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StringPair pair = (StringPair) it.next();
                    if ("id".equalsIgnoreCase(pair.getKey()) && !TextUtils.isEmpty(pair.getValue())) {
                        resolvedUrl = String.format(Locale.ROOT, "https://drive.google.com/uc?export=download&id=%s", pair.getValue());
                        break;
                    }
                }
                pairs.clear();
                if (TextUtils.isEmpty(resolvedUrl)) {
                    // 63 is '?'. The query is cut off so "/d/ABC/view?usp=sharing" cannot leak
                    // into the id. For ".../file/d/ABC/view", the id is "ABC", because 8 is the
                    // length of "/file/d/" and 47 is '/'.
                    int idx = fileUrl.indexOf(63);
                    if (idx != -1) {
                        fileUrl = fileUrl.substring(0, idx);
                    }
                    int idx2 = fileUrl.indexOf("/file/d/");
                    if (idx2 != -1) {
                        String id = fileUrl.substring(idx2 + 8);
                        int idx3 = id.indexOf(47);
                        if (idx3 != -1) {
                            id = id.substring(0, idx3);
                        }
                        if (!TextUtils.isEmpty(id)) {
                            resolvedUrl = String.format(Locale.ROOT, "https://drive.google.com/uc?export=download&id=%s", id);
                        }
                    }
                }
            } else {
                if (!host.equals("googleusercontent.com") && !host.endsWith(".googleusercontent.com")) {
                    resolvedUrl = null;
                } else {
                    int idx4 = fileUrl.indexOf(63);
                    if (idx4 != -1) {
                        fileUrl = fileUrl.substring(0, idx4);
                    }
                    String cutFromTrailingSlash = cutFrom(fileUrl, "/");
                    // Example: ".../abc/XYZ" gives the id "XYZ". A URL with no '/' or an empty
                    // last segment is skipped.
                    int idx5 = cutFromTrailingSlash.lastIndexOf(47);
                    if (idx5 == -1) {
                        resolvedUrl = null;
                    } else {
                        String id2 = cutFromTrailingSlash.substring(idx5 + 1);
                        if (!TextUtils.isEmpty(id2)) {
                            resolvedUrl = String.format(Locale.ROOT, "https://drive.google.com/uc?export=download&id=%s", id2);
                        } else {
                            resolvedUrl = null;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(resolvedUrl)) {
                HttpResponse response = null;
                try {
                    String referer = getReferer((host.equals("docs.google.com") || host.endsWith(".docs.google.com")) ? "https://docs.google.com" : "https://drive.google.com");
                    response = fetch(null, new StringBuilder(), resolvedUrl, debug, referer, null, null, null, userAgentValue, null, null, 60000, "bytes=0-", threadCount, false, null, null, cancelHolder);
                    if (response.isSuccessful()) {
                        // An HTML reply means a warning or interstitial page, not the file itself.
                        if (lowerCase(response.getHeader("Content-Type")).contains("text/html")) {
                            String formUrl = null;
                            Pattern confirmPattern = Pattern.compile("href *=[^>]*?confirm=([0-9A-Za-z_]+)");
                            String htmlResponse = readBody(response, false, false);
                            Matcher matcher = confirmPattern.matcher(htmlResponse);
                            String confirm = null;
                            // Each match overwrites the previous one, so the last confirm token in
                            // the page is used. The looser pattern below is tried only when no
                            // href carries one.
                            while (matcher.find()) {
                                confirm = matcher.group(1);
                            }
                            if (TextUtils.isEmpty(confirm)) {
                                Matcher matcher2 = Pattern.compile("confirm=([0-9A-Za-z_]+)").matcher(htmlResponse);
                                while (matcher2.find()) {
                                    confirm = matcher2.group(1);
                                }
                            }
                            // Without a confirm token, the download form of the warning page gives the next URL
                            if (TextUtils.isEmpty(confirm) && htmlResponse.contains("uuid")) {
                                try {
                                    Document doc = Jsoup.parse(htmlResponse);
                                    Element form = doc.selectFirst("form#download-form");
                                    if (form != null) {
                                        String downloadUrl = form.absUrl("action");
                                        Elements inputs = form.select("input[name]");
                                        StringBuilder q = new StringBuilder();
                                        for (Element input : inputs) {
                                            String name = input.attr("name");
                                            String value = input.attr("value");
                                            if (q.length() > 0) {
                                                q.append("&");
                                            }
                                            q.append(urlEncode(name)).append("=").append(urlEncode(value));
                                        }
                                        formUrl = downloadUrl + "?" + q.toString();
                                        // "dummy" only makes the confirm branch below run. The
                                        // real target is formUrl, built from every named input of
                                        // the form, each URL-encoded and joined with "&".
                                        confirm = "dummy";
                                    }
                                } catch (Throwable e) {
                                    formUrl = null;
                                }
                            }
                            if (!TextUtils.isEmpty(confirm)) {
                                closeQuietly(response);
                                // Cancellation is checked again between the two requests;
                                // cancelHolder holds a Cancelable.
                                if (cancelHolder != null && cancelHolder.get() != null && ((Cancelable) cancelHolder.get()).isCanceled()) {
                                    closeQuietly(response);
                                    return null;
                                }
                                // The first response is closed just above, yet its final URL is
                                // still read here to build the referer for the confirm request.
                                response = fetch(null, new StringBuilder(), joinUrl(formUrl, resolvedUrl + "&confirm=" + confirm), debug, response.getFinalUrl(referer), null, null, null, userAgentValue, null, null, 60000, "bytes=0-", threadCount, false, null, null, cancelHolder);
                                if (response.isSuccessful()) {
                                    if (!lowerCase(response.getHeader("Content-Type")).contains("text/html")) {
                                        String body = response.peekBody(-1);
                                        outHtml.setLength(0);
                                        outHtml.append(body);
                                        if (outResolvedUrl != null) {
                                            outResolvedUrl.setLength(0);
                                            outResolvedUrl.append(resolvedUrl);
                                        }
                                        outFinalUrl.setLength(0);
                                        outFinalUrl.append(response.getFinalUrl(null));
                                        closeQuietly(response);
                                        return response;
                                    }
                                    if (!hasFallback) {
                                        // Only the first pass retries. The retry runs with
                                        // hasFallback true, so it waits first and cannot recurse
                                        // again, and it starts over from the first input link.
                                        HttpResponse retry = resolveGoogleDownload(true, task, outHtml, outResolvedUrl, outFinalUrl, debug, userAgentValue, cancelHolder, inputGoogleIds);
                                        closeQuietly(response);
                                        return retry;
                                    }
                                } else {
                                    if (!hasFallback) {
                                        HttpResponse retry = resolveGoogleDownload(true, task, outHtml, outResolvedUrl, outFinalUrl, debug, userAgentValue, cancelHolder, inputGoogleIds);
                                        closeQuietly(response);
                                        return retry;
                                    }
                                }
                            } else {
                                if (!hasFallback) {
                                    HttpResponse retry = resolveGoogleDownload(true, task, outHtml, outResolvedUrl, outFinalUrl, debug, userAgentValue, cancelHolder, inputGoogleIds);
                                    closeQuietly(response);
                                    return retry;
                                }
                            }
                        } else {
                            String body = response.peekBody(-1);
                            outHtml.setLength(0);
                            outHtml.append(body);
                            if (outResolvedUrl != null) {
                                outResolvedUrl.setLength(0);
                                outResolvedUrl.append(resolvedUrl);
                            }
                            outFinalUrl.setLength(0);
                            outFinalUrl.append(response.getFinalUrl(null));
                            closeQuietly(response);
                            return response;
                        }
                    }
                } catch (Throwable e) {
                    // Any failure moves on to the next link
                }
                closeQuietly(response);
            }
        }
        return null;
    }

    public static void clearPartialDownload(DownloadInfo downloadInfo, boolean debug) {
        clearPartial(downloadInfo.getDirectory(), downloadInfo.getFileName(), debug);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // 2 is Context.RECEIVER_EXPORTED, so from API 33 the receiver also accepts broadcasts
            // from other apps.
            return context.registerReceiver(receiver, filter, 2);
        }
        return context.registerReceiver(receiver, filter);
    }

    public static String baseName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        // 46 is '.'. Only the last extension goes: "a.b.mp4" becomes "a.b" and ".hidden" becomes
        // "". Null or empty input is returned without sanitizing.
        int idx = fileName.lastIndexOf(46);
        if (idx != -1) {
            fileName = fileName.substring(0, idx);
        }
        return sanitizeName(fileName);
    }

    public static String readAsString(SmartFile file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = file.openInputStream();
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) >= 0) {
                bytes.write(buf, 0, read);
            }
            // Decodes with the platform default charset. Any failure returns "", so an empty file
            // and a read error look the same.
            return bytes.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static int getRingtoneDuration(Context context, String url) {
        try {
            if (isInvalidUrl(url)) {
                return -1;
            }
            Uri uri = Uri.parse(url);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            int duration = -1;
            if (ringtone == null) {
                return -1;
            }
            // Playback starts audibly as a side effect. The duration is read only if playback
            // actually began; otherwise, or on any failure, the result is -1.
            ringtone.play();
            if (ringtone.isPlaying()) {
                duration = readRingtoneDuration(context, uri);
            }
            return duration;
        } catch (Throwable e) {
            return -1;
        }
    }

    public static boolean isDirectUrl(String url) {
        try {
            url = url.toLowerCase();
            if (url.startsWith("http://") || url.startsWith("https://") || Patterns.WEB_URL.matcher(url).matches()) {
                int index = url.indexOf("/", 8);
                return index != -1 && url.substring(index).split("/").length > 1;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Priority toPriority(int priority, Priority defaultPriority) {
        // Only 0 to 7 map. Anything else, including negatives, falls back to defaultPriority.
        switch (priority) {
            case 0:
                return Priority.IGNORE;
            case 1:
                return Priority.NORMAL;
            case 2:
                return Priority.TWO;
            case 3:
                return Priority.THREE;
            case 4:
                return Priority.FOUR;
            case 5:
                return Priority.FIVE;
            case 6:
                return Priority.SIX;
            case 7:
                return Priority.SEVEN;
            default:
                return defaultPriority;
        }
    }

    public static String readFileUtf8(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) >= 0) {
                bytes.write(buf, 0, read);
            }
            // Decoded explicitly as UTF-8, whatever the platform default is.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean isRedditUrl(String url) {
        String domain = getDomainName(url);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // Matches the exact domain or a subdomain; "notreddit.com" does not match.
        if (domain.equals("reddit.com") || domain.equals("redd.it") || domain.endsWith(".reddit.com")) {
            return true;
        }
        return false;
    }

    public static String readStream(InputStream stream, boolean close) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int read;
            while ((read = stream.read(buf)) >= 0) {
                bytes.write(buf, 0, read);
            }
            return bytes.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // Without close, the caller keeps ownership of the stream.
            if (close) {
                closeQuietly(stream);
            }
        }
    }

    /**
     * Rejects two-label country forms such as "co.uk" and "com.au", where no dot follows the
     * prefix. "example.com" and "com.example.org" pass.
     */
    public static boolean hasRegisteredSuffix(String domain) {
        if (TextUtils.isEmpty(domain) || !domain.contains(".")) {
            return false;
        }
        if (domain.startsWith("co.")) {
            return domain.indexOf(46, 3) != -1;
        }
        if (domain.startsWith("com.")) {
            return domain.indexOf(46, 4) != -1;
        }
        return true;
    }

    /**
     * Unlike the string readers, this returns null on an Exception rather than an empty result.
     * Errors are rethrown after both streams are closed.
     */
    public static byte[] readBytes(SmartFile file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = file.openInputStream();
            byte[] buf = new byte[8192];
            while (true) {
                int read = in.read(buf);
                if (read != -1) {
                    bytes.write(buf, 0, read);
                } else {
                    byte[] result = bytes.toByteArray();
                    try {
                        bytes.close();
                    } catch (Throwable ignored) {
                    }
                    try {
                        in.close();
                        return result;
                    } catch (Throwable ignored) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            try {
                bytes.close();
            } catch (Throwable ignored) {
            }
            if (in != null) {
                try {
                    in.close();
                    return null;
                } catch (Throwable ignored) {
                    return null;
                }
            }
            return null;
        } catch (Throwable e) {
            try {
                bytes.close();
            } catch (Throwable ignored) {
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
            throw e;
        }
    }

    public static String sanitizeUrl(String url) {
        String url2;
        try {
            if (isInvalidUrl(url)) {
                return null;
            }
            String lowUrl = url.toLowerCase();
            if (lowUrl.startsWith("file:///") || lowUrl.startsWith("content://")) {
                return null;
            }
            if (!url.contains("?")) {
                url2 = url;
            } else {
                String domainPart = url.substring(0, url.indexOf(63));
                String urlPart = url.substring(url.indexOf(63));
                String urlPart2 = domainPart.toLowerCase().contains("googlevideo.com") ? replaceRegex("(\\?range=[^&]*)|(&range=[^&]*)|(\\?rn=[^&]*)|(&rn=[^&]*)|(\\?rbuf=[^&]*)|(&rbuf=[^&]*)", urlPart, "") : replaceRegex("(\\?range=[^&]*)|(&range=[^&]*)", urlPart, "");
                url2 = domainPart + replaceRegex("(\\?bytestart=[^&]*)|(&bytestart=[^&]*)|(\\?byteend=[^&]*)|(&byteend=[^&]*)", urlPart2, "");
            }
            lowUrl = url2.toLowerCase();
            for (String prefix : (Set<String>) BLOCKED_PREFIXES) {
                if (lowUrl.startsWith(prefix)) {
                    return null;
                }
            }
            for (String ext : (Set<String>) BLOCKED_EXTENSIONS) {
                if (lowUrl.endsWith(ext)) {
                    return null;
                }
                int idx = lowUrl.indexOf(ext);
                if (idx != -1) {
                    int valueIndex = lowUrl.indexOf(63);
                    if (idx < valueIndex && valueIndex - idx == ext.length()) {
                        return null;
                    }
                    int fragmentIndex = lowUrl.indexOf("#");
                    if (idx < fragmentIndex && fragmentIndex - idx == ext.length() && valueIndex == -1) {
                        return null;
                    }
                }
            }
            return url2;
        } catch (Exception e) {
        }
        return null;
    }

    public static byte[] hexToBytes(String str) {
        int i = 0;
        int len = str.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + str);
        }
        byte[] out = new byte[len / 2];
        while (i < len) {
            char left = str.charAt(i);
            char right = str.charAt(i + 1);
            int lValue = hexDigit(left);
            int rValue = hexDigit(right);
            if (lValue == -1 || rValue == -1) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + str);
            }
            // Each pair of digits becomes one byte: "0aff" gives {0x0a, (byte) 0xff}. Odd length
            // or a non-hex digit throws.
            out[i / 2] = (byte) ((lValue * 16) + rValue);
            i += 2;
        }
        return out;
    }

    public static boolean isPinterestUrl(String url) {
        String domain = getDomainName(url);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // Matches the exact domain or a subdomain; "notpinterest.com" does not match.
        if (domain.equals("pinterest.com") || domain.equals("pin.it") || domain.endsWith(".pinterest.com")) {
            return true;
        }
        return false;
    }

    public static boolean isDesktopUserAgent(Context context) {
        return getPrefs(context).getBoolean("force_desktop_ua", false);
    }

    public static void setUserAgent(String value, boolean persist) {
        userAgent = value;
        if (persist) {
            // commit() writes synchronously. The in-memory value changes even when persist is
            // false.
            PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putString("cpjce", value).commit();
        }
    }

    public static boolean getPackageVersion(Context context, String packageName, AtomicInteger out) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // out is set only on success. An empty name or a package that is not installed gives
            // false.
            out.set(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    public static final AtomicBoolean sFlag = new AtomicBoolean(false);
    public static int radix = 16;
    public static PreferenceMigrator preferenceMigrator;
    public static SiteSettingsIndex siteSettingsIndex;
    public static final AtomicBoolean sEnabled = new AtomicBoolean(true);
    public static Pattern AUDIO_PATTERN = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    public static final Map urlRewriteRules = new HashMap();
    public static final Map valueMapA = new HashMap();
    public static final Map valueMapB = new HashMap();
    public static final Map valueMapC = new HashMap();
    public static final Map valueMapD = new HashMap();
    public static final Map valueMapE = new HashMap();
    public static final Object lock = new Object();
    public static Long abmFlutTime;
    public static Long appLotTime;
    public static String dbFrl;
    public static Boolean scopedStorage;

    /**
     * The field is updated at once and the preference is written asynchronously by apply.
     */
    public static void setDbFrl(String dbFrl1) {
        dbFrl = dbFrl1;
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putString("dbfrl", dbFrl1).apply();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // 128 is GET_META_DATA. Any failure, including an unknown package, returns false.
            context.getPackageManager().getPackageInfo(packageName, 128/*GET_META_DATA*/);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void initFfmpegSaf() {
        if (FFmpegKitConfig.isSafCallbackSet()) {
            return;
        }
        FFmpegKitConfig.setSafCallback(new FFmpegKitConfig.SafCallback() {
            @Override
            public int openSafId(int safId) {
                try {
                    // The entry is removed before the open, so each id can be opened at most once.
                    // Unknown ids and open failures both return -1.
                    int indexOfKey = getSafFiles().indexOfKey(safId);
                    if (indexOfKey >= 0) {
                        SmartFile file = (SmartFile) getSafFiles().valueAt(indexOfKey);
                        getSafFiles().removeAt(indexOfKey);
                        int open = file.openFd(file.getContext());
                        if (open != -1) {
                            return open;
                        }
                        throw new Exception("Unable to open file");
                    }
                    Log.e(FFmpegKitConfig.getTag(), String.format("SAF id %d not found", new Object[]{Integer.valueOf(safId)}));
                    return -1;
                } catch (Throwable e) {
                    Log.e(FFmpegKitConfig.getTag(), String.format("Failed to open SAF id: %d. %s", new Object[]{Integer.valueOf(safId), e.getMessage()}));
                    return -1;
                }
            }

            @Override
            public int closeFd(int fd) {
                try {
                    // adoptFd takes ownership of the raw descriptor so closing it releases it. The
                    // method returns 1 whether or not the close succeeded.
                    ParcelFileDescriptor.adoptFd(fd).close();
                } catch (Throwable e) {
                }
                return 1;
            }
        });
    }

    /**
     * The stored path is only replaced by a non-empty normalized path. A failure keeps the old
     * one.
     */
    public static void fixPath(DownloadInfo downloadInfo) {
        String path = "";
        try {
            path = normalizePath(downloadInfo.getDirectory());
        } catch (Throwable e) {
        }
        if (!isNullOrEmpty(path)) {
            downloadInfo.setDirectory(path);
        }
    }

    // Checks writability by creating and then deleting a probe file in the directory.
    public static boolean canWriteDir(String dir) {
        if (isNullOrEmpty(dir)) {
            return false;
        }
        // The probe name is the current millis under the directory, and a trailing slash is
        // trimmed first. For example, "/a/" gives "/a/1234".
        String probePath = removeSuffix(dir, "/") + "/" + System.currentTimeMillis();
        try {
            new SmartFile(dir).mkdirs();
        } catch (Exception e) {
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(probePath);
            fileOutputStream.write(1);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Throwable e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                }
            }
            return false;
        } finally {
            // Runs on success and on failure, so no probe file is left behind.
            try {
                new SmartFile(probePath).delete();
            } catch (Exception deleteError) {
            }
        }
    }

    public static void setCursorColor(EditText editText, int color) {
        try {
            Drawable drawable;
            // From API 29 the public getter is used. If it returns null, the code falls through to
            // the reflective path.
            if (Build.VERSION.SDK_INT >= 29) {
                drawable = editText.getTextCursorDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // Older platforms: tint the cursor drawables held by the TextView's editor via reflection.
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            int cursorRes = declaredField.getInt(editText);
            if (cursorRes == 0) {
                return;
            }
            declaredField = TextView.class.getDeclaredField("mEditor");
            declaredField.setAccessible(true);
            Object editor = declaredField.get(editText);
            declaredField = editor.getClass().getDeclaredField("mCursorDrawable");
            declaredField.setAccessible(true);
            drawable = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            Drawable drawable2 = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor field holds a two-element array, so two separate drawables are tinted
            // rather than one shared instance. Any reflection failure leaves the cursor unchanged.
            declaredField.set(editor, new Drawable[]{drawable, drawable2});
        } catch (Throwable e) {
        }
    }

    /**
     * Rounds half-up on the exact binary value of the double, then formats with the default
     * locale, which may use a comma. For example, 1.25 with scale 1 gives "1.3".
     */
    public static String formatDouble(double value, int scale) {
        return String.format(new StringBuilder("%.").append(scale).append("f").toString(), new Object[]{Double.valueOf(new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue())});
    }

    public static void saveSiteSettings(WebsiteSettingsInfo websiteSettingsInfo) {
        // An entry whose URL starts with "data:" is removed from the index and the database rather
        // than saved.
        if (!websiteSettingsInfo.hasPresentBits() || isPrefixed(websiteSettingsInfo.getTextA(), "data:")) {
            if (siteSettingsIndex != null) {
                siteSettingsIndex.remove(websiteSettingsInfo);
            }
            // A positive value deletes by id; otherwise the row is deleted by URL.
            if (websiteSettingsInfo.getId() > 0) {
                DownloadManager2.getInstance(getAppContext()).deleteSiteSettingsById(websiteSettingsInfo.getId());
            } else {
                DownloadManager2.getInstance(getAppContext()).deleteSiteSettingsByDomain(websiteSettingsInfo.getTextA());
            }
            return;
        }
        DownloadManager2.getInstance(getAppContext()).save(websiteSettingsInfo);
        if (siteSettingsIndex != null) {
            siteSettingsIndex.add(websiteSettingsInfo);
        }
    }

    public static void setAppLotTime(long time) {
        try {
            appLotTime = Long.valueOf(time);
            PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putLong("applot", time).apply();
        } catch (Throwable e) {
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void scheduleAlarm(Context context, Scheduler scheduler, Class activityClass, Class serviceClass, boolean forceNextDay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClass);
        intent.setPackage(context.getPackageName());
        intent.setAction("run_scheduler");
        // Fixed request code 1 with FLAG_UPDATE_CURRENT, so every call reuses one PendingIntent.
        // Rescheduling replaces the earlier alarm, and the cancel branch below matches it.
        PendingIntent service = PendingIntent.getService(context, 1, intent, getPendingFlags(134217728/*FLAG_UPDATE_CURRENT*/));
        if (scheduler.isEnabled()) {
            Calendar instance = Calendar.getInstance();
            // Start time is in minutes of the day; move to tomorrow once today's start has passed.
            if (forceNextDay || ((instance.get(11) * 60) + instance.get(12)) >= scheduler.getStart()) {
                instance.add(5, 1);
            }
            // 510 minutes gives hour 8 and minute 30. Seconds are zeroed so the alarm fires on the
            // minute.
            instance.set(11, scheduler.getStart() / 60);
            instance.set(12, scheduler.getStart() % 60);
            instance.set(13, 0);
            if (scheduler.isAlarmClock()) {
                // The activity intent is what the system opens when the user taps the shown alarm.
                // It is separate from the service intent that actually runs.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(instance.getTimeInMillis(), PendingIntent.getActivity(context, 5, new Intent(context, activityClass), getPendingFlags(0))), service);
            } else {
                // Type 0 is RTC_WAKEUP, so the time is wall-clock millis and wakes the device even
                // in idle mode.
                alarmManager.setExactAndAllowWhileIdle(0, instance.getTimeInMillis(), service);
            }
        } else {
            service.cancel();
            alarmManager.cancel(service);
        }
    }

    public static void scrollToView(View view) {
        if (view != null) {
            try {
                // The rectangle reaches 20dp above and 60dp below the view so some surrounding
                // space stays visible.
                view.requestRectangleOnScreen(new Rect(0, (int) -dpToPx(20.0f), view.getWidth(), view.getHeight() + (int) dpToPx(60.0f)), false);
                if (view instanceof EditText) {
                    view.requestFocus();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * When any rewrite rules exist, only the rules for this URL's host apply, and the built-in
     * table below is ignored. Keys are regexes. The first rule that changes the URL wins. Any
     * failure returns the URL unchanged.
     */
    public static String rewriteUrl(String url) {
        try {
            String host = extractHost(url);
            if (!TextUtils.isEmpty(host)) {
                Map map = (Map) urlRewriteRules.get(host);
                if (urlRewriteRules.size() != 0) {
                    if (map != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            String replaced = url.replaceFirst((String) entry.getKey(), (String) entry.getValue());
                            if (!replaced.equals(url)) {
                                return replaced;
                            }
                        }
                    }
                } else if (host.equals("oload.stream")) {
                    return url.replaceFirst("oload.stream/f/", "oload.stream/embed/");
                } else {
                    if (host.equals("oload.fun")) {
                        return url.replaceFirst("oload.fun/f/", "oload.fun/embed/");
                    }
                    if (host.equals("openload.fun")) {
                        return url.replaceFirst("openload.fun/f/", "openload.fun/embed/");
                    }
                    if (host.equals("openload.co")) {
                        return url.replaceFirst("openload.co/f/", "openload.co/embed/");
                    }
                    if (host.equals("oload.download")) {
                        return url.replaceFirst("oload.download/f/", "oload.download/embed/");
                    }
                    if (host.equals("oload.info")) {
                        return url.replaceFirst("oload.info/f/", "oload.info/embed/");
                    }
                    return url;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Compares year and day-of-year in the default time zone, so times near midnight depend on the
     * device zone.
     */
    public static boolean isSameDay(long time) {
        Calendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(time);
        int year = gregorianCalendar.get(1);
        int dayOfYear = gregorianCalendar.get(6);
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        return year == gregorianCalendar.get(1) && dayOfYear == gregorianCalendar.get(6);
    }

    public static String rewriteDailymotion(String url) {
        if (url == null) {
            return url;
        }
        if (url.toLowerCase().startsWith("https://")) {
            return "http://" + url.substring(8).replaceFirst("proxy-([^/]*)\\.dailymotion\\.com/", "vid2.ec.dmcdn.net/");
        }
        return url.replaceFirst("proxy-([^/]*)\\.dailymotion\\.com/", "vid2.ec.dmcdn.net/");
    }

    /**
     * The agent is a format template: the first argument is the OS release and the second the
     * device model, each with a fallback. Locale.ROOT keeps digits unlocalized. A bad template is
     * returned as given.
     */
    public static String formatUserAgent(String userAgent) {
        if (userAgent != null) {
            try {
                userAgent = String.format(Locale.ROOT, userAgent, new Object[]{valueOrDefault(Build.VERSION.RELEASE, "10"), valueOrDefault(Build.MODEL, "ONEPLUS LE2111")});
            } catch (Throwable e) {
            }
        }
        return userAgent;
    }

    /**
     * Fits the bitmap inside maxWidth x maxHeight and keeps its aspect ratio. For example,
     * 1000x500 (ratio 2.0) into 400x400 becomes 400x200. A non-positive bound returns the bitmap
     * unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (!(maxHeight <= 0 || maxWidth <= 0)) {
            float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            if (((float) maxWidth) / ((float) maxHeight) > ratio) {
                maxWidth = (int) (((float) maxHeight) * ratio);
            } else {
                maxHeight = (int) (((float) maxWidth) / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }
        return bitmap;
    }

    public static boolean isEnabled() {
        return sEnabled.get();
    }

    /**
     * Maps the /storage/emulated/legacy prefix to the per-user directory. If that directory cannot
     * be used and the id is non-zero, it falls back to /storage/emulated/0. The prefix check needs
     * the trailing slash, so "legacyX" paths are left alone.
     */
    public static String resolveLegacyPath(Context context, String path) {
        try {
            if (path.equals("/storage/emulated/legacy") || path.startsWith("/storage/emulated/legacy/")) {
                long storageId = getLegacyStorageId(context);
                File file = new File("/storage/emulated/" + storageId);
                // A target is accepted when it is writable, or when the legacy path is not
                // writable either, so switching never loses write access.
                if (file.exists() && (file.canWrite() || !new File("/storage/emulated/legacy").canWrite())) {
                    return path.replaceFirst("/storage/emulated/legacy", file.getAbsolutePath());
                }
                if (storageId != 0) {
                    file = new File("/storage/emulated/0");
                    if (file.exists()) {
                        if (file.canWrite() || !new File("/storage/emulated/legacy").canWrite()) {
                            return path.replaceFirst("/storage/emulated/legacy", file.getAbsolutePath());
                        }
                        return path;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * Drops the last dot-separated label, then a trailing ".co". "example.co.uk" becomes "example"
     * and "example.com" becomes "example". A host without a dot is returned unchanged. Empty or
     * special input gives "".
     */
    public static String stripCoSuffix(String host) {
        try {
            if (TextUtils.isEmpty(host) || isSpecialPath(host)) {
                host = "";
            } else {
                int lastIndexOf = host.lastIndexOf(46);
                if (lastIndexOf != -1) {
                    host = host.substring(0, lastIndexOf);
                    if (host.endsWith(".co")) {
                        return host.substring(0, host.length() - 3);
                    }
                }
            }
            return host;
        } catch (Throwable e) {
            return host;
        }
    }

    public static String replaceRegex(String regex, String input, String replacement) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).replaceAll(replacement);
    }

    public static boolean isPathAllowed(Context context, String path, boolean flag) {
        return true;
    }

    /**
     * The result is cached after the first successful check. On failure, above API 29 the code
     * assumes scoped storage.
     */
    public static boolean isScopedStorage() {
        boolean scoped = false;
        try {
            if (scopedStorage == null) {
                if (Build.VERSION.SDK_INT >= 29 && !Environment.isExternalStorageLegacy()) {
                    scoped = true;
                }
                scopedStorage = Boolean.valueOf(scoped);
            }
            return scopedStorage.booleanValue();
        } catch (Throwable e) {
            if (Build.VERSION.SDK_INT > 29) {
                return true;
            }
            return false;
        }
    }

    /**
     * A blank agent removes the header. One host and all its subdomains never receive a
     * User-agent, and the host is lower-cased before comparing.
     */
    public static void setUserAgentHeader(URL url, HttpRequest2.HttpRequestBuilder requestBuilder, String userAgent) {
        if (isBlank(userAgent)) {
            requestBuilder.removeHeader("User-agent");
            return;
        }
        String host = url.getHost().toLowerCase();
        if (!host.equals("linksnappy.com") && !host.endsWith(".linksnappy.com")) {
            requestBuilder.setHeader("User-agent", userAgent);
        }
    }

    /**
     * An empty value matches a null or empty candidate. With no candidates only emptiness is
     * tested.
     */
    public static boolean isEmptyOrEquals(CharSequence value, CharSequence... candidates) {
        boolean isEmpty = TextUtils.isEmpty(value);
        if (candidates == null || candidates.length == 0) {
            return isEmpty;
        }
        String text = value == null ? null : value.toString();
        for (CharSequence candidate : candidates) {
            if (isEmpty && TextUtils.isEmpty(candidate)) {
                return true;
            }
            if (!(text == null || candidate == null || !text.equals(candidate.toString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the builder variant, a blank agent leaves the connection untouched.
     */
    public static void setUserAgent(HttpURLConnection httpURLConnection, String userAgent) {
        if (!isBlank(userAgent)) {
            String host = httpURLConnection.getURL().getHost().toLowerCase();
            if (!host.equals("linksnappy.com") && !host.endsWith(".linksnappy.com")) {
                httpURLConnection.setRequestProperty("User-agent", userAgent);
            }
        }
    }

    /**
     * Null matches null. With no candidates the result is always false.
     */
    public static boolean equalsAnyIgnoreCase(CharSequence value, CharSequence... candidates) {
        if (candidates != null && candidates.length != 0) {
            String text = value == null ? null : value.toString();
            for (CharSequence candidate : candidates) {
                if (text == null && candidate == null) {
                    return true;
                }
                if (!(text == null || candidate == null || !text.equalsIgnoreCase(candidate.toString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void putMapA(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapC.put(key, value);
        }
    }

    public static void putMapB(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapA.put(key, value);
        }
    }

    public static boolean isAdsAllowed(Context context) {
        return getSettings(context).isSafEnabled() && isFeatureEnabled(context, false);
    }

    public static void putMapC(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapB.put(key, value);
        }
    }

    public static void putMapD(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapD.put(key, value);
        }
    }

    // Installs a default authenticator that answers with the proxy credentials for the configured proxy host and port.
    public static void updateAuthenticator() {
        // Whether an authenticator exists is decided here, so call again after proxy auth is
        // switched on or off.
        try {
            final AppSettings appSettings = getSettings(getAppContext());
            if (appSettings.getProxy() == null || !appSettings.getProxy().isAuthEnabled() || isNullOrEmpty(appSettings.getProxy().getUsername())) {
                Authenticator.setDefault(null);
            } else {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        try {
                            // Credentials go out only when host (case-insensitive) and port both
                            // match the proxy; otherwise null. An empty password is sent as an
                            // empty char array.
                            if (!isNullOrEmpty(getRequestingHost())) {
                                if (getRequestingHost().equalsIgnoreCase(appSettings.getProxy().getHost())) {
                                    if (appSettings.getProxy().getPort() == getRequestingPort()) {
                                        return new PasswordAuthentication(appSettings.getProxy().getUsername(), isNullOrEmpty(appSettings.getProxy().getPassword()) ? new char[0] : appSettings.getProxy().getPassword().toCharArray());
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                        return null;
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    public static void setAbmFlutTime(long time) {
        abmFlutTime = Long.valueOf(time);
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putLong("abmflut", time).apply();
    }

    /**
     * Flags are unset before they are set, so a flag present in both ends up set.
     */
    public static void swapFlags(TorrentHandle torrentHandle, torrent_flags_t flagsToUnset, torrent_flags_t flagsToSet) {
        torrentHandle.unsetFlags(flagsToUnset);
        torrentHandle.setFlags(flagsToSet);
    }

    public static void setEnabled(boolean enabled) {
        sEnabled.set(enabled);
    }

    /**
     * size is in sp and converted to pixels. The span covers the whole text. Empty text is
     * returned as is.
     */
    public static CharSequence bigText(CharSequence text, int size) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan((int) spToPx(size)), 0, spannableString.length(), 0);
            return spannableString;
        } catch (Throwable e) {
            return text;
        }
    }

    /**
     * Re-stores the configured root in SmartFile URI form. An empty root is left unchanged.
     */
    public static void updateDownloadRoot(Context context) {
        try {
            String downloadRoot = getSettings(context).getDownloadRoot(false);
            if (!isNullOrEmpty(downloadRoot)) {
                getSettings(context).setDownloadRoot(new SmartFile(downloadRoot).getUri());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Needs length of at least 3, only ASCII letters, digits, '.' and '-', and at least one dot.
     * "1.2" and "v1-2.0" pass, "12-3" fails. A null value throws.
     */
    public static boolean isVersionString(String value) {
        if (value.length() >= 3) {
            boolean hasDot = false;
            for (int index = 0; index < value.length(); index++) {
                char charAt = value.charAt(index);
                if (!isAsciiLetter(charAt) && !isAsciiDigit(charAt) && charAt != '.') {
                    if (charAt != '-') {
                        return false;
                    }
                }
                if (charAt == '.') {
                    hasDot = true;
                }
            }
            return hasDot;
        }
        return false;
    }

    public static void setLastModified(SmartFile smartFile, long time) {
        try {
            if (smartFile.exists()) {
                smartFile.getFile().setLastModified(time);
            }
        } catch (Throwable e) {
        }
    }

    // Helpers for magnet links, intent URL handling, host and URL checks, settings flags and sharing.

    public static final Set<String> defaultFolderNames = new HashSet<>(Arrays.asList(".hidden", "General", "Compressed", "Documents", "Music", "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"));

    /**
     * Null until some caller assigns it, so readers must check for null first.
     */
    public static AtomicBoolean sharedFlag = null;

    // Shared lock object
    public static final Object lockObject = new Object();

    public static Long cachedLongValue = null;

    /**
     * Fills in intent data only when the intent has none yet and its action is not blank. Every
     * Throwable is swallowed, so on any failure the intent keeps whatever data it already had.
     */
    public static void resolveIntentData(Intent intent, String baseUrl, boolean allowMultipleUrls, boolean requireConfirmation) {
        try {
            if (intent != null && intent.getData() == null && !isBlank(intent.getAction())) {
                boolean torrents;
                String searchEnabled;
                String query;

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND) || intent.getAction().equalsIgnoreCase(Intent.ACTION_SENDTO)) {
                    if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

                        if (!isBlank(text)) {
                            text = text.replace("\r", "").trim();
                            // An info hash becomes a bare magnet link only when confirmation is
                            // both requested and enabled, or when there is no base URL to search
                            // with.
                            torrents = requireConfirmation && isConfirmEnabled();

                            if (!text.contains(" ") && !text.contains("\n") && !text.contains("\t")) {
                                if (isInfoHash(text)) {
                                    //build magnet url
                                    if (torrents || TextUtils.isEmpty(baseUrl)) {
                                        intent.setData(Uri.parse("magnet:?xt=urn:btih:" + text));
                                    } else {
                                        String url = buildSearchUrl(text, true, baseUrl + "%s");
                                        intent.setData(Uri.parse(url));
                                    }

                                } else {
                                    // A single token that is not an info hash is parsed as a URI
                                    // as is, with no scheme check.
                                    intent.setData(Uri.parse(text));
                                }
                            } else {
                                text = extractUrl(text);
                                int index = text.toLowerCase().indexOf("magnet:?");

                                // This branch needs only the setting, not requireConfirmation. The
                                // magnet link runs from "magnet:?" up to the first space, newline
                                // or tab after it, or to the end of the text.
                                if (isConfirmEnabled() && index != -1) {
                                    int j;
                                    int i0 = text.length();
                                    int i1 = text.indexOf(" ", index);
                                    int i2 = text.indexOf("\n", index);
                                    int i3 = text.indexOf("\t", index);

                                    j = i0;

                                    if (i1 != -1 && i1 < j) {
                                        j = i1;
                                    }

                                    if (i2 != -1 && i2 < j) {
                                        j = i2;
                                    }

                                    // For example, in "get magnet:?xt=abc now" the link ends at
                                    // the space before "now".
                                    j = i3 == -1 || i3 >= j ? j : i3;
                                    String magnetURI = text.substring(index, j);
                                    intent.setData(Uri.parse(magnetURI));
                                } else {
                                    TextMatcher m = new TextMatcher(text);

                                    // Only URLs whose scheme is not a known one are collected.
                                    if (allowMultipleUrls) {
                                        ArrayList<StringPair> urlTitleList = new ArrayList<>();

                                        while (m.find()) {
                                            String scheme = Uri.parse(m.group(1)).getScheme();

                                            if (!hasKnownScheme(scheme)) {
                                                urlTitleList.add(new StringPair(m.group(1)));
                                            }
                                        }

                                        // Exactly one URL becomes the intent data. Zero or several
                                        // go into the extra instead, so an empty list is also
                                        // attached.
                                        if (urlTitleList.size() == 1) {
                                            intent.setData(Uri.parse(urlTitleList.get(0).getKey()));
                                        } else {
                                            intent.putExtra("extra_url_title_list", urlTitleList);
                                        }
                                    } else {
                                        if (m.find()) {
                                            intent.setData(Uri.parse(m.group(1)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_WEB_SEARCH)) {
                    query = intent.getStringExtra(SearchManager.QUERY);

                    if (query != null) {
                        query = extractUrl(query.trim());
                    }

                    if (!TextUtils.isEmpty(query)) {
                        searchEnabled = query.toLowerCase();

                        // The lowercased copy is used only for prefix tests. The original query
                        // keeps its case in the URI.
                        if (searchEnabled.startsWith("http://") || searchEnabled.startsWith("https://") || searchEnabled.startsWith("magnet:?")) {
                            intent.setData(Uri.parse(query));
                        } else if (!TextUtils.isEmpty(baseUrl)) {
                            query = buildSearchUrl(query, true, baseUrl + "%s");
                            searchEnabled = query.toLowerCase();

                            if (searchEnabled.startsWith("http://") || searchEnabled.startsWith("https://")) {
                                intent.setData(Uri.parse(query));
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            //defensive
        }
    }

    /**
     * Takes the text after the last period anywhere in the string, trimmed and lowercased. For
     * example "x/File.ZIP " gives "zip", but "x.zip?a=1" gives "zip?a=1". Null or a string with no
     * period returns false.
     */
    public static boolean hasArchiveExtension(String url) {
        int lastIndexOfPeriod = url == null ? -1 : url.lastIndexOf('.');

        if (lastIndexOfPeriod != -1) {
            String extension = url.substring(lastIndexOfPeriod + 1).trim().toLowerCase();
            return isArchiveExtension(extension);
        }

        return false;
    }

    public static void setAbmfeEnabled(boolean value) {
        // The cache is updated before the preference write, and apply() writes in the background,
        // so readers of cachedAbmfe see the new value at once.
        cachedAbmfe = value;
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putBoolean("abmfe", value).apply();
    }

    /**
     * Null until a value is set.
     */
    public static Boolean cachedAbmfe = null;

    public static void setBlotab(boolean blotabig, int showCount) {
        try {
            // The flag only selects which key, "blotabig" or "blotab", receives the count.
            PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt((blotabig) ? "blotabig" : "blotab", showCount).apply();
        } catch (Throwable e) {
            //defensive
        }
    }

    /**
     * Does nothing unless the DownloadInfo flag checked below is true.
     */
    public static void applyMagnetInfo(DownloadInfo downloadInfo) {
        try {
            if (!downloadInfo.isTorrent()) {
                return;
            }

            error_code ec = new error_code();
            add_torrent_params addTorrentParams = add_torrent_params.parse_magnet_uri(downloadInfo.getUrl(), ec);

            // A non-zero error code means the magnet link failed to parse, and downloadInfo is
            // left untouched.
            if (ec.value() != 0) {
                return;
            }

            downloadInfo.setFileName(addTorrentParams.getName());
            // The name is stored before the hash. If this line throws, the name stays set without
            // the hash.
            downloadInfo.getTorrent().setInfoHash(addTorrentParams.getInfo_hash().to_hex());
        } catch (Throwable e) {
            //defensive
        }
    }

    public static void applyMagnetName(String magnetURI, DownloadInfo downloadInfo) {
        try {
            error_code ec = new error_code();
            add_torrent_params addTorrentParams = add_torrent_params.parse_magnet_uri(magnetURI, ec);

            if (ec.value() != 0) {
                return;
            }

            downloadInfo.setFileName(addTorrentParams.getName());
            downloadInfo.getTorrent().setInfoHash(addTorrentParams.getInfo_hash().to_hex());
        } catch (Throwable e) {
            //defensive
        }
    }

    /**
     * Each bound is multiplied by 60 when its unit contains MIN, otherwise by 1, and compared in
     * seconds. Both limits are inclusive. For example, 2 with "MIN" gives 120, so a 120.0-second
     * total passes. A bound of zero or less is ignored.
     */
    public static boolean isSizeInRange(double fileSizeGreaterThanInMinutes, String fileSizeGreaterThanUOM, double fileSizeLesserThanInMinutes, String fileSizeLesserThanUOM, double totalDurationInSeconds) {

        boolean greaterThanIsInMinutes = AppUtils.containsUnit(fileSizeGreaterThanUOM, "MIN");
        long greaterThanInSeconds = greaterThanIsInMinutes ? 60 : 1;
        boolean lesserThanIsInMinutes = AppUtils.containsUnit(fileSizeLesserThanUOM, "MIN");
        long lesserThanInMinutes = lesserThanIsInMinutes ? 60 : 1;
        boolean isGreaterThan = fileSizeGreaterThanInMinutes > 0;
        boolean isLesserThan = fileSizeLesserThanInMinutes > 0;

        if (isGreaterThan && isLesserThan) {
            return totalDurationInSeconds >= fileSizeGreaterThanInMinutes * greaterThanInSeconds && totalDurationInSeconds <= fileSizeLesserThanInMinutes * lesserThanInMinutes;
        } else if (isGreaterThan) {
            return totalDurationInSeconds >= fileSizeGreaterThanInMinutes * greaterThanInSeconds;
        } else if (isLesserThan) {
            return totalDurationInSeconds <= fileSizeLesserThanInMinutes * lesserThanInMinutes;
        }
        //fileSize parameters provided were both zero or negative or invalid.
        return true;
    }

    public static boolean isGifHeader(byte[] bytes) {
        try {
            // The whole array is encoded, so only an array of exactly 6 bytes can match (8 Base64
            // characters, no padding). Any failure, null input included, returns false.
            String header = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return "R0lGODdh".equals(header) ||
                    "R0lGODlh".equals(header);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first matched entry's second value replaces the contents of path. Path may be null.
     */
    public static boolean matchesGoogleHost(StringBuilder path, String ... urls) {
        try {
            if (urls != null && urls.length != 0) {
                for (String url : urls) {
                    if (url != null) {
                        String host = extractHost(url);

                        if (!TextUtils.isEmpty(host)) {
                            String domain = getDomainName(host);

                            if (googleHosts.size() == 0) {
                                // With no configured hosts, this returns on the first non-null URL
                                // that has a host. Later URLs are not checked.
                                return domain.endsWith("accounts.google") || domain.endsWith("accounts.youtube");
                            } else {
                                String fullHost = extractHost(url);

                                for (Map.Entry<String, StringPair> entry : googleHosts.entrySet()) {
                                    if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue().getKey())) {
                                        if (path != null) {
                                            path.setLength(0);
                                            path.append(entry.getValue().getValue());
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean sameUrlPath(String url1, String url2) {
        if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) {
            url1 = url1.trim().toLowerCase().replaceFirst("^(http://|https://)?(www\\.)?", "");
            url2 = url2.trim().toLowerCase().replaceFirst("^(http://|https://)?(www\\.)?", "");

            String path1 = normalizePath(url1, "/");
            String path2 = normalizePath(url2, "/");

            return path1.equals(path2);
        }

        return false;
    }

    public static boolean isInstagramUrl(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String host = AppUtils.extractHost(url);

                if (!TextUtils.isEmpty(host)) {
                    // An empty map falls back to the built-in rule: the exact domain or a
                    // subdomain. The leading dot keeps "notinstagram.com" out.
                    if (instagramHosts.size() == 0) {
                        return host.equals("instagram.com") ||
                                host.endsWith(".instagram.com");
                    } else {
                        String fullHost = extractHost(url);
                        String domain = getDomainName(host);

                        for (Map.Entry<String, String> entry : instagramHosts.entrySet()) {
                            if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWebUrl(String url) {

        if (url == null) {
            return false;
        }

        try {
            url = url.trim().toLowerCase();
            // "www" may be followed by digits before the dot, so "www2.example.com" counts as a
            // web URL even with no scheme.
            return (url.startsWith("http://") ||
                    url.startsWith("https://") ||
                    Pattern.compile("^www[\\d]*\\.").matcher(url).find());
        } catch (Throwable e) {
            //defensive
        }

        return false;
    }

    public static boolean isResourceErrorMessage(String message) {
        try {

            // An empty or null message counts as a resource error.
            if (TextUtils.isEmpty(message)) {
                return true;
            }

            if (resourceErrors.size() == 0) {
                return message.contains(" W ResourceType: For resource ") || message.contains("): For resource ");
            } else {
                for (Map.Entry<String, String> entry : resourceErrors.entrySet()) {
                    if (matchesByOp(message, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace(); //defensive
        }

        return false;
    }

    public static boolean isOloadHost(String url, String host) {
        try {
            // This host returns true before any map lookup, even when oloadHosts is filled. A null
            // host throws inside the try and returns false.
            if (host.equals("lens.google.com")) {
                return true;
            }

            if (oloadHosts.size() == 0) {
                return host.equals("oload.stream") ||
                        host.equals("oload.fun") ||
                        host.equals("oload.info") ||
                        host.equals("oload.download") ||
                        host.equals("openload.fun") ||
                        host.equals("openload.co") ||
                        host.equals("startv.com.tr") ||
                        host.equals("yuudrive.me") ||
                        host.equals("accounts.google.com");
            } else {
                String fullHost = extractHost(url);
                String domain = getDomainName(host);

                for (Map.Entry<String, String> entry : oloadHosts.entrySet()) {
                    if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isInKnownSets(String path) {
        // The same string is looked up in both sets.
        return blockedNames.contains(path) || blockedSchemes.contains(path);
    }

    public static void showLongToast(Context context, CharSequence message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static boolean isNineAnimeUrl(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String host = AppUtils.extractHost(url);

                if (!TextUtils.isEmpty(host)) {
                    if (nineAnimeHosts.size() == 0) {
                        return host.equals("9anime.to") ||
                                host.endsWith(".9anime.to");
                    } else {
                        String fullHost = extractHost(url);
                        String domain = getDomainName(host);

                        for (Map.Entry<String, String> entry : nineAnimeHosts.entrySet()) {
                            if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInDefaultStorage(Context context, String path, boolean fileNameAlreadyExists) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        // With prompting and auto-select both on, or with an existing file name, the path is never
        // treated as default storage.
        if ((getSettings(context).isPromptEnabled() && getSettings(context).isAutoSelect()) || fileNameAlreadyExists) {
            return false;
        } else {
            // An empty download path setting falls back to the default. Only that folder itself,
            // its "/General" subfolder or its "/Others" subfolder match, compared exactly.
            String downloadPath = TextUtils.isEmpty(getSettings(context).getDownloadPath()) ? getDefaultDownloadPath() : getSettings(context).getDownloadPath();

            if (path.equals(downloadPath)) {
                return true;
            }
            if (path.equals(downloadPath + "/General")) {
                return true;
            }
            return path.equals(downloadPath + "/Others");
        }
    }

    public static void shareFile(Activity activity, SmartFile currentFile, String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String mimeType = AppUtils.getMimeType(activity, currentFile.getUri(), currentFile.getPath());
            // image/jpeg is passed as the fallback type for resolveMimeType.
            intent.setType(AppUtils.resolveMimeType(mimeType, "image/jpeg"));
            intent.putExtra(Intent.EXTRA_STREAM, currentFile.getUri());

            // With a package name the intent goes straight to that app. Without one, a chooser is
            // shown.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            } else {
                activity.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }

        } catch (Throwable e) {
            // Any failure is shown to the user as a long toast with the exception message, which
            // may be null.
            showLongToast(activity, e.getMessage());
        }
    }

    public static boolean isKissanimeUrl(String url) {
        try {
            String host = AppUtils.extractHost(url);

            if (TextUtils.isEmpty(host)) {
                return false;
            }

            if (kissanimeHosts.size() == 0) {
                return host.equals("kissanime.ru") ||
                        host.contains(".kissanime.ru");
            } else {
                String fullHost = extractHost(url);
                String domain = getDomainName(host);

                for (Map.Entry<String, String> entry : kissanimeHosts.entrySet()) {
                    if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSport5Url(String url) {
        try {
            String host = AppUtils.extractHost(url);

            if (TextUtils.isEmpty(host)) {
                return false;
            }

            if (sport5Hosts.size() == 0) {
                return host.startsWith("sport5.co.") ||
                        host.contains(".sport5.co.");
            } else {
                String fullHost = extractHost(url);
                String domain = getDomainName(host);

                for (Map.Entry<String, String> entry : sport5Hosts.entrySet()) {
                    if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only for the listed codes. Every other value, negative ones included, returns
     * true.
     */
    public static boolean isNotExcludedCode(int responseCode) {
        return responseCode != 117 &&
                responseCode != 110 &&
                responseCode != 115 &&
                responseCode != 114 &&
                responseCode != 118 &&
                responseCode != 119 &&
                responseCode != 120 &&
                responseCode != 121 &&
                responseCode != 122 &&
                responseCode != 123 &&
                responseCode != 126 &&
                responseCode != 125 &&
                responseCode != 127 &&
                responseCode != 132 &&
                responseCode != 146 &&
                responseCode != 147 &&
                responseCode != 148 &&
                responseCode != 162 &&
                responseCode != 163 &&
                responseCode != 157 &&
                responseCode != 159 &&
                responseCode != 161 &&
                responseCode != 164 &&
                responseCode != 165 &&
                responseCode != 166 &&
                responseCode != 167 &&
                responseCode != 168 &&
                responseCode != 171 &&
                responseCode != 172;
    }

    public static boolean needsServerCheck(Context context) {
        int lastDay;

        try {
            // A missing or unreadable value counts as day 0. Since DAY_OF_YEAR starts at 1, a
            // check is then always needed.
            lastDay = getPrefs(context).getInt("server_check_day");
        } catch (Throwable e) {
            lastDay = 0;
        }

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        return (lastDay != currentDay);
    }

    public static boolean isTwitterUrl(String url) {
        String domain = getDomainForTwitter(url);

        if (!TextUtils.isEmpty(domain)) {
            // The domain must equal one of these names or end with "." plus one of them.
            return domain.equals("twitter.com") ||
                    domain.equals("twttr.com") ||
                    domain.equals("x.com") ||
                    domain.endsWith(".twitter.com") ||
                    domain.endsWith(".twttr.com") ||
                    domain.endsWith(".x.com");
        }

        return false;
    }

    public static void shareFiles(Context context, String subject, String filePath, Collection<String> files) {
        // an arraylist is needed for send multiple
        ArrayList<Uri> uris = new ArrayList<>();
        // convert from paths to Android friendly Parcelable Uri's
        for (String file : files) {
            SmartFile currentFile = new SmartFile(file);
            Uri uri = currentFile.getUri();

            // Files without a URI are skipped, so the shared list may be shorter than files, or
            // empty.
            if (uri != null) {
                uris.add(uri);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, subject);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The path goes in as text only when it is not blank.
        if (!isBlank(filePath)) {
            intent.putExtra(Intent.EXTRA_TEXT, filePath);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (Exception e) {
            intent.setType("*/*");
            // A second failure propagates to the caller.
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }

    public static void shareDownloads(Context context, Collection<DownloadInfo> downloadInfos) {
        // an arraylist is needed for send multiple
        ArrayList<Uri> uris = new ArrayList<>();
        // convert from paths to Android friendly Parcelable Uri's
        for (DownloadInfo downloadInfo : downloadInfos) {
            SmartFile currentFile = new SmartFile(downloadInfo.getDirectory(), downloadInfo.getFileName());
            Uri uri = currentFile.getUri();

            if (uri != null) {
                uris.add(uri);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "Checkout these files");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Checkout these files");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (Exception e) {
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }

    public static void shareDownload(Context context, DownloadInfo downloadInfo) throws Exception {
        SmartFile currentFile = new SmartFile(downloadInfo.getDirectory(), downloadInfo.getFileName());

        // A missing file throws an Exception whose message is built from the string resource and
        // the quoted file name.
        if (!currentFile.exists()) {
            throw new Exception(context.getString(R.string.error_file_missing, "\"" + downloadInfo.getFileName() + "\""));
        }

        Uri uri = currentFile.getUri();
        String mimeType = AppUtils.getMimeType(context, uri, currentFile.getPath());
        mimeType = AppUtils.resolveMimeType(mimeType, downloadInfo.getMimeType());
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!isBlank(mimeType)) {
            intent.setType(mimeType);
        } else {
            intent.setType("*/*");
        }

        intent.putExtra(Intent.EXTRA_TITLE, "Checkout " + downloadInfo.getFileName());
        intent.putExtra(Intent.EXTRA_SUBJECT, "Checkout " + downloadInfo.getFileName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (Exception e) {
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }

    public static boolean startsWithPath(String currentPath, SmartFile currentFile) {
        // This is a plain string prefix test, so "/a/b" also matches a file at "/a/bc".
        return currentFile.getPath().startsWith(currentPath);
    }

    /**
     * When any of these host maps is empty, its check method uses a built-in host rule instead.
     */
    public static final Map<String, String> oloadHosts = new HashMap<>();

    public static final Map<String, String> sport5Hosts = new HashMap<>();

    public static final Map<String, String> kissanimeHosts = new HashMap<>();

    public static final Map<String, StringPair> googleHosts = new HashMap<>();

    public static final Map<String, String> nineAnimeHosts = new HashMap<>();

    public static final Map<String, String> instagramHosts = new HashMap<>();

    public static final Map<String, String> resourceErrors = new HashMap<>();
    public static final Pattern URL_PATTERN;
    public static final Set savedSet;
    public static final Map savedFlags;
    public static Map contextCache;

    static {
        // Group 1 is the scheme prefix (http, https, inline, data, about, javascript) or a leading
        // "user:pass@" part, matched case-insensitively; group 2 is the rest, so normalizeUrl can
        // lowercase only the prefix.
        URL_PATTERN = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
        savedSet = new HashSet();
        savedFlags = new HashMap();
    }

    public static void shareFile(Context context, String title, String description, String path) throws Exception {
        SmartFile file = new SmartFile(path);
        if (!file.isValid()) {
            throw new Exception(context.getString(R.string.error_file_missing, "\"" + path + "\""));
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

    public static boolean isGoogleShortLink(String url) {
        String host = extractHost(url);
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
        String rootHost = trimStart(extractHost(url), ".");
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
                if (!isBlank(userAgent) && !headers.containsKey("User-agent")) headers.put("User-agent", userAgent);
            } else {
                headers = new HashMap();
                if (!TextUtils.isEmpty(pageUrl)) {
                    headers.put("Referer", pageUrl);
                    headers.put("Origin", getOrigin(pageUrl));
                }
                if (!TextUtils.isEmpty(cookie)) headers.put("Cookie", cookie);
                if (!isBlank(userAgent)) headers.put("User-agent", userAgent);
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
                String playerPackage = getSettings(activity).getPlayerPackage(playerType, mimeType);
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
            map.put(i, toFloat(raw[i], 0.0f));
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
        JsonHelper.getInstance().runOnMain(() -> {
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
            String host = extractHost(url);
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
                ? ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_magnet_failed) : message;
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
            pair.setKey(path);
            pair.setValue(cookiesPath);
            return true;
        }
        return false;
    }

    public static SettingsState settings;
    public static final Set<String> subtitleExtensions = new HashSet<>(Arrays.asList(
            "srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"));
    public static final Set<String> imageExtensions = new HashSet<>(Arrays.asList(
            "iso", "img", "bin", "dmg"));

    public static final Pattern themeUrlPattern = Pattern.compile(
            "^((https?|idmtheme)://)?(www\\.)?vendor.example/theme/id/([\\d]+)", Pattern.CASE_INSENSITIVE);

    public static AtomicInteger counter = new AtomicInteger();
    public static List pending = createList();

    public static boolean ready = false;

    public static final Map hostLimits = new LinkedHashMap();
    public static final SiteSettingsIndex siteSettings = new SiteSettingsIndex(true);

    public static final TaskQueue primaryQueue = new TaskQueue();
    public static final TaskQueue secondaryQueue = new TaskQueue();

    /**
     * initialized becomes true even when a step throws, so it marks that initialization ran, not
     * that it succeeded.
     */
    public static void initialize(Context context, int threads) {
        try {
            resetCache();
            initSettings();
            setActive(true);
            setPaused(true);
            initServices(getAppContext(), threads);
            // The counter is seeded only after initServices, so moving this line earlier would
            // read the session before the services start.
            counter.set(DownloadManager.getInstance().getSession().getCount());
            loadHostLimits(readSettingsString(context));
        } finally {
            initialized.set(true);
        }
    }

    public static boolean isSupportPage(String s) {
        Uri d = Uri.parse(s);
        String host = d.getHost();
        if ((hostEquals(host, "vendor.example") || hostEndsWith(host, ".vendor.example")) &&
                (pathMatches(d.getPath(), "/idmp/faq") || pathMatches(d.getPath(), "/contact")))
            return true;
        return false;
    }

    /**
     * Extended formatting applies only to speeds and only in smart mode. Plain sizes always use
     * the basic form.
     */
    public static String formatSize(boolean isSpeed, long size, int fsize, String name, boolean isUnknown) {
        if (isSpeed && getSettings(getAppContext()).isSmartMode())
            return formatSize(size, fsize, name, isUnknown);
        else
            return formatSize(size, fsize, name, isUnknown);
    }

    /**
     * The PKCS7 name is tried first and PKCS5 is the fallback. For AES's 16-byte blocks both name
     * the same padding. If the fallback also fails, its exception reaches the caller.
     */
    public static Cipher getCipher()
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
    }

    /**
     * Converts a size in the given unit to MB. A null unit is treated as bytes. An unknown unit,
     * "MB" included, leaves the value unchanged. For example, 512 "KB" gives 0.5, and with r = 0
     * the output is "0.50MB". The format uses the default locale, so the decimal separator can be
     * a comma.
     */
    public static String formatMegabytes(double size, int r, String unit) {

        // Zero and negative sizes give this fixed text whatever r is.
        if (size <= 0) return "0.0MB";
        double result = size;
        double div = 1024;

        if (unit == null || unit.compareToIgnoreCase("B") == 0)
            result /= 1024 * 1024;
        else if (unit.compareToIgnoreCase("KB") == 0)
            result /= div;
        else if (unit.compareToIgnoreCase("GB") == 0)
            result *= div;
        else if (unit.compareToIgnoreCase("TB") == 0)
            result *= div * div;

        // Results under 1 MB get at least two decimals, so 0.5 shows as "0.50MB" rather than
        // "1MB".
        if (r < 2 && result < 1)
            r = 2;
        String format = "%." + (r) + "fMB";
        return String.format(format, result);
    }

    public static boolean isDigit(int ch) {
        return ch >= '0' && ch <= '9';
    }

    public static boolean isNameChar(int ch) {
        return isNameChar(ch, true);
    }

    public static boolean isTorrentUrl(String uri) {
        // A magnet link, or a link whose path ends in ".torrent".
        return looksLikeMagnet(uri) || (uri != null && uri.toLowerCase(Locale.ROOT).split("[?#]")[0].endsWith(".torrent"));
    }

    public static boolean isSettingsLoaded() {
        // The field is read once, so the null check and isDisabled see the same instance.
        SettingsState current = settings;
        return current != null && !current.isDisabled();
    }

    public static boolean isNameCharStrict(int ch) {
        return isNameCharStrict(ch, true);
    }

    /**
     * Reports true when the app is not exempt, and also when the query throws for any reason,
     * including older platform levels that lack the method.
     */
    public static boolean needsBatteryExemption(Context c){
        try {
            PowerManager powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
            boolean isIgnoringBatteryOptimizations =  powerManager.isIgnoringBatteryOptimizations(c.getPackageName());
            if(!isIgnoringBatteryOptimizations){
               return true;
            }
        }catch (Throwable ex){
           return true;
        }
        return false;
    }

    /**
     * An empty queue counts as valid. Items are cast to StringPair, so any other item type throws
     * out of this method.
     */
    public static boolean allEntriesValid(boolean isPrimary) {

        if (((isPrimary) ? primaryQueue : secondaryQueue).size() == 0)
            return true;

        final AtomicBoolean result = new AtomicBoolean(true);

        ((isPrimary) ? primaryQueue : secondaryQueue).visit(new TaskQueue.Visitor() {
            // Set on the first null value, so the visit stops at the first invalid entry.
            public boolean done = false;

            @Override
            public boolean isBreak() {
                return done;
            }

            @Override
            public void process(Object input) {
                check((StringPair) input);
            }

            public void check(StringPair pair) {
                if (pair.getValue() == null) {
                    result.set(false);
                    done = true;
                }
            }
        });

        return result.get();
    }

    public static boolean isFacebookUrl(String url) {
        try {
            String host = extractHost(url);
            return isFacebookHost(host);
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Only these exact codes match. They do not form a contiguous range, so adding a code means
     * listing it here.
     */
    public static boolean isSpecialCode(int code) {


        if (code == 117 ||
                code == 110 ||
                code == 109 ||
                code == 108 ||
                code == 115 ||
                code == 114 ||
                code == 118 ||
                code == 119 ||
                code == 146 ||
                code == 120 ||
                code == 147 ||
                code == 121 ||
                code == 122 ||
                code == 123 ||
                code == 124 ||
                code == 126 ||
                code == 125 ||
                code == 127 ||
                code == 128 ||
                code == 129 ||
                code == 132 ||
                code == 138 ||
                code == 142 ||
                code == 140 ||
                code == 141 ||
                code == 154 ||
                code == 145 ||
                code == 155 ||
                code == 156 ||
                code == 148 ||
                code == 162 ||
                code == 163 ||
                code == 157 ||
                code == 161 ||
                code == 164 ||
                code == 165 ||
                code == 166 ||
                code == 167 ||
                code == 168 ||
                code == 171 ||
                code == 169 ||
                code == 172) {

            return true;
        }
        return false;
    }

    public static boolean isFacebookHost(String host) {
        try {

            if (TextUtils.isEmpty(host))
                return false;

            // The leading dot in the suffix keeps look-alike hosts such as "xfacebook.com" out.
            // The comparison is case-sensitive, so the host must be lowercase.
            if (host.equals("facebook.com") ||
                    host.endsWith(".facebook.com") ||
                    host.equals("fb.watch")) {

                return true;
            }

            return false;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isPolicyAllowed(String url) {

        try {

            WebsiteSettingsInfo settings = getWebsiteSettings(url);

            if (settings != null) {

                // Policy 0 always denies and 1 always allows. Any other value allows only when the
                // entry is inherited and its owning domain's entry has policy 1. No settings, or
                // any exception, means denied.
                if (settings.getPolicy() == 0)
                    return false;

                if (settings.getPolicy() == 1)
                    return true;

                if (settings.isInherited()) {
                    WebsiteSettingsInfo owner = siteSettings.lookup(settings.getDomain(), true);
                    return (owner != null && owner.getPolicy() == 1);
                }
            }

            return false;

        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isThemeUri(Uri uri) {

        try {

            // find() together with the pattern's '^' means the theme URL must begin the string.
            if (uri != null && themeUrlPattern.matcher(uri.toString()).find())
                return true;

        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean isBlankObject(Object input) {

        if (input == null)
            return true;

        try {
            // A toString that throws counts as blank.
            return isBlank(input.toString());
        } catch (Exception ex) {
            return true;
        }
    }

    public static boolean isEmulatedStorage(String input) {
        // A null input throws here.
        return input.startsWith("/storage/emulated/") || input.startsWith("/mnt/shell/emulated/");
    }

    public static boolean isIpAddress(String url) {

        IpAddressValidator validator = new IpAddressValidator();
        return validator.isIpv4Address(url) || validator.isIpv6Address(url);
    }

    public static boolean isCaptchaUrl(String s) {

        try {

            int index = s.indexOf('?');

            // The query is stripped and the text lowercased, so every check below ignores case and
            // query parameters.
            String fileName = (index != -1) ? s.substring(0, index) : s;

            fileName = fileName.toLowerCase();

            index = fileName.lastIndexOf('/');

            String lastPart;

            if (index != -1)
                lastPart = fileName.substring(index + 1);
            else
                lastPart = fileName;

            if (lastPart.contains("captcha"))
                return true;

            Uri md = Uri.parse(fileName);
            String host = md.getHost();

            // A string with no host throws here. The exception is caught and gives false, so such
            // input is decided only by the "captcha" segment check above.
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }

            String path = md.getPath();
            String firstPart = firstPart(path, "/");

            if (host.equals("onlyfans.com") && firstPart.startsWith("api"))
                return true;

            if (host.equals("hcaptcha.com") || host.endsWith(".hcaptcha.com"))
                return true;

            if (firstPart.startsWith("recaptcha/") ||
                    firstPart.startsWith("captcha/") ||
                    firstPart.startsWith("special/capimg/") ||
                    firstPart.startsWith("cdn-cgi/challenge-platform/") ||
                    firstPart.startsWith("challenge-platform/") ||
                    firstPart.startsWith("cdn-cgi/images/trace/jschal/js/transparent.gif") ||
                    firstPart.startsWith("cdn-cgi/images/trace/jschal/nojs/transparent.gif"))
                return true;

            String last = lastPart(path, "/");

            if (last.equals("/favicon.ico") ||
                    last.equals("favicon.ico") ||
                    last.endsWith("/log_in") ||
                    last.endsWith("/login") ||
                    last.endsWith("/log_out") ||
                    last.endsWith("/logout") ||
                    last.endsWith("/login_user") ||
                    last.endsWith("/loginuser") ||
                    last.endsWith("/log_in_user") ||
                    last.endsWith("/login/auth") ||
                    last.endsWith("/logout_user") ||
                    last.endsWith("/logoutuser") ||
                    last.endsWith("/log_out_user")) {

                return true;
            }

            // Receives the original string, not the lowercased one.
            return isPageUrl(s, host);

        } catch (Throwable ig) {
        }

        return false;
    }

    public static boolean isDownloadable(String url, StringBuilder ext) {

        try {

            // data: and blob: URLs are rejected before any name parsing.
            if (hasPrefix(url, "data:") || hasPrefix(url, "blob:"))
                return false;

            url = fileNameFrom(url, "", "", "");

            int s = url.lastIndexOf('.');

            // Requires at least two characters after the last dot. For example, "x.z" (dot at 1,
            // length 3) is rejected and "a.mp" is accepted.
            if (s < 0 || s >= url.length() - 2)
                return false;

            String extension = url.substring(s + 1).toLowerCase();

            // ext is overwritten only once a candidate extension exists, even one in no list.
            // Earlier returns leave the caller's content untouched.
            ext.setLength(0);
            ext.append(extension);

            if (VIDEO_EXTENSIONS.contains(extension) ||
                    AUDIO_EXTENSIONS.contains(extension) ||
                    ARCHIVE_EXTENSIONS.contains(extension) ||
                    MEDIA_EXTENSIONS.contains(extension) ||
                    STRONG_EXTENSIONS.contains(extension) ||
                    IMAGE_EXTENSIONS.contains(extension) ||
                    TORRENT_EXTENSIONS.contains(extension) ||
                    subtitleExtensions.contains(extension) ||
                    imageExtensions.contains(extension)) {

                return true;
            }

        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean isFeatureEnabled(Context context) {
        return getSettings(context).isAutoDownload() && isFeatureOn(context, false);
    }

    public static boolean isThemeUrl(String url) {

        try {
            if (url != null && themeUrlPattern.matcher(url).find()) {
                return true;
            }
        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean shouldDownload(String url, String type, boolean vod, boolean web, long length) {

        try {

            if (isBlank(url) && isBlank(type))
                return false;

            // This check comes before the size and type checks, so an expected type's answer
            // depends only on web.
            if (isExpectedType(url, type))
                return web;

            // With vod set, image types pass whatever their length.
            if (vod && type.startsWith("image/"))
                return true;

            // Only known lengths under 10240 bytes are rejected. Zero or negative means unknown
            // and skips this check.
            if (length > 0 && length < (10 * 1024))
                return false;

            // A null type with a non-blank url throws at the type checks and is caught, giving
            // false.
            if (type.contains("audio/") ||
                    type.contains("video/"))
                return true;

            if (isBlank(url))
                return false;

            int s = url.lastIndexOf('.');

            if (s < 0 || s >= url.length() - 2)
                return false;

            String extension = url.substring(s + 1).toLowerCase();

            if (MEDIA_EXTENSIONS.contains(extension) ||
                    ARCHIVE_EXTENSIONS.contains(extension)) {
                return true;
            }

            // The strong-extension list applies only to vod requests.
            if (!vod)
                return false;

            if (STRONG_EXTENSIONS.contains(extension)) {
                return true;
            }

        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean isVkAudio(String url) {

        String host = getDomainName(url);

        if (TextUtils.isEmpty(host))
            return false;

        // The last label is dropped before matching. For example, "a.vkuseraudio.net" becomes
        // "a.vkuseraudio", which matches the suffix.
        int index = host.lastIndexOf('.');

        if (index != -1) {
            host = host.substring(0, index);
            return host.equals("vkuseraudio") ||
                    host.endsWith(".vkuseraudio");
        }

        return false;
    }

    public static boolean shouldDownload(String link, String type, long length) {
        return shouldDownload(link, type, false, true, length);
    }

    public static boolean isTumblrMedia(String url) {
        String host = extractHost(url);

        if (!TextUtils.isEmpty(host)) {

            // Subdomains match, except media.tumblr.com and hosts under it. The bare "tumblr.com"
            // never matches.
            if (host.endsWith(".tumblr.com")) {

                if (!host.equals("media.tumblr.com") &&
                        !host.endsWith(".media.tumblr.com"))
                    return true;
            }
        }
        return false;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean uriStartsWith(String parentUri, SmartFile file) {
        String uri = file.getUriString();
        return uri.startsWith(parentUri);
    }

    public static boolean isInteger(String input) {
        try {

            if (TextUtils.isEmpty(input))
                return false;

            // Values outside the int range, or with surrounding spaces, fail to parse and give
            // false. A leading '+' is accepted.
            Integer.parseInt(input);
            return true;
        } catch (Throwable ex) {
        }
        return false;
    }

    public static String join(CharSequence separator,
                              Iterable tokens,
                              Stringifier stringifier) {

        // No tokens gives "". The separator goes only between items, and the stringifier runs once
        // per item.
        Iterator iter = tokens.iterator();

        if (!iter.hasNext())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append(stringifier.toString(iter.next()));

        while (iter.hasNext()) {
            sb.append(separator);
            sb.append(stringifier.toString(iter.next()));
        }

        return sb.toString();
    }

    public static boolean uriPrefixMatch(String uri, SmartFile file) {
        String fileUri = file.getUriString();
        return fileUri.startsWith(uri);
    }

    public static boolean isVideoSite(String url, AtomicBoolean isVideo) {

        try {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            String host = lastPart(extractHost(url), ".");

            if (host.equals("youtube.com") ||
                    host.endsWith(".youtube.com") ||
                    host.equals("youtu.be")) {

                // isVideo is set only once a host has been read. An empty url or an exception
                // leaves it unchanged.
                if (isVideo != null)
                    isVideo.set(true);

                return true;
            }

            if (isVideo != null)
                isVideo.set(false);

            if (host.equals("facebook.com") ||
                    host.endsWith(".facebook.com") ||
                    host.equals("instagram.com") ||
                    host.endsWith(".instagram.com") ||
                    host.equals("fb.watch"))

                return true;

        } catch (Throwable e) {
        }

        return false;
    }

    public static boolean probeDownload(Context context, StringBuilder source) {

        if (isBlankObject(source))
            return false;

        String cookies = "";
        HttpResponse connection = null;
        String uri = "";

        try {
            uri = normalizeUrl(source.toString());
        } catch (Throwable e) {
        }

        String name = "";
        Credential credential = null;

        try {

            try {

                credential = parseCredential(source.toString());

            } catch (Exception ex) {
            }

            cookies = getCookieHeader(context);

            StringBuilder list = new StringBuilder();
            AtomicInteger passcode = new AtomicInteger(0);

            // The range "bytes=0-" asks for the whole body from the start, so 206 as well as 200
            // counts as success below.
            connection = openConnection(null, list, source.toString(), false, cookies, null,
                    (credential != null) ? credential.getUsername() : null,
                    (credential != null) ? credential.getPassword() : null,
                    networkOf(context, false).getUserAgent(), null, null, 13000, "bytes=0-",
                    threadCount, false, new AtomicBoolean(false), null, null, null);

            if (connection == null)
                return false;
            passcode.set(connection.getStatusCode());

            String mime = decodeBody(readBody(list,
                    connection.getContentType(), connection.getEncoding()),
                    connection, bodyCharset(connection, passcode.get() == 206));

            // HTML responses, status codes other than 200 or 206, and any exception all give
            // false. The connection is closed in every case.
            if (!isBlank(mime) && mime.contains("text/html"))
                return false;

            if (passcode.get() != 200 && passcode.get() != 206)
                return false;

            // source is replaced only when the request produced a non-empty value in list.
            if (list.length() > 0) {
                source.setLength(0);
                source.append(list);
            }

            name = fileNameFrom(readBody(list,
                    connection.getContentType(), connection.getEncoding()),
                    connection.getHeader("Content-Disposition"), mime, null);

            int s = name.lastIndexOf('.');

            // A name whose extension is reported allowed by settings is rejected. A name with no
            // usable extension is accepted.
            if (s >= 0 && s < name.length() - 2) {

                if (getSettings(context).isExtensionAllowed(name.substring(s + 1)))
                    return false;

                return true;
            }

            return true;

        } catch (Throwable el) {
        } finally {
            closeQuietly(connection);
        }

        return false;
    }

    public static boolean isSameWeek(long time) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(time);

        int year = c.get(Calendar.YEAR);
        int week = c.get(Calendar.WEEK_OF_YEAR);

        c.setTimeInMillis(System.currentTimeMillis());

        return (year == c.get(Calendar.YEAR) &&
                week >= c.get(Calendar.WEEK_OF_YEAR));
    }

    public static void parseLimitMap(Gson gson, String source) {

        try {

            // The map is cleared first, so null or unparsable JSON leaves it empty rather than
            // holding old limits.
            hostLimits.clear();

            if (source == null)
                return;

            Type types = new TypeToken<Map<String, Integer>>() {
            }.getType();

            Map<String, Integer> input = gson.fromJson(source, types);

            if (input != null)
                hostLimits.putAll(input);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static LinkedHashMap<String, String> parseQuery(String url, AtomicReference baseUrl) {
        return parseQueryFull(url, false, baseUrl);
    }

    // True when the three parts together form the start of a JPEG/JFIF file.
    public static boolean isJpeg(byte[] bytes, byte[] buffer, byte[] array) {

        ByteArrayOutputStream output = null;

        try {

            output = new ByteArrayOutputStream();

            output.write(bytes);
            output.write(buffer);
            output.write(array);

            // Sixteen Base64 characters encode exactly 12 bytes, so only a combined length of 12
            // can match. Any other length, or a null part, gives false.
            return "/9j/4AAQSkZJRgAB".equals(
                    Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP));

        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(output);
        }

        return false;
    }

    // Static state and helper methods for URLs, file paths, hex encoding, overlay and install
    // permission checks, text styling and network setup. Some helpers used here are declared
    // elsewhere in this class.

    public static final Pattern URL_SCHEME_PATTERN = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public static String savedValue = null;

    public static final Map pendingTasks = new LinkedHashMap();
    public static final Map priorities = new HashMap();

    public static String lastValue = null;
    public static AppState appState;

    public static ProxyConnectionFactory defaultProxyFactory;
    public static final Set CATEGORY_FOLDERS = new HashSet<>(Arrays.asList(new String[]{".hidden", "General", "Compressed",
            "Documents", "Music", "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"}));

    public static String faqUrl = "https://www.help.example/faq?id=42";

    public static byte[] digestKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static char[] hexChars = "0123456789abcdef".toCharArray();

    public static final SparseArray sparseValues = new SparseArray();

    public static boolean matchesFilter(Collection collection1, Map map2) {
        try {
            if ((map2 == null || map2.size() == 0) && isEmpty(collection1)) {
                return true;
            }
            if (collection1 == null || collection1.size() == 0) {
                return false;
            }
            if (map2 == null || map2.size() == 0) {
                return false;
            }
            Iterator it = collection1.iterator();
            while (it.hasNext()) {
                Map map3 = (Map) it.next();

                if (map3 == null || map3.size() == 0) continue;

                Iterator iter = map2.entrySet().iterator();
                boolean check = true;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    check = false;
                    if (map3.containsKey(entry.getKey())) {
                        Iterator set2 = ((LinkedHashSet) entry.getValue()).iterator();
                        while (set2.hasNext()) {
                            String str = (String) set2.next();
                            Set set3 = (LinkedHashSet) map3.get(entry.getKey());
                            if (set3 != null && set3.contains(str)) {
                                check = true;
                                break;
                            }
                        }
                    }

                    if (!check) {
                        break;
                    }
                }

                if (check) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static String normalizeUrl(String url, boolean magnet, boolean https) {
        if (url == null) {
            return url;
        }
        try {
            url = sanitizeUrl(url.trim());

            if (isBlank(url)) {
                return url;
            }
            String lowerUrl = url.toLowerCase();

            if (!lowerUrl.startsWith("magnet:?") && !lowerUrl.startsWith("file://") && !lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                if (magnet && isInfoHash(url)) {
                    return "magnet:?xt=urn:btih:" + url;
                }
                url = (https ? "https://" : "http://") + url;
            }
        } catch (Throwable e) {
        }
        return url;
    }

    public static boolean containsPath(List lst, String path) {
        try {
            Iterator it = lst.iterator();
            while (it.hasNext()) {
                File f = (File) it.next();
                if (path.startsWith("/storage/emulated") || path.startsWith("/mnt/shell/emulated")) {
                    if (f.getAbsolutePath().startsWith("/storage/emulated") || f.getAbsolutePath().startsWith("/mnt/shell/emulated")) {
                        return true;
                    }
                } else {
                    if (f.getAbsolutePath().startsWith(path)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static int getPriority(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Integer obj = (Integer) priorities.get(key);
        return obj != null ? obj.intValue() : 0;
    }


    public static SparseArray getSparseValues() {
        return sparseValues;
    }

    public static void putStringPair(String key, String k, String k2, boolean isPrimary) {
        TaskQueue dq = isPrimary ? primaryQueue : secondaryQueue;
        StringPair sp = (StringPair) dq.get(key);
        if (sp != null) {
            sp.setKey(k);
            sp.setValue(k2);
        } else {
            if (isPrimary) {
                primaryQueue.put(key, new StringPair(k, k2));
            } else {
                secondaryQueue.put(key, new StringPair(k, k2));
            }
        }
    }

    public static String trimToHost(String s) {
        try {
            if (isBlank(s)) {
                return s;
            }
            int idx = s.indexOf('/', 8);
            if (idx != -1) {
                s = s.substring(0, idx);
            }
        } catch (Exception ex) {
        }
        return s;
    }

    public static String translateForward(String s) {
        char[] rev1 = s.toCharArray();
        String[] input = new String[]{" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "0", "1", "2", "3", "8", "9", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "4", "5", "6", "7", "V", "W", "X", "Y", "Z", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        String[] rev1dArray = new String[]{" ", "6", "9", "2", "0", "8", "1", "4", "3", "5", "7", "O", "W", "F", "B", "S", "V", "A", "M", "G", "H", "U", "X", "C", "Y", "L", "E", "Q", "I", "R", "Z", "P", "N", "K", "J", "T", "D", "c", "l", "i", "w", "h", "r", "v", "g", "b", "e", "s", "j", "a", "u", "z", "x", "t", "n", "q", "d", "o", "y", "p", "m", "k", "f"};
        for (int i = 0; i < s.length(); i++) {
            for (int j = 0; j < 63; j++) {
                if (rev1[i] == rev1dArray[j].charAt(0)) {
                    rev1[i] = input[j].charAt(0);
                    break;
                }
            }
        }

        return new String(rev1);
    }

    public static String translateBackward(String s) {
        char[] rev1 = s.toCharArray();

        String[] input = new String[]{" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "0", "1", "2", "3", "8", "9", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "4", "5", "6", "7", "V", "W", "X", "Y", "Z", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        String[] rev1dArray = new String[]{" ", "6", "9", "2", "0", "8", "1", "4", "3", "5", "7", "O", "W", "F", "B", "S", "V", "A", "M", "G", "H", "U", "X", "C", "Y", "L", "E", "Q", "I", "R", "Z", "P", "N", "K", "J", "T", "D", "c", "l", "i", "w", "h", "r", "v", "g", "b", "e", "s", "j", "a", "u", "z", "x", "t", "n", "q", "d", "o", "y", "p", "m", "k", "f"};

        for (int i = 0; i < s.length(); i++) {
            for (int j = 0; j < 63; j++) {
                if (rev1[i] == input[j].charAt(0)) {
                    rev1[i] = rev1dArray[j].charAt(0);
                    break;
                }
            }
        }

        return new String(rev1);
    }

    public static StringBuilder appendHexByte(StringBuilder stringBuilder, byte b, boolean upper) {
        char[] table = upper ? HEX_UPPER : HEX_LOWER;
        stringBuilder.append(table[(b >> 4) & 0x0F]).append(table[b & 0x0F]);
        return stringBuilder;
    }

    public static boolean isAscii(String s) {
        return s.matches("[\u0000-\u0080]+");
    }

    public static void copyFileCallback(SmartFile fd, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        copyFileToUri(fd, context, uri, path, errorListener, value);
    }

    public static int hexValue(char c) {
        if ('0' <= c && c <= '9') return c - '0';
        if ('A' <= c && c <= 'F') return c - 'A' + 10;
        if ('a' <= c && c <= 'f') return c - 'a' + 10;
        return -1;
    }

    public static void moveFileCallback(SmartFile fd, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        moveFileToUri(fd, context, uri, path, errorListener, value);
    }

    public static String formatSize(boolean si, long bytes) {
        return formatSize(si, bytes, 2, null, false);
    }

    public static boolean hasMinimumSize(String file, long minSize) {
        try {
            if (minSize > 0) {
                FileSizeProbe fsa = new FileSizeProbe(file, file);
                long size = fsa.getSize();
                if (size < minSize) {
                    return false;
                }
            }
        } catch (Throwable t) {
        }
        return true;
    }

    public static boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }

        return context.getPackageManager().canRequestPackageInstalls();
    }

    public static boolean isNumeric(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return false;
            }

            Long.parseLong(s);

            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static WebsiteSettingsInfo getWebsiteSettings(String url) {
        return findWebsiteSettings(url, true);
    }

    public static boolean canViewUri(Context ctx, Uri uri, String mimetype) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setDataAndType(uri, mimetype);
            return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;


        } catch (Exception e) {
        }

        return false;
    }

    public static boolean queryRemaining(long size, AtomicLong ats, AtomicLong atc) throws RemoteException {
        return queryStorage(1, null, size, ats, atc);
    }

    public static boolean canResolveIntent(Context cxt, String fileName, Intent i) {
        try {
            PackageManager packageManager = cxt.getPackageManager();
            return packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } catch (Exception e) {
        }
        return false;
    }

    public static String md5OrDefault(String str, String def) {
        String result = null;
        try {
            byte[] bytes = str.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder(32);
            for (byte digestByte : digest) {
                hexString.append(hexChars[(digestByte >> 4) & 0xF]);
                hexString.append(hexChars[digestByte & 0xF]);
            }
            result = hexString.toString();
        } catch (Throwable t) {
        }
        if (isBlank(result)) {
            return def;
        }
        return result;
    }

    public static boolean hasPendingTasks() {
        return pendingTasks.size() > 0;
    }

    public static String sha256Of(DownloadInfo dw, AtomicBoolean cancel) {
        String str = "N/A";
        try {
            SmartFile fd = new SmartFile(dw.getDirectory(), dw.getFileName());
            str = fd.computeHash("SHA-256", cancel);
        } catch (Exception ex) {
        }
        return str;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;
        int inSampleSize = 1;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;

            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String md5Of(DownloadInfo dw, AtomicBoolean cancel) {
        String str = "N/A";
        try {
            SmartFile fd = new SmartFile(dw.getDirectory(), dw.getFileName());
            str = fd.computeHash("MD5", cancel);
        } catch (Exception ex) {
        }
        return str;
    }

    public static boolean canDrawOverlays(Context context) {
        boolean result = false;

        try {
            result = Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError e) {
            result = checkOverlayOp(context);
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean checkOverlayOp(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[]{int.class, int.class, String.class});

            // 24 is OP_SYSTEM_ALERT_WINDOW
            int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});

            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e) {

        }
        return false;
    }

    public static void installPosixWrapper() {
        try {
            if (!needsPosixWrapper()) {
                return;
            }

            posix_wrapper ink = new SafPosixWrapper();
            ink.swigReleaseOwnership();
            libtorrent.set_posix_wrapper(ink);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static List getExternalStoragePaths() {
        List lst = new LinkedList();
        String cardFree = getExternalSdPath(appContext, true);
        if (!isBlank(cardFree)) {

            if (!cardFree.equals("/storage/sdcard1")) {
                lst.add("/storage/sdcard1");
                lst.add("/mnt/media_rw/sdcard1");
            }
            if (!cardFree.equals("/storage/extsdcard")) {
                lst.add("/storage/extsdcard");
            }
            if (!cardFree.equals("/storage/sdcard0/external_sdcard")) {
                lst.add("/storage/sdcard0/external_sdcard");
            }
            if (!cardFree.equals("/mnt/extsdcard")) {
                lst.add("/mnt/extsdcard");
            }

            if (!cardFree.equals("/mnt/sdcard/external_sd")) {
                lst.add("/mnt/sdcard/external_sd");
            }
            if (!cardFree.equals("/mnt/external_sd")) {
                lst.add("/mnt/external_sd");
            }
            if (!cardFree.equals("/removable/microsd")) {
                lst.add("/removable/microsd");
            }
            if (!cardFree.equals("/mnt/emmc")) {
                lst.add("/mnt/emmc");
            }

            if (!cardFree.equals("/storage/external_SD")) {
                lst.add("/storage/external_SD");
            }
            if (!cardFree.equals("/storage/ext_sd")) {
                lst.add("/storage/ext_sd");
            }

            if (!cardFree.equals("/storage/removable/sdcard1")) {
                lst.add("/storage/removable/sdcard1");
            }

            if (!cardFree.equals("/data/sdext")) {
                lst.add("/data/sdext");
            }

            if (!cardFree.equals("/data/sdext2")) {
                lst.add("/data/sdext2");
            }

            if (!cardFree.equals("/data/sdext3")) {
                lst.add("/data/sdext3");
            }

            if (!cardFree.equals("/data/sdext4")) {
                lst.add("/data/sdext4");
            }


        } else {
            lst.add("/storage/sdcard1");
            lst.add("/storage/extsdcard");
            lst.add("/storage/sdcard0/external_sdcard");
            lst.add("/mnt/extsdcard");
            lst.add("/mnt/sdcard/external_sd");
            lst.add("/mnt/external_sd");
            lst.add("/mnt/media_rw/sdcard1");
            lst.add("/removable/microsd");
            lst.add("/mnt/emmc");
            lst.add("/storage/external_SD");
            lst.add("/storage/ext_sd");
            lst.add("/storage/removable/sdcard1");
            lst.add("/data/sdext");
            lst.add("/data/sdext2");
            lst.add("/data/sdext3");
            lst.add("/data/sdext4");
        }
        return Collections.unmodifiableList(lst);
    }

    public static java.lang.CharSequence concatColored(CharSequence s1, CharSequence s2, String color) {
        try {

            if (TextUtils.isEmpty(s1)) return s2;
            if (TextUtils.isEmpty(s2)) return s1;
			
			SpannableString spannableString = new SpannableString(s2);

			spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, spannableString.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);								

			SpannableStringBuilder result = new SpannableStringBuilder(s1);
			result.append(spannableString);
			return result;
			
        } catch (Throwable err) {}
		return s1;
    }

    public static boolean isAsciiLetter(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_LOWER[(v & 0xF0) >>> 4];
            hexChars[j * 2 + 1] = HEX_LOWER[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean fileAvailable(SmartFile fd, String file) {
        boolean result = false;
        try {
            File f = new File(file);
            if (f.exists()) {
                return true;
            }
            result = fd.ensureExists(f);
        } catch (Throwable t) {
        }
        return result;
    }

    public static void setupNetworkDefaults() {
        if (defaultProxyFactory == null) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");

                StrictHostnameVerifier verifier = new StrictHostnameVerifier();

                // Default trust managers of the platform
                ctx.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
                    return verifyHost(verifier, hostname, session);
                });
            } catch (Exception ex) {
            }

            defaultProxyFactory = new ProxyConnectionFactory(null);
        }

        ConfigHolder config = getProxyConfig();
        if (config != null && config.isEnabled()) {
            proxyFactory = new ProxyConnectionFactory(new Proxy(config.getType(),
                    InetSocketAddress.createUnresolved(config.getHost(),
                            config.getPort())));
        } else {
            proxyFactory = null;
        }
    }
    public static boolean readyFlag = false;

    public static DisplayMetrics cachedDisplayMetrics = null;

    public static Map pendingMap;
    public static Map resourceMap;
    public static Pattern MEDIA_SEQUENCE_PATTERN = Pattern.compile("^#EXT-X-MEDIA-SEQUENCE *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern SUBTITLES_PATTERN = Pattern.compile(",? *TYPE *[:|=] *SUBTITLES", Pattern.CASE_INSENSITIVE);
    public static Pattern RESOLUTION_PATTERN = Pattern.compile(",? *RESOLUTION *[:|=] *([0-9]+ *x *[0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern AVERAGE_BANDWIDTH_PATTERN = Pattern.compile(",? *AVERAGE-BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static final Set staticExtensions = new HashSet(Arrays.asList(".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"));
    public static final Map hostMap = new HashMap();

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static String uuidKey = "UUID1";
    public static final LruCache documentCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean checkedFlag = false;
    public static AtomicBoolean deferredFlag = null;
    public static final AtomicBoolean primaryEnabled = new AtomicBoolean(true);
    public static final AtomicBoolean secondaryEnabled = new AtomicBoolean(true);
    public static final TaskQueue downloadQueue = new TaskQueue();
    public static Long cachedTime = null;
    public static final Pattern MPD_FORMAT_PATTERN = Pattern.compile("\\(format=mpd-time-csf(.*?)\\)", Pattern.CASE_INSENSITIVE);


    // upper-case hex pairs joined by ':'
    public static String toColonHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length();

            if (len == 1) {
                hex = "0" + hex;
            }

            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }

            sb.append(hex.toUpperCase());

            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }

        return sb.toString();
    }

    public static boolean matchesAnyHosts(String host, AtomicInteger code) {
        if (matchesPrimaryHosts(host, code)) {
            return true;
        }

        if (matchesSecondaryHosts(host, code)) {
            return true;
        }

        return matchesExtraHosts(host, code);
    }

    public static String bytesToHex(List bytes) {
        if (bytes != null && bytes.size() != 0) {
            char[] chars = new char[bytes.size() * 2];

            for (int i = 0; i < bytes.size(); i++) {
                int pos = i * 2;
                chars[pos] = HEX_DIGITS[(((Byte) bytes.get(i)).byteValue() & 0xf0) >>> 4];
                chars[pos + 1] = HEX_DIGITS[((Byte) bytes.get(i)).byteValue() & 0xf];
            }

            return new String(chars);
        }

        return "";
    }

    public static torrent_info decodeTorrentInfo(byte[] data) {
        byte_vector vector = Vectors.bytes2byte_vector(data);
        bdecode_node node = new bdecode_node();
        error_code ec = new error_code();

        if (bdecode_node.bdecode(vector, node, ec) != 0) {
            throw new IllegalArgumentException("Can't decode data: " + ec.message());
        }

        ec.clear();

        torrent_info info = new torrent_info(node, ec);

        vector.clear();

        if (ec.value() != 0) {
            throw new IllegalArgumentException("Can't decode data: " + ec.message());
        }

        return info;
    }

    public static CharSequence toBold(CharSequence text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }

            SpannableString span = new SpannableString(text);
            // 1 = Typeface.BOLD
            span.setSpan(new StyleSpan(1), 0, span.length(), 0);

            return span;
        } catch (Throwable ignore) {
            return text;
        }
    }

    public static boolean matchesHostEntry(String host, AtomicInteger code) {
        try {
            if (!isInvalidHost(host)) {
                HostEntry entry = (HostEntry) getHostEntries().get(host);

                if (entry != null) {
                    if (code != null) {
                        code.set(entry.getCode());
                    }

                    return true;
                }

                // walk up the parent domains; those only match when they cover subdomains
                for (int dot = host.indexOf('.'); dot != -1; dot = host.indexOf('.')) {
                    dot++;
                    host = host.substring(dot);

                    if (!isValidHost(host)) {
                        return false;
                    }

                    HostEntry parent = (HostEntry) getHostEntries().get(host);

                    if (parent != null && parent.includesSubdomains()) {
                        if (code != null) {
                            code.set(parent.getCode());
                        }

                        return true;
                    }
                }

                return false;
            }
        } catch (Throwable ignore) {

        }

        return false;
    }

    public static String formatDecimal(double d) {
        return formatScaledDecimal(d, 2, null);
    }


    public static void clearCaches(boolean force, boolean aggressive) {

        if (force) {
            downloadQueue.reset();
        }

        if (aggressive) {
            secondaryQueue.reset();
        }
    }

    public static void clearCache() {
        AppUtils.cache.clear();
    }

    public static boolean isM3u8Mime(String mime) {

        if (isInvalidHost(mime)) {
            return false;
        }

        boolean ret = false;

        if (mime.equalsIgnoreCase("application/vnd.apple.mpegurl.audio") ||
                mime.equalsIgnoreCase("application/x-mpegurl") ||
                mime.equalsIgnoreCase("application/vnd.apple.mpegurl") ||
                mime.equalsIgnoreCase("video/x-mpegurl") ||
                mime.equalsIgnoreCase("audio/x-mpegurl") ||
                mime.equalsIgnoreCase("audio/mpegurl") ||
                mime.equalsIgnoreCase("application/mpegurl") ||
                mime.equalsIgnoreCase("application/octet-stream-m3u8")) {
            ret = true;
        }

        return ret;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignore) {

            }
        }
    }

    public static void closeParser(XmlResourceParser parser) {
        if (parser != null) {
            try {
                parser.close();
            } catch (Throwable ignore) {

            }
        }
    }

    public static String formatSize(long size, int decimals, String unit, boolean spaced) {
        if (size <= 0L) {
            return spaced ? (decimals == 1 ? "0.0 B" : "0.00 B") : (decimals == 1 ? "0.0B" : "0.00B");
        }

        // the size may be given in a larger unit; bring it to bytes
        if (unit != null) {
            if (unit.compareToIgnoreCase("KB") == 0) {
                size *= 1024;
            } else if (unit.compareToIgnoreCase("MB") == 0) {
                size *= 1024;
                size *= 1024;
            } else if (unit.compareToIgnoreCase("GB") == 0) {
                size *= 1024;
                size *= 1024;
                size *= 1024;
            } else if (unit.compareToIgnoreCase("TB") == 0) {
                size *= 1024;
                size *= 1024;
                size *= 1024;
                size *= 1024;
            }
        }

        if (size < 1024) {
            String suffix;

            if (spaced) {
                suffix = decimals == 1 ? ".0 B" : ".00 B";
            } else {
                suffix = decimals == 1 ? ".0B" : ".00B";
            }

            return size + suffix;
        }

        if (decimals < 2 && size >= 1073741824) {
            decimals = 2;
        }

        double value = size;
        double base = 1024;
        int exp = (int) (Math.log(value) / Math.log(base));
        String prefix = String.valueOf("KMGTPE".charAt(exp - 1));

        return spaced ? String.format(Locale.ROOT, "%." + decimals + "f %sB", value / Math.pow(base, exp), prefix)
                : String.format(Locale.ROOT, "%." + decimals + "f%sB", value / Math.pow(base, exp), prefix);
    }


    public static String removeWebPrefix(String fileName) {
        if (fileName == null) {
            return "";
        }

        try {
            fileName = fileName.replaceFirst("^(?i)(http://|https://)?(www\\.)?", "");
        } catch (Throwable ignore) {

        }

        return fileName;
    }

    public static String getBaseName(Object url) {

        if (url == null) {
            return null;
        }

        String fileName = url.toString().trim();

        Matcher m = Patterns.WEB_URL.matcher(fileName);
        fileName = m.replaceAll("");

        fileName = sanitizeFileName(fileName);
        fileName = truncateFileName(fileName);

        int dot = fileName.lastIndexOf('.');

        if (dot != -1) {
            String extension = fileName.substring(dot + 1).trim().toLowerCase();

            if (isKnownExtension(extension)) {
                fileName = fileName.substring(0, dot);
            }
        }

        return fileName;
    }


    public static String removeWebPrefixSafe(String fileName) {
        if (fileName == null) {
            return "";
        }

        try {
            fileName = fileName.replaceFirst("^(?i)(http://|https://)?(www\\.)?", "");
        } catch (Throwable ignore) {

        }

        return fileName;
    }

    public static String sanitizeTitle(String title, String url) {
        try {
            if (!TextUtils.isEmpty(title)) {

                try {
                    String t = url;
                    t = t.replaceFirst("^(?i)(http://|https://)?(www[\\d]*\\.)?", "");

                    String tt = title;
                    tt = tt.replaceFirst("^(?i)(http://|https://)?(www[\\d]*\\.)?", "");
                    tt = tt.trim();

                    // a title that is only the page address says nothing
                    if (tt.equalsIgnoreCase(t)) {
                        return "";
                    }
                } catch (Exception ignore) {

                }

                try {
                    if (!TextUtils.isEmpty(url)) {
                        String suffix = getHostSuffix(url);
                        if (!TextUtils.isEmpty(suffix)) {
                            title = title.replaceAll("^(?i)(http://|https://)?(www[\\d]*\\.)?" + Pattern.quote(suffix), "");
                            title = title.trim();
                            title = replaceChars(title, "-");
                            title = title.trim();
                        }
                    }
                } catch (Exception ignore) {

                }

                StringBuilder sb = new StringBuilder();

                if (title.length() > 5 && title.substring(0, 5).toLowerCase().equals("watch")) {
                    title = title.substring(5);
                    title = title.trim();

                    title = cleanTitleStart(title);
                }

                int len = title.length();

                char[] restricted = {'|', '\\', '?', '*', '"', ':', '/', '\'', '!', '“', '”', '‘', '’', '#'};

                for (int i = 0; i < len; i++) {
                    char c = title.charAt(i);

                    boolean skip = false;

                    for (char ch : restricted) {
                        if (c == ch) {
                            skip = true;
                            break;
                        }
                    }

                    if (!skip) {
                        sb.append(title.charAt(i));
                    }
                }

                title = sb.toString();

                title = title.replaceAll("\\s+", " ");
                title = title.trim();
                title = replaceChars(title, ".");
                title = title.trim();
                title = stripExtensionDots(title);

                return title;
            }
        } catch (Throwable ignore) {

        }

        return "";
    }

    public static String sanitizeExtension(String fileName) {
        if (fileName == null) {
            return fileName;
        }

        try {
            // drop characters outside the Basic Multilingual Plane
            fileName = fileName.replaceAll("[^\\u0000-\\uFFFF]", "");

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < fileName.length(); i++) {
                char c = fileName.charAt(i);

                if (isInvalidChar(c)) {
                    sb.append('_');
                } else {
                    sb.append(c);
                }
            }

            fileName = sb.toString();

            int dot = fileName.lastIndexOf('.');

            if (dot != -1) {
                String name = fileName.substring(0, dot).trim();
                dot++;

                return (name + "." + fileName.substring(dot).trim()).replaceAll("__+", "_").trim();
            }

            fileName = fileName.replaceAll("__+", "_").trim();
        } catch (Throwable ignore) {

        }

        return fileName;
    }

    public static String sanitizeFileName(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }

            StringBuilder sb = new StringBuilder();

            int len = fileName.length();

            char[] restricted = {'|', '\\', '?', '*', '"', ':', '/', '\'', '!', '“', '”', '‘', '’', '#'};

            for (int i = 0; i < len; i++) {
                char c = fileName.charAt(i);

                boolean skip = false;

                for (char ch : restricted) {
                    if (c == ch) {
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    sb.append(fileName.charAt(i));
                }
            }

            fileName = sb.toString();

            fileName = fileName.replaceAll("\\s+", " ");
            fileName = fileName.trim();
            fileName = replaceChars(fileName, ".");
            fileName = fileName.trim();

            return stripExtensionDots(fileName);
        } catch (Throwable ignore) {
            return "";
        }
    }

    public static String truncateFileName(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }

            fileName = sanitizeExtension(fileName);

            byte[] utf8 = fileName.getBytes("UTF-8");

            // names are kept within 230 UTF-8 bytes, extension included
            int maxLen = 230;

            if (utf8.length > fileName.length() && utf8.length > 230) {
                String ext = null;
                String name = fileName;
                int dot = fileName.lastIndexOf('.');

                if (dot != -1) {
                    String s = fileName.substring(dot).trim();
                    byte[] extBytes = s.getBytes("UTF-8");
                    if (extBytes.length < 230) {
                        name = fileName.substring(0, dot);
                        utf8 = name.getBytes("UTF-8");
                        maxLen = 230 - extBytes.length;
                        ext = s;
                    }
                }

                while (utf8.length > maxLen) {
                    name = name.substring(0, name.length() - 1);
                    utf8 = name.getBytes("UTF-8");
                }

                return TextUtils.isEmpty(ext) ? new String(utf8, "UTF-8").trim() : new String(utf8, "UTF-8").trim() + ext;
            } else if (fileName.length() > 230) {
                int dot = fileName.lastIndexOf('.');

                if (dot == -1) {
                    return fileName.substring(0, 230).trim();
                }

                String ext = fileName.substring(dot).trim();

                if (ext.length() >= 230) {
                    return fileName.substring(0, 230).trim();
                }

                String name = fileName.substring(0, dot);

                int nameLen = 230 - ext.length();

                if (name.length() > nameLen) {
                    fileName = name.substring(0, nameLen).trim() + ext;
                }
            }
        } catch (Throwable ignore) {

        }

        return fileName;
    }

    public static void initStatics() {
        try {
            loadDomains();
            loadPatterns();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            initialized.set(true);
        }
    }


    public static void checkDownloadable(Context appContext, boolean turbo, AtomicReference disconnected) throws DownloadError {
        String lang = getSettings(appContext).getPreferenceValue();

        if (TextUtils.isEmpty(lang) || "E".equals(lang)) {
            throw new DownloadError(121, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getAppContext())).getString(R.string.error_file_not_found));
        }

        HttpResponse httpResponse = null;

        try {

            String url = buildUrl(appContext, null);

            JSONObject params = new JSONObject();

            httpResponse = sendRequest(url, params, turbo, disconnected);

            if (httpResponse.isSuccessful()) {

                byte[] data = readResponseBytes(httpResponse, false, true);

                String result = decodeUtf8(data);

                if ("-16".equals(result)) {
                    throw new DownloadError(167, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getAppContext())).getString(R.string.error_account_blocked, "Mega"));
                }
            }
        } catch (Throwable th) {
            if (th instanceof DownloadError) {
                throw (DownloadError) th;
            }
        } finally {
            closeQuietly(httpResponse);
        }

        throw new DownloadError(121, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getAppContext())).getString(R.string.error_file_not_found));
    }

    public static boolean isConnectedAndAllowed(Context context) {
        boolean conn = false;

        try {

            if (hasNetwork(context)) {
                conn = true;
            }
        } catch (Throwable th) {

        }

        return conn;
    }

    public static Map fetchRemoteMap(Context context, int currentBuild, int baseBuild) {

        HttpResponse r = null;

        try {

            HttpRequest2.HttpRequestBuilder reb = new HttpRequest2.HttpRequestBuilder().url(new URL("https://www.app-site.example/idm_check"));

            reb.addHeader("Accept-Encoding", "gzip, deflate");
            reb.addHeader("CONNECT_TIMEOUT", "120000");
            reb.addHeader("READ_TIMEOUT", "120000");

            StringBuilder data = new StringBuilder();

            boolean isd = AppUtils.hasStoreFlag(context, false);

            data.append("store=play&");
            data.append("isd=").append(isd ? 1 : 0).append("&");
            data.append("base_version=").append(baseBuild).append("&");
            data.append("country=").append(getCountry(context)).append("&");
            data.append("pid=").append(context.getPackageName()).append("&");
            data.append("version=").append(currentBuild).append("&");
            data.append("arch=").append(getArch()).append("&");
            data.append("did=").append(getDeviceId(context)).append("&");
            data.append("rated=").append(getPreferences(context).getBoolean("app_rated_play_store", false) ? 1 : 0).append("&");
            data.append("aid=").append(Build.VERSION.SDK_INT);

            if (!getSettings(context).isOptedOut()) {
                if (!TextUtils.isEmpty(getSettings(context).getReferrer())) {
                    data.append("&");
                    data.append("ref_l=").append(new String(Base64.encode(getSettings(context).getReferrer().getBytes(), Base64.NO_WRAP)));
                }
            }

            data.append("&lsid=").append(getSessionKey(false).hashCode());


            StringBuilder ids = new StringBuilder();

            DownloadManager2 dm = DownloadManager2.getInstance(context);

            List<String> dbids = getInjectionScriptIds(dm);

            for (String id : dbids) {
                if (ids.length() > 0) {
                    ids.append(",");
                }

                ids.append(id);
            }

            data.append("&dbisids=").append(ids);


            StringBuilder bids = new StringBuilder();
            StringBuilder bidVersions = new StringBuilder();

            Map<String, String> bidsMap = dm.getBannerVersions();
            Iterator<Map.Entry<String, String>> it = bidsMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();

                if (bids.length() > 0) {
                    bids.append(",");
                }

                if (bidVersions.length() > 0) {
                    bidVersions.append(",");
                }

                bids.append(pair.getKey());
                bidVersions.append(pair.getValue());
            }

            data.append("&bids=").append(bids);
            data.append("&bid_versions=").append(bidVersions);

            String dataString = data.toString();

            RequestBody payload = RequestBody.create((MediaType) null, dataString);

            reb.body(payload);

            HttpRequest2.HttpRequestBuilder builder = reb;

            r = getClient(false).newCall(builder.build()).execute();

            if (r.getCode() == 200 || r.getCode() == 206) {
                byte[] data0 = new byte[8192];

                InputStream is = r.getStream();

                StringBuilder sb = new StringBuilder();

                while (true) {
                    int read = is.read(data0);

                    if (read == -1) {
                        break;
                    }

                    sb.append(new String(data0, 0, read));
                }

                String dataString0 = sb.toString();

                return parseRemoteMap(context, currentBuild, dataString0.trim());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return new HashMap(0);
        } finally {
            closeQuietly(r);
        }

        return new HashMap(0);
    }
    /**
     * LruCache counts entries here, so this is a cap on the entry count: 30000 below API 26, 50000
     * from API 26.
     */
    private static final int LRUMAX = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 30000 : 50000;
    private static final String CPFROM1DM = "CPFROM1DM";
    public static Map cacheMap;
    public static PreferenceMigrator migrator;
    public static final Map contextMap = new HashMap<>();
    public static String cachedText = null;
    public static List defaultList = createDefaultList();
    public static AtomicBoolean busyFlag = null;
    public static Pattern audioPattern = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Unlike audioPattern, this is case-sensitive.
     */
    public static Pattern videoPattern = Pattern.compile(",? *VIDEO *[:|=] *\"(.+?)\"");
    public static Pattern chunkFilePattern = Pattern.compile("/getChunkLink\\?chunkFile=([^/]+)-chunk-0.");
    public static Pattern chunkPagePattern = Pattern.compile("/[A-Za-z0-9]+\\.html\\?ch=([^/]+)-chunk-0.");
    public static Pattern playlistEventPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *EVENT");
    public static Pattern playlistLivePattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
    /**
     * "name_12" gives "name".
     */
    public static Pattern numberSuffixPattern = Pattern.compile("(.*)_\\d+$");
    public static final Map valueMap = new HashMap<>();
    public static final Map<String, String> urlMap = new HashMap<>();
    public static Long lastTime = null;
    public static final Pattern hashFolderPattern = Pattern.compile("^#F!(.*)!(.*)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern nestedFolderPattern = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", Pattern.CASE_INSENSITIVE);


    public static boolean runUpgrades(Context context, int type) {
        try {
            int version = getSettings(context).getVersion();
            if (version >= type) {
                return false;
            }

            // The new version is stored before any step runs, so a step that throws is not retried
            // on a later launch.
            getSettings(context).setVersion(type,true);

            getSettings(context).remove("server_check_day");

            // The version checks are independent ifs rather than else-ifs, so a store several
            // versions behind gets every step it skipped. These three steps share one try, so a
            // throw in an earlier one skips the later ones.
            try {
                if (version < 163 && !getSettings(context).contains("back_button_press")) {
                    if (getSettings(context).getBoolean("back_button_close_tab", true)) {
                        getSettings(context).putInt("back_button_press", 1);
                        getSettings(context).setBackButtonAction(1);
                    } else {
                        getSettings(context).putInt("back_button_press", 0);
                        getSettings(context).setBackButtonAction(0);
                    }
                }

                if (version < 143) {
                    int value = getSettings(context).getInt("idm_pref_text_size_overlay");
                    if (value > 0) {
                        // Before 143 this size was stored in pixels. With density 2.0, 32 px gives
                        // (32 - 0.5) / 2 = 15.75, which is truncated to 15.
                        value = pxToDp(context, value);
                        getSettings(context).putInt("idm_pref_text_size_overlay", value);
                        getSettings(context).setTextSizeOverlay(value);
                    }
                }

                if (version < 137) {
                    String selectedTabs = getSettings(context).getString("idm_pref_select_tabs");
                    if (!TextUtils.isEmpty(selectedTabs)) {
                        List<Integer> list = parseTabList(selectedTabs);
                        if (list.size() > 0) {
                            // The old index list is mapped onto ten tabs. Positions 0 and 9 are
                            // always shown, positions 3 and 4 are always hidden, and the rest
                            // follow whether a given old index was selected.
                            List<SortItem> sortItems = new ArrayList<>(10);
                            sortItems.add(new SortItem("1", 0, true, null));
                            sortItems.add(new SortItem("2", 1, list.contains(0), null));
                            sortItems.add(new SortItem("3", 2, list.contains(5), null));
                            sortItems.add(new SortItem("4", 3, false, null));
                            sortItems.add(new SortItem("5", 4, false, null));
                            sortItems.add(new SortItem("6", 5, list.contains(1), null));
                            sortItems.add(new SortItem("7", 6, list.contains(2), null));
                            sortItems.add(new SortItem("8", 7, list.contains(4), null));
                            sortItems.add(new SortItem("9", 8, list.contains(3), null));
                            sortItems.add(new SortItem("10", 9, true, null));
                            getSettings(context).setTabs(JsonHelper.getInstance().toJson(sortItems),true);
                            getSettings(context).setFlag(list.contains(4),true);
                        }
                    }
                }
            } catch (Throwable e) {
                ;
            }

            try {
                if (version < 133) {
                    processHosts(getHostsFile(context));
                }
            } catch (Throwable e) {
                ;
            }

            try {
                if (version < 108) {
                    String val = getSettings(context).getStringOrDefault("download_folder_new", null);

                    if (!TextUtils.isEmpty(val)) {
                        String val2 = resolveFolder(context, val);
                        // The folder is written back only when resolving changed it.
                        if (!val.equals(val2)) {
                            getSettings(context).setDownloadFolder(val2);
                            getSettings(context).putString("download_folder_new", val2);
                        }
                    }
                }
            } catch (Throwable e) {
                ;
            }

            // This step is outside any inner try. A throw here reaches the outer catch, skips the
            // steps below and returns false, even though the version is already stored.
            if (version < 126) {
                int s = getSettings(context).getBoolean("idm_pref_customize_progress_bar", false) ? 1 : 0;
                getSettings(context).setProgressBarStyle(s);
                getSettings(context).putInt("idm_pref_customize_progress_bar", s);
            }

            if (version < 130) {
                // This runs only for stored versions 126 to 128.
                if (version > 125 && version < 129) {
                    // clean up for older versions
                    try {
                        SmartFile hostsFile = new SmartFile(context.getFilesDir(), "hosts-online.txt");
                        deleteFile(hostsFile);
                    } catch (Throwable e) {
                        ;
                    }
                }

                getSettings(context).remove("remove_identifying_headers");
            }

            return true;
        } catch (Throwable e) {
            ;
        }
        return false;
    }





    /**
     * This drops the first and last characters whenever the text opens with [ or {, without
     * checking the closing character. A null stays null, and a lone "[" is returned unchanged
     * because the substring throws and the exception is caught.
     */
    public static String stripBrackets(String inputStr) {
        try {
            if ((inputStr.startsWith("[") || inputStr.startsWith("{"))) {
                inputStr = inputStr.substring(1, inputStr.length() - 1).trim();
            }
        } catch (Throwable e) {
            ;
        }

        return inputStr;
    }



    public static boolean isLightColor(int color, boolean allowAlpha) {
        // With allowAlpha, a nearly transparent colour counts as light whatever its RGB.
        if (allowAlpha && Color.alpha(color) <= 25)
            return true;

        return !isDark(color, false);
    }

    public static void checkMegaLink(Context context, String link, final boolean isRetry, AtomicReference sid) throws DownloadException, IOException, JSONException {
        link = normalizeUrl(link);
        String str = removeSuffix(link.substring(link.indexOf("/") + 1), "/");
        HttpResponse response = null;
        try {
            String id = null;
            String key = null;

            Matcher matcher;

            // Order matters: folderPattern would also match a nested link, with its key group
            // taking "key/folder/...", so the nested form has to be tried first.
            matcher = nestedFolderPattern.matcher(str);
            if (matcher.find()) {
                id = matcher.group(1);
                key = decodeGroup(matcher.group(2));
                final String sf = matcher.group(3);
            } else {
                matcher = folderPattern.matcher(str);
                if (matcher.find()) {
                    id = matcher.group(1);
                    key = decodeGroup(matcher.group(2));
                } else {
                    matcher = hashFolderPattern.matcher(str);
                    if (matcher.find()) {
                        id = matcher.group(1);
                        key = decodeGroup(matcher.group(2));
                    }
                }
            }

            // If no link form matched, return without sending any request. If an id matched but
            // the key is empty, throw code 164.
            if (TextUtils.isEmpty(id)) {
                return;
            }

            if (TextUtils.isEmpty(key)) {
                throw new DownloadException(164, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_missing_key));
            }

            try {
                // This maps the URL-safe alphabet to standard Base64 and drops commas. Bad Base64,
                // or a decoded length other than 32 or 64, ends as code 165.
                key = key.replace("-", "+").replace("_", "/").replace(",", "");

                // the decoded key is 32 hex chars, or 64 whose halves are folded by XOR
                String value = decodeUtf8(Base64.decode(key, Base64.NO_WRAP)).trim();
                if (value.length() == 64) {
                    String s1 = String.format("%016x", new BigInteger(value.substring(0, 16), 16).longValue() ^ new BigInteger(value.substring(32, 48), 16).longValue());
                    String s2 = String.format("%016x", new BigInteger(value.substring(16, 32), 16).longValue() ^ new BigInteger(value.substring(48), 16).longValue());
                } else if (value.length() != 32) {
                    throw new Exception();
                }

            } catch (Throwable e) {
                throw new DownloadException(165, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_invalid_key));
            }

            JSONObject obj = new JSONObject();
            obj.put("a", "f");
            obj.put("c", "1");
            obj.put("r", "1");
            obj.put("ca", "1");


            // Only the id is sent; the key never leaves the device.
            response = requestServer(buildRequestUrl(context, "n=" + id), obj, isRetry, sid);

            if (response.isSuccessful()) {
                String content = readResponse(response, false, true);
                // The body is compared after one pair of outer brackets is removed, so "[-9]" is
                // tested as "-9".
                content = stripBrackets(content);

                if ("-15".equals(content)) {
                    getSettings(getAppContext()).setErrorState("E");
                    throw new DownloadException(166, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
                }

                if ("-16".equals(content)) {
                    // For -16, retryMega handles the response and this call returns normally. Any
                    // other error code becomes 169, and non-error content returns normally.
                    retryMega(context, isRetry, sid);
                    return;
                }
                if ("-17".equals(content)) {
                    throw new DownloadException(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                }

                if ("-9".equals(content)) {
                    throw new DownloadException(121, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_file_not_found));
                }

                if (isErrorCode(content)) {
                    throw new DownloadException(169, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_server_error));
                }
            } else {
                // HTTP 509 is reported with the same code and text as -17.
                if (response.getStatusCode() == 509) {
                    throw new DownloadException(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_bandwidth_limit, "Mega"));
                }
                response.handleError(getAppContext());
            }
        } finally {
            closeQuietly(response);
        }
    }




    public static String capitalize(String text) {
        // Null or empty text, or text that already starts uppercase, is returned as is. Only the
        // first character is changed.
        if (!TextUtils.isEmpty(text) && !Character.isUpperCase(text.charAt(0))) {
            StringBuilder builder = new StringBuilder();
            builder.append(Character.toUpperCase(text.charAt(0)));
            for (int i = 1; i < text.length(); i++) {
                builder.append(text.charAt(i));
            }
            return builder.toString();
        }
        return text;
    }

    /**
     * This returns true only when the text names an existing SmartFile. Null, empty or any
     * failure gives false.
     */
    public static boolean isValidUrl(final String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                return new SmartFile(text).exists();
            }
        } catch (Throwable e) {
            ;
        }

        return false;
    }

    public static boolean isDarkTheme(Context context) {
        Activity activity = getActivity(context);
        // An activity's own theme choice takes precedence over the stored preference.
        if (activity instanceof DisableBackListener) {
            return ((DisableBackListener)activity).isDarkTheme();
        }

        return getSettings(context).isDarkTheme();
    }

    public static boolean isAudioPlaylistTag(final String tag) {
        String str = tag;
        // Spaces are removed and the text upper-cased first, so "type = audio" matches. A URI
        // attribute is also required. A null tag throws.
        str = str.replace(" ", "");
        str = str.toUpperCase();
        return (str.contains("TYPE=AUDIO") || str.contains("TYPE:AUDIO") || str.contains("TYPE|AUDIO")) && str.contains("URI");
    }



    /**
     * Both streams are closed even when the copy fails. Read and write errors reach the caller.
     */
    public static void copyFile(final File source, final File target) throws IOException {
        InputStream src = null;
        OutputStream out = null;
        try {
            src = new SmartFile(source).openInput();
            out = new SmartFile(target).openOutput();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = src.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            closeQuietly(src);
            closeQuietly(out);
        }
    }

    /**
     * Each urlMap entry is a pattern mapped to an operator code. The arguments go in this order:
     * the normalized host fills the url slot and headerName fills the host slot. So US/UP rules
     * test the host, and EQ, S, E, EQE and C test headerName. Any exception, such as a bad regex,
     * is printed and gives false.
     */
    public static boolean matchesAnyRule(String url, String headerName) {
        try {
            if (urlMap.size() > 0) {
                String host = extractHostLower(url);
                String path = normalizePath(headerName);

                for (Map.Entry<String, String> entry : urlMap.entrySet()) {
                    if (matchesByOpWithTarget(host, headerName, path, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int countChar(final String text, final char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public static boolean isDark(int color, boolean allowAlpha) {
        // With allowAlpha, a nearly transparent colour is never dark.
        if (allowAlpha && Color.alpha(color) <= 26)
            return false;
        // This is one minus the Rec. 601 luma over 255. Grey 128 gives 0.498, which is not dark,
        // and grey 127 gives 0.502, which is dark. Pure red gives 0.701.
        double brightness = 1.0 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
        return brightness >= 0.5;
    }

    public static synchronized void createFolders(File download, boolean noAppend) {
        ensureAppDirs(getAppContext());

        // "1DM" is appended unless noAppend is set or the folder already has that name. The
        // category folders are created beside it, in its parent. For /x/Download this gives
        // /x/Download/1DM, /x/Download/Music and so on.
        SmartFile download1 = (!noAppend && !download.getName().equals("1DM")) ? new SmartFile(download, "1DM") : new SmartFile(download);
        download1.mkdirs();
        new SmartFile(download1.getParent(), "Compressed").mkdirs();
        new SmartFile(download1.getParent(), "Documents").mkdirs();
        new SmartFile(download1.getParent(), "Music").mkdirs();
        new SmartFile(download1.getParent(), "Videos").mkdirs();
        new SmartFile(download1.getParent(), "Photos").mkdirs();
        new SmartFile(download1.getParent(), "Programs").mkdirs();
        new SmartFile(download1.getParent(), "Others").mkdirs();
        new SmartFile(download1.getParent(), "General").mkdirs();
        new SmartFile(download1.getParent(), ".hidden").mkdirs();
        new SmartFile(download1.getParent(), "Torrents").mkdirs();
        new SmartFile(download1.getParent(), "Subtitles").mkdirs();
    }

    public static void copyFileByPath(String source, String target) throws IOException {
        InputStream src = null;
        OutputStream out = null;
        try {
            src = new SmartFile(source).openInput();
            out = new SmartFile(target).openOutput();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = src.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            closeQuietly(src);
            closeQuietly(out);
        }
    }




    public static boolean hasMediaExtension(String str) {
        int index = str == null ? -1 : str.lastIndexOf('.');
        // Null text or text with no dot gives false. The extension is trimmed and lower-cased, so
        // "a.MP4 " is tested as "mp4".
        if (index != -1 && isMediaExt(str.substring(index + 1).trim().toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean copyToClipboard(Context context, CharSequence text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // clearPrimaryClip exists only from API 28. Below that, empty text is set as an
            // ordinary plain clip. Any failure returns false.
            if (TextUtils.isEmpty(text) && Build.VERSION.SDK_INT >= 28) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText(CPFROM1DM, getText(text)));
            }
            return true;
        } catch (Throwable error) {
            return false;
        }
    }

    public static boolean matchesByOp(String strInput, String strPattern, String conditionOp) {
        if (conditionOp.equals("EQ")) {
            if (strInput.equals(strPattern)) return true;
        } else if (conditionOp.equals("S")) {
            if (strInput.startsWith(strPattern)) return true;
        } else if (conditionOp.equals("E")) {
            if (strInput.endsWith(strPattern)) return true;
        } else if (conditionOp.equals("C")) {
            if (strInput.contains(strPattern)) return true;
        } else if (conditionOp.equals("P")) {
            Pattern regex = Pattern.compile(strPattern);
            Matcher matcher = regex.matcher(strInput);
            if (matcher.find()) return true;
        } else if (conditionOp.equals("EQI")) {
            if (strInput.equalsIgnoreCase(strPattern)) return true;
        } else if (conditionOp.equals("SI")) {
            if (strInput.toLowerCase().startsWith(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("EI")) {
            if (strInput.toLowerCase().endsWith(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("CI")) {
            if (strInput.toLowerCase().contains(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("PI")) {
            Pattern regex = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(strInput);
            if (matcher.find()) return true;
        }
        return false;
    }

    /**
     * Plain codes test host, U codes test url and T codes test path, all case-sensitive.
     */
    public static boolean matchesByOpWithTarget(String url, String host, String path, String strPattern, String conditionOp) {
        if (conditionOp.equals("EQ")) {
            if (host.equals(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("S")) {
            if (host.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("E")) {
            if (host.endsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("EQE")) {
            // This matches the domain itself or any subdomain. "example.com" matches
            // "cdn.example.com" but not "badexample.com".
            if (host.equals(strPattern) || host.endsWith("." + strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("C")) {
            if (host.contains(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("US")) {
            if (url.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("UP")) {
            Pattern regex = Pattern.compile(strPattern);
            Matcher matcher = regex.matcher(url);
            if (matcher.find()) {
                return true;
            }
        } else if (conditionOp.equals("TEQ")) {
            if (path.equals(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TS")) {
            if (path.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TE")) {
            if (path.endsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TC")) {
            if (path.contains(strPattern)) {
                return true;
            }
        }

        return false;
    }

    public static int dpToPx(Context context, final int dp) {
        // Adding 0.5 rounds to nearest. 10 dp at density 2.625 gives 26.75, which becomes 26.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int pxToDp(Context context, final int px) {
        return (int) ((px - 0.5f) / getDisplayMetrics(context).density);
    }

    public static boolean containsAnyChar(String text, Set<Character> set) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (set.contains(c)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsAnyIgnoreCase(String text, String... s) {
        text = text.toLowerCase();
        for (String var : s) {
            // Null or empty needles are skipped, so with none left the result is false.
            if (!TextUtils.isEmpty(var)) {
                if (text.contains(var.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

 public static Map sharedMap;
 static public Long cachedId = null;
 public static Pattern URI_PATTERN = Pattern.compile(",? *URI *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);

public static Pattern URI_OPTIONAL_PATTERN =
        Pattern.compile(",? *URI *[:|=] *\"?(.+?)(\"|,|$)", Pattern.CASE_INSENSITIVE);

 public static Pattern BYTERANGE_PATTERN =
        Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
 public static Pattern IV_PATTERN =
        Pattern.compile(",? *IV *[:|=] *0x(.*)", Pattern.CASE_INSENSITIVE);

 public static Pattern LANGUAGE_PATTERN =
        Pattern.compile(",? *LANGUAGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);

  public static Pattern NAME_PATTERN = Pattern.compile(",? *NAME *[:|=] *\"(.+?)\"", 2);
  
  public static String[] concatArrays(String[] first, String[] second) {
    String[] result = new String[first.length + second.length];
    System.arraycopy(first, 0, result, 0, first.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }
  
  public static AtomicBoolean ffmpegReady = null;

  public static boolean isFfmpegAvailable(boolean withVpn) {
    if (ffmpegReady == null) {
      try {
        ffmpegReady = new AtomicBoolean(true);
        FFmpegKitConfig.loadNativeLibraries();
        initFfmpeg();
        FFmpegKitConfig.setLogLevel(Level.AV_LOG_FATAL);
        FFmpegKitConfig.disableRedirection();
      } catch (Throwable e) {
        ffmpegReady = new AtomicBoolean(false);
        e.printStackTrace();
      }
    }
    return withVpn ? (ffmpegReady.get() && getAppInfo(getCachedId()).isConnected()) : ffmpegReady.get();
  }
  
  public static CharSequence boldText(CharSequence text, int color) {
    return styledText(text, color, 0);
  }
  
  public static CharSequence styledText(CharSequence charSequence, int color, int textSize) {
    try {
      if (!TextUtils.isEmpty(charSequence)) {
          SpannableString spannableString = new SpannableString(charSequence);
          spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 0);
          if (textSize > 0)
            spannableString.setSpan(new AbsoluteSizeSpan((int)scaleSize(textSize)), 0, spannableString.length(), 0); 
          if (color != 0)
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0); 
          return spannableString;
      } 
      return charSequence;
    } catch (Throwable e) {
      return charSequence;
    } 
  }

  public static List concatLists(List list1, List list2) {
    List list = new ArrayList<>(list1.size() + list2.size());
    list.addAll(list1);
    list.addAll(list2);
    return list;
  }
  
  public static int compareEmptyFirst(String first, String second) {
    if (isNullOrEmpty(first) && isNullOrEmpty(second))
      return 0; 
    if (isNullOrEmpty(first))
      return -1; 
    if (isNullOrEmpty(second))
      return 1; 
    return first.compareToIgnoreCase(second);
  }
  

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null)
      try {
        closeable.close();
      } catch (Throwable throwable) {}  
  }

  public static CharSequence coloredText(CharSequence charSequence, int color) {
    try {
      if (!TextUtils.isEmpty(charSequence)) {
          SpannableString spannableString = new SpannableString(charSequence);
          spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
          return spannableString;
      } 
      return charSequence;
    } catch (Throwable e) {
      return charSequence;
    } 
  }
  
  public static boolean isPrimaryStorage(File file) {
    try {
      if (file.getAbsolutePath().startsWith("/storage/emulated/") || file.getAbsolutePath().startsWith("/mnt/shell/emulated/"))
        return true; 
      // The file's own volume is emulated or not removable.
      boolean onFixedVolume = Environment.isExternalStorageEmulated(file) || !Environment.isExternalStorageRemovable(file);
      // The file lies under the primary external storage, which is emulated or not removable.
      boolean underPrimary = (Environment.isExternalStorageEmulated() || !Environment.isExternalStorageRemovable())
          && (file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())
          || file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"));
      return onFixedVolume || underPrimary;
    } catch (Exception e) {
      return false;
    } 
  }
  
  public static boolean hasNoEncryption(String text) {
    text = text.replace(" ", "");
    return (text.contains("METHOD=NONE") || text
      .contains("METHOD:NONE") || text.contains("METHOD|NONE") || text
      .contains("MEATHOD=NONE") || text.contains("MEATHOD:NONE") || text
      .contains("MEATHOD|NONE"));
  }
  
  
  public static void deleteQuietly(String filePath) {
    try {
        if (!isNullOrEmpty(filePath))
          new SmartFile(filePath).delete();
      } catch (Throwable throwable) {}
  }
  
  public static boolean containsAnyOf(String text, String... candidates) {
    try {
          text = normalize(text);
          int j = candidates.length;
          for (int i = 0; i < j; i++) {
              if (isSameText(text, candidates[i]))
                return true; 
          } 
      } catch (Throwable throwable) {}
    return false;
  }
  
  public static void deleteChild(String parentPath, String fileName) {
    try {
        if (!isNullOrEmpty(parentPath) && !isNullOrEmpty(fileName))
          new SmartFile(parentPath, fileName).delete();
      } catch (Throwable e) {
      
    } 
  }
  
  public static boolean isNullOrEmpty(String value) {
    return (value == null || value.length() == 0);
  }
  
  public static void disableViews(View view, Map states) {
    states.put(view, view.isEnabled());
    view.setEnabled(false);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup)view;
      for (int i = 0; i < viewGroup.getChildCount(); i++)
        disableViews(viewGroup.getChildAt(i), states); 
    } 
  }
  
  public static void runWithDisabledViews(View view, Runnable runnable) {
    Map<View, Boolean> map = new HashMap<View, Boolean>();
    disableViews(view, map);
    runnable.run();
    for (Map.Entry<View, Boolean> entry : map.entrySet())
      ((View)entry.getKey()).setEnabled(((Boolean)entry.getValue()).booleanValue()); 
  }
  
  public static boolean isEmptyArray(Object[] array) {
    if (array != null) {
        if (array.length != 0)
          return false; 
      } 
    return true;
  }

  static public void deletePartFiles(String path, String fileName) {
    try {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
          String str = fileName.toLowerCase();
          File file = new File(path).getParentFile();
          if (fileName.equals(str)) {
              deleteChild(path, "." + fileName + ".parts");
              if (file != null)
                deleteChild(file.getAbsolutePath(), "." + fileName + ".parts"); 
              return;
          } 
          deleteChild(path, "." + fileName + ".parts");
          deleteChild(path, "." + str + ".parts");
          if (file != null) {
              path = file.getAbsolutePath();
              deleteChild(path, "." + fileName + ".parts");
              deleteChild(path, "." + str + ".parts");
          } 
        } 
      } catch (Throwable e) {}
  }
  

public static boolean vpnActive = false;

public static void detectVpn(Context context) {
    vpnActive = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
      // The interface scan below runs unless the active network could be checked without error.
      boolean needsFallback = true;
      try {
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(connectivityManager.getActiveNetwork());
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
          vpnActive = true;
          return;
        } 
        needsFallback = false;
      } catch (Throwable throwable) {}
        Network[] networks = connectivityManager.getAllNetworks();
        int count = networks.length;
        for (int i = 0; i < count; i++) {
            Network network = networks[i];
            try {
              NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
              if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_VPN && networkInfo
                .getState() == NetworkInfo.State.CONNECTED) {
                vpnActive = true;
                return;
              } 
            } catch (Throwable e) {
              needsFallback = true;
            } 
        } 
        if (!needsFallback)
          return; 
      } catch (Throwable throwable) {}
    try {
      Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
      ArrayList<NetworkInterface> arrayList = Collections.list(enumeration);
      for (NetworkInterface networkInterface : arrayList) {
          try {
            String str = networkInterface.getName();
            if (hasPrefix(str, "tun") || hasPrefix(str, "ppp") || hasPrefix(str, "pptp")) {
              if (networkInterface.isUp()) {
                vpnActive = true;
                return;
              } 
              continue;
            } 
          } catch (Throwable e) {
          
          } 
      } 
    } catch (Throwable throwable) {}

  }
  
  public static void enqueueDownload(Context context, DownloadInfo info, boolean flag) {
    startDownload(context, info, flag, true);
  }
  
  public static StringPair decryptPair(
    Context context, String secretKey, String encoded) throws DownloadException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    encoded = encoded.replace("-", "+").replace("_", "/").replace(",", "");
    List<Byte> outputBytes = new ArrayList<Byte>();
    IvParameterSpec ivParameterSpec = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
    SecretKeySpec secretKeySpec = new SecretKeySpec(hexToBytes(secretKey), "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    cipher.init(2, secretKeySpec, ivParameterSpec);
    byte[] b = Base64.decode(encoded, 2);
    // Decrypts block by block, 16 bytes at a time.
    for (int j = 0; j < b.length; j += 16) {
      for (byte b1 : cipher.doFinal(copyBytes(b, j, 16)))
        outputBytes.add(Byte.valueOf(b1)); 
    } 
    secretKey = bytesToHex(outputBytes);
    // A 64-digit result holds two halves that are XOR-ed together into the key.
    if (secretKey.length() == 64) {
      long k = (new BigInteger(secretKey.substring(0, 16), 16)).longValue();
      long m = (new BigInteger(secretKey.substring(32, 48), 16)).longValue();
      long n = (new BigInteger(secretKey.substring(16, 32), 16)).longValue();
      long i1 = (new BigInteger(secretKey.substring(48), 16)).longValue();
      String nxtKey = String.format("%016x", new Object[] { Long.valueOf(k ^ m) });
      String str = String.format("%016x", new Object[] { Long.valueOf(n ^ i1) });
      return new StringPair(nxtKey + str, secretKey.substring(32, 48) + "0000000000000000");
    } 

    if (secretKey.length() == 32)
      return new StringPair(secretKey, "00000000000000000000000000000000"); 
    throw new DownloadException(165, ((Context)wrapContext(context, getCachedId())).getString(R.string.error_invalid_key));
  }
  
  public static void closeSmartFile(SmartFile file) {
    if (file != null) {
        try {
          file.close();
        } catch (Throwable throwable) {} 
      } 
  }

  public static void deleteQuietly(File file) {
    if (file != null) {
        try {
          file.delete();
        } catch (Throwable throwable) {}
      } 
  }
  
  public static final Map orderedMap = new LinkedHashMap<>();
  public static final Map countMap = new HashMap<>();
  public static final Map indexMap = new HashMap<>();
  public static final Set allowedSet = new HashSet<>();
  public static final Set seenSet = new HashSet<>();
  public static final Set blockedSet = new HashSet<>();
  public static final Map stateMap = new HashMap<>();
  public static final Map resultMap = new HashMap<>();
  public static final Map lookupMap = new HashMap<>();

    public static boolean deleteFlag = false;
    public static ProxyConnectionFactory fallbackProxyFactory;
    public static final Map browserPageCache = new HashMap<>();
    public static final Map browserListCache = new HashMap<>();
    public static final Map browserFeedUrlCache = new HashMap<>();
    public static final Map browserReqHeightCache = new HashMap<>();
    public static final Map animatedHeadersCache = new LinkedHashMap<>();
    public static final Map mobileDeltaCache = new HashMap<>();
    public static final Set nonAnimatedPositions = new HashSet<>();
    public static final Map browserPlaylistCache = new HashMap<>();
    public static final PreferenceStore preferenceStore = new PreferenceStore(true);
    public static final Map vibrantColorsCache = new HashMap<>();
    public static final Map vibrantLruMap = new HashMap<>();
    public static final Map lastBitmapFetchMap = new HashMap<>();
    public static final Object lock1 = new Object();
    public static final Object lock2 = new Object();
    public static final Object lock3 = new Object();
    public static AesCipher aesCipher;

    public static void deleteDownload(Context context, DownloadInfo info, boolean deleteFlag, boolean isDeleteChecked) {
        try {
            if (isNullOrEmpty(info.getDirectory()) || isNullOrEmpty(info.getFileName())) {
                return;
            }
            if (info.isStreaming()) {
                String sdcardPath = getStorageRoot(context, true);
                String sdcardPath2 = getStorageRoot(context, false);
                String internalPath = context.getCacheDir().getAbsolutePath();
                String prefix = (info.isUseUuid4Parts() ? info.getKey() : info.getFileName()) + ".";
                SmartFile tempDir = new SmartFile(info.getDirectory() + (info.isOldPartsType() ? "" : "/.tmp"));
                List<SmartFile> matched = tempDir.listFiles(entry -> matchesMainTemp(prefix, entry));
                if (matched != null) {
                    for (SmartFile f : matched) {
                        f.deleteEntry();
                    }
                    matched.clear();

                    if (!TextUtils.isEmpty(sdcardPath2)) {
                        SmartFile sdTempDir = new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp");
                        List<SmartFile> sdMatched = sdTempDir.listFiles(entry -> matchesExternalTemp(prefix, entry));
                        if (sdMatched != null) {
                            for (SmartFile f : sdMatched) {
                                f.deleteEntry();
                            }
                            sdMatched.clear();
                        }
                    }

                    if (!TextUtils.isEmpty(sdcardPath)) {
                        SmartFile sdTempDir2 = new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp");
                        List<SmartFile> sd2Matched = sdTempDir2.listFiles(entry -> matchesSdTemp(prefix, entry));
                        if (sd2Matched != null) {
                            for (SmartFile f : sd2Matched) {
                                f.deleteEntry();
                            }
                            sd2Matched.clear();
                        }
                    }

                    if (!TextUtils.isEmpty(internalPath)) {
                        SmartFile cacheTempDir = new SmartFile(internalPath + "/.tmp");
                        List<SmartFile> cacheMatched = cacheTempDir.listFiles(entry -> matchesCacheTemp(prefix, entry));
                        if (cacheMatched != null) {
                            for (SmartFile f : cacheMatched) {
                                f.deleteEntry();
                            }
                            cacheMatched.clear();
                        }
                    }

                } else {
                    List<ThreadInfo> threads = DownloadManager.getInstance().getDatabase().getThreadInfos(info.getKey());
                    for (ThreadInfo thread : threads) {
                        try {
                            getThreadFile(info, thread).delete();
                        } catch (Throwable e) {
                        }
                        // The second file only exists when one of these conditions does not hold
                        boolean isSingleThread = !info.isFfmpegConcatRequired() && !info.isEncrypted() && TextUtils.isEmpty(thread.getContentEncoding());
                        boolean isSingleAudio = !info.isFfmpegConcatRequiredVideo() || info.getSpecialType() == 1;
                        boolean isSingleVideo = !info.isFfmpegConcatRequiredAudio() || info.getSpecialType() == 2;
                        if (isSingleThread && isSingleAudio && isSingleVideo) {
                            continue;
                        }
                        try {
                            tempFileFor(info, thread).delete();
                        } catch (Throwable e) {
                        }
                    }
                    if (info.isSplitType() || info.isConversionNeeded()) {
                        if (info.isSplitType()) {
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt.mp4").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.aac").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.mp3").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.mp4").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.aac").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.mp3").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                        } else if (info.getCategory() == 3) {
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.aac").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.txt.mp3").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.aac").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_a.mp3").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.aac").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp3").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.aac").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp3").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_a.aac").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_a.mp3").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile.aac").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile.mp3").delete();
                            }
                        } else {
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.txt.mp4").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.ts").delete();
                            new SmartFile(info.getDirectory() + "/.tmp", info.getKey() + "_v.mp4").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile_v.mp4").delete();
                                new SmartFile(internalPath + "/.tmp", info.getKey() + "_ofile.mp4").delete();
                            }
                        }
                    }
                }
            }
            if (deleteFlag) {
                SmartFile file = new SmartFile(info.getDirectory(), info.getFileName());
                List<SmartFile> children = new ArrayList<>();
                collectChildren(file.listChildren(), children);
                file.delete();
                clearEntries(children);
            }
            if (info.isTorrent()) {
                deleteFileAt(info.getTorrent().getResumeFile());
                deleteFileAt(info.getTorrent().getTorrentPath());
                deleteSubtitlesIn(info.getDirectory(), info.getTorrentInfoHash());
            }
            if (isDeleteChecked && (deleteFlag || !new SmartFile(info.getDirectory(), info.getFileName()).exists())) {
                deleteRecord(info, AppUtils.deleteFlag);
            }
        } catch (Throwable e) {
        }
    }

    public static String firstToken(String value) {
        try {
            String decoded = URLDecoder.decode(value);
            int space = decoded.indexOf(' ');
            if (space != -1) {
                return decoded.substring(0, space);
            }
            return decoded;
        } catch (Throwable e) {
            return value;
        }
    }

    public static boolean startsWithPngSignature(byte[] first, byte[] second) {
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            buffer.write(first);
            buffer.write(second);
            byte[] header = buffer.toByteArray();
            // Base64 form of the eight-byte PNG file signature
            return "iVBORw0KGgo=".equals(Base64.encodeToString(header, 2));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(buffer);
        }
    }

    public static Bitmap decodeSampledResource(
            Resources resources, int resId,
            int reqWidth, int reqHeight) {

        final BitmapFactory.Options options =
                new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static void deleteParentDir(SmartFile target) {
        try {
            if (target.getParentPath() != null) {
                new SmartFile(target.getParentPath()).deleteTree();
            }
        } catch (Throwable e) {
        }
    }

    public static boolean isHashLike(String value) {
        try {
            if (value.length() == 40) {
                for (int i = 0; i < value.length(); i++) {
                    if (!Character.isLetterOrDigit(value.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static String decryptValue(String value) {
        // one Cipher for all threads: the service's and the screens' calls take turns
        synchronized (AesCipher.class) {
            if (aesCipher == null) {
                aesCipher = new AesCipher();
            }
            return aesCipher.decrypt(value);
        }
    }

    public static String urlDecode(String value) {
        try {
            value = URLDecoder.decode(value);
        } catch (Throwable e) {
        }
        return value;
    }

    public static void deleteIfExists(String path) {
        try {
            if (!isNullOrEmpty(path)) {
                new SmartFile(path).deleteTree();
            }
        } catch (Throwable e) {
        }
    }

    public static boolean isPaused(TorrentStatus status) {
        return status.flags().and_(TorrentFlags.PAUSED).nonZero();
    }

    public static boolean isSubtitleTag(String line) {
        String normalized = line.replace(" ", "").toUpperCase();
        return (normalized.contains("TYPE=SUBTITLES")
                || normalized.contains("TYPE:SUBTITLES")
                || normalized.contains("TYPE|SUBTITLES"))
                && normalized.contains("URI");
    }

    public static boolean isSamePath(String path1, String path2) {
        if (isNullOrEmpty(path1) && isNullOrEmpty(path2)) {
            return true;
        }
        if (isNullOrEmpty(path1) || isNullOrEmpty(path2)) {
            return false;
        }
        String p1 = normalizePath(path1.toLowerCase());
        String p2 = normalizePath(path2.toLowerCase());
        if (!isNullOrEmpty(p1) && !isNullOrEmpty(p2)) {
            return p1.equalsIgnoreCase(p2);
        }
        return false;
    }

    public static boolean isNonHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !startsWithAny(url.toLowerCase(), "http", "https");
    }

    public static boolean equalsNullable(String value1, String value2) {
        if (isNullOrEmpty(value1) && isNullOrEmpty(value2)) {
            return true;
        }
        if (!isNullOrEmpty(value1) && !isNullOrEmpty(value2)) {
            return value1.equals(value2);
        }
        return false;
    }

    public static boolean isUnderExternalRoot(Context context, String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String rootPath = trimEnd(getStorageRoot(context, false), "/");
            if (isNullOrEmpty(rootPath)) {
                return false;
            }
            return path.equals(rootPath) || path.startsWith(rootPath + "/");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean equalsIgnoreCaseNullable(String value1, String value2) {
        if (isNullOrEmpty(value1) && isNullOrEmpty(value2)) {
            return true;
        }
        if (!isNullOrEmpty(value1) && !isNullOrEmpty(value2)) {
            return value1.equalsIgnoreCase(value2);
        }
        return false;
    }

    public static int hashRange(CharSequence chars, int start, int end) {
        int result = 0;
        for (int i = start; i < end; i++) {
            result = result * 31 ^ chars.charAt(i);
        }
        return result;
    }

    public static boolean isSameOrChildPath(String candidate, String rootPath) {
        return candidate.equals(rootPath) || candidate.startsWith(rootPath + "/");
    }

    public static int hashIgnoreCase(String value) {
        if (value == null) {
            return 0;
        }
        String upper = value.toUpperCase();
        return hashRange(upper, 0, upper.length());
    }

    public static boolean matchesPathPrefix(String url, String... prefixes) {
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        path = normalizeSlashes(path.toLowerCase(), "/");
        for (String prefix : prefixes) {
            if (prefix != null
                    && (path.equals(prefix)
                    || path.startsWith(prefix + "?")
                    || path.startsWith(prefix + "/"))) {
                return true;
            }
        }
        return false;
    }

    public static int hashOf(CharSequence chars) {
        return hashRange(chars, 0, chars.length());
    }

    public static int roundToInt(float value) {
        return Math.round(normalizeFloat(value));
    }

    public static String stripInvalidChars(String value) {
        try {
            if (isNullOrEmpty(value)) {
                return value;
            }
            value = value.replaceAll("[^\\u0000-\\uFFFF]", "").trim();
        } catch (Throwable e) {
        }
        return value;
    }

    public static String encryptValue(String value) {
        // one Cipher for all threads: the service's and the screens' calls take turns
        synchronized (AesCipher.class) {
            if (aesCipher == null) {
                aesCipher = new AesCipher();
            }
            return aesCipher.encrypt(value);
        }
    }

    public static boolean endsWithIgnoreCase(String value, String suffix) {
        if (isNullOrEmpty(value) && isNullOrEmpty(suffix)) {
            return true;
        }
        if (isNullOrEmpty(value) || isNullOrEmpty(suffix)) {
            return false;
        }
        return value.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value);
        } catch (Throwable e) {
        }
        return value;
    }

    public static boolean isIllegalFileChar(char c) {
        String illegal = ":*<>|?\"\u201c\u201d\u2018\u2019\\/#";
        for (int i = 0; i < illegal.length(); i++) {
            if (c == illegal.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    // Static helpers for URL handling, HTTP fetching, download start-up, date formatting and small value checks.
    public static final Map LOOKUP_CACHE = new HashMap<>();
    public static final Map VALUE_CACHE = new HashMap<>();
    public static final Map ENTRY_CACHE = new HashMap<>();
    public static final Map RESULT_CACHE = new HashMap<>();
    public static final Map STATE_CACHE = new HashMap<>();
    public static final SharedState SHARED_STATE = new SharedState(true);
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
    public static final SimpleDateFormat DATE_TIME_FORMAT_24H = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    public static final SimpleDateFormat DATE_TIME_FORMAT_12H = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    public static final SimpleDateFormat DATE_TIME_SECONDS_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm ss");
    public static final AtomicLong SEQUENCE = new AtomicLong(0L);
    public static Boolean cachedOption = null;
    public static Long cachedAppLot = null;
    public static Boolean cachedEnabled = null;
    public static volatile Integer cachedNumber = null;

    public static boolean startDownload(String url, String path) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDirectory(url);
        downloadInfo.setFileName(path);
        return downloadInfo.fillSource(new DownloadInfo2(), 0L);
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
        String host = extractHost(url);
        // The host must be tiktok.com or end in ".tiktok.com", so "nottiktok.com" is rejected.
        return !TextUtils.isEmpty(host) && (host.equals("tiktok.com") || host.endsWith(".tiktok.com"));
    }

    public static String formatNumber(double value, boolean trimTrailingZeros) {
        String result = formatPlain(value);
        // Trimming runs only when there is a '.', so "100" keeps its zeros. "2.50" becomes "2.5"
        // and "2.0" becomes "2".
        if (trimTrailingZeros && result.contains(".")) {
            return trimEnd(trimEnd(result, "0"), ".");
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
                String message = fallbackMessage(responseObject.getBody(), "Http status code: " + responseObject.getStatusCode());
                throw new Exception(message);
            }
            byte[] buffer = new byte[8192];
            InputStream inputStream = responseObject.getStream();
            ByteArrayOutputStream builderStr = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                builderStr.write(buffer, 0, read);
            }
            List<String> results = new ArrayList<>();
            if (builderStr.size() > 0) {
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
                String message = context.getString(R.string.error_no_results);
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
                if (!extractHost(baseUrl).equals(extractHost(altUrl))) {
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
            String host = extractHost(url);
            if (host.equals("googleusercontent.com") || host.endsWith(".googleusercontent.com")) {
                int queryIdx = url.indexOf(63);
                String base = queryIdx == -1 ? url : url.substring(0, queryIdx);
                String trimmed = trimEnd(base, "/");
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

	public static Map themeMap;
	public static Map colorMap;
	public static int maxRedirects = 8;

	public static final Set torrentExtensions = new HashSet<String>(Arrays.asList("torrent"));
	public static final Map colorCache = new LinkedHashMap();
	public static final Object stateLock = new Object();
	public static final Object fileLock = new Object();

	public static final Set categoryFolders = new HashSet<String>(Arrays.asList(".hidden", "General", "Compressed", "Documents", "Music", "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"));
	public static final SharedState sharedState = new SharedState();
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	public static final AtomicLong lastToastTime = new AtomicLong(0);
	public static Long cachedInstallTime = null;
	public static Long cachedUpdateTime = null;
	public static String cachedVersionName = null;
	public static String cachedDeviceId = null;
	public static volatile Integer cachedVersionCode = null;
	public static Boolean cachedIsTablet = null;
	public static final Pattern voldPattern = Pattern.compile("^/dev/block/vold/public:[0-9][^0-9][0-9].*");
	public static final SparseArray sparseCache = new SparseArray();
	public static final AtomicInteger idCounter = new AtomicInteger(1);
	public static final Map mapCache = new HashMap();

	// Takes the matched group up to the first separator and returns its bytes as Base64.
	public static String groupToBase64(Matcher matcher, int group) {
		try {
			// Only the part before the first space, comma, CR or LF is encoded. For example, "
			// abc,def" becomes "abc". An empty result or any error gives "".
			String value = matcher.group(group).trim();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == ' ' || c == ',' || c == '\r' || c == '\n') {
					break;
				}
				builder.append(c);
			}
			if (builder.length() > 0) {
				return Base64.encodeToString(toBytes(builder.toString()), Base64.NO_WRAP);
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static CharSequence firstNonEmpty(CharSequence... sequences) {
		for (CharSequence sequence : sequences) {
			if (!TextUtils.isEmpty(sequence)) {
				return sequence;
			}
		}
		// Returns "" rather than null when every argument is null or empty.
		return "";
	}

	public static Object orElse(Object value, Object fallback) {
		return value == null ? fallback : value;
	}

	public static boolean isKnownExtension(String extension) {
		return VIDEO_EXTENSIONS.contains(extension) || AUDIO_EXTENSIONS.contains(extension) || IMAGE_EXTENSIONS.contains(extension)
				|| DOCUMENT_EXTENSIONS.contains(extension) || ARCHIVE_EXTENSIONS.contains(extension) || EXECUTABLE_EXTENSIONS.contains(extension)
				|| torrentExtensions.contains(extension) || subtitleExtensions.contains(extension) || imageExtensions.contains(extension);
	}

	public static String firstNonEmptyString(CharSequence... sequences) {
		for (CharSequence sequence : sequences) {
			if (!TextUtils.isEmpty(sequence)) {
				return sequence.toString();
			}
		}
		return "";
	}

	public static String normalizeMagnet(String link) {
		if (link == null) {
			return link;
		}
		String trimmed = link.trim();
		String lower = trimmed.toLowerCase();
		for (String prefix : magnetPrefixes) {
			if (lower.startsWith(prefix)) {
				return "magnet:?" + trimmed.substring(prefix.length());
			}
		}
		return trimmed;
	}

	public static Object firstNonNull(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
		if (o1 != null) {
			return o1;
		}
		if (o2 != null) {
			return o2;
		}
		if (o3 != null) {
			return o3;
		}
		if (o4 != null) {
			return o4;
		}
		if (o5 != null) {
			return o5;
		}
		// o6 is returned as is, even when it is null.
		return o6;
	}

	// Sizes are given in KB or otherwise in MB; a bound that is not positive is ignored.
	public static boolean isSizeInRange(double minSize, String minUnit, double maxSize, String maxUnit, long size) {
		// Any unit other than "KB" means MB. Both bounds are inclusive; for example, min 500 KB
		// means size >= 512000 bytes.
		long minFactor = equalsIgnoreCase(minUnit, "KB") ? 1024L : 1048576L;
		long maxFactor = equalsIgnoreCase(maxUnit, "KB") ? 1024L : 1048576L;
		if (minSize > 0.0 && maxSize > 0.0) {
			double value = size;
			return value >= minFactor * minSize && value <= maxFactor * maxSize;
		}
		if (minSize > 0.0) {
			return size >= minFactor * minSize;
		}
		return !(maxSize > 0.0) || size <= maxFactor * maxSize;
	}

	public static boolean isMxPlayerUrl(String url) {
		try {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			String host = extractHost(url);
			// Matching ".mxplayer.in" with its leading dot accepts subdomains but not hosts such
			// as "notmxplayer.in".
			return host.equals("mxplayer.in") || host.endsWith(".mxplayer.in");
		} catch (Throwable ignored) {
		}
		return false;
	}

	// Strips a trailing category folder from the path.
	public static String getBaseDownloadFolder(Context context, String path) {
		try {
			// When categories and custom folders are both on, the path is kept as is. Otherwise at
			// most one trailing category folder is removed.
			if (getSettings(context).isCategoriesEnabled() && getSettings(context).isCustomFolderEnabled()) {
				return path;
			}
			if (path.endsWith("/Compressed")) {
				// Each cut length counts the leading slash. For example, "/x/Compressed" minus 11
				// characters gives "/x".
				return path.substring(0, path.length() - 11);
			}
			if (path.endsWith("/Subtitles")) {
				return path.substring(0, path.length() - 10);
			}
			if (path.endsWith("/Documents")) {
				return path.substring(0, path.length() - 10);
			}
			if (path.endsWith("/Music")) {
				return path.substring(0, path.length() - 6);
			}
			if (path.endsWith("/Videos")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/Photos")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/Programs")) {
				return path.substring(0, path.length() - 9);
			}
			if (path.endsWith("/Others")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/General")) {
				return path.substring(0, path.length() - 8);
			}
			if (path.endsWith("/Torrents")) {
				return path.substring(0, path.length() - 9);
			}
			if (path.endsWith("/.hidden")) {
				return path.substring(0, path.length() - 8);
			}
		} catch (Exception ignored) {
		}
		return path;
	}

	public static void showToast(Context context, CharSequence text, int gravity, int xOffset, int duration) {
		try {
			// Below Android R the custom toast is used; from R on, the platform Toast is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				CustomToast.make(context, text, null, gravity, xOffset, duration, false, true).show();
			} else {
				Toast.makeText(context, text, duration).show();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// The time is recorded even if showing the toast threw.
			lastToastTime.set(System.currentTimeMillis());
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int applyAlpha(int color, float factor, float blendRatio) {
		double alpha = (double) Color.alpha(color) * factor;
		// Alpha is kept only when the scaled alpha is non-zero, factor is non-negative and the
		// color is not opaque black. Every other case falls back to blending with white.
		if (alpha != 0.0 && !(factor < 0.0F) && color != Color.BLACK) {
			return Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		return blendColors(Color.WHITE, color, blendRatio);
	}

	public static Drawable loadAppIcon(Context context, PackageManager manager, ApplicationInfo info, int sizeDp) {
		try {
			// An icon id of 0 falls back to the package manager's icon, as does a failed decode.
			// Any error gives null.
			if (info.icon == 0) {
				return manager.getApplicationIcon(info.packageName);
			}
			int size = dpToPx(context, sizeDp);
			Bitmap bitmap = decodeSampledResource(manager.getResourcesForApplication(info), info.icon, size, size);
			if (bitmap == null) {
				return manager.getApplicationIcon(info.packageName);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Throwable t) {
			return null;
		}
	}

	public static String getAccentColorHex(Context context) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			// The mask drops alpha and %06X pads to six digits. For example, 0xFF8CA638 gives
			// "#8CA638".
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#8CA638";
	}

	public static void loadColorCache(Gson gson, String json) {
		try {
			Map cache = colorCache;
			// The cache is cleared first, so a null or unparsable json leaves it empty.
			cache.clear();
			if (json == null) {
				return;
			}
			Map parsed = (Map) gson.fromJson(json, new TypeToken<Map<String, Integer>>() {}.getType());
			if (parsed != null) {
				cache.putAll(parsed);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static String getAccentTextColorHex(Context context) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#006400";
	}

	public static int getPrimaryColor(Context context) {
		return resolvePrimaryColor(context, new AtomicBoolean());
	}

	// Sets isCustom when the user has picked a color.
	public static int resolvePrimaryColor(Context context, AtomicBoolean isCustom) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			// isCustom is only ever set to true, never reset, so callers pass a fresh false flag.
			isCustom.set(true);
			return color;
		}
		return Color.parseColor("#F46C36");
	}

	public static int getAccentColor(Context context) {
		return resolveAccentColor(context, new AtomicBoolean());
	}

	public static int resolveAccentColor(Context context, AtomicBoolean isCustom) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			isCustom.set(true);
			return color;
		}
		return Color.parseColor("#8CA638");
	}

	// Downloads the whole body, retrying without the referer and then without the cookies on failure.
	public static byte[] downloadBytes(AtomicBoolean jsonResponse, String url, String token, String username, String password,
			String cookies, String userAgent, String referer, boolean followRedirects, AtomicInteger statusCode,
			AtomicReference finalUrl, Map headers) throws RequestException, IOException {
		try {
			HttpResponse response = null;
			try {
				int timeout = getSettings(getAppContext()).getTimeoutMs();
				StringBuilder builder = new StringBuilder();
				AtomicBoolean retryHandled = new AtomicBoolean(false);
				response = executeRequest(null, builder, url, followRedirects, cookies, token, username, password,
						userAgent, null, referer, timeout, null, maxRedirects, false, retryHandled, statusCode, finalUrl, headers);
				if (response.code() == 200 || response.code() == 206) {
					return response.body().bytes();
				}
				boolean isJson = jsonResponse != null && jsonResponse.get();
				if (jsonResponse != null && emptyIfNull(response.header("Content-Type")).contains("application/json")) {
					isJson = true;
				}
				if (!TextUtils.isEmpty(referer) && !retryHandled.get()) {
					// The previous response is closed before each retry so that only one body is
					// open at a time.
					closeQuietly(response);
					response = executeRequest(null, builder, url, followRedirects, cookies, token, username, password,
							userAgent, null, null, timeout, null, maxRedirects, false, new AtomicBoolean(false), statusCode, finalUrl,
							headers);
					if (response.code() == 200 || response.code() == 206) {
						return response.body().bytes();
					}
					if (jsonResponse != null && !isJson
							&& emptyIfNull(response.header("Content-Type")).contains("application/json")) {
						isJson = true;
					}
				}
				if (!TextUtils.isEmpty(cookies)) {
					closeQuietly(response);
					response = executeRequest(null, builder, url, followRedirects, null, token, username, password,
							userAgent, null, referer, timeout, null, maxRedirects, false, new AtomicBoolean(false), statusCode,
							finalUrl, headers);
					if (response.code() == 200 || response.code() == 206) {
						return response.body().bytes();
					}
				}
				// jsonResponse is written only after every attempt has failed. A true value passed
				// in stays true.
				if (jsonResponse != null) {
					jsonResponse.set(isJson);
				}
				// A non-success status gives null rather than an exception. Thrown errors go
				// through rethrow.
				return null;
			} finally {
				closeQuietly(response);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static Calendar createDate(int year, int month, int day) {
		// A year of 0 means no date. month uses Calendar's zero-based months.
		if (year == 0) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar;
	}

	// Reads the body from the start, stopping once maxBytes have been read when maxBytes is positive.
	public static byte[] downloadPartial(String url, String cookies, String userAgent, String referer, boolean followRedirects,
			AtomicInteger statusCode, AtomicReference finalUrl, long maxBytes, Map headers) throws RequestException, IOException {
		try {
			String token = "";
			HttpResponse response = null;
			AuthInfo auth = null;
			ByteArrayOutputStream stream = null;
			try {
				// A URL whose auth info cannot be parsed is still requested, with an empty token
				// and no credentials.
				try {
					auth = parseAuthInfo(url);
					if (auth != null) {
						try {
							token = auth.getToken();
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ignored) {
				}
				int timeout = getSettings(getAppContext()).getTimeoutMs();
				// The request always asks for "bytes=0-", so a server that supports ranges may
				// answer 206, which is accepted like 200.
				response = executeRequest(null, new StringBuilder(), url, followRedirects, cookies, token,
						auth != null ? auth.getUsername() : null, auth != null ? auth.getPassword() : null, userAgent, null,
						referer, timeout, "bytes=0-", maxRedirects, false, new AtomicBoolean(false), statusCode, finalUrl,
						headers);
				if (response.code() != 200 && response.code() != 206) {
					return null;
				}
				stream = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				InputStream input = response.body().byteStream();
				long total = 0L;
				int read;
				while ((read = input.read(buffer, 0, 2048)) != -1) {
					stream.write(buffer, 0, read);
					total += (long) read;
					// The cap is checked only after a whole chunk is written, so the result can
					// exceed maxBytes by up to 2047 bytes. For example, maxBytes 3000 with full
					// reads stops at 4096.
					if (maxBytes > 0L && total >= maxBytes) {
						break;
					}
				}
				return stream.toByteArray();
			} finally {
				closeQuietly(response);
				closeQuietly(stream);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// targetPackage is either a package name or "package`~>activity".
	public static void openFile(FileEntry entry, Context context, Uri uri, String mimeType, ErrorListener errorCallback,
			String targetPackage) {
		Intent intent;
		if (entry.hasContentUri()) {
			intent = createViewIntent(context, (Uri) orElse(entry.getContentUri(), uri));
		} else {
			intent = null;
		}
		if (intent == null) {
			intent = new Intent("android.intent.action.VIEW");
			if (isNullOrEmpty(mimeType)) {
				intent.setDataAndType(uri, "*/*");
			} else if (mimeType.equals("application/vnd.android.package-archive") && isPackageInstaller(targetPackage)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!canInstallPackages(context)) {
					Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
					settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
					context.startActivity(settingsIntent);
					return;
				}
				intent.setAction("android.intent.action.INSTALL_PACKAGE");
				intent.setDataAndType(uri, mimeType);
				targetPackage = null;
			} else {
				intent.setDataAndType(uri, mimeType);
			}
		}
		if (!TextUtils.isEmpty(targetPackage)) {
			if (targetPackage.contains("`~>")) {
				// Only the text before and after the first separator is used; a value like
				// "pkg`~>" with nothing after it fails on parts[1].
				String[] parts = targetPackage.split(Pattern.quote("`~>"));
				intent.setComponent(new ComponentName(parts[0], parts[1]));
			} else {
				intent.setPackage(targetPackage);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			if (!TextUtils.isEmpty(targetPackage)) {
				errorCallback.onError(errorCallback, null);
			} else {
				intent.setDataAndType(uri, "*/*");
				context.startActivity(intent);
			}
		}
	}

	public static String getPrimaryColorHex(Context context) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#F46C36";
	}

	public static String getHighlightColorHex(Context context) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#FF0000";
	}

	public static Calendar toCalendar(long millis) {
		// Zero or negative millis means no time and gives null.
		if (millis > 0L) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
			return calendar;
		}
		return null;
	}

	// Adds the file's normalized name to the set when it matches; always returns false.
	public static boolean collectMatchingFile(String extension, String baseName, String prefix, Set result, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String fileExtension;
		String stem;
		if (dot != -1) {
			fileExtension = name.substring(dot);
			stem = name.substring(0, dot);
		} else {
			fileExtension = "";
			stem = name;
		}
		// fileExtension keeps its dot, so extension must include it, e.g. ".srt". With baseName
		// "movie" and prefix "movie.", "movie.en.srt" matches because its stem "movie.en" starts
		// with the prefix.
		if (extension.equalsIgnoreCase(fileExtension) && (stem.equals(baseName) || stem.startsWith(prefix))) {
			result.add(normalizeFileName(name));
		}
		return false;
	}

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMM dd, yyyy");
	public static final SimpleDateFormat dateTime24Format = new SimpleDateFormat(
			"MMM dd, yyyy HH:mm");
	public static final SimpleDateFormat dateTime12Format = new SimpleDateFormat(
			"MMM dd, yyyy hh:mm a");
	/**
	 * Both groups are greedy. "#!a!b!c" gives group 1 "a!b" and group 2 "c".
	 */
	public static final Pattern hashBangPattern = Pattern.compile(
			"^#!(.*)!(.*)$", Pattern.CASE_INSENSITIVE);
	public static final Set torrentTypes = new HashSet(Arrays.asList("torrent"));
    public static final Map desktopUaMap = new HashMap();
	public static final Map capResMap = new HashMap();
    public static Map serverSettings;
    public static Map localeMap;

	public static Map applyServerSettings(Context context, int defaultVersion,
                                          String serverSettingsJson) {
		// Expects a JSON object whose values are all strings. Every later read goes through this
		// map, and keys the server omits come back as null.
		Map map = gson.fromJson(serverSettingsJson,
				new TypeToken<Map<String, String>>() {
				}.getType());
		// If parseVersion yields zero or less, the caller's defaultVersion is stored as
		// server_version instead.
		int version = parseVersion((String) map.get("version"));
		version = version > 0 ? version : defaultVersion;

		// Only "1" or "true" set these flags. Any other value leaves them as they were, so this
		// code never clears a rating.
		if (matchesAny((CharSequence) map.get("rated"), "1", "true"))
			getSettings(context).setRated(context, true, true);
		if (matchesAny((CharSequence) map.get("ref_saved"), "1", "true"))
			getSettings(context).setRefSaved(true, true);

		// Unconditional writes pass null for absent keys. The containsKey-guarded writes below
		// keep the stored value, and the guarded writes with an else branch delete it.
		prefs(context).setString("idate", (String) map.get("idate"));
		prefs(context).setString("desktop_user_agent",
				(String) map.get("ua"));
        prefs(context).setString("mobile_user_agent",
                normalizeUserAgent((String) map.get("ua_android")) );
		prefs(context).setString("app_update_url",
				(String) map.get("update_url"));
		prefs(context).setString("app_update_md5",
				(String) map.get("update_md5"));
		prefs(context).setString("admob_pub_id", (String) map.get("admob_id"));
		prefs(context).setString("kissanime_captcha_pe",
				(String) map.get("kissanime_captcha_pe"));
		prefs(context).setString("kissanime_challenge_form_key",
				(String) map.get("kissanime_challenge_form_key"));
		prefs(context).setString("kissanime_challenge_form_key_value",
				(String) map.get("kissanime_challenge_form_key_value"));
		prefs(context).setString("force_desktop_ua",
				(String) map.get("force_desktop_ua"));
		prefs(context).setInt("server_version", version);
		prefs(context).setInt("server_check_day",
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		prefs(context).setString("idmp_sale", (String) map.get("idmp_sale"));
		if(map.containsKey("idmp_show_icon_diag"))
			prefs(context).setString("idmp_show_icon_diag", (String) map.get("idmp_show_icon_diag"));
		if(map.containsKey("dcmfnongr"))
			prefs(context).setString("dcmfnongr", (String) map.get("dcmfnongr"));
		if(map.containsKey("safd_key"))
			prefs(context).setString("safd_key", (String) map.get("safd_key"));
		if(map.containsKey("idm_tg_ws_ts_link"))
			prefs(context).setString("idm_tg_ws_ts_link", (String) map.get("idm_tg_ws_ts_link"));
		if(map.containsKey("idm_tg_ab_ts_link"))
			prefs(context).setString("idm_tg_ab_ts_link", (String) map.get("idm_tg_ab_ts_link"));

		prefs(context).setString("srv_adm", (String) map.get("srv_adm"));
		prefs(context).setString("ad_schemas", (String) map.get("ad_schemas"));
		prefs(context).setString("d_desktop_ua",
				(String) map.get("d_desktop_ua"));
		prefs(context).setString("d_domain_ua", (String) map.get("d_domain_ua"));
		prefs(context).setString("d_no_ua_download",
				(String) map.get("d_no_ua_download"));
		prefs(context).setString("d_without_req_header",
				(String) map.get("d_without_req_header"));
		prefs(context).setString("d_with_req_header",
				(String) map.get("d_with_req_header"));
		prefs(context).setString("d_replacement", (String) map.get("d_replacement"));
		prefs(context).setString("d_advd_blacklist_int", (String) map.get("d_advd_blacklist_int"));
		prefs(context).setString("d_advd_blacklist_notld_int", (String) map.get("d_advd_blacklist_notld_int"));
		prefs(context).setString("d_advd_blacklist_domain_pattern_int", (String) map.get("d_advd_blacklist_domain_pattern_int"));
		prefs(context).setString("d_b64dm8_whitelist", (String) map.get("d_b64dm8_whitelist"));

		prefs(context).setString("d_dbd_list", (String) map.get("d_dbd_list"));
		prefs(context).setString("d_skip_media_cap_new", (String) map.get("d_skip_media_cap_new"));
		prefs(context).setString("d_skip_res_cap", (String) map.get("d_skip_res_cap"));
		prefs(context).setString("d_skip_landscape_payback", (String) map.get("d_skip_landscape_payback"));
		prefs(context).setString("d_skip_logcat_line", (String) map.get("d_skip_logcat_line"));
		prefs(context).setString("sv_site_settings", (String) map.get("sv_site_settings"));
		prefs(context).setString("a_concat_cond", (String) map.get("a_concat_cond"));
		prefs(context).setString("v_concat_cond", (String) map.get("v_concat_cond"));

		prefs(context).setString("cap_res", (String) map.get("cap_res"));

		prefs(context).setInt("browser_es_t_count", toIntOrDefault(map.get("browser_es_t_count"),-1));
		prefs(context).setString("crcd",
				(String) map.get("crcd"));
		prefs(context).setString("yjaid",
				(String) map.get("yjaid"));
		prefs(context).setString("sqoptu",
				(String) map.get("sqoptu"));
		prefs(context).setString("sgoptu",
				(String) map.get("sgoptu"));
		prefs(context).setString("faurls",
				(String) map.get("faurls"));
		prefs(context).setString("saurls",
				(String) map.get("saurls"));
		if(map.containsKey("aps_ad_depth"))
			prefs(context).setString("aps_ad_depth",
				(String) map.get("aps_ad_depth"));
		if(map.containsKey("aps_fs_ad_depth"))
			prefs(context).setString("aps_fs_ad_depth",
					(String) map.get("aps_fs_ad_depth"));
		if(map.containsKey("aps_fs_ad_depth_new"))
			prefs(context).setString("aps_fs_ad_depth_new",
					(String) map.get("aps_fs_ad_depth_new"));
		if(map.containsKey("aps_fetch_int_ms"))
			prefs(context).setString("aps_fetch_int_ms",
					(String) map.get("aps_fetch_int_ms"));
		if(map.containsKey("aps_fetch_int_ms_new"))
			prefs(context).setString("aps_fetch_int_ms_new",
					(String) map.get("aps_fetch_int_ms_new"));
		if(map.containsKey("aps_refresh_int_ms"))
			prefs(context).setString("aps_refresh_int_ms",
					(String) map.get("aps_refresh_int_ms"));
		if(map.containsKey("bnrims"))
			prefs(context).setString("bnrims",
					(String) map.get("bnrims"));
		if(map.containsKey("unamgr"))
			prefs(context).setString("unamgr",
					(String) map.get("unamgr"));
		if(map.containsKey("smbnem"))
			prefs(context).setString("smbnem",
					(String) map.get("smbnem"));
		if(map.containsKey("smfsem"))
			prefs(context).setString("smfsem",
					(String) map.get("smfsem"));
		if(map.containsKey("dduagt"))
			prefs(context).setString("dduagt",
					(String) map.get("dduagt"));
		if(map.containsKey("dduagt3p"))
			prefs(context).setString("dduagt3p",
					(String) map.get("dduagt3p"));
		if(map.containsKey("esmamob"))
			prefs(context).setString("esmamob",
					(String) map.get("esmamob"));
		if(map.containsKey("trurl"))
			prefs(context).setString("trurl",
					(String) map.get("trurl"));

		if(map.containsKey("fsadnd"))
			prefs(context).setString("fsadnd",
					(String) map.get("fsadnd"));
		if(map.containsKey("gdapik"))
			prefs(context).setString("gdapik",
					(String) map.get("gdapik"));
		if(map.containsKey("gdoauthrequ"))
			prefs(context).setString("gdoauthrequ",
					(String) map.get("gdoauthrequ"));
		if(map.containsKey("gdoauthci"))
			prefs(context).setString("gdoauthci",
					(String) map.get("gdoauthci"));
		if(map.containsKey("gdoauthredu"))
			prefs(context).setString("gdoauthredu",
					(String) map.get("gdoauthredu"));
		if(map.containsKey("goauthua"))
			prefs(context).setString("goauthua",
					(String) map.get("goauthua"));
		if(map.containsKey("goauthuas"))
			prefs(context).setString("goauthuas",
					(String) map.get("goauthuas"));

		if(map.containsKey("ftchore"))
			prefs(context).setString("ftchore",
					(String) map.get("ftchore"));

		// Removed when absent, so a link the server stops sending does not linger from an earlier
		// response.
		if(map.containsKey("idm_tg_link"))
			prefs(context).setString("idm_tg_link",
					(String) map.get("idm_tg_link"));
		else
			prefs(context).remove("idm_tg_link");

		if(map.containsKey("srv_enable_copy"))
			prefs(context).setString("srv_enable_copy",
					(String) map.get("srv_enable_copy"));
		else
			prefs(context).remove("srv_enable_copy");

		prefs(context).setString("capture_logcat_on_crash",
				(String) map.get("capture_logcat_on_crash"));
		prefs(context).setString("ban_dis",
				(String) map.get("ban_dis"));
		if(map.containsKey("cifurls"))
			prefs(context).setString("cifurls",
					(String) map.get("cifurls"));
		else
			prefs(context).remove("cifurls");

		if(map.containsKey("ihpn"))
			prefs(context).setString("ihpn",
					(String) map.get("ihpn"));
		else
			prefs(context).remove("ihpn");

		if(map.containsKey("ufdfpd"))
			prefs(context).setString("ufdfpd",
					(String) map.get("ufdfpd"));
		else
			prefs(context).remove("ufdfpd");

		if(map.containsKey("mtdfafd"))
			prefs(context).setString("mtdfafd",
					(String) map.get("mtdfafd"));

		prefs(context).setString("sspkgn",
				(String) map.get("sspkgn"));
		prefs(context).setString("srv_1dmfv",
				(String) map.get("srv_1dmfv"));
		prefs(context).setString("ptjeid",
				(String) map.get("ptjeid"));
		prefs(context).setString("tdumpat",
				(String) map.get("tdumpat"));
		prefs(context).setString("vpnprname",
				(String) map.get("vpnprname"));
		prefs(context).setString("abfauis",
				(String) map.get("abfauis"));
		prefs(context).setString("abfuiui",
				(String) map.get("abfuiui"));

		if(map.containsKey("ddosctr"))
			prefs(context).setString("ddosctr",
				(String) map.get("ddosctr"));
		if(map.containsKey("ddoscpr"))
			prefs(context).setString("ddoscpr",
					(String) map.get("ddoscpr"));

		if(map.containsKey("bncce"))
			prefs(context).setString("bncce",
				(String) map.get("bncce"));
		// Goes straight to the default SharedPreferences with a synchronous commit, not through
		// prefs(context).
		if(map.containsKey("fsainfo_key"))
			PreferenceManager.getDefaultSharedPreferences(context).edit()
	    		.putString("fsainfo_key",
				(String) map.get("fsainfo_key")).commit();
		if(map.containsKey("dbfsns"))
			prefs(context).setString("dbfsns",
					(String) map.get("dbfsns"));
		// acatracker_srv always tracks the server. acatracker is seeded from it only when no local
		// value exists yet, so a stored acatracker is not overwritten.
		if(map.containsKey("acatracker_srv")) {
			prefs(context).setString("acatracker_srv", (String) map.get("acatracker_srv"));
			if(!prefs(context).contains("acatracker"))
				prefs(context).setString("acatracker", (String) map.get("acatracker_srv"));
		}
		// The loaders run after the raw strings are persisted and rebuild the in-memory maps from
		// the same strings.
		loadAdSchemas(gson, (String) map.get("ad_schemas"));
		loadDesktopUaMap(gson, (String) map.get("d_desktop_ua"));
		// The returned map carries loadDomainUa's result in place of the raw string, but only when
		// the server sent d_domain_ua.
		String d_domain_ua = loadDomainUa(gson, (String) map.get("d_domain_ua"));
		if(map.containsKey("d_domain_ua"))
			map.put("d_domain_ua", d_domain_ua);
		loadNoUaDownload(gson, (String) map.get("d_no_ua_download"));
		loadWithoutReqHeader(gson, (String) map.get("d_without_req_header"));
		loadWithReqHeader(gson, (String) map.get("d_with_req_header"));
		loadReplacements(gson, (String) map.get("d_replacement"));
		loadAdvdBlacklist(gson, (String) map.get("d_advd_blacklist_int"));
		loadAdvdBlacklistNoTld(gson, (String) map.get("d_advd_blacklist_notld_int"));
		loadAdvdBlacklistDomainPattern(gson, (String) map.get("d_advd_blacklist_domain_pattern_int"));
		loadB64Whitelist(gson, (String) map.get("d_b64dm8_whitelist"));

		loadDbdList(gson, (String) map.get("d_dbd_list"));
		loadSkipMediaCap(gson, (String) map.get("d_skip_media_cap_new"));
		loadSkipResCap(gson, (String) map.get("d_skip_res_cap"));
		loadSkipLandscapePayback(gson, (String) map.get("d_skip_landscape_payback"));
		loadSkipLogcatLine(gson, (String) map.get("d_skip_logcat_line"));
		loadSiteSettings(gson, (String) map.get("sv_site_settings"));
		loadAudioConcatCond(gson, (String) map.get("a_concat_cond"));
		loadVideoConcatCond(gson, (String) map.get("v_concat_cond"));

		loadCapRes(gson, (String) map.get("cap_res"));

		String dbisidsJson = (String) map.get("dbisids");
		// Throwable is caught so malformed rule JSON cannot abort applying the rest of the
		// settings. Null or empty input skips the save.
		try{
			if(!TextUtils.isEmpty(dbisidsJson)) {
				List list = gson.fromJson(dbisidsJson, new TypeToken<List<ScriptRule>>() {
				}.getType());
				DownloadManager2.getInstance(context).dao.replaceScriptInjections((Collection) list);
			}
		}catch (Throwable soe){
			soe.printStackTrace();
		}
		loadCpjce((String) map.get("cpjce"),true);
		// Called last so listeners see every preference and in-memory map already updated.
		onSettingsLoaded(context, true);
		return map;
	}

	/**
	 * Each resource argument is wrapped in <b> before formatting. For "Save %1$s" with argument
	 * "File", this yields "Save <b>File</b>", rendered bold. With no arguments the string is
	 * rendered unformatted.
	 */
	public static CharSequence fromHtmlResIds(Context context, int strResId, int... resIds) {
		if (resIds == null || resIds.length == 0)
			return Html.fromHtml(context.getString(strResId));

		int argCount = resIds.length;
		Object[] content = new Object[argCount];
		for (int ix = 0; ix < argCount; ix ++) {
			content[ix] = "<b>" + context.getString(resIds[ix]) + "</b>";
		}

		return Html.fromHtml(context.getString(strResId, content));
	}

	/**
	 * Same as fromHtmlResIds, but the arguments are given directly instead of as resource ids.
	 */
	public static CharSequence fromHtmlArgs(Context context, int strResId, CharSequence... args) {
		if (args == null || args.length == 0)
			return Html.fromHtml(context.getString(strResId));

		int argCount = args.length;
		Object[] content = new Object[argCount];
		for (int ix = 0; ix < argCount; ix ++) {
			content[ix] = "<b>" + args[ix] + "</b>";
		}

		return Html.fromHtml(context.getString(strResId, content));
	}

	public static void loadDesktopUaMap(Gson gson,String json) {
		try {
			Map dmap = desktopUaMap;
			// Cleared before parsing, so null JSON or a parse failure leaves the map empty.
			dmap.clear();
			if (json == null) return;
			Map map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
			}.getType());
			if (map != null) {
				// An empty JSON object still leaves one "EMPTY" entry, so it differs from null
				// JSON, which leaves the map empty.
				if (map.size() == 0)
					dmap.put("EMPTY", "");
				else
					dmap.putAll(map);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Repopulates the same map instance in place, so references callers already hold see the
	 * reloaded contents.
	 */
	public static Map getServerSettings(boolean forceReload) {
		try {
			if (forceReload || serverSettings == null) {
				synchronized (lock) {
					// A thread that also passed the outer null check re-enters and reloads,
					// replacing the contents with the same database rows.
					if (serverSettings == null) {
						serverSettings = new HashMap();
					} else {
						serverSettings.clear();
					}

					serverSettings.putAll(getSettings(getAppContext()).getSharedPreferences().getAll());
				}
			}
		}catch (Exception se){
			// settings stay as they were when the database can't be read
		}
		return serverSettings;
	}

	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public static Map getServerSettings() {
		return getServerSettings(false);
	}

	public static long dayStartMillis(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// The Calendar is local, so mutating it in place is harmless here.
		return dayStart(cal, false);
	}

	/**
	 * The 12- or 24-hour choice follows the setting seen through the localized context.
	 */
	public static SimpleDateFormat getDateTimeFormat(Context context) {
		return android.text.format.DateFormat.is24HourFormat((Context) getLocalizedContext(context, getCachedValue()))
				? dateTime24Format : dateTime12Format;
	}

	/**
	 * With copyCal false the caller's Calendar is moved to 23:59:59.999 of its own day, in its own
	 * time zone.
	 */
	public static long endOfDay(Calendar cal, boolean copyCal) {
		if (copyCal)
			cal = (Calendar) cal.clone();

		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);

		return cal.getTimeInMillis();
	}

	public static String getCookies(String url) {
		try {
			String cookies = null;
			if (!isBlank(url)) {
				// URLs made only of spaces, newlines and tabs, or not recognised as URLs, are
				// normalized first. The lookup runs only if the normalized form passes isUrl.
				if (containsOnly(url, new HashSet(Arrays.asList(' ', '\n', '\t'))) || !isWebUrl(url)) {
					String url_ = normalizeUrl(url);
					if (!isBlank(url_) && isWebUrl(url_))
						cookies = CookieManager.getInstance().getCookie(url_);
				} else
					cookies = CookieManager.getInstance().getCookie(url);
			}
			return cookies;
		}catch (Throwable se){return null;}
	}

	public static void loadCapRes(Gson gson,String json) {
		try {
			Map dmap = capResMap;
			dmap.clear();
			if (json == null) return;
			Map map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
			}.getType());
			// Unlike loadDesktopUaMap, an empty object leaves this map empty with no marker entry.
			if (map != null && map.size() > 0) {
				dmap.putAll(map);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * mimeTypes maps a MIME type to its extension, so the search runs over values and returns the
	 * key. An empty extension returns "".
	 */
	public static String getMimeType(String fileExt) {
		if (TextUtils.isEmpty(fileExt))
			return "";

		Map mtm = MIME_EXTENSIONS;
		// Loaded lazily on first use, when nothing has filled the map yet.
		if (mtm.size() == 0) {
			loadMimeTypes(null);
		}

		String audioType = null;

		// "mp3" becomes ".mp3". Anything already containing a dot, such as "tar.gz", is used
		// unchanged.
		if (!fileExt.contains("."))
			fileExt = "." + fileExt;

		// non-audio types win; the first audio match is the fallback
		if (mtm.containsValue(fileExt))
			for (Map.Entry e: (Set<Map.Entry>)mtm.entrySet()) {
				if (((String) e.getValue()).equals(fileExt)) {
					if (((String) e.getKey()).startsWith("audio/")) {
						if (TextUtils.isEmpty(audioType))
							audioType = (String) e.getKey();
					} else {
						return (String) e.getKey();
					}
				}
			}

			// "" means no type matched.
			return audioType == null ? "" : audioType;
	}

    // MIME type lookup, host and file name helpers, and loaders for the settings read from preferences.
    // The other members of this class are declared elsewhere.
    public static Map<String, String> mimeTypes = null;
    public static Map<String, List<ScriptRule>> scriptRules = null;
    public static final Map<String, String> mimeToExtension = new HashMap<>();
    public static AtomicBoolean configLoaded = null;
    public static final Map<String, Map<String, String>> replacements = new HashMap<>();
    public static final Set<String> b64Whitelist = new HashSet<>();
    public static final Set<String> dbdList = new HashSet<>();
    public static final Object mimeLock = new Object();
    public static final Object scriptRulesLock = new Object();
    public static final UtilsState utilsState = new UtilsState();

    /**
     * Gives the lowercased, comma-joined ABI list, e.g. "arm64-v8a,armeabi-v7a".
     */
    public static String getAbiList() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS).toLowerCase();
    }

    public static Credential findCredential(String url) {
        try {
            String host = extractHost(url);
            if (!isNullOrEmpty(host)) {
                // Entries are tried in map iteration order, and the first exact or subdomain match
                // is returned. Any exception yields null.
                for (Map.Entry<String, Credential> entry : ((Map<String, Credential>) getCredentials()).entrySet()) {
                    if (host.equals(entry.getKey())) {
                        return entry.getValue();
                    }

                    if (entry.getValue().isUseForSubdomain()) {
                        // The leading dot keeps a match on a label boundary. "a.example.com"
                        // matches "example.com", but "badexample.com" does not.
                        if (host.endsWith("." + entry.getKey())) {
                            return entry.getValue();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    public static void loadB64Whitelist(Gson gson, String data) {
        try {
            // Cleared first, so null, unparsable or "null" JSON leaves the set empty rather than
            // stale.
            b64Whitelist.clear();
            if (data == null) {
                return;
            }
            Set<String> items = gson.fromJson(data, new TypeToken<Set<String>>() {
            }.getType());
            if (items != null) {
                b64Whitelist.addAll(items);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static String getCpuArch() {
        // The order matters: "x86_64" contains "x86", and "mips64" contains "mips". Every ABI is
        // in the joined string, so an x86 entry wins over arm entries. Any unrecognised ABI falls
        // through to "arm".
        String abi = joinArray(Build.SUPPORTED_ABIS).toLowerCase();
        if (abi.contains("x86_64")) {
            return "x64";
        } else if (abi.contains("x86")) {
            return "x86";
        } else if (abi.contains("mips64")) {
            return "mips64";
        } else if (abi.contains("mips")) {
            return "mips";
        } else if (abi.contains("arm64")) {
            return "arm64";
        } else {
            return "arm";
        }
    }

    public static String resolveMimeType(URL url, HttpResponse response, long contentLength) {
        return resolveMimeType(url.toString(), response, contentLength);
    }

    /**
     * Precedence is an HLS Content-Type, then a DASH Content-Type, then the URL extension, then
     * the file name. Any exception keeps whatever type was reached by then.
     */
    public static String resolveMimeType(String url, HttpResponse response, long contentLength) {
        String mimeType = "";
        try {
            mimeType = normalizeMime(response.getHeader("Content-Type"));
            if (!isHlsType(mimeType)) {
                if (isDashType(mimeType)) {
                    mimeType = "application/dash+xml";
                } else {
                    String path = url.toLowerCase();
                    // The query is cut off so that "a.m3u8?x=1" still ends with ".m3u8".
                    int queryIndex = path.indexOf('?');
                    if (queryIndex != -1) {
                        path = path.substring(0, queryIndex);
                    }

                    // Only small responses that are not HTML are guessed from the URL extension
                    if (contentLength <= 2097152L && !mimeType.contains("text/html")) {
                        if (path.endsWith(".m3u8")) {
                            mimeType = "application/x-mpegurl";
                        } else if (path.endsWith(".mpd")) {
                            mimeType = "application/dash+xml";
                        }
                    }
                }
            } else {
                mimeType = "application/x-mpegurl";
            }

            if (TextUtils.isEmpty(mimeType)) {
                String fileName = resolveFileName(url, response.getHeader("Content-Disposition"), mimeType, null);

                mimeType = AppUtils.getMimeTypeFromName(fileName);
            }
        } catch (Throwable e) {
            //ignore
        }

        return !isNullOrEmpty(mimeType) ? mimeType : "";
    }

    public static String getMimeTypeFromName(String path) {
        String mimeType = "";
        if (!isNullOrEmpty(path) && path.contains(".")) {
            // The extension table is filled lazily on first use.
            if (mimeToExtension.size() == 0) {
                loadMimeTypes(null);
            }

            // The extension keeps its dot and is lowercased, so "Clip.MP4" becomes ".mp4". The
            // stored values must use the same form.
            path = path.substring(path.lastIndexOf('.')).toLowerCase();

            // A non-audio match ends the search at once. If several non-audio types share the
            // extension, the result follows HashMap iteration order.
            if (mimeToExtension.containsValue(path)) {
                for (Map.Entry<String, String> entry : mimeToExtension.entrySet()) {
                    if (entry.getValue().equals(path)) {
                        // Audio types only serve as a fallback when no other type shares the extension
                        if (entry.getKey().startsWith("audio/")) {
                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = entry.getKey();
                            }
                        } else {
                            mimeType = entry.getKey();
                            break;
                        }
                    }
                }
            }
        }
        return mimeType;
    }

    public static void loadPreferences(PreferenceReader preferenceReader) {
        final Gson gson = AppUtils.gson;

        loadAdSchemas(gson, preferenceReader.getString("ad_schemas"));
        loadDesktopUaMap(gson, preferenceReader.getString("d_desktop_ua"));
        loadDomainUa(gson, preferenceReader.getString("d_domain_ua"));
        loadNoUaDownload(gson, preferenceReader.getString("d_no_ua_download"));
        loadWithoutReqHeader(gson, preferenceReader.getString("d_without_req_header"));
        loadWithReqHeader(gson, preferenceReader.getString("d_with_req_header"));
        loadReplacements(gson, preferenceReader.getString("d_replacement"));
        loadAdvdBlacklist(gson, preferenceReader.getString("d_advd_blacklist_int"));
        loadAdvdBlacklistNoTld(gson, preferenceReader.getString("d_advd_blacklist_notld_int"));
        loadAdvdBlacklistDomainPattern(gson, preferenceReader.getString("d_advd_blacklist_domain_pattern_int"));
        loadB64Whitelist(gson, preferenceReader.getString("d_b64dm8_whitelist"));
        loadDbdList(gson, preferenceReader.getString("d_dbd_list"));

        loadSkipMediaCap(gson, preferenceReader.getString("d_skip_media_cap_new"));
        loadSkipResCap(gson, preferenceReader.getString("d_skip_res_cap"));
        loadSkipLandscapePayback(gson, preferenceReader.getString("d_skip_landscape_payback"));
        loadSkipLogcatLine(gson, preferenceReader.getString("d_skip_logcat_line"));
        loadSiteSettings(gson, preferenceReader.getString("sv_site_settings"));
        loadAudioConcatCond(gson, preferenceReader.getString("a_concat_cond"));
        loadVideoConcatCond(gson, preferenceReader.getString("v_concat_cond"));
        loadCapRes(gson, preferenceReader.getString("cap_res"));
    }

    public static boolean isMediaEvent(String action) {
        return matchesAny(action, Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_REMOVED,
            Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_BAD_REMOVAL,
            Intent.ACTION_MEDIA_UNMOUNTED, "intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
    }

    /**
     * ("id", 3) gives "id in(?,?,?)", and the caller must bind exactly 3 arguments. A count of
     * zero or less gives "".
     */
    public static String buildInClause(String name, int nRecords) {
        String selection = "";
        if (nRecords > 0) {

            final StringBuilder clause = new StringBuilder(name);
            clause.append(" in(?");

            for (int index = 1; index < nRecords; index++) {
                clause.append(",?");
            }

            clause.append(")");

            selection += clause.toString();
        }
        return selection;
    }

    /**
     * Without force, rules load only once. A forced reload empties the previous map before
     * swapping in the new one, so holders of the old reference see it empty.
     */
    public static void refreshScriptRules(boolean force) {
        if (scriptRules == null || force) {
            synchronized (scriptRulesLock) {
                if (scriptRules != null) {
                    scriptRules.clear();
                }
                scriptRules = DownloadManager2.getInstance(getAppContext()).getDownloadButtonInjections();
            }
        }
    }

    /**
     * If the header gives no positive size, the last URL path segment is tried as a number, e.g.
     * ".../1048576". The result is never negative.
     */
    public static long parseSizeHint(String contentLength, String url) {
        long length = 0;
        try {
            length = parseLong(contentLength, 0);

            if (length <= 0 && !isNullOrEmpty(url) && url.contains("/")) {
                length = parseLong(url.substring(url.lastIndexOf('/') + 1), 0);
            }
        } catch (Throwable e) {
            //ignore
        }

        return length > 0 ? length : 0L;
    }

    public static void splitToSet(Set<String> set, String data) {
        try {
            // The set is cleared even when data is null, so null input leaves it empty.
            set.clear();

            if (data != null) {
                // Splits on newlines, tabs, whitespace runs or commas, then lowercases. "A, b\nc"
                // gives {"a", "b", "c"}. The empty pieces that limit -1 keeps are dropped below.
                for (String value : data.split("\r?\n|\t|\\s+|,", -1)) {
                    value = value.trim().toLowerCase();

                    if (!TextUtils.isEmpty(value)) {
                        set.add(value);
                    }
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    public static long getLengthFromContentRange(HttpResponse response) {
        long length = 0;
        try {
            String contentRange = response.getHeader("Content-Range");
            if (!isNullOrEmpty(contentRange) && contentRange.contains("/")) {
                // "bytes 0-99/5000" gives 5000.
                length = parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1), 0);
            }
        } catch (Throwable e) {
            //ignore
        }
        return length > 0 ? length : 0L;
    }

    /**
     * Case-insensitive, and no suffix is added twice. fileName must be non-null for gzip or
     * deflate. Other encodings return it untouched.
     */
    public static String addCompressionExtension(String contentEncoding, String fileName) {
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            if (!fileName.toLowerCase().endsWith(".gz")) {
                fileName += ".gz";
            }
        } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
            if (!fileName.toLowerCase().endsWith(".zip")) {
                fileName += ".zip";
            }
        }
        return fileName;
    }

    public static void loadDbdList(Gson gson, String data) {
        try {
            // Cleared first, so null or unparsable input leaves the list empty.
            dbdList.clear();
            if (data == null) {
                return;
            }

            Set<String> items = gson.fromJson(data, new TypeToken<Set<String>>() {
            }.getType());
            if (items != null) {
                dbdList.addAll(items);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns the larger of Content-Length and the Content-Range total. For a 206 reply with
     * Content-Length 100 and "bytes 0-99/5000", the result is 5000. The result is never negative.
     */
    public static long getContentLength(HttpResponse response, boolean checkContentRange) {
        long contentLength = 0;
        try {
            contentLength = parseLong(response.getHeader("Content-Length"), 0);
        } catch (Throwable e) {
            // If reading Content-Length fails, 0 is returned at once and the other headers are not
            // consulted.
            return 0;
        }

        if (checkContentRange) {
            try {
                String contentRange = response.getHeader("Content-Range");
                if (!isNullOrEmpty(contentRange) && contentRange.contains("/")) {
                    long contentLength2 = parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1), 0);
                    if (contentLength <= 0 || contentLength2 > contentLength) {
                        contentLength = contentLength2;
                    }
                }
            } catch (Throwable e) {
                //ignore
            }
        }

        try {
            // Fall back to the X-TTDB-L header when neither length header is present
            if (response.getHeader("Content-Length") == null && response.getHeader("Content-Range") == null && contentLength <= 0) {
                contentLength = parseLong(response.getHeader("X-TTDB-L"), 0);
            }
        } catch (Throwable e) {
            //ignore
        }

        return contentLength > 0 ? contentLength : 0;
    }

    public static String getDomainName(String url) {
        String domainName = "";
        try {
            if (isNullOrEmpty(url)) {
                return "";
            }

            url = trim(url.toLowerCase(), ". ");
            int index = "https://".length();
            index = url.indexOf('/', index);
            if (index != -1) {
                url = url.substring(0, index);
            }

            String host = new URI(url).getHost();
            if (isNullOrEmpty(host)) {
                host = url.startsWith("www.") ? url.substring("www.".length()) : url;
                host = trim(host, ". ");
                domainName = host.contains(".") ? host : "";
            } else {
                host = host.startsWith("www.") ? host.substring("www.".length()) : host;
                host = trim(host, ". ");
                domainName = host.contains(".") ? host : "";
            }
        } catch (Exception ignored) {
            if (url.startsWith("https://")) {
                url = url.substring("https://".length());
                url = trim(url, ". ");
            }

            if (url.startsWith("http://")) {
                url = url.substring("http://".length());
                url = trim(url, ". ");
            }

            if (url.startsWith("www.")) {
                url = url.substring("www.".length());
                url = trim(url, ". ");
            }

            domainName = url.contains(".") ? url : "";
        }

        return domainName;
    }

    public static String extractHostLower(String url) {
        String host = extractHost(url);
        return host != null ? host.toLowerCase() : host;
    }

    /**
     * Rule lists are keyed by host. The lookup walks from the full host toward its parents, e.g.
     * "a.b.example.com", then "b.example.com", then "example.com". It stops when hasDomainLabel
     * rejects the remainder. The first matching rule wins, and a rule with an empty host matches
     * any URL under its key.
     */
    public static ScriptRule findScriptRule(String url) {
        try {
            if (url != null && scriptRules != null && scriptRules.size() != 0) {
                List<ScriptRule> rules;
                String fullHost = extractHost(url);
                if (TextUtils.isEmpty(fullHost)) {
                    return null;
                }

                int start = fullHost.indexOf('.');

                // Look up rules for the host, then for each parent domain in turn
                String host = fullHost;
                do {
                    rules = scriptRules.get(host);
                    if (rules != null && rules.size() > 0) {
                        String normalizedUrl = getNormalizedUrl(url);
                        String domain = stripTld(fullHost);

                        for (ScriptRule rule : rules) {
                            if (TextUtils.isEmpty(rule.getMatchCondition())) {
                                return rule;
                            } else if (matchesScriptRule(normalizedUrl, fullHost, domain, rule.getUrl(), rule.getMatchCondition())) {
                                return rule;
                            }
                        }
                    }

                    if (start == -1) {
                        break;
                    }

                    host = host.substring(start + 1);
                    if (!hasDomainLabel(host)) {
                        break;
                    }

                    start = host.indexOf('.');
                }
                while (start != -1);
            }
        } catch (Throwable e) {
            //ignore
        }

        return null;
    }

    public static String getInjectedScript(String url) {
        ScriptRule rule = findScriptRule(url);
        if (rule == null) {
            return null;
        }

        final String script = rule.getScript();
        // The inserted code appends to heads[0], so a rule script using the placeholder must
        // define heads before it. Scripts without the placeholder are returned unchanged.
        return !TextUtils.isEmpty(script) ? script.replace("$$defaultText$$",
            "var grabIMDataSM = function() {" +
                "window.JSInterface.grabDownloadLinkSM(arguments[0], arguments[1], arguments[2], arguments[3], arguments[4]);" +
                "};" +
                "var grabIMData = function() {" +
                "window.JSInterface.grabDownloadLink(arguments[0], arguments[1], arguments[2], arguments[3], arguments[4]);" +
                "};" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" +
                ".btn_margin_bottom {margin-bottom: 5px;} #btn_im_download {margin-right: 10px;border: none;border-radius: 2px;padding: 6px 15px;font-size: 16px;text-transform: uppercase;cursor: pointer;color: white;background-color: #2196f3;box-shadow: 0 0 4px #999;outline: none;background-position: center;transition: background 0.8s; z-index:999;}" +
                "#btn_im_download .download {height: 16px;width: 16px;background-size: cover;display: inline-block;vertical-align: middle; margin-top: -5px; background-image: url(\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAABPUlEQVRIS+2VMUpDQRRFz0VQEBUbQcEVWKjYBLQVRN2BixAsXEUKwUW4AyOCbQQbiRauQFCwERVBQa4M/GD8/PkzSUiX1/2Z+fe8mbnvjRhxaMT6JAG2j4DVSCL3kk7qkswBtIDdiMiFpL0xYHxEfx6wPQdMlVxxBmxHnHIFHJTmviS9dcf+2dT2JnAJzAxYgB/AjqTrSkAYtD0NPAOzfULegUVJn73/VRaa7XXgBpjMhHwDDUmd8vpoJdteAdrAfALyCmxJeqhaV9sqbC8AT8BEBPIDLEl6iSWR04saxU7KkCAeMg9HGY0koLj4ZeAWCDsKETLekPSYuqMsQAFZKyDhM4jfpcTDfDagB0KueN+AnIyzbTqIWNKmtk+DM4YUb0s6rGwVts+B2icwA96StB8DHAOhTQwTHUnNrsAvzGlsGf6wM1IAAAAASUVORK5CYII=\");" +
                "}';" +
                "heads[0].appendChild(style);") : script;
    }

    public static Map<String, String> getMimeTypes() {
        return getMimeTypes(false);
    }

    /**
     * The map is created or refreshed under the lock, and a reload reuses the same instance, so
     * callers holding it see the new contents. If loading fails after the map is created, an empty
     * or partly filled map is returned.
     */
    public static Map<String, String> getMimeTypes(boolean reload) {
        try {
            if (reload || mimeTypes == null) {
                synchronized (mimeLock) {
                    if (mimeTypes == null) {
                        mimeTypes = new HashMap<>();
                    } else {
                        mimeTypes.clear();
                    }

                    mimeTypes.putAll(DownloadManager.getInstance().getDatabase().getMimeTypeMap());
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return mimeTypes;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Cached after the first call, so later contexts are ignored.
        if (displayMetrics == null) {
            context = (Context) getLocalizedContext(context, getAppContext());
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    public static void loadReplacements(Gson gson, String data) {
        try {
            // Null data, or JSON that parses to null, leaves the map empty with no marker entry.
            replacements.clear();
            if (data == null) {
                return;
            }

            Map<String, Map<String, String>> items = gson.fromJson(data, new TypeToken<Map<String, Map<String, String>>>() {
            }.getType());
            if (items != null) {
                // An empty map is kept as a marker entry so that loaded-but-empty differs from not loaded
                if (items.size() == 0) {
                    replacements.put("EMPTY", new HashMap<>(0));
                } else {
                    replacements.putAll(items);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
  public static final SimpleDateFormat dateFormat24 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
  public static final SimpleDateFormat dateFormat24Seconds = new SimpleDateFormat("MMM dd, yyyy HH:mm ss");
  public static final SimpleDateFormat dateFormat12 = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
  public static final SimpleDateFormat dateFormat12Seconds = new SimpleDateFormat("MMM dd, yyyy hh:mm ss a");
  public static final Map settingsCache = new HashMap();
  public static Long cacheStamp = null;
  public static String cachedDbRoot = null;
  public static List storagePaths;
  public static List defaultPaths = loadDefaultPaths();
  public static String userAgentCache = null;

  public static String getAndroidId(Context context) {
    try {
      Context cCtx = (Context) AppUtils.getLocalizedContext(context, AppUtils.getAppContext());
      String androidId =
          Settings.Secure.getString(cCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
      // Returns "" when the ID is missing or the lookup throws, never null.
      return androidId == null ? "" : androidId;
    } catch (Throwable e) {
      return "";
    }
  }

  public static int colorFor(Integer secondary, Integer primary, int themeMode) {
    // A secondary color always wins and is scaled. If there is none, theme modes other than 0 and
    // 2 get a faint grey whenever the primary is missing or not opaque.
    return secondary != null
        ? AppUtils.darken(secondary, 0.6F, 0.25F)
        : themeMode != 0 && themeMode != 2 && (primary == null || !AppUtils.isOpaque(primary))
            ? Color.argb(60, 211, 211, 211)
            : Color.argb(200, 200, 200, 200);
  }

  public static String mergeJsonMap(Gson gson, String json) {
    try {
      // The shared result map is cleared on every call, so it only ever holds the last call's
      // entries. It is left empty when the JSON is null or cannot be parsed.
      resultMap.clear();
      if (json == null) {
        return null;
      } else {
        Map<String, String> map =
            (Map) gson.fromJson(json, (new TypeToken<Map<String, String>>() {}).getType());
        if (map != null) {
          Set entries = map.entrySet();

          for (Object o : entries) {
            Map.Entry e = (Map.Entry) o;
            e.setValue(transformValue((String) e.getValue()));
            resultMap.put((String) e.getKey(), (String) e.getValue());
          }
        }

        return gson.toJson(resultMap);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String extractHost(String url) {
    try {
      if (AppUtils.isNullOrEmpty(url)) {
        return "";
      } else {
        url = url.trim().toLowerCase();
        int slash = url.indexOf('/', 8);
        if (slash != -1) {
          url = url.substring(0, slash);
        }

        String host = Uri.parse(url).getHost();
        if (AppUtils.isNullOrEmpty(host)) {
          return url.startsWith("www.") ? url.substring(4) : url;
        } else {
          return host.startsWith("www.") ? host.substring(4) : host;
        }
      }
    } catch (Exception e) {
      return url;
    }
  }

  public static String desktopUserAgent(Context context) {
    String ua = AppUtils.getSettings(context).getString("desktop_user_agent");
    // A non-empty stored preference overrides the built-in desktop agent.
    return AppUtils.isNullOrEmpty(ua)
        ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36"
        : ua;
  }

  public static String countryCode(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
      if (tm != null) {
        // A SIM country is preferred over the network country, and only two-letter values are
        // accepted. If neither qualifies, or the lookup throws, the time-zone ID is used instead.
        String sim = tm.getSimCountryIso();
        if (sim != null && sim.length() == 2) {
          return sim.toLowerCase();
        }

        String net = tm.getNetworkCountryIso();
        if (net != null && net.length() == 2) {
          return net.toLowerCase();
        }
      }
    } catch (Throwable e) {
    }

    try {
      TimeZone tz = TimeZone.getDefault();
      String zid = tz.getID();
      return AppUtils.countryFromZone(zid);
    } catch (Throwable e) {
      return "";
    }
  }

  public static void loadSettings(Gson gson, String json) {
    try {
      settingsCache.clear();
      if (json == null) {
        return;
      }

      Map<String, String> map =
          (Map) gson.fromJson(json, (new TypeToken<Map<String, String>>() {}).getType());
      if (map != null) {
        // An empty but valid map is stored as the "EMPTY" marker. This keeps it distinct from the
        // cleared state left by null or unparsable JSON.
        if (map.size() == 0) {
          settingsCache.put("EMPTY", "");
        } else {
          settingsCache.putAll(map);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static boolean isMegaDomain(String host) {
    // Subdomains only match through the leading dot, so "notmega.nz" is rejected.
    return !TextUtils.isEmpty(host)
        && (host.equals("mega.nz")
            || host.equals("mega.io")
            || host.equals("mega.co.nz")
            || host.endsWith(".mega.nz")
            || host.endsWith(".mega.io")
            || host.endsWith(".mega.co.nz"));
  }

  public static long startOfDay(Calendar cal, boolean asCopy) {
    // When asCopy is false, the caller's Calendar is changed in place.
    if (asCopy) {
      cal = (Calendar) cal.clone();
    }

    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  public static String formatDate(long ts, boolean withSeconds) {
    // Non-positive timestamps count as unset and never reach the formatter. The 12- or 24-hour
    // pattern follows the device setting.
    if (ts <= 0L) {
      return "N/A";
    } else {
      try {
        Date d = new Date(ts);
        boolean use24 = android.text.format.DateFormat.is24HourFormat(AppUtils.getAppContext());
        SimpleDateFormat fmt =
            use24
                ? (withSeconds ? dateFormat24Seconds : dateFormat24)
                : (withSeconds ? dateFormat12Seconds : dateFormat12);
        return fmt.format(d);
      } catch (Exception e) {
        return "N/A";
      }
    }
  }

  public static SmartFile tempFileFor(DownloadInfo info, ThreadInfo thread) {
    // When info.getVersion() is 3 or more, the name ends in ".dec.txt" instead of ".dec". With getSplitFileType()
    // equal to 2 and getId() equal to 4, the name is "<base>.v4.dec".
    if (info.getVersion() >= 3) {
      String path = info.getDirectory() + "/.tmp";
      String file =
          TextUtils.concat(
                  info.getKey(),
                  ".",
                  thread.getSplitFileType() == 2 ? "v" : (thread.getSplitFileType() == 1 ? "a" : ""),
                  String.valueOf(thread.getId()),
                  ".dec.txt")
              .toString();
      return new SmartFile(path, file);
    } else {
      String path = info.getDirectory() + "/.tmp";
      String file =
          TextUtils.concat(
                  info.getKey(),
                  ".",
                  thread.getSplitFileType() == 2 ? "v" : (thread.getSplitFileType() == 1 ? "a" : ""),
                  String.valueOf(thread.getId()),
                  ".dec")
              .toString();
      return new SmartFile(path, file);
    }
  }

  public static String formatDuration(double duration) {
    return formatSeconds(duration, false, false);
  }

  public static String webViewUserAgent(Context context, String suffix) {
    try {
      // The result is computed once. An empty result from a failure is cached too and never
      // retried. The suffix is appended per call, so the cache holds the bare agent string.
      if (userAgentCache == null) {
        String releaseVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        PackageInfo packageInfo =
            WebViewCompat.getCurrentWebViewPackage(
                (Context) AppUtils.getLocalizedContext(context, AppUtils.getAppContext()));
        if (packageInfo == null) {
          // Fall back to the hidden WebViewFactory to read the loaded WebView package.
          Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");

          // getProvider is invoked first, and its failure is ignored, before the loaded package
          // info is read.
          try {
            Method m = factoryClass.getDeclaredMethod("getProvider");
            m.setAccessible(true);
            m.invoke(null);
          } catch (Throwable e) {
          }

          Method getLoadedPackageInfo = factoryClass.getDeclaredMethod("getLoadedPackageInfo");
          getLoadedPackageInfo.setAccessible(true);
          packageInfo = (PackageInfo) getLoadedPackageInfo.invoke(null);
        }

        if (packageInfo == null
            || TextUtils.isEmpty(releaseVersion)
            || TextUtils.isEmpty(model)) {
          userAgentCache = "";
        } else {
          userAgentCache =
              String.format(
                  Locale.ROOT,
                  "Mozilla/5.0 (Linux; Android %s; %s) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/%s Mobile Safari/537.36",
                  releaseVersion,
                  model,
                  packageInfo.versionName);
        }
      }
    } catch (Throwable e) {
      userAgentCache = "";
    }

    return AppUtils.appendSuffix(userAgentCache, suffix);
  }

  public static Uri defaultNotificationUri() {
    try {
      return Settings.System.DEFAULT_NOTIFICATION_URI;
    } catch (Throwable e) {
      return null;
    }
  }

  public static String formatSeconds(double duration, boolean spaced, boolean returnZero) {
    try {
      // The value is rounded up first, so 59.2 becomes 60 and gives "1m00s". 3725 gives
      // "1h02m05s", or "1h 02m 05s" when spaced. Zero or negative input gives "", or "0s" when
      // returnZero is set.
      double totalSeconds = Math.ceil(duration);
      int hours = (int) (totalSeconds / 3600.0);
      int remainder = (int) (totalSeconds - hours * 3600);
      int minutes = remainder / 60;
      int seconds = remainder - minutes * 60;
      if (hours > 0) {
        String pattern = spaced ? "%dh %02dm %02ds" : "%dh%02dm%02ds";
        return String.format(Locale.ROOT, pattern, hours, minutes, seconds);
      } else if (minutes > 0) {
        String pattern = spaced ? "%dm %02ds" : "%dm%02ds";
        return String.format(Locale.ROOT, pattern, minutes, seconds);
      } else {
        return seconds > 0 ? seconds + "s" : (returnZero ? "0s" : "");
      }
    } catch (Exception e) {
      return "N/A";
    }
  }

  public static String dbFolder() {
    // The preference is read only once. Later changes are not seen until cachedDbRoot is reset to
    // null.
    if (cachedDbRoot == null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
      cachedDbRoot = prefs.getString("dbfrl", "");
    }

    return cachedDbRoot;
  }

  public static String externalStoragePath() {
    try {
      File root = Environment.getExternalStorageDirectory();
      // If the storage root is missing or not writable, the public Downloads folder is mapped
      // through toAppPath. Returns "" if neither is available.
      if (root == null || !root.canWrite()) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir != null) {
          String path = downloadsDir.getAbsolutePath();
          return AppUtils.toAppPath(appContext, path);
        }
      } else {
        return root.getAbsolutePath();
      }
    } catch (Exception e) {
    }

    return "";
  }

  // Maps a download failure to an error code, singling out redirect loops,
  // proxy authentication failures and errors that name the configured domain.
  public static DownloadException toDownloadException(
      Context context,
      ConfigHolder holder,
      Throwable throwable,
      int fallbackCode,
      String fallbackMessage,
      String code124Msg) {
    // Without a configured domain, only a redirect loop ("Too many follow-up requests:") in the
    // message or its cause gets code 110; every other failure gets the fallback code. With a
    // domain, redirect loops and proxy authentication failures get 126, and messages that name the
    // domain get 124. The throwable's own message is checked before its cause's. Any exception
    // thrown here, including a null throwable, also yields the fallback.
    try {
      if (holder != null && !AppUtils.isNullOrEmpty(holder.getDomain()) && !AppUtils.isNullOrEmpty(throwable.getMessage())) {
        if (!AppUtils.isNullOrEmpty(throwable.getMessage())
            && (throwable
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
                || throwable.getMessage().toLowerCase().contains("authenticate with proxy".toLowerCase()))) {
          return new DownloadException(126, context.getString(R.string.error_proxy_auth), throwable);
        } else if (!AppUtils.isNullOrEmpty(throwable.getMessage())
            && throwable.getMessage().contains(holder.getDomain())) {
          return new DownloadException(124, code124Msg, throwable);
        } else if (throwable.getCause() != null
            && !AppUtils.isNullOrEmpty(throwable.getCause().getMessage())
            && (throwable
                    .getCause()
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
                || throwable.getMessage().toLowerCase().contains("authenticate with proxy".toLowerCase()))) {
          return new DownloadException(126, context.getString(R.string.error_proxy_auth), throwable);
        } else {
          return throwable.getCause() != null
                  && !AppUtils.isNullOrEmpty(throwable.getCause().getMessage())
                  && throwable.getCause().getMessage().contains(holder.getDomain())
              ? new DownloadException(124, code124Msg, throwable.getCause())
              : new DownloadException(fallbackCode, fallbackMessage, throwable);
        }
      } else {
        return !AppUtils.isNullOrEmpty(throwable.getMessage())
                && throwable
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
            ? new DownloadException(110, context.getString(R.string.error_unauthorized), throwable)
            : (throwable.getCause() == null
                    || AppUtils.isNullOrEmpty(throwable.getCause().getMessage())
                    || !throwable
                        .getCause()
                        .getMessage()
                        .toLowerCase()
                        .contains("Too many follow-up requests:".toLowerCase()))
                ? new DownloadException(fallbackCode, fallbackMessage, throwable)
                : new DownloadException(110, context.getString(R.string.error_unauthorized), throwable);
      }
    } catch (Throwable e) {
      return new DownloadException(fallbackCode, fallbackMessage, throwable);
    }
  }

  /**
   * The returned duration is in milliseconds, as reported by MediaPlayer.
   */
  public static int durationOf(Context context, Uri uri) throws IOException {
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(context, uri);
    player.prepare();
    int duration = player.getDuration();
    player.release();
    return duration;
  }

  public static List storagePaths(Context context, boolean rebuild) {
    // A rebuild clears and refills the same list instance, so callers already holding it see the
    // new contents. Order is primary storage, other volume roots, default paths, then the emulated
    // root, and duplicates are skipped.
    if (storagePaths == null || rebuild) {
      if (storagePaths == null) {
        storagePaths = new ArrayList();
      } else {
        storagePaths.clear();
      }

      String primary = primaryStoragePath(context, false);
      if (!TextUtils.isEmpty(primary)) {
        storagePaths.add(primary);
      }

      File[] dirs = ContextCompat.getExternalFilesDirs(context, "external");
      File ownDir = context.getExternalFilesDir("external");

      for (File f : dirs) {
        // The app's own directory on the primary volume is skipped because the primary path was
        // already added above.
        if (f != null && !f.equals(ownDir)) {
          String abs = f.getAbsolutePath();
          // Volume root is the part before the app-specific "/Android/data" folder.
          int split = abs.lastIndexOf("/Android/data");
          if (split >= 0) {
            String user = abs.substring(0, split);
            try {
              // If canonicalization fails, the raw path is kept.
              user = new File(user).getCanonicalPath();
            } catch (IOException e) {
            }

            if (!storagePaths.contains(user)) {
              storagePaths.add(user);
            }
          }
        }
      }

      for (String def : (List<String>) defaultPaths) {
        if (!storagePaths.contains(def)) {
          storagePaths.add(def);
        }
      }

      if (AppUtils.hasEmulatedStorage() && !storagePaths.contains("/storage/emulated/0")) {
        storagePaths.add("/storage/emulated/0");
      }
    }

    return storagePaths;
  }

    /*
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
    /**
     * Maps a MIME type string to an extension string that starts with a dot. It starts empty and
     * is filled on the first call to getExtensionForMimeType. The map is public and mutable, so
     * entries added elsewhere share this table. Many types map to the same extension: eight types
     * give ".m3u8" and five give ".mpd". The map cannot be inverted to find one type per
     * extension.
     */
    public static final Map MIME_EXTENSIONS = new HashMap<>();

    // Returns the file extension (with leading dot) for a MIME type, or "" if it is unknown.
    public static String getExtensionForMimeType(String str) {
        // The local alias refers to the same shared map, so entries put through it fill
        // MIME_EXTENSIONS itself.
        Map map = MIME_EXTENSIONS;
        // The table is filled lazily, only while the map is empty. If any caller puts an entry
        // into the public map before the first lookup, the built-in table is never loaded and only
        // that entry will be found. If the map is cleared, the next call loads it again.
        if (map.size() == 0) {
            // Alternating MIME type and extension entries
            String[] mimeArray = { "text/vtt", ".vtt", "text/srt", ".srt", "application/ttml+xml", ".ttml",
                    "application/x-subrip", ".srt",
                    "image/vnd.dvb.subtitle", ".sub",
                    "text/vnd.dvb.subtitle", ".sub",
                    "application/x-subtitle", ".srt",
                    "application/x-subtitle-sami", ".srt",
                    "application/x-subtitle-tmplayer", ".srt",
                    "application/x-subtitle-mpl2", ".srt",
                    "application/x-subtitle-dks", ".srt",
                    "application/x-subtitle-qttext", ".srt",
                    "application/x-subtitle-lrc", ".srt",
                    "application/x-subtitle-vtt", ".vtt",
                    "application/x-ssa", ".ssa",
                    "application/x-ass", ".ass",
                    "video/x-matroska", ".mkv",
                    "text/h323", ".323",
                    "video/3gpp2", ".3gp2",
                    "video/3gpp", ".3gpp",
                    "application/x-7z-compressed", ".7z",
                    "audio/audible", ".aa",
                    "audio/aac", ".aac",
                    "audio/mp2t", ".ts",
                    "video/mp2t", ".ts",
                    "audio/vnd.audible.aax", ".aax",
                    "audio/ac3", ".ac3",
                    "application/msaccess.addin", ".accda",
                    "application/msaccess", ".accdb",
                    "application/msaccess.cab", ".accdc",
                    "application/msaccess.runtime", ".accdr",
                    "application/msaccess.webapplication", ".accdw",
                    "application/msaccess.ftemplate", ".accft",
                    "application/internet-property-stream", ".acx",
                    "application/x-bridge-url", ".adobebridge",
                    "audio/vnd.dlna.adts", ".adt",
                    "audio/aiff", ".aif",
                    "application/vnd.adobe.air-application-installer-package+zip", ".air",
                    "application/mpeg", ".amc",
                    "application/annodex", ".anx",
                    "application/vnd.android.package-archive", ".apk",
                    "application/xapk-package-archive", ".xapk",
                    "application/vnd.apkm", ".apkm",
                    "application/x-ms-application", ".application",
                    "image/x-jg", ".art",
                    "video/x-ms-asf", ".asf",
                    "text/plain", ".txt",
                    "application/atom+xml", ".atom",
                    "audio/basic", ".au",
                    "video/x-msvideo", ".avi",
                    "audio/annodex", ".axa",
                    "application/olescript", ".axs",
                    "video/annodex", ".axv",
                    "application/x-bcpio", ".bcpio",
                    "image/bmp", ".bmp",
                    "audio/x-caf", ".caf",
                    "application/vnd.ms-office.calx", ".calx",
                    "application/vnd.ms-pki.seccat", ".cat",
                    "application/x-cdf", ".cdf",
                    "application/x-java-applet", ".class",
                    "application/x-msclip", ".clp",
                    "image/x-cmx", ".cmx",
                    "image/cis-cod", ".cod",
                    "text/x-ms-contact", ".contact",
                    "application/x-cpio", ".cpio",
                    "application/x-mscardfile", ".crd",
                    "application/pkix-crl", ".crl",
                    "application/x-x509-ca-cert", ".crt",
                    "application/x-csh", ".csh",
                    "text/css", ".css",
                    "text/csv", ".csv",
                    "text/xml", ".xml",
                    "video/divx", ".divx",
                    "application/x-msdownload", ".dll",
                    "text/dlm", ".dlm",
                    "application/msword", ".doc",
                    "application/vnd.ms-word.document.macroEnabled.12", ".docm",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx",
                    "application/vnd.ms-word.template.macroEnabled.12", ".dotm",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.template", ".dotx",
                    "video/x-dv", ".dv",
                    "application/x-dvi", ".dvi",
                    "drawing/x-dwf", ".dwf",
                    "application/x-director", ".dxr",
                    "application/vnd.ms-fontobject", ".eot",
                    "application/etl", ".etl",
                    "text/x-setext", ".etx",
                    "application/envoy", ".evy",
                    "application/vnd.fdf", ".fdf",
                    "application/fractals", ".fif",
                    "audio/flac", ".flac",
                    "video/x-flv", ".flv",
                    "application/fsharp-script", ".fsx",
                    "image/gif", ".gif",
                    "application/gpx+xml", ".gpx",
                    "text/x-ms-group", ".group",
                    "audio/x-gsm", ".gsm",
                    "application/x-gtar", ".gtar",
                    "application/x-gzip", ".gz",
                    "application/x-hdf", ".hdf",
                    "text/x-hdml", ".hdml",
                    "application/x-oleobject", ".hhc",
                    "application/winhlp", ".hlp",
                    "application/mac-binhex40", ".hqx",
                    "application/hta", ".hta",
                    "text/x-component", ".htc",
                    "text/html", ".html",
                    "text/webviewhtml", ".htt",
                    "image/x-icon", ".ico",
                    "image/ief", ".ief",
                    "application/x-iphone", ".iii",
                    "application/x-internet-signup", ".ins",
                    "application/x-itunes-ipa", ".ipa",
                    "application/x-itunes-ipg", ".ipg",
                    "application/x-itunes-ipsw", ".ipsw",
                    "text/x-ms-iqy", ".iqy",
                    "application/x-itunes-ite", ".ite",
                    "application/x-itunes-itlp", ".itlp",
                    "application/x-itunes-itms", ".itms",
                    "application/x-itunes-itpc", ".itpc",
                    "video/x-ivf", ".ivf",
                    "application/java-archive", ".jar",
                    "application/liquidmotion", ".jck",
                    "image/pjpeg", ".jfif",
                    "application/x-java-jnlp-file", ".jnlp",
                    "image/jpeg", ".jpg",
                    "application/javascript", ".js",
                    "text/javascript", ".js",
                    "application/json", ".json",
                    "application/vnd.google-apps.script", ".json",
                    "text/jscript", ".jsx",
                    "application/x-latex", ".latex",
                    "application/windows-library+xml", ".library-ms",
                    "application/x-ms-reader", ".lit",
                    "video/x-la-asf", ".lsf",
                    "application/mpegurl", ".m3u8",
                    "application/x-mpegurl", ".m3u8",
                    "audio/mpegurl", ".m3u8",
                    "video/x-mpegurl", ".m3u8",
                    "audio/x-mpegurl", ".m3u8",
                    "application/vnd.apple.mpegurl", ".m3u8",
                    "application/octet-stream-m3u8", ".m3u8",
                    "application/vnd.apple.mpegurl.audio", ".m3u8",
                    "application/dash+xml", ".mpd",
                    "video/vnd.mpeg.dash.mpd", ".mpd",
                    "audio/vnd.mpeg.dash.mpd", ".mpd",
                    "video/vnd.3gpp.mpd", ".mpd",
                    "audio/vnd.3gpp.mpd", ".mpd",
                    "audio/m4a", ".m4a",
                    "audio/x-m4a", ".m4a",
                    "audio/m4b", ".m4b",
                    "audio/m4p", ".m4p",
                    "audio/x-m4r", ".m4r",
                    "video/x-m4v", ".m4v",
                    "video/m4v", ".m4v",
                    "application/x-troff-man", ".man",
                    "application/x-ms-manifest", ".manifest",
                    "application/x-msaccess", ".mdb",
                    "application/x-troff-me", ".me",
                    "message/rfc822", ".mht",
                    "audio/mid", ".midi",
                    "application/x-smaf", ".mmf",
                    "application/x-msmoney", ".mny",
                    "video/quicktime", ".mov",
                    "video/x-sgi-movie", ".movie",
                    "audio/mpeg", ".mp3",
                    "video/mp4", ".mp4",
                    "video/mpeg", ".mpeg",
                    "application/vnd.ms-mediapackage", ".mpf",
                    "application/vnd.ms-project", ".mpp",
                    "application/x-troff-ms", ".ms",
                    "application/x-msmediaview", ".mvb",
                    "application/x-miva-compiled", ".mvc",
                    "application/x-mmxp", ".mxp",
                    "application/x-netcdf", ".nc",
                    "application/oda", ".oda",
                    "application/vnd.oasis.opendocument.database", ".odb",
                    "application/vnd.oasis.opendocument.chart", ".odc",
                    "application/vnd.oasis.opendocument.formula", ".odf",
                    "application/vnd.oasis.opendocument.graphics", ".odg",
                    "application/vnd.oasis.opendocument.image", ".odi",
                    "application/vnd.oasis.opendocument.text-master", ".odm",
                    "application/vnd.oasis.opendocument.presentation", ".odp",
                    "application/vnd.oasis.opendocument.spreadsheet", ".ods",
                    "application/x-vnd.oasis.opendocument.spreadsheet", ".ods",
                    "application/vnd.oasis.opendocument.text", ".odt",
                    "audio/ogg", ".ogg",
                    "video/ogg", ".ogv",
                    "application/ogg", ".ogx",
                    "application/onenote", ".one",
                    "application/opensearchdescription+xml", ".osdx",
                    "application/vnd.oasis.opendocument.graphics-template", ".otg",
                    "application/vnd.oasis.opendocument.text-web", ".oth",
                    "application/vnd.oasis.opendocument.presentation-template", ".otp",
                    "application/vnd.oasis.opendocument.spreadsheet-template", ".ots",
                    "application/vnd.oasis.opendocument.text-template", ".ott",
                    "application/vnd.openofficeorg.extension", ".oxt",
                    "application/pkcs10", ".p10",
                    "application/x-pkcs7-certificates", ".p7b",
                    "application/pkcs7-mime", ".p7m",
                    "application/x-pkcs7-certreqresp", ".p7r",
                    "application/pkcs7-signature", ".p7s",
                    "image/x-portable-bitmap", ".pbm",
                    "application/x-podcast", ".pcast",
                    "application/pdf", ".pdf",
                    "application/x-pkcs12", ".pfx",
                    "image/x-portable-graymap", ".pgm",
                    "image/pict", ".pict",
                    "application/vnd.ms-pki.pko", ".pko",
                    "audio/scpls", ".pls",
                    "application/x-perfmon", ".pma",
                    "image/png", ".png",
                    "image/x-portable-anymap", ".pnm",
                    "image/x-macpaint", ".pnt",
                    "application/vnd.ms-powerpoint.template.macroEnabled.12", ".potm",
                    "application/vnd.openxmlformats-officedocument.presentationml.template", ".potx",
                    "application/vnd.ms-powerpoint.addin.macroEnabled.12", ".ppam",
                    "image/x-portable-pixmap", ".ppm",
                    "application/vnd.ms-powerpoint.slideshow.macroEnabled.12", ".ppsm",
                    "application/vnd.openxmlformats-officedocument.presentationml.slideshow", ".ppsx",
                    "application/vnd.ms-powerpoint", ".ppt",
                    "application/vnd.ms-powerpoint.presentation.macroEnabled.12", ".pptm",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx",
                    "application/pics-rules", ".prf",
                    "application/postscript", ".ps",
                    "application/PowerShell", ".psc1",
                    "application/x-mspublisher", ".pub",
                    "text/x-html-insertion", ".qht",
                    "image/x-quicktime", ".qti",
                    "application/x-quicktimeplayer", ".qtl",
                    "audio/x-pn-realaudio", ".ram",
                    "application/x-rar-compressed", ".rar",
                    "image/x-cmu-raster", ".ras",
                    "application/rat-file", ".rat",
                    "image/vnd.rn-realflash", ".rf",
                    "image/x-rgb", ".rgb",
                    "application/vnd.rn-realmedia", ".rm",
                    "application/vnd.rn-rn_music_package", ".rmp",
                    "application/x-troff", ".roff",
                    "audio/x-pn-realaudio-plugin", ".rpm",
                    "text/x-ms-rqy", ".rqy",
                    "application/rtf", ".rtf",
                    "text/richtext", ".rtx",
                    "application/x-safari-safariextz", ".safariextz",
                    "application/x-msschedule", ".scd",
                    "text/scriptlet", ".sct",
                    "audio/x-sd2", ".sd2",
                    "application/sdp", ".sdp",
                    "application/windows-search-connector+xml", ".searchconnector-ms",
                    "application/set-payment-initiation", ".setpay",
                    "application/set-registration-initiation", ".setreg",
                    "application/x-sgimb", ".sgimb",
                    "text/sgml", ".sgml",
                    "application/x-sh", ".sh",
                    "application/x-shar", ".shar",
                    "application/x-stuffit", ".sit",
                    "application/vnd.ms-powerpoint.slide.macroEnabled.12", ".sldm",
                    "application/vnd.openxmlformats-officedocument.presentationml.slide", ".sldx",
                    "application/x-ms-license", ".slupkg-ms",
                    "audio/x-smd", ".smd",
                    "application/futuresplash", ".spl",
                    "application/x-wais-source", ".src",
                    "application/streamingmedia", ".ssm",
                    "application/vnd.ms-pki.certstore", ".sst",
                    "application/vnd.ms-pki.stl", ".stl",
                    "application/x-sv4cpio", ".sv4cpio",
                    "application/x-sv4crc", ".sv4crc",
                    "image/svg+xml", ".svg",
                    "application/x-shockwave-flash", ".swf",
                    "application/step", ".step",
                    "application/x-tar", ".tar",
                    "application/x-tcl", ".tcl",
                    "application/x-tex", ".tex",
                    "application/x-texinfo", ".texi",
                    "application/x-compressed", ".tgz",
                    "application/vnd.ms-officetheme", ".thmx",
                    "image/tiff", ".tiff",
                    "application/x-msterminal", ".trm",
                    "video/vnd.dlna.mpeg-tts", ".ts",
                    "application/octet-stream-ts", ".ts",
                    "text/tab-separated-values", ".tsv",
                    "application/font-sfnt", ".ttf",
                    "text/iuls", ".uls",
                    "application/x-ustar", ".ustar",
                    "text/vbscript", ".vbs",
                    "text/x-vcard", ".vcf",
                    "application/vnd.ms-visio.viewer", ".vdx",
                    "application/vnd.visio", ".vsd",
                    "application/ms-vsi", ".vsi",
                    "application/vsix", ".vsix",
                    "application/x-ms-vsto", ".vsto",
                    "audio/wav", ".wav",
                    "audio/x-ms-wax", ".wax",
                    "image/vnd.wap.wbmp", ".wbmp",
                    "image/vnd.ms-photo", ".wdp",
                    "application/x-safari-webarchive", ".webarchive",
                    "video/webm", ".webm",
                    "audio/webm", ".webm",
                    "image/webp", ".webp",
                    "application/vnd.ms-works", ".wks",
                    "application/wlmoviemaker", ".wlmp",
                    "application/x-wlpg-detect", ".wlpginstall",
                    "application/x-wlpg3-detect", ".wlpginstall3",
                    "video/x-ms-wm", ".wm",
                    "audio/x-ms-wma", ".wma",
                    "application/x-ms-wmd", ".wmd",
                    "application/x-msmetafile", ".wmf",
                    "text/vnd.wap.wml", ".wml",
                    "application/vnd.wap.wmlc", ".wmlc",
                    "text/vnd.wap.wmlscript", ".wmls",
                    "application/vnd.wap.wmlscriptc", ".wmlsc",
                    "video/x-ms-wmp", ".wmp",
                    "video/x-ms-wmv", ".wmv",
                    "video/x-ms-wmx", ".wmx",
                    "application/x-ms-wmz", ".wmz",
                    "application/font-woff", ".woff",
                    "application/vnd.ms-wpl", ".wpl",
                    "application/x-mswrite", ".wri",
                    "x-world/x-vrml", ".wrl",
                    "video/x-ms-wvx", ".wvx",
                    "application/directx", ".x",
                    "application/xaml+xml", ".xaml",
                    "application/x-silverlight-app", ".xap",
                    "application/x-ms-xbap", ".xbap",
                    "image/x-xbitmap", ".xbm",
                    "application/xhtml+xml", ".xhtml",
                    "application/vnd.ms-excel", ".xls",
                    "application/vnd.ms-excel.addin.macroEnabled.12", ".xlam",
                    "application/vnd.ms-excel.sheet.binary.macroEnabled.12", ".xlsb",
                    "application/vnd.ms-excel.sheet.macroEnabled.12", ".xlsm",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx",
                    "application/vnd.ms-excel.template.macroEnabled.12", ".xltm",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.template", ".xltx",
                    "image/x-xpixmap", ".xpm",
                    "application/vnd.ms-xpsdocument", ".xps",
                    "application/xspf+xml", ".xspf",
                    "image/x-xwindowdump", ".xwd",
                    "application/x-compress", ".z",
                    "application/zip", ".zip",
                    "application/x-bittorrent", ".torrent",
                    "audio/aacp", ".aac",
                    "audio/mp4", ".m4a",
                    "audio/mp4a-latm", ".m4a",
                    "audio/mp3", ".mp3",
                    "audio/mpeg3", ".mp3",
                    "audio/x-mpeg", ".mp3",
                    "audio/vnd.rn-realaudio", ".ra",
                    "video/x-ms-video", ".avi",
                    "video/vnd.divx", ".divx",
                    "video/f4v", ".f4v",
                    "video/x-f4v", ".f4v",
                    "video/flv", ".flv",
                    "video/flash", ".flv",
                    "application/flash-video", ".flv",
                    "video/x-ms-flv", ".flv",
                    "video/x-flash-video", ".flv",
                    "video/vnd.objectvideo", ".mp4",
                    "video/nsv", ".nsv",
                    "video/vnd.rn-realvideo", ".rv",
                    "video/x-ms-wma", ".wma" };

            // Keys are inserted in array order, so if a MIME type appeared twice, the later pair
            // would replace the earlier one's extension.
            int i = 0;
            // The loop stops once i reaches the array length; with an even length the last pair is
            // written at i = length - 2.
            while (i < mimeArray.length) {
                // This assumes the array alternates key and value, so its length must be even. An
                // odd length makes mimeArray[i+1] throw ArrayIndexOutOfBoundsException on the last
                // step. For example, i = 0 stores "text/vtt" -> ".vtt", then i = 2 stores
                // "text/srt" -> ".srt".
                map.put(mimeArray[i], mimeArray[i+1]);
                // The index advances by two so that i always lands on a MIME type, never on an
                // extension.
                i+=2;
            }
        }

        // Lookup is an exact, case-sensitive string match. A type with parameters such as
        // "audio/mpeg; charset=x" or different casing such as "Image/PNG" is not found and yields
        // "". A null or empty str is checked with isNullOrEmpty before the map is consulted.
        if (!isNullOrEmpty(str) && map.containsKey(str)) {
            // The cast is needed because the map is raw. It holds only while every value stored in
            // MIME_EXTENSIONS is a String, which the table above guarantees for its own entries.
            return (String)map.get(str);
        }
        // Unknown types give an empty string rather than null, so callers never receive null from
        // this method.
        return "";
    }
    /**
     * Matches a trailing "_digits", e.g. "clip_3" captures "clip".
     */
    public static Pattern numberedNamePattern = Pattern.compile("(.*)_\\d+$");
    public static final Map<String, String> settingsMapA = new HashMap<>();
    public static final Map<String, String> settingsMapB = new HashMap<>();
    public static final PreferenceStore siteSettingsStore = new PreferenceStore(true);
    /**
     * Only lines starting with a single digit, one non-digit and a digit after "public:" match,
     * such as "public:8,1".
     */
    public static final Pattern voldPublicPattern = Pattern.compile("^/dev/block/vold/public:[0-9][^0-9][0-9].*");

    public static Set<String> findStorageRoots(Context context, String[] mountLines) {
        if (context == null) {
            context = getAppContext();
        }

        Set<String> roots = new HashSet<>();

        String primaryStorage = getPrimaryStoragePath(context, false);
        if (!TextUtils.isEmpty(primaryStorage) && !primaryStorage.equals("/storage/emulated") && !primaryStorage.startsWith("/storage/emulated/")) {
            roots.add(primaryStorage);
        }

        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, "external");
        for (File externalFilesDir : externalFilesDirs) {
            if (externalFilesDir != null) {
                String path = externalFilesDir.getAbsolutePath();
                // The volume root is the part before "/Android/data"; canonicalizing it lets
                // symlinked paths compare equal.
                int index = path.lastIndexOf("/Android/data");
                if (index >= 0) {
                    String root = path.substring(0, index);
                    try {
                        root = new File(root).getCanonicalPath();
                    } catch (IOException ignored) {
                    }

                    if (root.toLowerCase().startsWith("/storage/") &&
                            countChar(root, '/') == 2 &&
                            !root.equals("/storage/emulated") && !root.startsWith("/storage/emulated/")) {
                        roots.add(root);
                    }
                }
            }
        }

        try {
            String[] lines = mountLines;
            if (lines == null) {
                lines = readFileText("/proc/mounts").split("\r?\n");
            }

            for (String line : lines) {
                // Mount points in /proc/mounts escape a space as "\040"; the second field is the
                // mount point.
                if (line.length() > 0 && voldPublicPattern.matcher(line).find()) {
                    String[] parts = line.split("\\s+");
                    if (parts.length > 1) {
                        String mountPoint = parts[1].replace("\\040", " ").replace("\\ ", " ");
                        // Paths under /mnt/media_rw/ are mapped to their /storage/ name so both
                        // sources give the same root.
                        if (mountPoint.startsWith("/mnt/media_rw/")) {
                            mountPoint = mountPoint.replaceFirst("/mnt/media_rw/", "/storage/");
                        }

                        // Only direct children of /storage such as "/storage/1234-ABCD" count, and
                        // emulated internal storage never does.
                        if (mountPoint.toLowerCase().startsWith("/storage/") &&
                                countChar(mountPoint, '/') == 2 &&
                                !mountPoint.equals("/storage/emulated") && !mountPoint.startsWith("/storage/emulated/")) {
                            roots.add(mountPoint);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return roots;
    }

    /**
     * The text includes speed only when both remaining time and speed are positive.
     */
    public static String buildProgressText(Context context, float progress, long currentBytes, long speed, int remainingSeconds, long totalBytes, long speedHint) {
        if (remainingSeconds > 0 && speed > 0) {
            return TextUtils.concat(
                    String.valueOf(progress), "% / ",
                    formatSize(false, speed, 1), " ",
                    context.getString(R.string.speed_per_second), " ",
                    context.getString(R.string.time_left, speedHint)
            ).toString();
        }
        if (remainingSeconds > 0) {
            return TextUtils.concat(
                    String.valueOf(progress), "% - ",
                    context.getString(R.string.size_and_time_left, totalBytes, speedHint)
            ).toString();
        }
        return formatTransferDetail(context, currentBytes, speed, 1);
    }

    public static void loadSettingsB(Gson gson, String json) {
        try {
            // Cleared first, so a null, unparsable or null-result JSON leaves the map empty.
            settingsMapB.clear();
            if (json == null) {
                return;
            }

            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null) {
                return;
            }

            // An empty JSON object stores a single "EMPTY" entry, which tells it apart from the
            // empty map left by null or a failed parse.
            if (map.size() == 0) {
                settingsMapB.put("EMPTY", "");
            } else {
                settingsMapB.putAll(map);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static synchronized String getFileName(Context context, DownloadInfo info, boolean force) {
        return resolveFileName(context, info, force, null);
    }

    public static String formatProgress(Context context, long downloadedBytes, long totalBytes) {
        return formatTransferDetail(context, downloadedBytes, totalBytes, 1);
    }

    public static String formatTransferDetail(Context context, long downloadedBytes, long totalBytes, int fileCount) {
        // A total of zero or less means the size is unknown.
        if (totalBytes <= 0) {
            if (downloadedBytes > 0) {
                return TextUtils.concat(formatSize(false, downloadedBytes, fileCount), " / ", context.getString(R.string.unknown_size)).toString();
            }
            return context.getString(R.string.unknown_size);
        }

        int mode = getSettings(context).getProgressTextMode();
        if (mode == 4) {
            // Overshoot is shown as 100% of the total. Otherwise the percentage truncates, e.g.
            // 2047 of 2048 bytes gives 99.
            if (downloadedBytes > totalBytes) {
                return TextUtils.concat("100% | ", formatSize(totalBytes), "/", formatSize(totalBytes)).toString();
            }
            long percent = (100 * downloadedBytes) / totalBytes;
            return TextUtils.concat(String.valueOf(percent), "% | ", formatSize(downloadedBytes), "/", formatSize(totalBytes)).toString();
        }
        if (mode == 3) {
            if (downloadedBytes > totalBytes) {
                return TextUtils.concat("100% | ", formatSize(false, totalBytes), "/", formatSize(false, totalBytes)).toString();
            }
            long percent = (100 * downloadedBytes) / totalBytes;
            return TextUtils.concat(String.valueOf(percent), "% | ", formatSize(false, downloadedBytes), "/", formatSize(false, totalBytes)).toString();
        }
        if (mode == 2) {
            // Modes 2 and 1 clamp the downloaded count to the total instead of printing a
            // percentage.
            return TextUtils.concat(formatSize(Math.min(downloadedBytes, totalBytes)), "/", formatSize(totalBytes)).toString();
        }
        if (mode == 1) {
            return TextUtils.concat(formatSize(false, Math.min(downloadedBytes, totalBytes), fileCount), "/", formatSize(false, totalBytes, fileCount)).toString();
        }

        if (downloadedBytes > totalBytes) {
            return TextUtils.concat("100% | ", formatSize(false, totalBytes, fileCount)).toString();
        }
        long percent = (100 * downloadedBytes) / totalBytes;
        return TextUtils.concat(String.valueOf(percent), "% | ", formatSize(false, totalBytes, fileCount)).toString();
    }

    public static void loadSettingsA(Gson gson, String json) {
        try {
            // Cleared first, so a null, unparsable or null-result JSON leaves the map empty.
            settingsMapA.clear();
            if (json == null) {
                return;
            }

            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null) {
                return;
            }

            // An empty JSON object stores a single "EMPTY" entry, which tells it apart from the
            // empty map left by null or a failed parse.
            if (map.size() == 0) {
                settingsMapA.put("EMPTY", "");
            } else {
                settingsMapA.putAll(map);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Resolves against appContext without the numbered-append step being forced.
     */
    public static synchronized String resolveName(String fileName, String folder) {
        DownloadInfo info = new DownloadInfo();
        info.setDirectory(fileName);
        info.setFileName(folder);
        return resolveFileName(appContext, info, false, null);
    }

    /**
     * Picks a name in the info's folder that is not yet taken and records it with addToSet. Every
     * path returns a name, falling back to the original when it is empty. The method is static
     * synchronized, so each check and its addToSet run under the AppUtils class lock, together
     * with getFileName and resolveName.
     */
    @SuppressWarnings("unchecked")
    public static synchronized String resolveFileName(Context context, DownloadInfo info, boolean allowAppend, Set<Integer> hashes) {
        Set<Integer> hashSet;
        String fileName = info.getFileName();
        if (isNullOrEmpty(fileName)) {
            return fileName;
        }

        String candidate;
        int originalHash = nameHash(fileName);
        String baseName = "";
        String extension = "";
        try {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex != -1) {
                extension = fileName.substring(dotIndex);
                baseName = fileName.substring(0, dotIndex);
                Matcher numberedMatcher = numberedNamePattern.matcher(baseName);
                if (numberedMatcher.find()) {
                    baseName = numberedMatcher.group(1);
                }
            } else {
                extension = "";
                baseName = fileName;
                Matcher numberedMatcher = numberedNamePattern.matcher(fileName);
                if (numberedMatcher.find()) {
                    baseName = numberedMatcher.group(1);
                }
            }

            boolean useExternalHashes = false;
            // When the caller passes hashes, that same set is used and gets the cached hashes
            // merged into it.
            hashSet = hashes;
            if (hashSet == null) {
                hashSet = toNameHashes(DownloadManager.getInstance().getDatabase().getDownloadNames(info.getDirectory(), info.getKey()));
            }

            Set<Integer> cachedHashes = (Set<Integer>) cache.get(info.getDirectory());
            if (cachedHashes != null) {
                hashSet.addAll(toNameHashes(cachedHashes));
            }

            // Without caller hashes, the original name and then base_1 to base_20 are checked
            // against both the hash set and the disk, e.g. "clip_3.mp4" tries "clip.mp4"? no,
            // "clip_1.mp4" first after the original.
            if (hashes == null) {
                if (new File(info.getDirectory()).canRead()) {
                    if (!hashSet.contains(originalHash) && !new File(info.getDirectory(), fileName).exists()) {
                        addToSet(info.getDirectory(), fileName);
                        return fileName;
                    }
                    for (int i = 1; i <= 20; i++) {
                        candidate = TextUtils.concat(baseName, "_", String.valueOf(i), extension).toString();
                        if (!hashSet.contains(nameHash(candidate)) && !new File(info.getDirectory(), candidate).exists()) {
                            addToSet(info.getDirectory(), candidate);
                            return candidate;
                        }
                    }
                }
            } else if (!hashSet.contains(originalHash) && !hashes.contains(originalHash)) {
                addToSet(info.getDirectory(), fileName);
                return fileName;
            }

            if (hashes == null) {
                SmartFile externalFile = new SmartFile(info.getDirectory(), fileName);
                if (externalFile.exists()) {
                    hashSet.add(nameHash(fileName));
                }

                String prefix = baseName + "_";
                File folderFile = new File(info.getDirectory());
                // If the folder can't be listed, later hash checks can't see what is on disk, so a
                // timestamp suffix is used instead of a numbered one.
                if (!isStorageUnavailable() && folderFile.canRead()) {
                    // The filter collects the names already present in the folder into the set
                    String suffix = extension;
                    String base = baseName;
                    Set<Integer> knownHashes = hashSet;
                    folderFile.listFiles(file -> matchesCandidate(suffix, base, prefix, knownHashes, file));
                    useExternalHashes = false;
                } else {
                    useExternalHashes = true;
                }
            }

            // Without allowAppend, an original name that is still free is kept as is.
            if (!allowAppend && !hashSet.contains(originalHash)) {
                addToSet(info.getDirectory(), fileName);
                return fileName;
            }

            // The base has any trailing "_digits" stripped, so a free "clip.mp4" is preferred over
            // numbering "clip_3.mp4" again.
            if (!hashSet.contains(nameHash(baseName + extension))) {
                candidate = baseName + extension;
                addToSet(info.getDirectory(), candidate);
                return candidate;
            }

            if (useExternalHashes) {
                candidate = TextUtils.concat(baseName, "_", String.valueOf(System.currentTimeMillis()), extension).toString();
                addToSet(info.getDirectory(), candidate);
                return candidate;
            }

            // Names are compared by nameHash only here, so a hash collision makes a free name
            // count as taken.
            for (int i = 1; i < 10000; i++) {
                candidate = TextUtils.concat(baseName, "_", String.valueOf(i), extension).toString();
                if (!hashSet.contains(nameHash(candidate))) {
                    addToSet(info.getDirectory(), candidate);
                    return candidate;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached on an exception or after all 9999 numbers are taken; this name is not checked
        // against the set.
        if (!isNullOrEmpty(baseName)) {
            candidate = baseName + "_1" + extension;
            addToSet(info.getDirectory(), candidate);
            return candidate;
        }
        addToSet(info.getDirectory(), fileName);
        return fileName;
    }

    public static String buildDownloadPath(Context context, String folder, int category, boolean hiddenCategory) {
        try {
            // The checks run in this order: flat plus general gives the folder itself, and a
            // hidden category wins over general.
            if (getSettings(context).isFlatLayout() && getSettings(context).isGeneralLayout()) {
                return folder;
            }
            if (hiddenCategory) {
                return folder + "/.hidden";
            }
            if (getSettings(context).isGeneralLayout()) {
                return folder + "/General";
            }

            String categoryFolder = "/Others";
            // Unlisted categories go to "/Others". Category 8 needs torrents enabled, and 9 goes
            // to "/Videos" or "/Subtitles" by setting.
            switch (category) {
                case 4:
                    categoryFolder = "/Videos";
                    break;
                case 6:
                    categoryFolder = "/Programs";
                    break;
                case 5:
                    categoryFolder = "/Photos";
                    break;
                case 3:
                    categoryFolder = "/Music";
                    break;
                case 1:
                    categoryFolder = "/Compressed";
                    break;
                case 8:
                    categoryFolder = isTorrentsEnabled() ? "/Torrents" : "/Others";
                    break;
                case 9:
                    categoryFolder = getSettings(context).isVideosFolderEnabled() ? "/Videos" : "/Subtitles";
                    break;
                case 2:
                    categoryFolder = "/Documents";
                    break;
            }
            return folder + categoryFolder;
        } catch (Exception ignored) {
        }
        // Any exception while reading settings gives an empty path.
        return "";
    }

    public static void loadWebsiteSettings(Gson gson, String json) {
        try {
            siteSettingsStore.clear();
            if (json == null) {
                return;
            }

            Map<String, WebsiteSettingsInfo> siteSettings = gson.fromJson(json, new TypeToken<Map<String, WebsiteSettingsInfo>>() {
            }.getType());
            if (siteSettings == null) {
                return;
            }

            // Each entry gets its map key and a 1-based position in the order Gson returns the
            // entries.
            int order = 0;
            for (Map.Entry<String, WebsiteSettingsInfo> entry : siteSettings.entrySet()) {
                entry.getValue().setTextA(entry.getKey()).setValueLevel(++order);
                entry.getValue().setDefaultFlag(false);
            }
            siteSettingsStore.addAll(siteSettings.values());
            siteSettings.clear();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null or empty argument gives false; the first matching value stops the scan.
     */
    public static boolean anyPatternMatches(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isPatternMatch(toRegex(value))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the folder or name is empty or construction throws.
     */
    public static SmartFile getArchiveFile(Context context, DownloadInfo info) {
        try {
            if (!isNullOrEmpty(info.getDirectory()) && !isNullOrEmpty(info.getFileName())) {
                return new SmartFile(info.getDirectory(), info.getFileName());
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    public static Pattern AES128_METHOD_PATTERN =
            Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", Pattern.CASE_INSENSITIVE);
    public static Pattern EXT_X_BYTERANGE_PATTERN =
            Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", Pattern.CASE_INSENSITIVE);
    public static Pattern EXTINF_PATTERN = Pattern.compile("#EXTINF *[:|=] *([0-9.]+)");
    public final static Map sCache;
    public final static Object LOCK;
    public final static Map sIndexMap;
    public final static SimpleDateFormat TIME_FORMAT_24;
    public final static SimpleDateFormat TIME_FORMAT_12;

    static {
        sIndexMap = new HashMap();
        sCache = new HashMap();
        LOCK = new Object();
        TIME_FORMAT_24 = new SimpleDateFormat("HH:mm:ss");
        TIME_FORMAT_12 = new SimpleDateFormat("hh:mm:ss a");
    }

    public static DownloadTask2 buildTask(boolean randomRead, boolean throwDrmError, String murl, String mime, int signature, String[] lines, long bps, String referer, String origin, String contentType, String contentDisposition, String userAgent, String accept, String acceptLang, boolean explicit, AtomicBoolean cancelled, String title, String std, AtomicInteger contentLength, AtomicReference errorMessage, String escaped, Map tags) throws DownloadError {

        // Lines Checker
        if (lines == null || lines.length <= 0) {
            // A null or empty playlist yields null, not a task.
            return null;
        }

        // Variables
        long sizeInBytes;
        List queue = new ArrayList();
        double duration = 0;
        boolean exploded = true; // No segment URL is pending
        boolean initMap = false;
        boolean mapSeen = false;
        long byteOffset = 0;
        Set keyURIs = new HashSet();
        boolean validAesEnabled = true;
        Double firstExtInfDuration = null;
        String iv = "";
        String keyUri = "";
        String byteRange = "";
        int sequenceNumber = 0;
        DownloadTask2 task = new DownloadTask2(murl);
        task.setTitle(title);
        task.setStd(std);
        UrlResult keyResult = new UrlResult<>(new HashMap(2), Boolean.TRUE);
        HashMap kmap = new HashMap();

        // Match lines
        for (int i = 0; i < lines.length; ++i) {
            String ln = lines[i];
            ln = ln.trim();
            // Blank lines and #SEGMENT-SIZE lines never reach any tag handling.
            if (ln.length() == 0 || ln.startsWith("#SEGMENT-SIZE")) {
                continue;
            }

            // Check if it is EXT-X-MEDIA-SEQUENCE
            if (ln.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                Matcher matcher = MEDIA_SEQUENCE_PATTERN.matcher(ln);
                if (matcher.find()) {
                    sequenceNumber = (int) parseSequence(matcher.group(1));
                }
            }

            // Check if it is EXT-X-KEY
            else if (ln.startsWith("#EXT-X-KEY") && !isExcludedKey(ln)) {

                // Only AES-128 keys are supported
                if (!ln.toUpperCase().contains("AES-128")) {
                    task.setUnsupported(true);
                }

                // Check for decryption key
                if (AES128_METHOD_PATTERN.matcher(ln).find()) {
                    // The look-ahead collects key URIs only once, until a discontinuity reset sets
                    // validAesEnabled again.
                    if (validAesEnabled) {
                        validAesEnabled = false;
                        Matcher matcher = pickUriPattern(ln).matcher(ln);
                        if (matcher.find()) {
                            keyURIs.add(matcher.group(1).trim());
                        }

                        // Collect the key URIs of all following EXT-X-KEY tags
                        for (int j = i + 1; j < lines.length; ++j) {
                            String line = lines[j].trim();
                            if (!line.startsWith("#EXT-X-KEY") || isExcludedKey(line)) {
                                continue;
                            }
                            // Only AES-128 keys are supported
                            if (!line.toUpperCase().contains("AES-128")) {
                                task.setUnsupported(true);
                            } else {
                                Matcher m = pickUriPattern(line).matcher(line);
                                if (m.find()) {
                                    keyURIs.add(m.group(1).trim());
                                }
                            }
                        }
                    }
                    // With randomRead and more than one distinct key URI, no key is resolved, and
                    // only the IV is tracked in the else branch.
                    if (randomRead && keyURIs.size() > 1) {
                        task.setMultipleKeys(true);
                    } else if (!task.isUnsupported() && !task.hasMultipleKeys()) {
                        Matcher matcher = pickUriPattern(ln).matcher(ln);
                        if (matcher.find()) {
                            keyUri = resolveKeyUri(
                                    keyResult,
                                    matcher.group(1), murl, referer, origin, contentType, contentDisposition, userAgent, accept, acceptLang, explicit, contentLength, errorMessage, kmap, tags);
                            if (!isNoKey(matcher.group(1), true) && hasKeyValue(keyUri)) {
                                // A single key URI without throwDrmError marks the key as failed.
                                // Several key URIs, or throwDrmError, mark the task unsupported.
                                if (keyURIs.size() <= 1 && !throwDrmError) {
                                    task.setKeyFailed(true);
                                } else {
                                    task.setUnsupported(true);
                                }
                            }
                            // The IV is resolved with the current media sequence number, so
                            // EXT-X-MEDIA-SEQUENCE must come before the key tag to take effect.
                            iv = resolveIv(ln, sequenceNumber, matcher.group(1), murl);
                        } else {
                            task.setUnsupported(true);
                        }
                    } else {
                        Matcher matcher = pickUriPattern(ln).matcher(ln);
                        String uri = "";
                        if (matcher.find()) {
                            uri = matcher.group(1);
                        }
                        iv = resolveIv(ln, sequenceNumber, uri, murl);
                    }
                }
            }

            // Check if it starts with EXT-X-MAP
            if (ln.startsWith("#EXT-X-MAP")) {
                Matcher matcher = pickUriPattern(ln).matcher(ln);
                if (matcher.find()) {
                    Matcher m = BYTERANGE_PATTERN.matcher(ln);
                    if (m.find()) {
                        // The map's BYTERANGE attribute is rewritten into EXT-X-BYTERANGE form so
                        // the same range parsing applies. For example, BYTERANGE="720@0" becomes
                        // "#EXT-X-BYTERANGE:720@0".
                        byteRange = "#EXT-X-BYTERANGE:" + m.group(1).trim();
                    } else {
                        byteRange = "";
                    }
                    ln = matcher.group(1).trim();
                    // The map counts as an init map only when it comes before every queued
                    // segment.
                    if (queue.size() == 0) {
                        initMap = true;
                    }
                    mapSeen = true;
                    exploded = false; // The map URI is queued as a segment
                }
            }

            // Check if it starts with EXTINF
            else if (ln.startsWith("#EXTINF")) {
                Matcher m = EXTINF_PATTERN.matcher(ln);
                boolean found = m.find();
                if (!found) {
                    task.setUnsupported(true);
                }
                double dur = found ? parseDuration(m.group(1), 0) : 0;
                if (dur <= 0) {
                    task.setUnsupported(true);
                }
                duration += dur;
                if (firstExtInfDuration == null) {
                    firstExtInfDuration = dur;
                }
                for (int j = i + 1; j < lines.length; j++) {
                    String line = lines[j].trim();
                    if (line.startsWith("#EXT-X-BYTERANGE")) {
                        byteRange = line;
                    } else if (line.startsWith("#EXT-X-KEY")) {
                        // Once several key URIs are known, key tags after an EXTINF are ignored.
                        if (keyURIs.size() > 1) {
                            continue;
                        }
                        Matcher m2 = pickUriPattern(line).matcher(line);
                        if (m2.find()) {
                            keyUri = resolveKeyUri(
                                    keyResult,
                                    m2.group(1), murl, referer, origin, contentType, contentDisposition, userAgent, accept, acceptLang, explicit, contentLength, errorMessage, kmap, tags);
                            if (!isNoKey(m2.group(1), true) && hasKeyValue(keyUri)) {
                                if (throwDrmError) {
                                    task.setUnsupported(true);
                                } else {
                                    task.setKeyFailed(true);
                                }
                            }
                            iv = resolveIv(line, sequenceNumber, m2.group(1), murl);
                        } else {
                            task.setUnsupported(true);
                        }
                    }
                    // The first line that is no EXT tag is the segment URL
                    else if (!line.startsWith("#EXT-")) {
                        // Setting i to j - 1 makes the next outer iteration read the segment URL,
                        // with exploded still false, so it gets queued. The BYTERANGE and KEY
                        // lines in between are skipped by the outer loop. If no URL line follows,
                        // i stays unchanged and the outer loop reads those lines itself.
                        i = j - 1;
                        break;
                    }
                }
                exploded = false;
                continue;
            }

            // Check if it is a discontinuity and looks like a playlist
            else if (isDiscontinuity(ln) && queue.size() == 1) {
                queue.clear();
                keyURIs.clear();
                validAesEnabled = true;
                exploded = true;
                byteRange = "";
                iv = "";
                keyUri = "";
                firstExtInfDuration = null;
                duration = 0;
                initMap = false;
                byteOffset = 0;
                mapSeen = false;
                continue;
            }

            // Last EXTINF seen
            boolean discontinuity = !exploded;

            // Check if segment has byte range
            if (discontinuity) {

                // br1 ends up as the first byte and br2 as the last, both inclusive. byteOffset
                // carries the end to the next segment. For "#EXT-X-BYTERANGE:1000@500" the range
                // is 500..1499 and the next offset is 1500. A following "#EXT-X-BYTERANGE:200"
                // with no @ then gives 1500..1699.
                long br2 = -1;
                long br1 = -1;

                if (!TextUtils.isEmpty(byteRange)) {
                    Matcher m = EXT_X_BYTERANGE_PATTERN.matcher(byteRange);
                    if (m.find()) {
                        br1 = parseLong(m.group(1), -1);
                        if (!TextUtils.isEmpty(m.group(3))) {
                            byteOffset = parseLong(m.group(3), 0);
                        }
                        if (byteOffset >= 0) {
                            br1 += byteOffset;
                        }
                        br2 = br1 - 1;
                        long nextOffset = br1;
                        br1 = byteOffset;
                        byteOffset = nextOffset;
                    }
                    byteRange = "";
                }

                // Cool now process the segments!
                String segmentUrl = resolveSegmentUrl(murl, ln);

                if (br1 >= 0 && br2 >= 0) {
                    queue.add(new ThreadInfo(queue.size(), "", br1, br2, 0L, 0L).setHasByteRange(true).setUrl(segmentUrl)
                            .setM3u8Key(keyUri).setM3u8Iv(iv).setM3u8RawUrl(resolveUrl(murl, ln)));
                } else {
                    queue.add(new ThreadInfo(queue.size(), "", 0L, 0L).setUrl(segmentUrl)
                            .setM3u8Key(keyUri).setM3u8Iv(iv).setM3u8RawUrl(resolveUrl(murl, ln)));
                }
                exploded = true;
            }
        }

        // Lets see what else we have...
        if (duration <= 0) {
            task.setUnsupported(true);
        }
        // Cancellation is checked after parsing and after each probe fetch, and returns null
        // instead of a task.
        if (cancelled != null && cancelled.get()) {
            return null;
        }

        boolean complete = true;
        int offset = 0;

        // See if we have a init-map
        if (initMap) {
            ((ThreadInfo) queue.get(0)).setM3u8ThreadType(1);
            offset++;
        }
        task.setDuration(duration);

        // Load the first media segment to get more information like resolution
        if (queue.size() <= offset) {
            return null;
        }
        ThreadInfo segment = (ThreadInfo) queue.get(offset);

        UrlResult result = fetchUrlResult(murl, segment.getM3u8RawUrl(), false, signature, segment.getId(), segment.getPosition(), segment.getStart(), segment.getEnd(), segment.getUrl(), new StringBuilder(), referer, origin, contentType, contentDisposition, userAgent, accept, explicit, contentLength, errorMessage, cancelled, mapSeen, escaped, tags);
        if (cancelled != null && cancelled.get()) {
            return null;
        }
        boolean useProxy = false;
        // Only when the first fetch returns nothing and the host matches the proxy pattern is it
        // retried with the unwrapped URL. useProxy then rewrites every segment below.
        if ((result == null || result.first() == null) && extractHost(segment.getUrl()).matches("proxy-([^/]*)\\.dailymotion\\.com")) {
            task.markProxyBypassed();
            result = fetchUrlResult(murl, segment.getM3u8RawUrl(), false, signature, segment.getId(), segment.getPosition(), segment.getStart(), segment.getEnd(), unwrapProxyUrl(segment.getUrl()), new StringBuilder(), referer, origin, contentType, contentDisposition, userAgent, accept, explicit, contentLength, errorMessage, cancelled, mapSeen, escaped, tags);
            useProxy = true;
        }

        if (cancelled != null && cancelled.get()) {
            return null;
        }
        // Even without probe information the task is returned with all segments, marked
        // unsupported.
        if (result == null || result.first() == null) {
            // No information about the first segment, push all segments anyway
            task.setUnsupported(true);
            for (ThreadInfo next : (List<ThreadInfo>) queue) {
                task.addSegment(next);
            }
            return task;
        }

        // Set the cookies
        if (!TextUtils.isEmpty((String) result.second())) {
            task.setCookies((String) result.second());
        }

        // Set filename, mimetype and type
        String mimeType = ((DownloadTaskInfo) result.first()).getMimeType();
        task.setMimeType(mimeType);
        if (hasKeyValue(task.getFileName())) {
            task.setFileName(((DownloadTaskInfo) result.first()).getFileName(),
                    signature == 2);
        }
        if (matchesMime(mime, "audio/mpegurl", "audio/x-mpegurl") || isAudioOnlyUrl(murl)) {
            task.setContentType(shouldUseAac(true) ? "audio/aac" : "audio/mp2t");
            task.setMediaType(DownloadTask2.MediaType.AUDIO);
            String fn = task.getFileName();
            // "clip.m3u8" becomes "clip" plus ".aac" or ".ts". A name with no dot keeps all of its
            // text.
            int dot = fn.lastIndexOf('.');
            String name = fn;
            if (dot != -1) {
                name = name.substring(0, dot);
            }
            task.setFileName(name + (shouldUseAac(true) ? ".aac" : ".ts"), true);
        } else if (hasKeyValue(task.getContentType()) || hasMimePrefix(((DownloadTaskInfo) result.first()).getContentType(), "audio/")) {
            task.setContentType(((DownloadTaskInfo) result.first()).getContentType());
            task.setMediaType(((DownloadTaskInfo) result.first()).getMediaType());
        }
        // A contentLength holding 1 keeps range support, even when the probe reports none.
        if (!((DownloadTaskInfo) result.first()).supportsRange() && (contentLength == null || contentLength.get() != 1)) {
            task.setSupportsRange(false);
        }

        // Add all segments
        for (ThreadInfo next : (List<ThreadInfo>) queue) {
            if (useProxy) {
                next.setUrl(unwrapProxyUrl(next.getUrl()));
            }
            // Only the queued entry that matches the probed first segment receives the probed
            // values and the first EXTINF duration.
            if (next.getId() == ((DownloadTaskInfo) result.first()).getFirstSegment().getId()) {
                next.setFileEnd(((DownloadTaskInfo) result.first()).getFirstSegment().getFileEnd());
                next.setSpeed(firstExtInfDuration == null ? 0d : firstExtInfDuration);
                next.setResolvedUrl(((DownloadTaskInfo) result.first()).getFirstSegment().getResolvedUrl());
            }
            task.addSegment(next);
        }

        // Get file size approximate
        sizeInBytes = (long) (bps * duration);
        task.setTotalSize(sizeInBytes);

        task.setComplete(complete);

        // Check if we need to enable hls stream de-muxer
        boolean demux = shouldUseAac(false);
        if (demux) {
            // The de-muxer is enabled only when shouldUseAac(false) holds and either a map was
            // seen or the media type is audio.
            demux = mapSeen || task.getMediaType(true)
                    == DownloadTask2.MediaType.AUDIO;
        }
        task.setDemux(demux);

        if (!hasKeyValue(keyUri)) {
            task.setEncrypted(true);
        }

        // Construct HLS metadata
        Map map = new HashMap(4);
        map.put("mdur", formatDuration(task.getMediaDuration()));
        map.put("width", formatDimension(task.getWidth()).toLowerCase());
        map.put("height", formatDimension(task.getHeight()).toLowerCase());
        map.put("tcount", String.valueOf(queue.size()));
        task.setMetadata(getGson().toJson(map));
        return task;
    }

    /**
     * A null or empty key, or one with no entry, yields 0.
     */
    public static int getIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Integer index = (Integer) sIndexMap.get(key);
        return index != null ? index : 0;
    }
    public static Map uriCache;
    /**
     * SimpleDateFormat instances are not thread-safe; shared use from several threads needs
     * outside synchronization.
     */
    public static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm:ss a");

    public static DownloadStatusHolder parseMediaPlaylist(boolean isSegmentQualifier, boolean preferFallback,
            String playlistUrl, String mimeType, int requestMode, String[] lines, String userAgent, String pageOrigin,
            String referer, String cookies, String proxyHost, String proxyAuth, String keyHint,
            boolean followRedirects, AtomicBoolean cancelled, String pageUrl, String title,
            AtomicInteger streamMode, AtomicReference resultRef, String cacheKey, Map headers)
            throws DownloadException {
        try {
            List<ThreadInfo> threads = new ArrayList<>();
            Set<String> keyUris = new HashSet<>();
            DownloadStatusHolder status = new DownloadStatusHolder(playlistUrl);
            status.setPageUrl(pageUrl);
            status.setTitle(title);
            HashMap keyCache = new HashMap<>();
            CosmeticFilterSetResult keyResult = new CosmeticFilterSetResult<>(new HashMap(2), Boolean.TRUE);
            boolean hasInitSegment = false;
            boolean hasMap = false;
            int mediaSequence = 0;
            String segmentKeyInfo = "";
            String byteRangeLine = "";
            String keyData = "";
            Double firstSegmentDuration = null;
            boolean firstKeyLine = true;
            long byteRangeOffset = 0L;
            boolean segmentPending = false;
            double totalDuration = 0.0;
            for (int index = 0; index < lines.length; index++) {
                String line = lines[index].trim();
                // Blank lines and #SEGMENT-SIZE lines are skipped entirely.
                if (line.length() != 0 && !line.startsWith("#SEGMENT-SIZE")) {
                    if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                        Matcher matcher = mediaSequencePattern.matcher(line);
                        if (matcher.find()) {
                            mediaSequence = toIntOrZero(matcher.group(1));
                        }
                    } else if (line.startsWith("#EXT-X-KEY") && !matchesUpstreamDomain(line)) {
                        // Any key method other than AES-128 forces single-stream mode.
                        if (!line.toUpperCase().contains("AES-128")) {
                            status.setSingleStream(true);
                        }
                        if (aes128Pattern.matcher(line).find()) {
                            // The forward scan runs only once per playlist, so keyUris holds every
                            // distinct AES-128 key URI before any decision uses its size.
                            if (firstKeyLine) {
                                // Collect the distinct key URIs of the whole playlist once
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                if (keyUriMatcher.find()) {
                                    keyUris.add(keyUriMatcher.group(1).trim());
                                }
                                for (int next = index + 1; next < lines.length; next++) {
                                    String nextLine = lines[next].trim();
                                    if (nextLine.startsWith("#EXT-X-KEY") && !matchesUpstreamDomain(nextLine)) {
                                        if (!nextLine.toUpperCase().contains("AES-128")) {
                                            status.setSingleStream(true);
                                        } else {
                                            Matcher nextKeyMatcher = pickUriPattern(nextLine).matcher(nextLine);
                                            if (nextKeyMatcher.find()) {
                                                keyUris.add(nextKeyMatcher.group(1).trim());
                                            }
                                        }
                                    }
                                }
                                firstKeyLine = false;
                            }
                            // With the qualifier set, more than one distinct key URI marks the
                            // stream incompatible and no key is fetched.
                            if (isSegmentQualifier && keyUris.size() > 1) {
                                status.setIncompatible(true);
                            } else if (!status.isProtected() && !status.isUnsupported()) {
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                if (keyUriMatcher.find()) {
                                    keyData = resolveKeyData(keyResult, keyUriMatcher.group(1), playlistUrl, userAgent,
                                            pageOrigin, referer, cookies, proxyHost, proxyAuth, keyHint,
                                            followRedirects, streamMode, resultRef, keyCache, headers);
                                    // A failed fetch of a non-inline key is fatal only for a
                                    // single-key playlist without fallback; otherwise the stream
                                    // falls back to single-stream mode.
                                    if (!isInlineUri(keyUriMatcher.group(1), true) && isBlank(keyData)) {
                                        if (keyUris.size() <= 1 && !preferFallback) {
                                            status.setKeyUnavailable(true);
                                        } else {
                                            status.setSingleStream(true);
                                        }
                                    }
                                    // This key info applies to every following entry until another
                                    // key tag replaces it.
                                    segmentKeyInfo = buildSegmentUrl(line, mediaSequence, keyUriMatcher.group(1),
                                            playlistUrl);
                                } else {
                                    status.setSingleStream(true);
                                }
                            } else {
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                segmentKeyInfo = buildSegmentUrl(line, mediaSequence,
                                        keyUriMatcher.find() ? keyUriMatcher.group(1) : "", playlistUrl);
                            }
                        }
                    }
                    if (line.startsWith("#EXT-X-MAP")) {
                        Matcher mapUriMatcher = pickUriPattern(line).matcher(line);
                        if (mapUriMatcher.find()) {
                            Matcher mapRangeMatcher = byteRangeAttrPattern.matcher(line);
                            if (mapRangeMatcher.find()) {
                                // The map's BYTERANGE attribute is rewritten as a BYTERANGE tag so
                                // the same tag pattern below parses both forms.
                                byteRangeLine = "#EXT-X-BYTERANGE:" + mapRangeMatcher.group(1).trim();
                            } else {
                                byteRangeLine = "";
                            }
                            // The initialization segment is added as a regular entry below
                            line = mapUriMatcher.group(1).trim();
                            if (threads.size() == 0) {
                                // The map counts as an init segment only when it comes before any
                                // entry, so it becomes entry 0.
                                hasInitSegment = true;
                            }
                            hasMap = true;
                            segmentPending = true;
                        }
                    } else {
                        if (line.startsWith("#EXTINF")) {
                            Matcher durationMatcher = extInfPattern.matcher(line);
                            if (durationMatcher.find()) {
                                double duration = parseDouble(durationMatcher.group(1), 0.0);
                                if (duration > 0.0) {
                                    totalDuration += duration;
                                }
                                if (firstSegmentDuration == null) {
                                    firstSegmentDuration = duration;
                                }
                            } else {
                                firstSegmentDuration = 0.0;
                            }
                            // Read the tags that belong to this segment up to its URI line
                            for (int next = index + 1; next < lines.length; next++) {
                                String nextLine = lines[next].trim();
                                if (nextLine.startsWith("#EXT-X-BYTERANGE")) {
                                    byteRangeLine = nextLine;
                                } else if (nextLine.startsWith("#EXT-X-KEY")) {
                                    // Per-segment keys are resolved only while at most one
                                    // distinct key URI is known; with several, the key stays as
                                    // last set.
                                    if (keyUris.size() <= 1) {
                                        Matcher keyUriMatcher = pickUriPattern(nextLine).matcher(nextLine);
                                        if (keyUriMatcher.find()) {
                                            keyData = resolveKeyData(keyResult, keyUriMatcher.group(1), playlistUrl,
                                                    userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                                                    keyHint, followRedirects, streamMode, resultRef, keyCache,
                                                    headers);
                                            if (!isInlineUri(keyUriMatcher.group(1), true) && isBlank(keyData)) {
                                                if (preferFallback) {
                                                    status.setSingleStream(true);
                                                } else {
                                                    status.setKeyUnavailable(true);
                                                }
                                            }
                                            segmentKeyInfo = buildSegmentUrl(nextLine, mediaSequence,
                                                    keyUriMatcher.group(1), playlistUrl);
                                        } else {
                                            status.setSingleStream(true);
                                        }
                                    }
                                } else if (!nextLine.startsWith("#EXT-")) {
                                    // Leaves index one before the URI line so the outer loop's
                                    // increment lands on it; tags between are consumed here.
                                    index = next - 1;
                                    break;
                                }
                            }
                            segmentPending = true;
                            continue;
                        }
                        // A second playlist following the first entry starts the parsing over
                        if (isNewPlaylistStart(line) && threads.size() == 1) {
                            threads.clear();
                            keyUris.clear();
                            firstKeyLine = true;
                            segmentPending = false;
                            segmentKeyInfo = "";
                            byteRangeLine = "";
                            keyData = "";
                            firstSegmentDuration = null;
                            totalDuration = 0.0;
                            hasInitSegment = false;
                            byteRangeOffset = 0L;
                            hasMap = false;
                            continue;
                        }
                    }
                    if (segmentPending) {
                        // Cancellation is checked before each entry is added; a cancelled parse
                        // returns null, not a partial result.
                        if (cancelled != null && cancelled.get()) {
                            return null;
                        }
                        boolean noByteRange = TextUtils.isEmpty(byteRangeLine);
                        long rangeStart = -1L;
                        long rangeEnd;
                        if (!noByteRange) {
                            // Worked example: "#EXT-X-BYTERANGE:1000@500" gives offset 500, limit
                            // 1500, range 500..1499, and the next offset 1500. Without "@offset",
                            // the range continues from where the previous one ended.
                            Matcher byteRangeInfo = byteRangeTagPattern.matcher(byteRangeLine);
                            if (byteRangeInfo.find()) {
                                long rangeLimit = parseLong(byteRangeInfo.group(1), -1L);
                                if (!TextUtils.isEmpty(byteRangeInfo.group(3))) {
                                    byteRangeOffset = parseLong(byteRangeInfo.group(3), 0L);
                                }
                                if (byteRangeOffset >= 0L) {
                                    rangeLimit = byteRangeOffset + rangeLimit;
                                }
                                rangeEnd = rangeLimit - 1L;
                                rangeStart = byteRangeOffset;
                                byteRangeOffset = rangeLimit;
                            } else {
                                rangeEnd = -1L;
                            }
                            // A byte range is used by one entry only.
                            byteRangeLine = "";
                        } else {
                            rangeStart = -1L;
                            rangeEnd = -1L;
                        }
                        String segmentUrl = resolveSegmentUrl(playlistUrl, line);
                        // The ranged entry is built only when both bounds are non-negative;
                        // otherwise the whole resource is used.
                        if (rangeStart >= 0L && rangeEnd >= 0L) {
                            threads.add(new ThreadInfo(threads.size(), "", rangeStart, rangeEnd, 0L, 0L).setHasByteRange(true)
                                    .setUrl(segmentUrl).setM3u8Key(keyData).setM3u8Iv(segmentKeyInfo)
                                    .setM3u8RawUrl(pickSegmentReferer(playlistUrl, line)));
                        } else {
                            threads.add(new ThreadInfo(threads.size(), "", 0L, 0L).setUrl(segmentUrl).setM3u8Key(keyData)
                                    .setM3u8Iv(segmentKeyInfo).setM3u8RawUrl(pickSegmentReferer(playlistUrl, line)));
                        }
                        segmentPending = false;
                    }
                }
            }
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            // Marks entry 0 so the init segment is told apart from media segments.
            if (hasInitSegment) {
                threads.get(0).setM3u8ThreadType(1);
            }
            status.setDuration(totalDuration);
            // With no entries, or an init segment and nothing after it, this get throws; the catch
            // below turns that into a null result.
            ThreadInfo probeThread = hasInitSegment ? threads.get(1) : threads.get(0);
            CosmeticFilterSetResult streamInfo = fetchStreamInfo(playlistUrl, probeThread.getM3u8RawUrl(), false, requestMode,
                    probeThread.getId(), probeThread.getPosition(), probeThread.getStart(), probeThread.getEnd(), probeThread.getUrl(),
                    new StringBuilder(), userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                    followRedirects, streamMode, resultRef, cancelled, hasMap, cacheKey, headers);
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            boolean proxyStripped;
            // The retry happens only when probing failed and the segment host matches the proxy-*
            // pattern; otherwise proxyStripped stays false.
            if (streamInfo != null && streamInfo.getStream() != null
                    || !extractHost(probeThread.getUrl()).matches("proxy-([^/]*)\\.dailymotion\\.com")) {
                proxyStripped = false;
            } else {
                // Retry without the proxy host when the proxied segment could not be probed
                status.clearProxy();
                streamInfo = fetchStreamInfo(playlistUrl, probeThread.getM3u8RawUrl(), false, requestMode, probeThread.getId(),
                        probeThread.getPosition(), probeThread.getStart(), probeThread.getEnd(), stripProxy(probeThread.getUrl()),
                        new StringBuilder(), userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                        followRedirects, streamMode, resultRef, cancelled, hasMap, cacheKey, headers);
                proxyStripped = true;
            }
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            if (streamInfo != null && streamInfo.getStream() != null) {
                if (!TextUtils.isEmpty((CharSequence) streamInfo.getUrlValue())) {
                    status.setResolution((String) streamInfo.getUrlValue());
                }
                status.setContentLength(((MediaStream) streamInfo.getStream()).getResolution());
                if (isBlank(status.getFileName())) {
                    status.setFileName(((MediaStream) streamInfo.getStream()).getUrl(), requestMode == 2);
                }
                if (!equalsAny(mimeType, "audio/mpegurl", "audio/x-mpegurl") && !isSpecialSource(playlistUrl)) {
                    if (isBlank(status.getContentType())
                            || hasMimePrefix(((MediaStream) streamInfo.getStream()).getContentType(), "audio/")) {
                        status.setMimeType(((MediaStream) streamInfo.getStream()).getContentType());
                        status.setType(((MediaStream) streamInfo.getStream()).getType());
                    }
                } else {
                    status.setMimeType(shouldUseAac(true) ? "audio/aac" : "audio/mp2t");
                    status.setType(DownloadStatusHolder.MediaType.AUDIO);
                    String currentName = status.getFileName();
                    // Drops the last extension, e.g. "clip.m3u8" becomes "clip.aac" or "clip.ts";
                    // a name with no dot is kept whole.
                    int lastDot = currentName.lastIndexOf(46);
                    String baseName = lastDot != -1 ? currentName.substring(0, lastDot) : currentName;
                    status.setFileName(new StringBuilder().append(baseName)
                            .append(shouldUseAac(true) ? ".aac" : ".ts").toString(), true);
                }
                if (!((MediaStream) streamInfo.getStream()).isAudioOnly()
                        && (streamMode == null || streamMode.get() != 1)) {
                    status.setSingle(false);
                }
                for (ThreadInfo thread : threads) {
                    // Once the probe needed the proxy removed, every entry is rewritten the same
                    // way so all segments use the probed form.
                    if (proxyStripped) {
                        thread.setUrl(stripProxy(thread.getUrl()));
                    }
                    // Only entries whose value equals the probed stream's crypto content type get
                    // its bandwidth, relative URL and first segment duration.
                    if (thread.getId() == ((MediaStream) streamInfo.getStream()).getCryptoSettings().getContentType()) {
                        thread.setFileEnd(((MediaStream) streamInfo.getStream()).getCryptoSettings().getBandwidth());
                        thread.setSpeed(firstSegmentDuration == null ? 0.0 : firstSegmentDuration.doubleValue());
                        thread.setResolvedUrl(((MediaStream) streamInfo.getStream()).getCryptoSettings().getRelativeUrl());
                    }
                    status.addThread(thread);
                }
                // Audio is set only when shouldUseAac allows it and the stream has a map or is
                // typed as audio.
                status.setAudio(shouldUseAac(false)
                        && (hasMap || status.getType(true) == DownloadStatusHolder.MediaType.AUDIO));
                if (!isBlank(keyData)) {
                    status.setSegmented(true);
                }
                Map metadata = new HashMap<>(4);
                metadata.put("mdur", formatDuration(status.getDurationTotal()));
                metadata.put("width", formatValue(status.getWidth()).toLowerCase());
                metadata.put("height", formatValue(status.getHeight()).toLowerCase());
                metadata.put("tcount", String.valueOf(threads.size()));
                status.setMetadata(getGson().toJson(metadata));
            } else {
                status.setSingleStream(true);
                for (ThreadInfo thread : threads) {
                    status.addThread(thread);
                }
            }
            return status;
        } catch (Throwable th) {
            if (th instanceof DownloadException) {
                throw (DownloadException) th;
            }
            return null;
        }
    }

    public static DownloadStatusHolder parsePlaylistIfAny(boolean isSegmentQualifier, boolean preferFallback,
            String playlistUrl, String mimeType, int requestMode, String[] lines, String userAgent, String pageOrigin,
            String referer, String cookies, String proxyHost, String proxyAuth, String keyHint,
            boolean followRedirects, AtomicBoolean cancelled, String pageUrl, String title,
            AtomicInteger streamMode, AtomicReference resultRef, String cacheKey, Map headers)
            throws DownloadException {
        // Null or empty input returns null without parsing.
        if (lines == null || lines.length <= 0) {
            return null;
        }
        return parseMediaPlaylist(isSegmentQualifier, preferFallback, playlistUrl, mimeType, requestMode, lines,
                userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth, keyHint, followRedirects, cancelled,
                pageUrl, title, streamMode, resultRef, cacheKey, headers);
    }

    public static String pickSegmentReferer(String refererUrl, String segmentUrl) {
        // The segment line is returned only when the referer URL has a query string and the
        // segment is not a placeholder; otherwise "".
        return (refererUrl == null || segmentUrl == null || !refererUrl.contains("?") || isPlaceholder(segmentUrl)) ? "" : segmentUrl;
    }

    public static Intent buildOpenIntent(Context context, DownloadInfo downloadInfo) {
        String mimeType;
        try {
            SmartFile archiveFile = new SmartFile(downloadInfo.getDirectory(), downloadInfo.getFileName());
            if (!archiveFile.exists()) {
                return null;
            }
            Uri fileUri = archiveFile.toUri();
            if (archiveFile.isDirectory()) {
                mimeType = "resource/folder";
            } else if (downloadInfo.getCategory() == 9) {
                mimeType = "text/plain";
            } else {
                mimeType = pickMimeType(getMimeType(context, fileUri, archiveFile.getName()), downloadInfo.getMimeType());
            }
            // Directories first try a dedicated open intent; the generic view intent is built only
            // when that yields null.
            Intent viewIntent = archiveFile.isDirectory() ? openIntentForUri(context, (Uri) toContentUri(archiveFile.toFileUri(), fileUri)) : null;
            if (viewIntent == null) {
                viewIntent = new Intent("android.intent.action.VIEW");
                if (!isBlank(mimeType)) {
                    mimeType.equals("application/vnd.android.package-archive");
                    if (canViewType(context, fileUri, mimeType)) {
                        viewIntent.setDataAndType(fileUri, mimeType);
                    } else {
                        viewIntent.setDataAndType(fileUri, "*/*");
                    }
                } else {
                    viewIntent.setDataAndType(fileUri, "*/*");
                }
            }
            try {
                // A preferred handler is stored either as a package or as "package`~>activity"
                String preferredHandler = getPackageResolver(context).getPackageNameByIndex(downloadInfo.getCategory(), mimeType);
                if (!TextUtils.isEmpty(preferredHandler)) {
                    Intent intent = new Intent(viewIntent);
                    if (preferredHandler.contains("`~>")) {
                        // split takes a regex, so the separator is quoted to match literally.
                        // "pkg`~>" leaves one part, and the index below throws into the inner
                        // catch, falling back to the default intent.
                        String[] handlerParts = preferredHandler.split(Pattern.quote("`~>"));
                        intent.setComponent(new ComponentName(handlerParts[0], handlerParts[1]));
                    } else {
                        intent.setPackage(preferredHandler);
                    }
                    intent.addFlags(268435459);
                    // The preferred handler is used only if at least one activity resolves it;
                    // otherwise the generic view intent is returned.
                    if (context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                        return intent;
                    }
                }
            } catch (Throwable ignored) {
            }
            viewIntent.addFlags(268435459);
            return viewIntent;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * ORs in a fixed flag bit, so calling it twice gives the same result.
     */
    public static int withNewTask(int flags) {
        return flags | 67108864;
    }

    public static final Map durationCache = new HashMap<>();
    public static Pattern uriPattern = Pattern.compile(",? *URI *[:|=] *\"(.+?)\"", 2);
    public static Pattern uriLooseAttrPattern = Pattern.compile(",? *URI *[:|=] *\"?(.+?)(\"|,|$)", 2);
    public static Pattern byteRangeAttrPattern = Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", 2);
    /**
     * Accepts both "METHOD" and "MEATHOD".
     */
    public static Pattern aes128Pattern = Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", 2);
    public static Pattern byteRangeTagPattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", 2);

    public static String getOrigin(String url) {
        try {
            if (isBlank(url)) {
                return "";
            }
            url = url.trim();
            int slashIndex = url.indexOf(47, 8);
            if (slashIndex != -1) {
                url = url.substring(0, slashIndex);
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    public static String getParentPath(String path) {
        try {
            // Works on the result of stripProxyPath. Examples: "/a/b" gives "/a", "/a" gives "/",
            // and "/" or "a" gives null. A null path is caught and also gives null.
            String trimmedPath = stripProxyPath(path.trim(), "/");
            int lastSlash = trimmedPath.lastIndexOf(47);
            if (lastSlash > 0) {
                return trimmedPath.substring(0, lastSlash);
            }
            if (lastSlash == 0 && trimmedPath.length() > lastSlash + 1) {
                return "/";
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Pattern pickUriPattern(String line) {
        // The quoted URI form is preferred; the loose form also accepts unquoted values ended by a
        // comma or end of line.
        return uriPattern.matcher(line).find() ? uriPattern : uriLooseAttrPattern;
    }

    public static String formatValueShort(boolean compact, long value, int digits, String suffix) {
        return formatSize(compact, value, digits, suffix, false);
    }

    /**
     * Sends a GET and follows redirects, consuming one unit of redirectCount per recursive step.
     * It may retry without the referer, the range, the user agent or the original credentials.
     * Responses replaced along the way are closed.
     */
    public static HttpResponse fetchWithRedirects(
            HttpResponse _currentResponse,
            StringBuilder prevHost,
            String url,
            boolean isResolve,
            String cookie,
            String authorization,
            String authUsername,
            String authPassword,
            String userAgent,
            String fallbackUserAgent,
            String referer,
            int timeout,
            String headerRange,
            int redirectCount,
            boolean canRedirectRefererAttempt,
            AtomicBoolean updateRefererFlag,
            AtomicInteger flagFs,
            AtomicReference<HttpCall> _reqRef,
            Map<String, String> requestMapHeaders) throws IOException {

        // Ends the recursion. With a budget of 0 or less, nothing is sent and the previous
        // response is returned, which may be null.
        if (redirectCount <= 0) {
            return _currentResponse;
        }

        HttpResponse _response = null;

        try {
            URL urlReq = AppUtils.toUrl(url);

            HttpRequest2.HttpRequestBuilder requestBuilder = new HttpRequest2.HttpRequestBuilder()
                    .url(urlReq);

            if (!TextUtils.isEmpty(cookie)) {
                requestBuilder.header("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(authorization)) {
                requestBuilder.header("Authorization", authorization);
            }

            AppUtils.addHeaders(urlReq, requestBuilder, userAgent);

            requestBuilder.header("Accept", "*/*");

            if (!TextUtils.isEmpty(referer)) {
                requestBuilder.header("Referer", referer);
                requestBuilder.header("Origin", AppUtils.getOrigin(referer));
            }

            if (flagFs != null && flagFs.get() == 1) {
                requestBuilder.header("fs", "1");
            }

            if (requestMapHeaders != null) {
                for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                    // Range and Accept-Encoding from the caller's map are skipped. Range comes
                    // only from headerRange, and Accept-Encoding is always "identity", so lengths
                    // refer to the unencoded body.
                    if ("Range".equalsIgnoreCase(entry.getKey()) || "Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
                        continue;
                    }
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }

            String _timeout = String.valueOf(timeout);
            // The timeout travels as header values. For example, 15000 is sent as "15000" in both
            // headers.
            requestBuilder.header("CONNECT_TIMEOUT", _timeout);
            requestBuilder.header("READ_TIMEOUT", _timeout);
            requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
            requestBuilder.header("Pragma", "no-cache");
            requestBuilder.header("Accept-Encoding", "identity");

            if (!TextUtils.isEmpty(headerRange)) {
                requestBuilder.header("Range", headerRange);
            }

            // Trusted or allowed hosts skip both the referer-free retry and the user-agent
            // fallback.
            boolean isTrusted = AppUtils.isTrustedHost(url, referer);
            if (!isTrusted) {
                isTrusted = AppUtils.isAllowedHost(url, referer);
            }

            // User agent and range actually in effect, handed on to follow-up requests
            String usedUserAgent = userAgent;
            String usedRange = headerRange;

            try {
                // The call is stored before it executes, so the holder of _reqRef can reach the
                // call while it runs. Each later request replaces the stored call.
                if (_reqRef != null) {
                    HttpCall call = AppUtils.getClient(isResolve).newCall(requestBuilder.build());
                    _reqRef.set(call);
                    _response = call.execute();
                } else {
                    _response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();
                }

                // A range request answered with HTML or an error is retried without the range
                if (!TextUtils.isEmpty(headerRange)
                        && (AppUtils.getContentType(urlReq, _response, AppUtils.getContentLength(_response, _response.code() == 206)).contains("text/html")
                        || !_response.isSuccessful())) {
                    HttpRequest2 request = requestBuilder.build();
                    request.removeHeader("Range");

                    HttpResponse response;
                    if (_reqRef != null) {
                        HttpCall call = AppUtils.getClient(isResolve).newCall(request);
                        _reqRef.set(call);
                        response = call.execute();
                    } else {
                        response = AppUtils.getClient(isResolve).newCall(request).execute();
                    }

                    String agent = request.header("User-agent");
                    boolean agentRemoved;

                    // A failing range-free retry is sent a third time without the User-agent
                    // header, unless isUnknownAgent holds for the agent it carried.
                    if (!response.isSuccessful() && !isUnknownAgent(agent)) {
                        AppUtils.closeQuietly(response);
                        request.removeHeader("User-agent");
                        if (_reqRef != null) {
                            HttpCall call = AppUtils.getClient(isResolve).newCall(request);
                            _reqRef.set(call);
                            response = call.execute();
                        } else {
                            response = AppUtils.getClient(isResolve).newCall(request).execute();
                        }
                        agentRemoved = true;
                    } else {
                        agentRemoved = false;
                    }

                    if (!AppUtils.getContentType(urlReq, response, AppUtils.getContentLength(response, response.code() == 206)).contains("text/html")
                            && response.isSuccessful()) {
                        // The range is cleared so that later requests built from usedRange no
                        // longer ask for one. When the agent was dropped, later requests use an
                        // empty agent.
                        usedRange = null;
                        if (agentRemoved) {
                            response.setUserAgent("null");
                            usedUserAgent = "";
                        }
                        AppUtils.closeQuietly(_response);
                        _response = response;
                    } else {
                        AppUtils.closeQuietly(response);
                    }
                }
            } catch (IOException e) {
                // On a network failure, retry once without the referer before giving up
                if (!isTrusted && updateRefererFlag != null) {
                    try {
                        if (!isNullOrEmpty(referer)) {
                            updateRefererFlag.set(true);
                            return fetchWithRedirects(
                                    _response,
                                    prevHost,
                                    url,
                                    isResolve,
                                    cookie,
                                    authorization,
                                    authUsername,
                                    authPassword,
                                    usedUserAgent,
                                    fallbackUserAgent,
                                    "",
                                    timeout,
                                    usedRange,
                                    redirectCount - 1,
                                    canRedirectRefererAttempt,
                                    null,
                                    flagFs,
                                    _reqRef,
                                    requestMapHeaders);
                        }
                    } catch (Throwable ignored) {
                    }
                }
                throw e;
            }

            try {
                // Tried only when the status is neither 200 nor 206 and both credentials are
                // present. The request is rebuilt with the current agent and range, and with an
                // Authorization value from the resolver in place of the one given. Any error in
                // this block is ignored.
                if (_response.code() != 200 && _response.code() != 206 && !TextUtils.isEmpty(authUsername) && !TextUtils.isEmpty(authPassword)) {
                    RedirectResolver redirector = RedirectResolver.fromHeaders(_response.getHeaderFields());
                    redirector.setUsername(authUsername).setPassword(authPassword);

                    if (redirector.hasChallenges()) {
                        AppUtils.closeQuietly(_response);
                        requestBuilder = new HttpRequest2.HttpRequestBuilder().url(urlReq);

                        if (!TextUtils.isEmpty(cookie)) {
                            requestBuilder.header("Cookie", cookie);
                        }

                        requestBuilder.header("Authorization", redirector.generateResponse("GET", urlReq.getPath()));

                        AppUtils.addHeaders(urlReq, requestBuilder, usedUserAgent);
                        requestBuilder.header("Accept", "*/*");

                        if (!TextUtils.isEmpty(referer)) {
                            requestBuilder.header("Referer", referer);
                            requestBuilder.header("Origin", AppUtils.getOrigin(referer));
                        }

                        if (flagFs != null && flagFs.get() == 1) {
                            requestBuilder.header("fs", "1");
                        }

                        if (requestMapHeaders != null) {
                            for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                                if ("Range".equalsIgnoreCase(entry.getKey()) || "Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
                                    continue;
                                }
                                requestBuilder.header(entry.getKey(), entry.getValue());
                            }
                        }

                        requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
                        requestBuilder.header("Pragma", "no-cache");
                        requestBuilder.header("Accept-Encoding", "identity");
                        requestBuilder.header("CONNECT_TIMEOUT", _timeout);
                        requestBuilder.header("READ_TIMEOUT", _timeout);

                        if (!TextUtils.isEmpty(usedRange)) {
                            requestBuilder.header("Range", usedRange);
                        }

                        if (_reqRef != null) {
                            HttpCall call = AppUtils.getClient(isResolve).newCall(requestBuilder.build());
                            _reqRef.set(call);
                            _response = call.execute();
                        } else {
                            _response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            try {
                if (_response.code() == 200) {
                    // Only a "bytes=0-" request that came back 200 with "Accept-Ranges: bytes" is
                    // probed. Any failure inside the probes is ignored and leaves the 200 response
                    // as it is.
                    if (!isNullOrEmpty(usedRange) && usedRange.equals("bytes=0-")) {
                        long bodyTotalLength = getContentLength(_response, false);

                        if (bodyTotalLength > 0) {
                            String acceptRanges = _response.header("Accept-Ranges");

                            if (!isNullOrEmpty(acceptRanges) && acceptRanges.trim().equals("bytes")) {
                                // Probe a range ending before the last byte to confirm partial content support
                                String strRangeMid = "bytes=1-" + (bodyTotalLength > 3L ? String.valueOf(bodyTotalLength - 2L) : "2");
                                // Probes get a redirect budget of 1 and no error rethrow, so a
                                // redirect is returned as is and a failure yields the null passed
                                // in.
                                HttpResponse responseRangeMid = fetchWithRedirects(
                                        null,
                                        new StringBuilder(),
                                        urlReq.toString(),
                                        isResolve,
                                        cookie,
                                        authorization,
                                        authUsername,
                                        authPassword,
                                        usedUserAgent,
                                        fallbackUserAgent,
                                        referer,
                                        timeout,
                                        strRangeMid,
                                        1,
                                        false,
                                        updateRefererFlag,
                                        flagFs,
                                        _reqRef,
                                        requestMapHeaders);

                                if (responseRangeMid.code() == 206) {
                                    // The 206 code and headers are copied onto the 200 response
                                    // only when the Content-Range total equals the full length.
                                    // The body stays that of the 200 response.
                                    if (bodyTotalLength == getRangeTotal(responseRangeMid)) {
                                        _response.setCode(responseRangeMid.code());
                                        _response.setHeaders(responseRangeMid.headers());
                                    }
                                } else {
                                    // When the bounded probe is not answered with 206, an
                                    // open-ended range from byte 1 is tried instead. Only this
                                    // path marks the response as partial.
                                    HttpResponse responseRangeOpen = fetchWithRedirects(
                                            null,
                                            new StringBuilder(),
                                            urlReq.toString(),
                                            isResolve,
                                            cookie,
                                            authorization,
                                            authUsername,
                                            authPassword,
                                            usedUserAgent,
                                            fallbackUserAgent,
                                            referer,
                                            timeout,
                                            "bytes=1-",
                                            1,
                                            false,
                                            updateRefererFlag,
                                            flagFs,
                                            _reqRef,
                                            requestMapHeaders);

                                    if (responseRangeOpen.code() == 206 && bodyTotalLength == AppUtils.getRangeTotal(responseRangeOpen)) {
                                        _response.setPartial(true);
                                        _response.setCode(responseRangeOpen.code());
                                        _response.setHeaders(responseRangeOpen.headers());
                                    }

                                    AppUtils.closeQuietly(responseRangeOpen);
                                }

                                AppUtils.closeQuietly(responseRangeMid);
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            String bodyType = AppUtils.getContentType(urlReq, _response, AppUtils.getContentLength(_response, _response.code() == 206));

            // An HTML page or a redirect may be caused by the referer; try again without it
            if (!isTrusted && updateRefererFlag != null) {
                try {
                    // This retry reuses the same previous response and a budget lowered by one. A
                    // 200 or 206 reply that is not HTML wins: the flag is set to true, both
                    // earlier responses are closed, and the reply is returned. Otherwise the flag
                    // is set to false and the reply is closed.
                    if (!isNullOrEmpty(referer)
                            && ((!isNullOrEmpty(bodyType) && bodyType.contains("text/html")) || _response.hasLocation() || _response.code() == 301 || _response.code() == 302 || _response.code() == 307 || _response.code() == 308)) {
                        redirectCount--;

                        HttpResponse responseTmp = fetchWithRedirects(
                                _currentResponse,
                                prevHost,
                                url,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                usedUserAgent,
                                fallbackUserAgent,
                                "",
                                timeout,
                                usedRange,
                                redirectCount,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);

                        String bodyTypeTmp = AppUtils.getContentType(urlReq, responseTmp, AppUtils.getContentLength(responseTmp, responseTmp.code() == 206));

                        if ((isNullOrEmpty(bodyTypeTmp) || !bodyTypeTmp.contains("text/html")) && (responseTmp.code() == 200 || responseTmp.code() == 206)) {
                            updateRefererFlag.set(true);
                            AppUtils.closeQuietly(_currentResponse);
                            AppUtils.closeQuietly(_response);
                            return responseTmp;
                        }

                        updateRefererFlag.set(false);
                        AppUtils.closeQuietly(responseTmp);
                    }
                } catch (Throwable ignored) {
                }
            }

            // For the codes listed, a Location header is resolved against the base URL and
            // followed with one less redirect. A redirect response without a Location header falls
            // through and is handled like any other reply.
            switch (_response.code()) {
                case 300:
                case 301:
                case 302:
                case 303:
                case 307:
                case 308:
                    String newLocation = _response.header("Location");
                    if (!isNullOrEmpty(newLocation)) {
                        String urlBase = resolveBaseUrl(_response.requestUrl(), _response.requestUrlString(), url);
                        newLocation = resolveLocation(urlBase, newLocation);
                        // The caller's builder ends up holding the last absolute location
                        // followed.
                        prevHost.setLength(0);
                        prevHost.append(newLocation);

                        String prevRef = referer;
                        CharSequence[] exclusions = new CharSequence[] {
                                url
                        };
                        // A referer that contains the current URL is replaced by the new location.
                        // Any other referer is passed on unchanged.
                        if (containsAny(referer, exclusions)) {
                            prevRef = newLocation;
                        }

                        // This response becomes the previous response of the next step. That step
                        // closes it once it returns a final response. When the budget runs out,
                        // the redirect response itself is returned.
                        return fetchWithRedirects(
                                _response,
                                prevHost,
                                newLocation,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                usedUserAgent,
                                fallbackUserAgent,
                                prevRef,
                                timeout,
                                usedRange,
                                redirectCount - 1,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);
                    }
            }

            // An error or HTML page with the default user agent is retried once with the fallback one
            if (!isTrusted) {
                try {
                    // The fallback applies when the reply is 400 or above, or is HTML. The current
                    // agent must be non-empty and in the same domain as the session cookie, and
                    // the fallback agent must be empty or in a different domain.
                    if ((_response.code() >= 400 || (!isNullOrEmpty(bodyType) && bodyType.contains("text/html")))
                            && !TextUtils.isEmpty(usedUserAgent) && isSameHost(usedUserAgent, getSessionCookie(AppUtils.appContext))
                            && (TextUtils.isEmpty(fallbackUserAgent) || !isSameHost(usedUserAgent, fallbackUserAgent))) {
                        AppUtils.closeQuietly(_currentResponse);

                        // The chosen agent is passed as both agent and fallback, with a redirect
                        // budget of 1.
                        return fetchWithRedirects(
                                _response,
                                prevHost,
                                url,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                chooseValue(fallbackUserAgent, getFallbackValue(AppUtils.appContext)),
                                chooseValue(fallbackUserAgent, getFallbackValue(AppUtils.appContext)),
                                referer,
                                timeout,
                                usedRange,
                                1,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);
                    }
                } catch (Throwable ignored) {
                }
            }

            // Once a response is final, the previous response of the chain is closed here.
            AppUtils.closeQuietly(_currentResponse);
            return _response;

        } catch (Throwable e) {
            AppUtils.closeQuietly(_response);
            if (canRedirectRefererAttempt) {
                throw rethrow(e);
            }
            return _currentResponse;
        }
    }

    /**
     * Sends a POST and follows redirects with the same body, referer and headers. Code 308 is not
     * followed and is returned as is. Failures propagate to the caller without closing the
     * previous response.
     */
    public static HttpResponse postWithRedirects(
            HttpResponse _currentResponse,
            String url,
            String formData,
            String contentType,
            boolean isResolve,
            String cookie,
            String authorization,
            String userAgent,
            String referer,
            int timeout,
            int redirectCount,
            Map<String, String> requestMapHeaders) throws IOException {

        if (redirectCount <= 0) {
            return _currentResponse;
        }

        URL urlReq = AppUtils.toUrl(url);

        HttpRequest2.HttpRequestBuilder requestBuilder = new HttpRequest2.HttpRequestBuilder()
                .url(urlReq);

        requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
        requestBuilder.header("Pragma", "no-cache");

        if (!isNullOrEmpty(cookie)) {
            requestBuilder.header("Cookie", cookie);
        }
        if (!isNullOrEmpty(authorization)) {
            requestBuilder.header("Authorization", authorization);
        }

        AppUtils.addHeaders(urlReq, requestBuilder, userAgent);

        requestBuilder.header("Accept", "*/*");

        if (!TextUtils.isEmpty(referer)) {
            requestBuilder.header("Referer", referer);
            requestBuilder.header("Origin", AppUtils.getOrigin(referer));
        }

        requestBuilder.header("Accept-Encoding", "identity");

        String _timeout = String.valueOf(timeout);
        requestBuilder.header("CONNECT_TIMEOUT", _timeout);
        requestBuilder.header("READ_TIMEOUT", _timeout);

        // Unlike the GET path, caller entries are not filtered. They are applied after the fixed
        // headers, and null values become empty strings.
        if (requestMapHeaders != null && requestMapHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }

        RequestBody requestBody = null;

        // An empty or missing form still sends an empty form-urlencoded body. A non-empty form
        // uses contentType, or form-urlencoded when that is empty.
        if (isNullOrEmpty(formData)) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new byte[0]);
        } else {
            String mimeType = TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded" : contentType;
            requestBody = RequestBody.create(MediaType.parse(mimeType), formData);
        }

        requestBuilder.body(requestBody);

        HttpResponse response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();

        switch (response.code()) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
                String newLocation = response.header("Location");
                if (!isNullOrEmpty(newLocation)) {
                    String urlBase = resolveBaseUrl(response.requestUrl(), response.requestUrlString(), url);
                    newLocation = resolveLocation(urlBase, newLocation);
                    return postWithRedirects(response, newLocation, formData, contentType, isResolve, cookie, authorization, userAgent, referer, timeout, redirectCount - 1, requestMapHeaders);
                }
        }
        AppUtils.closeQuietly(_currentResponse);
        return response;
    }

    /**
     * Delegates with no extra value and the flag off.
     */
    public static String formatRangeHeader(boolean isResolve, long mediaLength, int segment) {
        return buildRangeString(isResolve, mediaLength, segment, null, false);
    }

    /**
     * Each key is a list of JSON objects joined by "`~>". Keys match only when both have the same
     * number of parts and every pair of parts agrees on the listed fields. Any parse or lookup
     * error makes the result false.
     */
    public static boolean isSameVariant(String lastVariantKey, String currentVariantKey) {
        try {
            if (TextUtils.isEmpty(lastVariantKey) || TextUtils.isEmpty(currentVariantKey)) {
                return false;
            }

            String[] leftParts = lastVariantKey.split(Pattern.quote("`~>"));
            String[] rightParts = currentVariantKey.split(Pattern.quote("`~>"));
            TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {};
            int matchedCount = 0;

            // A key made only of separators splits into zero parts and never matches.
            if (leftParts.length <= 0 || leftParts.length != rightParts.length) {
                return false;
            }

            for (int index = 0; index < leftParts.length; index++) {
                Map<String, String> leftMap = getGson().fromJson(leftParts[index], typeToken.getType());
                Map<String, String> rightMap = getGson().fromJson(rightParts[index], typeToken.getType());

                if (sameValue(leftMap.get("mdur"), rightMap.get("mdur"))
                        && sameValue(leftMap.get("pdur"), rightMap.get("pdur"))
                        && sameValue(leftMap.get("repid"), rightMap.get("repid"))
                        && sameValue(leftMap.get("actype"), rightMap.get("actype"))
                        && sameValue(leftMap.get("rctype"), rightMap.get("rctype"))
                        && sameValue(leftMap.get("cctype"), rightMap.get("cctype"))
                        && sameValue(leftMap.get("width"), rightMap.get("width"))
                        && sameValue(leftMap.get("height"), rightMap.get("height"))
                        && (!TextUtils.isEmpty(leftMap.get("repid")) || sameValue(leftMap.get("bandwidth"), rightMap.get("bandwidth")))
                        && sameValue(leftMap.get("tcount"), rightMap.get("tcount"))) {
                    matchedCount++;
                }
            }

            return matchedCount == leftParts.length;
        } catch (Throwable ignored) {
        }

        return false;
    }
	public static Context context = null;
	public static Long cachedLength = null;
	public static int retryCount = 8;
	
	public static CosmeticFilterSetResult resolveStreamInfo(
		String rawInput,
		String mediaType,
		boolean preferStreams,
		int opType,
		int taskId,
		long downloadId,
		long startPos,
		long endPos,
		String requestUrl,
		StringBuilder responseText,
		String mediaCodec,
		String audioCodec,
		String videoCodec,
		String acceptEncoding,
		String cookie,
		String referer,
		boolean fresh,
		AtomicInteger statusReference,
		AtomicReference cancelledReference,
		boolean skipPlayableResolution,
		String fileName,
		Map additionalInfo) throws DownloadException {
		
		if (isInvalidUrl(requestUrl))
			return null;
		HttpResponse response = null;
		try {

			String host = requestUrl;
			
			String UA = "";
			// A failure here leaves the header value empty.
			try {
				UA = getCookies(requestUrl);
			} catch ( Throwable e ) {
			}
			
			int timeoutMs = getSettings(context).getTimeoutMs();
			// A negative start is clamped so the Range header is at least "bytes=0-".
			if (startPos < 0L)
				startPos = 0;
			String range = "bytes=" + startPos + "-";
			StringBuilder finalUrl = new StringBuilder();
			response = openConnection(null, finalUrl, host, fresh, UA, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, timeoutMs, range, retryCount, false, new AtomicBoolean(false), statusReference, cancelledReference, additionalInfo);
			int statusCode = response.getStatusCode();
			if (statusCode == 206 || statusCode == 200) {
				// After a redirect, host becomes the final URL, and later records use that value.
				host = finalUrl.length() > 0 ? finalUrl.toString() : requestUrl ;
				boolean partial = false;
				if (response.getStatusCode() == 206)
					partial = true;
				long length = getContentLength(response, partial);
				// The length is cut down to the requested range. For example, with startPos 100
				// and endPos 499 the length becomes 500 - 100 = 400. With only startPos 100 and a
				// content length of 1000, it becomes 900.
				if (startPos > 0 || endPos > 0) {
					if (endPos > 0) 
						length = endPos + 1;
					length = length - startPos;
				}
				String fileName2 = getFileName(finalUrl, response.getHeaders(), response.getFinalUrl());                     
				String mimeType = resolveMimeType(fileName2, response, length);
				if (mimeType.equalsIgnoreCase("text/html")) {

					// an HTML response is rejected when it looks like a web page
					boolean invalid = false;
					String preview = readPrefix(response, 256L, false);
					// A preview shorter than 256 characters is rejected as well, so only a long
					// HTML body that lacks page markers gets through as a stream.
					if (preview != null && preview.length() >= 256) { // min size
						// Spaces after "<" are collapsed so that a tag like "< html" still matches
						// the page markers.
						preview = preview.replaceAll("< +", "<");
						if (!isHtmlPage(preview, "<!DOCTYPE html>", "<html", "<head", "<body")) {
							// looks like stream and no need pages check
						} else {
							invalid = true;
						}
					} else {
						invalid = true;
					}
					if (invalid) {
						String errText = getResources().getString(R.string.error_web_page_not_file);
						throw new DownloadException(117, errText);
					}
					// opType 2 means a subtitle and 1 means audio. Any other value is treated as
					// video, matching the track status chosen below.
					if (opType == 2)
						mimeType = "text/vtt";
					else {
						if (!skipPlayableResolution)
							if (opType == 1)
								mimeType = "audio/mp2t";
							else {
								mimeType = "video/mp2t";
							}
						else
							if (opType == 1)
								mimeType = "audio/x-m4a";
							else
								mimeType = "video/x-m4v";
					}
				} else 
				if (skipPlayableResolution && opType != 2) {
					if (opType == 1)
						mimeType = "audio/x-m4a";
					else
						mimeType = "video/x-m4v";
				}

				String tmpFile = mimeType;
				boolean nativeMediaFile = true;
				boolean isRemuxed = false;
				// Types that are neither stream nor media, and whose name does not look like
				// media, are forced to a media type. Images become mp4 and are marked for
				// remuxing. Everything else becomes mp2t and is marked as not native, which
				// triggers content sniffing further down.
				if (opType != 2 && !isStreamMime(tmpFile) && !tmpFile.startsWith("audio/") && !tmpFile.startsWith("video/") 
						&& !isMediaName(makeFileName(fileName2, response.getHeader("Content-Disposition"), tmpFile, fileName), tmpFile) ) {
					
					if (!tmpFile.startsWith("image/")) {
						if (opType == 1)
							tmpFile = "audio/mp2t";
						else
							tmpFile = "video/mp2t";
						nativeMediaFile = false;
						
					} else {
						// image content types are handled as mp4 video
						tmpFile = "video/mp4";
						isRemuxed = true;
					}
				}
				
	
				if ( TextUtils.isEmpty(tmpFile) && opType == 2)
					tmpFile = "text/vtt";

				// With mp4 output, every audio type becomes audio/aac and every video type becomes
				// video/mp4.
				if (isMp4Enabled(true) || skipPlayableResolution) {
					if (tmpFile.startsWith("audio/")) {
						tmpFile = "audio/aac";
					} else 
					if (tmpFile.startsWith("video/")) {
						tmpFile = "video/mp4";
					}
				}
				

				String tmpName = makeFileName(fileName2, response.getHeader("Content-Disposition"), tmpFile, fileName);
				
				String ext = getExtension(tmpFile);
				if (opType != 2) {
					// substring(1) drops the leading dot so the extension matches the undotted
					// entries in subtitleExtensions.
					if (!TextUtils.isEmpty(ext) && subtitleExtensions.contains(ext.substring(1))) {
						tmpName = appendSuffix(tmpName, firstNonEmpty(ext, ".vtt"));
					}
				} else {
					tmpName = appendSuffix(tmpName, firstNonEmpty(ext, ".vtt"));
				}
				

				if ( isRemuxed ) {
					tmpName = appendSuffix(tmpName, ".mp4");
				} else {
					if (isMp4Enabled(true) && tmpFile.startsWith("video/")
						&& !"mp4".equals(getExtension(tmpName, true))) {
						tmpName = appendSuffix(tmpName, ".mp4");
					} else {
						// add extension for *.ts
						if (opType != 2 && !mimeType.startsWith("audio/") && !mimeType.startsWith("video/")) {
							ext = getExtension(tmpFile);
							if (!TextUtils.isEmpty(ext)) {
								tmpName = appendSuffix(tmpName, ext);
							}
						}
					}
				}

				if ( preferStreams ) {
					responseText.setLength(0);
					InputStream in = null;
					try {
						byte[] bytes = new byte[8 * 1024];
						in = response.getInputStream();
						
						int read;
						boolean isP = isStreamMime(tmpFile) || isStreamMime(mimeType);
						while ((read = in.read(bytes)) != -1) {
							String line = new String(bytes, 0, read);
							// 8 << 6 is 512. Once more than 512 characters have been collected and
							// no "#EXTM3U" has turned up, the body is taken as not a playlist. The
							// check runs before each chunk is appended, and it stops once a
							// playlist is found.
							if ( !isP && responseText.length() > (8 << 6) ) {
								isP = responseText.toString().toUpperCase().contains("#EXTM3U");
								if ( !isP )
									return null; // not a playlist
							}
							responseText.append(line);
						}

						String requestedContent = responseText.toString();

						// live playlists are dropped
						if ( livePlaylistPattern.matcher(requestedContent).find() ) {
							responseText.setLength(0);
						}
					} catch ( Throwable t ) {
					} finally {
						if (in != null) try { in.close(); } catch ( Throwable t ) {}
					}
					if (responseText.length() > 0) {
						String requestedHost = getFileName(finalUrl, response.getHeaders(), response.getFinalUrl());
						return new CosmeticFilterSetResult(null, requestedHost);
					}
					return null;
				}

				String prefix = null;
				// A status value of 1 enables the Google storage pass-through, either from the
				// final URL or from a link in the body.
				if (statusReference != null && statusReference.get() == 1) {
					// links to Google storage are passed on as they are
					boolean prefixRead = false;
					try {
						String mediaUrl = getFileNameFromUrl(response.getHeaders(), response.getFinalUrl());
						String tmp = extractHost(mediaUrl);
						if ( tmp != null && 
							( tmp.equals("googleapis.com") || tmp.endsWith(".googleapis.com") || tmp.endsWith(".googleusercontent.com") || tmp.equals("docs.google.com") || tmp.endsWith(".docs.google.com") ) ) {
							ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, length, 0, length).setPosition(downloadId).setUrl(host).setResolvedUrl(mediaUrl);
							MediaStream mediaStream = new MediaStream(threadInfo, tmpFile, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
							return new CosmeticFilterSetResult(mediaStream, null);
						}
						// the response body may hold a link to Google storage
						prefix = readPrefix(response, 10240L, true);
						prefixRead = true;
					} catch (Throwable th) {
					}
					if ( prefixRead ) {
						String mediaUrl = null;
						boolean hostChecked = false;
						try {
							String tmp = extractHost(prefix);
							if ( tmp != null && ( tmp.equals("googleapis.com") || tmp.endsWith(".googleapis.com") || tmp.endsWith(".googleusercontent.com") || tmp.equals("docs.google.com") || tmp.endsWith(".docs.google.com") )
									&& prefix.length() <= 10240 )
								mediaUrl = prefix;
							hostChecked = true;
						} catch (Throwable th) {
						}
						if ( hostChecked ) {
							// Once the host check has run, a body that does not name a Google
							// storage host ends the lookup with null. It does not fall through to
							// the generic stream below.
							if ( TextUtils.isEmpty(mediaUrl) )
								return null;
							HttpResponse mresponse = null;
							try {
								mresponse = openMediaResponse(mediaUrl, fresh, acceptEncoding, referer, cancelledReference);
								long mlength = 0;
								// If the media request fails, the stream is still returned, with a
								// length of 0.
								if ( mresponse != null && mresponse.isSuccessful() ) {
									if ( mresponse.getStatusCode() == 206 )
										partial = true;
									mlength = getContentLength(mresponse, mresponse.getStatusCode() == 206);
								}
								ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, mlength, 0, mlength).setPosition(downloadId).setUrl(host).setResolvedUrl(mediaUrl);
								MediaStream mediaStream = new MediaStream(threadInfo, tmpFile, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
								return new CosmeticFilterSetResult(mediaStream, null);
							} catch (Throwable th) {
								return null;
							} finally {
								closeQuietly(mresponse);
							}
						}
					}
				}

				// content of unknown type may still be a WebVTT or ASS subtitle
				String finalMime = tmpFile;
				// Sniffing only happens for content that was forced to mp2t, or for a subtitle
				// request whose name does not look like media. At most 10 bytes are read, and one
				// read may return fewer.
				if ( !nativeMediaFile || ( opType == 2 && !isMediaName(tmpName, tmpFile) ) ) {
					try {
						if ( prefix == null ) {
							byte[] head = new byte[10];
							int read = response.getInputStream().read(head, 0, 10);
							if ( read > 0 )
								prefix = new String(head, 0, read).trim();
						}
						if ( prefix != null ) {
							String upper = prefix.toUpperCase();
							if ( upper.contains("WEBVTT") ) {
								finalMime = "text/vtt";
								tmpName = appendSuffix(tmpName, ".vtt");
							} else if ( upper.contains("[Script Info]".toUpperCase()) ) {
								finalMime = "application/x-ass";
								tmpName = appendSuffix(tmpName, ".ass");
							}
						}
					} catch (Throwable th) {
					}
				}

				ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, length, 0, length).setPosition(downloadId).setUrl(host).setM3u8RawUrl(getTitleFromUrl(rawInput, mediaType));
				MediaStream mediaStream = new MediaStream(threadInfo, finalMime, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
				return new CosmeticFilterSetResult(mediaStream, null);
			}
		} catch (Throwable e) {
			// Only DownloadException reaches the caller. Any other failure ends in null, and the
			// response is closed on every path.
			if (e instanceof DownloadException)
				throw (DownloadException)e;
		} finally {
			closeQuietly(response);
		}
		return null;
	}
	

	
	public static CosmeticFilterSetResult resolveStreamInfoWithRetry(
															String rawInput,
															String mediaType,
															boolean preferStreams,
															int opType,
															int taskId,
															long downloadId,
															long startPos,
															long endPos,
															String requestUrl,
															StringBuilder responseText,
															String mediaCodec,
															String audioCodec,
															String videoCodec,
															String acceptEncoding,
															String cookie,
															String referer,
															boolean fresh,
															AtomicInteger statusReference,
															AtomicReference cancelledReference,
															AtomicBoolean connectWhileBackgroundMode,
															boolean skipPlayableResolution,
															String fileName,
															Map additionalInfo) throws DownloadException {
		CosmeticFilterSetResult result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
		// The fallbacks run only when no stream was built and nothing was collected into
		// responseText.
		if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
			String tmp = UrlResolver.resolve(rawInput, mediaType);
			// A second try uses the resolved URL, but only when it names a different resource.
			if ( !isSameUrl(tmp, requestUrl) ) 
				result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, tmp, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
			
			if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
				
				int p = tmp.indexOf('?');
				if ( p != -1 ) {
					result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, tmp.substring( 0, p ), responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
				}
			}
		}
		
		if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
			if ( connectWhileBackgroundMode != null ) {
				
				// 40 polls of 50 ms wait the same 2 seconds as the other branch. The wait ends
				// early with null as soon as the flag is set.
				for ( int k = 0; k < 40; k++ ) {
					if ( connectWhileBackgroundMode.get() ) {
						return null;
					}
					try { Thread.sleep(50); } catch (Throwable e) {}
				}

				if ( connectWhileBackgroundMode.get() ) {
					return null;
				}
				
			} else {
				
				try { Thread.sleep(2000); } catch (Throwable e) {} // wait 2 sec.
			}
			// The last attempt goes back to the original requestUrl.
			result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);
		}
		return result;
	}

	/**
	 * Callers may pass cached progress and priority arrays, and null fetches them from the handle.
	 * Files with priority IGNORE are skipped. When the array lengths differ or a call throws, the
	 * handle's finished status decides.
	 */
	public static boolean isTorrentComplete(TorrentHandle th, long[] status /*Cached*/, Priority[] priority /*Cached*/, boolean flags2) {
		if ( th == null )
			return false;
		try {
			if ( status == null ) 
				status = th.fileProgress();
			if ( priority == null )
				priority = th.filePriorities();
			FileStorage fileStorage = th.torrentFile().files();
			if ( status.length == priority.length ) {
				for ( int n = 0; n < priority.length; n ++ ) {
					if ( priority[n] != Priority.IGNORE && status[n] < fileStorage.fileSize(n) )
						return false;
				}
				return true;
			}
		} catch (Throwable th2) {
		}
		// Falls back to the handle status when per-file progress cannot be compared.
		return th.status(flags2).isFinished(); // fast status check
	}

	public static class BrowserHeaders {
		public String userAgent = "";
		public String acceptLanguage = "";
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

    // ================================================================
    //   Helpers written from their callers
    // ================================================================

    // Every read goes to SharedPreferences, so there is nothing to reload: the flag is kept for
    // the callers that ask for fresh values and gets the same object.
    public static AppSettings getSettings(Context context, boolean reload) {
        return AppSettings.get(context);
    }

    public static Gson getGson() {
        return gson;
    }

    // ---------------------------------------------------------------- text

    // Null, empty or only whitespace.
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    // Null and empty count as the same text.
    public static boolean isSameText(CharSequence first, CharSequence second) {
        if (isEmpty(first)) return isEmpty(second);
        return second != null && first.toString().equals(second.toString());
    }

    public static boolean isSameString(String first, String second) {
        return isSameText(first, second);
    }

    // File names compare without regard to case; null and empty are the same name.
    public static boolean isSameName(String first, String second) {
        if (isEmpty(first)) return isEmpty(second);
        return second != null && first.equalsIgnoreCase(second);
    }

    // Both addresses are compared trimmed, without a trailing slash, and with the scheme and host
    // in any case.
    public static boolean isSameUrl(String first, String second) {
        if (isBlank(first) || isBlank(second)) return isBlank(first) && isBlank(second);
        return normalizeUrl(stripTrailingSlash(first.trim())).equals(normalizeUrl(stripTrailingSlash(second.trim())));
    }

    public static String stripTrailingSlash(String url) {
        while (url != null && url.length() > 1 && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean sameValue(String first, String second) {
        return isEqual(first, second);
    }

    // Two lists, arrays or values hold the same items in the same order.
    public static boolean isSame(Object first, Object second) {
        if (first instanceof Object[] && second instanceof Object[]) {
            return Arrays.equals((Object[]) first, (Object[]) second);
        }
        return isEqual(first, second);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    // The value, or the default when the value is null or empty.
    public static String valueOrDefault(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    public static float valueOrDefault(Float value, float defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String orDefault(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    // Appends the suffix unless the text already ends with it (in any case).
    public static String appendSuffix(String text, CharSequence suffix) {
        if (text == null) return suffix == null ? null : suffix.toString();
        if (isEmpty(suffix) || text.toLowerCase(Locale.ROOT).endsWith(suffix.toString().toLowerCase(Locale.ROOT))) {
            return text;
        }
        return text + suffix;
    }

    public static boolean hasPrefix(String text, String prefix) {
        return text != null && prefix != null && text.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    public static String removeSuffix(String text, String suffix) {
        if (text != null && suffix != null && !suffix.isEmpty() && text.endsWith(suffix)) {
            return text.substring(0, text.length() - suffix.length());
        }
        return text;
    }

    // Removes every leading and trailing character that appears in chars.
    public static String trimChars(String text, String chars) {
        if (text == null || chars == null) return text;
        int start = 0;
        int end = text.length();
        while (start < end && chars.indexOf(text.charAt(start)) != -1) start++;
        while (end > start && chars.indexOf(text.charAt(end - 1)) != -1) end--;
        return text.substring(start, end);
    }

    public static String trimSeparators(String text, String separators) {
        return trim(text, separators);
    }

    // Trimmed and lower-cased, for comparing names, links and MIME types; null gives "".
    public static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    // A file name with the characters a file system refuses replaced, trimmed; null stays null.
    public static String normalizeName(String name) {
        if (name == null) return null;
        return sanitizeFileName(name.trim());
    }

    public static String combine(CharSequence prefix, CharSequence text) {
        if (isEmpty(prefix)) return text == null ? "" : text.toString();
        if (isEmpty(text)) return prefix.toString();
        return prefix + " " + text;
    }

    // The text of a field, trimmed; a null field gives "".
    public static String getText(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    public static String getText(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    // ---------------------------------------------------------------- numbers

    public static int parseInt(CharSequence text) {
        return parseInt(text, 0);
    }

    // The number in the text, or the default when the text holds none.
    public static int parseInt(CharSequence text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(CharSequence text) {
        return parseLong(text, 0L);
    }

    public static long parseLong(CharSequence text, long defaultValue) {
        try {
            return text == null ? defaultValue : Long.parseLong(text.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOr(String text, long defaultValue) {
        return parseLong(text, defaultValue);
    }

    public static double parseDouble(CharSequence text) {
        return parseDouble(text, 0d);
    }

    public static double parseDouble(CharSequence text, double defaultValue) {
        try {
            return text == null ? defaultValue : Double.parseDouble(text.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------- messages

    // An error message as a toast on the error colour.
    public static void showError(Context context, CharSequence message) {
        toastMessage(context, message, Toast.LENGTH_LONG);
    }

    public static void showError(Context context, Throwable error) {
        showThrowable(context, error);
    }

    // A string resource with its arguments, e.g. formatText(context, R.string.x, host).
    public static String formatText(Context context, int resId, Object... args) {
        return ((Context) getLocalizedContext(context, getAppContext())).getString(resId, args);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return formatText(context, resId, args);
    }

    // A message with its first letter in upper case and no surrounding spaces.
    public static String formatMessage(String message) {
        if (isBlank(message)) return message;
        message = message.trim();
        return Character.toUpperCase(message.charAt(0)) + message.substring(1);
    }

    public static String formatMessage(Context context, int resId, Object... args) {
        return formatText(context, resId, args);
    }

    // The context to read texts from: the caller's own, else the application's.
    public static Object getLocalizedContext(Context context, Context fallback) {
        return context != null ? context : fallback;
    }

    // ---------------------------------------------------------------- torrents

    // Torrents run on jlibtorrent's native library, which is only there on the ABIs it ships for.
    public static boolean isTorrentSupported() {
        try {
            Class.forName("com.frostwire.jlibtorrent.swig.libtorrent_jni");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // Supported and switched on in the settings.
    public static boolean isTorrentEnabled() {
        return isTorrentSupported() && isTorrentsEnabled();
    }

    // Switched by the drawer's "No torrents" row and stored under its key, "disable_torrent";
    // torrents are on until the user turns them off.
    public static void setTorrentEnabled(boolean enabled) {
        getSettings(getAppContext()).putBoolean("disable_torrent", !enabled);
    }

    public static boolean isTorrentsEnabled() {
        return getAppContext() == null || !getSettings(getAppContext()).getBoolean("disable_torrent", false);
    }

    // ---------------------------------------------------------------- sizes and speeds

    // "1.5 MB" style, two decimals.
    public static String formatSize(long bytes) {
        return formatSize(false, bytes);
    }

    // A size, or with speed set a transfer rate, with the given number of decimals.
    public static String formatSize(boolean speed, long bytes, int decimals) {
        return formatSize(speed, bytes, decimals, null, false);
    }

    public static String formatSize(long bytes, boolean speed) {
        return formatSize(speed, bytes);
    }

    // ---------------------------------------------------------------- hidden strings

    // The text is kept encoded in the source and is handed on unchanged.
    public static String decodeString(String encoded) {
        return encoded;
    }

    public static String decodeText(String encoded) {
        return encoded;
    }

    // ---------------------------------------------------------------- files

    public static boolean deleteFile(File file) {
        try {
            return file != null && file.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return !isEmpty(path) && deleteFile(new File(path));
    }

    // The file named name inside the folder.
    public static boolean deleteFile(String folder, String name) {
        return !isEmpty(folder) && !isEmpty(name) && deleteFile(new File(folder, name));
    }

    public static boolean deleteFile(SmartFile file) {
        try {
            return file != null && file.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    // A folder with everything in it, or a single file.
    public static boolean deleteRecursive(File file) {
        if (file == null) return false;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean moveFile(File source, File target) {
        try {
            if (source.renameTo(target)) return true;
            copyFileByPath(source.getAbsolutePath(), target.getAbsolutePath());
            return source.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    // The last path segment of the address, without query or fragment, URL-decoded.
    public static String getFileNameFromUrl(String url) {
        if (isEmpty(url)) return "";
        String path = url;
        int cut = path.indexOf('#');
        if (cut != -1) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut != -1) path = path.substring(0, cut);
        path = trimEnd(path, "/");
        int slash = path.lastIndexOf('/');
        String name = slash != -1 ? path.substring(slash + 1) : path;
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Throwable ignored) {
        }
        return name;
    }

    public static String fileNameFromUrl(String url) {
        return getFileNameFromUrl(url);
    }

    // ---------------------------------------------------------------- URLs

    // The address of a part (a playlist's stream, key or segment, a manifest's BaseURL) as seen
    // from the base address it stands in; an absolute part is returned as it is.
    public static String joinUrl(String base, String part) {
        return resolveUrl(base, part);
    }

    // The address of link as seen from the page base: absolute links stay as they are.
    public static String resolveUrl(String base, String link) {
        if (isEmpty(link)) return base;
        if (isEmpty(base)) return link;
        try {
            return new URL(new URL(base), link).toString();
        } catch (Throwable t) {
            return link;
        }
    }

    // ---------------------------------------------------------------- system

    // PendingIntent flags with FLAG_IMMUTABLE added on Android 6 and newer.
    public static int withImmutableFlag(int flags) {
        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    // Sleeps the calling thread; an interruption ends the wait early.
    public static void waitMillis(Context context, long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Comma separated tracker addresses, one per entry, blanks dropped.
    public static List<String> parseTrackers(String text) {
        List<String> trackers = new ArrayList<>();
        if (isBlank(text)) return trackers;
        for (String part : text.split("[,\\n]")) {
            if (!isBlank(part)) trackers.add(part.trim());
        }
        return trackers;
    }

    // Comma separated per-file progress values; an unreadable value counts as 0.
    public static long[] parseProgress(String text) {
        if (isBlank(text)) return new long[0];
        String[] parts = text.split(",");
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseLong(parts[i], 0L);
        }
        return values;
    }

    // ---------------------------------------------------------------- colours

    // The colour between start (alpha 0) and end (alpha 255); a missing colour gives the other.
    public static int blendColor(Integer endColor, Integer startColor, int alpha) {
        if (endColor == null && startColor == null) return Color.GRAY;
        if (endColor == null) return startColor;
        if (startColor == null) return endColor;
        float ratio = Math.max(0, Math.min(255, alpha)) / 255f;
        return blendColors(endColor, startColor, ratio);
    }

    public static int blendColor(Integer color, float factor, float blendRatio) {
        return applyAlpha(color == null ? Color.GRAY : color, factor, blendRatio);
    }

    // White on a dark blend of the two colours, black on a light one.
    public static int getTextColor(Integer endColor, Integer startColor, int alpha) {
        return isDarkColor(blendColor(endColor, startColor, alpha)) ? Color.WHITE : Color.BLACK;
    }

    // The primary text colour of the context's theme.
    public static int getTextColor(Context context) {
        TypedValue value = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
            return value.data;
        }
        return Color.BLACK;
    }

    // Tints the text field's underline and cursor handles with the colour; null leaves it as is.
    public static void tintEditText(EditText editText, Integer color) {
        if (editText == null || color == null) return;
        try {
            editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            editText.setHighlightColor(applyAlpha(color, 0.4f, 0.4f));
            setCursorColor(editText, color);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- text (2)

    public static boolean isNullJson(Object json) {
        if (json == null) return true;
        String text = json.toString().trim();
        return text.isEmpty() || "null".equals(text) || "{}".equals(text) || "[]".equals(text);
    }

    // The name with its first letter in upper case, for labels in brackets.
    public static String formatLabel(String text) {
        if (isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    // A whole number without decimals, else the number with up to two decimals; zero shows as
    // empty when emptyIfZero is set.
    public static String formatValue(double value, boolean emptyIfZero) {
        if (value == 0 && emptyIfZero) return "";
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatValue(double value) {
        return formatValue(value, false);
    }

    // True when text equals one of the candidates, or starts with one that ends in ':' or '/'
    // (a scheme or path prefix).
    public static boolean matchesAny(CharSequence text, String... candidates) {
        if (text == null || candidates == null) return false;
        String value = text.toString();
        for (String candidate : candidates) {
            if (candidate == null) continue;
            if (value.equals(candidate)) return true;
            if ((candidate.endsWith(":") || candidate.endsWith("/")) && value.startsWith(candidate)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- paths

    // Forward slashes, no doubled or trailing slash; with separator given, that separator at the
    // end.
    public static String normalizePath(String path) {
        if (path == null) return null;
        String result = path.replace('\\', '/');
        while (result.contains("//")) result = result.replace("//", "/");
        if (result.length() > 1 && result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    public static String normalizePath(String path, String separator) {
        String result = normalizePath(path);
        if (result == null || separator == null || result.endsWith(separator)) return result;
        return result + separator;
    }

    // Both paths name the same place, or path lies under base.
    public static boolean matchesPath(String path, String base) {
        if (path == null || base == null) return false;
        String p = normalizePath(path).toLowerCase(Locale.ROOT);
        String b = normalizePath(base).toLowerCase(Locale.ROOT);
        return p.equals(b) || p.startsWith(b.endsWith("/") ? b : b + "/");
    }

    public static boolean startsWithPath(String path, String prefix) {
        return path != null && prefix != null && path.startsWith(prefix);
    }

    // Android 10 and newer without the legacy-storage opt out are scoped.
    public static boolean isLegacyStorage() {
        return !isScopedStorage();
    }

    // ---------------------------------------------------------------- web

    // The configured browser user agent, else the WebView's own, else the system's.
    public static String getDefaultUserAgent(Context context) {
        String userAgent = webViewUserAgent(context, null);
        return isBlank(userAgent) ? System.getProperty("http.agent") : userAgent;
    }

    public static boolean isYoutubeUrl(String url) {
        return isYoutube(url);
    }

    // Licences are checked by AppSettings; without one the app is not premium.
    public static boolean isPremium() {
        return getSettings(getAppContext()).isPremium();
    }

    // The resource id of an R.string name such as "@string/x" without its "@"; 0 when unknown.
    public static int getIdFromName(String name) {
        if (isEmpty(name)) return 0;
        Context context = getAppContext();
        String type = "string";
        int slash = name.indexOf('/');
        if (slash != -1) {
            type = name.substring(0, slash);
            name = name.substring(slash + 1);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getPendingFlags(int flags) {
        return withImmutableFlag(flags);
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

    public static double toDoubleOrDefault(Object object, double def) {
        if (object == null) {
            return def;
        }
        try {
            return Double.parseDouble(object.toString());
        } catch (Exception ignore) {}
        return def;
    }

    // Strips a leading "0x" and parses the rest as a decimal integer; returns defval on any failure.
    public static int parseIntOrDefault(String str, int defval) {
        try {
            // The remainder is still read as decimal, so "0x10" yields 10 and "0xff" yields
            // defval. Only a lowercase "0x" is removed. A null str throws from startsWith, and
            // that exception is caught here, as is any out-of-int-range number; both return
            // defval.
            return Integer.valueOf(str.startsWith("0x") ? str.substring(2) : str);
        } catch (Exception e) {
        }
        return defval;
    }

    public static Object firstNonNull(Object a, Object b) {
        return a != null ? a : b;
    }

	public static BrowserInfo getDefaultBrowser(Context c)
	{
		BrowserInfo info = new BrowserInfo();

		try
		{
			PackageManager pm = c.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			// This URL only probes which activities handle plain http links. The host is never
			// contacted.
			intent.setData(Uri.parse("http://www.google.com"));
			// Holds the priority of the previous entry, not the highest seen. An entry replaces
			// the current choice only when its priority beats the entry just before it.
			int priority = -2222;
			List<ResolveInfo> ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			for (ResolveInfo ri : ris)
			{
				// The first entry is always taken, because packageName starts out empty.
				if (isNullOrEmpty(info.packageName) || (ri.priority > priority))
				{
					info.packageName = ri.activityInfo.packageName;
					info.activityName = ri.activityInfo.name;
				}

				priority = ri.priority;
			}
		}
		catch (Exception e)
		{
		}
		
		// On any failure the fields stay empty strings, never null.
		return info;
	}

    public static boolean verifyHost(StrictHostnameVerifier verifier, String host, SSLSession session) {
        // A null host is rejected without calling the verifier.
        return host != null && verifier.verify(host, session);
    }
    @SuppressWarnings("ALL")
    public static URL toUrl(String value) {
        URL url = null;
        try {
            url = new URL(fixUrl(value));
        } catch (MalformedURLException ignore) {}
        return url;
    }
	
	
	/**
	 * An empty name and any exception both count as an installer.
	 */
	public static boolean isPackageInstaller(String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return true;
			}

			// Only the text before the first "`~>" is compared. A name made only of the separator
			// splits to an empty array, and the resulting index error is caught below as true.
			if (packageName.contains("`~>")) {
				String[] parts = packageName.split(Pattern.quote("`~>"));
				packageName = parts[0];
			}

			String aPackage = "com.android.packageinstaller";
			String aPackage1 = "com.google.android.packageinstaller";
			return AppUtils.matchesAnyPackage(packageName, aPackage, aPackage1);
		} catch(Throwable e) {
			return true;
		}
	}
	
	
	public static String getScheme(String targetUrl) {
		try {
			if (AppUtils.isBlank(targetUrl)) {
				return "";
			} else {
				targetUrl = targetUrl.trim().toLowerCase();
				int schemeIndex = targetUrl.indexOf('/', 8);
				if (schemeIndex != -1) {
					targetUrl = targetUrl.substring(0, schemeIndex);
				}
				return new URI(targetUrl).getScheme();
			}
		} catch (Exception t) {
			// On a parse failure the trimmed, lowercased and cut string is returned, not a scheme.
			return targetUrl;
		}
	}

    // ---------------------------------------------------------------- hosts and addresses (2)

    public static boolean isSameHost(String first, String second) {
        String host1 = extractHostLower(first);
        String host2 = extractHostLower(second);
        return !isEmpty(host1) && host1.equals(host2);
    }

    public static boolean hostEquals(String host, String domain) {
        return host != null && domain != null && host.equalsIgnoreCase(domain);
    }

    // The host is the domain or one of its subdomains.
    public static boolean hostEndsWith(String host, String domain) {
        if (host == null || domain == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        domain = domain.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // A path equals the prefix or lies below it.
    public static boolean pathMatches(String path, String prefix) {
        if (path == null || prefix == null) return false;
        return path.equals(prefix) || path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
    }

    // No address given (null or blank): the guard its callers start with.
    public static boolean isInvalidUrl(String url) {
        return isBlank(url);
    }

    private static final Pattern HOST_NAME_PATTERN = Pattern.compile("^(?=.{1,253}$)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?)(\\.[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?)*$", Pattern.CASE_INSENSITIVE);

    // Letters, digits and hyphens in dot separated labels, or an IP address.
    public static boolean isValidHost(String host) {
        return !isBlank(host) && (HOST_NAME_PATTERN.matcher(host.trim()).matches() || isIpAddress(host.trim()));
    }

    // No text to look at (null or empty): the guard isM3u8Mime and matchesHostEntry start with.
    public static boolean isInvalidHost(String host) {
        return isNullOrEmpty(host);
    }

    // A host name with at least one dot, e.g. "example.com".
    public static boolean isValidDomain(String domain) {
        return isValidHost(domain) && domain.contains(".") && !isIpAddress(domain);
    }

    // 40 hex digits (SHA-1) or 32 base32 characters: a torrent's info hash.
    public static boolean isInfoHash(String text) {
        if (text == null) return false;
        text = text.trim();
        return text.matches("(?i)[0-9a-f]{40}") || text.matches("(?i)[a-z2-7]{32}");
    }

    public static boolean hasKnownScheme(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")
                || lower.startsWith("magnet:") || lower.startsWith("file://") || lower.startsWith("content://");
    }

    public static String stripScheme(String url) {
        if (url == null) return null;
        int index = url.indexOf("://");
        return index != -1 ? url.substring(index + 3) : url;
    }

    // A bare address gets "http://"; spaces are encoded.
    public static String fixUrl(String url) {
        if (url == null) return null;
        url = url.trim().replace(" ", "%20");
        return url.contains("://") ? url : "http://" + url;
    }

    // ---------------------------------------------------------------- text (3)

    // The text after the last separator, or the whole text when there is none.
    public static String lastPart(String text, String separator) {
        if (text == null || separator == null) return text;
        int index = text.lastIndexOf(separator);
        return index != -1 ? text.substring(index + separator.length()) : text;
    }

    // The text before the first separator, or the whole text when there is none.
    public static String firstPart(String text, String separator) {
        if (text == null || separator == null) return text;
        int index = text.indexOf(separator);
        return index != -1 ? text.substring(0, index) : text;
    }

    // The text from the first marker on, or the whole text when the marker is absent.
    public static String cutFrom(String text, String marker) {
        if (text == null || marker == null) return text;
        int index = text.indexOf(marker);
        return index != -1 ? text.substring(index) : text;
    }

    // The text before the marker, or the whole text when the marker is absent.
    public static String stripAfter(String text, String marker) {
        return firstPart(text, marker);
    }

    public static boolean containsAny(String text, CharSequence... parts) {
        if (text == null || parts == null) return false;
        for (CharSequence part : parts) {
            if (part != null && text.contains(part)) return true;
        }
        return false;
    }

    // Every character of the text is in the set.
    public static boolean containsOnly(String text, HashSet chars) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (!chars.contains(text.charAt(i)) && !chars.contains(String.valueOf(text.charAt(i)))) return false;
        }
        return true;
    }

    // The first value is one of the others.
    public static boolean isOneOf(int value, int... candidates) {
        for (int candidate : candidates) {
            if (candidate == value) return true;
        }
        return false;
    }

    public static String joinArray(String[] values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    public static String normalizeKey(String key) {
        return key == null ? null : key.trim().toLowerCase(Locale.ROOT);
    }

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String decodeUtf8(byte[] bytes) {
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] copyRange(byte[] bytes, int start, int length) {
        return copyBytes(bytes, start, length);
    }

    // The group, or null when the group did not take part in the match.
    public static String getGroup(Matcher matcher, int group) {
        try {
            return matcher.group(group);
        } catch (Throwable t) {
            return null;
        }
    }

    // A simple pattern where '*' stands for any text, as a regular expression.
    public static String toRegex(String wildcard) {
        if (wildcard == null) return null;
        StringBuilder builder = new StringBuilder();
        for (String part : wildcard.split("\\*", -1)) {
            if (builder.length() > 0) builder.append(".*");
            builder.append(Pattern.quote(part));
        }
        return builder.toString();
    }

    public static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    // The value of a hex digit, or -1.
    public static int hexDigit(char c) {
        return Character.digit(c, 16);
    }

    // The extension of the name without the dot, or with it when withDot is set; "" when none.
    public static String getExtension(String name, boolean withDot) {
        if (isEmpty(name)) return "";
        String clean = firstPart(firstPart(name, "?"), "#");
        int slash = clean.lastIndexOf('/');
        int dot = clean.lastIndexOf('.');
        if (dot == -1 || dot < slash) return "";
        return withDot ? clean.substring(dot) : clean.substring(dot + 1);
    }

    public static String getExtension(String name) {
        return getExtension(name, false);
    }

    // Fills the MIME table the first time it is needed.
    public static void loadMimeTypes(String mimeType) {
        getExtensionForMimeType(mimeType);
    }

    public static boolean isHlsType(String mimeType) {
        return isM3u8Mime(mimeType);
    }

    public static boolean isDashType(String mimeType) {
        return isDashManifest(mimeType);
    }

    // A playlist or manifest type: HLS or DASH.
    public static boolean isStreamMime(String mimeType) {
        return isHlsType(mimeType) || isDashType(mimeType);
    }

    // ---------------------------------------------------------------- misc

    // Throws any throwable without wrapping a checked one.
    public static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        throw new RuntimeException(t);
    }

    public static Long getCachedId() {
        return cachedId;
    }

    public static Long getCachedValue() {
        return cachedValue;
    }

    public static boolean isOpaque(Integer color) {
        return color != null && Color.alpha(color) == 255;
    }

    public static boolean isTransparent(Integer color) {
        return color == null || Color.alpha(color) == 0;
    }

    public static int spToPx(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }

    public static boolean isConnected() {
        return isNetworkConnected(getAppContext());
    }

    // Any network with a connection, Wi-Fi or mobile.
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }


	/**
	 * Maps a slider index to a rate in KB, as formatSpeed shows. Both branches rise strictly with
	 * the index, so moving right never lowers the value. The two branches differ only for indexes
	 * 0 to 62 and are identical from 63 on. Negative indexes and indexes of 100 or more give
	 * 10240.
	 */
	public static int indexToBufferSize(int index, boolean downloading) {
		if (downloading) {
			// Index 0 is 1 here, then 4 per step up to index 60 (240), then 248 and 256.
			if (index == 0) {
				return 1;
			} else if (index == 1) {
				return 4;
			} else if (index == 2) {
				return 8;
			} else if (index == 3) {
				return 12;
			} else if (index == 4) {
				return 16;
			} else if (index == 5) {
				return 20;
			} else if (index == 6) {
				return 8*3;
			} else if (index == 7) {
				return 8*3+4;
			} else if (index == 8) {
				return 8*4;
			} else if (index == 9) {
				return 8*4+4;
			} else if (index == 10) {
				return 8*5;
			} else if (index == 11) {
				return 8*5+4;
			} else if (index == 12) {
				return 8*6;
			} else if (index == 13) {
				return 8*6+4;
			} else if (index == 14) {
				return 8*7;
			} else if (index == 15) {
				return 8*7+4;
			} else if (index == 16) {
				return 8*8;
			} else if (index == 17) {
				return 8*8+4;
			} else if (index == 18) {
				return 8*9;
			} else if (index == 19) {
				return 8*9+4;
			} else if (index == 20) {
				return 8*10;
			} else if (index == 21) {
				return 8*10+4;
			} else if (index == 22) {
				return 8*11;
			} else if (index == 23) {
				return 8*11+4;
			} else if (index == 24) {
				return 8*12;
			} else if (index == 25) {
				return 8*12+4;
			} else if (index == 26) {
				return 8*13;
			} else if (index == 27) {
				return 8*13+4;
			} else if (index == 28) {
				return 8*14;
			} else if (index == 29) {
				return 8*14+4;
			} else if (index == 30) {
				return 8*15;
			} else if (index == 31) {
				return 8*15+4;
			} else if (index == 32) {
				return 8*16;
			} else if (index == 33) {
				return 8*16+4;
			} else if (index == 34) {
				return 8*17;
			} else if (index == 35) {
				return 8*17+4;
			} else if (index == 36) {
				return 8*18;
			} else if (index == 37) {
				return 8*18+4;
			} else if (index == 38) {
				return 8*19;
			} else if (index == 39) {
				return 8*19+4;
			} else if (index == 40) {
				return 8*20;
			} else if (index == 41) {
				return 8*20+4;
			} else if (index == 42) {
				return 8*21;
			} else if (index == 43) {
				return 8*21+4;
			} else if (index == 44) {
				return 8*22;
			} else if (index == 45) {
				return 8*22+4;
			} else if (index == 46) {
				return 8*23;
			} else if (index == 47) {
				return 8*23+4;
			} else if (index == 48) {
				return 8*24;
			} else if (index == 49) {
				return 8*24+4;
			} else if (index == 50) {
				return 8*25;
			} else if (index == 51) {
				return 8*25+4;
			} else if (index == 52) {
				return 8*26;
			} else if (index == 53) {
				return 8*26+4;
			} else if (index == 54) {
				return 8*27;
			} else if (index == 55) {
				return 8*27+4;
			} else if (index == 56) {
				return 8*28;
			} else if (index == 57) {
				return 8*28+4;
			} else if (index == 58) {
				return 8*29;
			} else if (index == 59) {
				return 8*29+4;
			} else if (index == 60) {
				return 8*30;
			} else if (index == 61) {
				return 8*31;
			} else if (index == 62) {
				return 8*32;
			} else if (index == 63) {
				// From 63 to 77 the value rises by 48 per step, from 304 up to 976.
				return 256+48*1;
			} else if (index == 64) {
				return 256+48*2;
			} else if (index == 65) {
				return 256+48*3;
			} else if (index == 66) {
				return 256+48*4;
			} else if (index == 67) {
				return 256+48*5;
			} else if (index == 68) {
				return 256+48*6;
			} else if (index == 69) {
				return 256+48*7;
			} else if (index == 70) {
				return 256+48*8;
			} else if (index == 71) {
				return 256+48*9;
			} else if (index == 72) {
				return 256+48*10;
			} else if (index == 73) {
				return 256+48*11;
			} else if (index == 74) {
				return 256+48*12;
			} else if (index == 75) {
				return 256+48*13;
			} else if (index == 76) {
				return 256+48*14;
			} else if (index == 77) {
				return 256+48*15;
			} else if (index == 78) {
				return 1024;
			} else if (index == 79) {
				// From 79 to 99 the value rises by 400 per step, so index 99 gives 9424.
				return 1024+400*1;
			} else if (index == 80) {
				return 1024+400*2;
			} else if (index == 81) {
				return 1024+400*3;
			} else if (index == 82) {
				return 1024+400*4;
			} else if (index == 83) {
				return 1024+400*5;
			} else if (index == 84) {
				return 1024+400*6;
			} else if (index == 85) {
				return 1024+400*7;
			} else if (index == 86) {
				return 1024+400*8;
			} else if (index == 87) {
				return 1024+400*9;
			} else if (index == 88) {
				return 1024+400*10;
			} else if (index == 89) {
				return 1024+400*11;
			} else if (index == 90) {
				return 1024+400*12;
			} else if (index == 91) {
				return 1024+400*13;
			} else if (index == 92) {
				return 1024+400*14;
			} else if (index == 93) {
				return 1024+400*15;
			} else if (index == 94) {
				return 1024+400*16;
			} else if (index == 95) {
				return 1024+400*17;
			} else if (index == 96) {
				return 1024+400*18;
			} else if (index == 97) {
				return 1024+400*19;
			} else if (index == 98) {
				return 1024+400*20;
			} else if (index == 99) {
				return 1024+400*21;
			} else {
				return 1024*10;
			}
		} else {
			// For indexes 0 to 62 the value is 8 + 4 * index, for example index 10 gives 48.
			if (index == 0) {
				return 8;
			} else if (index == 1) {
				return 12;
			} else if (index == 2) {
				return 16;
			} else if (index == 3) {
				return 20;
			} else if (index == 4) {
				return 24;
			} else if (index == 5) {
				return 28;
			} else if (index == 6) {
				return 32;
			} else if (index == 7) {
				return 32+4;
			} else if (index == 8) {
				return 32+8;
			} else if (index == 9) {
				return 32+12;
			} else if (index == 10) {
				return 32+16;
			} else if (index == 11) {
				return 32+20;
			} else if (index == 12) {
				return 32+24;
			} else if (index == 13) {
				return 32+28;
			} else if (index == 14) {
				return 32+32;
			} else if (index == 15) {
				return 32+36; 
			} else if (index == 16) {
				return 32+40;
			} else if (index == 17) {
				return 32+44;
			} else if (index == 18) {
				return 32+48;
			} else if (index == 19) {
				return 32+52;
			} else if (index == 20) {
				return 32+56;
			} else if (index == 21) {
				return 32+60;
			} else if (index == 22) {
				return 32+64;
			} else if (index == 23) {
				return 32+68;
			} else if (index == 24) {
				return 32+72;
			} else if (index == 25) {
				return 32+76;
			} else if (index == 26) {
				return 32+80;
			} else if (index == 27) {
				return 32+84;
			} else if (index == 28) {
				return 32+88;
			} else if (index == 29) {
				return 32+92;
			} else if (index == 30) {
				return 32+96;
			} else if (index == 31) {
				return 32+100;
			} else if (index == 32) {
				return 32+104;
			} else if (index == 33) {
				return 32+108;
			} else if (index == 34) {
				return 32+112;
			} else if (index == 35) {
				return 32+116; 
			} else if (index == 36) {
				return 32+120;
			} else if (index == 37) {
				return 32+124;
			} else if (index == 38) {
				return 32+128;
			} else if (index == 39) {
				return 32+132;
			} else if (index == 40) {
				return 32+136;
			} else if (index == 41) {
				return 32+140;
			} else if (index == 42) {
				return 32+144;
			} else if (index == 43) {
				return 32+148;
			} else if (index == 44) {
				return 32+152;
			} else if (index == 45) {
				return 32+156;
			} else if (index == 46) {
				return 32+160;
			} else if (index == 47) {
				return 32+164;
			} else if (index == 48) {
				return 32+168;
			} else if (index == 49) {
				return 32+172;
			} else if (index == 50) {
				return 32+176;
			} else if (index == 51) {
				return 32+180; 
			} else if (index == 52) {
				return 32+184;
			} else if (index == 53) {
				return 32+188;
			} else if (index == 54) {
				return 32+192;
			} else if (index == 55) {
				return 32+196;
			} else if (index == 56) {
				return 32+200;
			} else if (index == 57) {
				return 32+204;
			} else if (index == 58) {
				return 32+208;
			} else if (index == 59) {
				return 32+212;
			} else if (index == 60) {
				return 32+216;
			} else if (index == 61) {
				return 32+220;
			} else if (index == 62) {
				return 32+224;
			} else if (index == 63) {
				return 256+48*1;
			} else if (index == 64) {
				return 256+48*2;
			} else if (index == 65) {
				return 256+48*3;
			} else if (index == 66) {
				return 256+48*4;
			} else if (index == 67) {
				return 256+48*5;
			} else if (index == 68) {
				return 256+48*6;
			} else if (index == 69) {
				return 256+48*7;
			} else if (index == 70) {
				return 256+48*8;
			} else if (index == 71) {
				return 256+48*9;
			} else if (index == 72) {
				return 256+48*10;
			} else if (index == 73) {
				return 256+48*11;
			} else if (index == 74) {
				return 256+48*12;
			} else if (index == 75) {
				return 256+48*13;
			} else if (index == 76) {
				return 256+48*14;
			} else if (index == 77) {
				return 256+48*15;
			} else if (index == 78) {
				return 1024;
			} else if (index == 79) {
				return 1024+400*1;
			} else if (index == 80) {
				return 1024+400*2;
			} else if (index == 81) {
				return 1024+400*3;
			} else if (index == 82) {
				return 1024+400*4;
			} else if (index == 83) {
				return 1024+400*5;
			} else if (index == 84) {
				return 1024+400*6;
			} else if (index == 85) {
				return 1024+400*7;
			} else if (index == 86) {
				return 1024+400*8;
			} else if (index == 87) {
				return 1024+400*9;
			} else if (index == 88) {
				return 1024+400*10;
			} else if (index == 89) {
				return 1024+400*11;
			} else if (index == 90) {
				return 1024+400*12;
			} else if (index == 91) {
				return 1024+400*13;
			} else if (index == 92) {
				return 1024+400*14;
			} else if (index == 93) {
				return 1024+400*15;
			} else if (index == 94) {
				return 1024+400*16;
			} else if (index == 95) {
				return 1024+400*17;
			} else if (index == 96) {
				return 1024+400*18;
			} else if (index == 97) {
				return 1024+400*19;
			} else if (index == 98) {
				return 1024+400*20;
			} else if (index == 99) {
				return 1024+400*21;
			} else {
				return 1024*10;
			}
		}
	}

	
	public static String formatSpeed(Context context, int speedTraker, boolean downloading) {
		// Indexes of 100 or more show a fixed string resource instead of a rate. Their 10240 from
		// indexToBufferSize is never formatted here.
		if (speedTraker >= 100) {
			return context.getString(R.string.speed_unlimited);
		}

		// For example, index 10 while downloading gives 40, which is formatted as KB with "/s"
		// appended.
		int sliderValue = indexToBufferSize(speedTraker, downloading);

		return AppUtils.formatSize(true, sliderValue, 1, "KB") + "/s";
	}

    // ---------------------------------------------------------------- speed limits and sliders

    public static String formatSize(boolean speed, long size, int decimals, String unit) {
        return formatSize(speed, size, decimals, unit, false);
    }

    // The slider index whose rate (indexToBufferSize) is the first that reaches the limit in KB;
    // 0 or less means no limit, the last index.
    public static int toProgress(int limitKb, boolean downloading) {
        if (limitKb <= 0) return 100;
        for (int index = 0; index < 100; index++) {
            if (indexToBufferSize(index, downloading) >= limitKb) return index;
        }
        return 100;
    }

    // ---------------------------------------------------------------- colours (2)

    // Each colour channel scaled by factor (below 1 darker, above 1 lighter); a colour that
    // cannot move further is blended towards black or white by ratio instead.
    public static int darken(int color, float factor, float ratio) {
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        if (r == Color.red(color) && g == Color.green(color) && b == Color.blue(color)) {
            return blendColors(Color.BLACK, color, ratio);
        }
        return Color.argb(Color.alpha(color), Math.min(255, r), Math.min(255, g), Math.min(255, b));
    }

    public static int lighten(int color, float factor, float ratio) {
        int r = Math.min(255, Math.round(Color.red(color) * factor));
        int g = Math.min(255, Math.round(Color.green(color) * factor));
        int b = Math.min(255, Math.round(Color.blue(color) * factor));
        if (r == Color.red(color) && g == Color.green(color) && b == Color.blue(color)) {
            return blendColors(Color.WHITE, color, ratio);
        }
        return Color.argb(Color.alpha(color), r, g, b);
    }

    // ---------------------------------------------------------------- storage and files (2)

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // An absolute file path or a content address.
    public static boolean isValidPath(String path) {
        return !isBlank(path) && (path.startsWith("/") || path.startsWith("content://") || path.startsWith("file://"));
    }

    public static String getFileName(String url) {
        return getFileNameFromUrl(url);
    }

    // Joins two path parts with one slash.
    public static String joinPath(String folder, String name) {
        if (isEmpty(folder)) return name;
        if (isEmpty(name)) return folder;
        return trimEnd(folder, "/") + "/" + trimStart(name, "/");
    }

    public static String buildPath(String folder, String name) {
        return joinPath(folder, name);
    }

    public static void closeStream(Closeable closeable) {
        closeQuietly(closeable);
    }

    // ---------------------------------------------------------------- messages (2)

    // Plays the sound at the address once; a blank address plays nothing.
    public static void playSound(Context context, String soundUri) {
        if (isBlank(soundUri)) return;
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(soundUri));
            if (ringtone != null) ringtone.play();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }

    // Wraps the text in a span of the colour.
    public static CharSequence colorize(CharSequence text, int color) {
        if (text == null) return null;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    // "SQL IN" list of placeholders, one per value: "(?,?,?)".
    public static String inClause(String column, int count) {
        StringBuilder builder = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.append(")").toString();
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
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
	/**
	 * This map is public and mutable, and it is shared by every caller of
	 * getCountryCodeForTimeZone. Its emptiness is the only signal for whether the table still has
	 * to be filled, so code elsewhere that writes to it changes what every later lookup returns.
	 */
	public static final Map<String, String> COUNTRY_CODES = new HashMap<>();

	// Filled on first use; keys are lower-case time zone IDs, values are ISO country codes.
	public static String getCountryCodeForTimeZone(final String timeZone)
	{
		// The table loads only while the map is empty, so clearing COUNTRY_CODES makes the next
		// call reload every entry. If anything puts even one entry into the public map before the
		// first lookup, size is no longer zero and the block below never runs. Lookups would then
		// see only what was added from outside.
		if (AppUtils.COUNTRY_CODES.size() == 0)
		{
			// Every key must be entirely lower-case, because the lookup lower-cases its input
			// before calling get. A key written with capitals, such as "Africa/Abidjan", could
			// never be found. Keys are kept in alphabetical order, which makes a repeated key easy
			// to spot. HashMap.put would silently replace the earlier value, and the last write
			// would win.
			AppUtils.COUNTRY_CODES.put("africa/abidjan", "ci");
			AppUtils.COUNTRY_CODES.put("africa/accra", "gh");
			AppUtils.COUNTRY_CODES.put("africa/addis_ababa", "et");
			AppUtils.COUNTRY_CODES.put("africa/algiers", "dz");
			AppUtils.COUNTRY_CODES.put("africa/asmara", "er");
			// Old and current spellings of the same zone are both listed and share one value, so
			// either name resolves. Examples are "africa/asmera" and "africa/asmara",
			// "asia/calcutta" and "asia/kolkata", and "europe/kiev" and "europe/kyiv". When a
			// value changes, every alias of that zone has to change with it.
			AppUtils.COUNTRY_CODES.put("africa/asmera", "er");
			AppUtils.COUNTRY_CODES.put("africa/bamako", "ml");
			AppUtils.COUNTRY_CODES.put("africa/bangui", "cf");
			AppUtils.COUNTRY_CODES.put("africa/banjul", "gm");
			AppUtils.COUNTRY_CODES.put("africa/bissau", "gw");
			AppUtils.COUNTRY_CODES.put("africa/blantyre", "mw");
			AppUtils.COUNTRY_CODES.put("africa/brazzaville", "cg");
			AppUtils.COUNTRY_CODES.put("africa/bujumbura", "bi");
			AppUtils.COUNTRY_CODES.put("africa/cairo", "eg");
			AppUtils.COUNTRY_CODES.put("africa/casablanca", "ma");
			// The value follows the country that owns the zone, not the continent in its prefix.
			// "africa/ceuta" gives "es", like "atlantic/canary" and "europe/madrid", and
			// "europe/busingen" gives "de".
			AppUtils.COUNTRY_CODES.put("africa/ceuta", "es");
			AppUtils.COUNTRY_CODES.put("africa/conakry", "gn");
			AppUtils.COUNTRY_CODES.put("africa/dakar", "sn");
			AppUtils.COUNTRY_CODES.put("africa/dar_es_salaam", "tz");
			AppUtils.COUNTRY_CODES.put("africa/djibouti", "dj");
			AppUtils.COUNTRY_CODES.put("africa/douala", "cm");
			AppUtils.COUNTRY_CODES.put("africa/el_aaiun", "eh");
			AppUtils.COUNTRY_CODES.put("africa/freetown", "sl");
			AppUtils.COUNTRY_CODES.put("africa/gaborone", "bw");
			AppUtils.COUNTRY_CODES.put("africa/harare", "zw");
			AppUtils.COUNTRY_CODES.put("africa/johannesburg", "za");
			AppUtils.COUNTRY_CODES.put("africa/juba", "ss");
			AppUtils.COUNTRY_CODES.put("africa/kampala", "ug");
			AppUtils.COUNTRY_CODES.put("africa/khartoum", "sd");
			AppUtils.COUNTRY_CODES.put("africa/kigali", "rw");
			AppUtils.COUNTRY_CODES.put("africa/kinshasa", "cd");
			AppUtils.COUNTRY_CODES.put("africa/lagos", "ng");
			AppUtils.COUNTRY_CODES.put("africa/libreville", "ga");
			AppUtils.COUNTRY_CODES.put("africa/lome", "tg");
			AppUtils.COUNTRY_CODES.put("africa/luanda", "ao");
			AppUtils.COUNTRY_CODES.put("africa/lubumbashi", "cd");
			AppUtils.COUNTRY_CODES.put("africa/lusaka", "zm");
			AppUtils.COUNTRY_CODES.put("africa/malabo", "gq");
			AppUtils.COUNTRY_CODES.put("africa/maputo", "mz");
			AppUtils.COUNTRY_CODES.put("africa/maseru", "ls");
			AppUtils.COUNTRY_CODES.put("africa/mbabane", "sz");
			AppUtils.COUNTRY_CODES.put("africa/mogadishu", "so");
			AppUtils.COUNTRY_CODES.put("africa/monrovia", "lr");
			AppUtils.COUNTRY_CODES.put("africa/nairobi", "ke");
			AppUtils.COUNTRY_CODES.put("africa/ndjamena", "td");
			AppUtils.COUNTRY_CODES.put("africa/niamey", "ne");
			AppUtils.COUNTRY_CODES.put("africa/nouakchott", "mr");
			AppUtils.COUNTRY_CODES.put("africa/ouagadougou", "bf");
			AppUtils.COUNTRY_CODES.put("africa/porto-novo", "bj");
			AppUtils.COUNTRY_CODES.put("africa/sao_tome", "st");
			AppUtils.COUNTRY_CODES.put("africa/timbuktu", "ml");
			AppUtils.COUNTRY_CODES.put("africa/tripoli", "ly");
			AppUtils.COUNTRY_CODES.put("africa/tunis", "tn");
			AppUtils.COUNTRY_CODES.put("africa/windhoek", "na");
			AppUtils.COUNTRY_CODES.put("america/adak", "us");
			AppUtils.COUNTRY_CODES.put("america/anchorage", "us");
			AppUtils.COUNTRY_CODES.put("america/anguilla", "ai");
			AppUtils.COUNTRY_CODES.put("america/antigua", "ag");
			AppUtils.COUNTRY_CODES.put("america/araguaina", "br");
			// Keys can have three segments, and the whole path is matched as one string.
			// "america/argentina/cordoba" and the shorter "america/cordoba" are separate entries
			// that both give "ar".
			AppUtils.COUNTRY_CODES.put("america/argentina/buenos_aires", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/catamarca", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/comodrivadavia", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/cordoba", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/jujuy", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/la_rioja", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/mendoza", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/rio_gallegos", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/salta", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/san_juan", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/san_luis", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/tucuman", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/ushuaia", "ar");
			AppUtils.COUNTRY_CODES.put("america/aruba", "aw");
			AppUtils.COUNTRY_CODES.put("america/asuncion", "py");
			AppUtils.COUNTRY_CODES.put("america/atikokan", "ca");
			AppUtils.COUNTRY_CODES.put("america/atka", "us");
			AppUtils.COUNTRY_CODES.put("america/bahia", "br");
			AppUtils.COUNTRY_CODES.put("america/bahia_banderas", "mx");
			AppUtils.COUNTRY_CODES.put("america/barbados", "bb");
			AppUtils.COUNTRY_CODES.put("america/belem", "br");
			AppUtils.COUNTRY_CODES.put("america/belize", "bz");
			AppUtils.COUNTRY_CODES.put("america/blanc-sablon", "ca");
			AppUtils.COUNTRY_CODES.put("america/boa_vista", "br");
			AppUtils.COUNTRY_CODES.put("america/bogota", "co");
			AppUtils.COUNTRY_CODES.put("america/boise", "us");
			// The two-segment Argentine names are kept beside the "america/argentina/..." forms so
			// that both spellings return "ar".
			AppUtils.COUNTRY_CODES.put("america/buenos_aires", "ar");
			AppUtils.COUNTRY_CODES.put("america/cambridge_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/campo_grande", "br");
			AppUtils.COUNTRY_CODES.put("america/cancun", "mx");
			AppUtils.COUNTRY_CODES.put("america/caracas", "ve");
			AppUtils.COUNTRY_CODES.put("america/catamarca", "ar");
			AppUtils.COUNTRY_CODES.put("america/cayenne", "gf");
			AppUtils.COUNTRY_CODES.put("america/cayman", "ky");
			AppUtils.COUNTRY_CODES.put("america/chicago", "us");
			AppUtils.COUNTRY_CODES.put("america/chihuahua", "mx");
			AppUtils.COUNTRY_CODES.put("america/coral_harbour", "ca");
			AppUtils.COUNTRY_CODES.put("america/cordoba", "ar");
			AppUtils.COUNTRY_CODES.put("america/costa_rica", "cr");
			AppUtils.COUNTRY_CODES.put("america/creston", "ca");
			AppUtils.COUNTRY_CODES.put("america/cuiaba", "br");
			AppUtils.COUNTRY_CODES.put("america/curacao", "cw");
			AppUtils.COUNTRY_CODES.put("america/danmarkshavn", "gl");
			AppUtils.COUNTRY_CODES.put("america/dawson", "ca");
			AppUtils.COUNTRY_CODES.put("america/dawson_creek", "ca");
			AppUtils.COUNTRY_CODES.put("america/denver", "us");
			AppUtils.COUNTRY_CODES.put("america/detroit", "us");
			AppUtils.COUNTRY_CODES.put("america/dominica", "dm");
			AppUtils.COUNTRY_CODES.put("america/edmonton", "ca");
			AppUtils.COUNTRY_CODES.put("america/eirunepe", "br");
			AppUtils.COUNTRY_CODES.put("america/el_salvador", "sv");
			AppUtils.COUNTRY_CODES.put("america/ensenada", "mx");
			AppUtils.COUNTRY_CODES.put("america/fort_nelson", "ca");
			AppUtils.COUNTRY_CODES.put("america/fort_wayne", "us");
			AppUtils.COUNTRY_CODES.put("america/fortaleza", "br");
			AppUtils.COUNTRY_CODES.put("america/glace_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/godthab", "gl");
			AppUtils.COUNTRY_CODES.put("america/goose_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/grand_turk", "tc");
			AppUtils.COUNTRY_CODES.put("america/grenada", "gd");
			AppUtils.COUNTRY_CODES.put("america/guadeloupe", "gp");
			AppUtils.COUNTRY_CODES.put("america/guatemala", "gt");
			AppUtils.COUNTRY_CODES.put("america/guayaquil", "ec");
			AppUtils.COUNTRY_CODES.put("america/guyana", "gy");
			AppUtils.COUNTRY_CODES.put("america/halifax", "ca");
			AppUtils.COUNTRY_CODES.put("america/havana", "cu");
			AppUtils.COUNTRY_CODES.put("america/hermosillo", "mx");
			AppUtils.COUNTRY_CODES.put("america/indiana/indianapolis", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/knox", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/marengo", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/petersburg", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/tell_city", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/vevay", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/vincennes", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/winamac", "us");
			AppUtils.COUNTRY_CODES.put("america/indianapolis", "us");
			AppUtils.COUNTRY_CODES.put("america/inuvik", "ca");
			AppUtils.COUNTRY_CODES.put("america/iqaluit", "ca");
			AppUtils.COUNTRY_CODES.put("america/jamaica", "jm");
			AppUtils.COUNTRY_CODES.put("america/jujuy", "ar");
			AppUtils.COUNTRY_CODES.put("america/juneau", "us");
			AppUtils.COUNTRY_CODES.put("america/kentucky/louisville", "us");
			AppUtils.COUNTRY_CODES.put("america/kentucky/monticello", "us");
			AppUtils.COUNTRY_CODES.put("america/knox_in", "us");
			AppUtils.COUNTRY_CODES.put("america/kralendijk", "bq");
			AppUtils.COUNTRY_CODES.put("america/la_paz", "bo");
			AppUtils.COUNTRY_CODES.put("america/lima", "pe");
			AppUtils.COUNTRY_CODES.put("america/los_angeles", "us");
			AppUtils.COUNTRY_CODES.put("america/louisville", "us");
			AppUtils.COUNTRY_CODES.put("america/lower_princes", "sx");
			AppUtils.COUNTRY_CODES.put("america/maceio", "br");
			AppUtils.COUNTRY_CODES.put("america/managua", "ni");
			AppUtils.COUNTRY_CODES.put("america/manaus", "br");
			AppUtils.COUNTRY_CODES.put("america/marigot", "mf");
			AppUtils.COUNTRY_CODES.put("america/martinique", "mq");
			AppUtils.COUNTRY_CODES.put("america/matamoros", "mx");
			AppUtils.COUNTRY_CODES.put("america/mazatlan", "mx");
			AppUtils.COUNTRY_CODES.put("america/mendoza", "ar");
			AppUtils.COUNTRY_CODES.put("america/menominee", "us");
			AppUtils.COUNTRY_CODES.put("america/merida", "mx");
			AppUtils.COUNTRY_CODES.put("america/metlakatla", "us");
			AppUtils.COUNTRY_CODES.put("america/mexico_city", "mx");
			AppUtils.COUNTRY_CODES.put("america/miquelon", "pm");
			AppUtils.COUNTRY_CODES.put("america/moncton", "ca");
			AppUtils.COUNTRY_CODES.put("america/monterrey", "mx");
			AppUtils.COUNTRY_CODES.put("america/montevideo", "uy");
			AppUtils.COUNTRY_CODES.put("america/montreal", "ca");
			AppUtils.COUNTRY_CODES.put("america/montserrat", "ms");
			AppUtils.COUNTRY_CODES.put("america/nassau", "bs");
			AppUtils.COUNTRY_CODES.put("america/new_york", "us");
			AppUtils.COUNTRY_CODES.put("america/nipigon", "ca");
			AppUtils.COUNTRY_CODES.put("america/nome", "us");
			AppUtils.COUNTRY_CODES.put("america/noronha", "br");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/beulah", "us");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/center", "us");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/new_salem", "us");
			AppUtils.COUNTRY_CODES.put("america/nuuk", "gl");
			AppUtils.COUNTRY_CODES.put("america/ojinaga", "mx");
			AppUtils.COUNTRY_CODES.put("america/panama", "pa");
			AppUtils.COUNTRY_CODES.put("america/pangnirtung", "ca");
			AppUtils.COUNTRY_CODES.put("america/paramaribo", "sr");
			AppUtils.COUNTRY_CODES.put("america/phoenix", "us");
			AppUtils.COUNTRY_CODES.put("america/port-au-prince", "ht");
			AppUtils.COUNTRY_CODES.put("america/port_of_spain", "tt");
			AppUtils.COUNTRY_CODES.put("america/porto_acre", "br");
			AppUtils.COUNTRY_CODES.put("america/porto_velho", "br");
			AppUtils.COUNTRY_CODES.put("america/puerto_rico", "pr");
			AppUtils.COUNTRY_CODES.put("america/punta_arenas", "cl");
			AppUtils.COUNTRY_CODES.put("america/rainy_river", "ca");
			AppUtils.COUNTRY_CODES.put("america/rankin_inlet", "ca");
			AppUtils.COUNTRY_CODES.put("america/recife", "br");
			AppUtils.COUNTRY_CODES.put("america/regina", "ca");
			AppUtils.COUNTRY_CODES.put("america/resolute", "ca");
			AppUtils.COUNTRY_CODES.put("america/rio_branco", "br");
			AppUtils.COUNTRY_CODES.put("america/rosario", "ar");
			AppUtils.COUNTRY_CODES.put("america/santa_isabel", "mx");
			AppUtils.COUNTRY_CODES.put("america/santarem", "br");
			AppUtils.COUNTRY_CODES.put("america/santiago", "cl");
			AppUtils.COUNTRY_CODES.put("america/santo_domingo", "do");
			AppUtils.COUNTRY_CODES.put("america/sao_paulo", "br");
			AppUtils.COUNTRY_CODES.put("america/scoresbysund", "gl");
			AppUtils.COUNTRY_CODES.put("america/shiprock", "us");
			AppUtils.COUNTRY_CODES.put("america/sitka", "us");
			AppUtils.COUNTRY_CODES.put("america/st_barthelemy", "bl");
			AppUtils.COUNTRY_CODES.put("america/st_johns", "ca");
			AppUtils.COUNTRY_CODES.put("america/st_kitts", "kn");
			AppUtils.COUNTRY_CODES.put("america/st_lucia", "lc");
			AppUtils.COUNTRY_CODES.put("america/st_thomas", "vi");
			AppUtils.COUNTRY_CODES.put("america/st_vincent", "vc");
			AppUtils.COUNTRY_CODES.put("america/swift_current", "ca");
			AppUtils.COUNTRY_CODES.put("america/tegucigalpa", "hn");
			AppUtils.COUNTRY_CODES.put("america/thule", "gl");
			AppUtils.COUNTRY_CODES.put("america/thunder_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/tijuana", "mx");
			AppUtils.COUNTRY_CODES.put("america/toronto", "ca");
			AppUtils.COUNTRY_CODES.put("america/tortola", "vg");
			AppUtils.COUNTRY_CODES.put("america/vancouver", "ca");
			AppUtils.COUNTRY_CODES.put("america/virgin", "vi");
			AppUtils.COUNTRY_CODES.put("america/whitehorse", "ca");
			AppUtils.COUNTRY_CODES.put("america/winnipeg", "ca");
			AppUtils.COUNTRY_CODES.put("america/yakutat", "us");
			AppUtils.COUNTRY_CODES.put("america/yellowknife", "ca");
			AppUtils.COUNTRY_CODES.put("antarctica/casey", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/davis", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/dumontdurville", "aq");
			// Most "antarctica/..." zones give "aq", but this one gives "au". A maintainer cannot
			// assume one code per prefix.
			AppUtils.COUNTRY_CODES.put("antarctica/macquarie", "au");
			AppUtils.COUNTRY_CODES.put("antarctica/mawson", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/mcmurdo", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/palmer", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/rothera", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/south_pole", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/syowa", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/troll", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/vostok", "aq");
			// Arctic and Atlantic island zones map to their own two-letter codes rather than to a
			// mainland country. For example, "arctic/longyearbyen" and "atlantic/jan_mayen" both
			// give "sj".
			AppUtils.COUNTRY_CODES.put("arctic/longyearbyen", "sj");
			AppUtils.COUNTRY_CODES.put("asia/aden", "ye");
			AppUtils.COUNTRY_CODES.put("asia/almaty", "kz");
			AppUtils.COUNTRY_CODES.put("asia/amman", "jo");
			AppUtils.COUNTRY_CODES.put("asia/anadyr", "ru");
			AppUtils.COUNTRY_CODES.put("asia/aqtau", "kz");
			AppUtils.COUNTRY_CODES.put("asia/aqtobe", "kz");
			AppUtils.COUNTRY_CODES.put("asia/ashgabat", "tm");
			AppUtils.COUNTRY_CODES.put("asia/ashkhabad", "tm");
			AppUtils.COUNTRY_CODES.put("asia/atyrau", "kz");
			AppUtils.COUNTRY_CODES.put("asia/baghdad", "iq");
			AppUtils.COUNTRY_CODES.put("asia/bahrain", "bh");
			AppUtils.COUNTRY_CODES.put("asia/baku", "az");
			AppUtils.COUNTRY_CODES.put("asia/bangkok", "th");
			AppUtils.COUNTRY_CODES.put("asia/barnaul", "ru");
			AppUtils.COUNTRY_CODES.put("asia/beirut", "lb");
			AppUtils.COUNTRY_CODES.put("asia/bishkek", "kg");
			AppUtils.COUNTRY_CODES.put("asia/brunei", "bn");
			AppUtils.COUNTRY_CODES.put("asia/calcutta", "in");
			AppUtils.COUNTRY_CODES.put("asia/chita", "ru");
			AppUtils.COUNTRY_CODES.put("asia/choibalsan", "mn");
			AppUtils.COUNTRY_CODES.put("asia/chongqing", "cn");
			AppUtils.COUNTRY_CODES.put("asia/chungking", "cn");
			AppUtils.COUNTRY_CODES.put("asia/colombo", "lk");
			AppUtils.COUNTRY_CODES.put("asia/dacca", "bd");
			AppUtils.COUNTRY_CODES.put("asia/damascus", "sy");
			AppUtils.COUNTRY_CODES.put("asia/dhaka", "bd");
			AppUtils.COUNTRY_CODES.put("asia/dili", "tl");
			AppUtils.COUNTRY_CODES.put("asia/dubai", "ae");
			AppUtils.COUNTRY_CODES.put("asia/dushanbe", "tj");
			AppUtils.COUNTRY_CODES.put("asia/famagusta", "cy");
			AppUtils.COUNTRY_CODES.put("asia/gaza", "ps");
			AppUtils.COUNTRY_CODES.put("asia/harbin", "cn");
			AppUtils.COUNTRY_CODES.put("asia/hebron", "ps");
			AppUtils.COUNTRY_CODES.put("asia/ho_chi_minh", "vn");
			AppUtils.COUNTRY_CODES.put("asia/hong_kong", "hk");
			AppUtils.COUNTRY_CODES.put("asia/hovd", "mn");
			AppUtils.COUNTRY_CODES.put("asia/irkutsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/istanbul", "tr");
			AppUtils.COUNTRY_CODES.put("asia/jakarta", "id");
			AppUtils.COUNTRY_CODES.put("asia/jayapura", "id");
			AppUtils.COUNTRY_CODES.put("asia/jerusalem", "il");
			AppUtils.COUNTRY_CODES.put("asia/kabul", "af");
			AppUtils.COUNTRY_CODES.put("asia/kamchatka", "ru");
			AppUtils.COUNTRY_CODES.put("asia/karachi", "pk");
			AppUtils.COUNTRY_CODES.put("asia/kashgar", "cn");
			AppUtils.COUNTRY_CODES.put("asia/kathmandu", "np");
			AppUtils.COUNTRY_CODES.put("asia/katmandu", "np");
			AppUtils.COUNTRY_CODES.put("asia/khandyga", "ru");
			AppUtils.COUNTRY_CODES.put("asia/kolkata", "in");
			AppUtils.COUNTRY_CODES.put("asia/krasnoyarsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/kuala_lumpur", "my");
			AppUtils.COUNTRY_CODES.put("asia/kuching", "my");
			AppUtils.COUNTRY_CODES.put("asia/kuwait", "kw");
			AppUtils.COUNTRY_CODES.put("asia/macao", "mo");
			AppUtils.COUNTRY_CODES.put("asia/macau", "mo");
			AppUtils.COUNTRY_CODES.put("asia/magadan", "ru");
			AppUtils.COUNTRY_CODES.put("asia/makassar", "id");
			AppUtils.COUNTRY_CODES.put("asia/manila", "ph");
			AppUtils.COUNTRY_CODES.put("asia/muscat", "om");
			AppUtils.COUNTRY_CODES.put("asia/nicosia", "cy");
			AppUtils.COUNTRY_CODES.put("asia/novokuznetsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/novosibirsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/omsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/oral", "kz");
			AppUtils.COUNTRY_CODES.put("asia/phnom_penh", "kh");
			AppUtils.COUNTRY_CODES.put("asia/pontianak", "id");
			AppUtils.COUNTRY_CODES.put("asia/pyongyang", "kp");
			AppUtils.COUNTRY_CODES.put("asia/qatar", "qa");
			AppUtils.COUNTRY_CODES.put("asia/qostanay", "kz");
			AppUtils.COUNTRY_CODES.put("asia/qyzylorda", "kz");
			AppUtils.COUNTRY_CODES.put("asia/rangoon", "mm");
			AppUtils.COUNTRY_CODES.put("asia/riyadh", "sa");
			AppUtils.COUNTRY_CODES.put("asia/saigon", "vn");
			AppUtils.COUNTRY_CODES.put("asia/sakhalin", "ru");
			AppUtils.COUNTRY_CODES.put("asia/samarkand", "uz");
			AppUtils.COUNTRY_CODES.put("asia/seoul", "kr");
			AppUtils.COUNTRY_CODES.put("asia/shanghai", "cn");
			AppUtils.COUNTRY_CODES.put("asia/singapore", "sg");
			AppUtils.COUNTRY_CODES.put("asia/srednekolymsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/taipei", "tw");
			AppUtils.COUNTRY_CODES.put("asia/tashkent", "uz");
			AppUtils.COUNTRY_CODES.put("asia/tbilisi", "ge");
			AppUtils.COUNTRY_CODES.put("asia/tehran", "ir");
			AppUtils.COUNTRY_CODES.put("asia/tel_aviv", "il");
			AppUtils.COUNTRY_CODES.put("asia/thimbu", "bt");
			AppUtils.COUNTRY_CODES.put("asia/thimphu", "bt");
			AppUtils.COUNTRY_CODES.put("asia/tokyo", "jp");
			AppUtils.COUNTRY_CODES.put("asia/tomsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/ujung_pandang", "id");
			AppUtils.COUNTRY_CODES.put("asia/ulaanbaatar", "mn");
			AppUtils.COUNTRY_CODES.put("asia/ulan_bator", "mn");
			AppUtils.COUNTRY_CODES.put("asia/urumqi", "cn");
			AppUtils.COUNTRY_CODES.put("asia/ust-nera", "ru");
			AppUtils.COUNTRY_CODES.put("asia/vientiane", "la");
			AppUtils.COUNTRY_CODES.put("asia/vladivostok", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yakutsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yangon", "mm");
			AppUtils.COUNTRY_CODES.put("asia/yekaterinburg", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yerevan", "am");
			AppUtils.COUNTRY_CODES.put("atlantic/azores", "pt");
			AppUtils.COUNTRY_CODES.put("atlantic/bermuda", "bm");
			AppUtils.COUNTRY_CODES.put("atlantic/canary", "es");
			AppUtils.COUNTRY_CODES.put("atlantic/cape_verde", "cv");
			AppUtils.COUNTRY_CODES.put("atlantic/faeroe", "fo");
			AppUtils.COUNTRY_CODES.put("atlantic/faroe", "fo");
			AppUtils.COUNTRY_CODES.put("atlantic/jan_mayen", "sj");
			AppUtils.COUNTRY_CODES.put("atlantic/madeira", "pt");
			AppUtils.COUNTRY_CODES.put("atlantic/reykjavik", "is");
			AppUtils.COUNTRY_CODES.put("atlantic/south_georgia", "gs");
			AppUtils.COUNTRY_CODES.put("atlantic/st_helena", "sh");
			AppUtils.COUNTRY_CODES.put("atlantic/stanley", "fk");
			// The "australia/..." block includes state and abbreviation aliases such as "act",
			// "nsw" and "lhi", and all of them give "au". These short names are matched exactly
			// like any other key.
			AppUtils.COUNTRY_CODES.put("australia/act", "au");
			AppUtils.COUNTRY_CODES.put("australia/adelaide", "au");
			AppUtils.COUNTRY_CODES.put("australia/brisbane", "au");
			AppUtils.COUNTRY_CODES.put("australia/broken_hill", "au");
			AppUtils.COUNTRY_CODES.put("australia/canberra", "au");
			AppUtils.COUNTRY_CODES.put("australia/currie", "au");
			AppUtils.COUNTRY_CODES.put("australia/darwin", "au");
			AppUtils.COUNTRY_CODES.put("australia/eucla", "au");
			AppUtils.COUNTRY_CODES.put("australia/hobart", "au");
			AppUtils.COUNTRY_CODES.put("australia/lhi", "au");
			AppUtils.COUNTRY_CODES.put("australia/lindeman", "au");
			AppUtils.COUNTRY_CODES.put("australia/lord_howe", "au");
			AppUtils.COUNTRY_CODES.put("australia/melbourne", "au");
			AppUtils.COUNTRY_CODES.put("australia/north", "au");
			AppUtils.COUNTRY_CODES.put("australia/nsw", "au");
			AppUtils.COUNTRY_CODES.put("australia/perth", "au");
			AppUtils.COUNTRY_CODES.put("australia/queensland", "au");
			AppUtils.COUNTRY_CODES.put("australia/south", "au");
			AppUtils.COUNTRY_CODES.put("australia/sydney", "au");
			AppUtils.COUNTRY_CODES.put("australia/tasmania", "au");
			AppUtils.COUNTRY_CODES.put("australia/victoria", "au");
			AppUtils.COUNTRY_CODES.put("australia/west", "au");
			AppUtils.COUNTRY_CODES.put("australia/yancowinna", "au");
			// The "brazil/", "canada/", "chile/" and "mexico/" prefixes are region-style aliases,
			// not city names. Each one gives the single country code of its prefix.
			AppUtils.COUNTRY_CODES.put("brazil/acre", "br");
			AppUtils.COUNTRY_CODES.put("brazil/denoronha", "br");
			AppUtils.COUNTRY_CODES.put("brazil/east", "br");
			AppUtils.COUNTRY_CODES.put("brazil/west", "br");
			AppUtils.COUNTRY_CODES.put("canada/atlantic", "ca");
			AppUtils.COUNTRY_CODES.put("canada/central", "ca");
			AppUtils.COUNTRY_CODES.put("canada/eastern", "ca");
			AppUtils.COUNTRY_CODES.put("canada/mountain", "ca");
			AppUtils.COUNTRY_CODES.put("canada/newfoundland", "ca");
			AppUtils.COUNTRY_CODES.put("canada/pacific", "ca");
			AppUtils.COUNTRY_CODES.put("canada/saskatchewan", "ca");
			AppUtils.COUNTRY_CODES.put("canada/yukon", "ca");
			AppUtils.COUNTRY_CODES.put("chile/continental", "cl");
			AppUtils.COUNTRY_CODES.put("chile/easterisland", "cl");
			AppUtils.COUNTRY_CODES.put("europe/amsterdam", "nl");
			AppUtils.COUNTRY_CODES.put("europe/andorra", "ad");
			AppUtils.COUNTRY_CODES.put("europe/astrakhan", "ru");
			AppUtils.COUNTRY_CODES.put("europe/athens", "gr");
			AppUtils.COUNTRY_CODES.put("europe/belfast", "gb");
			AppUtils.COUNTRY_CODES.put("europe/belgrade", "rs");
			AppUtils.COUNTRY_CODES.put("europe/berlin", "de");
			AppUtils.COUNTRY_CODES.put("europe/bratislava", "sk");
			AppUtils.COUNTRY_CODES.put("europe/brussels", "be");
			AppUtils.COUNTRY_CODES.put("europe/bucharest", "ro");
			AppUtils.COUNTRY_CODES.put("europe/budapest", "hu");
			AppUtils.COUNTRY_CODES.put("europe/busingen", "de");
			AppUtils.COUNTRY_CODES.put("europe/chisinau", "md");
			AppUtils.COUNTRY_CODES.put("europe/copenhagen", "dk");
			AppUtils.COUNTRY_CODES.put("europe/dublin", "ie");
			AppUtils.COUNTRY_CODES.put("europe/gibraltar", "gi");
			AppUtils.COUNTRY_CODES.put("europe/guernsey", "gg");
			AppUtils.COUNTRY_CODES.put("europe/helsinki", "fi");
			AppUtils.COUNTRY_CODES.put("europe/isle_of_man", "im");
			AppUtils.COUNTRY_CODES.put("europe/istanbul", "tr");
			AppUtils.COUNTRY_CODES.put("europe/jersey", "je");
			AppUtils.COUNTRY_CODES.put("europe/kaliningrad", "ru");
			AppUtils.COUNTRY_CODES.put("europe/kiev", "ua");
			AppUtils.COUNTRY_CODES.put("europe/kirov", "ru");
			AppUtils.COUNTRY_CODES.put("europe/kyiv", "ua");
			AppUtils.COUNTRY_CODES.put("europe/lisbon", "pt");
			AppUtils.COUNTRY_CODES.put("europe/ljubljana", "si");
			AppUtils.COUNTRY_CODES.put("europe/london", "gb");
			AppUtils.COUNTRY_CODES.put("europe/luxembourg", "lu");
			AppUtils.COUNTRY_CODES.put("europe/madrid", "es");
			AppUtils.COUNTRY_CODES.put("europe/malta", "mt");
			AppUtils.COUNTRY_CODES.put("europe/mariehamn", "ax");
			AppUtils.COUNTRY_CODES.put("europe/minsk", "by");
			AppUtils.COUNTRY_CODES.put("europe/monaco", "mc");
			AppUtils.COUNTRY_CODES.put("europe/moscow", "ru");
			AppUtils.COUNTRY_CODES.put("europe/nicosia", "cy");
			AppUtils.COUNTRY_CODES.put("europe/oslo", "no");
			AppUtils.COUNTRY_CODES.put("europe/paris", "fr");
			AppUtils.COUNTRY_CODES.put("europe/podgorica", "me");
			AppUtils.COUNTRY_CODES.put("europe/prague", "cz");
			AppUtils.COUNTRY_CODES.put("europe/riga", "lv");
			AppUtils.COUNTRY_CODES.put("europe/rome", "it");
			AppUtils.COUNTRY_CODES.put("europe/samara", "ru");
			AppUtils.COUNTRY_CODES.put("europe/san_marino", "sm");
			AppUtils.COUNTRY_CODES.put("europe/sarajevo", "ba");
			AppUtils.COUNTRY_CODES.put("europe/saratov", "ru");
			AppUtils.COUNTRY_CODES.put("europe/simferopol", "ru");
			AppUtils.COUNTRY_CODES.put("europe/skopje", "mk");
			AppUtils.COUNTRY_CODES.put("europe/sofia", "bg");
			AppUtils.COUNTRY_CODES.put("europe/stockholm", "se");
			AppUtils.COUNTRY_CODES.put("europe/tallinn", "ee");
			AppUtils.COUNTRY_CODES.put("europe/tirane", "al");
			AppUtils.COUNTRY_CODES.put("europe/tiraspol", "md");
			AppUtils.COUNTRY_CODES.put("europe/ulyanovsk", "ru");
			AppUtils.COUNTRY_CODES.put("europe/uzhgorod", "ua");
			AppUtils.COUNTRY_CODES.put("europe/vaduz", "li");
			AppUtils.COUNTRY_CODES.put("europe/vatican", "va");
			AppUtils.COUNTRY_CODES.put("europe/vienna", "at");
			AppUtils.COUNTRY_CODES.put("europe/vilnius", "lt");
			AppUtils.COUNTRY_CODES.put("europe/volgograd", "ru");
			AppUtils.COUNTRY_CODES.put("europe/warsaw", "pl");
			AppUtils.COUNTRY_CODES.put("europe/zagreb", "hr");
			AppUtils.COUNTRY_CODES.put("europe/zaporozhye", "ua");
			AppUtils.COUNTRY_CODES.put("europe/zurich", "ch");
			AppUtils.COUNTRY_CODES.put("indian/antananarivo", "mg");
			AppUtils.COUNTRY_CODES.put("indian/chagos", "io");
			AppUtils.COUNTRY_CODES.put("indian/christmas", "cx");
			AppUtils.COUNTRY_CODES.put("indian/cocos", "cc");
			AppUtils.COUNTRY_CODES.put("indian/comoro", "km");
			AppUtils.COUNTRY_CODES.put("indian/kerguelen", "tf");
			AppUtils.COUNTRY_CODES.put("indian/mahe", "sc");
			AppUtils.COUNTRY_CODES.put("indian/maldives", "mv");
			AppUtils.COUNTRY_CODES.put("indian/mauritius", "mu");
			AppUtils.COUNTRY_CODES.put("indian/mayotte", "yt");
			AppUtils.COUNTRY_CODES.put("indian/reunion", "re");
			// The "mexico/..." aliases give "mx", the same value as the "america/..." Mexican
			// cities above.
			AppUtils.COUNTRY_CODES.put("mexico/bajanorte", "mx");
			AppUtils.COUNTRY_CODES.put("mexico/bajasur", "mx");
			AppUtils.COUNTRY_CODES.put("mexico/general", "mx");
			AppUtils.COUNTRY_CODES.put("pacific/apia", "ws");
			AppUtils.COUNTRY_CODES.put("pacific/auckland", "nz");
			AppUtils.COUNTRY_CODES.put("pacific/bougainville", "pg");
			AppUtils.COUNTRY_CODES.put("pacific/chatham", "nz");
			AppUtils.COUNTRY_CODES.put("pacific/chuuk", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/easter", "cl");
			AppUtils.COUNTRY_CODES.put("pacific/efate", "vu");
			AppUtils.COUNTRY_CODES.put("pacific/enderbury", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/fakaofo", "tk");
			AppUtils.COUNTRY_CODES.put("pacific/fiji", "fj");
			AppUtils.COUNTRY_CODES.put("pacific/funafuti", "tv");
			AppUtils.COUNTRY_CODES.put("pacific/galapagos", "ec");
			AppUtils.COUNTRY_CODES.put("pacific/gambier", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/guadalcanal", "sb");
			AppUtils.COUNTRY_CODES.put("pacific/guam", "gu");
			AppUtils.COUNTRY_CODES.put("pacific/honolulu", "us");
			AppUtils.COUNTRY_CODES.put("pacific/johnston", "um");
			AppUtils.COUNTRY_CODES.put("pacific/kanton", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/kiritimati", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/kosrae", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/kwajalein", "mh");
			AppUtils.COUNTRY_CODES.put("pacific/majuro", "mh");
			AppUtils.COUNTRY_CODES.put("pacific/marquesas", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/midway", "um");
			AppUtils.COUNTRY_CODES.put("pacific/nauru", "nr");
			AppUtils.COUNTRY_CODES.put("pacific/niue", "nu");
			AppUtils.COUNTRY_CODES.put("pacific/norfolk", "nf");
			AppUtils.COUNTRY_CODES.put("pacific/noumea", "nc");
			AppUtils.COUNTRY_CODES.put("pacific/pago_pago", "as");
			AppUtils.COUNTRY_CODES.put("pacific/palau", "pw");
			AppUtils.COUNTRY_CODES.put("pacific/pitcairn", "pn");
			AppUtils.COUNTRY_CODES.put("pacific/pohnpei", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/ponape", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/port_moresby", "pg");
			AppUtils.COUNTRY_CODES.put("pacific/rarotonga", "ck");
			AppUtils.COUNTRY_CODES.put("pacific/saipan", "mp");
			AppUtils.COUNTRY_CODES.put("pacific/samoa", "ws");
			AppUtils.COUNTRY_CODES.put("pacific/tahiti", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/tarawa", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/tongatapu", "to");
			AppUtils.COUNTRY_CODES.put("pacific/truk", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/wake", "um");
			AppUtils.COUNTRY_CODES.put("pacific/wallis", "wf");
			AppUtils.COUNTRY_CODES.put("pacific/yap", "fm");
			// The "us/..." aliases are listed alongside the "america/..." and "pacific/..." city
			// names they correspond to. For example, "us/hawaii" and "pacific/honolulu" both give
			// "us".
			AppUtils.COUNTRY_CODES.put("us/alaska", "us");
			AppUtils.COUNTRY_CODES.put("us/aleutian", "us");
			AppUtils.COUNTRY_CODES.put("us/arizona", "us");
			AppUtils.COUNTRY_CODES.put("us/central", "us");
			AppUtils.COUNTRY_CODES.put("us/east-indiana", "us");
			AppUtils.COUNTRY_CODES.put("us/eastern", "us");
			AppUtils.COUNTRY_CODES.put("us/hawaii", "us");
			AppUtils.COUNTRY_CODES.put("us/indiana-starke", "us");
			AppUtils.COUNTRY_CODES.put("us/michigan", "us");
			AppUtils.COUNTRY_CODES.put("us/mountain", "us");
			AppUtils.COUNTRY_CODES.put("us/pacific", "us");
			AppUtils.COUNTRY_CODES.put("us/samoa", "ws");
		}
		// The key is the caller's string lower-cased and nothing more: no trimming and no prefix
		// matching. "Europe/Berlin" becomes "europe/berlin" and returns "de", but "
		// Europe/Berlin", "Europe/Berlin " or "America/Argentina" match no key. A null timeZone
		// throws NullPointerException here before any lookup, and an empty string simply matches
		// no key.
		return AppUtils.getText((CharSequence) AppUtils.COUNTRY_CODES.get(timeZone.toLowerCase()));
	}

    public static Map mapOf(Object... pairs) {
        // Arguments alternate key, value. An odd count throws, and a repeated key keeps its last
        // value.
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid number of arguments. Keys and values must be in pairs.");
        } else {
            Map<Object, Object> map = new HashMap<>();
            for (int i = 0; i < pairs.length; i += 2) {
                map.put(pairs[i], pairs[i + 1]);
            }
            return map;
        }
    }

    // ---------------------------------------------------------------- toasts

    // The toast colour: the theme's accent when one is set (query becomes true), else dark grey.
    public static int resolveToastBackground(Context context, AtomicBoolean query) {
        try {
            Integer color = getSettings(context).getThemeColor();
            if (color != null) {
                query.set(true);
                return color;
            }
        } catch (Throwable ignored) {
        }
        return Color.parseColor("#323232");
    }

    // Errors show on red.
    public static int resolveErrorBackground(Context context, AtomicBoolean query) {
        return Color.parseColor("#D32F2F");
    }

    // A toast with the message in the foreground colour on a rounded background.
    public static void showToastInternal(Context context, CharSequence message, int backgroundColor, int foregroundColor, int duration) {
        try {
            Toast toast = Toast.makeText(context, message, duration);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                TextView textView = new TextView(context);
                int padding = dpToPx(context, 12);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                textView.setText(message);
                textView.setTextColor(foregroundColor);
                android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
                background.setColor(backgroundColor);
                background.setCornerRadius(padding * 2);
                textView.setBackground(background);
                toast.setView(textView);
            }
            toast.show();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            lastToastTime.set(System.currentTimeMillis());
        }
    }

    // ---------------------------------------------------------------- text (4)

    public static String toStringOrDefault(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static String fallbackMessage(String message, String fallback) {
        return isBlank(message) ? fallback : message;
    }

    // File names compare case-insensitively, so the cache keys are lower case.
    public static String toCacheKey(String fileName) {
        return fileName == null ? null : fileName.trim().toLowerCase(Locale.ROOT);
    }

    public static int nameHash(String fileName) {
        String key = toCacheKey(fileName);
        return key == null ? 0 : key.hashCode();
    }

    public static String sanitizeName(String fileName) {
        return sanitizeFileName(fileName);
    }

    public static String normalizeFileName(String fileName) {
        return normalizeName(fileName);
    }

    // Every character a file system refuses replaced by the replacement.
    public static String replaceChars(String text, String replacement) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isIllegalFileChar(c)) builder.append(replacement);
            else builder.append(c);
        }
        return builder.toString();
    }

    public static boolean isInvalidChar(char c) {
        return isIllegalFileChar(c);
    }

    // Dots at the end of a title would turn into a bogus extension.
    public static String stripExtensionDots(String title) {
        return title == null ? null : trimEnd(title.trim(), ".");
    }

    // The host without its last label: "www.example.com" gives "www.example".
    public static String stripTld(String host) {
        if (host == null) return null;
        int dot = host.lastIndexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }

    public static boolean hasDomainLabel(String host) {
        return host != null && host.indexOf('.') > 0 && !host.endsWith(".");
    }

    public static boolean startsWithPrefix(String text, String prefix) {
        return hasPrefix(text, prefix);
    }

    // Collapses repeated separators into one.
    public static String normalizeSlashes(String path, String separator) {
        if (path == null || isEmpty(separator)) return path;
        String doubled = separator + separator;
        while (path.contains(doubled)) path = path.replace(doubled, separator);
        return path;
    }

    public static float normalizeFloat(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? 0f : value;
    }

    // The first web address in the text, or the text itself when it holds none.
    public static String extractUrl(String text) {
        if (text == null) return null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : text;
    }

    // The unit text names the unit, in any case: containsUnit("Min", "MIN").
    public static boolean containsUnit(String unitText, String unit) {
        return unitText != null && unit != null && unitText.toUpperCase(Locale.ROOT).contains(unit.toUpperCase(Locale.ROOT));
    }

    // The preview starts like an HTML page: it contains one of the markers, in any case.
    public static boolean isHtmlPage(String preview, String... markers) {
        if (preview == null) return false;
        String lower = preview.toLowerCase(Locale.ROOT);
        for (String marker : markers) {
            if (marker != null && lower.contains(marker.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    public static boolean matchesMime(String mimeType, String... types) {
        return mimeType != null && equalsAnyIgnoreCase(mimeType.trim(), types);
    }

    public static boolean matchesAnyPackage(String packageName, String... packages) {
        return packageName != null && equalsAny(packageName, packages);
    }

    // ---------------------------------------------------------------- numbers (2)

    public static int randomBetween(int min, int max) {
        return min + random.nextInt(Math.max(1, max - min + 1));
    }

    // The leading digits of a version such as "12" or "12.3"; 0 when there are none.
    public static int parseVersion(String version) {
        if (version == null) return 0;
        Matcher matcher = Pattern.compile("\\d+").matcher(version);
        return matcher.find() ? parseInt(matcher.group(), 0) : 0;
    }

    public static long parseSequence(String text) {
        return parseLong(text, 0L);
    }

    public static double parseDuration(String text, int defaultValue) {
        return parseDouble(text, defaultValue);
    }

    // Comma separated numbers; unreadable entries are skipped.
    public static List<Integer> parseTabList(String text) {
        List<Integer> list = new ArrayList<>();
        if (isBlank(text)) return list;
        for (String part : text.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- dates

    // Cookie "Expires" form: "Wed, 21 Oct 2015 07:28:00 GMT".
    public static String formatCookieDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    // ---------------------------------------------------------------- collections

    public static List createList() {
        return new ArrayList();
    }

    // A set ordered by the comparator, holding the values.
    public static Set newCaseInsensitiveSet(Comparator<String> comparator, String... values) {
        Set<String> set = new TreeSet<>(comparator);
        set.addAll(Arrays.asList(values));
        return set;
    }

    // Alternating keys and values, in order.
    public static Map pairsToMap(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static List<StringPair> queryPairs(String url) {
        return parseQueryParams(url);
    }

    // ---------------------------------------------------------------- storage (3)

    public static boolean isStorageUnavailable() {
        return !isStorageReady();
    }

    public static boolean hasEmulatedStorage() {
        return Environment.isExternalStorageEmulated();
    }

    public static String getDefaultDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String readFileText(String path) {
        return readFileUtf8(path);
    }

    public static boolean isArchiveExtension(String extension) {
        return extension != null && ARCHIVE_EXTENSIONS.contains(trimStart(extension.toLowerCase(Locale.ROOT), "."));
    }

    public static boolean isMediaExt(String extension) {
        if (extension == null) return false;
        String ext = trimStart(extension.toLowerCase(Locale.ROOT), ".");
        return AUDIO_EXTENSIONS.contains(ext) || VIDEO_EXTENSIONS.contains(ext);
    }

    // A tracker address: http(s), udp or ws(s) with an announce path.
    public static boolean isTrackerUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("udp://")
                || lower.startsWith("ws://") || lower.startsWith("wss://")) && lower.contains("announce");
    }

    public static boolean isNewPlaylistStart(String line) {
        return line != null && line.trim().startsWith("#EXTM3U");
    }

    public static boolean looksLikeMagnet(String text) {
        return text != null && (text.trim().toLowerCase(Locale.ROOT).startsWith("magnet:") || isInfoHash(text));
    }

    // ---------------------------------------------------------------- system (2)

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getArch() {
        return getCpuArch();
    }

    public static String getCountry(Context context) {
        return countryCode(context);
    }

    public static String countryFromZone(String zoneId) {
        return zoneId == null ? null : getCountryCodeForTimeZone(zoneId.toLowerCase(Locale.ROOT));
    }

    public static float scaleSize(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static Object wrapContext(Context context, Object fallback) {
        return context != null ? context : getAppContext();
    }

    // The first address that is set.
    public static Object toContentUri(Uri first, Uri second) {
        return first != null ? first : second;
    }

    // A view intent for the address that lends read access to the receiving app.
    public static Intent createViewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent openIntentForUri(Context context, Uri uri) {
        return createViewIntent(context, uri);
    }

    public static boolean canViewType(Context context, Uri uri, String mimeType) {
        return canViewUri(context, uri, mimeType);
    }

    // Torrents wait for the user's confirmation when the settings ask for it.
    public static boolean isConfirmEnabled() {
        return getSettings(getAppContext()).isConfirmRequired(true);
    }

    public static String resolveSegmentUrl(String base, String link) {
        return resolveUrl(base, link);
    }

    public static String resolveLocation(String base, String location) {
        return resolveUrl(base, location);
    }

    // Start of the day (00:00:00.000), or its end (23:59:59.999) with end set.
    public static long dayStart(Calendar calendar, boolean end) {
        return end ? endOfDay(calendar, true) : startOfDay(calendar, true);
    }

    // ---------------------------------------------------------------- storage roots

    // The primary shared storage root, e.g. "/storage/emulated/0".
    public static String primaryStoragePath(Context context, boolean canonical) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) return "";
        if (canonical) {
            try {
                return root.getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
        return root.getAbsolutePath();
    }

    public static String getPrimaryStoragePath(Context context, boolean canonical) {
        return primaryStoragePath(context, canonical);
    }

    // The root of the first removable volume (SD card), or "" when there is none.
    public static String getExternalSdPath(Context context, boolean canonical) {
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] == null) continue;
                String path = dirs[i].getAbsolutePath();
                int split = path.lastIndexOf("/Android/data");
                if (split > 0) {
                    String root = path.substring(0, split);
                    return canonical ? new File(root).getCanonicalPath() : root;
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    // The SD card root with sdcard set (the primary root when there is no card), else the primary
    // root.
    public static String getStorageRoot(Context context, boolean sdcard) {
        if (sdcard) {
            String sd = getExternalSdPath(context, false);
            if (!isEmpty(sd)) return sd;
        }
        return primaryStoragePath(context, false);
    }

    public static String getStorageDir(Context context, boolean sdcard) {
        return getStorageRoot(context, sdcard);
    }

    // ---------------------------------------------------------------- playlists

    // A data: address carries the key inline.
    public static boolean isInlineUri(String uri, boolean allowBlank) {
        if (isBlank(uri)) return allowBlank;
        return uri.trim().toLowerCase(Locale.ROOT).startsWith("data:");
    }

    // True when the text is blank: the playlist parser asks it of the fetched key (none means the
    // fetch failed or the stream is clear) and of a name or type not set yet.
    public static boolean hasKeyValue(String keyUri) {
        return isBlank(keyUri);
    }

    // METHOD=NONE: the segments are not encrypted.
    public static boolean isNoKey(String method, boolean defaultValue) {
        if (isBlank(method)) return defaultValue;
        return "NONE".equalsIgnoreCase(method.trim());
    }

    // An #EXT-X-KEY line that is not plain AES-128 with the identity key format (DRM systems such
    // as Widevine or FairPlay) is left out.
    public static boolean isExcludedKey(String line) {
        if (line == null) return false;
        String upper = line.toUpperCase(Locale.ROOT);
        if (upper.contains("METHOD=NONE")) return true;
        int format = upper.indexOf("KEYFORMAT=");
        return format != -1 && !upper.substring(format).startsWith("KEYFORMAT=\"IDENTITY\"")
                && !upper.substring(format).startsWith("KEYFORMAT=IDENTITY");
    }

    // The address names an audio file (.aac, .mp3, .m4a, ...).
    public static boolean isAudioOnlyUrl(String url) {
        String extension = getExtension(url).toLowerCase(Locale.ROOT);
        return AUDIO_EXTENSIONS.contains(extension);
    }

    public static String getTitleFromUrl(String url, String mimeType) {
        return getFileNameFromUrl(url);
    }

    // ---------------------------------------------------------------- web (3)

    // The page's origin with a closing slash, as sent in Referer.
    public static String getReferer(String url) {
        String origin = getOrigin(url);
        return isEmpty(origin) ? url : (origin.endsWith("/") ? origin : origin + "/");
    }

    public static boolean isUnknownAgent(String userAgent) {
        return isBlank(userAgent);
    }

    public static String getFallbackValue(Context context) {
        return getDefaultUserAgent(context);
    }

    public static String getNormalizedUrl(String url) {
        return normalizeUrl(url);
    }

    public static String decodeGroup(String value) {
        return urlDecode(value);
    }

    public static String cleanTitleStart(String title) {
        return title == null ? null : trimStart(title.trim(), "-_.|:, ");
    }

    public static String cleanInput(String text) {
        return text == null ? null : text.trim();
    }

    public static String stripProxyPath(String path, String separator) {
        return trim(path, separator);
    }

    // A Mega API answer that is only an error number such as "-9" or "[-9]".
    public static boolean isErrorCode(String body) {
        return body != null && body.trim().matches("\\[?\\s*-\\d+\\s*\\]?");
    }

    // The error number of such an answer, e.g. "-9"; null when the body is no error.
    public static String getErrorCode(String body) {
        if (!isErrorCode(body)) return null;
        Matcher matcher = Pattern.compile("-\\d+").matcher(body);
        return matcher.find() ? matcher.group() : null;
    }

    public static String parseErrorCode(String body) {
        return getErrorCode(body);
    }

    public static boolean isKnownError(String errorCode) {
        return errorCode != null;
    }

    // A host and path as an address; a host without scheme gets "http://".
    public static String buildUrl(String host, String path) {
        if (host == null) return path;
        String base = host.contains("://") ? host : "http://" + host;
        if (isEmpty(path)) return base;
        return base.endsWith("/") && path.startsWith("/") ? base + path.substring(1)
                : (!base.endsWith("/") && !path.startsWith("/") ? base + "/" + path : base + path);
    }

    public static Priority[] parsePriorities(String data) {
        if (TextUtils.isEmpty(data))
            return null;

        String[] values = data.split(",", -1);
        Priority[] priorities = new Priority[values.length];
        for (int i = 0; i < values.length; ++i) {
            priorities[i] = toPriority(toIntOrZero(values[i]), Priority.NORMAL);
        }

        return priorities;
    }

    // ---------------------------------------------------------------- misc (2)

    // The first of the two that is set.
    public static <T> T pickHost(T first, T second) {
        return first != null ? first : second;
    }

    // Density-independent pixels as whole pixels.
    public static int dp(float dp) {
        return Math.round(dpToPx(dp));
    }

    public static int getHighlightTextColor(Context context) {
        return getAccentColor(context);
    }

    // The name shown for a file: the last part of its path.
    public static String getDisplayName(String fileName) {
        return fileName == null ? null : lastPart(fileName, "/");
    }

    // A Google image search or image result page.
    public static boolean isGoogleImageLink(String url) {
        if (isBlank(url)) return false;
        String host = extractHostLower(url);
        return host != null && (host.equals("google.com") || host.startsWith("google.") || host.contains(".google."))
                && (url.contains("/imgres") || url.contains("tbm=isch") || url.contains("udm=2"));
    }

    // A file the filter list updater can fetch: an http(s) address.
    public static boolean isDownloadable(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    // ---------------------------------------------------------------- text (5)

    // Null-safe, case-insensitive order for sorting names; null sorts first.
    public static int compare(String first, String second) {
        if (first == null) return second == null ? 0 : -1;
        if (second == null) return 1;
        return first.compareToIgnoreCase(second);
    }

    // Blank text becomes null, other text is trimmed.
    public static String emptyToNull(CharSequence text) {
        return isBlank(text) ? null : text.toString().trim();
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    // ---------------------------------------------------------------- files (3)

    public static boolean fileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(Context context, String path) {
        return fileExists(path);
    }

    // ---------------------------------------------------------------- colours (3)

    // The primary text colour of the context's theme.
    public static int getPrimaryTextColor(Context context) {
        return getTextColor(context);
    }

    // The accent colour chosen in the settings, else the default accent.
    public static int getThemeColor(Context context) {
        return getAccentColor(context);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getNow() {
        return now();
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        if (html == null) return "";
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    // ---------------------------------------------------------------- user agents

    // A user agent on one line without surrounding spaces; blank gives null.
    public static String normalizeUserAgent(String userAgent) {
        if (isBlank(userAgent)) return null;
        return userAgent.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static String normalizeUserAgent(Context context, String userAgent) {
        return normalizeUserAgent(userAgent);
    }

    // ---------------------------------------------------------------- links found in text

    // Schemes that are never downloads: javascript, mailto, tel, sms, data and the like.
    public static boolean isIgnoredScheme(String scheme) {
        if (scheme == null) return true;
        String lower = scheme.toLowerCase(Locale.ROOT);
        return !(lower.equals("http") || lower.equals("https") || lower.equals("ftp") || lower.equals("magnet"));
    }

    // A found link trimmed of the punctuation that ends a sentence.
    public static String normalizeEntry(String link, boolean magnetsFirst) {
        return link == null ? null : trimEnd(link.trim(), ".,;:!?)\"'>");
    }

    public static String normalizeLink(String link) {
        return normalizeEntry(link, false);
    }

    public static boolean isInstalledFromStore(Context context, String storePackage) {
        return isPackageInstalled(context, storePackage);
    }

    // ---------------------------------------------------------------- formatting (2)

    public static String formatDateTime(boolean withSeconds, long timestamp) {
        return formatDate(timestamp, withSeconds);
    }

    public static SimpleDateFormat getDateFormat(Context context) {
        return getDateFormat();
    }

    // Time left, e.g. "1h 5m 3s"; nothing known gives "".
    public static String formatEta(double seconds) {
        if (Double.isNaN(seconds) || Double.isInfinite(seconds) || seconds < 0) return "";
        return formatSeconds(seconds, true, false);
    }

    // The text at the size in sp.
    public static CharSequence spanText(CharSequence text, int sizeSp) {
        if (isEmpty(text)) return text;
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan((int) scaleSize(sizeSp)), 0, span.length(), 0);
        return span;
    }

    // No sound chosen, or the system's default notification sound.
    public static boolean isDefaultRingtone(String soundUri) {
        if (isBlank(soundUri)) return true;
        Uri defaultUri = defaultNotificationUri();
        return defaultUri != null && defaultUri.toString().equals(soundUri);
    }

    // The folder's volume has room for the bytes; an unknown folder or size counts as room.
    public static boolean hasSpaceFor(String folder, long bytes) {
        try {
            if (isEmpty(folder) || bytes <= 0) return true;
            File dir = new File(folder);
            while (dir != null && !dir.exists()) dir = dir.getParentFile();
            if (dir == null) return true;
            return new android.os.StatFs(dir.getAbsolutePath()).getAvailableBytes() >= bytes;
        } catch (Throwable t) {
            return true;
        }
    }

    public static String getMimeType(Context context, Uri uri, String path) {
        String result = null;
        try {
            // The path extension is tried first, through MimeTypeMap and then getMimeFromName. The
            // uri is only used when that yields nothing.
            if (!TextUtils.isEmpty(path)) {
                String extension = getExtension(path, true).toLowerCase();
                result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(result)) {
                    result = getMimeType(extension);
                }
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Throwable t) {}

        try {
            // content: uris ask the ContentResolver. Others take the extension from the uri
            // string. A null uri throws here, the exception is caught, and the method returns
            // whatever the path step left, possibly null.
            if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                result = context.getContentResolver().getType(uri);
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
                result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(result)) {
                    result = getMimeType(extension);
                }
            }
        } catch (Exception e) {}

        return result;
    }

    // ---------------------------------------------------------------- site settings text

    public static CharSequence asText(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    // Adds each comma or line separated entry of the text, trimmed, skipping blanks.
    public static void addItems(Set items, String text) {
        if (items == null || isBlank(text)) return;
        for (String part : text.split("[,\\r\\n]+")) {
            if (!isBlank(part)) items.add(part.trim());
        }
    }
	

	public static String getAppSignature(Context context) {
		return getSignatureHash(context, context.getPackageName());
	}

    // ---------------------------------------------------------------- text and maps (6)

    public static String formatTime(double seconds, boolean spaced) {
        return formatSeconds(seconds, spaced, false);
    }

    public static LinkedHashMap<String, String> linkedMapOf(String key, String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    public static LinkedHashMap<String, String> linkedMapOfTwo(String key1, String value1, String key2, String value2) {
        LinkedHashMap<String, String> map = linkedMapOf(key1, value1);
        map.put(key2, value2);
        return map;
    }

    public static String chooseValue(String value, String fallback) {
        return valueOrDefault(value, fallback);
    }

    public static String joinValues(Collection values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    // "name.ext" with the suffix gives "name<suffix>.ext".
    public static String appendToFileName(String fileName, String suffix) {
        if (fileName == null || isEmpty(suffix)) return fileName;
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) + suffix + fileName.substring(dot) : fileName + suffix;
    }

    // HTTP basic authentication: "Basic " and base64 of "user:password"; "" (no header) with no login.
    public static String buildCredentialsHeader(String user, String password) {
        if (isEmpty(user) && isEmpty(password)) return "";
        String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
        return "Basic " + Base64.encodeToString(pair.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // The content type is the wanted one, or of its kind for "audio/*" style patterns.
    public static boolean matchesContentType(String contentType, String wanted) {
        if (contentType == null || wanted == null) return false;
        String type = firstPart(contentType, ";").trim().toLowerCase(Locale.ROOT);
        String pattern = wanted.trim().toLowerCase(Locale.ROOT);
        return pattern.endsWith("/*") ? type.startsWith(pattern.substring(0, pattern.length() - 1)) : type.equals(pattern);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    // ---------------------------------------------------------------- views and colours (4)

    // Focuses the field and opens the keyboard for it.
    public static void requestFocus(EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        try {
            android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                    editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) manager.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable ignored) {
        }
    }

    // The text colour for the blend at half strength.
    public static int getDisabledTextColor(Integer endColor, Integer startColor, int alpha) {
        int color = getTextColor(endColor, startColor, alpha);
        return Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color));
    }

    // ---------------------------------------------------------------- torrents (2)

    public static boolean isFinishedStatus(TorrentStatus status) {
        return status != null && (status.isFinished() || status.isSeeding());
    }

    // Sets the flags that are in the mask on the handle.
    public static void setFlags(TorrentHandle handle, torrent_flags_t flags, torrent_flags_t mask) {
        if (handle != null && handle.isValid()) {
            handle.setFlags(flags, mask);
        }
    }

    // ---------------------------------------------------------------- files for SmartFile

    // A digest of the file by algorithm name ("MD5", "SHA-1", "SHA-256"); "N/A" when unreadable.
    public static String getFileInfo(SmartFile file, String algorithm) {
        return file == null ? "N/A" : file.computeDigest(algorithm, new AtomicBoolean(false));
    }

    // Every file under the folder (or the file itself), for the media scanner.
    public static void collectFiles(File file, List<SmartFile> out) {
        if (file == null) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) collectFiles(child, out);
        } else if (file.isFile()) {
            out.add(new SmartFile(file));
        }
    }

    // The primary storage root and the other volume roots.
    public static List<String> getStorageRoots(Context context, boolean rebuild) {
        return storagePaths(context, rebuild);
    }

    // Roots of the removable volumes (SD cards and USB drives).
    public static List<String> getSecondaryStorageRoots(Context context, boolean canonical) {
        List<String> roots = new ArrayList<>();
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] == null) continue;
                String path = dirs[i].getAbsolutePath();
                int split = path.lastIndexOf("/Android/data");
                if (split > 0) {
                    String root = path.substring(0, split);
                    roots.add(canonical ? new File(root).getCanonicalPath() : root);
                }
            }
        } catch (Throwable ignored) {
        }
        return roots;
    }

    // Where the .torrent file of a torrent is kept: "<files>/torrents/<info hash>.torrent".
    public static String getTorrentPathForHash(Context context, String infoHash) {
        File folder = new File(context.getFilesDir(), "torrents");
        if (!folder.exists()) folder.mkdirs();
        return new File(folder, infoHash + ".torrent").getAbsolutePath();
    }

    // The path lies in the app's private data (its data folder or its folders on shared storage).
    public static boolean isInAppDataPath(Context context, String path) {
        if (context == null || isEmpty(path)) return false;
        try {
            String canonical = new File(path).getCanonicalPath();
            if (pathMatches(canonical, context.getApplicationInfo().dataDir)) return true;
            if (pathMatches(canonical, context.getFilesDir().getParentFile().getCanonicalPath())) return true;
            for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
                if (dir != null && pathMatches(canonical, dir.getParentFile().getCanonicalPath())) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    // The path lies on the primary shared storage.
    public static boolean isInternalPath(Context context, String path) {
        String root = primaryStoragePath(context, false);
        return !isEmpty(root) && pathMatches(path, root);
    }

    // The path lies on a removable volume.
    public static boolean isExternalPath(Context context, String path) {
        for (String root : getSecondaryStorageRoots(context, false)) {
            if (pathMatches(path, root)) return true;
        }
        return false;
    }

    // Moves the file, copying it when a rename across volumes is refused.
    public static void renameFile(File source, File target) throws IOException {
        if (source.renameTo(target)) return;
        copyFile(source, target);
        if (!source.delete()) {
            throw new IOException("Cannot remove " + source.getAbsolutePath());
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }


	/**
	 * Returns the SHA1 hex of each signing certificate, joined with ", ". Duplicates collapse, and
	 * the order follows HashSet, so it is not fixed. No signatures gives an empty string.
	 */
	public static String getSignatureHash(Context context, String packageName) {
		String signhash = "";
		try {
			Set set = null;

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			Signature[] signatures = packageInfo.signatures;

			set = new HashSet(signatures.length);

			for (Signature sig : signatures) {
				byte[] bytes = sig.toByteArray();
				InputStream input = new ByteArrayInputStream(bytes);
				CertificateFactory cf = null;
				try {
					cf = CertificateFactory.getInstance("X509");
				} catch (Exception e1) {
				}

				X509Certificate c = null;
				try {
					// If the factory or the parse failed, the null fails here or at getEncoded
					// below. That certificate then ends with an empty hash and is skipped.
					c = (X509Certificate) cf.generateCertificate(input);
				} catch (Exception e1) {
				}

				signhash = "";
				
				try {
					MessageDigest md = MessageDigest.getInstance("SHA1");
					signhash = bytesToHex(md.digest(c.getEncoded()));
				} catch(Exception e2) {
					e2.printStackTrace();
				}

				if (!TextUtils.isEmpty(signhash)) {
					set.add(signhash);
				}
			}
			return TextUtils.join(", ", set);

		} catch (Throwable e) {
			try {
				// An unknown package name lands here through PackageManager's
				// NameNotFoundException.
				return fallbackMessage(e.getMessage(), e.getClass().getSimpleName() + "Something went wrong");
			} catch(Throwable e1) {
				return "Something went wrong";
			}
		}
	}

    // File of one download thread: kept in a ".tmp" folder unless the download is at stage 1 or 2 and
    // the flag checked below is set; from stage 3 on, the name gets a ".txt" suffix.
    public static SmartFile getThreadFile(DownloadInfo downloadInfo, ThreadInfo threadInfo) {
        SmartFile nt = null;
        // getVersion() is checked before isOldPartsType(), so once getVersion() is 3 or more the flag is ignored.
        // getThreadFileName uses the same check order, and both methods must keep the same order
        // so the name matches the file.
        if (downloadInfo.getVersion() >= 3) {
            String strNt = "";
            String parentPath = downloadInfo.getDirectory() + "/.tmp";
            // getKey() is used when isUseUuid4Parts() is true and getFileName() otherwise. The same choice appears in
            // every branch of both methods.
            String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
            // The tag is "v" for type 2, "a" for type 1 and empty for any other value. An untyped
            // thread therefore gets "title.3" rather than "title.v3".
            if (threadInfo.getSplitFileType() == 2) {
                strNt = "v";
            } else if (threadInfo.getSplitFileType() == 1) {
                strNt = "a";
            }
            // The name is youTubeTitle, a dot, the tag, then the getId() number. For example,
            // "clip", type 2 and number 3 give "clip.v3.txt" in "<dir>/.tmp".
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId()), ".txt"};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        } else if (downloadInfo.isOldPartsType()) {
            String strNt = "";
            String parentPath = downloadInfo.getDirectory();
            String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
            if (threadInfo.getSplitFileType() == 2) {
                strNt = "v";
            } else if (threadInfo.getSplitFileType() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId())};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        } else {
            String strNt = "";
            // This branch has the same folder as the first branch but no ".txt" suffix. Files made
            // while getVersion() is below 3 therefore have different names from those made at 3 or above
            // for the same thread.
            String parentPath = downloadInfo.getDirectory() + "/.tmp";
            String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
            if (threadInfo.getSplitFileType() == 2) {
                strNt = "v";
            } else if (threadInfo.getSplitFileType() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId())};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        }
        // Every branch assigns nt, so the null starting value is never returned.
        return nt;
    }

    // Name of one download thread's file, built the same way as in getThreadFile.
    public static String getThreadFileName(DownloadInfo downloadInfo, ThreadInfo threadInfo) {
        // The checks run in the same order as in getThreadFile, so this returns exactly the last
        // path segment that getThreadFile would build. Only the ".txt" suffix depends on getVersion()
        // here; the ".tmp" folder choice is left out.
        if (downloadInfo.getVersion() >= 3) {
            String strNt = "";
            String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
            if (threadInfo.getSplitFileType() == 2) {
                strNt = "v";
            } else if (threadInfo.getSplitFileType() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId()), ".txt"};
            return TextUtils.concat(object).toString();
        }
        // Below 3 the flag decides nothing about the name itself. This branch and the fallback
        // below build the same string; the flag only changes the folder in getThreadFile.
        if (downloadInfo.isOldPartsType()) {
            String strNt = "";
            String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
            if (threadInfo.getSplitFileType() == 2) {
                strNt = "v";
            } else if (threadInfo.getSplitFileType() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId())};
            return TextUtils.concat(object).toString();
        }
        String strNt = "";
        String youTubeTitle = downloadInfo.isUseUuid4Parts() ? downloadInfo.getKey() : downloadInfo.getFileName();
        if (threadInfo.getSplitFileType() == 2) {
            strNt = "v";
        } else if (threadInfo.getSplitFileType() == 1) {
            strNt = "a";
        }
        CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.getId())};
        return TextUtils.concat(object).toString();
    }

    // ---------------------------------------------------------------- ad-block switches

    // The manual filter list's switch lives only in the settings (other filter sources keep theirs
    // in the database); on until turned off.
    public static boolean isManualFilterEnabled() {
        return getSettings(getAppContext()).getBoolean("adblock_manual_filters_enabled", true);
    }

    public static void setManualFilterEnabled(boolean enabled) {
        getSettings(getAppContext()).putBoolean("adblock_manual_filters_enabled", enabled);
    }

    // ---------------------------------------------------------------- site settings and search

    // The site's settings entry, looked up by address (and its parent domains with subdomains).
    public static WebsiteSettingsInfo findWebsiteSettings(String url, boolean matchSubdomains) {
        return siteSettings.lookup(url, matchSubdomains);
    }

    // The search address for the text: the format with "%s" replaced by the (encoded) text.
    public static String buildSearchUrl(String text, boolean encode, String format) {
        String value = encode ? urlEncode(text) : text;
        return format == null ? value : format.replace("%s", value == null ? "" : value);
    }
    public final static Set<String> blockedNames = new HashSet<>();

    // ---------------------------------------------------------------- host rules

    // A host rule (pattern and operator code, as in matchesByOp) matches the host, the full host
    // or the registrable domain of an address.
    public static boolean matchesHost(String fullHost, String host, String domain, String pattern, String op) {
        if (pattern == null || op == null) return false;
        return (host != null && matchesByOp(host, pattern, op))
                || (fullHost != null && matchesByOp(fullHost, pattern, op))
                || (!isEmpty(domain) && matchesByOp(domain, pattern, op));
    }

    // Opens the address in the app's own browser when that is the user's choice.
    public static void openUrl(Context context, String url) {
        openUrl(context, url, false);
    }

    // ---------------------------------------------------------------- misc (3)

    public static boolean isWritable(String path) {
        if (isEmpty(path)) return false;
        File file = new File(path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        return dir != null && dir.canWrite();
    }

    public static boolean isWritable(Context context, String path) {
        return isWritable(path);
    }

    // Both lists in one, first then second.
    public static List mergeLists(List first, List second) {
        List merged = new ArrayList();
        if (first != null) merged.addAll(first);
        if (second != null) merged.addAll(second);
        return merged;
    }

    public static void logError(String message, String tag) {
        Log.e(isEmpty(tag) ? "AppUtils" : tag, String.valueOf(message));
    }

    public static void logError(Object source, Throwable error) {
        Log.e(source == null ? "AppUtils" : source.getClass().getSimpleName(), String.valueOf(error), error);
    }

    // The system's settings page of this app.
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean isSameMonth(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    // The primary storage root.
    public static String getStoragePath(Context context) {
        return getStorageRoot(context, false);
    }

    // The file name the address names, else the default name; the extension is added when the
    // name has none.
    public static String fileNameFrom(String url, String defaultName, String extension, String mimeType) {
        String name = getFileNameFromUrl(url);
        if (isBlank(name)) name = defaultName == null ? "" : defaultName;
        if (!isEmpty(extension) && getExtension(name).isEmpty()) {
            name = appendSuffix(name, extension.startsWith(".") ? extension : "." + extension);
        }
        return name;
    }

    public static String getDomainForTwitter(String url) {
        return extractHostLower(url);
    }

    // The site's domain, which page titles often start with.
    public static String getHostSuffix(String url) {
        return getDomainName(url);
    }

    // ---------------------------------------------------------------- remote-config lists

    // Values of the remote configuration that have no typed holder of their own, by key; each
    // loader replaces its entry (null or unparsable JSON removes it).
    public static final Map<String, Object> remoteConfig = new HashMap<>();

    public static Object loadRemoteValue(Gson gson, String key, String json) {
        try {
            remoteConfig.remove(key);
            if (json == null) return null;
            Object value = gson.fromJson(json, Object.class);
            if (value != null) remoteConfig.put(key, value);
            return value;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    public static void loadAdSchemas(Gson gson, String json) {
        loadRemoteValue(gson, "ad_schemas", json);
    }

    // Returns the JSON it stored, for the caller that keeps it in the settings.
    public static String loadDomainUa(Gson gson, String json) {
        loadRemoteValue(gson, "d_domain_ua", json);
        return json;
    }

    public static void loadNoUaDownload(Gson gson, String json) {
        loadRemoteValue(gson, "d_no_ua_download", json);
    }

    public static void loadWithoutReqHeader(Gson gson, String json) {
        loadRemoteValue(gson, "d_without_req_header", json);
    }

    public static void loadWithReqHeader(Gson gson, String json) {
        loadRemoteValue(gson, "d_with_req_header", json);
    }

    public static void loadAdvdBlacklist(Gson gson, String json) {
        loadRemoteValue(gson, "d_advd_blacklist_int", json);
    }

    public static void loadAdvdBlacklistNoTld(Gson gson, String json) {
        loadRemoteValue(gson, "d_advd_blacklist_notld_int", json);
    }

    public static void loadAdvdBlacklistDomainPattern(Gson gson, String json) {
        loadRemoteValue(gson, "d_advd_blacklist_domain_pattern_int", json);
    }

    public static void loadSkipMediaCap(Gson gson, String json) {
        loadRemoteValue(gson, "d_skip_media_cap_new", json);
    }

    public static void loadSkipResCap(Gson gson, String json) {
        loadRemoteValue(gson, "d_skip_res_cap", json);
    }

    public static void loadSkipLandscapePayback(Gson gson, String json) {
        loadRemoteValue(gson, "d_skip_landscape_payback", json);
    }

    public static void loadSkipLogcatLine(Gson gson, String json) {
        loadRemoteValue(gson, "d_skip_logcat_line", json);
    }

    public static void loadSiteSettings(Gson gson, String json) {
        loadRemoteValue(gson, "sv_site_settings", json);
    }

    public static void loadAudioConcatCond(Gson gson, String json) {
        loadRemoteValue(gson, "a_concat_cond", json);
    }

    public static void loadVideoConcatCond(Gson gson, String json) {
        loadRemoteValue(gson, "v_concat_cond", json);
    }

    // ---------------------------------------------------------------- defaults and small readers

    // Storage roots that exist on this device among the usual mount points, for storagePaths.
    public static List loadDefaultPaths() {
        List<String> paths = new ArrayList<>();
        for (String candidate : new String[]{"/sdcard", "/mnt/sdcard", "/storage/sdcard0", "/storage/sdcard1", "/mnt/extSdCard"}) {
            try {
                File file = new File(candidate);
                if (file.isDirectory() && file.canRead()) {
                    String canonical = file.getCanonicalPath();
                    if (!paths.contains(canonical)) paths.add(canonical);
                }
            } catch (Throwable ignored) {
            }
        }
        return paths;
    }

    // Filled from the remote configuration; empty until then.
    public static List buildDefaultHosts() {
        return new ArrayList();
    }

    public static List createDefaultList() {
        return new ArrayList();
    }

    // The more specific of two MIME types: a missing or generic first one gives the second.
    public static String pickMimeType(String first, String second) {
        if (isBlank(first) || "application/octet-stream".equalsIgnoreCase(first) || "*/*".equals(first)) {
            return isBlank(second) ? first : second;
        }
        return first;
    }

    public static String chooseMimeType(String first, String second) {
        return pickMimeType(first, second);
    }

    // The query parameters of the address in order (decoded when asked); baseUrl receives the part
    // before the '?'.
    public static LinkedHashMap<String, String> parseQueryFull(String url, boolean decode, AtomicReference baseUrl) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (url == null) return params;
        int index = url.indexOf('?');
        if (baseUrl != null) baseUrl.set(index == -1 ? url : url.substring(0, index));
        if (index == -1) return params;
        String query = firstPart(url.substring(index + 1), "#");
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            params.put(decode ? urlDecode(name) : name, decode ? urlDecode(value) : value);
        }
        return params;
    }

    // The sound's length in milliseconds, or -1.
    public static int readRingtoneDuration(Context context, Uri uri) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : parseInt(duration, -1);
        } catch (Throwable t) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    // Every entry under the listed ones, children before their folders.
    public static void collectChildren(List<SmartFile> entries, List<SmartFile> out) {
        if (entries == null) return;
        for (SmartFile entry : entries) {
            if (entry.isDirectory()) collectChildren(entry.listChildren(), out);
            out.add(entry);
        }
    }

    public static void clearEntries(List<SmartFile> entries) {
        if (entries == null) return;
        for (SmartFile entry : entries) {
            try {
                entry.delete();
            } catch (Throwable ignored) {
            }
        }
    }

    // A temp entry of a download: its name starts with the download's "<name>." prefix.
    public static boolean hasNamePrefix(String prefix, SmartFile entry) {
        return entry != null && prefix != null && entry.getName() != null && entry.getName().startsWith(prefix);
    }

    // batch:a1.java
    // ---------------------------------------------------------------- HTTP client (apputils2)

    /**
     * The connection factory the requests go through: the proxy of the settings when useProxy is
     * set and a proxy is configured, else the direct one.
     */
    public static ProxyConnectionFactory getClient(boolean useProxy) {
        ProxyConnectionFactory factory = useProxy ? proxyFactory : null;
        if (factory == null) {
            factory = defaultProxyFactory;
        }
        if (factory == null) {
            factory = new ProxyConnectionFactory(null);
            defaultProxyFactory = factory;
        }
        return factory;
    }

    public static ProxyConnectionFactory createHttpClient(boolean useProxy) {
        return getClient(useProxy);
    }

    public static ProxyConnectionFactory createCall(boolean useProxy) {
        return getClient(useProxy);
    }

    /** The proxy of the settings; null before the app context is known. */
    public static ConfigHolder getProxyConfig() {
        Context context = getAppContext();
        return context == null ? null : getSettings(context).getProxyConfigHolder();
    }

    /**
     * The headers every request of the app carries: the user agent (see setUserAgentHeader) and
     * the accepted languages of the settings.
     */
    public static void addHeaders(URL url, HttpRequest2.HttpRequestBuilder requestBuilder, String userAgent) {
        setUserAgentHeader(url, requestBuilder, userAgent);
        try {
            String language = getSettings(getAppContext()).getAcceptLanguage();
            if (!TextUtils.isEmpty(language)) {
                requestBuilder.setHeader("Accept-Language", language);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void applyHeaders(URL url, HttpRequest2.HttpRequestBuilder requestBuilder, String userAgent) {
        addHeaders(url, requestBuilder, userAgent);
    }

    /** The user agent and languages of the given options. */
    public static void applyRequestOptions(URL url, HttpRequest2.HttpRequestBuilder requestBuilder, HttpRequestOptions options) {
        setUserAgentHeader(url, requestBuilder, options == null ? null : options.getUserAgent());
        if (options != null && !TextUtils.isEmpty(options.getAcceptLanguage())) {
            requestBuilder.setHeader("Accept-Language", options.getAcceptLanguage());
        }
    }

    /**
     * Sends one GET request. username/password give Basic authorization, else a token gives Bearer
     * authorization. The call is put into callRef before it runs, so another thread can cancel it.
     * The final URL (after redirects) goes into outUrl when it differs from url, and the status
     * into statusCode. A failure throws when throwErrors is set, else gives null.
     */
    public static HttpResponse sendGet(StringBuilder outUrl, String url, boolean useProxy, String origin, String token,
                                       String username, String password, String cookies, String userAgent,
                                       String referer, int timeout, String range, boolean throwErrors,
                                       AtomicInteger statusCode, AtomicReference callRef, Map headers) throws IOException {
        try {
            URL target = new URL(url);
            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(target);
            addHeaders(target, builder, userAgent);
            builder.header("Accept", "*/*");
            if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password)) {
                builder.header("Authorization", okhttp3.Credentials.basic(username == null ? "" : username,
                        password == null ? "" : password));
            } else if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            if (!TextUtils.isEmpty(cookies)) {
                builder.header("Cookie", cookies);
            }
            if (!TextUtils.isEmpty(referer)) {
                builder.header("Referer", referer);
            }
            if (!TextUtils.isEmpty(origin)) {
                builder.header("Origin", origin);
            }
            if (headers != null) {
                for (Object o : headers.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if (entry.getKey() != null && entry.getValue() != null
                            && !"Range".equalsIgnoreCase(entry.getKey().toString())) {
                        builder.header(entry.getKey().toString(), entry.getValue().toString());
                    }
                }
            }
            if (!TextUtils.isEmpty(range)) {
                builder.header("Range", range);
            }
            if (timeout > 0) {
                builder.header("CONNECT_TIMEOUT", String.valueOf(timeout));
                builder.header("READ_TIMEOUT", String.valueOf(timeout));
            }
            HttpCall call = getClient(useProxy).newCall(builder.build());
            if (callRef != null) {
                callRef.set(call);
            }
            HttpResponse response = call.execute();
            if (statusCode != null) {
                statusCode.set(response.code());
            }
            if (outUrl != null && !url.equals(response.getFinalUrl())) {
                outUrl.setLength(0);
                outUrl.append(response.getFinalUrl());
            }
            return response;
        } catch (IOException | RuntimeException e) {
            if (throwErrors) {
                throw e;
            }
            return null;
        }
    }

    // executeRequest, openConnection and fetch are the request of sendGet as their callers order
    // the arguments; the previous response given first is closed. The authorization is the whole
    // Authorization value (a login given as username/password goes first), the Origin is that of
    // the referer, and fsFlag 1 adds the "fs: 1" header; fallbackUserAgent is not used here.
    public static HttpResponse executeRequest(HttpResponse previous, StringBuilder outUrl, String url, boolean useProxy,
                                              String cookies, String authorization, String username, String password,
                                              String userAgent, String fallbackUserAgent, String referer, int timeout,
                                              String range, int maxRedirects, boolean throwErrors,
                                              AtomicBoolean handled, AtomicInteger fsFlag, AtomicReference callRef,
                                              Map headers) throws IOException {
        closeQuietly(previous);
        Map all = headers == null ? new HashMap() : new HashMap(headers);
        if (!TextUtils.isEmpty(authorization) && TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            all.put("Authorization", authorization);
        }
        if (fsFlag != null && fsFlag.get() == 1) {
            all.put("fs", "1");
        }
        return sendGet(outUrl, url, useProxy, TextUtils.isEmpty(referer) ? null : getOrigin(referer), null, username,
                password, cookies, userAgent, referer, timeout, range, throwErrors, null, callRef, all);
    }

    public static HttpResponse openConnection(HttpResponse previous, StringBuilder outUrl, String url, boolean useProxy,
                                              String cookies, String authorization, String username, String password,
                                              String userAgent, String fallbackUserAgent, String referer, int timeout,
                                              String range, int retries, boolean throwErrors,
                                              AtomicBoolean handled, AtomicInteger fsFlag, AtomicReference callRef,
                                              Map headers) throws IOException {
        return executeRequest(previous, outUrl, url, useProxy, cookies, authorization, username, password, userAgent,
                fallbackUserAgent, referer, timeout, range, retries, throwErrors, handled, fsFlag, callRef, headers);
    }

    /**
     * The request of a link the user typed: userAgent, the normalized link and file name it came
     * with, the referer and cookie of its stored login, and the cookies of the browser.
     */
    public static HttpResponse openConnection(HttpResponse previous, StringBuilder outUrl, String url, String userAgent,
                                              String normalizedUrl, String fileName, String referer, String cookie,
                                              String cookies, String token, String origin, int timeout, String range,
                                              int retries, boolean throwErrors, AtomicBoolean handled,
                                              AtomicInteger statusCode, AtomicReference callRef) throws IOException {
        String allCookies = TextUtils.isEmpty(cookie) ? cookies
                : TextUtils.isEmpty(cookies) ? cookie : cookie + "; " + cookies;
        return executeRequest(previous, outUrl, url, false, allCookies, token, null, null, userAgent, null, referer,
                timeout, range, retries, throwErrors, handled, statusCode, callRef, null);
    }

    public static HttpResponse fetch(HttpResponse previous, StringBuilder outUrl, String url, boolean useProxy,
                                     String referer, String token, String username, String password, String userAgent,
                                     String cookies, String origin, int timeout, String range, int retries,
                                     boolean throwErrors, AtomicBoolean handled, AtomicInteger statusCode,
                                     AtomicReference callRef) throws IOException {
        return executeRequest(previous, outUrl, url, useProxy, cookies, token, username, password, userAgent, null,
                referer, timeout, range, retries, throwErrors, handled, statusCode, callRef, null);
    }

    /** The body of a GET of url as text; useProxy as for getClient. */
    public static String fetchUrl(String url, String cookies, boolean useProxy, AtomicReference callRef) throws IOException {
        HttpResponse response = sendGet(null, url, useProxy, null, null, null, null, cookies,
                getSettings(getAppContext()).getUserAgent(), null, 0, null, true, null, callRef, null);
        try {
            return readBody(response, false, false);
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * The body as text, decoded with the charset of the reply (UTF-8 when none). gzip marks a
     * body the server compressed without saying so; trim drops surrounding blanks.
     */
    public static String readBody(HttpResponse response, boolean gzip, boolean trim) throws IOException {
        byte[] data = readResponseBytes(response, gzip, false);
        if (data == null) {
            return null;
        }
        String charset = response.getCharset();
        String text = new String(data, charset == null ? "UTF-8" : charset);
        return trim ? text.trim() : text;
    }

    public static String readResponse(HttpResponse response, boolean gzip, boolean trim) throws IOException {
        return readBody(response, gzip, trim);
    }

    public static String readResponseBody(HttpResponse response, boolean gzip, boolean trim) throws IOException {
        return readBody(response, gzip, trim);
    }

    /**
     * The whole body as bytes, unpacked when it is gzip (or deflate) encoded or gzip is set;
     * close closes the reply afterwards.
     */
    public static byte[] readResponseBytes(HttpResponse response, boolean gzip, boolean close) throws IOException {
        if (response == null || !response.hasBody()) {
            return null;
        }
        InputStream in = null;
        try {
            in = response.getInputStream();
            String encoding = response.getEncoding();
            if (gzip || "gzip".equalsIgnoreCase(encoding)) {
                in = new GZIPInputStream(in);
            } else if ("deflate".equalsIgnoreCase(encoding)) {
                in = new InflaterInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
            if (close) {
                closeQuietly(response);
            }
        }
    }

    /** Up to max characters of the body, without consuming it; null when it cannot be read. */
    public static String readPrefix(HttpResponse response, long max, boolean trim) {
        if (response == null || !response.hasBody()) {
            return null;
        }
        String text = response.peekBody(max);
        return trim ? text.trim() : text;
    }

    /** Closes the reply (null is ignored). */
    public static void releaseResponse(HttpResponse response) {
        closeQuietly(response);
    }

    /** The charset of the reply body; UTF-8 when the server names none. */
    public static String bodyCharset(HttpResponse response, boolean partial) {
        String charset = response == null ? null : response.getCharset();
        return TextUtils.isEmpty(charset) ? "UTF-8" : charset;
    }

    /** The total of a "bytes a-b/total" Content-Range; -1 when there is none. */
    public static long getRangeTotal(HttpResponse response) {
        String contentRange = response == null ? null : response.getHeader("Content-Range");
        if (TextUtils.isEmpty(contentRange) || !contentRange.contains("/")) {
            return -1;
        }
        return parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim(), -1);
    }

    /**
     * The content type of a reply: its Content-Type without parameters, else the type its file
     * name gives, else application/octet-stream.
     */
    public static String getContentType(URL url, HttpResponse response, long contentLength) {
        String type = normalizeMime(response == null ? null : response.getHeader("Content-Type"));
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        String name = url == null ? null : getFileName(url.toString());
        String fromName = TextUtils.isEmpty(name) ? null : getMimeTypeFromName(name);
        return TextUtils.isEmpty(fromName) ? "application/octet-stream" : fromName;
    }

    /** A Content-Type without its parameters, lower case; "" for none. */
    public static String normalizeMime(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        return (semicolon == -1 ? contentType : contentType.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The base URL relative links of a playlist resolve against: the final URL of the reply up to
     * its last '/', else that of the requested URL.
     */
    public static String resolveBaseUrl(URL finalUrl, String finalUrlString, String requestedUrl) {
        String url = !TextUtils.isEmpty(finalUrlString) ? finalUrlString
                : finalUrl != null ? finalUrl.toString() : requestedUrl;
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query == -1 ? url : url.substring(0, query);
        int slash = path.lastIndexOf('/');
        return slash > path.indexOf("//") + 1 ? path.substring(0, slash + 1) : path + "/";
    }

    /**
     * The Range header of a part: with a known length, segment n of isResolve's probe asks the
     * first bytes only ("bytes=0-1023" for the probe, else "bytes=0-"); an explicit range wins.
     */
    public static String buildRangeString(boolean isResolve, long mediaLength, int segment, String range, boolean open) {
        if (!TextUtils.isEmpty(range)) {
            return range;
        }
        if (isResolve && mediaLength > 0 && segment > 0 && !open) {
            long end = Math.min(mediaLength, (long) segment) - 1;
            return "bytes=0-" + end;
        }
        return "bytes=0-";
    }

    public static String lowerCase(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean hasMimePrefix(String mimeType, String prefix) {
        return mimeType != null && prefix != null && mimeType.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    /** A width or height as shown in the metadata: "" for none. */
    public static String formatDimension(int value) {
        return value > 0 ? String.valueOf(value) : "";
    }

    // batch:a2.java
    // ---------------------------------------------------------------- playlists and keys (apputils2)

    // The key lookups of the two playlist parsers are the one of resolveKey.
    public static String resolveKeyUri(UrlResult urlResult, String keyPath, String baseUrl, String referer, String auth,
                                       String cookie, String origin, String accept, String token, String fallbackToken,
                                       boolean retry, AtomicInteger counter, AtomicReference reference, HashMap assetCache,
                                       Map headers) {
        return resolveKey(urlResult, keyPath, baseUrl, referer, auth, cookie, origin, accept, token, fallbackToken, retry,
                counter, reference, assetCache, headers);
    }

    public static String resolveKeyData(UrlResult urlResult, String keyPath, String baseUrl, String referer, String auth,
                                        String cookie, String origin, String accept, String token, String fallbackToken,
                                        boolean retry, AtomicInteger counter, AtomicReference reference, HashMap assetCache,
                                        Map headers) {
        return resolveKey(urlResult, keyPath, baseUrl, referer, auth, cookie, origin, accept, token, fallbackToken, retry,
                counter, reference, assetCache, headers);
    }

    /**
     * The body of a key URL (null when the server refuses it or it cannot be read). match is set
     * when the server asked for a login (401 or 403), so the caller may try the cookies of the
     * page as tokens. auth is sent as Authorization, else token as a Bearer token; headers go on
     * top.
     */
    public static byte[] requestKeyBytes(AtomicBoolean match, String keyUrl, String referer, String auth, String cookie,
                                         String origin, String accept, String token, boolean useProxy,
                                         AtomicInteger statusCode, AtomicReference callRef, Map headers) {
        HttpResponse response = null;
        try {
            Map all = new HashMap();
            if (!TextUtils.isEmpty(auth)) {
                all.put("Authorization", auth);
            }
            if (!TextUtils.isEmpty(accept)) {
                all.put("Accept", accept);
            }
            if (headers != null) {
                all.putAll(headers);
            }
            response = sendGet(null, keyUrl, useProxy, origin, all.containsKey("Authorization") ? null : token, null,
                    null, cookie, getSettings(getAppContext()).getUserAgent(), referer, 30000, null, false, statusCode, callRef, all);
            if (response == null) {
                return null;
            }
            if (response.code() == 401 || response.code() == 403) {
                if (match != null) {
                    match.set(true);
                }
                return null;
            }
            return response.isValid() ? readResponseBytes(response, false, false) : null;
        } catch (Throwable e) {
            return null;
        } finally {
            closeQuietly(response);
        }
    }

    /** The cookies the browser holds for url. */
    public static String loadCookie(String url) {
        return getCookies(url);
    }

    /**
     * Probes a media link as fetchStreamInfo does and gives its stream as a DownloadTaskInfo
     * (first), or the name of the playlist the link led to (second); null when nothing was found.
     */
    public static UrlResult fetchUrlResult(String rawInput, String mediaType, boolean preferStreams, int opType, int taskId,
                                           long downloadId, long startPos, long endPos, String requestUrl,
                                           StringBuilder responseText, String mediaCodec, String audioCodec,
                                           String videoCodec, String acceptEncoding, String cookie, String referer,
                                           boolean fresh, AtomicInteger statusReference, AtomicReference cancelledReference,
                                           AtomicBoolean cancelled, boolean skipPlayableResolution, String fileName,
                                           Map additionalInfo) throws DownloadException {
        CosmeticFilterSetResult result = fetchStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId,
                startPos, endPos, requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie,
                referer, fresh, statusReference, cancelledReference, cancelled, skipPlayableResolution, fileName,
                additionalInfo);
        if (result == null) {
            return null;
        }
        MediaStream stream = (MediaStream) result.getStream();
        if (stream == null) {
            return new UrlResult(null, result.second());
        }
        return new UrlResult(new DownloadTaskInfo(stream.getThreadInfo(), stream.getContentType(), stream.getName(),
                stream.getMimeType(), stream.isPartial(), stream.getType()), null);
    }

    /** resolveStreamInfoWithRetry, unless cancelled is already set (its name in the playlist parser). */
    public static CosmeticFilterSetResult fetchStreamInfo(String rawInput, String mediaType, boolean preferStreams, int opType,
                                                          int taskId, long downloadId, long startPos, long endPos,
                                                          String requestUrl, StringBuilder responseText, String mediaCodec,
                                                          String audioCodec, String videoCodec, String acceptEncoding,
                                                          String cookie, String referer, boolean fresh,
                                                          AtomicInteger statusReference, AtomicReference cancelledReference,
                                                          AtomicBoolean cancelled, boolean skipPlayableResolution,
                                                          String fileName, Map additionalInfo) throws DownloadException {
        if (cancelled != null && cancelled.get()) {
            return null;
        }
        return resolveStreamInfoWithRetry(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos,
                requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh,
                statusReference, cancelledReference, cancelled, skipPlayableResolution, fileName, additionalInfo);
    }

    /**
     * A segment URL of a proxy host (proxy-*.dailymotion.com) with the proxy taken away: the URL
     * the proxy path carries ("/.../http..."), else the URL unchanged.
     */
    public static String unwrapProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        int inner = url.indexOf("http", url.indexOf("://") + 3);
        if (inner > 0) {
            try {
                return URLDecoder.decode(url.substring(inner), "UTF-8");
            } catch (Throwable ignored) {
                return url.substring(inner);
            }
        }
        return url;
    }

    public static String stripProxy(String url) {
        return unwrapProxyUrl(url);
    }

    /**
     * Whether TS audio is saved as AAC: the conversion setting is on and, when checkFfmpeg is
     * set, the converter is available.
     */
    public static boolean shouldUseAac(boolean checkFfmpeg) {
        try {
            return getSettings(getAppContext()).isTsConversionEnabled() && (!checkFfmpeg || isFfmpegAvailable(false));
        } catch (Throwable e) {
            return false;
        }
    }

    /** Whether TS video is saved as MP4 (the same setting and converter). */
    public static boolean isMp4Enabled(boolean checkFfmpeg) {
        return shouldUseAac(checkFfmpeg);
    }

    /**
     * A key tag whose URI points at a key the page itself serves (an inline "data:" key or a
     * "skd:" key of a player) needs no download of the key.
     */
    public static boolean matchesUpstreamDomain(String line) {
        Matcher matcher = pickUriPattern(line).matcher(line);
        if (!matcher.find()) {
            return false;
        }
        String uri = matcher.group(1).trim().toLowerCase(Locale.ROOT);
        return uri.startsWith("data:") || uri.startsWith("skd:");
    }

    /**
     * The key info carried by the segments after a key tag: the key URI resolved against the
     * playlist, the IV (the tag's, else the media sequence number as 32 hex digits) and the
     * method, as "uri|iv|method".
     */
    public static String buildSegmentUrl(String keyLine, int mediaSequence, String keyUri, String playlistUrl) {
        String uri = TextUtils.isEmpty(keyUri) ? "" : joinUrl(playlistUrl, keyUri.trim());
        String iv = null;
        Matcher ivMatcher = Pattern.compile("IV *[:=] *(0[xX])?([0-9a-fA-F]+)").matcher(keyLine);
        if (ivMatcher.find()) {
            iv = ivMatcher.group(2);
        }
        if (TextUtils.isEmpty(iv)) {
            iv = String.format(Locale.ROOT, "%032x", mediaSequence);
        }
        return uri + "|" + iv + "|" + (keyLine.toUpperCase(Locale.ROOT).contains("AES-128") ? "AES-128" : "NONE");
    }

    // A playlist of a site whose streams are audio only.
    public static boolean isSpecialSource(String url) {
        String host = extractHost(url);
        return host != null && (host.equals("soundcloud.com") || host.endsWith(".soundcloud.com")
                || host.endsWith(".sndcdn.com"));
    }

    // A segment line that only stands in for a segment ("about:blank", "#", empty).
    public static boolean isPlaceholder(String segmentUrl) {
        String s = segmentUrl == null ? "" : segmentUrl.trim();
        return s.isEmpty() || s.equals("#") || s.equalsIgnoreCase("about:blank");
    }

    /**
     * The file name of a probed stream: the name the caller gave, else the Content-Disposition
     * name, else the name of the URL; the extension of the content type is put on when the name
     * has none.
     */
    public static String makeFileName(String urlName, String contentDisposition, String mimeType, String fileName) {
        String name = fileName;
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(contentDisposition)) {
            Matcher matcher = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                    .matcher(contentDisposition);
            if (matcher.find()) {
                try {
                    name = URLDecoder.decode(matcher.group(1).trim(), "UTF-8");
                } catch (Throwable e) {
                    name = matcher.group(1).trim();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = getFileName(urlName);
        }
        if (TextUtils.isEmpty(name)) {
            name = "media";
        }
        if (name.lastIndexOf('.') <= 0 && !TextUtils.isEmpty(mimeType)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
        }
        return name;
    }

    /** A name whose extension is that of an audio, video or subtitle file (or of mimeType). */
    public static boolean isMediaName(String name, String mimeType) {
        String extension = getExtension(name);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        extension = extension.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null && (type.startsWith("audio/") || type.startsWith("video/"))) {
            return true;
        }
        if (equalsAny(extension, "ts", "m4s", "vtt", "srt", "ass", "ssa", "m4a", "aac", "mkv", "webm")) {
            return true;
        }
        String mimeExtension = TextUtils.isEmpty(mimeType) ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension.equals(mimeExtension);
    }

    /** A GET of a media link with the browser's user agent and the given encoding and referer. */
    public static HttpResponse openMediaResponse(String url, boolean useProxy, String acceptEncoding, String referer,
                                                 AtomicReference callRef) throws IOException {
        Map headers = new HashMap();
        if (!TextUtils.isEmpty(acceptEncoding)) {
            headers.put("Accept-Encoding", acceptEncoding);
        }
        return sendGet(new StringBuilder(), url, useProxy, null, null, null, null, getCookies(url),
                getSettings(getAppContext()).getUserAgent(), referer, 30000, "bytes=0-", true, null, callRef, headers);
    }

    /** The address of a reply (its MIME type and file name are read from it): its final URL, else url. */
    public static String getFileName(CharSequence url, Map headers, String finalUrl) {
        if (TextUtils.isEmpty(finalUrl) && url != null && url.length() > 0) {
            return url.toString();
        }
        return finalUrl;
    }

    /** The URL a reply came from: its final URL (the headers carry no other). */
    public static String getFileNameFromUrl(Map headers, String finalUrl) {
        return finalUrl;
    }

    // batch:a3.java
    // ---------------------------------------------------------------- app helpers (apputils2)

    /** The saved site logins by domain. */
    public static Map getCredentials() {
        try {
            return DownloadManager2.getInstance(getAppContext()).getCredentialsMap();
        } catch (Throwable e) {
            return new HashMap();
        }
    }

    /** The saved login that applies to the host of url; null for none. */
    public static Credential parseCredential(String url) {
        return findCredential(url);
    }

    /** The basic login a link carries in its user info ("user:password@host"); null for none. */
    public static AuthInfo parseAuthInfo(String url) {
        try {
            String userInfo = Uri.parse(url).getUserInfo();
            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }
            int colon = userInfo.indexOf(':');
            String username = colon == -1 ? userInfo : userInfo.substring(0, colon);
            String password = colon == -1 ? "" : userInfo.substring(colon + 1);
            return new AuthInfo(username, password, okhttp3.Credentials.basic(username, password));
        } catch (Throwable e) {
            return null;
        }
    }

    /** The cookies the browser holds for the session site of the settings. */
    public static String getCookieHeader(Context context) {
        return getSettings(context).getSessionCookie();
    }

    /** The user agent of the session site (the agent a login was made with). */
    public static String getSessionCookie(Context context) {
        return getSettings(context).getSessionCookie();
    }

    /** The network settings (user agent, languages, proxy). */
    public static AppSettings networkOf(Context context, boolean reload) {
        return getSettings(context, reload);
    }

    /** The preferred apps to open files with. */
    public static AppSettings getPackageResolver(Context context) {
        return getSettings(context);
    }

    /**
     * A host the settings allow without checks: the host of url or referer, or a parent domain of
     * it, is in allowedHosts.
     */
    public static boolean isAllowedHost(String url, String referer) {
        List hosts = allowedHosts;
        if (hosts == null || hosts.isEmpty()) {
            return false;
        }
        for (String value : new String[]{url, referer}) {
            String host = extractHost(value);
            while (!TextUtils.isEmpty(host)) {
                if (hosts.contains(host.toLowerCase(Locale.ROOT))) {
                    return true;
                }
                int dot = host.indexOf('.');
                if (dot == -1) {
                    break;
                }
                host = host.substring(dot + 1);
                if (!isValidHost(host)) {
                    break;
                }
            }
        }
        return false;
    }

    /** The host lists of the ad blocker, by host. */
    public static Map getHostEntries() {
        return hostMap;
    }

    public static boolean matchesPrimaryHosts(String host, AtomicInteger code) {
        return matchesHostEntry(host, code);
    }

    public static boolean matchesSecondaryHosts(String host, AtomicInteger code) {
        return matchesHostList(blockedHosts, host, code, 1);
    }

    public static boolean matchesExtraHosts(String host, AtomicInteger code) {
        return matchesHostList(defaultHosts, host, code, 2);
    }

    // The host or one of its parent domains is in the list; code gets value then.
    public static boolean matchesHostList(List hosts, String host, AtomicInteger code, int value) {
        if (hosts == null || hosts.isEmpty() || TextUtils.isEmpty(host)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        while (true) {
            if (hosts.contains(h)) {
                if (code != null) {
                    code.set(value);
                }
                return true;
            }
            int dot = h.indexOf('.');
            if (dot == -1) {
                return false;
            }
            h = h.substring(dot + 1);
            if (!isValidHost(h)) {
                return false;
            }
        }
    }

    // Temp entries of a download in the app folder, on the cards and in the cache.
    public static boolean matchesMainTemp(String prefix, SmartFile entry) {
        return hasNamePrefix(prefix, entry);
    }

    public static boolean matchesExternalTemp(String prefix, SmartFile entry) {
        return hasNamePrefix(prefix, entry);
    }

    public static boolean matchesSdTemp(String prefix, SmartFile entry) {
        return hasNamePrefix(prefix, entry);
    }

    public static boolean matchesCacheTemp(String prefix, SmartFile entry) {
        return hasNamePrefix(prefix, entry);
    }

    /**
     * A folder listing filter that takes nothing: it puts the name hash of every "base_N.suffix"
     * file (and of base.suffix) into knownHashes, so the caller can pick a free number.
     */
    public static boolean matchesCandidate(String suffix, String base, String prefix, Set<Integer> knownHashes, File file) {
        try {
            String name = file.getName();
            String ext = TextUtils.isEmpty(suffix) ? "" : (suffix.startsWith(".") ? suffix : "." + suffix);
            if (name.equalsIgnoreCase(base + ext) || (name.startsWith(prefix) && name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT)))) {
                knownHashes.add(nameHash(name));
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Drops the record of a download (its files are gone or were deleted with it). */
    public static void deleteRecord(DownloadInfo info, boolean deleteFiles) {
        try {
            DownloadManager.getInstance().remove(info.getKey());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Deletes the unfinished parts of the download fileName in folder (fileName.* temp files). */
    public static void clearPartial(String folder, String fileName, boolean debug) {
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            String prefix = fileName + ".";
            List<SmartFile> parts = new SmartFile(folder + "/.tmp").listFiles(entry -> hasNamePrefix(prefix, entry));
            if (parts != null) {
                for (SmartFile part : parts) {
                    part.deleteEntry();
                }
            }
        } catch (Throwable e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    /** The user id of /storage/emulated/<id> this process runs as (0 for the owner). */
    public static long getLegacyStorageId(Context context) {
        try {
            return android.os.Process.myUid() / 100000;
        } catch (Throwable e) {
            return 0;
        }
    }

    /** An address that is no web host: a local name, an IP address or a special-use name. */
    public static boolean isSpecialPath(String host) {
        if (TextUtils.isEmpty(host)) {
            return true;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("localhost") || h.endsWith(".local") || h.endsWith(".localhost") || isIpAddress(h)
                || h.indexOf('.') == -1;
    }

    /** A URL of the page itself rather than a file on it: no path, or a path of a web page. */
    public static boolean isPageUrl(String url, String host) {
        try {
            String path = Uri.parse(url).getPath();
            if (TextUtils.isEmpty(path) || path.equals("/")) {
                return true;
            }
            String extension = getExtension(path);
            return TextUtils.isEmpty(extension)
                    || equalsAny(extension.toLowerCase(Locale.ROOT), "html", "htm", "php", "asp", "aspx", "jsp", "cgi");
        } catch (Throwable e) {
            return false;
        }
    }

    /** The auto download switch of the settings is on. */
    public static boolean isFeatureOn(Context context, boolean defaultValue) {
        return isEnabled(context, defaultValue);
    }

    /** The type of the link is what its extension says (a page or script, not a download). */
    public static boolean isExpectedType(String url, String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        String t = type.toLowerCase(Locale.ROOT);
        return t.startsWith("text/html") || t.startsWith("application/xhtml") || t.contains("javascript")
                || t.startsWith("text/css");
    }

    /** A number with up to digits decimals, trailing zeros dropped ("1.5", "2"); unit follows. */
    public static String formatScaledDecimal(double value, int digits, String unit) {
        String text = new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return unit == null ? text : text + " " + unit;
    }

    /** The flag of the settings: bit 0 of flags, else defaultValue when no flag is stored. */
    public static boolean resolveFlag(Context context, int flags, boolean defaultValue) {
        return flags == 0 ? defaultValue : (flags & 1) != 0;
    }

    /** The value stored for a key of the remote settings; "null" stands for none. */
    public static String transformValue(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * A path of the shared storage as the app can write it: the public folder when it is
     * writable, else the same folder under the app's own external files.
     */
    public static String toAppPath(Context context, String path) {
        File file = new File(path);
        if (file.canWrite()) {
            return path;
        }
        File own = context.getExternalFilesDir(file.getName());
        return own != null ? own.getAbsolutePath() : "";
    }

    /** Creates the app's download and temp folders. */
    public static void ensureAppDirs(Context context) {
        try {
            File cache = new File(context.getCacheDir(), ".tmp");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            File files = context.getExternalFilesDir(null);
            if (files != null && !files.exists()) {
                files.mkdirs();
            }
        } catch (Throwable ignored) {
        }
    }

    /** The folder a setting names, with a legacy storage path mapped to the user's own. */
    public static String resolveFolder(Context context, String folder) {
        return TextUtils.isEmpty(folder) ? folder : resolveLegacyPath(context, folder);
    }

    /** The hosts file of the ad blocker. */
    public static File getHostsFile(Context context) {
        return new File(context.getFilesDir(), "hosts.txt");
    }

    /** The stored download limits per host, as JSON. */
    public static String readSettingsString(Context context) {
        return getSettings(context).getString("idm_pref_host_limits", "");
    }

    /** A session key for the server calls: the stored session id, or a new one stored now. */
    public static String getSessionKey(boolean renew) {
        AppSettings settings = getSettings(getAppContext());
        String id = settings.getSessionId();
        if (renew || TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            settings.setSessionId(id, true);
        }
        return id;
    }

    /** The app was installed from a store (the installer is known). */
    public static boolean hasStoreFlag(Context context, boolean defaultValue) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? defaultValue : !installer.isEmpty();
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    // ---- startup

    public static void resetCache() {
        cache.clear();
        keyedSets.clear();
    }

    /** Loads the settings and the user's site settings. */
    public static void initSettings() {
        Context context = getAppContext();
        if (context != null) {
            getSettings(context);
            reloadRules(context, false);
        }
    }

    public static final AtomicBoolean activeState = new AtomicBoolean(false);
    public static final AtomicBoolean pausedState = new AtomicBoolean(false);

    public static void setActive(boolean active) {
        activeState.set(active);
    }

    public static void setPaused(boolean paused) {
        pausedState.set(paused);
    }

    /** Starts the download manager with the given number of threads. */
    public static void initServices(Context context, int threads) {
        try {
            DownloadManager.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void initFfmpeg() {
        try {
            FFmpegKitConfig.enableStatisticsCallback(null);
        } catch (Throwable ignored) {
        }
    }

    /** Reads the user's site settings from the database into siteSettingsIndex. */
    public static void reloadRules(Context context, boolean force) {
        if (siteSettingsIndex != null && !force) {
            return;
        }
        try {
            SiteSettingsIndex index = new SiteSettingsIndex(true);
            Map settings = DownloadManager2.getInstance(context).getWebsiteSettings();
            if (settings != null) {
                index.addAll((Collection<WebsiteSettingsInfo>) settings.values());
            }
            siteSettingsIndex = index;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The filters and remote settings are read again on next use.

    public static void reloadFilters(Context context, boolean force) {
        hostCache.clear();
    }

    public static void reloadConfig(Context context, boolean force) {
        settingsLoaded.set(false);
    }

    public static final AtomicBoolean settingsLoaded = new AtomicBoolean(false);

    public static void clearStaticCaches() {
        cache.clear();
        hostCache.clear();
        keyedSets.clear();
    }

    /** The remote settings were applied. */
    public static void onSettingsLoaded(Context context, boolean notify) {
        settingsLoaded.set(true);
    }

    /** Stores the cipher settings the remote settings carry (cpjce). */
    public static void loadCpjce(String value, boolean save) {
        if (save && value != null) {
            getSettings(getAppContext()).putString("cpjce", value);
        }
    }

    public static void loadDomains() {
        hostCache.clear();
    }

    public static void loadPatterns() {
        urlPatterns.clear();
        String text = getSettings(getAppContext()).getString("idm_url_patterns", "");
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                urlPatterns.add(line.trim());
            }
        }
    }

    // ---- opening files

    /** Opens the download with the chosen app; when that fails, asks for another one. */
    public static void onOpenDownloadResult(SmartFile file, Context context, Uri uri, String mimeType,
                                            ProgressListener listener, String packageName) {
        app.AppUtils.openFile(file, context, uri, mimeType,
                (l, error) -> app.AppUtils.openFile(file, context, uri, mimeType, l, null), packageName);
    }

    public static void onOpenFileResult(SmartFile file, Context context, Uri uri, String mimeType,
                                        ProgressListener listener, String packageName) {
        onOpenDownloadResult(file, context, uri, mimeType, listener, packageName);
    }

    /** Copies the file to uri; errors go to errorListener. */
    public static void copyFileToUri(SmartFile file, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = new FileInputStream(new File(path != null ? path : file.getPath()));
            out = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            if (errorListener != null) {
                errorListener.onError(errorListener, e);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies the file to uri and deletes it. */
    public static void moveFileToUri(SmartFile file, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        AtomicBoolean failed = new AtomicBoolean(false);
        copyFileToUri(file, context, uri, path, (l, error) -> {
            failed.set(true);
            if (errorListener != null) {
                errorListener.onError(errorListener, error);
            }
        }, value);
        if (!failed.get()) {
            file.deleteEntry();
        }
    }

    // ---- community links of the settings

    public static String getTelegramChannelUrl(Context context) {
        return getSettings(context).getString("idm_telegram_channel", "");
    }

    public static String getTelegramGroupUrl(Context context) {
        return getSettings(context).getString("idm_telegram_group", "");
    }

    public static String getTelegramBotUrl(Context context) {
        return getSettings(context).getString("idm_telegram_bot", "");
    }

    // batch:a4.java
    // ---------------------------------------------------------------- more helpers (apputils2)

    /** Browsers a link may be handed to as they are (no internal-browser fallback needed). */
    public static final Set<String> browserPackages = new HashSet<>(Arrays.asList(
            "com.android.chrome", "org.mozilla.firefox", "com.opera.browser", "com.opera.mini.native",
            "com.microsoft.emmx", "com.brave.browser", "com.sec.android.app.sbrowser", "com.duckduckgo.mobile.android",
            "com.vivaldi.browser", "com.kiwibrowser.browser"));

    /** Apps left out of the "open with" choices: the system resolver and this app. */
    public static final Set<String> ignoredPackages = new HashSet<>(Arrays.asList(
            "android", "com.android.internal.app", "idm.internet.download.manager",
            "idm.internet.download.manager.plus"));

    /** Link starts of ad and tracking requests that are never offered for download. */
    public static final Set<String> BLOCKED_PREFIXES = new HashSet<>(Arrays.asList(
            "https://www.google-analytics.com/", "https://pagead2.googlesyndication.com/",
            "https://googleads.g.doubleclick.net/", "https://www.googletagmanager.com/",
            "https://connect.facebook.net/", "about:", "data:", "blob:", "javascript:"));

    /** Schemes that are no file to download. */
    public static final Set<String> blockedSchemes = new HashSet<>(Arrays.asList(
            "about", "javascript", "mailto", "tel", "sms", "geo", "market", "intent", "chrome", "file"));

    /** Extensions of streamed media (playlists and their segments). */
    public static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "m3u8", "m3u", "mpd", "ts", "m4s", "f4m", "ism", "isml"));

    /** Extensions that are a media file whatever the server says. */
    public static final Set<String> STRONG_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "webm", "mov", "avi", "flv", "3gp", "m4v", "wmv", "mp3", "m4a", "aac", "ogg", "opus",
            "flac", "wav", "wma"));

    /** The MIME type to use: the first one unless it is empty or generic, else the second. */
    public static String resolveMimeType(String mimeType, String fallback) {
        return chooseMimeType(mimeType, fallback);
    }

    /**
     * A character a file name may hold: no control character and none of \ / : * ? " < > |;
     * beyond ASCII only when unicode is allowed.
     */
    public static boolean isNameChar(int ch, boolean unicode) {
        return ch >= 32 && ch != 127 && "\\/:*?\"<>|".indexOf(ch) < 0 && (unicode || ch < 128);
    }

    /** As isNameChar, and also no blank and none of # % & { } $ ! ' @ + ` = ; ,. */
    public static boolean isNameCharStrict(int ch, boolean unicode) {
        return isNameChar(ch, unicode) && ch != ' ' && "#%&{}$!'@+`=;,".indexOf(ch) < 0;
    }

    /** The automatic catching of downloads is on (defaultValue when the settings do not say). */
    public static boolean isFeatureEnabled(Context context, boolean defaultValue) {
        return isEnabled(context, defaultValue);
    }

    /** The files handed to ffmpeg by SAF id. */
    public static SparseArray getSafFiles() {
        return sparseValues;
    }

    /** The URL a reply came from: the final URL the request wrote into finalUrl. */
    public static String readBody(StringBuilder finalUrl, String contentType, String encoding) {
        return finalUrl == null ? "" : finalUrl.toString();
    }

    /** The MIME type of the reply to url (see resolveMimeType). */
    public static String decodeBody(String url, HttpResponse response, String charset) {
        return resolveMimeType(url, response, getContentLength(response, response != null && response.code() == 206));
    }

    public static Object getLocalizedContext(Context context, Long id) {
        return context;
    }

    /** The file name a reply to url gets (see makeFileName). */
    public static String resolveFileName(String url, String contentDisposition, String mimeType, String defaultName) {
        return makeFileName(getFileName(url), contentDisposition, mimeType, defaultName);
    }

    /** The Mega API address for a query (see core.AppUtils.buildApiUrl). */
    public static String buildUrl(Context context, String query) throws DownloadException {
        return core.AppUtils.buildApiUrl(context, query);
    }

    public static String buildRequestUrl(Context context, String query) throws DownloadException {
        return buildUrl(context, query);
    }

    // The Mega error -16: the session is dropped, so the next call starts a new one.
    public static void retryMega(Context context, boolean isRetry, AtomicReference ref) {
        getSettings(getAppContext()).setMegaSid(null);
    }

    /**
     * A POST of data as a one-element JSON array (the Mega API form); the call goes into callRef
     * before it runs.
     */
    public static HttpResponse sendRequest(String url, JSONObject data, boolean useProxy, AtomicReference callRef) throws IOException {
        URL target = new URL(url);
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(target);
        builder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                new JSONArray(Collections.singletonList(data)).toString()));
        builder.header("CONNECT_TIMEOUT", "60000");
        builder.header("READ_TIMEOUT", "60000");
        addHeaders(target, builder, getSettings(getAppContext()).getUserAgent());
        builder.header("Accept", "*/*");
        HttpCall call = getClient(useProxy).newCall(builder.build());
        if (callRef != null) {
            callRef.set(call);
        }
        return call.execute();
    }

    public static HttpResponse requestServer(String url, JSONObject data, boolean useProxy, AtomicReference callRef) throws IOException {
        return sendRequest(url, data, useProxy, callRef);
    }

    /**
     * The settings map the update server sends ("key=value" lines); null when the text holds
     * none or names an older build than currentBuild.
     */
    public static Map parseRemoteMap(Context context, int currentBuild, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Map map = new LinkedHashMap();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        if (map.isEmpty()) {
            return null;
        }
        Object build = map.get("version");
        if (build != null && parseLong(build.toString(), currentBuild) < currentBuild) {
            return null;
        }
        return map;
    }

    /** Reads a hosts file ("ip host" lines) into the host list of the ad blocker. */
    public static void processHosts(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        java.io.BufferedReader reader = null;
        try {
            reader = new java.io.BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                String host = parts.length > 1 ? parts[1] : parts[0];
                if (isValidHost(host)) {
                    hostMap.put(host.toLowerCase(Locale.ROOT), new HostEntry(1, false));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
    }

    /** The download limits per host from their JSON (see parseLimitMap). */
    public static void loadHostLimits(String json) {
        parseLimitMap(getGson(), json);
    }

    /** The traffic of a network type since startTime (see core.AppUtils.fetchQuotaInternal). */
    public static boolean queryStorage(int networkType, String subscriberId, long startTime, AtomicLong received,
                                       AtomicLong sent) throws RemoteException {
        return core.AppUtils.fetchQuotaInternal(networkType, subscriberId, startTime, received, sent);
    }

    /** Torrents on a SAF folder need the file access wrapper (the download folder is a content URI). */
    public static boolean needsPosixWrapper() {
        try {
            return getSettings(getAppContext()).isSafEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    /** The network state of the app (whether a VPN connection is up). */
    public static NetworkState getAppInfo(Long id) {
        return new NetworkState(getAppContext());
    }

    /**
     * Whether a VPN transport is active on the device.
     */
    public static class NetworkState {
        private final Context context;

        public NetworkState(Context context) {
            this.context = context;
        }

        public boolean isConnected() {
            try {
                android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                return capabilities != null && capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN);
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /** One of the URL patterns of the settings matches regex. */
    public static boolean isPatternMatch(String regex) {
        try {
            if (TextUtils.isEmpty(regex)) {
                return false;
            }
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            for (String value : urlPatterns) {
                if (pattern.matcher(value).find()) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** The URL patterns of the settings (one per line of "idm_url_patterns"). */
    public static final Set<String> urlPatterns = Collections.synchronizedSet(new LinkedHashSet<String>());

    // batch:a5.java
    // ---------------------------------------------------------------- overloads the callers use (apputils2)

    /** The message of a failed reply: its body text, else fallback. */
    public static String fallbackMessage(ResponseBody body, String fallback) {
        String text = null;
        try {
            text = body == null ? null : body.peek(4096);
        } catch (Throwable ignored) {
        }
        return fallbackMessage(text, fallback);
    }

    /** A number as formatNumber gives it; grouping puts in the thousands separators. */
    public static String formatDecimal(double value, boolean grouping, boolean includeDecimal) {
        if (grouping) {
            return String.format(Locale.getDefault(), includeDecimal ? "%,.2f" : "%,.0f", value);
        }
        return includeDecimal ? formatNumber(value, true) : String.valueOf(Math.round(value));
    }

    /**
     * The address a link leads to after its redirects; resolved is set when that differs from
     * the link. The link itself when the request fails.
     */
    public static String resolveUrl(String url, AtomicBoolean resolved) {
        HttpResponse response = null;
        try {
            StringBuilder finalUrl = new StringBuilder();
            response = sendGet(finalUrl, url, false, null, null, null, null, getCookies(url),
                    getSettings(getAppContext()).getUserAgent(), null, 30000, "bytes=0-0", false, null, null, null);
            if (response != null && finalUrl.length() > 0 && !finalUrl.toString().equals(url)) {
                if (resolved != null) {
                    resolved.set(true);
                }
                return finalUrl.toString();
            }
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(response);
        }
        return url;
    }

    public static boolean matchesPath(URL path, String base) {
        return path != null && matchesPath(path.toString(), base);
    }

    /** The content type of a reply (see getContentType). */
    public static String contentTypeOf(Map headers, HttpResponse response, long contentLength) {
        return getContentType(response == null ? null : response.getRequestUrl(), response, contentLength);
    }

    /** A GET of a page with the given agent and referer; the call goes into cancelable. */
    public static HttpResponse requestPage(String url, String userAgent, String referer, String origin,
                                           AtomicReference cancelable) throws IOException {
        return sendGet(new StringBuilder(), url, false, origin == null ? null : getOrigin(origin), null, null, null,
                getCookies(url), userAgent, referer, 30000, null, true, null, cancelable, null);
    }

    /** The text of a page; null when it cannot be loaded. */
    public static String fetchPageSource(String url, StringBuilder effectiveUrl, String cookies, String userAgent,
                                         int timeout, String referer, AtomicReference cancelable, boolean useProxy,
                                         Map headers) {
        HttpResponse response = null;
        try {
            response = sendGet(effectiveUrl, url, useProxy, null, null, null, null,
                    cookies != null ? cookies : getCookies(url), userAgent, referer, timeout, null, false, null,
                    cancelable, headers);
            return response != null && response.isSuccessful() ? readBody(response, false, false) : null;
        } catch (Throwable e) {
            return null;
        } finally {
            closeQuietly(response);
        }
    }

    // batch:a6.java
    // ---------------------------------------------------------------- service and text (apputils2)

    /** text starts with prefix, ignoring case; false when either is null. */
    public static boolean isPrefixed(String text, String prefix) {
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Hands the download to the download service: force starts it even when the queue or the
     * network rules would hold it back. foreground starts the service as a foreground service
     * where the system requires it.
     */
    public static void startDownload(Context context, DownloadInfo info, boolean force, boolean foreground) {
        Intent intent = new Intent().setClassName(context, "idm.internet.download.manager.DownloadService")
                .setAction(force ? "idm.internet.download.manager:action_force_download"
                        : "idm.internet.download.manager:action_download")
                .putExtra("extra_download_info", info);
        try {
            if (foreground && Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // batch:a7.java
    /**
     * Whether a script rule applies to url: by its match condition, the pattern is a regular
     * expression ("regex"), the start of the URL ("prefix"), the whole URL ("exact"), the host
     * ("host") or the domain without its suffix ("domain"); any other condition means the URL
     * contains the pattern ('*' stands for any text).
     */
    public static boolean matchesScriptRule(String url, String fullHost, String domain, String pattern, String condition) {
        if (TextUtils.isEmpty(pattern) || url == null) {
            return false;
        }
        try {
            switch (condition == null ? "" : condition.toLowerCase(Locale.ROOT)) {
                case "regex":
                    return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(url).find();
                case "prefix":
                    return isPrefixed(url, pattern);
                case "exact":
                    return url.equalsIgnoreCase(pattern);
                case "host":
                    return pattern.equalsIgnoreCase(fullHost);
                case "domain":
                    return pattern.equalsIgnoreCase(domain);
                default:
                    return pattern.contains("*")
                            ? Pattern.compile(toRegex(pattern), Pattern.CASE_INSENSITIVE).matcher(url).find()
                            : url.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
            }
        } catch (Throwable e) {
            return false;
        }
    }

    // batch:a8.java
    /** The name a link is listed under: its host without "www.". */
    public static String extractName(String url) {
        String host = extractHost(url);
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return host.toLowerCase(Locale.ROOT).startsWith("www.") ? host.substring(4) : host;
    }

    /** A name that is a host name (a leading dot allowed, for "and its subdomains"). */
    public static boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return isValidHost(name.startsWith(".") ? name.substring(1) : name);
    }

    // batch:a9.java
    /** Deletes the file at path (an empty path is ignored). */
    public static void deleteFileAt(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                new SmartFile(path).delete();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Deletes the subtitle files a torrent left in its folder: files named after its info hash
     * with a subtitle extension.
     */
    public static void deleteSubtitlesIn(String folder, String infoHash) {
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(infoHash)) {
            return;
        }
        try {
            String prefix = infoHash.toLowerCase(Locale.ROOT);
            List<SmartFile> files = new SmartFile(folder).listFiles(entry -> entry != null && entry.getName() != null
                    && entry.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && subtitleExtensions.contains(getExtension(entry.getName()).toLowerCase(Locale.ROOT)));
            if (files != null) {
                for (SmartFile file : files) {
                    file.deleteEntry();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // batch:a10.java
    /** The ids of the download button scripts stored in the database (as text). */
    public static List<String> getInjectionScriptIds(DownloadManager2 database) {
        List<String> ids = new ArrayList<>();
        Map injections = database.getDownloadButtonInjections();
        if (injections != null) {
            for (Object rules : injections.values()) {
                if (rules instanceof Collection) {
                    for (Object rule : (Collection) rules) {
                        if (rule instanceof ScriptRule) {
                            String id = String.valueOf(((ScriptRule) rule).getScriptId());
                            if (!ids.contains(id)) {
                                ids.add(id);
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }

    // batch:a11.java
    /** The name hashes (see nameHash) of the given file names. */
    public static Set<Integer> toNameHashes(Collection names) {
        Set<Integer> hashes = new HashSet<>();
        if (names != null) {
            for (Object name : names) {
                if (name != null) {
                    hashes.add(nameHash(name.toString()));
                }
            }
        }
        return hashes;
    }

    /**
     * The MIME type of a reply: its Content-Type without parameters unless that is empty or
     * generic (octet-stream, binary), else the type the file name gives.
     */
    public static String guessMimeType(String contentType, String fileName) {
        String type = normalizeMime(contentType);
        if (!TextUtils.isEmpty(type) && !type.equals("application/octet-stream") && !type.equals("binary/octet-stream")
                && !type.equals("application/force-download")) {
            return type;
        }
        String fromName = TextUtils.isEmpty(fileName) ? null : getMimeTypeFromName(fileName);
        return TextUtils.isEmpty(fromName) ? (TextUtils.isEmpty(type) ? "application/octet-stream" : type) : fromName;
    }

    // ---------------------------------------------------------------- core: DownloadInfo helpers

    /** Counts the DownloadInfo records made in this process; each takes the next as its sequence id. */
    public static final AtomicInteger uniqueCounter = new AtomicInteger(0);

    /**
     * A stored JSON object of strings (a download's extra headers or form fields) as a map in its
     * order; null when the text is empty or no such object.
     */
    public static Map<String, String> parseMap(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return getGson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
        } catch (Throwable th) {
            return null;
        }
    }

    /** The inverse of parseMap: the map as a JSON object; null for an empty or null map. */
    public static String serializeHeaders(Map headers) {
        return headers == null || headers.isEmpty() ? null : getGson().toJson(headers);
    }

    /** formatProgress with the number of decimals the sizes are shown with. */
    public static String formatProgress(Context context, long downloadedBytes, long totalBytes, int decimals) {
        return formatTransferDetail(context, downloadedBytes, totalBytes, decimals);
    }

    /** The progress text in the style the settings choose, sizes with one decimal. */
    public static String formatProgressSimple(Context context, long downloadedBytes, long totalBytes) {
        return formatProgress(context, downloadedBytes, totalBytes);
    }

    /** The first of the two that is not empty; "" when both are. */
    public static String firstNonEmpty(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : !TextUtils.isEmpty(second) ? second : "";
    }

    /**
     * Whether the file system holding directory takes files of 2 GiB and more: FAT (vfat, msdos)
     * does not. The mount with the longest matching path in /proc/mounts decides; when it cannot
     * be told (no such mount, a content URI, an unreadable table) the answer is yes.
     */
    public static boolean supportsLargeFiles(Context context, String directory) {
        if (TextUtils.isEmpty(directory)) {
            return true;
        }
        String path;
        try {
            path = new File(directory).getCanonicalPath();
        } catch (Throwable e) {
            path = directory;
        }
        String type = null;
        int longest = -1;
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    continue;
                }
                String mount = parts[1].replace("\\040", " ");
                boolean inside = path.equals(mount) || path.startsWith(mount.endsWith("/") ? mount : mount + "/");
                if (inside && mount.length() > longest) {
                    longest = mount.length();
                    type = parts[2];
                }
            }
        } catch (Throwable e) {
            return true;
        }
        return type == null || !(type.equalsIgnoreCase("vfat") || type.equalsIgnoreCase("msdos"));
    }

    /** Completed (105), or seeding (135), whose files are complete as well. */
    public static boolean isFinalStatus(int status) {
        return status == 105 || status == 135;
    }

    /** The link or the page it came from is on MEGA (mega.nz, mega.io, mega.co.nz). */
    public static boolean isMegaUrl(String url, String sourceUrl) {
        return isMegaDomain(extractHostLower(url)) || isMegaDomain(extractHostLower(sourceUrl));
    }

    /**
     * The login a link carries in its user info ("user:password@host") as a credential for its
     * host; null when it carries none.
     */
    public static Credential extractCredential(String url) {
        try {
            String userInfo = Uri.parse(url).getUserInfo();
            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }
            int colon = userInfo.indexOf(':');
            return new Credential(0L, extractHost(url), colon == -1 ? userInfo : userInfo.substring(0, colon),
                    colon == -1 ? "" : userInfo.substring(colon + 1), false);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The settings a download with its own settings reads (retry count, limits). */
    public static AppSettings getCustomSettings(Context context, boolean reload) {
        return getSettings(context, reload);
    }

    /**
     * Failures of the connection that a later try may not meet again: read failed (108),
     * connect failed (109), failed (111), connection closed (161), timeout (162), server error (169).
     */
    public static boolean isRetryableError(int code) {
        return code == 108 || code == 109 || code == 111 || code == 161 || code == 162 || code == 169;
    }

    /** isRetryableError, for one part of a download. */
    public static boolean isRetryable(int code) {
        return isRetryableError(code);
    }

    /**
     * Failures no retry mends: paused or cancelled by the user (106, 107), unauthorized (110),
     * a web page instead of a file (117), file not writable or not created (119, 120), file not
     * found (121), access denied (122), read-only storage (123), proxy login (125, 126), network
     * not allowed (128), stopped (157), missing or invalid key, login needed, account (164-167);
     * with storage also failed writes and full storage (145, 159).
     */
    public static boolean isFatalError(int code, boolean storage) {
        switch (code) {
            case 106: case 107: case 110: case 117: case 119: case 120: case 121: case 122: case 123:
            case 125: case 126: case 128: case 157: case 164: case 165: case 166: case 167:
                return true;
            case 145: case 159:
                return storage;
            default:
                return false;
        }
    }

    /** isFatalError with the storage failures: every part of the download stops. */
    public static boolean isFatalCode(int code) {
        return isFatalError(code, true);
    }

    /** A code of the app's own download states and errors (101-172), as against an HTTP status. */
    public static boolean isKnownErrorCode(int code) {
        return code >= 101 && code <= 172;
    }

    // ---------------------------------------------------------------- core: the download engine

    /** The most connections one download opens (the settings offer 1 to 32 parts). */
    public static final int MAX_THREADS = 32;

    /** Set while an FFmpeg conversion runs; conversions run one at a time. */
    public static final AtomicBoolean converting = new AtomicBoolean(false);

    /**
     * The markers probeContent looks for in the segments of a video track (true: the data must
     * start with it, false: anywhere); filled by loadBooleanSettings.
     */
    public static final Map<String, Boolean> blockedKeywords = new HashMap<>();

    /** The same for audio tracks, filled by loadFlags. */
    public static final Map<String, Boolean> blockedPrefixes = savedFlags;

    /** FFmpeg is loaded and ready for a conversion. */
    public static boolean ensureActive(boolean withVpn) {
        return isFfmpegAvailable(withVpn);
    }

    /** The value ends with one of the suffixes, ignoring case. */
    public static boolean endsWithAny(String value, CharSequence[] suffixes) {
        if (value == null || suffixes == null) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        for (CharSequence suffix : suffixes) {
            if (suffix != null && lower.endsWith(suffix.toString().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder conversions write their output to: the app's cache folder on external storage,
     * or the internal one, each with ".tmp".
     */
    public static String getOutputDir(Context context) {
        File cache = null;
        try {
            cache = context.getExternalCacheDir();
        } catch (Throwable ignored) {
        }
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, ".tmp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Deletes the part and temporary files of a download; with tempOnly its file stays. */
    public static void cleanUp(Context context, DownloadInfo info, boolean tempOnly) {
        deleteDownload(context, info, !tempOnly, false);
    }

    /** The decoded (decrypted or unpacked) copy of a part file. */
    public static SmartFile decodedFile(DownloadInfo info, ThreadInfo thread) {
        return tempFileFor(info, thread);
    }

    /** The category folder for a download under root (see buildDownloadPath). */
    public static String buildPath(Context context, String root, int category, boolean hidden) {
        return buildDownloadPath(context, root, category, hidden);
    }

    public static <T> List<T> toList(Collection<T> values) {
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /**
     * A cipher that decrypts an HLS segment (AES-128, CBC): the key as Base64 of its 16 bytes,
     * the IV as hex ("0x..."); without an IV, the segment's sequence number as a 16-byte
     * big-endian number.
     */
    public static Cipher createCipher(String key, String iv, int sequence) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        byte[] ivBytes = new byte[16];
        if (!TextUtils.isEmpty(iv)) {
            String hex = iv.trim();
            if (hex.startsWith("0x") || hex.startsWith("0X")) {
                hex = hex.substring(2);
            }
            if (hex.length() % 2 != 0) {
                hex = "0" + hex;
            }
            byte[] given = hexToBytes(hex);
            int length = Math.min(16, given.length);
            System.arraycopy(given, given.length - length, ivBytes, 16 - length, length);
        } else {
            for (int i = 15, value = sequence; i >= 12; i--, value >>>= 8) {
                ivBytes[i] = (byte) value;
            }
        }
        Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    /** The first 6 bytes of a segment are a GIF header (GIF87a, GIF89a) put before the stream. */
    public static boolean isMaskedHeader(byte[] first) {
        return isGifHeader(first);
    }

    /** The first 8 bytes (6 and 2) are the PNG signature. */
    public static boolean isMaskedHeaderExtended(byte[] first, byte[] second) {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
        return first != null && second != null && first.length == 6 && second.length == 2
                && startsWithBytes(png, first, 0) && startsWithBytes(png, second, 6);
    }

    /** The first 12 bytes (6, 2 and 4) are a WebP header ("RIFF", a length, "WEBP"). */
    public static boolean isMaskedHeaderFull(byte[] first, byte[] second, byte[] third) {
        return first != null && second != null && third != null && first.length == 6 && second.length == 2
                && third.length == 4 && first[0] == 'R' && first[1] == 'I' && first[2] == 'F' && first[3] == 'F'
                && third[0] == 'W' && third[1] == 'E' && third[2] == 'B' && third[3] == 'P';
    }

    private static boolean startsWithBytes(byte[] pattern, byte[] data, int offset) {
        for (int i = 0; i < data.length; i++) {
            if (offset + i >= pattern.length || pattern[offset + i] != data[i]) {
                return false;
            }
        }
        return true;
    }

    /** The message of a failed write says the storage is full. */
    public static boolean isStorageError(String message) {
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("enospc") || lower.contains("no space left") || lower.contains("not enough space");
    }

    /**
     * The name a file kept in its transfer encoding gets when it could not be decoded: ".gz" for
     * gzip, ".zz" for deflate, added unless the path ends with it already.
     */
    public static String resolveContentName(String contentEncoding, String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(contentEncoding)) {
            return path;
        }
        String suffix = "gzip".equalsIgnoreCase(contentEncoding) ? ".gz"
                : "deflate".equalsIgnoreCase(contentEncoding) ? ".zz" : null;
        if (suffix == null || path.toLowerCase(Locale.ROOT).endsWith(suffix)) {
            return path;
        }
        return path + suffix;
    }

    /**
     * The folder a finished file moves to: target as it is, or, with cataloguing, target plus
     * the category folder (General, Videos, ...) the file is in now.
     */
    public static String resolveTarget(String directory, String target, boolean disableCataloguing) {
        if (disableCataloguing || TextUtils.isEmpty(directory) || TextUtils.isEmpty(target)) {
            return target;
        }
        String folder = directory.endsWith("/") ? directory.substring(0, directory.length() - 1) : directory;
        String last = folder.substring(folder.lastIndexOf('/') + 1);
        return FOLDER_NAMES.contains(last) ? joinPath(target, last) : target;
    }

    /**
     * The link was resolved from another address (its page or first link), so a new link can be
     * read there: the engine restarts the download instead of retrying a part with the old one,
     * and a link that is gone (127) is tried again.
     */
    public static boolean canRetryDownload(String url, String referer, String refererOrig) {
        return (!TextUtils.isEmpty(referer) && !isSameUrl(url, referer))
                || (!TextUtils.isEmpty(refererOrig) && !isSameUrl(url, refererOrig));
    }

    /** See canRetryDownload: the link is to be read again from where it came from. */
    public static boolean isFileValid(String url, String referer, String refererOrig) {
        return canRetryDownload(url, referer, refererOrig);
    }

    // ---------------------------------------------------------------- core: torrent records

    /** Comma-separated numbers ("0,1024,512") as a list, an unreadable one as 0; null when empty. */
    public static List<Long> parseLongList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] values = data.split(",", -1);
        List<Long> list = new ArrayList<>(values.length);
        for (String value : values) {
            try {
                list.add(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                list.add(0L);
            }
        }
        return list;
    }

    /**
     * The key a name sorts by in title order: lower-cased in the locale, without the leading
     * characters that are neither letters nor digits; "" for null.
     */
    public static String toTitleKey(Locale locale, String name) {
        if (name == null) {
            return "";
        }
        String key = name.trim().toLowerCase(locale == null ? Locale.getDefault() : locale);
        int start = 0;
        while (start < key.length() && !Character.isLetterOrDigit(key.charAt(start))) {
            start++;
        }
        return start < key.length() ? key.substring(start) : key;
    }

    /**
     * The locale's collation key of a name as hex text, so that comparing two keys as strings
     * orders the names as the locale does; "" for null.
     */
    public static String toCollateKey(Locale locale, String name) {
        if (name == null) {
            return "";
        }
        byte[] bytes = java.text.Collator.getInstance(locale == null ? Locale.getDefault() : locale)
                .getCollationKey(name).toByteArray();
        StringBuilder key = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            key.append(HEX_LOWER[(b & 0xF0) >>> 4]).append(HEX_LOWER[b & 0x0F]);
        }
        return key.toString();
    }

    /**
     * How many folders deep a path lies below base: "a/b/c.txt" under "" is 2, "c.txt" is 0.
     */
    public static int getPathDepth(String path, String base) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String relative = !TextUtils.isEmpty(base) && path.startsWith(base) ? path.substring(base.length()) : path;
        int depth = 0;
        for (String part : relative.split("/")) {
            if (!part.isEmpty()) {
                depth++;
            }
        }
        return Math.max(0, depth - 1);
    }

    /** Bytes as Base64 text without line breaks (AesCipher.encrypt). */
    public static String encodeBytes(byte[] bytes) {
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The bytes of Base64 text, the inverse of encodeBytes. */
    public static byte[] decodeBytes(String text) {
        return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
    }

    // ---------------------------------------------------------------- core: opening a file (app.AppUtils.openFile)

    /** The address a file is opened by: its own (FileProvider or document) one, else uri. */
    public static Uri resolveUri(Uri fileUri, Uri uri) {
        return fileUri != null ? fileUri : uri;
    }

    /**
     * The view intent for a document address, typed as its provider reports it; null when the
     * provider gives no type, so the caller types it itself.
     */
    public static Intent getCustomIntent(Context context, Uri uri) {
        try {
            String type = uri == null ? null : context.getContentResolver().getType(uri);
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        } catch (Throwable e) {
            return null;
        }
    }

    /** See isPackageInstaller. */
    public static boolean isInstallerPackage(String packageName) {
        return isPackageInstaller(packageName);
    }

    /** A file of that name exists in the folder. */
    public static boolean fileExistsAt(String folder, String name) {
        try {
            return !TextUtils.isEmpty(folder) && !TextUtils.isEmpty(name) && new SmartFile(folder, name).exists();
        } catch (Throwable e) {
            return false;
        }
    }

    /** Saving under the name needs the user's consent first: a file of that name exists. */
    public static boolean shouldConfirmOverwrite(Boolean exists) {
        return Boolean.TRUE.equals(exists);
    }

    /** The text itself, or the default when it is null or empty. */
    public static CharSequence defaultIfEmpty(CharSequence value, CharSequence defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
