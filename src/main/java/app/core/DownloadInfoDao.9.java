package app.core;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.TorrentFile;
import com.aspsine.multithreaddownload.Tracker;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.string_vector;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads download rows and their thread rows into DownloadInfo objects, adding progress and torrent
 * details.
 */
public class DownloadInfoDao extends DatabaseHolder {

    /**
     * Returns the downloads with the given ids, newest addedon first, each with thread-based
     * progress and torrent data when present. Null or empty ids give an empty list. An exception
     * while reading returns the downloads read so far.
     */
    public List<DownloadInfo> getDownloadInfos(int[] searchOrderIds, boolean resumable) {
        try {
            if (searchOrderIds == null || searchOrderIds.length == 0) {
                return new ArrayList<>();
            }

            Cursor cInfos = null;

            List<DownloadInfo> result = new ArrayList<>();

            try {
                SQLiteDatabase db = getDatabase();

                Map<String, List<ThreadInfo>> cache = new HashMap<>();
                Set<String> validThreads = new HashSet<>();

                StringBuilder sql = new StringBuilder();

                sql.append("select * from downloads where _id in(");

                // Ids are ints appended as literals, so the query needs no bound arguments and can
                // be rerun as is.
                for (int i = 0; i < searchOrderIds.length; i++) {

                    if (i > 0) {
                        sql.append(", ");
                    }

                    sql.append(searchOrderIds[i]);
                }

                sql.append(") order by addedon desc");

                String query = sql.toString();
                sql.setLength(0);

                cInfos = db.rawQuery(query, null);

                // tags grouped in batches of at most 100 per query
                Map<Integer, Set<String>> vThreads = new HashMap<>();

                int index = 0;

                // Tags are grouped into sets that roll over once a set holds 100 distinct tags, so
                // no thread query binds more than 100 arguments. For 250 distinct tags the sets
                // are 100, 100 and 50. A repeated tag does not grow its set.
                while (cInfos.moveToNext()) {
                    Set<String> tags = vThreads.get(index);
                    if (tags == null || tags.size() > 99) {
                        if (tags != null) {
                            index++;
                        }
                        tags = new HashSet<>();
                        vThreads.put(index, tags);
                    }
                    String xtag = cInfos.getString(cInfos.getColumnIndex("tag"));
                    tags.add(xtag);
                }

                // The first cursor is closed here because the variable is reused for each thread
                // batch.
                AppUtils.closeQuietly(cInfos);

                //pre-load thread cache
                try {
                    for (Set<String> tags : vThreads.values()) {
                        try {
                            // The placeholder count from inClause must match the number of tags
                            // bound, so both come from the same set.
                            cInfos = db.rawQuery("select id, tag, uri, split_file_type, finished, length, m3u8key from threads where "
                                    + AppUtils.inClause("tag", tags.size()), tags.toArray(new String[0]));

                            while (cInfos.moveToNext()) {
                                ThreadInfo info = new ThreadInfo();

                                info.setId(cInfos.getInt(cInfos.getColumnIndex("id")));

                                info.setTag(cInfos.getString(cInfos.getColumnIndex("tag")));

                                if (!validThreads.contains(info.getTag())) {
                                    info.setUri(cInfos.getString(cInfos.getColumnIndex("uri")));
                                    if (!TextUtils.isEmpty(info.getUri())) {
                                        validThreads.add(info.getTag());
                                    }
                                }
                                info.setSplitFileType(cInfos.getInt(cInfos.getColumnIndex("split_file_type")));
                                info.setFinished(cInfos.getLong(cInfos.getColumnIndex("finished")));
                                info.setLength(cInfos.getLong(cInfos.getColumnIndex("length")));
                                // A failure reading the key is swallowed so that the rest of the
                                // thread row is still used.
                                try {
                                    info.setM3u8Key(cInfos.getString(cInfos.getColumnIndex("m3u8key")));
                                } catch (Throwable e) {
                                    // the key is optional
                                }
                                List<ThreadInfo> threadz = cache.get(info.getTag());
                                if (threadz == null) {
                                    threadz = new ArrayList<>();
                                    cache.put(info.getTag(), threadz);
                                }
                                threadz.add(info);
                            }
                        } finally {
                            // Each batch closes its cursor before the next query reuses the
                            // variable.
                            AppUtils.closeQuietly(cInfos);
                        }
                    }
                } finally {
                    //once we have all the data pre-loaded we can destroy the temporary structures:
                    vThreads.clear();
                    validThreads.clear();
                }

                // Cleared so that a failed query on the next line leaves no closed cursor behind
                // for the finally block.
                cInfos = null;

                try {
                    // The same id query runs a second time, because the first cursor was closed
                    // after collecting tags. The rows come back in the same addedon order.
                    cInfos = db.rawQuery(query, null);
                    sql.setLength(0);

                    //here we have to process the Cursor
                    while (cInfos.moveToNext()) {
                        DownloadInfo info = new DownloadInfo();

                        info.setResumable(resumable);

                        int key = cInfos.getInt(cInfos.getColumnIndex("_id"));

                        info.setId(key);

                        info.setState(cInfos.getInt(cInfos.getColumnIndex("state")));
                        // Keeps the stored state before the overrides below.
                        info.setLastState(info.getState());

                        info.setTag(cInfos.getString(cInfos.getColumnIndex("tag")));
                        info.setUri(cInfos.getString(cInfos.getColumnIndex("uri")));
                        info.setPath(cInfos.getString(cInfos.getColumnIndex("path")));

                        String name = cInfos.getString(cInfos.getColumnIndex("name"));
                        info.setName(name);

                        int threadnum = cInfos.getInt(cInfos.getColumnIndex("threadnum"));
                        info.setThreadNum(threadnum, false);

                        info.setResume(cInfos.getInt(cInfos.getColumnIndex("resume")));
                        // Resume is reported as supported only for YES, so an unknown state counts
                        // as unsupported.
                        info.setResumeSupported(info.getResumeState() == TriState.YES);

                        // The password column is stored encrypted and decrypted on read.
                        info.setAuth(
                                cInfos.getString(cInfos.getColumnIndex("user")),
                                AppUtils.decrypt(cInfos.getString(cInfos.getColumnIndex("pass")))
                        );
                        info.setType(cInfos.getInt(cInfos.getColumnIndex("type")));
                        info.setAddedOn(cInfos.getString(cInfos.getColumnIndex("addedon")));
                        info.setCompletedOn(cInfos.getString(cInfos.getColumnIndex("completedon")));

                        int i_scheduled = cInfos.getInt(cInfos.getColumnIndex("scheduled"));
                        // Flag columns count as true only when they hold exactly 1.
                        info.setScheduled(i_scheduled == 1);

                        info.setSpeedLimit(cInfos.getInt(cInfos.getColumnIndex("speedlimit")));
                        info.setTorrentUpLimit(cInfos.getInt(cInfos.getColumnIndex("torrent_up_limit")));
                        info.setWifiOnly(cInfos.getInt(cInfos.getColumnIndex("wifionly")) == 1);
                        info.setProxy(cInfos.getInt(cInfos.getColumnIndex("proxy")) == 1);
                        info.setRetry(cInfos.getInt(cInfos.getColumnIndex("retry")) == 1);
                        info.setUserAgent(cInfos.getString(cInfos.getColumnIndex("useragent")));
                        info.setReferer(cInfos.getString(cInfos.getColumnIndex("referer")));
                        info.setContentType(cInfos.getString(cInfos.getColumnIndex("contenttype")));
                        info.setMaxRetries(cInfos.getInt(cInfos.getColumnIndex("maxretries")));
                        info.setHidden(cInfos.getInt(cInfos.getColumnIndex("hidden")) == 1);
                        info.setM3u8ThreadNum(cInfos.getInt(cInfos.getColumnIndex("m3u8threadnum")));
                        info.setOrderNum(cInfos.getInt(cInfos.getColumnIndex("ordernum")));
                        info.setUseReferer(cInfos.getInt(cInfos.getColumnIndex("use_referer")));
                        info.setUseDbResume(cInfos.getInt(cInfos.getColumnIndex("use_db_resume")) == 1);
                        info.setThreadCountUser(cInfos.getInt(cInfos.getColumnIndex("thread_count_user")));
                        info.setOriginalName(cInfos.getString(cInfos.getColumnIndex("original_name")));
                        info.setOldPartsType(cInfos.getInt(cInfos.getColumnIndex("old_parts_type")) == 1);
                        info.setOldM3u8Type(cInfos.getInt(cInfos.getColumnIndex("old_m3u8_type")) == 1);
                        info.setHasNoAudio(cInfos.getInt(cInfos.getColumnIndex("has_no_audio")) == 1);
                        info.setAdvanceDownloadMethod(cInfos.getInt(cInfos.getColumnIndex("advance_download_method")) == 1);
                        info.setLinkType(cInfos.getInt(cInfos.getColumnIndex("link_type")));
                        info.setSpecialType(cInfos.getInt(cInfos.getColumnIndex("special_type")));
                        info.setUseUuid4Parts(cInfos.getInt(cInfos.getColumnIndex("use_uuid4_parts")) == 1);
                        info.setConversionNeeded(cInfos.getInt(cInfos.getColumnIndex("conversion_needed")) == 1);
                        info.setRuntime(cInfos.getDouble(cInfos.getColumnIndex("runtime")));
                        info.setCookies(cInfos.getString(cInfos.getColumnIndex("cookies")));
                        info.setRefererOrig(cInfos.getString(cInfos.getColumnIndex("referer_orig")));
                        info.setContentEncoding(cInfos.getString(cInfos.getColumnIndex("content_encoding")));
                        info.setActiveTime(cInfos.getLong(cInfos.getColumnIndex("active_time")));
                        info.setAudioUri(cInfos.getString(cInfos.getColumnIndex("audio_uri")));
                        info.setM3u8(cInfos.getInt(cInfos.getColumnIndex("is_m3u8")) == 1);
                        info.setM3u8Encrypted(cInfos.getInt(cInfos.getColumnIndex("is_m3u8_encrypted")) == 1);
                        info.setSplitType(cInfos.getInt(cInfos.getColumnIndex("is_split_type")) == 1);
                        info.setPartCount(cInfos.getInt(cInfos.getColumnIndex("part_count")));
                        info.setM3u8PercentCompletion(cInfos.getInt(cInfos.getColumnIndex("m3u8_percent_completeion")));
                        info.setVersion(cInfos.getInt(cInfos.getColumnIndex("version")));
                        info.setFfmpegConcatRequired(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required")) == 1);
                        info.setIdentifier(cInfos.getString(cInfos.getColumnIndex("identifier")));
                        info.setFfmpegConcatRequiredAudio(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                        info.setFfmpegConcatRequiredVideo(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                        info.setAdditionalHeaders(cInfos.getString(cInfos.getColumnIndex("additional_headers")));
                        info.setM3u8KeyReq(cInfos.getInt(cInfos.getColumnIndex("m3u8_key_req")) == 1);
                        info.setInitialUrl(cInfos.getString(cInfos.getColumnIndex("initial_url")));
                        info.setSecureUri(cInfos.getInt(cInfos.getColumnIndex("secure_uri")) == 1);
                        info.setAdditionalFields(cInfos.getString(cInfos.getColumnIndex("additional_fields")));

                        // Completion is checked first, then checkState(true, false), and the
                        // failed reset applies only when neither matched. The stored state stays
                        // available through lastState.
                        if (info.isComplete()) {
                            info.setState(171);
                        } else {
                            if (info.checkState(true, false)) {
                                info.setState(145);
                            } else {
                                if (info.isFailed()) {
                                    info.setState(0);
                                }
                            }
                        }

                        List<ThreadInfo> threadInfos = cache.get(info.getTag());

                        if (threadInfos != null && !threadInfos.isEmpty()) {

                            Map<String, Float> progressMap = new TreeMap<>();

                            int doneThreads = 0;
                            long downloaded = 0;
                            boolean isM3U8 = false;
                            long length = 0;
                            int percent = 0;

                            for (ThreadInfo threadInfo : threadInfos) {

                                // Once any thread has a uri the download is treated as M3U8 for
                                // good. Parts put in progressMap before that are ignored, because
                                // the map is only applied when no thread had a uri.
                                if (!isM3U8 && !AppUtils.isNullOrEmpty(threadInfo.getUri())) {
                                    isM3U8 = true;
                                }

                                downloaded += threadInfo.getFinished();
                                length += threadInfo.getLength();

                                // A part with zero or unknown length counts as 0 progress and
                                // never as done.
                                if (threadInfo.getLength() > 0) {
                                    if (threadInfo.getFinished() >= threadInfo.getLength()) {

                                        if (!isM3U8) {
                                            progressMap.put(threadInfo.getPartName(), 1f);
                                        }

                                        doneThreads++;
                                        percent += 100;
                                    } else {
                                        // The compound assignment narrows to int on every step, so
                                        // each part adds its truncated percentage. A part at 250
                                        // of 750 bytes gives 33.3 and adds 33. The total is a sum
                                        // of up to 100 per part, not an average: three parts at
                                        // half give 150.
                                        float progressPart = threadInfo.getFinished() / (float) threadInfo.getLength();

                                        percent += progressPart * 100;

                                        if (!isM3U8) {
                                            progressMap.put(threadInfo.getPartName(), progressPart);
                                        }
                                    }
                                } else {
                                    if (!isM3U8) {
                                        progressMap.put(threadInfo.getPartName(), 0f);
                                    }
                                }

                                // A thread with an audio uri marks the whole download as M3U8
                                // encrypted.
                                if (!info.isM3u8Encrypted() && !AppUtils.isNullOrEmpty(threadInfo.getAudioUri())) {
                                    info.setM3u8Encrypted(true);
                                }

                                // Any thread with retries marks the download as split type.
                                if (threadInfo.getRetries() > 0 && !info.isSplitType()) {
                                    info.setSplitType(true);
                                }
                            }

                            info.setTotalParts(threadInfos.size());

                            if (info.getTotalParts() <= 0) {
                                info.setTotalParts(info.getDefaultParts());
                            }

                            info.setDownloaded(downloaded);
                            info.setM3u8(isM3U8);

                            // For M3U8 the completion field receives the number of finished parts,
                            // and the total percent receives the summed part percentages.
                            if (isM3U8) {
                                info.setPartCount(threadInfos.size());
                                info.setM3u8PercentCompletion(doneThreads);
                                info.setTotalPercent(percent);
                            } else {
                                info.setPartProgress(progressMap);
                            }

                            // The state becomes 105 only when every byte is in, the download is
                            // not M3U8 and not canceled, and checkState(true, true) does not hold.
                            if (length > 0 && downloaded >= length) {
                                if (!info.checkState(true, true)) {
                                    if (!info.isCanceled()) {
                                        if (!isM3U8) {
                                            info.setState(105);
                                        }
                                    }
                                }
                            }

                            // An unfinished M3U8 keeps the row's stored length when that length is
                            // known. Otherwise the length is the sum of the thread lengths, e.g.
                            // parts of 400 and 600 give 1000.
                            if (isM3U8 && !(info.getState() == 105 || info.isCanceled() || info.checkState(true, true))) {
                                if (info.isLengthKnown()) {
                                    info.setLength(cInfos.getLong(cInfos.getColumnIndex("length")));
                                }
                            } else {
                                info.setLength(length);
                            }
                        } else if (info.getDownloadType() != 1 && info.getLength() <= 0) {
                            info.setLength(cInfos.getLong(cInfos.getColumnIndex("length")));
                        }

                        boolean isTorrent = cInfos.getInt(cInfos.getColumnIndex("is_torrent")) == 1;

                        // Torrent values are set after the thread-based ones, so length,
                        // downloaded, thread count, type and retries from the torrent columns win.
                        // Without torrent support the row keeps its non-torrent values and no
                        // Torrent is attached.
                        if (isTorrent) {
                            if (AppUtils.hasTorrentSupport()) {
                                try {
                                    Torrent torrent = new Torrent();

                                    torrent.setNew(cInfos.getInt(cInfos.getColumnIndex("new_torrent")) == 1);

                                    torrent.setInfoHash(cInfos.getString(cInfos.getColumnIndex("info_hash")));

                                    info.setLength(cInfos.getLong(cInfos.getColumnIndex("length")));
                                    info.setDownloaded(cInfos.getLong(cInfos.getColumnIndex("torrent_finished")));

                                    // A torrent is always run as a single thread, with type 8.
                                    info.setThreadNum(1, true);
                                    info.setTorrentMode(true);
                                    info.setResumeSupported(true);
                                    info.setMaxRetries(0);
                                    info.setRetry(true);
                                    info.setType(8);

                                    boolean sequential = cInfos.getInt(cInfos.getColumnIndex("is_sequential")) == 1;

                                    torrent.setSequential(sequential);
                                    torrent.setDownloaded(0L);
                                    torrent.setWanted(0L);
                                    torrent.setProgress(0.0);
                                    torrent.setPaused(false);
                                    torrent.setSeeders(cInfos.getInt(cInfos.getColumnIndex("torrent_seeders")));
                                    torrent.setLeechers(cInfos.getInt(cInfos.getColumnIndex("torrent_leechers")));

                                    add_torrent_params torrentParams = null;

                                    // Resume data is read only when a resume path is set and the
                                    // file yields bytes.
                                    if (!AppUtils.isNullOrEmpty(torrent.getResumeFile())) {
                                        SmartFile fEnc = new SmartFile(torrent.getResumeFile());

                                        byte[] b_encoded = fEnc.readBytes();

                                        if (b_encoded != null) {
                                            error_code ec = new error_code();
                                            torrentParams = add_torrent_params.read_resume_data(
                                                    Vectors.bytes2byte_vector(b_encoded),
                                                    ec
                                            );

                                            // Any non-zero error code discards the resume data, so
                                            // trackers then come from the torrent file and the
                                            // resume counters are left unset.
                                            if (ec.value() != 0) {
                                                torrentParams = null;
                                            }
                                        }
                                    }

                                    Priority[] priorities = AppUtils.parsePriorities(cInfos.getString(cInfos.getColumnIndex("file_priorities")));
                                    long[] torrentProgress = AppUtils.parseProgress(cInfos.getString(cInfos.getColumnIndex("file_progress")));

                                    if (!AppUtils.isNullOrEmpty(torrent.getTorrentPath())) {
                                        File torrentFile = new File(torrent.getTorrentPath());

                                        if (torrentFile.exists()) {

                                            TorrentInfo t_inf = new TorrentInfo(torrentFile);

                                            torrent.setComment(t_inf.comment());
                                            // Creation date comes in seconds and is stored in
                                            // milliseconds: 1,000 s becomes 1,000,000 ms.
                                            torrent.setCreationDate(t_inf.creationDate() * 1000L); //ms
                                            torrent.setNumPieces(t_inf.numPieces());
                                            torrent.setPieceLength(t_inf.pieceLength());

                                            TorrentFile[] torrentFiles = new TorrentFile[t_inf.numFiles()];
                                            Tracker[] trackers;

                                            FileStorage storage = t_inf.files();

                                            for (int ind = 0; ind < t_inf.numFiles(); ind++) {
                                                // Missing or short progress and priority arrays fall
                                                // back to 0 and NORMAL per file instead of failing
                                                // on the index.
                                                long progress = torrentProgress != null && ind < torrentProgress.length ? torrentProgress[ind] : 0L;
                                                Priority priority = priorities != null && ind < priorities.length ? priorities[ind] : Priority.NORMAL;

                                                torrentFiles[ind] = new TorrentFile(ind, storage.fileName(ind), storage.filePath(ind), progress, storage.fileSize(ind), priority);
                                            }

                                            // Trackers saved in resume data take precedence over
                                            // those listed in the torrent file.
                                            if (torrentParams != null) {
                                                string_vector trJ_v = torrentParams.get_trackers();

                                                int j_trackers = (int) trJ_v.size();

                                                trackers = new Tracker[j_trackers];

                                                for (int ind = 0; ind < j_trackers; ind++) {
                                                    trackers[ind] = new Tracker(trJ_v.get(ind), 3, "");
                                                }
                                            } else {
                                                ArrayList<AnnounceEntry> trJ = t_inf.trackers();

                                                int j_trackers = trJ.size();

                                                trackers = new Tracker[j_trackers];

                                                for (int ind = 0; ind < j_trackers; ind++) {
                                                    trackers[ind] = new Tracker(trJ.get(ind).url(), 3, "");
                                                }
                                            }

                                            torrent.setFiles(torrentFiles);
                                            torrent.setTrackers(trackers);
                                        }
                                    }

                                    if (torrentParams != null) {
                                        torrent.setTotalUploaded(torrentParams.getTotal_uploaded());
                                        torrent.setActiveTime(torrentParams.getActive_time());
                                        torrent.setSeedingTime(torrentParams.getSeeding_time());
                                        torrent.setPiecesHave(torrentParams.getHave_pieces().count());
                                    }

                                    // The size check keeps the ratio from becoming Infinity or NaN
                                    // on a zero total.
                                    if (info.getTotalSize() > 0) {
                                        torrent.setRatio(torrent.getDownloaded() / (double) info.getTotalSize());
                                    }

                                    String nt = cInfos.getString(cInfos.getColumnIndex("new_trackers"));
                                    torrent.setNewTrackers(AppUtils.parseTrackers(nt));

                                    info.setTorrent(torrent);
                                } catch (Exception e) {
                                    Log.e("ThreadInfoDao", AppUtils.buildMessage(e.getMessage(), e.toString()));
                                }
                            }
                        }

                        info.setMoveFile(cInfos.getInt(cInfos.getColumnIndex("move_file")) == 1);
                        info.setMoved(cInfos.getInt(cInfos.getColumnIndex("moved")) == 1);
                        info.setDirIsFolder(cInfos.getInt(cInfos.getColumnIndex("dir_is_folder")) == 1);

                        result.add(info);
                    }
                } finally {
                    AppUtils.closeQuietly(cInfos);
                    // The thread cache lives only for this call.
                    cache.clear();
                }
            } catch (Exception e) {
                // on failure the downloads read so far are returned
            }

            return result;
        } catch (Throwable undeclared) {
            // Wraps any throwable that escapes the inner handling, including errors the inner
            // catch does not take.
            throw rethrow(undeclared);
        }
    }

}
