package idm.internet.download.manager;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.util.Scheduler;

import core.AppUtils;
import app.core.CombinedNotificationManager;
import app.core.DataSession;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Android service that owns the download state and reacts to broadcasts through
 * connectivityReceiver; most state is held in atomic or concurrent fields because broadcast work
 * runs on executor threads.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback  
 {
   
	public volatile ServiceBinder serviceBinder;
    
    public TorrentEngine torrentEngine;
    
    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();
    public final ConcurrentHashMap completedDownloads = new ConcurrentHashMap<>();

    public final TaskQueue taskQueue = new TaskQueue();

    public final AtomicBoolean serviceRunning = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);

    public final AtomicBoolean mobileLimitEnabled = new AtomicBoolean(false);
    public final AtomicBoolean wifiLimitEnabled = new AtomicBoolean(false);
    public final AtomicBoolean wifiMobileLimitEnabled = new AtomicBoolean(false);
    public final AtomicLong mobileBytesUsed = new AtomicLong(0);
    public final AtomicLong wifiBytesUsed = new AtomicLong(0);


    
    public final AtomicInteger mobileCount = new AtomicInteger(0);
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicLong lastUpdateTime = new AtomicLong(0);

    
    public final Executor downloadExecutor = Executors.newCachedThreadPool();
    
    public final AtomicBoolean exitRequested = new AtomicBoolean(false);
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    public final AtomicBoolean stopping = new AtomicBoolean(false);
    /**
     * A plain HashSet, unlike the concurrent and atomic fields around it, so threads sharing it
     * have to coordinate access themselves.
     */
    public final Set<String> downloadIds = new HashSet<>();
    public ArrayList<DownloadInfo> pendingDownloads;
    public final AtomicLong totalBytes = new AtomicLong(0);
    public CombinedNotificationManager notificationManager;
    /**
     * Starts at -1, which no real start id takes, since Android hands services positive start ids.
     */
    public volatile int lastStartId = -1;
    public final AtomicBoolean ignoring = new AtomicBoolean(false);
    public volatile DataSession connectivitySession;
    public volatile DataSession pendingSession;
    public volatile DataSession lowBatterySession;
    
    public volatile DownloadInfo currentInfo;
    
    public Timer timer;
    public Timer scheduleTimer;
    public final ExecutorService workerExecutor = Executors.newCachedThreadPool();

    /**
     * Runnables posted here run on the UI thread, whatever thread posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Integer batteryStatus;
    public Float batteryLevel;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    
	public final AtomicBoolean connected = new AtomicBoolean(false);

    public final AtomicBoolean wakeRequested = new AtomicBoolean(false);
    
    public final Object lock = new Object();

    public final IpFilterLoader eventDispatcher = new IpFilterLoader();

	// Handles battery, connectivity and data usage broadcasts on the download executor
	public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (AppUtils.isNullOrEmpty(action)) {
					return;
				}
				// Only the three data usage actions get a result code. It has to be set here,
				// before onReceive returns, because the real work is deferred to the executor. A
				// result code only matters for an ordered broadcast.
				if (action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE") == 0 ||
					action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_TOGGLE") == 0 ||
						action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET") == 0) {
					setResultCode(Activity.RESULT_OK);
				}
				// Work is moved off the main thread so onReceive returns quickly; everything after
				// this runs later on a pool thread.
				getDownloadExecutor(DownloadService.this).execute(() -> handleAction(action, intent, context));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		public final void handleAction(String action, Intent intent, Context context) {
			try {
				if (action.compareTo(Intent.ACTION_BATTERY_CHANGED) == 0) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// Float division gives a percentage. For example, level 45 with scale 50 gives
					// 90.0. A missing scale falls back to 100, and a scale of 0 gives Infinity, or
					// NaN for level 0, rather than an exception.
					setBatteryLevel(DownloadService.this , level * 100.0f / max);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					setBatteryStatus(DownloadService.this , status);
					// Failures while notifying the engines are swallowed, so the battery values
					// stored above stay recorded either way.
					if (isLowBattery(context)) {
						try {
							if (getTorrentEngine(DownloadService.this) != null) {
								getTorrentEngine(DownloadService.this).onLowBattery();
							}
							var manager = DownloadManager.getInstance();
							manager.onLowBattery();
						} catch (Exception e) { }
					}
					return;
				}
				if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
					try {
						if (getTorrentEngine(DownloadService.this) != null) {
							getTorrentEngine(DownloadService.this).onConnectivityChanged();
						}
						var manager = DownloadManager.getInstance();
						manager.onConnectivityChanged();
					} catch (Exception e) { }
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_APP_RESUMED_OVERLAY_UPDATE") == 0) {
					getNotificationManager(DownloadService.this).setAppResumed(true);
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_APP_STOPPED_OVERLAY_UPDATE") == 0) {
					getNotificationManager(DownloadService.this).setAppResumed(false);
					return;
				}
				if (AppUtils.isSettingsAction(action)) {
					AppUtils.applySettings(context);
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE") == 0) {
					try {
						var sid = intent.getStringExtra("sid");
						// An empty sid is stored as null, so both cases end up the same.
						AppUtils.getInstance(getApplicationContext())
						.setSessionId(TextUtils.isEmpty(sid)
								? null : sid, false);
						// If the "ediv" extra is absent, the current value is kept.
						AppUtils.getInstance(getApplicationContext())
						.setEdiv(intent.getBooleanExtra("ediv",
								AppUtils.getInstance(getApplicationContext()).isEdiv()), false);
						// The delete path stops and detaches every session, then removes the
						// stored sessions and returns, so any ext_* extras in the same intent are
						// ignored.
						if (intent.getBooleanExtra("extra_delete_file", false)) {
							if (getMobileSession(DownloadService.this) != null) {
								getMobileSession(DownloadService.this).setStopped(true);
								setMobileSession(DownloadService.this, null);
							}
							if (getWifiSession(DownloadService.this) != null) {
								getWifiSession(DownloadService.this).setStopped(true);
								setWifiSession(DownloadService.this, null);
							}
							if (getWifiMobileSession(DownloadService.this) != null) {
								getWifiMobileSession(DownloadService.this).setStopped(true);
								setWifiMobileSession(DownloadService.this, null);
							}
							// The 50 ms pause separates marking the sessions stopped from deleting
							// their stored data.
							SystemClock.sleep(50);
							AppUtils.getInstance(getApplicationContext()).deleteSessions();
							return;
						}
						var mobile = intent.getStringExtra("ext_mobile");
						var wifi = intent.getStringExtra("ext_wifi");
						var wifiMobile = intent.getStringExtra("ext_wifi_mobile");
						// A non-null extra names the session to load. The old session is stopped
						// and the slot cleared before loading. If loadSession returns null, the
						// slot stays null.
						if (mobile != null) {
							if (getMobileSession(DownloadService.this) != null) {
								getMobileSession(DownloadService.this).setStopped(true);
							}
							setMobileSession(DownloadService.this, null);
							DataSession session = AppUtils.getInstance(getApplicationContext())
									.loadSession(mobile);
							if (session != null) {
								SystemClock.sleep(50);
								// The loaded session starts with zero usage and is flagged
								// modified, then saved under scope BOTH before it is installed.
								session.resetUsage();
								session.setModified(true);
								AppUtils.getInstance(getApplicationContext())
								.saveMobileSession(session,
										DataSession.SessionScope.BOTH);
							}
							setMobileSession(DownloadService.this, session);
						}
						if (wifi != null) {
							if (getWifiSession(DownloadService.this) != null) {
								getWifiSession(DownloadService.this).setStopped(true);
							}
							setWifiSession(DownloadService.this, null);
							DataSession session = AppUtils.getInstance(getApplicationContext())
									.loadSession(wifi);
							if (session != null) {
								SystemClock.sleep(50);
								session.resetUsage();
								session.setModified(true);
								AppUtils.getInstance(getApplicationContext())
								.saveWifiSession(session,
										DataSession.SessionScope.BOTH);
							}
							setWifiSession(DownloadService.this, session);
						}
						if (wifiMobile != null) {
							if (getWifiMobileSession(DownloadService.this) != null) {
								getWifiMobileSession(DownloadService.this).setStopped(true);
							}
							setWifiMobileSession(DownloadService.this, null);
							DataSession session = AppUtils.getInstance(getApplicationContext())
									.loadSession(wifiMobile);
							if (session != null) {
								SystemClock.sleep(50);
								session.resetUsage();
								session.setModified(true);
								AppUtils.getInstance(getApplicationContext())
								.saveWifiMobileSession(session,
										DataSession.SessionScope.BOTH);
							}
							setWifiMobileSession(DownloadService.this, session);
						}
						return;
					} catch (Throwable t) {
						t.printStackTrace();
						return;
					}
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_TOGGLE") == 0) {
					try {
						// This runs only when a session exists and at least one of its two extras
						// is present. Each missing extra keeps the session's current value. Only
						// the setting scope is saved, so usage counters are not written.
						if (getMobileSession(DownloadService.this) != null && (intent.hasExtra("ext_mobile") || 
								intent.hasExtra("ext_mobile2"))) {
							getMobileSession(DownloadService.this).setLimitEnabled(intent.getBooleanExtra("ext_mobile", 
									getMobileSession(DownloadService.this).isLimitEnabled()));
							getMobileSession(DownloadService.this).setSecondaryEnabled(intent.getBooleanExtra("ext_mobile2", 
									getMobileSession(DownloadService.this).isSecondaryEnabled()));
							AppUtils.getInstance(getApplicationContext()).saveMobileSession(getMobileSession(DownloadService.this), 
									DataSession.SessionScope.SESSION_SETTING);
						}
						if (getWifiSession(DownloadService.this) != null && (intent.hasExtra("ext_wifi") || 
								intent.hasExtra("ext_wifi2"))) {
							getWifiSession(DownloadService.this).setLimitEnabled(intent.getBooleanExtra("ext_wifi", 
									getWifiSession(DownloadService.this).isLimitEnabled()));
							getWifiSession(DownloadService.this).setSecondaryEnabled(intent.getBooleanExtra("ext_wifi2", 
									getWifiSession(DownloadService.this).isSecondaryEnabled()));
							AppUtils.getInstance(getApplicationContext()).saveWifiSession(getWifiSession(DownloadService.this), 
									DataSession.SessionScope.SESSION_SETTING);
						}
						if (getWifiMobileSession(DownloadService.this) != null && (intent.hasExtra("ext_wifi_mobile") ||
								intent.hasExtra("ext_wifi_mobile2"))) {
							getWifiMobileSession(DownloadService.this).setLimitEnabled(intent.getBooleanExtra("ext_wifi_mobile", 
									getWifiMobileSession(DownloadService.this).isLimitEnabled()));
							getWifiMobileSession(DownloadService.this).setSecondaryEnabled(intent.getBooleanExtra("ext_wifi_mobile2", 
									getWifiMobileSession(DownloadService.this).isSecondaryEnabled()));
							AppUtils.getInstance(getApplicationContext()).saveWifiMobileSession(getWifiMobileSession(DownloadService.this), 
									DataSession.SessionScope.SESSION_SETTING);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET") == 0) {
					try {
						// The reset reuses the same session object. It is stopped and detached,
						// then after the pause it is restarted with zeroed usage, saved and
						// reattached. During that window the slot reads null.
						if (getMobileSession(DownloadService.this) != null 
								&& intent.getBooleanExtra("ext_mobile", false)) {
							getMobileSession(DownloadService.this).setStopped(true);
							DataSession session = getMobileSession(DownloadService.this);
							setMobileSession(DownloadService.this, null);
							SystemClock.sleep(50);
							session.setStopped(false);
							session.resetUsage();
							session.setModified(true);
							AppUtils.getInstance(getApplicationContext()).saveMobileSession(session, 
									DataSession.SessionScope.BOTH);
							setMobileSession(DownloadService.this, session);
						}
						if (getWifiSession(DownloadService.this) != null 
								&& intent.getBooleanExtra("ext_wifi", false)) {
							getWifiSession(DownloadService.this).setStopped(true);
							DataSession session = getWifiSession(DownloadService.this);
							setWifiSession(DownloadService.this, null);
							SystemClock.sleep(50);
							session.setStopped(false);
							session.resetUsage();
							session.setModified(true);
							AppUtils.getInstance(getApplicationContext()).saveWifiSession(session, 
									DataSession.SessionScope.BOTH);
							setWifiSession(DownloadService.this, session);
						}
						if (getWifiMobileSession(DownloadService.this) != null 
								&& intent.getBooleanExtra("ext_wifi_mobile", false)) {
							getWifiMobileSession(DownloadService.this).setStopped(true);
							DataSession session = getWifiMobileSession(DownloadService.this);
							setWifiMobileSession(DownloadService.this, null);
							SystemClock.sleep(50);
							session.setStopped(false);
							session.resetUsage();
							session.setModified(true);
							AppUtils.getInstance(getApplicationContext()).saveWifiMobileSession(session, 
									DataSession.SessionScope.BOTH);
							setWifiMobileSession(DownloadService.this, session);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return;
				}
				if (action.equals("idm.internet.download.manager:action_exit_service_tile")) {
					// The exit flag stays set even when downloads are still active. In that case
					// the sessions are paused instead of the service stopping.
					getExitPending(DownloadService.this).set(true);
					// With nothing active, the service stops at once.
					if (getActiveDownloads(DownloadService.this).size() == 0) {
						DownloadUtils.prepareExit(getApplicationContext());
						stopSelf();
						return;
					}
					pauseSessions(DownloadService.this, true);
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_SET_MEGA_SID") == 0) {
					// The SID is updated only when "extra_data" is present, so an intent without
					// it changes nothing.
					if (intent.hasExtra("extra_data")) {
						var action2 = AppUtils.getInstance(context);
						action2.setMegaSid(intent.getStringExtra("extra_data"));
					}
				}
				return;
			} catch (Throwable t) {
				// printStackTrace is itself guarded, so nothing thrown while handling an action
				// can leave this method.
				try {
					t.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};

	public final ClipboardManager.OnPrimaryClipChangedListener clipboardListener;

	/**
	 * clipboardListener is final, so it has to be assigned here. The lambda delegates to
	 * onClipboardChanged on this instance.
	 */
	public DownloadService() {
		DownloadService service = this;
		clipboardListener = () -> service.onClipboardChanged();
	}

	/**
	 * Sends the toggle action to this service through startServiceCompat rather than calling into
	 * a running instance.
	 */
	public static void toggleScheduled(Context context) {
		DownloadUtils.startServiceCompat(context,
				new Intent(context, DownloadService.class)
				.setAction("idm.internet.download.manager:action_toggle_scheduled"));
	}

	/**
	 * Static pass-throughs that take the service instance explicitly. The setters return the value
	 * they were given.
	 */
	public static Float setBatteryLevel(DownloadService downloadService, Float batteryLevel) {
		downloadService.batteryLevel = batteryLevel;
		return batteryLevel;
	}
	public static Executor getDownloadExecutor(DownloadService downloadService) {
		return downloadService.downloadExecutor;
	}
	public static void pauseSessions(DownloadService downloadService,
			boolean pause) {
		downloadService.pauseAllSessions(pause);
	}
	public static void collectInfo(Map map, DownloadInfo info) {
		putInfo(map, info);
	}
	public static void callUpdateLocks(DownloadService downloadService, boolean enabled) {
		downloadService.updateLocks(enabled);
	}
	public static int callCountActive(DownloadService downloadService) {
		return downloadService.countActive();
	}
	public static void callApplyScheduler(DownloadService downloadService, Scheduler scheduler) {
		downloadService.applyScheduler(scheduler);
	}
	public static void callUpdateForeground(DownloadService downloadService, boolean enabled) {
		downloadService.updateForeground(enabled);
	}
	public static void callStartDownloads(DownloadService downloadService, int startId, ArrayList list, boolean flag) {
		downloadService.startDownloads(startId, list, flag);
	}
	public static Integer setBatteryStatus(DownloadService downloadService, Integer batteryStatus) {
		downloadService.batteryStatus = batteryStatus;
		return batteryStatus;
	}
	public static AtomicBoolean getMobileLimitEnabled(DownloadService downloadService) {
		return downloadService.mobileLimitEnabled;
	}
	public static void updateFlags(DownloadService downloadService, boolean downloadTooltip, boolean removeTooltip) {
		downloadService.refreshFlags(downloadTooltip, removeTooltip);
	}
	public static AtomicBoolean getExitRequested(DownloadService downloadService) {
		return downloadService.exitRequested;
	}
	public static void callStopIfIdle(DownloadService downloadService, int startId) {
		downloadService.stopIfIdle(startId);
	}
	public static Set getDownloadIds(DownloadService downloadService) {
		return downloadService.downloadIds;
	}
	public static AtomicBoolean getConnected(DownloadService downloadService) {
		return downloadService.connected;
	}
	public static void callRestoreDownloads(DownloadService downloadService, HashMap map) {
		downloadService.restoreDownloads(map);
	}
	public static AtomicBoolean getWakeRequested(DownloadService downloadService) {
		return downloadService.wakeRequested;
	}
	public static IpFilterLoader getEventDispatcher(DownloadService downloadService) {
		return downloadService.eventDispatcher;
	}
	public static void callSetQueuePaused(DownloadService downloadService, boolean pausedState) {
		downloadService.setQueuePaused(pausedState);
	}
	public static AtomicInteger getActiveCount(DownloadService downloadService) {
		return downloadService.activeCount;
	}
	public static TaskQueue getTaskQueue(DownloadService downloadService) {
		return downloadService.taskQueue;
	}
	public static CombinedNotificationManager getNotificationManager(DownloadService downloadService) {
		return downloadService.notificationManager;
	}
	public static Timer getScheduleTimer(DownloadService downloadService) {
		return downloadService.scheduleTimer;
	}
	public static AtomicBoolean getServiceRunning(DownloadService downloadService) {
		return downloadService.serviceRunning;
	}
	public static int setLastStartId(DownloadService downloadService, int startId) {
		downloadService.lastStartId = startId;
		return startId;
	}
	public static AtomicBoolean getScanning(DownloadService downloadService) {
		return downloadService.scanning;
	}
	public static void callFinishDownload(DownloadService downloadService, DownloadInfo info, boolean flag) {
		downloadService.finishDownload(info, flag);
	}
	public static void callCheckQueue(DownloadService downloadService) {
		downloadService.checkQueue();
	}
	public static ArrayList<DownloadInfo> getPendingDownloads(DownloadService downloadService) {
		return downloadService.pendingDownloads;
	}
	public static AtomicBoolean getWifiMobileLimitEnabled(DownloadService downloadService) {
		return downloadService.wifiMobileLimitEnabled;
	}
	public static void runFinish(DownloadService downloadService) {
		downloadService.finish();
	}
	public static ClipboardManager.OnPrimaryClipChangedListener getClipboardListener(DownloadService downloadService) {
		return downloadService.clipboardListener;
	}
	public static void callOnDownloadRemoved(DownloadService downloadService, DownloadInfo info) {
		downloadService.onDownloadRemoved(info);
	}
	public static TorrentEngine getTorrentEngine(DownloadService downloadService) {
		return downloadService.torrentEngine;
	}
	
}
