package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.TorrentStatus;
import com.google.gson.Gson;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AppUtils {

    public static boolean deleteFlag = false;

    public static ProxyConnectionFactory proxyFactory;
    public static ProxyConnectionFactory fallbackProxyFactory;

    public static final Cache cache = new Cache();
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
    public static final Gson gson = new Gson();
    public static final Random random = new Random();
    public static final Map lastBitmapFetchMap = new HashMap<>();
    public static final Object lock1 = new Object();
    public static final Object lock2 = new Object();
    public static final Object lock3 = new Object();
    public static AesCipher aesCipher;
    public static List trustedHosts;
    public static List blockedHosts;

    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern segmentPattern = Pattern.compile("[_-]?seg(ment)?[_-]?[0-9]+[_.-]", Pattern.CASE_INSENSITIVE);

    public static void deleteDownload(Context context, DownloadInfo info, boolean deleteFlag, boolean isDeleteChecked) {
        try {
            if (isNullOrEmpty(info.ۦۗۛ()) || isNullOrEmpty(info.ۦۘۗ())) {
                return;
            }
            if (info.ۥۡۧۗ()) {
                String sdcardPath = getStorageRoot(context, true);
                String sdcardPath2 = getStorageRoot(context, false);
                String internalPath = context.getCacheDir().getAbsolutePath();
                String prefix = (info.ۦۢۙ() ? info.ۦۛ۠() : info.ۦۘۗ()) + ".";
                ArchiveFile tempDir = new ArchiveFile(info.ۦۗۛ() + (info.ۦۡۚ() ? "" : "/.tmp"));
                List<ArchiveFile> matched = tempDir.listFiles(entry -> matchesMainTemp(prefix, entry));
                if (matched != null) {
                    for (ArchiveFile f : matched) {
                        f.deleteEntry();
                    }
                    matched.clear();

                    if (!TextUtils.isEmpty(sdcardPath2)) {
                        ArchiveFile sdTempDir = new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp");
                        List<ArchiveFile> sdMatched = sdTempDir.listFiles(entry -> matchesExternalTemp(prefix, entry));
                        if (sdMatched != null) {
                            for (ArchiveFile f : sdMatched) {
                                f.deleteEntry();
                            }
                            sdMatched.clear();
                        }
                    }

                    if (!TextUtils.isEmpty(sdcardPath)) {
                        ArchiveFile sdTempDir2 = new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp");
                        List<ArchiveFile> sd2Matched = sdTempDir2.listFiles(entry -> matchesSdTemp(prefix, entry));
                        if (sd2Matched != null) {
                            for (ArchiveFile f : sd2Matched) {
                                f.deleteEntry();
                            }
                            sd2Matched.clear();
                        }
                    }

                    if (!TextUtils.isEmpty(internalPath)) {
                        ArchiveFile cacheTempDir = new ArchiveFile(internalPath + "/.tmp");
                        List<ArchiveFile> cacheMatched = cacheTempDir.listFiles(entry -> matchesCacheTemp(prefix, entry));
                        if (cacheMatched != null) {
                            for (ArchiveFile f : cacheMatched) {
                                f.deleteEntry();
                            }
                            cacheMatched.clear();
                        }
                    }

                } else {
                    List<ThreadInfo> threads = DownloadDatabase.getInstance().getThreadDao().getThreadInfos(info.ۦۛ۠());
                    for (ThreadInfo thread : threads) {
                        try {
                            buildBodyFile(info, thread).delete();
                        } catch (Throwable e) {
                        }
                        // The second file only exists when one of these conditions does not hold
                        boolean isSingleThread = !info.ۦۡۤ() && !info.ۦ۟ۡ() && TextUtils.isEmpty(thread.ۦۖۢ());
                        boolean isSingleAudio = !info.ۦۡۧ() || info.ۦۚۤ() == 1;
                        boolean isSingleVideo = !info.ۦۤ۬ۗ() || info.ۦۚۤ() == 2;
                        if (isSingleThread && isSingleAudio && isSingleVideo) {
                            continue;
                        }
                        try {
                            buildMetaFile(info, thread).delete();
                        } catch (Throwable e) {
                        }
                    }
                    if (info.ۦۢۚ() || info.ۦۜ۟()) {
                        if (info.ۦۢۚ()) {
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt.mp4").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.aac").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.mp3").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.mp4").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.aac").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.mp3").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                        } else if (info.ۦۛ۟() == 3) {
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.aac").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.txt.mp3").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.aac").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_a.mp3").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.aac").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp3").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.aac").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp3").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_a.aac").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_a.mp3").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile.aac").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile.mp3").delete();
                            }
                        } else {
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.txt.mp4").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.ts").delete();
                            new ArchiveFile(info.ۦۗۛ() + "/.tmp", info.ۦۛ۠() + "_v.mp4").delete();
                            if (!TextUtils.isEmpty(sdcardPath2)) {
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(sdcardPath2 + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(sdcardPath)) {
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(sdcardPath + "/Android/data/" + context.getPackageName() + "/cache/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                            if (!TextUtils.isEmpty(internalPath)) {
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile_v.mp4").delete();
                                new ArchiveFile(internalPath + "/.tmp", info.ۦۛ۠() + "_ofile.mp4").delete();
                            }
                        }
                    }
                }
            }
            if (deleteFlag) {
                ArchiveFile file = new ArchiveFile(info.ۦۗۛ(), info.ۦۘۗ());
                List<ArchiveFile> children = new ArrayList<>();
                collectChildren(file.listChildren(), children);
                file.delete();
                clearEntries(children);
            }
            if (info.ۦۢۛ()) {
                deleteFileAt(info.ۦۚۙ().ۦۗۙ());
                deleteFileAt(info.ۦۚۙ().ۦۗۖ());
                deleteSubtitlesIn(info.ۦۗۛ(), info.ۦۘۥ());
            }
            if (isDeleteChecked && (deleteFlag || !new ArchiveFile(info.ۦۗۛ(), info.ۦۘۗ()).exists())) {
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

    public static void deleteParentDir(ArchiveFile target) {
        try {
            if (target.getParentPath() != null) {
                new ArchiveFile(target.getParentPath()).deleteTree();
            }
        } catch (Throwable e) {
        }
    }

    public static int applyAlpha(int color, float alphaFactor, float blendAmount) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);
        double a = Color.alpha(color);

        if (alphaFactor * a >= 255 || alphaFactor < 0 || color == -1) {
            return mixColor(-16777216, color, blendAmount);
        }
        return Color.argb((int) a, (int) r, (int) g, (int) b);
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
        if (aesCipher == null) {
            aesCipher = new AesCipher();
        }
        return aesCipher.decrypt(value);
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
                new ArchiveFile(path).deleteTree();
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
        String p1 = normalizeName(path1.toLowerCase());
        String p2 = normalizeName(path2.toLowerCase());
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
            String rootPath = stripTrailingSlash(getStorageRoot(context, false), "/");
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
        if (aesCipher == null) {
            aesCipher = new AesCipher();
        }
        return aesCipher.encrypt(value);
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

}
