/*
 * Holds everything known about one download: its links, target file, size and byte counters,
 * segment counts for streams, optional torrent state, per-download settings and many stored flags.
 * It turns that state into display texts and status predicates. Values arrive through the full
 * constructor, copyFrom, copy, the Parcel constructor or the chainable setters; copyFrom and copy
 * then call copyColumns for the columns the constructor does not take. The transfer counters are
 * atomics and most state fields are volatile, so several threads can change them. The status
 * integer drives nearly every is* predicate and the switch in getStatusText, and markCompleted,
 * markPaused, resetCounters and resetProgress reset it along with the related counters.
 */
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.Priority;
import com.google.gson.reflect.TypeToken;

import app.core.AppUtils;
import app.core.Credential;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.SmartFile;
import app.core.TriState;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Implements Parcelable: writeToParcel and the Parcel constructor, reached through CREATOR, carry
 * every stored column, while cachePath, downloadId, lastModified, details, connecting and
 * threadsLoaded are not written.
 */
public class DownloadInfo implements Parcelable {
    /** Bytes uploaded per byte of the download's size; 0 without a torrent or a known size. */
    public double getShareRatio() {
        // Example: 3,000,000 bytes uploaded for a 1,500,000-byte download gives 2.0; the cast to
        // double keeps the fraction instead of truncating it.
        return getTorrent() == null || getTotalSize() <= 0 ? 0.0 : getTorrent().getUploadedBytes() / (double) getTotalSize();
    }

    /**
     * Android reads parcels back through this creator, and createFromParcel hands the whole parcel
     * to the Parcel constructor, so that constructor alone decides the read order.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public DownloadInfo createFromParcel(Parcel parcel) {
            return new DownloadInfo(parcel);
        }
    };

    /**
     * Filled on the first call of resolveCachePath as the app cache directory, a slash and the
     * key, and reused as is after that; copyFrom, copy and parcels do not carry it.
     */
    public String cachePath;
    /**
     * Only reached through setDownloadId and getDownloadId in this class; no constructor, copy or
     * parcel path carries it.
     */
    public String downloadId;
    /**
     * Grows through the atomic add in addDownloaded while a transfer runs; setDownloadedBytes
     * clamps negatives to 0, markCompleted raises it to totalSize when the size is known, and
     * resetProgress zeroes it.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0L);
    /**
     * Bytes still to fetch, as getEtaText divides them by speed; resetProgress sets it to
     * totalSize and markCompleted to 0.
     */
    public final AtomicLong remainingBytes = new AtomicLong(0L);
    /**
     * Raised by incrementRetryCount, compared against the limit in shouldRetry and printed by
     * getFailureText; markPaused, markCompleted, resetProgress and resetRetryCount set it back to
     * 0.
     */
    public int retryCount;
    /**
     * YES together with downloaded bytes lets getStatusText add the resume hint; the Parcel
     * constructor turns a stored -1 into null, so readers may meet null here as well as NONE, YES
     * or NO.
     */
    public TriState rangeSupport;
    public volatile boolean autoStart;
    /**
     * Per-download limit that getDownloadLimit returns only while the global speed limit setting
     * is off; getSpeedLimitText multiplies the effective limit by 1024 before formatting it.
     */
    public volatile int downloadSpeedLimit;
    public volatile int uploadSpeedLimit;
    public boolean wifiOnly;
    public boolean scheduled;
    public boolean retryEnabled;
    /**
     * Cleared to 0 by markPaused, markCompleted and resetProgress; it is parceled, but copyFrom
     * skips it and copy starts it at the constructor default of 0.
     */
    public volatile long downloadTime;
    /**
     * Byte count seen at the previous updateSpeed call; a value of 0 makes updateSpeed take the
     * current count as its starting point instead of computing a speed.
     */
    public final AtomicLong lastDownloadedBytes;
    public boolean customWifiOnly;
    /**
     * Chooses customWifiOnly over wifiOnly in isEffectiveWifiOnly and isNetworkAllowed, lets a
     * positive customDownloadSpeedLimit win in getEffectiveDownloadLimit, and makes shouldRetry
     * read the custom retry count.
     */
    public boolean useCustomSettings;
    /**
     * When true, both isEffectiveWifiOnly and isNetworkAllowed ignore the Wi-Fi-only flags.
     */
    public boolean allowMobileData;
    /**
     * Shown in place of downloadedBytes by getProgressText while status is 131.
     */
    public volatile long processedBytes;
    public volatile boolean hidden;
    public volatile int defaultThreadCount;
    /**
     * 0 for objects made by the no-argument constructor; DownloadInfo(boolean) always takes a
     * fresh value from AppUtils.uniqueCounter, and copyFrom keeps this object's own value.
     */
    public volatile int sequenceId;
    public volatile boolean restarted;
    public volatile boolean interrupted;
    /**
     * Defaults to 1 in every constructor.
     */
    public volatile int priority;
    public volatile boolean locked;
    public String description;
    public volatile boolean fileMissing;
    public volatile boolean notified;
    public volatile boolean liveStream;
    public volatile boolean streaming;
    public volatile boolean audioOnly;
    public int orderIndex;
    public boolean encrypted;
    public boolean remuxed;
    public boolean autoExtract;
    public boolean skipped;
    /**
     * Segment count of a stream; getProgressText raises it to the completed count when more
     * segments finished than it says, and getProgress, isMostlyComplete and getPartCount divide by
     * it or compare against it.
     */
    public volatile int totalSegments;
    /**
     * Whole finished segments, changed atomically through incrementDownloadedSegments and
     * addDownloadedSegments.
     */
    public final AtomicInteger downloadedSegments;
    /**
     * Passed as a Float argument into the processing texts of getStatusText for statuses 144, 149
     * to 153, 158, 160 and 170.
     */
    public volatile float processProgress;
    public boolean visible;
    public boolean converted;
    /**
     * Read as seconds: loadDetails shows it as the duration of an unfinished stream, and
     * estimateSize multiplies it into its size guess.
     */
    public double duration;
    /**
     * Counts segment progress in hundredths: getCompletedSegments divides it by 100 and
     * getProgress by 100.0, so 3150 stands for 31.5 segments.
     */
    public final AtomicInteger segmentProgress;
    public boolean sequential;
    public boolean forceSave;
    /**
     * Milliseconds; getElapsedTime compares it with the torrent's active seconds times 1000, and
     * getTransferTime replaces it with them when a torrent is attached.
     */
    public volatile long activeTime;
    public volatile long pausedTime;
    /**
     * Milliseconds for streams, which getEtaText divides by 1000; 0 means no estimate yet and a
     * negative value shows the waiting text.
     */
    public volatile long estimatedRemaining;
    public boolean pinned;
    /**
     * Every constructor starts it at 4 and resetProgress with clearSegments restores 4; below 4,
     * isFileAvailable checks only for a torrent instead of reading fileReady.
     */
    public int version;
    public boolean starred;
    public boolean shared;
    public boolean recordLive;
    public boolean fileReady;
    public boolean loggedIn;
    /**
     * Neither parceled nor carried by copyFrom or copy; only setLastModified changes it.
     */
    public long lastModified;
    /**
     * -1 from every constructor; it is parceled, but copyFrom does not copy it and copy starts
     * again at -1.
     */
    public int queuePosition;
    /**
     * -1 from every constructor; getEffectiveDownloadLimit uses it only while useCustomSettings is
     * on and the value is above 0.
     */
    public int customDownloadSpeedLimit;
    public boolean keepAwake;
    public String userAgent;
    public int id;
    /**
     * Stored upper case by the full constructor, setKey and generateKey; resolveCachePath and
     * getStateFilePath build file names from it.
     */
    public String key;
    public String fileName;
    /**
     * At most 230 characters: the full constructor replaces a longer note with an empty string,
     * and setNote ignores a longer one.
     */
    public String note;
    public String title;
    public String url;
    public String directory;
    /**
     * 0 or below means the size is unknown: getProgress returns 0, getEtaText shows the waiting
     * text and getSizeProgressText leaves out the percentage.
     */
    public long totalSize;
    public boolean supportsParallel;
    /**
     * Raw map from Integer keys to Float values, as the Parcel constructor reads them back and
     * hasMultipleChunks casts them; null means no chunk data and is parceled as count -1.
     */
    public TreeMap chunkProgress;
    public int threadCount;
    /**
     * getEffectiveThreadCount falls back to threadCount when this is 0 or below; getPartCount uses
     * it for non-stream downloads without segments.
     */
    public int activeThreadCount;
    /**
     * State integer that nearly every predicate and getStatusText switch on; being volatile, a
     * write from one thread is seen by reads on others.
     */
    public volatile int status;
    public volatile int errorCode;
    public int mediaType;
    /**
     * Bytes per second from updateSpeed, averaged on rises; markPaused, markCompleted and
     * resetProgress zero it.
     */
    public volatile long speed;
    /**
     * Only stored, copied and parceled here: getCategory and setCategory work on mediaType, not on
     * this field.
     */
    public int category;
    /**
     * Last string from getProgressText: most of its branches assign it before returning.
     */
    public volatile String progressText;
    public volatile long createdTime;
    public volatile long finishedTime;
    public String sourceUrl;
    public String originalUrl;
    public String mimeType;
    public String errorMessage;
    public int videoFormat;
    public int audioFormat;
    public int detailedStatus;
    /**
     * getResolvedPath turns null into an empty string.
     */
    public String resolvedPath;
    public String extraData;
    /**
     * A non-null value makes isTorrent true; the full constructor and copyFrom keep a torrent only
     * when AppUtils.isTorrentEnabled() holds, and then copy it into a Torrent of their own through
     * Torrent.copyFrom.
     */
    public Torrent torrent;
    /**
     * The full constructor and copyFrom store a copy of the array; setFileList stores the caller's
     * array itself.
     */
    public String[] fileList;
    public String displayUrl;
    public String mediaInfo;
    public String params;
    public String label;
    public String headers;
    /**
     * Label-to-value pairs built by loadDetails; the full constructor stores the caller's map
     * reference, copyFrom leaves it alone, and parcels do not carry it.
     */
    public LinkedHashMap details;
    /**
     * Set together with password through setCredentials, which may take both from the URL instead
     * of the given values.
     */
    public String username;
    public String password;
    /**
     * selected and expanded travel through parcels but not through the full constructor or
     * copyFrom.
     */
    public boolean selected;
    public boolean expanded;
    /**
     * Columns of the downloads table that have no other field.
     */
    public String refererOrig;
    public int useReferer;
    public String cookies;
    public String audioUri;
    public String identifier;
    public String originalName;
    public String contentEncoding;
    public int linkType;
    public int specialType;
    /**
     * A stored column only: shouldRetry takes its limit from its own maxRetries parameter and does
     * not read this field.
     */
    public int maxRetries;
    public int m3u8ThreadNum;
    public boolean useUuid4Parts;
    public boolean useDbResume;
    public boolean moveFile;
    public boolean moved;
    public boolean splitType;
    public boolean ffmpegConcatRequired;
    public boolean ffmpegConcatRequiredAudio;
    public boolean ffmpegConcatRequiredVideo;
    public boolean m3u8KeyReq;
    public boolean secureUri;
    public boolean dirIsFolder;
    public boolean hasNoAudio;
    public boolean oldM3u8Type;
    public boolean oldPartsType;
    public boolean advanceDownloadMethod;
    public boolean proxy;
    public boolean conversionNeeded;
    // 0 shows the name on one line, 1 lets it scroll; any other value follows the settings.
    public int lineMode = -1;
    // Set while the add dialog connects to the link.
    public volatile boolean connecting;

    /**
     * Rebuilds a record from every value, and copy calls it with this object's fields. Defaults
     * are assigned first, the same list the other three constructors use, and then overwritten by
     * the arguments. No settings are read here. copyTorrentState is handed on to Torrent.copyFrom,
     * and the copyColumns set and the fields without a parameter keep their defaults.
     */
    public DownloadInfo(int id, String key, String userAgent, String fileName, String title, String url,
                        String directory, long totalSize, long downloadedBytes, boolean supportsParallel,
                        Map chunkProgress, int threadCount, String username, String password, int status,
                        int mediaType, long speed, long remainingBytes, int retryCount, int category,
                        TriState rangeSupport, String progressText, long createdTime, long finishedTime,
                        boolean autoStart, int downloadSpeedLimit, int uploadSpeedLimit, boolean wifiOnly,
                        boolean scheduled, boolean retryEnabled, String sourceUrl, String mimeType,
                        String errorMessage, long lastDownloadedBytes, boolean customWifiOnly,
                        boolean useCustomSettings, long processedBytes, boolean hidden, boolean restarted,
                        int defaultThreadCount, int errorCode, int sequenceId, Torrent torrent, String[] fileList,
                        boolean interrupted, int priority, String originalUrl, boolean locked, String note,
                        boolean copyTorrentState, boolean allowMobileData, boolean notified, boolean streaming,
                        boolean liveStream, int activeThreadCount, String description, boolean fileMissing,
                        boolean audioOnly, int orderIndex, boolean encrypted, boolean remuxed, boolean autoExtract,
                        boolean skipped, boolean keepAwake, int videoFormat, int audioFormat, int totalSegments,
                        int downloadedSegments, float processProgress, boolean visible, boolean converted,
                        double duration, int detailedStatus, int segmentProgress, String resolvedPath,
                        boolean sequential, long activeTime, long pausedTime, long estimatedRemaining,
                        String extraData, int version, boolean pinned, String displayUrl, String mediaInfo,
                        boolean starred, boolean shared, String params, boolean recordLive, String label,
                        boolean loggedIn, String headers, LinkedHashMap details, int customDownloadSpeedLimit,
                        boolean forceSave, boolean fileReady) {
        // Defaults for fields that the arguments below overwrite; downloadTime, lastModified and
        // queuePosition have no argument and keep these values.
        this.retryCount = 0;
        this.rangeSupport = TriState.NONE;
        this.autoStart = true;
        this.downloadSpeedLimit = 0;
        this.uploadSpeedLimit = 0;
        this.wifiOnly = true;
        this.scheduled = false;
        this.retryEnabled = true;
        this.downloadTime = 0L;
        this.lastDownloadedBytes = new AtomicLong(0L);
        this.customWifiOnly = true;
        this.useCustomSettings = false;
        this.allowMobileData = false;
        this.processedBytes = 0L;
        this.hidden = false;
        this.defaultThreadCount = 0;
        this.sequenceId = 0;
        this.restarted = false;
        this.interrupted = false;
        this.priority = 1;
        this.locked = false;
        this.description = "";
        this.fileMissing = false;
        this.notified = false;
        this.liveStream = false;
        this.streaming = false;
        this.audioOnly = false;
        this.orderIndex = 0;
        this.encrypted = false;
        this.remuxed = false;
        this.autoExtract = false;
        this.skipped = false;
        this.totalSegments = 0;
        this.downloadedSegments = new AtomicInteger(0);
        this.processProgress = 0.0F;
        this.visible = true;
        this.converted = false;
        this.duration = 0.0;
        this.segmentProgress = new AtomicInteger(0);
        this.sequential = false;
        this.forceSave = false;
        this.activeTime = 0L;
        this.pausedTime = 0L;
        this.estimatedRemaining = 0L;
        this.pinned = false;
        this.version = 4;
        this.starred = false;
        this.shared = false;
        this.recordLive = false;
        this.fileReady = false;
        this.loggedIn = false;
        this.lastModified = 0L;
        this.queuePosition = -1;
        this.customDownloadSpeedLimit = -1;
        this.id = id;
        // Keys are kept upper case, as setKey and generateKey also store them; a null key stays
        // null.
        this.key = key != null ? key.toUpperCase() : key;
        this.userAgent = userAgent;
        this.fileName = fileName;
        // A note longer than 230 characters becomes an empty string here, while setNote keeps the
        // previous note instead; a null note stays null, because lengthOf(null) is 0.
        this.note = lengthOf(note) > 230 ? "" : note;
        this.title = title;
        this.url = url;
        this.directory = directory;
        this.totalSize = totalSize;
        this.downloadedBytes.set(downloadedBytes);
        this.supportsParallel = supportsParallel;
        // The map is copied into a TreeMap this object owns, so later changes to the caller's map
        // do not reach it; a null map leaves chunkProgress null.
        if (chunkProgress == null) {
            this.chunkProgress = null;
        } else {
            // The field is still null at this point in a constructor, so a new TreeMap is created.
            TreeMap current = this.chunkProgress;
            if (current == null) {
                this.chunkProgress = new TreeMap<>();
            } else {
                current.clear();
            }
            this.chunkProgress.putAll(chunkProgress);
        }
        this.threadCount = threadCount;
        this.activeThreadCount = activeThreadCount;
        this.orderIndex = orderIndex;
        // Runs after url is assigned, because setCredentials reads url to pull the user and
        // password from it when either argument is empty.
        setCredentials(username, password);
        this.status = status;
        this.errorCode = errorCode;
        this.mediaType = mediaType;
        this.speed = speed;
        this.remainingBytes.set(remainingBytes);
        this.retryCount = retryCount;
        this.category = category;
        this.rangeSupport = rangeSupport;
        this.progressText = progressText;
        this.createdTime = createdTime;
        this.finishedTime = finishedTime;
        this.autoStart = autoStart;
        this.downloadSpeedLimit = downloadSpeedLimit;
        this.uploadSpeedLimit = uploadSpeedLimit;
        this.wifiOnly = wifiOnly;
        this.scheduled = scheduled;
        this.retryEnabled = retryEnabled;
        this.sourceUrl = sourceUrl;
        this.originalUrl = originalUrl;
        this.mimeType = mimeType;
        this.errorMessage = errorMessage;
        this.lastDownloadedBytes.set(lastDownloadedBytes);
        this.customWifiOnly = customWifiOnly;
        this.useCustomSettings = useCustomSettings;
        this.allowMobileData = allowMobileData;
        this.processedBytes = processedBytes;
        this.hidden = hidden;
        this.restarted = restarted;
        this.interrupted = interrupted;
        this.defaultThreadCount = defaultThreadCount;
        this.sequenceId = sequenceId;
        this.priority = priority;
        this.locked = locked;
        this.description = description;
        this.notified = notified;
        this.streaming = streaming;
        this.liveStream = liveStream;
        this.remuxed = remuxed;
        this.audioOnly = audioOnly;
        this.fileMissing = fileMissing;
        this.encrypted = encrypted;
        this.autoExtract = autoExtract;
        this.skipped = skipped;
        this.keepAwake = keepAwake;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
        this.totalSegments = totalSegments;
        this.downloadedSegments.set(downloadedSegments);
        this.processProgress = processProgress;
        this.visible = visible;
        this.converted = converted;
        this.duration = duration;
        this.detailedStatus = detailedStatus;
        this.segmentProgress.set(segmentProgress);
        this.resolvedPath = resolvedPath;
        this.sequential = sequential;
        this.activeTime = activeTime;
        this.pausedTime = pausedTime;
        this.estimatedRemaining = estimatedRemaining;
        this.extraData = extraData;
        this.version = version;
        this.pinned = pinned;
        // With torrent support off, the record is rebuilt without its torrent, so isTorrent
        // becomes false in the copy; with it on, mediaType is forced to 8 whatever the mediaType
        // argument was.
        if (torrent != null && AppUtils.isTorrentEnabled()) {
            this.mediaType = 8;
            if (this.torrent == null) {
                this.torrent = new Torrent();
            }
            this.torrent.copyFrom(torrent, copyTorrentState);
        } else {
            this.torrent = null;
        }
        // Arrays.copyOf makes a new array that holds the same String references.
        if (fileList == null) {
            this.fileList = null;
        } else {
            this.fileList = Arrays.copyOf(fileList, fileList.length);
        }
        this.displayUrl = displayUrl;
        this.mediaInfo = mediaInfo;
        this.starred = starred;
        this.shared = shared;
        this.params = params;
        this.recordLive = recordLive;
        this.label = label;
        this.loggedIn = loggedIn;
        this.headers = headers;
        // Stored by reference, so a copy and its source share one details map until loadDetails
        // replaces the map on either side.
        this.details = details;
        this.customDownloadSpeedLimit = customDownloadSpeedLimit;
        this.forceSave = forceSave;
        this.fileReady = fileReady;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(key);
        parcel.writeString(userAgent);
        parcel.writeString(fileName);
        parcel.writeString(title);
        parcel.writeString(note);
        parcel.writeString(url);
        parcel.writeString(sourceUrl);
        parcel.writeString(originalUrl);
        parcel.writeString(mimeType);
        parcel.writeString(directory);
        parcel.writeByte(fileReady ? (byte) 1 : (byte) 0);
        parcel.writeLong(totalSize);
        parcel.writeLong(downloadedBytes.get());
        parcel.writeByte(supportsParallel ? (byte) 1 : (byte) 0);
        // A null map is written as count -1 and an empty one as 0, which the reader turns back
        // into null and an empty TreeMap.
        TreeMap map = chunkProgress;
        if (map == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(map.size());
            // writeValue tags each object with its type, and the reader casts keys to Integer and
            // values to Float, so the entries must be of those types for the read to succeed.
            for (Map.Entry entry : (Set<Map.Entry>) chunkProgress.entrySet()) {
                parcel.writeValue(entry.getKey());
                parcel.writeValue(entry.getValue());
            }
        }
        parcel.writeInt(threadCount);
        parcel.writeInt(activeThreadCount);
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeInt(status);
        parcel.writeInt(errorCode);
        parcel.writeInt(mediaType);
        parcel.writeLong(speed);
        parcel.writeLong(remainingBytes.get());
        parcel.writeInt(retryCount);
        parcel.writeInt(category);
        TriState support = rangeSupport;
        // The ordinal is stored rather than the name, with -1 for null, so the order of TriState's
        // constants decides what the reader gets back.
        parcel.writeInt(support != null ? support.ordinal() : -1);
        parcel.writeString(progressText);
        parcel.writeLong(createdTime);
        parcel.writeLong(finishedTime);
        parcel.writeByte(autoStart ? (byte) 1 : (byte) 0);
        parcel.writeInt(downloadSpeedLimit);
        parcel.writeInt(uploadSpeedLimit);
        parcel.writeByte(wifiOnly ? (byte) 1 : (byte) 0);
        parcel.writeByte(scheduled ? (byte) 1 : (byte) 0);
        parcel.writeByte(retryEnabled ? (byte) 1 : (byte) 0);
        // selected and expanded are written here, although the full constructor and copyFrom never
        // carry them.
        parcel.writeByte(selected ? (byte) 1 : (byte) 0);
        parcel.writeByte(expanded ? (byte) 1 : (byte) 0);
        parcel.writeLong(downloadTime);
        parcel.writeString(errorMessage);
        parcel.writeLong(lastDownloadedBytes.get());
        parcel.writeByte(customWifiOnly ? (byte) 1 : (byte) 0);
        parcel.writeByte(useCustomSettings ? (byte) 1 : (byte) 0);
        parcel.writeByte(allowMobileData ? (byte) 1 : (byte) 0);
        parcel.writeLong(processedBytes);
        parcel.writeByte(hidden ? (byte) 1 : (byte) 0);
        parcel.writeInt(defaultThreadCount);
        parcel.writeInt(sequenceId);
        parcel.writeByte(restarted ? (byte) 1 : (byte) 0);
        parcel.writeByte(interrupted ? (byte) 1 : (byte) 0);
        parcel.writeInt(priority);
        parcel.writeByte(locked ? (byte) 1 : (byte) 0);
        parcel.writeString(description);
        parcel.writeByte(fileMissing ? (byte) 1 : (byte) 0);
        parcel.writeByte(notified ? (byte) 1 : (byte) 0);
        parcel.writeByte(liveStream ? (byte) 1 : (byte) 0);
        parcel.writeByte(streaming ? (byte) 1 : (byte) 0);
        parcel.writeByte(audioOnly ? (byte) 1 : (byte) 0);
        // writeStringArray and writeParcelable both accept null and write a marker that
        // createStringArray and readParcelable turn back into null.
        parcel.writeStringArray(fileList);
        parcel.writeParcelable(torrent, flags);
        parcel.writeInt(orderIndex);
        parcel.writeByte(encrypted ? (byte) 1 : (byte) 0);
        parcel.writeByte(remuxed ? (byte) 1 : (byte) 0);
        parcel.writeByte(autoExtract ? (byte) 1 : (byte) 0);
        parcel.writeByte(skipped ? (byte) 1 : (byte) 0);
        parcel.writeByte(keepAwake ? (byte) 1 : (byte) 0);
        parcel.writeInt(videoFormat);
        parcel.writeInt(audioFormat);
        parcel.writeInt(totalSegments);
        parcel.writeInt(downloadedSegments.get());
        parcel.writeFloat(processProgress);
        parcel.writeByte(visible ? (byte) 1 : (byte) 0);
        parcel.writeByte(converted ? (byte) 1 : (byte) 0);
        parcel.writeDouble(duration);
        parcel.writeInt(detailedStatus);
        parcel.writeInt(segmentProgress.get());
        parcel.writeString(resolvedPath);
        parcel.writeByte(sequential ? (byte) 1 : (byte) 0);
        parcel.writeLong(activeTime);
        parcel.writeLong(pausedTime);
        parcel.writeLong(estimatedRemaining);
        parcel.writeString(extraData);
        parcel.writeInt(version);
        parcel.writeByte(pinned ? (byte) 1 : (byte) 0);
        parcel.writeString(displayUrl);
        parcel.writeString(mediaInfo);
        parcel.writeByte(starred ? (byte) 1 : (byte) 0);
        parcel.writeByte(shared ? (byte) 1 : (byte) 0);
        parcel.writeString(params);
        parcel.writeByte(recordLive ? (byte) 1 : (byte) 0);
        parcel.writeString(label);
        parcel.writeByte(loggedIn ? (byte) 1 : (byte) 0);
        parcel.writeString(headers);
        // queuePosition, customDownloadSpeedLimit and forceSave come next, then the copyColumns
        // set, with lineMode last; the reader ends on the same field.
        parcel.writeInt(queuePosition);
        parcel.writeInt(customDownloadSpeedLimit);
        parcel.writeByte(forceSave ? (byte) 1 : (byte) 0);
        parcel.writeString(refererOrig);
        parcel.writeInt(useReferer);
        parcel.writeString(cookies);
        parcel.writeString(audioUri);
        parcel.writeString(identifier);
        parcel.writeString(originalName);
        parcel.writeString(contentEncoding);
        parcel.writeInt(linkType);
        parcel.writeInt(specialType);
        parcel.writeInt(maxRetries);
        parcel.writeInt(m3u8ThreadNum);
        parcel.writeByte(useUuid4Parts ? (byte) 1 : (byte) 0);
        parcel.writeByte(useDbResume ? (byte) 1 : (byte) 0);
        parcel.writeByte(moveFile ? (byte) 1 : (byte) 0);
        parcel.writeByte(moved ? (byte) 1 : (byte) 0);
        parcel.writeByte(splitType ? (byte) 1 : (byte) 0);
        parcel.writeByte(ffmpegConcatRequired ? (byte) 1 : (byte) 0);
        parcel.writeByte(ffmpegConcatRequiredAudio ? (byte) 1 : (byte) 0);
        parcel.writeByte(ffmpegConcatRequiredVideo ? (byte) 1 : (byte) 0);
        parcel.writeByte(m3u8KeyReq ? (byte) 1 : (byte) 0);
        parcel.writeByte(secureUri ? (byte) 1 : (byte) 0);
        parcel.writeByte(dirIsFolder ? (byte) 1 : (byte) 0);
        parcel.writeByte(hasNoAudio ? (byte) 1 : (byte) 0);
        parcel.writeByte(oldM3u8Type ? (byte) 1 : (byte) 0);
        parcel.writeByte(oldPartsType ? (byte) 1 : (byte) 0);
        parcel.writeByte(advanceDownloadMethod ? (byte) 1 : (byte) 0);
        parcel.writeByte(proxy ? (byte) 1 : (byte) 0);
        parcel.writeByte(conversionNeeded ? (byte) 1 : (byte) 0);
        parcel.writeInt(lineMode);
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public Map getDetails() {
        return details;
    }

    public String getParams() {
        return params;
    }

    /**
     * Parses params again on each call, so changes to the returned map do not alter the params
     * string.
     */
    public Map getParamsMap() {
        return AppUtils.parseMap(params);
    }

    public long getActiveTime() {
        return activeTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getElapsedTime() {
        Torrent current = torrent;
        // Takes the larger of the torrent's active seconds in milliseconds and activeTime: a
        // torrent active for 120 s with activeTime 90,000 gives 120,000; without a torrent,
        // activeTime alone.
        return current != null ? Math.max(current.getActiveTimeSeconds() * 1000L, activeTime) : activeTime;
    }

    public long getTransferTime() {
        Torrent current = torrent;
        // Unlike getElapsedTime, a torrent's own active time replaces activeTime outright, even
        // when it is smaller; getAverageSpeedText divides by this value.
        return current != null ? current.getActiveTimeSeconds() * 1000L : activeTime;
    }

    public Map getHeadersMap() {
        return AppUtils.parseMap(headers);
    }

    public String getHeaders() {
        return headers;
    }

    /**
     * Acts only when both this object and info hold torrents; it copies the save path, done bytes,
     * file list and both speed limits, and leaves status and byte counters alone.
     */
    public void syncTorrentState(DownloadInfo info) {
        if (torrent != null && info != null && info.isTorrent()) {
            torrent.setSavePath(info.getTorrent().getSavePath());
            torrent.setDoneBytes(info.getTorrent().getDoneBytes());
            uploadSpeedLimit = info.uploadSpeedLimit;
            downloadSpeedLimit = info.downloadSpeedLimit;
            torrent.setFiles(info.getTorrent().getFiles());
        }
    }

    /**
     * Overwrites nearly all state with other's, then copyColumns adds the extra columns. id, key,
     * sequenceId, cachePath, downloadId, details, selected, expanded, queuePosition, lastModified,
     * downloadTime, connecting and threadsLoaded keep this object's values. Unlike the full
     * constructor, note and credentials are taken as they are, without the 230-character rule or
     * reading the URL.
     */
    public DownloadInfo copyFrom(DownloadInfo other, boolean copyTorrentState) {
        fileName = other.getFileName();
        note = other.getNote();
        // getTitle falls back to the file name, so an empty title in other arrives here as its
        // fileName; the note on the line above comes through getNote and arrives as an empty
        // string instead of null.
        title = other.getTitle();
        url = other.getUrl();
        directory = other.getDirectory();
        fileReady = other.fileReady;
        totalSize = other.getTotalSize();
        downloadedBytes.set(other.getDownloadedBytes());
        supportsParallel = other.supportsParallel;
        // Same copy into its own TreeMap as the full constructor: an existing map is cleared and
        // refilled rather than shared with other.
        if (other.getChunkProgress() == null) {
            chunkProgress = null;
        } else {
            TreeMap current = chunkProgress;
            if (current == null) {
                chunkProgress = new TreeMap<>();
            } else {
                current.clear();
            }
            chunkProgress.putAll(other.getChunkProgress());
        }
        threadCount = other.threadCount;
        activeThreadCount = other.activeThreadCount;
        orderIndex = other.orderIndex;
        // Copied directly, without setCredentials, so credentials inside url are not read again
        // here.
        username = other.getUsername();
        password = other.getPassword();
        userAgent = other.getUserAgent();
        rangeSupport = other.getRangeSupport();
        status = other.getStatus();
        errorCode = other.errorCode;
        speed = other.speed;
        // Read through getMediaType, which reports 8 for other's torrent while torrent support is
        // on.
        mediaType = other.getMediaType();
        remainingBytes.set(other.remainingBytes.get());
        retryCount = other.retryCount;
        category = other.category;
        progressText = other.progressText;
        createdTime = other.createdTime;
        finishedTime = other.finishedTime;
        autoStart = other.autoStart;
        downloadSpeedLimit = other.downloadSpeedLimit;
        uploadSpeedLimit = other.uploadSpeedLimit;
        wifiOnly = other.wifiOnly;
        scheduled = other.scheduled;
        retryEnabled = other.retryEnabled;
        sourceUrl = other.sourceUrl;
        originalUrl = other.originalUrl;
        mimeType = other.mimeType;
        errorMessage = other.errorMessage;
        lastDownloadedBytes.set(other.lastDownloadedBytes.get());
        customWifiOnly = other.customWifiOnly;
        useCustomSettings = other.useCustomSettings;
        allowMobileData = other.allowMobileData;
        processedBytes = other.getProcessedBytes();
        hidden = other.isHidden();
        restarted = other.restarted;
        interrupted = other.interrupted;
        defaultThreadCount = other.defaultThreadCount;
        priority = other.priority;
        locked = other.locked;
        description = other.description;
        notified = other.notified;
        streaming = other.streaming;
        liveStream = other.liveStream;
        remuxed = other.remuxed;
        audioOnly = other.audioOnly;
        fileMissing = other.fileMissing;
        encrypted = other.encrypted;
        autoExtract = other.autoExtract;
        skipped = other.skipped;
        keepAwake = other.keepAwake;
        videoFormat = other.videoFormat;
        audioFormat = other.audioFormat;
        totalSegments = other.totalSegments;
        downloadedSegments.set(other.downloadedSegments.get());
        processProgress = other.processProgress;
        visible = other.visible;
        converted = other.converted;
        duration = other.duration;
        detailedStatus = other.detailedStatus;
        segmentProgress.set(other.segmentProgress.get());
        // getResolvedPath turns a null path into an empty string here.
        resolvedPath = other.getResolvedPath();
        sequential = other.sequential;
        activeTime = other.activeTime;
        pausedTime = other.pausedTime;
        estimatedRemaining = other.estimatedRemaining;
        extraData = other.extraData;
        pinned = other.pinned;
        version = other.version;
        displayUrl = other.displayUrl;
        mediaInfo = other.mediaInfo;
        starred = other.starred;
        shared = other.shared;
        params = other.params;
        recordLive = other.recordLive;
        label = other.label;
        loggedIn = other.loggedIn;
        headers = other.headers;
        customDownloadSpeedLimit = other.customDownloadSpeedLimit;
        forceSave = other.forceSave;
        // As in the full constructor, other's torrent is copied into this object's own Torrent
        // only while torrent support is on; otherwise this object drops its torrent.
        if (other.torrent != null && AppUtils.isTorrentEnabled()) {
            mediaType = 8;
            if (torrent == null) {
                torrent = new Torrent();
            }
            torrent.copyFrom(other.torrent, copyTorrentState);
        } else {
            torrent = null;
        }
        String[] files = other.fileList;
        if (files == null) {
            fileList = null;
        } else {
            fileList = Arrays.copyOf(files, files.length);
        }
        // Carries the stored columns that the field-by-field list above leaves out.
        copyColumns(other);
        return this;
    }

    /**
     * Puts the record into status 105 and clears speed, retry, error and timing counters.
     * downloadedBytes is raised to totalSize only when the size is known, so with an unknown size
     * the counted bytes stay. For a torrent, its traffic counters and state are reset and
     * fileReady is worked out.
     */
    public DownloadInfo markCompleted() {
        detailedStatus = 0;
        speed = 0L;
        remainingBytes.set(0L);
        retryCount = 0;
        errorCode = 0;
        downloadTime = 0L;
        pausedTime = 0L;
        estimatedRemaining = 0L;
        status = 105;
        if (totalSize > 0L) {
            downloadedBytes.set(totalSize);
        }
        lastDownloadedBytes.set(0L);
        processedBytes = 0L;
        notified = false;
        if (isTorrent() && AppUtils.isTorrentEnabled()) {
            torrent.setUploadedBytes(0L);
            torrent.setPeers(0L);
            torrent.setWasted(0L);
            torrent.setTotalDownloaded(0L);
            torrent.setTotalUploaded(0L);
            torrent.setError(null);
            torrent.resetState();
            try {
                // Checks in order and stops at the first true: the stored flag, then the torrent's
                // own isFileReady, whose result is stored by the assignment, then whether the file
                // on disk is finished. Any failure is swallowed and leaves fileReady as it stood
                // at that point.
                if (!fileReady && !(fileReady = torrent.isFileReady())) {
                    fileReady = new SmartFile(directory, fileName).isFinished();
                }
            } catch (Throwable ignored) {
            }
        }
        return this;
    }

    /**
     * Turns the bytes gained since the last call into bytes per second. The first call after a
     * reset, with a baseline of 0, only records the current count, so no speed comes from a zero
     * baseline.
     */
    public DownloadInfo updateSpeed(long elapsedMillis) {
        if (lastDownloadedBytes.get() <= 0L) {
            lastDownloadedBytes.set(downloadedBytes.get());
            return this;
        }
        boolean limited = isSpeedLimited();
        double millis = elapsedMillis;
        // Without a speed limit, the elapsed time is shortened by 10%, which raises the result by
        // about 11%; a limited transfer is measured over its full time.
        double adjustedMillis = !limited ? millis * 0.9 : millis;
        // bytes per second = bytes * 1000 / ms
        long newSpeed = (long) ((downloadedBytes.get() - lastDownloadedBytes.get()) * 1000L / adjustedMillis);
        // Rises are averaged with the old speed, while drops are taken at once. Example without a
        // limit: 5,000,000 bytes now, 4,000,000 before and 1000 ms give 1,000,000 * 1000 / 900 =
        // 1,111,111; an old speed of 800,000 then becomes (800,000 + 1,111,111) / 2 = 955,555.
        if (speed < newSpeed) {
            speed = (speed + newSpeed) / 2L;
        } else {
            speed = newSpeed;
        }
        // Moves the baseline forward, so the next call measures only the new bytes.
        lastDownloadedBytes.set(downloadedBytes.get());
        return this;
    }

    /**
     * A random UUID followed by the current milliseconds, all upper case, so the key has the form
     * setKey would store.
     */
    public DownloadInfo generateKey() {
        key = (UUID.randomUUID().toString() + System.currentTimeMillis()).toUpperCase();
        return this;
    }

    /**
     * Fills source with the directory, key and size of a record DownloadManager already knows for
     * this file name. It tries an entry in the same directory first, then any record keyed by the
     * file name, preferring one of the given size. Returns true when the same-directory entry
     * exists; otherwise the result is whether the file at directory and fileName is valid, and if
     * so source's key becomes the file name. Lookup failures are ignored and fall through to that
     * file check.
     */
    public boolean fillSource(DownloadInfo2 source, long size) {
        try {
            // With no file name nothing can match, so false is returned before any lookup.
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            TreeMap map = DownloadManager.getInstance().queryMap(directory, null);
            // A hit returns true even when the stored value is null, and in that case source is
            // left unchanged.
            if (map.containsKey(fileName)) {
                DownloadInfo2 existing = (DownloadInfo2) map.get(fileName);
                if (existing != null) {
                    source.setDirectory(existing.getDirectory());
                    source.setKey(existing.getKey()).setFileName(fileName);
                    source.setSize(existing.getSize());
                }
                return true;
            }
            // Records are also looked up with the file name as the key; this result only fills
            // source and does not decide the return value.
            List list = DownloadManager.getInstance().getListByKey(fileName);
            if (list != null && list.size() > 0) {
                source.setKey(fileName);
                DownloadInfo2 match = null;
                // With a size of 0 or below, no size match is tried and the first record wins.
                // Example: size 2048 with records of 1024 and 2048 picks the second; size 4096
                // picks the first.
                if (size > 0L) {
                    for (Object item : list) {
                        DownloadInfo2 candidate = (DownloadInfo2) item;
                        if (size == candidate.getSize()) {
                            match = candidate;
                            break;
                        }
                    }
                }
                if (match != null) {
                    source.setDirectory(match.getDirectory());
                    source.setSize(match.getSize());
                } else {
                    source.setDirectory(((DownloadInfo2) list.get(0)).getDirectory());
                    source.setSize(((DownloadInfo2) list.get(0)).getSize());
                }
            }
        } catch (Exception ignored) {
        }
        // Runs after both lookups, and also after any exception thrown in them.
        try {
            boolean valid = new SmartFile(directory, fileName).isValid();
            if (valid) {
                source.setKey(fileName);
            }
            return valid;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds atomically, so parallel workers can add their chunks without losing updates; a negative
     * delta subtracts, and unlike setDownloadedBytes nothing clamps the result at 0.
     */
    public DownloadInfo addDownloaded(long delta) {
        downloadedBytes.addAndGet(delta);
        return this;
    }

    /**
     * Builds a new record through the full constructor plus copyColumns. The copy gets its own
     * atomics, chunk map, file-list array and, with torrent support on, its own Torrent, but
     * shares the details map. selected, expanded, cachePath, downloadId, queuePosition,
     * lastModified and downloadTime start from the constructor defaults, and the note and
     * credentials pass the constructor's rules again.
     */
    public DownloadInfo copy(boolean copyTorrentState) {
        return new DownloadInfo(id, key, userAgent, fileName, title, url, directory, totalSize,
                downloadedBytes.get(), supportsParallel, chunkProgress, threadCount, username, password, status,
                mediaType, speed, remainingBytes.get(), retryCount, category, rangeSupport, progressText,
                createdTime, finishedTime, autoStart, downloadSpeedLimit, uploadSpeedLimit, wifiOnly, scheduled,
                retryEnabled, sourceUrl, mimeType, errorMessage, lastDownloadedBytes.get(), customWifiOnly,
                useCustomSettings, processedBytes, hidden, restarted, defaultThreadCount, errorCode, sequenceId,
                torrent, fileList, interrupted, priority, originalUrl, locked, note, copyTorrentState,
                allowMobileData, notified, streaming, liveStream, activeThreadCount, description, fileMissing,
                audioOnly, orderIndex, encrypted, remuxed, autoExtract, skipped, keepAwake, videoFormat,
                audioFormat, totalSegments, downloadedSegments.get(), processProgress, visible, converted,
                duration, detailedStatus, segmentProgress.get(), resolvedPath, sequential, activeTime,
                pausedTime, estimatedRemaining, extraData, version, pinned, displayUrl, mediaInfo, starred,
                shared, params, recordLive, label, loggedIn, headers, details, customDownloadSpeedLimit,
                forceSave, fileReady).copyColumns(this);
    }

    /**
     * Copies the stored columns that the full constructor does not take.
     */
    public DownloadInfo copyColumns(DownloadInfo other) {
        refererOrig = other.refererOrig;
        useReferer = other.useReferer;
        cookies = other.cookies;
        audioUri = other.audioUri;
        identifier = other.identifier;
        originalName = other.originalName;
        contentEncoding = other.contentEncoding;
        linkType = other.linkType;
        specialType = other.specialType;
        maxRetries = other.maxRetries;
        m3u8ThreadNum = other.m3u8ThreadNum;
        useUuid4Parts = other.useUuid4Parts;
        useDbResume = other.useDbResume;
        moveFile = other.moveFile;
        moved = other.moved;
        splitType = other.splitType;
        ffmpegConcatRequired = other.ffmpegConcatRequired;
        ffmpegConcatRequiredAudio = other.ffmpegConcatRequiredAudio;
        ffmpegConcatRequiredVideo = other.ffmpegConcatRequiredVideo;
        m3u8KeyReq = other.m3u8KeyReq;
        secureUri = other.secureUri;
        dirIsFolder = other.dirIsFolder;
        hasNoAudio = other.hasNoAudio;
        oldM3u8Type = other.oldM3u8Type;
        oldPartsType = other.oldPartsType;
        advanceDownloadMethod = other.advanceDownloadMethod;
        proxy = other.proxy;
        conversionNeeded = other.conversionNeeded;
        lineMode = other.lineMode;
        return this;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Builds the remaining-time text, only for status 104, from the torrent's ETA, a stream's
     * estimatedRemaining, or remainingBytes over speed; processing and post-processing states give
     * none. With the show-time setting, the elapsed time comes first, joined to the ETA by a
     * slash.
     */
    public String getEtaText(Context context) {
        int currentStatus = status;
        String text = "";
        if (currentStatus == 104) {
            // A torrent reports its own ETA in seconds, so the byte-based branches below do not
            // apply to it.
            if (torrent != null) {
                if (status == 104) {
                    text = AppUtils.formatDuration(torrent.getEtaSeconds());
                }
            } else if (!isProcessing(true, true) && !isPostProcessing()) {
                if (streaming) {
                    if (status == 104) {
                        // For streams, 0 shows the waiting text only while fewer segments have
                        // finished than the total, so a stream that looks finished shows nothing;
                        // a positive value is milliseconds, turned into seconds; a negative value
                        // shows the waiting text.
                        if (estimatedRemaining == 0L) {
                            if (getCompletedSegments() < totalSegments) {
                                text = context.getString(R.string.waiting_for_size);
                            }
                        } else if (estimatedRemaining > 0L) {
                            text = AppUtils.formatDuration(estimatedRemaining / 1000.0);
                        } else {
                            text = context.getString(R.string.waiting_for_size);
                        }
                    }
                } else if (remainingBytes.get() > 0L) {
                    // An unknown size and a zero speed both give the waiting text, since no time
                    // can be divided out of them.
                    if (totalSize <= 0L) {
                        text = context.getString(R.string.waiting_for_size);
                    } else if (speed <= 0L) {
                        if (status == 104) {
                            text = context.getString(R.string.waiting_for_size);
                        }
                    } else if (isSpeedLimited()) {
                        text = AppUtils.formatDuration((double) remainingBytes.get() / speed);
                    } else {
                        text = AppUtils.formatDuration(remainingBytes.get() * 1.05 / speed);
                    }
                }
            }
        }
        // getElapsedTime is in milliseconds, hence the division by 1000; with an empty ETA text
        // only the elapsed time is returned, without the slash.
        if (AppUtils.getSettings(context).isShowTime()) {
            double elapsedSeconds = getElapsedTime() / 1000.0;
            return TextUtils.isEmpty(text) ? AppUtils.formatTime(elapsedSeconds, true)
                    : TextUtils.concat(AppUtils.formatTime(elapsedSeconds, true), "/", text).toString();
        }
        return text;
    }

    public int getDownloadSpeedLimit() {
        return downloadSpeedLimit;
    }

    /**
     * A positive per-download custom limit wins only while useCustomSettings is on; a custom limit
     * of -1 or 0 falls through to getDownloadLimit, which picks the global or per-download limit.
     */
    public int getEffectiveDownloadLimit() {
        if (useCustomSettings) {
            int limit = customDownloadSpeedLimit;
            if (limit > 0) {
                return limit;
            }
        }
        return getDownloadLimit();
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Reads the app settings on every call: with the global speed limit on, the setting's value
     * replaces downloadSpeedLimit whatever this record holds.
     */
    public int getDownloadLimit() {
        if (AppUtils.getSettings(AppUtils.getAppContext()).isGlobalSpeedLimit()) {
            return AppUtils.getSettings(AppUtils.getAppContext()).getDownloadSpeedLimit();
        }
        return downloadSpeedLimit;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    /**
     * Returns the progress line for the current state and stores it in progressText on most paths.
     * The checks run in a fixed order: torrent without a size, status 131 with processedBytes,
     * unfinished streams counted in segments, status 102 placeholders, a completed stream shown as
     * full, and finally downloaded bytes over total bytes.
     */
    public String getProgressText(Context context) {
        // A torrent whose size is still unknown shows a fixed zero text before any other branch
        // runs.
        if (isTorrent() && AppUtils.isTorrentEnabled() && totalSize <= 0L) {
            return "0.0B";
        }
        int completed = getCompletedSegments();
        if (status == 131) {
            return progressText = AppUtils.formatProgress(context, processedBytes, totalSize, 2);
        }
        // Streams with a known segment count that are neither completed nor processing are shown
        // by segments, and the progress style setting picks one of four layouts.
        if (streaming && totalSegments > 0 && status != 105 && !isProcessing(true, true)) {
            // Raising totalSegments here keeps the percentage at 100 or below; it changes the
            // field itself, not only the text.
            if (completed > totalSegments) {
                totalSegments = completed;
            }
            int progressStyle = AppUtils.getSettings(context).getProgressStyle();
            // Integer percentage: 37 of 120 segments gives 3700 / 120 = 30.
            String percentText = String.valueOf(completed * 100 / totalSegments);
            if (progressStyle == 4) {
                return progressText = TextUtils.concat(percentText, "% | ",
                        AppUtils.formatSize(downloadedBytes.get()), " - ",
                        context.getString(R.string.progress_count, Integer.valueOf(completed),
                                Integer.valueOf(totalSegments))).toString();
            }
            if (progressStyle == 2) {
                return progressText = TextUtils.concat(AppUtils.formatSize(downloadedBytes.get()), " - ",
                        context.getString(R.string.progress_count, Integer.valueOf(completed),
                                Integer.valueOf(totalSegments))).toString();
            }
            if (progressStyle == 1) {
                return progressText = TextUtils.concat(AppUtils.formatSize(false, downloadedBytes.get(), 2), " - ",
                        context.getString(R.string.progress_count, Integer.valueOf(completed),
                                Integer.valueOf(totalSegments))).toString();
            }
            return progressText = TextUtils.concat(percentText, "% | ",
                    AppUtils.formatSize(false, downloadedBytes.get(), 2), " - ",
                    context.getString(R.string.progress_count, Integer.valueOf(completed),
                            Integer.valueOf(totalSegments))).toString();
        }
        // Status 102 shows a placeholder, without updating progressText, when a stream or format
        // download has no segment count yet or when the size is unknown.
        if (status == 102) {
            if ((videoFormat > 0 || audioFormat > 0 || streaming) && totalSegments <= 0) {
                return context.getString(R.string.waiting_for_segments);
            }
            if (totalSize <= 0L) {
                return context.getString(R.string.unknown_size);
            }
        }
        // A completed stream whose segment counter differs from its total is shown as totalSize of
        // totalSize rather than by the bytes counted.
        if (streaming && status == 105 && totalSegments != getDownloadedSegments()) {
            long size = totalSize;
            return progressText = AppUtils.formatProgressSimple(context, size, size);
        }
        return progressText = AppUtils.formatProgressSimple(context, downloadedBytes.get(), totalSize);
    }

    public CharSequence getAverageSpeedText(String fallback) {
        // Example: 52,428,800 bytes over a transfer time of 20,000 ms gives 2,621,440 bytes per
        // second; a transfer time of 0 returns fallback instead of dividing.
        long transferTime = getTransferTime();
        // bytes per second = 1000 * bytes / ms
        return transferTime > 0L
                ? AppUtils.formatSize(true, downloadedBytes.get() * 1000L / transferTime) + "/s" : fallback;
    }

    /**
     * Built from the username and password that setCredentials stored, so it also reflects
     * credentials taken from the URL.
     */
    public String getCredentialsHeader() {
        return AppUtils.buildCredentialsHeader(username, password);
    }

    /**
     * 0 without a torrent, 1 once completed, the torrent's live value while running, and otherwise
     * the stored byte or segment progress from getProgress.
     */
    public double getTorrentProgress() {
        if (torrent != null) {
            if (isCompleted()) {
                return 1.0;
            }
            if (isRunning()) {
                return torrent.getProgress();
            }
            return getProgress();
        }
        return 0.0;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getProcessedBytes() {
        return processedBytes;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    public String getResolvedPath() {
        String path = resolvedPath;
        return path == null ? "" : path;
    }

    /**
     * Guesses a size from the media duration and one thread's range end and speed, with a 10%
     * margin. The first thread is used unless its end is 0 or below and a second thread exists.
     * Example: duration 600, end 1,000,000 and speed 50 give 600 * 1,000,000 * 1.1 / 50 =
     * 13,200,000. Returns 0 when the list is null or empty or any of the three values is not
     * positive.
     */
    public long estimateSize(List threads) {
        long size = 0L;
        if (threads != null && threads.size() > 0) {
            ThreadInfo thread = (ThreadInfo) threads.get(0);
            if (thread.getEnd() <= 0L && threads.size() > 1) {
                thread = (ThreadInfo) threads.get(1);
            }
            if (duration > 0.0 && thread.getSpeed() > 0.0 && thread.getEnd() > 0L) {
                size = (long) (duration * thread.getEnd() * 1.1 / thread.getSpeed());
            }
        }
        return size;
    }

    public String getExtraData() {
        return extraData;
    }

    /** The "type" column (3 music, 4 video, 5 photo, 8 torrent...): the class keeps it as mediaType. */
    public int getCategory() {
        return getMediaType();
    }

    public String getFileName() {
        return fileName;
    }

    public int getSegmentProgress() {
        return segmentProgress.get();
    }

    public int getDefaultThreadCount() {
        return defaultThreadCount;
    }

    public long getPausedTime() {
        return pausedTime;
    }

    /**
     * Null counts as length 0, so the note rules treat a null note as short enough.
     */
    public final int lengthOf(String text) {
        return text == null ? 0 : text.length();
    }

    public String getCachePath() {
        return cachePath;
    }

    public long getEstimatedRemaining() {
        return estimatedRemaining;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public int getId() {
        return id;
    }

    public long getDownloadedBytes() {
        return downloadedBytes.get();
    }

    public String getTorrentInfoHash() {
        Torrent current = torrent;
        return current != null ? current.getInfoHash() : "";
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null while key is empty; otherwise it builds the cache directory path plus key once
     * and keeps returning it, even if key changes later.
     */
    public String resolveCachePath() {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = AppUtils.getAppContext().getCacheDir().getAbsolutePath() + "/" + key;
        }
        return cachePath;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Returns the text from the last dot on, dot included: "a.tar.gz" gives ".gz", "video" gives
     * an empty string and ".hidden" gives the whole name; a null name also gives an empty string.
     */
    public String getFileExtension() {
        String name = fileName;
        int extensionIndex;
        if (name != null) {
            extensionIndex = name.lastIndexOf('.');
        } else {
            extensionIndex = -1;
        }
        if (extensionIndex >= 0) {
            return fileName.substring(extensionIndex);
        }
        return "";
    }

    /**
     * loadDetails opens zip files by this path, and the same directory and fileName pair is handed
     * to SmartFile elsewhere.
     */
    public String getFullPath() {
        return AppUtils.trimEnd(directory, "/") + "/" + fileName;
    }

    /**
     * Prefers sourceUrl and falls back to originalUrl, which may itself be null.
     */
    public String getSourceUrlOrOriginal() {
        if (!AppUtils.isNullOrEmpty(sourceUrl)) {
            return sourceUrl;
        }
        return originalUrl;
    }

    public TriState getRangeSupport() {
        return rangeSupport;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Checks the first two in the reverse order of getSourceUrlOrOriginal: originalUrl, then
     * sourceUrl, then url.
     */
    public String getReferenceUrl() {
        if (!AppUtils.isNullOrEmpty(originalUrl)) {
            return originalUrl;
        }
        if (!AppUtils.isNullOrEmpty(sourceUrl)) {
            return sourceUrl;
        }
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public Map getChunkProgress() {
        return chunkProgress;
    }

    /**
     * Only plain downloads report chunks: streams and torrents give null, and so does a record
     * without chunk data.
     */
    public String getChunkSummary() {
        if (!streaming && torrent == null) {
            TreeMap map = chunkProgress;
            if (map != null) {
                return AppUtils.joinValues(map.values());
            }
        }
        return null;
    }

    public String getDisplayUrl() {
        return AppUtils.firstNonEmpty(displayUrl, url);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Returns a fraction from 0 to 1. Streams with a segment count take the larger of whole
     * segments and segmentProgress / 100, divide it by totalSegments and cap it at 1: 30 whole
     * segments with segmentProgress 3150 out of 120 gives 31.5 / 120 = 0.2625. Other downloads
     * divide bytes by totalSize, give 1 once the bytes reach the size, and 0 while the size is
     * unknown.
     */
    public float getProgress() {
        if (streaming && totalSegments > 0) {
            return Math.min(Math.max(downloadedSegments.get(), segmentProgress.get() / 100.0F) / totalSegments, 1.0F);
        }
        long size = totalSize;
        if (size > 0L) {
            if (size > downloadedBytes.get()) {
                return (float) ((double) downloadedBytes.get() / totalSize);
            }
            return 1.0F;
        }
        return 0.0F;
    }

    /**
     * Truncates: 0.999 becomes 99, so 100 appears only at a full 1.0.
     */
    public int getProgressPercent() {
        return (int) (getProgress() * 100.0F);
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public String getFileNameWith(String suffix) {
        return AppUtils.appendToFileName(fileName, suffix);
    }

    /**
     * Joins progress, speed and ETA with " | " while status is 104, leaving out the ETA when it is
     * empty; seeding torrents show the seeding label and torrent speed, and other states show the
     * compact status text. getEtaText runs twice on the ETA path.
     */
    public CharSequence getStatusLine(Context context) {
        if (status == 104) {
            if (!AppUtils.isNullOrEmpty(getEtaText(context))) {
                return getProgressText(context) + " | " + getSpeedText() + " | " + getEtaText(context);
            }
            return getProgressText(context) + " | " + getSpeedText();
        }
        if (torrent != null && status == 135) {
            return getProgressText(context) + " | " + getSeedingLabel(context) + " | " + torrent.getSpeedText(true);
        }
        return getProgressText(context) + " | " + getStatusText(context, true, false);
    }

    public int getDetailedStatus() {
        return detailedStatus;
    }

    public String getPassword() {
        return password;
    }

    /**
     * An empty or null title falls back to the file name.
     */
    public String getTitle() {
        return AppUtils.isNullOrEmpty(title) ? getFileName() : title;
    }

    public String getNote() {
        String text = note;
        return text == null ? "" : text;
    }

    public String getDownloadId() {
        return downloadId;
    }

    /**
     * Picks one of two hint texts: the formatted idle hint unless the record is logged in or
     * isMegaLink is true, and the alternative hint in those cases.
     */
    public final CharSequence getIdleText(Context context) {
        if (!loggedIn && !isMegaLink()) {
            return AppUtils.formatText(context, R.string.status_idle, context.getString(R.string.status_idle_a),
                    context.getString(R.string.status_idle_b));
        }
        return context.getString(R.string.status_idle_c);
    }

    public int getThreadCount() {
        return threadCount;
    }

    public Torrent getTorrent() {
        return torrent;
    }

    /**
     * activeThreadCount when positive, otherwise threadCount.
     */
    public int getEffectiveThreadCount() {
        int count = activeThreadCount;
        return count <= 0 ? threadCount : count;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    /**
     * With seedingAsCompleted, status 135 is reported as 105; every other status passes through
     * unchanged.
     */
    public int getDisplayStatus(boolean seedingAsCompleted) {
        return seedingAsCompleted && status == 135 ? 105 : status;
    }

    public int getStatus() {
        return status;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String[] getFileList() {
        return fileList;
    }

    /**
     * Maps status to a display text through one switch. compact picks shorter forms for some
     * statuses, such as the plain failure count and no HTML bold; plainRunning shows the fixed
     * text for 104 and leaves out the torrent speed for 135. Several failure statuses add a hint,
     * chosen by isMostlyComplete, isMegaLink and whether AppUtils.isSameName matches sourceUrl and
     * originalUrl.
     */
    public CharSequence getStatusText(Context context, boolean compact, boolean plainRunning) {
        // The resume hint is offered only when rangeSupport is YES and some bytes are already
        // counted; NONE, NO or null leave it out.
        boolean canResume = rangeSupport == TriState.YES && downloadedBytes.get() > 0L;
        String host = "Mega";
        switch (status) {
            case 101:
                return context.getString(R.string.type_101);
            case 102:
                return context.getString(R.string.type_102);
            case 103:
                return context.getString(R.string.type_103);
            case 104:
                // A running download shows its speed instead of a word, unless plainRunning asks
                // for the fixed text.
                return plainRunning ? context.getString(R.string.type_103) : getSpeedText();
            case 105:
                return context.getString(R.string.type_105);
            case 106:
                return context.getString(R.string.type_106);
            case 107:
                return context.getString(R.string.type_107);
            case 108:
                return context.getString(R.string.type_108);
            case 109:
                return context.getString(R.string.type_109);
            case 110:
                return context.getString(R.string.type_110);
            case 111:
                return getFailureText(context, compact);
            case 112:
                return context.getString(R.string.type_112);
            case 113:
                return context.getString(R.string.type_113);
            case 114:
                // Without resumable bytes the plain text is returned and no hint is added.
                return canResume
                        ? TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_114).trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context))
                        : context.getString(R.string.type_114);
            case 115:
                return canResume
                        ? TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_115).trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context))
                        : context.getString(R.string.type_115);
            case 116:
                return context.getString(R.string.type_116);
            case 117:
                // For a stream with most of its segments, as isMostlyComplete measures, the text
                // adds a further generic hint and a mode text; otherwise isMegaLink links get the
                // blocked text and the rest get the plain hint.
                if (isMostlyComplete()) {
                    return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_117).trim(), ".").trim(), ". ",
                            AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context), " ",
                            context.getString(R.string.type_generic).toLowerCase(), " ",
                            AppUtils.formatText(context, R.string.type_mode, context.getString(R.string.type_mode_b)));
                }
                if (isMegaLink()) {
                    return context.getString(R.string.type_blocked);
                }
                return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_117).trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl)
                                ? context.getString(R.string.type_same_b, context.getString(R.string.type_name)) : getIdleText(context));
            case 118:
                return context.getString(R.string.type_118);
            case 119:
                return context.getString(R.string.type_119);
            case 120:
                return context.getString(R.string.type_120);
            case 121:
                if (isMostlyComplete()) {
                    return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_121a).trim(), ".").trim(), ". ",
                            AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context), " ",
                            context.getString(R.string.type_generic).toLowerCase(), " ",
                            AppUtils.formatText(context, R.string.type_mode, context.getString(R.string.type_mode_b)));
                }
                // 121 differs from 117, 122 and 127: its hint needs canResume, and streams and
                // plain downloads use different base texts.
                return canResume
                        ? TextUtils.concat(AppUtils.trimEnd(context.getString(streaming ? R.string.type_121a : R.string.type_121b)
                        .trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context))
                        : context.getString(streaming ? R.string.type_121a : R.string.type_121b);
            case 122:
                if (isMostlyComplete()) {
                    return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_122).trim(), ".").trim(), ". ",
                            AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context), " ",
                            context.getString(R.string.type_generic).toLowerCase(), " ",
                            AppUtils.formatText(context, R.string.type_mode, context.getString(R.string.type_mode_b)));
                }
                if (isMegaLink()) {
                    return context.getString(R.string.type_blocked);
                }
                return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_122).trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context));
            case 123:
                return context.getString(R.string.type_123);
            case 124:
                return context.getString(R.string.type_124);
            case 125:
                return context.getString(R.string.type_125);
            case 126:
                return context.getString(R.string.type_126);
            case 127:
                if (isMostlyComplete()) {
                    return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_127).trim(), ".").trim(), ". ",
                            AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context), " ",
                            context.getString(R.string.type_generic).toLowerCase(), " ",
                            AppUtils.formatText(context, R.string.type_mode, context.getString(R.string.type_mode_b)));
                }
                if (isMegaLink()) {
                    return context.getString(R.string.type_blocked);
                }
                return TextUtils.concat(AppUtils.trimEnd(context.getString(R.string.type_127).trim(), ".").trim(), ". ",
                        AppUtils.isSameName(sourceUrl, originalUrl) ? context.getString(R.string.type_same) : getIdleText(context));
            case 128:
                return context.getString(R.string.type_128);
            case 129:
                return context.getString(R.string.type_129);
            case 130:
                // 130 shows the stored error message, or N/A when there is none.
                return AppUtils.isNullOrEmpty(errorMessage) ? "N/A" : errorMessage;
            case 131:
                return context.getString(R.string.type_131);
            case 132:
                // files of 2 GiB and more need a file system that supports them
                if (totalSize >= 2147483648L && !AppUtils.supportsLargeFiles(context, directory)) {
                    // compact returns the plain string; the full form wraps the highlighted part
                    // in b tags and parses it with Html.fromHtml, so the result is a Spanned.
                    if (compact) {
                        return context.getString(R.string.type_132, context.getString(R.string.type_132_b));
                    }
                    return Html.fromHtml(context.getString(R.string.type_132,
                            "<b>" + context.getString(R.string.type_132_b) + "</b>"));
                }
                // When the file system accepts the size, a lack of room for totalSize adds the
                // type_118 text.
                if (!AppUtils.hasSpaceFor(directory, totalSize)) {
                    return TextUtils.concat(context.getString(R.string.type_132_c), ". ",
                            context.getString(R.string.type_118));
                }
                return context.getString(R.string.type_132_c);
            case 133:
                // Torrents add the metadata progress as a percentage with one decimal, so 0.375
                // becomes 37.5%.
                if (isTorrent()) {
                    return context.getString(R.string.type_133) + " ("
                            + AppUtils.formatDouble(getTorrent().getMetadataProgress() * 100.0F, 1) + "%)";
                }
                return context.getString(R.string.type_133);
            case 134:
                return context.getString(R.string.type_134);
            case 135:
                // Seeding shows the label, plus the torrent speed unless plainRunning is set.
                return !plainRunning && torrent != null
                        ? getSeedingLabel(context) + " | " + torrent.getSpeedText(true) : getSeedingLabel(context);
            case 136:
                return context.getString(R.string.type_136);
            case 137:
                return context.getString(R.string.type_137);
            case 138:
                return context.getString(R.string.type_138);
            case 140:
                return context.getString(R.string.type_140);
            case 141:
                return context.getString(R.string.type_141);
            case 142:
                return context.getString(R.string.type_142);
            case 144:
                return context.getString(R.string.type_144, Float.valueOf(processProgress));
            case 145:
            case 154:
            case 155:
            case 156:
                {
                    // The four statuses share one text. The large-file hint is added only when
                    // detailedStatus is 145 or 155, totalSize is at least 2 GiB (2,147,483,648
                    // bytes) and the directory cannot hold such a file. Otherwise the no-space
                    // hint is added when detailedStatus is 154, 145 or 155 and the directory lacks
                    // room for totalSize.
                    int failure = detailedStatus;
                    // Java binds && tighter than ||, so this reads: neither 145 nor 155, or below
                    // 2 GiB, or large files supported.
                    if (failure != 145 && failure != 155 || totalSize < 2147483648L
                            || AppUtils.supportsLargeFiles(context, directory)) {
                        int failureCode = detailedStatus;
                        // Same grouping: the plain text wins unless detailedStatus is 154, 145 or
                        // 155 and there is no room for totalSize.
                        if (failureCode != 154 && failureCode != 145 && failureCode != 155
                                || AppUtils.hasSpaceFor(directory, totalSize)) {
                            return context.getString(R.string.type_145);
                        }
                        return TextUtils.concat(context.getString(R.string.type_145), ". ",
                                context.getString(R.string.type_118));
                    }
                    return TextUtils.concat(context.getString(R.string.type_145), ". ",
                            AppUtils.formatText(context, R.string.type_145_b,
                                    context.getString(R.string.type_145_c, context.getString(R.string.type_132_b))));
                }
            case 146:
                return context.getString(R.string.type_146);
            case 147:
                return context.getString(R.string.type_147);
            case 148:
                return context.getString(R.string.type_148,
                        Integer.valueOf(AppUtils.getSettings(context).getThreadCount()));
            case 149:
                return context.getString(R.string.type_149, Float.valueOf(processProgress));
            case 150:
            case 151:
                return context.getString(R.string.type_150, Float.valueOf(processProgress));
            case 152:
                return context.getString(R.string.type_152, Float.valueOf(processProgress));
            case 153:
            case 158:
                return context.getString(R.string.type_153, Float.valueOf(processProgress));
            case 157:
                return context.getString(R.string.type_157);
            case 159:
                return context.getString(R.string.type_159, getFullPath());
            case 160:
                return context.getString(R.string.type_160, Float.valueOf(processProgress));
            case 161:
                return AppUtils.firstNonEmpty(errorMessage, context.getString(R.string.type_161));
            case 162:
                return context.getString(R.string.type_162);
            case 163:
                return context.getString(R.string.type_163);
            case 164:
                return context.getString(R.string.type_164);
            case 165:
                return context.getString(R.string.type_165);
            case 166:
                // isMegaLink links show the fixed name held in host; other links show the host
                // taken from url.
                return AppUtils.formatText(context, R.string.type_166, !isMegaLink() ? AppUtils.extractHost(url) : host);
            case 167:
                return AppUtils.formatText(context, R.string.type_167, !isMegaLink() ? AppUtils.extractHost(url) : host);
            case 168:
                {
                    int textId = R.string.type_168;
                    // For other links, a name match between sourceUrl and originalUrl selects the
                    // fixed name set here; otherwise the host comes from url.
                    if (!isMegaLink()) {
                        if (AppUtils.isSameName(sourceUrl, originalUrl)) {
                            host = "Google";
                        } else {
                            host = AppUtils.extractHost(url);
                        }
                    }
                    return AppUtils.formatText(context, textId, host);
                }
            case 169:
                return context.getString(R.string.type_blocked);
            case 170:
                return context.getString(R.string.type_149, Float.valueOf(processProgress));
            case 171:
                // Adds the no-space hint when the directory cannot hold totalSize, and returns it
                // as a String.
                if (!AppUtils.hasSpaceFor(directory, totalSize)) {
                    return TextUtils.concat(context.getString(R.string.type_171), ". ",
                            context.getString(R.string.type_118)).toString();
                }
                return context.getString(R.string.type_171);
            case 172:
                return context.getString(R.string.type_172);
            // Statuses without a case, such as 0, 139 or 143, get the default text.
            default:
                return context.getString(R.string.type_default);
        }
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public long getSpeed() {
        return speed;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * The completed text followed by the second text in parentheses; the status line and the 135
     * case both use it.
     */
    public final String getSeedingLabel(Context context) {
        return TextUtils.concat(context.getString(R.string.type_105), " (", context.getString(R.string.type_105_b), ")")
                .toString();
    }

    /**
     * A torrent, with support on, formats its own speed and is told whether it is seeding; other
     * records show speed in bytes per second.
     */
    public CharSequence getSpeedText() {
        if (isTorrent() && AppUtils.isTorrentEnabled()) {
            return torrent.getSpeedText(status == 135);
        }
        return AppUtils.formatSize(true, speed) + "/s";
    }

    /**
     * Shows the download and upload limits with arrows, and an infinity sign for a limit outside
     * its range. The download limit counts from 8 to 10239 and the upload limit from 1 to 10239,
     * both multiplied by 1024 before formatting. Example: download 512 and upload 0 give 524,288
     * bytes formatted per second beside the down arrow, then infinity beside the up arrow.
     */
    public CharSequence getSpeedLimitText() {
        int downloadLimit = getEffectiveDownloadLimit();
        int uploadLimit = getUploadLimit();
        if (downloadLimit >= 8 && downloadLimit < 10240 || uploadLimit >= 1 && uploadLimit < 10240) {
            if (downloadLimit >= 8 && downloadLimit < 10240) {
                if (uploadLimit >= 1 && uploadLimit < 10240) {
                    return Html.fromHtml(AppUtils.formatSize(true, downloadLimit * 1024L) + "/s<big>\u2193</big> "
                            + AppUtils.formatSize(true, uploadLimit * 1024L) + "/s<big>\u2191</big>");
                }
                return Html.fromHtml(AppUtils.formatSize(true, downloadLimit * 1024L)
                        + "/s<big>\u2193</big> <big>\u221e\u2191</big>");
            }
            return Html.fromHtml("<big>\u221e\u2193</big> " + AppUtils.formatSize(true, uploadLimit * 1024L)
                    + "/s<big>\u2191</big>");
        }
        return Html.fromHtml("<big>\u221e\u2193</big> <big>\u221e\u2191</big>");
    }

    /**
     * compact always gives the failure text with the retry count, at least 1. The full form adds a
     * reason chosen by errorCode and, after more than 2 retries, a further hint with the idle
     * text; that hint is left out for codes 124, 128 and 129 when they carry a reason. Example:
     * retryCount 0 with errorCode 108 shows "(1)" and the 108 reason on a new line.
     */
    public final CharSequence getFailureText(Context context, boolean compact) {
        if (compact) {
            return TextUtils.concat(context.getString(R.string.type_111), " (",
                    String.valueOf(Math.max(retryCount, 1)), ")");
        }
        int code = errorCode;
        CharSequence reason;
        switch (code) {
            case 108:
                reason = AppUtils.formatMessage(context.getString(R.string.type_108));
                break;
            case 109:
                reason = AppUtils.formatMessage(context.getString(R.string.type_109));
                break;
            case 124:
                reason = AppUtils.formatMessage(context.getString(R.string.type_124));
                break;
            case 128:
                reason = AppUtils.formatMessage(context.getString(R.string.type_128));
                break;
            case 129:
                reason = AppUtils.formatMessage(context.getString(R.string.type_129));
                break;
            case 130:
                if (AppUtils.isNullOrEmpty(errorMessage)) {
                    reason = "N/A";
                    break;
                }
                reason = errorMessage;
                break;
            default:
                reason = "";
                break;
        }
        // For codes without a reason, more than 2 retries add the hint, and fewer give just the
        // count.
        if (AppUtils.isEmpty(reason)) {
            if (retryCount > 2) {
                return TextUtils.concat(context.getString(R.string.type_111), " (", String.valueOf(retryCount), ")\n",
                        context.getText(R.string.type_111_b), " ", getIdleText(context));
            }
            return TextUtils.concat(context.getString(R.string.type_111), " (",
                    String.valueOf(Math.max(retryCount, 1)), ")");
        }
        if (retryCount > 2 && errorCode != 129 && errorCode != 128 && errorCode != 124) {
            return TextUtils.concat(context.getString(R.string.type_111), " (", String.valueOf(retryCount), ")\n",
                    reason, "\n", context.getText(R.string.type_111_b), " ", getIdleText(context));
        }
        return TextUtils.concat(context.getString(R.string.type_111), " (", String.valueOf(Math.max(retryCount, 1)),
                ")\n", reason);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getPriority() {
        return priority;
    }

    public String getUsername() {
        return username;
    }

    /**
     * True when url differs, ignoring case, from a non-empty originalUrl or sourceUrl; url must be
     * non-null whenever either of those is set, since equalsIgnoreCase is called on it.
     */
    public boolean hasAlternateUrl() {
        if (!AppUtils.isNullOrEmpty(originalUrl) && !url.equalsIgnoreCase(originalUrl)) {
            return true;
        }
        if (AppUtils.isNullOrEmpty(sourceUrl)) {
            return false;
        }
        return !url.equalsIgnoreCase(sourceUrl);
    }

    public DownloadInfo incrementDownloadedSegments() {
        downloadedSegments.incrementAndGet();
        return this;
    }

    public int getVersion() {
        return version;
    }

    /**
     * True only when at least two chunks have progress above 0, since chunks at 0 do not count;
     * the values are cast to Float, so the map must hold Float values.
     */
    public boolean hasMultipleChunks() {
        TreeMap map = chunkProgress;
        boolean multiple = false;
        if (map != null && map.size() != 0) {
            int count = 0;
            for (Float value : (Collection<Float>) chunkProgress.values()) {
                if (value > 0.0F) {
                    count++;
                }
            }
            if (count > 1) {
                multiple = true;
            }
        }
        return multiple;
    }

    /**
     * A torrent with support on always reads as 8, whatever mediaType holds; otherwise the stored
     * value is returned.
     */
    public int getMediaType() {
        return isTorrent() && AppUtils.isTorrentEnabled() ? 8 : mediaType;
    }

    public String getKey() {
        return key;
    }

    public int getUploadSpeedLimit() {
        return uploadSpeedLimit;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The global upload limit from the settings while the global speed limit is on, otherwise
     * uploadSpeedLimit.
     */
    public int getUploadLimit() {
        if (AppUtils.getSettings(AppUtils.getAppContext()).isGlobalSpeedLimit()) {
            return AppUtils.getSettings(AppUtils.getAppContext()).getUploadSpeedLimit();
        }
        return uploadSpeedLimit;
    }

    public int getTotalSegments() {
        return totalSegments;
    }

    /**
     * Non-stream downloads without segments count threads; streams and segmented downloads count
     * segments.
     */
    public int getPartCount() {
        return !streaming && totalSegments <= 0 ? activeThreadCount : totalSegments;
    }

    /**
     * Caps at the size when more bytes arrived than expected and prints total/total (100%). With a
     * known size the percentage is an integer: 734,003,200 of 1,468,006,400 bytes gives 50. With
     * no size, only the two sizes are shown, with no percentage.
     */
    public String getSizeProgressText() {
        long downloaded = downloadedBytes.get();
        long size = totalSize;
        if (size > 0L && downloaded > size) {
            return AppUtils.formatSize(false, totalSize) + "/" + AppUtils.formatSize(false, totalSize) + " (100%)";
        }
        if (size > 0L) {
            return AppUtils.formatSize(false, downloadedBytes.get()) + "/" + AppUtils.formatSize(false, totalSize) + " ("
                    + downloadedBytes.get() * 100L / totalSize + "%)";
        }
        return AppUtils.formatSize(false, downloadedBytes.get()) + "/" + AppUtils.formatSize(false, totalSize);
    }

    /**
     * Matches by exact name and returns the first file found; non-torrents and torrents without a
     * file list return fallback.
     */
    public Priority getFilePriority(String name, Priority fallback) {
        if (!isTorrent()) {
            return fallback;
        }
        if (torrent.getFiles() == null) {
            return fallback;
        }
        for (TorrentFile file : torrent.getFiles()) {
            if (file.getName().equals(name)) {
                return file.getPriority();
            }
        }
        return fallback;
    }

    public int getDownloadedSegments() {
        return downloadedSegments.get();
    }

    /**
     * Same source as the segment count in getProgress, but in whole numbers: 3150 hundredths gives
     * 31 by integer division.
     */
    public int getCompletedSegments() {
        return Math.max(downloadedSegments.get(), getSegmentProgress() / 100);
    }

    /**
     * Records below version 4 count as available whenever they hold a torrent; newer ones use
     * fileReady.
     */
    public boolean isFileAvailable() {
        return version < 4 ? torrent != null : fileReady;
    }

    public boolean isActive() {
        return status == 102 || status == 104 || status == 112 || status == 116 || status == 135 || status == 133
                || status == 136 || status == 134 || status == 137;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isStopped() {
        return status == 113 || status == 107;
    }

    /**
     * Covers both 104 and 135; isRunning checks 104 only.
     */
    public boolean isDownloading() {
        return status == 104 || status == 135;
    }

    /**
     * The status list comes from AppUtils.isFinalStatus, which canOpenFile also relies on for
     * non-torrents.
     */
    public boolean isFinished() {
        return AppUtils.isFinalStatus(status);
    }

    public boolean isRunning() {
        return status == 104;
    }

    public boolean isConverted() {
        return converted;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The same set as isBusyOrStreamable, except 103 and 111.
     */
    public boolean isInProgress() {
        return status == 101 || status == 112 || status == 113 || status == 102 || status == 116 || status == 104
                || status == 131 || status == 133 || status == 134 || status == 135 || status == 136 || status == 137
                || status == 149 || status == 150 || status == 144 || status == 151 || status == 152 || status == 153
                || status == 158 || status == 170 || status == 160;
    }

    public boolean isAborted() {
        return status == 107;
    }

    public boolean isPostProcessing() {
        return status == 171 || status == 170;
    }

    /**
     * True for a stream that has recordLive set or is not live at all, while it is neither
     * completed nor processing.
     */
    public boolean isLiveRecording() {
        return streaming && (recordLive || !liveStream) && !isCompleted() && !isProcessing(true, true);
    }

    public boolean isSupportsParallel() {
        return supportsParallel;
    }

    public boolean isKeepAwake() {
        return keepAwake;
    }

    public int incrementRetryCount() {
        return ++retryCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isBlobUrl() {
        String link = url;
        return link != null && link.toLowerCase().startsWith("blob:");
    }

    /**
     * The threshold is the larger of 90% and the total minus 50, truncated: 1000 segments need 950
     * and 200 need 180. Non-streams and streams without a segment count are never mostly complete.
     */
    public boolean isMostlyComplete() {
        return streaming && totalSegments > 0
                && getDownloadedSegments() >= (int) Math.max(totalSegments * 0.9F, totalSegments - 50);
    }

    public boolean isCompleted() {
        return status == 105;
    }

    public boolean isAllowMobileData() {
        return allowMobileData;
    }

    public boolean isConverting() {
        return status == 158 || status == 170;
    }

    public boolean isPostProcessState() {
        return status == 153 || status == 159 || status == 158 || status == 171 || status == 170;
    }

    public boolean isSequential() {
        return sequential;
    }

    public boolean isForceSave() {
        return forceSave;
    }

    public boolean isAdaptiveFormat() {
        return videoFormat == 2;
    }

    /**
     * Completed, blob:, processing, torrent and post-processing records cannot refresh their link.
     */
    public boolean canRefresh() {
        return !isCompleted() && !isBlobUrl() && !isProcessing(true, true) && !isTorrent() && !isPostProcessing();
    }

    public boolean isLiveStream() {
        return liveStream;
    }

    public boolean isMegaLink() {
        return AppUtils.isMegaUrl(url, sourceUrl);
    }

    public boolean isRecordLive() {
        return recordLive;
    }

    /**
     * Checks detailedStatus, not status: six processing codes always, and four more only with
     * includePaused.
     */
    public boolean isProcessingDetail(boolean includePaused) {
        int code = detailedStatus;
        return code == 149 || code == 150 || code == 144 || code == 151 || code == 152 || code == 153
                || includePaused && (code == 154 || code == 145 || code == 155 || code == 156);
    }

    public boolean isCompletedFileMissing() {
        return isCompleted() && fileMissing;
    }

    /**
     * Two code pairs, picked by whether the record was remuxed or converted: 144 and 145 before,
     * 149 and 154 after.
     */
    public boolean isConversionStatus() {
        int code = detailedStatus;
        if (!remuxed && !converted) {
            return code == 144 || code == 145;
        }
        return code == 149 || code == 154;
    }

    /**
     * True when status is one of six processing codes, or with includePaused one of 154, 145, 155
     * and 156; when status does not match and checkDetailed is set, detailedStatus decides through
     * isProcessingDetail.
     */
    public boolean isProcessing(boolean includePaused, boolean checkDetailed) {
        if (status != 149 && status != 150 && status != 144 && status != 151 && status != 152 && status != 153) {
            if (includePaused && (status == 154 || status == 145 || status == 155 || status == 156)) {
                return true;
            }
            if (checkDetailed) {
                return isProcessingDetail(includePaused);
            }
            return false;
        }
        return true;
    }

    /**
     * Equals isWorking plus the queued statuses 112 and 113.
     */
    public boolean isBusy() {
        return status == 101 || status == 104 || status == 103 || status == 102 || status == 111 || status == 131
                || status == 133 || status == 134 || status == 135 || status == 136 || status == 137 || status == 112
                || status == 113 || status == 149 || status == 150 || status == 144 || status == 151 || status == 152
                || status == 153 || status == 158 || status == 170 || status == 160;
    }

    /**
     * The isBusy set without 112 and 113.
     */
    public boolean isWorking() {
        return status == 101 || status == 104 || status == 103 || status == 131 || status == 102 || status == 111
                || status == 133 || status == 134 || status == 135 || status == 136 || status == 137 || status == 149
                || status == 150 || status == 144 || status == 151 || status == 152 || status == 153 || status == 158
                || status == 170 || status == 160;
    }

    /**
     * isWorking plus 116.
     */
    public boolean isWorkingOrStreamable() {
        return status == 101 || status == 104 || status == 116 || status == 103 || status == 102 || status == 111
                || status == 131 || status == 133 || status == 134 || status == 135 || status == 136 || status == 137
                || status == 149 || status == 150 || status == 144 || status == 151 || status == 152 || status == 153
                || status == 158 || status == 170 || status == 160;
    }

    /**
     * isBusy plus 116, the status isStreamable tests.
     */
    public boolean isBusyOrStreamable() {
        return status == 101 || status == 104 || status == 116 || status == 103 || status == 102 || status == 111
                || status == 131 || status == 133 || status == 134 || status == 135 || status == 136 || status == 137
                || status == 112 || status == 113 || status == 149 || status == 150 || status == 144 || status == 151
                || status == 152 || status == 153 || status == 158 || status == 170 || status == 160;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isStreamable() {
        return status == 116;
    }

    public boolean isNotified() {
        return notified;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    /**
     * Blob links, processing and post-processing block a start; a completed record may start again
     * only if it is a torrent and the seed-after-complete setting is on.
     */
    public boolean canStart(Context context) {
        return !isBlobUrl() && !isProcessing(true, true) && !isPostProcessing()
                && (!isCompleted() || isTorrent() && AppUtils.getSettings(context).isSeedAfterComplete());
    }

    /**
     * isQueued plus the six main processing statuses of isProcessing.
     */
    public boolean isWaitingOrProcessing() {
        return status == 112 || status == 113 || status == 149 || status == 150 || status == 144 || status == 151
                || status == 152 || status == 153;
    }

    /**
     * Status 0, which resetProgress sets, counts as idle, as does any negative status.
     */
    public boolean isIdle() {
        return status == 106 || status <= 0;
    }

    public boolean isQueued() {
        return status == 112 || status == 113;
    }

    /**
     * The same four statuses as isHalted; shouldRetry refuses to retry while this is true.
     */
    public boolean isInactive() {
        return status == 112 || status == 113 || status == 106 || status == 107;
    }

    public boolean isQueuedOrAborted() {
        return status == 112 || status == 113 || status == 107;
    }

    /**
     * isWaitingOrProcessing plus 158, 170 and 160.
     */
    public boolean isWaitingOrConverting() {
        return status == 112 || status == 113 || status == 149 || status == 150 || status == 144 || status == 151
                || status == 152 || status == 153 || status == 158 || status == 170 || status == 160;
    }

    public boolean isHalted() {
        return status == 106 || status == 112 || status == 113 || status == 107;
    }

    /**
     * Like isIdle, but also covers 112.
     */
    public boolean isPausedOrWaiting() {
        return status == 106 || status == 112 || status <= 0;
    }

    /**
     * False only when directory equals the default download directory or lies below it. A path
     * that only shares a prefix, such as /a/Downloads against /a/Download, counts as custom, and
     * so does an empty directory or an empty default.
     */
    public boolean isCustomDirectory(Context context) {
        if (!TextUtils.isEmpty(directory)) {
            String defaultDirectory = AppUtils.getSettings(context).getDownloadDirectory(false);
            if (!TextUtils.isEmpty(defaultDirectory)
                    && (directory.equals(defaultDirectory) || directory.startsWith(defaultDirectory + "/"))) {
                return false;
            }
        }
        return true;
    }

    public boolean isPaused() {
        return status == 106;
    }

    public boolean isPausedOrCompleted() {
        return status == 106 || status == 105;
    }

    public boolean isAutoExtract() {
        return autoExtract;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Starts the download over: counters, error, timing and status are cleared, and createdTime
     * becomes now. clearSize also forgets totalSize, and clearSegments zeroes the segment counters
     * and restores version 4. The chunk map is dropped in both cases.
     */
    public DownloadInfo resetProgress(boolean clearSize, boolean clearSegments) {
        speed = 0L;
        if (clearSize) {
            totalSize = 0L;
        }
        downloadedBytes.set(0L);
        lastDownloadedBytes.set(0L);
        chunkProgress = null;
        // Runs after the optional size clear, so the remaining bytes equal the kept size, or 0
        // when clearSize was set.
        remainingBytes.set(totalSize);
        errorMessage = null;
        retryCount = 0;
        finishedTime = 0L;
        createdTime = System.currentTimeMillis();
        processedBytes = 0L;
        // Status 0 counts as idle for isIdle and isPausedOrWaiting.
        status = 0;
        errorCode = 0;
        downloadTime = 0L;
        pausedTime = 0L;
        activeTime = 0L;
        estimatedRemaining = 0L;
        interrupted = false;
        notified = false;
        if (clearSegments) {
            version = 4;
            downloadedSegments.set(0);
            segmentProgress.set(0);
        }
        return this;
    }

    public DownloadInfo resetRetryCount() {
        retryCount = 0;
        return this;
    }

    public DownloadInfo setCreatedTime(long time) {
        createdTime = time;
        return this;
    }

    /**
     * Any text that is not a decimal long, null included, stores 0.
     */
    public DownloadInfo setCreatedTimeText(String time) {
        try {
            createdTime = Long.parseLong(time);
        } catch (Exception e) {
            createdTime = 0L;
        }
        return this;
    }

    public DownloadInfo setSupportsParallel(boolean value) {
        supportsParallel = value;
        return this;
    }

    public void setActiveTime(long time) {
        activeTime = time;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * allowMobileData cancels Wi-Fi-only; otherwise useCustomSettings picks the custom flag or the
     * general one.
     */
    public boolean isEffectiveWifiOnly() {
        if (allowMobileData) {
            return false;
        }
        return useCustomSettings ? customWifiOnly : wifiOnly;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * Rebuilds details from the file on disk according to mediaType: 5 reads the image size,
     * orientation and artist, 2 counts PDF pages, 1 counts zip entries, a torrent counts its total
     * and selected files, and 3 and 4 read media metadata. details is cleared first and stays null
     * when nothing useful is found, or when any error occurs. The keys are localized labels, kept
     * in insertion order by LinkedHashMap.
     */
    public void loadDetails(Context context) {
        try {
            details = null;
            int type = mediaType;
            // Types 3 and 4 skip this block and go on to the media metadata reading after it.
            if (type != 3 && type != 4) {
                if (type == 5) {
                    try {
                        SmartFile file = new SmartFile(directory, fileName);
                        ParcelFileDescriptor descriptor = null;
                        int width = 0;
                        int height = 0;
                        int orientation = 0;
                        String artist = null;
                        try {
                            // EXIF is read first because it needs no image decode; any failure
                            // leaves width and height at 0, which starts the fallback.
                            descriptor = file.openFileDescriptor(false);
                            ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
                            width = exif.getAttributeInt("ImageWidth", 0);
                            height = exif.getAttributeInt("ImageLength", 0);
                            orientation = exif.getAttributeInt("Orientation", 0);
                            artist = exif.getAttribute("Artist");
                        } catch (Throwable ignored) {
                        } finally {
                            if (descriptor != null) {
                                try {
                                    descriptor.close();
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        // fall back to decoding the image when EXIF has no size
                        if (width <= 0 || height <= 0) {
                            if (descriptor != null) {
                                try {
                                    descriptor.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            Bitmap bitmap = null;
                            try {
                                // A bitmap that cannot be decoded comes back null and the width
                                // read throws, which the surrounding catch turns into no details;
                                // a decoded bitmap is recycled in the finally block once its size
                                // is read.
                                descriptor = file.openFileDescriptor(false);
                                bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            } finally {
                                if (bitmap != null) {
                                    try {
                                        bitmap.recycle();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                if (descriptor != null) {
                                    try {
                                        descriptor.close();
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        }
                        // Details appear only with a known size; orientation is shown as the raw
                        // EXIF value with a degree sign after it.
                        if (width > 0 && height > 0) {
                            details = new LinkedHashMap<>(3);
                            details.put(context.getString(R.string.details_width), String.valueOf(width));
                            details.put(context.getString(R.string.details_height), String.valueOf(height));
                            if (!TextUtils.isEmpty(artist)) {
                                details.put(context.getString(R.string.details_artist), artist);
                            }
                            details.put(context.getString(R.string.details_orientation), orientation + "\u00b0");
                        }
                    } catch (Throwable ignored) {
                    }
                    return;
                }
                if (type == 2) {
                    // Only names ending in .pdf, in any case, are opened; a null fileName throws,
                    // and the outer catch leaves details null.
                    if (!fileName.toLowerCase().endsWith(".pdf")) {
                        return;
                    }
                    ParcelFileDescriptor descriptor = null;
                    PdfRenderer renderer = null;
                    try {
                        descriptor = new SmartFile(directory, fileName).openFileDescriptor(false);
                        // The renderer and the descriptor are both closed in the finally block,
                        // whatever happens.
                        renderer = new PdfRenderer(descriptor);
                        int pageCount = renderer.getPageCount();
                        if (pageCount > 0) {
                            details = AppUtils.linkedMapOf(context.getString(R.string.details_pages),
                                    String.valueOf(pageCount));
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        if (renderer != null) {
                            try {
                                renderer.close();
                            } catch (Throwable ignored) {
                            }
                        }
                        if (descriptor != null) {
                            try {
                                descriptor.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    return;
                }
                if (type == 1) {
                    if (!fileName.toLowerCase().endsWith(".zip")) {
                        return;
                    }
                    ZipFile zip = null;
                    try {
                        // Opened by the path from getFullPath, not through SmartFile like the
                        // other types.
                        zip = new ZipFile(getFullPath());
                        int size = zip.size();
                        if (size > 0) {
                            details = AppUtils.linkedMapOf(context.getString(R.string.details_files),
                                    String.valueOf(size));
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        if (zip != null) {
                            try {
                                zip.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    return;
                }
                // Reached only for types other than 1 to 5; the file list is read from the record
                // stored under this key, not from this object's torrent.
                if (isTorrent()) {
                    try {
                        DownloadInfo info = DownloadManager.getInstance().getRepository().getDownloadInfo(getKey());
                        if (info != null && info.isTorrent() && info.getTorrent().getFiles() != null
                                && info.getTorrent().getFiles().length > 0) {
                            TorrentFile[] files = info.getTorrent().getFiles();
                            int selectedCount = 0;
                            for (TorrentFile file : files) {
                                // Files whose priority is anything but IGNORE count as selected.
                                if (file.getPriority() != Priority.IGNORE) {
                                    selectedCount++;
                                }
                            }
                            details = AppUtils.linkedMapOfTwo(context.getString(R.string.details_total_files),
                                    String.valueOf(info.getTorrent().getFiles().length),
                                    context.getString(R.string.details_selected_files),
                                    String.valueOf(selectedCount));
                        }
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }

            int width = 0;
            int height = 0;
            int year = 0;
            long bitrate = 0L;
            double seconds = 0.0;
            String artist = null;
            String trackTitle = null;
            // An unfinished stream is not read from disk; duration and the size stored in
            // mediaInfo are used instead.
            if (isStreaming() && !isCompleted()) {
                seconds = duration;
                try {
                    if (!TextUtils.isEmpty(mediaInfo)) {
                        String info = mediaInfo;
                        // the stored JSON may be followed by extra data after "`~>"
                        String json = info.contains("`~>") ? mediaInfo.split(Pattern.quote("`~>"))[0] : info;
                        Map map = (Map) AppUtils.getGson()
                                .fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
                        String size = (String) map.get("width");
                        // The width entry may hold both sizes as WxH, so "1920x1080" splits into
                        // 1920 and 1080; otherwise width and height are separate keys.
                        if (size != null && size.toLowerCase().contains("x")) {
                            String[] parts = size.toLowerCase().split("x");
                            width = AppUtils.parseInt(parts[0]);
                            height = AppUtils.parseInt(parts[1]);
                        } else {
                            width = AppUtils.parseInt((String) map.get("width"));
                            height = AppUtils.parseInt((String) map.get("height"));
                        }
                    }
                } catch (Throwable ignored) {
                }
            } else {
                ParcelFileDescriptor descriptor = null;
                MediaMetadataRetriever retriever = null;
                try {
                    // Finished files and non-streams are read with MediaMetadataRetriever, and the
                    // retriever and descriptor are released in the finally block.
                    descriptor = new SmartFile(directory, fileName).openFileDescriptor(false);
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(descriptor.getFileDescriptor());
                    width = AppUtils.parseInt(retriever.extractMetadata(18));
                    height = AppUtils.parseInt(retriever.extractMetadata(19));
                    // The duration is divided by 1000 and rounded up to whole seconds, so 95,400
                    // becomes 96.
                    seconds = Math.ceil(AppUtils.parseDouble(retriever.extractMetadata(9)) / 1000.0);
                    bitrate = AppUtils.parseLong(retriever.extractMetadata(20));
                    // Artist, year and title are read only for mediaType 3.
                    if (mediaType == 3) {
                        artist = retriever.extractMetadata(2);
                        year = AppUtils.parseInt(retriever.extractMetadata(8));
                        trackTitle = retriever.extractMetadata(7);
                    }
                } catch (Throwable e) {
                    // the file can't be read, use what the stream reported
                    if (isStreaming()) {
                        seconds = duration;
                        try {
                            if (!TextUtils.isEmpty(mediaInfo)) {
                                String info = mediaInfo;
                                String json = info.contains("`~>") ? mediaInfo.split(Pattern.quote("`~>"))[0] : info;
                                Map map = (Map) AppUtils.getGson()
                                        .fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
                                String size = (String) map.get("width");
                                if (size != null && size.toLowerCase().contains("x")) {
                                    String[] parts = size.toLowerCase().split("x");
                                    width = AppUtils.parseInt(parts[0]);
                                    height = AppUtils.parseInt(parts[1]);
                                } else {
                                    width = AppUtils.parseInt((String) map.get("width"));
                                    height = AppUtils.parseInt((String) map.get("height"));
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                } finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (descriptor != null) {
                        try {
                            descriptor.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            // Type 4 needs at least one of duration, width, height or bitrate to be positive, and
            // lists bitrate, duration, width and height in that order.
            if (mediaType == 4) {
                if (!(seconds > 0.0) && width <= 0 && height <= 0 && bitrate <= 0L) {
                    return;
                }
                details = new LinkedHashMap<>(4);
                if (bitrate > 0L) {
                    details.put(context.getString(R.string.details_bitrate),
                            AppUtils.formatSize(false, bitrate, 1, null, true).toLowerCase() + "/s");
                }
                if (seconds > 0.0) {
                    details.put(context.getString(R.string.details_duration),
                            AppUtils.formatSeconds(seconds, true, false));
                }
                if (width > 0) {
                    details.put(context.getString(R.string.details_width), String.valueOf(width));
                }
                if (height > 0) {
                    details.put(context.getString(R.string.details_height), String.valueOf(height));
                }
                return;
            }
            // Type 3 lists bitrate, duration, artist, year and title and skips the empty ones;
            // width and height are not shown for it.
            if (!(seconds > 0.0) && bitrate <= 0L && year <= 0 && TextUtils.isEmpty(artist)
                    && TextUtils.isEmpty(trackTitle)) {
                return;
            }
            details = new LinkedHashMap<>(5);
            if (bitrate > 0L) {
                details.put(context.getString(R.string.details_bitrate),
                        AppUtils.formatSize(false, bitrate, 1, null, true).toLowerCase() + "/s");
            }
            if (seconds > 0.0) {
                details.put(context.getString(R.string.details_duration),
                        AppUtils.formatSeconds(seconds, true, false));
            }
            if (!TextUtils.isEmpty(artist)) {
                details.put(context.getString(R.string.details_artist), artist);
            }
            if (year > 0) {
                details.put(context.getString(R.string.details_year), String.valueOf(year));
            }
            if (!TextUtils.isEmpty(trackTitle)) {
                details.put(context.getString(R.string.details_title), trackTitle);
            }
        } catch (Throwable e) {
            // A failure anywhere in the method ends with no details at all rather than a partly
            // filled map.
            details = null;
        }
    }

    public boolean hasUrlAndFileName() {
        return !AppUtils.isNullOrEmpty(url) && !AppUtils.isNullOrEmpty(fileName);
    }

    /**
     * True when this record does not insist on Wi-Fi, when mobile data is allowed, or when Wi-Fi
     * is connected; the Wi-Fi flag is the custom one while useCustomSettings is on.
     */
    public boolean isNetworkAllowed(Context context) {
        return (useCustomSettings ? !customWifiOnly : !wifiOnly) || allowMobileData || AppUtils.isWifiConnected(context);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSeeding() {
        return status == 135;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRemuxed() {
        return remuxed;
    }

    public boolean isTorrent() {
        return torrent != null;
    }

    public void setResolvedPath(String path) {
        resolvedPath = path;
    }

    public void setExpanded(boolean value) {
        expanded = value;
    }

    public DownloadInfo setConverted(boolean value) {
        converted = value;
        return this;
    }

    public DownloadInfo setDescription(String text) {
        description = text;
        return this;
    }

    public DownloadInfo setMimeType(String type) {
        mimeType = type;
        return this;
    }

    public DownloadInfo setExtraData(String data) {
        extraData = data;
        return this;
    }

    public DownloadInfo setFinishedTime(long time) {
        finishedTime = time;
        return this;
    }

    public DownloadInfo setParams(String value) {
        params = value;
        return this;
    }

    public DownloadInfo setKeepAwake(boolean value) {
        keepAwake = value;
        return this;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public DownloadInfo setFinishedTimeText(String time) {
        try {
            finishedTime = Long.parseLong(time);
        } catch (Exception e) {
            finishedTime = 0L;
        }
        return this;
    }

    public DownloadInfo setHeaders(String value) {
        headers = value;
        return this;
    }

    /**
     * Copies the current global limits from the settings into this record, replacing the
     * per-download values.
     */
    public DownloadInfo applySpeedLimits(Context context) {
        uploadSpeedLimit = AppUtils.getSettings(context).getUploadSpeedLimit();
        downloadSpeedLimit = AppUtils.getSettings(context).getDownloadSpeedLimit();
        return this;
    }

    public DownloadInfo setInterrupted(boolean value) {
        interrupted = value;
        return this;
    }

    public DownloadInfo setProcessedBytes(long bytes) {
        processedBytes = bytes;
        return this;
    }

    public DownloadInfo setCredentials(String user, String pass) {
        // credentials embedded in the url are used when none are given
        if (!AppUtils.isNullOrEmpty(url) && (AppUtils.isNullOrEmpty(user) || AppUtils.isNullOrEmpty(pass))) {
            // Credentials found in url replace both given values, even a non-empty one of the
            // pair; when url carries none, the given values are stored as passed.
            Credential credential = AppUtils.extractCredential(url);
            if (credential != null) {
                username = credential.getUsername();
                password = credential.getPassword();
            } else {
                username = user;
                password = pass;
            }
        } else {
            username = user;
            password = pass;
        }
        return this;
    }

    public void setFileReady(boolean value) {
        fileReady = value;
    }

    public DownloadInfo setDownloadSpeedLimit(int limit) {
        downloadSpeedLimit = limit;
        return this;
    }

    /**
     * Null or empty becomes an empty string; any other path is trimmed.
     */
    public DownloadInfo setDirectory(String path) {
        directory = AppUtils.isNullOrEmpty(path) ? "" : path.trim();
        return this;
    }

    /**
     * Upper-cased as in the full constructor; null is kept as null.
     */
    public DownloadInfo setKey(String value) {
        key = value != null ? value.toUpperCase() : value;
        return this;
    }

    public DownloadInfo setMediaInfo(String info) {
        mediaInfo = info;
        return this;
    }

    public DownloadInfo setLabel(String value) {
        label = value;
        return this;
    }

    public DownloadInfo setRemainingBytes(long bytes) {
        remainingBytes.set(bytes);
        return this;
    }

    public void setPausedTime(long time) {
        pausedTime = time;
    }

    /**
     * Sets status 106 and clears speed, retries, error code, timers and the speed baseline, while
     * downloadedBytes, remainingBytes and totalSize stay as they are. A torrent's traffic counters
     * and state are reset the same way as in markCompleted.
     */
    public DownloadInfo markPaused() {
        speed = 0L;
        retryCount = 0;
        errorCode = 0;
        downloadTime = 0L;
        pausedTime = 0L;
        estimatedRemaining = 0L;
        status = 106;
        lastDownloadedBytes.set(0L);
        notified = false;
        if (isTorrent() && AppUtils.isTorrentEnabled()) {
            torrent.setUploadedBytes(0L);
            torrent.setPeers(0L);
            torrent.setWasted(0L);
            torrent.setTotalDownloaded(0L);
            torrent.setTotalUploaded(0L);
            torrent.setError(null);
            torrent.resetState();
        }
        return this;
    }

    /**
     * The counter reset of markPaused without its status: the service calls it on connect, pause,
     * cancel and failure and reads or sets the status right after, so the status and the
     * downloaded bytes stay as they are.
     */
    public DownloadInfo resetCounters() {
        int current = status;
        markPaused();
        status = current;
        return this;
    }

    public DownloadInfo setLastDownloadedBytes(long bytes) {
        lastDownloadedBytes.set(bytes);
        return this;
    }

    public DownloadInfo setUseCustomSettings(boolean value) {
        useCustomSettings = value;
        return this;
    }

    public DownloadInfo setSkipped(boolean value) {
        skipped = value;
        return this;
    }

    public boolean isAudioFormatSet() {
        return audioFormat == 1;
    }

    public DownloadInfo setAudioOnly(boolean value) {
        audioOnly = value;
        return this;
    }

    public DownloadInfo setId(int value) {
        id = value;
        return this;
    }

    public DownloadInfo setHidden(boolean value) {
        hidden = value;
        return this;
    }

    public boolean isStarred() {
        return starred;
    }

    public DownloadInfo setAllowMobileData(boolean value) {
        allowMobileData = value;
        return this;
    }

    /**
     * isWorking without 101, 102, 103 and 111.
     */
    public boolean isRunningState() {
        return status == 104 || status == 131 || status == 133 || status == 134 || status == 135 || status == 136
                || status == 137 || status == 149 || status == 150 || status == 144 || status == 151 || status == 152
                || status == 153 || status == 158 || status == 170 || status == 160;
    }

    public DownloadInfo setErrorCode(int code) {
        errorCode = code;
        return this;
    }

    /**
     * Returns the new total; the values are hundredths of a segment, as getCompletedSegments reads
     * them.
     */
    public int addSegmentProgress(int delta) {
        return segmentProgress.addAndGet(delta);
    }

    /**
     * Counts finished segment files of a stream.
     */
    public int addDownloadedSegments(int delta) {
        return downloadedSegments.addAndGet(delta);
    }

    public void setQueuePosition(int position) {
        queuePosition = position;
    }

    public DownloadInfo setCustomDownloadSpeedLimit(int limit) {
        customDownloadSpeedLimit = limit;
        return this;
    }

    public void setDownloadTime(long time) {
        downloadTime = time;
    }

    public DownloadInfo setErrorMessage(String message) {
        errorMessage = message;
        return this;
    }

    /**
     * A negative count is stored as 0.
     */
    public DownloadInfo setDownloadedBytes(long bytes) {
        downloadedBytes.set(bytes < 0L ? 0L : bytes);
        return this;
    }

    public DownloadInfo setTitle(String value) {
        title = value;
        return this;
    }

    /**
     * A note over 230 characters is dropped and the old note stays; null is accepted.
     */
    public DownloadInfo setNote(String value) {
        if (lengthOf(value) > 230) {
            return this;
        }
        note = value;
        return this;
    }

    public DownloadInfo setForceSave(boolean value) {
        forceSave = value;
        return this;
    }

    /**
     * A slash is replaced by a dash before trimming, so the name cannot add a directory level to
     * getFullPath: " a/b.mp4 " becomes "a-b.mp4".
     */
    public DownloadInfo setFileName(String name) {
        fileName = name != null ? name.replace("/", "-").trim() : name;
        return this;
    }

    public DownloadInfo setSequenceId(int value) {
        sequenceId = value;
        return this;
    }

    public DownloadInfo setAutoExtract(boolean value) {
        autoExtract = value;
        return this;
    }

    public DownloadInfo setEncrypted(boolean value) {
        encrypted = value;
        return this;
    }

    /**
     * Writes mediaType, not the category field, through setMediaType.
     */
    public DownloadInfo setCategory(int value) {
        setMediaType(value);
        return this;
    }

    public DownloadInfo setFileMissing(boolean value) {
        fileMissing = value;
        return this;
    }

    /**
     * Does nothing unless check is true. With the file-check setting off, the flag is cleared;
     * with it on and both a directory and a file name set, the flag shows whether the file is
     * invalid. Errors leave the flag unchanged.
     */
    public DownloadInfo checkFileMissing(boolean check) {
        if (!check) {
            return this;
        }
        try {
            if (!AppUtils.getSettings(AppUtils.getAppContext()).isCheckFileExists()) {
                fileMissing = false;
            } else if (!AppUtils.isNullOrEmpty(directory) && !AppUtils.isNullOrEmpty(fileName)) {
                fileMissing = !new SmartFile(directory, fileName).isValid();
            }
        } catch (Throwable ignored) {
        }
        return this;
    }

    public DownloadInfo setSequential(boolean value) {
        sequential = value;
        return this;
    }

    public DownloadInfo setSegmentProgress(int value) {
        segmentProgress.set(value);
        return this;
    }

    public DownloadInfo setDefaultThreadCount(int count) {
        defaultThreadCount = count;
        return this;
    }

    public DownloadInfo setStreaming(boolean value) {
        streaming = value;
        return this;
    }

    public DownloadInfo setRecordLive(boolean value) {
        recordLive = value;
        return this;
    }

    public DownloadInfo setTotalSize(long size) {
        totalSize = size;
        return this;
    }

    public DownloadInfo setVideoFormat(int format) {
        videoFormat = format;
        return this;
    }

    public void setEstimatedRemaining(long time) {
        estimatedRemaining = time;
    }

    public DownloadInfo setLiveStream(boolean value) {
        liveStream = value;
        return this;
    }

    public DownloadInfo setDuration(double value) {
        duration = value;
        return this;
    }

    public DownloadInfo setAutoStart(boolean value) {
        autoStart = value;
        return this;
    }

    public DownloadInfo setRetryEnabled(boolean value) {
        retryEnabled = value;
        return this;
    }

    public DownloadInfo setSpeed(long value) {
        speed = value;
        return this;
    }

    public DownloadInfo setRemuxed(boolean value) {
        remuxed = value;
        return this;
    }

    public DownloadInfo setLoggedIn(boolean value) {
        loggedIn = value;
        return this;
    }

    public DownloadInfo setAudioFormat(int format) {
        audioFormat = format;
        return this;
    }

    public DownloadInfo setNotified(boolean value) {
        notified = value;
        return this;
    }

    /**
     * Two-valued form: false gives NO and never NONE.
     */
    public DownloadInfo setRangeSupported(boolean supported) {
        rangeSupport = supported ? TriState.YES : TriState.NO;
        return this;
    }

    public DownloadInfo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public DownloadInfo setRangeSupport(TriState support) {
        rangeSupport = support;
        return this;
    }

    public DownloadInfo setOriginalUrl(String link) {
        originalUrl = link;
        return this;
    }

    /**
     * 1 maps to YES, 2 to NO, and any other value to NONE.
     */
    public DownloadInfo setRangeSupportValue(int value) {
        if (value != 1) {
            if (value != 2) {
                rangeSupport = TriState.NONE;
            } else {
                rangeSupport = TriState.NO;
            }
        } else {
            rangeSupport = TriState.YES;
        }
        return this;
    }

    /**
     * Stores the given map itself, unlike the constructors and copyFrom, which copy into their own
     * TreeMap; null clears the chunk data.
     */
    public DownloadInfo setChunkProgress(TreeMap map) {
        chunkProgress = map;
        return this;
    }

    public DownloadInfo setScheduled(boolean value) {
        scheduled = value;
        return this;
    }

    public void setDetailedStatus(int value) {
        detailedStatus = value;
    }

    public DownloadInfo setProcessProgress(float value) {
        processProgress = value;
        return this;
    }

    public DownloadInfo setDisplayUrl(String link) {
        displayUrl = link;
        return this;
    }

    public DownloadInfo setSourceUrl(String link) {
        sourceUrl = link;
        return this;
    }

    /**
     * The URL is trimmed, then setCredentials runs again with the stored pair, so credentials
     * embedded in the new URL take over when the stored username or password is empty.
     */
    public DownloadInfo setUrl(String link) {
        url = !AppUtils.isNullOrEmpty(link) ? link.trim() : link;
        setCredentials(username, password);
        return this;
    }

    public DownloadInfo setLocked(boolean value) {
        locked = value;
        return this;
    }

    public DownloadInfo setUploadSpeedLimit(int limit) {
        uploadSpeedLimit = limit;
        return this;
    }

    /**
     * Null becomes an empty string.
     */
    public DownloadInfo setUserAgent(String agent) {
        userAgent = agent == null ? "" : agent;
        return this;
    }

    public void setVersion(int value) {
        version = value;
    }

    public DownloadInfo setPriority(int value) {
        priority = value;
        return this;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public DownloadInfo setDownloadedSegments(int count) {
        downloadedSegments.set(count);
        return this;
    }

    /**
     * While a torrent is attached and support is on, any value is replaced by 8.
     */
    public DownloadInfo setMediaType(int type) {
        mediaType = isTorrent() && AppUtils.isTorrentEnabled() ? 8 : type;
        return this;
    }

    /**
     * Attaching a torrent forces mediaType 8 when support is on, and removing it with null leaves
     * mediaType as it was. Each call also resets sequential to the settings default for torrents,
     * keeping the old value if the settings cannot be read.
     */
    public DownloadInfo setTorrent(Torrent value) {
        torrent = value;
        if (value != null && AppUtils.isTorrentEnabled()) {
            mediaType = 8;
        }
        try {
            sequential = AppUtils.getSettings(AppUtils.getAppContext()).isSequentialDefault(true);
        } catch (Throwable ignored) {
        }
        return this;
    }

    public DownloadInfo setTotalSegments(int count) {
        totalSegments = count;
        return this;
    }

    public DownloadInfo setOrderIndex(int index) {
        orderIndex = index;
        return this;
    }

    /**
     * With asDefault, the count is also stored as defaultThreadCount.
     */
    public DownloadInfo setThreadCount(int count, boolean asDefault) {
        threadCount = count;
        if (asDefault) {
            defaultThreadCount = count;
        }
        return this;
    }

    public DownloadInfo setRestarted(boolean value) {
        restarted = value;
        return this;
    }

    public void setLastModified(long time) {
        lastModified = time;
    }

    public DownloadInfo setStatus(int value) {
        status = value;
        return this;
    }

    public DownloadInfo setActiveThreadCount(int count) {
        activeThreadCount = count;
        return this;
    }

    public void setFileList(String[] files) {
        fileList = files;
    }

    public void setDownloadId(String value) {
        downloadId = value;
    }

    public DownloadInfo setShared(boolean value) {
        shared = value;
        return this;
    }

    public DownloadInfo setPinned(boolean value) {
        pinned = value;
        return this;
    }

    public DownloadInfo setStarred(boolean value) {
        starred = value;
        return this;
    }

    /**
     * Decides whether a failure with this error code may be retried. With useCustomSettings and a
     * custom retry count of 0 or more, that count is the limit and 0 disables retries; otherwise
     * retryEnabled decides and the maxRetries argument is the limit. Non-retryable or fatal codes
     * and inactive records never retry. Example without custom settings: retryEnabled and
     * maxRetries 3 give true at retryCount 2 and false at 3.
     */
    public boolean shouldRetry(int code, int maxRetries) {
        int retryLimit;
        if (useCustomSettings) {
            retryLimit = AppUtils.getCustomSettings(AppUtils.getAppContext(), false).getRetryCount();
        } else {
            retryLimit = -1;
        }
        boolean enabled;
        if (retryLimit >= 0) {
            enabled = retryLimit > 0;
        } else {
            enabled = retryEnabled;
            retryLimit = maxRetries;
        }
        if (!enabled) {
            return false;
        }
        if (!AppUtils.isRetryableError(code)) {
            return false;
        }
        if (AppUtils.isFatalError(code, true)) {
            return false;
        }
        if (isInactive()) {
            return false;
        }
        // Reached only with a positive custom limit or with retryEnabled, so a limit of 0 or below
        // here comes from the maxRetries argument and means retrying without a cap.
        if (retryLimit <= 0) {
            return true;
        }
        return retryCount < retryLimit;
    }

    /**
     * blob: links can always be opened; torrents only once completed; other records when
     * AppUtils.isFinalStatus accepts the status, or when it is 105 or 159.
     */
    public boolean canOpenFile() {
        if (isBlobUrl()) {
            return true;
        }
        if (isTorrent()) {
            return status == 105;
        }
        return isFinished() || status == 105 || status == 159;
    }

    /**
     * Only limits from 8 to 10239 count; 0, -1 and anything from 10240 up are treated as
     * unlimited, both here and in getSpeedLimitText.
     */
    public boolean isSpeedLimited() {
        int limit = getEffectiveDownloadLimit();
        return limit >= 8 && limit < 10240;
    }

    public DownloadInfo setCustomWifiOnly(boolean value) {
        customWifiOnly = value;
        return this;
    }

    public DownloadInfo setWifiOnly(boolean value) {
        wifiOnly = value;
        return this;
    }

    /**
     * Sets status 106 and clears detailedStatus, leaving every counter as it is, unlike
     * markPaused.
     */
    public void resetStatus() {
        status = 106;
        detailedStatus = 0;
    }

    /**
     * Makes a blank record with defaults, then reads four settings in separate try blocks, so a
     * failing read keeps its default without stopping the others; sequenceId stays 0 and no key is
     * made.
     */
    public DownloadInfo() {
        this.retryCount = 0;
        this.rangeSupport = TriState.NONE;
        this.autoStart = true;
        this.downloadSpeedLimit = 0;
        this.uploadSpeedLimit = 0;
        this.wifiOnly = true;
        this.scheduled = false;
        this.retryEnabled = true;
        this.downloadTime = 0L;
        this.lastDownloadedBytes = new AtomicLong(0L);
        this.customWifiOnly = true;
        this.useCustomSettings = false;
        this.allowMobileData = false;
        this.processedBytes = 0L;
        this.hidden = false;
        this.defaultThreadCount = 0;
        this.sequenceId = 0;
        this.restarted = false;
        this.interrupted = false;
        this.priority = 1;
        this.locked = false;
        this.description = "";
        this.fileMissing = false;
        this.notified = false;
        this.liveStream = false;
        this.streaming = false;
        this.audioOnly = false;
        this.orderIndex = 0;
        this.encrypted = false;
        this.remuxed = false;
        this.autoExtract = false;
        this.skipped = false;
        this.totalSegments = 0;
        this.downloadedSegments = new AtomicInteger(0);
        this.processProgress = 0.0F;
        this.visible = true;
        this.converted = false;
        this.duration = 0.0;
        this.segmentProgress = new AtomicInteger(0);
        this.sequential = false;
        this.forceSave = false;
        this.activeTime = 0L;
        this.pausedTime = 0L;
        this.estimatedRemaining = 0L;
        this.pinned = false;
        this.version = 4;
        this.starred = false;
        this.shared = false;
        this.recordLive = false;
        this.fileReady = false;
        this.loggedIn = false;
        this.lastModified = 0L;
        this.queuePosition = -1;
        this.customDownloadSpeedLimit = -1;
        try {
            this.keepAwake = AppUtils.getSettings(AppUtils.getAppContext()).isKeepAwake();
        } catch (Throwable ignored) {
        }
        try {
            this.sequential = AppUtils.getSettings(AppUtils.getAppContext()).isSequentialDefault(false);
        } catch (Throwable ignored) {
        }
        try {
            this.autoStart = AppUtils.getSettings(AppUtils.getAppContext()).isAutoStartDefault();
        } catch (Throwable ignored) {
        }
        try {
            this.userAgent = AppUtils.getSettings(AppUtils.getAppContext()).getUserAgent();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Like the no-argument constructor, plus a new key and createdTime when generateKey is set;
     * sequenceId always comes from AppUtils.uniqueCounter, with or without a key.
     */
    public DownloadInfo(boolean generateKey) {
        this.retryCount = 0;
        this.rangeSupport = TriState.NONE;
        this.autoStart = true;
        this.downloadSpeedLimit = 0;
        this.uploadSpeedLimit = 0;
        this.wifiOnly = true;
        this.scheduled = false;
        this.retryEnabled = true;
        this.downloadTime = 0L;
        this.lastDownloadedBytes = new AtomicLong(0L);
        this.customWifiOnly = true;
        this.useCustomSettings = false;
        this.allowMobileData = false;
        this.processedBytes = 0L;
        this.hidden = false;
        this.defaultThreadCount = 0;
        this.sequenceId = 0;
        this.restarted = false;
        this.interrupted = false;
        this.priority = 1;
        this.locked = false;
        this.description = "";
        this.fileMissing = false;
        this.notified = false;
        this.liveStream = false;
        this.streaming = false;
        this.audioOnly = false;
        this.orderIndex = 0;
        this.encrypted = false;
        this.remuxed = false;
        this.autoExtract = false;
        this.skipped = false;
        this.totalSegments = 0;
        this.downloadedSegments = new AtomicInteger(0);
        this.processProgress = 0.0F;
        this.visible = true;
        this.converted = false;
        this.duration = 0.0;
        this.segmentProgress = new AtomicInteger(0);
        this.sequential = false;
        this.forceSave = false;
        this.activeTime = 0L;
        this.pausedTime = 0L;
        this.estimatedRemaining = 0L;
        this.pinned = false;
        this.version = 4;
        this.starred = false;
        this.shared = false;
        this.recordLive = false;
        this.fileReady = false;
        this.loggedIn = false;
        this.lastModified = 0L;
        this.queuePosition = -1;
        this.customDownloadSpeedLimit = -1;
        if (generateKey) {
            generateKey();
            createdTime = System.currentTimeMillis();
        }
        this.sequenceId = AppUtils.uniqueCounter.incrementAndGet();
        try {
            this.keepAwake = AppUtils.getSettings(AppUtils.getAppContext()).isKeepAwake();
        } catch (Throwable ignored) {
        }
        try {
            this.sequential = AppUtils.getSettings(AppUtils.getAppContext()).isSequentialDefault(false);
        } catch (Throwable ignored) {
        }
        try {
            this.autoStart = AppUtils.getSettings(AppUtils.getAppContext()).isAutoStartDefault();
        } catch (Throwable ignored) {
        }
        try {
            this.userAgent = AppUtils.getSettings(AppUtils.getAppContext()).getUserAgent();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, starting from the same
     * defaults as the other constructors; a change on one side needs the same change on the other.
     */
    public DownloadInfo(Parcel parcel) {
        this.retryCount = 0;
        this.rangeSupport = TriState.NONE;
        this.autoStart = true;
        this.downloadSpeedLimit = 0;
        this.uploadSpeedLimit = 0;
        this.wifiOnly = true;
        this.scheduled = false;
        this.retryEnabled = true;
        this.downloadTime = 0L;
        this.lastDownloadedBytes = new AtomicLong(0L);
        this.customWifiOnly = true;
        this.useCustomSettings = false;
        this.allowMobileData = false;
        this.processedBytes = 0L;
        this.hidden = false;
        this.defaultThreadCount = 0;
        this.sequenceId = 0;
        this.restarted = false;
        this.interrupted = false;
        this.priority = 1;
        this.locked = false;
        this.description = "";
        this.fileMissing = false;
        this.notified = false;
        this.liveStream = false;
        this.streaming = false;
        this.audioOnly = false;
        this.orderIndex = 0;
        this.encrypted = false;
        this.remuxed = false;
        this.autoExtract = false;
        this.skipped = false;
        this.totalSegments = 0;
        this.downloadedSegments = new AtomicInteger(0);
        this.processProgress = 0.0F;
        this.visible = true;
        this.converted = false;
        this.duration = 0.0;
        this.segmentProgress = new AtomicInteger(0);
        this.sequential = false;
        this.forceSave = false;
        this.activeTime = 0L;
        this.pausedTime = 0L;
        this.estimatedRemaining = 0L;
        this.pinned = false;
        this.version = 4;
        this.starred = false;
        this.shared = false;
        this.recordLive = false;
        this.fileReady = false;
        this.loggedIn = false;
        this.lastModified = 0L;
        this.queuePosition = -1;
        this.customDownloadSpeedLimit = -1;
        // read in the same order as writeToParcel
        id = parcel.readInt();
        key = parcel.readString();
        userAgent = parcel.readString();
        fileName = parcel.readString();
        title = parcel.readString();
        note = parcel.readString();
        url = parcel.readString();
        sourceUrl = parcel.readString();
        originalUrl = parcel.readString();
        mimeType = parcel.readString();
        directory = parcel.readString();
        fileReady = parcel.readByte() != 0;
        totalSize = parcel.readLong();
        downloadedBytes.set(parcel.readLong());
        supportsParallel = parcel.readByte() != 0;
        // -1 restores null; 0 or more rebuilds a TreeMap with that many entries.
        int chunkCount = parcel.readInt();
        if (chunkCount >= 0) {
            chunkProgress = new TreeMap<>();
            for (int i = 0; i < chunkCount; i++) {
                // The Integer and Float class loaders match the key and value types the casts
                // below expect.
                Integer chunk = (Integer) parcel.readValue(Integer.class.getClassLoader());
                Float progress = (Float) parcel.readValue(Float.class.getClassLoader());
                chunkProgress.put(chunk, progress);
            }
        }
        threadCount = parcel.readInt();
        activeThreadCount = parcel.readInt();
        username = parcel.readString();
        password = parcel.readString();
        status = parcel.readInt();
        errorCode = parcel.readInt();
        mediaType = parcel.readInt();
        speed = parcel.readLong();
        remainingBytes.set(parcel.readLong());
        retryCount = parcel.readInt();
        category = parcel.readInt();
        int supportIndex = parcel.readInt();
        // -1 gives null, and any other number indexes TriState.values(); an index outside the enum
        // throws.
        rangeSupport = supportIndex == -1 ? null : TriState.values()[supportIndex];
        progressText = parcel.readString();
        createdTime = parcel.readLong();
        finishedTime = parcel.readLong();
        autoStart = parcel.readByte() != 0;
        downloadSpeedLimit = parcel.readInt();
        uploadSpeedLimit = parcel.readInt();
        wifiOnly = parcel.readByte() != 0;
        scheduled = parcel.readByte() != 0;
        retryEnabled = parcel.readByte() != 0;
        selected = parcel.readByte() != 0;
        expanded = parcel.readByte() != 0;
        downloadTime = parcel.readLong();
        errorMessage = parcel.readString();
        lastDownloadedBytes.set(parcel.readLong());
        customWifiOnly = parcel.readByte() != 0;
        useCustomSettings = parcel.readByte() != 0;
        allowMobileData = parcel.readByte() != 0;
        processedBytes = parcel.readLong();
        hidden = parcel.readByte() != 0;
        defaultThreadCount = parcel.readInt();
        sequenceId = parcel.readInt();
        restarted = parcel.readByte() != 0;
        interrupted = parcel.readByte() != 0;
        priority = parcel.readInt();
        locked = parcel.readByte() != 0;
        description = parcel.readString();
        fileMissing = parcel.readByte() != 0;
        notified = parcel.readByte() != 0;
        liveStream = parcel.readByte() != 0;
        streaming = parcel.readByte() != 0;
        audioOnly = parcel.readByte() != 0;
        fileList = parcel.createStringArray();
        // The torrent is taken as parceled: unlike the full constructor, torrent support is not
        // checked and mediaType keeps the value read above.
        torrent = (Torrent) parcel.readParcelable(Torrent.class.getClassLoader());
        orderIndex = parcel.readInt();
        encrypted = parcel.readByte() != 0;
        remuxed = parcel.readByte() != 0;
        autoExtract = parcel.readByte() != 0;
        skipped = parcel.readByte() != 0;
        keepAwake = parcel.readByte() != 0;
        videoFormat = parcel.readInt();
        audioFormat = parcel.readInt();
        totalSegments = parcel.readInt();
        downloadedSegments.set(parcel.readInt());
        processProgress = parcel.readFloat();
        visible = parcel.readByte() != 0;
        converted = parcel.readByte() != 0;
        duration = parcel.readDouble();
        detailedStatus = parcel.readInt();
        segmentProgress.set(parcel.readInt());
        resolvedPath = parcel.readString();
        sequential = parcel.readByte() != 0;
        activeTime = parcel.readLong();
        pausedTime = parcel.readLong();
        estimatedRemaining = parcel.readLong();
        extraData = parcel.readString();
        version = parcel.readInt();
        pinned = parcel.readByte() != 0;
        displayUrl = parcel.readString();
        mediaInfo = parcel.readString();
        starred = parcel.readByte() != 0;
        shared = parcel.readByte() != 0;
        params = parcel.readString();
        recordLive = parcel.readByte() != 0;
        label = parcel.readString();
        loggedIn = parcel.readByte() != 0;
        headers = parcel.readString();
        queuePosition = parcel.readInt();
        customDownloadSpeedLimit = parcel.readInt();
        forceSave = parcel.readByte() != 0;
        refererOrig = parcel.readString();
        useReferer = parcel.readInt();
        cookies = parcel.readString();
        audioUri = parcel.readString();
        identifier = parcel.readString();
        originalName = parcel.readString();
        contentEncoding = parcel.readString();
        linkType = parcel.readInt();
        specialType = parcel.readInt();
        maxRetries = parcel.readInt();
        m3u8ThreadNum = parcel.readInt();
        useUuid4Parts = parcel.readByte() != 0;
        useDbResume = parcel.readByte() != 0;
        moveFile = parcel.readByte() != 0;
        moved = parcel.readByte() != 0;
        splitType = parcel.readByte() != 0;
        ffmpegConcatRequired = parcel.readByte() != 0;
        ffmpegConcatRequiredAudio = parcel.readByte() != 0;
        ffmpegConcatRequiredVideo = parcel.readByte() != 0;
        m3u8KeyReq = parcel.readByte() != 0;
        secureUri = parcel.readByte() != 0;
        dirIsFolder = parcel.readByte() != 0;
        hasNoAudio = parcel.readByte() != 0;
        oldM3u8Type = parcel.readByte() != 0;
        oldPartsType = parcel.readByte() != 0;
        advanceDownloadMethod = parcel.readByte() != 0;
        proxy = parcel.readByte() != 0;
        conversionNeeded = parcel.readByte() != 0;
        lineMode = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The "referer" column: the page the link came from, which the class keeps as its source URL. */
    public String getReferer() {
        return sourceUrl;
    }

    /**
     * Writes sourceUrl, the same field getReferer reads, so getSourceUrlOrOriginal and
     * getReferenceUrl see the change too.
     */
    public DownloadInfo setReferer(String value) {
        sourceUrl = value;
        return this;
    }

    public String getRefererOrig() {
        return refererOrig;
    }

    public DownloadInfo setRefererOrig(String value) {
        refererOrig = value;
        return this;
    }

    public int getUseReferer() {
        return useReferer;
    }

    public DownloadInfo setUseReferer(int value) {
        useReferer = value;
        return this;
    }

    public String getCookies() {
        return cookies;
    }

    public DownloadInfo setCookies(String value) {
        cookies = value;
        return this;
    }

    public String getAudioUri() {
        return audioUri;
    }

    public DownloadInfo setAudioUri(String value) {
        audioUri = value;
        return this;
    }

    public String getIdentifier() {
        return identifier;
    }

    public DownloadInfo setIdentifier(String value) {
        identifier = value;
        return this;
    }

    public String getOriginalName() {
        return originalName;
    }

    public DownloadInfo setOriginalName(String value) {
        originalName = value;
        return this;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public DownloadInfo setContentEncoding(String value) {
        contentEncoding = value;
        return this;
    }

    public int getLinkType() {
        return linkType;
    }

    public DownloadInfo setLinkType(int value) {
        linkType = value;
        return this;
    }

    public int getSpecialType() {
        return specialType;
    }

    public DownloadInfo setSpecialType(int value) {
        specialType = value;
        return this;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public DownloadInfo setMaxRetries(int value) {
        maxRetries = value;
        return this;
    }

    public int getM3u8ThreadNum() {
        return m3u8ThreadNum;
    }

    public DownloadInfo setM3u8ThreadNum(int value) {
        m3u8ThreadNum = value;
        return this;
    }

    public boolean isUseUuid4Parts() {
        return useUuid4Parts;
    }

    public DownloadInfo setUseUuid4Parts(boolean value) {
        useUuid4Parts = value;
        return this;
    }

    public boolean isUseDbResume() {
        return useDbResume;
    }

    public DownloadInfo setUseDbResume(boolean value) {
        useDbResume = value;
        return this;
    }

    public boolean isMoveFile() {
        return moveFile;
    }

    public DownloadInfo setMoveFile(boolean value) {
        moveFile = value;
        return this;
    }

    public boolean isMoved() {
        return moved;
    }

    public DownloadInfo setMoved(boolean value) {
        moved = value;
        return this;
    }

    public boolean isSplitType() {
        return splitType;
    }

    public DownloadInfo setSplitType(boolean value) {
        splitType = value;
        return this;
    }

    public boolean isFfmpegConcatRequired() {
        return ffmpegConcatRequired;
    }

    public DownloadInfo setFfmpegConcatRequired(boolean value) {
        ffmpegConcatRequired = value;
        return this;
    }

    public boolean isFfmpegConcatRequiredAudio() {
        return ffmpegConcatRequiredAudio;
    }

    public DownloadInfo setFfmpegConcatRequiredAudio(boolean value) {
        ffmpegConcatRequiredAudio = value;
        return this;
    }

    public boolean isFfmpegConcatRequiredVideo() {
        return ffmpegConcatRequiredVideo;
    }

    public DownloadInfo setFfmpegConcatRequiredVideo(boolean value) {
        ffmpegConcatRequiredVideo = value;
        return this;
    }

    public boolean isM3u8KeyReq() {
        return m3u8KeyReq;
    }

    public DownloadInfo setM3u8KeyReq(boolean value) {
        m3u8KeyReq = value;
        return this;
    }

    public boolean isSecureUri() {
        return secureUri;
    }

    public DownloadInfo setSecureUri(boolean value) {
        secureUri = value;
        return this;
    }

    public boolean isDirIsFolder() {
        return dirIsFolder;
    }

    public DownloadInfo setDirIsFolder(boolean value) {
        dirIsFolder = value;
        return this;
    }

    public boolean isHasNoAudio() {
        return hasNoAudio;
    }

    public DownloadInfo setHasNoAudio(boolean value) {
        hasNoAudio = value;
        return this;
    }

    public boolean isOldM3u8Type() {
        return oldM3u8Type;
    }

    public DownloadInfo setOldM3u8Type(boolean value) {
        oldM3u8Type = value;
        return this;
    }

    public boolean isOldPartsType() {
        return oldPartsType;
    }

    public DownloadInfo setOldPartsType(boolean value) {
        oldPartsType = value;
        return this;
    }

    public boolean isAdvanceDownloadMethod() {
        return advanceDownloadMethod;
    }

    public DownloadInfo setAdvanceDownloadMethod(boolean value) {
        advanceDownloadMethod = value;
        return this;
    }

    public boolean isProxy() {
        return proxy;
    }

    public DownloadInfo setProxy(boolean value) {
        proxy = value;
        return this;
    }

    public boolean isConversionNeeded() {
        return conversionNeeded;
    }

    public DownloadInfo setConversionNeeded(boolean value) {
        conversionNeeded = value;
        return this;
    }

    /**
     * Bytes received in the current run; setLastDownloadedBytes(0) starts a new run.
     */
    public long getLastDownloadedBytes() {
        // Holds downloadedBytes as of the latest updateSpeed call; markPaused, markCompleted and
        // resetProgress set it to 0.
        return lastDownloadedBytes.get();
    }

    /**
     * True when the server told the length of the file.
     */
    public boolean hasTotalSize() {
        return getTotalSize() > 0;
    }

    /**
     * Links to Google Drive or Docs files, whose download URL is looked up again before each
     * part is fetched (the stored one expires).
     */
    public boolean isGoogleDriveLink() {
        // Compares the lower-cased host of url with the fixed Google hosts and host suffixes; a
        // missing host, or any exception while parsing, gives false.
        try {
            String host = android.net.Uri.parse(getUrl()).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(java.util.Locale.ROOT);
            return host.equals("drive.google.com") || host.equals("docs.google.com") || host.endsWith(".docs.google.com")
                    || host.endsWith(".googleusercontent.com") || host.equals("drive.usercontent.google.com");
        } catch (Throwable e) {
            return false;
        }
    }

    public int getActiveThreadCount() {
        return activeThreadCount;
    }

    public int getLineMode() {
        return lineMode;
    }

    public DownloadInfo setLineMode(int mode) {
        lineMode = mode;
        return this;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public DownloadInfo setConnecting(boolean value) {
        connecting = value;
        return this;
    }

    /**
     * The JSON file the service writes this record to when it is asked for a copy
     * (DownloadService.updateDownload) and the caller reads back.
     */
    public String getStateFilePath() {
        // A null key becomes the text null in the file name, by Java string concatenation.
        return new java.io.File(AppUtils.getAppContext().getCacheDir(), "download_info_" + key + ".json").getAbsolutePath();
    }

    /**
     * Copies any map into a new TreeMap, which sorts the keys, before storing it; null clears the
     * chunk data. An argument whose static type is TreeMap selects the other overload and is
     * stored without a copy.
     */
    public DownloadInfo setChunkProgress(Map map) {
        return setChunkProgress(map == null ? null : new TreeMap(map));
    }

    /** The record was read together with its thread rows (DownloadInfoDao, includeThreads). */
    public boolean threadsLoaded;

    public DownloadInfo setThreadsLoaded(boolean value) {
        threadsLoaded = value;
        return this;
    }

    public boolean isThreadsLoaded() {
        return threadsLoaded;
    }
}
