package app.core;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadInfoDao extends DatabaseHolder {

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
                threadInfo.setTag(c.getString(c.getColumnIndex("tag")));
                threadInfo.setEnd(c.getLong(c.getColumnIndex("end")));
                threadInfo.setStart(c.getLong(c.getColumnIndex("start")));
                threadInfo.setFinished(c.getLong(c.getColumnIndex("finished")));
                threadInfo.ۦۗۜ(c.getLong(c.getColumnIndex("length")));
                threadInfo.setUri(c.getString(c.getColumnIndex("uri")));
                threadInfo.ۦۘۢ(c.getString(c.getColumnIndex("uri_resoluted")));
                threadInfo.ۦۗۗ(c.getLong(c.getColumnIndex("position")));
                try {
                    // Any failure reading m3u8key is swallowed, so the row is still returned with
                    // that field left unset.
                    threadInfo.ۦۗۚ(c.getString(c.getColumnIndex("m3u8key")));
                } catch(Throwable t) {
                    //eat the error
                }
                threadInfo.ۦۗۙ(c.getString(c.getColumnIndex("m3u8iv")));
                threadInfo.ۦۗۖ(c.getInt(c.getColumnIndex("split_file_type")));
                // Only a stored value of exactly 1 sets true; 0 or any other value gives false.
                threadInfo.O(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
                threadInfo.ۦۗۧ(c.getString(c.getColumnIndex("content_encoding")));
                threadInfo.ۦۗ۠(c.getInt(c.getColumnIndex("m3u8_thread_type")));
                threadInfo.ۦۗ۟(c.getString(c.getColumnIndex("m3u8_raw_url")));
                retVal.add(threadInfo);
            }
        } finally {
            // Runs on both normal return and exceptions, so the cursor is released either way.
            IoUtils.closeQuietly(c);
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
                threadInfo.setTag(c.getString(c.getColumnIndex("tag")));
                threadInfo.setEnd(c.getLong(c.getColumnIndex("end")));
                threadInfo.setStart(c.getLong(c.getColumnIndex("start")));
                threadInfo.setFinished(c.getLong(c.getColumnIndex("finished")));
                threadInfo.ۦۗۜ(c.getLong(c.getColumnIndex("length")));
                threadInfo.setUri(c.getString(c.getColumnIndex("uri")));
                threadInfo.ۦۘۢ(c.getString(c.getColumnIndex("uri_resoluted")));
                threadInfo.ۦۗۗ(c.getLong(c.getColumnIndex("position")));
                try {
                    threadInfo.ۦۗۚ(c.getString(c.getColumnIndex("m3u8key")));
                } catch(Throwable t) {
                    //eat the error
                }
                threadInfo.ۦۗۙ(c.getString(c.getColumnIndex("m3u8iv")));
                threadInfo.ۦۗۖ(c.getInt(c.getColumnIndex("split_file_type")));
                threadInfo.O(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
                threadInfo.ۦۗۧ(c.getString(c.getColumnIndex("content_encoding")));
                threadInfo.ۦۗ۠(c.getInt(c.getColumnIndex("m3u8_thread_type")));
                threadInfo.ۦۗ۟(c.getString(c.getColumnIndex("m3u8_raw_url")));
                retVal.add(threadInfo);
            }
        } finally {
            IoUtils.closeQuietly(c);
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
            retVal.setTag(c.getString(c.getColumnIndex("tag")));
            retVal.setEnd(c.getLong(c.getColumnIndex("end")));
            retVal.setStart(c.getLong(c.getColumnIndex("start")));
            retVal.setFinished(c.getLong(c.getColumnIndex("finished")));
            retVal.ۦۗۜ(c.getLong(c.getColumnIndex("length")));
            retVal.setUri(c.getString(c.getColumnIndex("uri")));
            retVal.ۦۘۢ(c.getString(c.getColumnIndex("uri_resoluted")));
            retVal.ۦۗۗ(c.getLong(c.getColumnIndex("position")));
            try {
                retVal.ۦۗۚ(c.getString(c.getColumnIndex("m3u8key")));
            } catch(Throwable t) {
                //eat the error
            }
            retVal.ۦۗۙ(c.getString(c.getColumnIndex("m3u8iv")));
            retVal.ۦۗۖ(c.getInt(c.getColumnIndex("split_file_type")));
            retVal.O(c.getInt(c.getColumnIndex("has_byte_range")) == 1 ? true : false);
            retVal.ۦۗۧ(c.getString(c.getColumnIndex("content_encoding")));
            retVal.ۦۗ۠(c.getInt(c.getColumnIndex("m3u8_thread_type")));
            retVal.ۦۗ۟(c.getString(c.getColumnIndex("m3u8_raw_url")));

        } finally {
            IoUtils.closeQuietly(c);
        }
        return retVal;
    }
}
