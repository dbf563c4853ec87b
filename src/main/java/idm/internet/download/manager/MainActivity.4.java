package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.utils.AppCloseEvent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import core.AppUtils;
import core.ChoiceDialog;
import core.ConfirmDialog;
import core.PreferenceStore;
import app.core.RuntimeAnnotation;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Main screen: tabbed download list, drawer, floating action menu, and a one-second poll of the
 * download service.
 */
public class MainActivity extends MyAppCompatActivity implements FileListLoader.Listener, DownloadFilesDialog.Callback {
	public ActionBarDrawerToggle drawerToggle;
	public FloatingActionButton menuButton;
	public MaterialEditText primaryEditText;
	public MaterialEditText secondaryEditText;
	public String pendingText;
	public FloatingActionsMenu fabMenu;
	public ViewPager viewPager;
	public TabPagerAdapter pagerAdapter;
	public TabLayout tabLayout;
	public Toolbar toolbar;
	public DrawerLayout drawerLayout;
	public View menuOverlay;
	public TextPair currentTitle;
	public MaterialProgressBar progressBar;
	public TextView toolbarSubtitle;
	public TextView toolbarTitle;
	public ExecutorService executor;
	public EFloatingActionButton actionButton;
	public TextView actionText;
	public ETextView messageView;
	public ViewGroup messageContainer;
	public FileListLoader fileListLoader;
	public HistoryDatabase historyDatabase;
	public RecyclerView recyclerView;
	public final DownloadReceiver downloadReceiver = new DownloadReceiver();
	public int currentTab = 0;
	public int previousTab = -1;
	public volatile int selectedMenuId = 2131362483;
	public boolean accessRequested = false;
	public boolean accessGranted = false;
	public final AtomicInteger requestCounter = new AtomicInteger(0);
	public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	public volatile boolean stopped = false;
	public boolean hasStoragePermission = false;
	public final Timer timer = new Timer();
	public boolean pendingStart = false;
	public final AtomicBoolean appClosing = new AtomicBoolean(false);
	public final AtomicBoolean reloadPending = new AtomicBoolean(false);
	public final AtomicBoolean listLoaded = new AtomicBoolean(false);

	@RuntimeAnnotation
	public void onAppClose(AppCloseEvent event) {
		// Only records that the app is closing; nothing is torn down here.
		appClosing.set(true);
	}

	@Override
	public void onBackLongPressed() {
		// Does nothing unless the long-press preference is on; result comes back with request code
		// 120.
		if (AppUtils.getInstance(getApplicationContext()).isBackLongPressEnabled()) {
			startActivityForResult(new Intent(getApplicationContext(),
					DownloadUtils.getTargetActivity(getApplicationContext(), true)).putExtra("reordered", true)
					.putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: drawer first, then the expanded FAB menu, then an open sub view, and only
		// then exit.
		if (drawerLayout.isDrawerOpen(8388611)) {
			drawerLayout.closeDrawer(8388611);
		} else if (fabMenu.isExpanded()) {
			fabMenu.collapse();
		} else if (!drawerToggle.isDrawerIndicatorEnabled()) {
			closeSubView();
		} else {
			handleExit(false);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Counted before the close_app check, so an instance that finishes at once is still
		// counted.
		DownloadUtils.activityCount.incrementAndGet();
		Intent intent = getIntent();
		boolean fallbackAutoStart = false;
		// With close_app set, the activity finishes before any layout, timer, receiver or bus is
		// set up.
		if (intent != null && getIntent().getBooleanExtra("close_app", false)) {
			finish();
			DownloadUtils.exitApp();
			return;
		}
		prepareLaunch();
		stopped = false;
		// A failed injection is only printed; onCreate carries on, and anything injected may stay
		// unset.
		try {
			BrowserApp.getAppComponent().inject(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		setContentView(2131558445);
		toolbar = (Toolbar) findViewById(com.ironsource.adapters.aps.R.id.toolbar);
		toolbarTitle = (TextView) findViewById(2131364063);
		toolbarSubtitle = (TextView) findViewById(2131363963);
		Integer toolbarTextColor = AppUtils.getInstance(getApplicationContext()).getToolbarTextColor(null);
		if (toolbarTextColor != null) {
			toolbarTitle.setTextColor(toolbarTextColor.intValue());
			toolbarSubtitle.setTextColor(toolbarTextColor.intValue());
		}
		messageView = (ETextView) findViewById(2131363498);
		messageContainer = (ViewGroup) findViewById(2131363505);
		actionText = (TextView) findViewById(2131362737);
		recyclerView = (RecyclerView) findViewById(2131363507);
		// From API 33 on, WRITE_EXTERNAL_STORAGE is not checked and storage is taken as granted;
		// below it, 0 is PERMISSION_GRANTED.
		if (Build.VERSION.SDK_INT < 33) {
			hasStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
		} else {
			hasStoragePermission = true;
		}
		try {
			// Access is requested only when not already granted. Any exception leaves both flags
			// false, so the toolbar gets no click listener.
			if (!(accessGranted = AppUtils.hasAccessPermission(this))) {
				accessRequested = AppUtils.requestAccessPermission(this, 30249, requestCounter);
			}
		} catch (Throwable e) {}
		// The current value is the fallback when no menu id has been saved.
		selectedMenuId = DownloadUtils.getSavedMenuId(getApplicationContext(), selectedMenuId);
		fileListLoader = new FileListLoader(this, this);
		actionText.setTextColor(getResources().getColor(sg.bigo.ads.R.color.white));
		MainActivity activity = this;
		actionText.setOnClickListener(clickedView -> activity._lambda$onCreate$0(clickedView));
		drawerLayout = (DrawerLayout) findViewById(2131362572);
		applyTitle(currentTitle = createTitle(getString(2131953177)));
		fabMenu = (FloatingActionsMenu) findViewById(2131363472);
		setSupportActionBar(toolbar);
		// Polls the download service state once a second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// The first run is immediate (delay 0) and runs on the Timer thread, not the
					// UI thread.
					if (MainActivity.accessService(MainActivity.this) != null) {
						try {
							MainActivity activity = MainActivity.this;
							MainActivity.accessHandleServiceState(activity, MainActivity.accessService(activity).getState());
						} catch (DeadObjectException e) {
							MainActivity.accessSetService(MainActivity.this, null);
						} catch (RemoteException e) {}
					} else if (DownloadUtils.isServiceRunning(MainActivity.this.getApplicationContext())) {
						MainActivity.accessBindService(MainActivity.this);
					} else if (MainActivity.accessReloadPending(MainActivity.this).get()) {
						MainActivity.accessReloadPending(MainActivity.this).set(false);
						MainActivity.accessReloadList(MainActivity.this);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 0L, 1000L);
		initDrawerViews();
		// Which toolbar click handler is used depends on whether access was just requested or
		// already granted.
		if (accessRequested) {
			toolbar.setOnClickListener(clickedView -> activity._lambda$onCreate$1(clickedView));
		} else if (accessGranted) {
			toolbar.setOnClickListener(clickedView -> activity._lambda$onCreate$2(clickedView));
		}
		IntentFilter filter = new IntentFilter("idm.internet.download.manager:action_download_broad_cast");
		filter.addAction("idm.internet.download.manager:action_download_broad_cast_multi");
		filter.addAction("idm.internet.download.manager:action_download_state_broad_cast");
		filter.addAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
		filter.addAction("idm.internet.download.manager:action_check_app_running_state");
		filter.addAction("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND");
		filter.addAction("idm.internet.download.manager:action_service_started");
		filter.addAction("idm.internet.download.manager:action_service_stopped");
		filter.addAction("idm.internet.download.manager:action_exit_app_ui");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
		filter.addAction("idm.internet.download.manager:ACTION_TRACKER_REPLACED");
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_REMOVED");
		filter.addAction("android.intent.action.MEDIA_EJECT");
		filter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
		filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		ActionBarDrawerToggle toggle = (drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 2131953200,
				2131953199) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				try {
					// The menu item is tinted only in drawer mode, not while a sub view is
					// showing.
					if (isDrawerIndicatorEnabled()) {
						MainActivity activity = MainActivity.this;
						MainActivity.accessTintMenuItem(activity, MainActivity.accessFindMenuItem(activity, 2131361870), AppUtils.getMenuIconColor());
					}
				} catch (Throwable e) {}
				MainActivity.accessDrawerMenu(MainActivity.this).refresh();
				if (MainActivity.accessPendingChanges(MainActivity.this) != null && MainActivity.accessPendingChanges(MainActivity.this).hasChanges()) {
					// The change flag is cleared before the reload starts, so one batch of changes
					// gives one reload.
					MainActivity.accessPendingChanges(MainActivity.this).setChanged(false);
					new DownloadListReloadTask(true, false).execute();
				}
			}

			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				MainActivity.accessDrawerMenu(MainActivity.this).refresh();
			}
		});
		drawerLayout.addDrawerListener(toggle);
		drawerToggle.syncState();
		// The toggle's own listener is captured before it is replaced, so onNavigationClicked can
		// still call it.
		View.OnClickListener toolbarNavigationClickListener = drawerToggle.getToolbarNavigationClickListener();
		drawerToggle.setToolbarNavigationClickListener(clickedView -> activity.onNavigationClicked(toolbarNavigationClickListener, clickedView));
		progressBar = (MaterialProgressBar) findViewById(2131363659);
		actionButton = (EFloatingActionButton) findViewById(2131362684);
		menuOverlay = findViewById(2131363581);
		Integer overlayColor = AppUtils.getInstance(getApplicationContext()).getOverlayColor();
		if (overlayColor != null) {
			menuOverlay.setBackgroundColor(overlayColor);
		}
		menuButton = (FloatingActionButton) findViewById(2131361866);
		View secondaryMenuButton = (FloatingActionButton) findViewById(2131361861);
		View tertiaryMenuButton = (FloatingActionButton) findViewById(2131361863);
		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				MainActivity.accessMenuOverlay(MainActivity.this).setVisibility(0);
			}

			@Override
			public void onMenuCollapsed() {
				MainActivity.accessMenuOverlay(MainActivity.this).setVisibility(8);
			}
		});
		menuOverlay.setOnClickListener(clickedView -> activity._lambda$onCreate$4(clickedView));
		actionButton.setOnClickListener(clickedView -> activity.onActionButtonClicked(clickedView));
		actionButton.setOnLongClickListener(clickedView -> activity.onActionButtonLongClicked(clickedView));
		menuButton.setOnClickListener(clickedView -> activity._lambda$onCreate$7(clickedView));
		secondaryMenuButton.setOnClickListener(clickedView -> activity._lambda$onCreate$8(clickedView));
		tertiaryMenuButton.setOnClickListener(clickedView -> activity.onMenuButtonClicked(clickedView));
		viewPager = (ViewPager) findViewById(2131364180);
		tabLayout = (TabLayout) findViewById(2131363990);
		Integer tabBackgroundColor = AppUtils.getInstance(getApplicationContext()).getTabBackgroundColor();
		Integer tabIndicatorColor = AppUtils.getInstance(getApplicationContext()).getTabIndicatorColor();
		Integer tabSelectedTextColor = AppUtils.getInstance(getApplicationContext()).getTabSelectedTextColor();
		Integer tabTextColor = AppUtils.getInstance(getApplicationContext()).getTabTextColor();
		if (tabBackgroundColor != null) {
			tabLayout.setBackgroundColor(tabBackgroundColor);
		}
		// When only one tab text colour is set, the other falls back to a fixed resource colour
		// (normal, selected).
		if (tabSelectedTextColor != null || tabTextColor != null) {
			if (tabSelectedTextColor == null) {
				tabLayout.setTabTextColors(tabTextColor.intValue(), getResources().getColor(sg.bigo.ads.R.color.white));
			} else if (tabTextColor == null) {
				tabLayout.setTabTextColors(getResources().getColor(2131100748), tabSelectedTextColor.intValue());
			} else {
				tabLayout.setTabTextColors(tabTextColor.intValue(), tabSelectedTextColor.intValue());
			}
		}
		if (tabIndicatorColor != null) {
			tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
		}
		TabPagerAdapter adapter = pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				try {
					// The exception is ignored when the menu item is not there yet.
					MainActivity.accessFindMenuItem(MainActivity.this, 2131362035).collapseActionView();
				} catch (Exception e) {}
				MainActivity.accessClearSelection(MainActivity.this);
				MainActivity.accessSetCurrentTab(MainActivity.this, tab.getPosition());
				MainActivity.accessDrawerMenu(MainActivity.this).refresh();
				MainActivity.accessViewPager(MainActivity.this).setCurrentItem(tab.getPosition());
				MainActivity.accessPagerAdapter(MainActivity.this).refreshTabs();
				try {
					// Until the list has loaded once, selecting the page with id "8" marks its
					// fragment and forces a reload.
					if (!MainActivity.accessListLoaded(MainActivity.this).get()) {
						TabFragment fragment = MainActivity.accessPagerAdapter(MainActivity.this).getFragment(tab.getPosition());
						if (fragment != null && MainActivity.accessPagerAdapter(MainActivity.this).getPageId(tab.getPosition()).equals("8")) {
							fragment.setReloadNeeded(true);
							MainActivity.accessReloadList(MainActivity.this);
						}
					}
				} catch (Throwable e) {}
				MainActivity.accessUpdateTabViews(MainActivity.this);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
		});
		registerReceiverSafe(downloadReceiver, filter);
		loadInitialState();
		PreferenceStore preferences = AppUtils.getPreferences(getApplicationContext());
		// No language chosen yet: ask for one before anything else starts.
		if (AppUtils.isBlank(preferences.getString("idm_pref_language"))) {
			new ChoiceDialog.Builder(this).setCancelable(false).setTitle(getString(2131952888))
					.setItems(getResources().getStringArray(2130903053))
					.setSingleChoice(0, (dialog, itemView, index, text) -> onLanguageSelected(dialog, itemView, index, text))
					.setPositiveText(getString(2131953690)).setOnPositive((dialog, action) -> activity.onLanguageConfirmed(preferences, dialog, action)).show();
		} else {
			// An incoming intent is handled only once a download folder is set.
			if (!AppUtils.isBlank(AppUtils.getInstance(getApplicationContext()).getDownloadFolder())) {
				handleIntent(getIntent());
			}
			boolean dialogShown = false;
			try {
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setThresholds(5, 3, 6, 4);
				confirmDialog.setTitle(getString(2131953525));
				confirmDialog.setMessage(getString(2131953524, getString(2131953177)));
				confirmDialog.setPositiveText(getString(2131953938));
				confirmDialog.setNegativeText(getString(2131952894));
				confirmDialog.setNeutralText("");
				// The startup below runs only when no dialog is shown, storage is granted and a
				// download folder is set.
				dialogShown = confirmDialog.showIfNeeded();
				if (!dialogShown && hasStoragePermission && !TextUtils.isEmpty(AppUtils.getInstance(getApplicationContext()).getDownloadFolder())) {
					// With auto start on, startup is deferred via pendingStart instead of running
					// now.
					if (AppUtils.getInstance(getApplicationContext()).isAutoStartEnabled()) {
						pendingStart = true;
					} else {
						runStartupTasks();
					}
				}
			} catch (Exception e) {}
			new SettingsSaveTask(true).setShowDialog(true)
					.setAutoStart(!dialogShown && AppUtils.getInstance(getApplicationContext()).isAutoStartEnabled() && !pendingStart ? true : fallbackAutoStart).execute();
		}
		registerBus();
	}
}
