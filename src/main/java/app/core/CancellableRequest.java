package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The connect step of a download: asks the server for the file (with the headers, cookies, user
 * agent, credentials and proxy the caller gives), learns its final URL, length, type, name and
 * whether it serves ranges, and splits it into parts (ThreadInfo) of equal length when it does.
 * The result goes to the listener's onConnected; a refusal goes to onConnectFailed with the
 * error code of the download (DownloadError). cancel() and pause() may come from any thread.
 */
public class CancellableRequest implements DownloadTask4 {
    public static final Pattern FILENAME_STAR = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE);
    public static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    public final WeakReference<Context> contextRef;
    public final DownloadInfo info;
    public final String url;
    public final String directory;
    public final long downloaded;
    public final String username;
    public final String password;
    public final DownloadTask4.DownloadListener2 listener;
    public final String userAgent;
    public final String cookies;
    public boolean userInitiated;
    public final boolean proxy;
    public final String referer;
    public final String refererOrig;
    public final boolean wifiOnly;
    public final String source;
    public final int useReferer;
    public final Map<String, String> headers;
    public final int queueId;
    public final int requestId;
    public final DownloadTask4.FetchMode mode;
    public int level;
    public boolean recursive;
    public volatile boolean canceled = false;
    public volatile boolean paused = false;
    public volatile Cancelable call;

    public CancellableRequest(Context context, DownloadInfo info, String url, String directory, long downloaded,
                              String username, String password, DownloadTask4.DownloadListener2 listener, String userAgent,
                              String cookies, boolean userInitiated, boolean proxy, String referer, String refererOrig,
                              boolean wifiOnly, String source, int useReferer, Map<String, String> headers) {
        this.contextRef = new WeakReference<>(context);
        this.info = info;
        this.url = url;
        this.directory = directory;
        this.downloaded = downloaded;
        this.username = username;
        this.password = password;
        this.listener = listener;
        this.userAgent = userAgent;
        this.cookies = cookies;
        this.userInitiated = userInitiated;
        this.proxy = proxy;
        this.referer = referer;
        this.refererOrig = refererOrig;
        this.wifiOnly = wifiOnly;
        this.source = source;
        this.useReferer = useReferer;
        this.headers = headers;
        this.queueId = 0;
        this.requestId = 0;
        this.mode = DownloadTask4.FetchMode.NONE;
    }

    /**
     * Without a separate cookie argument: the cookies are the download's own.
     */
    public CancellableRequest(Context context, DownloadInfo info, String url, String directory, long downloaded,
                              String username, String password, DownloadTask4.DownloadListener2 listener, String userAgent,
                              boolean userInitiated, boolean proxy, String referer, String refererOrig,
                              boolean wifiOnly, String source, int useReferer, Map<String, String> headers) {
        this(context, info, url, directory, downloaded, username, password, listener, userAgent, info != null ? info.getCookies() : null, userInitiated, proxy,
                referer, refererOrig, wifiOnly, source, useReferer, headers);
    }

    /**
     * A request of the link grabber: it fetches one link found on a page (queueId is the page's
     * node, requestId this request) and answers with onResponse; with setRecursive the page it
     * returns is handed over for its links to be grabbed in turn.
     */
    public CancellableRequest(Context context, DownloadInfo info, int queueId, int requestId, DownloadTask4.FetchMode mode,
                              String url, DownloadTask4.DownloadListener2 listener, String userAgent, String referer,
                              String cookies, boolean proxy, boolean userInitiated, String source, int useReferer,
                              Map<String, String> headers) {
        this.contextRef = new WeakReference<>(context);
        this.info = info;
        this.url = url;
        this.directory = null;
        this.downloaded = 0;
        this.username = null;
        this.password = null;
        this.listener = listener;
        this.userAgent = userAgent;
        this.cookies = cookies;
        this.userInitiated = userInitiated;
        this.proxy = proxy;
        this.referer = referer;
        this.refererOrig = null;
        this.wifiOnly = false;
        this.source = source;
        this.useReferer = useReferer;
        this.headers = headers;
        this.queueId = queueId;
        this.requestId = requestId;
        this.mode = mode == null ? DownloadTask4.FetchMode.NONE : mode;
    }

    public CancellableRequest setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }

    public CancellableRequest setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getLevel() {
        return level;
    }

    public CancellableRequest setUserInitiated(boolean userInitiated) {
        this.userInitiated = userInitiated;
        return this;
    }

    public Context getContext() {
        Context context = contextRef.get();
        return context != null ? context : AppUtils.getAppContext();
    }

    @Override
    public void cancel() {
        canceled = true;
        abortCall();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        paused = true;
        abortCall();
    }

    private void abortCall() {
        Cancelable current = call;
        if (current != null) {
            try {
                current.cancel();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * True (after telling the listener) when the request was cancelled or paused.
     */
    private boolean stopped() {
        if (canceled) {
            listener.onConnectCanceled();
            return true;
        }
        if (paused) {
            listener.onConnectPaused();
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        if (mode == DownloadTask4.FetchMode.GRABBER) {
            fetchLink();
            return;
        }
        long startedAt = System.currentTimeMillis();
        if (stopped()) {
            return;
        }
        listener.onConnecting();
        HttpResponse response = null;
        try {
            if (wifiOnly && info != null && !info.isNetworkAllowed(getContext())) {
                throw new DownloadError(128, getContext().getString(R.string.error_network_not_allowed));
            }
            response = execute(url, true);
            // a server that refuses the range request may still serve the whole file
            if (!response.isValid() && response.getCode() == 416) {
                AppUtils.closeQuietly(response);
                response = execute(url, false);
            }
            if (stopped()) {
                AppUtils.closeQuietly(response);
                return;
            }
            if (!response.isValid()) {
                response.checkError(getContext());
                throw new DownloadError(109, getContext().getString(R.string.error_invalid_response)).setHttpCode(response.getCode());
            }
            // A link being added that answers with an HLS playlist (its type or its .m3u8 name)
            // goes to the listener as the playlist's streams, for the user to pick one; a
            // download's own connect (info given) fetches its stored link as it is.
            String type = mimeType(response.getContentType());
            if (info == null && (AppUtils.isM3u8Mime(type) || i.AppUtils.isPlaylistUrl(response.getFinalUrl(), url))) {
                long size = contentLength(response, response.getCode() == 206);
                List streams = i.AppUtils.parsePlaylist(true, true, response, url, response.getFinalUrl(), type, size, null, null,
                        null, null, null, referer, null, proxy, new AtomicBoolean(), new AtomicBoolean(), null, new AtomicInteger(),
                        new AtomicReference<>(), null, headers, null);
                if (streams != null && !streams.isEmpty()) {
                    AppUtils.closeQuietly(response);
                    listener.onM3u8Connected(streams, size, useReferer, cookies, 0, 0);
                    return;
                }
            }
            boolean partial = response.getCode() == 206;
            long length = contentLength(response, partial);
            boolean resumable = length > 0 && (partial || "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges")));
            String finalUrl = response.getFinalUrl();
            String mime = mimeType(response.getContentType());
            String encoding = response.getEncoding();
            String name = fileName(response.getHeader("Content-Disposition"), finalUrl);
            long lastModified = lastModified(response.getHeader("Last-Modified"));
            AppUtils.closeQuietly(response);
            response = null;

            ArrayList<ThreadInfo> threads = split(length, resumable, finalUrl);
            if (info != null && length > 0 && resumable) {
                listener.onCreateFile(length, 0);
            }
            if (stopped()) {
                return;
            }
            if (info != null && TextUtils.isEmpty(info.getFileName()) && !TextUtils.isEmpty(name)) {
                info.setFileName(name);
            }
            if (info != null && TextUtils.isEmpty(info.getMimeType())) {
                info.setMimeType(mime);
            }
            // The order is the one the listeners read (DownloadService, the add dialogs): final URL,
            // audio URL, user agent, last modified, length, resumable, file name, category, MIME
            // type, content encoding, parts, -, referer, referer policy, cookies, then the stream
            // fields the record already has.
            listener.onConnected(finalUrl, info != null ? info.getAudioUri() : null, userAgent, lastModified, length, resumable, name,
                    AppUtils.detectFileType(name, mime), mime, encoding, threads, false, info != null ? info.getReferer() : referer,
                    info != null ? info.getUseReferer() : useReferer, cookies,
                    info != null ? info.getLinkType() : 0, info != null ? info.getSpecialType() : 0, directory,
                    info != null && info.isConversionNeeded(), info != null ? info.getDuration() : 0,
                    false, false, info != null && info.isSplitType(), info != null ? info.getTotalSegments() : 0,
                    info != null ? info.getIdentifier() : null, info != null ? info.getHeaders() : null,
                    info != null && info.isM3u8KeyReq(), info != null ? info.getOriginalUrl() : url,
                    info != null ? info.getParams() : null);
        } catch (Throwable e) {
            AppUtils.closeQuietly(response);
            if (stopped()) {
                return;
            }
            DownloadError error;
            if (e instanceof DownloadError) {
                error = (DownloadError) e;
            } else if (e instanceof java.net.UnknownHostException) {
                error = new DownloadError(109, getContext().getString(R.string.error_unknown_host), e);
            } else if (e instanceof java.net.ConnectException) {
                error = new DownloadError(109, getContext().getString(R.string.error_connect), e);
            } else if (e instanceof java.net.SocketTimeoutException) {
                error = new DownloadError(162, getContext().getString(R.string.error_timeout), e);
            } else if (e instanceof IOException) {
                error = new DownloadError(108, getContext().getString(R.string.error_read_failed), e);
            } else {
                error = new DownloadError(108, e);
            }
            listener.onConnectFailed(error, error.getCode(), System.currentTimeMillis() - startedAt);
        }
    }

    public static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    /**
     * The grabber's request: one GET of the link. The answer gives its final URL, type, length,
     * name and whether it serves ranges; a page (HTML) of a recursive request comes with its text
     * and title. A failure answers with the error code of the download (107 when cancelled; 125
     * with the message as proxy error when the proxy refused).
     */
    public void fetchLink() {
        HttpResponse response = null;
        int status;
        String page = null;
        String finalUrl = url;
        String title = null;
        String etag = null;
        String name = null;
        String type = null;
        String message = null;
        String proxyError = null;
        long length = -1;
        boolean resumable = false;
        try {
            if (canceled) {
                throw new DownloadError(107, getContext().getString(R.string.download_cancelled));
            }
            response = execute(url, false);
            // 103 (connected) is what the grabber lists; another answer keeps its HTTP code
            status = response.isValid() ? 103 : response.getCode();
            finalUrl = response.getFinalUrl();
            type = response.getContentType();
            etag = response.getHeader("ETag");
            length = contentLength(response, false);
            resumable = "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges"));
            name = fileName(response.getHeader("Content-Disposition"), finalUrl);
            if (status == 407) {
                response.checkError(getContext());
            }
            if (recursive && response.isValid() && type != null && type.toLowerCase(Locale.ROOT).contains("text/html")) {
                page = AppUtils.readBody(response, false, false);
                Matcher matcher = page == null ? null : TITLE.matcher(page);
                title = matcher != null && matcher.find() ? matcher.group(1).trim() : null;
            }
        } catch (Throwable e) {
            status = canceled ? 107 : e instanceof DownloadError ? ((DownloadError) e).getCode() : 109;
            message = e.getMessage();
            if (proxy && status == 125) {
                proxyError = message;
            }
        } finally {
            AppUtils.closeQuietly(response);
        }
        listener.onResponse(page, queueId, requestId, status, proxyError, finalUrl, title, etag, name, type, length, resumable,
                cookies, userAgent, null, null, false, message, level, 0, 0, null, false, null, url);
    }

    /**
     * One GET of the URL with the download's headers; with ranged set it asks for bytes=0- so
     * the reply tells whether the server serves ranges.
     */
    public HttpResponse execute(String target, boolean ranged) throws IOException {
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(new URL(target));
        if (!TextUtils.isEmpty(cookies)) {
            builder.header("Cookie", cookies);
        }
        String authorization = info != null ? info.getCredentialsHeader() : null;
        if (TextUtils.isEmpty(authorization) && !TextUtils.isEmpty(username)) {
            authorization = okhttp3.Credentials.basic(username, password == null ? "" : password);
        }
        if (!TextUtils.isEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        if (!TextUtils.isEmpty(userAgent) && !"null".equalsIgnoreCase(userAgent)) {
            builder.header("User-agent", userAgent);
        }
        builder.header("Accept", "*/*");
        if (useReferer != 13 && !TextUtils.isEmpty(referer)) {
            builder.header("Referer", referer);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || "Range".equalsIgnoreCase(entry.getKey()) || "Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        builder.header("Accept-Encoding", "identity");
        if (ranged) {
            builder.header("Range", "bytes=0-");
        }
        HttpCall newCall = AppUtils.getClient(proxy).newCall(builder.build());
        call = newCall;
        return newCall.execute();
    }

    /**
     * The parts of the file: with ranges and a known length as many equal parts as the download
     * asks for, at most its host's domain part limit (the last one takes the rest), otherwise one
     * part for the whole body. The parts
     * carry no URL of their own: they fetch the download's (final) URL, and a stored part with a
     * URL marks a stream segment (the database reads such a download back as a stream).
     */
    public ArrayList<ThreadInfo> split(long length, boolean resumable, String finalUrl) {
        ArrayList<ThreadInfo> threads = new ArrayList<>();
        String tag = info != null ? info.getKey() : null;
        int count = 1;
        if (resumable && length > 0) {
            count = info != null ? Math.max(1, info.getThreadCount()) : 1;
            // The host's domain part limit (or a parent domain's that applies to subdomains) caps the parts.
            core.AppUtils.refreshDomainPartLimit(false);
            String host = AppUtils.extractHost(finalUrl);
            for (Object value : core.AppUtils.domainPartLimits.values()) {
                DomainPartLimit limit = (DomainPartLimit) value;
                if (host != null && (host.equals(limit.getDomain()) || limit.isUseForSubdomain() && host.endsWith("." + limit.getDomain()))) {
                    count = Math.max(1, Math.min(count, limit.getPartLimit()));
                }
            }
            count = (int) Math.max(1, Math.min(count, length / (64 * 1024) + 1));
        }
        if (count == 1) {
            ThreadInfo thread = new ThreadInfo(0, tag, 0, resumable && length > 0 ? length - 1 : 0);
            thread.setFileSize(length > 0 ? length : 0);
            threads.add(thread);
            return threads;
        }
        long part = length / count;
        for (int i = 0; i < count; i++) {
            long start = i * part;
            long end = i == count - 1 ? length - 1 : start + part - 1;
            ThreadInfo thread = new ThreadInfo(i, tag, start, end);
            thread.setFileSize(end - start + 1);
            threads.add(thread);
        }
        return threads;
    }

    public static long contentLength(HttpResponse response, boolean partial) {
        if (partial) {
            String range = response.getHeader("Content-Range");
            if (range != null && range.contains("/")) {
                try {
                    return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        try {
            String value = response.getHeader("Content-Length");
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String mimeType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "application/octet-stream";
        }
        int semicolon = contentType.indexOf(';');
        return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The name from Content-Disposition (filename* first), else the last path segment of the URL.
     */
    public static String fileName(String disposition, String url) {
        try {
            if (!TextUtils.isEmpty(disposition)) {
                Matcher star = FILENAME_STAR.matcher(disposition);
                if (star.find()) {
                    String charset = TextUtils.isEmpty(star.group(1)) ? "UTF-8" : star.group(1);
                    return URLDecoder.decode(star.group(2).trim(), charset);
                }
                Matcher plain = FILENAME.matcher(disposition);
                if (plain.find()) {
                    return plain.group(1).trim();
                }
            }
            String path = new URL(url).getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            return TextUtils.isEmpty(last) ? null : URLDecoder.decode(last, "UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    public static long lastModified(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            Date date = okhttp3.internal.http.DatesKt.toHttpDateOrNull(value);
            return date != null ? date.getTime() : 0;
        } catch (Throwable e) {
            return 0;
        }
    }
}
