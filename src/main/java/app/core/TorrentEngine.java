package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.SessionManager;
import com.frostwire.jlibtorrent.Sha1Hash;
import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.swig.ip_filter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The torrent session of DownloadService: one libtorrent session (SessionManager) holding a
 * DownloadTaskWrapper for every torrent download, keyed by the download's key. The service starts
 * it on the first torrent (startEngine) and shuts it down with the service; the engine tells the
 * registered DownloadListener4 about tasks added, stopped, removed and updated.
 */
public class TorrentEngine extends SessionManager {
    private static volatile TorrentEngine instance;

    public Context context;
    public final ConcurrentHashMap<String, DownloadTaskWrapper> tasks = new ConcurrentHashMap<>();
    public final Set<String> stopping = ConcurrentHashMap.newKeySet();
    public final CopyOnWriteArrayList<DownloadListener4> listeners = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean released = true;
    public volatile boolean busy;
    public volatile ip_filter filter;

    public static TorrentEngine getInstance() {
        if (instance == null) {
            synchronized (TorrentEngine.class) {
                if (instance == null) {
                    instance = new TorrentEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the libtorrent session; throws when the native library is not available.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (!isRunning()) {
            start();
        }
        released = false;
        if (filter != null) {
            applyFilter(filter);
        }
    }

    public void addListener(DownloadListener4 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void postDelayed(long delayMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayMillis);
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * The session counts as started while it runs and has not been shut down.
     */
    public boolean isStarted() {
        return !released && isRunning();
    }

    /**
     * True while the task states are being refreshed.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Saves the resume data of every torrent and stops the session; a new instance is made on the
     * next getInstance.
     */
    public void shutdown() {
        released = true;
        for (DownloadTaskWrapper wrapper : tasks.values()) {
            try {
                wrapper.saveResumeData(true);
            } catch (Throwable ignored) {
            }
        }
        tasks.clear();
        stopping.clear();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        try {
            if (isRunning()) {
                stop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        synchronized (TorrentEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * The battery is low: every torrent is paused (the session keeps its state).
     */
    public void onLowBattery() {
        if (isStarted()) {
            pause();
        }
    }

    /**
     * The network changed: the listen sockets are opened again on the new interfaces, and a
     * session paused for a low battery goes on once the battery is no longer low.
     */
    public void onConnectivityChanged() {
        if (isStarted()) {
            reopenNetworkSockets();
            if (isPaused()) {
                for (DownloadListener4 listener : listeners) {
                    if (!listener.isLowBattery(context)) {
                        resume();
                        break;
                    }
                }
            }
        }
    }

    public void applyFilter(ip_filter ipFilter) {
        filter = ipFilter;
        if (ipFilter != null && isStarted()) {
            swig().set_ip_filter(ipFilter);
        }
    }

    public void addTorrent(DownloadInfo info) {
        submit(info);
    }

    public void startTorrent(DownloadInfo info) {
        submit(info);
    }

    /**
     * Starts (or resumes) the torrent of this download: a .torrent file path or a magnet link in
     * the download's url, else a magnet link built from its info hash.
     */
    public void submit(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getKey())) {
            return;
        }
        stopping.remove(info.getKey());
        DownloadTaskWrapper wrapper = tasks.get(info.getKey());
        if (wrapper != null && wrapper.getHandle() != null && wrapper.getHandle().isValid()) {
            wrapper.resume(false);
            notifyResumed(wrapper);
            return;
        }
        File saveDir = new File(info.getDirectory());
        TorrentHandle handle = null;
        String url = info.getUrl();
        if (!TextUtils.isEmpty(url) && !url.startsWith("magnet:") && new File(url).isFile()) {
            TorrentInfo torrentInfo = new TorrentInfo(new File(url));
            download(torrentInfo, saveDir);
            handle = find(torrentInfo.infoHash());
        } else {
            String hash = info.getTorrentInfoHash();
            String magnet = !TextUtils.isEmpty(url) && url.startsWith("magnet:") ? url : "magnet:?xt=urn:btih:" + hash;
            download(magnet, saveDir);
            if (isValidUri(hash)) {
                handle = find(toSha1Hash(hash));
            }
        }
        wrapper = new DownloadTaskWrapper(context, this, handle, info);
        tasks.put(info.getKey(), wrapper);
        for (DownloadListener4 listener : listeners) {
            listener.onTaskAdded(wrapper);
        }
    }

    private void notifyResumed(DownloadTaskWrapper wrapper) {
        for (DownloadListener4 listener : listeners) {
            listener.onTaskResumed(wrapper);
        }
    }

    /**
     * Pauses the torrent of this download; cancel also removes it from the session.
     */
    public void pauseTorrent(DownloadInfo info, boolean cancel) {
        DownloadTaskWrapper wrapper = tasks.get(info.getKey());
        if (wrapper == null) {
            return;
        }
        wrapper.pause();
        if (cancel) {
            tasks.remove(info.getKey());
            wrapper.remove(false);
        }
        for (DownloadListener4 listener : listeners) {
            listener.onTaskStopped(wrapper, cancel);
        }
    }

    /**
     * Stops and removes the torrent of this download; false when the engine does not hold it.
     */
    public boolean stopTorrent(String key, String hash) {
        DownloadTaskWrapper wrapper = tasks.remove(key);
        if (wrapper == null) {
            return false;
        }
        stopping.remove(key);
        wrapper.pause();
        wrapper.remove(false);
        for (DownloadListener4 listener : listeners) {
            listener.onTaskStopped(wrapper, false);
        }
        return true;
    }

    /**
     * Marks the download as being stopped, so it is not resumed until it is submitted again.
     */
    public void trackStopping(DownloadInfo info) {
        stopping.add(info.getKey());
    }

    public void remove(String key) {
        DownloadTaskWrapper wrapper = tasks.remove(key);
        stopping.remove(key);
        if (wrapper != null) {
            wrapper.setRemovePending(true);
            wrapper.remove(false);
            for (DownloadListener4 listener : listeners) {
                listener.onTaskRemoved(wrapper, false);
            }
        }
    }

    /**
     * Whether the engine holds the torrent of this download, by key or by an active torrent with
     * the same info hash.
     */
    public boolean hasTorrent(String key, String hash) {
        return tasks.containsKey(key) || hasActiveTorrent(hash);
    }

    public boolean canResume(String key, String hash) {
        return !released && !stopping.contains(key) && (tasks.containsKey(key) || hasActiveTorrent(hash));
    }

    public boolean hasActiveTorrent(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        for (DownloadTaskWrapper wrapper : tasks.values()) {
            DownloadInfo info = wrapper.getDownloadInfo();
            if (info != null && hash.equalsIgnoreCase(info.getTorrentInfoHash()) && !wrapper.isInactive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An info hash as a magnet link carries it: 40 hex digits (or 32 base32 characters).
     */
    public boolean isValidUri(String hash) {
        return hash != null && (hash.matches("[0-9a-fA-F]{40}") || hash.matches("[A-Za-z2-7]{32}"));
    }

    private static Sha1Hash toSha1Hash(String hash) {
        if (hash.length() == 40) {
            return new Sha1Hash(hash);
        }
        byte[] bytes = new byte[20];
        int buffer = 0, bits = 0, index = 0;
        for (char c : hash.toCharArray()) {
            int value = c >= 'a' ? c - 'a' : c >= 'A' ? c - 'A' : c - '2' + 26;
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bytes[index++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return new Sha1Hash(bytes);
    }

    public boolean announce(String hash) {
        for (DownloadTaskWrapper wrapper : tasks.values()) {
            DownloadInfo info = wrapper.getDownloadInfo();
            if (info != null && hash != null && hash.equalsIgnoreCase(info.getTorrentInfoHash())) {
                return wrapper.reannounce();
            }
        }
        return false;
    }

    public boolean recheck(DownloadInfo info) {
        DownloadTaskWrapper wrapper = tasks.get(info.getKey());
        if (wrapper == null || wrapper.getHandle() == null || !wrapper.getHandle().isValid()) {
            return false;
        }
        wrapper.recheck(false);
        return true;
    }

    /**
     * Refreshes every task from its handle and tells the listeners.
     */
    public void updateStates() {
        busy = true;
        try {
            for (DownloadTaskWrapper wrapper : tasks.values()) {
                try {
                    wrapper.update(false);
                    for (DownloadListener4 listener : listeners) {
                        listener.onTaskUpdated(wrapper);
                    }
                } catch (Throwable ignored) {
                }
            }
        } finally {
            busy = false;
        }
    }

    /**
     * Removes from the session the torrents (download key to info hash) that no download runs any
     * more.
     */
    public void updateStates(HashMap hashes) {
        if (hashes == null || !isStarted()) {
            return;
        }
        for (Object entry : hashes.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            String key = String.valueOf(pair.getKey());
            String hash = String.valueOf(pair.getValue());
            if (tasks.containsKey(key) || !isValidUri(hash)) {
                continue;
            }
            TorrentHandle handle = find(toSha1Hash(hash));
            if (handle != null && handle.isValid()) {
                remove(handle);
            }
        }
    }

    /**
     * Drops the queued torrents with these download keys (all queued ones for null).
     */
    public void updateTorrents(List uuids) {
        for (Map.Entry<String, DownloadTaskWrapper> entry : new ArrayList<>(tasks.entrySet())) {
            if (entry.getValue().isQueued() && (uuids == null || uuids.contains(entry.getKey()))) {
                remove(entry.getKey());
            }
        }
    }

    /**
     * Pauses the torrents with these download keys (all of them for null).
     */
    public void stopTorrents(List ids) {
        for (Map.Entry<String, DownloadTaskWrapper> entry : new ArrayList<>(tasks.entrySet())) {
            if (ids == null || ids.contains(entry.getKey())) {
                entry.getValue().pause();
                for (DownloadListener4 listener : listeners) {
                    listener.onTaskStopped(entry.getValue(), false);
                }
            }
        }
    }

    /**
     * Settings changed: the IP filter is applied again and the task states refreshed.
     */
    public void reload() {
        if (filter != null) {
            applyFilter(filter);
        }
        updateStates();
    }
}
