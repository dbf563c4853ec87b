package app.core;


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

/**
 * Declared abstract so it is not instantiated directly; every member is static, so this state is
 * shared across the whole process.
 */
public abstract class AppUtils {

    public static Map sessionMap;
    public static SiteSettingsIndex aesCipher;
    public static AppSettings appSettings;
    public static Activity currentActivity;
    public static Scheduler scheduler;
    public static Context appContext;
    public static AppPreferences appPreferences;
    public static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean loaded = new AtomicBoolean(false);
    public static Map sessionCache;
    public static Map pendingRequests;
    public static List blockedHosts;
    public static List allowedHosts;
    public static DataRepository primaryRepository;
    public static DataRepository secondaryRepository;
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
    public static final Pattern themeUrlPattern = Pattern.compile("^((https?|idmtheme)://)?(www\\.)?vendor.example/theme/id/([\\d]+)", 2);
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
    /**
     * Unlike quotedUriPattern, the value may be unquoted; the lazy group stops at the first quote,
     * comma or end of input.
     */
    public static Pattern uriPattern = Pattern.compile(",? *URI *[:|=] *\"?(.+?)(\"|,|$)", 2);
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
    public static final TaskRegistry primaryRegistry = new TaskRegistry();
    public static final TaskRegistry secondaryRegistry = new TaskRegistry();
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
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)$", 2);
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
        Set set = (Set) keyedSets.get(key);
        if (set == null) {
            set = new HashSet();
            keyedSets.put(key, set);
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

}
