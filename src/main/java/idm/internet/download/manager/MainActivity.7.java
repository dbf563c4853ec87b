package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.bus.AppEvent;
import acr.browser.lightning.utils.ProxyChangeEvent;
import acr.browser.lightning.utils.RecreateDownloadListEvent;
import acr.browser.lightning.utils.Refresh1DMSettingsEvent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import app.core.AppSettings;
import app.core.AppUtils;
import app.core.JsonHelper;
import app.core.PreferenceReader;
import app.core.RuntimeAnnotation;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener
{
	public String pendingTag;

	public ViewPager viewPager;

	public DownloadPagerAdapter pagerAdapter;

	public ItemAdapter itemAdapter;

	public final ConcurrentHashMap fileTypeMap = new ConcurrentHashMap<>();

	private static final int STORAGE_PERMISSION_REQUEST_CODE = 125;

	public boolean awaitingStoragePermission = false;

	private static final int NETWORK_PERMISSION_REQUEST_CODE = 149;

	private static final int POST_NOTIFICATION_PERMISSION_REQUEST_CODE = 156;

	public boolean restartPending = false;

	public final ActivityStateTracker eventListener = new ActivityStateTracker(null);

	public boolean forceReload = false;

	public final AtomicBoolean resumeReload = new AtomicBoolean(false);

	public final AtomicBoolean refreshSettings = new AtomicBoolean(false);

	public final AtomicBoolean recreateList = new AtomicBoolean(false);

	public Integer savedRequestedOrientation = null;

	public Integer savedOrientation = null;

	private static final long DELAY_TIME_IN_MILLISECONDS = 1000L;

	@Override
	public void onPause()
	{
		eventListener.unregister();
		super.onPause();
	}

	@RuntimeAnnotation
	public void onRecreateDownloadList(RecreateDownloadListEvent recreateDownloadListEvent)
	{
		recreateList.set(true);
	}

	@RuntimeAnnotation
	public void onRefreshIDMSettings(Refresh1DMSettingsEvent refresh1DMSettingsEvent)
	{
		refreshSettings.set(true);
	}

	/**
	 * A notification-permission result does not depend on the grant: storage setup continues
	 * either way. For the storage and network codes, one granted entry is enough. An empty or null
	 * result array, as from a cancelled request, counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == POST_NOTIFICATION_PERMISSION_REQUEST_CODE)
		{
			AppSettings settings = AppUtils.getSettings(getApplicationContext());
			Runnable runnable = createRunnable(settings);
			// A null runnable means storage access is already granted or not needed, so there is
			// nothing to run.
			if (!deferTask(settings, runnable) && (runnable != null))
				runnable.run();
			return;
		}
		if ((requestCode == STORAGE_PERMISSION_REQUEST_CODE) || (requestCode == NETWORK_PERMISSION_REQUEST_CODE))
		{
			if ((permissions != null) && (grantResults != null))
			{
				int index = 0, length = permissions.length;
				while (index < length)
				{
					if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
					{
						// The storage request is repeated only while a flow is waiting for it. The
						// second argument says whether the grant came from the network request
						// code.
						if (awaitingStoragePermission)
							requestStorageAccess(false, (requestCode == NETWORK_PERMISSION_REQUEST_CODE));
						return;
					}
					++index;
				}
			}
			Context appContext = getApplicationContext();
			AppUtils.showToast(appContext, getString(R.string.FPermissionDenied));
			// A denied network request with folder setup still pending forces a reload, so the
			// folder setup runs without the permission.
			if (requestCode == NETWORK_PERMISSION_REQUEST_CODE)
			{
				AppSettings settings = AppUtils.getSettings(appContext);
				if (settings.isFolderSetupPending())
				{
					forceReload = true;
					handleDownloadPermission(false);
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before reloading so that one request causes one reload. This path
		// returns before the listener is registered and the pages are refreshed.
		if (resumeReload.get())
		{
			resumeReload.set(false);
			reloadDownloads(true);
			return;
		}
		// Paired with unregister in onPause, so events are only handled while the activity is in
		// front.
		eventListener.register();
		refreshNavigation();
		if (pagerAdapter != null)
			pagerAdapter.refreshPages();
		// Set by the settings-refresh event while paused and consumed here once.
		if (refreshSettings.get())
		{
			refreshSettings.set(false);
			new DownloadListReloadTask(true, true).execute();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The values come from saveOrientationStateOnAppMinimize and are cleared below, so they
		// apply to a single restart only.
		if (savedOrientation != null)
		{
			int currentOrientation = getResources().getConfiguration().orientation;
			// The Integer is unboxed for this comparison. The saved orientation is only reapplied
			// when the screen came back in a different orientation.
			if (savedOrientation != currentOrientation)
			{
				setRequestedOrientation(savedOrientation);
				// If the activity had requested a different orientation mode, that mode is put
				// back after 1000 ms, once the forced orientation has taken effect.
				if ((savedRequestedOrientation != null) && (!savedOrientation.equals(savedRequestedOrientation)))
				{
					final int orientationToReset = savedRequestedOrientation;
					JsonHelper.getInstance().postDelayed(() -> applyOrientation(orientationToReset), DELAY_TIME_IN_MILLISECONDS);
				}
			}
		}
		savedOrientation = null;
		savedRequestedOrientation = null;
	}

	@RuntimeAnnotation
	public void saveOrientationStateOnAppMinimize(AppEvent.Minimized minimized)
	{
		savedOrientation = getResources().getConfiguration().orientation;
		savedRequestedOrientation = getRequestedOrientation();
	}

	@Override
	public void showAddDialog(DownloadInfo info, List items, String selection, boolean quickAdd)
	{
	}

	@Override
	public void setNavigationTitle()
	{
		updateTitle(true);
	}

	@Override
	public void onItemClicked(ItemAdapter adapter, SettingsItem item)
	{
		selectNavItem(item.getId(), getCategoryType(item.getId()), true, true);
	}

	@Override
	public void onSpinnerChanged(ItemAdapter adapter, SettingsItem item, MaterialBetterSpinner spinner)
	{
		if ("idm_pref_theme".equals(item.getKey()) || "idm_pref_language".equals(item.getKey()))
		{
			Context appContext = getApplicationContext();
			AppUtils.applyTheme(appContext, true);
			DownloadUtils.refreshAppearance(appContext);
		}
	}

	@Override
	public boolean onSeekBarTouch(ItemAdapter adapter, SeekBar seekBar, MotionEvent event)
	{
		// Without a parent there is nothing to stop intercepting, so the touch is left unhandled.
		if (seekBar.getParent() == null)
			return false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The parent stops taking the gesture, such as a pager swipe, while the bar is
				// dragged. ACTION_UP hands it back.
				seekBar.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				seekBar.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		seekBar.onTouchEvent(event);
		return true;
	}

	@Override
	public void onItemChanged(ItemAdapter adapter, SettingsItem item)
	{
		// Each branch applies the change and then enables or disables the dependent rows.
		if ("idm_pref_smart_download".equals(item.getKey()))
		{
			if (item.isChecked())
				DownloadUtils.enableSmartDownload(this);
		}
		else if ("idm_pref_disable_cataloguing".equals(item.getKey()))
			AppUtils.getSettings(getApplicationContext()).setCatalogingDisabled(item.isChecked());
		else if ("disable_torrent".equals(item.getKey()))
		{
			if (AppUtils.isEnabled())
			{
				AppUtils.setTorrentEnabled(!item.isChecked());
				if (item.isChecked())
				{
					if (adapter.isItemEnabled("nav_torrent_selection", true))
					{
						// If the torrent filter is selected when it is removed, selection moves to
						// the "all" filter first.
						if ("nav_torrent_selection".equals(itemAdapter.getSelectedKey()))
							selectNavItem(itemAdapter.resolveKey("nav_all_selection"), 1, false, false);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					SettingsItem navItem = SettingsItem.create("nav_torrent_selection", buildSummary(getString(R.string.FTorrentsOnly), limitValues(fileTypeMap.values(), 8)), isDarkTheme() ? R.drawable.torrent_files_d_dark : R.drawable.torrent_files_d);
					navItem.setChecked(AppUtils.getPreferences(getApplicationContext()).getBoolean(navItem.getId(), true));
					adapter.insertItem("idm_pref_show_file_types_filter", "nav_all_selection", navItem, true);
				}
				adapter.setItemChecked("seed_finished_torrent", !item.isChecked());
				adapter.setItemChecked("sequential_download", !item.isChecked());
				adapter.setItemChecked("folder_view_default", !item.isChecked());
				// Upload limiting stays enabled only while torrents are on and an upload limit is
				// set.
				adapter.setItemChecked("idm_pref_up_speed_limit", !item.isChecked() ? AppUtils.getSettings(getApplicationContext()).isUploadLimited() : false);
				setNavigationTitle();
			}
		}
		else if ("idm_pref_speed_limiter".equals(item.getKey()))
		{
			AppUtils.getSettings(getApplicationContext()).setSpeedLimiterEnabled(item.isChecked());
			adapter.setItemChecked("idm_pref_speed_limit", item.isChecked());
			adapter.setItemChecked("idm_pref_up_speed_limit", item.isChecked() ? AppUtils.isUploadLimitSupported() : false);
			adapter.setItemChecked("idm_pref_speed_limiter_cascade", item.isChecked());
		}
		else if ("idm_pref_proxy".equals(item.getKey()))
		{
			AppUtils.getSettings(getApplicationContext()).setProxyEnabled(item.isChecked(), true);
			DownloadUtils.sendEvent(getApplicationContext(), new ProxyChangeEvent());
		}
		else if ("folsystm".equals(item.getKey()))
		{
			adapter.setItemChecked("idm_pref_theme", !item.isChecked());
			Context appContext = getApplicationContext();
			// A candidate preference set carries the new "folsystm" value. The appearance is only
			// refreshed if the theme change it implies is allowed.
			PreferenceReader newValues = new PreferenceReader(AppUtils.buildPreferenceArgs("idm_pref_theme", AppUtils.getPreferences(appContext).getString("idm_pref_theme"), "folsystm", String.valueOf(item.isChecked())));
			if (AppUtils.getSettings(getApplicationContext()).isThemeChangeAllowed(appContext, newValues))
				DownloadUtils.refreshAppearance(appContext);
		}
	}

	@Override
	public void onItemAction(ItemAdapter adapter, SettingsItem item)
	{
		if ("nav_download_location_selection".equals(item.getId()))
		{
			try
			{
				AppUtils.openLocation(this, AppUtils.getSettings(getApplicationContext()).getDownloadLocation());
			}
			catch (Exception error)
			{
				AppUtils.showToast(this, error.getMessage());
			}
		}
	}

	@Override
	public void onBindSummary(ItemAdapter adapter, SettingsItem item, TextView summaryView)
	{
		if ("idm_pref_download_count".equals(item.getKey()))
		{
			// The stored value is zero-based. A stored 2 shows as 3 concurrent downloads, and the
			// part count below works the same way.
			item.setSummary(TextUtils.concat(getString(R.string.FConcurrentDownloads), " ", String.valueOf(item.getIntValue() + 1)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_download_part".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FPartValue, String.valueOf(item.getIntValue() + 1)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_speed_limit".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FSpeedLimiterSummary, AppUtils.formatSpeed(this, item.getIntValue(), false)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_up_speed_limit".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FUploadLimitSummary, AppUtils.formatSpeed(this, item.getIntValue(), true)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_battery_limit".equals(item.getKey()))
		{
			// Zero means no limit and shows as disabled. 20 shows as "20%".
			item.setSummary(getString(R.string.FBatteryLimiterSummary, item.getIntValue() > 0 ? new StringBuilder().append(item.getIntValue()).append("%").toString() : getString(R.string.FDisabled)));
			summaryView.setText(item.getSummary());
		}
	}

	public final boolean getBooleanElement(Element rootElement, String name, boolean keepValue)
	{
		// getElementsByTagName searches every descendant, and only the first match in document
		// order is read.
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
		{
			String textValue = childNodes.item(0).getTextContent();
			// Matching is case-insensitive. Text other than true or false, such as "yes" or "1",
			// returns keepValue.
			if (textValue.equalsIgnoreCase("true"))
				return true;
			else if (textValue.equalsIgnoreCase("false"))
				return false;
		}
		return keepValue;
	}

	public final Runnable createRunnable(AppSettings settings)
	{
		Runnable runnable = null;
		// Null is returned unless permission is required and not yet granted. Callers must check
		// for it.
		if (settings.needsDownloadPermission() && !DownloadUtils.hasStoragePermission(getApplicationContext()))
			runnable = () -> runPendingTask(settings);
		return runnable;
	}

	// Maps a navigation id to its category: 1 for file types, 2 for time ranges, 0 otherwise
	public final int getCategoryType(String itemId)
	{
		// Null and empty ids both map to 0.
		if (TextUtils.isEmpty(itemId))
			return 0;
		switch (itemId)
		{
			case "nav_photo_selection":
			case "nav_other_selection":
			case "nav_compressed_selection":
			case "nav_video_selection":
			case "nav_subtitle_selection":
			case "nav_torrent_selection":
			case "nav_document_selection":
			case "nav_all_selection":
			case "nav_program_selection":
			case "nav_music_selection":
				return 1;
			case "nav_month_selection":
			case "nav_year_selection":
			case "nav_week_selection":
			case "nav_today_selection":
			case "nav_all_time_selection":
				return 2;
		}
		return 0;
	}

	public final int getIntElement(Element rootElement, String name, int keepValue)
	{
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
			return AppUtils.parseIntOr(childNodes.item(0).getTextContent(), keepValue);
		return keepValue;
	}

	public final double getDoubleElement(Element rootElement, String name, double keepValue)
	{
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
			return AppUtils.parseDoubleOr(childNodes.item(0).getTextContent(), keepValue);
		return keepValue;
	}
}
