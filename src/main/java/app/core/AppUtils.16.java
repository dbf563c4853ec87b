package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

// MIME type lookup, host and file name helpers, and loaders for the settings read from preferences.
// The other members of this class are declared elsewhere.
public abstract class AppUtils {
    public static Map<String, String> mimeTypes = null;
    public static Map<String, List<ScriptRule>> scriptRules = null;
    public static final Map<String, String> mimeToExtension = new HashMap<>();
    public static AtomicBoolean configLoaded = null;
    public static DisplayMetrics displayMetrics = null;
    /**
     * Captures the segment length in group 1 and the optional offset in group 3. For example,
     * "EXT-X-BYTERANGE:1000@200" gives 1000 and 200. Inside the brackets, '|' is a literal
     * character, so ':', '|' and '=' are all accepted as separators.
     */
    public static Pattern byteRangePattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", Pattern.CASE_INSENSITIVE);
    public static final Map<String, Map<String, String>> siteSettings = new HashMap<>();
    public static final Set<String> b64Whitelist = new HashSet<>();
    public static final Set<String> dbdList = new HashSet<>();
    public static final Gson gson = new Gson();
    public static final Object mimeLock = new Object();
    public static final Object scriptRulesLock = new Object();
    public static final UtilsState utilsState = new UtilsState();
    public static Long cachedLongValue = null;

    /**
     * Gives the lowercased, comma-joined ABI list, e.g. "arm64-v8a,armeabi-v7a".
     */
    public static String getAbiList() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS).toLowerCase();
    }

    public static Credential findCredential(String url) {
        try {
            String host = extractHost(url);
            if (!isEmptyString(host)) {
                // Entries are tried in map iteration order, and the first exact or subdomain match
                // is returned. Any exception yields null.
                for (Map.Entry<String, Credential> entry : ((Map<String, Credential>) getCredentials()).entrySet()) {
                    if (host.equals(entry.getKey())) {
                        return entry.getValue();
                    }

                    if (entry.getValue().isSubdomainMatch()) {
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

        return !isEmptyString(mimeType) ? mimeType : "";
    }

    public static String getMimeTypeFromName(String path) {
        String mimeType = "";
        if (!isEmptyString(path) && path.contains(".")) {
            // The extension table is filled lazily on first use.
            if (mimeToExtension.size() == 0) {
                initMimeTypes(null);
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
        loadDesktopUa(gson, preferenceReader.getString("d_desktop_ua"));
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
                scriptRules = DownloadManager2.getInstance(getSessionId()).getScriptRules();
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
            length = parseLongOr(contentLength, 0);

            if (length <= 0 && !isEmptyString(url) && url.contains("/")) {
                length = parseLongOr(url.substring(url.lastIndexOf('/') + 1), 0);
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
            if (!isEmptyString(contentRange) && contentRange.contains("/")) {
                // "bytes 0-99/5000" gives 5000.
                length = parseLongOr(contentRange.substring(contentRange.lastIndexOf('/') + 1), 0);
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
            contentLength = parseLongOr(response.getHeader("Content-Length"), 0);
        } catch (Throwable e) {
            // If reading Content-Length fails, 0 is returned at once and the other headers are not
            // consulted.
            return 0;
        }

        if (checkContentRange) {
            try {
                String contentRange = response.getHeader("Content-Range");
                if (!isEmptyString(contentRange) && contentRange.contains("/")) {
                    long contentLength2 = parseLongOr(contentRange.substring(contentRange.lastIndexOf('/') + 1), 0);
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
                contentLength = parseLongOr(response.getHeader("X-TTDB-L"), 0);
            }
        } catch (Throwable e) {
            //ignore
        }

        return contentLength > 0 ? contentLength : 0;
    }

    public static String getDomainName(String url) {
        String domainName = "";
        try {
            if (isEmptyString(url)) {
                return "";
            }

            url = trimChars(url.toLowerCase(), ". ");
            int index = "https://".length();
            index = url.indexOf('/', index);
            if (index != -1) {
                url = url.substring(0, index);
            }

            String host = new URI(url).getHost();
            if (isEmptyString(host)) {
                host = url.startsWith("www.") ? url.substring("www.".length()) : url;
                host = trimChars(host, ". ");
                domainName = host.contains(".") ? host : "";
            } else {
                host = host.startsWith("www.") ? host.substring("www.".length()) : host;
                host = trimChars(host, ". ");
                domainName = host.contains(".") ? host : "";
            }
        } catch (Exception ignored) {
            if (url.startsWith("https://")) {
                url = url.substring("https://".length());
                url = trimChars(url, ". ");
            }

            if (url.startsWith("http://")) {
                url = url.substring("http://".length());
                url = trimChars(url, ". ");
            }

            if (url.startsWith("www.")) {
                url = url.substring("www.".length());
                url = trimChars(url, ". ");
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
                            if (TextUtils.isEmpty(rule.getHost())) {
                                return rule;
                            } else if (matchesScriptRule(normalizedUrl, fullHost, domain, rule.getPattern(), rule.getHost())) {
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
            context = (Context) resolveContext(context, getSessionId());
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    public static void loadReplacements(Gson gson, String data) {
        try {
            // Null data, or JSON that parses to null, leaves the map empty with no marker entry.
            siteSettings.clear();
            if (data == null) {
                return;
            }

            Map<String, Map<String, String>> items = gson.fromJson(data, new TypeToken<Map<String, Map<String, String>>>() {
            }.getType());
            if (items != null) {
                // An empty map is kept as a marker entry so that loaded-but-empty differs from not loaded
                if (items.size() == 0) {
                    siteSettings.put("EMPTY", new HashMap<>(0));
                } else {
                    siteSettings.putAll(items);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
