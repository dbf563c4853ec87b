/*
 * Holds the state of one download or playlist stream as public fields with getters and setters,
 * plus many alias methods that read or write those same fields under other names. Segment or
 * thread records are kept in threadInfos, and addThreadInfo adds each one's file size to
 * contentLength. getTotalLength falls back from the local and remote counters to contentLength,
 * and then to estimateLength, which guesses from the first records. The media type and the full
 * file name are cached in mediaType and fullName; setMimeType and the name setters clear those
 * caches so that the next read rebuilds them. copy() passes every constructor field through, gives
 * the copy its own list of ThreadInfo copies, and then assigns the stream fields the constructor
 * does not take.
 */
package app.core;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Every field is public, so callers can write state directly and skip the cache clearing that
 * setFileName, setNamePrefix, setNameMiddle and setMimeType perform.
 */
public class DownloadTask2 implements M3u8Stream {
    // Set for a live stream; the list dialog copies it onto the download it starts.
    public boolean live;

    public boolean isLive() {
        return live;
    }

    /**
     * Raw list of ThreadInfo records. The url constructor starts it empty, but the long
     * constructor stores whatever list it is given, including null, so getThreadInfoCount and
     * copyThreadInfos test for null.
     */
    public ArrayList threadInfos;
    public String mimeType;

    public String pageUrl;

    public String fileName;
    public String backupUrl;
    public int threadCount;
    public boolean resumable;
    public boolean cancelled;
    public boolean sequential;
    public boolean paused;
    public boolean ready;
    public boolean locked;
    public boolean external;
    /**
     * Read by getRatio and by estimateLength, where, together with a positive record speed, it
     * scales the first record's file end.
     */
    public double ratio;
    /**
     * When segmented, getTotalLength uses local plus remote whenever that sum exceeds
     * contentLength, and estimateLength(false) returns the sum when both counters are positive.
     */
    public long localLength;
    public long remoteLength;
    public boolean hidden;
    public boolean saved;
    public boolean stored;
    public boolean verified;
    /**
     * Grows by each record's file size in addThreadInfo; setContentLength overwrites the running
     * total.
     */
    public long contentLength;
    /**
     * Cache for getMediaType, where null means detect from fileName and mimeType on the next read.
     * setMimeType resets it to null, and setMediaType sets it directly.
     */
    public MediaType mediaType;
    public boolean segmented;
    public String namePrefix;
    /**
     * Cache for getFullName; an empty string means the name is rebuilt on the next call.
     */
    public String fullName;
    public String nameMiddle;
    public String language;
    public int priority;
    public int sourceIndex;
    public String headerText;
    public boolean completed;
    public String url;
    public boolean enabled;

    /**
     * all() returns a fresh array in declaration order on each call, so a caller may change it
     * without affecting later calls.
     */
    public enum MediaType {
        AUDIO, VIDEO, SUBTITLE;
        public static MediaType[] all(){
            return new MediaType[]{AUDIO, VIDEO, SUBTITLE};
        }
    }

    /**
     * Starts with empty strings for names and addresses, with resumable and enabled set and every
     * other flag and counter cleared. mediaType, namePrefix, nameMiddle, language and headerText
     * stay null, so the type is detected on first use.
     */
    public DownloadTask2(String url) {
        threadInfos = new ArrayList();
        mimeType = "";
        pageUrl = "";
        this.fileName = "";
        backupUrl = "";
        threadCount = 0;
        resumable = true;
        cancelled = false;
        sequential = false;
        segmented = false;
        paused = false;
        enabled = true;
        ready = false;
        locked = false;
        external = false;
        completed = false;
        ratio = 0;
        localLength = 0;
        remoteLength = 0;
        fullName = "";
        saved = false;
        stored = false;
        verified = false;

        this.url = url;
        this.contentLength = 0;
    }

    /**
     * Used by copy(). A stored mediaType is taken as it is, so a copy keeps a cached type instead
     * of detecting again. fullName is not a parameter and starts empty, so the copy rebuilds its
     * name. enabled is not a parameter either, so every task built here starts enabled.
     */
    public DownloadTask2(ArrayList threadInfos, String mimeType, String pageUrl, String fileName, String url, long contentLength, int threadCount, boolean resumable, boolean cancelled, boolean sequential, MediaType mediaType, boolean segmented, boolean paused, boolean ready, boolean external, boolean locked, double ratio, long localLength, long remoteLength, boolean completed, String backupUrl, String nameMiddle, String namePrefix, boolean hidden, String language, int priority, int sourceIndex, String headerText, boolean saved, boolean stored, boolean verified) {
        this.threadInfos = new ArrayList();

        this.enabled = true;
        this.threadInfos = threadInfos;
        this.mimeType = mimeType;
        this.pageUrl = pageUrl;
        this.fileName = fileName;
        this.fullName = "";
        this.url = url;
        this.contentLength = contentLength;
        this.threadCount = threadCount;
        this.resumable = resumable;
        this.cancelled = cancelled;
        this.sequential = sequential;
        this.mediaType = mediaType;
        this.segmented = segmented;
        this.paused = paused;
        this.ready = ready;
        this.locked = locked;
        this.external = external;
        this.ratio = ratio;
        this.localLength = localLength;
        this.remoteLength = remoteLength;
        this.completed = completed;
        this.backupUrl = backupUrl;
        this.nameMiddle = nameMiddle;
        this.namePrefix = namePrefix;
        this.hidden = hidden;
        this.language = language;
        this.priority = priority;
        this.sourceIndex = sourceIndex;
        this.headerText = headerText;
        this.saved = saved;
        this.stored = stored;
        this.verified = verified;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setStored(boolean z){
        stored = z;
    }

    public boolean isStored() {
        return stored;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getRatio() {
        return ratio;
    }
    public void setLocked(boolean z) {
        locked = z;
    }

    public boolean isCompletedOrLocked() {
        return completed || locked;
    }

    public void setPaused(boolean z) {
        paused = z;
    }
    public void setPriority(int i) {
        priority = i;
    }

    /**
     * getPartCount and getThreadCount both return this value.
     */
    public int getThreadInfoCount() {
        if (threadInfos != null) {
            return threadInfos.size();
        }
        return 0;
    }

    public void setContentLength(long j) {
        contentLength = j;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public boolean isCompletedOrExternal() {
        return completed || external;
    }
    public void setReady(boolean z) {
        ready = z;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A subtitle with at least one record is fetched from the first record's address. Any other
     * task gets its url, trimmed of a digit-only query suffix only when the task is segmented.
     */
    public String getPreferredUrl() {
        if (threadInfos != null && threadInfos.size() > 0 && getMediaType(false) == MediaType.SUBTITLE) {
            return ((ThreadInfo) threadInfos.get(0)).getUrl();
        }
        return trimmedUrl(true);
    }

    /**
     * Builds a new list holding ThreadInfo.copy() of each record, so adding or removing records on
     * one task's list leaves the other's untouched; a null list stays null.
     */
    public final ArrayList copyThreadInfos() {
        if (threadInfos == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList(threadInfos.size());
        Iterator it = threadInfos.iterator();
        while (it.hasNext()) {
            arrayList.add(((ThreadInfo) it.next()).copy());
        }
        return arrayList;
    }

    public void setResumable(boolean z) {
        resumable = z;
    }

    public void setSegmented(boolean z) {
        segmented = z;
    }

    public void setHidden(boolean z) {
        hidden = z;
    }

    /**
     * Maps the detected type back to the codes getMediaType accepts from AppUtils.detectFileType.
     * The value 4 also covers a type that could not be recognised, because getMediaType then falls
     * back to VIDEO.
     */
    public int getTypeCode() {
        MediaType type = getMediaType(false);
        if (type == MediaType.SUBTITLE) {
            return 9;
        }
        if (type == MediaType.AUDIO) {
            return 3;
        }
        return 4;
    }

    public void setRatio(double d) {
        ratio = d;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setEnabled(boolean z) {
        enabled = z;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSequentialOrReady() {
        return sequential || ready;
    }

    /**
     * Returns this so that calls can be chained, as setThreadCount also allows.
     */
    public DownloadTask2 setSequential(boolean z) {
        sequential = z;
        return this;
    }

    public String getFullName() {
        // The built name is cached and cleared by the setFileName overloads and the prefix and
        // middle setters. For example,
        // prefix "S01", middle "E02" and file "a.mp4" give "S01-E02-a.mp4".
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
        // A null or empty prefix or middle is skipped together with its dash. With only the middle
        // "E02" and the file "a.mp4", the result is "E02-a.mp4".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(namePrefix)) {
            stringBuilder.append(namePrefix);
            stringBuilder.append("-");
        }
        if (!TextUtils.isEmpty(nameMiddle)) {
            stringBuilder.append(nameMiddle);
            stringBuilder.append("-");
        }
        stringBuilder.append(fileName);
        // If the built result is empty, fullName stays empty, so the name is built again on every
        // call until some part is non-empty.
        fullName = stringBuilder.toString();
        return fullName;
    }

    public void setCancelled(boolean z) {
        cancelled = z;
    }

    public void setVerified(boolean z){
        verified = z;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getNameMiddle() {
        return nameMiddle;
    }

    public void setMimeType(String str) {
        // Any letter case of "application/octet-stream-ts" is stored as "video/mp2t".
        if (!AppUtils.isNullOrEmpty(str) && str.equalsIgnoreCase("application/octet-stream-ts")) {
            str = "video/mp2t";
        }
        mimeType = str;
        // Clears the cached type so that the next getMediaType call detects it again from the new
        // mime type.
        mediaType = null;
    }

    public boolean isVideo() {
        return getMediaType(false) == MediaType.VIDEO;
    }

    public void setSaved(boolean z) {
        saved = z;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setPageUrl(String str) {
        pageUrl = str;
    }

    /**
     * Clears fullName so that getFullName picks up the new middle part; setNamePrefix does the
     * same for the prefix.
     */
    public void setNameMiddle(String nameMiddle) {
        this.nameMiddle = nameMiddle;
        fullName = "";
    }

    /**
     * When z is true, or the name is null or empty, the name is stored unchanged; otherwise the
     * text after the last dot is checked. Either way fullName is cleared. mediaType is not
     * cleared, so a cached type stays even though detection reads fileName.
     */
    public void setFileName(String str, boolean z) {
        if (AppUtils.isNullOrEmpty(str)||z) {
            fileName = str;
        } else {
            fileName = str;
            // 46 is the character code of '.'; a name without a dot keeps its form.
            int lastIndexOf = str.lastIndexOf(46);
            // Unknown extensions are replaced by ".ts"
            if (!(lastIndexOf == -1 || AppUtils.isKnownExtension(fileName.substring(lastIndexOf + 1).toLowerCase().trim()))) {
                fileName = fileName.substring(0, lastIndexOf) + ".ts";
            }
        }
        fullName = "";
    }

    /**
     * Stores the name with no extension check, unlike setFileName(str, false), and clears the
     * cached full name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fullName = "";
    }

    public void setSourceIndex(int i) {
        sourceIndex = i;
    }

    public long getContentLength() {
        return contentLength;
    }

    public ArrayList getThreadInfos() {
        return threadInfos;
    }

    public void setExternal(boolean z) {
        external = z;
    }

    public void setNamePrefix(String str) {
        namePrefix = str;
        fullName = "";
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * A null record is ignored. Adding the same record twice counts its size twice in
     * contentLength.
     */
    public void addThreadInfo(ThreadInfo threadInfo) {
        if (threadInfo != null) {
            threadInfos.add(threadInfo);
            contentLength += threadInfo.getFileSize();
        }
    }

    public DownloadTask2 setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setLocalLength(long length) {
        localLength = length;
    }

    public long getRemoteLength() {
        return remoteLength;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getLocalLength() {
        return localLength;
    }

    public void setCompleted(boolean z) {
        completed = z;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * With a cached type and forceDetection false, the cache is returned. A null mimeType gives
     * VIDEO without touching the cache. Otherwise AppUtils.detectFileType is asked: codes 9, 3 and
     * 4 are cached as SUBTITLE, AUDIO and VIDEO, and any other code returns VIDEO uncached, so
     * every later call detects again.
     */
    public MediaType getMediaType(boolean forceDetection) {
        if (mediaType == null || forceDetection) {
            if (mimeType == null) {
                return MediaType.VIDEO;
            }
            int typeCode = AppUtils.detectFileType(fileName, mimeType);
            if (typeCode == 9) {
                mediaType = MediaType.SUBTITLE;
            }else if (typeCode == 3) {
                mediaType = MediaType.AUDIO;
            }else if (typeCode == 4) {
                mediaType = MediaType.VIDEO;
            }else {
                // mediaType is left as it was, so under forceDetection an earlier cached value
                // survives even though VIDEO is returned.
                return MediaType.VIDEO;
            }
            return mediaType;
        }
        return mediaType;
    }

    public boolean isSegmented() {
        return segmented;
    }

    public String getHeaderText() {
        return headerText;
    }

    /**
     * For a segmented task, local 300, remote 500 and contentLength 600 give 800. Otherwise a
     * positive contentLength is returned, and only a contentLength of 0 or less leads to an
     * estimate.
     */
    public long getTotalLength() {
        if (segmented && remoteLength + localLength > contentLength) {
            return remoteLength + localLength;
        }
        if (contentLength > 0) {
            return contentLength;
        }
        return estimateLength(false);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setRemoteLength(long j) {
        remoteLength = j;
    }

    public void setUrl(String str) {
        url = str;
    }

    public void setBackupUrl(String str) {
        backupUrl = str;
    }

    public void setHeaderText(String str) {
        headerText = str;
    }

    /**
     * Rewrites url and backupUrl in place with AppUtils.normalizeUrl, so every reader after this
     * sees only the normalized forms.
     */
    public void trimUrls() {
        url = AppUtils.normalizeUrl(url);
        backupUrl = AppUtils.normalizeUrl(backupUrl);
    }

    // Cuts off a trailing '?' or '&' part that holds only digits
    public String trimmedBackupUrl(boolean removeParams) {
        // Only a segmented task with a non-empty backupUrl and removeParams true is trimmed; all
        // others get backupUrl as stored.
        if (!removeParams || !segmented || TextUtils.isEmpty(backupUrl)) {
            return backupUrl;
        }
        int length = backupUrl.length() - 1;
        int i = -1;
        int i2 = -1;
        // Walks back from the end over digits, keeping the leftmost digit's index in i2. The first
        // non-digit ends the walk: a '?' or '&' there becomes the cut point, and any other
        // character leaves i at -1, so nothing is cut.
        while (true) {
            if (length >= 0) {
                char charAt = backupUrl.charAt(length);
                if (Character.isDigit(charAt)) {
                    i2 = length;
                    length--;
                    continue;
                }
                if (charAt == '&' || charAt == '?') {
                    i = length;
                }
            } else {
                // Every character was a digit, so i becomes 0, which the i > 0 test rejects; an
                // all-digit address comes back whole.
                i = i2;
            }
            break;
        }
        return i > 0 ? backupUrl.substring(0, i) : backupUrl;
    }

    // Cuts off a trailing '?' or '&' part that holds only digits
    public String trimmedUrl(boolean removeParams) {
        // Same walk as trimmedBackupUrl, applied to url. getUniqueUrl, getBaseUrl, getUrl(boolean)
        // and getPreferredUrl all go through here.
        if (!removeParams || !segmented || TextUtils.isEmpty(url)) {
            return this.url;
        }
        int length = this.url.length() - 1;
        int i = -1;
        int i2 = -1;
        while (true) {
            if (length >= 0) {
                char charAt = url.charAt(length);
                if (Character.isDigit(charAt)) {
                    i2 = length;
                    length--;
                    continue;
                }
                if (charAt == '&' || charAt == '?') {
                    i = length;
                }
            } else {
                i = i2;
            }
            break;
        }
        // The cut falls on the separator itself, so "a?b=1&2" becomes "a?b=1".
        return i > 0 ? url.substring(0, i) : this.url;
    }

    /**
     * Parses headerText with AppUtils.parseHeaders on every call; no parsed map is kept on the
     * task.
     */
    public Map getHeaders() {
        return AppUtils.parseHeaders(headerText);
    }

    // Estimates the total size from the thread infos when no length is known
    public long estimateLength(boolean z) {
        long zero = 0;
        // Unless z is set, a segmented task with both counters positive returns their sum, as
        // getTotalLength would.
        if (!(z || !segmented || localLength <= 0 || remoteLength <= 0)) {
            return localLength + remoteLength;
        }
        long estimate = 0L;
        if (threadInfos != null && threadInfos.size() > 0) {
            ThreadInfo threadInfo = (ThreadInfo) threadInfos.get(0);
            // A first record whose file end is 0 or less is passed over for the second record,
            // when there is one.
            if (threadInfo.getFileEnd() <= zero && threadInfos.size() > 1) {
                threadInfo = (ThreadInfo) threadInfos.get(1);
            }
            long threadLength = threadInfo.getFileEnd();
            // With a positive speed, ratio and file end, the result is ratio × end × 1.1 ÷ speed;
            // ratio 2, end 1000 and speed 4 give 550.
            if (threadInfo.getSpeed() > 0 && ratio > 0 && threadLength > 0) {
                return (long) (((ratio * ((double) threadLength)) * 1.1d) / ((double) threadInfo.getSpeed()));
            } else if (threadLength > 10240 || getMediaType(false) == MediaType.SUBTITLE) {
                estimate = (long) (((double) (threadInfos.size() * threadLength)) * 1.1d);
            }
        }
        return estimate;
}

    public void setLanguage(String str) {
        language = str;
    }

    /**
     * Builds the copy through the long constructor, so its records are the copies made by
     * copyThreadInfos and its fullName starts empty; a disabled task yields an enabled copy.
     */
    public DownloadTask2 copy() {
        DownloadTask2 copy = new DownloadTask2(copyThreadInfos(), mimeType, pageUrl, fileName, url, contentLength, threadCount, resumable, cancelled, sequential, mediaType, segmented, paused, ready, external, locked, ratio, localLength, remoteLength, completed, backupUrl, nameMiddle, namePrefix, hidden, language, priority, sourceIndex, headerText, saved, stored, verified);
        // The stream's fields the constructor does not take (live and those below) go with it as they are.
        copy.live = live; copy.title = title; copy.std = std; copy.unsupported = unsupported; copy.multipleKeys = multipleKeys;
        copy.keyFailed = keyFailed; copy.proxyBypassed = proxyBypassed; copy.encrypted = encrypted; copy.demux = demux;
        copy.complete = complete; copy.supportsRange = supportsRange; copy.audio = audio; copy.single = single;
        copy.singleStream = singleStream; copy.keyUnavailable = keyUnavailable; copy.duration = duration; copy.totalSize = totalSize;
        copy.cookies = cookies; copy.contentType = contentType; copy.metadata = metadata; copy.resolution = resolution;
        copy.width = width; copy.height = height; copy.incompatible = incompatible; copy.partial = partial; copy.merged = merged;
        copy.audioSource = audioSource; copy.audioSize = audioSize; copy.index = index; copy.separateStreams = separateStreams;
        copy.group = group; copy.alternate = alternate; copy.pageTag = pageTag; copy.bitrate = bitrate;
        return copy;
    }

    // The state of a task built from an HLS playlist: its title and stream name, the segments, the
    // key situation, the probed content type and the metadata shown for it.
    public String title;
    public String std;
    public boolean unsupported;
    public boolean multipleKeys;
    public boolean keyFailed;
    public boolean proxyBypassed;
    public boolean encrypted;
    public boolean demux;
    public boolean complete;
    /**
     * Field initializers run before either constructor body, so every task starts with
     * supportsRange and single true; copy() then overwrites both with the source's values.
     */
    public boolean supportsRange = true;
    public boolean audio;
    public boolean single = true;
    public boolean singleStream;
    public boolean keyUnavailable;
    public double duration;
    public long totalSize;
    public String cookies;
    public String contentType;
    public String metadata;
    public String resolution;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setStd(String std) {
        this.std = std;
    }

    public String getStd() {
        return std;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setMultipleKeys(boolean multipleKeys) {
        this.multipleKeys = multipleKeys;
    }

    public boolean hasMultipleKeys() {
        return multipleKeys;
    }

    public void setKeyFailed(boolean keyFailed) {
        this.keyFailed = keyFailed;
    }

    public boolean isKeyFailed() {
        return keyFailed;
    }

    // The segments were fetched again without the proxy host in front of them.
    public void markProxyBypassed() {
        this.proxyBypassed = true;
    }

    public boolean isProxyBypassed() {
        return proxyBypassed;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setDemux(boolean demux) {
        this.demux = demux;
    }

    public boolean isDemux() {
        return demux;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setSupportsRange(boolean supportsRange) {
        this.supportsRange = supportsRange;
    }

    public boolean supportsRange() {
        return supportsRange;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * getMediaDuration, getDurationTotal, getDuration and getPublishTime all return this same
     * duration field.
     */
    public double getMediaDuration() {
        return duration;
    }

    public double getDurationTotal() {
        return duration;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getCookies() {
        return cookies;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getMetadata() {
        return metadata;
    }

    // "1280x720" as the playlist gives it
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    // The size of the picture when the manifest states it; otherwise read from the resolution.
    public int width;
    public int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * A positive width set explicitly wins; otherwise the first number of resolution is used, so
     * "1280x720" gives 1280.
     */
    public int getWidth() {
        return width > 0 ? width : resolutionPart(0);
    }

    public int getHeight() {
        return height > 0 ? height : resolutionPart(1);
    }

    /**
     * Lower-cases and splits on 'x', so "1920X1080" also works and spaces around the numbers are
     * trimmed. Text that does not split into exactly two parts, a non-number part such as in
     * "axb", or an empty resolution each give 0.
     */
    private int resolutionPart(int index) {
        if (TextUtils.isEmpty(resolution)) {
            return 0;
        }
        String[] parts = resolution.toLowerCase().split("x");
        try {
            return parts.length == 2 ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both addSegment and addThread delegate to addThreadInfo, so each segment's size is added to
     * contentLength.
     */
    public void addSegment(ThreadInfo segment) {
        addThreadInfo(segment);
    }

    public void addThread(ThreadInfo thread) {
        addThreadInfo(thread);
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isAudio() {
        return audio;
    }

    // false once the stream carries more than the audio
    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean isSingle() {
        return single;
    }

    // The playlist is downloaded as one stream, not split into its segments.
    public void setSingleStream(boolean singleStream) {
        this.singleStream = singleStream;
    }

    public boolean isSingleStream() {
        return singleStream;
    }

    public void setKeyUnavailable(boolean keyUnavailable) {
        this.keyUnavailable = keyUnavailable;
    }

    public boolean isKeyUnavailable() {
        return keyUnavailable;
    }

    public void setType(MediaType type) {
        setMediaType(type);
    }

    public MediaType getType(boolean forceDetection) {
        return getMediaType(forceDetection);
    }

    // Several keys where only one is supported: the stream cannot be taken apart.
    public boolean incompatible;

    public void setIncompatible(boolean incompatible) {
        this.incompatible = incompatible;
    }

    public boolean isIncompatible() {
        return incompatible;
    }

    // The stream is protected by a DRM key the app cannot fetch.
    public boolean isProtected() {
        return keyFailed || keyUnavailable;
    }

    // Chosen in the list by default: a merged video with its audio track (ready marks it selected).
    public boolean partial;
    // A copy of a video stream that carries an audio track of the playlist as well.
    public boolean merged;
    // The audio track merged into this video: its playlist address and its estimated size.
    public String audioSource;
    public long audioSize;
    // The position of the stream among those its playlist lists, from 1.
    public int index;
    // The video comes without its sound: the audio is a separate stream of the playlist.
    public boolean separateStreams;
    // The group (key) a stream of a JSON list of links belongs to, and whether it is one of
    // several alternative versions of the same video.
    public String group;
    public boolean alternate;
    // The name of the page or source the stream was found on.
    public String pageTag;

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public boolean isPartial() {
        return partial;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Inverts its argument: a stream with audio clears separateStreams, and one without audio sets
     * it.
     */
    public void setHasAudio(boolean hasAudio) {
        separateStreams = !hasAudio;
    }

    public boolean hasSeparateStreams() {
        return separateStreams;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public String getPageTag() {
        return pageTag;
    }

    // The names the playlist and manifest parsers use for the members above.

    // The address without the "?n" / "&n" suffix that tells apart copies of one stream.
    public String getUniqueUrl(boolean removeParams) {
        return trimmedUrl(removeParams);
    }

    public void setUniqueUrl(String url) {
        setUrl(url);
    }

    public String getBaseUrl(boolean removeParams) {
        return trimmedUrl(removeParams);
    }

    public ArrayList getThreads() {
        return getThreadInfos();
    }

    public void setSelected(boolean selected) {
        setReady(selected);
    }

    public void setDefault(boolean isDefault) {
        setPartial(isDefault);
    }

    // Could not be probed: offered only to add as it is, and reported as not fetched.
    public boolean isAddOnly() {
        return isUnsupported();
    }

    public boolean isFetchFailed() {
        return isUnsupported();
    }

    /**
     * Stores the inverse in unsupported, so setSupported(false) makes isAddOnly and isFetchFailed
     * return true.
     */
    public void setSupported(boolean supported) {
        setUnsupported(!supported);
    }

    /**
     * Reads separateStreams, the same flag that isManageFiles returns.
     */
    public boolean isSevere() {
        return hasSeparateStreams();
    }

    // The language of the merged audio track, shown only when there are several.
    public void setAudioLabel(String label) {
        setLanguage(label);
    }

    public double getDuration() {
        return getMediaDuration();
    }

    /**
     * setEstimatedSize, setByteOffset and setByteSize all write totalSize, so whichever runs last
     * decides what getTotalSize and getByteOffset return.
     */
    public void setEstimatedSize(long size) {
        setTotalSize(size);
    }

    public long getByteOffset() {
        return getTotalSize();
    }

    public void setByteOffset(long size) {
        setTotalSize(size);
    }

    public void setByteSize(long size) {
        setTotalSize(size);
    }

    /**
     * A null Long is stored as 0; any other value is unboxed into audioSize.
     */
    public void setAudioByteOffset(Long size) {
        setAudioSize(size == null ? 0 : size);
    }

    public String getFilename() {
        return getFileName();
    }

    public void setFilename(String fileName) {
        setFileName(fileName);
    }

    // A merged copy hides its source video; the source stands on its own again with hidden set.
    public void setIndependent(boolean independent) {
        setHidden(independent);
    }

    public void setSeekable(boolean seekable) {
        setSupportsRange(seekable);
    }

    /**
     * Sets keyUnavailable, so isProtected and hasWarning then return true.
     */
    public void setContentProtected(boolean isProtected) {
        setKeyUnavailable(isProtected);
    }

    // Audio saved as AAC, taken out of its container (see setDemux).
    public void setFlagged(boolean flagged) {
        setDemux(flagged);
    }

    public boolean isAac() {
        return isDemux();
    }

    /**
     * Reads merged; hasExtraLabel and hasSslErrors read the same flag.
     */
    public boolean needsMp4Suffix() {
        return isMerged();
    }

    public void setLabel(String label) {
        setResolution(label);
    }

    public String getUrl(boolean removeParams) {
        return trimmedUrl(removeParams);
    }

    public boolean isResumable() {
        return resumable;
    }
    // The names the download list dialog uses for the members above.

    // The stream's bit rate when its playlist states one.
    public long bitrate;

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Trims backupUrl the same way getUrl(boolean) trims url.
     */
    public String getSecondUrl(boolean removeParams) {
        return trimmedBackupUrl(removeParams);
    }

    public long getSize() {
        return getContentLength();
    }

    public long getEstimatedSize(boolean z) {
        return estimateLength(z);
    }

    /**
     * getFileType and getCategory both return getTypeCode's 9, 3 or 4.
     */
    public int getFileType() {
        return getTypeCode();
    }

    public boolean hasWarning() {
        return isProtected();
    }

    public boolean isConverted() {
        return isDemux();
    }

    public void setConverted(boolean converted) {
        setDemux(converted);
    }

    public String getReferer() {
        return getPageUrl();
    }

    public boolean hasExtraLabel() {
        return isMerged();
    }

    public boolean hasBadge() {
        return isPartial();
    }

    public String getDescription() {
        return getMetadata();
    }

    public int getPartCount() {
        return getThreadInfoCount();
    }

    /**
     * Returns supportsRange, which defaults to true.
     */
    public boolean getExtraData() {
        return supportsRange();
    }

    public boolean isExcluded() {
        return isHidden();
    }

    // A segmented (HLS) stream, saved as .ts unless converted.
    public boolean isTsStream() {
        return isSegmented();
    }

    public String getDisplayName() {
        return getFileName();
    }

    public void setDisplayName(String name) {
        setFileName(name);
    }

    public String getQuality() {
        return getStd();
    }

    public String getStreamUrl() {
        return getPreferredUrl();
    }

    // The names DownloadService and ConnectionListener read a stream by (M3u8Stream), as the
    // download list dialog maps them onto the download.

    public String getUrl() {
        // Passes false to trimmedUrl, so the stored url comes back untouched even for a segmented
        // task.
        return getUrl(false);
    }

    public String getRedirectUrl(boolean removeParams) {
        return getSecondUrl(removeParams);
    }

    public int getCategory() {
        return getFileType();
    }

    /**
     * Reads demux, the same flag that isAac and isConverted return.
     */
    public boolean isStartImmediately() {
        return isConverted();
    }

    public double getPublishTime() {
        return getDuration();
    }

    /**
     * Reads the encrypted flag.
     */
    public boolean isMergeFiles() {
        return isEncrypted();
    }

    public boolean isManageFiles() {
        return hasSeparateStreams();
    }

    /**
     * Returns the number of records in threadInfos, not the threadCount field written by
     * setThreadCount.
     */
    public int getThreadCount() {
        return getPartCount();
    }

    /**
     * Returns the cookies string.
     */
    public String getSuffix() {
        return getCookies();
    }

    /**
     * Returns pageUrl, the same value as getPageUrl and getReferer.
     */
    public String getComment() {
        return getReferer();
    }

    public boolean hasSslErrors() {
        return hasExtraLabel();
    }
}
