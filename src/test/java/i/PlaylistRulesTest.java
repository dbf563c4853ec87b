/*
 * Checks AppUtils.parsePlaylist against a local JDK HttpServer that serves HLS playlists and
 * zeroed segment bytes. Each test fetches a playlist with OkHttp, wraps the reply in the app's
 * HttpResponse and inspects the DownloadTask2 holders returned. It covers segment URLs resolved
 * against the playlist, total duration, variant streams, a merged audio track, AES-128 keys and
 * non-ASCII names. Tests that need other content register an extra context on the same server, and
 * buildTask is also called directly with raw playlist lines.
 */
package i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.DownloadTask2;
import app.core.HttpRequest2;
import app.core.HttpResponse;

import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** An HLS link the browser hands to the download dialog: parsePlaylist turns the playlist into its segments. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    /**
     * The server is created before each test and stopped after it, so contexts added by one test
     * never reach another.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; tests read it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // master.m3u8 paths get a two-variant master playlist and other .m3u8 paths a media
            // playlist. Anything else gets four zeroed blocks of the MPEG-TS packet size. The
            // media playlist mixes a relative segment, a root-relative one and a full URL on
            // another port, covering each way a segment can be resolved.
            byte[] body = path.endsWith("master.m3u8")
                    ? ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow/index.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhigh/index.m3u8\n").getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".m3u8")
                    ? ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:9.5,\n/abs/seg1.ts\n#EXTINF:4.5,\nhttp://127.0.0.1:1/other/seg2.ts\n"
                    + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8)
                    : new byte[188 * 4];
            // parse passes this content type on to parsePlaylist, so playlists must be labelled as
            // HLS and segments as MPEG-TS.
            ex.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
            // Sending the exact length lets the client read the body to its end without chunked
            // transfer.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fetches url for real and hands parsePlaylist the response, the URL twice and the response's
     * content type. The remaining arguments are null, false, -1 or empty holders. found is passed
     * in so the caller can read back whether a playlist was recognised.
     */
    private List parse(String url, AtomicBoolean found) throws Exception {
        okhttp3.Response raw = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        HttpResponse response = new HttpResponse(new HttpRequest2(new URL(url), "GET", null, new ArrayList<>()), raw);
        return AppUtils.parsePlaylist(true, true, response, url, url, response.getContentType(), -1,
                null, null, null, null, null, null, null, false, found, new AtomicBoolean(), null,
                new AtomicInteger(), new AtomicReference<>(), null, new HashMap(), null);
    }

    @Test
    public void mediaPlaylistBecomesItsSegments() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/index.m3u8";
        AtomicBoolean found = new AtomicBoolean();
        List holders = parse(url, found);

        assertNotNull(holders);
        assertTrue(found.get());
        // A media playlist yields a single holder whose threads are its segments.
        assertEquals(1, holders.size());
        DownloadTask2 holder = (DownloadTask2) holders.get(0);
        List<ThreadInfo> segments = holder.getThreads();
        assertEquals(3, segments.size());
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // seg0.ts resolves against the playlist's folder /v/, /abs/seg1.ts resolves against the
        // server root, and the full URL on port 1 is kept as it is.
        assertEquals(base + "/v/seg0.ts", segments.get(0).getUrl());
        assertEquals(base + "/abs/seg1.ts", segments.get(1).getUrl());
        assertEquals("http://127.0.0.1:1/other/seg2.ts", segments.get(2).getUrl());
        // The total is the sum of the EXTINF values: 10.0 + 9.5 + 4.5 = 24.0 seconds.
        assertEquals(24.0, holder.getDurationTotal(), 0.001);
        // without FFmpeg (not available here) the segments are kept as MPEG-TS
        assertEquals("video/mp2t", holder.getMimeType());
        assertTrue(holder.getFileName(), holder.getFileName().endsWith(".ts"));
    }

    @Test
    public void masterPlaylistGivesOneHolderPerVariant() throws Exception {
        // The variant paths are relative. So low/index.m3u8 resolves to /v/low/index.m3u8, and
        // that playlist's seg0.ts resolves to /v/low/seg0.ts.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/";
        List holders = parse(base + "master.m3u8", new AtomicBoolean());
        assertNotNull(holders);
        assertEquals(2, holders.size());
        // one holder per variant, in playlist order, its segments read from the variant's own playlist
        String[] variants = {"low", "high"};
        for (int v = 0; v < 2; v++) {
            DownloadTask2 holder = (DownloadTask2) holders.get(v);
            assertEquals(base + variants[v] + "/index.m3u8", holder.getStreamUrl());
            assertEquals(3, holder.getThreads().size());
            assertEquals(base + variants[v] + "/seg0.ts", ((ThreadInfo) holder.getThreads().get(0)).getUrl());
        }
    }

    @Test
    public void theCopyOfAVideoMergedWithItsAudioTrackKeepsTheVideosTitleAndDuration() throws Exception {
        // The JDK server routes a request to the context with the longest matching path prefix, so
        // /dub/ requests reach this handler instead of the root one.
        server.createContext("/dub/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The master declares one audio rendition in group a and one video variant that uses
            // it. Each of their playlists holds a single 10-second segment.
            byte[] reply = path.endsWith("master.m3u8")
                    ? ("#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Dub\",URI=\"a/index.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\"\nv/index.m3u8\n").getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8)
                    : new byte[188 * 4];
            ex.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        List<DownloadTask2> holders = parse("http://127.0.0.1:" + server.getAddress().getPort() + "/dub/master.m3u8", new AtomicBoolean());

        DownloadTask2 video = null, merged = null;
        // Picks out the merged holder and a hidden holder that is not merged. The assertions below
        // assume both exist.
        for (DownloadTask2 holder : holders) {
            if (holder.isMerged()) merged = holder;
            else if (holder.isHidden()) video = holder;
        }
        assertEquals(10.0, merged.getDuration(), 0.001);
        // The title is the assertion message, so a failure shows what it was. The merged title
        // must begin with the video's title followed by the marker.
        assertTrue(merged.getTitle(), merged.getTitle().startsWith(video.getTitle() + "`~>"));
    }

    @Test
    public void anAes128PlaylistWhoseKeyIsServedIsEncryptedAndItsKeyNotFailed() throws Exception {
        // The key path returns 16 bytes, the length of an AES-128 key, so fetching the key can
        // succeed.
        server.createContext("/aes/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] reply = path.endsWith("master.m3u8")
                    ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nv.m3u8\n".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".m3u8")
                    ? ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.key\"\n"
                    + "#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8)
                    : new byte[path.endsWith(".key") ? 16 : 188 * 4];
            ex.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        List holders = parse("http://127.0.0.1:" + server.getAddress().getPort() + "/aes/master.m3u8", new AtomicBoolean());

        // The master has a single variant, so its holder is the first one.
        DownloadTask2 holder = (DownloadTask2) holders.get(0);
        assertFalse(holder.isKeyFailed());
        assertTrue(holder.isEncrypted());
    }

    @Test
    public void aVariantHoldingOnlyAMapGivesNoTaskInsteadOfThrowing() throws Exception {
        // The playlist has a map tag but no EXTINF segment, so there is nothing to download.
        String[] lines = {"#EXTM3U", "#EXT-X-TARGETDURATION:10", "#EXT-X-MAP:URI=\"init.mp4\"", "#EXT-X-ENDLIST"};
        // Calls buildTask with the lines directly, without a fetch, and expects null rather than
        // an exception.
        assertNull(app.core.AppUtils.buildTask(true, true, "http://127.0.0.1:" + server.getAddress().getPort() + "/map/index.m3u8",
                null, -1, lines, 100000, null, null, null, null, null, null, null, false, new AtomicBoolean(), null, null,
                new AtomicInteger(), new AtomicReference<>(), null, new HashMap()));
    }

    @Test
    public void segmentNamesOutsideAsciiKeepTheirCharacters() throws Exception {
        // A long playlist whose segment names are in Chinese: the body comes in many reads, and
        // a character cut between two reads must still be read whole.
        String name = "\u7b2c\u4e00\u96c6\u7247\u6bb5\u7b2c\u4e8c\u96c6\u7247\u6bb5\u7b2c\u4e09\u96c6\u7247\u6bb5";
        // A thousand entries make the body long enough to arrive in many reads. In UTF-8 each
        // character of the name takes more than one byte, so a read boundary can fall inside one.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 1000; i++) playlist.append("#EXTINF:1.0,\n").append(name).append(i).append(".ts\n");
        byte[] body = playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
        server.createContext("/names/", ex -> {
            boolean list = ex.getRequestURI().getPath().endsWith(".m3u8");
            byte[] reply = list ? body : new byte[188 * 4];
            ex.getResponseHeaders().add("Content-Type", list ? "application/vnd.apple.mpegurl" : "video/mp2t");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/names/";
        List holders = parse(base + "index.m3u8", new AtomicBoolean());

        assertNotNull(holders);
        List<ThreadInfo> segments = ((DownloadTask2) holders.get(0)).getThreads();
        assertEquals(1000, segments.size());
        for (int i = 0; i < segments.size(); i++) {
            // URLs are decoded before comparing, so a percent-encoded or a raw segment URL both
            // match the expected name.
            String url = java.net.URLDecoder.decode(segments.get(i).getUrl(), "UTF-8");
            assertEquals(base + name + i + ".ts", url);
        }
    }
}
