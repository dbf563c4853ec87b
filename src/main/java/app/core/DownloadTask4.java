/*
 * Declares the contract for a download job that runs as a Runnable, can be paused or canceled from
 * outside, and reports through a nested listener. The listener groups notifications for connection
 * stages, file creation, playlist and key discovery, and resources that could not be fetched, plus
 * two queries on data usage and battery whose answers go back to the caller. A small enum lists
 * the fetch modes.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface DownloadTask4 extends Runnable {
    /**
     * The two boolean queries return answers to whoever calls them; every other method is a
     * one-way notification with no return value.
     */
    interface DownloadListener2 {
        boolean isDataUsageExceededLimitInCurrentSession();

        boolean isLowBattery(Context context);

        void onConnectCanceled();

        void onConnectFailed(DownloadError error, int responseCode, long elapsedTime);

        void onConnectPaused();

        void onConnectTorrent(String torrentUrl);

        void onConnected(String url, String fileName,
                String mimeType, long contentLength, long lastModified, boolean resumable,
                String eTag, int responseCode, String finalUrl,
                String contentDisposition, ArrayList<ThreadInfo> threads, boolean chunked,
                String cookies, int redirectCount, String referer, int width,
                int height, String userAgent, boolean isStreaming, double duration,
                boolean hasVideo, boolean hasAudio, boolean encrypted, int segmentCount, String host,
                String quality, boolean isLive, String title,
                String extension);

        void onConnecting();

        void onCreateFile(long fileSize, long downloadedSize);

        void onM3u8Connected(List segments, long totalDuration, int bandwidth,
                String keyUrl, int width, int height);

        void onPotentialM3u8AesKey(int segmentIndex, String keyUrl, String method,
                String iv, String keyFormat);

        void onResourcesNotFetched(int count, Set resources, boolean fatal);

        void onResponse(String url, int responseCode, int width,
                int height, String fileName, String mimeType,
                String contentDisposition, String eTag, String lastModified,
                String finalUrl, long contentLength, boolean resumable,
                String cookies, String referer, List headers,
                String userAgent, boolean chunked, String title,
                int bandwidth, int segmentCount, int redirectCount, String host,
                boolean isLive, String quality, String extension);
    }

    /**
     * cancel and pause each have a matching query, isCanceled and isPaused; the interface itself
     * sets no rule on which thread may call them.
     */
    void cancel();

    boolean isCanceled();

    boolean isPaused();

    void pause();

    enum FetchMode {
        NONE,
        BROWSER,
        GRABBER;


        FetchMode() {
        }

        /**
         * Builds a new array on each call, in declaration order, so a caller may modify the result
         * without affecting other callers.
         */
        public static FetchMode[] allValues() {
            return new FetchMode[]{NONE, BROWSER, GRABBER};
        }
    }

}
