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
import android.content.ContentValues;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.aspsine.multithreaddownload.StringPair;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import android.util.Log;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.Collections;
import java.util.Comparator;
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
import java.util.Iterator;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import java.util.LinkedList;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.util.UUID;
import android.util.Base64;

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
        insertDefaultFilters(db);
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
                filterSource.setPathState(AppUtils.isValidPath(filterSource.getLocalPath(true)));

                if (filterSource.getOrderId() > maxUuid.get()) {
                    maxUuid.set(filterSource.getOrderId());
                }

                // Sources without a stored local path get the default one
                if (TextUtils.isEmpty(filterSource.getLocalPath(false)) &&
                        !TextUtils.isEmpty(tempDefaultLocalFilterPath = AppUtils.getSettings(AppUtils.getAppContext()).getDefaultFilterPath(filterSource.getUuid()))) {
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
                if (AppUtils.isValidPath(AppUtils.getSettings(AppUtils.getAppContext()).getInitialPath())) {
                    new StringBuilder().append("Initial path - ").append(AppUtils.getSettings(AppUtils.getAppContext()).getInitialPath());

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
                    if (!TextUtils.isEmpty((tempWebsite = AppUtils.getDomainName(tempContetns[0].trim())))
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

/**
 * Seeds the ad-blocker source table with the built-in filter lists, numbered 1 to 27 in display
 * order. Each insert is wrapped on its own, so a row that fails, for example one whose uuid is
 * already stored, is skipped and the rest are still tried.
 */
public static void insertDefaultFilters(SQLiteDatabase db) {
	// Used both as the "enabled" value (1) and as the base of order_id, so the first row gets
	// order 1. Changing it shifts every order_id and the enabled flag of most rows together.
	final int data_version = 1;
	
	// True only when this method opened the transaction itself. When the caller already holds one,
	// this method neither commits nor ends it, and the caller's transaction decides the outcome.
	boolean inTransaction = false;
	
	if (!db.inTransaction()) {
		inTransaction = true;
		db.beginTransaction();
	}
	
	// Building the argument array happens inside the try, so a failure while resolving the local
	// filter path also drops just that one row.
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { AppUtils.uuidKey, data_version, "1DM filters", SourceType.WEB.getValue(), "https://lists.example/filters.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath(AppUtils.uuidKey), data_version });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID2", data_version, "EasyList", SourceType.WEB.getValue(), "https://easylist.to/easylist/easylist.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID2"), data_version+1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID3", data_version, "uBlock filters", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/filters.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID3"), data_version+2 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID4", data_version, "AdGuard Base filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/2_without_easylist.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID4"), data_version+3 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID5", data_version, "EasyPrivacy", SourceType.WEB.getValue(), "https://easylist.to/easylist/easyprivacy.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID5"), data_version+4 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID6", data_version, "Peter Lowe's Ad and tracking server list", SourceType.WEB.getValue(), "https://pgl.yoyo.org/adrervers/serverlist.php?hostformat=hosts&showintro=1&mimetype=plaintext", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID6"), data_version+5 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID7", data_version, "AakList (Anti-Adblock Killer)", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/reek/anti-adblock-killer/master/anti-adblock-killer-filters.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID7"), data_version+6 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID8", data_version, "Adblock Warning Removal List", SourceType.WEB.getValue(), "https://easylist-downloads.adblockplus.org/antiadblockfilters.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID8"), data_version+7 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID9", data_version, "uBlock filters – Unbreak", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/unbreak.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID9"), data_version+8 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID10", data_version, "AdGuard Mobile Ads filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/11.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID10"), data_version+9 });
	} catch (Throwable e) {
		
	}
	
	try {
		// Here enabled is a literal 0, so this list is stored but switched off. UUID12, UUID14,
		// UUID18 and UUID19 are the other rows seeded as disabled.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID11", 0, "uBlock filters – Badware risks", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/badware.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID11"), data_version+10 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID12", 0, "uBlock filters – Privacy", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/privacy.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID12"), data_version+11 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID13", data_version, "uBlock filters – Resource abuse", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/resource-abuse.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID13"), data_version+12 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID14", 0, "Online Malicious URL Blocklist", SourceType.WEB.getValue(), "https://malware-filter.gitlab.io/malware-filter/urlhaus-filter-online.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID14"), data_version+13 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID15", data_version, "AdGuard Annoyances", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/14.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID15"), data_version+14 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID16", data_version, "Fanboy's Annoyance List", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-annoyance.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID16"), data_version+15 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID17", data_version, "uBlock filters – Annoyances", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/annoyances.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID17"), data_version+16 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID18", 0, "Easylist Cookie List", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-cookiemonster.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID18"), data_version+17 });
	} catch (Throwable e) {
		
	}
	
	// Must equal the order_id of the last row above (UUID18, order 18). insertFilters numbers its
	// rows from here, as 19 to 25.
	int order_id = data_version+17;
	
	try {
		// force skips the last-order check, so the regional rows are always attempted on a fresh
		// seed.
		insertFilters(db, order_id, true);
		
		try {
			// insertFilters cannot change this local order_id, because Java passes it by value, so
			// it is still 18 here. Adding 8 gives 26, which continues directly after UUID25 at 25.
			// Adding a row to insertFilters means raising these offsets too.
			db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
					+ " values(?, ?, ?, ?, ?, ?, ?)",
					new Object[] { "UUID26", data_version, "OISD Abp Full", SourceType.WEB.getValue(), "https://abp.oisd.nl",
						AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID26"), order_id+8 });
		} catch (Throwable e) {
			
		}
		
		try {
			db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
					+ " values(?, ?, ?, ?, ?, ?, ?)",
					new Object[] { "UUID27", data_version, "FFAdblock (Anti-Adblock Killer)", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/bogachenko/fuckfuckadblock/master/fuckfuckadblock.txt", 
						AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID27"), order_id+9 });
		} catch (Throwable e) {
			
		}			
		
		// Reached only if no exception escaped the inserts above. Otherwise endTransaction runs
		// without this mark and the whole seed is rolled back, but only when this method owns the
		// transaction.
		if (inTransaction)
			db.setTransactionSuccessful();
	} finally {
		// The finally makes sure a transaction opened here is always closed, even when an
		// exception escapes.
		if (inTransaction)
			db.endTransaction();
	}
}

/**
 * The highest order_id of the stored filter sources; 0 for an empty table or when the query fails.
 */
public static int getLastOrderId(SQLiteDatabase db) {
	Cursor cursor = null;
	try {
		cursor = db.rawQuery("select max(order_id) from adblocker_filter_source_details", null);
		if (cursor.moveToNext()) {
			return cursor.getInt(0);
		}
	} catch (Throwable e) {
	} finally {
		AppUtils.closeCursor(cursor);
	}
	return 0;
}

/**
 * Lets a caught throwable leave a method that declares none: runtime exceptions and errors are
 * thrown as they are, anything else comes back wrapped in a RuntimeException for the caller to throw.
 */
static RuntimeException rethrow(Throwable thrown) {
	if (thrown instanceof RuntimeException) {
		throw (RuntimeException) thrown;
	}
	if (thrown instanceof Error) {
		throw (Error) thrown;
	}
	return new RuntimeException(thrown);
}

// Inserts the regional filter sources after the given order id; unless forced, only when
// that order id is the last one stored.
public static void insertFilters(SQLiteDatabase db, int order_id, boolean force) {
	// Callers other than the seed can use the order id of the last stored row as the starting
	// point. This keeps the regional rows from being appended after some other row.
	if (!force && getLastOrderId(db) != order_id)
		return;
	
	try {
		// The assignment inside the argument list moves order_id forward as each row is built.
		// Starting from 18, this row gets 19, and each later row gets the next number.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID19", 0, "1Hosts (Lite)", SourceType.WEB.getValue(), "https://badmojr.github.io/1Hosts/Lite/hosts.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID19"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID20", 1, "Fanboy's Indian filter", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-indian.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID20"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID21", 1, "AdGuard Turkish filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/windows/filters/13.txt?id=13", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID21"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID22", 1, "ABPindo Indonesian filter", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/ABPindo/indonesianadblockrules/master/subscriptions/abpindo.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID22"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID23", 1, "AdGuard Russian filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/windows/filters/1.txt?id=1", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID23"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID24", 1, "AdGuard Spanish/Portuguese filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/9.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID24"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		// The last row only reads order_id + 1 without storing it, because nothing follows.
		// Starting from 18, it gets 25. Any row added after it must switch back to the assigning
		// form, or two rows would share the same order.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID25", 1, "EasyList German filter", SourceType.WEB.getValue(), "https://easylist-downloads.adblockplus.org/easylistgermany.txt", 
					AppUtils.getSettings(AppUtils.getAppContext()).getFilterPath("UUID25"), order_id + 1 });
	} catch (Throwable e) {
		
	}		
}

    /**
     * Each step runs when oldVersion is below its number, so one call applies every later step in
     * ascending order. Later steps can rely on tables that earlier steps create. A version-1
     * database runs all of them, while a version-70 database runs only the last one.
     */
    public static void upgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Steps that only add columns go through execSqlSafely. Steps that replace a table use
            // DROP IF EXISTS followed by create. That means re-running such a step discards the
            // rows already in that table.
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN length long");
        }
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS credentials");
            // This create already includes use_for_subdomain, so a database below version 3
            // reaches the version-33 ALTER with that column present.
            db.execSQL("create table credentials(_id integer primary key autoincrement, "
                    + "domain text not null unique, username text, password text, use_for_subdomain integer" +
                    " default 0)");
        }
        if (oldVersion < 7) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN hidden integer");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN m3u8threadnum integer");
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN uri text");
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN position long");
        }
        if (oldVersion < 8) {
            db.execSQL("DROP TABLE IF EXISTS app_version");
            db.execSQL("create table app_version(_id integer primary key autoincrement, "
                    + "version integer, day integer)");
        }

        if (oldVersion < 9) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN ordernum integer");
        }

        if (oldVersion < 10) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN is_torrent integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN is_sequential integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN file_priorities text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN file_progress text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN new_trackers text");

            // A limit of 0 is the default for rows that existed before this step.
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN torrent_down_limit integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN torrent_up_limit integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN torrent_seeders integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN torrent_leechers integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN torrent_finished long default 0");
        }

        if (oldVersion < 11) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN info_hash text");
        }

        if (oldVersion < 12) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN use_referer integer default 0");
        }

        if (oldVersion < 13) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN referer_orig text");
        }

        if (oldVersion < 14) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN use_db_resume integer default 0");
        }

        if (oldVersion < 15) {
            db.execSQL("DROP TABLE IF EXISTS website_download_limit");
            db.execSQL("create table website_download_limit(_id integer primary key autoincrement, "
                    + "domain text not null unique, download_limit integer, download_link integer, referer_link integer)");
        }

        if (oldVersion < 16) {
            db.execSQL("DROP TABLE IF EXISTS hosts_files");
            db.execSQL("create table hosts_files(_id integer primary key autoincrement, "
                    + "name text not null, file_name text unique not null, added long)");
        }

        if (oldVersion < 17) {
            // Downloads that existed before this step read as scheduled, because the default is 1.
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN scheduled integer default 1");
        }

        if (oldVersion < 18) {
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN m3u8key text");
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN m3u8iv text");
        }

        if (oldVersion < 19) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN cookies text");
        }

        if (oldVersion < 20) {
            db.execSQL("DROP TABLE IF EXISTS saved_pages");
            // This create already includes uuid, so a database below version 20 also meets the
            // version-57 ALTER with the column present.
            db.execSQL("create table saved_pages(_id integer primary key autoincrement, "
                    + "saved long, url text not null, title text, path text not null, " +
                    "icon_path text, uuid text)");
        }


        if (oldVersion < 21) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN thread_count_user integer default 0");
        }




        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS recent_folders");
            db.execSQL("create table recent_folders(_id integer primary key autoincrement, "
                    + "path text unique not null)");
        }


        if (oldVersion < 24) {
            db.execSQL("DROP TABLE IF EXISTS domain_whitelist");
            db.execSQL("create table domain_whitelist(_id integer primary key autoincrement, "
                    + "domain text unique not null)");
        }



        if (oldVersion < 25) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN original_name text");
        }

        if (oldVersion < 26) {
            db.execSQL("DROP TABLE IF EXISTS host_sources");
            db.execSQL("create table host_sources(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
        }

        if (oldVersion < 27) {
            db.execSQL("DROP TABLE IF EXISTS host_whitelist");
            db.execSQL("create table host_whitelist(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
            db.execSQL("DROP TABLE IF EXISTS protected_content_consent");
            db.execSQL("create table protected_content_consent(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
        }

        if (oldVersion < 28) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN old_parts_type integer default 0");
            // Only rows present at upgrade time get old_parts_type = 1. Rows inserted later take
            // the column default of 0, which is how old and new downloads are told apart. A
            // failure here is swallowed so the remaining steps still run.
            try {
                db.execSQL("update downloads set old_parts_type = 1");
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 29) {
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN split_file_type integer default 0");
        }

        if (oldVersion < 30) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN old_m3u8_type integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN has_no_audio integer default 0");
            // Same split as version 28: existing downloads are marked 1 and new ones default to 0.
            try {
                db.execSQL("update downloads set old_m3u8_type = 1");
            } catch (Throwable th) {

            }
        }


        if (oldVersion < 31) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN advance_download_method integer default 1");
        }

        if (oldVersion < 32) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN link_type integer default 0");
        }

        if (oldVersion < 33) {
            // The credentials create in the version-3 step already declares this column. For
            // databases below 3, this ALTER therefore meets an existing column.
            execSqlSafely(db, "ALTER TABLE credentials ADD COLUMN use_for_subdomain integer default 0");
        }

        if (oldVersion < 34) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN special_type integer default 0");
        }

        if (oldVersion < 35) {
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN uri_resoluted text");
        }

        if (oldVersion < 36) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN new_torrent integer default 1");
        }

        if (oldVersion < 37) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN conversion_needed integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN runtime double default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN use_uuid4_parts integer default 1");
        }

        if (oldVersion < 38) {
            try {
                // host is unique, so the insert throws if the row already exists. That error is
                // swallowed so the upgrade continues.
                db.execSQL("insert into host_sources(host) values(?)", new Object[]{
                        "https://hostsfile.org/Downloads/hosts.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 39) {
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN has_byte_range integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN content_encoding text");
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN content_encoding text");
        }

        if (oldVersion < 40) {
            try {
                db.execSQL("delete from host_sources where host = ?", new Object[]{
                        "https://raw.githubusercontent.com/EnergizedProtection/block/master/unified/formats/domains.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 41) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN move_file integer default 0");
        }

        if (oldVersion < 42) {
            db.execSQL("DROP TABLE IF EXISTS domain_disable_context_menu");
            db.execSQL("create table domain_disable_context_menu(_id integer primary key autoincrement, "
                    + "domain text unique not null)");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN active_time long default 0");
        }

        if (oldVersion < 43) {
            try {
                db.execSQL("delete from host_sources where host = ?", new Object[]{
                        "https://hosts-file.net/ad_servers.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 44) {
            db.execSQL("DROP TABLE IF EXISTS browser_tab_urls");
            // d_mode and order_id are already part of this create. The version-47 and version-58
            // ALTERs meet them as existing columns when the database started below 44.
            db.execSQL("create table browser_tab_urls(tab_id integer primary key, "
                    + "url text not null, title text, d_mode integer default 0, order_id integer)");


            db.execSQL("DROP TABLE IF EXISTS banner_details");
            // This create already contains every column that versions 45, 56, 66, 68 and 69 add
            // later. On databases below 44 those ALTERs hit columns that are already present.
            db.execSQL("create table banner_details(id integer primary key, " +
                    "shown_counter long default 0, " +
                    "icon text, " +
                    "title text, " +
                    "action_text text, " +
                    "bg_color text, " +
                    "a_bg_color text, " +
                    "t_text_color text, " +
                    "a_text_color text, " +
                    "ref_interval integer, " +
                    "disable integer default 0, " +
                    "url text, " +
                    "package_name text, " +
                    "tracking text, " +
                    "ignore_installed integer default 0, " +
                    "countries text, " +
                    "no_countries text, " +
                    "showIfPackagesInstalled text, " +
                    "showIfPackagesNotInstalled text, " +
                    "o_package_name text, " +
                    "deep_link text, " +
                    "strict_country integer default 0, " +
                    "version integer default 0, " +
                    "is_ad integer default 0, " +
                    "start_time_epoch long default 0, " +
                    "end_time_epoch long default 0)");
        }

        if (oldVersion < 45) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN audio_uri text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN is_m3u8 integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN is_m3u8_encrypted integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN is_split_type integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN part_count integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN m3u8_percent_completeion integer default 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN thread_percents text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN version integer default 0");
            // These four banner_details ALTERs only add anything for databases that were already
            // between versions 44 and 45.
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN o_package_name text");
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN deep_link text");
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN strict_country integer default 0");
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN version integer default 0");

            db.execSQL("DROP TABLE IF EXISTS domain_part_limit");
            db.execSQL("create table domain_part_limit(_id integer primary key autoincrement, "
                    + "domain text not null unique, part_limit integer default 0, use_for_subdomain integer " +
                    "default 0)");
        }

        if (oldVersion < 46) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required integer default" +
                    " 0");
        }

        if (oldVersion < 47) {
            execSqlSafely(db, "ALTER TABLE browser_tab_urls ADD COLUMN d_mode integer default 0");

            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN identifier text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required_audio integer " +
                    "default" +
                    " 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required_video integer " +
                    "default" +
                    " 0");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN additional_headers text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN m3u8_key_req integer default 0");
            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN m3u8_thread_type integer default 0");


            db.execSQL("DROP TABLE IF EXISTS site_settings");
            // four_bit_store1 is part of this create, so the version-61 ALTER meets an existing
            // column on databases below 47.
            db.execSQL("create table site_settings(_id integer primary key autoincrement, " +
                    "domain text not null unique, features long default 0, one_bit_store long " +
                    "default 0, " +
                    "four_bit_store long default 0, " +
                    "four_bit_store1 long default 0, " +
                    "useragent text, " +
                    "additional_extensions text, " +
                    "additional_contenttypes text)");
        }


        if (oldVersion < 48) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN initial_url text");
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN secure_uri integer default 0");


            execSqlSafely(db, "ALTER TABLE threads ADD COLUMN m3u8_raw_url text");
        }

        if (oldVersion < 49) {
            db.execSQL("DROP TABLE IF EXISTS browser_shortcut_menu_strip");
            // apply_icon_color and data2 are already in this create. The version-52 and version-64
            // ALTERs find them present on databases below 49.
            db.execSQL("create table browser_shortcut_menu_strip(_id integer primary key " +
                    "autoincrement, " +
                    "action_id integer, label text, data text, data2 integer default 0, " +
                    "apply_icon_color integer default 0)");
        }

        if (oldVersion < 50) {
            db.execSQL("DROP TABLE IF EXISTS browser_download_button_injection");
            db.execSQL("create table browser_download_button_injection(script_id " +
                    "integer, url text, domain text, match_condition text, " +
                    "disable_def_av_capture integer default 1, script text)");
        }


        if (oldVersion < 51) {
            db.execSQL("DROP TABLE IF EXISTS adblocker_filter_source_details");
            // Rows are keyed by the text uuid rather than an autoincrement id. The inserts in
            // later steps rely on that key.
            db.execSQL("create table adblocker_filter_source_details(" +
                    "uuid text primary key, " +
                    "enabled integer, " +
                    "name text, " +
                    "source_type integer, " +
                    "source_url text, " +
                    "source_size long default 0, " +
                    "source_last_modified long default 0, " +
                    "local_path text, " +
                    "local_size long default 0, " +
                    "local_last_updated long default 0, " +
                    "total_filter_count integer default 0, " +
                    "last_status_text text, " +
                    "order_id integer)");

            // The table must exist before seeding, which is why this call follows the create.
            insertDefaultFilters(db);
        }

        if (oldVersion < 52) {
            execSqlSafely(db, "ALTER TABLE browser_shortcut_menu_strip ADD COLUMN apply_icon_color integer default 0");
        }

        if (oldVersion < 53) {
            insertFilters(db, 18, false);
        }

        if (oldVersion < 54) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN additional_fields text");
        }



        if (oldVersion < 56) {
            try {
                // Turns on the listed sources if they exist. Because the prefs removal shares this
                // try, it is skipped whenever the update throws.
                db.execSQL("update adblocker_filter_source_details set enabled = 1 where uuid in(" +
                        "'UUID10', 'UUID20', 'UUID21', 'UUID22', 'UUID23', 'UUID24', 'UUID25')");
                AppUtils.getPrefs(AppUtils.getAppContext()).remove("abf_auto_download_last_run_new");
            } catch (Throwable th) {
                th.printStackTrace();
            }

            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN is_ad integer default 0");
        }

        if (oldVersion < 57) {
            execSqlSafely(db, "ALTER TABLE saved_pages ADD COLUMN uuid text");
        }

        if (oldVersion < 58) {
            execSqlSafely(db, "ALTER TABLE browser_tab_urls ADD COLUMN order_id integer");
            try {
                // Existing tabs had no order_id. Copying tab_id gives them an order that matches
                // their ids, for example tabs 3, 5, 9 get order_id 3, 5, 9.
                db.execSQL("update browser_tab_urls set order_id = tab_id");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        if (oldVersion < 59) {
            db.execSQL("DROP TABLE IF EXISTS incognito_browser_tab_urls");
            db.execSQL("create table incognito_browser_tab_urls(tab_id integer primary key, " +
                    "url text not null, title text, d_mode integer default 0, order_id integer)");
        }

        if (oldVersion < 60) {
            try {
                // Same pattern as version 56: enable the listed uuids, then drop the same prefs
                // key.
                db.execSQL("update adblocker_filter_source_details set enabled = 1 where uuid in(" +
                        "'UUID13', 'UUID15', 'UUID16', 'UUID17')");
                AppUtils.getPrefs(AppUtils.getAppContext()).remove("abf_auto_download_last_run_new");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        if (oldVersion < 61) {
            execSqlSafely(db, "ALTER TABLE site_settings ADD COLUMN four_bit_store1 long default 0");


            boolean uuid26Present = false;
            boolean ffAdblockPresent = false;
            try {
                // orderId is passed to querySources before the inserts below draw from it. With
                // incrementAndGet each inserted row gets the next value: if orderId holds n,
                // UUID26 gets n+1 and UUID27 gets n+2, or just n+1 when only one is inserted.
                final AtomicInteger orderId = new AtomicInteger(0);
                Iterable<AdblockFilterSource> fss = loadFilterSources(db, false, orderId);
                // A source counts as present when either its uuid or its source address matches.
                // This stops a second copy being added when the uuid differs.
                for (AdblockFilterSource fs : fss) {
                    String sourceUrl = AppUtils.substringBefore(AppUtils.extractHost(fs.getSourceUrl()),
                            "/");
                    if ("UUID26".equalsIgnoreCase(fs.getUuid())
                            || "abp.oisd.nl".equalsIgnoreCase(sourceUrl)) {
                        uuid26Present = true;
                    } else if ("UUID27".equalsIgnoreCase(fs.getUuid())
                            || "raw.githubusercontent.com/example-user/fuckfuckadblock/master/fuckfuckadblock.txt".equalsIgnoreCase(sourceUrl)) {
                        ffAdblockPresent = true;
                    }
                }

                if (!uuid26Present) {
                    try {
                        db.execSQL("insert into adblocker_filter_source_details(" +
                                        "uuid, enabled, name, source_type, source_url, local_path, order_id) " +
                                        "values(?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                "UUID26", 1, "OISD Abp Full",
                                SourceType.WEB.getId(), "https://abp.oisd.nl",
                                AppUtils.getSettings(AppUtils.getAppContext())
                                        .getFilterPath("UUID26"), orderId.incrementAndGet()
                        });
                    } catch (Throwable th) {
                    }
                }

                if (!ffAdblockPresent) {
                    try {
                        db.execSQL("insert into adblocker_filter_source_details(" +
                                        "uuid, enabled, name, source_type, source_url, local_path, order_id) " +
                                        "values(?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                "UUID27", 1, "FFAdblock (Anti-Adblock Killer)", SourceType.WEB.getId(),
                                "https://raw.githubusercontent.com/example-user/fuckfuckadblock/master/fuckfuckadblock.txt",
                                AppUtils.getSettings(AppUtils.getAppContext())
                                        .getFilterPath("UUID27"), orderId.incrementAndGet()
                        });
                    } catch (Throwable th) {
                    }
                }

                // The prefs key is removed only when at least one source was inserted, or at least
                // attempted.
                if (!uuid26Present || !ffAdblockPresent) {
                    try {
                        AppUtils.getPrefs(AppUtils.getAppContext()).remove("abf_auto_download_last_run_new");
                    } catch (Throwable th) {
                    }
                }
            } catch (Throwable th) {
            }
        }

        if (oldVersion < 62) {
            db.execSQL("DROP TABLE IF EXISTS url_app_mapping_details");
            db.execSQL("create table url_app_mapping_details(_id integer primary key autoincrement, " +
                    "domain text unique not null, mapping text not null)");
        }

        if (oldVersion < 63) {
            // The true argument is specific to this step. The callee decides what it means.
            populateUrlAppMapping(db, true);
        }

        if (oldVersion < 64) {
            execSqlSafely(db, "ALTER TABLE browser_shortcut_menu_strip ADD COLUMN data2 integer default 0");
        }

        if (oldVersion < 65) {
            // Unlike its neighbours, this step has no try. An exception in these updates
            // propagates out of upgrade and stops the remaining steps. Each update rewrites only
            // rows whose source_url exactly equals the old value.
            db.execSQL("update adblocker_filter_source_details set source_url = ? where source_url = ?", new String[]{
                    "https://malware-filter.gitlab.io/malware-filter/urlhaus-filter-online.txt",
                    "https://filter-owner-a.example/malware-filter/urlhaus-filter-online.txt"
            });
            // Renames the source and points it at the new address in a single statement, so name
            // and source_url always change together.
            db.execSQL("update adblocker_filter_source_details set name = ?, source_url = ? where source_url = ?", new String[]{
                    "1Hosts (Lite)",
                    "https://filter-owner-b.example/1Hosts/Lite/hosts.txt",
                    "https://block.energized.pro/basic/formats/domains.txt"
            });
        }

        if (oldVersion < 66) {
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN no_countries text");
        }

        if (oldVersion < 67) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN moved integer default 0");
        }

        if (oldVersion < 68) {
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN showIfPackagesInstalled text");
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN showIfPackagesNotInstalled text");
        }

        if (oldVersion < 69) {
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN start_time_epoch long default 0");
            execSqlSafely(db, "ALTER TABLE banner_details ADD COLUMN end_time_epoch long default 0");
        }

        if (oldVersion < 70) {
            execSqlSafely(db, "ALTER TABLE downloads ADD COLUMN dir_is_folder integer default 0");
        }

        if (oldVersion < 71) {
            db.execSQL("DROP TABLE IF EXISTS dns_resolution");
            // A domain may map to several ips, but each (domain, ip) pair can appear only once.
            db.execSQL("create table dns_resolution(_id integer primary key autoincrement, " +
                    "domain text not null, " +
                    "ip text not null, unique (domain, ip))");
        }
    }





    /**
     * Matches tags case-insensitively by upper-casing both the column and the argument. For
     * example, tag "abc" removes rows tagged "ABC" or "Abc".
     */
    public void deleteByTag(String tag) {
        try {
            SQLiteDatabase db = getDatabase();
            // threads rows are deleted before downloads rows. If this delete throws, the downloads
            // delete is skipped and those rows remain.
            db.execSQL("delete from threads where upper(tag) = ?",
                    new Object[]{tag.toUpperCase()});

            db.execSQL("delete from downloads where upper(tag) = ?",
                    new Object[]{tag.toUpperCase()});
        } catch (Exception e) {

        }

    }

  public void clearDomainPartLimit() {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("domain_part_limit", null, null);
    AppUtils.notifyChanged(true);
    try {
      // Clearing sqlite_sequence restarts AUTOINCREMENT ids for this table. The error is ignored
      // because that table exists only once some table uses AUTOINCREMENT.
      db.execSQL("delete from sqlite_sequence where name='domain_part_limit'");
    } catch (Exception e) {
    }
  }

  public void deleteWebsiteDownloadLimit(final String domain) {
    try {
      // A blank domain returns before the change notification. A failed delete still notifies.
      if (AppUtils.isBlank(domain)) {
        return;
      }
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL(
          "delete from website_download_limit where lower(domain) = ?",
          new Object[] {domain});
    } catch (Exception e) {
    }
    AppUtils.notifyChanged(true);
  }

  /** Save filter collection into database */
  public void saveFilterSubscriptions(final Collection<AdblockFilterSource> subscriptions) {
    if (subscriptions == null || subscriptions.size() == 0) {
      return;
    }
    SQLiteDatabase db = getWritableDatabase();
    // Every subscription is written in one transaction unless the caller already holds one. With
    // an outer transaction, a failure partway through is rolled back by the caller.
    boolean t = !db.inTransaction();
    if (t) {
      db.beginTransaction();
    }
    try {
      for (AdblockFilterSource subscription : subscriptions) {
        saveFilterSubscription(subscription, db);
      }
      if (t) {
        db.setTransactionSuccessful();
      }
    } finally {
      if (t) {
        db.endTransaction();
      }
    }
  }

  /** Save single filter subscription into database */
  public void saveFilterSubscription(final AdblockFilterSource subscription) {
    saveFilterSubscription(subscription, null);
  }

  /** Save single filter subscription into database */
  public void saveFilterSubscription(final AdblockFilterSource subscription, SQLiteDatabase db) {
    if (subscription == null || TextUtils.isEmpty(subscription.getUuid())) {
      return;
    }
    // Manual subscriptions are never written to this table.
    if (subscription.getSourceType() == SourceType.MANUAL.getValue()) {
      return;
    }
    if (db == null) {
      db = getWritableDatabase();
    }
    boolean update = false;
    if (!TextUtils.isEmpty(subscription.getUuid())) {
      Cursor cursor = null;
      try {
        cursor =
            db.rawQuery(
                "select uuid from adblocker_filter_source_details where uuid = ? limit 1",
                new String[] {subscription.getUuid()});
        update = cursor.getCount() > 0;
      } finally {
        AppUtils.closeQuietly(cursor);
      }
    }
    ContentValues contentValues = new ContentValues();
    contentValues.put("enabled", subscription.isEnabled() ? 1 : 0);
    contentValues.put("name", subscription.getName());
    contentValues.put("source_type", subscription.getSourceType());
    contentValues.put("source_url", subscription.getSourceUrl());
    contentValues.put("source_size", subscription.getSourceSize());
    contentValues.put("source_last_modified", subscription.getSourceLastModified());
    contentValues.put("local_path", subscription.getLocalPath(false));
    contentValues.put("local_size", subscription.getLocalSize());
    contentValues.put("local_last_updated", subscription.getLocalLastUpdated());
    contentValues.put("total_filter_count", subscription.getTotalFilterCount());
    contentValues.put("last_status_text", subscription.getLastStatusText());
    contentValues.put("order_id", subscription.getOrderId());
    // This is an upsert keyed by uuid. The uuid column is set only on insert, because on update it
    // is the match key.
    if (update) {
      db.update(
          "adblocker_filter_source_details",
          contentValues,
          "uuid = ?",
          new String[] {subscription.getUuid()});
    } else {
      contentValues.put("uuid", subscription.getUuid());
      db.insert("adblocker_filter_source_details", null, contentValues);
    }
  }

  public void saveProtectedContentConsent(String host) {
    SQLiteDatabase db = getWritableDatabase();
    // Delete then insert keeps a single consent row per host, with selected = 1.
    db.execSQL("delete from protected_content_consent where host = ?", new Object[] {host});
    db.execSQL(
        "insert into protected_content_consent(host, selected) values(?, 1)", new Object[] {host});
  }

  public void saveBrowserTab(
      int tabId, String url, String title, boolean darkMode, int orderId) {
    try {
      // A null url is stored as an empty string.
      if (url == null) {
        url = "";
      }
      SQLiteDatabase db = getWritableDatabase();
      boolean exists = false;
      Cursor cursor = null;
      try {
        cursor =
            db.rawQuery(
                "select tab_id from browser_tab_urls where tab_id = ? limit 1",
                new String[] {String.valueOf(tabId)});
        exists = cursor.getCount() > 0;
      } catch (Throwable e) {
        e.printStackTrace();
      } finally {
        AppUtils.closeQuietly(cursor);
      }
      if (exists) {
        db.execSQL(
            "update browser_tab_urls set url = ?, title = ?, d_mode = ? where tab_id = ?",
            new Object[] {
              url,
              title,
              darkMode ? 1 : 0,
              tabId
            });
      } else {
        // order_id is written only on insert, so an update keeps the tab's original position. An
        // orderId of 0 or less falls back to tabId.
        db.execSQL(
            "insert into browser_tab_urls(tab_id, url, title, d_mode, order_id) values(?, ?, ?, ?, ?)",
            new Object[] {
              tabId,
              url,
              title,
              darkMode ? 1 : 0,
              orderId > 0 ? orderId : tabId
            });
      }
    } catch (Throwable e) {
    }
  }

  public void saveRecentFolder(String folderPath) {
    try {
      SQLiteDatabase db = getWritableDatabase();
      // The path is matched case-insensitively, then inserted again with its original case, so
      // each folder keeps one row under a new row id.
      db.execSQL(
          "delete from recent_folders where upper(path) = ?",
          new Object[] {folderPath.toUpperCase()});
      db.execSQL("insert into recent_folders(path) values(?)", new Object[] {folderPath});
    } catch (Throwable e) {
    }
  }

  public void saveDomainDisableContextMenu(String domain) {
    try {
      getWritableDatabase().execSQL(
          "insert into domain_disable_context_menu(domain) values(?)",
          new Object[] {domain.toLowerCase()});
    } catch (Throwable e) {
    }
  }

  public void saveHostWhitelist(Set<String> hosts) {
    final SQLiteDatabase db = getWritableDatabase();
    Boolean executed = null;
    final StringBuilder command = new StringBuilder();
    final String insertClause = "insert into host_whitelist(host) select ";
    command.append(insertClause);
    int count = 0;
    // A transaction is opened only when none is active. When nested, the caller's transaction
    // decides commit or rollback.
    boolean t = !db.inTransaction();
    if (t) {
      db.beginTransaction();
    }
    try {
      for (String host : hosts) {
        command.append("'");
        // Hosts are inlined as SQL string literals, so single quotes are doubled to keep each
        // literal closed.
        command.append(host.replaceAll("'", "''"));
        command.append("' as host union all select ");
        count++;
        executed = false;
        // Each statement carries at most 451 rows: the flush happens when the 451st host is
        // appended. For example, 452 hosts give one statement of 451 rows and a final one of 1.
        if (count > 450) {
          executed = true;
          // drop the trailing " union all select " and run the batch
          String query = command.substring(0, command.length() - 18);
          db.execSQL(query);
          command.setLength(0);
          command.append(insertClause);
          count = 0;
          continue;
        }
      }
      // executed is null only when hosts is empty, and true only when the last host closed a full
      // batch. In both cases nothing is left in the builder to run.
      if (executed != null && !executed) {
        String query = command.substring(0, command.length() - 18);
        db.execSQL(query);
      }
      if (t) {
        db.setTransactionSuccessful();
      }
    } finally {
      if (t) {
        db.endTransaction();
      }
    }
  }

  public int insertHostSource(String host) {
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL("insert into host_sources(host) values(?)", new Object[] {host});
    Cursor cc = null;
    int id = -1;
    try {
      // Returns -1 when no row matches. If the host occurs more than once, the first row the query
      // returns is used.
      cc = db.rawQuery("select _id from host_sources where host = ?", new String[] {host});
      if (cc.moveToNext()) {
        id = cc.getInt(cc.getColumnIndex("_id"));
      }
    } finally {
      AppUtils.closeQuietly(cc);
    }
    return id;
  }

  public int insertHostWhitelist(String host) {
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL("insert into host_whitelist(host) values(?)", new Object[] {host});
    Cursor cc = null;
    int id = -1;
    try {
      // Returns -1 when no row matches. If the host occurs more than once, the first row the query
      // returns is used.
      cc = db.rawQuery("select _id from host_whitelist where host = ?", new String[] {host});
      if (cc.moveToNext()) {
        id = cc.getInt(cc.getColumnIndex("_id"));
      }
    } finally {
      AppUtils.closeQuietly(cc);
    }
    return id;
  }

  public void insertHostWhitelistEntry(String host, boolean enabled) {
    getWritableDatabase()
        .execSQL(
            "insert into host_whitelist(host, selected) values(?, ?)",
            new Object[] {host, enabled ? 1 : 0});
  }

  public void deleteSiteSettings(final Set<Long> ids) {
    // split the ids into groups of at most 100 per statement
    final Map<Integer, Set<Long>> groups = new HashMap<>();
    Set<Long> set = null;
    int index = 0;
    for (Long id : ids) {
      set = groups.get(index);
      // A group is closed once it holds 100 ids. For example, 250 ids give three statements of
      // 100, 100 and 50 placeholders.
      if (set == null || set.size() > 99) {
        if (set != null) {
          index++;
        }
        set = new HashSet<>();
        groups.put(index, set);
      }
      set.add(id);
    }
    SQLiteDatabase db = getWritableDatabase();
    final boolean t = !db.inTransaction();
    if (t) {
      db.beginTransaction();
    }
    try {
      for (Set<Long> group : groups.values()) {
        db.execSQL("delete from site_settings where " +
            AppUtils.inClause("_id", group.size()),
            group.toArray(new Long[0]));
      }
      if (t) {
        db.setTransactionSuccessful();
      }
      // Listeners are notified only after every group's delete has run without throwing.
      AppUtils.reloadRules(AppUtils.getAppContext(), true);
    } finally {
      try {
        if (t) {
          db.endTransaction();
        }
      } catch (Throwable e) {
      }
    }
  }

  public void deleteOldDownloads(int days, boolean onlyCompleted) {
    // A negative day count deletes nothing.
    if (days < 0) {
      AppUtils.closeQuietly(null);
      return;
    }
    Cursor cc = null;
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      Set<String> set = new HashSet<>();
      // The cutoff is now minus whole days. For example, days = 7 subtracts 604,800,000 ms, and
      // days = 0 matches every row added before now.
      long tms =
          AppUtils.now()
              - TimeUnit.DAYS.toMillis(days);
      if (onlyCompleted) {
        // With onlyCompleted set, only rows whose state equals 105 are selected.
        final String completedQuery =
            "select tag, state from downloads where state = ? and cast(addedon as long) < ?";
        cc =
            db.rawQuery(
                completedQuery,
                new String[] {String.valueOf(105), String.valueOf(tms)});
      } else {
        final String allQuery = "select tag, state from downloads where cast(addedon as long) < ?";
        cc = db.rawQuery(allQuery, new String[] {String.valueOf(tms)});
      }
      while (cc.moveToNext()) {
        String tag = cc.getString(cc.getColumnIndex("tag"));
        // Tags are upper-cased to match upper(tag) in the deletes, and quotes are doubled because
        // the tags are inlined as literals. The set collapses duplicate tags.
        set.add(tag.toUpperCase().replace("'", "''"));
      }
      // The cursor is closed before the deletes run. The finally block closes it again on the
      // error path.
      AppUtils.closeQuietly(cc);
      if (set.size() > 0) {
        String tags = TextUtils.join("','", set);
        set.clear();
        StringBuilder sb = new StringBuilder();
        sb.append("delete from downloads where upper(tag) in('")
            .append(tags)
            .append("')");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("delete from threads where upper(tag) in('").append(tags).append("')");
        db.execSQL(sb.toString());
        sb.setLength(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AppUtils.closeQuietly(cc);
    }
  }

  public void deleteByIds(String tableName, Set<Long> ids) {
    if (TextUtils.isEmpty(tableName) || ids == null || ids.size() == 0) {
      return;
    }
    SQLiteDatabase db = getWritableDatabase();
    // The ids are Longs, so they are inlined without quoting. An empty table name or an empty id
    // set does nothing.
    String where = TextUtils.concat("_id in(", TextUtils.join(",", ids), ")").toString();
    db.delete(tableName, where, null);
  }

  public void clearSiteSettings() {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("site_settings", null, null);
    AppUtils.reloadRules(AppUtils.getAppContext(), true);
    try {
      // Resets the AUTOINCREMENT counter after the rows are gone. The error is ignored when
      // sqlite_sequence is absent.
      db.execSQL("delete from sqlite_sequence where name='site_settings'");
    } catch (Exception e) {
    }
  }

  public void clearBrowserTabUrls() {
    try {
      getWritableDatabase().delete("browser_tab_urls", null, null);
    } catch (Throwable e) {
    }
  }

  public void clearIncognitoBrowserTabUrls() {
    try {
      getWritableDatabase().delete("incognito_browser_tab_urls", null, null);
    } catch (Throwable e) {
    }
  }

  /**
   * Deletes all rows and resets the table's AUTOINCREMENT counter. An empty name does nothing.
   */
  public void clearTable(String tableName) {
    if (TextUtils.isEmpty(tableName)) {
      return;
    }
    SQLiteDatabase db = getWritableDatabase();
    db.delete(tableName, null, null);
    try {
      db.execSQL("delete from sqlite_sequence where name=?", new Object[] {tableName});
    } catch (Exception e) {
    }
  }

  public void deleteDownloadsByPathAndName(String path, String name) {
    Cursor cc = null;
    try {
      if (AppUtils.isBlank(path) || AppUtils.isBlank(name)) {
        return;
      }
      SQLiteDatabase db = getWritableDatabase();
      List<String> tags = new ArrayList<>();
      // Path and name are compared case-insensitively. Every matching download and its threads
      // rows are removed by tag.
      cc =
          db.rawQuery(
              "select tag from downloads where upper(path) = ? and upper(name) = ?",
              new String[] {path.toUpperCase(), name.toUpperCase()});
      while (cc.moveToNext()) {
        tags.add(cc.getString(cc.getColumnIndex("tag")).toUpperCase().replace("'", "''"));
      }
      AppUtils.closeQuietly(cc);
      if (tags.size() > 0) {
        String tagsX = TextUtils.join("','", tags);
        tags.clear();
        StringBuilder sb = new StringBuilder();
        sb.append("delete from downloads where upper(tag) in('").append(tagsX).append("')");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("delete from threads where upper(tag) in('").append(tagsX).append("')");
        db.execSQL(sb.toString());
        sb.setLength(0);
      }
    } catch (Exception ignored) {
    } finally {
      AppUtils.closeQuietly(cc);
    }
  }

  public void deleteIncognitoBrowserTabs(List<BrowserTab> downloads) {
    try {
      if (!AppUtils.isEmpty(downloads)) {
        // Tab ids are ints, so they are inlined without quoting.
        String where = TextUtils.concat(
            "delete from incognito_browser_tab_urls where tab_id in(",
            AppUtils.join(",", downloads, dl -> String.valueOf(((BrowserTab) dl).getTabId())),
            ")").toString();
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(where);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public boolean hasCredentials(String domain) {
    // A blank domain returns false without querying.
    if (AppUtils.isBlank(domain)) {
      return false;
    }
    SQLiteDatabase db = getReadableDatabase();
    boolean exists = false;
    Cursor cursor = null;
    try {
      cursor =
          db.rawQuery(
              "select username from credentials where lower(domain) = ? limit 1",
              new String[] {domain});
      exists = cursor.getCount() > 0;
    } finally {
      AppUtils.closeQuietly(cursor);
    }
    return exists;
  }

  public void deleteThreadsAndDownloads(List<String> tags) {
    try {
      if (tags == null || tags.size() == 0) {
        return;
      }
      SQLiteDatabase db = getWritableDatabase();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < tags.size(); i++) {
        // Builds a list like 'A', 'B' of upper-cased tags with doubled quotes, since the values
        // are inlined rather than bound.
        sb.append("'").append(tags.get(i).toUpperCase().replace("'", "''"));
        if (i == tags.size() - 1) {
          sb.append("'");
        } else {
          sb.append("', ");
        }
      }
      db.execSQL("delete from threads where upper(tag) in(" + sb.toString() + ")");
      db.execSQL("delete from downloads where upper(tag) in(" + sb.toString() + ")");
      sb.setLength(0);
    } catch (Exception e) {
    }
  }

  public List getDownloads(AtomicInteger count) {
    return loadFilterSources(getWritableDatabase(), true, count);
  }

  public Set<String> getUrlAppMappingDomains() {
    Cursor cursor = null;
    Set<String> domains = null;
    try {
      cursor =
          getReadableDatabase().rawQuery("select domain from url_app_mapping_details", null);
      domains = new HashSet<>(cursor.getCount());
      while (cursor.moveToNext()) {
        domains.add(cursor.getString(cursor.getColumnIndex("domain")));
      }
    } catch (Exception e) {
      // A read error yields an empty set, so callers never get null.
      domains = new HashSet<>(0);
    } finally {
      AppUtils.closeQuietly(cursor);
    }
    return domains;
  }

  public Map<String, String> getFilterSourceUrlToUuid() {
    Map<String, String> sourceUrlToUuid = null;
    Cursor cursor = null;
    try {
      cursor =
          getWritableDatabase()
              .rawQuery("select uuid, source_url from adblocker_filter_source_details", null);
      sourceUrlToUuid = new HashMap<>(cursor.getCount());
      while (cursor.moveToNext()) {
        // If two rows share a source_url, the later row's uuid wins. Query errors propagate to the
        // caller.
        sourceUrlToUuid.put(
            cursor.getString(cursor.getColumnIndex("source_url")),
            cursor.getString(cursor.getColumnIndex("uuid")));
      }
    } finally {
      AppUtils.closeQuietly(cursor);
    }
    return sourceUrlToUuid;
  }

  public boolean hasThread(String tag, int id) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cc = null;
    try {
      cc =
          db.rawQuery(
              "select * from threads where upper(tag) = ? and id = ? limit 1",
              new String[] {tag.toUpperCase(), "" + id});
      return cc.getCount() > 0;
    } finally {
      AppUtils.closeQuietly(cc);
    }
  }

  public List<String> getSelectedHostSources() {
    List<String> hosts = new ArrayList<>();
    Cursor cc = null;
    try {
      cc =
          getReadableDatabase()
              .rawQuery(
                  "select host from host_sources where selected > 0 order by _id asc", null);
      while (cc.moveToNext()) {
        hosts.add(cc.getString(cc.getColumnIndex("host")));
      }
    } catch (Exception e) {
    } finally {
      AppUtils.closeQuietly(cc);
    }
    return hosts;
  }

  public void enableBanners(Set<Long> ids) {
    try {
      if (ids == null || ids.size() == 0) {
        return;
      }
      // One bound placeholder per id. A null or empty set returns without touching the database.
      String query = TextUtils.concat("update banner_details set disable = 0 where ",
          AppUtils.inClause("id", ids.size())).toString();
      getWritableDatabase()
          .execSQL(query,
          ids.toArray(new Long[0]));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public AdblockFilterSource getFilterSubscription(String uuid) {
    Cursor cursor = null;
    try {
      cursor =
          getWritableDatabase()
              .rawQuery(
                  "select * from adblocker_filter_source_details where uuid = ? order by order_id limit 1",
                  new String[] {uuid});
      // Returns null when no row has this uuid.
      if (!cursor.moveToNext()) {
        return null;
      }
      AdblockFilterSource sub =
          new AdblockFilterSource(
              cursor.getString(cursor.getColumnIndex("uuid")),
              cursor.getInt(cursor.getColumnIndex("order_id")));
      sub.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
      sub.setName(cursor.getString(cursor.getColumnIndex("name")));
      sub.setSourceType(cursor.getInt(cursor.getColumnIndex("source_type")));
      sub.setSourceUrl(cursor.getString(cursor.getColumnIndex("source_url")));
      sub.setSourceSize(cursor.getLong(cursor.getColumnIndex("source_size")));
      sub.setSourceLastModified(
          cursor.getLong(cursor.getColumnIndex("source_last_modified")));
      sub.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
      sub.setLocalSize(cursor.getLong(cursor.getColumnIndex("local_size")));
      sub.setLocalLastUpdated(
          cursor.getLong(cursor.getColumnIndex("local_last_updated")));
      sub.setTotalFilterCount(
          cursor.getInt(cursor.getColumnIndex("total_filter_count")));
      sub.setLastStatus(cursor.getString(cursor.getColumnIndex("last_status_text")));
      sub.setNormalizedLocalPath(AppUtils.normalizePath(sub.getLocalPath(true)));
      // An empty stored local path is replaced by the one from the source details, when that one
      // is non-empty.
      if (TextUtils.isEmpty(sub.getLocalPath(false))) {
        String lp = AppUtils.getSettings(AppUtils.getAppContext())
          .getFilterPath(sub.getUuid());
        if (!TextUtils.isEmpty(lp)) {
          sub.setLocalPath(lp);
        }
      }
      return sub;
    } finally {
      AppUtils.closeQuietly(cursor);
    }
  }

  public Set<String> getHostWhitelist(IndexLookup indexLookup) {
    Set<String> hosts = new HashSet<>();
    Cursor cc = null;
    try {
      cc =
          getReadableDatabase()
              .rawQuery(
                  "select host from host_whitelist where selected > 0 order by _id asc", null);
      while (cc.moveToNext()) {
        // Each stored host is passed through indexLookup before being added. Hosts that map to the
        // same value collapse into one entry.
        hosts.add(indexLookup.lookup(cc.getString(cc.getColumnIndex("host"))));
      }
    } catch (Exception e) {
    } finally {
      AppUtils.closeQuietly(cc);
    }
    return hosts;
  }

  public void disableBanners(Set<Long> ids) {
    try {
      if (ids == null || ids.size() == 0) {
        return;
      }
      // One bound placeholder per id. A null or empty set returns without touching the database.
      String query = TextUtils.concat("update banner_details set disable = 1 where ",
              AppUtils.inClause("id", ids.size()))
          .toString();
      getWritableDatabase()
          .execSQL(query, ids.toArray(new Long[0]));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void deleteThreads(String tag) {
    try {
      getWritableDatabase()
          .execSQL("delete from threads where upper(tag) = ?", new Object[] {tag.toUpperCase()});
    } catch (Exception e) {
    }
  }

  public void setProtectedContentDenied(String host) {
    try {
      SQLiteDatabase db = getWritableDatabase();
      // Same replace pattern as saveProtectedContentConsent, but it records selected = 0.
      db.execSQL("delete from protected_content_consent where host = ?", new Object[] {host});
      db.execSQL(
          "insert into protected_content_consent(host, selected) values(?, 0)", new Object[] {host});
    } catch (Throwable e) {
    }
  }

  public boolean hasDomainPartLimit(String domain) {
    // A blank domain returns false without querying. Matching here is exact, including case.
    if (AppUtils.isBlank(domain)) {
      return false;
    }
    boolean exists = false;
    Cursor cursor = null;
    try {
      cursor =
          getReadableDatabase()
              .rawQuery(
                  "select domain from domain_part_limit where domain = ? limit 1",
                  new String[] {domain});
      exists = cursor.getCount() > 0;
    } finally {
      AppUtils.closeQuietly(cursor);
    }
    return exists;
  }

  public boolean hasDownload(String tag) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cc = null;
    try {
      cc =
          db.rawQuery(
              "select * from downloads where upper(tag) = ? limit 1",
              new String[] {tag != null ? tag.toUpperCase() : tag});
      return cc.getCount() > 0;
    } finally {
      AppUtils.closeQuietly(cc);
    }
  }

  public boolean hasHostsFile(String fileName) {
    SQLiteDatabase db = getReadableDatabase();
    boolean value = false;
    Cursor cursor = null;
    try {
      // The file name is matched case-insensitively. Any error yields false.
      cursor =
          db.rawQuery(
              "select * from hosts_files where upper(file_name) = ? limit 1",
              new String[] {fileName.toUpperCase()});
      value = cursor.getCount() > 0;
    } catch (Throwable e) {
    } finally {
      AppUtils.closeQuietly(cursor);
    }
    return value;
  }

  
  
  /**
   * The tab ids are joined with commas into the IN list. An empty list deletes nothing and opens
   * no database. Failures are only printed.
   */
  public void deleteTabs(final List tabIds)
  {
    try
    {
      if(!AppUtils.isEmpty(tabIds))
      {
        final SQLiteDatabase db = getWritableDatabase();
        db.execSQL(TextUtils.concat("delete from browser_tab_urls where tab_id in(", AppUtils.join(",", tabIds, tab -> String.valueOf(((BrowserTab) tab).getTabId())), ")").toString());
      }
    }
    catch (final Throwable th)
    {
      th.printStackTrace();
    }
  }
  
  
  /**
   * The id is bound as a parameter. Any failure is ignored without logging.
   */
  public void deleteTab(final int tabId)
  {
    try
    {
      final SQLiteDatabase db = getWritableDatabase();
      db.execSQL("delete from browser_tab_urls where tab_id = ?", new Object[] { tabId });
    }
    catch (final Throwable th) { }
  }
  
  /**
   * Keyed by domain exactly as stored, with no case folding. A later row for the same domain
   * replaces an earlier one.
   */
  public Map getDomainPartLimits() {
    Cursor c_ = null;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select _id, domain, part_limit, use_for_subdomain from domain_part_limit", null);
      Map d_ = new HashMap(c_.getCount());
      String k_;
      DomainPartLimit v_;

      while (c_.moveToNext()) {
        v_ = new DomainPartLimit(c_.getLong(c_.getColumnIndex("_id")), c_.getString(c_.getColumnIndex("domain")), c_.getInt(c_.getColumnIndex("part_limit")), c_.getInt(c_.getColumnIndex("use_for_subdomain")) == 1);
        k_ = c_.getString(c_.getColumnIndex("domain"));
        d_.put(k_, v_);
      }

      return d_;
    } catch (Exception e) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new HashMap(0);
  }
  
  /**
   * The result is keyed by file name, ignoring case, so names that differ only in case collapse to
   * one entry and the last row read wins. The folder is matched ignoring case. A non-empty ignore
   * tag leaves out that one download, also ignoring case.
   */
  public TreeMap getDownloadsByPath(final String fldr, final String ignore) {
    final TreeMap res = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    Cursor c_ = null;

    try
    {
      if(AppUtils.isNullOrEmpty(fldr))
        return res;
      
      final SQLiteDatabase db = getReadableDatabase();

      if(TextUtils.isEmpty(ignore))
        c_ = db.rawQuery("select tag, name, length from downloads where upper(path) = ?", new String[] { fldr.toUpperCase() });
      else
        c_ = db.rawQuery("select tag, name, length from downloads where upper(path) = ? and upper(tag) <> ?", new String[] { fldr.toUpperCase(), ignore.toUpperCase() });

      String name_;
      DownloadInfo2 v_;

      while (c_.moveToNext()) {
        name_ = c_.getString(c_.getColumnIndex("name"));

        // Rows without a name cannot be used as keys, so they are dropped.
        if(TextUtils.isEmpty(name_))
          continue;

        v_ = new DownloadInfo2(c_.getString(c_.getColumnIndex("tag")), c_.getLong(c_.getColumnIndex("length"))).setDirectory(fldr);
        res.put(name_, v_);
      }
      
      // On a failure part way through, the map built so far is returned, not an empty one.
      return res;
    } catch (final Exception e) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return res;
  }
  
  
  /**
   * Names go through AppUtils.normalizeName so callers can check for clashes on the same
   * normalized form. An empty folder gives an empty set without touching the database.
   */
  public Set getDownloadNames(final String fldr, final String ignore) {
    Cursor c_ = null;

    try
    {
      if(AppUtils.isNullOrEmpty(fldr))
        return new HashSet(0);
      
      final SQLiteDatabase db = getReadableDatabase();

      if(TextUtils.isEmpty(ignore))
        c_ = db.rawQuery("select name from downloads where upper(path) = ?", new String[] { fldr.toUpperCase() });
      else
        c_ = db.rawQuery("select name from downloads where upper(path) = ? and upper(tag) <> ?", new String[] { fldr.toUpperCase(), ignore.toUpperCase() });

      final Set res = new HashSet(c_.getCount());

      while (c_.moveToNext())
        res.add(AppUtils.normalizeName(c_.getString(c_.getColumnIndex("name"))));

      return res;
    } catch (final Exception e) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new HashSet(0);
  }

  
  /**
   * Unlike most readers here, this one has no catch, so a query failure reaches the caller. Rules
   * are grouped per domain in cursor order.
   */
  public Map getDownloadButtonInjections() {
    Cursor c_ = null;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select * from browser_download_button_injection", null);
      List l_;
      ScriptRule r;
      
      final Map res = new HashMap(c_.getCount());

      while (c_.moveToNext()) {
        r = new ScriptRule();
        r.setScriptId(c_.getInt(c_.getColumnIndex("script_id")));
        r.setUrl(c_.getString(c_.getColumnIndex("url")));
        r.setDomain(c_.getString(c_.getColumnIndex("domain")));
        r.setMatchCondition(c_.getString(c_.getColumnIndex("match_condition")));
        r.setDisableDefAvCapture(c_.getInt(c_.getColumnIndex("disable_def_av_capture")));
        r.setScript(c_.getString(c_.getColumnIndex("script")));
        
        // A rule stored without a domain is filed under the domain taken from its URL, so lookups
        // by domain still find it.
        if(TextUtils.isEmpty(r.getDomain()))
          r.setDomain(AppUtils.getDomainName(r.getUrl()));
        
        l_ = (List) res.get(r.getDomain());
        
        if(l_ == null) {
          l_ = new ArrayList();
          res.put(r.getDomain(), l_);
        }
        
        l_.add(r);
      }
      
      return res;
    } finally {
      AppUtils.closeQuietly(c_);
    }
  }
  
  
  /**
   * Matches by name ignoring case, with rows that have the highest torrent_finished value first.
   * An empty name gives an empty list, but a query failure returns null, so callers must handle
   * both.
   */
  public List getDownloadInfosByName(final String name) {
    Cursor c_ = null;

    try
    {
      if(AppUtils.isNullOrEmpty(name))
        return new ArrayList(0);
      
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select tag, length from downloads where upper(name) = ? order by torrent_finished desc", new String[] { name.toUpperCase() });

      DownloadInfo2 i;
      List res = new ArrayList(c_.getCount());

      while (c_.moveToNext()) {
        i = new DownloadInfo2(c_.getString(c_.getColumnIndex("tag")), c_.getLong(c_.getColumnIndex("length")));
        res.add(i);
      }
      
      return res;
    } catch (final Exception e) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return null;
  }
  
  
  /**
   * Rows flagged disable = 1 and offers whose isValid() is false are left out. Every offer starts
   * hidden.
   */
  public List getBanners() {
    Cursor c_ = null;
    PromoOffer d_;
    List l_ = null;
    
    try
    {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select * from banner_details", null);
      
      l_ = new ArrayList(c_.getCount());
      
      while (c_.moveToNext()) {
        if(c_.getInt(c_.getColumnIndex("disable")) == 1)
          continue;
        
        d_ = new PromoOffer();
        d_.setId(c_.getLong(c_.getColumnIndex("id")));
        d_.setShownCounter(c_.getLong(c_.getColumnIndex("shown_counter")));
        d_.setIcon(c_.getString(c_.getColumnIndex("icon")));
        d_.setTitle(c_.getString(c_.getColumnIndex("title")));
        d_.setActionText(c_.getString(c_.getColumnIndex("action_text")));
        d_.setBgColor(c_.getString(c_.getColumnIndex("bg_color")));
        d_.setABgColor(c_.getString(c_.getColumnIndex("a_bg_color")));
        d_.setTTextColor(c_.getString(c_.getColumnIndex("t_text_color")));
        d_.setATextColor(c_.getString(c_.getColumnIndex("a_text_color")));
        d_.setRefInterval(c_.getInt(c_.getColumnIndex("ref_interval")));
        d_.setDisable(false);
        d_.setUrl(c_.getString(c_.getColumnIndex("url")));
        d_.setPackageName(c_.getString(c_.getColumnIndex("package_name")));
        d_.setTracking(c_.getString(c_.getColumnIndex("tracking")));
        d_.setIgnoreInstalled(c_.getInt(c_.getColumnIndex("ignore_installed")) == 1);
        d_.setCountries(c_.getString(c_.getColumnIndex("countries")));
        d_.setNoCountries(c_.getString(c_.getColumnIndex("no_countries")));
        d_.setShowIfPackagesInstalled(c_.getString(c_.getColumnIndex("showIfPackagesInstalled")));
        d_.setShowIfPackagesNotInstalled(c_.getString(c_.getColumnIndex("showIfPackagesNotInstalled")));
        d_.setOPackageName(c_.getString(c_.getColumnIndex("o_package_name")));
        d_.setDeepLink(c_.getString(c_.getColumnIndex("deep_link")));
        d_.setStrictCountry(c_.getInt(c_.getColumnIndex("strict_country")) == 1);
        d_.setVersion(c_.getInt(c_.getColumnIndex("version")));
        d_.setAdType(c_.getInt(c_.getColumnIndex("is_ad")));
        d_.setStartTimeEpoch(c_.getLong(c_.getColumnIndex("start_time_epoch")));
        d_.setEndTimeEpoch(c_.getLong(c_.getColumnIndex("end_time_epoch")));
        
        if(!d_.prepare())
          continue;
        
        l_.add(d_);
      }
    } catch (Throwable th) {
      try
      {
        th.printStackTrace();
      }
      finally
      {
        AppUtils.closeQuietly(c_);
      }
      
      return new ArrayList(0);
    }

    AppUtils.closeQuietly(c_);
    return l_;
  }
  

  /**
   * The order by has no effect on the returned HashSet.
   */
  public Set getDisabledContextMenuDomains() {
    final Set res = new HashSet();
    Cursor c_ = null;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select domain from domain_disable_context_menu order by domain asc", null);
      
      while (c_.moveToNext())
        res.add(c_.getString(c_.getColumnIndex("domain")));
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }
    
    return res;
  }

  
  /**
   * Returns 0 if the query fails.
   */
  public int getMaxDownloadOrder() {
    int res = 0;
    Cursor c_ = null;

    try {
      final SQLiteDatabase db = getReadableDatabase();

      c_ = db.rawQuery("select max(ordernum) as ordernum from downloads", null);

      if (c_.moveToNext()) {
        res = c_.getInt(c_.getColumnIndex("ordernum"));
      }
    } catch (final Throwable th) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return res;
  }

  
  public Map getDnsResolutions() {
    Cursor c_ = null;
    final Map res;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      
      c_ = db.rawQuery("select domain, ip from dns_resolution", null);
      
      String domain_;
      Set ips_;
      res = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      
      while (c_.moveToNext()) {
        domain_ = c_.getString(c_.getColumnIndex("domain"));
        
        ips_ = (Set) res.get(domain_);
        
        if(ips_ == null) {
          ips_ = new TreeSet(String.CASE_INSENSITIVE_ORDER);
          res.put(domain_, ips_);
        }
        
        ips_.add(c_.getString(c_.getColumnIndex("ip")));
      }
    } catch (final Exception ign) {
      return new HashMap(0);
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return res;
  }

  
  /**
   * Keys are lowercased domains, and a later row for the same domain replaces an earlier one.
   * Username and password are passed through AppUtils.decryptValue here, while getCredentials
   * returns the stored values as they are. On failure the map built so far is returned.
   */
  public Map getCredentialsMap() {
    Map res = new HashMap();
    Cursor c_ = null;
    Credential obj_;
    String k_;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select _id, domain, username, password, use_for_subdomain from credentials", null);

      while(c_.moveToNext()) {
        obj_ = new Credential(c_.getLong(c_.getColumnIndex("_id")), c_.getString(c_.getColumnIndex("domain")).toLowerCase(), AppUtils.decryptValue(c_.getString(c_.getColumnIndex("username"))), AppUtils.decryptValue(c_.getString(c_.getColumnIndex("password"))), c_.getInt(c_.getColumnIndex("use_for_subdomain")) == 1);
        k_ = c_.getString(c_.getColumnIndex("domain")).toLowerCase();
        res.put(k_, obj_);
      }
      
      return res;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }
    
    return res;
  }
  
  
  /**
   * Returns username and password exactly as stored, and only the domain is lowercased.
   */
  public List getCredentials() {
    List res;
    Cursor c_ = null;
    Credential obj_;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select _id, domain, username, password, use_for_subdomain from credentials", null);

      res = new ArrayList(c_.getCount());
      
      while(c_.moveToNext()) {
        obj_ = new Credential(c_.getLong(c_.getColumnIndex("_id")), c_.getString(c_.getColumnIndex("domain")).toLowerCase(), c_.getString(c_.getColumnIndex("username")), c_.getString(c_.getColumnIndex("password")), c_.getInt(c_.getColumnIndex("use_for_subdomain")) == 1);
        res.add(obj_);
      }
      
      return res;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }
    
    return new ArrayList(0);
  }

  
  /**
   * count(1) counts every row, so this is the number of saved tabs. It is 0 on failure.
   */
  public int getBrowserTabCount() {
    Cursor c_ = null;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select count(1) from browser_tab_urls", null);

      if (c_.moveToNext()) {
        final int res_ = c_.getInt(0); // 0-indexed
        return res_;
      }
    } catch (final Throwable th) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return 0;
  }

  
  /**
   * The caller owns the returned cursor and must close it. tbl and orderBy are placed into the SQL
   * text unchanged, so they must be a table name and an ORDER BY expression. An empty table name
   * returns null.
   */
  public Cursor queryTable(final String tbl, final String orderBy) {
    if(TextUtils.isEmpty(tbl))
      return null;
    
    final SQLiteDatabase db = getReadableDatabase();

    if(TextUtils.isEmpty(orderBy))
      return db.rawQuery("select * from " + tbl, null);
    else
      return db.rawQuery("select * from " + tbl + " order by " + orderBy, null);
  }

  
  public List getBrowserTabs() {
    List res;
    Cursor c_ = null;
    BrowserTab dc_;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      // tab_id breaks ties between tabs with the same order_id, so the order is the same on every
      // read.
      c_ = db.rawQuery("select tab_id, url, title, d_mode, order_id from browser_tab_urls order by order_id, tab_id", null);

      res = new ArrayList(c_.getCount());

      while (c_.moveToNext()) {
        dc_ = new BrowserTab(c_.getInt(c_.getColumnIndex("tab_id")), c_.getString(c_.getColumnIndex("url")), c_.getString(c_.getColumnIndex("title")), c_.getInt(c_.getColumnIndex("d_mode")) == 1, c_.getInt(c_.getColumnIndex("order_id")));
        res.add(dc_);
      }

      return res;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new ArrayList(0);
  }
  
  
  public List getBrowserTabPairs() {
    List res;
    Cursor c_ = null;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      // Uses the same ordering as getBrowserTabs, so the pairs line up with the tab list index for
      // index.
      c_ = db.rawQuery("select url, title, d_mode from browser_tab_urls order by order_id, tab_id", null);

      res = new ArrayList(c_.getCount());
      StringPair pair;
      
      while (c_.moveToNext()) {
        pair = new StringPair(c_.getString(c_.getColumnIndex("url")), c_.getString(c_.getColumnIndex("title")), c_.getInt(c_.getColumnIndex("d_mode")) == 1);
        res.add(pair);
      }

      return res;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new ArrayList(0);
  }

  
  /**
   * Maps banner id to version, both read as strings.
   */
  public Map getBannerVersions() {
    Cursor c_ = null;
    final Map res;

    try
    {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select id, version from banner_details", null);
      
      res = new HashMap(c_.getCount());
      
      while (c_.moveToNext())
        res.put(c_.getString(c_.getColumnIndex("id")), c_.getString(c_.getColumnIndex("version")));
    } catch (Throwable th) {
      try
      {
        th.printStackTrace();
      }
      finally
      {
        AppUtils.closeQuietly(c_);
      }
      
      return new HashMap(0);
    }

    AppUtils.closeQuietly(c_);
    return res;
  }

  
  /**
   * Keys are domains exactly as stored, and a later duplicate replaces an earlier one.
   */
  public Map getUrlAppMappings() {
    Cursor c_ = null;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      
      c_ = db.rawQuery("select domain, mapping from url_app_mapping_details", null);
      
      final Map res = new HashMap(c_.getCount());
      
      while (c_.moveToNext())
        res.put(c_.getString(c_.getColumnIndex("domain")), c_.getString(c_.getColumnIndex("mapping")));
      
      return res;
    } catch (final Exception ign) {
      return new HashMap(0);
    } finally {
      AppUtils.closeQuietly(c_);
    }
  }
  
  
  /**
   * Same shape as getBrowserTabs, but reads the separate incognito table.
   */
  public List getIncognitoBrowserTabs() {
    List res;
    Cursor c_ = null;
    BrowserTab dc_;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select tab_id, url, title, d_mode, order_id from incognito_browser_tab_urls order by order_id, tab_id", null);

      res = new ArrayList(c_.getCount());

      while (c_.moveToNext()) {
        dc_ = new BrowserTab(c_.getInt(c_.getColumnIndex("tab_id")), c_.getString(c_.getColumnIndex("url")), c_.getString(c_.getColumnIndex("title")), c_.getInt(c_.getColumnIndex("d_mode")) == 1, c_.getInt(c_.getColumnIndex("order_id")));
        res.add(dc_);
      }

      return res;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new ArrayList(0);
  }
  
  
  /**
   * Tags are uppercased in SQL, so callers must uppercase a tag before checking membership. On
   * failure the set built so far is returned.
   */
  public Set getDownloadTagsUpper() {
    Set res = new HashSet();
    Cursor c_ = null;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select upper(tag) from downloads", null);
      
      while(c_.moveToNext())
        res.add(c_.getString(0));
    } catch (final Exception ign) { } finally {
      AppUtils.closeQuietly(c_);
    }
    
    return res;
  }
  
  
  /**
   * Only enabled sources are read, in order_id order. fatal is set to true, and an empty list
   * returned, when any source has no local path or the read throws. A source with no local path
   * also drops the sources collected before it.
   */
  public List getEnabledFilterSources(final AtomicBoolean fatal) {
    Cursor c_ = null;
    List lst;

    try {
      final SQLiteDatabase db = getWritableDatabase();

      c_ = db.rawQuery("select * from adblocker_filter_source_details where enabled = 1 order by order_id", null);
      AdblockFilterSource filterSrc;
      String filePath;
      SmartFile file;
      lst = new ArrayList(c_.getCount());
      
      while(c_.moveToNext()) {
        filterSrc = new AdblockFilterSource(c_.getString(c_.getColumnIndex("uuid")), c_.getInt(c_.getColumnIndex("order_id")));
        filterSrc.setEnabled(c_.getInt(c_.getColumnIndex("enabled")) == 1);
        filterSrc.setName(c_.getString(c_.getColumnIndex("name")));
        filterSrc.setSourceType(c_.getInt(c_.getColumnIndex("source_type")));
        filterSrc.setSourceUrl(c_.getString(c_.getColumnIndex("source_url")));
        filterSrc.setSourceSize(c_.getLong(c_.getColumnIndex("source_size")));
        filterSrc.setSourceLastModified(c_.getLong(c_.getColumnIndex("source_last_modified")));
        filterSrc.setLocalPath(c_.getString(c_.getColumnIndex("local_path")));
        filterSrc.setLocalSize(c_.getLong(c_.getColumnIndex("local_size")));
        filterSrc.setLocalLastUpdated(c_.getLong(c_.getColumnIndex("local_last_updated")));
        filterSrc.setTotalFilterCount(c_.getInt(c_.getColumnIndex("total_filter_count")));
        filterSrc.setLastStatusText(c_.getString(c_.getColumnIndex("last_status_text")));
        // The resolved file is set before the path check below, so it is always set on every
        // source, including the one that ends the loop.
        filterSrc.setLocalFile(filterSrc.getFile(true));
        
        filePath = filterSrc.getLocalPath(true);
        
        if(TextUtils.isEmpty(filePath)) {
          fatal.set(true);
          lst = new ArrayList(0);
          break;
        }
          
        // sources whose local copy is already present with content are skipped
        file = new SmartFile(filePath);
        if(file.isDirectory() && file.getLength(false) > 0L)
          continue;

        lst.add(filterSrc);
      }
    } catch (final Throwable ign) {
      try
      {
        ign.printStackTrace();
        fatal.set(true);
        return new ArrayList(0);
      }
      finally
      {
        AppUtils.closeQuietly(c_);
      }
    }

    AppUtils.closeQuietly(c_);
    return lst;
  }
  
  
  /**
   * Items keep the _id order of the rows.
   */
  public List getHostWhitelistItems() {
    Cursor c_ = null;
    List l_;
    
    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select _id, host, selected from host_whitelist order by _id asc", null);
      SelectionItem ss_;
      
      l_ = new ArrayList(c_.getCount());
      
      while(c_.moveToNext()) {
        ss_ = new SelectionItem(c_.getInt(c_.getColumnIndex("_id")), c_.getString(c_.getColumnIndex("host")), c_.getInt(c_.getColumnIndex("selected")));
        l_.add(ss_);
      }
      
      return l_;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }
    
    return new ArrayList(0);
  }
  
  
  /**
   * The HashSet does not keep the _id order from the query.
   */
  public Set getHostWhitelist() {
    Cursor c_ = null;
    Set l_;

    try {
      final SQLiteDatabase db = getReadableDatabase();
      c_ = db.rawQuery("select host from host_whitelist order by _id asc", null);

      l_ = new HashSet(c_.getCount());

      while (c_.moveToNext()) {
        l_.add(c_.getString(c_.getColumnIndex("host")));
      }

      return l_;
    } catch (final Exception ign) {
    } finally {
      AppUtils.closeQuietly(c_);
    }

    return new HashSet(0);
  }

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
                            threadInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                            threadInfo.setName(cursor.getString(cursor.getColumnIndex("tag")));
                            // The uri column is read for a tag only until one of its threads gives
                            // a non-empty getUrl(). Later threads of that tag in any batch are not
                            // given a uri.
                            if (!cache.contains(threadInfo.getName())) {
                                threadInfo.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
                                if (!TextUtils.isEmpty(threadInfo.getUrl())) {
                                    cache.add(threadInfo.getName());
                                }
                            }
                            threadInfo.setSplitFileType(cursor.getInt(cursor.getColumnIndex("split_file_type")));
                            threadInfo.setDownloaded(cursor.getLong(cursor.getColumnIndex("finished")));
                            threadInfo.setFileSize(cursor.getLong(cursor.getColumnIndex("length")));
                            // This is kept in its own try so that a failure here still keeps the
                            // other fields and still adds the thread to its tag's list.
                            try {
                                threadInfo.setM3u8Key(cursor.getString(cursor.getColumnIndex("m3u8key")));
                            } catch (Throwable th) {

                            }

                            List<ThreadInfo> threadInfos = threadInfoMap.get(threadInfo.getName());
                            if (threadInfos == null) {
                                threadInfos = new ArrayList<>();
                                threadInfoMap.put(threadInfo.getName(), threadInfos);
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
                            // This is a TreeMap so values() comes out in ascending getId() order for
                            // encoding. Two threads with the same key keep only the later value.
                            Map<Integer, Float> threadPercents = new TreeMap<>();
                            long finished = 0;
                            for (ThreadInfo threadInfo : entry.getValue()) {
                                // Once any thread sets isM3u8, no more per-thread percentages are
                                // recorded. Those recorded before it are dropped at the check
                                // before encoding.
                                if (!isM3u8 && !AppUtils.isNullOrEmpty(threadInfo.getUrl()))
                                    isM3u8 = true;
                                if (!isM3u8Encrypted && !AppUtils.isNullOrEmpty(threadInfo.getM3u8Key()))
                                    isM3u8Encrypted = true;
                                finished += threadInfo.getDownloaded();
                                if (threadInfo.getFileSize() > 0) {
                                    if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {
                                        total += 100;
                                        if (!isM3u8) threadPercents.put(threadInfo.getId(), 1.0F);
                                    } else {
                                        float p = (float) threadInfo
                                                .getDownloaded()
                                                / threadInfo.getFileSize();
                                        // total is an int, so each compound add truncates the
                                        // float product. A finished thread adds exactly 100.
                                        total += 100.0F * p;
                                        if (!isM3u8) threadPercents.put(threadInfo.getId(), p);
                                    }
                                } else if (!isM3u8) threadPercents.put(threadInfo.getId(), 0.0F);
                                if (threadInfo.getSplitFileType() > 0 && !isSplitType) isSplitType = true;

                            }

                            // percent is the integer quotient of the summed thread values, not an
                            // average. One finished thread plus one at a third gives total 133 and
                            // percent 1.
                            percent = total / 100;

                            String threadsPercHex = null;
                            if (!isM3u8) {
                                threadsPercHex = AppUtils.joinValues(threadPercents.values());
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
                downloadInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                downloadInfo.setKey(cursor.getString(cursor
                        .getColumnIndex("tag")));
                downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
                downloadInfo.setDirectory(cursor.getString(cursor.getColumnIndex("path")));
                downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("name")));
                downloadInfo.setThreadCount(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
                downloadInfo.setRangeSupportValue(cursor.getInt(cursor.getColumnIndex("resume")));
                downloadInfo.setSupportsParallel(downloadInfo.getRangeSupport() == TriState.YES);
                downloadInfo.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                downloadInfo.setDetailedStatus(downloadInfo.getStatus());
                downloadInfo.setCredentials(cursor.getString(cursor
                                .getColumnIndex("user")), AppUtils.decryptValue(cursor.getString(cursor
                        .getColumnIndex("pass"))));
                downloadInfo.setCategory(cursor.getInt(cursor.getColumnIndex("type")));
                downloadInfo.setCreatedTimeText(cursor.getString(cursor
                        .getColumnIndex("addedon")));
                downloadInfo.setFinishedTimeText(cursor.getString(cursor
                        .getColumnIndex("completedon")));
                downloadInfo.setScheduled(cursor.getInt(cursor
                        .getColumnIndex("scheduled")) == 1 ? true : false);
                downloadInfo.setDownloadSpeedLimit(cursor.getInt(cursor.getColumnIndex("speedlimit")));
                downloadInfo.setUploadSpeedLimit(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
                downloadInfo.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1 ? true : false);
                downloadInfo.setProxy(cursor.getInt(cursor.getColumnIndex("proxy")) == 1 ? true : false);
                downloadInfo.setRetryEnabled(cursor.getInt(cursor
                        .getColumnIndex("retry")) == 1 ? true : false);
                downloadInfo.setUserAgent(cursor.getString(cursor
                        .getColumnIndex("useragent")));
                downloadInfo.setReferer(cursor.getString(cursor
                        .getColumnIndex("referer")));
                downloadInfo.setMimeType(cursor.getString(cursor
                        .getColumnIndex("contenttype")));
                downloadInfo.setMaxRetries(cursor.getInt(cursor.getColumnIndex("maxretries")));
                downloadInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1 ? true : false);
                downloadInfo.setM3u8ThreadNum(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
                downloadInfo.setOrderIndex(cursor.getInt(cursor.getColumnIndex("ordernum")));
                downloadInfo.setUseReferer(cursor.getInt(cursor.getColumnIndex("use_referer")));
                downloadInfo.setUseDbResume(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1 ? true : false);
                downloadInfo.setDefaultThreadCount(cursor.getInt(cursor.getColumnIndex("thread_count_user")));
                downloadInfo.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));
                downloadInfo.setOldPartsType(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
                downloadInfo.setOldM3u8Type(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
                downloadInfo.setHasNoAudio(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
                downloadInfo.setAdvanceDownloadMethod(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
                downloadInfo.setLinkType(cursor.getInt(cursor.getColumnIndex("link_type")));
                downloadInfo.setSpecialType(cursor.getInt(cursor.getColumnIndex("special_type")));
                downloadInfo.setUseUuid4Parts(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
                downloadInfo.setConversionNeeded(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
                downloadInfo.setDuration(cursor.getDouble(cursor.getColumnIndex("runtime")));
                downloadInfo.setCookies(cursor.getString(cursor.getColumnIndex("cookies")));
                downloadInfo.setRefererOrig(cursor.getString(cursor.getColumnIndex("referer_orig")));
                downloadInfo.setContentEncoding(cursor.getString(cursor.getColumnIndex("content_encoding")));
                downloadInfo.setActiveTime(cursor.getLong(cursor.getColumnIndex("active_time")));
                downloadInfo.setAudioUri(cursor.getString(cursor.getColumnIndex("audio_uri")));
                downloadInfo.setStreaming(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
                downloadInfo.setEncrypted(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
                downloadInfo.setSplitType(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
                downloadInfo.setTotalSegments(cursor.getInt(cursor.getColumnIndex("part_count")));
                downloadInfo.setDownloadedSegments(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                downloadInfo.setFfmpegConcatRequired(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
                downloadInfo.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
                downloadInfo.setFfmpegConcatRequiredAudio(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                downloadInfo.setFfmpegConcatRequiredVideo(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                downloadInfo.setHeaders(cursor.getString(cursor.getColumnIndex("additional_headers")));
                downloadInfo.setM3u8KeyReq(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
                downloadInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("initial_url")));
                downloadInfo.setSecureUri(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
                downloadInfo.setParams(cursor.getString(cursor.getColumnIndex("additional_fields")));
                downloadInfo.setActiveThreadCount(downloadInfo.getPartCount());
                downloadInfo.setChunkProgress(AppUtils.decodeThreadPercents(cursor.getString(cursor.getColumnIndex("thread_percents"))));

                // The first matching check wins. When none matches, the state read from the row
                // stays.
                if (downloadInfo.isPostProcessing())
                    downloadInfo.setStatus(171);
                else if (downloadInfo.isProcessing(true, false))
                    downloadInfo.setStatus(145);
                else if (downloadInfo.isBusyOrStreamable()){
                    downloadInfo.setStatus(0);
                }



                downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
                // The finished amount comes from torrent_finished unless both checks pass and
                // getTotalSize() is positive. In that case getTotalSize() is used instead.
                if (downloadInfo.isStreaming()) {
                    if (downloadInfo.isCompleted() && downloadInfo.getTotalSize() > 0)
                        downloadInfo.setDownloadedBytes(downloadInfo.getTotalSize());
                    else downloadInfo.setDownloadedBytes(cursor
                            .getLong(cursor.getColumnIndex("torrent_finished")));
                } else downloadInfo.setDownloadedBytes(cursor
                        .getLong(cursor.getColumnIndex("torrent_finished")));
                // Torrent rows become torrent records only where AppUtils.isTorrentSupported() is
                // true. Otherwise they load as plain records.
                if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1) {
                    if (AppUtils.isTorrentSupported()) {
                        try {
                            Torrent torrent = new Torrent();
                            torrent.setNewTorrent(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1 ? true : false);
                            torrent.setInfoHash(cursor.getString(cursor.getColumnIndex("info_hash")));
                            // These overrides are applied before the inner try. If that try fails,
                            // the record keeps them but has no Torrent attached.
                            downloadInfo.setThreadCount(1, true);
                            downloadInfo.setRangeSupported(true);
                            downloadInfo.setSupportsParallel(true);
                            downloadInfo.setMaxRetries(0);
                            downloadInfo.setRetryEnabled(true);
                            downloadInfo.setCategory(8);
                            torrent.setSequential(cursor.getInt(cursor
                                    .getColumnIndex("is_sequential")) == 1 ? true : false);
                            try {
                                torrent.setDownloadRate(0L);
                                torrent.setUploadRate(0L);
                                torrent.setAvailability(0.0);
                                torrent.setSeeding(false);
                                torrent.setSeeders(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
                                torrent.setLeechers(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
                                torrent.setNewTrackers(AppUtils.parseTrackers(cursor.getString(cursor
                                        .getColumnIndex("new_trackers"))));
                                downloadInfo.setTorrent(torrent);
                            } catch (Exception e) {
                                Log.e(logTag,
                                        AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
                            }
                        } catch (Exception e) {
                            Log.e(logTag,
                                    AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
                        }
                    }
                }
                downloadInfo.setMoveFile(cursor.getInt(cursor.getColumnIndex("move_file")) == 1 ? true : false);
                downloadInfo.setMoved(cursor.getInt(cursor
                        .getColumnIndex("moved")) == 1 ? true : false);
                downloadInfo.setDirIsFolder(cursor.getInt(cursor
                        .getColumnIndex("dir_is_folder")) == 1 ? true : false);
                // The flag is only ever set to true here. When includeThreads is false, the record
                // keeps whatever the setter was never given.
                if (includeThreads) {
                    downloadInfo.setThreadsLoaded(includeThreads);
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

        // Only records passing all four checks are sent to updateTorrentFinished, keyed by getKey(). Two
        // records with the same key keep the later one. Any failure here is ignored and the list
        // is still returned.
        try {
            Map<String, DownloadInfo> updateMap = new HashMap<>(downloads.size());
            for (DownloadInfo downloadInfo : downloads) {
                if (!downloadInfo.isTorrent() && !downloadInfo.isStreaming() && downloadInfo.isCompleted() && downloadInfo.getDownloadedBytes() != downloadInfo.getTotalSize()) {
                    updateMap.put(downloadInfo.getKey(), downloadInfo);
                }
            }

            updateTorrentFinished(updateMap);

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

	
	/**
	 * Builds the download for a tag from its stored row and its thread rows. Returns null for a
	 * null or empty tag or when no row matches. Thread progress and torrent data override some
	 * stored columns.
	 */
	public DownloadInfo getDownloadInfo(String tag) {
		if (AppUtils.isNullOrEmpty(tag)) {
			return null;
		}
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDatabase();
			// The tag match ignores case, so "Abc" and "ABC" find the same row.
			cursor = database.rawQuery("select * from downloads where upper(tag) = ?", new String[] { tag.toUpperCase() });
			// Returns on the first row, so any further rows with the same tag are ignored.
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setKey(cursor.getString(cursor.getColumnIndex("tag")));
				info.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
				info.setDirectory(cursor.getString(cursor.getColumnIndex("path")));
				info.setFileName(cursor.getString(cursor.getColumnIndex("name")));
				info.setThreadCount(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
				info.setRangeSupportValue(cursor.getInt(cursor.getColumnIndex("resume")));
				info.setSupportsParallel(info.getRangeSupport() == TriState.YES);
				info.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
				// Records the state as stored, before the remapping below changes it.
				info.setDetailedStatus(info.getStatus());
				info.setCredentials(cursor.getString(cursor.getColumnIndex("user")), AppUtils.decryptValue(cursor.getString(cursor.getColumnIndex("pass"))));
				info.setCategory(cursor.getInt(cursor.getColumnIndex("type")));
				info.setCreatedTimeText(cursor.getString(cursor.getColumnIndex("addedon")));
				info.setFinishedTimeText(cursor.getString(cursor.getColumnIndex("completedon")));
				info.setScheduled(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
				info.setDownloadSpeedLimit(cursor.getInt(cursor.getColumnIndex("speedlimit")));
				info.setUploadSpeedLimit(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
				info.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
				info.setProxy(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
				info.setRetryEnabled(cursor.getInt(cursor.getColumnIndex("retry")) == 1);
				info.setUserAgent(cursor.getString(cursor.getColumnIndex("useragent")));
				info.setReferer(cursor.getString(cursor.getColumnIndex("referer")));
				info.setMimeType(cursor.getString(cursor.getColumnIndex("contenttype")));
				info.setMaxRetries(cursor.getInt(cursor.getColumnIndex("maxretries")));
				info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
				info.setM3u8ThreadNum(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
				info.setOrderIndex(cursor.getInt(cursor.getColumnIndex("ordernum")));
				info.setUseReferer(cursor.getInt(cursor.getColumnIndex("use_referer")));
				info.setUseDbResume(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
				info.setDefaultThreadCount(cursor.getInt(cursor.getColumnIndex("thread_count_user")));
				info.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));
				info.setOldPartsType(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
				info.setOldM3u8Type(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
				info.setHasNoAudio(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
				info.setAdvanceDownloadMethod(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
				info.setLinkType(cursor.getInt(cursor.getColumnIndex("link_type")));
				info.setSpecialType(cursor.getInt(cursor.getColumnIndex("special_type")));
				info.setUseUuid4Parts(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
				info.setConversionNeeded(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
				info.setDuration(cursor.getDouble(cursor.getColumnIndex("runtime")));
				info.setCookies(cursor.getString(cursor.getColumnIndex("cookies")));
				info.setRefererOrig(cursor.getString(cursor.getColumnIndex("referer_orig")));
				info.setContentEncoding(cursor.getString(cursor.getColumnIndex("content_encoding")));
				info.setActiveTime(cursor.getLong(cursor.getColumnIndex("active_time")));
				info.setAudioUri(cursor.getString(cursor.getColumnIndex("audio_uri")));
				info.setStreaming(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
				info.setEncrypted(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
				info.setSplitType(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
				info.setTotalSegments(cursor.getInt(cursor.getColumnIndex("part_count")));
				info.setDownloadedSegments(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
				info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				info.setFfmpegConcatRequired(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
				info.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
				info.setFfmpegConcatRequiredAudio(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
				info.setFfmpegConcatRequiredVideo(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
				info.setHeaders(cursor.getString(cursor.getColumnIndex("additional_headers")));
				info.setM3u8KeyReq(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
				info.setOriginalUrl(cursor.getString(cursor.getColumnIndex("initial_url")));
				info.setSecureUri(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
				info.setParams(cursor.getString(cursor.getColumnIndex("additional_fields")));
				
				// The first matching check wins: post-processing, then processing, then busy.
				if (info.isPostProcessing()) {
					info.setStatus(171);
				} else if (info.isProcessing(true, false)) {
					info.setStatus(145);
				} else if (info.isBusyOrStreamable()) {
					info.setStatus(0);
				}
				
				List<ThreadInfo> threadInfos = getThreadInfos(tag, database);
				if (threadInfos == null || threadInfos.isEmpty()) {
					// With no thread rows, the stored length is used only if the type is not 1 and
					// no positive length is already set.
					if (info.getCategory() != 1 && info.getTotalSize() <= 0) {
						info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
					}
				} else {
					boolean isM3u8 = false;
					long finished = 0;
					long fileSize = 0;
					TreeMap<Integer, Float> progressMap = new TreeMap<>();
					int completedParts = 0;
					int percentCompletion = 0;
					
					for (ThreadInfo threadInfo : threadInfos) {
						// One thread with a non-empty URL marks the whole download as m3u8. After
						// that no more progress-map entries are added, and the map is dropped.
						if (!isM3u8 && !AppUtils.isNullOrEmpty(threadInfo.getUrl())) {
							isM3u8 = true;
						}
						finished += threadInfo.getDownloaded();
						fileSize += threadInfo.getFileSize();
						if (threadInfo.getFileSize() > 0) {
							if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {
								if (!isM3u8) {
									progressMap.put(threadInfo.getId(), 1F);
								}
								completedParts++;
								percentCompletion += 100;
							} else {
								// Fraction done for this part, e.g. 250 of 1000 bytes gives 0.25
								// and adds 25. The total is a sum over parts, so four parts can
								// reach 400.
								float p = (float) (threadInfo.getDownloaded() / (float)threadInfo.getFileSize());
								percentCompletion = (int) (percentCompletion + (p * 100F));
								if (!isM3u8) {
									progressMap.put(threadInfo.getId(), p);
								}
							}
						} else {
							if (!isM3u8) {
								progressMap.put(threadInfo.getId(), 0F);
							}
						}
						if (!info.isEncrypted() && !AppUtils.isNullOrEmpty(threadInfo.getM3u8Key())) {
							info.setEncrypted(true);
						}

						if (threadInfo.getSplitFileType() > 0) {
							if (!info.isSplitType()) {
								info.setSplitType(true);
							}
						}
					}
					info.setActiveThreadCount(threadInfos.size());
					if (info.getActiveThreadCount() <= 0) {
						info.setActiveThreadCount(info.getThreadCount());
					}
					info.setDownloadedBytes(finished);

					info.setStreaming(isM3u8);
					if (!isM3u8) {
						info.setChunkProgress(progressMap);
					} else {
						info.setTotalSegments(threadInfos.size());
						// For m3u8, the part count is the number of thread rows and the completed
						// count is parts whose finished bytes reached their length.
						info.setDownloadedSegments(completedParts);
						info.setSegmentProgress(percentCompletion);
					}

					// When all bytes are in, the state becomes 105 unless the download is already
					// done, stopped or m3u8.
					if (fileSize > 0 && finished >= fileSize) {
						if (!info.isProcessing(true, true) && (!info.isStopped() && !isM3u8)) {
							info.setStatus(105);
						}
					}

					// An m3u8 still in progress keeps its stored length, and only when resumable.
					// Otherwise it takes the summed part sizes.
					if (isM3u8) {
						if (info.getStatus() != 105 && !info.isStopped() &&
								!info.isProcessing(true, true)) {
							if (info.isLiveStream()) {
								info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
							}
						} else {
							info.setTotalSize(fileSize);
						}
					} else {
						info.setTotalSize(fileSize);
					}
					
					threadInfos.clear();
				}
				
				// Runs after the thread pass, so torrent values replace the length, finished
				// bytes, thread count and type set above.
				if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentSupported()) {
					// On any failure the error is logged, no torrent is attached, and the download
					// is still returned.
					try {
						Torrent torrent = new Torrent();
						torrent.setNewTorrent(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);
						torrent.setInfoHash(cursor.getString(cursor.getColumnIndex("info_hash")));
						info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
						info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("torrent_finished")));
						info.setThreadCount(1, true);
						info.setRangeSupported(true);
						info.setSupportsParallel(true);
						info.setMaxRetries(0);
						info.setRetryEnabled(true);
						info.setCategory(8);
						torrent.setSequential(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);
						torrent.setTotalDownloaded(0);
						torrent.setUploadedBytes(0);
						torrent.setRatio(0);
						torrent.setSeeding(false);
						torrent.setSeeders(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
						torrent.setLeechers(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
						
						// Parse resume data if available
						add_torrent_params atp = null;
						// Resume data that cannot be read or parsed leaves atp null. The trackers
						// then come from the .torrent file and the saved statistics are skipped.
						if (!AppUtils.isNullOrEmpty(torrent.getResumeFile())) {
							SmartFile smartFile = new SmartFile(torrent.getResumeFile());
							byte[] resumeData = smartFile.readBytes();
							if (resumeData != null) {
								error_code ec = new error_code();
								atp = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(resumeData), ec);
								if (ec.value() != 0) {
									atp = null;
								}
							}
						}

						Priority[] filePriorities = AppUtils.parsePriorities(cursor.getString(cursor.getColumnIndex("file_priorities")));
						long[] filesProgress = AppUtils.parseProgress(cursor.getString(cursor.getColumnIndex("file_progress")));

						if (!AppUtils.isNullOrEmpty(torrent.getTorrentPath())) {
							File torrentFile = new File(torrent.getTorrentPath());
							if(torrentFile.exists()) {
								TorrentInfo torrentInfo = new TorrentInfo(torrentFile);

								torrent.setComment(torrentInfo.comment());
								// The creation date is in seconds and is stored in milliseconds,
								// e.g. 1700000000 becomes 1700000000000.
								torrent.setCreationDate(torrentInfo.creationDate() * 1000L);
								torrent.setNumPieces(torrentInfo.numPieces());
								torrent.setPieceLength(torrentInfo.pieceLength());

								TorrentFile[] torrentFiles = new TorrentFile[torrentInfo.numFiles()];
								FileStorage fileStorage = torrentInfo.files();
								// A file with no stored progress starts at 0 and one with no
								// stored priority uses NORMAL. Stored entries beyond the file
								// count are ignored.
								for (int j = 0; j < torrentInfo.numFiles(); j++) {
									long fileProgress = 0;
									if (filesProgress != null && j < filesProgress.length) {
										fileProgress = filesProgress[j];
									}

									Priority filePriority = Priority.NORMAL;
									if (filePriorities != null && j < filePriorities.length) {
										filePriority = filePriorities[j];
									}

									torrentFiles[j] = new TorrentFile(
											j,
											fileStorage.fileName(j),
											fileStorage.filePath(j),
											fileProgress,
											fileStorage.fileSize(j),
											filePriority
									);
								}

								Tracker[] torrentTrackers;
								// Trackers from resume data take precedence over those in the
								// .torrent file.
								if (atp != null) {
									string_vector trackers = atp.get_trackers();
									torrentTrackers = new Tracker[(int) trackers.size()];
									for (int j = 0; j < (int) trackers.size(); j++) {
										torrentTrackers[j] = new Tracker(trackers.get(j), 3, "");
									}
								} else {
									ArrayList<AnnounceEntry> trackers = torrentInfo.trackers();
									torrentTrackers = new Tracker[trackers.size()];
									for (int i = 0; i < trackers.size(); i++) {
										AnnounceEntry tracker = trackers.get(i);
										torrentTrackers[i] = new Tracker(tracker.url(), 3, "");
									}
								}

								torrent.setFiles(torrentFiles);
								torrent.setTrackers(torrentTrackers);
							}
						}

						if (atp != null) {
							torrent.setTotalUploaded(atp.getTotal_uploaded());
							torrent.setActiveTime(atp.getActive_time());
							torrent.setSeedingTime(atp.getSeeding_time());
							torrent.setHavePieces(atp.getHave_pieces().count());
						}

						// Guards the division against a zero or unknown total length.
						if (info.getTotalSize() > 0) {
							torrent.setProgress(torrent.getTotalDownloaded() / (double) info.getTotalSize());
						}

						torrent.setNewTrackers(AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers"))));
						info.setTorrent(torrent);
					} catch (Exception e) {
						Log.e("ThreadInfoDao", AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
					}
				}


				// Set for every download, torrent or not, including when the torrent block failed.
				info.setMoveFile(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
				info.setMoved(cursor.getInt(cursor.getColumnIndex("moved")) == 1);
				info.setDirIsFolder(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);

				return info;
			}
			return null;
		} finally {
			// Only the cursor is closed here. The database handle comes from the holder and is
			// left open.
			AppUtils.closeCursor(cursor);
		}
	}

	/**
	 * Returns the first download whose info hash matches, ignoring case. Returns null when the
	 * hash is empty, torrents are disabled, no row matches, or any read fails.
	 */
	public DownloadInfo queryByInfoHash(String infoHash) {

		Cursor c = null;

		try {

			if (AppUtils.isNullOrEmpty(infoHash))
				return null;

			if (!AppUtils.isTorrentEnabled())
				return null;

			c = getDatabase().rawQuery("select * from downloads where upper(info_hash) = ? and is_torrent = 1",
					new String[] { infoHash.toUpperCase() });

			while (c.moveToNext()) {

				DownloadInfo downloadInfo = new DownloadInfo();

				downloadInfo.setId(c.getInt(c
						.getColumnIndex("_id")));

				downloadInfo.setStatus(c.getInt(c
						.getColumnIndex("state")));

				// Records the stored state before the remapping below, so the value as read from
				// the row is kept.
				downloadInfo.setDetailedStatus(downloadInfo.getStatus());

				downloadInfo.setKey(c.getString(c
						.getColumnIndex("tag")));

				downloadInfo.setUrl(c.getString(c
						.getColumnIndex("uri")));

				downloadInfo.setDirectory(c.getString(c
						.getColumnIndex("path")));

				downloadInfo.setFileName(c.getString(c
						.getColumnIndex("name")));

				downloadInfo.setThreadCount(c.getInt(c
						.getColumnIndex("threadnum")), false);

				downloadInfo.setRangeSupportValue(c.getInt(c
						.getColumnIndex("resume")));

				downloadInfo.setRangeSupported(downloadInfo.getRangeSupport() == TriState.YES);

				// The password column holds encrypted text and is decrypted before use.
				downloadInfo.setCredentials(c.getString(c.getColumnIndex("user")),
						AppUtils.decryptValue(c.getString(c.getColumnIndex("pass"))));

				downloadInfo.setCategory(c.getInt(c
						.getColumnIndex("type")));

				downloadInfo.setCreatedTimeText(c.getString(c
						.getColumnIndex("addedon")));

				downloadInfo.setFinishedTimeText(c.getString(c
						.getColumnIndex("completedon")));

				downloadInfo.setScheduled(c.getInt(c
						.getColumnIndex("scheduled")) == 1);

				downloadInfo.setDownloadSpeedLimit(c.getInt(c
						.getColumnIndex("speedlimit")));

				downloadInfo.setUploadSpeedLimit(c.getInt(c
						.getColumnIndex("torrent_up_limit")));

				downloadInfo.setWifiOnly(c.getInt(c
						.getColumnIndex("wifionly")) == 1);

				downloadInfo.setProxy(c.getInt(c
						.getColumnIndex("proxy")) == 1);

				downloadInfo.setRetryEnabled(c.getInt(c
						.getColumnIndex("retry")) == 1);

				downloadInfo.setUserAgent(c.getString(c
						.getColumnIndex("useragent")));

				downloadInfo.setReferer(c.getString(c
						.getColumnIndex("referer")));

				downloadInfo.setMimeType(c.getString(c
						.getColumnIndex("contenttype")));

				downloadInfo.setMaxRetries(c.getInt(c
						.getColumnIndex("maxretries")));

				downloadInfo.setHidden(c.getInt(c
						.getColumnIndex("hidden")) == 1);

				downloadInfo.setM3u8ThreadNum(c.getInt(c
						.getColumnIndex("m3u8threadnum")));

				downloadInfo.setOrderIndex(c.getInt(c
						.getColumnIndex("ordernum")));

				downloadInfo.setUseReferer(c.getInt(c
						.getColumnIndex("use_referer")));

				downloadInfo.setUseDbResume(c.getInt(c
						.getColumnIndex("use_db_resume")) == 1);

				downloadInfo.setDefaultThreadCount(c.getInt(c
						.getColumnIndex("thread_count_user")));

				downloadInfo.setOriginalName(c.getString(c
						.getColumnIndex("original_name")));

				downloadInfo.setOldPartsType(c.getInt(c
						.getColumnIndex("old_parts_type")) == 1);

				downloadInfo.setOldM3u8Type(c.getInt(c
						.getColumnIndex("old_m3u8_type")) == 1);

				downloadInfo.setHasNoAudio(c.getInt(c
						.getColumnIndex("has_no_audio")) == 1);

				downloadInfo.setAdvanceDownloadMethod(c.getInt(c
						.getColumnIndex("advance_download_method")) == 1);

				downloadInfo.setLinkType(c.getInt(c
						.getColumnIndex("link_type")));

				downloadInfo.setSpecialType(c.getInt(c
						.getColumnIndex("special_type")));

				downloadInfo.setUseUuid4Parts(c.getInt(c
						.getColumnIndex("use_uuid4_parts")) == 1);

				downloadInfo.setConversionNeeded(c.getInt(c
						.getColumnIndex("conversion_needed")) == 1);

				downloadInfo.setDuration(c.getDouble(c
						.getColumnIndex("runtime")));

				downloadInfo.setCookies(c.getString(c
						.getColumnIndex("cookies")));

				downloadInfo.setRefererOrig(c.getString(c
						.getColumnIndex("referer_orig")));

				downloadInfo.setContentEncoding(c.getString(c
						.getColumnIndex("content_encoding")));

				downloadInfo.setActiveTime(c.getLong(c
						.getColumnIndex("active_time")));

				downloadInfo.setAudioUri(c.getString(c
						.getColumnIndex("audio_uri")));

				downloadInfo.setStreaming(c.getInt(c
						.getColumnIndex("is_m3u8")) == 1);

				downloadInfo.setEncrypted(c.getInt(c
						.getColumnIndex("is_m3u8_encrypted")) == 1);

				downloadInfo.setSplitType(c.getInt(c
						.getColumnIndex("is_split_type")) == 1);

				downloadInfo.setTotalSegments(c.getInt(c
						.getColumnIndex("part_count")));

				downloadInfo.setDownloadedSegments(c.getInt(c
						.getColumnIndex("m3u8_percent_completeion")));

				downloadInfo.setVersion(c.getInt(c
						.getColumnIndex("version")));

				downloadInfo.setFfmpegConcatRequired(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required")) == 1);

				downloadInfo.setIdentifier(c.getString(c
						.getColumnIndex("identifier")));

				downloadInfo.setFfmpegConcatRequiredAudio(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required_audio")) == 1);

				downloadInfo.setFfmpegConcatRequiredVideo(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required_video")) == 1);

				downloadInfo.setHeaders(c.getString(c
						.getColumnIndex("additional_headers")));

				downloadInfo.setM3u8KeyReq(c.getInt(c
						.getColumnIndex("m3u8_key_req")) == 1);

				downloadInfo.setOriginalUrl(c.getString(c
						.getColumnIndex("initial_url")));

				downloadInfo.setSecureUri(c.getInt(c
						.getColumnIndex("secure_uri")) == 1);

				downloadInfo.setParams(c.getString(c
						.getColumnIndex("additional_fields")));

				// The stored state is replaced by a fixed code; the first matching check wins.
				if (downloadInfo.isPostProcessing()) {
					downloadInfo.setStatus(171);
				} else if (downloadInfo.isProcessing(true, false)) {
					downloadInfo.setStatus(145);
				} else if (downloadInfo.isBusyOrStreamable()) {
					downloadInfo.setStatus(0);
				}

				downloadInfo.setTotalSize(c.getLong(c
						.getColumnIndex("length")));

				// torrent portion
				if (c.getInt(c
						.getColumnIndex("is_torrent")) == 1 &&
						AppUtils.isTorrentEnabled()) {
					// If any torrent step fails, the error is logged and the download is still
					// returned, with no torrent attached.
					try {
						Torrent torrent = new Torrent();

						torrent.setNewTorrent(c.getInt(c
								.getColumnIndex("new_torrent")) == 1);

						torrent.setInfoHash(c.getString(c
								.getColumnIndex("info_hash")));

						downloadInfo.setTotalSize(c.getLong(c
								.getColumnIndex("length")));

						downloadInfo.setDownloadedBytes(c.getLong(c
								.getColumnIndex("torrent_finished")));

						// Torrent rows override the thread, retry and type values read above.
						downloadInfo.setThreadCount(1, true);
						downloadInfo.setSupportsParallel(true);
						downloadInfo.setRangeSupported(true);
						downloadInfo.setMaxRetries(0);
						downloadInfo.setRetryEnabled(true);
						downloadInfo.setCategory(8);

						torrent.setSequential(c.getInt(c
								.getColumnIndex("is_sequential")) == 1);

						// Rates, ratio and seeding are not stored in the row, so they always start
						// at zero.
						torrent.setDownloadRate(0L);
						torrent.setUploadRate(0L);
						torrent.setRatio(0.0);
						torrent.setSeeding(false);

						torrent.setSeeders(c.getInt(c
								.getColumnIndex("torrent_seeders")));

						torrent.setLeechers(c.getInt(c
								.getColumnIndex("torrent_leechers")));

						add_torrent_params atp = null;

						// Resume data is used only if the file exists, can be read and parses with
						// no error. Otherwise atp stays null, trackers come from the .torrent
						// file, and the upload, time and piece totals are left unset.
						if (!AppUtils.isNullOrEmpty(torrent.getResumeFile())) {
							SmartFile resumeFile = new SmartFile(torrent.getResumeFile());

							byte[] data = resumeFile.readBytes();
							if (data != null) {
								error_code ec = new error_code();
								atp = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(data), ec);
								if (ec.value() != 0) {
									atp = null;
								}
							}
						}

						// Either list may be null or shorter than the torrent's file list. Missing
						// entries default to NORMAL priority and 0 bytes finished.
						Priority[] filePriorities = AppUtils.parsePriorities(c.getString(c
								.getColumnIndex("file_priorities")));

						long[] filesProgress = AppUtils.parseProgress(c.getString(c
								.getColumnIndex("file_progress")));

						// Without a readable .torrent file, the comment, pieces, files and
						// trackers are not set.
						if (!AppUtils.isNullOrEmpty(torrent.getTorrentPath()) &&
								new File(torrent.getTorrentPath()).exists()) {
							TorrentInfo ti = new TorrentInfo(new File(torrent.getTorrentPath()));
							torrent.setComment(ti.comment());
							// Converts seconds to milliseconds, e.g. 1,500,000,000 s becomes
							// 1,500,000,000,000 ms.
							torrent.setCreationDate(ti.creationDate() * 1000L);
							torrent.setNumPieces(ti.numPieces());
							torrent.setPieceLength(ti.pieceLength());

							TorrentFile[] files = new TorrentFile[ti.numFiles()];

							FileStorage fs = ti.files();

							for (int i = 0; i < ti.numFiles(); i++) {

								long finished = 0;

								if (filesProgress != null && i < filesProgress.length) {
									finished = filesProgress[i];
								}

								Priority p = Priority.NORMAL;

								if (filePriorities != null && i < filePriorities.length) {
									p = filePriorities[i];
								}
								TorrentFile tfi = new TorrentFile(i,
										fs.fileName(i),
										fs.filePath(i),
										finished, fs.fileSize(i), p);

								files[i] = tfi;
							}

							Tracker[] trackers;

							// Trackers saved in the resume data take precedence over the .torrent
							// file's announce list.
							if (atp != null) {
								string_vector tv = atp.get_trackers();
								trackers = new Tracker[(int) tv.size()];
								for (int i = 0; i < trackers.length; i++) {
									Tracker tracker = new Tracker(tv.get(i), 3, "");
									trackers[i] = tracker;
								}
							} else {
								ArrayList<AnnounceEntry> trs = ti.trackers();
								trackers = new Tracker[trs.size()];
								for (int i = 0; i < trackers.length; i++) {
									Tracker tracker = new Tracker(trs.get(i).url(), 3, "");
									trackers[i] = tracker;
								}
							}

							torrent.setFiles(files);
							torrent.setTrackers(trackers);
						}

						if (atp != null) {
							torrent.setTotalUploaded(atp.getTotal_uploaded());
							torrent.setActiveTime(atp.getActive_time());
							torrent.setSeedingTime(atp.getSeeding_time());
							torrent.setHavePieces(atp.getHave_pieces().count());
						}

						// Progress is a fraction of the whole download, e.g. 250 of 1000 bytes
						// gives 0.25. It is skipped when the length is 0 to avoid dividing by
						// zero.
						if (downloadInfo.getTotalSize() > 0) {
							torrent.setProgress((double) torrent.getTotalDownloaded() / (double) downloadInfo.getTotalSize());
						}

						torrent.setNewTrackers(AppUtils.parseTrackers(c.getString(c
								.getColumnIndex("new_trackers"))));

						downloadInfo.setTorrent(torrent);

					} catch (Exception torrentError) {
						Log.e("ThreadInfoDao", AppUtils.fallbackMessage(
								torrentError.getMessage(), torrentError.toString())
						);
					}
				}

				downloadInfo.setMoveFile(c.getInt(c
						.getColumnIndex("move_file")) == 1);
				downloadInfo.setMoved(c.getInt(c
						.getColumnIndex("moved")) == 1);
				downloadInfo.setDirIsFolder(c.getInt(c
						.getColumnIndex("dir_is_folder")) == 1);

				return downloadInfo;
			}

		} catch (Exception err) {
			// a failed read is reported as "not found"
		} finally {
			AppUtils.closeQuietly(c);
		}

		return null;
	}

	/**
	 * Maps each tag to its DownloadInfo and returns one DownloadResult per download. Downloads with
	 * thread rows come first, in order of their lowest thread id. The rest follow in map order. A
	 * cancel returns an empty list. Unlike the other queries, exceptions are passed to the caller.
	 */
	public List queryThreadInfos(LinkedHashMap infos, CancelSignal cancelSignal) {
		LinkedHashMap<String, DownloadResult> threadsToReturn = new LinkedHashMap<String, DownloadResult>();

		Cursor c = null;

		try {

			// Keys are bound unchanged against upper(tag), so only upper-case keys can match a
			// row.
			Set<String> tags = new HashSet<String>(infos.keySet());

			String selectionClause = TextUtils.concat("select * from threads where ",
					AppUtils.buildInClause("upper(tag)", tags.size()),
					" order by id asc").toString();

			// HashSet order does not matter here, because the values only fill an IN list.
			String[] selectionArgs = tags.toArray(new String[0]);

			c = getDatabase().rawQuery(
					selectionClause,
					selectionArgs
			);

			// Safe to clear, since the arguments were already copied into selectionArgs.
			tags.clear();

			while (c.moveToNext()) {

				// Cancellation is checked once per row, so a large result can be abandoned midway.
				if (cancelSignal.isCancelled()) {
					return new ArrayList(0);
				}

				ThreadInfo info = new ThreadInfo();
				info.setId(c.getInt(c.getColumnIndex("id")));
				info.setName(c.getString(c.getColumnIndex("tag")));
				info.setEnd(c.getLong(c.getColumnIndex("end")));
				info.setStart(c.getLong(c.getColumnIndex("start")));
				info.setDownloaded(c.getLong(c.getColumnIndex("finished")));
				info.setFileSize(c.getLong(c.getColumnIndex("length")));
				info.setUrl(c.getString(c.getColumnIndex("uri")));
				info.setResolvedUrl(c.getString(c.getColumnIndex("uri_resoluted")));
				info.setPosition(c.getLong(c.getColumnIndex("position")));
				try {
					info.setM3u8Key(c.getString(c.getColumnIndex("m3u8key")));
				} catch (Throwable ignored) {

				}

				info.setM3u8Iv(c.getString(c.getColumnIndex("m3u8iv")));
				info.setSplitFileType(c.getInt(c.getColumnIndex("split_file_type")));
				info.setHasByteRange(c.getInt(c
						.getColumnIndex("has_byte_range")) == 1);
				info.setContentEncoding(c.getString(
						c.getColumnIndex("content_encoding")));
				info.setM3u8ThreadType(c.getInt(
						c.getColumnIndex("m3u8_thread_type")));
				info.setM3u8RawUrl(c.getString(
						c.getColumnIndex("m3u8_raw_url")));

				DownloadResult timedRequest = threadsToReturn.get(info.getName());
				if (timedRequest == null) {

					// The lookup uses the tag exactly as stored. A row whose tag differs only in
					// case from its key is dropped.
					DownloadInfo dlInfo = (DownloadInfo)infos.get(info.getName());

					if (dlInfo != null) {
						// Later rows for the same tag are appended at the else branch.
						List dlThreads = new ArrayList();
						dlThreads.add(info);
						timedRequest = new DownloadResult(dlInfo, dlThreads);
						threadsToReturn.put(dlInfo.getKey(), timedRequest);
					}
				} else {
					timedRequest.getThreads().add(info);
				}
			}

			Iterator it = infos.entrySet().iterator();
			while (it.hasNext()) {
				if (cancelSignal.isCancelled()) {
					return new ArrayList(0);
				}

				Map.Entry pair = (Map.Entry) it.next();

				if (!threadsToReturn.containsKey(pair.getKey())) {
					// Downloads with no thread rows get a null thread list, not an empty one.
					threadsToReturn.put((String) pair.getKey(), new DownloadResult((DownloadInfo) pair.getValue(), null));
				}
			}

			return new ArrayList(threadsToReturn.values());

		} finally {
			AppUtils.closeQuietly(c);
		}
	}

	/**
	 * Looks up the tag ignoring case. Returns -1 for an empty tag or no match, and 0 when the
	 * query fails.
	 */
	public int queryIdByTag(String tag) {

		if (AppUtils.isNullOrEmpty(tag))
			return -1;

		Cursor cursor = null;

		try {
			cursor = getDatabase().rawQuery(
					"select _id from downloads where upper(tag) = ?", new String[]{tag.toUpperCase()}
			);

			int id = -1;

			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			}

			return id;
		} catch (Exception err) {
			// errors are reported as 0
		} finally {
			AppUtils.closeQuietly(cursor);
		}

		return 0;
	}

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

                                info.setName(cInfos.getString(cInfos.getColumnIndex("tag")));

                                if (!validThreads.contains(info.getName())) {
                                    info.setUrl(cInfos.getString(cInfos.getColumnIndex("uri")));
                                    if (!TextUtils.isEmpty(info.getUrl())) {
                                        validThreads.add(info.getName());
                                    }
                                }
                                info.setSplitFileType(cInfos.getInt(cInfos.getColumnIndex("split_file_type")));
                                info.setDownloaded(cInfos.getLong(cInfos.getColumnIndex("finished")));
                                info.setFileSize(cInfos.getLong(cInfos.getColumnIndex("length")));
                                // A failure reading the key is swallowed so that the rest of the
                                // thread row is still used.
                                try {
                                    info.setM3u8Key(cInfos.getString(cInfos.getColumnIndex("m3u8key")));
                                } catch (Throwable e) {
                                    // the key is optional
                                }
                                List<ThreadInfo> threadz = cache.get(info.getName());
                                if (threadz == null) {
                                    threadz = new ArrayList<>();
                                    cache.put(info.getName(), threadz);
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

                        info.setSupportsParallel(resumable);

                        int key = cInfos.getInt(cInfos.getColumnIndex("_id"));

                        info.setId(key);

                        info.setStatus(cInfos.getInt(cInfos.getColumnIndex("state")));
                        // Keeps the stored state before the overrides below.
                        info.setDetailedStatus(info.getStatus());

                        info.setKey(cInfos.getString(cInfos.getColumnIndex("tag")));
                        info.setUrl(cInfos.getString(cInfos.getColumnIndex("uri")));
                        info.setDirectory(cInfos.getString(cInfos.getColumnIndex("path")));

                        String name = cInfos.getString(cInfos.getColumnIndex("name"));
                        info.setFileName(name);

                        int threadnum = cInfos.getInt(cInfos.getColumnIndex("threadnum"));
                        info.setThreadCount(threadnum, false);

                        info.setRangeSupportValue(cInfos.getInt(cInfos.getColumnIndex("resume")));
                        // Resume is reported as supported only for YES, so an unknown state counts
                        // as unsupported.
                        info.setRangeSupported(info.getRangeSupport() == TriState.YES);

                        // The password column is stored encrypted and decrypted on read.
                        info.setCredentials(
                                cInfos.getString(cInfos.getColumnIndex("user")),
                                AppUtils.decryptValue(cInfos.getString(cInfos.getColumnIndex("pass")))
                        );
                        info.setCategory(cInfos.getInt(cInfos.getColumnIndex("type")));
                        info.setCreatedTimeText(cInfos.getString(cInfos.getColumnIndex("addedon")));
                        info.setFinishedTimeText(cInfos.getString(cInfos.getColumnIndex("completedon")));

                        int i_scheduled = cInfos.getInt(cInfos.getColumnIndex("scheduled"));
                        // Flag columns count as true only when they hold exactly 1.
                        info.setScheduled(i_scheduled == 1);

                        info.setDownloadSpeedLimit(cInfos.getInt(cInfos.getColumnIndex("speedlimit")));
                        info.setUploadSpeedLimit(cInfos.getInt(cInfos.getColumnIndex("torrent_up_limit")));
                        info.setWifiOnly(cInfos.getInt(cInfos.getColumnIndex("wifionly")) == 1);
                        info.setProxy(cInfos.getInt(cInfos.getColumnIndex("proxy")) == 1);
                        info.setRetryEnabled(cInfos.getInt(cInfos.getColumnIndex("retry")) == 1);
                        info.setUserAgent(cInfos.getString(cInfos.getColumnIndex("useragent")));
                        info.setReferer(cInfos.getString(cInfos.getColumnIndex("referer")));
                        info.setMimeType(cInfos.getString(cInfos.getColumnIndex("contenttype")));
                        info.setMaxRetries(cInfos.getInt(cInfos.getColumnIndex("maxretries")));
                        info.setHidden(cInfos.getInt(cInfos.getColumnIndex("hidden")) == 1);
                        info.setM3u8ThreadNum(cInfos.getInt(cInfos.getColumnIndex("m3u8threadnum")));
                        info.setOrderIndex(cInfos.getInt(cInfos.getColumnIndex("ordernum")));
                        info.setUseReferer(cInfos.getInt(cInfos.getColumnIndex("use_referer")));
                        info.setUseDbResume(cInfos.getInt(cInfos.getColumnIndex("use_db_resume")) == 1);
                        info.setDefaultThreadCount(cInfos.getInt(cInfos.getColumnIndex("thread_count_user")));
                        info.setOriginalName(cInfos.getString(cInfos.getColumnIndex("original_name")));
                        info.setOldPartsType(cInfos.getInt(cInfos.getColumnIndex("old_parts_type")) == 1);
                        info.setOldM3u8Type(cInfos.getInt(cInfos.getColumnIndex("old_m3u8_type")) == 1);
                        info.setHasNoAudio(cInfos.getInt(cInfos.getColumnIndex("has_no_audio")) == 1);
                        info.setAdvanceDownloadMethod(cInfos.getInt(cInfos.getColumnIndex("advance_download_method")) == 1);
                        info.setLinkType(cInfos.getInt(cInfos.getColumnIndex("link_type")));
                        info.setSpecialType(cInfos.getInt(cInfos.getColumnIndex("special_type")));
                        info.setUseUuid4Parts(cInfos.getInt(cInfos.getColumnIndex("use_uuid4_parts")) == 1);
                        info.setConversionNeeded(cInfos.getInt(cInfos.getColumnIndex("conversion_needed")) == 1);
                        info.setDuration(cInfos.getDouble(cInfos.getColumnIndex("runtime")));
                        info.setCookies(cInfos.getString(cInfos.getColumnIndex("cookies")));
                        info.setRefererOrig(cInfos.getString(cInfos.getColumnIndex("referer_orig")));
                        info.setContentEncoding(cInfos.getString(cInfos.getColumnIndex("content_encoding")));
                        info.setActiveTime(cInfos.getLong(cInfos.getColumnIndex("active_time")));
                        info.setAudioUri(cInfos.getString(cInfos.getColumnIndex("audio_uri")));
                        info.setStreaming(cInfos.getInt(cInfos.getColumnIndex("is_m3u8")) == 1);
                        info.setEncrypted(cInfos.getInt(cInfos.getColumnIndex("is_m3u8_encrypted")) == 1);
                        info.setSplitType(cInfos.getInt(cInfos.getColumnIndex("is_split_type")) == 1);
                        info.setTotalSegments(cInfos.getInt(cInfos.getColumnIndex("part_count")));
                        info.setDownloadedSegments(cInfos.getInt(cInfos.getColumnIndex("m3u8_percent_completeion")));
                        info.setVersion(cInfos.getInt(cInfos.getColumnIndex("version")));
                        info.setFfmpegConcatRequired(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required")) == 1);
                        info.setIdentifier(cInfos.getString(cInfos.getColumnIndex("identifier")));
                        info.setFfmpegConcatRequiredAudio(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                        info.setFfmpegConcatRequiredVideo(cInfos.getInt(cInfos.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                        info.setHeaders(cInfos.getString(cInfos.getColumnIndex("additional_headers")));
                        info.setM3u8KeyReq(cInfos.getInt(cInfos.getColumnIndex("m3u8_key_req")) == 1);
                        info.setOriginalUrl(cInfos.getString(cInfos.getColumnIndex("initial_url")));
                        info.setSecureUri(cInfos.getInt(cInfos.getColumnIndex("secure_uri")) == 1);
                        info.setParams(cInfos.getString(cInfos.getColumnIndex("additional_fields")));

                        // Completion is checked first, then checkState(true, false), and the
                        // failed reset applies only when neither matched. The stored state stays
                        // available through lastState.
                        if (info.isPostProcessing()) {
                            info.setStatus(171);
                        } else {
                            if (info.isProcessing(true, false)) {
                                info.setStatus(145);
                            } else {
                                if (info.isBusyOrStreamable()) {
                                    info.setStatus(0);
                                }
                            }
                        }

                        List<ThreadInfo> threadInfos = cache.get(info.getKey());

                        if (threadInfos != null && !threadInfos.isEmpty()) {

                            Map<Integer, Float> progressMap = new TreeMap<>();

                            int doneThreads = 0;
                            long downloaded = 0;
                            boolean isM3U8 = false;
                            long length = 0;
                            int percent = 0;

                            for (ThreadInfo threadInfo : threadInfos) {

                                // Once any thread has a uri the download is treated as M3U8 for
                                // good. Parts put in progressMap before that are ignored, because
                                // the map is only applied when no thread had a uri.
                                if (!isM3U8 && !AppUtils.isNullOrEmpty(threadInfo.getUrl())) {
                                    isM3U8 = true;
                                }

                                downloaded += threadInfo.getDownloaded();
                                length += threadInfo.getFileSize();

                                // A part with zero or unknown length counts as 0 progress and
                                // never as done.
                                if (threadInfo.getFileSize() > 0) {
                                    if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {

                                        if (!isM3U8) {
                                            progressMap.put(threadInfo.getId(), 1f);
                                        }

                                        doneThreads++;
                                        percent += 100;
                                    } else {
                                        // The compound assignment narrows to int on every step, so
                                        // each part adds its truncated percentage. A part at 250
                                        // of 750 bytes gives 33.3 and adds 33. The total is a sum
                                        // of up to 100 per part, not an average: three parts at
                                        // half give 150.
                                        float progressPart = threadInfo.getDownloaded() / (float) threadInfo.getFileSize();

                                        percent += progressPart * 100;

                                        if (!isM3U8) {
                                            progressMap.put(threadInfo.getId(), progressPart);
                                        }
                                    }
                                } else {
                                    if (!isM3U8) {
                                        progressMap.put(threadInfo.getId(), 0f);
                                    }
                                }

                                // A thread with a key marks the whole download as M3U8 encrypted.
                                if (!info.isEncrypted() && !AppUtils.isNullOrEmpty(threadInfo.getM3u8Key())) {
                                    info.setEncrypted(true);
                                }

                                // Any thread of a split file type marks the download as split type.
                                if (threadInfo.getSplitFileType() > 0 && !info.isSplitType()) {
                                    info.setSplitType(true);
                                }
                            }

                            info.setActiveThreadCount(threadInfos.size());

                            if (info.getActiveThreadCount() <= 0) {
                                info.setActiveThreadCount(info.getThreadCount());
                            }

                            info.setDownloadedBytes(downloaded);
                            info.setStreaming(isM3U8);

                            // For M3U8 the completion field receives the number of finished parts,
                            // and the total percent receives the summed part percentages.
                            if (isM3U8) {
                                info.setTotalSegments(threadInfos.size());
                                info.setDownloadedSegments(doneThreads);
                                info.setSegmentProgress(percent);
                            } else {
                                info.setChunkProgress(progressMap);
                            }

                            // The state becomes 105 only when every byte is in, the download is
                            // not M3U8 and not canceled, and checkState(true, true) does not hold.
                            if (length > 0 && downloaded >= length) {
                                if (!info.isProcessing(true, true)) {
                                    if (!info.isStopped()) {
                                        if (!isM3U8) {
                                            info.setStatus(105);
                                        }
                                    }
                                }
                            }

                            // An unfinished M3U8 keeps the row's stored length when that length is
                            // known. Otherwise the length is the sum of the thread lengths, e.g.
                            // parts of 400 and 600 give 1000.
                            if (isM3U8 && !(info.getStatus() == 105 || info.isStopped() || info.isProcessing(true, true))) {
                                if (info.isLiveStream()) {
                                    info.setTotalSize(cInfos.getLong(cInfos.getColumnIndex("length")));
                                }
                            } else {
                                info.setTotalSize(length);
                            }
                        } else if (info.getLinkType() != 1 && info.getTotalSize() <= 0) {
                            info.setTotalSize(cInfos.getLong(cInfos.getColumnIndex("length")));
                        }

                        boolean isTorrent = cInfos.getInt(cInfos.getColumnIndex("is_torrent")) == 1;

                        // Torrent values are set after the thread-based ones, so length,
                        // downloaded, thread count, type and retries from the torrent columns win.
                        // Without torrent support the row keeps its non-torrent values and no
                        // Torrent is attached.
                        if (isTorrent) {
                            if (AppUtils.isTorrentSupported()) {
                                try {
                                    Torrent torrent = new Torrent();

                                    torrent.setNewTorrent(cInfos.getInt(cInfos.getColumnIndex("new_torrent")) == 1);

                                    torrent.setInfoHash(cInfos.getString(cInfos.getColumnIndex("info_hash")));

                                    info.setTotalSize(cInfos.getLong(cInfos.getColumnIndex("length")));
                                    info.setDownloadedBytes(cInfos.getLong(cInfos.getColumnIndex("torrent_finished")));

                                    // A torrent is always run as a single thread, with type 8.
                                    info.setThreadCount(1, true);
                                    info.setSupportsParallel(true);
                                    info.setRangeSupported(true);
                                    info.setMaxRetries(0);
                                    info.setRetryEnabled(true);
                                    info.setCategory(8);

                                    boolean sequential = cInfos.getInt(cInfos.getColumnIndex("is_sequential")) == 1;

                                    torrent.setSequential(sequential);
                                    torrent.setTotalDownloaded(0L);
                                    torrent.setWantedBytes(0L);
                                    torrent.setProgress(0.0);
                                    torrent.setSeeding(false);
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
                                        torrent.setHavePieces(torrentParams.getHave_pieces().count());
                                    }

                                    // The size check keeps the ratio from becoming Infinity or NaN
                                    // on a zero total.
                                    if (info.getTotalSize() > 0) {
                                        torrent.setRatio(torrent.getTotalDownloaded() / (double) info.getTotalSize());
                                    }

                                    String nt = cInfos.getString(cInfos.getColumnIndex("new_trackers"));
                                    torrent.setNewTrackers(AppUtils.parseTrackers(nt));

                                    info.setTorrent(torrent);
                                } catch (Exception e) {
                                    Log.e("ThreadInfoDao", AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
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
            AppUtils.closeQuietly(cursor);
            for (Set<String> tmp_set : sets.values()) {
                // Tags here are the stored values, bound as arguments, so thread rows must match
                // the download's tag exactly, not ignoring case.
                cursor2 = db.rawQuery("select id, tag, uri, split_file_type, finished, length, m3u8key from threads where " + AppUtils.buildInClause("tag", tmp_set.size()), tmp_set.toArray(new String[0]));
                try {
                    while (cursor2.moveToNext()) {
                        ThreadInfo threadInfo = new ThreadInfo();
                        threadInfo.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
                        threadInfo.setName(cursor2.getString(cursor2.getColumnIndex("tag")));
                        // Only the first thread of a tag with a non-empty uri keeps its uri; later
                        // threads of that tag are left without one. One is enough, since a single
                        // uri marks the whole download as ordered parts below.
                        if (!tmp_uri.contains(threadInfo.getName())) {
                            threadInfo.setUrl(cursor2.getString(cursor2.getColumnIndex("uri")));
                            if (!TextUtils.isEmpty(threadInfo.getUrl()))
                                tmp_uri.add(threadInfo.getName());
                        }
                        threadInfo.setSplitFileType(cursor2.getInt(cursor2.getColumnIndex("split_file_type")));
                        threadInfo.setDownloaded(cursor2.getLong(cursor2.getColumnIndex("finished")));
                        threadInfo.setFileSize(cursor2.getLong(cursor2.getColumnIndex("length")));
                        // A failed read of m3u8key leaves the key unset instead of dropping the
                        // thread row.
                        try {
                            threadInfo.setM3u8Key(cursor2.getString(cursor2.getColumnIndex("m3u8key")));
                        } catch (Throwable e) {
                            /*Nothing*/
                        }
                        List<ThreadInfo> thread_infos = tid_groups.get(threadInfo.getName());
                        if (thread_infos == null) {
                            thread_infos = new ArrayList<>();
                            tid_groups.put(threadInfo.getName(), thread_infos);
                        }
                        thread_infos.add(threadInfo);
                    }
                } finally {
                    AppUtils.closeQuietly(cursor2);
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
                    downloadInfo.setStatus(cursor2.getInt(cursor2.getColumnIndex("state")));
                    // The stored state is kept as the previous state before the remapping below
                    // replaces it.
                    downloadInfo.setDetailedStatus(downloadInfo.getStatus());
                    downloadInfo.setKey(cursor2.getString(cursor2.getColumnIndex("tag")));
                    downloadInfo.setUrl(cursor2.getString(cursor2.getColumnIndex("uri")));
                    downloadInfo.setDirectory(cursor2.getString(cursor2.getColumnIndex("path")));
                    downloadInfo.setFileName(cursor2.getString(cursor2.getColumnIndex("name")));
                    downloadInfo.setThreadCount(cursor2.getInt(cursor2.getColumnIndex("threadnum")), false);

                    downloadInfo.setRangeSupportValue(cursor2.getInt(cursor2.getColumnIndex("resume")));
                    downloadInfo.setRangeSupported(downloadInfo.getRangeSupport() == TriState.YES);
                    downloadInfo.setCredentials(cursor2.getString(cursor2.getColumnIndex("user")),
                            AppUtils.decryptValue(cursor2.getString(cursor2.getColumnIndex("pass"))));

                    downloadInfo.setCategory(cursor2.getInt(cursor2.getColumnIndex("type")));
                    downloadInfo.setCreatedTimeText(cursor2.getString(cursor2.getColumnIndex("addedon")));
                    downloadInfo.setFinishedTimeText(cursor2.getString(cursor2.getColumnIndex("completedon")));

                    downloadInfo.setScheduled(cursor2.getInt(cursor2.getColumnIndex("scheduled")) == 1);

                    downloadInfo.setDownloadSpeedLimit(cursor2.getInt(cursor2.getColumnIndex("speedlimit")));
                    downloadInfo.setUploadSpeedLimit(cursor2.getInt(cursor2.getColumnIndex("torrent_up_limit")));

                    downloadInfo.setWifiOnly(cursor2.getInt(cursor2.getColumnIndex("wifionly")) == 1);
                    downloadInfo.setProxy(cursor2.getInt(cursor2.getColumnIndex("proxy")) == 1);
                    downloadInfo.setRetryEnabled(cursor2.getInt(cursor2.getColumnIndex("retry")) == 1);
                    downloadInfo.setUserAgent(cursor2.getString(cursor2.getColumnIndex("useragent")));
                    downloadInfo.setReferer(cursor2.getString(cursor2.getColumnIndex("referer")));
                    downloadInfo.setMimeType(cursor2.getString(cursor2.getColumnIndex("contenttype")));
                    downloadInfo.setMaxRetries(cursor2.getInt(cursor2.getColumnIndex("maxretries")));
                    downloadInfo.setHidden(cursor2.getInt(cursor2.getColumnIndex("hidden")) == 1);

                    downloadInfo.setM3u8ThreadNum(cursor2.getInt(cursor2.getColumnIndex("m3u8threadnum")));
                    downloadInfo.setOrderIndex(cursor2.getInt(cursor2.getColumnIndex("ordernum")));
                    downloadInfo.setUseReferer(cursor2.getInt(cursor2.getColumnIndex("use_referer")));
                    downloadInfo.setUseDbResume(cursor2.getInt(cursor2.getColumnIndex("use_db_resume")) == 1);

                    downloadInfo.setDefaultThreadCount(cursor2.getInt(cursor2.getColumnIndex("thread_count_user")));
                    downloadInfo.setOriginalName(cursor2.getString(cursor2.getColumnIndex("original_name")));
                    downloadInfo.setOldPartsType(cursor2.getInt(cursor2.getColumnIndex("old_parts_type")) == 1);
                    downloadInfo.setOldM3u8Type(cursor2.getInt(cursor2.getColumnIndex("old_m3u8_type")) == 1);
                    downloadInfo.setHasNoAudio(cursor2.getInt(cursor2.getColumnIndex("has_no_audio")) == 1);
                    downloadInfo.setAdvanceDownloadMethod(cursor2.getInt(cursor2.getColumnIndex("advance_download_method")) == 1);
                    downloadInfo.setLinkType(cursor2.getInt(cursor2.getColumnIndex("link_type")));
                    downloadInfo.setSpecialType(cursor2.getInt(cursor2.getColumnIndex("special_type")));
                    downloadInfo.setUseUuid4Parts(cursor2.getInt(cursor2.getColumnIndex("use_uuid4_parts")) == 1);
                    downloadInfo.setConversionNeeded(cursor2.getInt(cursor2.getColumnIndex("conversion_needed")) == 1);

                    downloadInfo.setDuration(cursor2.getDouble(cursor2.getColumnIndex("runtime")));
                    downloadInfo.setCookies(cursor2.getString(cursor2.getColumnIndex("cookies")));
                    downloadInfo.setRefererOrig(cursor2.getString(cursor2.getColumnIndex("referer_orig")));
                    downloadInfo.setContentEncoding(cursor2.getString(cursor2.getColumnIndex("content_encoding")));

                    downloadInfo.setActiveTime(cursor2.getLong(cursor2.getColumnIndex("active_time")));

                    downloadInfo.setAudioUri(cursor2.getString(cursor2.getColumnIndex("audio_uri")));
                    downloadInfo.setStreaming(cursor2.getInt(cursor2.getColumnIndex("is_m3u8")) == 1);
                    downloadInfo.setEncrypted(cursor2.getInt(cursor2.getColumnIndex("is_m3u8_encrypted")) == 1);
                    downloadInfo.setSplitType(cursor2.getInt(cursor2.getColumnIndex("is_split_type")) == 1);
                    downloadInfo.setTotalSegments(cursor2.getInt(cursor2.getColumnIndex("part_count")));
                    downloadInfo.setDownloadedSegments(cursor2.getInt(cursor2.getColumnIndex("m3u8_percent_completeion")));
                    downloadInfo.setVersion(cursor2.getInt(cursor2.getColumnIndex("version")));
                    downloadInfo.setFfmpegConcatRequired(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required")) == 1);
                    downloadInfo.setIdentifier(cursor2.getString(cursor2.getColumnIndex("identifier")));
                    downloadInfo.setFfmpegConcatRequiredAudio(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                    downloadInfo.setFfmpegConcatRequiredVideo(cursor2.getInt(cursor2.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                    downloadInfo.setHeaders(cursor2.getString(cursor2.getColumnIndex("additional_headers")));
                    downloadInfo.setM3u8KeyReq(cursor2.getInt(cursor2.getColumnIndex("m3u8_key_req")) == 1);
                    downloadInfo.setOriginalUrl(cursor2.getString(cursor2.getColumnIndex("initial_url")));
                    downloadInfo.setSecureUri(cursor2.getInt(cursor2.getColumnIndex("secure_uri")) == 1);
                    downloadInfo.setParams(cursor2.getString(cursor2.getColumnIndex("additional_fields")));

                    // Order matters: the first matching check wins.
                    if (downloadInfo.isPostProcessing()) {
                        downloadInfo.setStatus(171);
                    } else if (downloadInfo.isProcessing(true, false)) {
                        downloadInfo.setStatus(145);
                    } else if (downloadInfo.isBusyOrStreamable()) {
                        downloadInfo.setStatus(0);
                    }

                    // Threads are looked up by the download's tag exactly as stored.
                    List<ThreadInfo> thread_infos = tid_groups.get(downloadInfo.getKey());

                    if (thread_infos != null && !thread_infos.isEmpty()) {
                        boolean update_order = false;
                        TreeMap<Integer, Float> thread_ids = new TreeMap<>();
                        long len = 0, fin = 0;
                        int part_count = 0, m3u8_percent_completion = 0;
                        for (ThreadInfo threadInfo : thread_infos) {
                            // Once any thread has a uri, the download is treated as ordered parts:
                            // thread_ids stops growing and is never passed on.
                            if (!update_order && !AppUtils.isEmpty(threadInfo.getUrl()))
                                update_order = true;
                            fin += threadInfo.getDownloaded();
                            len += threadInfo.getFileSize();
                            // Worked example: threads at 50/100, 100/100 and 0/0 bytes give
                            // part_count 150, m3u8_percent_completion 1 and thread_ids {a=0.5,
                            // b=1.0, c=0.0}. A zero-length thread adds nothing to part_count.
                            if (threadInfo.getFileSize() > 0) {
                                if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {
                                    if (!update_order)
                                        thread_ids.put(threadInfo.getId(), 1f);
                                    m3u8_percent_completion++;
                                    part_count += 100;
                                } else {
                                    float per = (float) (double) threadInfo.getDownloaded() / threadInfo.getFileSize();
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
                            if (!downloadInfo.isEncrypted() && !AppUtils.isEmpty(threadInfo.getM3u8Key()))
                                downloadInfo.setEncrypted(true);

                            if (threadInfo.getSplitFileType() > 0 && !downloadInfo.isSplitType())
                                downloadInfo.setSplitType(true);
                        }
                        downloadInfo.setActiveThreadCount(thread_infos.size());
                        if (downloadInfo.getThreadCount() <= 0)
                            downloadInfo.setActiveThreadCount(downloadInfo.getDefaultThreadCount());
                        downloadInfo.setDownloadedBytes(fin);

                        // The m3u8 flag read from the row is overwritten by whether any thread had
                        // a uri.
                        downloadInfo.setStreaming(update_order);
                        if (update_order) {
                            downloadInfo.setTotalSegments(thread_infos.size());
                            downloadInfo.setDownloadedSegments(m3u8_percent_completion);
                            // part_count is the sum of per-thread percentages, not their average:
                            // 3 finished parts give 300.
                            downloadInfo.setSegmentProgress(part_count);
                        } else {
                            downloadInfo.setChunkProgress(thread_ids);
                        }
                        // All thread bytes are done, yet the download is neither processing nor
                        // stopped, so it is set to 105. Ordered-part downloads are excluded.
                        if (len > 0 && fin >= len && !downloadInfo.isProcessing(true, true) &&
                                !downloadInfo.isStopped() && !update_order)
                            downloadInfo.setStatus(105);
                        // The summed thread length is used in all cases but one: an unfinished
                        // ordered-part download takes the stored length only when isLengthFromDb
                        // allows it, and otherwise keeps its current length.
                        if (!update_order || downloadInfo.getStatus() == 105 || downloadInfo.isStopped() ||
                                downloadInfo.isProcessing(true, true)) {
                            downloadInfo.setTotalSize(len);
                        } else {
                            if (downloadInfo.isLiveStream()) {
                                downloadInfo.setTotalSize(cursor2.getLong(cursor2.getColumnIndex("length")));
                            }
                        }
                    } else {
                        // Without thread rows, the stored length is used only when the part type
                        // is not 1 and no length is set yet.
                        if (downloadInfo.getLinkType() != 1 &&
                                downloadInfo.getTotalSize() <= 0) {
                            downloadInfo.setTotalSize(cursor2.getLong(cursor2.getColumnIndex("length")));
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
                            downloadInfo.setTotalSize(cursor2.getLong(cursor2.getColumnIndex("length")));
                            downloadInfo.setDownloadedBytes(cursor2.getLong(cursor2.getColumnIndex("torrent_finished")));
                            downloadInfo.setThreadCount(1, true);
                            downloadInfo.setSupportsParallel(true);
                            downloadInfo.setRangeSupported(true);
                            downloadInfo.setMaxRetries(0);
                            downloadInfo.setRetryEnabled(true);
                            downloadInfo.setCategory(8);

                            torrent.setSequential(cursor2.getInt(cursor2.getColumnIndex("is_sequential")) == 1);
                            torrent.setDoneBytes(0);
                            torrent.setWantedBytes(0);
                            torrent.setRatio(0);
                            torrent.setSeeding(false);

                            torrent.setSeeders(cursor2.getInt(cursor2.getColumnIndex("torrent_seeders")));
                            torrent.setLeechers(cursor2.getInt(cursor2.getColumnIndex("torrent_leechers")));

                            add_torrent_params p = null;
                            if (!AppUtils.isEmpty(torrent.getResumeFile())) {
                                SmartFile file = new SmartFile(torrent.getResumeFile());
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
                                torrent.setHavePieces(p.getHave_pieces().count());
                            }
                            // Progress is set only for a positive total size, so a zero size never
                            // divides.
                            if (downloadInfo.getTotalSize() > 0)
                                torrent.setProgress((double) torrent.getTotalDownloaded() / (double) downloadInfo.getTotalSize());
                            torrent.setNewTrackers(AppUtils.parseTrackers(cursor2.getString(cursor2.getColumnIndex("new_trackers"))));

                            downloadInfo.setTorrent(torrent);
                        } catch (Exception e) {
                            Log.e("ThreadInfoDao", AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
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
                AppUtils.closeQuietly(cursor2);
            }
            tid_groups.clear();
        } catch (Exception e) {
            // on failure the downloads read so far are returned
        }
        return result;
    }

    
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
            downloadInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            downloadInfo.setKey(cursor.getString(cursor.getColumnIndex("tag")));
            downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
            downloadInfo.setDirectory(cursor.getString(cursor.getColumnIndex("path")));
            downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("name")));
            downloadInfo.setThreadCount(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
            downloadInfo.setRangeSupportValue(cursor.getInt(cursor.getColumnIndex("resume")));
            // This stays after the setters above because it reads a value back from the same
            // object.
            downloadInfo.setSupportsParallel(downloadInfo.getRangeSupport() == TriState.YES);
            // The pass column goes through AppUtils.decryptPassword before it is set together with
            // user.
            downloadInfo.setCredentials(cursor.getString(cursor.getColumnIndex("user")),
                                 AppUtils.decryptValue(cursor.getString(cursor.getColumnIndex("pass"))));
            downloadInfo.setCategory(cursor.getInt(cursor.getColumnIndex("type")));
            downloadInfo.setCreatedTimeText(cursor.getString(cursor.getColumnIndex("addedon")));
            downloadInfo.setFinishedTimeText(cursor.getString(cursor.getColumnIndex("completedon")));
            downloadInfo.setScheduled(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
            downloadInfo.setDownloadSpeedLimit(cursor.getInt(cursor.getColumnIndex("speedlimit")));
            downloadInfo.setUploadSpeedLimit(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
            downloadInfo.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
            downloadInfo.setProxy(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
            downloadInfo.setRetryEnabled(cursor.getInt(cursor.getColumnIndex("retry")) == 1);
            downloadInfo.setUserAgent(cursor.getString(cursor.getColumnIndex("useragent")));
            downloadInfo.setReferer(cursor.getString(cursor.getColumnIndex("referer")));
            downloadInfo.setMimeType(cursor.getString(cursor.getColumnIndex("contenttype")));
            downloadInfo.setMaxRetries(cursor.getInt(cursor.getColumnIndex("maxretries")));
            downloadInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
            downloadInfo.setM3u8ThreadNum(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
            downloadInfo.setOrderIndex(cursor.getInt(cursor.getColumnIndex("ordernum")));
            downloadInfo.setUseReferer(cursor.getInt(cursor.getColumnIndex("use_referer")));
            downloadInfo.setUseDbResume(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
            downloadInfo.setDefaultThreadCount(cursor.getInt(cursor.getColumnIndex("thread_count_user")));
            downloadInfo.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));
            downloadInfo.setOldPartsType(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
            downloadInfo.setOldM3u8Type(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
            downloadInfo.setHasNoAudio(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
            downloadInfo.setAdvanceDownloadMethod(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
            downloadInfo.setLinkType(cursor.getInt(cursor.getColumnIndex("link_type")));
            downloadInfo.setSpecialType(cursor.getInt(cursor.getColumnIndex("special_type")));
            downloadInfo.setUseUuid4Parts(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
            downloadInfo.setConversionNeeded(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
            downloadInfo.setDuration(cursor.getDouble(cursor.getColumnIndex("runtime")));
            downloadInfo.setCookies(cursor.getString(cursor.getColumnIndex("cookies")));
            downloadInfo.setRefererOrig(cursor.getString(cursor.getColumnIndex("referer_orig")));
            downloadInfo.setContentEncoding(cursor.getString(cursor.getColumnIndex("content_encoding")));
            downloadInfo.setActiveTime(cursor.getLong(cursor.getColumnIndex("active_time")));
            downloadInfo.setAudioUri(cursor.getString(cursor.getColumnIndex("audio_uri")));
            downloadInfo.setStreaming(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
            downloadInfo.setEncrypted(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
            downloadInfo.setSplitType(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
            downloadInfo.setTotalSegments(cursor.getInt(cursor.getColumnIndex("part_count")));
            downloadInfo.setDownloadedSegments(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
            downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            downloadInfo.setFfmpegConcatRequired(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
            downloadInfo.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
            downloadInfo.setFfmpegConcatRequiredAudio(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
            downloadInfo.setFfmpegConcatRequiredVideo(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
            downloadInfo.setHeaders(cursor.getString(cursor.getColumnIndex("additional_headers")));
            downloadInfo.setM3u8KeyReq(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
            downloadInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("initial_url")));
            downloadInfo.setSecureUri(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
            downloadInfo.setParams(cursor.getString(cursor.getColumnIndex("additional_fields")));
            
            if (downloadInfo.isPostProcessing()) {
                downloadInfo.setStatus(171);
            } else if (downloadInfo.isProcessing(true, false)) {
                downloadInfo.setStatus(145);
            } else if (downloadInfo.isBusyOrStreamable()) {
                downloadInfo.setStatus(0);
            }
            
            downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
            
            // Torrent fields are loaded only when the row is flagged and torrent support is
            // enabled. Otherwise the row loads as a plain download.
            if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentEnabled()) {
                // Failures in this block are logged and swallowed. The download is still returned,
                // but without a torrent attached.
                try {
                    torrent = new Torrent();
                    torrent.setNewTorrent(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);
                    torrent.setInfoHash(cursor.getString(cursor.getColumnIndex("info_hash")));
                    downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
                    downloadInfo.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("torrent_finished")));
                    downloadInfo.setThreadCount(1, true);
                    downloadInfo.setRangeSupported(true);
                    downloadInfo.setSupportsParallel(true);
                    downloadInfo.setMaxRetries(0);
                    downloadInfo.setRetryEnabled(true);
                    downloadInfo.setCategory(8);
                    torrent.setSequential(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);
                    // These counters start at zero and are overwritten below only when usable
                    // resume data exists.
                    torrent.setDownloadRate(0L);
                    torrent.setUploadRate(0L);
                    torrent.setAvailability(0.0D);
                    torrent.setSeeding(false);
                    torrent.setSeeders(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
                    torrent.setLeechers(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
                    
                    add_torrent_params resumeEntry = null;
                    // Resume data is used only when its path is non-empty and the file yields
                    // bytes. Any decode error discards it, so trackers fall back to the torrent
                    // file and the stats stay zero.
                    if (!AppUtils.isEmpty(torrent.getResumeFile())) {
                        SmartFile resumeFile = new SmartFile(torrent.getResumeFile());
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
                    if (!AppUtils.isEmpty(torrent.getTorrentPath()) && (new File(torrent.getTorrentPath())).exists()) {
                        TorrentInfo torrentInfo = new TorrentInfo(new File(torrent.getTorrentPath()));
                        torrent.setComment(torrentInfo.comment());
                        
                        //convert seconds to milliseconds
                        torrent.setCreationDate(torrentInfo.creationDate() * 1000L);
                        torrent.setNumPieces(torrentInfo.numPieces());
                        torrent.setPieceLength(torrentInfo.pieceLength());
                        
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
                        
                        torrent.setFiles(files);
                        torrent.setTrackers(trackers);
                    }
                    
                    if (resumeEntry != null) {
                        torrent.setTotalUploaded(resumeEntry.getTotal_uploaded());
                        torrent.setActiveTime(resumeEntry.getActive_time());
                        torrent.setSeedingTime(resumeEntry.getSeeding_time());
                        torrent.setHavePieces(resumeEntry.getHave_pieces().count());
                    }
                    
                    // The guard avoids dividing by a zero length. When it fails, progress stays at
                    // the 0.0 set above. For example, 250 over 1000 gives 0.25.
                    if (downloadInfo.getDownloadedBytes() > 0L) {
                        double torrentProgress = (double) torrent.getUploadedBytes() / (double) downloadInfo.getDownloadedBytes();
                        torrent.setRatio(torrentProgress);
                    }
                    
                    List<String> newTrackers = AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers")));
                    torrent.setNewTrackers(newTrackers);
                    // The torrent is attached last, so an exception anywhere above leaves
                    // downloadInfo without one.
                    downloadInfo.setTorrent(torrent);
                } catch (Exception e) {
                    Log.e("ThreadInfoDao", AppUtils.firstNonEmptyString(e.getMessage(), e.toString()));
                }
            }
            
            // The stored state is recorded unchanged. Only the local copy is adjusted to choose
            // the value set below.
            int oldState = cursor.getInt(cursor.getColumnIndex("state"));
            downloadInfo.setDetailedStatus(oldState);
            long total = cursor.getLong(cursor.getColumnIndex("length"));
            long finished = cursor.getLong(cursor.getColumnIndex("torrent_finished"));
            // This applies to every row, not only torrents. With length 1000 and torrent_finished
            // 400, the state becomes 106 and the value chosen is 140.
            if (total > 0L && total != finished) {
                oldState = 106;
            }
            
            // Only 105 or 135 lead to 141, and every other state leads to 140.
            if (oldState == 105 || oldState == 135) {
                downloadInfo.setStatus(141);
            } else {
                downloadInfo.setStatus(140);
            }
            
            downloadInfo.setMoveFile(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
            downloadInfo.setMoved(cursor.getInt(cursor.getColumnIndex("moved")) == 1);
            downloadInfo.setDirIsFolder(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);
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

	public List getSecureDownloads() {
		List list = new ArrayList();
		Cursor cursor = null;
		try {
			// Only rows that are not torrents, have secure_uri set to 1 and whose state is not 105
			// are loaded. Any query or column error propagates to the caller; the cursor is still
			// closed in the finally block.
			cursor = getDatabase().rawQuery("select * from downloads where is_torrent <> 1 and secure_uri == 1 and state <> ?",
					new String[] { String.valueOf(105) });
			while (cursor.moveToNext()) {
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				downloadInfo.setKey(cursor.getString(cursor.getColumnIndex("tag")));
				downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
				downloadInfo.setDirectory(cursor.getString(cursor.getColumnIndex("path")));
				downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("name")));
				downloadInfo.setThreadCount(
						cursor.getInt(cursor.getColumnIndex("threadnum")), false);
				downloadInfo.setRangeSupportValue(
						cursor.getInt(cursor.getColumnIndex("resume")));
				// This value comes from a getter on the same object, so it depends on what the
				// setters above have already filled in.
				downloadInfo.setSupportsParallel(
						downloadInfo.getRangeSupport() == TriState.YES);
				downloadInfo.setStatus(
						cursor.getInt(cursor.getColumnIndex("state")));
				downloadInfo.setDetailedStatus(
						downloadInfo.getStatus());
				String string = cursor.getString(cursor.getColumnIndex("user"));
				// The pass column is stored encrypted and is decrypted before it is handed over
				// with the user name.
				String decrypt = AppUtils
						.decryptValue(cursor.getString(cursor.getColumnIndex("pass")));
				downloadInfo.setCredentials(string, decrypt);
				downloadInfo.setCategory(
						cursor.getInt(cursor.getColumnIndex("type")));
				downloadInfo.setCreatedTimeText(
						cursor.getString(cursor.getColumnIndex("addedon")));
				downloadInfo.setFinishedTimeText(
						cursor.getString(cursor.getColumnIndex("completedon")));
				downloadInfo.setScheduled(
						cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
				downloadInfo.setDownloadSpeedLimit(
						cursor.getInt(cursor.getColumnIndex("speedlimit")));
				downloadInfo.setUploadSpeedLimit(
						cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
				downloadInfo.setWifiOnly(
						cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
				downloadInfo.setProxy(
						cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
				downloadInfo.setRetryEnabled(
						cursor.getInt(cursor.getColumnIndex("retry")) == 1);
				downloadInfo.setUserAgent(
						cursor.getString(cursor.getColumnIndex("useragent")));
				downloadInfo.setReferer(
						cursor.getString(cursor.getColumnIndex("referer")));
				downloadInfo.setMimeType(
						cursor.getString(cursor.getColumnIndex("contenttype")));
				downloadInfo.setMaxRetries(
						cursor.getInt(cursor.getColumnIndex("maxretries")));
				downloadInfo.setHidden(
						cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
				downloadInfo.setM3u8ThreadNum(
						cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
				downloadInfo.setOrderIndex(
						cursor.getInt(cursor.getColumnIndex("ordernum")));
				downloadInfo.setUseReferer(
						cursor.getInt(cursor.getColumnIndex("use_referer")));
				downloadInfo.setUseDbResume(
						cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
				downloadInfo.setDefaultThreadCount(
						cursor.getInt(cursor.getColumnIndex("thread_count_user")));
				downloadInfo.setOriginalName(
						cursor.getString(cursor.getColumnIndex("original_name")));
				downloadInfo.setOldPartsType(
						cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
				downloadInfo.setOldM3u8Type(
						cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
				downloadInfo.setHasNoAudio(
						cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
				downloadInfo.setAdvanceDownloadMethod(
						cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
				downloadInfo.setLinkType(
						cursor.getInt(cursor.getColumnIndex("link_type")));
				downloadInfo.setSpecialType(
						cursor.getInt(cursor.getColumnIndex("special_type")));
				downloadInfo.setUseUuid4Parts(
						cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
				downloadInfo.setConversionNeeded(
						cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
				downloadInfo.setDuration(
						cursor.getDouble(cursor.getColumnIndex("runtime")));
				downloadInfo.setCookies(
						cursor.getString(cursor.getColumnIndex("cookies")));
				downloadInfo.setRefererOrig(
						cursor.getString(cursor.getColumnIndex("referer_orig")));
				downloadInfo.setContentEncoding(
						cursor.getString(cursor.getColumnIndex("content_encoding")));
				downloadInfo.setActiveTime(
						cursor.getLong(cursor.getColumnIndex("active_time")));
				downloadInfo.setAudioUri(
						cursor.getString(cursor.getColumnIndex("audio_uri")));
				downloadInfo.setStreaming(
						cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
				downloadInfo.setEncrypted(
						cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
				downloadInfo.setSplitType(
						cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
				downloadInfo.setTotalSegments(
						cursor.getInt(cursor.getColumnIndex("part_count")));
				downloadInfo.setDownloadedSegments(
						cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
				downloadInfo.setVersion(
						cursor.getInt(cursor.getColumnIndex("version")));
				downloadInfo.setFfmpegConcatRequired(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
				downloadInfo.setIdentifier(
						cursor.getString(cursor.getColumnIndex("identifier")));
				downloadInfo.setFfmpegConcatRequiredAudio(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
				downloadInfo.setFfmpegConcatRequiredVideo(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
				downloadInfo.setHeaders(
						cursor.getString(cursor.getColumnIndex("additional_headers")));
				downloadInfo.setM3u8KeyReq(
						cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
				downloadInfo.setOriginalUrl(
						cursor.getString(cursor.getColumnIndex("initial_url")));
				downloadInfo.setSecureUri(
						cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
				downloadInfo.setParams(
						cursor.getString(cursor.getColumnIndex("additional_fields")));
				// This is also derived from the object's own state, so leave it below the fields
				// loaded before it.
				downloadInfo.setActiveThreadCount(downloadInfo.getPartCount());
				downloadInfo.setChunkProgress(AppUtils.decodeThreadPercents(
						cursor.getString(cursor.getColumnIndex("thread_percents"))));
				// The stored state can be overridden here. The checks run in order and the first
				// match wins; if none match, the state read from the row stays. They run after the
				// thread percents are set, so keep them after that step.
				if (downloadInfo.isPostProcessing()) {
					downloadInfo.setStatus(171);
				} else if (downloadInfo.isProcessing(true, false)) {
					downloadInfo.setStatus(145);
				} else if (downloadInfo.isBusyOrStreamable()) {
					downloadInfo.setStatus(0);
				}
				// Length is set before the branch below. That branch may use a value taken from
				// the object instead of the stored torrent_finished column.
				downloadInfo.setTotalSize(
						cursor.getLong(cursor.getColumnIndex("length")));
				if (downloadInfo.isStreaming() && downloadInfo.isCompleted()
						&& downloadInfo.getTotalSize() > 0L) {
					downloadInfo.setDownloadedBytes(
							downloadInfo.getTotalSize());
				} else {
					downloadInfo.setDownloadedBytes(
							cursor.getLong(cursor.getColumnIndex("torrent_finished")));
				}
				downloadInfo.setMoveFile(
						cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
				downloadInfo.setMoved(
						cursor.getInt(cursor.getColumnIndex("moved")) == 1);
				downloadInfo.setDirIsFolder(
						cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);
				list.add(downloadInfo);
			}
		} finally {
			AppUtils.closeQuietly(cursor);
		}
		return list;
	}

	public Map getWebsiteSettings() {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select * from site_settings", null);
			// The map is presized to the row count. If two rows share a domain, the later row
			// replaces the earlier one.
			Map<String, WebsiteSettingsInfo> map = new HashMap<String, WebsiteSettingsInfo>(cursor.getCount());
			while (cursor.moveToNext()) {
				String domain = cursor.getString(cursor.getColumnIndex("domain"));
				WebsiteSettingsInfo settingsInfo = new WebsiteSettingsInfo();
				settingsInfo.setTextA(domain);
				settingsInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				settingsInfo.setPresentBits(cursor.getLong(cursor.getColumnIndex("features")));
				settingsInfo.setValueC(cursor.getLong(cursor.getColumnIndex("one_bit_store")));
				settingsInfo.setValueD(cursor.getLong(cursor.getColumnIndex("four_bit_store")));
				settingsInfo.setValueH(cursor.getLong(cursor.getColumnIndex("four_bit_store1")));
				settingsInfo.setTextE(cursor.getString(cursor.getColumnIndex("useragent")));
				settingsInfo.setTextF(cursor.getString(cursor.getColumnIndex("additional_extensions")));
				settingsInfo.setTextG(cursor.getString(cursor.getColumnIndex("additional_contenttypes")));
				map.put(domain, settingsInfo);
			}
			return map;
		} catch (Exception e) {
			// Any failure discards the rows read so far and returns an empty map.
			return new HashMap(0);
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public boolean hasDuplicateInfoHash(String infoHash, String tag) {
		if (AppUtils.isEmpty(infoHash)) {
			return false;
		}
		Cursor cursor = null;
		boolean found;
		try {
			// Both sides are upper-cased, so the hash match ignores case. Rows with the same tag
			// are excluded, so a download never matches itself. A null tag throws inside the try
			// and is reported as no duplicate.
			cursor = getDatabase().rawQuery("select info_hash from downloads where upper(info_hash) = ? and upper(tag) <> ? limit 1",
					new String[] { infoHash.toUpperCase(), tag.toUpperCase() });
			// Because of limit 1, the count is only ever 0 or 1.
			if (cursor.getCount() > 0) {
				found = true;
			} else {
				found = false;
			}
		} catch (Exception e) {
			found = false;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
		return found;
	}

	public Map getWebsiteDownloadLimits() {
		Map<String, DownloadConfig> map = new HashMap<String, DownloadConfig>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select _id, domain, download_limit, download_link, referer_link from website_download_limit", null);
			while (cursor.moveToNext()) {
				// Keys are lower-cased, so domains that differ only in case collapse to one entry
				// and the later row wins.
				String domain = cursor.getString(cursor.getColumnIndex("domain")).toLowerCase();
				DownloadConfig config = new DownloadConfig(cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("domain")).toLowerCase(),
						cursor.getInt(cursor.getColumnIndex("download_limit")),
						cursor.getInt(cursor.getColumnIndex("download_link")) == 1,
						cursor.getInt(cursor.getColumnIndex("referer_link")) == 1);
				map.put(domain, config);
			}
			return map;
		} catch (Exception e) {
			// Unlike the site settings lookup, a failure here returns the entries collected before
			// the error.
			return map;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public long getSiteSettingsId(String domain) {
		// -1 means either an empty domain or no matching row. Query errors are not caught.
		if (AppUtils.isEmpty(domain)) {
			return -1L;
		}
		Cursor cursor = null;
		try {
			// This is an exact, case-sensitive match on the domain, with no lower-casing as in the
			// download limits lookup.
			cursor = getDatabase().rawQuery("select _id from site_settings where domain = ? limit 1",
					new String[]{domain});
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1L;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public Set getSavedPageKeys() {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select uuid, url from saved_pages", null);
			// Each row can add up to two keys, a url and a uuid, hence twice the row count. Urls
			// and uuids share one set, so callers cannot tell which kind matched.
			Set<String> set = new HashSet<String>(cursor.getCount() * 2);
			while (cursor.moveToNext()) {
				set.add(cursor.getString(cursor.getColumnIndex("url")));
				String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				// Empty uuids are skipped, but the url is always added.
				if (!TextUtils.isEmpty(uuid)) {
					set.add(uuid);
				}
			}
			return set;
		} catch (Exception e) {
			return new HashSet(0);
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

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
                                " where " + AppUtils.inClause("tag", pass.length), pass);

                        while (threadsCursor.moveToNext()) {
                            ThreadInfo threadInfo = new ThreadInfo();

                            threadInfo.setId(threadsCursor.getInt(threadsCursor.getColumnIndex("id")));

                            threadInfo.setName(threadsCursor.getString(threadsCursor.getColumnIndex("tag")));

                            // Only threads before the first one with a non-empty uri for their tag
                            // have their uri read; later threads of that tag keep none. This is
                            // enough because the progress loop below needs only one uri to treat
                            // the whole download as m3u8.
                            if (!ids2.contains(threadInfo.getName())) {
                                threadInfo.setUrl(threadsCursor.getString(threadsCursor.getColumnIndex("uri")));

                                if (!TextUtils.isEmpty(threadInfo.getUrl())) {
                                    ids2.add(threadInfo.getName());
                                }
                            }

                            threadInfo.setSplitFileType(threadsCursor.getInt(threadsCursor.getColumnIndex("split_file_type")));

                            threadInfo.setDownloaded(threadsCursor.getLong(threadsCursor.getColumnIndex("finished")));

                            threadInfo.setFileSize(threadsCursor.getLong(threadsCursor.getColumnIndex("length")));

                            // A failure while reading m3u8key leaves that value unset, and the
                            // thread is still loaded.
                            try {
                                threadInfo.setM3u8Key(threadsCursor.getString(threadsCursor.getColumnIndex("m3u8key")));
                            } catch (Throwable e) {
                            }

                            // Threads are grouped by their tag column in cursor order. Each
                            // download later looks up its list by its own tag.
                            List list = (List) threadInfoMap.get(threadInfo.getName());

                            if (list == null) {
                                list = new ArrayList();

                                threadInfoMap.put(threadInfo.getName(), list);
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

                    info.setId(cursor.getInt(cursor.getColumnIndex("_id")));

                    info.setStatus(cursor.getInt(cursor.getColumnIndex("state")));

                    info.setDetailedStatus(info.getStatus());

                    info.setKey(cursor.getString(cursor.getColumnIndex("tag")));

                    info.setUrl(cursor.getString(cursor.getColumnIndex("uri")));

                    info.setDirectory(cursor.getString(cursor.getColumnIndex("path")));

                    info.setFileName(cursor.getString(cursor.getColumnIndex("name")));

                    info.setThreadCount(cursor.getInt(cursor.getColumnIndex("threadnum")), false);

                    info.setRangeSupportValue(cursor.getInt(cursor.getColumnIndex("resume")));

                    info.setSupportsParallel(info.getRangeSupport() == TriState.YES);

                    // The pass column is decrypted before it is handed over together with the user
                    // column.
                    info.setCredentials(cursor.getString(cursor.getColumnIndex("user")), AppUtils.decryptValue(cursor.getString(cursor.getColumnIndex("pass"))));

                    info.setCategory(cursor.getInt(cursor.getColumnIndex("type")));

                    info.setCreatedTimeText(cursor.getString(cursor.getColumnIndex("addedon")));

                    info.setFinishedTimeText(cursor.getString(cursor.getColumnIndex("completedon")));

                    // This is always true here, because the query selects only rows where
                    // scheduled = 1.
                    info.setScheduled(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);

                    info.setDownloadSpeedLimit(cursor.getInt(cursor.getColumnIndex("speedlimit")));

                    info.setUploadSpeedLimit(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));

                    info.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);

                    info.setProxy(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);

                    info.setRetryEnabled(cursor.getInt(cursor.getColumnIndex("retry")) == 1);

                    info.setUserAgent(cursor.getString(cursor.getColumnIndex("useragent")));

                    info.setReferer(cursor.getString(cursor.getColumnIndex("referer")));

                    info.setMimeType(cursor.getString(cursor.getColumnIndex("contenttype")));

                    info.setMaxRetries(cursor.getInt(cursor.getColumnIndex("maxretries")));

                    info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);

                    info.setM3u8ThreadNum(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));

                    info.setOrderIndex(cursor.getInt(cursor.getColumnIndex("ordernum")));

                    info.setUseReferer(cursor.getInt(cursor.getColumnIndex("use_referer")));

                    info.setUseDbResume(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);

                    info.setDefaultThreadCount(cursor.getInt(cursor.getColumnIndex("thread_count_user")));

                    info.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));

                    info.setOldPartsType(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);

                    info.setOldM3u8Type(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);

                    info.setHasNoAudio(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);

                    info.setAdvanceDownloadMethod(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);

                    info.setLinkType(cursor.getInt(cursor.getColumnIndex("link_type")));

                    info.setSpecialType(cursor.getInt(cursor.getColumnIndex("special_type")));

                    info.setUseUuid4Parts(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);

                    info.setConversionNeeded(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);

                    info.setDuration(cursor.getDouble(cursor.getColumnIndex("runtime")));

                    info.setCookies(cursor.getString(cursor.getColumnIndex("cookies")));

                    info.setRefererOrig(cursor.getString(cursor.getColumnIndex("referer_orig")));

                    info.setContentEncoding(cursor.getString(cursor.getColumnIndex("content_encoding")));

                    info.setActiveTime(cursor.getLong(cursor.getColumnIndex("active_time")));

                    info.setAudioUri(cursor.getString(cursor.getColumnIndex("audio_uri")));

                    info.setStreaming(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);

                    info.setEncrypted(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);

                    info.setSplitType(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);

                    info.setTotalSegments(cursor.getInt(cursor.getColumnIndex("part_count")));

                    info.setDownloadedSegments(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));

                    info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

                    info.setFfmpegConcatRequired(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);

                    info.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));

                    info.setFfmpegConcatRequiredAudio(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);

                    info.setFfmpegConcatRequiredVideo(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);

                    info.setHeaders(cursor.getString(cursor.getColumnIndex("additional_headers")));

                    info.setM3u8KeyReq(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);

                    info.setOriginalUrl(cursor.getString(cursor.getColumnIndex("initial_url")));

                    info.setSecureUri(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);

                    info.setParams(cursor.getString(cursor.getColumnIndex("additional_fields")));

                    // Only the first matching check overrides the stored state. If none match, the
                    // value read from the state column is kept.
                    if (info.isPostProcessing()) {
                        info.setStatus(171);
                    } else if (info.isProcessing(true, false)) {
                        info.setStatus(145);
                    } else if (info.isBusyOrStreamable()) {
                        info.setStatus(0);
                    }

                    List threadInfoList2 = (List) threadInfoMap.get(info.getKey());

                    if (threadInfoList2 != null && threadInfoList2.isEmpty() == false) {
                        TreeMap partProgress = null;

                        long finished2 = 0;

                        long length2 = 0;

                        boolean isM3u8s = false;

                        int count2 = 0;

                        int prog = 0;

                        for (Iterator it = threadInfoList2.iterator(); it.hasNext(); ) {
                            ThreadInfo threadInfo = (ThreadInfo) it.next();

                            if (isM3u8s == false && AppUtils.isEmpty(threadInfo.getUrl()) == false) {
                                isM3u8s = true; //it has a uri so its an m3u8
                            }

                            finished2 += threadInfo.getDownloaded();

                            length2 += threadInfo.getFileSize();

                            // Each thread adds 100 to prog when finished reaches length, otherwise
                            // 100 times its fraction, truncated by the int compound assignment.
                            // For example, lengths 1000, 1000 and 0 with finished 1000, 500 and 0
                            // give prog 150 and count2 1. Threads with zero length add nothing to
                            // prog and are recorded as 0.0.
                            if (threadInfo.getFileSize() > 0) {
                                if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {
                                    if (isM3u8s == false) {
                                        // partProgress is filled only while no uri has been seen
                                        // yet. It is stored only when the download ends up
                                        // non-m3u8, in which case every thread was recorded, keyed
                                        // and sorted by the same thread value.
                                        if (partProgress == null) {
                                            partProgress = new TreeMap();
                                        }
                                        partProgress.put(threadInfo.getId(), 1.0f);
                                    }

                                    ++count2;

                                    prog += 100;
                                } else {
                                    float perc2 = (float) ((float) threadInfo.getDownloaded() / (float) threadInfo.getFileSize());

                                    prog += (100 * perc2);

                                    if (isM3u8s == false) {
                                        if (partProgress == null) {
                                            partProgress = new TreeMap();
                                        }
                                        partProgress.put(threadInfo.getId(), perc2);
                                    }
                                }
                            } else {
                                if (isM3u8s == false) {
                                    if (partProgress == null) {
                                        partProgress = new TreeMap();
                                    }
                                    partProgress.put(threadInfo.getId(), 0.0f);
                                }
                            }

                            // A thread with a non-empty m3u8key turns on the same flag that was
                            // loaded from is_m3u8_encrypted, but it never turns that flag off.
                            if (info.isEncrypted() == false) {
                                if (AppUtils.isEmpty(threadInfo.getM3u8Key()) == false) {
                                    info.setEncrypted(true);
                                }
                            }

                            // A thread with a positive value turns on the flag that was loaded
                            // from is_split_type. It never clears that flag.
                            if (threadInfo.getSplitFileType() > 0 && info.isSplitType() == false) {
                                info.setSplitType(true);
                            }
                        }

                        info.setActiveThreadCount(threadInfoList2.size());

                        if (info.getActiveThreadCount() <= 0) {
                            info.setActiveThreadCount(info.getThreadCount());
                        }

                        info.setDownloadedBytes(finished2);

                        info.setStreaming(isM3u8s);

                        // For m3u8 downloads, the values loaded from part_count and
                        // m3u8_percent_completeion are replaced by counts derived from the
                        // threads. Other downloads get the per-part map instead.
                        if (isM3u8s == true) {
                            info.setTotalSegments(threadInfoList2.size());
                            info.setDownloadedSegments(count2);
                            info.setSegmentProgress(prog);
                        } else {
                            info.setChunkProgress(partProgress);
                        }

                        // The length2 > 0 guard keeps threads that all have zero length from
                        // counting as complete, since 0 >= 0 would otherwise pass. When it passes,
                        // state 105 is set only if neither check below vetoes it, and never for an
                        // m3u8 download.
                        if (length2 > 0 && finished2 >= length2) {
                            if (info.isProcessing(true, true) == false) {
                                if (info.isStopped() == false && isM3u8s == false) {
                                    info.setStatus(105);
                                }
                            }
                        }

                        // An unfinished m3u8 download takes its length from the downloads row, and
                        // only when the check below holds. Every other case uses the sum of the
                        // thread lengths.
                        if (isM3u8s == true && info.getStatus() != 105 && info.isStopped() == false && info.isProcessing(true, true) == false) {
                            if (info.isLiveStream()) {
                                info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
                            }
                        } else {
                            info.setTotalSize(length2);
                        }
                    } else if (info.getLinkType() != 1 && info.getSpecialType() <= 0) {
                        info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));
                    }

                    if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1) {
                        if (AppUtils.isTorrentSupported()) {
                            try {
                                Torrent torrent = new Torrent();

                                torrent.setNewTorrent(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);

                                torrent.setInfoHash(cursor.getString(cursor.getColumnIndex("info_hash")));

                                // For torrents, the length, finished bytes, thread count, retry
                                // count and type set from the plain columns above are overwritten
                                // with fixed or torrent-specific values.
                                info.setTotalSize(cursor.getLong(cursor.getColumnIndex("length")));

                                info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("torrent_finished")));

                                info.setThreadCount(1, true);

                                info.setRangeSupported(true);

                                info.setSupportsParallel(true);

                                info.setMaxRetries(0);

                                info.setRetryEnabled(true);

                                info.setCategory(8);

                                torrent.setSequential(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);

                                torrent.setDownloadRate(0L);

                                torrent.setUploadRate(0L);

                                torrent.setAvailability(0.0);

                                torrent.setSeeding(false);

                                torrent.setSeeders(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));

                                torrent.setLeechers(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));

                                add_torrent_params torrentParams = null;

                                if (AppUtils.isEmpty(torrent.getResumeFile()) == false) {
                                    SmartFile fastResume = new SmartFile(torrent.getResumeFile());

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

                                if (AppUtils.isEmpty(torrent.getTorrentPath()) == false) {
                                    File torrentFile = new File(torrent.getTorrentPath());

                                    // When the .torrent file is absent, the torrent is kept
                                    // without a file list or trackers.
                                    if (torrentFile.exists()) {
                                        TorrentInfo ti = new TorrentInfo(torrentFile);

                                        torrent.setComment(ti.comment());

                                        // The creation date is given in seconds and stored in
                                        // milliseconds, so 1000 becomes 1000000.
                                        torrent.setCreationDate(ti.creationDate() * 1000L);

                                        torrent.setNumPieces(ti.numPieces());

                                        torrent.setPieceLength(ti.pieceLength());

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

                                        torrent.setFiles(files);
                                        torrent.setTrackers(trackers);
                                    }
                                }

                                if (torrentParams != null) {
                                    torrent.setTotalUploaded(torrentParams.getTotal_uploaded());

                                    torrent.setActiveTime(torrentParams.getActive_time());

                                    torrent.setSeedingTime(torrentParams.getSeeding_time());

                                    torrent.setHavePieces(torrentParams.getHave_pieces().count());
                                }

                                // The quotient is computed only for a positive divisor, so it
                                // never divides by zero. For example, 500 over 1000 stores 0.5.
                                if (info.getDownloadedBytes() > 0) {
                                    torrent.setRatio((double) ((double) torrent.getUploadedBytes() / (double) info.getDownloadedBytes()));
                                }

                                torrent.setNewTrackers(AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers"))));

                                info.setTorrent(torrent);
                            } catch (Exception e) {
                                Log.e("ThreadInfoDao", AppUtils.fallbackMessage(e.getMessage(), e.toString()));
                            }
                        }
                    }

                    info.setMoveFile(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);

                    info.setMoved(cursor.getInt(cursor.getColumnIndex("moved")) == 1);

                    info.setDirIsFolder(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);

                    // Only downloads that pass this check for the given context are returned.
                    if (info.canStart(context)) {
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

    /**
     * Returns every thread row for the tag in ascending id order, or an empty list when none
     * match, never null.
     */
    public List<ThreadInfo> getThreadInfos(String tag) {
        List<ThreadInfo> retVal = new LinkedList<>();
        Cursor c = null;
        try {
            // The tag is matched case-insensitively by upper-casing both sides, so "abc" finds a
            // row saved as "ABC". A null tag throws before the query runs.
            c = getDatabase().rawQuery("select * from threads where upper(tag) = ? order by id asc"
                    , new String[] {tag.toUpperCase()});

            while(c.moveToNext()) {
                ThreadInfo threadInfo = new ThreadInfo();
                threadInfo.setId(c.getInt(c.getColumnIndex("id")));
                threadInfo.setName(c.getString(c.getColumnIndex("tag")));
                threadInfo.setEnd(c.getLong(c.getColumnIndex("end")));
                threadInfo.setStart(c.getLong(c.getColumnIndex("start")));
                threadInfo.setDownloaded(c.getLong(c.getColumnIndex("finished")));
                threadInfo.setFileSize(c.getLong(c.getColumnIndex("length")));
                threadInfo.setUrl(c.getString(c.getColumnIndex("uri")));
                threadInfo.setResolvedUrl(c.getString(c.getColumnIndex("uri_resoluted")));
                threadInfo.setPosition(c.getLong(c.getColumnIndex("position")));
                try {
                    // Any failure reading m3u8key is swallowed, so the row is still returned with
                    // that field left unset.
                    threadInfo.setM3u8Key(c.getString(c.getColumnIndex("m3u8key")));
                } catch(Throwable t) {
                    //eat the error
                }
                threadInfo.setM3u8Iv(c.getString(c.getColumnIndex("m3u8iv")));
                threadInfo.setSplitFileType(c.getInt(c.getColumnIndex("split_file_type")));
                // Only a stored value of exactly 1 sets true; 0 or any other value gives false.
                threadInfo.setHasByteRange(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
                threadInfo.setContentEncoding(c.getString(c.getColumnIndex("content_encoding")));
                threadInfo.setM3u8ThreadType(c.getInt(c.getColumnIndex("m3u8_thread_type")));
                threadInfo.setM3u8RawUrl(c.getString(c.getColumnIndex("m3u8_raw_url")));
                retVal.add(threadInfo);
            }
        } finally {
            // Runs on both normal return and exceptions, so the cursor is released either way.
            AppUtils.closeQuietly(c);
        }
        return retVal;
    }

    /**
     * Same as the overload above, but reads from the database passed in rather than getDatabase(),
     * and returns an ArrayList.
     */
    public final List<ThreadInfo> getThreadInfos(String tag, SQLiteDatabase db) {
        List<ThreadInfo> retVal = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from threads where upper(tag) = ? order by id asc"
                    , new String[] {tag.toUpperCase()});

            while(c.moveToNext()) {
                ThreadInfo threadInfo = new ThreadInfo();
                threadInfo.setId(c.getInt(c.getColumnIndex("id")));
                threadInfo.setName(c.getString(c.getColumnIndex("tag")));
                threadInfo.setEnd(c.getLong(c.getColumnIndex("end")));
                threadInfo.setStart(c.getLong(c.getColumnIndex("start")));
                threadInfo.setDownloaded(c.getLong(c.getColumnIndex("finished")));
                threadInfo.setFileSize(c.getLong(c.getColumnIndex("length")));
                threadInfo.setUrl(c.getString(c.getColumnIndex("uri")));
                threadInfo.setResolvedUrl(c.getString(c.getColumnIndex("uri_resoluted")));
                threadInfo.setPosition(c.getLong(c.getColumnIndex("position")));
                try {
                    threadInfo.setM3u8Key(c.getString(c.getColumnIndex("m3u8key")));
                } catch(Throwable t) {
                    //eat the error
                }
                threadInfo.setM3u8Iv(c.getString(c.getColumnIndex("m3u8iv")));
                threadInfo.setSplitFileType(c.getInt(c.getColumnIndex("split_file_type")));
                threadInfo.setHasByteRange(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
                threadInfo.setContentEncoding(c.getString(c.getColumnIndex("content_encoding")));
                threadInfo.setM3u8ThreadType(c.getInt(c.getColumnIndex("m3u8_thread_type")));
                threadInfo.setM3u8RawUrl(c.getString(c.getColumnIndex("m3u8_raw_url")));
                retVal.add(threadInfo);
            }
        } finally {
            AppUtils.closeQuietly(c);
        }
        return retVal;
    }

    /**
     * Returns the single row matching both tag, compared case-insensitively, and id, or null when
     * there is none.
     */
    public ThreadInfo getThreadInfo(String tag, int id) {
        ThreadInfo retVal = null;
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("select * from threads where upper(tag) = ? and id = ? limit 1"
                    , new String[] {tag.toUpperCase(), String.valueOf(id)});

            // This early return still passes through the finally block, so the cursor is closed.
            if(!c.moveToNext()) {
                return null;
            }
            retVal = new ThreadInfo();
            retVal.setId(c.getInt(c.getColumnIndex("id")));
            retVal.setName(c.getString(c.getColumnIndex("tag")));
            retVal.setEnd(c.getLong(c.getColumnIndex("end")));
            retVal.setStart(c.getLong(c.getColumnIndex("start")));
            retVal.setDownloaded(c.getLong(c.getColumnIndex("finished")));
            retVal.setFileSize(c.getLong(c.getColumnIndex("length")));
            retVal.setUrl(c.getString(c.getColumnIndex("uri")));
            retVal.setResolvedUrl(c.getString(c.getColumnIndex("uri_resoluted")));
            retVal.setPosition(c.getLong(c.getColumnIndex("position")));
            try {
                retVal.setM3u8Key(c.getString(c.getColumnIndex("m3u8key")));
            } catch(Throwable t) {
                //eat the error
            }
            retVal.setM3u8Iv(c.getString(c.getColumnIndex("m3u8iv")));
            retVal.setSplitFileType(c.getInt(c.getColumnIndex("split_file_type")));
            retVal.setHasByteRange(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
            retVal.setContentEncoding(c.getString(c.getColumnIndex("content_encoding")));
            retVal.setM3u8ThreadType(c.getInt(c.getColumnIndex("m3u8_thread_type")));
            retVal.setM3u8RawUrl(c.getString(c.getColumnIndex("m3u8_raw_url")));

        } finally {
            AppUtils.closeQuietly(c);
        }
        return retVal;
    }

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
                            ti.setId(c2.getInt(c2.getColumnIndex("id")));
                            String t2 = c2.getString(c2.getColumnIndex("tag"));
                            ti.setName(t2);
                            // Once a row of a tag has added it to tagsWithUri, later rows of that
                            // tag skip the uri column. Rows read before then keep trying until one
                            // gives a non-empty uri.
                            if (!tagsWithUri.contains(ti.getName())) {
                                ti.setUrl(c2.getString(c2.getColumnIndex("uri")));
                                if (!TextUtils.isEmpty(ti.getUrl())) {
                                    tagsWithUri.add(ti.getName());
                                }
                            }
                            ti.setSplitFileType(c2.getInt(c2.getColumnIndex("split_file_type")));
                            ti.setDownloaded(c2.getLong(c2.getColumnIndex("finished")));
                            ti.setFileSize(c2.getLong(c2.getColumnIndex("length")));
                            // A failure reading m3u8key is swallowed, so the thread row is still
                            // kept without it.
                            try {
                                ti.setM3u8Key(c2.getString(c2.getColumnIndex("m3u8key")));
                            } catch (Throwable throwable) {
                            }
                            List<ThreadInfo> threadsList = dtMap.get(ti.getName());
                            if (threadsList == null) {
                                threadsList = new ArrayList<>();
                                dtMap.put(ti.getName(), threadsList);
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
                        di.setId(c2.getInt(c2.getColumnIndex("_id")));
                        di.setStatus(c2.getInt(c2.getColumnIndex("state")));
                        // The value read back here is the state stored just above, so this line
                        // has to stay after it.
                        di.setDetailedStatus(di.getStatus());
                        di.setKey(c2.getString(c2.getColumnIndex("tag")));
                        di.setUrl(c2.getString(c2.getColumnIndex("uri")));
                        di.setDirectory(c2.getString(c2.getColumnIndex("path")));
                        di.setFileName(c2.getString(c2.getColumnIndex("name")));
                        di.setThreadCount(c2.getInt(c2.getColumnIndex("threadnum")),false);
                        di.setRangeSupportValue(c2.getInt(c2.getColumnIndex("resume")));
                        di.setSupportsParallel(di.getRangeSupport() == TriState.YES);
                        di.setCredentials(c2.getString(c2.getColumnIndex("user")), AppUtils.decryptValue(c2.getString(c2.getColumnIndex("pass"))));
                        di.setCategory(c2.getInt(c2.getColumnIndex("type")));
                        di.setCreatedTimeText(c2.getString(c2.getColumnIndex("addedon")));
                        di.setFinishedTimeText(c2.getString(c2.getColumnIndex("completedon")));
                        di.setScheduled(c2.getInt(c2.getColumnIndex("scheduled")) == 1);
                        di.setDownloadSpeedLimit(c2.getInt(c2.getColumnIndex("speedlimit")));
                        di.setUploadSpeedLimit(c2.getInt(c2.getColumnIndex("torrent_up_limit")));
                        di.setWifiOnly(c2.getInt(c2.getColumnIndex("wifionly")) == 1);
                        di.setProxy(c2.getInt(c2.getColumnIndex("proxy")) == 1);
                        di.setRetryEnabled(c2.getInt(c2.getColumnIndex("retry")) == 1);
                        di.setUserAgent(c2.getString(c2.getColumnIndex("useragent")));
                        di.setReferer(c2.getString(c2.getColumnIndex("referer")));
                        di.setMimeType(c2.getString(c2.getColumnIndex("contenttype")));
                        di.setMaxRetries(c2.getInt(c2.getColumnIndex("maxretries")));
                        di.setHidden(c2.getInt(c2.getColumnIndex("hidden")) == 1);
                        di.setM3u8ThreadNum(c2.getInt(c2.getColumnIndex("m3u8threadnum")));
                        di.setOrderIndex(c2.getInt(c2.getColumnIndex("ordernum")));
                        di.setUseReferer(c2.getInt(c2.getColumnIndex("use_referer")));
                        di.setUseDbResume(c2.getInt(c2.getColumnIndex("use_db_resume")) == 1);
                        di.setDefaultThreadCount(c2.getInt(c2.getColumnIndex("thread_count_user")));
                        di.setOriginalName(c2.getString(c2.getColumnIndex("original_name")));
                        di.setOldPartsType(c2.getInt(c2.getColumnIndex("old_parts_type")) == 1);
                        di.setOldM3u8Type(c2.getInt(c2.getColumnIndex("old_m3u8_type")) == 1);
                        di.setHasNoAudio(c2.getInt(c2.getColumnIndex("has_no_audio")) == 1);
                        di.setAdvanceDownloadMethod(c2.getInt(c2.getColumnIndex("advance_download_method")) == 1);
                        di.setLinkType(c2.getInt(c2.getColumnIndex("link_type")));
                        di.setSpecialType(c2.getInt(c2.getColumnIndex("special_type")));
                        di.setUseUuid4Parts(c2.getInt(c2.getColumnIndex("use_uuid4_parts")) == 1);
                        di.setConversionNeeded(c2.getInt(c2.getColumnIndex("conversion_needed")) == 1);
                        di.setDuration(c2.getDouble(c2.getColumnIndex("runtime")));
                        di.setCookies(c2.getString(c2.getColumnIndex("cookies")));
                        di.setRefererOrig(c2.getString(c2.getColumnIndex("referer_orig")));
                        di.setContentEncoding(c2.getString(c2.getColumnIndex("content_encoding")));
                        di.setActiveTime(c2.getLong(c2.getColumnIndex("active_time")));
                        di.setAudioUri(c2.getString(c2.getColumnIndex("audio_uri")));
                        di.setStreaming(c2.getInt(c2.getColumnIndex("is_m3u8")) == 1);
                        di.setEncrypted(c2.getInt(c2.getColumnIndex("is_m3u8_encrypted")) == 1);
                        di.setSplitType(c2.getInt(c2.getColumnIndex("is_split_type")) == 1);
                        di.setTotalSegments(c2.getInt(c2.getColumnIndex("part_count")));
                        di.setDownloadedSegments(c2.getInt(c2.getColumnIndex("m3u8_percent_completeion")));
                        di.setVersion(c2.getInt(c2.getColumnIndex("version")));
                        di.setFfmpegConcatRequired(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required")) == 1);
                        di.setIdentifier(c2.getString(c2.getColumnIndex("identifier")));
                        di.setFfmpegConcatRequiredAudio(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
                        di.setFfmpegConcatRequiredVideo(c2.getInt(c2.getColumnIndex("ffmpeg_concat_required_video")) == 1);
                        di.setHeaders(c2.getString(c2.getColumnIndex("additional_headers")));
                        di.setM3u8KeyReq(c2.getInt(c2.getColumnIndex("m3u8_key_req")) == 1);
                        di.setOriginalUrl(c2.getString(c2.getColumnIndex("initial_url")));
                        di.setSecureUri(c2.getInt(c2.getColumnIndex("secure_uri")) == 1);
                        di.setParams(c2.getString(c2.getColumnIndex("additional_fields")));
                        // The state is adjusted in this order and only the first matching check
                        // applies.
                        if (di.isPostProcessing()) {
                            di.setStatus(171);
                        }
                        else if (di.isProcessing(true,false)) {
                            di.setStatus(145);
                        }
                        else if (di.isBusyOrStreamable()) {
                            di.setStatus(0);
                        }
                        List<ThreadInfo> threadsList = dtMap.get(di.getKey());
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
                                if (!splitFilesDetected && !AppUtils.isEmpty(ti.getUrl()))
                                    splitFilesDetected = true;
                                threadDbFinishedTotal += ti.getDownloaded();
                                threadLengthTotal += ti.getFileSize();
                                // A thread with zero length adds nothing to percentProgress or
                                // downloadedParts, and only records 0 in the per-part map.
                                if (ti.getFileSize() > 0L) {
                                    // Finished at or above length counts as a whole part, so an
                                    // over-finished thread never adds more than 100.
                                    if (ti.getDownloaded() >= ti.getFileSize()) {
                                        if (!splitFilesDetected)
                                            splitFileDataDownloaded.put(ti.getId(),1.0f);
                                        downloadedParts++;
                                        percentProgress += 100;
                                    }
                                    else {
                                        float partPercent = (float) ti.getDownloaded() / ti.getFileSize();
                                        // percentProgress is an int, so each part's share is
                                        // truncated when added, and the total is a sum of per-part
                                        // percentages rather than an average. Three parts of 1000
                                        // bytes with 1000, 500 and 0 finished give percentProgress
                                        // 150 and downloadedParts 1.
                                        percentProgress += (100 * partPercent);
                                        if (!splitFilesDetected)
                                            splitFileDataDownloaded.put(ti.getId(), partPercent);
                                    }
                                }
                                else {
                                    if (!splitFilesDetected)
                                        splitFileDataDownloaded.put(ti.getId(), 0.0f);
                                }
                                if (! di.isEncrypted() && !(AppUtils.isEmpty(ti.getM3u8Key())))
                                    di.setEncrypted(true);
                                if (ti.getSplitFileType() > 0 && (! di.isSplitType()))
                                    di.setSplitType(true);
                            }
                            di.setActiveThreadCount(threadsList.size());
                            if (di.getActiveThreadCount() <= 0) {
                                di.setActiveThreadCount(di.getThreadCount());
                            }
                            di.setDownloadedBytes(threadDbFinishedTotal);
                            di.setStreaming(splitFilesDetected);
                            if (splitFilesDetected) {
                                di.setTotalSegments(threadsList.size());
                                di.setDownloadedSegments(downloadedParts);
                                di.setSegmentProgress(percentProgress);
                            }
                            else {
                                di.setChunkProgress(splitFileDataDownloaded);
                            }
                            // mark as complete once all thread data is finished
                            if (threadLengthTotal > 0 && threadDbFinishedTotal >=  threadLengthTotal) {
                                if (!di.isProcessing(true,true) && !di.isStopped() && !splitFilesDetected) {
                                    di.setStatus(105);
                                }
                            }

                            // A split download that is not finished or excluded by these checks
                            // takes its length from the downloads row. Every other download with
                            // thread rows uses the summed thread lengths.
                            if (splitFilesDetected && di.getStatus() != 105 && !di.isStopped() && !(di.isProcessing(true,true))) {
                                if (di.isLiveStream()) {
                                    di.setTotalSize(c2.getLong(c2.getColumnIndex("length")));
                                }
                            }
                            else {
                                di.setTotalSize(threadLengthTotal);
                            }

                        }
                        else {
                            // Without thread rows, the length column is used only when both checks
                            // pass. Otherwise the length stays unset here.
                            if (di.getLinkType() != 1 && di.getSpecialType() <= 0)
                                di.setTotalSize(c2.getLong(c2.getColumnIndex("length")));
                        }
                        // Torrent rows overwrite the length, finished bytes, thread count, retry
                        // settings and type set above. If anything in this block throws, the error
                        // is logged, di keeps its earlier values without a torrent and is still
                        // listed.
                        if (c2.getInt(c2.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentSupported()) {
                            try {
                                Torrent torrent = new Torrent();
                                torrent.setNewTorrent(c2.getInt(c2.getColumnIndex("new_torrent")) == 1);
                                torrent.setInfoHash(c2.getString(c2.getColumnIndex("info_hash")));
                                di.setTotalSize(c2.getLong(c2.getColumnIndex("length")));
                                di.setDownloadedBytes(c2.getLong(c2.getColumnIndex("torrent_finished")));
                                di.setThreadCount(1,true);
                                di.setRangeSupported(true);
                                di.setSupportsParallel(true);
                                di.setMaxRetries(0);
                                di.setRetryEnabled(true);
                                di.setCategory(8);
                                torrent.setSequential(c2.getInt(c2.getColumnIndex("is_sequential")) == 1);
                                torrent.setDownloadRate(0L);
                                torrent.setUploadRate(0L);
                                torrent.setAvailability(0d);
                                torrent.setSeeding(false);
                                torrent.setSeeders(c2.getInt(c2.getColumnIndex("torrent_seeders")));
                                torrent.setLeechers(c2.getInt(c2.getColumnIndex("torrent_leechers")));
                                add_torrent_params t_params = null;
                                boolean magnetLink = AppUtils.isEmpty(torrent.getResumeFile());
                                // Resume data is read only when this value is non-empty. If
                                // decoding reports an error, t_params stays null, so the trackers
                                // come from the torrent file and the upload and time stats are not
                                // set.
                                if (!magnetLink) {
                                    byte[] fastResume = new SmartFile(torrent.getResumeFile()).readBytes();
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
                                if (!AppUtils.isEmpty(torrent.getTorrentPath()) && new File(torrent.getTorrentPath()).exists()) {
                                    TorrentInfo ti = new TorrentInfo(new File(torrent.getTorrentPath()));
                                    torrent.setComment(ti.comment());
                                    // libtorrent gives the creation date in seconds, and this
                                    // stores milliseconds: 1,700,000,000 becomes
                                    // 1,700,000,000,000.
                                    torrent.setCreationDate(ti.creationDate() * 1000L);
                                    torrent.setNumPieces(ti.numPieces());
                                    torrent.setPieceLength(ti.pieceLength());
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

                                    torrent.setFiles(torrentFiles);
                                    torrent.setTrackers(torrentTrackers);
                                }
                                if (t_params != null) {
                                    torrent.setTotalUploaded(t_params.getTotal_uploaded());
                                    torrent.setActiveTime(t_params.getActive_time());
                                    torrent.setSeedingTime(t_params.getSeeding_time());
                                    torrent.setHavePieces(t_params.getHave_pieces().count());
                                }
                                // The division runs only when the divisor is positive. A zero
                                // length leaves the ratio unset instead of producing infinity or
                                // NaN.
                                if (di.getDownloadedBytes() > 0L) {
                                    torrent.setRatio((double) torrent.getUploadedBytes() / (double) di.getDownloadedBytes());
                                }
                                torrent.setNewTrackers(AppUtils.parseTrackers(c2.getString(c2.getColumnIndex("new_trackers"))));
                                di.setTorrent(torrent);
                            }
                            catch (Exception e) {
                                Log.e("ThreadInfoDao", AppUtils.firstNonEmptyString(e.getMessage(),e.toString()));
                            }
                        }
                        di.setMoveFile(c2.getInt(c2.getColumnIndex("move_file")) == 1);
                        di.setMoved(c2.getInt(c2.getColumnIndex("moved")) == 1);
                        di.setDirIsFolder(c2.getInt(c2.getColumnIndex("dir_is_folder")) == 1);
                        // Rows matching either check are read in full but never returned.
                        if (di.isProcessing(true,true) || di.isPostProcessing())
                            continue;
                        boolean querySeedingTorrents = di.isCompleted();
                        // These entries are listed only when the check on di passes and the
                        // seeding list is enabled in the settings. All others are always listed.
                        if (querySeedingTorrents) {
                            if (di.isTorrent() && AppUtils.getSettings(context).isSeedingListEnabled()) {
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

    public Map getProtectedContentConsentMap() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            String columnName1 = "host";
            String columnName2 = "selected";
            cursor = database.rawQuery("select " + columnName1 + ", " + columnName2 + " from protected_content_consent", null);
            Map map = new HashMap(cursor.getCount());
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex(columnName1)).toLowerCase(), Integer.valueOf(cursor.getInt(cursor.getColumnIndex(columnName2))));
            }
            return map;
        } catch (Exception e) {
            return new HashMap(0);
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public int getProtectedContentConsent(String str) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor rawQuery = null;
        try {
            rawQuery = database.rawQuery("select selected from protected_content_consent where host = ?", new String[]{str});
            if (rawQuery.moveToNext()) {
                int i = rawQuery.getInt(rawQuery.getColumnIndex("selected"));
                AppUtils.closeCursor(rawQuery);
                return i;
            }
        } catch (Throwable th) {
            // any failure is treated as "no stored consent"
        }
        AppUtils.closeCursor(rawQuery);
        return -1;
    }

    public List getBrowserShortcutMenuStrip() {
        Cursor rawQuery = null;
        try {
            rawQuery = getReadableDatabase().rawQuery("select * from browser_shortcut_menu_strip order by _id", null);
            List<MenuItem2> menuItems = new ArrayList(rawQuery.getCount());
            while (rawQuery.moveToNext()) {
                MenuItem2 menuItem = new MenuItem2();
                menuItem.setActionId(rawQuery.getInt(rawQuery.getColumnIndex("action_id")));
                menuItem.setLabel(rawQuery.getString(rawQuery.getColumnIndex("label")));
                menuItem.setData(rawQuery.getString(rawQuery.getColumnIndex("data")));
                boolean z = true;
                menuItem.setData2(rawQuery.getInt(rawQuery.getColumnIndex("data2")) == 1);
                if (rawQuery.getInt(rawQuery.getColumnIndex("apply_icon_color")) != 1) {
                    z = false;
                }
                menuItem.setApplyIconColor(z);
                menuItems.add(menuItem);
            }
            return menuItems;
        } finally {
            AppUtils.closeCursor(rawQuery);
        }
    }

    public String getUrlAppMapping(Context context, String url, String str2) {
        String valueOf = null;
        Cursor rawQuery = null;
        try {
            Set hashSet;
            if (str2.contains(".")) {
                hashSet = AppUtils.expandDomains(str2, "*.");
            } else {
                hashSet = new HashSet(1);
            }
            hashSet.add(str2);
            String charSequence = TextUtils.concat(new CharSequence[]{"select mapping from url_app_mapping_details where domain in(", TextUtils.join(",", Collections.nCopies(hashSet.size(), "?")), ") limit 1"}).toString();
            rawQuery = getReadableDatabase().rawQuery(charSequence, (String[]) hashSet.toArray(new String[0]));
            if (rawQuery.moveToNext()) {
                valueOf = rawQuery.getString(rawQuery.getColumnIndex("mapping"));
            }
            try {
                if (!TextUtils.isEmpty(url)) {
                    Intent addCategory = (new Intent("android.intent.action.VIEW")).addCategory("android.intent.category.BROWSABLE");
                    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(addCategory.setData(Uri.parse(url)), 64)) {
                        IntentFilter intentFilter = info.filter;
                        if (!(intentFilter == null || info.activityInfo == null)) {
                            for (int m = 0; m < intentFilter.countDataAuthorities(); m++) {
                                String host = AppUtils.extractHostLower(intentFilter.getDataAuthority(m).getHost());
                                if (!host.equals(str2) && !host.startsWith("*." + str2)) {
                                    continue;
                                }
                                // first activity handling this host decides the result
                                ActivityInfo activityInfo = info.activityInfo;
                                String packageName = activityInfo.packageName;
                                String str3 = activityInfo.name;
                                if (!TextUtils.isEmpty(str3)) {
                                    packageName = packageName + "/" + str3;
                                }
                                if (!TextUtils.isEmpty(valueOf) && !packageName.equals(valueOf)) {
                                    return valueOf + "," + packageName;
                                }
                                return packageName;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // fall back to the stored mapping
            }
            return valueOf;
        } finally {
            AppUtils.closeCursor(rawQuery);
        }
    }

    public void deleteSavedPage(int i) {
        try {
            getWritableDatabase().execSQL("delete from saved_pages where _id = ?", new Object[]{Integer.valueOf(i)});
        } catch (Exception ignored) {
        }
    }

    public List getRecentFolders() {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select path from recent_folders order by _id desc limit 0, 10", null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("path")));
            }
        } catch (Exception unused) {
        } catch (Throwable th) {
            AppUtils.closeCursor(cursor);
            throw th;
        }
        AppUtils.closeCursor(cursor);
        return list;
    }

    public boolean existsInTable(String str, String str2, String... strArr) {
        Cursor cursor = null;
        try {
            boolean z = false;
            cursor = getReadableDatabase().rawQuery("select * from " + str + " where " + str2 + " limit 1", strArr);
            if (cursor.getCount() > 0) {
                z = true;
            }
            return z;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public void deleteBanners(Set set) {
        if (set != null && set.size() != 0) {
            try {
                getWritableDatabase().execSQL(TextUtils.concat(new CharSequence[]{"delete from banner_details where ", AppUtils.inClause("id", set.size())}).toString(), set.toArray(new Long[0]));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void insertThreads(List list, CancelSignal httpRequester) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        String insertPrefix = "insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, m3u8_thread_type, m3u8_raw_url) select ";
        StringBuilder sb = new StringBuilder(insertPrefix);
        Iterator it = list.iterator();
        int count = 0;
        Boolean commit = null;
        while (it.hasNext()) {
            ThreadInfo fileDownThreadInfo = (ThreadInfo) it.next();
            if (httpRequester.isCancelled()) {
                return;
            }
            appendLongField(sb, "id", fileDownThreadInfo.getId());
            appendStringField(sb, "tag", fileDownThreadInfo.getName());
            appendLongField(sb, "start", fileDownThreadInfo.getStart());
            appendLongField(sb, "end", fileDownThreadInfo.getEnd());
            appendLongField(sb, "finished", fileDownThreadInfo.getDownloaded());
            appendLongField(sb, "length", fileDownThreadInfo.getFileSize());
            appendStringField(sb, "uri", fileDownThreadInfo.getUrl());
            appendStringField(sb, "uri_resoluted", fileDownThreadInfo.getResolvedUrl());
            appendLongField(sb, "position", fileDownThreadInfo.getPosition());
            appendStringField(sb, "m3u8key", fileDownThreadInfo.getM3u8Key());
            appendStringField(sb, "m3u8iv", fileDownThreadInfo.getM3u8Iv());
            appendLongField(sb, "split_file_type", fileDownThreadInfo.getSplitFileType());
            appendBooleanField(sb, "has_byte_range", fileDownThreadInfo.hasByteRange());
            appendStringField(sb, "content_encoding", fileDownThreadInfo.getContentEncoding());
            appendLongField(sb, "m3u8_thread_type", fileDownThreadInfo.getM3u8ThreadType());
            appendStringFieldOpt(sb, "m3u8_raw_url", fileDownThreadInfo.getM3u8RawUrl(), false);
            sb.append(" union all select ");
            count++;
            if (count > 450) {
                // flush the batch, dropping the trailing " union all select " (18 chars)
                commit = Boolean.TRUE;
                writableDatabase.execSQL(sb.substring(0, sb.length() - 18));
                sb.setLength(0);
                sb.append(insertPrefix);
                count = 0;
            } else commit = Boolean.FALSE;
        }
        if (commit == null || commit) {
            return;
        }

        writableDatabase.execSQL(sb.substring(0, sb.length() - 18));
    }

    // Inserts a download row. An existing row is left alone when skipExisting is set, otherwise it is updated.
    public boolean insert(DownloadInfo info, boolean skipExisting, boolean broadcast) {
        try {
            // The lookup passes info.getKey() as returned, while the tag column below stores its
            // uppercased form.
            if (hasDownload(info.getKey())) {
                if (!skipExisting) {
                    updateDownloadInfo(info);
                }
                // An existing row returns true whether it was updated or skipped. This path sends
                // no broadcast and does not call info.setId().
                return true;
            }
            SQLiteDatabase database = getDatabase();
            // When info.isTorrent() is false or AppUtils.isTorrentSupported() is false, this plain
            // insert runs and no torrent columns are written.
            if (!info.isTorrent() || !AppUtils.isTorrentSupported()) {
                // Columns, placeholders and values are matched by position, 61 of each here.
                // Adding a column means adding its name, one "?" and one value in the same slot.
                // Booleans are stored as 1 or 0, usesaf is always bound as 0, and the password
                // passes through AppUtils.encodePassword before it is stored.
                database.execSQL("insert into downloads(" +
                        "tag" +
                        ", uri" +
                        ", path" +
                        ", name" +
                        ", threadnum" +
                        ", state" +
                        ", user" +
                        ", pass" +
                        ", type" +
                        ", resume" +
                        ", addedon" +
                        ", completedon" +
                        ", scheduled" +
                        ", speedlimit" +
                        ", wifionly" +
                        ", proxy" +
                        ", retry" +
                        ", advance_download_method" +
                        ", link_type" +
                        ", special_type" +
                        ", conversion_needed" +
                        ", runtime" +
                        ", use_uuid4_parts" +
                        ", useragent" +
                        ", usesaf" +
                        ", referer" +
                        ", contenttype" +
                        ", maxretries" +
                        ", length" +
                        ", hidden" +
                        ", m3u8threadnum" +
                        ", ordernum" +
                        ", use_referer" +
                        ", referer_orig" +
                        ", use_db_resume" +
                        ", cookies" +
                        ", thread_count_user" +
                        ", original_name" +
                        ", content_encoding" +
                        ", move_file" +
                        ", active_time" +
                        ", audio_uri" +
                        ", is_m3u8" +
                        ", is_m3u8_encrypted" +
                        ", is_split_type" +
                        ", part_count" +
                        ", m3u8_percent_completeion" +
                        ", version" +
                        ", torrent_finished" +
                        ", thread_percents" +
                        ", ffmpeg_concat_required" +
                        ", identifier" +
                        ", ffmpeg_concat_required_audio" +
                        ", ffmpeg_concat_required_video" +
                        ", additional_headers" +
                        ", m3u8_key_req" +
                        ", initial_url" +
                        ", secure_uri" +
                        ", additional_fields" +
                        ", moved" +
                        ", dir_is_folder" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?)", new Object[]{info.getKey().toUpperCase(), info.getUrl(), info.getDirectory(), info.getFileName(), info.getThreadCount(), info.getDisplayStatus(true), info.getUsername(), AppUtils.encryptValue(info.getPassword()), info.getCategory(), info.getRangeSupport().getValue(), info.getCreatedTime(), info.getFinishedTime(), (info.isScheduled() ? 1 : 0), info.getDownloadSpeedLimit(), (info.isWifiOnly() ? 1 : 0), (info.isProxy() ? 1 : 0), (info.isRetryEnabled() ? 1 : 0), (info.isAdvanceDownloadMethod() ? 1 : 0), info.getLinkType(), info.getSpecialType(), (info.isConversionNeeded() ? 1 : 0), info.getDuration(), (info.isUseUuid4Parts() ? 1 : 0), info.getUserAgent(), 0, info.getReferer(), info.getMimeType(), info.getMaxRetries(), info.getTotalSize(), (info.isHidden() ? 1 : 0), info.getM3u8ThreadNum(), info.getOrderIndex(), info.getUseReferer(), info.getRefererOrig(), (info.isUseDbResume() ? 1 : 0), info.getCookies(), info.getDefaultThreadCount(), info.getOriginalName(), info.getContentEncoding(), (info.isMoveFile() ? 1 : 0), info.getActiveTime(), info.getAudioUri(), (info.isStreaming() ? 1 : 0), (info.isEncrypted() ? 1 : 0), (info.isSplitType() ? 1 : 0), info.getTotalSegments(), info.getDownloadedSegments(), info.getVersion(), info.getDownloadedBytes(), info.getChunkSummary(), (info.isFfmpegConcatRequired() ? 1 : 0), info.getIdentifier(), (info.isFfmpegConcatRequiredAudio() ? 1 : 0), (info.isFfmpegConcatRequiredVideo() ? 1 : 0), info.getHeaders(), (info.isM3u8KeyReq() ? 1 : 0), info.getOriginalUrl(), (info.isSecureUri() ? 1 : 0), info.getParams(), (info.isMoved() ? 1 : 0), (info.isDirIsFolder() ? 1 : 0)});
            } else {
                // Torrent downloads store their torrent state in extra columns.
                Torrent torrent = info.getTorrent();
                // The same positional rule holds here with 56 of each. is_torrent is always bound
                // as 1, and the torrent values come from the Torrent returned by info.getTorrent(). If
                // that Torrent is null, the first read from it throws and the method returns
                // false. The audio, m3u8, ffmpeg and header columns of the plain insert are not
                // written on this path.
                database.execSQL("insert into downloads(" +
                        "tag" +
                        ", uri" +
                        ", path" +
                        ", name" +
                        ", threadnum" +
                        ", state" +
                        ", user" +
                        ", pass" +
                        ", type" +
                        ", resume" +
                        ", addedon" +
                        ", completedon" +
                        ", scheduled" +
                        ", speedlimit" +
                        ", wifionly" +
                        ", proxy" +
                        ", retry" +
                        ", advance_download_method" +
                        ", link_type" +
                        ", special_type" +
                        ", conversion_needed" +
                        ", runtime" +
                        ", use_uuid4_parts" +
                        ", useragent" +
                        ", usesaf" +
                        ", referer" +
                        ", contenttype" +
                        ", maxretries" +
                        ", length" +
                        ", hidden" +
                        ", m3u8threadnum" +
                        ", ordernum" +
                        ", is_torrent" +
                        ", is_sequential" +
                        ", file_priorities" +
                        ", file_progress" +
                        ", new_trackers" +
                        ", torrent_down_limit" +
                        ", torrent_up_limit" +
                        ", torrent_seeders" +
                        ", torrent_leechers" +
                        ", torrent_finished" +
                        ", new_torrent" +
                        ", info_hash" +
                        ", use_referer" +
                        ", referer_orig" +
                        ", use_db_resume" +
                        ", cookies" +
                        ", thread_count_user" +
                        ", original_name" +
                        ", content_encoding" +
                        ", move_file" +
                        ", active_time" +
                        ", version" +
                        ", moved" +
                        ", dir_is_folder" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?)", new Object[]{info.getKey().toUpperCase(), info.getUrl(), info.getDirectory(), info.getFileName(), info.getThreadCount(), info.getDisplayStatus(true), info.getUsername(), AppUtils.encryptValue(info.getPassword()), info.getCategory(), info.getRangeSupport().getValue(), info.getCreatedTime(), info.getFinishedTime(), (info.isScheduled() ? 1 : 0), info.getDownloadSpeedLimit(), (info.isWifiOnly() ? 1 : 0), (info.isProxy() ? 1 : 0), (info.isRetryEnabled() ? 1 : 0), (info.isAdvanceDownloadMethod() ? 1 : 0), info.getLinkType(), info.getSpecialType(), (info.isConversionNeeded() ? 1 : 0), info.getDuration(), (info.isUseUuid4Parts() ? 1 : 0), info.getUserAgent(), 0, info.getReferer(), info.getMimeType(), info.getMaxRetries(), info.getTotalSize(), (info.isHidden() ? 1 : 0), info.getM3u8ThreadNum(), info.getOrderIndex(), 1, (torrent.isSequential() ? 1 : 0), torrent.getFilePriorityText(), torrent.getFileNames(), torrent.getNewTrackers(), info.getDownloadSpeedLimit(), info.getUploadSpeedLimit(), torrent.getSeeders(), torrent.getLeechers(), info.getDownloadedBytes(), (torrent.isNewTorrent() ? 1 : 0), torrent.getInfoHash(), info.getUseReferer(), info.getRefererOrig(), (info.isUseDbResume() ? 1 : 0), info.getCookies(), info.getDefaultThreadCount(), info.getOriginalName(), info.getContentEncoding(), (info.isMoveFile() ? 1 : 0), info.getActiveTime(), info.getVersion(), (info.isMoved() ? 1 : 0), (info.isDirIsFolder() ? 1 : 0)});
            }

            // This is reached only after one of the inserts succeeded, because an exception above
            // skips it.
            info.setId(queryIdByTag(info.getKey()));

            if (broadcast) {
                // A broadcast failure is swallowed, so a stored row still returns true.
                try {
                    // Receivers must match this action string exactly.
                    AppUtils.getAppContext().sendBroadcast(new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED"));
                } catch (Throwable ignore) {
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception from exists, update, either insert or resolveKey ends here. Because
            // resolveKey runs after the row is written, false does not prove that nothing was
            // stored.
            return false;
        }
    }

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
                tags.add(downloadInfo.getKey());
            // Non-torrent downloads get false, null or 0 in every torrent-derived column below.
            Torrent torrent = downloadInfo.getTorrent();
            appendStringField(sql, "tag", downloadInfo.getKey());
            appendStringField(sql, "uri", downloadInfo.getUrl());
            appendStringField(sql, "path", downloadInfo.getDirectory());
            appendStringField(sql, "name", downloadInfo.getFileName());
            appendLongField(sql, "threadnum", downloadInfo.getThreadCount());
            appendLongField(sql, "state", downloadInfo.getDisplayStatus(true));
            appendStringField(sql, "user", downloadInfo.getUsername());
            // The password is passed through AppUtils.encrypt before it is stored.
            appendStringField(sql, "pass", AppUtils.encryptValue(downloadInfo.getPassword()));
            appendLongField(sql, "type", downloadInfo.getCategory());
            appendLongField(sql, "resume", downloadInfo.getRangeSupport().getValue());
            appendLongField(sql, "addedon", downloadInfo.getCreatedTime());
            appendLongField(sql, "completedon", downloadInfo.getFinishedTime());
            appendBooleanField(sql, "scheduled", downloadInfo.isScheduled());
            appendLongField(sql, "speedlimit", downloadInfo.getDownloadSpeedLimit());
            appendBooleanField(sql, "wifionly", downloadInfo.isWifiOnly());
            appendBooleanField(sql, "proxy", downloadInfo.isProxy());
            appendBooleanField(sql, "retry", downloadInfo.isRetryEnabled());
            appendBooleanField(sql, "advance_download_method", downloadInfo.isAdvanceDownloadMethod());
            appendLongField(sql, "link_type", downloadInfo.getLinkType());
            appendLongField(sql, "special_type", downloadInfo.getSpecialType());
            appendBooleanField(sql, "conversion_needed", downloadInfo.isConversionNeeded());
            appendDoubleField(sql, "runtime", downloadInfo.getDuration());
            appendBooleanField(sql, "use_uuid4_parts", downloadInfo.isUseUuid4Parts());
            appendStringField(sql, "useragent", downloadInfo.getUserAgent());
            // usesaf is always written as 0.
            appendLongField(sql, "usesaf", 0L);
            appendStringField(sql, "referer", downloadInfo.getReferer());
            appendStringField(sql, "contenttype", downloadInfo.getMimeType());
            appendLongField(sql, "maxretries", downloadInfo.getMaxRetries());
            appendLongField(sql, "length", downloadInfo.getTotalSize());
            appendBooleanField(sql, "hidden", downloadInfo.isHidden());
            appendLongField(sql, "m3u8threadnum", downloadInfo.getM3u8ThreadNum());
            appendLongField(sql, "ordernum", downloadInfo.getOrderIndex());
            appendLongField(sql, "use_referer", downloadInfo.getUseReferer());
            appendStringField(sql, "referer_orig", downloadInfo.getRefererOrig());
            appendBooleanField(sql, "use_db_resume", downloadInfo.isUseDbResume());
            appendStringField(sql, "cookies", downloadInfo.getCookies());
            appendLongField(sql, "thread_count_user", downloadInfo.getDefaultThreadCount());
            appendStringField(sql, "original_name", downloadInfo.getOriginalName());
            appendStringField(sql, "content_encoding", downloadInfo.getContentEncoding());
            appendBooleanField(sql, "move_file", downloadInfo.isMoveFile());
            appendLongField(sql, "active_time", downloadInfo.getActiveTime());
            appendStringField(sql, "audio_uri", downloadInfo.getAudioUri());
            appendBooleanField(sql, "is_m3u8", downloadInfo.isStreaming());
            appendBooleanField(sql, "is_m3u8_encrypted", downloadInfo.isEncrypted());
            appendBooleanField(sql, "is_split_type", downloadInfo.isSplitType());
            appendLongField(sql, "part_count", downloadInfo.getTotalSegments());
            appendLongField(sql, "m3u8_percent_completeion", downloadInfo.getDownloadedSegments());
            appendLongField(sql, "version", downloadInfo.getVersion());
            appendLongField(sql, "torrent_finished", downloadInfo.getDownloadedBytes());
            appendStringField(sql, "thread_percents", downloadInfo.getChunkSummary());
            appendBooleanField(sql, "ffmpeg_concat_required", downloadInfo.isFfmpegConcatRequired());
            appendStringField(sql, "identifier", downloadInfo.getIdentifier());
            appendBooleanField(sql, "ffmpeg_concat_required_audio", downloadInfo.isFfmpegConcatRequiredAudio());
            appendBooleanField(sql, "ffmpeg_concat_required_video", downloadInfo.isFfmpegConcatRequiredVideo());
            appendStringField(sql, "additional_headers", downloadInfo.getHeaders());
            appendBooleanField(sql, "m3u8_key_req", downloadInfo.isM3u8KeyReq());
            appendStringField(sql, "initial_url", downloadInfo.getOriginalUrl());
            appendBooleanField(sql, "secure_uri", downloadInfo.isSecureUri());
            appendStringField(sql, "additional_fields", downloadInfo.getParams());
            appendBooleanField(sql, "is_torrent", torrent != null);
            appendBooleanField(sql, "is_sequential", torrent != null && torrent.isSequential());
            appendStringField(sql, "file_priorities", torrent != null ? torrent.getFilePriorityText() : null);
            appendStringField(sql, "file_progress", torrent != null? torrent.getFileNames() : null);
            appendStringField(sql, "new_trackers", torrent != null ? torrent.getNewTrackers() : null);
            // This is written from the same getter as speedlimit.
            appendLongField(sql, "torrent_down_limit", downloadInfo.getDownloadSpeedLimit());
            appendLongField(sql, "torrent_up_limit", downloadInfo.getUploadSpeedLimit());
            appendLongField(sql, "torrent_seeders", torrent != null? torrent.getSeeders() : 0L);
            appendLongField(sql, "torrent_leechers", torrent != null? torrent.getLeechers() : 0L);
            appendBooleanField(sql, "new_torrent", torrent != null && torrent.isNewTorrent());
            appendStringField(sql, "info_hash", torrent != null ? torrent.getInfoHash() : null);
            appendBooleanField(sql, "moved", downloadInfo.isMoved());
            appendBooleanFieldOpt(sql, "dir_is_folder", downloadInfo.isDirIsFolder(), false);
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
                            Integer id = tmap.get(downloadInfo.getKey());
                            if (id != null)
                                downloadInfo.setId(id);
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
                return downloadInfo.isCompleted();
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
                appendLongField(sql, "id", threadInfo.getId());
                appendStringField(sql, "tag", tag);
                appendLongField(sql, "start", threadInfo.getStart());
                appendLongField(sql, "end", threadInfo.getEnd());
                appendLongField(sql, "finished", threadInfo.getDownloaded());
                appendLongField(sql, "length", threadInfo.getFileSize());
                appendStringField(sql, "uri", threadInfo.getUrl());
                appendStringField(sql, "uri_resoluted", threadInfo.getResolvedUrl());
                appendLongField(sql, "position", threadInfo.getPosition());
                appendStringField(sql, "m3u8key", threadInfo.getM3u8Key());
                appendStringField(sql, "m3u8iv", threadInfo.getM3u8Iv());
                appendLongField(sql, "split_file_type", threadInfo.getSplitFileType());
                appendBooleanField(sql, "has_byte_range", threadInfo.hasByteRange());
                appendStringField(sql, "content_encoding", threadInfo.getContentEncoding());
                appendLongField(sql, "m3u8_thread_type", threadInfo.getM3u8ThreadType());
                appendStringFieldOpt(sql, "m3u8_raw_url", threadInfo.getM3u8RawUrl(), false);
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
            if (!hasThread(threadInfo.getName(), threadInfo.getId())) {
                final SQLiteDatabase db = getWritableDatabase();
                db.execSQL("insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, " +
                        "m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, " +
                        "m3u8_thread_type, m3u8_raw_url" +
                        ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        threadInfo.getId(),
                        threadInfo.getName().toUpperCase(),
                        threadInfo.getStart(),
                        threadInfo.getEnd(),
                        threadInfo.getDownloaded(),
                        threadInfo.getFileSize(),
                        threadInfo.getUrl(),
                        threadInfo.getResolvedUrl(),
                        threadInfo.getPosition(),
                        threadInfo.getM3u8Key(),
                        threadInfo.getM3u8Iv(),
                        threadInfo.getSplitFileType(),
                        threadInfo.hasByteRange() ? 1 : 0,
                        threadInfo.getContentEncoding(),
                        threadInfo.getM3u8ThreadType(),
                        threadInfo.getM3u8RawUrl()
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
            if (AppUtils.isNullOrEmpty(infoHash))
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
			if (!AppUtils.isEmpty(ids))
				getWritableDatabase().execSQL(TextUtils.concat("update banner_details set shown_counter = shown_counter + 1 where id in(", AppUtils.join(",", ids, o -> String.valueOf(((PromoOffer)o).getId())), ")").toString());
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
        return insert(downloadInfo, !updateIfExists, true);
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
                    threadInfo.getId(),
                    threadInfo.getName().toUpperCase(),
                    threadInfo.getStart(),
                    threadInfo.getEnd(),
                    threadInfo.getDownloaded(),
                    threadInfo.getFileSize(),
                    threadInfo.getUrl(),
                    threadInfo.getResolvedUrl(),
                    threadInfo.getPosition(),
                    threadInfo.getM3u8Key(),
                    threadInfo.getM3u8Iv(),
                    threadInfo.getSplitFileType(),
                    threadInfo.hasByteRange() ? 1 : 0,
                    threadInfo.getContentEncoding(),
                    threadInfo.getM3u8ThreadType(),
                    threadInfo.getM3u8RawUrl()
            });
            // active_time is written only for positive values, so zero leaves the stored value
            // unchanged.
            if (downloadInfo != null && downloadInfo.getElapsedTime() > 0L)
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?", new Object[]{downloadInfo.getElapsedTime(), downloadInfo.getKey().toUpperCase()});
        } catch (Exception ignored){}
    }

    public void deleteDomainPartLimit(String domain) {
        // An empty domain returns without sending the change notification. SQL errors propagate
        // and also skip it.
        if (AppUtils.isNullOrEmpty(domain))
            return;
        getWritableDatabase().execSQL("delete from domain_part_limit where domain = ?", new Object[]{domain});
        AppUtils.notifyChanged(true);
    }

    public void deleteCredentials(String domain) {
        try {
            if (AppUtils.isNullOrEmpty(domain))
                return;
            // lower(domain) is compared to the argument unchanged, so stored domains with capitals
            // match only a lowercase argument.
            getWritableDatabase().execSQL("delete from credentials where lower(domain) = ?", new Object[]{domain});
        } catch (Exception ignored) {}
        // The notification is sent even when the delete failed, but not for an empty domain, since
        // that path returns early.
        AppUtils.notifyChanged(true);
    }

    public void clearCredentials() {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("credentials", null, null);
        AppUtils.notifyChanged(true);
        try {
            // This resets the AUTOINCREMENT counter so new credential ids start again from 1. It
            // throws when no sqlite_sequence table exists, and that error is ignored.
            db.execSQL("delete from sqlite_sequence where name='credentials'");
        } catch (Exception ignored){}
    }

    /**
     * Rows whose id already exists are updated and the rest inserted. A null or empty list returns
     * before the database is opened.
     */
    public void saveBanners(List<PromoOffer> availablePromoOffers, boolean insertCounter) {

        if (availablePromoOffers != null) {

            SQLiteDatabase db = null;
            boolean needsTransaction = false;
            try {

                if (availablePromoOffers.size() == 0) return;

                db = getDatabase();

                // A transaction is opened only when the caller has none. Inside a caller's
                // transaction, commit and rollback stay with the caller.
                if (!db.inTransaction()) {
                    needsTransaction = true;
                    db.beginTransaction();
                }

                for (int i = 0; i < availablePromoOffers.size(); i++) {

                    PromoOffer promoOffer = availablePromoOffers.get(i);

                    // an existing banner is updated, a new one inserted
                    Cursor cursor = null;
                    boolean first = false;
                    try {
                        cursor = db.rawQuery("select id from banner_details where id = ? limit 1" , new String[]{String.valueOf(promoOffer.getId())});
                        // If this lookup throws, first stays false and the offer is inserted as a
                        // new row.
                        first = cursor.getCount() > 0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        AppUtils.closeQuietly(cursor);
                    }


                    if (first) {

                        // Only with insertCounter set is the stored shown_counter overwritten.
                        // Otherwise the counter already in the row is kept.
                        if (insertCounter) {
                            db.execSQL("update banner_details set shown_counter = ?, icon = ?, title = ?, action_text = ?, bg_color = ?, a_bg_color = ?, t_text_color = ?, a_text_color = ?, ref_interval = ?, disable = ?, url = ?, package_name = ?, tracking = ?, ignore_installed = ?, countries = ?, no_countries = ?, showIfPackagesInstalled = ?, showIfPackagesNotInstalled = ?, o_package_name = ?, deep_link = ?, strict_country = ?, version = ?, is_ad = ?, start_time_epoch = ?, end_time_epoch = ? where id = ?", new Object[] {
                                    promoOffer.getShownCounter(),
                                    promoOffer.getIcon(),
                                    promoOffer.getTitle(),
                                    promoOffer.getActionText(),
                                    promoOffer.getBgColor(),
                                    promoOffer.getABgColor(),
                                    promoOffer.getTTextColor(),
                                    promoOffer.getATextColor(),
                                    promoOffer.getRefInterval(),
                                    promoOffer.isDisable() ? 1 : 0,
                                    promoOffer.getUrl(),
                                    promoOffer.getPackageName(),
                                    promoOffer.getTracking(),
                                    promoOffer.isIgnoreInstalled() ? 1 : 0,
                                    promoOffer.getCountriesString(),
                                    promoOffer.getNoCountriesString(),
                                    promoOffer.getShowIfPackagesInstalledString(),
                                    promoOffer.getShowIfPackagesNotInstalledString(),
                                    promoOffer.getOPackageName(),
                                    promoOffer.getDeepLink(),
                                    promoOffer.isStrictCountry() ? 1 : 0,
                                    promoOffer.getVersion(),
                                    promoOffer.getAdType(),
                                    promoOffer.getStartTimeEpoch(),
                                    promoOffer.getEndTimeEpoch(),
                                    promoOffer.getId()
                            });


                        } else {

                            db.execSQL("update banner_details set icon = ?, title = ?, action_text = ?, bg_color = ?, a_bg_color = ?, t_text_color = ?, a_text_color = ?, ref_interval = ?, disable = ?, url = ?, package_name = ?, tracking = ?, ignore_installed = ?, countries = ?, no_countries = ?, showIfPackagesInstalled = ?, showIfPackagesNotInstalled = ?, o_package_name = ?, deep_link = ?, strict_country = ?, version = ?, is_ad = ?, start_time_epoch = ?, end_time_epoch = ? where id = ?", new Object[] {
                                    promoOffer.getIcon(),
                                    promoOffer.getTitle(),
                                    promoOffer.getActionText(),
                                    promoOffer.getBgColor(),
                                    promoOffer.getABgColor(),
                                    promoOffer.getTTextColor(),
                                    promoOffer.getATextColor(),
                                    promoOffer.getRefInterval(),
                                    promoOffer.isDisable() ? 1 : 0,
                                    promoOffer.getUrl(),
                                    promoOffer.getPackageName(),
                                    promoOffer.getTracking(),
                                    promoOffer.isIgnoreInstalled() ? 1 : 0,
                                    promoOffer.getCountriesString(),
                                    promoOffer.getNoCountriesString(),
                                    promoOffer.getShowIfPackagesInstalledString(),
                                    promoOffer.getShowIfPackagesNotInstalledString(),
                                    promoOffer.getOPackageName(),
                                    promoOffer.getDeepLink(),
                                    promoOffer.isStrictCountry() ? 1 : 0,
                                    promoOffer.getVersion(),
                                    promoOffer.getAdType(),
                                    promoOffer.getStartTimeEpoch(),
                                    promoOffer.getEndTimeEpoch(),
                                    promoOffer.getId()
                            });


                        }
                    } else {
                        db.execSQL("insert into banner_details(id, shown_counter, icon, title, action_text, bg_color, a_bg_color, t_text_color, a_text_color, ref_interval, disable, url, package_name, tracking, ignore_installed, countries, no_countries, showIfPackagesInstalled, showIfPackagesNotInstalled, o_package_name, deep_link, strict_country, version, is_ad, start_time_epoch, end_time_epoch) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                promoOffer.getId(),
                                promoOffer.getShownCounter(),
                                promoOffer.getIcon(),
                                promoOffer.getTitle(),
                                promoOffer.getActionText(),
                                promoOffer.getBgColor(),
                                promoOffer.getABgColor(),
                                promoOffer.getTTextColor(),
                                promoOffer.getATextColor(),
                                promoOffer.getRefInterval(),
                                promoOffer.isDisable() ? 1 : 0,
                                promoOffer.getUrl(),
                                promoOffer.getPackageName(),
                                promoOffer.getTracking(),
                                promoOffer.isIgnoreInstalled() ? 1 : 0,
                                promoOffer.getCountriesString(),
                                promoOffer.getNoCountriesString(),
                                promoOffer.getShowIfPackagesInstalledString(),
                                promoOffer.getShowIfPackagesNotInstalledString(),
                                promoOffer.getOPackageName(),
                                promoOffer.getDeepLink(),
                                promoOffer.isStrictCountry() ? 1 : 0,
                                promoOffer.getVersion(),
                                promoOffer.getAdType(),
                                promoOffer.getStartTimeEpoch(),
                                promoOffer.getEndTimeEpoch()
                        });
                    }
                }

                // Any exception in the loop skips this call, so when this method owns the
                // transaction, endTransaction rolls back every row of the batch, not just the
                // failing one.
                if (needsTransaction)
                    db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // A failure while ending the transaction is ignored, so this method never throws.
                try {
                    if (db != null && needsTransaction) {
                        db.endTransaction();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }




    /**
     * Stores the username and password through AppUtils.encrypt and notifies listeners afterwards.
     */
    public void saveCredential(long id, String domain, String username, String password, boolean useForSubdomain) {
        saveCredential(id , domain ,username ,password,useForSubdomain ,true,true );
    }

    public void clearAdblockerFilterSources() {


        SQLiteDatabase db = getDatabase();
        boolean needsTransaction = false;
        if (!db.inTransaction()) {
            needsTransaction = true;
            db.beginTransaction();
        }

        try {

            // The delete and the refill share one transaction. A failed refill rolls back the
            // delete rather than leaving the table empty. The exception still reaches the caller.
            db.delete("adblocker_filter_source_details", null, null);
            insertDefaultFilters(db);

            if (needsTransaction)
                db.setTransactionSuccessful();

        } finally {
            if (needsTransaction)
                db.endTransaction();
        }
    }




    public void saveIncognitoTabs(List<BrowserTab> incognitoUrls) {
        if (incognitoUrls != null) {
            // An empty list returns before the delete, so it leaves previously saved incognito
            // tabs in place instead of clearing them.
            if (incognitoUrls.size() == 0) return;

            boolean needsTransaction = false;
            SQLiteDatabase db = getDatabase();
            if (!db.inTransaction()) {
                needsTransaction = true;
                db.beginTransaction();
            }

            try {

                // The table is fully replaced on each call. Rows are kept only for tabs in this
                // list.
                db.delete("incognito_browser_tab_urls", null, null);

                for (BrowserTab tab : incognitoUrls) {
                    // Tabs with data: URLs are never stored.
                    if (AppUtils.startsWith(tab.getUrl(), "data:")) continue;
                    db.execSQL("insert into incognito_browser_tab_urls(tab_id, url, title, d_mode, order_id) values(?, ?, ?, ?, ?)", new Object[]{
                            tab.getTabId(),
                            tab.getUrl(),
                            tab.getTitle(),
                            tab.isDesktopMode() ? 1 : 0,
                            tab.getOrderId()});
                }

                if (needsTransaction)
                    db.setTransactionSuccessful();
            } finally {
                if (db != null && needsTransaction) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * With id > 0 the row is addressed by _id. Otherwise it is matched by domain, and an empty
     * username and password together write nothing. When deleteWithSameDomain is true, both values
     * pass through AppUtils.encrypt. When it is false, they are stored as given.
     */
    public void saveCredential(long id, String domain, String username, String password, boolean useForSubdomain, boolean deleteWithSameDomain, boolean shouldNotifyChanges) {

        try {
            // An empty domain, or the empty-credentials returns below, leave the method before the
            // change notification.
            if (AppUtils.isEmpty(domain)) return;

            SQLiteDatabase db = getDatabase();
            if (id > 0) {

                db.execSQL("update credentials set domain = ?, username = ?, password = ?, use_for_subdomain = ? where _id = ?",
                        new Object[]{
                                domain,
                                deleteWithSameDomain ? AppUtils.encryptValue(username) : username,
                                deleteWithSameDomain ? AppUtils.encryptValue(password) : password,
                                useForSubdomain ? 1 : 0,
                                id
                        });
            } else {

                if (hasCredentials(domain)) {

                    if (AppUtils.isEmpty(username) && AppUtils.isEmpty(password)) {
                        return;
                    }

                    db.execSQL("update credentials set username = ?, password = ?, use_for_subdomain = ? where lower(domain) = ?", new Object[]{
                            deleteWithSameDomain ? AppUtils.encryptValue(username) : username,
                            deleteWithSameDomain ? AppUtils.encryptValue(password) : password,
                            useForSubdomain ? 1 : 0, domain});
                } else {

                    if (AppUtils.isEmpty(username) && AppUtils.isEmpty(password)) {
                        return;
                    }

                    db.execSQL("insert into credentials(domain, username, password, use_for_subdomain) values(?, ?, ?, ?)", new Object[]{
                            domain,
                            deleteWithSameDomain ? AppUtils.encryptValue(username) : username,
                            deleteWithSameDomain ? AppUtils.encryptValue(password) : password,
                            useForSubdomain ? 1 : 0
                    });
                }
            }
        } catch (Exception i) {
        }

        // Database exceptions are swallowed above, so listeners are notified even when no row was
        // written.
        if (shouldNotifyChanges)
            AppUtils.notifyChanged(true);
    }

    /**
     * Unlike saveCredential, this method has no try block, so SQLite exceptions reach the caller.
     * Without an id, an existing row is matched on the exact domain text.
     */
    public void savePartLimit(long id, String domain, int partCount, boolean useForSubdomain, boolean shouldNotifyChanges) {
        if (AppUtils.isEmpty(domain)) return;

        SQLiteDatabase db = getDatabase();
        if (id > 0) {
            db.execSQL("update domain_part_limit set domain = ?, part_limit = ?, use_for_subdomain = ? where _id = ?", new Object[]{domain, partCount, useForSubdomain ? 1 : 0, id});
        } else {
            if (hasDomainPartLimit(domain)) {
                db.execSQL("update domain_part_limit set part_limit = ?, use_for_subdomain = ? where domain = ?", new Object[]{partCount, useForSubdomain ? 1 : 0, domain});
            } else {
                db.execSQL("insert into domain_part_limit(domain, part_limit, use_for_subdomain) values(?, ?, ?)", new Object[]{domain, partCount, useForSubdomain ? 1 : 0});
            }
        }

        if (shouldNotifyChanges)
            AppUtils.notifyChanged(true);
    }


    public void deleteSiteSettingsById(long id) {
        deleteSiteSettingsById(null, id);
    }

    /**
     * A null db falls back to getDatabase(). Callers already inside a transaction can pass their
     * own handle. Ids of zero or less are ignored.
     */
    public final void deleteSiteSettingsById(SQLiteDatabase db, long id) {
        if (id <= 0) return;

        db = db == null ? getDatabase() : db;
        db.execSQL("delete from site_settings where _id = ?", new Object[]{id});
    }

    public void deleteAllWebsiteDownloadLimits() {
        SQLiteDatabase db = getDatabase();
        db.delete("website_download_limit", null, null);
        // Listeners are notified once the rows are gone, before the sequence reset below.
        AppUtils.notifyChanged(true);
        try {
            // Removing the sqlite_sequence entry makes new AUTOINCREMENT ids start again from 1.
            // The exception is ignored because sqlite_sequence exists only once some table uses
            // AUTOINCREMENT.
            db.execSQL("delete from sqlite_sequence where name='website_download_limit'");
        } catch (Exception ignore) {
        }
    }

    public void replaceSiteSettings(Map<String, String> replaceData) {
        SQLiteDatabase db = getDatabase();
        replaceUrlAppMapping(db, replaceData);
    }

    /**
     * A null db falls back to getDatabase(). An empty domain deletes nothing.
     */
    public final void deleteSiteSettingsByDomain(SQLiteDatabase db, String domain) {
        if (AppUtils.isEmpty(domain)) return;

        db = db == null ? getDatabase() : db;
        db.execSQL("delete from site_settings where domain = ?", new Object[]{domain});
    }

    public void deleteSiteSettingsByDomain(String domain) {
        deleteSiteSettingsByDomain(null, domain);
    }

    public void clearNewTrackers(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;

        try {
            // Both sides are upper-cased, so the tag match is case-insensitive. Only new_trackers
            // is cleared, and any SQL error is ignored.
            getDatabase().execSQL("update downloads set new_trackers = '' where upper(tag) = ?", new Object[]{downloadInfo.getKey().toUpperCase()});
        } catch (Exception e) {

        }
    }

    public void deleteRecentFolder(String recentFolder) {
        try {
            // The path match is case-insensitive. A null recentFolder throws inside the try and is
            // ignored, making the call a no-op.
            getDatabase().execSQL("delete from recent_folders where upper(path) = ?", new Object[]{recentFolder.toUpperCase()});
        } catch (Throwable e) {

        }
    }

    public void deleteHostSource(SelectionItem selectionItem) {
        // A row is removed when either its id or its host matches, so one call can delete several
        // rows.
        getDatabase().execSQL("delete from host_sources where _id = ? or host = ?",
                new Object[]{selectionItem.getId(), selectionItem.getUrl()});
    }

    public void clearHostWhitelist() {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("host_whitelist", null, null);
            // This runs only if the delete succeeded. It resets the AUTOINCREMENT counter for
            // host_whitelist.
            db.execSQL("delete from sqlite_sequence where name='host_whitelist'");
        } catch (Exception ignore) {
        }
    }

    /**
     * Rows are deleted when either their _id or their host is in the collection. Null items and
     * empty hosts are skipped. The sets drop duplicate values.
     */
    public void deleteHostWhitelist(Collection<SelectionItem> whitelist) {
        if (whitelist == null || whitelist.size() == 0) return;
        SQLiteDatabase db = getDatabase();

        Set<String> whereValues = new HashSet<>(whitelist.size());
        Set<String> whereHost = new HashSet<>(whitelist.size());

        // deletes are flushed in batches of at most 100 values
        for (SelectionItem item : whitelist) {
            if (item == null) continue;

            whereValues.add(String.valueOf(item.getId()));

            // A set is flushed once it holds 100 values, keeping each IN clause to 100 bound
            // parameters. For 250 distinct ids that gives deletes of 100, 100 and 50.
            if (whereValues.size() > 99) {
                db.delete("host_whitelist", AppUtils.buildInClause("_id", whereValues.size()), whereValues.toArray(new String[]{}));
                whereValues.clear();
            }

            if (!TextUtils.isEmpty(item.getUrl())) {
                whereHost.add(item.getUrl());
            }

            if (whereHost.size() > 99) {
                db.delete("host_whitelist", AppUtils.buildInClause("host", whereHost.size()), whereHost.toArray(new String[]{}));
                whereHost.clear();
            }
        }

        // Leftover values below the batch size are deleted here.
        if (whereValues.size() > 0) {
            db.delete("host_whitelist", AppUtils.buildInClause("_id", whereValues.size()), whereValues.toArray(new String[]{}));
            whereValues.clear();
        }

        if (whereHost.size() > 0) {
            db.delete("host_whitelist", AppUtils.buildInClause("host", whereHost.size()), whereHost.toArray(new String[]{}));
            whereHost.clear();
        }
    }

    public void deleteHostsFile(int id, String fileName) {
        try {
            // A row is removed when either its _id or its file_name matches. Errors are ignored.
            getDatabase().execSQL("delete from hosts_files where _id = ? or file_name = ?",
                    new Object[]{id, fileName});
        } catch (Exception ignore) {
        }
    }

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
            if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported()) {
                Torrent torrent = downloadInfo.getTorrent();
                // Arguments bind by position, so adding or moving a column means changing the
                // array at the same index. addedon and completedon keep a stored value longer than
                // one character, so the first recorded value is never overwritten. usesaf is
                // always written as 0 and is_torrent as 1. torrent_down_limit gets the same value
                // as speedlimit. The pass column holds whatever AppUtils.encrypt returns.
                db.execSQL("update downloads set uri = ?, path = ?, name = ?, state = ?, user = ?, pass = ?, type = ?, resume = ?, addedon = case when length(addedon) > 1 then addedon else ? end, completedon = case when length(completedon) > 1 then completedon else ? end, " +
                                "scheduled = ?, speedlimit = ?, wifionly = ?, proxy = ?, retry = ?, advance_download_method = ?, link_type = ?, special_type = ?, conversion_needed = ?, runtime = ?, use_uuid4_parts = ?, useragent = ?, usesaf = ?, referer = ?, contenttype = ?, maxretries = ?" +
                                ", threadnum = ?, length = ?, hidden = ?, m3u8threadnum = ?, ordernum = ?, is_torrent = ?, is_sequential = ?, file_priorities = ?, file_progress = ?, new_trackers = ?, torrent_down_limit = ?, torrent_up_limit = ?" +
                                ", torrent_seeders = ?, torrent_leechers = ?, torrent_finished = ?, new_torrent = ?, info_hash = ?, use_referer = ?, referer_orig = ?, use_db_resume = ?, cookies = ?, thread_count_user = ?, original_name = ?, content_encoding = ?, move_file = ?, active_time = ?" +
                                ", version = ?, moved = ?, dir_is_folder = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.getUrl(), downloadInfo.getDirectory(), downloadInfo.getFileName(), downloadInfo.getDisplayStatus(true),
                                downloadInfo.getUsername(), AppUtils.encryptValue(downloadInfo.getPassword()), downloadInfo.getCategory(), downloadInfo.getRangeSupport().getValue(),
                                downloadInfo.getCreatedTime(), downloadInfo.getFinishedTime(), downloadInfo.isScheduled() ? 1 : 0, downloadInfo.getDownloadSpeedLimit(),
                                downloadInfo.isWifiOnly() ? 1 : 0, downloadInfo.isProxy() ? 1 : 0, downloadInfo.isRetryEnabled() ? 1 : 0, downloadInfo.isAdvanceDownloadMethod() ? 1 : 0, downloadInfo.getLinkType(), downloadInfo.getSpecialType(),
                                downloadInfo.isConversionNeeded() ? 1 : 0, downloadInfo.getDuration(), downloadInfo.isUseUuid4Parts() ? 1 : 0, downloadInfo.getUserAgent(), 0,
                                downloadInfo.getReferer(), downloadInfo.getMimeType(), downloadInfo.getMaxRetries(),
                                downloadInfo.getThreadCount(), downloadInfo.getTotalSize(), downloadInfo.isHidden() ? 1 : 0, downloadInfo.getM3u8ThreadNum(), downloadInfo.getOrderIndex(), 1, torrent.isSequential() ? 1 : 0, torrent.getFilePriorityText(),
                                torrent.getFileNames(), torrent.getNewTrackers(), downloadInfo.getDownloadSpeedLimit(), downloadInfo.getUploadSpeedLimit(), torrent.getSeeders(), torrent.getLeechers(), downloadInfo.getDownloadedBytes(), torrent.isNewTorrent() ? 1 : 0, torrent.getInfoHash(), downloadInfo.getUseReferer(),
                                downloadInfo.getRefererOrig(), downloadInfo.isUseDbResume() ? 1 : 0, downloadInfo.getCookies(), downloadInfo.getDefaultThreadCount(),
                                downloadInfo.getOriginalName(), downloadInfo.getContentEncoding(), downloadInfo.isMoveFile() ? 1 : 0, downloadInfo.getActiveTime(), downloadInfo.getVersion(),
                                downloadInfo.isMoved() ? 1 : 0, downloadInfo.isDirIsFolder() ? 1 : 0, downloadInfo.getKey().toUpperCase()});
            } else {
                // Runs before the statement, so its effect is already in the values bound below.
                if (downloadInfo.isLiveStream() && downloadInfo.isCompleted()) {
                    downloadInfo.setTotalSize(downloadInfo.getDownloadedBytes());
                }
                // Same positional rule as the torrent statement; usesaf is written as 0 here too.
                db.execSQL("update downloads set uri = ?, path = ?, name = ?, state = ?, user = ?, " +
                                "pass = ?, type = ?, resume = ?, addedon = case when length(addedon) > 1 then addedon else ? end, completedon = case when length(completedon) > 1 then completedon else ? end, " +
                                "scheduled = ?, speedlimit = ?, wifionly = ?, proxy = ?, retry = ?, advance_download_method = ?, link_type = ?, special_type = ?, conversion_needed = ?, runtime = ?, use_uuid4_parts = ?, useragent = ?, usesaf = ?, referer = ?, contenttype = ?, maxretries = ?" +
                                ", threadnum = ?, length = ?, hidden = ?, m3u8threadnum = ?, ordernum = ?, is_torrent = 0, use_referer = ?, referer_orig = ?, use_db_resume = ?, cookies = ?, thread_count_user = ?, original_name = ?, content_encoding = ?, move_file = ?" +
                                ", active_time = ?, audio_uri = ?, is_m3u8 = ?, is_m3u8_encrypted = ?, is_split_type = ?, part_count = ?, m3u8_percent_completeion = ?, version = ?, torrent_finished = ?, thread_percents = ?, ffmpeg_concat_required = ?, identifier = ?, ffmpeg_concat_required_audio = ?" +
                                ", ffmpeg_concat_required_video = ?, additional_headers = ?, m3u8_key_req = ?, initial_url = ?, secure_uri = ?, additional_fields = ?" +
                                ", moved = ?, dir_is_folder = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.getUrl(), downloadInfo.getDirectory(), downloadInfo.getFileName(), downloadInfo.getDisplayStatus(true),
                                downloadInfo.getUsername(), AppUtils.encryptValue(downloadInfo.getPassword()), downloadInfo.getCategory(), downloadInfo.getRangeSupport().getValue(), downloadInfo.getCreatedTime(),
                                downloadInfo.getFinishedTime(), downloadInfo.isScheduled() ? 1 : 0, downloadInfo.getDownloadSpeedLimit(), downloadInfo.isWifiOnly() ? 1 : 0,
                                downloadInfo.isProxy() ? 1 : 0, downloadInfo.isRetryEnabled() ? 1 : 0, downloadInfo.isAdvanceDownloadMethod() ? 1 : 0, downloadInfo.getLinkType(), downloadInfo.getSpecialType(),
                                downloadInfo.isConversionNeeded() ? 1 : 0, downloadInfo.getDuration(), downloadInfo.isUseUuid4Parts() ? 1 : 0, downloadInfo.getUserAgent(), 0,
                                downloadInfo.getReferer(), downloadInfo.getMimeType(), downloadInfo.getMaxRetries(),
                                downloadInfo.getThreadCount(), downloadInfo.getTotalSize(), downloadInfo.isHidden() ? 1 : 0, downloadInfo.getM3u8ThreadNum(), downloadInfo.getOrderIndex(), downloadInfo.getUseReferer(),
                                downloadInfo.getRefererOrig(), downloadInfo.isUseDbResume() ? 1 : 0, downloadInfo.getCookies(), downloadInfo.getDefaultThreadCount(),
                                downloadInfo.getOriginalName(), downloadInfo.getContentEncoding(), downloadInfo.isMoveFile() ? 1 : 0, downloadInfo.getActiveTime(), downloadInfo.getAudioUri(),
                                downloadInfo.isStreaming() ? 1 : 0, downloadInfo.isEncrypted() ? 1 : 0, downloadInfo.isSplitType() ? 1 : 0, downloadInfo.getTotalSegments(), downloadInfo.getDownloadedSegments(), downloadInfo.getVersion(), downloadInfo.getDownloadedBytes(),
                                downloadInfo.getChunkSummary(), downloadInfo.isFfmpegConcatRequired() ? 1 : 0, downloadInfo.getIdentifier(), downloadInfo.isFfmpegConcatRequiredAudio() ? 1 : 0,
                                downloadInfo.isFfmpegConcatRequiredVideo() ? 1 : 0, downloadInfo.getHeaders(), downloadInfo.isM3u8KeyReq() ? 1 : 0, downloadInfo.getOriginalUrl(), downloadInfo.isSecureUri() ? 1 : 0, downloadInfo.getParams(),
                                downloadInfo.isMoved() ? 1 : 0, downloadInfo.isDirIsFolder() ? 1 : 0, downloadInfo.getKey().toUpperCase()});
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
            AppUtils.closeQuietly(c);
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
        if (AppUtils.isEmpty(resolutionMap)) {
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
                    appendStringField(sb, "domain", (String) me.getKey());
                    appendStringFieldOpt(sb, "ip", ip, false);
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
        AppUtils.reloadRules(AppUtils.getAppContext(), true);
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
                // transaction. When wi.hasSettings() holds the item is upserted; otherwise a positive id
                // deletes by id, else by domain.
                if (wi.hasSettings()) {
                    insertOrUpdateWebsiteSettings(db, wi);
                } else if (wi.getId() > 0) {
                    deleteSiteSettingsById(db, wi.getId());
                } else {
                    deleteSiteSettingsByDomain(db, wi.getTextA());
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
        AppUtils.reloadRules(AppUtils.getAppContext(), true);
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
        if (AppUtils.isEmpty(wi.getTextA())) {
            return;
        }

        // A null db means a standalone write outside any caller's transaction.
        if (db == null) {
            db = getWritableDatabase();
        }

        long id = getSiteSettingsId(wi.getTextA());

        if (id > 0) {
            wi.setId(id);
            db.execSQL("update site_settings set features = ?, one_bit_store = ?, four_bit_store = ?, four_bit_store1 = ?, useragent = ?, additional_extensions = ?, additional_contenttypes = ? where _id = ?",
                    new Object[]{wi.getPresentBits(), wi.getValueC(), wi.getValueD(), wi.getValueH(),
                            wi.getTextE(), wi.getTextF(), wi.getTextG(), wi.getId()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("domain", wi.getTextA());
            cv.put("features", wi.getPresentBits());
            cv.put("one_bit_store", wi.getValueC());
            cv.put("four_bit_store", wi.getValueD());
            cv.put("four_bit_store1", wi.getValueH());
            cv.put("useragent", wi.getTextE());
            cv.put("additional_extensions", wi.getTextF());
            cv.put("additional_contenttypes", wi.getTextG());

            wi.setId(db.insert("site_settings", null, cv));
        }
    }

    public void saveDownloadConfig(DownloadConfig downloadConfig, boolean broadcast) {
        try {
            if (downloadConfig == null || AppUtils.isEmpty(downloadConfig.getDomain())) {
                return;
            }

            SQLiteDatabase db = getWritableDatabase();

            // A positive id updates that row, domain included. Otherwise an existing domain is
            // updated and a new one inserted.
            if (downloadConfig.getId() > 0) {
                db.execSQL("update website_download_limit set domain = ?, download_limit = ?, download_link = ?, referer_link = ? where _id = ?",
                        new Object[]{downloadConfig.getDomain(), downloadConfig.getLimit(),
                                downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0, downloadConfig.getId()});
            } else if (hasDownloadLimit(downloadConfig.getDomain())) {
                // The column is lowercased but the domain is bound as given, so only a lower-case
                // domain matches here.
                db.execSQL("update website_download_limit set download_limit = ?, download_link = ?, referer_link = ? where lower(domain) = ?",
                        new Object[] {downloadConfig.getLimit(), downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0, downloadConfig.getDomain()});
            } else {
                db.execSQL("insert into website_download_limit(domain, download_limit, download_link, referer_link) values(?, ?, ?, ?)",
                        new Object[]{downloadConfig.getDomain(), downloadConfig.getLimit(), downloadConfig.isDownloadLink() ? 1 : 0, downloadConfig.isRefererLink() ? 1 : 0});
            }
        } catch (Exception ignored) {
        }

        // Reached even when the write threw, since that exception is swallowed above; the early
        // return skips it.
        if (broadcast) {
            AppUtils.notifyChanged(true);
        }
    }

    public void saveHostsSource(HostsSource hostsSource) {
        try {
            if (hostsSource == null || AppUtils.isEmpty(hostsSource.getFileName())) {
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
        if (savedPage == null || AppUtils.isEmpty(savedPage.getUrl()) || AppUtils.isEmpty(savedPage.getFilePath())) {
            return false;
        }

        // Sets a random UUID on the caller's object before the insert, so afterwards it holds the
        // stored value.
        if (AppUtils.isEmpty(savedPage.getUuid())) {
            savedPage.setUuid(UUID.randomUUID().toString());
        }

        // Errors are not caught here; returning true means the insert ran.
        getWritableDatabase().execSQL("insert into saved_pages(saved, url, title, path, icon_path, uuid) " +
                        "values(?, ?, ?, ?, ?, ?)",
                new Object[]{savedPage.getSaved(), savedPage.getUrl(), savedPage.getTitle(),
                        savedPage.getFilePath(), savedPage.getIconPath(), savedPage.getUuid()});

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

    /**
     * Sets the address of each saved tab in the map (tab id to address); tabs not in the map keep
     * theirs. Failures are only printed.
     */
    public void updateTabUrls(Map<Integer, String> urls) {
        if (urls == null || urls.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean useTransaction = !db.inTransaction();
        if (useTransaction) {
            db.beginTransaction();
        }
        try {
            for (Map.Entry<Integer, String> entry : urls.entrySet()) {
                db.execSQL("update browser_tab_urls set url = ? where tab_id = ?",
                        new Object[]{entry.getValue() == null ? "" : entry.getValue(), entry.getKey()});
            }
            if (useTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (useTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * MIME type to file extension with its dot ("image/png" to ".png"), taken from the stored
     * downloads that have both a content type and a name with an extension. Empty on failure.
     */
    public Map<String, String> getMimeTypeMap() {
        Map<String, String> types = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select contenttype, name from downloads" +
                    " where contenttype is not null and contenttype <> ? and name like ?", new String[]{"", "%.%"});
            while (cursor.moveToNext()) {
                String type = cursor.getString(0).trim().toLowerCase();
                String name = cursor.getString(1);
                String extension = name.substring(name.lastIndexOf('.')).toLowerCase();
                if (extension.length() > 1 && type.indexOf('/') > 0 && !types.containsKey(type)) {
                    types.put(type, extension);
                }
            }
        } catch (Throwable e) {
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return types;
    }

    public void updateTabOrder(Map<Integer, Integer> orderMap){
        try {
            if (orderMap == null || orderMap.size() == 0) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sbIds = new StringBuilder();
            StringBuilder stringBuilder = new StringBuilder();
            // A CASE without ELSE yields NULL, so the "where tab_id in(...)" below must limit the
            // update to the mapped tabs. For example, {3=0, 5=1} builds "case when tab_id = 3 then
            // 0 when tab_id = 5 then 1 end where tab_id in(3,5)".
            stringBuilder.append("update browser_tab_urls set order_id = case");

            for (Map.Entry<Integer, Integer> entry : orderMap.entrySet()) {
                stringBuilder.append(" when tab_id = ");
                stringBuilder.append(entry.getKey());
                stringBuilder.append(" then ");
                stringBuilder.append(entry.getValue());
                if (sbIds.length() > 0) {
                    sbIds.append(",");
                }
                sbIds.append(entry.getKey());
            }

            stringBuilder.append(" end");
            stringBuilder.append(" where tab_id in(");
            stringBuilder.append(sbIds);
            stringBuilder.append(")");

            sbIds.setLength(0);

            db.execSQL(stringBuilder.toString());

            stringBuilder.setLength(0);
        }catch (Throwable e){}
    }

    public void saveUrlMapping(DomainMapping domainMapping, String errorMsg)throws Exception{
            SQLiteDatabase db = getWritableDatabase();
            // A positive id means the row exists and is updated by _id. Otherwise a new row is
            // inserted, but only if no row has the same domain.
            if (domainMapping.getId() > 0) {
                db.execSQL("update url_app_mapping_details set domain = ?, " +
                                "mapping = ? where _id = ?",
                        new Object[]{domainMapping.getDomain(), domainMapping.getMapping(), domainMapping.getId()});
            } else {
                if(existsInTable("url_app_mapping_details", "domain = ?",
                        domainMapping.getDomain())){
                    throw new Exception(AppUtils.firstNonEmptyString(errorMsg, "Record already exists"));
                }

                ContentValues values = new ContentValues();
                values.put("domain", domainMapping.getDomain());
                values.put("mapping", domainMapping.getMapping());

                long insert = db.insert("url_app_mapping_details", null, values);

                // db.insert returns -1 on failure, which then becomes the id, so the next save
                // inserts again.
                domainMapping.setId(insert);
            }
    }

    // update thread info
    public void updateThread(ThreadInfo threadInfo, DownloadInfo downloadInfo){
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Tags are compared case-insensitively by upper-casing both sides. A null tag throws,
            // and that error is swallowed below like any other.
            db.execSQL("update threads set finished = ?, end = ?, length = ?, uri = ?," +
                            " uri_resoluted = ?, position = ?, m3u8key = ?, m3u8iv = ?, split_file_type = ?," +
                            " has_byte_range = ?, content_encoding = ?, m3u8_thread_type = ?," +
                            " m3u8_raw_url = ? where upper(tag) = ? and id = ? ",
                    new Object[]{threadInfo.getDownloaded(), threadInfo.getEnd(),
                            threadInfo.getFileSize(), threadInfo.getUrl(),
                            threadInfo.getResolvedUrl(), threadInfo.getPosition(),
                            threadInfo.getM3u8Key(), threadInfo.getM3u8Iv(),
                            threadInfo.getSplitFileType(), threadInfo.hasByteRange()?1:0,
                            threadInfo.getContentEncoding(), threadInfo.getM3u8ThreadType(),
                            threadInfo.getM3u8RawUrl(),
                            threadInfo.getName().toUpperCase(), threadInfo.getId()});

            // active_time is only written when there is a download and its value is positive.
            if(downloadInfo != null && downloadInfo.getElapsedTime() > 0){
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.getElapsedTime(), downloadInfo.getKey().toUpperCase()});
            }

        }catch(Exception e){
        }
    }

    public void updateDownloadUris(String tag, DownloadInfo downloadInfo, List<ThreadInfo> threadInfos){
        try {
            SQLiteDatabase db = getWritableDatabase();
            String uTag = tag.toUpperCase();
            // Joins a transaction the caller already opened and only begins, commits or ends its
            // own when none is open, so an outer caller decides whether the downloads row and the
            // thread rows commit together.
            boolean useTransaction = !db.inTransaction();
            if(useTransaction){
                db.beginTransaction();
            }
            try {
                db.execSQL("update downloads set uri = ?, audio_uri = ?, cookies = ?," +
                                " additional_headers = ?, initial_url = ?" +
                                " where upper(tag) = ?",
                        new Object[]{downloadInfo.getUrl(), downloadInfo.getAudioUri(),
                                downloadInfo.getCookies(), downloadInfo.getHeaders(),
                                downloadInfo.getOriginalUrl(), uTag});

                if (threadInfos != null && threadInfos.size() > 0) {
                    for (ThreadInfo threadInfo : threadInfos) {
                        db.execSQL("update threads set uri = ?, uri_resoluted = ?" +
                                        " where upper(tag) = ? and id = ?",
                                new Object[]{threadInfo.getUrl(), threadInfo.getResolvedUrl(),
                                        uTag, threadInfo.getId()});
                    }
                }
                if(useTransaction){
                    db.setTransactionSuccessful();
                }
            }finally {
                if(useTransaction) {
                    db.endTransaction();
                }
            }
        }catch(Exception e){
        }
    }

    public boolean hasDownloadLimit(String domain){
        // A blank domain returns false without querying. Unlike existsByUri, database errors reach
        // the caller.
        if(AppUtils.isBlank(domain)){
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery("select domain from website_download_limit" +
                            " where lower(domain) = ? limit 1",
                    new String[]{domain});

            return cursor.getCount() > 0;
        }finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public boolean existsByUri(String uri){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery("select * from downloads where uri = ? limit 1",
                    new String[]{uri});

            return cursor.getCount() > 0;
        }catch(Exception e){
            return false;
        }finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public void updateLength(String tag, long length){
        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("update downloads set length = ? where upper(tag) = ?",
                    new Object[]{length, tag.toUpperCase()});
        }catch(Exception e){
        }
    }

    public void updateWhitelistHost(SelectionItem whiteListItem){
        SQLiteDatabase db = getWritableDatabase();

        // Matches by _id or by host, so a row with the same host but a different id is updated
        // too, and more than one row can change.
        db.execSQL("update host_whitelist set selected = ?, host = ?" +
                        " where _id = ? or host = ?",
                new Object[]{(whiteListItem.isSelection() ? 1 : 0), whiteListItem.getUrl(),
                        whiteListItem.getId(), whiteListItem.getUrl()});
    }

    public void updateSourceHost(SelectionItem sourceItem){
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("update host_sources set selected = ?, host = ?" +
                        " where _id = ? or host = ?",
                new Object[]{(sourceItem.isSelection() ? 1 : 0), sourceItem.getUrl(),
                        sourceItem.getId(), sourceItem.getUrl()});
    }

    public void replaceShortcutMenuStrip(List<MenuItem2> menuItemList) {
        SQLiteDatabase db = getWritableDatabase();

        boolean useTransaction = !db.inTransaction();

        if(useTransaction) {
            db.beginTransaction();
        }

        try {
            // Empties the table and then resets its AUTOINCREMENT counter so the new rows' ids
            // start again from 1.
            db.delete("browser_shortcut_menu_strip", null, null);
            // sqlite_sequence exists only once a table uses AUTOINCREMENT, so a failure here is
            // ignored and does not stop the rebuild.
            try {
                db.execSQL("delete from sqlite_sequence where name='browser_shortcut_menu_strip'");
            } catch (Throwable ignored) {

            }

            // A null list leaves the table empty.
            if (menuItemList != null) {
                for (MenuItem2 menuItem : menuItemList) {
                    db.execSQL("insert into browser_shortcut_menu_strip(action_id," +
                                    " label, data, data2, apply_icon_color)" +
                                    " values(?, ?, ?, ?, ?)",
                            new Object[]{menuItem.getActionId(), menuItem.getLabel(),
                                    menuItem.getData(), menuItem.isData2()?1:0,
                                    menuItem.isApplyIconColor()?1:0});
                }
            }

            if(useTransaction) {
                db.setTransactionSuccessful();
            }
        }finally {
            try{
                if(useTransaction) {
                    db.endTransaction();
                }
            }catch (Throwable e){
            }
        }
    }

    /**
     * Errors and a null tag reach the caller, unlike updateLength and updateUri, which swallow
     * them.
     */
    public void updateScheduled(String tag, int scheduled){
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("update downloads set scheduled = ? where upper(tag) = ?",
                new Object[]{scheduled, tag.toUpperCase()});
    }

    public void updatePathAndName(String tag, String path, String name){
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("update downloads set path = ?, name = ? where upper(tag) = ?",
                new Object[]{path, name, tag.toUpperCase()});
    }

    public final void updateTorrentFinished(Map<String, DownloadInfo> map){
        if(map == null || map.size() == 0){
            return;
        }
        Map<Integer, Set<String>> batches = new HashMap<>();
        Map<String, Long> details = new HashMap<>();
        int batchNum = 0;
        // split the tags into batches of at most 100 for the queries below
        for(String tag: map.keySet()){
            Set<String> tags = batches.get(batchNum);
            if(tags == null || tags.size() > 99){
                if(tags != null){
                    batchNum++;
                }
                tags = new HashSet<>();
                batches.put(batchNum, tags);
            }
            tags.add(tag);
        }
        if(batches.size() > 0) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                for (Set<String> items : batches.values()) {
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("select tag, sum(finished) as size" +
                                        " from threads where " +
                                        AppUtils.inClause("tag", items.size()) +
                                        " group by tag",
                                items.toArray(new String[0]));

                        while (cursor.moveToNext()) {
                            String tag = cursor.getString(cursor.getColumnIndex("tag"));
                            long size = cursor.getLong(cursor.getColumnIndex("size"));
                            // Totals are added up across result rows in case the same tag comes
                            // back more than once.
                            Long sizeSum = details.get(tag);
                            if (sizeSum == null) {
                                details.put(tag, size);
                            }else{
                                details.put(tag, sizeSum + size);
                            }
                        }
                    } finally {
                        AppUtils.closeQuietly(cursor);
                    }
                }
                batches.clear();
                if(details.size() > 0){
                    boolean useTransaction = !db.inTransaction();

                    if(useTransaction){
                        db.beginTransaction();
                    }
                    try {
                        for (Map.Entry<String, Long> entry : details.entrySet()) {
                            DownloadInfo downloadInfo = map.get(entry.getKey());
                            // The summed size is written, both to the row and to the in-memory
                            // object, only when it does not exceed the value from getTotalSize(). Tags with
                            // no thread rows are never updated.
                            if (downloadInfo != null &&
                                    entry.getValue() <= downloadInfo.getTotalSize()) {
                                // Matches tag exactly, unlike the upper(tag) comparisons elsewhere
                                // in this class.
                                db.execSQL("update downloads set torrent_finished = ?" +
                                                " where tag = ?",
                                        new Object[]{entry.getValue(), entry.getKey()});
                                downloadInfo.setDownloadedBytes(entry.getValue());
                            }
                        }
                        if(useTransaction){
                            db.setTransactionSuccessful();
                        }
                    }finally {
                        if(useTransaction){
                            db.endTransaction();
                        }
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }finally {
                details.clear();
            }
        }
    }

    public void updateBannerShownCounter(long id, long counter){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update banner_details set shown_counter = ? where id = ?",
                    new Object[]{counter, id});
        }catch(Throwable e){
        }
    }

    public void updateProgress(final DownloadInfo downloadInfo, final String threadPercents){
        try {
            SQLiteDatabase db = getWritableDatabase();

            // The first branch stores m3u8_percent_completeion and ignores threadPercents; the
            // other stores threadPercents in thread_percents.
            if(downloadInfo.isStreaming()){
                db.execSQL("update downloads set active_time = ?," +
                                " torrent_finished = ?, m3u8_percent_completeion = ? where tag = ?",
                        new Object[]{downloadInfo.getActiveTime(),
                                downloadInfo.getDownloadedBytes(), downloadInfo.getDownloadedSegments(),
                                downloadInfo.getKey()});
            }else{
                db.execSQL("update downloads set active_time = ?," +
                                " torrent_finished = ?, thread_percents = ? where tag = ?",
                        new Object[]{downloadInfo.getActiveTime(),
                                downloadInfo.getDownloadedBytes(), threadPercents, downloadInfo.getKey()});
            }
        }catch (Throwable e){
        }
    }

    public void updateOrder(Collection<DownloadInfo> downloads){
        if(downloads == null || downloads.size() == 0){
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder sb = new StringBuilder();

            // There is no WHERE clause, so "else ordernum" keeps the current value for rows not in
            // the collection. Without it they would all become NULL.
            sb.append("update downloads set ordernum = case _id");

            for (DownloadInfo downloadInfo : downloads) {
                sb.append(" when ");
                sb.append(downloadInfo.getId());
                sb.append(" then ");
                sb.append(downloadInfo.getOrderIndex());
            }

            sb.append(" else ordernum end");

            String sql = sb.toString();

            sb.setLength(0);

            db.execSQL(sql);
        } catch (Throwable e) {
        }
    }

    public void updateUri(String tag, String uri){
        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("update downloads set uri = ? where upper(tag) = ?",
                    new Object[]{uri, tag.toUpperCase()});
        }catch(Exception e){
        }
    }

    public void updatePaths(Map<String, String> paths){
        try {
            if (paths == null || paths.size() == 0) {
                return;
            }
            boolean useTransaction;

            SQLiteDatabase db = getWritableDatabase();
            useTransaction = !db.inTransaction();
            if (useTransaction) {
                db.beginTransaction();
            }
            try {
                for (Map.Entry<String, String> entry : paths.entrySet()) {
                    db.execSQL("update downloads set upper(path) = ? where upper(tag) = ?",
                            new Object[]{entry.getValue().toUpperCase(),
                                    entry.getKey().toUpperCase()});
                }

                if(useTransaction){
                    db.setTransactionSuccessful();
                }
            }finally {
                if(useTransaction){
                    db.endTransaction();
                }
            }
        }catch(Exception e){
        }
    }

    public void replaceScriptInjections(final Collection<ScriptRule> rules){
        if(rules == null || rules.size() == 0){
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean useTransaction = !db.inTransaction();
        if(useTransaction){
            db.beginTransaction();
        }
        try {
            for (ScriptRule rule : rules) {
                // Each rule first removes its existing rows by script_id, so resending a rule
                // replaces it and a rule with an empty script only deletes. A failing rule is
                // printed and skipped, and the rest still commit.
                try {
                    db.delete("browser_download_button_injection", "script_id = ?",
                            new String[]{String.valueOf(rule.getScriptId())});
                    if (!TextUtils.isEmpty(rule.getScript())) {
                        // The stored script is the Base64-decoded form of the unwrapped text.
                        String script = new String(Base64.decode(AppUtils.decodeString(rule.getScript()), Base64.NO_WRAP));
                        db.execSQL("insert into browser_download_button_injection(script_id," +
                                        " url, domain, match_condition, disable_def_av_capture, script)" +
                                        " values(?, ?, ?, ?, ?, ?)",
                                new Object[]{rule.getScriptId(), rule.getUrl(), rule.getDomain(),
                                        rule.getMatchCondition(), rule.getDisableDefAvCapture(), script});
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
            boolean result = true;
            if(useTransaction){
                db.setTransactionSuccessful();
            }
            try {
                AppUtils.refreshScriptRules(result);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }finally {
            try {
                if(useTransaction){
                    db.endTransaction();
                }
            }catch (Throwable e){
            }
        }
    }

    public void deleteWhitelistHost(SelectionItem whiteListItem){
        SQLiteDatabase db = getWritableDatabase();

        // Deletes by _id or host, so every row with the same host goes, whatever its id.
        db.execSQL("delete from host_whitelist where _id = ? or host = ?",
                new Object[]{whiteListItem.getId(), whiteListItem.getUrl()});
    }

    public void updateM3u8Keys(final Set<String> downloadTags, final String key, final String iv){
        //update keys
        if(downloadTags.size() > 0){
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder sbPlaceholders = new StringBuilder();
            // Slot 0 is kept for the key, and later the iv. Tags fill slots 1..n to match the n
            // "?" placeholders, e.g. tags {a, b} give "in(?,?)" with args [key, "A", "B"].
            String[] args = new String[downloadTags.size() + 1];
            int index = 1;
            for (String tag : downloadTags) {
                if (sbPlaceholders.length() > 0) {
                    sbPlaceholders.append(",");
                }
                sbPlaceholders.append("?");
                args[index++] = String.valueOf(tag).toUpperCase();
            }
            String placeholders = sbPlaceholders.toString();

            StringBuilder sbSql = new StringBuilder();
            // Clears the iv on every thread of these downloads first, so after the second
            // statement only the thread with id 0 holds an iv.
            sbSql.append("update threads set m3u8key = ?, m3u8iv = null");
            sbSql.append(" where upper(tag) in(");
            sbSql.append(placeholders);
            sbSql.append(")");

            args[0] = key;
            db.execSQL(sbSql.toString(), args);

            sbSql.setLength(0);

            if(!TextUtils.isEmpty(iv)) {
                sbSql.append("update threads set m3u8iv = ? where upper(tag) in(");
                sbSql.append(placeholders);
                sbSql.append(") and id = 0");
                // Reuses the same tag arguments and only swaps slot 0, so the placeholder count
                // still matches.
                args[0] = iv;
                db.execSQL(sbSql.toString(), args);
                sbSql.setLength(0);
            }
        }
    }

    public void deleteFilterSource(AdblockFilterSource filterSource){
        // Sources with no uuid and manual sources are never deleted here.
        if(filterSource == null || TextUtils.isEmpty(filterSource.getUuid())
                || filterSource.getType() == SourceType.MANUAL.getValue()){
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("adblocker_filter_source_details", "uuid = ?",
                new String[]{filterSource.getUuid()});
    }

    public boolean hasM3u8Key(String tag){
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // A key that is null or an empty string both count as no key.
            cursor = db.rawQuery("select * from threads where upper(tag) = ? and" +
                            " m3u8key is not null and length(m3u8key) > 0 limit 1",
                    new String[]{tag.toUpperCase()});

            return cursor.getCount() > 0;
        }
        finally {
            AppUtils.closeQuietly(cursor);
        }
    }
}
