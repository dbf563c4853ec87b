/*
 * Keeps one process-wide registry of live download tasks, a concurrent map from tag to
 * DownloadControl, and forwards record queries, updates and deletions to a DownloadManager2
 * repository. A download starts only after canStart accepts its tag. Its listener is wrapped in a
 * DownloadEventDispatcher, and the new DownloadTaskImpl is put in the map before it is started; it
 * later reports back through onTaskFinished. Pause, cancel and the running check drop entries from
 * the map. Methods that read the repository field directly need init or getRepository to have run
 * first, or they throw NullPointerException.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager implements DownloadControl.TaskListener {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static DownloadManager instance = null;

    /**
     * Null until init or getRepository sets it; methods that use this field without calling
     * getRepository depend on that.
     */
    public DownloadManager2 repository;
    /**
     * Values are DownloadControl tasks keyed by tag. Being concurrent, the map lets onTaskFinished
     * and pause remove entries while stopAll, resumeAll or releaseAll are iterating, without a
     * ConcurrentModificationException.
     */
    public final ConcurrentHashMap tasks;

    public DownloadManager() {
        tasks = new ConcurrentHashMap();
    }

    public static DownloadManager getInstance() {

        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (DownloadManager.instance == null) {
            Class clazz = DownloadManager.class;

            synchronized (clazz) {
                if (DownloadManager.instance == null) {

                    DownloadManager.instance = new DownloadManager();
                }
            }
        }

        return DownloadManager.instance;
    }

    public long getContentLength(String tag) {
        // -1L (all bits set) is returned when no task is tracked for the tag or when reading the
        // length throws.
        long length = 0xFFFFFFFFFFFFFFFFL;

        try {
            // A null tag makes ConcurrentHashMap.get throw; the catch turns that into the -1
            // result.
            DownloadControl task = (DownloadControl)this.tasks.get(tag);
            if(task != null) {
                length = task.getLength();
            }
        }
        catch(Throwable ignored) {
        }

        return length;
    }

    public List queryList(Context context, ArrayList list) {
        return this.repository.queryDownloadInfos(context, list);
    }

    public List queryAll(Context context) {

        return this.repository.queryDownloadInfos(context, null);
    }

    public boolean isRunning(String tag) {
        boolean running = false;
        try {
            // Untracked tags report false without changing the map.
            if(!this.tasks.containsKey(tag)) {
                return running;
            }

            DownloadControl task = (DownloadControl) this.tasks.get(tag);
            if(task != null && task.isRunning()) {
                return true;
            } else {
                // A tracked task that is not running is killed and dropped here, so this check has
                // side effects, and a later canStart for the tag returns true.
                if(task != null) {
                    task.kill();
                }
                this.tasks.remove(tag);
                return running;
            }
        }
        catch(Throwable error) {
            // On any exception, the answer falls back to whether the map still holds the tag.
            running = this.tasks.containsKey(tag);
        }

        return running;
    }

    public List queryByIds(List ids) {

        return this.repository.queryByTags(ids);
    }

    public List queryByStatus(int[] statuses, boolean include) {
        // A record is kept when its status is among the given ones (include) or is not (!include).
        List result = new ArrayList();
        // Every record from getDownloads(false) is scanned, and the filter runs in memory.
        for (Object item : this.repository.getDownloads(false)) {
            DownloadInfo info = (DownloadInfo) item;
            boolean listed = false;
            for (int status : statuses) {
                if (info.getStatus() == status) {
                    listed = true;
                    break;
                }
            }
            // Example: statuses {2, 3}, record status 3, include true gives listed true, which
            // equals include, so the record is kept; with include false it is dropped. An empty
            // statuses array keeps every record when include is false and none when it is true.
            if (listed == include) {
                result.add(info);
            }
        }
        return result;
    }

    public Set queryKeys(String tag, String key) {

        return this.repository.getDownloadNames(tag, key);
    }

    public DownloadInfo queryInfo(String tag) {

        return this.repository.getDownloadInfo(tag);
    }

    public List queryFinished(boolean finished) {
        List result = new ArrayList();
        for (Object item : this.repository.getDownloads(false)) {
            DownloadInfo info = (DownloadInfo) item;
            // Keeps the records whose completion flag equals finished: true returns the completed
            // ones, false all the others.
            if (info.isCompleted() == finished) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Only the stored record is deleted; a task tracked in the map under this tag stays there.
     */
    public void remove(String tag) {
        this.repository.deleteByTag(tag);
    }

    public void removeAll(List tags) {
        this.repository.deleteThreadsAndDownloads(tags);
    }

    public void download(Context context, DownloadRequest request, String id, TorrentEventListener listener) {
        // When canStart refuses, the method returns silently; canStart throws instead when a
        // stopped task still holds the tag.
        if(!this.canStart(id, false)) {
            return;
        }

        DownloadEventDispatcher dispatcher = new DownloadEventDispatcher(listener);
        // Passes the repository field as it is, so init or getRepository must have run before this
        // call.
        DownloadTaskImpl task = new DownloadTaskImpl(context, request, dispatcher, this.repository, id, this);
        // The task is registered before it starts, so if it finishes at once, onTaskFinished finds
        // and removes it rather than leaving a stale entry behind.
        this.tasks.put(id, task);
        task.startDownload();
    }

    public List queryByTag(String tag) {

        return this.repository.getThreadInfos(tag);
    }

    public TreeMap queryMap(String tag, String key) {
        return this.repository.getDownloadsByPath(tag, key);
    }

    /**
     * Same as the first overload, except that force is passed on to canStart and the task is
     * started through DownloadControl.start.
     */
    public void download(Context context, DownloadRequest request, String id, TorrentEventListener listener, boolean force) {
        if(!this.canStart(id, force)) {
            return;
        }

        DownloadEventDispatcher dispatcher = new DownloadEventDispatcher(listener);
        DownloadControl task = new DownloadTaskImpl(context, request, dispatcher, this.repository, id, this);
        this.tasks.put(id, task);
        task.start();
    }

    /**
     * The database front end (the repository), created on first use like getRepository.
     */
    public DownloadManager2 getDatabase() {
        return getRepository();
    }

    public DownloadManager2 getRepository() {
        // Lazily fills the shared field from the application context, which also satisfies the
        // methods that read the field directly.
        if(this.repository == null) {
            this.repository = DownloadManager2.getInstance(AppUtils.getAppContext());
        }
        return this.repository;
    }

    public boolean cancel(String tag, boolean force) {
        // Returns false for an untracked tag. Otherwise the task is cancelled with the given
        // force, and the tag is dropped from the map.
        if(!this.tasks.containsKey(tag)) {
            return false;
        }

        boolean cancelled = false;
        DownloadControl task = (DownloadControl)this.tasks.get(tag);
        if(task != null) {
            task.cancel(force);
            cancelled = true;
        }

        this.tasks.remove(tag);

        return cancelled;
    }

    @Override
    public void onTaskFinished(String tag, DownloadControl task) {
        // The two-argument remove drops the entry only while it still maps to this task, so an old
        // task that is finishing cannot evict a newer task registered under the same tag.
        this.tasks.remove(tag, task);
    }

    /**
     * Outcomes: an untracked tag gives true. A tracked running task gives false and is logged. A
     * tracked stopped task throws IllegalStateException unless force is set, in which case it also
     * gives false. A tag removed between the two map lookups gives true.
     */
    public final boolean canStart(String tag, boolean force) {
        if(!this.tasks.containsKey(tag)) {
            return true;
        }


        DownloadControl task = (DownloadControl)this.tasks.get(tag);
        if(task != null) {
            if(!task.isRunning() && !force) {
                throw new IllegalStateException("Downloader instance with same tag has not been destroyed!");
            }

            Logger3.log("Task has been started!");

            return false;
        }

        return true;
    }

    public boolean isTagged(String tag) {
        // Reads the repository field directly.
        return this.repository.hasDownload(tag);
    }

    public void stopAll() {
        // Each tracked task is stopped but stays in the map.
        Iterator iterator = this.tasks.values().iterator();
        while(iterator.hasNext()) {
            ((DownloadControl)iterator.next()).stop();
        }
    }

    public void resumeAll() {
        // Each tracked task is resumed; the map is left unchanged.
        Iterator iterator = this.tasks.values().iterator();
        while(iterator.hasNext()) {
            ((DownloadControl)iterator.next()).resume();
        }
    }

    public void releaseAll() {
        // Each tracked task is released, but none is removed from the map.
        Iterator iterator = this.tasks.values().iterator();
        while(iterator.hasNext()) {
            ((DownloadControl)iterator.next()).release();
        }
    }

    public void setStatus(List tags, int status) {
        this.repository.updateStateByTags(tags, status);
    }

    public void setStatus(String tag, int status) {
        this.repository.updateState(tag, status);
    }

    /**
     * Only a running task is paused, but any tracked tag is removed from the map, so a stopped
     * task is forgotten without a pause call. The result says whether pause was called.
     */
    public boolean pause(String tag) {
        if(!this.tasks.containsKey(tag)) {
            return false;
        }


        boolean paused = false;
        DownloadControl task = (DownloadControl)this.tasks.get(tag);
        if(task != null && task.isRunning()) {
            task.pause();
            paused = true;
        }

        this.tasks.remove(tag);

        return paused;
    }

    public void removeQuietly(String tag) {
        // Only the map entry goes and the task itself is not stopped. Exceptions, such as the one
        // ConcurrentHashMap throws for a null key, are swallowed.
        try {
            this.tasks.remove(tag);
        }
        catch(Exception ignored) {
        }
    }

    public void init(Context context) {
        // Binds the repository with the caller's context instead of the application context that
        // getRepository uses.
        this.repository = DownloadManager2.getInstance(context);
    }

    public void download(Context context, DownloadRequest request, boolean enabled, boolean challengeResponse, String id, TorrentEventListener listener) {
        if(!this.canStart(id, false)) {
            return;
        }

        DownloadEventDispatcher dispatcher = new DownloadEventDispatcher(listener);
        DownloadTaskImpl task = new DownloadTaskImpl(context, request, dispatcher, this.repository, id, this);
        this.tasks.put(id, task);
        // The target folder is the config's custom dir when useCustomDir(true) returns true,
        // otherwise its default dir; the two flags are passed through unchanged.
        task.execute(request.getConfig().useCustomDir(true) ? request.getConfig().getCustomDir() : request.getConfig().getDefaultDir(), enabled, challengeResponse);
    }

    // The names below are the ones the service and the screens call.

    public boolean hasTask(String tag) {
        // Membership only; unlike isRunning, this neither checks the task nor prunes it.
        return this.tasks.containsKey(tag);
    }

    public boolean isActive(String tag) {
        // Like the two aliases below, this delegates to isRunning, so a stopped task is killed and
        // forgotten as a side effect.
        return isRunning(tag);
    }

    public boolean isDownloadActive(String tag) {
        return isRunning(tag);
    }

    public boolean isTaskRunning(String tag) {
        return isRunning(tag);
    }

    // Forgets the task of the tag; its record stays.
    public void removeTask(String tag) {
        removeQuietly(tag);
    }

    public boolean stopTask(String tag) {
        // Delegates to pause, so the task is also dropped from the map.
        return pause(tag);
    }

    public boolean cancelTask(String tag, boolean force) {
        return cancel(tag, force);
    }

    public boolean cancelDownload(String tag) {
        // Cancels without force.
        return cancel(tag, false);
    }

    public boolean cancel(String tag) {
        return cancel(tag, false);
    }

    public DownloadInfo findByUuid(String tag) {
        return getRepository().getDownloadInfo(tag);
    }

    // The records of the given ids (a list the user started, deleted or forced).
    public List loadDownloads(int[] ids, boolean include) {
        return getRepository().getDownloadInfos(ids, include);
    }

    // Every record that has not completed.
    public List getResumableDownloads(Context context) {
        // The bare getRepository call makes sure the field is set, because queryFinished reads it
        // directly.
        getRepository();
        return queryFinished(false);
    }

    public List getDownloads(Context context, ArrayList list) {
        // Fills the repository field before queryList reads it.
        getRepository();
        return queryList(context, list);
    }

    public List getDownloads(boolean includeThreads) {
        return getRepository().getDownloads(includeThreads);
    }

    public void updateStatuses(List tags, int status) {
        // Fills the repository field before setStatus reads it.
        getRepository();
        setStatus(tags, status);
    }

    // These delete the record of the tag (and its parts) from the database.
    public void removeRecord(String tag) {
        getRepository().deleteByTag(tag);
    }

    public void removeDownload(String tag) {
        getRepository().deleteByTag(tag);
    }

    public void removeDownloadUrl(String tag) {
        getRepository().deleteByTag(tag);
    }

    public void deleteDownload(String tag) {
        getRepository().deleteByTag(tag);
    }

    public void deleteRecord(String tag) {
        getRepository().deleteByTag(tag);
    }

    public void deleteDownloadFromDb(String tag) {
        getRepository().deleteByTag(tag);
    }

    public boolean hasDownload(String tag) {
        // Same repository check as isTagged, but it first makes sure the repository is set.
        return getRepository().hasDownload(tag);
    }

    public boolean isInDatabase(String tag) {
        return getRepository().hasDownload(tag);
    }

    public boolean isUrlAdded(String url) {
        // All the URL checks here and below ask the repository's isDuplicate.
        return getRepository().isDuplicate(url);
    }

    public boolean hasUrl(String url) {
        return getRepository().isDuplicate(url);
    }

    public boolean containsUrl(String url) {
        return getRepository().isDuplicate(url);
    }

    public boolean contains(String url) {
        return getRepository().isDuplicate(url);
    }

    // The stored downloads whose file has this name.
    public List getListByKey(String name) {
        return getRepository().getDownloadInfosByName(name);
    }

    // Marks the record of the tag as scheduled (1) or not (0).
    public void setMarked(String tag, int scheduled) {
        getRepository().updateScheduled(tag, scheduled);
    }

    // The database front end under the names the screens use.
    public DownloadManager2 getDownloadManager() {
        return getRepository();
    }

    public DownloadManager2 getSession() {
        return getRepository();
    }

    // The add-link path asks this manager for the known URLs and to store a new download.
    public DownloadManager getTaskManager() {
        return this;
    }

    // The URLs of the stored downloads and of the downloads running now.
    public Set getActiveUrls() {
        // Copies the saved URLs into a new HashSet, so adding the running tasks' URLs never
        // changes the collection the repository returned. A URL present in both collapses to one
        // entry.
        Set urls = new java.util.HashSet(getRepository().getSavedUrls());
        for (Object task : this.tasks.values()) {
            // Only DownloadTaskImpl tasks expose info; other DownloadControl kinds add nothing.
            if (task instanceof DownloadTaskImpl) {
                urls.add(((DownloadTaskImpl) task).info.getUrl());
            }
        }
        return urls;
    }

    // Stores a new download (and its parts, when given); false when it could not be saved.
    public boolean addTask(DownloadInfo info, List threads) {
        return getRepository().saveInfoAndThreads(info, threads);
    }

    public boolean isUrlInDownloads(String url) {
        return getRepository().isDuplicate(url);
    }

    // Stops and forgets the running task of the download with this id, before it is started anew.
    public void removeById(int id) {
        // Loops over a snapshot of the keys because entries are removed inside the loop. Every
        // task whose info has this id is killed and removed, not only the first.
        for (Object key : new ArrayList(this.tasks.keySet())) {
            Object task = this.tasks.get(key);
            if (task instanceof DownloadTaskImpl && ((DownloadTaskImpl) task).info.getId() == id) {
                ((DownloadTaskImpl) task).kill();
                this.tasks.remove(key);
            }
        }
    }

    public void removeById(String tag) {
        // Removes the entry first and then kills whatever task was mapped; an untracked tag does
        // nothing.
        DownloadControl task = (DownloadControl) this.tasks.remove(tag);
        if (task != null) {
            task.kill();
        }
    }

    // Creates the folder of the download with this tag (running or stored), or the folder given
    // as a path.
    public boolean ensureDirectory(String tag) {
        String directory = null;
        // Resolution order: the directory of a tracked DownloadTaskImpl; otherwise, for a tag that
        // does not start with "/" or "content:", the stored record's directory; otherwise the tag
        // itself as the path. Example: "/a/b" is used as given, while an id with no record gives
        // false. A null tag also ends in false.
        Object task = tag == null ? null : this.tasks.get(tag);
        if (task instanceof DownloadTaskImpl) {
            directory = ((DownloadTaskImpl) task).info.getDirectory();
        } else if (tag != null && !tag.startsWith("/") && !tag.startsWith("content:")) {
            DownloadInfo info = getRepository().getDownloadInfo(tag);
            directory = info != null ? info.getDirectory() : null;
        } else {
            directory = tag;
        }
        if (directory == null || directory.length() == 0) {
            return false;
        }
        SmartFile folder = new SmartFile(directory);
        // True when the folder already exists or mkdirs creates it.
        return folder.exists() || folder.mkdirs();
    }

    // Lets the paused parts of the tracked downloads run again (a data limit was lifted).
    public void startQueue() {
        resumeAll();
    }

    // The battery is low: the downloads whose settings stop on a low battery are paused.
    public void onLowBattery() {
        Context context = AppUtils.getAppContext();
        // Uses a snapshot of the keys because pause removes entries during the loop.
        for (Object key : new ArrayList(this.tasks.keySet())) {
            Object task = this.tasks.get(key);
            if (task instanceof DownloadTaskImpl && ((DownloadTaskImpl) task).isRunning()
                    && ((DownloadTaskImpl) task).isLowBattery(context)) {
                pause((String) key);
            }
        }
    }

    // The network changed: every running part checks whether its download may still use it.
    public void onConnectivityChanged() {
        for (Object task : this.tasks.values()) {
            if (task instanceof DownloadTaskImpl && ((DownloadTaskImpl) task).isRunning()) {
                // The catch is per task, so one failing task does not stop the others from being
                // notified. A throw still skips the remaining parts of that same task.
                try {
                    for (DownloadTask3 part : ((DownloadTaskImpl) task).subTasks) {
                        part.onNetworkChanged();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // The link of a running download turned out to be a torrent: its HTTP task ends and is
    // forgotten, the torrent engine takes the download over.
    public void refreshTorrent(String uri) {
        // Matches the uri against each task's URL or its map key; a null uri matches nothing.
        for (Object key : new ArrayList(this.tasks.keySet())) {
            Object task = this.tasks.get(key);
            if (task instanceof DownloadTaskImpl && uri != null
                    && (uri.equals(((DownloadTaskImpl) task).info.getUrl()) || uri.equals(key))) {
                ((DownloadTaskImpl) task).kill();
                this.tasks.remove(key);
            }
        }
    }

    // Drops the stored parts of the download (its record stays), before it is written again.
    public void deleteThreads(String tag) {
        getRepository().deleteThreads(tag);
    }
}
