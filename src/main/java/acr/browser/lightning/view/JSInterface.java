package acr.browser.lightning.view;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The object a browser tab exposes to its pages as window.JSInterface, and the helpers that find
 * video links in page source.
 */
public class JSInterface {

    /**
     * The end of a video or subtitle file name in page source (".mp4", ".m3u8?x=1", ".vtt" ...).
     */
    public static final Pattern mVideoExtensionsWithSubtitles = Pattern.compile(
            "\\.(mp4|m4v|webm|mkv|flv|avi|mov|wmv|3gp|ts|m3u8|mpd|srt|vtt|ass|ssa)(?=[\"'?#\\s&;,)<>]|\\\\|$)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Receives the outcome of one blob download handed over by the page.
     */
    public interface IBlobDownloadListener {
        void onError(String error);

        void onFinished();
    }

    @Nullable
    private volatile IBlobDownloadListener mBlobDownloadListener;
    @Nullable
    private volatile String mBlobFolder;
    private final Set<Long> mBlobs = Collections.synchronizedSet(new HashSet<>());

    public JSInterface() {
    }

    /**
     * Sets who hears of the blob download and the folder it is saved in; saveBlob writes nowhere
     * else.
     */
    public void setBlobDownloadListener(@Nullable IBlobDownloadListener listener, @Nullable String folder) {
        mBlobDownloadListener = listener;
        mBlobFolder = folder;
    }

    /**
     * True once the page has handed over the blob of the request with the given id.
     */
    public boolean hasBlob(long requestId) {
        return mBlobs.contains(requestId);
    }

    /**
     * Called by the page with a blob read as a data url ("data:[type][;base64],payload"): writes
     * its bytes to path, which must lie inside the folder set with the listener, and tells the
     * listener.
     */
    @JavascriptInterface
    public void saveBlob(long requestId, String path, String dataUrl) {
        mBlobs.add(requestId);
        IBlobDownloadListener listener = mBlobDownloadListener;
        String folder = mBlobFolder;
        OutputStream out = null;
        try {
            int comma = dataUrl != null ? dataUrl.indexOf(',') : -1;
            if (comma < 0 || TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException("Invalid data");
            }
            String meta = dataUrl.substring(0, comma);
            String payload = dataUrl.substring(comma + 1);
            byte[] bytes = meta.endsWith(";base64") ? Base64.decode(payload, Base64.DEFAULT)
                    : percentDecode(payload);
            File file = new File(path);
            if (folder == null || !file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid path");
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            if (listener != null) {
                listener.onFinished();
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t.getMessage());
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Widens a match of mVideoExtensionsWithSubtitles (from start, its end in endRef) to the whole
     * link around it in source, and resolves it against the page url. endRef is moved to the end
     * of the link. An empty string when no link stands there.
     */
    @NonNull
    public static String getGenericVideoLink(String pageUrl, @NonNull String source, int start, @NonNull AtomicInteger endRef) {
        int begin = start;
        while (begin > 0 && !isLinkDelimiter(source.charAt(begin - 1)) && source.charAt(begin - 1) != '=') {
            begin--;
        }
        int end = endRef.get();
        while (end < source.length() && !isLinkDelimiter(source.charAt(end))) {
            end++;
        }
        endRef.set(Math.max(end, endRef.get()));
        String link = source.substring(begin, end).replace("\\/", "/").replace("\\u002F", "/").replace("&amp;", "&");
        if (begin == start) {
            return "";
        }
        if (link.startsWith("//")) {
            link = "https:" + link;
        }
        if (TextUtils.isEmpty(pageUrl)) {
            return link;
        }
        try {
            return new URL(new URL(pageUrl), link).toString();
        } catch (Throwable t) {
            return link;
        }
    }

    private static byte[] percentDecode(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            int next = s.indexOf('%', i);
            if (next < 0) {
                next = s.length();
            }
            out.write(s.substring(i, next).getBytes("UTF-8"));
            if (next >= s.length()) {
                break;
            }
            int hi = next + 2 < s.length() ? Character.digit(s.charAt(next + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(next + 2), 16) : -1;
            if (lo >= 0) {
                out.write(hi * 16 + lo);
                i = next + 3;
            } else {
                out.write('%');
                i = next + 1;
            }
        }
        return out.toByteArray();
    }

    private static boolean isLinkDelimiter(char c) {
        return Character.isWhitespace(c) || c == '"' || c == '\'' || c == '(' || c == ')' || c == '<' || c == '>'
                || c == '[' || c == ']' || c == '{' || c == '}' || c == ',' || c == ';' || c == '`';
    }
}
