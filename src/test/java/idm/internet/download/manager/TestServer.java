package idm.internet.download.manager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An HTTP server on 127.0.0.1 for the tests: /file.bin answers Range requests, /missing.bin is a 404, /busy.bin a 503, /hls/index.m3u8
 * is an HLS media playlist of the segments /hls/seg0.ts, seg1.ts, seg2.ts, /hosts.txt is a hosts list (one host a line),
 * /filters.txt an ad-block filter list. /theme/id/N is a shared theme as the theme server describes it.
 */
public final class TestServer implements AutoCloseable {
    /**
     * 3 × 1,048,576 + 12,345 = 3,158,073 bytes, filled from Random(7) in the constructor.
     */
    public final byte[] data = new byte[3 * 1024 * 1024 + 12345];
    /**
     * One entry per request to /file.bin or /plain.bin: its Range header, or "null" when the
     * request had none.
     */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /** The request headers of every request to /file.bin. */
    public final List<Headers> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bytes written by /file.bin and /plain.bin, added after each chunk, so a test can watch a
     * transfer in progress.
     */
    final AtomicLong served = new AtomicLong();
    /**
     * Pause after each 8192-byte chunk; volatile because a test thread sets it while handler
     * threads read it.
     */
    volatile int delayMs;
    /** When (the device's uptime) each request to /busy.bin, which always answers 503, came. */
    final List<Long> busy = Collections.synchronizedList(new ArrayList<>());
    /** The HLS segments, in playlist order. */
    final byte[][] segments = {new byte[70_000], new byte[50_000], new byte[30_123]};
    /** The body of /song.mp3. */
    final byte[] song = new byte[40_000];
    /** The hosts list served at /hosts.txt. */
    final String hostsList = "ads.example.com\ntracker.example.net\n\nhttps://pixel.example.org/p.gif\n";
    /** The ad-block filter list /filters.txt serves. */
    final String filterList = "[Adblock Plus 2.0]\n||ads.example^\n##.banner\n";
    private final HttpServer server;
    /** A shared theme as the theme server describes it (/theme/id/N, N in place of {id}). */
    static final String THEME = "{\"id\":{id},\"title\":\"Night\",\"description\":\"Dark blue\",\"author\":\"Ann\","
            + "\"dark\":1,\"themedata\":\"{\\\"primary\\\":-16777216}\",\"downloads\":5,\"date\":0}";

    public TestServer() throws IOException {
        new Random(7).nextBytes(data);
        // Seeding with the segment's length gives each segment its own fixed content.
        for (byte[] segment : segments) new Random(segment.length).nextBytes(segment);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/file.bin", ex -> {
            requests.add(ex.getRequestHeaders());
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // For "bytes=1000-" the split keeps the empty end piece, giving start 1000 and end
            // 3,158,072; an end past the data is clamped to the last byte.
            long start = 0, end = data.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", -1);
                start = Long.parseLong(p[0]);
                if (!p[1].isEmpty()) end = Math.min(end, Long.parseLong(p[1]));
                ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            // 206 whenever any Range header came, even one not starting with "bytes=", which then
            // gets the whole body.
            ex.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
            try (OutputStream os = ex.getResponseBody()) {
                // Chunks of at most 8192 bytes; for the range 0-19999 that is 8192, 8192, then
                // 3616.
                for (long i = start; i <= end; i += 8192) {
                    int n = (int) Math.min(8192, end - i + 1);
                    os.write(data, (int) i, n);
                    served.addAndGet(n);
                    if (delayMs > 0) Thread.sleep(delayMs);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        // /song.mp3: a small audio file (answering Range requests too), for lists of downloads of different kinds
        server.createContext("/song.mp3", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Same range handling as /file.bin, in ints, with the body written in one call.
            int start = 0, end = song.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", -1);
                start = Integer.parseInt(p[0]);
                if (!p[1].isEmpty()) end = Math.min(end, Integer.parseInt(p[1]));
                ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + song.length);
            }
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(song, start, end - start + 1);
            }
        });
        // /plain.bin: a server without Range support: no Accept-Ranges, every request answered 200 with the whole body
        server.createContext("/plain.bin", ex -> {
            // The Range header is recorded but ignored.
            ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < data.length; i += 8192) {
                    int n = Math.min(8192, data.length - i);
                    os.write(data, i, n);
                    served.addAndGet(n);
                    if (delayMs > 0) Thread.sleep(delayMs);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        server.createContext("/busy.bin", ex -> {
            // Times come from SystemClock, which follows Robolectric's clock, so tests can measure
            // the gaps between retries.
            busy.add(android.os.SystemClock.uptimeMillis());
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.createContext("/missing.bin", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/hls/", ex -> {
            // Strips "/hls/", leaving a name such as "seg1.ts".
            String name = ex.getRequestURI().getPath().substring(5);
            byte[] body;
            if (name.equals("index.m3u8")) {
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
                for (int i = 0; i < segments.length; i++) playlist.append("#EXTINF:8.0,\nseg").append(i).append(".ts\n");
                body = playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
            } else {
                // Keeps only the digits of the name: "seg1.ts" gives 1, the 50,000-byte segment.
                body = segments[Integer.parseInt(name.replaceAll("\\D", ""))];
                ex.getResponseHeaders().add("Content-Type", "video/mp2t");
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        // Each list gets its own handler, serving its text as UTF-8.
        for (String[] list : new String[][]{{"/hosts.txt", hostsList}, {"/filters.txt", filterList}}) server.createContext(list[0], ex -> {
            byte[] body = list[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/theme/id/", ex -> {
            // Strips "/theme/id/", so /theme/id/42 answers the theme JSON with "id":42.
            byte[] body = THEME.replace("{id}", ex.getRequestURI().getPath().substring(10)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
