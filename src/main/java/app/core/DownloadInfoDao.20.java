package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// SQL writes for downloads, threads, DNS resolutions, website settings, download limits,
// hosts files and saved pages.
public class DownloadInfoDao extends DatabaseHolder {
    public final String databaseName;

    /**
     * Rewrites an existing download row matched case-insensitively by tag. A tag with no row
     * updates nothing, and nothing is inserted. Errors are swallowed, so a failed write leaves the
     * row as it was and the caller is not told.
     */
    public void updateDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }

        try {
            final SQLiteDatabase db = getWritableDatabase();

            // Only when both hold are the torrent columns written. Otherwise is_torrent is set to
            // 0 and the m3u8 and ffmpeg columns are written instead.
            if (downloadInfo.ۦۢۛ() && AppAbstract.isTorrentAvailable()) {
                Torrent torrent = downloadInfo.ۦۚۙ();
                // Arguments bind by position, so adding or moving a column means changing the
                // array at the same index. addedon and completedon keep a stored value longer than
                // one character, so the first recorded value is never overwritten. usesaf is
                // always written as 0 and is_torrent as 1. torrent_down_limit gets the same value
                // as speedlimit. The pass column holds whatever AppAbstract.encrypt returns.
                db.execSQL("update downloads set uri = ?, path = ?, name = ?, state = ?, user = ?, pass = ?, type = ?, resume = ?, addedon = case when length(addedon) > 1 then addedon else ? end, completedon = case when length(completedon) > 1 then completedon else ? end, " +
                                "scheduled = ?, speedlimit = ?, wifionly = ?, proxy = ?, retry = ?, advance_download_method = ?, link_type = ?, special_type = ?, conversion_needed = ?, runtime = ?, use_uuid4_parts = ?, useragent = ?, usesaf = ?, referer = ?, contenttype = ?, maxretries = ?" +
                                ", threadnum = ?, length = ?, hidden = ?, m3u8threadnum = ?, ordernum = ?, is_torrent = ?, is_sequential = ?, file_priorities = ?, file_progress = ?, new_trackers = ?, torrent_down_limit = ?, torrent_up_limit = ?" +
                                ", torrent_seeders = ?, torrent_leechers = ?, torrent_finished = ?, new_torrent = ?, info_hash = ?, use_referer = ?, referer_orig = ?, use_db_resume = ?, cookies = ?, thread_count_user = ?, original_name = ?, content_encoding = ?, move_file = ?, active_time = ?" +
                                ", version = ?, moved = ?, dir_is_folder = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.ۦۛۢ(), downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ(), downloadInfo.ۦۚۜ(true),
                                downloadInfo.ۦۛۘ(), AppAbstract.encrypt(downloadInfo.ۦۙۨ()), downloadInfo.ۦۛ۟(), downloadInfo.ۦۙۗ().ۦۖ۬(),
                                downloadInfo.ۦۖۙ(), downloadInfo.ۦۗۧ(), downloadInfo.ۦ۠۟() ? 1 : 0, downloadInfo.ۦۗۙ(),
                                downloadInfo.ۦۡۥ() ? 1 : 0, downloadInfo.ۦ۠ۜ() ? 1 : 0, downloadInfo.ۦ۠۠() ? 1 : 0, downloadInfo.ۦۜۧ() ? 1 : 0, downloadInfo.ۦۘۡ(), downloadInfo.ۦۚۤ(),
                                downloadInfo.ۦۜ۟() ? 1 : 0, downloadInfo.ۦۚۦ(), downloadInfo.ۦۢۙ() ? 1 : 0, downloadInfo.ۦۛۖ(), 0,
                                downloadInfo.ۦۙ۠(), downloadInfo.ۦۗۥ(), downloadInfo.ۦۘۖ(),
                                downloadInfo.ۦۚۘ(), downloadInfo.ۦۘ۠(), downloadInfo.ۦ۠ۙ() ? 1 : 0, downloadInfo.ۦۘۙ(), downloadInfo.ۦۙۤ(), 1, torrent.ۦۘ۠() ? 1 : 0, torrent.ۦۖۜ(),
                                torrent.ۥۡ۬ۗ(), torrent.ۦۗۥ(), downloadInfo.ۦۗۙ(), downloadInfo.ۦۛۡ(), torrent.ۦۗۚ(), torrent.ۦۗۧ(), downloadInfo.ۦۘۤ(), torrent.ۦۘۛ() ? 1 : 0, torrent.ۦۗۢ(), downloadInfo.ۦۛۗ(),
                                downloadInfo.ۦۙۚ(), downloadInfo.ۦۢۘ() ? 1 : 0, downloadInfo.O(), downloadInfo.ۦۚۛ(),
                                downloadInfo.ۦۙ۫(), downloadInfo.ۦۗۨ(), downloadInfo.ۦ۟ۛ() ? 1 : 0, downloadInfo.ۦۖۛ(), downloadInfo.ۦۛۛ(),
                                downloadInfo.ۦ۟ۜ() ? 1 : 0, downloadInfo.ۦۜۖ() ? 1 : 0, downloadInfo.ۦۛ۠().toUpperCase()});
            } else {
                // Runs before the statement, so its effect is already in the values bound below.
                if (downloadInfo.ۦ۟۟() && downloadInfo.ۦ۟ۗ()) {
                    downloadInfo.ۦۦۚ(downloadInfo.ۦۘۤ());
                }
                // Same positional rule as the torrent statement; usesaf is written as 0 here too.
                db.execSQL("update downloads set uri = ?, path = ?, name = ?, state = ?, user = ?, " +
                                "pass = ?, type = ?, resume = ?, addedon = case when length(addedon) > 1 then addedon else ? end, completedon = case when length(completedon) > 1 then completedon else ? end, " +
                                "scheduled = ?, speedlimit = ?, wifionly = ?, proxy = ?, retry = ?, advance_download_method = ?, link_type = ?, special_type = ?, conversion_needed = ?, runtime = ?, use_uuid4_parts = ?, useragent = ?, usesaf = ?, referer = ?, contenttype = ?, maxretries = ?" +
                                ", threadnum = ?, length = ?, hidden = ?, m3u8threadnum = ?, ordernum = ?, is_torrent = 0, use_referer = ?, referer_orig = ?, use_db_resume = ?, cookies = ?, thread_count_user = ?, original_name = ?, content_encoding = ?, move_file = ?" +
                                ", active_time = ?, audio_uri = ?, is_m3u8 = ?, is_m3u8_encrypted = ?, is_split_type = ?, part_count = ?, m3u8_percent_completeion = ?, version = ?, torrent_finished = ?, thread_percents = ?, ffmpeg_concat_required = ?, identifier = ?, ffmpeg_concat_required_audio = ?" +
                                ", ffmpeg_concat_required_video = ?, additional_headers = ?, m3u8_key_req = ?, initial_url = ?, secure_uri = ?, additional_fields = ?" +
                                ", moved = ?, dir_is_folder = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.ۦۛۢ(), downloadInfo.ۦۗۛ(), downloadInfo.ۦۘۗ(), downloadInfo.ۦۚۜ(true),
                                downloadInfo.ۦۛۘ(), AppAbstract.encrypt(downloadInfo.ۦۙۨ()), downloadInfo.ۦۛ۟(), downloadInfo.ۦۙۗ().ۦۖ۬(), downloadInfo.ۦۖۙ(),
                                downloadInfo.ۦۗۧ(), downloadInfo.ۦ۠۟() ? 1 : 0, downloadInfo.ۦۗۙ(), downloadInfo.ۦۡۥ() ? 1 : 0,
                                downloadInfo.ۦ۠ۜ() ? 1 : 0, downloadInfo.ۦ۠۠() ? 1 : 0, downloadInfo.ۦۜۧ() ? 1 : 0, downloadInfo.ۦۘۡ(), downloadInfo.ۦۚۤ(),
                                downloadInfo.ۦۜ۟() ? 1 : 0, downloadInfo.ۦۚۦ(), downloadInfo.ۦۢۙ() ? 1 : 0, downloadInfo.ۦۛۖ(), 0,
                                downloadInfo.ۦۙ۠(), downloadInfo.ۦۗۥ(), downloadInfo.ۦۘۖ(),
                                downloadInfo.ۦۚۘ(), downloadInfo.ۦۘ۠(), downloadInfo.ۦ۠ۙ() ? 1 : 0, downloadInfo.ۦۘۙ(), downloadInfo.ۦۙۤ(), downloadInfo.ۦۛۗ(),
                                downloadInfo.ۦۙۚ(), downloadInfo.ۦۢۘ() ? 1 : 0, downloadInfo.O(), downloadInfo.ۦۚۛ(),
                                downloadInfo.ۦۙ۫(), downloadInfo.ۦۗۨ(), downloadInfo.ۦ۟ۛ() ? 1 : 0, downloadInfo.ۦۖۛ(), downloadInfo.ۦۗ۬(),
                                downloadInfo.ۥۡۧۗ() ? 1 : 0, downloadInfo.ۦ۟ۡ() ? 1 : 0, downloadInfo.ۦۢۚ() ? 1 : 0, downloadInfo.ۦۛۦ(), downloadInfo.ۦۛ۬(), downloadInfo.ۦۛۛ(), downloadInfo.ۦۘۤ(),
                                downloadInfo.ۦۙۜ(), downloadInfo.ۦۡۤ() ? 1 : 0, downloadInfo.ۦۘۨ(), downloadInfo.ۦۤ۬ۗ() ? 1 : 0,
                                downloadInfo.ۦۡۧ() ? 1 : 0, downloadInfo.ۦۖۖ(), downloadInfo.ۦ۟ۤ() ? 1 : 0, downloadInfo.ۦۘۦ(), downloadInfo.ۦۢۖ() ? 1 : 0, downloadInfo.ۦۖ۟(),
                                downloadInfo.ۦ۟ۜ() ? 1 : 0, downloadInfo.ۦۜۖ() ? 1 : 0, downloadInfo.ۦۛ۠().toUpperCase()});
            }
        } catch (Exception ignored) {
        }
    }

    public void updateState(String tag, int state) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update downloads set state = ? where upper(tag) = ?",
                    new Object[]{state, tag.toUpperCase()});
        } catch (Exception ignored) {
        }
    }

    public boolean hasLaterThread(String tag, int id) {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery("select max(id) from threads where tag = ?", new String[]{tag});

            if (c.moveToNext()) {
                // max(id) yields one row even when no thread has this tag. getInt on that NULL
                // returns 0, so for a non-negative id the answer is false. This query matches tag
                // exactly, with no upper().
                return id < c.getInt(0);
            }

            return true;
        } catch (Throwable e) {
            // Any error answers true, as does a cursor with no row.
            return true;
        } finally {
            AppAbstract.closeQuietly(c);
        }
    }


    public boolean updateThreadsFinished(String tag, Map finishMap) {
        if (finishMap == null) {
            return false;
        }

        SQLiteDatabase db = null;
        boolean isTrans = false;
        boolean res = true;

        try {
            String tagUF = tag.toUpperCase();
            db = getWritableDatabase();
            if (!db.inTransaction()) {
                db.beginTransaction();
                isTrans = true;
            }

            Iterator iterator = finishMap.entrySet().iterator();

            Map.Entry entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();

                try {
                    // A failing row only marks the result false; the remaining rows still run and
                    // are committed.
                    db.execSQL("update threads set finished = ? where upper(tag) = ? and id = ?",
                            new Object[]{entry.getValue(), tagUF, entry.getKey()});
                } catch (Exception e) {
                    res = false;
                }
            }

            if (isTrans) {
                // Commits only a transaction this method opened, even when some rows failed.
                // Inside a caller's transaction the caller commits, and a false result rolls
                // nothing back.
                db.setTransactionSuccessful();
            }

            return res;
        } catch (Throwable e) {
            res = false;
        } finally {
            try {
                if (db != null && isTrans) {
                    db.endTransaction();
                }
            } catch (Throwable ignored) {
            }
        }

        return res;
    }
    
    public void updateThreadFinished(String tag, int id, long finished, long activeTime) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update threads set finished = ? where upper(tag) = ? and id = ? ",
                    new Object[]{finished, tag.toUpperCase(), id});
            
            // An activeTime of 0 or less leaves the stored active_time unchanged. The two
            // statements are not in one transaction, so the thread update stays if this one fails.
            if (activeTime > 0) {
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?",
                        new Object[]{activeTime, tag.toUpperCase()});
            }
        } catch (Exception ignored) {
        }
    }

    public void updateThread(String tag, int id, long finished, long end, long length, String uri, String uriResoluted, long position, String m3u8Key, String m3u8Iv, int splitFileType, boolean hasByteRange, String contentEncoding, long activeTime, int m3u8ThreadType, String m3u8RawUrl) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update threads set finished = ?, end = ?, length = ?, uri = ?, uri_resoluted = ?, position = ?, m3u8key = ?, m3u8iv = ?, split_file_type = ?, has_byte_range = ?, content_encoding = ?, m3u8_thread_type = ?, m3u8_raw_url = ? where upper(tag) = ? and id = ? ",
                    new Object[]{finished, end, length, uri, uriResoluted, position, m3u8Key, m3u8Iv, splitFileType, hasByteRange ? 1 : 0, contentEncoding, m3u8ThreadType, m3u8RawUrl, tag.toUpperCase(), id});

            // Same rule as in updateThreadFinished: only a positive activeTime is written.
            if (activeTime > 0) {
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?",
                        new Object[]{activeTime, tag.toUpperCase()});
            }
        } catch (Exception ignored) {
        }
    }

    public void replaceDnsResolution(Map resolutionMap) {
        if (AppAbstract.isEmpty(resolutionMap)) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        boolean isTrans = false;
        // null: nothing appended yet; false: rows are pending in the builder
        Boolean executed = null;

        if (!db.inTransaction()) {
            isTrans = true;
            db.beginTransaction();
        }

        try {
            // Old rows are removed before the inserts. Inside this method's own transaction a
            // failure rolls back to the old rows; when the caller already holds a transaction, the
            // caller decides. Exceptions are not caught here and reach the caller.
            db.delete("dns_resolution", null, null);

            try {
                // Resets the autoincrement counter for the table. It is caught on its own because
                // sqlite_sequence exists only once some table uses AUTOINCREMENT.
                db.execSQL("delete from sqlite_sequence where name='dns_resolution'");
            } catch (Exception ignored) {
            }

            StringBuilder sb = new StringBuilder("insert into dns_resolution(domain,ip) select ");
            Iterator iterator = resolutionMap.entrySet().iterator();
            Iterator iterator2;
            Map.Entry me;
            String ip;
            Set ipSet;
            // Reset after every flush, so it never goes past 451 and the short cannot overflow.
            short counter = 0;

            while (iterator.hasNext()) {
                me = (Map.Entry) iterator.next();
                // A null set throws here and aborts the whole replacement.
                ipSet = (Set) me.getValue();
                iterator2 = ipSet.iterator();

                while (iterator2.hasNext()) {
                    ip = (String) iterator2.next();
                    appendStringValue(sb, "domain", (String) me.getKey());
                    appendValue(sb, "ip", ip, false);
                    sb.append(" union all select ");

                    counter++;

                    if (counter > 450) {
                        counter = 0;
                        executed = true;
                        // Drops the trailing " union all select " (18 characters) so the statement
                        // ends on the last row. The counter only exceeds 450 on the 451st row, so
                        // each flush carries 451 rows. That keeps one statement under SQLite's
                        // default limit of 500 compound SELECT terms.
                        db.execSQL(sb.substring(0, sb.length() - 18));
                        sb.setLength(0);
                        sb.append("insert into dns_resolution(domain,ip) select ");
                    } else {
                        executed = false;
                    }
                }
            }

            // Runs only when rows are left over after the last flush. If the final row itself
            // triggered a flush, executed is true and the builder holds only the insert prefix,
            // which must not run. When every set is empty, nothing is inserted but the table stays
            // cleared.
            if (executed != null && !executed) {
                db.execSQL(sb.substring(0, sb.length() - 18));
            }

            if (isTrans) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (isTrans) {
                db.endTransaction();
            }
        }
    }

    public void saveWebsiteSettings(WebsiteSettingsInfo websiteSettingsInfo) {
        insertOrUpdateWebsiteSettings(null, websiteSettingsInfo);
    }

    public void saveAllWebsiteSettings(Collection websiteSiteInfoCol) {
        if (websiteSiteInfoCol == null || websiteSiteInfoCol.size() == 0) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        boolean transaction = false;

        try {
            if (!db.inTransaction()) {
                db.beginTransaction();
                transaction = true;
            }

            Iterator iterator = websiteSiteInfoCol.iterator();
            WebsiteSettingsInfo wi;

            while (iterator.hasNext()) {
                wi = (WebsiteSettingsInfo) iterator.next();

                // Items are applied in collection order through the same db, so they share the
                // transaction. When wi.ۦۙ۟() holds the item is upserted; otherwise a positive id
                // deletes by id, else by domain.
                if (wi.ۦۙ۟()) {
                    insertOrUpdateWebsiteSettings(db, wi);
                } else if (wi.ۦۘ۬() > 0) {
                    deleteWebsiteSettingsById(db, wi.ۦۘ۬());
                } else {
                    deleteWebsiteSettingsByDomain(db, wi.ۦۗۧ());
                }
            }

            if (transaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (transaction) {
                try {
                    db.endTransaction();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public void updateStateByTags(List tags, int state) {
        try {
            if (tags == null || tags.size() == 0) {
                return;
            }

            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < tags.size(); i++) {
                sb.append("'");
                // Doubling quotes keeps a tag containing ' inside its literal. A non-String
                // element throws, and since that is caught, nothing is updated.
                sb.append(((String) tags.get(i)).toUpperCase().replace("'", "''"));

                if (i == tags.size() - 1) {
                    sb.append("'");
                } else {
                    sb.append("', ");
                }
            }

            // Only the tags are quoted. state is an int, so concatenating it cannot break the
            // statement. Example: tags ["a'b", "c"] give in('A''B', 'C').
            db.execSQL("update downloads set state = " + state + " where upper(tag) in(" + sb.toString() + ")");
            sb.setLength(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Upserts by domain; an empty domain writes nothing. The row id is stored back on wi in both
     * paths; on insert it comes from db.insert, which gives -1 on failure. The domain column is
     * only set on insert.
     */
    public final void insertOrUpdateWebsiteSettings(SQLiteDatabase db, WebsiteSettingsInfo wi) {
        if (AppAbstract.isEmpty(wi.ۦۗۧ())) {
            return;
        }

        // A null db means a standalone write outside any caller's transaction.
        if (db == null) {
            db = getWritableDatabase();
        }

        long id = findWebsiteSettingsId(wi.ۦۗۧ());

        if (id > 0) {
            wi.ۦۛۢ(id);
            db.execSQL("update site_settings set features = ?, one_bit_store = ?, four_bit_store = ?, four_bit_store1 = ?, useragent = ?, additional_extensions = ?, additional_contenttypes = ? where _id = ?",
                    new Object[]{wi.ۦۗۙ(), wi.ۦۘۦ(), wi.ۦۗۗ(), wi.ۦۗۘ(),
                            wi.ۦۙۨ(), wi.ۦۖۧ(), wi.ۦۖۦ(), wi.ۦۘ۬()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("domain", wi.ۦۗۧ());
            cv.put("features", wi.ۦۗۙ());
            cv.put("one_bit_store", wi.ۦۘۦ());
            cv.put("four_bit_store", wi.ۦۗۗ());
            cv.put("four_bit_store1", wi.ۦۗۘ());
            cv.put("useragent", wi.ۦۙۨ());
            cv.put("additional_extensions", wi.ۦۖۧ());
            cv.put("additional_contenttypes", wi.ۦۖۦ());

            wi.ۦۛۢ(db.insert("site_settings", null, cv));
        }
    }

    public void saveDownloadConfig(DownloadConfig downloadConfig, boolean broadcast) {
        try {
            if (downloadConfig == null || AppAbstract.isEmpty(downloadConfig.getDomain())) {
                return;
            }

            SQLiteDatabase db = getWritableDatabase();

            // A positive id updates that row, domain included. Otherwise an existing domain is
            // updated and a new one inserted.
            if (downloadConfig.getId() > 0) {
                db.execSQL("update website_download_limit set domain = ?, download_limit = ?, download_link = ?, referer_link = ? where _id = ?",
                        new Object[]{downloadConfig.getDomain(), downloadConfig.getDownloadLimit(),
                                downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0, downloadConfig.getId()});
            } else if (hasDownloadLimit(downloadConfig.getDomain())) {
                // The column is lowercased but the domain is bound as given, so only a lower-case
                // domain matches here.
                db.execSQL("update website_download_limit set download_limit = ?, download_link = ?, referer_link = ? where lower(domain) = ?",
                        new Object[] {downloadConfig.getDownloadLimit(), downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0, downloadConfig.getDomain()});
            } else {
                db.execSQL("insert into website_download_limit(domain, download_limit, download_link, referer_link) values(?, ?, ?, ?)",
                        new Object[]{downloadConfig.getDomain(), downloadConfig.getDownloadLimit(), downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0});
            }
        } catch (Exception ignored) {
        }

        // Reached even when the write threw, since that exception is swallowed above; the early
        // return skips it.
        if (broadcast) {
            AppAbstract.notifyConfigChanged(true);
        }
    }

    public void saveHostsSource(HostsSource hostsSource) {
        try {
            if (hostsSource == null || AppAbstract.isEmpty(hostsSource.getFileName())) {
                return;
            }

            SQLiteDatabase db = getWritableDatabase();

            // Only online sources are upserted by file name, compared case-insensitively. Every
            // other type always inserts, so saving one twice gives two rows.
            if (hostsSource.getSourceType() == HostsSource.SourceType.ONLINE) {
                if (hasHostsFile(hostsSource.getFileName())) {
                    db.execSQL("update hosts_files set name = ?, added = ? where upper(file_name) = ?",
                            new Object[]{hostsSource.getName(), hostsSource.getAdded(), hostsSource.getFileName().toUpperCase()});
                } else {
                    db.execSQL("insert into hosts_files(name, file_name, added) values(?, ?, ?)",
                            new Object[]{hostsSource.getName(), hostsSource.getFileName(), hostsSource.getAdded()});
                }
            } else {
                db.execSQL("insert into hosts_files(name, file_name, added) values(?, ?, ?)",
                        new Object[]{hostsSource.getName(), hostsSource.getFileName(), hostsSource.getAdded()});
            }
        } catch (Exception ignored) {
        }
    }

    public boolean saveSavedPage(SavedPage savedPage) {
        if (savedPage == null || AppAbstract.isEmpty(savedPage.getUrl()) || AppAbstract.isEmpty(savedPage.getPath())) {
            return false;
        }

        // Sets a random UUID on the caller's object before the insert, so afterwards it holds the
        // stored value.
        if (AppAbstract.isEmpty(savedPage.getUuid())) {
            savedPage.setUuid(UUID.randomUUID().toString());
        }

        // Errors are not caught here; returning true means the insert ran.
        getWritableDatabase().execSQL("insert into saved_pages(saved, url, title, path, icon_path, uuid) " +
                        "values(?, ?, ?, ?, ?, ?)",
                new Object[]{savedPage.getSaved(), savedPage.getUrl(), savedPage.getTitle(),
                        savedPage.getPath(), savedPage.getIconPath(), savedPage.getUuid()});

        return true;
    }

    public void updateSavedPageTitle(int id, String title) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update saved_pages set title = ? where _id = ?",
                    new Object[]{title, id});
        } catch (Exception ignored) {
        }
    }
}
