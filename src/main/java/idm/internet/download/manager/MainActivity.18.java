package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.DownloadManager;
import app.core.SmartFile;
import app.core.JsonHelper;
import app.core.BackgroundTask2;
import app.core.DownloadManager2;
import app.core.AppUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Main download list screen. It keeps the download info map and the state map in step with the
 * broadcasts handled below, and it rebuilds the tab pages through RefreshTask.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {
    public MaterialEditText urlField;


    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter tabPagerAdapter;
    public FloatingActionsMenu fabMenu;
    public Toolbar toolbar;

    public TextView messageView;
    public View emptyView;

    public final ConcurrentHashMap downloads = new ConcurrentHashMap<>();
    public int selectedIndex = -1;
    public volatile int containerId = R.id.downloaded_list_container;
    public String pendingTitle;

    public final DownloadReceiver receiver = new DownloadReceiver();

    public class DownloadReceiver extends BroadcastReceiver {
        public static void onSystemAction(Context context) {
            AppUtils.handleSystemAction(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver can outlive the screen. Once the activity is destroyed or finishing
                // it returns at once, so no map or view is touched afterwards.
                if (MainActivity.isActivityDestroyed(MainActivity.this) || isFinishing()) return;

                String action = intent.getAction();

                if (AppUtils.isEmpty(action)) return;

                // The action is matched against a chain of constants. The first match wins, so a
                // system action listed above a later constant is handled as a system action.
                if (action.compareTo("idm.internet.download.manager:ACTION_TRACKER_REPLACED") == 0) {
                    String infoUuid = intent.getStringExtra("extra_download_info_uuid");

                    if (AppUtils.isEmpty(infoUuid)) return;

                    List trackerList = intent.getParcelableArrayListExtra("extra_tracker_list");

                    // A null or empty tracker list leaves the stored info unchanged. An unknown
                    // uuid is ignored.
                    if (trackerList != null && trackerList.size() > 0) {
                        if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(infoUuid))
                            ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(infoUuid)).ۦۚۙ()
                                    .ۦۚۡ((Tracker[]) trackerList.toArray(new Tracker[0]));
                    }
                } else if (action.compareTo("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED") == 0) {
                    new RefreshTask(false, false).execute();
                } else if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
                    // The storage info update runs on the executor. Only the pager refresh goes
                    // back to the UI thread.
                    MainActivity.getExecutor(MainActivity.this).execute(() -> refreshInBackground());

                } else if (action.compareTo("idm.internet.download.manager:action_check_app_running_state") == 0) {
                    // The result code only reaches the sender of an ordered broadcast. RESULT_OK
                    // tells it this activity is still alive.
                    if (!MainActivity.isActivityDestroyed(MainActivity.this)) setResultCode(Activity.RESULT_OK);
                    else setResultCode(Activity.RESULT_CANCELED);
                } else if (AppUtils.isSystemAction(action)) JsonHelper.getInstance().post(() -> onSystemAction(context));
                else if (action.compareTo("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND") == 0) {
                    // Answers with the process-wide foreground flag, not with this activity's
                    // state.
                    setResultCode(DownloadUtils.appInForeground.get() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast_multi") == 0) {
                    ArrayList downloadInfoList = intent.getParcelableArrayListExtra("extra_download_info_list");
                    if (downloadInfoList == null || downloadInfoList.size() == 0) return;
                    // Each pass has its own catch, so a failure while updating states does not
                    // stop the info map merge that follows.
                    try {
                        for (DownloadInfo info : (ArrayList<DownloadInfo>) downloadInfoList) {
                            // Infos whose ۦۚ۟() is 107 or 113 never update the state map.
                            if (info.ۦۚ۟() == 107 ||
                                    info.ۦۚ۟() == 113) continue;

                            if (MainActivity.getDownloadStateMap(MainActivity.this).containsKey(info.ۦۘۢ()))
                                ((IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(info.ۦۘۢ()))
                                        .setFirst(info.ۦۚ۟())
                                        .setSecond(info.ۦۙۘ());
                        }

                    } catch (Throwable e) {

                    }


                    // The merge is keyed by ۦۛ۠(). A known entry with 107 is removed, and any
                    // other known entry takes ۦۖۢ(info, true). Unknown entries are added unless
                    // they carry 107 or 113, so those two values never create a row.
                    try {
                        for (DownloadInfo info : (ArrayList<DownloadInfo>) downloadInfoList) {
                            info.ۦۥۨ(false);

                            if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(info.ۦۛ۠()))
                                if (info.ۦۚ۟() == 107)
                                    MainActivity.getDownloadInfoMap(MainActivity.this).remove(info.ۦۛ۠());
                                else ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(info.ۦۛ۠())).ۦۖۢ(info, true);
                            else {
                                if (info.ۦۚ۟() == 107 ||
                                        info.ۦۚ۟() == 113) continue;

                                MainActivity.getDownloadInfoMap(MainActivity.this).put(info.ۦۛ۠(), info);
                            }
                        }

                    } catch (Throwable e) {

                    }

                    // notifyChanged runs even when either pass threw part way through.
                    downloadInfoList.clear();
                    MainActivity.getListNotifier(MainActivity.this).notifyChanged();
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast") == 0) {

                    DownloadInfo info = intent.getParcelableExtra("extra_download_info");
                    if (info == null) return;
                    try {
                        // Same rules as the multi broadcast, applied to a single info.
                        if (info.ۦۚ۟() != 107 && info.ۦۚ۟() != 113) {
                            if (MainActivity.getDownloadStateMap(MainActivity.this).containsKey(info.ۦۘۢ()))
                                ((IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(info.ۦۘۢ()))
                                        .setFirst(info.ۦۚ۟())
                                        .setSecond(info.ۦۙۘ());
                        }

                    } catch (Throwable e) {

                    }

                    try {
                        info.ۦۥۨ(false);

                        if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(info.ۦۛ۠())) {
                            if (info.ۦۚ۟() == 107) {
                                MainActivity.getDownloadInfoMap(MainActivity.this).remove(info.ۦۛ۠());
                            } else
                                ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(info.ۦۛ۠())).ۦۖۢ(info, true);
                        } else if (!(info.ۦۚ۟() == 107 ||
                                info.ۦۚ۟() == 113)) {
                            MainActivity.getDownloadInfoMap(MainActivity.this).put(info.ۦۛ۠(), info);
                        }

                    } catch (Throwable e) {

                    }

                    MainActivity.getListNotifier(MainActivity.this).notifyChanged();
                } else if (action.compareTo("idm.internet.download.manager:action_download_state_broad_cast") == 0) {
                    HashMap map = DownloadUtils.readStateMap(intent);

                    if (map != null) {
                        // The state map is replaced as a whole, so keys missing from the broadcast
                        // are dropped. A null map keeps the old states, but the refresh still
                        // runs.
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();
                        MainActivity.getDownloadStateMap(MainActivity.this).putAll(map);
                    }

                    new RefreshTask(false, false).execute();
                } else if (action
                        .compareTo("idm.internet.download.manager:action_download_state_broad_cast_minimal") == 0) {
                    HashMap map = DownloadUtils.readStateMap(intent);

                    // The minimal variant copies each pair's first and second values onto the
                    // matching infos already in memory. Only the list notifier runs, with no
                    // reload through RefreshTask.
                    if (map != null) {
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();
                        MainActivity.getDownloadStateMap(MainActivity.this).putAll(map);

                        for (DownloadInfo di : (Collection<DownloadInfo>) MainActivity
                                .getDownloadInfoMap(MainActivity.this).values()) {
                            if (map.containsKey(di.ۦۘۢ())) {
                                di.ۦۨۜ(((IntegerPair) map.get(di.ۦۘۢ())).getFirst());
                                di.ۦۦ۬(((IntegerPair) map.get(di.ۦۘۢ())).getSecond());
                            }
                        }
                    }

                    MainActivity.getListNotifier(MainActivity.this).notifyChanged();
                } else if (action.compareTo("idm.internet.download.manager:action_service_stopped") == 0) {
                    // With close_app the app exits. Otherwise states from the stopped service are
                    // dropped and the list is reloaded.
                    if (intent.getBooleanExtra("close_app", false)) MainActivity.exitApp(MainActivity.this, true);
                    else {
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();

                        new RefreshTask(false).execute();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_exit_app_ui") == 0) {
                    // Exits only when forced or when the app is not in the foreground.
                    if (intent.getBooleanExtra("extra_force", false) ||
                            !DownloadUtils.appInForeground.get()) MainActivity.exitApp(MainActivity.this, true);
                } else if (action.compareTo("idm.internet.download.manager:action_service_started") == 0) {
                    // States from an earlier service run are dropped. The service is bound only if
                    // no bound instance exists.
                    MainActivity.getDownloadStateMap(MainActivity.this).clear();

                    if (MainActivity.getBoundService(MainActivity.this) == null) MainActivity.bindDownloadService(MainActivity.this);
                }
            } catch (Throwable e) {

            }
        }

        public final void refreshInBackground() {
            try {
                AppUtils.updateStorageInfo(getApplicationContext());
                runOnUiThread(() -> refreshUi());
            } catch (Exception e) {

            }
        }

        public final void refreshUi() {

            MainActivity.getPagerAdapter(MainActivity.this).refresh(false);

        }
    }


    /**
     * Reloads downloads from DownloadManager off the UI thread and rebuilds the tabs. The flags
     * add startup, storage and folder work.
     */
    public class RefreshTask extends BackgroundTask2 {
        public boolean requestStorage;
        public final AtomicBoolean changed = new AtomicBoolean();
        public boolean forceRequest;
        public boolean checkVersion;
        public boolean createFolders;
        public boolean hasWarning = false;

        public RefreshTask(boolean requestStorage) {
            this.requestStorage = requestStorage;
        }

        public RefreshTask(boolean requestStorage, boolean createFolders) {
            this.requestStorage = requestStorage;
            this.createFolders = createFolders;
        }

        @Override
        public void onPostExecute(Object result) {
            // Routes the untyped callback to the typed overload below.
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            MainActivity.clearItems(MainActivity.this);
            MainActivity.getProgressView(MainActivity.this).setVisibility(View.VISIBLE);
            MainActivity.getViewPager(MainActivity.this).setVisibility(View.GONE);

            // Tab bar visibility only changes when the page count is not exactly one.
            // onPostExecute uses the same rule.
            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() != 1)
                MainActivity.getTabLayout(MainActivity.this).setVisibility(View.GONE);

            MainActivity.getHintView(MainActivity.this).setVisibility(View.GONE);
            MainActivity.setLoading(MainActivity.this, true);
        }

        // True when a path is set but does not exist
        public final boolean isInvalidPath(String path) {
            // A SmartFile error counts as a valid path, and an empty path never warns.
            try {
                if (!AppUtils.isEmpty(path) &&
                        !new SmartFile(path).exists()) return true;
            } catch (Throwable e) {

            }

            return false;
        }

        public RefreshTask withCheckVersion(boolean checkVersion) {
            this.checkVersion = checkVersion;

            return this;
        }

        public RefreshTask withForceRequest(boolean forceRequest) {
            this.forceRequest = forceRequest;

            return this;
        }

        @Override
        public Void doInBackground() {
            try {
                // One-time startup work: it starts the version check and moves the push topic from
                // "notify" to "notify_v2". It also marks the app initialized and re-arms the
                // scheduled task when its id is 0 or more. Each topic call has its own catch, so
                // one failure does not skip the rest.
                if (checkVersion) {
                    Intent i = new Intent(getApplicationContext(), CheckAppVersion.class);
                    DownloadUtils.startServiceCompat(getApplicationContext(), i);

                try {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                            .unsubscribeFromTopic("notify")
                            .addOnFailureListener(Throwable::printStackTrace);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                            .subscribeToTopic("notify_v2")
                                .addOnFailureListener(Throwable::printStackTrace);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                    AppUtils.setInitialized(true);

                    if (AppUtils.getSettings(getApplicationContext()).getScheduledTaskId() >= 0)
                        DownloadManager2.getInstance(getApplicationContext()).schedule(AppUtils.getSettings(getApplicationContext()).getScheduledTaskId(),
                                AppUtils.getSettings(getApplicationContext()).getScheduledTaskTime());
                }

                List<DownloadInfo> downloadInfoList = DownloadManager.getInstance().getDownloads(false);

                try {
                    if (downloadInfoList.size() > 0) SystemClock.sleep(100);
                } catch (Throwable e) {

                }

                try {
                    // The info map is rebuilt from scratch. Each info first takes the pair stored
                    // under ۦۘۢ(). It is added when ۦۜۙ() is false or no pair exists, so an info
                    // with ۦۜۙ() true and a pair is left out.
                    MainActivity.getDownloadInfoMap(MainActivity.this).clear();

                    for (DownloadInfo di : downloadInfoList) {
                        IntegerPair pair= (IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(di.ۦۘۢ());

                        if(pair!=null)di
                                .ۦۨۜ(pair.getFirst()).
                                ۦۦ۬(pair.getSecond());

                        if (!di.ۦۜۙ()||pair==null)
                            MainActivity.getDownloadInfoMap(MainActivity.this).put(di.ۦۛ۠(), di);
                    }
                } catch (Exception e) {

                }

                downloadInfoList.clear();

                // The download folder is created before hasWarning is computed below, so a path
                // created here does not raise the warning.
                if (checkVersion || createFolders) {
                    AppUtils.ensureDirectory(AppUtils.getSettings(getApplicationContext()).getDownloadPath());
                }

                // With requestStorage the result is recorded as the invalid-location flag. With
                // only createFolders the folder service starts and the location is checked, but no
                // flag is stored. Either path may set changed.
                if (requestStorage) {
                    AppUtils.updateStorageInfo(getApplicationContext());

                    MainActivity activity = MainActivity.this;
                    MainActivity.setLocationInvalid(activity, !activity.checkDownloadLocation(changed));
                } else if (createFolders) {
                    try {
                        Intent i = new Intent(getApplicationContext(),
                                CheckAppVersion.class)
                                .putExtra("create_folders", true);

                        DownloadUtils.startServiceCompat(getApplicationContext(), i);
                    } catch (Throwable e) {

                    }

                    MainActivity.this.checkDownloadLocation(changed);
                }

                hasWarning = isInvalidPath(AppUtils.getSettings(getApplicationContext()).getDownloadPath());
            } catch (Exception e) {

            }

            try {
                // The busy flag is cleared even when the work above threw.
                AppUtils.setBusy(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        public void onPostExecute(Void voids) {
            if (hasWarning) {
                // On API 29 and later, without manage-storage access and with an external download
                // path, a second message is appended to the warning.
                if (Build.VERSION.SDK_INT >= 29 && !AppUtils.hasManageStorageAccess() &&
                        AppUtils.isExternalStoragePath(AppUtils.getSettings(getApplicationContext()).getDownloadPath()))
                    messageView.setText(TextUtils.concat(getString(2131954326), "\n\n", getString(2131953559)));
                else
                    messageView.setText(2131954326);

                messageView.setVisibility(View.VISIBLE);
            } else messageView.setVisibility(View.GONE);

            MainActivity.getProgressView(MainActivity.this).setVisibility(View.GONE);
            MainActivity.getViewPager(MainActivity.this).setVisibility(View.VISIBLE);

            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() != 1)
                MainActivity.getTabLayout(MainActivity.this).setVisibility(View.VISIBLE);

            setNavigationTitle();

            // With no pages yet, the tabs are created and all of them are kept loaded offscreen.
            // Otherwise sort, filter and search are applied again and the current page is
            // reselected.
            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() == 0) {
                MainActivity.createTabs(MainActivity.this);
                MainActivity.getViewPager(MainActivity.this)
                        .setOffscreenPageLimit(MainActivity.getPagerAdapter(MainActivity.this).getCount());
            } else {
                MainActivity.getPagerAdapter(MainActivity.this)
                        .update(MainActivity.getSortMode(MainActivity.this), MainActivity.getSortOrder(MainActivity.this),
                                MainActivity.getFilterMode(MainActivity.this), MainActivity.getSearchQuery(MainActivity.this), true);

                MainActivity.selectPage(MainActivity.this, MainActivity.getViewPager(MainActivity.this).getCurrentItem());
            }

            if (requestStorage) {
                if (!MainActivity.hasStoragePermission(MainActivity.this)) {
                    // The request code is 149 when forceRequest is set and 125 otherwise.
                    // forceRequest is reset after the prompt, so the root step below only runs in
                    // a pass where no storage prompt was made.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            forceRequest ? 149 : 125);

                    forceRequest = false;
                } else if (MainActivity.needsStorageAccessCheck(MainActivity.this)) {

                    MainActivity.this.checkStorageAccess(false, forceRequest);
                    forceRequest = false;
                }
            }

            // A changed location reloads the list and refreshes the navigation label.
            if (changed.get()) {
                new DownloadListReloadTask(false, false).execute();

                MainActivity.getNavigationHelper(MainActivity.this).updateItem("nav_download_location_selection",
                        DownloadUtils.getDownloadLocationLabel(MainActivity.this));
            }

            if (forceRequest && AppUtils.getSettings(getApplicationContext()).isRootEnabled()) {
                MainActivity.setRequestRootAccess(MainActivity.this, true);

                MainActivity.setRootAccessRequested(MainActivity.this, false);
            }

            // Pending actions run last, after the list and tabs are rebuilt.
            MainActivity.runPendingActions(MainActivity.this);
        }
    }
}
