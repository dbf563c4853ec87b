package app.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.frostwire.jlibtorrent.swig.posix_wrapper;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

// Static state and helper methods for URLs, file paths, hex encoding, overlay and install
// permission checks, text styling and network setup. Some helpers used here are declared
// elsewhere in this class.
public abstract class AppUtils {

    public static final Pattern URL_SCHEME_PATTERN = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public static String savedValue = null;

    public static Activity currentActivity;
    public static Scheduler scheduler;

    public static Map cache;

    public static final Map pendingTasks = new LinkedHashMap();
    public static final Map priorities = new HashMap();
    public static AtomicInteger counter = new AtomicInteger();

    public static String lastValue = null;

    public static final Map sessionCache = new HashMap();

    public static Context appContext;
    public static AppSettings appSettings;
    public static AppState appState;

    public static ProxyConnectionFactory defaultProxyFactory;
    public static ProxyConnectionFactory proxyFactory;

    public static final Set TORRENT_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"torrent"}));
    public static final Set SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(new String[]{"srt", "vtt", "sub", "ttml", "sbv", "ssa",
            "ass"}));
    public static final Set CATEGORY_FOLDERS = new HashSet<>(Arrays.asList(new String[]{".hidden", "General", "Compressed",
            "Documents", "Music", "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"}));

    public static String faqUrl = "https://www.help.example/faq?id=42";

    public static byte[] digestKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final DownloadQueue primaryQueue = new DownloadQueue();
    public static final DownloadQueue secondaryQueue = new DownloadQueue();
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
        DownloadQueue dq = isPrimary ? primaryQueue : secondaryQueue;
        StringPair sp = (StringPair) dq.get(key);
        if (sp != null) {
            sp.ۦۖۦ(k);
            sp.ۦۖۧ(k2);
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

    public static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static StringBuilder appendHexByte(StringBuilder stringBuilder, byte b, boolean upper) {
        char[] table = upper ? HEX_UPPER : HEX_LOWER;
        stringBuilder.append(table[(b >> 4) & 0x0F]).append(table[b & 0x0F]);
        return stringBuilder;
    }

    public static boolean isAscii(String s) {
        return s.matches("[\u0000-\u0080]+");
    }

    public static void copyFileCallback(ArchiveFile fd, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        copyFileToUri(fd, context, uri, path, errorListener, value);
    }

    public static int hexValue(char c) {
        if ('0' <= c && c <= '9') return c - '0';
        if ('A' <= c && c <= 'F') return c - 'A' + 10;
        if ('a' <= c && c <= 'f') return c - 'a' + 10;
        return -1;
    }

    public static void moveFileCallback(ArchiveFile fd, Context context, Uri uri, String path, ErrorListener errorListener, String value) {
        moveFileToUri(fd, context, uri, path, errorListener, value);
    }

    public static String formatSize(boolean si, long bytes) {
        return formatSizeDetailed(si, bytes, 2, null, false);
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
            ArchiveFile fd = new ArchiveFile(dw.ۦۗۛ(), dw.ۦۘۗ());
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
            ArchiveFile fd = new ArchiveFile(dw.ۦۗۛ(), dw.ۦۘۗ());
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

    public static boolean fileAvailable(ArchiveFile fd, String file) {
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

}
