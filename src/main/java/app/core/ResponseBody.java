package app.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The body of an HttpResponse, read once as a stream, as bytes or as text in the charset the
 * Content-Type names (UTF-8 when it names none).
 */
public class ResponseBody implements Closeable {
    public final okhttp3.ResponseBody body;

    public ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public InputStream byteStream() throws IOException {
        return body.byteStream();
    }

    public InputStream getStream() throws IOException {
        return byteStream();
    }

    public byte[] bytes() throws IOException {
        return body.bytes();
    }

    public String string() throws IOException {
        Charset charset = body.contentType() == null ? StandardCharsets.UTF_8 : body.contentType().charset(StandardCharsets.UTF_8);
        return new String(bytes(), charset);
    }

    /**
     * At most max bytes of the body as text; the rest of the stream is left unread.
     */
    public String peek(int max) throws IOException {
        InputStream in = byteStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while (out.size() < max && (read = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) != -1) {
            out.write(buffer, 0, read);
        }
        Charset charset = body.contentType() == null ? StandardCharsets.UTF_8 : body.contentType().charset(StandardCharsets.UTF_8);
        return new String(out.toByteArray(), charset);
    }

    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public void close() {
        body.close();
    }
}
