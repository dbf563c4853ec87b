package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// DAO class that reads and writes the app's SQLite tables:
// filter subscriptions, browser tabs, hosts, downloads and site settings.
public class DownloadInfoDao extends DatabaseHolder {
  public final String dbName;

  public void clearDomainPartLimit() {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("domain_part_limit", null, null);
    AppUtils.notifyDomainPartLimitChanged(true);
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
    AppUtils.notifyWebsiteDownloadLimitChanged(true);
  }

  /** Save filter collection into database */
  public void saveFilterSubscriptions(final Collection<FilterSubscription> subscriptions) {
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
      for (FilterSubscription subscription : subscriptions) {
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
  public void saveFilterSubscription(final FilterSubscription subscription) {
    saveFilterSubscription(subscription, null);
  }

  /** Save single filter subscription into database */
  public void saveFilterSubscription(final FilterSubscription subscription, SQLiteDatabase db) {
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
    contentValues.put("last_status_text", AppUtils.statusToText(subscription.getLastStatus()));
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
      AppUtils.notifySiteSettingsChanged(true);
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
          AppUtils.currentTimeMillis()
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
    AppUtils.notifySiteSettingsChanged(true);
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
            AppUtils.join(",", downloads, dl -> String.valueOf(dl.getTabId())),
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
    return queryDownloads(getWritableDatabase(), true, count);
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

  public FilterSubscription getFilterSubscription(String uuid) {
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
      FilterSubscription sub =
          new FilterSubscription(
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
        String lp = AppUtils.getSourceDetails(AppUtils.getContext())
          .getLocalPath(sub.getUuid());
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
}
