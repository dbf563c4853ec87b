package app.core;

public abstract class ByteStringsKt {
    public static final String toUtf8String(byte[] bytes) {
        Preconditions2.checkNotNullParameter(bytes, "<this>");
        // Always decodes as UTF-8, never with the platform default charset.
        return new String(bytes, Charsets.UTF_8);
    }

    public static final byte[] toUtf8Bytes(String text) {
        Preconditions2.checkNotNullParameter(text, "<this>");
        // Always encodes as UTF-8, independent of the platform default.
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Preconditions2.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
