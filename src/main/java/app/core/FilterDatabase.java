/*
 * Stores filter rules in an SQLite database through SQLiteOpenHelper, in three tables: the user's
 * own ("manual") filters, "bad" filters keyed by a supplied id, and a "filters" table that this
 * class only reads by id. Bulk writes build one insert from "select … union all select" pieces and
 * run it every 451 rows. Each write opens a transaction only when none is active. Callers can
 * therefore wrap several writes with beginTransaction (or beginBatch) and pass the returned flag
 * to setTransactionSuccessful and endTransaction, so only the outermost opener commits. Changes to
 * manual filters also store a timestamp and a changed flag in the app settings. Many public
 * methods are aliases that delegate to the manual-filter methods.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterDatabase extends SQLiteOpenHelper {

    public FilterDatabase(Context context) {
        // Using the application context keeps the helper from holding a shorter-lived context such
        // as an Activity; the database is "filterManager" at schema version 1.
        super(context.getApplicationContext(), "filterManager", null, 1);
    }

    public int countManualFilters() {
        Cursor cursor = null;
        try {
            // count(1) always yields exactly one row, so the zero branch only covers a cursor with
            // no row.
            cursor = getReadableDatabase().rawQuery("select count(1) from manual_filters", null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The filters and bad_filters tables take their _id from callers, while manual_filters
        // assigns ids itself with AUTOINCREMENT, which is what gives it a sqlite_sequence entry.
        db.execSQL("create table filters(_id INTEGER UNIQUE, filter text)");
        db.execSQL("create table bad_filters(_id INTEGER UNIQUE, filter text)");
        db.execSQL("create table manual_filters(_id INTEGER PRIMARY KEY autoincrement, type INTEGER, filter text)");
        db.execSQL("CREATE INDEX manual_filters_filter_idx ON manual_filters(filter)");
    }

    /**
     * Only schema version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void endTransaction(boolean canEndTransaction) {
        // Only the call whose beginTransaction returned true ends the transaction, so nested
        // callers leave the outer one open.
        if (canEndTransaction) {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Collects the ids of LabelledCount items with an id above 0 as strings in a set, so
     * duplicates collapse, and deletes them in groups of 100 to keep the bound arguments few. For
     * example, 250 ids give deletes of 100, 100 and then 50 after the loop. A null or empty
     * collection does nothing, and an element of another type throws ClassCastException.
     */
    public void deleteManualFilters(Collection filters) {
        Set idsToDelete;
        SQLiteDatabase db;
        if (filters != null && filters.size() != 0) {
            db = getWritableDatabase();
            idsToDelete = new HashSet(filters.size());
            Iterator iter = filters.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                LabelledCount filter = (LabelledCount) iter.next();
                if (filter != null && filter.getId() > 0) {
                    idsToDelete.add(String.valueOf(filter.getId()));
                    if (idsToDelete.size() > 99) {
                        db.delete("manual_filters", AppUtils.buildInClause("_id", idsToDelete.size()), (String[]) idsToDelete.toArray(new String[0]));
                        idsToDelete.clear();
                    }
                }
            }
            // Deletes the remainder that never reached 100.
            if (idsToDelete.size() > 0) {
                db.delete("manual_filters", AppUtils.buildInClause("_id", idsToDelete.size()), (String[]) idsToDelete.toArray(new String[0]));
                idsToDelete.clear();
            }
        }
    }

    public boolean containsManualFilter(String str) {
        Cursor cursor = null;
        try {
            // Both sides are upper-cased, so "Ads.com" matches a stored "ADS.COM".
            cursor = getReadableDatabase().rawQuery("select count(1) from manual_filters where upper(filter) = upper(?) limit 1 collate nocase", new String[]{str});
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public boolean beginTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        // Returns true only when this call opened the transaction; that flag must be passed to
        // setTransactionSuccessful and endTransaction.
        if (!db.inTransaction()) {
            db.beginTransaction();
            return true;
        }
        return false;
    }

    /**
     * Works like deleteManualFilters in groups of 100, except that every non-null BadFilter is
     * deleted by its id, including ids of 0 or below.
     */
    public void deleteBadFilters(Collection filters) {
        Set idsToDelete;
        SQLiteDatabase db;
        if (filters != null && filters.size() != 0) {
            db = getWritableDatabase();
            idsToDelete = new HashSet(filters.size());
            Iterator iter = filters.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                BadFilter filter = (BadFilter) iter.next();
                if (filter != null) {
                    idsToDelete.add(String.valueOf(filter.getId()));
                    if (idsToDelete.size() > 99) {
                        db.delete("bad_filters", AppUtils.buildInClause("_id", idsToDelete.size()), (String[]) idsToDelete.toArray(new String[0]));
                        idsToDelete.clear();
                    }
                }
            }
            if (idsToDelete.size() > 0) {
                db.delete("bad_filters", AppUtils.buildInClause("_id", idsToDelete.size()), (String[]) idsToDelete.toArray(new String[0]));
                idsToDelete.clear();
            }
        }
    }

    public void clearBadFilters() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("bad_filters", null, null);
        try {
            // Resets the autoincrement counter; a failure here is only printed, and the rows are
            // already deleted.
            db.execSQL("delete from sqlite_sequence where name='bad_filters'");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clearManualFilters() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("manual_filters", null, null);
        try {
            // With the sequence reset, the next manual filter gets id 1 again.
            db.execSQL("delete from sqlite_sequence where name='manual_filters'");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void insertBadFilter(int id, String filter) {
        // "or ignore" keeps an existing row with the same _id, and the new text is then dropped.
        getWritableDatabase().execSQL("insert or ignore into bad_filters(_id, filter) values(?, ?)", new Object[]{Integer.valueOf(id), filter});
    }

    /**
     * The upper-cased texts, so case variants give the same value, matching
     * containsManualFilter.
     */
    public Set getManualFilterHashes() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select filter from manual_filters", null);
            // An empty table gives an empty set.
            if (cursor.getCount() > 0) {
                Set hashes = new HashSet(cursor.getCount());
                while (cursor.moveToNext()) {
                    hashes.add(cursor.getString(0).toUpperCase());
                }
                return hashes;
            } else {
                return new HashSet(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // The error is printed and then rethrown, so callers still see it; the finally block
            // closes the cursor.
            throw t;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public String getFilterById(int id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select filter from filters where _id = ? limit 1", new String[]{String.valueOf(id)});
            // Returns null both when no row has the id and when the query fails.
            if (cursor.moveToFirst()) {
                String string = cursor.getString(0);
                return string;
            }
        } catch (Throwable th) {
            // a failed lookup is reported as a missing filter
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return null;
    }

    public List getBadFilters() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select _id, filter from bad_filters", null);
            // An empty table gives an empty list; errors are printed and rethrown.
            if (cursor.getCount() > 0) {
                List result = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new BadFilter(cursor.getInt(0), cursor.getString(1)));
                }
                return result;
            }
            return new ArrayList(0);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public List getManualFilters() {
        Cursor cursor = null;
        try {
            // Ordering by the autoincrement _id returns rows in the order they were added.
            cursor = getReadableDatabase().rawQuery("select _id, filter from manual_filters order by _id", null);
            if (cursor.getCount() > 0) {
                List result = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new LabelledCount(cursor.getInt(0), cursor.getString(1)));
                }
                return result;
            }
            return new ArrayList(0);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public Set getBadFilterIds() {
        Cursor cursor = null;
        try {
            // Ids are returned as boxed Integers.
            cursor = getReadableDatabase().rawQuery("select _id from bad_filters", null);
            if (cursor.getCount() > 0) {
                Set ids = new HashSet(cursor.getCount());
                while (cursor.moveToNext()) {
                    ids.add(Integer.valueOf(cursor.getInt(0)));
                }
                return ids;
            }
            return new HashSet(0);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    public void updateManualFilter(int id, String s) {
        // Unlike the add and remove paths, this update touches neither the timestamp nor the
        // changed flag in the settings.
        getWritableDatabase().execSQL("update manual_filters set filter = ? where _id = ?", new Object[]{s, Integer.valueOf(id)});
    }

    public long addManualFilter(String s) {
        // Not an import, so the rows already stored are kept.
        return addManualFilters(Collections.singletonList(s), false);
    }

    /**
     * Each non-null line is parsed by CodedSize.parseLine, which also fills valueBuilder.
     * NOT_SUPPORTED lines are skipped. HOSTS lines store the valueBuilder text, and other types
     * store the line as given. Each row adds "<code> as type, ? as filter union all select " with
     * the text bound, and the statement runs once i passes 450. For example, 1000 supported lines
     * run as 451, 451, then 98 after the loop. Errors are printed and rethrown; the transaction,
     * if opened here, then ends without success and rolls back.
     */
    public long addManualFilters(Collection col, boolean isImport) {
        int transactions = 0;
        SQLiteDatabase db = null;
        StringBuilder valueBuilder;
        StringBuilder stringBuilder;
        List bindArgs;
        FilterListType type;
        try {
            db = getWritableDatabase();
            if (!db.inTransaction()) {
                db.beginTransaction();
                transactions = 1;
            } else {
                transactions = 0;
            }
            if (isImport) {
                // An import replaces everything: all rows are deleted and the id counter is reset
                // before the new lines go in.
                db.delete("manual_filters", null, null);
                try {
                    db.execSQL("delete from sqlite_sequence where name='manual_filters'");
                } catch (Throwable t2) {
                    t2.printStackTrace();
                }
            }
            // null: nothing appended yet, TRUE: batch just written, FALSE: rows still pending
            Boolean lastBatchFlushed = null;
            if (col != null && col.size() > 0) {
                valueBuilder = new StringBuilder();
                bindArgs = new ArrayList();
                stringBuilder = new StringBuilder("insert into manual_filters(type, filter) select ");
                Iterator iter = col.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    String s = (String) iter.next();
                    if (s == null || (type = CodedSize.parseLine(s, valueBuilder)) == FilterListType.NOT_SUPPORTED) {
                        continue;
                    }
                    // The type code goes into the SQL as a literal, and only the filter text is
                    // bound.
                    stringBuilder.append(type.getTypeCode());
                    stringBuilder.append(" as type, ");
                    if (type == FilterListType.HOSTS) {
                        bindArgs.add(valueBuilder.toString());
                    } else {
                        bindArgs.add(s);
                    }
                    stringBuilder.append("? as filter union all select ");
                    if (++i > 450) {
                        lastBatchFlushed = Boolean.TRUE;
                        // drop the trailing " union all select "
                        db.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18), bindArgs.toArray());
                        stringBuilder.setLength(0);
                        bindArgs.clear();
                        stringBuilder.append("insert into manual_filters(type, filter) select ");
                        i = 0;
                    } else {
                        lastBatchFlushed = Boolean.FALSE;
                    }
                }
                // FALSE means rows were added after the last run and must still be written. TRUE
                // means the last row triggered a run, so exactly 451 rows need no second
                // statement. null means no line was supported, so nothing runs.
                if (lastBatchFlushed != null && !lastBatchFlushed.booleanValue()) {
                    db.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18), bindArgs.toArray());
                }
                // The timestamp changes whenever the collection is non-empty, even if every line
                // was skipped.
                setLastUpdated(System.currentTimeMillis());
            } else if (isImport) {
                // An import of nothing still cleared the table, so it counts as a change.
                setLastUpdated(System.currentTimeMillis());
            }
            if (transactions != 0) {
                db.setTransactionSuccessful();
            }
            // The changed flag is set on every call that gets this far, whether or not rows were
            // inserted.
            AppUtils.getSettings(AppUtils.getAppContext()).putBoolean("adblock_manual_filters_changed", true);
            // Returns getLastUpdated(), not the number of rows written by this call.
            long insertedCount = getLastUpdated();
            return insertedCount;
        } catch (Throwable t3) {
            t3.printStackTrace();
            throw t3;
        } finally {
            // Only the call that opened the transaction ends it, committing if
            // setTransactionSuccessful ran.
            if (db != null && transactions != 0) {
                try {
                    db.endTransaction();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Builds the same 451-row union statements, but with the id and the text written as SQL
     * literals; doubling each single quote keeps a text such as it's inside its quotes. Items that
     * are null or have a null title are skipped. Errors are printed and not rethrown. A duplicate
     * _id breaks the UNIQUE constraint, so execSQL throws and a transaction opened here ends
     * uncommitted.
     */
    public void insertBadFilters(Collection col) {
        int transactions = 0;
        SQLiteDatabase db = null;
        StringBuilder stringBuilder;
        try {
            db = getWritableDatabase();
            if (!db.inTransaction()) {
                db.beginTransaction();
                transactions = 1;
            } else {
                transactions = 0;
            }
            // null: nothing appended yet, TRUE: batch just written, FALSE: rows still pending
            Boolean lastBatchFlushed = null;
            if (col != null && col.size() > 0) {
                stringBuilder = new StringBuilder("insert into bad_filters(_id, filter) select ");
                Iterator iter = col.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    BadFilter s = (BadFilter) iter.next();
                    if (s == null || s.getTitle() == null) {
                        continue;
                    }
                    stringBuilder.append(s.getId());
                    stringBuilder.append(" as _id, '");
                    stringBuilder.append(s.getTitle().replace("'", "''"));
                    stringBuilder.append("' as filter union all select ");
                    // The trailing " union all select " is 18 characters, which the substring
                    // removes before running.
                    if (++i > 450) {
                        lastBatchFlushed = Boolean.TRUE;
                        // drop the trailing " union all select "
                        db.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18));
                        stringBuilder.setLength(0);
                        stringBuilder.append("insert into bad_filters(_id, filter) select ");
                        i = 0;
                    } else {
                        lastBatchFlushed = Boolean.FALSE;
                    }
                }
                if (lastBatchFlushed != null && !lastBatchFlushed.booleanValue()) {
                    db.execSQL(stringBuilder.substring(0, stringBuilder.length() - 18));
                }
            }
            if (transactions != 0) {
                db.setTransactionSuccessful();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (db != null && transactions != 0) {
                try {
                    db.endTransaction();
                } catch (Throwable th) {
                }
            }
        }
    }

    public void setTransactionSuccessful(boolean canCommit) {
        // Marks the transaction successful only for the caller that opened it, matching the flag
        // from beginTransaction.
        if (canCommit) {
            getWritableDatabase().setTransactionSuccessful();
        }
    }

    public void readFilters(FilterCallback listener, CancelSignal signal) throws Exception {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select type, filter from manual_filters order by _id", null);
            // The total is reported before any row, even if the run is later cancelled.
            listener.totalCount(cursor.getCount());
            // moveToNext runs before the cancel check, and a cancel stops the loop before that row
            // is handled.
            while (cursor.moveToNext() && !signal.isCancelled()) {
                // Types other than NETWORK, HOSTS and COSMETIC are read but passed to no callback.
                FilterListType type = FilterListType.fromId(cursor.getInt(0));
                if (type == FilterListType.NETWORK) {
                    listener.processNetworkFilter(cursor.getString(1));
                } else if (type == FilterListType.HOSTS) {
                    listener.processNetworkHost(cursor.getString(1));
                } else if (type == FilterListType.COSMETIC) {
                    listener.processCosmeticFilter(cursor.getString(1));
                }
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * When the manual filters last changed (kept in the settings).
     */
    public static long getLastUpdated() {
        // Returns 0 when no change has been recorded yet.
        return AppUtils.getSettings(AppUtils.getAppContext()).getLong("adblock_manual_filters_updated", 0);
    }

    public static void setLastUpdated(long time) {
        AppUtils.getSettings(AppUtils.getAppContext()).putLong("adblock_manual_filters_updated", time);
    }

    // Batches of the parser's database mirror (AdFilterManager.runSqlWriter)
    public boolean beginBatch() {
        return beginTransaction();
    }

    /**
     * The flag from beginBatch goes to commitBatch and endBatch, so only the batch that opened the
     * transaction commits and ends it.
     */
    public void commitBatch(boolean started) {
        setTransactionSuccessful(started);
    }

    public void endBatch(boolean started) {
        endTransaction(started);
    }

    /**
     * The text of a parsed rule by its id (AdBlockResult shows it).
     */
    public String lookup(int id) {
        return getFilterById(id);
    }

    // The manual filters under the names the screens use
    public boolean containsFilter(String filter) {
        return containsManualFilter(filter);
    }

    public boolean contains(String filter) {
        return containsManualFilter(filter);
    }

    public long addFilter(String filter) {
        return addManualFilter(filter);
    }

    public long add(String filter) {
        return addManualFilter(filter);
    }

    public long addFilters(Collection filters, boolean isImport) {
        return addManualFilters(filters, isImport);
    }

    public long writeFilters(Collection filters, boolean isImport) {
        return addManualFilters(filters, isImport);
    }

    public void updateFilter(int id, String filter) {
        updateManualFilter(id, filter);
    }

    public List getAllFilters() {
        return getManualFilters();
    }

    public void deleteFilters(Collection filters) {
        deleteManualFilters(filters);
    }

    public void clearAll() {
        clearManualFilters();
    }

    public Set getHashes() {
        return getManualFilterHashes();
    }

    /**
     * Returns the same upper-cased texts as getHashes.
     */
    public Set getManualKeys() {
        return getManualFilterHashes();
    }

    /**
     * Returns the bad filter ids, not their texts.
     */
    public Set getBadKeys() {
        return getBadFilterIds();
    }

    public void forEachFilter(FilterCallback callback, CancelSignal signal) throws Exception {
        readFilters(callback, signal);
    }

    /**
     * Deletes the user's filter (a rule or a host) with the text. The id is the engine's id of
     * the rule or host, not a row id, so rows are found by their text (ignoring case, as
     * containsManualFilter does).
     */
    public void removeFilter(int id, String filter) {
        // A null text deletes nothing and leaves the timestamp and changed flag as they are.
        if (filter == null) {
            return;
        }
        // Every row whose text matches ignoring case is deleted, so case variants stored
        // separately all go.
        getWritableDatabase().delete("manual_filters", "upper(filter) = upper(?)", new String[]{filter});
        AppUtils.getSettings(AppUtils.getAppContext()).putBoolean("adblock_manual_filters_changed", true);
        setLastUpdated(System.currentTimeMillis());
    }

    public void addBadFilters(Collection filters) {
        // Failures are printed by insertBadFilters and never reach the caller.
        insertBadFilters(filters);
    }
}
