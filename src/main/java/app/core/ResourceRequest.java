/*
 * Describes one page request for ad-block matching. The constructor turns null URLs into empty
 * strings, lower-cases the URL, and works out the request and page hosts and their registrable
 * domains once. The type, third-party status and path are derived on demand from the flags, MIME
 * type, headers and URL. getTypeMask turns the type into a FilterOption bit, and getTarget
 * tokenizes the lower-cased URL through CodedSize; each result is cached on first use. hostOf and
 * registrableDomain are static string routines and use no public-suffix list.
 */
package app.core;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

/**
 * One request of a page as the ad blocker matches it: its URL, the page (document) URL, its
 * type, and what is derived from them (hosts, domains, party, URL tokens).
 */
public class ResourceRequest {
    public final int tabId;
    public final String pageUrl;
    public final String url;
    public final Map<String, String> headers;
    public final String method;
    public final String mimeType;
    public final RequestType type;
    public final boolean mainFrame;
    /**
     * Null means unknown, and isThirdParty then compares the two domains.
     */
    public final Boolean thirdParty;
    public final boolean download;
    public final boolean popup;
    public final boolean loadUrl;

    public final String lowerUrl;
    public final String hostname;
    public final String domain;
    public final String sourceHostname;
    public final String sourceDomain;
    /**
     * tokens and typeMask are filled on first use and then kept; a typeMask of 0 means it has not
     * been computed yet.
     */
    private int[] tokens;
    private int typeMask;
    /**
     * Taken when the object is created, which getTimestamp reports as the time of the request.
     */
    public final long timestamp = System.currentTimeMillis();

    public ResourceRequest(int tabId, String pageUrl, String url, Map<String, String> headers, String method, String mimeType, RequestType type, Boolean mainFrame, Boolean thirdParty, Boolean download, Boolean popup, Boolean loadUrl) {
        this.tabId = tabId;
        // Null page and request URLs become empty strings, so the derived fields and the methods
        // below never meet null.
        this.pageUrl = pageUrl != null ? pageUrl : "";
        this.url = url != null ? url : "";
        this.headers = headers;
        this.method = method;
        this.mimeType = mimeType;
        this.type = type;
        // Null flags count as false, while thirdParty keeps null to mean unknown.
        this.mainFrame = Boolean.TRUE.equals(mainFrame);
        this.thirdParty = thirdParty;
        this.download = Boolean.TRUE.equals(download);
        this.popup = Boolean.TRUE.equals(popup);
        this.loadUrl = Boolean.TRUE.equals(loadUrl);
        // Locale.ROOT keeps lower-casing independent of the device language.
        this.lowerUrl = this.url.toLowerCase(Locale.ROOT);
        this.hostname = hostOf(this.url);
        this.domain = registrableDomain(this.hostname);
        this.sourceHostname = hostOf(this.pageUrl);
        this.sourceDomain = registrableDomain(this.sourceHostname);
    }

    public static ResourceRequest create(int tabId, String pageUrl, String url, Map<String, String> headers, String method, String mimeType, RequestType type, Boolean mainFrame, Boolean thirdParty, Boolean download, Boolean popup, Boolean loadUrl) {
        return new ResourceRequest(tabId, pageUrl, url, headers, method, mimeType, type, mainFrame, thirdParty, download, popup, loadUrl);
    }

    /**
     * A request of the tab's page itself.
     */
    public static ResourceRequest create(int tabId, String url) {
        // The page and request URL are the same here, so getType reports document through its
        // pageUrl.equals(url) check.
        return create(tabId, url, url, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Lower-cased host of a URL, without user info and port; empty when there is none.
     */
    public static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int start = url.indexOf("://");
        // Without a scheme the host starts at index 0, so "example.com/a" gives "example.com".
        start = start == -1 ? 0 : start + 3;
        int end = start;
        // The authority ends at the first '/', '?' or '#', or at the end of the string.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) == -1) {
            end++;
        }
        String host = url.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at != -1) {
            host = host.substring(at + 1);
        }
        // Bracketed IPv6 hosts keep their brackets and lose what follows ']', so "[::1]:80" gives
        // "[::1]". Without a closing ']' the text is kept whole.
        if (host.startsWith("[")) {
            int close = host.indexOf(']');
            return (close == -1 ? host : host.substring(0, close + 1)).toLowerCase(Locale.ROOT);
        }
        int colon = host.indexOf(':');
        if (colon != -1) {
            host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.ROOT);
    }

    /**
     * The last two labels of a host, or three when the second-level label is a common one under
     * a country code (example.co.uk); an IP address is its own domain.
     */
    public static String registrableDomain(String host) {
        // Empty hosts, bracketed hosts and strings of only digits and dots come back unchanged.
        if (TextUtils.isEmpty(host) || host.startsWith("[") || host.matches("[0-9.]+")) {
            return host;
        }
        String[] labels = host.split("\\.");
        // One or two labels are already the whole domain.
        if (labels.length <= 2) {
            return host;
        }
        int n = labels.length;
        String second = labels[n - 2];
        // Example: for "a.b.co.uk" the last label "uk" has two letters and the second-level label
        // is "co", so three labels are kept, giving "b.co.uk". "a.b.example.com" keeps two labels,
        // giving "example.com".
        boolean countrySld = labels[n - 1].length() == 2 && (second.length() <= 3 && ("co".equals(second) || "com".equals(second) || "net".equals(second) || "org".equals(second) || "gov".equals(second) || "ac".equals(second) || "edu".equals(second) || "or".equals(second) || "ne".equals(second) || "go".equals(second)));
        int count = countrySld ? 3 : 2;
        StringBuilder builder = new StringBuilder();
        for (int i = n - count; i < n; i++) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(labels[i]);
        }
        return builder.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getTabId() {
        return tabId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getDomain() {
        return domain;
    }

    public String getSourceHostname() {
        return sourceHostname;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The path of the URL, from the "/" after the host up to the query or fragment.
     */
    public String getPath() {
        int scheme = url.indexOf("://");
        // The search starts after "://", so the scheme's slashes are skipped; with no further '/',
        // the path is "/".
        int start = url.indexOf('/', scheme == -1 ? 0 : scheme + 3);
        if (start == -1) {
            return "/";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query != -1) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment != -1 && fragment < end) {
            end = fragment;
        }
        return end > start ? url.substring(start, end) : "/";
    }

    /**
     * The type given by the caller, else the one its flags, MIME type, Accept header or file
     * extension point to.
     */
    public RequestType getType() {
        // Checks run in a fixed order, and the first match wins: caller's type, download, popup,
        // loadUrl, document, websocket, MIME or Accept, then file extension.
        if (type != null) {
            return type;
        }
        if (download) {
            return RequestType.download;
        }
        if (popup) {
            return RequestType.popup;
        }
        if (loadUrl) {
            return RequestType.loadUrl;
        }
        // A request for the page URL itself counts as the document even without the mainFrame
        // flag.
        if (mainFrame || (!TextUtils.isEmpty(pageUrl) && pageUrl.equals(url))) {
            return RequestType.document;
        }
        if (lowerUrl.startsWith("ws:") || lowerUrl.startsWith("wss:")) {
            return RequestType.websocket;
        }
        // A caller-given MIME type wins over the Accept header. Among the headers, the last one
        // named accept, in any letter case and in the map's iteration order, is used.
        String accept = mimeType;
        if (accept == null && headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("accept".equalsIgnoreCase(header.getKey())) {
                    accept = header.getValue();
                }
            }
        }
        if (accept != null) {
            accept = accept.toLowerCase(Locale.ROOT);
            if (accept.startsWith("text/css")) {
                return RequestType.stylesheet;
            }
            if (accept.startsWith("image/")) {
                return RequestType.image;
            }
            if (accept.startsWith("text/html")) {
                return RequestType.sub_frame;
            }
            // "javascript" may appear anywhere in the value, which covers both
            // application/javascript and text/javascript.
            if (accept.contains("javascript")) {
                return RequestType.script;
            }
        }
        String path = getPath().toLowerCase(Locale.ROOT);
        int dot = path.lastIndexOf('.');
        // The dot must come after the last '/', so "/v1.2/file" has no extension. Example:
        // "/a/b.JS" is lower-cased, gives "js", and so counts as a script.
        String extension = dot > path.lastIndexOf('/') && dot != -1 ? path.substring(dot + 1) : "";
        switch (extension) {
            case "js":
            case "mjs":
                return RequestType.script;
            case "css":
                return RequestType.stylesheet;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
            case "svg":
            case "ico":
            case "bmp":
            case "avif":
                return RequestType.image;
            case "woff":
            case "woff2":
            case "ttf":
            case "otf":
            case "eot":
                return RequestType.font;
            case "mp4":
            case "webm":
            case "mp3":
            case "m4a":
            case "ogg":
            case "m3u8":
            case "ts":
                return RequestType.media;
            case "swf":
                return RequestType.object;
            case "html":
            case "htm":
                return RequestType.sub_frame;
            case "json":
                return RequestType.xhr;
            // A missing or unknown extension falls to other.
            default:
                return RequestType.other;
        }
    }

    public RequestType getResourceType() {
        return getType();
    }

    /**
     * The FilterOption bit of the request's type.
     */
    public int getTypeMask() {
        // 0 stands for not yet computed, so the switch runs on the first call and the stored bit
        // is returned after that.
        if (typeMask == 0) {
            typeMask = computeTypeMask();
        }
        return typeMask;
    }

    private int computeTypeMask() {
        // Each RequestType has its own FilterOption. newTab only comes up when the caller passes
        // it as the type, since getType never derives it.
        switch (getType()) {
            case document:
                return FilterOption.fromDocument.getValue();
            case sub_frame:
                return FilterOption.fromSubdocument.getValue();
            case script:
                return FilterOption.fromScript.getValue();
            case stylesheet:
                return FilterOption.fromStylesheet.getValue();
            case image:
                return FilterOption.fromImage.getValue();
            case media:
                return FilterOption.fromMedia.getValue();
            case font:
                return FilterOption.fromFont.getValue();
            case object:
                return FilterOption.fromObject.getValue();
            case xhr:
                return FilterOption.fromXmlHttpRequest.getValue();
            case websocket:
                return FilterOption.fromWebsocket.getValue();
            case popup:
                return FilterOption.fromPopup.getValue();
            case newTab:
                return FilterOption.fromNewTab.getValue();
            case loadUrl:
                return FilterOption.fromShouldOverrideUrlLoading.getValue();
            case download:
                return FilterOption.fromDownload.getValue();
            default:
                return FilterOption.fromOther.getValue();
        }
    }

    /**
     * As the caller said, else true when the request's domain differs from the page's.
     */
    public boolean isThirdParty() {
        if (thirdParty != null) {
            return thirdParty;
        }
        return !TextUtils.isEmpty(sourceDomain) && !TextUtils.isEmpty(domain) && !sourceDomain.equals(domain);
    }

    /**
     * The keys a rule index is searched with: hashes of the URL's tokens.
     */
    public int[] getTarget() {
        // Tokenized once from the lower-cased URL. Every call returns the same array, so changes
        // made to it are seen by later lookups.
        if (tokens == null) {
            tokens = CodedSize.tokenize(lowerUrl);
        }
        return tokens;
    }

    public String getHost() {
        return hostname;
    }

    /**
     * When the page made the request.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The file name the URL ends with, or the host for a URL without one.
     */
    public String getTitle() {
        String path = getPath();
        // Takes the last path segment and percent-decodes it, so "/a/my%20file.mp4" gives "my
        // file.mp4". For "/dir/" or a bare host the segment is empty, and the host is returned.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() > 0 ? android.net.Uri.decode(name) : hostname;
    }

    /**
     * The request type as the page-resource list shows it.
     */
    public String getTypeName(android.content.Context context) {
        RequestType requestType = getType();
        // sub_frame and xhr are shown under the ad-block option names frame and xmlhttprequest;
        // every other type uses its enum name.
        return requestType == RequestType.sub_frame ? "frame" : requestType == RequestType.xhr ? "xmlhttprequest" : requestType.name();
    }

    /**
     * A media request for a sound file.
     */
    public boolean isAudio() {
        String path = getPath().toLowerCase(Locale.ROOT);
        // A caller-given audio/ MIME type decides at once. Otherwise only the ending of the path
        // is checked, case-insensitively, and since getPath drops the query, a query string does
        // not hide the extension.
        if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("audio/")) {
            return true;
        }
        return path.endsWith(".mp3") || path.endsWith(".m4a") || path.endsWith(".aac") || path.endsWith(".ogg") || path.endsWith(".opus") || path.endsWith(".wav") || path.endsWith(".flac");
    }

    public boolean isFirstParty() {
        // As the negation of isThirdParty, a request with an unknown domain counts as first-party.
        return !isThirdParty();
    }
}
