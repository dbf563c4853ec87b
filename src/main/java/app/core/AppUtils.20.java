package app.core;
import android.text.TextUtils;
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

    /**
     * The separators in these patterns accept ':', '|' or '='. EXTINF_PATTERN alone is
     * case-sensitive.
     */
    public static Pattern MEDIA_SEQUENCE_PATTERN =
            Pattern.compile("^#EXT-X-MEDIA-SEQUENCE *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static Pattern BYTERANGE_PATTERN =
            Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    public static Pattern AES128_METHOD_PATTERN =
            Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", Pattern.CASE_INSENSITIVE);
    public static Pattern EXT_X_BYTERANGE_PATTERN =
            Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", Pattern.CASE_INSENSITIVE);
    public static Pattern EXTINF_PATTERN = Pattern.compile("#EXTINF *[:|=] *([0-9.]+)");
    public final static Map sCache;
    public final static Object LOCK;
    public final static Map sIndexMap;
    public final static SimpleDateFormat TIME_FORMAT_24;
    public final static SimpleDateFormat TIME_FORMAT_12;

    static {
        sIndexMap = new HashMap();
        sCache = new HashMap();
        LOCK = new Object();
        TIME_FORMAT_24 = new SimpleDateFormat("HH:mm:ss");
        TIME_FORMAT_12 = new SimpleDateFormat("hh:mm:ss a");
    }

    public static DownloadTask2 buildTask(boolean randomRead, boolean throwDrmError, String murl, String mime, int signature, String[] lines, long bps, String referer, String origin, String contentType, String contentDisposition, String userAgent, String accept, String acceptLang, boolean explicit, AtomicBoolean cancelled, String title, String std, AtomicInteger contentLength, AtomicReference errorMessage, String escaped, Map tags) throws DownloadError {

        // Lines Checker
        if (lines == null || lines.length <= 0) {
            // A null or empty playlist yields null, not a task.
            return null;
        }

        // Variables
        long sizeInBytes;
        List queue = new ArrayList();
        double duration = 0;
        boolean exploded = true; // No segment URL is pending
        boolean initMap = false;
        boolean mapSeen = false;
        long byteOffset = 0;
        Set keyURIs = new HashSet();
        boolean validAesEnabled = true;
        Double firstExtInfDuration = null;
        String iv = "";
        String keyUri = "";
        String byteRange = "";
        int sequenceNumber = 0;
        DownloadTask2 task = new DownloadTask2(murl);
        task.setTitle(title);
        task.setStd(std);
        UrlResult keyResult = new UrlResult<>(new HashMap(2), Boolean.TRUE);
        HashMap kmap = new HashMap();

        // Match lines
        for (int i = 0; i < lines.length; ++i) {
            String ln = lines[i];
            ln = ln.trim();
            // Blank lines and #SEGMENT-SIZE lines never reach any tag handling.
            if (ln.length() == 0 || ln.startsWith("#SEGMENT-SIZE")) {
                continue;
            }

            // Check if it is EXT-X-MEDIA-SEQUENCE
            if (ln.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                Matcher matcher = MEDIA_SEQUENCE_PATTERN.matcher(ln);
                if (matcher.find()) {
                    sequenceNumber = parseSequence(matcher.group(1));
                }
            }

            // Check if it is EXT-X-KEY
            else if (ln.startsWith("#EXT-X-KEY") && !isExcludedKey(ln)) {

                // Only AES-128 keys are supported
                if (!ln.toUpperCase().contains("AES-128")) {
                    task.setUnsupported(true);
                }

                // Check for decryption key
                if (AES128_METHOD_PATTERN.matcher(ln).find()) {
                    // The look-ahead collects key URIs only once, until a discontinuity reset sets
                    // validAesEnabled again.
                    if (validAesEnabled) {
                        validAesEnabled = false;
                        Matcher matcher = getKeyUriPattern(ln).matcher(ln);
                        if (matcher.find()) {
                            keyURIs.add(matcher.group(1).trim());
                        }

                        // Collect the key URIs of all following EXT-X-KEY tags
                        for (int j = i + 1; j < lines.length; ++j) {
                            String line = lines[j].trim();
                            if (!line.startsWith("#EXT-X-KEY") || isExcludedKey(line)) {
                                continue;
                            }
                            // Only AES-128 keys are supported
                            if (!line.toUpperCase().contains("AES-128")) {
                                task.setUnsupported(true);
                            } else {
                                Matcher m = getKeyUriPattern(line).matcher(line);
                                if (m.find()) {
                                    keyURIs.add(m.group(1).trim());
                                }
                            }
                        }
                    }
                    // With randomRead and more than one distinct key URI, no key is resolved, and
                    // only the IV is tracked in the else branch.
                    if (randomRead && keyURIs.size() > 1) {
                        task.setMultipleKeys(true);
                    } else if (!task.isUnsupported() && !task.hasMultipleKeys()) {
                        Matcher matcher = getKeyUriPattern(ln).matcher(ln);
                        if (matcher.find()) {
                            keyUri = resolveKeyUri(
                                    keyResult,
                                    matcher.group(1), murl, referer, origin, contentType, contentDisposition, userAgent, accept, acceptLang, explicit, contentLength, errorMessage, kmap, tags);
                            if (!isNoKey(matcher.group(1), true) && hasKeyValue(keyUri)) {
                                // A single key URI without throwDrmError marks the key as failed.
                                // Several key URIs, or throwDrmError, mark the task unsupported.
                                if (keyURIs.size() <= 1 && !throwDrmError) {
                                    task.setKeyFailed(true);
                                } else {
                                    task.setUnsupported(true);
                                }
                            }
                            // The IV is resolved with the current media sequence number, so
                            // EXT-X-MEDIA-SEQUENCE must come before the key tag to take effect.
                            iv = resolveIv(ln, sequenceNumber, matcher.group(1), murl);
                        } else {
                            task.setUnsupported(true);
                        }
                    } else {
                        Matcher matcher = getKeyUriPattern(ln).matcher(ln);
                        String uri = "";
                        if (matcher.find()) {
                            uri = matcher.group(1);
                        }
                        iv = resolveIv(ln, sequenceNumber, uri, murl);
                    }
                }
            }

            // Check if it starts with EXT-X-MAP
            if (ln.startsWith("#EXT-X-MAP")) {
                Matcher matcher = getKeyUriPattern(ln).matcher(ln);
                if (matcher.find()) {
                    Matcher m = BYTERANGE_PATTERN.matcher(ln);
                    if (m.find()) {
                        // The map's BYTERANGE attribute is rewritten into EXT-X-BYTERANGE form so
                        // the same range parsing applies. For example, BYTERANGE="720@0" becomes
                        // "#EXT-X-BYTERANGE:720@0".
                        byteRange = "#EXT-X-BYTERANGE:" + m.group(1).trim();
                    } else {
                        byteRange = "";
                    }
                    ln = matcher.group(1).trim();
                    // The map counts as an init map only when it comes before every queued
                    // segment.
                    if (queue.size() == 0) {
                        initMap = true;
                    }
                    mapSeen = true;
                    exploded = false; // The map URI is queued as a segment
                }
            }

            // Check if it starts with EXTINF
            else if (ln.startsWith("#EXTINF")) {
                Matcher m = EXTINF_PATTERN.matcher(ln);
                boolean found = m.find();
                if (!found) {
                    task.setUnsupported(true);
                }
                double dur = found ? parseDuration(m.group(1), 0) : 0;
                if (dur <= 0) {
                    task.setUnsupported(true);
                }
                duration += dur;
                if (firstExtInfDuration == null) {
                    firstExtInfDuration = dur;
                }
                for (int j = i + 1; j < lines.length; j++) {
                    String line = lines[j].trim();
                    if (line.startsWith("#EXT-X-BYTERANGE")) {
                        byteRange = line;
                    } else if (line.startsWith("#EXT-X-KEY")) {
                        // Once several key URIs are known, key tags after an EXTINF are ignored.
                        if (keyURIs.size() > 1) {
                            continue;
                        }
                        Matcher m2 = getKeyUriPattern(line).matcher(line);
                        if (m2.find()) {
                            keyUri = resolveKeyUri(
                                    keyResult,
                                    m2.group(1), murl, referer, origin, contentType, contentDisposition, userAgent, accept, acceptLang, explicit, contentLength, errorMessage, kmap, tags);
                            if (!isNoKey(m2.group(1), true) && hasKeyValue(keyUri)) {
                                if (throwDrmError) {
                                    task.setUnsupported(true);
                                } else {
                                    task.setKeyFailed(true);
                                }
                            }
                            iv = resolveIv(line, sequenceNumber, m2.group(1), murl);
                        } else {
                            task.setUnsupported(true);
                        }
                    }
                    // The first line that is no EXT tag is the segment URL
                    else if (!line.startsWith("#EXT-")) {
                        // Setting i to j - 1 makes the next outer iteration read the segment URL,
                        // with exploded still false, so it gets queued. The BYTERANGE and KEY
                        // lines in between are skipped by the outer loop. If no URL line follows,
                        // i stays unchanged and the outer loop reads those lines itself.
                        i = j - 1;
                        break;
                    }
                }
                exploded = false;
                continue;
            }

            // Check if it is a discontinuity and looks like a playlist
            else if (isDiscontinuity(ln) && queue.size() == 1) {
                queue.clear();
                keyURIs.clear();
                validAesEnabled = true;
                exploded = true;
                byteRange = "";
                iv = "";
                keyUri = "";
                firstExtInfDuration = null;
                duration = 0;
                initMap = false;
                byteOffset = 0;
                mapSeen = false;
                continue;
            }

            // Last EXTINF seen
            boolean discontinuity = !exploded;

            // Check if segment has byte range
            if (discontinuity) {

                // br1 ends up as the first byte and br2 as the last, both inclusive. byteOffset
                // carries the end to the next segment. For "#EXT-X-BYTERANGE:1000@500" the range
                // is 500..1499 and the next offset is 1500. A following "#EXT-X-BYTERANGE:200"
                // with no @ then gives 1500..1699.
                long br2 = -1;
                long br1 = -1;

                if (!TextUtils.isEmpty(byteRange)) {
                    Matcher m = EXT_X_BYTERANGE_PATTERN.matcher(byteRange);
                    if (m.find()) {
                        br1 = parseLong(m.group(1), -1);
                        if (!TextUtils.isEmpty(m.group(3))) {
                            byteOffset = parseLong(m.group(3), 0);
                        }
                        if (byteOffset >= 0) {
                            br1 += byteOffset;
                        }
                        br2 = br1 - 1;
                        long nextOffset = br1;
                        br1 = byteOffset;
                        byteOffset = nextOffset;
                    }
                    byteRange = "";
                }

                // Cool now process the segments!
                String segmentUrl = resolveSegmentUrl(murl, ln);

                if (br1 >= 0 && br2 >= 0) {
                    queue.add(new ThreadInfo(queue.size(), "", br1, br2, 0L, 0L).O(true).ۦۘۥ(segmentUrl)
                            .ۦۗۚ(keyUri).ۦۗۙ(iv).ۦۗ۟(resolveUrl(murl, ln)));
                } else {
                    queue.add(new ThreadInfo(queue.size(), "", 0L, 0L).ۦۘۥ(segmentUrl)
                            .ۦۗۚ(keyUri).ۦۗۙ(iv).ۦۗ۟(resolveUrl(murl, ln)));
                }
                exploded = true;
            }
        }

        // Lets see what else we have...
        if (duration <= 0) {
            task.setUnsupported(true);
        }
        // Cancellation is checked after parsing and after each probe fetch, and returns null
        // instead of a task.
        if (cancelled != null && cancelled.get()) {
            return null;
        }

        boolean complete = true;
        int offset = 0;

        // See if we have a init-map
        if (initMap) {
            ((ThreadInfo) queue.get(0)).ۦۗ۠(1);
            offset++;
        }
        task.setDuration(duration);

        // Load the first media segment to get more information like resolution
        ThreadInfo segment = (ThreadInfo) queue.get(offset);

        UrlResult result = fetchUrlResult(murl, segment.ۦۖۘ(), false, signature, segment.ۦۖۧ(), segment.ۦۖ۟(), segment.ۦۖۖ(), segment.ۦۖ۠(), segment.ۦۗ۬(), new StringBuilder(), referer, origin, contentType, contentDisposition, userAgent, accept, explicit, contentLength, errorMessage, cancelled, mapSeen, escaped, tags);
        if (cancelled != null && cancelled.get()) {
            return null;
        }
        boolean useProxy = false;
        // Only when the first fetch returns nothing and the host matches the proxy pattern is it
        // retried with the unwrapped URL. useProxy then rewrites every segment below.
        if ((result == null || result.first() == null) && getHostName(segment.ۦۗ۬()).matches("proxy-([^/]*)\\.dailymotion\\.com")) {
            task.markProxyBypassed();
            result = fetchUrlResult(murl, segment.ۦۖۘ(), false, signature, segment.ۦۖۧ(), segment.ۦۖ۟(), segment.ۦۖۖ(), segment.ۦۖ۠(), unwrapProxyUrl(segment.ۦۗ۬()), new StringBuilder(), referer, origin, contentType, contentDisposition, userAgent, accept, explicit, contentLength, errorMessage, cancelled, mapSeen, escaped, tags);
            useProxy = true;
        }

        if (cancelled != null && cancelled.get()) {
            return null;
        }
        // Even without probe information the task is returned with all segments, marked
        // unsupported.
        if (result == null || result.first() == null) {
            // No information about the first segment, push all segments anyway
            task.setUnsupported(true);
            for (ThreadInfo next : (List<ThreadInfo>) queue) {
                task.addSegment(next);
            }
            return task;
        }

        // Set the cookies
        if (!TextUtils.isEmpty((String) result.second())) {
            task.setCookies((String) result.second());
        }

        // Set filename, mimetype and type
        String mimeType = ((DownloadTaskInfo) result.first()).getMimeType();
        task.setMimeType(mimeType);
        if (hasKeyValue(task.getFileName())) {
            task.setFileName(((DownloadTaskInfo) result.first()).getFileName(),
                    signature == 2);
        }
        if (matchesMime(mime, "audio/mpegurl", "audio/x-mpegurl") || isAudioOnlyUrl(murl)) {
            task.setContentType(shouldUseAac(true) ? "audio/aac" : "audio/mp2t");
            task.setMediaType(DownloadTask2.MediaType.AUDIO);
            String fn = task.getFileName();
            // "clip.m3u8" becomes "clip" plus ".aac" or ".ts". A name with no dot keeps all of its
            // text.
            int dot = fn.lastIndexOf('.');
            String name = fn;
            if (dot != -1) {
                name = name.substring(0, dot);
            }
            task.setFileName(name + (shouldUseAac(true) ? ".aac" : ".ts"), true);
        } else if (hasKeyValue(task.getContentType()) || hasMimePrefix(((DownloadTaskInfo) result.first()).getContentType(), "audio/")) {
            task.setContentType(((DownloadTaskInfo) result.first()).getContentType());
            task.setMediaType(((DownloadTaskInfo) result.first()).getMediaType());
        }
        // A contentLength holding 1 keeps range support, even when the probe reports none.
        if (!((DownloadTaskInfo) result.first()).supportsRange() && (contentLength == null || contentLength.get() != 1)) {
            task.setSupportsRange(false);
        }

        // Add all segments
        for (ThreadInfo next : (List<ThreadInfo>) queue) {
            if (useProxy) {
                next.ۦۘۥ(unwrapProxyUrl(next.ۦۗ۬()));
            }
            // Only the queued entry that matches the probed first segment receives the probed
            // values and the first EXTINF duration.
            if (next.ۦۖۧ() == ((DownloadTaskInfo) result.first()).getFirstSegment().ۦۖۧ()) {
                next.ۦۘ۫(((DownloadTaskInfo) result.first()).getFirstSegment().ۦۖۥ());
                next.ۦۗۘ(firstExtInfDuration == null ? 0d : firstExtInfDuration);
                next.ۦۘۢ(((DownloadTaskInfo) result.first()).getFirstSegment().ۦۗۡ());
            }
            task.addSegment(next);
        }

        // Get file size approximate
        sizeInBytes = (long) (bps * duration);
        task.setTotalSize(sizeInBytes);

        task.setComplete(complete);

        // Check if we need to enable hls stream de-muxer
        boolean demux = shouldUseAac(false);
        if (demux) {
            // The de-muxer is enabled only when shouldUseAac(false) holds and either a map was
            // seen or the media type is audio.
            demux = mapSeen || task.getMediaType(true)
                    == DownloadTask2.MediaType.AUDIO;
        }
        task.setDemux(demux);

        if (!hasKeyValue(keyUri)) {
            task.setEncrypted(true);
        }

        // Construct HLS metadata
        Map map = new HashMap(4);
        map.put("mdur", formatDuration(task.getMediaDuration()));
        map.put("width", formatDimension(task.getWidth()).toLowerCase());
        map.put("height", formatDimension(task.getHeight()).toLowerCase());
        map.put("tcount", String.valueOf(queue.size()));
        task.setMetadata(getGson().toJson(map));
        return task;
    }

    /**
     * A null or empty key, or one with no entry, yields 0.
     */
    public static int getIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Integer index = (Integer) sIndexMap.get(key);
        return index != null ? index : 0;
    }
}
