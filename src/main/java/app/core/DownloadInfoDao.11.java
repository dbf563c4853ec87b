package app.core;
import android.database.Cursor;
import android.util.Log;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.TorrentFile;
import com.aspsine.multithreaddownload.Tracker;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadInfoDao extends DatabaseHolder {
    
    /**
     * Each distinct path appears once. If the query fails, the paths gathered so far are returned,
     * possibly none, and never null.
     */
    public Set getDistinctPaths() {
        Set paths = new HashSet();
        Cursor cursor = null;
        
        try {
            cursor = this.getDatabase().rawQuery("select distinct path from downloads", null);
            
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex("path")));
            }
        } catch (Exception e) {
            return paths;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        
        return paths;
    }

    /**
     * Saved pages come newest first by _id. Any failure discards partial results and returns an
     * empty list, never null.
     */
    public List getSavedPages() {
        List savedPages = null;
        SavedPage savedPage = null;
        Cursor cursor = null;
        
        try {
            cursor = this.getDatabase().rawQuery("select _id, saved, url, title, path, icon_path, uuid from saved_pages order by _id desc", null);
            // The list is presized to the row count of the cursor.
            savedPages = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                savedPage = new SavedPage(cursor.getString(cursor.getColumnIndex("uuid")),
                                          cursor.getInt(cursor.getColumnIndex("_id")),
                                          cursor.getLong(cursor.getColumnIndex("saved")),
                                          cursor.getString(cursor.getColumnIndex("url")),
                                          cursor.getString(cursor.getColumnIndex("title")),
                                          cursor.getString(cursor.getColumnIndex("path")),
                                          cursor.getString(cursor.getColumnIndex("icon_path"))
                                         );
                savedPages.add(savedPage);
            }
        } catch (Exception ex2) {
            savedPages = new ArrayList(0);
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        
        return savedPages;
    }
    
    /**
     * Looks up one download by info hash, ignoring case, and skips rows whose tag equals
     * dialogUuid, also ignoring case. Returns null for an empty hash, when no row matches, or when
     * the main read throws. Torrent errors are handled separately below.
     */
    public DownloadInfo getDownloadInfo(String fileHash, String dialogUuid) {
        Cursor cursor = null;
        DownloadInfo downloadInfo = null;
        Torrent torrent = null;
        DownloadInfo result = null;
        
        if (AppUtils.isEmpty(fileHash))
            return null;
        
        try {
            cursor = this.getDatabase().rawQuery("select * from downloads where upper(info_hash) = ? and upper(tag) <> ?",
                                                 new String[] {fileHash.toUpperCase(),
                                                 dialogUuid.toUpperCase()
                                                });
            // Only the first matching row is used, and any further matches are ignored.
            if (!cursor.moveToNext()) {
                return null;
            }
            
            downloadInfo = new DownloadInfo();
            downloadInfo.ۦۤ۫(cursor.getInt(cursor.getColumnIndex("_id")));
            downloadInfo.ۦۤ۟(cursor.getString(cursor.getColumnIndex("tag")));
            downloadInfo.ۦۧۡ(cursor.getString(cursor.getColumnIndex("uri")));
            downloadInfo.ۦۤۜ(cursor.getString(cursor.getColumnIndex("path")));
            downloadInfo.ۦۥۢ(cursor.getString(cursor.getColumnIndex("name")));
            downloadInfo.ۦۨۙ(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
            downloadInfo.ۦۧۘ(cursor.getInt(cursor.getColumnIndex("resume")));
            // This stays after the setters above because it reads a value back from the same
            // object.
            downloadInfo.ۦۡۡ(downloadInfo.ۦۙۗ() == TriState.YES);
            // The pass column goes through AppUtils.decryptPassword before it is set together with
            // user.
            downloadInfo.ۦۤۙ(cursor.getString(cursor.getColumnIndex("user")),
                                 AppUtils.decryptPassword(cursor.getString(cursor.getColumnIndex("pass"))));
            downloadInfo.ۦۧ۬(cursor.getInt(cursor.getColumnIndex("type")));
            downloadInfo.ۦۡ۠(cursor.getString(cursor.getColumnIndex("addedon")));
            downloadInfo.ۦۢ۫(cursor.getString(cursor.getColumnIndex("completedon")));
            downloadInfo.ۦۦۡ(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
            downloadInfo.ۦۤۛ(cursor.getInt(cursor.getColumnIndex("speedlimit")));
            downloadInfo.ۦۧۤ(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
            downloadInfo.ۦۨ۬(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
            downloadInfo.ۦۧۚ(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
            downloadInfo.ۦۦۢ(cursor.getInt(cursor.getColumnIndex("retry")) == 1);
            downloadInfo.ۦۧۥ(cursor.getString(cursor.getColumnIndex("useragent")));
            downloadInfo.ۦۧ۠(cursor.getString(cursor.getColumnIndex("referer")));
            downloadInfo.ۦۢۢ(cursor.getString(cursor.getColumnIndex("contenttype")));
            downloadInfo.ۦۥۧ(cursor.getInt(cursor.getColumnIndex("maxretries")));
            downloadInfo.ۦۤ۬(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
            downloadInfo.ۦۦۗ(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
            downloadInfo.ۦۥۤ(cursor.getInt(cursor.getColumnIndex("ordernum")));
            downloadInfo.ۦۧۧ(cursor.getInt(cursor.getColumnIndex("use_referer")));
            downloadInfo.ۦۧۢ(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
            downloadInfo.ۦۨۘ(cursor.getInt(cursor.getColumnIndex("thread_count_user")));
            downloadInfo.ۦۥ۟(cursor.getString(cursor.getColumnIndex("original_name")));
            downloadInfo.ۦۥۦ(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
            downloadInfo.ۦۥۥ(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
            downloadInfo.ۦۤۧ(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
            downloadInfo.ۦۢۧ(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
            downloadInfo.ۦۦۛ(cursor.getInt(cursor.getColumnIndex("link_type")));
            downloadInfo.ۦۦۧ(cursor.getInt(cursor.getColumnIndex("special_type")));
            downloadInfo.ۦۧۨ(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
            downloadInfo.ۦۢ۠(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
            downloadInfo.ۦۦ۠(cursor.getDouble(cursor.getColumnIndex("runtime")));
            downloadInfo.ۦۢۡ(cursor.getString(cursor.getColumnIndex("cookies")));
            downloadInfo.ۦۧۗ(cursor.getString(cursor.getColumnIndex("referer_orig")));
            downloadInfo.ۦۢۜ(cursor.getString(cursor.getColumnIndex("content_encoding")));
            downloadInfo.ۦۡۢ(cursor.getLong(cursor.getColumnIndex("active_time")));
            downloadInfo.ۦۢۤ(cursor.getString(cursor.getColumnIndex("audio_uri")));
            downloadInfo.ۦۦۘ(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
            downloadInfo.ۦۦ۟(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
            downloadInfo.ۦۦۥ(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
            downloadInfo.ۦۨۗ(cursor.getInt(cursor.getColumnIndex("part_count")));
            downloadInfo.ۦۧ۫(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
            downloadInfo.ۦۧۦ(cursor.getInt(cursor.getColumnIndex("version")));
            downloadInfo.ۦۨۤ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
            downloadInfo.ۦۤ۠(cursor.getString(cursor.getColumnIndex("identifier")));
            downloadInfo.ۦۨۥ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
            downloadInfo.ۦۨۢ(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
            downloadInfo.ۦۢۦ(cursor.getString(cursor.getColumnIndex("additional_headers")));
            downloadInfo.ۦۦۙ(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
            downloadInfo.ۦۤۡ(cursor.getString(cursor.getColumnIndex("initial_url")));
            downloadInfo.ۦۦۦ(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
            downloadInfo.ۦۢ۬(cursor.getString(cursor.getColumnIndex("additional_fields")));
            
            if (downloadInfo.ۦۜۤ()) {
                downloadInfo.ۦۨۜ(171);
            } else if (downloadInfo.ۦ۟ۨ(true, false)) {
                downloadInfo.ۦۨۜ(145);
            } else if (downloadInfo.ۦۜۡ()) {
                downloadInfo.ۦۨۜ(0);
            }
            
            downloadInfo.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));
            
            // Torrent fields are loaded only when the row is flagged and torrent support is
            // enabled. Otherwise the row loads as a plain download.
            if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentEnabled()) {
                // Failures in this block are logged and swallowed. The download is still returned,
                // but without a torrent attached.
                try {
                    torrent = new Torrent();
                    torrent.ۦۙۗ(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);
                    torrent.ۦۙۖ(cursor.getString(cursor.getColumnIndex("info_hash")));
                    downloadInfo.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));
                    downloadInfo.ۦۥۜ(cursor.getLong(cursor.getColumnIndex("torrent_finished")));
                    downloadInfo.ۦۨۙ(1, true);
                    downloadInfo.ۦۦ۫(true);
                    downloadInfo.ۦۡۡ(true);
                    downloadInfo.ۦۥۧ(0);
                    downloadInfo.ۦۦۢ(true);
                    downloadInfo.ۦۧ۬(8);
                    torrent.ۦۚۨ(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);
                    // These counters start at zero and are overwritten below only when usable
                    // resume data exists.
                    torrent.ۦۙۛ(0L);
                    torrent.ۦۚۖ(0L);
                    torrent.ۦۙۥ(0.0D);
                    torrent.ۦۙۡ(false);
                    torrent.ۦۚۥ(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
                    torrent.ۦۙۚ(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
                    
                    add_torrent_params resumeEntry = null;
                    // Resume data is used only when its path is non-empty and the file yields
                    // bytes. Any decode error discards it, so trackers fall back to the torrent
                    // file and the stats stay zero.
                    if (!AppUtils.isEmpty(torrent.ۦۗۙ())) {
                        SmartFile resumeFile = new SmartFile(torrent.ۦۗۙ());
                        byte[] bytes = resumeFile.readBytes();
                        
                        if (bytes != null) {
                            error_code errorCode = new error_code();
                            resumeEntry = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(bytes), errorCode);
                            
                            if (errorCode.value() != 0) {
                                resumeEntry = null;
                            }
                        }
                    }
                    
                    // Either parsed array may be null or shorter than the file count, so the loop
                    // below falls back to defaults.
                    Priority[] filePriorities = AppUtils.parsePriorities(cursor.getString(cursor.getColumnIndex("file_priorities")));
                    long[] fileProgress = AppUtils.parseProgress(cursor.getString(cursor.getColumnIndex("file_progress")));
                    
                    // The file list and trackers are filled only when the metadata file exists on
                    // disk. Otherwise they stay unset.
                    if (!AppUtils.isEmpty(torrent.ۦۗۖ()) && (new File(torrent.ۦۗۖ())).exists()) {
                        TorrentInfo torrentInfo = new TorrentInfo(new File(torrent.ۦۗۖ()));
                        torrent.ۦۙۤ(torrentInfo.comment());
                        
                        //convert seconds to milliseconds
                        torrent.ۦۚۜ(torrentInfo.creationDate() * 1000L);
                        torrent.ۦۚۢ(torrentInfo.numPieces());
                        torrent.ۦۚۦ(torrentInfo.pieceLength());
                        
                        TorrentFile[] files = new TorrentFile[torrentInfo.numFiles()];
                        FileStorage storage = torrentInfo.files();
                        
                        for (int i = 0; i < torrentInfo.numFiles(); i++) {
                            // A missing entry gives 0 progress and NORMAL priority. For example, 3
                            // files with 2 stored progress values leave the third at 0.
                            long progress = (fileProgress == null || i >= fileProgress.length) ? 0L : fileProgress[i];
                            Priority priority = (filePriorities == null || i >= filePriorities.length) ? Priority.NORMAL : filePriorities[i];
                            files[i] = new TorrentFile(i, storage.fileName(i), storage.filePath(i), progress, storage.fileSize(i), priority);
                        }
                        
                        Tracker[] trackers;
                        
                        // Trackers from resume data take precedence over those in the torrent
                        // file. Every tracker gets the same fixed 3 and "".
                        if (resumeEntry != null) {
                            string_vector trkrs = resumeEntry.get_trackers();
                            // size() returns a long, so it is narrowed to int for the array
                            // length.
                            int size = (int) trkrs.size();
                            trackers = new Tracker[size];
                            
                            for (int i = 0; i < size; ++i) {
                                Tracker tracker = new Tracker(trkrs.get(i), 3, "");
                                trackers[i] = tracker;
                            }
                        } else {
                            ArrayList trackerList = torrentInfo.trackers();
                            int size = trackerList.size();
                            trackers = new Tracker[size];
                            
                            for (int i = 0; i < size; ++i) {
                                AnnounceEntry announceEntry = (AnnounceEntry) trackerList.get(i);
                                Tracker tracker = new Tracker(announceEntry.url(), 3, "");
                                trackers[i] = tracker;
                            }
                        }
                        
                        torrent.ۦۙ۟(files);
                        torrent.ۦۚۡ(trackers);
                    }
                    
                    if (resumeEntry != null) {
                        torrent.ۦۚۗ(resumeEntry.getTotal_uploaded());
                        torrent.ۦۙ۬(resumeEntry.getActive_time());
                        torrent.ۦۚ۫(resumeEntry.getSeeding_time());
                        torrent.ۦۙۜ(resumeEntry.getHave_pieces().count());
                    }
                    
                    // The guard avoids dividing by a zero length. When it fails, progress stays at
                    // the 0.0 set above. For example, 250 over 1000 gives 0.25.
                    if (downloadInfo.ۦۘۤ() > 0L) {
                        double torrentProgress = (double) torrent.ۦۘۢ() / (double) downloadInfo.ۦۘۤ();
                        torrent.ۦۚ۟(torrentProgress);
                    }
                    
                    Tracker[] newTrackers = AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers")));
                    torrent.ۦۙۘ(newTrackers);
                    // The torrent is attached last, so an exception anywhere above leaves
                    // downloadInfo without one.
                    downloadInfo.ۦۨۖ(torrent);
                } catch (Exception e) {
                    Log.e("ThreadInfoDao", AppUtils.formatError(e.getMessage(), e.toString()));
                }
            }
            
            // The stored state is recorded unchanged. Only the local copy is adjusted to choose
            // the value set below.
            int oldState = cursor.getInt(cursor.getColumnIndex("state"));
            downloadInfo.ۦۧۛ(oldState);
            long total = cursor.getLong(cursor.getColumnIndex("length"));
            long finished = cursor.getLong(cursor.getColumnIndex("torrent_finished"));
            // This applies to every row, not only torrents. With length 1000 and torrent_finished
            // 400, the state becomes 106 and the value chosen is 140.
            if (total > 0L && total != finished) {
                oldState = 106;
            }
            
            // Only 105 or 135 lead to 141, and every other state leads to 140.
            if (oldState == 105 || oldState == 135) {
                downloadInfo.ۦۨۜ(141);
            } else {
                downloadInfo.ۦۨۜ(140);
            }
            
            downloadInfo.ۦۥ۬(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
            downloadInfo.ۦۥۡ(cursor.getInt(cursor.getColumnIndex("moved")) == 1);
            downloadInfo.ۦۤۚ(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);
            // result is assigned only after every read succeeds, so a failure above returns null
            // instead of a partly filled object.
            result = downloadInfo;
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            AppUtils.closeQuietly(cursor);
        }
        
        return result;
    }
}
