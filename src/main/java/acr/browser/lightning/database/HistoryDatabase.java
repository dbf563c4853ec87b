/*
 * Stores visited pages (url, title, visit time) in an SQLite table and serves them back as search
 * suggestions, display lists and export data. Every operation works on one shared connection in
 * mDatabase. The constructor starts opening it, and each method reopens it through openIfNecessary
 * when it is missing or closed. visitHistoryItem keeps one row per url by updating an existing row
 * or inserting a new one, and several deletion paths remove rows by date range, id set or host.
 * beginTransaction must run before setTransactionSuccessful and endTransaction, which assume
 * mDatabase is already set. Many methods catch their errors and return empty results or zero.
 */
package acr.browser.lightning.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.AppUtils;
import app.core.CancelSignal;
import app.core.JsonHelper;

import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database that stores the browsing history.
 */
@Singleton
public class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "historyManager";
    private static final String TABLE_HISTORY = "history";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TIME_VISITED = "time";
    /**
     * Raising this to 6 makes onUpgrade purge stored data: urls from older databases.
     */
    private static final int DATABASE_VERSION = 6;
    
    /**
     * Null until the first open succeeds, and again after close(); every operation reassigns it
     * from openIfNecessary before use.
     */
    @Nullable
    private SQLiteDatabase mDatabase;

    @Inject
    public HistoryDatabase(@NonNull Context context) {
        // The application context is passed so this singleton holds no reference to a
        // shorter-lived context.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Callers may run before this open completes, which is why every operation calls
        // openIfNecessary itself.
        initialize();


    }

    /**
     * The cursor is null when the query threw before assignment, and close failures are ignored so
     * cleanup cannot replace the method's result.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
    }

    private void initialize() {
        // The open is handed to JsonHelper.execute rather than done inline, and a failure is only
        // printed, leaving mDatabase null so openIfNecessary retries later.
        JsonHelper.getInstance().execute(() -> {

            try {
                mDatabase = getWritableDatabase();
            }catch (Throwable t) {
                t.printStackTrace();
            }

        });


    }

    /**
     * Opens the database if there is no open connection yet.
     *
     * @return returns the current database connection with the history table.
     */
    @NonNull
    private SQLiteDatabase openIfNecessary() {
        try {
            // If getWritableDatabase throws, the old value is returned, possibly null or closed,
            // so the caller's next database call fails inside its own catch.
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = getWritableDatabase();
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return mDatabase;
    }


    /**
     * Returns true only when this call began the transaction, so the caller knows whether it
     * should end it. Opens the connection first through openIfNecessary.
     */
    public boolean beginTransaction() {
        mDatabase = openIfNecessary();
        // Nested calls do not start a second transaction, so only the call that returned true
        // should end it.
        if (!mDatabase.inTransaction()) {
            mDatabase.beginTransaction();
            return true;
        }
        return false;
    }


    @Override
    public void close() {
        try {
            if (mDatabase != null) {
                // Nulled so openIfNecessary reopens on the next operation instead of using a
                // closed handle.
                mDatabase.close();
                mDatabase = null;
            }
        } catch (Throwable throwable) {

        }
        super.close();
    }

    public void deleteHistory(long fromDate, long toDate) {

        try {
            mDatabase = openIfNecessary();
            // A bound of zero or less means unbounded, so fromDate=1000 with toDate=0 deletes rows
            // with time >= 1000, and both unset deletes every row; "between" includes both ends.
            if (fromDate > 0 && toDate > 0) {
                mDatabase.delete(TABLE_HISTORY, KEY_TIME_VISITED + " between ? and ?", new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            } else if (fromDate > 0) {
                mDatabase.delete(TABLE_HISTORY, KEY_TIME_VISITED + " >= ?", new String[]{String.valueOf(fromDate)});
            } else if (toDate > 0) {
                mDatabase.delete(TABLE_HISTORY, KEY_TIME_VISITED + " <= ?", new String[]{String.valueOf(toDate)});
            } else {
                mDatabase.delete(TABLE_HISTORY, null, null);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void deleteHistoryItems(Set<String> ids) {
        // A null or empty set returns before the connection is opened.
        if (ids == null || ids.size() <= 0) return;
        mDatabase = openIfNecessary();
        // The ids are bound as arguments in the set's iteration order, with the clause built for
        // exactly ids.size() values.
        String whereClause = AppUtils.buildInClause(KEY_ID, ids.size());
        mDatabase.delete(TABLE_HISTORY, whereClause, ids.toArray(new String[0]));
    }

    public void endTransaction() {
        // Uses mDatabase as left by beginTransaction, and rolls back unless
        // setTransactionSuccessful ran first.
        mDatabase.endTransaction();
    }

    @NonNull
    public List<BookMarkItem> findItemsContaining(@Nullable String query) {
        List<BookMarkItem> tempList = new ArrayList<>(6);
        // A null or empty query returns an empty list without touching the database.
        if (query == null || query.length() == 0) {
            return tempList;
        }
        Cursor cursor = null;
        try {
            mDatabase = openIfNecessary();
            // The term is wrapped for substring matching and then quoted with single quotes
            // doubled, so "news" is inlined as '%news%'; any % or _ typed by the user still acts
            // as a wildcard.
            query = "%" + query + "%";
            query = DatabaseUtils.sqlEscapeString(query);

            final String selectQuery = "SELECT * FROM " + TABLE_HISTORY + " WHERE " + KEY_TITLE +
                    " LIKE " + query + " OR " + KEY_URL + " LIKE " + query + " ORDER BY " +
                    KEY_TIME_VISITED + " DESC LIMIT 6";

            // SELECT * yields the columns in table order (id, url, title, time), which the indexes
            // below rely on.
            cursor = mDatabase.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                BookMarkItem item = new BookMarkItem();
                item.setId(cursor.getLong(0));
                item.setUrl(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setModifiedDate(cursor.getLong(3));
                item.setImageId(R.drawable.ic_history);

                tempList.add(item);
            }
        }catch (Throwable t) {

        }
        closeCursor(cursor);

        return tempList;
    }

    public LinkedHashMap<Long, HistoryRecord> getAllHistoryRecordMap(Context context, String query, long fromDate, long toDate, int sort, int limit, @NonNull CancelSignal cancelSignal) {
        // The cast matches because asMap=true makes the internal method build a LinkedHashMap, and
        // false a List.
        return (LinkedHashMap<Long, HistoryRecord>) getAllHistoryRecordsInternal(context, true, query, fromDate, toDate, sort, limit, cancelSignal);
    }

    public List<HistoryRecord> getAllHistoryRecords(Context context, String query, long fromDate, long toDate, int sort, int limit, @NonNull CancelSignal cancelSignal) {
        return (List<HistoryRecord>) getAllHistoryRecordsInternal(context, false, query, fromDate, toDate, sort, limit, cancelSignal);
    }

    public List<HistoryRecord> getAllHistoryRecordsForExport(@NonNull CancelSignal cancelSignal) {

        Cursor cursor = null;
        List<HistoryRecord> data = new ArrayList<>();

        try {
            mDatabase = openIfNecessary();

            // Export rows carry no id and keep insertion order by id.
            StringBuilder sb = new StringBuilder("SELECT " + KEY_URL + ", " + KEY_TITLE + ", " + KEY_TIME_VISITED + " FROM " + TABLE_HISTORY + " ORDER BY " + KEY_ID);
            cursor = mDatabase.rawQuery(sb.toString(), null);

            if (cursor.moveToFirst()) {
                do {
                    // On cancellation the caller gets an empty list rather than a partial one, and
                    // finally still closes the cursor.
                    if (cancelSignal.isCancelled()) {
                        return new ArrayList<>(0);
                    }
                    HistoryRecord item = new HistoryRecord();
                        item.setUrl(cursor.getString(0));
                        item.setTitle(cursor.getString(1));
                        item.setModifiedDate(cursor.getLong(2));

                    data.add(item);
                } while (cursor.moveToNext());
            }
            return data;
        }catch (Throwable t) {

        }finally {
            closeCursor(cursor);
        }
        return data;
    }

    /**
     * Unlike the other readers, this one has no catch, so query errors reach the caller; finally
     * closes the cursor in every case.
     */
    public Object getAllHistoryRecordsInternal(Context context, boolean asMap, String query, long fromDate, long toDate, int sort, int limit, @NonNull CancelSignal cancelSignal) {
        Cursor cursor = null;

        try {
            mDatabase = openIfNecessary();

            StringBuilder sb = new StringBuilder("SELECT " + KEY_ID + ", " + KEY_URL + ", " + KEY_TITLE + ", " + KEY_TIME_VISITED + " FROM " + TABLE_HISTORY);
            StringBuilder condition = new StringBuilder();
            if (fromDate > 0 && toDate > 0) {
                // Dates are inlined as numbers, so fromDate=100 and toDate=200 produce "time
                // between 100 and 200".
                condition.append(KEY_TIME_VISITED).append(" between ").append(fromDate).append(" and ").append(toDate);
            } else if (fromDate > 0) {
                condition.append(KEY_TIME_VISITED).append(" >= ").append(fromDate);
            } else if (toDate > 0) {
                condition.append(KEY_TIME_VISITED).append(" <= ").append(toDate);
            }

            if (!TextUtils.isEmpty(query)) {
                // Uppercased to match the upper() columns, so the search ignores case. Single
                // quotes are doubled because the term is inlined inside a quoted SQL literal. Any
                // "\%" is first reduced to "%", then backslashes are doubled and every "%" gets a
                // backslash, so "50%" becomes "50\%", with backslash as the ESCAPE character.
                query = query.toUpperCase().replaceAll("'", "''").replaceAll("\\\\%", "%").replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%");
                if (condition.length() > 0) {
                    condition.append(" and ");
                }
                // For the term 50% this appends (upper(title) like '%50\%%' escape '\' or
                // upper(url) like '%50\%%' escape '\'), joined to any date condition with "and".
                condition.append("(").append("upper(").append(KEY_TITLE).append(") like '%").append(query).append("%' escape '\\'").append(" or ").append("upper(").append(KEY_URL).append(") like '%").append(query).append("%' escape '\\')");
            }

            if (condition.length() > 0) {
                sb.append(" where ").append(condition);
            }

            // 3: title ascending, 2: title descending, 1: date ascending, otherwise date descending
            if (sort == 3) {
                sb.append(" order by upper(").append(KEY_TITLE).append(")");
            } else if (sort == 2) {
                sb.append(" order by upper(").append(KEY_TITLE).append(") desc");
            } else if (sort == 1) {
                sb.append(" order by ").append(KEY_TIME_VISITED);
            } else {
                sb.append(" order by ").append(KEY_TIME_VISITED).append(" desc");
            }

            if (limit > 0) {
                // "limit 0, N" means offset 0 and at most N rows, and a limit of zero or less
                // returns every match.
                sb.append(" limit ").append(0).append(", ").append(limit);
            }

            cursor = mDatabase.rawQuery(sb.toString(), null);


            if (cursor.moveToFirst()) {
                Map<Long, HistoryRecord> dataMap = null;
                List<HistoryRecord> dataList = null;
                if (asMap) {
                    // The map is keyed by the primary-key id, so no entry overwrites another, and
                    // LinkedHashMap keeps the SQL sort order.
                    dataMap = new LinkedHashMap<>(cursor.getCount());
                } else {
                    dataList = new ArrayList<>(cursor.getCount());
                }
                Calendar curDate1 = null;
                // curDate2 is the current time, used as the reference when building headers. Each
                // row clones it so the calendar settings carry over before the row's millis are
                // set.
                Calendar curDate2 = Calendar.getInstance();
                Calendar lastDate = null;
                do {
                    if (cancelSignal.isCancelled()) {
                        return asMap ? new LinkedHashMap<Long, HistoryRecord>(0) : new ArrayList<HistoryRecord>(0);
                    }
                    HistoryRecord item = new HistoryRecord();
                    item.setId(cursor.getLong(0));
                    item.setUrl(cursor.getString(1));
                    item.setTitle(cursor.getString(2));
                    item.setModifiedDate(cursor.getLong(3));
                    item.setDomain(AppUtils.getDomainName(item.getUrl()));
                    curDate1 = (Calendar) curDate2.clone();
                    curDate1.setTimeInMillis(item.getModifiedDate());

                    // Title sorts scatter dates, so rows get only a time and never a day header.
                    if (sort == 3 || sort == 2) {
                        item.setTime(DownloadUtils.formatTimeOnly(context, curDate1));
                    } else {
                        // a header starts each new day
                        if (lastDate == null || lastDate.get(Calendar.DAY_OF_YEAR) != curDate1.get(Calendar.DAY_OF_YEAR) || lastDate.get(Calendar.YEAR) != curDate1.get(Calendar.YEAR)) {
                            // Both day-of-year and year are compared, so day 5 of two different
                            // years still starts a new header.
                            item.setHeader(DownloadUtils.getHeader(context, curDate1, curDate2));
                        }
                        item.setTime(DownloadUtils.formatTime(context, curDate1));
                        // Updated only in date sorts, where consecutive rows share a day until the
                        // header check above fires.
                        lastDate = curDate1;
                    }
                    if (asMap) {
                        dataMap.put(item.getId(), item);
                    } else {
                        dataList.add(item);
                    }
                } while (cursor.moveToNext());

                return asMap ? dataMap : dataList;
            } else {
                return asMap ? new LinkedHashMap<Long, HistoryRecord>(0) : new ArrayList<HistoryRecord>(0);
            }
        } finally {
            closeCursor(cursor);
        }
    }


    public int getHistoryItemsCount() {

        int count = 0;
        Cursor cursor = null;
        try {
            mDatabase = openIfNecessary();
            // On failure the count stays 0, the same as an empty table.
            cursor = mDatabase.rawQuery("SELECT count(1) FROM " + TABLE_HISTORY, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }catch (Throwable t) {

        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY id is assigned automatically on insert, which visitHistoryItem
        // relies on by never supplying one.
        String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + TABLE_HISTORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT,"
                + KEY_TITLE + " TEXT," + KEY_TIME_VISITED + " INTEGER" + ")";
        db.execSQL(CREATE_BOOKMARK_TABLE);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change is made; only data: rows are deleted, and a failure is printed while
        // the upgrade still completes.
        if (oldVersion < 6) {
            try {
                db.delete(TABLE_HISTORY, KEY_URL + " like 'data:%'", null);
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }


    public void visitHistoryItem(@NonNull String url, @Nullable String title, long when) {

        try {
            // Urls that AppUtils.startsWith reports as beginning with data: are never recorded,
            // matching the upgrade purge.
            if (AppUtils.startsWith(url, "data:")) {
                return;
            }
            mDatabase = openIfNecessary();

            ContentValues values = new ContentValues();
            values.put(KEY_TITLE, title == null ? "" : title);
            // A null title is stored as "", and a time of zero or less is replaced by the current
            // time.
            values.put(KEY_TIME_VISITED, when <= 0 ? System.currentTimeMillis() : when);

            String id = null;
            Cursor cursor = null;

            try {
                // An exact url match limited to one row finds the entry to refresh.
                cursor = mDatabase.query(false, TABLE_HISTORY, new String[]{KEY_ID}, KEY_URL + " = ?", new String[]{url}, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            } finally {
                closeCursor(cursor);
            }

            // An existing row keeps its id and url and gets the new title and time. Otherwise the
            // url is added and a row inserted, so this path keeps at most one row per url.
            if (!TextUtils.isEmpty(id)) {
                mDatabase.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[]{id});
            } else {
                values.put(KEY_URL, url);
                mDatabase.insert(TABLE_HISTORY, null, values);
            }
        }catch (Throwable t) {

        }
    }

    public void deleteHistory(@NonNull String url) {
        try {
            mDatabase = openIfNecessary();
            String sql = "DELETE FROM history WHERE url like ? or url like ? or url like ? or " +
                    " url like ? or url like ? or url like ? or url like ? or url like ? or url like ? or " +
                    " url like ? or url like ? or url like ?";
            mDatabase.execSQL(sql, new Object[]{
                    "http://www." + url, "http://www." + url + "/%", "http://www." + url + "?%",
                    "https://www." + url, "https://www." + url + "/%", "https://www." + url + "?%",
                    "http://" + url, "http://" + url + "/%", "http://" + url + "?%",
                    "https://" + url, "https://" + url + "/%", "https://" + url + "?%"});
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
