package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.aspsine.multithreaddownload.DownloadInfo;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs one download request and implements the control, worker-callback and listener interfaces
 * for it. Its status fields are volatile or atomic because they are read from other threads.
 */
public class DownloadTaskImpl implements DownloadControl, DownloadWorker.WorkerCallback, DownloadTask2.DownloadListener2 {

    public final DownloadRequest request;
    public final String taskId;
    public final FilterRepository repository;
    public final DownloadListener listener;
    public final WeakReference<Context> contextRef;
    public final DownloadInfo info;
    public final DownloadControl.TaskListener taskListener;

    public volatile int status;
    public final Map extras = new HashMap<>();

    public volatile long lastUpdate = 0L;

    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);

    public ExecutorService threadPool1;
    public ExecutorService threadPool2;
    public boolean running = false;
    public boolean pending = false;

    // Muxes or remuxes the downloaded video and/or audio into the output file with FFmpeg.
    // Returns null when the given output file itself was used.
    public final ArchiveFile convert(ArchiveFile video, ArchiveFile audio,
                                     List videoItems, List audioItems,
                                     ArchiveFile outputFile, AtomicLong totalBytes) throws Exception {
        try {
            ArchiveFile sourceAudio = audio;
            ArchiveFile videoTemp = null;
            ArchiveFile audioTemp = null;
            // Both flags start true so the finally at the end deletes the temporaries. A branch
            // clears a flag when the file it points to is the original source or is still needed
            // by fallbackDownload.
            boolean deleteVideoTemp = true;
            boolean deleteAudioTemp = true;
            try {
                // This check runs before any status change. Its exception is not a
                // DownloadException, so the outer catch records 155 for it.
                if (!AppUtils.ensureActive(false)) {
                    throw new Exception("FFmpeg not found");
                }
                // Status 152 goes to the field, to info, to the repository and to the progress
                // listener before waiting for the conversion slot.
                status = 152;
                info.ۦۨۜ(152);
                repository.updateStatus(info.ۦۛ۠(), status);
                setProgress(status, 0.0F);

                // A content URI is written in place, and the method then returns null. Otherwise a
                // new file in the output directory is produced and returned.
                boolean keep = outputFile.isContentUri();
                // Seconds become milliseconds, e.g. 12.5 gives 12500. A zero or negative value
                // means no statistics callback is registered.
                long maxDurMs = (long) (info.ۦۚۦ() * 1000.0);
                // only one conversion runs at a time
                while (true) {
                    if (!AppUtils.converting.get()) {
                        AppUtils.converting.set(true);
                        boolean showFfmpegLogs = AppUtils.getSettings(getContext()).getBoolean("idm_convert_ts_files_ffmpeg_error", true);
                        try {
                            // This call is paired with the two calls in the inner finally, which
                            // also clear the statistics callback.
                            FFmpegKitConfig.ۦۖ۠();
                            try {
                                if (maxDurMs > 0L) {
                                    FFmpegKitConfig.ۦۖۡ(stats -> onStatistics(totalBytes, maxDurMs, stats));
                                }

                                // Both start as ".aac". The first audio stream with a non-empty
                                // codec name sets extension, e.g. "opus" gives ".opus" and
                                // "vorbis" gives ".ogg". Probe errors are swallowed, and extension
                                // then stays ".aac".
                                String ecExt = ".aac";
                                String extension = ".aac";
                                ArchiveFile audioFile = null;
                                if (audio != null) {
                                    try {
                                        MediaInfo sampleInfo = audioItems.size() > 0
                                                ? buildAudioInput(audioItems)
                                                : MediaProbe.probe(audio.open("r")).execute();
                                        if (sampleInfo != null && sampleInfo.getStreams() != null) {
                                            for (Object item : sampleInfo.getStreams()) {
                                                StreamInfo stream = (StreamInfo) item;
                                                if (AppUtils.matches(stream.getCodecType(), "audio") && !TextUtils.isEmpty(stream.getCodecName())) {
                                                    if (stream.getCodecName().equalsIgnoreCase("vorbis")) {
                                                        extension = ".ogg";
                                                    } else {
                                                        extension = "." + stream.getCodecName().toLowerCase();
                                                    }
                                                    break;
                                                }
                                            }
                                        } else if (!audio.isFileBacked()) {
                                            audioFile = getOutputFile(audio);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                audioTemp = audioFile;

                                // AC-3 audio without video keeps the .aac extension
                                if (video != null || !AppUtils.endsWithAny(extension, new CharSequence[]{".eac3", ".ac3"})) {
                                    ecExt = extension;
                                }

                                if (!keep) {
                                    // Example: with video the name is the info id plus
                                    // "_ofile.mp4". Audio-only uses ecExt instead, such as
                                    // "_ofile.opus".
                                    outputFile = new ArchiveFile(AppUtils.getOutputDir(getContext()),
                                            info.ۦۛ۠() + "_ofile" + (video != null ? ".mp4" : ecExt));
                                } else if (video == null && !AppUtils.matches(info.ۦۘ۫(), ecExt)) {
                                    String newPath = outputFile.replaceExtension(ecExt);
                                    outputFile = new ArchiveFile(outputFile.getRoot(), newPath);
                                    info.ۦۥۢ(newPath);
                                    info.ۦۥۢ(AppUtils.uniqueFileName(getContext(), info, false));
                                    repository.saveInfo(info);
                                    listener.onComplete(info.ۦۗۛ(), info.ۦۘۗ(), info.ۦۛ۟());
                                }

                                int resultCode;
                                ArchiveFile sourceVideo;
                                // A stale output is removed first. The "-y" flag also lets FFmpeg
                                // overwrite.
                                outputFile.delete();
                                if (video != null && audio != null) {
                                    ArchiveFile audioOut;
                                    if (audioItems.size() > 0 || (audioFile == null && audio.isFileBacked())) {
                                        if (!audio.isContentUri()) {
                                            audioOut = new ArchiveFile(AppUtils.getOutputDir(getContext()), info.ۦۛ۠() + "_ofile_a" + ecExt);
                                        } else {
                                            audioOut = new ArchiveFile(audio.getBasePath() + ecExt);
                                        }
                                    } else {
                                        audioOut = audioFile == null ? getOutputFile(audio) : audioFile;
                                    }
                                    audioTemp = audioOut;

                                    ArchiveFile videoOut;
                                    if (videoItems.size() > 0 || video.isFileBacked()) {
                                        if (!video.isContentUri()) {
                                            videoOut = new ArchiveFile(AppUtils.getOutputDir(getContext()), info.ۦۛ۠() + "_ofile_v.mp4");
                                        } else {
                                            videoOut = new ArchiveFile(video.getBasePath() + ".mp4");
                                        }
                                    } else {
                                        videoOut = getVideoOutput(video);
                                    }
                                    videoTemp = videoOut;

                                    // This starts at 0 so that an audio source without segments
                                    // counts as a success.
                                    int audioResult = 0;
                                    boolean audioConcat = false;
                                    if (audioItems.size() > 0) {
                                        ArchiveFile listFile = new ArchiveFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, audioItems);
                                            // The first attempt applies the aac_adtstoasc filter.
                                            // On failure the partial output is deleted, the list
                                            // is written again, and the retry runs without the
                                            // filter.
                                            audioResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", audioOut.open("w")}).getSession().getReturnCode();
                                            if (audioResult != 0) {
                                                audioOut.delete();
                                                writeConcatList(listFile, audioItems);
                                                audioResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", audioOut.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            // The list file is removed even when FFmpeg throws.
                                            AppUtils.deleteQuietly(listFile);
                                        }
                                        audioConcat = true;
                                    } else if (audio.isFileBacked()) {
                                        audioOut = audio;
                                    }
                                    // Only an audio file concatenated here is deleted later.
                                    // Otherwise audioOut may be the downloaded source itself.
                                    deleteAudioTemp = audioConcat;
                                    audioTemp = audioOut;

                                    // On audio failure both intermediates are removed before
                                    // throwing, so no half-built pair remains.
                                    if (audioResult != 0) {
                                        if (videoOut != null) {
                                            videoOut.delete();
                                        }
                                        if (audioConcat) {
                                            audioOut.delete();
                                        }
                                        throw new Exception("Error converting Audio");
                                    }

                                    int videoResult = 0;
                                    boolean videoConcat = false;
                                    if (videoItems.size() > 0) {
                                        ArchiveFile listFile = new ArchiveFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, videoItems);
                                            videoResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:v", "copy", videoOut.open("w")}).getSession().getReturnCode();
                                        } finally {
                                            AppUtils.deleteQuietly(listFile);
                                        }
                                        videoConcat = true;
                                    } else if (video.isFileBacked()) {
                                        videoOut = video;
                                    }
                                    // As with audio, a video file is deleted afterwards only if it
                                    // was concatenated here.
                                    deleteVideoTemp = videoConcat;
                                    videoTemp = videoOut;

                                    if (videoResult != 0) {
                                        if (videoConcat) {
                                            videoOut.delete();
                                        }
                                        if (audioConcat) {
                                            audioOut.delete();
                                        }
                                        throw new Exception("Error converting Video");
                                    }

                                    // When segments were joined, temporary deletion is turned off
                                    // and fallbackDownload runs with 151 and the merged segment
                                    // list.
                                    if (videoItems.size() > 0 || audioItems.size() > 0) {
                                        deleteVideoTemp = false;
                                        deleteAudioTemp = false;
                                        fallbackDownload(151, AppUtils.mergeLists(videoItems, audioItems), true, totalBytes);
                                    }

                                    String inputA = videoOut.open("r");
                                    String inputB = audioOut.open("r");
                                    // There are three attempts, each more relaxed: first-video and
                                    // first-audio map with the filter, then default streams with
                                    // the filter, then no filter. The intermediates are deleted
                                    // only when one attempt succeeds.
                                    resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", inputA, "-i", inputB, "-c", "copy", "-map", "0:v:0", "-map", "1:a:0", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    if (resultCode != 0) {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", videoOut.open("r"), "-i", audioOut.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    }
                                    if (resultCode != 0) {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", videoOut.open("r"), "-i", audioOut.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    }
                                    if (resultCode == 0) {
                                        videoOut.delete();
                                        audioOut.delete();
                                    }
                                    // The source video is deleted after success, in the cleanup
                                    // following setProgress.
                                    sourceVideo = video;
                                } else if (audio != null) {
                                    if (audioItems.size() > 0) {
                                        ArchiveFile listFile = new ArchiveFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, audioItems);
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", outputFile.open("w")}).getSession().getReturnCode();
                                            if (resultCode != 0) {
                                                writeConcatList(listFile, audioItems);
                                                resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", outputFile.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            AppUtils.deleteQuietly(listFile);
                                        }
                                    } else {
                                        // A single audio file is copied with the filter first,
                                        // then retried without it.
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", audio.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", outputFile.open("w")}).getSession().getReturnCode();
                                        if (resultCode != 0) {
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", audio.open("r"), "-c:a", "copy", outputFile.open("w")}).getSession().getReturnCode();
                                        }

                                        // output noticeably shorter than the source
                                        boolean tooShort = false;
                                        if (resultCode == 0) {
                                            try {
                                                MediaInfo sourceInfo = MediaProbe.probe(audio.open("r")).execute();
                                                if (sourceInfo != null) {
                                                    MediaInfo outputInfo = MediaProbe.probe(outputFile.open("r")).execute();
                                                    if (outputInfo != null && AppUtils.toDouble(outputInfo.getDuration(), 0.0) > 0.0
                                                            && AppUtils.toDouble(outputInfo.getDuration(), 0.0) < AppUtils.toDouble(sourceInfo.getDuration(), 0.0) * 0.9) {
                                                        tooShort = true;
                                                    }
                                                }
                                            } catch (Throwable ignored) {
                                            }
                                        }

                                        // After a failure, the source is kept only if the
                                        // FFmpeg-error setting is on. After a success, it is kept
                                        // only when the output is too short.
                                        if (resultCode != 0 ? showFfmpegLogs : tooShort) {
                                            // keep the downloaded source as the result
                                            outputFile.delete();
                                            String oldRoot = info.ۦۗۛ();
                                            String oldPath = info.ۦۘۗ();
                                            // A ".ts" name under the info root is preferred when
                                            // that file exists.
                                            String tempName = AppUtils.joinPath(info.ۦۗۛ(), info.ۦۙۥ(".ts"));
                                            File tempFile = new File(info.ۦۗۛ(), tempName);
                                            if (audio.exists(tempFile.getAbsolutePath())) {
                                                info.ۦۥۢ(tempName);
                                                if (!keep) {
                                                    outputFile = new ArchiveFile(tempFile);
                                                }
                                            } else if (!keep) {
                                                info.ۦۥۢ(tempName);
                                                outputFile = new ArchiveFile(audio.getFile());
                                            } else {
                                                // When the file is kept in place and no ".ts" file
                                                // exists, info points at the source's own root and
                                                // relative path.
                                                info.ۦۤۜ(audio.getRoot());
                                                info.ۦۥۢ(audio.getRelativePath());
                                            }
                                            repository.saveInfo(info);
                                            // This runs only after the new location is saved, and
                                            // then the listener is told the final path.
                                            AppUtils.moveFile(oldRoot, oldPath, true);
                                            listener.onComplete(info.ۦۗۛ(), info.ۦۘۗ(), info.ۦۛ۟());
                                            // Clearing sourceAudio stops the kept source from
                                            // being deleted in the cleanup following setProgress.
                                            sourceAudio = null;
                                            // The result is forced to success so the check below
                                            // does not throw.
                                            resultCode = 0;
                                        }
                                    }
                                    // With no video, a failure message below names "Audio".
                                    sourceVideo = null;
                                } else if (video == null) {
                                    // At least one of video or audio is required.
                                    throw new Exception("Audio or Video not found");
                                } else {
                                    sourceVideo = video;
                                    if (videoItems.size() > 0) {
                                        ArchiveFile listFile = new ArchiveFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, videoItems);
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                            if (resultCode != 0) {
                                                writeConcatList(listFile, videoItems);
                                                resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            AppUtils.deleteQuietly(listFile);
                                        }
                                    } else {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", video.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                        if (resultCode != 0) {
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", video.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                        }
                                        // Video-only falls back to the source only after a failed
                                        // conversion, with no duration check, and only when the
                                        // setting is on.
                                        if (resultCode != 0 && showFfmpegLogs) {
                                            // keep the downloaded source as the result
                                            outputFile.delete();
                                            String oldRoot = info.ۦۗۛ();
                                            String oldPath = info.ۦۘۗ();
                                            String tempName = AppUtils.joinPath(info.ۦۗۛ(), info.ۦۙۥ(".ts"));
                                            File tempFile = new File(info.ۦۗۛ(), tempName);
                                            if (video.exists(tempFile.getAbsolutePath())) {
                                                info.ۦۥۢ(tempName);
                                                if (!keep) {
                                                    outputFile = new ArchiveFile(tempFile);
                                                }
                                            } else if (!keep) {
                                                info.ۦۥۢ(tempName);
                                                outputFile = new ArchiveFile(video.getFile());
                                            } else {
                                                info.ۦۤۜ(video.getRoot());
                                                info.ۦۥۢ(video.getRelativePath());
                                            }
                                            repository.saveInfo(info);
                                            AppUtils.moveFile(oldRoot, oldPath, true);
                                            listener.onComplete(info.ۦۗۛ(), info.ۦۘۗ(), info.ۦۛ۟());
                                            resultCode = 0;
                                            // This keeps the source file as the result instead of
                                            // deleting it.
                                            sourceVideo = null;
                                        }
                                    }
                                }

                                if (resultCode != 0) {
                                    throw new Exception("Error converting " + (sourceVideo != null ? "Video" : "Audio"));
                                }
                                // Progress reaches 100 only after success, and only then are the
                                // sources deleted.
                                setProgress(status, 100.0F);
                                AppUtils.deleteQuietly(sourceVideo);
                                AppUtils.deleteQuietly(sourceAudio);
                            } finally {
                                // Global FFmpeg state is restored on every exit, including
                                // exceptions.
                                FFmpegKitConfig.ۦۖۢ();
                                FFmpegKitConfig.ۦۖۡ(null);
                            }
                        } finally {
                            // The slot is released in a finally so that a failed conversion never
                            // blocks tasks waiting in the loop.
                            AppUtils.converting.set(false);
                        }
                        return keep ? null : outputFile;
                    }
                    // Waiting tasks poll every 20 ms with no timeout.
                    SystemClock.sleep(20L);
                }
            } catch (Throwable e) {
                // A DownloadException records 151 and any other throwable records 155. The current
                // output is deleted before rethrowing.
                status = e instanceof DownloadException ? 151 : 155;
                info.ۦۨۜ(status);
                outputFile.delete();
                throw e;
            } finally {
                // This runs after success as well, so a temporary cleared from deletion above
                // survives.
                if (deleteVideoTemp) {
                    AppUtils.deleteQuietly(videoTemp);
                }
                if (deleteAudioTemp) {
                    AppUtils.deleteQuietly(audioTemp);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Wrapping a cause in this type makes the catch in convert record 151 instead of 155.
     */
    public static class DownloadException extends Exception {
        public DownloadException(Throwable e) {
            super(e);
        }
    }
}
