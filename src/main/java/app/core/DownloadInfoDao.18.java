package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for the downloads and threads tables, plus the credentials, domain_part_limit and
 * banner_details tables. Tags are matched case-insensitively through upper(tag) everywhere except
 * the id lookup in insertAll.
 */
public class DownloadInfoDao extends DatabaseHolder {

    public final String tableName;
    /**
     * Inserts every download with multi-row "insert … select … union all select …" statements.
     * When initiateIds is set, it afterwards reads back _id by tag and stores it on each object.
     */
    public void insertAll(List<DownloadInfo> downloads, boolean initiateIds, CancelSignal cancelSignal) {
        final SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        List<String> tags = null;
        Boolean superSet = null;
        if (initiateIds)
            tags = new ArrayList<>(downloads.size());
        StringBuilder sql = new StringBuilder("insert into downloads(tag, uri, path, name, threadnum, state, " +
                "user, pass, type, resume, addedon, completedon, scheduled, speedlimit, wifionly, proxy, retry, " +
                "advance_download_method, link_type, special_type, conversion_needed, runtime, use_uuid4_parts, useragent, usesaf" +
                ", referer, contenttype, maxretries, length, hidden, m3u8threadnum, ordernum, use_referer, referer_orig, use_db_resume," +
                " cookies, thread_count_user, original_name, content_encoding, move_file, active_time, audio_uri, is_m3u8, is_m3u8_encrypted, " +
                "is_split_type, part_count, m3u8_percent_completeion, version, torrent_finished, thread_percents, ffmpeg_concat_required, " +
                "identifier, ffmpeg_concat_required_audio, ffmpeg_concat_required_video, additional_headers, m3u8_key_req, initial_url, " +
                "secure_uri, additional_fields, is_torrent, is_sequential, " +
                "file_priorities, file_progress, new_trackers, " +
                "torrent_down_limit, torrent_up_limit, " +
                "torrent_seeders, torrent_leechers, " +
                "new_torrent, info_hash, moved, dir_is_folder" +
                ") select ");
        int count = 0;
        for (DownloadInfo downloadInfo : downloads) {
            // On cancel, batches already flushed stay inserted, pending rows are dropped and no
            // ids are assigned.
            if (cancelSignal.isCancelled())
                return;
            if (initiateIds)
                tags.add(downloadInfo.ۦۛ۠());
            // Non-torrent downloads get false, null or 0 in every torrent-derived column below.
            Torrent torrent = downloadInfo.ۦۚۙ();
            appendString(sql, "tag", downloadInfo.ۦۛ۠());
            appendString(sql, "uri", downloadInfo.ۦۛۢ());
            appendString(sql, "path", downloadInfo.ۦۗۛ());
            appendString(sql, "name", downloadInfo.ۦۘۗ());
            appendLong(sql, "threadnum", downloadInfo.ۦۚۘ());
            appendLong(sql, "state", downloadInfo.ۦۚۜ(true));
            appendString(sql, "user", downloadInfo.ۦۛۘ());
            // The password is passed through AppUtils.encrypt before it is stored.
            appendString(sql, "pass", AppUtils.encrypt(downloadInfo.ۦۙۨ()));
            appendLong(sql, "type", downloadInfo.ۦۛ۟());
            appendLong(sql, "resume", downloadInfo.ۦۙۗ().ۦۖ۬());
            appendLong(sql, "addedon", downloadInfo.ۦۖۙ());
            appendLong(sql, "completedon", downloadInfo.ۦۗۧ());
            appendBoolean(sql, "scheduled", downloadInfo.ۦ۠۟());
            appendLong(sql, "speedlimit", downloadInfo.ۦۗۙ());
            appendBoolean(sql, "wifionly", downloadInfo.ۦۡۥ());
            appendBoolean(sql, "proxy", downloadInfo.ۦ۠ۜ());
            appendBoolean(sql, "retry", downloadInfo.ۦ۠۠());
            appendBoolean(sql, "advance_download_method", downloadInfo.ۦۜۧ());
            appendLong(sql, "link_type", downloadInfo.ۦۘۡ());
            appendLong(sql, "special_type", downloadInfo.ۦۚۤ());
            appendBoolean(sql, "conversion_needed", downloadInfo.ۦۜ۟());
            appendValue(sql, "runtime", downloadInfo.ۦۚۦ());
            appendBoolean(sql, "use_uuid4_parts", downloadInfo.ۦۢۙ());
            appendString(sql, "useragent", downloadInfo.ۦۛۖ());
            // usesaf is always written as 0.
            appendLong(sql, "usesaf", 0L);
            appendString(sql, "referer", downloadInfo.ۦۙ۠());
            appendString(sql, "contenttype", downloadInfo.ۦۗۥ());
            appendLong(sql, "maxretries", downloadInfo.ۦۘۖ());
            appendLong(sql, "length", downloadInfo.ۦۘ۠());
            appendBoolean(sql, "hidden", downloadInfo.ۦ۠ۙ());
            appendLong(sql, "m3u8threadnum", downloadInfo.ۦۘۙ());
            appendLong(sql, "ordernum", downloadInfo.ۦۙۤ());
            appendLong(sql, "use_referer", downloadInfo.ۦۛۗ());
            appendString(sql, "referer_orig", downloadInfo.ۦۙۚ());
            appendBoolean(sql, "use_db_resume", downloadInfo.ۦۢۘ());
            appendString(sql, "cookies", downloadInfo.O());
            appendLong(sql, "thread_count_user", downloadInfo.ۦۚۛ());
            appendString(sql, "original_name", downloadInfo.ۦۙ۫());
            appendString(sql, "content_encoding", downloadInfo.ۦۗۨ());
            appendBoolean(sql, "move_file", downloadInfo.ۦ۟ۛ());
            appendLong(sql, "active_time", downloadInfo.ۦۖۛ());
            appendString(sql, "audio_uri", downloadInfo.ۦۗ۬());
            appendBoolean(sql, "is_m3u8", downloadInfo.ۥۡۧۗ());
            appendBoolean(sql, "is_m3u8_encrypted", downloadInfo.ۦ۟ۡ());
            appendBoolean(sql, "is_split_type", downloadInfo.ۦۢۚ());
            appendLong(sql, "part_count", downloadInfo.ۦۛۦ());
            appendLong(sql, "m3u8_percent_completeion", downloadInfo.ۦۛ۬());
            appendLong(sql, "version", downloadInfo.ۦۛۛ());
            appendLong(sql, "torrent_finished", downloadInfo.ۦۘۤ());
            appendString(sql, "thread_percents", downloadInfo.ۦۙۜ());
            appendBoolean(sql, "ffmpeg_concat_required", downloadInfo.ۦۡۤ());
            appendString(sql, "identifier", downloadInfo.ۦۘۨ());
            appendBoolean(sql, "ffmpeg_concat_required_audio", downloadInfo.ۦۤ۬ۗ());
            appendBoolean(sql, "ffmpeg_concat_required_video", downloadInfo.ۦۡۧ());
            appendString(sql, "additional_headers", downloadInfo.ۦۖۖ());
            appendBoolean(sql, "m3u8_key_req", downloadInfo.ۦ۟ۤ());
            appendString(sql, "initial_url", downloadInfo.ۦۘۦ());
            appendBoolean(sql, "secure_uri", downloadInfo.ۦۢۖ());
            appendString(sql, "additional_fields", downloadInfo.ۦۖ۟());
            appendBoolean(sql, "is_torrent", torrent != null);
            appendBoolean(sql, "is_sequential", torrent != null && torrent.ۦۘ۠());
            appendString(sql, "file_priorities", torrent != null ? torrent.ۦۖۜ() : null);
            appendString(sql, "file_progress", torrent != null? torrent.ۥۡ۬ۗ() : null);
            appendString(sql, "new_trackers", torrent != null ? torrent.ۦۗۥ() : null);
            // This is written from the same getter as speedlimit.
            appendLong(sql, "torrent_down_limit", downloadInfo.ۦۗۙ());
            appendLong(sql, "torrent_up_limit", downloadInfo.ۦۛۡ());
            appendLong(sql, "torrent_seeders", torrent != null? torrent.ۦۗۚ() : 0L);
            appendLong(sql, "torrent_leechers", torrent != null? torrent.ۦۗۧ() : 0L);
            appendBoolean(sql, "new_torrent", torrent != null && torrent.ۦۘۛ());
            appendString(sql, "info_hash", torrent != null ? torrent.ۦۗۢ() : null);
            appendBoolean(sql, "moved", downloadInfo.ۦ۟ۜ());
            appendBooleanOrDefault(sql, "dir_is_folder", downloadInfo.ۦۜۖ(), false);
            // Every row ends with the separator, so the trailing 18 characters are cut off before
            // each execution.
            sql.append(" union all select ");
            ++count;
            // A flush happens after every 451 rows. This keeps each compound select below SQLite's
            // default limit of 500 terms.
            if (count > 450) {
                superSet = true;
                // the last 18 characters are the trailing " union all select "
                db.execSQL(sql.substring(0, sql.length() - 18));
                sql.setLength(0);
                sql.append("insert into downloads(tag, uri, path, name, threadnum, state, " +
                        "user, pass, type, resume, addedon, completedon, scheduled, speedlimit, wifionly, proxy, retry, " +
                        "advance_download_method, link_type, special_type, conversion_needed, runtime, use_uuid4_parts, useragent, usesaf" +
                        ", referer, contenttype, maxretries, length, hidden, m3u8threadnum, ordernum, use_referer, referer_orig, use_db_resume," +
                        " cookies, thread_count_user, original_name, content_encoding, move_file, active_time, audio_uri, is_m3u8, is_m3u8_encrypted, " +
                        "is_split_type, part_count, m3u8_percent_completeion, version, torrent_finished, thread_percents, ffmpeg_concat_required, " +
                        "identifier, ffmpeg_concat_required_audio, ffmpeg_concat_required_video, additional_headers, m3u8_key_req, initial_url, " +
                        "secure_uri, additional_fields, is_torrent, is_sequential, " +
                        "file_priorities, file_progress, new_trackers, " +
                        "torrent_down_limit, torrent_up_limit, " +
                        "torrent_seeders, torrent_leechers, " +
                        "new_torrent, info_hash, moved, dir_is_folder" +
                        ") select ");
                count = 0;
            } else
                superSet = false;
        }
        // superSet is null when the list was empty, so nothing is executed. It is true when the
        // last row triggered a flush, which leaves only the bare header pending. Only false means
        // rows are still waiting.
        if (superSet != null && !superSet)
            db.execSQL(sql.substring(0, sql.length() - 18));
        sql.setLength(0);
        if (initiateIds) {
            if (tags.size() > 0) {
                try {
                    for (String tag : tags) {
                        // Builds in('a','b',…) with single quotes doubled. String.valueOf turns a
                        // null tag into the text null.
                        if (sql.length() == 0)
                            sql.append("select tag, _id from downloads where tag in('");
                        else
                            sql.append("','");
                        sql.append(String.valueOf(tag).replace("'", "''"));
                    }
                    tags.clear();
                    sql.append("')");
                    cursor = db.rawQuery(sql.toString(), null);
                    sql.setLength(0);
                    if (cursor.getCount() > 0) {
                        // If a tag occurs in several rows, the last row read wins. Downloads whose
                        // tag is not found keep their current id.
                        Map<String, Integer> tmap = new HashMap<>(cursor.getCount());
                        while (cursor.moveToNext())
                            tmap.put(cursor.getString(0), cursor.getInt(1));

                        for (DownloadInfo downloadInfo : downloads) {
                            Integer id = tmap.get(downloadInfo.ۦۛ۠());
                            if (id != null)
                                downloadInfo.ۦۤ۫(id);
                        }

                        tmap.clear();
                    }
                } finally {
                    AppUtils.closeQuietly(cursor);
                }
            }
        }
    }

    /**
     * Returns false both when no download has this tag and when the lookup throws.
     */
    public boolean hasFinished(String tag) {
        try {
            DownloadInfo downloadInfo = getDownloadInfo(tag);
            if (downloadInfo != null)
                return downloadInfo.ۦ۟ۗ();
        } catch (Throwable throwable) {}
        return false;
    }

    /**
     * Inserts one thread row per element under the uppercased tag. An empty list executes nothing.
     */
    public void replaceThreads(String tag, List<ThreadInfo> threads) {
        final SQLiteDatabase db = getWritableDatabase();
        // True when no transaction is open yet, so this call begins, commits and ends its own.
        // Otherwise the caller's transaction is joined and left open.
        boolean isInTransaction = !db.inTransaction();
        if (isInTransaction)
            db.beginTransaction();
        try {
            // The tag is uppercased to match how other thread inserts store it. Quotes are doubled
            // because the value is embedded in the SQL text.
            tag = tag.toUpperCase().replaceAll("'", "''");
            Boolean superSet = null;
            StringBuilder sql = new StringBuilder("insert into threads(id, tag, start, end, finished, length, uri, " +
                    "uri_resoluted, position, m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, " +
                    "m3u8_thread_type, m3u8_raw_url" +
                    ") select ");
            int count = 0;
            for (ThreadInfo threadInfo : threads) {
                appendLong(sql, "id", threadInfo.ۦۖۧ());
                appendString(sql, "tag", tag);
                appendLong(sql, "start", threadInfo.ۦۖۖ());
                appendLong(sql, "end", threadInfo.ۦۖ۠());
                appendLong(sql, "finished", threadInfo.ۦۖۦ());
                appendLong(sql, "length", threadInfo.ۦۖۥ());
                appendString(sql, "uri", threadInfo.ۦۗ۬());
                appendString(sql, "uri_resoluted", threadInfo.ۦۗۡ());
                appendLong(sql, "position", threadInfo.ۦۖ۟());
                appendString(sql, "m3u8key", threadInfo.ۦۖۛ());
                appendString(sql, "m3u8iv", threadInfo.ۦۖۚ());
                appendLong(sql, "split_file_type", threadInfo.ۥۡ۬ۗ());
                appendBoolean(sql, "has_byte_range", threadInfo.ۦۗۢ());
                appendString(sql, "content_encoding", threadInfo.ۦۖۢ());
                appendLong(sql, "m3u8_thread_type", threadInfo.ۦۖۙ());
                appendStringOrDefault(sql, "m3u8_raw_url", threadInfo.ۦۖۘ(), false);
                sql.append(" union all select ");
                ++count;
                // This uses the same 451-row batching and superSet bookkeeping as insertAll.
                if (count > 450) {
                    superSet = true;
                    db.execSQL(sql.substring(0, sql.length() - 18));
                    sql.setLength(0);
                    sql.append("insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, m3u8key, m3u8iv, " +
                            "split_file_type, has_byte_range, content_encoding, m3u8_thread_type, m3u8_raw_url) select ");
                    count = 0;
                } else
                    superSet = false;
            }
            if (superSet != null && !superSet)
                db.execSQL(sql.substring(0, sql.length() - 18));
            if (isInTransaction)
                db.setTransactionSuccessful();
        } finally {
            if (isInTransaction)
                db.endTransaction();
        }
    }

    /**
     * Inserts only when hasThread reports no row for this tag and id. Any exception is swallowed,
     * so a failure leaves no trace.
     */
    public void insertThread(ThreadInfo threadInfo) {
        try {
            if (!hasThread(threadInfo.ۦۖۤ(), threadInfo.ۦۖۧ())) {
                final SQLiteDatabase db = getWritableDatabase();
                db.execSQL("insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, " +
                        "m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, " +
                        "m3u8_thread_type, m3u8_raw_url" +
                        ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        threadInfo.ۦۖۧ(),
                        threadInfo.ۦۖۤ().toUpperCase(),
                        threadInfo.ۦۖۖ(),
                        threadInfo.ۦۖ۠(),
                        threadInfo.ۦۖۦ(),
                        threadInfo.ۦۖۥ(),
                        threadInfo.ۦۗ۬(),
                        threadInfo.ۦۗۡ(),
                        threadInfo.ۦۖ۟(),
                        threadInfo.ۦۖۛ(),
                        threadInfo.ۦۖۚ(),
                        threadInfo.ۥۡ۬ۗ(),
                        threadInfo.ۦۗۢ() ? 1 : 0,
                        threadInfo.ۦۖۢ(),
                        threadInfo.ۦۖۙ(),
                        threadInfo.ۦۖۘ()
                });
            }
        } catch (Exception ignored){}
    }

    /**
     * Comparison is case-insensitive on both sides. Empty input and query errors both yield false.
     */
    public boolean hasInfoHash(String infoHash) {
        Cursor cursor = null;
        try {
            if (AppUtils.isEmptyString(infoHash))
                return false;
            cursor = getReadableDatabase().rawQuery("select info_hash from downloads where upper(info_hash) = ? limit 1",
                    new String[]{infoHash.toUpperCase()});
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            return false;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

	/**
	 * Null or empty collections are a no-op. Each element is cast to PromoOffer, and any failure,
	 * including a bad cast, is swallowed.
	 */
	public void incrementShownCounter(Collection ids) {
		try {
			if (!AppUtils.isEmptyCollection(ids))
				getWritableDatabase().execSQL(TextUtils.concat("update banner_details set shown_counter = shown_counter + 1 where id in(", AppUtils.join(",", ids, o -> toIdString(((PromoOffer)o))), ")").toString());
		} catch (Throwable th) {
		}
	}

    /**
     * Only rows with a non-empty uri count. NULL and '' both fail length(uri) > 0. A null tag
     * throws from toUpperCase.
     */
    public boolean hasThreads(String tag) {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from threads where upper(tag) = ? and length(uri) > 0 limit 1", new String[]{tag.toUpperCase()});
            return cursor.getCount() > 0;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public boolean insertDownloadInfo(DownloadInfo downloadInfo, boolean updateIfExists) {
        return insertDownloadInfo(downloadInfo, updateIfExists, true);
    }

    /**
     * Unlike insertThread, this does not check for an existing row first. If the insert throws,
     * the active_time update is skipped as well.
     */
    public void insertThreadAndUpdate(ThreadInfo threadInfo, DownloadInfo downloadInfo) {
        try {
            final SQLiteDatabase db = getWritableDatabase();
            db.execSQL("insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, " +
                    "m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, " +
                    "m3u8_thread_type, m3u8_raw_url" +
                    ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                    threadInfo.ۦۖۧ(),
                    threadInfo.ۦۖۤ().toUpperCase(),
                    threadInfo.ۦۖۖ(),
                    threadInfo.ۦۖ۠(),
                    threadInfo.ۦۖۦ(),
                    threadInfo.ۦۖۥ(),
                    threadInfo.ۦۗ۬(),
                    threadInfo.ۦۗۡ(),
                    threadInfo.ۦۖ۟(),
                    threadInfo.ۦۖۛ(),
                    threadInfo.ۦۖۚ(),
                    threadInfo.ۥۡ۬ۗ(),
                    threadInfo.ۦۗۢ() ? 1 : 0,
                    threadInfo.ۦۖۢ(),
                    threadInfo.ۦۖۙ(),
                    threadInfo.ۦۖۘ()
            });
            // active_time is written only for positive values, so zero leaves the stored value
            // unchanged.
            if (downloadInfo != null && downloadInfo.ۦۖۘ() > 0L)
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?", new Object[]{downloadInfo.ۦۖۘ(), downloadInfo.ۦۛ۠().toUpperCase()});
        } catch (Exception ignored){}
    }

    public void deleteDomainPartLimit(String domain) {
        // An empty domain returns without sending the change notification. SQL errors propagate
        // and also skip it.
        if (AppUtils.isEmptyString(domain))
            return;
        getWritableDatabase().execSQL("delete from domain_part_limit where domain = ?", new Object[]{domain});
        AppUtils.notifyChanged(true);
    }

    public void deleteCredentials(String domain) {
        try {
            if (AppUtils.isEmptyString(domain))
                return;
            // lower(domain) is compared to the argument unchanged, so stored domains with capitals
            // match only a lowercase argument.
            getWritableDatabase().execSQL("delete from credentials where lower(domain) = ?", new Object[]{domain});
        } catch (Exception ignored) {}
        // The notification is sent even when the delete failed, but not for an empty domain, since
        // that path returns early.
        AppUtils.notifyCredentialsChanged(true);
    }

    public void clearCredentials() {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("credentials", null, null);
        AppUtils.notifyCredentialsChanged(true);
        try {
            // This resets the AUTOINCREMENT counter so new credential ids start again from 1. It
            // throws when no sqlite_sequence table exists, and that error is ignored.
            db.execSQL("delete from sqlite_sequence where name='credentials'");
        } catch (Exception ignored){}
    }

}
