/*
 * A started service that passes the files under a given path to MediaScanner.scan on background
 * threads and stops itself once no scan is pending. onStartCommand may enter foreground and then
 * submits one ScanTask per media-scanner intent that carries a path. Each Future goes into
 * disposables. Any other start request calls stopIfIdle. When a ScanTask finishes, it posts
 * stopIfIdle to the main-thread handler after 3 seconds. stopIfIdle calls stopSelf only when every
 * recorded future is done. onDestroy drops pending callbacks, interrupts the executor, leaves
 * foreground and kills the process.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import core.AppUtils;
import app.core.Disposables;
import app.core.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaScannerService extends Service
{
	
	/**
	 * Runs on an executor thread. Scan failures are swallowed, so the idle check below is
	 * scheduled whether or not the scan worked.
	 */
	public class ScanTask implements Runnable
	{
		public final String path;
		
		public ScanTask(String path)
		{
			this.path = path;
		}
		
		@Override
		public void run()
		{
			try
			{
				List files = new ArrayList<>();
				AppUtils.collectFiles(new File(path), files);
				// A missing or empty folder gives no files, so no scan runs, but the stop check is
				// still scheduled.
				if (files.size()>0) MediaScanner.scan(getApplicationContext(), files);
			}
			catch (Throwable e){}
			try
			{
				// For example, if a second path is submitted within these 3000 ms, its future is
				// not done when stopIfIdle runs, so the service stays alive. If posting fails, the
				// service stops at once.
				getHandler(MediaScannerService.this).postDelayed(MediaScannerService.this::stopIfIdle, 3000);
			}
			catch (Throwable e)
			{
				stopSelf();
			}
		}
	}
	
	/**
	 * A cached pool can add a thread per submit, so scans for several paths can run in parallel.
	 */
	public final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Holds the Future of each submitted scan; stopIfIdle walks these to decide whether the
	 * service may stop.
	 */
	public final Disposables disposables = new Disposables();
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True only after startForegroundNotification succeeded; onDestroy reads it to decide whether
	 * to call stopForeground.
	 */
	public volatile boolean foreground = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		BrowserApp.initApp(getApplication(), getApplicationContext());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			handler.removeCallbacksAndMessages(null);
			// shutdownNow interrupts scans that are still running.
			executor.shutdownNow();
			if (foreground) stopForeground(true);
		}
		catch (Throwable e){}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// Foreground is skipped while the download service is running, and once it is entered
			// it is not requested again on later starts.
			if (!foreground && !DownloadUtils.isDownloadServiceRunning(this))
			{
				foreground = startForegroundNotification();
			}
			if (intent!=null)
			{
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action))
				{
					if (action.equals("idm.internet.download.manager:action_media_scanner"))
					{
						String path = intent.getStringExtra("path");
						if (!TextUtils.isEmpty(path))
						{
							ScanTask scanTask = new ScanTask(path);
							Future<?> future = executor.submit(scanTask);
							// The future is recorded so that stopIfIdle sees this scan as still
							// running.
							disposables.add(future);
						}
						else
						{
							// The service stops here only if no earlier scan is still running.
							stopIfIdle();
						}
					}
					else
					{
						stopIfIdle();
					}
				}
				else
				{
					stopIfIdle();
				}
			}
			else
			{
				stopIfIdle();
			}
		}
		catch (Throwable e)
		{
			stopIfIdle();
		}
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public final boolean startForegroundNotification()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String contentText = getString(R.string.scanning);
			int smallResId = R.drawable.ic_notification;
			NotificationCompat.Builder builder = new NotificationCompat
					.Builder(getApplicationContext(), DownloadUtils
					.getNotificationChannelId(this));
			builder.setContentText(contentText)
					.setSmallIcon(smallResId);
			builder.setVisibility(Notification.VISIBILITY_SECRET);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(getString(R.string.app_name));
			builder.setOnlyAlertOnce(true);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
			{
				builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
			}
			// Uses notification id 3 for the scanning notification.
			startForeground(3, builder.build());
			return true;
		}
		return false;
	}
	
	// stops the service once no submitted scan is still running
	public void stopIfIdle()
	{
		// A mutable holder is needed because the anonymous callback can only capture effectively
		// final locals.
		AtomicBoolean idle = new AtomicBoolean(true);
		disposables.iterate(new Disposables.TaskCallback()
		{
			@Override
			public boolean isBreak()
			{
				// Reports a break as soon as one unfinished future has been seen.
				return !idle.get();
			}
			
			@Override
			public void process(Object t)
			{
				checkTask((Future<?>) t);
			}
			
			public void checkTask(Future<?> future)
			{
				if (!future.isDone()) idle.set(false);
			}
		});
		
		// For example, with one finished and one running scan, idle is false and the service
		// stays. With no recorded futures, idle stays true and the service stops.
		if (idle.get()) stopSelf();
		
	}
	
	public static Handler getHandler(MediaScannerService object)
	{
		return object.handler;
	}
}
