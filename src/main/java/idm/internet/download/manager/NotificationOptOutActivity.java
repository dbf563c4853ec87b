/*
 * A dialog-style activity that lets the user turn off a notification identified by a code.
 * handleIntent reads the notification_code and notification_name extras. It finishes with a toast
 * when either is empty or the opt-out is already stored; otherwise it shows a dialog whose
 * positive button stores "noo_" plus the code, and any dismissal finishes the activity. When no
 * other activity is counted, onCreate registers a receiver that answers app-state broadcasts and
 * media events, and tells a running DownloadService the app started. onDestroy unregisters the
 * receiver and, under the same count and keepRunning check, reports that the app stopped.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.DisableBackListener;
import app.core.JsonHelper;
import app.core.Sentiment;

public class NotificationOptOutActivity extends AppCompatActivity implements DisableBackListener
{
	/**
	 * Volatile because the receiver reads it; onDestroy sets it to true.
	 */
	public volatile boolean destroyed = false;
	public Boolean darkTheme;
	
	/**
	 * Starts with only the state-check action; onCreate adds the other actions before registering.
	 */
	public final IntentFilter filter = new IntentFilter("idm.internet.download.manager:action_check_app_running_state");
	
	
	public final BroadcastReceiver appStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent arg)
		{
			try
			{
				String action = arg.getAction();
				if (AppUtils.isEmpty(action)) return;
				if (action.compareTo("idm.internet.download.manager:action_check_app_running_state") == 0)
				{
					// The result code answers the sender of the ordered broadcast: OK while this
					// activity is alive, CANCELED once it is destroyed.
					boolean show = !isActivityDestroyed(NotificationOptOutActivity.this);
					if (show) setResultCode(Activity.RESULT_OK);
					else setResultCode(Activity.RESULT_CANCELED);
				}
				else if (AppUtils.isMediaEvent(action))
				{
					// Media mount and unmount events refresh the storage roots through
					// JsonHelper's execute.
					JsonHelper.getInstance().execute(() -> {
						AppUtils.getStorageRoots(context, true);
					});
				}
				else if (action.compareTo("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND") == 0)
				{
					setResultCode(DownloadUtils.isAppForeground.get() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				}
			}
			catch (Throwable e) {}
		}
	};
	
	public static boolean isActivityDestroyed(NotificationOptOutActivity object)
	{
		return object.destroyed;
	}
	
	@Override
	public boolean isDarkTheme()
	{
		// Read once and cached, so a theme change made while this activity is open is not picked
		// up.
		if (darkTheme == null) darkTheme = AppUtils.getSettings(this).isDark();
		return darkTheme;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The dark theme must be set before super.onCreate for it to apply to this activity.
		DownloadUtils.initialize();
		BrowserApp.initApp(getApplication(), getApplicationContext());
		if (isDarkTheme())
		{
			setTheme(R.style.Theme_DialogWhen);
		}
		super.onCreate(savedInstanceState);
		destroyed = false;
		// With other activities counted, no receiver is registered here, and the unregister in
		// onDestroy then throws and is ignored.
		if (DownloadUtils.activityCount.get() <= 0)
		{
			filter.addAction("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND");
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			AppUtils.registerReceiverCompat(this, appStateReceiver, filter);
			
			if (DownloadUtils.isDownloadServiceRunning(getApplicationContext()))
			{
				// The service is only notified if it is already running; it is not started by this
				// activity.
				DownloadUtils.startService(getApplicationContext(), new Intent(getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_main_app_started"));
			}
			
			AppUtils.scheduleCheck(getApplicationContext());
			
		}
		setTitle("");
		AppUtils.saveLastRun(System.currentTimeMillis());
		handleIntent(getIntent());
	}
	
	private void handleIntent(Intent intent)
	{
		try
		{
			if (intent != null)
			{
				String code = intent.getStringExtra("notification_code");
				String name = intent.getStringExtra("notification_name");
				if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name))
				{
					AppUtils.toast(this, getString(R.string.invalid_data));
					finish();
				}
				else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("noo_" + code, false))
				{
					AppUtils.toast(this, getString(R.string.noo_already_set));
					finish();
				}
				else
				{
					// The dialog cannot be cancelled by tapping outside it. Only the positive
					// button stores the opt-out, and any dismissal finishes the activity through
					// onDismissed.
					new MaterialDialog.Builder(this)
							.title(R.string.opt_out_dlg_title)
							.cancelable(false)
							.content(AppUtils.formatString(this, R.string.opt_out_dlg_message, name, name))
							.positiveText(DownloadUtils.getLocalizedString(this, R.string.understood))
							.negativeText(R.string.action_settings)
							.onPositive((dialog, action) -> saveOptOut(code, dialog, action))
							.dismissListener((dialog) -> {
								onDismissed(dialog);
							})
							.show();
				}
			}
			else
			{
				finish();
			}
		}
		catch (Throwable e)
		{
			// Any failure while reading extras or building the dialog is shown as a toast, and the
			// activity closes.
			AppUtils.toast(this, e.getMessage());
			finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Set before teardown so that broadcasts arriving during destruction are answered with
		// CANCELED.
		this.destroyed = true;
		super.onDestroy();
		try
		{
			unregisterReceiver(appStateReceiver);
		}
		catch (Throwable e){}
		// The stop notice is sent only when no other activity is counted and keepRunning is false.
		if (DownloadUtils.activityCount.get() <= 0 && !DownloadUtils.keepRunning)
		{
			try
			{
				if (DownloadUtils.isDownloadServiceRunning(getApplicationContext()))
				{
					DownloadUtils.startService(getApplicationContext(), new Intent(getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_main_app_stopped"));
				}
			}
			catch (Exception ignored){}
		}
	}
	
	public final void saveOptOut(String code, MaterialDialog dialog, Sentiment action)
	{
		// apply writes asynchronously; a later handleIntent for the same code finds the flag and
		// finishes at once.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit().putBoolean("noo_" + code, true).apply();
		AppUtils.toast(NotificationOptOutActivity.this, getString(R.string.noo_already_set));
	}
	
	public final void onDismissed(DialogInterface dialog)
	{
		finish();
	}
	
}
