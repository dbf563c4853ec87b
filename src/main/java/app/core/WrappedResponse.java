/*
 * HttpRequest that forwards attributes, coroutine context, headers, method and URL to an origin
 * request but reports the given CachedHttpResponse as its call. Both constructor arguments are
 * checked for null. Each getter reads from origin at call time rather than from a copy, so later
 * changes visible through origin show up here.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;

public final class WrappedResponse implements HttpRequest {
    public final CachedHttpResponse call;
    public final HttpRequest origin;

    public WrappedResponse(CachedHttpResponse cachedHttpResponse, HttpRequest httpRequest) {
        Intrinsics.checkNotNullParameter(cachedHttpResponse, "call");
        Intrinsics.checkNotNullParameter(httpRequest, "origin");
        this.call = cachedHttpResponse;
        this.origin = httpRequest;
    }

    @Override
    public AttributeStore getAttributes() {
        return this.origin.getAttributes();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.origin.getCoroutineContext();
    }

    @Override
    public HeaderMap getHeaders() {
        return this.origin.getHeaders();
    }

    @Override
    public ContentKind getMethod() {
        return this.origin.getMethod();
    }

    @Override
    public ParsedUrl getUrl() {
        return this.origin.getUrl();
    }

    /**
     * The only property not taken from origin; code that reaches the call through this request
     * gets the cached response.
     */
    @Override
    public CachedHttpResponse getCall() {
        return this.call;
    }
}
