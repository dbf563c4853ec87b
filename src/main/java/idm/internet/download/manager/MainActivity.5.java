package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.core.AppUtils;
import app.core.PrefEntry;
import app.core.PreferenceReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Main download list screen. It receives item events from ItemAdapter and file-load results from
 * DownloadFilesDialog. The menu and the background work are rebuilt and torn down here.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {
    public DrawerLayout drawerLayout;
    public FloatingActionsMenu fabMenu;

    public Toolbar toolbar;

    public ExecutorService executor;

    public ItemAdapter downloadListAdapter;

    public final DownloadReceiver downloadReceiver = new DownloadReceiver();

    public final ConcurrentHashMap pendingDownloads = new ConcurrentHashMap<>();

    // Id of the menu item shown as checked
    public volatile int checkedSortId = 2131362483;

    /**
     * Each executor is single-threaded, so its tasks run one at a time in the order they were
     * submitted. Both are shut down in onDestroy.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    /**
     * Volatile so that work on other threads sees the teardown. onDestroy sets it before anything
     * else.
     */
    public volatile boolean destroyed = false;

    public final ActivityStateTracker activityStateTracker = new ActivityStateTracker(null);
    public final AtomicBoolean handled = new AtomicBoolean(false);
    public final Map menuItemsById = new HashMap<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a re-inflation from adding a second copy of every item.
        if (menu != null) {
            menu.clear();
        }

        getMenuInflater().inflate(R.menu.menu_main, menu);
        try {
            // The index is rebuilt on every inflation so ids from an older menu never linger. Only
            // top-level items and their direct sub-items are indexed. A failure part way through
            // leaves the map partly filled, which is why every lookup below is null-checked.
            menuItemsById.clear();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                menuItemsById.put(item.getItemId(), item);
                if (item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subItem = subMenu.getItem(j);
                        menuItemsById.put(subItem.getItemId(), subItem);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        MenuItem selectItem = findMenuItem(R.id.menu_select_mode);
        if (selectItem != null) {
            selectItem.setTitle(getBoldString(R.string.ads_ts, new CharSequence[]{getString(R.string.dl_label)}));
        }
        MenuItem showHiddenItem = findMenuItem(R.id.menu_show_hidden);
        if (showHiddenItem != null) {
            showHiddenItem.setTitle(TextUtils.concat(getString(R.string.menu_show_hidden), " + ", getString(R.string.mute_hidden)));
        }
        Integer iconColor = AppUtils.getPrefs(getApplicationContext()).getIconColor();
        if (iconColor != null) {
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_search), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_stop), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_pause), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_add), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_select_all), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_clear_all), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_delete), iconColor);
            DownloadUtils.tintMenuIcon(findMenuItem(R.id.menu_rename), iconColor);
        }
        updateMenuCounts();
        setMenuItemEnabled(findMenuItem(R.id.menu_advanced), isAdvancedMode());
        setMenuItemEnabled(findMenuItem(R.id.menu_download_all), AppUtils.getBooleanSetting(getApplicationContext()));
        // Inflating resets checked state, so the remembered sort item is checked again here.
        MenuItem currentItem = findMenuItem(checkedSortId);
        if (currentItem != null) {
            currentItem.setChecked(true);
        }
        boolean hasFeature = AppUtils.hasFeature();
        // Runs after tinting and the count update, so a missing feature always leaves "add"
        // disabled.
        if (!hasFeature) {
            setMenuItemEnabled(findMenuItem(R.id.menu_add), false);
        }

        MenuItem searchMenu = findMenuItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        EditText editText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
        ImageView closeButton = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
        Integer textColor = AppUtils.getPrefs(getApplicationContext()).getTextColor();
        if (textColor != null) {
            AppUtils.tintEditText(editText, textColor);
        }
        try {
            // If color resolution throws, the search text keeps its default colors.
            Integer resolveColor = (Integer) AppUtils.resolveColor(iconColor, null);
            if (resolveColor != null) {
                if (closeButton != null) {
                    closeButton.setColorFilter(resolveColor);
                }
                if (editText != null) {
                    editText.setTextColor(resolveColor);
                    // hint uses the text color at half opacity
                    editText.setHintTextColor(resolveColor & 0x80ffffff);
                }
            }
        } catch (Throwable ignored) {
        }
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.ic_cancel_white_24dp);
            closeButton.setOnClickListener(v -> onSearchClear(searchMenu, v));
        }
        if (editText != null) {
            editText.setHint(R.string.menu_search);
            // Skipped when an icon color exists, because the hint color was already set from the
            // resolved color. The mask keeps RGB and ANDs alpha with 0x80. For example, 0xFF336699
            // becomes 0x80336699. Any alpha below 0x80 becomes 0, which makes the hint invisible.
            if (iconColor == null) {
                editText.setHintTextColor(editText.getCurrentTextColor() & 0x80ffffff);
            }
        } else {
            searchView.setQueryHint(getString(com.ironsource.adapters.aps.R.string.search_hint));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A null or empty query is stored as "". Anything else is stored lowercased, and
                // the list is refiltered on every keystroke. Returning true marks the event as
                // handled.
                MainActivity.setSearchQuery(MainActivity.this, AppUtils.isEmpty(newText) ? "" : newText.toLowerCase());
                MainActivity.getDownloadAdapter(MainActivity.this).filterDownloads(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                MainActivity.setSearchQuery(MainActivity.this, AppUtils.isEmpty(query) ? "" : query.toLowerCase());
                MainActivity.getDownloadAdapter(MainActivity.this).filterDownloads(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }
        });
        searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While search is open, the query starts empty and the list actions are hidden.
                MainActivity.setSearchQuery(MainActivity.this, "");
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_add), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_pause), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_stop), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_clear_all), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_select_all), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_delete), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItemIn(MainActivity.this, R.id.menu_rename), false);
                MainActivity.getDownloadAdapter(MainActivity.this).clearDownloadFilter(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                MainActivity.setSearchQuery(MainActivity.this, "");
                MainActivity.clearSearch(MainActivity.this);
                return true;
            }
        });
        // Runs last, after every item has been tinted, enabled and wired.
        applyMenuState(true, false);
        refreshToolbar(true);
        return true;
    }


    @Override
    public void onDestroy() {
        // Set first so background work stops treating the activity as live before teardown begins.
        destroyed = true;
        DownloadUtils.activeCount.decrementAndGet();
        try {
            // Throws if the receiver was never registered. That case is ignored so teardown
            // continues.
            unregisterReceiver(downloadReceiver);
        } catch (Throwable ignored) {
        }
        unregisterBus();
        super.onDestroy();
        try {
            pendingDownloads.clear();
        } catch (Throwable ignored) {
        }
        try {
            menuItemsById.clear();
        } catch (Throwable ignored) {
        }
        activityStateTracker.releaseTracking();
        releaseResources();
        try {
            ItemAdapter itemAdapter = downloadListAdapter;
            HashMap entries = null;
            // Entries are snapshotted and saved only once the adapter has loaded. Otherwise
            // entries stays null and the service intent carries no "items" extra.
            if (itemAdapter != null && itemAdapter.isLoaded()) {
                downloadListAdapter.setSaving(false);
                Collection<PrefEntry> toCopy = AppUtils.getEntryStore(getApplicationContext()).loadEntries();
                HashMap mapCopy = new HashMap(toCopy.size());
                for (PrefEntry entry : toCopy) {
                    // An entry that fails to copy is skipped, and the rest are still saved.
                    try {
                        mapCopy.put(entry.getKey(), entry.getValue());
                    } catch (Throwable ignored) {
                    }
                }
                AppUtils.getPrefs(getApplicationContext()).saveEntries(getApplicationContext(), new PreferenceReader(mapCopy));
                entries = mapCopy;
            }
            // The service is told the main screen stopped only while downloads are active.
            if (DownloadUtils.hasActiveDownloads(getApplicationContext())) {
                Intent serviceIntent = new Intent(getApplicationContext(), DownloadService.class);
                serviceIntent.setAction("idm.internet.download.manager:action_main_app_stopped");
                if (entries != null) {
                    serviceIntent.putExtra("items", entries);
                }
                DownloadUtils.startServiceCompat(getApplicationContext(), serviceIntent);
            }
        } catch (Throwable ignored) {
        }
        try {
            // shutdown() lets queued tasks finish and does not interrupt running ones.
            workExecutor.shutdown();
            ioExecutor.shutdown();
            ExecutorService service = executor;
            if (service != null) {
                service.shutdown();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onFinish(boolean shouldDelete) {
        // Settings are saved only when shouldDelete is true.
        if (shouldDelete) {
            new SettingsSaveTask(false, false).execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The MENU key-down is consumed so that key-up alone handles the key instead of the
        // default options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // MENU collapses the FAB menu, then toggles the start drawer. If either view is still
        // null, the exception is swallowed and the key still counts as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                if (fabMenu.isExpanded()) {
                    fabMenu.collapse();
                }
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // close_app takes precedence over reordered. Either one returns before the URL
            // handling below.
            if (intent.getBooleanExtra("close_app", false)) {
                finish();
                DownloadUtils.exitApp();
                return;
            } else if (intent.getBooleanExtra("reordered", false)) {
                try {
                    // With animations turned off, a fade transition replaces the default one.
                    if (!AppUtils.getPrefs(getApplicationContext()).isAnimationEnabled()) {
                        MyAppCompatActivity.animating.set(true);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } catch (Throwable ignored) {
                }
                new SettingsSaveTask(false).execute();
                return;
            }
        }
        // A null intent also reaches this check. handleIntent is called only when a last URL is
        // stored.
        if (!AppUtils.isEmpty(AppUtils.getPrefs(getApplicationContext()).getLastUrl())) {
            handleIntent(intent);
        }
    }

}
