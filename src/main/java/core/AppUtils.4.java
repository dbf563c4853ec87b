package core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.collection.LruCache;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {
    public static Map keyMap;
    public static Map contextMap;
    public static final Map decodedCache = new HashMap<>();
    public static String sessionId = null;
    public static boolean sessionValid = false;
    /**
     * LruCache counts entries unless sizeOf is overridden. The limit is 50000 entries from API 26
     * and 30000 below.
     */
    public static final LruCache nodeCache = new LruCache<>(Build.VERSION.SDK_INT >= 26 ? 50000 : 30000);
    public static boolean loggedIn = false;
    /**
     * The flag 2 is Pattern.CASE_INSENSITIVE. It applies to the three link patterns below as well.
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", 2);
    public static final Map linkKeyCache = new HashMap<>();
    public static final Map recentLinks = new LinkedHashMap<>();
    public static final Map pendingKeys = new HashMap<>();
    public static final Object lock = new Object();
    public static Long abmFlut = null;
    public static final Pattern hashLinkPattern = Pattern.compile("^#!(.*)!(.*)$", 2);
    public static final Pattern filePattern = Pattern.compile("^file/(.*)#(.*)$", 2);
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", 2);
    /**
     * The counter starts at a random value in (-2^32, 0]. buildApiUrl takes the next value for
     * every request, so ids rise by one per call within a process.
     */
    public static final AtomicLong requestIds = new AtomicLong((long) -Math.floor(Math.random() * 4.294967296E9));

    public static Map mapOf(Object... pairs) {
        // Arguments alternate key, value. An odd count throws, and a repeated key keeps its last
        // value.
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid number of arguments. Keys and values must be in pairs.");
        } else {
            Map<Object, Object> map = new HashMap<>();
            for (int i = 0; i < pairs.length; i += 2) {
                map.put(pairs[i], pairs[i + 1]);
            }
            return map;
        }
    }

    // Reloads the settings snapshot when forced or not loaded yet
    public static Map getKeyMap(boolean both){
        try {
            // Passing true forces a reload even when a map is already loaded. The lock keeps two
            // reloads from interleaving clear() and putAll().
            if (both || keyMap == null){
                synchronized(lock){
                    if (keyMap == null){
                        keyMap = new HashMap();
                    }else {
                        keyMap.clear();
                    }

                    keyMap.putAll(WordDatabase.getInstance().getSettings().getAll());
                }
            }
        }catch(Exception ex){}

        return keyMap;
    }

    public static String buildApiUrl(Context context, String query) throws DownloadException {
        StringBuilder url = new StringBuilder("https://g.api.mega.co.nz/cs?id=");
        url.append(Long.valueOf(requestIds.incrementAndGet()).toString());
        String sessionId = megaSession(appContext()).getSessionId();

        // A session id of "E" stops every call with error 166 before any request is sent.
        if ("E".equals(sessionId)) {
            throw new DownloadException(166, ((Context) localizedContext(context, appContext())).getString(R.string.ۦ۠ۖ, "Mega"));
        }

        // An empty session id leaves out sid entirely.
        if (!TextUtils.isEmpty(sessionId)) {
            url.append("&sid=").append(sessionId);
        }

        // The query is appended raw, so callers must pass it already encoded as key=value.
        if (!TextUtils.isEmpty(query)) {
            url.append("&").append(query);
        }

        return url.toString();
    }

    public static String getMimeType(Context context, Uri uri, String path) {
        String result = null;
        try {
            // The path extension is tried first, through MimeTypeMap and then getMimeFromName. The
            // uri is only used when that yields nothing.
            if (!TextUtils.isEmpty(path)) {
                String extension = getExtension(path, true).toLowerCase();
                result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(result)) {
                    result = getMimeFromName(extension);
                }
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Throwable t) {}

        try {
            // content: uris ask the ContentResolver. Others take the extension from the uri
            // string. A null uri throws here, the exception is caught, and the method returns
            // whatever the path step left, possibly null.
            if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                result = context.getContentResolver().getType(uri);
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
                result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(result)) {
                    result = getMimeFromName(extension);
                }
            }
        } catch (Exception e) {}

        return result;
    }

    public static long getAbmFlut() {
        try {
            // The preference is read once and cached in abmFlut. Later changes to "abmflut" are
            // not seen in this process. Any failure returns 0 without caching.
            if (abmFlut == null) {
                abmFlut = PreferenceManager.getDefaultSharedPreferences(appContext()).getLong("abmflut", 0L);
            }
            return abmFlut;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean fetchQuota(long amount, AtomicLong firstCounter, AtomicLong secondCounter) throws RemoteException {
        // The session key is passed only below API 29. From 29 on, null is passed.
        return fetchQuotaInternal(0, Build.VERSION.SDK_INT < 29 ? megaSession(appContext()).getKey() : null, amount, firstCounter, secondCounter);
    }

    /**
     * Resolves a folder link ("folder/<handle>#<key>/file/<node>") or a file link
     * ("file/<handle>#<key>" or "#!<handle>!<key>") to a download URL, name, size, key and IV.
     * Returns null when the handle is empty, the node is missing, or a non-509 HTTP failure was
     * reported. Throws DownloadException 164 for a missing key, 165 for an undecodable key, and
     * 166, 168, 121 or 169 for API errors.
     */
    public static MegaFile getMegaFile(Context context, String link, boolean abort, AtomicReference abmService) throws DownloadException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        HttpResponse response = null;
        try {
            String normalized = normalizeLink(link);
            int slashIndex = normalized.indexOf("/");
            String path = stripAfter(normalized.substring(slashIndex + 1), "/");
            Matcher folderMatcher = folderPattern.matcher(path);

            String nodeHandle;
            String responseBody;

            // Check if it's a folder link
            if (folderMatcher.find()) {
                String folderHandle = folderMatcher.group(1);
                if (!TextUtils.isEmpty(folderHandle)) {
                    String folderKeyHex = decodeLinkKey(folderMatcher.group(2));
                    nodeHandle = folderMatcher.group(3);

                    // Validate key and handle
                    if (!TextUtils.isEmpty(folderKeyHex) && !TextUtils.isEmpty(nodeHandle)) {
                        String nodeKeyHex;
                        try {
                            String encodedFolderKey = folderKeyHex.replace("-", "+").replace("_", "/").replace(",", "");
                            byte[] decodedKey = Base64.decode(encodedFolderKey, Base64.NO_WRAP);
                            String decodedKeyStr = decodeUtf8(decodedKey).trim();
                            if (decodedKeyStr.length() == 64) {
                                // 64-char key: fold the halves by XOR into a 32-char key
                                long key1 = new BigInteger(decodedKeyStr.substring(0, 16), 16).longValue();
                                long key2 = new BigInteger(decodedKeyStr.substring(32, 48), 16).longValue();
                                long ivPart1 = new BigInteger(decodedKeyStr.substring(16, 32), 16).longValue();
                                long ivPart2 = new BigInteger(decodedKeyStr.substring(48), 16).longValue();

                                // %016x pads each half back to 16 hex digits, so the folded key is
                                // always 32 hex chars (16 bytes) even when the XOR has leading
                                // zeros.
                                String combinedKey1 = String.format("%016x", key1 ^ key2);
                                String combinedKey2 = String.format("%016x", ivPart1 ^ ivPart2);
                                nodeKeyHex = combinedKey1 + combinedKey2;
                            } else if (decodedKeyStr.length() == 32) {
                                nodeKeyHex = decodedKeyStr;
                            } else {
                                throw new Exception("Invalid key length");
                            }

                        } catch (Throwable throwable) {
                            throw new DownloadException(165,
                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۗۡ));
                        }

                        // Build JSON body for folder node lookup
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("a", "f");
                        requestBody.put("c", "1");
                        requestBody.put("r", "1");
                        requestBody.put("ca", "1");

                        String folderUrl = buildApiUrl(context, "n=" + folderHandle);
                        response = postRequest(folderUrl, requestBody, abort, abmService);

                        if (response.isSuccess()) {
                            responseBody = readBody(response, false, true);
                            String errorCode = getErrorCode(responseBody);

                            // The error-code checks run in this order, and the first match wins.
                            // Any other code that isErrorCode accepts becomes 169.
                            if ("-15".equals(errorCode)) {
                                megaSession(appContext()).setError("E");
                                throw new DownloadException(166,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦ۠ۖ, "Mega"));
                            } else if ("-16".equals(errorCode)) {
                                refreshSession(context, abort, abmService);
                            } else if ("-17".equals(errorCode)) {
                                throw new DownloadException(168,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                            } else if ("-9".equals(errorCode)) {
                                throw new DownloadException(121,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۘۘ));
                            } else if (isErrorCode(errorCode)) {
                                throw new DownloadException(169,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۜۗ));
                            }

                            JSONArray nodes = (new JSONArray(responseBody)).getJSONObject(0).getJSONArray("f");

                            // Find the node by handle
                            for (int i = 0; i < nodes.length(); ++i) {
                                JSONObject node = nodes.getJSONObject(i);
                                if (node.getString("h").equals(nodeHandle)) {
                                    String keyData = node.getString("k");
                                    // 58 is ':'. With no colon, indexOf returns -1 and the whole
                                    // "k" value is passed on.
                                    int colonIndex = keyData.indexOf(58);
                                    StringPair stringPair = getStringPair(context, nodeKeyHex, keyData.substring(colonIndex + 1));
                                    String resolvedKey = stringPair.ۦۖۨ();
                                    String resolvedIv = stringPair.ۦۖ۬();

                                    IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                                    SecretKeySpec secretKey = new SecretKeySpec(hexToBytes(resolvedKey), "AES");
                                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                    // 2 is Cipher.DECRYPT_MODE.
                                    cipher.init(2, secretKey, iv);

                                    String attributesB64 = node.getString("a");
                                    String cleanAttributes = attributesB64.replace("-", "+").replace("_", "/").replace(",", "");
                                    byte[] attributeBytes = Base64.decode(cleanAttributes, Base64.NO_WRAP);
                                    // The cipher uses NoPadding, so input must be a multiple of 16
                                    // bytes. trim() strips trailing characters at or below U+0020,
                                    // which includes NUL bytes left after the JSON.
                                    String decryptedAttributes = new String(cipher.doFinal(attributeBytes), "UTF-8").trim();

                                    // Decrypted attributes start with the literal "MEGA". The JSON
                                    // parsed next begins right after those four characters.
                                    if (decryptedAttributes.startsWith("MEGA")) {
                                        decryptedAttributes = decryptedAttributes.substring(4);
                                    }

                                    JSONObject attributesJson = new JSONObject(decryptedAttributes);
                                    String encryptedName = attributesJson.getString("n");
                                    String filename = decodeName(encryptedName);

                                    // The folder listing response is closed here, before the
                                    // variable is reused for the second request. The finally block
                                    // only closes whichever response is assigned last.
                                    closeResponse(response);

                                    // Request temp download URL for that node
                                    JSONObject fileRequestBody = new JSONObject();
                                    fileRequestBody.put("a", "g");
                                    fileRequestBody.put("g", "1");
                                    fileRequestBody.put("n", nodeHandle);

                                    String fileUrl = buildApiUrl(context, "n=" + folderHandle);
                                    response = postRequest(fileUrl, fileRequestBody, abort, abmService);

                                    if (response.isSuccess()) {
                                        responseBody = readBody(response, false, true);
                                        errorCode = getErrorCode(responseBody);

                                        if ("-15".equals(errorCode)) {
                                            megaSession(appContext()).setError("E");
                                            throw new DownloadException(166,
                                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦ۠ۖ, "Mega"));
                                        } else if ("-16".equals(errorCode)) {
                                            refreshSession(context, abort, abmService);
                                        } else if ("-17".equals(errorCode)) {
                                            throw new DownloadException(168,
                                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                                        } else if ("-9".equals(errorCode)) {
                                            throw new DownloadException(121,
                                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۘۘ));
                                        } else if (isErrorCode(errorCode)) {
                                            throw new DownloadException(169,
                                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۜۗ));
                                        }

                                        JSONObject resultJson = new JSONArray(responseBody).getJSONObject(0);
                                        String downloadUrl = resultJson.getString("g");
                                        long size = node.getLong("s");

                                        return new MegaFile(downloadUrl, link, null, filename, size, resolvedKey, resolvedIv);
                                    } else if (response.getStatusCode() == 509) {
                                        throw new DownloadException(168,
                                                ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                                    } else {
                                        response.reportError(appContext());
                                    }
                                }
                            }
                        } else if (response.getStatusCode() == 509) {
                            throw new DownloadException(168,
                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                        } else {
                            response.reportError(appContext());
                        }

                        // Reached when the handle is not in the listing or the request failed in a
                        // way other than 509.
                        return null;
                    } else {
                        throw new DownloadException(164,
                                ((Context) localizedContext(context, appContext())).getString(R.string.ۦۗۢ));
                    }
                } else {
                    return null;
                }
            } else {
                // Not a folder link - check if it's a file or hash link
                Matcher fileMatcher = filePattern.matcher(path);
                String nodeKey;
                nodeHandle = null;
                if(fileMatcher.find()) {
                    nodeHandle = fileMatcher.group(1);
                    nodeKey = decodeLinkKey(fileMatcher.group(2));
                }else {
                    Matcher hashMatcher = hashLinkPattern.matcher(path);
                    if(hashMatcher.find()) {
                        nodeHandle = hashMatcher.group(1);
                        nodeKey = decodeLinkKey(hashMatcher.group(2));
                    }
                    else{
                        // Neither pattern matched, so both handle and key stay null and the method
                        // returns null below.
                        nodeKey = nodeHandle;
                    }
                }

                // Validate extracted node handle and key
                if (!TextUtils.isEmpty(nodeHandle)) {
                    if (TextUtils.isEmpty(nodeKey)) {
                        throw new DownloadException(164,
                                ((Context) localizedContext(context, appContext())).getString(R.string.ۦۗۢ));
                    } else {
                        String secretKey;
                        String nodeKey2;

                        try {
                            String encodedKey = nodeKey.replace("-", "+").replace("_", "/");
                            encodedKey = encodedKey.replace(",", "");
                            byte[] decodedKey = Base64.decode(encodedKey, Base64.NO_WRAP);
                            String decodedKeyStr = decodeUtf8(decodedKey).trim();

                            if (decodedKeyStr.length() == 64) {
                                // Derive 32-char key: XOR-folding split
                                long key1 = new BigInteger(decodedKeyStr.substring(0, 16), 16).longValue();
                                long key2 = new BigInteger(decodedKeyStr.substring(32, 48), 16).longValue();
                                long ivPart1 = new BigInteger(decodedKeyStr.substring(16, 32), 16).longValue();
                                long ivPart2 = new BigInteger(decodedKeyStr.substring(48), 16).longValue();

                                String combinedKey1 = String.format("%016x", key1 ^ key2);
                                String combinedKey2 = String.format("%016x", ivPart1 ^ ivPart2);
                                secretKey = combinedKey1 + combinedKey2;
                                // The IV string is quarter 2 of the key followed by 16 zero
                                // digits, giving 32 hex chars.
                                nodeKey2 = decodedKeyStr.substring(32, 48) + "0000000000000000";
                            } else {
                                throw new Exception();
                            }
                        } catch (Throwable throwable) {
                            throw new DownloadException(165,
                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۗۡ));
                        }

                        // Build API request body
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("a", "g");
                        requestBody.put("g", "1");
                        // File links send the handle as "p" and no n= query. Folder nodes send "n"
                        // plus n= with the folder handle.
                        requestBody.put("p", nodeHandle);

                        String requestUrl = buildApiUrl(context, (String) null);
                        response = postRequest(requestUrl, requestBody, abort, abmService);

                        if (response.isSuccess()) {
                            responseBody = readBody(response, false, true);
                            String errorCodeStr = getErrorCode(responseBody);

                            // Handle common error codes
                            if ("-15".equals(errorCodeStr)) {
                                megaSession(appContext()).setError("E");
                                throw new DownloadException(166,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦ۠ۖ, "Mega"));
                            } else if ("-16".equals(errorCodeStr)) {
                                refreshSession(context, abort, abmService);
                            } else if ("-17".equals(errorCodeStr)) {
                                throw new DownloadException(168,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                            } else if ("-9".equals(errorCodeStr)) {
                                throw new DownloadException(121,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۘۘ));
                            } else if (isErrorCode(errorCodeStr)) {
                                throw new DownloadException(169,
                                        ((Context) localizedContext(context, appContext())).getString(R.string.ۦۜۗ));
                            }

                            JSONArray resultArray = new JSONArray(responseBody);
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String encryptedAttr = resultObject.getString("at").replace("-", "+").replace("_", "/");
                            encryptedAttr = encryptedAttr.replace(",", "");
                            byte[] encryptedAttrBytes = Base64.decode(encryptedAttr, Base64.NO_WRAP);

                            IvParameterSpec iv = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
                            SecretKeySpec aesKey = new SecretKeySpec(hexToBytes(secretKey), "AES");
                            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);

                            String decryptedAttrs = new String(cipher.doFinal(encryptedAttrBytes), "UTF-8").trim();
                            if (decryptedAttrs.startsWith("MEGA")) {
                                decryptedAttrs = decryptedAttrs.substring(4);
                            }

                            JSONObject jsonAttrs = new JSONObject(decryptedAttrs);
                            String fileName = decodeName(jsonAttrs.getString("n"));

                            return new MegaFile(resultObject.getString("g"), link, (String)null, fileName, resultObject.getLong("s"), secretKey, nodeKey2);
                        } else if (response.getStatusCode() == 509) {
                            throw new DownloadException(168,
                                    ((Context) localizedContext(context, appContext())).getString(R.string.ۦۖۤ, "Mega"));
                        } else {
                            response.reportError(appContext());
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            }
        } finally {
            closeResponse(response);
        }
    }

    public static DownloadConfig getDownloadConfig(String name) {
        try {
            String normalized = normalizeKey(name);
            // Blank or unnormalizable names, and any lookup failure, return null.
            if (!isBlank(normalized)) {
                return (DownloadConfig)getConfigMap().get(normalized);
            }
        } catch (Throwable t) {}

        return null;
    }

    public static boolean containsString(Collection collection, String target) {
        try {
            // A null collection or a non-String element throws, is caught, and returns false, even
            // if a later element would have matched.
            Iterator iterator = collection.iterator();

            while (iterator.hasNext()) {
                if (((String) iterator.next()).equals(target)) {
                    return true;
                }
            }
        }catch (Exception ex) {}

        return false;
    }

    public static HashMap hashMapOf4(Object k1, Object v1, Object k2, Object v2) {
        HashMap map = new HashMap(2);
        // If k1 equals k2, the map holds one entry with v2.
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static String resolveName(Context context, String name, String currentName) {
        try {
            String keyName = getKeyName(name);
            if (TextUtils.isEmpty(keyName)) {
                return null;
            } else {
                // There are three outcomes. With no pending entry, the default name is returned
                // only if hasKey holds, otherwise null. An empty entry keeps currentName, or uses
                // the fallback when currentName is empty. A non-empty entry is returned as the
                // name.
                String pendingName = (String)pendingKeys.get(keyName);
                if (pendingName == null) {
                    if (hasKey(name, keyName)) {
                        return getDefaultName(context);
                    }
                    return null;
                } else if (pendingName.length() == 0) {
                    return TextUtils.isEmpty(currentName) ? getFallbackName(context, "") : currentName;
                } else {
                    return pendingName;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static String normalize(String base, boolean flag) {
        return normalizeText(base, flag, true);
    }

    public static HashMap hashMapOf2(Object key, Object value) {
        HashMap map = new HashMap(1);
        map.put(key, value);
        return map;
    }

}
