package app.core;

import android.content.Context;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DownloadInfoDao extends DatabaseHolder {
    private final static String TABLE_NAME = "downloads";
    private final static String TABLE_NAME_THREADS = "threads";

    private final static int MAX_ID_VALUES = 99;

    public List getScheduledDownloads(final Context context) {
        final List infos = new ArrayList();

        String[] pass;

        try {
            SQLiteDatabase database = getDatabase();
            Map threadInfoMap = new HashMap();
            // tags for which a thread with a uri has already been read
            Set<String> ids2 = new HashSet<>();
            Map ids = new HashMap();
            int count = 0;
            Set tags;
            Cursor threadsCursor = null;
            Cursor cursor;

            cursor = database.rawQuery("select tag from " + TABLE_NAME + " where scheduled = 1", null);

            try {
                // group the tags in batches of at most 100 for the threads queries
                while (cursor.moveToNext()) {
                    tags = (Set) ids.get(count);

                    // Because the check is size > 99, a batch reaches 100 tags before a new one is
                    // started. The HashSet collapses duplicate tags.
                    if (tags == null || tags.size() > MAX_ID_VALUES) {
                        if (tags != null) {
                            count++;
                        }

                        tags = new HashSet();

                        ids.put(count, tags);
                    }

                    tags.add(cursor.getString(cursor.getColumnIndex("tag")));
                }

                // The tag cursor is closed here, before the same variable is reused for the full
                // downloads query.
                AppUtils.closeCursor(cursor);

                // The HashMap iteration order of the batches does not matter here, because all
                // results are merged into threadInfoMap by tag.
                for (Iterator it = ids.values().iterator(); it.hasNext(); ) {
                    tags = (Set) it.next();

                    try {
                        // Each batch becomes one bound argument per tag. This keeps the number of
                        // host parameters per query well below SQLite's limit.
                        pass = (String[]) tags.toArray(new String[]{});

                        threadsCursor = database.rawQuery("select id, tag, uri, split_file_type, " +
                                "finished, length, m3u8key" +
                                " from " + TABLE_NAME_THREADS +
                                " where " + AppUtils.placeholders("tag", pass.length), pass);

                        while (threadsCursor.moveToNext()) {
                            ThreadInfo threadInfo = new ThreadInfo();

                            threadInfo.ۦۗۦ(threadsCursor.getInt(threadsCursor.getColumnIndex("id")));

                            threadInfo.ۦۗۛ(threadsCursor.getString(threadsCursor.getColumnIndex("tag")));

                            // Only threads before the first one with a non-empty uri for their tag
                            // have their uri read; later threads of that tag keep none. This is
                            // enough because the progress loop below needs only one uri to treat
                            // the whole download as m3u8.
                            if (!ids2.contains(threadInfo.ۦۖۤ())) {
                                threadInfo.ۦۘۥ(threadsCursor.getString(threadsCursor.getColumnIndex("uri")));

                                if (!TextUtils.isEmpty(threadInfo.ۦۗ۬())) {
                                    ids2.add(threadInfo.ۦۖۤ());
                                }
                            }

                            threadInfo.ۦۗۖ(threadsCursor.getInt(threadsCursor.getColumnIndex("split_file_type")));

                            threadInfo.ۦۗۥ(threadsCursor.getLong(threadsCursor.getColumnIndex("finished")));

                            threadInfo.ۦۗۜ(threadsCursor.getLong(threadsCursor.getColumnIndex("length")));

                            // A failure while reading m3u8key leaves that value unset, and the
                            // thread is still loaded.
                            try {
                                threadInfo.ۦۗۚ(threadsCursor.getString(threadsCursor.getColumnIndex("m3u8key")));
                            } catch (Throwable e) {
                            }

                            // Threads are grouped by their tag column in cursor order. Each
                            // download later looks up its list by its own tag.
                            List list = (List) threadInfoMap.get(threadInfo.ۦۖۤ());

                            if (list == null) {
                                list = new ArrayList();

                                threadInfoMap.put(threadInfo.ۦۖۤ(), list);
                            }

                            list.add(threadInfo);
                        }

                    } finally {
                        AppUtils.closeCursor(threadsCursor);
                    }
                }
            } finally {
                // Both sets are cleared in the finally block, so they are emptied even when a
                // threads query throws.
                ids.clear();
                ids2.clear();
            }

            // The list is returned newest first by the text of addedon. When no row is scheduled,
            // no thread query runs and the result is empty.
            cursor = database.rawQuery("select * from " + TABLE_NAME + " where scheduled = 1 order by addedon desc", null);

            try {
                while (cursor.moveToNext()) {
                    DownloadInfo info = new DownloadInfo();

                    info.ۦۤ۫(cursor.getInt(cursor.getColumnIndex("_id")));

                    info.ۦۨۜ(cursor.getInt(cursor.getColumnIndex("state")));

                    info.ۦۧۛ(info.ۦۚ۟());

                    info.ۦۤ۟(cursor.getString(cursor.getColumnIndex("tag")));

                    info.ۦۧۡ(cursor.getString(cursor.getColumnIndex("uri")));

                    info.ۦۤۜ(cursor.getString(cursor.getColumnIndex("path")));

                    info.ۦۥۢ(cursor.getString(cursor.getColumnIndex("name")));

                    info.ۦۨۙ(cursor.getInt(cursor.getColumnIndex("threadnum")), false);

                    info.ۦۧۘ(cursor.getInt(cursor.getColumnIndex("resume")));

                    info.ۦۡۡ(info.ۦۙۗ() == TriState.YES);

                    // The pass column is decrypted before it is handed over together with the user
                    // column.
                    info.ۦۤۙ(cursor.getString(cursor.getColumnIndex("user")), AppUtils.decryptPassword(cursor.getString(cursor.getColumnIndex("pass"))));

                    info.ۦۧ۬(cursor.getInt(cursor.getColumnIndex("type")));

                    info.ۦۡ۠(cursor.getString(cursor.getColumnIndex("addedon")));

                    info.ۦۢ۫(cursor.getString(cursor.getColumnIndex("completedon")));

                    // This is always true here, because the query selects only rows where
                    // scheduled = 1.
                    info.ۦۦۡ(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);

                    info.ۦۤۛ(cursor.getInt(cursor.getColumnIndex("speedlimit")));

                    info.ۦۧۤ(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));

                    info.ۦۨ۬(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);

                    info.ۦۧۚ(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);

                    info.ۦۦۢ(cursor.getInt(cursor.getColumnIndex("retry")) == 1);

                    info.ۦۧۥ(cursor.getString(cursor.getColumnIndex("useragent")));

                    info.ۦۧ۠(cursor.getString(cursor.getColumnIndex("referer")));

                    info.ۦۢۢ(cursor.getString(cursor.getColumnIndex("contenttype")));

                    info.ۦۥۧ(cursor.getInt(cursor.getColumnIndex("maxretries")));

                    info.ۦۤ۬(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);

                    info.ۦۦۗ(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));

                    info.ۦۥۤ(cursor.getInt(cursor.getColumnIndex("ordernum")));

                    info.ۦۧۧ(cursor.getInt(cursor.getColumnIndex("use_referer")));

                    info.ۦۧۢ(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);

                    info.ۦۨۘ(cursor.getInt(cursor.getColumnIndex("thread_count_user")));

                    info.ۦۥ۟(cursor.getString(cursor.getColumnIndex("original_name")));

                    info.ۦۥۦ(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);

                    info.ۦۥۥ(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);

                    info.ۦۤۧ(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);

                    info.ۦۢۧ(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);

                    info.ۦۦۛ(cursor.getInt(cursor.getColumnIndex("link_type")));

                    info.ۦۦۧ(cursor.getInt(cursor.getColumnIndex("special_type")));

                    info.ۦۧۨ(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);

                    info.ۦۢ۠(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);

                    info.ۦۦ۠(cursor.getDouble(cursor.getColumnIndex("runtime")));

                    info.ۦۢۡ(cursor.getString(cursor.getColumnIndex("cookies")));

                    info.ۦۧۗ(cursor.getString(cursor.getColumnIndex("referer_orig")));

                    info.ۦۢۜ(cursor.getString(cursor.getColumnIndex("content_encoding")));

                    info.ۦۡۢ(cursor.getLong(cursor.getColumnIndex("active_time")));

                    info.ۦۢۤ(cursor.getString(cursor.getColumnIndex("audio_uri")));

                    info.ۦۦۘ(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);

                    info.ۦۦ۟(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);

                    info.ۦۦۥ(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);

                    info.ۦۨۗ(cursor.getInt(cursor.getColumnIndex("part_count")));

                    info.ۦۧ۫(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));

                    info.ۦۧۦ(cursor.getInt(cursor.getColumnIndex("version")));

                    info.ۦۨۤ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);

                    info.ۦۤ۠(cursor.getString(cursor.getColumnIndex("identifier")));

                    info.ۦۨۥ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);

                    info.ۦۨۢ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);

                    info.ۦۢۦ(cursor.getString(cursor.getColumnIndex("additional_headers")));

                    info.ۦۦۙ(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);

                    info.ۦۤۡ(cursor.getString(cursor.getColumnIndex("initial_url")));

                    info.ۦۦۦ(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);

                    info.ۦۢ۬(cursor.getString(cursor.getColumnIndex("additional_fields")));

                    // Only the first matching check overrides the stored state. If none match, the
                    // value read from the state column is kept.
                    if (info.ۦۜۤ()) {
                        info.ۦۨۜ(171);
                    } else if (info.ۦ۟ۨ(true, false)) {
                        info.ۦۨۜ(145);
                    } else if (info.ۦۜۡ()) {
                        info.ۦۨۜ(0);
                    }

                    List threadInfoList2 = (List) threadInfoMap.get(info.ۦۛ۠());

                    if (threadInfoList2 != null && threadInfoList2.isEmpty() == false) {
                        TreeMap partProgress = null;

                        long finished2 = 0;

                        long length2 = 0;

                        boolean isM3u8s = false;

                        int count2 = 0;

                        int prog = 0;

                        for (Iterator it = threadInfoList2.iterator(); it.hasNext(); ) {
                            ThreadInfo threadInfo = (ThreadInfo) it.next();

                            if (isM3u8s == false && AppUtils.isEmpty(threadInfo.ۦۗ۬()) == false) {
                                isM3u8s = true; //it has a uri so its an m3u8
                            }

                            finished2 += threadInfo.ۦۖۦ();

                            length2 += threadInfo.ۦۖۥ();

                            // Each thread adds 100 to prog when finished reaches length, otherwise
                            // 100 times its fraction, truncated by the int compound assignment.
                            // For example, lengths 1000, 1000 and 0 with finished 1000, 500 and 0
                            // give prog 150 and count2 1. Threads with zero length add nothing to
                            // prog and are recorded as 0.0.
                            if (threadInfo.ۦۖۥ() > 0) {
                                if (threadInfo.ۦۖۦ() >= threadInfo.ۦۖۥ()) {
                                    if (isM3u8s == false) {
                                        // partProgress is filled only while no uri has been seen
                                        // yet. It is stored only when the download ends up
                                        // non-m3u8, in which case every thread was recorded, keyed
                                        // and sorted by the same thread value.
                                        if (partProgress == null) {
                                            partProgress = new TreeMap();
                                        }
                                        partProgress.put(threadInfo.ۦۖۧ(), 1.0f);
                                    }

                                    ++count2;

                                    prog += 100;
                                } else {
                                    float perc2 = (float) ((float) threadInfo.ۦۖۦ() / (float) threadInfo.ۦۖۥ());

                                    prog += (100 * perc2);

                                    if (isM3u8s == false) {
                                        if (partProgress == null) {
                                            partProgress = new TreeMap();
                                        }
                                        partProgress.put(threadInfo.ۦۖۧ(), perc2);
                                    }
                                }
                            } else {
                                if (isM3u8s == false) {
                                    if (partProgress == null) {
                                        partProgress = new TreeMap();
                                    }
                                    partProgress.put(threadInfo.ۦۖۧ(), 0.0f);
                                }
                            }

                            // A thread with a non-empty m3u8key turns on the same flag that was
                            // loaded from is_m3u8_encrypted, but it never turns that flag off.
                            if (info.ۦ۟ۡ() == false) {
                                if (AppUtils.isEmpty(threadInfo.ۦۖۛ()) == false) {
                                    info.ۦۦ۟(true);
                                }
                            }

                            // A thread with a positive value turns on the flag that was loaded
                            // from is_split_type. It never clears that flag.
                            if (threadInfo.ۥۡ۬ۗ() > 0 && info.ۦۢۚ() == false) {
                                info.ۦۦۥ(true);
                            }
                        }

                        info.ۦۨ۟(threadInfoList2.size());

                        if (info.ۦۚۚ() <= 0) {
                            info.ۦۨ۟(info.ۦۚۘ());
                        }

                        info.ۦۥۜ(finished2);

                        info.ۦۦۘ(isM3u8s);

                        // For m3u8 downloads, the values loaded from part_count and
                        // m3u8_percent_completeion are replaced by counts derived from the
                        // threads. Other downloads get the per-part map instead.
                        if (isM3u8s == true) {
                            info.ۦۨۗ(threadInfoList2.size());
                            info.ۦۧ۫(count2);
                            info.ۦۦۖ(prog);
                        } else {
                            info.ۦۧۙ(partProgress);
                        }

                        // The length2 > 0 guard keeps threads that all have zero length from
                        // counting as complete, since 0 >= 0 would otherwise pass. When it passes,
                        // state 105 is set only if neither check below vetoes it, and never for an
                        // m3u8 download.
                        if (length2 > 0 && finished2 >= length2) {
                            if (info.ۦ۟ۨ(true, true) == false) {
                                if (info.ۦ۟ۙ() == false && isM3u8s == false) {
                                    info.ۦۨۜ(105);
                                }
                            }
                        }

                        // An unfinished m3u8 download takes its length from the downloads row, and
                        // only when the check below holds. Every other case uses the sum of the
                        // thread lengths.
                        if (isM3u8s == true && info.ۦۚ۟() != 105 && info.ۦ۟ۙ() == false && info.ۦ۟ۨ(true, true) == false) {
                            if (info.ۦ۟۟()) {
                                info.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));
                            }
                        } else {
                            info.ۦۦۚ(length2);
                        }
                    } else if (info.ۦۘۡ() != 1 && info.ۦۚۤ() <= 0) {
                        info.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));
                    }

                    if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1) {
                        if (AppUtils.isTorrentSupported()) {
                            try {
                                Torrent torrent = new Torrent();

                                torrent.ۦۙۗ(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);

                                torrent.ۦۙۖ(cursor.getString(cursor.getColumnIndex("info_hash")));

                                // For torrents, the length, finished bytes, thread count, retry
                                // count and type set from the plain columns above are overwritten
                                // with fixed or torrent-specific values.
                                info.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));

                                info.ۦۥۜ(cursor.getLong(cursor.getColumnIndex("torrent_finished")));

                                info.ۦۨۙ(1, true);

                                info.ۦۦ۫(true);

                                info.ۦۡۡ(true);

                                info.ۦۥۧ(0);

                                info.ۦۦۢ(true);

                                info.ۦۧ۬(8);

                                torrent.ۦۚۨ(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);

                                torrent.ۦۙۛ(0L);

                                torrent.ۦۚۖ(0L);

                                torrent.ۦۙۥ(0.0);

                                torrent.ۦۙۡ(false);

                                torrent.ۦۚۥ(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));

                                torrent.ۦۙۚ(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));

                                add_torrent_params torrentParams = null;

                                if (AppUtils.isEmpty(torrent.ۦۗۙ()) == false) {
                                    SmartFile fastResume = new SmartFile(torrent.ۦۗۙ());

                                    byte[] resumeData = fastResume.readBytes();

                                    // When resume data cannot be read, or parsing reports a
                                    // non-zero error code, the params are dropped. Trackers then
                                    // come from the .torrent file, and the upload and time
                                    // statistics below are skipped.
                                    if (resumeData != null) {
                                        error_code ec = new error_code();
                                        torrentParams = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(resumeData), ec);

                                        if (ec.value() != 0) {
                                            torrentParams = null;
                                        }
                                    }
                                }

                                Priority[] filePriorities = AppUtils.parsePriorities(cursor.getString(cursor.getColumnIndex("file_priorities")));

                                long[] fileProgress = AppUtils.parseProgress(cursor.getString(cursor.getColumnIndex("file_progress")));

                                if (AppUtils.isEmpty(torrent.ۦۗۖ()) == false) {
                                    File torrentFile = new File(torrent.ۦۗۖ());

                                    // When the .torrent file is absent, the torrent is kept
                                    // without a file list or trackers.
                                    if (torrentFile.exists()) {
                                        TorrentInfo ti = new TorrentInfo(torrentFile);

                                        torrent.ۦۙۤ(ti.comment());

                                        // The creation date is given in seconds and stored in
                                        // milliseconds, so 1000 becomes 1000000.
                                        torrent.ۦۚۜ(ti.creationDate() * 1000L);

                                        torrent.ۦۚۢ(ti.numPieces());

                                        torrent.ۦۚۦ(ti.pieceLength());

                                        TorrentFile[] files = new TorrentFile[ti.numFiles()];

                                        FileStorage torrentFiles = ti.files();

                                        // A stored progress or priority list that is missing or
                                        // shorter than the file count leaves the remaining files
                                        // at 0 bytes and Priority.NORMAL.
                                        for (int i = 0; i < ti.numFiles(); i++) {
                                            long prog = 0;

                                            if (fileProgress != null && i < fileProgress.length) {
                                                prog = fileProgress[i];
                                            }

                                            Priority pri = Priority.NORMAL;

                                            if (filePriorities != null && i < filePriorities.length) {
                                                pri = filePriorities[i];
                                            }

                                            files[i] = new TorrentFile(i, torrentFiles.fileName(i), torrentFiles.filePath(i), prog, torrentFiles.fileSize(i), pri);
                                        }

                                        Tracker[] trackers = null;

                                        if (torrentParams != null) {
                                            string_vector trackerUrls = torrentParams.get_trackers();

                                            int trackerCount = (int) trackerUrls.size();

                                            trackers = new Tracker[trackerCount];

                                            for (int i = 0; i < trackerCount; i++) {
                                                trackers[i] = new Tracker(trackerUrls.get(i), 3, "");
                                            }
                                        } else {
                                            ArrayList<AnnounceEntry> trackerUrls = ti.trackers();

                                            int trackerCount = trackerUrls.size();

                                            trackers = new Tracker[trackerCount];

                                            for (int i = 0; i < trackerCount; i++) {
                                                trackers[i] = new Tracker(trackerUrls.get(i).url(), 3, "");
                                            }
                                        }

                                        torrent.ۦۙ۟(files);
                                        torrent.ۦۚۡ(trackers);
                                    }
                                }

                                if (torrentParams != null) {
                                    torrent.ۦۚۗ(torrentParams.getTotal_uploaded());

                                    torrent.ۦۙ۬(torrentParams.getActive_time());

                                    torrent.ۦۚ۫(torrentParams.getSeeding_time());

                                    torrent.ۦۙۜ(torrentParams.getHave_pieces().count());
                                }

                                // The quotient is computed only for a positive divisor, so it
                                // never divides by zero. For example, 500 over 1000 stores 0.5.
                                if (info.ۦۘۤ() > 0) {
                                    torrent.ۦۚ۟((double) ((double) torrent.ۦۘۢ() / (double) info.ۦۘۤ()));
                                }

                                torrent.ۦۙۘ(AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers"))));

                                info.ۦۨۖ(torrent);
                            } catch (Exception e) {
                                Log.e("ThreadInfoDao", AppUtils.buildErrorMessage(e.getMessage(), e.toString()));
                            }
                        }
                    }

                    info.ۦۥ۬(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);

                    info.ۦۥۡ(cursor.getInt(cursor.getColumnIndex("moved")) == 1);

                    info.ۦۤۚ(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);

                    // Only downloads that pass this check for the given context are returned.
                    if (info.ۦ۠ۡ(context)) {
                        infos.add(info);
                    }
                }
            } finally {
                AppUtils.closeCursor(cursor);

                threadInfoMap.clear();
            }
        } catch (Exception e) {
            // on failure the downloads loaded so far are returned
        }

        return infos;
    }

}
