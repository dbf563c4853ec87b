package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.dialog.DataUsageDialog;
import acr.browser.lightning.view.DismissListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;
import carbon.widget.RadioButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ETextView;

import app.core.TooltipSequence;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.RadioClickListener;
import app.core.AppUtils;
import app.core.TooltipBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import me.zhanghai.android.materialprogressbar.R;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadActions.FinishCallback {
    public ActionBarDrawerToggle drawerToggle;
    public FloatingActionButton addDownloadFab;
    public String currentFilter;
    public FloatingActionsMenu fabMenu;
    public ViewPager viewPager;
    public DownloadPagerAdapter pagerAdapter;
    public Toolbar toolbar;
    public View rootView;
    public TextPair savedTitle;
    public ExecutorService backgroundExecutor;
    public EFloatingActionButton secondaryFab;
    public TextView statusText;
    public ETextView hintText;
    public ItemAdapter itemAdapter;
    public HistoryDatabase historyDatabase;
    public RecyclerView recyclerView;
    public DownloadServiceConnection serviceConnection;
    public DownloadService2 downloadService;
    /**
     * Both maps are raw types. downloadMap holds DownloadInfo keyed by ۦۛ۠(), and progressMap
     * holds IntegerPair keyed by ۦۘۢ().
     */
    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap progressMap = new ConcurrentHashMap<>();
    public int totalCount = 0;
    public int selectedPosition = -1;
    public volatile int selectedNavId = 2131362483;
    public boolean loaded = false;
    /**
     * All pending-refresh work goes through this one thread, in submission order.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public final EventListener eventListener = new EventListener(null);
    public final Timer refreshTimer = new Timer();
    public boolean tutorialPending = false;
    public final AtomicBoolean exiting = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);

    public static class TextPair {
        public CharSequence first;
        public CharSequence second;

        /**
         * With this constructor, second stays null, so readers of getSecond must allow for that.
         */
        public TextPair(CharSequence s1) {
            this.first = s1;
        }

        public TextPair(CharSequence s1, CharSequence s2) {
            this.first = s1;
            this.second = s2;
        }

        public CharSequence getFirst() {
            return first;
        }

        public CharSequence getSecond() {
            return second;
        }
    }

    public void showStorageDialog(boolean firstTime, boolean restart) {
        View view = getLayoutInflater().inflate(2131559078, null);
        RadioButton sdCardRadio = (RadioButton) view.findViewById(2131363602);
        RadioButton usbRadio = (RadioButton) view.findViewById(2131362677);
        RadioButton customRadio = (RadioButton) view.findViewById(2131362475);
        CheckBox disableCatalogCheckBox = (CheckBox) view.findViewById(2131362537);
        ETextView sdCardNotification = (ETextView) view.findViewById(2131363529);

        disableCatalogCheckBox.setChecked(AppUtils.getSettings(getApplicationContext()).isCataloguingDisabled());

        usbRadio.setText(getString(2131952588) + "/USB OTG");

        boolean otgMissing = AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getOtgPath(false));
        boolean otgAvailable = !otgMissing;
        boolean sdCardMissing = AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getSdCardPath(false));
        boolean sdCardAvailable = !sdCardMissing;
        if (otgMissing) {
            usbRadio.setVisibility(View.GONE);
        }
        if (sdCardMissing) {
            sdCardRadio.setVisibility(View.GONE);
            sdCardNotification.setVisibility(View.GONE);
        } else {
            sdCardNotification.setTextColor(AppUtils.getTextColor(this));
            if (AppUtils.isScopedStorage()) {
                sdCardNotification.setText(TextUtils.concat(getBoldString(2131954021,
                        new CharSequence[]{getString(R.string.phone_storage)}), "\n\n", getString(2131953264)));
            } else {
                sdCardNotification.setText(getBoldString(2131954021, new CharSequence[]{getString(R.string.phone_storage)}));
            }
        }
        // Preselection order is custom location first, then USB when a path exists and OTG mode is
        // on, then SD card. If none applies, no radio is checked.
        if (AppUtils.getSettings(getApplicationContext()).isCustomLocation()) {
            customRadio.setChecked(true);
            if (!AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getCustomPath())) {
                customRadio.setText(Html.fromHtml(getString(2131952137) + " (<b>"
                        + AppUtils.getSettings(getApplicationContext()).getCustomPath() + "</b>)"));
            }
        } else if (!otgMissing && AppUtils.getSettings(getApplicationContext()).isOtgMode()) {
            usbRadio.setChecked(true);
        } else if (!sdCardMissing) {
            sdCardRadio.setChecked(true);
        }
        // This captures the state before the listener is attached, so the callback always sees the
        // initial selection and not the current one.
        final boolean wasCustomSelected = customRadio.isChecked();
        customRadio.setOnCheckedChangeListener((btnView, isChecked) -> onCheckChanged(wasCustomSelected, disableCatalogCheckBox, btnView, isChecked));

        AtomicBoolean cancelled = new AtomicBoolean(false);
        // The dialog is cancelable only on first run. The neutral button shows only when an
        // external path is known.
        new MaterialDialog.Builder(this)
                .setCancelable(firstTime)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(2131953699))
                .setCustomView(view, true)
                .setPositiveText(getString(2131953690))
                .setNegativeText(getString(2131951665))
                .setNeutralText(getString(2131953737), !AppUtils.isNullOrEmpty(AppUtils.getExternalPath(getApplicationContext(), false)))
                .setNeutralCallback(new ChangePathClickListener(this, usbRadio))
                .setPositiveCallback(new RadioClickListener(this, customRadio, usbRadio, firstTime, sdCardAvailable, sdCardRadio, cancelled, restart, otgAvailable))
                .setNegativeCallback((dlg, action) -> onStorageDialogCancel(firstTime, dlg, action))
                .setOnDismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialogInterface) {
                        // The checkbox is saved on every dismissal, including cancel, to both
                        // settings and prefs so the two stay in step.
                        AppUtils.getSettings(getApplicationContext()).setCataloguingDisabled(disableCatalogCheckBox.isChecked());
                        AppUtils.getPrefs(getApplicationContext()).putBoolean("idm_pref_disable_cataloguing", disableCatalogCheckBox.isChecked());
                        new DownloadListReloadTask(false, false).execute();
                        getAnalytics(MainActivity.this).recordSelection("nav_download_location_selection", DownloadUtils.getDefaultDownloadPath(MainActivity.this));
                        getAnalytics(MainActivity.this).recordToggle("nav_disable_cataloguing_selection", disableCatalogCheckBox.isChecked());
                        // The cancelled flag is shared with the positive callback. Settings are
                        // saved and a restart passed on only while it is still false.
                        if (!cancelled.get()) {
                            new SettingsSaveTask(false, true).setRestart(restart).execute();
                        }
                    }
                }).show();
    }

    public final void removeFinishedDownloads() {
        try {
            List list = new ArrayList<>();
            // The inner catch stops the scan silently. Keys gathered before the failure are still
            // removed, and the title and pager are still refreshed.
            try {
                for (Map.Entry entry : (Set<Map.Entry>) downloadMap.entrySet()) {
                    if (((DownloadInfo) entry.getValue()).ۦ۟ۗ()) {
                        list.add((String) entry.getKey());
                    }
                }
                // Keys are collected first and removed afterwards, so the map is not changed while
                // its entry set is being walked.
                for (String key : (List<String>) list) {
                    downloadMap.remove(key);
                }
            } catch (Throwable ignored) {}
            setNavigationTitle();
            pagerAdapter.invalidate(selectedPosition, totalCount, selectedNavId, currentFilter, false);
        } catch (Exception ignored) {}
    }

    public final void showDataUsage() {
        new BackgroundTask<Boolean>(this) {
            @Override
            public Boolean doInBackground() {
                return AppUtils.hasUsageAccess(MainActivity.this.getApplicationContext());
            }

            @Override
            public void onSuccess2(Boolean granted) {
                // A null result is treated the same as a denial.
                if (granted != null && granted) {
                    new DataUsageDialog(MainActivity.this).show();
                } else {
                    new MaterialDialog.Builder(MainActivity.this).setCancelable(false).setTitle(MainActivity.this.getString(2131952850))
                            .setContent(MainActivity.this.getString(2131952206))
                            .setPositiveText(MainActivity.this.getString(2131951697))
                            .setNegativeText(MainActivity.this.getString(2131951683)).setCallback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            try {
                                // Opens the usage access screen first. If that throws, the app's
                                // details page is tried. If that also fails, a toast shows the
                                // error.
                                MainActivity.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Throwable e) {
                                // Fall back to the app's details page when usage access settings are unavailable
                                try {
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                            Uri.parse("package:" + MainActivity.this.getPackageName()));
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainActivity.this.startActivity(intent);
                                } catch (Exception e1) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(),
                                            "An exception occurred. Error msg: " + e1.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).show();
                }
            }
        }.execute();
    }

    public final void updateFabLayout(boolean hideSecondary) {
        try {
            boolean secondaryEnabled = AppUtils.getSettings(getApplicationContext()).isSecondaryFabEnabled();
            boolean showSecondary = secondaryEnabled && !hideSecondary;
            MyAppCompatActivity.setVisibility(secondaryFab, showSecondary ? View.VISIBLE : View.GONE);
            boolean fabOnLeft = AppUtils.getSettings(getApplicationContext()).isFabOnLeft();
            int menuGravity = (fabOnLeft ? Gravity.START : Gravity.END) | Gravity.BOTTOM;
            if (showSecondary) {
                // The secondary button sits on the side opposite to the menu
                int secondaryGravity = (!fabOnLeft ? Gravity.START : Gravity.END) | Gravity.BOTTOM;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secondaryFab.getLayoutParams();
                // This is a subset test, not an equality test. With a target of END|BOTTOM, a
                // current gravity of START|BOTTOM adds a bit and is rewritten. A current gravity
                // of plain BOTTOM already fits inside the target and is left alone.
                if ((layoutParams.gravity | secondaryGravity) != secondaryGravity) {
                    layoutParams.gravity = secondaryGravity;
                    secondaryFab.setLayoutParams(layoutParams);
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabMenu.getLayoutParams();
            if ((layoutParams.gravity | menuGravity) != menuGravity) {
                layoutParams.gravity = menuGravity;
                // This runs only when the menu's gravity actually changes, before the new params
                // are applied.
                fabMenu.ۦۗۥ(fabOnLeft);
                fabMenu.setLayoutParams(layoutParams);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Category "10" hides the menu and also forces the secondary button hidden. An empty category
     * or a failure leaves the menu as it is, but the layout is still refreshed.
     */
    public final void updateFabVisibility(int position) {
        boolean menuHidden = false;
        try {
            String category = pagerAdapter.getCatAt(position);
            if (!TextUtils.isEmpty(category)) {
                int visibility;
                if (category.equals("10")) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                if (visibility == View.GONE) {
                    menuHidden = true;
                }
                if (fabMenu.getVisibility() != visibility) {
                    fabMenu.setVisibility(visibility);
                }
            }
        } catch (Throwable ignored) {}
        updateFabLayout(menuHidden);
    }

    public final void showDownloadList() {
        try {
            drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            restoreTitle();
            updateStorage(true, false);
            pagerAdapter.invalidate(selectedPosition, totalCount, selectedNavId, currentFilter, true);
            updateFabVisibility(viewPager.getCurrentItem());
        } catch (Exception ignored) {}
        // This is a separate try so that a failure while restoring the list view does not drop a
        // pending refresh.
        try {
            // The flag is cleared before queuing, so one pending refresh is queued once. The
            // single-thread executor runs these refreshes one after another.
            if (pendingRefresh.get()) {
                pendingRefresh.set(false);
                singleExecutor.execute(() -> processPendingRefresh());
            }
        } catch (Exception ignored) {}
    }

    public final void restoreTitle() {
        TextPair title = savedTitle;
        // Falls back to the default title when no title was saved or its first part is blank.
        if (title != null && !AppUtils.isBlank(title.getFirst())) {
            applyTitle(savedTitle);
        } else {
            applyTitle(createTitle(getString(2131953177)));
        }
    }

    /**
     * Merges a batch from the service into downloadMap and empties the caller's list afterwards,
     * so the caller must not reuse it. A null or empty list does nothing and sends no change
     * notification.
     */
    public final void updateDownloads(List list) {
        boolean changed = false;
        if (list != null && list.size() != 0) {
            try {
                for (DownloadInfo info : (List<DownloadInfo>) list) {
                    // Progress is copied only into entries that already exist in progressMap, and
                    // never for status 107 or 113. Entries are never added here.
                    if (info.ۦۚ۟() != 107 && info.ۦۚ۟() != 113 && progressMap.containsKey(info.ۦۘۢ())) {
                        ((IntegerPair) progressMap.get(info.ۦۘۢ())).setFirst(info.ۦۚ۟()).setSecond(info.ۦۙۘ());
                    }
                }
            } catch (Throwable ignored) {}
            Set unchanged = new HashSet<>(list.size());
            try {
                Iterator iterator = list.iterator();
                changed = false;
                while (iterator.hasNext()) {
                    DownloadInfo info = (DownloadInfo) iterator.next();
                    info.ۦۥۨ(false);
                    DownloadInfo existing = (DownloadInfo) downloadMap.get(info.ۦۛ۠());
                    if (existing != null) {
                        if (info.ۦۚ۟() != 107) {
                            if (info.ۦۚ۟() == existing.ۦۚ۟() && existing.ۦۘ۠() == info.ۦۘ۠()
                                    && existing.ۦۖۙ() == info.ۦۖۙ() && AppUtils.isEqual(existing.ۦۘۗ(), info.ۦۘۗ())) {
                                unchanged.add(info.ۦۛ۠());
                            } else {
                                changed = true;
                            }
                            // An existing entry is updated in place rather than replaced, so
                            // objects already held by adapters stay current. The continue skips
                            // the changed flag below unless a field differed.
                            existing.ۦۖۢ(info, true);
                            continue;
                        }
                        // A known entry that now reports 107 is dropped from the map. A new entry
                        // with 107 or 113 is never added.
                        downloadMap.remove(info.ۦۛ۠());
                    } else {
                        if (info.ۦۚ۟() == 107 || info.ۦۚ۟() == 113) {
                            continue;
                        }
                        downloadMap.put(info.ۦۛ۠(), info);
                    }
                    changed = true;
                }
            } catch (Throwable ignored) {}
            // The light refresh path needs every item to be unchanged. Duplicate keys in one batch
            // shrink the set below list.size(), so such a batch always takes the full
            // notifyChanged path.
            if (!changed && unchanged.size() == list.size()) {
                // If updateVisibleItems returns false, this falls back to a full notification
                // instead of refreshing rows.
                if (updateVisibleItems(unchanged)) {
                    refreshVisibleItems();
                } else {
                    eventListener.notifyChanged();
                }
            } else {
                eventListener.notifyChanged();
            }
            list.clear();
        }
    }

    public final void stopServices() {
        // Each step has its own try, so a failing timer cancel does not block the unbind.
        try {
            refreshTimer.cancel();
        } catch (Throwable ignored) {}
        try {
            DownloadServiceConnection connection = serviceConnection;
            if (connection != null) {
                unbindService(connection);
                // The field is cleared so a second call does not unbind the same connection again.
                serviceConnection = null;
            }
        } catch (Throwable ignored) {}
    }

    public final void removeDownload(DownloadInfo info) {
        try {
            // A null info throws inside this try. The title and pager below are still refreshed.
            if (downloadMap.containsKey(info.ۦۛ۠())) {
                downloadMap.remove(info.ۦۛ۠());
            }
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            pagerAdapter.invalidate(selectedPosition, totalCount, selectedNavId, currentFilter, false);
        } catch (Exception ignored) {}
    }

    public final void removeDownloads(Collection collection) {
        try {
            for (DownloadInfo info : (Collection<DownloadInfo>) collection) {
                if (downloadMap.containsKey(info.ۦۛ۠())) {
                    downloadMap.remove(info.ۦۛ۠());
                }
            }
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            pagerAdapter.invalidate(selectedPosition, totalCount, selectedNavId, currentFilter, false);
        } catch (Exception ignored) {}
    }

    public final void clearDownloads() {
        try {
            downloadMap.clear();
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            // Clearing passes true to invalidate, while single removals pass false.
            pagerAdapter.invalidate(selectedPosition, totalCount, selectedNavId, currentFilter, true);
        } catch (Exception ignored) {}
    }

    public final void showTutorialIfPending(boolean force) {
        // Without force, the tutorial waits until the toolbar item it points at exists. The flag
        // is cleared first, so the tutorial is posted at most once.
        if (tutorialPending && (force || toolbar.findViewById(2131361994) != null)) {
            tutorialPending = false;
            toolbar.post(() -> showTutorial());
        }
    }

    public final void showTutorial() {
        try {
            // The state is written at the start and written again at the end even if building the
            // sequence throws.
            AppUtils.getSettings(getApplicationContext()).setTutorialState(false, false);
            // There are at most three targets, and each is added only when its view exists. No
            // sequence starts when the list is empty.
            List targets = new ArrayList<>(3);
            View browserView = toolbar.findViewById(2131361994);
            if (browserView != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.forView(browserView,
                        getString(2131951942, getString(R.string.app_name_browser)))));
            }
            View otherView = toolbar.findViewById(2131361870);
            if (otherView != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.forView(otherView, getString(2131954070))));
            }
            FloatingActionButton button = addDownloadFab;
            if (button != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.forView(button, getString(2131951718))
                        .setIcon(ContextCompat.getDrawable(this, 2131231492))));
            }
            if (targets.size() > 0) {
                new TooltipSequence(this).setTargets(targets).continueOnCancel(true).considerOuterCircleCanceled(true).setListener(new TooltipSequence.Listener() {
                    @Override
                    public void onSequenceStep(TooltipBuilder tooltip, boolean clicked) {}

                    @Override
                    public void onSequenceFinish() {
                        // finishTutorial is skipped once the activity is destroyed, since the
                        // sequence can end after that.
                        if (!MainActivity.this.destroyed()) {
                            MainActivity.finishTutorial(MainActivity.this);
                        }
                    }

                    @Override
                    public void onSequenceCanceled(TooltipBuilder tooltip) {}
                }).start();
            }
        } catch (Throwable ignored) {}
        AppUtils.getSettings(getApplicationContext()).setTutorialState(false, true);
    }

    public final void setMenuItemVisible(MenuItem item, boolean visible) {
        try {
            // Visibility is changed only when it differs, which avoids needless menu invalidation.
            // A null item is ignored.
            if (item != null && item.isVisible() != visible) {
                item.setVisible(visible);
            }
        } catch (Exception ignored) {}
    }

    public final void showCustomPathDialog(boolean firstTime) {
        String customPath = AppUtils.getSettings(getApplicationContext()).getCustomPath();
        new MaterialDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false)
                .setContent(getBoldStringNewLineSupport(2131953239, new CharSequence[]{getString(2131953177), customPath}))
                .setPositiveText(getString(2131951697)).setNegativeText(getString(2131951683)).setNeutralTextRes(2131954217)
                .setPositiveCallback((dlg, action) -> onCustomPathConfirmed(customPath, firstTime, dlg, action))
                .setNegativeCallback((dlg, action) -> onCustomPathRejected(firstTime, dlg, action))
                .setNeutralCallback((dlg, action) -> onCustomPathNeutral(dlg, action)).show();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void updateStorage(boolean refresh, boolean delayed) {
        if (delayed) {
            // Defers the update by 50 ms through the toolbar's handler. Otherwise it runs at once
            // on the calling thread.
            toolbar.postDelayed(() -> onDelayedStorageUpdate(refresh), 50L);
        } else {
            applyStorageUpdate(refresh);
        }
    }

    /**
     * Same as startDownloadWithOption with extraOption set to false.
     */
    public void startDownload(DownloadInfo info, AtomicBoolean flag, boolean option, String primary, String secondary) {
        processDownload(info, null, flag, option, primary, secondary, false, false, false);
    }

    public void startDownloadWithOption(DownloadInfo info, AtomicBoolean flag, boolean option, String primary, String secondary, boolean extraOption) {
        processDownload(info, null, flag, option, primary, secondary, extraOption, false, false);
    }

    public final void compactToolbarMenu() {
        try {
            // On narrow toolbars these items are moved out of the action bar
            if (toolbar.getWidth() > 0 && toolbar.getWidth() < 600) {
                setShowAsAction(findMenuItem(2131362076), 0);
                setShowAsAction(findMenuItem(2131361932), 0);
            }
        } catch (Throwable ignored) {}
    }
}
