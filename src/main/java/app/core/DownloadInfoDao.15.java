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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads download rows, their thread rows and their torrent details from the database supplied by
 * DatabaseHolder.
 */
public class DownloadInfoDao extends DatabaseHolder {

    /**
     * Loads the downloads (only those with the given tags when tags are passed) together with
     * their thread progress and torrent details. On a database error the downloads read so far
     * are returned.
     */
    public List<DownloadInfo> queryDownloadInfos(Context context, ArrayList<String> downloadTags) {
        try {
            String sql2;
            // A non-null but empty tag list matches nothing and returns an empty list without
            // touching the database. Null means no tag filter, and then rows in state 105 are left
            // out.
            if (downloadTags != null && downloadTags.size() == 0)
                return new ArrayList<>();
            List<DownloadInfo> downloads = new ArrayList<>();
            String sql1 = "select * from downloads where state <> 105 order by addedon desc";
            try {
                if (downloadTags != null && downloadTags.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("select * from downloads where upper(tag) in(");
                    for (int i = 0; i < downloadTags.size(); i++) {
                        sb.append("'");
                        // Tags are upper-cased to match upper(tag), so the filter ignores case.
                        // Single quotes are doubled so a tag cannot close the quoted literal. This
                        // tag query does not leave out state 105.
                        sb.append(downloadTags.get(i).toUpperCase().replace("'", "''"));
                        if (i == downloadTags.size() - 1) {
                            sb.append("'");
                        }
                        else {
                            sb.append("', ");
                        }
                    }
                    sb.append(") order by addedon desc");
                    sql1 = sb.toString();
                    sb.setLength(0);
                }
                SQLiteDatabase db = getDatabase();
                Map<String, List<ThreadInfo>> dtMap = new HashMap<>();
                // tags whose uri has already been taken from a thread row
                Set<String> tagsWithUri = new HashSet<>();
                Map<Integer, Set<String>> tagIndexesMap = new HashMap<>();
                Cursor c = db.rawQuery(sql1, null);
                Set<String> tagsSet = null;
                int tagIndexId = 0;
                // tags are grouped in chunks of at most 100 for the threads query
                while (c.moveToNext()) {
                    String t2 = c.getString(c.getColumnIndex("tag"));
                    tagsSet = tagIndexesMap.get(tagIndexId);
                    // A new chunk starts once the current one holds 100 tags, so each threads
                    // query binds at most 100 arguments. 250 downloads give chunks of 100, 100 and
                    // 50 and three queries.
                    if ((tagsSet == null || tagsSet.size() > 99)) {
                        if (tagsSet != null)
                            tagIndexId++;
                        tagsSet = new HashSet<>();
                        tagIndexesMap.put(tagIndexId, tagsSet);
                    }
                    tagsSet.add(t2);
                }
                // The first cursor is only needed to collect the tags, and it is closed before any
                // threads query opens.
                AppUtils.closeQuietly(c);
                Cursor c2;
                for (Set<String> tagsSet2 : tagIndexesMap.values()) {
                    sql2 = "select id, tag, uri, split_file_type, finished, length, m3u8key from threads where " + AppUtils.buildInClause("tag", tagsSet2.size());
                    c2 = db.rawQuery(sql2, tagsSet2.toArray(new String[0]));
                    try {
                        while (c2.moveToNext()) {
                            ThreadInfo ti = new ThreadInfo();
                            ti.ۦۗۦ(c2.getInt(c2.getColumnIndex("id")));
                            String t2 = c2.getString(c2.getColumnIndex("tag"));
                            ti.ۦۗۛ(t2);
                            // Once a row of a tag has added it to tagsWithUri, later rows of that
                            // tag skip the uri column. Rows read before then keep trying until one
                            // gives a non-empty uri.
                            if (!tagsWithUri.contains(ti.ۦۖۤ())) {
                                ti.ۦۘۥ(c2.getString(c2.getColumnIndex("uri")));
                                if (!TextUtils.isEmpty(ti.ۦۗ۬())) {
                                    tagsWithUri.add(ti.ۦۖۤ());
                                }
                            }
                            ti.ۦۗۖ(c2.getInt(c2.getColumnIndex("split_file_type")));
                            ti.ۦۗۥ(c2.getLong(c2.getColumnIndex("finished")));
                            ti.ۦۗۜ(c2.getLong(c2.getColumnIndex("length")));
                            // A failure reading m3u8key is swallowed, so the thread row is still
                            // kept without it.
                            try {
                                ti.ۦۗۚ(c2.getString(c2.getColumnIndex("m3u8key")));
                            } catch (Throwable throwable) {
                            }
                            List<ThreadInfo> threadsList = dtMap.get(ti.ۦۖۤ());
                            if (threadsList == null) {
                                threadsList = new ArrayList<>();
                                dtMap.put(ti.ۦۖۤ(), threadsList);
                            }
                            threadsList.add(ti);
                        }
                    }
                    finally {
                        AppUtils.closeQuietly(c2);
                    }
                }
                // These sets are no longer needed. dtMap stays until the second pass is done.
                tagsWithUri.clear();
                tagIndexesMap.clear();
                // The downloads query runs a second time, now with all thread rows grouped by tag
                // in dtMap. The rows come back in the same addedon order, so the list keeps it.
                c2 = db.rawQuery(sql1, null);
                try {
                    while (c2.moveToNext()) {
                        DownloadInfo di = new DownloadInfo();
                        di.ۦۤ۫(c2.getInt(c2.getColumnIndex("_id")));
                        di.ۦۨۜ(c2.getInt(c2.getColumnIndex("state")));
                        // The value read back here is the state stored just above, so this line
                        // has to stay after it.
                        di.ۦۧۛ(di.ۦۚ۟());
                        di.ۦۤ۟(c2.getString(c2.getColumnIndex("tag")));
                        di.ۦۧۡ(c2.getString(c2.getColumnIndex("uri")));
                        di.ۦۤۜ(c2.getString(c2.getColumnIndex("path")));
                        di.ۦۥۢ(c2.getString(c2.getColumnIndex("name")));
                        di.ۦۨۙ(c2.getInt(c2.getColumnIndex("threadnum")),false);
                        di.ۦۧۘ(c2.getInt(c2.getColumnIndex("resume")));
                        di.ۦۡۡ(di.ۦۙۗ() == TriState.YES);
                        di.ۦۤۙ(c2.getString(c2.getColumnIndex("user")), AppUtils.decodePassword(c2.getString(c2.getColumnIndex("pass"))));
                        di.ۦۧ۬(c2.getInt(c2.getColumnIndex("type")));
                        di.ۦۡ۠(c2.getString(c2.getColumnIndex("addedon")));
                        di.ۦۢ۫(c2.getString(c2.getColumnIndex("completedon")));
                        di.ۦۦۡ(c2.getInt(c2.getColumnIndex("scheduled")) == 1);
                        di.ۦۤۛ(c2.getInt(c2.getColumnIndex("speedlimit")));
                        di.ۦۧۤ(c2.getInt(c2.getColumnIndex("torrent_up_limit")));
                        di.ۦۨ۬(c2.getInt(c2.getColumnIndex("wifionly")) == 1);
                        di.ۦۧۚ(c2.getInt(c2.getColumnIndex("proxy")) == 1);
                        di.ۦۦۢ(c2.getInt(c2.getColumnIndex("retry")) == 1);
                        di.ۦۧۥ(c2.getString(c2.getColumnIndex("useragent")));
                        di.ۦۧ۠(c2.getString(c2.getColumnIndex("referer")));
                        di.ۦۢۢ(c2.getString(c2.getColumnIndex("contenttype")));
                        di.ۦۥۧ(c2.getInt(c2.getColumnIndex("maxretries")));
                        di.ۦۤ۬(c2.getInt(c2.getColumnIndex("hidden")) == 1);
                        di.ۦۦۗ(c2.getInt(c2.getColumnIndex("m3u8threadnum")));
                        di.ۦۥۤ(c2.getInt(c2.getColumnIndex("ordernum")));
                        di.ۦۧۧ(c2.getInt(c2.getColumnIndex("use_referer")));
                        di.ۦۧۢ(c2.getInt(c2.getColumnIndex("use_db_resume")) == 1);
                        di.ۦۨۘ(c2.getInt(c2.getColumnIndex("thread_count_user")));
                        di.ۦۥ۟(c2.getString(c2.getColumnIndex("original_name")));
                        di.ۦۥۦ(c2.getInt(c2.getColumnIndex("old_parts_type")) == 1);
                        di.ۦۥۥ(c2.getInt(c2.getColumnIndex("old_m3u8_type")) == 1);
                        di.ۦۤۧ(c2.getInt(c2.getColumnIndex("has_no_audio")) == 1);
                        di.ۦۢۧ(c2.getInt(c2.getColumnIndex("advance_download_method")) == 1);
                        di.ۦۦۛ(c2.getInt(c2.getColumnIndex("link_type")));
                        di.ۦۦۧ(c2.getInt(c2.getColumnIndex("special_type")));
                        di.ۦۧۨ(c2.getInt(c2.getColumnIndex("use_uuid4_parts")) == 1);
                        di.ۦۢ۠(c2.getInt(c2.getColumnIndex("conversion_needed")) == 1);
                        di.ۦۦ۠(c2.getDouble(c2.getColumnIndex("runtime")));
                        di.ۦۢۡ(c2.getString(c2.getColumnIndex("cookies")));
                        di.ۦۧۗ(c2.getString(c2.getColumnIndex("referer_orig")));
                        di.ۦۢۜ(c2.getString(c2.getColumnIndex("content_encoding")));
                        di.ۦۡۢ(c2.getLong(c2.getColumnIndex("active_time")));
                        di.ۦۢۤ(c2.getString(c2.getColumnIndex("audio_uri")));
                        di.ۦۦۘ(c2.getInt(c2.getColumnIndex("is_m3u8")) == 1);
                        di.ۦۦ۟(c2.getInt(c2.getColumnIndex("is_m3u8_encrypted")) == 1);
                        di.ۦۦۥ(c2.getInt(c2.getColumnIndex("is_split_type")) == 1);
                        di.ۦۨۗ(c2.getInt(c2.getColumnIndex("part_count")));
                        di.ۦۧ۫(c2.getInt(c2.getColumnIndex("m3u8_percent_completeion")));
                        di.ۦۧۦ(c2.getInt(c2.getColumnIndex("version")));
                        di.ۦۨۤ(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required")) == 1);
                        di.ۦۤ۠(c2.getString(c2.getColumnIndex("identifier")));
                        di.ۦۨۥ(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                        di.ۦۨۢ(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                        di.ۦۢۦ(c2.getString(c2.getColumnIndex("additional_headers")));
                        di.ۦۦۙ(c2.getInt(c2.getColumnIndex("m3u8_key_req")) == 1);
                        di.ۦۤۡ(c2.getString(c2.getColumnIndex("initial_url")));
                        di.ۦۦۦ(c2.getInt(c2.getColumnIndex("secure_uri")) == 1);
                        di.ۦۢ۬(c2.getString(c2.getColumnIndex("additional_fields")));
                        // The state is adjusted in this order and only the first matching check
                        // applies.
                        if (di.ۦۜۤ()) {
                            di.ۦۨۜ(171);
                        }
                        else if (di.ۦ۟ۨ(true,false)) {
                            di.ۦۨۜ(145);
                        }
                        else if (di.ۦۜۡ()) {
                            di.ۦۨۜ(0);
                        }
                        List<ThreadInfo> threadsList = dtMap.get(di.ۦۛ۠());
                        if (threadsList != null && !threadsList.isEmpty()) {
                            long threadDbFinishedTotal = 0;
                            long threadLengthTotal = 0;
                            boolean splitFilesDetected = false;
                            TreeMap<Integer, Float> splitFileDataDownloaded = new TreeMap<>();
                            int downloadedParts = 0;
                            int percentProgress = 0;
                            for (ThreadInfo ti : threadsList) {
                                // The first thread with a non-empty value here switches the
                                // download to split mode. Threads read before that may already be
                                // in splitFileDataDownloaded, but that map is only handed to di
                                // when split mode never turns on.
                                if (!splitFilesDetected && !AppUtils.isEmpty(ti.ۦۗ۬()))
                                    splitFilesDetected = true;
                                threadDbFinishedTotal += ti.ۦۖۦ();
                                threadLengthTotal += ti.ۦۖۥ();
                                // A thread with zero length adds nothing to percentProgress or
                                // downloadedParts, and only records 0 in the per-part map.
                                if (ti.ۦۖۥ() > 0L) {
                                    // Finished at or above length counts as a whole part, so an
                                    // over-finished thread never adds more than 100.
                                    if (ti.ۦۖۦ() >= ti.ۦۖۥ()) {
                                        if (!splitFilesDetected)
                                            splitFileDataDownloaded.put(ti.ۦۖۧ(),1.0f);
                                        downloadedParts++;
                                        percentProgress += 100;
                                    }
                                    else {
                                        float partPercent = (float) ti.ۦۖۦ() / ti.ۦۖۥ();
                                        // percentProgress is an int, so each part's share is
                                        // truncated when added, and the total is a sum of per-part
                                        // percentages rather than an average. Three parts of 1000
                                        // bytes with 1000, 500 and 0 finished give percentProgress
                                        // 150 and downloadedParts 1.
                                        percentProgress += (100 * partPercent);
                                        if (!splitFilesDetected)
                                            splitFileDataDownloaded.put(ti.ۦۖۧ(), partPercent);
                                    }
                                }
                                else {
                                    if (!splitFilesDetected)
                                        splitFileDataDownloaded.put(ti.ۦۖۧ(), 0.0f);
                                }
                                if (! di.ۦ۟ۡ() && !(AppUtils.isEmpty(ti.ۦۖۛ())))
                                    di.ۦۦ۟(true);
                                if (ti.ۥۡ۬ۗ() > 0 && (! di.ۦۢۚ()))
                                    di.ۦۦۥ(true);
                            }
                            di.ۦۨ۟(threadsList.size());
                            if (di.ۦۚۚ() <= 0) {
                                di.ۦۨ۟(di.ۦۚۘ());
                            }
                            di.ۦۥۜ(threadDbFinishedTotal);
                            di.ۦۦۘ(splitFilesDetected);
                            if (splitFilesDetected) {
                                di.ۦۨۗ(threadsList.size());
                                di.ۦۧ۫(downloadedParts);
                                di.ۦۦۖ(percentProgress);
                            }
                            else {
                                di.ۦۧۙ(splitFileDataDownloaded);
                            }
                            // mark as complete once all thread data is finished
                            if (threadLengthTotal > 0 && threadDbFinishedTotal >=  threadLengthTotal) {
                                if (!di.ۦ۟ۨ(true,true) && !di.ۦ۟ۙ() && !splitFilesDetected) {
                                    di.ۦۨۜ(105);
                                }
                            }

                            // A split download that is not finished or excluded by these checks
                            // takes its length from the downloads row. Every other download with
                            // thread rows uses the summed thread lengths.
                            if (splitFilesDetected && di.ۦۚ۟() != 105 && !di.ۦ۟ۙ() && !(di.ۦ۟ۨ(true,true))) {
                                if (di.ۦ۟۟()) {
                                    di.ۦۦۚ(c2.getLong(c2.getColumnIndex("length")));
                                }
                            }
                            else {
                                di.ۦۦۚ(threadLengthTotal);
                            }

                        }
                        else {
                            // Without thread rows, the length column is used only when both checks
                            // pass. Otherwise the length stays unset here.
                            if (di.ۦۘۡ() != 1 && di.ۦۚۤ() <= 0)
                                di.ۦۦۚ(c2.getLong(c2.getColumnIndex("length")));
                        }
                        // Torrent rows overwrite the length, finished bytes, thread count, retry
                        // settings and type set above. If anything in this block throws, the error
                        // is logged, di keeps its earlier values without a torrent and is still
                        // listed.
                        if (c2.getInt(c2.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentSupported()) {
                            try {
                                Torrent torrent = new Torrent();
                                torrent.ۦۙۗ(c2.getInt(c2.getColumnIndex("new_torrent")) == 1);
                                torrent.ۦۙۖ(c2.getString(c2.getColumnIndex("info_hash")));
                                di.ۦۦۚ(c2.getLong(c2.getColumnIndex("length")));
                                di.ۦۥۜ(c2.getLong(c2.getColumnIndex("torrent_finished")));
                                di.ۦۨۙ(1,true);
                                di.ۦۦ۫(true);
                                di.ۦۡۡ(true);
                                di.ۦۥۧ(0);
                                di.ۦۦۢ(true);
                                di.ۦۧ۬(8);
                                torrent.ۦۚۨ(c2.getInt(c2.getColumnIndex("is_sequential")) == 1);
                                torrent.ۦۙۛ(0L);
                                torrent.ۦۚۖ(0L);
                                torrent.ۦۙۥ(0d);
                                torrent.ۦۙۡ(false);
                                torrent.ۦۚۥ(c2.getInt(c2.getColumnIndex("torrent_seeders")));
                                torrent.ۦۙۚ(c2.getInt(c2.getColumnIndex("torrent_leechers")));
                                add_torrent_params t_params = null;
                                boolean magnetLink = AppUtils.isEmpty(torrent.ۦۗۙ());
                                // Resume data is read only when this value is non-empty. If
                                // decoding reports an error, t_params stays null, so the trackers
                                // come from the torrent file and the upload and time stats are not
                                // set.
                                if (!magnetLink) {
                                    byte[] fastResume = new ArchiveFile(torrent.ۦۗۙ()).readBytes();
                                    if (fastResume != null) {
                                        error_code ec = new error_code();
                                        t_params = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(fastResume), ec);
                                        if (ec.value() != 0) {
                                            t_params = null;
                                        }
                                    }
                                }
                                Priority[] priorities = AppUtils.parsePriorities(c2.getString(c2.getColumnIndex("file_priorities")));
                                long[] bfProgressArr = AppUtils.parseProgress(c2.getString(c2.getColumnIndex("file_progress")));
                                TorrentFile[] torrentFiles;
                                Tracker[] torrentTrackers;
                                // Files, trackers and piece details are filled only when the
                                // torrent file exists on disk. Otherwise the torrent keeps no file
                                // or tracker arrays.
                                if (!AppUtils.isEmpty(torrent.ۦۗۖ()) && new File(torrent.ۦۗۖ()).exists()) {
                                    TorrentInfo ti = new TorrentInfo(new File(torrent.ۦۗۖ()));
                                    torrent.ۦۙۤ(ti.comment());
                                    // libtorrent gives the creation date in seconds, and this
                                    // stores milliseconds: 1,700,000,000 becomes
                                    // 1,700,000,000,000.
                                    torrent.ۦۚۜ(ti.creationDate() * 1000L);
                                    torrent.ۦۚۢ(ti.numPieces());
                                    torrent.ۦۚۦ(ti.pieceLength());
                                    torrentFiles = new TorrentFile[ti.numFiles()];
                                    FileStorage fileStorage = ti.files();
                                    for (int i = 0; i < ti.numFiles(); i++) {
                                        long finished = 0L;
                                        // If the stored progress or priority list is shorter than
                                        // the file list, the remaining files get 0 finished bytes
                                        // and NORMAL priority.
                                        if ((bfProgressArr != null && (i < bfProgressArr.length)))
                                            finished = bfProgressArr[i];
                                        Priority p = Priority.NORMAL;
                                        if ((priorities != null && (i < priorities.length)))
                                            p = priorities[i];
                                        torrentFiles[i] = new TorrentFile(i,
                                                fileStorage.fileName(i),
                                                fileStorage.filePath(i),
                                                finished,
                                                fileStorage.fileSize(i),
                                                p
                                                );
                                    }
                                    // Trackers from resume data are used before those in the
                                    // torrent file.
                                    if (t_params != null) {
                                        string_vector tr_vector = t_params.get_trackers();
                                        int tc = (int) tr_vector.size();
                                        torrentTrackers = new Tracker[tc];
                                        for (int i = 0; i < tc; i++) {
                                            torrentTrackers[i] = new Tracker(tr_vector.get(i), 3, "");
                                        }
                                    }
                                    else {
                                        ArrayList<AnnounceEntry> tr_vector = ti.trackers();
                                        torrentTrackers = new Tracker[tr_vector.size()];
                                        for (int i = 0; i < tr_vector.size(); i++) {
                                            torrentTrackers[i] = new Tracker(tr_vector.get(i).url(), 3, "");
                                        }
                                    }

                                    torrent.ۦۙ۟(torrentFiles);
                                    torrent.ۦۚۡ(torrentTrackers);
                                }
                                if (t_params != null) {
                                    torrent.ۦۚۗ(t_params.getTotal_uploaded());
                                    torrent.ۦۙ۬(t_params.getActive_time());
                                    torrent.ۦۚ۫(t_params.getSeeding_time());
                                    torrent.ۦۙۜ(t_params.getHave_pieces().count());
                                }
                                // The division runs only when the divisor is positive. A zero
                                // length leaves the ratio unset instead of producing infinity or
                                // NaN.
                                if (di.ۦۘۤ() > 0L) {
                                    torrent.ۦۚ۟((double) torrent.ۦۘۢ() / (double) di.ۦۘۤ());
                                }
                                torrent.ۦۙۘ(AppUtils.parseTrackers(c2.getString(c2.getColumnIndex("new_trackers"))));
                                di.ۦۨۖ(torrent);
                            }
                            catch (Exception e) {
                                Log.e("ThreadInfoDao", AppUtils.firstNonEmpty(e.getMessage(),e.toString()));
                            }
                        }
                        di.ۦۥ۬(c2.getInt(c2.getColumnIndex("move_file")) == 1);
                        di.ۦۥۡ(c2.getInt(c2.getColumnIndex("moved")) == 1);
                        di.ۦۤۚ(c2.getInt(c2.getColumnIndex("dir_is_folder")) == 1);
                        // Rows matching either check are read in full but never returned.
                        if (di.ۦ۟ۨ(true,true) || di.ۦۜۤ())
                            continue;
                        boolean querySeedingTorrents = di.ۦ۟ۗ();
                        // These entries are listed only when the check on di passes and the
                        // seeding list is enabled in the settings. All others are always listed.
                        if (querySeedingTorrents) {
                            if (di.ۦۢۛ() && AppUtils.getSettings(context).isSeedingListEnabled()) {
                                downloads.add(di);
                            }
                        }
                        else {
                            downloads.add(di);
                        }
                    }
                }
                finally {
                    AppUtils.closeQuietly(c2);
                    dtMap.clear();
                }
            }
            catch (Exception exc) {
                // the downloads read so far are returned
            }
            return downloads;
        }
        catch (Throwable thrown) {
            // The inner catch handles only Exception, so Errors and other throwables reach this
            // point and are rethrown.
            throw rethrow(thrown);
        }
    }

}
