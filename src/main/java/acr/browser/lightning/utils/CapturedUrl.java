/*
 * Collects, per page, the links a browser page produces: plain resource links grouped by URL
 * without query parameters, download candidates as RemoteFile objects keyed by URL, URLs to skip,
 * pending cancellable requests and possible M3U8 key hex strings. Download additions check the
 * skip set, then an exact key, then a fuzzy match against saved non-M3U8 files before creating a
 * RemoteFile. They also adjust hasNoAudio on M3U8 videos according to the shared split audio/video
 * flag. The grabber flag turns on magnet handling in addResource and removeResource, and the
 * record of processed links in addResource. clear() cancels queued requests and empties everything
 * except the page URL and grabber mode.
 */
package acr.browser.lightning.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import core.AppUtils;
import app.core.CancellableRequest;
import app.core.RemoteFileComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CapturedUrl {
    /**
     * Every link passed to addResource in grabber mode, whether or not it was stored; only clear()
     * empties it, and getProcessedLinksForGrabber hands out this live set.
     */
    private final Set<String> processedLinksForGrabber = new ConcurrentSkipListSet<>();
    // Keyed by the URL without query parameters; each value maps a full link to its parameters.
    private final ConcurrentHashMap<String, Map<String, Map<String, LinkedHashSet<String>>>> resourceLinks = new ConcurrentHashMap<>();
    /**
     * Download candidates keyed by exact URL (getUrl(false) for files added whole). Downloaded
     * entries stay here and are only filtered out by the count and list getters.
     */
    private final ConcurrentHashMap<String, RemoteFile> downloadLinks = new ConcurrentHashMap<>();
    /**
     * URLs that both parameterised add methods refuse; entries are only added one by one or
     * removed all at once by clear().
     */
    private final Set<String> skippedUrls = new ConcurrentSkipListSet<>();
    /**
     * Fixed at construction; enables magnet handling and the processed-link record.
     */
    private final boolean grabber;
    private String pageUrl;
    /**
     * Set by added files that report split audio/video, by the boolean addDownloadLink on
     * segmented pre-confirmation adds, or by setHasSplitAudioVideo. While true, each newly added
     * non-stream M3U8 video is marked as having no audio.
     */
    private boolean mHasSplitAudioVideo = false;
    /**
     * Becomes true when any M3U8 file is added and is only reset by clear().
     */
    private boolean hasM3u8Links = false;
    /**
     * Pending requests by id; clear() cancels them all, while removeRequestFromQueue drops one
     * without cancelling.
     */
    private final ConcurrentHashMap<Integer, CancellableRequest> mQueue = new ConcurrentHashMap<>();
    /**
     * Key URL to hex string; a later add for the same URL overwrites the earlier hex.
     */
    private final ConcurrentHashMap<String, String> mPotentialM3u8Keys = new ConcurrentHashMap<>();

    public CapturedUrl(boolean grabber, String pageUrl) {
        this.grabber = grabber;
        this.pageUrl = pageUrl;
    }

    /**
     * Backs copy(). putAll copies the outer mappings only, so nested link maps and RemoteFile
     * objects stay shared with the source, and clear() on either side empties those nested maps
     * for both. Queue, processed links and potential keys start empty.
     */
    public CapturedUrl(Map<String, Map<String, Map<String, LinkedHashSet<String>>>> resourcesList, Map<String, RemoteFile> downloadsList, Set<String> skippedUrls, boolean grabber, String currentPageUrl, boolean mHasSplitAudioVideo, boolean mHasM3u8Links) {
        this.grabber = grabber;
        this.pageUrl = currentPageUrl;

        resourceLinks.putAll(resourcesList);
        downloadLinks.putAll(downloadsList);
        this.skippedUrls.addAll(skippedUrls);
        this.mHasSplitAudioVideo = mHasSplitAudioVideo;
        this.hasM3u8Links = mHasM3u8Links;
    }

    private boolean isUrlMatches(@NonNull String url1, @Nullable String url2) {
        boolean isEquals = url1.equalsIgnoreCase(url2);
        if (!isEquals && url2 != null) {
            boolean url1HasSpace = url1.contains(" ");
            boolean url2HasSpace = url2.contains(" ");
            // If both or neither side has spaces, the first comparison is final.
            if (url1HasSpace != url2HasSpace) {
                if (url1HasSpace) url1 = url1.replace(" ", "%20");
                if (url2HasSpace) url2 = url2.replace(" ", "%20");
                return url1.equalsIgnoreCase(url2);
            }
        }
        return isEquals;
    }

    /**
     * Stores a ready-made file under its URL and raises the M3U8 and split flags from it. Unlike
     * the parameterised variants it skips the skip list and the duplicate checks, and it replaces
     * any entry with the same URL. It also registers the URL as a resource key with an empty link
     * map, replacing any resource group stored under that key.
     */
    public void addDownloadLink(RemoteFile httpFile) {
        String url = httpFile.getUrl(false);
        downloadLinks.put(url, httpFile);
        if (httpFile.isM3u8()) hasM3u8Links = true;
        if (httpFile.isHasSplitAudioVideo()) mHasSplitAudioVideo = true;
        resourceLinks.put(url, new HashMap<>(0));
    }

    /**
     * Returns the new or replacing RemoteFile, or null when nothing was added: an empty or skipped
     * URL, a duplicate of a saved file, an existing URL without replaceExisting, or any exception.
     * isStopped is set to true only when an existing entry is replaced.
     */
    public RemoteFile addDownloadLink2(String url, String pageUrl, String pageTitle, String newFileName, String fileExt, String contentType, long contentLength, boolean isResumable, String cookies
            , String userAgent, List<ThreadInfo> threadInfoList, boolean showPreConfirmationWindow, String duplicacyStrategy, boolean isSegmented, boolean isSegmentsComplete, int logoVersion
            , int threadsCount, int blocksCount, boolean startWithoutConfirmation, String chunksSuffix, boolean isMedia, boolean isPausedDownload, double mediaDuration
            , long mediaSegmentsSize, long mSmallestVideoSize, boolean replaceExisting, AtomicBoolean isStopped
            , boolean blockChunking, boolean isStreamingMedia, boolean samplingDownload, String hlsUrlMov, String hlsUrlMp4, String aesKeyUrl, String m3u8Headers,
            boolean manualAesKey, String hlsManualKeyHex, String hlsManualIV) {
        try {
            if (AppUtils.isEmpty(url)) return null;

            if (skippedUrls.contains(url)) return null;
            RemoteFile httpFile;
            httpFile = downloadLinks.get(url);
            if (httpFile == null) {
                // Fuzzy duplicate scan over saved non-M3U8 files. A URL is rejected when
                // isUrlMatches finds it equal to a saved URL, or when AppUtils.hostEndsWith
                // accepts it against the saved file's host and file name, content type and length
                // all match. For example, a second link on that host named a.mp4, typed video/mp4
                // and 1000 bytes long is rejected if a saved file has those same three values.
                for (RemoteFile savedUrl : downloadLinks.values()) {
                    if (savedUrl.isM3u8()) continue;
                    if (isUrlMatches(url, savedUrl.getUrl(false)) || (AppUtils.hostEndsWith(url, AppUtils.extractHost(savedUrl.getUrl(false)))
                            && AppUtils.isEqual(savedUrl.getFileName(), newFileName)
                            && AppUtils.isEqual(savedUrl.getContentType(), contentType) && savedUrl.getLength() == contentLength))
                        return null;
                }

                // Sampling downloads pass 2 in place of threadsCount.
                httpFile = new RemoteFile(url, pageUrl, pageTitle, newFileName, fileExt, contentType, contentLength
                        , isResumable, cookies, userAgent, threadInfoList, showPreConfirmationWindow, duplicacyStrategy,
                        isSegmented, isSegmentsComplete, logoVersion, samplingDownload ? 2 : threadsCount, blocksCount, startWithoutConfirmation,
                        chunksSuffix, isMedia, isPausedDownload, mediaDuration, mediaSegmentsSize, mSmallestVideoSize,
                        blockChunking, isStreamingMedia, hlsUrlMov, hlsUrlMp4, aesKeyUrl,
                        m3u8Headers, manualAesKey, hlsManualKeyHex, hlsManualIV);
                // Non-M3U8 WebM files are marked as having no audio.
                if (!httpFile.isM3u8() && AppUtils.equalsIgnoreCase(httpFile.getContentType(), "video/webm")) httpFile.setHasNoAudio(true);
                if (mHasSplitAudioVideo) {
                    if (!httpFile.isStream() && httpFile.isM3u8() && httpFile.getType() == RemoteFile.Type.VIDEO)
                        httpFile.setHasNoAudio(true);
                } else {
                    // Without the split flag, a segmented add with a pre-confirmation window marks
                    // every saved non-stream M3U8 video as audio-less. The new file is put into
                    // the map only afterwards, so the loop leaves it as is. This variant does not
                    // set mHasSplitAudioVideo.
                    if (showPreConfirmationWindow && isSegmented) {
                        for (RemoteFile file : downloadLinks.values()) {
                            if (file.isStream()) continue;
                            if (file.isM3u8() && file.getType() == RemoteFile.Type.VIDEO && !file.isHasNoAudio())
                                file.setHasNoAudio(true);
                        }
                    }
                }

                if (httpFile.isM3u8()) hasM3u8Links = true;

                downloadLinks.put(url, httpFile);
                return httpFile;
            }

            // Replacement keeps the old entry's id and, when the new file brings no additional
            // headers, its old headers. It then overwrites the entry under the same URL.
            if (replaceExisting) {
                // Signals whatever shares isStopped that the existing entry is being replaced.
                if (isStopped != null) isStopped.set(true);
                RemoteFile newFile = new RemoteFile(url, pageUrl, pageTitle, newFileName, fileExt, contentType, contentLength
                        , isResumable, cookies, userAgent, threadInfoList, showPreConfirmationWindow, duplicacyStrategy,
                        isSegmented, isSegmentsComplete, logoVersion, samplingDownload ? 2 : threadsCount, blocksCount, startWithoutConfirmation,
                        chunksSuffix, isMedia, isPausedDownload, mediaDuration, mediaSegmentsSize, mSmallestVideoSize,
                        blockChunking, isStreamingMedia, hlsUrlMov, hlsUrlMp4, aesKeyUrl,
                        m3u8Headers, manualAesKey, hlsManualKeyHex, hlsManualIV);
                if (!newFile.isM3u8() && AppUtils.equalsIgnoreCase(newFile.getContentType(), "video/webm"))
                    newFile.setHasNoAudio(true);
                newFile.setId(httpFile.getId());
                if (TextUtils.isEmpty(newFile.getAdditionalHeaders()))
                    newFile.setAdditionalHeaders(httpFile.getAdditionalHeaders());
                if (mHasSplitAudioVideo) {
                    if (!newFile.isStream() && newFile.isM3u8() && newFile.getType() == RemoteFile.Type.VIDEO)
                        newFile.setHasNoAudio(true);
                } else {
                    if (showPreConfirmationWindow && isSegmented) {
                        for (RemoteFile remoteFile : downloadLinks.values()) {
                            if (remoteFile.isStream()) continue;
                            if (remoteFile.isM3u8() && remoteFile.getType() == RemoteFile.Type.VIDEO && !remoteFile.isHasNoAudio())
                                remoteFile.setHasNoAudio(true);
                        }
                    }
                }
                if (newFile.isM3u8()) hasM3u8Links = true;
                downloadLinks.put(url, newFile);
                return newFile;
            }
            // An existing entry without replacement only gains m3u8Headers if it had no headers
            // yet; the caller still gets null.
            if (TextUtils.isEmpty(httpFile.getAdditionalHeaders()))
                httpFile.setAdditionalHeaders(m3u8Headers);

            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * An empty URL or hex is ignored; the stored map is only read through the copy from
     * getPotentialM3u8AesKeys.
     */
    public void addPotentialM3u8Key(String keyUrl, String hex) {
        if (TextUtils.isEmpty(keyUrl) || TextUtils.isEmpty(hex)) return;
        mPotentialM3u8Keys.put(keyUrl, hex);
    }

    public void addRequestToQueue(int id, CancellableRequest request) {
        try {
            // A second request with the same id replaces the first without cancelling it. A null
            // request is dropped, because ConcurrentHashMap rejects null values and the exception
            // is swallowed.
            mQueue.put(id, request);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true only when the link was newly stored. Outside magnet handling,
     * AppUtils.extractParameters yields a parameter map and writes the base URL into the builder.
     * Links sharing a base form one group, and a link whose parameter map AppUtils.containsMap
     * finds among the group's maps counts as already present, whatever its exact text.
     */
    public boolean addResource(String link) {
        try {
            if (AppUtils.isEmpty(link)) return false;
            try {
                if (grabber) {
                    // Recorded before any duplicate check, so repeated or rejected links are still
                    // listed here.
                    processedLinksForGrabber.add(link);
                    Uri uri = Uri.parse(link);
                    // Magnet links are stored as they are, without parameter parsing.
                    if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet")) {
                        // The magnet URI is both the outer key and the only inner key, with an
                        // empty parameter map.
                        if (!resourceLinks.containsKey(link)) {
                            Map<String, Map<String, LinkedHashSet<String>>> tempLinks = new HashMap<>();
                            tempLinks.put(link, new HashMap<>());
                            resourceLinks.put(link, tempLinks);
                            return true;
                        }
                        return false;
                    }
                }
            } catch (Throwable ignored) {
            }

            // Reached for every non-magnet link, and also when grabber mode is off or the URI
            // check threw.
            StringBuilder urlWithoutParams = new StringBuilder(link);
            Map<String, LinkedHashSet<String>> params = AppUtils.extractParameters(link, urlWithoutParams);

            if (!resourceLinks.containsKey(urlWithoutParams.toString())) {
                Map<String, Map<String, LinkedHashSet<String>>> tempLinks = new HashMap<>();
                tempLinks.put(link, params);
                resourceLinks.put(urlWithoutParams.toString(), tempLinks);
                return true;
            } else {
                if (!AppUtils.containsMap(resourceLinks.get(urlWithoutParams.toString()).values(), params)) {
                    resourceLinks.get(urlWithoutParams.toString()).put(link, params);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // Adds the URL directly without parsing
    public void addResourceRaw(String link) {
        // The link itself becomes the key with an empty group, replacing any group already stored
        // under it.
        if (AppUtils.isEmpty(link)) return;
        resourceLinks.put(link, new HashMap<>(0));
    }

    public void addSkippedUrl(String url) {
        try {
            // A null URL is ignored, because the skip-list set throws on null and the exception is
            // swallowed.
            if (!skippedUrls.contains(url)) skippedUrls.add(url);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cancels queued requests first, then resets the flags and empties every collection; page URL
     * and grabber mode are kept. Each step has its own catch, so one failure does not stop the
     * rest.
     */
    public void clear() {
        try {
            for (CancellableRequest cancellableRequest : mQueue.values()) {
                cancellableRequest.cancel();
            }
            mQueue.clear();
        } catch (Throwable ignored) {
        }
        hasM3u8Links = false;
        mHasSplitAudioVideo = false;
        processedLinksForGrabber.clear();
        mPotentialM3u8Keys.clear();
        try {
            // Nested parameter sets and link maps are cleared bottom-up before the outer map,
            // which also empties groups that a copy() shares with this object.
            for (Map.Entry<String, Map<String, Map<String, LinkedHashSet<String>>>> entry : resourceLinks.entrySet()) {
                for (Map.Entry<String, Map<String, LinkedHashSet<String>>> entry2 : entry.getValue().entrySet()) {
                    for (Map.Entry<String, LinkedHashSet<String>> entry3 : entry2.getValue().entrySet()) {
                        entry3.getValue().clear();
                    }
                    entry2.getValue().clear();
                }
                entry.getValue().clear();
            }
            resourceLinks.clear();
        } catch (Exception ignored) {
        }
        try {
            downloadLinks.clear();
        } catch (Exception ignored) {
        }
        try {
            skippedUrls.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shallow copy of resources, downloads, skipped URLs, page URL and both flags; the copying
     * constructor shows what stays shared.
     */
    public CapturedUrl copy() {
        return new CapturedUrl(resourceLinks, downloadLinks, skippedUrls, grabber, pageUrl, mHasSplitAudioVideo, hasM3u8Links);
    }

    /**
     * Counts entries not yet marked downloaded; hasDownloads and getDownloadLinksRaw still include
     * the downloaded ones.
     */
    public int getDownloadLinkCount() {
        int count = 0;
        for (RemoteFile file : downloadLinks.values()) {
            if (file.isDownloaded()) continue;
            count++;
        }
        return count;
    }

    /**
     * Writes the size of the whole map, downloaded entries included, into total and returns only
     * the undownloaded files, each deselected and sorted by RemoteFileComparator. With 5 entries
     * of which 2 are downloaded, total becomes 5 and the list holds 3. An empty map returns an
     * empty list without touching total, and a failing sort leaves map order.
     */
    public List<RemoteFile> getDownloadLinks(@NonNull AtomicInteger total) {
        if (downloadLinks.size() == 0) return new ArrayList<>();

        total.set(downloadLinks.size());
        List<RemoteFile> downloadLinksTemp = new ArrayList<>();
        for (RemoteFile file : downloadLinks.values()) {
            if (file.isDownloaded()) continue;
            file.setSelected(false);
            downloadLinksTemp.add(file);
        }
        try {
            Collections.sort(downloadLinksTemp, new RemoteFileComparator());
        } catch (Throwable ignored) {
        }
        return downloadLinksTemp;
    }

    /**
     * Live view of all stored files, downloaded ones included, so later adds and removals show
     * through. getDownloads returns the same view.
     */
    public Collection<RemoteFile> getDownloadLinksRaw() {
        return downloadLinks.values();
    }

    public Collection<RemoteFile> getDownloads() {
        return downloadLinks.values();
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Returns a snapshot, so callers can modify it without affecting the stored keys.
     */
    public Map<String, String> getPotentialM3u8AesKeys() {
        return new HashMap<>(mPotentialM3u8Keys);
    }

    public int getProcessedLinkCountForGrabber() {
        return processedLinksForGrabber.size();
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getProcessedLinksForGrabber() {
        return processedLinksForGrabber;
    }

    /**
     * Exact key lookup only; the space and host matching used when adding is not applied.
     */
    public boolean hasDownload(String link) {
        try {
            if (AppUtils.isEmpty(link)) return false;
            return downloadLinks.containsKey(link);
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean hasDownloads() {
        return downloadLinks.size() > 0;
    }

    /**
     * Matches the way addResource detects duplicates: the base URL group must exist and contain an
     * equal parameter map according to AppUtils.containsMap.
     */
    public boolean hasResource(String link) {
        try {
            if (AppUtils.isEmpty(link)) return false;
            StringBuilder urlWithoutParams = new StringBuilder(link);
            Map<String, LinkedHashSet<String>> params = AppUtils.extractParameters(link, urlWithoutParams);
            return resourceLinks.containsKey(urlWithoutParams.toString()) && AppUtils.containsMap(resourceLinks.get(urlWithoutParams.toString()).values(), params);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Skipped URLs alone are enough to return true.
     */
    public boolean hasSomething() {
        return downloadLinks.size() > 0 || resourceLinks.size() > 0 || skippedUrls.size() > 0;
    }

    public boolean isHasM3u8Links() {
        return hasM3u8Links;
    }

    /**
     * Only an exact URL key is marked; unknown URLs are ignored.
     */
    public void markDownloadLinkComplete(String url) {
        if (downloadLinks.containsKey(url)) downloadLinks.get(url).setDownloaded(true);
    }

    /**
     * Keeps only entries whose keys are in newLinks, collecting keys first and removing them in a
     * second pass. Resource keys are base URLs, or full links for magnet and raw entries, so
     * newLinks must hold that form to keep a group.
     */
    public void removeCapturedLinksExcept(Set<String> newLinks) {
        Set<String> tempSet = new HashSet<>();
        try {
            for (String key : downloadLinks.keySet()) {
                if (!newLinks.contains(key)) tempSet.add(key);
            }
            for (String s : tempSet) {
                downloadLinks.remove(s);
            }
            // Emptied so the same set can collect resource keys next.
            tempSet.clear();
        } catch (Throwable ignored) {
        }
        try {
            for (String key : resourceLinks.keySet()) {
                if (!newLinks.contains(key)) tempSet.add(key);
            }
            for (String s : tempSet) {
                resourceLinks.remove(s);
            }
            tempSet.clear();
        } catch (Throwable ignored) {
        }
    }

    public void removeDownloadLink(String url) {
        try {
            if (TextUtils.isEmpty(url)) return;
            downloadLinks.remove(url);
        } catch (Throwable ignored) {
        }
    }

    public void removeRequestFromQueue(int id) {
        // Ids of zero or below are ignored, and the removed request is not cancelled.
        if (id <= 0) return;

        try {
            mQueue.remove(id);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Mirrors addResource: magnet links in grabber mode drop their whole entry. Other links are
     * removed by exact text from their base-URL group once a matching parameter map is found, and
     * the group is dropped when it becomes empty.
     */
    public void removeResource(String link) {
        try {
            if (AppUtils.isEmpty(link)) return;
            try {
                if (grabber) {
                    Uri uri = Uri.parse(link);
                    // Magnet links are stored as they are, without parameter parsing.
                    if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet")) {
                        resourceLinks.remove(link);
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }

            StringBuilder urlWithoutParams = new StringBuilder(link);
            Map<String, LinkedHashSet<String>> params = AppUtils.extractParameters(link, urlWithoutParams);

            if (resourceLinks.containsKey(urlWithoutParams.toString()) && AppUtils.containsMap(resourceLinks.get(urlWithoutParams.toString()).values(), params)) {
                resourceLinks.get(urlWithoutParams.toString()).remove(link);
                if (resourceLinks.get(urlWithoutParams.toString()).size() == 0)
                    resourceLinks.remove(urlWithoutParams.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    public void removeResources() {
        // Only resources are cleared; downloads, skipped URLs and flags stay.
        resourceLinks.clear();
    }

    // Marks every download link as not downloaded and not selected,
    // and resets a manually set M3U8 decryption key.
    public void resetDownloadedFlag() {
        for (RemoteFile httpFile : downloadLinks.values()) {
            httpFile.setDownloaded(false)
                    .resetM3u8DecryptionKeyIfManuallySet()
                    .setSelected(false);
        }
    }

    /**
     * Acts only on a change of value, in either direction. Each saved non-stream M3U8 video that
     * has audio and does not itself report split audio/video is then marked as audio-less; nothing
     * is reset to having audio here.
     */
    public void setHasSplitAudioVideo(boolean isSplitAudioVideoAvailable) {
        if (mHasSplitAudioVideo != isSplitAudioVideoAvailable) {
            mHasSplitAudioVideo = isSplitAudioVideoAvailable;
            // This update concerns all M3U8 videos.
            for (RemoteFile file : downloadLinks.values()) {
                if (file.isStream()) continue;
                if (file.isM3u8() && file.getType() == RemoteFile.Type.VIDEO && !file.isHasNoAudio() && !file.isHasSplitAudioVideo())
                    file.setHasNoAudio(true);
            }
        }
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Boolean counterpart of addDownloadLink2: it returns true when a file was added or replaced
     * and false otherwise. The three slots after isSegmentsComplete receive threadsCount,
     * blocksCount (2 when sampling) and maxMirrors, with logoVersion applied through setFileType.
     * A segmented pre-confirmation add also sets mHasSplitAudioVideo and spares files that report
     * split audio/video. Replacement signals no stop flag.
     */
    public boolean addDownloadLink(String url, String pageUrl, String pageTitle, String newFileName, String fileExt, String contentType, long contentLength, boolean isResumable, String cookies
            , String userAgent, List<ThreadInfo> threadInfoList, boolean showPreConfirmationWindow, String duplicacyStrategy, int logoVersion, boolean isSegmented, boolean isSegmentsComplete,
            int threadsCount, int blocksCount, int maxMirrors, boolean startWithoutConfirmation, String chunksSuffix, boolean isMedia, boolean isPausedDownload, double mediaDuration
            , long mediaSegmentsSize, long mSmallestVideoSize, boolean replaceExisting, boolean blockChunking, boolean isStreamingMedia, boolean samplingDownload, String hlsUrlMov, String hlsUrlMp4
            , String aesKeyUrl, String m3u8Headers, boolean manualAesKey, String hlsManualKeyHex, String hlsManualIV) {
        try {
            if (AppUtils.isEmpty(url)) return false;
            if (skippedUrls.contains(url)) return false;
            RemoteFile httpFile;
            httpFile = downloadLinks.get(url);
            if (httpFile == null) {
                for (RemoteFile savedUrl : downloadLinks.values()) {
                    if (savedUrl.isM3u8()) continue;
                    if (isUrlMatches(url, savedUrl.getUrl(false)) || (AppUtils.hostEndsWith(url, AppUtils.extractHost(savedUrl.getUrl(false)))
                            && AppUtils.isEqual(savedUrl.getFileName(), newFileName)
                            && AppUtils.isEqual(savedUrl.getContentType(), contentType) && savedUrl.getLength() == contentLength))
                        return false;
                }

                httpFile = new RemoteFile(url, pageUrl, pageTitle, newFileName, fileExt, contentType, contentLength
                        , isResumable, cookies, userAgent, threadInfoList, showPreConfirmationWindow, duplicacyStrategy,
                        isSegmented, isSegmentsComplete, threadsCount, samplingDownload ? 2 : blocksCount, maxMirrors, startWithoutConfirmation,
                        chunksSuffix, isMedia, isPausedDownload, mediaDuration, mediaSegmentsSize, mSmallestVideoSize,
                        blockChunking, isStreamingMedia, hlsUrlMov, hlsUrlMp4, aesKeyUrl,
                        m3u8Headers, manualAesKey, hlsManualKeyHex, hlsManualIV).setFileType(logoVersion);
                if (!httpFile.isM3u8() && AppUtils.equalsIgnoreCase(httpFile.getContentType(), "video/webm")) httpFile.setHasNoAudio(true);
                if (mHasSplitAudioVideo) {
                    if (!httpFile.isStream() && httpFile.isM3u8() && httpFile.getType() == RemoteFile.Type.VIDEO)
                        httpFile.setHasNoAudio(true);
                } else {
                    if (showPreConfirmationWindow && isSegmented) {
                        // Once this is set, later M3U8 video adds take the split branch and are
                        // marked audio-less on arrival.
                        mHasSplitAudioVideo = true;
                        for (RemoteFile file : downloadLinks.values()) {
                            if (file.isStream()) continue;
                            if (file.isM3u8() && file.getType() == RemoteFile.Type.VIDEO && !file.isHasNoAudio() && !file.isHasSplitAudioVideo())
                                file.setHasNoAudio(true);
                        }
                    }
                }
                if (httpFile.isM3u8()) hasM3u8Links = true;

                downloadLinks.put(url, httpFile);
                return true;
            }

            if (replaceExisting) {
                RemoteFile newFile = new RemoteFile(url, pageUrl, pageTitle, newFileName, fileExt, contentType, contentLength
                        , isResumable, cookies, userAgent, threadInfoList, showPreConfirmationWindow, duplicacyStrategy,
                        isSegmented, isSegmentsComplete, threadsCount, samplingDownload ? 2 : blocksCount, maxMirrors, startWithoutConfirmation,
                        chunksSuffix, isMedia, isPausedDownload, mediaDuration, mediaSegmentsSize, mSmallestVideoSize,
                        blockChunking, isStreamingMedia, hlsUrlMov, hlsUrlMp4, aesKeyUrl,
                        m3u8Headers, manualAesKey, hlsManualKeyHex, hlsManualIV).setFileType(logoVersion);
                if (!newFile.isM3u8() && AppUtils.equalsIgnoreCase(newFile.getContentType(), "video/webm")) newFile.setHasNoAudio(true);
                newFile.setId(httpFile.getId());
                if (TextUtils.isEmpty(newFile.getAdditionalHeaders()))
                    newFile.setAdditionalHeaders(httpFile.getAdditionalHeaders());
                if (mHasSplitAudioVideo) {
                    if (!newFile.isStream() && newFile.isM3u8() && newFile.getType() == RemoteFile.Type.VIDEO)
                        newFile.setHasNoAudio(true);
                } else {
                    if (showPreConfirmationWindow && isSegmented) {
                        mHasSplitAudioVideo = true;
                        for (RemoteFile file : downloadLinks.values()) {
                            if (file.isStream()) continue;
                            if (file.isM3u8() && file.getType() == RemoteFile.Type.VIDEO && !file.isHasNoAudio() && !file.isHasSplitAudioVideo())
                                file.setHasNoAudio(true);
                        }
                    }
                }
                if (newFile.isM3u8()) hasM3u8Links = true;
                downloadLinks.put(url, newFile);
                return true;
            }
            if (TextUtils.isEmpty(httpFile.getAdditionalHeaders()))
                httpFile.setAdditionalHeaders(m3u8Headers);

            return false;
        } catch (Exception ignored) {
            return false;
        }
    }
}
