package app.core;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.StringPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads and deletes rows for downloads, browser tabs, banners, credentials and filter sources.
 * Most readers return an empty collection when the query fails, and every cursor is closed before
 * returning.
 */
public class DownloadInfoDao extends DatabaseHolder
{
  public final String TAG;
  
  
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
        db.execSQL(TextUtils.concat("delete from browser_tab_urls where tab_id in(", AppUtils.join(",", tabIds, tab -> tabIdOf((BrowserTab) tab)), ")").toString());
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
      if(AppUtils.isEmptyString(fldr))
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

        v_ = new DownloadInfo2(c_.getString(c_.getColumnIndex("tag")), c_.getLong(c_.getColumnIndex("length")));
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
      if(AppUtils.isEmptyString(fldr))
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
          r.setDomain(AppUtils.extractDomain(r.getUrl()));
        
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
      if(AppUtils.isEmptyString(name))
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
        d_.setVisible(false);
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
        d_.setIsAd(c_.getInt(c_.getColumnIndex("is_ad")));
        d_.setStartTimeEpoch(c_.getLong(c_.getColumnIndex("start_time_epoch")));
        d_.setEndTimeEpoch(c_.getLong(c_.getColumnIndex("end_time_epoch")));
        
        if(!d_.isValid())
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
   * Username and password are passed through AppUtils.decodeField here, while getCredentials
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
        obj_ = new Credential(c_.getLong(c_.getColumnIndex("_id")), c_.getString(c_.getColumnIndex("domain")).toLowerCase(), AppUtils.decodeField(c_.getString(c_.getColumnIndex("username"))), AppUtils.decodeField(c_.getString(c_.getColumnIndex("password"))), c_.getInt(c_.getColumnIndex("use_for_subdomain")) == 1);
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
        filterSrc.setLocalFile(AppUtils.resolvePath(filterSrc.getLocalPath(true)));
        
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
}
