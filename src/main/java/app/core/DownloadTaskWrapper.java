/*
 * Wraps one jlibtorrent TorrentHandle together with its DownloadInfo record. It turns the engine's
 * live status into fields of DownloadInfo and its Torrent, and passes control calls (pause,
 * resume, remove, recheck, trackers, rate limits) on to the handle. The main path is update(),
 * which reads status, file progress and priorities from the handle, picks a status code, and fills
 * sizes, rates, peer counts, trackers and ETA into info through the other getters. Most methods
 * treat a null or invalid handle as a no-op that returns zero, so a handle can be attached later
 * with setHandle. Resume data is requested through the throttled saveResumeData and written out by
 * onResumeDataSaved when the engine's alert arrives.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Peer;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.TorrentFile;
import com.aspsine.multithreaddownload.Tracker;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.SessionHandle;
import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.TorrentStatus;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.alerts.SaveResumeDataAlert;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.announce_entry;
import com.frostwire.jlibtorrent.swig.announce_entry_vector;
import com.frostwire.jlibtorrent.swig.byte_vector;
import com.frostwire.jlibtorrent.swig.peer_info_vector;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class  DownloadTaskWrapper {

    public final Context context;
    public final TorrentEngine session;
    /**
     * Not final: it is null when built with the first constructor until setHandle attaches one.
     * Most queries below check for a null or invalid handle first and then return 0, false or
     * null.
     */
    public TorrentHandle handle;
    public final DownloadInfo info;

    // Torrent state flags.
    public volatile boolean ready = false;
    public volatile boolean stalled = false;
    public volatile boolean seeding = false;
    public volatile boolean preparing = false;
    public volatile boolean finishing = false;
    public volatile boolean queued = false;
    public volatile boolean checking = false;
    public volatile boolean uploadPaused = false;
    public volatile boolean active = false;
    public volatile boolean reannounce = false;
    /**
     * Milliseconds of the last accepted resume-data request; starting at 0 lets the first unforced
     * saveResumeData call through.
     */
    public volatile long lastResumeDataTime;

    /**
     * Leaves handle null, so until setHandle is called the handle-dependent getters return their
     * zero values and pause, resume and remove do nothing.
     */
    public DownloadTaskWrapper(Context context, TorrentEngine session, DownloadInfo info) {
        this.context = context;
        this.session = session;
        this.handle = null;
        this.info = info;
    }

    public DownloadTaskWrapper(Context context, TorrentEngine session, TorrentHandle handle, DownloadInfo info) {
        this.context = context;
        this.session = session;
        this.handle = handle;
        this.info = info;
    }

    public boolean isActive() {
        return active;
    }

    // What DownloadService already told about this torrent, so each state is notified once.
    public volatile boolean pausedNotified;
    public volatile boolean stoppedNotified;
    public volatile boolean seedingNotified;
    public volatile boolean finishedNotified;
    // Set while the torrent is being removed on request, so the removal is reported as wanted.
    public volatile boolean removePending;
    // Added from resume data when the engine started, not by a new request.
    public volatile boolean restored;

    /**
     * getUuid and getUrl both return info's key.
     */
    public String getUuid() {
        return info.getKey();
    }

    public boolean isPausedNotified() {
        return pausedNotified;
    }

    public void setPausedNotified(boolean notified) {
        pausedNotified = notified;
    }

    public boolean isStoppedNotified() {
        return stoppedNotified;
    }

    public void setStoppedNotified(boolean notified) {
        stoppedNotified = notified;
    }

    public boolean isSeedingNotified() {
        return seedingNotified;
    }

    public void setSeedingNotified(boolean notified) {
        seedingNotified = notified;
    }

    public boolean isFinishedNotified() {
        return finishedNotified;
    }

    public void setFinishedNotified(boolean notified) {
        finishedNotified = notified;
    }

    public boolean isRemovePending() {
        return removePending;
    }

    public void setRemovePending(boolean pending) {
        removePending = pending;
    }

    public boolean isRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    // Pauses the torrent and keeps it in the session.
    public void stop() {
        pause();
    }

    // Pauses the torrent and takes it out of the session; its files stay.
    public void cancel() {
        // Set before pause and remove, so it is already true by the time either call takes effect.
        removePending = true;
        pause();
        remove(false);
    }

    public TorrentHandle getHandle() {
        return handle;
    }

    /**
     * Builds one TorrentFile per file in the torrent's metadata, or returns null when the handle
     * is unusable or the metadata is missing or empty. Each file's priority comes from info under
     * its path, defaulting to NORMAL, and its downloaded bytes come from fileProgress at the same
     * index. Indices past the end of fileProgress count as 0, so a shorter array is tolerated.
     */
    public final TorrentFile[] buildTorrentFiles(long[] fileProgress) {
        TorrentFile[] files = null;
        if (handle == null || !handle.isValid()) {
            return files;
        }
        TorrentInfo meta = handle.torrentFile();
        FileStorage storage = meta == null ? null : meta.files();
        int size = storage == null ? 0 : storage.numFiles();
        if (size <= 0) {
            return null;
        }
        files = new TorrentFile[size];
        for (int i = 0; i < size; i++) {
            String name = storage.fileName(i);
            String path = storage.filePath(i);
            long bytes = storage.fileSize(i);
            Priority priority = info.getFilePriority(path, Priority.NORMAL);
            long down = i < fileProgress.length ? fileProgress[i] : 0;
            TorrentFile file = new TorrentFile(i, name, path, down, bytes, priority);
            files[i] = file;
        }
        return files;
    }

    public int getListPeers() {
        return handle == null || !handle.isValid() ? 0 : handle.status().listPeers();
    }

    public int getNumPieces() {
        return handle == null || !handle.isValid() ? 0 : handle.status().numPieces();
    }

    public long getSeedingSeconds() {
        // Divides by 1000 with integer truncation, e.g. 90500 becomes 90.
        return handle == null || !handle.isValid() ? 0 : handle.status().seedingDuration() / 1000;
    }

    /**
     * Sums the downloaded bytes of every file whose priority is not IGNORE. When the arrays line
     * up, index i in each refers to the same file. When they don't, ignored indices are taken from
     * whatever priorities exist and every other progress entry is counted. For example, progress
     * {100, 200, 300} with priorities {IGNORE, NORMAL} gives 500, because file 2 has no priority.
     * A null fileProgress yields 0.
     */
    public long getIncludedSize(long[] fileProgress, Priority[] priorities) {
        long acc = 0;
        if (handle == null || !handle.isValid()) {
            return acc;
        }
        if (priorities == null || fileProgress == null || fileProgress.length != priorities.length) {
            if(fileProgress != null) {
                Set<Integer> ignored = new HashSet<>();
                if (priorities != null) {
                    for(int i = 0; i < priorities.length; i++) {
                        Priority p = priorities[i];
                        if (p == Priority.IGNORE) {
                            ignored.add(i);
                        }
                    }
                }
                for(int i = 0; i < fileProgress.length; i++) {
                    if (!ignored.contains(i)) {
                        acc += fileProgress[i];
                    }
                }
            }
            return acc;
        }
        for(int i = 0; i < fileProgress.length; i++) {
            Priority p = priorities[i];
            if (p != Priority.IGNORE) {
                acc += fileProgress[i];
            }
        }
        return acc;
    }

    /**
     * Returns info's torrent info hash, not a display name; update writes the display name into
     * info's file name instead.
     */
    public String getName() {
        return info.getTorrentInfoHash();
    }

    /**
     * Size of the wanted files. With one priority per file it adds the sizes of the non-IGNORE
     * files: sizes 10, 20, 30 with NORMAL, IGNORE, NORMAL give 40. A null or wrong-length array
     * falls back to the torrent's full size. Returns 0 with no handle or no metadata.
     */
    public long getTotalSize(Priority[] priorities) {
        long acc = 0;
        if (this.handle == null) {
            return acc;
        }
        TorrentInfo handleInfo = handle.torrentFile();
        if (handleInfo == null) {
            return acc;
        }
        FileStorage files = handleInfo.files();
        if (priorities == null || priorities.length != handleInfo.numFiles()) {
            return handleInfo.totalSize();
        }
        for(int i = 0; i < priorities.length; i++) {
           if (priorities[i] != Priority.IGNORE) {
               acc += files.fileSize(i);
           }
        }
        return acc;
    }

    /**
     * Upload divided by download, capped at 9999. When the all-time download counter is under 1%
     * of totalDone, totalDone is used instead. For example, upload 500, download 5 and done 1000
     * give 5 < 10, so the ratio is 500 / 1000 = 0.5.
     */
    public double getRatio() {
        if (handle == null || !handle.isValid()) {
            return 0d;
        }
        long upload = getTotalUpload();
        long download = getTotalDownload();
        long realDown = handle.status().totalDone();
        if (download < 0.01 * realDown) {
            download = realDown;
        }

        // With nothing downloaded it returns 0 if nothing was uploaded either; otherwise it
        // returns the cap 9999 instead of dividing by zero.
        if (download == 0) {
            return upload == 0 ? 0d : 9999;
        }
        return Math.min(upload / (double) download, 9999);
    }

    public int getNumPeers() {
        return handle == null || !handle.isValid() ? 0 : handle.status().numPeers();
    }

    public int getNumSeeds() {
        return handle == null || !handle.isValid() ? 0 : handle.status().numSeeds();
    }

    public long getActiveSeconds() {
        return handle == null || !handle.isValid() ? 0 : handle.status().activeDuration() / 1000;
    }

    // Seconds left at the current download rate; -1 while nothing is coming in.
    public long computeEta(long downloaded, long size) {
        // Returns 0, not -1, when the handle is unusable, info is not downloading, or nothing
        // remains. Integer division truncates: 1,000,000 bytes left at 300,000 B/s gives 3
        // seconds.
        if (handle == null || !handle.isValid() || !info.isDownloading()) {
            return 0;
        }
        long remaining = size - downloaded;
        long downloadRate = handle.status().downloadPayloadRate();
        if (remaining <= 0) {
            return 0;
        }
        if (downloadRate <= 0) {
            return -1;
        }
        return remaining / downloadRate;
    }

    /**
     * Asks the handle for all priorities in one call; if that throws, it queries each file
     * separately, using the file count from the torrent's metadata.
     */
    public final Priority[] getFilePriorities() {
        try {
            return handle.filePriorities();
        } catch (Throwable failed) {
            int numFiles = handle.torrentFile().numFiles();
            Priority[] priorities = new Priority[numFiles];
            for(int i = 0; i < numFiles; i++) {
                priorities[i] = handle.filePriority(i);
            }
            return priorities;
        }
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    /**
     * Returns 0 whenever force is true, the torrent is inactive, or the handle is unusable;
     * otherwise it returns the current payload download rate in bytes per second.
     */
    public long getDownloadRate(boolean force) {
        long rate = 0;
        if (handle == null || !handle.isValid() || force || isInactive() || isForced(force)) {
            return rate;
        }
        return handle.status().downloadPayloadRate();
    }

    public void applyNames() {
        AppUtils.applyNames(info.getDirectory(), info.getTorrentInfoHash());
    }

    /**
     * Merges the given URLs into the torrent's tracker list. Existing entries keep their order and
     * come first, then each new URL not already present (exact string match) is appended once. The
     * merged list is copied into info's Torrent as Tracker objects, then replaces the handle's
     * list, and resume data is requested directly, outside the 10-second throttle. Null or empty
     * input does nothing; the handle must already be set.
     */
    public void addTrackers(String[] trackers) {
        if (trackers == null || trackers.length == 0) {
            return;
        }

        announce_entry_vector currentNative = handle.swig().trackers();
        // Uses the trackers from the torrent's metadata when the handle returns none.
        if (currentNative == null) {
            currentNative = handle.torrentFile().swig().trackers();
        }
        announce_entry_vector update = null;
        // URL-to-entry map used to detect duplicates, including repeats within trackers itself.
        Map<String, announce_entry> all;
        if (currentNative == null) {
            update = new announce_entry_vector();
            all = new HashMap<>(trackers.length);
        } else {
            int size = trackers.length + (int)currentNative.size();
            update = new announce_entry_vector();
            all = new HashMap<>(size);
            for(int i = 0; i < currentNative.size(); i++) {
                announce_entry entry = currentNative.get(i);
                String currentUrl = Vectors.byte_vector2ascii(entry.get_url());
                all.put(currentUrl, entry);
                update.push_back(entry);
            }
        }

        for(String url : trackers) {
            if (!all.containsKey(url)) {
                announce_entry newNativeEntry = new announce_entry(Vectors.ascii2byte_vector(url));
                update.push_back(newNativeEntry);
                all.put(url, newNativeEntry);
            }
        }

        // Only needed for deduplication, so it is emptied once the merged vector is built.
        all.clear();

        // Copying into info is best effort: a failure here is swallowed and the handle is still
        // updated below.
        try {
            List<Tracker> temp = new ArrayList<>();
            for(int i = 0; i < update.size(); i++) {
                announce_entry entry = update.get(i);
                Tracker announce = new Tracker(entry);
                temp.add(announce);
            }
            info.getTorrent().setTrackers(temp.toArray(new Tracker[0]));
            temp.clear();
        } catch (Throwable ignored) {}
        handle.swig().replace_trackers(update);
        handle.saveResumeData();
    }

    /**
     * Clears ready, stalled, seeding and preparing, then forces a hash check. With sync set and a
     * finished status, resume(false) runs first, so auto management is cleared and the torrent is
     * unpaused before the check is queued.
     */
    public void recheck(boolean sync) {
        if (handle == null || !handle.isValid()) {
            return;
        }
        clearFlags();
        if (sync && AppUtils.isFinishedStatus(handle.status())) {
            resume(false);
        }
        handle.forceRecheck();
    }

    /**
     * True only when the files-changed signal is set and the torrent is not inactive.
     */
    public boolean isForced(boolean filesChanged) {
        return filesChanged && !isInactive();
    }

    /**
     * Inactive means no handle, a valid handle whose freshly queried status counts as finished, or
     * a session that is paused or not started. A non-null but invalid handle skips the finished
     * test and is judged by the session alone.
     */
    public boolean isInactive() {
        return handle == null || (handle.isValid() && AppUtils.isFinishedStatus(handle.status(true))) || session.isPaused() || !session.isStarted();
    }

    public boolean isChecking() {
        return checking;
    }

    public boolean isPreparing() {
        return preparing;
    }

    /**
     * True only for a valid handle when AppUtils.isTorrentComplete accepts the given progress and
     * priorities; update uses this as its files-changed signal.
     */
    public boolean hasFileChanges(long[] fileProgress, Priority[] priorities) {
        return handle != null && handle.isValid() && AppUtils.isTorrentComplete(handle, fileProgress, priorities, false);
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean isSeeding() {
        return seeding;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isReannounce() {
        return reannounce;
    }

    /**
     * One Tracker per native entry. An entry whose conversion throws leaves a null slot, so
     * callers may find nulls in the array.
     */
    public Tracker[] toTrackers(announce_entry_vector trackers) {
        Tracker[] array = new Tracker[(int)trackers.size()];
        for(int i = 0; i < array.length; i++) {
            try {
                Tracker t = new Tracker(trackers.get(i));
                array[i] = t;
            } catch (Exception e) {
            }
        }
        return array;
    }

    public String getUrl() {
        return info.getKey();
    }

    public long getTotalUpload() {
        return handle == null || !handle.isValid() ? 0 : handle.status().allTimeUpload();
    }

    public boolean isUploadPaused() {
        return uploadPaused;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Because && binds tighter than ||, the test reads (filesChanged && !isForced) || isInactive.
     * Since isForced(true) is the negation of isInactive, the rate is 0 exactly when the torrent
     * is inactive or the handle is unusable.
     */
    public long getUploadRate(boolean filesChanged) {
        long rate = 0;
        if (handle == null || !handle.isValid()) {
            return rate;
        }
        if (filesChanged && !isForced(filesChanged) || isInactive()) {
            return rate;
        } else {
            return handle.status().uploadPayloadRate();
        }
    }

    public boolean isStalled() {
        return stalled;
    }

    public long getTotalDownload() {
        return handle == null || !handle.isValid() ? 0 : handle.status().allTimeDownload();
    }

    public int getListedSeeds() {
        return handle == null || !handle.isValid() ? 0 : handle.status().listSeeds();
    }

    /**
     * When the file count matches, only the downloaded bytes are updated in place, keeping the
     * existing TorrentFile objects and their priorities. Otherwise the array is rebuilt, which
     * sets null files when metadata is missing.
     */
    public final void applyFileProgress(Torrent torrent, long[] fileProgress) {
        if (torrent.getFiles() == null || torrent.getFiles().length != fileProgress.length) {
            torrent.setFiles(buildTorrentFiles(fileProgress));
        } else {
            for(int i = 0; i < torrent.getFiles().length; i++) {
                torrent.getFiles()[i].setDownloaded(fileProgress[i]);
            }
        }
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /**
     * Records the flag on info's Torrent and returns this so calls can be chained.
     */
    public DownloadTaskWrapper setSequential(boolean sequential) {
        this.info.getTorrent().setSequential(sequential);
        return this;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public void setStalled(boolean stalled) {
        this.stalled = stalled;
    }

    public void setSeeding(boolean seeding) {
        this.seeding = seeding;
    }

    /**
     * Passes the given record to info.copyFrom with false; the wrapped info object itself is never
     * replaced, since the field is final.
     */
    public void applyInfo(DownloadInfo info) {
        this.info.copyFrom(info, false);
    }

    // Limit in KiB/s; values outside the accepted range mean unlimited.
    public void setDownloadLimit(int kbLimit) {
        if (handle == null || !handle.isValid()) {
            return;
        }
        // The range is 8 to 10239 KiB/s, converted to bytes: 100 becomes 102400. Anything else,
        // such as 0, 5 or 10240, sets 0, which libtorrent treats as no limit.
        if (kbLimit >= 8 && kbLimit < 10 * 1024) {
            handle.setDownloadLimit(kbLimit * 1024);
        } else {
            handle.setDownloadLimit(0);
        }
    }

    /**
     * Resets only ready, stalled, seeding and preparing; queued, checking, finishing,
     * uploadPaused, active and reannounce keep their values.
     */
    public void clearFlags() {
        setReady(false);
        setStalled(false);
        setSeeding(false);
        setPreparing(false);
    }

    /**
     * Replaces, rather than merges, the handle's trackers with info's announce URLs. Blank URLs
     * and the literal markers REMOVE and ADD (any case) are dropped. Repeats are kept once by
     * exact, case-sensitive comparison, in first-seen order. info's new tracker list is set to
     * null, the result is copied into info's Torrent, and resume data is requested directly,
     * outside the throttle.
     */
    public void updateTrackers() {
        String[] urls = info.getTorrent().getAnnounceUrls();
        if (handle == null || urls == null || !handle.isValid()) {
            return;
        }
        List<String> all = new ArrayList<>();
        for(String url : urls) {
            if (!AppUtils.isBlank(url) && !url.equalsIgnoreCase("REMOVE") && !url.equalsIgnoreCase("ADD")) {
                if(!all.contains(url)) {
                    all.add(url);
                }
            }
        }
        info.getTorrent().setNewTrackerList(null);
        List<AnnounceEntry> announceEntries = new ArrayList<>(all.size());
        for(String url : all) {
            AnnounceEntry ae = new AnnounceEntry(url);
            announceEntries.add(ae);
        }
        try {
            List<Tracker> temp = new ArrayList<>();
            for (AnnounceEntry announceEntry : announceEntries) {
                announce_entry src = announceEntry.swig();
                Tracker t = new Tracker(src);
                temp.add(t);
            }
            Tracker[] trackers = temp.toArray(new Tracker[0]);
            info.getTorrent().setTrackers(trackers);
            temp.clear();
        } catch (Throwable ignored) {}
        handle.replaceTrackers(announceEntries);
        handle.saveResumeData();
    }

    /**
     * Returns false only when there is no usable handle; true means the announce was requested,
     * not that it succeeded.
     */
    public boolean reannounce() {
        if(handle == null || !handle.isValid()) {
            return false;
        }
        handle.forceReannounce();
        return true;
    }

    // Unless forced, resume data is requested at most once every 10 seconds.
    public boolean saveResumeData(boolean force) {
        // Throttle example: a call at 6000 ms after one at 1000 ms is refused, while one at 11000
        // ms passes. The timestamp is advanced before the handle check, so a call that finds no
        // handle still restarts the 10-second window.
        long now = System.currentTimeMillis();
        if(!force && now - lastResumeDataTime < 10000L) {
            return false;
        }
        lastResumeDataTime = now;
        try {
            if (handle != null && handle.isValid()) {
                handle.saveResumeData();
                return true;
            }
        } catch (Exception e) {
            Log.e("DownloadTaskWrapper", "saveResumeData failed", e);
        }
        return false;
    }

    /**
     * Runs when the engine reports saved resume data. It stores info in the database, then
     * bencodes the alert's parameters and writes them to the torrent's resume file. It is skipped
     * for an unusable handle. Any failure is swallowed, so a database error also prevents the file
     * write.
     */
    public void onResumeDataSaved(SaveResumeDataAlert resume) {
        try {
            if (handle != null && handle.isValid()) {
                DownloadManager.getInstance().getDatabase().updateInfo(info);
                byte_vector ret = add_torrent_params.write_resume_data(resume.params().swig()).bencode();
                SmartFile saveTo = new SmartFile(info.getTorrent().getResumeFile());
                saveTo.writeBytes(Vectors.byte_vector2bytes(ret));
            }
        } catch (Throwable ignored) {}
    }

    public void resume(boolean sync) {
        if (handle == null || !handle.isValid()) {
            return;
        }
        torrent_flags_t oldFlags = handle.flags();
        // AUTO_MANAGED is cleared so the session queue does not pause or resume this torrent on
        // its own.
        torrent_flags_t expectedFlags = oldFlags.and_(TorrentFlags.AUTO_MANAGED.inv());
        AppUtils.setFlags(handle, oldFlags, expectedFlags);
        handle.resume();
        // Skipped without metadata, judged from a freshly queried status; force bypasses the
        // 10-second throttle.
        if (sync && handle.status(true).hasMetadata()) {
            saveResumeData(true);
        }
    }

    /**
     * With andFiles true the session also deletes the downloaded files; with false only the
     * torrent is removed. No-op without a usable handle.
     */
    public void remove(boolean andFiles) {
        if (handle == null || !handle.isValid()) {
            return;
        }
        if (andFiles) {
            session.remove(handle, SessionHandle.DELETE_FILES);
        } else {
            session.remove(handle);
        }
    }

    /**
     * Like resume, it clears AUTO_MANAGED so the session queue leaves the torrent paused. It then
     * pauses and forces a resume-data save when metadata exists. It returns whether that save was
     * requested, and false when there is no usable handle or no metadata.
     */
    public boolean pause() {
        if (handle != null && handle.isValid()) {
            torrent_flags_t oldFlags = handle.flags();
            torrent_flags_t expectedFlags = oldFlags.and_(TorrentFlags.AUTO_MANAGED.inv());
            AppUtils.setFlags(handle, oldFlags, expectedFlags);
            handle.pause();
            if(handle.status(true).hasMetadata()) {
                return saveResumeData(true);
            }
        }
        return false;
    }

    /**
     * Synchronized like the two-argument form, so status polls on one wrapper never interleave.
     * The null priorities argument makes update query the handle.
     */
    public synchronized void update(boolean resetPeers) {
        update(resetPeers, null);
    }

    /**
     * Polls the handle and copies its state into info and info's Torrent. A complete torrent is
     * skipped unless resetPeers is set; resetPeers also skips status selection and leaves progress
     * at 0. Any Throwable ends the poll silently, so info can be left partly updated.
     */
    public synchronized void update(boolean resetPeers, Priority[] priorities) {
        try {
            if (info == null || info.getTorrent() == null) {
                return;
            }
            // Every early exit sets progress to 0f before returning.
            if (handle == null || !handle.isValid() || info.isInterrupted()) {
                if (info != null && info.getTorrent() != null) {
                    info.getTorrent().setProgress(0f);
                }
                return;
            }
            if (!resetPeers && info.getTorrent().isComplete()) {
                info.getTorrent().setProgress(0f);
                return;
            }

            int currentSeeds = getNumSeeds();
            int currentPeers = getNumPeers();
            long[] fileProgress = handle.fileProgress();
            // Priorities passed in by the caller save another query of the handle. They need one
            // entry per file to be used per file by getTotalSize and by the aligned path of
            // getIncludedSize.
            Priority[] currentPriorities = priorities == null ? getFilePriorities() : priorities;
            boolean filesChanged = hasFileChanges(fileProgress, currentPriorities);
            boolean forced = isForced(filesChanged);
            long size = getTotalSize(currentPriorities);

            if (resetPeers) {
                info.getTorrent().setProgress(0f);
            } else {
                // The state picks the status code. CHECKING_FILES copies the check progress into
                // the Torrent and sets 133; every other state first resets info's counters and
                // progress.
                TorrentStatus.State state = handle.status().state();
                if (state == TorrentStatus.State.CHECKING_FILES) {
                    float progress = handle.status().progress();
                    info.getTorrent().setProgress(progress);
                    info.setStatus(133);
                } else {
                    info.resetCounters().getTorrent().setProgress(0f);
                    // While metadata is still downloading, only trackers and peers are refreshed;
                    // sizes, rates and ETA are left as they were.
                    if (state == TorrentStatus.State.DOWNLOADING_METADATA) {
                        info.setStatus(134);
                        applyTrackers(info.getTorrent());
                        updatePeers(currentSeeds);
                        return;
                    }
                    // The first match wins, in this order: forced, files changed, checking resume
                    // data, downloading, no connected peers. A state that matches none keeps the
                    // previous status.
                    if (forced) {
                        info.setStatus(135);
                    } else if (filesChanged) {
                        info.setStatus(105);
                    } else if (state == TorrentStatus.State.CHECKING_RESUME_DATA) {
                        info.setStatus(133);
                    } else if (state == TorrentStatus.State.DOWNLOADING) {
                        info.setStatus(104);
                    } else if (currentPeers <= 0) {
                        info.setStatus(137);
                    }
                }
            }
            info.setTotalSize(size);
            info.setSpeed(getDownloadRate(filesChanged));
            // Creation and finish times are stamped once: each is written only while it is still
            // unset (0 or less).
            if (info.getCreatedTime() <= 0) {
                info.setCreatedTime(System.currentTimeMillis());
            }
            if ((filesChanged || forced) && info.getFinishedTime() <= 0) {
                info.setFinishedTime(System.currentTimeMillis());
            }

            TorrentInfo ti = handle.torrentFile();
            String name = ti == null ? handle.name() : ti.name();
            if (ti != null) {
                // Comment and creation date are taken from the metadata only if info has none yet.
                // creationDate is in seconds and is scaled to milliseconds, so 1000 becomes
                // 1000000.
                if (info.getTorrent().getComment() == null) {
                    info.getTorrent().setComment(ti.comment());
                }
                if (info.getTorrent().getCreationDate() <= 0) {
                    info.getTorrent().setCreationDate(ti.creationDate() * 1000);
                }
                info.getTorrent().setNumPieces(ti.numPieces());
                info.getTorrent().setPieceLength(ti.pieceLength());
            }
            // The handle's name replaces the file name unless it is blank or still a magnet URI,
            // checked case-insensitively.
            if (!AppUtils.isBlank(name) && !name.toLowerCase().startsWith("magnet:?")) {
                info.setFileName(name);
            }
            info.getTorrent().setDownloadRate(getDownloadRate(filesChanged));
            info.getTorrent().setUploadRate(getUploadRate(filesChanged));
            info.getTorrent().setTotalUploaded(getTotalUpload());

            int listPeers = getListPeers();
            int listSeeds = getListedSeeds();
            // Seeders and leechers show the larger of the connected and tracker-listed counts: 3
            // connected seeds and 10 listed gives 10.
            int maxSeeds = currentSeeds > listSeeds ? currentSeeds : listSeeds;
            int maxPeers = currentPeers > listPeers ? currentPeers : listPeers;
            info.getTorrent().setLeechers(maxPeers);
            info.getTorrent().setSeeders(maxSeeds);
            info.getTorrent().setConnectedPeers(currentPeers);
            info.getTorrent().setConnectedSeeds(currentSeeds);
            info.getTorrent().setRatio(getRatio());
            info.getTorrent().setActiveTime(getActiveSeconds());
            info.getTorrent().setSeedingTime(getSeedingSeconds());
            info.getTorrent().setHavePieces(getNumPieces());

            applyTrackers(info.getTorrent());
            double availability = updatePeers(currentSeeds);
            info.getTorrent().setAvailability(availability);

            long downloaded = getIncludedSize(fileProgress, currentPriorities);
            // Progress is written when something is downloaded or nothing was stored yet, so a 0
            // reading does not overwrite a nonzero stored count. While status is 133 or 136 the
            // stored byte count is frozen, and the ETA uses the stored value rather than the fresh
            // sum.
            if (downloaded > 0 || info.getDownloadedBytes() == 0) {
                if (info.getStatus() != 133 && info.getStatus() != 136) {
                    info.setDownloadedBytes(downloaded);
                }
                applyFileProgress(info.getTorrent(), fileProgress);

                info.getTorrent().setEtaSeconds(computeEta(info.getDownloadedBytes(), size));
            }
        } catch (Throwable ignored) {}
    }

    public void setHandle(TorrentHandle handle) {
        this.handle = handle;
    }

    /**
     * With stats enabled and peers connected, it also replaces info's Torrent peer list with a
     * fresh Peer array.
     */
    public double updatePeers(int seeds) {
        double availability = 0d;
        if (handle == null || !handle.isValid() || !AppUtils.getSettings(context).isPeerStatsEnabled()) {
            // Returns the seed count when peer stats are off or no peers are connected. Otherwise
            // it returns the sum of progress over peers where seed is true.
            return (double) seeds;
        }
        double maxProgress = 0;
        peer_info_vector peerList = new peer_info_vector();
        handle.swig().get_peer_info(peerList);
        int recordSize = (int)peerList.size();
        if (recordSize <= 0) {
            return (double) seeds;
        }
        Peer[] peers = new Peer[recordSize];
        // A peer whose conversion throws leaves a null slot in the stored array and adds nothing
        // to the sum; seeds reporting progress 1.0 and 1.0 give 2.0.
        for(int i = 0; i < peers.length; i++) {
            try {
                Peer p = new Peer(peerList.get(i));
                peers[i] = p;
                if(p.isSeed()) {
                    availability += p.getProgress();
                } else {
                    if (p.getProgress() > maxProgress) {
                        maxProgress = p.getProgress();
                    }
                }
            } catch (Exception e) {
            }
        }
        info.getTorrent().setPeers(peers);
        return availability;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    /**
     * Rebuilds the Tracker array when its count differs from the handle's list; otherwise it
     * updates each entry in place by index, so the order must match. The handle must be set, since
     * it is not checked here.
     */
    public final void applyTrackers(Torrent torrent) {
        announce_entry_vector entryVector = handle.swig().trackers();
        if (torrent.getTrackers() == null || torrent.getTrackers().length != entryVector.size()) {
            torrent.setTrackers(toTrackers(entryVector));
        } else {
            for(int i = 0; i < torrent.getTrackers().length; i++) {
                torrent.getTrackers()[i].update(entryVector.get(i));
            }
        }
    }

    // Limit in KiB/s; values outside the accepted range mean unlimited.
    public void setUploadLimit(int kbLimit) {
        if (handle == null || !handle.isValid()) {
            return;
        }
        // The range is 1 to 10239 KiB/s, so unlike the download limit, 1 to 7 are accepted. For
        // example, 5 becomes 5120 bytes per second, while 0 means no limit.
        if (kbLimit >= 1 && kbLimit < 10 * 1024) {
            handle.setUploadLimit(kbLimit * 1024);
        } else {
            handle.setUploadLimit(0);
        }
    }

    public void setReannounce(boolean reannounce) {
        this.reannounce = reannounce;
    }

    /**
     * Stores the given text through the Torrent's setInfoHash.
     */
    public void setMessage(String message) {
        info.getTorrent().setInfoHash(message);
    }
}
