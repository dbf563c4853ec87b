package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.frostwire.jlibtorrent.Priority;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class AppUtils {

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

    public static final Object LOCK = new Object();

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
            String host = getDomain(fileUrl);
            if (host.equals("drive.google.com") || host.equals("docs.google.com")) {
                resolvedUrl = null;
                List<StringPair> pairs = queryPairs(fileUrl);
                Iterator it = pairs.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StringPair pair = (StringPair) it.next();
                    if ("id".equalsIgnoreCase(pair.ۦۖۨ()) && !TextUtils.isEmpty(pair.ۦۖ۬())) {
                        resolvedUrl = String.format(Locale.ROOT, "https://drive.google.com/uc?export=download&id=%s", pair.ۦۖ۬());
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
                                        String body = response.getBody();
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
                            String body = response.getBody();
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
        clearPartial(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ(), debug);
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
            in = file.openStream();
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
        String domain = getDomain(url);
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
            in = file.openStream();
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
        String domain = getDomain(url);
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
            PreferenceManager.getDefaultSharedPreferences(appContext()).edit().putString("cpjce", value).commit();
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
}
