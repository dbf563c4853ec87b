/*
 * Wraps an HTTP call whose response body is already held as bytes, so the same body can be served
 * on every receive.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class CachedHttpResponse extends HttpClientCall {
    public final byte[] body;
    public final boolean allowDoubleReceive;

    public CachedHttpResponse(HttpClient2 call, HttpRequest request, HttpResponseBase response, byte[] responseBody) {
        super(call);
        this.body = responseBody;
        setRequest(new WrappedResponse(this, request));
        setResponse(new BufferedHttpRequest(this, responseBody, response));
        this.allowDoubleReceive = true;
    }

    @Override
    public boolean getAllowDoubleReceive() {
        return allowDoubleReceive;
    }

    @Override
    public Object getResponseBody(Continuation continuation) {
        // The continuation is not used: the stored bytes are wrapped and returned directly, which
        // lets the body be read more than once.
        return ResponseBodies.wrap(body);
    }
}
