/*
 * Shows and controls a single torrent download whose UUID arrives as the
 * "extra_download_info_uuid" intent extra. onCreate styles the toolbar and tabs, builds the
 * broadcast filter and starts LoadTorrentTask, which fetches the DownloadInfo off the UI thread.
 * Only after that load succeeds does onPostExecute build the five-tab pager, inflate the menu,
 * register the receiver and start a one-second RepeatingTask that pulls fresh data from the bound
 * DownloadService2. The one downloadInfo instance is shared: the receiver, the refresh tick and
 * the service connection all merge into it with copyFrom, and fragment and menu updates are posted
 * through viewPager.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.utils.Refresh1DMSettingsEvent;
import acr.browser.lightning.view.BannerCallback;
import acr.browser.lightning.view.DismissListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.google.android.material.tabs.TabLayout;

import core.SectionsPagerAdapter;
import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.DownloadManager2;
import app.core.BackgroundTask;
import app.core.RepeatingTask;
import app.core.SmartFile;
import app.core.JsonHelper;
import app.core.BackgroundTask2;
import app.core.Sentiment;
import core.AppUtils;
import core.FilesFragment;
import core.GeneralFragment;
import app.core.BaseDownloadFragment;
import app.core.PeersFragment;
import com.squareup.otto.Subscribe;
import app.core.DownloadInfoFragment;
import core.TrackersFragment;

import app.core.MaterialDialog;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import sg.bigo.ads.R;

public class TorrentDetails extends MyAppCompatActivity {
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View contentLayout;
    /**
     * Read from the launching intent in onCreate and passed to DownloadManager2 in
     * LoadTorrentTask; an empty value shows an error and closes the screen before any loading
     * starts.
     */
    public String downloadUuid;
    /**
     * Null until LoadTorrentTask finishes. It is then updated in place with copyFrom rather than
     * replaced, so the fragments that were given this instance through updateInfo keep seeing
     * current values.
     */
    public DownloadInfo downloadInfo;
    public MaterialProgressBar progressBar;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * syncDownloadInfo and getRemoteDownloadInfo skip the remote calls.
     */
    public DownloadService2 downloadService;
    public DownloadServiceConnection serviceConnection;
    public MenuItem startItem;
    public MenuItem stopItem;
    public MenuItem filesItem;
    /**
     * Built in onCreate but registered only in LoadTorrentTask.onPostExecute, and only when the
     * load succeeded.
     */
    public IntentFilter intentFilter;
    /**
     * Set to true after a deletion from the menu and when a broadcast reports status 107 for this
     * key; volatile because the deletion path writes it from a BackgroundTask rather than the UI
     * thread.
     */
    public volatile boolean removed = false;
    /**
     * Set first in onDestroy; the receiver reads it to answer the app-running-state query with
     * RESULT_CANCELED once teardown has begun.
     */
    public volatile boolean destroying = false;
    /**
     * False until setupMenu first runs, so menu callbacks the system makes before the torrent has
     * loaded inflate nothing.
     */
    public boolean optionsMenuReady = false;
    /**
     * Checked in both finish and finishAffinity, so either exit path posts Refresh1DMSettingsEvent
     * when it is set.
     */
    public boolean refreshSettingsOnFinish = false;
    /**
     * Menu item id of the checked sort option; replaced in onCreate by the value
     * DownloadUtils.loadSortId returns, with this number as the default.
     */
    public int sortId = 2131362507;

    /**
     * Receives bus events only after onCreate has registered this activity on BrowserApp's bus;
     * onDestroy unregisters it.
     */
    @Subscribe
    public void bannerCallback(BannerCallback bannerCallback) {
        if (isShowBanner() && bannerCallback.isLoaded()) {
            showBannerAd();
        }
    }

    /**
     * Always true here, so bannerCallback acts on isLoaded() alone.
     */
    @Override
    public boolean isShowBanner() {
        return true;
    }

    public int getSortId() {
        return sortId;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setRefreshSettingsOnFinish(boolean refreshSettingsOnFinish) {
        this.refreshSettingsOnFinish = refreshSettingsOnFinish;
    }

    /**
     * The event is posted before super.finish() so subscribers are told even as the activity goes
     * away.
     */
    @Override
    public void finish() {
        if (refreshSettingsOnFinish)
            DownloadUtils.postEvent(TorrentDetails.this, new Refresh1DMSettingsEvent());
        super.finish();
    }

    @Override
    public void finishAffinity() {
        if (refreshSettingsOnFinish)
            DownloadUtils.postEvent(TorrentDetails.this, new Refresh1DMSettingsEvent());
        super.finishAffinity();
    }

    /**
     * Returns true even when nothing was inflated; the first real inflation is done by setupMenu,
     * called directly from LoadTorrentTask.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (optionsMenuReady) {
            setupMenu(menu);
        }
        return true;
    }
    /**
     * Sets optionsMenuReady first so later onCreateOptionsMenu calls inflate too. It caches the
     * start, stop and files items that updateMenuItems toggles and checks the item matching sortId
     * if the menu has one. It tints the cached items only when the settings give a non-null
     * colour, then posts a visibility update.
     */
    public void setupMenu(Menu menu) {
        this.optionsMenuReady = true;
        getMenuInflater().inflate(2131689514, menu);
        startItem = menu.findItem(2131362070);
        stopItem = menu.findItem(2131362066);
        filesItem = menu.findItem(2131362050);
        MenuItem searchItem = menu.findItem(sortId);
        if (searchItem != null) {
            searchItem.setChecked(true);
        }

        Integer tintColor = AppUtils.getSettings(getApplicationContext()).getMenuTintColor();
        if (tintColor != null) {
            DownloadUtils.tintMenuItem(startItem, tintColor);
            DownloadUtils.tintMenuItem(stopItem, tintColor);
            DownloadUtils.tintMenuItem(filesItem, tintColor);
        }
        scheduleMenuUpdate();
    }

    /**
     * Request code 123 is the one used when the torrent-save menu branch launches FolderPicker.
     * The .torrent file is copied into the chosen folder under getFileName() plus ".torrent". For
     * example, folder "/sdcard/Download" and name "movie" give "/sdcard/Download/movie.torrent". A
     * false copy result or any exception shows an error instead of the toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            String selectedFolder = data.getStringExtra("result");
            if (!AppUtils.isNullOrEmpty(selectedFolder)) {
                try {
                    final File destination = new File(selectedFolder, downloadInfo.getFileName() + ".torrent");
                    if (new SmartFile(new File(downloadInfo.getTorrent().getTorrentPath())).copyTo(destination)) {
                        AppUtils.toast(getApplicationContext(), getString(2131954077, "\"" + destination.getAbsolutePath() + "\""));
                    } else {
                        AppUtils.showError(getApplicationContext(), getString(2131952478, "\"" + destination.getAbsolutePath() + "\""));
                    }
                } catch (Exception e) {
                    AppUtils.showError(getApplicationContext(), e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation so no menu is inflated until the new load completes.
        optionsMenuReady = false;
        try {
            BrowserApp.getBus(this).register(TorrentDetails.this);
        } catch (Throwable ignore) {
        }
        destroying = false;
        // The currently stored sortId is passed as the fallback for when nothing was saved.
        this.sortId = DownloadUtils.loadSortId(getApplicationContext(), sortId);
        // An activityCount of zero or less means no other counted screen is active, so this one
        // starts DownloadService and clears the startup state itself.
        if (DownloadUtils.activityCount.get() <= 0) {
            DownloadUtils.startService(getApplicationContext(), new Intent(getApplicationContext(), DownloadService.class));
            AppUtils.clearStartup(getApplicationContext());
        }

        setContentView(2131558452);

        progressBar = findViewById(2131363659);
        // A null intent yields a null UUID, which the emptiness check below turns into an error
        // and finish.
        downloadUuid = (getIntent() != null ? getIntent().getStringExtra("extra_download_info_uuid") : null);
        contentLayout = findViewById(R.id.content_layout);
        viewPager = findViewById(com.smaato.sdk.R.id.container);
        toolbar = findViewById(com.ironsource.adapters.aps.R.id.toolbar);
        tabLayout = findViewById(2131363990);
        // The views are looked up before this check, but nothing else is set up when it fails.
        if (TextUtils.isEmpty(downloadUuid)) {
            AppUtils.showError(getApplicationContext(), getString(me.zhanghai.android.materialprogressbar.R.string.some_error_occurred));
            TorrentDetails.this.finish();
            return;
        }
        // This title shows only until onPostExecute replaces it with the file name, if that name
        // is non-empty.
        final String extraTitle = getIntent() != null ? getIntent().getStringExtra("extra_title") : null;
        if (!TextUtils.isEmpty(extraTitle)) {
            toolbar.setTitle(extraTitle);
        }
        final Integer tabBgColor = AppUtils.getSettings(getApplicationContext()).getTabBackgroundColor();
        final Integer tabIndicatorColor = AppUtils.getSettings(getApplicationContext()).getTabIndicatorColor();
        final Integer tabSelectedTextColor = AppUtils.getSettings(getApplicationContext()).getTabSelectedTextColor();
        final Integer tabTextColor = AppUtils.getSettings(getApplicationContext()).getTabTextColor();
        if (tabBgColor != null) {
            tabLayout.setBackgroundColor(tabBgColor);
        }
        // When only one of the two text colours is configured, the other falls back to a resource
        // colour. For example, a tabTextColor with no selected colour keeps tabTextColor for
        // normal tabs and uses white for the selected tab.
        if (tabSelectedTextColor != null || tabTextColor != null) {
            if (tabSelectedTextColor == null) {
                tabLayout.setTabTextColors(tabTextColor, getResources().getColor(R.color.white));
            } else if (tabTextColor == null) {
                tabLayout.setTabTextColors(getResources().getColor(2131100748), tabSelectedTextColor);
            } else {
                tabLayout.setTabTextColors(tabTextColor, tabSelectedTextColor);
            }
        }
        if (tabIndicatorColor != null) {
            tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
        }

        // The download broadcasts below are always watched; they feed the matching branches of
        // receiver.
        intentFilter = new IntentFilter("idm.internet.download.manager:action_torrent_announce_recheck_status");
        intentFilter.addAction("idm.internet.download.manager:action_download_finished");
        intentFilter.addAction("idm.internet.download.manager:action_download_broad_cast");
        intentFilter.addAction("idm.internet.download.manager:action_download_broad_cast_multi");
        intentFilter.addAction("idm.internet.download.manager:action_download_finished_minimal");
        intentFilter.addAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
        // The app-level actions (media changes, running-state and foreground queries, service
        // stop, UI exit) are added only when no other counted screen is active, so this activity
        // answers them on the app's behalf.
        if (DownloadUtils.activityCount.get() <= 0) {
            intentFilter.addAction("idm.internet.download.manager:action_check_app_running_state");
            intentFilter.addAction("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND");
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction("idm.internet.download.manager:action_service_stopped");
            intentFilter.addAction("idm.internet.download.manager:action_exit_app_ui");
        }

        // A failure to install the toolbar as the action bar is ignored; the navigation icon and
        // click handler are still set on the toolbar.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignore) {
        }
        toolbar.setNavigationIcon(2131231320);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Everything that needs downloadInfo (pager, menu, receiver, refresh task) waits for this
        // task's onPostExecute.
        new LoadTorrentTask().execute();
    }

    private void onNavigationClick(View view) {
        try {
            this.finish();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns true for every item, including ids no branch handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Sort-group items are told apart by group id, so any sort option lands here; the choice
        // is saved and the current tab refreshed.
        if (item.getGroupId() == 2131362051) { // sort group
            item.setChecked(true);
            sortId = id;
            DownloadUtils.saveSortId(getApplicationContext(), sortId);
            scheduleFragmentRefresh();
        } else if (id == 2131362070) { // start
            // Every state-changing action is refused while downloadInfo.isBusy() is true. The error
            // text depends on whether getStatus() equals 113.
            if (!downloadInfo.isBusy()) {
                // The false argument is passed through to DownloadService.download unchanged.
                DownloadService.download(getApplicationContext(), downloadInfo, false);
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362066) { // stop
            if (!downloadInfo.isBusy()) {
                DownloadService.pauseDownload(getApplicationContext(), downloadInfo);
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362068) { // force recheck
            if (!downloadInfo.isBusy()) {
                // The action string is sent to the service with this download; the receiver
                // listens for "action_torrent_announce_recheck_status" and shows its message as a
                // toast or an error.
                DownloadService.sendAction(getApplicationContext(), downloadInfo, "idm.internet.download.manager:action_torrent_force_recheck");
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362067) { // force announce
            if (!downloadInfo.isBusy()) {
                DownloadService.sendAction(getApplicationContext(), downloadInfo, "idm.internet.download.manager:action_torrent_force_announce");
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362063) { // open save location
            // The info hash is given to AppUtils.isClipboardAvailable; a true result gives a
            // toast, while false or an empty hash gives the same error string.
            if (!AppUtils.isNullOrEmpty(downloadInfo.getTorrentInfoHash())) {
                if (AppUtils.isClipboardAvailable(getApplicationContext(), downloadInfo.getTorrentInfoHash())) {
                    AppUtils.toast(getApplicationContext(), getString(2131952087));
                } else {
                    AppUtils.showError(getApplicationContext(), getString(2131952086));
                }
            } else {
                AppUtils.showError(getApplicationContext(), getString(2131952086));
            }
        } else if (id == 2131362064) { // copy magnet link
            // A URI built from the .torrent file is preferred. getUrl() is used only if it starts
            // with "magnet:?" in any letter case, both when the built URI is empty and when
            // reading the file throws.
            try {
                final String magnet = new TorrentInfo(new File(downloadInfo.getTorrent().getTorrentPath())).makeMagnetUri();
                if (!AppUtils.isNullOrEmpty(magnet)) {
                    handleMagnet(magnet);
                } else if (downloadInfo.getUrl().toLowerCase().startsWith("magnet:?")) {
                    handleMagnet(downloadInfo.getUrl());
                } else {
                    AppUtils.showError(getApplicationContext(), getString(2131952961));
                }
            } catch (Exception e) {
                if (downloadInfo.getUrl().toLowerCase().startsWith("magnet:?")) {
                    handleMagnet(downloadInfo.getUrl());
                } else {
                    AppUtils.showError(getApplicationContext(), getString(2131952961));
                }
            }
        } else if (id == 2131362069) { // remove
            if (!downloadInfo.isBusy()) {
                // The delete dialog offers a single option. Files are removed when any option is
                // selected, that is when getSelectedIndices() is non-empty.
                new MaterialDialog.Builder(this).title(getString(2131952061)).items(new String[]{getString(2131952189)})
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Always returns false; this callback takes no action on selection
                                // changes, and the positive handler reads the selection later
                                // through getSelectedIndices().
                                return false;
                            }
                        }).content(getString(2131952188, getString(2131953177))).positiveText(getString(2131951668))
                        .negativeText(getString(2131951683)).onPositive(new MaterialDialog.AppDialogListener() {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment sentiment) {
                                // Passing the dialog lets the deletion branch read its selected
                                // indices from the background thread.
                                new BackgroundTask(dialog) {
                                    @Override
                                    public void onSuccess2(Object result) {
                                        // Bridges the untyped callback to the typed onSuccess2
                                        // overload below.
                                        onSuccess2((Void) result);
                                    }

                                    @Override
                                    public Void doInBackground() {
                                        // Deletion goes through the service when it is enabled.
                                        // Otherwise it deletes directly and also drops the
                                        // database row keyed by getKey().
                                        if (DownloadUtils.isDownloadServiceRunning(TorrentDetails.this.getApplicationContext())) {
                                            DownloadService.deleteDownload(TorrentDetails.this.getActivity(), downloadInfo, dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                        } else {
                                            AppUtils.deleteDownloadFiles(TorrentDetails.this.getActivity(), downloadInfo, dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                            DownloadManager.getInstance().getDatabase().delete(Arrays.asList(new String[]{downloadInfo.getKey()}));
                                        }
                                        // Set before the pause so the flag is already true when
                                        // the screen finishes.
                                        removed = true;
                                        // Holds the background thread for 500 ms, which delays
                                        // onSuccess2 and therefore the finish() call.
                                        SystemClock.sleep(500L);
                                        return null;
                                    }

                                    public void onSuccess2(Void aVoid) {
                                        TorrentDetails.this.finish();
                                    }
                                }.execute();
                            }
                        }).show();
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362071) { // save torrent file to
            try {
                // The picker is opened only when jlibtorrent parses the stored .torrent as valid;
                // an invalid file and a parse exception show the same error.
                if (new TorrentInfo(new File(downloadInfo.getTorrent().getTorrentPath())).isValid()) {
                    Intent i = new Intent(this, FolderPicker.class);
                    // Code 123 routes the picked folder back to onActivityResult.
                    startActivityForResult(i, 123);
                } else {
                    AppUtils.showError(getApplicationContext(), getString(me.zhanghai.android.materialprogressbar.R.string.torrent_file_invalid));
                }
            } catch (Exception e) {
                AppUtils.showError(getApplicationContext(), getString(me.zhanghai.android.materialprogressbar.R.string.torrent_file_invalid));
            }
        } else if (id == 2131362065) { // restart
            if (!downloadInfo.isBusy())
                DownloadDialogs.showConfirmDialog(getActivity(), downloadInfo, this::restartDownload, new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialogInterface) {
                        scheduleFragmentRefresh();
                    }
                });
            else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        } else if (id == 2131362072) { // bandwidth limits
            if (!downloadInfo.isBusy()) {
                // The same layout shows both bars: the upload row is made visible and four other
                // views in it are hidden.
                final View container = getLayoutInflater().inflate(2131558649, null, false);
                final TextView downloadLimitText = container.findViewById(2131363901);
                final SeekBar downloadLimitBar = container.findViewById(2131363847);
                final LinearLayout uploadLimitLayout = container.findViewById(2131364146);
                final TextView uploadLimitText = container.findViewById(2131364147);
                final SeekBar uploadLimitBar = container.findViewById(2131363849);
                uploadLimitLayout.setVisibility(View.VISIBLE);
                container.findViewById(2131362387).setVisibility(View.GONE);
                container.findViewById(2131362375).setVisibility(View.GONE);
                container.findViewById(2131362374).setVisibility(View.GONE);
                container.findViewById(2131362360).setVisibility(View.GONE);
                try {
                    // Listeners are attached before setProgress below, so when setProgress changes
                    // a bar's position the label text is filled through onProgressChanged.
                    downloadLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The bar's top position shows the "max" label instead of a speed; any
                            // other position is formatted from the progress index, with false for
                            // download and true for upload.
                            if (progress == seekBar.getMax()) {
                                downloadLimitText.setText(Html.fromHtml(getString(2131952346, "<b>" + TorrentDetails.this.getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
                            } else {
                                downloadLimitText.setText(Html.fromHtml(getString(2131952346, "<b>" + AppUtils.formatSpeed(TorrentDetails.this, progress, false) + "</b>")));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                } catch (Throwable ignore) {
                }
                try {
                    uploadLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (progress == seekBar.getMax()) {
                                uploadLimitText.setText(Html.fromHtml(getString(2131954254, "<b>" + TorrentDetails.this.getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
                            } else {
                                uploadLimitText.setText(Html.fromHtml(getString(2131954254, "<b>" + AppUtils.formatSpeed(TorrentDetails.this, progress, true) + "</b>")));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                } catch (Throwable ignore) {
                }

                // AppUtils.toProgress maps the stored limit to a bar position; the positive
                // handler maps it back with indexToBufferSize using the same download and upload
                // flags.
                downloadLimitBar.setProgress(AppUtils.toProgress(downloadInfo.getDownloadSpeedLimit(), false));
                uploadLimitBar.setProgress(AppUtils.toProgress(downloadInfo.getUploadSpeedLimit(), true));
                new MaterialDialog.Builder(TorrentDetails.this).title(getString(2131953876) + "!").negativeText(getString(2131951665)).positiveText(getString(2131951685)).customView(container, true).onPositive(new MaterialDialog.AppDialogListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
                        // The order is: update the shared info, persist it, confirm to the user,
                        // push the change to the service through applyTorrentChange, then refresh
                        // the tab.
                        getDownloadInfo().setDownloadSpeedLimit(AppUtils.indexToBufferSize(downloadLimitBar.getProgress(), false));
                        getDownloadInfo().setUploadSpeedLimit(AppUtils.indexToBufferSize(uploadLimitBar.getProgress(), true));
                        DownloadManager.getInstance().getDatabase().updateDownloadInfo(getDownloadInfo());
                        AppUtils.toast(TorrentDetails.this.getApplicationContext(), getString(2131953928));
                        DownloadService.applyTorrentChange(TorrentDetails.this.getApplicationContext(), getDownloadInfo(), false);
                        scheduleFragmentRefresh();
                    }
                }).dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialogInterface) {
                        scheduleFragmentRefresh();
                    }
                }).show();
            } else {
                AppUtils.showError(TorrentDetails.this, getString(downloadInfo.getStatus() == 113 ? 2131954072 : 2131954073));
            }
        }
        return true;
    }

    /**
     * Shared by both magnet branches: a true result from AppUtils.isClipboardAvailable gives a
     * toast, false gives the error string.
     */
    public final void handleMagnet(final String magnet) {
        if (AppUtils.isClipboardAvailable(getApplicationContext(), magnet)) {
            AppUtils.toast(getApplicationContext(), getString(2131952960));
        } else {
            AppUtils.showError(getApplicationContext(), getString(2131952961));
        }
    }

    /**
     * refreshTask is null until the first successful load, so pausing or resuming earlier does
     * nothing; the first start happens in onPostExecute.
     */
    @Override
    public void onPause() {
        if (refreshTask != null) {
            refreshTask.cancelTimer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshTask != null) {
            refreshTask.start();
        }
    }

    @Override
    public void onDestroy() {
        // Set before teardown so a running-state query arriving meanwhile gets RESULT_CANCELED.
        destroying = true;
        try {
            BrowserApp.getBus(this).unregister(this);
        } catch (Throwable ignore) {
        }
        super.onDestroy();
        // releaseServices, unregisterReceiver and the torrent release share one try, so a throw
        // from one, such as unregistering a receiver that was never registered after a failed
        // load, skips the rest.
        try {
            releaseServices();
            unregisterReceiver(receiver);
            if (downloadInfo != null) {
                downloadInfo.getTorrent().release();
            }
        } catch (Throwable ignore) {
        }
        // With no other active UI, the service is told the main app stopped, the file at getStateFilePath() is
        // deleted inline, and DownloadUtils is shut down. Otherwise the same deletion is posted to
        // JsonHelper. getStateFilePath() is also the JSON file that getRemoteDownloadInfo may restore from.
        if (DownloadUtils.activityCount.get() <= 0) {
            try {
                if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                    DownloadUtils.startService(getApplicationContext(), new Intent(getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_main_app_stopped"));
                }
            } catch (Exception ignore) {
            }
            if (downloadInfo != null) {
                AppUtils.deleteFile(downloadInfo.getStateFilePath());
            }
            DownloadUtils.exitApp();
        } else {
            // Posted to JsonHelper instead of running inline; the posted method still reads
            // downloadInfo when it runs.
            JsonHelper.getInstance().post(this::deleteTorrentFile);
        }
    }

    /**
     * Deletes the file at getStateFilePath(), not the .torrent; it does nothing when the load
     * never produced an info.
     */
    public final void deleteTorrentFile() {
        if (downloadInfo != null) {
            AppUtils.deleteFile(downloadInfo.getStateFilePath());
        }
    }

    /**
     * Created once, after the first successful load; the lifecycle methods start and cancel it.
     */
    public RepeatingTask refreshTask;

    /**
     * Idempotent: a second call keeps the existing task. It only constructs the task with no
     * initial delay and a 1000 ms period calling syncDownloadInfo; the caller must call start().
     */
    public final void startRefreshTask() {
        if (refreshTask != null) return;
        refreshTask = new RepeatingTask(this::syncDownloadInfo, 0L, 1000L);
    }

    /**
     * Clears serviceConnection after unbinding so a later bindDownloadService builds a fresh one;
     * each step has its own try so one failure does not block the other.
     */
    private void releaseServices() {
        try {
            if (refreshTask != null) refreshTask.cancelTimer();
        } catch (Throwable ignore) {
        }
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Registered only after downloadInfo has loaded and passed isTorrent(), so these handlers call
     * getDownloadInfo() without null checks. Any throwable is swallowed.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                // A null or empty action ends handling before any comparison.
                if (AppUtils.isNullOrEmpty(action)) return;
                // compareTo equal to zero is an exact, case-sensitive string match.
                if (action.compareTo("idm.internet.download.manager:action_torrent_announce_recheck_status") == 0) {
                    String message = intent.getStringExtra("message");
                    final boolean isSuccess = intent.getBooleanExtra("success", false);
                    // A missing message falls back to a success or failure string chosen by the
                    // "success" extra, which defaults to false.
                    if (AppUtils.isNullOrEmpty(message)) {
                        if (isSuccess) {
                            message = getString(2131953928);
                        } else {
                            message = getString(2131954076);
                        }
                    }
                    if (isSuccess) {
                        AppUtils.toast(context, message);
                    } else {
                        AppUtils.showError(context, message);
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast") == 0) {
                    // A missing extra ends handling; another download's broadcast is ignored by
                    // the key comparison.
                    final DownloadInfo info = intent.getParcelableExtra("extra_download_info");
                    if (info == null) return;
                    // Code 107 on this broadcast for this download sets removed and closes the screen.
                    if (info.getStatus() == 107 && AppUtils.isEqual(getDownloadInfo().getKey(), info.getKey())) {
                        removed = true;
                        TorrentDetails.this.finish();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast_multi") == 0) {
                    DownloadInfo info = null;
                    final ArrayList<DownloadInfo> infoList = intent.getParcelableArrayListExtra("extra_download_info_list");
                    // A missing or empty list returns before the loop.
                    if (infoList == null || infoList.size() == 0) return;
                    for (final DownloadInfo temp : infoList) {
                        // Only the entry whose getKey() matches this download is used. The list is
                        // cleared whether or not a match is found.
                        if (AppUtils.isEqual(getDownloadInfo().getKey(), temp.getKey())) {
                            info = temp;
                            break;
                        }
                    }
                    infoList.clear();
                    if (info == null) return;
                    if (info.getStatus() == 107) {
                        removed = true;
                        finish();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_download_state_broad_cast_minimal") == 0) {
                    // The state map is keyed by getId(). Only the first value of the pair is
                    // applied.
                    final HashMap<String, IntegerPair> map = DownloadUtils.readStateMap(intent);
                    if (map == null) return;
                    // A download absent from the map leaves status untouched and skips the
                    // refresh.
                    final IntegerPair stat = map.get(getDownloadInfo().getId());
                    if (stat == null) return;
                    getDownloadInfo().setStatus(stat.getFirst());
                    scheduleFragmentRefresh();
                } else if (action.compareTo("idm.internet.download.manager:action_download_finished_minimal") == 0) {
                    DownloadInfo info = null;
                    try {
                        // A fresh copy from the bound service is preferred. If it cannot be had,
                        // the intent extra is used, matched by getKey() ignoring case, merged with
                        // true, and its listener cleared.
                        if (downloadService != null) {
                            // Returns on a remote torrent copy merged with false; a null,
                            // non-torrent or failed fetch falls through to the intent extra.
                            info = getRemoteDownloadInfo();
                            if (info != null && info.isTorrent()) { //update
                                getDownloadInfo().copyFrom(info, false);
                                scheduleFragmentRefresh();
                                return;
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    //we were unable to get by binding, try intent extras
                    info = intent.getParcelableExtra("extra_download_info");
                    if (info == null) return;
                    if (info.getKey().equalsIgnoreCase(getDownloadInfo().getKey())) {
                        getDownloadInfo().copyFrom(info, true);
                        getDownloadInfo().getTorrent().setListener(null);
                        scheduleFragmentRefresh();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_download_finished") == 0) {
                    // Same matching as the minimal variant's fallback, but merged with false and
                    // without clearing the torrent listener.
                    final DownloadInfo info = intent.getParcelableExtra("extra_download_info");
                    if (info == null) return;
                    if (info.getKey().equalsIgnoreCase(getDownloadInfo().getKey())) {
                        getDownloadInfo().copyFrom(info, false);
                        scheduleFragmentRefresh();
                    }
                }  else if (action.compareTo("idm.internet.download.manager:action_check_app_running_state") == 0) {
                    // The answer goes back to the sender as the broadcast result code: RESULT_OK
                    // while this screen is not being destroyed.
                    if (!destroying) {
                        setResultCode(Activity.RESULT_OK);
                    } else {
                        setResultCode(Activity.RESULT_CANCELED);
                    }
                } else if (AppUtils.isMediaEvent(action)) {
                    // Media-event actions are collected by AppUtils.isMediaEvent; the storage scan
                    // is posted to JsonHelper rather than run inside onReceive.
                    JsonHelper.getInstance().post(() -> runCleanup(context));
                } else if (action.compareTo("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND") == 0) {
                    // The result code mirrors DownloadUtils.isAppForeground at the moment the
                    // broadcast arrives.
                    setResultCode(DownloadUtils.isAppForeground.get() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                } else if (action.compareTo("idm.internet.download.manager:action_service_stopped") == 0) {
                    // Without a true "close_app" extra the service-stopped notice leaves this
                    // screen open.
                    final boolean closeApp = intent.getBooleanExtra("close_app", false);
                    if (closeApp) {
                        TorrentDetails.this.finish();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_exit_app_ui") == 0) {
                    final boolean force = intent.getBooleanExtra("extra_force", false);
                    // Closes when forced, or when DownloadUtils.isAppForeground is false.
                    if (force || !DownloadUtils.isAppForeground.get()) {
                        TorrentDetails.this.finish();
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        // Only calls AppUtils.getStorageRoots with true; the returned value is not used here.
        private void runCleanup(Context context) {
            AppUtils.getStorageRoots(context, true);
        }

    };

    /**
     * Posting through viewPager moves the update onto the UI thread, which the RepeatingTask
     * callback needs; a null viewPager makes this a no-op.
     */
    public void scheduleMenuUpdate() {
        if (viewPager == null) return;
        viewPager.post(this::updateMenuItems);
    }

    /**
     * The files item is visible only while the current page is FilesFragment. Any throw, such as
     * from a menu item not yet cached, is printed and the visibility is left as it was.
     */
    public final void updateMenuItems() {
        try {
            final Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            filesItem.setVisible(fragment instanceof FilesFragment);
            // In the legacy menu, or when isCompleted() is false, start and stop swap on isActive(). Otherwise
            // stop stays hidden and start shows only when getDownloadedBytes() is above zero and the torrent is
            // not partial.
            if (AppUtils.getSettings(getApplicationContext()).isLegacyMenu() ||
                    !downloadInfo.isCompleted()) {
                if (downloadInfo.isActive()) {
                    if (startItem != null && startItem.isVisible()) startItem.setVisible(false);
                    if (stopItem != null && !stopItem.isVisible()) stopItem.setVisible(true);
                } else {
                    if (startItem != null && !startItem.isVisible()) startItem.setVisible(true);
                    if (stopItem != null && stopItem.isVisible()) stopItem.setVisible(false);
                }
            } else { //special handling for torrents
                // For example, a completed torrent that is not partial with 2048 downloaded bytes
                // shows start; the same torrent with 0 bytes hides it.
                if (downloadInfo.getDownloadedBytes() > 0 && !downloadInfo.getTorrent().isPartial()) {
                    if (startItem != null && !startItem.isVisible())
                        startItem.setVisible(true);
                } else {
                    if (startItem != null && startItem.isVisible())
                        startItem.setVisible(false);
                }
                if (stopItem != null && stopItem.isVisible()) stopItem.setVisible(false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null viewPager makes this a no-op; otherwise the refresh runs later on the UI thread.
     */
    private void scheduleFragmentRefresh() {
        if (viewPager == null) return;
        viewPager.post(this::refreshCurrentFragment);
    }

    /**
     * The menu is updated first; only the page on screen receives updateInfo, and other tabs get
     * it when selected, since tab selection calls this again.
     */
    public final void refreshCurrentFragment() {
        try {
            scheduleMenuUpdate();
            final Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof BaseDownloadFragment) {
                ((BaseDownloadFragment) fragment).updateInfo(getDownloadInfo());
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Pages are registered at fixed positions 0 to 4, with TrackersFragment at position 3, which
     * restartDownload updates directly. Each title is the upper-cased string resource.
     */
    private void setupPager() {
        pagerAdapter = new SectionsPagerAdapter(TorrentDetails.this.getSupportFragmentManager());
        pagerAdapter.addFragment(new GeneralFragment(), 0, getString(2131952212).toUpperCase());
        pagerAdapter.addFragment(new DownloadInfoFragment(), 1, getString(2131953898).toUpperCase());
        pagerAdapter.addFragment(new FilesFragment(), 2, getString(2131952633).toUpperCase());
        pagerAdapter.addFragment(new TrackersFragment(), 3, getString(2131954089).toUpperCase());
        pagerAdapter.addFragment(new PeersFragment(), 4, getString(2131953375).toUpperCase());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The service's answer (its removeDownload call reports whether the download runs there)
     * overrides the local isActive() when bound. If it throws, the local value stands.
     */
    private void restartDownload() {
        // The local isActive() value is the fallback when no service is bound or the remote call
        // throws.
        boolean running = downloadInfo.isActive();
        try {
            if (downloadService != null) {
                running = downloadService.removeDownload(downloadInfo.getKey());
            }
        } catch (Throwable ignore) { }
        // When not running, the fragment at position 3 is handed the info right away, without
        // waiting for a tab switch.
        if (!running) {
            try {
                final Fragment fragment = pagerAdapter.getFragment(3);
                if (fragment instanceof BaseDownloadFragment) {
                    ((BaseDownloadFragment) fragment).updateInfo(downloadInfo);
                }
            } catch (Throwable ignore) { }
        }
        // Persisted before the service is told through applyTorrentChange, so the service can read
        // the saved state.
        DownloadManager.getInstance().getDatabase().updateDownloadInfo(downloadInfo);
        AppUtils.toast(getApplicationContext(), getString(2131953928));
        DownloadService.applyTorrentChange(getApplicationContext(), downloadInfo, false);
        scheduleFragmentRefresh();
    }

    /**
     * Runs on every refresh tick. When bound, a remote copy that passes isTorrent() is merged.
     * Otherwise, and on any error, resetStatus() runs and the tab is refreshed, unless isPausedOrCompleted() is true, in
     * which case only the menu updates.
     */
    public final void syncDownloadInfo() {
        if (downloadService != null) {
            try {
                // Called from the repeating task; UI changes inside are posted through viewPager
                // rather than made directly.
                final DownloadInfo newInfo = getRemoteDownloadInfo();
                if (newInfo != null && newInfo.isTorrent()) { //update
                    downloadInfo.copyFrom(newInfo, false);
                    scheduleFragmentRefresh();
                } else {
                    if (!downloadInfo.isPausedOrCompleted()) {
                        downloadInfo.resetStatus();
                        scheduleFragmentRefresh();
                    } else {
                        scheduleMenuUpdate();
                    }
                }
            } catch (RemoteException e) {
                if (!downloadInfo.isPausedOrCompleted()) {
                    downloadInfo.resetStatus();
                    scheduleFragmentRefresh();
                } else {
                    scheduleMenuUpdate();
                }
                // A dead binder leads to a rebind only while DownloadUtils reports the service
                // running; other RemoteExceptions only reset the status.
                if (e instanceof DeadObjectException) {
                    if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                        bindDownloadService();
                    }
                }
            } catch (Throwable t) {
                if (!downloadInfo.isPausedOrCompleted()) {
                    downloadInfo.resetStatus();
                    scheduleFragmentRefresh();
                } else {
                    scheduleMenuUpdate();
                }
            }
        } else if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
            if (!downloadInfo.isPausedOrCompleted()) {
                downloadInfo.resetStatus();
                scheduleFragmentRefresh();
            } else {
                scheduleMenuUpdate();
            }
            bindDownloadService();
        }
    }

    /**
     * The connection object is reused across binds. Flags of 0 omit BIND_AUTO_CREATE, so the bind
     * connects only to a service that already exists and never starts it.
     */
    private void bindDownloadService() {
        try {
            if (serviceConnection == null) {
                serviceConnection = new DownloadServiceConnection();
            }
            final Intent intent = new Intent();
            intent.setClassName(getPackageName(), DownloadService.class.getName());
            bindService(intent, serviceConnection, 0);
        } catch (Throwable t) {
            AppUtils.showError(getApplicationContext(), t.getMessage());
        }
    }

    /**
     * Synchronized on the activity, so the refresh tick, the receiver and onServiceConnected do
     * not run this at the same time. A dead binder requests a rebind and returns null. Other
     * remote failures try two fallbacks: a name-based lookup when resume data is non-empty, then
     * the JSON file the service writes. If both fail, the original RemoteException is rethrown.
     */
    public final synchronized DownloadInfo getRemoteDownloadInfo() throws RemoteException {
        if (this.downloadService != null) {
            try {
                return downloadService.getDownloadInfo(downloadInfo.getKey());
            } catch (DeadObjectException e) {
                if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                    bindDownloadService();
                }
            } catch (RemoteException e) {
                // The binder may have been cleared by onServiceDisconnected while this call was
                // failing.
                if (downloadService == null) return null;
                // The name-based lookup is tried only when the torrent has non-empty resume data;
                // the same flag is passed to updateDownload.
                final boolean canTryInMemoryCache = downloadInfo.getTorrent().getResumeData() != null && downloadInfo.getTorrent().getResumeData().length > 0;
                if (canTryInMemoryCache) {
                    try {
                        return downloadService.getDownloadInfoByName(downloadInfo.getKey());
                    } catch (Throwable ignore) {
                    }
                }
                // If the service manages to write the info as JSON to the file (its updateDownload
                // call), the JSON at getStateFilePath() is parsed. A parse failure rethrows the original
                // RemoteException, not the parse error.
                if (downloadService != null && downloadService.updateDownload(downloadInfo.getKey(), downloadInfo.getStateFilePath(), canTryInMemoryCache)) {
                    FileReader reader = null;
                    DownloadInfo info;
                    try {
                        reader = new FileReader(downloadInfo.getStateFilePath());
                        info = AppUtils.getGson().fromJson(reader, DownloadInfo.class);
                    } catch (Throwable t) {
                        throw e;
                    } finally {
                        AppUtils.closeQuietly(reader);
                    }
                    return info;
                }
                throw e;
            }
        }
        return null;
    }

    /**
     * Bound with flags 0 by bindDownloadService; the fields it writes are read by the refresh tick
     * and the receiver.
     */
    public class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Cleared first so a throw from asInterface leaves no stale binder behind.
                downloadService = null;
                downloadService = DownloadService2.DownloadServiceStub.asInterface(service);
                try {
                    // Fetched at once so the screen does not wait for the next one-second tick.
                    final DownloadInfo newInfo = getRemoteDownloadInfo();
                    if (newInfo != null && newInfo.isTorrent()) { //update
                        getDownloadInfo().copyFrom(newInfo, false);
                        scheduleFragmentRefresh();
                    }
                } catch (RemoteException ignore) {
                }
            } catch (Throwable t) {
                // The screen closes only if the service is still reported running; otherwise the
                // error is just logged.
                AppUtils.logError(t.getMessage(), t.getClass().getName());
                if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                    AppUtils.showError(getApplicationContext(), getString(me.zhanghai.android.materialprogressbar.R.string.some_error_occurred));
                    TorrentDetails.this.finish(); //just close
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("AddServiceConnection", "onServiceDisconnected");
            // The next tick sees a null binder and rebinds only if DownloadUtils reports the
            // service running.
            downloadService = null;
        }

    }

    /**
     * onPreExecute hides content behind the progress bar, doInBackground fetches the info by UUID,
     * and onPostExecute does all setup that needs it.
     */
    public class LoadTorrentTask extends BackgroundTask2 {

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            try {
                // A throw leaves downloadInfo null, and onPostExecute turns that into an error and
                // finish.
                downloadInfo = DownloadManager2.getInstance(getApplicationContext()).getDownloadInfo(downloadUuid);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Void aVoid) {
            // Skips all UI work when the activity was destroyed during the load.
            if (TorrentDetails.this.isActivityDestroyed()) return;
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            // A null info, or one failing isTorrent(), closes the screen with an error.
            if (downloadInfo == null || !downloadInfo.isTorrent()) {
                AppUtils.showError(getApplicationContext(), getString(me.zhanghai.android.materialprogressbar.R.string.some_error_occurred));
                TorrentDetails.this.finish(); //just close
                return;
            }
            // A pager that already has pages is only refreshed, so a repeated run does not rebuild
            // tabs, register the receiver twice or create a second task.
            if (pagerAdapter != null && pagerAdapter.getCount() != 0) { //try to refresh instead
                scheduleFragmentRefresh();
                return;
            }
            setupPager();
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount()); //keep every tab in memory
            // Called directly on the toolbar menu because onCreateOptionsMenu inflates nothing
            // while optionsMenuReady is false.
            setupMenu(toolbar.getMenu());
            registerReceiverSafe(receiver, intentFilter);
            // startRefreshTask only builds the task; start() begins the one-second ticks.
            startRefreshTask();
            refreshTask.start();
            if (!AppUtils.isNullOrEmpty(downloadInfo.getFileName())) {
                toolbar.setTitle(downloadInfo.getFileName());
            }
            // Each tab change moves the pager, refreshes the page now on screen, and asks for a
            // banner if needed.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    scheduleFragmentRefresh();
                    showBannerAdIfNecessary();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

}
