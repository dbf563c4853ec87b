/*
 * Pairs a body's bytes with its okhttp MediaType. ofText converts a string to UTF-8 bytes and
 * keeps a null string as null bytes.
 */
package app.core;

import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.MediaType;

public class TypedPayload {

    /**
     * No constructor or factory sets it, so it stays null unless assigned directly.
     */
    public List headers;

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public List getHeaders() {
        return this.headers;
    }
    public final MediaType mediaType;
    public final byte[] bytes;

    public TypedPayload(MediaType mediaType, byte[] bytes) {
        this.mediaType = mediaType;
        this.bytes = bytes;
    }

    public static TypedPayload of(MediaType mediaType, byte[] bytes) {
        return new TypedPayload(mediaType, bytes);
    }

    public static TypedPayload ofText(MediaType mediaType, String text)
            throws UnsupportedEncodingException {
        // UTF-8 support is guaranteed by Java, so the declared exception cannot occur here.
        return new TypedPayload(mediaType, text == null ? null : text.getBytes("UTF-8"));
    }
}
