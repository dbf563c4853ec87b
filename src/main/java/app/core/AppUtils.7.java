package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public abstract class AppUtils {

    public static SettingsState settings;

    static public final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static int threadCount = 8;
    /**
     * Entries are lowercase, and lookups here pass an already lowercased extension, so new entries
     * must be lowercase too.
     */
    public static final Set<String> TORRENT_EXTENSIONS =
            new HashSet<>(Arrays.asList("torrent"));
    public static final Set<String> subtitleExtensions = new HashSet<>(Arrays.asList(
            "srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"));
    public static final Set<String> imageExtensions = new HashSet<>(Arrays.asList(
            "iso", "img", "bin", "dmg"));

    public static final Pattern themeUrlPattern = Pattern.compile(
            "^((https?|idmtheme)://)?(www\\.)?vendor.example/theme/id/([\\d]+)", Pattern.CASE_INSENSITIVE);

    public static AtomicInteger counter = new AtomicInteger();
    public static List pending = createList();

    public static boolean ready = false;
    /**
     * Group 1 captures the digits. A comma, spaces and any of ':', '|' or '=' may sit before them,
     * because '|' inside the brackets is a literal.
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);

    public static final Map hostLimits = new LinkedHashMap();
    public static final SiteSettingsIndex siteSettings = new SiteSettingsIndex(true);
    public static final Gson gson = new Gson();
    public static final Object lock = new Object();

    public static final TaskQueue primaryQueue = new TaskQueue();
    public static final TaskQueue secondaryQueue = new TaskQueue();

    public static Long cachedValue = null;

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
            initServices(appContext(), threads);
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
        if (isSpeed && settingsOf(appContext()).isSmartMode())
            return formatSizeExtended(size, fsize, name, isUnknown);
        else
            return formatSizeBasic(size, fsize, name, isUnknown);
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
        Credential c = parseCredential(uri);
        return c != null && c.isTorrent();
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
            String host = getHost(url);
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
                    WebsiteSettingsInfo owner = siteSettings.getInfo(settings.getDomain(), true);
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
        return validator.isIpv4(url) || validator.isIpv6(url);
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
                    PICTURE_EXTENSIONS.contains(extension) ||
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
        return settingsOf(context).isAutoDownload() && isFeatureOn(context, false);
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

        String host = getBaseDomain(url);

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
        String host = getHost(url);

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

            String host = lastPart(getHost(url), ".");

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

                if (credential != null) {
                    String fi = credential.getFileName();
                    name = fi;
                }

            } catch (Exception ex) {
            }

            cookies = getCookieHeader(context);

            StringBuilder list = new StringBuilder();
            AtomicInteger passcode = new AtomicInteger(0);

            // The range "bytes=0-" asks for the whole body from the start, so 206 as well as 200
            // counts as success below.
            connection = openConnection(null, list, source.toString(),
                    networkOf(context, false).getUserAgent(), uri, name,
                    (credential != null) ? credential.getReferer() : null,
                    (credential != null) ? credential.getCookie() : null,
                    cookies, null, source.toString(), 13000, "bytes=0-",
                    threadCount, false, new AtomicBoolean(false), null, null);

            if (connection == null)
                return false;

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

                if (settingsOf(context).isExtensionAllowed(name.substring(s + 1)))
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
}
