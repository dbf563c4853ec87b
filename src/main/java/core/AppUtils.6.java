package core;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.webkit.WebViewCompat;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.frostwire.jlibtorrent.Priority;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import javax.net.ssl.SSLException;

public abstract class AppUtils {
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public final static Map<String, Integer> domainIds = new LinkedHashMap<>();
    public final static Set<String> blockedNames = new HashSet<>();
    public final static SiteSettingsIndex defaultSiteIndex = new SiteSettingsIndex(true);
    public final static Set<String> reservedFolderNames = new HashSet<String>(Arrays.asList(".hidden", "General",
            "Compressed", "Documents", "Music", "Videos", "Photos", "Programs",
            "Torrents", "Subtitles", "Others"));

    public final static AtomicBoolean factoryReady = new AtomicBoolean(false);
    public final static AtomicInteger requestCounter = new AtomicInteger(0);
    public static SiteSettingsIndex siteSettingsIndex;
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
                throw new DownloadError(109, appContext().getString(R.string.error_unsupported_url));

            HttpResponse res;
            res = fetchInternal(response, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, rangeHeader, timeout, authorization, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);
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
            effectiveUrl.setLength(0);

            // retry the same address over plain http
            url = url.replaceFirst("(?i)https://", "http://");
            try {
                HttpResponse res;
                res = fetchInternal(null, effectiveUrl, url, preferPrimary, cookie, authHeader, proxyHeader, cfClearance, userAgent, referer, rangeHeader, timeout, authorization, retryTime, throwErrors, invalidCFClearance, requestId, requestRef, webHeadersMap);

                if (effectiveUrl.length() == 0) effectiveUrl.append(url);

                if (res != null) {
                    res.processHeaders(webHeadersMap);
                    if (effectiveUrl.length() == 0 && res.hasBody()) {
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
                builder.header("Origin", originOf(referer));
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
                Call call = getFactory(preferPrimary).newCall(builder.build());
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
        url = normalizeUrl(url);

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
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) appContext().getSystemService(Context.NETWORK_STATS_SERVICE);

        NetworkStats networkStats = networkStatsManager.querySummary(networkType, subscriberId, startTime, System.currentTimeMillis());
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        boolean found = false;
        long globalRxBytes = 0;
        long globalTxBytes = 0;

        boolean appUid = getSettings(appContext()).isAllUids();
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
            String rootPath = getSettings(appContext()).getDownloadRoot();
            String oneDmPath = getSettings(appContext()).isDefaultRoot() || rootPath.endsWith("/1DM") ? null : rootPath.endsWith("/1DM") ? rootPath : rootPath + "/1DM";
            String fmAppPath1 = getStorageDir(appContext(), true);
            String fmAppPath2 = getStorageDir(appContext(), false);

            if (currentPath.equals(rootPath) || matchesPath(currentPath, oneDmPath) || matchesPath(currentPath, fmAppPath1) || matchesPath(currentPath, fmAppPath2)) return downloadPath;

            if (currentPathFd.getParentFile() != null) {
                String parentPath = currentPathFd.getParentFile().getAbsolutePath();
                if (parentPath.equals(rootPath) || matchesPath(parentPath, oneDmPath) || matchesPath(parentPath, fmAppPath1) || matchesPath(parentPath, fmAppPath2)) {
                    if (stripRootFolder && reservedFolderNames.contains(currentPathFd.getName())) return downloadPath;
                    downloadPath = stripSuffix(downloadPath, "/");
                    downloadPath += "/" + currentPathFd.getName();
                    return downloadPath;
                }
            } else {
                if (!stripRootFolder) {
                    downloadPath = stripSuffix(downloadPath, "/");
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
                    relativePath = trimSlashes(relativePath, "/");

                    if (stripRootFolder && reservedFolderNames.contains(relativePath)) return downloadPath;

                    downloadPath = stripSuffix(downloadPath, "/") + "/" + relativePath;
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

    public static Object firstNonNull(Object a, Object b) {
        return a != null ? a : b;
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
            return String.format("#%06X", Color.argb(Color.alpha(color), Color.green(color), Color.blue(color), Color.red(color)) & 0x00FFFFFF);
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

    public static Priority[] parsePriorities(String data) {
        if (TextUtils.isEmpty(data))
            return null;

        String[] values = data.split(",", -1);
        Priority[] priorities = new Priority[values.length];
        for (int i = 0; i < values.length; ++i) {
            priorities[i] = toPriority(parseInteger(values[i]), Priority.NORMAL);
        }

        return priorities;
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
        return color != null && !AppUtils.isTransparent(color) ? Color.argb(Color.alpha(color), Color.green(color), Color.blue(color), Color.red(color)) : Color.parseColor("#FF0000");
    }

    public static LinkInfo parseQuery(String url, AtomicReference requestRef) {
        StringBuilder effectiveUrl = new StringBuilder();
        String response = fetchText(url, effectiveUrl, null, AppUtils.getSettings(AppUtils.appContext()).isSecure(), 30 * 1000, AppUtils.getUserAgent(AppUtils.appContext()), requestRef, false, null);
        if (!TextUtils.isEmpty(response)) {
            LinkInfo result = parseLinkInfo(response.replace("&quot;", "\""), url);
            if (result == null && effectiveUrl.length() > 0) {
                // retry with the redirected address, without its query and a trailing /sent
                url = effectiveUrl.toString();
                int pos = url.indexOf('?');
                if (pos != -1) {
                    String url2 = url.substring(0, pos);
                    url2 = stripSuffix(url2, "/");
                    if (url2.endsWith("/sent")) {
                        url2 = url2.substring(0, url2.length() - "/sent".length());
                    }

                    response = fetchText(url2, null, null, AppUtils.getSettings(AppUtils.appContext()).isSecure(), 30 * 1000, AppUtils.getUserAgent(AppUtils.appContext()), requestRef, false, null);
                    if (!TextUtils.isEmpty(response)) {
                        result = parseLinkInfo(response.replace("&quot;", "\""), url2);
                    }
                }
            }

            return result;
        }

        return null;
    }

}
