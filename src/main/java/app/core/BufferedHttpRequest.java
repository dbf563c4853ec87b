/*
 * Wraps an already received HTTP response so that its body is served from a byte array held in
 * memory. The constructor copies the status, protocol version, request and response times and
 * headers once from the origin response, and each getter returns the stored value. The content
 * channel is built from the body bytes. The coroutine context is the origin's context with a fresh
 * job added.
 */
package app.core;

import kotlinx.coroutines.JobKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;

public final class BufferedHttpRequest extends HttpResponseBase
{
    public final CachedHttpResponse call;
    public final CompletableJob job;
    public final HttpStatusCode status;
    public final HttpProtocolVersion version;
    public final GMTDate requestTime, responseTime;
    public final Headers headers;
    public final CoroutineContext coroutineContext;
    public final ByteChannel content;

    public BufferedHttpRequest (final CachedHttpResponse call, final byte[] body, final HttpResponseBase origin)
    {
        // Every parameter is checked before any field is assigned, so a null argument throws and
        // no partly built object is produced.
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(origin, "origin");

        this.call = call;
        // The job is created with no parent. Adding it to the origin's context below replaces the
        // origin's Job element, so cancelling this job leaves the origin's job untouched.
        this.job = JobKt.Job(null);
        this.status = origin.getStatus();
        this.version = origin.getVersion();
        this.requestTime = origin.getRequestTime();
        this.responseTime = origin.getResponseTime();
        this.headers = origin.getHeaders();
        this.coroutineContext = origin.getCoroutineContext().plus(job);
        this.content = ByteChannelFactory.create(body);
    }

    @Override
    public CoroutineContext getCoroutineContext ()
    {
        return coroutineContext;
    }

    @Override
    public Headers getHeaders ()
    {
        return headers;
    }

    @Override
    public HttpStatusCode getStatus ()
    {
        return status;
    }

    @Override
    public HttpProtocolVersion getVersion ()
    {
        return version;
    }

    @Override
    public GMTDate getResponseTime ()
    {
        return responseTime;
    }

    @Override
    public CachedHttpResponse getCall ()
    {
        return call;
    }

    @Override
    public ByteChannel getContent ()
    {
        return content;
    }

    @Override
    public GMTDate getRequestTime ()
    {
        return requestTime;
    }
}
