/*
 * A shared facade over DownloadInfoDao: nearly every method forwards one call to the dao, and many
 * are only extra names for the same call. The manager's only instance state is the dao, built from
 * the context of the first getInstance call. Synchronized methods share this object's monitor, so
 * record and part writes such as saveInfoAndThreads, insertThread and replaceThreads run one at a
 * time; unsynchronized methods can run alongside them. Some methods do more than forward:
 * saveInfoAndThreads stores a record and swaps its parts, updateDownload and moveTo change a
 * record before saving it, and the filter helpers load, split or toggle ad-block filter sources.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager2 {
    /** Of two records of the same download the user keeps one: the other record goes, with its parts. */
    public synchronized void removeDuplicate(String key, DownloadInfo kept, List others) {
        // Deletes every stored record and part filed under key through the dao's tag delete,
        // before the list is touched.
        dao.deleteByTag(key);
        if (others != null) {
            // Only the in-memory list changes here: kept is removed from others by equals. A null
            // list is skipped, and if kept is not in the list, the list stays as it is.
            others.remove(kept);
        }
    }

    /** The kept download takes over the duplicate's link, name and folder; its parts start again. */
    public synchronized void updateDownload(int id, DownloadInfo duplicate, List duplicates) {
        // Scans the full list from getDownloads() and stops at the first record whose id matches;
        // if no id matches, nothing is written.
        for (Object o : getDownloads()) {
            DownloadInfo info = (DownloadInfo) o;
            if (info.getId() == id) {
                // The setters chain, each returning the info, so the link, name and folder are
                // copied from duplicate onto the stored record in one statement.
                info.setUrl(duplicate.getUrl()).setFileName(duplicate.getFileName()).setDirectory(duplicate.getDirectory());
                // The old parts are deleted first because the save below passes null threads, and
                // saveInfoAndThreads leaves stored parts untouched when threads is null; together,
                // the two calls leave the record with no parts.
                deleteThreads(info.getKey());
                // Saved with replace set to true through the two-argument overload; the method
                // returns right after, so a later record with the same id is never reached.
                saveInfoAndThreads(info, null);
                return;
            }
        }
    }

    /** Links typed or spoken into the add box go to the browser's history, where the box suggests them from. */
    public void saveUrl(String url) {
        // Uses the application context rather than a caller's and stamps the visit with the
        // current wall-clock time; the link fills both text arguments.
        new acr.browser.lightning.database.HistoryDatabase(AppUtils.getAppContext()).visitHistoryItem(url, url, System.currentTimeMillis());
    }


    /** The ad-block filter sources that are switched on, in their list order. */
    public List getEnabledFilters() {
        return filterSources(true);
    }

    /** The ad-block filter sources that are switched off, in their list order. */
    public List getDisabledFilters() {
        return filterSources(false);
    }

    private List filterSources(boolean enabled) {
        // A new list on each call, in the order the sources were loaded. For example, sources A
        // (on), B (off) and C (on) give [A, C] for true and [B] for false.
        List result = new ArrayList();
        // Every source is read again from the database on each call, through getAllFilters with a
        // fresh counter.
        for (Object source : getAllFilters(new java.util.concurrent.atomic.AtomicInteger())) {
            // Each loaded element must be an AdblockFilterSource, or the cast throws
            // ClassCastException.
            if (((AdblockFilterSource) source).isEnabled() == enabled) {
                result.add(source);
            }
        }
        return result;
    }

    /** Switches the given filter sources on and saves them. */
    public void enable(List sources) {
        setFiltersEnabled(sources, true);
    }

    /** Switches the given filter sources off and saves them. */
    public void disable(List sources) {
        setFiltersEnabled(sources, false);
    }

    /**
     * sources must not be null; the for loop would throw NullPointerException before anything is
     * changed or saved.
     */
    private void setFiltersEnabled(List sources, boolean enabled) {
        // The flags change on the passed objects first, so callers holding them see the new state
        // before the save below.
        for (Object source : sources) {
            ((AdblockFilterSource) source).setEnabled(enabled);
        }
        // One batch save of the whole list after every flag is set; an empty list changes nothing
        // but still calls the dao.
        saveFilterSubscriptions(sources);
    }

    /**
     * Points the download at the new folder, then saves it with its threads.
     */
    public synchronized boolean moveTo(String directory, DownloadInfo info, List threads) {
        // The folder is set on the caller's object before the save, so if saveInfoAndThreads
        // returns false, the object still points at the new folder while the stored row may not.
        info.setDirectory(directory);
        // With a null or empty thread list, only the record is written and the stored parts stay.
        return saveInfoAndThreads(info, threads, true);
    }
    // Saves a filter source (see saveFilterSubscription), as save does for the other records.
    public void save(AdblockFilterSource subscription) {
        dao.saveFilterSubscription(subscription);
    }

  /**
   * Shared instance, created lazily by getInstance and null until the first call.
   */
  public static DownloadManager2 instance;
  /**
   * The data access path for every persistence method here except saveUrl; the filter loaders also
   * read through dao.getDatabase().
   */
  public final DownloadInfoDao dao;

  /**
   * Each construction opens its own dao from context; getInstance keeps one shared manager.
   */
  public DownloadManager2(Context context) {
    dao = new DownloadInfoDao(context);
  }

  public static DownloadManager2 getInstance(Context context) {
    // Double-checked: the unlocked test skips the lock once the instance exists, and the second
    // test inside the lock stops two threads that both saw null from building two managers.
    if (instance == null) {
      synchronized (DownloadManager2.class) {
        if (instance == null) {
          // Only the context of the first call that gets here is used; contexts passed later are
          // ignored.
          instance = new DownloadManager2(context);
        }
      }
    }
    return instance;
  }

    public boolean hasLaterThread(String taskId, int typeId) {
        return dao.hasLaterThread(taskId, typeId);
    }

    /**
     * Stores a download config; addWebsiteLimit makes the same dao call.
     */
    public void saveDownloadConfig(DownloadConfig config, boolean isTemp) {
        dao.saveDownloadConfig(config, isTemp);
    }

    /**
     * Synchronized like the other part writes, so it cannot interleave with saveInfoAndThreads or
     * replaceThreads on this manager.
     */
    public synchronized void updateThreadFinished(String taskId, int current, long startTime, long endTime) {
        dao.updateThreadFinished(taskId, current, startTime, endTime);
    }

    /**
     * Same dao delete as updateRecord and updateDownloadPath.
     */
    public void deleteDownloadsByPathAndName(String key, String value) {
        dao.deleteDownloadsByPathAndName(key, value);
    }

    public void saveIncognitoTabs(List list) {
        dao.saveIncognitoTabs(list);
    }

    public void deleteOldDownloads(int id, boolean value) {
        dao.deleteOldDownloads(id, value);
    }

    public void clearDomainPartLimit() {
        dao.clearDomainPartLimit();
    }

    public void deleteSiteSettingsByDomain(String key) {
        dao.deleteSiteSettingsByDomain(key);
    }

    /**
     * Synchronized, and makes the same dao delete that removeDuplicate runs, so both wait on this
     * manager's lock.
     */
    public synchronized void deleteByTag(String tag) {
        dao.deleteByTag(tag);
    }

    /**
     * Synchronized delete of the given tab ids.
     */
    public synchronized void deleteIncognitoBrowserTabs(List ids) {
        dao.deleteIncognitoBrowserTabs(ids);
    }

    public void deleteAllWebsiteDownloadLimits() {
        dao.deleteAllWebsiteDownloadLimits();
    }

    public void clearSiteSettings() {
        dao.clearSiteSettings();
    }

    public int queryIdByTag(String tag) {
        return dao.queryIdByTag(tag);
    }

    /**
     * Same dao write as save(AdblockFilterSource) and updateSubscription.
     */
    public void saveFilterSubscription(AdblockFilterSource subscription) {
        dao.saveFilterSubscription(subscription);
    }

    public void saveHostWhitelist(Set ids) {
        dao.saveHostWhitelist(ids);
    }

    /**
     * Same dao write as saveRecentPath, saveFolder, addRecentPath, addToHistory, addHistory and
     * insertHistory.
     */
    public void saveRecentFolder(String key) {
        dao.saveRecentFolder(key);
    }

    public void saveDomainDisableContextMenu(String taskId) {
        dao.saveDomainDisableContextMenu(taskId);
    }

    public void saveAllWebsiteSettings(Collection collection) {
        dao.saveAllWebsiteSettings(collection);
    }

    /**
     * Same dao call as addTask.
     */
    public void saveBrowserTab(int id, String url, String filePath, boolean isCompleted, int progress) {
        dao.saveBrowserTab(id, url, filePath, isCompleted, progress);
    }

    public int insertHostSource(String status) {
        return dao.insertHostSource(status);
    }

    /**
     * Not synchronized itself; updateDownload calls it while already holding the lock, and
     * saveInfoAndThreads calls the dao's deleteThreads directly.
     */
    public void deleteThreads(String key) {
        dao.deleteThreads(key);
    }

    public void insertHostWhitelistEntry(String key, boolean value) {
        dao.insertHostWhitelistEntry(key, value);
    }

    public List getSelectedHostSources() {
        return dao.getSelectedHostSources();
    }

    public List getBanners() {
        return dao.getBanners();
    }

    /**
     * This method does not close the returned Cursor, so the caller owns it and must close it.
     */
    public Cursor queryTable(String status, String status2) {
        return dao.queryTable(status, status2);
    }

    public Map getCredentialsMap() {
        return dao.getCredentialsMap();
    }

    /**
     * The counter is passed to the dao as is.
     */
    public List getDownloads(AtomicInteger counter) {
        return dao.getDownloads(counter);
    }

    /**
     * Overload of getHostWhitelist() that hands a lookup to the dao.
     */
    public Set getHostWhitelist(IndexLookup lookup) {
        return dao.getHostWhitelist(lookup);
    }

    public AdblockFilterSource getFilterSubscription(String taskId) {
        return dao.getFilterSubscription(taskId);
    }

    public Set getSavedPageKeys() {
        return dao.getSavedPageKeys();
    }

    public Map getFilterSourceUrlToUuid() {
        return dao.getFilterSourceUrlToUuid();
    }

    /**
     * Unsynchronized; deleteAll, deleteEntries, removeAll and delete(List) make the same dao call.
     */
    public void deleteThreadsAndDownloads(List infos) {
        dao.deleteThreadsAndDownloads(infos);
    }

    /**
     * Synchronized here, while enableDrm makes the same dao write without the lock.
     */
    public synchronized void saveProtectedContentConsent(String key) {
        dao.saveProtectedContentConsent(key);
    }

    public void deleteTab(int id) {
        dao.deleteTab(id);
    }

    public void deleteSiteSettings(Set value) {
        dao.deleteSiteSettings(value);
    }

    /**
     * Same list as getAll.
     */
    public List getBrowserTabs() {
        return dao.getBrowserTabs();
    }

    public void clearTable(String key) {
        dao.clearTable(key);
    }

    public void enableBanners(Set value) {
        dao.enableBanners(value);
    }

    public void deleteByIds(String taskName, Set set) {
        dao.deleteByIds(taskName, set);
    }

    public void disableBanners(Set domains) {
        dao.disableBanners(domains);
    }

    public int insertHostWhitelist(String taskId) {
        return dao.insertHostWhitelist(taskId);
    }

    /**
     * One-argument lookup by key; findInfo and queryInfo use the two-argument form further down.
     */
    public DownloadInfo getDownloadInfo(String key) {
        return dao.getDownloadInfo(key);
    }

    public Set getUrlAppMappingDomains() {
        return dao.getUrlAppMappingDomains();
    }

    /**
     * The cancel signal goes to the dao; getResults makes the same call.
     */
    public List queryThreadInfos(LinkedHashMap map, CancelSignal cancellationSignal) {
        return dao.queryThreadInfos(map, cancellationSignal);
    }

    public Map getDomainPartLimits() {
        return dao.getDomainPartLimits();
    }

    public Map getDownloadButtonInjections() {
        return dao.getDownloadButtonInjections();
    }

    /**
     * Same map as getDnsCache.
     */
    public Map getDnsResolutions() {
        return dao.getDnsResolutions();
    }

    /**
     * Same query as getFileSet.
     */
    public Set getDownloadNames(String key1, String key2) {
        return dao.getDownloadNames(key1, key2);
    }

    public List getDownloadInfosByName(String baseDir) {
        return dao.getDownloadInfosByName(baseDir);
    }

    public TreeMap getDownloadsByPath(String taskId, String state) {
        return dao.getDownloadsByPath(taskId, state);
    }

    public Set getDisabledContextMenuDomains() {
        return dao.getDisabledContextMenuDomains();
    }

    public Map getProtectedContentConsentMap() {
        return dao.getProtectedContentConsentMap();
    }

    public List getBrowserTabPairs() {
        return dao.getBrowserTabPairs();
    }

    public List getHostWhitelistItems() {
        return dao.getHostWhitelistItems();
    }

    public int getMaxDownloadOrder() {
        return dao.getMaxDownloadOrder();
    }

    public Map getBannerVersions() {
        return dao.getBannerVersions();
    }

    public List getIncognitoBrowserTabs() {
        return dao.getIncognitoBrowserTabs();
    }

    public int getBrowserTabCount() {
        return dao.getBrowserTabCount();
    }

    /**
     * Same set that getDownloadNames() returns and getCount measures.
     */
    public Set getDownloadTagsUpper() {
        return dao.getDownloadTagsUpper();
    }

    public String getUrlAppMapping(Context context, String rawUrl, String prod) {
        return dao.getUrlAppMapping(context, rawUrl, prod);
    }

    public List queryDownloadInfos(Context context, ArrayList dirs) {
        return dao.queryDownloadInfos(context, dirs);
    }

    public List getScriptIds() {
        return dao.getScriptIds();
    }

    /**
     * Same dao query as getActiveFiles.
     */
    public Map getPathGroups(Set subscriptions) {
        return dao.getPathGroups(subscriptions);
    }

    /**
     * Same set as getSelectionKeys.
     */
    public Set getHostWhitelist() {
        return dao.getHostWhitelist();
    }

    public List getHostsFiles() {
        return dao.getHostsFiles();
    }

    public List getHostSources() {
        return dao.getHostSources();
    }

    /**
     * Same dao query as getFiltersToCheck; the flag object is passed through unchanged.
     */
    public List getEnabledFilterSources(AtomicBoolean ready) {
        return dao.getEnabledFilterSources(ready);
    }

    /**
     * Same list as getRecentPaths, getPaths and getHistory.
     */
    public List getRecentFolders() {
        return dao.getRecentFolders();
    }

    public Map getUrlAppMappings() {
        return dao.getUrlAppMappings();
    }

    public List getDownloadInfos(int[] ids, boolean flag) {
        return dao.getDownloadInfos(ids, flag);
    }

    /**
     * getDownloads() calls this with false, and updateDownload scans that result.
     */
    public List getDownloads(boolean bufferDownload) {
        return dao.getDownloads(bufferDownload);
    }

    public List getSavedPages() {
        return dao.getSavedPages();
    }

    /**
     * Loads the full set on each call; getSavedUrls, getKnownUrls, getAllUrls, getDownloadedUrls,
     * getExcludedIds, getExistingIds and isDuplicate all make this same dao call.
     */
    public Set getUrlsAndReferers() {
        return dao.getUrlsAndReferers();
    }

    /**
     * Same lookup as findTorrent.
     */
    public DownloadInfo queryByInfoHash(String taskId) {
        return dao.queryByInfoHash(taskId);
    }

    public List queryByTags(List list) {
        return dao.queryByTags(list);
    }

    /**
     * The database handle that getAdblockSources, getAllFilters and getAllSources pass to the
     * static loader.
     */
    public SQLiteDatabase getDatabase() {
        return dao.getDatabase();
    }

    /**
     * Same check as isInUse.
     */
    public boolean hasDuplicateInfoHash(String a, String b) {
        return dao.hasDuplicateInfoHash(a, b);
    }

    public boolean hasM3u8Key(String text) {
        return dao.hasM3u8Key(text);
    }

    public void deleteHostWhitelist(Collection collection) {
        dao.deleteHostWhitelist(collection);
    }

    public boolean hasDomainPartLimit(String key) {
        return dao.hasDomainPartLimit(key);
    }

    public boolean hasDownload(String key) {
        return dao.hasDownload(key);
    }

    public List getCredentials() {
        return dao.getCredentials();
    }

    /**
     * findInfo and queryInfo forward here with the same two strings in the same order.
     */
    public DownloadInfo getDownloadInfo(String gid, String func) {
        return dao.getDownloadInfo(gid, func);
    }

    public Map getContentPaths() {
        return dao.getContentPaths();
    }

    public Map getWebsiteSettings() {
        return dao.getWebsiteSettings();
    }

    public List getSecureDownloads() {
        return dao.getSecureDownloads();
    }

    public Set getDistinctPaths() {
        return dao.getDistinctPaths();
    }

    public List getScheduledDownloads(Context context) {
        return dao.getScheduledDownloads(context);
    }

    public Map getWebsiteDownloadLimits() {
        return dao.getWebsiteDownloadLimits();
    }

    public List getBrowserShortcutMenuStrip() {
        return dao.getBrowserShortcutMenuStrip();
    }

    /**
     * Same dao query as getSettings.
     */
    public List getThreadInfos(String args) {
        return dao.getThreadInfos(args);
    }

    public ThreadInfo getThreadInfo(String id, int threadId) {
        return dao.getThreadInfo(id, threadId);
    }

    public int getProtectedContentConsent(String id) {
        return dao.getProtectedContentConsent(id);
    }

    public void deleteBanners(Set set) {
        dao.deleteBanners(set);
    }

    /**
     * Same dao write as saveFilterSubscription and save(AdblockFilterSource), so the three can be
     * used in place of one another.
     */
    public void updateSubscription(AdblockFilterSource subscription) {
        dao.saveFilterSubscription(subscription);
    }

    public void deleteSavedPage(int id) {
        dao.deleteSavedPage(id);
    }

    /**
     * Same dao write as disableDrm.
     */
    public void setProtectedContentDenied(String key) {
        dao.setProtectedContentDenied(key);
    }

    public void clearBrowserTabUrls() {
        dao.clearBrowserTabUrls();
    }

    public void deleteDomainPartLimit(String tag) {
        dao.deleteDomainPartLimit(tag);
    }

    public void clearIncognitoBrowserTabUrls() {
        dao.clearIncognitoBrowserTabUrls();
    }

    /**
     * Synchronized batch insert; saveRecords makes the same call under the same lock.
     */
    public synchronized void insertAll(List threads, boolean isFresh, CancelSignal cancellationSignal) {
        dao.insertAll(threads, isFresh, cancellationSignal);
    }

    /**
     * Same dao call as saveBatchRecords.
     */
    public synchronized void insertThreads(List threads, CancelSignal cancellationSignal) {
        dao.insertThreads(threads, cancellationSignal);
    }

    /**
     * Synchronized, so a single part insert cannot interleave with replaceThreads or
     * saveInfoAndThreads on this manager.
     */
    public synchronized void insertThread(ThreadInfo threadInfo) {
        dao.insertThread(threadInfo);
    }

    /**
     * Unsynchronized read: it can run while replaceThreads or insertThread is writing.
     */
    public boolean hasInfoHash(String threadId) {
        return dao.hasInfoHash(threadId);
    }

    /**
     * Synchronized; saveInfoAndThreads calls the dao's replaceThreads directly while it already
     * holds this lock.
     */
    public synchronized void replaceThreads(String taskId, List threads) {
        dao.replaceThreads(taskId, threads);
    }

    public synchronized void updateThread(ThreadInfo threadInfo, DownloadInfo info) {
        dao.updateThread(threadInfo, info);
    }

    /**
     * Same as insertDownloadInfo(info, false), except that the dao's result is returned.
     */
    public synchronized boolean insertDownloadInfo(DownloadInfo info) {
        return dao.insertDownloadInfo(info, false);
    }

    /**
     * Unlike the one-argument form, the caller supplies the update flag and no result comes back.
     */
    public synchronized void insertDownloadInfo(DownloadInfo info, boolean update) {
        dao.insertDownloadInfo(info, update);
    }

    /**
     * Direct dao insert with both flags from the caller; saveInfoAndThreads passes false and its
     * replace flag in these two slots.
     */
    public synchronized void insert(DownloadInfo info, boolean isEncrypted, boolean replace) {
        dao.insert(info, isEncrypted, replace);
    }

    /**
     * Sets replace to true. moveTo, updateDownload, saveDownload, saveTasks, startDownload,
     * updateTask and saveThreads all end up here or in the three-argument form.
     */
    public synchronized boolean saveInfoAndThreads(DownloadInfo info, List threads) {
        return this.saveInfoAndThreads(info, threads, true);
    }

    /**
     * Saves info, then, only for a non-null, non-empty thread list, deletes the key's stored
     * threads and stores the new ones. Holding the lock across all three calls keeps other synchronized writes
     * from interleaving with them.
     */
    public synchronized boolean saveInfoAndThreads(DownloadInfo info, List threads, boolean replace) {
        // Stays false unless every dao call below returns normally.
        boolean saved = false;

        try {
            // The record is written even when threads is null or empty; the second argument is
            // fixed at false and the third is the replace flag.
            dao.insert(info, false, replace);
            // A null or empty thread list leaves the stored parts as they are; for example, moveTo
            // with null threads changes only the folder.
            if (threads != null && threads.size() > 0) {
                // Both calls use the key from info.getKey(); if deleteThreads throws, replaceThreads is
                // skipped.
                dao.deleteThreads(info.getKey());
                dao.replaceThreads(info.getKey(), threads);
            }

            saved = true;
        } catch (Exception e) {
        }

        // Any Exception from the dao is caught and becomes false, so the return value is the only
        // sign of failure; Errors are not caught. If deleteThreads succeeded and replaceThreads
        // threw, the record is saved with no parts stored under its key.
        return saved;
    }

    public void saveBanners(List domains, boolean enabled) {
        dao.saveBanners(domains, enabled);
    }

    /**
     * Five-argument credential write; addDownload, addFile, schedule and addRecord all forward to
     * it.
     */
    public void saveCredential(long id, String url, String title, String content, boolean isBookmark) {
        dao.saveCredential(id, url, title, content, isBookmark);
    }

    public void clearCredentials() {
        dao.clearCredentials();
    }

    public void deleteTabs(List ids) {
        dao.deleteTabs(ids);
    }

    public void saveHostsSource(HostsSource hosts) {
        dao.saveHostsSource(hosts);
    }

    /**
     * Synchronized; saveAll makes the same dao call without the lock.
     */
    public synchronized void replaceSiteSettings(Map map) {
        dao.replaceSiteSettings(map);
    }

    /**
     * Seven-argument overload whose three extra flags go to the dao as given.
     */
    public void saveCredential(long id, String url, String title, String content, boolean susp, boolean teardown, boolean trackNonStand) {
        dao.saveCredential(id, url, title, content, susp, teardown, trackNonStand);
    }

    /**
     * Same dao call as reset.
     */
    public void clearAdblockerFilterSources() {
        dao.clearAdblockerFilterSources();
    }

    public void deleteCredentials(String domain) {
        dao.deleteCredentials(domain);
    }

    /**
     * Same dao delete as removeRecentPath, deleteFromHistory and removeHistory.
     */
    public void deleteRecentFolder(String domain) {
        dao.deleteRecentFolder(domain);
    }

    public void updateTabOrder(Map map) {
        dao.updateTabOrder(map);
    }

    public void deleteSiteSettingsById(long id) {
        dao.deleteSiteSettingsById(id);
    }

    public void deleteWebsiteDownloadLimit(String tag) {
        dao.deleteWebsiteDownloadLimit(tag);
    }

    public void updateSavedPageTitle(int id, String name) {
        dao.updateSavedPageTitle(id, name);
    }

    public void updateSourceHost(SelectionItem item) {
        dao.updateSourceHost(item);
    }

    /**
     * Batch save that enable and disable call after setting each flag.
     */
    public void saveFilterSubscriptions(Collection collection) {
        dao.saveFilterSubscriptions(collection);
    }

    /**
     * Same dao update as updateInfo.
     */
    public void updateDownloadInfo(DownloadInfo info) {
        dao.updateDownloadInfo(info);
    }

    public void clearHostWhitelist() {
        dao.clearHostWhitelist();
    }

    public void deleteHostsFile(int id, String host) {
        dao.deleteHostsFile(id, host);
    }

    /**
     * Any exception from the dao reaches the caller; addDomainMapping and save(DomainMapping,
     * String) behave the same.
     */
    public void saveUrlMapping(DomainMapping domainMapping, String pageHost) throws Exception {
        dao.saveUrlMapping(domainMapping, pageHost);
    }

    public boolean saveSavedPage(SavedPage savedPage) {
        return dao.saveSavedPage(savedPage);
    }

    /**
     * Same dao update as updateSelection.
     */
    public void updateWhitelistHost(SelectionItem item) {
        dao.updateWhitelistHost(item);
    }

    public void deleteHostSource(SelectionItem item) {
        dao.deleteHostSource(item);
    }

    public void updateUri(String f, String s) {
        dao.updateUri(f, s);
    }

    public void updatePathAndName(String f, String key, String line) {
        dao.updatePathAndName(f, key, line);
    }

    /**
     * Synchronized; updateDownloaded makes the same call under the same lock.
     */
    public synchronized void updateLength(String key, long value) {
        dao.updateLength(key, value);
    }

    public void updateM3u8Keys(Set first, String k, String v) {
        dao.updateM3u8Keys(first, k, v);
    }

    public boolean updateThreadsFinished(String key, Map map) {
        return dao.updateThreadsFinished(key, map);
    }

    public void updateBannerShownCounter(long start, long end) {
        dao.updateBannerShownCounter(start, end);
    }

    /**
     * The sixteen arguments go to the dao in the same order, so a caller must follow the dao's
     * order exactly; several neighbors share a type, so a swap still compiles.
     */
    public synchronized void updateThread(String key, int state, long sent, long total, long tot, String model, String subKey, long lastBuy, String platform, String osv, int type, boolean val, String channel, long time, int number, String code) {
        dao.updateThread(key, state, sent, total, tot, model, subKey, lastBuy, platform, osv, type, val, channel, time, number, code);
    }

    public void incrementShownCounter(Collection collection) {
        dao.incrementShownCounter(collection);
    }

    /**
     * Same dao call as saveDownloads.
     */
    public void updateOrder(Collection collection) {
        dao.updateOrder(collection);
    }

    public void updateProgress(DownloadInfo downloadInfo, String name) {
        dao.updateProgress(downloadInfo, name);
    }

    /**
     * Same dao call as setDnsCache.
     */
    public void replaceDnsResolution(Map map) {
        dao.replaceDnsResolution(map);
    }

    /**
     * Synchronized; updateTrackers makes the same call.
     */
    public synchronized void clearNewTrackers(DownloadInfo info) {
        dao.clearNewTrackers(info);
    }

    /**
     * Synchronized, so state changes wait for any record or part write in progress on this
     * manager.
     */
    public synchronized void updateState(String sql, int typeId) {
        dao.updateState(sql, typeId);
    }

    /**
     * Same lock as updateState, applied to a list of downloads.
     */
    public synchronized void updateStateByTags(List infos, int typeId) {
        dao.updateStateByTags(infos, typeId);
    }

    public boolean hasThread(String url, int typeId) {
        return dao.hasThread(url, typeId);
    }

    public void replaceScriptInjections(Collection collection) {
        dao.replaceScriptInjections(collection);
    }

    public void updateTorrentFinished(Map map) {
        dao.updateTorrentFinished(map);
    }

    /**
     * Same dao call as addShortcuts.
     */
    public void replaceShortcutMenuStrip(List infos) {
        dao.replaceShortcutMenuStrip(infos);
    }

    /**
     * Synchronized because it changes the record and its parts together.
     */
    public synchronized void updateDownloadUris(String uri, DownloadInfo info, List threads) {
        dao.updateDownloadUris(uri, info, threads);
    }

    public boolean hasCredentials(String tableName) {
        return dao.hasCredentials(tableName);
    }

    public synchronized void updateScheduled(String taskId, int count) {
        dao.updateScheduled(taskId, count);
    }

    /**
     * Writes one part and its record together under the lock.
     */
    public synchronized void insertThreadAndUpdate(ThreadInfo threadInfo, DownloadInfo info) {
        dao.insertThreadAndUpdate(threadInfo, info);
    }

    /**
     * Same dao write as save(WebsiteSettingsInfo).
     */
    public void saveWebsiteSettings(WebsiteSettingsInfo settings) {
        dao.saveWebsiteSettings(settings);
    }

    public void savePartLimit(long time, String url, int type, boolean b1, boolean b2) {
        dao.savePartLimit(time, url, type, b1, b2);
    }

    public void deleteWhitelistHost(SelectionItem item) {
        dao.deleteWhitelistHost(item);
    }

    // The names below are the ones the screens and the service call; each forwards to the dao method
    // that does the work.

    public DownloadInfo findInfo(String infoHash, String tag) {
        // Same as getDownloadInfo(String, String), with the two strings in the same order.
        return dao.getDownloadInfo(infoHash, tag);
    }

    public DownloadInfo queryInfo(String infoHash, String tag) {
        // Same call as findInfo.
        return dao.getDownloadInfo(infoHash, tag);
    }

    public DownloadInfo findTorrent(String infoHash) {
        return dao.queryByInfoHash(infoHash);
    }

    public boolean containsTorrent(String infoHash) {
        // Same unsynchronized read as hasInfoHash.
        return dao.hasInfoHash(infoHash);
    }

    // Another download than tag uses the torrent with this info hash.
    public boolean isInUse(String infoHash, String tag) {
        return dao.hasDuplicateInfoHash(infoHash, tag);
    }

    public synchronized void updateTrackers(DownloadInfo info) {
        // Same synchronized dao call as clearNewTrackers.
        dao.clearNewTrackers(info);
    }

    public synchronized boolean saveInfo(DownloadInfo info, boolean skipExisting, boolean broadcast) {
        // Makes the same dao call as insert(DownloadInfo, boolean, boolean) with the flags in the
        // same slots, but returns the dao's result.
        return dao.insert(info, skipExisting, broadcast);
    }

    public void updateInfo(DownloadInfo info) {
        dao.updateDownloadInfo(info);
    }

    public synchronized boolean saveDownload(DownloadInfo info, List threads) {
        // Same as saveInfoAndThreads; the nested synchronized call re-enters the lock this thread
        // already holds.
        return saveInfoAndThreads(info, threads);
    }

    public synchronized boolean saveDownload(DownloadInfo info, List threads, boolean replace) {
        // Same as the three-argument saveInfoAndThreads, with the caller's replace flag.
        return saveInfoAndThreads(info, threads, replace);
    }

    public synchronized boolean saveTasks(DownloadInfo info, List threads) {
        return saveInfoAndThreads(info, threads);
    }

    public synchronized boolean startDownload(DownloadInfo info, List threads) {
        // Saves the record and parts; the service is not contacted here.
        return saveInfoAndThreads(info, threads);
    }

    public List getDownloads() {
        // Passes false to the dao's getDownloads; updateDownload scans this list.
        return dao.getDownloads(false);
    }

    public Set getDownloadNames() {
        return dao.getDownloadTagsUpper();
    }

    public Set<String> getSavedUrls() {
        return dao.getUrlsAndReferers();
    }

    public Set<String> getKnownUrls() {
        return dao.getUrlsAndReferers();
    }

    public Set<String> getAllUrls() {
        return dao.getUrlsAndReferers();
    }

    public Set<String> getDownloadedUrls() {
        return dao.getUrlsAndReferers();
    }

    public boolean isDuplicate(String url) {
        // A null url returns false without a query; otherwise the whole set is fetched and
        // searched, and each call asks the dao again.
        return url != null && dao.getUrlsAndReferers().contains(url);
    }

    public void deleteAll(List tags) {
        dao.deleteThreadsAndDownloads(tags);
    }

    public void deleteEntries(List tags) {
        dao.deleteThreadsAndDownloads(tags);
    }

    public void removeAll(List<String> tags) {
        dao.deleteThreadsAndDownloads(tags);
    }

    public List getSettings(String tag) {
        return dao.getThreadInfos(tag);
    }

    public List getResults(LinkedHashMap infos, CancelSignal cancelSignal) {
        // Same dao call as queryThreadInfos.
        return dao.queryThreadInfos(infos, cancelSignal);
    }

    public Map<String, Set<String>> getActiveFiles(Set<String> tags) {
        // Same dao call as getPathGroups; the raw map is returned as Map<String, Set<String>>
        // without a check.
        return dao.getPathGroups(tags);
    }

    public List getRecentPaths() {
        return dao.getRecentFolders();
    }

    public void saveRecentPath(String folder) {
        dao.saveRecentFolder(folder);
    }

    public void saveFolder(String folder) {
        dao.saveRecentFolder(folder);
    }

    public void addRecentPath(String folder) {
        dao.saveRecentFolder(folder);
    }

    public void addToHistory(String folder) {
        // Writes the recent-folders list through saveRecentFolder; it does not touch browser
        // history the way saveUrl does.
        dao.saveRecentFolder(folder);
    }

    public void removeRecentPath(String folder) {
        dao.deleteRecentFolder(folder);
    }

    public void deleteFromHistory(String folder) {
        dao.deleteRecentFolder(folder);
    }

    public void addWebsiteLimit(DownloadConfig config, boolean broadcast) {
        // broadcast goes into the second slot of saveDownloadConfig, the one that method names
        // isTemp.
        dao.saveDownloadConfig(config, broadcast);
    }

    public void enableDrm(String host) {
        // No lock here, though saveProtectedContentConsent makes the same write synchronized.
        dao.saveProtectedContentConsent(host);
    }

    public void disableDrm(String host) {
        dao.setProtectedContentDenied(host);
    }

    public Map getDrmVideoResponses() {
        // Same map as getProtectedContentConsentMap.
        return dao.getProtectedContentConsentMap();
    }

    public void addDomainMapping(DomainMapping mapping, String host) throws Exception {
        dao.saveUrlMapping(mapping, host);
    }

    public void save(DomainMapping mapping, String host) throws Exception {
        dao.saveUrlMapping(mapping, host);
    }

    public void save(WebsiteSettingsInfo settings) {
        dao.saveWebsiteSettings(settings);
    }

    public void addShortcuts(List items) {
        // Same dao call as replaceShortcutMenuStrip, with the given items.
        dao.replaceShortcutMenuStrip(items);
    }

    public Set getSelectionKeys() {
        return dao.getHostWhitelist();
    }

    public void updateSelection(SelectionItem item) {
        dao.updateWhitelistHost(item);
    }

    public Map getSourceMap() {
        // Same map as getFilterSourceUrlToUuid.
        return dao.getFilterSourceUrlToUuid();
    }

    public boolean isPageSaved(SavedPage page) {
        // Fetches the key set on each call and matches either the page's url or its uuid; page
        // must not be null.
        Set keys = dao.getSavedPageKeys();
        return keys.contains(page.getUrl()) || keys.contains(page.getUuid());
    }

    public List getFiltersToCheck(AtomicBoolean fatal) {
        // Same dao query as getEnabledFilterSources.
        return dao.getEnabledFilterSources(fatal);
    }

    // The filter sources of the ad blocker, with the highest uuid in use stored in maxUuid.
    public List getAdblockSources(AtomicInteger maxUuid) {
        return DownloadInfoDao.loadFilterSources(dao.getDatabase(), false, maxUuid);
    }

    public List getAllFilters(AtomicInteger maxUuid) {
        // Same load as getAdblockSources, with the same false flag; filterSources calls this one
        // with a fresh counter.
        return DownloadInfoDao.loadFilterSources(dao.getDatabase(), false, maxUuid);
    }

    public List getAllSources(AtomicInteger maxUuid) {
        // Same load as getAdblockSources and getAllFilters.
        return DownloadInfoDao.loadFilterSources(dao.getDatabase(), false, maxUuid);
    }

    // How many downloads the database holds.
    public int getCount() {
        return dao.getDownloadTagsUpper().size();
    }

    // Writes the record and its parts again (the dialog deleted the old row first).
    public synchronized boolean updateTask(DownloadInfo info, List threads) {
        return saveInfoAndThreads(info, threads);
    }

    public synchronized void updateDownloaded(String tag, long length) {
        // Same synchronized dao call as updateLength.
        dao.updateLength(tag, length);
    }

    // The add dialogs keep the login of a site (id 0 for a new one) under these names.
    public void addDownload(long id, String domain, String username, String password, boolean useForSubdomain) {
        saveCredential(id, domain, username, password, useForSubdomain);
    }

    public void addFile(long id, String domain, String username, String password, boolean useForSubdomain) {
        // Same credential write as addDownload.
        saveCredential(id, domain, username, password, useForSubdomain);
    }

    public void schedule(long id, String domain, String username, String password, boolean useForSubdomain) {
        // Same credential write as addDownload.
        saveCredential(id, domain, username, password, useForSubdomain);
    }

    // Names the callers use for the dao's queries and writes.

    // Same instance as getInstance.
    public static DownloadManager2 get(Context context) {
        return getInstance(context);
    }

    // MIME type to file extension ("image/png" to ".png"), as learned from the stored downloads.
    public Map<String, String> getMimeTypeMap() {
        return dao.getMimeTypeMap();
    }

    // Downloads saved to a content address: tag to that address.
    public Map<String, String> getMediaUris() {
        return dao.getContentPaths();
    }

    // Tag to new path, e.g. once content addresses are resolved to file paths.
    public void setMediaPaths(Map<String, String> paths) {
        dao.updatePaths(paths);
    }

    // Stores the order of the given downloads.
    public void saveDownloads(Collection downloads) {
        dao.updateOrder(downloads);
    }

    // Addresses and referers of the stored downloads.
    public Set<String> getExcludedIds() {
        return dao.getUrlsAndReferers();
    }

    public Set<String> getExistingIds() {
        // Same set as getExcludedIds.
        return dao.getUrlsAndReferers();
    }

    // The recent folders, newest first.
    public List getPaths() {
        return dao.getRecentFolders();
    }

    public List getHistory() {
        // Same list as getPaths.
        return dao.getRecentFolders();
    }

    public void addHistory(String folder) {
        dao.saveRecentFolder(folder);
    }

    public void insertHistory(String folder) {
        dao.saveRecentFolder(folder);
    }

    public void removeHistory(String folder) {
        // Same dao delete as deleteRecentFolder.
        dao.deleteRecentFolder(folder);
    }

    // The file is being replaced: the old records of that folder and name go.
    public void updateRecord(String path, String name) {
        dao.deleteDownloadsByPathAndName(path, name);
    }

    public void updateDownloadPath(String path, String name) {
        // Same delete as updateRecord.
        dao.deleteDownloadsByPathAndName(path, name);
    }

    public void delete(List<String> tags) {
        // Same unsynchronized dao call as deleteThreadsAndDownloads.
        dao.deleteThreadsAndDownloads(tags);
    }

    /**
     * Stores info before the service is asked for it: a new record is inserted; an existing one is
     * written again unless keepExisting is set.
     */
    public synchronized boolean markState(DownloadInfo info, boolean keepExisting) {
        return dao.insert(info, keepExisting, false);
    }

    public synchronized void saveRecords(List downloads, boolean initiateIds, CancelSignal cancelSignal) {
        // initiateIds goes into the slot of insertAll that the wrapper above names isFresh.
        dao.insertAll(downloads, initiateIds, cancelSignal);
    }

    public synchronized void saveBatchRecords(List threads, CancelSignal cancelSignal) {
        // Same synchronized dao call as insertThreads.
        dao.insertThreads(threads, cancelSignal);
    }

    public Map getDnsCache() {
        return dao.getDnsResolutions();
    }

    public void setDnsCache(Map cache) {
        // Same dao call as replaceDnsResolution.
        dao.replaceDnsResolution(cache);
    }

    // The saved browser tabs: tab id, address, title, desktop mode, position.
    public void addTask(int tabId, String url, String title, boolean desktopMode, int orderId) {
        dao.saveBrowserTab(tabId, url, title, desktopMode, orderId);
    }

    public void remove(int tabId) {
        // Same dao delete as deleteTab.
        dao.deleteTab(tabId);
    }

    public void updateAll(Map<Integer, String> urls) {
        // Maps tab id to new address and writes them all through the dao in one call.
        dao.updateTabUrls(urls);
    }

    public List getAll() {
        // Same list as getBrowserTabs.
        return dao.getBrowserTabs();
    }

    public void delete(AdblockFilterSource filterSource) {
        dao.deleteFilterSource(filterSource);
    }

    // The ad blocker's filter sources go back to the built-in list.
    public void reset() {
        dao.clearAdblockerFilterSources();
    }

    // The address to app mappings are replaced by the given domain to mapping pairs.
    public void saveAll(Map<String, String> mappings) {
        dao.replaceSiteSettings(mappings);
    }

    // Names of the stored downloads in folder, without the download whose tag is ignore.
    public Set getFileSet(String folder, String ignore) {
        return dao.getDownloadNames(folder, ignore);
    }

    public List getItems() {
        // Same list as getBrowserShortcutMenuStrip.
        return dao.getBrowserShortcutMenuStrip();
    }

    public void clearAll() {
        // Same dao call as clearSiteSettings.
        dao.clearSiteSettings();
    }

    public void removeSettings(Set<Long> ids) {
        // Same dao delete as deleteSiteSettings.
        dao.deleteSiteSettings(ids);
    }

    // Saves the record, then replaces its stored parts with the given ones.
    public synchronized boolean saveThreads(DownloadInfo info, List threads) {
        return saveInfoAndThreads(info, threads);
    }

    public void addRecord(long id, String domain, String username, String password, boolean useForSubdomain) {
        // Same credential write as addDownload.
        saveCredential(id, domain, username, password, useForSubdomain);
    }
}
