package app.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import androidx.collection.LruCache;
import com.aspsine.multithreaddownload.R;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.bdecode_node;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.torrent_info;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public abstract class AppUtils {

    public static Context appContext;
    public static boolean readyFlag = false;

    public static DisplayMetrics cachedDisplayMetrics = null;

    public static Map pendingMap;
    public static Map resourceMap;
    public static Pattern MEDIA_SEQUENCE_PATTERN = Pattern.compile("^#EXT-X-MEDIA-SEQUENCE *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern SUBTITLES_PATTERN = Pattern.compile(",? *TYPE *[:|=] *SUBTITLES", Pattern.CASE_INSENSITIVE);
    public static Pattern RESOLUTION_PATTERN = Pattern.compile(",? *RESOLUTION *[:|=] *([0-9]+ *x *[0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern AVERAGE_BANDWIDTH_PATTERN = Pattern.compile(",? *AVERAGE-BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static final Set staticExtensions = new HashSet(Arrays.asList(".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"));


    public static final Cache cache = new Cache();
    public static final Map hostMap = new HashMap();

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static String uuidKey = "UUID1";
    public static String faqUrl = "https://www.app-site.example/idmp/faq?id=41";
    public static String cachedValue = null;
    public static final LruCache lruCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean checkedFlag = false;
    public static AtomicBoolean deferredFlag = null;
    public static final AtomicBoolean primaryEnabled = new AtomicBoolean(true);
    public static final AtomicBoolean secondaryEnabled = new AtomicBoolean(true);
    public static final AtomicInteger counter = new AtomicInteger(0);
    public static final TaskQueue downloadQueue = new TaskQueue();
    public static final TaskQueue secondaryQueue = new TaskQueue();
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
            throw new DownloadError(121, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getSessionId())).getString(R.string.ۦۘۘ));
        }

        HttpResponse httpResponse = null;

        try {

            String url = buildUrl(appContext, null);

            JSONObject params = new JSONObject();

            httpResponse = sendRequest(url, params, turbo, disconnected);

            if (httpResponse.isSuccessful()) {

                byte[] data = readResponseBytes(httpResponse, false, true);

                String result = bytesToString(data);

                if ("-16".equals(result)) {
                    throw new DownloadError(167, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getSessionId())).getString(R.string.ۦ۠ۘ, "Mega"));
                }
            }
        } catch (Throwable th) {
            if (th instanceof DownloadError) {
                throw (DownloadError) th;
            }
        } finally {
            closeResponse(httpResponse);
        }

        throw new DownloadError(121, ((Context) AppUtils.getLocalizedContext(appContext, AppUtils.getSessionId())).getString(R.string.ۦۘۘ));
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

            HttpRequest2.HttpRequestBuilder reb = new HttpRequest2.HttpRequestBuilder().setUrl(new URL("https://www.app-site.example/idm_check"));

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

            List<String> dbids = dm.getBidList();

            for (String id : dbids) {
                if (ids.length() > 0) {
                    ids.append(",");
                }

                ids.append(id);
            }

            data.append("&dbisids=").append(ids);


            StringBuilder bids = new StringBuilder();
            StringBuilder bidVersions = new StringBuilder();

            Map<String, String> bidsMap = dm.getBidVersions();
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

            TypedPayload payload = TypedPayload.create(null, dataString);

            reb.setBody(payload);

            HttpRequest2.HttpRequestBuilder builder = reb;

            r = getHttpClient(false).newCall(builder.build()).execute();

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
            closeResponse(r);
        }

        return new HashMap(0);
    }
}
