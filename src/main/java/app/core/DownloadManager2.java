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

/**
 * Process-wide front for DownloadInfoDao: every method forwards to the dao with the same
 * arguments. Methods marked synchronized lock this one instance, so they never overlap each other;
 * the rest take no lock and can run alongside them.
 */
public class DownloadManager2 {
  public static DownloadManager2 instance;
  public final DownloadInfoDao dao;

  public DownloadManager2(Context context) {
    dao = new DownloadInfoDao(context);
  }

  /**
   * Creates the instance on the first call only; the context from that call builds the dao, and
   * contexts passed later are ignored.
   */
  public static DownloadManager2 getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadManager2.class) {
        if (instance == null) {
          instance = new DownloadManager2(context);
        }
      }
    }
    // Later calls return this same object without taking the lock.
    return instance;
  }

    public boolean exists(String taskId, int typeId) {
        return dao.exists(taskId, typeId);
    }

    public void updateConfig(DownloadConfig config, boolean isTemp) {
        dao.updateConfig(config, isTemp);
    }

    /**
     * Progress writes share the instance lock with the thread and info writes below.
     */
    public synchronized void updateProgress(String taskId, int current, long startTime, long endTime) {
        dao.updateProgress(taskId, current, startTime, endTime);
    }

    public void putString(String key, String value) {
        dao.putString(key, value);
    }

    /**
     * Raw collection types are used throughout: element types are not checked here and reach the
     * dao as given.
     */
    public void saveAll(List list) {
        dao.saveAll(list);
    }

    public void setEnabled(int id, boolean value) {
        dao.setEnabled(id, value);
    }

    public void clearAll() {
        dao.clearAll();
    }

    public void removeByKey(String key) {
        dao.removeByKey(key);
    }

    public synchronized void deleteByTag(String tag) {
        dao.deleteByTag(tag);
    }

    public synchronized void deleteList(List ids) {
        dao.deleteList(ids);
    }

    public void reset() {
        dao.reset();
    }

    public void clearFinished() {
        dao.clearFinished();
    }

    public int countByTag(String tag) {
        return dao.countByTag(tag);
    }

    public void insertSubscription(FilterSubscription subscription) {
        dao.insertSubscription(subscription);
    }

    public void insertAll(Set ids) {
        dao.insertAll(ids);
    }

    public void insert(String key) {
        dao.insert(key);
    }

    public void remove(String taskId) {
        dao.remove(taskId);
    }

    public void removeAll(Collection collection) {
        dao.removeAll(collection);
    }

    public void insertRecord(int id, String url, String filePath, boolean isCompleted, int progress) {
        dao.insertRecord(id, url, filePath, isCompleted, progress);
    }

    public int countOf(String status) {
        return dao.countOf(status);
    }

    public void add(String key) {
        dao.add(key);
    }

    public void setFlag(String key, boolean value) {
        dao.setFlag(key, value);
    }

    public List getAll() {
        return dao.getAll();
    }

    public List getList() {
        return dao.getList();
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor queryCursor(String status, String status2) {
        return dao.queryCursor(status, status2);
    }

    public Map getMap() {
        return dao.getMap();
    }

    public List getByCounter(AtomicInteger counter) {
        return dao.getByCounter(counter);
    }

    public Set getByLookup(IndexLookup lookup) {
        return dao.getByLookup(lookup);
    }

    public FilterSubscription getSubscription(String taskId) {
        return dao.getSubscription(taskId);
    }

    public Set getKeys() {
        return dao.getKeys();
    }

    public Map getEntries() {
        return dao.getEntries();
    }

    public void insertList(List infos) {
        dao.insertList(infos);
    }

    /**
     * markFinished and setThreads are also called directly on the dao inside saveInfoAndThreads,
     * under the same lock.
     */
    public synchronized void markFinished(String key) {
        dao.markFinished(key);
    }

    public void deleteById(int id) {
        dao.deleteById(id);
    }

    public void putSet(Set value) {
        dao.putSet(value);
    }

    public List listAll() {
        return dao.listAll();
    }

    public void clearKey(String key) {
        dao.clearKey(key);
    }

    public void putAll(Set value) {
        dao.putAll(value);
    }

    public void putSetFor(String taskName, Set set) {
        dao.putSetFor(taskName, set);
    }

    public void insertSet(Set domains) {
        dao.insertSet(domains);
    }

    public int countFor(String taskId) {
        return dao.countFor(taskId);
    }

    public DownloadInfo getInfo(String key) {
        return dao.getInfo(key);
    }

    public Set getAllKeys() {
        return dao.getAllKeys();
    }

    /**
     * cancellationSignal is passed through unchanged; this class never triggers it.
     */
    public List queryMap(LinkedHashMap map, CancelSignal cancellationSignal) {
        return dao.queryMap(map, cancellationSignal);
    }

    public Map getStates() {
        return dao.getStates();
    }

    public Map getSizes() {
        return dao.getSizes();
    }

    public Map getProgress() {
        return dao.getProgress();
    }

    public Set getSetFor(String key1, String key2) {
        return dao.getSetFor(key1, key2);
    }

    public List listFor(String baseDir) {
        return dao.listFor(baseDir);
    }

    public TreeMap getSortedMap(String taskId, String state) {
        return dao.getSortedMap(taskId, state);
    }

    public Set keys() {
        return dao.keys();
    }

    public Map map() {
        return dao.map();
    }

    public List list() {
        return dao.list();
    }

    public List items() {
        return dao.items();
    }

    public int size() {
        return dao.size();
    }

    public Map table() {
        return dao.table();
    }

    public List pending() {
        return dao.pending();
    }

    public int total() {
        return dao.total();
    }

    public Set ids() {
        return dao.ids();
    }

    public String resolve(Context context, String rawUrl, String prod) {
        return dao.resolve(context, rawUrl, prod);
    }

    public List filter(Context context, ArrayList dirs) {
        return dao.filter(context, dirs);
    }

    public List sorted() {
        return dao.sorted();
    }

    public Map mapFor(Set subscriptions) {
        return dao.mapFor(subscriptions);
    }

    public Set keySet() {
        return dao.keySet();
    }

    public List values() {
        return dao.values();
    }

    public List snapshot() {
        return dao.snapshot();
    }

    public List listBy(AtomicBoolean ready) {
        return dao.listBy(ready);
    }

    public List listRecent() {
        return dao.listRecent();
    }

    public Map mapRecent() {
        return dao.mapRecent();
    }

    public List listByIds(int[] ids, boolean flag) {
        return dao.listByIds(ids, flag);
    }

    public List listByFlag(boolean bufferDownload) {
        return dao.listByFlag(bufferDownload);
    }

    public List listPending() {
        return dao.listPending();
    }

    public Set setPending() {
        return dao.setPending();
    }

    public DownloadInfo findInfo(String taskId) {
        return dao.findInfo(taskId);
    }

    public List filterList(List list) {
        return dao.filterList(list);
    }

    /**
     * Gives direct access to the database; work done through it does not take this instance's
     * lock.
     */
    public SQLiteDatabase database() {
        return dao.database();
    }

    public boolean hasPair(String a, String b) {
        return dao.hasPair(a, b);
    }

    public boolean hasKey(String text) {
        return dao.hasKey(text);
    }

    public void deleteAll(Collection collection) {
        dao.deleteAll(collection);
    }

    public boolean isActive(String key) {
        return dao.isActive(key);
    }

    public boolean isDone(String key) {
        return dao.isDone(key);
    }

    public List getAllActive() {
        return dao.getAllActive();
    }

    public DownloadInfo findBy(String gid, String func) {
        return dao.findBy(gid, func);
    }

    public Map mapAll() {
        return dao.mapAll();
    }

    public Map mapCounts() {
        return dao.mapCounts();
    }

    public List listCounts() {
        return dao.listCounts();
    }

    public Set setAll() {
        return dao.setAll();
    }

    public List listFromContext(Context context) {
        return dao.listFromContext(context);
    }

    public Map mapSizes() {
        return dao.mapSizes();
    }

    public List listSizes() {
        return dao.listSizes();
    }

    public List listFiltered(String args) {
        return dao.listFiltered(args);
    }

    public ThreadInfo findThread(String id, int threadId) {
        return dao.findThread(id, threadId);
    }

    public int countActive(String id) {
        return dao.countActive(id);
    }

    public void removeSet(Set set) {
        dao.removeSet(set);
    }

    public void updateSubscription(FilterSubscription subscription) {
        dao.updateSubscription(subscription);
    }

    public void removeById(int id) {
        dao.removeById(id);
    }

    public void removeKey(String key) {
        dao.removeKey(key);
    }

    public void clearAllData() {
        dao.clearAllData();
    }

    public void removeTag(String tag) {
        dao.removeTag(tag);
    }

    public void clearTags() {
        dao.clearTags();
    }

    /**
     * The batch inserts hold the lock for the whole dao call, so other synchronized writes wait
     * until the batch ends.
     */
    public synchronized void insertBatch(List threads, boolean isFresh, CancelSignal cancellationSignal) {
        dao.insertBatch(threads, isFresh, cancellationSignal);
    }

    public synchronized void insertBatchAll(List threads, CancelSignal cancellationSignal) {
        dao.insertBatchAll(threads, cancellationSignal);
    }

    public synchronized void insertThread(ThreadInfo threadInfo) {
        dao.insertThread(threadInfo);
    }

    /**
     * Unsynchronized read: it can run while setThreads or insertThread is writing.
     */
    public boolean hasThread(String threadId) {
        return dao.hasThread(threadId);
    }

    public synchronized void setThreads(String taskId, List threads) {
        dao.setThreads(taskId, threads);
    }

    public synchronized void updateThread(ThreadInfo threadInfo, DownloadInfo info) {
        dao.updateThread(threadInfo, info);
    }

    /**
     * Same as saveInfo(info, false), except that the dao's result is returned.
     */
    public synchronized boolean saveInfo(DownloadInfo info) {
        return dao.saveInfo(info, false);
    }

    /**
     * The dao's boolean result is dropped here.
     */
    public synchronized void saveInfo(DownloadInfo info, boolean update) {
        dao.saveInfo(info, update);
    }

    public synchronized void saveInfoWith(DownloadInfo info, boolean isEncrypted, boolean replace) {
        dao.saveInfoWith(info, isEncrypted, replace);
    }

    /**
     * Defaults replace to true.
     */
    public synchronized boolean saveInfoAndThreads(DownloadInfo info, List threads) {
        return this.saveInfoAndThreads(info, threads, true);
    }

    /**
     * Saves info, then, only for a non-null, non-empty thread list, marks its key finished and
     * stores the threads. Holding the lock across all three calls keeps other synchronized writes
     * from interleaving with them.
     */
    public synchronized boolean saveInfoAndThreads(DownloadInfo info, List threads, boolean replace) {
        boolean saved = false;

        // Any exception ends the sequence early and yields false instead of propagating; steps
        // that already ran are not undone by this method.
        try {
            dao.saveInfoWith(info, false, replace);
            // With null or an empty list only the info is saved, and the result is still true.
            if (threads != null && threads.size() > 0) {
                // Both calls use the key from info.ۦۛ۠(); if markFinished throws, setThreads is
                // skipped.
                dao.markFinished(info.ۦۛ۠());
                dao.setThreads(info.ۦۛ۠(), threads);
            }

            // Reached only when every dao call returned normally.
            saved = true;
        } catch (Exception e) {
        }

        return saved;
    }

    public void setAllFlag(List domains, boolean enabled) {
        dao.setAllFlag(domains, enabled);
    }

    public void insertFull(long id, String url, String title, String content, boolean isBookmark) {
        dao.insertFull(id, url, title, content, isBookmark);
    }

    public void clearAllRecords() {
        dao.clearAllRecords();
    }

    public void removeList(List ids) {
        dao.removeList(ids);
    }

    public void insertHosts(HostsSource hosts) {
        dao.insertHosts(hosts);
    }

    public synchronized void putMap(Map map) {
        dao.putMap(map);
    }

    public void insertFullAll(long id, String url, String title, String content, boolean susp, boolean teardown, boolean trackNonStand) {
        dao.insertFullAll(id, url, title, content, susp, teardown, trackNonStand);
    }

    public void clearHosts() {
        dao.clearHosts();
    }

    public void removeHost(String domain) {
        dao.removeHost(domain);
    }

    public void clearHost(String domain) {
        dao.clearHost(domain);
    }

    public void updateMap(Map map) {
        dao.updateMap(map);
    }

    public void deleteRecord(long id) {
        dao.deleteRecord(id);
    }

    public void deleteTag(String tag) {
        dao.deleteTag(tag);
    }

    public void updateNamed(int id, String name) {
        dao.updateNamed(id, name);
    }

    public void insertSelection(SelectionItem item) {
        dao.insertSelection(item);
    }

    public void insertSelections(Collection collection) {
        dao.insertSelections(collection);
    }

    public void insertInfo(DownloadInfo info) {
        dao.insertInfo(info);
    }

    public void clearSelections() {
        dao.clearSelections();
    }

    public void updateHost(int id, String host) {
        dao.updateHost(id, host);
    }

    /**
     * The only wrapper that declares a checked exception; whatever the dao throws goes straight to
     * the caller.
     */
    public void insertDomain(DomainMapping domainMapping, String pageHost) throws Exception {
        dao.insertDomain(domainMapping, pageHost);
    }

    public boolean hasSavedPage(SavedPage savedPage) {
        return dao.hasSavedPage(savedPage);
    }

    public void updateSelection(SelectionItem item) {
        dao.updateSelection(item);
    }

    public void deleteSelection(SelectionItem item) {
        dao.deleteSelection(item);
    }

    public void putPair(String f, String s) {
        dao.putPair(f, s);
    }

    public void putTriple(String f, String key, String line) {
        dao.putTriple(f, key, line);
    }

    public synchronized void putLong(String key, long value) {
        dao.putLong(key, value);
    }

    public void putSetPair(Set first, String k, String v) {
        dao.putSetPair(first, k, v);
    }

    public boolean hasMap(String key, Map map) {
        return dao.hasMap(key, map);
    }

    public void putRange(long start, long end) {
        dao.putRange(start, end);
    }

    /**
     * Forwards all sixteen arguments in order; sent, total and tot are adjacent longs, so a call
     * with two of them swapped still compiles.
     */
    public synchronized void insertDetailed(String key, int state, long sent, long total, long tot, String model, String subKey, long lastBuy, String platform, String osv, int type, boolean val, String channel, long time, int number, String code) {
        dao.insertDetailed(key, state, sent, total, tot, model, subKey, lastBuy, platform, osv, type, val, channel, time, number, code);
    }

    public void putCollection(Collection collection) {
        dao.putCollection(collection);
    }

    public void putCollectionAll(Collection collection) {
        dao.putCollectionAll(collection);
    }

    public void putInfoName(DownloadInfo downloadInfo, String name) {
        dao.putInfoName(downloadInfo, name);
    }

    public void putMapAll(Map map) {
        dao.putMapAll(map);
    }

    public synchronized void storeInfo(DownloadInfo info) {
        dao.storeInfo(info);
    }

    public synchronized void storeById(String sql, int typeId) {
        dao.storeById(sql, typeId);
    }

    public synchronized void storeList(List infos, int typeId) {
        dao.storeList(infos, typeId);
    }

    public boolean hasStored(String url, int typeId) {
        return dao.hasStored(url, typeId);
    }

    public void storeCollection(Collection collection) {
        dao.storeCollection(collection);
    }

    public void storeMap(Map map) {
        dao.storeMap(map);
    }

    public void storeAll(List infos) {
        dao.storeAll(infos);
    }

    public synchronized void storeWith(String uri, DownloadInfo info, List threads) {
        dao.storeWith(uri, info, threads);
    }

    public boolean hasRecord(String tableName) {
        return dao.hasRecord(tableName);
    }

    public synchronized void storeCount(String taskId, int count) {
        dao.storeCount(taskId, count);
    }

    public synchronized void storeThread(ThreadInfo threadInfo, DownloadInfo info) {
        dao.storeThread(threadInfo, info);
    }

    public void storeSettings(WebsiteSettingsInfo settings) {
        dao.storeSettings(settings);
    }

    public void insertRaw(long time, String url, int type, boolean b1, boolean b2) {
        dao.insertRaw(time, url, type, b1, b2);
    }

    public void insertSelectionOnly(SelectionItem item) {
        dao.insertSelectionOnly(item);
    }
}
