package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {
    public static AesCipher aesCipher;
    public static Map uriCache;
    public static final Object lock = new Object();
    /**
     * SimpleDateFormat instances are not thread-safe; shared use from several threads needs
     * outside synchronization.
     */
    public static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm:ss a");

    public static DownloadStatusHolder parseMediaPlaylist(boolean isSegmentQualifier, boolean preferFallback,
            String playlistUrl, String mimeType, int requestMode, String[] lines, String userAgent, String pageOrigin,
            String referer, String cookies, String proxyHost, String proxyAuth, String keyHint,
            boolean followRedirects, AtomicBoolean cancelled, String pageUrl, String title,
            AtomicInteger streamMode, AtomicReference resultRef, String cacheKey, Map headers)
            throws DownloadException {
        try {
            List<ThreadInfo> threads = new ArrayList<>();
            Set<String> keyUris = new HashSet<>();
            DownloadStatusHolder status = new DownloadStatusHolder(playlistUrl);
            status.setPageUrl(pageUrl);
            status.setTitle(title);
            HashMap keyCache = new HashMap<>();
            CosmeticFilterSetResult keyResult = new CosmeticFilterSetResult<>(new HashMap(2), Boolean.TRUE);
            boolean hasInitSegment = false;
            boolean hasMap = false;
            int mediaSequence = 0;
            String segmentKeyInfo = "";
            String byteRangeLine = "";
            String keyData = "";
            Double firstSegmentDuration = null;
            boolean firstKeyLine = true;
            long byteRangeOffset = 0L;
            boolean segmentPending = false;
            double totalDuration = 0.0;
            for (int index = 0; index < lines.length; index++) {
                String line = lines[index].trim();
                // Blank lines and #SEGMENT-SIZE lines are skipped entirely.
                if (line.length() != 0 && !line.startsWith("#SEGMENT-SIZE")) {
                    if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                        Matcher matcher = mediaSequencePattern.matcher(line);
                        if (matcher.find()) {
                            mediaSequence = parseIntSafe(matcher.group(1));
                        }
                    } else if (line.startsWith("#EXT-X-KEY") && !matchesUpstreamDomain(line)) {
                        // Any key method other than AES-128 forces single-stream mode.
                        if (!line.toUpperCase().contains("AES-128")) {
                            status.setSingleStream(true);
                        }
                        if (aes128Pattern.matcher(line).find()) {
                            // The forward scan runs only once per playlist, so keyUris holds every
                            // distinct AES-128 key URI before any decision uses its size.
                            if (firstKeyLine) {
                                // Collect the distinct key URIs of the whole playlist once
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                if (keyUriMatcher.find()) {
                                    keyUris.add(keyUriMatcher.group(1).trim());
                                }
                                for (int next = index + 1; next < lines.length; next++) {
                                    String nextLine = lines[next].trim();
                                    if (nextLine.startsWith("#EXT-X-KEY") && !matchesUpstreamDomain(nextLine)) {
                                        if (!nextLine.toUpperCase().contains("AES-128")) {
                                            status.setSingleStream(true);
                                        } else {
                                            Matcher nextKeyMatcher = pickUriPattern(nextLine).matcher(nextLine);
                                            if (nextKeyMatcher.find()) {
                                                keyUris.add(nextKeyMatcher.group(1).trim());
                                            }
                                        }
                                    }
                                }
                                firstKeyLine = false;
                            }
                            // With the qualifier set, more than one distinct key URI marks the
                            // stream incompatible and no key is fetched.
                            if (isSegmentQualifier && keyUris.size() > 1) {
                                status.setIncompatible(true);
                            } else if (!status.isProtected() && !status.isUnsupported()) {
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                if (keyUriMatcher.find()) {
                                    keyData = resolveKeyData(keyResult, keyUriMatcher.group(1), playlistUrl, userAgent,
                                            pageOrigin, referer, cookies, proxyHost, proxyAuth, keyHint,
                                            followRedirects, streamMode, resultRef, keyCache, headers);
                                    // A failed fetch of a non-inline key is fatal only for a
                                    // single-key playlist without fallback; otherwise the stream
                                    // falls back to single-stream mode.
                                    if (!isInlineUri(keyUriMatcher.group(1), true) && isBlank(keyData)) {
                                        if (keyUris.size() <= 1 && !preferFallback) {
                                            status.setKeyUnavailable(true);
                                        } else {
                                            status.setSingleStream(true);
                                        }
                                    }
                                    // This key info applies to every following entry until another
                                    // key tag replaces it.
                                    segmentKeyInfo = buildSegmentUrl(line, mediaSequence, keyUriMatcher.group(1),
                                            playlistUrl);
                                } else {
                                    status.setSingleStream(true);
                                }
                            } else {
                                Matcher keyUriMatcher = pickUriPattern(line).matcher(line);
                                segmentKeyInfo = buildSegmentUrl(line, mediaSequence,
                                        keyUriMatcher.find() ? keyUriMatcher.group(1) : "", playlistUrl);
                            }
                        }
                    }
                    if (line.startsWith("#EXT-X-MAP")) {
                        Matcher mapUriMatcher = pickUriPattern(line).matcher(line);
                        if (mapUriMatcher.find()) {
                            Matcher mapRangeMatcher = byteRangeAttrPattern.matcher(line);
                            if (mapRangeMatcher.find()) {
                                // The map's BYTERANGE attribute is rewritten as a BYTERANGE tag so
                                // the same tag pattern below parses both forms.
                                byteRangeLine = "#EXT-X-BYTERANGE:" + mapRangeMatcher.group(1).trim();
                            } else {
                                byteRangeLine = "";
                            }
                            // The initialization segment is added as a regular entry below
                            line = mapUriMatcher.group(1).trim();
                            if (threads.size() == 0) {
                                // The map counts as an init segment only when it comes before any
                                // entry, so it becomes entry 0.
                                hasInitSegment = true;
                            }
                            hasMap = true;
                            segmentPending = true;
                        }
                    } else {
                        if (line.startsWith("#EXTINF")) {
                            Matcher durationMatcher = extInfPattern.matcher(line);
                            if (durationMatcher.find()) {
                                double duration = parseDouble(durationMatcher.group(1), 0.0);
                                if (duration > 0.0) {
                                    totalDuration += duration;
                                }
                                if (firstSegmentDuration == null) {
                                    firstSegmentDuration = duration;
                                }
                            } else {
                                firstSegmentDuration = 0.0;
                            }
                            // Read the tags that belong to this segment up to its URI line
                            for (int next = index + 1; next < lines.length; next++) {
                                String nextLine = lines[next].trim();
                                if (nextLine.startsWith("#EXT-X-BYTERANGE")) {
                                    byteRangeLine = nextLine;
                                } else if (nextLine.startsWith("#EXT-X-KEY")) {
                                    // Per-segment keys are resolved only while at most one
                                    // distinct key URI is known; with several, the key stays as
                                    // last set.
                                    if (keyUris.size() <= 1) {
                                        Matcher keyUriMatcher = pickUriPattern(nextLine).matcher(nextLine);
                                        if (keyUriMatcher.find()) {
                                            keyData = resolveKeyData(keyResult, keyUriMatcher.group(1), playlistUrl,
                                                    userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                                                    keyHint, followRedirects, streamMode, resultRef, keyCache,
                                                    headers);
                                            if (!isInlineUri(keyUriMatcher.group(1), true) && isBlank(keyData)) {
                                                if (preferFallback) {
                                                    status.setSingleStream(true);
                                                } else {
                                                    status.setKeyUnavailable(true);
                                                }
                                            }
                                            segmentKeyInfo = buildSegmentUrl(nextLine, mediaSequence,
                                                    keyUriMatcher.group(1), playlistUrl);
                                        } else {
                                            status.setSingleStream(true);
                                        }
                                    }
                                } else if (!nextLine.startsWith("#EXT-")) {
                                    // Leaves index one before the URI line so the outer loop's
                                    // increment lands on it; tags between are consumed here.
                                    index = next - 1;
                                    break;
                                }
                            }
                            segmentPending = true;
                            continue;
                        }
                        // A second playlist following the first entry starts the parsing over
                        if (isNewPlaylistStart(line) && threads.size() == 1) {
                            threads.clear();
                            keyUris.clear();
                            firstKeyLine = true;
                            segmentPending = false;
                            segmentKeyInfo = "";
                            byteRangeLine = "";
                            keyData = "";
                            firstSegmentDuration = null;
                            totalDuration = 0.0;
                            hasInitSegment = false;
                            byteRangeOffset = 0L;
                            hasMap = false;
                            continue;
                        }
                    }
                    if (segmentPending) {
                        // Cancellation is checked before each entry is added; a cancelled parse
                        // returns null, not a partial result.
                        if (cancelled != null && cancelled.get()) {
                            return null;
                        }
                        boolean noByteRange = TextUtils.isEmpty(byteRangeLine);
                        long rangeStart = -1L;
                        long rangeEnd;
                        if (!noByteRange) {
                            // Worked example: "#EXT-X-BYTERANGE:1000@500" gives offset 500, limit
                            // 1500, range 500..1499, and the next offset 1500. Without "@offset",
                            // the range continues from where the previous one ended.
                            Matcher byteRangeInfo = byteRangeTagPattern.matcher(byteRangeLine);
                            if (byteRangeInfo.find()) {
                                long rangeLimit = parseLong(byteRangeInfo.group(1), -1L);
                                if (!TextUtils.isEmpty(byteRangeInfo.group(3))) {
                                    byteRangeOffset = parseLong(byteRangeInfo.group(3), 0L);
                                }
                                if (byteRangeOffset >= 0L) {
                                    rangeLimit = byteRangeOffset + rangeLimit;
                                }
                                rangeEnd = rangeLimit - 1L;
                                rangeStart = byteRangeOffset;
                                byteRangeOffset = rangeLimit;
                            } else {
                                rangeEnd = -1L;
                            }
                            // A byte range is used by one entry only.
                            byteRangeLine = "";
                        } else {
                            rangeStart = -1L;
                            rangeEnd = -1L;
                        }
                        String segmentUrl = resolveSegmentUrl(playlistUrl, line);
                        // The ranged entry is built only when both bounds are non-negative;
                        // otherwise the whole resource is used.
                        if (rangeStart >= 0L && rangeEnd >= 0L) {
                            threads.add(new ThreadInfo(threads.size(), "", rangeStart, rangeEnd, 0L, 0L).O(true)
                                    .ۦۘۥ(segmentUrl).ۦۗۚ(keyData).ۦۗۙ(segmentKeyInfo)
                                    .ۦۗ۟(pickSegmentReferer(playlistUrl, line)));
                        } else {
                            threads.add(new ThreadInfo(threads.size(), "", 0L, 0L).ۦۘۥ(segmentUrl).ۦۗۚ(keyData)
                                    .ۦۗۙ(segmentKeyInfo).ۦۗ۟(pickSegmentReferer(playlistUrl, line)));
                        }
                        segmentPending = false;
                    }
                }
            }
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            // Marks entry 0 so the init segment is told apart from media segments.
            if (hasInitSegment) {
                threads.get(0).ۦۗ۠(1);
            }
            status.setDuration(totalDuration);
            // With no entries, or an init segment and nothing after it, this get throws; the catch
            // below turns that into a null result.
            ThreadInfo probeThread = hasInitSegment ? threads.get(1) : threads.get(0);
            CosmeticFilterSetResult streamInfo = fetchStreamInfo(playlistUrl, probeThread.ۦۖۘ(), false, requestMode,
                    probeThread.ۦۖۧ(), probeThread.ۦۖ۟(), probeThread.ۦۖۖ(), probeThread.ۦۖ۠(), probeThread.ۦۗ۬(),
                    new StringBuilder(), userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                    followRedirects, streamMode, resultRef, cancelled, hasMap, cacheKey, headers);
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            boolean proxyStripped;
            // The retry happens only when probing failed and the segment host matches the proxy-*
            // pattern; otherwise proxyStripped stays false.
            if (streamInfo != null && streamInfo.getStream() != null
                    || !getHost(probeThread.ۦۗ۬()).matches("proxy-([^/]*)\\.dailymotion\\.com")) {
                proxyStripped = false;
            } else {
                // Retry without the proxy host when the proxied segment could not be probed
                status.clearProxy();
                streamInfo = fetchStreamInfo(playlistUrl, probeThread.ۦۖۘ(), false, requestMode, probeThread.ۦۖۧ(),
                        probeThread.ۦۖ۟(), probeThread.ۦۖۖ(), probeThread.ۦۖ۠(), stripProxy(probeThread.ۦۗ۬()),
                        new StringBuilder(), userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth,
                        followRedirects, streamMode, resultRef, cancelled, hasMap, cacheKey, headers);
                proxyStripped = true;
            }
            if (cancelled != null && cancelled.get()) {
                return null;
            }
            if (streamInfo != null && streamInfo.getStream() != null) {
                if (!TextUtils.isEmpty((CharSequence) streamInfo.getUrlValue())) {
                    status.setResolution((String) streamInfo.getUrlValue());
                }
                status.setContentLength(((MediaStream) streamInfo.getStream()).getResolution());
                if (isBlank(status.getFileName())) {
                    status.setFileName(((MediaStream) streamInfo.getStream()).getUrl(), requestMode == 2);
                }
                if (!equalsAny(mimeType, "audio/mpegurl", "audio/x-mpegurl") && !isSpecialSource(playlistUrl)) {
                    if (isBlank(status.getContentType())
                            || hasMimePrefix(((MediaStream) streamInfo.getStream()).getContentType(), "audio/")) {
                        status.setMimeType(((MediaStream) streamInfo.getStream()).getContentType());
                        status.setType(((MediaStream) streamInfo.getStream()).getType());
                    }
                } else {
                    status.setMimeType(shouldUseAac(true) ? "audio/aac" : "audio/mp2t");
                    status.setType(DownloadStatusHolder.MediaType.AUDIO);
                    String currentName = status.getFileName();
                    // Drops the last extension, e.g. "clip.m3u8" becomes "clip.aac" or "clip.ts";
                    // a name with no dot is kept whole.
                    int lastDot = currentName.lastIndexOf(46);
                    String baseName = lastDot != -1 ? currentName.substring(0, lastDot) : currentName;
                    status.setFileName(new StringBuilder().append(baseName)
                            .append(shouldUseAac(true) ? ".aac" : ".ts").toString(), true);
                }
                if (!((MediaStream) streamInfo.getStream()).isAudioOnly()
                        && (streamMode == null || streamMode.get() != 1)) {
                    status.setSingle(false);
                }
                for (ThreadInfo thread : threads) {
                    // Once the probe needed the proxy removed, every entry is rewritten the same
                    // way so all segments use the probed form.
                    if (proxyStripped) {
                        thread.ۦۘۥ(stripProxy(thread.ۦۗ۬()));
                    }
                    // Only entries whose value equals the probed stream's crypto content type get
                    // its bandwidth, relative URL and first segment duration.
                    if (thread.ۦۖۧ() == ((MediaStream) streamInfo.getStream()).getCryptoSettings().getContentType()) {
                        thread.ۦۘ۫(((MediaStream) streamInfo.getStream()).getCryptoSettings().getBandwidth());
                        thread.ۦۗۘ(firstSegmentDuration == null ? 0.0 : firstSegmentDuration.doubleValue());
                        thread.ۦۘۢ(((MediaStream) streamInfo.getStream()).getCryptoSettings().getRelativeUrl());
                    }
                    status.addThread(thread);
                }
                // Audio is set only when shouldUseAac allows it and the stream has a map or is
                // typed as audio.
                status.setAudio(shouldUseAac(false)
                        && (hasMap || status.getType(true) == DownloadStatusHolder.MediaType.AUDIO));
                if (!isBlank(keyData)) {
                    status.setSegmented(true);
                }
                Map metadata = new HashMap<>(4);
                metadata.put("mdur", formatDuration(status.getDurationTotal()));
                metadata.put("width", formatValue(status.getWidth()).toLowerCase());
                metadata.put("height", formatValue(status.getHeight()).toLowerCase());
                metadata.put("tcount", String.valueOf(threads.size()));
                status.setMetadata(getGson().toJson(metadata));
            } else {
                status.setSingleStream(true);
                for (ThreadInfo thread : threads) {
                    status.addThread(thread);
                }
            }
            return status;
        } catch (Throwable th) {
            if (th instanceof DownloadException) {
                throw (DownloadException) th;
            }
            return null;
        }
    }

    public static DownloadStatusHolder parsePlaylistIfAny(boolean isSegmentQualifier, boolean preferFallback,
            String playlistUrl, String mimeType, int requestMode, String[] lines, String userAgent, String pageOrigin,
            String referer, String cookies, String proxyHost, String proxyAuth, String keyHint,
            boolean followRedirects, AtomicBoolean cancelled, String pageUrl, String title,
            AtomicInteger streamMode, AtomicReference resultRef, String cacheKey, Map headers)
            throws DownloadException {
        // Null or empty input returns null without parsing.
        if (lines == null || lines.length <= 0) {
            return null;
        }
        return parseMediaPlaylist(isSegmentQualifier, preferFallback, playlistUrl, mimeType, requestMode, lines,
                userAgent, pageOrigin, referer, cookies, proxyHost, proxyAuth, keyHint, followRedirects, cancelled,
                pageUrl, title, streamMode, resultRef, cacheKey, headers);
    }

    public static String pickSegmentReferer(String refererUrl, String segmentUrl) {
        // The segment line is returned only when the referer URL has a query string and the
        // segment is not a placeholder; otherwise "".
        return (refererUrl == null || segmentUrl == null || !refererUrl.contains("?") || isPlaceholder(segmentUrl)) ? "" : segmentUrl;
    }

    public static Intent buildOpenIntent(Context context, DownloadInfo downloadInfo) {
        String mimeType;
        try {
            ArchiveFile archiveFile = new ArchiveFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());
            if (!archiveFile.exists()) {
                return null;
            }
            Uri fileUri = archiveFile.toUri();
            if (archiveFile.isDirectory()) {
                mimeType = "resource/folder";
            } else if (downloadInfo.ۦۛ۟() == 9) {
                mimeType = "text/plain";
            } else {
                mimeType = pickMimeType(getMimeType(context, fileUri, archiveFile.getName()), downloadInfo.ۦۗۥ());
            }
            // Directories first try a dedicated open intent; the generic view intent is built only
            // when that yields null.
            Intent viewIntent = archiveFile.isDirectory() ? openIntentForUri(context, (Uri) toContentUri(archiveFile.toFileUri(), fileUri)) : null;
            if (viewIntent == null) {
                viewIntent = new Intent("android.intent.action.VIEW");
                if (!isBlank(mimeType)) {
                    mimeType.equals("application/vnd.android.package-archive");
                    if (canViewType(context, fileUri, mimeType)) {
                        viewIntent.setDataAndType(fileUri, mimeType);
                    } else {
                        viewIntent.setDataAndType(fileUri, "*/*");
                    }
                } else {
                    viewIntent.setDataAndType(fileUri, "*/*");
                }
            }
            try {
                // A preferred handler is stored either as a package or as "package`~>activity"
                String preferredHandler = getPackageResolver(context).getPackageNameByIndex(downloadInfo.ۦۛ۟(), mimeType);
                if (!TextUtils.isEmpty(preferredHandler)) {
                    Intent intent = new Intent(viewIntent);
                    if (preferredHandler.contains("`~>")) {
                        // split takes a regex, so the separator is quoted to match literally.
                        // "pkg`~>" leaves one part, and the index below throws into the inner
                        // catch, falling back to the default intent.
                        String[] handlerParts = preferredHandler.split(Pattern.quote("`~>"));
                        intent.setComponent(new ComponentName(handlerParts[0], handlerParts[1]));
                    } else {
                        intent.setPackage(preferredHandler);
                    }
                    intent.addFlags(268435459);
                    // The preferred handler is used only if at least one activity resolves it;
                    // otherwise the generic view intent is returned.
                    if (context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                        return intent;
                    }
                }
            } catch (Throwable ignored) {
            }
            viewIntent.addFlags(268435459);
            return viewIntent;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * ORs in a fixed flag bit, so calling it twice gives the same result.
     */
    public static int withNewTask(int flags) {
        return flags | 67108864;
    }

    public static final Map durationCache = new HashMap<>();
    /**
     * Flag 2 is case-insensitive matching. The separator class accepts ':', '=' and '|'.
     */
    public static Pattern mediaSequencePattern = Pattern.compile("^#EXT-X-MEDIA-SEQUENCE *[:|=] *([0-9]+)", 2);
    public static Pattern uriPattern = Pattern.compile(",? *URI *[:|=] *\"(.+?)\"", 2);
    public static Pattern uriLooseAttrPattern = Pattern.compile(",? *URI *[:|=] *\"?(.+?)(\"|,|$)", 2);
    public static Pattern byteRangeAttrPattern = Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", 2);
    /**
     * Accepts both "METHOD" and "MEATHOD".
     */
    public static Pattern aes128Pattern = Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", 2);
    public static Pattern byteRangeTagPattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", 2);
    /**
     * No case flag here, so "#EXTINF" must be upper case, and the duration must start with a digit
     * or dot.
     */
    public static Pattern extInfPattern = Pattern.compile("#EXTINF *[:|=] *([0-9.]+)");

    public static String getOrigin(String url) {
        try {
            if (isBlank(url)) {
                return "";
            }
            url = url.trim();
            int slashIndex = url.indexOf(47, 8);
            if (slashIndex != -1) {
                url = url.substring(0, slashIndex);
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    public static String getParentPath(String path) {
        try {
            // Works on the result of stripProxyPath. Examples: "/a/b" gives "/a", "/a" gives "/",
            // and "/" or "a" gives null. A null path is caught and also gives null.
            String trimmedPath = stripProxyPath(path.trim(), "/");
            int lastSlash = trimmedPath.lastIndexOf(47);
            if (lastSlash > 0) {
                return trimmedPath.substring(0, lastSlash);
            }
            if (lastSlash == 0 && trimmedPath.length() > lastSlash + 1) {
                return "/";
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Pattern pickUriPattern(String line) {
        // The quoted URI form is preferred; the loose form also accepts unquoted values ended by a
        // comma or end of line.
        return uriPattern.matcher(line).find() ? uriPattern : uriLooseAttrPattern;
    }

    public static String formatValueShort(boolean compact, long value, int digits, String suffix) {
        return formatSized(compact, value, digits, suffix, false);
    }

}
