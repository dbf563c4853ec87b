/*
 * Turns an HTTP response into a list of download holders for the media streams it describes. The
 * content type picks one of four readers: one hands the body to MpdParser, one reads a playlist
 * body, one reads plain text that may be Base64, and one reads JSON or a generic body. A media
 * playlist of segments alone becomes one holder. A master playlist is walked line by line, and
 * each variant, audio rendition and subtitle rendition is probed through resolveStream and built
 * into a holder. The audio segments are kept so that video variants can get merged copies that
 * carry audio. The streamFound and cancelled flags and the response body are read or written as a
 * side channel alongside the returned list.
 */
package i;

import android.text.TextUtils;
import android.util.Base64;
import app.core.ActionIconInfo;
import app.core.CosmeticFilterSetResult;
import app.core.DownloadException;
import app.core.DownloadStatusHolder;
import app.core.DownloadTask2;
import app.core.HttpResponse;
import app.core.MediaStream;
import app.core.MpdParser;
import app.core.ResourceLoader.ResourceCallback;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

import static app.core.AppUtils.isBlank;
import static app.core.AppUtils.joinUrl;
import static app.core.AppUtils.startsWithIgnoreCase;
import static core.AppUtils.endsWithAny;

// Parses HLS and M3U playlists, turning a response body into download holders
// for its video, audio and subtitle streams.
public abstract class AppUtils {
    /**
     * The class [:|=] accepts ':', '|' or '=' between key and value, with an optional leading
     * comma and spaces. The master-playlist pass uses this as a second test on a subtitle media
     * tag before its URI is read.
     */
    public static Pattern SUBTITLES_TYPE_PATTERN = Pattern.compile(",? *TYPE *[:|=] *SUBTITLES", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is a size such as "1280x720", and spaces around the 'x' are allowed. The match is
     * trimmed but its inner spaces are kept, so "1280 x 720" stays as written.
     */
    public static Pattern RESOLUTION_PATTERN = Pattern.compile(",? *RESOLUTION *[:|=] *([0-9]+ *x *[0-9]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds the digits in bits per second. It is tried first, and BANDWIDTH is read only
     * when this value is missing or parses to zero or less.
     */
    public static Pattern AVERAGE_BANDWIDTH_PATTERN = Pattern.compile(",? *AVERAGE-BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Peak bandwidth in bits per second. It is consulted only when no positive AVERAGE-BANDWIDTH
     * was read, and it is then scaled down before use.
     */
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the quoted value, matched lazily up to the first closing quote. It serves only as
     * the fallback label for a subtitle rendition that has no NAME.
     */
    public static Pattern LANGUAGE_PATTERN = Pattern.compile(",? *LANGUAGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the quoted rendition name, lazy up to the first closing quote. Audio and subtitle
     * media tags both read it.
     */
    public static Pattern NAME_PATTERN = Pattern.compile(",? *NAME *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the AUDIO group attribute of a stream-inf line. Only whether it matches is used,
     * never the group value.
     */
    public static Pattern AUDIO_PATTERN = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Unlike its neighbours, this pattern has no CASE_INSENSITIVE flag, so only an upper-case
     * VIDEO key is found. Group 1 is compared with "audio_only" ignoring case.
     */
    public static Pattern VIDEO_PATTERN = Pattern.compile(",? *VIDEO *[:|=] *\"(.+?)\"");
    /**
     * Anchored at both ends, so an entire chunk must consist of Base64 letters, digits, '+', '/',
     * CR and LF, with at most two '=' at its very end. A space or any other character makes the
     * chunk fail.
     */
    public static Pattern BASE64_PATTERN = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");
    /**
     * Case-sensitive. When it matches, parsing returns null after streamFound has already been set
     * to true.
     */
    public static Pattern LIVE_PATTERN = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
    public static final Object LOCK = new Object();

    /**
     * Reads the playlist behind a response and builds download holders from it.
     * Returns null when the response holds no usable playlist.
     */
    public static List parsePlaylist(boolean includeAlternates, boolean allowReplace, HttpResponse response,
            String resultName, String resultSource, String contentType, long contentLength, String userAgent,
            String baseCookie, String referer, String referrer, String origin, String pattern,
            String fileNameEncoding, boolean autoStart, AtomicBoolean streamFound, AtomicBoolean cancelled,
            ResourceCallback resourceCallback, AtomicInteger partialCount, AtomicReference lastContent,
            String defaultFileName, Map sourceHeaders, String sourceName) throws DownloadException {
        // Starts as the response type. Every branch except the playlist-type one replaces it with
        // application/x-mpegurl, so the later isPlaylistType check sees that value for them.
        String mimeType = contentType;
        // The base for every joinUrl of a relative URI. It is also the URL that resourceCallback
        // receives for most holders.
        String playlistUrl = resolveUrl(resultSource, response.getUrl(), resultName);
        // Declared outside the try so that the finally block can close whichever stream a branch
        // opened, on every exit path.
        InputStream stream = null;
        try {
            // Cleared first because each branch reports through this flag separately from the
            // return value. Some paths return null with it set and others with it cleared.
            streamFound.set(false);
            StringBuilder builder = new StringBuilder();
            String playlist;
            // This branch sets the flag before reading, reads the whole body with no size cap, and
            // returns the MpdParser result directly. It skips every playlist check below.
            if (isHlsMimeType(contentType)) {
                streamFound.set(true);
                // The loop reads 8 KiB byte blocks until read returns -1, then decodes them all at
                // once, so no multi-byte character is split between blocks.
                byte[] buffer = new byte[8192];
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                stream = response.getInputStream();
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    raw.write(buffer, 0, read);
                }
                // ByteArrayOutputStream.toString() decodes with the platform default charset, not
                // with a charset taken from the response.
                builder.append(raw.toString());
                String body = builder.toString();
                // The input stream is consumed here, so the text is kept on the response through
                // setBody before it is parsed.
                response.setBody(body);
                return MpdParser.parseManifest(playlistUrl, body, defaultFileName, resourceCallback);
            }
            // A declared playlist type is read in full with no size cap, then falls through to the
            // shared tag checks and line parsing below.
            if (isPlaylistType(contentType)) {
                byte[] buffer = new byte[8192];
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                stream = response.getInputStream();
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    raw.write(buffer, 0, read);
                }
                builder.append(raw.toString());
                playlist = builder.toString();
                response.setBody(playlist);
            } else if (contentType.equalsIgnoreCase("text/plain")
                    && (contentLength <= 0L || (contentLength <= 2097152L && contentLength % 4L == 0L))
                    && isPlaylistUrl(playlistUrl, pattern)) {
                // Plain text that is either a playlist or a Base64-encoded playlist
                mimeType = "application/x-mpegurl";
                // The branch is entered only for text/plain with an unknown length (zero or less),
                // or with a length of at most 2,097,152 that is a multiple of four, and only when
                // isPlaylistUrl accepts the URL or the pattern argument.
                char[] buffer = new char[1024];
                stream = response.getInputStream();
                java.io.Reader reader = new java.io.InputStreamReader(stream);
                // Decided from the first non-empty chunk only. Every later chunk is then accepted
                // without checking what it contains.
                boolean plainPlaylist = false;
                // Counts characters decoded by the InputStreamReader, not bytes from the network,
                // so the 2,097,152 cap applies to characters.
                long total = 0L;
                while (true) {
                    int read = reader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += (long) read;
                    String chunk = new String(buffer, 0, read);
                    // Only the first chunk is trimmed. A chunk that trims to nothing leaves the
                    // builder empty, so the next chunk is treated as the first one again.
                    if (builder.length() == 0) {
                        chunk = chunk.trim();
                        if (chunk.toUpperCase().startsWith("#EXTM3U")) {
                            plainPlaylist = true;
                        }
                    }
                    builder.append(chunk);
                    // Reading continues only while at most 2,097,152 characters have been read and
                    // the text is a plain playlist, or every chunk on its own matches
                    // BASE64_PATTERN. One failing chunk, or crossing the cap, ends the read.
                    if (total <= 2097152L && (plainPlaylist || BASE64_PATTERN.matcher(chunk).find())) {
                        continue;
                    }
                    // On that early exit, the partial text read so far becomes the response body,
                    // and null comes back with streamFound still false.
                    response.setBody(builder.toString());
                    return null;
                }
                // The whole text, kept for setBody before any decoding.
                String body = builder.toString();
                if (plainPlaylist) {
                    playlist = body;
                } else {
                    // Android Base64.decode throws IllegalArgumentException on bad input. The
                    // outer catch turns that into a null result. The decoded bytes are read as
                    // UTF-8.
                    playlist = new String(Base64.decode(body, Base64.NO_WRAP), "UTF-8");
                }
                // The body stored is the text as received, which is still encoded on the Base64
                // path. The decoded text is held only in playlist.
                response.setBody(body);
                // The decoded or plain text must contain at least one of the three playlist tags.
                // Otherwise it is not treated as a playlist.
                if (!playlist.contains("#EXT-X-STREAM-INF") && !playlist.contains("#EXTINF")
                        && !playlist.contains("#EXT-X-MEDIA")) {
                    return null;
                }
            } else {
                // Both the JSON and the generic branch below report their result as an HLS
                // playlist type.
                mimeType = "application/x-mpegurl";
                if (contentType.equalsIgnoreCase("application/json")
                        && (contentLength <= 0L || contentLength > 0L && contentLength <= 5242880L)) {
                    // JSON is read when its length is unknown or at most 5,242,880. The first read
                    // uses a 1024-character buffer so that the key test below sees only that much
                    // text.
                    char[] buffer = new char[1024];
                    stream = response.getInputStream();
                    java.io.Reader reader = new java.io.InputStreamReader(stream);
                    // Set from the first chunk only, and it chooses between the embedded-playlist
                    // reading and the segment-list reading after the loop.
                    boolean hasM3u8Url = false;
                    long total = 0L;
                    while (true) {
                        int read = reader.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        total += (long) read;
                        String chunk = new String(buffer, 0, read);
                        if (builder.length() == 0) {
                            String lower = chunk.toLowerCase();
                            // Only the first read of up to 1024 characters decides whether the JSON
                            // qualifies. It must name a "data" key and either "m3u8url" or "md5".
                            // Otherwise that chunk becomes the body and null is returned.
                            hasM3u8Url = lower.contains("\"m3u8url\"");
                            boolean hasData = lower.contains("\"data\"");
                            if (hasData && (hasM3u8Url || lower.contains("\"md5\""))) {
                                builder.append(chunk);
                                continue;
                            }
                            response.setBody(chunk);
                            return null;
                        }
                        builder.append(chunk);
                        // The 5,242,880 cap counts characters and is checked only on chunks after
                        // the first. Crossing it stores the partial text and returns null.
                        if (total > 5242880L) {
                            response.setBody(builder.toString());
                            return null;
                        }
                        // After the first 1024-character read, reading switches to 8192-character blocks.
                        if (buffer.length == 1024) {
                            buffer = new char[8192];
                        }
                    }
                    // The builder is emptied here because its text now lives in body, and the
                    // builder is reused later in the method.
                    String body = builder.toString();
                    builder.setLength(0);
                    response.setBody(body);
                    if (hasM3u8Url) {
                        // The playlist text is embedded in the JSON
                        try {
                            // Calls core.AppUtils.findValue for the key m3u8. A null result means
                            // no playlist was found, and the method returns null.
                            Object m3u8 = extractJsonField(new JSONObject(body), "m3u8");
                            if (m3u8 == null) {
                                return null;
                            }
                            // Any JSON value is turned into text through toString. The same
                            // three-tag test then decides whether it is a playlist.
                            playlist = m3u8.toString();
                            if (!playlist.contains("#EXT-X-STREAM-INF") && !playlist.contains("#EXTINF")
                                    && !playlist.contains("#EXT-X-MEDIA")) {
                                return null;
                            }
                        } catch (Throwable e) {
                            // A JSON parse error, or any other error here, gives null without
                            // changing streamFound.
                            return null;
                        }
                    } else {
                        // Each key holds a "data" array whose entries are lists of segment links
                        try {
                            JSONObject root = new JSONObject(body);
                            // Chooses '&' or '?' as the separator when a key index is appended to
                            // the URL below.
                            boolean hasQuery = playlistUrl.contains("?");
                            // org.json's names() returns null for an empty object. The call on
                            // keys then fails, and the catch below clears streamFound and returns
                            // null.
                            JSONArray keys = root.names();
                            // Sized to the key count, since at most one holder is kept per key
                            // because of the break after the add.
                            List results = new ArrayList<>(keys.length());
                            for (int keyIndex = 0; keyIndex < keys.length(); keyIndex++) {
                                String key = keys.getString(keyIndex);
                                JSONObject group = root.optJSONObject(key);
                                if (group == null) {
                                    continue;
                                }
                                // A key whose value is not an object, or has no "data" array, is
                                // skipped without error.
                                JSONArray entries = group.optJSONArray("data");
                                if (entries == null) {
                                    continue;
                                }
                                for (int entryIndex = 0; entryIndex < entries.length(); entryIndex++) {
                                    // Entries that are not arrays, and empty arrays, are passed
                                    // over, so the next entry under the same key gets its turn.
                                    Object entryObj = entries.get(entryIndex);
                                    if (!(entryObj instanceof JSONArray)) {
                                        continue;
                                    }
                                    JSONArray links = (JSONArray) entryObj;
                                    if (links.length() <= 0) {
                                        continue;
                                    }
                                    // Only the first link decides whether the entry is tried at
                                    // all. A null first link becomes the empty string and fails
                                    // the http/https test.
                                    String firstLink = links.getString(0);
                                    String firstUrl;
                                    if (firstLink != null) {
                                        firstUrl = firstLink.trim();
                                    } else {
                                        firstUrl = "";
                                    }
                                    String lowerFirst = firstUrl.toLowerCase();
                                    if (!lowerFirst.startsWith("http://") && !lowerFirst.startsWith("https://")) {
                                        continue;
                                    }
                                    String holderUrl;
                                    // With more than one key, each holder URL gains the key index,
                                    // so the holders get different URLs. For key index 2, a URL
                                    // without '?' gains "?2", and one with a query gains "&2".
                                    // With a single key, the source URL is used unchanged.
                                    if (keys.length() > 1) {
                                        holderUrl = playlistUrl + (hasQuery ? "&" : "?") + keyIndex;
                                    } else {
                                        holderUrl = playlistUrl;
                                    }
                                    // Each holder is marked as an alternate and tagged with its
                                    // key as the group.
                                    DownloadStatusHolder holder = new DownloadStatusHolder(holderUrl);
                                    holder.setGroup(key);
                                    holder.setAlternate(true);
                                    // Set before the links are checked. The failure path in the
                                    // loop below may clear it again.
                                    streamFound.set(true);
                                    // The name comes from the source URL and the
                                    // Content-Disposition header. Its extension is removed and
                                    // ".mp4" is added, so "clip.json" becomes "clip.mp4" and
                                    // "clip" becomes "clip.mp4".
                                    String displayName = getFileNameFromResponse(playlistUrl,
                                            response.getHeader("Content-Disposition"), contentType, defaultFileName);
                                    int dotIndex = displayName.lastIndexOf('.');
                                    if (dotIndex != -1) {
                                        displayName = displayName.substring(0, dotIndex);
                                    }
                                    holder.setFileName(displayName + ".mp4", true);
                                    holder.setMimeType("video/mp4");
                                    // Each link becomes one ThreadInfo whose id is its position in
                                    // the list, with all offsets at zero, so thread order follows
                                    // the JSON order.
                                    for (int urlIndex = 0; urlIndex < links.length(); urlIndex++) {
                                        String link = links.getString(urlIndex);
                                        if (link != null) {
                                            String trimmed = link.trim();
                                            String lower = trimmed.toLowerCase();
                                            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                                                holder.addThread(new ThreadInfo(urlIndex, "", 0L, 0L, 0L, 0L)
                                                        .setPosition(0L).setUrl(trimmed));
                                                continue;
                                            }
                                        }
                                        // One entry that is no link drops the whole list
                                        holder.getThreads().clear();
                                        // A failed entry also clears the found flag, unless holders were already kept.
                                        streamFound.set(!results.isEmpty());
                                        break;
                                    }
                                    // A holder is kept only while the flag is set and at least one
                                    // thread survived. When the link loop cleared the threads,
                                    // this fails and the next entry of the same key is tried.
                                    if (streamFound.get() && holder.getThreads().size() > 0) {
                                        if (resourceCallback != null) {
                                            String subtitleName = "";
                                            try {
                                                subtitleName = resolveSubtitleName(playlistUrl);
                                            } catch (Throwable ignored) {
                                            }
                                            holder.setPageTag(sourceName);
                                            // The callback receives the source URL, not the
                                            // indexed holder URL, and receives the first link as
                                            // its last argument.
                                            resourceCallback.fetched(playlistUrl, referrer, pattern, holder,
                                                    subtitleName, 0, 0, firstUrl);
                                        }
                                        // Keeping a holder ends the entry loop for this key, so
                                        // any later entries under it are ignored.
                                        results.add(holder);
                                        break;
                                    }
                                }
                            }
                            // Comes back as an empty list, not null, when no key yields a holder.
                            return results;
                        } catch (Throwable e) {
                            // Any JSON or access error, such as a missing key list, clears the
                            // flag and abandons the holders built so far.
                            streamFound.set(false);
                            return null;
                        }
                    }
                } else {
                    // A non-empty type other than text/plain is accepted only when endsWithAny
                    // finds ".m3u8" on the playlist URL or on the request URL. An empty type skips
                    // this test.
                    if (contentType.length() != 0 && !contentType.equalsIgnoreCase("text/plain")) {
                        String[] candidates = new String[2];
                        candidates[0] = playlistUrl;
                        candidates[1] = response.requestUrlString();
                        if (!endsWithAny(".m3u8", candidates)) {
                            return null;
                        }
                    }
                    // As written, the condition is true exactly when the length is above
                    // 5,242,880, so unknown or zero lengths go on to be read.
                    if (contentLength > 0L && (contentLength <= 0L || contentLength > 5242880L)) {
                        return null;
                    }
                    // Small on purpose: only the header check needs the first read, and the buffer
                    // grows after that.
                    char[] buffer = new char[256];
                    stream = response.getInputStream();
                    java.io.Reader reader = new java.io.InputStreamReader(stream);
                    long total = 0L;
                    while (true) {
                        int read = reader.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        total += (long) read;
                        String chunk = new String(buffer, 0, read);
                        // The first read of up to 256 characters must start with #EXTM3U after
                        // trimming. A chunk that is all whitespace fails this check, unlike on the
                        // plain-text path.
                        if (builder.length() == 0) {
                            // Only this first chunk is trimmed, and its trimmed form is both
                            // tested and stored, so leading whitespace never reaches the playlist
                            // text.
                            String trimmed = chunk.trim();
                            if (!trimmed.toUpperCase().startsWith("#EXTM3U")) {
                                response.setBody(trimmed);
                                return null;
                            }
                            builder.append(trimmed);
                        } else {
                            builder.append(chunk);
                            // The character cap is checked only on chunks after the first.
                            // Crossing it stores the partial text and returns null.
                            if (total > 5242880L) {
                                response.setBody(builder.toString());
                                return null;
                            }
                            // A small first read only checks the header; the rest is read in larger blocks
                            if (buffer.length == 256) {
                                buffer = new char[8192];
                            }
                        }
                    }
                    // The text always begins with #EXTM3U here, since the first-chunk check would
                    // otherwise have returned.
                    playlist = builder.toString();
                    response.setBody(playlist);
                    // A header alone is not enough. The text must also contain at least one of the
                    // three playlist tags.
                    if (!playlist.contains("#EXT-X-STREAM-INF") && !playlist.contains("#EXTINF")
                            && !playlist.contains("#EXT-X-MEDIA")) {
                        return null;
                    }
                }
            }

            // The builder's copy is dropped before line parsing, since playlist now holds the
            // text.
            builder.setLength(0);
            // The playlist is stored only when peekBody reports no body, so a body set by one of
            // the branches above is kept.
            if (TextUtils.isEmpty(response.peekBody(-1))) {
                response.setBody(playlist);
            }
            // Subtitle files are only kept when they also carry playlist tags
            if (startsWithIgnoreCase(playlist, "WEBVTT") || startsWithIgnoreCase(playlist, "[Script Info]")) {
                if (!playlist.contains("#EXT-X-STREAM-INF") && !playlist.contains("#EXTINF")
                        && !playlist.contains("#EXT-X-MEDIA")) {
                    // The flag is cleared here, unlike the live-playlist exit below, which leaves
                    // it set.
                    streamFound.set(false);
                    return null;
                }
            }
            // Only the playlist-type branch can arrive here with a type other than
            // application/x-mpegurl.
            if (!isPlaylistType(mimeType)) {
                return null;
            }
            // From here on, a null return leaves the flag set unless a case clears it explicitly,
            // as the channel-list test does.
            streamFound.set(true);
            // Each key is the list of copied audio segments for one rendition. Each value holds
            // that rendition's name, URL and title, which the merge steps read as first, second
            // and third.
            Map audioTracks = new HashMap<>();
            // A live playlist has no fixed end, so it produces no holders.
            if (LIVE_PATTERN.matcher(playlist).find()) {
                return null;
            }
            // M3U channel lists with logos are not media playlists
            if (getFileNameFromResponse(playlistUrl, "", "", "").endsWith(".m3u")
                    && Pattern.compile("#EXTINF(.*?)tvg-logo *= *\"").matcher(playlist).find()) {
                streamFound.set(false);
                return null;
            }
            // Splits on LF or CRLF. Lines are trimmed one by one before their tags are tested.
            String[] lines = playlist.split("\r?\n");
            boolean variantPresent = false;
            boolean segmentPresent = false;
            int audioMediaCount = 0;
            boolean subtitlePresent = false;
            // The first pass only counts tags to decide the kind of playlist.
            // "#EXT-X-I-FRAME-STREAM-INF" does not start with "#EXT-X-STREAM-INF", so it is not
            // counted as a variant.
            for (String rawLine : lines) {
                String line = rawLine.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantPresent = true;
                } else if (line.startsWith("#EXTINF")) {
                    segmentPresent = true;
                } else if (line.startsWith("#EXT-X-MEDIA") && isAudioMediaTag(line)) {
                    audioMediaCount++;
                } else if (line.startsWith("#EXT-X-MEDIA") && isSubtitleMediaTag(line)) {
                    subtitlePresent = true;
                }
            }
            // True only when the playlist has both variants and audio renditions. It is passed to
            // every holder builder.
            boolean hasVariants = variantPresent && audioMediaCount > 0;
            // Holders keyed by their unique URL. A later holder with the same key replaces an
            // earlier one.
            Map resultMap = new HashMap<>();
            // The master-playlist path below runs when there is at least one variant, audio
            // rendition or subtitle rendition and no #EXTINF line at all.
            if (!((variantPresent || audioMediaCount > 0 || subtitlePresent) && !segmentPresent)) {
                // Reached when there are segments, or when there are no tags of either kind.
                // Variants mixed with segments, or neither, give null. Segments with no variant
                // fall through, even if media tags are also present.
                if (variantPresent || !segmentPresent) {
                    return null;
                }
                // A media playlist made of segments only
                DownloadStatusHolder res = buildSegmentHolder(includeAlternates, hasVariants, playlistUrl, mimeType, 0,
                        lines, userAgent, baseCookie, referer, referrer, origin, pattern, fileNameEncoding, autoStart,
                        cancelled, "", "", partialCount, lastContent, defaultFileName, sourceHeaders);
                // A null holder still leads to toList on an empty map, so the caller receives an
                // empty list, not null.
                if (res != null) {
                    // A blank, playlist or octet-stream type is replaced by MP4 or MPEG-TS,
                    // depending on useMp4(true). The extension is swapped to match, so "clip.m3u8"
                    // becomes "clip.mp4" or "clip.ts", and "clip" gains the extension.
                    if (isBlank(res.getMimeType()) || isPlaylistType(res.getMimeType())
                            || mimeMatches(res.getMimeType(), "application/octet-stream")) {
                        res.setMimeType(useMp4(true) ? "video/mp4" : "video/mp2t");
                        String extension;
                        if (useMp4(true)) {
                            extension = ".mp4";
                        } else {
                            extension = ".ts";
                        }
                        int dotIndex = res.getFileName().lastIndexOf('.');
                        if (dotIndex == -1) {
                            res.setFileName(res.getFileName() + extension, true);
                        } else {
                            res.setFileName(res.getFileName().substring(0, dotIndex) + extension, true);
                        }
                    }
                    // Holders that are not audio are left unselected and not default when they are
                    // not video, or when their content type is already video/mp4 or an image type.
                    // Every other holder follows the two useMp4 settings.
                    if (res.getType(true) != DownloadStatusHolder.MediaType.AUDIO
                            && (res.getType(false) != DownloadStatusHolder.MediaType.VIDEO
                            || mimeEquals(res.getContentType(), "video/mp4")
                            || mimeStartsWith(res.getContentType(), "image/"))) {
                        res.setSelected(false);
                        res.setDefault(false);
                    } else {
                        res.setSelected(useMp4(true));
                        res.setDefault(useMp4(false));
                    }
                    // Keyed by unique URL like the master-path holders, so toList treats both
                    // paths the same way.
                    resultMap.put(res.getUniqueUrl(false), res);
                }
                return toList(resultMap);
            }

            // A master playlist: variants, audio renditions and subtitles
            String resolution = "";
            String trackName = "";
            long bytesPerSecond = 0L;
            boolean audioMergedInline = false;
            // Stays true unless audio renditions exist, and is then reset on each stream-inf line.
            boolean hasMuxedAudio = true;
            boolean streamPending = false;
            boolean audioOnly = false;
            // Incremented only for holders actually built, so the first one gets index 1, and
            // toList orders by this index.
            int holderIndex = 0;
            // One counter shared by the inline merge and the pairing pass, so every merged copy
            // gets a different numeric suffix.
            int mergedCount = 0;
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String line = lines[lineIndex].trim();
                // I-frame-only streams are skipped and do not change streamPending, so a pending
                // variant stays pending.
                if (line.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
                    continue;
                }
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    // Set freshly on each stream-inf line, so a variant without RESOLUTION gets an
                    // empty resolution instead of the previous variant's value.
                    Matcher resolutionMatcher = RESOLUTION_PATTERN.matcher(line);
                    if (resolutionMatcher.find()) {
                        resolution = resolutionMatcher.group(1).trim();
                    } else {
                        resolution = "";
                    }
                    // Marks variants whose VIDEO group value is "audio_only", ignoring case. Those
                    // holders are renamed to audio further down.
                    Matcher videoMatcher = VIDEO_PATTERN.matcher(line);
                    if (videoMatcher.find()) {
                        audioOnly = videoMatcher.group(1).equalsIgnoreCase("audio_only");
                    } else {
                        audioOnly = false;
                    }
                    // Bits per second divided by 8 gives bytes per second. For example,
                    // AVERAGE-BANDWIDTH=4000000 gives 500,000.
                    Matcher averageMatcher = AVERAGE_BANDWIDTH_PATTERN.matcher(line);
                    if (averageMatcher.find()) {
                        bytesPerSecond = parseLongOrDefault(averageMatcher.group(1), 0L) / 8L;
                    } else {
                        bytesPerSecond = 0L;
                    }
                    if (bytesPerSecond <= 0L) {
                        // The peak value is scaled by 0.8 before it is divided by 8. For example,
                        // BANDWIDTH=5000000 gives 5,000,000 × 0.8 / 8 = 500,000.
                        Matcher bandwidthMatcher = BANDWIDTH_PATTERN.matcher(line);
                        if (bandwidthMatcher.find()) {
                            bytesPerSecond = (long) (parseLongOrDefault(bandwidthMatcher.group(1), 0L) * 0.8 / 8.0);
                        }
                    }
                    // Values above 20,971,520 bytes per second are divided by 1000. For example,
                    // 40,000,000 becomes 40,000.
                    if (bytesPerSecond > 20971520L) {
                        bytesPerSecond /= 1000L;
                    }
                    // group(0) is the whole match, such as ,AUDIO="aud", and it is never empty
                    // once found. So this is false whenever an AUDIO attribute is present and true
                    // when it is absent.
                    if (audioMediaCount > 0) {
                        Matcher audioMatcher = AUDIO_PATTERN.matcher(line);
                        hasMuxedAudio = audioMatcher.find() ? TextUtils.isEmpty(audioMatcher.group(0).trim()) : true;
                    }
                    // A variant's name is cleared here, so a rendition name from an earlier media
                    // tag does not reach the variant holder.
                    trackName = "";
                    // The next line holds the variant's URI
                    streamPending = true;
                    continue;
                }
                String audioUrl;
                String rawUri;
                String audioName;
                String subtitleUrl;
                // Audio rendition tags take their URI through the pattern getUriPattern picks for
                // the line. A relative URI is resolved against the playlist URL.
                if (line.startsWith("#EXT-X-MEDIA") && isAudioMediaTag(line)) {
                    Matcher uriMatcher = getUriPattern(line).matcher(line);
                    if (uriMatcher.find()) {
                        rawUri = uriMatcher.group(1).trim();
                        if (!isBlank(rawUri)) {
                            audioUrl = joinUrl(playlistUrl, rawUri);
                        } else {
                            audioUrl = rawUri;
                        }
                    } else {
                        rawUri = "";
                        audioUrl = rawUri;
                    }
                    // An audio tag without a URI is skipped and its carried values are reset.
                    // streamPending is left as it was, so a variant already waiting for its URI
                    // line keeps waiting.
                    if (isBlank(audioUrl)) {
                        resolution = "";
                        trackName = "";
                        bytesPerSecond = 0L;
                        audioOnly = false;
                        continue;
                    }
                    // A rendition whose name equals "eng" or "en", ignoring case, gets an empty
                    // name, which is later used as the audio label.
                    Matcher nameMatcher = NAME_PATTERN.matcher(line);
                    if (nameMatcher.find()) {
                        trackName = nameMatcher.group(1).trim();
                        if (isSameLanguage(trackName, "eng") || "en".equalsIgnoreCase(trackName)) {
                            trackName = "";
                        }
                    } else {
                        trackName = "";
                    }
                    // streamPending is set so that this same tag line is processed below as the
                    // stream to probe, not as a URI line.
                    audioName = trackName;
                    bytesPerSecond = 0L;
                    streamPending = true;
                    audioOnly = false;
                    subtitleUrl = "";
                    resolution = "";
                } else if (line.startsWith("#EXT-X-MEDIA") && isSubtitleMediaTag(line)) {
                    Matcher uriMatcher;
                    // A subtitle URI is read only when the tag also matches
                    // SUBTITLES_TYPE_PATTERN. Both the type check and the URI check must succeed.
                    if (SUBTITLES_TYPE_PATTERN.matcher(line).find()
                            && (uriMatcher = getUriPattern(line).matcher(line)).find()) {
                        String uri = uriMatcher.group(1).trim();
                        if (uri.length() > 0) {
                            String resolvedUri = joinUrl(playlistUrl, uri);
                            Matcher nameMatcher = NAME_PATTERN.matcher(line);
                            if (nameMatcher.find()) {
                                trackName = nameMatcher.group(1).trim();
                            } else {
                                trackName = "";
                            }
                            // Falls back to the LANGUAGE value when NAME is missing or empty.
                            if (trackName.length() == 0) {
                                Matcher languageMatcher = LANGUAGE_PATTERN.matcher(line);
                                if (languageMatcher.find()) {
                                    trackName = languageMatcher.group(1).trim();
                                }
                            }
                            rawUri = uri;
                            subtitleUrl = resolvedUri;
                            bytesPerSecond = 0L;
                            streamPending = true;
                            audioOnly = false;
                            audioName = "";
                            audioUrl = "";
                            resolution = "";
                        } else {
                            // With an empty URI, the fields stay empty and streamPending is not
                            // set by this tag.
                            audioUrl = "";
                            resolution = "";
                            trackName = "";
                            rawUri = uri;
                            subtitleUrl = uri;
                            bytesPerSecond = 0L;
                            audioOnly = false;
                            audioName = "";
                        }
                    } else {
                        // A subtitle tag that fails the type or URI check clears every per-stream
                        // value except streamPending.
                        subtitleUrl = "";
                        audioUrl = "";
                        resolution = "";
                        rawUri = "";
                        trackName = "";
                        bytesPerSecond = 0L;
                        audioOnly = false;
                        audioName = "";
                    }
                } else {
                    // Any other line, including a variant URI line, clears only the URL fields.
                    // Resolution, name and bandwidth from the stream-inf line stay in place for
                    // the holder.
                    subtitleUrl = "";
                    audioUrl = "";
                    rawUri = "";
                    audioName = "";
                }
                // A line is processed only while a stream is pending. That happens for the line
                // after a stream-inf tag, and for an audio or subtitle tag that carries a URI.
                if (!streamPending) {
                    continue;
                }
                // Cancellation is checked before every probe, and again after it, so an abort
                // stops the parse between streams.
                if (cancelled != null && cancelled.get()) {
                    return null;
                }
                String streamUrl;
                // An audio URL wins over a subtitle URL. When neither is set, the current line
                // itself is resolved as the variant's URI.
                if (!isBlank(audioUrl)) {
                    streamUrl = audioUrl;
                } else if (!isBlank(subtitleUrl)) {
                    streamUrl = subtitleUrl;
                } else {
                    streamUrl = joinUrl(playlistUrl, line);
                }
                // A stream URL already in the map is not probed again, so repeated variant lines
                // give one holder.
                if (!resultMap.containsKey(streamUrl)) {
                    if (cancelled != null && cancelled.get()) {
                        return null;
                    }
                    // resolveStream fills this with the child playlist text. If it stays empty, no
                    // holder is built for the stream.
                    StringBuilder mediaPlaylist = new StringBuilder();
                    // 1 for an audio rendition, 2 for subtitles, 0 for a variant
                    int mediaKind = !isBlank(audioUrl) ? 1 : !isBlank(subtitleUrl) ? 2 : 0;
                    CosmeticFilterSetResult result;
                    // Media renditions pass the raw URI from the tag, and variants pass the URI
                    // line, so resolveStream gets the text as written in the playlist.
                    if (!isBlank(rawUri) && (!isBlank(audioUrl) || !isBlank(subtitleUrl))) {
                        result = resolveStream(playlistUrl, rawUri, true, mediaKind, 0, 0L, 0L, 0L, streamUrl,
                                mediaPlaylist, userAgent, baseCookie, referer, referrer, origin, pattern, autoStart,
                                partialCount, lastContent, cancelled, false, defaultFileName, sourceHeaders);
                    } else {
                        result = resolveStream(playlistUrl, line, true, mediaKind, 0, 0L, 0L, 0L, streamUrl,
                                mediaPlaylist, userAgent, baseCookie, referer, referrer, origin, pattern, autoStart,
                                partialCount, lastContent, cancelled, false, defaultFileName, sourceHeaders);
                    }
                    // The URL of the stream the probe found, or null. It is passed to the builders
                    // in their keyUrl position.
                    String keyUrl;
                    if (result != null && result.getStream() != null) {
                        keyUrl = ((MediaStream) result.getStream()).getUrl();
                    } else {
                        keyUrl = null;
                    }
                    // A non-empty name from the probe replaces the stream URL, and whichever of
                    // the audio or subtitle URL was set, so the holder is built and keyed under
                    // that name.
                    if (result != null && !TextUtils.isEmpty((CharSequence) result.getName())) {
                        if (!TextUtils.isEmpty(audioUrl)) {
                            audioUrl = (String) result.getName();
                        } else if (!TextUtils.isEmpty(subtitleUrl)) {
                            subtitleUrl = (String) result.getName();
                        }
                        streamUrl = (String) result.getName();
                    }
                    if (cancelled != null && cancelled.get()) {
                        return null;
                    }
                    // No holder is made when the probe returned no child playlist. The line still
                    // counts as handled, and streamPending is cleared at the end of the iteration.
                    if (mediaPlaylist.length() > 0) {
                        String[] mediaLines = mediaPlaylist.toString().split("\r?\n");
                        mediaPlaylist.setLength(0);
                        // Recomputed after a possible rename, with the same encoding as mediaKind:
                        // 1 for audio, 2 for subtitles, 0 for a variant.
                        int trackKind = !isBlank(audioUrl) ? 1 : !isBlank(subtitleUrl) ? 2 : 0;
                        DownloadTask2 holder;
                        // The estimating builder is tried only when allowReplace is set and a
                        // bandwidth is known. If it returns null, the plain builder is used
                        // instead.
                        if (allowReplace && bytesPerSecond > 0L) {
                            holder = buildEstimatedHolder(includeAlternates, hasVariants, streamUrl, keyUrl, trackKind,
                                    mediaLines, bytesPerSecond, userAgent, baseCookie, referer, referrer, origin,
                                    pattern, fileNameEncoding, autoStart, cancelled, resolution, trackName,
                                    partialCount, lastContent, defaultFileName, sourceHeaders);
                        } else {
                            holder = null;
                        }
                        if (holder == null) {
                            holder = buildVariantHolder(includeAlternates, hasVariants, streamUrl, keyUrl, trackKind,
                                    mediaLines, userAgent, baseCookie, referer, referrer, origin, pattern,
                                    fileNameEncoding, autoStart, cancelled, resolution, trackName, partialCount,
                                    lastContent, defaultFileName, sourceHeaders);
                        }
                        if (holder != null) {
                            // Without allowReplace, a size is still estimated as rate times
                            // duration. For example, 500,000 bytes per second × 120.0 seconds
                            // gives 60,000,000.
                            if (!allowReplace && bytesPerSecond > 0L && holder.getDuration() > 0.0) {
                                holder.setEstimatedSize((long) (bytesPerSecond * holder.getDuration()));
                            }
                            // Taken from the most recent stream-inf line, so an audio or subtitle
                            // holder carries the value left by the variant before it.
                            holder.setHasAudio(hasMuxedAudio);
                            // Each new holder gets the next index, so the list order follows the
                            // order in which streams appear in the playlist.
                            holderIndex++;
                            holder.setIndex(holderIndex);
                            // The same type repair as on the segment-only path. Here the holder is
                            // also typed as video.
                            if (isBlank(holder.getMimeType()) || isPlaylistType(holder.getMimeType())
                                    || mimeMatches(holder.getMimeType(), "application/octet-stream")) {
                                holder.setMimeType(useMp4(true) ? "video/mp4" : "video/mp2t");
                                holder.setType(DownloadStatusHolder.MediaType.VIDEO);
                                String extension;
                                if (useMp4(true)) {
                                    extension = ".mp4";
                                } else {
                                    extension = ".ts";
                                }
                                int dotIndex = holder.getFileName().lastIndexOf('.');
                                if (dotIndex == -1) {
                                    holder.setFileName(holder.getFileName() + extension, true);
                                } else {
                                    holder.setFileName(holder.getFileName().substring(0, dotIndex) + extension, true);
                                }
                            }
                            if (!isBlank(audioUrl)) {
                                // Remember the audio segments so video variants can be merged with them
                                int size = holder.getThreads().size();
                                // Each copy is marked with split-file type 1. Merged copies give
                                // their own video threads type 2, so the two halves can be told
                                // apart.
                                List segments = new ArrayList<>(size);
                                String title = holder.getTitle();
                                // The entry is stored under the list before the list is filled,
                                // with the rendition name, the URL and the holder title as its
                                // three values.
                                audioTracks.put(segments, new ActionIconInfo(audioName, audioUrl, title));
                                for (ThreadInfo info : (ArrayList<ThreadInfo>) holder.getThreads()) {
                                    segments.add(info.copy().setSplitFileType(1));
                                }
                                // An audio rendition that is not already AAC becomes AAC or
                                // MPEG-TS, depending on useMp4(true). Its extension becomes ".aac"
                                // or ".ts" to match.
                                if (!mimeEquals(holder.getMimeType(), "audio/aac")) {
                                    holder.setMimeType(useMp4(true) ? "audio/aac" : "audio/mp2t");
                                    String audioFileName = holder.getFileName();
                                    int dotIndex = audioFileName.lastIndexOf('.');
                                    if (dotIndex != -1) {
                                        audioFileName = audioFileName.substring(0, dotIndex);
                                    }
                                    holder.setFileName(audioFileName + (useMp4(true) ? ".aac" : ".ts"), true);
                                }
                                // Typed as audio whatever its type was before, so the later
                                // video-only merge steps never take it as a video.
                                holder.setType(DownloadStatusHolder.MediaType.AUDIO);
                            } else if (audioMediaCount == 1 && (audioTracks.size() > 0
                                    && holder.getType(true) == DownloadStatusHolder.MediaType.VIDEO)) {
                                // Reached only for a non-audio holder whose type is video, in a
                                // playlist with exactly one audio rendition, once that rendition's
                                // segments are recorded. Renditions listed after the variants are
                                // not yet recorded when the variants are read.
                                if (!holder.isMerged()) {
                                    // The merged copy is made only when useMp4(false) holds and
                                    // the holder is not add-only. The original is hidden whether
                                    // or not a copy is made.
                                    if (useMp4(false) && !holder.isAddOnly()) {
                                        // Add a copy of the video that also carries the single audio track
                                        DownloadTask2 merged = holder.copy();
                                        merged.setMerged(true);
                                        merged.setSelected(true);
                                        merged.setDefault(true);
                                        merged.setHidden(false);
                                        // The suffix comes from the shared counter. A URL without
                                        // '?' gains "?1" for the first merged copy and "?2" for
                                        // the next.
                                        String uniqueUrl = holder.getUniqueUrl(false);
                                        StringBuilder mergedUrl = new StringBuilder().append(uniqueUrl)
                                                .append(uniqueUrl.contains("?") ? "&" : "?");
                                        mergedCount++;
                                        merged.setUniqueUrl(mergedUrl.append(mergedCount).toString());
                                        merged.setHeaderText(holder.getHeaderText());
                                        for (ThreadInfo info : (ArrayList<ThreadInfo>) merged.getThreads()) {
                                            // The copied video threads are marked type 2, while
                                            // the audio copies appended below keep type 1.
                                            info.setSplitFileType(2);
                                        }
                                        // With a single rendition recorded, the first map entry is
                                        // the only audio track.
                                        Map.Entry audioEntry = (Map.Entry) audioTracks.entrySet().iterator().next();
                                        merged.setMimeType("video/mp4");
                                        merged.setAudioSource((String) ((ActionIconInfo) audioEntry.getValue()).second);
                                        // No audio label is set, since there is no other track to
                                        // tell this one apart from.
                                        merged.setAudioLabel(null);
                                        if (((List) audioEntry.getKey()).size() > 0) {
                                            ThreadInfo sample = (ThreadInfo) ((List) audioEntry.getKey()).get(0);
                                            // The audio size is the getFileEnd() value of the first audio
                                            // entry times 1.1 times the entry count. The second
                                            // entry is used instead when the first is zero or less
                                            // and a second exists. For example, 40,000 × 1.1 × 150
                                            // = 6,600,000.
                                            if (sample.getFileEnd() <= 0L && ((List) audioEntry.getKey()).size() > 1) {
                                                sample = (ThreadInfo) ((List) audioEntry.getKey()).get(1);
                                            }
                                            merged.setAudioSize((long) (sample.getFileEnd() * 1.1
                                                    * ((List) audioEntry.getKey()).size()));
                                        }
                                        // Each audio thread is copied with an id that continues
                                        // after the existing threads. For example, after 100 video
                                        // threads the audio ids run 100, 101, and so on.
                                        for (ThreadInfo info : (List<ThreadInfo>) audioEntry.getKey()) {
                                            merged.addThread(info.copy().setId(merged.getThreads().size()));
                                        }
                                        if (!TextUtils.isEmpty(merged.getFileName())) {
                                            int dotIndex = merged.getFileName().lastIndexOf('.');
                                            if (dotIndex == -1) {
                                                merged.setFileName(merged.getFileName() + ".mp4", true);
                                            } else {
                                                merged.setFileName(merged.getFileName().substring(0, dotIndex) + ".mp4",
                                                        true);
                                            }
                                        }
                                        // The audio title is appended after the "`~>" marker, so
                                        // the title holds both parts.
                                        merged.setTitle(merged.getTitle() + "`~>"
                                                + (String) ((ActionIconInfo) audioEntry.getValue()).third);
                                        resultMap.put(merged.getUniqueUrl(false), merged);
                                        // The merged copy is reported under its own suffixed URL,
                                        // with the current partial count.
                                        if (resourceCallback != null) {
                                            String subtitleName = "";
                                            try {
                                                subtitleName = resolveSubtitleName(merged.getUniqueUrl(false));
                                            } catch (Throwable ignored) {
                                            }
                                            merged.setPageTag(sourceName);
                                            resourceCallback.fetched(merged.getUniqueUrl(false), referrer, pattern,
                                                    merged, subtitleName, 0, partialCount.get(), null);
                                        }
                                    }
                                    // The original variant stays in the map but is hidden, so only
                                    // the merged copy is offered as the visible choice.
                                    holder.setHidden(true);
                                }
                                // Set even when no copy was made. That means the pairing pass
                                // below runs only if more than one audio rendition exists.
                                audioMergedInline = true;
                            }
                            // An audio_only variant keeps an AAC type when its content type or
                            // MIME type already says AAC. Otherwise it becomes AAC or MPEG-TS
                            // through useMp4(true), and in every case it is typed as audio.
                            if (audioOnly) {
                                String baseName = holder.getFileName();
                                int dotIndex = baseName.lastIndexOf('.');
                                if (dotIndex != -1) {
                                    baseName = baseName.substring(0, dotIndex);
                                }
                                if (mimeEquals(holder.getContentType(), "audio/aac")) {
                                    holder.setMimeType("audio/aac");
                                    holder.setFileName(baseName + ".aac", true);
                                } else if (mimeEquals(holder.getMimeType(), "audio/aac")) {
                                    holder.setFileName(baseName + ".aac", true);
                                } else {
                                    holder.setMimeType(useMp4(true) ? "audio/aac" : "audio/mp2t");
                                    holder.setFileName(baseName + (useMp4(true) ? ".aac" : ".ts"), true);
                                }
                                holder.setType(DownloadStatusHolder.MediaType.AUDIO);
                            }
                            // The same selection rule as for a segment-only playlist, applied
                            // after all the type and name changes above.
                            if (holder.getType(true) != DownloadStatusHolder.MediaType.AUDIO
                                    && (holder.getType(false) != DownloadStatusHolder.MediaType.VIDEO
                                    || mimeEquals(holder.getContentType(), "video/mp4")
                                    || mimeStartsWith(holder.getContentType(), "image/"))) {
                                holder.setSelected(false);
                                holder.setDefault(false);
                            } else {
                                holder.setSelected(useMp4(true));
                                holder.setDefault(useMp4(false));
                            }
                            if (resourceCallback != null) {
                                // An add-only holder is reported as not fetched, together with its
                                // own URL, every thread URL, and each thread's raw playlist URI
                                // resolved against the holder URL.
                                if (holder.isAddOnly()) {
                                    Set urls = new HashSet<>(holder.getThreads().size() + 1);
                                    urls.add(holder.getUniqueUrl(true));
                                    for (ThreadInfo info : (ArrayList<ThreadInfo>) holder.getThreads()) {
                                        urls.add(info.getUrl());
                                        if (!TextUtils.isEmpty(info.getM3u8RawUrl())) {
                                            urls.add(joinUrl(holder.getUniqueUrl(true), info.getM3u8RawUrl()));
                                        }
                                    }
                                    // The set is cleared right after the call, so a callee that
                                    // keeps a reference to it later sees it empty.
                                    resourceCallback.resourcesNotFetched(urls, holder.hasSeparateStreams());
                                    urls.clear();
                                } else if (!(audioMediaCount > 0
                                        && holder.getType(false) == DownloadStatusHolder.MediaType.VIDEO
                                        && (audioMediaCount != 1 || audioTracks.size() <= 0))) {
                                    // Reached for every holder that is not video. A video holder
                                    // reaches it only when the playlist has no audio rendition, or
                                    // exactly one that is already recorded.
                                    String subtitleName = "";
                                    try {
                                        subtitleName = resolveSubtitleName(streamUrl);
                                    } catch (Throwable ignored) {
                                    }
                                    holder.setPageTag(sourceName);
                                    resourceCallback.fetched(playlistUrl, referrer, pattern, holder, subtitleName, 0,
                                            partialCount.get(), null);
                                }
                            }
                            // The holder is added last, so a merged copy stored above with a
                            // suffixed URL does not replace it.
                            resultMap.put(holder.getUniqueUrl(false), holder);
                        }
                    }
                }
                // Cleared after every processed line, whether or not a holder was built, so the
                // next URI needs a new tag before it.
                streamPending = false;
            }

            // The pairing pass runs when more than one audio rendition exists, or when the
            // single-track inline merge never happened.
            if (audioMediaCount > 1 || !audioMergedInline) {
                if (audioTracks.size() > 0) {
                    // Pair every video variant with every audio track
                    int capacity = (resultMap.size() - audioTracks.size()) * audioTracks.size();
                    Map mergedMap;
                    if (capacity <= 0) {
                        mergedMap = new HashMap<>();
                    } else {
                        mergedMap = new HashMap<>(capacity);
                    }
                    Iterator iterator = resultMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        DownloadTask2 holder = (DownloadTask2) entry.getValue();
                        // Video holders already merged inline are kept as they are. Unmerged ones
                        // get one copy per audio track when useMp4(false) holds and they are not
                        // add-only, and are then hidden.
                        if (holder.getType(false) == DownloadStatusHolder.MediaType.VIDEO) {
                            if (!holder.isMerged()) {
                                // Read once per holder, so the same setting applies to every audio
                                // track paired with that holder.
                                boolean mergeAudio = useMp4(false);
                                if (mergeAudio && !holder.isAddOnly() && audioTracks.size() > 0) {
                                    String videoUrl = holder.getUniqueUrl(false);
                                    boolean hasQuery = videoUrl.contains("?");
                                    for (Map.Entry audioEntry : (Set<Map.Entry>) audioTracks.entrySet()) {
                                        DownloadTask2 merged = holder.copy();
                                        merged.setMimeType("video/mp4");
                                        if (!TextUtils.isEmpty(merged.getFileName())) {
                                            int dotIndex = merged.getFileName().lastIndexOf('.');
                                            String mergedName;
                                            if (dotIndex == -1) {
                                                mergedName = merged.getFileName() + ".mp4";
                                            } else {
                                                mergedName = merged.getFileName().substring(0, dotIndex) + ".mp4";
                                            }
                                            merged.setFileName(mergedName, true);
                                        }
                                        for (ThreadInfo info : (ArrayList<ThreadInfo>) merged.getThreads()) {
                                            info.setSplitFileType(2);
                                        }
                                        merged.setMerged(true);
                                        merged.setSelected(true);
                                        merged.setDefault(true);
                                        merged.setHidden(false);
                                        merged.setHeaderText(holder.getHeaderText());
                                        StringBuilder mergedUrl = new StringBuilder().append(videoUrl)
                                                .append(hasQuery ? "&" : "?");
                                        mergedCount++;
                                        merged.setUniqueUrl(mergedUrl.append(mergedCount).toString());
                                        merged.setAudioSource((String) ((ActionIconInfo) audioEntry.getValue()).second);
                                        // A label is set only when there is more than one audio
                                        // track to choose from, and it is the rendition name,
                                        // which is empty for English tracks.
                                        merged.setAudioLabel(audioTracks.size() > 1
                                                ? (String) ((ActionIconInfo) audioEntry.getValue()).first
                                                : null);
                                        // The audio size is computed as in the single-track merge,
                                        // from the first entry's getFileEnd() value, or the second
                                        // entry's when the first is zero or less.
                                        if (((List) audioEntry.getKey()).size() > 0) {
                                            ThreadInfo sample = (ThreadInfo) ((List) audioEntry.getKey()).get(0);
                                            if (sample.getFileEnd() <= 0L && ((List) audioEntry.getKey()).size() > 1) {
                                                sample = (ThreadInfo) ((List) audioEntry.getKey()).get(1);
                                            }
                                            merged.setAudioSize((long) (sample.getFileEnd() * 1.1
                                                    * ((List) audioEntry.getKey()).size()));
                                        }
                                        for (ThreadInfo info : (List<ThreadInfo>) audioEntry.getKey()) {
                                            merged.addThread(info.copy().setId(merged.getThreads().size()));
                                        }
                                        merged.setTitle(merged.getTitle() + "`~>"
                                                + (String) ((ActionIconInfo) audioEntry.getValue()).third);
                                        mergedMap.put(merged.getUniqueUrl(false), merged);
                                    }
                                }
                                holder.setHidden(true);
                            }
                            // With one audio track or none, the video holder has no audio label.
                            if (audioTracks.size() <= 1) {
                                holder.setAudioLabel(null);
                            }
                            // The original video holder is kept, hidden if it was merged here. The
                            // copies made in this pass are not sent to the resource callback.
                            mergedMap.put(holder.getUniqueUrl(false), holder);
                            continue;
                        }
                        // Audio holders keep their labels only when there are several tracks.
                        if (holder.getType(false) == DownloadStatusHolder.MediaType.AUDIO && audioTracks.size() <= 1) {
                            holder.setAudioLabel(null);
                        }
                        // Subtitle and other holders are carried into the new map unchanged.
                        mergedMap.put(holder.getUniqueUrl(false), holder);
                    }
                    return toList(mergedMap);
                }
            }
            // Audio renditions were declared but none produced a holder, so the result is
            // discarded even if variant holders were built.
            if (audioMediaCount > 0 && audioTracks.size() == 0) {
                return null;
            }
            return toList(resultMap);
        } catch (Throwable e) {
            // Only DownloadException reaches the caller. Any other failure, such as a Base64 or
            // JSON error, gives null and leaves streamFound as it was.
            if (e instanceof DownloadException) {
                throw (DownloadException) e;
            }
            return null;
        } finally {
            // Runs on every exit, including early returns. An error while closing is ignored, so
            // it cannot replace the result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // The helpers below name the app's helpers (app.core.AppUtils) as this parser uses them.

    // The address of the playlist: the source the result came from, else the final address of
    // the response, else the name of the result.
    public static String resolveUrl(String resultSource, String finalUrl, String resultName) {
        return app.core.AppUtils.firstNonEmptyString(resultSource, finalUrl, resultName);
    }

    // A DASH manifest, which the manifest parser reads instead of the playlist parser.
    public static boolean isHlsMimeType(String contentType) {
        return app.core.AppUtils.isDashType(contentType);
    }

    // An HLS playlist type (application/x-mpegurl and the like).
    public static boolean isPlaylistType(String mimeType) {
        return app.core.AppUtils.isHlsType(mimeType);
    }

    /**
     * Calls findValue in core.AppUtils, not in app.core.AppUtils. A JSONException it throws is
     * caught by the JSON branch, which then returns null.
     */
    public static Object extractJsonField(JSONObject json, String key) throws org.json.JSONException {
        return core.AppUtils.findValue(json, key);
    }

    /**
     * parsePlaylist also calls this with empty header, type and default-name arguments to get a
     * name from the URL alone.
     */
    public static String getFileNameFromResponse(String url, String contentDisposition, String mimeType, String defaultName) {
        return app.core.AppUtils.resolveFileName(url, contentDisposition, mimeType, defaultName);
    }

    /**
     * The first pass that counts tags and the second pass that reads them both call this, so the
     * audio count and the audio branch agree on which lines are audio tags.
     */
    public static boolean isAudioMediaTag(String line) {
        return app.core.AppUtils.isAudioPlaylistTag(line);
    }

    public static boolean isSubtitleMediaTag(String line) {
        return app.core.AppUtils.isSubtitleTag(line);
    }

    // A media playlist (segments, keys, durations) turned into a holder of its segments.
    public static DownloadStatusHolder buildSegmentHolder(boolean includeAlternates, boolean hasVariants, String playlistUrl,
            String mimeType, int requestMode, String[] lines, String userAgent, String baseCookie, String referer,
            String referrer, String origin, String pattern, String fileNameEncoding, boolean autoStart,
            AtomicBoolean cancelled, String resolution, String trackName, AtomicInteger partialCount,
            AtomicReference lastContent, String defaultFileName, Map sourceHeaders) throws DownloadException {
        return app.core.AppUtils.parsePlaylistIfAny(includeAlternates, hasVariants, playlistUrl, mimeType, requestMode,
                lines, userAgent, baseCookie, referer, referrer, origin, pattern, fileNameEncoding, autoStart, cancelled,
                resolution, trackName, partialCount, lastContent, defaultFileName, sourceHeaders);
    }

    // The media playlist of a variant or rendition: the same parsing as a plain media playlist.
    public static DownloadStatusHolder buildVariantHolder(boolean includeAlternates, boolean hasVariants, String streamUrl,
            String keyUrl, int trackKind, String[] lines, String userAgent, String baseCookie, String referer,
            String referrer, String origin, String pattern, String fileNameEncoding, boolean autoStart,
            AtomicBoolean cancelled, String resolution, String trackName, AtomicInteger partialCount,
            AtomicReference lastContent, String defaultFileName, Map sourceHeaders) throws DownloadException {
        // Passes keyUrl and trackKind on in the mimeType and requestMode positions of
        // buildSegmentHolder.
        return buildSegmentHolder(includeAlternates, hasVariants, streamUrl, keyUrl, trackKind, lines, userAgent,
                baseCookie, referer, referrer, origin, pattern, fileNameEncoding, autoStart, cancelled, resolution,
                trackName, partialCount, lastContent, defaultFileName, sourceHeaders);
    }

    // A variant whose bandwidth is known: its segments probed, its size estimated as rate times
    // duration.
    public static DownloadTask2 buildEstimatedHolder(boolean includeAlternates, boolean hasVariants, String streamUrl,
            String keyUrl, int trackKind, String[] lines, long bytesPerSecond, String userAgent, String baseCookie,
            String referer, String referrer, String origin, String pattern, String fileNameEncoding, boolean autoStart,
            AtomicBoolean cancelled, String resolution, String trackName, AtomicInteger partialCount,
            AtomicReference lastContent, String defaultFileName, Map sourceHeaders) throws app.core.DownloadError {
        // Declares app.core.DownloadError. parsePlaylist rethrows only a DownloadException, so any
        // other error from here ends the parse with null.
        return app.core.AppUtils.buildTask(includeAlternates, hasVariants, streamUrl, keyUrl, trackKind, lines,
                bytesPerSecond, userAgent, baseCookie, referer, referrer, origin, pattern, fileNameEncoding, autoStart,
                cancelled, resolution, trackName, partialCount, lastContent, defaultFileName, sourceHeaders);
    }

    /**
     * Used with a default of 0, so a value that does not parse counts as no bandwidth.
     */
    public static long parseLongOrDefault(String text, long defaultValue) {
        return app.core.AppUtils.parseLong(text, defaultValue);
    }

    /**
     * The pattern returned must have the URI in group 1, since every caller reads group(1).
     */
    public static Pattern getUriPattern(String line) {
        return app.core.AppUtils.pickUriPattern(line);
    }

    /**
     * Calls app.core's equalsIgnoreCase with the name and "eng". parsePlaylist tests "en" on its
     * own.
     */
    public static boolean isSameLanguage(String first, String second) {
        return app.core.AppUtils.equalsIgnoreCase(first, second);
    }

    // Probes a stream: fills the child playlist into mediaPlaylist and gives the stream found.
    public static CosmeticFilterSetResult resolveStream(String baseUrl, String uri, boolean preferStreams, int mediaKind,
            int taskId, long downloadId, long startPos, long endPos, String streamUrl, StringBuilder mediaPlaylist,
            String userAgent, String baseCookie, String referer, String referrer, String origin, String pattern,
            boolean autoStart, AtomicInteger partialCount, AtomicReference lastContent, AtomicBoolean cancelled,
            boolean skipPlayable, String defaultFileName, Map sourceHeaders) throws DownloadException {
        // The child playlist comes back through the mediaPlaylist builder, and the stream found
        // and its name come back in the result.
        return app.core.AppUtils.fetchStreamInfo(baseUrl, uri, preferStreams, mediaKind, taskId, downloadId, startPos,
                endPos, streamUrl, mediaPlaylist, userAgent, baseCookie, referer, referrer, origin, pattern, autoStart,
                partialCount, lastContent, cancelled, skipPlayable, defaultFileName, sourceHeaders);
    }

    /**
     * Calls the same matchesContentType as mimeEquals, so the two helpers give the same answer for
     * the same arguments.
     */
    public static boolean mimeMatches(String mimeType, String wanted) {
        return app.core.AppUtils.matchesContentType(mimeType, wanted);
    }

    public static boolean mimeEquals(String mimeType, String wanted) {
        return app.core.AppUtils.matchesContentType(mimeType, wanted);
    }

    public static boolean mimeStartsWith(String mimeType, String prefix) {
        return app.core.AppUtils.hasMimePrefix(mimeType, prefix);
    }

    // The origin (scheme and host) of an address, handed to the callback with each holder.
    public static String resolveSubtitleName(String url) {
        // Every caller wraps this in a try and falls back to an empty string if it throws.
        return app.core.AppUtils.getOrigin(url);
    }

    // Whether TS streams are saved as MP4 (with AAC audio): the setting, and with checkFfmpeg also
    // the converter being available.
    public static boolean useMp4(boolean checkFfmpeg) {
        // parsePlaylist passes true when choosing types, extensions and selection, and passes
        // false when deciding default status and whether to build merged copies.
        return app.core.AppUtils.isMp4Enabled(checkFfmpeg);
    }

    // A plain-text response is read as a playlist only when its URL, or the page it came from,
    // names an .m3u8 or .m3u file.
    public static boolean isPlaylistUrl(String url, String pageUrl) {
        for (String value : new String[]{url, pageUrl}) {
            // The part before any '?' or '#' must end in ".m3u" or ".m3u8", ignoring case, after
            // trimming. "list.M3U8?a=1" passes, while "list.m3u8.txt" does not. parsePlaylist
            // passes its pattern argument as the second address.
            if (value != null && Pattern.compile("^[^?#]*\\.m3u8?([?#].*)?$", Pattern.CASE_INSENSITIVE).matcher(value.trim()).matches()) {
                return true;
            }
        }
        return false;
    }

    // The holders built, ordered by their index (the order their streams stand in the playlist).
    public static List toList(Map holders) {
        // The values are copied into a new list, so sorting it leaves the map untouched.
        List list = new ArrayList<>(holders.values());
        // Collections.sort is stable, so holders that share an index keep the order in which the
        // HashMap returned them.
        java.util.Collections.sort(list, (a, b) -> Integer.compare(((DownloadTask2) a).getIndex(), ((DownloadTask2) b).getIndex()));
        return list;
    }
}
