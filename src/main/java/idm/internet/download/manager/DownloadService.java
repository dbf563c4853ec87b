package idm.internet.download.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import acr.browser.lightning.activity.BrowserLauncherInternal;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.app.IDMContextWrapper;
import app.core.AppSettings;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.CombinedNotificationManager;
import app.core.DataSession;
import app.core.DownloadConfig;
import app.core.DownloadError;
import app.core.DownloadItem2;
import app.core.DownloadListener2;
import app.core.DownloadTask4;
import app.core.DownloadListener4;
import app.core.DownloadManager;
import app.core.DownloadRequest;
import app.core.DownloadService2;
import app.core.DownloadTask2;
import app.core.JsonHelper;
import app.core.LinkType;
import app.core.LoadException;
import app.core.Logger3;
import app.core.ResolvedMedia;
import app.core.SmartFile;
import app.core.TaskQueue;
import app.core.TorrentEngine;
import app.core.TorrentEventListener;
import app.core.TorrentFetchTask;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.swig.ip_filter;
import core.AppUtils;
import core.DownloadComparator;
import app.core.DownloadTaskWrapper;
import app.core.M3u8Stream;
import me.zhanghai.android.materialprogressbar.R;

/**
 * Android service that owns the download state and reacts to broadcasts through
 * connectivityReceiver; most state is held in atomic or concurrent fields because broadcast work
 * runs on executor threads.
 */
public class DownloadService extends Service implements DownloadListener4, IpFilterLoader.LoadCallback  
 {
	/** Starts the stored download with the given id. */
	public static void start(Context context, int id) {
		for (Object o : DownloadManager.getInstance().getDatabase().getDownloads()) {
			if (((DownloadInfo) o).getId() == id) {
				download(context, ((DownloadInfo) o).getKey());
				return;
			}
		}
	}

	// Pauses the download with this key, as pauseDownload does for a DownloadInfo.
	public static void stopDownload(Context context, String key) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_PAUSE);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, key);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}
	public volatile ServiceBinder serviceBinder;
    public TorrentEngine torrentEngine;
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
    public volatile DataSession mobileSession;
    public volatile DataSession wifiSession;
    public volatile DataSession wifiMobileSession;
    public volatile DownloadInfo currentInfo;
    public Timer timer;
    public Timer scheduleTimer;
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
				// A removed download's name is free again for the names given in its folder.
				if (action.compareTo("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE") == 0) {
					AppUtils.removeFromCache(intent.getStringExtra("extra_data"), intent.getStringExtra("extra_title"));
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
				if (AppUtils.isSystemAction(action)) {
					AppUtils.handleSystemAction(context);
					return;
				}
				if (action.compareTo("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE") == 0) {
					try {
						var sid = intent.getStringExtra("sid");
						// An empty sid is stored as null, so both cases end up the same.
						AppUtils.getSettings(getApplicationContext())
						.setSessionId(TextUtils.isEmpty(sid)
								? null : sid, false);
						// If the "ediv" extra is absent, the current value is kept.
						AppUtils.getSettings(getApplicationContext())
						.setEdiv(intent.getBooleanExtra("ediv",
								AppUtils.getSettings(getApplicationContext()).isEdiv()), false);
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
							AppUtils.getSettings(getApplicationContext()).deleteSessions();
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
							DataSession session = AppUtils.getSettings(getApplicationContext())
									.loadSession(mobile);
							if (session != null) {
								SystemClock.sleep(50);
								// The loaded session starts with zero usage and is flagged
								// modified, then saved under scope BOTH before it is installed.
								session.resetUsage();
								session.setModified(true);
								AppUtils.getSettings(getApplicationContext())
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
							DataSession session = AppUtils.getSettings(getApplicationContext())
									.loadSession(wifi);
							if (session != null) {
								SystemClock.sleep(50);
								session.resetUsage();
								session.setModified(true);
								AppUtils.getSettings(getApplicationContext())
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
							DataSession session = AppUtils.getSettings(getApplicationContext())
									.loadSession(wifiMobile);
							if (session != null) {
								SystemClock.sleep(50);
								session.resetUsage();
								session.setModified(true);
								AppUtils.getSettings(getApplicationContext())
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
							getMobileSession(DownloadService.this).setNotifyEnabled(intent.getBooleanExtra("ext_mobile2", 
									getMobileSession(DownloadService.this).isNotifyEnabled()));
							AppUtils.getSettings(getApplicationContext()).saveMobileSession(getMobileSession(DownloadService.this), 
									DataSession.SessionScope.SESSION_SETTING);
						}
						if (getWifiSession(DownloadService.this) != null && (intent.hasExtra("ext_wifi") || 
								intent.hasExtra("ext_wifi2"))) {
							getWifiSession(DownloadService.this).setLimitEnabled(intent.getBooleanExtra("ext_wifi", 
									getWifiSession(DownloadService.this).isLimitEnabled()));
							getWifiSession(DownloadService.this).setNotifyEnabled(intent.getBooleanExtra("ext_wifi2", 
									getWifiSession(DownloadService.this).isNotifyEnabled()));
							AppUtils.getSettings(getApplicationContext()).saveWifiSession(getWifiSession(DownloadService.this), 
									DataSession.SessionScope.SESSION_SETTING);
						}
						if (getWifiMobileSession(DownloadService.this) != null && (intent.hasExtra("ext_wifi_mobile") ||
								intent.hasExtra("ext_wifi_mobile2"))) {
							getWifiMobileSession(DownloadService.this).setLimitEnabled(intent.getBooleanExtra("ext_wifi_mobile", 
									getWifiMobileSession(DownloadService.this).isLimitEnabled()));
							getWifiMobileSession(DownloadService.this).setNotifyEnabled(intent.getBooleanExtra("ext_wifi_mobile2", 
									getWifiMobileSession(DownloadService.this).isNotifyEnabled()));
							AppUtils.getSettings(getApplicationContext()).saveWifiMobileSession(getWifiMobileSession(DownloadService.this), 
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
							AppUtils.getSettings(getApplicationContext()).saveMobileSession(session, 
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
							AppUtils.getSettings(getApplicationContext()).saveWifiSession(session, 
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
							AppUtils.getSettings(getApplicationContext()).saveWifiMobileSession(session, 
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
						var action2 = AppUtils.getSettings(context);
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
	 * Action strings are compared as exact values, so changing one breaks any sender still using
	 * the old text.
	 */
	public static final String ACTION_MERGE_FILES = "idm.internet.download.manager:ACTION_MERGE_FILES";
	public static final String ACTION_REMOVE_NON_RUNNING_TORRENTS = "idm.internet.download.manager:ACTION_REMOVE_NON_RUNNING_TORRENTS";
	public static final String ACTION_SET_MEGA_SID = "idm.internet.download.manager:ACTION_SET_MEGA_SID";
	public static final String ACTION_DATA_USAGE_LIMIT_CHANGE = "idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE";
	public static final String ACTION_DATA_USAGE_LIMIT_TOGGLE = "idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_TOGGLE";
	public static final String ACTION_DATA_USAGE_LIMIT_RESET = "idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET";
	public static final String ACTION_DECRYPT_FILE = "idm.internet.download.manager:ACTION_DECRYPT_FILE";
	public static final String ACTION_APP_STOPPED_OVERLAY_UPDATE = "idm.internet.download.manager:ACTION_APP_STOPPED_OVERLAY_UPDATE";
	public static final String ACTION_APP_RESUMED_OVERLAY_UPDATE = "idm.internet.download.manager:ACTION_APP_RESUMED_OVERLAY_UPDATE";
	public static final String ACTION_DOWNLOAD_ROW_INSERTED = "idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED";
	public static final String ACTION_DELETE = "idm.internet.download.manager:action_delete";
	public static final String ACTION_FORCE_DOWNLOAD_LIST = "idm.internet.download.manager:action_force_download_list";
	public static final String ACTION_FORCE_DOWNLOAD = "idm.internet.download.manager:action_force_download";
	public static final String ACTION_START_ALL = "idm.internet.download.manager:action_start_all";
	public static final String ACTION_DELETE_LIST = "idm.internet.download.manager:action_delete_list";
	public static final String ACTION_GET_STATE = "idm.internet.download.manager:action_get_state";
	public static final String ACTION_DOWNLOAD = "idm.internet.download.manager:action_download";
	public static final String ACTION_PAUSE = "idm.internet.download.manager:action_pause";
	public static final String ACTION_DOWNLOAD_LIST = "idm.internet.download.manager:action_download_list";
	public static final String ACTION_REMOVE_QUEUE = "idm.internet.download.manager:action_remove_queue";
	public static final String ACTION_PAUSE_ALL = "idm.internet.download.manager:action_pause_all";
	public static final String ACTION_TOGGLE_ALL = "idm.internet.download.manager:action_toggle_all";
	public static final String ACTION_TOGGLE_SMART_DOWNLOAD = "idm.internet.download.manager:action_toggle_smart_download";
	public final AtomicBoolean closeApp = new AtomicBoolean(false);
	public final AtomicBoolean running = new AtomicBoolean(false);
	public final AtomicBoolean destroyed = new AtomicBoolean(false);
	public final AtomicLong totalCounter = new AtomicLong(0L);
	public final AtomicLong lastCounter = new AtomicLong(0L);
	public final AtomicInteger runCounter = new AtomicInteger(0);
	public final AtomicLong idleTimeMillis = new AtomicLong(0L);
	/**
	 * Stays -1 unless set; onDestroy uses it only when it is above 0.
	 */
	public volatile int killDelayMillis = -1;
	public final ExecutorService executor = Executors
			.newCachedThreadPool();
	/**
	 * Read in onDestroy to choose between restarting and announcing the stop.
	 */
	public final AtomicBoolean restartRequested = new AtomicBoolean(false);
	public static final String ACTION_TORRENT_ENABLE_IP_FILTER = "idm.internet.download.manager:action_torrent_enable_ip_filter";
	public static final String EXTRA_FILE_PATH = "extra_file_path";
	public static final String ACTION_AUTO_DOWNLOAD = "idm.internet.download.manager:action_auto_download";
	public static final String ACTION_REFRESH_WEBSITE_LIMIT = "idm.internet.download.manager:action_refresh_website_limit";
	public static final String ACTION_REFRESH_CREDENTIALS = "idm.internet.download.manager:action_refresh_credentials";
	public static final String ACTION_REFRESH_DOMAIN_PART_LIMIT = "idm.internet.download.manager:action_refresh_domain_part_limit";
	public static final String ACTION_TORRENT_APPLY_CHANGE = "idm.internet.download.manager:action_torrent_apply_change";
	public static final String EXTRA_UUID_HASH_PAIRS = "extra_uuid_hash_pairs";
	public static final String EXTRA_DOWNLOAD_URI = "extra_download_uri";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_COOKIES = "extra_cookies";
	public static final String EXTRA_REFERER = "extra_referer";
	public static final String EXTRA_USERAGENT = "extra_useragent";
	public static final String EXTRA_HEADERS = "extra_headers";
	public static final String EXTRA_DOWNLOAD_INFO_UUID = "extra_download_info_uuid";
	public static final String EXTRA_RESUME_FILE_CHANGE = "ext_resume_file_change";
	private static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_DOWNLOAD_INFO_IDS = "extra_download_info_ids";
	public static final String EXTRA_DELETE_FILE = "extra_delete_file";
	public static final String EXTRA_SECURE_URI = "secure_uri";
	public static final String EXTRA_USE_PHONE_STORAGE = "extra_use_phone_storage";
	public static final String EXTRA_SKIP_MISSING_PARTS = "extra_skip_missing_parts";
    public final ConcurrentHashMap taskMap = new ConcurrentHashMap<>();
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean updating = new AtomicBoolean(false);
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final AtomicInteger startCount = new AtomicInteger(0);
    public final AtomicLong lastBroadcast = new AtomicLong(0L);
    public final AtomicBoolean foreground = new AtomicBoolean(false);
    public volatile DataSession dataSession;
    public volatile DataSession activeSession;
    public final AtomicBoolean processing = new AtomicBoolean(false);
    public final AtomicBoolean settingsLoaded = new AtomicBoolean(false);
    /**
     * Connection and retry limits from the settings, read once when the first command arrives.
     */
    public volatile int connectionLimit;
    public volatile int retryLimit;
    /**
     * Set while the app's main screen runs (action_main_app_started / _stopped).
     */
    public final AtomicBoolean mainAppStarted = new AtomicBoolean(false);
    public final ArrayList pendingFilePaths = new ArrayList();
    public final ConcurrentHashMap wrapperMap = new ConcurrentHashMap<>();
    public final AtomicBoolean shutdown = new AtomicBoolean(false);
    public final AtomicBoolean restarting = new AtomicBoolean(false);
    public final AtomicBoolean networkChanged = new AtomicBoolean(false);
    public final AtomicLong lastNotifyTime = new AtomicLong(0);
    public final AtomicInteger completedCount = new AtomicInteger(0);
    public final IpFilterLoader ipFilterLoader = new IpFilterLoader();
    /**
     * Its size is compared with max connections plus extra slots, so an entry here uses a slot
     * even while paused.
     */
    /**
     * Values are mixed: running task objects, but queued entries store the DownloadInfo itself.
     */
    public final AtomicLong lastTimeMillis = new AtomicLong(0);
    public volatile DownloadInfo pendingInfo;
    public final AtomicBoolean activeFlag = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlag = new AtomicBoolean(false);
    public final AtomicInteger progress = new AtomicInteger(0);
    /** An <Id, Value> Map of Download Manager tasks based on their id */
    /** An <Id, Value> Map of Download Manager items based on their id */
    public final AtomicBoolean inForeground = new AtomicBoolean(false);
    public final AtomicLong lastTimestamp = new AtomicLong(0L);
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public final AtomicBoolean minimalMode = new AtomicBoolean(false);
    public final AtomicLong lastClipCheckTime = new AtomicLong(0);
    public final AtomicBoolean broadcastPending = new AtomicBoolean(false);
    public final AtomicBoolean foregroundStarted = new AtomicBoolean(false);
    public volatile DownloadInfo lastInfo = null;
    /**
     * May be null. broadcastMinimal treats null the same as empty, and it always clears this list
     * once it has tried to send it.
     */
    public volatile DownloadInfo foregroundInfo;
    public volatile DataSession session;
    public final AtomicBoolean scheduleActive = new AtomicBoolean(false);
    public final AtomicBoolean scheduleAllowed = new AtomicBoolean(false);
    public final AtomicBoolean saving = new AtomicBoolean(false);
    public final AtomicLong lastCheckTime = new AtomicLong(0L);
    public final AtomicBoolean stopAllRequested = new AtomicBoolean(false);
    public final AtomicBoolean startNotified = new AtomicBoolean(false);
    public final AtomicBoolean forceStop = new AtomicBoolean(false);
    public final AtomicLong scheduleEndTime = new AtomicLong(0L);
    public final AtomicBoolean foregroundShown = new AtomicBoolean(false);
    public final AtomicBoolean alertOnFinish = new AtomicBoolean(false);
    public final AtomicBoolean hasPendingWork = new AtomicBoolean(false);
    public final AtomicInteger runningCount = new AtomicInteger(0);
    public final AtomicInteger startingCount = new AtomicInteger(0);
    public final AtomicBoolean isUpdating = new AtomicBoolean(false);
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    public final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    public volatile int notificationId = -1;
    public final AtomicBoolean keepTimer = new AtomicBoolean(false);
    public final AtomicLong lastActivity = new AtomicLong(0);
    public final AtomicInteger activeRequests = new AtomicInteger(0);
    public Float speedLimit;
    public final AtomicBoolean connectPaused = new AtomicBoolean(false);
    public final AtomicBoolean connectCancelled = new AtomicBoolean(false);
    public final AtomicBoolean flagB = new AtomicBoolean(false);
    public final AtomicLong elapsedMillis = new AtomicLong(0L);
    public final AtomicInteger busyCount = new AtomicInteger(0);
    public final AtomicLong lastUpdate = new AtomicLong(0L);
    public final AtomicBoolean wasStarted = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final AtomicLong startedAt = new AtomicLong(0L);
    public volatile int retryState = -1;
    /**
     * Runs the TorrentFetchTask and CancellableRequest work started from startDownloadTasks, so
     * listener callbacks can arrive off the calling thread.
     */
   public Timer statusTimer;
   public final AtomicLong sessionBytes;
   public final AtomicInteger errorCount;
   public final AtomicLong lastSpeed;
   public final AtomicBoolean queueBusy;
   public final AtomicBoolean notifyEnabled;
   public final AtomicBoolean stopped;
   public final AtomicLong lastNotified;
    public final AtomicBoolean isStarted = new AtomicBoolean(false);
    public final AtomicBoolean isStopping = new AtomicBoolean(false);
    public final AtomicBoolean isWorking = new AtomicBoolean(false);
    public final AtomicBoolean isBusy = new AtomicBoolean(false);
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    public final AtomicInteger finishedCount = new AtomicInteger(0);
    public final AtomicBoolean isPendingStop = new AtomicBoolean(false);
    public final AtomicBoolean isReady = new AtomicBoolean(false);
    public final AtomicLong sequence = new AtomicLong(0);
    public final AtomicBoolean isForeground = new AtomicBoolean(false);
    public final AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    public final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
    public final AtomicBoolean isWifiOnly = new AtomicBoolean(false);
    public final AtomicLong downloadedBytes = new AtomicLong(0L);
    public final AtomicInteger failedCount = new AtomicInteger(0);
    public final AtomicLong dataUsage = new AtomicLong(0L);
    public final AtomicBoolean isDataLimitExceeded = new AtomicBoolean(false);
	/**
	 * clipboardListener is final, so it has to be assigned here. The lambda delegates to
	 * onClipboardChanged on this instance.
	 */
	public DownloadService() {
      this.sessionBytes = new AtomicLong(0L);
      this.errorCount = new AtomicInteger(0);
      this.lastSpeed = new AtomicLong(0L);
      this.queueBusy = new AtomicBoolean(false);
      this.notifyEnabled = new AtomicBoolean(false);
      this.stopped = new AtomicBoolean(false);
      this.lastNotified = new AtomicLong(0L);
		DownloadService service = this;
		clipboardListener = () -> service.checkClipboard();
	}

	/**
	 * Sends the toggle action to this service through startServiceCompat rather than calling into
	 * a running instance.
	 */
	public static void toggleScheduled(Context context) {
		DownloadUtils.startService(context,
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
		return downloadService.executor;
	}

	public static void pauseSessions(DownloadService downloadService,
			boolean pause) {
		downloadService.cancelAll(pause);
	}

	public static void collectInfo(Map map, DownloadInfo info) {
		putStatus(map, info);
	}

	public static void callUpdateLocks(DownloadService downloadService, boolean enabled) {
		downloadService.setWakeLock(enabled);
		downloadService.setWifiLock(enabled);
	}

	public static int callCountActive(DownloadService downloadService) {
		return downloadService.countActiveTasks();
	}

	public static void callApplyScheduler(DownloadService downloadService, Scheduler scheduler) {
		downloadService.applySchedule(scheduler);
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


	public static AtomicBoolean getExitRequested(DownloadService downloadService) {
		return downloadService.exitRequested;
	}

	public static void callStopIfIdle(DownloadService downloadService, int startId) {
		downloadService.stopIfIdle();
	}

	public static Set getDownloadIds(DownloadService downloadService) {
		return downloadService.downloadIds;
	}

	public static AtomicBoolean getConnected(DownloadService downloadService) {
		return downloadService.connected;
	}

	public static void callRestoreDownloads(DownloadService downloadService, HashMap map) {
		downloadService.updateTorrentStates(map);
	}

	public static AtomicBoolean getWakeRequested(DownloadService downloadService) {
		return downloadService.wakeRequested;
	}

	public static IpFilterLoader getIpFilterLoader(DownloadService downloadService) {
		return downloadService.ipFilterLoader;
	}

	public static void callSetQueuePaused(DownloadService downloadService, boolean pausedState) {
		downloadService.paused.set(pausedState);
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
		downloadService.stopDownload(info, flag);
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
		downloadService.stopIfIdle();
	}

	public static ClipboardManager.OnPrimaryClipChangedListener getClipboardListener(DownloadService downloadService) {
		return downloadService.clipboardListener;
	}

	public static void callOnDownloadRemoved(DownloadService downloadService, DownloadInfo info) {
		downloadService.broadcastRemoveFromCache(info);
	}

	public static TorrentEngine getTorrentEngine(DownloadService downloadService) {
		return downloadService.torrentEngine;
	}
	public static int setConnectionLimit(DownloadService downloadService, int limit) {
		downloadService.connectionLimit = limit;
		return limit;
	}
	public static Float setSpeedLimit(DownloadService downloadService, float limit) {
		downloadService.speedLimit = limit;
		return limit;
	}
	public static int setRetryLimit(DownloadService downloadService, int limit) {
		downloadService.retryLimit = limit;
		return limit;
	}
	public static ConcurrentHashMap getTaskMap(DownloadService downloadService) {
		return downloadService.taskMap;
	}
	public static ConcurrentHashMap getActiveDownloads(DownloadService downloadService) {
		return downloadService.taskMap;
	}
	public static Set getActiveIds(DownloadService downloadService) {
		return downloadService.downloadIds;
	}
	public static AtomicBoolean getExitPending(DownloadService downloadService) {
		return downloadService.exitRequested;
	}
	public static DataSession getMobileSession(DownloadService downloadService) {
		return downloadService.mobileSession;
	}
	public static DataSession setMobileSession(DownloadService downloadService, DataSession session) {
		downloadService.mobileSession = session;
		return session;
	}
	public static DataSession getWifiSession(DownloadService downloadService) {
		return downloadService.wifiSession;
	}
	public static DataSession setWifiSession(DownloadService downloadService, DataSession session) {
		downloadService.wifiSession = session;
		return session;
	}
	public static DataSession getWifiMobileSession(DownloadService downloadService) {
		return downloadService.wifiMobileSession;
	}
	public static DataSession setWifiMobileSession(DownloadService downloadService, DataSession session) {
		downloadService.wifiMobileSession = session;
		return session;
	}

	public static void enableIpFilter(Context context, String file) {
		// Does nothing while DownloadUtils.isDownloadServiceRunning is false.
		if (!DownloadUtils.isDownloadServiceRunning(context)) return;
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_TORRENT_ENABLE_IP_FILTER);
		intent.putExtra(EXTRA_FILE_PATH, file);
		DownloadUtils.startService(context, intent);
	}

	public static void applyTorrentChange(Context context, DownloadInfo info, boolean resumeFileChange) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_TORRENT_APPLY_CHANGE);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			intent.putExtra(EXTRA_RESUME_FILE_CHANGE, resumeFileChange);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void autoDownload(Context context, ArrayList uri, ArrayList title, String cookies, String userAgent, String referer, Map headers, boolean secureUri) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_AUTO_DOWNLOAD);
		intent.putExtra(EXTRA_DOWNLOAD_URI, uri);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_COOKIES, cookies);
		intent.putExtra(EXTRA_USERAGENT, userAgent);
		intent.putExtra(EXTRA_REFERER, referer);
		// Headers travel in the form AppUtils.serializeHeaders produces, not as a Map.
		intent.putExtra(EXTRA_HEADERS, AppUtils.serializeHeaders(headers));
		intent.putExtra(EXTRA_SECURE_URI, secureUri);
		DownloadUtils.startService(context, intent);
	}

	public static void sendStoppedOverlayUpdate(Context context) {
		try {
			// The intent has no component, and this service's receiver listens for this action
			// after onCreate.
			Intent intent = new Intent();
			intent.setAction(ACTION_APP_STOPPED_OVERLAY_UPDATE);
			context.sendBroadcast(intent);
		} catch (Throwable ignored) {
		}
	}

	public static void sendResumedOverlayUpdate(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_APP_RESUMED_OVERLAY_UPDATE);
			context.sendBroadcast(intent);
		} catch (Throwable ignored) {
		}
	}

	public static void download(Context context, String uuid) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DOWNLOAD);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, uuid);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns whether the request was sent; nothing is sent while DownloadUtils.isDownloadServiceRunning is
	 * false.
	 */
	public static boolean requestState(Context context) {
		if (DownloadUtils.isDownloadServiceRunning(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_GET_STATE);
			DownloadUtils.startService(context, intent);
			return true;
		} else {
			return false;
		}
	}

	public static void forceDownloadList(Context context, Collection<DownloadInfo> ids, boolean updateDatabase, int taskP) {
		// The array is sized from ids.size() and c starts at -1, so ++c fills indexes 0 to n-1.
		// The collection must not grow while it is being iterated. An empty collection still sends
		// an intent, with an empty array.
		int[] ids2 = new int[ids.size()];
		int c = -1;
		// With updateDatabase, every item is saved before the intent is sent. The row-inserted
		// broadcast goes out once, after all saves.
		if (updateDatabase) {
			for (DownloadInfo id : ids) {
				DownloadManager.getInstance().getDatabase().saveInfo(id, false, false);
				ids2[++c] = id.getId();
			}
			context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ROW_INSERTED));
		} else {
			for (DownloadInfo id : ids) {
				ids2[++c] = id.getId();
			}
		}
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_FORCE_DOWNLOAD_LIST);
			intent.putExtra("sort", taskP);
			Bundle extras = new Bundle();
			// The ids are nested in a Bundle under "ids", and that Bundle sits under
			// EXTRA_DOWNLOAD_INFO_IDS. The reader must unwrap both levels.
			extras.putIntArray("ids", ids2);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_IDS, extras);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void downloadList(Context context, Collection<DownloadInfo> ids, boolean updateDatabase, int tasksP) {
		int[] ids2 = new int[ids.size()];
		int c = -1;
		if (updateDatabase) {
			for (DownloadInfo id : ids) {
				DownloadManager.getInstance().getDatabase().saveInfo(id, false, false);
				ids2[++c] = id.getId();
			}
			context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ROW_INSERTED));
		} else {
			for (DownloadInfo id : ids) {
				ids2[++c] = id.getId();
			}
		}
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DOWNLOAD_LIST);
			intent.putExtra("sort", tasksP);
			Bundle extras = new Bundle();
			extras.putIntArray("ids", ids2);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_IDS, extras);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void pauseAll(Context context) {

		DownloadUtils.startService(context, new Intent(context, DownloadService.class).setAction(ACTION_PAUSE_ALL));
	}

	/**
	 * Skipped entirely while DownloadUtils.isDownloadServiceRunning is false. Errors are printed, not rethrown.
	 */
	public static void removeNonRunningTorrents(Context context, HashMap hashes) {
		try {
			if (!DownloadUtils.isDownloadServiceRunning(context)) {
				return;
			}
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REMOVE_NON_RUNNING_TORRENTS);
			intent.putExtra(EXTRA_UUID_HASH_PAIRS, hashes);
			DownloadUtils.startService(context, intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void mergeFiles(Context context, DownloadInfo downloadInfo, boolean publicDir, boolean ignoreMissing) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_MERGE_FILES);
		intent.putExtra(EXTRA_USE_PHONE_STORAGE, publicDir);
		intent.putExtra(EXTRA_SKIP_MISSING_PARTS, ignoreMissing);
		intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, downloadInfo.getKey());
		DownloadUtils.startService(context, intent);
	}

	public static void deleteDownload(Context context, DownloadInfo info, boolean deleteFile) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DELETE);
			intent.putExtra(EXTRA_DELETE_FILE, deleteFile);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void sendAction(Context context, DownloadInfo info, String action) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(action);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void decryptFile(Context context, DownloadInfo info) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DECRYPT_FILE);
		intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
		DownloadUtils.startService(context, intent);
	}

	public static void forceDownload(Context context, DownloadInfo info, boolean updateDatabase) {

		// The state is marked before the intent and outside the try. A database failure reaches
		// the caller, while a failure to start the service is swallowed.
		DownloadManager.getInstance().getDatabase().markState(info, !updateDatabase);
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_FORCE_DOWNLOAD);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void deleteList(Context context, Collection<DownloadInfo> ids, boolean deleteFile) {
		int c = -1;
		int[] ids2 = new int[ids.size()];
		for (DownloadInfo id : ids) {
			ids2[++c] = id.getId();
		}
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DELETE_LIST);
			intent.putExtra(EXTRA_DELETE_FILE, deleteFile);
			Bundle extras = new Bundle();
			extras.putIntArray("ids", ids2);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_IDS, extras);
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}

	}

	public static void download(Context context, DownloadInfo info, boolean updateDatabase) {


		// markState runs with the inverse of updateDatabase before the service is asked to start
		// this item.
		DownloadManager.getInstance().getDatabase().markState(info, !updateDatabase);
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DOWNLOAD);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void toggleAll(Context context) {
		DownloadUtils.startService(context, new Intent(context, DownloadService.class).setAction(ACTION_TOGGLE_ALL));
	}

	public static void removeQueue(Context context, ArrayList infoArrayList) {
		try {
			if (!DownloadUtils.isDownloadServiceRunning(context)) {
				return;
			}
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REMOVE_QUEUE);
			if (infoArrayList != null) {
				// Unlike the list methods, this puts the ArrayList directly under
				// EXTRA_DOWNLOAD_INFO_IDS, not inside a Bundle. A null list leaves the extra
				// absent.
				intent.putExtra(EXTRA_DOWNLOAD_INFO_IDS, infoArrayList);
			}
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void startAll(Context context, int tasks) {
		DownloadUtils.startService(context,
				new Intent(context, DownloadService.class).setAction(ACTION_START_ALL).putExtra("sort", tasks));
	}

	/**
	 * Starts every download that is not finished, in the list's sort order.
	 */
	public static void startAllDownloads(Context context) {
		startAll(context, DownloadUtils.getSortOrder(context, -1));
	}

	/**
	 * Deletes what the download left on disk: its temporary parts, with deleteFile the file too;
	 * with deleteRecord also its record, when the file was deleted or is gone.
	 */
	public static void deleteDownloadFiles(Context context, DownloadInfo info, boolean deleteFile, boolean deleteRecord) {
		AppUtils.deleteDownload(context, info, deleteFile, deleteRecord);
	}

	public static void putStatus(Map now, DownloadInfo info) {
		// Keyed by getId(); a later call for the same key replaces the earlier entry.
		now.put(info.getId(), new IntegerPair(116, info.getRetryCount()));
	}

	public static void killProcess() {
		Process.killProcess(Process.myPid());
	}

	public static void killProcessLater() {
		Process.killProcess(Process.myPid());
	}

	public static void refreshWebsiteLimit(Context context) {
		if (DownloadUtils.isDownloadServiceRunning(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REFRESH_WEBSITE_LIMIT);
			DownloadUtils.startService(context, intent);
		}
	}

	public static void refreshCredentials(Context context) {
		if (DownloadUtils.isDownloadServiceRunning(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REFRESH_CREDENTIALS);
			DownloadUtils.startService(context, intent);
		}
	}

	public static void refreshDomainPartLimit(Context context) {
		if (DownloadUtils.isDownloadServiceRunning(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REFRESH_DOMAIN_PART_LIMIT);
			DownloadUtils.startService(context, intent);
		}
	}

	public static void toggleSmartDownload(Context context, boolean b) {
		DownloadUtils.startService(context,
				new Intent(context, DownloadService.class)
						.setAction(ACTION_TOGGLE_SMART_DOWNLOAD)
						.putExtra(EXTRA_DATA, b));
	}

	public static void pauseDownload(Context context, DownloadInfo info) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_PAUSE);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.getKey());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}

	}

	@Override
	public void attachBaseContext(Context context) {
		// The base context is wrapped with the language from settings, so resources resolved by
		// the service follow the app's language.
		super.attachBaseContext(IDMContextWrapper.wrap(context, AppUtils.getSettings(context).getLanguage()));
	}

	/**
	 * Percentage of the limit used by the data session of the active network (mobile or Wi-Fi;
	 * the hotspot session counts on both), or -1 when no enforced limit applies.
	 */
	public final int getCurrentUsage() {
		DataSession session = getNetworkType() == ConnectivityManager.TYPE_WIFI ? wifiSession : mobileSession;
		int usage = -1;
		for (DataSession s : new DataSession[]{session, wifiMobileSession}) {
			if (s != null && !s.isStopped() && s.isLimitEnabled() && s.getLimitBytes() > 0) {
				usage = Math.max(usage, (int) Math.min(Integer.MAX_VALUE, s.getUsedBytes() * 100 / s.getLimitBytes()));
			}
		}
		return usage;
	}

	public final boolean isOverLimit(int usagePercent) {
		return usagePercent >= 100;
	}

	@Override
	public boolean isDataUsageExceededLimitInCurrentSession() {
		int currentUsage = getCurrentUsage();
		return isOverLimit(currentUsage);
	}

	@Override
	public boolean isLowBattery(Context context) {
		// Returns false while either battery value is unknown or the threshold is 0 or less. Only
		// CHARGING is exempt, so a FULL status still counts. Example: threshold 15, level 12,
		// discharging gives true.
		return batteryStatus != null && batteryLevel != null && AppUtils.getSettings(context).getBatteryThreshold() > 0 && batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING
				&& batteryLevel < AppUtils.getSettings(context).getBatteryThreshold();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// binder is assigned in onCreate, so this is null if called before then.
		return serviceBinder;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		AppUtils.serviceActive = true;
		BrowserApp.initApp(getApplication(), getApplicationContext());
		// The flags are cleared before initTasks runs.
		closeApp.set(false);
		running.set(false);
		destroyed.set(false);
		initTasks(true);
		serviceBinder = new ServiceBinder();
		notificationManager = new CombinedNotificationManager(this);
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction(ACTION_APP_RESUMED_OVERLAY_UPDATE);
		intentFilter.addAction(ACTION_APP_STOPPED_OVERLAY_UPDATE);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
		intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentFilter.addAction(ACTION_DATA_USAGE_LIMIT_CHANGE);
		intentFilter.addAction(ACTION_DATA_USAGE_LIMIT_TOGGLE);
		intentFilter.addAction(ACTION_DATA_USAGE_LIMIT_RESET);
		intentFilter.addAction("idm.internet.download.manager:action_exit_service_tile");
		intentFilter.addAction(ACTION_SET_MEGA_SID);
		intentFilter.addAction("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE");
		// The receiver is registered before loadState, so broadcasts sent while state loads are
		// delivered to it.
		AppUtils.registerReceiverCompat(
				this,
				connectivityReceiver,
				intentFilter);
		// The clipboard listener is added only when monitoring is enabled. Any failure is ignored
		// so that service creation still completes.
		try {
			if (AppUtils.getSettings(getApplicationContext()).isClipboardMonitorEnabled()) {
				((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipboardListener);
			}

		} catch (Throwable ignored) {
		}
		loadState();
		sendBroadcast(new Intent("idm.internet.download.manager:action_service_started"));
		sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
	}

	@Override
	public void onDestroy() {
		batteryLevel = null;
		batteryStatus = null;
		// The flags are set before any teardown so that work which checks destroyed or running
		// sees the stop first. Clearing battery values makes isLowBattery return false from here
		// on.
		destroyed.set(true);
		running.set(false);
		idleTimeMillis.set(0);
		super.onDestroy();


		// Restarts only when a restart was requested and the user is not closing the app.
		// Otherwise the stopped broadcast goes out, and its close_app extra is true only if both
		// closeApp and the close-on-exit preference are set.
		if (restartRequested.get() && !closeApp.get()) {
			restartApp();
		} else
			sendBroadcast(new Intent("idm.internet.download.manager:action_service_stopped").putExtra("close_app", closeApp.get() && AppUtils.getPrefs(getApplicationContext())
					.getBoolean("idm_pref_close_app_on_exit_click", false)));

		stopTimers();


		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception ignored) {
		}


		// The torrent engine is shut down before notifications are disposed and tracking stops.
		if (torrentEngine != null) {
			torrentEngine.shutdown();
			torrentEngine = null;
		}

		// No null check here: notificationManager is always assigned in onCreate.
		notificationManager.dispose();
		stopTracking(false);


		stopListening(false);

		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Throwable ignored) {
		}
		try {
			// shutdownNow interrupts running tasks and drops queued ones, so tasks submitted to
			// executor must tolerate interruption.
			executor.shutdownNow();
		} catch (Throwable ignored) {
		}
		stopForeground(true);

		// Every path below ends this process, so anything that must outlive the service has to be
		// done above. A positive killDelayMillis wins; with the default of -1 the decision falls
		// to how recently the app was active.
		if (killDelayMillis > 0) {
			mainHandler.postDelayed(DownloadService::killProcess, killDelayMillis);
		} else if (AppUtils.lastActiveTime.get() > 0) {
			// Keeps the process alive until 3000 ms have passed since the last activity. For
			// example, activity 1200 ms ago gives a kill scheduled 1800 ms from now, and activity
			// 5000 ms ago kills at once.
			long diff = System.currentTimeMillis() - AppUtils.lastActiveTime.get();
			if (diff >= 3000) {
				Process.killProcess(Process.myPid());
			} else {
				mainHandler.postDelayed(DownloadService::killProcessLater, 3000 - diff);
			}
		} else {
			// With no recorded activity time (0 or less) there is nothing to wait for, so the
			// process is killed straight away.
			Process.killProcess(Process.myPid());
		}
	}

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            mainHandler.removeCallbacksAndMessages(null);
            if (destroyed.get()) {
                return returnStartMode();
            }
            stopRequested.set(false);
            if (Build.VERSION.SDK_INT >= 26 && !foreground.get()) {
                updateForeground(true);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadService.getActiveCount(DownloadService.this).incrementAndGet();
                    DownloadService service = DownloadService.this;
                    service.registerService(service);
                    try {
                        while (!app.core.AppUtils.initialized.get()) {
                            synchronized (DownloadService.this) {
                                try {
                                    DownloadService.this.wait(20);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        if (!DownloadService.this.settingsLoaded.get()) {
                            DownloadService.this.settingsLoaded.set(true);
                            try {
                                DownloadService.setConnectionLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getConnectionLimit());
                                DownloadService.setSpeedLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getSpeedLimit());
                                DownloadService.setRetryLimit(DownloadService.this,
                                        AppUtils.getSettings(getApplicationContext()).getRetryCount());
                                if (DownloadService.this.mobileSession != null) {
                                    DownloadService.this.mobileSession.reset(true);
                                }
                                if (DownloadService.this.wifiSession != null) {
                                    DownloadService.this.wifiSession.reset(true);
                                }
                                if (DownloadService.this.wifiMobileSession != null) {
                                    DownloadService.this.wifiMobileSession.reset(true);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        if (intent != null) {
                            String action = intent.getAction();
                            if (!AppUtils.isBlank(action)) {
                                try {
                                    if (action.equals("idm.internet.download.manager:ACTION_REMOVE_NON_RUNNING_TORRENTS")) {
                                        try {
                                            DownloadService.callRestoreDownloads(DownloadService.this,
                                                    (HashMap) intent.getSerializableExtra("extra_uuid_hash_pairs"));
                                        } catch (Throwable e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    switch (action) {
                                        case "idm.internet.download.manager:action_delete_file_broad_cast": {
                                            String filePath = intent.getStringExtra("extra_file_path");
                                            if (!AppUtils.isBlank(filePath)) {
                                                synchronized (DownloadService.this.pendingFilePaths) {
                                                    DownloadService.this.pendingFilePaths.add(filePath);
                                                }
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_auto_download": {
                                            ArrayList<String> downloadLinks = intent.getStringArrayListExtra("extra_download_uri");
                                            boolean secureUri = intent.getBooleanExtra("secure_uri", false);
                                            if (downloadLinks.size() == 1) {
                                                String downloadLink = downloadLinks.get(0);
                                                boolean isMagnet = AppUtils.looksLikeMagnet(downloadLink);
                                                LinkType linkType = AppUtils.getLinkType(downloadLink);
                                                if (linkType == LinkType.MEGA_FOLDER || isMagnet) {
                                                    DownloadService.this.startListDownload(downloadLink, isMagnet, true);
                                                } else if (AppUtils.isTumblrMedia(downloadLink)) {
                                                    DownloadService.this.startSiteDownload(downloadLink, LinkType.TUMBLR, secureUri, true);
                                                } else if (AppUtils.isRedditUrl(downloadLink)) {
                                                    DownloadService.this.startSiteDownload(downloadLink, LinkType.REDDIT, secureUri, true);
                                                } else if (AppUtils.isTwitterUrl(downloadLink)) {
                                                    DownloadService.this.startSiteDownload(downloadLink, LinkType.TWITTER, secureUri, true);
                                                } else if (AppUtils.isPinterestUrl(downloadLink)) {
                                                    DownloadService.this.addDownload(downloadLink, LinkType.PINTEREST, secureUri, true);
                                                } else if (AppUtils.isGoogleAppImage(downloadLink)) {
                                                    DownloadService.this.addDownload(downloadLink, LinkType.GOOGLE_APP_IMAGE, secureUri, true);
                                                } else if (AppUtils.isTikTokUrl(downloadLink)) {
                                                    DownloadService.this.addDownload(downloadLink, LinkType.TIKTOK, secureUri, true);
                                                } else if (!AppUtils.isInvalidUrl(downloadLink)) {
                                                    DownloadService.this.startDownloadTasks(downloadLinks, intent.getStringArrayListExtra("extra_title"),
                                                            intent.getStringExtra("extra_cookies"),
                                                            intent.getStringExtra("extra_useragent"),
                                                            intent.getStringExtra("extra_referer"),
                                                            false, intent.getStringExtra("extra_headers"),
                                                            secureUri, true);
                                                }
                                            } else {
                                                ArrayList<String> titles = intent.getStringArrayListExtra("extra_title");
                                                String cookies = intent.getStringExtra("extra_cookies");
                                                String userAgent = intent.getStringExtra("extra_useragent");
                                                String referer = intent.getStringExtra("extra_referer");
                                                String headers = intent.getStringExtra("extra_headers");
                                                DownloadService.this.startDownloadTasks(downloadLinks, titles, cookies, userAgent, referer, false, headers, secureUri, true);
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_main_app_started": {
                                            DownloadService.this.mainAppStarted.set(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_main_app_stopped": {
                                            DownloadService.this.mainAppStarted.set(false);
                                            HashMap map = (HashMap) intent.getSerializableExtra("items");
                                            if (map != null) {
                                                AppUtils.getSettings(getApplicationContext()).applySettings(getApplicationContext(), map);
                                            }
                                            DownloadService.getNotificationManager(DownloadService.this).setAppResumed(false);
                                            try {
                                                synchronized (DownloadService.this.pendingFilePaths) {
                                                    for (Object p : DownloadService.this.pendingFilePaths) {
                                                        new SmartFile((String) p).delete();
                                                    }
                                                    DownloadService.this.pendingFilePaths.clear();
                                                }
                                            } catch (Throwable e2) {
                                            }
                                            DownloadService.this.updateForegroundNotification();
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_credentials": {
                                            AppUtils.refreshCredentials(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_website_limit": {
                                            AppUtils.refreshWebsiteLimit(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_domain_part_limit": {
                                            AppUtils.refreshDomainPartLimit(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_torrent_enable_ip_filter": {
                                            String filePath = intent.getStringExtra("extra_file_path");
                                            DownloadService.getIpFilterLoader(DownloadService.this)
                                                    .load(DownloadService.this, filePath);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_cancel_notification": {
                                            try {
                                                int notificationId = intent.getIntExtra("id", -1);
                                                if (notificationId > 0) {
                                                    NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(notificationId);
                                                }
                                            } catch (Throwable e2) {
                                            }
                                            DownloadService.this.updateForegroundNotification();
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_stop_all_notification": {
                                            DownloadService.this.stopAllRequested.set(true);
                                            DownloadService.pauseSessions(DownloadService.this, true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_cancel_all_notification": {
                                            DownloadUtils.cancelAll(getApplicationContext());
                                            DownloadService.this.cancelAll(true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_pause_all": {
                                            DownloadService.pauseSessions(DownloadService.this, true);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_resume_all_notification": {
                                            NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(1);
                                            DownloadService.this.startDownloads(
                                                    DownloadUtils.getSortOrder(getApplicationContext(), -1),
                                                    intent.getStringArrayListExtra("ids"), false);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_start_all": {
                                            DownloadService.this.queueBusy.set(true);
                                            DownloadService.this.startDownloads(intent.getIntExtra("sort",
                                                            DownloadUtils.getSortOrder(getApplicationContext(), -1)),
                                                    null, false);
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_all": {
                                            if (DownloadService.getTaskMap(DownloadService.this).size() > 0
                                                    || DownloadService.getTaskQueue(DownloadService.this).size() > 0) {
                                                DownloadService.pauseSessions(DownloadService.this, true);
                                            } else {
                                                DownloadService.this.queueBusy.set(true);
                                                DownloadService.this.startDownloads(intent.getIntExtra("sort",
                                                                DownloadUtils.getSortOrder(getApplicationContext(), -1)),
                                                        null, false);
                                            }
                                            sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_scheduled": {
                                            if (DownloadService.getTaskMap(DownloadService.this).size() > 0
                                                    || DownloadService.getTaskQueue(DownloadService.this).size() > 0) {
                                                DownloadService.pauseSessions(DownloadService.this, true);
                                            } else {
                                                DownloadService.this.queueBusy.set(true);
                                                DownloadService.this.resumeTasks(intent.getIntExtra("sort", -1));
                                            }
                                            sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_toggle_smart_download": {
                                            if (intent.hasExtra("extra_data")) {
                                                AppUtils.getSettings(getApplicationContext()).setSmartDownload(intent.getBooleanExtra("extra_data",
                                                        AppUtils.getSettings(getApplicationContext()).isSmartDownloadEnabled()));
                                                DownloadService.this.updateForegroundNotification();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_remove_queue": {
                                            ArrayList<String> uuids = intent.getStringArrayListExtra("extra_download_info_ids");
                                            if (DownloadService.getTorrentEngine(DownloadService.this) != null) {
                                                DownloadService.getTorrentEngine(DownloadService.this).updateTorrents(uuids);
                                            }
                                            if (uuids != null) {
                                                for (String uuid : uuids) {
                                                    DownloadService.getTaskQueue(DownloadService.this).remove(uuid);
                                                }
                                            } else {
                                                DownloadService.getTaskQueue(DownloadService.this).clear();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_get_state": {
                                            if (intent.hasExtra("app_top")) {
                                                DownloadService.getNotificationManager(DownloadService.this).setAppResumed(intent.getBooleanExtra("app_top",
                                                        DownloadService.getNotificationManager(DownloadService.this).isAppResumed()));
                                            }
                                            DownloadService.this.broadcastState(true, false);
                                            break;
                                        }
                                        case "run_scheduler": {
                                            try {
                                                AppUtils.scheduleAlarm(getApplicationContext(),
                                                        AppUtils.getScheduler(getApplicationContext(), true),
                                                        MainActivity.class, DownloadService.class, true);
                                                DownloadService.this.applySchedule(
                                                        AppUtils.getScheduler(getApplicationContext(), false));
                                            } catch (Exception e2) {
                                                DownloadService.this.applySchedule(
                                                        AppUtils.getScheduler(getApplicationContext(), true));
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_overlay_refresh_settings": {
                                            HashMap overlayItems = (HashMap) intent.getSerializableExtra("items");
                                            if (overlayItems != null && overlayItems.size() > 0) {
                                                AppUtils.getSettings(getApplicationContext()).applyOverlaySettings(overlayItems);
                                                DownloadService.getNotificationManager(DownloadService.this).refresh();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_refresh_settings": {
                                            HashMap settingItems = (HashMap) intent.getSerializableExtra("items");
                                            if (settingItems != null) {
                                                AppUtils.getSettings(getApplicationContext()).applySettings(getApplicationContext(), settingItems);
                                            } else {
                                                AppUtils.resetCaches(getApplicationContext());
                                            }

                                            try {
                                                if (DownloadService.getTorrentEngine(DownloadService.this) != null) {
                                                    DownloadService.getTorrentEngine(DownloadService.this).reload();
                                                }
                                            } catch (Throwable t) {
                                            }
                                            DownloadService.getNotificationManager(DownloadService.this).refresh();
                                            if (!AppUtils.getSettings(getApplicationContext()).isAutoStartEnabled()) {
                                                DownloadService.this.scheduleActive.set(false);
                                            }
                                            if (!AppUtils.getSettings(getApplicationContext()).isAutoStopEnabled()) {
                                                DownloadService.this.scheduleAllowed.set(false);
                                            }
                                            try {
                                                JsonHelper.getInstance().execute(() -> updateClipListener());
                                            } catch (Throwable t) {
                                            }
                                            int currentActive = DownloadService.getTaskMap(DownloadService.this).size();
                                            int pending = DownloadService.getTaskQueue(DownloadService.this).size();
                                            int maxConcurrent = AppUtils.getSettings(getApplicationContext()).getMaxConcurrent()
                                                    + DownloadService.this.getExtraSlots();
                                            int available = maxConcurrent - currentActive;
                                            for (int i = 0; i < pending && i < available; i++) {
                                                DownloadService.this.updateForegroundNotification();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_download_list": {
                                            DownloadService.this.queueBusy.set(true);
                                            DownloadService.this.updateForeground(false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, false);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null) {
                                                int sort = intent.getIntExtra("sort", -1);
                                                DownloadService.this.startTasks(sort, downloadInfoList, false, false);
                                            } else {
                                                DownloadService.this.queueBusy.set(true);
                                                DownloadService.this.updateForegroundNotification();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_force_download_list": {
                                            DownloadService.this.queueBusy.set(true);
                                            DownloadService.this.updateForeground(false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, true);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null) {
                                                int sort = intent.getIntExtra("sort", -1);
                                                DownloadService.this.startTasks(sort, downloadInfoList, false, false);
                                            } else {
                                                DownloadService.this.queueBusy.set(true);
                                                DownloadService.this.updateForegroundNotification();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_delete_list": {
                                            DownloadService.this.queueBusy.set(true);
                                            boolean delete = intent.getBooleanExtra("extra_delete_file", false);
                                            List downloadInfoList = null;
                                            Bundle idsBundle = intent.getBundleExtra("extra_download_info_ids");
                                            if (idsBundle != null) {
                                                int[] idArray = idsBundle.getIntArray("ids");
                                                downloadInfoList = DownloadManager.getInstance().loadDownloads(idArray, false);
                                                idsBundle.clear();
                                            }
                                            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                                                List<String> uuids = new ArrayList<>();
                                                for (Object downloadInfoObj : downloadInfoList) {
                                                    DownloadInfo downloadInfo = (DownloadInfo) downloadInfoObj;
                                                    boolean isTorrent = false;
                                                    try {
                                                        TorrentEventListener task = (TorrentEventListener) DownloadService.getTaskMap(DownloadService.this)
                                                                .get(downloadInfo.getKey());
                                                        if (task != null && task.getDownloadInfo() != null) {
                                                            isTorrent = true;
                                                            downloadInfo = task.getDownloadInfo();
                                                        }
                                                        DownloadService.getTaskQueue(DownloadService.this).remove(downloadInfo.getKey());
                                                    } catch (Throwable e2) {
                                                    }
                                                    if (isTorrent) {
                                                        // A running task is cancelled and stopped first; its record then goes with the others
                                                        DownloadManager.getInstance().cancelTask(downloadInfo.getKey(), delete);
                                                        DownloadService.this.stopDownload(downloadInfo, delete, false, false);
                                                    }
                                                    try {
                                                        DownloadInfo existing = DownloadManager.getInstance().getDatabase().findInfo(
                                                                downloadInfo.getTorrentInfoHash(), downloadInfo.getKey());
                                                        if (existing != null &&
                                                                (!existing.getDirectory().equals(downloadInfo.getDirectory()) &&
                                                                        !existing.getFileName().equals(downloadInfo.getFileName()))) {
                                                            AppUtils.deleteDownloadFiles(getApplicationContext(), downloadInfo, delete);
                                                        } else if (existing == null) {
                                                            AppUtils.deleteDownloadFiles(getApplicationContext(), downloadInfo, delete);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                    uuids.add(downloadInfo.getKey());
                                                    DownloadUtils.showNotification(getApplicationContext(), downloadInfo);
                                                }
                                                DownloadManager.getInstance().removeAll(uuids);
                                                uuids.clear();
                                                downloadInfoList.clear();
                                                DownloadService.this.queueBusy.set(false);
                                            } else {
                                                DownloadService.this.queueBusy.set(false);
                                                DownloadService.this.updateForegroundNotification();
                                            }
                                            break;
                                        }
                                        case "idm.internet.download.manager:action_exit_service": {
                                            DownloadService.getExitRequested(DownloadService.this).set(true);
                                            if (DownloadService.getTaskMap(DownloadService.this).size() == 0) {
                                                DownloadUtils.cancelAll(getApplicationContext());
                                                stopSelf();
                                                break;
                                            }
                                            DownloadService.pauseSessions(DownloadService.this, true);
                                            break;
                                        }
                                        default: {
                                            // Resolve the download info, preferring the copy held by a running task
                                            DownloadInfo downloadInfo = intent.getParcelableExtra("extra_download_info");
                                            if (downloadInfo == null) {
                                                String uuid = intent.getStringExtra("extra_download_info_uuid");
                                                if (!AppUtils.isBlank(uuid)) {
                                                    try {
                                                        if (action.equals("idm.internet.download.manager:action_torrent_apply_change")) {
                                                            DownloadInfo storedInfo = DownloadManager.getInstance().findByUuid(uuid);
                                                            TorrentEventListener task = (TorrentEventListener) DownloadService.getTaskMap(DownloadService.this).get(uuid);
                                                            if (task != null) {
                                                                downloadInfo = task.getDownloadInfo();
                                                                downloadInfo.syncTorrentState(storedInfo);
                                                                storedInfo = downloadInfo;
                                                            }
                                                            downloadInfo = storedInfo;
                                                        } else {
                                                            try {
                                                                TorrentEventListener task = (TorrentEventListener) DownloadService.getTaskMap(DownloadService.this).get(uuid);
                                                                if (task != null) {
                                                                    downloadInfo = task.getDownloadInfo();
                                                                }
                                                            } catch (Throwable t) {
                                                            }
                                                            if (downloadInfo == null) {
                                                                downloadInfo = DownloadManager.getInstance().findByUuid(uuid);
                                                            }
                                                        }
                                                    } catch (Throwable t) {
                                                    }
                                                }
                                            } else {
                                                try {
                                                    TorrentEventListener task = (TorrentEventListener) DownloadService.getTaskMap(DownloadService.this)
                                                            .get(downloadInfo.getKey());
                                                    if (task != null && task.getDownloadInfo() != null) {
                                                        downloadInfo = task.getDownloadInfo();
                                                    }
                                                } catch (Throwable t) {
                                                }
                                            }
                                            switch (action) {
                                                case "idm.internet.download.manager:ACTION_DECRYPT_FILE": {
                                                    DownloadService.this.startDownload(downloadInfo);
                                                    break;
                                                }
                                                case "idm.internet.download.manager:ACTION_MERGE_FILES": {
                                                    boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                    boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                    DownloadService.this.startDownload(downloadInfo, usePhoneStorage, skipMissingParts);
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_resume_notification":
                                                case "idm.internet.download.manager:action_download": {
                                                    if (downloadInfo != null) {
                                                        if (!downloadInfo.isPostProcessing()) {
                                                            if (downloadInfo.isProcessing(true, true)) {
                                                                boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                                boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                                DownloadService.this.startDownload(downloadInfo, usePhoneStorage, skipMissingParts);
                                                            } else {
                                                                DownloadService.this.startDownload(downloadInfo, true);
                                                            }
                                                        } else {
                                                            DownloadService.this.startDownload(downloadInfo);
                                                        }
                                                    } else {
                                                        DownloadService.this.updateForegroundNotification();
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_resume_force_notification":
                                                case "idm.internet.download.manager:action_force_download": {
                                                    if (downloadInfo != null) {
                                                        if (!downloadInfo.isPostProcessing()) {
                                                            if (downloadInfo.isProcessing(true, true)) {
                                                                boolean usePhoneStorage = intent.getBooleanExtra("extra_use_phone_storage", false);
                                                                boolean skipMissingParts = intent.getBooleanExtra("extra_skip_missing_parts", false);
                                                                DownloadService.this.startDownload(downloadInfo, usePhoneStorage, skipMissingParts);
                                                            } else {
                                                                downloadInfo.setForceSave(true);
                                                                DownloadService.this.startDownload(downloadInfo, true);
                                                            }
                                                        } else {
                                                            DownloadService.this.startDownload(downloadInfo);
                                                        }
                                                    } else {
                                                        DownloadService.this.updateForegroundNotification();
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_pause_notification":
                                                case "idm.internet.download.manager:action_pause": {
                                                    if (downloadInfo != null) {
                                                        DownloadService.this.stopDownload(downloadInfo, true);
                                                        break;
                                                    }
                                                    DownloadService.this.updateForegroundNotification();
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_stop_notification": {
                                                    if (downloadInfo == null) {
                                                        try {
                                                            int notificationId = intent.getIntExtra("id", -1);
                                                            if (notificationId > 0) {
                                                                NotificationManagerCompat.from(DownloadService.this.getApplicationContext()).cancel(notificationId);
                                                            }
                                                        } catch (Throwable e2) {
                                                        }
                                                    } else {
                                                        DownloadService.this.stopDownload(downloadInfo.setInterrupted(true), true);
                                                        break;
                                                    }
                                                    DownloadService.this.updateForegroundNotification();
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_force_announce": {
                                                    if (DownloadService.getTorrentEngine(DownloadService.this) == null) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131954076)));
                                                        break;
                                                    }
                                                    try {
                                                        if (downloadInfo != null && downloadInfo.getTorrent() != null) {
                                                            if (DownloadService.getTorrentEngine(DownloadService.this).announce(downloadInfo.getTorrentInfoHash())) {
                                                                sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                        .putExtra("success", true)
                                                                        .putExtra("message", getString(2131953928)));
                                                                break;
                                                            }
                                                            sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                    .putExtra("success", false)
                                                                    .putExtra("message", getString(2131954076)));
                                                            break;
                                                        }
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131954076)));
                                                    } catch (Throwable e2) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131953863)));
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_force_recheck": {
                                                    DownloadService.this.startEngine();
                                                    try {
                                                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getTorrentInfoHash())) {
                                                            DownloadService.this.updateForeground(false);
                                                            if (DownloadService.getTorrentEngine(DownloadService.this).recheck(downloadInfo)) {
                                                                sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                        .putExtra("success", true)
                                                                        .putExtra("message", getString(2131953928)));
                                                                break;
                                                            }
                                                            sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                    .putExtra("success", false)
                                                                    .putExtra("message", getString(R.string.torrent_link_invalid)));
                                                            break;
                                                        }
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(R.string.torrent_link_invalid)));
                                                    } catch (Throwable e2) {
                                                        sendBroadcast(new Intent("idm.internet.download.manager:action_torrent_announce_recheck_status")
                                                                .putExtra("success", false)
                                                                .putExtra("message", getString(2131953863)));
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_torrent_apply_change": {
                                                    if (downloadInfo != null && downloadInfo.getTorrent() != null) {
                                                        downloadInfo.getTorrent().setResumeOnChange(intent.getBooleanExtra("ext_resume_file_change", false));
                                                        DownloadService.this.startDownload(downloadInfo, true);
                                                    }
                                                    break;
                                                }
                                                case "idm.internet.download.manager:action_delete": {
                                                    if (downloadInfo != null) {
                                                        DownloadService.this.stopDownload(downloadInfo,
                                                                intent.getBooleanExtra("extra_delete_file", false), true, true);
                                                    } else {
                                                        DownloadService.this.updateForegroundNotification();
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        }
                    } catch (Throwable t) {
                    }
                    DownloadService.getActiveCount(DownloadService.this).decrementAndGet();
                    try {
                        if (DownloadService.getActiveCount(DownloadService.this).get() <= 0 && intent != null
                                && !TextUtils.isEmpty(intent.getAction())
                                && DownloadService.getTaskMap(DownloadService.this).size() == 0
                                && DownloadService.getTaskQueue(DownloadService.this).size() == 0) {
                            DownloadService.this.stopIfIdle();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                public final void updateClipListener() {
                    try {
                        ClipboardManager clipboard = ((ClipboardManager) DownloadService.this.getSystemService("clipboard"));
                        try {
                            clipboard.removePrimaryClipChangedListener(DownloadService.getClipboardListener(DownloadService.this));
                        } catch (Throwable t) {
                        }
                        if (AppUtils.getSettings(getApplicationContext()).isSmartDownloadEnabled()) {
                            clipboard.addPrimaryClipChangedListener(DownloadService.getClipboardListener(DownloadService.this));
                        }
                    } catch (Throwable t) {
                    }
                }
            });
            return returnStartMode();
        } catch (Throwable t) {
        }
        return returnStartMode();
    }

    public final void showMessage()
    {
        // Shows a fixed string resource as a toast.
        AppUtils.toast(getApplicationContext(), getString(2131952872));
    }

    @Override
    public void onTaskDeleted(DownloadTaskWrapper task) {
        task.getUuid();
        DownloadInfo info = task.getDownloadInfo();
        // This entry is removed before the notification refresh and before DownloadManager drops
        // the task.
        taskMap.remove(info.getKey());
        info.resetCounters();
        info.setStatus(107);
        // The deleted task leaves wrapperMap before the combined notification is rebuilt, so the
        // map passed below no longer holds it. A null key makes remove throw NullPointerException,
        // which is swallowed here.
        try { wrapperMap.remove(info.getKey()); } catch (Exception e) {}
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        // While shutting down, the combined notification is always used (flag true) unless
        // notifications are disabled. Otherwise the combined-notification preference decides.
        if (shutdown.get()) {
            if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                // Java evaluates arguments left to right, so buildNotification fills first, total,
                // extra and completion before first.get() and completion.get() are read. Moving
                // those reads ahead of the call would pass their initial values, false and 0.
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                DownloadUtils.cancelNotification(this, info);
            }
        }
        DownloadManager.getInstance().removeTask(info.getKey());
        notificationManager.remove(task.getUuid());
        broadcastDownloadInfo(info);
        broadcastRemoveFromCache(info);
        broadcastState(false, true);
    }

    @Override
    public void onTaskStopped(DownloadTaskWrapper task, boolean deleted) {
        task.getUuid();
        DownloadInfo info = task.getDownloadInfo();
        // Whether the task is tracked is read before the map removal below, so the removal and the
        // feedback check use the same answer.
        boolean shouldDestroy = taskMap.containsKey(info.getKey());
        if (!info.isNotified() && shouldDestroy) {
            // Stop sound and vibration are skipped during shutdown.
            if (!shutdown.get()) {
                info.setNotified(true);
                AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopSound());
                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopVibration());
            }
        }
        // When not deleted, the task is untracked, saved to the database and its notification
        // removed. When deleted, only the summary or the task's notification is refreshed.
        if (!deleted) {
            if (shouldDestroy) {
                taskMap.remove(info.getKey());
            }
            DownloadManager.getInstance().getDatabase().insertDownloadInfo(info, false);
            notificationManager.remove(task.getUuid());
            if (AppUtils.getPreferences(getApplicationContext()).isToastEnabled()) {
                AppUtils.toast(getApplicationContext(), getString(2131952317, info.getFileName()));
            }
        } 
        else {
            if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
                if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                    StringBuilder extra = new StringBuilder();
                    float speed = calculateProgress(extra);
                    notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
                }
                else {
                    notificationManager.update(info);
                }
            }
            else {
                notificationManager.update(info);
            }
        }
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        if (shutdown.get()) {
            if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                // This runs after the notification removal above when the task was not deleted, so
                // a per-task notification can be posted again.
                DownloadUtils.showNotification(this, info);
            }
        }
        broadcastDownloadInfo(info);
        broadcastState(false, true);
    }

    /**
     * Task info changed. Cleans up the task handler, updates info and UI.
     */
    @Override
    public void onTaskInfoChanged(DownloadInfo info, boolean end) {
        info.getKey();
        // Same flow as onTaskStopped, keyed by the info's own id rather than a downloader. Here
        // end plays the role of deleted.
        boolean shouldDestroy = taskMap.containsKey(info.getKey());
        if (!info.isNotified() && shouldDestroy) {
            if (!shutdown.get()) {
                info.setNotified(true);
                AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopSound());
                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getStopVibration());
            }
        }
        if (!end) {
            if (shouldDestroy) {
                taskMap.remove(info.getKey());
            }
            DownloadManager.getInstance().getDatabase().insertDownloadInfo(info, false);
            notificationManager.remove(info.getKey());
            if (AppUtils.getPreferences(getApplicationContext()).isToastEnabled()) {
                AppUtils.toast(getApplicationContext(), getString(2131952317, info.getFileName()));
            }
        }
        else {
            if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
                if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                    StringBuilder extra = new StringBuilder();
                    float speed = calculateProgress(extra);
                    notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
                }
                else {
                    notificationManager.update(info);
                }
            }
            else {
                notificationManager.update(info);
            }
        }
        // Update notification
        AtomicBoolean first = new AtomicBoolean(false);
        StringBuilder total = new StringBuilder();
        StringBuilder extra = new StringBuilder();
        AtomicInteger completion = new AtomicInteger(0);
        if (shutdown.get()) {
            if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
            }
        } else {
            if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
            }
            else {
                DownloadUtils.showNotification(this, info);
            }
        }
        broadcastDownloadInfo(info);
        broadcastState(false, true);
    }

    @Override
    public void onMoveFileFinish(DownloadTaskWrapper task, String oldDir, String newDir) {
        task.getDownloadInfo().setStatus(158);
        // A finished move is reported with the same status as an ongoing move (158), with progress
        // forced to 100.
        task.getDownloadInfo().setProcessProgress(100.0f);
        task.getDownloadInfo().setDirectory(oldDir);
        task.getDownloadInfo().setFileName(newDir);
        DownloadInfo info = task.getDownloadInfo();
        updateNotification(info, "onMoveFileFinish()");
    }

    @Override
    public ip_filter getIpFilter() {
        // Returns whatever filter the loader currently holds.
        return ipFilterLoader.getFilter();
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onMoveFile(DownloadTaskWrapper task, float progress) {
        task.getDownloadInfo().setStatus(158);
        // Progress is stored as given, with no clamping.
        task.getDownloadInfo().setProcessProgress(progress);
        DownloadInfo info = task.getDownloadInfo();
        updateNotification(info, "onMoveFile()");
    }

    @Override
    public void onTaskRemoved(DownloadTaskWrapper task, boolean error) {
        // Only errors and removals already marked pending are handled. Any other removal call is
        // ignored.
        if (!error && !task.isRemovePending()) {
            return;
        }
        task.getUuid();
        boolean shouldDestroy = taskMap.containsKey(task.getDownloadInfo().getKey());
        { // Remove notification
            // The notification is removed even when the task is no longer in taskMap.
            notificationManager.remove(task.getUuid());
        }
        if (shouldDestroy) {
            task.getDownloadInfo().markPaused();
            // A failed status write is swallowed, so the map removal and notification refresh
            // below still run.
            try {
                DownloadManager.getInstance().getDatabase().updateState(task.getDownloadInfo().getKey(), task.getDownloadInfo().getStatus());
            } catch (Throwable e) {}
            taskMap.remove(task.getDownloadInfo().getKey());
            task.getDownloadInfo().resetCounters();
            // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
            broadcastDownloadInfo(task.getDownloadInfo());
        }
        // The service state is refreshed whether or not the task was tracked.
        broadcastState(false, true);
    }

    @Override
    public void onTaskError(DownloadTaskWrapper task, DownloadError error) {
        // Errors go straight to handleError, with no notification refresh here.
        DownloadInfo info = task.getDownloadInfo();
        showErrorNotification(info, error);
    }

    @Override
    public void onTaskAdded(DownloadTaskWrapper task) {
        task.getUuid();
        // put replaces any handler already stored under this uuid. onTaskAttached keeps existing
        // entries instead.
        taskMap.put(task.getUuid(), new DownloadCallbackAdapter(task));
        wrapperMap.put(task.getUuid(), task);
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        // Add feedback plays only for a fresh add: never during shutdown, never for a restored
        // task, and only when getDownloadedBytes() is zero or negative.
        if (!shutdown.get() && task.getDownloadInfo().getDownloadedBytes() <= 0 && !task.isRestored()) {
            AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getAddSound());
            AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getAddVibration());
        }
        // With summaries allowed and enabled, one summary is shown with the speed returned by
        // appendSummary. Otherwise only this task's notification is updated.
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = calculateProgress(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        broadcastDownloadInfo(task.getDownloadInfo());
    }

    @Override
    public void onTrackerReplaced(DownloadTaskWrapper task) {
        task.getUuid();
        // Pending trackers are cleared before the database write, so the stored record has none
        // pending.
        task.getDownloadInfo().getTorrent().setNewTrackerList(null);
        DownloadManager.getInstance().getDatabase().updateTrackers(task.getDownloadInfo());
        try {
            ArrayList<com.aspsine.multithreaddownload.Tracker> trackerList = task.getDownloadInfo().getTorrent().getTrackerList();
            // The action string and both extra keys must match what receivers of this broadcast
            // read.
            Intent intent = new Intent("idm.internet.download.manager:ACTION_TRACKER_REPLACED");
            intent.putExtra("extra_download_info_uuid", task.getUuid());
            intent.putParcelableArrayListExtra("extra_tracker_list", trackerList);
            sendBroadcast(intent);
            // The list is cleared only after the broadcast is sent. Any failure while reading
            // trackers or sending is swallowed.
            trackerList.clear();
        } catch (Throwable e) {}
    }

    @Override
    public void onTaskResumed(DownloadTaskWrapper task) {
        // Resume feedback is skipped during shutdown. Unlike the other callbacks, this one does
        // not refresh the task view.
        if (!shutdown.get()) {
            AppUtils.playSound(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getResumeSound());
            AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getResumeVibration());
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = calculateProgress(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
    }

    @Override
    public void onTaskUpdated(DownloadTaskWrapper task) {
        task.getUuid();
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = calculateProgress(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        broadcastDownloadInfo(task.getDownloadInfo());
    }

    @Override
    public void onTaskAttached(DownloadTaskWrapper task) {
        task.getUuid();
        // Unlike onTaskAdded, existing entries are left in place and only missing ones are added.
        if (!taskMap.containsKey(task.getDownloadInfo().getKey())) {
            taskMap.put(task.getUuid(), new DownloadCallbackAdapter(task));
        }
        if (!wrapperMap.containsKey(task.getDownloadInfo().getKey())) {
            wrapperMap.put(task.getUuid(), task);
        }
        // Status 0, 106 or 102 is rewritten to 134 before the notification and task view are
        // refreshed, so they show 134.
        if (AppUtils.isAnyOf(task.getDownloadInfo().getStatus(), 0, 106, 102)) {
            task.getDownloadInfo().setStatus(134);
        }
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        if (AppUtils.getPreferences(getApplicationContext()).canShowSummary(getApplicationContext())) {
            if (AppUtils.getPreferences(getApplicationContext()).isSummaryEnabled()) {
                StringBuilder extra = new StringBuilder();
                float speed = calculateProgress(extra);
                notificationManager.showSummary(Html.fromHtml(extra.toString()), speed);
            }
            else {
                notificationManager.update(task.getDownloadInfo());
            }
        }
        else {
            notificationManager.update(task.getDownloadInfo());
        }
        broadcastDownloadInfo(task.getDownloadInfo());
    }

    @Override
    public void onTaskStateChanged(DownloadTaskWrapper task) {
        // Each state is reported only once per task; other states are ignored
        if (task.getDownloadInfo().getStatus() == 133) {
            // Each flag is set before the notification refresh and is never cleared in this class.
            // If the refresh throws, that state is still not reported again for this task.
            if (task.isPausedNotified()) return;
            task.setPausedNotified(true);
        }
        else if (task.getDownloadInfo().getStatus() == 136) {
            if (task.isStoppedNotified()) return;
            task.setStoppedNotified(true);
        }
        else if (task.getDownloadInfo().getStatus() == 134) {
            if (task.isSeedingNotified()) return;
            task.setSeedingNotified(true);
        }
        else {
            // Any status other than 133, 136, 134 or 137 returns here, with no notification or
            // view update.
            if (task.getDownloadInfo().getStatus() != 137 || task.isFinishedNotified()) return;
            task.setFinishedNotified(true);
        }
        { // Update notification
            AtomicBoolean first = new AtomicBoolean(false);
            StringBuilder total = new StringBuilder();
            StringBuilder extra = new StringBuilder();
            AtomicInteger completion = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, true, first.get(), wrapperMap, completion.get());
                }
            } else {
                if (AppUtils.getPreferences(getApplicationContext()).isCombinedNotification()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(first, total, extra, completion), total, extra, false, first.get(), wrapperMap, completion.get());
                }
                else {
                    DownloadUtils.showNotification(this, task.getDownloadInfo());
                }
            }
        }
        broadcastDownloadInfo(task.getDownloadInfo());
    }

    @Override
    public void onLoaded(boolean z, String str) {
        StringBuilder sb = new StringBuilder();
        // An empty or null path is written as the literal "null".
        sb.append(AppUtils.isEmpty(str) ? "null" : str);
        sb.append(": ");
        sb.append(z);
        TorrentEngine torrentEngine2 = this.torrentEngine;
        // The filter is reapplied to a running engine whatever z is.
        if (torrentEngine2 != null && torrentEngine2.isRunning()) {
            this.torrentEngine.applyFilter(this.ipFilterLoader.getFilter());
        }
        // The path is stored and a reload scheduled only when z is false, str is non-empty and
        // differs from the configured path. An unchanged path therefore triggers no second reload.
        if (!z && !AppUtils.isEmpty(str) && (AppUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getIpFilterPath()) || !str.equals(AppUtils.getSettings(getApplicationContext()).getIpFilterPath()))) {
            AppUtils.getSettings(getApplicationContext()).setIpFilterPath(str);
            AppUtils.getPrefs(getApplicationContext()).putString("prev_ip_filter_path", str);
            DownloadService service = this;
            // The reload runs on the JsonHelper executor, not on the calling thread.
            JsonHelper.getInstance().execute(() -> service.releaseDispatcher());
        }
    }

    @Override
    public void onAllDone() {
    }

    /**
     * Wifi and wake locks are taken before any start or queue decision. The schedule's network timer
     * is stopped; the once-a-second timer is started for torrents.
     */
    public final void startDownload(DownloadInfo info, boolean refresh) {
        stopTimers();
        setWifiLock(true);
        setWakeLock(true);
        running.set(false);
        info.setNotified(false);
        if (info.isTorrent()) {
            info.setStatus(102);
            broadcastDownloadInfo(info);
            startTimer();
        }
        // An existing handler means a resume. The rule limits and the connection cap are not
        // checked again on this path.
        if (taskMap.containsKey(info.getKey())) {
            if (info.isTorrent()) {
                if (torrentEngine != null) {
                    torrentEngine.addTorrent(info);
                }
            } else if (!DownloadManager.getInstance().hasTask(info.getKey())) {
                try {
                    DownloadManager.getInstance().download(this, new DownloadRequest.Builder().setInfo(info).build(), info.getKey(), (TorrentEventListener) taskMap.get(info.getKey()), false);
                } catch (Exception e) {
                }
            }
            broadcastDownloadInfo(((TorrentEventListener) taskMap.get(info.getKey())).getDownloadInfo());
            return;
        }
        int i = 0;
        boolean z = false;
        // Queue instead of starting when a matching filter rule's limit is already reached
        if (AppUtils.getRules().size() > 0) {
            String normalize = AppUtils.normalize(info.getUrl());
            String normalize2 = AppUtils.normalize(info.getReferer());
            String normalize3 = AppUtils.normalize(info.getRefererOrig());
            List arrayList = new ArrayList<>();
            if (!AppUtils.isEmpty(normalize)) {
                // The first key's rule sets the limit even when it is inactive. The second and
                // third keys count only when active.
                DownloadConfig findFilterRule = AppUtils.findFilterRule(normalize);
                if (findFilterRule != null) {
                    if (findFilterRule.isDownloadLink()) {
                        i = findFilterRule.getLimit();
                    }
                    collectMatching(arrayList, findFilterRule.getDomain(), findFilterRule.isDownloadLink(), findFilterRule.isRefererLink());
                }
            }
            if (!AppUtils.isEmpty(normalize2)) {
                DownloadConfig findFilterRule2 = AppUtils.findFilterRule(normalize2);
                if (findFilterRule2 != null && findFilterRule2.isRefererLink()) {
                    collectMatching(arrayList, findFilterRule2.getDomain(), findFilterRule2.isDownloadLink(), true);
                    if (findFilterRule2.getLimit() > 0) {
                        // The smallest positive limit wins. With limits 5 and then 3, i becomes 3;
                        // a later limit of 0 leaves it at 3.
                        i = (i <= 0 || findFilterRule2.getLimit() < i) ? findFilterRule2.getLimit() : i;
                    }
                }
            }
            // The third key is skipped when it matches the second, so the same rule is not added
            // twice.
            if (!AppUtils.isEmpty(normalize3) && !AppUtils.isEqual(normalize3, normalize2)) {
                DownloadConfig findFilterRule3 = AppUtils.findFilterRule(normalize3);
                if (findFilterRule3 != null && findFilterRule3.isRefererLink()) {
                    collectMatching(arrayList, findFilterRule3.getDomain(), findFilterRule3.isDownloadLink(), true);
                    if (findFilterRule3.getLimit() > 0) {
                        i = (i <= 0 || findFilterRule3.getLimit() < i) ? findFilterRule3.getLimit() : i;
                    }
                }
            }
            // Queue when the entries gathered from matching rules reach the limit. With a limit of
            // 3 and 3 entries, the download waits.
            if (i > 0 && arrayList.size() >= i) {
                z = true;
            }
        }
        // The cap is the number of simultaneous downloads plus extra slots. With 3 and 1, a fourth handler may start
        // and a fifth is queued.
        if (!z && taskMap.size() < AppUtils.getSettings(getApplicationContext()).getMaxConcurrent() + getExtraSlots()) {
            if (info.isTorrent()) {
                // Without an engine a torrent is neither started nor queued; the method just
                // returns.
                if (this.torrentEngine != null) {
                    DownloadTaskWrapper torrentDownloader = new DownloadTaskWrapper(getApplicationContext(), this.torrentEngine, info);
                    if (!taskMap.containsKey(info.getKey())) {
                        taskMap.put(info.getKey(), new DownloadCallbackAdapter(torrentDownloader));
                    }
                    wrapperMap.put(info.getKey(), torrentDownloader);
                    this.torrentEngine.addTorrent(info);
                }
                return;
            }
            DownloadCallback downloadTask = new DownloadCallback(info, getApplicationContext());
            if (!taskMap.containsKey(info.getKey())) {
                taskMap.put(info.getKey(), downloadTask);
            }
            wrapperMap.put(info.getKey(), downloadTask);
            DownloadRequest request = new DownloadRequest.Builder().setInfo(info).build();
            try {
                DownloadManager.getInstance().download(this, request, info.getKey(), downloadTask, false);
            } catch (Exception e2) {
                // A start failure becomes status 130 with the exception message rather than
                // propagating.
                broadcastDownloadInfo(info.setStatus(130).setErrorMessage(e2.getMessage()));
            }
        } else {
            taskQueue.add(info.getKey(), info);
            // Any existing handler is stopped and removed so the queued item stops using a slot.
            if (taskMap.containsKey(info.getKey())) {
                ((TorrentEventListener) taskMap.get(info.getKey())).stop();
                taskMap.remove(info.getKey());
            }
            info.setStatus(116);
            wrapperMap.put(info.getKey(), info);
            if (refresh) {
                broadcastDownloadInfo(info);
            }
            AtomicBoolean booleanValue = new AtomicBoolean(false);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            AtomicInteger value = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue, sb, sb2, value), sb, sb2, true, booleanValue.get(), wrapperMap, value.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue, sb, sb2, value), sb, sb2, false, booleanValue.get(), wrapperMap, value.get());
            }
        }
    }

    /**
     * Four cases: queued; torrent not held by the engine; plain download without a manager task;
     * active task, which is paused with status 113 rather than removed.
     */
    public final void stopDownload(DownloadInfo info, boolean cancel, boolean stop, boolean refresh) {
        boolean empty = true;
        if (taskMap.containsKey(info.getKey())) {
            ((TorrentEventListener) taskMap.get(info.getKey())).stop();
            ((TorrentEventListener) taskMap.get(info.getKey())).getDownloadInfo().setInterrupted(true);
        }
        boolean contains = taskQueue.contains(info.getKey());
        // Looked up before resetCounters() is applied to info, so the stored record is compared with the
        // caller's values.
        DownloadInfo findInfo = DownloadManager.getInstance().getRepository().findInfo(info.getTorrentInfoHash(), info.getKey());
        info.resetCounters();
        if (contains) {
            taskQueue.dequeue(info.getKey());
            try {
                // Files are deleted only with no stored record, or when the stored record differs
                // in both getDirectory() and getFileName().
                if (findInfo == null) {
                    AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                } else if (!findInfo.getDirectory().equals(info.getDirectory()) && !findInfo.getFileName().equals(info.getFileName())) {
                    AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                }
            } catch (Exception e) {
            }
            DownloadManager.getInstance().removeTask(info.getKey());
            info.setStatus(107);
            if (refresh) {
                broadcastDownloadInfo(info);
            }
            broadcastRemoveFromCache(info);
            try {
                // Removal errors are ignored so the notification update still runs.
                wrapperMap.remove(info.getKey());
            } catch (Exception e2) {
            }
            AtomicBoolean booleanValue = new AtomicBoolean(false);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            AtomicInteger value = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue, sb, sb2, value), sb, sb2, true, booleanValue.get(), wrapperMap, value.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue, sb, sb2, value), sb, sb2, false, booleanValue.get(), wrapperMap, value.get());
            } else {
                DownloadUtils.showNotification(this, info);
            }
            notificationManager.remove(info.getKey());
        } else if (info.isTorrent()) {
            TorrentEngine torrentEngine2 = this.torrentEngine;
            if (torrentEngine2 == null || !torrentEngine2.hasTorrent(info.getKey(), info.getTorrentInfoHash())) {
                taskMap.remove(info.getKey());
                try {
                    if (findInfo == null) {
                        AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                    } else if (!findInfo.getDirectory().equals(info.getDirectory()) && !findInfo.getFileName().equals(info.getFileName())) {
                        AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
                    }
                } catch (Exception e3) {
                }
                DownloadManager.getInstance().removeTask(info.getKey());
                info.setStatus(107);
                notificationManager.remove(info.getKey());
                if (refresh) {
                    broadcastDownloadInfo(info);
                }
                broadcastRemoveFromCache(info);
                try {
                    if (wrapperMap.containsKey(info.getKey())) {
                        wrapperMap.remove(info.getKey());
                    } else {
                        // If the key was already gone from downloads, an error notification is
                        // shown instead of the list.
                        empty = false;
                    }
                } catch (Exception e4) {
                    empty = false;
                }
                AtomicBoolean booleanValue2 = new AtomicBoolean(false);
                StringBuilder sb3 = new StringBuilder();
                StringBuilder sb4 = new StringBuilder();
                AtomicInteger value2 = new AtomicInteger(0);
                if (shutdown.get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue2, sb3, sb4, value2), sb3, sb4, true, booleanValue2.get(), wrapperMap, value2.get());
                    }
                } else if (!empty || !AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                    DownloadUtils.showErrorNotification(getApplicationContext(), info);
                } else {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue2, sb3, sb4, value2), sb3, sb4, false, booleanValue2.get(), wrapperMap, value2.get());
                }
            } else {
                // Status 113 is set on both the handler's info and the caller's, so both copies
                // agree. The handler stays registered.
                if (taskMap.containsKey(info.getKey())) {
                    ((TorrentEventListener) taskMap.get(info.getKey())).getDownloadInfo().setStatus(113);
                }
                info.setStatus(113);
                if (refresh) {
                    broadcastDownloadInfo(info);
                }
                this.torrentEngine.pauseTorrent(info, cancel);
            }
        } else if (!DownloadManager.getInstance().hasTask(info.getKey())) {
            taskMap.remove(info.getKey());
            try {
                AppUtils.deleteDownloadFiles(getApplicationContext(), info, cancel);
            } catch (Exception e5) {
            }
            DownloadManager.getInstance().removeTask(info.getKey());
            info.setStatus(107);
            notificationManager.remove(info.getKey());
            if (refresh) {
                broadcastDownloadInfo(info);
            }
            broadcastRemoveFromCache(info);
            try {
                if (wrapperMap.containsKey(info.getKey())) {
                    wrapperMap.remove(info.getKey());
                } else {
                    empty = false;
                }
            } catch (Exception e6) {
                empty = false;
            }
            AtomicBoolean booleanValue3 = new AtomicBoolean(false);
            StringBuilder sb5 = new StringBuilder();
            StringBuilder sb6 = new StringBuilder();
            AtomicInteger value3 = new AtomicInteger(0);
            if (shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue3, sb5, sb6, value3), sb5, sb6, true, booleanValue3.get(), wrapperMap, value3.get());
                }
            } else if (!empty || !AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadUtils.showErrorNotification(getApplicationContext(), info);
            } else {
                DownloadUtils.showDownloadNotification(this, buildStatusText(booleanValue3, sb5, sb6, value3), sb5, sb6, false, booleanValue3.get(), wrapperMap, value3.get());
            }
        } else {
            if (taskMap.containsKey(info.getKey())) {
                ((TorrentEventListener) taskMap.get(info.getKey())).getDownloadInfo().setStatus(113);
            }
            info.setStatus(113);
            if (refresh) {
                broadcastDownloadInfo(info);
            }
            // The manager performs the cancel; this method only marks the status.
            DownloadManager.getInstance().cancelTask(info.getKey(), cancel);
        }
        // The notification refresh is left to the caller through stop, so batch stops can defer
        // it.
        if (stop) {
            updateForegroundNotification();
        }
    }

    public final void turnOffWifiIfIdle() {
        // Acts only while activeFlag or pendingFlag is set, and turns Wi-Fi off only when the
        // network status reports isWifiOff(); any failure is ignored.
        if (activeFlag.get() || pendingFlag.get()) {
            try {
                if (AppUtils.getSettings(getApplicationContext()).getBool("switch_off_wifi_all_downloads_finish", false)) {
                    DownloadUtils.setWifiEnabled((WifiManager) getSystemService(WIFI_SERVICE), false);
                }
            } catch (Throwable e) { }
        }
    }

    // Fills the status text and returns the overall progress as a fraction of 1
    public final float calculateProgress(final StringBuilder LONG_STATUS) {
        // The caller's builder is cleared first, so it holds only this call's text and is left
        // empty when there are no tasks.
        StringBuilder status = LONG_STATUS;
        status.setLength(0);
        float progress = 0;
        try {
            if (wrapperMap.size() > 0) {
                int units = 0, activeCount = 0;
                long activeSpeed_download = 0, activeSpeed_upload = 0, totalBytes = 0, totalDownloadedBytes = 0, totalConnections = 0, totalSegments = 0;
                float totalProgress = 0;

                DownloadInfo di = null;

                boolean isSplit = false;

                for (Object task : wrapperMap.values()) {
                    di = null;

                    if (task != null){
                        if (task instanceof TorrentEventListener) {
                            di = ((TorrentEventListener)task).getDownloadInfo();
                        }
                        else if (task instanceof DownloadInfo) {
                            di = (DownloadInfo)task;
                        }
                        else if (task instanceof DownloadTaskWrapper) {
                            di = ((DownloadTaskWrapper) task).getDownloadInfo();
                        }
                        if (di != null) {
                            if (di.isStreaming() && !di.isCompleted() && !di.isProcessing(true, true)) {
                                totalProgress += di.getProgress();
                                activeCount++;
                                totalSegments += di.getPartCount();
                                totalConnections += di.getDownloadedSegments();
                            }
                            else {
                                // When getTotalSize() is not positive, the getDownloadedBytes() value stands in as the
                                // total, so such an entry counts as fully done and never lowers
                                // the byte ratio.
                                totalBytes += (di.getTotalSize() > 0 ? di.getTotalSize() : di.getDownloadedBytes());
                                totalDownloadedBytes += di.getDownloadedBytes();
                            }
                            units++;
                            if (di.isRunning()) {
                                if (di.isTorrent() && AppUtils.isTorrentSupported()) {
                                    activeSpeed_download += di.getTorrent().getDownloadRate();
                                    activeSpeed_upload += di.getTorrent().getUploadRate();
                                    isSplit = true;
                                }
                                else activeSpeed_download += di.getSpeed();
                            }
                        }
                    }
                }
                if (activeCount > 0 && totalBytes > 0) {
                    // Both groups get equal weight whatever their size: active fractions summing
                    // to 1.0 over 2 tasks give 50, and 300 of 400 other bytes give 75, so (75 +
                    // 50) / 2 = 62.5, which truncates to 62 and is returned as 0.62.
                    progress = (int) ((((totalDownloadedBytes * 100.0) / totalBytes) + ((totalProgress * 100.0f) / activeCount)) / 2.0);
                }
                else if (activeCount > 0) {
                    progress = (int) ((totalProgress * 100.0f)/ activeCount);
                }
                else if (totalBytes > 0) {
                    progress = (int) ((totalDownloadedBytes * 100.0) / totalBytes);
                }
                if (progress > 100) progress = 100;
                status.append(getString(2131952633)).append(": ").append(units).append(" | ").append(AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments)).append(" | ");
                if (isSplit) status.append(AppUtils.formatSpeed(true, activeSpeed_download, 1)).append("/s<big>↓</big> ").append(AppUtils.formatSpeed(true, activeSpeed_upload, 1)).append("/s<big>↑</big>");
                else status.append(AppUtils.formatSize(true, activeSpeed_download)).append("/s");

                // The ETA part is appended only when no entry is active and the byte totals are
                // not complete; the empty branch covers the other cases.
                if (activeCount > 0 || (totalBytes > 0 && totalBytes == totalDownloadedBytes)) { }
                else {
                    status.append(" | ");
                    if (activeSpeed_download > 0 && totalBytes > 0) {
                        if (totalBytes > totalDownloadedBytes)
                            status.append(AppUtils.formatEta((double) (totalBytes - totalDownloadedBytes) / activeSpeed_download));
                    }
                    else status.append(getString(R.string.unknown));
                }
            }
        }
        catch (Throwable e) { }
        // Runs even when the map is empty or the loop threw, so the result is always the truncated
        // percentage scaled to 0..1, or 0.
        progress /= 100;
        return progress;
    }

    public final int getNetworkType() {
        int type = 0;
        // A missing active network throws here and leaves 0, the same value as
        // ConnectivityManager.TYPE_MOBILE.
        try { type = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() ; } catch (Throwable e) { }
        return type;
    }

    // Builds the status summary; with detailed status enabled it also fills the long and short status texts
    public final String buildStatusText(final AtomicBoolean UI_STATUS_WAITING, final StringBuilder LONG_STATUS, final StringBuilder SHORT_STATUS, final AtomicInteger atomicProgress) {
        // LONG_STATUS and the progress are reset on every call, but SHORT_STATUS is not; it keeps
        // its text until one of the branches below clears it.
        StringBuilder statusAll = LONG_STATUS;
        String status = "";
        statusAll.setLength(0);
        atomicProgress.set(0);
        boolean status_log = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();

        try {
            if (wrapperMap.size() > 0) {
                StringBuilder sbActive = new StringBuilder();
                StringBuilder sbWaiting = new StringBuilder();
                StringBuilder sbDefault = new StringBuilder();

                final String NEW_LINE = "\n\n";

                boolean isSplitDownloads = false;
                int activeCount = 0, ready = 0, running = 0, filed = 0, queued = 0, stopped = 0, units = 0;
                long totalDownloadedBytes = 0, totalBytes = 0, activeSpeed_download = 0, activeSpeed_upload = 0, totalConnections = 0, totalSegments = 0;
                float totalProgress = 0;
                int progress = 0;
                int done;
                DownloadInfo di = null;
                for (Object task : wrapperMap.values()) {
                    di = null;
                    if (task != null){
                        if (task instanceof TorrentEventListener) di = ((TorrentEventListener)task).getDownloadInfo();
                        else if (task instanceof DownloadInfo) di = (DownloadInfo)task;
                        else if (task instanceof DownloadTaskWrapper) di = ((DownloadTaskWrapper) task).getDownloadInfo();
                        if (di != null) {
                            // Entries where isQueued() is true are left out of the totals and of units,
                            // yet still take part in the speed and listing checks below.
                            if (!di.isQueued()) {
                                if (di.isStreaming() && !di.isCompleted() && !di.isProcessing(true, true)) {
                                    activeCount++;
                                    totalProgress += di.getProgress();
                                    totalSegments += di.getPartCount();
                                    totalConnections += di.getDownloadedSegments();
                                }
                                else {
                                    totalBytes += (di.getTotalSize() > 0 ? di.getTotalSize() : di.getDownloadedBytes());
                                    totalDownloadedBytes += di.getDownloadedBytes();
                                }
                                units++;
                            }

                            // This flag is only ever set here, never cleared; the caller must
                            // reset it between calls.
                            if (di.isQueued()) UI_STATUS_WAITING.set(true);

                            if (di.isDownloading()) {
                                if (di.isTorrent() && AppUtils.isTorrentSupported()) {
                                    activeSpeed_download += di.getTorrent().getDownloadRate();
                                    activeSpeed_upload += di.getTorrent().getUploadRate();
                                    isSplitDownloads = true;
                                }
                                else activeSpeed_download += di.getSpeed();
                            }

                            if (status_log) {
                                if (di.isInProgress()) {
                                    ++running;
                                    done = 0;
                                    //display running download at top
                                    if (di.isRunning()) {
                                        sbActive.append(NEW_LINE).append(di.getFileName()).append("\n").append(di.getStatusLine(this));
                                    }
                                    else sbWaiting.append(NEW_LINE).append(di.getFileName()).append("\n").append(di.getStatusLine(this));
                                }
                                else {
                                    done = 1;
                                    if (di.isCompleted()) ++ready;
                                    else if (di.isPaused()) ++stopped;
                                    else if (di.isAborted()) ++filed;
                                    else if (di.isQueued()) ++queued;
                                    else done = 0;
                                }
                                if (done == 1) sbDefault.append(NEW_LINE).append(di.getFileName()).append("\n").append(di.getStatusLine(this));
                            }
                            else if (di.isInProgress()) {
                                ++running;
                                // Only the first running entry's name is kept, and only while
                                // SHORT_STATUS is still empty.
                                if (SHORT_STATUS.length() == 0) {
                                    if (AppUtils.getPrefs(getApplicationContext()).isShowFileName()) {
                                        SHORT_STATUS.append(di.getFileName());
                                        pendingInfo = di;
                                    }
                                }
                            }
                            else if (di.isAborted()) filed++;
                        }
                    }
                }
                // With nothing in activeTasks the summed speeds are dropped, so the text shows no
                // speed left over from stopped entries.
                if (taskMap.size() == 0) {
                    activeSpeed_download = 0;
                    activeSpeed_upload = 0;
                }

                if (totalBytes > 0 && activeCount > 0) progress = (int) ((((totalDownloadedBytes * 100.0) / totalBytes) + ((totalProgress * 100.0f) / activeCount)) / 2);
                else if (activeCount > 0) progress = (int) ((totalProgress * 100.0f)/ activeCount);
                else if (totalBytes > 0) progress = (int) ((totalDownloadedBytes * 100.0) / totalBytes);
                if (progress > 100) progress = 100;
                atomicProgress.set(progress);

                if (status_log) {
                    // The last format argument is the stopped count joined with the formatted
                    // progress text.
                    status = getString(2131952211, String.valueOf(wrapperMap.size()), String.valueOf(ready),  String.valueOf(running), String.valueOf(filed), String.valueOf(queued), String.valueOf(stopped) + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments));
                    statusAll.append(status);
                    statusAll.append(sbActive);
                    statusAll.append(sbWaiting);
                    statusAll.append(sbDefault);
                    sbActive.setLength(0);
                    sbDefault.setLength(0);
                    sbWaiting.setLength(0);

                    if (running + filed > 0) {
                        SHORT_STATUS.setLength(0);
                        SHORT_STATUS.append(getString(2131952359));
                        SHORT_STATUS.append(" - ");
                        if (isSplitDownloads)
                            SHORT_STATUS.append(Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 1) + "/s<big>↓</big> " + AppUtils.formatSpeed(true, activeSpeed_upload, 1) + "/s<big>↑</big>"));
                        else
                            SHORT_STATUS.append(Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 2)+ "/s"));
                    }
                    else if (SHORT_STATUS.length() == 0) SHORT_STATUS.append(getString(2131952795));
                }
                else {
                    // With more than one running entry a single file name would mislead, so the
                    // short text and pendingInfo are cleared.
                    if (running > 1) {
                        SHORT_STATUS.setLength(0);
                        pendingInfo = null;
                    }

                    // In this mode the summary is returned directly; the final return is reached
                    // only with detailed status on, no tasks, or an exception.
                    if (running > 0 || filed > 0) {
                        if (isSplitDownloads) return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments) + " | " + Html.fromHtml(AppUtils.formatSpeed(true, activeSpeed_download, 1) + "/s<big>↓</big> " + AppUtils.formatSpeed(true, activeSpeed_upload, 1) + "/s<big>↑</big>");
                        else return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments) + " | " + AppUtils.formatSpeed(true, activeSpeed_download, 2) + "/s";
                    }
                    else return getString(2131954080) + ": " + units + " | " + AppUtils.formatStatus(this, progress, totalDownloadedBytes, totalBytes, activeCount, totalConnections, totalSegments);
                }
            }
        }
        catch (Throwable e) {}
        return status;
    }

    public final void startDownload(final DownloadInfo downloadInfo) {
        // A null info, an id already active or an id still queued is ignored, so one id never gets
        // two tasks.
        if (downloadInfo != null && !taskMap.containsKey(downloadInfo.getKey())) {
            if (taskQueue.contains(downloadInfo.getKey())) return;
            updateForeground(false);
            final DownloadCallback task = new DownloadCallback(downloadInfo, getApplicationContext());
            // The task is placed in both maps before dispatch, and it stays there when the
            // dispatch below throws.
            taskMap.put(downloadInfo.getKey(), task);
            wrapperMap.put(downloadInfo.getKey(), task);

            DownloadRequest request = new DownloadRequest.Builder().setInfo(downloadInfo).build();
            try {
                DownloadManager.getInstance().download(this, request, downloadInfo.getKey(), task);
            }
            catch (Exception e) {
                // A dispatch failure is passed on as an error report carrying the exception
                // message instead of being thrown.
                broadcastDownloadInfo(downloadInfo.setStatus(130).setErrorMessage(e.getMessage()));
            }
        }
    }

    public final void setWakeLock(final boolean active) {
        try {
            if (active) {
                // The lock is taken only when the preference allows it or activeFlag is set;
                // otherwise a request to hold it does nothing.
                if (AppUtils.getPrefs(getApplicationContext()).isWakeLockEnabled() || activeFlag.get()) {
                    // PowerManager wake locks are reference counted by default, so acquiring only
                    // when not held keeps a single release enough to free it.
                    if (wakeLock == null || !wakeLock.isHeld()) {
                        // Created once and reused, so repeated calls do not create new lock
                        // objects.
                        if (wakeLock == null)
                            wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "idm:wakelock");

                        wakeLock.acquire();
                    }
                }
            }
            else if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        }
        catch (Throwable e) {}
    }

    public final void setWifiLock(final boolean active) {
        try {
            if (active) {
                if (AppUtils.getPrefs(getApplicationContext()).isWifiLockEnabled() || activeFlag.get()) {
                    // Same rule as the wake lock: the WifiLock is reference counted by default, so
                    // it is acquired only when not already held.
                    if (wifiLock == null || !wifiLock.isHeld()) {
                        if (wifiLock == null)
                            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "1DM");
                        wifiLock.acquire();
                    }
                }
            }
            else if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        } catch (Throwable e) {}
    }

    public final int countActiveTasks() {
        int count = 0;
        try{
            DownloadInfo di;
            // Every active value is cast to TorrentEventListener; a value of another type throws,
            // and the count gathered so far is returned.
            for (TorrentEventListener task : (Collection<TorrentEventListener>)taskMap.values()) {
                di = task.getDownloadInfo();
                if (di != null && (di.getStatus() == 158 || di.getStatus() == 160 || di.getStatus() == 170 || di.isProcessing(false, false) || di.isPostProcessState())) count++;
            }
        }
        catch (Throwable e) {}
        return count;
    }

    public void loadBatteryInfo(Context context) {
        // Values are read once and cached; after both fields are set later calls never refresh
        // them.
        if (batteryLevel != null && batteryStatus != null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
            batteryLevel = (float) bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryStatus = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        }
        else {
            // The sticky ACTION_BATTERY_CHANGED intent is read without a receiver; if it is null
            // both fields stay null and the next call tries again.
            Intent batteryStatus = AppUtils.registerReceiverCompat(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to a percentage, for example 45 of a scale of 50 gives 90.0.
                this.batteryLevel = level * 100.0f / scale;
                this.batteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            }
        }
    }

    public final void collectMatching(List target, String host, boolean matchUrl, boolean matchPath) {
        try {
            // An empty host, or both match flags off, adds nothing to the target list.
            if (AppUtils.isEmpty(host) || (!matchUrl && !matchPath)) return;
            for (TorrentEventListener t : (Collection<TorrentEventListener>)taskMap.values()) {
                DownloadInfo d = t.getDownloadInfo();
                // Entries for which isTorrent() is true are never matched.
                if (d == null || d.isTorrent()) continue;
                if (matchUrl && !AppUtils.isEmpty(d.getUrl())) {
                    if (AppUtils.extractHost(d.getUrl()).equals(host)) {
                        // An id is added at most once, and a URL match skips the path checks for
                        // that entry.
                        if (!target.contains(t.getDownloadInfo().getKey())) target.add(t.getDownloadInfo().getKey());
                        continue;
                    }
                }
                // The getRefererOrig() and getReferer() hosts are checked only when matchPath is set.
                if (!matchPath) continue;
                if (!AppUtils.isEmpty(d.getRefererOrig()) && AppUtils.extractHost(d.getRefererOrig()).equals(host)) {
                    if (!target.contains(t.getDownloadInfo().getKey())) target.add(t.getDownloadInfo().getKey());
                    continue;
                }
                if (AppUtils.isEmpty(d.getReferer()) || !AppUtils.extractHost(d.getReferer()).equals(host) || target.contains(t.getDownloadInfo().getKey())) continue;
                target.add(t.getDownloadInfo().getKey());
            }
        }
        catch (Throwable throwable) {}
    }

    public final void startEngine() {
        try {
            // This reads as (live engine) or (not supported): it returns when an unreleased engine
            // exists or AppUtils.isSupported() is false, without taking the lock.
            if (torrentEngine != null && !torrentEngine.isReleased() || !AppUtils.isTorrentSupported()) return;
            synchronized (lock) {
                // Checked again under the lock so two callers that both passed the first check do
                // not both initialize the engine.
                if (this.torrentEngine != null && !this.torrentEngine.isReleased()) return;
                this.torrentEngine = TorrentEngine.getInstance();
                this.torrentEngine.init(getApplicationContext());
                // The listener is registered after init, and the delayed onTimeout call is
                // scheduled only for a newly created engine.
                this.torrentEngine.addListener(this);

                torrentEngine.postDelayed(5000, () -> {
                    updateTorrentState();
                });
            }
        }
        catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /** Refreshes task states, speeds and notifications once a second. */
    public final synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask repeat = new TimerTask() {
                @Override
                public void run() {

                    try {
                        DownloadService.this.broadcastState(true, false);
                        // Ends the schedule window once its stop time has come.
                        DownloadService.this.scheduleStop(true, false);
                        if (DownloadService.this.mobileSession != null
                                || DownloadService.this.wifiSession != null
                                || DownloadService.this.wifiMobileSession != null) {

                            // Limits the resume-and-restart block to once per second. The check
                            // time is stored only when that block actually runs, so an idle tick
                            // does not push the next check back.
                            if (System.currentTimeMillis()
                                    - DownloadService.this.lastCheckTime.get()
                                    >= 1000L) {

                                if (DownloadService.getTaskMap(DownloadService.this).size() > 0
                                        || DownloadService.this.pendingFlag.get()) {
                                    int mode = DownloadService.this.getNetworkType();

                                    // Each resume is in its own try, so a failure in one task does
                                    // not keep the others from resuming.
                                    try {
                                        if (mode == 0 && DownloadService.this.mobileSession != null)
                                            DownloadService.this.mobileSession.setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        if (mode == 1 && DownloadService.this.wifiSession != null)
                                            DownloadService.this.wifiSession.setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        // The tertiary task is resumed in either mode 0 or mode 1.
                                        // The primary and secondary tasks each resume in one mode
                                        // only.
                                        if ((mode == 0 || mode == 1)
                                                && DownloadService.this.wifiMobileSession != null)
                                            DownloadService.this.wifiMobileSession.setPaused(false);
                                    } catch (Throwable ignored) {
                                    }

                                    try {
                                        if (hasRunningTask(mode)) {
                                            DownloadManager.getInstance().startQueue();
                                            if (DownloadService.getNotificationManager(DownloadService.this) != null)
                                                DownloadService.getNotificationManager(DownloadService.this).refresh();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    DownloadService.this.lastCheckTime
                                            .set(System.currentTimeMillis());
                                }
                            }
                        }
                        if (DownloadService.getTaskMap(DownloadService.this).size() > 0) {
                            // The first tick that sees workers only records a baseline time and
                            // returns. Without it, elapsed would be measured from 0 and equal the
                            // whole epoch time.
                            if (DownloadService.this.lastTimestamp.get() == 0L) {
                                DownloadService.this.lastTimestamp
                                        .set(System.currentTimeMillis());
                                return;
                            }
                            // For example, a baseline of 10000 and a tick at 11000 give an elapsed
                            // of 1000. That value is passed to setDownloadTime() for each eligible entry.
                            long elapsed = System.currentTimeMillis()
                                    - DownloadService.this.lastTimestamp.get();
                            // Below 500 ms nothing is updated and the baseline is kept, so the
                            // next tick measures the longer span.
                            if (elapsed >= 500L) {
                                for (Map.Entry entry : (Set<Map.Entry>) DownloadService.this.taskMap.entrySet()) {
                                    DownloadInfo info = ((TorrentEventListener) entry.getValue()).getDownloadInfo();
                                    // Entries that fail isRunning() or pass isInterrupted() are reset with setLastDownloadedBytes()/setSpeed(0L)
                                    // and skip this tick's notification and progress work.
                                    if (!info.isRunning() || info.isInterrupted()) {
                                        info.setLastDownloadedBytes(info.getDownloadedBytes())
                                                .setSpeed(0L);
                                        continue;
                                    }

                                    if (!info.isAborted() && (!info.isTorrent() || !AppUtils.isTorrentEngineActive())) {
                                        info.setDownloadTime(elapsed);
                                        long contentLength = DownloadManager.getInstance()
                                                .getContentLength(info.getKey());

                                        // Only a positive content length replaces the stored
                                        // value. A length of zero or less leaves the current one
                                        // in place.
                                        if (contentLength > 0L) {
                                            info.setActiveTime(contentLength);
                                        }
                                    }
                                    if (!info.isDownloading()) {
                                        info.setLastDownloadedBytes(info.getDownloadedBytes())
                                                .setSpeed(0L);
                                    }
                                    // These are fresh out-values for each entry. Java evaluates
                                    // arguments left to right, so the content builder fills them
                                    // before paused.get() and downloadProgress.get() are read in
                                    // the same call. Moving those reads ahead of the builder would
                                    // pass stale values.
                                    AtomicBoolean paused = new AtomicBoolean(false);
                                    StringBuilder playbackUrl = new StringBuilder();
                                    StringBuilder subtitleText = new StringBuilder();
                                    AtomicInteger downloadProgress = new AtomicInteger(0);
                                    // Notifications are shown for each worker entry on every pass,
                                    // not once per tick.
                                    if (DownloadService.this.shutdown.get()) {
                                        if (!AppUtils.getSettings(getApplicationContext(), false)
                                                .isNotificationDisabled()) {
                                            DownloadUtils.showNotification(DownloadService.this,
                                                    DownloadService.this.buildStatusText(paused, playbackUrl, subtitleText,
                                                            downloadProgress),
                                                    playbackUrl, subtitleText, true, paused.get(),
                                                    DownloadService.this.wrapperMap,
                                                    downloadProgress.get());
                                        }
                                    } else {
                                        if (AppUtils.getSettings(getApplicationContext())
                                                .isGroupedNotification()) {
                                            DownloadUtils.showNotification(DownloadService.this,
                                                    DownloadService.this.buildStatusText(paused, playbackUrl, subtitleText,
                                                            downloadProgress),
                                                    playbackUrl, subtitleText, false, paused.get(),
                                                    DownloadService.this.wrapperMap,
                                                    downloadProgress.get());
                                        } else {
                                            DownloadUtils.showErrorNotification(DownloadService.this,
                                                    info);
                                        }
                                    }
                                    // The plain progress update is used if either detailed
                                    // progress or progress notifications are unavailable. The HTML
                                    // form needs both.
                                    if (!AppUtils.getSettings(getApplicationContext())
                                            .canShowProgressNotification(getApplicationContext())
                                            || !AppUtils.getSettings(getApplicationContext())
                                                    .isDetailedProgressEnabled()) {

                                        DownloadService.getNotificationManager(DownloadService.this)
                                                .update(info);

                                    } else {
                                        StringBuilder detailedProgress = new StringBuilder();
                                        float percent = DownloadService.this.calculateProgress(detailedProgress);
                                        Spanned spanned = Html.fromHtml(detailedProgress.toString());

                                        DownloadService.getNotificationManager(DownloadService.this)
                                                .showSummary(
                                                        spanned,
                                                        percent);
                                    }
                                }
                                // The baseline moves only after a full pass over the workers, so
                                // elapsed always covers the time since the last pass.
                                DownloadService.this.lastTimestamp
                                        .set(System.currentTimeMillis());
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            };
            // Runs first with no delay, then every 1000 ms. The 1000 ms and 500 ms gates inside
            // run() are checked against these ticks.
            timer.schedule(repeat, 0L, 1000L);
        }
    }

    public final void clearNotifications() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    public final void stopTorrentEngine() {
        // The field is read once into a local. It is set to null only after stop() returns, so if
        // stop() throws, the field keeps the engine.
        try {
            TorrentEngine engine = torrentEngine;
            if (engine != null) {
                engine.stop();
                torrentEngine = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void clearNotificationsOnPause() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    public final void clearNotificationsOnResume() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    /**
     * A null info does nothing.
     */
    public final void startDownload(DownloadInfo info, boolean yes, boolean no) {
        // Skip downloads that are already running or queued
        if (info != null
                && (!taskMap.containsKey(info.getKey()))) {

            if (this.taskQueue.contains(info.getKey()))
                return;

            // The service is prepared before the worker exists, so the worker and the download
            // call can assume it is ready.
            updateForeground(false);

            DownloadCallback worker = new DownloadCallback(info,
                    this.getApplicationContext());
            // The same worker object goes into both maps before download() is called, so callbacks
            // fired during that call can already find it by id.
            taskMap.put(info.getKey(), worker);
            wrapperMap.put(info.getKey(), worker);
            DownloadRequest request = new DownloadRequest.Builder()
                    .setInfo(info)
                    .build();
            try {
                DownloadManager.getInstance().download(this,
                        request, yes, no, info.getKey(), worker);

            } catch (Exception e) {
                // A failure to start is reported with status 130 and the exception message. The
                // worker stays in both maps.
                broadcastDownloadInfo(info.setStatus(130)
                                .setErrorMessage(e.getMessage()));
            }
        }
    }

    /**
     * info must not be null, because it is dereferenced at once. The status checked here is read
     * before any status change below.
     */
    public final void stopDownload(DownloadInfo info, boolean yes) {
        boolean isp = info.getStatus() == 111;
        try {
            // The stored status is written first, and failures are ignored, so the in-memory steps
            // below still run even if the database write fails.
            DownloadManager.getInstance().getDatabase()
                    .updateState(info.getKey(), 106);
        } catch (Throwable ignored) {
        }
        if (taskMap.containsKey(info.getKey())) {
            ((TorrentEventListener) taskMap.get(info.getKey())).cancel();
        }
        // Queue membership is read before resetCounters() runs on info.
        boolean queued = taskQueue.contains(info.getKey());
        info.resetCounters();
        // A queued download has no transfer running, so it only leaves the queue and is marked
        // 106.
        if (queued) {
            taskQueue.remove(info.getKey());
            info.setStatus(106);
            if (yes)
                broadcastDownloadInfo(info);
            wrapperMap.put(info.getKey(), info);
            AtomicBoolean paused = new AtomicBoolean(false);
            StringBuilder playbackUrl = new StringBuilder();
            StringBuilder subtitleText = new StringBuilder();
            AtomicInteger downloadProgress = new AtomicInteger(0);
            if (inForeground.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false)
                        .isNotificationDisabled()) {
                    DownloadUtils.showNotification(DownloadService.this,
                            buildStatusText(paused, playbackUrl,
                                    subtitleText, downloadProgress),
                            playbackUrl, subtitleText, true, paused.get(), wrapperMap,
                            downloadProgress.get());
                }
            } else {
                if (AppUtils.getSettings(getApplicationContext()).isGroupedNotification()) {
                    DownloadUtils.showNotification(DownloadService.this,
                            buildStatusText(paused, playbackUrl,
                                    subtitleText, downloadProgress),
                            playbackUrl, subtitleText, false, paused.get(), wrapperMap,
                            downloadProgress.get());
                } else {
                    DownloadUtils.showErrorNotification(DownloadService.this,
                            info);
                }
            }
            // This notification is removed after the summary notification is rebuilt, in every
            // branch that marks the download 106.
            notificationManager.remove(info.getKey());
        } else {
            // Torrent downloads that the engine can resume are marked 112 and restarted, not
            // stopped. Both the worker's info and the passed info are set, so they agree even when
            // they are different objects.
            if (info.isTorrent()) {
                if (torrentEngine != null &&
                        torrentEngine.canResume(info.getKey(), info.getTorrentInfoHash())) {
                    if (taskMap.containsKey(info.getKey())) {
                        ((TorrentEventListener) taskMap.get(info.getKey()))
                                .getDownloadInfo()
                                .setStatus(112);
                    }
                    info.setStatus(112);
                    if (yes)
                        broadcastDownloadInfo(info);
                    torrentEngine.startTorrent(info);
                } else {
                    // Once the worker is removed from workerTasks, later ticks stop processing it.
                    // Its info stays in taskInfos so the summary notification still lists it.
                    taskMap.remove(info.getKey());
                    info.setStatus(106);
                    // as in onDownloadPaused: put and posted under the lock of updateNotifications
                    synchronized (DownloadService.this) {
                        wrapperMap.put(info.getKey(), info);
                        AtomicBoolean paused = new AtomicBoolean(false);
                        StringBuilder playbackUrl = new StringBuilder();
                        StringBuilder subtitleText = new StringBuilder();
                        AtomicInteger downloadProgress = new AtomicInteger(0);
                        if (inForeground.get()) {
                            if (!AppUtils.getSettings(getApplicationContext(), false)
                                    .isNotificationDisabled()) {
                                DownloadUtils.showNotification(DownloadService.this,
                                        buildStatusText(paused, playbackUrl,
                                                subtitleText, downloadProgress),
                                        playbackUrl, subtitleText, true, paused.get(), wrapperMap,
                                        downloadProgress.get());
                            }
                        } else {
                            if (AppUtils.getSettings(getApplicationContext()).isGroupedNotification()) {
                                DownloadUtils.showNotification(DownloadService.this,
                                        buildStatusText(paused, playbackUrl,
                                                subtitleText, downloadProgress),
                                        playbackUrl, subtitleText, false, paused.get(), wrapperMap,
                                        downloadProgress.get());
                            } else {
                                // isp reflects the status at entry (111), not the 106 just set.
                                if (isp)
                                    DownloadUtils.showErrorNotification(DownloadService.this,
                                            info);
                                else
                                    DownloadUtils.showNotification(getApplicationContext(),
                                            info);
                            }
                        }
                    }
                    notificationManager.remove(info.getKey());
                    if (yes)
                        broadcastDownloadInfo(info);
                }
            } else if (!DownloadManager.getInstance().isDownloadActive(info.getKey())) {
                taskMap.remove(info.getKey());
                info.setStatus(106);
                // as in onDownloadPaused: put and posted under the lock of updateNotifications
                synchronized (DownloadService.this) {
                    wrapperMap.put(info.getKey(), info);
                    AtomicBoolean paused = new AtomicBoolean(false);
                    StringBuilder playbackUrl = new StringBuilder();
                    StringBuilder subtitleText = new StringBuilder();
                    AtomicInteger downloadProgress = new AtomicInteger(0);
                    if (inForeground.get()) {

                        if (!AppUtils.getSettings(getApplicationContext(), false)
                                .isNotificationDisabled()) {
                            DownloadUtils.showNotification(DownloadService.this,
                                    buildStatusText(paused, playbackUrl,
                                            subtitleText, downloadProgress),
                                    playbackUrl, subtitleText, true, paused.get(), wrapperMap,
                                    downloadProgress.get());
                        }
                    } else {
                        if (AppUtils.getSettings(getApplicationContext()).isGroupedNotification()) {
                            DownloadUtils.showNotification(DownloadService.this,
                                    buildStatusText(paused, playbackUrl,
                                            subtitleText, downloadProgress),
                                    playbackUrl, subtitleText, false, paused.get(), wrapperMap,
                                    downloadProgress.get());
                        } else {
                            if (isp)
                                DownloadUtils.showErrorNotification(DownloadService.this,
                                        info);
                            else
                                DownloadUtils.showNotification(getApplicationContext(),
                                        info);
                        }
                    }
                }
                notificationManager.remove(info.getKey());
                if (yes)
                    broadcastDownloadInfo(info);
            } else {
                // A still-active download is marked 112 and cancelled through the manager. Its
                // worker stays in workerTasks.
                if (taskMap.containsKey(info.getKey())) {
                    ((TorrentEventListener) taskMap.get(info.getKey()))
                            .getDownloadInfo()
                            .setStatus(112);
                }
                info.setStatus(112);
                if (yes)
                    broadcastDownloadInfo(info);
                DownloadManager.getInstance().cancelDownload(info.getKey());
            }
        }
        // Runs after every branch, including the queued one.
        checkQueue();
    }

    /**
     * Vibration (200 ms) depends only on the vibrate setting. The error is shown unless status is
     * true and silent mode is on.
     */
    public final void handleError(boolean status, Throwable throwable) {
        if (AppUtils.getSettings(getApplicationContext())
                .isVibrateOnError(true)) {
            AppUtils.vibrate(getApplicationContext(),
                    200L);
        }
        if (!status || !AppUtils.getSettings(getApplicationContext())
                .isSilentErrorMode()) {
            AppUtils.showError(getApplicationContext(),
                    throwable);
        }
    }

    /**
     * The service stops only when there are no workers and nothing is queued. Any exception is
     * ignored, so this never throws.
     */
    public final void stopIfIdle() {
        try {
            if (taskMap.size() == 0 && taskQueue.size() == 0)
                updateNotifications(false);
        } catch (Exception ignored) {
        }
    }

    public final void clearNotificationsOnError() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    public final void clearNotificationsOnCancel() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    public final void onTaskFinished() {
        try {
            // The decrement happens before the idle check, even when the service does not stop.
            activeCount.decrementAndGet();
            if (taskMap.size() == 0 && taskQueue.size() == 0)
                updateNotifications(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void clearNotificationsOnStart() {
        DownloadUtils.cancelAll(getApplicationContext());
    }

    public final void releaseDispatcher() {
        try {
            // The null argument is passed as is, and any failure is ignored.
            ipFilterLoader.load(this, null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the clipboard's first text item and sends a link-like first line to the matching
     * downloader. If direct download is off, the link opens in the browser instead. Every failure
     * is caught and printed, so a bad clip never reaches the caller.
     */
    public final void checkClipboard() {
        long currentTime = System.currentTimeMillis();
        // Check if 1 second has passed since the last check
        if (currentTime - lastClipCheckTime.get() > 1000) {
            // The timestamp is stored before the clipboard is read, so a check that throws still
            // counts toward the throttle. Example: last check at 10000 ms, a call at 10900 is
            // skipped and a call at 11001 proceeds.
            lastClipCheckTime.set(currentTime);
            try {
                ClipboardManager clipboardManager =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData.getDescription().hasMimeType("text/*")) {
                        // Skip text that this app copied itself
                        if (!AppUtils.isNullOrEmpty(clipData.getDescription().getLabel()) &&
                                clipData.getDescription().getLabel().equals("CPFROM1DM")) {
                            return;
                        }
                        // Only the first clip item is looked at. getText() is null for non-text
                        // items, and the resulting exception is caught by the outer handler.
                        String url = clipData.getItemAt(0).getText().toString();
                        if (AppUtils.isBlank(url)) {
                            return;
                        }
                        try {
                            url = url.replace("\r", "").trim();
                            int index = url.indexOf("\n");
                            if (index > 0) {
                                url = url.substring(0, index).trim();
                            }
                            if (AppUtils.isBlank(url)) {
                                return;
                            }

                            if (AppUtils.isInvalidUrl(url)) {
                                return;
                            }
                            boolean directMegaLink = AppUtils.isMegaFileLink(url);
                            LinkType linkType = AppUtils.getLinkType(url);
                            // Order matters here because the first matching branch wins. MEGA
                            // folders or direct MEGA file links are tested first, then the
                            // site-specific checks, and only then the torrent and direct-link
                            // handling.
                            if (linkType == LinkType.MEGA_FOLDER || directMegaLink) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startListDownload(url, directMegaLink, false);
                                } else {

                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from a Service context, which has no task of its
                                    // own.
                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTumblrMedia(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSiteDownload(url, LinkType.TUMBLR, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }


                            } else if (AppUtils.isRedditUrl(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSiteDownload(url, LinkType.REDDIT, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }

                            } else if (AppUtils.isTwitterUrl(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSiteDownload(url, LinkType.TWITTER, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isPinterestUrl(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    addDownload(url, LinkType.PINTEREST, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isGoogleImageLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    addDownload(url, LinkType.GOOGLE_APP_IMAGE, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTikTokUrl(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    addDownload(url, LinkType.TIKTOK, false, false);
                                } else {

                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTorrentEnabled()) {
                                SmartFile smartFile = new SmartFile(url);
                                if (smartFile.isValid() && smartFile.isAvailable()) {
                                    // A valid, available file that does not end in ".torrent" is
                                    // ignored without any feedback.
                                    if (url.toLowerCase().endsWith(".torrent")) {

                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            addDownload(url, "", true, false, false);
                                        } else {

                                            startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }


                                    }
                                } else {
                                    Uri uri = Uri.parse(url);
                                    // The scheme check is case-insensitive, so "MAGNET:?..." is
                                    // treated the same as "magnet:?...".
                                    if (uri != null && uri.getScheme() != null
                                            && uri.getScheme().equalsIgnoreCase("magnet")) {
                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            addDownload(url, "", true, false, false);
                                        } else {

                                            startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }

                                    } else {
                                        if (AppUtils.isDirectUrl(url)) {
                                            AtomicBoolean contentFound = new AtomicBoolean(false);
                                            // checkUrl may set contentFound even when it returns
                                            // false. In that case the link has already been judged
                                            // and the asynchronous UriCheckTask fallback is
                                            // skipped.
                                            if (isDuplicate(url, contentFound)) {

                                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                                    addDownload(url, "", false, false, false);
                                                } else {

                                                    startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                            .setData(Uri.parse(url))
                                                    );
                                                }

                                            } else {
                                                if (!contentFound.get()) {
                                                    new UriCheckTask(url, false)
                                                            .execute();
                                                }
                                            }
                                        }

                                    }
                                }
                            } else {
                                if (AppUtils.isDirectUrl(url)) {
                                    AtomicBoolean contentFound = new AtomicBoolean(false);
                                    if (isDuplicate(url, contentFound)) {

                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            addDownload(url, "", false, false, false);
                                        } else {

                                            startActivitySafely(DownloadUtils.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }

                                    } else {
                                        if (!contentFound.get()) {
                                            new UriCheckTask(url, false)
                                                    .execute();
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level 0 considers the secondary and fallback sessions, and level 1 the primary and fallback
     * sessions. Any other level, or any Throwable raised while checking, reports false. The
     * fallback session counts as running for both levels.
     */
    public boolean hasRunningTask(int level) {
        try {
            if (level == 0) {
                if (wifiSession != null && !wifiSession.isFinished()) {
                    return true;
                }
                return wifiMobileSession != null && !wifiMobileSession.isFinished();
            } else if (level == 1) {
                if (mobileSession != null && !mobileSession.isFinished()) {
                    return true;
                }
                return wifiMobileSession != null && !wifiMobileSession.isFinished();
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns true only when a notification with this id is active and none of its actions carries
     * a "pause" extra set to true. It returns false if the id is not showing, and always false
     * below API 26. The foreground notification built in updateForeground marks its exit and stop
     * actions with that extra.
     */
    public final boolean isPausedNotification(int id) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification barNotification : barNotifications) {
                if (barNotification.getId() == id) {
                    if (barNotification.getNotification() != null && barNotification.getNotification().actions != null) {
                        for (Notification.Action action : barNotification.getNotification().actions) {
                            if (action.getExtras() != null && action.getExtras().getBoolean("pause")) {
                                return false;
                            }
                        }

                    }

                    // An active notification without any actions also counts as paused.
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Posts a dismissible error notification. The tag and id pair from info identifies it, so
     * posting again for the same download replaces the previous error instead of adding another
     * one.
     */
    public final void showErrorNotification(DownloadInfo info, DownloadError error) {

        String msg = error.buildMessage(this, false, info.getTotalSize(), info);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
                (getApplicationContext(),
                        DownloadUtils.getDownloadChannelId(this));
        // BigTextStyle lets the full message show when the notification is expanded. The content
        // text below is what the collapsed view shows.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        notificationBuilder.setStyle(bigTextStyle);

        if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
            // VISIBILITY_SECRET keeps the notification off the lock screen when private
            // notifications are enabled.
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        }
        notificationBuilder.setContentTitle(getString(R.string.error))
                .setContentText(msg);
        if (Build.VERSION.SDK_INT < 21) {
            notificationBuilder.setSmallIcon(R.drawable.download_icon);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.download_icon);
        }
        notificationBuilder
                .setOngoing(false)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 31) {
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        mNotifyMgr.notify(info.getKey(), info.getId(),
                notificationBuilder.build());
    }

    /**
     * Refreshes the progress notification or the single notification, then the grouped summary or
     * single entry, and finally broadcasts info. The broadcast is sent whichever notification path
     * was taken.
     */
    public final void updateNotification(DownloadInfo info, String message) {
        Logger3.d("DownloadService", message);
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder1 = new StringBuilder();
        AtomicInteger stopped = new AtomicInteger(0);
        if (minimalMode.get()) {
            // In minimal mode only the global disable switch is checked, and the progress/single
            // setting below is not consulted.
            if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {

                // Java evaluates arguments left to right, so createProgressListener runs before
                // atomicBoolean.get() and stopped.get() are read further down this call. Anything
                // the listener sets synchronously is therefore passed in. Moving those reads
                // before the listener call would pass the initial false and 0.
                DownloadUtils.showProgressNotification(DownloadService.this,
                        buildStatusText(atomicBoolean,
                                stringBuilder,
                                stringBuilder1,
                                stopped),
                        stringBuilder,
                        stringBuilder1,
                        true,
                        atomicBoolean.get(),
                        wrapperMap,
                        stopped.get());
            }
        } else {

            if (AppUtils.getSettings(getApplicationContext()).isProgressNotificationEnabled()) {

                DownloadUtils.showProgressNotification(DownloadService.this,
                        buildStatusText(atomicBoolean,
                                stringBuilder,
                                stringBuilder1,
                                stopped),
                        stringBuilder,
                        stringBuilder1,
                        false,
                        atomicBoolean.get(),
                        wrapperMap,
                        stopped.get()
                );
            } else {

                DownloadUtils.showNotification(DownloadService.this, info);
            }
        }


        // The summary is used only when summaries and grouped notifications are both enabled.
        // appendSummary fills old with HTML markup, which is why it goes through Html.fromHtml,
        // and it returns the progress shown with it.
        if (AppUtils.getSettings(getApplicationContext()).isSummaryEnabled(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isGroupedNotification()) {

            CharSequence summary;
            StringBuilder old = new StringBuilder();
            float progress = calculateProgress(old);
            summary = Html.fromHtml(old.toString());
            notificationManager.showSummary(summary, progress);
        } else {
            notificationManager.update(info);
        }
        broadcastDownloadInfo(info);
    }

    /**
     * With force set, it posts the id 1 foreground notification if notifications can be shown.
     * Without force, it first cancels id 1 and re-posts it only when foreground-on-idle is on and
     * progress notifications are off. Every exception is swallowed, including a refused
     * startForeground call, and in that case foregroundStarted stays unchanged.
     */
    public void updateForeground(boolean force) {

        try {
            // lastInfo is cleared on every call, even when nothing gets posted.
            lastInfo = null;
            if (force) {
                if (DownloadUtils.canShowNotification(getApplicationContext())) {
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),
                            DownloadUtils.getForegroundChannelId(this)
                    );
                    if (Build.VERSION.SDK_INT < 21) {
                        notification.setSmallIcon(R.drawable.download_icon);
                    } else {
                        notification.setSmallIcon(R.drawable.download_icon);
                    }
                    if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
                        notification.setVisibility(Notification.VISIBILITY_SECRET);
                    }
                    notification.setWhen(System.currentTimeMillis());

                    String stopTitle = getString(R.string.stop);


                    notification.setContentTitle(getString(R.string.started));
                    notification.setOnlyAlertOnce(true);


                    // Each PendingIntent here has its own request code, so FLAG_UPDATE_CURRENT on
                    // one never replaces another, including the matching exit intent built in the
                    // idle branch.
                    PendingIntent exitPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    6,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_exit_service"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action exit =
                            new NotificationCompat.Action(R.drawable.ic_cancel,
                                    getString(R.string.exit).toUpperCase(),
                                    exitPendingIntent);


                    PendingIntent startAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    7,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_start_all"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));


                    String resume = getString(R.string.resume);
                    NotificationCompat.Action resumeAll = new NotificationCompat.Action(
                            R.drawable.ic_play,
                            resume.toUpperCase(), startAllPendingIntent);

                    PendingIntent stopAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    8,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_stop_all_notification"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action stopAll = new NotificationCompat.Action(
                            R.drawable.ic_stop,
                            stopTitle.toUpperCase(), stopAllPendingIntent);


                    // These "pause" extras are what isPausedNotification looks for, so this
                    // notification is never reported as paused.
                    if (exit.getExtras() != null) {
                        exit.getExtras().putBoolean("pause", true);
                    }

                    if (stopAll.getExtras() != null) {
                        stopAll.getExtras().putBoolean("pause", true);
                    }

                    notification.addAction(exit);
                    notification.addAction(resumeAll);
                    notification.addAction(stopAll);

                    Intent mActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // A timestamp action makes each activity intent distinct, so a new
                    // PendingIntent is created rather than an older one for request code 0 being
                    // reused.
                    mActivityIntent.setAction(Long.toString(System.currentTimeMillis()));

                    PendingIntent mPending =
                            PendingIntent.getActivity(getApplicationContext(),
                                    0,
                                    mActivityIntent,
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    notification.setContentIntent(mPending);
                    if (Build.VERSION.SDK_INT >= 31) {
                        notification.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                    }

                    startForeground(1, notification.build());
                    // The flag is set only after startForeground returns without throwing.
                    foregroundStarted.set(true);
                }
            } else {
                NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(getApplicationContext());
                // id 1 is cancelled before the branch below may post it again under the same id.
                // If that branch does not run, no foreground notification is left showing.
                mNotifyMgr.cancel(1);
                if (AppUtils.getSettings(getApplicationContext()).isForegroundOnIdle() && !AppUtils.getSettings(getApplicationContext()).isProgressNotificationEnabled()) {
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),
                            DownloadUtils.getForegroundChannelId(this)
                    );
                    notification.setContentTitle(
                                    getString(R.string.started))
                            .setOnlyAlertOnce(true);
                    if (Build.VERSION.SDK_INT < 21) {
                        notification.setSmallIcon(R.drawable.download_icon);
                    } else {
                        notification.setSmallIcon(R.drawable.download_icon);
                    }


                    if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
                        notification.setVisibility(Notification.VISIBILITY_SECRET);
                    }

                    PendingIntent exitPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    9,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_exit_service"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action exit =
                            new NotificationCompat.Action(R.drawable.ic_cancel,
                                    getString(R.string.exit).toUpperCase(),
                                    exitPendingIntent);


                    PendingIntent startAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    10,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_start_all"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));


                    String resume = getString(R.string.resume);
                    NotificationCompat.Action resumeAll = new NotificationCompat.Action(
                            R.drawable.ic_play,
                            resume.toUpperCase(), startAllPendingIntent);

                    PendingIntent stopAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    11,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_stop_all_notification"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action stopAll = new NotificationCompat.Action(
                            R.drawable.ic_stop,
                            getString(R.string.stop).toUpperCase(), stopAllPendingIntent);


                    if (exit.getExtras() != null) {
                        exit.getExtras().putBoolean("pause", true);
                    }

                    if (stopAll.getExtras() != null) {
                        stopAll.getExtras().putBoolean("pause", true);
                    }

                    notification.addAction(exit);
                    notification.addAction(resumeAll);
                    notification.addAction(stopAll);

                    // setWhen(0) gives the idle notification a fixed time rather than the moment
                    // it was rebuilt.
                    notification.setWhen(0);
                    Intent mActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mActivityIntent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent mPending =
                            PendingIntent.getActivity(getApplicationContext(),
                                    0,
                                    mActivityIntent,
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    notification.setContentIntent(mPending);
                    if (Build.VERSION.SDK_INT >= 31) {
                        notification.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    startForeground(1, notification.build());
                    foregroundStarted.set(true);
                }
            }

        } catch (Exception ignore) {

        }
    }

    /**
     * Sends the collected pending infos as three parallel int arrays in the same format as
     * broadcastState(true). pendingInfos is cleared in the finally block even if building or
     * sending fails, so a failed batch is dropped rather than kept for a retry.
     */
    public final void broadcastMinimal() {
        try {
            if (pendingDownloads == null || pendingDownloads.size() == 0) {
                return;
            }
            try {
                Map<Integer, IntegerPair> ids = new HashMap<>();
                for (DownloadInfo pendingInfo : pendingDownloads) {
                    // Keyed by getId(), so when two pending infos share a key only the later one is
                    // sent.
                    ids.put(pendingInfo.getId(), new IntegerPair(pendingInfo.getStatus(),
                            pendingInfo.getRetryCount()));
                }

                Intent intentMinimal = new Intent();
                intentMinimal.setAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
                // setPackage limits delivery to receivers inside this app's own package.
                intentMinimal.setPackage(getPackageName());
                Bundle boundle = new Bundle();
                int[] keys = new int[ids.size()];
                int[] states = new int[ids.size()];
                int[] retries = new int[ids.size()];
                // Starting at -1 and incrementing before each write keeps index i pointing to the
                // same entry in keys, states and retries.
                int i = -1;
                for (Map.Entry<Integer, IntegerPair> hashMapEntry : ids.entrySet()) {
                    i++;
                    keys[i] = hashMapEntry.getKey();
                    states[i] = hashMapEntry.getValue().getFirst();
                    retries[i] = hashMapEntry.getValue().getSecond();

                }
                boundle.putIntArray("ids", keys);
                boundle.putIntArray("states", states);
                boundle.putIntArray("retries", retries);
                intentMinimal.putExtra("result", boundle);
                sendBroadcast(intentMinimal);
                ids.clear();

            } catch (Throwable ignored) {

            } finally {
                pendingDownloads.clear();

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, so a missed removal only leaves the cache entry in place.
     */
    public final void broadcastRemoveFromCache(DownloadInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE"
            );
            intent.setPackage(getPackageName());
            intent.putExtra("extra_data", info.getDirectory());
            intent.putExtra("extra_title", info.getFileName());
            sendBroadcast(intent);
        }catch (Throwable ignored){

        }


    }

    public final void broadcastDownloadInfo(DownloadInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_broad_cast");
            intent.setPackage(getPackageName());
            intent.putExtra("extra_download_info", info.copy(true));
            sendBroadcast(intent);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Broadcasts the id, state and retries of every running task and every queued item. The
     * minimal action is used when immediate is true, and the full action otherwise.
     * refreshForeground runs after the try block, so it happens even when the broadcast fails.
     */
    public final void broadcastState(boolean immediate, boolean refreshForeground) {
        // The flag is cleared before the snapshot is taken, so a flag set while it is being built
        // stays set after this call.
        broadcastPending.set(false);
        try {
            Map<Integer, IntegerPair> identifiers = new HashMap<>();
            for (TorrentEventListener downloadTask : (Collection<TorrentEventListener>) taskMap.values()) {
                identifiers.put(downloadTask.getDownloadInfo().getId(), new IntegerPair(downloadTask.getDownloadInfo().getStatus(), downloadTask.getDownloadInfo().getRetryCount()));
            }
            try {
                // Queued items are added after running tasks, so a queued entry replaces a task
                // entry with the same key. An item that is not a DownloadInfo ends the iteration
                // quietly, keeping the entries already added.
                taskQueue.forEach(item ->{
                    DownloadInfo queued = (DownloadInfo) item;
                    identifiers.put(queued.getId(),
                            new IntegerPair(queued.getStatus(),
                                    queued.getRetryCount()
                            ));

                });
            }catch (Throwable ignore){

            }
            Intent intent = new Intent();
            if (immediate) {
                intent.setAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
            } else {
                intent.setAction("idm.internet.download.manager:action_download_state_broad_cast");
            }
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();

            int[] keys = new int[identifiers.size()];
            int[] states = new int[identifiers.size()];
            int[] retries = new int[identifiers.size()];
            int index = -1;
            for (Map.Entry<Integer, IntegerPair> entry : identifiers.entrySet()) {
                index++;
                keys[index] = entry.getKey();
                states[index] = entry.getValue().getFirst();
                retries[index] = entry.getValue().getSecond();
            }

            bundle.putIntArray("ids", keys);
            bundle.putIntArray("states", states);
            bundle.putIntArray("retries", retries);


            intent.putExtra("result", bundle);
            sendBroadcast(intent);
            identifiers.clear();
        } catch (Throwable ignore) {

        }
        if (refreshForeground) {
            updateForegroundNotification();
        }
    }

    /**
     * Shows the foreground notification. If notifications cannot be shown, it leaves the
     * foreground and clears foregroundShown instead.
     */
    public void updateForegroundNotification() {
        if (!DownloadUtils.canShowNotification(this.getApplicationContext())) {
            this.stopForeground(true);
            this.foregroundShown.set(false);
            return;
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getApplicationContext(), DownloadUtils.getNotificationChannelId(this));
        final int sdkVersion = Build.VERSION.SDK_INT;
        notification.setSmallIcon(2131231715);
        notification.setWhen(System.currentTimeMillis());
        if (AppUtils.getSettings(this.getApplicationContext()).isPublicVisibility()) {
            notification.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
        if (!AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled() || AppUtils.getSettings(this.getApplicationContext()).isPrivateMode() || !AppUtils.getSettings(this.getApplicationContext()).isTitleEnabled()) {
            notification.setContentTitle(this.getString(2131952795));
        } else {
            if (this.foregroundInfo != null) {
                if (this.foregroundInfo.isCompleted()) {
                    notification.setContentTitle(this.foregroundInfo.getFileName());
                    if (AppUtils.getSettings(this.getApplicationContext()).isProgressEnabled()) {
                        notification.setProgress(100, this.foregroundInfo.getProgressPercent(), false);
                    }
                    final CharSequence s = this.foregroundInfo.getStatusLine(this);
                    notification.setContentText(s);
                    notification.setStyle(new NotificationCompat.BigTextStyle().bigText(s));
                } else if (this.foregroundInfo.isRunningState()) {
                    notification.setContentTitle(this.foregroundInfo.getFileName());
                    if (AppUtils.getSettings(this.getApplicationContext()).isProgressEnabled()) {
                        notification.setProgress(100, this.foregroundInfo.getProgressPercent(), false);
                    }
                    final CharSequence progressText = this.foregroundInfo.getStatusLine(this);
                    notification.setContentText(progressText);
                    notification.setStyle(new NotificationCompat.BigTextStyle().bigText(progressText));
                } else if (this.foregroundInfo.isFinished()) {
                    // The reference is dropped, so later updates show the plain title until a new
                    // info is set.
                    this.foregroundInfo = null;
                    notification.setContentTitle(this.getString(2131952795));
                } else {
                    notification.setContentTitle(TextUtils.concat(this.getString(2131952795), ": ", this.foregroundInfo.getFileName()));
                }
            } else {
                notification.setContentTitle(this.getString(2131952795));
            }
        }
        // Repeated updates replace the same notification without sounding again.
        notification.setOnlyAlertOnce(true);
        // Request codes 3, 4 and 5 keep the three service actions as separate PendingIntents.
        final NotificationCompat.Action action = new NotificationCompat.Action(2131231433, this.getString(2131952496).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 3, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_exit_service"), AppUtils.getPendingFlags(134217728)));
        final NotificationCompat.Action action2 = new NotificationCompat.Action(2131231437, this.getString(2131953885).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 4, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_start_all"), AppUtils.getPendingFlags(134217728)));
        final NotificationCompat.Action action3 = new NotificationCompat.Action(2131231438, this.getString(2131953907).toUpperCase(), PendingIntent.getService(this.getApplicationContext(), 5, new Intent(this.getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_stop_all_notification"), AppUtils.getPendingFlags(134217728)));
        // The exit and stop-all actions get the "pause" extra. Start-all does not.
        if (action.getExtras() != null) {
            action.getExtras().putBoolean("pause", true);
        }
        if (action3.getExtras() != null) {
            action3.getExtras().putBoolean("pause", true);
        }
        notification.addAction(action);
        notification.addAction(action2);
        notification.addAction(action3);
        final Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        // An action set from the current time makes this intent differ from earlier ones, so each
        // update gets its own content PendingIntent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        notification.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, AppUtils.getPendingFlags(134217728)));
        // setForegroundServiceBehavior is applied only on API 31 and up.
        if (sdkVersion >= 31) {
            notification.setForegroundServiceBehavior(1);
        }
        this.startForeground(1, notification.build());
        // Tracks whether the service is in the foreground now, so other code does not need to
        // query the system.
        this.foregroundShown.set(true);
    }

    /**
     * Starts downloads inside a schedule window, or stops the service when the schedule cannot run
     * and nothing is running or queued.
     */
    public final void applySchedule(final Scheduler scheduler) {
        if (!scheduler.isValid()) {
            if (this.taskMap.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
            return;
        }
        final Calendar instance = Calendar.getInstance();
        // minutes since midnight
        final int n = instance.get(11) * 60 + instance.get(12);
        int n2;
        // A negative stop runs the window to midnight. A stop earlier than now wraps to the next
        // day: with now 870 and stop 60, the window is 1440 - 870 + 60 = 630 minutes.
        if (scheduler.getStop() < 0) {
            n2 = 1440 - n;
        } else if (scheduler.getStop() >= n) {
            n2 = scheduler.getStop() - n;
        } else {
            n2 = 1440 - n + scheduler.getStop();
        }
        // A stop equal to now gives 0, so the window must be 1 to 1439 minutes. Otherwise nothing
        // is started, and the service stops only if it is idle.
        if (n2 < 1 || n2 >= 1440) {
            if (this.taskMap.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
            return;
        }
        // These flags are set before the Wi-Fi wait below, so the window counts as active from
        // this point.
        this.scheduleAllowed.set(false);
        this.scheduleActive.set(true);
        // n2 is below 1440, so 60000 * n2 is at most 86,340,000 and fits in an int.
        this.scheduleEndTime.set(System.currentTimeMillis() + 60000 * n2);
        // The once-a-second timer ends the window at its stop time (scheduleStop).
        this.startTimer();
        if (scheduler.isWifiOn()) {
            final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                DownloadUtils.setWifiEnabled(wifiManager, true);
                try {
                    synchronized (this) {
                        // Waits up to 3333 ms, or less if this object is notified, so the radio
                        // has time to come up before the network check.
                        this.wait(3333L);
                    }
                } catch (Exception ex) {
                }
            }
        }
        DownloadUtils.cancelAll(this.getApplicationContext());
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is always created
        // for this window.
        if (this.scheduleTimer == null) {
            this.scheduleTimer = new Timer();
        } else {
            this.scheduleTimer.cancel();
            this.scheduleTimer = new Timer();
        }
        if (!AppUtils.isNetworkConnected(this.getApplicationContext())) {
            if (!AppUtils.getSettings(this.getApplicationContext(), false).isNotificationDisabled()) {
                this.startNotified.set(true);
                DownloadUtils.showDownloadNotification(this, this.getString(R.string.started), this.getString(R.string.started), "", true, true, this.wrapperMap, 0, false);
            }
            // checked every 5 seconds, 12 times a minute, until the window ends
            final AtomicInteger atomicInt = new AtomicInteger(n2 * 12 - 1);
            this.scheduleTimer.schedule(new TimerTask() {
                // Any exception is caught inside run, because an uncaught one would end the Timer
                // thread and stop the polling.
                @Override
                public void run() {
                    try {
                        if (atomicInt.decrementAndGet() >= 0) {
                            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                                // The window is marked inactive and the timer cancelled before
                                // starting, so later ticks cannot start the same tasks again.
                                DownloadService.this.scheduleActive.set(false);
                                try {
                                    DownloadService.this.scheduleTimer.cancel();
                                } catch (Exception ex) {
                                }
                                DownloadService.this.startDownloads(DownloadUtils.getSortOrder(getApplicationContext(), -1), null, true);
                                if (DownloadService.this.taskMap.size() == 0 && DownloadService.this.taskQueue.size() == 0) {
                                    DownloadService.this.stopIfIdle();
                                }
                            }
                        } else {
                            DownloadService.this.scheduleActive.set(false);
                            try {
                                DownloadService.this.scheduleTimer.cancel();
                            } catch (Exception ex2) {
                            }
                            if (DownloadService.this.taskMap.size() == 0 && DownloadService.this.taskQueue.size() == 0) {
                                DownloadService.this.stopIfIdle();
                            }
                        }
                    } catch (Exception ex3) {
                    }
                }
            }, 0L, 5000L);
        } else {
            // The network is already up, so downloads start at once with no polling.
            this.startDownloads(DownloadUtils.getSortOrder(this.getApplicationContext(), -1), null, true);
            if (this.taskMap.size() == 0 && this.taskQueue.size() == 0) {
                this.stopIfIdle();
            }
        }
    }

    /**
     * Broadcast failures are swallowed, so a failed send never reaches the caller.
     */
    public final void sendFinishedBroadcast(final DownloadInfo info) {
        try {
            final Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_finished_minimal");
            intent.putExtra("extra_download_info", info.copy(true));
            this.sendBroadcast(intent);
        } catch (Throwable t) {
        }
    }

    public final void updateNotification(final boolean wait) {
        this.broadcastState(wait, true);
    }

    public final void sendMultiBroadcast(final ArrayList list) {
        try {
            final Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_broad_cast_multi");
            intent.putParcelableArrayListExtra("extra_download_info_list", list);
            this.sendBroadcast(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Does nothing when there is no engine or the map is null or empty.
     */
    public final void updateTorrentStates(final HashMap hashMap) {
        if (this.torrentEngine != null && hashMap != null && hashMap.size() > 0) {
            this.torrentEngine.updateStates(hashMap);
        }
    }

    /**
     * Stops every running and queued task and shows one summary notification. stopSchedule also
     * ends any schedule window first.
     */
    public final void cancelAll(final boolean stopSchedule) {
        if (stopSchedule) {
            // b is false here, so scheduleStop does not call back into cancelAll.
            this.scheduleStop(false, true);
        }
        this.stopAllRequested.set(true);
        final List stoppedIds = new ArrayList<>();
        // This list holds the queued infos and then every running task's info. The loop further
        // down stops each of them.
        final List infos = this.taskQueue.getInfoList();
        for (TorrentEventListener task : (Collection<TorrentEventListener>) this.taskMap.values()) {
            infos.add(task.getDownloadInfo());
        }
        // Codes are written on the objects in taskObjects before the summary is built, so the
        // summary reflects them.
        try {
            final Iterator iterator = this.taskQueue.getKeys().iterator();
            while (iterator.hasNext()) {
                final String key = (String) iterator.next();
                if (this.wrapperMap.containsKey(key)) {
                    final Object value = this.wrapperMap.get(key);
                    DownloadInfo info = null;
                    if (value instanceof TorrentEventListener) {
                        info = ((TorrentEventListener) value).getDownloadInfo();
                    } else if (value instanceof DownloadInfo) {
                        info = (DownloadInfo) value;
                    } else if (value instanceof DownloadTaskWrapper) {
                        info = ((DownloadTaskWrapper) value).getDownloadInfo();
                    }
                    if (info != null) {
                        info.setStatus(106);
                    }
                }
            }
            for (Iterator keys = this.taskMap.keySet().iterator(); keys.hasNext(); ) {
                final String key = (String) keys.next();
                if (this.wrapperMap.containsKey(key)) {
                    final Object value = this.wrapperMap.get(key);
                    DownloadInfo info;
                    if (value instanceof TorrentEventListener) {
                        info = ((TorrentEventListener) value).getDownloadInfo();
                    } else if (value instanceof DownloadInfo) {
                        info = (DownloadInfo) value;
                    } else if (value instanceof DownloadTaskWrapper) {
                        info = ((DownloadTaskWrapper) value).getDownloadInfo();
                    } else {
                        info = null;
                    }
                    // Read before the status is overwritten below, so the stop notice goes only to
                    // entries that had code 111.
                    final boolean wasActive = info != null && info.getStatus() == 111;
                    // Non-torrent entries are checked through DownloadManager, and torrent entries
                    // through the engine. With no engine, a torrent entry gets code 106.
                    if (!(value instanceof DownloadCallbackAdapter) && !(value instanceof DownloadTaskWrapper)) {
                        if (!DownloadManager.getInstance().isActive(key)) {
                            if (info != null) {
                                info.setStatus(106);
                            }
                        } else if (info != null) {
                            info.setStatus(112);
                        }
                    } else if (info != null) {
                        final TorrentEngine torrentEngine = this.torrentEngine;
                        if (torrentEngine != null) {
                            if (torrentEngine.hasActiveTorrent(info.getTorrentInfoHash())) {
                                info.setStatus(112);
                            } else {
                                info.setStatus(106);
                            }
                        } else {
                            info.setStatus(106);
                        }
                    }
                    if (wasActive && info != null && info.isRunningState() && !this.scheduleActive.get()
                            && !AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled()) {
                        DownloadUtils.showNotification(this, info);
                    }
                }
            }
            // buildNotificationText fills these four holders, and they are read right after as the
            // summary arguments.
            final AtomicBoolean hasFailed = new AtomicBoolean(false);
            final StringBuilder title = new StringBuilder();
            final StringBuilder text = new StringBuilder();
            final AtomicInteger count = new AtomicInteger(0);
            // Inside a schedule window the summary is governed by the notification settings.
            // Outside it, the summary depends on isNotificationsEnabled.
            if (this.scheduleActive.get()) {
                if (!AppUtils.getSettings(this.getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadUtils.showDownloadNotification(this, this.buildStatusText(hasFailed, title, text, count), title, text, true, hasFailed.get(), this.wrapperMap, count.get());
                }
            } else if (AppUtils.getSettings(this.getApplicationContext()).isNotificationsEnabled()) {
                DownloadUtils.showDownloadNotification(this, this.buildStatusText(hasFailed, title, text, count), title, text, false, hasFailed.get(), this.wrapperMap, count.get());
            }
            // Cleared only after the summary, because the summary call still receives taskObjects.
            this.wrapperMap.clear();
        } catch (Throwable t) {
        }
        for (DownloadInfo info : (List<DownloadInfo>) infos) {
            final boolean running;
            if (this.taskMap.containsKey(info.getKey())) {
                ((TorrentEventListener) this.taskMap.get(info.getKey())).stop();
                running = true;
            } else {
                running = false;
            }
            final boolean queued = this.taskQueue.contains(info.getKey());
            // A running task gets its database status written here, one at a time. Every other id
            // is collected and written in one batch after the loop.
            if (running) {
                try {
                    DownloadManager.getInstance().getDatabase().updateState(info.getKey(), 106);
                } catch (Throwable t) {
                }
            } else {
                stoppedIds.add(info.getKey());
            }
            info.resetCounters();
            // A queued entry is only dropped from the queue. No stop call is made for it.
            if (queued) {
                this.taskQueue.remove(info.getKey());
                info.setStatus(106);
                continue;
            }
            // Entries for which isTorrent() is true are stopped through the torrent engine. If
            // stopTorrent reports a stop, the entry is broadcast with 112 and tracked until it
            // finishes. Otherwise it is only dropped from tasks.
            if (info.isTorrent()) {
                final TorrentEngine torrentEngine = this.torrentEngine;
                if (torrentEngine != null && torrentEngine.stopTorrent(info.getKey(), info.getTorrentInfoHash())) {
                    if (this.taskMap.containsKey(info.getKey())) {
                        this.broadcastDownloadInfo(((TorrentEventListener) this.taskMap.get(info.getKey())).getDownloadInfo().setStatus(112));
                    } else {
                        this.broadcastDownloadInfo(info.setStatus(112));
                    }
                    this.torrentEngine.trackStopping(info);
                    continue;
                }
                if (this.taskMap.containsKey(info.getKey())) {
                    this.taskMap.remove(info.getKey());
                    info.setStatus(106);
                }
                continue;
            }
            // If DownloadManager no longer reports the id as active, the entry is just removed,
            // with no stop call or broadcast.
            if (!DownloadManager.getInstance().isActive(info.getKey())) {
                if (this.taskMap.containsKey(info.getKey())) {
                    this.taskMap.remove(info.getKey());
                    info.setStatus(106);
                }
                continue;
            }
            if (this.taskMap.containsKey(info.getKey())) {
                this.broadcastDownloadInfo(((TorrentEventListener) this.taskMap.get(info.getKey())).getDownloadInfo().setStatus(112));
            } else {
                this.broadcastDownloadInfo(info.setStatus(112));
            }
            DownloadManager.getInstance().stopTask(info.getKey());
        }
        DownloadManager.getInstance().updateStatuses(stoppedIds, 106);
        stoppedIds.clear();
        this.notificationManager.clearAll();
        this.updateNotification(false);
    }

    public void checkQueue() {
        this.checkQueue(-1);
    }

    /**
     * n > 0 means that when nothing is running or queued, a retry is posted after n ms instead of
     * stopping the service.
     */
    public void checkQueue(final int n) {
        DownloadInfo info = null;
        try {
            if (this.taskMap.size() == 0 && this.taskQueue.size() == 0) {
                if (n > 0) {
                    final DownloadService downloadService = this;
                    JsonHelper.getInstance().postDelayed(() -> downloadService.checkQueue(), n);
                } else {
                    this.stopIfIdle();
                }
                return;
            }
            // Takes at most one entry per call, and only while running tasks are below the
            // configured maximum plus reserved slots.
            if (this.taskQueue.size() > 0 && this.taskMap.size() < AppUtils.getSettings(this.getApplicationContext()).getMaxConcurrent() + this.getExtraSlots()) {
                final Map.Entry entry = this.taskQueue.pollEntry();
                if (entry != null) {
                    info = (DownloadInfo) entry.getValue();
                }
            }
        } catch (Throwable t) {
        }
        // The entry is started by sending an intent back to this service, not by calling a method
        // directly.
        if (info != null) {
            try {
                final Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
                intent.setAction("idm.internet.download.manager:action_download");
                intent.putExtra("extra_download_info_uuid", info.getKey());
                DownloadUtils.startService(this.getApplicationContext(), intent);
            } catch (Throwable t2) {
            }
        }
    }

    /**
     * Does nothing unless a window end time is set. b2 ends the window even before its end time,
     * and b also cancels all tasks and stops the service.
     */
    public final void scheduleStop(final boolean b, final boolean b2) {
        if (this.scheduleEndTime.get() <= 0L) {
            return;
        }
        try {
            if (System.currentTimeMillis() >= this.scheduleEndTime.get() || b2) {
                // The schedule state is reset before cancelAll runs, so the cancel sees no active
                // window.
                this.scheduleEndTime.set(0L);
                this.startNotified.set(false);
                this.scheduleAllowed.set(true);
                this.scheduleActive.set(false);
                try {
                    if (this.scheduleTimer != null) {
                        this.scheduleTimer.cancel();
                    }
                } catch (Exception ex) {
                }
                if (b) {
                    this.cancelAll(false);
                    if (this.taskMap.size() == 0) {
                        this.stopSelf();
                    } else {
                        // wait up to 60 seconds for running tasks to stop
                        for (int n = 0; n < 2000; ++n) {
                            try {
                                SystemClock.sleep(30L);
                                if (this.forceStop.get()) {
                                    break;
                                }
                                if (this.taskMap.size() == 0) {
                                    break;
                                }
                            } catch (Throwable t) {
                            }
                        }
                        if (!this.forceStop.get()) {
                            this.stopSelf();
                        }
                    }
                }
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
    }

    public final void resumeTasks(final int n) {
        this.updateForeground(false);
        this.startTasks(n, DownloadManager.getInstance().queryAll(this.getApplicationContext()), false, false);
    }

    /**
     * runningCount is raised before any work starts; updateNotifications returns early while it is
     * above 0.
     */
    public void addDownload(final String url, final LinkType linkType, final boolean append, final boolean onShare) {
        runningCount.incrementAndGet();
        // This is read once on the calling thread, so a preference change during resolution does
        // not affect this download.
        final boolean directDownload = AppUtils.getPrefs(getApplicationContext()).isSilentDownload();
        new BackgroundTask2() {
            private Throwable err;
            private int successCount = 0;

            // This bridges the untyped callback to the Void overload below.
            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            @Override
            public Void doInBackground() {
                try {
                    ResolvedMedia media;
                    if (linkType == LinkType.PINTEREST) {
                        media = AppUtils.resolvePinterest(url, null);
                    } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                        media = AppUtils.resolveGoogleImage(url, null);
                    } else {
                        media = AppUtils.resolveGeneric(url, null, true);
                    }
                    // A null result is turned into LoadException so the user sees the
                    // link-type-specific message.
                    if (media == null) throw new LoadException();
                    Set activeUrls = DownloadManager.getInstance().getTaskManager().getActiveUrls();
                    // A URL already active returns with err null and successCount 0, which reports
                    // a count of 0.
                    if (activeUrls != null && activeUrls.contains(media.getUrl())) {
                        return null;
                    }
                    DownloadInfo info = new DownloadInfo(true)
                            .setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getFolderType(), 7, false));
                    info.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly())
                            .setUrl(media.getUrl())
                            .setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled())
                            .setSecureUri(append)
                            .setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries())
                            .setProxy(AppUtils.getSettings(getApplicationContext(), false).isProxyEnabled())
                            .setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true)
                            .applySpeedLimits(getApplicationContext())
                            .setReferer(url)
                            .setMimeType(media.getMimeType());
                    if (!directDownload) info.setOriginalName(media.getMimeType());
                    boolean download = DownloadManager.getInstance().getTaskManager().addTask(info, null);
                    // A rejected task leaves successCount at 0 and is not started.
                    if (!download) info = null;
                    if (info != null) {
                        // In silent mode the task starts at once; otherwise it is only queued.
                        if (directDownload) {
                            DownloadService.this.startDownload(info, true);
                        }
                        successCount = 1;
                    }
                } catch (Throwable throwable) {
                    // Every throwable is kept so onPostExecute always reports a result instead of
                    // failing on the worker.
                    err = throwable;
                }
                return null;
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Branch order matters: a LoadException comes first, then success, then any other
                // error with a message, and a zero-count message last.
                if (err instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    // The message is suppressed only for shared links while the notification is
                    // shown.
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        int appName;
                        if (linkType == LinkType.PINTEREST) {
                            appName = 2131953390;
                        } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                            appName = 2131952704;
                        } else {
                            appName = 2131954011;
                        }
                        AppUtils.toast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". ", AppUtils.formatString(DownloadService.this, 2131952934, getString(appName), getString(R.string.app_name_browser)), ". ", getString(2131953532)));
                    }
                } else if (successCount > 0) {
                    // This vibrates when nothing is pending or the download was only queued, and
                    // only if waking is enabled.
                    if (((AppUtils.getPrefs(getApplicationContext()).getPendingBytes() <= 0L) || !directDownload) && AppUtils.getPrefs(getApplicationContext()).needsWake(false)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.toast(getApplicationContext(), getString(directDownload ? 2131953183 : 2131953182, successCount));
                    }
                } else if (err != null && !TextUtils.isEmpty(err.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.toast(getApplicationContext(), err.getMessage());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).needsWake(true)) {
                        AppUtils.vibrate(getApplicationContext(), 200L);
                    }
                    if (!onShare || !AppUtils.getPrefs(getApplicationContext()).isNotificationShown()) {
                        AppUtils.toast(getApplicationContext(), getString(directDownload ? 2131953183 : 2131953182, 0));
                    }
                }
                // The counter decrement and the possible service stop happen 3.5 s later, after
                // the message has been shown.
                JsonHelper.getExecutor().postDelayed(this::finishTask, 3500L);
            }

            public final void finishTask() {
                try {
                    DownloadService.this.startingCount.decrementAndGet();
                    // The service stops only when both the map and the active session are empty.
                    // Any exception here is swallowed.
                    if (DownloadService.getTaskMap(DownloadService.this).size() == 0
                            && DownloadService.getActiveDownloads(DownloadService.this).size() == 0) {
                        DownloadService.runFinish(DownloadService.this);
                    }
                } catch (Throwable th) {}
            }
        }.execute();
    }

    /**
     * This is synchronized so the scan, the clear and the exit handling are not interleaved. The
     * tile update is sent even when returning early.
     */
    public final synchronized void updateNotifications(boolean appClosed) {
        sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
        // Nothing is finalised while any add, start, update, refresh or torrent work is still in
        // progress.
        if (isDestroyed.get() || runningCount.get() > 0 || startingCount.get() > 0 || isUpdating.get() || isRefreshing.get() || (torrentEngine != null && torrentEngine.isBusy())) {
            return;
        }
        AppUtils.clearCache();
        boolean downloadsEmpty = true;
        // This stays 1 unless some entry is neither terminal nor flagged by isPaused(). It gates both
        // the finish alert and switching Wi-Fi off.
        int fileIssues = 1;

        if (wrapperMap.size() > 0 && !exitRequested.get() && !restartRequested.get()) {
            boolean allEmpty = true;

            for (Object index : wrapperMap.values()) {
                // Map values may be TorrentEventListener, DownloadInfo or DownloadTaskWrapper.
                // Anything else, or a null info, is skipped.
                if (index == null) continue;

                DownloadInfo dInfo;
                if (index instanceof TorrentEventListener) {
                    dInfo = ((TorrentEventListener) index).getDownloadInfo();
                } else if (index instanceof DownloadInfo) {
                    dInfo = (DownloadInfo) index;
                } else if (index instanceof DownloadTaskWrapper) {
                    dInfo = ((DownloadTaskWrapper) index).getDownloadInfo();
                } else {
                    dInfo = null;
                }
                if (dInfo == null) continue;
                boolean terminalState = dInfo.isCompleted();
                // These two status values together also count as terminal.
                if (!terminalState && (dInfo.getStatus() == 107 && dInfo.getDetailedStatus() == 105)) {
                    terminalState = true;
                }

                // The first unfinished, unflagged entry ends the scan.
                if (!terminalState && !dInfo.isPaused()) {
                    // a download is still running
                    allEmpty = false;
                    fileIssues = 0;
                    break;
                } else if (!terminalState) {
                    allEmpty = false;
                }
            }
            // This is also true when the map is empty or an exit or restart was requested, since
            // the scan is skipped.
            downloadsEmpty = allEmpty;

            // completion sound and vibration once nothing is running any more
            if (fileIssues != 0) {
                if (alertOnFinish.get() && AppUtils.getSettings(getApplicationContext(), false).isSound()) {
                    notificationId = AppUtils.showNotification(getApplicationContext(), AppUtils.getSettings(getApplicationContext(), false).getRingtone());
                } else if (AppUtils.getSettings(getApplicationContext(), false).isSound()) {
                    notificationId = AppUtils.showNotification(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getNotifySound());
                }
                if (alertOnFinish.get() && AppUtils.getSettings(getApplicationContext(), false).isVibration()) {
                    AppUtils.vibrate(getApplicationContext(), 200L);
                } else {
                    AppUtils.vibrate(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getNotifyDelay());
                }
            }
        }
        setWifiLock(false);
        stopTimers();
        boolean wifiOff = false;
        try {
            if (wrapperMap.size() > 0) {
                // The ternary binds first. When "switch_off_wifi_all_downloads_finish_only" is
                // true, the test is downloadsEmpty alone. Otherwise it is
                // "switch_off_wifi_all_downloads_finish" and fileIssues != 0.
                if (AppUtils.getSettings(getApplicationContext()).getBool("switch_off_wifi_all_downloads_finish_only", false) ? downloadsEmpty : AppUtils.getSettings(getApplicationContext()).getBool("switch_off_wifi_all_downloads_finish", false) && fileIssues != 0) {
                    wifiOff = true;
                }
                if (wifiOff) {
                    DownloadUtils.setWifiEnabled((WifiManager) getSystemService(Context.WIFI_SERVICE), false);
                }
            }
        } catch (Throwable th) {}
        // The Wi-Fi lock is kept only when Wi-Fi was just switched off.
        if (!wifiOff) {
            setWifiLock(false);
        }

        // This is captured before wrapperMap.clear() below, which would otherwise make it always
        // false.
        boolean hasPending = wrapperMap.size() > 0;
        if (hasPending) {
            try {
                // The list is reused between calls; it holds the infos captured before the map is
                // cleared.
                if (pendingDownloads == null) {
                    pendingDownloads = new ArrayList<>(wrapperMap.size());
                } else {
                    pendingDownloads.clear();
                }
                for (Object tInfo : wrapperMap.values()) {
                    if (tInfo == null) continue;
                    DownloadInfo tInfo2;
                    if (tInfo instanceof TorrentEventListener) {
                        tInfo2 = ((TorrentEventListener) tInfo).getDownloadInfo();
                    } else if (tInfo instanceof DownloadInfo) {
                        tInfo2 = (DownloadInfo) tInfo;
                    } else if (tInfo instanceof DownloadTaskWrapper) {
                        tInfo2 = ((DownloadTaskWrapper) tInfo).getDownloadInfo();
                    } else {
                        continue;
                    }
                    if (tInfo2 != null) {
                        pendingDownloads.add(tInfo2);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // After this point wrapperMap is empty: the next summary lists only downloads added later.
        wrapperMap.clear();
        // On exit the service stops at once. Notification and lock cleanup run 500 ms and 1000 ms
        // later on the executor.
        if (exitRequested.get()) {
            DownloadUtils.cancelAll(getApplicationContext());
            JsonHelper.getExecutor().postDelayed(this::clearNotifications, 500L);
            JsonHelper.getExecutor().postDelayed(this::clearNotifications, 1000L);
            stopSelf();
            JsonHelper.getExecutor().postDelayed(this::stopTimers, 500L);
            JsonHelper.getExecutor().postDelayed(this::releaseLocks, 1000L);
        } else {
            if (restartRequested.get()) {
                // The flag is reset first so one request causes one restart.
                restartRequested.set(false);
                DownloadUtils.cancelAll(getApplicationContext());
                releaseResources();
                JsonHelper.getExecutor().postDelayed(this::startTimer, 500L);
                JsonHelper.getExecutor().postDelayed(this::checkQueue, 1000L);
            }
            int exitAction = AppUtils.getPrefs(getApplicationContext()).getExitMode();
            int appRunningStatus = 0;
            // Without pending entries, or with an exit mode outside 0 to 5, appRunningStatus stays
            // 0 and the running-state broadcast branch is taken.
            if (hasPending) {
                // modes 2 to 5 ask the UI to close; modes 0, 1, 4 and 5 may stop the service
                switch (exitAction) {
                    case 0:
                    case 1: {
                        appRunningStatus = 1;
                        break;
                    }
                    case 2: {
                        appRunningStatus = 0;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", false));
                        break;
                    }
                    case 3: {
                        appRunningStatus = 0;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", true));
                        break;
                    }
                    case 4: {
                        appRunningStatus = 1;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", false));
                        break;
                    }
                    case 5: {
                        appRunningStatus = 1;
                        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_app_ui").putExtra("extra_force", true));
                        break;
                    }
                }
            }
                if (!AppUtils.getPrefs(getApplicationContext()).isKeepRunning()) {
                    if (appRunningStatus != 0) {
                        // Only a non-zero mode with keep-alive disallowed stops directly. Mode 0
                        // or allowed keep-alive asks the foreground broadcast first.
                        if (exitAction != 0 && !AppUtils.getPrefs(getApplicationContext()).isKeepAliveAllowed()) {
                            hasPendingWork.set(pendingDownloads != null && pendingDownloads.size() > 0);
                            stopSelf();
                        }
                        else {
                            // The initial result code passed is 0, so if no receiver changes it
                            // the service stops. Any other code keeps it alive, resets
                            // notificationId and releases resources.
                            sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND"), null, new BroadcastReceiver(){

                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    try {
                                        if (getResultCode() == 0) {
                                            DownloadService.this.pendingFlag
                                                    .set(DownloadService.this.pendingDownloads != null
                                                    && DownloadService.this.pendingDownloads.size() > 0);
                                            DownloadService.this.stopSelf();
                                        } else {
                                            DownloadService.this.notificationId = -1;
                                            DownloadService.this.releaseResources();
                                        }
                                    } catch (Exception ignored) {}
                                }
                            }, null, 0, null, null);
                        }
                    } else {
                        final boolean wasBusy = hasPending;
                        sendOrderedBroadcast(new Intent("idm.internet.download.manager:action_check_app_running_state"), null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    if (getResultCode() == 0) {
                                        DownloadService.this.pendingFlag
                                                .set(!wasBusy || DownloadService.this.pendingDownloads != null
                                                && DownloadService.this.pendingDownloads.size() > 0);
                                        DownloadService.this.stopSelf();
                                    } else {
                                        DownloadService.this.notificationId = -1;
                                        DownloadService.this.releaseResources();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }, null, 0, null, null);
                    }
                }
                else {
                    try {
                        // The timer survives only while keepTimer is set.
                        if (!keepTimer.get() && timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Throwable ignored) {}
                    notificationId = -1;
                    if (torrentEngine != null) {
                        JsonHelper.getExecutor().post(this::updateTorrentState);
                    }
                	// Resources are released when the app closed or no active tasks remain.
                	if (appClosed || !hasRunningTask(1)) {
                		releaseResources();
                	}
                }
        }
    }

    /**
     * Download a list of files
     */
    public void startListDownload(final String source, final boolean wantsDuplicates, final boolean showError) {
        // Incremented on the calling thread before the task is queued; finishTask decrements the
        // request counter after the result has been shown.
        activeRequests.incrementAndGet();
        // Read once, so the background insert and the final message agree on whether notifications
        // are on.
        final boolean showNotifications = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();
        final BackgroundTask2 currentTask = new BackgroundTask2() {

            Throwable e;
            int inserted = 0;

            @Override
            public Void doInBackground() {

                try {
                    final boolean wantsWifi = AppUtils.getSettings(getApplicationContext(), false).isWifiOnly();
                    final boolean wantsRetry = AppUtils.getSettings(getApplicationContext(), false).getNetworkFlag();
                    final String wantsPath = AppUtils.getPrefs(getApplicationContext()).getDownloadFolder();
                    final List<DownloadInfo> infos = new ArrayList<>();
                    final List<DownloadItem2> downloadItems = wantsDuplicates ?
                            AppUtils.getItemsWithDuplicates(DownloadService.this, source, wantsRetry, null) :
                            AppUtils.getItems(DownloadService.this, source, wantsRetry, null);
                    // A null or empty list ends as LoadException, which shows the not-found
                    // message rather than a zero count.
                    if (downloadItems == null || downloadItems.size() == 0)
                        throw new LoadException();

                    final Set<String> savedUrls = DownloadManager.getInstance().getDatabase().getSavedUrls();
                    long createdTime = System.currentTimeMillis();
                    for (DownloadItem2 dw : downloadItems) {
                        // A null set disables the check. URLs already saved are skipped silently
                        // and do not count toward inserted.
                        if (savedUrls != null && savedUrls.contains(dw.getUrl()))
                            continue;

                        DownloadInfo info = new DownloadInfo(true).setDirectory(wantsPath + "/" + dw.getName());

                        info.setWifiOnly(wantsWifi).setUrl(dw.getUrl()).setReferer(dw.getReferer()).setRangeSupported(true).setTotalSize(dw.getHeaders(true)).setFileName(dw.getDescription())
                                .setSourceUrl(dw.getUrl())
                                .setMimeType(AppUtils.getMimeType(dw.getDescription(), null))
                                .setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled())
                                .setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries())
                                .setProxy(wantsRetry)
                                .setCreatedTime(createdTime)
                                .setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true)
                                .applySpeedLimits(getApplicationContext())
                                .setParams(AppUtils.encryptParams(
                                        AppUtils.createCipherParams("key", dw.getKey(), "iv", dw.getIv())));

                        // Each item gets a creation time one millisecond after the previous one. A
                        // batch starting at T is stored as T, T+1, T+2, so times stay distinct and
                        // follow list order.
                        createdTime += 1;
                        // Resolved after the other fields are set, since resolveFileName receives
                        // the whole info.
                        String filePath = AppUtils.resolveFileName(getApplicationContext(), info, false);
                        info.setFileName(filePath);
                        // Only rows the database accepts are counted and announced.
                        if (DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null, false))
                            infos.add(info);
                    }

                    // The notification and the row-inserted broadcast go out only when at least
                    // one row was added.
                    if (infos.size() > 0) {
                        if (showNotifications)
                            showInsertNotification(getApplicationContext(), infos, false, 2131362480);

                        inserted = infos.size();

                        Intent data = new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
                        sendBroadcast(data);
                    }
                } catch (Throwable ee) {
                    // Every failure, errors included, is kept here and reported in onPostExecute
                    // instead of escaping the background thread.
                    e = ee;
                }
                return null;
            }

            // Bridges the untyped callback to the Void overload below.
            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Branch order matters. A LoadException wins, then any insert count, then an error
                // message. Only after that comes the zero-count message, which also covers an
                // exception with an empty message.
                if (e instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    // The toast is dropped only when showError is set and quiet mode is on.
                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), getString(2131953215));
                } else if (inserted > 0) {
                    if ((AppUtils.getPrefs(getApplicationContext()).getStorageLeft() <= 0 || !showNotifications) && AppUtils.getPrefs(getApplicationContext()).shouldWait(false))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, inserted));
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), e.getMessage());
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!showError || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, 0));
                }

                // The request counter and the idle check run 3500 ms after the result is reported,
                // not at once.
                JsonHelper.get().postDelayed(() -> finishTask(), 3500);
            }

            // Stops the service once no requests or downloads are left
            private void finishTask() {
                // Errors are swallowed because nothing waits on this delayed runnable.
                try {
                    DownloadService.this.activeRequests.decrementAndGet();
                    if (getActiveIds(DownloadService.this).size() == 0 && getActiveDownloads(DownloadService.this).size() == 0)
                        DownloadService.this.stopIfIdle();
                } catch (Throwable e) {
                    // Ignore me
                }
            }
        };

        currentTask.execute();
    }

    /**
     * Download a Tumblr,Reddit or a Twitter post
     */
    public void startSiteDownload(final String source, final LinkType linkType, final boolean inforobot, final boolean fromBatch) {
        activeRequests.incrementAndGet();
        final boolean showNotifications = AppUtils.getPrefs(getApplicationContext()).isNotifyEnabled();
        final BackgroundTask2 currentTask = new BackgroundTask2() {

            Throwable e;
            int inserted = 0;

            @Override
            public Void doInBackground() {

                try {
                    final StringBuilder msg = new StringBuilder();
                    final AtomicInteger outCode = new AtomicInteger(0);
                    // Twitter posts are not fetched here. The response stays empty and
                    // parseTwitter works from the source URL alone.
                    final String response = (linkType == LinkType.TWITTER ? "" :
                            AppUtils.fetchUrl(source, null, null, AppUtils.getPrefs(getApplicationContext()).getNetworkFlag(), 30 * 1000,
                                    AppUtils.getUserAgent(getApplicationContext()), null, null, outCode, msg, null, false, null));

                    // A positive code ends the task. 404 becomes a LoadException and gets the
                    // not-found message; any other code reports the text collected in msg.
                    if (outCode.get() > 0) {
                        if (outCode.get() == 404)
                            e = new LoadException();
                        else
                            e = new Exception(msg.toString());

                        return null;
                    }

                    // An empty page leaves e null and inserted at 0, so the user sees the
                    // zero-count message, not an error.
                    if (TextUtils.isEmpty(response) && linkType != LinkType.TWITTER)
                        return null;

                    // This also runs for Twitter, on the empty string.
                    final String content = response.replace("&quot;", "\"");
                    final Map<String, String> downloadItems;

                    StringBuilder error = new StringBuilder();
                    StringBuilder descriptionBuilder = new StringBuilder();
                    // A link type other than these three yields null and ends in LoadException.
                    downloadItems = linkType == LinkType.TUMBLR ? AppUtils.parseTumblr(content, source) :
                                    linkType == LinkType.REDDIT ? AppUtils.parseReddit(content, source, descriptionBuilder) :
                                    linkType == LinkType.TWITTER ? AppUtils.parseTwitter(source, null) : null;

                    if (downloadItems == null || downloadItems.size() == 0) {
                        throw new LoadException();
                    }

                    final List<DownloadInfo> infos = new ArrayList<>();

                    final Set<String> savedUrls = DownloadManager.getInstance().getDatabase().getSavedUrls();
                    long createdTime = System.currentTimeMillis();
                    int index = 0;

                    for (String itemUrl : downloadItems.keySet()) {
                        // The index grows before the saved-URL check, so it numbers every map
                        // entry from 1, skipped ones included. With three entries where the second
                        // is already saved, the descriptions end in " - 1" and " - 3".
                        index++;

                        if (savedUrls != null && savedUrls.contains(itemUrl))
                            continue;

                        DownloadInfo info = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPrefs(getApplicationContext()).getDownloadFolder(), 7, false));
                        info.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly()).setUrl(itemUrl).
                                setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled()).
                                setCreatedTime(createdTime).
                                setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries()).
                                setProxy(AppUtils.getSettings(getApplicationContext(), false).getNetworkFlag()).
                                setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true).
                                applySpeedLimits(getApplicationContext()).
                                setReferer(source)
                                .setSecureUri(inforobot);

                        // Same one-millisecond step as in list downloads, so times follow the
                        // map's iteration order.
                        createdTime += 1;

                        if (descriptionBuilder.length() > 0) {
                            // The index is always at least 1 here, so the suffix depends only on
                            // the map holding more than one entry.
                            info.setOriginalName(index > 0 && downloadItems.size() > 1 ?
                                    TextUtils.concat(descriptionBuilder, " - ", String.valueOf(index)).toString() : descriptionBuilder.toString());
                        }

                        if (DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null, false)) {
                            infos.add(info);
                        }
                    }

                    if (infos.size() > 0) {
                        if (showNotifications)
                            showInsertNotification(getApplicationContext(), infos, false, 2131362480);

                        inserted = infos.size();

                        Intent data = new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
                        sendBroadcast(data);
                    } else if (error.length() > 0) {
                        throw new Exception(error.toString());
                    }
                } catch (Throwable ee) {
                    e = ee;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                onPostExecute((Void) result);
            }

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (e instanceof LoadException) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode()) {
                        // Only these three link types get a not-found toast; any other type shows
                        // nothing.
                        if (linkType == LinkType.TUMBLR)
                            AppUtils.toast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131954216), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                        else if (linkType == LinkType.REDDIT)
                            AppUtils.toast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131953545), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                        else if (linkType == LinkType.TWITTER)
                            AppUtils.toast(getApplicationContext(), TextUtils.concat(getString(2131953215), ". "
                                    , AppUtils.formatMessage(DownloadService.this, 2131952934, getString(2131954219), getString(R.string.app_name_browser)), ". "
                                    , getString(2131953532)));
                    }
                } else if (inserted > 0) {
                    // Waits only when shouldWait(false) allows it and either no storage is left or
                    // notifications are off.
                    if ((AppUtils.getPrefs(getApplicationContext()).getStorageLeft() <= 0 || !showNotifications) && AppUtils.getPrefs(getApplicationContext()).shouldWait(false))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, inserted));
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), e.getMessage());
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).shouldWait(true))
                        AppUtils.waitMillis(getApplicationContext(), 200);

                    if (!fromBatch || !AppUtils.getPrefs(getApplicationContext()).isQuietMode())
                        AppUtils.toast(getApplicationContext(), getString(showNotifications ? 2131953183 : 2131953182, 0));
                }

                JsonHelper.get().postDelayed(() -> finishTask(), 3500);
            }

            // Stops the service once no requests or downloads are left
            private void finishTask() {
                try {
                    DownloadService.this.activeRequests.decrementAndGet();
                    if (getActiveIds(DownloadService.this).size() == 0 && getActiveDownloads(DownloadService.this).size() == 0)
                        DownloadService.this.stopIfIdle();
                } catch (Throwable e) {
                    // Ignore me
                }
            }
        };

        currentTask.execute();
    }

    /**
     * Premium returns true without looking at the URL. For a valid URL, checker receives whether
     * the file type is allowed, and the result is its negation. An invalid URL returns false and
     * leaves checker unchanged.
     */
    public final boolean isDuplicate(final String url, AtomicBoolean checker) {
        if (AppUtils.getPrefs(getApplicationContext()).isPremium())
            return true;

        StringBuilder itemMime = new StringBuilder();
        if (AppUtils.isValidUrl(url, itemMime)) {
            checker.set(AppUtils.getPrefs(getApplicationContext()).isFileAllowed(itemMime.toString()));
            return !checker.get();
        }

        return false;
    }

    /**
     * Any failure to start the activity is logged and not rethrown.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Throwable e) {
            AppUtils.logError(this, e);
        }
    }

    public void addDownload(final String url, final String refer, final boolean fromBatch, final boolean wantsDuplicates,
                            final boolean inforobot) {
        // The single URL and referer are wrapped in ArrayLists because a list from
        // Collections.singletonList cannot be changed.
        startDownloadTasks(new ArrayList<>(Collections.singletonList(url)), new ArrayList<>(Collections.singletonList(refer)), null, null,
                null, fromBatch, null, wantsDuplicates, inforobot);
    }

    // Resolves each entry (magnet, file, content or plain link), builds its DownloadInfo and starts
    // connecting; the listeners release the pending slot once the result has been handled.
    public void startDownloadTasks(List urls, List savePaths, String referer, String cookie, String userAgent,
            boolean isTorrent, String comment, boolean secureUri, boolean background) {
        try {
            // Holds an outer slot for the whole loop, so an entry that finishes early cannot leave
            // the count at zero while later entries are still being set up. The finally block
            // releases it.
            pendingCount.incrementAndGet();
            // Worked out once from the list size. Vibration, messages and duplicate prompts only
            // happen for a single entry, so a batch adds silently. An empty list skips the loop,
            // and only the finally release runs.
            final boolean single = urls.size() <= 1;
            for (int i = 0; i < urls.size(); i++) {
                String url = (String) urls.get(i);
                // Save paths pair with urls by index. When there are fewer paths than urls, the
                // extra entries get null.
                String savePath = i < savePaths.size() ? (String) savePaths.get(i) : null;
                // Per-entry slot. Each outcome below gives back exactly one: immediately for an
                // empty url, or through a delayed release after the listener or the catch block
                // has handled the result.
                pendingCount.incrementAndGet();
                try {
                    if (!AppUtils.isEmpty(url)) {
                        try {
                            Uri tmpUri = Uri.parse(url);
                            // A string with no scheme is treated as a local path, and it counts as
                            // a torrent only if it names an existing file ending in ".torrent".
                            if (tmpUri.getScheme() == null) {
                                SmartFile tmpFile = new SmartFile(url);
                                if (tmpFile.exists() && tmpFile.isFile() && tmpFile.getName().toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            } else if (tmpUri.getScheme().equalsIgnoreCase("magnet")) {
                                isTorrent = true;
                            } else if (tmpUri.getScheme().equalsIgnoreCase("file")) {
                                // A file: uri is replaced by its path, so the path, not the uri,
                                // is what gets downloaded and checked for the ".torrent" suffix.
                                url = tmpUri.getPath();
                                if (!AppUtils.isEmpty(url) && url.toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            } else if (tmpUri.getScheme().equalsIgnoreCase("content")) {
                                // A content: uri is resolved to a path. If that comes back empty,
                                // the entry drops into the empty-url branch below and gives its
                                // slot back.
                                url = SmartFile.getPathFromUri(getApplicationContext(), tmpUri);
                                if (!AppUtils.isEmpty(url) && url.toLowerCase().endsWith(".torrent")) {
                                    isTorrent = true;
                                }
                            }
                        } catch (Throwable ignored) {}
                    }
                    // Nothing will call back for an empty entry, so its slot has to be released
                    // here. Otherwise the count would never return to its starting value.
                    if (AppUtils.isEmpty(url)) {
                        pendingCount.decrementAndGet();
                        if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                    } else {
                        final DownloadInfo downloadInfo = new DownloadInfo(true);
                        downloadInfo.setCookies(referer).setSecureUri(secureUri);
                        downloadInfo.setHeaders(comment);
                        downloadInfo.setUserAgent(cookie);
                        downloadInfo.setReferer(userAgent);
                        Context applicationContext = getApplicationContext();
                        AppSettings preferences = AppUtils.getPreferences(getApplicationContext());
                        // The save folder is first resolved with 7. Torrent entries resolve it
                        // again below with 8, and a torrent detected only after connecting
                        // resolves it once more in onConnected.
                        downloadInfo.setDirectory(AppUtils.buildDownloadPath(applicationContext, preferences.getDownloadFolder(), 7, false));
                        // Every getDownloadDefaults call reads the current defaults. Connect and
                        // read timeouts, retry count, retry delay and thread count are copied onto
                        // the info before any network work starts.
                        DownloadInfo configuredInfo = downloadInfo.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly())
                                .setUrl(url)
                                .setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled())
                                .setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getRetryCount())
                                .setProxy(AppUtils.getSettings(getApplicationContext(), false).isProxyEnabled());
                        int threadCount = AppUtils.getSettings(getApplicationContext(), false).getThreadCount();
                        configuredInfo.setThreadCount(threadCount, true).applySpeedLimits(getApplicationContext());
                        if (isTorrent) {
                            final Torrent tmpTorrent = new Torrent();
                            tmpTorrent.setSavePath(AppUtils.getPreferences(getApplicationContext()).getTorrentDir());
                            downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                            downloadInfo.setTorrent(tmpTorrent);
                        }
                        // Handles the outcome of a torrent fetch. Every branch shows its feedback
                        // through a posted show* method, and each of those schedules one release
                        // of the entry's slot.
                        final DownloadListener2 torrentListener = new DownloadListener2() {
                            private void showTorrentAdded(boolean single1, boolean background1, DownloadInfo info) {
                                if (single1) {
                                    if ((AppUtils.getPreferences(getApplicationContext()).getDefaultQueueId() <= 0L
                                            || !AppUtils.getPreferences(getApplicationContext()).isAddToQueue())
                                            && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(false)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            AppUtils.toast(getApplicationContext(), getString(2131952358, info.getFileName()));
                                        } else {
                                            AppUtils.toast(getApplicationContext(), getString(2131951732, info.getFileName()));
                                        }
                                    }
                                }
                                // The release waits 3500 ms after the message is posted, so the
                                // slot is still held while the feedback is showing and the idle
                                // check cannot run before then.
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentAdded, 3500L);
                            }

                            private void releaseAfterTorrentFailure() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showTorrentExists(boolean single1, boolean background1) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showError(getApplicationContext(), getString(2131954067));
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentExists, 3500L);
                            }

                            private void releaseAfterTorrentAdded() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showTorrentError(boolean single1, boolean background1, String errorText) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showError(getApplicationContext(), errorText);
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterTorrentFailure, 3500L);
                            }

                            private void releaseAfterTorrentExists() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            @Override
                            public void onTorrentFetched(String url1, String infoHash, TorrentInfo torrentInfo, String fileName, long sizeInBytes, String[] fileNames, Result result, String errorMessage) {
                                if (result == Result.SUCCESS) {
                                    // A torrent whose info hash is already in the repository is
                                    // not added a second time. An empty info hash skips this check
                                    // and is always added.
                                    if (!AppUtils.isEmpty(infoHash) && DownloadManager.getInstance().getRepository().containsTorrent(infoHash)) {
                                        JsonHelper.getInstance().post(() -> showTorrentExists(single, background));
                                    } else {
                                        downloadInfo.setUrl(url1);
                                        downloadInfo.setFileName(fileName);
                                        downloadInfo.setTotalSize(sizeInBytes);
                                        downloadInfo.getTorrent().setInfoHash(infoHash);
                                        // Stores category 8 and resolves the save folder with 8
                                        // again, because the fetch result overrides what was set
                                        // before connecting.
                                        downloadInfo.setCategory(8);
                                        downloadInfo.getTorrent().setSavePath(AppUtils.getPreferences(getApplicationContext()).getTorrentDir());
                                        downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                                        DownloadManager.getInstance().getRepository().saveInfoAndThreads(downloadInfo, null, single);
                                        // With "add to queue" enabled the download goes into the
                                        // queue instead of starting right away. The added message
                                        // wording follows the same setting.
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            startDownload(downloadInfo, true);
                                        } else {
                                            startDownload(downloadInfo);
                                        }
                                        JsonHelper.getInstance().post(() -> showTorrentAdded(single, background, downloadInfo));
                                    }
                                } else {
                                    JsonHelper.getInstance().post(() -> showTorrentError(single, background, errorMessage));
                                }
                            }
                        };
                        // Handles the result of the plain connection request. Cancel and pause
                        // give the slot back right away; every other outcome gives it back through
                        // a delayed release.
                        final DownloadTask4.DownloadListener2 connectionListener = new DownloadTask4.DownloadListener2() {
                            @Override
                            public boolean isDataUsageExceededLimitInCurrentSession() {
                                return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
                            }

                            @Override
                            public boolean isLowBattery(Context context) {
                                return DownloadService.this.isLowBattery(context);
                            }

                            @Override
                            public void onConnectCanceled() {
                                pendingCount.decrementAndGet();
                                if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                            }

                            @Override
                            public void onConnectPaused() {
                                pendingCount.decrementAndGet();
                                if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                            }

                            @Override
                            public void onM3u8Connected(List streams, long totalSize, int selectedFileIndex, String referer1, int connectionLimit, int retryLimit) {
                                // Only the first stream is forwarded to onConnected, with the
                                // cookie captured by this call and no headers, user agent, storage
                                // data or expiry.
                                if (streams != null && streams.size() > 0) {
                                    M3u8Stream stream = (M3u8Stream) streams.get(0);
                                    onConnected(stream.getUrl(true), stream.getRedirectUrl(true), cookie, totalSize, stream.getContentLength(),
                                            stream.isResumable(), stream.getFileName(), stream.getCategory(), stream.getContentType(), null,
                                            stream.getThreadInfos(), true, null, selectedFileIndex, referer1, connectionLimit, retryLimit, null,
                                            stream.isStartImmediately(), stream.getPublishTime(), false, stream.isMergeFiles(),
                                            stream.isManageFiles(), stream.getThreadCount(), stream.getSuffix(), stream.getComment(),
                                            stream.hasSslErrors(), null, null);
                                }
                            }

                            @Override
                            public void onConnected(String url1, String redirectUrl, String cookie1, long totalSize, long contentLength, boolean resumable, String fileName, int category, String contentType, String headers, ArrayList threadInfoList, boolean queueDependent, String userAgent1, int selectedFileIndex, String referer1, int connectionLimit, int retryLimit, String url2, boolean startImmediately, double publishTime, boolean privateAddressMapping, boolean mergeFiles, boolean manageFiles, int threadCount1, String suffix, String comment1, boolean sslErrors, String storageProviderData, String storageProviderExpiry) {
                                // Overwrites the url and referer set before connecting with the
                                // values the connection reports, so a redirect or changed referer
                                // is what gets stored.
                                downloadInfo.setUrl(url1).setCookies(referer1);
                                downloadInfo.setAudioUri(redirectUrl);
                                downloadInfo.setContentEncoding(headers);
                                downloadInfo.setUserAgent(cookie1);
                                downloadInfo.setCategory(category).setConversionNeeded(startImmediately).setDuration(publishTime).setStreaming(queueDependent).setIdentifier(suffix).setHeaders(comment1).setM3u8KeyReq(sslErrors).setOriginalUrl(storageProviderData).setParams(storageProviderExpiry);
                                // An empty user agent from the connection keeps the one passed
                                // into startDownloadTasks.
                                if (!TextUtils.isEmpty(userAgent1)) {
                                    downloadInfo.setReferer(userAgent1);
                                }
                                downloadInfo.setUseReferer(selectedFileIndex).setLinkType(connectionLimit).setSpecialType(retryLimit);
                                downloadInfo.setEncrypted(mergeFiles).setSplitType(manageFiles).setTotalSegments(threadCount1);
                                // A response is treated as a torrent when its file name ends in
                                // ".torrent" or its content type is application/x-bittorrent, but
                                // only when torrents are supported at all.
                                if (AppUtils.isTorrentSupported() && ((!AppUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".torrent")) || (!AppUtils.isEmpty(contentType) && contentType.equalsIgnoreCase("application/x-bittorrent")))) {
                                    // The torrent setup is added only when isTorrent() is false, so a
                                    // torrent configured before connecting is not rebuilt.
                                    if (!downloadInfo.isTorrent()) {
                                        Torrent tmpTorrent = new Torrent();
                                        tmpTorrent.setSavePath(AppUtils.getPreferences(getApplicationContext()).getTorrentDir());
                                        downloadInfo.setCategory(8);
                                        downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), 8, false));
                                        downloadInfo.setTorrent(tmpTorrent);
                                    }
                                    // Hands the link, together with the download's cookie, data
                                    // and post flag, to a torrent fetch. From here on,
                                    // torrentListener is the one that releases the slot.
                                    TorrentFetchTask torrentFetchTask = new TorrentFetchTask(DownloadService.this, downloadInfo.getUrl(), downloadInfo.getSourceUrl(), downloadInfo.getTorrent().getTorrentPath(), torrentListener, downloadInfo.isProxy()).setNoDownload(true);
                                    executor.execute(torrentFetchTask);
                                } else {
                                    // A save folder that is already set is kept. Otherwise the
                                    // preferred folder is used, or the default folder when no
                                    // preference is set.
                                    if (AppUtils.isEmpty(downloadInfo.getFileName())) {
                                        if (AppUtils.isEmpty(AppUtils.getPreferences(getApplicationContext()).getDownloadFolder())) {
                                            downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getDefaultDownloadPath(), downloadInfo.getCategory(), downloadInfo.isHidden()));
                                        } else {
                                            downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getDownloadFolder(), downloadInfo.getCategory(), downloadInfo.isHidden()));
                                        }
                                    }
                                    downloadInfo.resetProgress(true, false);
                                    downloadInfo.setFileName(fileName);
                                    downloadInfo.setSupportsParallel(resumable);
                                    downloadInfo.setTotalSize(contentLength);
                                    downloadInfo.setRangeSupported(resumable);
                                    downloadInfo.setMimeType(contentType);
                                    // Every thread info handed back by the connection is pointed
                                    // at this download's getKey() value before the info is stored.
                                    if (threadInfoList != null) {
                                        for (ThreadInfo threadInfo : (ArrayList<ThreadInfo>) threadInfoList) {
                                            threadInfo.setName(downloadInfo.getKey());
                                        }
                                    }
                                    boolean linkExists = DownloadManager.getInstance().isUrlAdded(url1);
                                    boolean fileExists = downloadInfo.fillSource(new app.core.DownloadInfo2(), 0L);
                                    boolean savedFileExists = AppUtils.fileExists(downloadInfo.getFullPath());
                                    // Decides whether a known link should open the editor. Rule 0
                                    // always opens it. Rule 1 opens it only when the saved file is
                                    // missing. For example, with the link known, rule 0 off, rule
                                    // 1 on and the saved file present, this is false and the
                                    // duplicate message is shown.
                                    boolean ruleOfAddDownload = linkExists && (AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(0) || (AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(1) && !savedFileExists));
                                    // The editor is only offered when exactly one url was passed.
                                    // Rule 2 adds the case where the target file already exists on
                                    // disk.
                                    if (urls.size() == 1 && (ruleOfAddDownload || (fileExists && AppUtils.getPreferences(getApplicationContext()).isAddDownloadRule(2)))) {
                                        Intent intent = new Intent(getApplicationContext(), DownloaderForSkipEditor.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url1)).putExtra("secure_uri", secureUri);
                                        intent.putExtra("extra_download_info", downloadInfo);
                                        intent.putExtra("extra_thread_infos", threadInfoList);
                                        intent.putExtra("extra_download_link_exists", linkExists);
                                        // The editor receives the saved-file check when a link
                                        // rule caused the prompt, and the target-file check when
                                        // rule 2 did.
                                        intent.putExtra("extra_file_exists", ruleOfAddDownload ? savedFileExists : fileExists);
                                        intent.putExtra("extra_download_file", true);
                                        startActivitySafely(intent);
                                        // The editor takes over from here. The slot is released
                                        // 3500 ms after it is launched.
                                        JsonHelper.getInstance().postDelayed(this::releaseAfterSkipEditor, 3500L);
                                    } else if (linkExists) {
                                        // A known link that no rule sends to the editor is not
                                        // added again. A single entry gets an error message.
                                        JsonHelper.getInstance().post(() -> showLinkExists(single, background));
                                    } else {
                                        // When the target file already exists, the download is
                                        // renamed to a unique name before it is added, so the
                                        // existing file is left as it is.
                                        if (fileExists) {
                                            downloadInfo.setFileName(AppUtils.getUniqueFileName(getApplicationContext(), downloadInfo, true));
                                        }
                                        DownloadManager.getInstance().getRepository().saveInfoAndThreads(downloadInfo, null, single);
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            startDownload(downloadInfo, true);
                                        } else {
                                            startDownload(downloadInfo);
                                        }
                                        JsonHelper.getInstance().post(() -> showDownloadAdded(single, background, downloadInfo));
                                    }
                                }
                            }

                            @Override
                            public void onConnectFailed(DownloadError downloadError, int responseStatusCode, long sizeInBytes) {
                                // The failure is handled through a post, so the message and
                                // release scheduling always run through the JsonHelper queue,
                                // whatever thread reported the error.
                                JsonHelper.getInstance().post(() -> handleConnectFailure(responseStatusCode, single, downloadInfo, background, downloadError, sizeInBytes));
                            }

                            private void releaseAfterDuplicate() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showLinkExists(boolean single1, boolean background1) {
                                if (single1) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        AppUtils.showError(getApplicationContext(), getString(2131952321));
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterDuplicate, 3500L);
                            }

                            private void handleConnectFailure(int responseStatusCode, boolean single1, DownloadInfo info, boolean background1, DownloadError downloadError, long sizeInBytes) {
                                // Status code 117 opens the download in the browser screen when
                                // "open in browser" is enabled. Only a single entry launches it,
                                // but the slot is released either way, and the return skips the
                                // error message.
                                if (responseStatusCode == 117) {
                                    if (AppUtils.getPreferences(getApplicationContext()).isOpenInBrowserEnabled()) {
                                        if (single1) {
                                            if (AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                                AppUtils.vibrate(getApplicationContext(), AppUtils.getPreferences(getApplicationContext()).getVibrationDuration());
                                            }
                                            startActivitySafely(new Intent(getApplicationContext(), BrowserLauncherInternal.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_called_from_within_app", true).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(info.copy(true)))));
                                        }
                                        JsonHelper.getInstance().postDelayed(this::releaseAfterBrowser, 3500L);
                                        return;
                                    }
                                    // With "open in browser" disabled, code 117 falls through to
                                    // the same vibration and error message as any other failure.
                                    if (single1 && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                } else if (single1 && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(true)) {
                                    AppUtils.vibrate(getApplicationContext(), 200L);
                                }
                                if (single1 && (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages())) {
                                    // The error text is built as HTML and shown only for a single
                                    // entry that is either in the foreground or allowed to show
                                    // background messages.
                                    AppUtils.showError(getApplicationContext(), Html.fromHtml(downloadError.buildMessage(DownloadService.this, false, sizeInBytes, info)));
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterConnectFailure, 3500L);
                            }

                            private void releaseAfterSkipEditor() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void showDownloadAdded(boolean single1, boolean background1, DownloadInfo info) {
                                if (single1) {
                                    if ((AppUtils.getPreferences(getApplicationContext()).getDefaultQueueId() <= 0L
                                            || !AppUtils.getPreferences(getApplicationContext()).isAddToQueue())
                                            && AppUtils.getPreferences(getApplicationContext()).isVibrationEnabled(false)) {
                                        AppUtils.vibrate(getApplicationContext(), 200L);
                                    }
                                    if (!background1 || !AppUtils.getPreferences(getApplicationContext()).isHideBackgroundMessages()) {
                                        if (AppUtils.getPreferences(getApplicationContext()).isAddToQueue()) {
                                            AppUtils.toast(getApplicationContext(), getString(2131952358, info.getFileName()));
                                        } else {
                                            AppUtils.toast(getApplicationContext(), getString(2131951732, info.getFileName()));
                                        }
                                    }
                                }
                                JsonHelper.getInstance().postDelayed(this::releaseAfterStarted, 3500L);
                            }

                            private void releaseAfterStarted() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void releaseAfterBrowser() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            private void releaseAfterConnectFailure() {
                                try {
                                    pendingCount.decrementAndGet();
                                    if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
                                } catch (Throwable ignored) {}
                            }

                            @Override
                            public void onConnectTorrent(String url1) {

                            }

                            @Override
                            public void onConnecting() {

                            }

                            @Override
                            public void onCreateFile(long fileSize, long downloadedBytes) {

                            }

                            @Override
                            public void onPotentialM3u8AesKey(int index, String key, String url1, String method, String iv) {

                            }

                            @Override
                            public void onResourcesNotFetched(int errorCode, Set errorPaths, boolean fromConnection) {

                            }

                            @Override
                            public void onResponse(String url1, int threadNumber, int resumeSizeInMB, int statusCode, String url2, String url3, String eTag, String cookie1, String contentMD5, String contentType, long contentLength, boolean chunked, String contentDisposition, String contentEncoding, List cacheHeaders, String md5, boolean isM3u8, String userName, int lastMediaOpenedTime, int connectionLimit, int readTimeout, String fileNameSuffix, boolean isTor, String storageProviderData, String storageProviderExpiry) {

                            }
                        };
                        // Torrent links go to a TorrentFetchTask and everything else goes to a
                        // CancellableRequest. Both run on workerPool, so this loop never waits for
                        // the network.
                        if (AppUtils.isTorrentSupported() && downloadInfo.isTorrent()) {
                            String url1 = downloadInfo.getUrl();
                            String cookies1 = downloadInfo.getSourceUrl();
                            String datas1 = downloadInfo.getTorrent().getTorrentPath();
                            final boolean postMethod = downloadInfo.isProxy();
                            TorrentFetchTask torrentFetchTask = new TorrentFetchTask(this, url1, cookies1, datas1, torrentListener, postMethod).setNoDownload(true);
                            executor.execute(torrentFetchTask);
                        } else {
                            String url1 = downloadInfo.getUrl();
                            String referer1 = downloadInfo.getDirectory();
                            long startPosition = downloadInfo.getDownloadedBytes();
                            String webpageUrl = downloadInfo.getUsername();
                            String fileNameSuffix = downloadInfo.getPassword();
                            String userName = downloadInfo.getUserAgent();
                            String cookies = downloadInfo.getCookies();
                            final boolean postMethod = downloadInfo.isProxy();
                            final String postData = downloadInfo.getReferer();
                            String customContentDisposition = downloadInfo.getRefererOrig();
                            final boolean secureUri1 = downloadInfo.isWifiOnly();
                            final int lastMediaOpenedTime = downloadInfo.getUseReferer();
                            final Map formData = downloadInfo.getHeadersMap();
                            // Passes savePath straight through, which may be null when there were
                            // fewer save paths than urls. The request is marked as not
                            // user-initiated.
                            CancellableRequest cancellableRequest = new CancellableRequest(this, null, url1, referer1, startPosition, webpageUrl, fileNameSuffix, connectionListener, userName, cookies, true, postMethod, postData, customContentDisposition, secureUri1, savePath, lastMediaOpenedTime, formData).setUserInitiated(false);
                            executor.execute(cancellableRequest);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    if (single) JsonHelper.getInstance().post(() -> showStartError(background, ex));
                    JsonHelper.getInstance().postDelayed(() -> pendingCount.decrementAndGet(), 3500L);
                }
            }
        } finally {
            // Gives back the outer slot on every exit, including an exception that escapes the
            // loop, and runs the idle check only when nothing is running or queued.
            pendingCount.decrementAndGet();
            if (taskMap.size() == 0 && taskQueue.size() == 0) stopIfIdle();
        }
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
    * Order matters: swap in live infos, sort, pause the isTorrent() entries, then dispatch each entry
    * once. An empty list only clears queueBusy and finishes the run; the active and queued flags
    * are left alone.
    */
   public final void startTasks(int sortMode, List taskList, boolean recoveryMode, boolean stopExisting) {
      if (stopExisting) {
         this.resetState(false);
      }
      if (taskList.size() == 0) {
         this.queueBusy.set(false);
         this.stopIfIdle();
      } else {
         this.updateForeground(false);
         this.activeFlag.set(true);
         this.pendingFlag.set(true);
         List resolvedList = new ArrayList(taskList.size());
         // Prefer the info held by a running listener so later steps act on the live object. Any
         // failure falls back to the info passed in.
         for (DownloadInfo info : (List<DownloadInfo>) taskList) {
            try {
               TorrentEventListener callback = (TorrentEventListener)this.taskMap.get(info.getKey());
               if (callback != null) {
                  DownloadInfo resolved = callback.getDownloadInfo();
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
            if (info.isTorrent()) {
               torrents.add(info);
            }
         }
         // These entries get status 102 and are paused and notified as one batch before any
         // dispatch.
         if (torrents.size() > 0) {
            for (DownloadInfo torrent : (ArrayList<DownloadInfo>) torrents) {
               torrent.setStatus(102);
            }
            this.sendMultiBroadcast(torrents);
            this.updateForegroundNotification();
            torrents.clear();
         }
         for (DownloadInfo info : (List<DownloadInfo>) taskList) {
            // Already tracked: restart through the existing listener instead of creating a new
            // one. The listener's info is reported either way.
            if (this.taskMap.containsKey(info.getKey())) {
               if (info.isTorrent()) {
                  TorrentEngine torrentEngine = this.torrentEngine;
                  // Resubmit only when the engine rejects the getTorrentInfoHash() URI or getTorrent().getAnnounceUrls() is set.
                  if (torrentEngine != null && (!torrentEngine.isValidUri(info.getTorrentInfoHash())
                        || info.getTorrent().getAnnounceUrls() != null)) {
                     this.torrentEngine.submit(info.setNotified(false));
                  }
               } else if (!DownloadManager.getInstance().isTaskRunning(info.getKey())) {
                  try {
                     info.setNotified(false);
                     DownloadRequest req = new DownloadRequest.Builder()
                        .setInfo(info)
                        .build();
                     // Start route: isPostProcessing() goes to the torrent download, else isProcessing(true, true) goes to
                     // the multi-part download, else the plain one. The same order is used for new entries below.
                     if (info.isPostProcessing()) {
                        DownloadManager.getInstance().download(
                           this,
                           req,
                           info.getKey(),
                           (TorrentEventListener)this.taskMap.get(info.getKey())
                        );
                     } else if (info.isProcessing(true, true)) {
                        DownloadManager.getInstance().download(
                           this,
                           req,
                           false,
                           false,
                           info.getKey(),
                           (TorrentEventListener)this.taskMap.get(info.getKey())
                        );
                     } else {
                        DownloadManager.getInstance().download(
                           this,
                           req,
                           info.getKey(),
                           (TorrentEventListener)this.taskMap.get(info.getKey()),
                           false
                        );
                     }
                  } catch (Exception ex) {}
               }
               this.broadcastDownloadInfo(
                  ((TorrentEventListener)this.taskMap.get(info.getKey())).getDownloadInfo()
               );
               continue;
            }
            try {
               // Skip entries already waiting so none is queued twice. A failing check falls
               // through and the entry is processed.
               if (this.taskQueue.contains(info.getKey())) {
                  continue;
               }
            } catch (Throwable ex) {}
            info.setNotified(false);
            info.setUseCustomSettings(recoveryMode);
            // Recovery mode takes the Wi-Fi state and down limit from the current network.
            // Otherwise customWifiOnly keeps isWifiOnly() and customDownloadSpeedLimit gets -1.
            info.setCustomWifiOnly(recoveryMode
               ? AppUtils.getSettings(this.getApplicationContext()).isWifiConnected()
               : info.isWifiOnly());
            info.setCustomDownloadSpeedLimit(recoveryMode
               ? AppUtils.getSettings(this.getApplicationContext()).getLimit()
               : -1);
            // Matching rules may cap how many downloads run at once; over the cap the download is queued.
            DownloadConfig dir = null;
            // A limit of 0 or less means no cap. Later matches only lower it to a smaller positive
            // limit. Example: file-path limit 5, file-name 3, directory 4 gives 3. A file-path
            // limit of 0 lets the file-name 3 apply.
            int limit = 0;
            // Config rules are only checked while AppUtils.getActiveTasks() is non-empty.
            if (AppUtils.getRules().size() > 0) {
               String filePath = AppUtils.normalizePath(info.getUrl());
               String fileName = AppUtils.normalizePath(info.getReferer());
               String directory = AppUtils.normalizePath(info.getRefererOrig());
               List paths = new ArrayList();
               if (!AppUtils.isEmpty(filePath)) {
                  DownloadConfig config = AppUtils.findFilterRule(filePath);
                  if (config != null) {
                     if (config.isDownloadLink()) {
                        limit = config.getLimit();
                     }
                     this.collectMatching(paths, config.getDomain(), config.isDownloadLink(), config.isRefererLink());
                  }
               }
               if (!AppUtils.isEmpty(fileName)) {
                  dir = AppUtils.findFilterRule(fileName);
                  if (dir != null && dir.isRefererLink()) {
                     this.collectMatching(paths, dir.getDomain(), dir.isDownloadLink(), true);
                     if (dir.getLimit() > 0 && (limit <= 0 || dir.getLimit() < limit)) {
                        limit = dir.getLimit();
                     }
                  }
               }
               // The directory is skipped when it is the same path as the file name, so one config
               // is not counted twice.
               if (!AppUtils.isEmpty(directory) && !AppUtils.isSamePath(directory, fileName)) {
                  dir = AppUtils.findFilterRule(directory);
                  if (dir != null && dir.isRefererLink()) {
                     this.collectMatching(paths, dir.getDomain(), dir.isDownloadLink(), true);
                     if (dir.getLimit() > 0 && (limit <= 0 || dir.getLimit() < limit)) {
                        limit = dir.getLimit();
                     }
                  }
               }
               // paths holds whatever addRules added for the matching configs. With limit 2 and
               // two entries in paths, this download is queued rather than started.
               if (limit > 0 && paths.size() >= limit) {
                  this.taskQueue.enqueue(info.getKey(), info);
                  if (this.taskMap.containsKey(info.getKey())) {
                     ((TorrentEventListener)this.taskMap.get(info.getKey())).cancel();
                     this.taskMap.remove(info.getKey());
                  }
                  // A queued download keeps the bare info in wrapperMap, so wrapperMap values are
                  // not all listeners.
                  info.setStatus(116);
                  this.wrapperMap.put(info.getKey(), info);
                  continue;
               }
            }
            // This is the global cap: maxTasks plus getExtraSlots(). With 3 and 1, four listeners
            // can run and a fifth entry is queued below.
            if (this.taskMap.size() < AppUtils.getSettings(this.getApplicationContext())
               .getMaxTasks() + this.getExtraSlots()) {
               // With no torrentEngine, this entry is neither started nor queued in this run.
               if (info.isTorrent()) {
                  if (this.torrentEngine != null) {
                     DownloadTaskWrapper wrapper = new DownloadTaskWrapper(
                        this.getApplicationContext(),
                        this.torrentEngine,
                        info
                     );
                     if (!this.taskMap.containsKey(info.getKey())) {
                        this.taskMap.put(info.getKey(), new DownloadCallbackAdapter(wrapper));
                     }
                     this.wrapperMap.put(info.getKey(), wrapper);
                     this.torrentEngine.submit(info);
                  }
                  continue;
               }
               DownloadCallback callback = new DownloadCallback(info, this.getApplicationContext());
               // Guards against a listener added meanwhile. wrapperMap always gets the new
               // callback.
               if (!this.taskMap.containsKey(info.getKey())) {
                  this.taskMap.put(info.getKey(), callback);
               }
               this.wrapperMap.put(info.getKey(), callback);
               DownloadRequest req = new DownloadRequest.Builder()
                  .setInfo(info)
                  .build();
               try {
                  if (info.isPostProcessing()) {
                     DownloadManager.getInstance().download(this, req, info.getKey(), callback);
                  } else if (info.isProcessing(true, true)) {
                     DownloadManager.getInstance().download(this, req, false, false, info.getKey(), callback);
                  } else {
                     DownloadManager.getInstance().download(this, req, info.getKey(), callback, false);
                  }
               } catch (Exception ex) {
                  // On a start failure the info gets status 130 and the exception message. The
                  // callback stays in taskMap.
                  this.broadcastDownloadInfo(info.setStatus(130).setErrorMessage(ex.getMessage()));
               }
               continue;
            }
            this.taskQueue.enqueue(info.getKey(), info);
            if (this.taskMap.containsKey(info.getKey())) {
               ((TorrentEventListener)this.taskMap.get(info.getKey())).cancel();
               this.taskMap.remove(info.getKey());
            }
            info.setStatus(116);
            this.wrapperMap.put(info.getKey(), info);
         }
         // Runs once, after every entry has been placed.
         this.checkQueue();
      }
   }

   /**
    * Synchronized so overlapping shutdown requests run one at a time.
    */
   public final synchronized void requestShutdown() {
      this.updateNotifications(false);
   }

   /**
    * What onStartCommand answers: restart the service after the system kills it.
    */
   public final int returnStartMode() {
      return START_STICKY;
   }

   /**
    * Cancels the scheduler timer. The once-a-second timer is cancelled by its callers themselves
    * (onDestroy, updateNotifications), so a window's stop check keeps running.
    */
   public final synchronized void stopTimers() {
      try {
         if (this.scheduleTimer != null) {
            this.scheduleTimer.cancel();
            this.scheduleTimer = null;
         }
      } catch (Throwable ignored) {
      }
   }

   public final void releaseLocks() {
      this.setWakeLock(false);
      this.setWifiLock(false);
      // The keep-alive and screen-on locks taken when a download first started.
      AppUtils.setKeepAlive(getApplicationContext(), false);
      AppUtils.setScreenOn(getApplicationContext(), false);
   }

   /**
    * Timers and locks are released once nothing runs any more.
    */
   public final void releaseResources() {
      this.stopTimers();
      this.releaseLocks();
   }

   public final void updateTorrentState() {
      if (this.torrentEngine != null) {
         this.torrentEngine.updateStates();
      }
   }

   /**
    * Slots on top of the configured maximum: torrents that only seed (or have finished) keep
    * their entry in taskMap but do not take a download slot.
    */
   public final int getExtraSlots() {
      int extra = 0;
      try {
         for (Object value : this.taskMap.values()) {
            if (value instanceof TorrentEventListener) {
               DownloadInfo info = ((TorrentEventListener) value).getDownloadInfo();
               if (info != null && info.isTorrent()
                     && (info.getStatus() == 134 || info.getStatus() == 135 || info.getStatus() == 137)) {
                  extra++;
               }
            }
         }
      } catch (Throwable ignored) {
      }
      return extra;
   }

   /**
    * Before a new run of downloads: a previous stop-all or stop request no longer holds.
    */
   public final void resetState(boolean stopRequested) {
      this.stopAllRequested.set(false);
      this.stopRequested.set(stopRequested);
   }

   /**
    * Tells the user which downloads were added (one line each), when the app is not in front.
    */
   public final void showInsertNotification(Context context, List<DownloadInfo> infos, boolean ongoing, int sortOrder) {
      if (infos == null || infos.isEmpty() || this.mainAppStarted.get()) {
         return;
      }
      StringBuilder names = new StringBuilder();
      for (DownloadInfo info : infos) {
         if (names.length() > 0) {
            names.append('\n');
         }
         names.append(info.getFileName());
      }
      DownloadUtils.showDownloadNotification(context, names, null, infos.size() == 1 ? infos.get(0).getFileName() : String.valueOf(infos.size()),
            ongoing, false, infos, infos.size());
   }

   /**
    * Clears what a previous instance may have left in the task maps and the queue.
    */
   public final void initTasks(boolean clear) {
      if (clear) {
         this.taskMap.clear();
         this.wrapperMap.clear();
         this.taskQueue.clear();
      }
   }

   /**
    * Reads the three data-usage sessions from the settings and the battery state.
    */
   public final void loadState() {
      try {
         this.mobileSession = AppUtils.getSettings(this.getApplicationContext()).getMobileSession();
         this.wifiSession = AppUtils.getSettings(this.getApplicationContext()).getWifiSession();
         this.wifiMobileSession = AppUtils.getSettings(this.getApplicationContext()).getWifiMobileSession();
      } catch (Throwable t) {
         t.printStackTrace();
      }
      this.loadBatteryInfo(this.getApplicationContext());
   }

   public final void restartApp() {
      DownloadUtils.restartService(this.getApplicationContext());
   }

   /**
    * Saves the usage of the data sessions that changed since they were loaded, and stops them.
    */
   public final void stopTracking(boolean keepRunning) {
      try {
         if (this.mobileSession != null) {
            this.mobileSession.setStopped(!keepRunning);
            if (this.mobileSession.modified) {
               AppUtils.getSettings(this.getApplicationContext()).saveMobileSession(this.mobileSession, DataSession.SessionScope.SESSION_DATA);
            }
         }
         if (this.wifiSession != null) {
            this.wifiSession.setStopped(!keepRunning);
            if (this.wifiSession.modified) {
               AppUtils.getSettings(this.getApplicationContext()).saveWifiSession(this.wifiSession, DataSession.SessionScope.SESSION_DATA);
            }
         }
         if (this.wifiMobileSession != null) {
            this.wifiMobileSession.setStopped(!keepRunning);
            if (this.wifiMobileSession.modified) {
               AppUtils.getSettings(this.getApplicationContext()).saveWifiMobileSession(this.wifiMobileSession, DataSession.SessionScope.SESSION_DATA);
            }
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Stops watching the clipboard (listening again only when listen is true and the setting is on).
    */
   public final void stopListening(boolean listen) {
      try {
         ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
         clipboard.removePrimaryClipChangedListener(this.clipboardListener);
         if (listen && AppUtils.getSettings(this.getApplicationContext()).isClipboardMonitorEnabled()) {
            clipboard.addPrimaryClipChangedListener(this.clipboardListener);
         }
      } catch (Throwable ignored) {
      }
   }

   /**
    * Called for every command: the service counts as running from here on.
    */
   public final void registerService(DownloadService service) {
      service.running.set(true);
   }

   /**
    * A list or link could not be started; the user is told unless it ran in the background.
    */
   public final void showStartError(boolean background, Throwable error) {
      if (!background) {
         AppUtils.toast(this.getApplicationContext(), error.getMessage() == null ? error.toString() : error.getMessage());
      }
   }

   /**
    * 1 for compact notifications, 2 otherwise.
    */
   public final int getNotificationMode() {
      return AppUtils.getSettings(this.getApplicationContext()).isCompactNotification() ? 1 : 2;
   }

   /**
    * Each callback starts its own HandlerThread named from getId(), and its handler runs there.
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
            "DownloadCallBack-" + info.getId());
         thread.start();
         this.handler = new Handler(thread.getLooper());
      }

      @Override
      public boolean isDataUsageExceededLimitInCurrentSession() {
         return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
      }

      /**
       * Pauses this download in the engine; the engine answers with onDownloadPaused.
       */
      @Override
      public void stop() {
         DownloadManager.getInstance().pause(this.info.getKey());
      }

      /**
       * Called where the other versions of the same code call stop() (pause, queue, torrent
       * hand-over): pauses this download in the engine, which keeps its parts and answers with
       * onDownloadPaused.
       */
      @Override
      public void cancel() {
         stop();
      }

      /**
       * Ends this callback's HandlerThread once the engine no longer reports to it.
       */
      public void releaseEngine() {
         clearCallbacks();
         try {
            this.handler.getLooper().quitSafely();
         } catch (Throwable ignored) {
         }
      }

      /**
       * The stop handling every end of a download passes through.
       */
      public void onStopped() {
         releaseEngine();
      }

      /**
       * The download stopped because the storage is full (status 112).
       */
      public void onNoSpace() {
         DownloadUtils.showErrorNotification(this.context, this.info);
         broadcastInfo(this.info);
      }

      @Override
      public boolean isLowBattery(Context ctx) {
         return DownloadService.this.isLowBattery(ctx);
      }

      @Override
      public void onConnecting() {
         try {
            // Events for a download no longer in taskMap, or one where isInterrupted() holds, are ignored. A
            // failing check does not stop the event.
            if (!DownloadService.this.taskMap.containsKey(this.info.getKey())
                  || this.info.isInterrupted()) {
               return;
            }
         } catch (Throwable ex) {}
         // Status 111 is left as it is.
         if (this.info.getStatus() == 111) {
            return;
         }
         Logger3.d("DownloadService", "onConnecting()");
         this.info.setStatus(102);
         AtomicBoolean callbackHit = new AtomicBoolean(false);
         StringBuilder errorBuf = new StringBuilder();
         StringBuilder summaryBuf = new StringBuilder();
         AtomicInteger totalProgress = new AtomicInteger(0);
         if (DownloadService.this.notifyEnabled.get()) {
            // Java evaluates arguments left to right, so buildStatusText fills callbackHit, the
            // buffers and totalProgress before callbackHit.get() and totalProgress.get() read
            // them. Moving those reads ahead of it would pass false and 0.
            if (!AppUtils.getSettings(
                  DownloadService.this.getApplicationContext(),
                  false).isNotificationDisabled()) {
               DownloadUtils.showNotification(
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
            DownloadUtils.showNotification(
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
            DownloadUtils.showNotification(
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
            float progress = DownloadService.this.calculateProgress(progressBuf);
            DownloadService.getNotificationManager(DownloadService.this).showSummary(
               Html.fromHtml(progressBuf.toString()),
               progress);
         } else {
            DownloadService.getNotificationManager(DownloadService.this).update(this.info);
         }
         broadcastDownloadInfo(this.info);
      }

      @Override
      public void onCreateFile(long fileSize, long totalSize) {
         try {
            if (!DownloadService.this.taskMap.containsKey(this.info.getKey())
                  || this.info.isInterrupted()) {
               return;
            }
         } catch (Throwable ex) {}
         Logger3.d("DownloadService", "onCreateFile()");
         // Status 131 is set, along with both sizes, before logging and updating.
         this.info.setStatus(131);
         this.info.setTotalSize(fileSize);
         this.info.setProcessedBytes(totalSize);
         DownloadService.this.updateNotification(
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
            .queryInfo(this.info.getTorrentInfoHash(), uri);
         // A stored record with status 140 or 141 takes over this info, and the download leaves
         // both maps and the notifier.
         if (dbInfo != null
               && (dbInfo.getStatus() == 140
               || dbInfo.getStatus() == 141)) {
            // Saved first because copyFrom() overwrites them; the current path and getCreatedTime() value survive
            // the merge.
            String existingPath = this.info.getUrl();
            long existingSize = this.info.getCreatedTime();
            this.info.copyFrom(dbInfo, false);
            this.info.setUrl(existingPath);
            this.info.setCreatedTime(existingSize);
            this.info.setStatus(dbInfo.getStatus());
            this.cancel();
            DownloadService.this.taskMap.remove(this.info.getKey());
            DownloadService.this.wrapperMap.remove(this.info.getKey());
            DownloadService.getNotificationManager(DownloadService.this).remove(this.info.getKey());
            broadcastDownloadInfo(this.info);
         } else {
            Torrent torrent = new Torrent();
            torrent.setSequential(
               AppUtils.getSettings(
                  DownloadService.this.getApplicationContext()).isSequentialDefault(false));
            this.info.applySpeedLimits(
               DownloadService.this.getApplicationContext());
            // The path is replaced only when the folder cannot be used. The default directory is
            // used when set, otherwise AppUtils.getDefaultDownloadPath().
            if (AppUtils.cannotWrite(
                  DownloadService.this.getApplicationContext(),
                  this.info.getDirectory(),
                  this.info.isHidden())) {
               if (AppUtils.isEmpty(
                     AppUtils.getSettings(
                        DownloadService.this.getApplicationContext()).getDefaultDir())) {
                  this.info.setDirectory(
                     AppUtils.buildDownloadPath(
                        DownloadService.this.getApplicationContext(),
                        AppUtils.getDefaultDownloadPath(),
                        8,
                        this.info.isHidden()));
               } else {
                  this.info.setDirectory(
                     AppUtils.buildDownloadPath(
                        DownloadService.this.getApplicationContext(),
                        AppUtils.getSettings(
                           DownloadService.this.getApplicationContext()).getDefaultDir(),
                        8,
                        this.info.isHidden()));
               }
            }
            this.info.setTorrent(torrent);
            this.info.setStatus(134);
            // This callback is cancelled and replaced in both maps by the wrapper. Submission
            // comes only after both maps hold it.
            this.cancel();
            DownloadTaskWrapper wrapper = new DownloadTaskWrapper(
               DownloadService.this.getApplicationContext(),
               DownloadService.this.torrentEngine,
               this.info);
            DownloadService.this.taskMap.remove(this.info.getKey());
            DownloadService.this.taskMap.put(
               this.info.getKey(),
               new DownloadCallbackAdapter(wrapper));
            DownloadService.this.wrapperMap.remove(this.info.getKey());
            DownloadService.this.wrapperMap.put(this.info.getKey(), wrapper);
            DownloadService.this.torrentEngine.submit(this.info);
         }
      }

        @Override
        public void onStart() {
            try {
                // If this lookup throws, the exception is swallowed and the event is still
                // processed. A failed check therefore never blocks a start.
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(info.getKey()) || info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // With status 111, onStart returns before the status change and before any
            // notification, so that state is left untouched.
            if (info.getStatus() == 111) {
                return;
            }
            Logger3.d("DownloadService", "onStart()");
            info.setStatus(101);

            // First start of this download: apply the keep-alive and screen-on preferences
            if (!DownloadService.this.shutdown.get() && info.getDownloadedBytes() <= 0L) {
                AppUtils.setKeepAlive(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getKeepAlive());
                AppUtils.setScreenOn(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getScreenOn());
            }

            // These four values are filled by buildNotificationMessage. Java evaluates arguments
            // left to right, so flag.get() and count.get() are read after that call has run.
            // Moving them ahead of the builder call would pass the initial false and 0.
            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            // Three-way choice, repeated in the other callbacks. In the foreground the
            // disabled-notification setting suppresses the summary entirely. Otherwise, if
            // notifications are enabled, the summary is shown with the non-foreground flag, and if
            // not, the default notification is shown.
            if (DownloadService.this.shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, true, flag.get(), DownloadService.this.wrapperMap, count.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, false, flag.get(), DownloadService.this.wrapperMap, count.get());
            } else {
                DownloadUtils.showNotification(DownloadService.this, info);
            }

            //PROGRESS --- for UI
            if (AppUtils.getSettings(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                // The builder writes into htmlMessage and returns the progress. htmlMessage is
                // read only after the call.
                float progress = DownloadService.this.calculateProgress(htmlMessage);
                DownloadService.getNotificationManager(DownloadService.this).showSummary(Html.fromHtml(htmlMessage.toString()), progress);
            } else {
                DownloadService.getNotificationManager(DownloadService.this).update(info);
            }
        }

        @Override
        public void onConnected(String fileName, String url, long totalLength, boolean resumable, String compressedFileCount, String encoding, int segmentsNumber, String compressedFileNames, String compressedFileLengths, int duration, int threadCount, String saveName, String description, DownloadInfo info) {
            try {
                // This guard checks isInterrupted(), as onStart's does; onStart also skips status
                // 111.
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // The reset and status change come before the fields are copied. The stored info is
            // then overwritten with what the connection reported.
            this.info.setErrorCode(0);
            Logger3.d("DownloadService", "onConnected()");
            this.info.setStatus(103);

            this.info.resetCounters();
            this.info.setUrl(fileName).setCookies(saveName);
            this.info.setAudioUri(url);
            this.info.setRangeSupported(resumable);
            this.info.setTotalSize(totalLength);
            this.info.setActiveThreadCount(threadCount);
            this.info.setMimeType(compressedFileNames);
            this.info.setCategory(segmentsNumber);
            this.info.setFileName(encoding);
            this.info.setDirectory(compressedFileCount);
            // The parameter info shadows the field. Reads without "this." come from the
            // incoming object and writes go to the stored one. Dropping a "this." here would write
            // into the parameter instead.
            this.info.setUserAgent(info.getUserAgent());
            this.info.setContentEncoding(compressedFileLengths);
            this.info.setThreadCount(duration, false);
            this.info.setEncrypted(info.isEncrypted()).setStreaming(info.isStreaming()).setSplitType(info.isSplitType()).setLinkType(info.getLinkType()).setSpecialType(info.getSpecialType());
            this.info.setTotalSegments(info.getPartCount()).setSegmentProgress(info.getSegmentProgress()).setDownloadedSegments(info.getDownloadedSegments()).setUseReferer(info.getUseReferer());
            this.info.setConversionNeeded(info.isConversionNeeded()).setDuration(info.getDuration()).setIdentifier(info.getIdentifier()).setHeaders(info.getHeaders()).setM3u8KeyReq(info.isM3u8KeyReq()).setOriginalUrl(info.getOriginalUrl()).setParams(info.getParams());

            // An empty or null description keeps the one already stored.
            if (!TextUtils.isEmpty(description)) {
                this.info.setReferer(description);
            }

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.this.shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, true, flag.get(), DownloadService.this.wrapperMap, count.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, false, flag.get(), DownloadService.this.wrapperMap, count.get());
            } else {
                DownloadUtils.showNotification(DownloadService.this, this.info);
            }

            //PROGRESS --- for UI
            if (AppUtils.getSettings(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float progress = DownloadService.this.calculateProgress(htmlMessage);
                DownloadService.getNotificationManager(DownloadService.this).showSummary(Html.fromHtml(htmlMessage.toString()), progress);
            } else {
                DownloadService.getNotificationManager(DownloadService.this).update(this.info);
            }

            // This is persisted only after the stored info is fully updated and notifications are
            // refreshed.
            broadcastDownloadInfo(this.info);
        }

        @Override
        public DownloadInfo getDownloadInfo() {
            return this.info;
        }

        /**
         * No active-map guard and no notification here. Progress is applied even after the
         * download was removed, and is shown only when another callback refreshes the display.
         */
        @Override
        public void onProgress(long finished, long totalLength, TreeMap blocks, int currentSpeed, int progress, int maxProgress, long getElapsedTime, long fileSize) {
            // The status is set to 104 on every tick unless isInterrupted() is true.
            if (!this.info.isInterrupted()) {
                this.info.setStatus(104);
            }

            // Total length is filled only while the stored value is unknown (0 or less) and the
            // reported one is positive. A later, different totalLength never replaces a positive
            // stored value.
            if (this.info.getTotalSize() <= 0L && totalLength > 0L) {
                this.info.setTotalSize(totalLength);
            }

            // Remaining bytes come from the reported total, not the stored one. For example,
            // 5,000,000 - 1,200,000 = 3,800,000. If the reported total is 0 or -1, the result is
            // negative once any bytes have finished.
            this.info.setRemainingBytes(totalLength - finished);
            this.info.setChunkProgress(blocks);
            this.info.setDownloadedBytes(finished);
            this.info.setTotalSegments(currentSpeed);
            this.info.setDownloadedSegments(progress);
            this.info.setSegmentProgress(maxProgress);
            this.info.setActiveTime(getElapsedTime);
            this.info.setSpeed(fileSize);
        }

        @Override
        public void onError(DownloadError downloadError) {
            DownloadService.this.showErrorNotification(this.info, downloadError);
        }

        @Override
        public void onDownloadPaused() {
            // Order matters here. The engine is released and the paused state is persisted, with
            // database failures ignored. Then the entry leaves the active map, so guarded
            // callbacks arriving afterwards return early.
            this.info.setErrorCode(0);
            releaseEngine();

            try {
                DownloadManager.getInstance().getDatabase().updateState(this.info.getKey(), 106);
            } catch (Throwable ignored) {
            }

            DownloadService.getActiveDownloads(DownloadService.this).remove(this.info.getKey());
            Logger3.d("DownloadService", "onDownloadPaused()");
            this.info.resetCounters();
            this.info.setStatus(106);
            // The summary lists it, as stopDownload's does, also where the worker's idle check has
            // cleared the map meanwhile; one deleted or stopped (interrupted) is not put back.
            // put and posted under the lock of updateNotifications, whose clear would otherwise empty the summary in between
            synchronized (DownloadService.this) {
                if (!this.info.isInterrupted())
                    DownloadService.this.wrapperMap.put(this.info.getKey(), this.info);

                AtomicBoolean flag = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder subText = new StringBuilder();
                AtomicInteger count = new AtomicInteger(0);
                if (DownloadService.this.shutdown.get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadService service = DownloadService.this;
                        DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, true, flag.get(), DownloadService.this.wrapperMap, count.get());
                    }
                } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                    DownloadService service = DownloadService.this;
                    DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, false, flag.get(), DownloadService.this.wrapperMap, count.get());
                } else {
                    DownloadUtils.showNotification(DownloadService.this, this.info);
                }
            }
            // The per-download notification is cancelled after the summary has been refreshed.
            DownloadService.getNotificationManager(DownloadService.this).remove(this.info.getKey());
            broadcastDownloadInfo(this.info);
            // This runs last, so the idle check already sees this download removed from the active
            // map.
            DownloadService.this.updateNotifications(false);
        }

        @Override
        public void onM3U8MergeAndConversionProgress(int currentState, float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            Logger3.d("DownloadService", "onM3U8MergeAndConversionProgress()");
            // Merge progress is guarded by isInterrupted(), as
            // onM3U8MergeAndConversionStart is.
            this.info.setDetailedStatus(0);
            this.info.setStatus(currentState);
            this.info.setProcessProgress(progress);

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.this.shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, true, flag.get(), DownloadService.this.wrapperMap, count.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, false, flag.get(), DownloadService.this.wrapperMap, count.get());
            } else {
                DownloadUtils.showNotification(DownloadService.this, this.info);
            }
            //PROGRESS --- for UI
            if (AppUtils.getSettings(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float pro = DownloadService.this.calculateProgress(htmlMessage);
                DownloadService.getNotificationManager(DownloadService.this).showSummary(Html.fromHtml(htmlMessage.toString()), pro);
            } else {
                DownloadService.getNotificationManager(DownloadService.this).update(this.info);
            }

            broadcastDownloadInfo(this.info);
        }

        @Override
        public void onMoveFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            // Status 158 is used both while moving and when the move finishes. onMoveFileFinish
            // pins the progress at 100.
            this.info.setStatus(158);
            this.info.setProcessProgress(progress);
            DownloadService.this.updateNotification(this.info, "onMoveFile()");
        }

        @Override
        public void onM3u8ProcessingStarted() {
            Logger3.d("DownloadService", "onM3u8ProcessingStarted()");
            // This only re-checks whether the service can stop. The download's state and
            // notifications are not touched.
            DownloadService.this.updateNotifications(false);
        }

        @Override
        public void onDecompressFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.info.setStatus(160);
            this.info.setProcessProgress(progress);
            DownloadService.this.updateNotification(this.info, "onDecompressFile()");
        }

        @Override
        public void onFileInfoUpdated(String fileName, String description, int status) {
            // No active-map guard. The update is persisted even if the download is no longer
            // active.
            this.info.setDirectory(fileName);
            this.info.setFileName(description);
            this.info.setCategory(status);
            broadcastDownloadInfo(this.info);
        }

        @Override
        public void onM3U8MergeAndConversionStart(int status, long totalLength, long finished, long totalSegments) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            Logger3.d("DownloadService", "onM3U8MergeAndConversionStart()");
            this.info.setDetailedStatus(0);
            // A segment total of 0 or less keeps any earlier count.
            if (totalSegments > 0L) {
                this.info.setFinishedTime(totalSegments);
            }
            this.info.setStatus(status);
            this.info.setDownloadedBytes(finished);
            // Unlike onProgress, this overwrites the stored total length unconditionally,
            // including with 0 or a negative value.
            this.info.setTotalSize(totalLength);

            AtomicBoolean flag = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            AtomicInteger count = new AtomicInteger(0);
            if (DownloadService.this.shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    DownloadService service = DownloadService.this;
                    DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, true, flag.get(), DownloadService.this.wrapperMap, count.get());
                }
            } else if (AppUtils.getSettings(getApplicationContext()).isNotificationEnabled()) {
                DownloadService service = DownloadService.this;
                DownloadUtils.showNotification(service, service.buildStatusText(flag, text, subText, count), text, subText, false, flag.get(), DownloadService.this.wrapperMap, count.get());
            } else {
                DownloadUtils.showNotification(DownloadService.this, this.info);
            }

            //PROGRESS --- for UI
            if (AppUtils.getSettings(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isHtmlEnabled()) {
                StringBuilder htmlMessage = new StringBuilder();
                float pro = DownloadService.this.calculateProgress(htmlMessage);
                DownloadService.getNotificationManager(DownloadService.this).showSummary(Html.fromHtml(htmlMessage.toString()), pro);
            } else {
                DownloadService.getNotificationManager(DownloadService.this).update(this.info);
            }

            broadcastDownloadInfo(this.info);
        }

        @Override
        public void onMoveFileFinish(String fileName, String description) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.info.setStatus(158);
            this.info.setProcessProgress(100.0F);
            this.info.setDirectory(fileName);
            this.info.setFileName(description);
            DownloadService.this.updateNotification(this.info, "onMoveFileFinish()");
        }

        @Override
        public void onDeleteTempFiles(ArrayList tempPaths, boolean batchMode) {
            // File deletion runs in TempFilesDeletionService, outside this service. batchMode is
            // passed as the fast-delete extra.
            Intent intent = new Intent(DownloadService.this.getApplicationContext(), TempFilesDeletionService.class);
            intent.setAction("idm.internet.download.manager:ACTION_DELETE_TEMP_FILES");
            intent.putExtra("extra_file_paths", tempPaths);
            intent.putExtra("extra_fast_file_delete", batchMode);

            DownloadUtils.startService(DownloadService.this.getApplicationContext(), intent);
        }

        @Override
        public void updateDownloadState(int newStatus, boolean resumable) {
            try {
                // resumable is written through two setters. If any chained call throws, the
                // exception is swallowed, and setters earlier in the chain have already been
                // applied.
                if (info != null) {
                    info.setThreadCount(newStatus, false).setSupportsParallel(resumable).setRangeSupported(resumable).setUseDbResume(true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDecryptFile(float progress) {
            try {
                if (!DownloadService.getActiveDownloads(DownloadService.this).containsKey(this.info.getKey()) || this.info.isInterrupted()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            this.info.setStatus(170);
            this.info.setProcessProgress(progress);
            DownloadService.this.updateNotification(this.info, "onDecryptFile()");
        }

        @Override
        public boolean isDownloadAllowed() {
            // Whether a download may proceed depends only on the auto-resume preference.
            return AppUtils.getSettings(getApplicationContext()).isAutoResume();
        }

        @Override
        public void clearCallbacks() {
            try {
                // A null token removes every pending callback and message on this handler,
                // including a scheduled retry.
                handler.removeCallbacksAndMessages(null);
            } catch (Throwable ignore) {}
        }

        public final void broadcastInfo(DownloadInfo info) {
            try {
                Intent broadcast = new Intent();
                broadcast.setAction("idm.internet.download.manager:action_download_broad_cast");
                // Any Throwable from building or sending the broadcast is swallowed, so it never
                // interrupts the callback that triggered it.
                broadcast.putExtra("extra_download_info", info.copy(true));
                context.sendBroadcast(broadcast);
            } catch (Throwable ignore) {}
        }

        @Override
        public void onInfoChanged(boolean pausable, boolean resumable, boolean supported) {
            Logger3.d("DownloadService", "onDownloadInfoFieldsChange()");

            info.setFfmpegConcatRequired(pausable).setFfmpegConcatRequiredAudio(resumable).setFfmpegConcatRequiredVideo(supported);

            broadcastInfo(info);
        }

        @Override
        public void onCanceled() {
            // Clearing the handler first drops any queued retry. Removing the map entry means a
            // retry already running takes the finish path in handleFailure instead of
            // resubmitting.
            clearCallbacks();
            DownloadService.getTaskMap(DownloadService.this).remove(info.getKey());
            Logger3.d("DownloadService", "onDownloadCanceled()");
            info.resetCounters();
            // Status 107 is set before the notification and broadcast so both carry it. It also
            // makes later failure handling skip this download.
            info.setStatus(107);
            try {
                // A failure here is ignored so the cancel still notifies and cleans up the engine.
                DownloadService.getPendingDownloads(DownloadService.this).remove(info.getKey());
            } catch (Exception ignore) {}
            AtomicBoolean isPaused = new AtomicBoolean(false);
            StringBuilder text = new StringBuilder();
            StringBuilder url =  new StringBuilder();
            AtomicInteger silent = new AtomicInteger(0);

            // With the background flag set, only the global notification setting is checked.
            // Otherwise the preference decides between the combined notification and a per-item
            // one.
            if (DownloadService.this.shutdown.get()) {
                if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                    // The holders are filled by buildNotification. Java evaluates arguments left
                    // to right, so isPaused.get() and silent.get() read them after it returns.
                    DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                }
            } else {
                if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                    DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                } else {
                    DownloadUtils.showFinishNotification(getApplicationContext(), info);
                }
            }

            if (DownloadService.getTorrentEngine(DownloadService.this) != null) DownloadService.getTorrentEngine(DownloadService.this).remove(info.getKey());
            broadcastInfo(info);
            DownloadService.this.checkQueue();

            // Runs last, after the entry has left the map, the pending list and the engine.
            stopIfIdle();
        }

        public final void handleFailure(int code, DownloadError error) {
            // A download that has left the map or reports isInterrupted() is finished here instead of
            // resubmitted. Status 112 goes to onNoSpace and 113 to onCanceled. Status 106 or 107
            // ends with no notification, and onCanceled itself sets 107.
            if (!DownloadService.getTaskMap(DownloadService.this).containsKey(info.getKey()) || info.isInterrupted()) {
                clearCallbacks();
                info.resetCounters();

                if (info.getStatus() == 112) {
                    onNoSpace();
                } else if (info.getStatus() == 113) {
                    onCanceled();
                } else if (info.getStatus() != 106 && info.getStatus() != 107) {
                    DownloadService.getTaskMap(DownloadService.this).remove(info.getKey());
                    Logger3.d("DownloadService", "onFailed()");
                    info.resetCounters();
                    info.setStatus(code);
                    AtomicBoolean isPaused = new AtomicBoolean(false);
                    StringBuilder text = new StringBuilder();
                    StringBuilder url =  new StringBuilder();
                    AtomicInteger silent = new AtomicInteger(0);

                    if (DownloadService.this.shutdown.get()) {
                        if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                            DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                        }
                    } else {
                        if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                            DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                        } else {
                            DownloadUtils.showErrorNotification(DownloadService.this, info);
                        }

                        if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                            AppUtils.toast(getApplicationContext(), getString(R.string.message_download_failed, info.getFileName()) + ". " +
                                    error.getMessage());
                        }
                    }

                    if (DownloadService.getTorrentEngine(DownloadService.this) != null) DownloadService.getTorrentEngine(DownloadService.this).remove(info.getKey());
                    broadcastInfo(info);
                }

                stopIfIdle();
                return;
            }

            // Resubmits with the retrying flag and this same callback, so the handler and
            // runnable carry over to the next attempt. If submission throws, the download is
            // reported as failed.
            try {
                info.incrementRetryCount();
                DownloadManager.getInstance().download(DownloadService.this, new DownloadRequest.Builder().setInfo(info).setRetrying(true).build(), info.getKey(), this, true);
            } catch (Exception exception) {
                clearCallbacks();
                info.resetCounters();
                DownloadService.getTaskMap(DownloadService.this).remove(info.getKey());
                Logger3.d("DownloadService", "onFailed()");
                info.setStatus(code);
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.this.shutdown.get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showErrorNotification(DownloadService.this, info);
                    }

                    if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                        AppUtils.toast(getApplicationContext(), getString(R.string.message_download_failed, info.getFileName()) + ". " +
                                error.getMessage());
                    }
                }

                if (DownloadService.getTorrentEngine(DownloadService.this) != null) DownloadService.getTorrentEngine(DownloadService.this).remove(info.getKey());
                broadcastInfo(info);
            }
        }

        @Override
        public void onError(DownloadError error, int code, long total, int delayMs) {
            boolean nonRetryable = AppUtils.isProcessingStatus(code, true);
            if (nonRetryable) {
                info.setDetailedStatus(code);
                info.setStatus(145);
            }

            // The flag and the wake and Wi-Fi locks are applied only for a tracked, foreground
            // download that does not yet report isNotified().
            if (!info.isNotified() && DownloadService.getTaskMap(DownloadService.this).containsKey(info.getKey()) && !info.isInterrupted() && !DownloadService.this.shutdown.get()) {
                info.setNotified(true);
                DownloadService.this.setWakeLock(AppUtils.getPrefs(getApplicationContext()).getWakeLockSetting());
                DownloadService.this.setWifiLock(AppUtils.getPrefs(getApplicationContext()).getWifiLockSetting());
            }

            info.setErrorMessage(error.getMessage());
            // A retry is scheduled only while the download is still in the map, so cancelled or
            // removed entries always fall through to the failure path. Code 127 is retried only
            // while getRetryCount() is below 13. Codes 127 and 117 are also retried for MEGA file links.
            if (DownloadService.getTaskMap(DownloadService.this).containsKey(info.getKey()) &&
                    (info.shouldRetry(code, AppUtils.getSettings(getApplicationContext(), false).getRetryLimit()) ||
                            AppUtils.getPrefs(getApplicationContext()).isRetryCode(code) ||
                            (code == 127 && AppUtils.canRetryDownload(info.getUrl(), info.getReferer(), info.getRefererOrig()) && info.getRetryCount() < 13) ||
                            ((code == 127 || code == 117) && AppUtils.getLinkType(AppUtils.buildUrl(info.getReferer(), info.getUrl())) == LinkType.MEGA_FILE))) {
                Logger3.d("DownloadService", "onRetry()");
                // The retry code and status 111 are set before the notification and broadcast
                // below so both carry them.
                info.setErrorCode(code).setStatus(111);
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.this.shutdown.get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showErrorNotification(DownloadService.this, info);
                    }
                }

                // With resume support and auto-retry on, the engine gets a rebuilt progress
                // summary. Otherwise it gets this info.
                if (AppUtils.getPrefs(getApplicationContext()).isResumeSupported(getApplicationContext()) && AppUtils.getPrefs(getApplicationContext()).isAutoRetry()) {
                    StringBuilder html = new StringBuilder();
                    final float progress = DownloadService.this.calculateProgress(html);
                    DownloadService.getNotificationManager(DownloadService.this).showSummary(Html.fromHtml(html.toString()), progress);
                } else {
                    DownloadService.getNotificationManager(DownloadService.this).update(info);
                }

                broadcastInfo(info);

                // Created once and then reused, so every later retry calls handleFailure with the
                // code and error of the error that first created it, not those of the latest one.
                if (runnable == null) {
                    runnable = () -> handleFailure(code, error);
                }

                int effectiveDelay;
                int globalRetryDelay = AppUtils.getSettings(getApplicationContext(), false).getRetryDelay();
                // Rate or bandwidth limited by the server: back off by the retry count
                if (error.getCode() == 429 || error.getCode() == 509) {
                    int attempts = info.getRetryCount();
                    // The attempt count is clamped to 1..30, so the wait is 10 s per attempt up to
                    // 300 s, but never less than the global retry delay. Attempts 0 gives 10000
                    // ms, 5 gives 50000 ms, and 40 gives 300000 ms.
                    int backoffMultiplier = Math.max(1, Math.min(attempts, 30));
                    int rateLimitDelay = backoffMultiplier * 10000;
                    effectiveDelay = Math.max(rateLimitDelay, globalRetryDelay);
                } else {
                    effectiveDelay = globalRetryDelay;

                    // Codes 128 and 129 wait at least 5000 ms. A global delay of 2000 ms becomes
                    // 5000 ms, while 6000 ms is kept.
                    if (effectiveDelay < 5000 && (code == 128 || code == 129)) {
                        effectiveDelay = 5000;
                    }
                }

                // The caller's delayMs is a floor. For example, a global delay of 3000 ms with
                // delayMs 8000 waits 8000 ms. When the two are equal the value does not change.
                if (effectiveDelay <= delayMs) {
                    effectiveDelay = delayMs;
                }

                if (effectiveDelay > 0) {
                    // Clearing first leaves at most one delayed retry queued on this handler. The
                    // immediate post below does not clear.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(runnable, effectiveDelay);
                } else {
                    handler.post(runnable);
                }
                return;

            }

            // From here the failure is final: no retry is queued and the entry leaves the map
            // before the status checks.
            clearCallbacks();
            DownloadService.getTaskMap(DownloadService.this).remove(info.getKey());
            Logger3.d("DownloadService", "onFailed()");
            info.resetCounters();

            if (info.getStatus() == 112) {
                onNoSpace();
            } else if (info.getStatus() == 113) {
                onCanceled();
            } else if (info.getStatus() != 106 && info.getStatus() != 107) {
                // When the check at the top of onError was true, the status was already set to 145
                // and is kept instead of being replaced by the code.
                if (!nonRetryable) {
                    info.setStatus(code);
                }
                AtomicBoolean isPaused = new AtomicBoolean(false);
                StringBuilder text = new StringBuilder();
                StringBuilder url =  new StringBuilder();
                AtomicInteger silent = new AtomicInteger(0);

                if (DownloadService.this.shutdown.get()) {
                    if (!AppUtils.getSettings(getApplicationContext(), false).isNotificationDisabled()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, true, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    }
                } else {
                    if (AppUtils.getPrefs(getApplicationContext()).isShowNotification()) {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isPaused, text, url, silent), text, url, false, isPaused.get(), DownloadService.getPendingDownloads(DownloadService.this), silent.get());
                    } else {
                        DownloadUtils.showErrorNotification(DownloadService.this, info);
                    }

                    if (AppUtils.getPrefs(getApplicationContext()).isToastEnabled()) {
                        AppUtils.toast(getApplicationContext(), getString(R.string.message_download_failed, info.getFileName()) + ". " +
                                error.getMessage());
                    }
                }

                if (DownloadService.getTorrentEngine(DownloadService.this) != null) DownloadService.getTorrentEngine(DownloadService.this).remove(info.getKey());
                broadcastInfo(info);
            }

            stopIfIdle();
        }

        @Override
        public void onCompleted(long totalBytes, long totalBytesDownloaded, long timeCompleted) {
            // Runs the stop handling before this download is removed from the running set, so
            // completion also passes through the normal stop path.
            onStopped();

            // Removed before the "nothing left" check below, so this download never counts itself
            // as still running.
            DownloadService.this.taskMap.remove(info.getKey());
            Logger3.d("DownloadService", "onCompleted()");

            // Each value is filled only when not already set to a positive number, so figures
            // recorded earlier are never overwritten.
            if (info.getCreatedTime() <= 0L) {
                info.setCreatedTime(totalBytesDownloaded);
            }

            if (timeCompleted > 0L) {
                info.setFinishedTime(timeCompleted);
            }

            if (info.getTotalSize() <= 0L) {
                info.setTotalSize(totalBytes);
            }

            info.markCompleted();

            // Out-parameters filled by collectCompletedDownloads. Java evaluates arguments left to
            // right, so that call runs before isToastShow.get() and countCompleted.get() are read
            // in the same argument list; reordering the arguments would pass stale values.
            AtomicBoolean isToastShow = new AtomicBoolean(false);
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder torrentSelectedFile = new StringBuilder();
            AtomicInteger countCompleted = new AtomicInteger(0);


            // In batch mode one summary notification is shown; the clipboard toast and finish
            // action are skipped.
            if (DownloadService.this.shutdown.get()) {
                boolean isNotificationDisabled = AppUtils.getSettings(DownloadService.this.getApplicationContext(), false).isNotificationDisabled();
                if (!isNotificationDisabled) {
                    DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isToastShow, stringBuilder, torrentSelectedFile, countCompleted), stringBuilder,
                            torrentSelectedFile,
                            true, isToastShow.get(),
                            DownloadService.this.wrapperMap, countCompleted.get());
                }
            } else {
                boolean isCombined = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isCombinedNotification();
                if (isCombined) {
                    if (AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isSilentMode()) {
                        DownloadUtils.showSilentSummary(DownloadService.this.getApplicationContext());
                    } else {
                        DownloadUtils.showDownloadNotification(DownloadService.this, DownloadService.this.buildStatusText(isToastShow, stringBuilder, torrentSelectedFile, countCompleted), stringBuilder,
                                torrentSelectedFile,
                                false, isToastShow.get(),
                                DownloadService.this.wrapperMap, countCompleted.get());
                    }
                } else {
                    // Without combined notifications, a per-download notification is shown, silent
                    // or not per preference.
                    if (!AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isSilentMode()) {
                        DownloadUtils.showNotification(DownloadService.this, info);
                    } else {
                        DownloadUtils.showNotification(DownloadService.this.getApplicationContext(), info);
                    }
                }

                // The toast is shown independently of which notification variant was chosen above.
                boolean isCopyLinkToClipboard = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isCopyLinkToClipboard();
                if (isCopyLinkToClipboard) {
                    String message = DownloadService.this.getString(R.string.str_download_completed_and_link_has_been_copied_to_the_clipboard, info.getFileName());
                    AppUtils.toast(DownloadService.this.getApplicationContext(), message);
                }
            }

            // When the service is set to stop after downloads, the notification is only cancelled once nothing is left
            boolean isStopDownloadService = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isStopDownloadService();
            // Defaults to true, so with the preference off the notification is always cancelled;
            // with it on, both the pending queue and running set must be empty.
            boolean isTaskEmpty = true;
            if (isStopDownloadService) {
                isTaskEmpty = DownloadService.this.taskQueue.size() == 0;
                if (isTaskEmpty) {
                    isTaskEmpty = DownloadService.this.taskMap.size() == 0;
                }
            }

            if (isTaskEmpty) {
                getNotificationManager(DownloadService.this).remove(info.getKey());
            }

            // Stays -1 in batch mode, where no finish action runs; handleFinishAction receives
            // that value as is.
            int finalTaskSize = -1;
            if (!DownloadService.this.shutdown.get()) {
                finalTaskSize = AppUtils.runFinishAction(DownloadService.this.getApplicationContext(), AppUtils.getPrefs(DownloadService.this.getApplicationContext()).getFinishAction());
                AppUtils.runFinishCommand(DownloadService.this.getApplicationContext(), AppUtils.getPrefs(DownloadService.this.getApplicationContext()).getFinishCommand());
            }

            // Media scanning is skipped when isHidden() is true; any failure is swallowed so the
            // remaining completion steps still run.
            try {
                if (!info.isHidden()) {
                    DownloadUtils.startService(DownloadService.this.getApplicationContext(), new Intent(DownloadService.this.getApplicationContext(), MediaScannerService.class).setAction("idm.internet.download.manager:action_media_scanner").putExtra("path", new SmartFile(info.getDirectory(), info.getFileName()).getPath()));
                }
            } catch (Throwable throwable) {

            }

            // When set, the entry leaves DownloadManager and its fields are rewritten before
            // listeners are told; both branches notify so the UI always refreshes.
            boolean isRemoveFinishedDownload = AppUtils.getSettings(DownloadService.this.getApplicationContext()).getBoolean("idm_pref_remove_link_download_finish");
            if (isRemoveFinishedDownload) {
                DownloadManager.getInstance().remove(info.getKey());

                info.setDetailedStatus(info.getStatus());
                info.setStatus(107);

                broadcastDownloadInfo(info);
            } else {
                broadcastDownloadInfo(info);
            }

            // Completion listeners run before the finish action is handled.
            DownloadService.this.sendFinishedBroadcast(info);
            DownloadService.this.checkQueue(finalTaskSize);
        }
    }

   /**
    * Lookups check running listeners first, then the queued downloads.
    */
   public class ServiceBinder extends DownloadService2.DownloadServiceStub {
      @Override
      public boolean isDownloading() {
         return DownloadService.this.taskMap.size() > 0
            || DownloadService.getTaskQueue(DownloadService.this).size() > 0;
      }

      @Override
      public DownloadInfo getDownloadInfo(String id) {
         // Returns null on any failure, including a failed cast.
         try {
            if (DownloadService.this.taskMap.containsKey(id)) {
               return ((TorrentEventListener)DownloadService.this.taskMap.get(id)).getDownloadInfo();
            }
            return (DownloadInfo)DownloadService.getTaskQueue(DownloadService.this).get(id);
         } catch (Throwable ex) {
            return null;
         }
      }

      @Override
      public boolean updateDownload(String id, String path, boolean copy) {
         try {
            DownloadInfo info = this.getDownloadInfo(id);
            if (info != null) {
               if (copy) {
                  DownloadInfo copyInfo = info.copy(true);
                  copyInfo.getTorrent().setTrackers(info.getTorrent().getTrackers());
                  copyInfo.getTorrent().setPeers(info.getTorrent().getPeersArray());
                  return new SmartFile(path).writeBytes(AppUtils.getGson().toJson(copyInfo).getBytes());
               }
               return new SmartFile(path).writeBytes(AppUtils.getGson().toJson(info).getBytes());
            }
         } catch (Throwable ex) {}
         return false;
      }

      @Override
      public boolean removeDownload(String id) {
         boolean ready = false;
         try {
            DownloadInfo info = this.getDownloadInfo(id);
            if (info != null && info.isActive()) {
               ready = true;
            }
         } catch (Throwable ex) {}
         return ready;
      }

      @Override
      public void removeAll(List ids) {
         try {
            if (ids == null) {
               if (DownloadService.this.torrentEngine != null) {
                  DownloadService.this.torrentEngine.stopTorrents(null);
               }
               DownloadService.getTaskQueue(DownloadService.this).clear();
            } else {
               DownloadService.this.torrentEngine.stopTorrents(ids);
               for (String id : (List<String>) ids) {
                  DownloadService.getTaskQueue(DownloadService.this).remove(id);
               }
            }
         } catch (Throwable ex) {}
      }

      @Override
      public List getDownloadInfos() {
         List result = new ArrayList();
         try {
            for (TorrentEventListener callback
                  : (Collection<TorrentEventListener>) DownloadService.this.taskMap.values()) {
               try {
                  if (callback.getDownloadInfo() != null) {
                     result.add(callback.getDownloadInfo().copy(true));
                  }
               } catch (Throwable ex) {}
            }
         } catch (Throwable ex) {}
         return result;
      }

      @Override
      public DownloadInfo getDownloadInfoByName(String id) {
         DownloadInfo info = this.getDownloadInfo(id);
         if (info != null) {
            DownloadInfo copyInfo = info.copy(true);
            copyInfo.getTorrent().setTrackers(info.getTorrent().getTrackers());
            copyInfo.getTorrent().setPeers(info.getTorrent().getPeersArray());
            return copyInfo;
         }
         return null;
      }
   }

    /**
     * Torrent listener that forwards only file selection, battery and data-limit checks; every
     * other event is ignored and isCancelled always reports false.
     */
    public class DownloadCallbackAdapter implements TorrentEventListener {

        public final DownloadTaskWrapper torrentDownloader;

        @Override
        public DownloadInfo getDownloadInfo() {
            // Null when no downloader was supplied.
            return torrentDownloader == null ? null : torrentDownloader.getDownloadInfo();
        }

        public DownloadCallbackAdapter(DownloadTaskWrapper torrentDownloader) {
            this.torrentDownloader = torrentDownloader;
        }

        @Override
        public boolean isDownloadAllowed() {
            return AppUtils.getSettings(getApplicationContext()).isAutoResume();
        }

        @Override
        public void clearCallbacks() {
        }

        @Override
        public void stop() {
            if (torrentDownloader != null) torrentDownloader.stop();
        }

        @Override
        public void cancel() {
            if (torrentDownloader != null) torrentDownloader.cancel();
        }

        @Override
        public void onCompleted(long totalBytes, long totalBytesDownloaded, long timeCompleted) {

        }

        @Override
        public void onProgress(long totalBytesDownloaded, long totalBytes, TreeMap peers, int downloadRate, int downloadPercent, int seeds, long numberOfPeers, long ratio) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onM3U8MergeAndConversionStart(int progress, long downloadSpeed, long downloadedBytes, long totalBytes) {

        }

        @Override
        public void onError(DownloadError error) {

        }

        @Override
        public void onError(DownloadError warning, int totalConnections, long connectedPeers, int totalSeeds) {

        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onM3u8ProcessingStarted() {

        }

        @Override
        public void onDownloadPaused() {

        }

        @Override
        public void onFileInfoUpdated(String status, String path, int progress) {

        }

        public void onMetadata() {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onM3U8MergeAndConversionProgress(int index, float progress) {

        }

        @Override
        public void onCreateFile(long totalSize, long id) {

        }

        @Override
        public void onConnectTorrent(String name) {

        }

        @Override
        public void onInfoChanged(boolean isDownloading, boolean isSeeding, boolean isFinished) {

        }

        @Override
        public void onMoveFile(float ratio) {

        }

        @Override
        public void onDecompressFile(float speed) {

        }

        @Override
        public void onDecryptFile(float uploadSpeed) {

        }

        @Override
        public void onMoveFileFinish(String name, String url) {

        }

        @Override
        public void onDeleteTempFiles(ArrayList torrentIndexes, boolean isFullList) {

        }

        public boolean isCancelled() {
            return false;
        }


        @Override
        public void onConnected(String torrentName, String torrentNameExt, long createdTime, boolean deleteWhenDone, String savePath, String fileType, int numberOfFiles, String fileName, String folder, int pieceSize, int numberOfPieces, String torrentHash, String torrentPath, DownloadInfo downloadInfo) {

        }

        @Override
        public void updateDownloadState(int fileIndex, boolean wanted) {
            // Selection changes are best-effort: a missing downloader or info is skipped and any
            // exception is dropped.
            try {
                if (torrentDownloader != null && torrentDownloader.getDownloadInfo() != null) {
                    torrentDownloader.getDownloadInfo().setThreadCount(fileIndex, false).setSupportsParallel(wanted).setRangeSupported(wanted).setUseDbResume(true);
                }
            } catch (Exception ignore) {

            }
        }

        @Override
        public boolean isLowBattery(Context context) {
            return DownloadService.this.isLowBattery(context);
        }

        @Override
        public boolean isDataUsageExceededLimitInCurrentSession() {
            return DownloadService.this.isDataUsageExceededLimitInCurrentSession();
        }
    }

    /**
     * Validates a URI off the main thread, then either queues it or opens the app with it. Nothing
     * happens for an invalid URI.
     */
    public class UriCheckTask extends BackgroundTask2<Void> {
        public boolean isValid = false;
        public final StringBuilder uri;
        public final boolean secure;

        public UriCheckTask(String uri, boolean secure) {
            // Copied into a builder because isValidUri takes the mutable form; the string is
            // rebuilt with toString() when used.
            this.uri = new StringBuilder(uri);
            this.secure = secure;
        }

        @Override
        public Void doInBackground() {
            try {
                isValid = AppUtils.isValidUri(DownloadService.this.getApplicationContext(), uri);
            } catch (Exception ignore) {
                // Any exception during validation counts as invalid.
                isValid = false;
            }
            return null;
        }


        @Override
        public void onPostExecute(Void unused) {
            if (isValid) {
                boolean isAutoDownload = AppUtils.getPrefs(DownloadService.this.getApplicationContext()).isAutoDownload();
                if (isAutoDownload) {
                    // Auto-download adds the URI directly, passing the secure flag through.
                    DownloadService.this.addDownload(uri.toString(), "", false, secure, false);
                } else {
                    // The launch intent needs FLAG_ACTIVITY_NEW_TASK because it is started from a
                    // Service rather than an Activity context.
                    DownloadService.this.startActivitySafely(
                            DownloadUtils.getLaunchIntent(DownloadService.this.getApplicationContext())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setData(Uri.parse(uri.toString())).putExtra(
                                            "secure_uri", secure));
                }

            }
        }
    }
}
