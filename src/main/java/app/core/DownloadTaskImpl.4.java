package app.core;

import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each removal path sets status on both downloadInfo and the manager before the first progress
 * report, so listeners see the new status with progress 0.
 */
public class DownloadTaskImpl implements
        DownloadTask, FileDownloader.Callback,
        TaskMonitor.Listener {

    public ExecutorService serialExecutor;
    public volatile int status;
    public ExecutorService cachedExecutor;
    public ExecutorService secondarySerialExecutor;
    public boolean stopped = false;
    public final DownloadListener3 listener;
    public final DownloadManager2 manager;
    public final String key;
    public final DownloadInfo downloadInfo;

    /**
     * Deletes files one by one, reporting progress at most once a second through the shared
     * updateNotifyTime. A file that fails to delete does not stop the loop; only failures outside
     * the per-file try become a DownloadException.
     */
    public final void removeFilesSerially(
            int status,
            List<SmartFile> files,
            AtomicLong updateNotifyTime) throws DownloadException {
        try {
            this.status = status;
            downloadInfo.ۦۨۜ(status);
            manager.updateStatus(downloadInfo.ۦۛ۠(), this.status);
            updateProgress(this.status, 0);
            final int size = files.size();
            for (int i = 0; i < size; i++) {
                SmartFile f = files.get(i);
                if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                    updateNotifyTime.set(System.currentTimeMillis());
                    // Progress is measured before file i is deleted, e.g. i = 50 of 200 gives
                    // 25.0, so intermediate reports stay below 100 until the final call.
                    updateProgress(this.status, i * 100f / size);
                }
                try {
                    f.delete();
                } catch (Throwable th) {
                    // a file that cannot be deleted is skipped
                }
            }
            updateProgress(this.status, 100);
        } catch (Throwable th) {
            throw new DownloadException(th);
        }
    }

    public final void clearCache() {
        AppUtils.cleanUp(getContext(), downloadInfo, true);
    }

    /**
     * Same as removeFilesSerially, but each file goes through forceDelete.
     */
    public final void removeFilesForced(
            int status,
            List<SmartFile> files,
            AtomicLong updateNotifyTime) throws DownloadException {
        try {
            this.status = status;
            downloadInfo.ۦۨۜ(status);
            manager.updateStatus(downloadInfo.ۦۛ۠(), this.status);
            updateProgress(this.status, 0);
            final int size = files.size();
            for (int i = 0; i < size; i++) {
                SmartFile f = files.get(i);
                if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                    updateNotifyTime.set(System.currentTimeMillis());
                    updateProgress(this.status, i * 100f / size);
                }
                try {
                    f.forceDelete();
                } catch (Throwable th) {
                    // a file that cannot be deleted is skipped
                }
            }
            updateProgress(this.status, 100);
        } catch (Throwable th) {
            throw new DownloadException(th);
        }
    }

    /**
     * Prefers the listener's batch removal when it supports it, otherwise deletes per file. Forced
     * deletion applies only when sync is true and fast mode is on.
     */
    public final void removeFiles(
            int status,
            List<SmartFile> files,
            boolean sync,
            AtomicLong updateNotifyTime) throws DownloadException {
        boolean isForcible =
                sync && AppUtils.getSettings(getContext()).isFastMode();
        if (listener.supportsBatch()) {
            this.status = status;
            downloadInfo.ۦۨۜ(status);
            manager.updateStatus(downloadInfo.ۦۛ۠(), this.status);
            updateProgress(this.status, 0);
            // Any failure in the batch path is printed and then falls through to per-file deletion
            // below, which sets status and progress 0 again. An empty list fails at get(0) and
            // takes this route.
            try {
                // The first and last files are deleted directly here and are still added to the
                // batch below.
                files.get(0).delete();
                if (files.size() > 1)
                    files.get(files.size() - 1).delete();
                final int size = files.size();
                ArrayList<String> batch = new ArrayList<>(2000);
                for (int i = 0; i < size; i++) {
                    SmartFile f = files.get(i);
                    // Batches hold at most 2000 paths; a full batch is flushed before the next
                    // path is added, e.g. 4500 files go out as 2000, 2000 and 500.
                    if (batch.size() >= 2000) {
                        listener.removeBatch(batch, isForcible);
                        batch.clear();
                    }
                    batch.add(f.getAbsolutePath());
                    if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                        updateNotifyTime.set(System.currentTimeMillis());
                        updateProgress(this.status, i * 100f / size);
                    }
                }
                // Flushes the remainder; skipped when the count was an exact multiple of 2000 and
                // the loop already emptied the batch.
                if (batch.size() > 0) {
                    listener.removeBatch(batch, isForcible);
                    batch.clear();
                }
                updateProgress(this.status, 100);

                return;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (isForcible)
            removeFilesForced(status, files, updateNotifyTime);
        else
            removeFilesSerially(status, files, updateNotifyTime);
    }

    public static class DownloadException extends Exception {
        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * With noDups, segment files that do not exist are skipped. Otherwise every ThreadInfo yields
     * a file, present or not, in list order.
     */
    public final List<SmartFile> collectFiles(
            List<ThreadInfo> infoList,
            boolean noDups) {
        List<SmartFile> files = new ArrayList<>(infoList.size());
        for (ThreadInfo threadInfo : infoList) {
            SmartFile f =
                    AppUtils.getSegmentFile(downloadInfo, threadInfo);
            if (noDups && !f.exists())
                continue;
            files.add(f);
        }
        return files;
    }

    /**
     * Probes at most the first three files and returns the first non-null result, or null when
     * none yields one or the list is empty.
     */
    public final MediaInfo probeMediaInfo(List<SmartFile> files) {
        final int head = 3;
        for (int i = 0; i < head && i < files.size(); i++) {
            MediaInfo mediaInfo = MediaProbe.probe(files.get(i).open("r"))
                    .getMediaInfo();
            if (mediaInfo != null)
                return mediaInfo;
        }
        return null;
    }

    /**
     * Looks for a non-empty cached output in order: external storage, SD card, then the internal
     * cache dir. A zero-length file counts as absent. The name ends in ".mp4" when results is
     * non-null.
     */
    public final SmartFile findCacheFile(
            SmartFile results,
            SmartFile outputFile) {
        String externalFilesDir =
                AppUtils.getStoragePath(getContext(), false);
        SmartFile c = null;
        if (!TextUtils.isEmpty(externalFilesDir)) {
            c = new SmartFile(externalFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp",
                    downloadInfo.ۦۛ۠() + "_ofile" + (results != null ? ".mp4" : downloadInfo.ۦۘ۫()));
            if (!c.exists() || c.getLength(false) == 0)
                c = null;
        }

        if (c == null) {
            String externalSdCardFilesDir =
                    AppUtils.getStoragePath(getContext(), true);
            if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
                c = new SmartFile(externalSdCardFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp",
                        downloadInfo.ۦۛ۠() + "_ofile" + (results != null ? ".mp4" : downloadInfo.ۦۘ۫()));
                if (!c.exists() || c.getLength(false) == 0)
                    c = null;
            }
        }

        if (c == null) {
            c = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp",
                    downloadInfo.ۦۛ۠() + "_ofile" + (results == null ? downloadInfo.ۦۘ۫() : ".mp4"));
            if (!c.exists() || c.getLength(false) == 0) {
                c = null;
            }
        }

        // Without a cached file, fall back to whichever of the given files exists
        if (c == null && (outputFile == null || results == null)) {
            if (outputFile == null || !outputFile.exists())
                outputFile = null;
            if (results == null || !results.exists())
                results = outputFile;
            return results;
        }

        return c;
    }

    /**
     * Every kept segment goes into the returned list. Its temp file is also sorted into audioFiles
     * (type 2) or videoFiles (type 1). Type 0 goes to audio when matchAudioFiles is false, or to
     * video when it is true, subject to the downloadInfo checks.
     */
    public final List<SmartFile> collectFilesByType(
            List<ThreadInfo> infoList,
            List<SmartFile> audioFiles,
            List<SmartFile> videoFiles,
            boolean matchAudioFiles,
            boolean noDups) {
        List<SmartFile> files = new ArrayList<>(infoList.size());
        for (ThreadInfo threadInfo : infoList) {
            SmartFile f =
                    AppUtils.getSegmentFile(downloadInfo, threadInfo);
            if (noDups && !f.exists())
                continue;
            files.add(f);
            if (downloadInfo.ۦۡۤ()) {
                if (threadInfo.ۥۡ۬ۗ() == 2) {
                    audioFiles.add(AppUtils.getTempSegmentFile(downloadInfo, threadInfo));
                } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                    videoFiles.add(AppUtils.getTempSegmentFile(downloadInfo, threadInfo));
                }
            } else {
                if (downloadInfo.ۦۡۧ()) {
                    if (threadInfo.ۥۡ۬ۗ() == 2
                            || (threadInfo.ۥۡ۬ۗ() == 0 && !matchAudioFiles)) {
                        audioFiles.add(AppUtils.getTempSegmentFile(downloadInfo, threadInfo));
                    }
                }
                if (downloadInfo.ۦۤ۬ۗ()) {
                    if (threadInfo.ۥۡ۬ۗ() == 1
                            || (threadInfo.ۥۡ۬ۗ() == 0 && matchAudioFiles)) {
                        videoFiles.add(AppUtils.getTempSegmentFile(downloadInfo, threadInfo));
                    }
                }
            }

        }
        return files;
    }

    /**
     * A candidate is returned only when a directory holds exactly one match; two or more matches
     * are treated like none and the next location is tried.
     */
    public final SmartFile findMatchingFile(SmartFile f) {
        String f1NameStart = f.getName() + ".";
        String tmpF1Name = f.getName() + ".mp4";
        List<SmartFile> files =
                new SmartFile(f.getParentPath())
                        .listFiles(f1 ->
                                matchesNames(f1NameStart, tmpF1Name, f1));
        if (files != null && files.size() == 1) {
            return files.get(0);
        }
        String externalFilesDir =
                AppUtils.getStoragePath(getContext(), false);
        String prefix = downloadInfo.ۦۛ۠() + "_ofile_a.";
        if (!TextUtils.isEmpty(externalFilesDir)) {
            files = new SmartFile(externalFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp")
                    .listFiles(f1 -> matchesPrefixOnStorage(prefix, f1));
            if (files != null && files.size() == 1)
                return files.get(0);
        }

        String externalSdCardFilesDir =
                AppUtils.getStoragePath(getContext(), true);
        if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
            files = new SmartFile(externalSdCardFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp")
                    .listFiles(f1 -> matchesPrefixOnSdCard(prefix, f1));
            if (files != null && files.size() == 1)
                return files.get(0);
        }

        files = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp")
                .listFiles(f1 -> matchesPrefixInCache(prefix, f1));
        if (files != null && files.size() == 1)
            return files.get(0);
        return null;
    }

    /**
     * Tries "<v>.mp4" next to v, then "_ofile_v.mp4" in external storage, SD card and internal
     * cache, in that order. Only non-empty files count.
     */
    public final SmartFile findVideoFile(
            SmartFile v) {
        SmartFile tmpF2 = new SmartFile(v.getAbsolutePath() + ".mp4");
        if (tmpF2.exists() && tmpF2.getLength(false) > 0)
            return tmpF2;

        String externalFilesDir =
                AppUtils.getStoragePath(getContext(), false);
        if (!TextUtils.isEmpty(externalFilesDir)) {
            SmartFile f = new SmartFile(externalFilesDir + "/Android/data/"
                    + getContext().getPackageName() + "/cache/.tmp",
                    downloadInfo.ۦۛ۠() + "_ofile_v.mp4");
            if (f.exists() && f.getLength(false) > 0) {
                return f;
            }
        }

        String externalSdCardFilesDir =
                AppUtils.getStoragePath(getContext(), true);
        if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
            SmartFile f = new SmartFile(externalSdCardFilesDir + "/Android/data/"
                    + getContext().getPackageName() + "/cache/.tmp",
                    downloadInfo.ۦۛ۠() + "_ofile_v.mp4");
            if (f.exists() && f.getLength(false) > 0) {
                return f;
            }
        }

        SmartFile f = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp",
                downloadInfo.ۦۛ۠() + "_ofile_v.mp4");
        if (f.exists() && f.getLength(false) > 0) {
            return f;
        }
        return null;
    }

    /**
     * Fewer elements get more threads, e.g. 30 elements gives 80 threads, 200 gives 16 and
     * anything above 1536 gives 1. Zero or negative counts fall in the first branch and get 96.
     */
    public final int threadCountFor(
            int elements) {
        int threadCount;
        if (elements <= 24) {
            threadCount = 96;
        } else {
            if (elements <= 48) {
                threadCount = 80;
            } else if (elements <= 64) {
                threadCount = 60;
            } else if (elements <= 96) {
                threadCount = 48;
            } else if (elements <= 128) {
                threadCount = 36;
            } else if (elements <= 256) {
                threadCount = 16;
            } else if (elements <= 512) {
                threadCount = 8;
            } else if (elements <= 1024) {
                threadCount = 4;
            } else if (elements <= 1536) {
                threadCount = 2;
            } else {
                threadCount = 1;
            }
        }
        return threadCount;
    }

    // Copies a file, or a directory recursively, reporting progress at most once a second
    public final void copyFile(
            SmartFile source,
            SmartFile target,
            AtomicLong updateNotifyTime,
            AtomicLong copiedBytes) throws IOException {
        try {
            // Copying a file onto itself would delete the source at target.delete() below, so
            // identical canonical paths return early.
            if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
                return;
            }
            if (!source.isDirectory()) {
                target.delete();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = source.openInputStream();
                    out = target.openOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copiedBytes.addAndGet(read);
                        long timestamp = System.currentTimeMillis();
                        if (timestamp - updateNotifyTime.get() >= 1000L) {
                            updateNotifyTime.set(timestamp);
                            // Percent uses long division against the total size, e.g. 512 of 2048
                            // bytes gives 25. With a total of 0 or less it reports 0.
                            listener.onProgress(downloadInfo.ۦۘ۠() > 0L
                                    ? copiedBytes.get() * 100L / downloadInfo.ۦۘ۠() : 0.0F);
                        }
                    }
                } finally {
                    AppUtils.closeQuietly(in);
                    AppUtils.closeQuietly(out);
                }
                return;
            }
            // Directories are copied child by child into the same-named path under target.
            // copiedBytes keeps accumulating across the whole tree.
            target.mkdirs();
            List<SmartFile> children = source.listChildren();
            if (children != null) {
                for (SmartFile child : children) {
                    copyFile(child, new SmartFile(target.getPath(), child.getName()), updateNotifyTime, copiedBytes);
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Each executor getter creates a new instance when the field is null, shut down or terminated,
     * so callers never receive a stopped executor.
     */
    public final ExecutorService getSecondarySerialExecutor() {
        if (secondarySerialExecutor == null
                || secondarySerialExecutor.isShutdown() || secondarySerialExecutor.isTerminated()) {
            secondarySerialExecutor = Executors.newSingleThreadExecutor();
        }
        return secondarySerialExecutor;
    }

    public final ExecutorService getSerialExecutor() {
        if (serialExecutor == null
                || serialExecutor.isShutdown() || serialExecutor.isTerminated()) {
            serialExecutor = Executors.newSingleThreadExecutor();
        }
        return serialExecutor;
    }

    public final void unregister() {
        manager.unregister(key);
    }

    /**
     * Returns fallbackStatus when threadInfos is null or empty. Otherwise the answer depends on
     * which of firstFile and secondFile are given and on which segment and temp files exist.
     */
    public final int checkCompletionStatus(
            List threadInfos,
            SmartFile target,
            SmartFile firstFile,
            SmartFile secondFile,
            int fallbackStatus) {
        // Pattern used below: when the later temp or segment file exists, the result is 155 or 154
        // if the earlier one also exists, and 151 or 150 if it does not.
        int index = 0;
        if (threadInfos != null && threadInfos.size() != 0) {
            ThreadInfo firstInfo = (ThreadInfo) threadInfos.get(0);
            ThreadInfo lastInfo = (ThreadInfo) threadInfos.get(threadInfos.size() - 1);
            if (firstFile != null && secondFile != null) {
                // index of the first thread of type 1, or -1 when there is none
                while (true) {
                    if (index >= threadInfos.size()) {
                        index = -1;
                        break;
                    }
                    if (((ThreadInfo) threadInfos.get(index)).ۥۡ۬ۗ() == 1) {
                        break;
                    }
                    index++;
                }
                if (!downloadInfo.ۦۡۤ() && (!downloadInfo.ۦۡۧ() || !downloadInfo.ۦۤ۬ۗ())) {
                    if (downloadInfo.ۦۡۧ()) {
                        if (secondFile.exists() || isFirstSegmentPresent(firstFile)) {
                            return 155;
                        }
                        // index > 0 keeps index - 1 inside the list. When the first type-1 thread
                        // is at position 0 or absent, this check is skipped.
                        if (index > 0) {
                            SmartFile firstTemp = AppUtils.getTempSegmentFile(downloadInfo, firstInfo);
                            if (AppUtils.getTempSegmentFile(downloadInfo, (ThreadInfo) threadInfos.get(index - 1)).exists()) {
                                if (firstTemp.exists()) {
                                    return 155;
                                }
                                return 151;
                            }
                        }
                    } else if (downloadInfo.ۦۤ۬ۗ()) {
                        if (firstFile.exists() || isSecondSegmentPresent(secondFile)) {
                            return 155;
                        }
                        // index is -1 when no type-1 thread exists, so this block is skipped.
                        if (index >= 0) {
                            SmartFile indexTemp = AppUtils.getTempSegmentFile(downloadInfo, (ThreadInfo) threadInfos.get(index));
                            if (AppUtils.getTempSegmentFile(downloadInfo, lastInfo).exists()) {
                                if (indexTemp.exists()) {
                                    return 155;
                                }
                                return 151;
                            }
                        }
                    }
                } else {
                    if (isFirstSegmentPresent(firstFile) && isSecondSegmentPresent(secondFile)) {
                        return 155;
                    }
                    SmartFile firstTemp = AppUtils.getTempSegmentFile(downloadInfo, firstInfo);
                    if (AppUtils.getTempSegmentFile(downloadInfo, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                }
                // A cached output only yields 156 while the target is not complete.
                if (!target.isComplete() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                SmartFile firstSegment = AppUtils.getSegmentFile(downloadInfo, firstInfo);
                if (AppUtils.getSegmentFile(downloadInfo, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                return fallbackStatus;
            }
            if (firstFile != null) {
                SmartFile firstSegment = AppUtils.getSegmentFile(downloadInfo, firstInfo);
                if (AppUtils.getSegmentFile(downloadInfo, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                if (downloadInfo.ۦۡۧ()) {
                    SmartFile firstTemp = AppUtils.getTempSegmentFile(downloadInfo, firstInfo);
                    if (AppUtils.getTempSegmentFile(downloadInfo, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                    if (isFirstSegmentPresent(firstFile)) {
                        return 155;
                    }
                }
                if (firstFile.exists() && !AppUtils.isSamePath(firstFile.getAbsolutePath(), target.getAbsolutePath())) {
                    return 155;
                }
                if (!target.isComplete() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                return fallbackStatus;
            }
            if (secondFile != null) {
                SmartFile firstSegment = AppUtils.getSegmentFile(downloadInfo, firstInfo);
                if (AppUtils.getSegmentFile(downloadInfo, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                if (downloadInfo.ۦۤ۬ۗ()) {
                    SmartFile firstTemp = AppUtils.getTempSegmentFile(downloadInfo, firstInfo);
                    if (AppUtils.getTempSegmentFile(downloadInfo, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                    if (isSecondSegmentPresent(secondFile)) {
                        return 155;
                    }
                }
                if (secondFile.exists() && !AppUtils.isSamePath(secondFile.getAbsolutePath(), target.getAbsolutePath())) {
                    return 155;
                }
                if (!target.isComplete() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                return fallbackStatus;
            }
            // With neither file given, existing segments yield 155 or 151 here rather than the 154
            // or 150 used above.
            SmartFile firstSegment = AppUtils.getSegmentFile(downloadInfo, firstInfo);
            if (AppUtils.getSegmentFile(downloadInfo, lastInfo).exists()) {
                if (firstSegment.exists()) {
                    return 155;
                }
                return 151;
            }
            // 156 is returned here for an incomplete target without checking for a cache file.
            if (!target.isComplete()) {
                return 156;
            }
        }
        return fallbackStatus;
    }

    public final ExecutorService getCachedExecutor() {
        if (cachedExecutor == null
                || cachedExecutor.isShutdown() || cachedExecutor.isTerminated()) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
        return cachedExecutor;
    }
}
