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
    /**
     * The error of a request that went through the proxy: text, then proxyText naming the proxy's
     * host and port, then the cause's own message; reported as a download error of code.
     */
    public static Throwable buildProxyError(Context context, app.core.ConfigHolder proxy, Throwable cause, int code, String text, String proxyText) {
        // Builds "text. proxyText (host:port)" and then adds ": " plus the cause's message. For
        // example, text "Connection failed", proxyText "Proxy", host "proxy.local", port 8080 and
        // cause message "timed out" give "Connection failed. Proxy (proxy.local:8080): timed out".
        // The context argument is not read.
        String message = text + ". " + proxyText + " (" + proxy.getHost() + ":" + proxy.getPort() + ")";
        // TextUtils.isEmpty covers both a null and an empty message, so a cause without one leaves
        // the text ending at the closing parenthesis, with no dangling colon.
        if (!TextUtils.isEmpty(cause.getMessage())) {
            message += ": " + cause.getMessage();
        }
        return new app.core.DownloadError(code, message, cause);
    }
    /** A logcat line with nothing to tell: empty, or one of logcat's "--------- beginning of" buffer markers. */
    public static boolean isIgnoredLine(String line) {
        // The blank test trims first, so a line of spaces counts as empty. The marker test looks
        // at the raw line, so a marker with leading spaces is kept.
        return line == null || line.trim().isEmpty() || line.startsWith("--------- beginning of");
    }
    /** A link no filter can name, as it has no host (data:, blob:, javascript:, about: ...). */
    public static boolean isRestrictedUrl(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(Uri.parse(url.trim()).getHost());
    }
    /** The view a snackbar over a dialog shows in: the dialog's own view while it has one, else fallback. */
    public static android.view.View findAnchorView(android.view.View dialogView, android.view.View fallback) {
        return dialogView != null ? dialogView : fallback;
    }
    /** format filled with args by the rules of locale (digits, separators). */
    public static String formatString(String format, java.util.Locale locale, Object... args) {
        // The argument order differs from String.format: format comes first, then locale, then the
        // arguments. A locale with other digits or decimal separators changes the output of "%.1f"
        // for 1.5 accordingly.
        return String.format(locale, format, args);
    }
    /** A hint under a label: smaller and in italics. */
    public static CharSequence formatHint(String text) {
        // Null text becomes an empty span instead of failing. Both spans run from 0 to the span's
        // length, with no flags.
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new StyleSpan(Typeface.ITALIC), 0, span.length(), 0);
        // RelativeSizeSpan 0.8 draws the hint at 80% of the surrounding text size, on top of the
        // italic style set above.
        span.setSpan(new android.text.style.RelativeSizeSpan(0.8f), 0, span.length(), 0);
        return span;
    }
    /** Whether option labels carry their usage hint (setting "idm_pref_show_hints", on by default). */
    public static boolean shouldShowHint(Context context) {
        // Reads the boolean from AppSettings with true as the default, so hints show until the
        // user turns them off.
        return AppSettings.get(context).getBoolean("idm_pref_show_hints", true);
    }
    /** The saved text of a choice setting, empty when nothing is saved. */
    public static String getSavedValue(String value) {
        return value == null ? "" : value;
    }
    // The grabber's link color: the chosen color (gray when none is set) at the chosen alpha. The
    // color mode is not used by this form.
    public static int resolveColor(int mode, Integer color, int alpha) {
        // A null color falls back to Color.GRAY's channels. Alpha is clamped to 0..255 before
        // Color.argb, so 300 gives 255 and -5 gives 0. Only the red, green and blue of the chosen
        // color are kept; its own alpha is replaced.
        int base = color != null ? color : Color.GRAY;
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(base), Color.green(base), Color.blue(base));
    }
    /** orElse for plain strings: value unless it is null, then fallback. */
    public static String orElse(String value, String fallback) {
        return value == null ? fallback : value;
    }

    /** Remembers when the app was last started. */
    public static void saveLastRun(long time) {
        // Writes the time under "app_last_run" in the default SharedPreferences rather than
        // through AppSettings. apply() stores it asynchronously.
        android.preference.PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putLong("app_last_run", time).apply();
    }

    /** Sets the alarm of the scheduled downloads again when a schedule is configured. */
    public static void scheduleCheck(Context context) {
        // getScheduler returns the cached scheduler and reads scheduler.json only the first time,
        // so both calls here see the same instance. Nothing is scheduled while the schedule is
        // disabled.
        if (getScheduler(context, false).isEnabled())
            scheduleAlarm(context, getScheduler(context, false), idm.internet.download.manager.MainActivity.class,
                    idm.internet.download.manager.DownloadService.class, false);
    }

    /** Removes a deleted site-settings record from the in-memory index as well. */
    public static void deleteRecord(WebsiteSettingsInfo record) {
        // The index is built lazily. Before it exists there is nothing in memory to remove, and
        // only the stored record matters.
        if (siteSettingsIndex != null) {
            siteSettingsIndex.remove(record);
        }
    }
    // A part of the app running in its own process (the maintenance service) starts or ends its work.
    public static void setAppRunning(Context context, boolean running) {
        // Only the running flag is passed on; the context is not used.
        setActive(running);
    }
    // Copies the hosts list chosen in the settings into the storage folder as hosts.txt; nothing
    // happens when none is chosen or it cannot be read.
    public static void applyHostsFile(File dir, String hostsPath) {
        // Returns before opening anything when there is no target folder, no path, or the path is
        // not a regular file (a folder or a missing file).
        if (dir == null || TextUtils.isEmpty(hostsPath) || !new File(hostsPath).isFile()) {
            return;
        }
        // Any existing hosts.txt in dir is overwritten. Try-with-resources closes both streams
        // whether the copy ends normally or fails.
        try (InputStream in = new FileInputStream(hostsPath); OutputStream out = new FileOutputStream(new File(dir, "hosts.txt"))) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports -1. A failure part-way through is swallowed
            // and leaves the bytes already written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable ignored) {
        }
    }
    // A stored time from the future (the clock was set back since) counts as now.
    public static long normalizeTime(long time) {
        // A stored time one hour ahead of getNow() comes back as getNow(); times in the past are
        // unchanged.
        return Math.min(time, getNow());
    }
    /** The media of a Twitter/X link with their kinds (see withLinkKinds). */
    public static Map<String, Integer> parseTwitterUrls(String source, AtomicReference callRef) {
        // parseTwitter fetches nothing and does not read callRef. The map holds the link itself
        // only when the link is already a file on a media host.
        return withLinkKinds(parseTwitter(source, callRef));
    }
    /** The media of a Reddit post page with their kinds (see withLinkKinds); the title goes into title. */
    public static Map<String, Integer> parseRedditUrls(String content, String source, StringBuilder title) {
        return withLinkKinds(parseReddit(content, source, title));
    }
    /** The media of a Tumblr post page with their kinds (see withLinkKinds). */
    public static Map<String, Integer> parseTumblrUrls(String content, String source) {
        return withLinkKinds(parseTumblr(content, source));
    }
    /**
     * The links with their kind, as the multi-post dialog shows them: 1 picture, 2 video,
     * 3 audio, 0 anything else (by the link's file extension).
     */
    public static Map<String, Integer> withLinkKinds(Map<String, String> links) {
        // A LinkedHashMap keeps the links in the order the parser found them, which is the order
        // the dialog lists them in.
        Map<String, Integer> kinds = new java.util.LinkedHashMap<>();
        // Null input gives an empty map, never null, so callers can iterate straight away.
        if (links == null) return kinds;
        for (Map.Entry<String, String> link : links.entrySet()) {
            String ext = getExtension(TextUtils.isEmpty(link.getValue()) ? stripQuery(link.getKey()) : link.getValue()).toLowerCase(java.util.Locale.ROOT);
            // Picture is tested before video, and video before audio, so an extension listed in
            // more than one set takes the first kind. An extension in none of the sets gives 0.
            kinds.put(link.getKey(), IMAGE_EXTENSIONS.contains(ext) ? 1 : VIDEO_EXTENSIONS.contains(ext) ? 2 : AUDIO_EXTENSIONS.contains(ext) ? 3 : 0);
        }
        return kinds;
    }
    // A screen opened while none of the app's others ran: the service is told the app is up again
    // (paired with action_main_app_stopped when that screen closes).
    public static void clearStartup(Context context) {
        idm.internet.download.manager.DownloadUtils.startService(context, new Intent(context, idm.internet.download.manager.DownloadService.class)
                .setAction("idm.internet.download.manager:action_main_app_started"));
    }
    // The text of a setting row: its caption, with the hint on a second line when there is one.
    public static CharSequence getCaptionText(String caption, String hint) {
        // Without a hint the caption alone is returned, with null turned into "" so the row never
        // shows "null".
        if (TextUtils.isEmpty(hint)) {
            return caption == null ? "" : caption;
        }
        // An empty caption with a hint gives the hint alone. Otherwise TextUtils.concat joins
        // caption, a newline and the hint while keeping any spans, such as the italic hint from
        // formatHint.
        return TextUtils.isEmpty(caption) ? hint : TextUtils.concat(caption, "\n", hint);
    }
    // The stored site settings were changed in bulk: read them into the in-memory index again.
    public static void markDirty(boolean reload) {
        // The reload flag is passed through unchanged and the application context is used, so
        // callers need no context of their own.
        reloadRules(getAppContext(), reload);
    }
    // A magnet link typed into the add dialog: the download becomes a torrent named after the link.
    public static void applyMagnet(String url, DownloadInfo info) {
        // The link must be stored first because applyMagnet(info) reads it back from the info.
        // That overload names the download only when it has no file name yet.
        info.setUrl(url);
        applyMagnet(info);
    }
    /**
     * Whether a duration (seconds; 0 when unknown) lies within the grabber's limits; a limit of 0 is
     * none, and a "MIN" unit counts minutes.
     */
    public static boolean matchesDuration(double min, String minUnit, double max, String maxUnit, double duration) {
        // An unknown duration (0 or negative) passes whatever the limits are, so media whose
        // length the page does not give is never filtered out.
        if (duration <= 0) {
            return true;
        }
        // Any unit other than "MIN" counts as seconds; the comparison ignores case, and a null
        // unit also counts as seconds. So min 2 with "MIN" becomes 120 s, while min 2 with "SEC"
        // stays 2 s.
        double minSeconds = "MIN".equalsIgnoreCase(minUnit) ? min * 60 : min;
        double maxSeconds = "MIN".equalsIgnoreCase(maxUnit) ? max * 60 : max;
        // A limit of 0 or less drops that side of the check. With min 120 s and max 0, a duration
        // of 90 s fails the lower bound and returns false, while 600 s passes.
        return (minSeconds <= 0 || duration >= minSeconds) && (maxSeconds <= 0 || duration <= maxSeconds);
    }
    /**
     * Whether a size (bytes; 0 or less when unknown) lies within the grabber's limits; a limit of 0
     * is none, and the unit is "KB" or else MB.
     */
    public static boolean matchesSize(double min, String minUnit, double max, String maxUnit, long size) {
        // A size of 0 or less is treated as unknown and passes, like an unknown duration.
        if (size <= 0) {
            return true;
        }
        // Every unit other than "KB" counts as MB, ignoring case and including null. So min 5 "MB"
        // becomes 5 × 1,048,576 = 5,242,880 bytes, and min 5 "KB" becomes 5,120 bytes.
        double minBytes = min * ("KB".equalsIgnoreCase(minUnit) ? 1024 : 1024 * 1024);
        double maxBytes = max * ("KB".equalsIgnoreCase(maxUnit) ? 1024 : 1024 * 1024);
        // With min 5 MB and max 0, a 3 MB file (3,145,728 bytes) is rejected and a 10 MB file
        // passes, since max 0 removes the upper limit.
        return (minBytes <= 0 || size >= minBytes) && (maxBytes <= 0 || size <= maxBytes);
    }
    /**
     * Leaves the field's current color when either the field or the color is null.
     */
    public static void applyTextColor(android.widget.EditText editText, Integer color) {
        if (editText != null && color != null) {
            editText.setTextColor(color);
        }
    }
    /**
     * Extensions (with the dot, lower case) of page parts the grabber never lists as files: fonts,
     * icons, style and data files of the page itself.
     */
    public static final Set skippedExtensions = new HashSet<>(Arrays.asList(".woff", ".woff2", ".ttf", ".otf", ".eot",
            ".ico", ".map", ".json", ".xml", ".html", ".htm", ".php", ".asp", ".aspx", ".jsp"));
    /**
     * Takes the extensions the user typed ("mp4, .mkv *.avi") into the set of custom types, each
     * lower case with its dot; an empty entry clears the set.
     */
    public static void addCustomType(Set<String> types, String input) {
        // An empty input is the only way this method removes entries: it clears the whole set,
        // while non-empty input only adds.
        if (TextUtils.isEmpty(input)) {
            types.clear();
            return;
        }
        // Splits on runs of commas, semicolons and whitespace, so "mp4, .mkv *.avi" gives the
        // pieces "mp4", ".mkv" and "*.avi".
        for (String part : input.split("[,;\\s]+")) {
            // The regex removes at most one leading "*" and then one leading dot. So "*.avi"
            // becomes "avi", ".MKV" becomes "mkv" (lower-cased in the default locale), and "..x"
            // keeps one dot as ".x".
            String extension = part.trim().toLowerCase().replaceFirst("^\\*?\\.?", "");
            // Pieces that end up empty, such as a lone "*" or ".", are skipped. The dot is put
            // back in front, and the set ignores duplicates such as "mp4" typed twice.
            if (extension.length() > 0) {
                types.add("." + extension);
            }
        }
    }
    /** A grab level as shown: the number, or "∞" for none (0 or less). */
    public static String getNoLimitLabel(String level) {
        // " 3 " gives "3", while "0" and "-1" give the infinity sign. The trimmed text is returned
        // rather than a reformatted number, so "007" stays "007".
        try {
            return Integer.parseInt(level.trim()) <= 0 ? "\u221e" : level.trim();
        } catch (Throwable e) {
            // Text that is not an integer comes back as given. Null also ends here, through the
            // exception from trim, and is returned as null.
            return level;
        }
    }
    /** orElse for text: value unless it is null, then fallback. */
    public static CharSequence orElse(CharSequence value, CharSequence fallback) {
        return value == null ? fallback : value;
    }
    // The source a media request is named after: the page it came from, else the title.
    public static String resolveLink(String title, StringBuilder referer) {
        // A non-empty referer always wins. An empty or null builder falls back to the title, which
        // may itself be null.
        return referer != null && referer.length() > 0 ? referer.toString() : title;
    }
    // The media of a Reddit post, read from the post's JSON: link -> title. The post's link goes
    // into referer.
    public static Map<String, String> findRedditMedia(String url, AtomicReference requestRef, StringBuilder referer) {
        // Results keep the order of the post's children, and each link maps to the title of the
        // post it came from.
        Map<String, String> result = new LinkedHashMap<>();
        String base = stripQuery(url);
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        // The text is fetched with a fresh effective-URL builder, no cookies, the proxy choice
        // from the settings' isSecure flag, a 30-second timeout and the mobile user agent, without
        // trimming.
        String json = fetchText(base + ".json", new StringBuilder(), null, getSettings(getAppContext()).isSecure(), 30 * 1000,
                getUserAgent(getAppContext()), requestRef, false, null);
        // The referer is reset to the original link before the result is checked, so it is set
        // even when the fetch fails and an empty map is returned.
        referer.setLength(0);
        referer.append(url);
        if (TextUtils.isEmpty(json)) return result;
        try {
            // The page's JSON is an array whose first element holds the post listing under
            // data.children. Any missing level throws and ends the parse.
            JSONArray listing = new JSONArray(json);
            JSONArray children = listing.getJSONObject(0).getJSONObject("data").getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject post = children.getJSONObject(i).getJSONObject("data");
                String title = post.optString("title", "");
                // For each child the order of preference is the Reddit video's fallback_url, then
                // every gallery item, then the post's own link; only the first that exists is
                // used.
                JSONObject media = post.optJSONObject("secure_media");
                JSONObject video = media == null ? null : media.optJSONObject("reddit_video");
                if (video != null && video.has("fallback_url")) {
                    result.put(video.getString("fallback_url"), title);
                    continue;
                }
                JSONObject gallery = post.optJSONObject("media_metadata");
                if (gallery != null) {
                    Iterator<String> keys = gallery.keys();
                    while (keys.hasNext()) {
                        JSONObject item = gallery.getJSONObject(keys.next()).optJSONObject("s");
                        // Gallery URLs arrive HTML-escaped, so "&amp;" is turned back into "&".
                        // Items without an "s" object, or without its "u", are skipped.
                        if (item != null && item.has("u")) result.put(item.getString("u").replace("&amp;", "&"), title);
                    }
                    // A post with media_metadata never falls through to its url field, even when
                    // none of its items had a usable link.
                    continue;
                }
                // url_overridden_by_dest is preferred, with url as its default; an empty result
                // adds nothing.
                String link = post.optString("url_overridden_by_dest", post.optString("url", ""));
                if (!TextUtils.isEmpty(link)) result.put(link, title);
            }
        } catch (Throwable ignored) {
        }
        // A JSON error part-way is swallowed, so the map holds the children read before it.
        return result;
    }
    // A Google image result link carries the image itself in its "imgurl" parameter.
    public static MediaLink findGoogleImage(String url, AtomicReference requestRef) {
        try {
            String image = Uri.parse(url).getQueryParameter("imgurl");
            if (!TextUtils.isEmpty(image)) return new MediaLink(image, url, null);
        } catch (Throwable ignored) {
        }
        // Without imgurl, the page itself is fetched and read for the media it announces, with no
        // second attempt.
        return findGenericMedia(url, requestRef, false);
    }
    public static MediaLink findPinterestMedia(String url, AtomicReference requestRef) {
        return findGenericMedia(url, requestRef, false);
    }
    // The video or image a page announces (og:video, video tag), as a media link with the page as referer.
    public static MediaLink findGenericMedia(String url, AtomicReference requestRef, boolean allowRetry) {
        // With allowRetry, the same fetch and parse runs once more straight away when the first
        // gave nothing. There is no delay between the two.
        LinkInfo info = fetchLinkInfo(url, requestRef);
        if (info == null && allowRetry) info = fetchLinkInfo(url, requestRef);
        // The media link carries the found media URL, the page as referer, and the page title from
        // LinkInfo.
        return info == null ? null : new MediaLink(info.getUrl(), url, info.getTitle());
    }
    // A message dialog with a title and an OK button; the icon may be null.
    public static void showDialogMessage(Context context, String title, android.graphics.drawable.Drawable icon, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title).content(message).positiveText(android.R.string.ok);
        if (icon != null) builder.icon(icon);
        builder.show();
    }
    // Whether a download's stored link and a link name the same resource: equal, or equal without
    // their query strings.
    public static boolean isSameDownload(String stored, String url) {
        // Either side empty gives false, even when both are empty.
        if (TextUtils.isEmpty(stored) || TextUtils.isEmpty(url)) {
            return false;
        }
        if (stored.equals(url)) {
            return true;
        }
        int q1 = stored.indexOf('?');
        int q2 = url.indexOf('?');
        return (q1 >= 0 ? stored.substring(0, q1) : stored).equals(q2 >= 0 ? url.substring(0, q2) : url);
    }

    // The color (as "#RRGGBB") a link that is ready to download is announced in.
    public static String getIdleColor(Context context) {
        // Returns the same fixed "#4CAF50" as getPositiveColor.
        return getPositiveColor(context);
    }

    // The color (as "#RRGGBB") a connected stream is announced in: the accent color.
    public static String getStreamColor(Context context) {
        // Masking with 0xFFFFFF drops the alpha byte before formatting, so an accent of 0xFFF46C36
        // gives "#F46C36". %06X pads to six upper-case digits.
        return String.format("#%06X", 0xFFFFFF & getAccentColor(context));
    }

    // The speed-limit seek bar position of a limit in KB/s, the inverse of computeMaxSize (0 for
    // no limit).
    public static int calculateProgress(int limitKb, boolean upload) {
        // Download positions step by 50 KB/s and upload positions by 10 KB/s, so 500 KB/s download
        // gives 10 and 25 KB/s upload gives 2. Math.max keeps any positive limit at 1 or more: 30
        // KB/s download gives 1, which computeMaxSize turns back into 50.
        return limitKb <= 0 ? 0 : Math.max(1, limitKb / (upload ? 10 : 50));
    }

    /**
     * The length of the whole file a reply describes: for a partial (206) reply the total after
     * the slash of Content-Range ("bytes 0-99/1234" gives 1234), otherwise Content-Length; -1 when
     * unknown.
     */
    public static long parseContentLength(HttpResponse response, boolean partial) {
        try {
            if (partial) {
                // Partial replies look at Content-Range first; a reply without that header falls
                // through to Content-Length.
                String range = response.getHeader("Content-Range");
                // lastIndexOf takes the part after the final slash, so "bytes 0-99/1234" gives
                // 1234.
                int slash = range == null ? -1 : range.lastIndexOf('/');
                // A total of "*" means the server does not give the full length. The code then
                // falls back to Content-Length, which for a 206 is the length of this part only.
                if (slash != -1 && !range.substring(slash + 1).trim().equals("*")) {
                    return Long.parseLong(range.substring(slash + 1).trim());
                }
            }
            String length = response.getHeader("Content-Length");
            // A missing header gives -1. Text that Long.parseLong rejects ends in the catch below
            // and also gives -1.
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (Throwable e) {
            return -1;
        }
    }
    /** The address a reply came from: the final one after redirects when known, else host and path. */
    public static String buildRequestUrl(StringBuilder finalUrl, String host, String path) {
        // The final address, once a request has written one, takes priority over host and path.
        if (finalUrl != null && finalUrl.length() > 0) {
            return finalUrl.toString();
        }
        return "http://" + (host == null ? "" : host) + (path == null ? "" : path);
    }
    /** Audio, video, or a playlist or manifest of them. */
    public static boolean isMediaMime(String mimeType) {
        // Trims and lower-cases first, so " Video/MP4" counts. Null becomes "" and matches none of
        // the prefixes.
        String mime = mimeType == null ? "" : mimeType.trim().toLowerCase();
        return mime.startsWith("audio/") || mime.startsWith("video/") || isStreamMime(mime);
    }
    /** A web page rather than a file. */
    public static boolean isHtmlMime(String mimeType) {
        String mime = mimeType == null ? "" : mimeType.trim().toLowerCase();
        // startsWith lets parameters follow, so "text/html; charset=utf-8" counts as a page.
        return mime.startsWith("text/html") || mime.startsWith("application/xhtml");
    }
    /**
     * Extensions (with the dot) whose name tells nothing sure about the file: a torrent, whose
     * metadata must be read, and server scripts, which may answer with anything. A browser download
     * with one of them is connected to before the add dialog shows.
     */
    public static final Set ALLOWED_EXTENSIONS = new HashSet<>(Arrays.asList(".torrent", ".php", ".asp", ".aspx", ".jsp",
            ".cgi", ".pl", ".do", ".action"));
    /**
     * The folder a finished download moves to: the target folder itself, or with cataloguing its
     * category folder ("/Videos", "/Music", ...) under the target when the file is in one now.
     */
    public static String buildMovePath(String directory, String targetRoot, boolean disableCataloguing) {
        // With cataloguing off, or no current folder, the file goes straight into the target root.
        if (disableCataloguing || TextUtils.isEmpty(directory)) {
            return targetRoot;
        }
        // One trailing slash is removed so that the last segment is the folder name itself:
        // "/sdcard/Download/Videos/" gives "Videos".
        String dir = directory.endsWith("/") ? directory.substring(0, directory.length() - 1) : directory;
        String folder = dir.substring(dir.lastIndexOf('/') + 1);
        // Only these exact, case-sensitive names count as category folders. A file in "videos" or
        // "General" goes to the target root.
        List folders = Arrays.asList("Compressed", "Documents", "Music", "Videos", "Photos", "Programs", "Others",
                "Torrents", "Subtitles");
        // Directory "/sdcard/Download/Videos" and target "/mnt/sd/Downloads" give
        // "/mnt/sd/Downloads/Videos".
        return folders.contains(folder) ? targetRoot + "/" + folder : targetRoot;
    }
    // The media of a Twitter/X link without fetching the post: a link that is itself a picture or
    // video file on Twitter's media hosts (pbs.twimg.com, video.twimg.com); empty otherwise.
    public static Map<String, String> parseTwitter(String source, AtomicReference callRef) {
        // callRef is not used. The map stays empty for post pages because no request is made.
        Map<String, String> items = new java.util.LinkedHashMap<>();
        String host = extractHost(source);
        // extractHost may give null for text that is not a link. Hosts are compared ignoring case,
        // so "PBS.twimg.com" counts.
        if (host != null && (host.equalsIgnoreCase("pbs.twimg.com") || host.equalsIgnoreCase("video.twimg.com"))) {
            // The key is the link unchanged, and the value is its decoded last path segment from
            // getFileNameFromUrl.
            items.put(source, getFileNameFromUrl(source));
        }
        return items;
    }

    // The images and videos of a Reddit post page, each link once, mapped to its file name; the
    // post's title goes into description.
    public static Map<String, String> parseReddit(String content, String source, StringBuilder description) {
        // source is not used. Links come only from the page text, in page order, pictures before
        // videos.
        Map<String, String> items = new java.util.LinkedHashMap<>();
        // i.redd.it links stop at quotes, whitespace, angle brackets, ")" and also "?", so their
        // query strings are left out.
        findMediaLinks(content, Pattern.compile("https?://i\\.redd\\.it/[^\"'\\s<>?)]+", Pattern.CASE_INSENSITIVE), items);
        findMediaLinks(content, Pattern.compile("https?://v\\.redd\\.it/[^\"'\\s<>)]+?\\.mp4", Pattern.CASE_INSENSITIVE), items);
        // og:title is looked for before twitter:title; findMetaContent already turns "&amp;" into
        // "&".
        String title = findMetaContent(content, "og:title", "twitter:title");
        // The title is appended to what the builder already holds rather than replacing it. A null
        // builder just skips it.
        if (description != null && !TextUtils.isEmpty(title)) {
            description.append(title.trim());
        }
        return items;
    }

    // The images and videos of a Tumblr post page, each link once, mapped to its file name.
    public static Map<String, String> parseTumblr(String content, String source) {
        Map<String, String> items = new java.util.LinkedHashMap<>();
        findMediaLinks(content, Pattern.compile("https?://(?:[\\w-]+\\.)*media\\.tumblr\\.com/[^\"'\\s<>)]+?\\.(?:jpe?g|png|gif|webp|mp4)", Pattern.CASE_INSENSITIVE), items);
        // The second pattern takes tumblr.com/video_file links up to the next quote, whitespace,
        // angle bracket or ")".
        findMediaLinks(content, Pattern.compile("https?://(?:[\\w-]+\\.)*tumblr\\.com/video_file/[^\"'\\s<>)]+", Pattern.CASE_INSENSITIVE), items);
        return items;
    }

    // The links in a page that match pattern (group 1 when it has one), each once, in page order,
    // each mapped to its file name.
    public static Map<String, String> findMediaLinks(String content, Pattern pattern, Map<String, String> into) {
        // Null content is read as empty text, so it finds nothing and the map comes back
        // unchanged.
        java.util.regex.Matcher m = pattern.matcher(content == null ? "" : content);
        while (m.find()) {
            // The patterns passed in from this class have no groups, so the whole match is used.
            // Escaped slashes from JSON ("\/") and "&amp;" are undone before the link is stored.
            String link = (m.groupCount() > 0 ? m.group(1) : m.group()).replace("\\/", "/").replace("&amp;", "&");
            // Duplicates are checked after unescaping, so a JSON-escaped copy and a plain copy of
            // the same link are kept once, at the first position.
            if (!into.containsKey(link)) {
                into.put(link, getFileNameFromUrl(link));
            }
        }
        return into;
    }

    // The image a Google app image link leads to: the "imgurl" of the page it redirects to.
    public static app.core.ResolvedMedia resolveGoogleImage(String url, AtomicReference callRef) {
        HttpResponse response = null;
        try {
            StringBuilder finalUrl = new StringBuilder();
            // The GET writes the final address after redirects into finalUrl. The reply body is
            // not read.
            response = sendGet(finalUrl, url, false, null, null, null, null, null, null, null, 0, null, true, null, callRef, null);
            // When no redirect address was recorded, the original link is searched for imgurl
            // instead.
            String target = finalUrl.length() > 0 ? finalUrl.toString() : url;
            String image = Uri.parse(target).getQueryParameter("imgurl");
            if (TextUtils.isEmpty(image)) {
                // A redirect target without imgurl is fetched again as a page and searched for
                // Open Graph video or image tags.
                return resolveGeneric(target, callRef, true);
            }
            // imgurl is already decoded by getQueryParameter. The media's name and type come from
            // that image link.
            return toResolvedMedia(image);
        } catch (Throwable e) {
            // Any failure, including a failed request, gives null instead of an error.
            return null;
        } finally {
            // The redirect reply is closed on every path, including the returns inside the try.
            closeQuietly(response);
        }
    }

    // The video or image of a Pinterest pin.
    public static app.core.ResolvedMedia resolvePinterest(String url, AtomicReference callRef) {
        return resolveGeneric(url, callRef, true);
    }

    // The video (or with images also the image) a shared page names in its Open Graph tags; null
    // when the page has none or cannot be read.
    public static app.core.ResolvedMedia resolveGeneric(String url, AtomicReference callRef, boolean images) {
        try {
            // The page is fetched as text; a failure throws into the catch below and gives null.
            String html = fetchUrl(url, null, false, callRef);
            // The tags are tried in this order, secure URL first. Each name is matched exactly, so
            // "og:video" does not pick up an "og:video:url" tag.
            String media = findMetaContent(html, "og:video:secure_url", "og:video:url", "og:video");
            // Images are only looked for when no video was found and images are allowed.
            if (TextUtils.isEmpty(media) && images) {
                media = findMetaContent(html, "og:image:secure_url", "og:image:url", "og:image");
            }
            // An empty or null result becomes null in toResolvedMedia.
            return toResolvedMedia(media);
        } catch (Throwable e) {
            return null;
        }
    }

    // The media a link points at: its name from the link's path, its type from the name.
    public static app.core.ResolvedMedia toResolvedMedia(String mediaUrl) {
        if (TextUtils.isEmpty(mediaUrl)) {
            return null;
        }
        String name = getFileNameFromUrl(mediaUrl);
        // getMimeType gets null as its fallback, so an unknown extension leaves the type null.
        return new app.core.ResolvedMedia(mediaUrl, name, getMimeType(name, null));
    }

    // The content of the first <meta property|name="..."> of the given names in a page; null for none.
    public static String findMetaContent(String html, String... names) {
        // Empty or null page text gives null at once.
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        // Names are tried in the order given. The first name with a usable tag wins, even when a
        // later name's tag appears earlier in the page.
        for (String name : names) {
            // The name must appear quoted and be closed right after, ignoring case. Pattern.quote
            // makes its dots and colons literal, so "og:video" matches property="og:video" but not
            // property="og:video:url".
            java.util.regex.Matcher m = Pattern.compile("<meta[^>]+(?:property|name)\\s*=\\s*[\"']" + Pattern.quote(name)
                    + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
            // A matching tag without a content attribute is skipped, and the next tag of the same
            // name is tried.
            while (m.find()) {
                // The content attribute is searched only inside that one tag, and its value runs
                // to the next quote character.
                java.util.regex.Matcher c = Pattern.compile("content\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(m.group());
                if (c.find()) {
                    // Only "&amp;" is unescaped; other entities such as "&quot;" stay as they are.
                    return c.group(1).replace("&amp;", "&");
                }
            }
        }
        return null;
    }

    // Decryption parameters in the form DownloadInfo.getParamsMap reads back (a JSON object); null
    // for none.
    public static String encryptParams(Map params) {
        // Gson writes the map as a JSON object, for example {"key":"ab","iv":"cd"}. Null or empty
        // gives null, so no parameters are stored.
        return params == null || params.isEmpty() ? null : getGson().toJson(params);
    }

    // The decryption parameters of a download (e.g. "key" and "iv" of an encrypted MEGA file), in
    // order; empty values are left out.
    public static Map<String, String> createCipherParams(String name1, String value1, String name2, String value2) {
        // A LinkedHashMap keeps name1 before name2 in the JSON that encryptParams writes.
        Map<String, String> params = new java.util.LinkedHashMap<>();
        // An empty value drops its name: ("key", "ab", "iv", "") gives {"key":"ab"}.
        if (!TextUtils.isEmpty(value1)) {
            params.put(name1, value1);
        }
        if (!TextUtils.isEmpty(value2)) {
            params.put(name2, value2);
        }
        return params;
    }

    // The files of a MEGA folder link, each link once; null when the folder cannot be read.
    public static List<app.core.DownloadItem2> getItems(Context context, String link, boolean useProxy, AtomicReference requestRef) {
        // Null from the lookup is passed on, so callers can tell a failed folder from an empty
        // one.
        List<app.core.DownloadItem2> items = getItemsWithDuplicates(context, link, useProxy, requestRef);
        if (items == null) {
            return null;
        }
        Set<String> seen = new HashSet<>();
        List<app.core.DownloadItem2> unique = new ArrayList<>();
        // Group headers are always kept. Other items keep only their first occurrence, because
        // Set.add returns false for a URL already seen.
        for (app.core.DownloadItem2 item : items) {
            if (item.isGroupHeader() || seen.add(item.getUrl())) {
                unique.add(item);
            }
        }
        return unique;
    }

    // The files of a MEGA folder link; null when the folder cannot be read.
    public static List<app.core.DownloadItem2> getItemsWithDuplicates(Context context, String link, boolean useProxy, AtomicReference requestRef) {
        try {
            // Any failure, including the coded errors of fetchMegaFolder, is printed and turned
            // into null, so the caller does not receive the error code.
            return fetchMegaFolder(context, link, useProxy, requestRef);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    // A page as text. A reply other than 2xx gives null, with its status code in outCode and its
    // status line in outMessage; a failed connection gives null with outCode 0 and the error in
    // outMessage, unless throwErrors.
    public static String fetchUrl(String url, String cookies, String referer, boolean useProxy, int timeout, String userAgent,
                                  String username, String password, java.util.concurrent.atomic.AtomicInteger outCode,
                                  StringBuilder outMessage, AtomicReference callRef, boolean throwErrors, Map headers) throws IOException {
        HttpResponse response = null;
        try {
            // sendGet writes the HTTP status into code; it stays 0 when no reply arrives.
            java.util.concurrent.atomic.AtomicInteger code = new java.util.concurrent.atomic.AtomicInteger(0);
            response = sendGet(null, url, useProxy, null, null, username, password, cookies, userAgent, referer, timeout,
                    null, true, code, callRef, headers);
            // Every status outside 200..299 gives null. A 404, for example, sets outCode to 404
            // and appends "404 " plus the reply's status message.
            if (code.get() < 200 || code.get() > 299) {
                if (outCode != null) {
                    outCode.set(code.get());
                }
                if (outMessage != null) {
                    outMessage.append(code.get()).append(' ').append(response.getStatusMessage());
                }
                return null;
            }
            // A 2xx body is read as text; the finally below closes the response either way.
            return readBody(response, false, false);
        } catch (IOException | RuntimeException e) {
            if (throwErrors) {
                throw e;
            }
            if (outMessage != null) {
                outMessage.append(e.getMessage());
            }
            return null;
        } finally {
            closeQuietly(response);
        }
    }

    // "key", "value" pairs for a PreferenceReader.
    public static HashMap<String, String> buildPreferenceArgs(String key1, String value1, String key2, String value2) {
        // A LinkedHashMap keeps key1 before key2 when the reader iterates; equal keys leave only
        // value2.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
    public static boolean isArchiveFile(String name) {
        // Only the text after the last dot counts, lower-cased, so "a.tar.gz" is judged by "gz". A
        // name without a dot is never an archive.
        return name != null && name.lastIndexOf('.') >= 0 && isArchiveExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT));
    }
    public static boolean isDocumentFile(String name) {
        // The type comes from the extension alone, so "report.PDF" gives "application/pdf" and
        // counts. Unknown extensions give "" and fail every test.
        String type = mimeTypeOfName(name);
        return type.startsWith("text/") || type.contains("pdf") || type.contains("document") || type.contains("msword")
                || type.contains("ms-excel") || type.contains("ms-powerpoint") || type.contains("epub");
    }
    public static boolean isMusicFile(String name) {
        return mimeTypeOfName(name).startsWith("audio/");
    }
    public static boolean isVideoFile(String name) {
        return mimeTypeOfName(name).startsWith("video/");
    }
    // The MIME type a file name's extension stands for, "" when unknown.
    public static String mimeTypeOfName(String name) {
        // Names without a dot, and null, give "" at once. "file." looks up an empty extension and
        // also gives "".
        if (name == null || name.lastIndexOf('.') < 0) return "";
        // The extension is lower-cased in the root locale, so "MP3" finds "mp3" regardless of the
        // device language.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT));
        return type == null ? "" : type;
    }
    // A transfer rate (speed set) or a size, with the given number of decimals.
    public static String formatSpeed(boolean speed, long bytes, int decimals) {
        return formatSize(speed, bytes, decimals);
    }
    /** Gives the dialog's action buttons the app's accent color. */
    public static void applyTheme(MaterialDialog dialog) {
        // The dialog is asked for the button of every action kind. Kinds it does not show give
        // null and are skipped.
        int color = getAccentColor(dialog.getContext());
        for (Sentiment which : Sentiment.values()) {
            android.widget.Button button = dialog.getActionButton(which);
            if (button != null) button.setTextColor(color);
        }
    }
    // Whether the link can be downloaded: a web link, a magnet link or a torrent file on disk.
    // A link without a scheme gets "http://" in front (uri is changed in place).
    public static boolean isValidUri(Context context, StringBuilder uri) {
        // The trimmed text is used for every check, but uri itself is only rewritten when a scheme
        // is added.
        String text = uri.toString().trim();
        if (text.isEmpty()) {
            return false;
        }
        if (looksLikeMagnet(text)) {
            return true;
        }
        if (!text.contains("://") && !text.startsWith("/") && text.contains(".")) {
            text = "http://" + text;
            uri.setLength(0);
            uri.append(text);
        }
        // Local paths and file or content URIs are valid only when SmartFile finds them.
        if (text.startsWith("/") || text.startsWith("file://") || text.startsWith("content://")) {
            return new app.core.SmartFile(text).exists();
        }
        return isValidUrl(text);
    }

    // Runs the shell command chosen for when all downloads are done, off the calling thread; an
    // empty command does nothing.
    public static void runFinishCommand(Context context, final String command) {
        // Whitespace-only commands are skipped too, so a blank setting never starts a shell.
        if (TextUtils.isEmpty(command) || command.trim().isEmpty()) {
            return;
        }
        // The command runs on its own thread named "finish-command", so the caller does not wait.
        // "sh -c" hands the whole string to the shell, so pipes and quoting work.
        new Thread(() -> {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                // waitFor blocks only this worker thread. The output is not read and the exit code
                // is ignored.
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, "finish-command").start();
    }

    // Announces the action chosen for when all downloads are done (0 is none) to the app's screens
    // and returns how long the service waits before it checks its queue again (-1: it does not).
    public static int runFinishAction(Context context, int action) {
        // An action of 0 or less sends nothing and tells the caller not to check again.
        if (action <= 0) {
            return -1;
        }
        try {
            // setPackage limits delivery to receivers in the app's own package; the action number
            // goes in the "action" extra.
            context.sendBroadcast(new android.content.Intent("idm.internet.download.manager:action_finish_action")
                    .setPackage(context.getPackageName()).putExtra("action", action));
        } catch (Throwable e) {
            // A failed broadcast also returns -1, so the service schedules no check for an action
            // nobody received.
            return -1;
        }
        // After a successful broadcast the service is told to look at its queue again in 3,000 ms.
        return 3000;
    }

    // Takes (enabled) or releases the given wake lock, made on first use; returns it.
    public static android.os.PowerManager.WakeLock setWakeLock(Context context, android.os.PowerManager.WakeLock lock, boolean enabled, int levelAndFlags, String tag) {
        try {
            if (enabled) {
                // A lock is only created when enabling. Disabling with no lock does nothing and
                // returns null.
                if (lock == null) {
                    android.os.PowerManager pm = (android.os.PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    lock = pm.newWakeLock(levelAndFlags, tag);
                    // Without reference counting, one release frees the lock however many acquire
                    // calls came before.
                    lock.setReferenceCounted(false);
                }
                // isHeld keeps acquire from being called again. acquire without a timeout holds
                // the lock until release.
                if (!lock.isHeld()) {
                    lock.acquire();
                }
            } else if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (Throwable e) {
            // Failures are printed and the lock is returned as it stands, so the caller's field
            // keeps whatever existed.
            e.printStackTrace();
        }
        return lock;
    }

    // Keeps the screen on while downloads run when enabled; releases that lock otherwise.
    @SuppressWarnings("deprecation")
    public static synchronized void setScreenOn(Context context, boolean enabled) {
        // Both lock setters are static synchronized, so they share the class monitor and never
        // update their fields at the same time.
        screenLock = setWakeLock(context, screenLock, enabled, android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "idm:screen");
    }

    // Holds a partial wake lock while downloads run when enabled (keep the CPU running); releases it
    // otherwise.
    public static synchronized void setKeepAlive(Context context, boolean enabled) {
        // The returned lock is written back to the field; this is how the lock made on first use
        // is remembered.
        keepAliveLock = setWakeLock(context, keepAliveLock, enabled, android.os.PowerManager.PARTIAL_WAKE_LOCK, "idm:keepalive");
    }

    /**
     * Written only through setKeepAlive and setScreenOn; null until the first enable.
     */
    public static android.os.PowerManager.WakeLock keepAliveLock;
    public static android.os.PowerManager.WakeLock screenLock;

    // Whether code is one of the processing statuses (merging, converting, ...); with
    // includePaused also the paused processing statuses.
    public static boolean isProcessingStatus(int code, boolean includePaused) {
        // Without includePaused only 149, 150, 144, 151, 152 and 153 match. 154, 145, 155 and 156
        // count only with includePaused, so 154 with includePaused false gives false.
        return code == 149 || code == 150 || code == 144 || code == 151 || code == 152 || code == 153
                || includePaused && (code == 154 || code == 145 || code == 155 || code == 156);
    }

    // Whether a download cannot be saved in dir: no folder given, or the folder is missing and
    // cannot be made, or cannot be written. A hidden download's folder is never made here.
    public static boolean cannotWrite(Context context, String dir, boolean hidden) {
        if (TextUtils.isEmpty(dir)) {
            return true;
        }
        app.core.SmartFile folder = new app.core.SmartFile(dir);
        // A missing folder is reported unwritable when the download is hidden, without trying
        // mkdirs. Otherwise mkdirs, which also creates missing parents, must succeed.
        if (!folder.exists() && (hidden || !folder.mkdirs())) {
            return true;
        }
        // An existing folder still fails when SmartFile reports that it cannot be written.
        return !folder.canWrite();
    }

    // Whether url is a web link; mimeType receives the type its file name stands for (empty when
    // unknown).
    public static boolean isValidUrl(String url, StringBuilder mimeType) {
        // An invalid link returns at once and leaves the mimeType builder untouched.
        if (!isValidUrl(url)) {
            return false;
        }
        String type = getMimeTypeFromName(android.net.Uri.parse(url).getLastPathSegment());
        // The builder is cleared before writing, so afterwards it holds only the new type, or
        // nothing when none is known.
        mimeType.setLength(0);
        if (type != null) {
            mimeType.append(type);
        }
        return true;
    }

    // A name in the info's folder that no file takes yet: "name (1).ext", "name (2).ext", ...;
    // the info's own name when it is free.
    public static String getUniqueFileName(Context context, DownloadInfo info, boolean checkFiles) {
        String fileName = info.getFileName();
        // The name comes back unchanged when it is empty, when checking is off, or when no file of
        // that name exists in the info's folder.
        if (TextUtils.isEmpty(fileName) || !checkFiles || !new app.core.SmartFile(info.getDirectory(), fileName).exists()) {
            return fileName;
        }
        // dot > 0 keeps dot-files whole, so ".nomedia" becomes ".nomedia (1)". Only the last dot
        // counts, so "a.tar.gz" becomes "a.tar (1).gz".
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        // Counts upward from 1 with one existence check per number and stops at the first free
        // name; there is no upper bound.
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (!new app.core.SmartFile(info.getDirectory(), candidate).exists()) {
                return candidate;
            }
        }
    }

    // A name in the info's folder that is not yet taken (see the four-argument form).
    public static String resolveFileName(Context context, DownloadInfo info, boolean allowAppend) {
        return resolveFileName(context, info, allowAppend, null);
    }

    // The MIME type a file name's extension stands for; fallback when it has none known.
    public static String getMimeType(String fileName, String fallback) {
        // An empty name skips the lookup. An empty or null type, including one from an unknown
        // extension, gives the fallback.
        String type = TextUtils.isEmpty(fileName) ? null : getMimeTypeFromName(fileName);
        return TextUtils.isEmpty(type) ? fallback : type;
    }

    // Plays the completion sound, a ringtone URI (the default notification sound when empty);
    // returns 1 when a sound started, -1 when none could be played.
    public static int showNotification(Context context, String sound) {
        try {
            // An empty setting plays the system's default notification sound; any other text is
            // parsed as a ringtone URI.
            android.net.Uri uri = TextUtils.isEmpty(sound)
                    ? android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)
                    : android.net.Uri.parse(sound);
            android.media.Ringtone ringtone = android.media.RingtoneManager.getRingtone(context, uri);
            // RingtoneManager gives null when it cannot make a ringtone for the URI, which is
            // reported as -1.
            if (ringtone == null) {
                return -1;
            }
            // play() starts the sound and returns without waiting for it to end.
            ringtone.play();
            return 1;
        } catch (Throwable e) {
            return -1;
        }
    }

    // A link to one file on MEGA.
    public static boolean isMegaFileLink(String url) {
        // Every file form that getLinkType knows gives MEGA_FILE, including a file inside a folder
        // link.
        return getLinkType(url) == LinkType.MEGA_FILE;
    }

    // Whether the torrent session runs.
    public static boolean isTorrentEngineActive() {
        try {
            // Any exception, such as one from an engine that was never set up, counts as not
            // running.
            return app.core.TorrentEngine.getInstance().isStarted();
        } catch (Throwable e) {
            return false;
        }
    }

    // The progress part of the service's summary: "45% · 1.20 MB / 2.67 MB", with the running
    // downloads and connections when there are any, and the segments of stream downloads.
    public static String formatStatus(Context context, float progress, long downloaded, long total, int active, long connections, long segments) {
        StringBuilder text = new StringBuilder();
        // The progress is rounded to a whole percent (45.4 gives 45) and followed by the
        // downloaded size.
        text.append(Math.round(progress)).append("% · ").append(formatSize(downloaded));
        // An unknown total (0 or less) leaves out the " / total" part, so only the downloaded size
        // shows.
        if (total > 0) {
            text.append(" / ").append(formatSize(total));
        }
        // Each counter is added only when positive. For example, active 2, connections 8 and
        // segments 0 end the text with " · 2 ↓ · 8 ⇅".
        if (active > 0) {
            text.append(" · ").append(active).append(" ↓");
        }
        if (connections > 0) {
            text.append(" · ").append(connections).append(" ⇅");
        }
        if (segments > 0) {
            text.append(" · ").append(segments).append(" ▦");
        }
        return text.toString();
    }

    // Whether value equals one of values.
    public static boolean isAnyOf(int value, int... values) {
        // An empty values list gives false.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    // Deletes what a download left on disk (its temporary parts; with deleteFile also the file);
    // the record stays.
    public static void deleteDownloadFiles(Context context, DownloadInfo info, boolean deleteFile) {
        // The final false is passed on to deleteDownload; deleteFile decides whether the finished
        // file goes as well.
        deleteDownload(context, info, deleteFile, false);
    }

    // Loads the saved site logins from the database; without reload only the first time.
    public static void refreshCredentials(boolean reload) {
        // Without reload, the database is read only once; later calls return at once while the
        // flag is set.
        if (!reload && credentialsLoaded) {
            return;
        }
        Map credentials = getCredentials();
        // The cache is cleared before it is refilled, so a reader on another thread can briefly
        // see it empty.
        credentialCache.clear();
        if (credentials != null) {
            credentialCache.putAll(credentials);
        }
        // The flag is set only after the copy, so a failure in the read above leaves it false and
        // the next call reads again.
        credentialsLoaded = true;
    }

    // The saved site logins by domain, as the database holds them.
    public static final Map credentialCache = new java.util.concurrent.ConcurrentHashMap();
    public static volatile boolean credentialsLoaded;

    // Loads the per-domain part limits from the database; without reload only the first time.
    public static void refreshDomainPartLimit(boolean reload) {
        // Follows the same lazy pattern as the credentials: the database is read once unless a
        // reload is asked for.
        if (!reload && domainPartLimitsLoaded) {
            return;
        }
        try {
            Map limits = app.core.DownloadManager2.getInstance(getAppContext()).getDomainPartLimits();
            domainPartLimits.clear();
            if (limits != null) {
                domainPartLimits.putAll(limits);
            }
            // A failure skips this line, so the flag stays false and the next call tries again;
            // the map may already have been cleared by then.
            domainPartLimitsLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The per-domain part (connection) limits, as the database holds them.
    public static final Map domainPartLimits = new java.util.concurrent.ConcurrentHashMap();
    public static volatile boolean domainPartLimitsLoaded;

    // The website limit for the host of url (a bare host counts as its own host): the host's own
    // entry, else the nearest parent domain's; null for none.
    public static app.core.DownloadConfig findFilterRule(String url) {
        // getRules loads the limits on first use; with no limits stored, the walk is skipped.
        if (TextUtils.isEmpty(url) || getRules().isEmpty()) {
            return null;
        }
        // A bare host such as "a.example.com" yields no host through extractHost and is used as it
        // is.
        String host = extractHost(url);
        if (TextUtils.isEmpty(host)) {
            host = url;
        }
        // Lookups are lower-cased, so the stored domains must be lower-case as well.
        host = host.toLowerCase(java.util.Locale.ROOT);
        // Walks up one label at a time: "cdn.files.example.com" tries itself, then
        // "files.example.com", then "example.com".
        while (true) {
            app.core.DownloadConfig rule = websiteLimits.get(host);
            if (rule != null) {
                return rule;
            }
            int dot = host.indexOf('.');
            // The walk ends when no dot is left or only one remains, so "example.com" is the last
            // name tried and "com" never is.
            if (dot < 0 || host.indexOf('.', dot + 1) < 0) {
                return null;
            }
            host = host.substring(dot + 1);
        }
    }

    // The website download limits by domain.
    public static Map<String, app.core.DownloadConfig> getRules() {
        // Reading through getRules makes sure the map was loaded at least once before it is used.
        refreshWebsiteLimit(false);
        return websiteLimits;
    }

    // Loads the website download limits from the database; without reload only the first time.
    public static void refreshWebsiteLimit(boolean reload) {
        // Lazy like the other loaders; a failure leaves the flag false so a later call retries.
        if (!reload && websiteLimitsLoaded) {
            return;
        }
        try {
            Map limits = app.core.DownloadManager2.getInstance(getAppContext()).getWebsiteDownloadLimits();
            websiteLimits.clear();
            if (limits != null) {
                websiteLimits.putAll(limits);
            }
            websiteLimitsLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The website download limits by lower-case domain, as the database holds them.
    public static final Map<String, app.core.DownloadConfig> websiteLimits = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * volatile, so a load done on one thread is seen by readers on others.
     */
    public static volatile boolean websiteLimitsLoaded;

    // A link the Google app shares for an image (images.app.goo.gl/...), which leads to the image.
    public static boolean isGoogleAppImage(String url) {
        String host = extractHost(url);
        // Only this exact host counts, compared ignoring case.
        return host != null && host.equalsIgnoreCase("images.app.goo.gl");
    }

    // True from DownloadService.onCreate on.
    public static volatile boolean serviceActive;

    // When the app's screens were last in use (System.currentTimeMillis); 0 while never. The
    // service keeps the process alive for a moment after that before it ends it.
    public static final AtomicLong lastActiveTime = new AtomicLong(0);

    /** text with suffix at its end: unchanged when it ends with it already. */
    public static String ensureSuffix(String text, String suffix) {
        // Appends only when the suffix is missing: ("a/", "/") gives "a/", and ("a", "/") gives
        // "a/".
        return text.endsWith(suffix) ? text : text + suffix;
    }
    // Moves a file into a folder.
    public static boolean moveFile(File source, SmartFile folder) {
        // The file keeps its name and moves into the folder's path through moveFile(File, File).
        return moveFile(source, new File(folder.getPath(), source.getName()));
    }
    // Moves a file into a folder.
    public static boolean moveFile(File source, String folder) {
        return moveFile(source, new File(folder, source.getName()));
    }
    // A size given as text (bytes) shown as a size.
    public static String formatSize(String bytes) {
        // parseLong gets 0 as its default, so text it cannot read shows as a size of 0.
        return formatSize(parseLong(bytes, 0L));
    }
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
    public static boolean isSameName(CharSequence name, String other) {
        // Converts the CharSequence and passes null through as null before comparing.
        return isSameName(name == null ? null : name.toString(), other);
    }
    public static boolean isSamePath(String path, CharSequence other) {
        return isSamePath(path, other == null ? null : other.toString());
    }
    // The folder of a category under a base folder; hidden folders start with a dot.
    public static String buildFileName(Context context, String base, String folder, boolean hidden) {
        // An empty folder returns base unchanged, without making it absolute.
        if (TextUtils.isEmpty(folder)) return base;
        // Only the folder's last name is used: "/x/Videos" under base "/sdcard/Download" gives
        // "/sdcard/Download/Videos", or "/sdcard/Download/.Videos" when hidden.
        String name = new File(folder).getName();
        if (hidden && !name.startsWith(".")) name = "." + name;
        return new File(base, name).getAbsolutePath();
    }
    // Searches the text on the web with the given provider; false when no browser took it.
    public static boolean lookupText(String text, String provider) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider + Uri.encode(text)));
            // The activity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK. When no app can open it, the catch returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    // The user agent of the built-in pages: the one set in the settings, else the given one.
    public static String buildUserAgent(Context context, String base) {
        // An empty saved agent counts as none, so the given base is used.
        String custom = AppSettings.get(context).getString("idm_pref_user_agent", null);
        return TextUtils.isEmpty(custom) ? base : custom;
    }
    public static String joinText(String first, String second, String third) {
        // first and second are joined directly and only third gets a space: ("a", "b", "c") gives
        // "ab c".
        return first + second + " " + third;
    }
    public static CharSequence getFormattedText(Context context, int resId, Object... args) {
        // Context.getString formats the resource with the arguments and returns a plain String, so
        // no styling is kept.
        return context.getString(resId, args);
    }
    // Shares the app's store link.
    public static void shareApp(Context context, String label, boolean newTask, boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, label);
        // The text is the label, a newline, and the store page for this app's own package name.
        intent.putExtra(Intent.EXTRA_TEXT, label + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        // With chooser, the send intent is wrapped so the user always picks the target app. The
        // new-task flag goes on whichever intent is started.
        Intent start = chooser ? Intent.createChooser(intent, label) : intent;
        if (newTask) start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
        } catch (Throwable e) {
            // A missing share target or a refused start is reported through showError.
            showError(context, e);
        }
    }
    // A typed link made safe to request: trimmed, spaces encoded when asked.
    public static String toSafeName(String link, boolean encodeSpaces) {
        // Only spaces are encoded; other characters such as "#", or an existing "%20", pass
        // unchanged, and null becomes "".
        String s = link == null ? "" : link.trim();
        return encodeSpaces ? s.replace(" ", "%20") : s;
    }
    /** Makes path the download folder of the settings again. */
    public static void setDefaultDirectory(Context context, String path) {
        getSettings(context).setDownloadPath(path);
    }
    /** The color of failure texts (the Material red), as getAccentColor gives the accent. */
    public static int getErrorColor(Context context) {
        // Returns a fixed red for every context and theme, the same value getNegativeColor gives
        // as text.
        return Color.parseColor("#F44336");
    }
    // The label of a speed-limit seek bar position.
    public static String formatSize(Context context, int progress, boolean upload) {
        return formatSize(computeMaxSize(progress, upload) * 1024L, true);
    }
    // The folder of a category spinner tag.
    public static String resolvePath(Object tag, int category) {
        return AppSettings.get(getAppContext()).getFolderByIndex(getAppContext(), parseCategory(tag, category));
    }
    public static void openFolder(Context context, String folder) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(folder)), "resource/folder");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            showError(context, e);
        }
    }
    // The text of a link field.
    public static String toFileUri(android.widget.EditText edit) {
        return edit == null ? "" : edit.getText().toString().trim();
    }
    public static String getDefaultFolder(Context context, boolean fallback) {
        return AppSettings.get(context).getDefaultDir(fallback);
    }
    // Deletes the unfinished parts of a download, and with withFile the file itself.
    public static void deleteFile(Context context, DownloadInfo info, boolean withFile) {
        clearPartial(info.getDirectory(), info.getFileName(), false);
        if (withFile && !TextUtils.isEmpty(info.getFullPath())) new SmartFile(info.getFullPath()).delete();
    }
    public static CharSequence getStatusText(Context context, DownloadInfo info) {
        return info.getStatusText(context, false, false);
    }
    // Removes the partial files of a download.
    public static void cleanupDownload(Context context, DownloadInfo info, boolean deleteFiles) {
        deleteFile(context, info, deleteFiles);
    }
    // The name a row shows when the download has no file name.
    public static String formatSizeRange(String name, String title) {
        return !TextUtils.isEmpty(name) ? name : TextUtils.isEmpty(title) ? "-" : title;
    }
    public static String getPositiveColorAlt(Context context) {
        return "#388E3C";
    }
    public static String getPositiveColor(Context context) {
        return "#4CAF50";
    }
    public static String getNegativeColorAlt(Context context) {
        return "#D32F2F";
    }
    public static String getNegativeColor(Context context) {
        return "#F44336";
    }
    // Torrent rows show the torrent's name instead of the file name.
    public static boolean shouldShowName() {
        return AppSettings.get(getAppContext()).getBoolean("idm_pref_torrent_show_name", false);
    }
    // Licence stand-in: never ad-free.
    public static boolean isAdFree(Context context) {
        return false;
    }
    public static boolean isWifiOnly() {
        return AppSettings.get(getAppContext()).isWifiOnly();
    }
    public static boolean isDismissed() {
        return AppSettings.get(getAppContext()).getBoolean("message_dismissed", false);
    }
    // Copies a text to the clipboard; false when there is none.
    public static boolean isClipboardAvailable(Context context, String text) {
        if (TextUtils.isEmpty(text)) return false;
        copyToClipboard(context, text);
        return true;
    }
    // Torrent items offer to copy their info hash.
    public static boolean isReferrerEnabled() {
        return isTorrentEnabled();
    }
    public static boolean isNetworkBlocked(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null || cm.getActiveNetwork() == null || (AppSettings.get(context).isWifiOnly() && !isWifiConnected(context));
    }
    // The web search a checksum is looked up with.
    public static String getLookupProvider(Context context) {
        return "https://www.google.com/search?q=";
    }
    public static void openFolder(Context context, DownloadInfo info) {
        openFolder(context, info.getDirectory());
    }
    public static void openStoreLink(Context context, String packageName, String referrer) {
        openUrlExternal(context, "market://details?id=" + packageName + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + referrer));
    }
    // Saves a changed download to the database.
    public static void applyDownloadChange(Context context, DownloadInfo info, boolean deleteFiles) {
        if (deleteFiles) deleteFile(context, info, true);
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
    }
    public static CharSequence toHtml(String html) {
        return android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY);
    }
    // "10+" shown as a small badge.
    public static CharSequence formatBadge(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
        span.setSpan(new android.text.style.RelativeSizeSpan(0.8f), 0, span.length(), 0);
        return span;
    }
    // Deletes the files a move brought into the folder of the given paths (those collectInto took
    // before it): what stands there now and is not listed. Nothing outside that folder is touched.
    public static void cleanup(List<String> paths) {
        File[] now = paths.isEmpty() ? null : new File(paths.get(0)).getParentFile().listFiles();
        if (now != null) for (File f : now) if (!paths.contains(f.getPath())) f.delete();
    }
    // The full paths of the files in a folder, to know which of them a move brought.
    public static void collectInto(String folder, List<String> names) {
        String[] list = folder == null ? null : new File(folder).list();
        if (list != null) for (String n : list) names.add(new File(folder, n).getPath());
    }
    public static boolean isExternalStoragePath(String path) {
        return path != null && !path.startsWith(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
    }
    public static volatile boolean busy;
    public static void setBusy(boolean value) {
        busy = value;
    }
    public static volatile boolean initialized;
    public static void setInitialized(boolean value) {
        initialized = value;
    }
    public static void updateStorageInfo(Context context) {
        getStorageRoots(context, true);
    }
    // A storage volume came or went: the storage roots are looked up again.
    public static void handleSystemAction(Context context) {
        updateStorageInfo(context);
    }
    public static boolean isSystemAction(String action) {
        return Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action);
    }
    public static void ensureDirectory(String path) {
        if (!TextUtils.isEmpty(path)) new File(path).mkdirs();
    }
    public static void ensureStorageDirs(Context context) {
        ensureDirectory(AppSettings.get(context).getDownloadPath());
        ensureDirectory(AppSettings.get(context).getTorrentDir());
    }
    public static boolean isTorrentMode() {
        return isTorrentEnabled();
    }
    // A magnet link: the torrent is named after its "dn" parameter.
    public static void applyMagnet(DownloadInfo info) {
        String url = info.getUrl();
        if (url == null || !url.startsWith("magnet:")) return;
        String name = Uri.parse(url.replaceFirst("^magnet:\\?", "magnet://x?")).getQueryParameter("dn");
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(info.getFileName())) info.setFileName(name);
    }
    public static boolean hasUsageAccess(Context context) {
        android.app.AppOpsManager ops = (android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops != null && ops.unsafeCheckOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) == android.app.AppOpsManager.MODE_ALLOWED;
    }
    // An SD card path when one is mounted.
    public static String getExternalPath(Context context, boolean canonical) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int idx = path.indexOf("/Android/");
                return idx > 0 ? path.substring(0, idx) : path;
            }
        }
        return null;
    }
    public static String getBaseUserAgent(Context context) {
        return getDefaultUserAgent(context);
    }
    public static int sizeToProgress(int limit, boolean upload) {
        return limit <= 0 ? 0 : limit / (upload ? 10 : 50);
    }
    public static int parseSize(int progress, boolean upload) {
        return computeMaxSize(progress, upload);
    }
    // Speed-limit seek bar position to KB/s; 0 is "no limit".
    public static int computeMaxSize(int progress, boolean upload) {
        return progress <= 0 ? 0 : progress * (upload ? 10 : 50);
    }
    // The category kept in a spinner tag, else the fallback.
    public static int parseCategory(Object tag, int fallback) {
        if (tag instanceof Integer) return (Integer) tag;
        if (tag != null) return parseIntOrDefault(tag.toString(), fallback);
        return fallback;
    }
    public static String getFolderPath(TextView view) {
        return view.getText().toString().trim();
    }
    // The cookies of a request: the ones given, else those the browser keeps for the link.
    public static String resolveCookies(String url, String cookies) {
        if (!TextUtils.isEmpty(cookies)) return cookies;
        try {
            return android.webkit.CookieManager.getInstance().getCookie(url);
        } catch (Throwable e) {
            return null;
        }
    }
    // A saved credential exists for the link's host.
    public static boolean isSavedLink(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return host != null && DownloadManager2.getInstance(getAppContext()).getCredentialsMap().containsKey(host);
        } catch (Throwable e) {
            return false;
        }
    }
    public static String getSizeUnit(Context context) {
        return "(MB)";
    }
    public static String resolvePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) return AppSettings.get(context).getDownloadPath();
        return path;
    }
    // The link shown in the URL field: trimmed, "" for none.
    public static String defaultName(String url) {
        return url == null ? "" : url.trim();
    }
    public static void openStorageSettings(Context context) {
        Intent intent = android.os.Build.VERSION.SDK_INT >= 30
                ? new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                : new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            showError(context, e);
        }
    }
    public static boolean hasManageStorageAccess() {
        return android.os.Build.VERSION.SDK_INT < 30 || android.os.Environment.isExternalStorageManager();
    }
    public static boolean hasManageStorage() {
        return android.os.Build.VERSION.SDK_INT >= 30 && android.os.Environment.isExternalStorageManager();
    }
    public static void openFileLocation(android.app.Activity activity, String path, Object unused) {
        openLocation(activity, new File(path).getParent());
    }
    public static void showSuccessToast(Context context, String message) {
        toast(context, message);
    }
    // The category (folder type) of a download from its name and MIME type, numbered as the add dialog's type list,
    // the folders and the drawer's filters count them (1 compressed ... 7 other, 8 torrent, 9 subtitle).
    public static int parseFolderType(String name, String mimeType) {
        return app.core.AppUtils.getFileType(name, mimeType);
    }
    public static final String HELP_URL = "https://help.example/faq";
    // A Wi-Fi-only warning is due when Wi-Fi-only is set and Wi-Fi is off.
    public static boolean shouldWarnWifi(Context context) {
        return AppSettings.get(context).isWifiOnly() && !isWifiConnected(context);
    }
    // Takes the link of an incoming share (or web search) into the intent's data: app.core's resolveIntentData.
    public static void processIntent(Intent intent, String baseUrl, boolean allowMultipleUrls, boolean requireConfirmation) {
        app.core.AppUtils.resolveIntentData(intent, baseUrl, allowMultipleUrls, requireConfirmation);
    }
    // Creates the app's download folder (the stock folder, Download/) with its category folders and returns its path.
    public static String createDefaultFolder() {
        File dir = new File(app.core.AppSettings.getStockFolder());
        app.core.AppUtils.createFolders(dir, false);
        return dir.getAbsolutePath();
    }
    // "label: path" with the path shortened from the left to max characters.
    public static String abbreviate(String label, String path, int max) {
        String p = path == null ? "" : path;
        if (p.length() > max) p = "…" + p.substring(p.length() - max);
        return label + ": " + p;
    }
    public static CharSequence truncate(CharSequence text, int max) {
        if (text == null || text.length() <= max) return text;
        return TextUtils.concat(text.subSequence(0, max), "…");
    }
    public static boolean hasOverlayPermission(Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }
    public static List<String> parseStringList(String text) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return list;
        for (String s : text.split("[\\n,]")) if (s.trim().length() > 0) list.add(s.trim());
        return list;
    }
    // Opens the folder in a file manager.
    public static void openLocation(android.app.Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(String.valueOf(path).replaceFirst("^/storage/emulated/0/?", ""))), "vnd.android.document/directory");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            showError(activity, e);
        }
    }
    public static boolean isUploadLimitSupported() {
        return isTorrentEnabled();
    }
    // Applies the theme setting to the app: night mode follows the preference.
    public static void applyTheme(Context context, boolean recreate) {
        AppSettings settings = AppSettings.get(context);
        int mode = settings.isFollowSystemTheme() ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                : settings.isDarkTheme() ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES : androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
        if (recreate || androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() != mode) androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(mode);
    }
    public static String getFirstOrDefault(String first, String second, String fallback) {
        if (!TextUtils.isEmpty(first)) return first;
        if (!TextUtils.isEmpty(second)) return second;
        return fallback;
    }
    // Used / total memory of the device.
    public static String getMemoryText(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(info);
        return formatSize(info.totalMem - info.availMem) + " / " + formatSize(info.totalMem);
    }
    public static boolean isAutoStart(Context context) {
        return AppSettings.get(context).isAutoStart();
    }
    public static boolean isTorrentAvailable() {
        return isTorrentEnabled();
    }
    public static String getInstallerName(Context context, boolean label) {
        try {
            String pkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (pkg == null) return "-";
            if (!label) return pkg;
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(pkg, 0)));
        } catch (Throwable e) {
            return "-";
        }
    }
    public static void openUpdateUrl(Context context) {
        String url = getUpdateUrl(context);
        if (TextUtils.isEmpty(url)) openStore(context);
        else openUrlExternal(context, url);
    }
    // The update link given by the remote config; empty when updates come from the store.
    public static String getUpdateUrl(Context context) {
        return AppSettings.get(context).getString("update_url", "");
    }
    public static void openStore(Context context) {
        openUrlExternal(context, "market://details?id=" + context.getPackageName());
    }
    // Bold text for dialog items.
    public static CharSequence getFormatted(String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
        return span;
    }
    // A pasted text turned into a folder path: trimmed, without trailing separators.
    public static String toUrlPath(String text) {
        String path = text.trim();
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }
    public static String getAppLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
    public static AppSettings getKeyStore(Context context) {
        return AppSettings.get(context);
    }
    public static AppSettings getEntryStore(Context context) {
        return AppSettings.get(context);
    }
    // The color itself, else the fallback.
    public static Object resolveColor(Integer color, Object fallback) {
        return color != null ? color : fallback;
    }
    // Adding downloads is offered unless the download folder exists and cannot be written.
    public static boolean hasFeature() {
        String path = AppSettings.get(getAppContext()).getDownloadPath();
        return isBlankUrl(path) || !new File(path).exists() || isWritable(getAppContext(), path);
    }
    // "Download all" is offered when downloads may start on the current network.
    public static boolean getBooleanSetting(Context context) {
        return !AppSettings.get(context).isWifiOnly() || isWifiConnected(context);
    }
    // Asks for that permission once per counter value; returns whether a request was made.
    public static boolean requestAccessPermission(android.app.Activity activity, int requestCode, AtomicInteger counter) {
        if (counter.getAndIncrement() > 0 || hasAccessPermission(activity)) return false;
        String permission = android.os.Build.VERSION.SDK_INT >= 33 ? "android.permission.POST_NOTIFICATIONS" : "android.permission.WRITE_EXTERNAL_STORAGE";
        activity.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }
    // The permission the list screen needs: notifications on 33+, storage below it.
    public static boolean hasAccessPermission(android.app.Activity activity) {
        String permission = android.os.Build.VERSION.SDK_INT >= 33 ? "android.permission.POST_NOTIFICATIONS" : "android.permission.WRITE_EXTERNAL_STORAGE";
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean isPermissionDenied(Context context) {
        return android.os.Build.VERSION.SDK_INT < 33 && context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }
    // Storage state shown after a storage permission request: free and total space of the folder.
    public static CharSequence getStatusText(Context context) {
        String path = AppSettings.get(context).getDownloadPath();
        File dir = new File(path == null ? "/" : path);
        return formatSize(dir.getUsableSpace()) + " / " + formatSize(dir.getTotalSpace());
    }
    // Whether browser sessions are kept by the settings (then a restore leaves them alone).
    public static boolean isSessionEnabled(Context context) {
        return AppSettings.get(context).getBoolean("idm_pref_keep_session", false);
    }
    public static volatile boolean websiteLimitsChanged;
    public static void setWebsiteLimitFlag(boolean changed) {
        websiteLimitsChanged = changed;
    }
    public static volatile boolean domainPartLimitsChanged;
    public static void setDomainPartFlag(boolean changed) {
        domainPartLimitsChanged = changed;
    }
    // Set when a restore brought saved passwords; the passwords screen reloads on this flag.
    public static volatile boolean passwordsChanged;
    public static void setPasswordsFlag(boolean changed) {
        passwordsChanged = changed;
    }
    public static void setDomainFilterRule(String rule) {
        AppSettings.get(getAppContext()).putString("dbfrl", rule);
    }
    public static String getDomainFilterRule() {
        return AppSettings.get(getAppContext()).getString("dbfrl", null);
    }
    public static void setAbLastUpdate(long time) {
        AppSettings.get(getAppContext()).putLong("abmflut", time);
    }
    public static long getAbLastUpdate() {
        return AppSettings.get(getAppContext()).getLong("abmflut", 0L);
    }
    public static void setAbMobileFlag(boolean enabled) {
        AppSettings.get(getAppContext()).putBoolean("abmfe", enabled);
    }
    public static boolean getAbMobileFlag() {
        return AppSettings.get(getAppContext()).getBoolean("abmfe", false);
    }
    public static Set newSet(Comparator<String> comparator, String[] values) {
        Set set = new TreeSet<>(comparator);
        set.addAll(Arrays.asList(values));
        return set;
    }
    // Remembers that a tree permission was persisted for the download folder.
    public static void setPersistPermission(Context context, boolean persisted) {
        AppSettings.get(context).putBoolean("idm_pref_uri_permission_persisted", persisted);
    }
    // Links found in a text; isReal is set when the text itself is one link.
    public static Collection<String> extractLinks(String text, boolean returnArray, boolean rejectGifLogVideo, boolean beautify, AtomicBoolean isReal) {
        Collection list = parseUrls(text, returnArray, rejectGifLogVideo, beautify);
        if (list == null) list = new ArrayList<>();
        isReal.set(text != null && list.size() == 1 && text.trim().equals(String.valueOf(list.iterator().next())));
        return (Collection<String>) list;
    }
    // A link to a single file of the MEGA file list dialog (DownloadFilesDialog.setDirectFile), not a folder.
    public static boolean isDirectFile(String url) {
        return isMegaFileLink(url);
    }
    public static boolean isBlankUrl(String url) {
        return url == null || url.trim().length() == 0;
    }
    // The text the add button starts with: a web link on the clipboard, else "".
    public static String getDownloadDir(Context context) {
        String text = getClipboardText(context);
        return text == null ? "" : text.trim();
    }
    // Opens the settings screen from the drawer.
    public static void handleBack(android.app.Activity activity) {
        activity.startActivity(new Intent(activity, idm.internet.download.manager.IDMSettingsActivity.class));
    }
    // Torrent files added from the add dialog are removed again when the dialog is cancelled.
    public static boolean shouldDeleteOnCancel() {
        return AppSettings.get(getAppContext()).getBoolean("idm_pref_delete_torrent_on_cancel", true);
    }

    // ================================================================
    //   State fields
    // ================================================================

    public static SiteSettingsIndex preferenceStore;
    public static Map sharedMap;

    public static final Set DISK_IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("iso", "img", "bin", "dmg"));
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);

    public static final Map integerSettings = new HashMap<>();
    public static final Map stringSettings = new HashMap<>();
    public static final Map pairSettings = new HashMap<>();
    public static final Map extraStringSettings = new HashMap<>();
    public static final Map booleanSettings = blockedKeywords;
    public static final Gson gson = new Gson();
    public static final Object preferenceLock = new Object();
    public static final Object mimeLock = new Object();
    public static final TaskQueue primaryQueue = new TaskQueue();
    public static final TaskQueue secondaryQueue = new TaskQueue();
    public static final SimpleDateFormat FORMAT_24H = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat FORMAT_12H = new SimpleDateFormat("hh:mm a");
    public static Long userId = null;
    public static String cachedValue = null;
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

        return depth2 - depth1;
    }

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
                    final String cookies = fetchCookies("https://" + (host.equals("docs.google.com") || host.endsWith(".docs.google.com") ? "docs.google.com" : "drive.google.com"));
                    return cookies != null && cookies.contains("SID=") && cookies.contains("SSID=")
                            && cookies.contains("_Secure-");
                }
            }
            return false;
        } catch (Throwable ignore) {}
        return false;
    }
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

    public static void saveScheduler(Context context, Scheduler scheduler) {
        if (scheduler == null) {
            return;
        }
        AppUtils.scheduler = scheduler;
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
     * Rebuilds the index from the stored site settings when none exists yet or when a refresh is asked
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
                preferenceStore.addAll(DownloadManager.getInstance().getDatabase().getWebsiteSettings().values());
            }
        }
        return preferenceStore == null ? new HashMap(0) : preferenceStore.getInfos();
    }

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
    public static LinkInfo resolveLinkInfo(String url, AtomicReference<Cancelable> cancelable, boolean allowRetry) throws IOException {
        HttpResponse response = null;
        try {
            final String origin = extractHost(url);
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
                final LinkInfo linkInfo = parseLinkInfo(html.replace("&quot;", "\""), url);
                if (linkInfo != null) {
                    return linkInfo;
                }
            }

            if (allowRetry) {
                try {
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
            AppUtils.closeQuietly(response);
        }
        return null;
    }
    public static int getAccentColor(Context context, AtomicBoolean resolved) {
        final Integer theme = getSettings(context).getThemeColor();
        if (theme != null) {
            resolved.set(true);
            return theme;
        }
        return Color.parseColor("#F46C36");
    }
    public static String stripQuery(String url) {
        return !isNullOrEmpty(url) && url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
    }

    public static TaskQueue getQueue(boolean allowResume) {
        return allowResume ? primaryQueue : secondaryQueue;
    }

    public static int toArgb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255f + 0.5f) << 24 | (int) (red * 255f + 0.5f) << 16 |
                (int) (green * 255f + 0.5f) << 8 | (int) (blue * 255f + 0.5f);
    }

    public static boolean resolvesUrl(final String url) {
        final AtomicBoolean resolved = new AtomicBoolean(false);
        final String finalUrl = resolveUrl(url, resolved);
        return resolved.get() && !TextUtils.isEmpty(finalUrl);
    }

    public static String normalize(String url, boolean stripQuery) {
        return normalizeUrl(url, stripQuery, false);
    }

    public static AppSettings getSettings(Context context) { return AppSettings.get(context); }

    /**
     * Whether a toolbar without a custom icon colour shows the app's own overflow icon: the light
     * theme's icon is dark on the coloured toolbar, the dark theme's already stands out.
     */
    public static boolean useDefaultOverflow(Context context) { return !getSettings(context).isDarkTheme(); }

    public static AppSettings getPrefs(Context context) { return AppSettings.get(context); }

    public static AppSettings getPreferences(Context context) { return AppSettings.get(context); }

    public static AppSettings prefs(Context context) { return AppSettings.get(context); }

	public static final Object lock = new Object();
    public static Map cachedMap;
    public static final Map pendingMap = new HashMap();
    public static String userAgentCache = null;
    public static boolean uaReady = false;
    public static final LruCache lruCache = new LruCache(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean linkFlag = false;
    public static final Map memo = new HashMap();
    public static final Map orderedMap = new LinkedHashMap();

    public static Long cachedTimestamp = null;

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
        url = trim(stripped.substring(stripped.indexOf("/") + 1), "/");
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

                        JSONArray jsonArray = new JSONArray(responseText).getJSONObject(0).getJSONArray("f");
                        Map indexMap = new HashMap(jsonArray.length());

                        Set filterSet = null;

                        if (!TextUtils.isEmpty(targetNodeId)) {
                            filterSet = new HashSet(Collections.singletonList(targetNodeId));
                        }

                        // First pass: folders, building each folder's relative path
                        for (int index = 0; index < jsonArray.length(); index++) {
                            payload = jsonArray.getJSONObject(index);

                            if (payload.getString("t").equals("1")) {
                                String key = payload.getString("k");
                                key = key.substring(key.indexOf(':') + 1);

                                key = decryptKeyPair(context, masterKey, key).getKey();

                                IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(key), "AES");

                                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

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
                return null;
            } finally {
                releaseResponse(httpResponse);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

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
        String trimmed = trim(value.trim(), "/");
        try {
            trimmed = URLDecoder.decode(trimmed, "UTF-8");
        } catch (Exception ignored) {}
        if (trimmed.contains("/")) {
            trimmed = trimmed.substring(trimmed.lastIndexOf(47) + 1);
        }
        return trimmed;
    }
    public static Map keyMap;
    public static Map contextMap;
    public static final Map decodedCache = new HashMap<>();
    public static String sessionId = null;
    public static boolean sessionValid = false;
    public static final LruCache nodeCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean loggedIn = false;
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);
    public static final Map linkKeyCache = new HashMap<>();
    public static final Map recentLinks = new LinkedHashMap<>();
    public static final Map pendingKeys = new HashMap<>();
    public static Long abmFlut = null;
    public static final Pattern hashLinkPattern = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern filePattern = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    public static final AtomicLong requestIds = new AtomicLong((long) -Math.floor(Math.random() * 4.294967296E9));

    // Reloads the settings snapshot when forced or not loaded yet
    public static Map getKeyMap(boolean both){
        try {
            if (both || keyMap == null){
                synchronized(lock){
                    if (keyMap == null){
                        keyMap = new HashMap();
                    }else {
                        keyMap.clear();
                    }

                    keyMap.putAll(getSettings(getAppContext()).getSharedPreferences().getAll());
                }
            }
        }catch(Exception ex){}

        return keyMap;
    }

    public static String buildApiUrl(Context context, String query) throws DownloadException {
        StringBuilder url = new StringBuilder("https://g.api.mega.co.nz/cs?id=");
        url.append(Long.valueOf(requestIds.incrementAndGet()).toString());
        String sessionId = megaSession(getAppContext()).getSessionId();

        if ("E".equals(sessionId)) {
            throw new DownloadException(166, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.error_login_required, "Mega"));
        }

        if (!TextUtils.isEmpty(sessionId)) {
            url.append("&sid=").append(sessionId);
        }

        if (!TextUtils.isEmpty(query)) {
            url.append("&").append(query);
        }

        return url.toString();
    }

    public static long getAbmFlut() {
        try {
            if (abmFlut == null) {
                abmFlut = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getLong("abmflut", 0L);
            }
            return abmFlut;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean fetchQuota(long amount, AtomicLong firstCounter, AtomicLong secondCounter) throws RemoteException {
        return fetchQuotaInternal(0, Build.VERSION.SDK_INT < 29 ? megaSession(getAppContext()).getKey() : null, amount, firstCounter, secondCounter);
    }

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
                                    int colonIndex = keyData.indexOf(58);
                                    StringPair stringPair = getStringPair(context, nodeKeyHex, keyData.substring(colonIndex + 1));
                                    String resolvedKey = stringPair.getKey();
                                    String resolvedIv = stringPair.getValue();

                                    IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                    SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(resolvedKey), "AES");
                                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                    cipher.init(2, secretKey, iv);

                                    String attributesB64 = node.getString("a");
                                    String cleanAttributes = attributesB64.replace("-", "+").replace("_", "/").replace(",", "");
                                    byte[] attributeBytes = Base64.decode(cleanAttributes, Base64.NO_WRAP);
                                    String decryptedAttributes = new String(cipher.doFinal(attributeBytes), "UTF-8").trim();

                                    if (decryptedAttributes.startsWith("MEGA")) {
                                        decryptedAttributes = decryptedAttributes.substring(4);
                                    }

                                    JSONObject attributesJson = new JSONObject(decryptedAttributes);
                                    String encryptedName = attributesJson.getString("n");
                                    String filename = decodeName(encryptedName);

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
            if (!isBlank(normalized)) {
                return (DownloadConfig)getConfigMap().get(normalized);
            }
        } catch (Throwable t) {}

        return null;
    }

    public static boolean containsString(Collection collection, String target) {
        try {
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
            if (v < 248) {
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
        } else {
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
        if (str.length() < 2) {
            return null;
        }
        byte[] digest = new byte[str.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            int index = i * 2;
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
            res = fetchInternal(response, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, null, timeout, rangeHeader, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);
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
            if (effectiveUrl != null) effectiveUrl.setLength(0);

            // retry the same address once
            try {
                HttpResponse res;
                res = fetchInternal(null, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, null, timeout, rangeHeader, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);

                if (effectiveUrl != null && effectiveUrl.length() == 0) effectiveUrl.append(url);

                if (res != null) {
                    res.processHeaders(webHeadersMap);
                    if (effectiveUrl != null && effectiveUrl.length() == 0 && res.hasBody()) {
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
        // The index is keyed by the site's domain, as the settings store it.
        url = getDomainName(url);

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
            return String.format("#%06X", Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)) & 0x00FFFFFF);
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
        return color != null && !AppUtils.isTransparent(color) ? Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)) : Color.parseColor("#FF0000");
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

	public static final Set staticExtensions = new HashSet(Arrays.asList(".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"));


	public static boolean isNullOrEmptyText(String value) {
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

			return str.equals(storageRoot) || (str + "/").startsWith(storageRoot);
		} catch(Exception e1) {
			return false;
		}
    }


	public static String readResponse(HttpResponse httpResponse, long maxLen, boolean trim) {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		InputStream input = null;
		try {
			input = httpResponse.openStream();
			long length = 0L;
			int read;
			do {
				if ((read = input.read(buffer)) != -1) {
					length += read;
					sb.write(buffer, 0, read);
				} else {
					break;
				}
			} while (maxLen <= 0L || length < maxLen);

			String result = sb.toString();
			sb.reset();
			closeQuietly(input);

			return trim ? result.trim() : result;
		} catch(Throwable e) {
			closeQuietly(input);
			return "";
		}
	}
	
	
	public static String readTextBody(HttpResponse httpResponse, boolean textContentType, boolean trim) throws IOException {
		int read = 0;
		byte[] buffer = new byte[8192];
		StringBuilder body = new StringBuilder();
		InputStream input = null;

		try {
			String contentType = contentTypeOf(httpResponse.getHeaders(), httpResponse, AppUtils.getRangeHeader(httpResponse, httpResponse.getStatusCode() == 206));

			if (textContentType && !contentType.contains("text/") && !contentType.contains("application/javascript") && !contentType.contains("application/json")) {
				return "";
			}

			input = httpResponse.openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((read = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			body.append(new String(bytes.toByteArray()));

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
				input = new GZIPInputStream(new ByteArrayInputStream(buffer));
			} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
				input = new InflaterInputStream(new ByteArrayInputStream(buffer));
			} else {
				input = new ByteArrayInputStream(buffer);
			}

			byte[] temp = new byte[8192];
			int read;
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			try {
				while ((read = input.read(temp)) != -1) {
					result.write(temp, 0, read);
				}
			} catch (Throwable x) {
				// keep whatever was decoded before the failure
			}

			return result.size() > 0 ? result.toString() : new String(buffer);
		} catch (Throwable ex) {
			// fall back to the raw bytes
		}

		return new String(buffer);
	}
	

    public static ChallengeResult getChallengeResult(Context context, boolean workerThread) {
        return AppUtils.isChallengeEnabled(context, false) ? AppUtils.getSettings(context).getChallenge(workerThread) : null;
    }
    
    public static Scheduler scheduler = null;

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
        return new File(context.getDir("sessions", Context.MODE_PRIVATE), "idm.session").getAbsolutePath();
    }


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
				any.setValue(null);
				((AtomicLong) any.getTimestamp()).set(0);
			}
		} catch(Throwable e) {
		}
        return clipboard;
    }


    public static String getTagOrDefault(TextView contentView, String defaultResult) {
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
