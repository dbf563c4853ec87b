package app.core;

import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class DownloadTaskImpl implements DownloadControl, DownloadTask4.DownloadListener2, DownloadTask3.Listener
{
    public static class DownloadException extends Exception
    {
        public DownloadException(Throwable throwable)
        {
            super(throwable);
        }
    }

    public final DownloadListener3 listener;
    public final DownloadInfo downloadInfo;
    public final DownloadManager2 manager;
    public final List<DownloadTask3> tasks;
    public volatile int status;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public boolean started = false;
    public boolean retryable = false;
    public boolean pendingRetry = false;
    public DownloadError lastError;

    public final List<ThreadInfo> mergeTracks(List<ThreadInfo> threads, SmartFile videoDefault, SmartFile audioDefault, List<ThreadInfo> videoThreads, List<ThreadInfo> audioThreads, AtomicLong reported, boolean expectResponseLen) throws IOException
    {
        try
        {
            // Status 149 is stored and pushed to the manager before any segment is read, so
            // observers see the merge phase even if probing takes a while.
            downloadInfo.ۦۨۜ(status = 149);
            manager.updateStatus(downloadInfo.ۦۛ۠(), status);

            List<ThreadInfo> merged = new ArrayList<>(threads.size());
            reportProgress(status, 0);

            if (videoDefault == null || audioDefault == null)
            {
                if (audioDefault != null)
                {
                    // The probe runs only while the flag is unset. A positive result sets the
                    // flag, stores it in the downloads row for this tag, and notifies the
                    // listener, so later merges skip the probe.
                    if (downloadInfo.ۦۤ۬ۗ() || probeContent(threads, 0, true, expectResponseLen))
                    {
                        if (!downloadInfo.ۦۤ۬ۗ())
                        {
                            downloadInfo.ۦۨۥ(true);
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_audio = 1 where tag = ?", new Object[]{downloadInfo.ۦۛ۠()});
                            listener.onFlagsUpdated(downloadInfo.ۦۡۤ(), downloadInfo.ۦۤ۬ۗ(), downloadInfo.ۦۡۧ());
                        }

                        concatSegments(threads, 0, merged, audioThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        concatFile(threads, 0, audioDefault, merged, 0, reported, expectResponseLen);
                    }
                }
                else if (videoDefault != null)
                {
                    if (downloadInfo.ۦۡۧ() || probeContent(threads, 0, false, expectResponseLen))
                    {
                        if (!downloadInfo.ۦۡۧ())
                        {
                            downloadInfo.ۦۨۢ(true);
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_video = 1 where tag = ?", new Object[]{downloadInfo.ۦۛ۠()});
                            listener.onFlagsUpdated(downloadInfo.ۦۡۤ(), downloadInfo.ۦۤ۬ۗ(), downloadInfo.ۦۡۧ());
                        }

                        concatSegments(threads, 0, merged, videoThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        concatFile(threads, 0, videoDefault, merged, 0, reported, expectResponseLen);
                    }
                }
            }
            else
            {
                // When ۦۡۤ() is true, both tracks go through concatSegments without probing. Video
                // (type 2) is merged first, and its returned progress is where the audio merge
                // (type 1) starts.
                if (downloadInfo.ۦۡۤ())
                {
                    float videoProgress = concatSegments(threads, 2, merged, videoThreads, 0, reported, expectResponseLen);
                    concatSegments(threads, 1, merged, audioThreads, videoProgress, reported, expectResponseLen);
                }
                else
                {
                    boolean videoPartial = false;
                    boolean audioPartial = false;
                    boolean updated = false;

                    // Each track is probed only if its own flag is not already set. A match on
                    // either track sets only that track's in-memory flag.
                    if (downloadInfo.ۦۡۧ() || probeContent(threads, 2, false, expectResponseLen))
                    {
                        videoPartial = !downloadInfo.ۦۡۧ();
                    }

                    if (downloadInfo.ۦۤ۬ۗ() || probeContent(threads, 1, false, expectResponseLen))
                    {
                        audioPartial = !downloadInfo.ۦۤ۬ۗ();
                    }

                    if (videoPartial || audioPartial)
                    {
                        if (videoPartial)
                        {
                            downloadInfo.ۦۨۢ(true);
                        }

                        if (audioPartial)
                        {
                            downloadInfo.ۦۨۥ(true);
                        }

                        updated = true;
                    }

                    if (updated)
                    {
                        manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_audio = 1, ffmpeg_concat_required_video = 1 where tag = ?", new Object[]{downloadInfo.ۦۛ۠()});
                        listener.onFlagsUpdated(downloadInfo.ۦۡۤ(), downloadInfo.ۦۤ۬ۗ(), downloadInfo.ۦۡۧ());
                    }

                    float progress;

                    // The video result is passed on as the audio starting progress, so the two
                    // tracks report one continuous 0–100 range.
                    if (downloadInfo.ۦۡۧ())
                    {
                        progress = concatSegments(threads, 2, merged, videoThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        progress = concatFile(threads, 2, videoDefault, merged, 0, reported, expectResponseLen);
                    }

                    if (downloadInfo.ۦۤ۬ۗ())
                    {
                        concatSegments(threads, 1, merged, audioThreads, progress, reported, expectResponseLen);
                    }
                    else
                    {
                        concatFile(threads, 1, audioDefault, merged, progress, reported, expectResponseLen);
                    }
                }
            }

            reportProgress(status, 100);

            return merged;
        }
        catch (Throwable t)
        {
            // On any failure, status 154 is stored in downloadInfo only, both output files are
            // closed, and the original throwable is rethrown unchanged.
            downloadInfo.ۦۨۜ(status = 154);

            AppUtils.closeFile(videoDefault);
            AppUtils.closeFile(audioDefault);

            throw t;
        }
    }

    // Reports progress at most once per second.
    public final void reportDownloadProgress(AtomicLong reported, long total, Statistics stats)
    {
        try
        {
            long currentTime = System.currentTimeMillis();
            long lastTime = reported.get();

            // reported holds the time of the last report, so the listener gets at most one update
            // per 1000 ms. For example, 512 of 2048 bytes reports 25.0.
            if (currentTime - lastTime >= 1000)
            {
                reported.set(System.currentTimeMillis());

                reportProgress(this.status, (float) (stats.getDownloadedBytes() * 100.0 / total));
            }
        }
        catch (Throwable t)
        {
        }
    }

    public final void runDownload()
    {
        try
        {
            // The steps run in order: threads are prepared, then merged, and finishDownload is
            // reached only if neither step throws.
            prepareThreads(downloadInfo.ۦۖۜ());

            prepareMerge();

            finishDownload(true);
        }
        catch (DownloadError e)
        {
            // started and pendingRetry are cleared first, and the error code becomes the status.
            // Cleanup then runs before onFailure, so the listener sees the released state.
            started = false;
            pendingRetry = false;
            status = e.getErrorCode();
            downloadInfo.ۦۨۜ(status);

            cleanup(true);

            listener.onFailure(e, status, 0);
        }
    }

    public final boolean allFinished()
    {
        // An empty task list counts as finished.
        for (DownloadTask3 task : tasks)
        {
            if (!task.isFinished())
            {
                return false;
            }
        }

        return true;
    }

    public final boolean canRestart(int status)
    {
        // For status 121, a retryable task with no other recorded error may restart only when no
        // subtask can still retry by itself. In all other cases, restart waits until no subtask is
        // active.
        if (retryable && status == 121)
        {
            if (lastError == null || lastError.getErrorCode() == 121)
            {
                for (DownloadTask3 task : tasks)
                {
                    if (task.canRetry())
                    {
                        return false;
                    }
                }

                return true;
            }
        }

        for (DownloadTask3 task : tasks)
        {
            if (task.isActive())
            {
                return false;
            }
        }

        return true;
    }

    public final boolean isFileReady(SmartFile smartFile)
    {
        if (smartFile.exists())
        {
            return true;
        }

        // A file that is not on disk still counts as ready when resolvePrimary returns a value for
        // it.
        Object value = resolvePrimary(smartFile);

        return value != null;
    }

    // Scans the stored segments of the given track for the entries of the keyword map.
    // Entries whose value is true must match the start of the data; the others may occur anywhere.
    public final boolean probeContent(List<ThreadInfo> threads, int type, boolean audioOnly, boolean expectResponseLen)
    {
        // When ۦ۟۟() is true, no segment is read and the probe always reports no match.
        if (downloadInfo.ۦ۟۟())
        {
            return false;
        }

        byte[] buf = new byte[8 * 1024];
        // Video tracks are checked against AppUtils.blockedKeywords. Audio tracks (type 1), and
        // any probe with audioOnly set, use AppUtils.blockedPrefixes instead.
        Map<String, Boolean> blocked = !audioOnly && type != 1 ? AppUtils.blockedKeywords : AppUtils.blockedPrefixes;
        if (blocked != null && blocked.size() != 0)
        {
            int minLength = 0;
            int maxKeywordLength = 0;

            Iterator<String> iterator = blocked.keySet().iterator();
            while (iterator.hasNext())
            {
                String keyword = iterator.next();
                if (keyword != null)
                {
                    minLength += keyword.length();
                    maxKeywordLength = Math.max(maxKeywordLength, keyword.length());
                }
            }

            // The scan window is the total length of all keywords, but never less than 1000
            // characters. For example, keywords of lengths 3 and 5 give 8, which is raised to
            // 1000.
            minLength = Math.max(1000, minLength);

            int tries = 0;
            int expectedCount = -1;

            for (ThreadInfo thread : threads)
            {
                // type 1 or 2 selects the threads of one track; any other type takes every thread
                if (type != 1 && type != 2 || type == thread.ۥۡ۬ۗ())
                {
                    StringBuilder builder = new StringBuilder();

                    try
                    {
                        // The value from the first selected thread becomes the base. Each later
                        // thread passes its own value minus this base to the cipher. If the base
                        // is 0 or less, the thread's raw value is passed.
                        if (expectedCount == -1)
                        {
                            expectedCount = thread.ۦۖۧ();
                        }

                        SmartFile smartFile = AppUtils.openFile(downloadInfo, thread);

                        InputStream inputStream = null;
                        Cipher cipher = null;
                        boolean prefixMatched = false;
                        boolean keywordFound = false;

                        try
                        {
                            if (expectResponseLen)
                            {
                                // When expectResponseLen is set, a segment with no stored file is
                                // skipped without counting as a try.
                                if (!smartFile.exists())
                                {
                                    AppUtils.closeStream(null);
                                    continue;
                                }
                            }

                            inputStream = smartFile.openStream(thread.ۦۖۢ());
                            int count;

                            try
                            {
                                if (downloadInfo.ۦ۟ۡ())
                                {
                                    cipher = AppUtils.createAesDecryptCipher(thread.ۦۖۛ(), thread.ۦۖۚ(), expectedCount > 0 ? thread.ۦۖۧ() - expectedCount : thread.ۦۖۧ());
                                }
                            }
                            catch (Throwable t)
                            {
                                // If the cipher cannot be built, the segment is scanned as raw
                                // bytes rather than skipped.
                                cipher = null;
                            }

                            reading:
                            while ((count = inputStream.read(buf)) != -1)
                            {
                                if (cipher != null)
                                {
                                    byte[] decryptedData = cipher.update(buf, 0, count);
                                    if (decryptedData != null)
                                    {
                                        builder.append(new String(decryptedData, 0, decryptedData.length));
                                    }
                                }
                                else
                                {
                                    builder.append(new String(buf, 0, count));
                                }

                                String temp = builder.toString().trim();

                                for (Map.Entry<String, Boolean> entry : blocked.entrySet())
                                {
                                    if (TextUtils.isEmpty(entry.getKey()))
                                    {
                                        continue;
                                    }

                                    if (entry.getValue() != null && entry.getValue())
                                    {
                                        // a prefix entry decides on the first data read
                                        prefixMatched = temp.startsWith(entry.getKey());
                                        break reading;
                                    }

                                    if (temp.contains(entry.getKey()))
                                    {
                                        keywordFound = true;
                                        break reading;
                                    }
                                }

                                if (builder.length() > minLength)
                                {
                                    // Once the window is exceeded, only the last maxKeywordLength
                                    // characters are kept. This lets a keyword that is split
                                    // across two reads still match without letting the buffer
                                    // grow.
                                    builder.replace(0, builder.length() - maxKeywordLength, "");
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            try
                            {
                                AppUtils.closeStream(inputStream);
                            }
                            catch (Throwable ignored)
                            {
                            }
                            // A read failure skips this segment, and it does not count toward the
                            // five-segment limit.
                            continue;
                        }

                        if (keywordFound || prefixMatched)
                        {
                            AppUtils.closeStream(inputStream);
                            return true;
                        }

                        // doFinal flushes the last decrypted bytes so the tail of the segment is
                        // included in the final scan below.
                        if (cipher != null)
                        {
                            try
                            {
                                byte[] decryptedData = cipher.doFinal();
                                if (decryptedData != null)
                                {
                                    builder.append(new String(decryptedData, 0, decryptedData.length));
                                }
                            }
                            catch (Throwable t)
                            {
                            }
                        }

                        AppUtils.closeStream(inputStream);

                        // Probing stops after five segments have been read to the end, which keeps
                        // merge start-up time bounded.
                        if (++tries >= 5)
                        {
                            return false;
                        }

                        String temp = builder.toString().trim();

                        for (Map.Entry<String, Boolean> entry : blocked.entrySet())
                        {
                            if (TextUtils.isEmpty(entry.getKey()))
                            {
                                continue;
                            }

                            if (entry.getValue() != null && entry.getValue() ? temp.startsWith(entry.getKey()) : temp.contains(entry.getKey()))
                            {
                                return true;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                    }
                    finally
                    {
                        builder.setLength(0);
                    }
                }
            }
        }
        return false;
    }

    public final boolean noneActive()
    {
        for (DownloadTask3 task : tasks)
        {
            if (task.isActive())
            {
                return false;
            }
        }

        return true;
    }

    public final boolean isFileReadyAlt(SmartFile smartFile)
    {
        if (smartFile.exists())
        {
            return true;
        }

        // Same rule as isFileReady, but the fallback lookup is resolveAlternate.
        Object value = resolveAlternate(smartFile);

        return value != null;
    }
}
