package idm.internet.download.manager;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.app.IDMContextWrapper;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.CombinedNotificationManager;
import app.core.DownloadListener4;
import app.core.DataSession;
import app.core.AppUtils;
import app.core.TorrentEngine;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadService extends
		Service
		implements
		DownloadListener4,
		IpFilterLoader.LoadCallback {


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

	public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
	public final ConcurrentHashMap infoMap = new ConcurrentHashMap<>();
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
	public final Handler handler = new Handler(Looper.getMainLooper());
	public volatile DataSession mainSession;
	public volatile DataSession secondSession;
	public volatile DataSession thirdSession;
	public volatile DownloadBinder binder;
	public CombinedNotificationManager notificationManager;
	public TorrentEngine torrentEngine;

	public final ClipboardManager.OnPrimaryClipChangedListener clipListener;

	public WifiManager.WifiLock wifiLock;
	public Timer timer;
	public ArrayList pendingDownloads;
	/**
	 * Read in onDestroy to choose between restarting and announcing the stop.
	 */
	public final AtomicBoolean restartRequested = new AtomicBoolean(false);

	public Integer batteryStatus;
	public Float batteryLevel;

	public static void enableIpFilter(Context context, String file) {
		// Does nothing while DownloadUtils.isEnabled is false.
		if (!DownloadUtils.isEnabled(context)) return;
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_TORRENT_ENABLE_IP_FILTER);
		intent.putExtra(EXTRA_FILE_PATH, file);
		DownloadUtils.startService(context, intent);
	}

	public static final String ACTION_TORRENT_ENABLE_IP_FILTER = "idm.internet.download.manager:action_torrent_enable_ip_filter";
	public static final String EXTRA_FILE_PATH = "extra_file_path";

	public static void applyTorrentChange(Context context, DownloadInfo info, boolean resumeFileChange) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_TORRENT_APPLY_CHANGE);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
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
	 * Returns whether the request was sent; nothing is sent while DownloadUtils.isEnabled is
	 * false.
	 */
	public static boolean requestState(Context context) {
		if (DownloadUtils.isEnabled(context)) {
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
				ids2[++c] = id.ۦۘۢ();
			}
			context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ROW_INSERTED));
		} else {
			for (DownloadInfo id : ids) {
				ids2[++c] = id.ۦۘۢ();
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
				ids2[++c] = id.ۦۘۢ();
			}
			context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ROW_INSERTED));
		} else {
			for (DownloadInfo id : ids) {
				ids2[++c] = id.ۦۘۢ();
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
	 * Skipped entirely while DownloadUtils.isEnabled is false. Errors are printed, not rethrown.
	 */
	public static void removeNonRunningTorrents(Context context, HashMap hashes) {
		try {
			if (!DownloadUtils.isEnabled(context)) {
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
		intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, downloadInfo.ۦۛ۠());
		DownloadUtils.startService(context, intent);
	}

	public static void deleteDownload(Context context, DownloadInfo info, boolean deleteFile) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_DELETE);
			intent.putExtra(EXTRA_DELETE_FILE, deleteFile);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void sendAction(Context context, DownloadInfo info, String action) {
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(action);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void decryptFile(Context context, DownloadInfo info) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DECRYPT_FILE);
		intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
		DownloadUtils.startService(context, intent);
	}


	public static void forceDownload(Context context, DownloadInfo info, boolean updateDatabase) {

		// The state is marked before the intent and outside the try. A database failure reaches
		// the caller, while a failure to start the service is swallowed.
		DownloadManager.getInstance().getDatabase().markState(info, !updateDatabase);
		try {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_FORCE_DOWNLOAD);
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void deleteList(Context context, Collection<DownloadInfo> ids, boolean deleteFile) {
		int c = -1;
		int[] ids2 = new int[ids.size()];
		for (DownloadInfo id : ids) {
			ids2[++c] = id.ۦۘۢ();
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
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}
	}

	public static void toggleAll(Context context) {
		DownloadUtils.startService(context, new Intent(context, DownloadService.class).setAction(ACTION_TOGGLE_ALL));
	}


	public static void removeQueue(Context context, ArrayList infoArrayList) {
		try {
			if (!DownloadUtils.isEnabled(context)) {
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


	public static void putStatus(Map now, DownloadInfo info) {
		// Keyed by ۦۘۢ(); a later call for the same key replaces the earlier entry.
		now.put(info.ۦۘۢ(), new IntegerPair(116, info.ۦۙۘ()));
	}

	public static void killProcess() {
		Process.killProcess(Process.myPid());
	}


	public static void killProcessLater() {
		Process.killProcess(Process.myPid());
	}

	public static void refreshWebsiteLimit(Context context) {
		if (DownloadUtils.isEnabled(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REFRESH_WEBSITE_LIMIT);
			DownloadUtils.startService(context, intent);
		}
	}


	public static void refreshCredentials(Context context) {
		if (DownloadUtils.isEnabled(context)) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction(ACTION_REFRESH_CREDENTIALS);
			DownloadUtils.startService(context, intent);
		}
	}

	public static void refreshDomainPartLimit(Context context) {
		if (DownloadUtils.isEnabled(context)) {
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
			intent.putExtra(EXTRA_DOWNLOAD_INFO_UUID, info.ۦۛ۠());
			DownloadUtils.startService(context, intent);
		} catch (Throwable ignored) {
		}

	}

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

	@Override
	public void attachBaseContext(Context context) {
		// The base context is wrapped with the language from settings, so resources resolved by
		// the service follow the app's language.
		super.attachBaseContext(IDMContextWrapper.wrap(context, AppUtils.getSettings(context).getLanguage()));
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
		return binder;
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
		binder = new DownloadBinder();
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
		// The receiver is registered before loadState, so broadcasts sent while state loads are
		// delivered to it.
		AppUtils.registerReceiver(
				this,
				receiver,
				intentFilter);
		// The clipboard listener is added only when monitoring is enabled. Any failure is ignored
		// so that service creation still completes.
		try {
			if (AppUtils.getSettings(getApplicationContext()).isClipboardMonitorEnabled()) {
				((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipListener);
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
			unregisterReceiver(receiver);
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
			handler.postDelayed(DownloadService::killProcess, killDelayMillis);
		} else if (AppUtils.lastActiveTime.get() > 0) {
			// Keeps the process alive until 3000 ms have passed since the last activity. For
			// example, activity 1200 ms ago gives a kill scheduled 1800 ms from now, and activity
			// 5000 ms ago kills at once.
			long diff = System.currentTimeMillis() - AppUtils.lastActiveTime.get();
			if (diff >= 3000) {
				Process.killProcess(Process.myPid());
			} else {
				handler.postDelayed(DownloadService::killProcessLater, 3000 - diff);
			}
		} else {
			// With no recorded activity time (0 or less) there is nothing to wait for, so the
			// process is killed straight away.
			Process.killProcess(Process.myPid());
		}
	}

}
