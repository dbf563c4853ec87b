package core;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.LruCache;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {
    public static Map cachedMap;
    public static final Map pendingMap = new HashMap();
    public static String userAgentCache = null;
    public static boolean uaReady = false;
    /**
     * sizeOf is not overridden, so the limit counts entries.
     */
    public static final LruCache lruCache = new LruCache(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean linkFlag = false;
    /**
     * After BANDWIDTH, any of ":", "|" or "=" is accepted, with an optional leading comma and
     * spaces. Group 1 holds the digits.
     */
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);
    public static final Map memo = new HashMap();
    public static final Map orderedMap = new LinkedHashMap();

    public static Long cachedTimestamp = null;

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. The (.*) groups are greedy, so the most specific
     * patterns have to be tried first.
     */
    public static final Pattern FILE_KEY_PATTERN = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern FILE_PATTERN = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern FOLDER_FILE_PATTERN = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    public static final Pattern FOLDER_KEY_PATTERN = Pattern.compile("^#F!(.*)!(.*)$", 2);
    public static final Pattern FOLDER_PATTERN = Pattern.compile("^folder/(.*)#(.*)$", 2);
    public static final Pattern SUBFOLDER_PATTERN = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", 2);

    /**
     * The flag is set to true only when a stored colour exists and is never reset, so callers must
     * pass it in as false.
     */
    public static int getAccentColor(Context context, AtomicBoolean atomicBoolean) {
        SessionPrefs sessionPrefs;
        Integer storedColor;
        sessionPrefs = AppUtils.getSessionPrefs(context);
        storedColor = sessionPrefs.getStoredColor();
        if (storedColor != null) {
            atomicBoolean.set(true);
            return (int) storedColor;
        }
        return Color.parseColor("#8CA638");

    }

    public static Integer[] parseIntsOrDefault(String s, Integer[] defaults) {
        try {
            if (AppUtils.isBlank(s)) {
                return defaults;
            }
            // Limit -1 keeps empty and trailing tokens, so "1,,3," yields four slots. Any throw
            // returns the defaults as a whole.
            String[] tokens = s.split(",", -1);
            Integer[] result = new Integer[tokens.length];
            for (int i = 0; i < tokens.length; ++i) {
                String token = tokens[i];
                int parsed = AppUtils.parseIntSafe(token, 0);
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
            // Without a limit, trailing empties are dropped, but an inner empty or spaced token
            // makes parseInt throw and the whole result becomes null. Duplicates keep first-seen
            // order: "3,1,3" gives [3,1].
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
        // Names are upper-cased, so "abc" and "ABC" share one file. Mode 0 is
        // Context.MODE_PRIVATE.
        path = new File(context.getDir("torrents", 0), name.toUpperCase() + ".torrent").getAbsolutePath();
        return path;
    }

    public static String getSessionString(Context context) {
        SessionPrefs sessionPrefs;
        String string;
        sessionPrefs = AppUtils.getSessionPrefs(context);
        string = sessionPrefs.getString();
        return string;
    }

    public static PreferenceReader getPreferenceReader(Context context) {
        Settings settings;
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
            // An entry whose key or value throws is skipped. A later entry with the same key
            // overwrites an earlier one.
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

    /**
     * Depth-first search: for each name in turn, a direct key match returns at once; otherwise
     * object and array values are searched before later names. A deep match under an earlier name
     * therefore beats a direct key further on. Excluded names are neither matched nor descended
     * into, and only JSONObject elements of arrays are searched.
     */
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
                                // Returns the raw value, which may be JSONObject.NULL rather than
                                // null.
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
        TypedPayload body;
        String timeout;
        target = new URL(url);
        HttpRequest.Builder requestBuilder = new HttpRequest.Builder().url(target);
        // The object is sent inside a one-element JSON array: {"a":"f"} goes out as [{"a":"f"}].
        payload = new JSONArray(Collections.singletonList(data));
        body = TypedPayload.create(ContentType.parse("application/json"), payload.toString());
        requestBuilder.method("POST", body);
        timeout = String.valueOf(60000);
        requestBuilder.header("CONNECT_TIMEOUT", timeout);
        requestBuilder.header("READ_TIMEOUT", timeout);
        HttpRequestOptions options = getRequestOptions(getAppContext());
        applyRequestOptions(target, requestBuilder, options);
        requestBuilder.header("Accept", "*/*");
        requestBuilder.header("Accept-Encoding", "gzip, deflate");
        // The call is published before execute so another thread can cancel it while this one
        // blocks.
        Cancelable call = createCall(verifySsl).newCall(requestBuilder.build());
        if (canceled != null) {
            canceled.set(call);
        }
        HttpResponse response = call.execute();
        return response;
    }


    public static LinkType getLinkType(String url) {
        String host;
        host = getHost(url);
        if (TextUtils.isEmpty(host) || !host.equals("mega.nz") && !host.equals("mega.io") && !host.equals("mega.co.nz") && !host.endsWith(".mega.nz") && !host.endsWith(".mega.io") && !host.endsWith(".mega.co.nz")) {
            return LinkType.NONE;
        }
        String stripped = stripScheme(url);
        // Drops everything up to the first '/', which is the host, and trims surrounding slashes,
        // so the patterns see e.g. "folder/ID#KEY".
        url = trimSeparator(stripped.substring(stripped.indexOf("/") + 1), "/");
        // Order matters. The folder patterns are greedy, so the "/file/" and "/folder/" forms are
        // tested before the plain folder form, or a file inside a folder would be typed as a
        // folder.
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
                String path = trimSeparator(stripped.substring(stripped.indexOf("/") + 1), "/");

                // SUBFOLDER must be tried before FOLDER. FOLDER_PATTERN also matches
                // "folder/X#K/folder/Y", which would leave "K/folder/Y" in the key group.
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
                        masterKey = bytesToString(Base64.decode(fileKey.replace("-", "+").replace("_", "/").replace(",", ""), Base64.NO_WRAP)).trim();

                        // A 64-digit key is folded into the 32-digit AES key by XOR of its halves
                        if (masterKey.length() == 64) {
                            // Worked example: digits 0–15 "ffffffffffffffff" XOR digits 32–47
                            // "0000000000000001" give "fffffffffffffffe", and digits 16–31 pair
                            // with 48–63 the same way. Sixteen hex digits fill a long exactly, so
                            // longValue keeps every bit, and %016x prints negatives and leading
                            // zeros as 16 digits. A non-hex digit makes BigInteger throw into the
                            // error below.
                            masterKey = String.format("%016x", Long.valueOf(new BigInteger(masterKey.substring(0, 16), 16).longValue() ^ new BigInteger(masterKey.substring(32, 48), 16).longValue()))
                                    + String.format("%016x", Long.valueOf(new BigInteger(masterKey.substring(16, 32), 16).longValue() ^ new BigInteger(masterKey.substring(48), 16).longValue()));
                        } else if (masterKey.length() != 32) {
                            throw new Exception();
                        }
                    } catch (Throwable e) {
                        DownloadError error;
                        error = new DownloadError(165, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۗۡ));
                        throw error;
                    }

                    payload = new JSONObject();
                    payload.put("a", "f");
                    payload.put("c", "1");
                    payload.put("r", "1");
                    payload.put("ca", "1");

                    httpResponse = postRequest(buildUrl(context, "n=" + folderId), payload, trustAllCerts, requestRef);

                    // A successful status can still carry an error code in the body, so that is
                    // checked before the listing is parsed.
                    if (httpResponse.isSuccessful()) {
                        String responseText = readResponseBody(httpResponse, false, true);

                        errorCode = parseErrorCode(responseText);
                        if ("-15".equals(errorCode)) {
                            getSessionPrefs(getAppContext()).setStatus("E");

                            DownloadError error;
                            error = new DownloadError(166, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦ۠ۖ, "Mega"));
                            throw error;

                        } else if ("-16".equals(errorCode)) {
                            // the listing in this response is still read afterwards
                            retryRequest(context, trustAllCerts, requestRef);
                        } else if ("-17".equals(errorCode)) {

                            DownloadError error;
                            error = new DownloadError(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۖۤ, "Mega"));
                            throw error;

                        } else if ("-9".equals(errorCode)) {

                            DownloadError error;
                            error = new DownloadError(121, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۘۘ));
                            throw error;

                        } else if (isKnownError(errorCode)) {
                            DownloadError error;
                            error = new DownloadError(169, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۜۗ));
                            throw error;
                        }

                        // The request body was a one-element array, so the reply is read as an
                        // array whose first object carries the node list "f".
                        JSONArray jsonArray = new JSONArray(responseText).getJSONObject(0).getJSONArray("f");
                        Map indexMap = new HashMap(jsonArray.length());

                        Set filterSet = null;

                        // With a subfolder link, filterSet starts with the target handle and gains
                        // every folder whose parent is already in it. Files are then kept only if
                        // their parent is in the set, so files in the target and below it are
                        // returned.
                        if (!TextUtils.isEmpty(targetNodeId)) {
                            filterSet = new HashSet(Collections.singletonList(targetNodeId));
                        }

                        // First pass: folders, building each folder's relative path
                        for (int index = 0; index < jsonArray.length(); index++) {
                            payload = jsonArray.getJSONObject(index);

                            if (payload.getString("t").equals("1")) {
                                String key = payload.getString("k");
                                // The key field is split at the first ':' and only the part after
                                // it is used. Without a ':', indexOf gives -1, so the whole string
                                // is kept.
                                key = key.substring(key.indexOf(':') + 1);

                                key = decryptKeyPair(context, masterKey, key).ۦۖۨ();

                                IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(key), "AES");

                                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

                                // NoPadding returns whole blocks, so trim (which drops every char
                                // up to U+0020) removes trailing NUL fill. The "MEGA" prefix is
                                // then cut before the rest is parsed as JSON.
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

                                // Each file gets its own link in the FOLDER_FILE form, built from
                                // the original host, folder id, key and the file handle, always
                                // over https.
                                String downloadUrl = "https://" + AppUtils.getHost(linkUrl) + "/folder/" + folderId + "#" + fileKey + "/file/" + payload.getString("h");

                                StringPair keyPair;
                                String key = payload.getString("k");
                                key = key.substring(key.indexOf(':') + 1);

                                keyPair = decryptKeyPair(context, masterKey, key);

                                String decodedKey = keyPair.ۦۖۨ();
                                String decodedIv = keyPair.ۦۖ۬();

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

                                // relativePath is null for a file whose parent folder is not in
                                // indexMap.
                                DownloadItem2 downloadItem = new DownloadItem2(downloadUrl, null, relativePath, fileName, fileSize, decodedKey, decodedIv);

                                values.add(downloadItem);
                            }
                        }
                        return values;
                    } else if (httpResponse.getStatusCode() == 509) {
                        DownloadError error;
                        error = new DownloadError(168, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۖۤ, "Mega"));
                        throw error;
                    } else {
                        httpResponse.applyCookies(getAppContext());
                    }
                } else if (!TextUtils.isEmpty(folderId)) {
                    DownloadError error;
                    error = new DownloadError(164, ((Context) getLocalizedContext(context, getAppContext())).getString(R.string.ۦۗۢ));
                    throw error;
                }
                // null is returned when no folder pattern matched. It is also returned when the
                // response failed with a status other than 509, after its cookies are applied.
                return null;
            } finally {
                releaseResponse(httpResponse);
            }
        } catch (Throwable throwable) {
            // Every failure, checked or not, leaves as an unchecked rethrow, and the finally block
            // has already released the response.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Turns one node name into a single path segment: "a/b" becomes "a_b", and "." or ".." become
     * "_". A name therefore never adds, or steps up, a directory level.
     */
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
        // A configured value wins. Otherwise a string is built once from Build fields, with fixed
        // fallbacks for blank fields, and cached for later calls.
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
        // Decoding happens before splitting, so an encoded "%2F" acts as a separator and "+"
        // becomes a space: "a/b%20c/" gives "b c". A failed decode keeps the raw text.
        String trimmed = trimSeparator(value.trim(), "/");
        try {
            trimmed = URLDecoder.decode(trimmed, "UTF-8");
        } catch (Exception ignored) {}
        if (trimmed.contains("/")) {
            // 47 is '/'.
            trimmed = trimmed.substring(trimmed.lastIndexOf(47) + 1);
        }
        return trimmed;
    }

}
