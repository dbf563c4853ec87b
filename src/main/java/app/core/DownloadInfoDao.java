package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadInfoDao extends DatabaseHolder {
    public final String tag = "ThreadInfoDao";

    public DownloadInfoDao(Context context) {
        super(context);
    }

    /**
     * Any error is printed and swallowed, so callers cannot tell whether the statement ran.
     */
    public static void execSqlSafely(SQLiteDatabase database, String statement) {
        try {
            database.execSQL(statement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String downloadIdString(DownloadInfo download) {
        return String.valueOf(download.getId());
    }

    public static String threadIdString(ThreadInfo thread) {
        return String.valueOf(thread.getId());
    }

    /**
     * Gives the same string as downloadIdString.
     */
    public static String downloadIdValue(DownloadInfo download) {
        return String.valueOf(download.getId());
    }

    public static void createTables(SQLiteDatabase db) {
        // Trailing numbers are 1-based column positions counting _id as 1. Columns declared "long"
        // get SQLite NUMERIC affinity, which still stores whole numbers as integers.
        db.execSQL("create table downloads(" +
                "_id integer primary key autoincrement, " +
                "tag text unique not null, " + //2
                "uri text, " +                 //3
                "path text, " +                //4
                "name text, " +                //5
                "threadnum integer, " +        //6
                "state integer, " +          //7
                "user text, " +                //8
                "pass text, " +                //9
                "type integer, " +             //10
                "resume integer, " +         //11
                "addedon text, " +             //12
                "completedon text, " +         //13
                "scannable integer, " +      //14
                "speedlimit integer, " +       //15
                "wifionly integer, " +       //16
                "proxy integer, " +          //17
                "retry integer, " +            //18
                "useragent text, " +           //19
                "usesaf integer, " +           //20
                "referer text, " +             //21
                "contenttype text, " +         //22
                "maxretries integer, " +       //23
                "length long, " +           //24
                "hidden integer, " +       //25
                "m3u8threadnum integer, " +    //26
                "ordernum integer, " +         //27
                "is_torrent integer default 0, " + //28
                "is_sequential integer default 0, " + //29
                "file_priorities text, " + //30
                "file_progress text, " + //31
                "new_trackers text, " + //32
                "torrent_down_limit integer default 0, " + //33
                "torrent_up_limit integer default 0, " + //34
                "torrent_seeders integer default 0, " + //35
                "torrent_leechers integer default 0, " + //36
                "torrent_finished long default 0, " + //37
                "new_torrent integer default 1, " + //38
                "info_hash text, " +//39
                "use_referer integer default 0, " +//40
                "referer_orig text, " +//41
                "use_db_resume integer default 0, " +//42
                "scheduled integer default 1, " +//43
                "cookies text, " + //44
                "thread_count_user integer default 0, " + //45
                "original_name text, " +
                "old_parts_type integer default 0, " + //47
                "old_m3u8_type integer default 0, " + //48
                "has_no_audio integer default 0, " + //49
                "advance_download_method integer default 1, " + //50
                "link_type integer default 0, " + //51
                "special_type integer default 0, " + //52
                "conversion_needed integer default 0, " + //53
                "runtime double default 0, " + //54
                "use_uuid4_parts integer default 1, " + //55
                "content_encoding text, " + //56
                "move_file integer default 0, " + //57
                "active_time long default 0, " + //58
                "audio_uri text, " + //59
                "is_m3u8 integer default 0, " + //60
                "is_m3u8_encrypted integer default 0, " + //61
                "is_split_type integer default 0, " + //62
                "part_count integer default 0, " + //63
                "m3u8_percent_completeion integer default 0, " + //64
                "thread_percents text, " + //65
                "version integer default 0, " + //66
                "ffmpeg_concat_required integer default 0, " + //67
                "identifier text, " + //68
                "ffmpeg_concat_required_audio integer default 0, " + //69
                "ffmpeg_concat_required_video integer default 0, " + //70
                "additional_headers text, " + //71
                "m3u8_key_req integer default 0, " +  //72
                "initial_url text, " +     //73
                "secure_uri integer default 0, " + //74
                "additional_fields text, " + //75
                "moved integer default 0, " + //76
                "dir_is_folder integer default 0" + //77
                ")");
        // The unique (id, tag) pair allows only one row per thread id within a download tag.
        db.execSQL("create table threads(" +
                "_id integer primary key autoincrement, " +
                "id integer, " +
                "tag text, " +
                "start long, " +
                "end long, " +
                "finished long, " +
                "length long, " +
                "uri text, " +
                "uri_resoluted text, " +
                "position long, " +
                "m3u8key text, " +
                "m3u8iv text, " +
                "split_file_type integer default 0, " +
                "has_byte_range integer default 0, " +
                "content_encoding text, " +
                "m3u8_thread_type integer default 0, " +
                "m3u8_raw_url text, " +
                "unique (id, tag)" +
                ")");
        db.execSQL("create table credentials(" +
                "_id integer primary key autoincrement, domain text not null unique, " +
                "username text, password text, use_for_subdomain integer default 0" +
                ")");
        db.execSQL("create table app_version(" +
                "_id integer primary key autoincrement, version integer, day integer" +
                ")");
        db.execSQL("create table website_download_limit(" +
                "_id integer primary key autoincrement, domain text not null unique, " +
                "download_limit integer, download_link integer, referer_link integer" +
                ")");
        db.execSQL("create table hosts_files(" +
                "_id integer primary key autoincrement, " +
                "name text not null, " +
                "file_name text unique not null, " +
                "added long" +
                ")");
        db.execSQL("create table saved_pages(" +
                "_id integer primary key autoincrement, " +
                "saved long, " +
                "url text not null, " +
                "title text, " +
                "path text not null, " +
                "icon_path text, uuid text" +
                ")");
        db.execSQL("create table recent_folders(" +
                "_id integer primary key autoincrement, path text unique not null" +
                ")");
        db.execSQL("create table domain_whitelist(" +
                "_id integer primary key autoincrement, domain text unique not null" +
                ")");
        db.execSQL("create table host_sources(" +
                "_id integer primary key autoincrement, host text unique not null, selected int default 1" +
                ")");
        db.execSQL("create table host_whitelist(" +
                "_id integer primary key autoincrement, host text unique not null, selected int default 1" +
                ")");
        db.execSQL("create table protected_content_consent(" +
                "_id integer primary key autoincrement, host text unique not null, selected int default 1" +
                ")");
        db.execSQL("create table domain_disable_context_menu(" +
                "_id integer primary key autoincrement, domain text unique not null" +
                ")");
        db.execSQL("create table browser_tab_urls(tab_id integer primary key, url text not null, title text, d_mode integer default 0, order_id integer)");
        db.execSQL("create table banner_details(id integer primary key, shown_counter long default 0, icon text, " +
                "title text, action_text text, bg_color text, " +
                "a_bg_color text, t_text_color text, a_text_color text, ref_interval integer, disable integer default 0," +
                " url text, package_name text, tracking text, ignore_installed integer default 0, " +
                "countries text, no_countries text, " +
                "showIfPackagesInstalled text, showIfPackagesNotInstalled text, " +
                "o_package_name text, deep_link text, strict_country integer default 0, version integer default 0, is_ad integer default 0," +
                " start_time_epoch long default 0, end_time_epoch long default 0" +
                ")");
        db.execSQL("create table domain_part_limit(_id integer primary key autoincrement, domain text not null unique, " +
                "part_limit integer default 0, use_for_subdomain integer default 0)");
        db.execSQL("create table site_settings(_id integer primary key autoincrement, domain text not null unique, " +
                "features long default 0, one_bit_store long default 0, four_bit_store long default 0, four_bit_store1 long default 0," +
                " useragent text, additional_extensions text, additional_contenttypes text)");

        db.execSQL("create table browser_shortcut_menu_strip(_id integer primary key autoincrement, action_id integer, " +
                "label text, data text, data2 integer default 0, apply_icon_color integer default 0)");
        // This table has no key or unique constraint, so duplicate rows are accepted.
        db.execSQL("create table browser_download_button_injection(script_id integer, url text, domain text, " +
                "match_condition text, disable_def_av_capture integer default 1, script text)");
        db.execSQL("create table adblocker_filter_source_details(uuid text primary key, enabled integer, name text, source_type integer, " +
                "source_url text, source_size long default 0, source_last_modified long default 0, local_path text, local_size long default 0, " +
                "local_last_updated long default 0, total_filter_count integer default 0, last_status_text text, " +
                "order_id integer)");
        db.execSQL("create table incognito_browser_tab_urls(tab_id integer primary key, url text not null, title text, d_mode integer default 0, order_id integer)");
        db.execSQL("create table url_app_mapping_details(_id integer primary key autoincrement, domain text unique not null, mapping text not null)");
        // A domain may have many addresses, but each domain and ip pair is stored once.
        db.execSQL("create table dns_resolution(_id integer primary key autoincrement, domain text not null, " +
                "ip text not null, unique (domain, ip)" +
                ")");

        // Runs after all tables exist because these calls write rows into them.
        populateDefaults(db);
        // Not forced: a new database has no mappings to keep, so the asset file alone fills the
        // table.
        populateUrlAppMapping(db, false);
    }

    /**
     * Returns sources ordered by order_id and raises maxUuid to the largest order_id seen; it
     * never lowers it, so the caller's start value acts as a floor. Any read failure returns an
     * empty list, discarding rows already read.
     */
    public static List loadFilterSources(final SQLiteDatabase database, final boolean updateDefaultLocalFilterPath, final AtomicInteger maxUuid) {
        Cursor cursor = null;
        final List<AdblockFilterSource> sourceList;
        final Map<String, String> sourceUpdateLocalPathList;
        try {
            sourceList = new ArrayList<>((cursor = database.rawQuery("select * from adblocker_filter_source_details order by order_id", null)).getCount());
            sourceUpdateLocalPathList = new HashMap<>(cursor.getCount());
            AdblockFilterSource filterSource;
            String tempDefaultLocalFilterPath;
            while (cursor.moveToNext()) {
                filterSource = new AdblockFilterSource(cursor.getString(cursor.getColumnIndex("uuid")),
                        cursor.getInt(cursor.getColumnIndex("order_id")));
                filterSource.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
                filterSource.setName(cursor.getString(cursor.getColumnIndex("name")));
                filterSource.setSourceType(cursor.getInt(cursor.getColumnIndex("source_type")));
                filterSource.setSourceUrl(cursor.getString(cursor.getColumnIndex("source_url")));
                filterSource.setSourceSize(cursor.getLong(cursor.getColumnIndex("source_size")));
                filterSource.setSourceLastModified(cursor.getLong(cursor.getColumnIndex("source_last_modified")));
                filterSource.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
                filterSource.setLocalSize(cursor.getLong(cursor.getColumnIndex("local_size")));
                filterSource.setLocalLastUpdated(cursor.getLong(cursor.getColumnIndex("local_last_updated")));
                filterSource.setTotalFilterCount(cursor.getInt(cursor.getColumnIndex("total_filter_count")));
                filterSource.setLastStatusText(cursor.getString(cursor.getColumnIndex("last_status_text")));
                filterSource.setPathState(AppUtils.checkPath(filterSource.getLocalPath(true)));

                if (filterSource.getOrderId() > maxUuid.get()) {
                    maxUuid.set(filterSource.getOrderId());
                }

                // Sources without a stored local path get the default one
                if (TextUtils.isEmpty(filterSource.getLocalPath(false)) &&
                        !TextUtils.isEmpty(tempDefaultLocalFilterPath = AppUtils.getStorageHelper(AppUtils.getAppContext()).getDefaultFilterPath(filterSource.getUuid()))) {
                    filterSource.setLocalPath(tempDefaultLocalFilterPath);
                    sourceUpdateLocalPathList.put(filterSource.getUuid(), tempDefaultLocalFilterPath);
                }

                sourceList.add(filterSource);
            }
        } catch (Throwable e) {
            AppUtils.closeCursor(cursor);
            return new ArrayList<>(0);
        }
        try {
            if (updateDefaultLocalFilterPath && sourceUpdateLocalPathList.size() > 0) {
                if (AppUtils.isPathUsable(AppUtils.getStorageHelper(AppUtils.getAppContext()).getInitialPath())) {
                    new StringBuilder().append("Initial path - ").append(AppUtils.getStorageHelper(AppUtils.getAppContext()).getInitialPath());

                    boolean startedTransaction = false;
                    // The assignment inside the condition marks that this method opened the
                    // transaction, so only then does it commit and end it.
                    if (!database.inTransaction() && (startedTransaction = true)) {
                        database.beginTransaction();
                    }
                    try {
                        for (Map.Entry<String, String> entry : sourceUpdateLocalPathList.entrySet()) {
                            database.execSQL("update adblocker_filter_source_details set local_path = ? where uuid = ?", new Object[]{entry.getValue(), entry.getKey()});
                        }
                        if (startedTransaction) {
                            database.setTransactionSuccessful();
                        }
                    } finally {
                        if (startedTransaction) {
                            try {
                                // A failure to end the transaction is ignored so the loaded list
                                // is still returned.
                                database.endTransaction();
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
                // Pending updates are dropped even when the initial path was unusable, so they are
                // tried again on the next load.
                sourceUpdateLocalPathList.clear();
            }
        } catch (Throwable e) {
        }
        // The cursor stays open until here, after the update step.
        AppUtils.closeCursor(cursor);
        return sourceList;
    }

    /**
     * Returns 0 both for an empty table and when the query fails.
     */
    public static int countFilterSources(SQLiteDatabase database) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = database.rawQuery("select count(1) from adblocker_filter_source_details", null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * When not forced, the table is rebuilt from the asset file alone. Any failure, including a
     * missing asset, is caught before the replace, leaving the table as it was.
     */
    public static void populateUrlAppMapping(SQLiteDatabase database, boolean isForceUpdate) {
        try {
            // LinkedHashMap keeps insertion order, so stored rows keep their old order and new
            // asset entries follow them when the table is rewritten.
            final Map<String, String> urlAppMapping = new LinkedHashMap<>();
            if (isForceUpdate) {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("select domain, mapping from url_app_mapping_details order by _id", null);
                    while (cursor.moveToNext()) {
                        urlAppMapping.put(cursor.getString(cursor.getColumnIndex("domain")), cursor.getString(cursor.getColumnIndex("mapping")));
                    }
                } finally {
                    AppUtils.closeCursor(cursor);
                }
            }

            String tempLine, tempWebsite, tempPackage;
            String[] tempContetns;
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(AppUtils.getAppContext().getAssets().open("domain_app_mapping.txt")));
                while ((tempLine = bufferedReader.readLine()) != null) {
                    tempLine = tempLine.trim();
                    // Lines with fewer than two whitespace-separated fields are skipped; fields
                    // after the second are ignored.
                    if ((tempContetns = tempLine.split("\\s+")).length < 2) {
                        continue;
                    }
                    if (!TextUtils.isEmpty((tempWebsite = AppUtils.extractDomain(tempContetns[0].trim())))
                            && !TextUtils.isEmpty((tempPackage = tempContetns[1].trim()))
                            && !("intent".equalsIgnoreCase(tempWebsite))
                            && !urlAppMapping.containsKey(tempWebsite)) {
                        urlAppMapping.put(tempWebsite, tempPackage);
                    }
                }
            } finally {
                AppUtils.closeQuietly(bufferedReader);
            }

            // Clears the table and writes the merged map back, so entries not read from the table
            // or the file are gone.
            replaceUrlAppMapping(database, urlAppMapping);
            urlAppMapping.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void replaceUrlAppMapping(SQLiteDatabase database, Map<String, String> data) {
        boolean startedTransaction = false;
        // Only begins and commits its own transaction when none is open; inside a caller's
        // transaction the delete and inserts commit or roll back with that caller.
        if (!database.inTransaction() && (startedTransaction = true)) {
            database.beginTransaction();
        }
        try {
            database.delete("url_app_mapping_details", null, null);
            try {
                // Resets the autoincrement counter so new _id values start again from 1; a failure
                // here is ignored and does not stop the replace.
                database.execSQL("delete from sqlite_sequence where name='url_app_mapping_details'");
            } catch (Exception e) {

            }

            // Rows are inserted in batches of "select ... union all select ..." statements
            Boolean isInsertPending = null;
            StringBuilder stringBuilder = new StringBuilder("insert into url_app_mapping_details(domain,mapping) select ");
            int rowCount = 0;
            for (Map.Entry<String, String> entry : data.entrySet()) {
                DownloadInfoDao.appendStringField(stringBuilder, "domain", entry.getKey());
                DownloadInfoDao.appendStringFieldOpt(stringBuilder, "mapping", entry.getValue(), false);
                stringBuilder.append(" union all select ");
                isInsertPending = Boolean.TRUE;
                // Flushes after 451 rows, which keeps each compound select below SQLite's default
                // limit of 500 terms.
                if (++rowCount > 450) {
                    isInsertPending = Boolean.FALSE;
                    // Drops the trailing " union all select ", which is exactly 18 characters, so
                    // the statement ends on the last row's select.
                    database.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18));
                    stringBuilder.setLength(0); //clear buffer for new insert query
                    stringBuilder.append("insert into url_app_mapping_details(domain,mapping) select ");
                    rowCount = 0;
                }
            }
            // Runs the last partial batch; with 451 rows the loop has already flushed them all and
            // nothing is left here.
            if (isInsertPending != null && isInsertPending.booleanValue()) {
                database.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18));
            }

            if (startedTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (startedTransaction) {
                database.endTransaction();
            }
        }
    }

    public static void appendStringField(StringBuilder buffer, String columnAlias, String value) {
        appendStringFieldOpt(buffer, columnAlias, value, true);
    }

    /**
     * Builds one "'value' as alias" term for the insert-select batches; the caller passes false
     * for the last column of a row, so no comma comes before " union all select ".
     */
    public static void appendStringFieldOpt(StringBuilder buffer, String columnAlias, String value, boolean appendComma) {
        buffer.append("'");
        // Doubles single quotes so the value stays one SQL literal, e.g. O'Neil becomes 'O''Neil';
        // null is written as an empty string, not SQL NULL.
        buffer.append(value == null ? "" : value.replaceAll("'", "''"));
        buffer.append("' as ").append(columnAlias);
        if (appendComma) {
            buffer.append(",");
        }
    }

    /**
     * Booleans are written as 1 or 0, matching the integer flag columns.
     */
    public static void appendBooleanField(StringBuilder buffer, String columnAlias, boolean value) {
        buffer.append(value ? 1 : 0).append(" as ").append(columnAlias).append(",");
    }

    public static void appendBooleanFieldOpt(StringBuilder buffer, String columnAlias, boolean value, boolean appendComma) {
        buffer.append(value ? 1 : 0).append(" as ").append(columnAlias);
        if (appendComma) {
            buffer.append(",");
        }
    }

    public static void appendLongField(StringBuilder buffer, String columnAlias, long value) {
        buffer.append(value).append(" as ").append(columnAlias).append(",");
    }

    public static void appendLongFieldOpt(StringBuilder buffer, String columnAlias, long value, boolean appendComma) {
        buffer.append(value).append(" as ").append(columnAlias);
        if (appendComma) {
            buffer.append(",");
        }
    }

    public static void appendDoubleField(StringBuilder buffer, String columnAlias, double value) {
        buffer.append(value).append(" as ").append(columnAlias).append(",");
    }

    public static void appendDoubleFieldOpt(StringBuilder buffer, String columnAlias, double value, boolean appendComma) {
        buffer.append(value).append(" as ").append(columnAlias);
        if (appendComma) {
            buffer.append(",");
        }
    }
}
