/*
 * Immutable record of one outgoing HTTP request: its method, URL, optional body, multi-valued
 * headers and two timeouts.
 */
package com.appodeal.ads.network.httpclients;

import com.appodeal.ads.network.HttpClient;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class HttpRequest {
    public final HttpClient.Method method;
    public final String url;
    /**
     * The body is not null-checked, so a request may carry no body.
     */
    public final byte[] body;
    public final Map<String, List<String>> headers;
    public final long connectTimeout;
    public final long readTimeout;

    @SuppressWarnings("unchecked")
    public HttpRequest(HttpClient.Method method, String url, byte[] body, Map<String, ? extends List<String>> headers,
            long connectTimeout, long readTimeout) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(headers, "headers");
        this.method = method;
        this.url = url;
        this.body = body;
        // The unchecked cast only narrows the generic type; the same map object is stored, so
        // later changes made through the caller's reference stay visible.
        this.headers = (Map<String, List<String>>) (Map) headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
