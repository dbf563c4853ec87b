package idm.internet.download.manager;
import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.Html;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;

import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.TaskQueue;
import app.core.DownloadRequest;
import app.core.TorrentEngine;
import app.core.DownloadListener4;
import app.core.Logger3;
import app.core.SmartFile;
import app.core.DownloadConfig;
import app.core.TorrentEventListener;
import core.DownloadComparator;
import core.ActiveDownloadSet;
import core.AppUtils;
import core.DownloadTaskWrapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Service that runs downloads. taskMap holds one TorrentEventListener per running download, keyed
 * by the info's ۦۛ۠() value. wrapperMap holds the listener, wrapper or bare info shown for each
 * key. Entries over a cap wait in taskQueue.
 */
public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {
   public final ConcurrentHashMap taskMap;
   public final ConcurrentHashMap wrapperMap;
   public final TaskQueue taskQueue;
   public final AtomicBoolean running;
   public Timer scheduleTimer;
   public Timer statusTimer;
   public final AtomicLong totalBytes;
   public final AtomicLong sessionBytes;
   public final EventDispatcher eventDispatcher;
   public volatile ActiveDownloadSet activeSet;
   public final AtomicInteger activeCount;
   public final AtomicInteger errorCount;
   public final AtomicLong lastSpeed;
   public final AtomicBoolean queueBusy;
   public final AtomicBoolean notifyEnabled;
   public final AtomicBoolean stopped;
   public PowerManager.WakeLock wakeLock;
   public WifiManager.WifiLock wifiLock;
   public final AtomicLong lastNotified;
   public TorrentEngine torrentEngine;
   public ArrayList pendingList;
   public volatile DownloadInfo currentInfo;

   public DownloadService() {
      this.taskMap = new ConcurrentHashMap<>();
      this.wrapperMap = new ConcurrentHashMap<>();
      this.taskQueue = new TaskQueue();
      this.running = new AtomicBoolean(false);
      this.totalBytes = new AtomicLong(0L);
      this.sessionBytes = new AtomicLong(0L);
      this.eventDispatcher = new EventDispatcher();
      this.activeCount = new AtomicInteger(0);
      this.errorCount = new AtomicInteger(0);
      this.lastSpeed = new AtomicLong(0L);
      this.queueBusy = new AtomicBoolean(false);
      this.notifyEnabled = new AtomicBoolean(false);
      this.stopped = new AtomicBoolean(false);
      this.lastNotified = new AtomicLong(0L);
   }

   public final void startDownloads(int sortMode, ArrayList selection, boolean recoveryMode) {
      this.resetState(false);
      this.startTasks(sortMode,
         recoveryMode
            ? DownloadManager.getInstance().getResumableDownloads(this.getApplicationContext())
            : DownloadManager.getInstance().getDownloads(this.getApplicationContext(), selection),
         recoveryMode, false);
   }

   /**
    * Order matters: swap in live infos, sort, pause the ۦۢۛ() entries, then dispatch each entry
    * once. An empty list only clears queueBusy and finishes the run; the active and queued flags
    * are left alone.
    */
   public final void startTasks(int sortMode, List taskList, boolean recoveryMode, boolean stopExisting) {
      if (stopExisting) {
         this.resetState(false);
      }
      if (taskList.size() == 0) {
         this.queueBusy.set(false);
         this.finishRun();
      } else {
         this.prepareQueue();
         this.setActive(true);
         this.setQueued(true);
         List resolvedList = new ArrayList(taskList.size());
         // Prefer the info held by a running listener so later steps act on the live object. Any
         // failure falls back to the info passed in.
         for (DownloadInfo info : (List<DownloadInfo>) taskList) {
            try {
               TorrentEventListener callback = (TorrentEventListener)this.taskMap.get(info.ۦۛ۠());
               if (callback != null) {
                  DownloadInfo resolved = callback.getInfo();
                  if (resolved != null) {
                     resolvedList.add(resolved);
                     continue;
                  }
               }
            } catch (Throwable ex) {}
            resolvedList.add(info);
         }
         if (resolvedList.size() > 0) {
            // taskList is changed in place, so the caller's list also ends up resolved and sorted.
            taskList.clear();
            taskList.addAll(resolvedList);
            resolvedList.clear();
         }
         // -1 keeps the given order. A comparator failure is swallowed so dispatch still runs.
         if (sortMode != -1) {
            try {
               Collections.sort(taskList, new DownloadComparator(sortMode));
            } catch (Throwable ex) {}
         }
         ArrayList torrents = new ArrayList();
         for (DownloadInfo info : (List<DownloadInfo>) taskList) {
            if (info.ۦۢۛ()) {
               torrents.add(info);
            }
         }
         // These entries get status 102 and are paused and notified as one batch before any
         // dispatch.
         if (torrents.size() > 0) {
            for (DownloadInfo torrent : (ArrayList<DownloadInfo>) torrents) {
               torrent.ۦۨۜ(102);
            }
            this.pauseTasks(torrents);
            this.notifyTasks();
            torrents.clear();
         }
         for (DownloadInfo info : (List<DownloadInfo>) taskList) {
            // Already tracked: restart through the existing listener instead of creating a new
            // one. The listener's info is reported either way.
            if (this.taskMap.containsKey(info.ۦۛ۠())) {
               if (info.ۦۢۛ()) {
                  TorrentEngine engine = this.torrentEngine;
                  // Resubmit only when the engine rejects the ۦۘۥ() URI or ۦۚۙ().ۦۗۨ() is set.
                  if (engine != null && (!engine.isValidUri(info.ۦۘۥ())
                        || info.ۦۚۙ().ۦۗۨ() != null)) {
                     this.torrentEngine.submit(info.ۦۦۨ(false));
                  }
               } else if (!DownloadManager.getInstance().isTaskRunning(info.ۦۛ۠())) {
                  try {
                     info.ۦۦۨ(false);
                     DownloadRequest req = new DownloadRequest.Builder()
                        .setInfo(info)
                        .build();
                     // Start route: ۦۜۤ() goes to startTorrent, else ۦ۟ۨ(true, true) goes to
                     // startMulti, else startHttp. The same order is used for new entries below.
                     if (info.ۦۜۤ()) {
                        DownloadManager.getInstance().startTorrent(
                           this,
                           req,
                           info.ۦۛ۠(),
                           (TorrentEventListener)this.taskMap.get(info.ۦۛ۠())
                        );
                     } else if (info.ۦ۟ۨ(true, true)) {
                        DownloadManager.getInstance().startMulti(
                           this,
                           req,
                           false,
                           false,
                           info.ۦۛ۠(),
                           (TorrentEventListener)this.taskMap.get(info.ۦۛ۠())
                        );
                     } else {
                        DownloadManager.getInstance().startHttp(
                           this,
                           req,
                           info.ۦۛ۠(),
                           (TorrentEventListener)this.taskMap.get(info.ۦۛ۠()),
                           false
                        );
                     }
                  } catch (Exception ex) {}
               }
               this.reportInfo(
                  ((TorrentEventListener)this.taskMap.get(info.ۦۛ۠())).getInfo()
               );
               continue;
            }
            try {
               // Skip entries already waiting so none is queued twice. A failing check falls
               // through and the entry is processed.
               if (this.taskQueue.contains(info.ۦۛ۠())) {
                  continue;
               }
            } catch (Throwable ex) {}
            info.ۦۦۨ(false);
            info.ۦۤۦ(recoveryMode);
            // Recovery mode takes the Wi-Fi state and down limit from the current network.
            // Otherwise ۦۨ۫ keeps ۦۡۥ() and ۦۥۙ gets -1.
            info.ۦۨ۫(recoveryMode
               ? AppUtils.getNetworkInfo(this.getApplicationContext(), false).isWifi()
               : info.ۦۡۥ());
            info.ۦۥۙ(recoveryMode
               ? AppUtils.getNetworkInfo(this.getApplicationContext(), false).getDownLimit(true)
               : -1);
            // Matching rules may cap how many downloads run at once; over the cap the download is queued.
            DownloadConfig dir = null;
            // A limit of 0 or less means no cap. Later matches only lower it to a smaller positive
            // limit. Example: file-path limit 5, file-name 3, directory 4 gives 3. A file-path
            // limit of 0 lets the file-name 3 apply.
            int limit = 0;
            // Config rules are only checked while AppUtils.getActiveTasks() is non-empty.
            if (AppUtils.getActiveTasks().size() > 0) {
               String filePath = AppUtils.normalizePath(info.ۦۛۢ());
               String fileName = AppUtils.normalizePath(info.ۦۙ۠());
               String directory = AppUtils.normalizePath(info.ۦۙۚ());
               List paths = new ArrayList();
               if (!AppUtils.isEmpty(filePath)) {
                  DownloadConfig config = AppUtils.getConfigFor(filePath);
                  if (config != null) {
                     if (config.isEnabled()) {
                        limit = config.getLimit();
                     }
                     this.addRules(paths, config.getRule(), config.isEnabled(), config.isActive());
                  }
               }
               if (!AppUtils.isEmpty(fileName)) {
                  dir = AppUtils.getConfigFor(fileName);
                  if (dir != null && dir.isActive()) {
                     this.addRules(paths, dir.getRule(), dir.isEnabled(), true);
                     if (dir.getLimit() > 0 && (limit <= 0 || dir.getLimit() < limit)) {
                        limit = dir.getLimit();
                     }
                  }
               }
               // The directory is skipped when it is the same path as the file name, so one config
               // is not counted twice.
               if (!AppUtils.isEmpty(directory) && !AppUtils.isSamePath(directory, fileName)) {
                  dir = AppUtils.getConfigFor(directory);
                  if (dir != null && dir.isActive()) {
                     this.addRules(paths, dir.getRule(), dir.isEnabled(), true);
                     if (dir.getLimit() > 0 && (limit <= 0 || dir.getLimit() < limit)) {
                        limit = dir.getLimit();
                     }
                  }
               }
               // paths holds whatever addRules added for the matching configs. With limit 2 and
               // two entries in paths, this download is queued rather than started.
               if (limit > 0 && paths.size() >= limit) {
                  this.taskQueue.enqueue(info.ۦۛ۠(), info);
                  if (this.taskMap.containsKey(info.ۦۛ۠())) {
                     ((TorrentEventListener)this.taskMap.get(info.ۦۛ۠())).cancel();
                     this.taskMap.remove(info.ۦۛ۠());
                  }
                  // A queued download keeps the bare info in wrapperMap, so wrapperMap values are
                  // not all listeners.
                  info.ۦۨۜ(116);
                  this.wrapperMap.put(info.ۦۛ۠(), info);
                  continue;
               }
            }
            // This is the global cap: maxTasks plus getExtraSlots(). With 3 and 1, four listeners
            // can run and a fifth entry is queued below.
            if (this.taskMap.size() < AppUtils.getSettings(this.getApplicationContext())
               .getMaxTasks() + this.getExtraSlots()) {
               // With no torrentEngine, this entry is neither started nor queued in this run.
               if (info.ۦۢۛ()) {
                  if (this.torrentEngine != null) {
                     DownloadTaskWrapper wrapper = new DownloadTaskWrapper(
                        this.getApplicationContext(),
                        this.torrentEngine,
                        info
                     );
                     if (!this.taskMap.containsKey(info.ۦۛ۠())) {
                        this.taskMap.put(info.ۦۛ۠(), new DownloadCallbackAdapter(wrapper));
                     }
                     this.wrapperMap.put(info.ۦۛ۠(), wrapper);
                     this.torrentEngine.submit(info);
                  }
                  continue;
               }
               DownloadCallback callback = new DownloadCallback(info, this.getApplicationContext());
               // Guards against a listener added meanwhile. wrapperMap always gets the new
               // callback.
               if (!this.taskMap.containsKey(info.ۦۛ۠())) {
                  this.taskMap.put(info.ۦۛ۠(), callback);
               }
               this.wrapperMap.put(info.ۦۛ۠(), callback);
               DownloadRequest req = new DownloadRequest.Builder()
                  .setInfo(info)
                  .build();
               try {
                  if (info.ۦۜۤ()) {
                     DownloadManager.getInstance().startTorrent(this, req, info.ۦۛ۠(), callback);
                  } else if (info.ۦ۟ۨ(true, true)) {
                     DownloadManager.getInstance().startMulti(this, req, false, false, info.ۦۛ۠(), callback);
                  } else {
                     DownloadManager.getInstance().startHttp(this, req, info.ۦۛ۠(), callback, false);
                  }
               } catch (Exception ex) {
                  // On a start failure the info gets status 130 and the exception message. The
                  // callback stays in taskMap.
                  this.reportInfo(info.ۦۨۜ(130).ۦۥۛ(ex.getMessage()));
               }
               continue;
            }
            this.taskQueue.enqueue(info.ۦۛ۠(), info);
            if (this.taskMap.containsKey(info.ۦۛ۠())) {
               ((TorrentEventListener)this.taskMap.get(info.ۦۛ۠())).cancel();
               this.taskMap.remove(info.ۦۛ۠());
            }
            info.ۦۨۜ(116);
            this.wrapperMap.put(info.ۦۛ۠(), info);
         }
         // Runs once, after every entry has been placed.
         this.updateQueueState(false);
      }
   }

   /**
    * Synchronized so overlapping shutdown requests run one at a time.
    */
   public final synchronized void requestShutdown() {
      this.shutdown(false);
   }

   /**
    * 1 for compact notifications, 2 otherwise.
    */
   public final int getNotificationMode() {
      return AppUtils.getSettings(this.getApplicationContext()).isCompactNotification() ? 1 : 2;
   }

   /**
    * Lookups check running listeners first, then the queued downloads.
    */
   public class ServiceBinder extends DownloadService2.Stub {
      @Override
      public boolean hasDownloads() {
         return DownloadService.this.taskMap.size() > 0
            || DownloadService.getQueuedDownloads(DownloadService.this).size() > 0;
      }

      @Override
      public DownloadInfo getDownload(String id) {
         // Returns null on any failure, including a failed cast.
         try {
            if (DownloadService.this.taskMap.containsKey(id)) {
               return ((TorrentEventListener)DownloadService.this.taskMap.get(id)).getInfo();
            }
            return (DownloadInfo)DownloadService.getQueuedDownloads(DownloadService.this).get(id);
         } catch (Throwable ex) {
            return null;
         }
      }

      @Override
      public boolean exportDownload(String id, String path, boolean copy) {
         try {
            DownloadInfo info = this.getDownload(id);
            if (info != null) {
               if (copy) {
                  DownloadInfo copyInfo = info.ۦۖ۬(true);
                  copyInfo.ۦۚۙ().ۦۚۡ(info.ۦۚۙ().ۦۘ۬());
                  copyInfo.ۦۚۙ().ۦۚ۬(info.ۦۚۙ().ۦۗۦ());
                  return new SmartFile(path).write(AppUtils.getGson().toJson(copyInfo).getBytes());
               }
               return new SmartFile(path).write(AppUtils.getGson().toJson(info).getBytes());
            }
         } catch (Throwable ex) {}
         return false;
      }

      @Override
      public boolean isDownloadReady(String id) {
         boolean ready = false;
         try {
            DownloadInfo info = this.getDownload(id);
            if (info != null && info.ۦ۠ۗ()) {
               ready = true;
            }
         } catch (Throwable ex) {}
         return ready;
      }

      @Override
      public void removeQueued(List ids) {
         try {
            if (ids == null) {
               if (DownloadService.this.torrentEngine != null) {
                  DownloadService.this.torrentEngine.stopTorrents(null);
               }
               DownloadService.getQueuedDownloads(DownloadService.this).clear();
            } else {
               DownloadService.this.torrentEngine.stopTorrents(ids);
               for (String id : (List<String>) ids) {
                  DownloadService.getQueuedDownloads(DownloadService.this).remove(id);
               }
            }
         } catch (Throwable ex) {}
      }

      @Override
      public List getActiveDownloads() {
         List result = new ArrayList();
         try {
            for (TorrentEventListener callback
                  : (Collection<TorrentEventListener>) DownloadService.this.taskMap.values()) {
               try {
                  if (callback.getInfo() != null) {
                     result.add(callback.getInfo().ۦۖ۬(true));
                  }
               } catch (Throwable ex) {}
            }
         } catch (Throwable ex) {}
         return result;
      }

      @Override
      public DownloadInfo getDownloadCopy(String id) {
         DownloadInfo info = this.getDownload(id);
         if (info != null) {
            DownloadInfo copyInfo = info.ۦۖ۬(true);
            copyInfo.ۦۚۙ().ۦۚۡ(info.ۦۚۙ().ۦۘ۬());
            copyInfo.ۦۚۙ().ۦۚ۬(info.ۦۚۙ().ۦۗۦ());
            return copyInfo;
         }
         return null;
      }
   }

   /**
    * Each callback starts its own HandlerThread named from ۦۘۢ(), and its handler runs there.
    */
   public class DownloadCallback implements TorrentEventListener {
      public final Context context;
      public final DownloadInfo info;
      public final Handler handler;
      public Runnable runnable;

      public DownloadCallback(DownloadInfo info, Context ctx) {
         this.context = ctx;
         this.info = info;
         HandlerThread thread = new HandlerThread(
            "DownloadCallBack-" + info.ۦۘۢ());
         thread.start();
         this.handler = new Handler(thread.getLooper());
      }

      @Override
      public boolean isDataUsageExceededLimitInCurrentSession() {
         return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
      }

      @Override
      public boolean isLowBattery(Context ctx) {
         return DownloadService.this.isLowBattery(ctx);
      }

      @Override
      public void onConnecting() {
         try {
            // Events for a download no longer in taskMap, or one where ۦ۠ۨ() holds, are ignored. A
            // failing check does not stop the event.
            if (!DownloadService.this.taskMap.containsKey(this.info.ۦۛ۠())
                  || this.info.ۦ۠ۨ()) {
               return;
            }
         } catch (Throwable ex) {}
         // Status 111 is left as it is.
         if (this.info.ۦۚ۟() == 111) {
            return;
         }
         Logger3.d("DownloadService", "onConnecting()");
         this.info.ۦۨۜ(102);
         AtomicBoolean callbackHit = new AtomicBoolean(false);
         StringBuilder errorBuf = new StringBuilder();
         StringBuilder summaryBuf = new StringBuilder();
         AtomicInteger totalProgress = new AtomicInteger(0);
         if (DownloadService.this.notifyEnabled.get()) {
            // Java evaluates arguments left to right, so buildStatusText fills callbackHit, the
            // buffers and totalProgress before callbackHit.get() and totalProgress.get() read
            // them. Moving those reads ahead of it would pass false and 0.
            if (!AppUtils.getNetworkInfo(
                  DownloadService.this.getApplicationContext(),
                  false).isNotificationDisabled()) {
               NotificationHelper.showNotification(
                  DownloadService.this,
                  DownloadService.this.buildStatusText(
                     callbackHit,
                     errorBuf,
                     summaryBuf,
                     totalProgress),
                  errorBuf,
                  summaryBuf,
                  true,
                  callbackHit.get(),
                  DownloadService.this.wrapperMap,
                  totalProgress.get());
            }
         } else if (AppUtils.getSettings(
               DownloadService.this.getApplicationContext()).isNotificationOn()) {
            NotificationHelper.showNotification(
               DownloadService.this,
               DownloadService.this.buildStatusText(
                  callbackHit,
                  errorBuf,
                  summaryBuf,
                  totalProgress),
               errorBuf,
               summaryBuf,
               false,
               callbackHit.get(),
               DownloadService.this.wrapperMap,
               totalProgress.get());
         } else {
            NotificationHelper.showTaskNotification(
               DownloadService.this,
               this.info);
         }
         // The progress line is used only when the network is available and auto start is on;
         // otherwise the notifier gets this info.
         if (AppUtils.getSettings(
               DownloadService.this.getApplicationContext()).isNetworkAvailable(
               DownloadService.this.getApplicationContext())
            && AppUtils.getSettings(
               DownloadService.this.getApplicationContext()).isAutoStart()) {
            StringBuilder progressBuf = new StringBuilder();
            float progress = DownloadService.this.buildProgress(progressBuf);
            DownloadService.getNotifier(DownloadService.this).updateProgress(
               Html.fromHtml(progressBuf.toString()),
               progress);
         } else {
            DownloadService.getNotifier(DownloadService.this).updateInfo(this.info);
         }
         notifyInfoChanged(this.info);
      }

      @Override
      public void onCreateFile(long fileSize, long totalSize) {
         try {
            if (!DownloadService.this.taskMap.containsKey(this.info.ۦۛ۠())
                  || this.info.ۦ۠ۨ()) {
               return;
            }
         } catch (Throwable ex) {}
         Logger3.d("DownloadService", "onCreateFile()");
         // Status 131 is set, along with both sizes, before logging and updating.
         this.info.ۦۨۜ(131);
         this.info.ۦۦۚ(fileSize);
         this.info.ۦۤۘ(totalSize);
         DownloadService.this.logAndUpdate(
            this.info,
            "onCreateFile()");
      }

      @Override
      public void onConnectTorrent(String uri) {
         Logger3.d("DownloadService", "onConnectTorrent()");
         // Without an engine the event is dropped.
         if (DownloadService.this.torrentEngine == null) {
            return;
         }
         DownloadManager.getInstance().refreshTorrent(uri);
         DownloadInfo dbInfo = DownloadManager.getInstance()
            .getDatabase()
            .queryInfo(this.info.ۦۘۥ(), uri);
         // A stored record with status 140 or 141 takes over this info, and the download leaves
         // both maps and the notifier.
         if (dbInfo != null
               && (dbInfo.ۦۚ۟() == 140
               || dbInfo.ۦۚ۟() == 141)) {
            // Saved first because ۦۖۢ overwrites them; the current path and ۦۖۙ() value survive
            // the merge.
            String existingPath = this.info.ۦۛۢ();
            long existingSize = this.info.ۦۖۙ();
            this.info.ۦۖۢ(dbInfo, false);
            this.info.ۦۧۡ(existingPath);
            this.info.ۦۡ۟(existingSize);
            this.info.ۦۨۜ(dbInfo.ۦۚ۟());
            this.cancel();
            DownloadService.this.taskMap.remove(this.info.ۦۛ۠());
            DownloadService.this.wrapperMap.remove(this.info.ۦۛ۠());
            DownloadService.getNotifier(DownloadService.this).removeActive(this.info.ۦۛ۠());
            notifyInfoChanged(this.info);
         } else {
            Torrent torrent = new Torrent();
            torrent.ۦۚۨ(
               AppUtils.getSettings(
                  DownloadService.this.getApplicationContext()).getMaxConnections());
            this.info.ۦۤۖ(
               DownloadService.this.getApplicationContext());
            // The path is only set when canWrite passes. The default directory is used when set,
            // otherwise AppUtils.getDownloadDir().
            if (AppUtils.canWrite(
                  DownloadService.this.getApplicationContext(),
                  this.info.ۦۗۛ(),
                  this.info.ۦ۠ۙ())) {
               if (AppUtils.isEmpty(
                     AppUtils.getSettings(
                        DownloadService.this.getApplicationContext()).getDefaultDir())) {
                  this.info.ۦۤۜ(
                     AppUtils.buildFilePath(
                        DownloadService.this.getApplicationContext(),
                        AppUtils.getDownloadDir(),
                        8,
                        this.info.ۦ۠ۙ()));
               } else {
                  this.info.ۦۤۜ(
                     AppUtils.buildFilePath(
                        DownloadService.this.getApplicationContext(),
                        AppUtils.getSettings(
                           DownloadService.this.getApplicationContext()).getDefaultDir(),
                        8,
                        this.info.ۦ۠ۙ()));
               }
            }
            this.info.ۦۨۖ(torrent);
            this.info.ۦۨۜ(134);
            // This callback is cancelled and replaced in both maps by the wrapper. Submission
            // comes only after both maps hold it.
            this.cancel();
            DownloadTaskWrapper wrapper = new DownloadTaskWrapper(
               DownloadService.this.getApplicationContext(),
               DownloadService.this.torrentEngine,
               this.info);
            DownloadService.this.taskMap.remove(this.info.ۦۛ۠());
            DownloadService.this.taskMap.put(
               this.info.ۦۛ۠(),
               new DownloadCallbackAdapter(wrapper));
            DownloadService.this.wrapperMap.remove(this.info.ۦۛ۠());
            DownloadService.this.wrapperMap.put(this.info.ۦۛ۠(), wrapper);
            DownloadService.this.torrentEngine.submit(this.info);
         }
      }
   }
}
