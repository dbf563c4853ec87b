package app.core;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Database queries for downloads, hosts files, host sources and related lookups.
 */
public class DownloadInfoDao extends DatabaseHolder {
    public final String databaseName;

    public List<String> getScriptIds() {
        Cursor c = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            c = database.rawQuery("select script_id from browser_download_button_injection", null);
            List<String> list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                list.add(c.getString(c
                        .getColumnIndex("script_id")));
            }
            return list;
        } catch (Throwable t) {
            return new ArrayList<>(0);
        } finally {
            AppUtils.closeQuietly(c);
        }
    }

    public Set<String> getUrlsAndReferers() {
        Cursor c = null;
        Set<String> uris = new HashSet<>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            c = database.rawQuery("select uri, referer from downloads", null);
            while (c.moveToNext()) {
                String[] pair = new String[2];
                String u = c.getString(c.getColumnIndex("uri"));
                pair[0] = u;
                uris.add(u);
                u = c.getString(c.getColumnIndex("referer"));
                pair[1] = u;
                // The referer is added when either value is empty or the referer passes
                // isValidUrl. The uri is added in every case, so a null uri can end up in the set.
                if (AppUtils.isAnyEmpty(pair) || AppUtils.isValidUrl(u)) {
                    uris.add(u);
                }
            }
            return uris;
        } catch (Exception e) {
            // Rows read before the failure stay in the returned set.
            return uris;
        } finally {
            AppUtils.closeQuietly(c);
        }
    }



    public List<DownloadInfo> getDownloads(boolean includeThreads) {
        List<DownloadInfo> downloads = new ArrayList<>();
        String logTag = "ThreadInfoDao";
        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
        } catch (Exception e) {

            return downloads;
        }

        // Download records older than version 1 get their progress fields computed from their
        // thread records and stored back; any failure here ends the method with an empty list.
        Cursor cursor = null;

        try{


            cursor = database.rawQuery("select tag from downloads where version < 1", null);
            // Tags are grouped into sets of at most 100 to keep each "in" clause small.
            Map<Integer, Set<String>> paramsMap = new HashMap<>();
            int param = 0;
            while (cursor.moveToNext()) {
                Set<String> params = paramsMap.get(param);
                // A new set is started once the current one already holds 100 tags, so 250 old
                // tags end up in three sets of 100, 100 and 50, keyed 0, 1 and 2.
                if (params == null || params.size() > 99) {
                    if (params != null) {
                        ++param;
                    }
                    params = new HashSet<>();
                    paramsMap.put(param, params);
                }
                params.add(cursor.getString(cursor
                        .getColumnIndex("tag")));
            }
            // The tag cursor is closed here because the variable is reused for each thread query
            // below. The finally there closes only the last one assigned.
            AppUtils.closeQuietly(cursor);
            if (paramsMap.size() > 0) {
                Set<String> cache = new HashSet<>();
                Map<String, List<ThreadInfo>> threadInfoMap = new HashMap<>();
                for (Set<String> params : paramsMap.values()) {
                    try {
                        String selectionClause = AppUtils.buildInClause("tag", params.size());
                        cursor = database.rawQuery("select id, tag, uri, split_file_type, finished, length, m3u8key from threads where " + selectionClause, params.toArray(new String[0]));
                        while (cursor.moveToNext()) {
                            ThreadInfo threadInfo = new ThreadInfo();
                            threadInfo.ۦۗۦ(cursor.getInt(cursor.getColumnIndex("id")));
                            threadInfo.ۦۗۛ(cursor.getString(cursor.getColumnIndex("tag")));
                            // The uri column is read for a tag only until one of its threads gives
                            // a non-empty ۦۗ۬(). Later threads of that tag in any batch are not
                            // given a uri.
                            if (!cache.contains(threadInfo.ۦۖۤ())) {
                                threadInfo.ۦۘۥ(cursor.getString(cursor.getColumnIndex("uri")));
                                if (!TextUtils.isEmpty(threadInfo.ۦۗ۬())) {
                                    cache.add(threadInfo.ۦۖۤ());
                                }
                            }
                            threadInfo.ۦۗۖ(cursor.getInt(cursor.getColumnIndex("split_file_type")));
                            threadInfo.ۦۗۥ(cursor.getLong(cursor.getColumnIndex("finished")));
                            threadInfo.ۦۗۜ(cursor.getLong(cursor.getColumnIndex("length")));
                            // This is kept in its own try so that a failure here still keeps the
                            // other fields and still adds the thread to its tag's list.
                            try {
                                threadInfo.ۦۗۚ(cursor.getString(cursor.getColumnIndex("m3u8key")));
                            } catch (Throwable th) {

                            }

                            List<ThreadInfo> threadInfos = threadInfoMap.get(threadInfo.ۦۖۤ());
                            if (threadInfos == null) {
                                threadInfos = new ArrayList<>();
                                threadInfoMap.put(threadInfo.ۦۖۤ(), threadInfos);
                            }
                            threadInfos.add(threadInfo);
                        }
                    } finally {
                        AppUtils.closeQuietly(cursor);
                    }
                }
                cache.clear();
                paramsMap.clear();


                if (threadInfoMap.size() > 0) {
                    boolean trigger = false;
                    // A transaction is opened only when none is running. Only the opener marks it
                    // successful and ends it, so an outer transaction held by a caller keeps
                    // control of commit and rollback.
                    if (!database.inTransaction()) {
                        trigger = true;
                        database.beginTransaction();
                    }
                    try {


                        for (Map.Entry<String, List<ThreadInfo>> entry : threadInfoMap.entrySet()) {
                            int total = 0;
                            int percent = 0;
                            boolean isSplitType = false;
                            boolean isM3u8 = false;
                            boolean isM3u8Encrypted = false;
                            // This is a TreeMap so values() comes out in ascending ۦۖۧ() order for
                            // encoding. Two threads with the same key keep only the later value.
                            Map<Integer, Float> threadPercents = new TreeMap<>();
                            long finished = 0;
                            for (ThreadInfo threadInfo : entry.getValue()) {
                                // Once any thread sets isM3u8, no more per-thread percentages are
                                // recorded. Those recorded before it are dropped at the check
                                // before encoding.
                                if (!isM3u8 && !AppUtils.isNullOrEmpty(threadInfo.ۦۗ۬()))
                                    isM3u8 = true;
                                if (!isM3u8Encrypted && !AppUtils.isNullOrEmpty(threadInfo.ۦۖۛ()))
                                    isM3u8Encrypted = true;
                                finished += threadInfo.ۦۖۦ();
                                if (threadInfo.ۦۖۥ() > 0) {
                                    if (threadInfo.ۦۖۦ() >= threadInfo.ۦۖۥ()) {
                                        total += 100;
                                        if (!isM3u8) threadPercents.put(threadInfo.ۦۖۧ(), 1.0F);
                                    } else {
                                        float p = (float) threadInfo
                                                .ۦۖۦ()
                                                / threadInfo.ۦۖۥ();
                                        // total is an int, so each compound add truncates the
                                        // float product. A finished thread adds exactly 100.
                                        total += 100.0F * p;
                                        if (!isM3u8) threadPercents.put(threadInfo.ۦۖۧ(), p);
                                    }
                                } else if (!isM3u8) threadPercents.put(threadInfo.ۦۖۧ(), 0.0F);
                                if (threadInfo.ۥۡ۬ۗ() > 0 && !isSplitType) isSplitType = true;

                            }

                            // percent is the integer quotient of the summed thread values, not an
                            // average. One finished thread plus one at a third gives total 133 and
                            // percent 1.
                            percent = total / 100;

                            String threadsPercHex = null;
                            if (!isM3u8) {
                                threadsPercHex = AppUtils.encodeThreadPercents(threadPercents.values());
                            }

                            // version is set to 1 so a migrated record is not picked up again. A
                            // tag with no thread rows never enters threadInfoMap, stays below
                            // version 1 and is queried again on the next call.
                            database.execSQL("update downloads set torrent_finished = ?, is_m3u8 = ?, is_m3u8_encrypted = ?, is_split_type = ?, part_count = ?, m3u8_percent_completeion = ?, version = ?, thread_percents = ? where tag = ?", new Object[] {
                                    finished, isM3u8 ? 1 : 0, isM3u8Encrypted ? 1 : 0, isSplitType ? 1 : 0, entry.getValue().size(), percent, 1, threadsPercHex, entry.getKey()
                            });
                        }
                        if (trigger) {
                            database.setTransactionSuccessful();
                        }
                    } finally {
                        if (trigger) {
                            database.endTransaction();
                        }
                    }
                }
                threadInfoMap.clear();
            }
        } catch (Exception e){
            return downloads;
        }

        cursor = null;

        try {

            // Records come out newest first by addedon. This order is the order of the returned
            // list.
            cursor = database.rawQuery("select * from downloads order by addedon desc", null);

            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.ۦۤ۫(cursor.getInt(cursor.getColumnIndex("_id")));
                downloadInfo.ۦۤ۟(cursor.getString(cursor
                        .getColumnIndex("tag")));
                downloadInfo.ۦۧۡ(cursor.getString(cursor.getColumnIndex("uri")));
                downloadInfo.ۦۤۜ(cursor.getString(cursor.getColumnIndex("path")));
                downloadInfo.ۦۥۢ(cursor.getString(cursor.getColumnIndex("name")));
                downloadInfo.ۦۨۙ(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
                downloadInfo.ۦۧۘ(cursor.getInt(cursor.getColumnIndex("resume")));
                downloadInfo.ۦۡۡ(downloadInfo.ۦۙۗ() == TriState.YES);
                downloadInfo.ۦۨۜ(cursor.getInt(cursor.getColumnIndex("state")));
                downloadInfo.ۦۧۛ(downloadInfo.ۦۚ۟());
                downloadInfo.ۦۤۙ(cursor.getString(cursor
                                .getColumnIndex("user")), AppUtils.decodePassword(cursor.getString(cursor
                        .getColumnIndex("pass"))));
                downloadInfo.ۦۧ۬(cursor.getInt(cursor.getColumnIndex("type")));
                downloadInfo.ۦۡ۠(cursor.getString(cursor
                        .getColumnIndex("addedon")));
                downloadInfo.ۦۢ۫(cursor.getString(cursor
                        .getColumnIndex("completedon")));
                downloadInfo.ۦۦۡ(cursor.getInt(cursor
                        .getColumnIndex("scheduled")) == 1 ? true : false);
                downloadInfo.ۦۤۛ(cursor.getInt(cursor.getColumnIndex("speedlimit")));
                downloadInfo.ۦۧۤ(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
                downloadInfo.ۦۨ۬(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1 ? true : false);
                downloadInfo.ۦۧۚ(cursor.getInt(cursor.getColumnIndex("proxy")) == 1 ? true : false);
                downloadInfo.ۦۦۢ(cursor.getInt(cursor
                        .getColumnIndex("retry")) == 1 ? true : false);
                downloadInfo.ۦۧۥ(cursor.getString(cursor
                        .getColumnIndex("useragent")));
                downloadInfo.ۦۧ۠(cursor.getString(cursor
                        .getColumnIndex("referer")));
                downloadInfo.ۦۢۢ(cursor.getString(cursor
                        .getColumnIndex("contenttype")));
                downloadInfo.ۦۥۧ(cursor.getInt(cursor.getColumnIndex("maxretries")));
                downloadInfo.ۦۤ۬(cursor.getInt(cursor.getColumnIndex("hidden")) == 1 ? true : false);
                downloadInfo.ۦۦۗ(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
                downloadInfo.ۦۥۤ(cursor.getInt(cursor.getColumnIndex("ordernum")));
                downloadInfo.ۦۧۧ(cursor.getInt(cursor.getColumnIndex("use_referer")));
                downloadInfo.ۦۧۢ(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1 ? true : false);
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
                downloadInfo.ۦۨ۟(downloadInfo.ۦۛۥ());
                downloadInfo.ۦۧۙ(AppUtils.decodeThreadPercents(cursor.getString(cursor.getColumnIndex("thread_percents"))));

                // The first matching check wins. When none matches, the state read from the row
                // stays.
                if (downloadInfo.ۦۜۤ())
                    downloadInfo.ۦۨۜ(171);
                else if (downloadInfo.ۦ۟ۨ(true, false))
                    downloadInfo.ۦۨۜ(145);
                else if (downloadInfo.ۦۜۡ()){
                    downloadInfo.ۦۨۜ(0);
                }



                downloadInfo.ۦۦۚ(cursor.getLong(cursor.getColumnIndex("length")));
                // The finished amount comes from torrent_finished unless both checks pass and
                // ۦۘ۠() is positive. In that case ۦۘ۠() is used instead.
                if (downloadInfo.ۥۡۧۗ()) {
                    if (downloadInfo.ۦ۟ۗ() && downloadInfo.ۦۘ۠() > 0)
                        downloadInfo.ۦۥۜ(downloadInfo.ۦۘ۠());
                    else downloadInfo.ۦۥۜ(cursor
                            .getLong(cursor.getColumnIndex("torrent_finished")));
                } else downloadInfo.ۦۥۜ(cursor
                        .getLong(cursor.getColumnIndex("torrent_finished")));
                // Torrent rows become torrent records only where AppUtils.isTorrentSupported() is
                // true. Otherwise they load as plain records.
                if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1) {
                    if (AppUtils.isTorrentSupported()) {
                        try {
                            Torrent torrent = new Torrent();
                            torrent.ۦۙۗ(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1 ? true : false);
                            torrent.ۦۙۖ(cursor.getString(cursor.getColumnIndex("info_hash")));
                            // These overrides are applied before the inner try. If that try fails,
                            // the record keeps them but has no Torrent attached.
                            downloadInfo.ۦۨۙ(1, true);
                            downloadInfo.ۦۦ۫(true);
                            downloadInfo.ۦۡۡ(true);
                            downloadInfo.ۦۥۧ(0);
                            downloadInfo.ۦۦۢ(true);
                            downloadInfo.ۦۧ۬(8);
                            torrent.ۦۚۨ(cursor.getInt(cursor
                                    .getColumnIndex("is_sequential")) == 1 ? true : false);
                            try {
                                torrent.ۦۙۛ(0L);
                                torrent.ۦۚۖ(0L);
                                torrent.ۦۙۥ(0.0);
                                torrent.ۦۙۡ(false);
                                torrent.ۦۚۥ(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
                                torrent.ۦۙۚ(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
                                torrent.ۦۙۘ(AppUtils.parseTrackers(cursor.getString(cursor
                                        .getColumnIndex("new_trackers"))));
                                downloadInfo.ۦۨۖ(torrent);
                            } catch (Exception e) {
                                Log.e(logTag,
                                        AppUtils.firstNonEmpty(e.getMessage(), e.toString()));
                            }
                        } catch (Exception e) {
                            Log.e(logTag,
                                    AppUtils.firstNonEmpty(e.getMessage(), e.toString()));
                        }
                    }
                }
                downloadInfo.ۦۥ۬(cursor.getInt(cursor.getColumnIndex("move_file")) == 1 ? true : false);
                downloadInfo.ۦۥۡ(cursor.getInt(cursor
                        .getColumnIndex("moved")) == 1 ? true : false);
                downloadInfo.ۦۤۚ(cursor.getInt(cursor
                        .getColumnIndex("dir_is_folder")) == 1 ? true : false);
                // The flag is only ever set to true here. When includeThreads is false, the record
                // keeps whatever the setter was never given.
                if (includeThreads) {
                    downloadInfo.ۦۥ۫(includeThreads);
                }
                downloads.add(downloadInfo);
            }

        } catch(Exception e){
            // A failure partway through returns the records read so far, and the finally still
            // closes the cursor. The state update below is then skipped.
            return downloads;
        }finally {
            AppUtils.closeQuietly(cursor);
        }

        // Only records passing all four checks are sent to updateStates, keyed by ۦۛ۠(). Two
        // records with the same key keep the later one. Any failure here is ignored and the list
        // is still returned.
        try {
            Map<String, DownloadInfo> updateMap = new HashMap<>(downloads.size());
            for (DownloadInfo downloadInfo : downloads) {
                if (!downloadInfo.ۦۢۛ() && !downloadInfo.ۥۡۧۗ() && downloadInfo.ۦ۟ۗ() && downloadInfo.ۦۘۤ() != downloadInfo.ۦۘ۠()) {
                    updateMap.put(downloadInfo.ۦۛ۠(), downloadInfo);
                }
            }

            updateStates(updateMap);

            updateMap.clear();

        } catch (Exception e){
            //Ignore
        }

        return downloads;
    }


    public List<HostsSource> getHostsFiles() {
        List<HostsSource> hostsFiles = new ArrayList<HostsSource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery("select _id, name, file_name, added from hosts_files order by added asc", null);
            while (cursor.moveToNext()) {
                // Rows are read in ascending added order. Collections.sort is stable, so sources
                // with equal sort order keep that order.
                hostsFiles.add(new HostsSource(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("file_name")), 0L, cursor.getLong(cursor.getColumnIndex("added"))));
            }
            // Online sources come first; within each group the sort order decides.
            Collections.sort(hostsFiles, new Comparator<HostsSource>() {
                @Override
                public int compare(HostsSource o1, HostsSource o2) {
                    if(o1.getSourceType() == HostsSource.SourceType.ONLINE && o2.getSourceType() == HostsSource.SourceType.ONLINE){
                        return Double.compare(o1.getSortOrder(), o2.getSortOrder());
                    } else {
                        if(o1.getSourceType() == HostsSource.SourceType.ONLINE){
                            return -1;
                        } else if(o2.getSourceType() == HostsSource.SourceType.ONLINE){
                            return 1;
                        } else {
                            return Double.compare(o1.getSortOrder(), o2.getSortOrder());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Ignore
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return hostsFiles;
    }


    public List<SelectionItem> getHostSources() {
        List<SelectionItem> hostsSources = new ArrayList<SelectionItem>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery("select _id, host, selected from host_sources order by _id asc", null);
            while (cursor.moveToNext()) {
                hostsSources.add(new SelectionItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("host")), cursor.getInt(cursor.getColumnIndex("selected"))));
            }
        } catch (Exception e) {
            //Ignore
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return hostsSources;
    }

    public Map<String, String> getContentPaths() {
        Cursor cursor = null;
        Map<String, String> paths = new HashMap<>();
        try {
            // Only records whose path starts with "content", in any letter case, are returned. A
            // tag appearing twice keeps the later path.
            String cmd = "select tag, path from downloads where lower(path) like 'content%'";

            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery(cmd, null);
            while (cursor.moveToNext()) {
                paths.put(cursor.getString(cursor.getColumnIndex("tag")), cursor.getString(cursor.getColumnIndex("path")));
            }
        } catch (Exception e) {
            //Ignore
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return paths;
    }

    /**
     * Unlike the other queries here this one has no catch, so database errors reach the caller.
     * The tags argument must be non-null and mutable, since every tag read is added to it.
     */
    public Map<String, Set<String>> getPathGroups(Set<String> tags) {
        Cursor cursor = null;
        Map<String, Set<String>> paths = new HashMap<String, Set<String>>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Records in states 105 and 135 are left out of the grouping and out of tags.
            cursor = database.rawQuery("select tag, path, name, info_hash from downloads where state not in(?, ?)", new String[]{String.valueOf(105), String.valueOf(135)});
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                // Records are grouped by path, and a null path is a valid HashMap key and forms
                // its own group.
                Set<String> fileNames = paths.get(path);
                if (fileNames == null) {
                    fileNames = new HashSet<>();
                    paths.put(path, fileNames);
                }
                String t = cursor.getString(cursor.getColumnIndex("tag"));
                tags.add(t);
                String hash = cursor.getString(cursor.getColumnIndex("info_hash"));
                // Without an info_hash, both the tag and the name join the group. With one, only
                // "." followed by the hash is added.
                if (TextUtils.isEmpty(hash)) {
                    fileNames.add(t);
                    fileNames.add(cursor.getString(cursor.getColumnIndex("name")));
                } else {
                    fileNames.add("." + hash);
                }
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return paths;
    }

}
