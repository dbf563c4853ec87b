package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadInfoDao extends DatabaseHolder {
    public final String tableName;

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
                if(exists("url_app_mapping_details", "domain = ?",
                        domainMapping.getDomain())){
                    throw new Exception(AppUtils.buildError(errorMsg, "Record already exists"));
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
                    new Object[]{threadInfo.getFinished(), threadInfo.getEnd(),
                            threadInfo.ۦۖۥ(), threadInfo.getUri(),
                            threadInfo.ۦۗۡ(), threadInfo.ۦۖ۟(),
                            threadInfo.ۦۖۛ(), threadInfo.ۦۖۚ(),
                            threadInfo.ۥۡ۬ۗ(), threadInfo.ۦۗۢ()?1:0,
                            threadInfo.ۦۖۢ(), threadInfo.ۦۖۙ(),
                            threadInfo.ۦۖۘ(),
                            threadInfo.getTag().toUpperCase(), threadInfo.getId()});

            // active_time is only written when there is a download and its value is positive.
            if(downloadInfo != null && downloadInfo.ۦۖۘ() > 0){
                db.execSQL("update downloads set active_time = ? where upper(tag) = ?",
                        new Object[]{downloadInfo.ۦۖۘ(), downloadInfo.ۦۛ۠().toUpperCase()});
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
                        new Object[]{downloadInfo.ۦۛۢ(), downloadInfo.ۦۗ۬(),
                                downloadInfo.O(), downloadInfo.ۦۖۖ(),
                                downloadInfo.ۦۘۦ(), uTag});

                if (threadInfos != null && threadInfos.size() > 0) {
                    for (ThreadInfo threadInfo : threadInfos) {
                        db.execSQL("update threads set uri = ?, uri_resoluted = ?" +
                                        " where upper(tag) = ? and id = ?",
                                new Object[]{threadInfo.getUri(), threadInfo.ۦۗۡ(),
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
                new Object[]{(whiteListItem.isSelected() ? 1 : 0), whiteListItem.getHost(),
                        whiteListItem.getId(), whiteListItem.getHost()});
    }

    public void updateSourceHost(SelectionItem sourceItem){
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("update host_sources set selected = ?, host = ?" +
                        " where _id = ? or host = ?",
                new Object[]{(sourceItem.isSelected() ? 1 : 0), sourceItem.getHost(),
                        sourceItem.getId(), sourceItem.getHost()});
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
                                        AppUtils.makePlaceholders("tag", items.size()) +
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
                            // object, only when it does not exceed the value from ۦۘ۠(). Tags with
                            // no thread rows are never updated.
                            if (downloadInfo != null &&
                                    entry.getValue() <= downloadInfo.ۦۘ۠()) {
                                // Matches tag exactly, unlike the upper(tag) comparisons elsewhere
                                // in this class.
                                db.execSQL("update downloads set torrent_finished = ?" +
                                                " where tag = ?",
                                        new Object[]{entry.getValue(), entry.getKey()});
                                downloadInfo.ۦۥۜ(entry.getValue());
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
            if(downloadInfo.ۥۡۧۗ()){
                db.execSQL("update downloads set active_time = ?," +
                                " torrent_finished = ?, m3u8_percent_completeion = ? where tag = ?",
                        new Object[]{downloadInfo.ۦۖۛ(),
                                downloadInfo.ۦۘۤ(), downloadInfo.ۦۛ۬(),
                                downloadInfo.ۦۛ۠()});
            }else{
                db.execSQL("update downloads set active_time = ?," +
                                " torrent_finished = ?, thread_percents = ? where tag = ?",
                        new Object[]{downloadInfo.ۦۖۛ(),
                                downloadInfo.ۦۘۤ(), threadPercents, downloadInfo.ۦۛ۠()});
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
                sb.append(downloadInfo.ۦۘۢ());
                sb.append(" then ");
                sb.append(downloadInfo.ۦۙۤ());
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
                        String script = new String(Base64.decode(AppUtils.unwrapScript(rule.getScript()), Base64.NO_WRAP));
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
                AppUtils.notifyScriptsChanged(result);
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
                new Object[]{whiteListItem.getId(), whiteListItem.getHost()});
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
