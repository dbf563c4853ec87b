package app.core;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs a single download: resumes or starts it according to its stored state, and moves the
 * finished file when that is configured.
 */
public class DownloadTaskImpl implements DownloadTask, DownloadListener2.Listener, DownloadListener3.Listener {

    public final DownloadManager2 manager;
    public final DownloadCallback listener;
    public final DownloadInfo downloadInfo;
    public boolean isCancelled = false, isPrepared = false, isWorking = false;
    public volatile int state;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public DownloadError error;

    public static class DownloadException extends Exception {
        public DownloadException(Throwable cause) { super(cause); }
    }

    public final void moveCompleted() {
        // Nothing is moved unless the first check passes and the second one fails.
        if (!downloadInfo.ۦ۟ۛ() || downloadInfo.ۦ۟ۜ())
            return;
        String path = AppUtils.getSettings(getContext()).getString("idm_pref_move_files_download_finish_path");
        // Skipped when no destination is configured or the file already sits in that folder.
        if (TextUtils.isEmpty(path) || path.equals(downloadInfo.ۦۗۛ()))
            return;
        SmartFile sourceFile = new SmartFile(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());
        boolean sameStorage = SmartFile.isSameStorage(sourceFile, new SmartFile(path));
        // With this setting on (the default), files are moved only across different storages.
        if (AppUtils.getSettings(getContext()).getBoolean("idm_pref_move_files_different_storage", true) && sameStorage)
            return;
        path = AppUtils.resolveTarget(downloadInfo.ۦۗۛ(), path, AppUtils.getSettings(getContext()).getBoolean("idm_pref_move_file_disable_cataloguing", true));
        SmartFile targetFolder = new SmartFile(path);
        // The resolved target may be the source's own folder or the source itself; moving there
        // would change nothing.
        if (targetFolder.getPath().equals(sourceFile.getParentPath()) || targetFolder.getPath().equals(sourceFile.getPath()))
            return;
        SmartFile targetFile = null;
        try {
            // State 158 is persisted and progress reset to zero before any file work, so listeners
            // see the move as its own phase.
            state = 158;
            downloadInfo.ۦۨۜ(158);
            manager.updateState(downloadInfo.ۦۛ۠(), state);
            listener.onProgress(0.0F);
            targetFolder.mkdirs();
            String oldPath = downloadInfo.ۦۗۛ();
            String oldName = downloadInfo.ۦۘۗ();
            // A scratch DownloadInfo resolves the name in the target folder without touching the
            // real record before the move succeeds.
            DownloadInfo temp = new DownloadInfo();
            temp.ۦۤۜ(targetFolder.getAbsolutePath());
            temp.ۦۥۢ(downloadInfo.ۦۘۗ());
            temp.ۦۥۢ(AppUtils.resolveFileName(getContext(), temp, false));
            targetFile = new SmartFile(targetFolder, temp.ۦۘۗ());
            // Copying and deleting are skipped only when the file is on the same storage and the
            // source already reports the target path.
            if (!sameStorage || !sourceFile.hasPath(targetFile.getAbsolutePath())) {
                moveFile(sourceFile, targetFile, new AtomicLong(0), new AtomicLong(0));
                sourceFile.delete();
            }
            // The record is updated only after the file is in place, so a failed move leaves it
            // pointing at the old location.
            downloadInfo.ۦۤۜ(targetFolder.getAbsolutePath());
            downloadInfo.ۦۥۢ(targetFile.getName());
            downloadInfo.ۦۥۡ(true);
            manager.update(downloadInfo);
            AppUtils.notifyMoved(oldPath, oldName, true);
            listener.onComplete(downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ());
        } catch (Throwable e) {
            e.printStackTrace();
            // A partial copy is removed; the check against the folder keeps the target directory
            // from being deleted.
            if (targetFile != null && !targetFile.equals(targetFolder))
                AppUtils.deleteFile(targetFile);
            // Order matters: a storage error is checked first, then the message text, and only
            // then the exception type.
            if (AppUtils.isStorageError(e.getMessage()))
                listener.onError(new DownloadError(159, e));
            else if (e.getMessage().toLowerCase().contains("permission denied"))
                listener.onError(new DownloadError(119, e));
            else if (e.getMessage().toLowerCase().contains("read-only file system") || e.getMessage().toLowerCase().contains("read only file system") || e.getMessage().toLowerCase().contains("readonly file system"))
                listener.onError(new DownloadError(123, e));
            else if (e instanceof FileNotFoundException || e instanceof NullPointerException) {
                // Whether the target can be written decides between code 119 and code 120.
                if (!targetFile.canWrite())
                    listener.onError(new DownloadError(119, e));
                else
                    listener.onError(new DownloadError(120, e));
            } else
                listener.onError(new DownloadError(159, e));
        }
    }

    public final void processTask(int requestedState, boolean relocate, boolean threaded) {
        try {
            // A positive state marks a restart: it is applied and the listener is told before any
            // file work.
            if (requestedState > 0) {
                state = requestedState;
                listener.onRestart();
            }
            String savePath = downloadInfo.ۦۗۛ();
            String fileName = downloadInfo.ۦۘۗ();
            try {
                String targetPath;
                String targetName;
                if (relocate) {
                    targetPath = AppUtils.buildPath(getContext(), AppUtils.getStorage(getContext()).getRoot(true), downloadInfo.ۦۛ۟(), downloadInfo.ۦ۠ۙ());
                    // Separate video and audio parts are written under targetPath/.tmp, so that
                    // folder must exist before any part file is opened.
                    new SmartFile(targetPath + "/.tmp").mkdirs();
                    downloadInfo.ۦۤۜ(targetPath);
                    downloadInfo.ۦۥۢ(AppUtils.resolveFileName(getContext(), downloadInfo, false));
                    targetName = downloadInfo.ۦۘۗ();
                    // Only the target name is resolved here; the original location is kept until the task finishes
                    downloadInfo.ۦۤۜ(savePath);
                    downloadInfo.ۦۥۢ(fileName);
                } else {
                    targetPath = savePath;
                    targetName = fileName;
                }
                AtomicLong lastReportTime = new AtomicLong(System.currentTimeMillis());
                int currentState;
                // Starts as the requested state and follows any state that resumeSegments returns,
                // so the fallback switch maps the state that was actually reached.
                int failedState = requestedState;
                SmartFile finalFile;
                SmartFile videoFile, audioFile;
                List<ThreadInfo> threads;
                try {
                    finalFile = new SmartFile(targetPath, targetName);
                    // Part files are named by the task id with a _v.ts or _a.ts suffix; a
                    // single-stream task writes straight into the final file.
                    if (downloadInfo.ۦۢۚ()) {
                        videoFile = new SmartFile(targetPath + "/.tmp", downloadInfo.ۦۛ۠() + "_v.ts");
                        audioFile = new SmartFile(targetPath + "/.tmp", downloadInfo.ۦۛ۠() + "_a.ts");
                    } else if (downloadInfo.ۦۜ۟()) {
                        if (downloadInfo.ۦۛ۟() == 3) {
                            audioFile = new SmartFile(targetPath + "/.tmp", downloadInfo.ۦۛ۠() + "_a.ts");
                            videoFile = null;
                        } else {
                            videoFile = new SmartFile(targetPath + "/.tmp", downloadInfo.ۦۛ۠() + "_v.ts");
                            audioFile = null;
                        }
                    } else {
                        videoFile = finalFile;
                        audioFile = null;
                    }
                    // The downloaded total is rebuilt from the stored thread rows and written back
                    // only when it differs, so a stale total never drives the resume.
                    threads = manager.getThreads(downloadInfo.ۦۛ۠());
                    long downloadedBytes = 0;
                    for (ThreadInfo threadInfo : threads) {
                        downloadedBytes += threadInfo.ۦۖۦ();
                    }
                    if (downloadInfo.ۦۘ۠() != downloadedBytes) {
                        downloadInfo.ۦۦۚ(downloadedBytes);
                        manager.updateDownloaded(downloadInfo.ۦۛ۠(), downloadedBytes);
                    }
                    currentState = requestedState;
                    if (requestedState > 0 && (downloadInfo.ۦۢۚ() || downloadInfo.ۦۜ۟())) {
                        int newState = resumeSegments(threads, finalFile, videoFile, audioFile, requestedState);
                        if (newState != requestedState) {
                            currentState = newState;
                            failedState = newState;
                            state = newState;
                            downloadInfo.ۦۨۜ(newState);
                            manager.updateState(downloadInfo.ۦۛ۠(), state);
                        }
                    }
                } catch (Throwable e) {
                    // Fall back to the state from which the task can be resumed later
                    switch (failedState) {
                        case 149:
                        case 154:
                            state = 154;
                            break;
                        case 150:
                            state = 150;
                            break;
                        case 144:
                        case 145:
                            state = 145;
                            break;
                        case 151:
                            state = 151;
                            break;
                        case 152:
                        case 155:
                            state = 155;
                            break;
                        case 153:
                        case 156:
                            state = 156;
                            break;
                        // Any other state falls back by kind: 154 for tasks with separate parts,
                        // 145 otherwise.
                        default:
                            state = downloadInfo.ۦۢۚ() || downloadInfo.ۦۜ۟() ? 154 : 145;
                    }
                    downloadInfo.ۦۨۜ(state);
                    // The rethrow reaches the outer handler, which persists this fallback state
                    // and reports the failure.
                    throw e;
                }
                // A requestedState of zero or less matches no case, so a task that was not
                // restarted always takes the default branch.
                switch (currentState) {
                    case 149:
                    case 154: {
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = collectPending(threads, videoFile, audioFile, freshVideoParts, freshAudioParts, lastReportTime, threaded);
                        if (taskList.size() > 0)
                            dispatch(150, taskList, true, lastReportTime);
                        SmartFile leftover = findLeftover(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            copyFile(leftover, new SmartFile(downloadInfo.ۦۘ۬()), lastReportTime);
                        break;
                    }
                    case 150: {
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = collectTasks(threads, freshVideoParts, freshAudioParts, videoFile == null, threaded);
                        if (taskList.size() > 0)
                            dispatch(150, taskList, false, lastReportTime);
                        SmartFile leftover = findLeftover(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            copyFile(leftover, new SmartFile(downloadInfo.ۦۘ۬()), lastReportTime);
                        break;
                    }
                    case 144:
                    case 145:
                        dispatch(151, buildPieces(threads, videoFile, lastReportTime, threaded), true, lastReportTime);
                        break;
                    case 151:
                        if (!downloadInfo.ۦۡۤ() && !downloadInfo.ۦۡۧ() && !downloadInfo.ۦۤ۬ۗ()) {
                            dispatch(151, buildSimple(threads, threaded), false, lastReportTime);
                            if ((downloadInfo.ۦۢۚ() || downloadInfo.ۦۜ۟()) && !finalFile.exists())
                                mergeParts(videoFile, audioFile, finalFile, lastReportTime);
                        } else {
                            List freshVideoParts = new ArrayList<>();
                            List freshAudioParts = new ArrayList<>();
                            splitList(threads, freshVideoParts, freshAudioParts, videoFile == null);
                            dispatch(151, AppUtils.mergeLists(freshVideoParts, freshAudioParts), false, lastReportTime);
                            // Cleared after dispatch, so findLeftover gets empty part lists here.
                            freshVideoParts.clear();
                            freshAudioParts.clear();
                            SmartFile leftover = findLeftover(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                            if (leftover != null)
                                copyFile(leftover, new SmartFile(downloadInfo.ۦۘ۬()), lastReportTime);
                        }
                        break;
                    case 152:
                    case 155: {
                        List freshVideoParts = new ArrayList<>();
                        List freshAudioParts = new ArrayList<>();
                        boolean videoDownloaded = videoFile != null && (videoFile.hasData() || isComplete(videoFile));
                        boolean audioDownloaded = audioFile != null && (audioFile.hasData() || isCompleteAudio(audioFile));
                        if ((downloadInfo.ۦۡۤ() || downloadInfo.ۦۡۧ() || downloadInfo.ۦۤ۬ۗ()) && (!videoDownloaded || !audioDownloaded))
                            splitList(threads, freshVideoParts, freshAudioParts, videoFile == null);
                        // A part that already has data or is complete is removed from its list, so
                        // only missing parts are passed on.
                        if (videoDownloaded)
                            freshVideoParts.clear();
                        if (audioDownloaded)
                            freshAudioParts.clear();
                        SmartFile leftover = findLeftover(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            copyFile(leftover, new SmartFile(downloadInfo.ۦۘ۬()), lastReportTime);
                        break;
                    }
                    case 153:
                    case 156:
                        mergeParts(videoFile, audioFile, finalFile, lastReportTime);
                        break;
                    default: {
                        try {
                            int newState = downloadInfo.ۦۢۚ() || downloadInfo.ۦۜ۟() ? 149 : 144;
                            state = newState;
                            downloadInfo.ۦۨۜ(newState);
                            // Start and end times already set are kept; the current time is used
                            // only when the stored value is zero or less.
                            long startTime = downloadInfo.ۦۖۙ() > 0 ? downloadInfo.ۦۖۙ() : System.currentTimeMillis();
                            long endTime = downloadInfo.ۦۗۧ() > 0 ? downloadInfo.ۦۗۧ() : System.currentTimeMillis();
                            downloadInfo.ۦۡ۟(startTime).ۦۢۥ(endTime);
                            manager.update(downloadInfo);
                            Map progressMap = new HashMap<>(threads.size());
                            for (ThreadInfo threadInfo : threads) {
                                progressMap.put(threadInfo.ۦۖۧ(), threadInfo.ۦۖۥ());
                            }
                            manager.updateThreads(downloadInfo.ۦۛ۠(), progressMap);
                            reportStatus(state, downloadInfo.ۦۘ۠(), downloadInfo.ۦۘۤ(), downloadInfo.ۦۗۧ());
                        } catch (Throwable e) {
                            // Uses the same by-kind fallback as the resume handler: 154 for tasks
                            // with parts, 145 otherwise.
                            int failState = downloadInfo.ۦۢۚ() || downloadInfo.ۦۜ۟() ? 154 : 145;
                            state = failState;
                            downloadInfo.ۦۨۜ(failState);
                            throw e;
                        }
                        if (!downloadInfo.ۦۢۚ() && !downloadInfo.ۦۜ۟()) {
                            dispatch(151, buildPieces(threads, videoFile, lastReportTime, threaded), true, lastReportTime);
                            break;
                        }
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = collectPending(threads, videoFile, audioFile, freshVideoParts, freshAudioParts, lastReportTime, threaded);
                        if (taskList.size() > 0)
                            dispatch(150, taskList, true, lastReportTime);
                        SmartFile leftover = findLeftover(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            copyFile(leftover, new SmartFile(downloadInfo.ۦۘ۬()), lastReportTime);
                        break;
                    }
                }
                // A relocated task switches its record to the new location only after every step
                // succeeded; otherwise the finished file may be moved by moveCompleted.
                if (relocate) {
                    downloadInfo.ۦۤۜ(targetPath);
                    downloadInfo.ۦۥۢ(targetName);
                } else {
                    moveCompleted();
                }
                setFinished(true);
                if (relocate)
                    AppUtils.notifyMoved(savePath, fileName, true);
            } catch (Throwable e) {
                e.printStackTrace();
                // On failure the original location is restored, so the stored record never points
                // at an unfinished target.
                if (relocate) {
                    downloadInfo.ۦۤۜ(savePath);
                    downloadInfo.ۦۥۢ(fileName);
                }
                // Persists whichever fallback state was set before the error was rethrown.
                manager.update(downloadInfo.ۦۨۜ(state));
                setStarted(false);
                listener.onFailed(new DownloadError(e), state, 0);
                error = null;
            }
        } finally {
            // Runs on every exit, so the task is never left marked as working.
            isWorking = false;
        }
    }
}
