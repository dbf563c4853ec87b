package app.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * One HTTP request as the app builds it: URL, method, body and headers. The headers stay
 * editable after build(), so a caller can drop Range or User-agent and send the same request
 * again. CONNECT_TIMEOUT and READ_TIMEOUT are pseudo-headers holding milliseconds; HttpCall
 * applies them to the connection and does not send them.
 */
public class HttpRequest2 {
    public final URL url;
    public final String method;
    public final RequestBody body;
    // Names as given, each with its values in order; names compare case-insensitively.
    public final List<String[]> headers;

    public HttpRequest2(URL url, String method, RequestBody body, List<String[]> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    /**
     * The first value of the header, or null when the request does not carry it.
     */
    public synchronized String header(String name) {
        for (String[] pair : headers) {
            if (pair[0].equalsIgnoreCase(name)) {
                return pair[1];
            }
        }
        return null;
    }

    public String getHeader(String name) {
        return header(name);
    }

    public synchronized Map<String, String> getHeaders() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] pair : headers) {
            map.put(pair[0], pair[1]);
        }
        return map;
    }

    public synchronized HttpRequest2 removeHeader(String name) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        return this;
    }

    public synchronized HttpRequest2 setHeader(String name, String value) {
        removeHeader(name);
        headers.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    public synchronized List<String[]> copyHeaders() {
        List<String[]> copy = new ArrayList<>(headers.size());
        for (String[] pair : headers) {
            copy.add(new String[]{pair[0], pair[1]});
        }
        return copy;
    }

    public HttpRequestBuilder newBuilder() {
        HttpRequestBuilder builder = new HttpRequestBuilder().url(url).method(method, body);
        builder.headers.addAll(copyHeaders());
        return builder;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static class HttpRequestBuilder {
        public URL url;
        public String method = "GET";
        public RequestBody body;
        public final List<String[]> headers = new ArrayList<>();

        public HttpRequestBuilder url(URL url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder url(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        /**
         * Sets the header, replacing every value it had.
         */
        public HttpRequestBuilder header(String name, String value) {
            removeHeader(name);
            headers.add(new String[]{name, value == null ? "" : value});
            return this;
        }

        public HttpRequestBuilder setHeader(String name, String value) {
            return header(name, value);
        }

        /**
         * Adds a value, keeping the ones the header already has.
         */
        public HttpRequestBuilder addHeader(String name, String value) {
            headers.add(new String[]{name, value == null ? "" : value});
            return this;
        }

        public HttpRequestBuilder removeHeader(String name) {
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i)[0].equalsIgnoreCase(name)) {
                    headers.remove(i);
                }
            }
            return this;
        }

        public HttpRequestBuilder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public HttpRequestBuilder post(RequestBody body) {
            return method("POST", body);
        }

        public HttpRequestBuilder body(RequestBody body) {
            return method("POST", body);
        }

        public HttpRequestBuilder get() {
            return method("GET", null);
        }

        public HttpRequest2 build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            List<String[]> copy = new ArrayList<>(headers.size());
            for (String[] pair : headers) {
                copy.add(new String[]{pair[0], pair[1]});
            }
            return new HttpRequest2(url, method, body, copy);
        }
    }
}
