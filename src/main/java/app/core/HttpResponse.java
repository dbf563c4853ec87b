package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.aspsine.multithreaddownload.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * The reply to an HttpCall: status code, headers, body, and the request that was finally sent
 * (after redirects). Code and headers can be replaced by the caller (a range probe may merge
 * what it learned into the first reply). Closing it closes the body.
 */
public class HttpResponse implements Closeable {
    public final HttpRequest2 request;
    public final Response response;
    public int code;
    public Headers headers;
    public boolean partial;
    public String userAgent;
    private ResponseBody body;

    public HttpResponse(HttpRequest2 request, Response response) {
        this.request = request;
        this.response = response;
        this.code = response.code();
        this.headers = response.headers();
        this.userAgent = request.header("User-agent");
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public int getResponseCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatusMessage() {
        return response.message();
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Headers headers() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * The reply headers by name (case-insensitive), the last value of a repeated header.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headers.toMultimap();
    }

    public boolean isPartial() {
        return partial || code == 206;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    /**
     * The user agent the request was sent with; "null" once a retry had to drop it.
     */
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    /**
     * A reply that carries the file: 200 or 206.
     */
    public boolean isValid() {
        return code == 200 || code == 206;
    }

    public boolean hasLocation() {
        return !TextUtils.isEmpty(headers.get("Location"));
    }

    public String getContentType() {
        return headers.get("Content-Type");
    }

    public String getEncoding() {
        return headers.get("Content-Encoding");
    }

    public String getContentEncoding() {
        return getEncoding();
    }

    public String getCharset() {
        okhttp3.MediaType type = response.body() == null ? null : response.body().contentType();
        Charset charset = type == null ? null : type.charset();
        return charset == null ? null : charset.name();
    }

    // The request that produced this reply, after redirects.
    public HttpRequest2 getRequest() {
        return new HttpRequest2(requestUrl(), response.request().method(), null, request.copyHeaders());
    }

    public URL requestUrl() {
        return response.request().url().url();
    }

    public URL getRequestUrl() {
        return requestUrl();
    }

    public String requestUrlString() {
        return response.request().url().toString();
    }

    public String getFinalUrl() {
        return requestUrlString();
    }

    public String getUrl() {
        return requestUrlString();
    }

    /**
     * The final URL, or the fallback when the reply has none.
     */
    public String getFinalUrl(String fallback) {
        String url = requestUrlString();
        return TextUtils.isEmpty(url) ? fallback : url;
    }

    // scheme://host[:port] of the final request
    public String getRequestHost() {
        okhttp3.HttpUrl url = response.request().url();
        int defaultPort = okhttp3.HttpUrl.defaultPort(url.scheme());
        return url.scheme() + "://" + url.host() + (url.port() != defaultPort ? ":" + url.port() : "");
    }

    public String getHost() {
        return getRequestHost();
    }

    // path and query of the final request
    public String getRequestPath() {
        okhttp3.HttpUrl url = response.request().url();
        String query = url.encodedQuery();
        return url.encodedPath() + (query != null ? "?" + query : "");
    }

    public String getPath() {
        return getRequestPath();
    }

    public boolean hasBody() {
        return response.body() != null;
    }

    public synchronized ResponseBody getBody() {
        if (body == null && response.body() != null) {
            body = new ResponseBody(response.body());
        }
        return body;
    }

    public ResponseBody body() {
        return getBody();
    }

    public InputStream getInputStream() throws IOException {
        ResponseBody b = getBody();
        if (b == null) {
            throw new IOException("No response body");
        }
        return b.byteStream();
    }

    public InputStream getStream() throws IOException {
        return getInputStream();
    }

    public InputStream openStream() throws IOException {
        return getInputStream();
    }

    // The body as text once a caller has read it from the stream; peekBody answers with it.
    public String bodyText;

    public void setBody(String text) {
        bodyText = text;
    }

    /**
     * Up to max bytes of the body as text (the whole body when max is negative), or an empty
     * string when it cannot be read.
     */
    public String peekBody(long max) {
        if (bodyText != null) {
            return max < 0 || bodyText.length() <= max ? bodyText : bodyText.substring(0, (int) max);
        }
        try {
            return response.peekBody(max < 0 ? Long.MAX_VALUE : max).string();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The body of an error reply as text, at most 64 KiB.
     */
    public String getErrorBody() {
        return peekBody(64 * 1024);
    }

    /**
     * Stores the reply's Set-Cookie headers in the WebView cookie store for its URL, so later
     * requests and the browser send them.
     */
    public void applyCookies(Context context) {
        try {
            List<String> cookies = headers.values("Set-Cookie");
            if (cookies.isEmpty()) return;
            CookieManager manager = CookieManager.getInstance();
            for (String cookie : cookies) {
                manager.setCookie(requestUrlString(), cookie);
            }
            manager.flush();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies the reply headers into the map.
     */
    public void processHeaders(Map<String, String> map) {
        if (map != null) {
            map.putAll(getHeaders());
        }
    }

    /**
     * Returns for 2xx and 3xx; throws the DownloadError the engine reports for the refusal
     * otherwise, with the HTTP status attached.
     */
    public void checkError(Context context) throws DownloadError {
        if (code < 400 && code >= 200) {
            return;
        }
        DownloadError error;
        switch (code) {
            case 401:
                error = new DownloadError(110, context.getString(R.string.error_unauthorized));
                break;
            case 403:
                error = new DownloadError(122, context.getString(R.string.error_access_denied));
                break;
            case 404:
                error = new DownloadError(121, context.getString(R.string.error_file_not_found));
                break;
            case 407:
                error = new DownloadError(125, context.getString(R.string.error_proxy_auth_required));
                break;
            case 400:
            case 410:
                error = new DownloadError(127, context.getString(R.string.error_link_gone));
                break;
            case 509:
                error = new DownloadError(168, context.getString(R.string.error_bandwidth_limit, getRequestHost()));
                break;
            default:
                error = new DownloadError(169, context.getString(R.string.error_server_error) + " (" + code + ")");
        }
        error.setHttpCode(code);
        throw error;
    }

    public void handleError(Context context) throws DownloadError {
        checkError(context);
    }

    public void reportError(Context context) throws DownloadError {
        checkError(context);
    }

    public void closeBody() throws IOException {
        if (response.body() != null) {
            response.body().close();
        }
    }

    @Override
    public void close() {
        try {
            response.close();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public String toString() {
        return "HttpResponse[" + requestUrlString() + ", " + code + "]";
    }
}
