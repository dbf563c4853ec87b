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
 * Loads downloads and their per-thread rows from the database that DatabaseHolder provides.
 */
public class DownloadInfoDao extends DatabaseHolder {

    /**
     * Returns every download whose tag equals one of the given tags, ignoring case, with the
     * newest addedon first. Each download's thread rows are folded into its progress, length and
     * part fields. A null or empty list gives an empty list without touching the database.
     * Elements must be Strings; a cast failure ends the read like any other failure.
     */
    public List queryByTags(List tags) {
        if (tags == null || tags.size() == 0)
            return new ArrayList<DownloadInfo>();
        List<DownloadInfo> result = new ArrayList<>();
        String query = null;
        Cursor cursor = null, cursor2;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from downloads where upper(tag) in(");
            for (int i = 0; i < tags.size(); i++) {
                // Tags are upper-cased to match upper(tag), and each single quote is doubled, so
                // o'neil becomes 'O''NEIL' inside the IN list.
                sb.append("'").append(((String) tags.get(i)).toUpperCase().replace("'", "''"));
                if (i == tags.size() - 1)
                    sb.append("'");
                else
                    sb.append("', ");
            }
            sb.append(") order by addedon desc");
            query = sb.toString();
            sb.setLength(0);
            SQLiteDatabase db = getDatabase();
            Map<String, List<ThreadInfo>> tid_groups = new HashMap<>();
            Map<Integer, Set<String>> sets = new HashMap<>();
            Set<String> tmp_uri = new HashSet<>();
            int key = 0;
            // This first pass only collects tag values; the same query runs again below to build
            // the downloads once all thread rows are grouped.
            cursor = db.rawQuery(query, null);
            // split the tags into groups of at most 100 for the IN clauses below
            while (cursor.moveToNext()) {
                Set<String> tmp_set = sets.get(key);
                // Worked example: 250 rows with distinct tags fill sets 0, 1 and 2 with 100, 100
                // and 50 tags. Rows sharing a tag collapse into one entry, so a set can hold fewer
                // than 100.
                if (tmp_set == null || tmp_set.size() > 99) {
                    if (tmp_set != null)
                        key++;
                    tmp_set = new HashSet<>();
                    sets.put(key, tmp_set);
                }
                tmp_set.add(cursor.getString(cursor.getColumnIndex("tag")));
            }
            AppUtils.close(cursor);
            for (Set<String> tmp_set : sets.values()) {
                // Tags here are the stored values, bound as arguments, so thread rows must match
                // the download's tag exactly, not ignoring case.
                cursor2 = db.rawQuery("select id, tag, uri, split_file_type, finished, length, m3u8key from threads where " + AppUtils.buildInClause("tag", tmp_set.size()), tmp_set.toArray(new String[0]));
                try {
                    while (cursor2.moveToNext()) {
                        ThreadInfo threadInfo = new ThreadInfo();
                        threadInfo.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
                        threadInfo.setTag(cursor2.getString(cursor2.getColumnIndex("tag")));
                        // Only the first thread of a tag with a non-empty uri keeps its uri; later
                        // threads of that tag are left without one. One is enough, since a single
                        // uri marks the whole download as ordered parts below.
                        if (!tmp_uri.contains(threadInfo.getTag())) {
                            threadInfo.setUri(cursor2.getString(cursor2.getColumnIndex("uri")));
                            if (!TextUtils.isEmpty(threadInfo.getUri()))
                                tmp_uri.add(threadInfo.getTag());
                        }
                        threadInfo.setSplitFileType(cursor2.getInt(cursor2.getColumnIndex("split_file_type")));
                        threadInfo.setFinished(cursor2.getLong(cursor2.getColumnIndex("finished")));
                        threadInfo.setLength(cursor2.getLong(cursor2.getColumnIndex("length")));
                        // A failed read of m3u8key leaves the key unset instead of dropping the
                        // thread row.
                        try {
                            threadInfo.setM3u8Key(cursor2.getString(cursor2.getColumnIndex("m3u8key")));
                        } catch (Throwable e) {
                            /*Nothing*/
                        }
                        List<ThreadInfo> thread_infos = tid_groups.get(threadInfo.getTag());
                        if (thread_infos == null) {
                            thread_infos = new ArrayList<>();
                            tid_groups.put(threadInfo.getTag(), thread_infos);
                        }
                        thread_infos.add(threadInfo);
                    }
                } finally {
                    AppUtils.close(cursor2);
                }
            }
            sets.clear();
            tmp_uri.clear();
            // Reruns the same SQL, so the downloads come back in the same addedon order as the
            // first pass.
            cursor2 = db.rawQuery(query, null);
            try {
                while (cursor2.moveToNext()) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setId(cursor2.getInt(cursor2.getColumnIndex("_id")));
                    downloadInfo.setState(cursor2.getInt(cursor2.getColumnIndex("state")));
                    // The stored state is kept as the previous state before the remapping below
                    // replaces it.
                    downloadInfo.setPreviousState(downloadInfo.getState());
                    downloadInfo.setTag(cursor2.getString(cursor2.getColumnIndex("tag")));
                    downloadInfo.setUri(cursor2.getString(cursor2.getColumnIndex("uri")));
                    downloadInfo.setPath(cursor2.getString(cursor2.getColumnIndex("path")));
                    downloadInfo.setName(cursor2.getString(cursor2.getColumnIndex("name")));
                    downloadInfo.setThreadNum(cursor2.getInt(cursor2.getColumnIndex("threadnum")), false);

                    downloadInfo.setResume(cursor2.getInt(cursor2.getColumnIndex("resume")));
                    downloadInfo.setResumeSupported(downloadInfo.getResumeState() == TriState.YES);
                    downloadInfo.setAuth(cursor2.getString(cursor2.getColumnIndex("user")),
                            AppUtils.decrypt(cursor2.getString(cursor2.getColumnIndex("pass"))));

                    downloadInfo.setType(cursor2.getInt(cursor2.getColumnIndex("type")));
                    downloadInfo.setAddedOn(cursor2.getString(cursor2.getColumnIndex("addedon")));
                    downloadInfo.setCompletedOn(cursor2.getString(cursor2.getColumnIndex("completedon")));

                    downloadInfo.setScheduled(cursor2.getInt(cursor2.getColumnIndex("scheduled")) == 1);

                    downloadInfo.setSpeedLimit(cursor2.getInt(cursor2.getColumnIndex("speedlimit")));
                    downloadInfo.setTorrentUpLimit(cursor2.getInt(cursor2.getColumnIndex("torrent_up_limit")));

                    downloadInfo.setWifiOnly(cursor2.getInt(cursor2.getColumnIndex("wifionly")) == 1);
                    downloadInfo.setProxy(cursor2.getInt(cursor2.getColumnIndex("proxy")) == 1);
                    downloadInfo.setRetry(cursor2.getInt(cursor2.getColumnIndex("retry")) == 1);
                    downloadInfo.setUserAgent(cursor2.getString(cursor2.getColumnIndex("useragent")));
                    downloadInfo.setReferer(cursor2.getString(cursor2.getColumnIndex("referer")));
                    downloadInfo.setContentType(cursor2.getString(cursor2.getColumnIndex("contenttype")));
                    downloadInfo.setMaxRetries(cursor2.getInt(cursor2.getColumnIndex("maxretries")));
                    downloadInfo.setHidden(cursor2.getInt(cursor2.getColumnIndex("hidden")) == 1);

                    downloadInfo.setM3u8ThreadNum(cursor2.getInt(cursor2.getColumnIndex("m3u8threadnum")));
                    downloadInfo.setOrderNum(cursor2.getInt(cursor2.getColumnIndex("ordernum")));
                    downloadInfo.setUseReferer(cursor2.getInt(cursor2.getColumnIndex("use_referer")));
                    downloadInfo.setUseDbResume(cursor2.getInt(cursor2.getColumnIndex("use_db_resume")) == 1);

                    downloadInfo.setThreadCountUser(cursor2.getInt(cursor2.getColumnIndex("thread_count_user")));
                    downloadInfo.setOriginalName(cursor2.getString(cursor2.getColumnIndex("original_name")));
                    downloadInfo.setOldPartsType(cursor2.getInt(cursor2.getColumnIndex("old_parts_type")) == 1);
                    downloadInfo.setOldM3u8Type(cursor2.getInt(cursor2.getColumnIndex("old_m3u8_type")) == 1);
                    downloadInfo.setHasNoAudio(cursor2.getInt(cursor2.getColumnIndex("has_no_audio")) == 1);
                    downloadInfo.setAdvanceDownloadMethod(cursor2.getInt(cursor2.getColumnIndex("advance_download_method")) == 1);
                    downloadInfo.setLinkType(cursor2.getInt(cursor2.getColumnIndex("link_type")));
                    downloadInfo.setSpecialType(cursor2.getInt(cursor2.getColumnIndex("special_type")));
                    downloadInfo.setUseUuid4Parts(cursor2.getInt(cursor2.getColumnIndex("use_uuid4_parts")) == 1);
                    downloadInfo.setConversionNeeded(cursor2.getInt(cursor2.getColumnIndex("conversion_needed")) == 1);

                    downloadInfo.setRuntime(cursor2.getDouble(cursor2.getColumnIndex("runtime")));
                    downloadInfo.setCookies(cursor2.getString(cursor2.getColumnIndex("cookies")));
                    downloadInfo.setRefererOrig(cursor2.getString(cursor2.getColumnIndex("referer_orig")));
                    downloadInfo.setContentEncoding(cursor2.getString(cursor2.getColumnIndex("content_encoding")));

                    downloadInfo.setActiveTime(cursor2.getLong(cursor2.getColumnIndex("active_time")));

                    downloadInfo.setAudioUri(cursor2.getString(cursor2.getColumnIndex("audio_uri")));
                    downloadInfo.setM3u8(cursor2.getInt(cursor2.getColumnIndex("is_m3u8")) == 1);
                    downloadInfo.setM3u8Encrypted(cursor2.getInt(cursor2.getColumnIndex("is_m3u8_encrypted")) == 1);
                    downloadInfo.setSplitType(cursor2.getInt(cursor2.getColumnIndex("is_split_type")) == 1);
                    downloadInfo.setPartCount(cursor2.getInt(cursor2.getColumnIndex("part_count")));
                    downloadInfo.setM3u8PercentCompletion(cursor2.getInt(cursor2.getColumnIndex("m3u8_percent_completeion")));
                    downloadInfo.setVersion(cursor2.getInt(cursor2.getColumnIndex("version")));
                    downloadInfo.setFfmpegConcatRequired(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required")) == 1);
                    downloadInfo.setIdentifier(cursor2.getString(cursor2.getColumnIndex("identifier")));
                    downloadInfo.setFfmpegConcatRequiredAudio(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                    downloadInfo.setFfmpegConcatRequiredVideo(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                    downloadInfo.setAdditionalHeaders(cursor2.getString(cursor2.getColumnIndex("additional_headers")));
                    downloadInfo.setM3u8KeyReq(cursor2.getInt(cursor2.getColumnIndex("m3u8_key_req")) == 1);
                    downloadInfo.setInitialUrl(cursor2.getString(cursor2.getColumnIndex("initial_url")));
                    downloadInfo.setSecureUri(cursor2.getInt(cursor2.getColumnIndex("secure_uri")) == 1);
                    downloadInfo.setAdditionalFields(cursor2.getString(cursor2.getColumnIndex("additional_fields")));

                    // Order matters: a queued download takes 171 even if it is also complete, and
                    // a complete one takes 145 before the idle check.
                    if (downloadInfo.isQueued()) {
                        downloadInfo.setState(171);
                    } else if (downloadInfo.isComplete(true, false)) {
                        downloadInfo.setState(145);
                    } else if (downloadInfo.isIdle()) {
                        downloadInfo.setState(0);
                    }

                    // Threads are looked up by the download's tag exactly as stored.
                    List<ThreadInfo> thread_infos = tid_groups.get(downloadInfo.getTag());

                    if (thread_infos != null && !thread_infos.isEmpty()) {
                        boolean update_order = false;
                        TreeMap<Integer, Float> thread_ids = new TreeMap<>();
                        long len = 0, fin = 0;
                        int part_count = 0, m3u8_percent_completion = 0;
                        for (ThreadInfo threadInfo : thread_infos) {
                            // Once any thread has a uri, the download is treated as ordered parts:
                            // thread_ids stops growing and is never passed on.
                            if (!update_order && !AppUtils.isEmpty(threadInfo.getUri()))
                                update_order = true;
                            fin += threadInfo.getFinished();
                            len += threadInfo.getLength();
                            // Worked example: threads at 50/100, 100/100 and 0/0 bytes give
                            // part_count 150, m3u8_percent_completion 1 and thread_ids {a=0.5,
                            // b=1.0, c=0.0}. A zero-length thread adds nothing to part_count.
                            if (threadInfo.getLength() > 0) {
                                if (threadInfo.getFinished() >= threadInfo.getLength()) {
                                    if (!update_order)
                                        thread_ids.put(threadInfo.getId(), 1f);
                                    m3u8_percent_completion++;
                                    part_count += 100;
                                } else {
                                    float per = (float) (double) threadInfo.getFinished() / threadInfo.getLength();
                                    // The compound assignment truncates each addition to int, so a
                                    // thread at 1/3 adds 33.
                                    part_count += 100 * per;
                                    if (!update_order)
                                        thread_ids.put(threadInfo.getId(), per);
                                }
                            } else {
                                if (!update_order)
                                    thread_ids.put(threadInfo.getId(), 0f);
                            }

                            // Any thread carrying a key marks the download encrypted; the flag is
                            // never cleared here.
                            if (!downloadInfo.isM3u8Encrypted() && !AppUtils.isEmpty(threadInfo.getM3u8Key()))
                                downloadInfo.setM3u8Encrypted(true);

                            if (threadInfo.getSplitFileType() > 0 && !downloadInfo.isSplitType())
                                downloadInfo.setSplitType(true);
                        }
                        downloadInfo.setThreadCount(thread_infos.size());
                        if (downloadInfo.getThreadCount() <= 0)
                            downloadInfo.setThreadCount(downloadInfo.getDefaultThreadCount());
                        downloadInfo.setDownloaded(fin);

                        // The m3u8 flag read from the row is overwritten by whether any thread had
                        // a uri.
                        downloadInfo.setM3u8(update_order);
                        if (update_order) {
                            downloadInfo.setPartCount(thread_infos.size());
                            downloadInfo.setM3u8PercentCompletion(m3u8_percent_completion);
                            // part_count is the sum of per-thread percentages, not their average:
                            // 3 finished parts give 300.
                            downloadInfo.setPercent(part_count);
                        } else {
                            downloadInfo.setPartPercents(thread_ids);
                        }
                        // All thread bytes are done, yet the download is neither complete nor
                        // partial, so it is set to 105. Ordered-part downloads are excluded.
                        if (len > 0 && fin >= len && !downloadInfo.isComplete(true, true) &&
                                !downloadInfo.isPartial() && !update_order)
                            downloadInfo.setState(105);
                        // The summed thread length is used in all cases but one: an unfinished
                        // ordered-part download takes the stored length only when isLengthFromDb
                        // allows it, and otherwise keeps its current length.
                        if (!update_order || downloadInfo.getState() == 105 || downloadInfo.isPartial() ||
                                downloadInfo.isComplete(true, true)) {
                            downloadInfo.setLength(len);
                        } else {
                            if (downloadInfo.isLengthFromDb()) {
                                downloadInfo.setLength(cursor2.getLong(cursor2.getColumnIndex("length")));
                            }
                        }
                    } else {
                        // Without thread rows, the stored length is used only when the part type
                        // is not 1 and no length is set yet.
                        if (downloadInfo.getPartType() != 1 &&
                                downloadInfo.getLength() <= 0) {
                            downloadInfo.setLength(cursor2.getLong(cursor2.getColumnIndex("length")));
                        }
                    }
                    boolean parse_torrent = cursor2.getInt(cursor2.getColumnIndex("is_torrent")) == 1;
                    // When AppUtils.isTorrentEnabled() is false, torrent columns are ignored and
                    // the thread-based values stay.
                    if (parse_torrent && AppUtils.isTorrentEnabled()) {
                        Torrent torrent = null;
                        try {
                            torrent = new Torrent();
                            torrent.setNewTorrent(cursor2.getInt(cursor2.getColumnIndex("new_torrent")) == 1);
                            torrent.setInfoHash(cursor2.getString(cursor2.getColumnIndex("info_hash")));

                            // For torrents, length and downloaded come from the download row and
                            // override the thread-based values above.
                            downloadInfo.setLength(cursor2.getLong(cursor2.getColumnIndex("length")));
                            downloadInfo.setDownloaded(cursor2.getLong(cursor2.getColumnIndex("torrent_finished")));
                            downloadInfo.setThreadNum(1, true);
                            downloadInfo.setTorrentSeed(true);
                            downloadInfo.setResumeSupported(true);
                            downloadInfo.setMaxRetries(0);
                            downloadInfo.setRetry(true);
                            downloadInfo.setType(8);

                            torrent.setSequential(cursor2.getInt(cursor2.getColumnIndex("is_sequential")) == 1);
                            torrent.setBytesDone(0);
                            torrent.setBytesWanted(0);
                            torrent.setRatio(0);
                            torrent.setAllocated(false);

                            torrent.setSeeders(cursor2.getInt(cursor2.getColumnIndex("torrent_seeders")));
                            torrent.setLeechers(cursor2.getInt(cursor2.getColumnIndex("torrent_leechers")));

                            add_torrent_params p = null;
                            if (!AppUtils.isEmpty(torrent.getCachePath())) {
                                SmartFile file = new SmartFile(torrent.getCachePath());
                                byte[] data = file.readBytes();
                                if (data != null) {
                                    error_code ec = new error_code();
                                    // Resume data is used only when the cache file reads and
                                    // parses with a zero error code; otherwise p stays null and
                                    // the fallbacks below apply.
                                    p = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(data), ec);
                                    if (ec.value() != 0) {
                                        p = null;
                                    }
                                }
                            }
                            Priority[] priorities =
                                    AppUtils.parsePriorities(cursor2.getString(cursor2.getColumnIndex("file_priorities")));
                            long[] prgrss =
                                    AppUtils.parseProgress(cursor2.getString(cursor2.getColumnIndex("file_progress")));
                            /*BEGIN TORRENT INFO-------------*/
                            if (!AppUtils.isEmpty(torrent.getTorrentPath()) &&
                                    new File(torrent.getTorrentPath()).exists()) {
                                TorrentInfo tiF = new TorrentInfo(new File(torrent.getTorrentPath()));
                                torrent.setComment(tiF.comment());
                                // creationDate is in seconds; the 1000L factor converts to
                                // milliseconds in long arithmetic, so 1,000 s becomes 1,000,000
                                // ms.
                                torrent.setCreationDate(tiF.creationDate() * 1000L);
                                torrent.setNumPieces(tiF.numPieces());
                                torrent.setPieceLength(tiF.pieceLength());

                                TorrentFile[] files = new TorrentFile[tiF.numFiles()];
                                FileStorage storage = tiF.files();
                                // Stored progress or priority lists that are null or shorter than
                                // the file count leave the remaining files at 0 bytes and NORMAL.
                                for (int i = 0; i < tiF.numFiles(); i++) {
                                    long prgress = 0;
                                    if (prgrss != null && i < prgrss.length)
                                        prgress = prgrss[i];
                                    Priority priority = Priority.NORMAL;
                                    if (priorities != null && i < priorities.length)
                                        priority = priorities[i];
                                    TorrentFile torrentFile = new TorrentFile(i, storage.fileName(i),
                                            storage.filePath(i), prgress, storage.fileSize(i), priority);
                                    files[i] = torrentFile;
                                }
                                Tracker[] trackers = null;
                                // Trackers come from the resume data when it parsed, otherwise
                                // from the torrent file.
                                if (p != null) {
                                    string_vector tracker_strings = p.get_trackers();
                                    trackers = new Tracker[(int) tracker_strings.size()];
                                    for (int j = 0; j < trackers.length; j++) {
                                        trackers[j] = new Tracker(tracker_strings.get(j), 3, "");
                                    }
                                } else {
                                    ArrayList<AnnounceEntry> announceEntryArrayList = tiF.trackers();
                                    trackers = new Tracker[announceEntryArrayList.size()];
                                    for (int j = 0; j < announceEntryArrayList.size(); j++) {
                                        trackers[j] = new Tracker(announceEntryArrayList.get(j).url(), 3, "");
                                    }
                                }
                                torrent.setFiles(files);
                                torrent.setTrackers(trackers);
                            }
                            /*END TORRENT INFO-------------*/
                            if (p != null) {
                                torrent.setTotalUploaded(p.getTotal_uploaded());
                                torrent.setActiveTime(p.getActive_time());
                                torrent.setSeedingTime(p.getSeeding_time());
                                torrent.setPieceCount(p.getHave_pieces().count());
                            }
                            // Progress is set only for a positive total size, so a zero size never
                            // divides.
                            if (downloadInfo.getTotalSize() > 0)
                                torrent.setProgress((double) torrent.getDownloaded() / (double) downloadInfo.getTotalSize());
                            torrent.setNewTrackers(AppUtils.parseTrackers(cursor2.getString(cursor2.getColumnIndex("new_trackers"))));

                            downloadInfo.setTorrent(torrent);
                        } catch (Exception e) {
                            Log.e("ThreadInfoDao", AppUtils.join(new CharSequence[]{e.getMessage(), e.toString()}));
                        }
                    }
                    // These flags are read for every row, torrent or not, and after any torrent
                    // failure.
                    downloadInfo.setMoveFile(cursor2.getInt(cursor2.getColumnIndex("move_file")) == 1);
                    downloadInfo.setMoved(cursor2.getInt(cursor2.getColumnIndex("moved")) == 1);
                    downloadInfo.setDirIsFolder(cursor2.getInt(cursor2.getColumnIndex("dir_is_folder")) == 1);

                    result.add(downloadInfo);
                }
            } finally {
                AppUtils.close(cursor2);
            }
            tid_groups.clear();
        } catch (Exception e) {
            // on failure the downloads read so far are returned
        }
        return result;
    }
}
