/*
 * Parses a DASH MPD manifest held in a string into a list of DownloadTask2 tracks, at most one per
 * Representation, each carrying ThreadInfo entries that give the URLs and byte ranges to fetch.
 * parseManifest walks MPD, Period, AdaptationSet and Representation in order, passing base URLs
 * down through resolveBaseUrl and durations through parseDuration, and builds segment URLs from
 * SegmentBase, SegmentList or SegmentTemplate with replaceTemplateString and replaceTemplateValue.
 * When audio tracks exist, each video track can also get merged copies that carry one audio
 * track's threads. The finished list goes through processStatuses, which sorts it, numbers each
 * track's URL, drops tasks flagged as fetch failures and reports their URLs to the callback. Every
 * method is static, and the only shared state is the two compiled patterns.
 */
package app.core;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class MpdParser {
    /**
     * Matches the date part of an ISO 8601 duration after the leading P is removed: optional
     * years, months, weeks and days, each as digits and dots before its letter, then an optional
     * T. Every group is optional, so find() always matches, at worst an empty string at index 0.
     * Because the T is included, its end position marks where the time part starts.
     */
    public static final Pattern DATE_DURATION_PATTERN = Pattern.compile("(([\\d|.]+)Y)?(([\\d|.]+)M)?(([\\d|.]+)W)?(([\\d|.]+)D)?(T)?");
    /**
     * Matches the time part of an ISO 8601 duration: optional hours, minutes and seconds, each a
     * number with dots allowed. Since every group is optional it matches even an unrelated string,
     * and then yields zero for every unit.
     */
    public static final Pattern TIME_DURATION_PATTERN = Pattern.compile("(([\\d|.]+)H)?(([\\d|.]+)M)?(([\\d|.]+)S)?");

    /**
     * Returns only direct element children of parent whose tag equals name ignoring case, in
     * document order. Text, comment and other non-element nodes are skipped, and grandchildren are
     * not searched, unlike getElementsByTagName. The result is a new list, possibly empty, never
     * null, so callers test size() rather than null.
     */
    public static List getChildElements(Element parent, String name) {
        NodeList childrenList = parent.getChildNodes();
        if (childrenList.getLength() == 0) {
            return new ArrayList<Element>(0);
        }
        List list = new ArrayList(childrenList.getLength());
        for (int i = 0; i < childrenList.getLength(); i++) {
            Node childNode = childrenList.item(i);
            if (childNode instanceof Element) {
                Element childElem = (Element) childNode;
                if (childElem.getTagName().equalsIgnoreCase(name)) {
                    list.add(childElem);
                }
            }
        }
        return list;
    }

    /**
     * Maps a MIME or content type string to a track kind. A prefix of "video" wins first, then any
     * "audio", then any "text", which becomes SUBTITLE. Anything else, including an empty string,
     * falls back to VIDEO, so an unlabeled representation is treated as video.
     */
    public static DownloadTask2.MediaType parseMediaType(String mediaType) {
        DownloadTask2.MediaType mediaType2;
        if (mediaType.startsWith("video")) {
            mediaType2 = DownloadTask2.MediaType.VIDEO;
        } else if (mediaType.contains("audio")) {
            mediaType2 = DownloadTask2.MediaType.AUDIO;
        } else if (mediaType.contains("text")) {
            mediaType2 = DownloadTask2.MediaType.SUBTITLE;
        } else {
            mediaType2 = DownloadTask2.MediaType.VIDEO;
        }
        return mediaType2;
    }

    /**
     * Computes the base URL pair for one manifest level. The key is built with AppUtils.joinUrl
     * and the value with UrlResolver.resolveUrl, both from the inherited pair and this element's
     * own BaseURL. The first direct BaseURL child with non-blank text wins. With no usable BaseURL
     * the inherited pair is returned as is, so a Representation without one keeps its
     * AdaptationSet's base.
     */
    public static StringPair resolveBaseUrl(Element parent, StringPair... baseUrls) {
        List baseUrlElementList = getChildElements(parent, "BaseURL");
        // The first non-null inherited pair, or an empty pair when none is given, so the getKey()
        // and getValue() calls below never see a null pair.
        StringPair baseUrl = firstNonNull(baseUrls);
        if (baseUrlElementList.size() > 0) {
            for (int i = 0; i < baseUrlElementList.size(); i++) {
                String resolvedBaseUrl = ((Node) baseUrlElementList.get(i)).getTextContent().trim();
                if (!TextUtils.isEmpty(resolvedBaseUrl)) {
                    return new StringPair(AppUtils.joinUrl(baseUrl.getKey(), resolvedBaseUrl), UrlResolver.resolveUrl(baseUrl.getValue(), resolvedBaseUrl));
                }
            }
            return baseUrl;
        }
        return baseUrl;
    }

    /**
     * Finalizes parsed tracks. It sorts them with TrackComparator, gives each a URL made of
     * prevUrl plus "?" or "&" and its 1-based position, keeps those not flagged isFetchFailed, and
     * tells the callback which URLs failed. It returns null for a null list. It empties the
     * caller's list before returning, so only the returned list holds the tracks.
     */
    public static List processStatuses(String prevUrl, List resourceList, ResourceLoader.ResourceCallback callback) {
        if (resourceList == null) {
            return null;
        }
        boolean basePrevUrl = false;
        // Sorting comes first so that the numbers appended below follow the comparator's order
        // rather than the parse order.
        Collections.sort(resourceList, new TrackComparator());
        boolean prvUrlHasParam = prevUrl.contains("?");
        List list = new ArrayList(resourceList.size());
        Set<String> set = new HashSet();
        // Running 1-based index source. It counts every task, failed or not, so the numbers match
        // positions in the sorted list even when some tasks are dropped.
        int closeUrl = 0;
        for (DownloadTask2 tInfo : (List<DownloadTask2>) resourceList) {
            // With an empty prevUrl, the first task's first thread URL becomes the base. From then
            // on prevUrl is non-empty, so all later tasks reuse that same base.
            if (TextUtils.isEmpty(prevUrl)) {
                prevUrl = ((ThreadInfo) tInfo.getThreads().get(0)).getUrl();
                prvUrlHasParam = prevUrl.contains("?");
                tInfo.setUrl(new StringBuilder().append(prevUrl).append(prvUrlHasParam ? "&" : "?").append(closeUrl + 1).toString());
            } else {
                tInfo.setUrl(new StringBuilder().append(prevUrl).append(prvUrlHasParam ? "&" : "?").append(closeUrl + 1).toString());
            }
            // Failed tasks are never kept. Their URLs are collected only when a callback exists,
            // and this includes m3u8 raw URLs resolved against the task's base URL.
            if (tInfo.isFetchFailed()) {
                if (callback != null) {
                    for (ThreadInfo threadInfo : (ArrayList<ThreadInfo>) tInfo.getThreads()) {
                        set.add(threadInfo.getUrl());
                        if (!TextUtils.isEmpty(threadInfo.getM3u8RawUrl())) {
                            set.add(UrlResolver.resolveUrl(tInfo.getBaseUrl(true), threadInfo.getM3u8RawUrl()));
                        }
                    }
                    // A single severe failure is enough to set the flag passed to the callback.
                    if (tInfo.isSevere()) {
                        basePrevUrl = true;
                    }
                }
            } else {
                list.add(tInfo);
            }
            closeUrl++;
        }
        // The callback runs whenever one is given, even if the set is empty and nothing failed.
        if (callback != null) {
            callback.resourcesNotFetched(set, basePrevUrl);
        }
        // The set is cleared right after the callback returns, so a callback that keeps the
        // reference will later find it empty.
        set.clear();
        resourceList.clear();
        return list;
    }

    /**
     * Converts a duration string to whole seconds, truncating any fraction. ISO 8601 "P…" forms
     * count a year as 365 days and a month as 30 days. Strings without P are read as a time part
     * only, with an optional leading T. Empty or null input gives 0.
     */
    public static long parseDuration(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        String dString = s.toUpperCase();
        // Once a P is seen, this branch always returns, because DATE_DURATION_PATTERN always finds
        // a match, even an empty one. The fallback below only handles strings without P.
        if (dString.startsWith("P")) {
            dString = dString.substring(1);
            Matcher matcher = DATE_DURATION_PATTERN.matcher(dString);
            if (matcher.find()) {
                // The multipliers are seconds per year (365 days), month (30 days), week and day.
                // Missing groups are parsed with the 0.0 fallback, so each absent unit adds
                // nothing.
                double duration = (AppUtils.parseDouble(matcher.group(2), 0.0d) * 3.1536E7d) + (AppUtils.parseDouble(matcher.group(4), 0.0d) * 2.592E6d) + (AppUtils.parseDouble(matcher.group(6), 0.0d) * 604800.0d) + (AppUtils.parseDouble(matcher.group(8), 0.0d) * 86400.0d);
                // The date match ends just after the T when one is present. For "1DT2H" it ends at
                // index 3, so "2H" is left for the time pattern, giving 86400 + 7200 = 93600.
                int position = matcher.end();
                // For "PT1H2M3.5S" the date pattern matches only "T". The remainder "1H2M3.5S"
                // then gives 3600 + 120 + 3.5, truncated to 3723. Because of that T, the 2M here
                // counts as minutes and not months.
                if (dString.length() > position) {
                    Matcher timeMatcher = TIME_DURATION_PATTERN.matcher(dString.substring(position));
                    if (timeMatcher.find()) {
                        duration += (AppUtils.parseDouble(timeMatcher.group(2), 0.0d) * 3600.0d) + (AppUtils.parseDouble(timeMatcher.group(4), 0.0d) * 60.0d) + AppUtils.parseDouble(timeMatcher.group(6), 0.0d);
                    }
                }
                return (long) duration;
            }
        }
        // Accepts bare time forms such as "T30S" or "1H2M". An unrelated string still matches the
        // time pattern emptily and yields 0.
        if (dString.startsWith("T")) {
            dString = dString.substring(1);
        }
        Matcher matcher2 = TIME_DURATION_PATTERN.matcher(dString);
        if (matcher2.find()) {
            return (long) ((AppUtils.parseDouble(matcher2.group(2), 0.0d) * 3600.0d) + (AppUtils.parseDouble(matcher2.group(4), 0.0d) * 60.0d) + AppUtils.parseDouble(matcher2.group(6), 0.0d));
        }
        return 0;
    }

    /**
     * Parses MPD XML into download tracks and returns processStatuses' result, or null when there
     * is no MPD element or anything throws. An error inside one Representation only skips that
     * representation. A segment template lacking timing data stops the whole walk, keeping the
     * tracks already built. Base URL pairs start as (originalUrl, originalUrl) and narrow at each
     * level.
     */
    public static List parseManifest(String originalUrl, String content, String title, ResourceLoader.ResourceCallback callback) {
        try {
            // External general and parameter entities are turned off so the parser does not load
            // outside resources named in the manifest. If the platform parser rejects these
            // features, parsing goes on with its defaults.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the platform parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(content)));
            document.setDocumentURI(originalUrl);
            // getElementsByTagName searches all descendants, so an MPD element nested anywhere is
            // found. Only the first one is used.
            NodeList mpdElements = document.getElementsByTagName("MPD");
            if (mpdElements.getLength() == 0) {
                return null;
            }
            Element mpdElement = (Element) mpdElements.item(0);
            StringPair resolveBaseUrl = resolveBaseUrl(mpdElement, new StringPair(originalUrl, originalUrl));
            String attrMediaDuration = mpdElement.getAttribute("mediaPresentationDuration");
            // Presentation duration in seconds, or 0 when the attribute is absent. It serves as
            // the fallback duration for each Period.
            long presentationDuration = parseDuration(attrMediaDuration);
            List trackList = new ArrayList();
            Map mediaTracks = new HashMap();
            NodeList pElemList = mpdElement.getElementsByTagName("Period");
            // Leaving this loop stops parsing and keeps the tracks found so far
            periods:
            for (int i = 0; i < pElemList.getLength(); i++) {
                Element pElem = (Element) pElemList.item(i);
                StringPair resolveBaseUrl2 = resolveBaseUrl(pElem, resolveBaseUrl);
                String attrPeriodDuration = pElem.getAttribute("duration");
                long periodDuration = parseDuration(attrPeriodDuration);
                // A Period without its own positive duration inherits the presentation duration.
                // Both can be 0, and that later decides whether a template without a timeline can
                // be expanded.
                if (periodDuration <= 0) {
                    periodDuration = presentationDuration;
                }
                // Like the Representation lookup below, this collects all descendants, not only
                // direct children.
                NodeList aSetList = pElem.getElementsByTagName("AdaptationSet");
                for (int j = 0; j < aSetList.getLength(); j++) {
                    Element aSetElem = (Element) aSetList.item(j);
                    // The check covers every descendant ContentProtection, including ones declared
                    // inside individual Representations, and the result applies to every track of
                    // this set.
                    boolean isProtected = aSetElem.getElementsByTagName("ContentProtection").getLength() > 0;
                    Element segTemplate = null;
                    // The adaptation set's own SegmentTemplate. It is used whole when a
                    // Representation has neither SegmentList nor SegmentTemplate nor SegmentBase,
                    // and as a source of missing timescale, duration and startNumber for a
                    // Representation's own template.
                    List templateElems = getChildElements(aSetElem, "SegmentTemplate");
                    if (templateElems.size() > 0) {
                        segTemplate = (Element) templateElems.get(0);
                    }
                    StringPair aBaseUrl = resolveBaseUrl(aSetElem, resolveBaseUrl2);
                    NodeList repList = aSetElem.getElementsByTagName("Representation");
                    String language = aSetElem.getAttribute("lang");
                    // mimeType takes priority over contentType. The result is normalized by
                    // AppUtils.normalize and serves as the last fallback for media type and MIME
                    // type.
                    String aTypeMime = AppUtils.normalize(AppUtils.firstNonEmptyString(aSetElem.getAttribute("mimeType"), aSetElem.getAttribute("contentType")));
                    for (int k = 0; k < repList.getLength(); k++) {
                        // Each Representation is isolated in its own try block: a Throwable prints
                        // its trace and the loop moves to the next one. A labeled break out of
                        // this block still ends the Period loop.
                        try {
                            Element repElem = (Element) repList.item(k);
                            String repId = repElem.getAttribute("id");
                            String repBandwidth = repElem.getAttribute("bandwidth");
                            StringPair repBaseUrl = resolveBaseUrl(repElem, aBaseUrl);
                            String repMime = AppUtils.normalize(AppUtils.firstNonEmptyString(repElem.getAttribute("mimeType"), repElem.getAttribute("contentType")));
                            String manifestContentType = "";
                            // ContentComponent children can override the type. Any video component
                            // beats audio, and audio beats text, so a muxed audio-and-video
                            // component list counts as video.
                            List componentList = getChildElements(repElem, "ContentComponent");
                            if (componentList.size() > 0) {
                                Set<String> contentTypes = new HashSet(componentList.size());
                                for (int n = 0; n < componentList.size(); n++) {
                                    Element componentElem = (Element) componentList.get(n);
                                    String cMimeType = AppUtils.normalize(componentElem.getAttribute("mimeType"));
                                    String cContentType = AppUtils.normalize(componentElem.getAttribute("contentType"));
                                    boolean compIsTypeVideo = cMimeType.contains("video") || cContentType.contains("video");
                                    if (compIsTypeVideo) {
                                        contentTypes.add("video");
                                    } else if (cMimeType.contains("audio") || cContentType.contains("audio")) {
                                        contentTypes.add("audio");
                                    } else if (cMimeType.contains("text") || cContentType.contains("text")) {
                                        contentTypes.add("text");
                                    }
                                }
                                if (contentTypes.contains("video")) {
                                    manifestContentType = "video";
                                } else if (contentTypes.contains("audio")) {
                                    manifestContentType = "audio";
                                } else if (contentTypes.contains("text")) {
                                    manifestContentType = "text";
                                }
                            }
                            DownloadTask2 track = new DownloadTask2(originalUrl);
                            track.setContentProtected(isProtected);
                            track.setSupported(true);
                            track.setDuration((double) periodDuration);
                            track.setSeekable(true);
                            // Type precedence is the Representation's own MIME or content type,
                            // then the ContentComponent result, then the AdaptationSet's type.
                            DownloadTask2.MediaType trackMediaType = parseMediaType(AppUtils.firstNonEmptyString(repMime, manifestContentType, aTypeMime));
                            track.setMediaType(trackMediaType);
                            if (trackMediaType != DownloadTask2.MediaType.SUBTITLE) {
                                // Estimated size in bytes is bandwidth in bits per second, times
                                // seconds, divided by 8. For example, 800000 and a 60-second
                                // period give 6,000,000. Subtitle tracks keep no estimate.
                                track.setByteSize(AppUtils.toLong(repBandwidth) * periodDuration / 8);
                            }
                            String width = repElem.getAttribute("width");
                            String height = repElem.getAttribute("height");
                            track.setLanguage(language);
                            String sQualityName = repElem.getAttribute("FBQualityLabel");
                            // A label is set only when both width and height exist. FBQualityLabel
                            // is preferred, otherwise the label is height first, such as
                            // "720x1280".
                            if (!(TextUtils.isEmpty(width) || TextUtils.isEmpty(height))) {
                                if (!TextUtils.isEmpty(sQualityName)) {
                                    track.setLabel(sQualityName);
                                } else {
                                    track.setLabel(height + "x" + width);
                                }
                                track.setWidth(AppUtils.parseInt(width, 0));
                                track.setHeight(AppUtils.parseInt(height, 0));
                            }
                            // SegmentBase describes one file addressed by byte ranges. fbBaseUrl
                            // stays set for the whole-file thread added further down when no
                            // SegmentList or SegmentTemplate follows.
                            List fbList = getChildElements(repElem, "SegmentBase");
                            List threads = new ArrayList();
                            StringPair fbBaseUrl = null;
                            if (fbList.size() > 0) {
                                Element fbElem = (Element) fbList.get(0);
                                fbBaseUrl = resolveBaseUrl(fbElem, repBaseUrl);
                                // indexRange becomes a separate thread of type 2, placed after the
                                // type 1 initialization thread.
                                String firstRange = fbElem.getAttribute("indexRange");
                                List initList = getChildElements(fbElem, "Initialization");
                                if (initList.size() > 0) {
                                    Element initEl = (Element) initList.get(0);
                                    // A range "0-861" splits into start 0 and end 861. A missing
                                    // part falls back to 0 through AppUtils.parseLong.
                                    String[] r = initEl.getAttribute("range").split("-");
                                    long rangeStart = r.length > 0 ? AppUtils.parseLong(r[0], 0) : 0;
                                    long rangeEnd = r.length > 1 ? AppUtils.parseLong(r[1], 0) : 0;
                                    // No initialization or index thread is built from this element
                                    // when it carries an FBFirstSegmentRange attribute.
                                    if (!fbElem.hasAttribute("FBFirstSegmentRange")) {
                                        String sourceUrl = initEl.getAttribute("sourceURL");
                                        if (!TextUtils.isEmpty(sourceUrl)) {
                                            threads.add(new ThreadInfo(threads.size(), "", rangeStart, rangeEnd, 0, 0).setUrls(AppUtils.joinUrl(fbBaseUrl.getKey(), sourceUrl), UrlResolver.resolveUrl(fbBaseUrl.getValue(), sourceUrl)).setM3u8ThreadType(1));
                                        } else if (!TextUtils.isEmpty(fbBaseUrl.getKey())) {
                                            threads.add(new ThreadInfo(threads.size(), "", rangeStart, rangeEnd, 0, 0).setUrls(fbBaseUrl.getKey(), fbBaseUrl.getValue()).setM3u8ThreadType(1));
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(firstRange)) {
                                    String[] r2 = firstRange.split("-");
                                    long rangeStart2 = r2.length > 0 ? AppUtils.parseLong(r2[0], 0) : 0;
                                    long rangeEnd2 = r2.length > 1 ? AppUtils.parseLong(r2[1], 0) : 0;
                                    if (!fbElem.hasAttribute("FBFirstSegmentRange")) {
                                        threads.add(new ThreadInfo(threads.size(), "", rangeStart2, rangeEnd2, 0, 0).setUrls(fbBaseUrl.getKey(), fbBaseUrl.getValue()).setM3u8ThreadType(2));
                                    }
                                }
                            }
                            List aList = getChildElements(repElem, "SegmentList");
                            if (aList.size() > 0) {
                                Element sElem2 = (Element) aList.get(0);
                                List sURL = getChildElements(sElem2, "SegmentURL");
                                // A SegmentList with no SegmentURL entries makes this
                                // representation produce no track at all, because continue moves
                                // straight to the next Representation.
                                if (sURL.size() <= 0) {
                                    continue;
                                }
                                StringPair sBaseUrl = resolveBaseUrl(sElem2, repBaseUrl);
                                // $RepresentationID$ and $Bandwidth$ are filled in first. Numeric
                                // values may use a width format, such as $Bandwidth%08d$.
                                String segInit2 = replaceTemplateString(replaceTemplateString(sElem2.getAttribute("initialization"), "RepresentationID", repId), "Bandwidth", repBandwidth);
                                // An initialization attribute takes priority over an
                                // Initialization child. With the attribute, the init thread has no
                                // byte range.
                                if (TextUtils.isEmpty(segInit2)) {
                                    List initList3 = getChildElements(sElem2, "Initialization");
                                    if (initList3.size() > 0) {
                                        Element initEl3 = (Element) initList3.get(0);
                                        String[] r4 = initEl3.getAttribute("range").split("-");
                                        long rangeStart4 = r4.length > 0 ? AppUtils.parseLong(r4[0], 0) : 0;
                                        long rangeEnd4 = r4.length > 1 ? AppUtils.parseLong(r4[1], 0) : 0;
                                        if (!sElem2.hasAttribute("FBFirstSegmentRange")) {
                                            String sourceUrl3 = initEl3.getAttribute("sourceURL");
                                            if (!TextUtils.isEmpty(sourceUrl3)) {
                                                threads.add(new ThreadInfo(threads.size(), "", rangeStart4, rangeEnd4, 0, 0).setUrls(AppUtils.joinUrl(sBaseUrl.getKey(), sourceUrl3), UrlResolver.resolveUrl(sBaseUrl.getValue(), sourceUrl3)).setM3u8ThreadType(1));
                                            } else if (!TextUtils.isEmpty(sBaseUrl.getKey())) {
                                                threads.add(new ThreadInfo(threads.size(), "", rangeStart4, rangeEnd4, 0, 0).setUrls(sBaseUrl.getKey(), sBaseUrl.getValue()).setM3u8ThreadType(1));
                                            }
                                        }
                                    }
                                } else {
                                    threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(sBaseUrl.getKey(), segInit2), UrlResolver.resolveUrl(sBaseUrl.getValue(), segInit2)).setM3u8ThreadType(1));
                                }
                                // Each SegmentURL adds one thread in document order. Its id is its
                                // index in threads, so ids run on from any initialization threads
                                // before it.
                                for (int n3 = 0; n3 < sURL.size(); n3++) {
                                    Element segment = (Element) sURL.get(n3);
                                    String defUrl = AppUtils.joinUrl(sBaseUrl.getKey(), segment.getAttribute("media"));
                                    String defUrl2 = UrlResolver.resolveUrl(sBaseUrl.getValue(), segment.getAttribute("media"));
                                    String mediaRange = segment.getAttribute("mediaRange");
                                    ThreadInfo segmentInfo;
                                    // A mediaRange like "500-999" makes the thread a byte-range
                                    // request on the segment URL. Without one, the whole URL is
                                    // fetched.
                                    if (!TextUtils.isEmpty(mediaRange)) {
                                        String[] sizeStrings = mediaRange.split("-");
                                        long rangeStart5 = sizeStrings.length > 0 ? AppUtils.parseLong(sizeStrings[0], 0) : 0;
                                        long rangeEnd5 = sizeStrings.length > 1 ? AppUtils.parseLong(sizeStrings[1], 0) : 0;
                                        segmentInfo = new ThreadInfo(threads.size(), "", rangeStart5, rangeEnd5, 0, 0).setHasByteRange(true).setUrls(defUrl, defUrl2);
                                    } else {
                                        segmentInfo = new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(defUrl, defUrl2);
                                    }
                                    threads.add(segmentInfo);
                                }
                            } else {
                                // A Representation's own SegmentTemplate is checked only when it
                                // has no SegmentList.
                                List xList = getChildElements(repElem, "SegmentTemplate");
                                if (xList.size() > 0) {
                                    Element xElem = (Element) xList.get(0);
                                    StringPair xBaseUrl = resolveBaseUrl(xElem, repBaseUrl);
                                    String segMedia = replaceTemplateString(replaceTemplateString(xElem.getAttribute("media"), "RepresentationID", repId), "Bandwidth", repBandwidth);
                                    String segInit = replaceTemplateString(replaceTemplateString(xElem.getAttribute("initialization"), "RepresentationID", repId), "Bandwidth", repBandwidth);
                                    if (!TextUtils.isEmpty(segInit)) {
                                        threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), segInit), UrlResolver.resolveUrl(xBaseUrl.getValue(), segInit)).setM3u8ThreadType(1));
                                    } else {
                                        List initList2 = getChildElements(xElem, "Initialization");
                                        if (initList2.size() > 0) {
                                            Element initEl2 = (Element) initList2.get(0);
                                            String[] r3 = initEl2.getAttribute("range").split("-");
                                            long rangeStart3 = r3.length > 0 ? AppUtils.parseLong(r3[0], 0) : 0;
                                            long rangeEnd3 = r3.length > 1 ? AppUtils.parseLong(r3[1], 0) : 0;
                                            if (!xElem.hasAttribute("FBFirstSegmentRange")) {
                                                String sourceUrl2 = initEl2.getAttribute("sourceURL");
                                                if (!TextUtils.isEmpty(sourceUrl2)) {
                                                    threads.add(new ThreadInfo(threads.size(), "", rangeStart3, rangeEnd3, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), sourceUrl2), UrlResolver.resolveUrl(xBaseUrl.getValue(), sourceUrl2)).setM3u8ThreadType(1));
                                                } else if (!TextUtils.isEmpty(xBaseUrl.getKey())) {
                                                    threads.add(new ThreadInfo(threads.size(), "", rangeStart3, rangeEnd3, 0, 0).setUrls(xBaseUrl.getKey(), xBaseUrl.getValue()).setM3u8ThreadType(1));
                                                }
                                            }
                                        }
                                    }
                                    List segmentTimelineList = getChildElements(xElem, "SegmentTimeline");
                                    List sList = null;
                                    if (segmentTimelineList.size() > 0) {
                                        sList = getChildElements((Element) segmentTimelineList.get(0), "S");
                                    }
                                    // A SegmentTimeline lists S entries. Without startNumber, URLs
                                    // use $Time$; with it, they use $Number$ and only the repeat
                                    // counts matter.
                                    if (sList != null && sList.size() > 0) {
                                        if (!xElem.hasAttribute("startNumber")) {
                                            long time = 0;
                                            for (int n = 0; n < sList.size(); n++) {
                                                Element sElem = (Element) sList.get(n);
                                                // A t attribute resets the running time; otherwise
                                                // the time continues from the end of the previous
                                                // entry.
                                                if (sElem.hasAttribute("t")) {
                                                    time = AppUtils.parseLong(sElem.getAttribute("t"), 0);
                                                }
                                                // r counts extra repeats, so r=2 gives three
                                                // segments. For example, t=0, d=2000, r=2 gives
                                                // times 0, 2000 and 4000.
                                                int repeatCount = sElem.hasAttribute("r") ? AppUtils.parseInt(sElem.getAttribute("r"), 0) + 1 : 1;
                                                long duration = AppUtils.parseLong(sElem.getAttribute("d"), 0);
                                                for (int m = 0; m < repeatCount; m++) {
                                                    threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Time", time)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Time", time))));
                                                    time += duration;
                                                }
                                            }
                                        } else {
                                            int segmentNumber = AppUtils.parseInt(xElem.getAttribute("startNumber"), 0);
                                            int segmentCount = 0;
                                            // Total segments are one for the first S, plus one for
                                            // each later S, plus all r values, with a missing r
                                            // parsed as 0. Three S entries with r=2 only on the
                                            // first give segmentCount 2+1+1=4, so five URLs from
                                            // startNumber upward.
                                            for (int n = 0; n < sList.size(); n++) {
                                                Element sElem = (Element) sList.get(n);
                                                if (n != 0) {
                                                    segmentCount++;
                                                }
                                                segmentCount += AppUtils.parseInt(sElem.getAttribute("r"), 0);
                                            }
                                            threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", segmentNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", segmentNumber))));
                                            for (int m = 0; m < segmentCount; m++) {
                                                segmentNumber++;
                                                threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", segmentNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", segmentNumber))));
                                            }
                                        }
                                    } else if (periodDuration > 0) {
                                        // Without a timeline, the segment count is derived from
                                        // the period duration, the timescale and the segment
                                        // duration.
                                        long timescale = AppUtils.parseLong(xElem.getAttribute("timescale"), 0);
                                        long segDuration = AppUtils.parseLong(xElem.getAttribute("duration"), 0);
                                        // Missing timing values are taken from the adaptation
                                        // set's template. If either is still missing, the labeled
                                        // break ends all Period parsing, not just this
                                        // Representation.
                                        if (timescale <= 0 || segDuration <= 0) {
                                            if (segTemplate != null) {
                                                if (timescale <= 0) {
                                                    timescale = AppUtils.parseLong(segTemplate.getAttribute("timescale"), 0);
                                                }
                                                if (segDuration <= 0) {
                                                    segDuration = AppUtils.parseLong(segTemplate.getAttribute("duration"), 0);
                                                }
                                            }
                                            if (timescale <= 0 || segDuration <= 0) {
                                                break periods;
                                            }
                                        }
                                        // eptDelta is converted from timescale units to seconds
                                        // and subtracted from the period duration before counting.
                                        double ept = AppUtils.parseDouble(xElem.getAttribute("eptDelta"), 0.0d) / ((double) timescale);
                                        int startNumber;
                                        // startNumber is taken first from this template, then from
                                        // the adaptation set's template, and otherwise defaults to
                                        // 1.
                                        if (xElem.hasAttribute("startNumber")) {
                                            startNumber = AppUtils.parseInt(xElem.getAttribute("startNumber"), 0);
                                        } else if (segTemplate != null && segTemplate.hasAttribute("startNumber")) {
                                            startNumber = AppUtils.parseInt(segTemplate.getAttribute("startNumber"), 0);
                                        } else {
                                            startNumber = 1;
                                        }
                                        // One is subtracted because the first URL is added before
                                        // the loop. For example, a 60 s period, timescale 1000 and
                                        // duration 4000 give ceil(15) - 1 = 14, so 15 URLs
                                        // numbered 1 to 15.
                                        int segmentCount = (int) Math.ceil((periodDuration - ept) * (double) timescale / segDuration) - 1;
                                        threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", startNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", startNumber))));
                                        for (int m = 0; m < segmentCount; m++) {
                                            startNumber++;
                                            threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", startNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", startNumber))));
                                        }
                                    } else {
                                        // A template with neither a timeline nor a positive period
                                        // duration cannot be expanded, so parsing stops here and
                                        // keeps the tracks built so far.
                                        break periods;
                                    }
                                } else if (fbList.size() <= 0) {
                                    if (segTemplate != null) {
                                        // Template declared on the adaptation set
                                        StringPair xBaseUrl = resolveBaseUrl(segTemplate, repBaseUrl);
                                        // Same expansion as for the Representation's own template,
                                        // but every value, including startNumber, timescale and
                                        // duration, comes from the adaptation set's template
                                        // alone.
                                        String segMedia = replaceTemplateString(replaceTemplateString(segTemplate.getAttribute("media"), "RepresentationID", repId), "Bandwidth", repBandwidth);
                                        String segInit = replaceTemplateString(replaceTemplateString(segTemplate.getAttribute("initialization"), "RepresentationID", repId), "Bandwidth", repBandwidth);
                                        if (!TextUtils.isEmpty(segInit)) {
                                            threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), segInit), UrlResolver.resolveUrl(xBaseUrl.getValue(), segInit)).setM3u8ThreadType(1));
                                        } else {
                                            List initList2 = getChildElements(segTemplate, "Initialization");
                                            if (initList2.size() > 0) {
                                                Element initEl2 = (Element) initList2.get(0);
                                                String[] r3 = initEl2.getAttribute("range").split("-");
                                                long rangeStart3 = r3.length > 0 ? AppUtils.parseLong(r3[0], 0) : 0;
                                                long rangeEnd3 = r3.length > 1 ? AppUtils.parseLong(r3[1], 0) : 0;
                                                if (!segTemplate.hasAttribute("FBFirstSegmentRange")) {
                                                    String sourceUrl2 = initEl2.getAttribute("sourceURL");
                                                    if (!TextUtils.isEmpty(sourceUrl2)) {
                                                        threads.add(new ThreadInfo(threads.size(), "", rangeStart3, rangeEnd3, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), sourceUrl2), UrlResolver.resolveUrl(xBaseUrl.getValue(), sourceUrl2)).setM3u8ThreadType(1));
                                                    } else if (!TextUtils.isEmpty(xBaseUrl.getKey())) {
                                                        threads.add(new ThreadInfo(threads.size(), "", rangeStart3, rangeEnd3, 0, 0).setUrls(xBaseUrl.getKey(), xBaseUrl.getValue()).setM3u8ThreadType(1));
                                                    }
                                                }
                                            }
                                        }
                                        List segmentTimelineList = getChildElements(segTemplate, "SegmentTimeline");
                                        List sList = null;
                                        if (segmentTimelineList.size() > 0) {
                                            sList = getChildElements((Element) segmentTimelineList.get(0), "S");
                                        }
                                        if (sList != null && sList.size() > 0) {
                                            if (!segTemplate.hasAttribute("startNumber")) {
                                                long time = 0;
                                                for (int n = 0; n < sList.size(); n++) {
                                                    Element sElem = (Element) sList.get(n);
                                                    if (sElem.hasAttribute("t")) {
                                                        time = AppUtils.parseLong(sElem.getAttribute("t"), 0);
                                                    }
                                                    int repeatCount = sElem.hasAttribute("r") ? AppUtils.parseInt(sElem.getAttribute("r"), 0) + 1 : 1;
                                                    long duration = AppUtils.parseLong(sElem.getAttribute("d"), 0);
                                                    for (int m = 0; m < repeatCount; m++) {
                                                        threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Time", time)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Time", time))));
                                                        time += duration;
                                                    }
                                                }
                                            } else {
                                                int segmentNumber = AppUtils.parseInt(segTemplate.getAttribute("startNumber"), 0);
                                                int segmentCount = 0;
                                                for (int n = 0; n < sList.size(); n++) {
                                                    Element sElem = (Element) sList.get(n);
                                                    if (n != 0) {
                                                        segmentCount++;
                                                    }
                                                    segmentCount += AppUtils.parseInt(sElem.getAttribute("r"), 0);
                                                }
                                                threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", segmentNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", segmentNumber))));
                                                for (int m = 0; m < segmentCount; m++) {
                                                    segmentNumber++;
                                                    threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", segmentNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", segmentNumber))));
                                                }
                                            }
                                        } else if (periodDuration > 0) {
                                            long timescale = AppUtils.parseLong(segTemplate.getAttribute("timescale"), 0);
                                            long segDuration = AppUtils.parseLong(segTemplate.getAttribute("duration"), 0);
                                            // Unlike the branch above, there is no further
                                            // fallback; missing timing ends Period parsing.
                                            if (timescale > 0 && segDuration > 0) {
                                                double ept = AppUtils.parseDouble(segTemplate.getAttribute("eptDelta"), 0.0d) / ((double) timescale);
                                                int startNumber;
                                                if (segTemplate.hasAttribute("startNumber")) {
                                                    startNumber = AppUtils.parseInt(segTemplate.getAttribute("startNumber"), 0);
                                                } else {
                                                    startNumber = 1;
                                                }
                                                int segmentCount = (int) Math.ceil((periodDuration - ept) * (double) timescale / segDuration) - 1;
                                                threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", startNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", startNumber))));
                                                for (int m = 0; m < segmentCount; m++) {
                                                    startNumber++;
                                                    threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(AppUtils.joinUrl(xBaseUrl.getKey(), replaceTemplateValue(segMedia, "Number", startNumber)), UrlResolver.resolveUrl(xBaseUrl.getValue(), replaceTemplateValue(segMedia, "Number", startNumber))));
                                                }
                                            } else {
                                                break periods;
                                            }
                                        } else {
                                            break periods;
                                        }
                                    } else if (repBaseUrl.getKey().length() > 0 && !originalUrl.equals(repBaseUrl.getKey())) {
                                        // Without any segment description the Representation is
                                        // one plain file at its base URL. It is skipped when that
                                        // URL is empty or still the manifest URL, so the manifest
                                        // itself is not taken as media.
                                        threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(repBaseUrl.getKey(), repBaseUrl.getValue()));
                                    }
                                } else {
                                    // After SegmentBase's initialization and index threads, this
                                    // whole-file thread fetches the media at the SegmentBase base
                                    // URL.
                                    threads.add(new ThreadInfo(threads.size(), "", 0, 0, 0, 0).setUrls(fbBaseUrl.getKey(), fbBaseUrl.getValue()));
                                }
                            }
                            // Representations that produced no URLs are dropped without a track.
                            if (threads.size() <= 0) {
                                continue;
                            }
                            String qualifiedFilename = ((ThreadInfo) threads.get(0)).getUrl();
                            String fileName = AppUtils.resolveFileName(qualifiedFilename, null, null, title);
                            // The file name comes from the first URL, unless that looks like an
                            // init segment ("init.…") and another URL exists, in which case the
                            // second URL is used.
                            if (threads.size() > 1 && fileName.toLowerCase().startsWith("init.")) {
                                fileName = AppUtils.resolveFileName(((ThreadInfo) threads.get(1)).getUrl(), null, null, title);
                            }
                            String fileName2 = fileName.toLowerCase();
                            String mimeType = null;
                            // A ContentComponent type sets the container: a ".ts" name gives
                            // MPEG-TS, anything else MP4. Text uses the MIME type inferred from
                            // the name, or "text/vtt".
                            if (!TextUtils.isEmpty(manifestContentType)) {
                                if (manifestContentType.contains("video")) {
                                    if (fileName2.endsWith(".ts")) {
                                        mimeType = "video/mp2t";
                                    } else {
                                        mimeType = "video/mp4";
                                    }
                                } else if (manifestContentType.contains("audio")) {
                                    if (fileName2.endsWith(".ts")) {
                                        mimeType = "audio/mp2t";
                                    } else {
                                        mimeType = "audio/mp4";
                                    }
                                } else if (manifestContentType.contains("text")) {
                                    mimeType = AppUtils.firstNonEmptyString(AppUtils.getMimeTypeFromName(fileName), "text/vtt");
                                }
                            }
                            // Otherwise the Representation's MIME type is used, then the
                            // AdaptationSet's. mimeType is still empty at this point, so in effect
                            // it is skipped.
                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = AppUtils.firstNonEmptyString(repMime, mimeType, aTypeMime);
                            }
                            track.setMimeType(mimeType);
                            track.setContentType(mimeType);
                            // Subtitles are never marked merged. Other tracks follow
                            // AppUtils.isMp4Enabled(true).
                            boolean merged = trackMediaType != DownloadTask2.MediaType.SUBTITLE && AppUtils.isMp4Enabled(true);
                            track.setMerged(merged);
                            if (trackMediaType == DownloadTask2.MediaType.AUDIO) {
                                boolean flagged = AppUtils.isMp4Enabled(false);
                                track.setFlagged(flagged);
                                // Audio gets an ".aac" suffix when isAac() reports true; otherwise
                                // the resolved name is kept.
                                if (track.isAac()) {
                                    track.setFilename(AppUtils.appendSuffix(fileName, ".aac"));
                                } else {
                                    track.setFilename(fileName);
                                }
                            } else if (trackMediaType == DownloadTask2.MediaType.SUBTITLE) {
                                // Subtitle files get the extension for their MIME type, or ".srt"
                                // when none is known.
                                String extension = AppUtils.getExtensionForMimeType(mimeType);
                                track.setFilename(AppUtils.appendSuffix(fileName, AppUtils.firstNonEmptyString(extension, ".srt")));
                            } else if (track.needsMp4Suffix()) {
                                track.setFilename(AppUtils.appendSuffix(fileName, ".mp4"));
                            } else {
                                track.setFilename(fileName);
                            }
                            track.setMediaType(trackMediaType);
                            // Only audio tracks keep a second copy of their threads, marked split
                            // type 1. These copies are what the merged video tracks below receive.
                            List list2 = trackMediaType == DownloadTask2.MediaType.AUDIO ? new ArrayList(threads.size()) : null;
                            Iterator it = threads.iterator();
                            while (it.hasNext()) {
                                ThreadInfo threadInfo = (ThreadInfo) it.next();
                                track.addThread(threadInfo);
                                if (list2 != null) {
                                    list2.add(threadInfo.copy().setSplitFileType(1));
                                }
                            }
                            // Raw manifest values, lowercased, are stored as JSON with the track.
                            // tcount records how many threads were built.
                            Map<String, String> metadata = new HashMap(10);
                            metadata.put("mdur", attrMediaDuration.toLowerCase());
                            metadata.put("pdur", attrPeriodDuration.toLowerCase());
                            metadata.put("repid", repId.toLowerCase());
                            metadata.put("actype", aTypeMime.toLowerCase());
                            metadata.put("rctype", repMime.toLowerCase());
                            metadata.put("cctype", manifestContentType.toLowerCase());
                            metadata.put("width", width.toLowerCase());
                            metadata.put("height", height.toLowerCase());
                            metadata.put("bandwidth", repBandwidth.toLowerCase());
                            metadata.put("tcount", String.valueOf(threads.size()));
                            track.setMetadata(AppUtils.getGson().toJson(metadata));
                            if (list2 != null) {
                                // Each audio thread list is stored with the audio language
                                // (first), file name (second) and byte offset (third), which the
                                // merge step reads back.
                                mediaTracks.put(list2, new ActionIconInfo(language, track.getFileName(), track.getByteOffset()));
                            }
                            trackList.add(track);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // This runs only when at least one audio track exists. Then each video track is
            // rebuilt into the list together with any merged copies.
            if (mediaTracks.size() > 0) {
                List videoTracks;
                // Capacity guess: (non-audio tracks) × (audio tracks), about one merged copy per
                // video and audio pair. Zero or negative falls back to a default list.
                int limit = (trackList.size() - mediaTracks.size()) * mediaTracks.size();
                if (limit > 0) {
                    videoTracks = new ArrayList(limit);
                } else {
                    videoTracks = new ArrayList();
                }
                for (DownloadTask2 f : (List<DownloadTask2>) trackList) {
                    if (f.getMediaType(false) == DownloadTask2.MediaType.VIDEO) {
                        // Merged copies are made only when AppUtils.isMp4Enabled(false) is true
                        // and the video track has not failed. Otherwise the video track is just
                        // marked independent.
                        if (AppUtils.isMp4Enabled(false) && !f.isFetchFailed()) {
                            // One merged copy of the video track per audio track
                            for (Map.Entry entry : (Set<Map.Entry>) mediaTracks.entrySet()) {
                                // Each copy starts from the video track and then takes on one
                                // audio track's data.
                                DownloadTask2 track2 = f.copy();
                                track2.setReady(true);
                                track2.setMerged(true);
                                track2.setPartial(true);
                                track2.setIndependent(false);
                                track2.setMimeType("video/mp4");
                                track2.setByteOffset(f.getByteOffset());
                                // The audio byte offset comes from the stored audio entry, and the
                                // total size is the video offset plus that audio offset.
                                track2.setAudioByteOffset((Long) ((ActionIconInfo) entry.getValue()).third);
                                track2.setByteSize(f.getByteOffset() + (Long) ((ActionIconInfo) entry.getValue()).third);
                                // Language is shown only when there are several audio tracks to
                                // tell apart.
                                track2.setLanguage(mediaTracks.size() > 1 ? (String) ((ActionIconInfo) entry.getValue()).first : null);
                                if (!TextUtils.isEmpty(track2.getFilename())) {
                                    track2.setFilename(AppUtils.appendSuffix(track2.getFilename(), ".mp4"));
                                }
                                for (ThreadInfo threadInfo2 : (ArrayList<ThreadInfo>) track2.getThreads()) {
                                    // The video threads are marked split type 2, setting them
                                    // apart from the appended audio threads, which are type 1.
                                    threadInfo2.setSplitFileType(2);
                                }
                                for (ThreadInfo aInfo : (List<ThreadInfo>) entry.getKey()) {
                                    // Audio threads are copied again and renumbered to continue
                                    // after the video threads, keeping ids equal to list
                                    // positions.
                                    track2.addThread(aInfo.copy().setId(track2.getThreads().size()));
                                }
                                track2.setMediaType(DownloadTask2.MediaType.VIDEO);
                                // The title joins the video file name and the audio file name with
                                // a fixed separator string.
                                track2.setTitle(new StringBuilder().append(track2.getFileName()).append("`~>").append((String) ((ActionIconInfo) entry.getValue()).second).toString());
                                videoTracks.add(track2);
                            }
                            // After merged copies exist, the standalone video track loses its
                            // language, since language now goes with the audio.
                            f.setLanguage(null);
                        }
                        f.setIndependent(true);
                        videoTracks.add(f);
                    } else {
                        // With a single audio track its language is dropped, so no language choice
                        // is shown.
                        if (f.getMediaType(false) == DownloadTask2.MediaType.AUDIO && mediaTracks.size() <= 1) {
                            f.setLanguage(null);
                        }
                        videoTracks.add(f);
                    }
                }
                // The rebuilt list replaces the parsed one in place. Its final order comes from
                // the sort in processStatuses.
                trackList.clear();
                trackList.addAll(videoTracks);
                videoTracks.clear();
            }
            // originalUrl is the base for the numbered track URLs, and the callback hears about
            // tracks flagged as failed.
            return processStatuses(originalUrl, trackList, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces $rep$ and $rep%Nd$ tokens with value. Formatted tokens use String.format with
     * Locale.ROOT, so "seg-$Number%05d$.m4s" with 7 becomes "seg-00007.m4s". Plain "$rep$" becomes
     * the decimal value, so "$Time$" with 4000 becomes "4000".
     */
    public static String replaceTemplateValue(String repStr, String rep, long value) {
        try {
            // rep is put into the regex as is, and the match ignores case. Only a width format of
            // the form %digits d is recognized.
            Matcher matcher = Pattern.compile("\\$" + rep + "(%[\\d]+d)\\$", Pattern.CASE_INSENSITIVE).matcher(repStr);
            Map<String, String> patterns = new LinkedHashMap<>();
            // The LinkedHashMap keeps each distinct token once, in first-seen order, paired with
            // its format such as "%05d".
            while (matcher.find()) {
                patterns.put(matcher.group(0), matcher.group(1));
            }
            for (Map.Entry<String, String> entry : patterns.entrySet()) {
                // The token is quoted so "$" is matched literally.
                repStr = repStr.replaceFirst(Pattern.quote(entry.getKey()), String.format(Locale.ROOT, entry.getValue(), value));
            }
        } catch (Throwable th) {
        }
        // Runs even if formatting threw, so plain tokens are still replaced. This replacement is
        // case-sensitive, unlike the formatted pattern above.
        return repStr.replace(new StringBuilder().append("$").append(rep).append("$").toString(), String.valueOf(value));
    }

    /**
     * Returns the first non-null argument, or an empty pair when all are null or none are given,
     * so callers always get a usable pair.
     */
    public static StringPair firstNonNull(StringPair... elements) {
        for (StringPair element : elements) {
            if (element != null) {
                return element;
            }
        }
        return new StringPair("", "");
    }

    /**
     * Fills a template token with a string value. A numeric value goes through
     * replaceTemplateValue so width formats such as $Bandwidth%08d$ apply. A non-numeric value
     * replaces only the plain "$rep$" form and leaves formatted tokens as they are.
     */
    public static String replaceTemplateString(String repStr, String rep, String value) {
        if (AppUtils.isNumeric(value)) {
            return replaceTemplateValue(repStr, rep, AppUtils.toLong(value));
        }
        return repStr.replace(new StringBuilder().append("$").append(rep).append("$").toString(), value);
    }
}
