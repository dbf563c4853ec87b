package app.core;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

// Helpers for magnet links, intent URL handling, host and URL checks, settings flags and sharing.
public abstract class AppUtils {

    /**
     * Matches an optional comma, then METHOD or MEATHOD, then ':', '=' or '|', then AES-128,
     * ignoring case. For example ",method=AES-128" matches.
     */
    public static Pattern aesMethodPattern = Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is the length and group 3 the optional offset after ':', '@' or '|'. For example
     * "EXT-X-BYTERANGE:1024@2048" gives 1024 and 2048, and "EXT-X-BYTERANGE:1024" leaves group 3
     * null.
     */
    public static Pattern byteRangePattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", Pattern.CASE_INSENSITIVE);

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
            if (intent != null && intent.getData() == null && !isNullOrBlank(intent.getAction())) {
                boolean torrents;
                String searchEnabled;
                String query;

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND) || intent.getAction().equalsIgnoreCase(Intent.ACTION_SENDTO)) {
                    if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

                        if (!isNullOrBlank(text)) {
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
                                            intent.setData(Uri.parse(urlTitleList.get(0).ۦۖۨ()));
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
            if (!downloadInfo.ۦۢۛ()) {
                return;
            }

            error_code ec = new error_code();
            add_torrent_params addTorrentParams = add_torrent_params.parse_magnet_uri(downloadInfo.ۦۛۢ(), ec);

            // A non-zero error code means the magnet link failed to parse, and downloadInfo is
            // left untouched.
            if (ec.value() != 0) {
                return;
            }

            downloadInfo.ۦۥۢ(addTorrentParams.getName());
            // The name is stored before the hash. If this line throws, the name stays set without
            // the hash.
            downloadInfo.ۦۚۙ().ۦۙۖ(addTorrentParams.getInfo_hash().to_hex());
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

            downloadInfo.ۦۥۢ(addTorrentParams.getName());
            downloadInfo.ۦۚۙ().ۦۙۖ(addTorrentParams.getInfo_hash().to_hex());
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
                            String domain = getDomain(host);

                            if (googleHosts.size() == 0) {
                                // With no configured hosts, this returns on the first non-null URL
                                // that has a host. Later URLs are not checked.
                                return domain.endsWith("accounts.google") || domain.endsWith("accounts.youtube");
                            } else {
                                String fullHost = getFullHost(url);

                                for (Map.Entry<String, StringPair> entry : googleHosts.entrySet()) {
                                    if (matchesHost(fullHost, host, domain, entry.getKey(), entry.getValue().ۦۖۨ())) {
                                        if (path != null) {
                                            path.setLength(0);
                                            path.append(entry.getValue().ۦۖ۬());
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
                        String fullHost = getFullHost(url);
                        String domain = getDomain(host);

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
                    if (matchesPattern(message, entry.getKey(), entry.getValue())) {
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
                String fullHost = getFullHost(url);
                String domain = getDomain(host);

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
        showToast(context, message, Toast.LENGTH_LONG);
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
                        String fullHost = getFullHost(url);
                        String domain = getDomain(host);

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

    public static void shareFile(Activity activity, ArchiveFile currentFile, String packageName) {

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
                String fullHost = getFullHost(url);
                String domain = getDomain(host);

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
                String fullHost = getFullHost(url);
                String domain = getDomain(host);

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

        return (lastDay < currentDay);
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
            ArchiveFile currentFile = new ArchiveFile(file);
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
        if (!isNullOrBlank(filePath)) {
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
            ArchiveFile currentFile = new ArchiveFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());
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
        ArchiveFile currentFile = new ArchiveFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());

        // A missing file throws an Exception whose message is built from the string resource and
        // the quoted file name.
        if (!currentFile.exists()) {
            throw new Exception(context.getString(R.string.ۦۘ۟, "\"" + downloadInfo.ۦۘۗ() + "\""));
        }

        Uri uri = currentFile.getUri();
        String mimeType = AppUtils.getMimeType(context, uri, currentFile.getPath());
        mimeType = AppUtils.resolveMimeType(mimeType, downloadInfo.ۦۗۥ());
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!isNullOrBlank(mimeType)) {
            intent.setType(mimeType);
        } else {
            intent.setType("*/*");
        }

        intent.putExtra(Intent.EXTRA_TITLE, "Checkout " + downloadInfo.ۦۘۗ());
        intent.putExtra(Intent.EXTRA_SUBJECT, "Checkout " + downloadInfo.ۦۘۗ());
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (Exception e) {
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }

    public static boolean startsWithPath(String currentPath, ArchiveFile currentFile) {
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


}
