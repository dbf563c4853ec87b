/*
 * An IntentService that writes the device log into a cache file and then ends the app's process.
 * onHandleIntent first tries to show a foreground notification through showForegroundNotification,
 * which only does so on API 26 and up. It then runs captureLogcat, but only for the capture-logcat
 * action. captureLogcat waits one second, reads the output of "logcat -d", and writes a time
 * header followed by the log lines that are not filtered out into idm_crash.log. Whatever happens,
 * the finally block leaves foreground if it was entered and kills the process.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import core.AppUtils;
import app.core.SmartFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

public class LogcatCaptureService extends IntentService
{
	public LogcatCaptureService()
	{
		super(LogcatCaptureService.class.getSimpleName());
	}
	
	public static void captureLogcat()
	{
		OutputStream os = null;
		try
		{
			// captureLogcat is static and blocks its caller, including this pause, so it belongs
			// off the main thread; onHandleIntent runs it on the IntentService worker thread.
			SystemClock.sleep(1000);
			SmartFile idm_crash_file = new SmartFile(AppUtils.getAppContext().getCacheDir(), "idm_crash.log");
			// ensureExists makes folders: the log's folder, then the file is written into it
			new SmartFile(idm_crash_file.getParentFile()).ensureExists();
			// "logcat -d" dumps the current buffer and exits, so readLine eventually returns null
			// and the loop below ends.
			Process p = Runtime.getRuntime().exec("logcat -d");
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			os = idm_crash_file.openOutputStream();
			// The file layout is "Time: <formatted date>", a newline, then each kept log line
			// followed by a newline, all encoded as UTF-8.
			os.write("Time: ".getBytes("UTF-8"));
			String dt = DownloadUtils.formatDate(AppUtils.getAppContext(), Calendar.getInstance()).toString();
			os.write(dt.getBytes("UTF-8"));
			os.write("\n".getBytes("UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// Lines that AppUtils.isIgnoredLine accepts are left out of the file.
				if (AppUtils.isIgnoredLine(line)) continue;
				os.write(line.getBytes("UTF-8"));
				os.write("\n".getBytes("UTF-8"));
			}
			os.flush();
		}
		catch (Throwable e)
		{
			// A failure part way through only prints the trace; lines already written stay, and
			// the stream is still closed below.
			e.printStackTrace();
		}
		finally
		{
			AppUtils.closeQuietly(os);
		}
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		BrowserApp.initApp(getApplication(), getApplicationContext());
	}	
	
	@Override
	public void onHandleIntent(Intent intent)
	{
		boolean foreground = false;
		try
		{
			// we show a foreground notification while capturing logcat
			String text = getString(R.string.capturing_logcat);
			// This returns false below API 26, so stopForeground is skipped later when no
			// notification was started.
			foreground = showForegroundNotification(text);
			if (intent!=null)
			{
				String action = intent.getAction();
				// A null intent or any other action skips the capture, but the process is still
				// killed in the finally block.
				if ("android.1dm.action.CAPTURE_LOGCAT".equals(action))
				{
					captureLogcat();
				}
			}
			
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The process is killed after leaving foreground, for every intent, even when the
			// capture threw.
			if (foreground)
			{
				stopForeground(true);
			}
			// terminate the app's process once done
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	public final boolean showForegroundNotification(CharSequence sequence)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int smallResId = R.drawable.ic_notification;
			NotificationCompat.Builder builder = new NotificationCompat
					.Builder(getApplicationContext(), DownloadUtils
					.getNotificationChannelId(this));
			builder.setContentText(sequence)
					.setSmallIcon(smallResId);
			builder.setVisibility(Notification.VISIBILITY_SECRET);
			
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(getString(R.string.app_name));
			builder.setOnlyAlertOnce(true);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
			{
				// On API 31 and up this asks for the notification to be shown at once rather than
				// deferred.
				builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
			}
			// Notification id 6 keeps this notification apart from the media scanner service's id
			// 3.
			startForeground(6, builder.build());
			return true;
		}
		return false;
	}
	
}
