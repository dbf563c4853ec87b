/*
 * Holds a status code, header list, content length and optional body stream, and exposes them
 * through getters.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class CachedResponse {
    public final byte[] bytes;
    public final int code;
    public final int contentLength;
    public final List headers;
    public final InputStream stream;

    /**
     * The two-argument form sets contentLength to -1 and leaves the stream null, so getInputStream
     * then returns null.
     */
    public CachedResponse(int code, List headers) {
        this(code, headers, -1, null);
    }

    public CachedResponse(int code, List headers, int contentLength, InputStream stream) {
        this.code = code;
        this.headers = headers;
        this.contentLength = contentLength;
        this.stream = stream;
        // No constructor supplies a byte body
        this.bytes = null;
    }

    public final int getCode() {
        return code;
    }

    public final List getHeaders() {
        // Returns a read-only view, so callers cannot modify it, though later changes to the
        // original list still show through.
        return Collections.unmodifiableList(headers);
    }

    public final int getContentLength() {
        return contentLength;
    }

    public final InputStream getInputStream() {
        if (stream != null) {
            return stream;
        }
        return bytes != null ? new ByteArrayInputStream(bytes) : null;
    }
}
