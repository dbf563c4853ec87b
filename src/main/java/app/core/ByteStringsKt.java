/*
 * Converts between byte arrays and strings using UTF-8 in both directions, and rejects a null
 * argument before converting.
 */
package app.core;

import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

public abstract class ByteStringsKt {
    /**
     * Malformed byte sequences are replaced by the String constructor rather than raising an
     * error.
     */
    public static final String toUtf8String(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        return new String(bytes, Charsets.UTF_8);
    }

    public static final byte[] toUtf8Bytes(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
